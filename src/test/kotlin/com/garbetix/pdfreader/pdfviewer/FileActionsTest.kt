/*
 * Robolectric tests of the actions on a PDF row: bookmark, rename, share and delete, each driven
 * through the row's star, its long-press popup and the popup's dialogs, and checked against the
 * files on storage, the visible rows and the bookmark and recent lists stored in preferences. Rows
 * are found by file name and waited for, since the lists are filled on other threads; several
 * tests run an action while a search filters the list to check that positions and the unfiltered
 * list stay right.
 */
package com.garbetix.pdfreader.pdfviewer

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil
import com.garbetix.pdfreader.pdfviewer.viewmodel.BookMarkViewModel
import com.garbetix.pdfreader.pdfviewer.viewmodel.RecentListViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FileActionsTest : AppTest() {
    // The view-model factory is a static singleton holding the first test's Application.
    private fun bookmarks() = PrefsUtil.retrieveBookmarkList(app).map { it.path }
    /**
     * Paths of the stored recent list, in stored order.
     */
    private fun recents() = PrefsUtil.retrieveRecentList(app).map { it.path }

    /** The laid-out row of [name] in the list [listId], once the list shows it. */
    private fun row(main: MainPdfLayout, listId: Int, name: String): View {
        var row: View? = null
        idleUntil("$name in the list") {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // lets the list lay out
            // Until the name is listed and its row is laid out there is no view holder at its
            // position, so the wait goes on.
            val pos = names(rows(main, listId)).indexOf(name)
            row = main.findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(pos)?.itemView
            row != null
        }
        return row!!
    }

    /** Long-presses the row of [name] and taps the popup item titled [title]; returns the popup. */
    private fun popup(main: MainPdfLayout, name: String, title: String, listId: Int = R.id.pdfList): PopupMenu {
        // performLongClick returns false if the overlay has no long-click handler, failing the
        // test before the popup is read.
        assertTrue(row(main, listId, name).findViewById<View>(R.id.clickableOverlay).performLongClick())
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // first fails when no item has the title, so a popup offering the opposite action is
        // caught.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // The click listener is invoked directly through the shadow, as a tap on the item would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
        ShadowLooper.idleMainLooper()
        return popup
    }

    /** Renames the row of [name] to [to] through the popup and its dialog. */
    private fun rename(main: MainPdfLayout, name: String, to: String) {
        popup(main, name, "Rename")
        // The dialog's view is an EditText; the name is set without the extension, which the
        // rename adds.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (shadowOf(dialog).view as EditText).setText(to)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** Filters the list [listId] by [query] as the toolbar's search does, until it shows [shown]. */
    private fun search(main: MainPdfLayout, listId: Int, query: String, shown: List<String>) {
        (main.findViewById<RecyclerView>(listId).adapter as PdfListAdapter).filter.filter(query)
        // The filter publishes on the main looper, so the wait polls until the shown rows equal
        // the expected names.
        idleUntil("the rows for '$query'") { names(rows(main, listId)) == shown }
    }

    @Test
    fun bookmarkFromStarAndPopupShowsOnBookmarksPageAndUnBookmarkRemovesIt() {
        val a = pdf(external, "a.pdf")
        val main = openMain().get()
        row(main, R.id.pdfList, "a.pdf").findViewById<View>(R.id.bookMarkIv).performClick()
        // The star bookmarks a.pdf; bookmarking it again from the popup still stores its path
        // once.
        popup(main, "a.pdf", "Bookmark")
        assertEquals(listOf(a.path), bookmarks())

        val bottom = main.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        main.onNavigationItemSelected(bottom.menu.findItem(R.id.bookmarkss_menu))
        val popup = popup(main, "a.pdf", "UnBookmark", R.id.bookmarkRv)
        // On the bookmarks page the third popup item offers UnBookmark.
        assertEquals("UnBookmark", popup.menu.getItem(2).title)
        assertFalse("a.pdf" in names(rows(main, R.id.bookmarkRv)))
        assertEquals(emptyList<String>(), bookmarks())
    }

    @Test
    fun renameRenamesFileRowBookmarkAndRecent() {
        val a = pdf(external, "a.pdf")
        val main = openMain().get()
        row(main, R.id.pdfList, "a.pdf").run {
            findViewById<View>(R.id.bookMarkIv).performClick()
            findViewById<View>(R.id.clickableOverlay).performClick() // opens it: a recent entry
        }
        // The new name is given without .pdf; the file becomes b.pdf in the same folder.
        rename(main, "a.pdf", "b")

        val b = File(external, "b.pdf")
        assertTrue(b.exists() && !a.exists())
        // The row, the stored bookmark and the stored recent entry all follow the new path.
        assertEquals("b.pdf", row(main, R.id.pdfList, "b.pdf").findViewById<TextView>(R.id.itemTv).text.toString())
        assertEquals(listOf(b.path), bookmarks())
        assertEquals(listOf(b.path), recents())
        assertEquals("File renamed successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun renameOntoAnotherPdfsNameKeepsBoth() {
        val a = pdf(external, "a.pdf")
        val b = pdf(external, "b.pdf", pages = 2)
        // Renaming onto an existing name must neither move a.pdf nor overwrite b.pdf: b keeps its
        // two pages.
        rename(openMain().get(), "a.pdf", "b")
        assertTrue(a.exists())
        assertEquals(2, Loader.loadPDF(b).use { it.numberOfPages })
    }

    @Test
    fun shareSendsFileProviderUriForEveryListedFolder() {
        pdf(baseDir, "base.pdf")
        pdf(external, "ext.pdf")
        val main = openMain().get()
        for (name in listOf("base.pdf", "ext.pdf")) {
            // base.pdf sits in the app's base folder and ext.pdf at the storage root; each is
            // shared as a content URI from the package's file provider with a read grant.
            popup(main, name, "Share")
            val intent = nextStarted()!!
            assertEquals(Intent.ACTION_SEND, intent.action)
            assertEquals("application/pdf", intent.type)
            val uri = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            assertEquals("content", uri.scheme)
            assertEquals("${app.packageName}.fileprovider", uri.authority)
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }

    @Test
    fun deleteRemovesFileRowBookmarkAndRecent() {
        val a = pdf(external, "a.pdf")
        pdf(external, "b.pdf")
        val main = openMain().get()
        row(main, R.id.pdfList, "a.pdf").run {
            findViewById<View>(R.id.bookMarkIv).performClick()
            findViewById<View>(R.id.clickableOverlay).performClick()
        }
        popup(main, "a.pdf", "Delete")
        assertFalse(a.exists())
        // One PDF is left, so the adapter puts its ad row after it.
        assertEquals(listOf("b.pdf", "AD"), names(rows(main, R.id.pdfList)))
        assertEquals(emptyList<String>(), bookmarks())
        assertEquals(emptyList<String>(), recents())
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteAfterAnEarlierDeleteRemovesTheChosenRow() {
        pdf(external, "a.pdf", modified = 300_000L)
        val b = pdf(external, "b.pdf", modified = 200_000L)
        val c = pdf(external, "c.pdf", modified = 100_000L)
        val main = openMain().get()
        // Modified times list a, b, c newest first; waiting for c's row binds b's and c's rows
        // before a goes, so the second delete must act on b, not on the row that moved into b's
        // old place.
        row(main, R.id.pdfList, "c.pdf") // b's and c's rows are bound before a's goes
        popup(main, "a.pdf", "Delete")
        popup(main, "b.pdf", "Delete")
        assertFalse(b.exists())
        assertTrue(c.exists())
        assertEquals(listOf("c.pdf", "AD"), names(rows(main, R.id.pdfList)))
    }

    @Test
    fun deleteAndUnBookmarkUnderASearchStayDoneWhenTheSearchClears() {
        // a is newest and c oldest, so the full list is a, b, c.
        val (a, b, c) = listOf("a", "b", "c").mapIndexed { i, n -> pdf(external, "$n.pdf", modified = (3 - i) * 100_000L) }
        AppsharedPreference.isFirstTime = false // a later launch: the stored bookmarks are kept
        PrefsUtil.saveRecentList(app, ArrayList())
        PrefsUtil.saveBookmarkList(app, listOf(a, b).map { MyPdf(it.path, 0, "", true) })
        val main = openMain().get()
        search(main, R.id.pdfList, "c", listOf("c.pdf"))
        // Deleting under a search must remove c from the full list too, once the search clears.
        popup(main, "c.pdf", "Delete")
        search(main, R.id.pdfList, "", listOf("a.pdf", "b.pdf", "AD"))

        main.onNavigationItemSelected(main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.findItem(R.id.bookmarkss_menu))
        idleUntil("the bookmarks page") { names(rows(main, R.id.bookmarkRv)) == listOf("a.pdf", "b.pdf", "AD") }
        search(main, R.id.bookmarkRv, "b", listOf("b.pdf"))
        popup(main, "b.pdf", "UnBookmark", R.id.bookmarkRv)
        // With the search's only row unbookmarked the list is empty, with no ad row.
        assertEquals(emptyList<String>(), names(rows(main, R.id.bookmarkRv)))
        // Clearing the search shows a alone, so the unbookmark also reached the unfiltered list.
        search(main, R.id.bookmarkRv, "", listOf("a.pdf", "AD"))
    }

    @Test
    fun bookmarkAndRecentEditsTouchOnlyTheirEntry() {
        // Each test starts from a fresh install, so both stored lists are empty.
        assertEquals(emptyList<String>(), bookmarks() + recents()) // nothing stored yet
        val pdfs = listOf("/s/a.pdf", "/s/b.pdf", "/s/c.pdf").map { MyPdf(it, 0, "", true) }
        PrefsUtil.saveBookmarkList(app, pdfs)
        PrefsUtil.saveRecentList(app, ArrayList(pdfs))
        val bm = BookMarkViewModel(app)
        val rc = RecentListViewModel(app)
        // Renaming moves the entry named b.pdf to /s/d.pdf in place; the deletes then remove c
        // from bookmarks only and a from recents only.
        bm.renameBookMark("/s/d.pdf", "b.pdf")
        rc.renameRecentPdfFile("/s/d.pdf", "b.pdf")
        bm.delBookmark(pdfs[2])
        rc.delRecentPdf(pdfs[0])
        assertEquals(listOf("/s/a.pdf", "/s/d.pdf"), bookmarks())
        assertEquals(listOf("/s/d.pdf", "/s/c.pdf"), recents())
        // The recent view model's live list matches what it stored.
        assertEquals(listOf("/s/d.pdf", "/s/c.pdf"), rc.getRecentPdfList()!!.value!!.map { it.path })
    }
}
