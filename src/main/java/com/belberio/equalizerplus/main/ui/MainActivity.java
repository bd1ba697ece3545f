/*
 * Hosts the main screen: a pager of fragments supplied by MainViewAdapter, plus a player bar whose
 * buttons, title, seek bar and time labels follow PlayerManager's player. onCreate sends start-up
 * to MainService when the service is not running; otherwise it builds the pager, wires dual screen
 * and rewarded-action support, and handles notification extras. onResume rebinds the player bar
 * and registers this activity as the player listener, and onPause undoes the registration. Player
 * callbacks post their view changes to the UI thread, and lastPosition and lastDuration cache the
 * seconds last drawn so labels redraw only on change. A cohorte splash result can open the store
 * or the rewarded-action screen.
 */
package com.belberio.equalizerplus.main.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belberio.equalizerplus.InitializationThread;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.ads.EqualizerAdsManager;
import com.belberio.equalizerplus.cohorte.CohorteManager;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.player.EnumRepetition;
import com.belberio.equalizerplus.player.IPlayerListener;
import com.belberio.equalizerplus.player.Player;
import com.belberio.equalizerplus.player.PlayerManager;
import com.belberio.equalizerplus.player.ui.EnumPlayerAction;
import com.belberio.equalizerplus.player.ui.PlayerOnCheckedChangeListener;
import com.belberio.equalizerplus.player.ui.PlayerOnClickListener;
import com.belberio.equalizerplus.player.ui.PlayerOnSeekBarChangeListener;
import com.belberio.equalizerplus.player.ui.PlayerOnStateChangeListener;
import com.belberio.equalizerplus.popup.PopupManager;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.service.MainService;
import com.belberio.equalizerplus.settings.newversion.SettingsActivity;
import com.belberio.equalizerplus.stats.parse.StatsParseFactory;
import com.belberio.equalizerplus.store.StoreActivity;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.store.rewardedaction.RewardedActionManager;
import com.belberio.equalizerplus.store.rewardedaction.listeners.TapjoyGetPointsListener;
import com.belberio.equalizerplus.store.ui.RewardedActionActivity;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.TimeUtils;
import com.belberio.equalizerplus.utils.ui.actionbar.CustomActionBarActivity;
import com.belberio.equalizerplus.utils.ui.actionbar.OnFragmentNavigationListener;
import com.belberio.equalizerplus.utils.ui.actionbar.OnPageChangeListener;
import com.belberio.equalizerplus.utils.ui.button.TriToggleButton;
import com.belberio.equalizerplus.utils.ui.dialog.DialogSchedulerManager;
import com.belberio.equalizerplus.visualizer.dualscreen.DualScreenManager;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;
import com.belberio.sdk.libappli.ads.AdsManager;
import com.belberio.sdk.libappli.config.EnumActionInitiator;
import com.belberio.sdk.libappli.stats.StatsManager;
import com.belberio.sdk.libappli.store.rewardedaction.tapjoy.TapjoyManager;
import com.belberio.sdk.libappli.store.rewardedaction.videos.VideoDisplayManager;

public class MainActivity extends CustomActionBarActivity implements OnFragmentNavigationListener, IPlayerListener, IActivityManaged
{
	private static final String TAG = "MainActivity";

    /**
     * Static handle to the live activity, set at the end of onCreate and cleared in onDestroy; it
     * stays null for an instance that only redirected to MainService.
     */
    public static OnFragmentNavigationListener instance = null;
	/**
	 * Set once in onCreate and never cleared; startDualScreen and stopDualScreen do nothing while
	 * it is null.
	 */
	private DualScreenManager dualScreenManager = null;

	/** Player layout */
	private RelativeLayout playerLayout = null;

    /**
     * Created in initUI; its view fields are looked up again by setListenersPlayer on every resume
     * and configuration change.
     */
    private PlayerHolder playerHolder = null;

    /**
     * Id of the local notification that opened the app, if any. It goes to PopupManager in onStart
     * and is sent as pushId to the rewarded-action and store screens; a cohorte splash result can
     * overwrite it.
     */
    private String notificationId = null;

	/**
	 * Whole seconds last drawn by onProgressUpdate; resetting them to 0 makes the next non-zero
	 * value redraw its label.
	 */
	private int lastPosition = 0;
	private int lastDuration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// we need to create Service when activity starts
		if (!MainService.isRunning())
		{
			// put current bundle in intent
			Intent mainIntent = new Intent(this, MainService.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Copies every extra of the launching intent, such as the notification id and the
            // reward flag, into the service intent so they survive the hand-off.
            mainIntent.putExtras(getIntent());

			startService(mainIntent);
			
			// Finishing inside onCreate makes Android skip straight to onDestroy, so none of the
			// UI, player or listener set-up below runs for this instance.
			finish();
			return;
		}

		// release the initialization thread
		InitializationThread.getInstance(getApplicationContext()).release();

        // Inherited field pointed at this activity, which implements both navigation callbacks
        // further down.
        fragmentNavigationListener = this;

		// initUI must come first because it creates viewPager and pagerAdapter, which
		// setCurrentItem below uses.
		initUI();
		initActionBar();
		// The screen opens on the equalizer page, index 2, rather than on the first page.
		viewPager.setCurrentItem(MainViewAdapter.FRAGMENT_EQUALIZER);

		dualScreenManager = DualScreenManager.getInstance(this);
		dualScreenManager.onCreate(this);

		instance = this;

        // TapjoyManager is set up only when ApplicationConfig.appPlatform is 0; onResume checks
        // the same value before it refreshes points.
        if(ApplicationConfig.appPlatform == 0)
        {
            TapjoyManager.getInstance().init(getApplicationContext(), false);
        }
        VideoDisplayManager.getInstance().init(this);

		// register to UIManager
		UIManager.getInstance().register(this);

		// process notification start
		Intent intent = getIntent();
		if (intent != null)
		{
			// The default false keeps the rewarded-action screen closed when the launching intent
			// has no such flag.
			boolean startRewardActionActivity = intent.getBooleanExtra("com.belberio.equalizerplus.startRewardActionActivityKey", false);

			if (intent.hasExtra("LocalNotificationToolsNotificationIdKey"))
			{
				notificationId = intent.getStringExtra("LocalNotificationToolsNotificationIdKey");
			}

			// app has been opened by a notification
			if (startRewardActionActivity)
			{
				// start rewarded action activity
				Intent rewardedActionIntent = new Intent(this, RewardedActionActivity.class);

				if (notificationId != null)
				{
					// pushId is added only when the launching intent carried a notification id.
					rewardedActionIntent.putExtra("pushId", notificationId);
				}

				startActivity(rewardedActionIntent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consume = false;

		int id = item.getItemId();
		// Only the settings item is handled here; any other item goes to the parent, and the
		// parent's answer is returned.
		if (id == R.id.action_settings)
		{
			// start Settings activity
			Intent settingIntent = new Intent(this, SettingsActivity.class);
			startActivity(settingIntent);

			consume = true;
		}
		else
		{
			consume = super.onOptionsItemSelected(item);
		}

		return consume;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Points the dialog scheduler at this activity while it is visible; onPause clears it by
		// passing null.
		DialogSchedulerManager.getInstance().updateContext(this);

        AdsManager adsManager = AdsManager.getInstance();
        // AdsManager.getInstance may return null here; the cast and registration are then skipped,
        // and onStop makes the same check before unregistering.
        if(adsManager != null)
        {
            ((EqualizerAdsManager) adsManager).registerPlaceholder(this);
        }
        PopupManager.getInstance().registerPlaceholder(this, notificationId);
	}

	@Override
	public void onStop()
	{
		super.onStop();

        AdsManager adsManager = AdsManager.getInstance();
        if(adsManager != null)
        {
            ((EqualizerAdsManager) adsManager).unregisterPlaceholder();
        }
        PopupManager.getInstance().unregisterPlaceholder();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The activity is not recreated here, so the repeat drawables are reapplied and every
		// player view is looked up and rebound in place.
		initUIButtons();
		setListenersPlayer();

		// reset last duration and position
		lastPosition = 0;
		lastDuration = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

        // result of the cohorte splash
        if (requestCode == 4919)
        {
            // Only this request code is handled, for the cohorte splash; results for any other
            // code are ignored.
            processCohorteSplashResult(resultCode, intent);
        }
	}

    /**
     * Reads the splash tracking extras and tells CohorteManager whether the splash was accepted
     * (resultCode 1). On acceptance it opens the screen that matches splashRelatedId. Example:
     * resultCode 1 with a known product id opens StoreActivity with productId; a known
     * rewarded-action id opens RewardedActionActivity with rewardedActionId; any other id opens
     * nothing.
     */
    private void processCohorteSplashResult(int resultCode, Intent intent)
    {
        // Each tracking value defaults to "unknown", so the store bundle carries a string even
        // when the splash sent no such extra.
        String statsId = "unknown";
        String categoryId = "unknown";
        String actionId = "unknown";
        String splashId = "unknown";

        CohorteManager cohorteManager = CohorteManager.getInstance();
        // check intent for stats information before cohorte checkup
        if (intent != null)
        {
            if (intent.hasExtra("splashStatsId")) statsId = intent.getStringExtra("splashStatsId");
            if (intent.hasExtra("splashCategoryId")) categoryId = intent.getStringExtra("splashCategoryId");
            if (intent.hasExtra("splashActionId")) actionId = intent.getStringExtra("splashActionId");
            if (intent.hasExtra("splashId")) splashId = intent.getStringExtra("splashId");
            if (intent.hasExtra("splashCountValue")) intent.getIntExtra("splashCountValue", 0);
        }

        // check intent for push notification id
        if (intent != null && intent.hasExtra("notificationId")) notificationId = intent.getStringExtra("notificationId");

        // When the intent has no splashActionId, CohorteManager is not notified at all; when there
        // is no intent, it is notified with a null action id.
        if (intent != null)
        {
            // notify Cohorte of this action
            if (intent.hasExtra("splashActionId"))
                cohorteManager.notifyAction(resultCode == 1, intent.getStringExtra("splashActionId"));
        }
        else
        {
            // notify Cohorte of a null action
            cohorteManager.notifyAction(resultCode == 1, null);
        }

        // open store
        if (intent != null && resultCode == 1)
        {
            // open product
            String relatedId = null;
            if (intent.hasExtra("splashRelatedId")) relatedId = intent.getStringExtra("splashRelatedId");
            if (relatedId != null)
            {
                // relatedId is a productID ?
                if (ProductManager.getInstance().hasProduct(relatedId))
                {
                    // Product ids are checked before rewarded-action ids, so an id known to both
                    // opens the store.
                    StatsManager.getInstance().logEvent(
                            0, StatsParseFactory.EVENT_STORE_OPEN,
                            StatsParseFactory.createBaseParams("EventId", "storeOpenSplash"));
                    // prepare store intent for product
                    Intent iStoreShop = new Intent(this, StoreActivity.class);
                    Bundle bundle = buildStoreBundle(true, "productId", relatedId, statsId, categoryId, actionId, splashId);
                    iStoreShop.putExtras(bundle);

                    // start activity
                    startActivity(iStoreShop);
                }
                // relatedId can be a rewardedActionId ?
                else if (RewardedActionManager.getInstance().hasRewardedAction(relatedId))
                {
                    StatsManager.getInstance().logEvent(
                            0, StatsParseFactory.EVENT_STORE_OPEN,
                            StatsParseFactory.createBaseParams("EventId", "storeOpenSplash"));
                    // prepare store intent for rewarded action
                    Intent iStoreShop = new Intent(this, RewardedActionActivity.class);
                    Bundle bundle = buildStoreBundle(true, "rewardedActionId", relatedId, statsId, categoryId, actionId, splashId);
                    iStoreShop.putExtras(bundle);

                    // start activity
                    startActivity(iStoreShop);

                }
            }
        }
    }

    /**
     * Builds the extras both target screens read: the related id under the given key, the source
     * fixed to splash, the initiator set to automatic, the splash tracking ids, and pushId only
     * when a notification id is known.
     */
    private Bundle buildStoreBundle(boolean doAction, String key, String relatedId, String statsId, String categoryId, String actionId, String splashId)
    {
        Bundle bundle = new Bundle();

        bundle.putBoolean("doAction", doAction);
        bundle.putString(key, relatedId);

        bundle.putString("statsId", statsId);
        bundle.putString("source", "splash");
        bundle.putString("actionInitiator", EnumActionInitiator.automatic.toString());
        bundle.putString("categoryId", categoryId);
        bundle.putString("actionId", actionId);
        bundle.putString("splashId", splashId);

        if (notificationId != null) bundle.putString("pushId", notificationId);

        return bundle;
    }

	@Override
	protected void initUI()
	{
		setContentView(R.layout.activity_main);

		// Creating The Adapter
		pagerAdapter = new MainViewAdapter(getSupportFragmentManager(), this);

		viewPager = (ViewPager) findViewById(R.id.activityMainPager);
		viewPager.setOnPageChangeListener(new OnPageChangeListener(getSupportActionBar(), pagerAdapter));

		// Binding the Adapter to the ViewPager
		viewPager.setAdapter(pagerAdapter);

		playerLayout = (RelativeLayout) findViewById(R.id.actvityMainPlayerLayout);
		// playerHolder must exist before initUIButtons fills its repeat button; setListenersPlayer
		// fills the remaining fields later.
		playerHolder = new PlayerHolder();
		initUIButtons();
	}

	private void initUIButtons()
	{
		playerHolder.triToggleButtonRepeat = (TriToggleButton) findViewById(R.id.buttonPlayerRepeat);
		// One drawable per repeat state; setListenersPlayer picks among them with
		// EnumRepetition.toInt of the current repetition.
		playerHolder.triToggleButtonRepeat.setDrawables(new int[] { R.drawable.player_loop_state_one, R.drawable.player_loop_state_two, R.drawable.player_loop_state_three });
	}

	/**
	 * Looks up every player bar view and syncs it with PlayerManager. Play state, title and artist
	 * are set only when a player exists; shuffle and repeat are always set. Each set...Listener
	 * call replaces the previous listener, so repeated calls do not stack handlers.
	 */
	private void setListenersPlayer()
	{
		// get managers
		PlayerManager playerManager = PlayerManager.getInstance();
		Player player = playerManager.getPlayer();

		// play/pause button
		playerHolder.toggleButtonPlay = (ToggleButton) findViewById(R.id.buttonPlayerPlayPause);

		if (player != null)
		{
			playerHolder.toggleButtonPlay.setChecked(player.isPlaying());
		}

		playerHolder.toggleButtonPlay.setOnCheckedChangeListener(new PlayerOnCheckedChangeListener(EnumPlayerAction.CLICK_PLAY));
		// The cast requires the play ToggleButton in this layout to implement
		// View.OnTouchListener; otherwise a ClassCastException is thrown here.
		playerHolder.toggleButtonPlay.setOnTouchListener((View.OnTouchListener) playerHolder.toggleButtonPlay);

		// shuffle button
		playerHolder.toggleButtonShuffle = (ToggleButton) findViewById(R.id.buttonPlayerShuffle);
		playerHolder.toggleButtonShuffle.setChecked(playerManager.getShuffle());
		playerHolder.toggleButtonShuffle.setOnCheckedChangeListener(new PlayerOnCheckedChangeListener(EnumPlayerAction.CLICK_SHUFFLE));

		// previous button
		playerHolder.buttonPrevious = (Button) findViewById(R.id.buttonPlayerPrevious);
		playerHolder.buttonPrevious.setOnClickListener(new PlayerOnClickListener(EnumPlayerAction.CLICK_PREVIOUS));

		// next button
		playerHolder.buttonNext = (Button) findViewById(R.id.buttonPlayerNext);
		playerHolder.buttonNext.setOnClickListener(new PlayerOnClickListener(EnumPlayerAction.CLICK_NEXT));

		// repeat button
		playerHolder.triToggleButtonRepeat.setState(EnumRepetition.toInt(playerManager.getRepetition()));
		playerHolder.triToggleButtonRepeat.setOnClickListener(new PlayerOnStateChangeListener(EnumPlayerAction.CLICK_REPEAT, playerHolder.triToggleButtonRepeat));

		// title and artist
		PlayerOnClickListener playerOnClickListener = new PlayerOnClickListener(this, EnumPlayerAction.CLICK_PLAYER_MUSIC);
		playerHolder.textViewTitle = (TextView) findViewById(R.id.textViewPlayerTitle);
		playerHolder.textViewArtist = (TextView) findViewById(R.id.textViewPlayerArtist);
		if (player != null)
		{
			playerHolder.textViewTitle.setText(player.getMusic().getTitle());
			String artist = player.getMusic().getArtist();
			// A missing artist is shown as the localized unknown string.
			if (artist == null)
			{
				artist = getString(R.string.unknown);
			}
			playerHolder.textViewArtist.setText(artist);
		}
		playerHolder.textViewTitle.setOnClickListener(playerOnClickListener);
		playerHolder.textViewArtist.setOnClickListener(playerOnClickListener);

		// seek bar progress
		playerHolder.seekBarProgress = (SeekBar) findViewById(R.id.seekBarPlayerProgress);
		playerHolder.seekBarProgress.setOnSeekBarChangeListener(new PlayerOnSeekBarChangeListener());

		// duration
		playerHolder.textViewPosition = (TextView) findViewById(R.id.textViewPlayerCurentProgress);
		playerHolder.textViewDuration = (TextView) findViewById(R.id.textViewPlayerDuration);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		startDualScreen();

        // refresh Tapjoy Points
        if(ApplicationConfig.appPlatform == 0)
        {
	        // Only when appPlatform is 0: TapjoyManager is resumed with a points listener, then
	        // the current points balance is requested.
	        TapjoyGetPointsListener getPointsListener =
		        new TapjoyGetPointsListener(this, null, null);

	        TapjoyManager tapjoyManager = TapjoyManager.getInstance();
	        tapjoyManager.onResume(this, getPointsListener);
	        tapjoyManager.getTapjoyPoints();
        }

        // The controls are rebound before registering, so they already show the player's state
        // when the first callback arrives.
        setListenersPlayer();
        PlayerManager.getInstance().register(this);
    }

	@Override
	protected void onPause()
	{
		super.onPause();

		stopDualScreen();

		// Undoes onStart's updateContext and onResume's register, in each case only if the
		// singleton already exists.
		if (DialogSchedulerManager.hasInstance()) DialogSchedulerManager.getInstance().updateContext(null);
		if (PlayerManager.hasInstance()) PlayerManager.getInstance().unregister(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// unregister from UIManager
		UIManager.getInstance().unregister(this);

		instance = null;

        // Saves serialized state on the way out, but only if the serialization manager was
        // created.
        if (SerializationManager.hasInstance())
        {
            SerializationManager.getInstance().save();
        }
    }

	/**
	 * In portrait only, swiping onto the store page hides the player bar and logs a
	 * storeOpenNatural event, and swiping onto any other page while the bar is hidden shows it
	 * again. Landscape leaves the bar as it is. The adapter is told in every case.
	 */
	@Override
	public void onNaturalFragmentNavigation(int position, Bundle bundle)
	{
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // The visibility check means the event is logged once per entry into the store, not
            // again on a later callback while the bar is already hidden.
            if (position == MainViewAdapter.FRAGMENT_STORE && playerLayout.getVisibility() == View.VISIBLE)
            {
                // [PARSE]
                StatsManager.getInstance().logEvent(0,
                        StatsParseFactory.EVENT_STORE_OPEN,
                        StatsParseFactory.createBaseParams(
                                "EventId",
                                "storeOpenNatural"));

                playerLayout.setVisibility(View.GONE);
            }
            else if (position != MainViewAdapter.FRAGMENT_STORE && playerLayout.getVisibility() == View.GONE)
            {
                // show the player again when leaving the store
                playerLayout.setVisibility(View.VISIBLE);
            }
        }

		pagerAdapter.onNaturalFragmentNavigation(position, bundle);
	}

	@Override
	public void onManualFragmentNavigation(int fragmentId, Bundle bundle)
	{
		// Programmatic navigation logs the same storeOpenNatural event for the store, then moves
		// the pager and informs the adapter.
		if (fragmentId == MainViewAdapter.FRAGMENT_STORE)
		{

            // [PARSE]
            StatsManager.getInstance().logEvent(0,
                    StatsParseFactory.EVENT_STORE_OPEN,
                    StatsParseFactory.createBaseParams(
                            "EventId",
                            "storeOpenNatural"));
		}


		viewPager.setCurrentItem(fragmentId);
		pagerAdapter.onManualFragmentNavigation(fragmentId, bundle);
	}

	@Override
	public void onBackPressed()
	{
		LogUtils.logInfo(TAG, "onBackPressed");

        // While music is playing, back hands off to UIManager.finish instead of exiting. When
        // nothing is playing, the activity finishes and MainService is told to exit if its
        // instance exists.
        if (PlayerManager.getInstance().isPlaying())
		{
			runInBackground();
		}
		else
		{
			exitApplication();
		}
	}

    /**
     * Closes the activity and exits the main service.
     */
	private void exitApplication()
	{
		// Dual screen is stopped before the activity finishes.
		stopDualScreen();
		finish();

		if(MainService.instance != null)
		{
            MainService.instance.exit();
        }
	}

    /**
     * Sends the Activity in background.
     */
    private void runInBackground()
    {
        UIManager.getInstance().finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consume = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			{
				LogUtils.logInfo(TAG, "onKeyDown");
				onBackPressed();
				// After the back press is handled, false is returned, so the event is reported as
				// not consumed.
				consume = false;
				break;
			}
			default:
			{
				consume = super.onKeyDown(keyCode, event);
			}
		}

		return consume;
	}

	@Override
	public void onPlayMusic()
	{
		// Touches the view directly, unlike onLoadMusic, so it must be called on the UI thread.
		playerHolder.toggleButtonPlay.setChecked(true);
	}

	@Override
	public void onPauseMusic()
	{
		playerHolder.toggleButtonPlay.setChecked(false);
	}

	@Override
	public void onLoadMusic(final String title, final String artist, final boolean isPlaying)
	{
		LogUtils.logInfo(TAG, "onLoadMusic : " + title);

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A null title or artist keeps the current text, while the play toggle is always
				// updated.
				if (title != null)
				{
					playerHolder.textViewTitle.setText(title);
				}
				if (artist != null)
				{
					playerHolder.textViewArtist.setText(artist);
				}
				playerHolder.toggleButtonPlay.setChecked(isPlaying);
			}
		});
	}

	private void startDualScreen()
	{
		if (dualScreenManager != null)
		{
			dualScreenManager.onResume(this);
		}
	}

	private void stopDualScreen()
	{
		if (dualScreenManager != null)
		{
			// Pauses and stops the external display and releases the DualScreenManager singleton,
			// but the dualScreenManager field keeps its reference.
			dualScreenManager.onPause(this);
			dualScreenManager.stopDisplay();
			DualScreenManager.release();
		}
	}

	@Override
	public void onProgressUpdate(final Player player)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Milliseconds become whole seconds by multiplying by 0.001 and truncating: 83999
				// ms gives 83.999, shown as 83.
				int position = (int) (player.getCurrentPosition() * 0.001f);
				int duration = (int) (player.getDuration() * 0.001f);

				// updates position and duration
				if (playerHolder.textViewPosition != null && position != lastPosition)
				{
					playerHolder.textViewPosition.setText(TimeUtils.secondsToString(position));
					lastPosition = position;

					// updates seek bar
					if (duration != 0)
					{
						// Integer scaling: with max 100, position 83 and duration 200, progress is
						// 8300 / 200 = 41. The duration check avoids dividing by zero before the
						// length is known, and the bar moves only when the shown second changes.
						playerHolder.seekBarProgress.setProgress((playerHolder.seekBarProgress.getMax() * position) / duration);
					}
				}

				if (playerHolder.textViewDuration != null && duration != lastDuration)
				{
					playerHolder.textViewDuration.setText(TimeUtils.secondsToString(duration));
					lastDuration = duration;
				}
			}
		});
	}

	/**
	 * View references for the player bar, filled by initUIButtons and setListenersPlayer.
	 */
	class PlayerHolder
	{
		public ToggleButton toggleButtonPlay;
		public ToggleButton toggleButtonShuffle;
		public Button buttonPrevious;
		public Button buttonNext;
		public TriToggleButton triToggleButtonRepeat;
		public TextView textViewTitle;
		public TextView textViewArtist;
		public SeekBar seekBarProgress;
		public TextView textViewPosition;
		public TextView textViewDuration;
	}

	/**
	 * Dialog button handler that runs the same shutdown steps as exitApplication.
	 */
	class OnExitClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			stopDualScreen();
			finish();

			if(MainService.instance != null)
			{
                MainService.instance.exit();
            }
		}
	}

	/**
	 * Closes this screen when asked through IActivityManaged.
	 */
	@Override
	public void destroyActivity()
	{
		finish();
	}
}
