package app.music.server.handler;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import com.google.gson.Gson;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.media.AlbumArtLookup;
import app.music.model.Album;
import app.music.model.Artist;
import app.music.model.MediaItem;
import app.music.model.PagedResult;
import app.music.model.Playlist;
import app.music.model.Track;

/**
 * Base of the music server's handlers: answers a request from the device's MediaStore library,
 * in JSON, a page at a time from the "offset" parameter, of "limit" items or {@link #PAGE_SIZE}. An unknown
 * id or route is answered 404 and an id that is no number 400, each with a JSON error.
 */
public abstract class ApiHandler implements HttpRequestHandler {

    /**
     * Number of items in one page of a list.
     */
    public static final int PAGE_SIZE = 25;

    private static final String MUSIC = Audio.Media.IS_MUSIC + "!=0 AND " + Audio.Media.DURATION + ">5000";

    private static final String[] TRACK_COLUMNS = {
            Audio.Media._ID, Audio.Media.TITLE, Audio.Media.DATA, Audio.Media.DURATION,
            Audio.Media.ARTIST, Audio.Media.ARTIST_ID, Audio.Media.ALBUM, Audio.Media.ALBUM_ID,
            Audio.Media.TITLE_KEY };
    private static final String[] ALBUM_COLUMNS = {
            Audio.Media.ALBUM_ID, Audio.Media.ALBUM, Audio.Media.ARTIST, Audio.Media.ALBUM_KEY };
    private static final String[] ARTIST_COLUMNS = {
            Audio.Media.ARTIST_ID, Audio.Media.ARTIST, Audio.Media.ARTIST_KEY };
    private static final String[] PLAYLIST_COLUMNS = { Audio.Playlists._ID, Audio.Playlists.NAME };

    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private static final Gson GSON = new Gson();

    protected final Context context;

    protected ApiHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext httpContext) {
        try {
            answer(new Request(request), response);
        } catch (NotFoundException e) {
            sendError(response, 404, e.getMessage());
        } catch (NumberFormatException e) {
            sendError(response, 400, "Bad id or offset");
        }
    }

    /**
     * Answers the request with the JSON of {@link #read(Request)}; binary answers override this.
     */
    protected void answer(Request request, HttpResponse response) {
        response.setStatusCode(200);
        response.setEntity(new StringEntity(GSON.toJson(read(request)), ContentType.APPLICATION_JSON));
    }

    /**
     * @return the object answered, as JSON.
     */
    protected Object read(Request request) {
        throw new NotFoundException("No such route");
    }

    private static void sendError(HttpResponse response, int code, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("code", code);
        error.put("message", message);
        response.setStatusCode(code);
        response.setEntity(new StringEntity(GSON.toJson(error), ContentType.APPLICATION_JSON));
    }

    /**
     * Answers the file or content at this address, or 404 when it can't be read.
     */
    protected void sendStream(HttpResponse response, Uri uri, String contentType) {
        InputStream in;
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException | SecurityException e) {
            in = null;
        }
        if (in == null) {
            throw new NotFoundException("Nothing at " + uri);
        }
        HttpEntity entity = new InputStreamEntity(in, ContentType.create(contentType));
        response.setStatusCode(200);
        response.setEntity(entity);
    }

    /**
     * Answers the cover of an album.
     */
    protected void sendAlbumArt(HttpResponse response, long albumId) {
        sendStream(response, ContentUris.withAppendedId(ALBUM_ART, albumId), "image/jpeg");
    }

    /**
     * @return the page of the items from the request's offset, of its limit or {@link #PAGE_SIZE}.
     */
    protected static <T> PagedResult<T> page(List<T> items, Request request) {
        int from = Math.min(Math.max(request.offset(), 0), items.size());
        int to = (int) Math.min((long) from + request.limit(), items.size());
        return new PagedResult<T>(new ArrayList<T>(items.subList(from, to)), items.size(), from);
    }

    protected static <T> T first(List<T> items, String what) {
        if (items.isEmpty()) {
            throw new NotFoundException("No such " + what);
        }
        return items.get(0);
    }

    /**
     * @return the music tracks matching the selection, by title.
     */
    protected List<Track> tracks(Request request, String selection, String[] args, String order) {
        List<Track> tracks = new ArrayList<Track>();
        Cursor cursor = query(Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS, music(selection), args,
                order != null ? order : Audio.Media.TITLE_KEY);
        while (cursor != null && cursor.moveToNext()) {
            Track track = new Track();
            track.bind(cursor, true, request.baseUrl);
            tracks.add(track);
        }
        close(cursor);
        return tracks;
    }

    /**
     * @return the albums of the music tracks matching the selection, once each, by name, with
     * their track counts.
     */
    protected List<Album> albums(Request request, String selection, String[] args) {
        return grouped(request, Album.class, ALBUM_COLUMNS, selection, args, Audio.Media.ALBUM_KEY);
    }

    /**
     * @return the artists of the music tracks matching the selection, once each, by name, with
     * their track counts.
     */
    protected List<Artist> artists(Request request, String selection, String[] args) {
        return grouped(request, Artist.class, ARTIST_COLUMNS, selection, args, Audio.Media.ARTIST_KEY);
    }

    /**
     * Reads one item per id of the first column from the music tracks, counting its tracks.
     */
    private <T extends MediaItem> List<T> grouped(Request request, Class<T> type, String[] columns,
            String selection, String[] args, String order) {
        Map<Long, T> items = new LinkedHashMap<Long, T>();
        Map<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        Cursor cursor = query(Audio.Media.EXTERNAL_CONTENT_URI, columns, music(selection), args, order);
        while (cursor != null && cursor.moveToNext()) {
            long id = cursor.getLong(0);
            if (!items.containsKey(id)) {
                T item = newItem(type);
                item.bind(cursor, true, request.baseUrl);
                items.put(id, item);
                counts.put(id, 0);
            }
            counts.put(id, counts.get(id) + 1);
        }
        close(cursor);
        for (Map.Entry<Long, T> entry : items.entrySet()) {
            entry.getValue().setTrackCount(counts.get(entry.getKey()));
        }
        return new ArrayList<T>(items.values());
    }

    private static <T> T newItem(Class<T> type) {
        try {
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the playlists matching the selection, by name, with their track counts.
     */
    protected List<Playlist> playlists(Request request, String selection, String[] args) {
        List<Playlist> playlists = new ArrayList<Playlist>();
        Cursor cursor = query(Audio.Playlists.EXTERNAL_CONTENT_URI, PLAYLIST_COLUMNS, selection, args,
                Audio.Playlists.NAME);
        while (cursor != null && cursor.moveToNext()) {
            Playlist playlist = new Playlist();
            playlist.bind(cursor, true, request.baseUrl);
            playlist.setTrackCount(AlbumArtLookup.getPlaylistTrackIds(context, cursor.getLong(0)).length);
            playlists.add(playlist);
        }
        close(cursor);
        return playlists;
    }

    /**
     * @return the music tracks of the playlist, in play order.
     */
    protected List<Track> playlistTracks(Request request, long playlistId) {
        Map<Long, Track> byId = new LinkedHashMap<Long, Track>();
        long[] ids = AlbumArtLookup.getPlaylistTrackIds(context, playlistId);
        if (ids.length == 0) {
            return Collections.emptyList();
        }
        StringBuilder in = new StringBuilder(Audio.Media._ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        for (Track track : tracks(request, in.append(')').toString(), args, null)) {
            byId.put(Long.parseLong(track.getId()), track);
        }
        List<Track> tracks = new ArrayList<Track>();
        for (long id : ids) {
            if (byId.containsKey(id)) {
                tracks.add(byId.get(id));
            }
        }
        return tracks;
    }

    private Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        return context.getContentResolver().query(uri, columns, selection, args, order);
    }

    private static String music(String selection) {
        return selection == null ? MUSIC : MUSIC + " AND (" + selection + ")";
    }

    private static void close(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * What a handler reads from a request: the id in its path, its parameters and the server's
     * own address.
     */
    protected static class Request {

        /**
         * "http://host:port" as the client called the server.
         */
        public final String baseUrl;
        private final Uri uri;

        Request(HttpRequest request) {
            uri = Uri.parse(request.getRequestLine().getUri());
            Header host = request.getFirstHeader("Host");
            baseUrl = "http://" + (host != null ? host.getValue() : "localhost");
        }

        /**
         * @return the id in the path (/musicnetwork/v1/{type}/{id}...).
         */
        public long id() {
            List<String> segments = uri.getPathSegments();
            if (segments.size() < 4) {
                throw new NotFoundException("No id");
            }
            return Long.parseLong(segments.get(3));
        }

        public String[] idArg() {
            return new String[] { String.valueOf(id()) };
        }

        public int offset() {
            String offset = uri.getQueryParameter("offset");
            return offset == null ? 0 : Integer.parseInt(offset);
        }

        public int limit() {
            String limit = uri.getQueryParameter("limit");
            return limit == null ? PAGE_SIZE : Math.max(Integer.parseInt(limit), 0);
        }

        /**
         * @return "%query%" for a LIKE match, from the "query" parameter.
         */
        public String like() {
            String query = uri.getQueryParameter("query");
            return "%" + (query == null ? "" : query) + "%";
        }
    }

    /**
     * Thrown for an unknown route or id: answered 404.
     */
    protected static class NotFoundException extends RuntimeException {

        NotFoundException(String message) {
            super(message);
        }
    }
}
