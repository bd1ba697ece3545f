package com.belberio.equalizerplus.player.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belberio.equalizerplus.library.ui.LibraryActivity;
import com.belberio.equalizerplus.player.Player;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.utils.LogUtils;

/**
 * Listener for all the button in media player
 *
 */
public class PlayerOnClickListener implements View.OnClickListener {
    /**
     * TAG for logs
     */
    private static final String TAG = "PlayerOnClickListener";
    /**
     * Current action of listener
     */
    private EnumPlayerAction action = null;
    /**
     * Current context
     */
    private Context context = null;

    /**
     * Construct listener for an action and a given context
     *
     * @param context current context
     * @param action  current action
     */
    public PlayerOnClickListener(Context context, EnumPlayerAction action) {
        this.context = context;
        this.action = action;
    }

    /**
     * Construct listener for an action
     *
     * @param action current action
     */
    public PlayerOnClickListener(EnumPlayerAction action) {
        // Without a context, this listener may only serve actions that never open the library,
        // since openLibrary would use the null context.
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // log event
        LogUtils.logInfo(TAG, action.toString());
        switch (action) {
            case CLICK_NEXT:
                PlayerManager.getInstance().next(0);
                break;
            case CLICK_PREVIOUS:
                PlayerManager.getInstance().previous(0);
                break;
            case CLICK_PLAYER_MUSIC:
                // Reopen the library at the category and index the current track came from; with
                // no player, fall back to the title list with no index.
                PlayerManager playerManager = PlayerManager.getInstance();
                Player player = playerManager.getPlayer();
                if (player != null) {
                    int categorie = playerManager.getCategorie();
                    int indexCategorie = playerManager.getIndexCategorie();

                    openLibrary(categorie, indexCategorie);
                }
                else {
                    openLibrary(0);
                }

                break;
            case CLICK_LIBRARY_TITLE:
                // Category codes used throughout this switch: 0 title, 1 artist, 2 album, 3
                // playlist.
                openLibrary(0);
                break;
            case CLICK_LIBRARY_ARTIST:
                openLibrary(1);
                break;
            case CLICK_LIBRARY_ALBUM:
                openLibrary(2);
                break;
            case CLICK_LIBRARY_PLAYLIST:
                openLibrary(3);
                break;
            default:
                break;
        }
    }

    /**
     * Open a library with given parameters
     *
     * @param categorie      target categorie
     * @param indexCategorie target index
     */
    private void openLibrary(int categorie, int indexCategorie) {
        Intent intent = new Intent(context, LibraryActivity.class);
        // The extra keys are plain strings, so LibraryActivity has to read exactly these names.
        intent.putExtra("categorie", categorie);
        intent.putExtra("indexCategorie", indexCategorie);

        context.startActivity(intent);
    }

    /**
     * Open a library for the given categorie
     *
     * @param categorie target categorie
     */
    private void openLibrary(int categorie) {
        // -1 : no index selected
        openLibrary(categorie, -1);
    }
}
