/*
 * Deletes a list of paths in the background and reports progress through DeleteListener. The task
 * first counts the files and folders under every path with FileDeleter.countFiles and stores the
 * totals in a FileDeleter2. It then deletes each path through that FileDeleter2, which calls
 * onDeleted for each item removed. onPostExecute sends a final call with finished set to true.
 */
package com.zenlavex.mp4player.filemanager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * The constructor posts the start of deletion to the main thread, so a listener that the caller
 * sets right after construction is in place when the background work begins and when it ends.
 */
public final class FileDeletion {

    public DeleteListener listener;
    private final Context context;

    /**
     * The list goes into a Bundle under "files", which the task reads back together with "id".
     */
    public FileDeletion(Context applicationContext, ArrayList<String> filelist) {
        context = applicationContext;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("files", filelist);
        new Handler(Looper.getMainLooper()).post(() -> new DeleteTask().execute(bundle));
    }

    public interface DeleteListener {
        void onDeleted(File file, int fileCount, int deletedCount, boolean finished);
    }

    public final class DeleteTask extends AsyncTask<Bundle, Void, Integer> {
        ArrayList<String> files;
        private FileDeleter2 deleter;


        @Override
        protected final Integer doInBackground(Bundle... bundles) {
            // The constructor's bundle holds no "id" key, so getInt yields its default of 0, which
            // becomes the task result.
            int b = bundles[0].getInt("id");
            files = bundles[0].getStringArrayList("files");
            // The listener is read once here, so assigning a different one later does not reach
            // this deleter.
            deleter = new FileDeleter2(listener);
            deleter.working = true;
            try {
                final FileDeleter2 current = deleter;
                final ArrayList<String> list=files;
                new Thread(new Runnable() {

                    @Override
                    public final void run() {
                        int totalFile = 0, totalFolder = 0;
                        try {
                            for (int x = 0; x < list.size(); x++) {
                                File file = new File(list.get(x));
                                // countFiles returns the FileDeleter's cumulative counters, which
                                // are shared across every path in the list.
                                int[] myArray = current.properties.countFiles(list.get(x));
                                if (myArray.length > 0) {
                                    totalFile += myArray[0];
                                }
                                if (myArray.length > 1) {
                                    totalFolder += myArray[1];
                                }
                            }
                        } catch (Exception e) {
                        }
                        current.fileCount = totalFile;
                        current.folderCount = totalFolder;
                        current.working = false;
                    }
                }).run();
                Log.d("Total files and Folders", "Folders :- " + current.folderCount + " Files :- " + current.fileCount);
            } catch (Exception e) {
            }

            // A path that throws is logged and the loop goes on with the remaining paths.
            for (int x = 0; x < files.size(); x++){
                File file = new File(files.get(x));
                try {
                    deleter.delete(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Delete", "Got exception checkout :- " + e.getMessage());
                }
            }
            return b;
        }

        @Override
        public final void onPostExecute(Integer result) {
            // Runs on the main thread after every path has been tried. The null file and zero
            // counts mark the completion call.
            listener.onDeleted(null, 0, 0, true);
        }
    }

}
