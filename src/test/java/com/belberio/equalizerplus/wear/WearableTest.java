package com.belberio.equalizerplus.wear;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.WearableApplication;
import com.belberio.equalizerplus.WearableService;
import com.belberio.equalizerplus.equalizer.EqualizerActivity;
import com.belberio.equalizerplus.services.PhoneWearSync;
import com.belberio.equalizerplus.services.WearableDataSyncService;
import com.belberio.equalizerplusforandroidpro.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch app with the phone side on the one data layer: the watch shows what the phone puts, and
 * what the user does on the watch reaches the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearableApplication.class, shadows = PhoneWearSync.RecordingJobScheduler.class)
public class WearableTest {
    private Application app;
    private WatchMediaSystem media;
    private ServiceController<WearableService> service;
    private EqualizerActivity watch;
    private final List<MessageEvent> phoneReceived = new ArrayList<>();

    @Before
    public void showPhoneStateOnWatch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = WatchMediaSystem.attach(((WearableApplication) app).getMediaSession());
        Wearable.MessageApi.addListener(phoneClient(), phoneReceived::add);
        service = Robolectric.buildService(WearableService.class).create();
        PhoneWearSync.start(app);
        watch = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        PhoneWearSync.settle();
    }

    @Test
    public void watchShowsPlaybackStateAndPresetsOfPhone() {
        assertNotNull(notifications().getNotification(10));
        assertEquals("Alpha Song / Artist One / Album One (playing)", media.describe());

        RecyclerView list = watch.findViewById(R.id.activity_equalizer_wearable_list_view);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Dance", rowName(list, 102));
        assertEquals(Arrays.asList(false, true), Arrays.asList(selected(list, 102), selected(list, 104)));
    }

    @Test
    public void presetTappedOnWatchReachesPhone() {
        RecyclerView list = watch.findViewById(R.id.activity_equalizer_wearable_list_view);
        list.findViewHolderForItemId(102).itemView.performClick();
        deliverServiceStarts();

        assertEquals("/equalizer-presets-selection", phoneReceived.get(0).getPath());
        assertEquals(102, ByteBuffer.wrap(phoneReceived.get(0).getData()).getLong());
        assertEquals(Arrays.asList(true, false), Arrays.asList(selected(list, 102), selected(list, 104)));
    }

    @Test
    public void mediaControlsOfWatchReachPhoneAsCommands() throws Exception {
        media.send("onPlay");
        media.send("onPause");
        media.send("onNext");
        media.send("onPrevious");
        media.send("onAdjustVolume", 1);
        media.send("onAdjustVolume", -1);
        PhoneWearSync.settle();
        deliverServiceStarts();

        List<String> commands = new ArrayList<>();
        for (MessageEvent event : phoneReceived) {
            commands.add(event.getPath() + " " + new String(event.getData()));
        }
        assertEquals(Arrays.asList("/player-command play", "/player-command pause", "/player-command skipToNext",
                "/player-command skipToPrevious", "/player-command volumeUp", "/player-command volumeDown"), commands);
    }

    @Test
    public void removedPlaybackStateTakesNotificationAway() throws Exception {
        WearableDataSyncService.requestRemovePlaybackState(app);
        PhoneWearSync.runJobs();
        PhoneWearSync.settle();

        assertNull(notifications().getNotification(10));
    }

    /** Hands the watch's service the intents its callers started it with, as Android does. */
    private void deliverServiceStarts() {
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
        try {
            PhoneWearSync.settle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private GoogleApiClient phoneClient() {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.blockingConnect(5, TimeUnit.SECONDS);
        return client;
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String rowName(RecyclerView list, long presetId) {
        return ((TextView) list.findViewHolderForItemId(presetId).itemView.findViewById(R.id.row_preset_name)).getText().toString();
    }

    private static boolean selected(RecyclerView list, long presetId) {
        ImageView icon = list.findViewHolderForItemId(presetId).itemView.findViewById(R.id.row_preset_icon);
        return ((PorterDuffColorFilter) icon.getColorFilter()).getColor() == 0xFFFFFFFF;
    }
}
