/*
 * Drives the pages behind the player panel: equalizer, landscape preset list, bass boost,
 * visualizer and DJ mode. The library is playing, EffectService is created by hand, and the
 * equalizer and visualizer effects are shadowed. Robolectric only records started services, so
 * runEffectCommands replays each recorded intent into the created service. sessionEffect then
 * reads the effect the service keeps for the player's audio session from its private per-session
 * map. The equalizer checks follow a band drag through the preset manager's selected preset to the
 * band levels on the session's Equalizer. The other tests check that bass boost waits for its
 * purchase, that visualizers switch and open full screen, and the crossfade controls.
 */
package com.belberio.equalizerplus.v2.slidingpanel.back;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belberio.android.sdk.visualizers.library.opengl.OGLDrawingSurface;
import com.belberio.equalizerplus.activities.PresetListActivity;
import com.belberio.equalizerplus.activities.VisualizerActivity;
import com.belberio.equalizerplus.config.ApplicationConfig;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.model.EqualizerPreset;
import com.belberio.equalizerplus.presets.EqualizerManager;
import com.belberio.equalizerplus.presets.EqualizerManagerHolder;
import com.belberio.equalizerplus.serialization.SerializationManager;
import com.belberio.equalizerplus.services.EffectService;
import com.belberio.equalizerplus.store.product.ProductManager;
import com.belberio.equalizerplus.v2.slidingpanel.PanelHost;
import com.belberio.equalizerplus.views.EqualizerView;
import com.belberio.equalizerplus.visualizer.VisualizerTestSupport;
import com.belberio.equalizerplus.views.gauge.GaugeView;
import com.belberio.equalizerplusforandroidpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

import app.visualizer.waves.VisualizerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerManager;
import sdk.android.djit.com.playermanagerandcurrentplaylist.PlayerSdkSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pages of the player panel's back screen, with the library playing and EffectService on its
 * session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { EffectsTestSupport.RangedEqualizer.class, VisualizerTestSupport.DeviceVisualizer.class })
public class PanelPagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PlayerManager player;
    private ServiceController<EffectService> effects;

    private PanelHost start() {
        player = PanelHost.startPlaying();
        // The service is created but gets no commands until runEffectCommands replays them, so
        // effect changes reach it only when a test asks.
        effects = Robolectric.buildService(EffectService.class).create();
        return PanelHost.expanded();
    }

    /** Runs the commands sent to EffectService, as the system does. */
    private void runEffectCommands() {
        // Drains every recorded service start in order, each delivered as a start command with
        // start id 1. An empty queue returns null and ends the loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            effects.withIntent(intent).startCommand(0, 1);
        }
    }

    private <T> T sessionEffect(String field) {
        // The named field is the service's private map from audio session id to effect. A session
        // with no effect gives null.
        Map<Integer, T> effectsBySession = ReflectionHelpers.getField(effects.get(), field);
        return effectsBySession.get(player.getAudioSessionId());
    }

    private void assertApplied(EqualizerPreset preset) {
        Equalizer equalizer = sessionEffect("equalizers");
        float[] levels = EqualizerManager.toFiveBands(preset.getValues());
        for (short band = 0; band < 5; band++) {
            // A level maps linearly onto millibels centred on zero: 1 gives 1500, 0.5 gives 0 and
            // 0 gives -1500. The result is cast to short to match getBandLevel.
            assertEquals((short) (3000 * levels[band] - 1500), equalizer.getBandLevel(band));
        }
    }

    private static void dragBandUp(EqualizerView view, int band) {
        // The private selectors array and position helpers are reached by reflection so that the
        // drag starts exactly on the band's handle.
        Object selector = ReflectionHelpers.<Object[]>getField(view, "selectors")[band];
        ClassParameter<?>[] args = { ClassParameter.from(EqualizerView.Selector.class, selector), ClassParameter.from(int.class, band) };
        float x = ReflectionHelpers.callInstanceMethod(view, "getSelectorX", args);
        float y = ReflectionHelpers.callInstanceMethod(view, "getSelectorY", args);
        PanelHost.touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Moving to y = 0, the top of the view, drives the band to its highest value, which the
        // first test reads as 1.
        PanelHost.touch(view, MotionEvent.ACTION_MOVE, x, 0);
        PanelHost.touch(view, MotionEvent.ACTION_UP, x, 0);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        PanelHost.touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        PanelHost.touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        PanelHost.touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void theEqualizerPageMovesBandsPicksAndSavesPresetsAppliedByEffectService() {
        PanelHost host = start();
        EqualizerManager presets = EqualizerManagerHolder.getInstance(app);

        dragBandUp((EqualizerView) host.findViewById(R.id.equalizer_view_eq), 3);
        runEffectCommands();
        // Moving a band turns the selection into the preset with id -1, with band 3 at 1.
        assertEquals(-1, presets.getSelectedPreset().getId());
        assertEquals(1f, presets.getSelectedPreset().getValues()[3], 0.001f);
        assertApplied(presets.getSelectedPreset());

        host.tap(R.id.equalizer_view_preset_button);
        // The preset button opens the list as a separate activity, built here from the recorded
        // intent. Clicking row 3 must select presets.getPresets().get(3) and finish the list.
        Intent list = shadowOf(host).getNextStartedActivity();
        PresetListActivity listActivity = Robolectric.buildActivity(PresetListActivity.class, list).setup().get();
        ListView rows = listActivity.findViewById(R.id.activity_preset_list_list_view);
        rows.performItemClick(rows.getChildAt(3), 3, 3);
        host.settle();
        EqualizerPreset picked = presets.getPresets().get(3);
        assertTrue(listActivity.isFinishing());
        assertEquals(picked.getId(), presets.getSelectedPreset().getId());
        runEffectCommands();
        assertApplied(picked);

        // A band moved on the picked preset and then saved under a name through the dialog becomes
        // a new preset that is selected, stored and applied.
        dragBandUp((EqualizerView) host.findViewById(R.id.equalizer_view_eq), 0);
        host.tap(R.id.equalizer_view_save_button);
        host.confirmDialog("Mine");
        EqualizerPreset mine = presets.getSelectedPreset();
        assertEquals("Mine", mine.getName());
        assertTrue(presets.hasPreset(mine.getId()));
        runEffectCommands();
        assertApplied(mine);
    }

    @Test
    @Config(qualifiers = "land")
    public void theLandscapePresetListRenamesAndDeletesAnAddedPreset() {
        PanelHost.startPlaying();
        EqualizerManager presets = EqualizerManagerHolder.getInstance(app);
        // In landscape the preset list sits in the panel itself. A preset copying the sixth
        // preset's values is added and selected before the screen opens, so it is the last row.
        EqualizerPreset added = new EqualizerPreset(presets.getPresets().get(5).getValues(), "Added");
        presets.addCustomPreset(added);
        presets.selectPreset(added);
        PanelHost host = PanelHost.expanded();
        ListView rows = host.findViewById(R.id.equalizer_preset_list);
        int position = presets.getPresets().size() - 1;
        rows.setSelection(position);
        host.settle();
        // setSelection scrolls the added row into view. Its child index is its position minus the
        // first visible position, since the list only holds views for the visible rows.
        View row = rows.getChildAt(position - rows.getFirstVisiblePosition());

        row.findViewById(R.id.row_preset_enhanced_btn_edit).performClick();
        host.confirmDialog("Renamed");
        assertEquals("Renamed", presets.getPresetById(added.getId()).getName());

        // Deleting the selected preset falls back to the preset with id -1. The adapter count
        // drops from position + 1 to position.
        row.findViewById(R.id.row_preset_enhanced_btn_delete).performClick();
        host.confirmDialog(null);
        assertFalse(presets.hasPreset(added.getId()));
        assertEquals(-1, presets.getSelectedPreset().getId());
        assertEquals(position, rows.getAdapter().getCount());
    }

    @Test
    public void theBassBoostGaugeSetsTheGainOnlyOnceBought() {
        PanelHost host = start();
        // Binding to EffectService returns the service's own binder, so the bass boost page talks
        // to the same service whose effects are read here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EffectService.class),
                effects.get().onBind(new Intent(app, EffectService.class)));
        host.tap(R.id.launcher_action_bass_boost);
        GaugeView gauge = host.findViewById(R.id.bass_boost_view_gauge);
        BassBoost bassBoost = sessionEffect("bassBoosts");
        float x = gauge.getWidth() / 2f;

        // Before the purchase, the button and an upward drag still move the gauge to 1, but the
        // session's bass boost stays disabled at strength 0.
        host.tap(R.id.bass_boost_view_button);
        drag(gauge, x, gauge.getHeight() / 2f, x, 0);
        assertEquals(1f, gauge.getGaugeValue(), 0.001f);
        assertFalse(bassBoost.getEnabled());
        assertEquals(0, bassBoost.getRoundedStrength());

        ProductManager store = ProductManager.getInstance();
        // The serialization and store managers are initialised with the app before the bass boost
        // product is marked unlocked. The store is released whatever the assertions do.
        SerializationManager.getInstance().init(app);
        store.init(app);
        store.getProductById(ApplicationConfig.idProductBassBooster).setUnlocked(true);
        try {
            host.tap(R.id.bass_boost_view_button);
            host.tap(R.id.bass_boost_view_button);
            // After two more taps, the drag back to mid-height must enable the effect. Its
            // strength must equal the gauge value times 1000, within 1.
            drag(gauge, x, 0, x, gauge.getHeight() / 2f);
            assertTrue(bassBoost.getEnabled());
            assertNotEquals(0, bassBoost.getRoundedStrength());
            assertEquals(gauge.getGaugeValue() * 1000, bassBoost.getRoundedStrength(), 1);
        } finally {
            store.release();
        }
    }

    @Test
    public void theVisualizerPageSwitchesVisualizersAndOpensFullScreen() {
        PanelHost host = start();
        host.tap(R.id.launcher_action_visualizer);
        // The visualizer index is read from saved storage, so each switch is checked by what was
        // persisted.
        int first = VisualizerManager.getSavedIndex(app);
        host.tap(R.id.visualizer_view_next);
        assertNotEquals(first, VisualizerManager.getSavedIndex(app));
        host.tap(R.id.visualizer_view_previous);
        // Next and then previous must return to the index the page started with.
        assertEquals(first, VisualizerManager.getSavedIndex(app));

        host.tap(R.id.visualizer_view_fullscreen);
        Intent fullScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(VisualizerActivity.class.getName(), fullScreen.getComponent().getClassName());
        VisualizerActivity visualizer = Robolectric.buildActivity(VisualizerActivity.class, fullScreen).setup().get();
        // The full-screen activity moves the same saved index as the panel page.
        visualizer.findViewById(R.id.visualizer_view_next).performClick();
        assertNotEquals(first, VisualizerManager.getSavedIndex(app));
        visualizer.findViewById(R.id.visualizer_view_back).performClick();
        assertTrue(visualizer.isFinishing());

        // the GL thread's first frame drops every visualizer that builds no shader; the screen opens again
        OGLDrawingSurface surface = visualizer.findViewById(R.id.visualizer_view_glsurface);
        // initializeVisualizers returns how many visualizers survived, here 0. A full-screen
        // activity built again must still hold five, so the drop is not kept between openings.
        assertEquals(0, surface.getVisualizerManager().initializeVisualizers(visualizer, 100, 100));
        assertEquals(5, Robolectric.buildActivity(VisualizerActivity.class, fullScreen).setup().get()
                .<OGLDrawingSurface>findViewById(R.id.visualizer_view_glsurface).getVisualizerManager().getCount());
    }

    @Test
    public void theDjModePageSwitchesTheCrossfadeAndSetsItsDuration() {
        PanelHost host = start();
        host.tap(R.id.launcher_action_dj_mode);
        // The switch is compared with its state before the tap, so the check holds whether fading
        // starts on or off.
        boolean fade = player.isFadeEnabled();
        host.tap(R.id.view_dj_mode_switch_compat);
        assertEquals(!fade, player.isFadeEnabled());

        View selector = host.findViewById(R.id.view_dj_mode_fade_duration_selector);
        // The selector's private thumb centre and dial bounds give the drag's start and end in the
        // view's own coordinates.
        PointF thumb = ReflectionHelpers.getField(selector, "thumbCenter");
        Rect dial = ReflectionHelpers.getField(selector, "dialBounds");
        // to 3 o'clock: a quarter of the dial, 5 s
        drag(selector, thumb.x, thumb.y, dial.right, dial.exactCenterY());
        assertEquals(5000, player.getFadeDuration());
    }
}
