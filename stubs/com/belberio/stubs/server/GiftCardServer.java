package com.belberio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the gift card server, which checks the gift card codes. The real server isn't on
 * this host. This one runs on this machine (localhost, a free port) and knows no code: it always
 * refuses. POST /v1/giftCard/validate/remote answers 404 (code not found) whatever the code.
 * Point ApplicationConfig.giftCardServerUrl at {@link #getBaseUrl()}.
 */
public class GiftCardServer {

    /**
     * Path of the code check.
     */
    public static final String PATH_VALIDATE = "/v1/giftCard/validate/remote";

    private final HttpServer server;

    private GiftCardServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH_VALIDATE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                refuse(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on a free port of this machine.
     */
    public static GiftCardServer start() throws IOException {
        return new GiftCardServer();
    }

    /**
     * @return base address of the server, ending with "/"
     */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void refuse(HttpExchange exchange) throws IOException {
        // The request is read to its end before the answer
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[1024];
        while (in.read(buffer) != -1) {
        }
        in.close();
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }
}
