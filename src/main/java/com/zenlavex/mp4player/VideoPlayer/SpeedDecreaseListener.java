/*
 * Click handler that lowers the playback-speed bar's value by 0.05 on each press.
 */
package com.zenlavex.mp4player.VideoPlayer;

import android.view.View;

import com.zenlavex.mp4player.CustomViews.FloatSeekBar;

final class SpeedDecreaseListener implements View.OnClickListener {
    final FloatSeekBar speedBar;
    final PlayerControls controls;

    SpeedDecreaseListener(PlayerControls controls, FloatSeekBar speedBar) {
        this.controls = controls;
        this.speedBar = speedBar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // The check happens before subtracting, so a value of exactly 0.25 still steps to about
        // 0.20; float steps of 0.05 are not exact.
        if (this.speedBar.getValue() >= 0.25d) {
            this.speedBar.setValue(this.speedBar.getValue() - 0.05f);
        }
    }
}
