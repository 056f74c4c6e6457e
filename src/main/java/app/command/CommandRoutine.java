/*
 * Keeps a UDP link to a configured server with two daemon threads that share one socket: one sends
 * a heartbeat every 20 seconds, the other receives packets and acts on them. Packets are dropped
 * unless the sender matches an address that the "server" setting resolves to. An "ok" packet
 * updates the app's recorded socket address and ready flag, and at run level 3 it runs a fixed
 * list of registry commands. A "message" packet is acknowledged and then run as a command, at most
 * once per id within five minutes. start() opens the socket before starting the threads; stop()
 * closes it, then stops and joins each thread in turn.
 */
package app.command;

import app.service.LifecycleService;
import app.player.LogWriter;
import com.obreria.h5player.App;
import com.obreria.h5player.sqlite.DatabaseManager;
import com.obreria.h5player.sqlite.service.ConfigService;
import app.device.DeviceControl;
import app.core.CommandRegistry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public final class CommandRoutine implements LifecycleService {
    /**
     * Shared by both threads and replaced by the receive thread after repeated timeouts, so it is
     * volatile; it is null after stop() or after a rebuild fails.
     */
    private volatile DatagramSocket socket;
    /**
     * Maps a message id to the time in milliseconds it was first handled; only handleMessage
     * touches it, and that runs only on the receive thread.
     */
    private HashMap<String, Long> lastSeen = new HashMap<>();

    // 向服务器定时发送心跳
    private BeatThread beatThread;
    private final class BeatThread extends Thread {
        private volatile boolean stopRequested = false;

        BeatThread() {
            super("CommandRoutine.BeatThread");
        }

        /**
         * The interrupt wakes a thread sleeping in Thread.sleep, whose InterruptedException then
         * ends the loop sooner than waiting for the flag check.
         */
        final synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public final void run() {
            while (!stopRequested) {
                try {
                    // Config is read again on every cycle, so changes to server, udpPort or
                    // companyId take effect on the next beat; a bad port or an unresolvable host
                    // is caught below and the loop still sleeps.
                    ConfigService service = DatabaseManager.instance().getService(ConfigService.class);

                    String addr = service.findByName("server");
                    int port = Integer.parseInt(service.findByName("udpPort"));

                    InetAddress address = InetAddress.getByName(addr);
                    InetSocketAddress socketAddress = new InetSocketAddress(address, port);
                    // Fields are joined by '>', for example "beat>D1>C7>0>1" when run level 2
                    // holds, or ending in 0 when it does not.
                    String s = String.format("%s>%s>%s>0>%d",
                            "beat",
                            DeviceControl.getDeviceId(),
                            service.findByName("companyId"),
                            (App.getInstance().isRunLevel(2) ? 1 : 0));

                    byte[] buf = s.getBytes("UTF-8");
                    DatagramPacket pack = new DatagramPacket(buf, buf.length, socketAddress);
                    sendPacket(pack);
                    log(s + " to " + socketAddress.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // The interval is fixed at 20000 ms whether or not the send succeeded.
                    Thread.sleep(20000);
                } catch (InterruptedException e) {
                    break;
                }
            }

            log("end thread " + getName());
        }
    }

    // 接收UDP返回包、解析（获取新公司id）、执行（新命令）
    private ReceiveThread receiveThread;
    private final class ReceiveThread extends Thread {
        private volatile boolean stopRequested = false;

        ReceiveThread() {
            super("CommandRoutine.ReceiveThread");
        }

        final synchronized void requestStop() {
            stopRequested = true;
            interrupt();
        }

        @Override
        public final void run() {
            // The company id is captured once so that a later "ok" can detect a changed value in
            // config.
            ConfigService service = DatabaseManager.instance().getService(ConfigService.class);
            String companyId = service.findByName("companyId");
            boolean isChange;
            int timeoutCount = 0;   // 连续超时超过3次后重建socket
            boolean inTimeout = false;

            while (!stopRequested) {
                isChange = false;

                try {
                    // A socket that could not be rebuilt is tried again here.
                    if (socket == null) {
                        socket = new DatagramSocket();
                        // 65000 ms is longer than three 20-second beat intervals, so a timeout
                        // means no server packet arrived across at least three beats.
                        socket.setSoTimeout(65000);
                    }
                    // Datagrams longer than 1024 bytes are truncated to this buffer.
                    byte[] buf = new byte[1024];
                    DatagramPacket pack = new DatagramPacket(buf, buf.length);
                    socket.receive(pack);

                    // A packet from elsewhere goes straight back to receive and does not reset
                    // timeoutCount.
                    if (!isFromServer(pack, service)) {
                        log("ignore packet from " + pack.getSocketAddress());
                        continue;
                    }
                    timeoutCount = 0;

                    // 接收到服务器的返回包
                    String s = new String(buf, 0, pack.getLength(), "UTF-8").trim();
                    SocketAddress address = pack.getSocketAddress();
                    log(s + " from " + address.toString());

                    // For example "message>42>reboot" gives op "message", id "42" and command
                    // "reboot"; a message with fewer fields throws here or later and falls to the
                    // generic handler, which pauses 5 seconds.
                    String[] cmd = s.split(">");
                    String op = cmd[0].toLowerCase(Locale.getDefault());
                    switch (op) {
                        // 刷新socket
                        case "ok":
                            // socket地址变化时更新处理
                            isChange = !address.equals(App.getInstance().getSocketAddress());
                            // The first "ok" after a timeout sets the address even if it is
                            // unchanged, because the timeout handler cleared the address and the
                            // ready flag.
                            if (isChange || inTimeout) {
                                App.getInstance().setSocketAddress((InetSocketAddress) address);
                                App.getInstance().setReady(true);
                            }

                            // A company id changed in config since the last "ok" also counts as a
                            // change, so the commands below run with true.
                            if (!companyId.equals(service.findByName("companyId"))) {
                                companyId = service.findByName("companyId");
                                isChange = true;
                            }
                            inTimeout = false;
                            break;

                        // 触发命令
                        case "message":
                            // The reply goes out before duplicate filtering, so repeated
                            // deliveries of the same id are still acknowledged.
                            sendReply(cmd, pack.getSocketAddress());
                            handleMessage(cmd);
                            break;
                    }

                    // Each "ok" at run level 3 runs all eight commands, passing whether the
                    // address or company id changed.
                    if ("ok".equals(op) && App.getInstance().isRunLevel(3)) {
                        CommandRegistry registry = CommandRegistry.getInstance();
                        registry.getCommand("register").execute(isChange);
                        registry.getCommand("report").execute(isChange);
                        registry.getCommand("attribute").execute(isChange);
                        registry.getCommand("calibrate_time").execute(isChange);
                        registry.getCommand("schedule").execute(isChange);
                        registry.getCommand("upgrade").execute(isChange);
                        registry.getCommand("upload_log").execute(isChange);
                        registry.getCommand("upload_record").execute(isChange);
                    }
                } catch (SocketTimeoutException e) {
                    // Each timeout clears ready and the address; on the fourth consecutive timeout
                    // (count 4 > 3) the socket is rebuilt and the count returns to 0.
                    App.getInstance().setReady(false);

                    if (++timeoutCount > 3) {
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            socket = null;
                        }

                        // If this fails, socket stays null and the check at the top of the loop
                        // tries again.
                        try {
                            socket = new DatagramSocket();
                            socket.setSoTimeout(65000);
                        } catch (SocketException ex) {
                            ex.printStackTrace();
                        }

                        timeoutCount = 0;
                    }

                    App.getInstance().setSocketAddress(null);
                    log("SocketTimeoutException " + getName());
                    // Forces the next "ok" to restore the address and ready flag.
                    inTimeout = true;
                } catch (Exception ex) {
                    ex.printStackTrace();

                    try {
                        // Other errors pause 5 seconds so a persistent failure does not spin; an
                        // interrupt from requestStop ends the thread.
                        Thread.sleep(5000);
                    } catch (InterruptedException ie) {
                        break;
                    }
                }
            }

            log("end thread " + getName());
        }
    }

    /**
     * Resolves the configured server name on every call and accepts the packet if any resolved
     * address equals the sender's; an unresolvable name throws to the caller's generic handler.
     */
    private boolean isFromServer(DatagramPacket pack, ConfigService service) throws UnknownHostException {
        InetAddress from = pack.getAddress();
        for (InetAddress a : InetAddress.getAllByName(service.findByName("server"))) {
            if (a.equals(from)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized so the beat and reply sends from the two threads are serialized; a null socket
     * throws NullPointerException, which each caller's catch absorbs.
     */
    private synchronized void sendPacket(DatagramPacket packet) throws IOException {
        socket.send(packet);
    }

    private void log(String s) {
        LogWriter.getInstance().log("CommandRoutine", s);
    }

    private void sendReply(String[] cmd, SocketAddress address) throws IOException {
        // Echoes the message id, for example "reply>42".
        String s = String.format("%s>%s", "reply", cmd[1]);
        byte[] buf = s.getBytes("UTF-8");
        DatagramPacket pack = new DatagramPacket(buf, buf.length, address);
        sendPacket(pack);
        log(s);
    }

    private void handleMessage(String[] cmd) {
        String clientId;
        long now = System.currentTimeMillis();

        // 清除5分钟前记录的消息id，5分钟内重复的消息不再执行
        ArrayList<String> ids = new ArrayList<>();
        // Entries older than 300000 ms (five minutes) are collected first and removed afterwards,
        // so the map is not modified while its key set is iterated.
        for (String key : lastSeen.keySet()) {
            if (now - lastSeen.get(key) > 300000L) {
                ids.add(key);
            }
        }

        for (String key : ids) {
            lastSeen.remove(key);
        }

        clientId = cmd[1];

        // The id is recorded before the run-level check, so a command refused now is also ignored
        // if resent within five minutes.
        if (!lastSeen.containsKey(clientId)) {
            lastSeen.put(clientId, now);
            String op = cmd[2];
            boolean canExec = false;

            // At run level 3 any command runs; below it only the power and attribute commands
            // listed here run.
            if (App.getInstance().isRunLevel(3)) {
                canExec = true;
            } else {
                switch (op) {
                    case "reboot":
                    case "shutdown":
                    case "wakeup":
                    case "attribute":
                    case "sleep":
                        canExec = true;
                        break;
                }
            }

            if (canExec) {
                // The leading "message" field is dropped, so ["message","42","reboot"] becomes
                // ["42","reboot"], id first.
                String[] args = new String[cmd.length - 1];
                System.arraycopy(cmd, 1, args, 0, args.length);
                CommandRegistry.getInstance().getCommand(op).execute(true, args);
            }
        }
    }

    @Override
    public final void start() {
        try {
            // If the socket cannot be opened, no thread is started.
            socket = new DatagramSocket();
            socket.setSoTimeout(65000);
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        // 分别启动心跳和解析接收UDP回包、命令执行线程
        beatThread = new BeatThread(); beatThread.setDaemon(true);

        receiveThread = new ReceiveThread(); receiveThread.setDaemon(true);
        // Both threads are daemons, so they do not keep the process alive.
        beatThread.start();
        log("start thread " + beatThread.getName());
        receiveThread.start();
        log("start thread " + receiveThread.getName());

    }

    @Override
    public final void stop() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            socket = null;
        }

        if (beatThread != null) {
            beatThread.requestStop();
            try {
                beatThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            beatThread = null;
        }

        if (receiveThread != null) {
            receiveThread.requestStop();
            try {
                receiveThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            receiveThread = null;
        }
    }
}
