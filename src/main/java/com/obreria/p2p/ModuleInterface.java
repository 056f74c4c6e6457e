/*
 * Static entry points through which the rest of the app drives the P2P module. begin creates the
 * singleton if needed and starts it. Every other method goes through Module.instance(), so begin
 * must run first; end catches the resulting failure and prints it. Setters store a value in the
 * preferences and, only when it changed, either reset the module (address, port, device ID, work
 * directory) or push new limits to the server. File methods record files by hash, size and path in
 * SqlManager, and download methods forward to TaskManager.
 */
package com.obreria.p2p;

import android.content.Context;

import com.obreria.p2p.constant.AppConstant;
import com.obreria.p2p.store.AppSharedPreferences;
import com.obreria.p2p.task.DownloadFile;
import com.obreria.p2p.util.HashUtil;

import java.io.File;
import java.util.List;

public final class ModuleInterface {

	/**
	 * P2P启动入口
	 * @param appC Context
	 */
	public static void begin(Context appC) {
		Module.createSingleInstance(appC);
		// A repeated call reuses the existing module but runs its begin again.
		Module.instance().begin();
	}
	
	/**
	 * 退出P2P
	 */
	public static void end() {
		try {
			Module.instance().end();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 设置P2P服务器地址
	 * @param address
	 * @param port
	 */
	public static void setServerAddress(String address, int port) {
		AppSharedPreferences asp = Module.instance().sharedPreferences();
		// Both values are stored before the check, and a change to either or both leads to a
		// single reset.
		boolean addressChange = asp.setServerAddress(address);
		boolean portChaned = asp.setServerPort(port);
		if (addressChange || portChaned) {
			//重新登录服务器
			Module.instance().reset();
		}
	}
	
	/**
	 * 设置设备ID(全局唯一)
	 * @param deviceId
	 */
	public static void setDeviceId(String deviceId) {
		AppSharedPreferences asp = Module.instance().sharedPreferences();
		boolean deviceChanged = asp.setDeviceId(deviceId);
		if (deviceChanged) {
			//重新登录服务器
			Module.instance().reset();
		}
	}
	
	/**
	 * 设置个平台系统的下载上传速度
	 * @param httpDown
	 * @param udpUp
	 * @param udpDown
	 * @param udpLocalUp
	 * @param udpLocalDown
	 */
	public static void setSpeedLimit(int httpDown, int udpUp, int udpDown, int udpLocalUp, int udpLocalDown) {
		// A negative limit means no limit and is stored as Integer.MAX_VALUE, so -1 becomes
		// 2147483647; zero is kept as it is.
		if (httpDown < 0) {
			httpDown = Integer.MAX_VALUE;
		}
		if (udpUp < 0) {
			udpUp = Integer.MAX_VALUE;
		}
		if (udpDown < 0) {
			udpDown = Integer.MAX_VALUE;
		}
		if (udpLocalUp < 0) {
			udpLocalUp = Integer.MAX_VALUE;
		}
		if (udpLocalDown < 0) {
			udpLocalDown = Integer.MAX_VALUE;
		}
		
		AppSharedPreferences asp = Module.instance().sharedPreferences();
		//every value is stored, so no short-circuit here
		boolean speedChanged = asp.setHttpDown(httpDown);
		speedChanged = speedChanged | asp.setUdpUp(udpUp);
		speedChanged = speedChanged | asp.setUdpDown(udpDown);
		speedChanged = speedChanged | asp.setUdpUpLocal(udpLocalUp);
		speedChanged = speedChanged | asp.setUdpDownLocal(udpLocalDown);
		if (speedChanged) {
			// Only the server's limits are updated; unlike the other setters, no reset follows.
			Module.instance().setSpeedLimit(httpDown, udpUp, udpDown, udpLocalUp, udpLocalDown);
		}
	}
	
	/**
	 * 设置p2p缓存目录
	 * @param dir
	 */
	public static void setWorkDirectory(String dir) {
		// The cache folder name is appended before storing, so "/data/x" is saved as
		// "/data/x/dcache".
		dir = dir + AppConstant.CACHE_PATH;
		AppSharedPreferences asp = Module.instance().sharedPreferences();
		boolean dirChanged = asp.setWorkDirectory(dir);
		if (dirChanged) {
			//重新登录服务器
			Module.instance().reset();
		}
	}
	
	public static void addFile(String file) {
		try {
			File f = new File(file);
			// A path that does not exist is skipped without notice; errors from hashing or storing
			// are printed, not thrown.
			if (f.exists()) {
				long size = f.length();
				byte[] hash = HashUtil.fileToHash(file);
				Module.instance().sqlManager().add(hash, size, file);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeFile(String file) {
		Module.instance().sqlManager().remove(file);
	}
	
	public static String getFileHash(String file) {
		return Module.instance().sqlManager().findFileHash(file);
	}
	
	public static void removeAllFile() {
		Module.instance().sqlManager().removeAll();
	}
	
	/**
	 * 添加一个下载任务
	 * @param df 下载任务
	 */
	public static void addDownload(DownloadFile df) {
		Module.instance().taskManager().addDownload(df);
	}
	
	/**
	 * 添加一个下载任务列表
	 * @param dfs 下载任务列表
	 */
	public static void addDownload(List<DownloadFile> dfs) {
		Module.instance().taskManager().addDownload(dfs);
	}
	
	/**
	 * 移除一个下载任务
	 * @param df
	 */
	public static void removeDownload(DownloadFile df) {
		Module.instance().taskManager().removeDownload(df);
	}
	
	/**
	 * 移除一个下载任务列表
	 * @param dfs
	 */
	public static void removeDownload(List<DownloadFile> dfs) {
		Module.instance().taskManager().removeDownload(dfs);
	}
	
	/**
	 * 清空下载任务
	 */
	public static void clearDownload() {
		Module.instance().taskManager().clearDownload();
	}
	
	/**
	 * 获取平台Json报表
	 * @return 报表Json
	 */
	public static String statJson() {
		return Module.instance().statManager().toJson();
	}
}
