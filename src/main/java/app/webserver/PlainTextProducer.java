/*
 * Writes one string as a UTF-8 HTTP entity body, with nothing added around it.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class PlainTextProducer implements ContentProducer {
    final String text;

    PlainTextProducer(String text) {
        this.text = text;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        // The text goes out verbatim; flush without close pushes it into out and leaves the stream
        // open.
        writer.write(this.text);
        writer.flush();
    }
}
