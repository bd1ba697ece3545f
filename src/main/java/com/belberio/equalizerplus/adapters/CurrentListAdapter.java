/*
 * Shows the player's current track list as reusable rows, each with a title, an artist, a duration
 * and either a cover or a playing indicator, and lets the user play or remove a track from its
 * row. refresh copies PlayerManager's track list into the adapter. getView recycles rows whose
 * CurrentTrackViewHolder sits in the view tag, and bindView fills that holder and records which
 * track it now shows. swapItems reorders the adapter's own list, while the holder's click handlers
 * send play and remove requests straight to PlayerManager.
 */
package com.belberio.equalizerplus.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.util.TimeFormatter;
import com.belberio.equalizerplus.views.PlayingTrackIndicator;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.Collection;
import java.util.Collections;

import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;
import com.nhaarman.listviewanimations.util.Swappable;
import lib.widgets.list.SimpleListAdapter;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class CurrentListAdapter extends SimpleListAdapter<Track> implements Swappable {

    /**
     * Caches one row's child views and is the click listener of both the row and its delete
     * button. track is replaced on every bind, so a click acts on the track the row shows now, not
     * the one the row was inflated for.
     */
    public static class CurrentTrackViewHolder implements View.OnClickListener {

        public ImageView cover;

        public TextView title;

        public TextView artist;

        public TextView duration;

        public PlayingTrackIndicator playingIndicator;

        public Track track;

        public CurrentTrackViewHolder(View itemView) {
            cover = itemView.findViewById(R.id.row_current_list_cover);
            title = itemView.findViewById(R.id.row_current_list_title);
            artist = itemView.findViewById(R.id.row_current_list_artist);
            duration = itemView.findViewById(R.id.row_current_list_duration);
            playingIndicator = itemView.findViewById(R.id.row_current_list_playing_track_indicator);

            itemView.setOnClickListener(this);

            itemView.findViewById(R.id.row_current_list_delete_button).setOnClickListener(this);
        }

        private void playTrack() {
            PlayerManager.requireInstance().playTrack(track);
        }

        private void removeTrack() {
            PlayerManager.requireInstance().removeTrack(track);
        }

        @Override
        public void onClick(View v) {
            // The row itself must carry the id row_current_list, because a click on any view other
            // than that and the delete button throws.
            switch (v.getId()) {
                case R.id.row_current_list:
                    playTrack();
                    break;

                case R.id.row_current_list_delete_button:
                    removeTrack();
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported view clicked : " + v);
            }
        }
    }

    protected Context context;

    protected PlayerManager playerManager;

    public CurrentListAdapter(Context context) {
        this.context = context;

        playerManager = PlayerManager.requireInstance();

        // Fills the list from the player at once, so a new adapter already holds the current
        // tracks.
        refresh();
    }

    protected void bindView(CurrentTrackViewHolder holder, int position) {
        Track track = getItem(position);

        holder.title.setText(track.getTitle());
        holder.artist.setText(track.getArtistName());
        holder.duration.setText(TimeFormatter.formatDuration((int) track.getDuration()));
        // Stored for the click handlers, which read it when the row is tapped later.
        holder.track = track;

        // Only the track equal to the player's current one, and only while the player is playing,
        // swaps its cover for the indicator. Every other row resets both views, which matters
        // because rows are reused.
        if (playerManager.isPlaying()
                && MediaItem.MediaItemEquality.areEqual(playerManager.getCurrentTrack(), track)) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setAnimated(PlayerManager.requireInstance().isPlaying());
            holder.cover.setVisibility(View.INVISIBLE);
        } else {
            holder.playingIndicator.setVisibility(View.GONE);
            holder.playingIndicator.setAnimated(false);
            holder.cover.setVisibility(View.VISIBLE);
        }

        // With no cached cover path any earlier load for this row is replaced by one that shows
        // only the placeholder drawable. Otherwise the path is handed on together with the same
        // placeholder.
        String coverPath = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
        if (coverPath == null) {
            com.bumptech.glide.Glide.with(context)
                    .load((String) null)
                    .placeholder(R.drawable.ic_cover_track_small)
                    .into(holder.cover);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(coverPath)
                    .placeholder(R.drawable.ic_cover_track_small)
                    .centerCrop()
                    .into(holder.cover);
        }
    }

    protected void attachViewHolder(View row) {
        CurrentTrackViewHolder holder = new CurrentTrackViewHolder(row);

        row.setTag(holder);
    }

    @Override
    public long getItemId(int position) {
        Track track = getItem(position);

        // The id is derived from the track rather than its position, so a row keeps its id after
        // swapItems moves it, which is what hasStableIds declares.
        return track.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            row = inflater.inflate(R.layout.row_current_list, parent, false);

            attachViewHolder(row);
        } else {
            row = convertView;
        }

        CurrentTrackViewHolder holder = (CurrentTrackViewHolder) row.getTag();

        bindView(holder, position);

        return row;
    }

    /**
     * Swaps two rows while one is dragged over the other; the drop moves the track in the player.
     */
    @Override
    public void swapItems(int positionOne, int positionTwo) {
        Collections.swap(getItemList(), positionOne, positionTwo);
        notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
    public void refresh() {
        // Get tracks from Player Manager.
        Collection<Track> tracks = playerManager.getTrackList();

        // Clearing first makes refresh a full replace, so calling it twice does not duplicate
        // tracks.
        clear();

        // The bulk addAll is kept to Honeycomb and later, as the lint suppression marks; older
        // versions add one track at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(tracks);
        } else {
            for (Track track : tracks) {
                add(track);
            }
        }

        notifyDataSetChanged();
    }
}
