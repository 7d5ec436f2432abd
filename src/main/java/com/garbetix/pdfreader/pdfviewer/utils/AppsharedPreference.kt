/*
 * Exposes app-wide flags and a purchase token as properties backed by the default
 * SharedPreferences. Every getter reads storage and every setter writes it, with nothing cached in
 * between. The preferences object is created lazily on first access, and
 * PdfReaderApplication.mContext is read at that moment.
 */
package com.garbetix.pdfreader.pdfviewer.utils

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.garbetix.pdfreader.PdfReaderApplication

object AppsharedPreference {
    private val preference: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(PdfReaderApplication.mContext)
    }

    var isDarkModeEnabled: Boolean
        get() = preference.getBoolean("isDarkModeEnabled", false)
        set(value) {
            preference.edit().putBoolean("isDarkModeEnabled", value).apply()
        }
    var isFirstTime: Boolean
        get() = preference.getBoolean("isFirstTime", true)
        set(value) {
            preference.edit().putBoolean("isFirstTime", value).apply()
        }
    var purchaseToken: String
        get() = preference.getString("purchaseToken", "") ?: ""
        set(value) = preference.edit().putString("purchaseToken", value).apply()
    /**
     * The key here is "isPurchased", not the property name, so changing it would lose values
     * already saved.
     */
    var isAdPurchased: Boolean
        get() = preference.getBoolean("isPurchased", false)
        set(value) {
            preference.edit().putBoolean("isPurchased", value).apply()
        }
    var isSubscriptionAllowed: Boolean
        get() = preference.getBoolean("isSubscriptionAllowed", false)
        set(value) {
            preference.edit().putBoolean("isSubscriptionAllowed", value).apply()
        }
}
