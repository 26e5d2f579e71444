/*
 * Lays out the clip screen as a RelativeLayout and offers a static helper that resolves a Uri to a
 * filesystem path. File Uris and Uris without a scheme use their own path, and content Uris are
 * looked up through the content resolver.
 */
package com.solrorel.live.yese.common.customView;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The avatar clip screen's layout. Its helper turns the Uri of a clipped image into a file path.
 */
public class ClipViewLayout extends RelativeLayout {

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The path of a file Uri, or of a content Uri through the media store's data column; null when
     * it has none.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated like a file Uri, so a bare path parsed into a Uri comes
        // back unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Only the first row's data column is read. Any other scheme, such as http, skips the
            // query and returns null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    // getColumnIndex returns -1 when the provider lacks the column, and path then
                    // stays null.
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return path;
    }
}
