/*
 * Maps a request URI to a content type by its extension, ignoring any query string.
 */
package app.webserver;

import java.net.URLConnection;

/**
 * Content types of the local pages by file extension.
 */
final class MimeTypes {
    private MimeTypes() {
    }

    static String getMimeType(String uri) {
        // "/app.js?v=2" is tested as "/app.js" and gives application/javascript.
        String path = uri.split("\\?")[0];
        if (path.endsWith(".js")) {
            return "application/javascript";
        }
        if (path.endsWith(".css")) {
            return "text/css";
        }
        if (path.endsWith(".htm") || path.endsWith(".html")) {
            return "text/html";
        }
        // Other extensions fall to the JDK's table; unknown ones get application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }
}
