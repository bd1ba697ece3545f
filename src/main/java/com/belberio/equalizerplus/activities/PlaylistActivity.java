/*
 * Shows one playlist of any music source and keeps it current. startForPlaylist passes the
 * playlist's id, name and source id in the intent; onCreate looks the source up, fills the list
 * from a first fetch and registers a listener that replaces the list whenever that source delivers
 * tracks for this playlist, until onDestroy removes it. Renaming and deleting go through dialogs
 * whose request codes bring the answer back to onDialogResult and onConfirm; any other code goes
 * to the base class.
 */
package com.belberio.equalizerplus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.belberio.equalizerplus.adapters.PlaylistTrackAdapter;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplus.dialog.confirm.ConfirmationDialogFragment;
import com.belberio.equalizerplus.dialog.confirm.DeletePlaylistDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplus.dialogs.EditPlaylistNameDialog;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

import app.model.App;
import app.model.AsyncResult;
import app.model.CatalogItem;
import app.model.PlaylistRepositoryListener;
import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Activity to display the tracks of a given playlist: play all, add all, add to another playlist,
 * rename and delete.
 */
public class PlaylistActivity extends BasePlayerActivity {

    public static final String EXTRA_PLAYLIST_ID = "PlaylistActivity.Extra.EXTRA_PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_NAME = "PlaylistActivity.Extra.EXTRA_PLAYLIST_NAME";
    public static final String EXTRA_MUSIC_SOURCE_ID = "PlaylistActivity.Extra.EXTRA_MUSIC_SOURCE_ID";

    /**
     * Request code of the text dialog renaming the playlist.
     */
    private static final int REQUEST_EDIT_PLAYLIST_NAME = 50;

    /**
     * Request code of the confirmation dialog deleting a playlist, as the library rows use it.
     */
    private static final int REQUEST_DELETE_PLAYLIST = 20;

    protected AsyncResult musicSource;
    /**
     * Kept as the string the intent carries, matched against result request ids, and parsed to a
     * long for the adapter and the delete extras, so it must hold a number.
     */
    protected String playlistId;
    protected String playlistName;
    protected PlaylistTrackAdapter adapter;
    protected Toolbar toolbar;
    /**
     * Registered on the source in onCreate and removed in onDestroy, so the source does not keep
     * calling a finished screen.
     */
    protected PlaylistRepositoryListener sourceListener;

    /**
     * Start an Activity to display the playlist's tracks.
     *
     * @param context  Context to start the activity.
     * @param playlist Playlist to get the tracks list.
     */
    public static void startForPlaylist(Context context, CatalogItem playlist) {
        Intent intent = new Intent(context, PlaylistActivity.class);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
        intent.putExtra(EXTRA_PLAYLIST_NAME, playlist.getPlaylistName());
        intent.putExtra(EXTRA_MUSIC_SOURCE_ID, playlist.getSourceId());
        // Starting an activity from a context that is not an Activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK; from an Activity the new screen joins the current task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);

        Intent intent = getIntent();
        // A missing source id falls back to -1.
        musicSource = App.getInstance().getMusicSource(intent.getIntExtra(EXTRA_MUSIC_SOURCE_ID, -1));
        playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        playlistName = intent.getStringExtra(EXTRA_PLAYLIST_NAME);

        toolbar = findViewById(R.id.activity_playlist_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(playlistName);

        adapter = new PlaylistTrackAdapter(Long.parseLong(playlistId));
        // Shows whatever the fetch from offset 0 returns right away; the listener below replaces
        // it with what the source delivers later.
        adapter.addTracks(musicSource.fetchPlaylistTracks(playlistId, 0).getResultList());
        ((ListView) findViewById(R.id.activity_playlist_list_view)).setAdapter(adapter);

        // A source that reads a server hands its pages of the playlist on as they arrive.
        sourceListener = new PlaylistRepositoryListener() {
            @Override
            public void onPlaylistTracksLoaded(AsyncResult.MusicSourceResult<Track> result) {
                // Results whose request id is not this playlist's id are ignored.
                if (playlistId.equals(result.getRequestId())) {
                    // Clearing first makes each delivery replace the list rather than add to it;
                    // notifyDataSetChanged then redraws the rows.
                    adapter.clear();
                    adapter.addTracks(result.getResultList());
                    adapter.notifyDataSetChanged();
                }
            }
        };
        musicSource.addListener(sourceListener);
    }

    @Override
    protected void onDestroy() {
        musicSource.removeListener(sourceListener);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Read before the switch, so each action uses the rows shown now.
        List<Track> tracks = adapter.getItems();
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_playlist_action_play_all:
                // Replace, then start, then open the panel: the playlist's first track plays in
                // place of the old queue.
                PlayerManager.requireInstance().replaceTrackList(tracks);
                PlayerManager.requireInstance().startCurrentTrack();
                slidingPanel.expandPanel();
                return true;
            case R.id.menu_playlist_action_add_all:
                PlayerManager.requireInstance().appendTracks(tracks);
                return true;
            case R.id.menu_playlist_action_add_to_playlist:
                if (tracks.isEmpty()) {
                    Toast.makeText(this, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
                } else {
                    AddToPlaylistDialog.newInstanceForTracks(tracks).show(getSupportFragmentManager(), null);
                }
                return true;
            case R.id.menu_playlist_action_rename:
                // Opens a text dialog for renaming, prefilled with the current name, whose extra
                // carries the playlist id; the entered text comes back in onDialogResult under
                // request code 50.
                DialogCallbacks.newInstance(REQUEST_EDIT_PLAYLIST_NAME, R.string.dialog_edit_playlist_name_title,
                        R.string.dialog_edit_playlist_name_positive_button, android.R.string.cancel,
                        R.string.dialog_create_new_playlist_hint, playlistName,
                        EditPlaylistNameDialog.createExtra(playlistId))
                        .show(getSupportFragmentManager(), null);
                return true;
            case R.id.menu_playlist_action_delete:
                // Asks for confirmation with a message naming the playlist; the extras carry the
                // source id and the numeric playlist id back to onConfirm under request code 20.
                ConfirmationDialogFragment.newInstanceWithExtras(REQUEST_DELETE_PLAYLIST,
                        R.string.dialog_delete_playlist_title,
                        R.string.dialog_delete_playlist_positive_button,
                        android.R.string.cancel,
                        getString(R.string.dialog_delete_playlist_message, playlistName),
                        DeletePlaylistDialog.createExtra(musicSource.getId(), Long.parseLong(playlistId)))
                        .show(getSupportFragmentManager(), null);
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onDialogResult(int requestCode, String input, Bundle extras) {
        if (requestCode == REQUEST_EDIT_PLAYLIST_NAME) {
            // After the rename, the stored name and the title change too, so a later rename dialog
            // or delete message shows the new name.
            EditPlaylistNameDialog.editPlaylistName(this, input, extras);
            playlistName = input;
            getSupportActionBar().setTitle(playlistName);
        } else {
            // Any other request code is left to the base activity.
            super.onDialogResult(requestCode, input, extras);
        }
    }

    @Override
    public void onConfirm(int requestCode, Bundle arguments) {
        if (requestCode == REQUEST_DELETE_PLAYLIST) {
            DeletePlaylistDialog.deletePlaylist(this, arguments);
            // The playlist is gone, so the screen closes instead of showing it.
            finish();
        } else {
            super.onConfirm(requestCode, arguments);
        }
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_playlist_player_sliding_panel;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_playlist_sliding_up_panel_layout;
    }
}
