/*
 * Extracts a video's audio into an MP3 file with FFmpeg on an AsyncTask, while a dialog shows
 * progress and lets the user cancel. startConversion cancels a running task before it starts a new
 * one. Each ConvertTask builds and shows its dialog in the constructor and stores it in the outer
 * conversionDialog field, which all tasks share. doInBackground runs FFmpeg, whose time reports
 * pass through publishProgress to onProgressUpdate. onPostExecute then closes the dialog and
 * either deletes the output after a cancel or reports the exit code in a toast.
 */
package com.zenlavex.mp4player.Utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.mp4player.model.VideoItem;

import ffmpeg.FFmpeg;

import hd.player.videoplayer.R;

import java.io.File;

public final class Mp3Converter {

    /*======== Initializing Values==========*/
    Dialog conversionDialog;
    /**
     * Owns every dialog and toast the converter shows.
     */
    final androidx.appcompat.app.AppCompatActivity activity;

    public Mp3Converter(androidx.appcompat.app.AppCompatActivity activity){
        this.activity=activity;
    }

    /**
     * The last task started; it is kept only so it can be cancelled when another conversion
     * begins.
     */
    private ConvertTask currentTask;

    /**
     * Must run on the UI thread, since constructing a ConvertTask builds and shows a dialog.
     */
    public final void startConversion(VideoItem videoItem){


        if (currentTask != null){
            if (currentTask.getStatus()==AsyncTask.Status.RUNNING){
                // cancel(true) marks the old task cancelled, so AsyncTask calls onCancelled
                // instead of that task's onPostExecute.
                currentTask.cancel(true);
            }
        }
        currentTask = new ConvertTask(videoItem);
        // On the thread pool, the task is not queued behind other AsyncTasks on the default serial
        // executor. The empty params array is ignored, because doInBackground reads item instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new VideoItem[0]);
        }else {
            currentTask.execute(new VideoItem[0]);
        }
    }

    /**
     * Raw AsyncTask, so params, progress and result are all Object. Progress values are FFmpeg
     * time strings, and the result is always null.
     */
    public final class ConvertTask extends AsyncTask{
        VideoItem item;
        /**
         * Set to true only by the confirmation dialog's yes button; onPostExecute reads it to
         * choose between deleting the output and showing a toast.
         */
        protected boolean canceled = false;
        TextView progressTimeView;

        private String durationText;
        private ProgressBar progressBar;
        private String outputPath;
        private int exitCode;
        /**
         * The next number to try as a file-name suffix; doInBackground resets it to 1 for each
         * run.
         */
        int suffixIndex = 1;


        /**
         * Runs on the caller's thread and shows the dialog before the task is executed, so it is
         * visible before the background work starts.
         */
        public ConvertTask(VideoItem videoItem){
            this.item=videoItem;

            canceled = false;
            conversionDialog = new Dialog(activity);
            conversionDialog.setCancelable(false);
            conversionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            conversionDialog.setContentView(R.layout.videotomp_layout);
            conversionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            conversionDialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
            conversionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            conversionDialog.show();

            TextView filename_text = conversionDialog.findViewById(R.id.fileName);
            this.progressTimeView = conversionDialog.findViewById(R.id.progressTime);
            this.progressBar = conversionDialog.findViewById(R.id.progress_video_convert);
            ((Button)conversionDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Before cancellation the user must confirm; "yes" stops the conversion, and
                    // its partial file is removed when the task ends.
                    if (!canceled){
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                        builder.setCancelable(false);
                        builder.setTitle("Cancel Converting ");
                        builder.setMessage("Are you want to sure cancel converting");
                        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        };
                        builder.setNegativeButton(android.R.string.no, noListener);
                        DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                canceled = true;
                                // Asks FFmpeg to stop, and the progress dialog closes at once
                                // instead of waiting for onPostExecute.
                                FFmpeg.cancel();
                                dialogInterface.dismiss();
                                conversionDialog.dismiss();
                            }
                        };
                        builder.setPositiveButton(android.R.string.yes, yesListener);
                        builder.create().show();
                        return;
                    }
                    // Once the conversion is cancelled, the button only closes the dialog, without
                    // asking again.
                    conversionDialog.dismiss();
                }
            });
            // item.duration holds milliseconds as text and must be numeric, or parseLong throws
            // here. 3725000 gives 3725 s, which is hours 1, minutes 2 and seconds 5, so
            // "01:02:05".
            int duration = (int) (Long.parseLong(videoItem.duration) / 1000);
            int seconds = duration % 60;
            int minutes = (duration / 60) % 60;
            this.durationText = String.format("%02d:%02d:%02d", (duration / 60) / 60,minutes, seconds);

            progressTimeView.setText("00:00:00/" + this.durationText);
            // The bar counts seconds, as the progress updates do.
            this.progressBar.setMax(duration);
            filename_text.setText(videoItem.name);

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            canceled = false;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            // item.name must contain a dot: "clip.mp4" gives the base name "clip", while a name
            // without a dot makes substring throw.
            String outputFolder = item.folderPath;
            String outputFileName = item.name.substring(0, item.name.lastIndexOf("."));
            suffixIndex = 1;
            // If "clip.mp3" already exists, the result becomes "clip(1).mp3", and so on.
            String outputPath = this.uniqueOutputPath(outputFolder + "/" + outputFileName + ".mp3", outputFileName);


            // FFmpeg arguments for extracting the audio track as MP3, run by FFmpeg, which reports
            // the time converted so far
            String[] convert = new String[]{"-y", "-i", this.item.path, "-hide_banner", "-map", "0:a", "-map_metadata", "0:g", "-codec:a", "libmp3lame", "-b:a", "192k", outputPath};
            // The command above overwrites without asking (-y), takes every audio stream of the
            // input (-map 0:a), copies its global tags (-map_metadata 0:g) and encodes with
            // libmp3lame at 192 kbit/s. The path goes into the field, which the local variable
            // shadows, because onPostExecute needs it.
            this.outputPath = outputPath;
            // Returns only when FFmpeg ends, with exit code 0 taken as success. Each reported time
            // passes through publishProgress to onProgressUpdate on the UI thread.
            this.exitCode = FFmpeg.execute(convert, time -> publishProgress((Object[]) new String[]{time}));

            return null;
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            // The time comes as "HH:MM:SS"; the bar counts it in seconds, as its maximum does.
            progressTimeView.setText(values[0] + "/" + this.durationText);
            String[] time = ((String) values[0]).split(":");
            // "00:01:05" gives (0 * 60 + 1) * 60 + 5 = 65.
            progressBar.setProgress((Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1])) * 60 + Integer.parseInt(time[2]));
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The dialog closes on every finish, whether the run was cancelled or not.
            conversionDialog.dismiss();
            if (canceled) {
                // A cancelled run leaves a partial file, which is deleted here, and no toast is
                // shown.
                new File(outputPath).delete();
                return;
            }
            Toast.makeText(activity, exitCode == 0 ? "MP3 saved at " + outputPath : "Can't convert this video.",
                    Toast.LENGTH_LONG).show();
        }

        /**
         * Appends (1), (2), ... to the same base name until a free name is found; the check and
         * later write are not atomic.
         */
        private String uniqueOutputPath(String outPath, String fileName) {
            // With clip.mp3 and clip(1).mp3 present, the loop tries clip(1).mp3 and then returns
            // clip(2).mp3, leaving suffixIndex at 3. Each try is built from folderPath and the
            // base name, not from the previous path.
            while (new File(outPath).exists()) {
                outPath = this.item.folderPath + "/" + fileName + "(" + suffixIndex + ").mp3";
                suffixIndex = suffixIndex +1;
            }
            return outPath;
        }
    }

}
