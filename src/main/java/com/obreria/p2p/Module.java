/*
 * Holds the single P2P module: the server, the task, peer and stat managers, the SQL manager and
 * the stored preferences, all built together from one context. begin reads the stored settings and
 * checks the device ID and server address, then starts the server with P2P enabled only if both
 * are valid. end stops the server and then resets the managers, and reset runs end then begin so
 * that changed settings take effect. instance() returns null until createSingleInstance has run.
 */
package com.obreria.p2p;

import android.content.Context;

import com.obreria.p2p.peer.PeerManager;
import com.obreria.p2p.server.Server;
import com.obreria.p2p.sqlite.SqlManager;
import com.obreria.p2p.stat.StatManager;
import com.obreria.p2p.store.AppSharedPreferences;
import com.obreria.p2p.task.TaskManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Singleton
 * 本类不处理和UI有关的内容
 */
public class Module {

	/**
	 * Set once by createSingleInstance; both static accessors lock the class, so all threads see
	 * the same instance.
	 */
	private static Module instance;
	
	private Server server;
	private TaskManager taskManager;
	private PeerManager peerManager;
	private SqlManager sqlManager;
	private StatManager statManager;
	private AppSharedPreferences sharedPreferences;
	
	private Module(Context appC) {
		server = new Server();
		taskManager = new TaskManager();
		peerManager = new PeerManager();
		sqlManager = new SqlManager(appC);
		statManager = new StatManager();
		sharedPreferences = new AppSharedPreferences(appC);
	}
	
	public static synchronized Module instance() {
		return instance;
	}
	
	/**
	 * Later calls return the existing instance and ignore their context.
	 */
	public static synchronized Module createSingleInstance(Context appC) {
		if (null == instance) {
			instance = new Module(appC);
		}
		return instance;
	}

	/** 开始P2P模块 */
	public void begin() {
		//确定基础参数是否准确
		boolean confVal = true;
		int httpDown = this.sharedPreferences.getHttpDown();
		int udpUp = this.sharedPreferences.getUdpUp();
		int udpDown = this.sharedPreferences.getUdpDown();
		int udpLocalUp = this.sharedPreferences.getUdpUpLocal();
		int udpLocalDown = this.sharedPreferences.getUdpDownLocal();
		String deviceID = this.sharedPreferences.getDeviceId();
		
		// A null, empty or whitespace-only device ID disables P2P and skips the address check.
		if (null == deviceID || deviceID.trim().equals("")) {
			confVal = false;
		}
		InetSocketAddress serverAddress = null;
		if (confVal) {
			String address = this.sharedPreferences.getServerAddress();
			int port = this.sharedPreferences.getServerPort();
			// Port 0, port 65535 and anything outside that range disable P2P; 8000, for example,
			// passes.
			if (port <= 0 || port >= 65535) {
				confVal = false;
			} else {
				try {
					// getByName may resolve a host name; any failure disables P2P instead of
					// reaching the caller.
					serverAddress = new InetSocketAddress(InetAddress.getByName(address), port);
				} catch (Exception e) {
					confVal = false;
				}
			}
		}
		
		if (confVal) {
			//start p2p server
			this.server.setDeviceId(deviceID);
			this.server.setAddress(serverAddress);
		}
		// The server is started and the speed limits applied even when P2P is disabled.
		this.server.setP2PEnabled(confVal);
		this.server.setSpeedLimit(httpDown, udpUp, udpDown, udpLocalUp, udpLocalDown);
		this.server.start();
	}
	
	/** 停止P2P模块 */
	public void end() {
		this.server.stop();
		//stop manager
		this.taskManager.reset();
		this.peerManager.reset();
		this.statManager.reset();
	}
	
	public String getWorkDirectory() {
		return this.sharedPreferences.getWorkDirectory();
	}

	public PeerManager peerManager() {
		return this.peerManager;
	}
	
	public void reset() {
		end();
		begin();
	}

	public Server server() {
		return this.server;
	}
	
	public void setSpeedLimit(int httpDown, int udpUp, int udpDown, int udpLocalUp, int udpLocalDown) {
		this.server.setSpeedLimit(httpDown, udpUp, udpDown, udpLocalUp, udpLocalDown);
	}
	
	public AppSharedPreferences sharedPreferences() {
		return this.sharedPreferences;
	}

	public SqlManager sqlManager() {
		return this.sqlManager;
	}
	
	public StatManager statManager() {
		return this.statManager;
	}
	
	public TaskManager taskManager() {
		return this.taskManager;
	}
}
