/*
 * Shows one clip as a list row with title, thumbnail, duration, channel and view count.
 * ItemListAdapter creates the row through ClipFinderView.create and calls bind each time the row
 * is filled with a VideoItem. A click opens the bound video's watch address with ACTION_VIEW.
 */
package com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplusforandroidpro.R;
import com.bumptech.glide.Glide;

import java.util.List;

class ClipRowView extends FrameLayout implements ItemListAdapter.ItemBinder<VideoItem>, View.OnClickListener {
    private TextView titleView;
    /**
     * The last model that was bound, read by onClick; it stays null until the first bind.
     */
    private VideoItem video;
    private ImageView thumbnailView;
    private TextView durationView;
    private TextView channelView;
    private TextView viewCountView;

    public ClipRowView(Context context) {
        super(context);
        initLayout(context);
    }

    private void bindViews(View rootView) {

        titleView = rootView.findViewById(R.id.view_row_video_title);
        thumbnailView = rootView.findViewById(R.id.view_row_video_thumbnail);
        durationView = rootView.findViewById(R.id.view_row_video_duration);
        channelView = rootView.findViewById(R.id.view_row_video_channel_title);
        viewCountView = rootView.findViewById(R.id.view_row_video_view_count);
    }

    public static Drawable getSelectableBackground(Context context) {

        // Below Honeycomb this returns null, and setForeground(null) then leaves the row with no
        // foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return null;
        else {
            // The theme's selectableItemBackground gives the row the platform's pressed feedback.
            // The TypedArray is recycled as soon as the drawable has been read.
            TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            Drawable drawable = ta.getDrawable(0);
            ta.recycle();
            return drawable;
        }
    }

    private void initLayout(Context context) {
        setBackgroundResource(R.color.color_window_background);
        View rootView = inflate(getContext(), R.layout.row_clip_video, this);
        // The row takes the full width and only the height of its content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        bindViews(rootView);

        setOnClickListener(this);
        setForeground(getSelectableBackground(context));
    }


    @Override
    public void bind(VideoItem model, List<VideoItem> items) {
        video = model;

        VideoItem.Snippet snippet = model.getSnippet();

        VideoItem.ContentDetails contentDetails = model.getContentDetails();

        VideoItem.Statistics statistics = model.getStatistics();

        // Text and thumbnail are set only when snippet, content details and statistics are all
        // present; otherwise they are cleared.
        if (snippet != null && contentDetails != null && statistics != null) {
            titleView.setText(snippet.getTitle());

            VideoItem.Thumbnails thumbnails = snippet.getThumbnails();
            if (thumbnails != null) {
                VideoItem.MediumThumbnail thumbnail = thumbnails.getMedium();
                if (thumbnail != null && thumbnail.getUrl() != null) {
                    // Glide loads the image asynchronously and falls back to the placeholder cover
                    // on error; dontAnimate skips the cross-fade.
                    Glide.with(getContext())
                            .load(thumbnail.getUrl())
                            .error(R.drawable.ic_cover_track_medium)
                            .dontAnimate()
                            .into(thumbnailView);
                }
            }

            // formatDuration calls Pattern.matcher, which throws on null, so the duration is
            // checked for null first. For example, "PT3M20S" shows "3:20", and a string that
            // doesn't match the pattern shows "00:00".
            if ((video.getContentDetails() != null) && (video.getContentDetails().getDuration() != null)) {
                String formatedDuration = ClipUtils.formatDuration(video.getContentDetails().getDuration());
                durationView.setText(formatedDuration == null ? "00:00" : formatedDuration);
                durationView.setVisibility(VISIBLE);
            } else {
                durationView.setVisibility(GONE);
            }

            channelView.setText(snippet.getChannelTitle());

            // For example, 1500 views become "1K", which is passed as the argument of the format
            // string resource.
            String viewCount = ClipUtils.formatCount(statistics.getViewCount());
            viewCountView.setText(getResources().getString(R.string.clip_finder_x_views, viewCount));
        } else {
            titleView.setText(null);
            // Rows are reused by the RecyclerView, so every field is reset here so that no data
            // from the previous video stays visible.
            Glide.with(getContext()).load(R.drawable.ic_cover_track_medium).into(thumbnailView);
            durationView.setVisibility(GONE);
            channelView.setText(null);
            viewCountView.setText(null);
        }
    }


    @Override
    public void onClick(View v) {
        if (video == null) {
            return;
        }

        // The video id is appended to the watch address, and ACTION_VIEW lets the system pick an
        // app that can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + video.getId()));
        getContext().startActivity(intent);
    }
}
