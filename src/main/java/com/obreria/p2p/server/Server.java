/*
 * Owns the single UDP socket and the four worker threads, and holds the state they share: server
 * address, device id, assigned id, registration event, P2P switch and speed limits. send and
 * receive classify each packet as LAN or not by address. They then wait in 2 ms steps until
 * SpeedManager admits its length under the matching limit, and record the bytes and activity
 * times. start creates the socket and then the threads, and stop clears registration, closes the
 * socket, and shuts down and joins each thread.
 */
package com.obreria.p2p.server;

import com.obreria.p2p.core.network.AddressUtil;
import com.obreria.p2p.core.thread.ManualResetEvent;
import com.obreria.p2p.speed.SpeedManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;

public class Server {
	private SocketAddress address = null;
	private byte[] localAddress = null;
	private int localPort = 0;
	private DatagramSocket socket = null;
	/**
	 * Manual-reset event, so once set it stays set for every isRegistered call until
	 * markRegistered(false) resets it.
	 */
	private ManualResetEvent registeredEvent;

	/**
	 * Limits indexed by the type constants at the end of the class; volatile because setSpeedLimit
	 * and the worker threads run on different threads.
	 */
	private volatile int httpDown = 0;
	private volatile int udpUp = 0;
	private volatile int udpDown = 0;
	private volatile int udpLocalUp = 0;
	private volatile int udpLocalDown = 0;

	private boolean p2pEnabled = false;

	private String deviceId = "";
	private int id = -1;

	private MasterThread masterThread;
	private ListenThread listenThread;
	private DownloadThread downloadThread;
	private HttpThread httpThread;

	private long keepAliveResponseTime = 0;
	private volatile long activeTime = 0; // 绝对活跃
	private volatile long lastSendTime = 0; // 相对活跃
	private volatile long lastReceiveTime = 0; // 相对活跃

	public Server() {
		registeredEvent = new ManualResetEvent(false);
	}

	public SocketAddress getAddress() {
		return address;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getId() {
		return id;
	}

	public int getLanPort() {
		// Port of the socket bound in start(), which is chosen by the system.
		return socket.getLocalPort();
	}

	public byte[] getLocalAddress() {
		return localAddress;
	}

	public int getLocalPort() {
		return localPort;
	}

	public int getSpeedLimit(int type) {
		int speedLimit = 0;
		switch (type) {
		case HttpDown:
			speedLimit = httpDown;
			break;
		case UdpUp:
			speedLimit = udpUp;
			break;
		case UdpDown:
			speedLimit = udpDown;
			break;
		case UdpLocalUp:
			speedLimit = udpLocalUp;
			break;
		case UdpLocalDown:
			speedLimit = udpLocalDown;
			break;
		default:
			// Any type outside 0–4 yields a limit of 0.
			speedLimit = 0;
			break;
		}
		return speedLimit;
	}

	public boolean isHttpEnabled() {
		// HTTP counts as enabled only when its limit is positive.
		return httpDown > 0;
	}

	public boolean isP2PEnabled() {
		return p2pEnabled;
	}

	public boolean isRegistered() {
		return registeredEvent.waitOne(10);
	}

	public synchronized void markRegistered(boolean value) {
		if (value) {
			registeredEvent.set();
		} else {
			registeredEvent.reset();
		}
	}

	/**
	 * 接收
	 * 
	 * @throws InterruptedException
	 */
	public void receive(DatagramPacket packet) throws IOException,
			InterruptedException {
		// Throttling happens after the datagram is read, so a limit delays how fast packets are
		// handed on, not the socket read itself.
		socket.receive(packet);

		int type = UdpDown;
		// The sender's address picks either the LAN or the wider download limit.
		if (AddressUtil.isLan(packet.getAddress())) {
			type = UdpLocalDown;
		}

		int length = packet.getLength();
		int speedLimit = getSpeedLimit(type);
		while (!SpeedManager.instance().canDo(type, length, speedLimit)) {
			Thread.sleep(2);
		}
		SpeedManager.instance().update(type, length);

		activeTime = lastReceiveTime = System.currentTimeMillis();
	}

	public synchronized void recordKeepAliveResponseTime() {
		keepAliveResponseTime = System.currentTimeMillis();
	}

	/**
	 * 发送
	 * 
	 * @throws InterruptedException
	 */
	public void send(DatagramPacket packet) throws IOException,
			InterruptedException {
		int type = UdpUp;
		if (AddressUtil.isLan(packet.getAddress())) {
			type = UdpLocalUp;
		}

		int length = packet.getLength();
		int speedLimit = getSpeedLimit(type);
		// Unlike receive, the wait happens before the packet leaves the socket.
		while (!SpeedManager.instance().canDo(type, length, speedLimit)) {
			Thread.sleep(2);
		}
		socket.send(packet);
		SpeedManager.instance().update(type, length);

		// activeTime is shared by sends and receives, while lastSendTime and lastReceiveTime track
		// each direction separately.
		activeTime = lastSendTime = System.currentTimeMillis();
	}

	public void setAddress(SocketAddress address) {
		this.address = address;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLocalEndPoint(byte[] localAddress, int localPort) {
		this.localAddress = localAddress;
		this.localPort = localPort;
	}

	public void setP2PEnabled(boolean p2pEnabled) {
		this.p2pEnabled = p2pEnabled;
	}

	public void setSpeedLimit(int httpDown, int udpUp, int udpDown,
			int udpLocalUp, int udpLocalDown) {
		this.httpDown = httpDown;
		this.udpUp = udpUp;
		this.udpDown = udpDown;

		this.udpLocalDown = udpLocalDown;
		this.udpLocalUp = udpLocalUp;
	}

	/**
	 * 程序启动
	 */
	public void start() {
		// A second start keeps the running socket and threads.
		if (socket != null) {
			return;
		}
		try {
			// Bound to a port chosen by the system; the 8 MiB buffers are requests that the OS may
			// reduce.
			socket = new DatagramSocket();
			socket.setReceiveBufferSize(8 * 1024 * 1024);
			socket.setSendBufferSize(8 * 1024 * 1024);
			// Makes receive throw SocketTimeoutException after 60 s of silence, which the listen
			// thread prints and then loops.
			socket.setSoTimeout(60000);

			masterThread = new MasterThread();
			listenThread = new ListenThread();
			httpThread = new HttpThread();
			downloadThread = new DownloadThread();

			// The threads start only after the socket exists and is configured, because the listen
			// thread's receive reads from it.
			masterThread.start();
			listenThread.start();
			httpThread.start();
			downloadThread.start();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 程序停止
	 */
	public void stop() {
		// The next start registers again, with the id and tracker it then has.
		markRegistered(false);

		// 关闭socket
		if (socket != null) {
			try {
				// Closing first makes any receive in progress fail, so the listen thread can get
				// back to its shutdown check.
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			socket = null;
		}

		// 关闭服务器线程
		if (masterThread != null) {
			masterThread.shutdown();
			try {
				// join waits for the thread to leave its loop; the interrupt in shutdown() cuts
				// short any sleep or wait it is in.
				masterThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			masterThread = null;
		}

		// 关闭监听服务线程
		if (listenThread != null) {
			listenThread.shutdown();
			try {
				listenThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			listenThread = null;
		}

		// 关闭下载服务
		if (downloadThread != null) {
			downloadThread.shutdown();
			try {
				downloadThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			downloadThread = null;
		}

		// 关闭http下载服务
		if (httpThread != null) {
			httpThread.shutdown();
			try {
				httpThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			httpThread = null;
		}

	}

	// 限速类型
	public static final int HttpDown = 0;
	/**
	 * Codes accepted by getSpeedLimit and passed to SpeedManager as the traffic type.
	 */
	public static final int UdpUp = 1;
	public static final int UdpDown = 2;
	public static final int UdpLocalUp = 3;
	public static final int UdpLocalDown = 4;

}
