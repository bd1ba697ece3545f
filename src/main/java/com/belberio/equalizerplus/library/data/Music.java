/*
 * Represents one track for the library lists and for saving a play list as JSON. loadFromCursor
 * fills the fields from a nine-column media cursor, and the IItemList getters show title, artist
 * and formatted duration with album artwork. serialize and unserialize write and read eight of
 * those fields under fixed keys.
 */
package com.belberio.equalizerplus.library.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.belberio.equalizerplus.library.CustomListItem;
import com.belberio.equalizerplus.library.Library;
import com.belberio.equalizerplus.serialization.ISerializable;
import com.belberio.equalizerplus.utils.LibraryUtils;
import com.belberio.equalizerplus.utils.LogUtils;
import com.belberio.equalizerplus.utils.ui.list.IItemList;

import org.json.JSONException;
import org.json.JSONObject;

public class Music extends CustomListItem implements IItemList, ISerializable {

    private static final String TAG = "Music";
    private static final String SERIALIZATION_ID = "Music";

    private static final Uri ARTWORK_URI_EXTERNAL = Uri.parse("content://media/external/audio/albumart");
    private static final Uri ARTWORK_URI_INTERNAL = Uri.parse("content://media/internal/audio/albumart");

    private String title;
    private String album;
    private Long artistId;
    private Long albumId;
    private String artist;
    private String musicUrl;
    private int duration;
    private String albumArt;

    /**
     * Expected column order is id, title, file URL, duration, artist, artist id, album, album id,
     * sort key.
     */
    @Override
    public void loadFromCursor(Cursor cursor,boolean isExternal) {
        this.position = 0;
        this.id = cursor.getLong(0);
        this.title = LibraryUtils.formatStringItem(cursor.getString(1), "Unknown music");
        this.musicUrl = cursor.getString(2);
        this.duration = cursor.getInt(3);
        this.artist = cursor.getString(4);
        this.artistId = cursor.getLong(5);
        this.album = cursor.getString(6);
        this.albumId = cursor.getLong(7);

        Uri uri = isExternal ? ARTWORK_URI_EXTERNAL : ARTWORK_URI_INTERNAL;
        Uri sArtworkUri = Uri.parse(uri.toString());
        // Artwork is keyed by the album id, not the track id, so all tracks of one album share one
        // cover URI.
        Uri trackUri = ContentUris.withAppendedId(sArtworkUri, this.albumId);
        this.albumArt = trackUri.toString();
        this.comparable = cursor.getString(8);
    }

    public void display() {
        LogUtils.logInfo(TAG, "Music : "+this.title+" - " + this.artistId + " - " + this.albumId + " - " + this.id);
    }

    public String getTitle() { return this.title; }

    @Override
    public String getStringToIndex() {
        return this.title;
    }

    @Override
    public String getText1() {
        return this.title;
    }

    @Override
    public String getText2() {
        return this.artist;
    }

    @Override
    public String getText3() {
        // The duration is kept as the int read from column 3 and formatted by
        // LibraryUtils.formatTimeMSToString.
        return LibraryUtils.formatTimeMSToString(this.duration);
    }

    @Override
    public String getImage() {
        return this.albumArt;
    }

    public Long getArtistId() { return this.artistId; }

    public Long getAlbumId() { return this.albumId; }

    public String getMusicUrl() { return this.musicUrl; }

    /**
     * Unlike getText2, which returns the artist column stored at load time, this looks the name up
     * in the Library singleton by artist id.
     */
    public String getArtist() { return Library.getInstance().getArtistNameForId(this.artistId); }

    @Override
    public String getSerializationId() { return SERIALIZATION_ID; }

    /**
     * Only the eight content fields are written; id, position and sort key are not, and a
     * JSONException makes the result null.
     */
    @Override
    public JSONObject serialize() {
        JSONObject json = null;

        try {
            json = new JSONObject();

            json.put("title", this.title);
            json.put("musicUrl", this.musicUrl);
            json.put("duration", this.duration);
            json.put("artistId",this.artistId);
            json.put("artist",this.artist);
            json.put("albumId",this.albumId);
            json.put("album",this.album);
            json.put("albumArt",this.albumArt);

        } catch (JSONException e) {
            json=null;
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public void unserialize(JSONObject json) {

        // All eight keys must be present or the object is left untouched; a JSONException while
        // reading is only printed, so fields read before it keep their new values.
        if(json!=null && json.has("title") && json.has("musicUrl") && json.has("duration") && json.has("artistId") &&
           json.has("artist") && json.has("albumId") && json.has("album") && json.has("albumArt"))
        {
            try {
                this.title = json.getString("title");
                this.musicUrl = json.getString("musicUrl");
                this.duration = json.getInt("duration");
                this.artistId = json.getLong("artistId");
                this.artist = json.getString("artist");
                this.albumId = json.getLong("albumId");
                this.album = json.getString("album");
                this.albumArt = json.getString("albumArt");

            } catch (JSONException e) {e.printStackTrace();}
        }
    }
}
