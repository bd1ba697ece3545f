package com.belberio.sdk.libappli.store.rewardedaction.videos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belberio.sdk.libappli.R;

/**
 * VideoAd: a rewarded video that has been watched.
 */
public class VideoAd {
    /**
     * Activity the video was shown on.
     */
    private Activity activity;
    /**
     * <code>true</code> when the video network credits the points itself.
     */
    private boolean pointsAutoManaged;

    /**
     * @param activity          {@link Activity} the video was shown on
     * @param pointsAutoManaged <code>true</code> when the video network credits the points itself
     */
    public VideoAd(Activity activity, boolean pointsAutoManaged) {
        this.activity = activity;
        this.pointsAutoManaged = pointsAutoManaged;
    }

    /**
     * @return <code>true</code> when the video network credits the points itself, so the
     * application must not credit them again
     */
    public boolean pointsAutoManaged() {
        return pointsAutoManaged;
    }

    /**
     * Shows the points earned, with a button to watch more videos.
     *
     * @param nbPoints                number of points earned
     * @param onMoreVideosClickListener {@link DialogInterface.OnClickListener} of the "more videos" button
     */
    public void displayCongratulationsDialog(int nbPoints, DialogInterface.OnClickListener onMoreVideosClickListener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sdk_store_video_congratulations)
                .setMessage(activity.getString(R.string.sdk_store_video_points_earned, nbPoints))
                .setPositiveButton(R.string.sdk_store_video_more, onMoreVideosClickListener)
                .setNegativeButton(android.R.string.ok, null)
                .show();
    }
}
