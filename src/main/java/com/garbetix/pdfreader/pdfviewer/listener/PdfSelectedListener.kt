/*
 * A callback contract for actions on a PDF entry: opening it by path, changing its bookmark,
 * sharing, renaming and deleting.
 */
package com.garbetix.pdfreader.pdfviewer.listener

import com.garbetix.pdfreader.pdfviewer.Adapter.PdfListAdapter
import com.garbetix.pdfreader.pdfviewer.model.MyPdf

interface PdfSelectedListener{
    fun onPdfSelected(path:String)
    fun onBookmarkSelected(path: MyPdf)
    fun onBookmarkUnSelected(pdf: MyPdf)
    fun onDeleteBookmark(pdf: MyPdf)
    fun shareFile(pdf:MyPdf)
    /**
     * Rename also passes the list adapter and the row position along with the file.
     */
    fun renameFile(pdf: MyPdf, adapter: PdfListAdapter,position:Int)
    fun onPdfDeleted(pdf: MyPdf)
}
