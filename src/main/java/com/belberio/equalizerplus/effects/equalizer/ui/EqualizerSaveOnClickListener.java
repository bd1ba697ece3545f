/*
 * Opens the preset-saving dialog when the preset saver product is unlocked. Otherwise it logs a
 * store-open event and starts the store activity from the given context. Unlike the fade listener,
 * it sends no extras with the store intent.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.sdk.libappli.stats.StatsManager;

public class EqualizerSaveOnClickListener implements View.OnClickListener {

    private Context context = null;
    private ProductManager productManager = null;
    private OnFragmentNavigationListener fragmentNavigationListener = null;

    public EqualizerSaveOnClickListener(Context context, ProductManager productManager, OnFragmentNavigationListener fragmentNavigationListener) {
        this.context = context;
        this.productManager = productManager;
        this.fragmentNavigationListener = fragmentNavigationListener;
    }

    @Override
    public void onClick(View v) {

        // The unlock is checked on every click, so a purchase made in the store takes effect on
        // the next tap without rebuilding the listener.
        if (productManager.isProductUnlocked(ApplicationConfig.idProductPresetSaver)) {
            PresetSavingAlertDialog pSADialog = new PresetSavingAlertDialog(context);
            pSADialog.show();
        } else {
            // This uses the same event id as the fade button, and it is logged before the store
            // starts.
            StatsManager.getInstance().logEvent(0, 3,
                    StatsParseFactory.createBaseParams("EventId", "storeOpenFxButton"));
            Intent intent = new Intent(context, StoreActivity.class);
            // The store is started from the context passed in at construction, which must be able
            // to start activities.
            context.startActivity(intent);
        }
    }
}
