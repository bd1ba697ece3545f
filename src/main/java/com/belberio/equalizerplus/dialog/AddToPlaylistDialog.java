package com.belberio.equalizerplus.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.belberio.equalizerplus.activities.BaseActivity;
import com.belberio.equalizerplus.dialogs.CreatePlaylistDialog;
import com.belberio.equalizerplus.dialogs.DialogCallbacks;
import com.belberio.equalizerplusforandroidpro.R;

import app.model.CatalogItem;
import app.model.Track;
import app.model.AsyncResult;
import app.model.PlaylistSource;
import app.model.App;
import app.library.LocalMusicSource;

import java.util.ArrayList;
import java.util.List;

/**
 * AddToPlaylistDialog is a {@link DialogFragment} which allows the user to choose a
 * playlist to add a given track or tracks. <br/>
 * It is designed to use Dialog appearance. To create a new <code>AddToPlaylistDialog</code>, simply
 * call: {@link #newInstanceForTracks(List)} or {@link #newInstance(Track)}
 */
public class AddToPlaylistDialog extends DialogFragment {

    /**
     * Bundle key for the ids of the tracks to add. onCreate throws if it is absent, so both factory
     * methods must set it.
     */
    private static final String EXTRA_TRACK_IDS = "AddToPlaylistDialog.Extra.ARG_TRACK_IDS";

    private static final String EXTRA_MUSIC_SOURCE_ID = "AddToPlaylistDialog.Extra.ARG_MUSIC_SOURCE_ID";

    /**
     * Array of {@link String} representing the {@link Track#getId()} of tracks to add to
     * the correct playlist.
     */
    private String[] trackIds;

    /**
     * The id of the {@link AsyncResult} that owns the {@link Track}.
     */
    private int musicSourceId;

    /**
     * Fabric method. Create a new instance of {@link AddToPlaylistDialog} to add a single track
     * to a playlist.
     *
     * @param track track to insert to playlist
     * @return a new instance of {@link AddToPlaylistDialog}
     */
    public static AddToPlaylistDialog newInstance(Track track) {
        // Fails here with a clear message rather than later at track.getSourceId().
        if (track == null) {
            throw new IllegalArgumentException("Track cannot be null.");
        }

        AddToPlaylistDialog instance = new AddToPlaylistDialog();

        /* Set args */
        int musicSourceId = track.getSourceId();
        // A single track is still stored as a one-element array, so both factory methods produce
        // the argument shape that onCreate reads back.
        String[] trackIds = {track.getId()};
        Bundle args = new Bundle();
        args.putInt(EXTRA_MUSIC_SOURCE_ID, musicSourceId);
        args.putStringArray(EXTRA_TRACK_IDS, trackIds);

        instance.setArguments(args);

        return instance;
    }

    /**
     * Fabric method. Create a new instance of {@link AddToPlaylistDialog} to add tracks to a
     * playlist.
     *
     * @param tracks tracks to add to playlist
     * @return a new instance of {@link AddToPlaylistDialog}
     */
    public static AddToPlaylistDialog newInstanceForTracks(List<Track> tracks) {
        if (tracks == null) {
            throw new IllegalArgumentException("Tracks cannot be null.");
        }

        // An empty list is rejected because tracks.get(0) below would throw, and there would be
        // nothing to add.
        if (tracks.isEmpty()) {
            throw new IllegalArgumentException("Tracks cannot be empty.");
        }

        AddToPlaylistDialog instance = new AddToPlaylistDialog();

        /* Set args */
        // watch out. Assume that all tracks are in the same source.
        int musicSourceId = tracks.get(0).getSourceId();
        int trackCount = tracks.size();

        Bundle args = new Bundle();
        // Ids are copied in list order. Duplicates are kept as given.
        String[] trackIds = new String[trackCount];
        for (int i = 0 ; i < trackCount ; ++i) {
            trackIds[i] = tracks.get(i).getId();
        }
        args.putStringArray(EXTRA_TRACK_IDS, trackIds);
        args.putInt(EXTRA_MUSIC_SOURCE_ID, musicSourceId);

        instance.setArguments(args);

        return instance;
    }


    /* Fragment Life Cycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Both keys are required. An instance built with the plain constructor and no arguments
        // fails here.
        if ((!args.containsKey(EXTRA_TRACK_IDS))
                || (!args.containsKey(EXTRA_MUSIC_SOURCE_ID))) {
            throw new IllegalArgumentException("Missing args. Please use newInstance() methods");
        }

        trackIds = args.getStringArray(EXTRA_TRACK_IDS);
        musicSourceId = args.getInt(EXTRA_MUSIC_SOURCE_ID);
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        /* Create the adapter */
        final PlaylistAdapter adapter = new PlaylistAdapter(activity);

        /* Build Dialog Layout */
        final View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_add_to_playlist, null);

        // When the adapter has no playlists, the list shows this view instead.
        final View emptyView = dialogContent.findViewById(R.id.dialog_add_to_playlist_empty_view);
        ListView list = dialogContent.findViewById(R.id.dialog_add_to_playlist_list_view);
        list.setEmptyView(emptyView);

        /* Item Select */
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This only records the choice. Nothing is added to a playlist until the positive
                // button is pressed.
                adapter.setSelectedPosition(position);
            }
        });

        /* Fill the adapter with the playlists of the source with id 0 */
        List<CatalogItem> availablePlaylists =
                ((LocalMusicSource) App.getInstance().getMusicSource(0)).getPlaylists();
        // ArrayAdapter.addAll only exists from Honeycomb (API 11), so older devices add playlists
        // one at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(availablePlaylists);
        } else {
            for (CatalogItem playlist: availablePlaylists) {
                adapter.add(playlist);
            }
        }

        // The adapter is attached after it is filled, so the empty view only shows when there
        // really are no playlists.
        list.setAdapter(adapter);

        /* Action Listeners */
        final DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This request code is handed to DialogCallbacks. The extra carries
                // musicSourceId and trackIds into the follow-up dialog.
                int requestCode = 10;

                FragmentActivity activity = getActivity();
                DialogCallbacks.newInstance(requestCode, R.string.dialog_create_new_playlist_title,
                        R.string.dialog_create_new_playlist_positive_button, android.R.string.cancel,
                        R.string.dialog_create_new_playlist_hint, null,
                        CreatePlaylistDialog.createExtra(musicSourceId, trackIds))
                        .show(activity.getSupportFragmentManager(), null);
            }
        };

        final DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                // The selection starts at 0 in the adapter constructor, so pressing the button
                // without tapping a row targets the first playlist. This button is only added when
                // the adapter is non-empty, so position 0 exists then.
                int selectedPosition = adapter.getSelectedPosition();
                CatalogItem playlist = adapter.getItem(selectedPosition);

                // The cast requires the tracks' source to be a PlaylistSource. Any other
                // source throws ClassCastException here.
                AsyncResult source = App.getInstance().getMusicSource(musicSourceId);
                PlaylistSource playlistSource = (PlaylistSource) source;

                /* Resolve the tracks from their ids, keeping only unique matches */
                int trackCount = trackIds.length;
                List<Track> tracks = new ArrayList<>(trackCount);
                for (int i = 0 ; i < trackCount ; ++i) {
                    AsyncResult.MusicSourceResult<Track> result = source.fetchTrack(trackIds[i]);
                    // Ids with no result, or with more than one match, are dropped. The resolved
                    // list can therefore be shorter than trackIds.
                    if (result != null && result.getResultList().size() == 1) {
                        tracks.add(result.getResultList().get(0));
                    }
                }

                // Exactly one resolved track goes through the single-track call. Zero or several
                // go through addTracksToPlaylist.
                if (tracks.size() == 1) {
                    playlistSource.appendTrack(playlist.getId(), tracks.get(0));
                } else {
                    playlistSource.appendTracks(playlist.getId(), tracks);
                }

                // The confirmation toast is only shown when the host is a BaseActivity. Other
                // hosts get no feedback.
                if (activity instanceof BaseActivity) {
                    // The plural count is the number of tracks that resolved and were added, which
                    // can be fewer than the number requested.
                    String quantityMessage = activity.getResources().getQuantityString(R.plurals.toast_track_added_to_playlist, tracks.size());
                    ((BaseActivity) activity).showToast(quantityMessage);
                }

            }
        };

        /* Dialog build */
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(true).setView(dialogContent)
                .setTitle(R.string.dialog_add_to_playlist_title)
                .setNegativeButton(android.R.string.cancel, null);

        // When playlists exist, the dialog offers add and create. When there are none, create
        // takes the positive slot, leaving only create and cancel.
        if (!adapter.isEmpty()) {
            builder.setPositiveButton(R.string.dialog_add_to_playlist_positive_button,
                    positiveListener)
                    .setNeutralButton(R.string.dialog_add_to_playlist_neutral_button, neutralListener);
        } else {
            builder.setPositiveButton(R.string.dialog_add_to_playlist_neutral_button, neutralListener);
        }

        return builder.create();
    }


    /* Adapter */

    private static class PlaylistAdapter extends ArrayAdapter<CatalogItem> {
        /**
         * Adapter index of the checked row. It starts at 0 and is not checked against the item
         * count.
         */
        private int selectedPosition;

        public PlaylistAdapter(Context context) {
            super(context, R.layout.dialog_add_to_playlist_row_playlist);

            selectedPosition = 0;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;

            // Redraws the rows so the previously checked radio button is cleared.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatalogItem playlist = getItem(position);

            PlaylistViewHolder holder;
            // Recycled rows reuse their holder from the tag. Only a fresh view is inflated and
            // tagged.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_add_to_playlist_row_playlist, parent, false);
                holder = new PlaylistViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PlaylistViewHolder) convertView.getTag();
            }

            holder.label.setText(playlist.getPlaylistName());

            // Every row sets its checked state explicitly, because a recycled row keeps the state
            // of the row it last showed.
            if (position == selectedPosition) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }

            return convertView;
        }

        private static class PlaylistViewHolder {
            TextView label;
            RadioButton radioButton;

            private PlaylistViewHolder(View view) {
                this.label = view.findViewById(R.id.dialog_add_to_playlist_row_playlist_label);
                this.radioButton = view.findViewById(R.id.dialog_add_to_playlist_row_playlist_radio_button);
            }
        }
    }
}
