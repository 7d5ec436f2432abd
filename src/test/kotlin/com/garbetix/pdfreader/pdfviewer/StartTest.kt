/*
 * Robolectric tests of the start-up path. They cover the splash screen's privacy link and its
 * delayed Continue button, and the empty preferences of a fresh install. They follow Continue
 * through an interstitial to the main list, or to a permission dialog when all-files access is
 * missing. They also check the result handler for request code 123, the analytics events from the
 * main screen and the app-open ad shown on return. Two shadows replace FirebaseAnalytics.logEvent
 * and AppOpenAd.show and record into companion state that outlives a test, so each test that reads
 * it resets it first.
 */
package com.garbetix.pdfreader.pdfviewer

import android.app.Activity
import android.app.AppOpsManager
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.garbetix.pdfreader.PdfReaderApplication
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit.SECONDS

/**
 * The two library packages are listed as instrumented because Robolectric applies shadows only to
 * classes it instruments.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StartTest.Analytics::class, StartTest.OpenAd::class],
    instrumentedPackages = ["com.google.firebase.analytics", "com.google.android.gms.ads.appopen"])
class StartTest : AppTest() {
    /** Records what reaches FirebaseAnalytics.logEvent (measurement is off on this host). */
    @Implements(FirebaseAnalytics::class)
    class Analytics {
        /**
         * Each entry is the event name, a space and the ITEM_ID parameter, or "null" if it is
         * absent; select_content with ITEM_ID 001 records "select_content 001".
         */
        companion object { val events = mutableListOf<String>() }
        @Implementation fun logEvent(name: String, params: Bundle?) { events += "$name ${params?.getString(FirebaseAnalytics.Param.ITEM_ID)}" }
    }

    /** Counts app-open ads shown (the ads stand-in shows no screen). */
    @Implements(AppOpenAd::class)
    class OpenAd {
        companion object { var shown = 0 }
        @Implementation fun show(activity: Activity) { shown++ }
    }

    /**
     * Returns the controller rather than the activity, so a test can drive later lifecycle steps
     * after setup() has run create through resume.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup()
    private fun continueAfter5s(splash: SplashActivity) {
        // Idles the 5 seconds after which start() finds the Continue button visible.
        ShadowLooper.idleMainLooper(5, SECONDS)
        splash.findViewById<View>(R.id.continueBtn).performClick()
    }

    @Test
    fun start() {
        assertSame(app, PdfReaderApplication.mContext)
        val splash = splash().get()
        val text = splash.findViewById<TextView>(R.id.privacyTv).text as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        // The clickable span covers exactly the last 20 characters of the privacy text.
        assertEquals(text.length - 20, text.getSpanStart(link))
        assertEquals(text.length, text.getSpanEnd(link))
        // Applying the span to a fresh TextPaint exposes its link colour.
        assertEquals(Color.RED, TextPaint().also { link.updateDrawState(it) }.color)
        val button = splash.findViewById<View>(R.id.continueBtn)
        assertEquals(View.INVISIBLE, button.visibility)
        ShadowLooper.idleMainLooper(5, SECONDS)
        assertEquals(View.VISIBLE, button.visibility)
        // A fresh install starts with empty bookmark and recent lists and both flags false.
        assertEquals(emptyList<Any>(), PrefsUtil.retrieveBookmarkList(app))
        assertEquals(emptyList<Any>(), PrefsUtil.retrieveRecentList(app))
        assertFalse(AppsharedPreference.isAdPurchased)
        assertFalse(AppsharedPreference.isFirstTime)
    }

    @Test
    fun continueShowsInterstitialThenMain() {
        grantAllFilesAccess()
        ShadowLog.clear()
        val splash = splash().get()
        continueAfter5s(splash)
        assertNull(nextStarted()) // the ad is on screen
        // Running the posted stub callbacks dismisses the ad, after which the splash logs the show
        // and starts the main screen.
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("SplashActivity").any { it.msg == "The ad was shown." })
        assertEquals(MainPdfLayout::class.java.name, nextStarted()?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun continueWithoutAccessAsksForIt() {
        // A fresh install: the op at its default, the permission not granted (this host defaults the op to allowed).
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
            app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_DEFAULT)
        val splash = splash().get()
        continueAfter5s(splash)
        ShadowLooper.idleMainLooper()
        assertFalse(splash.isFinishing)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Required Permission", dialog.findViewById<TextView>(R.id.titleTv).text.toString())
        // The dialog's right button opens the system all-files access page for this package.
        dialog.findViewById<View>(R.id.rightBtnDialog).performClick()
        val settings = nextStarted()!!
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", settings.action)
        assertEquals(Uri.parse("package:${app.packageName}"), settings.data)
    }

    @Test
    fun permissionResult123() {
        val perms = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val granted = splash().get()
        // A grant for code 123 goes straight to the main screen, while a denial starts nothing and
        // shows a toast; each case uses its own splash.
        granted.onRequestPermissionsResult(123, perms, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(MainPdfLayout::class.java.name, nextStarted()?.component?.className)
        val denied = splash().get()
        denied.onRequestPermissionsResult(123, perms, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(nextStarted())
        assertEquals("Cannot continue without permission", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun analytics() {
        Analytics.events.clear()
        // Opening the main screen logs both select_content events. containsAll allows other
        // events, and the message prints the whole list on failure.
        openMain()
        ShadowLooper.idleMainLooper()
        assertTrue(Analytics.events.toString(), Analytics.events.containsAll(
            listOf("select_content 001", "select_content 004")))
    }

    @Test
    fun appOpenAdOnReturnUnlessPurchased() {
        OpenAd.shown = 0
        val splash = splash()
        // The first start shows no app-open ad, even after the looper runs.
        ShadowLooper.idleMainLooper()
        assertEquals(0, OpenAd.shown) // not at the first start
        AppsharedPreference.isAdPurchased = true
        // A pause-to-resume round trip stands for a return to the app; with the purchased flag
        // set, no ad shows.
        splash.pause().stop().restart().resume()
        assertEquals(0, OpenAd.shown)
        AppsharedPreference.isAdPurchased = false
        splash.pause().stop().restart().resume()
        // Once the flag is cleared, one return shows exactly one ad.
        assertEquals(1, OpenAd.shown)
    }
}
