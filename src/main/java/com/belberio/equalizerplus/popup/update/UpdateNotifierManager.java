package com.belberio.equalizerplus.popup.update;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton holding the newest known app version, persisted through
 * SerializationManager.
 */
public class UpdateNotifierManager implements ISerializable {

	private static final String TAG = "UpdateNotifierManager";
	private static final String SERIALIZATION_ID = "UpdateNotifierManager";

	private static UpdateNotifierManager instance = null;

	private String newestAppVersion;

	/**
	 * Accessor for manager
	 *
	 * @return a reference to manager
     */
	public static UpdateNotifierManager getInstance() {
		if (instance == null) {
			instance = new UpdateNotifierManager();
		}
		return instance;
	}

	/**
	 * Private constructor
	 */
	private UpdateNotifierManager() {
		// With the "0.0.0" default, an app at 1.2.3 counts as up to date until a newer value is
		// loaded or set.
		newestAppVersion = "0.0.0";

		// Without a SerializationManager the value is neither loaded nor registered for saving.
		if (SerializationManager.hasInstance()) {
			JSONObject jsonObject = SerializationManager.getInstance().load(SERIALIZATION_ID);
			unserialize(jsonObject);

			SerializationManager.getInstance().register(this);
		}
	}

	/**
	 * Release instance
	 */
	public void release() {
		// Only the static reference is cleared; the next getInstance builds a new manager and
		// loads again.
		instance = null;
	}



	/**************
	 * Settings
	 **************/

	/**
	 * Set the current newest application version available
	 *
	 * @param newestAppVersion
     */
	public void setNewestAppVersion(String newestAppVersion) {
		this.newestAppVersion = newestAppVersion;
	}

	/**
	 * Return the current newest application version available
	 *
	 * @return a string containing the application version
     */
	public String getNewestAppVersion() {
		return newestAppVersion;
	}

	/**
	 * Return if the application is up to date
	 * @return true if the application is up to date
     */
	public boolean isUpToDate() {
		// Parts are split on runs of dots and compared as integers: 1.10 vs 1.9 gives 10 > 9, so
		// up to date. A non-numeric part makes Integer.valueOf throw NumberFormatException.
		String[] tabVersionAppActual = ApplicationConfig.appVersion.split("[.]+");
		String[] tabVersionAppLatest = newestAppVersion.split("[.]+");

		int shortestSize = Math.min(tabVersionAppActual.length, tabVersionAppLatest.length);

		for (int i = 0; i < shortestSize; i++) {
			int value1 = Integer.valueOf(tabVersionAppActual[i]);
			int value2 = Integer.valueOf(tabVersionAppLatest[i]);

			if (value1 < value2) {
				return false;
			}
			else if (value1 > value2) {
				return true;
			}
		}

		// when the common parts are equal, the longer version is the newer one
		// (e.g. `3.0.0` is lower than `3.0.0.1`)
		return tabVersionAppActual.length >= tabVersionAppLatest.length;
	}



	/**************
	 * Serialize
	 **************/

	@Override
	public String getSerializationId() {
		return SERIALIZATION_ID;
	}

	@Override
	public JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("newestAppVersion", newestAppVersion);
		} catch (JSONException e) {
			LogUtils.logError(TAG, e.getLocalizedMessage());
			// Callers get null when the value cannot be written.
			jsonObject = null;
		}

		return jsonObject;
	}

	@Override
	public void unserialize(JSONObject jsonObject) {
		// A null object or a missing key keeps the current value.
		if (jsonObject != null) {
			if (jsonObject.has("newestAppVersion")) {
				try {
					newestAppVersion = jsonObject.getString("newestAppVersion");
				} catch (JSONException e) {
					LogUtils.logError(TAG, e.getLocalizedMessage());
				}
			}
		}
	}
}
