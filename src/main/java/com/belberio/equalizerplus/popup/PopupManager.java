/*
 * Picks at most one popup at the start of a session, in a fixed priority: a pending push, the
 * general tutorial, an update notice, then a rating request. If none of them is shown, ad loading
 * starts instead. A one-shot flag lets the chain run only once per instance. The activity and
 * notification id registered as the placeholder are kept so the ads callback can later show a
 * cohort splash on them. After unregistering, that callback does nothing.
 */
package com.belberio.equalizerplus.popup;

import android.app.Activity;

import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.cohorte.data.CohorteSplashInfo;
import com.belberio.equalizerplus.cohorte.splash.SplashManager;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.config.SessionInformation;
import com.belberio.equalizerplus.popup.ratings.RatingsManager;
import com.belberio.equalizerplus.popup.update.UpdateNotifierDialogParams;
import com.belberio.equalizerplus.popup.update.UpdateNotifierManager;
import com.belberio.equalizerplus.tutorial.TutorialManager;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.communication.InternetCommunicationUtils;
import com.belberio.equalizerplus.utils.ui.dialog.DialogSchedulerManager;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.ads.ICohortManager;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.push.PushManager;
import com.belberio.sdk.libappli.push.data.Push;

public class PopupManager implements ICohortManager {

    // statics
    /**
     * TAG for logs
     */
    private static final String TAG = "PopupManager";
    /**
     * frequency for the display of Rating dialog box
     */
    private static final int DISPLAY_RATING_FREQ = 3;
    /**
     * start session number for the display of Rating dialog box
     */
    private static final int START_DISPLAY_RATING = 3;
    /**
     * start session number for the display of Cohortes dialog box
     */
    private static final int START_DISPLAY_COHORTES = 1;
    /**
     * singleton
     */
    private static PopupManager instance = null;

    /**
     * Creates the shared instance on the first call; after release() the next call builds a fresh
     * one whose one-shot flag is false again.
     */
    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }

        return instance;
    }

    /**
     * release the singleton
     */
    public void release() {
        // Only the static reference is dropped, so holders of the old object keep its state.
        instance = null;
    }

    // popup is not displayed anymore
    private boolean hasBeenDisplayed = false;
    private boolean canDisplayCohort = false;

    // placeholder Association
    private Activity activity = null;
    private String notificationId = null;

    /**
     * Stores the activity for the later cohort-ad callback, then runs the popup chain on it.
     */
    public void registerPlaceholder(Activity activity, String notificationId) {
        this.activity = activity;
        this.notificationId = notificationId;

        displayPopup(activity, notificationId);
    }

    /**
     * Until a new placeholder is registered, initializeCohortAds skips the splash.
     */
    public void unregisterPlaceholder() {
        activity = null;
        notificationId = null;
    }

    public void displayPopup(Activity activity, String notificationId) {
        // The flag is set before any work, so a second call, such as from a second registration,
        // returns at once.
        if (hasBeenDisplayed == false) {
            hasBeenDisplayed = true;
            int nbSession = SessionInformation.getInstance().getNbSession();
            EnumActionInitiator enumActionInitiator = SessionInformation.getInstance()
                    .getEnumActionInitiator();
            LogUtils.logInfo(TAG, "nbSession : " + nbSession);
            boolean popupDisplayed = false;

            // A pending push takes priority over everything else; it is cleared after its action
            // runs so the next chain does not replay it.
            if (popupDisplayed == false && PushManager.getInstance().getPush() != null) {
                LogUtils.logInfo(TAG, "display push");
                Push push = PushManager.getInstance().getPush();
                push.onAction(activity);
                popupDisplayed = true;

                PushManager.getInstance().setPush(null);
            }

            // The general tutorial comes second and blocks the update, rating and ads steps for
            // this session.
            if (popupDisplayed == false && TutorialManager.getInstance().needToDisplayTutorialGeneral()) {
                LogUtils.logInfo(TAG, "display tutorial");
                popupDisplayed = true;

                TutorialManager.getInstance().displayTutorial(activity, "tutorialGeneral");
            }

            // The update notice is not shown directly but queued on the dialog scheduler, carrying
            // the running version and the newest known version.
            if (popupDisplayed == false && !UpdateNotifierManager.getInstance().isUpToDate()) {
                LogUtils.logInfo(TAG, "display update notifier");

                UpdateNotifierDialogParams dialogAppUpdate = new UpdateNotifierDialogParams(
                        ApplicationConfig.appVersion,
                        UpdateNotifierManager.getInstance()
                                .getNewestAppVersion()
                );

                DialogSchedulerManager.getInstance().register(dialogAppUpdate);

                popupDisplayed = true;
            }

            /*
             * display rating dialog if :
             *  - has minimum session
             *  - is in session frequential
             *  - not come from the reactivation or cohorte local notifications
             */
            if (popupDisplayed == false
                    && nbSession >= START_DISPLAY_RATING
                    && nbSession % DISPLAY_RATING_FREQ == 0
                    && !enumActionInitiator.equals(
                    EnumActionInitiator.localNotificationReactivation)
                    && !enumActionInitiator.equals(
                    EnumActionInitiator.localNotificationCohorte)) {
                // With a start of 3 and a frequency of 3, only sessions 3, 6, 9 and so on get
                // here; session 4 fails the modulo test. The ratings manager can still decline,
                // for example when it has already asked this session, and then popupDisplayed
                // stays false and ads start below.
                popupDisplayed = RatingsManager.getInstance().startRatingsProcess(activity);

                if (popupDisplayed) {
                    LogUtils.logInfo(TAG, "display rating dialog");

                }
            }

            if (popupDisplayed == false) {
                // Ads start only when no popup was chosen, and they get the application context
                // rather than the activity.
                AdsManager.getInstance().initialize(activity.getApplicationContext());
            }
        }
    }

    /**
     * Called by the AdsManager when it has no ad to show: the cohort splash is shown instead on
     * the registered placeholder, if one is still registered.
     */
    @Override
    public void initializeCohortAds() {
        if (activity != null) {
            displayCohortAd(activity, notificationId);
        }
    }

    public void displayCohortAd(Activity activity, String notificationId) {
        // display splash
        int nbSession = SessionInformation.getInstance().getNbSession();
        // The check is strictly greater than START_DISPLAY_COHORTES (1), so a splash is only
        // considered from the second session on.
        if (nbSession > START_DISPLAY_COHORTES) {
            LogUtils.logInfo(TAG, "display splash");

            CohorteManager cohorteManager = CohorteManager.getInstance();

            CohorteSplashInfo infoSplash = cohorteManager.getCurrentSplashInfo();
            // Both current splash info and a network connection are needed; the count for the
            // splash's action id is raised before the splash is displayed.
            if (infoSplash != null && InternetCommunicationUtils.isOnline(activity)) {
                // display the catchup
                cohorteManager.increment(infoSplash.getActionId());

                SplashManager.getInstance().displaySplash(activity, infoSplash, notificationId);

                LogUtils.logInfo("DisplayPopup", "splash : "
                        + infoSplash.getId() + " - "
                        + infoSplash.needToBeNotified() + " - "
                        + infoSplash.getNotificationId()
                );
            }
        }
    }

}
