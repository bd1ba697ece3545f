package com.belberio.equalizerplus;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.belberio.equalizerplus.equalizer.EqualizerActivity;
import com.belberio.equalizerplus.wear.WatchMediaSystem;
import com.belberio.equalizerplus.services.WearSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the watch app: runs WearableApplication as the Application, with the phone
 * side playing a MediaStore library and its playback state and preset list put in the data layer
 * (WearSync), starts the watch's listener service as the data layer asks (it shows the
 * media notification) and opens equalizer.EqualizerActivity; prints what the screen shows and writes
 * target/screen-wear.png. Left out of the test run; `mvn test -Dtest=WearStartRunner` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WearableApplication.class, qualifiers = "w240dp-h240dp-round-watch",
        shadows = WearSync.RecordingJobScheduler.class)
public class WearStartRunner {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WatchMediaSystem media = WatchMediaSystem.attach(((WearableApplication) app).getMediaSession());
        WearSync sync = new WearSync(app);
        sync.start();
        sync.startServices();
        ActivityController<EqualizerActivity> controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        WearSync.settle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!shadowOf(notifications).getAllNotifications().isEmpty()) {
            System.out.println("== Media notification: " + media.describe());
        }
        View decor = controller.get().getWindow().getDecorView();
        System.out.println("== Screen: " + EqualizerActivity.class.getName());
        StartRunner.print(decor);
        StartRunner.screenshot(decor, "target/screen-wear.png");
        controller.pause().stop().destroy();
    }
}
