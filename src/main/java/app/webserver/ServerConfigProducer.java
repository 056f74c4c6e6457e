/*
 * Writes the server configuration as a braces-delimited object with bare keys. Eight values are in
 * double quotes, and boot is an unquoted true or false. Keys appear in a fixed order ending with
 * releaseType, which carries no trailing comma. Values are inserted as they are, so a null field
 * becomes the text null.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class ServerConfigProducer implements ContentProducer {
    final boolean boot;
    final String categoryCode;
    final String company;
    final String groupCode;
    final String name;
    final String releaseType;
    final String server;
    final String serverPort;
    final String udpPort;

    /**
     * Seven parameters in a row are Strings, so swapping two of them compiles and silently writes
     * a value under the wrong key.
     */
    ServerConfigProducer(String name, String company, String server, String serverPort, String udpPort, String groupCode, String categoryCode, boolean boot, String releaseType) {
        this.name = name;
        this.company = company;
        this.server = server;
        this.serverPort = serverPort;
        this.udpPort = udpPort;
        this.groupCode = groupCode;
        this.categoryCode = categoryCode;
        this.boot = boot;
        this.releaseType = releaseType;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("{");
        writer.write("name:\"" + this.name + "\",");
        writer.write("company:\"" + this.company + "\",");
        writer.write("server:\"" + this.server + "\",");
        writer.write("serverPort:\"" + this.serverPort + "\",");
        writer.write("udpPort:\"" + this.udpPort + "\",");
        writer.write("groupCode:\"" + this.groupCode + "\",");
        writer.write("categoryCode:\"" + this.categoryCode + "\",");
        // String concatenation renders the boolean as true or false, giving for example boot:true,
        // in the output.
        writer.write("boot:" + this.boot + ",");
        writer.write("releaseType:\"" + this.releaseType + "\"");
        writer.write("}");
        writer.flush();
    }
}
