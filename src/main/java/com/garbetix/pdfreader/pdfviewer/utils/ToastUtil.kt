/*
 * Shows a message as a short toast on the given context.
 */
package com.garbetix.pdfreader.pdfviewer.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {
    fun showMessage(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
