/*
 * Stand-in for Parse's server (parse.com is gone), for runs on this machine: a plain HTTP server
 * on localhost that answers the requests the app's Parse SDK sends. It answers the cloud function
 * "fetchAd" with the ad it is given (or an error when it has none), serves the files it is given,
 * accepts analytics events and object saves, and keeps every request it receives.
 * Point ApplicationConfig.parseServerUrl at getUrl().
 */
package com.parse.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseServerStandIn {

    /** A request received: method, path under /1/ and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        /** @return the body as JSON, or an empty object when it is not JSON */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<Request>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private String ad = null;
    private int objectCount = 0;

    public ParseServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1/", this::answerApi);
        server.createContext("/files/", this::answerFile);
        server.start();
    }

    /** @return the base address of the REST API, for ApplicationConfig.parseServerUrl */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1/";
    }

    /** @return the address at which the file of this name is served */
    public String fileUrl(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name;
    }

    /** The ad (JSON object) that fetchAd answers from now on; null for none. */
    public synchronized void setAd(String adJson) {
        ad = adJson;
    }

    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** @return the requests received so far whose path starts with the prefix */
    public synchronized List<Request> requests(String pathPrefix) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : requests) {
            if (request.path.startsWith(pathPrefix)) {
                found.add(request);
            }
        }
        return found;
    }

    public void stop() {
        server.stop(0);
    }

    private void answerApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/1/".length());
        String body = read(exchange.getRequestBody());
        String answer;
        int status = 200;
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), path, body));
            if (path.equals("functions/fetchAd")) {
                if (ad != null) {
                    answer = "{\"result\":" + ad + "}";
                } else {
                    status = 400;
                    answer = "{\"code\":141,\"error\":\"no ad\"}";
                }
            } else if (path.startsWith("events/")) {
                answer = "{}";
            } else if (path.startsWith("classes/")) {
                objectCount++;
                answer = "{\"objectId\":\"object" + objectCount + "\",\"createdAt\":\"2020-01-01T00:00:00.000Z\","
                        + "\"updatedAt\":\"2020-01-01T00:00:00.000Z\"}";
            } else {
                status = 404;
                answer = "{\"code\":141,\"error\":\"unknown path " + path + "\"}";
            }
        }
        send(exchange, status, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    private void answerFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        byte[] data;
        synchronized (this) {
            requests.add(new Request(exchange.getRequestMethod(), "files/" + name, ""));
            data = files.get(name);
        }
        if (data == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
