/*
 * Writes a minimal UTF-8 HTML page reporting 404 together with the requested URI.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class NotFoundProducer implements ContentProducer {
    final String uri;

    NotFoundProducer(String uri) {
        this.uri = uri;
    }

    @Override // org.apache.http.entity.ContentProducer
    public final void writeTo(OutputStream outputStream) throws IOException {
        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
        outputStreamWriter.write("<html><body><h1>");
        outputStreamWriter.write("404 not found " + this.uri);
        outputStreamWriter.write("</h1></body></html>");
        // Flushing pushes the writer's buffered text into the entity stream; the writer is not
        // closed, so the stream stays open for the caller.
        outputStreamWriter.flush();
    }
}
