package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

/**
 * Reads from the media store the ids of the tracks of an album or a playlist, in play order.
 */
public final class AlbumArtLookup {

    private AlbumArtLookup() {
    }

    /**
     * @return the ids of the album's tracks, by track number; empty when the store has none.
     */
    public static long[] getAlbumTrackIds(Context context, Long albumId) {
        return queryIds(context, Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media._ID,
                Audio.Media.ALBUM_ID + "=?", new String[] { String.valueOf(albumId) },
                Audio.Media.TRACK);
    }

    /**
     * @return the ids of the playlist's tracks, by play order; empty when the store has none.
     */
    public static long[] getPlaylistTrackIds(Context context, Long playlistId) {
        return queryIds(context, Audio.Playlists.Members.getContentUri("external", playlistId),
                Audio.Playlists.Members.AUDIO_ID, null, null, Audio.Playlists.Members.PLAY_ORDER);
    }

    private static long[] queryIds(Context context, Uri uri, String column, String selection,
            String[] args, String order) {
        Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, selection,
                args, order);
        if (cursor == null) {
            return new long[0];
        }
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
