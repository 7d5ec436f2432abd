// Stand-in for the image picker library (not served): forResult opens the system image picker
// (ACTION_GET_CONTENT, multiple). Settings that only shape the library's own gallery screen are ignored.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG, GIF, BMP, WEBP;

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
