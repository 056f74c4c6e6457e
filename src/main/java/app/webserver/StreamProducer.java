/*
 * Copies an input stream into the response in 1024-byte chunks until read returns -1 at end of
 * stream.
 */
package app.webserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

final class StreamProducer implements ContentProducer {
    final InputStream stream;

    StreamProducer(InputStream inputStream) {
        this.stream = inputStream;
    }

    @Override // org.apache.http.entity.ContentProducer
    public final void writeTo(OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int read = this.stream.read(buffer);
                if (read != -1) {
                    outputStream.write(buffer, 0, read);
                } else {
                    return;
                }
            }
        } finally {
            // Closes the source after success and after an error alike, so each instance can be
            // written only once.
            this.stream.close();
        }
    }
}
