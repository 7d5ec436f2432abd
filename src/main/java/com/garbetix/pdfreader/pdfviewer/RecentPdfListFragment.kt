/*
 * Shows the list from RecentListViewModel as a vertical list. onViewCreated attaches an empty
 * adapter and reports RECENT_PDF to the host. onActivityCreated then observes the list, sets the
 * empty-state text and passes each emission straight to the adapter, without the sorting or
 * bookmark marking that PdfListFragment applies.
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
import com.garbetix.pdfreader.pdfviewer.viewmodel.RecentListViewModel

class RecentPdfListFragment : Fragment() {
    var adapter: PdfListAdapter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recent_pdf_list, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // The host activity must be a PdfSelectedListener here and a MainPdfLayout below, or
            // the casts throw.
            adapter = PdfListAdapter(it, ArrayList(), it as PdfSelectedListener,this)
            view.findViewById<RecyclerView>(R.id.recentPdfList).adapter = giveAdapter()
            view.findViewById<RecyclerView>(R.id.recentPdfList).layoutManager = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            view.findViewById<RecyclerView>(R.id.recentPdfList).setHasFixedSize(true)
            (it as MainPdfLayout).sendPdfEvent(SelectedEvent.RECENT_PDF)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Taken from the activity's ViewModel store, so this instance is shared with anything else
        // that uses the same activity.
        val viewModel = ViewModelProvider(requireActivity()).get(RecentListViewModel::class.java)
        // If this returns null, no observer is added and the list stays empty; the observer
        // follows the fragment's own lifecycle, not viewLifecycleOwner.
        viewModel.getRecentPdfList()?.observe(this)
        { list ->
            val size = list.size
            if (size > 0)
                requireView().findViewById<TextView>(R.id.norecentPdfTv).visibility = View.GONE
            else
                requireView().findViewById<TextView>(R.id.norecentPdfTv).visibility = View.VISIBLE

            if (requireActivity() != null) {
                if(MainPdfLayout.isGridShowing){
                    adapter?.updateList(list)
                }
                else {
                    adapter?.updateList(list)
                }
            }
        }
    }

    fun giveAdapter():PdfListAdapter?{
        return adapter
    }
}
