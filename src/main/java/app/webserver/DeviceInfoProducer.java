/*
 * Builds a one-line description of the device as an HTTP entity body. Four values come from the
 * constructor; the identifiers, network details, OS version and app versions are read inside
 * writeTo, so each write reflects the device at that moment. Output is an object in braces with
 * bare, unquoted keys. Every entry but the last, timezone, ends with a comma.
 */
package app.webserver;

import android.os.Build;

import com.obreria.h5player.App;

import app.device.DeviceControl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

import app.network.NetworkInfo2;

import org.apache.http.entity.ContentProducer;

final class DeviceInfoProducer implements ContentProducer {
    final String companyId;
    final String name;
    final String port;
    final String server;

    /**
     * The constructor takes server before port, which differs from the field declaration order.
     * All four parameters are Strings, so swapped arguments still compile.
     */
    DeviceInfoProducer(String companyId, String name, String server, String port) {
        this.companyId = companyId;
        this.name = name;
        this.server = server;
        this.port = port;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
        writer.write("{");
        writer.write(String.format("companyId: \"%s\",", this.companyId));
        writer.write(String.format("name: \"%s\",", this.name));
        writer.write(String.format("server: \"%s\",", this.server));
        writer.write(String.format("port: \"%s\",", this.port));
        writer.write(String.format("deviceId: \"%s\",", DeviceControl.getDeviceId()));
        writer.write(String.format("ip: \"%s\",", NetworkInfo2.getIpAddress()));
        writer.write(String.format("mac: \"%s\",", NetworkInfo2.getMacAddress()));
        // osType is always written as the literal 0.
        writer.write(String.format("osType: %d,", 0));
        writer.write(String.format("osVersion: \"%s\",", Build.VERSION.RELEASE));
        writer.write(String.format("version: \"%s\",", App.getInstance().getVersionName()));
        writer.write(String.format("receiverVersion: \"%s\",", DeviceControl.getVersion()));
        // The boolean is written as the number 1 or 0, not as true or false.
        writer.write(String.format("firmwareUpdate: %d,", DeviceControl.isRomUpdateSupported() ? 1 : 0));
        writer.write(String.format("firmwareRevision: \"%s\",", NetworkInfo2.getFirmwareRevision()));
        // Locale.US fixes the decimal separator to a period, and %.2f keeps two decimals. An
        // offset of 5.5 therefore becomes timezone: 5.50 whatever the device locale.
        writer.write(String.format(Locale.US, "timezone: %.2f", NetworkInfo2.getTimezoneOffset()));
        writer.write("}");
        // Only flushed, so out stays open for its owner.
        writer.flush();
    }
}
