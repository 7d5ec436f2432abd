/*
 * Loads a native ad through the Google Mobile Ads AdLoader and renders its headline into a
 * caller-supplied layout; the ad is kept so the owner can release it with destroy when its screen
 * goes away.
 */
package com.garbetix.pdfreader.pdfviewer.utils

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.garbetix.pdfreader.pdfviewer.R
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class AdMobNativeUtils {
    /**
     * The last ad placed in a container; destroy releases it.
     */
    private var nativeAd: NativeAd? = null

    /**
     * Loads one native ad and shows it in container, replacing whatever was there. An ad that
     * arrives after the activity is finishing or destroyed is destroyed unused.
     */
    fun loadAdMobNative(activity: Activity, layoutRes: Int, container: FrameLayout) {
        val adLoader = AdLoader.Builder(activity, activity.getString(R.string.native_ad_id))
            .forNativeAd { ad ->
                if (activity.isFinishing || activity.isDestroyed) {
                    ad.destroy()
                    return@forNativeAd
                }
                nativeAd = ad
                val adView = activity.layoutInflater.inflate(layoutRes, container, false) as NativeAdView
                val headlineView = adView.findViewById<TextView>(R.id.adHeadline)
                headlineView.text = ad.headline
                // The headline view is registered before setNativeAd so the ad view knows which
                // child holds that asset.
                adView.setHeadlineView(headlineView)
                adView.setNativeAd(ad)
                // Clearing first keeps a single ad view in the container when a load replaces an
                // earlier one.
                container.removeAllViews()
                container.addView(adView)
            }
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    fun destroy() {
        nativeAd?.destroy()
    }
}
