/*
 * Shows a rating dialog whose layout is set up in init and whose events all go to one optional
 * listener. The handlers read the listener field when an event fires, so the listener can be set
 * after construction.
 */
package com.garbetix.pdfreader.pdfviewer.customviews.exitdialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.RatingBar
import com.garbetix.pdfreader.pdfviewer.R

class RatingDialog(context: Context) : Dialog(context) {

    /**
     * Stays null until setRatingDialogListener is called, and each callback is skipped while it is
     * null.
     */
    private var listener: RatingDialogInterFace? = null

    interface RatingDialogInterFace {
        fun onSubmit(rating: Float)
        fun onRatingChanged(rating: Float)
        fun onDismiss()
    }

    init {
        setContentView(R.layout.dialog_rating)
        val ratingBar = findViewById<RatingBar>(R.id.ratingBar)
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            listener?.onRatingChanged(rating)
        }
        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            // The listener hears the rating before the dialog closes.
            listener?.onSubmit(ratingBar.rating)
            dismiss()
        }
        findViewById<Button>(R.id.exitBtn).setOnClickListener {
            // Exit closes the dialog and finishes the activity it was shown in.
            dismiss()
            (context as? Activity)?.finish()
        }
        // Every way of closing goes through here, so onDismiss also follows onSubmit after a
        // submit.
        setOnDismissListener {
            listener?.onDismiss()
        }
    }

    fun setRatingDialogListener(listener: RatingDialogInterFace) {
        this.listener = listener
    }

    fun showDialog() {
        show()
    }
}
