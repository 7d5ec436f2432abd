/*
 * Displays one PDF named by the launching intent, as a file path or a URI string, and manages a
 * banner ad. The title tracks the file name and current page. onCreate picks the source and starts
 * loading, and the PDF view then calls back into onPageChanged, loadComplete and onPageError on
 * this activity. Back presses are held while isAdLoaded() reports true.
 */
package com.garbetix.pdfreader.pdfviewer

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.shockwave.pdfium.PdfDocument
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference

import java.io.File

class PdfViewerActivity : BaseActivity(), OnPageChangeListener, OnLoadCompleteListener,
    OnPageErrorListener {

    companion object {
        private const val TAG = "PdfViewer"
    }

    var pageNumber: Int = 0
    var pdfFileName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        // A "path" extra takes priority; "uri" is read only when path is missing or empty, and
        // with neither, nothing is loaded.
        var path = intent?.extras?.getString("path") ?: ""
        if (path.isNotEmpty()) {
            displayFromFile(File(path))
        } else {
            val uri = intent?.extras?.getString("uri")
            if (!uri.isNullOrEmpty()) {
                val uri = Uri.parse(uri)
                displayFromUri(uri)
            }
        }
        // After a purchase the banner is only hidden, so the pause, resume and destroy calls below
        // still reach it.
        if (!AppsharedPreference.isAdPurchased) {
            loadBannerAD()
        } else
            findViewById<AdView>(R.id.viewer_banner_ad).visibility = View.GONE
    }


    /**
     * Calls the base onBackPressed directly, skipping the isAdLoaded check in this class's
     * override.
     */
    override fun onAdClose() {
        super.onBackPressed()
    }

    fun loadBannerAD() {
        val adView = findViewById<AdView>(R.id.viewer_banner_ad)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun displayFromFile(file: File) {
        // A missing file is ignored without any message, leaving the viewer empty.
        if(!file.exists())
            return

        val filePath = file.absolutePath
        pdfFileName = getFileNameFromPath(filePath)
        // Opens at pageNumber, which is 0 on first load, and routes page changes, load completion
        // and page errors back to this activity.
        findViewById<PDFView>(R.id.pdfViewer).fromFile(file)
            .defaultPage(pageNumber)
            .onPageChange(this)
            .enableAnnotationRendering(true)
            .onLoad(this)
            .scrollHandle(DefaultScrollHandle(this))
            .spacing(10) // in dp
            .onPageError(this)
            .load()
    }

    private fun displayFromUri(uri: Uri?) {
        if(uri == null)
            return

        // Unlike displayFromFile, this leaves pdfFileName empty, so the title shows only the page
        // counter, for example " 3 / 10".
        findViewById<PDFView>(R.id.pdfViewer).fromUri(uri)
            .defaultPage(pageNumber)
            .onPageChange(this)
            .enableAnnotationRendering(true)
            .onLoad(this)
            .scrollHandle(DefaultScrollHandle(this))
            .spacing(10) // in dp
            .onPageError(this)
            .load()
    }

    private fun getFileNameFromPath(filePath: String): String {
        // Keeps the text after the last slash: "/sdcard/Docs/a.pdf" gives "a.pdf", and a path
        // ending in "/" gives an empty name.
        val segmentedPath = filePath.split("/")
        return if (segmentedPath.isNotEmpty()) segmentedPath[segmentedPath.size - 1] else ""
    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        pageNumber = page
        // page is zero-based, so the first of 12 pages in a.pdf shows "a.pdf 1 / 12"; pageNumber
        // keeps the page for defaultPage if a display method runs again.
        title = String.format("%s %s / %s", pdfFileName, page + 1, pageCount)
    }

    /**
     * Writes the document metadata and table of contents to the log at error level; none of it is
     * shown to the user.
     */
    override fun loadComplete(nbPages: Int) {
        val meta: PdfDocument.Meta = findViewById<PDFView>(R.id.pdfViewer).documentMeta
        Log.e(TAG, "title = " + meta.title)
        Log.e(TAG, "author = " + meta.author)
        Log.e(TAG, "subject = " + meta.subject)
        Log.e(TAG, "keywords = " + meta.keywords)
        Log.e(TAG, "creator = " + meta.creator)
        Log.e(TAG, "producer = " + meta.producer)
        Log.e(TAG, "creationDate = " + meta.creationDate)
        Log.e(TAG, "modDate = " + meta.modDate)
        printBookmarksTree(findViewById<PDFView>(R.id.pdfViewer).tableOfContents, "-")
    }

    fun printBookmarksTree(tree: List<PdfDocument.Bookmark>, sep: String) {
        for (b in tree) {
            Log.e(TAG, String.format("%s %s, p %d", sep, b.title, b.pageIdx))
            if (b.hasChildren()) {
                // Each nesting level adds one dash: top-level entries are logged with "-", their
                // children with "--".
                printBookmarksTree(b.children, "$sep-")
            }
        }
    }

    override fun onPageError(page: Int, t: Throwable) {
        Log.e(TAG, "Cannot load page $page")
    }

    override fun onBackPressed() {
        // While isAdLoaded() returns true the press is consumed and the activity stays open.
        if (!isAdLoaded())
            super.onBackPressed()
    }

    override fun onPause() {
        // The ad is paused before the base onPause runs and resumed after the base onResume.
        findViewById<AdView>(R.id.viewer_banner_ad).pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<AdView>(R.id.viewer_banner_ad).resume()
    }

    override fun onDestroy() {
        findViewById<AdView>(R.id.viewer_banner_ad).destroy()
        super.onDestroy()
    }
}
