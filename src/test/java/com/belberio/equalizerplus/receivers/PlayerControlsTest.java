/*
 * Tests for the player's controls outside the app, each starting from PlayerSdkSupport's player
 * and its track list. Widgets are created and clicked through ShadowAppWidgetManager, and the tile
 * service is built with Robolectric. Media keys and preset events go out as broadcasts. Every
 * click or broadcast is followed by idle() so queued work reaches the player before the asserts.
 * HOME is compared as a class name against the activities the widgets start.
 */
package com.belberio.equalizerplus.receivers;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.service.quicksettings.Tile;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.belberio.equalizerplus.RemoteControlReceiver;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.services.LoopStateTileService;
import com.belberio.equalizerplusforandroidpro.R;
import com.parse.ParseResetPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.model.Track;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport.idle;

/**
 * The player's controls outside the app: the player and equalizer widgets, the quick-settings
 * repeat tile, media buttons and audio focus, and the preset events.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    private static final String HOME = "com.belberio.equalizerplus.activities.HomeActivity";

    private Application app;
    private PlayerManager player;
    private List<Track> tracks;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        player = PlayerSdkSupport.start();
        tracks = PlayerSdkSupport.tracks();
    }

    @Test
    public void playerWidgetShowsTheTrackAndItsButtonsAct() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Created before anything plays, so its play button opens the home screen instead of
        // playing.
        int empty = widgets.createWidget(PlayerAppWidgetProvider.class, R.layout.appwidget_player);
        widgets.getViewFor(empty).findViewById(R.id.appwidget_player_btn_play).performClick();
        assertEquals(HOME, shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PlayerSdkSupport.play(player);
        // Created after play, so its first update shows the current track.
        int id = widgets.createWidget(PlayerAppWidgetProvider.class, R.layout.appwidget_player);
        View widget = widgets.getViewFor(id);
        assertEquals(tracks.get(0).getTitle(), ((TextView) widget.findViewById(R.id.appwidget_player_label)).getText().toString());
        widget.findViewById(R.id.appwidget_player_btn_play).performClick();
        idle();
        // Play on a playing player pauses it.
        assertFalse(player.isPlaying());
        widget.findViewById(R.id.appwidget_player_btn_next).performClick();
        idle();
        // Next moves from the first track to the second.
        assertEquals(tracks.get(1).getTitle(), player.getCurrentTrack().getTitle());
    }

    @Test
    public void equalizerWidgetListsThePresetsAndSelectsOne() {
        // Built directly, as a RemoteViewsService would; onCreate loads the presets the rows show.
        EqualizerAppWidgetProvider.EqualizerViewsFactory rows = new EqualizerAppWidgetProvider.EqualizerViewsFactory(app);
        rows.onCreate();
        List<EqualizerPreset> presets = EqualizerManagerHolder.getInstance(app).getPresets();
        assertEquals(presets.size(), rows.getCount());
        // Rows follow the preset list order: index 10 is labelled Rock, and index 5, selected
        // here, uses the selected-row layout.
        assertEquals("Rock", label(rows.getViewAt(10)));
        assertEquals(R.layout.appwidget_equalizer_row_selected, rows.getViewAt(5).getLayoutId());

        // a row's tap: the list's template broadcast with the row's preset id
        app.sendBroadcast(new Intent("EqualizerAppWidgetProvider.Action.ACTION_SET_PRESET")
                .setClass(app, EqualizerAppWidgetProvider.class)
                .putExtra("EqualizerAppWidgetProvider.Extra.EXTRA_PRESET_ID", presets.get(10).getId()));
        idle();
        // The broadcast alone changes the selection, with no widget view involved.
        assertEquals("Rock", EqualizerManagerHolder.getInstance(app).getSelectedPreset().getName());

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(EqualizerAppWidgetProvider.class, R.layout.appwidget_equalizer);
        // The banner opens the home screen.
        widgets.getViewFor(id).findViewById(R.id.appwidget_equalizer_banner).performClick();
        assertEquals(HOME, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tileCyclesTheRepeatMode() {
        LoopStateTileService tile = Robolectric.buildService(LoopStateTileService.class).create().get();
        tile.onStartListening();
        // The tile starts inactive, before any click.
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        String[] labels = { "Repeat all", "Repeat one", "Repeat off" };
        // Each click moves the mode one step, 0→1→2→0: mode 1 gives 1 % 3 = 1 "Repeat all", 2
        // gives "Repeat one", and 3 gives 3 % 3 = 0 "Repeat off".
        for (int mode = 1; mode <= 3; mode++) {
            tile.onClick();
            assertEquals(mode % 3, player.getPlayOrderMode());
            assertEquals(labels[mode - 1], tile.getQsTile().getLabel().toString());
        }
    }

    @Test
    public void tileRunsInAProcessStartedForIt() {
        // Clearing the player singleton and Parse, then rerunning onCreate, rebuilds the state a
        // process started only for the tile would have.
        ReflectionHelpers.setStaticField(PlayerManager.class, "instance", null);
        ParseResetPlugin.dropParse();
        app.onCreate();
        LoopStateTileService tile = Robolectric.buildService(LoopStateTileService.class).create().get();
        tile.onStartListening();
        tile.onClick();
        // One click from the starting mode 0 leads to 1 on the player that onCreate created.
        assertEquals(1, PlayerManager.requireInstance().getPlayOrderMode());
    }

    @Test
    public void mediaButtonsAndAudioFocus() throws InterruptedException {
        PlayerSdkSupport.play(player);
        // A single headset tap pauses.
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(player.isPlaying());
        // a second tap within 500 ms skips
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        // The double tap both skips to the second track and plays.
        assertEquals(tracks.get(1).getTitle(), player.getCurrentTrack().getTitle());
        assertTrue(player.isPlaying());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener from the player's last focus request, as the system would on a
        // permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        // Waiting 600 ms, past the 500 ms double-tap window, so the next press counts on its own.
        Thread.sleep(600);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        // Play after the focus loss resumes the same track.
        assertEquals(tracks.get(1).getTitle(), player.getCurrentTrack().getTitle());
        // play while playing leaves the track where it is
        player.seekTo(60000);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(60000, player.getCurrentPosition());
    }

    @Test
    public void presetEventReceiverHandsOnTheSelectedPreset() {
        // A one-element array, because the anonymous receiver cannot assign a local variable.
        final EqualizerPreset[] selected = new EqualizerPreset[1];
        PresetEventReceiver receiver = new PresetEventReceiver(app) {
            @Override
            protected void onPresetDeleted(long idDeleted) {
            }

            @Override
            protected void onPresetEdited(EqualizerPreset preset) {
            }

            @Override
            protected void onPresetSelected(EqualizerPreset preset) {
                selected[0] = preset;
            }
        };
        // Registered for this test only and unregistered at its end.
        PresetEventReceiver.register(receiver);
        // Preset 106, which the assertion expects to be named Jazz.
        EqualizerPreset jazz = EqualizerManagerHolder.getInstance(app).getPresetById(106);
        PresetEventReceiver.sendPresetSelected(app, jazz);
        idle();
        assertEquals("Jazz", selected[0].getName());
        PresetEventReceiver.unregister(receiver);
    }

    private void mediaButton(int keyCode) {
        // Sent explicitly to RemoteControlReceiver; only the ACTION_DOWN event is sent.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, RemoteControlReceiver.class);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.sendBroadcast(intent);
        idle();
    }

    private String label(RemoteViews row) {
        // apply inflates the RemoteViews into real views so the label's text can be read.
        return ((TextView) row.apply(app, null).findViewById(R.id.appwidget_equalizer_row_label)).getText().toString();
    }
}
