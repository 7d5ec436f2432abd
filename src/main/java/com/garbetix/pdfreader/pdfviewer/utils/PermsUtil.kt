/*
 * Checks whether both the external-storage read and write permissions are granted and, if either
 * is missing, asks for both at once.
 */
package com.garbetix.pdfreader.pdfviewer.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermsUtil {
    fun hasAllPermissions(context: Activity): Boolean {
        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            // The request is asynchronous, so this call still returns false; the user's answer
            // arrives later in the activity's permission callback with request code 123.
            ActivityCompat.requestPermissions(
                context, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), 123
            )
        }
        return false
    }
}
