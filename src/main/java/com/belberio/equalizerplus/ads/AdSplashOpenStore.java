package com.belberio.equalizerplus.ads;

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

import java.util.Map;

/**
 * adSplashOpen implementation for store actions
 */
public class AdSplashOpenStore extends com.belberio.sdk.libappli.ads.data.AdSplashOpenStore {

    /**
     * Basic constructor
     */
    public AdSplashOpenStore(Map<String, Object> rawParams) {
        super(rawParams);
    }

    /**
     * check product items validity
     */
    @Override
    public boolean alreadyDone(Context context) {
        // A store splash counts as done once its item is unlocked as a product or its rewarded
        // action has been completed.
        return ProductManager.getInstance().isProductUnlocked(getStoreItemId())
                || RewardedActionManager.getInstance().hasAlreadyDone(getStoreItemId());
    }


    /**
     * Called when the action on adsplash is clicked
     */
    @Override
    public void onAction(Context context, String pushId) {

        // Clicks are ignored unless MainActivity exists, because store screens are opened on top
        // of it.
        if (MainActivity.instance == null) {
            return;
        }

        Intent intent;

        // check if need to open storeActivity :
        // MainActivity must be already opened for click

        String productId = getStoreItemId();
        // Ad-opened store screens always report "unknown" as their stats id.
        String statsId = "unknown";
        String splashId = getId();

        //Check for rewarded action false
        if (RewardedActionManager.getInstance().hasRewardedAction(productId) || (productId != null && "openStoreInApps".equals(productId))) {

            // open rewarded action
            StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_STORE_OPEN,
                    StatsParseFactory.createBaseParams("EventId", "storeOpenAd"));

            // Rewarded-action items and the "openStoreInApps" id open this screen with no extras,
            // so the product id is not passed on.
            intent = new Intent(context, RewardedActionActivity.class);

        } else {

            // open product detail
            StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_STORE_OPEN,
                    StatsParseFactory.createBaseParams("EventId", "storeOpenAd"));

            // Product detail gets doAction=true and the product id under the key "productId".
            intent = new Intent(context, StoreActivity.class);

            Bundle b = buildStoreBundle(true, "productId", productId, statsId, splashId);
            intent.putExtras(b);
        }

        // No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity.
        context.startActivity(intent);

    }

    /**
     * used for openning store action
     *
     * @param doAction true for opening product detail activity
     * @param action   key for action
     * @param param    param of the action
     * @param statsId  used for stats
     * @param splashId used for stats
     * @return bundle of all pipe arguments
     */
    private Bundle buildStoreBundle(boolean doAction, String action, String param, String statsId, String splashId) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("doAction", doAction);
        // The action argument is the key, so param is stored under whatever key the caller gives,
        // e.g. "productId".
        bundle.putString(action, param);
        bundle.putString("statsId", statsId);
        // The source is always "ad" for bundles built here.
        bundle.putString("source", "ad");
        bundle.putString("splashId", splashId);

        return bundle;
    }
}
