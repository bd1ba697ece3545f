package com.belberio.equalizerplus.library;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's music library for a run: puts tracks and a playlist in MediaStore with plain inserts
 * and lets MediaPlayer play their files.
 *
 * Robolectric's own media provider keeps every volume and kind of media in one table and drops
 * playlist members, so this installs a small MediaStore of the device under the "media" authority:
 * audio rows per volume (internal, external), playlists and their members, in SQLite.
 *
 * Library: "Alpha Song" and "Bravo Song" by Artist One on Album One, "Charlie Song" by Artist Two
 * on Album Two (all music, 180 s), a 5 s "Short Jingle" (music) and a "Ringtone Beep" (not music),
 * which the loader leaves out; playlist "Road Mix" holds Charlie Song then Alpha Song; genre
 * "Rock" holds Alpha Song and Charlie Song.
 */
public class TestMusicLibrary {

    public static final String[] TITLES = { "Alpha Song", "Bravo Song", "Charlie Song" };
    public static final int DURATION_MS = 180000;
    public static final String PLAYLIST = "Road Mix";
    public static final String GENRE = "Rock";

    /** Installs the provider, inserts the library and registers the files with MediaPlayer. */
    public static void install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long alpha = addTrack(resolver, "Alpha Song", "Artist One", 1, "Album One", 11, DURATION_MS, true);
        addTrack(resolver, "Bravo Song", "Artist One", 1, "Album One", 11, DURATION_MS, true);
        long charlie = addTrack(resolver, "Charlie Song", "Artist Two", 2, "Album Two", 12, DURATION_MS, true);
        addTrack(resolver, "Short Jingle", "Artist Two", 2, "Album Two", 12, 5000, true);
        addTrack(resolver, "Ringtone Beep", "Artist Three", 3, "Album Three", 13, DURATION_MS, false);

        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, PLAYLIST);
        long playlistId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        long order = 1;
        for (long audioId : new long[] { charlie, alpha }) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            resolver.insert(members, member);
        }

        ContentValues genre = new ContentValues();
        genre.put(MediaStore.Audio.Genres.NAME, GENRE);
        long genreId = ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre));
        for (long audioId : new long[] { alpha, charlie }) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, audioId);
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
        }
    }

    /**
     * Puts one track ("Track", 180 s) in Robolectric's own MediaStore and lets the media player
     * read it: for tests that need a track to play, not the library above. Call before the app starts.
     */
    public static void addTrack() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "Track");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, "track.mp3");
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/");
        values.put(MediaStore.Audio.Media.DURATION, DURATION_MS);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.ARTIST, "Artist");
        values.put(MediaStore.Audio.Media.ALBUM, "Album");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The media store names the file; the player reads it under that path.
        try (Cursor cursor = resolver.query(row, new String[] { MediaStore.Audio.Media.DATA }, null, null, null)) {
            cursor.moveToFirst();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        }
    }

    /**
     * Listens to the app's Library: the latch opens when LibraryLoader has loaded the playlists,
     * its last step. Call before the app starts (MainService starts the loader).
     */
    public static CountDownLatch loadSignal() {
        final CountDownLatch loaded = new CountDownLatch(1);
        Library.getInstance().register(new ILibraryListener() {
            public void onLoadMusicsFinish() {
            }

            public void onLoadArtistsFinish() {
            }

            public void onLoadAlbumsFinish() {
            }

            public void onLoadPlaylistsFinish() {
                loaded.countDown();
            }
        });
        return loaded;
    }

    /** Waits for the signal of loadSignal. */
    public static void await(CountDownLatch loaded) {
        try {
            if (!loaded.await(20, TimeUnit.SECONDS)) {
                throw new AssertionError("the library did not load");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and waits until its LibraryLoader has loaded the library. */
    public static com.belberio.equalizerplus.main.ui.MainActivity start(com.belberio.equalizerplus.AppStart app) {
        CountDownLatch loaded = loadSignal();
        com.belberio.equalizerplus.main.ui.MainActivity main = app.start();
        await(loaded);
        return main;
    }

    /** The file path MediaStore gives for a title. */
    public static String pathOf(String title) {
        return "/sdcard/Music/" + title.replace(' ', '_') + ".mp3";
    }

    private static long addTrack(ContentResolver resolver, String title, String artist, long artistId, String album,
            long albumId, int durationMs, boolean music) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, pathOf(title));
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.IS_MUSIC, music ? 1 : 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pathOf(title)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return ContentUris.parseId(resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    /**
     * The device's MediaStore for the audio the app reads: content://media/{internal|external}/audio/media,
     * .../audio/playlists[/{id}], .../audio/playlists/{id}/members (edited as MediaStore does: renamed,
     * deleted, members removed or moved), .../audio/genres and .../audio/genres/{id}/members. Sort
     * keys are the lower-cased names, as MediaStore derives them.
     */
    public static class MediaStoreProvider extends ContentProvider {

        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, title TEXT, _data TEXT,"
                    + " duration INTEGER, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, is_music INTEGER,"
                    + " title_key TEXT, artist_key TEXT, album_key TEXT, track INTEGER)");
            db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER)");
            db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            db.execSQL("CREATE TABLE genre_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, audio_id INTEGER)");
            db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            if (isMembers(path)) {
                // As in MediaStore, _id is the member's row; the track's columns come with it.
                builder.setTables("(SELECT members._id AS _id, playlist_id, audio_id, play_order, title, _data, duration,"
                        + " artist, artist_id, album, album_id, is_music, title_key FROM members JOIN audio ON audio._id = members.audio_id)");
                builder.appendWhere("playlist_id = " + Long.parseLong(path.get(3)));
                if (sortOrder == null) {
                    sortOrder = "play_order";
                }
            } else if (path.size() >= 3 && path.get(2).equals("playlists")) {
                builder.setTables("playlists");
                if (path.size() == 4) {
                    builder.appendWhere("_id = " + Long.parseLong(path.get(3)));
                }
            } else if (path.size() == 5 && path.get(2).equals("genres")) {
                builder.setTables("genre_members");
                builder.appendWhere("genre_id = " + Long.parseLong(path.get(3)));
            } else if (path.size() == 3 && path.get(2).equals("genres")) {
                builder.setTables("genres");
            } else if (path.size() >= 3 && path.get(2).equals("media")) {
                builder.setTables("audio");
                builder.appendWhere("volume = ");
                builder.appendWhereEscapeString(path.get(0));
            } else {
                return null;
            }
            return builder.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<String> path = uri.getPathSegments();
            ContentValues row = new ContentValues(values);
            String table;
            if (isMembers(path)) {
                table = "members";
                row.put("playlist_id", Long.parseLong(path.get(3)));
            } else if (path.get(2).equals("playlists")) {
                table = "playlists";
            } else if (path.get(2).equals("genres")) {
                table = path.size() == 5 ? "genre_members" : "genres";
                if (path.size() == 5) {
                    row.put("genre_id", Long.parseLong(path.get(3)));
                }
            } else {
                table = "audio";
                row.put("volume", path.get(0));
                row.put("title_key", row.getAsString("title").toLowerCase());
                row.put("artist_key", row.getAsString("artist").toLowerCase());
                row.put("album_key", row.getAsString("album").toLowerCase());
            }
            return ContentUris.withAppendedId(uri, db.insert(table, null, row));
        }

        private static boolean isMembers(List<String> path) {
            return path.size() >= 5 && path.get(2).equals("playlists") && path.get(4).equals("members");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<String> path = uri.getPathSegments();
            if (isMembers(path)) {
                String where = "playlist_id = " + Long.parseLong(path.get(3));
                return db.delete("members", selection == null ? where : where + " AND (" + selection + ")", args);
            }
            if (path.size() == 4 && path.get(2).equals("playlists")) {
                db.delete("members", "playlist_id = " + Long.parseLong(path.get(3)), null);
                return db.delete("playlists", "_id = " + Long.parseLong(path.get(3)), null);
            }
            return 0;
        }

        /** Renames playlists; .../members/{from}?move=true moves the member at position from to play_order's position. */
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<String> path = uri.getPathSegments();
            if (isMembers(path) && path.size() == 6) {
                List<Long> ids = new java.util.ArrayList<>();
                try (Cursor members = db.query("members", new String[] { "_id" }, "playlist_id = " + Long.parseLong(path.get(3)),
                        null, null, null, "play_order")) {
                    while (members.moveToNext()) {
                        ids.add(members.getLong(0));
                    }
                }
                ids.add(values.getAsInteger("play_order"), ids.remove(Integer.parseInt(path.get(5))));
                for (int i = 0; i < ids.size(); i++) {
                    ContentValues order = new ContentValues();
                    order.put("play_order", i + 1);
                    db.update("members", order, "_id = " + ids.get(i), null);
                }
                return 1;
            }
            if (path.size() == 3 && path.get(2).equals("playlists")) {
                return db.update("playlists", values, selection, args);
            }
            return 0;
        }
    }
}
