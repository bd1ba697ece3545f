package com.belberio.equalizerplus.cohorte.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This class is used to activate local notifications and display them
 *
 *
 */
public class LocalNotificationManager {

	/**
	 * Singleton
	 */
	private static LocalNotificationManager instance = null;

	/**
	 * Context and Hashmap of our local notifications
	 */
	private Context context;
	private HashMap<String, LocalNotification> mapLocalNotifications;
	private AlarmManager alarmManager;

	/**
	 * Array of unique identifier for retrieving the LocalNotifications
	 */
	private final static String[] LOCAL_NOTIFICATIONS_ID = { "localNotificationReactivation1", "localNotificationReactivation2", "localNotificationReactivation3",
			"localNotificationReactivation4", "localNotificationReactivation5", "localNotificationReactivation6", "localNotificationReactivation7", };

	/**
	 * @return the instance of the Singleton
	 */
	public static LocalNotificationManager getInstance() {
		// The lazy creation is not synchronized. init must be called before setAlarms, because
		// context and the map start out null.
		if (instance == null) {
			instance = new LocalNotificationManager();
		}

		return instance;
	}

	/**
	 * Load the list of {@link LocalNotification} from the resources and remove the displayed notifications
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// This context is kept and reused for every later alarm and PendingIntent call.
		this.context = context;
		mapLocalNotifications = LocalNotificationFactory.loadLocalNotifications(context);

		// Loading also clears every notification the app currently shows.
		LocalNotificationFactory.removeNotificaiton(context);
	}

	/**
	 * Set the alarm of the local notification with the unique LocalNotification id, and the "fixed" ones of static array LOCAL_NOTIFICATIONS_ID
	 * 
	 * @param localNotifId
	 *            Unique id of the LocalNotification
	 */
	public void setAlarms(String localNotifId) {

		// Add the received and unique LocalNotification as the first element of the list
		ArrayList<String> localNotificationsId = new ArrayList<String>();
		// An id unknown to the resources is skipped in addAlarms. An id that is also in the fixed
		// list is scheduled twice, and the second set replaces the first alarm.
		localNotificationsId.add(localNotifId);

		// Add all the local notifications of static array LOCAL_NOTIFICATIONS_ID as possible local notifications to display
		for (String id : LOCAL_NOTIFICATIONS_ID) {
			localNotificationsId.add(id);
		}

		// Reset and add the local notifications alarms
		addAlarms(localNotificationsId);
	}

	/**
	 * Add alarms to activate the given list of local notifications
	 * 
	 * @param localNotificationsId
	 *            arraylists of {@link LocalNotification} ids
	 */
	private void addAlarms(ArrayList<String> localNotificationsId) {
		if (localNotificationsId != null && !localNotificationsId.isEmpty()) {
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			// Reset all the potential local notifications
			if (mapLocalNotifications != null) {
				// Every loaded notification is cancelled first, so alarms for ids missing from the
				// list are dropped.
				for (LocalNotification localNotification : mapLocalNotifications.values()) {
					cancelAlarm(localNotification);
				}
			}

			// activate the local notifications with ids in the localNotificationsId list param
			for (String localNotificationId : localNotificationsId) {

				// Throws NullPointerException if init was never called. Only ids present in the
				// resources get an alarm.
				if (mapLocalNotifications.containsKey(localNotificationId)) {
					final LocalNotification localNotification = mapLocalNotifications.get(localNotificationId);
					addAlarm(localNotification);
				}
			}
		}
	}

	/**
	 * add alarm for a given {@link LocalNotification}
	 * 
	 * @param localNotification
	 */
	private void addAlarm(LocalNotification localNotification) {
		// The time is computed at scheduling time relative to now. A trigger already in the past
		// makes AlarmManager fire at once.
		final Calendar calendar = localNotification.getTriggerTime().getCalendar();
		final PendingIntent senderIntent = LocalNotificationFactory.getPendingIntent(context, localNotification);
		if (senderIntent != null) {
			// set is one-shot, so even the weekly variant fires once until setAlarms runs again.
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), senderIntent);
		}
	}

	/**
	 * delete calling the same PendingIntent
	 * 
	 * @param localNotification
	 */
	private void cancelAlarm(LocalNotification localNotification) {
		// Cancelling matches because getPendingIntent rebuilds the same component and request
		// code. Extras play no part in the match.
		final PendingIntent senderIntent = LocalNotificationFactory.getPendingIntent(context, localNotification);
		if (senderIntent != null) {
			alarmManager.cancel(senderIntent);
		}
	}
}
