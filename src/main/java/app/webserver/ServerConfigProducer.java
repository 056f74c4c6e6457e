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
     * Seven Strings, then the boolean boot, then releaseType. Swapped String arguments still
     * compile, so keep this order.
     */
    ServerConfigProducer(String name2, String company2, String server2, String serverPort2, String udpPort2, String groupCode2, String categoryCode2, boolean boot2, String releaseType2) {
        this.name = name2;
        this.company = company2;
        this.server = server2;
        this.serverPort = serverPort2;
        this.udpPort = udpPort2;
        this.groupCode = groupCode2;
        this.categoryCode = categoryCode2;
        this.boot = boot2;
        this.releaseType = releaseType2;
    }

    /**
     * Keys go out unquoted and every value but boot is quoted, ports included, e.g.
     * serverPort:"8080". A null String prints as "null" in quotes.
     */
    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("{");
        StringBuilder sb = new StringBuilder();
        sb.append("name:\"");
        sb.append(this.name);
        sb.append("\",");
        writer.write(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        sb2.append("company:\"");
        sb2.append(this.company);
        sb2.append("\",");
        writer.write(sb2.toString());
        StringBuilder sb3 = new StringBuilder();
        sb3.append("server:\"");
        sb3.append(this.server);
        sb3.append("\",");
        writer.write(sb3.toString());
        StringBuilder sb4 = new StringBuilder();
        sb4.append("serverPort:\"");
        sb4.append(this.serverPort);
        sb4.append("\",");
        writer.write(sb4.toString());
        StringBuilder sb5 = new StringBuilder();
        sb5.append("udpPort:\"");
        sb5.append(this.udpPort);
        sb5.append("\",");
        writer.write(sb5.toString());
        StringBuilder sb6 = new StringBuilder();
        sb6.append("groupCode:\"");
        sb6.append(this.groupCode);
        sb6.append("\",");
        writer.write(sb6.toString());
        StringBuilder sb7 = new StringBuilder();
        sb7.append("categoryCode:\"");
        sb7.append(this.categoryCode);
        sb7.append("\",");
        writer.write(sb7.toString());
        StringBuilder sb8 = new StringBuilder();
        // boot is written bare, so the body reads boot:true or boot:false.
        sb8.append("boot:");
        sb8.append(this.boot);
        sb8.append(",");
        writer.write(sb8.toString());
        // Last field, with no trailing comma; anything added after it needs a comma here.
        writer.write("releaseType:\"" + this.releaseType + "\"");
        writer.write("}");
        writer.flush();
    }
}
