/*
 * Drives the watch's equalizer screen and the phone's services together through WearSync, then
 * checks one side after acting on the other. Setup starts the sync, attaches WatchMediaSystem to
 * the application's media session before the services start, builds EqualizerActivity and settles
 * queued work. Tests then act through a tapped row, a widget broadcast, a media control or a sync
 * request. They read the result from the preset manager, the PlayerManager, the recorded session
 * metadata and state, the posted notification or the list rows. After each action the test calls
 * settle, runJobs or startServices so that queued messages and jobs are handled before it asserts.
 */
package com.belberio.equalizerplus.wear;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.WearableApplication;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.equalizer.EqualizerActivity;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.receivers.EqualizerAppWidgetProvider;
import com.belberio.equalizerplus.services.EffectService;
import com.belberio.equalizerplus.services.EffectServiceTest;
import com.belberio.equalizerplus.services.PlaybackService;
import com.belberio.equalizerplus.services.WearSync;
import com.belberio.equalizerplus.services.WearableDataSyncService;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.CoverCache;
import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch app with the phone side on the one data layer: the watch shows what the phone's sync
 * puts, and what the user does on the watch reaches the phone's PlaybackService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearableApplication.class, shadows = { WearSync.RecordingJobScheduler.class, EffectsTestSupport.RangedEqualizer.class })
public class WearableTest {
    private Application app;
    private WearSync sync;
    // Holds the metadata and playback state that the application sets on its media session, and
    // sends media controls into that session.
    private WatchMediaSystem media;
    // The phone-side player returned by sync.start; tests read its playing flag, current track and
    // position from it.
    private PlayerManager player;
    private EqualizerActivity watch;

    @Before
    public void showPhoneStateOnWatch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        sync = new WearSync(app);
        // Attached before startServices so that the first metadata and state the services publish
        // are already recorded.
        media = WatchMediaSystem.attach(((WearableApplication) app).getMediaSession());
        player = sync.start();
        sync.startServices();
        watch = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // Handles the work queued by the services and by the activity's start, so that the list
        // and the notification exist when a test begins.
        WearSync.settle();
    }

    @Test
    public void watchShowsPlaybackStateAndPresetsOfPhone() {
        // Notification id 10 is the one removedPlaybackStateTakesNotificationAway expects to
        // disappear.
        assertNotNull(notifications().getNotification(10));
        // describe() joins title, artist and album with " / " and appends " (playing)" because the
        // synced state is STATE_PLAYING.
        assertEquals("Alpha Song / Artist One / Album One (playing)", media.describe());

        RecyclerView list = watch.findViewById(R.id.activity_equalizer_wearable_list_view);
        // Rows are later looked up by preset id through findViewHolderForItemId, which relies on
        // the adapter's stable ids.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Dance", rowName(list, 102));
        // At start, preset 104 is the one marked as selected and 102 is not.
        assertEquals(Arrays.asList(false, true), Arrays.asList(selected(list, 102), selected(list, 104)));
    }

    @Test
    public void presetTappedOnWatchIsSelectedOnPhone() throws Exception {
        // PlaybackService must be running before the tap, because it is the side that receives the
        // watch's messages.
        startPhonePlaybackService();
        RecyclerView list = watch.findViewById(R.id.activity_equalizer_wearable_list_view);
        list.findViewHolderForItemId(102).itemView.performClick();
        // Runs the services the tap's message started, so that the phone has applied the selection
        // before the asserts.
        sync.startServices();

        assertEquals(102, EqualizerManagerHolder.getInstance(app).getSelectedPreset().getId());
        // The marks follow the phone's choice back to the watch: 102 is now white and 104 is not.
        assertEquals(Arrays.asList(true, false), Arrays.asList(selected(list, 102), selected(list, 104)));
    }

    @Test
    public void presetTappedOnWatchIsHeardAndOnePickedOnPhoneIsMarkedOnWatch() throws Exception {
        startPhonePlaybackService();
        // A created EffectService is needed so that assertHeard can check that the selected preset
        // reaches the audio effects.
        EffectService effects = Robolectric.buildService(EffectService.class).create().get();
        RecyclerView list = watch.findViewById(R.id.activity_equalizer_wearable_list_view);
        list.findViewHolderForItemId(102).itemView.performClick();
        sync.startServices();
        EffectServiceTest.assertHeard(EqualizerManagerHolder.getInstance(app).getPresetById(102), effects, player);

        // Runs the jobs queued by the tap first, so that the widget's choice is the last change
        // synced.
        WearSync.runJobs();
        // a row of the phone's equalizer widget
        app.sendBroadcast(new Intent("EqualizerAppWidgetProvider.Action.ACTION_SET_PRESET").setClass(app, EqualizerAppWidgetProvider.class)
                .putExtra("EqualizerAppWidgetProvider.Extra.EXTRA_PRESET_ID", 103L));
        // The broadcast is delivered here, runJobs runs the sync job it queued, and the second
        // settle delivers the synced data to the watch; each step feeds the next.
        WearSync.settle();
        WearSync.runJobs();
        WearSync.settle();
        assertEquals(Arrays.asList(false, true), Arrays.asList(selected(list, 102), selected(list, 103)));
    }

    @Test
    public void mediaControlsOfWatchActOnPhonePlayer() throws Exception {
        startPhonePlaybackService();
        // The first track is current at start, and onNext moves to the second.
        List<Track> tracks = PlayerSdkSupport.tracks();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so the +1 and -1 adjustments read as 6 and then 5 again.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        List<String> states = new ArrayList<>();
        // Controls run in order, each starting from the state the previous one left. For example
        // "onAdjustVolume 1" splits into the method name and a direction of 1.
        for (String control : new String[]{"onPause", "onPlay", "onNext", "onPrevious", "onAdjustVolume 1", "onAdjustVolume -1"}) {
            String[] parts = control.split(" ");
            // With no direction, send passes three arguments; with one, it passes the direction as
            // a fourth.
            media.send(parts[0], parts.length > 1 ? new int[]{Integer.parseInt(parts[1])} : new int[0]);
            WearSync.settle();
            sync.startServices();
            // Each step records "playing title volume", for example "false <first title> 5" after
            // onPause.
            states.add(player.isPlaying() + " " + player.getCurrentTrack().getTitle() + " " + audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        String first = tracks.get(0).getTitle();
        assertEquals(Arrays.asList("false " + first + " 5", "true " + first + " 5", "true " + tracks.get(1).getTitle() + " 5",
                "true " + first + " 5", "true " + first + " 6", "true " + first + " 5"), states);
        // play while playing leaves the track where it is
        player.seekTo(60000);
        media.send("onPlay", new int[0]);
        WearSync.settle();
        sync.startServices();
        // The check uses >= rather than == because playback keeps advancing after the seek.
        assertTrue(player.getCurrentPosition() >= 60000);
    }

    @Test
    public void removedPlaybackStateTakesNotificationAway() throws Exception {
        // Only queues a job; runJobs runs it and settle delivers the removal to the watch.
        WearableDataSyncService.requestRemovePlaybackState(app);
        WearSync.runJobs();
        WearSync.settle();

        assertNull(notifications().getNotification(10));
    }

    @Test
    public void coverOfPhoneTrackReachesWatch() throws Exception {
        // the phone's cover lookup gives the track a cover (96 px; the watch's fallback is 64 px)
        ReflectionHelpers.setStaticField(CoverCache.class, "instance", null);
        // The static instance was cleared just above, so this call builds a new cache with a
        // resolver that maps every track to the default_cover resource URI.
        CoverCache.getInstance(app, item -> "android.resource://" + app.getPackageName() + "/" + R.drawable.default_cover);
        // Forces the phone to publish its state again, this time with the cover that the new cache
        // resolves.
        WearableDataSyncService.requestInvalidatePlaybackState(app);
        WearSync.runJobs();
        WearSync.settle();

        // Reads the art bitmap the session received through WatchMediaSystem.
        assertEquals(96, media.metadata.getBitmap(MediaMetadata.METADATA_KEY_ART).getWidth());
    }

    /** The player asks its service for an update: it starts, and listens to the watch's messages. */
    private void startPhonePlaybackService() throws InterruptedException {
        // The request starts the service, and startServices runs it so that it is listening before
        // the test acts.
        PlaybackService.requestUpdatePlaybackState(app);
        sync.startServices();
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        // The shadow keeps posted notifications, so a test can look one up by id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String rowName(RecyclerView list, long presetId) {
        return ((TextView) list.findViewHolderForItemId(presetId).itemView.findViewById(R.id.row_preset_name)).getText().toString();
    }

    private static boolean selected(RecyclerView list, long presetId) {
        ImageView icon = list.findViewHolderForItemId(presetId).itemView.findViewById(R.id.row_preset_icon);
        // A row counts as selected when its icon's colour filter is opaque white. The cast
        // requires every row's icon to carry a PorterDuffColorFilter, otherwise this throws.
        return ((PorterDuffColorFilter) icon.getColorFilter()).getColor() == 0xFFFFFFFF;
    }
}
