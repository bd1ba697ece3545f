/*
 * Lists tracks in rows with a small cover, optionally painting every newly inflated row with one
 * background drawable supplied by the caller. getView inflates a row when none is recycled and
 * attaches a TrackLibraryViewHolder as its tag. bindTrackView then fills that holder with the
 * cover and the track at that position. addTracks and getTracks move whole track lists into and
 * out of the adapter.
 */
package com.belberio.equalizerplus.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.equalizerplus.views.library.TrackLibraryViewHolder;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

import app.model.LibraryItem;
import app.model.Track;

public class TrackLibraryAdapter extends CoverLibraryAdapter<Track> {

    /**
     * Null when built with the one-argument constructor, in which case rows keep the layout's own
     * background.
     */
    private Drawable background;

    public TrackLibraryAdapter(Context context) {
        super(context, R.layout.row_track_library, R.drawable.ic_cover_track_small);
    }

    public TrackLibraryAdapter(Context context, Drawable backgroundToSet) {
        super(context, R.layout.row_track_library, R.drawable.ic_cover_track_small);

        this.background = backgroundToSet;
    }

    @Override
    protected LibraryItem getCoverItem(int itemPosition) {
        return getItem(itemPosition);
    }

    @SuppressLint("NewApi")
    public void addTracks(List<? extends Track> trackList) {
        // addAll exists from Honeycomb on; older versions append one track at a time, which gives
        // the same final contents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(trackList);
        } else {
            for (Track track : trackList) {
                add(track);
            }
        }
    }

    public void bindTrackView(TrackLibraryViewHolder viewHolder, int position) {
        // Cover
        bindCover(viewHolder, position);

        // Title
        viewHolder.bind(getItem(position));
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_track_library, parent, false);
            convertView.setTag(new TrackLibraryViewHolder(convertView));

            // The background is applied only at inflation, so recycled rows keep it, and the same
            // Drawable instance is set on each row.
            if (background != null) {
                // setBackground exists from Jelly Bean on; earlier versions use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setBackground(background);
                } else {
                    convertView.setBackgroundDrawable(background);
                }
            }
        }
        bindTrackView((TrackLibraryViewHolder) convertView.getTag(), position);

        return convertView;
    }

    @SuppressLint("NewApi")
    public List<Track> getTracks() {
        // Builds a new list in adapter order, so later changes to the adapter do not alter the
        // returned list.
        List<Track> trackList = new ArrayList<>(getCount());
        for (int i = 0; i < getCount(); i++) {
            trackList.add(getItem(i));
        }
        return trackList;
    }
}
