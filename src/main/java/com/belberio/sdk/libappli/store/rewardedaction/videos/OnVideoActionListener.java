package com.belberio.sdk.libappli.store.rewardedaction.videos;

/**
 * OnVideoActionListener: Callback to notify video ad events.
 */
public interface OnVideoActionListener {
    /**
     * A video starts playing.
     */
    void onVideoStart();

    /**
     * A video stops before its end.
     */
    void onVideoEnd();

    /**
     * A video has been watched to its end.
     *
     * @param videoAd {@link VideoAd} watched
     */
    void onVideoComplete(VideoAd videoAd);
}
