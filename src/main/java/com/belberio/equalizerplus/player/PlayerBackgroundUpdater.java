/*
 * Background thread that polls the shared PlayerManager about every 500 ms, first checking for a
 * track transition and then sending a progress update.
 */
package com.belberio.equalizerplus.player;

import com.belberio.equalizerplus.utils.ThreadUtils;

public class PlayerBackgroundUpdater extends Thread {

	private static final int SLEEP_TIME = 500;
	/* attributs */
	private volatile boolean isRunning;
	private PlayerManager playerManager = null;

	public PlayerBackgroundUpdater() {
		isRunning = true;
		playerManager = PlayerManager.getInstance();
	}

	@Override
	public void run() {
		while (isRunning) {
			playerManager.checkForTransition();
			playerManager.onProgressUpdate();
			ThreadUtils.properSleep(SLEEP_TIME);
		}
	}

	/**
	 * The loop ends at its next check of the volatile flag, not at once.
	 */
	public void naturalStop() {
		isRunning = false;
	}
}
