/*
 * Shows the files from PdfListViewModel as a vertical list, newest first, with stored bookmarks
 * flagged. onViewCreated attaches an empty adapter, onActivityCreated starts observing the view
 * model, and each emission goes through updateList. updateList sorts the list, sets the progress
 * and empty-state views, marks bookmarks and hands a copy to the adapter. The host activity must
 * be both a PdfSelectedListener and a MainPdfLayout, or the casts throw.
 */
package com.garbetix.pdfreader.pdfviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.listener.PdfSelectedListener
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.PrefsUtil
import com.garbetix.pdfreader.pdfviewer.viewmodel.PdfListViewModel

class PdfListFragment : Fragment() {

    /**
     * Set in onActivityCreated; refreshList throws UninitializedPropertyAccessException if it is
     * called before then.
     */
    private lateinit var viewModel: PdfListViewModel

    var adapter: PdfListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pdf_list, container, false)
    }

    fun giveAdapter():PdfListAdapter?{
        return adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Starts with an empty list; rows only arrive once the view model emits and updateList
            // runs.
            adapter = PdfListAdapter(it, ArrayList(), it as PdfSelectedListener,this)
            view.findViewById<RecyclerView>(R.id.pdfList).adapter = giveAdapter()
            view.findViewById<RecyclerView>(R.id.pdfList).layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.pdfList).setHasFixedSize(true)
            (it as MainPdfLayout).sendPdfEvent(SelectedEvent.MAIN_PDF)
        }
    }

    fun refreshList() {
        viewModel.refreshList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(PdfListViewModel::class.java)
        // Bound to viewLifecycleOwner, so updateList only runs while the view exists and its
        // requireView calls can succeed.
        viewModel.getAllPdfFiles().observe(
            viewLifecycleOwner
        )
        { list ->
            updateList(list as MutableList<MyPdf>)
        }
    }

    private fun updateList(list: MutableList<MyPdf>) {

        // Sorts the observed list in place, newest lastModifiedTime first; for example, times 100,
        // 300, 200 become 300, 200, 100.
        if(list.size > 1){
            list.sortByDescending {
                it.lastModifiedTime
            }
        }
        requireView().findViewById<ProgressBar>(R.id.pBar).visibility = View.GONE
        if(list.size > 0) {
            requireView().findViewById<TextView>(R.id.noPdfTv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.noPdfTv).visibility = View.VISIBLE

        }
        activity?.let {
            if(MainPdfLayout.isGridShowing){
                var bookmarks = PrefsUtil.retrieveBookmarkList(it)
                val count = list.size
                var index = 0
                // Post-increment means the body sees index 1..count, hence index-1; with count 2
                // it reads list[0], then list[1], then stops at 2 < 2.
                while (index++ < count) {
                    // Each item is checked against every stored bookmark by path; a match sets the
                    // flag, and nothing here sets it back to false.
                    bookmarks.forEach { bookmark ->
                        if(list[index-1].path == bookmark.path){
                            list[index-1].isBookmarked = true
                        }
                    }
                }
                // The adapter gets a new ArrayList holding the same MyPdf objects, so a later
                // in-place sort of the observed list does not reorder the adapter's list.
                adapter?.updateList(ArrayList(list))
            }
            else{
                val bookmarks = PrefsUtil.retrieveBookmarkList(it)
                val count = list.size
                var index = 0
                while (index++ < count) {
                    bookmarks.forEach { bookmark->
                        if(list[index-1].path == bookmark.path) {
                            list[index-1].isBookmarked = true
                        }
                    }
                }
                adapter?.updateList(ArrayList(list))
            }
        }
    }

}
