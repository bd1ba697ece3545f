package com.belberio.equalizerplus.giftcard;

import com.belberio.equalizerplus.store.product.CryptoUtils;
import com.belberio.sdk.utils.device.DeviceInformation;

public class GiftCardChecker {

    private static final String preToken = "PRE_TOKEN_PLACEHOLDER";
    private static final String postToken = "POST_TOKEN_PLACEHOLDER";

    /**
     * Check that the given hash matches the hash generated from the productID and the device id.
     *
     * @param productID
     * @param hash
     * @return true if the hash generated matches with the one passed in parameter
     */
    public static boolean checkGiftCard(String productID, String hash) {
        // We attached our token just before and after the productID + device id
        String hashToCheck = CryptoUtils.MD5(preToken + productID + DeviceInformation.getInstance().getDeviceid() + postToken);
        boolean match = false;
        if (hashToCheck.equals(hash)) {
            match = true;
        }
        return match;
    }

}
