// Host stand-in for android.graphics.pdf.PdfDocument (Robolectric lacks the native PDF writer, so
// startPage fails with "document is closed!"); pages draw on white bitmaps, and writeTo writes the
// real PDF through PDFBox, one page per finished page with its bitmap as the page image.
package com.garbetix.pdfreader.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;
    private boolean closed;

    /** Skips the native document. */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) throw new IllegalStateException("Current page not finished!");
        // The bitmap has one pixel per point of the PageInfo size, so text and shapes end up as
        // pixels, not as the vector content Android writes.
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        currentBitmap.eraseColor(Color.WHITE);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        pages.add(page.getInfo());
        bitmaps.add(currentBitmap);
        currentPage = null;
        currentBitmap = null;
        ReflectionHelpers.callInstanceMethod(page, "finish"); // releases the canvas, as the real one does
    }

    /** One page per finished page, the PageInfo size (in points) as its media box. */
    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                PdfDocument.PageInfo info = pages.get(i);
                PDPage page = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
                pdf.addPage(page);
                PDImageXObject image = LosslessFactory.createFromImage(pdf, toImage(bitmaps.get(i)));
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    content.drawImage(image, 0, 0, info.getPageWidth(), info.getPageHeight());
                }
            }
            pdf.save(out);
        }
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        closed = true;
        bitmaps.clear();
        currentPage = null;
        currentBitmap = null;
    }

    private void throwIfClosed() {
        if (closed) throw new IllegalStateException("document is closed!");
    }

    private static BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }
}
