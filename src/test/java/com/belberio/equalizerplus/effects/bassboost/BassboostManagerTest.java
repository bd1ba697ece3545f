/*
 * Drives BassboostManager directly, without the UI. It loads a stored JSON record, creates effects
 * for numbered audio sessions and reads the manager's private array of BassBoost instances to
 * check what was built. The array has a current slot and a next slot: the first session fills the
 * current one, a later session fills the next one, and moveToNext promotes the next instance to
 * current.
 */
package com.belberio.equalizerplus.effects.bassboost;

import android.app.Application;
import android.media.audiofx.BassBoost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A new session's bass boost takes the stored state and strength; the next track's takes over
 * when the player moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BassboostManagerTest {

    private static BassBoost[] instances(BassboostManager manager) {
        // The instances live in the manager's private "bassboosts" field, which is read by
        // reflection.
        return ReflectionHelpers.getField(manager, "bassboosts");
    }

    @Test
    public void newSessionTakesStoredStateAndNextOneTakesOver() throws Exception {
        BassboostManager manager = new BassboostManager();
        manager.unserialize(new JSONObject().put("level", 0.3).put("isActive", true).put("isStrengthSupported", true));
        manager.createNew(7);
        BassBoost first = instances(manager)[BassboostManager.BASSBOOST_CURRENT];
        assertTrue(first.getEnabled());
        // A stored level of 0.3 becomes a strength of 300 on the effect's 0..1000 scale, where the
        // default full strength is 1000.
        assertEquals(300, first.getRoundedStrength());

        manager.createNew(8);
        // With a current instance already set, a second session leaves it in place and fills the
        // next slot instead.
        assertSame(first, instances(manager)[BassboostManager.BASSBOOST_CURRENT]);
        BassBoost next = instances(manager)[BassboostManager.BASSBOOST_NEXT];
        assertNotSame(first, next);
        manager.moveToNext();
        assertSame(next, instances(manager)[BassboostManager.BASSBOOST_CURRENT]);

        // An incomplete record keeps the defaults: off, full strength
        BassboostManager partial = new BassboostManager();
        partial.unserialize(new JSONObject().put("level", 0.3));
        partial.createNew(9);
        BassBoost fresh = instances(partial)[BassboostManager.BASSBOOST_CURRENT];
        assertFalse(fresh.getEnabled());
        assertEquals(1000, fresh.getRoundedStrength());
    }
}
