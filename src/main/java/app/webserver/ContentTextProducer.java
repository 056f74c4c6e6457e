/*
 * Writes a single string as a UTF-8 encoded HTTP entity body.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class ContentTextProducer implements ContentProducer {
    final String text;

    ContentTextProducer(String text) {
        this.text = text;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        // The writer is only flushed, never closed, so buffered characters reach out while the
        // stream stays open for the HTTP layer that owns it.
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write(this.text);
        writer.flush();
    }
}
