/*
 * Collects traffic counters and renders them, together with the server's P2P status, configured
 * limits and measured speeds, as a text object. http, rx and tx each add to total packet and byte
 * counts; rx and tx also keep per-peer counts in lists searched linearly by address. Each of these
 * first compares the time with the previous call and clears every counter when 300000 ms or more
 * have passed. toJson reads the counters as they stand at the moment it is called.
 */
package com.obreria.p2p.stat;

import com.obreria.p2p.server.Server;
import com.obreria.p2p.speed.SpeedManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class StatManager {
    private final static int ACTIVE_TIMEOUT = 300000;
    private long httpPackets = 0;
    private long httpBytes = 0;
    private long txPackets = 0;
    private long txBytes = 0;
    private long rxPackets = 0;
    private long rxBytes = 0;
    private List<Model> rxList = new LinkedList<>();
    private List<Model> txList = new LinkedList<>();
    private long activeTime = 0;

    /**
     * Linear search using equals; returns null when the address has no entry yet, and a null addr
     * throws NullPointerException.
     */
    private Model find(SocketAddress addr, List<Model> list) {
        Model model = null;
        for (Model md : list) {
            if (addr.equals(md.addr)) {
                model = md;
                break;
            }
        }
        return model;
    }

    private void resetIfTimeout() {
        long curr = System.currentTimeMillis();
        long last = activeTime;
        activeTime = curr;
        // activeTime starts at 0, so the very first call always resets, clearing counters that are
        // still empty. Example: calls at 0 and 200000 ms keep counts; a next call at 600000 ms
        // comes 400000 ms later, so everything resets before it is counted.
        if (curr - last < ACTIVE_TIMEOUT) {
            return;
        }
        reset();
    }

    public void http(int length) {
        resetIfTimeout();
        activeTime = System.currentTimeMillis();
        ++httpPackets;
        httpBytes += length;
    }

    /**
     * activeTime is not touched, so calling reset directly does not restart the timeout.
     */
    public void reset() {
        httpPackets = 0;
        httpBytes = 0;

        txPackets = 0;
        txBytes = 0;
        txList.clear();

        rxPackets = 0;
        rxBytes = 0;
        rxList.clear();
    }

    public void rx(SocketAddress addr, int length) {
        resetIfTimeout();
        ++rxPackets;
        rxBytes += length;

        Model model = find(addr, rxList);
        // The first packet from an address adds a Model; remark gets host:port only for an
        // InetSocketAddress and otherwise keeps the empty default.
        if (model == null) {
            model = new Model();
            model.addr = addr;
            if (addr instanceof InetSocketAddress) {
                InetSocketAddress sock = (InetSocketAddress) addr;
                model.remark = sock.getAddress().getHostAddress() + ":" + sock.getPort();
            }
            model.download = true;
            rxList.add(model);
        }

        ++model.packets;
        model.bytes += length;
    }

    /**
     * Keys are unquoted, so the result is an object literal rather than strict JSON, shaped like
     * {p2p:{...},limit:[...],real:[...],http:{...},rx:{...,list:[...]},tx:{...}}.
     */
    public String toJson() {
        Server server = com.obreria.p2p.Module.instance().server();
        SpeedManager speedManager = SpeedManager.instance();

        boolean enable = server.isP2PEnabled();
        StringBuilder sb = new StringBuilder("{");
        sb.append("p2p:{");
        sb.append("enabled:" + (enable ? "true" : "false"));
        if (enable) {
            boolean registered = false;
            // Any exception from isRegistered is swallowed and reported as not connected.
            try {
                registered = server.isRegistered();
            } catch (Exception e) {
            }
            sb.append(String.format(",server:\"%s\", connected:%s",
                    server.getAddress().toString(),
                    registered ? "true" : "false"));

            if (registered) {
                String ip = "";
                try {
                    // Turns the raw local address bytes into text; any failure leaves ip empty.
                    ip = InetAddress.getByAddress(server.getLocalAddress()).getHostAddress();
                } catch (Exception e) {
                }
                sb.append(String.format(",ip:\"%s\",port:%d,lanPort:%d",
                        ip,
                        server.getLocalPort(),
                        server.getLanPort()));
            }
        }
        sb.append("},");

        // limit and real list the stations in the same order: HttpDown, UdpUp, UdpDown,
        // UdpLocalUp, UdpLocalDown.
        sb.append(String.format("limit:[%d,%d,%d,%d,%d],",
                server.getSpeedLimit(Server.HttpDown),
                server.getSpeedLimit(Server.UdpUp),
                server.getSpeedLimit(Server.UdpDown),
                server.getSpeedLimit(Server.UdpLocalUp),
                server.getSpeedLimit(Server.UdpLocalDown)));

        // Locale.US keeps a dot as the decimal separator, so the commas in the array only ever
        // separate values.
        sb.append(String.format(Locale.US, "real:[%.2f,%.2f,%.2f,%.2f,%.2f],",
                speedManager.getSpeed(Server.HttpDown),
                speedManager.getSpeed(Server.UdpUp),
                speedManager.getSpeed(Server.UdpDown),
                speedManager.getSpeed(Server.UdpLocalUp),
                speedManager.getSpeed(Server.UdpLocalDown)));

        sb.append(toJson("http", httpPackets, httpBytes, null));
        sb.append(",");
        sb.append(toJson("rx", rxPackets, rxBytes, rxList));
        sb.append(",");
        sb.append(toJson("tx", txPackets, txBytes, txList));
        sb.append("}");
        return sb.toString();
    }

    public void tx(SocketAddress addr, int length) {
        resetIfTimeout();
        ++txPackets;
        txBytes += length;

        Model model = find(addr, txList);
        if (model == null) {
            model = new Model();
            model.addr = addr;
            if (addr instanceof InetSocketAddress) {
                InetSocketAddress sock = (InetSocketAddress) addr;
                model.remark = sock.getAddress().getHostAddress() + ":" + sock.getPort();
            }
            model.download = false;
            txList.add(model);
        }

        ++model.packets;
        model.bytes += length;
    }

    /**
     * Builds name:{packets:N,bytes:N}, adding a list array of per-peer entries when a list is
     * given; http passes null and gets none.
     */
    private String toJson(String name, long packets, long bytes, List<Model> list) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s:{packets:%d,bytes:%d", name, packets, bytes));
        if (list != null) {
            sb.append(", list:[");
            for (Model m : list) {
                sb.append(String.format("{packets:%d,bytes:%d,address:\"%s\"},", m.packets, m.bytes, m.remark));
            }
            // Removes the comma after the last entry; with an empty list the last character is '['
            // and nothing is removed.
            if (sb.charAt(sb.length() - 1) == ',') {
                sb.deleteCharAt(sb.length() - 1);
            }

            sb.append("]");
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * download is true for entries created by rx and false for those created by tx.
     */
    public static class Model {
        public long packets = 0;
        public long bytes = 0;
        public SocketAddress addr = null;
        public String remark = "";
        public boolean download = false;
    }
}
