/*
 * Lets a caller write content into a stream that the file writer opens and closes.
 */
package com.garbetix.pdfreader.pdfviewer.utils;

import java.io.FileOutputStream;
import java.io.IOException;

public interface FileWritingCallback {
    void writeStream(FileOutputStream fos) throws IOException;
}
