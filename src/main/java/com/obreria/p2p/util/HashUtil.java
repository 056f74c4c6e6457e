/*
 * Computes SHA-1 over whole files, given either a path or an open RandomAccessFile, and computes
 * the CRC-32 of a byte array.
 */
package com.obreria.p2p.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * SHA-1 of files and the CRC-32 of data blocks.
 */
public final class HashUtil {
    private HashUtil() {
    }

    /**
     * Reads in 64 KiB chunks until the end of the file. Failures go to the caller, and
     * try-with-resources closes the stream either way.
     */
    public static byte[] fileToHash(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[65536];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        }
        return digest.digest();
    }

    /** The SHA-1 of the whole file from its start, or null when it can't be read. */
    public static byte[] fileToHash(RandomAccessFile file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Seeking to 0 first makes the hash cover the whole file wherever the pointer was. The
            // pointer is left at the end afterwards.
            file.seek(0);
            byte[] buffer = new byte[65536];
            int n;
            while ((n = file.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (Exception e) {
            return null;
        }
    }

    public static int crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // getValue gives an unsigned 32-bit value in a long, and the cast keeps its low 32 bits,
        // so values above 2^31-1 come out negative.
        return (int) crc.getValue();
    }
}
