/*
 * A modal dialog built from one layout: the constructor fills in the title, the message and both
 * button labels, then wires the two buttons. The left button only dismisses the dialog. The right
 * button runs the optional callback and then dismisses. By default the dialog cannot be cancelled
 * by back or an outside touch.
 */
package com.garbetix.pdfreader.pdfviewer.customviews

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.TextView
import com.garbetix.pdfreader.pdfviewer.R

class AlertMessageDialog(
        context: Context,
        title: String = "",
        message: String = "",
        leftButtonText: String = "Cancel",
        rightButtonText: String = "Ok",
        onRightBtnTap: (()->Unit)? = null,
        cancelable:Boolean = false
):Dialog(context) {

    init {
        setContentView(R.layout.layout_alert_message_dialog)
        setCancelable(cancelable)
        findViewById<TextView>(R.id.titleTv).text = title
        findViewById<TextView>(R.id.descriptionTv).text = message
        findViewById<Button>(R.id.leftBtnDialog).apply {
            text = leftButtonText
            setOnClickListener { dismiss() }
        }
        findViewById<Button>(R.id.rightBtnDialog).apply {
            text = rightButtonText
            setOnClickListener {
                // The callback runs before dismiss(). If it is null, the tap simply closes the
                // dialog.
                onRightBtnTap?.invoke()
                dismiss()
            }
        }
    }
}
