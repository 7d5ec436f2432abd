/*
 * Returns the part of a path after its last "/", or the whole string if there is none.
 */
package com.garbetix.pdfreader.pdfviewer.utils

object NameUtils {
    fun getName(path: String): String {
        val split = path.split("/")
        return split[split.size - 1]
    }
}
