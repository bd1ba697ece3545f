package com.belberio.equalizerplus.cohorte.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link LocalNotificationFactory} is used to produce all the localNotification objects and functions
 *
 */
public class LocalNotificationFactory {

	/**
	 * LOG
	 */
	private static final String TAG = "LocalNotificationFactory";

	/*
	 * Intent Keys
	 */
	public static final String NOTIFICATION_ID_KEY = "LocalNotificationToolsNotificationIdKey";
	/**
	 * These keys are written in getPendingIntent and read back in displayLocalNotification, so
	 * both sides must use the same constants.
	 */
	public static final String NOTIFICATION_NOTIF_ID_KEY = "LocalNotificationToolsNotificationNotifIdKey";
	public static final String NOTIFICATION_TITLE_KEY = "LocalNotificationToolsNotificationTitleKey";
	public static final String NOTIFICATION_TEXT_KEY = "LocalNotificationToolsNotificationTextKey";
	public static final String NOTIFICATION_TICKER_KEY = "LocalNotificationToolsNotificationTickerKey";
	public static final String NOTIFICATION_ACTION_KEY = "LocalNotificationToolsNotificationActionKey";

	/**
	 * Every loaded notification gets exactly one extra under this key, holding its initiator
	 * string from resources.
	 */
	public static final String EXTRAS_KEY_OPEN_APP_INITIATOR = "openAppInitiator";

	/**
	 * JSON keys of a serialized action
	 */
	public static final String JSON_ACTIVITY_KEY = "activity";
	public static final String JSON_EXTRAS_KEY = "extras";

	/**
	 * Load the Hashmap of {@link LocalNotification} from the resource arrays
	 * 
	 * @param context
	 * @return
	 */
	public static HashMap<String, LocalNotification> loadLocalNotifications(Context context) {
		Resources res = context.getResources();
		// All arrays are read by the index of ids. Each one must be at least as long as ids, or
		// the loop throws ArrayIndexOutOfBoundsException.
		String[] ids = res.getStringArray(R.array.string_array_local_notification_id);
		String[] titles = res.getStringArray(R.array.string_array_local_notification_title);
		String[] texts = res.getStringArray(R.array.string_array_local_notification_text);
		String[] tickers = res.getStringArray(R.array.string_array_local_notification_ticker);
		int[] notifIds = res.getIntArray(R.array.string_array_local_notification_notif_id);
		int[] hours = res.getIntArray(R.array.string_array_local_notification_hour);
		int[] daysOfWeek = res.getIntArray(R.array.string_array_local_notification_day_of_week);
		int[] minDurationDays = res.getIntArray(R.array.string_array_local_notification_min_duration_days);
		String[] actionInitiators = res.getStringArray(R.array.string_array_local_notification_action_initiator);

		HashMap<String, LocalNotification> mapLocalNotifications = new HashMap<String, LocalNotification>();

		// create a LocalNotification object for each id
		int length = ids.length;
		for (int i = 0; i < length; i++) {
			// create a TriggerTime corresponding to the conditions
			final LocalNotificationTriggerTime triggerTime;
			// A negative day of week means a one-shot trigger. Zero or more selects the weekly
			// variant, which compares it against Calendar.DAY_OF_WEEK (1 = Sunday to 7 =
			// Saturday).
			if (daysOfWeek[i] >= 0) {
				// triggerTime for firing every week
				triggerTime = new LocalNotificationTriggerTimeWeek(daysOfWeek[i], minDurationDays[i], hours[i]);
			} else {
				// triggerTime for firing one time
				triggerTime = new LocalNotificationTriggerTime(minDurationDays[i], hours[i]);
			}

			// set actionInitiator
			final HashMap<String, String> extras = new HashMap<String, String>();
			extras.put(EXTRAS_KEY_OPEN_APP_INITIATOR, actionInitiators[i]);

			// The activity is left unset, so the default class name from ApplicationConfig is used
			// when the notification is displayed.
			final LocalNotificationAction localNotificationAction = new LocalNotificationAction();
			localNotificationAction.setExtras(extras);

			// Create the LocalNotificationObject
			LocalNotification localNotifiaction = new LocalNotification(triggerTime, ids[i], notifIds[i], titles[i], texts[i], tickers[i], localNotificationAction);

			// If an id appears twice, the later entry replaces the earlier one.
			mapLocalNotifications.put(ids[i], localNotifiaction);
		}

		return mapLocalNotifications;
	}

	/**
	 * Return a PendingIntent build with a {@link LocalNotification}
	 * 
	 * @param context
	 * @param localNotification
	 * @return the intent to be scheduled
	 */
	public static PendingIntent getPendingIntent(Context context, LocalNotification localNotification) {

		final Intent intent = new Intent(context, LocalNotificationBroadcastReceiver.class);
		// putExtra to the user intent the minimum requirements to create a cohorteNotification
		intent.putExtra(NOTIFICATION_ID_KEY, localNotification.getId());
		intent.putExtra(NOTIFICATION_NOTIF_ID_KEY, localNotification.getNotifId());
		intent.putExtra(NOTIFICATION_TITLE_KEY, localNotification.getTitle());
		intent.putExtra(NOTIFICATION_TEXT_KEY, localNotification.getText());
		intent.putExtra(NOTIFICATION_TICKER_KEY, localNotification.getTicker());

		final LocalNotificationAction localNotificationAction = localNotification.getLocalNotificationAction();
		if (localNotificationAction != null) {
			// The action travels as a JSON string and is rebuilt by jsonToAction in the receiver.
			intent.putExtra(NOTIFICATION_ACTION_KEY, LocalNotificationFactory.actionToJson(localNotificationAction));
		}
		// Flags 0 returns an existing matching PendingIntent unchanged. Intent matching ignores
		// extras, so an earlier broadcast with the same notifId keeps its old extras.
		PendingIntent pdintent = PendingIntent.getBroadcast(context, localNotification.getNotifId(), intent, 0);

		return pdintent;
	}

	/**
	 * Verify that the intent is correct
	 * 
	 * @param intent
	 * @return true if the intent contains all necessary keys, false otherwise
	 */
	public static boolean verifyIntentKeys(Intent intent) {
		if (intent.hasExtra(NOTIFICATION_ID_KEY) && intent.hasExtra(NOTIFICATION_TITLE_KEY) && intent.hasExtra(NOTIFICATION_TEXT_KEY)
				&& intent.hasExtra(NOTIFICATION_TICKER_KEY)) {
			return true;
		}
		return false;
	}

	/**
	 * Remove all the cohorte notifications
	 * 
	 * @param context
	 */
	public static void removeNotificaiton(Context context) {
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only local ones.
		notificationManager.cancelAll();
	}

	/**
	 * Display a notification based on the intent values
	 * 
	 * @param context
	 * @param intent
	 */
	public static void displayLocalNotification(Context context, Intent intent) {
		// Get the extras from the intent
		String title = intent.getStringExtra(NOTIFICATION_TITLE_KEY);
		String text = intent.getStringExtra(NOTIFICATION_TEXT_KEY);
		String ticker = intent.getStringExtra(NOTIFICATION_TICKER_KEY);
		// A missing notif id yields 0, which is then used as the notification id.
		int notifId = intent.getIntExtra(NOTIFICATION_NOTIF_ID_KEY, 0);
		String id = intent.getStringExtra(NOTIFICATION_ID_KEY);

		// If the intent contains an action, get the stringified action from which we will build an Action object
		LocalNotificationAction localNotificationAction = null;
		if (intent.hasExtra(NOTIFICATION_ACTION_KEY)) {
			String jsonAction = intent.getStringExtra(NOTIFICATION_ACTION_KEY);
			localNotificationAction = LocalNotificationFactory.jsonToAction(jsonAction);
		}

		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create a notification to be displayed
		final Intent pendingNotificationAppIntent = new Intent();
		// Clear the activities above the target one in the stack and reuse it if on top
		pendingNotificationAppIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// set required values if they aren't present
		String packageName = ApplicationConfig.packageNameNotification;
		String className = ApplicationConfig.classNameNotification;

		// Get am intent from the action, that will lead to the activity we will display
		if (localNotificationAction != null) {
			// get the activity from the action if it exists
			if (localNotificationAction.getActivity() != null) {
				// Only the class part changes. The package always comes from ApplicationConfig.
				className = localNotificationAction.getActivity();
			}

			// get the extras from the action if it exists
			if (localNotificationAction.getExtras() != null) {
				for (Map.Entry<String, String> entry : localNotificationAction.getExtras().entrySet()) {
					pendingNotificationAppIntent.putExtra(entry.getKey(), entry.getValue());
				}
			}
		}
		// The id is written after the action extras, so it overrides an action extra with the same
		// key.
		pendingNotificationAppIntent.putExtra(NOTIFICATION_ID_KEY, id);

		// Define the OPENING ORIGIN Notification
		pendingNotificationAppIntent.putExtra("openOrigin", "storeOpenPushLoc");

		// The class name is appended directly to the package, so it must start with a dot. For
		// example, "a.b" + ".Main" gives "a.b.Main".
		pendingNotificationAppIntent.setComponent(new ComponentName(packageName, packageName + className));

		// Request code notifId with FLAG_UPDATE_CURRENT gives each notification id its own content
		// PendingIntent. A later call with the same notifId replaces that notification's extras.
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, notifId, pendingNotificationAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Define the Notification to be displayed
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setContentText(text);

		builder.setTicker(ticker);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_notificationbar);
		builder.setContentIntent(pendingNotificationIntent);

		Notification notification = builder.build();

		// The notification is removed when the user clicks on it
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Display the notification
		notificationManager.notify(notifId, notification);
	}

	/**
	 * Convert an {@link LocalNotificationAction} to a json in a String format
	 * 
	 * @param notifAction
	 * @return
	 */
	public static String actionToJson(LocalNotificationAction notifAction) {
		JSONObject jsonObjet = new JSONObject();
		try {

			// Put the activity in json
			jsonObjet.put(LocalNotificationFactory.JSON_ACTIVITY_KEY, notifAction.getActivity());

			// For each extras of the notification action
			JSONArray extrasJsonArray = new JSONArray();
			// getExtras() must not be null. A NullPointerException here is not caught by the
			// JSONException handler.
			for (Map.Entry<String, String> entry : notifAction.getExtras().entrySet()) {
				JSONObject extraJson = new JSONObject();
				// Each extra becomes its own single-key object, e.g.
				// {"extras":[{"openAppInitiator":"x"}]}.
				extraJson.put(entry.getKey(), entry.getValue());
				extrasJsonArray.put(extraJson);
			}

			// Put the extras in json if the notification action have extras
			if (!notifAction.getExtras().entrySet().isEmpty()) {
				jsonObjet.put(LocalNotificationFactory.JSON_EXTRAS_KEY, extrasJsonArray);
			}

		} catch (JSONException e) {
			// On a JSON error the partly built object is still serialized and returned.
			LogUtils.logError(TAG, e.getLocalizedMessage());
		}

		return jsonObjet.toString();
	}

	/**
	 * Parse an json in String format to an {@link LocalNotificationAction}
	 * 
	 * @param jsonString
	 * @return
	 */
	public static LocalNotificationAction jsonToAction(String jsonString) {

		final LocalNotificationAction localNotificationAction = new LocalNotificationAction();

		try {
			// create a JSONObject from the String
			JSONObject jsonObjet = new JSONObject(jsonString);

			// get the activity attribute if present
			String activity = null;
			if (jsonObjet.has(LocalNotificationFactory.JSON_ACTIVITY_KEY)) {
				// The cast throws ClassCastException, which is not caught, if "activity" holds a
				// non-string value.
				activity = (String) jsonObjet.get(LocalNotificationFactory.JSON_ACTIVITY_KEY);
			}
			localNotificationAction.setActivity(activity);

			// get the extras of the action if present
			HashMap<String, String> extras = new HashMap<String, String>();
			if (jsonObjet.has(LocalNotificationFactory.JSON_EXTRAS_KEY)) {
				// get the JSONArray containing the extras
				JSONArray extrasArray = (JSONArray) jsonObjet.get(LocalNotificationFactory.JSON_EXTRAS_KEY);

				// Fill the extras of the notification action with the extras temporary HashMap
				for (int i = 0; i < extrasArray.length(); i++) {
					// Each element must be a JSON object, or getJSONObject throws and the
					// remaining extras are skipped.
					JSONObject extraJson = extrasArray.getJSONObject(i);
					Iterator<String> extraIterator = extraJson.keys();
					while (extraIterator.hasNext()) {
						String key = (String) extraIterator.next();
						// getString turns non-string values such as numbers into their string
						// form.
						String value = extraJson.getString(key);
						// If a key appears in several objects, the last one wins.
						extras.put(key, value);
					}
				}
				localNotificationAction.setExtras(extras);
			} else {
				localNotificationAction.setExtras(null);
			}

		} catch (JSONException e) {
			// On a parse error the action is returned with whatever fields were set before the
			// failure. Its extras stay as the default constructor left them.
			e.printStackTrace();
		}
		return localNotificationAction;
	}

}
