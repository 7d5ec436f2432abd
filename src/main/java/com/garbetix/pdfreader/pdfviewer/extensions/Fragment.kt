/*
 * Gets the list adapter from any of the three list fragment types. An is check picks the type, so
 * any other fragment gives null instead of failing a cast.
 */
package com.garbetix.pdfreader.pdfviewer.extensions

import androidx.fragment.app.Fragment
import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.BookmarkFragment
import com.garbetix.pdfreader.pdfviewer.PdfListFragment
import com.garbetix.pdfreader.pdfviewer.RecentPdfListFragment

/**
 * Only the fragment argument is inspected. The receiver fragment is never used.
 */
internal fun Fragment.provideAdapter(fragment:Fragment):PdfListAdapter?{
    return if(fragment is PdfListFragment){
        fragment.giveAdapter()
    }else if(fragment is RecentPdfListFragment){
        fragment.giveAdapter()
    }else if(fragment is BookmarkFragment){
        fragment.giveAdapter()
    }else{
        null
    }
}
