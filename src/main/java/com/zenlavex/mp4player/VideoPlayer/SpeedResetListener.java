/*
 * Click handler that puts the playback-speed bar back to a value of 1.0, normal playback speed,
 * whatever its current value.
 */
package com.zenlavex.mp4player.VideoPlayer;

import android.view.View;

import com.zenlavex.mp4player.CustomViews.FloatSeekBar;

final class SpeedResetListener implements View.OnClickListener {
    final FloatSeekBar speedBar;
    final PlayerControls controls;

    SpeedResetListener(PlayerControls controls, FloatSeekBar speedBar) {
        this.controls = controls;
        this.speedBar = speedBar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        this.speedBar.setValue(1.0f);
    }
}
