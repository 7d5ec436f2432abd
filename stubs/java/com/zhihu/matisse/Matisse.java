// Stand-in for the image picker library (not served): forResult opens the system image picker
// (ACTION_GET_CONTENT, multiple). Settings that only shape the library's own gallery screen are ignored.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The picker always asks for "image/*", so the given types are not kept. */
    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this);
    }

    Activity getActivity() {
        return activity;
    }

    /** The picked Uris: the ClipData items if present, else getData(), else none. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** The system picker has no "original" option. */
    public static boolean obtainOriginalState(Intent data) {
        return false;
    }
}
