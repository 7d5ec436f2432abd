/*
 * A mutable holder of three strings: an id, a name and a type.
 */
package com.garbetix.pdfreader.pdfviewer.event

data class FirebaseEvent(var id:String,var name:String,var type: String)
