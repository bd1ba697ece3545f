/*
 * Describes a splash that promotes one related store id with a fixed set of resources, and
 * launches SplashActivity for it. display writes the intent extras that SplashActivity reads in
 * getSplashParams and sends back in its result, using the keys declared here.
 */
package com.belberio.equalizerplus.cohorte.splash;

import android.app.Activity;
import android.content.Intent;

import com.belberio.equalizerplus.cohorte.data.CohorteSplashInfo;

public class SplashId extends Splash {
	/**
	 * Intent extra keys shared by display, SplashActivity.getSplashParams and its result intent.
	 * Renaming one breaks that round trip.
	 */
	public static final String SPLASH_ID = "splashId";
	public static final String SPLASH_RELATED_ID = "splashRelatedId";
	public static final String SPLASH_CATEGORY_ID = "splashCategoryId";
	public static final String SPLASH_ACTION_ID = "splashActionId";
	public static final String SPLASH_COUNT_VALUE = "splashCountValue";
	public static final String SPLASH_STATS_ID = "splashStatsId";
	public static final String NOTIFICATION_ID = "notificationId";

	protected String relatedId = null;
	protected SplashIdResources resouces = null;

	public SplashId(String id, String relatedId, SplashIdResources res) {
		super(id);

		this.relatedId = relatedId;
		this.resouces = res;
	}
	
	public String getRelatedId() {
		return relatedId;
	}

	public SplashIdResources getResources() {
		return resouces;
	}

	@Override
	public void display(Activity activity, CohorteSplashInfo info, String value) {
		// Joins category, action and splash ids with underscores; for example, category "c",
		// action "a" and id "s" give "c_a_s".
		String statsId = info.getCategoryId() + "_" + info.getActionId() + "_"
				+ info.getId();

		Intent intent = new Intent(activity, SplashActivity.class);
		intent.putExtra(SPLASH_ID, id);
		intent.putExtra(SPLASH_RELATED_ID, relatedId);
		intent.putExtra(SPLASH_CATEGORY_ID, info.getCategoryId());
		intent.putExtra(SPLASH_ACTION_ID, info.getActionId());
		intent.putExtra(SPLASH_COUNT_VALUE, info.getCountValue());
		intent.putExtra(SPLASH_STATS_ID, statsId);
		intent.putExtra(NOTIFICATION_ID, value);

		// The caller's onActivityResult receives this request code together with the extras that
		// SplashActivity echoes back.
		activity.startActivityForResult(intent,
				4919);
	}
}
