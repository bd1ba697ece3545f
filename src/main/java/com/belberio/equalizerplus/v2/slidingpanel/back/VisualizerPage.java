/*
 * Hosts an OpenGL visualizer surface with fading overlay controls, next, previous and fullscreen
 * buttons, a banner for the record-audio permission, and lock views. It works only inside a
 * BasePlayerActivity, which it uses for permission checks and dialogs. onResume resumes the
 * surface, takes the VisualizerManager from it and registers this page as a count listener, and
 * onPause undoes both. Attaching to and detaching from the window adds and removes the permission
 * listener. Taps on the surface or the unlocked buttons fade the controls in, and ControlsHandler
 * fades them out two seconds after the last tap.
 */
package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;

import android.support.v4.content.ContextCompat;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import app.visualizer.waves.VisualizerManager;

import com.belberio.android.sdk.visualizers.library.opengl.OGLDrawingSurface;
import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.activities.VisualizerActivity;
import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplus.v2.slidingpanel.Pausable;
import com.belberio.equalizerplusforandroidpro.R;

import java.lang.ref.WeakReference;

/**
 * Listens for visualizer count changes and permission results, and its pause and resume are
 * guarded by isResumed so that repeated calls do nothing.
 */
public class VisualizerPage extends BasePausableFrameLayout implements
        VisualizerManager.VisualizerCountListener, BasePlayerActivity.PermissionResultListener,
        Pausable {

    private OGLDrawingSurface visualizerSurface;
    private View recordAudioBanner;

    protected View lockView;
    protected View notSupportedLockView;

    private View controlsView;
    private ImageButton nextButton;
    private ImageButton previousButton;

    private ImageButton nextLockedButton;
    private ImageButton previousLockedButton;

    private ImageButton fullscreenButton;

    /**
     * A ControlsHandler that receives the delayed message with what = 1, which fades the controls
     * out.
     */
    private Handler hideHandler;

    /**
     * Both animators drive the alpha of controlsView, and showControls and hideControls cancel the
     * opposite one so that only one runs at a time.
     */
    private ValueAnimator showControlsAnimator;
    private ValueAnimator hideControlsAnimator;

    /**
     * Null until the first onResume, which is why the click listeners check it before use.
     */
    private VisualizerManager visualizerManager;
    private BasePlayerActivity activity;

    public VisualizerPage(Context context) {
        super(context);
        // The check comes before the cast so that a wrong host fails with a readable message
        // instead of a ClassCastException.
        if (!(context instanceof BasePlayerActivity)) {
            throw new IllegalArgumentException(
                    "VisualizerPage requires to be attached to a PlayerSlidingPanelActivity. Found: " + context);
        }
        activity = (BasePlayerActivity) context;
        // initLayout must run first, because initViews looks up views inside the layout it
        // inflates.
        initLayout();
        initViews();
    }

    private void hideControls() {
        // Each animator was created with a single end value, so it starts from the current alpha,
        // and a fade-out can begin partway through a fade-in.
        if( showControlsAnimator.isRunning() ) {
            showControlsAnimator.cancel();
        }
        // A fade-out that is already running is left alone rather than restarted.
        if( !hideControlsAnimator.isRunning() ) {
            hideControlsAnimator.start();
        }
    }

    private void hideRecordAudioBanner() {
        recordAudioBanner.setVisibility(GONE);
    }

    private void initViews() {
        controlsView = this.findViewById(R.id.visualizer_view_controls);

        // The handler holds the page only weakly.
        hideHandler = new ControlsHandler(this);
        showControlsAnimator = ObjectAnimator.ofFloat(controlsView,"alpha", 1.0f);
        hideControlsAnimator = ObjectAnimator.ofFloat(controlsView,"alpha", 0.0f);

        visualizerSurface = this.findViewById(R.id.visualizer_view_glsurface);

        lockView = this.findViewById(R.id.visualizer_view_lock);
        notSupportedLockView = this.findViewById(R.id.visualizer_view_not_support_locked);

        nextButton = this.findViewById(R.id.visualizer_view_next);
        previousButton = this.findViewById(R.id.visualizer_view_previous);

        nextLockedButton = this.findViewById(R.id.visualizer_view_next_locked);
        previousLockedButton = this.findViewById(R.id.visualizer_view_previous_locked);

        fullscreenButton = this.findViewById(R.id.visualizer_view_fullscreen);

        // The unlocked buttons also bring the controls back and restart the two-second hide timer.
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visualizerManager != null) {
                    visualizerManager.next(getContext());
                }
                showControls();
            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visualizerManager != null) {
                    visualizerManager.previous(getContext());
                }
                showControls();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VisualizerActivity.start(getContext());
            }
        });
        visualizerSurface.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
            }
        });

        // The locked buttons only switch the visualizer and do not touch the controls overlay.
        nextLockedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (visualizerManager != null) {
                    visualizerManager.next(getContext());
                }
            }
        });

        previousLockedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (visualizerManager != null) {
                    visualizerManager.previous(getContext());
                }
            }
        });

        recordAudioBanner = this.findViewById(R.id.view_visualizer_record_audio_banner);
        recordAudioBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The activity decides whether the rationale dialog or the settings dialog is
                // shown.
                if (activity.shouldShowRecordAudioRationale()) {
                    activity.showRequestRationaleDialog();
                } else {
                    activity.showSettingsRationaleDialog();
                }
            }
        });
    }

    // Hides the controls again after two seconds without interaction.
    private void scheduleHideControls() {
        // Dropping the pending message restarts the countdown, so taps at 0 s and 1.5 s hide the
        // controls at about 3.5 s, not at 2 s.
        hideHandler.removeMessages(1);

        Message message = Message.obtain();
        // The value 1 is the only what that ControlsHandler acts on.
        message.what = 1;
        hideHandler.sendMessageDelayed(message, 2000);

    }

    private void showControls() {
        if( hideControlsAnimator.isRunning() ) {
            hideControlsAnimator.cancel();
        }
        if( !showControlsAnimator.isRunning() ) {
            showControlsAnimator.start();
        }

        // Every show reschedules the hide, so the controls stay visible while the user keeps
        // interacting.
        scheduleHideControls();
    }

    private void showRecordAudioBanner() {
        recordAudioBanner.setVisibility(VISIBLE);
    }

    protected void initLayout() {
        // The layout is inflated straight into this frame, and initViews finds its views here.
        inflate(getContext(), R.layout.view_visualizer, this);

        setBackgroundColor(Color.BLACK);
        setClipChildren(false);
    }

    @Override
    public void onCountChanged(final int count) {
        // Only a count of zero changes the view, and a later non-zero count leaves the
        // not-supported lock as it is.
        if (count == 0) {
            notSupportedLockView.setVisibility(VISIBLE);
            // An empty listener makes the lock clickable, so it takes taps that would otherwise
            // reach the controls beneath it.
            notSupportedLockView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // NOP
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the activity drops this page when it
        // leaves the window.
        activity.addPermissionListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        activity.removePermissionListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPause() {
        // Only a resumed page gets here, and onResume has already set visualizerManager.
        if (!isResumed()) {
            return;
        }

        super.onPause();
        visualizerSurface.onPause();
        visualizerManager.removeListener(this);
    }

    @Override
    public void onResume() {
        if (isResumed()) {
            return;
        }

        super.onResume();
        // The manager is read from the surface only after the surface has resumed.
        visualizerSurface.onResume();
        visualizerManager = visualizerSurface.getVisualizerManager();

        lockView.setVisibility(INVISIBLE);

        // Three cases: permission granted hides the banner; if the activity says a rationale is
        // due, the dialog and the banner are both shown; otherwise only the banner is shown.
        int checkRecordAudioPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        if (checkRecordAudioPermission == PackageManager.PERMISSION_GRANTED) {
            hideRecordAudioBanner();
        } else if (activity.shouldShowRecordAudioRationale()) {
            activity.showRequestRationaleDialog();
            showRecordAudioBanner();
        } else {
            showRecordAudioBanner();
        }

        // The count is checked here because the listener is added only at the end of onResume and
        // would miss the current count.
        if (visualizerManager.getCount() == 0) {
            notSupportedLockView.setVisibility(VISIBLE);
            notSupportedLockView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // NOP
                }
            });
        }

        showControls();
        visualizerManager.addListener(this);
    }

    @Override
    public void onPermissionResult(final int state) {
        // A state of 0 is handled as granted: the banner goes away and the manager restores its
        // selection. Any other state shows the banner again.
        if (state == 0) {
            hideRecordAudioBanner();
            if (visualizerManager != null) {
                visualizerManager.restoreSelection(getContext());
            }
        } else {
            showRecordAudioBanner();
        }
    }

    /**
     * Static, with a weak reference, so a pending delayed message does not keep the page alive,
     * and the message is dropped if the page is gone.
     */
    private static class ControlsHandler extends Handler {

        private final WeakReference<VisualizerPage> page;

        public ControlsHandler(VisualizerPage page) {
            this.page = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                VisualizerPage visualizerPage = page.get();
                if (visualizerPage != null) {
                    visualizerPage.hideControls();
                }
            }
        }
    }
}
