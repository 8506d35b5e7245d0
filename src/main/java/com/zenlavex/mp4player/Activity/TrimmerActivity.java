/*
 * Trims one video with K4LVideoTrimmer. onCreate reads the path and maximum duration from intent
 * extras and prepares a progress dialog that cannot be cancelled by the user. It then registers
 * this activity as both trimmer listeners before loading the file. The listener methods show or
 * cancel that dialog and report through toasts. a(Uri) also scans the received file, offers it to
 * a chooser, sets result 101 and finishes.
 */
package com.zenlavex.mp4player.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import hd.player.videoplayer.R;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends AppCompatActivity implements OnK4LVideoListener, OnTrimVideoListener {

    private ProgressDialog progressDialog;
    private K4LVideoTrimmer videoTrimmer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        final Intent extraIntent = getIntent();
        String path = "";
        // Fallback passed to setMaxDuration when there is no intent or no duration extra.
        int maxDuration = 100;

        if (extraIntent != null) {
            path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            maxDuration = extraIntent.getIntExtra("EXTRA_VIDEO_DURATION", 100);
        }

        //setting progressbar
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.trimming_progress));

        videoTrimmer = findViewById(R.id.timeLine);
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(maxDuration);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);

            // Only an existing file is loaded into the trimmer; otherwise a toast appears and the
            // trimmer has no video.
            File file = new File(path);
            if (file.exists()) {
                videoTrimmer.setVideoURI(Uri.parse(path));
                videoTrimmer.setVideoInformationVisibility(true);
            } else {
                Toast.makeText(this, "Can't find a file. Please try again later.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void i() {
        progressDialog.show();
    }

    @Override
    public void a(final Uri uri) {
        progressDialog.cancel();


        TrimmerActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (uri != null && uri.getPath() != null) {
                    MediaScannerConnection.scanFile(TrimmerActivity.this, new String[]{uri.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                    Toast.makeText(TrimmerActivity.this, getString(R.string.video_saved_at, uri.getPath()), Toast.LENGTH_SHORT).show();

                }
            }
        });

        Intent openVideo = new Intent(Intent.ACTION_VIEW, uri);
        // Sets the Uri and the video/mp4 type together, so the chooser lists apps that handle that
        // type.
        openVideo.setDataAndType(uri, "video/mp4");
        startActivity(Intent.createChooser(openVideo, "Open Video"));

        setResult(101);
        finish();
    }

    @Override
    public void j() {
        progressDialog.cancel();
        K4LVideoTrimmer.a();
        finish();
    }

    @Override
    public void a(final String message) {
        progressDialog.cancel();

        TrimmerActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void k() {
        TrimmerActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerActivity.this, "onVideoPrepared", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
