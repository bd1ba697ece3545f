package app.music.server.route;

import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerResolver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Picks the handler of a request by its path, trying the patterns in the order they were
 * registered. A pattern is a path that must match exactly, a path where "{id}" stands for one
 * segment, a path ending with "/" that matches itself plus at most one more segment, or "*",
 * which matches everything.
 */
public class UriRouter implements HttpRequestHandlerResolver {

    private final Map<String, HttpRequestHandler> handlers =
            new LinkedHashMap<String, HttpRequestHandler>();

    public void register(String pattern, HttpRequestHandler handler) {
        handlers.put(pattern, handler);
    }

    @Override
    public HttpRequestHandler lookup(String requestUri) {
        String path = requestUri;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        for (Map.Entry<String, HttpRequestHandler> entry : handlers.entrySet()) {
            if (matches(entry.getKey(), path)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static boolean matches(String pattern, String path) {
        if (pattern.equals("*")) {
            return true;
        }
        int id = pattern.indexOf("{id}");
        if (id >= 0) {
            String prefix = pattern.substring(0, id);
            String suffix = pattern.substring(id + 4);
            return path.startsWith(prefix) && path.endsWith(suffix)
                    && path.length() > prefix.length() + suffix.length()
                    && path.substring(prefix.length(), path.length() - suffix.length()).indexOf('/') < 0;
        }
        if (pattern.endsWith("/")) {
            return path.startsWith(pattern) && path.indexOf('/', pattern.length()) < 0;
        }
        return path.equals(pattern);
    }
}
