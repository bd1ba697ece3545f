package com.belberio.equalizerplus.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.belberio.equalizerplusforandroidpro.R;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.RepeatModes;

/**
 * TileService exists only from API 24, hence the target level.
 */
@SuppressLint("Override")
@TargetApi(Build.VERSION_CODES.N)
public class LoopStateTileService extends TileService {
    private PlayerManager playerManager;

    /**
     * Kept in a final field so onStopListening removes the exact instance that onStartListening
     * added.
     */
    @SuppressWarnings("WeakerAccess")
    private final RepeatModes.PlayOrderListener stateListener = new RepeatModes.PlayOrderListener() {
        @Override
        public void repeatModeChange(int playOrderMode) {
            updateTile(playOrderMode);
        }
    };

    /**
     * Return player manager instance
     * @return  needed instance
     */
    private PlayerManager getPlayerManager() {
        // Fetched on first use and cached for the lifetime of this service.
        if (playerManager == null) {
            playerManager = PlayerManager.requireInstance();
        }

        return playerManager;
    }

    /**
     * Return icon according to repeat mode
     * @param repeatMode    repeat mode
     * @return  icon
     */
    private Icon getIcon(int repeatMode){
        int iconResId;

        // Only mode 2 (repeat one) gets its own icon. Modes 0, 1 and any unknown value share the
        // loop icon, so "off" is shown by tile state and label instead.
        switch (repeatMode) {
            // repeat one
            case 2:
                iconResId = R.drawable.ic_tile_loop_one;
                break;

            default:
                iconResId = R.drawable.ic_tile_loop;
        }

        return Icon.createWithResource(LoopStateTileService.this, iconResId);
    }

    /**
     * Refresh tile according to current player state
     */
    private void refreshTile(){
        updateTile(getPlayerManager().getPlayOrderMode());
    }

    /**
     * Update tile according to repeat mode
     * @param repeatMode    repeat mode
     */
    private void updateTile(int repeatMode){
        // compute icon, label and tile state
        Icon icon = getIcon(repeatMode);
        String label = getString(getLabelResId(repeatMode));
        int tileState = getTileState(repeatMode);

        // update tile
        Tile tile = getQsTile();
        // getQsTile() returns null when no tile is bound, which can happen in onCreate or
        // onTileAdded. The update is skipped then.
        if (tile != null) {
            tile.setLabel(label);
            tile.setIcon(icon);
            tile.setState(tileState);
            tile.updateTile();
        }
    }

    @Override
    public void onClick() {
        // The tile is refreshed right after toggling because the listener is registered only while
        // the tile is listening.
        super.onClick();

        // toggle repeat mode
        getPlayerManager().toggleRepeat();

        // refresh tile
        refreshTile();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // refresh tile
        refreshTile();
    }

    @Override
    public void onStartListening() {
        // The listener is registered before the refresh, so a change made between the two steps
        // still reaches the tile.
        super.onStartListening();

        // listen to repeat mode changes
        getPlayerManager().addPlayOrderListener(stateListener);

        // refresh tile
        refreshTile();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();

        // unregister listener
        getPlayerManager().removePlayOrderListener(stateListener);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();

        // refresh tile
        refreshTile();
    }

    /**
     * Return tile state according to repeat mode
     * @param repeatMode    repeat mode
     * @return  tile state
     */
    private int getTileState(int repeatMode) {
        int returnValue = Tile.STATE_ACTIVE;

        // Only mode 0 shows as inactive. Every other value, including unknown ones, shows as
        // active.
        switch (repeatMode) {
            // no repeat
            case 0:
                returnValue = Tile.STATE_INACTIVE;
                break;

            default:
                returnValue = Tile.STATE_ACTIVE;
                break;
        }

        return returnValue;
    }

    /**
     * Return label according to repeat mode
     * @param  repeatMode    repeat mode
     * @return label resource id
     */
    private int getLabelResId(int repeatMode) {
        int labelResId = R.string.notification_tile_loop_all;

        // 0 maps to off, 2 to one, and anything else to all.
        switch (repeatMode) {
            // no repeat
            case 0:
                labelResId = R.string.notification_tile_loop_off;
                break;

            // repeat one
            case 2:
                labelResId = R.string.notification_tile_loop_one;
                break;

            default:
                labelResId = R.string.notification_tile_loop_all;
                break;
        }

        return labelResId;
    }
}
