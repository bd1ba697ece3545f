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
	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Each broadcast registers a new CallPhoneStateListener, and every registered one reacts
		// to later call state changes.
		telephonyManager.listen(new CallPhoneStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);
	}
}
