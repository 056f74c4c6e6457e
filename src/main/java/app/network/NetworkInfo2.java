/*
 * Static readers of device facts: the first IPv4 address and the first hardware address found
 * across the network interfaces, the Android build display string, and the default zone's current
 * UTC offset. Lookup failures give "" rather than throwing.
 */
package app.network;

import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

/**
 * The device's LAN address, MAC, firmware and time zone.
 */
public final class NetworkInfo2 {

    private NetworkInfo2() {
    }

    /** The first non-loopback IPv4 address, or "" when there is none. */
    public static String getIp() {
        try {
            // Interfaces and addresses are taken in the order the system lists them; IPv6
            // addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getIpAddress() {
        return getIp();
    }

    public static String ip() {
        return getIp();
    }

    /** The MAC of the first interface that has one, as "aa:bb:cc:dd:ee:ff", or "". */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Loopback interfaces and those without a hardware address are skipped, so the
                // first other interface with one decides.
                if (mac == null || mac.length == 0 || nif.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // No colon before the first byte; %02x prints a negative byte unsigned, so -1
                    // becomes "ff".
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress() {
        return getMac();
    }

    public static String getFirmwareRevision() {
        // Build.DISPLAY, the build id string shown to users.
        return Build.DISPLAY;
    }

    public static String getFirmwareVersion() {
        return getFirmwareRevision();
    }

    public static String firmwareVersion() {
        return getFirmwareRevision();
    }

    /** The current offset from UTC in hours. */
    public static double getTimezoneOffset() {
        // getOffset includes daylight saving at this instant; an offset of 19800000 ms gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }

    public static double timezone() {
        return getTimezoneOffset();
    }
}
