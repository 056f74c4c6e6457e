/*
 * Caches one 64 KiB block of a RandomAccessFile so that single-byte reads and writes work in
 * memory. seek and getFilePointer only move a logical position. load brings in the aligned block
 * holding that position, after first writing back a dirty block through flushBuffer. setLength and
 * close flush before they act.
 */
package com.obreria.p2p.core.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that keeps one block in memory for single-byte reads and writes; the block
 * is written back when another is needed and on close.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    private static final int BLOCK = 65536;
    private final byte[] buffer = new byte[BLOCK];
    /**
     * -1 means no block is loaded yet, so the first check in load fails and the block is read from
     * disk.
     */
    private long bufferStart = -1;
    private int bufferLength = 0;
    private boolean dirty = false;
    private long position = 0;

    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    private void flushBuffer() throws IOException {
        if (dirty) {
            super.seek(bufferStart);
            super.write(buffer, 0, bufferLength);
            dirty = false;
        }
    }

    /**
     * Blocks start at multiples of BLOCK: for pos 70000, bufferStart is 70000 - 4464 = 65536. It
     * returns false when pos is at or past the end of the file, because the block then holds fewer
     * bytes.
     */
    private boolean load(long pos) throws IOException {
        if (bufferStart >= 0 && pos >= bufferStart && pos < bufferStart + bufferLength) {
            return true;
        }
        flushBuffer();
        bufferStart = pos - pos % BLOCK;
        super.seek(bufferStart);
        int total = 0;
        int n;
        // Repeats short reads until the block is full or the end of the file is reached, so
        // bufferLength counts the bytes actually present.
        while (total < BLOCK && (n = super.read(buffer, total, BLOCK - total)) > 0) {
            total += n;
        }
        bufferLength = total;
        return pos < bufferStart + bufferLength;
    }

    @Override
    public void seek(long pos) {
        position = pos;
    }

    @Override
    public long getFilePointer() {
        return position;
    }

    @Override
    public int read() throws IOException {
        if (!load(position)) {
            return -1;
        }
        return buffer[(int) (position++ - bufferStart)] & 0xff;
    }

    @Override
    public void write(int b) throws IOException {
        // Writes can only overwrite existing bytes, because load fails at or past the end of the
        // file. The file must already be long enough, for example after setLength.
        if (!load(position)) {
            throw new IOException("write past the end of " + length() + " bytes");
        }
        buffer[(int) (position++ - bufferStart)] = (byte) b;
        dirty = true;
    }

    @Override
    public void setLength(long newLength) throws IOException {
        flushBuffer();
        // Resetting bufferStart drops the cached block, which could hold bytes beyond a shortened
        // file.
        bufferStart = -1;
        super.setLength(newLength);
    }

    @Override
    public void close() throws IOException {
        flushBuffer();
        super.close();
    }
}
