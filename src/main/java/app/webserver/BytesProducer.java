/*
 * Streams a fixed byte array as an HTTP entity body.
 */
package app.webserver;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.ContentProducer;

final class BytesProducer implements ContentProducer {
    /**
     * Holds the caller's array itself, not a copy, so later changes to that array show up in the
     * body.
     */
    final byte[] bytes;

    BytesProducer(byte[] bs) {
        this.bytes = bs;
    }

    @Override
    public final void writeTo(OutputStream out) throws IOException {
        // Writes every byte, from offset 0 up to the array's length, in one call.
        out.write(this.bytes, 0, this.bytes.length);
    }
}
