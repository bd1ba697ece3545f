package com.belberio.equalizerplus.cohorte.localnotification;

import com.belberio.equalizerplus.utils.LogUtils;

/**
 * {@link LocalNotification} is a user local notification informations
 *
 *
 */
public class LocalNotification {
	/**
	 * LOG
	 */
	private static final String TAG = "LocalNotification";

	/**
	 * Unique id
	 */
	private String id;

	/**
	 * time and day when the notification must be display
	 */
	private LocalNotificationTriggerTime triggerTime;

	/**
	 * Unique android notification id
	 */
	private int notifId;

	/**
	 * OS notification bar informations
	 */
	private String title;
	private String text;
	private String ticker;

	/**
	 * Action when the user clicks on the notification
	 */
	private LocalNotificationAction localNotificationAction;

	/**
	 * Constructor
	 * 
	 * @param triggerTime
	 * @param id
	 * @param notifId
	 * @param title
	 * @param text
	 * @param ticker
	 * @param localNotificationAction
	 */
	public LocalNotification(LocalNotificationTriggerTime triggerTime, String id, int notifId, String title, String text, String ticker,
			LocalNotificationAction localNotificationAction) {
		// Fields are stored as given with no null checks. display() dereferences triggerTime, so a
		// notification built with a null trigger time throws there.
		this.id = id;
		this.triggerTime = triggerTime;
		this.notifId = notifId;
		this.title = title;
		this.text = text;
		this.ticker = ticker;
		this.localNotificationAction = localNotificationAction;
	}

	/**
	 * @return triggerTime
	 */
	public LocalNotificationTriggerTime getTriggerTime() {
		return triggerTime;
	}

	/**
	 * @return the localNotificationAction
	 */
	public LocalNotificationAction getLocalNotificationAction() {
		return localNotificationAction;
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return notifId
	 */
	public int getNotifId() {
		// notifId also serves as the PendingIntent request code for the alarm and as the id passed
		// to NotificationManager.notify. Two notifications sharing a notifId replace each other in
		// both places.
		return notifId;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return ticker
	 */
	public String getTicker() {
		return ticker;
	}

	/**
	 * Display all local notification informations
	 */
	public void display() {
		// Title, text and ticker are logged as is, so null values print as "null".
		LogUtils.logInfo(TAG, "localNotification : " + id + " - notifId : " + notifId + " - title : " + title + " - text : " + text + " - ticker : " + ticker);
		triggerTime.display();
	}
}
