/*
 * Shows pdf files and native ad rows in one RecyclerView and passes row actions to a
 * PdfSelectedListener. updateList builds list, the full run of MyPdf and AdmobAd entries, and the
 * filter switches filteredList, the rows actually shown, between that list and a pdf-only search
 * result. Every position the adapter reports or receives is an index into filteredList. Bookmark,
 * open, rename, share and delete go to the listener, and unbookmark and delete also remove the row
 * here. The sending fragment decides whether the star shows and whether the popup offers
 * unbookmarking.
 */
package com.garbetix.pdfreader.pdfviewer.Adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.garbetix.pdfreader.pdfviewer.BookmarkFragment
import com.garbetix.pdfreader.pdfviewer.PdfListFragment
import com.garbetix.pdfreader.pdfviewer.R
import com.garbetix.pdfreader.pdfviewer.listener.PdfSelectedListener
import com.garbetix.pdfreader.pdfviewer.model.AdmobAd
import com.garbetix.pdfreader.pdfviewer.model.MyPdf
import com.garbetix.pdfreader.pdfviewer.utils.AdMobNativeUtils
import com.garbetix.pdfreader.pdfviewer.utils.AppsharedPreference
import com.garbetix.pdfreader.pdfviewer.utils.NameUtils

import java.io.File

class PdfListAdapter(
    private val mActivity: Activity, var list: ArrayList<Any>,
    var listener: PdfSelectedListener, var senderFragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Rows currently shown. This is the same object as list until a non-empty search replaces it,
     * and the list !== filteredList checks below test that identity.
     */
    var filteredList: ArrayList<Any>
    /**
     * View type values from getItemViewType: OTHER for pdf rows, AD_LAYOUT for ad rows.
     */
    private val OTHER = 1
    private var AD_LAYOUT = 0

    /**
     * Points the MyPdf at this filteredList position at the renamed file and redraws that row.
     * Search results hold the same MyPdf objects as list, so the full list sees the new path too.
     * A non-pdf row is left unchanged.
     */
    fun updateRenamedFile(file: File, position: Int) {
        if (filteredList.get(position) is MyPdf) {
            val pdf = filteredList.get(position) as MyPdf
            pdf.path = file.path
            notifyItemChanged(position)
        }
    }

    // Short lists get one ad at the end, longer ones an ad before every third pdf
    fun updateList(updatedList: ArrayList<MyPdf>) {
        // For five pdfs p0..p4 this gives p0 p1 p2 ad p3 p4. Six pdfs give p0 p1 p2 ad p3 p4 p5,
        // with no ad at the end. Three give p0 p1 p2 ad. An empty input falls to the else branch
        // and yields an empty list with no ad.
        val list: ArrayList<Any> = ArrayList()
        if (updatedList.size <= 3 && updatedList.size > 0) {
            for (i in 0 until updatedList.size) {
                list.add(updatedList.get(i))
            }
            list.add(AdmobAd())
        } else {
            for (i in 0 until updatedList.size) {
                if (i == 0) {
                    list.add(updatedList.get(i))
                } else if (i % 3 == 0) {
                    list.add(AdmobAd())
                    list.add(updatedList.get(i))
                } else {
                    list.add(updatedList.get(i))
                }
            }
        }
        // Both fields now point at the new list, so any active search result is dropped and the
        // full list is shown.
        this.list = list
        filteredList = list
        notifyDataSetChanged()
    }

    init {
        filteredList = list
    }

    inner class viewHolder : RecyclerView.ViewHolder {
        var textView: TextView
        var bookMarkIv: ImageView
        var clickableOverlay: ImageView

        constructor(itemView: View) : super(itemView) {
            textView = itemView.findViewById(R.id.itemTv)
            bookMarkIv = itemView.findViewById(R.id.bookMarkIv)
            clickableOverlay = itemView.findViewById(R.id.clickableOverlay)
            // The star shows only under PdfListFragment; INVISIBLE still keeps the star's space in
            // the row.
            if (senderFragment is PdfListFragment) {
                bookMarkIv.visibility = View.VISIBLE
            } else {
                bookMarkIv.visibility = View.INVISIBLE
            }
        }
    }

    inner class adViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var adView: FrameLayout
        fun bindData() {
            // A load into the container starts on every bind, including each time a recycled ad
            // row is bound again.
            AdMobNativeUtils().loadAdMobNative(mActivity, R.layout.main_native_ad, adView)
        }

        init {
            adView = itemView.findViewById(R.id.adContainer)
        }
    }

    /**
     * Any view type other than OTHER gets the ad layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == OTHER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.pdf_item, parent, false)
            viewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.ad_layout, parent, false)
            adViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return filteredList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (filteredList.get(position) is AdmobAd) AD_LAYOUT else OTHER;

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is adViewHolder) {
            val obj = filteredList.get(position)
            // Once ads are purchased the ad row still takes its place in the list, but nothing is
            // loaded into it.
            if (obj is AdmobAd && !AppsharedPreference.isAdPurchased)
                holder.bindData()
        } else if (holder is viewHolder) {
            val item = filteredList.get(position)
            if (item is MyPdf) {
                if (item.isBookmarked) {
                    holder.bookMarkIv.setImageResource(R.drawable.ic_star_checked)
                } else {
                    holder.bookMarkIv.setImageResource(R.drawable.ic_star_unchecked)
                }
                // The flag and the listener call are ordered so that onBookmarkSelected sees the
                // item already bookmarked and onDeleteBookmark sees it still bookmarked. The row
                // is then rebound to swap the star icon.
                holder.bookMarkIv.setOnClickListener {
                    if (!item.isBookmarked) {
                        item.isBookmarked = true
                        listener.onBookmarkSelected(item)
                    } else {
                        listener.onDeleteBookmark(item)
                        item.isBookmarked = false
                    }
                    notifyItemChanged(holder.bindingAdapterPosition)

                }

                // The tag is reset on every bind, so the menu of a recycled row reads the pdf the
                // row shows now.
                holder.clickableOverlay.tag = item
                holder.clickableOverlay.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        val context = view!!.context
                        val menu = PopupMenu(context, view)
                        menu.menuInflater.inflate(R.menu.popmenu, menu.menu)
                        val moreItem = menu.menu
                        // Only in BookmarkFragment is the third menu entry retitled. The literal
                        // "UnBookmark" must match the title test in the click handler, or that
                        // branch never runs.
                        if (senderFragment is BookmarkFragment) {
                            moreItem.getItem(2).setTitle("UnBookmark")
                        }
                        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                            override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
                                val item = view!!.tag as MyPdf
                                // The row's position now, not the one it was bound at: rows
                                // removed above it since then moved it up.
                                val position = holder.bindingAdapterPosition
                                if (menuItem != null) {
                                    val title = menuItem.title
                                    // Menu entries are told apart by their titles compared with
                                    // string resources, so each menu title and its resource must
                                    // stay equal.
                                    if (title == view!!.context.resources.getString(R.string.bookmark)) {
                                        listener.onBookmarkSelected(item)
                                    } else if (title == "UnBookmark") {
                                        if (position >= 0 && position < filteredList.size) {
                                            // Removes the shown row, and the same pdf from list
                                            // while a search shows a list of its own.
                                            filteredList.removeAt(position)
                                            if (list !== filteredList) list.remove(item)
                                            listener.onBookmarkUnSelected(item)
                                            notifyItemRemoved(position)
                                        } else {
                                            return true
                                        }
                                    } else if (title == view!!.context.resources.getString(R.string.rename)) {
                                        if (position >= 0 && position < filteredList.size) {
                                            // Passes this adapter and the row position, the same
                                            // pair that updateRenamedFile takes.
                                            listener.renameFile(item, this@PdfListAdapter, position)
                                        } else {
                                            return true
                                        }
                                    } else if (title == view!!.context.resources.getString(R.string.share)) {
                                        listener.shareFile(item)
                                    } else if (title == view!!.context.resources.getString(R.string.delete)) {
                                        if (position >= 0 && position < filteredList.size) {
                                            val obj = filteredList.get(position)
                                            if (obj is MyPdf) {
                                                // The listener is told before the row leaves
                                                // filteredList, and list while a search shows a
                                                // list of its own.
                                                listener.onPdfDeleted(obj)
                                                if (position > -1 && position < filteredList.size) {
                                                    // Only the pdf row is removed. Nearby ad rows stay
                                                    // where they are, so the spacing from updateList is
                                                    // not restored until updateList runs again.
                                                    filteredList.removeAt(position)
                                                    if (list !== filteredList) list.remove(obj)
                                                    notifyItemRemoved(position)
                                                }
                                            }

                                        }

                                    }
                                }
                                return true

                            }
                        })
                        menu.show()
                        return true
                    }
                })

                // The shown name is the text after the last slash; a path with no slash is shown
                // whole.
                val split = item.path.split("/")
                val name = split[split.size - 1]
                holder.textView.setText(name)
                // A tap opens the pdf by its path through the listener.
                holder.clickableOverlay.setOnClickListener {
                    listener.onPdfSelected(item.path)
                }
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                // An empty query restores the full list, ad rows included. A non-empty query keeps
                // only pdfs whose name contains it, ignoring case in the default locale, so no ads
                // show while filtering. This runs on a worker thread: the shown rows change only
                // in publishResults.
                val results = if (charString.isEmpty()) {
                    list
                } else {
                    val filteredList: ArrayList<Any> = ArrayList()
                    for (model in list) {
                        if (model is MyPdf) {
                            val name = NameUtils.getName(model.path)
                            if (name.toLowerCase().contains(charString.toLowerCase()))
                                filteredList.add(model)
                        }

                    }
                    filteredList
                }
                val filterResults = FilterResults()
                filterResults.values = results
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, result: FilterResults?) {
                if (result != null) {
                    // With an empty query this makes filteredList the same object as list again,
                    // so later removals change one list only.
                    filteredList = result.values as ArrayList<Any>
                    notifyDataSetChanged()
                }
            }
        }
    }
}
