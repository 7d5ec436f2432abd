/*
 * Saves and loads the recent-files list and the bookmark list as JSON strings in the default
 * SharedPreferences, under the keys "recent" and "bookmark". Each save replaces the whole stored
 * list, so callers load the full list, change it, and save it back.
 */
package com.garbetix.pdfreader.pdfviewer.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garbetix.pdfreader.pdfviewer.model.MyPdf

object PrefsUtil {
    fun saveRecentList(mContext: Context, list: ArrayList<MyPdf>) {
        val gson = Gson()
        val jsonText = gson.toJson(list)
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        // apply() updates memory at once and writes to disk in the background, so a retrieve
        // called right after this already sees the new list.
        prefs.edit().putString("recent", jsonText).apply()
    }

    fun retrieveRecentList(mContext: Context): ArrayList<MyPdf> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val jsonText = prefs.getString("recent", "")
        val gson = Gson()
        // The TypeToken keeps the generic element type, which is erased at runtime, so Gson can
        // rebuild MyPdf objects. Nothing stored yet reads as "", which Gson turns into null.
        val type = object : TypeToken<ArrayList<MyPdf?>?>() {}.type
        return gson.fromJson(jsonText, type) ?: ArrayList()
    }

    fun saveBookmarkList(mContext: Context, list: List<MyPdf>) {
        val gson = Gson()
        val jsonText = gson.toJson(list)
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        prefs.edit().putString("bookmark", jsonText).apply()
    }

    fun retrieveBookmarkList(mContext: Context): MutableList<MyPdf> {
        val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)
        val jsonText = prefs.getString("bookmark", "")
        val gson = Gson()
        val type = object : TypeToken<List<MyPdf?>?>() {}.type
        // When nothing has been saved, the fallback is a new ArrayList, so the caller can still
        // add to or remove from the result.
        return gson.fromJson(jsonText, type) ?: ArrayList()
    }
}
