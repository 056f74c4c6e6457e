/*
 * Lets Glide reread a ByteBuffer from its start. The Factory makes one rewinder per buffer, and
 * each rewindAndGet resets the position to zero and returns that same buffer.
 */
package data.bytes;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

public final class ByteBufferRewinder implements DataRewinder {
    private final ByteBuffer buffer;

    public static final class Factory implements DataRewinder.Factory {
        @Override
        public final DataRewinder build(Object data) {
            // Casts without checking, so data that is not a ByteBuffer throws ClassCastException.
            return new ByteBufferRewinder((ByteBuffer) data);
        }

        @Override
        public final Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }

    public ByteBufferRewinder(ByteBuffer data) {
        this.buffer = data;
    }

    @Override
    public final Object rewindAndGet() {
        // Called through Buffer so the call does not depend on ByteBuffer's covariant override.
        ((Buffer) this.buffer).position(0);
        // The limit is left unchanged, so reads still stop where the buffer's limit already was.
        return this.buffer;
    }

    @Override
    public final void cleanup() {
    }
}
