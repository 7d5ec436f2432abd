package com.garbetix.pdfreader.pdfviewer.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil

/**
 * Every operation re-reads the stored list, so preferences, not mList, hold the current bookmarks.
 */
class BookMarkViewModel : AndroidViewModel {
    constructor(application: Application) : super(application)

    var mList = MutableLiveData<List<MyPdf>>()
    /**
     * A bookmark whose path is already stored is not added again, but mList is still refreshed.
     */
    fun addBookMark(pdfFile: MyPdf) {
        val bookmarkList = PrefsUtil.retrieveBookmarkList(getApplication<Application>())

        // Check if the path already exists in the list
        val pathExists = bookmarkList.any { it.path == pdfFile.path }

        // If the path is not in the list, add the bookmark and save the updated list
        if (!pathExists) {
            bookmarkList.add(pdfFile)
            PrefsUtil.saveBookmarkList(getApplication<Application>(), bookmarkList)
        }

        // Update the LiveData with the modified bookmark list
        mList.value = bookmarkList
    }


    /**
     * Matches the first bookmark whose path ends with recentName. The replacement is built from
     * path alone, so no other field of the old entry is kept. mList changes only when a match is
     * found.
     */
    fun renameBookMark(path: String, recentName: String) {
        val bookmarkList = PrefsUtil.retrieveBookmarkList(getApplication<Application>())

        // Find the index of the item with the old recent name (assuming recentName is unique)
        val oldIndex = bookmarkList.indexOfFirst { it.path.endsWith(recentName) }

        // Check if the old recent name exists in the list
        if (oldIndex != -1) {
            // Create a new MyPdf object with the updated name
            val updatedBookmark = MyPdf(path, 0, "", true, -1)

            // Replace the old bookmark with the updated bookmark
            bookmarkList[oldIndex] = updatedBookmark

            // Save the updated list of bookmarks
            PrefsUtil.saveBookmarkList(getApplication<Application>(), bookmarkList)

            // Update the LiveData with the modified bookmark list
            mList.value = bookmarkList
        }
    }










    /**
     * Removes only the first entry with the same path. mList is refreshed even when nothing was
     * removed.
     */
    fun delBookmark(pdfFile: MyPdf) {
        val bookmarkList = PrefsUtil.retrieveBookmarkList(getApplication<Application>())

        // Find the index of the item with the specified path
        val indexToRemove = bookmarkList.indexOfFirst { it.path == pdfFile.path }

        // If the item is found in the list, remove it
        if (indexToRemove > -1 && indexToRemove < bookmarkList.size) {
            bookmarkList.removeAt(indexToRemove)
            PrefsUtil.saveBookmarkList(getApplication<Application>(), bookmarkList)
        }

        // Update the LiveData with the modified bookmark list
        mList.value = bookmarkList
    }

    fun getAllBookmarks(): MutableLiveData<List<MyPdf>> {
        val bookmarks = PrefsUtil.retrieveBookmarkList(getApplication<Application>())
        // This replaces mList with a new LiveData, so callers must observe the returned instance.
        mList = MutableLiveData<List<MyPdf>>(bookmarks)
        return mList
    }

    fun changeListStyle() {
        val bookmarks = PrefsUtil.retrieveBookmarkList(getApplication<Application>())
        // setValue must be called on the main thread.
        mList.setValue(bookmarks)
    }
}
