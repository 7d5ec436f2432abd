// Stand-in for pdfium-android's util.SizeF: the native pdfium binding can't load on this host, so
// its whole package is replaced here; the viewer only builds these and reads width and height.
package com.shockwave.pdfium.util;

public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() { return width; }

    public float getHeight() { return height; }
}
