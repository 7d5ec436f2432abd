/*
 * Notified with the saved PDF's path after the document has been written to the stream.
 */
package com.garbetix.pdfreader.pdfviewer.utils;

public interface PdfShareCallback {
    void onPdfSaved(String path);
}
