package com.zenlavex.mp4player.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over float values from MIN to MAX in steps of STEP, for the playback speed. Values
 * outside the range are clamped, as the progress of a seek bar is.
 */
public class FloatSeekBar extends SeekBar {
    static final float MIN = 0.25f;
    static final float MAX = 4.0f;
    static final float STEP = 0.05f;

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(Math.round((MAX - MIN) / STEP));
    }

    public float getValue() {
        return Math.round((MIN + getProgress() * STEP) * 100) / 100f;
    }

    public void setValue(float value) {
        setProgress(Math.round((value - MIN) / STEP));
    }
}
