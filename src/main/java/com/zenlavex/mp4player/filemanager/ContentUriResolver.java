package com.zenlavex.mp4player.filemanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the media store's content URI of a file, by its path. A file that the media store does not
 * know yet is added to it, so the URI can be used to delete the file through the resolver.
 */
public final class ContentUriResolver {

    public static Uri getContentUri(String path, Context context) {
        Uri filesUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(filesUri, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return MediaStore.Files.getContentUri("external", cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        return context.getContentResolver().insert(filesUri, values);
    }
}
