package com.belberio.equalizerplus.wear;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belberio.equalizerplus.WearableApplication;
import com.belberio.equalizerplus.WearableService;
import com.belberio.equalizerplus.equalizer.EqualizerActivity;
import com.belberio.equalizerplusforandroidpro.R;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch app with the phone side on the one data layer: the watch shows what the phone puts, and
 * what the user does on the watch reaches the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearableApplication.class)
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
        Wearable.MessageApi.addListener(WearPhoneSide.client(app), phoneReceived::add);
        WearPhoneSide.putState(app);
        service = Robolectric.buildService(WearableService.class).create();
        watch = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        WearPhoneSide.settle();
    }

    @Test
    public void watchShowsPlaybackStateAndPresetsOfPhone() {
        assertNotNull(notifications().getNotification(10));
        assertEquals("Blue Morning / The Testers / First Light (playing)", media.describe());
        ImageView cover = watch.findViewById(R.id.activity_equalizer_background);
        assertEquals(Color.rgb(200, 120, 40), ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(5, 5));

        RecyclerView list = watch.findViewById(R.id.activity_equalizer_wearable_list_view);
        assertEquals(10, list.getAdapter().getItemCount());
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
        WearPhoneSide.settle();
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
        Wearable.DataApi.deleteDataItems(WearPhoneSide.client(app), Uri.parse("wear:/playback-state"));
        WearPhoneSide.settle();

        assertNull(notifications().getNotification(10));
    }

    /** Hands the watch's service the intents its callers started it with, as Android does. */
    private void deliverServiceStarts() {
        for (android.content.Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
        try {
            WearPhoneSide.settle();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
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
