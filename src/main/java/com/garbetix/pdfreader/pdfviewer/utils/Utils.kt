package com.garbetix.pdfreader.pdfviewer.utils

import java.io.File

object Utils {
    /**
     * Static for the Java callers, so they can call Utils.getFile(path) without INSTANCE.
     */
    @JvmStatic
    fun getFile(path: String): File {
        return File(path)
    }
}
