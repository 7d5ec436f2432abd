/*
 * Robolectric tests of the PDF lists: what the storage scan finds and how it is ordered, bookmark
 * stars, the empty-list text, the search filter, the list-style toggle, page switching from the
 * drawer, the bottom bar and the pager, and where the adapter inserts ad rows. Files are created
 * with set modification times so the newest-first order can be asserted exactly.
 */
package com.garbetix.pdfreader.pdfviewer

import android.view.MenuItem
import android.view.View
import android.widget.Filter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.model.AdmobAd
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil
import com.garbetix.pdfreader.pdfviewer.viewmodel.PdfListViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ListTest : AppTest() {
    /**
     * One timestamp per test instance, so the modification times set below keep a fixed order.
     */
    private val now = System.currentTimeMillis()

    /**
     * Generic lookup so each call names the view type it expects.
     */
    private fun <T : View> MainPdfLayout.v(id: Int) = findViewById<T>(id)
    private fun option(main: MainPdfLayout, id: Int): MenuItem {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) // the toolbar builds its menu on the next frame
        return main.v<Toolbar>(R.id.toolbar_main).menu.findItem(id)
    }

    @Test
    fun listsEveryPdfOnceNewestFirstStarredWithAds() {
        // Modified 30, 10 and 20 seconds ago: newest first gives b, c, a, whatever folder each
        // sits in; the text file is not a PDF and is left out.
        pdf(baseDir, "a.pdf", modified = now - 30_000)
        pdf(external, "b.pdf", modified = now - 10_000)
        val c = pdf(File(external, "sub"), "c.pdf", modified = now - 20_000)
        File(external, "note.txt").writeText("x")
        AppsharedPreference.isFirstTime = false // a later launch: the stored lists are kept
        PrefsUtil.saveRecentList(app, ArrayList())
        // The stored bookmark carries false, yet c's row shows as bookmarked, so the flag is set
        // from the stored path.
        PrefsUtil.saveBookmarkList(app, listOf(MyPdf(c.absolutePath, 0, "", false)))
        val main = openMain().get()
        loaded()
        val rows = rows(main, R.id.pdfList)!!
        // Three PDFs give one ad row after them.
        assertEquals(listOf("b.pdf", "c.pdf", "a.pdf", "AD"), names(rows))
        assertEquals(listOf(false, true, false), rows.filterIsInstance<MyPdf>().map { it.isBookmarked })
        val list = main.v<RecyclerView>(R.id.pdfList)
        // Waits for the ad row at position 3 to show the headline the loaded native ad delivers.
        idleUntil("the native ad") {
            (list.findViewHolderForAdapterPosition(3)?.itemView as? FrameLayout)?.findViewById<TextView>(R.id.adHeadline)?.text == "Test Ad"
        }
        val star = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ImageView>(R.id.bookMarkIv) }
        // createdFromResId tells which drawable resource each star was set from: c at position 1
        // is checked, b at 0 is not.
        assertEquals(R.drawable.ic_star_checked, shadowOf(star(1).drawable).createdFromResId)
        assertEquals(R.drawable.ic_star_unchecked, shadowOf(star(0).drawable).createdFromResId)
        assertEquals(View.GONE, main.v<View>(R.id.noPdfTv).visibility)
    }

    @Test
    fun noPdfsShowsTheNoPdfText() {
        val main = openMain().get()
        loaded()
        // No PDFs give no rows at all, not even an ad row.
        assertEquals(emptyList<Any>(), rows(main, R.id.pdfList))
        assertEquals(View.VISIBLE, main.v<View>(R.id.noPdfTv).visibility)
    }

    @Test
    fun searchFiltersTheCurrentPageByNameIgnoringCase() {
        pdf(external, "Report.pdf", modified = now - 1000)
        // x.pdf lies in a folder named report; the expected results show the search matches file
        // names, not paths.
        pdf(File(external, "report"), "x.pdf", modified = now - 2000)
        pdf(external, "old-REPORT.pdf", modified = now - 3000)
        pdf(external, "y.pdf", modified = now - 4000)
        val main = openMain().get()
        loaded()
        // The ad row follows the third PDF and y.pdf comes after it.
        val all = listOf("Report.pdf", "x.pdf", "old-REPORT.pdf", "AD", "y.pdf")
        assertEquals(all, names(rows(main, R.id.pdfList)))
        val search = option(main, R.id.search_menu).actionView as SearchView
        val adapter = main.v<RecyclerView>(R.id.pdfList).adapter as PdfListAdapter
        val shown = adapter.filteredList
        // A device filters on a worker thread (the host runs it inline): the shown rows must wait for publishResults.
        Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java)
            .apply { isAccessible = true }.invoke(adapter.filter, "rEpOrT")
        // performFiltering alone must not replace the list the adapter shows; only publishing the
        // results may.
        assertSame(shown, adapter.filteredList)
        search.setQuery("rEpOrT", false)
        // Only names containing report in any case remain, and the filtered result has no ad row.
        idleUntil("the filtered list") { names(rows(main, R.id.pdfList)) == listOf("Report.pdf", "old-REPORT.pdf") }
        search.setQuery("", false)
        // Clearing the query restores the full list, ad row included.
        idleUntil("the full list") { names(rows(main, R.id.pdfList)) == all }
    }

    @Test
    fun listStyleFlipsGridAndRedeliversTheRecentList() {
        val main = openMain().get()
        main.v<ViewPager>(R.id.mainViewPager).currentItem = 1
        idleUntil("the recent list") { rows(main, R.id.recentPdfList) != null }
        val before = main.v<RecyclerView>(R.id.recentPdfList).adapter as PdfListAdapter
        val shown = before.filteredList
        main.onOptionsItemSelected(option(main, R.id.listStyle_menu))
        ShadowLooper.idleMainLooper()
        assertTrue(MainPdfLayout.isGridShowing)
        // A new list object shows the recent page's rows were delivered again after the style
        // flipped.
        assertNotSame(shown, before.filteredList)
        main.onOptionsItemSelected(option(main, R.id.listStyle_menu))
        // A second tap flips the style back.
        assertFalse(MainPdfLayout.isGridShowing)
    }

    @Test
    fun aRescanAfterAFinishedScanListsEachPdfOnce() {
        pdf(external, "a.pdf"); pdf(external, "b.pdf")
        val viewModel = PdfListViewModel(app)
        val list = viewModel.getAllPdfFiles()
        loaded()
        // changeListStyle starts a second scan after the first has finished; the same LiveData
        // must still hold each file once.
        viewModel.changeListStyle()
        loaded()
        // Sorted because the scan's order is not what is checked here.
        assertEquals(listOf("a.pdf", "b.pdf"), list.value!!.map { File(it.path).name }.sorted())
    }

    @Test
    fun drawerBottomBarAndSwipeSwitchPages() {
        val main = openMain().get()
        val pager = main.v<ViewPager>(R.id.mainViewPager)
        val drawer = main.v<DrawerLayout>(R.id.mDrawer)
        val nav = main.v<NavigationView>(R.id.navigationView)
        val bottom = main.v<BottomNavigationView>(R.id.bottomNavigationView)
        // Drawer items map to pages: recent 1, bookmarks 2, files 0.
        for ((id, page) in listOf(R.id.recent_menu to 1, R.id.bookmark_menu to 2, R.id.file_menu to 0)) {
            drawer.openDrawer(GravityCompat.START, false)
            main.onNavigationItemSelected(nav.menu.findItem(id))
            assertEquals(page, pager.currentItem)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            drawer.computeScroll() // what the next drawn frame does: the slide ends
            ShadowLooper.idleMainLooper()
            // Choosing a page also closes the drawer.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        }
        for ((id, page) in listOf(R.id.recentPdfList_menu to 1, R.id.bookmarkss_menu to 2, R.id.pdfList_menu to 0)) {
            // The bottom bar's items reach the same pages.
            main.onNavigationItemSelected(bottom.menu.findItem(id))
            assertEquals(page, pager.currentItem)
        }
        for (page in listOf(2, 1, 0)) {
            pager.currentItem = page
            // Moving the pager checks the bottom item with the same index.
            assertTrue(bottom.menu.getItem(page).isChecked)
        }
    }

    @Test
    fun adapterPutsOneAdAfterShortListsAndOneBeforeEveryThirdPdfBeyond() {
        val adapter = openMain().get().v<RecyclerView>(R.id.pdfList).adapter as PdfListAdapter
        fun rowsFor(n: Int): String {
            adapter.updateList(ArrayList((0 until n).map { MyPdf("/s/p$it", 0, "", false) }))
            // substring(3) drops the /s/ prefix, leaving p0, p1 and so on.
            return adapter.filteredList.joinToString(" ") { if (it is AdmobAd) "Ad" else (it as MyPdf).path.substring(3) }
        }
        assertEquals("", rowsFor(0))
        // Up to three PDFs, one ad goes after the last.
        assertEquals("p0 Ad", rowsFor(1))
        assertEquals("p0 p1 p2 Ad", rowsFor(3))
        // From four on, an ad sits before p3, and again before p6 once a seventh exists; six PDFs
        // give no second ad.
        assertEquals("p0 p1 p2 Ad p3", rowsFor(4))
        assertEquals("p0 p1 p2 Ad p3 p4 p5", rowsFor(6))
        assertEquals("p0 p1 p2 Ad p3 p4 p5 Ad p6", rowsFor(7))
    }
}
