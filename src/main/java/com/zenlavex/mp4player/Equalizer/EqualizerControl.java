/*
 * Builds a vertical, translucent black panel with one label and one slider per band of an
 * equalizer, and adds it over the activity's content, where it starts hidden. The equalizer is
 * created on the given audio session and enabled. Each slider stores its progress shifted by the
 * band's minimum level, and each change is written straight back to its band. If creating or
 * reading the equalizer throws a RuntimeException, the panel shows one message instead of sliders.
 * A button labelled Close comes last in both cases, and this class sets no listener on it. The
 * context must be an Activity because the panel is attached through addContentView.
 */
package com.zenlavex.mp4player.Equalizer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A panel of band sliders over the player, driving an android.media.audiofx.Equalizer on the
 * player's audio session. It starts hidden; button closes it.
 */
public class EqualizerControl {
    public final Button button;
    final LinearLayout panel;
    /**
     * Read again by every slider listener on each change, so it must stay the same equalizer
     * instance the sliders were built from.
     */
    Equalizer equalizer;

    public EqualizerControl(Context context, int audioSessionId) {
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.argb(220, 0, 0, 0));
        panel.setVisibility(View.GONE);
        try {
            // Priority 0 on the player's session. Any RuntimeException thrown here or in the band
            // calls below skips the remaining bands and falls through to the message.
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(true);
            // Band levels are in millibels. minLevel is final so the listeners can add it back to
            // a slider's progress.
            final short minLevel = equalizer.getBandLevelRange()[0];
            short maxLevel = equalizer.getBandLevelRange()[1];
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                TextView label = new TextView(context);
                label.setTextColor(Color.WHITE);
                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz, with integer
                // division dropping any fraction.
                label.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
                SeekBar slider = new SeekBar(context);
                // Progress cannot go below 0, so the bar covers the level range shifted up by
                // minLevel. With levels -1500..1500 the bar runs 0..3000, and a level of 0 sits at
                // progress 1500.
                slider.setMax(maxLevel - minLevel);
                // The listener is attached only after this call, so building the panel writes no
                // levels back to the equalizer.
                slider.setProgress(equalizer.getBandLevel(band) - minLevel);
                final short thisBand = band;
                slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is not checked, so setting the progress in code also changes
                        // the band. Progress 3000 with a minimum of -1500 stores 1500.
                        equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                panel.addView(label);
                panel.addView(slider);
            }
        } catch (RuntimeException e) {
            // Reached on a device or session where the effect cannot be created. The panel then
            // holds only this text and the button.
            TextView unavailable = new TextView(context);
            unavailable.setTextColor(Color.WHITE);
            unavailable.setText("Equalizer is not available");
            panel.addView(unavailable);
        }
        // The button is added after the bands or the message, so it sits at the bottom of the
        // panel.
        button = new Button(context);
        button.setText("Close");
        panel.addView(button);
        ((Activity) context).addContentView(panel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Does the same as setVisible. GONE also frees the panel's space in the layout.
     */
    public void show(boolean visible) {
        setVisible(visible);
    }

    public void setVisible(boolean visible) {
        panel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
