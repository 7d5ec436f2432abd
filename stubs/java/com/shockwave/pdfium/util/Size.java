// Stand-in for pdfium-android's util.Size: the native pdfium binding can't load on this host, so
// its whole package is replaced here; the viewer only builds these and reads width and height.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
