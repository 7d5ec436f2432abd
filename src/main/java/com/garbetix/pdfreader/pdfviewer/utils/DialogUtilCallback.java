/*
 * Receives the confirmed file name and a message, which DialogUtil passes empty.
 */
package com.garbetix.pdfreader.pdfviewer.utils;

public interface DialogUtilCallback {
    void onSave(String fileName, String message);
}
