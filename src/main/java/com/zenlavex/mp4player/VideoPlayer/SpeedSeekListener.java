/*
 * Applies the speed bar's float value to the shared player whenever the bar's progress changes,
 * and shows that value as a label such as 1.25x.
 */
package com.zenlavex.mp4player.VideoPlayer;

import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.PlaybackParameters;
import com.zenlavex.mp4player.CustomViews.FloatSeekBar;

final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final TextView speedText;
    final FloatSeekBar speedBar;
    final PlayerControls controls;

    SpeedSeekListener(PlayerControls controls, TextView speedText, FloatSeekBar speedBar) {
        this.controls = controls;
        this.speedText = speedText;
        this.speedBar = speedBar;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reads the value from the FloatSeekBar rather than the int progress argument, and ignores
     * fromUser, so every progress change is applied. The same value is passed as speed and pitch,
     * so pitch rises and falls with speed.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        this.speedText.setText(this.speedBar.getValue() + "x");
        PlaybackParameters playbackParms = new PlaybackParameters(this.speedBar.getValue(), this.speedBar.getValue());
        this.controls.exoPlayer.setPlaybackParameters(playbackParms);
    }
}
