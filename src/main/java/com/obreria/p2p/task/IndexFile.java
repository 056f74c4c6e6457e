/*
 * Keeps a persistent bitmap of received packets, one bit per packet, with packet 0 as the high bit
 * of byte 0. DownloadTask creates it with the packet count and sets bits through write as data
 * arrives. It reads progress with getReadyCount, which counts only the unbroken run of set bits
 * from the start.
 */
package com.obreria.p2p.task;

import com.obreria.p2p.core.io.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class IndexFile {

  private static final byte[] BIT_MASKS = {
      (byte)0x80, (byte)0x40, (byte)0x20, (byte)0x10,
      (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01
  };

  private String fileName;
  private long count;
  private RandomAccessFile raf;

  /**
   * The bitmap size is count/8 rounded up; for example, 20 packets need 3 bytes.
   */
  public static IndexFile create(String fileName, long count) throws IOException {
    IndexFile f = new IndexFile();
    f.fileName = fileName;
    f.count = count;
    long len = count / 8L;
    if(count % 8L > 0)
      len++;
    f.createOrOpen(fileName, len);
    return f;
  }

  private void createOrOpen(String fileName, long length) throws IOException {
    File file = new File(fileName);
    // An existing bitmap of a different size belongs to another packet count, so it is discarded
    // rather than reused.
    if(file.exists() && file.length() != length){
      file.delete();
    }
    if(!file.exists()) {
      File parent = file.getParentFile();
      if(!parent.exists()) {
        if(!parent.mkdirs())
          throw new IOException();
      }
      if(!file.createNewFile())
        throw new IOException();
    }

    raf = new BufferedRandomAccessFile(file, "rw");
    raf.setLength(length);
  }

  public boolean check() throws IOException {
    return count == getReadyCount();
  }

  public void close() throws IOException {
    if(raf != null){
      raf.close();
      raf = null;
    }
  }

  public void delete() throws IOException {
    close();

    File file = new File(fileName);
    file.delete();
  }

  /**
   * Scans bytes from the start, adding 8 for each full byte. At the first byte that isn't full it
   * adds that byte's leading set bits and stops, so bytes FF F0 give 12 and bits after a gap are
   * not counted. A zero byte or the end of the file also stops the scan.
   */
  public int getReadyCount() throws IOException {
    raf.seek(0L);
    int i = 0;
    while(true){
      int n = raf.read();
      if(n <= 0)
        break;

      if((n & 0x0FF) == 0x0FF){
        i += 8;
      }else{
        if((n & 0x0FE) == 0x0FE)
          i += 7;
        else if((n & 0x0FC) == 0x0FC)
          i += 6;
        else if((n & 0x0F8) == 0x0F8)
          i += 5;
        else if((n & 0x0F0) == 0x0F0)
          i += 4;
        else if((n & 0x0E0) == 0x0E0)
          i += 3;
        else if((n & 0x0C0) == 0x0C0)
          i += 2;
        else if((n & 0x080) == 0x080)
          i += 1;
        break;
      }
    }
    return i;
  }

  /**
   * Sets n consecutive bits starting at bit offset, with a read-modify-write per bit, so bits that
   * are already set stay set.
   */
  public void write(int offset, int n) throws IOException {
    for(int i=0; i<n; i++){
      int index = offset + i;
      int byteIndex = index / 8;
      int bitIndex = index % 8;
      raf.seek(byteIndex);
      byte b = (byte)raf.read();
      b = (byte)(b | BIT_MASKS[bitIndex]);
      raf.seek(byteIndex);
      raf.writeByte(b);
    }
  }
}
