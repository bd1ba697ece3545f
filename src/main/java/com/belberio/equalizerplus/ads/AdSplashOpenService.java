package com.belberio.equalizerplus.ads;

import android.content.Context;
import android.content.Intent;

import com.belberio.equalizerplus.giftcard.GiftCardFragment;
import com.belberio.equalizerplus.settings.newversion.SettingsActivity;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyManager;

import java.util.Map;

/**
 * adSplashOpen implementation for services
 */
public class AdSplashOpenService extends com.belberio.sdk.libappli.ads.data.AdSplashOpenService {

    /**
     * Compared with getServiceId(); any other id makes onAction do nothing.
     */
    final static private String SERVICE_TAPJOY_OFFERWALL = "tapjoy-offerwall"; // key for tapjoy offerwall action
    final static private String SERVICE_GIFT_CARD = "gift-card"; // key for gift card action


    /**
     * Basic constructor
     */
    public AdSplashOpenService(Map<String, Object> rawParams) {
        super(rawParams);
    }


    /**
     * Called when the action on adsplash is clicked
     */
    @Override
    public void onAction(Context context, String pushId) {

        // Tapjoy Offerwall
        if (getServiceId().equals(SERVICE_TAPJOY_OFFERWALL)) {
            TapjoyManager.getInstance().displayOfferwall(); // display the offerwall
        }

        // Gift Card
        else if (getServiceId().equals(SERVICE_GIFT_CARD)) {
            // GiftCardFragment is a fragment: the settings screen opens it, named in its extra.
            Intent intent = new Intent(context, SettingsActivity.class); // Intent to the gift card screen
            intent.putExtra(SettingsActivity.FRAGMENT_TO_OPEN, GiftCardFragment.class.getName());
            // REORDER_TO_FRONT brings an existing instance forward instead of stacking a second
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); // set the intent flag
            context.startActivity(intent); // open the gift card screen
        }
    }


    /**
     * Return if the item is already done or displayed
     *
     * @return true if is already done, false else
     */
    @Override
    protected boolean alreadyDone(Context appliContext) {
        // Always false, so this splash is never skipped as already done.
        return false;
    }

}
