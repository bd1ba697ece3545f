/*
 * Wraps the billing service for one package: startSetup must run first, because it stores the
 * service in a field that queryInventoryAsync and launchPurchaseFlow check, answering
 * IABHELPER_SETUP_NOT_DONE while it is null. An inventory query reads the owned purchases, then
 * optionally the product details, on a worker thread, and posts one result to the main looper. A
 * purchase is split into two calls: launchPurchaseFlow stores the request code, item type and
 * listener, and handleActivityResult, fed from the activity's result callback, uses them once.
 * Purchases read by either path pass verifyPurchase against the public key when one was given.
 */
package com.belberio.sdk.libappli.store.inapp.billing.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.PlayBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * IabHelper: talks to the Google Play in-app billing service (API version 3): setup, inventory
 * query and purchase flow. Results come back to the given listeners on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /**
     * Negative codes are the helper's own errors, kept apart from the service's non-negative codes
     * so one IabResult int can carry either; IabResult.isSuccess only tests for 0.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SETUP_NOT_DONE = -1009;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Passed on every service call; setup fails unless the service reports support for this
     * version with in-app items.
     */
    private static final int API_VERSION = 3;
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    private Context context;
    private String packageName;
    /**
     * Base64 public key of the application on Google Play. When set, purchases whose signature
     * does not match it are rejected.
     */
    private String signatureBase64;
    private boolean debugLog = false;
    private PlayBillingService service = null;
    /**
     * Bound to the main looper whatever thread builds the helper, so results posted from the
     * inventory worker thread reach the listener on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Purchase flow in progress: its request code, item type and listener.
     */
    private int purchaseRequestCode;
    /**
     * Kept because handleActivityResult must build the Purchase with its type, and the result
     * intent it receives does not carry one.
     */
    private String purchasingItemType;
    /**
     * Null means no flow is pending; handleActivityResult then ignores results, so it also marks
     * that each flow is answered only once.
     */
    private OnIabPurchaseFinishedListener purchaseListener = null;

    /**
     * Callback of {@link #startSetup}.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * Callback of {@link #queryInventoryAsync}.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Callback of {@link #launchPurchaseFlow}.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * @param ctx             {@link Context} of the caller
     * @param base64PublicKey {@link String} public key of the application, or null to accept
     *                        the purchases the service gives
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept rather than the caller's, so the helper does not hold on
        // to the activity that created it.
        context = ctx.getApplicationContext();
        packageName = context.getPackageName();
        signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Connects to the billing service and checks that it supports in-app products.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        service = PlayBillingService.getInstance();
        int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
        final IabResult result;
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // Cleared so later calls report setup not done instead of using a service that refused
            // in-app billing.
            service = null;
            result = new IabResult(response, "Error checking for billing v3 support");
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful");
        }
        logDebug(result.toString());
        // The listener runs on the caller's thread, before startSetup returns.
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Fetches the user's purchases and, if asked, the details of the given products, in a
     * background thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // This early answer is given directly on the caller's thread, not through mainHandler.
        if (service == null) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_SETUP_NOT_DONE,
                    "Billing is not set up"), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                int response = queryPurchases(inventory);
                // Details are fetched only after purchases succeed, and the first failing code is
                // the one reported; for example, if getPurchases answers 6, details are skipped
                // and the result carries 6.
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    response = querySkuDetails(inventory, moreSkus);
                }
                final IabResult result = new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful"
                                : "Error refreshing inventory");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is passed only on success, so a partly filled one from a
                        // failed details query is dropped and the listener gets null.
                        listener.onQueryInventoryFinished(result,
                                result.isSuccess() ? inventory : null);
                    }
                });
            }
        }, "iab-inventory").start();
    }

    /**
     * Starts the purchase of an in-app product.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, "");
    }

    /**
     * Starts the purchase of a product: asks the service for a buy intent and starts it. The
     * result comes through {@link #handleActivityResult}, or at once to the listener when the
     * service refuses.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_DONE,
                    "Billing is not set up"), null);
            return;
        }
        Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, packageName, sku, itemType,
                extraData);
        // Bundle.getInt gives 0 when the key is absent, so a bundle without a response code reads
        // as OK.
        int response = buyIntentBundle.getInt(PlayBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
        // Stored before the intent starts, so handleActivityResult can match the result; a later
        // launch overwrites them, so only the latest flow is tracked.
        purchaseRequestCode = requestCode;
        purchasingItemType = itemType;
        purchaseListener = listener;
        try {
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so a later activity result with this request code is not routed to a
            // listener that already got the failure.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send intent"), null);
        }
    }

    /**
     * Ends the purchase flow with the result of the buy intent.
     *
     * @return true if the result belonged to the purchase flow, false otherwise
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle its own request codes with the same result
        // callback.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before calling back, so each flow's listener is called at most once and a new
        // flow started from inside the callback keeps its own listener.
        purchaseListener = null;

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        // A missing response code defaults to OK, so RESULT_OK with purchase data and no code
        // counts as success.
        int responseCode = data.getIntExtra(PlayBillingService.RESPONSE_CODE,
                BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // RESULT_OK with code 0 parses and verifies the purchase; RESULT_OK with another code
        // reports that code; RESULT_CANCELED reports IABHELPER_USER_CANCELLED; any other result
        // code reports IABHELPER_UNKNOWN_PURCHASE_RESPONSE.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchase data"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data"), null);
                return true;
            }
            // Verification uses the raw string, since the signature covers those exact bytes; the
            // parsed purchase is still handed over on failure so the caller can see which item
            // failed.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
                    "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode,
                    "Problem purchasing item"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED,
                    "User canceled"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response"), null);
        }
        return true;
    }

    /**
     * Adds the user's in-app purchases to the inventory. Purchases failing the signature check
     * are left out.
     */
    private int queryPurchases(Inventory inventory) {
        Bundle ownedItems = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
        int response = ownedItems.getInt(PlayBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> dataList =
                ownedItems.getStringArrayList(PlayBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList =
                ownedItems.getStringArrayList(PlayBillingService.INAPP_DATA_SIGNATURE_LIST);
        if (dataList == null || signatureList == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        // Index i pairs each purchase string with its signature; a failed signature only skips
        // that purchase, while a parse error stops the whole query with IABHELPER_BAD_RESPONSE.
        for (int i = 0; i < dataList.size(); i++) {
            String purchaseData = dataList.get(i);
            String signature = signatureList.get(i);
            if (verifyPurchase(purchaseData, signature)) {
                try {
                    // Inventory keys purchases by sku, so two entries with the same sku leave only
                    // the later one.
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
                } catch (JSONException e) {
                    return IABHELPER_BAD_RESPONSE;
                }
            } else {
                Log.w(TAG, "Purchase signature verification failed, purchase left out");
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Adds the details of the given products to the inventory.
     */
    private int querySkuDetails(Inventory inventory, List<String> skus) {
        // With no skus the query succeeds without a service call and the inventory holds only
        // purchases.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle querySkus = new Bundle();
        // Copied into a new ArrayList because Bundle.putStringArrayList takes an ArrayList,
        // whatever List the caller gave.
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(skus));
        // Details are asked for in-app items only, matching the type used by queryPurchases.
        Bundle skuDetails = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP,
                querySkus);
        int response = skuDetails.getInt(PlayBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> details = skuDetails.getStringArrayList(PlayBillingService.DETAILS_LIST);
        if (details == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : details) {
            try {
                inventory.addSkuDetails(new SkuDetails(json));
            } catch (JSONException e) {
                return IABHELPER_BAD_RESPONSE;
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Checks the purchase data against its signature with the application's public key. Without
     * a key, the purchase is taken as the service gives it.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // With no key every purchase is accepted, even unsigned ones; a missing or empty signature
        // is rejected only when a key is set.
        if (signatureBase64 == null) {
            return true;
        }
        if (signature == null || signature.length() == 0) {
            return false;
        }
        try {
            // The key is decoded and parsed on each call; a key that fails to decode or parse
            // makes every check return false through the catch below, so no purchase passes.
            byte[] decodedKey = Base64.decode(signatureBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The UTF-8 bytes of the exact string are hashed, so any change to the JSON text, even
            // spacing, fails verification.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Writes only after enableDebugLogging(true); off by default.
     */
    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
