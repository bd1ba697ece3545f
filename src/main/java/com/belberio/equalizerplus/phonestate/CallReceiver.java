package com.belberio.equalizerplus.phonestate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Registers a CallPhoneStateListener to follow the call state.
 */
public class CallReceiver extends BroadcastReceiver {
	private static CallPhoneStateListener callPhoneStateListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Every broadcast registers the same shared CallPhoneStateListener, which reacts
		// to later call state changes.
		if (callPhoneStateListener == null) {
			callPhoneStateListener = new CallPhoneStateListener();
		}
		telephonyManager.listen(callPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}
}
