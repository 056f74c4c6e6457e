/*
 * Represents one byte range of a DownloadTask's file and fetches it either with an HTTP(S) Range
 * request or by sending a UDP download request to a peer. The HTTP path reads the whole range
 * under a speed limit and hands it to the task; the UDP path only sends the request. Callers
 * follow the outcome through the attempt count and request time, and revive splits a dead range
 * into 1024-byte pieces for another round.
 */
package com.obreria.p2p.task;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.Module;
import com.obreria.p2p.peer.Peer;
import com.obreria.p2p.server.Server;
import com.obreria.p2p.speed.SpeedManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.SocketAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class DownloadMeta {
	
	/** 分片数据的偏移值 */
	private long offset;		
	/** 分片数据的长度 */
	private int len;		
	/** 分片数据所对应的Task */
	private DownloadTask task;
	/** 对等方 */
	private Peer peer;
	/** 请求次数 */
	private volatile int execution = 0;
	/** 是否是从HTTP(s)下载 */
	private boolean http = false;
	/** HTTP是否失败 */
	private volatile boolean httpError = false;
	/** 请求时间 */
	private volatile long requestTime = 0L;
	/** 创建时间 */
	private long createTime = 0L;
	/** 是否已死 */
	private volatile boolean dead = false;
	
	/**
	 * HTTPS checked against the platform's trusted certificates
	 */
	private SSLSocketFactory trustAllHosts() {
		// On a TLS setup exception the trace is printed and null is returned.
		SSLSocketFactory ssLSocketFactory = null;

		try {
			SSLContext sSLContext = SSLContext.getInstance("TLS");
			sSLContext.init(null, null, new SecureRandom());
			ssLSocketFactory = sSLContext.getSocketFactory();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return ssLSocketFactory;
	}
	
	/**
	 * 构造函数
	 */
	public DownloadMeta() {
		this.createTime = System.currentTimeMillis();
	}
	
	/**
	 * 可否重试
	 */
	public boolean canRetry() {
		// Each http or udp call adds one attempt; oneMoreUdpChance takes one back.
		return this.execution < 5;
	}

	public int getLen() {
		return len;
	}

	public long getOffset() {
		return offset;
	}

	public Peer getPeer() {
		return peer;
	}
	
	/**
	 * 从HTTP方式请求
	 * @throws InterruptedException 
	 */
	public void http() throws InterruptedException {
		// Counted and timestamped first, so a request that then throws still counts as an attempt.
		this.execution++;
		this.requestTime = System.currentTimeMillis();
		Server server = Module.instance().server();
		if (!server.isHttpEnabled()) {
			// A count of 5 makes canRetry false at once.
			this.execution = 5;
			this.httpError = true;
			return;
		}
		try {
			long start = this.offset;
			// Range ends are inclusive: offset 3000 with len 1024 asks for bytes=3000-4023.
			long end = this.offset + this.len - 1;
			URL url = new URL(task.getSrc());			
			if (url.toString().startsWith("https")) {
				SSLSocketFactory sSLSocketFactory = trustAllHosts();
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				conn.setSSLSocketFactory(sSLSocketFactory);
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setAllowUserInteraction(true);
				conn.setRequestProperty("Range", String.format(Locale.CHINA, "bytes=%d-%d", start, end));		
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				// An error status makes getInputStream throw an IOException, caught below. A 200
				// is accepted only when start is 0, since the full body then begins at the chunk's
				// first byte.
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_PARTIAL || (code == HttpURLConnection.HTTP_OK && start == 0)) {
					byte[] data = new byte[this.len];
					// Reads at most 1024 bytes at a time into data at position total. For len 2500
					// that is up to 1024, 1024, then 452; then clen becomes 0, the next read
					// returns 0 and the loop ends.
					int clen = 1024 <= this.len ? 1024 : this.len;
					int total = 0;
					int nTotal = this.len;
					while (true) {				
						int n = bis.read(data, total, clen);
						if (n > 0 && nTotal > 0) {
							total += n;
							nTotal -= n;
							clen = 1024 <= nTotal ? 1024 : nTotal;
						}
						else {
							break;
						}
						// Sleeps in 2 ms steps until SpeedManager allows n more bytes under the
						// server's HTTP download limit.
						while (!SpeedManager.instance().canDo(Server.HttpDown, n, server.getSpeedLimit(Server.HttpDown))) {
							Thread.sleep(2);
						}
						SpeedManager.instance().update(0, n);
					}				
					bis.close();
					// A connection that ends early leaves part of the chunk unread.
					if (nTotal > 0) throw new IOException("chunk ended after " + total + " of " + this.len + " bytes");
					// Only a complete chunk reaches the task and the statistics.
					this.task.handleData(start, this.len, data);
					Module.instance().statManager().http(this.len);
					return;
				}
				else {
					this.httpError = true;
				}
			}
			else {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setAllowUserInteraction(true);
				conn.setRequestProperty("Range", String.format(Locale.CHINA, "bytes=%d-%d", start, end));		
				BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_PARTIAL || (code == HttpURLConnection.HTTP_OK && start == 0)) {
					byte[] data = new byte[this.len];
					int clen = 1024 <= this.len ? 1024 : this.len;
					int total = 0;
					int nTotal = this.len;
					while (true) {				
						int n = bis.read(data, total, clen);
						if (n > 0 && nTotal > 0) {
							total += n;
							nTotal -= n;
							clen = 1024 <= nTotal ? 1024 : nTotal;
						}
						else {
							break;
						}
						while (!SpeedManager.instance().canDo(Server.HttpDown, n, server.getSpeedLimit(Server.HttpDown))) {
							Thread.sleep(2);
						}
						SpeedManager.instance().update(0, n);
					}				
					bis.close();
					// A connection that ends early leaves part of the chunk unread.
					if (nTotal > 0) throw new IOException("chunk ended after " + total + " of " + this.len + " bytes");
					this.task.handleData(start, this.len, data);
					Module.instance().statManager().http(this.len);
					return;
				}
				else {
					this.httpError = true;
				}
			}
		} 
		catch (IOException e) {
			e.printStackTrace();
			this.httpError = true;
		}
		
	}
	
	/**
	 * HTTP(s)下载失败
	 * @return boolean
	 */
	public boolean httpFailed() {		
		// requestTime above 0 means a request was made, or revive marked the piece for HTTP.
		return this.requestTime > 0 && this.httpError;
	}
	
	public boolean isDead() {
		return dead;
		
	}	
	
	/**
	 * 是否从HTTP(s)下载
	 */
	public synchronized boolean isHttp() {
		return http;
	}
	
	public boolean isHttpError() {
		return httpError;
	}
	
	/**
	 * 杀死
	 */
	public void markDead() {
		this.dead = true;
	}
	
	/**
	 * 再给一次机会
	 * @param minus 距离判定超时的剩余毫秒数
	 */
	public void oneMoreUdpChance(long minus) {
		// Takes back one attempt, never going below 0. Moving requestTime makes udpFailed fire
		// after minus more milliseconds: minus 5000 sets it 25000 ms in the past.
		this.execution--;
		if (this.execution < 0) {
			this.execution = 0;
		}
		if (minus > 0) {
			this.requestTime = System.currentTimeMillis() + minus - 30000L;
		}
	}
	
	/**
	 * 响应时间
	 */
	public long responseTime() {
		return System.currentTimeMillis() - this.requestTime;
	}
	
	/**
	 * 复活
	 */
	public List<DownloadMeta> revive() {
		List<DownloadMeta> dms = new LinkedList<>();
		int len = 0;
		// Covers offset up to offset+len in 1024-byte pieces with a shorter last piece: offset
		// 2048 and len 2500 give 2048/1024, 3072/1024 and 4096/452. Pieces share the task but have
		// no peer and no attempts.
		for (long start = this.offset; start < this.offset + this.len; start += len) {
			DownloadMeta dm = new DownloadMeta();
			dm.task = this.task;
			dm.offset = start;
			len = 1024;
			if (start + 1024 > this.offset + this.len) {
				len = (int)(this.offset + this.len - start);
			}
			dm.len = len;
			// Without P2P, a dead HTTP piece is retried over HTTP.
			dm.http = !this.http || !Module.instance().server().isP2PEnabled();
			// A UDP piece becomes HTTP, and a dead HTTP piece becomes non-HTTP when P2P is on.
			// HTTP pieces get a request time and httpError, so httpFailed reports them at once.
			if (dm.http) {
				dm.requestTime = System.currentTimeMillis();
				dm.httpError = true;
			}
			dms.add(dm);
		}
		return dms;
	}
	
	public synchronized void setHttp(boolean http) {
		this.http = http;
	}
	
	public void setHttpError(boolean httpError) {
		this.httpError = httpError;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setPeer(Peer peer) {
		this.peer = peer;
	}
	
	public void setTask(DownloadTask task) {
		this.task = task;
	}
	
	/**
	 * 通过UDP方式请求
	 * @throws InterruptedException 
	 */
	public void udp() throws InterruptedException {
		this.execution++;
		this.requestTime = System.currentTimeMillis();
		
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			// 下载请求报文类型
			dos.writeByte(MessageType.P2P_DOWNLOAD_REQUEST);
			dos.write(this.task.getHash());
			dos.writeLong(this.task.getLength());
			dos.writeLong(this.offset);
			dos.writeInt(this.len);
			byte[] data = baos.toByteArray();
			SocketAddress address = this.peer.getAddress();
			// LAN peers are addressed at their LAN address.
			if (this.peer.isLan()) {
				address = this.peer.getLanAddress();
			}
			DatagramPacket dp = new DatagramPacket(data, data.length, address);	
			Server server = Module.instance().server();
			server.send(dp);
		} catch (IOException e) {
			// A send failure is only printed; the attempt still counts, so udpFailed reports it
			// after 30 seconds.
			e.printStackTrace();
		}
	}

	/**
	 * UDP是否失败
	 */
	public boolean udpFailed() {
		// False before any request; true once more than 30000 ms have passed since requestTime.
		return this.requestTime > 0 && System.currentTimeMillis() - this.requestTime > 30000L;
	}
	
}
