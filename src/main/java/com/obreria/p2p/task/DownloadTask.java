/*
 * Downloads one piece of content, identified by a hash and a byte length, into a work file in
 * 1024-byte packets, then delivers it to every destination path in fileList. start either finds a
 * local copy already recorded in the database, or opens the work file and an IndexFile bitmap so
 * an earlier run can resume. getMetaHttp and getMetaUdp split the remaining range into
 * DownloadMeta requests, kept in metaList in offset order. handleData and handleProblem consume
 * the replies, and finish verifies the hash and copies or moves the result. The request methods
 * and reply handlers lock on the task, while the volatile flags are read without the lock.
 */
package com.obreria.p2p.task;

import com.obreria.p2p.constant.MessageType;
import android.util.Log;

import com.obreria.p2p.Module;
import com.obreria.p2p.constant.ExceptionConstant;
import com.obreria.p2p.peer.Peer;
import com.obreria.p2p.server.Server;
import com.obreria.p2p.sqlite.SqlManager;
import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.HashUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DownloadTask {

  private byte[] hash;
  private String hashStr;
  private long length;
  private String src;
  private volatile boolean started = false;
  private long startTime = 0;
  private long findSourceTime = 0;
  private volatile boolean completed = false;
  private volatile boolean finished = false;
  private volatile boolean interrupted = false;
  private List<DownloadFile> fileList = new LinkedList<DownloadFile>();
  private List<DownloadMeta> metaList = null;
  private String dataFileName;
  private RandomAccessFile dataFile;

  private String indexFileName;
  private IndexFile indexFile;

  /**
   * packetCount is the number of 1024-byte packets, the last one possibly short. receiveCount adds
   * up the packets stored, readyCount is the contiguous prefix the index file reports, and cursor
   * is the first packet not yet handed out in a meta.
   */
  private long packetCount = 0;
  private long receiveCount = 0;
  private long readyCount = 0;
  private long cursor = 0;
  private boolean fileAlreadyExists = false;

  /**
   * downloadTry counts the start calls that reached the work file; exception collects bit flags,
   * such as 2 after a hash mismatch in finishRemote.
   */
  private int downloadTry = 0;
  private int exception = 0;

  /**
   * Hashes the whole work file with HashUtil and compares the result with the expected hash.
   */
  private boolean checkDataFile() {
    byte[] hash2 =  HashUtil.fileToHash(dataFile);
    return Arrays.equals(hash, hash2);
  }

  /**
   * Asks the database for files already recorded with the same hash and length; the first path
   * found becomes the source.
   */
  private String checkFileAlreadyExists() {
    SqlManager sqlManager = Module.instance().sqlManager();
    List<String> fileList = sqlManager.findExistedFilePath(hash, length);
    if(fileList != null && fileList.size() > 0)
      return fileList.get(0);
    return null;
  }

  /** Renames, or copies and deletes where the rename can't cross file systems. */
  private void moveFile(File src, String dst) throws IOException {
    if(src.renameTo(new File(dst)))
      return;
    RandomAccessFile in = new RandomAccessFile(src, "r");
    try {
      copyFile(in, dst);
    } finally {
      in.close();
    }
    // The source is deleted only after the copy has finished and been closed; a failed copy throws
    // before this line.
    src.delete();
  }

  /**
   * Replaces dst with a full copy of src, read from its start. A destination that can't be
   * deleted, or a parent directory that can't be created, raises IOException. src stays open with
   * its position left at the end.
   */
  private void copyFile(RandomAccessFile src, String dst) throws IOException {
    File file = new File(dst);
    if(file.exists()){
      File willDelete = new File(dst);
      if(!willDelete.delete())
        throw new IOException();
    }else{
      File dstParentFile = file.getParentFile();
      if(!dstParentFile.exists()){
        if(!dstParentFile.mkdirs())
          throw new IOException();
      }
    }

    // Rewinds because the same open dataFile is copied to several destinations in turn.
    src.seek(0L);
    OutputStream out = null;
    try {
      out = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      int read;
      while((read = src.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    }
    finally {
      if(out != null)
        out.close();
    }
  }

  /**
   * Opens the file in "rwd" mode so each write of content reaches storage synchronously. setLength
   * sizes it to the full length, which keeps data from an earlier run when the size already
   * matches.
   */
  private RandomAccessFile createOrOpenFile(String fileName, long length) throws IOException {
    File file = new File(fileName);
    if(!file.exists()) {
      File parent = file.getParentFile();
      if(!parent.exists()){
        if(!parent.mkdirs())
          throw new IOException();
      }
      if(!file.createNewFile())
        throw new IOException();
    }

    RandomAccessFile f = new RandomAccessFile(file, "rwd");
    f.setLength(length);
    return f;
  }

  /**
   * Binary search by offset that returns a meta only when both offset and length match exactly. It
   * relies on metaList being sorted by offset, which holds because new metas are appended at
   * increasing cursor positions and reviveMeta re-sorts.
   */
  private DownloadMeta findMeta(long offset, int len) {
    int low = 0;
    int high = metaList.size() - 1;
    while(low <= high){
      int mid = (low+high)/2;
      DownloadMeta meta = metaList.get(mid);
      if(meta.getOffset() == offset && meta.getLen() == len){
        return meta;
      }else if(offset < meta.getOffset()){
        high = mid - 1;
      }else{
        low = mid + 1;
      }
    }
    return null;
  }

  /**
   * Used when start found an existing copy: copies it to each destination other than itself and
   * records each new path in the database, then closes the source.
   */
  private void finishLocal() throws IOException {
    SqlManager sqlManager = Module.instance().sqlManager();
    for(int i=0; i<fileList.size(); i++){
      String dstFileName = fileList.get(i).getDst();
      if(dstFileName.equals(dataFileName))
        continue;
      copyFile(dataFile, dstFileName);
      sqlManager.add(hash, length, dstFileName);
    }
    dataFile.close();
    dataFile = null;
    finished = true;
  }

  private void finishRemote() throws IOException {
    // The download counts as done only when every bit in the index is set; otherwise completed is
    // cleared so that more requests are issued.
    boolean allok = indexFile.check();
    if(!allok){
      completed = false;
      return;
    }

    // On a hash mismatch the work and index files are deleted and the task returns to its
    // unstarted state, so a later start begins from zero. downloadTry is kept, so hasException can
    // stop the retries.
    if(!checkDataFile()){
      dataFile.close();
      File f = new File(dataFileName);
      f.delete();
      dataFile = null;

      indexFile.close();
      indexFile.delete();
      indexFile = null;

      started = false;
      startTime = 0;
      findSourceTime = 0;
      completed = false;
      finished = false;
      interrupted = false;
      metaList.clear();
      fileAlreadyExists = false;

      exception |= 2;

      return;
    }

    SqlManager sqlManager = Module.instance().sqlManager();
    for(int i=0; i<fileList.size(); i++){
      String dstFileName = fileList.get(i).getDst();
      // Every destination except the last gets a copy, and the last receives the work file itself
      // by rename. The copies must therefore come first, while dataFile is still open.
      if(i < fileList.size()-1) {
        // copy file
        copyFile(dataFile, dstFileName);
      }else {
        // rename file
        dataFile.close();
        dataFile = null;

        File dst = new File(dstFileName);
        if(!dst.getParentFile().exists())
          dst.getParentFile().mkdirs();
        // Destinations under pure_app/schedule/json/ are redirected to the matching
        // pure_app/schedule/temp/json path, and that temp path is the one recorded in the
        // database.
        if (dst.getAbsolutePath().contains("pure_app/schedule/json/")) {// schedule json files are placed in the temp directory
          String tempUrl = dstFileName.replace("pure_app/schedule/json", "pure_app/schedule/temp/json");
          File temp = new File(tempUrl);
          if (!temp.getParentFile().exists())
            temp.getParentFile().mkdirs();
          Log.i("DownloadTask", "temp: " + tempUrl);
          File src = new File(dataFileName);
          moveFile(src, tempUrl);
          sqlManager.add(hash, length, tempUrl);
        } else if (dst.getAbsolutePath().endsWith("JPG")) {
          File src = new File(dataFileName);
          moveFile(src, dstFileName);
          sqlManager.add(hash, length, dstFileName);
        } else {
          File src = new File(dataFileName);
          moveFile(src, dstFileName);
          sqlManager.add(hash, length, dstFileName);
        }
      }
    }

    // Removes the index file, and drops this content from the peer manager once the result is
    // delivered.
    indexFile.close();
    indexFile = null;
    File idx = new File(indexFileName);
    if(idx.exists())
      idx.delete();

    finished = true;

    Module.instance().peerManager().remove(hash, length);
  }

  public boolean completed() {
    return completed;
  }

  public List<DownloadFile> fileList() {
    return fileList;
  }

  /**
   * Asks the server for peers holding this content, at most once every 60 seconds. The datagram is
   * the request type byte, the raw hash bytes and the length as an 8-byte big-endian long.
   * findSourceTime is updated only after the send succeeds.
   */
  public void findSource() throws IOException, InterruptedException {
    long now = System.currentTimeMillis();
    if(now - findSourceTime < 60 * 1000)
      return;

    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(ba);

    stream.writeByte(MessageType.P2P_DOWNLOAD_SOURCES_REQUEST);
    stream.write(hash);
    stream.writeLong(length);

    byte[] data = ba.toByteArray();
    Server server = Module.instance().server();
    DatagramPacket packet = new DatagramPacket(data, data.length, server.getAddress());
    server.send(packet);

    findSourceTime = System.currentTimeMillis();
  }

  /**
   * Takes the local path when start found an existing copy; otherwise it verifies and delivers the
   * downloaded work file.
   */
  public void finish() throws IOException {
    if(fileAlreadyExists) {
      finishLocal();
    }else {
      finishRemote();
    }
  }

  public boolean finished() {
    return finished;
  }

  public int getException() {
    return exception;
  }

  public byte[] getHash() {
    return hash;
  }

  public long getLength() {
    return length;
  }

  /**
   * Hands out at most one HTTP request at a time. A failed HTTP meta is retried while it still has
   * chances and is marked dead otherwise, and any live HTTP meta that has not failed counts as
   * pending, so null is returned.
   */
  public synchronized DownloadMeta getMetaHttp() {
    if(completed)
      return null;

    if(metaList.size() > 0) {
      DownloadMeta meta = null;
      for(int i = 0; i < metaList.size(); i++) {
        meta = metaList.get(i);

        if(!meta.isHttp())
          continue;

        if(meta.isDead())
          continue;

        if(meta.httpFailed()){
          if(meta.canRetry()){
            // change to next chance
            meta.setHttpError(false);
            return meta;
          }else{
            // mark as dead
            meta.markDead();
          }
        }else{
          // has task pending
          return null;
        }
      }
    }

    Server server = Module.instance().server();
    if(!server.isHttpEnabled())
      return null;

    // Chunk size starts at 1 MiB and shrinks to 30 times the speed limit, rounded down to a whole
    // KiB and never below 1 KiB. For example, a limit of 20000 gives 600000, rounded to 599040,
    // which is 585 packets.
    if(cursor < packetCount) {
      int size = 1024 * 1024;
      long speed = server.getSpeedLimit(Server.HttpDown);
      if((30 * speed) < size) {
        size = (int)(30 * speed);
        if(size % 1024 != 0){
          int n = size / 1024;
          size = n * 1024;
        }
      }
      if(size < 1024)
        size = 1024;

      DownloadMeta meta = new DownloadMeta();
      meta.setHttp(true);
      long offset = cursor * 1024;
      meta.setOffset(offset);
      int length = size;
      // The last chunk is clipped to the content length, and cursor advances by the clipped size
      // in packets, with a short tail counted as one packet.
      if(offset + length > this.length){
        length = (int)(this.length - offset);
      }
      meta.setLen(length);
      meta.setTask(this);
      int n = length / 1024;
      if(length % 1024 > 0)
        n++;
      cursor += n;

      metaList.add(meta);
      return meta;
    }
    return null;
  }

  /**
   * Returns the metas to send over UDP: existing ones not yet assigned to a peer, plus timed-out
   * ones that may still retry, whose peer is charged a timeout. Metas with no retries left are
   * marked dead.
   */
  public synchronized List<DownloadMeta> getMetaUdp(List<Peer> peerList) {
    if(completed)
      return null;

    List<DownloadMeta> list = new LinkedList<DownloadMeta>();
    if(metaList.size() > 0){
      for(int i=0; i<metaList.size(); i++){
        DownloadMeta meta = metaList.get(i);
        if(meta.isHttp())
          continue;
        if(meta.isDead())
          continue;

        if(peerList.size() == 0)
          meta.markDead();

        if(meta.getPeer() == null){
          list.add(meta);
        }else{
          if(meta.udpFailed()) {
            // retry
            Peer peer = meta.getPeer();
            peer.packetTimeout();

            if(meta.canRetry()){
              list.add(meta);
            }else{
              // mark as dead
              meta.markDead();
            }
          }
        }
      }
    }

    // New metas are created only until metaList holds 50 entries, and none are created when there
    // are no peers.
    int n = 50 - metaList.size();
    while(cursor < packetCount && n > 0) {
      if(peerList.size() == 0)
        break;
      Peer peer = Peer.select(peerList);

      DownloadMeta meta = new DownloadMeta();
      long offset = cursor * 1024;
      meta.setOffset(offset);

      // Each UDP request covers one packet, or 8 packets for a LAN peer. For example, with length
      // 10000 and cursor 9 the offset is 9216 and the length is clipped to 784, still one packet.
      int length = 1024;
      if(peer != null) {
        meta.setPeer(peer);
        if(peer.isLan()) {
          length = 8 * 1024;
        }
      }
      if(offset + length > this.length) {
        length = (int)(this.length - offset);
      }
      meta.setLen(length);
      meta.setTask(this);
      int packets = length / 1024;
      if(length % 1024 > 0)
        packets++;
      cursor += packets;

      metaList.add(meta);
      list.add(meta);
      n--;
    }
    return list;
  }

  /**
   * Progress is received packets over total packets, held at 0.98 until every packet is confirmed
   * and at 0.99 until finish has delivered the files.
   */
  public float getProgress() {
    if(!started)
      return 0.0f;
    if(finished)
      return 1.0f;

    float f = 1.0f;
    if(packetCount > 0)
      f = (float)receiveCount / (float)packetCount;
    if(f >= 1.0f && !completed)
      f = 0.98f;
    else if(f >= 1.0f && !finished)
      f = 0.99f;

    return f;
  }

  public String getSrc() {
    return src;
  }

  /**
   * Accepts a reply only at a packet boundary, and only with a length that is whole packets or
   * equals the content's final partial remainder. An outstanding meta must also match it exactly;
   * anything else is dropped without notice.
   */
  public synchronized void handleData(long offset, int len, byte[] data) throws IOException {
    if(fileAlreadyExists)
      return;

    if(completed)
      return;

    if(offset % 1024 != 0L)
      return;

    if((len % 1024 != 0) && (len % 1024 != (int)(length % 1024)))
      return;

    DownloadMeta meta = findMeta(offset, len);
    if(meta == null)
      return;

    // Marks the packets in the index; for example, offset 9216 with length 784 sets bit 9 only.
    dataFile.seek(offset);
    dataFile.write(data);
    int index = (int)(offset / 1024L);
    int n = len / 1024;
    if(len % 1024 > 0)
      n++;
    indexFile.write(index, n);

    receiveCount += n;
    readyCount = indexFile.getReadyCount();

    // Once the meta is removed, a repeated reply for the same range no longer matches and is
    // ignored.
    metaList.remove(meta);

    // Completion is judged by the index file's contiguous prefix of ready packets, not by
    // receiveCount.
    if(readyCount == packetCount)
      completed = true;

    Peer peer = meta.getPeer();
    if(peer != null)
      peer.packetReceive(len, meta.responseTime());
  }

  /**
   * Only UDP metas react. Flag 2 gives the meta another chance, passing 5000 when fewer than 50
   * metas exist and 0 otherwise, and every matched problem is reported to the meta's peer.
   */
  public synchronized void handleProblem(long offset, int len, byte flag) {
    DownloadMeta meta = findMeta(offset, len);
    if(meta == null)
      return;

    if(meta.isHttp())
      return;

    if(flag == 0) {
      // do nothing
    }else if(flag == 1) {
      // do nothing
    }else if(flag == 2) {
      // reset the timeout time
      long t = (metaList.size() < 50) ? 5000L : 0;
      meta.oneMoreUdpChance(t);
    }

    Peer peer = meta.getPeer();
    if(peer != null)
      peer.packetProblem();
  }

  /**
   * Errors count only after at least five start attempts; ExceptionConstant evaluates the flags
   * themselves.
   */
  public boolean hasException() {
    return downloadTry >= 5 && ExceptionConstant.exception(exception);
  }

  /**
   * Closes the files and clears the pending requests, ignoring close errors so that interruption
   * always completes.
   */
  public synchronized void interrupt() {
    interrupted = true;
    if(metaList != null)
      metaList.clear();
    if(indexFile != null){
      try{indexFile.close();}catch(IOException ex){}
      indexFile = null;
    }
    if(dataFile != null){
      try{dataFile.close();}catch(IOException ex){}
      dataFile = null;
    }
  }

  public boolean interrupted() {
    return interrupted;
  }

  /**
   * Replaces each dead meta with the list its revive returns, and removes the meta's peer from the
   * peer manager when that peer is no longer active.
   */
  public synchronized void reviveMeta() {
    LinkedList<DownloadMeta> list = new LinkedList<DownloadMeta>();
    for(DownloadMeta meta : metaList){
      if(meta.isDead()){
        list.add(meta);
        Peer peer = meta.getPeer();
        if(peer != null && !peer.isActive()){
          Module.instance().peerManager().remove(peer);
        }
      }
    }
    metaList.removeAll(list);
    for(DownloadMeta old : list){
      List<DownloadMeta> metaList = old.revive();
      DownloadTask.this.metaList.addAll(metaList);
    }
    // findMeta's binary search needs the list in offset order.
    metaList.sort((a, b) -> Long.compare(a.getOffset(), b.getOffset()));
  }

  public void setHash(byte[] hash) {
    this.hash = hash;
    this.hashStr = ByteArrayTool.bytesToHexString(hash);
  }

  public void setLength(long length) {
    this.length = length;
  }

  public void setSrc(String src) {
    this.src = src;
  }

  /**
   * A task with too many failed attempts is marked interrupted instead of being started.
   */
  public void start() throws IOException {
    if(hasException()){
      interrupted = true;
      return;
    }

    String existFileName = checkFileAlreadyExists();
    // A recorded local copy is opened read-only and the task is marked completed at once, with no
    // index file.
    if(existFileName != null){
      this.fileAlreadyExists = true;
      this.dataFileName = existFileName;
      this.dataFile = new RandomAccessFile(existFileName, "r");
      this.started = true;
      this.startTime = System.currentTimeMillis();
      this.completed = true;
      return;
    }

    this.metaList = new LinkedList<DownloadMeta>();

    Module module = Module.instance();
    // The work file is named after the hex hash and the length, so a restart for the same content
    // reopens the same files.
    String fileName = module.getWorkDirectory() + "/" + hashStr + "." + length;
    this.dataFileName = fileName;
    this.dataFile = createOrOpenFile(fileName, length);

    this.indexFileName = fileName + ".ndx";
    // For example, a length of 2500 gives 3 packets, the last one holding 452 bytes.
    this.packetCount = length / 1024L;
    if((length % 1024L) > 0L)
      this.packetCount++;
    this.indexFile = IndexFile.create(indexFileName, packetCount);
    this.readyCount = indexFile.getReadyCount();
    // Resumes after the packets already marked in the index; metaList starts empty, so only the
    // range from cursor onward is requested.
    this.cursor = readyCount;
    this.receiveCount = readyCount;

    if(this.readyCount == packetCount)
      this.completed = true;

    this.startTime = System.currentTimeMillis();
    this.started = true;
    downloadTry++;
  }

  public boolean started() {
    return started;
  }
}
