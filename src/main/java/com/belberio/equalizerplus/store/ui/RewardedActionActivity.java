/*
 * Screen that lists rewarded actions and shows a points gauge. onCreate builds the list and gauge
 * views through initUI, which must run first because later steps read the fields it fills, and
 * registers with UIManager until onDestroy. Each onResume may start an action named in the
 * launching intent, attaches Tapjoy (when appPlatform is 0) and video listeners, and redraws the
 * gauge. afterReward redraws the gauge, unlocks the free pack or a step's products, and refreshes
 * the list rows.
 */
package com.belberio.equalizerplus.store.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedAction;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.rewardedaction.listeners.RewardedActionWatchVideoListener;
import com.belberio.equalizerplus.store.rewardedaction.listeners.TapjoyGetPointsListener;
import com.belberio.equalizerplus.utils.DialogUtils;
import com.belberio.equalizerplus.utils.communication.InternetCommunicationUtils;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.stats.StatsParams;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyManager;
import com.belberio.sdk.libappli.store.rewardedaction.videos.VideoDisplayManager;

import java.util.List;

public class RewardedActionActivity extends AppCompatActivity implements AfterRewardListener, IActivityManaged {

    public static final String ACTION_KEY = "action";
    public static final String SENDER_KEY = "sender";
    public static final String REQUEST_ID_KEY = "request_id";
    public static final String ALREADY_EARNED_POINTS_KEY = "already_earned_points";
    public static final String SENDER_ID_KEY = "sender_id";
    public static final String SILENT_CONNECTION_KEY = "silent";

    /**
     * Singleton captured in initUI and read by onResume, updateGauge, afterReward and the click
     * listener, so it must be set before the first onResume.
     */
    private RewardedActionManager rewardedActionManager = null;
    /**
     * Assigned only when ApplicationConfig.appPlatform is 0; stays null otherwise.
     */
    private TapjoyManager tapjoyManager = null;
    /**
     * Assigned in onResume and used in onPause, relying on Android calling onResume before
     * onPause.
     */
    private VideoDisplayManager videoDisplayManager = null;

    /**
     * Holds either a ListView or a GridView, whichever the layout defines under
     * rewardedActionList.
     */
    private AbsListView rewardedActionListView = null;
    /**
     * Same list instance handed to the adapter, so a click position indexes both the same way.
     */
    private List<RewardedAction> rewardedActions = null;
    private ProgressBar gaugeProgressBar = null;
    private TextView gaugeStep1 = null;
    private TextView gaugeStep2 = null;
    private ImageView gaugeStep3 = null;
    /**
     * Built from the launching intent's extras in onResume and handed to the Tapjoy and video
     * listeners; after the intent is consumed it keeps its last value, and it is null until an
     * intent carrying rewardedActionId arrives.
     */
    private StatsParams statsParams = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        initActionBar();
        UIManager.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = getIntent();

        // Only intents carrying rewardedActionId are handled; doAction defaults to false, so an id
        // alone just extracts stats params without starting the action.
        if (intent != null && intent.hasExtra("rewardedActionId")) {

            boolean doRewardedActionExtra = false;
            if (intent.hasExtra("doAction")) {
                doRewardedActionExtra = intent.getBooleanExtra("doAction", false);
            }
            String rewardedActionId = intent.getStringExtra("rewardedActionId");

            // gives the opportunity to do the rewarded action set in the intent directly
            statsParams = new StatsParams();
            statsParams.extractParams(intent.getExtras());
            if (rewardedActionId != null && doRewardedActionExtra) {
                RewardedAction rewardedAction = rewardedActionManager.getRewardedActionById(rewardedActionId);
                if (rewardedAction != null) {
                    // The id is set as the action's current extra reward before it runs, and this
                    // path passes statsParams to onAction, unlike the list click path.
                    rewardedAction.setCurrentExtraReward(rewardedActionId);
                    rewardedAction.onAction(this, rewardedActionManager, statsParams);
                }
            }

            // We consume the intent
            setIntent(null);
        }

        // Tapjoy is only set up when appPlatform is 0; init runs on every resume, and the listener
        // is attached before getTapjoyPoints so the requested points have a receiver.
        if (ApplicationConfig.appPlatform == 0) {
            tapjoyManager = TapjoyManager.getInstance();
            tapjoyManager.init(getApplicationContext(), true);

            // add the rewarded action activity as tapjoy listener
            tapjoyManager.onResume(this, new TapjoyGetPointsListener(this, this, statsParams));
            tapjoyManager.getTapjoyPoints();
        }

        // add the rewarded action activity as videoDisplayManager listener
        videoDisplayManager = VideoDisplayManager.getInstance();
        videoDisplayManager.onResume(this);
        // A new listener is registered on every resume, built with the statsParams current at that
        // moment.
        videoDisplayManager.registerVideoListener(new RewardedActionWatchVideoListener(this, this, statsParams));

        // Check for custom app downloads
        RewardedActionManager.getInstance().checkForCustomAppDownload(this, this);

        // Redrawn on each resume so the gauge reflects the manager's current points whenever the
        // screen returns.
        updateGauge();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the onResume call on the same manager.
        videoDisplayManager.onPause();
    }

    /**
     * Inflates the layout, binds the shared action list to whichever list widget it holds, makes
     * this activity every action's reward listener and caches the gauge views; called once from
     * onCreate.
     */
    public void initUI() {
        this.setContentView(R.layout.activity_rewarded_action);


        // init listview
        rewardedActionListView = (AbsListView) findViewById(R.id.rewardedActionList);

        // init data
        rewardedActionManager = RewardedActionManager.getInstance();
        rewardedActions = rewardedActionManager.getRewardedActions();

        // Set the rewardedActionActivity as the rewardListener for each action
        for (RewardedAction rewardedAction : rewardedActions) {
            // Registers this activity as the action's AfterRewardListener, whose afterReward is
            // documented as called when a reward is earned.
            rewardedAction.setRewardListener(this);
        }

        // set adapter
        if (rewardedActionListView instanceof ListView) {
            ((ListView) rewardedActionListView).setAdapter(new RewardedActionAdapter(this, rewardedActions));
        } else {
            ((GridView) rewardedActionListView).setAdapter(new RewardedActionAdapter(this, rewardedActions));
        }
        // The click listener is set on the AbsListView itself, so it works for either widget type;
        // a widget other than ListView or GridView would fail the GridView cast above.
        rewardedActionListView.setOnItemClickListener(new OnRewardedActionItemClick());

        // Init gauge layout
        gaugeProgressBar = (ProgressBar) findViewById(R.id.freeEffectsGaugeNew);
        gaugeStep1 = (TextView) findViewById(R.id.freeEffectsGaugeStep1);
        gaugeStep2 = (TextView) findViewById(R.id.freeEffectsGaugeStep2);
        gaugeStep3 = (ImageView) findViewById(R.id.freeEffectsGaugeStep3);
    }

    /**
     * Shows a centered custom logo view from ApplicationConfig.appLogoView plus the home-as-up
     * arrow; getSupportActionBar must return an action bar here, so the theme has to provide one.
     */
    public void initActionBar() {
        // ActionBar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so its size and gravity come from layoutParams rather than
        // the XML root.
        View logoLayout = inflater.inflate(ApplicationConfig.appLogoView, null);
        actionBar.setCustomView(logoLayout, layoutParams);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow just finishes this screen and returns true to mark the item handled;
            // other items go to the superclass.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Sets the bar to the raw point total, resets both step labels to opaque white and step 3 to
     * its inactive image, then highlights each step whose threshold is met. Example: with points
     * at REWARD_STEP1 but below REWARD_STEP2, only step 1 changes color. The reset matters because
     * the views keep whatever state an earlier call gave them.
     */
    public void updateGauge() {
        int nbPoints = rewardedActionManager.getPoints();

        gaugeProgressBar.setProgress(nbPoints);

        gaugeStep1.setTextColor(Color.argb(255, 255, 255, 255));
        gaugeStep2.setTextColor(Color.argb(255, 255, 255, 255));
        gaugeStep3.setImageResource(R.drawable.free_effects_gauge_right_layout_unactivate);

        if (nbPoints >= ApplicationConfig.REWARD_STEP1) {
            gaugeStep1.setTextColor(Color.argb(255, 24, 213, 215));
        }
        if (nbPoints >= ApplicationConfig.REWARD_STEP2) {
            gaugeStep2.setTextColor(Color.argb(255, 24, 213, 215));
        }
        if (nbPoints >= ApplicationConfig.REWARD_STEP_FINAL) {
            gaugeStep3.setImageResource(R.drawable.free_effects_gauge_right_layout_activate);
        }
    }

    // ---------- AfterRewardListener implementation -------------------------------------------------------

    @Override
    public void afterReward(int nbPoints) {
        // Update Gauge
        updateGauge();

        // Update each unlocked product
        ProductManager productManager = ProductManager.getInstance();
        // The free pack is checked first, so when it is available the single-effect unlocks below
        // are skipped for this reward; the dialog's button then closes this screen through
        // OnBackToFxClickListener.
        if (productManager.hasFreePack(rewardedActionManager)) {
            // Log stats
            StatsManager.getInstance().logEvent(0, 8, StatsParseFactory.createBaseParams("EventId", "gaugeStepFullPack"));

            // Unlocks the Pack
            productManager.unlockPack("unlocked");

            // Display an info dialog
            DialogUtils.displayInfoDialog(this, R.string.congratulations, R.string.rewarded_action_unlock_pack, new OnBackToFxClickListener(this));
        } else if (productManager.hasFreeEffect(rewardedActionManager)) {
            // Runs only when no free pack is available, and before the level check, so it is sent
            // for any level.
            CohorteManager.getInstance().notifyPurchaseProductWithPoint();
            int stepLevel = productManager.getFreeEffectLevel(rewardedActionManager);
            // Level 1 unlocks the preset saver, level 2 unlocks fade and bass booster, and any
            // other level unlocks nothing.
            if (stepLevel == 1) {
                // Log stats
                StatsManager.getInstance().logEvent(0, 8, StatsParseFactory.createBaseParams("EventId", "gaugeStep1"));

                // Unlock the preset saver
                ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductPresetSaver, "unlocked");
            } else if (stepLevel == 2) {
                // Log stats
                StatsManager.getInstance().logEvent(0, 8, StatsParseFactory.createBaseParams("EventId", "gaugeStep2"));

                // Unlock the fade and bass booster
                ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductFade, "unlocked");
                ProductManager.getInstance().unlockProduct(ApplicationConfig.idProductBassBooster, "unlocked");
            }
        }
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise; refreshing the adapter makes rows re-read hasAlreadyDone and switch to their
        // done layout.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedActionListView != null) {
                    // The cast holds because initUI installed a RewardedActionAdapter on this
                    // view.
                    RewardedActionAdapter adapter = (RewardedActionAdapter) rewardedActionListView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * IActivityManaged hook; this activity is registered with UIManager between onCreate and
     * onDestroy.
     */
    @Override
    public void destroyActivity() {
        this.finish();
    }

    // ---------- click listeners -------------------------------------------------------

    /**
     * This click listener is for the action to do a rewarded action.
     */
    private class OnRewardedActionItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Positions at or beyond the action list size are ignored.
            if (i < rewardedActions.size()) {
                RewardedAction rewardedAction = rewardedActions.get(i);

                // One-shot actions the manager already records as done only show an info dialog;
                // other actions can run again.
                if ((rewardedAction.isOneShot()) && (rewardedActionManager.hasAlreadyDone(rewardedAction.getId()))) {
                    // If this action has already been done, display a dialog with informations
                    DialogUtils.displayInfoDialog(RewardedActionActivity.this, R.string.info, R.string.rewarded_action_already_done);
                } else {
                    // otherwise we do the rewarded action
                    if (InternetCommunicationUtils.isOnline(RewardedActionActivity.this)) {
                        // Uses the two-argument onAction without stats params, then saves the
                        // manager under its simple class name right after the action starts.
                        rewardedAction.onAction(RewardedActionActivity.this, rewardedActionManager);

                        // Saves the manager
                        SerializationManager.getInstance().save(RewardedActionManager.class.getSimpleName());
                    } else {
                        // Display that internet is required
                        DialogUtils.displayErrorDialog(RewardedActionActivity.this, R.string.error, R.string.error_no_internet);
                    }
                }
            }
        }
    }

    public static void checkForFreeEffect() {
    }

    /**
     * Dialog button handler that finishes the given activity; afterReward passes this screen, so
     * confirming the pack unlock closes it.
     */
    private class OnBackToFxClickListener implements DialogInterface.OnClickListener {
        private Activity activity = null;

        public OnBackToFxClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            activity.finish();
        }
    }

    private class OnGetMorePointsClickListener implements DialogInterface.OnClickListener {

        public OnGetMorePointsClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

        }
    }
}
