package com.belberio.sdk.libappli.store.rewardedaction.tapjoy;

import android.content.DialogInterface;

/**
 * TapjoyMoreAppsClickListener: dialog button that opens the Tapjoy offer wall.
 */
public class TapjoyMoreAppsClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        TapjoyManager.getInstance().displayOfferwall();
    }
}
