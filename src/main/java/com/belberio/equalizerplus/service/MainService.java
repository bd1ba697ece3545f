/*
 * Runs the app as a foreground service that creates and holds a set of singleton managers, shows a
 * player notification whose buttons broadcast actions back to it, and relays in-app billing
 * callbacks. onStartCommand publishes the static instance, initializes the managers in a fixed
 * order, pins the service with a first notification, launches the main activity, then starts
 * billing and a background discount refresh. Player callbacks cache the track title and play state
 * and redraw the notification. exit and onDestroy share a running flag, so whichever runs first
 * saves state and releases the managers and the other does nothing. Inventory results set product
 * prices and unlock bought products, while purchase outcomes go to a listener the UI may set.
 */
package com.belberio.equalizerplus.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.amazon.inapp.purchasing.Item;
import com.belberio.equalizerplus.EqualizerPlusApplication;
import com.belberio.equalizerplus.LoadingActivity;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.cohorte.data.CohorteSplashInfo;
import com.belberio.equalizerplus.cohorte.localnotification.LocalNotificationManager;
import com.belberio.equalizerplus.communication.internet.request.NetworkRequestManager;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.config.SessionInformation;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.library.LibraryLoader;
import com.belberio.equalizerplus.main.ui.MainActivity;
import com.belberio.equalizerplus.player.IPlayerListener;
import com.belberio.equalizerplus.player.Player;
import com.belberio.equalizerplus.player.PlayerBackgroundUpdater;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.popup.PopupManager;
import com.belberio.equalizerplus.popup.ratings.RatingsManager;
import com.belberio.equalizerplus.popup.update.UpdateNotifierManager;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.store.ApiPromotionStoreManager;
import com.belberio.equalizerplus.store.product.Product;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.product.ProductPrice;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.support.SupportFactory;
import com.belberio.equalizerplus.testAB.TestABManager;
import com.belberio.equalizerplus.tutorial.TutorialManager;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.image.BufferImage;
import com.belberio.equalizerplus.utils.ui.dialog.DialogSchedulerManager;
import com.belberio.sdk.libappli.actiontracker.TrackerActionManager;
import com.belberio.sdk.libappli.activities.UIManager;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.push.PushManager;
import com.belberio.sdk.libappli.push.data.Push;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.store.inapp.billing.InAppBillingManager;
import com.belberio.sdk.libappli.store.inapp.billing.OnBillingInitializationListener;
import com.belberio.sdk.libappli.store.inapp.billing.OnBillingInventoryListener;
import com.belberio.sdk.libappli.store.inapp.billing.OnBillingPurchaseListener;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Inventory;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.Purchase;
import com.belberio.sdk.libappli.store.inapp.billing.googleplay.SkuDetails;
import com.belberio.sdk.libappli.store.inapp.billing.model.PurchaseInfo;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyManager;
import com.belberio.sdk.libappli.store.rewardedaction.videos.VideoDisplayManager;
import com.belberio.sdk.libappli.support.SupportManager;
import com.belberio.sdk.utils.device.DeviceInformation;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements the player listener and the three billing listener interfaces, so one object receives
 * both playback and store events; initBillingIfNeeded passes this instance for all three billing
 * roles.
 */
public class MainService extends Service implements IPlayerListener, OnBillingInitializationListener,
OnBillingInventoryListener, OnBillingPurchaseListener {

	/**
	 * Set in onStartCommand and cleared in release; NotificationBarIntentReceiver reads it, so
	 * button presses that arrive while it is null are dropped.
	 */
	public static MainService instance = null;

	/**
	 * Each string is both the broadcast action put on a notification button's intent and the value
	 * compared in notificationBarAction, so changing one constant changes the sender and the check
	 * together.
	 */
	private static final String NOTIFICATION_BAR_ACTION_PREVIOUS = "com.belberio.equalizerplus.intent.action.CLICK_PREVIOUS";
	private static final String NOTIFICATION_BAR_ACTION_PLAY = "com.belberio.equalizerplus.intent.action.CLICK_PLAY";
	private static final String NOTIFICATION_BAR_ACTION_PAUSE = "com.belberio.equalizerplus.intent.action.CLICK_PAUSE";
	private static final String NOTIFICATION_BAR_ACTION_NEXT = "com.belberio.equalizerplus.intent.action.CLICK_NEXT";
	private static final String NOTIFICATION_BAR_ACTION_EXIT = "com.belberio.equalizerplus.intent.action.CLICK_EXIT";

	private static final String TAG = "MainService";
	
	/**
	 * True only while a service object exists and has not been released; release nulls instance,
	 * so this returns false after teardown even if the object still lingers.
	 */
	public static boolean isRunning()
	{
		return (instance != null) && instance.instanceIsRunning();
	}

	private boolean instanceIsRunning()
	{
		return isRunning;
	}
	
	public @Override IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Local binder that hands bound clients this service object directly, which works only for
	 * clients in the same process.
	 */
	private final IBinder mBinder = new MainServiceBinder();

	/**
	 * Set in onStartCommand and cleared by exit or onDestroy before they call release, so the
	 * second of those two calls skips teardown.
	 */
	private boolean isRunning = false;

	private StatsManager statsManager = null;
	private DeviceInformation deviceInformation = null;
	private SessionInformation sessionInformation = null;

	private UpdateNotifierManager updateNotifierManager = null;
	private EffectsManager effectsManager = null;
	private Library library = null;
	private PlayerManager playerManager = null;
	private SerializationManager serializationManager = null;
	private DialogSchedulerManager dialogSchedulerManager = null;
	private NetworkRequestManager networkRequestManager = null;
	private TapjoyManager tapjoyManager = null;
	private VideoDisplayManager videoDisplayManager = null;
	private TutorialManager tutorialManager = null;
	private TestABManager testABManager = null;
	private SupportManager supportManager = null;

	/**
	 * Cached so that play and pause callbacks, which carry no title, can redraw the notification
	 * with the last loaded track.
	 */
	private String playerTitle = null;
	private boolean playerIsPlaying = false;

	private PlayerBackgroundUpdater playerBackgroundUpdater = null;
	private LibraryLoader libraryLoader = null;

	private UIManager uiManager;
	private RatingsManager ratingsManager;
	private PopupManager popupManager;
	private AdsManager adsManager;
	private CohorteManager cohorteManager;
	private RewardedActionManager rewardedActionManager;
	private LocalNotificationManager localNotificationManager;
	private TrackerActionManager trackerActionManager;
	private ProductManager productManager;
	
	private InAppBillingManager inAppBillingManager;
	private OnBillingPurchaseListener inAppPurchaseListener;

	/**
	 * Playback actions are ignored once release has nulled playerManager, and unrecognized actions
	 * only log; a null action throws NullPointerException at the first equals call.
	 */
	public void notificationBarAction(String action)
	{
		LogUtils.logInfo(TAG, "notificationBarAction : " + action);

		if (action.equals(MainService.NOTIFICATION_BAR_ACTION_PREVIOUS))
		{
			if (playerManager != null)
			{
				playerManager.previous(0);
			}
		}
		else if (action.equals(MainService.NOTIFICATION_BAR_ACTION_PLAY))
		{
			if (playerManager != null)
			{
				playerManager.play();
			}
		}
		else if (action.equals(MainService.NOTIFICATION_BAR_ACTION_PAUSE))
		{
			if (playerManager != null)
			{
				playerManager.pause();
			}
		}
		else if (action.equals(MainService.NOTIFICATION_BAR_ACTION_NEXT))
		{
			if (playerManager != null)
			{
				playerManager.next(0);
			}
		}
		else if (action.equals(MainService.NOTIFICATION_BAR_ACTION_EXIT))
		{
			// exit releases everything and stops the service, so later presses find a null static
			// instance in the receiver.
			exit();
		}

		LogUtils.logInfo(TAG, "notificationBarAction end");
	}

	public void onPauseMusic()
	{
		playerIsPlaying = false;
		updateNotification(playerTitle, playerIsPlaying);
	}

	public void onPlayMusic()
	{
		playerIsPlaying = true;
		updateNotification(playerTitle, playerIsPlaying);
	}

	/**
	 * Example: artist "Band" and title "Song" give "Band - Song"; a null artist uses the localized
	 * unknown string, and a null title becomes the text "null" through string concatenation.
	 */
	public void onLoadMusic(String title, String artist, boolean play)
	{
		playerTitle = (artist == null ? getString(R.string.unknown) : artist) + " - " + title;

		playerIsPlaying = play;

		updateNotification(playerTitle, playerIsPlaying);
	}

	/**
	 * Left empty, so playback progress never changes the notification.
	 */
	public void onProgressUpdate(Player player)
	{

	}

	/**
	 * Identifiant de la notification
	 */
	private static final int NOTIFICATION_ID = 1254;

	/**
	 * Mise a jour de la notification
	 */
	public void updateNotification(String title, boolean isPlaying)
	{
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as startForeground, so this replaces the foreground notification
		// instead of adding a second one.
		mNotificationManager.notify(NOTIFICATION_ID, getNotification(false, title, isPlaying));
	}

	/**
	 * With init true only the click intents are wired and the title and play/pause visibility stay
	 * at the layout defaults; onStartCommand uses that form before any track is loaded.
	 */
	private RemoteViews createRemoteViews(boolean init, String title, boolean isPlaying)
	{
		RemoteViews mRemoteViews = new RemoteViews(getPackageName(), R.layout.notification_bar_player);

		// The restart button and a tap on the notification body both use this intent, which
		// reopens the loading activity.
		mRemoteViews.setOnClickPendingIntent(R.id.buttonRestart, getPendingIntentRestartApp(this));

		mRemoteViews.setOnClickPendingIntent(R.id.buttonPrevious, getPendingIntentForAction(NOTIFICATION_BAR_ACTION_PREVIOUS));
		mRemoteViews.setOnClickPendingIntent(R.id.buttonPlay, getPendingIntentForAction(NOTIFICATION_BAR_ACTION_PLAY));
		mRemoteViews.setOnClickPendingIntent(R.id.buttonPause, getPendingIntentForAction(NOTIFICATION_BAR_ACTION_PAUSE));
		mRemoteViews.setOnClickPendingIntent(R.id.buttonNext, getPendingIntentForAction(NOTIFICATION_BAR_ACTION_NEXT));
		mRemoteViews.setOnClickPendingIntent(R.id.buttonExit, getPendingIntentForAction(NOTIFICATION_BAR_ACTION_EXIT));

		if (!init)
		{
			if (title != null) mRemoteViews.setTextViewText(R.id.textViewTitle, title);

			// Only one of play and pause is visible at a time, so the pair acts as a single toggle
			// button.
			if (isPlaying)
			{
				mRemoteViews.setViewVisibility(R.id.buttonPlay, View.INVISIBLE);
				mRemoteViews.setViewVisibility(R.id.buttonPause, View.VISIBLE);
			}
			else
			{
				mRemoteViews.setViewVisibility(R.id.buttonPause, View.INVISIBLE);
				mRemoteViews.setViewVisibility(R.id.buttonPlay, View.VISIBLE);
			}
		}

		mRemoteViews.apply(this, null);

		return mRemoteViews;
	}

	/**
	 * @param action
	 *            L'action a executer
	 * @return Le pending intent associe a l'action
	 */
	private PendingIntent getPendingIntentForAction(String action)
	{
		Intent intent = new Intent();
		intent.setAction(action);

		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	/**
	 * Builds a back stack of the loading activity's parents followed by the intent, which carries
	 * the extra "action" set to "reloadFromService"; FLAG_UPDATE_CURRENT makes an existing pending
	 * intent with request code 0 take the new extras.
	 */
	private PendingIntent getPendingIntentRestartApp(Context context)
	{
		Intent notificationIntent = new Intent(context, LoadingActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("action", "reloadFromService");

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(LoadingActivity.class);
		stackBuilder.addNextIntent(notificationIntent);

		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * API 14 and later get the custom player layout; older versions get the standard app-name
	 * title and a text line, without buttons.
	 */
	private Notification getNotification(boolean init, String title, boolean isPlaying)
	{
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			mBuilder.setContent(createRemoteViews(init, title, isPlaying));
		}
		else
		{
			mBuilder.setContentTitle(getString(R.string.app_name));

			if (title != null)
			{
				// Example: with title "Band - Song" the text reads the localized playing string, a
				// space, then "Band - Song".
				mBuilder.setContentText(getString(R.string.playing) + " " + title);
			}
			else
			{
				mBuilder.setContentText("");
			}
		}

		mBuilder.setSmallIcon(R.drawable.ic_notificationbar);
		mBuilder.setContentIntent(getPendingIntentRestartApp(this));

		Notification notification = mBuilder.build();

		// The foreground-service and ongoing flags keep the notification in place so the user
		// cannot swipe it away while the service runs.
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		return notification;
	}

	/**
	 * Only the two listed extras are copied from the start intent to MainActivity; any other
	 * extras are not passed on.
	 */
	public void startApplication(Intent intent)
	{
		Intent loadingIntent = new Intent(this, MainActivity.class);

		if (intent != null)
		{
			if (intent.hasExtra("LocalNotificationToolsNotificationIdKey"))
			{
				loadingIntent.putExtra("LocalNotificationToolsNotificationIdKey",
						intent.getStringExtra("LocalNotificationToolsNotificationIdKey"));
			}

			if (intent.hasExtra("com.belberio.equalizerplus.startRewardActionActivityKey"))
			{
				loadingIntent.putExtra("com.belberio.equalizerplus.startRewardActionActivityKey", intent.getBooleanExtra(
						"com.belberio.equalizerplus.startRewardActionActivityKey", false));
			}
		}

		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
		// rather than from an activity.
		loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(loadingIntent);

		// Finishes a loading activity that is still open, so the user ends up on MainActivity
		// alone.
		if (LoadingActivity.instance != null)
		{
			LoadingActivity.instance.finish();
		}
	}

	/**
	 * Every start command reruns the whole sequence; the static instance is set before
	 * initialization, and the managers are created before MainActivity is launched.
	 * START_NOT_STICKY means the system does not recreate the service after killing it unless new
	 * start intents are pending.
	 */
	public @Override int onStartCommand(Intent intent, int flags, int startId)
	{
		instance = this;
		isRunning = true;

		initApp(intent);

		checkLicense();

		startForeground(NOTIFICATION_ID, getNotification(true, null, false));

		startApplication(intent);
		
		initBillingIfNeeded();
		// The discount refresh runs on an AsyncTask worker thread, keeping that work off the main
		// thread.
		GetDiscountAsync getDiscountTask = new GetDiscountAsync();
		getDiscountTask.execute(null, null, null);
		
		return Service.START_NOT_STICKY;
	}

	/**
	 * The openAppInitiator extra is read, removed from the intent and converted with valueOf, so a
	 * name that matches no enum constant throws IllegalArgumentException.
	 */
	private void initApp(Intent intent)
	{
		LogUtils.init(ApplicationConfig.isDebug, ApplicationConfig.isDebugFullStack);
		LogUtils.logInfo(TAG, "onStartCommand");

		EnumActionInitiator openingInitiator = null;

		if ((intent != null) && intent.hasExtra("openAppInitiator"))
		{
			final String eActionInitiatorName = intent.getStringExtra("openAppInitiator");
			LogUtils.logInfo(TAG, "Extras openAppInitiator : " + eActionInitiatorName);
			intent.removeExtra("openAppInitiator");
			openingInitiator = EnumActionInitiator.valueOf(eActionInitiatorName);
		}

		uiManager = UIManager.getInstance();

		serializationManager = SerializationManager.getInstance();
		serializationManager.init(this);

		deviceInformation = DeviceInformation.getInstance();
		deviceInformation.displayInformation();

		statsManager = StatsManager.getInstance();

		tutorialManager = TutorialManager.getInstance();

		adsManager = AdsManager.getInstance();
		// The ads manager gets the push id only for a present, valid push; otherwise the id is
		// explicitly cleared to null.
		Push push = PushManager.getInstance().getPush();
		if (push != null && !push.isInvalid()){
			adsManager.setPushId(push.getId());
		} else {
			adsManager.setPushId(null);
		}

		dialogSchedulerManager = DialogSchedulerManager.getInstance();

		networkRequestManager = NetworkRequestManager.getInstance();
		networkRequestManager.init(this);

		tapjoyManager = TapjoyManager.getInstance();

		videoDisplayManager = VideoDisplayManager.getInstance();

		sessionInformation = SessionInformation.getInstance();
		sessionInformation.init(openingInitiator);

		testABManager = TestABManager.getInstance();

		updateNotifierManager = UpdateNotifierManager.getInstance();

		supportManager = SupportManager.getInstance();
		supportManager.init(new SupportFactory());

		BufferImage.initBufferImage(getResources(), 25);

		playerManager = PlayerManager.getInstance();
		// The player is set up and given this service as a listener before the library registers
		// it, so track changes reach the notification callbacks.
		playerManager.init(this);
		playerManager.initPlayer(1, 0);
		playerManager.register(this);

		rewardedActionManager = RewardedActionManager.getInstance();
		// A gift screen opened before the app may have loaded it already, with its new points.
		if (!RewardedActionManager.isInitialized())
		{
			rewardedActionManager.init(this);
		}

		productManager = ProductManager.getInstance();
		productManager.init(this);

		effectsManager = EffectsManager.getInstance();

		ratingsManager = RatingsManager.getInstance();

		localNotificationManager = LocalNotificationManager.getInstance();
		localNotificationManager.init(this);

		cohorteManager = CohorteManager.getInstance();
		// testABManager must be fetched first because the cohort manager is initialized with its
		// "Cohorte" test value.
		cohorteManager.init(this, testABManager.getTestAB("Cohorte"));

		popupManager = PopupManager.getInstance();

		// Setting current notification
		CohorteSplashInfo splash = cohorteManager.getCurrentSplashInfo();
		if (splash != null)
		{
			// localNotificationManager must already be initialized above, because alarms are set
			// here from the current splash's notification id.
			localNotificationManager.setAlarms(splash.getNotificationId());
			LogUtils.logInfo(TAG, "splash : " + splash.getId() + " - " + splash.needToBeNotified() + " - " + splash.getNotificationId());
		}

		library = Library.getInstance();
		// The library registers the player manager before the loader thread starts, so loaded
		// content can reach the player.
		library.register(PlayerManager.getInstance());

		libraryLoader = new LibraryLoader(this);
		libraryLoader.start();

		playerBackgroundUpdater = new PlayerBackgroundUpdater();
		playerBackgroundUpdater.start();

		trackerActionManager = TrackerActionManager.getInstance();

		// Broadcast only if this is the first session
		if (sessionInformation.getNbSession() <= 1)
		{
			trackerActionManager.broadcastInstall(this, ApplicationConfig.packageName);
		}
	}

	/**
	 * Unlocks pro products only on allow with the licensed reason; denials and application errors
	 * leave every product unchanged.
	 */
	private class EqualizerPlusLicenseCallback implements LicenseCheckerCallback
	{
		@Override
		public void allow(int reason)
		{
			// 256: licensed response
			if (reason == 256)
			{
				unlockProProducts();
			}
		}

		@Override
		public void dontAllow(int reason)
		{
		}
		
		@Override
		public void applicationError(int errorCode)
		{
		}
	}

	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private LicenseChecker licenseChecker = null;
	private EqualizerPlusLicenseCallback licenseCheckerCallback = null;

	/**
	 * Premium builds whose currentApp is 1 or 3 unlock pro products immediately; all other builds
	 * unlock nothing here.
	 */
	private void checkLicense()
	{
		if (ApplicationConfig.isPremiumApp)
		{
			if (ApplicationConfig.currentApp == 1)
			{

				unlockProProducts();

			}
			else if (ApplicationConfig.currentApp == 3)
			{

				unlockProProducts();

			}
		}

	}

	/**
	 * State is saved before anything is torn down, and the background updater is stopped before
	 * the player is released. Every field is dereferenced without null checks, so this assumes
	 * initApp has run.
	 */
	private void release()
	{
		serializationManager.save();

		effectsManager.clear();
		effectsManager.release();

		playerBackgroundUpdater.naturalStop();
		playerManager.release();

		effectsManager = null;
		playerManager = null;

		dialogSchedulerManager.release();
		dialogSchedulerManager = null;

		ratingsManager.release();
		ratingsManager = null;

		deviceInformation.release();
		deviceInformation = null;

		testABManager.release();
		testABManager = null;

		tutorialManager.release();
		tutorialManager = null;

		library.release();
		library = null;

		adsManager.release();
		adsManager = null;

		popupManager.release();
		popupManager = null;

		networkRequestManager.release();
		networkRequestManager = null;

		rewardedActionManager.release();
		rewardedActionManager = null;

		productManager.release();
		productManager = null;

		tapjoyManager.release();
		tapjoyManager = null;

		cohorteManager.release();
		cohorteManager = null;

		videoDisplayManager.release();
		videoDisplayManager = null;

		sessionInformation.release();
		sessionInformation = null;

		updateNotifierManager.release();
		updateNotifierManager = null;

		serializationManager.release();
		serializationManager = null;

		// Clearing the static handle here makes isRunning return false and makes the receiver drop
		// further button broadcasts.
		instance = null;

		uiManager.finish();
		uiManager = null;

		statsManager.release();
		statsManager = null;

		trackerActionManager.release();
		trackerActionManager = null;

		supportManager.release();
		supportManager = null;
	}

	/**
	 * The stats session is ended on every call, even when the service is no longer running.
	 * stopForeground(true) removes the notification, and stopSelf leads to onDestroy, where the
	 * cleared flag skips a second release.
	 */
	public void exit()
	{
		StatsManager.getInstance().onEndSession();
		if (isRunning)
		{
			isRunning = false;

			release();

			stopForeground(true);
			stopSelf();
		}
	}

	/**
	 * Covers destruction that does not go through exit, such as after the service is unbound or
	 * stopped, running the same release once.
	 */
	public @Override void onDestroy()
	{
		if (isRunning)
		{
			isRunning = false;

			release();

			stopForeground(true);
		}

		super.onDestroy();
	}

	/**
	 * Reads the singleton rather than the field, so this still works after release has nulled
	 * productManager.
	 */
	private void unlockProProducts()
	{
		ProductManager productManager = ProductManager.getInstance();
		productManager.unlockProProducts();
	}
	
	/**
	 * The billing manager is built once with the application context and reused on later calls;
	 * this service is its initialization, inventory and purchase listener.
	 */
	public void initBillingIfNeeded() {
		if (inAppBillingManager == null) {
			inAppBillingManager = InAppBillingManager.buildBillingManager(EqualizerPlusApplication.getContext(), this, this, this);
			inAppBillingManager.initialize();
		}
	}
	
	/**
	 * May be null, in which case purchase success, failure and cancel events are dropped.
	 */
	public void setInAppPurchaseListener(OnBillingPurchaseListener listener) {
		inAppPurchaseListener = listener;
	}
	
	/**
	 * Only products not yet unlocked are fetched; for example, with A unlocked and B locked, the
	 * list sent is [B]. An empty list is still passed when all are unlocked.
	 */
	@Override
	public void onInitialization(boolean isServiceSupported) {
		inAppBillingManager.setBillingInitialized(isServiceSupported);

		if (isServiceSupported)
		{
			List<String> productsIds = new ArrayList<String>();
			for (Product product : ProductManager.getInstance().getProducts())
			{
				if (!product.isUnlocked())
				{
					productsIds.add(product.getId());
				}
			}
			inAppBillingManager.fetchProducts(productsIds);
		}
	}
	
	public InAppBillingManager getInAppBillingManager() {
		return inAppBillingManager;
	}
	
	@Override
	public void onPurchaseSuccess(String sku, PurchaseInfo purchaseInfo, String source, EnumActionInitiator actionInitiator) {
		if (inAppPurchaseListener != null) {
			inAppPurchaseListener.onPurchaseSuccess(sku, purchaseInfo, source, actionInitiator);
		}
	}
	
	@Override
	public void onPurchaseFailed() {
		if (inAppPurchaseListener != null) {
			inAppPurchaseListener.onPurchaseFailed();
		}
	}
	
	@Override
	public void onPurchaseUserCancel() {
		if (inAppPurchaseListener != null) {
			inAppPurchaseListener.onPurchaseUserCancel();
		}
	}
	
	/**
	 * Marks the inventory as not received, so code that checks the flag does not treat prices or
	 * unlocks as loaded.
	 */
	@Override
	public void onReceiveInventoryFailed() {
		inAppBillingManager.setInventoryReceived(false);
	}
	
	@Override
	public void onReceiveBoughtProduct(String productId, PurchaseInfo purchaseInfo) {
		// Unlocks by product id with the source "buy", the same source used for purchases found in
		// the inventory.
		ProductManager.getInstance().unlockProduct(productId, "buy");
	}
	
	/**
	 * Marks billing as initialized even if onInitialization reported no support. For each product,
	 * every price key with sku details in the inventory takes that price, and keys without details
	 * keep their old price; every purchase whose sku matches a known product is unlocked, and
	 * unknown skus are skipped. When appPlatform is not 0, prices, unlocks and the received flag
	 * are all left unchanged.
	 */
	@Override
	public void onReceiveInventory(Map<String, Item> amazonProducts, Inventory purchaseInventory) {
		inAppBillingManager.setBillingInitialized(true);
		
		if (ApplicationConfig.appPlatform == 0) {
			ProductManager productManager = ProductManager.getInstance();
			// load all skuDetails from purchase inventory
			List<Product> mProducts = productManager.getProducts();
			for (Product product : mProducts)
			{
				Map<String, ProductPrice> pricesMap = product.getPrices();
				for (Map.Entry<String, ProductPrice> priceMapItem : pricesMap.entrySet())
				{
					// this product price can be read from manager inventory
					SkuDetails purchaseSkuDetail = purchaseInventory.getSkuDetails(priceMapItem.getKey());
					if (purchaseSkuDetail != null)
					{
						product.setPriceForId(priceMapItem.getKey(), purchaseSkuDetail.getPrice());
						Log.d(TAG,"DEBUGSTORE new product added is " + purchaseInventory.getSkuDetails(priceMapItem.getKey()));
					}
				}
			}

			// if exist unlock it
			List<Purchase> allPurchases = purchaseInventory.getAllPurchases();
			for (Purchase p : allPurchases)
			{
				String productId = p.getSku();
				if (productId != null)
				{
					final Product purchasedProduct = productManager.getProductById(productId);
					if (purchasedProduct != null) {
						final String sku = p.getSku();
						productManager.unlockProduct(purchasedProduct, sku, "buy");
					}
				}
				
			}
			
			// Set only after prices and unlocks are applied, so a true flag means both are done.
			inAppBillingManager.setInventoryReceived(true);
		}
	}

	/**
	 * doInBackground runs on a worker thread and returns no result, so nothing happens on
	 * completion.
	 */
	private class GetDiscountAsync extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected Void doInBackground(Void... params)
		{
			ApiPromotionStoreManager apiPromotionStoreManager = ApiPromotionStoreManager.getInstance();
			apiPromotionStoreManager.updateCurrentDiscount();
			return null;
		}
	}

	/**
	 * Gives bound clients direct access to the outer service object.
	 */
	public class MainServiceBinder extends Binder
	{
		public MainService getService()
		{
			return MainService.this;
		}
	}
}
