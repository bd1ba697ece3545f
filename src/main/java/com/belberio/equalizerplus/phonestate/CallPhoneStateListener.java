package com.belberio.equalizerplus.phonestate;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.service.MainService;
import com.belberio.equalizerplus.utils.LogUtils;

/**
 * PhoneStateListener that mutes the player while the phone is ringing and
 * unmutes it when the phone goes back to idle.
 */
public class CallPhoneStateListener extends PhoneStateListener {

	/* constants */
	private static final String TAG = "CallPhoneStateListener";

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			// unmute the player (mute code 1 : phone call)
			LogUtils.logDebug(TAG, "IDLE");
			// Mute code 1 stands for a phone call. The player is only touched while
			// MainService.instance exists.
			if (MainService.instance != null) {
				PlayerManager.getInstance().unmute(PlayerManager.MUTE_CALL);
			}

			break;
		// Answering leaves the mute set at RINGING in place. Only IDLE lifts it.
		case TelephonyManager.CALL_STATE_OFFHOOK:
			LogUtils.logDebug(TAG, "OFFHOOK");
			// do nothing
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			// mute the player (mute code 1 : phone call)
			LogUtils.logDebug(TAG, "RINGING");
			if (MainService.instance != null) {
				PlayerManager.getInstance().mute(PlayerManager.MUTE_CALL);
			}
			break;

		default:
			break;
		}
	}
}
