/*
 * Serves HTTP requests on one accepted connection until the thread is interrupted, the connection
 * is closed, or an I/O or protocol error ends the loop, and shuts the connection down on every
 * exit path.
 */
package app.httpserver;

import android.util.Log;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpService;

public final class WorkerThread extends Thread {

    /**
     * Only used to name threads: names run WorkerThread1 to WorkerThread9999, then 9999+1 wraps to
     * 0, giving WorkerThread0, then WorkerThread1 again.
     */
    private static int threadCount = 1;
    private final HttpService httpService;
    private final HttpServerConnection connection;

    public WorkerThread(final HttpService httpService, final DefaultHttpServerConnection connection) {
        super("WorkerThread" + threadCount);
        threadCount = (++threadCount) % 10000;
        this.httpService = httpService;
        this.connection = connection;
    }

    @Override
    public final void run() {
        HttpServerConnection conn = this.connection;
        // One context per connection, so anything handlers store in it lasts across requests on
        // the same kept-alive connection.
        BasicHttpContext context = new BasicHttpContext(null);
        try {
            while (!Thread.interrupted() && conn.isOpen()) {
                // Each call reads one request and writes one response; isOpen turns false once the
                // reuse strategy closes the connection.
                this.httpService.handleRequest(conn, context);
            }
        } catch (ConnectionClosedException ex) {
            Log.d("WorkerThread", "Client closed connection");
        } catch (IOException ex) {
            Log.d("WorkerThread", "I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            Log.d("WorkerThread", "Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            try {
                // Shutdown closes the socket without flushing pending output; any failure here is
                // ignored.
                conn.shutdown();
            } catch (IOException ignore) {
            }
        }
    }

}
