/*
 * Settings screen whose list taps are handled by position: the bass boost and fade rows open an
 * in-place dialog when their product is unlocked, and otherwise close settings and open the store
 * through MainActivity. The other rows share content, open help, the tutorial, support or a gift
 * card screen. onCreate builds the list and its click listener, enables the up arrow, and then
 * registers the activity with UIManager. onDestroy unregisters it, and destroyActivity finishes
 * it. The bass boost listener is kept in a field, so every slider dialog opened later reuses one
 * instance.
 */
package com.belberio.equalizerplus.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.browser.ShareUtils;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.bassboost.BassboostManager;
import com.belberio.equalizerplus.effects.bassboost.ui.BassboostOnSeekBarChangeListener;
import com.belberio.equalizerplus.giftcard.GiftCardFragment;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.player.ui.FadeOnClickListener;
import com.belberio.equalizerplus.settings.ui.SliderAlertDialog;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.support.ui.SupportActivity;
import com.belberio.equalizerplus.tutorial.TutorialManager;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity implements IActivityManaged {

    /**
     * The tag used to identify this object.
     */
    private static final String TAG = "SettingsActivity";

    private ListView settingsListView = null;
    /**
     * Created lazily by showBassBoostDialog on the first dialog and then reused, so all bass boost
     * dialogs of this activity share one listener object.
     */
    private BassboostOnSeekBarChangeListener bassboostOnSeekBarChangeListener = null;


    // ACTIVITY CALLBACK -----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        initActionBar();

        // Registration comes after the view and action bar are set up; onDestroy removes it, so
        // each created instance is unregistered when destroyed.
        UIManager.getInstance().register(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIManager.getInstance().unregister(this);
    }

    // INIT -----------------------------------------------------------------------------------------------------------------
    /**
     * Init the UI.
     */
    private void initUI() {
        // The product manager is handed to the click listener, which checks it on every tap to
        // choose between showing a dialog and opening the store.
        ProductManager productManager = ProductManager.getInstance();

        setContentView(R.layout.activity_settings);

        getResources();

        List<SettingsItem> items = new ArrayList<>();
        settingsListView = (ListView) findViewById(R.id.settingsListView);
        settingsListView.setAdapter(new SettingsAdapter(this, items));
        // MainActivity.instance is the navigation listener. The click handler casts it back to
        // MainActivity to start the store, so the value must be a MainActivity or null. When it is
        // null, taps on locked products do nothing at all.
        settingsListView.setOnItemClickListener(new OnItemClickListener(productManager, MainActivity.instance));
    }

    /**
     * Initialize the Action Bar.
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow; its tap reaches onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    // OPTIONS MENU  -----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtils.logInfo(TAG, "onOptionsItemSelected");
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this screen, which reveals whatever activity is below it, and
                // reports the item as handled so the superclass does not act on it.
                finish();
                handled = true;
                break;
            default:
                // Any other menu item gets AppCompatActivity's default handling.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }



    // METHODS -----------------------------------------------------------------------------------------------------------------

    /**
     * Display Dialog for bassboost.
     */
    private void showBassBoostDialog() {
        if(bassboostOnSeekBarChangeListener == null) {
            bassboostOnSeekBarChangeListener = new BassboostOnSeekBarChangeListener();
        }
        // The effect returned for index 1 is cast to BassboostManager, so a different type in that
        // slot would throw ClassCastException here. Its current level becomes the slider's
        // starting value.
        float levelBassboost = ((BassboostManager)EffectsManager.getInstance().getEffect(1)).getLevel();
        SliderAlertDialog dialog = new SliderAlertDialog(this, R.string.settings_bassboost_gain, -1, 1000, levelBassboost, bassboostOnSeekBarChangeListener);
        dialog.show();
    }

    /**
     * Display Dialog for fade.
     */
    private void showFadeDialog() {
        // The dialog shows labels from string_array_settings_fade while FadeOnClickListener
        // receives this integer array; the two resources are paired by position, so keep them the
        // same length and order.
        int[] durations = getResources().getIntArray(R.array.int_array_settings_fade);

        // The saved fade index preselects the matching radio entry.
        int fadeIndex = PlayerManager.getInstance().getFadeIndex();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_fade_duration);

        builder.setSingleChoiceItems(R.array.string_array_settings_fade, fadeIndex, new FadeOnClickListener(durations));

        // With a null listener OK only dismisses; the choice itself is applied by
        // FadeOnClickListener when an entry is tapped.
        builder.setPositiveButton(R.string.ok, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void destroyActivity() {
        // Closes the screen when it is asked to through the IActivityManaged interface.
        this.finish();
    }

    /**
     * Maps each list position to a fixed action, so reordering the rows means renumbering these
     * cases.
     */
    class OnItemClickListener implements AdapterView.OnItemClickListener {
        private ProductManager productManager = null;
        private OnFragmentNavigationListener fragmentNavigationListener = null;

        public OnItemClickListener(ProductManager productManager, OnFragmentNavigationListener fragmentNavigationListener) {
            this.productManager = productManager;
            this.fragmentNavigationListener = fragmentNavigationListener;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            switch (position) {
                case 0:
                    // Unlocked shows the slider dialog in place; locked leaves settings and opens
                    // the store for the bass booster.
                    if (productManager
                            .isProductUnlocked(ApplicationConfig.idProductBassBooster)) {
                        showBassBoostDialog();
                    } else {
                        if (fragmentNavigationListener != null) {
                            // Finishing here takes settings off the back stack, so leaving the
                            // store returns to the screen beneath rather than to this list.
                            SettingsActivity.this.finish();

                            // The store gets the id translated by getRealId, doAction set to true,
                            // the source "settings" and the automatic action initiator.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("doAction", true);
                            bundle.putString("productId",
                                    ProductManager.getInstance().getRealId(ApplicationConfig.idProductBassBooster));
                            bundle.putString("source", "settings");
                            bundle.putString("actionInitiator", EnumActionInitiator.automatic.toString());
                            // The intent is built and started from the MainActivity context,
                            // because this activity is already finishing.
                            Intent intent = new Intent((MainActivity)fragmentNavigationListener, StoreActivity.class);
                            intent.putExtras(bundle);
                            ((MainActivity) fragmentNavigationListener).startActivity(intent);

                            // A store-opened event is logged once the store has been started.
                            StatsManager.getInstance().logEvent(0,
                                    3,
                                    StatsParseFactory.createBaseParams("EventId", "storeOpenFxSettings"));
                        }
                    }
                    break;
                case 1:
                    // Same flow as position 0 for the fade product, except that the bundle carries
                    // only the untranslated product id.
                    if (productManager
                            .isProductUnlocked(ApplicationConfig.idProductFade)) {
                        showFadeDialog();
                    } else {
                        if (fragmentNavigationListener != null) {
                            SettingsActivity.this.finish();

                            Bundle bundle = new Bundle();
                            bundle.putString("productId", ApplicationConfig.idProductFade);
                            Intent intent = new Intent((MainActivity)fragmentNavigationListener, StoreActivity.class);
                            intent.putExtras(bundle);
                            ((MainActivity) fragmentNavigationListener).startActivity(intent);

                            StatsManager.getInstance().logEvent(0,
                                    3,
                                    StatsParseFactory.createBaseParams("EventId", "storeOpenFxSettings"));
                        }
                    }
                    break;
                case 2:
                    // Position 2 shares the site address through ShareUtils.
                    ShareUtils.shareUrl(SettingsActivity.this, "http://audio-app.example");
                    break;
                case 3:
                    Intent intentHelp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://audio-app.example/help"));
                    // If no app can open the help page, startActivity throws; the exception is
                    // printed and the tap has no other effect.
                    try {
                        startActivity(intentHelp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    // Shows the general tutorial on top of this screen.
                    TutorialManager.getInstance().displayTutorial(SettingsActivity.this, "tutorialGeneral");
                    break;
                case 5:
                    Intent intentSupport = new Intent(SettingsActivity.this, SupportActivity.class);
                    intentSupport.putExtra("address", 0);
                    intentSupport.putExtra("object", 0);
                    startActivity(intentSupport);
                    break;
                case 6:
                    ShareUtils.shareMail(SettingsActivity.this);
                    break;
                case 7:
                    ShareUtils.shareGlobal(SettingsActivity.this);
                    break;
                // Every position past 7 reaches this branch.
                default:
                    Intent giftCardIntent = new Intent(SettingsActivity.this,
                            GiftCardFragment.class);
                    startActivity(giftCardIntent);
                    break;
            }
        }

    }
}
