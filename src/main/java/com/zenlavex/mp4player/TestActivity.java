/*
 * Shows the test layout and, on API 19 and above, grows its toolbar by the status-bar height so
 * its content sits below the status bar.
 */
package com.zenlavex.mp4player;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import hd.player.videoplayer.R;

public class TestActivity extends AppCompatActivity{

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.testlayout);

        toolbar = (Toolbar) findViewById(R.id.demo_pager_toolbar);
        // The body runs at most once because it returns. Top padding and height grow by the same
        // amount; for example, a 24-pixel status bar turns a 56-pixel toolbar into 80 pixels, with
        // 24 pixels of extra top padding.
        while(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            toolbar.setPadding(toolbar.getPaddingLeft(),
                    toolbar.getPaddingTop()+getStatusBarHeight(toolbar.getContext()),
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());
            toolbar.getLayoutParams().height+=getStatusBarHeight(toolbar.getContext());
            return;
        }
    }

    /**
     * Looks up the platform dimension named status_bar_height and returns 0 when the identifier
     * lookup finds nothing.
     */
    private int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
