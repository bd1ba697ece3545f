package com.belberio.equalizerplus.store.ui;

/**
 * Implemented by screens that must refresh their state each time a reward is credited.
 */
public interface AfterRewardListener {
    /**
     * Called when a reward is earned
     */
    public void afterReward(int nbPoints);
}
