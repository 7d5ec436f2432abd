/*
 * A mutable record of a PDF entry. index and lastModifiedTime default to -1 when not given.
 */
package com.garbetix.pdfreader.pdfviewer.model

data class MyPdf(var path: String, var pageNo:Int, var lastReadTime:String, var isBookmarked:Boolean, var index :Int = -1,var lastModifiedTime:Long = -1)
