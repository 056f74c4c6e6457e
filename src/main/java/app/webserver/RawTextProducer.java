/*
 * Sends the given string unchanged as a UTF-8 encoded HTTP entity body.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class RawTextProducer implements ContentProducer {
    final String text;

    RawTextProducer(String text) {
        this.text = text;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        // Flushing instead of closing keeps out usable by the HTTP layer after the text is
        // written.
        writer.write(this.text);
        writer.flush();
    }
}
