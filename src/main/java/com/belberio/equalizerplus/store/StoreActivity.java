/*
 * Shows a purchase screen for one in-app product and hands the purchase to the billing manager
 * held by MainService. onCreate picks the product id from the extras, trying it with and then
 * without ApplicationConfig.productPackageName, and otherwise falls back to the promotion id or
 * the full pack. It then fills in the prices and logs a view event. Both buy buttons, and an
 * optional automatic start, call purchaseProduct with the stored id and stats params. The activity
 * registers itself as MainService's purchase listener, so billing results come back through the
 * onPurchase callbacks, and activity results are first offered to the billing manager.
 */
package com.belberio.equalizerplus.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.service.MainService;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.product.ProductPrice;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.equalizerplus.utils.DialogUtils;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.store.inapp.billing.InAppBillingManager;
import com.belberio.sdk.libappli.store.inapp.billing.OnBillingPurchaseListener;
import com.belberio.sdk.libappli.store.inapp.billing.model.PurchaseInfo;

import java.util.List;

/**
 * StoreActivity: Offer store to purchase app upgrade.
 *
 */
public class StoreActivity extends Activity implements OnBillingPurchaseListener {
    public static final String ARG_STATS_ID = "statsId";

    // product id, with or without the product package name prefix
    public static final String ARG_PRODUCT_ID = "productId";
    /**
     * When this boolean extra is true, onCreate starts the purchase at once instead of waiting for
     * a button tap.
     */
    public static final String ARG_DO_ACTION = "doAction";
    public static final String ARG_REWARDED_ACTION_ID = "rewardedActionId";

    /**
     * In-app billing manager, initiate purchase.
     */
    private InAppBillingManager inAppBillingManager = null;
    /**
     * Set when onCreate starts the purchase from ARG_DO_ACTION. onPurchaseUserCancel reads it to
     * choose between leaving for the rewarded action screen (false) and staying on the store while
     * clearing the flag (true).
     */
    private boolean automaticPurchase = false;

    /**
     * product to buy, also used if Store is called with ARG_DO_ACTION
     */
    private String productToBuyAfterInit = null;

    /**
     * stats params for after inApp Billing initialization.
     */
    private StatsParams statsParamsForAfterInit = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);

        boolean isProductSet = false;

        Bundle extras = getIntent().getExtras();

        // Needs the layout set just above; the view lookups in initInterface and later in
        // initPrice depend on it.
        initInterface();

        // Registering this activity as listener makes MainService route purchase results to the
        // callbacks below. The manager kept here is checked for null in onActivityResult and
        // purchaseProduct.
        inAppBillingManager = MainService.instance.getInAppBillingManager();
        MainService.instance.setInAppPurchaseListener(this);

        // Default stats params, used only when the intent carries no extras; with extras they are
        // replaced by params read from the bundle.
        statsParamsForAfterInit = new StatsParams("store", EnumActionInitiator.user);
        Product productToBuy = null;

        if (extras != null) {
            if (extras.getString(ARG_PRODUCT_ID) != null) {
                // The prefixed form is tried first: an extra "x" is looked up as
                // productPackageName + "x". productToBuyAfterInit keeps whichever form
                // ProductManager knew, because that string is later passed to billing as the sku.
                productToBuyAfterInit = ApplicationConfig.productPackageName + extras.getString(ARG_PRODUCT_ID);

                productToBuy = ProductManager.getInstance().getProductById(productToBuyAfterInit);

                if (productToBuy == null) {
                    // fall back to the id without the package name prefix
                    productToBuyAfterInit = extras.getString(ARG_PRODUCT_ID);

                    productToBuy = ProductManager.getInstance().getProductById(extras.getString(ARG_PRODUCT_ID));
                }

                // If neither form is known, isProductSet stays false and the fallback below
                // overwrites the id.
                if (productToBuy != null) {
                    isProductSet = true;
                }
            }

            statsParamsForAfterInit = new StatsParams();
            statsParamsForAfterInit.extractParams(extras);
        }

        // With no usable product extra, the promotion id is used if ProductManager knows it,
        // otherwise the full pack. Either way the product shown is the one of the chosen id.
        if (isProductSet == false) {
            productToBuyAfterInit = ApiPromotionStoreManager.getInstance().getDiscount();

            if (productToBuyAfterInit == null || ProductManager.getInstance().getProductById(productToBuyAfterInit) == null) {
                productToBuyAfterInit = ApplicationConfig.idProductFullPack;
            }
            // productToBuy can still be null here if the full pack id is unknown too; the price
            // display then takes its fallback branch.
            productToBuy = ProductManager.getInstance().getProductById(productToBuyAfterInit);
        }

        String normalPrice;
        String discountUserPrice;

        // The undiscounted price comes from the product's real id and the shown price from the
        // chosen id. A promotion id therefore yields two prices and its reduction, while choosing
        // the real id gives two equal strings.
        if (productToBuy != null && productToBuy.getPrice() != null) {
            ProductPrice productPrice = productToBuy.getProductPriceForId(productToBuyAfterInit);
            normalPrice = productToBuy.getPriceForId(productToBuy.getRealId());
            discountUserPrice = productToBuy.getPriceForId(productToBuyAfterInit);
            initPrice(normalPrice, discountUserPrice, productPrice.getReduction());
        } else {
            // No known product or no price: only ApplicationConfig.packPrice is shown, and
            // discount 0 hides the normal price and the badge.
            initPrice(null, ApplicationConfig.packPrice, 0);
        }

        if (productToBuy != null) {
            // Logs the store view with the product's real id and the splash and push ids from the
            // stats params.
            StatsManager.getInstance().logEvent(
                    0,
                    3,
                    StatsParseFactory.createExtendedParams("ProductId", productToBuy.getRealId(), statsParamsForAfterInit.splashId, statsParamsForAfterInit.pushId)
            );
        }

        // Bundle.getBoolean returns false for an absent key, so only an explicit true starts the
        // purchase here.
        if (extras != null && extras.getBoolean(ARG_DO_ACTION)) {
            automaticPurchase = true;
            purchaseProduct(true, productToBuyAfterInit, statsParamsForAfterInit);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager sees the result first. Default handling runs only when there is no
        // manager or the manager reports the result unhandled.
        if (inAppBillingManager == null || inAppBillingManager.handleActivityResult(requestCode, resultCode, data) == false) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Handle-correct field graphics and button events.
     */
    private void initInterface() {
        ImageView storeTitle = (ImageView) findViewById(R.id.store_title_unlock);
        // currentApp 0 only sets the free title drawable. Any other value sets the pro drawable,
        // hides the feature list and shows the photo container, and each of those views is
        // null-checked before use.
        if (ApplicationConfig.currentApp == 0) {

            storeTitle.setImageDrawable(getResources().getDrawable(R.drawable.store_logo_free));

        } else {
            storeTitle.setImageDrawable(getResources().getDrawable(R.drawable.store_logo_pro));

            View functionalitylist = findViewById(R.id.store_functionality_list);
            if (functionalitylist != null) {
                functionalitylist.setVisibility(View.INVISIBLE);
            }
            View photoContainer = findViewById(R.id.store_photo_container);
            if (photoContainer != null) {
                photoContainer.setVisibility(View.VISIBLE);
            }
        }

        initButtons();
    }

    /**
     * Handle-correct button events
     */
    private void initButtons() {
        // The button and its arrow start the same purchase; each is wired only if findViewById
        // returns it.
        RelativeLayout getIt = (RelativeLayout) findViewById(R.id.store_get_it_button);
        RelativeLayout getItArrow = (RelativeLayout) findViewById(R.id.store_get_it_arrow);

        if (getIt != null) {
            getIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are read at tap time, so the tap uses the id and params that
                    // onCreate settled on.
                    purchaseProduct(false, productToBuyAfterInit, statsParamsForAfterInit);
                }
            });
        }

        if (getItArrow != null) {
            getItArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    purchaseProduct(false, productToBuyAfterInit, statsParamsForAfterInit);
                }
            });
        }
    }

    /**
     * Display the prices and the discount.
     *
     * @param normalPrice price without discount, or null to hide it
     * @param userPrice   price the user pays
     * @param discount    reduction in percent, 0 to hide it
     */
    private void initPrice(String normalPrice, String userPrice, int discount) {
        TextView normalPriceTxt = (TextView) findViewById(R.id.store_normal_price);
        TextView discountPriceTxt = (TextView) findViewById(R.id.store_discount_price);
        TextView discouontTxt = (TextView) findViewById(R.id.store_discount);
        RelativeLayout discountContainer = (RelativeLayout) findViewById(R.id.store_discount_container);

        // The normal price and badge are filled only if all three views exist. A null normalPrice
        // or a zero discount makes the normal price INVISIBLE, which keeps its space, and the
        // discount container GONE.
        if (normalPriceTxt != null && discouontTxt != null && discountContainer != null) {
            if (normalPrice != null && discount != 0) {
                normalPriceTxt.setText(normalPrice);
                // For example, discount 30 gives "-30%".
                discouontTxt.setText("-" + discount + "%");
            } else {
                normalPriceTxt.setVisibility(View.INVISIBLE);
                discountContainer.setVisibility(View.GONE);
            }
        }

        if (discountPriceTxt != null) {
            // The price the user pays is set whenever its view exists, with or without a discount.
            discountPriceTxt.setText(userPrice);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        List<Product> products = ProductManager.getInstance().getProducts();
        Product product = products.get(0);
    }


    /**
     * Display the rewarded action screen.
     */
    public void displayRewardedActionActivity() {
        Intent rewardedActivity = new Intent(this, RewardedActionActivity.class);
        startActivity(rewardedActivity);
    }

    /**
     * Activate purchase of product specified by it's sku.
     *
     * @param sku {@link String}
     */
    private void purchaseProduct(boolean automaticPurchase, String sku, StatsParams statsParams) {
        // Nothing happens unless the sku is a known product and the manager exists, is initialized
        // and has received its inventory. A tap before the inventory arrives does nothing and
        // shows no message.
        Product product = ProductManager.getInstance().getProductById(sku);
        if (product != null) {
            if (inAppBillingManager != null && inAppBillingManager.isInitialized() && inAppBillingManager.isInventoryReceived()) {
                inAppBillingManager.initiatePurchase(this, sku, false, null, null);
            }
        }
    }

    @Override
    public void onPurchaseFailed() {
        // The error dialog appears only for platform 0, the value for which buildBillingManager
        // creates the Google Play manager; other platforms show nothing here.
        if (ApplicationConfig.appPlatform == 0) {
            DialogUtils.displayErrorDialog(this, R.string.error, R.string.error_billing_transaction_failed);
        }
    }

    @Override
    public void onPurchaseUserCancel() {

        // Cancelling a manual purchase opens the rewarded action screen and closes the store.
        // After an automatic purchase, the first cancel only clears the flag and keeps the store
        // open, so a later manual cancel takes the first branch.
        if (automaticPurchase == false) {

            // show the rewarded action screen
            displayRewardedActionActivity();
            finish();

        } else {
            // automatic purchase mode: only reset the flag
            automaticPurchase = false;
        }
    }

    @Override
    public void onPurchaseSuccess(final String sku, PurchaseInfo purchaseInfo, String source, EnumActionInitiator initiator) {

        // Results for skus that ProductManager doesn't know are ignored: no dialog, no unlock and
        // no event.
        Product product = ProductManager.getInstance().getProductById(sku);

        if (product != null) {
            if (ApplicationConfig.appPlatform == 0) {
                DialogUtils.displayInfoDialog(this, getString(R.string.congratulations), getString(R.string.congratulations_message) + " " + product.getName());
            }

            // Unlocks by the sku that was bought, which can be the promotion id, while the event
            // below logs the real id.
            ProductManager.getInstance().unlockProduct(sku, "buy");

            // Uses the stats params kept from onCreate, not the source or initiator passed with
            // the purchase.
            StatsManager.getInstance().logEvent(
                    0,
                    5,
                    StatsParseFactory.createExtendedParams("ProductId", product.getRealId(), statsParamsForAfterInit.splashId, statsParamsForAfterInit.pushId)
            );
        }

    }

    @Override
    public void onBackPressed() {
        // goto reward Activity Action
        displayRewardedActionActivity();
        // Back replaces the default handling: it always opens the rewarded action screen and
        // closes the store.
        finish();
    }

}
