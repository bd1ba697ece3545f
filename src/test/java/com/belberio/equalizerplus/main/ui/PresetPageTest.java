/*
 * Checks the main screen's preset page, with Equalizer replaced by the RangedEqualizer shadow. The
 * picker's adapter repeats the preset list, so a row's position modulo the preset count gives its
 * preset. scrollToMiddle puts a row at the list's centre, then reports a touch scroll followed by
 * idle, which makes the page load the centred preset. The tests cover the preset names and order,
 * the band levels and sliders a pick sets, the highlight of the loaded preset, and the long-press
 * dialog that renames or deletes user presets.
 */
package com.belberio.equalizerplus.main.ui;

import android.app.AlertDialog;
import android.media.audiofx.Equalizer;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belberio.equalizerplus.AppStart;
import com.belberio.equalizerplus.R;
import com.belberio.equalizerplus.effects.EffectsManager;
import com.belberio.equalizerplus.effects.EffectsTestSupport;
import com.belberio.equalizerplus.effects.equalizer.EqualizerManager;
import com.belberio.equalizerplus.effects.equalizer.Preset;
import com.belberio.equalizerplus.library.TestMusicLibrary;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The presets page: the built-in and the user's presets in a picker list; the preset scrolled to
 * the middle is loaded; a long press edits the user's preset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTestSupport.RangedEqualizer.class)
public class PresetPageTest {

    private AppStart app = new AppStart();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The equalizer effect, fetched from EffectsManager and cast to EqualizerManager.
     */
    private static EqualizerManager manager() {
        return (EqualizerManager) EffectsManager.getInstance().getEffect(EffectsManager.EFFECT_EQUALIZER);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (Preset preset : manager().getPresets()) {
            names.add(preset.getName());
        }
        // The picker repeats the presets: its rows show them in turn
        for (int i = 0; i < names.size(); i++) {
            // With n presets, row 3n + i must hold preset i; with 11 presets, row 33 is preset 0,
            // which checks the repetition.
            assertEquals(names.get(i), ((Preset) list.getAdapter().getItem(3 * names.size() + i)).getName());
        }
        return names;
    }

    /** Scrolls the picker so that the row at position sits in the middle, then lets go. */
    private static void scrollToMiddle(ListView list, int position) {
        // Uses the first child's height for every row, so all rows are taken to be the same
        // height.
        int rowHeight = list.getChildAt(0).getHeight();
        // Offsets the row's top by half the free space so its centre sits at the list's centre.
        // For example, a 500 px list and 100 px rows put the top at 200, so the row spans 200 to
        // 300 around 250.
        list.setSelectionFromTop(position, (list.getHeight() - rowHeight) / 2);
        // Lets the new layout settle before the scroll states are reported.
        shadowOf(Looper.getMainLooper()).idle();
        for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            // reportScrollStateChange is a non-public AbsListView method that notifies the scroll
            // listener, so it is called by reflection. Reporting touch scroll and then idle
            // imitates a drag being let go.
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                    ClassParameter.from(int.class, state));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPresetsAndPickedOneSetsEqualizerAndSliders() throws Exception {
        // Called before app.start, as addTrack requires.
        TestMusicLibrary.addTrack();
        MainActivity main = app.start();
        // Adds the user's preset; it lands last, at index 10, after the ten built-in ones.
        manager().savePreset("Mine");
        EffectsTestSupport.playLibrary(main);
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_PRESET);
        ListView list = (ListView) main.findViewById(R.id.listViewPresets);

        List<String> names = names(list);
        assertEquals(11, names.size());
        assertEquals("Acoustic", names.get(0));
        assertEquals("Mine", names.get(10));

        // Pop's second band is at 0.53: the slider shows 53 and leaves the band there
        int pop = names.indexOf("Pop");
        // The position maps back to preset pop through the repetition: with 11 presets, 11000 +
        // pop modulo 11 is pop.
        scrollToMiddle(list, 1000 * names.size() + pop);

        assertEquals(pop, manager().getCurrentPreset());
        float[] levels = manager().getPresets().get(pop).getEqualizers();
        Equalizer equalizer = EffectsTestSupport.playingEqualizer();
        int[] sliders = {R.id.seekBarEqualizerOne, R.id.seekBarEqualizerTwo, R.id.seekBarEqualizerThree,
                R.id.seekBarEqualizerFour, R.id.seekBarEqualizerFive};
        for (short band = 0; band < 5; band++) {
            // Levels from 0 to 1 map linearly onto -1500 to 1500; Pop's 0.53 gives -1500 + 1590 =
            // 90. The delta of 2 allows for rounding.
            assertEquals(-1500 + 3000 * levels[band], equalizer.getBandLevel(band), 2);
            SeekBar slider = (SeekBar) main.findViewById(sliders[band]);
            // Slider progress is the level scaled to the bar's max and rounded: with a max of 100,
            // 0.53 shows as 53.
            assertEquals(Math.round(slider.getMax() * levels[band]), slider.getProgress());
        }
    }

    @Test
    public void pickerCentresAndHighlightsTheLoadedPreset() {
        MainActivity main = app.start();
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_PRESET);
        ListView list = (ListView) main.findViewById(R.id.listViewPresets);

        // A row holds the middle pixel when its top is at or above it and its bottom is below it.
        int middle = list.getHeight() / 2;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTop() <= middle && middle < row.getBottom()) {
                // The centred row's item must be the very preset object that is loaded.
                assertSame(manager().getPresets().get(manager().getCurrentPreset()),
                        list.getItemAtPosition(list.getFirstVisiblePosition() + i));
                // The highlight is opaque dark grey, argb(255, 40, 40, 40).
                assertEquals(Color.argb(255, 40, 40, 40), ((ColorDrawable) row.getBackground()).getColor());
                return;
            }
        }
        // Reached only if no visible row spans the list's middle pixel.
        throw new AssertionError("no row in the middle");
    }

    @Test
    public void longPressRenamesOrDeletesUserPresetButNotBuiltIn() {
        MainActivity main = app.start();
        manager().savePreset("Mine");
        EffectsTestSupport.showPage(main, MainViewAdapter.FRAGMENT_PRESET);
        ListView list = (ListView) main.findViewById(R.id.listViewPresets);

        // What the long press edits is checked through getCurrentPreset, which here is the freshly
        // saved "Mine".
        longPress(list);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPresetsSave)).setText("Renamed");
        // The positive button saves the name typed in the edit field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Renamed", manager().getPresets().get(manager().getCurrentPreset()).getName());
        assertFalse(dialog.isShowing());

        longPress(list);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button deletes the preset, taking the count from 11 to 10.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, manager().getPresets().size());
        // names() also rechecks the repeated rows after the deletion.
        assertFalse(names(list).contains("Renamed"));

        // The current preset is now a built-in one: no dialog
        longPress(list);
        // The latest dialog is still the earlier one, so this long press opened none.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // After the deletion the current preset is Acoustic, the first built-in preset.
        assertEquals("Acoustic", manager().getPresets().get(manager().getCurrentPreset()).getName());
    }

    private static void longPress(ListView list) {
        int first = list.getFirstVisiblePosition();
        // Calls the listener directly with the first visible child, using the first visible
        // position as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), first, first);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
