// Stand-in for the host's media store (Android's MediaStore is part of the host, and Robolectric
// has none): a content provider for the "media" authority that answers the app's queries from the
// video files under one folder, reading each file's real path, name, folder, size, date, and, for
// MP4 files, duration and resolution through the served mp4parser library. Selections of the form
// "column=?" and URIs that end in a row's id are supported; deleting a row deletes nothing more,
// as the app deletes the file itself.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderMediaStore extends ContentProvider {
    public static final String AUTHORITY = "media";
    private static final String[] EXTENSIONS = {".mp4", ".m4v", ".3gp", ".mkv", ".webm", ".avi", ".mov"};
    private final File root;

    public FolderMediaStore(File root) {
        this.root = root;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // A URI that ends in an id, such as content://media/external/video/media/42, asks for that row.
        String id = uri.getLastPathSegment();
        for (Map<String, Object> row : scan()) {
            if (matches(row, selection, selectionArgs) && (id == null || !id.matches("\\d+") || id.equals(String.valueOf(row.get(MediaStore.MediaColumns._ID))))) {
                rows.add(row);
            }
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> comparator = Comparator.comparing(row -> String.valueOf(row.get(order[0])),
                    (a, b) -> a.matches("-?\\d+") && b.matches("-?\\d+") ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b));
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        String[] columns = projection != null ? projection : rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Only one "column=?" equality is understood, compared as strings against args[0], whereas the
     * real MediaStore accepts any SQL WHERE clause.
     */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.isEmpty()) {
            return true;
        }
        String column = selection.replace(" ", "").replace("=?", "");
        return args != null && args.length > 0 && String.valueOf(row.get(column)).equals(args[0]);
    }

    /** One row a video file under the root, read from the file itself. */
    List<Map<String, Object>> scan() {
        List<Map<String, Object>> rows = new ArrayList<>();
        List<File> folders = new ArrayList<>();
        folders.add(root);
        for (int f = 0; f < folders.size(); f++) {
            File[] files = folders.get(f).listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    folders.add(file);
                } else if (isVideo(file.getName())) {
                    rows.add(row(file));
                }
            }
        }
        return rows;
    }

    private static boolean isVideo(String name) {
        for (String extension : EXTENSIONS) {
            if (name.toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> row(File file) {
        Map<String, Object> row = new HashMap<>();
        File folder = file.getParentFile();
        // Unlike the real MediaStore, which assigns row ids itself, the id is the path's hash
        // masked to a non-negative long, so each scan gives the same path the same id.
        row.put(MediaStore.MediaColumns._ID, (long) file.getAbsolutePath().hashCode() & 0x7fffffffL);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.Video.Media.BUCKET_ID, String.valueOf(folder.getAbsolutePath().hashCode()));
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, folder.getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Video.Media.DURATION, 0L);
        try (IsoFile isoFile = new IsoFile(file.getAbsolutePath())) {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            row.put(MediaStore.Video.Media.DURATION, header.getDuration() * 1000 / header.getTimescale());
            for (TrackBox track : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
                TrackHeaderBox trackHeader = track.getTrackHeaderBox();
                if (trackHeader.getWidth() > 0) {
                    row.put(MediaStore.Video.Media.RESOLUTION, (int) trackHeader.getWidth() + "*" + (int) trackHeader.getHeight());
                }
            }
        } catch (Exception notAnMp4) {
            // Only MP4 files have their duration and resolution read.
        }
        return row;
    }

    @Override
    public String getType(Uri uri) {
        // The stub returns null for every URI, whereas the real media provider reports a MIME type
        // for its media URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No row is stored here, where the real MediaStore would add one with an id of its own;
        // the returned id is the same path hash that scan() assigns once the file is on disk.
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        return ContentUris.withAppendedId(uri, (long) file.getAbsolutePath().hashCode() & 0x7fffffffL);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Map<String, Object> row : scan()) {
            if (matches(row, selection, selectionArgs)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The stub changes nothing and reports zero rows, where the real MediaStore updates the
        // matching rows.
        return 0;
    }
}
