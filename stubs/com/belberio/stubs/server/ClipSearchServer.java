package com.belberio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

/**
 * Stand-in for the clip search server, which finds the videos of a track for the later version's
 * clip finder. The real server isn't on this host. This one runs on this machine (localhost, a free
 * port) and answers GET /v1/search?q=... with the videos it is given: a JSON array of video items
 * (id, snippet, contentDetails, statistics, status), the same whatever the query. It keeps the last
 * query it was asked. Point ApplicationConfig.clipSearchServerUrl at {@link #getBaseUrl()}.
 */
public class ClipSearchServer {

    /**
     * Path of the search.
     */
    public static final String PATH_SEARCH = "/v1/search";

    private final HttpServer server;
    private volatile String videos;
    private volatile String lastQuery;

    private ClipSearchServer(String videos) throws IOException {
        this.videos = videos;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH_SEARCH, this::answer);
        server.start();
    }

    /**
     * Starts a server on a free port of this machine, answering each search with these videos.
     */
    public static ClipSearchServer start(String videos) throws IOException {
        return new ClipSearchServer(videos);
    }

    /**
     * @param videos JSON array of the videos each search answers from now on
     */
    public void setVideos(String videos) {
        this.videos = videos;
    }

    /**
     * @return the q parameter of the last search, null before the first
     */
    public String getLastQuery() {
        return lastQuery;
    }

    /**
     * @return base address of the search API, ending with "/"
     */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("q=")) {
                lastQuery = URLDecoder.decode(parameter.substring(2), "UTF-8");
            }
        }
        byte[] body = videos.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
