/*
 * Shows the tracks of one genre of the local library as a list, with the player panel below. start
 * packs the genre's id and name into the intent; onCreate reads them back, titles the toolbar with
 * the name and loads the genre's tracks once, synchronously, from source 0. The menu then acts on
 * the adapter's current tracks: it plays them in place of the queue, appends them, or offers them
 * to a playlist.
 */
package com.belberio.equalizerplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.belberio.equalizerplus.adapters.TrackNumberAdapter;
import com.belberio.equalizerplus.dialog.AddToPlaylistDialog;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.List;

import app.library.LocalMusicSource;
import app.library.item.GenreItem;
import app.model.App;
import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Activity to display the tracks of a genre of the local library: play all, add all, add to
 * playlist.
 */
public class LocalGenreActivity extends BasePlayerActivity {

    /**
     * Intent keys shared by start and onCreate; both must change together.
     */
    public static final String EXTRA_GENRE_ID = "LocalGenreActivity.Extra.EXTRA_GENRE_ID";
    public static final String EXTRA_GENRE_NAME = "LocalGenreActivity.Extra.EXTRA_GENRE_NAME";

    protected TrackNumberAdapter adapter;

    /**
     * Start an Activity to display the genre's tracks.
     *
     * @param activity Activity to start the activity from.
     * @param genre    Genre to get the tracks list.
     */
    public static void start(AppCompatActivity activity, GenreItem genre) {
        Intent intent = new Intent(activity, LocalGenreActivity.class);
        intent.putExtra(EXTRA_GENRE_ID, genre.getId());
        intent.putExtra(EXTRA_GENRE_NAME, genre.getName());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_genre);

        setSupportActionBar((Toolbar) findViewById(R.id.activity_local_genre_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_GENRE_NAME));

        // Source 0 is taken to be a LocalMusicSource; the cast fails for any other type.
        LocalMusicSource source = (LocalMusicSource) App.getInstance().getMusicSource(0);
        adapter = new TrackNumberAdapter(this);
        // A missing id extra falls back to -1. The list is filled once here and does not follow
        // later changes to the library.
        adapter.addTracks(source.getSongsForGenre(getIntent().getLongExtra(EXTRA_GENRE_ID, -1)));
        ((ListView) findViewById(R.id.activity_local_genre_list_view)).setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_local_genre, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Read before the switch, so each action works on the list exactly as it is shown.
        List<Track> tracks = adapter.getTracks();
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_local_genre_action_play_all:
                // The queue is replaced before starting, so the first of these tracks plays; the
                // panel then opens on the player.
                PlayerManager.requireInstance().replaceTrackList(tracks);
                PlayerManager.requireInstance().startCurrentTrack();
                slidingPanel.expandPanel();
                return true;
            case R.id.menu_local_genre_action_add_all:
                // Appends to the queue without changing what is playing.
                PlayerManager.requireInstance().appendTracks(tracks);
                return true;
            case R.id.menu_local_genre_action_add_to_playlist:
                // The playlist dialog is opened only when there are tracks; an empty genre shows a
                // short toast instead.
                if (tracks.isEmpty()) {
                    Toast.makeText(this, R.string.add_to_playlist_error_no_tracks, Toast.LENGTH_SHORT).show();
                } else {
                    AddToPlaylistDialog.newInstanceForTracks(tracks).show(getSupportFragmentManager(), null);
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected int getPlayerSlidingPanelId() {
        return R.id.activity_local_genre_player_sliding_panel;
    }

    @Override
    protected int getSlidingUpPanelLayoutId() {
        return R.id.activity_local_genre_sliding_up_panel_layout;
    }
}
