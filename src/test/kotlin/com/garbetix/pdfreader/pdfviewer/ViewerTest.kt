/*
 * Robolectric tests of opening and making PDFs. They open files from the main list or the system
 * picker into the viewer, leave the viewer through an interstitial, check the recent list and
 * page, and turn picked images into a new PDF. Files are made with pdf() and edited or read with
 * PDFBox. tap() clicks a row by file name, and viewer() builds the viewer and waits for its page
 * count in the title. pickImages() walks the floating button through the image picker to the
 * file-name dialog.
 */
package com.garbetix.pdfreader.pdfviewer

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ViewerTest : AppTest() {
    /**
     * The row index comes from the names of the list's rows; the list scrolls that row into view
     * before its overlay is clicked.
     */
    private fun tap(main: MainPdfLayout, name: String) {
        val list = main.findViewById<RecyclerView>(R.id.pdfList)
        val i = names(rows(main, R.id.pdfList)).indexOf(name)
        list.scrollToPosition(i)
        // The view holder exists only after the list lays out the scrolled position, so the click
        // waits for it.
        idleUntil("row $name") { list.findViewHolderForAdapterPosition(i) != null }
        list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.clickableOverlay).performClick()
    }

    /**
     * Returns once the title ends with the page text, e.g. "1 / 3" for the first of three pages.
     */
    private fun viewer(intent: Intent?, pages: String): PdfViewerActivity {
        val v = Robolectric.buildActivity(PdfViewerActivity::class.java, intent).setup().get()
        idleUntil("the viewer") { v.title.endsWith(pages) }
        return v
    }

    /**
     * File names of the stored recent list, front first.
     */
    private fun recent() = PrefsUtil.retrieveRecentList(app).map { it.path.substringAfterLast('/') }

    @Test
    fun openPdfFromList() {
        val f = pdf(external, "doc.pdf", 3)
        // Adds a document title and a one-entry outline pointing at the second page (PDFBox counts
        // pages from 0), both of which the viewer is expected to log.
        Loader.loadPDF(f).use { d ->
            d.documentInformation.title = "Guide"
            d.documentCatalog.documentOutline = PDDocumentOutline().apply {
                addLast(PDOutlineItem().apply { title = "Intro"; setDestination(d.getPage(1)) })
            }
            d.save(f)
        }
        val main = openMain().get()
        tap(main, "doc.pdf")
        val started = nextStarted()!!
        // The list hands the viewer the file's absolute path in the path extra.
        assertEquals(f.absolutePath, started.getStringExtra("path"))
        val viewer = viewer(started, "1 / 3")
        assertEquals("doc.pdf 1 / 3", viewer.title)
        val logged = ShadowLog.getLogsForTag(viewer.TAG).map { it.msg } // BaseActivity's tag wins over the companion's
        assertTrue(logged.toString(), logged.containsAll(listOf("title = Guide", "- Intro, p 1")))
        // The opened file goes to the front of the recent list.
        assertEquals("doc.pdf", recent().first())
    }

    @Test
    fun backFromViewer() {
        val path = pdf(external, "a.pdf").absolutePath
        val v = viewer(Intent(app, PdfViewerActivity::class.java).putExtra("path", path), "1 / 1")
        assertNotNull(v.mInterstitialAd) // requested in onCreate, loaded as the looper ran
        v.onBackPressed()
        assertFalse(v.isFinishing) // the interstitial shows first
        idleUntil("the ad dismissed") { v.isFinishing }
        val w = viewer(Intent(app, PdfViewerActivity::class.java).putExtra("path", path), "1 / 1")
        // With no loaded interstitial, back finishes at once.
        w.mInterstitialAd = null
        w.onBackPressed()
        assertTrue(w.isFinishing)
    }

    @Test
    fun recentPageListsOpenedFiles() {
        pdf(external, "a.pdf"); pdf(external, "b.pdf")
        val main = openMain().get()
        tap(main, "a.pdf"); tap(main, "b.pdf")
        val bottom = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        main.onNavigationItemSelected(bottom.menu.findItem(R.id.recentPdfList_menu))
        // The recent page lists the last opened file first; rows named AD are left out of the
        // comparison.
        idleUntil("the recent page") { names(rows(main, R.id.recentPdfList)).filter { it != "AD" } == listOf("b.pdf", "a.pdf") }
    }

    @Test
    fun recentListFrontNoDuplicateAtMostFive() {
        (1..6).forEach { pdf(external, "f$it.pdf", modified = it * 100_000L) }
        val main = openMain().get()
        (1..6).forEach { tap(main, "f$it.pdf") }
        tap(main, "f3.pdf")
        // Trace: after f1 to f6 the list holds five, f6 f5 f4 f3 f2, with f1 dropped; tapping f3
        // again moves it to the front without a second copy.
        assertEquals(listOf("f3.pdf", "f6.pdf", "f5.pdf", "f4.pdf", "f2.pdf"), recent())
    }

    @Test
    fun openFromFileManager() {
        val f = pdf(external, "picked.pdf", 3)
        val main = openMain().get()
        val item = main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.fileManager_menu)
        main.onNavigationItemSelected(item)
        // Without the read permission, the file-manager item first asks for it with code 42042 and
        // starts no picker yet.
        assertEquals(42042, shadowOf(main).lastRequestedPermission.requestCode)
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).nextStartedActivityForResult?.intent?.action)
        // Recent Android versions never grant it; the picker hands back a readable uri all the same.
        main.onRequestPermissionsResult(42042, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Even a denial opens the content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).nextStartedActivityForResult?.intent?.action)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // With the permission held, the item opens the picker at once.
        main.onNavigationItemSelected(item)
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("application/pdf", pick.type)
        // Returning the file's uri from the picker starts the viewer with that uri, as a string in
        // the uri extra rather than a path.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
        val started = nextStarted()!!
        assertEquals(Uri.fromFile(f).toString(), started.getStringExtra("uri"))
        viewer(started, "1 / 3")
    }

    /** FAB -> picker -> two picked PNGs (40x30, 20x50) -> the file-name dialog. */
    private fun pickImages(main: MainPdfLayout): AlertDialog {
        main.findViewById<View>(R.id.pdfFab).performClick()
        val pick = nextStarted()!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        val uris = listOf(40 to 30, 20 to 50).map { (w, h) ->
            val png = File(app.cacheDir, "$w.png")
            png.outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(png)
        }
        // Both images travel as ClipData items, as a multi-select pick returns them; the dialog
        // that follows asks for the file name.
        val clip = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().apply { clipData = clip })
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun imagesToPdf() {
        val main = openMain().get()
        val dialog = pickImages(main)
        // The saved name drops the underscore and the dot: "my_file.v2" becomes myfilev2-, then
        // two-, two- and four-digit groups, an underscore and three two-digit groups.
        dialog.findViewById<EditText>(R.id.userInputEt).setText("my_file.v2")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val out = File(ShadowToast.getTextOfLatestToast()) // the toast tells the path
        assertEquals(baseDir, out.parentFile)
        assertTrue(out.name, out.name.matches(Regex("myfilev2-\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.pdf")))
        // There is one page per image in pick order, and each page's size in points equals the
        // image's size in pixels.
        Loader.loadPDF(out).use { d ->
            assertEquals(listOf(40f to 30f, 20f to 50f), d.pages.map { it.mediaBox.width to it.mediaBox.height })
        }
        // Saving also starts a share of the new PDF.
        val share = nextStarted()!!
        assertEquals(Intent.ACTION_SEND to "application/pdf", share.action to share.type)
        idleUntil("the list refreshed") { out.name in names(rows(main, R.id.pdfList)) }
    }

    @Test
    fun blankFileNameIsRefused() {
        val dialog = pickImages(openMain().get())
        dialog.findViewById<EditText>(R.id.userInputEt).setText("   ")
        // A name of spaces only is refused with a toast. The dialog stays open, no share starts
        // and no file named with leading spaces appears in baseDir.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("Please Enter File Name", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertNull(nextStarted()) // no share: nothing saved
        assertFalse(baseDir.list().orEmpty().any { it.startsWith(" ") })
    }
}
