/*
 * Shows a properties dialog for a list of files and supplies the size, format and counting helpers
 * used elsewhere in this package. For one file it fills in the name, path, size, modified date,
 * video resolution and duration. For any other count it shows the count and the total size. Size
 * totals are summed off the main thread by an AsyncTask held in sizeTask, with at most one running
 * per instance. countFiles adds into the instance's fileCount and folderCount, so its totals build
 * up across calls on the same object.
 */
package com.zenlavex.mp4player.filemanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.mp4player.Utils.MediaUtils;

import hd.player.videoplayer.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A class for retrieving each file's properties and displaying them for the user.
 */
public final class FileDeleter {

    /**
     * Only the latest size task is kept. Starting another cancels this one if it is still running,
     * so a stale result cannot overwrite the label.
     */
    private AsyncTask<Void, Void, Long> sizeTask;
    /**
     * Mirrors the text last written to the size label: "Calculating" while summing, then the
     * formatted total.
     */
    String sizeText = "Calculating";
    int fileCount = 0;
    int folderCount = 0;
    /**
     * Snapshot of {fileCount, folderCount} returned by countFiles.
     */
    int[] counts = new int[2];

    /**
     * Callback for when a dialog gets dismissed.
     */
    public interface DeleteCallback {
        void onDismissed();
    }
    /**
     * Calculates the file size.
     *
     * @param directory A directory to calculate.
     * @return The size of the directory.
     */
    public static long sizeOf(File directory) {
        long length = 0;
        try {
            // Recurses into subdirectories, and anything that is neither a file nor a directory
            // adds nothing. An exception, such as listFiles returning null for an unreadable
            // directory, ends that call and returns the sum gathered so far.
            if (directory.isDirectory()) {
                for (File file : directory.listFiles()) {
                    if (file.isFile()) {
                        length += file.length();
                    } else {
                        length += sizeOf(file);
                    }
                }
            } else if (directory.isFile()) {
                length += directory.length(); // Take just the size of this file.
            }
        } catch (Exception e) {
        }
        return length;
    }

    /**
     * Formats a file's size to be human-readable.
     *
     * @param size The size of the file.
     * @return The formatted size.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        // digitGroups is the power of 1024 at or below size. For 1536, log10(1536)/log10(1024) is
        // about 1.06 and truncates to 1, giving 1536/1024 = 1.5 and the text "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Retrieves the file's properties and displays them.
     *
     * @param context  The context of the event
     * @param files    The files whose properties are shown.
     * @param callback A callback to be hit when the dialog is dismissed.
     */
    public final void showProperties(Context context, final ArrayList<File> files, final DeleteCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.propertydialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.show();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public final void onDismiss(DialogInterface arg0) {
                callback.onDismissed();
            }
        });

        TextView goBackPress = ((TextView) dialog.findViewById(R.id.multplefile_dialog_cancel));
        goBackPress.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });

        LinearLayout singlePropertyLayout = (LinearLayout) dialog.findViewById(R.id.singlefile_property_layout);
        LinearLayout multiplePropertyLayout = (LinearLayout) dialog.findViewById(R.id.multiplefile_property_layout);

        // Exactly one file gets the detailed layout. An empty list falls to the summary layout, as
        // do two or more files.
        if (files.size() == 1) {
            singlePropertyLayout.setVisibility(View.VISIBLE);
            multiplePropertyLayout.setVisibility(View.GONE);

            TextView fileName = (TextView) dialog.findViewById(R.id.file_name);
            TextView filePath = (TextView) dialog.findViewById(R.id.file_path);
            TextView fileSize = (TextView) dialog.findViewById(R.id.file_size);
            TextView modified = (TextView) dialog.findViewById(R.id.file_modified);
            TextView resolution = (TextView) dialog.findViewById(R.id.file_resolution);
            TextView length = (TextView) dialog.findViewById(R.id.file_length);

            File file = files.get(0);
            fileName.setText(file.getName());
            filePath.setText(file.getPath());

            updateSize(files, fileSize);
            try {
                Date lastModDate = new Date(file.lastModified());
                modified.setText(MediaUtils.reformatDate(lastModDate.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failure while opening the source leaves the resolution text unchanged, and the
            // retriever is released in every case.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(context, Uri.parse(file.getAbsolutePath()));
                try {
                    String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    resolution.setText(videoWidth + " x " + videoHeight);
                } catch (Exception ignored) {
                }
                String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } catch (Exception e) {
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
            try {
                // MediaPlayer.create returns null when the file cannot be prepared, so getDuration
                // then throws and the label reads "Unknown".
                MediaPlayer mp = MediaPlayer.create(context, Uri.parse(file.getAbsolutePath()));
                int duration = mp.getDuration();
                length.setText(formatDuration(duration));
                mp.release();
            } catch (Exception e) {
                length.setText("Unknown");
            }
        } else {
            singlePropertyLayout.setVisibility(View.GONE);
            multiplePropertyLayout.setVisibility(View.VISIBLE);
            TextView totalCount = (TextView) dialog.findViewById(R.id.total_multiplefile_contain);
            TextView fileSize = (TextView) dialog.findViewById(R.id.total_file_size);

            totalCount.setText(files.size() + " videos");
            updateSize(files, fileSize);

        }
    }

    /**
     * Converts milliseconds to clock text and adds the hour field only from one hour up. 3725000
     * ms gives 3725 s, so 01:02:05, while 65000 ms gives 01:05.
     */
    private static String formatDuration(long duration) {
        long s = duration / 1000;
        long s1 = s % 60, m1 = (s / 60) % 60, h = (s / 3600);
        if (h > 0)
            return String.format("%02d:%02d:%02d", h, m1, s1);
        else
            return String.format("%02d:%02d", m1, s1);
    }

    /**
     * Counts a directory's files and folders.
     *
     * @param filePath The directory to crawl.
     * @return The total number of files and folders.
     */
    public final int[] countFiles(String filePath) {
        // Each nested directory adds one to folderCount and is walked recursively. A path that is
        // not a directory, including one that does not exist, counts as one file. Because the
        // counters are fields, the recursive calls and later calls on this instance all add to the
        // same totals.
        try {
            File f = new File(filePath);
            if (f.isDirectory()) {

                for (File path : f.listFiles()) {
                    if (path.isFile()) {
                        fileCount++;
                    } else {
                        folderCount++;
                        countFiles(path.getPath());
                    }
                }
            } else {
                fileCount++;
            }
            // Reassigned after each level, so the outermost call writes the final pair. If an
            // exception is thrown, the last assigned array is returned.
            counts = new int[]{fileCount, folderCount};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return counts;
    }


    /**
     * Called with the field of whichever layout is showing. The whole list's total is summed, so
     * in the single-file case it measures just that file.
     */
    private void updateSize(final ArrayList<File> files, final TextView outputField) {
        if (sizeTask != null) {
            if (sizeTask.getStatus() == AsyncTask.Status.RUNNING) {
                // cancel(true) interrupts the old task and keeps its onPostExecute from running,
                // so only the newest total reaches a label.
                sizeTask.cancel(true);
            }
        }
        sizeTask = new AsyncTask<Void, Void, Long>() {

            @Override
            protected final Long doInBackground(Void[] p1) {

                long size = 0;
                // Runs on a worker thread, and each entry may be a file or a whole directory tree.
                for (File file : files) {
                    size += FileDeleter.sizeOf(file);
                }
                return size;
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                sizeText = "Calculating";
                if (outputField != null) {
                    outputField.setText(sizeText);
                }
            }

            @Override
            protected final void onPostExecute(Long result) {
                super.onPostExecute(result);
                try {
                    if (outputField != null) {
                        outputField.setText(formatSize(result));
                    }
                    sizeText = formatSize(result);
                } catch (Exception e) {
                }

            }
        };
        sizeTask.execute();
    }
}
