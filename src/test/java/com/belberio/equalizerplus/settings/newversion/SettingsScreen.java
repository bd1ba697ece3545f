package com.belberio.equalizerplus.settings.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.sdk.libappli.settings.SettingsItem;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does around the settings screen in the tests: open it from the main screen's menu,
 * read its rows, click one.
 */
public class SettingsScreen {

    /** Clicks the main screen's settings menu item and starts the screen it asks for. */
    public static SettingsActivity open(Activity main) {
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier screens (the first start's tutorial) are not under test here
        }
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Titles of the rows the settings list shows, in order. */
    public static List<String> rows(SettingsActivity settings) {
        ListView list = (ListView) settings.findViewById(R.id.settingsListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((SettingsItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Clicks the row with the given title, as a finger on the list does. */
    public static void click(SettingsActivity settings, int titleRes) {
        ListView list = (ListView) settings.findViewById(R.id.settingsListView);
        int position = rows(settings).indexOf(settings.getString(titleRes));
        assertTrue("no row " + settings.getString(titleRes), position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
