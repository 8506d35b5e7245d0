/*
 * Click handler that raises the playback-speed bar's value by 0.05 on each press.
 */
package com.zenlavex.mp4player.VideoPlayer;

import android.view.View;

import com.zenlavex.mp4player.CustomViews.FloatSeekBar;

final class SpeedIncreaseListener implements View.OnClickListener {
    final FloatSeekBar speedBar;
    final PlayerControls controls;

    SpeedIncreaseListener(PlayerControls controls, FloatSeekBar speedBar) {
        this.controls = controls;
        this.speedBar = speedBar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // The check happens before adding, so a value of 4.0 still steps to about 4.05; float
        // steps of 0.05 are not exact.
        if (this.speedBar.getValue() <= 4.0d) {
            this.speedBar.setValue(this.speedBar.getValue() + 0.05f);
        }
    }
}
