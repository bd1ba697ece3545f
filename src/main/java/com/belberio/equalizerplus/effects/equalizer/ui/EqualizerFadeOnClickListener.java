/*
 * Gates the fade toggle behind a product unlock. When the fade product is unlocked, the toggle's
 * state goes straight to the player singleton. Otherwise the toggle is forced back off, the store
 * activity opens with extras naming the equalizer as source, and a stats event is logged. The
 * navigation listener also serves as the MainActivity that starts the store.
 */
package com.belberio.equalizerplus.effects.equalizer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsManager;

public class EqualizerFadeOnClickListener implements View.OnClickListener {

    private ProductManager productManager = null;
    private OnFragmentNavigationListener fragmentNavigationListener = null;

    public EqualizerFadeOnClickListener(ProductManager productManager, OnFragmentNavigationListener fragmentNavigationListener) {
        this.productManager = productManager;
        this.fragmentNavigationListener = fragmentNavigationListener;
    }

    public void onClick(View v) {
        // The listener must be attached to a ToggleButton, or this cast throws ClassCastException.
        ToggleButton toggleButton = (ToggleButton) v;
        // By the time onClick runs, the button has already toggled, so isChecked() is the state
        // the user just chose.
        if (productManager.isProductUnlocked(ApplicationConfig.idProductFade)) {
            PlayerManager.getInstance().setFadeActivated(toggleButton.isChecked());
        } else {
            // The click has already switched the button on, so it is reset to show that fade stays
            // unavailable.
            toggleButton.setChecked(false);
            // With no navigation listener, the click only resets the toggle and opens nothing.
            if (fragmentNavigationListener != null) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("doAction", true);
                bundle.putString("source", "equalizer");
                bundle.putString("actionInitiator",
                        EnumActionInitiator.automatic.toString());
                // The navigation listener must be a MainActivity, since it is cast here both as
                // the Intent context and to start the store.
                Intent storeIntent = new Intent((MainActivity) fragmentNavigationListener,
                        StoreActivity.class);
                storeIntent.putExtras(bundle);
                ((MainActivity) fragmentNavigationListener).startActivity(storeIntent);
                // The event is logged only after the store has been started.
                StatsManager.getInstance().logEvent(0, 3,
                        StatsParseFactory.createBaseParams("EventId", "storeOpenFxButton"));
            }
        }
    }

}
