/*
 * Shows clips found online for the track that is playing now, switching between a progress bar, an
 * error panel and a list of rows. When the view is attached to a window, it registers itself with
 * the shared ClipSource and calls getClips, which clears the list and starts a request. The answer
 * comes back through onClipsLoaded or onClipsFailed, and these set which panel is visible. The
 * refresh button runs getClips again. On detach the view clears the list and unregisters. The
 * adapter uses this view as its factory, so each list row is a new ClipRowView.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplusforandroidpro.R;

import java.util.ArrayList;
import java.util.List;

import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

public class ClipFinderView extends BasePausableFrameLayout implements ClipSource.ClipSourceListener, View.OnClickListener, ItemListAdapter.ItemFactory<ClipRowView> {
    /**
     * ClipSource.getInstance returns one RemoteClipSource for the whole process, so its cache and
     * listener list outlive this view.
     */
    private final ClipSource source;
    private final ItemListAdapter<VideoItem, ClipRowView> adapter;
    private View progressBar;
    private View errorView;
    private TextView errorDescription;
    private View refreshButton;
    private RecyclerView recyclerView;

    public ClipFinderView(Context context) {
        super(context);
        source = ClipSource.getInstance(context);
        // The adapter is created before initView because setupViews attaches it to the recycler
        // view.
        adapter = new ItemListAdapter<>(this);
        initView(context);

    }

    private void initView(Context context) {
        setBackgroundResource(R.color.color_window_background);
        // Inflating with this as the root attaches the layout and returns this, so findViews finds
        // the same tree whether it searches this or rootView.
        View rootView = inflate(getContext(), R.layout.view_clip_finder, this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        findViews(rootView);

        setupViews(context);

    }

    private void setupViews(Context context) {
        errorView.setVisibility(GONE);

        refreshButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // The progress bar starts out visible because a request is made as soon as the view is
        // attached.
        progressBar.setVisibility(VISIBLE);
    }

    private boolean getClips() {
        progressBar.setVisibility(VISIBLE);
        // The old clips are cleared first so they don't stay on screen while the new request is
        // loading.
        adapter.setItems(new ArrayList<VideoItem>());
        int result = source.requestClips(PlayerManager.requireInstance().getCurrentTrack());
        if (result == 0) {
            errorView.setVisibility(GONE);
        } else {
            progressBar.setVisibility(GONE);
            errorView.setVisibility(VISIBLE);
            refreshButton.setVisibility(VISIBLE);
            // A result of -1 means there is no network. Any other non-zero result shows the
            // no-metadata text, for example -2, which RemoteClipSource returns for a null track or
            // one with neither artist nor title.
            errorDescription.setText(result == -1
                    ? R.string.clip_finder_no_internet : R.string.clip_finder_no_meta_data);
        }
        return result == 0;
    }

    private void findViews(View rootView) {
        refreshButton = findViewById(R.id.view_clip_finder_refresh_button);
        errorView = findViewById(R.id.view_clip_finder_error_view);
        errorDescription = findViewById(R.id.view_clip_finder_error_description);
        recyclerView = rootView.findViewById(R.id.view_clip_finder_recycler_view);
        progressBar = rootView.findViewById(R.id.view_clip_finder_progress_bar);
    }

    @Override
    public ClipRowView create(Context context) {
        return new ClipRowView(context);
    }

    @Override
    public boolean onClipsLoaded(Track track, List<VideoItem> videoItems) {
        progressBar.setVisibility(GONE);
        // An empty list shows the no-result text with the refresh button hidden, while
        // onClipsFailed shows the same text with the button visible.
        if (videoItems.isEmpty()) {
            errorView.setVisibility(VISIBLE);
            errorDescription.setText(R.string.clip_finder_no_result);
            refreshButton.setVisibility(GONE);
            return false;
        }

        errorView.setVisibility(GONE);
        adapter.setItems(videoItems);

        // Returning false keeps this listener registered, because ClipSource removes a listener
        // only when it returns true.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // In the layout editor preview the method stops here, so no listener is added and no
        // request is made.
        if (isInEditMode()) {
            return;
        }

        // Registration must come before getClips, because a cached result is delivered during
        // requestClips and a listener added later would miss it.
        source.addListener(this);

        getClips();
    }

    @Override
    public void onClick(View v) {
        if (v == refreshButton) {
            getClips();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        adapter.setItems(new ArrayList<VideoItem>());
        // Once removed, the view gets no more callbacks from the source; attaching it again
        // registers it again in onAttachedToWindow.
        source.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onClipsFailed(Track track) {
        progressBar.setVisibility(GONE);
        refreshButton.setVisibility(VISIBLE);
        errorView.setVisibility(VISIBLE);
        errorDescription.setText(R.string.clip_finder_no_result);
        return false;
    }
}
