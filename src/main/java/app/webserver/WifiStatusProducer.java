/*
 * Writes an object holding the enabled flag and an ssid list, for example {enabled:false,ssid:
 * []}.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class WifiStatusProducer implements ContentProducer {
    final boolean enabled;

    WifiStatusProducer(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("{");
        StringBuilder sb = new StringBuilder();
        sb.append("enabled:");
        sb.append(this.enabled);
        sb.append(",");
        writer.write(sb.toString());
        // The ssid array is always written empty, so no names ever appear in it.
        writer.write("ssid: [");
        writer.write("]");
        writer.write("}");
        writer.flush();
    }
}
