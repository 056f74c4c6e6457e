/*
 * Keeps the list of requested DownloadFile entries and merges those with the same hash and length
 * into one shared DownloadTask. Adding the first file for a piece of content creates its task and
 * sets the event that waitForDownloadTask waits on. Removing a task's last file interrupts the
 * task, and the event is reset when no tasks remain, or on clearDownload and reset. The task list
 * is kept sorted with the longest content first.
 */
package com.obreria.p2p.task;

import com.obreria.p2p.core.thread.ManualResetEvent;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskManager {

  private LinkedList<DownloadTask> downloadTasks = new LinkedList<DownloadTask>();
  private LinkedList<DownloadFile> downloadFiles = new LinkedList<DownloadFile>();
  ManualResetEvent hasDownloadTaskEvent = new ManualResetEvent(false);

  /**
   * Linear scan matching hash bytes and length; addDownload reuses a task it finds, so each pair
   * maps to at most one task.
   */
  private DownloadTask findTask(byte[] hash, long length){
    DownloadTask task = null;
    Iterator<DownloadTask> iterator = downloadTasks.iterator();
    while(iterator.hasNext()){
      DownloadTask dt = iterator.next();
      if(Arrays.equals(hash, dt.getHash()) && length == dt.getLength()){
        task = dt;
      }
    }
    return task;
  }

  public synchronized void addDownload(List<DownloadFile> fileList){
    for(DownloadFile dl : fileList){
      addDownload(dl);
    }
  }

  public synchronized void clearDownload(){
    Iterator<DownloadTask> iterator = downloadTasks.iterator();
    while(iterator.hasNext()){
      DownloadTask dt = iterator.next();
      dt.interrupt();
    }
    downloadTasks.clear();
    downloadFiles.clear();
    hasDownloadTaskEvent.reset();
  }

  /**
   * Returns a snapshot array, so callers can iterate over it without holding the lock.
   */
  public synchronized DownloadTask[] downlaodTaskArray(){
    DownloadTask[] taskArray = new DownloadTask[this.downloadTasks.size()];
    return downloadTasks.toArray(taskArray);
  }

  public synchronized DownloadTask findDownload(byte[] hash, long length){
    return findTask(hash, length);
  }

  /**
   * Each removal takes the lock on its own, so other calls may run between them.
   */
  public void removeDownload(List<DownloadFile> fileList){
    for(DownloadFile dl : fileList){
      removeDownload(dl);
    }
  }

  public synchronized void reset(){
    downloadFiles.clear();
    Iterator<DownloadTask> iterator = downloadTasks.iterator();
    while(iterator.hasNext()){
      DownloadTask dt = iterator.next();
      dt.interrupt();
    }
    downloadTasks.clear();
    hasDownloadTaskEvent.reset();
  }

  public void waitForDownloadTask(){
    hasDownloadTaskEvent.waitOne();
  }

  public synchronized void removeDownload(DownloadFile downloadFile){
    DownloadTask task = findTask(downloadFile.getHash(), downloadFile.getLength());
    if(task != null){
      // The task is dropped only when no DownloadFile refers to it any more.
      task.fileList().remove(downloadFile);
      if(task.fileList().size() == 0){
        task.interrupt();
        downloadTasks.remove(task);
        if(downloadTasks.size() == 0)
        	hasDownloadTaskEvent.reset();
      }
    }
    this.downloadFiles.remove(downloadFile);
  }

  public synchronized void addDownload(DownloadFile downloadFile) {
    this.downloadFiles.add(downloadFile);

    DownloadTask task = findTask(downloadFile.getHash(), downloadFile.getLength());
    if(task == null){
      task = new DownloadTask();
      task.setHash(downloadFile.getHash());
      task.setLength(downloadFile.getLength());
      task.setSrc(downloadFile.getSrc());
      // push puts the task at the front, but the sort below reorders the list by length anyway.
      downloadTasks.push(task);
      hasDownloadTaskEvent.set();
    }
    task.fileList().add(downloadFile);
    downloadFile.setTask(task);

    // sort according to file length desc
    Collections.sort(downloadTasks, new Comparator<DownloadTask>(){
      public int compare(DownloadTask o1, DownloadTask o2){
        return Long.compare(o2.getLength(), o1.getLength());
      }
    });
  }
}
