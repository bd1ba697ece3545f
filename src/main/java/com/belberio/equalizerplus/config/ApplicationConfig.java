package com.belberio.equalizerplus.config;

import com.belberio.equalizerplus.BuildConfig;
import com.belberio.equalizerplus.R;

/**
 * Settings of this version of the application: identity, store, product ids and prices,
 * rewarded actions, splashes and the addresses of the servers it calls.
 * Every field is static and not final: TestABCohorte overrides the rewards and the splash
 * drawables, and a run may point the server addresses at another host.
 */
public class ApplicationConfig {

    // ===========================================================
    // Application
    // ===========================================================

    /**
     * False: this build unlocks nothing by itself, whatever currentApp says.
     */
    public static boolean isPremiumApp = false;

    public static boolean isDebug = false;
    public static boolean isDebugFullStack = false;

    /**
     * 0: Google Play, 1: Amazon.
     */
    public static int appPlatform = 0;

    /**
     * 0: free version. MainService.checkLicense unlocks the pro products only for 1 or 3.
     */
    public static int currentApp = 0;

    /**
     * Package name, also the name of the SharedPreferences file of the serialization.
     */
    public static String packageName = BuildConfig.APPLICATION_ID;
    public static String appName = "Equalizer Plus";

    /**
     * Version "x.y.z", compared number by number with the newest version.
     */
    public static String appVersion = BuildConfig.VERSION_NAME;

    /**
     * Store link prefix, followed by a package name.
     */
    public static String storeUrl = "market://details?id=";

    /**
     * Local notifications open packageNameNotification + classNameNotification (starts with a dot).
     */
    public static String packageNameNotification = BuildConfig.APPLICATION_ID;
    public static String classNameNotification = ".MainActivity";

    /**
     * Layout shown as the custom view of the action bar.
     */
    public static int appLogoView = R.layout.app_config_logo;

    public static String flurryApiKey = "YOUR_FLURRY_API_KEY";
    public static String googlePlayLicenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    // ===========================================================
    // Servers
    // ===========================================================

    /**
     * Base address of the promotion server, which gives the current store discount.
     */
    public static String promotionServerUrl = "http://promotion.service.example/";

    /**
     * Base address of the gift card server, which validates the gift card codes.
     */
    public static String giftCardServerUrl = "http://api.service.example/";

    /**
     * Base address of the authentication server, which exchanges a Google token for an app token.
     */
    public static String authServerUrl = "http://api.service.example/";

    /**
     * Base address of the Parse server (cloud functions such as "fetchAd", analytics, installation).
     * ParseWrapper.initialize sends Parse's requests there.
     */
    public static String parseServerUrl = "https://parse.service.example/1/";

    /**
     * Sign-in address of the Muvit account server (later version's Muvit headphone presets).
     */
    public static String muvitLoginUrl = "https://accounts.example/v2/users/login";

    /**
     * Base address of the Muvit account server, which registers and lists the user's devices.
     */
    public static String muvitServerUrl = "https://api.service.example/";

    // ===========================================================
    // Custom application (rewarded download)
    // ===========================================================

    public static String appEdjingPackage = "com.example.customapp";
    public static String appEdjingUrl = "market://details?id=com.example.customapp";

    // ===========================================================
    // Products
    // ===========================================================

    /**
     * Prefix of the product ids, prepended to a product id given in an intent extra.
     */
    public static String productPackageName = BuildConfig.APPLICATION_ID + ".";

    public static String idProductFullPack = productPackageName + "pack";
    public static String idProductFullPack30Discount = productPackageName + "pack.discount30";
    public static String idProductFullPack40Discount = productPackageName + "pack.discount40";
    public static String idProductFullPack50Discount = productPackageName + "pack.discount50";
    public static String idProductFullPack60Discount = productPackageName + "pack.discount60";
    public static String idProductFullPack70Discount = productPackageName + "pack.discount70";
    public static String idProductFullPack80Discount = productPackageName + "pack.discount80";
    public static String idProductFullPack90Discount = productPackageName + "pack.discount90";

    /**
     * The pack ids are the full pack ids: the cohort splashes and the store look up the same product.
     */
    public static String idProductPack = idProductFullPack;
    public static String idProductPackDiscount30 = idProductFullPack30Discount;
    public static String idProductPackDiscount50 = idProductFullPack50Discount;
    public static String idProductPackDiscount80 = idProductFullPack80Discount;

    public static String idProductFade = productPackageName + "fade";
    public static String idProductFadeDiscount = productPackageName + "fade.discount";
    public static String idProductBassBooster = productPackageName + "bassbooster";
    public static String idProductBassBoosterDiscount = productPackageName + "bassbooster.discount";
    public static String idProductPresetSaver = productPackageName + "presetsaver";
    public static String idProductPresetSaverDiscount = productPackageName + "presetsaver.discount";
    public static String idProductDualscreen = productPackageName + "dualscreen";
    public static String idProductDualscreenDiscount = productPackageName + "dualscreen.discount";
    public static String idProductVisualizer = productPackageName + "visualizer";
    public static String idProductVisualizerDiscount30 = productPackageName + "visualizer.discount30";
    public static String idProductVisualizerDiscount60 = productPackageName + "visualizer.discount60";

    /**
     * Prices shown until the store gives its own.
     */
    public static String packPrice = "$4.99";
    public static String packPriceDiscount30 = "$3.49";
    public static String packPriceDiscount40 = "$2.99";
    public static String packPriceDiscount50 = "$2.49";
    public static String packPriceDiscount60 = "$1.99";
    public static String packPriceDiscount80 = "$0.99";
    public static String packPriceDiscount90 = "$0.49";
    public static String defaultPrice = "$1.99";
    public static String defaultPriceDiscount30 = "$1.39";
    public static String defaultPriceDiscount70 = "$0.59";

    // ===========================================================
    // Rewarded actions
    // ===========================================================

    public static String idRewardedActionDownloadApps = "rewardedActionDownloadApps";
    public static String idRewardedActionDownloadEdjing = "rewardedActionDownloadEdjing";
    public static String idRewardedActionFacebookLike = "rewardedActionFacebookLike";
    public static String idRewardedActionFollowGooglePlus = "rewardedActionFollowGooglePlus";
    public static String idRewardedActionFollowTwitter = "rewardedActionFollowTwitter";
    public static String idRewardedActionGooglePlusShare = "rewardedActionGooglePlusShare";
    public static String idRewardedActionWatchVideos = "rewardedActionWatchVideos";
    public static String idRewardedActionWatchVideosDouble = "rewardedActionWatchVideosDouble";

    /**
     * Point steps: STEP1 <= STEP2 <= STEP_FINAL.
     */
    public static int REWARD_STEP1 = 500;
    public static int REWARD_STEP2 = 1000;
    public static int REWARD_STEP_FINAL = 1500;

    /**
     * Overridden by TestABCohorte (150 or 200 video points, 300 or 400 download points pick the
     * other splash drawables).
     */
    public static int REWARD_WATCH_VIDEO = 100;
    public static int REWARD_WATCH_VIDEO_DOUBLE = 200;
    public static int REWARD_DOWNLOAD_CUSTOM_APP = 200;

    public static int REWARD_DOWNLOAD_TAPJOY_APPS = 100;
    public static int REWARD_FOLLOW_FACEBOOK = 100;
    public static int REWARD_FOLLOW_GOOGLEPLUS = 100;
    public static int REWARD_FOLLOW_TWITTER = 100;
    public static int REWARD_GOOGLEPLUS_SHARE = 100;
    public static int REWARD_GIFT_FACEBOOK = 500;
    public static int REWARD_GIFT_GOOGLEPLUS = 500;

    // ===========================================================
    // Cohorts and splashes
    // ===========================================================

    /**
     * Cohort files, one per cohort of the A/B test (TestABCohorte picks one).
     */
    public static int[] xmlCohortes = { R.xml.app_config_cohortes };

    public static String idSplashFullPackWithoutPromo = "splashFullPackWithoutPromo";
    public static String idSplashFullPackPromo30 = "splashFullPackPromo30";
    public static String idSplashFullPackPromo50 = "splashFullPackPromo50";
    public static String idSplashFullPackPromo80 = "splashFullPackPromo80";
    public static String idSplashRewardedActionsLikeFacebook = "splashRewardedActionsLikeFacebook";
    public static String idSplashRewardedActionsFollowTwitter = "splashRewardedActionsFollowTwitter";
    public static String idSplashRewardedActionsFollowGooglePlus = "splashRewardedActionsFollowGooglePlus";
    public static String idSplashRewardedActionsDownloadEdjing = "splashRewardedActionsDownloadEdjing";
    public static String idSplashRewardedActionsWatchVideo = "splashRewardedActionsWatchVideo";
    public static String idSplashRewardedActionsWatchVideoDouble = "splashRewardedActionsWatchVideoDouble";
    public static String idSplashRewardedActionsTapjoy = "splashRewardedActionsTapjoy";

    /**
     * Splash images by reward variant: index 0 default, 1 and 2 the higher rewards.
     */
    public static int[] SPLASH_REWARD_DOWNLOAD_EDJING_APP = {
            R.drawable.app_config_splash_reward_download_app,
            R.drawable.app_config_splash_reward_download_app,
            R.drawable.app_config_splash_reward_download_app };
    public static int[] SPLASH_REWARD_WATCH_VIDEO = {
            R.drawable.app_config_splash_reward_watch_video,
            R.drawable.app_config_splash_reward_watch_video,
            R.drawable.app_config_splash_reward_watch_video };
    public static int[] SPLASH_REWARD_WATCH_VIDEO_DOUBLE = {
            R.drawable.app_config_splash_reward_watch_video_double,
            R.drawable.app_config_splash_reward_watch_video_double,
            R.drawable.app_config_splash_reward_watch_video_double };

    public static int drawableSplashRewardDownloadEdjingApp = SPLASH_REWARD_DOWNLOAD_EDJING_APP[0];
    public static int drawableSplashRewardWatchVideo = SPLASH_REWARD_WATCH_VIDEO[0];
    public static int drawableSplashRewardWatchVideoDouble = SPLASH_REWARD_WATCH_VIDEO_DOUBLE[0];
}
