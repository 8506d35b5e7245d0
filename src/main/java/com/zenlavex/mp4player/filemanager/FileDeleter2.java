package com.zenlavex.mp4player.filemanager;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenlavex.mp4player.AppController;

import java.io.File;
import java.util.ArrayList;

/**
 * Class used to delete files. It provides a listener for when a file is deleted.
 */
final class FileDeleter2 {

    final FileDeleter properties;
    /**
     * Listens for when a file is deleted
     */
    private FileDeletion.DeleteListener listener;
    boolean working = false;
    int fileCount = 0;
    int deletedCount = 0;
    int folderCount = 0;
    ArrayList<File> files;
    ArrayList<String> paths;
    boolean active = true;

    /**
     * Constructor.
     *
     * @param listener A class listening for file deletion events.
     */
    public FileDeleter2(FileDeletion.DeleteListener listener) {
        this.listener = listener;
        properties = new FileDeleter();
        files = new ArrayList<>();
        paths = new ArrayList<>();
    }

    /**
     * Deletes a file, or a directory together with everything inside it, and removes the
     * deleted files from the MediaStore.
     *
     * @param file The file to be deleted.
     */
    public final void delete(File file) {

        // A path that no longer exists matches neither branch and is skipped. A plain file passed
        // in here is deleted without being counted or reported to the listener.
        if (file.exists() && file.isFile()) {

            // The MediaStore row and the recent and favourite entries go only once the file is
            // deleted.
            if (file.delete()) {
                deleteFromMediaStore(file);
            }

        } else if (file.exists() && file.isDirectory()) {
            String[] children = file.list();
            // list() returns null for an unreadable directory, so neither branch runs and only the
            // final delete attempt below applies.
            if (children != null && children.length == 0) {
                if (file.delete()) {
                    notifyDeleted(file, deletedCount);
                }
            } else if (children != null && children.length > 0) {
                for (int x = 0; x < children.length; x++) {
                    File child = new File(file.getAbsolutePath() + "/" + children[x]);
                    if (child.isDirectory()) {
                        // Subdirectories recurse into this same method and add to the same
                        // deletedCount, so the count covers the whole tree.
                        delete(child);
                    }else if(child.isFile()){
                        // Counted, reported and taken out of the media store only once the delete
                        // succeeds.
                        if (child.delete()) {
                            deletedCount++;
                            deleteFromMediaStore(child);
                            notifyDeleted(child, deletedCount);
                        }
                    }
                }
            }
            // now try to delete the current directory
            if (file.exists()) {
                // This only succeeds once the directory is empty. The folder is reported with the
                // current file total and is not added to deletedCount.
                if (file.delete()) {
                    notifyDeleted(file, deletedCount);
                }
            }
        }
    }

    /**
     * Notifies our listener that an item is deleted.
     *
     * @param delfile The deleted file.
     */
    private void notifyDeleted(File delfile, int deletedCount) {
        notifyListener(delfile,fileCount, deletedCount);
    }

    /**
     * Notifies our listener.
     *
     * @param delFile  The deleted file
     * @param deleted  The number of deleted items.
     */
    private void notifyListener(File delFile, int fileCount, int deleted) {
        if (listener != null) {
            listener.onDeleted(delFile, fileCount, deleted, false);
        }
    }

    /**
     * Drops the path from the recent and favourite lists, logging and skipping each failure so the
     * MediaStore delete still runs. Rows are matched on DATA by canonical path. If nothing matched
     * and the absolute path differs, it is tried too, as for a path reached through a symlink.
     */
    private static void deleteFromMediaStore(final File file) {
        ContentResolver resolver = AppController.getInstance().getApplicationContext().getContentResolver();
        try {
            AppController.removeFromRecent(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AppController.removeFromFav(file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String canonicalPath;

        try {
            canonicalPath = file.getCanonicalPath();
        } catch (Exception e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

}
