/*
 * Opens the app from a push by starting LoadingActivity with FLAG_ACTIVITY_CLEAR_TOP, which drops
 * activities above an existing LoadingActivity, and tags the start with openOrigin
 * "openNotificationDist"; initConfigs hands configuration to InitializationThread.
 */
package com.belberio.equalizerplus.push;

import android.content.Intent;

import com.belberio.equalizerplus.InitializationThread;
import com.belberio.equalizerplus.LoadingActivity;
import com.belberio.sdk.libappli.activities.IActivityManaged;

public class PushActivity extends com.belberio.sdk.libappli.push.PushActivity implements IActivityManaged {

	@Override
	public void launchApplication() {
		Intent intentPushAction = new Intent(this, LoadingActivity.class);
		intentPushAction.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentPushAction.putExtra("openOrigin", "openNotificationDist");
		startActivity(intentPushAction);
	}

	@Override
	public void initConfigs() {
		InitializationThread.initConfigs(getApplicationContext());
	}
}
