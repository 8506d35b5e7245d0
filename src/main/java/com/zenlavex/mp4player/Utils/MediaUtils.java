/*
 * Static helpers that turn dates, durations and byte counts into display text, and turn Android
 * content URIs into file-system paths. The formatters are independent of one another.
 * getPathFromUri picks a branch by URI scheme and document-provider authority, and several
 * branches end in getDataColumn, which reads the MediaStore _data column from the first matching
 * row.
 */
package com.zenlavex.mp4player.Utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class MediaUtils {
    /**
     * Weekday and month names come from the device's default locale: full weekday, short month,
     * two-digit day, then year.
     */
    public static String formatDateLong(Date d) {
        return new SimpleDateFormat("EEEE, MMM dd yyyy").format(d);
    }

    public static String formatDate(Date d) {
        // A null date gives "Not Specified" instead of formatted text.
        if (d != null) {
            return new SimpleDateFormat("dd MMM, yyyy").format(d);
        }
        return "Not Specified";
    }

    /**
     * Takes milliseconds as text. 3725000 gives hours 1, minutes 62 - 60 = 2 and seconds 3725 -
     * 3720 = 5, so "01:02:05 "; 125000 gives "02:05 ". Both results end with a space, but the
     * "00:00" returned for null, non-numeric or out-of-int-range text does not.
     */
    public static String formatDuration(String str) {
        try {
            int millis = Integer.parseInt(str);
            if (TimeUnit.MILLISECONDS.toHours(millis) >= 1) {
                // Hours are padded but not capped, so 100 hours prints as "100".
                return String.format("%s:%s:%s ", padZero(TimeUnit.MILLISECONDS.toHours(millis)), padZero(TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))), padZero(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
            }
            return String.format("%s:%s ", padZero(TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))), padZero(TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));
        } catch (Exception e) {
            return "00:00";
        }
    }

    /**
     * Adds one leading zero to single-digit values: 5 becomes "05", while 12 stays "12".
     */
    private static String padZero(long val) {
        String sval = String.valueOf(val);
        return sval.length() < 2 ? "0".concat(sval) : sval;
    }

    /**
     * Reads the text of Date.toString(), which is always in English; text that does not parse is
     * returned as it is.
     */
    public static String reformatDate(String s) {
        DateFormat df = new SimpleDateFormat("EE MMM dd HH:mm:ss zz yyy", Locale.US);
        Date fd = null;
        try {
            fd = df.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
            return s;
        }
        // The output uses the default locale: short month, day and year, then 12-hour time with an
        // AM/PM marker.
        return new SimpleDateFormat("MMM dd, yyy h:mm a").format(fd);
    }

    @SuppressLint("NewApi")
    public static String getPathFromUri(Context context, Uri uri) {
        // Before KitKat, or for a URI that is not a document, only the scheme matters: file URIs
        // give their path, content URIs are looked up, and any other scheme gives null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !DocumentsContract.isDocumentUri(context, uri)) {
            if (!"content".equalsIgnoreCase(uri.getScheme())) {
                return "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : null;
            } else {
                // For this authority, the last path segment is returned as the path, with no
                // query.
                if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            }
        } else if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Expects an id of the form volume:path. "primary:Movies/a.mp4" becomes the external
            // storage directory plus "/Movies/a.mp4", and any other volume gives null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String type = split[0];
            if ("primary".equalsIgnoreCase(type)) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
            // The download document id is numeric, or "raw:" and the file's path, or "msf:" and
            // the file's media-store id.
            String id = DocumentsContract.getDocumentId(uri);
            if (id.startsWith("raw:")) {
                // Strips the four-character prefix, leaving the path itself.
                return id.substring(4);
            } else if (id.startsWith("msf:")) {
                return getDataColumn(context, MediaStore.Files.getContentUri("external"), "_id=?", new String[]{id.substring(4)});
            }
            // Any other id must be numeric; otherwise Long.valueOf throws NumberFormatException,
            // which is not caught here.
            return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue()), null, null);
        } else if (!"com.android.providers.media.documents".equals(uri.getAuthority())) {
            return null;
        } else {
            // An id such as "video:42" selects the video table and looks up the row with _id 42.
            String[] split2 = DocumentsContract.getDocumentId(uri).split(":");
            String type2 = split2[0];
            Uri contentUri = null;
            if ("image".equals(type2)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type2)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type2)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            // An unknown media type leaves contentUri null, and no path is found.
            if (contentUri == null) {
                return null;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{split2[1]});
        }
    }

    /**
     * Returns the _data value of the first matching row, or null when the query yields no cursor,
     * no rows, or an unreadable column.
     */
    private static String getDataColumn(Context context, Uri contentUri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                } catch (Exception ignored) {

                }
            }
            return null;
        } finally {
            // The finally block closes the cursor on every return, including the one inside the
            // nested try.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Milliseconds are truncated to whole seconds first. 3725000 ms is 3725 s, giving seconds 5,
     * minutes 62 % 60 = 2 and hours 1, so "01:02:05"; 65000 gives "01:05".
     */
    public static String formatDurationMillis(long milliseconds) {
        int second = (int) (milliseconds / 1000) % 60;
        int minutes = (int) (milliseconds / 1000) / 60 % 60;
        int hours = (int) (milliseconds / 1000) / 3600;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, second);
        } else {
            return String.format("%02d:%02d", minutes, second);
        }
    }

    public static String formatFileSize(long size) {
        // Zero and negative sizes are reported as "0 B" before the logarithm, which needs a
        // positive value.
        if (size <= 0) return "0 B";

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the whole number of 1024 steps. For 1536 the log ratio is about 1.06,
        // so the index is 1, and 1536 / 1024 = 1.5 gives "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most two decimals and groups thousands, in the default locale.
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
