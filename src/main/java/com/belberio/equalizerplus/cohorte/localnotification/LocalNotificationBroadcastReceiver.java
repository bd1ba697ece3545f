package com.belberio.equalizerplus.cohorte.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.utils.LogUtils;

/**
 * {@link LocalNotificationBroadcastReceiver} launch the local notification logic when receiving Intents
 *
 */
public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

	/**
	 * LOG
	 */
	private static final String TAG = "LocalNotificationBroadcastReceiver";

	/**
	 * If the intent have the required extras, display the notification, else log an error
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.logInfo(TAG, "onReceive LocalNotification");

		// Only the id, title, text and ticker extras are required. A missing notif id or action
		// still displays the notification, and the notif id falls back to 0.
		if (LocalNotificationFactory.verifyIntentKeys(intent)) {
			LocalNotificationFactory.displayLocalNotification(context, intent);
		} else {
			LogUtils.logError(TAG, "Intent doesn't have message and/or action extras");
		}
	}

}
