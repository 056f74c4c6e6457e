/*
 * Serves the web viewport from the app's packaged assets. The two bare viewport paths get a 301
 * redirect to the user index page. Any other path is opened as an asset and streamed back through
 * StreamProducer, with a content type from MimeTypes. A path that cannot be opened gets a 404 page
 * from NotFoundProducer, and both outcomes are logged.
 */
package app.webserver;

import android.content.res.AssetManager;
import android.util.Log;

import com.obreria.h5player.App;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;


public final class ViewportHandler extends BaseRequestHandler {
    // Bare viewport paths redirected to the user index page
    private static final HashMap<String, String> ROUTES;

    static {
        // Filled once when the class loads and only read afterwards.
        HashMap<String, String> hashMap = new HashMap<>();
        ROUTES = hashMap;
        hashMap.put("/viewport", "/viewport/user/index.htm");
        ROUTES.put("/viewport/user", "/viewport/user/index.htm");
    }

    @Override
    public final void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext) {
        String uri = httpRequest.getRequestLine().getUri();
        // Matches the whole URI exactly, so "/viewport/" with a trailing slash, or one with a
        // query string, is not redirected and falls through to the asset branch.
        if (ROUTES.keySet().contains(uri)) {
            httpResponse.setStatusCode(HttpStatus.SC_MOVED_PERMANENTLY);
            httpResponse.setHeader("Location", ROUTES.get(uri));
        } else {
            // Asset paths are relative, so "/viewport/user/index.htm" opens
            // "viewport/user/index.htm"; replaceFirst removes only the leading slash.
            String assetPath = uri.replaceFirst("/", "");
            AssetManager assets = App.getInstance().getAssets();
            try {
                // The opened stream goes to StreamProducer, which closes it once the body has been
                // written.
                InputStream inputStream = assets.open(assetPath);
                httpResponse.setStatusCode(HttpStatus.SC_OK);
                EntityTemplate entity = new EntityTemplate(new StreamProducer(inputStream));
                entity.setContentType(MimeTypes.getMimeType(uri));
                httpResponse.setEntity(entity);
                Log.d("ViewportHandler", "200 " + uri);
            } catch (IOException e) {
                httpResponse.setStatusCode(HttpStatus.SC_NOT_FOUND);
                EntityTemplate entity = new EntityTemplate(new NotFoundProducer(uri));
                entity.setContentType("text/html");
                httpResponse.setEntity(entity);
                Log.d("ViewportHandler", "404 " + uri + " not found");
            }
        }
    }
}
