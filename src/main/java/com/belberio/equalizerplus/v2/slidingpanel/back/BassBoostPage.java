/*
 * Drives the bass boost page: a toggle and a gauge whose value and on/off state are kept in the
 * shared EqualizerController and, once bound, pushed to EffectService. Attaching to the window
 * binds the gauge to stored settings, registers for permission results and binds the service;
 * detaching undoes each of these and releases the Visualizer. Resuming starts a Visualizer on the
 * output mix whose FFT frames move the gauge's sound level, and shows or hides the record-audio
 * banner depending on the RECORD_AUDIO permission. Settings are saved even while the service is
 * not bound; the service only receives changes made after it connects.
 */
package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import android.support.v4.content.ContextCompat;

import com.belberio.equalizerplus.activities.BasePlayerActivity;
import com.belberio.equalizerplus.analytics.AnalyticsTrackers;
import com.belberio.equalizerplus.playback.EqualizerController;
import com.belberio.equalizerplus.services.EffectBinder;
import com.belberio.equalizerplus.services.EffectService;
import com.belberio.equalizerplus.v2.slidingpanel.BasePausableFrameLayout;
import com.belberio.equalizerplus.views.gauge.GaugeListener;
import com.belberio.equalizerplus.views.gauge.GaugeView;
import com.belberio.equalizerplusforandroidpro.R;

/**
 * Page for the bass boost mode.
 */
public class BassBoostPage extends BasePausableFrameLayout implements Visualizer.OnDataCaptureListener,
        GaugeListener, BasePlayerActivity.PermissionResultListener {
    protected float[] captureBuffer;
    protected Visualizer visualizer;

    protected GaugeView gauge;
    protected ToggleButton toggleButton;
    protected View recordAudioBanner, lockView;
    protected View container;

    protected final EqualizerController settings;

    protected BasePlayerActivity activity;

    /**
     * The service that applies the bass boost to the sound, while this page is attached.
     */
    protected EffectService effectService;

    /**
     * Filled asynchronously after bindService in onAttachedToWindow, so effectService stays null
     * until the connection arrives and every use of it checks for null first.
     */
    private final ServiceConnection effectConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            effectService = ((EffectBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            effectService = null;
        }
    };

    /**
     * The context must be a BasePlayerActivity, since the page calls its permission and
     * rationale-dialog methods; any other context fails here with IllegalArgumentException.
     */
    public BassBoostPage(Context context) {
        super(context);
        if (!(context instanceof BasePlayerActivity)) {
            throw new IllegalArgumentException("BassBoostPage can only work paired to a PlayerSlidingPanelActivity. " +
                    "Found: " + context);
        }

        activity = (BasePlayerActivity) context;

        initViews(context);

        this.settings = EqualizerController.getInstance(context.getApplicationContext());
    }

    /**
     * Zeroing the top margin lets the container move up into the space the banner used;
     * showRecordBanner restores the margin to the banner height.
     */
    private void hideRecordBanner() {
        recordAudioBanner.setVisibility(GONE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        lp.topMargin = 0;
        container.setLayoutParams(lp);
    }

    private void initViews(Context context) {
        View v = inflate(context, R.layout.view_bassboost, this);

        setBackgroundResource(R.drawable.bg_bassboost_equalizer_visualizer_page);
        setClipChildren(false);

        lockView = v.findViewById(R.id.bass_boost_view_lock);
        recordAudioBanner = v.findViewById(R.id.view_bassboost_record_audio_banner);
        container = v.findViewById(R.id.view_bassboost_container);
        gauge = v.findViewById(R.id.bass_boost_view_gauge);
        gauge.setSoundLevel(0);

        toggleButton = v.findViewById(R.id.bass_boost_view_button);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rationale dialog is only offered when turning the boost on without
                // RECORD_AUDIO granted; either way the toggle then flips based on the gauge's
                // current enabled state.
                if (!gauge.isEnabled()
                        && ContextCompat.checkSelfPermission(v.getContext(), Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED && activity.shouldShowRecordAudioRationale()) {
                    activity.showRequestRationaleDialog();
                }
                if (gauge.isEnabled()) {
                    setBassBoostEnabled(false);
                } else {
                    setBassBoostEnabled(true);
                }
            }
        });
        // Tapping the banner shows the in-app rationale when the activity says it should,
        // otherwise the settings dialog.
        recordAudioBanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.shouldShowRecordAudioRationale()) {
                    activity.showRequestRationaleDialog();
                } else {
                    activity.showSettingsRationaleDialog();
                }
            }
        });
    }

    /**
     * Does nothing when a Visualizer already exists, so onResume and onPermissionResult can both
     * call it repeatedly.
     */
    private void startVisualizer() {
        if (visualizer != null) {
            return;
        }

        // Session 0 captures the global output mix; creating it can fail, for example without
        // RECORD_AUDIO, which is why failures are caught below.
        try {
            // Create a Visualizer to read bytes from
            visualizer = new Visualizer(0);

            // Disable Visualizer while configuring
            visualizer.setEnabled(false);

            // Create a buffer to contain the fft data
            int captureSize = Visualizer.getCaptureSizeRange()[1];
            captureBuffer = new float[captureSize];

            // Use the maximum capture rate
            int captureRate = Visualizer.getMaxCaptureRate();

            // Set the capture size
            visualizer.setCaptureSize(captureSize);

            // Link the capture and listener, using setDataCaptureListener
            visualizer.setDataCaptureListener(this, captureRate, false, true);

            // Enable the Visualizer capture
            visualizer.setEnabled(true);

        } catch (RuntimeException | UnsatisfiedLinkError e) {
            // On any failure a partly built Visualizer is released and the field reset to null, so
            // a later call can try again.
            if (visualizer != null) {
                visualizer.setEnabled(false);
                visualizer.release();
                visualizer = null;
            }

        }
    }

    private void showRecordBanner() {
        recordAudioBanner.setVisibility(VISIBLE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getLayoutParams();
        lp.topMargin = this.getResources().getDimensionPixelSize(R.dimen.bassboost_record_audio_banner_height);
        container.setLayoutParams(lp);
    }

    /**
     * Init widgets with values read from the EqualizerController
     *
     * @param settings the settings of the control equalizer
     */
    private void bindSettings(EqualizerController settings) {
        // The listener is removed before being added so repeated binding never registers this page
        // twice.
        final boolean enabled = settings.isEnabled();

        gauge.setGaugeValue(settings.getGain());
        gauge.setEnabled(enabled);
        gauge.removeListener(this);
        gauge.addListener(this);

        toggleButton.setChecked(enabled);
    }

    /**
     * The setting is stored first so it persists even if the service is not connected yet.
     */
    private void setBassBoostEnabled(boolean enabled) {
        settings.setEnabled(enabled);
        if (effectService != null) {
            effectService.setBassBoostEnabled(enabled);
        }

        gauge.setEnabledWithAnimation(enabled);

        // analytics
        if (enabled) {
            AnalyticsTrackers.getTracker().bassBoostOn();
        } else {
            AnalyticsTrackers.getTracker().bassBoostOff();
        }
    }

    /**
     * Gauge callback: each new gain is stored and, if the service is connected, applied as bass
     * boost strength.
     */
    @Override
    public void onValueChanged(float value) {
        settings.setGain(value);
        if (effectService != null) {
            effectService.setBassBoostStrength(value);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        bindSettings(settings);

        activity.addPermissionListener(this);
        // BIND_AUTO_CREATE starts EffectService if needed; the matching unbindService is in
        // onDetachedFromWindow.
        getContext().bindService(new Intent(getContext(), EffectService.class), effectConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stop the visualizer
        if (visualizer != null) {
            // Clearing the listener before disabling and releasing stops further FFT callbacks
            // from reaching a page that is leaving the window.
            visualizer.setDataCaptureListener(null, 0, false, false);
            visualizer.setEnabled(false);
            visualizer.release();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Before Lollipop, wait a little after releasing the visualizer
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ignored) {
                }
            }

            visualizer = null;
        }

        activity.removePermissionListener(this);
        getContext().unbindService(effectConnection);
        // onServiceDisconnected is not called on a normal unbind, so the reference is cleared by
        // hand.
        effectService = null;

        super.onDetachedFromWindow();
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
    }

    /**
     * Only the top 50 FFT bytes are read, paired 25 apart, and the gauge level eases halfway
     * toward the new reading.
     */
    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        // With length L the loop runs 25 times: f1 covers L-50 to L-26 and f2 covers L-25 to L-1.
        // min and max start at 0, so the range always includes 0.
        int i = fft.length - 25 * 2;
        float max = 0;
        float min = 0;
        float average = 0;

        while (i < fft.length - 25) {
            final byte f1 = fft[i];
            final byte f2 = fft[i + 25];

            if (f1 < min) {
                min = f1;
            }
            if (f2 < min) {
                min = f2;
            }

            if (f1 > max) {
                max = f1;
            }
            if (f2 > max) {
                max = f2;
            }

            average += fft[i];
            i++;
        }

        // The sum holds only the 25 f1 bytes, so this is their mean.
        average /= 25;

        // A flat reading has no range to scale against; keep the previous level.
        if (max == min) {
            return;
        }

        // A disabled gauge scales the new reading to a third. Example: min -10, max 30, average 10
        // gives 1 - 20/40 = 0.5; with previous level 0.2 the result is (0.2 + 0.5) / 2 = 0.35 when
        // enabled, or (0.2 + 0.1667) / 2 ≈ 0.18 when disabled.
        float blender = gauge.isEnabled() ? 1 : 0.33333334f;

        // Average the new level with the previous one
        final float level = (gauge.getSoundLevel() + blender * (1 - ((average - min) / (max - min)))) / 2;

        gauge.setSoundLevel(level);
    }

    @Override
    public void onPause() {
        // Returns early when not resumed, so a second pause does nothing.
        if (!isResumed()) {
            return;
        }

        if (resumed) {
            gauge.removeListener(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        // Returns early when already resumed, so the listener, Visualizer and banner setup below
        // run once per resume.
        if (isResumed()) {
            return;
        }

        super.onResume();

        gauge.removeListener(this);
        gauge.addListener(this);

        // If this fails, for example without permission, onPermissionResult retries once
        // permission is granted.
        startVisualizer();

        this.lockView.setVisibility(INVISIBLE); //Unlocked the view at the end of resuming

        // The banner is checked again on every resume, since permission can change while the page
        // is paused.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) { //Check if Manifest.permission.RECORD_AUDIO is granted
            hideRecordBanner(); //If so, we hide the record banner
        } else {
            //Otherwise
            showRecordBanner(); //If not, we show the record banner
        }
    }

    /**
     * Called through the listener registered in onAttachedToWindow; a grant hides the banner and
     * starts capture, anything else shows the banner.
     */
    @Override
    public void onPermissionResult(int permissionStatus) {
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            hideRecordBanner();

            startVisualizer();
        } else {
            showRecordBanner(); //If not, we show the record banner
        }
    }
}
