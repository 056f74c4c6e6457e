package tracker;

import com.obreria.p2p.constant.MessageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Replacement for the P2P tracker, which can't be had: a plain JVM program,
 * java -cp target/classes tracker.Tracker [PORT=7081]. A UDP rendezvous server that gives each
 * device id a session number, learns each client's public endpoint from its datagrams, keeps for
 * each (hash, length) the clients that reported it, and relays hole-punch requests. It answers
 * register (1 -> 2), keep-alive (3 -> 4, or 5 for an unknown session), file report (26 -> 27),
 * file delete (28 -> 29), who-has (21 -> 22) and hole-punch request (11 -> 12). It never carries
 * file data.
 */
public class Tracker {
    private final DatagramSocket socket;
    private final Map<String, Integer> ids = new HashMap<>();
    private final Map<Integer, InetSocketAddress> sessions = new HashMap<>();
    private final Map<String, Set<InetSocketAddress>> holders = new HashMap<>();

    public Tracker(int port) throws IOException {
        socket = new DatagramSocket(port);
    }

    public void start() {
        Thread thread = new Thread(this::serve, "Tracker");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                handle(packet);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String key(byte[] hash, long length) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb + "." + length;
    }

    private synchronized void handle(DatagramPacket packet) throws IOException {
        InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 1, packet.getLength() - 1));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        InetSocketAddress to = from;
        int type = packet.getData()[0];
        switch (type) {
            case MessageType.P2P_REGISTER: {
                String deviceId = new String(packet.getData(), 1, packet.getLength() - 1, StandardCharsets.UTF_8);
                Integer id = ids.computeIfAbsent(deviceId, k -> ids.size() + 1);
                sessions.put(id, from);
                out.writeByte(MessageType.P2P_REGISTER_RESPONSE);
                out.writeInt(id);
                System.out.println("[tracker] register " + deviceId + " -> " + id + " at " + from);
                break;
            }
            case MessageType.P2P_KEEPALIVE: {
                int id = in.readInt();
                if (!sessions.containsKey(id)) {
                    out.writeByte(MessageType.P2P_SESSION_CLOSE);
                    out.writeInt(0);
                    break;
                }
                sessions.put(id, from);
                out.writeByte(MessageType.P2P_KEEPALIVE_RESPONSE);
                out.write(from.getAddress().getAddress());
                out.writeInt(from.getPort());
                break;
            }
            case MessageType.P2P_FILE_REPORT:
            case MessageType.P2P_FILE_DELETE: {
                int id = in.readInt();
                byte[] hash = new byte[20];
                in.readFully(hash);
                long length = in.readLong();
                if (!sessions.containsKey(id)) {
                    out.writeByte(MessageType.P2P_SESSION_CLOSE);
                    out.writeInt(0);
                    break;
                }
                Set<InetSocketAddress> set = holders.computeIfAbsent(key(hash, length), k -> new LinkedHashSet<>());
                if (type == MessageType.P2P_FILE_REPORT) {
                    set.add(from);
                } else {
                    set.remove(from);
                }
                out.writeByte(type + 1);
                out.write(hash);
                out.writeLong(length);
                System.out.println("[tracker] " + (type == MessageType.P2P_FILE_REPORT ? "report " : "delete ") + key(hash, length) + " by " + from);
                break;
            }
            case MessageType.P2P_DOWNLOAD_SOURCES_REQUEST: {
                byte[] hash = new byte[20];
                in.readFully(hash);
                long length = in.readLong();
                out.writeByte(MessageType.P2P_DOWNLOAD_SOURCES_RESPONSE);
                out.write(hash);
                out.writeLong(length);
                System.out.println("[tracker] sources of " + key(hash, length) + " for " + from + ": "
                        + holders.getOrDefault(key(hash, length), new LinkedHashSet<>()));
                for (InetSocketAddress holder : holders.getOrDefault(key(hash, length), new LinkedHashSet<>())) {
                    out.write(holder.getAddress().getAddress());
                    out.writeInt(holder.getPort());
                }
                break;
            }
            case MessageType.P2P_HOLEPUNCHING_REQUEST: {
                byte[] target = new byte[4];
                in.readFully(target);
                int port = in.readInt();
                to = new InetSocketAddress(InetAddress.getByAddress(target), port);
                out.writeByte(MessageType.P2P_HOLEPUNCHING_REQUEST_RELAY);
                out.write(from.getAddress().getAddress());
                out.writeInt(from.getPort());
                System.out.println("[tracker] hole punch " + from + " -> " + to);
                break;
            }
            default:
                return;
        }
        byte[] answer = bytes.toByteArray();
        socket.send(new DatagramPacket(answer, answer.length, to));
    }

    public static void main(String[] args) throws Exception {
        Tracker tracker = new Tracker(args.length > 0 ? Integer.parseInt(args[0]) : 7081);
        tracker.start();
        System.out.println("[tracker] listening");
        Thread.currentThread().join();
    }
}
