/*
 * Describes one file to download (name, source, destination, expected length, hash and a
 * caller-defined tag) and holds the DownloadTask doing the work, to which progress and error
 * queries are delegated.
 */
package com.obreria.p2p.task;

public final class DownloadFile {
	private String name;
	private String src;
	private String dst;
	private Object tag;
	private long length;
	private byte[] hash;
	private DownloadTask task;
	
	
	
	/**
	 * Destination
	 */
	public String getDst() {
		return dst;
	}
	/**
	 * This and hasException need setTask to have been called first.
	 */
	public int getException() {
		return task.getException();
	}
	public byte[] getHash() {
		return hash;
	}
	/**
	 * Full Length
	 */
	public long getLength() {
		return length;
	}
	public String getName() {
		return name;
	}
	/**
	 * Any exception, including one from a task not yet set, yields 0 instead of propagating.
	 */
	public float getProgress() {
		try {
			return this.task.getProgress();
		} 
		catch (Exception e) {
			return 0F;
		}
	}
	/**
	 * Origin
	 */
	public String getSrc() {
		return src;
	}
	public Object getTag() {
		return tag;
	}
	public DownloadTask getTask() {
		return task;
	}
	public boolean hasException() {
		return task.hasException();
	}
	public void setDst(String dst) {
		this.dst = dst;
	}
	public void setHash(byte[] hash) {
		this.hash = hash;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public void setTask(DownloadTask task) {
		this.task = task;
	}
	
	
}
