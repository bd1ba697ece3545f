/*
 * Passes the Google Play billing setup outcome to the app's initialization listener as a single
 * success flag; the listener is called without a null check, so it must not be null.
 */
package com.belberio.equalizerplus.store.inapp.billing.googleplay;

import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabHelper;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.IabResult;
import com.belberio.equalizerplus.store.inapp.billing.OnBillingInitializationListener;

public class OnIABSetupFinished implements IabHelper.OnIabSetupFinishedListener{

	OnBillingInitializationListener initializationListener = null;

	public OnIABSetupFinished(
			OnBillingInitializationListener initializationListener) {
		this.initializationListener = initializationListener;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		initializationListener.onInitialization(result.isSuccess());
	}
}
