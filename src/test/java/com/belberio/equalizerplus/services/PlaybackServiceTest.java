/*
 * Drives PlaybackService under Robolectric and reads back the notification it posts.
 * PlayerSdkSupport starts the player, and each update() asks for a playback-state refresh.
 * posted() then hands the intent that request started to the service's onStartCommand and reads
 * notification 10 from the shadow NotificationManager. Buttons are pressed by inflating the
 * notification's RemoteViews and clicking the real views, and PlayerSdkSupport.idle() lets the
 * player act before the next update. update() and posted() share the shadow application's
 * started-services queue, so it is cleared before each request to make the next started intent the
 * one under test.
 */
package com.belberio.equalizerplus.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.TextView;

import com.belberio.equalizerplusforandroidpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * PlaybackService's notification: the playing track with its buttons, which act through
 * NotificationPlayerReceiver; after a pause it can be swiped away and goes two minutes later.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {

    /**
     * The Robolectric application, used both to inflate the notification's views and to read the
     * services that were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** JobIntentService keeps each service's work queue, with this test's JobScheduler, for the process. */
    @After
    public void forgetWorkQueues() {
        // Emptying the static map makes the next test's first enqueue build a fresh enqueuer on
        // its own JobScheduler instead of reusing this test's one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsAct() {
        // The returned PlayerManager is kept to check the current track and play state after each
        // button press.
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
        List<Track> tracks = PlayerSdkSupport.tracks();
        // Only created here; every start command reaches the service through posted().
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        Notification notification = update(service);
        assertEquals(tracks.get(0).getTitle(), text(notification.contentView.apply(app, null), R.id.notification_player_track_name));
        assertEquals(tracks.get(0).getArtistName(), text(notification.contentView.apply(app, null), R.id.notification_player_artist_name));
        // While playing, the ongoing flag keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Applying the big content view gives a real view tree, so performClick sends the button's
        // PendingIntent.
        notification.bigContentView.apply(app, null).findViewById(R.id.notification_player_big_btn_next).performClick();
        // Without idling, the player may not have moved to the next track when getCurrentTrack is
        // read.
        PlayerSdkSupport.idle();
        assertEquals(tracks.get(1).getTitle(), player.getCurrentTrack().getTitle());
        // The posted notification does not refresh itself here, so a new update is requested to
        // see track 1.
        notification = update(service);
        assertEquals(tracks.get(1).getTitle(), text(notification.bigContentView.apply(app, null), R.id.notification_player_big_track_name));

        notification.contentView.apply(app, null).findViewById(R.id.notification_player_btn_play_pause).performClick();
        PlayerSdkSupport.idle();
        assertFalse(player.isPlaying());
        notification = update(service);
        // Paused, the ongoing bit is 0, so the user can swipe the notification away.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        // played again, it is locked again; paused again, it goes two minutes later
        notification.contentView.apply(app, null).findViewById(R.id.notification_player_btn_play_pause).performClick();
        PlayerSdkSupport.idle();
        notification = update(service);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        notification.contentView.apply(app, null).findViewById(R.id.notification_player_btn_play_pause).performClick();
        PlayerSdkSupport.idle();
        update(service);
        // Advancing the main looper by two minutes runs the delayed stop that the second pause
        // scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void trackChangeWithoutTheHomeScreenUpdatesTheNotification() {
        PlayerManager player = PlayerSdkSupport.play(PlayerSdkSupport.start());
        ServiceController<PlaybackService> service = Robolectric.buildService(PlaybackService.class).create();
        View shown = update(service).contentView.apply(app, null);
        // Clears leftovers so that posted() picks up the intent started by the click path, not an
        // earlier request.
        shadowOf(app).clearStartedServices();
        shown.findViewById(R.id.notification_player_btn_next).performClick();
        PlayerSdkSupport.idle();

        // No requestUpdatePlaybackState here: the notification must come from whatever the track
        // change itself started.
        Notification notification = posted(service);
        assertEquals(player.getCurrentTrack().getTitle(), text(notification.contentView.apply(app, null), R.id.notification_player_track_name));
    }

    /** The update the player asks for, and the notification it posts. */
    private Notification update(ServiceController<PlaybackService> service) {
        // Without this, getNextStartedService could return an older intent instead of the one this
        // request starts.
        shadowOf(app).clearStartedServices();
        PlaybackService.requestUpdatePlaybackState(app);
        return posted(service);
    }

    /** The notification that the service posts for the first request it was started with. */
    private Notification posted(ServiceController<PlaybackService> service) {
        // Delivers the started intent as one start command, with flags 0 and start id 1.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // 300 ms of main-looper time lets work that the service posts with a delay run before the
        // notification is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(10);
    }

    /**
     * Casts the found view to TextView, so the id must name a text view inside the applied layout.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
