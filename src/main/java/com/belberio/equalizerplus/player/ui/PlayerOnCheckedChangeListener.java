package com.belberio.equalizerplus.player.ui;

import android.widget.CompoundButton;

import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.utils.LogUtils;

/**
 * Listener for all the check button in media player
 *
 */
public class PlayerOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * TAG for logs
     */
    private static final String TAG = "PlayerOnCheckedChangeListener";
    /**
     * Current action of listener
     */
    private EnumPlayerAction action = null;

    /**
     * Construct listener for an action
     *
     * @param action current action
     */
    public PlayerOnCheckedChangeListener(EnumPlayerAction action) {
        // The action must not be null, since onCheckedChanged calls toString and switches on it.
        this.action = action;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // log event
        LogUtils.logInfo(TAG, action.toString() + " - " + isChecked);

        // Only play and shuffle react to the checked state; any other action is logged and then
        // ignored.
        switch (action) {
            case CLICK_PLAY:
                if (isChecked) {
                    PlayerManager.getInstance().play();
                }
                else {
                    PlayerManager.getInstance().pause();
                }
                break;
            case CLICK_SHUFFLE:
                PlayerManager.getInstance().setShuffle(isChecked);
                break;
            default:
                break;
        }
    }
}
