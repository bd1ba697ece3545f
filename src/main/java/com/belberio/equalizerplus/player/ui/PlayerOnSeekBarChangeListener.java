package com.belberio.equalizerplus.player.ui;

import android.widget.SeekBar;

import com.belberio.equalizerplus.player.Player;
import com.belberio.equalizerplus.player.PlayerManager;

/**
 * Listener of the player's progress bar: moving it seeks the current music.
 */
public class PlayerOnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress is also set by the player updates; only the user's moves seek
        if (fromUser && seekBar.getMax() > 0) {
            Player player = PlayerManager.getInstance().getPlayer();
            if (player != null) {
                player.seekTo((float) progress / seekBar.getMax());
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
