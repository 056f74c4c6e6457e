/*
 * Writes a list of strings as a bracketed array of quoted items, for example ["a","b"] for a list
 * holding a and b.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ContentProducer;

final class JsonArrayProducer implements ContentProducer {
    /**
     * This is a raw list. Each element is cast to String when written, so any other element type
     * throws ClassCastException partway through the body.
     */
    final List list;

    JsonArrayProducer(ArrayList list) {
        this.list = list;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("[");
        for (int i = 0; i < this.list.size(); i++) {
            StringBuilder sb = new StringBuilder();
            sb.append("\"");
            sb.append((String) this.list.get(i));
            sb.append("\"");
            writer.write(sb.toString());
            // A comma follows each item except the last, and an empty list produces [].
            if (i < this.list.size() - 1) {
                writer.write(",");
            }
        }
        writer.write("]");
        writer.flush();
    }
}
