/*
 * Builds a PDF from a list of image URIs, one page per image, and saves it under the app's base
 * storage path. Each image is read through the content resolver, downsampled, and drawn on a white
 * page sized to the decoded bitmap. Each page is finished before the next one starts. After the
 * last page, the document is written to a file whose name is the sanitized name plus a timestamp,
 * and the PdfShareCallback gets the saved path. The held PdfDocument is also used by write and
 * getPageCount, and close releases it.
 */
package com.garbetix.pdfreader.pdfviewer.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.garbetix.pdfreader.PdfReaderApplication;
import com.garbetix.pdfreader.pdfviewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PDFWriterUtil {

    private final PdfDocument document;
    /**
     * Passed as the long-side bound when choosing the decode sample size.
     */
    private final float a4Width = 563;

    public PDFWriterUtil() {
        document = new PdfDocument();
    }

    public static String getFormattedDate() {
        // hh is the 12-hour clock field and no AM/PM marker is included, so 14:05:09 formats as
        // 02-05-09.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss");
        return sdf.format(new Date());
    }

    public void addFilesInDocument(List<Uri> uris, String fileName, PdfShareCallback pdfCallback) throws IOException {
        int pageCounter = 1;
        for (Uri path : uris) {
            Bitmap bitmap = getScaledBitmap(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Page size equals the decoded bitmap's pixel size, so pages can differ in size from
            // one image to the next.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, pageCounter).create();

            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();

            Paint paint = new Paint();
            // The page is filled white before the bitmap is drawn, so transparent image areas show
            // as white.
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawPaint(paint);

            canvas.drawBitmap(bitmap, 0, 0f, null);

            // PdfDocument allows only one open page, so each page must be finished before the next
            // startPage call.
            document.finishPage(page);
            pageCounter++;
        }
        writeFileToStorage(fileName, pdfCallback);
    }

    private Bitmap getScaledBitmap(Uri path) throws IOException {
        PreferenceManager.getDefaultSharedPreferences(PdfReaderApplication.mContext).getString("IMAGE_QUALITY", "FAST");
        ContentResolver resolver = PdfReaderApplication.mContext.getContentResolver();
        AssetFileDescriptor fileDescriptor = resolver.openAssetFileDescriptor(path, "r");

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions without allocating pixels; the second decode
        // below uses the chosen sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int ratio = imageWidth / imageHeight;
        options.inSampleSize = calculateInSampleSize(options, (int) (ratio / a4Width), (int) a4Width);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
        fileDescriptor.close();
        return bitmap;
    }

    /**
     * Doubles the sample size while half the height stays at or above longSize and half the width
     * at or above shortSize. Example: a 4000x3000 image with longSize 563 and shortSize 100 gives
     * halves 2000 and 1500. Sizes 1 and 2 pass the test, size 4 gives 500 < 563 and stops, so 4 is
     * returned and the image decodes at 1000x750.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int shortSize, int longSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When both dimensions are within their bounds, the image is decoded at full size.
        if (height > longSize || width > shortSize) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= longSize && (halfWidth / inSampleSize) >= shortSize) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public void write(FileOutputStream fos) throws IOException {
        document.writeTo(fos);
    }

    public int getPageCount() {
        return document.getPages().size();
    }

    public void close() throws IOException {
        document.close();
    }

    private void writeFileToStorage(String name, PdfShareCallback pdfShareCallback) throws IOException {
        String basePathdir = PdfReaderApplication.mContext.getString(R.string.base_storage_path);
        String formateDate = getFormattedDate();
        // Removes everything except ASCII letters, digits and whitespace, so "My scan #1" becomes
        // "My scan 1".
        name = name.replaceAll("[^a-zA-Z0-9\\s]", "");
        String fname = name + "-" + formateDate + ".pdf";


        // An IOException while writing is printed and not rethrown, and it skips onPdfSaved, so
        // the callback only fires after writeTo succeeds.
        writeFile(basePathdir, fname, fos -> {
            try {
                write(fos);
                if (null != pdfShareCallback) {
                    // The path is the directory and file name joined with no separator, matching
                    // writeFile, so base_storage_path must end with a separator.
                    pdfShareCallback.onPdfSaved(basePathdir + fname);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private File writeFile(String dir, String fileName, FileWritingCallback fileWritingCallback) throws IOException {
        // The directory is created before the stream is opened, so a missing folder doesn't make
        // the open fail.
        mkdir(dir);
        File file = Utils.getFile(dir + fileName);
        FileOutputStream fos = new FileOutputStream(file);
        fileWritingCallback.writeStream(fos);
        fos.flush();
        fos.close();
        return file;
    }

    private void mkdir(String path) {
        File mkdirDirPath = Utils.getFile(path);
        boolean exists = mkdirDirPath.exists();
        // mkdirs also creates any missing parent directories.
        if (!exists) {
            mkdirDirPath.mkdirs();
        }
    }
}
