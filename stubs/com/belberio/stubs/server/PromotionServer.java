package com.belberio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the promotion server, which tells the store the product on promotion. The real
 * server isn't on this host. This one runs on this machine (localhost, a free port) and serves the
 * promotion it is given: GET /v1/store/discount answers {"discount": id}, with an empty id when
 * it was given none. Point ApplicationConfig.promotionServerUrl at {@link #getBaseUrl()}.
 */
public class PromotionServer {

    /**
     * Path of the current discount.
     */
    public static final String PATH_DISCOUNT = "/v1/store/discount";

    private final HttpServer server;
    private volatile String discount;

    private PromotionServer(String discount) throws IOException {
        this.discount = discount;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH_DISCOUNT, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /**
     * Starts a server on a free port of this machine.
     *
     * @param discount store id of the product on promotion, null for no promotion
     */
    public static PromotionServer start(String discount) throws IOException {
        return new PromotionServer(discount);
    }

    /**
     * @param discount store id of the product on promotion from now on, null for none
     */
    public void setDiscount(String discount) {
        this.discount = discount;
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

    private void answer(HttpExchange exchange) throws IOException {
        int status;
        byte[] body;
        if ("GET".equals(exchange.getRequestMethod())) {
            String current = discount;
            body = ("{\"discount\":" + JSONObject.quote(current == null ? "" : current) + "}").getBytes("UTF-8");
            status = 200;
        } else {
            body = new byte[0];
            status = 405;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }
}
