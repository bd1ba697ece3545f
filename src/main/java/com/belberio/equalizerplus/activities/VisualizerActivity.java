/*
 * Full-screen visualizer with an overlay of back, next and previous controls that fades out after
 * a period without interaction. Each tap on the surface or on a next or previous button runs
 * showControls, which fades the overlay in and restarts a 2000 ms countdown posted to HideHandler.
 * When that message fires, the overlay fades out. The drawing surface is paused and resumed with
 * the activity, and the visualizer manager it exposes is fetched again on each resume for the next
 * and previous buttons.
 */
package com.belberio.equalizerplus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import com.belberio.android.sdk.visualizers.library.opengl.OGLDrawingSurface;
import com.belberio.equalizerplusforandroidpro.R;

import java.lang.ref.WeakReference;

import app.visualizer.waves.VisualizerManager;

public class VisualizerActivity extends Activity {

    private static final int MSG_HIDE = 1;
    /**
     * Delay in milliseconds between the last interaction and the start of the fade-out.
     */
    private static final int HIDE_DELAY = 2000; // ms

    /**
     * Created in onCreate, so its messages are handled on the main thread.
     */
    private static class HideHandler extends Handler {

        /**
         * Uses a WeakReference because we don't want to leak the activity
         */
        private final WeakReference<VisualizerActivity> activityRef;

        public HideHandler(VisualizerActivity activity) {
            activityRef = new WeakReference<VisualizerActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_HIDE) {
                final VisualizerActivity activity = activityRef.get();
                // The activity may already have been collected; in that case the message is
                // dropped.
                if (activity != null) {
                    activity.fadeOutControls();
                }
            }
        }

    }

    private Handler hideHandler;

    private View controlsView;
    private ValueAnimator showControlsAnimator;
    private ValueAnimator hideControlsAnimator;
    private ImageButton backButton;
    private ImageButton nextButton;
    private ImageButton previousButton;
    private OGLDrawingSurface visualizerSurface;
    private VisualizerManager visualizerManager;

    /**
     * Cancels a fade-in in progress and starts the fade-out unless it is already running, so
     * repeated calls do not restart it.
     */
    private void fadeOutControls() {
        if (showControlsAnimator.isRunning()) {
            showControlsAnimator.cancel();
        }
        if (!hideControlsAnimator.isRunning()) {
            hideControlsAnimator.start();
        }
    }

    private void scheduleAutoHide() {
        // Drops any pending hide first, so each interaction restarts the full delay. For example,
        // taps at 0 s and 1.5 s hide the controls at 3.5 s, not at 2 s.
        hideHandler.removeMessages(MSG_HIDE);
        final Message msg = Message.obtain();
        msg.what = MSG_HIDE;
        hideHandler.sendMessageDelayed(msg, HIDE_DELAY);
    }

    private void showControls() {

        // Mirror of fadeOutControls: a running fade-out is cancelled before the fade-in starts.
        if (hideControlsAnimator.isRunning()) {
            hideControlsAnimator.cancel();
        }
        if (!showControlsAnimator.isRunning()) {
            showControlsAnimator.start();
        }

        scheduleAutoHide();
    }

    public static void start(Context context) {
        Intent i = new Intent(context, VisualizerActivity.class);

        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_visualizer);
        hideHandler = new HideHandler(this);

        controlsView = findViewById(R.id.visualizer_view_controls);
        // With only an end value, each animator starts from the view's current alpha, so a fade
        // that reverses midway continues from where it stopped.
        showControlsAnimator = ObjectAnimator.ofFloat(controlsView, "alpha", 1.0f);
        hideControlsAnimator = ObjectAnimator.ofFloat(controlsView, "alpha", 0.0f);

        visualizerSurface = findViewById(R.id.visualizer_view_glsurface);
        nextButton = findViewById(R.id.visualizer_view_next);
        previousButton = findViewById(R.id.visualizer_view_previous);
        backButton = findViewById(R.id.visualizer_view_back);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
                // The manager is null until onResume has fetched it, or if the surface returns
                // none.
                if (visualizerManager != null) {
                    visualizerManager.next(getApplicationContext());
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
                if (visualizerManager != null) {
                    visualizerManager.previous(getApplicationContext());
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without touching visualizerManager.
                VisualizerActivity.this.finish();
            }
        });

        visualizerSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
            }
        });
    }

    @Override
    public void onPause() {
        // The surface is paused before super.onPause, and it is resumed after super.onResume
        // below.
        visualizerSurface.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        visualizerSurface.onResume();
        // Fetched again on every resume, after the surface itself has resumed.
        visualizerManager = visualizerSurface.getVisualizerManager();

        // The controls appear on each return to the screen and then hide automatically.
        showControls();
    }

}
