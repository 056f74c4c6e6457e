package com.obreria.p2p.util;

import java.nio.ByteBuffer;

/**
 * Byte array helpers for the wire format and the file index.
 */
public final class ByteArrayTool {
    private ByteArrayTool() {
    }

    /** a followed by b. */
    public static byte[] merge(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /** Lower-case hex, two digits a byte. */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** 8 bytes, big-endian. */
    public static byte[] longToByteArray(long value) {
        return ByteBuffer.allocate(8).putLong(value).array();
    }
}
