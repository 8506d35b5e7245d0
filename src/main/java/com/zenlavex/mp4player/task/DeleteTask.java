package com.zenlavex.mp4player.task;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.zenlavex.mp4player.filemanager.FileDeletion;

import java.util.ArrayList;

/**
 * Asks the user to confirm, then deletes the files through FileDeletion, which also takes them out
 * of the media store and the recent and favourite lists. The listener hears the end or the cancel.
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
