/*
 * Fallback handler that answers 404 with an HTML body produced from the requested URI.
 */
package app.webserver;

import org.apache.http.HttpStatus;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;

/**
 * Every path that no other handler serves: 404.
 */
public final class DefaultHandler extends BaseRequestHandler {
    @Override
    public final void handle(HttpRequest request, HttpResponse response, HttpContext context) {
        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        // The body is written by the producer when the response is sent, not here.
        EntityTemplate entity = new EntityTemplate(new NotFoundProducer(request.getRequestLine().getUri()));
        entity.setContentType("text/html");
        response.setEntity(entity);
    }
}
