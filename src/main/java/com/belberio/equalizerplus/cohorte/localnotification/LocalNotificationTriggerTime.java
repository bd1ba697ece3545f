package com.belberio.equalizerplus.cohorte.localnotification;

import com.belberio.equalizerplus.utils.LogUtils;

import java.util.Calendar;

/**
 * {@link LocalNotificationTriggerTime} represents the time options for a {@link LocalNotification}
 *
 *
 */
public class LocalNotificationTriggerTime {

	/**
	 * LOG
	 */
	private static final String TAG = "LocalNotificationTriggerTime";

	/**
	 * Time data
	 */
	protected int minimumDurationDays;
	protected int hour;

	/**
	 * Constructor
	 * 
	 * @param minimumDurationDays
	 * @param hour
	 */
	public LocalNotificationTriggerTime(int minimumDurationDays, int hour) {
		this.minimumDurationDays = minimumDurationDays;
		this.hour = hour;
	}

	/**
	 * build a Calendar in which the data have been set for trigger time
	 * 
	 * @return
	 */
	public Calendar getCalendar() {
		// The calculation starts from the current date and time.
		final Calendar calendar = Calendar.getInstance();

		// Set min durationDays from now
		calendar.add(Calendar.DAY_OF_MONTH, minimumDurationDays);

		// Set hours and minutes and seconds
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		return calendar;
	}

	/**
	 * display informations about LocalNotificationTriggerTime
	 */
	public void display() {
		LogUtils.logInfo(TAG, "minimumDurationDays : " + minimumDurationDays + " - hour : " + hour);
	}

}
