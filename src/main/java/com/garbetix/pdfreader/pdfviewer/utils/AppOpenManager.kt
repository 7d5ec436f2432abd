/*
 * Counts started activities to tell when the whole app has gone to the background, and when the
 * count next rises from zero shows the preloaded app-open ad on the current activity. Loading is
 * guarded so at most one ad is held or in flight, and the purchase preference is checked before
 * every load and every show.
 */
package com.garbetix.pdfreader.pdfviewer.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.garbetix.pdfreader.pdfviewer.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Keeps one app-open ad loaded while ads are not purchased and shows it when the app comes back
 * to the foreground, never at the first start.
 */
class AppOpenManager(private val application: Application) : Application.ActivityLifecycleCallbacks {
    private var appOpenAd: AppOpenAd? = null
    private var isLoadingAd = false
    private var isShowingAd = false
    private var currentActivity: Activity? = null
    /**
     * Activities between onStart and onStop; zero means nothing of the app is visible.
     */
    private var startedActivities = 0
    /**
     * Set only when the count drops to zero outside a configuration change; it stays false through
     * the first start, so no ad shows on launch.
     */
    private var wasInBackground = false

    init {
        application.registerActivityLifecycleCallbacks(this)
        // The first ad is fetched at construction so one can be ready by the first return from the
        // background.
        fetchAd()
    }

    // One ad at a time: nothing starts while an ad is loaded or a load is in flight.
    private fun fetchAd() {
        if (AppsharedPreference.isAdPurchased || appOpenAd != null || isLoadingAd)
            return
        isLoadingAd = true
        AppOpenAd.load(
            application,
            application.getString(R.string.app_open_id),
            AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    appOpenAd = ad
                    isLoadingAd = false
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    isLoadingAd = false
                }
            })
    }

    private fun showAdIfAvailable() {
        if (isShowingAd || AppsharedPreference.isAdPurchased)
            return
        val ad = appOpenAd
        val activity = currentActivity
        // Without an ad or a visible activity nothing shows; a load is started instead, for the
        // next return.
        if (ad == null || activity == null) {
            fetchAd()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = onAdFinished()

            override fun onAdFailedToShowFullScreenContent(adError: AdError) = onAdFinished()
        }
        // Set before show so another call while the ad is up returns at the first check.
        isShowingAd = true
        ad.show(activity)
    }

    private fun onAdFinished() {
        // The ad object is used once: it is dropped and a fresh one requested whether it was
        // dismissed or failed to show.
        appOpenAd = null
        isShowingAd = false
        fetchAd()
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        startedActivities++
        if (startedActivities == 1 && wasInBackground) {
            wasInBackground = false
            showAdIfAvailable()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        // A configuration change stops and restarts the activity without leaving the app.
        if (startedActivities == 0 && !activity.isChangingConfigurations)
            wasInBackground = true
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity)
            currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
