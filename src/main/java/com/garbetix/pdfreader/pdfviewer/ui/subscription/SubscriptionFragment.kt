/*
 * Bottom sheet offering the ad-removal purchase: its subscribe button hands off to the host
 * activity's billing client and closes the sheet, and its close button only closes it.
 */
package com.garbetix.pdfreader.pdfviewer.ui.subscription

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.garbetix.pdfreader.pdfviewer.BaseActivity
import com.garbetix.pdfreader.pdfviewer.R

class SubscriptionFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(): SubscriptionFragment {
            return SubscriptionFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the sheet
        // itself.
        return inflater.inflate(R.layout.fragment_subscription, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.subscribeBtn).setOnClickListener {
            // The purchase flow runs on the host's billing client; nothing starts if the host is
            // not a BaseActivity or its client is null.
            (activity as? BaseActivity)?.billingClient?.launchPurchaseFlow()
            // The sheet closes right after the launch call, whether or not a purchase flow
            // actually started.
            dismiss()
        }
        view.findViewById<Button>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }
    }
}
