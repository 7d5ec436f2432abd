/*
 * Supplies the three ViewPager tabs (pdf files, recent files, bookmarks) and tracks which tab
 * fragment is on screen. getItem builds a new fragment for each position and records it.
 * setPrimaryItem then sets mCurrentFragment to the page the pager actually shows.
 */
package com.garbetix.pdfreader.pdfviewer.Adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.garbetix.pdfreader.pdfviewer.BookmarkFragment
import com.garbetix.pdfreader.pdfviewer.PdfListFragment
import com.garbetix.pdfreader.pdfviewer.RecentPdfListFragment

class ViewPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    public var mCurrentFragment: Fragment
    init {
        // Holds a new PdfListFragment, used by no page, until getItem or setPrimaryItem first
        // runs.
        mCurrentFragment = PdfListFragment()
    }
    override fun getItem(position: Int): Fragment {
        // Any position past 1 gives a BookmarkFragment, and getCount keeps positions to 0, 1 and
        // 2.
        when (position) {
            0 -> {
                mCurrentFragment = PdfListFragment()
            }
            1 -> {
                mCurrentFragment = RecentPdfListFragment()
            }
            else -> {
                mCurrentFragment = BookmarkFragment()
            }
          }
        return mCurrentFragment
    }



    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> {
                return "Pdf Files"
            }
            1 -> {
                return "Recent Files"
            }
            2 -> {
                return "Bookmarks"
            }
            else -> return super.getPageTitle(position)
        }
    }
    public fun getCurrentFragment(): Fragment {
        return mCurrentFragment
    }

    /**
     * getItem also runs for offscreen pages next to the current one, which can leave a neighbour
     * recorded here.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        if (getCurrentFragment() !== obj) {
            mCurrentFragment = obj as Fragment
        }
    }


}
