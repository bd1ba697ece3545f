package com.belberio.equalizerplus.cohorte.localnotification;

import com.belberio.equalizerplus.utils.LogUtils;

import java.util.Calendar;

/**
 * {@link LocalNotificationTriggerTimeWeek} represents the time options for a {@link LocalNotification} periodically firing
 *
 *
 */
public class LocalNotificationTriggerTimeWeek extends LocalNotificationTriggerTime {
	/**
	 * LOG
	 */
	private static final String TAG = "LocalNotificationTriggerTimeWeek";

	/**
	 * Time data
	 */
	private int dayOfWeek;

	/**
	 * Constructor
	 * 
	 * @param dayOfWeek
	 * @param minimumDurationDays
	 * @param hour
	 */
	public LocalNotificationTriggerTimeWeek(int dayOfWeek, int minimumDurationDays, int hour) {
		super(minimumDurationDays, hour);
		this.dayOfWeek = dayOfWeek;
	}

	/**
	 * Override of the getCalendar in the super class, considering that the current time must also fill the dayOfWeek requirement.
	 */
	@Override
	public Calendar getCalendar() {
		// The base time already includes the minimum days and the hour. The weekday is then pushed
		// 0–6 days forward, so the delay is never shorter than minimumDurationDays.
		final Calendar calendar = super.getCalendar();

		// Get the day of week in current trigger time
		final int actualDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// Add the days to set the calendar trigger time to the necessary one
		if (dayOfWeek != actualDayOfWeek) {
			// dayOfWeek uses the Calendar values 1 (Sunday) to 7 (Saturday). For example, a
			// Thursday (5) base and a Monday (2) target give 2 - 5 = -3, plus 7 makes 4 days,
			// landing on Monday.
			int differenceDays = dayOfWeek - actualDayOfWeek;
			if (differenceDays < 0) {
				differenceDays += 7;
			}
			calendar.add(Calendar.DAY_OF_MONTH, differenceDays);
		}

		return calendar;
	}

	@Override
	public void display() {
		// The inherited minimumDurationDays and hour are logged together with dayOfWeek.
		LogUtils.logInfo(TAG, "LocalNotificationTriggerTimeWeek : minimumDurationDays : " + minimumDurationDays + " - hour : " + hour + " - dayOfWeek : " + dayOfWeek);
	}

}
