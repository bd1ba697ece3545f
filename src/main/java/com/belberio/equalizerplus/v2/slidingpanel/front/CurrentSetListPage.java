/*
 * Shows the player's current track list and lets the user reorder it by dragging, sending each
 * move to the PlayerManager singleton. Each attach to the window creates a fresh adapter, scrolls
 * near the current track and registers a track-list listener and a player event receiver, and
 * detaching unregisters both. Track-list events, except one event type, rebuild the adapter while
 * keeping the scroll position. Player state changes that affect playing state only redraw the
 * rows.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.belberio.equalizerplus.adapters.CurrentListAdapter;
import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplusforandroidpro.R;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.TrackList;
import sdk.android.djit.com.playermanagerandcurrentplaylist.events.PlayerEventReceiver;

public class CurrentSetListPage extends BasePausableFrameLayout implements TrackList.TrackListListener {

    private PlayerManager playerManager;
    private DynamicListView setListView;
    protected View emptyView;
    private CurrentListAdapter setListAdapter;
    /**
     * Created in initViews, but registered only while the page is attached.
     */
    protected PlayerEventReceiver playerEventListener;

    public CurrentSetListPage(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        View rootView = inflate(getContext(), R.layout.view_current_setlist, this);
        setBackgroundResource(R.color.color_window_background);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setListView = rootView.findViewById(R.id.view_current_setlist_list_view);
        // Drag and drop is set up only on API 14 and later, so on older versions the list cannot
        // be reordered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Tracks can be reordered by dragging their handle.
            this.setListView.enableDragAndDrop();
            this.setListView.setDraggableManager(new TouchViewDraggableManager(R.id.row_current_list_drag_button));
            this.setListView.setOnItemMovedListener(new OnItemMovedListener() {
                @Override
                public void onItemMoved(int fromPosition, int toPosition) {
                    // The move is applied to the singleton PlayerManager, not to the cached
                    // playerManager field.
                    PlayerManager.requireInstance().moveTrack(fromPosition, toPosition);
                }
            });
        }
        View emptyListView = rootView.findViewById(R.id.view_current_setlist_empty_view);
        this.emptyView = emptyListView;
        // The list shows this view whenever the adapter has no rows.
        this.setListView.setEmptyView(emptyListView);
        this.playerEventListener = new PlayerEventReceiver(getContext()) {
            @Override
            protected void onPlayerStateChanged(boolean updatePlayingState, boolean updateCurrentTrack) {
                // Only playing-state changes refresh the rows. setListAdapter is created on attach,
                // which is also when this receiver is registered.
                if (!updatePlayingState) {
                    return;
                }
                CurrentSetListPage.this.setListAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onEvent(String eventType) {
        // Any event type other than this literal rebuilds the adapter, and saving and restoring
        // the list state around refresh keeps the scroll position.
        if (!"TrackList.Events.EVENT_TRACK_MOVED".equals(eventType)) {
            Parcelable listState = setListView.onSaveInstanceState();
            setListAdapter.refresh();
            setListView.onRestoreInstanceState(listState);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new adapter is created on every attach, before the receiver that uses it is
        // registered.
        setListAdapter = new CurrentListAdapter(getContext());
        setListView.setAdapter(setListAdapter);
        if (playerManager == null) {
            playerManager = PlayerManager.requireInstance();
        }
        // Selects the row above the current track, kept within range. For index 5 of 10 tracks:
        // min(4, 9) = 4. For index 0: max(0, -1) = 0. An empty list also gives 0.
        setListView.setSelection(Math.max(0, Math.min(playerManager.getCurrentIndex() - 1, this.setListAdapter.getCount() - 1)));
        playerManager.registerPlaylistListener(this);
        playerEventListener.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The playlist listener is unregistered through the singleton, not the cached field.
        PlayerManager.requireInstance().unregisterPlaylistListener(this);
        playerEventListener.unregister();
    }
}
