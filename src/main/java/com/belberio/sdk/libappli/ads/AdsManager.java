/*
 * Drives the ad pipeline. initialize sends device parameters to the Parse Cloud function fetchAd,
 * turns the reply into an Ad through AdsFactory and queues it in registeredAds. Registered ads are
 * initialized one at a time and report back through the IAdState callbacks: successes move to
 * initializedAds, and the next registered ad is then started. When no registered ad is left after
 * the fetch or after a failed initialization, the config's cohort manager is asked for ads
 * instead. The splash opens once both a placeholder context and an initialized ad exist, and
 * SplashActivity then takes its ad from getAd.
 */
package com.belberio.sdk.libappli.ads;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.belberio.sdk.libappli.ads.data.Ad;
import com.belberio.sdk.libappli.config.IAppConfig;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;
import com.belberio.sdk.utils.config.Config;
import com.belberio.sdk.utils.device.DeviceInformation;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public class AdsManager implements IAdState {

    // ***********************************************************
    // ----------------------- CONSTANTS ------------------------
    // ***********************************************************

    private static final String PARAMS_PLATFORM = "platform";
    private static final String PARAMS_PLATFORM_ANDROID = "android";
    private static final String PARAMS_LANGUAGE = "language";
    private static final String PARAMS_COUNTRY = "country";
    private static final String PARAMS_CHANNELS = "channels";
    private static final String PARAMS_WIDTH_PORTRAIT = "screen_width";
    private static final String PARAMS_HEIGHT_PORTRAIT = "screen_height";

    private static final String METHOD_GET_ADS = "fetchAd";

    // ***********************************************************
    // ----------------------- INSTANCE ------------------------
    // ***********************************************************

    private static AdsManager instance = null;

    /**
     * The concrete class comes from getAdsManagerClass and is created through its no-argument
     * constructor. If the config is missing or creation throws, this returns null and tries again
     * on the next call.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            IAppConfig appConfig = (IAppConfig) Config.getInstance().getConfig(IAppConfig.CONFIG_KEY);
            if (appConfig != null) {
                try {
                    instance = (AdsManager) appConfig.getAdsManagerClass().newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return instance;
    }

    // ***********************************************************
    // ----------------------- VARIABLES -----------------------
    // ***********************************************************

    private Queue<Ad> registeredAds = null;
    /**
     * Both PriorityQueues use Ad's natural ordering, so poll returns the lowest-ordered ad rather
     * than the first one offered.
     */
    private Queue<Ad> initializedAds = null;
    private Context appContext = null;

    // Splash
    private Context context = null;
    /**
     * Only ever set to true here, so one AdsManager instance launches the splash at most once.
     */
    private boolean splashVisible = false;
    /**
     * Handed to Ad.onAction when the splash is clicked; it stays null unless setPushId was called.
     */
    protected String pushId = null;

    // ***********************************************************
    // ---------------------- CONSTRUCTOR ----------------------
    // ***********************************************************

    protected AdsManager() {
        registeredAds = new PriorityQueue<Ad>();
        initializedAds = new PriorityQueue<Ad>();
    }

    public void initialize(final Context appContext) {
        this.appContext = appContext;

        // Call cloud in order to customize the ad request
        HashMap<String, Object> params = getParams(appContext);
        // The reply arrives later on the Parse callback, so the ad queues fill asynchronously
        // after initialize returns.
        ParseCloud.callFunctionInBackground(METHOD_GET_ADS, params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> mapAd, ParseException e) {
                if (e == null) {
                    Ad ad = AdsFactory.createAd(mapAd);
                    // A null ad from the factory leaves registeredAds empty, so initialiseNextAd
                    // returns false and the cohort ads are used.
                    if (ad != null) {
                        ad.setAdStateListener(AdsManager.this);
                        registeredAds.offer(ad);
                    }

                    if (!initialiseNextAd()) {
                        initializeCohortAds();
                    }
                } else {
                    e.printStackTrace();
                    //Cohort Ad
                    initializeCohortAds();
                }
            }
        });
    }

    private HashMap<String, Object> getParams(Context appContext) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        DeviceInformation deviceInformation = DeviceInformation.getInstance();
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        // Get portrait dimensions.
        if (width > height) {
            // Sides are swapped so that width is always the shorter side, e.g. a 1920x1080
            // landscape screen is sent as width 1080, height 1920.
            int tmpWidth = width;
            width = height;
            height = tmpWidth;
        }

        // Build params.
        params.put(PARAMS_PLATFORM, PARAMS_PLATFORM_ANDROID);
        params.put(PARAMS_LANGUAGE, deviceInformation.getDeviceLanguage());
        params.put(PARAMS_COUNTRY, deviceInformation.getDeviceCountry());
        // The served Parse SDK has no PushService.getSubscriptions: the channels are read from the installation.
        params.put(PARAMS_CHANNELS, new ArrayList<String>(ParseInstallationManager.getInstance().getChannels()));
        params.put(PARAMS_WIDTH_PORTRAIT, width);
        params.put(PARAMS_HEIGHT_PORTRAIT, height);

        return params;
    }

    public void release() {
        // Only the static reference is cleared; the next getInstance builds a fresh manager with
        // empty queues.
        instance = null;
    }

    // ***********************************************************
    // ------------------------ PRIVATE ------------------------
    // ***********************************************************

    private boolean initialiseNextAd() {
        boolean hasAd = false;
        Ad ad = registeredAds.poll();
        if (ad != null) {
            hasAd = true;
            ad.init(appContext);
        }

        return hasAd;
    }

    // ***********************************************************
    // ------------------------ PLACEHOLDER ---------------------
    // ***********************************************************

    public void registerPlaceholder(final Context context) {
        // If no ad is ready yet, the splash is tried again from onInitializationSucceeded while
        // this context stays registered.
        this.context = context;

        // Try to display
        displaySplash();
    }

    public void unregisterPlaceholder() {
        // Until a context is registered again, displaySplash does nothing.
        context = null;
    }

    protected void displaySplash() {
        // The splash needs all three conditions: not yet shown, a placeholder context, and at
        // least one initialized ad.
        if (!splashVisible && context != null && !initializedAds.isEmpty()) {
            splashVisible = true;
            Intent intent = new Intent(context, SplashActivity.class);

            context.startActivity(intent);
        }
    }

    public Ad getAd() {
        // Returns null when no ad is ready; each ad is handed out only once.
        return initializedAds.poll();
    }

    // ***********************************************************
    // ---------------------- CALLBACK SPLASH ------------------
    // ***********************************************************

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    // ***********************************************************
    // ---------------------- CALLBACK IADSTATE ----------------
    // ***********************************************************

    public void onInitializationSucceeded(Ad ad) {
        // The successful ad is queued before the next one starts, so the first success can already
        // bring up the splash while later ads load.
        initializedAds.offer(ad);
        initialiseNextAd();

        displaySplash();
    }

    public void onInitializationFailed(Ad ad) {
        if (!initialiseNextAd()) {
            initializeCohortAds();
        }
    }

    public void onDisplaySucceeded(Ad ad) {
    }

    public void onDisplayFailed(Ad ad) {
    }

    /**
     * Forwards the click to the ad with the stored pushId, which may be null.
     */
    public void onSplashClick(Ad ad, Context context) {
        ad.onAction(context, pushId);
    }

    public void onSplashCancel(Ad ad) {
    }

    /**
     * Does nothing when the config or its cohort manager is missing.
     */
    public void initializeCohortAds() {
        IAppConfig appConfig = (IAppConfig) Config.getInstance().getConfig(IAppConfig.CONFIG_KEY);
        if (appConfig != null && appConfig.getCohortManager() != null) {
            appConfig.getCohortManager().initializeCohortAds();
        }
    }
}
