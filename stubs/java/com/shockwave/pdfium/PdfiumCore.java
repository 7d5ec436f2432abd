// Stand-in for the native pdfium binding (pdfium-android's PdfiumCore), which can't load on this
// host; does the work with PDFBox. Only the members the viewer and the app call. The viewer calls
// from its decoding thread, its rendering thread and the UI thread, and PDFBox is not thread-safe,
// so every call locks the document. Page sizes and page coordinates are in PDF points.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /** Reads the whole file from the descriptor's current position; the descriptor stays open. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        return newDocument(new FileInputStream(fd.getFileDescriptor()).readAllBytes(), password);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        PDDocument doc = password == null || password.isEmpty()
                ? Loader.loadPDF(data) : Loader.loadPDF(data, password);
        return new PdfDocument(doc);
    }

    public int getPageCount(PdfDocument doc) {
        synchronized (doc) {
            return doc.doc.getNumberOfPages();
        }
    }

    /** The crop box size in points, width and height swapped for pages rotated by 90 or 270. */
    public Size getPageSize(PdfDocument doc, int index) {
        synchronized (doc) {
            PDPage page = doc.doc.getPage(index);
            PDRectangle box = page.getCropBox();
            int w = Math.round(box.getWidth()), h = Math.round(box.getHeight());
            return page.getRotation() % 180 != 0 ? new Size(h, w) : new Size(w, h);
        }
    }

    /** Nothing to open with PDFBox: checks the index and returns it as the page's handle. */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            doc.doc.getPage(pageIndex);
            return pageIndex;
        }
    }

    /**
     * Draws the page scaled to sizeX x sizeY with its top-left corner at (startX, startY) of the
     * bitmap; the bitmap gets the part that falls inside it, on white.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int sizeX, int sizeY, boolean renderAnnot) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(Color.WHITE); // renderPageToGraphics clears the page with it
        g.clearRect(0, 0, w, h);
        g.translate(startX, startY);
        synchronized (doc) {
            Size size = getPageSize(doc, pageIndex);
            doc.renderer.setAnnotationsFilter(annotation -> renderAnnot);
            try {
                doc.renderer.renderPageToGraphics(pageIndex, g,
                        (float) sizeX / size.getWidth(), (float) sizeY / size.getHeight());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                g.dispose();
            }
        }
        bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
    }

    /** The information dictionary's entries; a missing one gives "". */
    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        synchronized (doc) {
            PDDocumentInformation info = doc.doc.getDocumentInformation();
            PdfDocument.Meta meta = new PdfDocument.Meta();
            meta.title = text(info.getTitle());
            meta.author = text(info.getAuthor());
            meta.subject = text(info.getSubject());
            meta.keywords = text(info.getKeywords());
            meta.creator = text(info.getCreator());
            meta.producer = text(info.getProducer());
            meta.creationDate = text(info.getCustomMetadataValue("CreationDate"));
            meta.modDate = text(info.getCustomMetadataValue("ModDate"));
            return meta;
        }
    }

    /** The outline as a tree; empty when the document has none. */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        synchronized (doc) {
            List<PdfDocument.Bookmark> top = new ArrayList<>();
            addBookmarks(doc, doc.doc.getDocumentCatalog().getDocumentOutline(), top);
            return top;
        }
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        synchronized (doc) {
            List<PdfDocument.Link> links = new ArrayList<>();
            try {
                for (PDAnnotation a : doc.doc.getPage(pageIndex).getAnnotations()) {
                    if (!(a instanceof PDAnnotationLink)) continue;
                    PDAnnotationLink link = (PDAnnotationLink) a;
                    PDRectangle r = link.getRectangle();
                    RectF bounds = new RectF(r.getLowerLeftX(), r.getUpperRightY(), r.getUpperRightX(), r.getLowerLeftY());
                    PDAction action = link.getAction();
                    PDDestination dest = action instanceof PDActionGoTo
                            ? ((PDActionGoTo) action).getDestination() : link.getDestination();
                    String uri = action instanceof PDActionURI ? ((PDActionURI) action).getURI() : null;
                    int target = pageOf(doc, dest);
                    links.add(new PdfDocument.Link(bounds, target >= 0 ? target : null, uri));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return links;
        }
    }

    /**
     * Maps a rectangle in page coordinates (origin at the crop box's lower left, y up) to the
     * device area where the page is drawn sizeX x sizeY at (startX, startY), y down.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        synchronized (doc) {
            PDRectangle box = doc.doc.getPage(pageIndex).getCropBox();
            float sx = sizeX / box.getWidth(), sy = sizeY / box.getHeight();
            return new RectF(startX + (coords.left - box.getLowerLeftX()) * sx,
                    startY + (box.getUpperRightY() - coords.top) * sy,
                    startX + (coords.right - box.getLowerLeftX()) * sx,
                    startY + (box.getUpperRightY() - coords.bottom) * sy);
        }
    }

    public void closeDocument(PdfDocument doc) {
        synchronized (doc) {
            try {
                doc.doc.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private void addBookmarks(PdfDocument doc, PDOutlineNode node, List<PdfDocument.Bookmark> out) {
        if (node == null) return;
        for (PDOutlineItem item : node.children()) {
            PdfDocument.Bookmark b = new PdfDocument.Bookmark();
            b.title = item.getTitle();
            try {
                PDPage page = item.findDestinationPage(doc.doc);
                b.pageIdx = page == null ? -1 : doc.doc.getPages().indexOf(page);
            } catch (IOException e) {
                b.pageIdx = -1;
            }
            addBookmarks(doc, item, b.children);
            out.add(b);
        }
    }

    /** Zero-based page of a destination, or -1. */
    private int pageOf(PdfDocument doc, PDDestination dest) throws IOException {
        if (dest instanceof PDNamedDestination) {
            dest = doc.doc.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
        }
        return dest instanceof PDPageDestination ? ((PDPageDestination) dest).retrievePageNumber() : -1;
    }
}
