/*
 * Walks VisualizerManager through one session change by reading its private audioCaptures array:
 * slot 0 holds the running capture and slot 1 the prepared one. Captures are created for sessions
 * 11 and 12, the manager moves to the next, then clears. Each step checks which Visualizer is
 * enabled, back to uninitialized, or gone.
 */
package com.belberio.equalizerplus.visualizer;

import android.media.audiofx.Visualizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The capture follows the player's sessions: the next track's session is prepared without
 * capturing, takes over when the player moves to it, and stopping the player clears both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = VisualizerTestSupport.DeviceVisualizer.class)
public class VisualizerManagerTest {

    /**
     * Gives the Visualizer held in a slot of audioCaptures, or null when the slot is empty.
     */
    private static Visualizer capture(VisualizerManager manager, int slot) {
        Object[] captures = ReflectionHelpers.getField(manager, "audioCaptures");
        return captures[slot] == null ? null : (Visualizer) ReflectionHelpers.getField(captures[slot], "visualizer");
    }

    @Test
    public void theNextSessionTakesOverTheCaptureAndClearEndsIt() {
        VisualizerManager manager = new VisualizerManager();
        manager.createNew(11);
        Visualizer first = capture(manager, 0);
        assertTrue(first.getEnabled());

        manager.createNew(12);
        Visualizer next = capture(manager, 1);
        assertFalse(next.getEnabled());
        assertTrue(first.getEnabled());

        manager.moveToNext();
        // The old Visualizer's private mState is back at STATE_UNINITIALIZED, the prepared one now
        // captures, and slot 1 is empty.
        assertEquals(Visualizer.STATE_UNINITIALIZED, (int) ReflectionHelpers.<Integer>getField(first, "mState"));
        assertTrue(next.getEnabled());
        assertNull(capture(manager, 1));

        manager.clear();
        assertNull(capture(manager, 0));
    }
}
