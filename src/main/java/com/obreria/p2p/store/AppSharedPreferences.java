/*
 * Keeps an in-memory copy of the app settings (device id, server address and port, work directory
 * and five speed limits), loaded once from a private SharedPreferences file. Getters return the
 * cached fields. Each setter compares the new value with the cache, and only on a change updates
 * the field and writes that one key with commit. Every public method, and initialize, is
 * synchronized on the instance, so reads and writes on one object never interleave. Each instance
 * reads the file only when it is built and does not reload later writes made through another
 * instance.
 */
package com.obreria.p2p.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class AppSharedPreferences {
	
	/**
	 * Name of the preferences file; the keys below are its entries and must stay unchanged for
	 * stored values to be found again.
	 */
	private static final String SP_NAME = "p2p_store";
	private static final String DEVICE_ID = "device_id";
	private static final String SERVER_ADDRESS = "server_address";
	private static final String SERVER_PORT = "server_port";
	private static final String WORK_DIRECTORY = "work_directory";
	private static final String SPEED_LIMIT_HTTP = "speed_limit_http";
	private static final String SPEED_LIMIT_UDP_UP = "speed_limit_udp_up";	
	private static final String SPEED_LIMIT_UDP_DOWN = "speed_limit_udp_down";
	private static final String SPEED_LIMIT_UDP_UP_LOCAL = "speed_limit_udp_up_local";	
	private static final String SPEED_LIMIT_UDP_DOWN_LOCAL = "speed_limit_udp_down_local";
	
	/**
	 * Default for every speed limit whose key has never been stored.
	 */
	private static final int MAX_SPEED = Integer.MAX_VALUE;
	
	private String deviceId = "";
	private String serverAddress = "";
	private int serverPort = 0;
	private String workDirectory = "";
	private int httpDown = MAX_SPEED;	
	private int udpUp = MAX_SPEED;		
	private int udpDown = MAX_SPEED;
	private int udpLocalUp = MAX_SPEED;		
	private int udpLocalDown = MAX_SPEED;
	
	/**
	 * Kept so each setter can reopen the same preferences file for writing.
	 */
	private Context context = null;
	/**
	 * Set once loading finishes; a second initialize call on the same object returns without
	 * reloading.
	 */
	private boolean initialized = false;
	
	public AppSharedPreferences(Context context) {
		initialize(context);
	}
	
	private synchronized void initialize(Context context) {
		if (initialized) {
			return;
		}
		this.context = context;
		// Missing keys fall back to the same defaults as the field initializers, so a fresh
		// install reads empty strings, port 0 and Integer.MAX_VALUE limits.
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		this.deviceId = sp.getString(DEVICE_ID, "");
		this.serverAddress = sp.getString(SERVER_ADDRESS, "");
		this.serverPort = sp.getInt(SERVER_PORT, 0);
		this.workDirectory = sp.getString(WORK_DIRECTORY, "");
		this.httpDown = sp.getInt(SPEED_LIMIT_HTTP, MAX_SPEED);
		
		this.udpUp = sp.getInt(SPEED_LIMIT_UDP_UP, MAX_SPEED);
		this.udpDown = sp.getInt(SPEED_LIMIT_UDP_DOWN, MAX_SPEED);
		
		this.udpLocalUp = sp.getInt(SPEED_LIMIT_UDP_UP_LOCAL, MAX_SPEED);
		this.udpLocalDown = sp.getInt(SPEED_LIMIT_UDP_DOWN_LOCAL, MAX_SPEED);
		
		initialized = true;
	}

	public synchronized String getDeviceId() {
		return this.deviceId;
	}
	
	public synchronized int getHttpDown() {
		return this.httpDown;
	}
	
	public synchronized String getServerAddress() {
		return this.serverAddress;
	}
	
	public synchronized int getServerPort() {
		return this.serverPort;
	}
	

	
	public synchronized int getUdpDown() {
		return this.udpDown;
	}
	
	public synchronized int getUdpDownLocal() {
		return this.udpLocalDown;
	}
	
	public synchronized int getUdpUp() {
		return this.udpUp;
	}
	
	public synchronized int getUdpUpLocal() {
		return this.udpLocalUp;
	}
	
	public synchronized String getWorkDirectory() {
		return this.workDirectory;
	}
	
	
	/**
	 * Returns false without writing when the value is unchanged, otherwise commit's result, so
	 * false can also mean the write failed. The field is updated before the write and stays
	 * updated even then. Every other setter follows these steps for its own key.
	 */
	public synchronized boolean setDeviceId(String deviceId) {
		if (this.deviceId.equals(deviceId)) {
			return false;
		}
		
		this.deviceId = deviceId;
		// commit writes synchronously on the calling thread while the lock is held, so other calls
		// on this object wait for the disk write.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putString(DEVICE_ID, deviceId).
				commit();
	}
	
	/**
	 * Int settings compare with ==, string settings with equals; setHttpDown(500) while 500 is
	 * cached returns false and writes nothing.
	 */
	public synchronized boolean setHttpDown(int httpDown) {
		if (this.httpDown == httpDown) {
			return false;
		}
		
		this.httpDown = httpDown;
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putInt(SPEED_LIMIT_HTTP, httpDown).
				commit();		
	}
	
	public synchronized boolean setServerAddress(String serverAddress) {
		if (this.serverAddress.equals(serverAddress)) {
			return false;
		}
		
		this.serverAddress = serverAddress;
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putString(SERVER_ADDRESS, serverAddress).
				commit();
	}
	
	public synchronized boolean setServerPort(int serverPort) {
		if (this.serverPort == serverPort) {
			return false;
		}
		
		this.serverPort = serverPort;
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putInt(SERVER_PORT, serverPort).
				commit();
	}

	
	public synchronized boolean setUdpDown(int udpDown) {
		if (this.udpDown == udpDown) {
			return false;
		}
		
		this.udpDown = udpDown;
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putInt(SPEED_LIMIT_UDP_DOWN, udpDown).
				commit();		
	}
	
	public synchronized boolean setUdpDownLocal(int udpLocalDown) {
		if (this.udpLocalDown == udpLocalDown) {
			return false;
		}
		
		this.udpLocalDown = udpLocalDown;
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putInt(SPEED_LIMIT_UDP_DOWN_LOCAL, udpLocalDown).
				commit();		
	}

	
	public synchronized boolean setUdpUp(int udpUp) {
		if (this.udpUp == udpUp) {
			return false;
		}
		
		this.udpUp = udpUp;
		
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putInt(SPEED_LIMIT_UDP_UP, udpUp).
				commit();		
	}
	
	public synchronized boolean setUdpUpLocal(int udpLocalUp) {
		if (this.udpLocalUp == udpLocalUp) {
			return false;
		}
		
		this.udpLocalUp = udpLocalUp;
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putInt(SPEED_LIMIT_UDP_UP_LOCAL, udpLocalUp).
				commit();		
	}
	
	public synchronized boolean setWorkDirectory(String workDirectory) {
		if (this.workDirectory.equals(workDirectory)) {
			return false;
		}
		
		this.workDirectory = workDirectory;
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).
				edit().
					putString(WORK_DIRECTORY, workDirectory).
				commit();
	}
	
}
