package com.zenlavex.mp4player.task;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenlavex.mp4player.filemanager.DialogContext;
import com.zenlavex.mp4player.filemanager.FileDeletion;
import com.zenlavex.mp4player.filemanager.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks the user to confirm, then deletes the files through FileDeletion, which also takes them out
 * of the media store and the recent and favourite lists. The listener hears the end or the cancel.
 * Where any file's folder is not writable (an SD card without granted access), the user is asked
 * for the card's document tree instead (request 3) and nothing is deleted.
 */
public final class DeleteTask {

    public interface DeleteTaskListener {
        void onDeleted();

        void onCancelled();
    }

    public DeleteTaskListener listener;
    private final Context context;

    public DeleteTask(Context context) {
        this.context = context;
    }

    public void delete(final ArrayList<String> paths) {
        boolean writable = true;
        for (String path : paths) {
            writable = writable && FileUtil.isWritableDirectory(new File(path).getParentFile(), context);
        }
        if (!writable) {
            new MaterialDialog.Builder(context)
                    .title("SD card access")
                    .content("Choose the SD card in the next screen to allow deleting its videos.")
                    .positiveText("OK")
                    .negativeText("Cancel")
                    .callback(new DialogContext.PickTreeCallback(new DialogContext(context)))
                    .show();
            if (listener != null) {
                listener.onCancelled();
            }
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Delete")
                .setMessage(paths.size() == 1 ? "Delete this video?" : "Delete these " + paths.size() + " videos?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    FileDeletion deletion = new FileDeletion(context, paths);
                    deletion.listener = (file, fileCount, deletedCount, finished) -> {
                        if (finished && listener != null) {
                            listener.onDeleted();
                        }
                    };
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
