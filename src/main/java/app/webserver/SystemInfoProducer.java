/*
 * Writes fourteen string settings as one braces-delimited object with bare keys and each value in
 * double quotes. The field qrCode is emitted under the key qr. Values are inserted as they are, so
 * a null becomes the text null inside the quotes.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.entity.ContentProducer;

final class SystemInfoProducer implements ContentProducer {
    final String company;
    final String connection;
    final String deviceId;
    final String ip;
    final String name;
    final String powerOff;
    final String powerOn;
    final String port;
    final String qrCode;
    final String server;
    final String udpPort;
    final String url;
    final String version;
    final String webViewVersion;

    /**
     * All fourteen parameters are Strings, so argument order alone ties each value to its key. The
     * fields are declared alphabetically, but they are written in the constructor's order.
     */
    SystemInfoProducer(String version, String name, String company, String server, String port, String udpPort, String ip, String deviceId, String connection, String powerOff, String powerOn, String webViewVersion, String url, String qrCode) {
        this.version = version;
        this.name = name;
        this.company = company;
        this.server = server;
        this.port = port;
        this.udpPort = udpPort;
        this.ip = ip;
        this.deviceId = deviceId;
        this.connection = connection;
        this.powerOff = powerOff;
        this.powerOn = powerOn;
        this.webViewVersion = webViewVersion;
        this.url = url;
        this.qrCode = qrCode;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("{");
        writer.write("version:\"" + this.version + "\",");
        writer.write("name:\"" + this.name + "\",");
        writer.write("company:\"" + this.company + "\",");
        writer.write("server:\"" + this.server + "\",");
        writer.write("port:\"" + this.port + "\",");
        writer.write("udpPort:\"" + this.udpPort + "\",");
        writer.write("ip:\"" + this.ip + "\",");
        writer.write("deviceId:\"" + this.deviceId + "\",");
        writer.write("connection:\"" + this.connection + "\",");
        writer.write("powerOff:\"" + this.powerOff + "\",");
        writer.write("powerOn:\"" + this.powerOn + "\",");
        writer.write("webViewVersion:\"" + this.webViewVersion + "\",");
        writer.write("url:\"" + this.url + "\",");
        // The last entry has no trailing comma before the closing brace.
        writer.write("qr:\"" + this.qrCode + "\"");
        writer.write("}");
        // Flushed but not closed, so out stays open for the HTTP layer.
        writer.flush();
    }
}
