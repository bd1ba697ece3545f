/*
 * Drives the now-playing sliding panel. It inflates a toolbar, two linked stacked screens and a
 * seek bar, then mirrors the player manager's state into them. The constructor inflates and binds
 * the views and creates a player event receiver. The host must then call setSlidingUpPanelLayout
 * before anything reads the panel state. Slide callbacks crossfade the collapsed and expanded
 * toolbar actions and pause or resume the screens. While attached, the panel hears player and
 * sleep timer events, and a background thread posts progress updates once a second to a
 * main-thread handler. Detaching undoes this.
 */
package com.belberio.equalizerplus.v2.slidingpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.nineoldandroids.view.ViewHelper;

import com.belberio.equalizerplus.util.TimeFormatter;
import com.belberio.equalizerplus.v2.slidingpanel.back.BackStackedScreen;
import com.belberio.equalizerplus.v2.slidingpanel.back.CoverPage;
import com.belberio.equalizerplus.v2.slidingpanel.front.FrontStackedScreen;
import com.belberio.equalizerplus.v2.slidingpanel.front.clipfinder.ClipSource;
import com.belberio.equalizerplus.v2.slidingpanel.front.sleeptimer.SleepTimer;
import com.belberio.equalizerplus.views.PlayerControl;
import com.belberio.equalizerplus.views.PlayerSeekBar;
import com.belberio.equalizerplusforandroidpro.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.events.PlayerEventReceiver;

/**
 * Takes on many listener roles itself, so one instance is registered as the click, slide, menu,
 * seek, sleep timer and page listener. Which source fired is told apart by view or menu ids.
 */
public class PlayerSlidingPanel extends FrameLayout
        implements
        Pausable,
        View.OnClickListener,
        SlidingUpPanelLayout.PanelSlideListener,
        PopupMenu.OnMenuItemClickListener,
        CoverPage.SeekListener,
        SleepTimer.StateListener,
        StackedScreen.PageChangeListener {

    /**
     * Main-looper handler created in setupSeekBar. The progress thread posts through it so seek
     * bar and label updates run on the UI thread, and detaching clears its queue.
     */
    protected Handler handler;
    /**
     * Null when no thread is running. Because only one is kept, updatePlayPause and
     * initPlayerListener check for null before starting another.
     */
    protected ProgressUpdateThread progressThread;
    protected PlayerSeekBar seekBar;


    /**
     * Null until setSlidingUpPanelLayout is called. Every method that reads the panel state
     * depends on that call having happened.
     */
    protected SlidingUpPanelLayout slidingPanel;

    // views
    protected View expandedActions;
    protected View collapsedActions;

    protected FrameLayout toolbarContainer;
    protected TextView musicNameView;
    protected TextView artistNameView;
    protected ImageButton playPauseButton;
    private ImageButton eqButton;
    private ImageView currentListButton;
    protected ImageButton overflowButton;
    protected PlayerControl playerControl;

    protected ImageView coverImage;
    private View sleepTimerIndicator;

    /**
     * Bound as a BackStackedScreen and a FrontStackedScreen respectively, and linked to each other
     * with setAbove/setBelow in initViews.
     */
    protected StackedScreen firstScreen;
    protected StackedScreen secondScreen;

    private PanelListener listener;
    private PlayerManager playerManager;
    protected PlayerEventReceiver playerListener;

    /**
     * The last values written to the time labels, so the labels are only re-set when a value
     * changes. Both start at 0, so a reading of 0 is not written on the first update.
     */
    private int lastCurrentTime;
    private int lastTotalTime;

    /**
     * The constructor context, after it has been checked to be a FragmentActivity.
     */
    private final FragmentActivity activity;


    /**
     * Order matters: initViews sets playerManager and the handler, and initPlayerListener and the
     * progress thread it may start use both. slidingPanel is still null when this returns.
     */
    public PlayerSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = requireFragmentActivity(context);

        initViews(context);
        initPlayerListener(context);
    }

    private void showView(View view) {
        if (view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Puts the toolbar into its settled state. Alpha is reset to 1 and 0 because onPanelSlide
     * leaves the two action groups at partial alpha, with all four buttons visible, during a drag.
     */
    private void setActionsExpanded(boolean expanded) {
        if (expanded) {
            showView(expandedActions);
            showView(currentListButton);
            showView(overflowButton);
            hideView(collapsedActions);
            hideView(eqButton);
            hideView(playPauseButton);
            ViewHelper.setAlpha(expandedActions, 1);
            ViewHelper.setAlpha(collapsedActions, 0);
        } else {
            showView(collapsedActions);
            showView(eqButton);
            showView(playPauseButton);
            hideView(expandedActions);
            hideView(currentListButton);
            hideView(overflowButton);
            ViewHelper.setAlpha(collapsedActions, 1);
            ViewHelper.setAlpha(expandedActions, 0);
        }
    }

    private void setSleepTimerIndicatorVisible(boolean visible) {
        if (visible) {
            sleepTimerIndicator.setVisibility(View.VISIBLE);
        } else {
            sleepTimerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a playback position onto the seek bar, whose max is 1000 from setupSeekBar. Example:
     * time 30000 of total 120000 gives 0.25 × 1000 = 250 progress, and a fade duration of 6000
     * gives a fade marker of 1000 × 6000 / 120000 = 50.
     */
    private void updateProgress(int time) {
        int totalTime = playerManager.getDuration();
        // Stays 0 when fading is off or the duration is 0.
        int fadeDuration = 0;
        if (playerManager.isFadeEnabled()) {
            if (totalTime != 0) {
                fadeDuration = (int) ((seekBar.getMax() * playerManager.getFadeDuration()) / (float) totalTime);
            } else {
                fadeDuration = 0;
            }
        }

        // Clamped to max here and to 0 below before it is set.
        int progress = (int) Math.min(seekBar.getMax(), (time / (float) totalTime) * seekBar.getMax());
        seekBar.setProgress(Math.max(0, progress));

        // The labels are reformatted only when the value changed since the last update.
        if (lastTotalTime != totalTime) {
            lastTotalTime = totalTime;
            playerControl.setTotalTimeText(TimeFormatter.formatDuration(totalTime));
        }
        if (lastCurrentTime != time) {
            lastCurrentTime = time;
            playerControl.setCurrentTimeText(TimeFormatter.formatDuration(time));
        }

        // The marker is clamped to max, so a fade longer than the track shows as the full bar.
        if (seekBar.getFadeValue() != fadeDuration) {
            seekBar.setFadeValue(Math.min(seekBar.getMax(), fadeDuration));
        }
    }

    /**
     * Looks up the child views in the inflated layout. The two screen casts fail if the layout
     * holds other types at those ids.
     */
    private void bindViews(View rootView) {
        sleepTimerIndicator = rootView.findViewById(R.id.view_player_sliding_panel_sleep_timer_indicator);

        toolbarContainer = rootView.findViewById(R.id.view_player_sliding_panel_toolbar);
        firstScreen = (BackStackedScreen) rootView.findViewById(R.id.view_player_sliding_panel_first_stacked_screen);
        secondScreen = (FrontStackedScreen) rootView.findViewById(R.id.view_player_sliding_panel_second_stacked_screen);

        expandedActions = rootView.findViewById(R.id.view_player_sliding_panel_toolbar_expanded_actions);
        collapsedActions = rootView.findViewById(R.id.view_player_sliding_panel_toolbar_collapsed_actions);

        musicNameView = rootView.findViewById(R.id.view_player_sliding_panel_music_name);
        artistNameView = rootView.findViewById(R.id.view_player_sliding_panel_artist_name);
        playPauseButton = rootView.findViewById(R.id.view_player_sliding_panel_btn_play_pause);
        eqButton = rootView.findViewById(R.id.view_player_sliding_panel_btn_eq);
        currentListButton = (ImageButton) rootView.findViewById(R.id.view_player_sliding_panel_btn_current_list);
        overflowButton = rootView.findViewById(R.id.view_player_sliding_panel_btn_overflow);

        coverImage = rootView.findViewById(R.id.view_player_sliding_panel_current_cover);

        playerControl = rootView.findViewById(R.id.view_player_sliding_panel_player_control);
    }

    private void hideView(View view) {
        if (view.getVisibility() != GONE) {
            view.setVisibility(GONE);
        }
    }

    /**
     * Throws IllegalArgumentException for any other context, so the panel can only be inflated
     * within a FragmentActivity.
     */
    private FragmentActivity requireFragmentActivity(Context context) {
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("PlayerSlidingPanel must be attached to a FragmentActivity. Found: " + context);
        }
        return (FragmentActivity) context;
    }

    /**
     * One button both opens and closes. If the current-list page is showing, "none" closes the
     * front screen; otherwise the list opens. The button level (1 open, 0 closed) only changes
     * when showPage returns true.
     */
    private void toggleCurrentList() {
        boolean isOpen = secondScreen.getCurrentPageId().equals("CurrentSetListPage");
        if (secondScreen.showPage(isOpen ? "none" : "CurrentSetListPage", true)) {
            currentListButton.setImageLevel(isOpen ? 0 : 1);
        }
    }

    /**
     * Shows a short toast instead of opening the page when the clip cache reports no result for
     * the current track. Otherwise it toggles the clip finder page the same way the other pages
     * are toggled.
     */
    protected void showClipFinder() {
        Context context = getContext();
        boolean cachedEmpty = ClipSource.getInstance(context).isCachedEmpty(PlayerManager.requireInstance().getCurrentTrack());
        if (cachedEmpty) {
            Toast.makeText(context, R.string.clip_finder_no_result, Toast.LENGTH_SHORT).show();
        } else {
            boolean isOpen = secondScreen.getCurrentPageId().equals("ClipFinderPage");
            secondScreen.showPage(isOpen ? "none" : "ClipFinderPage", true);
        }
    }

    /**
     * Clears the player's playlist and blanks the labels and cover right away, without waiting for
     * a player event.
     */
    protected void clearPlaylist() {
        playerManager.clearPlaylist();

        musicNameView.setText("");
        artistNameView.setText("");
        coverImage.setImageResource(R.drawable.ic_cover_track_small);
    }

    /**
     * Does nothing when there is no current track. Otherwise it sends a plain-text "title -
     * artist" line through the system chooser.
     */
    protected void shareTrack() {
        Track currentTrack = playerManager.getCurrentTrack();
        if (currentTrack == null) {
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Context context = getContext();
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.popup_player_sliding_panel_share_track_content, currentTrack.getTitle() + " - " + currentTrack.getArtistName()));
        shareIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(shareIntent, null));
    }

    protected void toggleSleepTimer() {
        boolean isOpen = secondScreen.getCurrentPageId().equals("SleepTimerPage");
        secondScreen.showPage(isOpen ? "none" : "SleepTimerPage", true);
    }

    /**
     * Expands only from a non-expanded state, then jumps the back screen to the equalizer page
     * without animation. If the panel is already expanded, the page is left as it is.
     */
    public void expandPanel() {
        if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            firstScreen.showPage("EqualizerPage", false);
        }
    }

    /**
     * Builds the menu fresh each time. The share item is removed when there is no current track,
     * and the sleep timer and clip finder titles read hide or show depending on whether that page
     * is currently on the front screen.
     */
    protected void showOverflowMenu() {
        PopupMenu popupMenu = new PopupMenu(overflowButton.getContext(), overflowButton);
        popupMenu.inflate(R.menu.popup_player_sliding_panel);

        Menu menu = popupMenu.getMenu();
        if (playerManager.getCurrentTrack() == null) {
            menu.removeItem(R.id.popup_player_sliding_panel_share_track);
        }

        // Counted after the removal, so the loop only visits the items that remain.
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            switch (item.getItemId()) {
                case R.id.popup_player_sliding_panel_sleep_timer:
                    item.setTitle(secondScreen.getCurrentPageId().equals("SleepTimerPage")
                            ? R.string.popup_player_sliding_panel_sleep_timer_hide
                            : R.string.popup_player_sliding_panel_sleep_timer_show);
                    break;
                case R.id.popup_player_sliding_panel_clip_finder:
                    item.setTitle(secondScreen.getCurrentPageId().equals("ClipFinderPage")
                            ? R.string.popup_player_sliding_panel_clip_finder_hide
                            : R.string.popup_player_sliding_panel_clip_finder_show);
                    break;
            }
        }


        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    /**
     * A null track gives empty labels and a null cover. The cover path is only looked up for
     * MediaItem tracks, and Glide shows the small cover drawable as a placeholder while loading.
     */
    protected void updateTrackInfo() {
        Track track = playerManager.getCurrentTrack();
        String cover = null;
        String name = "";
        String artist = "";
        Context context = getContext();
        if (track != null) {
            name = track.getTitle();
            artist = track.getArtistName();
            cover = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
        }

        artistNameView.setText(artist);
        musicNameView.setText(name);

        Glide.with(context)
                .load(cover)
                .placeholder(R.drawable.ic_cover_track_small)
                .centerCrop()
                .into(coverImage);
    }

    /**
     * Swaps the play/pause icon and starts a progress thread while playing. Pausing does not stop
     * the thread: it keeps waking each second but posts updates only while the player reports
     * playing.
     */
    protected void updatePlayPause() {
        if (playerManager.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_pause_bas);

            if (progressThread == null) {
                progressThread = new ProgressUpdateThread();
                progressThread.start();
            }
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play_bas);
        }
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }

    /**
     * Once collapsed, the screens are no longer shown, so they are paused and the toolbar settles
     * on the collapsed actions. The host listener is optional.
     */
    @Override
    public void onPanelCollapsed(View panel) {
        firstScreen.onPause();
        secondScreen.onPause();
        setActionsExpanded(false);

        if (listener != null) {
            listener.onCollapsed();
        }
    }

    /**
     * Runs on every drag step, so the screens are resumed and all four buttons are shown while the
     * panel moves. The action groups swap at offset 0.5 and crossfade: at 0.25 the collapsed group
     * has alpha (0.5 − 0.25) × 2 = 0.5, at 0.75 the expanded group has (0.75 − 0.5) × 2 = 0.5, and
     * each reaches 1 at its own end.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        firstScreen.onResume();
        secondScreen.onResume();

        showView(eqButton);
        showView(playPauseButton);
        showView(overflowButton);
        showView(currentListButton);

        if (slideOffset <= 0.5f) {
            if (expandedActions.getVisibility() == View.VISIBLE) {
                expandedActions.setVisibility(View.GONE);
            }
            if (collapsedActions.getVisibility() == View.GONE) {
                collapsedActions.setVisibility(View.VISIBLE);
            }

            ViewHelper.setAlpha(collapsedActions, (0.5f - slideOffset) * 2f);
        } else {
            if (collapsedActions.getVisibility() == View.VISIBLE) {
                collapsedActions.setVisibility(View.GONE);
            }
            if (expandedActions.getVisibility() == View.GONE) {
                expandedActions.setVisibility(View.VISIBLE);
            }

            ViewHelper.setAlpha(expandedActions, (slideOffset - 0.5f) * 2f);
        }
    }

    /**
     * Refreshes the shuffle state in the player control and settles the toolbar on the expanded
     * actions.
     */
    @Override
    public void onPanelExpanded(View panel) {
        playerControl.updateShuffleLevel();
        setActionsExpanded(true);
    }

    /**
     * The cover page reports a value that is shown as a playback time on the seek bar and labels.
     * The player itself is not sought here.
     */
    @Override
    public void onSeek(int value) {
        updateProgress(value);
    }

    protected void bindActionButtons() {
        overflowButton.setOnClickListener(this);
        eqButton.setOnClickListener(this);
        currentListButton.setOnClickListener(this);
    }

    /**
     * Removing before adding avoids registering this panel again when it is already registered
     * from initViews or an earlier attach. In the layout editor it stops there. Otherwise it
     * refreshes the track and play state, registers for player events and sleep timer changes, and
     * shows the indicator if a timer is already running.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstScreen.removePageListener(this);
        firstScreen.addPageListener(this);
        secondScreen.removePageListener(this);
        secondScreen.addPageListener(this);

        if (isInEditMode()) {
            return;
        }

        updateTrackInfo();
        updatePlayPause();

        playerListener.register();

        SleepTimer sleepTimer = SleepTimer.getInstance();
        sleepTimer.addStateListener(this);
        setSleepTimerIndicatorVisible(sleepTimer.isRunning());
    }

    /**
     * Dispatches by view id to the toolbar actions; unknown ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_player_sliding_panel_btn_play_pause:
                togglePlayback();
                break;
            case R.id.view_player_sliding_panel_btn_eq:
                openEqualizer();
                break;
            case R.id.view_player_sliding_panel_btn_current_list:
                toggleCurrentList();
                break;
            case R.id.view_player_sliding_panel_btn_overflow:
                showOverflowMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters from the player and the sleep timer, drops queued progress updates and stops the
     * progress thread. The field is nulled so a later playing state starts a new thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Page listeners are added in initViews and onAttachedToWindow and removed here.
        firstScreen.removePageListener(this);
        secondScreen.removePageListener(this);

        playerListener.unregister();

        SleepTimer.getInstance().removeStateListener(this);

        handler.removeCallbacksAndMessages(null);

        if (progressThread != null) {
            progressThread.interrupt();
            progressThread = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Returns true for the handled menu ids and false otherwise, so other items fall through to
     * the menu's default handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_player_sliding_panel_remove_all:
                clearPlaylist();
                return true;
            case R.id.popup_player_sliding_panel_share_track:
                shareTrack();
                return true;
            case R.id.popup_player_sliding_panel_sleep_timer:
                toggleSleepTimer();
                return true;
            case R.id.popup_player_sliding_panel_clip_finder:
                showClipFinder();
                return true;
            default:
                return false;
        }
    }


    /**
     * Events for hidden pages are ignored. Any visible page other than the current list resets the
     * list button to level 0.
     */
    @Override
    public void onPageChanged(boolean visible, String pageName) {
        if (!visible) {
            return;
        }
        currentListButton.setImageLevel("CurrentSetListPage".equals(pageName) ? 1 : 0);
    }

    @Override
    public void onPause() {
        // can only pause the screens if they're visible
        if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            return;
        }

        firstScreen.onPause();
        secondScreen.onPause();
    }

    /**
     * After a restore, the toolbar actions are re-synced to whether the sliding panel is expanded.
     * This needs setSlidingUpPanelLayout to have run already.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

        boolean expanded = slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED);
        setActionsExpanded(expanded);
    }

    @Override
    public void onResume() {
        // can only resume the screens if they're visible
        if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            return;
        }

        firstScreen.onResume();
        secondScreen.onResume();
    }

    /**
     * Skipped in the layout editor. If the player is already playing at construction, the progress
     * thread starts now rather than waiting for a state event. The receiver is only created here;
     * onAttachedToWindow registers it.
     */
    protected void initPlayerListener(Context context) {
        if (isInEditMode()) {
            return;
        }

        if (playerManager.isPlaying() && progressThread == null) {
            progressThread = new ProgressUpdateThread();
            progressThread.start();
        }

        playerListener = new PlayerEventReceiver(context.getApplicationContext()) {
            @Override
            protected void onPlayerStateChanged(boolean updatePlayer, boolean updatePlaylist) {
                Context context = PlayerSlidingPanel.this.getContext();
                // Events that arrive after the hosting activity is destroyed are dropped; the
                // check only runs on API 17 and later, where isDestroyed exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context instanceof Activity && ((Activity) context).isDestroyed()) {
                    return;
                }

                if (updatePlayer) {
                    updatePlayPause();
                }
                if (updatePlaylist) {
                    updateTrackInfo();
                }
                // reset the seek bar value
                if (updatePlaylist && updatePlayer) {
                    seekBar.setProgress(0);
                    seekBar.setFadeValue(0);
                }

                if (updatePlaylist && secondScreen.isPageShown("ClipFinderPage")) {
                    secondScreen.showPage("none", true); // close the clip finder page when the track changed
                }
            }
        };

    }

    /**
     * The sleep timer's running state alone drives the indicator.
     */
    @Override
    public void onStateChanged(boolean running, long timeRemaining) {
        setSleepTimerIndicatorVisible(running);
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Must be called after construction, because toolbarContainer is bound there. The toolbar
     * becomes the drag handle, and this panel receives the slide callbacks.
     */
    public void setSlidingUpPanelLayout(SlidingUpPanelLayout panel) {
        slidingPanel = panel;
        slidingPanel.setDragView(toolbarContainer);
        slidingPanel.setPanelSlideListener(this);
    }

    /**
     * Creates the main-looper handler and sets the seek bar range to 0–1000. Releasing the thumb
     * seeks proportionally: progress 250 of 1000 on a track of 120000 seeks to 0.25 × 120000 =
     * 30000.
     */
    protected void setupSeekBar() {
        handler = new Handler(Looper.getMainLooper());
        seekBar = findViewById(R.id.view_player_sliding_panel_player_seek_bar);
        seekBar.setMax(1000);
        seekBar.setOnPlayerSeekBarChangeListener(new PlayerSeekBar.OnPlayerSeekBarChangeListener() {
            @Override
            public void onProgressChanged(PlayerSeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTracking(PlayerSeekBar seekBar) {
                //noop
            }

            @Override
            public void onStopTracking(PlayerSeekBar seekBar) {
                int progress = seekBar.getProgress();
                int totalTime = playerManager.getDuration();
                int newTime = (int) ((progress / (float) PlayerSlidingPanel.this.seekBar.getMax()) * totalTime);
                playerManager.seekTo(newTime);
            }
        });
        seekBar.setProgress(0);
    }

    /**
     * Inflates the layout into this view and binds it, then wires the cover page seek, links the
     * two screens and their page listeners, and sets up the buttons and seek bar.
     */
    protected void initViews(Context context) {
        playerManager = PlayerManager.requireInstance();
        View root = FrameLayout.inflate(context, R.layout.view_player_sliding_panel, this);
        bindViews(root);
        // The first screen starts with its cover page as its first child; its vinyl drags seek.
        ((CoverPage) ((BackStackedScreen) firstScreen).getChildAt(0)).setOnCoverPageSeekToListener(this);


        // Links the screens both ways: the first is told the second is above it, and the second is
        // told the first is below it.
        firstScreen.setAbove(secondScreen);
        firstScreen.addPageListener(this);

        secondScreen.setBelow(firstScreen);
        secondScreen.addPageListener(this);


        playPauseButton.setOnClickListener(this);
        overflowButton.setOnClickListener(this);

        bindActionButtons();

        setupSeekBar();
    }

    /**
     * Consumes back only while expanded and while the front screen shows the clip finder or sleep
     * timer page, which it closes. In every other case it returns false so the caller handles
     * back.
     */
    public boolean handleBackPressed() {
        if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            return false;
        }
        if (secondScreen.getCurrentPageId().equals("ClipFinderPage")) {
            secondScreen.showPage("none", true);
            return true;
        } else if (secondScreen.getCurrentPageId().equals("SleepTimerPage")) {
            secondScreen.showPage("none", true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Pauses when playing, otherwise starts the current track. The icon is not changed here; it
     * follows the player events.
     */
    protected void togglePlayback() {
        if (playerManager.isPlaying()) {
            playerManager.pause();
        } else {
            playerManager.startCurrentTrack();
        }
    }

    /**
     * Same behaviour as expandPanel: it acts only when the panel is not expanded.
     */
    protected void openEqualizer() {
        if (!slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            firstScreen.showPage("EqualizerPage", false);
        }
    }


    /**
     * Wakes about once a second and, while the player is playing, posts updateProgress to the
     * main-thread handler.
     */
    private class ProgressUpdateThread extends Thread {

        /**
         * A separate stop flag, because the InterruptedException from Thread.sleep clears the
         * thread's interrupt status and is swallowed below, so the loop checks this flag instead.
         */
        private volatile boolean interrupted;

        /**
         * The flag is set before interrupting, so the loop sees it as soon as the sleep is woken.
         */
        @Override
        public void interrupt() {
            this.interrupted = true;
            super.interrupt();
        }

        @Override
        public void run() {
            while (!interrupted) {
                try {
                    Thread.sleep(1000);
                    if (playerManager.isPlaying()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The position is read on the main thread when the posted runnable
                                // runs, not when the thread woke.
                                updateProgress(playerManager.getCurrentPosition());
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Notified when the panel finishes collapsing.
     */
    public interface PanelListener {
        public void onCollapsed();
    }
}
