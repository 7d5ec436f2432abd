/*
 * Finds the list adapter of the page the main ViewPager is showing. It asks the pager's adapter
 * for the page at the current index, casts that page to the fragment class fixed for the index,
 * and reads its adapter.
 */
package com.garbetix.pdfreader.pdfviewer.extensions

import androidx.viewpager.widget.ViewPager
import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.BookmarkFragment
import com.garbetix.pdfreader.pdfviewer.MainPdfLayout
import com.garbetix.pdfreader.pdfviewer.PdfListFragment
import com.garbetix.pdfreader.pdfviewer.RecentPdfListFragment
import com.garbetix.pdfreader.pdfviewer.R

internal fun MainPdfLayout.getAdapter():PdfListAdapter?{
    // Index 0 is cast to PdfListFragment, 1 to RecentPdfListFragment and 2 to BookmarkFragment.
    // These casts are unchecked, so the pager's pages must stay in that order or a
    // ClassCastException follows.
    return if(findViewById<ViewPager>(R.id.mainViewPager).currentItem==0){
        (findViewById<ViewPager>(R.id.mainViewPager).adapter?.instantiateItem(findViewById<ViewPager>(R.id.mainViewPager), findViewById<ViewPager>(R.id.mainViewPager).currentItem) as PdfListFragment).giveAdapter()
    }else if(findViewById<ViewPager>(R.id.mainViewPager).currentItem==1){
        (findViewById<ViewPager>(R.id.mainViewPager).adapter?.instantiateItem(findViewById<ViewPager>(R.id.mainViewPager), findViewById<ViewPager>(R.id.mainViewPager).currentItem) as RecentPdfListFragment).giveAdapter()
    }else if(findViewById<ViewPager>(R.id.mainViewPager).currentItem==2){
        (findViewById<ViewPager>(R.id.mainViewPager).adapter?.instantiateItem(findViewById<ViewPager>(R.id.mainViewPager), findViewById<ViewPager>(R.id.mainViewPager).currentItem) as BookmarkFragment).giveAdapter()
    }else{
        // Reached for any index above 2, for example a fourth page, so callers must handle a null
        // adapter.
        null
    }
}
