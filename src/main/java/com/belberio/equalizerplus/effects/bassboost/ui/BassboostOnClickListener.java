/*
 * Handles the bass boost toggle. When the bass booster product is unlocked, the toggle's checked
 * state goes straight to the BassboostManager. Otherwise the toggle is unchecked, the store
 * activity opens with extras that name the equalizer as the source, and a stats event is logged.
 * The navigation listener must be a MainActivity, because it is cast to one to start the store.
 */
package com.belberio.equalizerplus.effects.bassboost.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.bassboost.BassboostManager;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.sdk.libappli.stats.StatsManager;

public class BassboostOnClickListener implements View.OnClickListener {
    private ProductManager productManager = null;
    private OnFragmentNavigationListener fragmentNavigationListener = null;

    public BassboostOnClickListener(ProductManager productManager, OnFragmentNavigationListener fragmentNavigationListener) {
        super();
        this.productManager = productManager;
        this.fragmentNavigationListener = fragmentNavigationListener;
    }

    public void onClick(View view) {
        // Only attached to ToggleButtons; any other view type would fail this cast.
        ToggleButton toggleButton = (ToggleButton) view;

        if (this.productManager.isProductUnlocked(ApplicationConfig.idProductBassBooster)) {
            ((BassboostManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_BASSBOOST)).setActive(toggleButton.isChecked());
        } else {
            // Unchecking keeps the button from showing bass boost as on while the effect stays
            // inactive.
            toggleButton.setChecked(false);
            // With no navigation listener, the toggle is only unchecked: no store is opened and
            // nothing is logged.
            if (fragmentNavigationListener != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("doAction", true);
                bundle.putString("source", "equalizer");
                Intent intent = new Intent((MainActivity) fragmentNavigationListener, StoreActivity.class);
                intent.putExtras(bundle);
                ((MainActivity) fragmentNavigationListener).startActivity(intent);
                StatsManager.getInstance().logEvent(0, 3, StatsParseFactory.createBaseParams("EventId", "storeOpenFxButton"));
            }
        }
    }
}
