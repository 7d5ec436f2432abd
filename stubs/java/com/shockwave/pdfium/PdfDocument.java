// Stand-in for pdfium-android's PdfDocument: the native pdfium binding can't load on this host;
// this one holds a PDFBox document, and the plain value types the viewer and the app read.
package com.shockwave.pdfium;

import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {
    final PDDocument doc;
    final PDFRenderer renderer;

    PdfDocument(PDDocument doc) {
        this.doc = doc;
        this.renderer = new PDFRenderer(doc);
    }

    /** Entries of the document information dictionary; dates are the raw "D:..." strings. */
    public static class Meta {
        String title, author, subject, keywords, creator, producer, creationDate, modDate;

        public String getTitle() { return title; }
        public String getAuthor() { return author; }
        public String getSubject() { return subject; }
        public String getKeywords() { return keywords; }
        public String getCreator() { return creator; }
        public String getProducer() { return producer; }
        public String getCreationDate() { return creationDate; }
        public String getModDate() { return modDate; }
    }

    /** One outline entry; pageIdx is zero-based, -1 when it leads to no page of the document. */
    public static class Bookmark {
        final List<Bookmark> children = new ArrayList<>();
        String title;
        long pageIdx;

        public List<Bookmark> getChildren() { return children; }
        public boolean hasChildren() { return !children.isEmpty(); }
        public String getTitle() { return title; }
        public long getPageIdx() { return pageIdx; }
    }

    /** One link annotation: bounds in page coordinates (top is the larger y), a page or a URI. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() { return bounds; }
        public Integer getDestPageIdx() { return destPageIdx; }
        public String getUri() { return uri; }
    }
}
