package com.belberio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Muvit account server, a partner's sign-in service. The real server isn't on
 * this host. This one runs on this machine (localhost, a free port) and knows only the accounts
 * and devices it is given:
 * POST /v2/users/login {"email","password","source"}: 200 for a known account and its password,
 * 401 for a wrong password, 400 for an unknown email;
 * POST /v1/user/device {"email","device_id","device_name"}: 200 when the device is registered
 * (again) to the account, 403 when the account already has its limit of other devices, 400 for
 * an unknown email;
 * GET /v1/user/devices?user_email=: 200 {"devices":[{"id"}]}, 404 for an unknown email.
 * Point ApplicationConfig.muvitLoginUrl at {@link #getLoginUrl()} and
 * ApplicationConfig.muvitServerUrl at {@link #getBaseUrl()}.
 */
public class MuvitServer {

    public static final String PATH_LOGIN = "/v2/users/login";
    public static final String PATH_DEVICE = "/v1/user/device";
    public static final String PATH_DEVICES = "/v1/user/devices";

    private final HttpServer server;
    private final int deviceLimit;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> devices = new HashMap<>();

    private MuvitServer(int deviceLimit) throws IOException {
        this.deviceLimit = deviceLimit;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 400, null);
                }
            }
        });
        server.start();
    }

    /**
     * Starts a server on a free port of this machine.
     *
     * @param deviceLimit number of devices an account may have
     */
    public static MuvitServer start(int deviceLimit) throws IOException {
        return new MuvitServer(deviceLimit);
    }

    /**
     * Adds an account, with no device.
     */
    public synchronized void addAccount(String email, String password) {
        passwords.put(email, password);
        devices.put(email, new ArrayList<String>());
    }

    /**
     * Registers a device (its Android id) to a known account.
     */
    public synchronized void addDevice(String email, String deviceId) {
        devices.get(email).add(deviceId);
    }

    /**
     * @return ids of the devices registered to the account
     */
    public synchronized List<String> getDevices(String email) {
        return new ArrayList<>(devices.get(email));
    }

    /**
     * @return base address of the server, ending with "/"
     */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    /**
     * @return address of the sign-in
     */
    public String getLoginUrl() {
        return getBaseUrl() + PATH_LOGIN.substring(1);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && PATH_LOGIN.equals(path)) {
            JSONObject body = new JSONObject(readBody(exchange));
            String password = passwords.get(body.getString("email"));
            if (password == null) {
                send(exchange, 400, null);
            } else {
                send(exchange, password.equals(body.getString("password")) ? 200 : 401, "{}");
            }
        } else if ("POST".equals(method) && PATH_DEVICE.equals(path)) {
            JSONObject body = new JSONObject(readBody(exchange));
            List<String> accountDevices = devices.get(body.getString("email"));
            String deviceId = body.getString("device_id");
            // The device's name must come too, under its own name
            body.getString("device_name");
            if (accountDevices == null) {
                send(exchange, 400, null);
            } else if (accountDevices.contains(deviceId)) {
                send(exchange, 200, "{}");
            } else if (accountDevices.size() >= deviceLimit) {
                send(exchange, 403, null);
            } else {
                accountDevices.add(deviceId);
                send(exchange, 200, "{}");
            }
        } else if ("GET".equals(method) && PATH_DEVICES.equals(path)) {
            List<String> accountDevices = devices.get(queryValue(exchange, "user_email"));
            if (accountDevices == null) {
                send(exchange, 404, null);
                return;
            }
            JSONArray list = new JSONArray();
            for (String id : accountDevices) {
                list.put(new JSONObject().put("id", id));
            }
            send(exchange, 200, new JSONObject().put("devices", list).toString());
        } else {
            readBody(exchange);
            send(exchange, 404, null);
        }
    }

    private static String queryValue(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0 && pair.substring(0, equals).equals(name)) {
                    return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = json.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }
}
