package com.belberio.equalizerplus.v2.slidingpanel;

/**
 * Receives pause and resume callbacks.
 */
public interface Pausable {

    /**
     * PlayerSlidingPanel forwards these calls only while its panel is expanded.
     */
    public void onPause();

    public void onResume();
}
