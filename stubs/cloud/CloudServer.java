package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the maker's cloud server (a server that commands devices, not rebuilt), a plain
 * JVM program: java -cp target/classes cloud.CloudServer DATA_DIR [HTTP_PORT=80] [UDP_PORT=81].
 * UDP: answers each beat with "ok", sends each line typed on its input ("op>param>...") to the
 * device as "message>id>op>param>...", prints receipts and reports. HTTP: /s/localTime gives the
 * time; any other path answers with DATA_DIR/PATH.json, or {"success":true} where there is none;
 * each request body is saved as DATA_DIR/uploads/N_PATH; a GET of a file in DATA_DIR serves it,
 * or the byte range it asks for, and a GET of a path with neither a file nor a .json gets 404.
 */
public class CloudServer {
    /** Every datagram and request it got, as printed. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final File data;
    private final HttpServer http;
    private final DatagramSocket udp;
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger uploads = new AtomicInteger();
    private volatile SocketAddress device;

    public CloudServer(File data, int httpPort, int udpPort) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", udpPort));
    }

    public void start() {
        http.start();
        Thread receiver = new Thread(this::receive, "CloudServer.udp");
        receiver.setDaemon(true);
        receiver.start();
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    private void print(String line) {
        received.add(line);
        System.out.println("[cloud] " + line);
    }

    private void receive() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                String text = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                print(text);
                if (text.startsWith("beat>")) {
                    device = packet.getSocketAddress();
                    send("ok");
                }
            } catch (IOException e) {
                if (!udp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void send(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        udp.send(new DatagramPacket(bytes, bytes.length, device));
    }

    /** Sends "op>param>..." to the device that beat last; returns the message id. */
    public String command(String line) throws IOException {
        String id = String.valueOf(ids.incrementAndGet());
        send("message>" + id + ">" + line);
        return id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        print(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (body.length > 0 && body.length < 2000 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        byte[] answer;
        int status = 200;
        File file = new File(data, path);
        File json = new File(data, path + ".json");
        if (path.equals("/s/localTime")) {
            answer = String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8);
        } else if (exchange.getRequestMethod().equals("GET") && file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-");
                int from = Integer.parseInt(bounds[0]);
                int to = Math.min(answer.length - 1, Integer.parseInt(bounds[1]));
                answer = java.util.Arrays.copyOfRange(answer, from, to + 1);
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length());
                status = 206;
            }
        } else if (exchange.getRequestMethod().equals("GET") && !json.isFile()) {
            answer = ("404 not found " + path).getBytes(StandardCharsets.UTF_8);
            status = 404;
        } else {
            if (body.length > 0) {
                File saved = new File(data, "uploads/" + uploads.incrementAndGet() + path.replace('/', '_'));
                saved.getParentFile().mkdirs();
                Files.write(saved.toPath(), body);
            }
            answer = json.isFile() ? Files.readAllBytes(json.toPath())
                    : "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80,
                args.length > 2 ? Integer.parseInt(args[2]) : 81);
        server.start();
        System.out.println("[cloud] serving " + args[0]);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = input.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                System.out.println("[cloud] sent id " + server.command(line.trim()));
            }
        }
    }
}
