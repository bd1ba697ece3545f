/*
 * Forwards each notification button broadcast's action to the running service, dropping it when no
 * service instance exists.
 */
package com.belberio.equalizerplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBarIntentReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (MainService.instance != null)
		{
			MainService.instance.notificationBarAction(intent.getAction());
		}
	}
}
