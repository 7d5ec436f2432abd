/*
 * Base class that each screen extends to share ads, billing and analytics. On creation it sets
 * night mode from preferences and creates the billing helper. Unless ads were purchased, it then
 * starts the ads SDK and loads one interstitial, which it caches in mInterstitialAd. isAdLoaded
 * shows that cached ad. Dismissing the ad clears the cache and calls the subclass's onAdClose.
 * Every path that would load or show an ad first checks AppsharedPreference.isAdPurchased.
 */
package com.garbetix.pdfreader.pdfviewer

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.garbetix.pdfreader.pdfviewer.event.FirebaseEvent
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.garbetix.pdfreader.pdfviewer.utils.BillingUtils
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil

abstract class BaseActivity : AppCompatActivity() {
    var TAG = this.javaClass.simpleName
    /**
     * Holds at most one loaded interstitial. It is null while nothing is loaded, after a failed
     * load, and after the ad is dismissed or fails to show, so an ad is never shown twice.
     */
    internal var mInterstitialAd: InterstitialAd? = null
    var billingClient: BillingUtils? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Callback reused for every load that requestNewAd starts. A successful load fills the cache
     * and attaches the full-screen callbacks to that specific ad.
     */
    val adListener: InterstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            mInterstitialAd = interstitialAd
            Log.i(TAG, "onAdLoaded")
            sendEvent(FirebaseEvent("004", "Interstitial_Loaded", "onAdLoaded"))
            interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Clears the cache before calling onAdClose, so a subclass that calls
                    // isAdLoaded from onAdClose starts a fresh load instead of reshowing the
                    // dismissed ad.
                    mInterstitialAd = null
                    onAdClose()
                    Log.d(TAG, "The ad was dismissed.")
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    mInterstitialAd = null
                    Log.d(TAG, "The ad failed to show.")
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "The ad was shown.")
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    sendEvent(FirebaseEvent("005", "Interstitial_Impression", "onAdImpression"))
                }
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.i(TAG, loadAdError.message)
            mInterstitialAd = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Night mode is forced from preferences only on Android 10 and above; on older versions
        // this code leaves the theme mode unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AppsharedPreference.isDarkModeEnabled)
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
        billingClient = BillingUtils(this)
        // On first launch the bookmark and recent lists start empty. Ads start only inside the
        // purchase-query callback, so requestNewAd reads the purchase flag after the query has
        // run.
        if (AppsharedPreference.isFirstTime) {
            PrefsUtil.saveBookmarkList(this, ArrayList())
            PrefsUtil.saveRecentList(this, ArrayList())
            billingClient?.queryPurchase {
                MobileAds.initialize(this) {}
                requestNewAd()
            }
        } else if (!AppsharedPreference.isAdPurchased) {
            MobileAds.initialize(this) {}
            requestNewAd()
        }
        // init firebaseAnalytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Every event is logged under the select-content event name. The id, name and type of the
     * FirebaseEvent go into the item id, item name and content type params.
     */
    fun sendEvent(event: FirebaseEvent) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, event.id)
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.name)
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event.type)
        mFirebaseAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun sendPdfEvent(event: SelectedEvent) {
        when (event) {
            SelectedEvent.MAIN_PDF ->
                sendEvent(FirebaseEvent("001", "MainPdfActivity", "MainPdfSelected"))

            SelectedEvent.RECENT_PDF ->
                sendEvent(FirebaseEvent("002", "RecentPdfActivity", "RecentPdfSelected"))

            SelectedEvent.BOOKMARK_PDF ->
                sendEvent(FirebaseEvent("003", "BookmarkPdfActivity", "BookmarkPdfSelected"))
        }
    }

    /**
     * Called after the user dismisses an interstitial. Subclasses continue whatever action the ad
     * interrupted.
     */
    abstract fun onAdClose()

    /**
     * Despite its name, this shows the cached ad when one exists and returns true; onAdClose
     * follows once the ad is dismissed. It returns false without showing anything if ads were
     * purchased or nothing is cached, and in the uncached case it also starts a new load for next
     * time.
     */
    fun isAdLoaded(): Boolean {
        if (AppsharedPreference.isAdPurchased)
            return false
        if (mInterstitialAd == null) {
            requestNewAd()
            return false
        } else {
            mInterstitialAd?.show(this)
            return true
        }
    }

    fun requestNewAd() {
        if (AppsharedPreference.isAdPurchased)
            return
        InterstitialAd.load(
            this,
            resources.getString(R.string.interstitial_id),
            AdRequest.Builder().build(),
            adListener
        )
    }

    fun openLink(link: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Re-queries purchases on every resume, so a purchase made elsewhere can change isAdPurchased
     * before the next ad check.
     */
    override fun onResume() {
        super.onResume()
        billingClient?.queryPurchase()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingClient?.onDestroy()
    }

}
