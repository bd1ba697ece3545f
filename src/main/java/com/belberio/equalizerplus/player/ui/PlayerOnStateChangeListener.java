package com.belberio.equalizerplus.player.ui;

import android.view.View;

import com.belberio.equalizerplus.player.EnumRepetition;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.button.TriToggleButton;

/**
 * Listener for all the custom button in media player
 *
 */
public class PlayerOnStateChangeListener implements View.OnClickListener {
    /**
     * TAG for logs
     */
    private static final String TAG = "PlayerOnStateChangeListener";
    /**
     * Current action of listener
     */
    private EnumPlayerAction action = null;
    /**
     * Current state button
     */
    private TriToggleButton state = null;

    /**
     * Construct listener for an action and a state button
     *
     * @param action current action
     * @param state  current state button
     */
    public PlayerOnStateChangeListener(EnumPlayerAction action, TriToggleButton state) {
        this.action = action;
        this.state = state;
    }

    /**
     * Only CLICK_REPEAT changes anything; other actions are only logged.
     */
    @Override
    public void onClick(View v) {
        // log event
        LogUtils.logInfo(TAG, action.toString() + " - " + state.getState());
        switch (action) {
            case CLICK_REPEAT:
                // The button state is used as an ordinal of EnumRepetition, so the states must
                // follow the enum's declaration order; a state outside that range throws
                // ArrayIndexOutOfBoundsException.
                PlayerManager.getInstance().setRepetition(EnumRepetition.values()[state.getState()]);
                break;
            default:
                break;
        }
    }
}
