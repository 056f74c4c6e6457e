/*
 * Writes a given string as the UTF-8 encoded body of an HTTP entity.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class TextContentProducer implements ContentProducer {
    final String text;

    TextContentProducer(String text) {
        this.text = text;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        // Writes the text as is, and the flush pushes buffered characters into out without closing
        // it.
        writer.write(this.text);
        writer.flush();
    }
}
