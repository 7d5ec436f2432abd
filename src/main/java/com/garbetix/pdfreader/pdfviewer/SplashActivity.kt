/*
 * Shows a splash screen with a terms notice whose last characters open a policy link, and loads a
 * native ad only for returning users who have not bought ad removal. A delayed task, or a return
 * from a pause, hides the progress bar and reveals the continue button. Tapping continue calls
 * onAdClose only when isAdLoaded() is false. onAdClose then checks storage access for the running
 * Android version and either opens MainPdfLayout or asks the user to grant all-files access.
 */
package com.garbetix.pdfreader.pdfviewer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.garbetix.pdfreader.pdfviewer.customviews.AlertMessageDialog
import com.garbetix.pdfreader.pdfviewer.utils.AdMobNativeUtils
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.garbetix.pdfreader.pdfviewer.utils.PermsUtil
import com.garbetix.pdfreader.pdfviewer.utils.ToastUtil

class SplashActivity : BaseActivity() {
    private var handler: Handler? = null
    private var adUtils: AdMobNativeUtils? = null
    /**
     * Set by onPause and cleared by onResume, so the continue button appears as soon as the user
     * comes back, for example from the settings screen, without waiting for the delay.
     */
    private var onPaused: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setClickableTv()
        findViewById<TextView>(R.id.continueBtn)?.visibility = View.INVISIBLE

        if(!AppsharedPreference.isFirstTime && !AppsharedPreference.isAdPurchased)
        {
            adUtils=AdMobNativeUtils()
            adUtils?.loadAdMobNative(this,R.layout.main_native_ad,findViewById<FrameLayout>(R.id.adContainer))
        }


        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The 5000 ms task is the only thing that reveals the continue button on a first,
        // uninterrupted visit; onDestroy cancels it so it never touches views after the activity
        // is gone.
        handler = Handler()
        handler?.postDelayed({
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.continueBtn)?.visibility = View.VISIBLE
        }, 5000)

        findViewById<TextView>(R.id.continueBtn)?.setOnClickListener {
            if (!isAdLoaded()) {
                onAdClose()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        onPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (onPaused) {
            findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.continueBtn)?.visibility = View.VISIBLE
            onPaused = false
        }
    }

    override fun onAdClose() {
        when {
// Android 6 to 10: runtime storage permissions
            Build.VERSION.SDK_INT in Build.VERSION_CODES.M..Build.VERSION_CODES.Q -> {
                if (PermsUtil.hasAllPermissions(this)) {
                    finish()
                    startActivity(Intent(this, MainPdfLayout::class.java))
                }
            }
// Android 11 and above: manage all files access
            Build.VERSION.SDK_INT > Build.VERSION_CODES.Q -> {
                // For API 30 and above, all-files access is checked directly; without it, a dialog
                // sends the user to settings, and onResume shows the continue button again on
                // return.
                if (Environment.isExternalStorageManager()) {
                    finish()
                    startActivity(Intent(this, MainPdfLayout::class.java))
                } else {
                    AlertMessageDialog(
                        this, "Required Permission", "Please allow access to manage all files. So we can read pdf files.",
                        onRightBtnTap = {
                            try {
                                startActivity(
                                    Intent(
                                        "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION",
                                        Uri.parse("package:$packageName")
                                    )
                                )
                            } catch (e: ActivityNotFoundException) {
                                // This fallback opens the general all-files access list when no
                                // activity handles the per-package screen; it is not wrapped in
                                // its own try.
                                startActivity(
                                    Intent(
                                        "android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION"
                                    )
                                )
                            }
                        }
                    )
                        .show()
                }
            }
// Lower android
            else -> {
                finish()
                startActivity(Intent(this, MainPdfLayout::class.java))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 123 is handled; the splash closes in both outcomes, so a denial ends
        // with just the toast.
        when (requestCode) {
            123 -> {
                // all() returns true for an empty array, so an empty grantResults counts as
                // granted.
                val granted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
                finish()
                if (granted) {
                    startActivity(Intent(this, MainPdfLayout::class.java))
                } else {
                    ToastUtil.showMessage(this, "Cannot continue without permission")
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        adUtils?.destroy()
    }

    /**
     * Turns the last 20 characters of the terms string into a red, non-underlined link. For a
     * 60-character string the span covers indices 40 to 60. A string shorter than 20 characters
     * gives a negative start, which setSpan rejects with an exception.
     */
    fun setClickableTv() {
        val spanStr: Spannable = SpannableString(
            applicationContext.resources
                .getString(R.string.press_continue_if_you_agree_with_terms_and_conditions)
        )
        spanStr.setSpan(object : ClickableSpan() {
            override fun onClick(textView: View) {
                openLink("https://policy.example/home")
            }

            override fun updateDrawState(ds: TextPaint) { // override updateDrawState
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = Color.RED;
            }
        }, spanStr.length - 20, spanStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.privacyTv).setText(spanStr)
        // LinkMovementMethod is what sends taps to the ClickableSpan, and the transparent
        // highlight stops the pressed link from being tinted.
        findViewById<TextView>(R.id.privacyTv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.privacyTv).highlightColor = Color.TRANSPARENT
    }
}
