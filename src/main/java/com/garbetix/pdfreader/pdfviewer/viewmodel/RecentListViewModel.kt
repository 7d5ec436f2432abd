/*
 * Keeps the recent-PDF list for the UI in a LiveData, loading it through PrefsUtil. Rename and
 * delete each read the stored list again, change it, save it back through PrefsUtil, then push it
 * to observers. updateList and changeListStyle only reload the stored list without changing it.
 */
package com.garbetix.pdfreader.pdfviewer.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil

class RecentListViewModel(application: Application) : AndroidViewModel(application){

    private var recentPdfList: MutableLiveData<ArrayList<MyPdf>>? = null
    init {
        // Loads the list at construction so the LiveData already has a value when the first
        // observer attaches.
        recentPdfList = MutableLiveData(PrefsUtil.retrieveRecentList(getApplication()))
    }

    fun updateList(mContext: Context) {
        recentPdfList?.value = PrefsUtil.retrieveRecentList(mContext)
    }

    fun getRecentPdfList(): MutableLiveData<ArrayList<MyPdf>>? {
        return recentPdfList
    }

    fun renameRecentPdfFile(path: String, recentName: String) {

        val list = PrefsUtil.retrieveRecentList(getApplication())
        var index = -1
        list.size.let {
            if (it > 0) {
                var i = 0

                do {
                    val current = i++
                    if (list[current].path.endsWith(recentName)) {
                        index = current
                        break
                    }
                } while (i < it)
            }
        }
        if (index != -1) {
            // The entry is rebuilt from the new path with fixed values for the other fields, not
            // copied from the old entry.
            list[index] = MyPdf(path, 0, "", true, -1)
            PrefsUtil.saveRecentList(getApplication(), list)
            // Observers and storage are left alone when no entry matched.
            recentPdfList?.value = list
        }
    }

    fun delRecentPdf(pdfFile: MyPdf) {
        val recentList = PrefsUtil.retrieveRecentList(getApplication())
        if (recentList != null) {
            var index = -1
            recentList.size.let {
                if (it > 0) {
                    var i = 0

                    do {
                        val current = i++
                        if (recentList[current].path == pdfFile.path) {
                            index = current
                            break
                        }
                    } while (i < it)
                }
            }

            if (index > -1 && index < recentList.size) {
                recentList.removeAt(index)
                PrefsUtil.saveRecentList(getApplication(), recentList)
            }
        }
        // The value is set even when nothing was removed, so observers still get the freshly read
        // list.
        recentPdfList?.value = recentList
    }

    fun changeListStyle() {
        recentPdfList?.value = PrefsUtil.retrieveRecentList(getApplication())
    }
}
