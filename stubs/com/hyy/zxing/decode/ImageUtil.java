// Stand-in for the scanner's image path helper: the file path behind a picked image's Uri.
package com.hyy.zxing.decode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ImageUtil {
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
