package com.belberio.equalizerplus.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.at;
import android.support.v7.widget.av;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b.a.t;
import com.belberio.equalizerplus.listeners.PlayerStateListener;
import com.belberio.equalizerplus.listeners.ViewEventListener;
import com.belberio.equalizerplus.views.main.BassBoostView;
import com.belberio.equalizerplus.views.main.CurrentPlaylistView;
import com.belberio.equalizerplus.views.main.EqualizerView;
import com.belberio.equalizerplus.views.main.NowPlayingView;
import com.belberio.equalizerplus.views.main.PanelView;
import com.belberio.equalizerplusforandroidpro.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.a.ah;

import java.util.ArrayList;
import java.util.List;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;

/**
 * Player panel displayed in a {@link com.sothree.slidinguppanel.SlidingUpPanelLayout}.
 */
public class PlayerSlidingPanel extends RelativeLayout implements av,
        View.OnClickListener, ViewEventListener, PlayerStateListener, com.sothree.slidinguppanel.e {

    /**
     *  Used to update player progress. Updated only if media player is playing.
     */
    protected ProgressUpdater progressUpdater;

    protected List<ImageButton> actionButtons;

    protected RelativeLayout contentContainer;

    protected ImageView coverImage;
    protected ImageButton playPauseButton;
    protected SlidingUpPanelLayout slidingPanel;
    protected TextView artistNameText;
    protected EqualizerView equalizerView;
    protected BassBoostView bassBoostView;
    /**
     * Default view of the content container
     */
    protected NowPlayingView nowPlayingView;
    protected CurrentPlaylistView currentPlaylistView;
    /**
     * View currently displayed in the content container
     */
    protected PanelView currentView;
    /**
     * Removed from the container once {@link #currentView} is drawn
     */
    protected PanelView previousView;
    protected Toolbar toolbar;
    protected View expandedActions;
    protected View collapsedActions;

    /**
     * Width for current cover image
     */
    private int coverWidth;
    /**
     * Height for current cover image
     */
    private int coverHeight;

    protected boolean isTablet = false;
    protected boolean isPortrait = true;
    protected View playlistBackground;

    protected PlayerControl playerControl;
    protected FrameLayout playlistContainer;
    protected Handler mainHandler;

    /**
     * Button for overflow menu on toolbar
     */
    protected ImageButton overflowButton;
    protected TextView musicNameText;
    protected sdk.android.djit.com.playermanagerandcurrentplaylist.listeners.PlayerListener playlistController;
    protected SeekBar seekBar;

    protected t progressAnimator;

    /**
     * Every constructor runs initViews before initServices, because initServices hands seekBar,
     * created in initViews, to the progress updater.
     */
    public PlayerSlidingPanel(Context context) {
        super(context);
        initViews(context);
        initServices(context);
    }

    public PlayerSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initServices(context);
    }

    public PlayerSlidingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initServices(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlayerSlidingPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
        initServices(context);
    }

    /**
     * Inflates the layout and initializes sub views, action buttons, seek bar and
     * {@link #progressAnimator}.
     *
     * @param context Used to inflate and create sub views.
     */
    protected void initViews(Context context) {
        // Inflate view from xml and init views
        View root = inflate(context, R.layout.view_player_sliding_panel, this);

        // Check mode
        isTablet = getResources().getBoolean(R.bool.isTablet);
        isPortrait = getResources().getBoolean(R.bool.isPortrait);

        toolbar = (Toolbar) root.findViewById(R.id.view_player_sliding_panel_toolbar);
        contentContainer = (RelativeLayout) root.findViewById(R.id.view_player_sliding_panel_content_container);
        expandedActions = root.findViewById(R.id.view_player_sliding_panel_toolbar_expanded_actions);
        collapsedActions = root.findViewById(R.id.view_player_sliding_panel_toolbar_collapsed_actions);
        musicNameText = (TextView) root.findViewById(R.id.view_player_sliding_panel_music_name);
        artistNameText = (TextView) root.findViewById(R.id.view_player_sliding_panel_artist_name);

        // Init play pause
        playPauseButton = (ImageButton) findViewById(R.id.view_player_sliding_panel_btn_play_pause);
        playPauseButton.setOnClickListener(this);

        coverImage = (ImageView) findViewById(R.id.view_player_sliding_panel_current_cover);
        coverWidth = context.getResources().getDimensionPixelSize(R.dimen.view_player_sliding_panel_current_cover_width);
        coverHeight = context.getResources().getDimensionPixelSize(R.dimen.view_player_sliding_panel_current_cover_height);

        // Get overflow menu button
        overflowButton = (ImageButton) root.findViewById(R.id.view_player_sliding_panel_btn_overflow);
        overflowButton.setOnClickListener(this);

        playerControl = (PlayerControl) root.findViewById(R.id.view_player_sliding_panel_player_control);

        // Init background and container for playlist
        playlistBackground = root.findViewById(R.id.view_player_sliding_panel_overlay_current_playlist_background);
        // The playlist background may be absent from the inflated layout, so every use outside
        // onClick checks or relies on it being present.
        if (playlistBackground != null) {
            playlistBackground.setOnClickListener(this);
        }
        playlistContainer = (FrameLayout) root.findViewById(R.id.view_player_sliding_panel_overlay_current_playlist_container);

        // In the layout editor these sub views are not created and stay null. nowPlayingView is
        // always created, so setCurrentView below always has a view.
        if (!isInEditMode()) {
            // Init sub views
            bassBoostView = new BassBoostView(context);

            equalizerView = new EqualizerView(context);
            currentPlaylistView = new CurrentPlaylistView(context);
        }

        nowPlayingView = new NowPlayingView(context);
        // slidingPanel is still null at this point, so setCurrentView only adds the view and does
        // not call show().
        setCurrentView(nowPlayingView);

        initActionButtons();
        // Must stay before updateTrackInfo below, which sets the seek bar maximum.
        initSeekBar();


        if (!isInEditMode()) {
            PlayerManager playerManager = PlayerManager.getInstance();
            com.c.a.a.a.f playing = playerManager.getCurrentTrack();
            // Without a current track, the labels and cover keep their layout values.
            if (playing != null) {
                String trackName = playing.h();
                String authorName = playing.i();
                // The cover is requested at the pixel size of the cover view.
                String cover = playing.a(coverWidth, coverHeight);
                updateTrackInfo(trackName, authorName, cover);
            }
        }

        // Init animator on number to show progress
        progressAnimator = t.a(this, "animationProgress", new float[]{0.0f, 1.0f})
                .b(400L);
    }

    /**
     * Initializes actions buttons to show different content on main panel
     */
    protected void initActionButtons() {
        findViewById(R.id.view_player_sliding_panel_btn_overflow).setOnClickListener(this);
        findViewById(R.id.view_player_sliding_panel_btn_eq).setOnClickListener(this);
        // Initialize side menu buttons
        actionButtons = new ArrayList<>(3);
        // Each button's drawable level marks selection: 1 selected, 0 not. updateButtonStates
        // walks this list.
        actionButtons.add((ImageButton) findViewById(R.id.launcher_action_equalizer));
        actionButtons.add((ImageButton) findViewById(R.id.launcher_action_bass_boost));
        actionButtons.add((ImageButton) findViewById(R.id.view_player_sliding_panel_btn_current_list));

        for (View button : actionButtons) {
            button.setOnClickListener(this);
        }
    }

    /**
     * Initializes {@link #mainHandler}.<br/>
     * Initializes and sets {@link #seekBar} attributes and listeners.
     */
    protected void initSeekBar() {
        // Handler to post progress change to seek bar on main thread
        mainHandler = new Handler(Looper.getMainLooper());

        // Seek bar for track progression
        seekBar = (SeekBar) findViewById(R.id.view_player_sliding_panel_seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekListener(this));
        seekBar.setProgress(0);
    }

    /**
     * Initializes player services:<br/>
     *     -starts {@link #progressUpdater} if the player is playing<br/>
     *     -creates {@link #playlistController}
     * @param context Used to get the application context for {@link #playlistController}
     */
    protected void initServices(Context context) {
        if (!isInEditMode()) {
            // The updater is started only when the player is already playing at this point.
            if (PlayerManager.getInstance().isPlaying()) {
                progressUpdater = new ProgressUpdater(this, seekBar);
                // Start thread to update music progress and change seek bar progress
                progressUpdater.start();
            }

            // Given the application context, which lives as long as the process rather than the
            // hosting screen.
            playlistController = new PlaylistController(this, context.getApplicationContext());

        }
    }

    /**
     * Updates track info displayed on content view<br/>
     *     -set play pause button state regarding the state of {@link sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager}<br/>
     *      -set {@param author} on {@link #artistNameText}<br/>
     *      -set {@param musicName} on {@link #musicNameText}<br/>
     *      -set max progress on {@link #seekBar}<br/>
     *      -update {@link #coverImage}
     */
    protected void updateTrackInfo(String musicName, String author, String cover) {
        // The icon shows the action the button will perform: pause while playing, play otherwise.
        if(PlayerManager.getInstance().isPlaying()){
            playPauseButton.setImageResource(R.drawable.ic_pause_bas);
        }else{
            playPauseButton.setImageResource(R.drawable.ic_play_bas);
        }
        artistNameText.setText(author);
        musicNameText.setText(musicName);
        // The seek bar maximum follows the player's duration, so progress must be set in the same
        // units.
        seekBar.setMax(PlayerManager.getInstance().getDuration());
        // Set cover on image view
        ah.a(getContext())
                .a(cover)
                .a(R.drawable.ic_cover_track)
                .a(coverImage);
    }

    /**
     * Clears track info displayed on view<br/>
     *      -calls {@link sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager#clearTrack} to clear the current track<br/>
     *      -resets {@link #musicNameText} text<br/>
     *      -resets {@link #artistNameText} text<br/>
     *      -resets {@link #coverImage}
     */
    protected void clearCurrentTrack() {
        // Clear track from manager
        PlayerManager.getInstance().clearTrack();
        // Reset display
        musicNameText.setText("");
        artistNameText.setText("");
        coverImage.setImageResource(R.drawable.ic_cover_track);
    }

    /**
     * Expand {@link #slidingPanel}.<br/>
     * This will update view on first panel to show {@link #equalizerView}
     */
    protected void expandPanel(){
        // The switch to the equalizer happens only when the panel was not already expanded.
        if(!slidingPanel.getPanelState().equals(com.sothree.slidinguppanel.f.EXPANDED)) {
            slidingPanel.setPanelState(com.sothree.slidinguppanel.f.EXPANDED);
            if (currentView != equalizerView) { // Check if current view is different
                // Replaced directly at index 0 without setCurrentView, so previousView is left as
                // it was and no fade or draw listener runs.
                contentContainer.removeView(currentView);
                contentContainer.addView(equalizerView, 0);
                currentView = equalizerView;
                updateButtonStates(R.id.launcher_action_equalizer);
            }
        }
    }

    /**
     * Called when user clicks on play pause button.<br/>
     * Pauses or plays depending on current state.
     */
    protected void togglePlayPause() {
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
        } else {
            PlayerManager.getInstance().skipNext();
        }
    }

    /**
     * Shows a {@link com.belberio.equalizerplus.views.main.PanelView} on top panel.
     * @param actionId Action from user event to try and check on clicked element.
     * @param newView View to display.
     */
    protected void showView(int actionId, PanelView newView) {
        // Buttons are updated before the switch. A second click on the same button sets its level
        // back to 0 while showViewOrSwitch returns to the now playing view.
        updateButtonStates(actionId);
        showViewOrSwitch(newView);
    }

    /**
     * Updates top panel view regarding given {@param newCurrentView}.<br/>
     * If a view is displayed on top panel, save it as {@link #previousView}
     * so that it can be removed once the new view is drawn.
     * @param newCurrentView View to display on top panel
     */
    protected void setCurrentView(PanelView newCurrentView) {
        // A view that already has a parent is taken as displayed and the call does nothing. This
        // also keeps the same view from being added twice.
        if(newCurrentView.getParent() == null) {
            // Remove previous view to place it again
            if (previousView != null) {
                // Only one pending previous view is kept; one still waiting to fade or draw is
                // removed now.
                contentContainer.removeView(previousView);
                previousView = null;
            }
            previousView = currentView;
            currentView = newCurrentView;
            if (currentView instanceof NowPlayingView) {
                if (previousView != null) {
                    // API 15 and lower remove the old view at once instead of fading it.
                    if (Build.VERSION.SDK_INT <= 15) {
                        contentContainer.removeView(previousView);
                    } else {
                        previousView.fadeOut((ViewEventListener) this);
                    }
                }
                // Now playing goes at index 0, beneath every other child.
                contentContainer.addView(currentView, 0);
            } else {
                // Other views go at index 1, just above the bottom child. The current playlist
                // goes after all existing children, on top.
                int nbChildren = 1;
                if (currentView instanceof CurrentPlaylistView) {
                    // Current playlist is added at last index
                    nbChildren = contentContainer.getChildCount();
                }

                // The previous view stays in the container until the new one is about to draw, so
                // the container is never empty in between.
                contentContainer.addView(currentView, nbChildren);
                // Get registered on draw listener
                addDrawListener(currentView);
            }

            // Show current view if panel is expanded
            if (slidingPanel != null
                    && slidingPanel.getPanelState().equals(com.sothree.slidinguppanel.f.EXPANDED)) {
                // When collapsed, show() is left to the slide callback, which shows the current
                // view once sliding starts.
                currentView.show();
            }
        }
    }

    /**
     * Used to know when previous view can be removed from container.<br/>
     * {@link #previousView} is removed from container directly when SDK version is 15 or lower,
     * otherwise a {@link android.view.ViewTreeObserver.OnPreDrawListener} is registered on {@code view}.
     * @param view {@link com.belberio.equalizerplus.views.main.PanelView} to register new {@link android.view.ViewTreeObserver.OnPreDrawListener}
     */
    protected void addDrawListener(PanelView view) {
        // On API 15 and lower there is no wait for drawing: the previous view is removed
        // immediately.
        if (Build.VERSION.SDK_INT <= 15) {
            contentContainer.removeView(previousView);
            previousView = null;
        } else {
            // Get registered on draw listener
            ViewTreeObserver treeObserver = view.getViewTreeObserver();
            // A dead observer cannot take listeners. The previous view then stays until the next
            // setCurrentView or fade callback removes it.
            if (treeObserver.isAlive()) {
                treeObserver.addOnPreDrawListener(
                        new PanelPreDrawListener(this, view));
            }
        }
    }

    /**
     * Shows {@code newView}, or switches back to the default one which is
     * {@link com.belberio.equalizerplus.views.main.NowPlayingView} if {@code newView} is already displayed.
     * @param newView View to display
     */
    protected void showViewOrSwitch(PanelView newView) {
        // Clicking the button of the view already shown returns to the now playing view.
        if(currentView == newView) {
            setCurrentView(nowPlayingView);
        } else {
            setCurrentView(newView);
        }
    }

    /**
     * Handles animation for showing or hiding current playlist overlay.<br/>
     * First check if {@link #playlistContainer} has children to add {@link #currentPlaylistView} if not.<br/>
     * After, starts animator {@link #progressAnimator} to 1.0f or 0.0f depending on background visibility.<br/>
     * If playlist is visible, animator goes desc with {@link HideAnimationListener},
     * else animator goes asc with {@link ShowAnimationListener}.
     */
    protected void toggleCurrentPlaylist() {
        // If no view added to container, add current playlist
        if (playlistContainer.getChildCount() == 0) {
            // The playlist view is added to the overlay container on the first toggle only.
            playlistContainer.addView(currentPlaylistView);
        }
        // The direction follows the background's visibility: visible animates 1 to 0 and hides,
        // hidden animates 0 to 1 and shows.
        boolean isVisible = playlistBackground.getVisibility() == VISIBLE;
        if(isVisible) {
            // Hide current playlist overlay
            progressAnimator.a(new float[]{1.0f, 0.0f});
            progressAnimator.a(new HideAnimationListener(this));
        } else {
            // Show current playlist overlay
            progressAnimator.a(new float[]{0.0f, 1.0f});
            progressAnimator.a(new ShowAnimationListener(this));
        }
        progressAnimator.a();
    }

    /**
     * Called by {@link #progressAnimator}.<br/>
     * Sets {@param progress} as alpha of {@link #playlistBackground}.
     */
    public void setAnimationProgress(float progress) {
        float invProgress = 1 - progress;
        com.b.c.a_2.a(playlistBackground, progress);
    }

    /**
     * Called when a {@link android.widget.ImageButton} is selected.
     * Updates {@link #actionButtons} images level when action item is selected.
     * Only current element selected will have its level toggled, other will be set to 0.
     * @param actionId Action id of {@link android.widget.ImageButton} to set visible.
     */
    protected void updateButtonStates(int actionId) {
        for(ImageButton ib : actionButtons) {
            int toSet = 0;
            // Example: clicking equalizer twice sets its level to 1 and then 0, while bass boost
            // and current list stay 0. An id not in the list, such as the playlist background,
            // resets every button to 0.
            if(ib.getId() == actionId) {
                // Toggle current level of drawable (between 0 and 1)
                toSet = ib.getDrawable().getLevel() == 1 ? 0 : 1;
            }
            ib.setImageLevel(toSet);
        }
    }

    protected void showOverflowMenu() {
        // Popup menu for overflow items
        at popupMenu = new at(overflowButton.getContext(), overflowButton);
        popupMenu.a(R.menu.popup_player_sliding_panel);
        popupMenu.a(this);
        popupMenu.c();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.view_player_sliding_panel_btn_current_list:
                // On landscape tablets the playlist opens as an overlay instead of replacing the
                // top view. restoreContentView makes the same split.
                if (isTablet && !isPortrait) {
                    toggleCurrentPlaylist();
                    updateButtonStates(id);
                } else {
                    showView(id, currentPlaylistView);
                }
                break;
            case R.id.launcher_action_bass_boost:
                showView(id, bassBoostView);
                break;
            case R.id.view_player_sliding_panel_overlay_current_playlist_background:
                toggleCurrentPlaylist();
                updateButtonStates(id);
                break;
            case R.id.launcher_action_equalizer:
                showView(id, equalizerView);
                break;
            case R.id.view_player_sliding_panel_btn_eq:
                expandPanel();
                break;
            case R.id.view_player_sliding_panel_btn_play_pause:
                togglePlayPause();
                break;
            case R.id.view_player_sliding_panel_btn_overflow:
                showOverflowMenu();
                break;
        }
    }

    @Override
    public boolean a(MenuItem item) {
        boolean toReturn = false;
        // Only the remove-all item is handled; any other item returns false.
        if(item.getItemId() == R.id.popup_player_sliding_panel_remove_all) {
            clearCurrentTrack();
            toReturn = true;
        }

        return toReturn;
    }

    /**
     * Slide callback, split at 0.5. Below it, collapsed actions fade from 1 at 0 to 0 at 0.5.
     * Above it, expanded actions rise from 0 at 0.5 to 1 at 1. Example: 0.25 gives (0.5 - 0.25) *
     * 2 = 0.5, and 0.75 gives (0.75 - 0.5) * 2 = 0.5.
     */
    @Override
    public void a(View panel, float alpha) {
        // Shows the current view as soon as sliding begins, covering views set while the panel was
        // collapsed.
        if(currentView != null && !currentView.isShowing()) {
            currentView.show();
        }
        if (alpha <= 0.5f) {
            // Visibility is changed only on a real transition, so repeated slide events do not
            // reset it every frame.
            if(expandedActions.getVisibility() == View.VISIBLE) {
                expandedActions.setVisibility(View.INVISIBLE);
            }
            if(collapsedActions.getVisibility() == View.INVISIBLE) {
                collapsedActions.setVisibility(View.VISIBLE);
            }
            // Fades out until alpha reaches 0.5f
            alpha = (0.5f - alpha) * 2;
            com.b.c.a_2.a(collapsedActions, alpha);
        } else {
            if(collapsedActions.getVisibility() == View.VISIBLE) {
                collapsedActions.setVisibility(View.INVISIBLE);
            }
            if(expandedActions.getVisibility() == View.INVISIBLE) {
                expandedActions.setVisibility(View.VISIBLE);
            }
            // Fades in from alpha 0.5f
            alpha = (alpha - 0.5f) * 2;
            com.b.c.a_2.a(expandedActions, alpha);
        }
    }

    @Override
    public void c(View panel) {
        currentView.hide();
    }

    @Override
    public void d(View panel) {
        playerControl.refresh();
    }

    @Override
    public void e(View panel) {

    }

    @Override
    public void f(View panel) {

    }

    @Override
    public void onFadeCancel(View view) {
        // Simply remove it from hierarchy
        contentContainer.removeView(previousView);
        previousView = null;
    }

    @Override
    public void onFadeEnd(View view) {
        // Simply remove it from hierarchy
        contentContainer.removeView(previousView);
        previousView = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so player events reach the panel only
        // while it is attached.
        if (!isInEditMode()) {
            // Start player events listener
            playlistController.register();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // View is destroyed, no more need for listener
        if (!isInEditMode()) {
            playlistController.unregister();
        }

        // The updater is interrupted and dropped; a new panel starts its own.
        if (progressUpdater != null) {
            progressUpdater.interrupt();
            progressUpdater = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Keys must match those written in onSaveInstanceState.
            Parcelable superState = bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE");
            super.onRestoreInstanceState(superState);

            // Restore view displayed before saving state
            String viewName = bundle.getString("Bundle.Keys.LAST_CONTENT_VIEW_CLASS_NAME");
            restoreContentView(viewName);
        } else {
            // A non-Bundle state falls back to an empty super state, and no content view is
            // restored.
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }

        // Update first panel regarding current state
        if (slidingPanel.getPanelState().equals(com.sothree.slidinguppanel.f.EXPANDED)) {
            expandedActions.setVisibility(View.VISIBLE);
            collapsedActions.setVisibility(View.INVISIBLE);
            currentView.show();
        } else {
            expandedActions.setVisibility(View.INVISIBLE);
            collapsedActions.setVisibility(View.VISIBLE);
        }

        // Update play pause button regarding player state
        if (PlayerManager.getInstance().isPlaying()) {
            playPauseButton.setImageResource(R.drawable.ic_pause_bas);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_play_bas);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);

        // If current playlist background is visible then save the current playlist class name
        PanelView viewToSave = currentView;
        if (playlistBackground != null
                && playlistBackground.getVisibility() == View.VISIBLE) {
            // With the playlist overlay open, the playlist view's class is saved so restore
            // reopens it. Only the saved name changes; currentView stays as it is.
            viewToSave = currentPlaylistView;
        }
        // Save name of class to open after state restored
        bundle.putString("Bundle.Keys.LAST_CONTENT_VIEW_CLASS_NAME", viewToSave.getClass().getName());
        return bundle;
    }

    /**
     * Used to restore a {@link com.belberio.equalizerplus.views.main.PanelView} when {@link #onRestoreInstanceState(android.os.Parcelable)}
     * is called.
     * @param className {@link com.belberio.equalizerplus.views.main.PanelView} to display.
     */
    protected void restoreContentView(String className) {
        // A null or unmatched name, including NowPlayingView's own, leaves the now playing view in
        // place.
        if(className != null) {
            if(className.equals(BassBoostView.class.getName())) {
                setCurrentView(bassBoostView);
                updateButtonStates(R.id.launcher_action_bass_boost);
            } else if(className.equals(EqualizerView.class.getName())){
                setCurrentView(equalizerView);
                updateButtonStates(R.id.launcher_action_equalizer);
            } else if(className.equals(CurrentPlaylistView.class.getName())){
                if (isTablet && !isPortrait) {
                    toggleCurrentPlaylist();
                } else {
                    setCurrentView(currentPlaylistView);
                }
                updateButtonStates(R.id.view_player_sliding_panel_btn_current_list);
            }
        }
    }

    public void setSlidingUpPanelLayout(SlidingUpPanelLayout slidingPanel) {
        this.slidingPanel = slidingPanel;
        // The toolbar becomes the drag handle, and this panel receives the slide callbacks.
        this.slidingPanel.setDragView(toolbar);
        this.slidingPanel.setPanelSlideListener(this);
    }
}
