/*
 * Records one file that a peer advertises, keyed by hash and length, plus whether its availability
 * is known and when it was last queried.
 */
package com.obreria.p2p.peer;

public final class PeerFile {

	private byte[] hash;

	private long length;

	private boolean available = false;

	private boolean sure = false;

	private long enquireTime = 0;

	public PeerFile(byte[] hash, long length) {
		super();
		this.hash = hash;
		this.length = length;
	}

	public long getEnquireTime() {
		return enquireTime;
	}

	public byte[] getHash() {
		return hash;
	}

	public long getLength() {
		return length;
	}

	/**
	 * 文件是否可用，在查询后有效
	 */
	public boolean isAvailable() {
		return available;
	}

	/**
	 * available是否已确定
	 */
	public boolean isSure() {
		return sure;
	}

	/**
	 * Setting availability also marks it settled, which stops enquireFile from asking about this
	 * file again.
	 */
	public void setAvailable(boolean available) {
		this.available = available;
		this.sure = true;
	}

	public void setEnquireTime() {
		enquireTime = System.currentTimeMillis();
	}
}
