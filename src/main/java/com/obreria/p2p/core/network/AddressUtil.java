/*
 * Static helpers that test whether an address is local and list this host's IPv4 addresses by
 * walking every network interface.
 */
package com.obreria.p2p.core.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local network addresses.
 */
public final class AddressUtil {
    private AddressUtil() {
    }

    /** True for site-local, link-local and loopback addresses. */
    public static boolean isLan(InetAddress address) {
        return address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isLoopbackAddress();
    }

    public static boolean isLan(SocketAddress address) {
        // The cast throws ClassCastException for any SocketAddress that is not an
        // InetSocketAddress.
        return isLan(((InetSocketAddress) address).getAddress());
    }

    /** Every IPv4 address of this host. */
    public static List<InetAddress> getAllHostAddress() throws SocketException {
        List<InetAddress> addresses = new ArrayList<>();
        // Interfaces are not filtered by state, so loopback and inactive interfaces add their IPv4
        // addresses too.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    addresses.add(address);
                }
            }
        }
        return addresses;
    }
}
