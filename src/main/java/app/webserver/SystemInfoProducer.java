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
     * All fourteen parameters are Strings, so swapped arguments still compile; callers must follow
     * this order exactly.
     */
    SystemInfoProducer(String version2, String name2, String company2, String server2, String port2, String udpPort2, String ip2, String deviceId2, String connection2, String powerOff2, String powerOn2, String webViewVersion2, String url2, String qrCode2) {
        this.version = version2;
        this.name = name2;
        this.company = company2;
        this.server = server2;
        this.port = port2;
        this.udpPort = udpPort2;
        this.ip = ip2;
        this.deviceId = deviceId2;
        this.connection = connection2;
        this.powerOff = powerOff2;
        this.powerOn = powerOn2;
        this.webViewVersion = webViewVersion2;
        this.url = url2;
        this.qrCode = qrCode2;
    }

    /**
     * Keys are written without quotes and every value is quoted, ports included. A null field
     * appears as "null". Output starts like {version:"1.0",name:"A",
     */
    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        StringBuilder sb = new StringBuilder();
        sb.append("version:\"");
        sb.append(this.version);
        sb.append("\",");
        // The opening brace must be written before the version field built above.
        writer.write("{");
        writer.write(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("name:\"");
        sb2.append(this.name);
        sb2.append("\",");
        writer.write(sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        sb3.append("company:\"");
        sb3.append(this.company);
        sb3.append("\",");
        writer.write(sb3.toString());
        StringBuilder sb4 = new StringBuilder();
        sb4.append("server:\"");
        sb4.append(this.server);
        sb4.append("\",");
        writer.write(sb4.toString());
        StringBuilder sb5 = new StringBuilder();
        sb5.append("port:\"");
        sb5.append(this.port);
        sb5.append("\",");
        writer.write(sb5.toString());
        StringBuilder sb6 = new StringBuilder();
        sb6.append("udpPort:\"");
        sb6.append(this.udpPort);
        sb6.append("\",");
        writer.write(sb6.toString());
        StringBuilder sb7 = new StringBuilder();
        sb7.append("ip:\"");
        sb7.append(this.ip);
        sb7.append("\",");
        writer.write(sb7.toString());
        StringBuilder sb8 = new StringBuilder();
        sb8.append("deviceId:\"");
        sb8.append(this.deviceId);
        sb8.append("\",");
        writer.write(sb8.toString());
        StringBuilder sb9 = new StringBuilder();
        sb9.append("connection:\"");
        sb9.append(this.connection);
        sb9.append("\",");
        writer.write(sb9.toString());
        StringBuilder sb10 = new StringBuilder();
        sb10.append("powerOff:\"");
        sb10.append(this.powerOff);
        sb10.append("\",");
        writer.write(sb10.toString());
        StringBuilder sb11 = new StringBuilder();
        sb11.append("powerOn:\"");
        sb11.append(this.powerOn);
        sb11.append("\",");
        writer.write(sb11.toString());
        StringBuilder sb12 = new StringBuilder();
        sb12.append("webViewVersion:\"");
        sb12.append(this.webViewVersion);
        sb12.append("\",");
        writer.write(sb12.toString());
        StringBuilder sb13 = new StringBuilder();
        sb13.append("url:\"");
        sb13.append(this.url);
        sb13.append("\",");
        writer.write(sb13.toString());
        StringBuilder sb14 = new StringBuilder();
        // qrCode goes out under the key qr. As the last field it takes no trailing comma; a new
        // field after it needs one added here.
        sb14.append("qr:\"");
        sb14.append(this.qrCode);
        sb14.append("\"");
        writer.write(sb14.toString());
        writer.write("}");
        writer.flush();
    }
}
