/*
 * Runs an embedded HTTP server on Apache HttpCore. The constructor builds a chain of response
 * interceptors and a UriRouter that maps musicnetwork v1 paths to handlers, then hands the router
 * to an HttpService. start sets running and runs the accept loop on the caller's thread, blocking
 * until stop clears the flag and closes the listening socket from another thread. Each accepted
 * socket gets its own thread, which serves one request on it and then shuts the connection down.
 */
package app.music.server;

import android.content.Context;
import android.util.Log;

import app.music.server.handler.DefaultHandler;
import app.music.server.handler.api.album.AlbumArtHandler;
import app.music.server.handler.api.album.AlbumHandler;
import app.music.server.handler.api.album.AlbumListHandler;
import app.music.server.handler.api.album.AlbumTracksHandler;
import app.music.server.handler.api.artist.ArtistAlbumsHandler;
import app.music.server.handler.api.artist.ArtistArtHandler;
import app.music.server.handler.api.artist.ArtistHandler;
import app.music.server.handler.api.artist.ArtistListHandler;
import app.music.server.handler.api.artist.ArtistTracksHandler;
import app.music.server.handler.api.playlist.PlaylistArtHandler;
import app.music.server.handler.api.playlist.PlaylistHandler;
import app.music.server.handler.api.playlist.PlaylistListHandler;
import app.music.server.handler.api.playlist.PlaylistTracksHandler;
import app.music.server.handler.api.search.AlbumSearchHandler;
import app.music.server.handler.api.search.ArtistSearchHandler;
import app.music.server.handler.api.search.PlaylistSearchHandler;
import app.music.server.handler.api.search.TrackSearchHandler;
import app.music.server.handler.api.track.TrackArtHandler;
import app.music.server.handler.api.track.TrackHandler;
import app.music.server.handler.api.track.TrackListHandler;
import app.music.server.handler.api.track.TrackStreamHandler;
import app.music.server.handler.api.user.UserHandler;
import app.music.server.route.UriRouter;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class MusicServer {
	/**
	 * Non-null only while acceptLoop runs; it is created there and reset to null at the end, which
	 * is why stop checks it for null.
	 */
	private ServerSocket serverSocket;
	private Context context = null;
	private HttpService httpService = null;
	private UriRouter router = null;
	private BasicHttpContext httpContext = null;
	private BasicHttpProcessor processor = null;
	/**
	 * Volatile because stop runs on a different thread from the one looping in acceptLoop, and the
	 * loop must see the cleared flag.
	 */
	public volatile boolean running = false;
	/**
	 * Passed unchanged to ServerSocket; a 0 would make the system pick a free port, and this field
	 * would still read 0.
	 */
	public int port = 0;

	public MusicServer(Context context, int port) {
		this.setContext(context);
		this.port = port;
		// Set up the HTTP protocol processor
		processor = new BasicHttpProcessor();
		httpContext = new BasicHttpContext();

		// These add the Date, Server, content-length or transfer-encoding, and Connection headers
		// to every response the service sends.
		processor.addInterceptor(new ResponseDate());
		processor.addInterceptor(new ResponseServer());
		processor.addInterceptor(new ResponseContent());
		processor.addInterceptor(new ResponseConnControl());

		// Set up request handlers
		httpService = new HttpService(processor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
		router = new UriRouter();

		// The {id}/stream and {id}/art paths are the same templates the model classes pass to
		// MediaUrls.buildUrl, so URLs built in bind resolve to these handlers.
		router.register("/musicnetwork/v1/user/", new UserHandler(context));
		router.register("/musicnetwork/v1/track/{id}/stream", new TrackStreamHandler(context));
		router.register("/musicnetwork/v1/track/{id}/art", new TrackArtHandler(context));
		router.register("/musicnetwork/v1/track/tracks", new TrackListHandler(context));
		router.register("/musicnetwork/v1/track/", new TrackHandler(context));
		router.register("/musicnetwork/v1/artist/{id}/albums", new ArtistAlbumsHandler(context));
		router.register("/musicnetwork/v1/artist/{id}/tracks", new ArtistTracksHandler(context));
		router.register("/musicnetwork/v1/artist/{id}/art", new ArtistArtHandler(context));
		router.register("/musicnetwork/v1/artist/artists", new ArtistListHandler(context));
		router.register("/musicnetwork/v1/artist/", new ArtistHandler(context));
		router.register("/musicnetwork/v1/album/{id}/tracks", new AlbumTracksHandler(context));
		router.register("/musicnetwork/v1/album/{id}/art", new AlbumArtHandler(context));
		router.register("/musicnetwork/v1/album/albums", new AlbumListHandler(context));
		router.register("/musicnetwork/v1/album/", new AlbumHandler(context));
		router.register("/musicnetwork/v1/playlist/{id}/tracks", new PlaylistTracksHandler(context));
		router.register("/musicnetwork/v1/playlist/{id}/art", new PlaylistArtHandler(context));
		router.register("/musicnetwork/v1/playlist/playlists", new PlaylistListHandler(context));
		router.register("/musicnetwork/v1/playlist/", new PlaylistHandler(context));
		router.register("/musicnetwork/v1/search/track", new TrackSearchHandler(context));
		router.register("/musicnetwork/v1/search/album", new AlbumSearchHandler(context));
		router.register("/musicnetwork/v1/search/artist", new ArtistSearchHandler(context));
		router.register("/musicnetwork/v1/search/playlist", new PlaylistSearchHandler(context));
		// DefaultHandler is registered last, under the "*" pattern.
		router.register("*", new DefaultHandler(context));

		// The resolver must be set before any handleRequest call, so the constructor finishes
		// routing before start is possible.
		httpService.setHandlerResolver(router);
	}

	private void acceptLoop() {
		try {
			serverSocket = new ServerSocket(port);
			serverSocket.setReuseAddress(true);
			Log.d("Server", "server start : " + this);
			// running is tested only between accepts. stop closes the socket, the blocked accept
			// throws, the inner catch logs it, and this test then sees false and ends the loop.
			while (running) {
				// Each accepted connection is served on its own thread
				try {
					// A SocketException from the closed socket is an IOException, so the inner
					// catch handles it and the loop goes on to re-check running.
					final Socket socket = serverSocket.accept();
					new Thread() {
						@Override
						public void run() {
							DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
							try {
								serverConnection.bind(socket, new BasicHttpParams());
								// One request and response are handled per connection before the
								// finally shuts it down. The child context reads through to the
								// shared httpContext, while attributes a request sets stay in its
								// own child context.
								httpService.handleRequest(serverConnection, new BasicHttpContext(httpContext));
							} catch (HttpException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									// Runs even when binding or handling fails, so the socket is
									// released on every path.
									serverConnection.shutdown();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// When stop already closed the socket, this second close has no effect.
			serverSocket.close();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Cleared on every exit so stop sees no socket, and a later start creates a fresh one.
			serverSocket = null;
		}
		Log.d("Server", "server stop : " + this);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void start() {
		Log.d("Server", "startServer");
		running = true;
		// acceptLoop runs on the calling thread, so start does not return until the server stops;
		// stop has to come from another thread.
		acceptLoop();
	}

	public void stop() {
		Log.d("Server", "stopServer");
		// The flag is cleared before the socket is closed, so the woken loop sees false and exits
		// instead of accepting again.
		running = false;
		// Null when the server was never started or the loop has already ended; then only the flag
		// changes.
		if (serverSocket != null) {
			Log.d("Server", "server should stop : " + this);
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d("Server", "server stop (2) : " + this);
	}
}
