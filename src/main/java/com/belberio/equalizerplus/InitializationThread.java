package com.belberio.equalizerplus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.config.LibAppliAppConfig;
import com.belberio.equalizerplus.config.LibAppliDrawableConfig;
import com.belberio.equalizerplus.service.MainService;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.sdk.libappli.serialization.SerializationManager;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.stats.parse.ParseChannels;
import com.belberio.sdk.libappli.stats.parse.ParseInstallationManager;
import com.belberio.sdk.libappli.stats.parse.ParseWrapper;
import com.belberio.equalizerplus.utils.ThreadUtils;
import com.belberio.equalizerplus.utils.WiFiDisplayHelper;
import com.belberio.sdk.utils.device.DeviceInformation;

/**
 * Thread for intialization in splash screen
 */
public class InitializationThread extends Thread {

    /**
     * Singleton slot, cleared by release() or when run() stops waiting, so the next getInstance
     * builds a fresh thread.
     */
    private static InitializationThread instance = null; // current instance
    private Context context = null; // current context
    private volatile LoadingActivity loadingActivity = null; // current loading activity
    private boolean isRunning = false; // true if the thread is running, else false


    /**
     * Init the instance
     *
     * @param context current context
     */
    private InitializationThread(Context context) {
        this.context = context;
    }


    /**
     * Getter of the instance
     *
     * @param context context of application
     * @return instance of this
     */
    public static InitializationThread getInstance(Context context) {
        // Once an instance exists, the context passed on later calls is ignored.
        if (instance == null) {
            instance = new InitializationThread(context);
        }
        return instance;
    }


    /**
     * Set the current loading activity
     *
     * @param loadingActivity loading activity
     */
    public void setLoadingActivity(LoadingActivity loadingActivity) {
        this.loadingActivity = loadingActivity;
    }


    /**
     * Start the current thread
     */
    @Override
    public void start() {
        // A Thread can be started only once; this guard lets onResume call start() on every resume
        // without IllegalThreadStateException. isRunning is never reset, so only a new instance
        // from getInstance runs again.
        if (!isRunning) {
            isRunning = true;
            super.start();
        }
    }


    /**
     * Thread method
     */
    @Override
    public void run() {

        // Counts the 100 ms polls of the wait loop below.
        int index = 0;

        // Shared config setup runs again on this thread; its StatsManager check keeps a second
        // init from happening.
        initConfigs(context);

        ParseWrapper.initialize(context); // parse initialization

        // Guarded so StatsManager is initialised once, even though initConfigs above may already
        // have done it.
        if (!StatsManager.getInstance().isInitialized()) { // stats manager initialization
            StatsManager.getInstance().init(context, new StatsParseFactory());
        }

        ParseWrapper.initializePushService(context); // parse initialization

        // Needs the context set in the constructor to query the package manager.
        initChannelsParse(); // init tags of parse installation

        // Waiting the init of loadingActivity
        while (loadingActivity == null) {

            // Gives up after 301 polls of 100 ms, about 30 seconds. Clearing instance lets a later
            // onResume create a new thread, because this one cannot be restarted.
            if (index > 300) {
                instance = null;
                return;
            }

            ++index;
            ThreadUtils.properSleep(100);
        }

        // loadingActivity is non-null from here on; prepare and startMainService both read its
        // intent.
        prepare(); // prepare
        startMainService(); // start main service

    }


    /**
     * Release the instance
     */
    public void release() {
        // Only drops the singleton reference; a thread already running keeps going.
        instance = null;
    }


    /**
     * Add tags to the parse installation
     */
    private void initChannelsParse() {

        // Channels are collected first and saved in one call at the end.
        ParseChannels parseChannels = new ParseChannels();

        // Keep into parseInstallation whether application is pro app or free app
        if (ApplicationConfig.isPremiumApp) {
            parseChannels.addChannel("has-v-pro");
        } else {
            parseChannels.addChannel("has-v-free");
        }

        // check if BLE is supported:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // FEATURE_BLUETOOTH_LE exists only from API 18 (JELLY_BEAN_MR2), hence the version
            // check.
            boolean isBleSupported = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

            if (isBleSupported) {
                parseChannels.addChannel("supports-bluetooth-le");
            }
        }

        // check if WiFi-display is supported:
        if (WiFiDisplayHelper.isWiFiDisplayFeatureAvailable(context)) {
            parseChannels.addChannel("supports-dual-screen-wireless");
        }

        // save in parse
        ParseInstallationManager.getInstance().save(parseChannels);
    }


    /**
     * Prepare of application
     */
    private void prepare() {

        // This may be the intent set by LoadingActivity.onNewIntent rather than the launching one.
        Intent intent = loadingActivity.getIntent();

        openingStats(intent);
    }


    /**
     * Stats when open
     */
    private void openingStats(Intent intent) {
        // An open is logged only when MainService is not running yet, so coming back to a running
        // app is not counted again.
        if (!MainService.isRunning()) {

            // Bundle intent
            if (intent != null && intent.hasExtra("openOrigin")) {

                String fromPushKey = intent.getStringExtra("openOrigin");

                // getStringExtra returns null when the extra is not a String; that case falls
                // through to a normal open.
                if (fromPushKey != null) { // open with a given origin
                    StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_OPEN_APP,
                            StatsParseFactory.createBaseParams("EventId", fromPushKey));
                    return;
                }
            }

            // Other case : normal open
            StatsManager.getInstance().logEvent(0, StatsParseFactory.EVENT_OPEN_APP,
                    StatsParseFactory.createBaseParams("EventId", "openNormal"));

        }
    }


    /**
     * Start the main service
     */
    private void startMainService() {
        // On first launch the service starts with a copy of the loading intent; otherwise the
        // running service receives the intent directly.
        if (!MainService.isRunning()) {

            Intent applicationIntent = loadingActivity.getIntent();

            // start application
            Intent i = new Intent(loadingActivity, MainService.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //Add bundle intent
            i.putExtras(applicationIntent);

            //Add data
            if (applicationIntent.getData() != null) {
                // Put data in new intent
                i.setData(applicationIntent.getData());
            }

            // The new intent carries the launch intent's extras and, when present, its data URI.
            loadingActivity.startService(i);

        } else {

            // if application is already running :
            // notify MainService this intent, and current application consider intent.

            if (MainService.instance != null) {
                // If the service reports running but its instance is still null, the intent is not
                // delivered.
                MainService.instance.startApplication(loadingActivity.getIntent());
            }
        }
    }


    /**
     * Lib config initialization, for all products
     *
     * @param context context
     */
    static public void initConfigs(Context context) {

        // Initialize serialization manager
        SerializationManager.getInstance().init(context, ApplicationConfig.packageName);

        // DeviceInformation initialization
        DeviceInformation.setContext(context);

        // AppConfig initialization
        LibAppliAppConfig appConfig = new LibAppliAppConfig(context);
        appConfig.init();

        // DrawableConfig initialization
        LibAppliDrawableConfig drawableConfig = new LibAppliDrawableConfig();
        drawableConfig.init();

        // StatsManager initialization
        if (!StatsManager.getInstance().isInitialized()) {
            // Guarded so calls from both the application and the thread initialise StatsManager
            // only once.
            StatsManager.getInstance().init(context, new StatsParseFactory());
        }
    }
}
