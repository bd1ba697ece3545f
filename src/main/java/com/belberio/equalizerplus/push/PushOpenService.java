/*
 * Handles a push that opens an in-app service named by its service id: either the offerwall
 * through TapjoyManager or the gift card screen inside SettingsActivity. Like the other push
 * types, it logs push click and display events.
 */
package com.belberio.equalizerplus.push;

import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.giftcard.GiftCardFragment;
import com.belberio.equalizerplus.settings.newversion.SettingsActivity;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyManager;

import org.json.JSONObject;

public class PushOpenService extends com.belberio.sdk.libappli.push.data.PushOpenService {

    private static final String SERVICE_TAPJOY_OFFERWALL = "tapjoy-offerwall";
    private static final String SERVICE_GIFT_CARD = "gift-card";


    public PushOpenService(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected boolean alreadyDone(Context context) {
        // Returning false means this push is never treated as already done, whatever the service.
        return false;
    }

    @Override
    protected void onDoAction(Context context) {
        // The click is logged before dispatch, so it is counted even when the service id matches
        // neither constant and nothing opens.
        statValidate();

        if(getServiceId().equals(SERVICE_TAPJOY_OFFERWALL)) {
            TapjoyManager.getInstance().displayOfferwall();
        }
        else if(getServiceId().equals(SERVICE_GIFT_CARD)) {

            // GiftCardFragment is a fragment: the settings screen opens it, named in its extra.
            final Intent giftCardIntent = new Intent(context, SettingsActivity.class);
            giftCardIntent.putExtra(SettingsActivity.FRAGMENT_TO_OPEN, GiftCardFragment.class.getName());
            // REORDER_TO_FRONT brings an existing SettingsActivity forward instead of stacking a
            // new instance on top.
            giftCardIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(giftCardIntent);
        }
    }

    @Override
    protected void statValidate() {
        System.out.println("stat click");
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_PUSH, StatsParseFactory.createExtendedParams("EventId", "click", null, this.id));
    }

    @Override
    protected void statOpened() {
        System.out.println("stat display");
        StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_PUSH, StatsParseFactory.createExtendedParams("EventId", "display", null, this.id));
    }
}
