package com.belberio.equalizerplus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.belberio.sdk.libappli.activities.IActivityManaged;
import com.belberio.sdk.libappli.activities.UIManager;

/**
 * Loading activity
 */
public class LoadingActivity extends AppCompatActivity implements IActivityManaged {

    /**
     * Set in onCreate to the most recently created loading activity.
     */
    public static LoadingActivity instance = null; // current instance

    public static final String START_REWARDACTION_ACTIVITY_KEY = "com.belberio.equalizerplus.startRewardActionActivityKey"; // Intent start rewarded action activity key
    static {
        try {
            // A load failure is only logged, so the activity still starts when the native library
            // is missing.
            System.loadLibrary("soundvisualizer");

        } catch (LinkageError e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the activity
     *
     * @param savedInstanceState saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        instance = this; // init the current instance

        UIManager.getInstance().register(this); // Notify to the UIManager
    }


    /**
     * Fires when an activity is started with Intent.FLAG_ACTIVITY_SINGLE_TOP flag.
     *
     * @param intent The data which activity used to start.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces getIntent() so the initialization thread reads the newest launch intent.
        setIntent(intent);
    }


    /**
     * Destroy the activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UIManager.getInstance().unregister(this);
    }


    /**
     * Called on resume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. Setting the activity ends the thread's wait loop, and start()
        // ignores every call after the first.
        InitializationThread thread = InitializationThread.getInstance(getApplicationContext()); // retrieve the initialization thread
        thread.setLoadingActivity(this); // put this in thread attribute
        thread.start(); // start it if he is not already start.
    }


    /**
     * Destroy this activity
     */
    @Override
    public void destroyActivity() {
        finish();
    }
}
