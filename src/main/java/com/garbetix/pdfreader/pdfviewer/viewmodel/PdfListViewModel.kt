/*
 * Finds PDF files on device storage by walking directories in a background AsyncTask and publishes
 * them, newest first, through one LiveData list. getAllPdfFiles and refreshList cancel any tracked
 * scan, empty the list and start a fresh PdfFileLoader. Its doInBackground walks two roots with
 * Search_Dir, and its onPostExecute sorts the result and posts it on the main thread. The
 * MediaStore query only logs file names and returns an empty list.
 */
package com.garbetix.pdfreader.pdfviewer.viewmodel

import android.app.Application
import android.content.ContentResolver
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garbetix.pdfreader.PdfReaderApplication
import com.garbetix.pdfreader.pdfviewer.R
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.Utils
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.ConcurrentModificationException

class PdfListViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the scan in progress so that a new request can cancel it. It stays null until the
     * first scan is started through getAllPdfFiles or refreshList.
     */
    private var pdfLoader: PdfFileLoader? = null
    private val list: MutableLiveData<List<MyPdf>> = MutableLiveData()
    private val application: PdfReaderApplication
    private val filteredResultList = ArrayList<MyPdf>()

    init {
        // T is inferred as PdfReaderApplication here, so the app's Application object must be of
        // that class.
        this.application = getApplication()
        list.value = ArrayList()
    }

    fun getAllPdfFiles(): MutableLiveData<List<MyPdf>> {
        if (pdfLoader != null) {
            // cancel(true) marks the task as cancelled and interrupts it. A cancelled AsyncTask
            // does not run onPostExecute, so its late result cannot overwrite the new scan's
            // result.
            pdfLoader!!.cancel(true)
            (list.getValue() as MutableList<MyPdf>?)?.clear()
            list.setValue(ArrayList())
            pdfLoader = null
        }
        pdfLoader = PdfFileLoader()
        pdfLoader!!.execute()
        return list
    }

    fun refreshList() {
        if (pdfLoader != null) {
            pdfLoader!!.cancel(true)
            (list.getValue() as MutableList<MyPdf>?)?.clear()
            list.setValue(ArrayList())
            pdfLoader = null
        }
        pdfLoader = PdfFileLoader()
        pdfLoader!!.execute()
    }


    /**
     * Results go into the given fileList, a new one per scan, which is why the recursive call's
     * return value is not used. The ".pdf" check is case-sensitive.
     */
    fun Search_Dir(dir: File, fileList: ArrayList<MyPdf> = ArrayList()): ArrayList<MyPdf> {
        // listFiles() returns null for paths that are unreadable or are not directories, and such
        // paths are skipped.
        val fl: Array<File>? = dir.listFiles()
        if (fl != null) {
            for (file in fl) {
                if (file.isDirectory) {
                    // Recursively search the subdirectory for PDF files
                    Search_Dir(file, fileList)
                } else {
                    val filePath = file.name
                    if (filePath.endsWith(".pdf")) {
                        // Create a MyPdf object and add it to the fileList array
                        val pdfObject = MyPdf(file.absolutePath, 0, "", false, lastModifiedTime = file.lastModified())
                        fileList.add(pdfObject)
                    }
                }
            }
        }
        return fileList
    }

    @Throws(IOException::class)
    fun searchPdfFiles(): ArrayList<MyPdf> {
        val resultList = ArrayList<MyPdf>()

        val type: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")
        val projection = arrayOf(MediaStore.Files.FileColumns._ID )
        val selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
        val selectionArgs = arrayOf(type)

        // Asks only for the _ID column of rows in the external files collection whose MIME type
        // matches.
        val cursor = application.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            selection,
            selectionArgs,
            null)
        cursor?.use { c ->
            c.moveToPosition(-1)
            Log.d("PdfListViewModel", "Total files found: ${c.count}")
            while (c.moveToNext()) {
                // Each row's content URI is built by appending its ID to the collection URI. Its
                // display name is looked up only for the log, and nothing is added to resultList.
                val contentUri: Uri = Uri.withAppendedPath(
                    MediaStore.Files.getContentUri("external"),
                    c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID)).toString()
                )
                Log.d("PdfListViewModel", "SearchedFiles ${getFileName(contentUri)}")
            }
        }
        return resultList
    }

    /**
     * A content URI gets the display name reported by the resolver; any other scheme, such as
     * file, uses the last path segment.
     */
    fun getFileName(uri: Uri): String? = when(uri.scheme) {
    ContentResolver.SCHEME_CONTENT -> getContentFileName(uri)
    else -> uri.path?.let(::File)?.name
}

    /**
     * Any exception, such as a missing column or an empty cursor that makes getString throw,
     * becomes null through runCatching.
     */
    private fun getContentFileName(uri: Uri): String? = runCatching {
        application.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            cursor.moveToFirst()
            return@use cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
        }
    }.getOrNull()

    fun delPdfFile(pdfFile: MyPdf) {
        removeFromStorage(pdfFile)
    }

    fun removeFromStorage(pdfItem: MyPdf){
        val file = File(pdfItem.path)
        if (file.exists()) {
            file.delete()
        }
    }

    fun changeListStyle() {
        // Starts a scan that is not stored in pdfLoader, so getAllPdfFiles and refreshList cannot
        // cancel it. Its result still replaces the list when it finishes.
        PdfFileLoader().execute()
    }

    inner class PdfFileLoader : AsyncTask<Void?, Void?, ArrayList<MyPdf>>() {
        override fun doInBackground(vararg params: Void?): ArrayList<MyPdf> {
            // Both the base storage path and the external storage root are scanned into this scan's
            // own list, and the combined list is returned.
            val file = Utils.getFile(application.resources.getString(R.string.base_storage_path))
            val fileList = Search_Dir(file)
            return Search_Dir(Environment.getExternalStorageDirectory(), fileList)
        }

        override fun onPostExecute(resultList: ArrayList<MyPdf>?) {
            super.onPostExecute(resultList)
            if (resultList != null) {
                try {
                    // Newest files first
                    if (resultList.size > 1) {
                        // Comparing o1 to o reverses the natural order. For o at time 100 and o1
                        // at time 200 the result is positive, so the file at 200 comes first.
                        Collections.sort(resultList) { o, o1 ->
                            o1.lastModifiedTime.compareTo(
                                o.lastModifiedTime
                            )
                        }
                    }
                    list.value = resultList
                } catch (ignored: ConcurrentModificationException) {
                }
            }
        }
    }
}
