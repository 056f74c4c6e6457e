/*
 * Wraps a non-null byte array as a Glide Resource whose reported size is the array's length.
 */
package data.bytes;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public final class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        // Throws NullPointerException for a null array, so get and getSize never see null.
        Preconditions.checkNotNull(bytes);
        this.bytes = bytes;
    }

    @Override
    public final byte[] get() {
        // Returns the held array itself, not a copy.
        return this.bytes;
    }

    @Override
    public final int getSize() {
        return this.bytes.length;
    }

    @Override
    public final Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    /**
     * Nothing is pooled, so recycling has no work to do.
     */
    @Override
    public final void recycle() {
    }
}
