/*
 * Lists the user's bookmarked PDFs. The fragment builds a vertical list whose adapter starts out
 * empty. It then observes the bookmark view model and refills the adapter from it, showing an
 * empty-state text when there are no bookmarks. The host activity must implement
 * PdfSelectedListener and be a MainPdfLayout, because the casts in onViewCreated throw otherwise.
 * The adapter is lateinit and is created in onViewCreated, which runs before onActivityCreated
 * registers the observer.
 */
package com.garbetix.pdfreader.pdfviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.listener.PdfSelectedListener
import com.garbetix.pdfreader.pdfviewer.viewmodel.BookMarkViewModel

class BookmarkFragment : Fragment() {

    lateinit var mAdapter: PdfListAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bookmark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = ArrayList<Any>()
        requireActivity().apply {
            this@BookmarkFragment.view?.findViewById<RecyclerView>(R.id.bookmarkRv)?.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
            // Inside apply, this is the host activity, which serves as both the context and the
            // selection listener. The fragment itself is passed as the last argument.
            mAdapter = PdfListAdapter(this, list, this as PdfSelectedListener, this@BookmarkFragment)
            this@BookmarkFragment.view?.findViewById<RecyclerView>(R.id.bookmarkRv)?.adapter = mAdapter
            this@BookmarkFragment.view?.findViewById<RecyclerView>(R.id.bookmarkRv)?.hasFixedSize()
            (this as MainPdfLayout).sendPdfEvent(SelectedEvent.BOOKMARK_PDF)
        }
    }

    /**
     * Throws if called before onViewCreated has initialized the adapter.
     */
    fun giveAdapter(): PdfListAdapter {
        return this.mAdapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If getAllBookmarks returns null, nothing is observed and the empty-state text keeps its
        // layout visibility. The observer is tied to viewLifecycleOwner, so updates stop when the
        // fragment's view is destroyed.
        ViewModelProvider (this).get(BookMarkViewModel::class.java)
             .getAllBookmarks()
                     ?.observe(viewLifecycleOwner, {
                         // For example, an emitted list of 3 bookmarks hides the empty-state text,
                         // while an empty list shows it.
                         if (it.size > 0) {
                             view?.findViewById<TextView>(R.id.noBookmarkTv)?.visibility = View.GONE
                         } else
                             view?.findViewById<TextView>(R.id.noBookmarkTv)?.visibility = View.VISIBLE
                         if (requireActivity() != null) {
                             if (MainPdfLayout.isGridShowing) {
                                 // Passes a new ArrayList copy of the emitted list, so the adapter
                                 // gets its own list and not the instance held by the observed
                                 // data.
                                 mAdapter.updateList(ArrayList(it))
                             } else
                                 mAdapter.updateList(ArrayList(it))

                         }
                     })
    }
}
