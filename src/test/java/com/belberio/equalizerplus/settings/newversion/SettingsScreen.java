package com.belberio.equalizerplus.settings.newversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.belberio.equalizerplus.R;
import com.belberio.sdk.libappli.settings.SettingsItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does around the settings screen in the tests: open it from the main screen's menu,
 * read its rows, click one. Also puts a playable track in the music library.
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

    /** Adds a playable track to the phone's music library; call before the app starts. */
    public static void addTrack() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Song");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.mp3");
        values.put(MediaStore.Audio.Media.DURATION, 200000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.ALBUM, "Album");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }
}
