/*
 * Handles a push that opens a store item. If the main screen exists, it starts either the
 * rewarded-action screen or the product store, passing the item id, push id and fixed tracking
 * values in a Bundle. The push counts as done once ProductManager reports the item unlocked.
 */
package com.belberio.equalizerplus.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.sdk.libappli.stats.StatsManager;

import org.json.JSONObject;

public class PushOpenStore extends com.belberio.sdk.libappli.push.data.PushOpenStore {

    public PushOpenStore(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected boolean alreadyDone(Context context) {
        // True once the product for this push's store item id is unlocked, so a push for an item
        // the user already owns counts as handled.
        return ProductManager.getInstance().isProductUnlocked(getStoreItemId());
    }

    @Override
    protected void onDoAction(Context context) {
        statValidate();

        // Without a live MainActivity nothing opens, and only the click stat above has been
        // logged.
        if (MainActivity.instance != null) {

            final Intent intent;
            final String storeItemId = super.getStoreItemId();
            // Every store open from this path sends statsId "unknown".
            final String statsId = "unknown";
            final String pushId = super.getId();

            // The rewarded-action screen is chosen when the item has a rewarded action or is the
            // literal "openStoreInApps": id "openStoreInApps" opens RewardedActionActivity with
            // rewardedActionId "openStoreInApps", while an id with no rewarded action opens
            // StoreActivity under productId.
            if (RewardedActionManager.getInstance().hasRewardedAction(storeItemId)
                    || (storeItemId != null && "openStoreInApps".equals(storeItemId))) {
                intent = new Intent(context, RewardedActionActivity.class);
                intent.putExtras(buildStoreBundle(false, "rewardedActionId", storeItemId, statsId, pushId));
                StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_STORE_OPEN, StatsParseFactory.createBaseParams("EventId", "storeOpenPushDist"));
            } else {
                intent = new Intent(context, StoreActivity.class);
                intent.putExtras(buildStoreBundle(false, "productId", storeItemId, statsId, pushId));
                StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_STORE_OPEN, StatsParseFactory.createBaseParams("EventId", "storeOpenPushDist"));
            }
            context.startActivity(intent);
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

    /**
     * Builds the extras for either screen: extra is the key the item id goes under, doAction takes
     * openGamePadFragment, source is always "ad", and pushId is read from getId().
     */
    private Bundle buildStoreBundle(boolean openGamePadFragment, final String extra, final String id, final String trackingId, final String trackingName) {

        Bundle intent = new Bundle();

        intent.putBoolean("doAction", openGamePadFragment);
        intent.putString(extra, id);
        intent.putString("statsId", trackingId);
        intent.putString("source", "ad");
        intent.putString("pushId", getId());

        return intent;
    }
}
