package com.belberio.sdk.libappli.store.rewardedaction.videos;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.belberio.sdk.libappli.R;
import com.belberio.sdk.libappli.stats.StatsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoDisplayManager: shows rewarded videos and tells its listeners how they went. No video
 * network is connected on this build, so there is never a video to show.
 */
public class VideoDisplayManager {
    private static VideoDisplayManager instance = null;

    /**
     * Activity in the foreground, between onResume and onPause.
     */
    private Activity currentActivity = null;
    private List<OnVideoActionListener> videoListeners = new ArrayList<OnVideoActionListener>();

    private VideoDisplayManager() {
    }

    /**
     * @return the single {@link VideoDisplayManager}
     */
    public static synchronized VideoDisplayManager getInstance() {
        if (instance == null) {
            instance = new VideoDisplayManager();
        }
        return instance;
    }

    /**
     * @param activity {@link Activity} that starts the video networks
     */
    public void init(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Shows a rewarded video, or tells the user none is available.
     *
     * @param context     {@link Context} of the caller
     * @param statsParams {@link StatsParams} of the action that asked the video
     */
    public void showVideo(Context context, StatsParams statsParams) {
        // No video network: no video is available.
        Toast.makeText(context, R.string.sdk_store_video_not_available, Toast.LENGTH_SHORT).show();
    }

    public void onResume(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Forgets the foreground activity and its listeners; they register again on resume.
     */
    public void onPause() {
        currentActivity = null;
        videoListeners.clear();
    }

    /**
     * @param listener {@link OnVideoActionListener} to notify of the video events
     */
    public void registerVideoListener(OnVideoActionListener listener) {
        if (listener != null && !videoListeners.contains(listener)) {
            videoListeners.add(listener);
        }
    }

    public void release() {
        currentActivity = null;
        videoListeners.clear();
        instance = null;
    }
}
