/*
 * Ties the DJ mode switch, the fade duration selector and the cover container to the player's
 * crossfade settings. Moving either control by hand copies the value to the other and sets the
 * fade length to value × 20000 ms, so 0.25 gives 5000 ms. The player's fade start, cancel and
 * completion callbacks drive the controls' animations. The nextCoverPending flag stops the first
 * player event after a completed fade from reloading covers the container was already given.
 * Listeners are registered in onResume and removed in onPause, where the animation of a running
 * fade is reset.
 */
package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;

import app.cache.CoverCache;
import app.model.MediaItem;
import app.model.Track;

import com.belberio.equalizerplus.analytics.AnalyticsTrackers;
import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplus.v2.slidingpanel.Pausable;
import com.belberio.equalizerplus.views.FadeCoverContainer;
import com.belberio.equalizerplus.views.FadeDurationSelector;
import com.belberio.equalizerplusforandroidpro.R;

import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.TrackList;
import sdk.android.djit.com.playermanagerandcurrentplaylist.events.PlayerEventReceiver;

public class DjModePage extends BasePausableFrameLayout implements FadeCoverContainer.OnFadeCoverContainerValueChangedListener, FadeDurationSelector.OnFadeDurationSelectorValueChangedListener, PlayerManager.FadeChangedListener, TrackList.TrackListListener, Pausable {

    private PlayerManager playerManager;
    private PlayerEventReceiver playerListener;

    private FadeCoverContainer fadeCoverContainer;
    private FadeDurationSelector fadeDurationSelector;
    protected View lockView;

    private TextView offText;
    private TextView onText;
    private SwitchCompat djModeSwitch;

    private int activeTextColor;
    private int inactiveTextColor;

    /**
     * Set by onFadeCompleted and cleared by the next player event, which skips refreshCovers if it
     * reports a track change; fade start and cancel also clear it.
     */
    private boolean nextCoverPending;

    public DjModePage(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        playerManager = PlayerManager.requireInstance();

        activeTextColor = ContextCompat.getColor(context, R.color.view_dj_mode_text_color_active);
        inactiveTextColor = ContextCompat.getColor(context, R.color.view_dj_mode_text_color_inactive);

        View rootView = inflate(context, R.layout.view_dj_mode, this);
        setBackgroundResource(R.drawable.bg_bassboost_equalizer_visualizer_page);
        setClipChildren(false);
        lockView = rootView.findViewById(R.id.view_dj_mode_lock);

        fadeCoverContainer = rootView.findViewById(R.id.view_dj_mode_fade_cover_container);
        fadeDurationSelector = rootView.findViewById(R.id.view_dj_mode_fade_duration_selector);

        fadeCoverContainer.setOnFadeCoverContainerValueChangedListener(this);
        fadeDurationSelector.setOnFadeDurationSelectorValueChangedListener(this);

        offText = findViewById(R.id.view_dj_mode_text_off);
        onText = findViewById(R.id.view_dj_mode_text_on);
        djModeSwitch = rootView.findViewById(R.id.view_dj_mode_switch_compat);
        djModeSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only when the switch differs from the player, so setChecked in onResume
                // with the player's own value changes nothing and logs no analytics event.
                if (isChecked != playerManager.isFadeEnabled()) {
                    playerManager.setFadeEnabled(isChecked);
                    fadeDurationSelector.setFadeActivated(isChecked);
                    updateTextColors(isChecked);
                    if (isChecked) {
                        AnalyticsTrackers.getTracker().fadeTransitionOn();
                    } else {
                        AnalyticsTrackers.getTracker().fadeTransitionOff();
                    }
                }
            }
        });

        playerListener = new PlayerEventReceiver(context) {
            @Override
            protected void onPlayerStateChanged(boolean updatePlayingState, boolean updateCurrentTrack) {
                if (updateCurrentTrack && !nextCoverPending) {
                    refreshCovers();
                } else {
                    nextCoverPending = false;
                }
            }
        };
    }

    /**
     * The current track's cover is the steady one and the next track's cover is the one faded in;
     * tracks that are not MediaItem give null.
     */
    private void refreshCovers() {
        Track track = playerManager.getCurrentTrack();
        String cover = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
        fadeCoverContainer.setCurrentCover(cover);

        track = playerManager.getNextTrack();
        cover = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
        fadeCoverContainer.setFadingCover(cover);
    }

    private void updateTextColors(boolean isActivated) {
        int color = isActivated ? activeTextColor : inactiveTextColor;
        offText.setTextColor(color);
        onText.setTextColor(color);
    }

    @Override
    public void onValueChanged(float value, boolean fromUser) {
        // Only user moves are forwarded: the value is mirrored to the cover container and stored
        // in milliseconds, so 0.5 becomes 10000.
        if (fromUser) {
            fadeCoverContainer.setValue(value);
            int duration = Math.round(value * 20000.0F);
            playerManager.setFadeDuration(duration);
        }
    }

    @Override
    public void onFadeCoverValueChanged(float value, boolean fromUser) {
        // Same mapping as onValueChanged, mirrored the other way.
        if (fromUser) {
            fadeDurationSelector.setValue(value);
            int duration = Math.round(value * 20000.0F);
            playerManager.setFadeDuration(duration);
        }
    }

    @Override
    public void onFadeStarted() {
        fadeCoverContainer.startFading();
        fadeDurationSelector.startFade();
        nextCoverPending = false;
    }

    @Override
    public void onFadeCancelled() {
        fadeDurationSelector.resetToValue();
        fadeCoverContainer.resetState();
        nextCoverPending = false;
    }

    /**
     * After a playlist change the current or next track may differ, so both covers are reloaded.
     */
    @Override
    public void onEvent(String error) {
        refreshCovers();
    }

    @Override
    public void onFadeCompleted() {
        // The track now next is queued as the following cover to fade in, before both controls
        // animate back to their start state.
        Track track = playerManager.getNextTrack();
        String coverUrl = track instanceof MediaItem ? CoverCache.getCover((MediaItem) track) : null;
        fadeCoverContainer.setNextFadingCover(coverUrl);

        fadeDurationSelector.startReset();
        fadeCoverContainer.startReset();
        nextCoverPending = true;
    }

    @Override
    public void onPause() {
        playerManager.removeFadeListener(this);
        playerManager.unregisterPlaylistListener(this);
        playerListener.unregister();

        // With the fade listener removed, a running fade would not report its end here, so its
        // animation is reset; onResume replays it if the fade is still running.
        if (playerManager.isFading()) {
            fadeDurationSelector.resetToValue();
            fadeCoverContainer.resetState();
            nextCoverPending = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (isResumed()) return;

        super.onResume();
        playerManager.registerFadeListener(this);
        playerManager.registerPlaylistListener(this);
        playerListener.register();

        // The stored duration maps back to 0..1, so 8000 ms gives 0.4; isFading here holds whether
        // fade mode is enabled, not whether a fade is running.
        final long fadeDuration = playerManager.getFadeDuration();
        final boolean isFading = playerManager.isFadeEnabled();
        final float progress = (float) fadeDuration / 20000.0F;

        refreshCovers();
        updateTextColors(isFading);
        fadeDurationSelector.setFadeActivated(isFading);
        djModeSwitch.setChecked(isFading);

        lockView.setVisibility(GONE);

        final ViewTreeObserver observer = fadeDurationSelector.getViewTreeObserver();
        if (observer.isAlive()) {
            // Values are applied at the next pre-draw, once the controls are laid out; the
            // listener removes itself first so this runs once per resume.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    fadeDurationSelector.getViewTreeObserver().removeOnPreDrawListener(this);
                    fadeDurationSelector.setValue(progress);
                    fadeCoverContainer.setValue(progress);

                    //DJ Mode started Fading but not displayed
                    if (playerManager.isFading()) {
                        fadeCoverContainer.startFading();
                        fadeDurationSelector.startFade();
                        nextCoverPending = false;
                    }

                    return true;
                }
            });
        }
    }
}
