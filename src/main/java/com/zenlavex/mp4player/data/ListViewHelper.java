/*
 * Queries the media store's external video table, newest modification first, and turns each row
 * into a VideoItem. Each item's folder is the parent directory of its file path, not the bucket,
 * and items in folders on AppController's exclude list are flagged. When the stored view type
 * equals "folder_viewtype" ignoring case, the list is then grouped into one item per folder. Every
 * call builds a new list, and a null cursor gives an empty one.
 */
package com.zenlavex.mp4player.data;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zenlavex.mp4player.AppController;
import com.zenlavex.mp4player.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Loads the videos of the media store. In folder view (AppController's view type
 * "folder_viewtype") it returns one item per folder with its video count instead.
 */
public final class ListViewHelper {
    /**
     * fetch reads these by index 0 to 7, so their order must match the getString and getLong
     * calls.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION};
    private final Context context;

    public ListViewHelper(Context context) {
        this.context = context;
    }

    /**
     * The videos of one bucket, or of all when bucketId is empty or null. Videos in folders of the
     * exclude list are left out unless withExcluded is set; they are marked excluded either way.
     */
    public ArrayList<VideoItem> fetch(String bucketId, boolean withExcluded) {
        // Both null and "" mean all buckets.
        boolean oneBucket = bucketId != null && !bucketId.isEmpty();
        ArrayList<String> excludedFolders = AppController.getExcludedList();
        ArrayList<VideoItem> videos = new ArrayList<>();
        // The bucket id is passed as a bound argument to the "=?" selection, not pasted into the
        // SQL.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                oneBucket ? MediaStore.Video.Media.BUCKET_ID + "=?" : null, oneBucket ? new String[]{bucketId} : null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    VideoItem item = new VideoItem();
                    item.path = cursor.getString(0);
                    item.name = cursor.getString(1);
                    item.bucketId = cursor.getString(2);
                    item.bucketName = cursor.getString(3);
                    item.size = cursor.getLong(4);
                    // DATE_MODIFIED is in seconds, while Date takes milliseconds. For example,
                    // 1700000000 becomes 1700000000000.
                    item.date = new Date(cursor.getLong(5) * 1000);
                    // Kept as milliseconds in text form, as VideoItem expects.
                    item.duration = String.valueOf(cursor.getLong(6));
                    item.resolution = cursor.getString(7);
                    item.folderPath = new File(item.path).getParent();
                    item.folderName = item.bucketName;
                    item.folderId = item.folderPath;
                    // Exact string match against the stored folder paths, so a different case or a
                    // trailing slash does not count as excluded.
                    item.excluded = excludedFolders.contains(item.folderPath);
                    if (withExcluded || !item.excluded) {
                        videos.add(item);
                    }
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading a row throws.
                cursor.close();
            }
        }
        // Grouping happens after the exclude filter, so hidden videos add nothing to the folder
        // counts unless withExcluded is set.
        return "folder_viewtype".equalsIgnoreCase(AppController.getViewType()) ? folders(videos) : videos;
    }

    /**
     * Keyed by folderPath in a LinkedHashMap, so folders keep the order in which they first
     * appear. Because the input is newest first, that is the order of each folder's newest video,
     * and that video's date becomes the folder's date. For example, videos in /a, /b, /a become
     * two items: /a with videoCount 2 and both sizes summed, then /b with count 1.
     */
    private static ArrayList<VideoItem> folders(ArrayList<VideoItem> videos) {
        LinkedHashMap<String, VideoItem> folders = new LinkedHashMap<>();
        for (VideoItem video : videos) {
            VideoItem folder = folders.get(video.folderPath);
            if (folder == null) {
                folder = new VideoItem();
                folder.path = folder.folderPath = folder.folderId = video.folderPath;
                folder.name = folder.folderName = folder.bucketName = video.bucketName;
                folder.bucketId = video.bucketId;
                folder.date = video.date;
                // Videos of one folder share the same folderPath, so the first video's excluded
                // flag holds for the whole folder.
                folder.excluded = video.excluded;
                folders.put(video.folderPath, folder);
            }
            // Starts from 0 on a new item, and every video of the folder, including the first,
            // adds one and its size.
            folder.videoCount++;
            folder.size += video.size;
        }
        return new ArrayList<>(folders.values());
    }
}
