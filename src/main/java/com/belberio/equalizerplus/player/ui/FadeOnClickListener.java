/*
 * Applies a fade-duration choice: a dialog button index or a list-item position goes to click,
 * which looks up that slot's duration and passes both index and duration to the player manager.
 */
package com.belberio.equalizerplus.player.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.belberio.equalizerplus.player.PlayerManager;

public class FadeOnClickListener implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    private int[] durations = null;

    public FadeOnClickListener(int[] durations) {
        this.durations = durations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        click(which);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        click(position);
    }

    private void click(int index) {
        // The index must lie inside durations, or an out-of-bounds exception is thrown.
        int duration = durations[index];
        PlayerManager.getInstance().setFadeDuration(index, duration);
    }
}
