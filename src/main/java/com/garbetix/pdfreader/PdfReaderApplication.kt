/*
 * Runs once when the app process starts, before any activity. It keeps the application in a static
 * context field that the rest of the app can read, initializes the mobile ads SDK, and creates an
 * app-open ad manager that this object keeps referenced.
 */
package com.garbetix.pdfreader

import android.app.Application
import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.garbetix.pdfreader.pdfviewer.utils.AppOpenManager

class PdfReaderApplication : Application() {

    companion object {
        lateinit var mContext: Context
    }

    private var appOpenManager: AppOpenManager? = null

    override fun onCreate() {
        super.onCreate()
        mContext = this
        MobileAds.initialize(this) {}
        appOpenManager = AppOpenManager(this)
    }
}
