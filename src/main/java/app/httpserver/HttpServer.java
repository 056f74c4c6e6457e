package app.httpserver;

import android.util.Log;

import com.obreria.h5player.App;

import app.player.LogWriter;
import app.service.LifecycleService;
import app.webserver.DataHandler;
import app.webserver.DefaultHandler;
import app.webserver.ViewportHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public final class HttpServer implements LifecycleService {
    /**
     * Null until start is called, so stop before any start does nothing.
     */
    private RequestListener listenerThread;


    /**
     * configure runs on this thread inside run, so the socket, params and service fields are only
     * set after the thread has started.
     */
    private final class RequestListener extends Thread {

        private HttpService httpService;
        private BasicHttpParams params;

        private ServerSocket serverSocket;
        /**
         * Volatile so a stop issued from another thread is seen by the accept loop without
         * locking.
         */
        private volatile boolean stopped = false;

        public RequestListener() {
            super("HttpRoutine.RequestListenerThread");
        }

        private void configure() throws IOException {
            // The probe only tests whether something answers a connect; the bind on the next line
            // happens afterwards.
            int port = findFreePort();
            this.serverSocket = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));

            // Reached only after the bind succeeded, so the port handed over is one this socket
            // already holds.
            App.getInstance().setState(port);


            this.params = new BasicHttpParams();
            // Shared by the service and by every connection bound in run: a 5000 ms socket read
            // timeout, 8 KiB buffers, Nagle disabled, and the value ResponseServer puts in the
            // Server header.
            this.params
                    .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
                    .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                    .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
                    .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                    .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "acme.web/1.1");

            // These add the Date, Server, Content-Length or Transfer-Encoding, and Connection
            // headers to each response.
            BasicHttpProcessor httpproc = new BasicHttpProcessor();
            httpproc.addInterceptor(new ResponseDate());
            httpproc.addInterceptor(new ResponseServer());
            httpproc.addInterceptor(new ResponseContent());
            httpproc.addInterceptor(new ResponseConnControl());

            // The more specific pattern wins over "*", so "/data/a" goes to DataHandler,
            // "/viewport.html" to ViewportHandler and "/index.html" to DefaultHandler.
            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();

            registry.register("/data/*", new DataHandler());
            registry.register("/viewport*", new ViewportHandler());
            registry.register("*", new DefaultHandler());

            // The reuse strategy decides per response whether the connection stays open, which is
            // what keeps a worker's request loop running.
            this.httpService = new HttpService(httpproc, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            this.httpService.setParams(this.params);
            this.httpService.setHandlerResolver(registry);
        }

        /**
         * Closing the socket makes a blocked accept throw, ending the loop; the flag covers the
         * case where the thread is between accepts.
         */
        final synchronized void stopListening() {
            this.stopped = true;
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (IOException ex) {
                }
            }
            interrupt();
        }

        @Override
        public final void run() {
            try {
                // If configure throws, the thread returns before the loop and only prints the
                // stack trace; setState is not reached if the bind failed.
                configure();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            log("Listening on port " + this.serverSocket.getLocalPort());
            while (!this.stopped) {
                try {
                    // Blocks until a client connects; when stopListening closes the socket, accept
                    // throws an IOException and the loop ends.
                    Socket socket = this.serverSocket.accept();
                    DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                    Log.d("HttpRoutine", "Incoming connection from " + socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
                    // Binding applies the shared params, such as the 5000 ms timeout, to this
                    // particular socket.
                    conn.bind(socket, this.params);
                    Thread t = new WorkerThread(this.httpService, conn);
                    // Daemon workers do not keep the VM from exiting while connections are still
                    // open.
                    t.setDaemon(true);
                    t.start();
                } catch (InterruptedIOException ex) {
                    break;
                } catch (IOException e) {
                    Log.e("HttpRoutine", "I/O error initialising connection thread: "
                            + e.getMessage());
                    break;
                }
            }
            // Also frees the port when stop came during configure or accept failed.
            try {
                this.serverSocket.close();
            } catch (IOException ex) {
            }
            log("end thread " + getName());
        }
    }


    /**
     * Returns the first preferred port, then the first port in 10000..19999,
     * on which nothing accepts a local connection; -1 if none is found.
     */
    static int findFreePort() {

        // Tried in order, so 1080 wins over 8080 when both refuse a connection.
        int[] ports = new int[]{1080, 8080};
        int port = -1;
        for (int alt : ports) {
            boolean free = false;
            try {
                InetAddress address = InetAddress.getByName("127.0.0.1");
                // A successful connect means something is listening, so the port counts as taken;
                // a refused connect throws and the port counts as free.
                Socket socket = new Socket(address, alt);
                socket.close();
            } catch (IOException e) {
                free = true;
            }

            if (free) {
                port = alt;
                break;
            }
        }

        // The range is scanned only if neither preferred port is free; e.g. with 1080 and 8080
        // both busy and 10000 refusing, the result is 10000.
        if (port < 0) {
            for (int alt = 10000; alt < 20000; alt++) {
                boolean free = false;
                try {
                    InetAddress address = InetAddress.getByName("127.0.0.1");
                    Socket socket = new Socket(address, alt);
                    socket.close();
                } catch (IOException e) {
                    free = true;
                }

                if (free) {
                    port = alt;
                    break;
                }
            }
        }

        return port;
    }

    /**
     * Goes through LogWriter with the "HttpRoutine" tag, while the per-connection messages in run
     * go straight to the Android log.
     */
    private void log(String str){
        LogWriter.getInstance().log("HttpRoutine", str);
    }

    @Override
    public void start() {
        // Each call creates a fresh listener and replaces the field, so stop only reaches the most
        // recently started one.
        this.listenerThread = new RequestListener();
        this.listenerThread.setDaemon(true);
        this.listenerThread.start();
        log("start thread " + this.listenerThread.getName());

    }

    @Override
    public void stop() {
        // stop does not wait for the listener or its workers to finish; it only signals the
        // listener.
        if (this.listenerThread != null) {
            this.listenerThread.stopListening();
        }
    }
}
