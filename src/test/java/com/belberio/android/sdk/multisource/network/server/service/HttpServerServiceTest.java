/*
 * Starts the music server service in Robolectric on top of TestMusicLibrary's MediaStore rows,
 * plus a fourth track backed by a real temporary file, then calls its JSON routes over real HTTP
 * on loopback. Other tests check the visibility setting, the advertised device name, and discovery
 * turning the advertisement into a readable source that is dropped when lost. The static helpers
 * startServer, findServer and loseServer are public, so they play the service's start and the
 * network's discovery callbacks through the Nsd shadow.
 */
package com.belberio.android.sdk.multisource.network.server.service;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore.Audio;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belberio.equalizerplus.activities.SettingsActivity;
import com.belberio.equalizerplus.library.TestMusicLibrary;
import com.belberio.equalizerplusforandroidpro.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.App;
import app.model.AsyncResult;
import app.model.AsyncResult.MusicSourceResult;
import app.model.PlaylistRepositoryListener;
import app.model.SourceListener;
import app.model.Track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The LAN music server as its service starts it on this machine (port 1616), answering from the
 * MediaStore library of TestMusicLibrary plus one track with a real file.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerServiceTest {

    /**
     * The route base on loopback at port 1616; every request in these tests is built from it.
     */
    public static final String API = "http://127.0.0.1:1616/musicnetwork/v1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<HttpServerService> service;
    /**
     * The contents of the fourth track's file; the stream test compares the response to these
     * bytes one by one.
     */
    private final byte[] song = { 'I', 'D', '3', 4, 0, 1, 2, 3 };

    @Before
    public void start() throws IOException, InterruptedException {
        TestMusicLibrary.install();
        // A real file is needed, since the stream route reads the file at the row's DATA path.
        File file = folder.newFile("Delta_Song.mp3");
        Files.write(file.toPath(), song);
        ContentValues values = new ContentValues();
        values.put(Audio.Media.TITLE, "Delta Song");
        values.put(Audio.Media.DATA, file.getPath());
        values.put(Audio.Media.DURATION, TestMusicLibrary.DURATION_MS);
        values.put(Audio.Media.ARTIST, "Artist Two");
        // Artist and album ids that put Delta Song with Charlie Song, so Album Two counts 2 tracks
        // and Artist Two lists both.
        values.put(Audio.Media.ARTIST_ID, 2);
        values.put(Audio.Media.ALBUM, "Album Two");
        values.put(Audio.Media.ALBUM_ID, 12);
        values.put(Audio.Media.IS_MUSIC, 1);
        app.getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Resets the App singleton so it is rebuilt over this test's rows.
        ReflectionHelpers.setStaticField(App.class, "instance", null);
        service = startServer();
    }

    /** Starts the music server as the visibility setting does, once it answers. */
    public static ServiceController<HttpServerService> startServer() throws InterruptedException {
        // Creates the service and starts it with flags 0 and start id 1, then polls /user/ up to
        // 100 times, 50 ms apart, about 5 s in all. code() gives -1 until the server answers.
        ServiceController<HttpServerService> service = Robolectric.buildService(HttpServerService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && code(API + "/user/") != 200; i++) {
            Thread.sleep(50);
        }
        return service;
    }

    private static ShadowNsdManager nsd() {
        return shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
    }

    /** What the running server advertises. */
    private static NsdServiceInfo advertised() {
        // Reads the advertiser's private listener field, because the shadow looks registrations up
        // by their listener.
        return nsd().getRegisteredServiceInfo(ReflectionHelpers.getField(HttpServerService.getAdvertiser(), "listener"));
    }

    /** The network hands the running discovery this machine's advertisement, then its address. */
    public static NsdServiceInfo findServer() {
        NsdServiceInfo advertised = advertised();
        // Plays the network: it hands the advertisement to the first discovery listener for the
        // type, then gives it the loopback address and resolves it.
        nsd().getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(advertised);
        advertised.setHost(InetAddress.getLoopbackAddress());
        nsd().getResolveListeners(advertised).get(0).onServiceResolved(advertised);
        return advertised;
    }

    /** Discovery, on its own thread, hears that the server went away. */
    public static void loseServer(final NsdServiceInfo advertised) throws InterruptedException {
        // Calls onServiceLost from a separate thread, then idles the main looper so whatever the
        // handler posted there runs before the caller asserts.
        Thread lost = new Thread(() -> nsd().getDiscoveryListeners("_http._tcp.").get(0).onServiceLost(advertised));
        lost.start();
        lost.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        // Stops the service started before each test.
        service.destroy();
    }

    @Test
    public void answersEachRouteFromTheLibraryAndStreamsATrack() throws IOException {
        JsonObject tracks = get("/track/tracks");
        // Three library tracks plus Delta Song make 4.
        assertEquals(4, tracks.get("total").getAsInt());
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song", "Charlie Song", "Delta Song"), names(tracks));
        // offset=1 skips Alpha Song, and the largest int as limit still returns the remaining
        // three.
        assertEquals(Arrays.asList("Bravo Song", "Charlie Song", "Delta Song"),
                names(get("/track/tracks?offset=1&limit=" + Integer.MAX_VALUE)));
        String alpha = id(tracks, 0);
        String delta = id(tracks, 3);
        assertEquals("Alpha Song", get("/track/" + alpha).get("name").getAsString());

        JsonObject albums = get("/album/albums");
        assertEquals(Arrays.asList("Album One", "Album Two"), names(albums));
        // Album Two is second and holds Charlie Song and Delta Song.
        assertEquals(2, albums.getAsJsonArray("data").get(1).getAsJsonObject().get("nbTrack").getAsInt());
        assertEquals("Album One", get("/album/" + id(albums, 0)).get("name").getAsString());
        assertEquals(Arrays.asList("Alpha Song", "Bravo Song"), names(get("/album/" + id(albums, 0) + "/tracks")));

        JsonObject artists = get("/artist/artists");
        assertEquals(Arrays.asList("Artist One", "Artist Two"), names(artists));
        assertEquals("Artist Two", get("/artist/" + id(artists, 1)).get("name").getAsString());
        assertEquals(Arrays.asList("Album Two"), names(get("/artist/" + id(artists, 1) + "/albums")));
        assertEquals(Arrays.asList("Charlie Song", "Delta Song"), names(get("/artist/" + id(artists, 1) + "/tracks")));

        JsonObject playlists = get("/playlist/playlists");
        assertEquals(Arrays.asList(TestMusicLibrary.PLAYLIST, TestMusicLibrary.WORKOUT), names(playlists));
        assertEquals(TestMusicLibrary.PLAYLIST, get("/playlist/" + id(playlists, 0)).get("name").getAsString());
        assertEquals(Arrays.asList("Charlie Song", "Alpha Song"), names(get("/playlist/" + id(playlists, 0) + "/tracks")));

        assertEquals(Arrays.asList("Charlie Song"), names(get("/search/track?query=charl")));
        assertEquals(Arrays.asList("Album Two"), names(get("/search/album?query=two")));
        assertEquals(Arrays.asList("Artist One"), names(get("/search/artist?query=one")));
        assertEquals(Arrays.asList(TestMusicLibrary.PLAYLIST), names(get("/search/playlist?query=road")));
        assertEquals(0, get("/search/track?query=zulu").get("total").getAsInt());
        // The /user/ route reports the device model as its name here.
        assertEquals(Build.MODEL, get("/user/").get("name").getAsString());

        HttpURLConnection stream = open(API + "/track/" + delta + "/stream");
        // Content type and body come from the file written in start().
        assertEquals("audio/mpeg", stream.getContentType());
        assertArrayEquals(song, read(stream.getInputStream()));
        // The library has no cover: the art routes answer the error.
        assertEquals(404, code(API + "/album/" + id(albums, 0) + "/art"));
    }

    @Test
    public void unknownRoutesAndIdsGetTheErrorAnswer() throws IOException {
        HttpURLConnection unknown = open(API + "/nothing/here");
        assertEquals(404, unknown.getResponseCode());
        // The error body is JSON whose "code" equals the HTTP status.
        assertEquals(404, JsonParser.parseString(new String(read(unknown.getErrorStream()), "UTF-8"))
                .getAsJsonObject().get("code").getAsInt());
        assertEquals(404, code(API + "/track/999"));
        assertEquals(404, code(API + "/playlist/999/tracks"));
        // A non-numeric id gets 400, while an unknown numeric id (the two lines above) gets 404.
        assertEquals(400, code(API + "/album/abc"));
    }

    @Test
    public void theNetworkVisibilitySettingStartsAndStopsTheServer() {
        App.getInstance(app).setNetworkVisible(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow records the start intent without running it; this test only checks which
        // component it names.
        assertEquals(HttpServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        App.getInstance(app).setNetworkVisible(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HttpServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aNewDeviceNameInTheSettingsIsAdvertised() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.activity_settings_network_device_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Kitchen");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the system hands the running service what the app started
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HttpServerService.class.getName(), started.getComponent().getClassName());
        // Start id 2 follows the 1 used by startServer.
        service.withIntent(started).startCommand(0, 2);
        assertEquals("Kitchen", advertised().getServiceName());
    }

    @Test
    public void discoveryMakesASourceOfTheServerItFindsAndReadsIt() throws InterruptedException {
        final List<String> heard = new ArrayList<>();
        final AsyncResult[] found = { null };
        App manager = App.getInstance(app);
        manager.addListener(new SourceListener() {
            @Override
            public void onSourceDisconnected(AsyncResult source, int index) {
                heard.add("lost " + source.getId());
            }

            @Override
            public void onSourceChanged(AsyncResult source, int index) {
                // Source 0 is the local one, so any other id that changes is the server found
                // through discovery.
                if (source.getId() != 0) {
                    found[0] = source;
                }
            }
        });
        manager.startDiscovery(5000);
        NsdServiceInfo advertised = findServer();
        // Waits up to 100 rounds of 50 ms, idling the main looper so the source change posted
        // there is delivered.
        for (int i = 0; i < 100 && found[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        found[0].addListener(new PlaylistRepositoryListener() {
            @Override
            public void onTracksLoaded(MusicSourceResult<Track> result) {
                for (Track track : result.getResultList()) {
                    heard.add(track.getTitle() + " from " + track.getSourceId());
                }
            }
        });
        found[0].loadTracks(0);
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every track read through the network source carries its source id, 100, and comes in the
        // server's title order.
        assertEquals(Arrays.asList("Alpha Song from 100", "Bravo Song from 100", "Charlie Song from 100",
                "Delta Song from 100"), heard);

        loseServer(advertised);
        // The four track entries come first, so the fifth entry heard is the loss.
        assertEquals("lost 100", heard.get(4));
        // After the loss, the first source left is the local source 0.
        assertEquals(Arrays.asList(0), Arrays.asList(manager.getSources().get(0).getId()));
    }

    private static JsonObject get(String route) throws IOException {
        HttpURLConnection connection = open(API + route);
        // Passes the route as the assertion message, so a failure names the route that did not
        // answer 200.
        assertEquals(route, 200, connection.getResponseCode());
        return JsonParser.parseString(new String(read(connection.getInputStream()), "UTF-8")).getAsJsonObject();
    }

    private static List<String> names(JsonObject page) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : page.getAsJsonArray("data")) {
            names.add(item.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    private static String id(JsonObject page, int index) {
        JsonArray data = page.getAsJsonArray("data");
        return data.get(index).getAsJsonObject().get("id").getAsString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    private static int code(String url) {
        try {
            // Returns -1 on IOException, for instance while the server is not listening yet, which
            // keeps startServer's poll loop going.
            return open(url).getResponseCode();
        } catch (IOException e) {
            return -1;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; each chunk of n bytes is
        // copied as it comes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
