/*
 * Shows the visualizer's OpenGL surface full screen, with an action bar that hides itself after
 * five seconds without user interaction. onCreate builds the layout and the centered logo bar,
 * records the start time, and registers with the dual-screen manager and UI manager. onResume
 * resumes the surface and starts a timer that polls every 250 ms. onPause cancels that timer and
 * stops and releases the dual-screen display. The timer runs on a background thread, so it only
 * posts a message, and a Handler hides the bar on the main thread; any interaction or
 * configuration change resets the timeout and shows the bar again.
 */
package com.belberio.equalizerplus.visualizer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.visualizer.dualscreen.DualScreenManager;
import com.belberio.equalizerplus.visualizer.opengl.OGLDrawingSurface;
import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;

import java.util.Timer;
import java.util.TimerTask;

public class VisualizerFullScreenActivity extends AppCompatActivity implements IActivityManaged {

    /**
     * Milliseconds the bar stays visible after the last interaction.
     */
    private static final long ACTION_BAR_VISIBLE_TIME = 5000;
    /**
     * Polling period of the hide timer, in milliseconds.
     */
    private static final int ACTION_BAR_TIMER_SLEEP_TIME = 250;

    private OGLDrawingSurface glDrawingSurface = null;
    private ActionBar actionBar = null;
    private Timer actionBarTimer = null;
    private ActionBarUIHandler actionBarUIHandler = null;
    /**
     * Written by showActionBar on the main thread and read by the timer task on its own thread.
     */
    private long lastInteractionTime = 0;
    private DualScreenManager dualScreenManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUI();
        initActionBar();
        lastInteractionTime = System.currentTimeMillis();

        // Created in onCreate, so it is bound to the main thread's looper; that is where
        // handleMessage later hides the bar.
        actionBarUIHandler = new ActionBarUIHandler();
        dualScreenManager = DualScreenManager.getInstance(this);
        dualScreenManager.onCreate(this);

        final UIManager mUIMgr = UIManager.getInstance();
        mUIMgr.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final UIManager mUIMgr = UIManager.getInstance();
        mUIMgr.unregister(this);
    }

    private void initUI() {
        setContentView(R.layout.activity_visualizer_fullscreen);
        glDrawingSurface = (OGLDrawingSurface) findViewById(R.id.visualizerDrawingSurface);
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        // Shows the custom logo view and the home icon; the up button routes to
        // onOptionsItemSelected.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        ActionBar.LayoutParams layoutParams =
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(this);
        View lView = inflater.inflate(ApplicationConfig.appLogoView, null);
        actionBar.setCustomView(lView, layoutParams);
    }

    @Override
    public void onUserInteraction() {
        showActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        dualScreenManager.onResume(this);

        glDrawingSurface.onResume();

        // A new Timer each time, because a Timer cancelled in onPause cannot schedule tasks again.
        actionBarTimer = new Timer();
        actionBarTimer.schedule(new ActionBarTimerTask(), 0, ACTION_BAR_TIMER_SLEEP_TIME);
    }

    @Override
    public void onPause() {
        super.onPause();
        dualScreenManager.onPause(this);
        dualScreenManager.stopDisplay();
        DualScreenManager.release();

        glDrawingSurface.onPause();
        // Stops polling while paused; onResume starts a fresh timer.
        actionBarTimer.cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showActionBar();
    }

    /**
     * Refreshes the timeout even when the bar is already visible, so each interaction restarts the
     * 5 s window.
     */
    private void showActionBar() {
        lastInteractionTime = System.currentTimeMillis();
        if (!actionBar.isShowing()) {
            actionBar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.visualizer_fullscreen_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        // The fullscreen action and the up button both leave full screen by finishing this
        // activity.
        if ((item.getItemId() == R.id.action_fullscreen) || (item.getItemId()) == android.R.id.home) {
            onActionFullScreen();
            retValue = true;
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    private void onActionFullScreen() {
        finish();
    }

    /**
     * IActivityManaged callback, letting the UI manager this activity registered with close it.
     */
    @Override
    public void destroyActivity() {
        finish();
    }

    private class ActionBarTimerTask extends TimerTask {

        @Override
        public void run() {
            // Example: last interaction at t, poll at t+5250 gives 5250 > 5000, so a hide is
            // requested; this repeats every tick until isShowing turns false.
            if (actionBar.isShowing()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastInteractionTime > ACTION_BAR_VISIBLE_TIME) {
                    // ActionBar views must be changed on the UI thread, so the timer thread hands
                    // the work to the Handler.
                    actionBarUIHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    private class ActionBarUIHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; any message hides the bar.
            actionBar.hide();
        }
    }
}
