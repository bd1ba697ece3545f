package com.belberio.equalizerplus;

import android.app.Application;
import android.content.Context;

import com.belberio.equalizerplus.services.EffectService;
import com.belberio.equalizerplus.services.PlaybackService;
import com.parse.Parse;

import app.model.App;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.events.PlayerEventReceiver;

/**
 * Override of application to initialize some components
 */
public class EqualizerPlusApplication extends Application {

    /**
     * Set in onCreate before anything else, so getContext returns null until the application
     * object has been created.
     */
    static private Context context = null;


    /**
     * Called when start application
     */
    @Override
    public void onCreate() {

        // Application context save
        context = this;

        // Classes initialization
        super.onCreate();

        // Parse initialization
        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        // Config initialization
        InitializationThread.initConfigs(getApplicationContext());

        // The later version's sources and player, for its widgets, tile, media buttons and
        // notification, with or without its home screen
        App.getInstance(this);
        PlayerManager.getInstance(this);

        // While the process lives, the player's events keep the playback notification and the
        // widgets current, and the effects on the sound while it plays
        new PlayerEventReceiver(this) {
            @Override
            protected void onPlayerStateChanged(boolean updatePlayingState, boolean updateCurrentTrack) {
                PlaybackService.requestUpdatePlaybackState(EqualizerPlusApplication.this);
                if (PlayerManager.requireInstance().isPlaying()) {
                    EffectService.activate(EqualizerPlusApplication.this);
                } else {
                    EffectService.deactivate(EqualizerPlusApplication.this);
                }
            }
        }.register();
    }


    /**
     * Application context getter
     *
     * @return Application context
     */
    public static Context getContext() {
        // Returns null if called before onCreate has run.
        return context;
    }

}
