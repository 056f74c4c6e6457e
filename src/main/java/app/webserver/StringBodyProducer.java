package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

/**
 * Emits the given string unchanged as a UTF-8 encoded HTTP entity body.
 */
final class StringBodyProducer implements ContentProducer {
    final String text;

    StringBodyProducer(String text) {
        this.text = text;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        // The whole string is written, then flushed without closing, so out remains open for its
        // owner.
        writer.write(this.text);
        writer.flush();
    }
}
