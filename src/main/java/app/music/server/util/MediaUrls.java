package app.music.server.util;

/**
 * Builds the addresses the music server gives for its items.
 */
public final class MediaUrls {

    private MediaUrls() {
    }

    /**
     * @param baseUrl the server's address, "http://host:port"
     * @param path a route of the server, holding "{id}"
     * @return the route for this id on this server.
     */
    public static String buildUrl(String baseUrl, String path, long id) {
        return baseUrl + path.replace("{id}", String.valueOf(id));
    }

    /**
     * @return the lower-cased extension of the file's name, or null when it has none.
     */
    public static String getExtension(String filePath) {
        if (filePath == null) {
            return null;
        }
        int dot = filePath.lastIndexOf('.');
        if (dot < 0 || dot < filePath.lastIndexOf('/')) {
            return null;
        }
        return filePath.substring(dot + 1).toLowerCase();
    }
}
