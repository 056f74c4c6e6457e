/*
 * Every 5 s, while P2P is on, either registers with the server address or, once registered,
 * reports unsynchronized and deleted files. When no file was reported in that pass, it sends a
 * keep-alive instead. The work directory is pruned whether or not P2P is on. Timestamp fields gate
 * each action, so registration and keep-alive go out at most once per 15 s and pruning at most
 * once per 15 minutes.
 */
package com.obreria.p2p.server;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.Module;
import com.obreria.p2p.sqlite.FileModel;
import com.obreria.p2p.sqlite.SqlManager;
import com.obreria.p2p.util.ByteArrayTool;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.util.List;

public class MasterThread extends Thread {
	private volatile boolean shutdown = false;
	/**
	 * Times of the last successful register, keep-alive and clean, in milliseconds; starting at
	 * zero makes the first check pass at once.
	 */
	private long registerTime = 0;
	private long keepAliveTime = 0;
	private long cleanTime = 0;

	public MasterThread() {
		super("p2p master thread");
	}

	/**
	 * 清理工作目录中的过期文件
	 */
	private void clean() {
		try {
			long now = System.currentTimeMillis();
			// 15 * 60 * 1000 = 900,000 ms between cleaning passes.
			if (now - cleanTime < 15 * 60 * 1000) // 15分钟执行一次
			{
				return;
			}
			String path = Module.instance().getWorkDirectory();
			File workDirectory = new File(path);
			if (workDirectory.exists()) {
				for (File f : workDirectory.listFiles()) {
					long fileTime = f.lastModified();
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int; only direct
					// entries of the work directory are checked.
					if (now - fileTime > 24 * 60 * 60 * 1000) // 超过24小时,则删除
					{
						f.delete();
					}
				}
			}
			// Set only after the loop completes, so an exception leaves cleanTime unchanged and
			// the next 5 s pass tries again.
			cleanTime = System.currentTimeMillis();
		} catch (Exception eex) {
			eex.printStackTrace();
		}
	}

	private void keepAlive(Server server) throws InterruptedException {
		try {
			long now = System.currentTimeMillis();
			if (now - keepAliveTime < 15 * 1000) {
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(baos);
			// 5-byte packet: the keep-alive type byte, then the 4-byte big-endian server id.
			dout.writeByte(MessageType.P2P_KEEPALIVE);
			dout.writeInt(server.getId());

			byte[] data = baos.toByteArray();
			server.send(new DatagramPacket(data, data.length, server
					.getAddress()));
			// Recorded only after a successful send, so an IOException makes the next pass retry
			// instead of waiting 15 s.
			keepAliveTime = System.currentTimeMillis();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 定时向服务器注册
	 */
	private void register(Server server) throws InterruptedException {
		try {
			long now = System.currentTimeMillis();
			if (now - registerTime < 15 * 1000) // 15秒注册一次
			{
				return;
			}

			byte[] deviceId = server.getDeviceId().getBytes("UTF8");
			// The packet is the byte 1 followed by the UTF-8 device id, so the id "ab" gives a
			// 3-byte packet.
			byte[] data = ByteArrayTool.merge(new byte[] { 1 }, deviceId);
			server.send(new DatagramPacket(data, data.length, server
					.getAddress()));

			registerTime = System.currentTimeMillis();
		} catch (UnsupportedEncodingException eex) {
			eex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	private boolean syncFile(Server server) throws InterruptedException {
		SqlManager sqlManager = Module.instance().sqlManager();

		boolean hasWork = false;
		// 向服务器同步尚未同步的文件
		List<FileModel> unsynchronized = sqlManager.findUnsynchronized();
		for (FileModel f : unsynchronized) {
			syncOneFile(f, false, server);
			// Each report is followed by a 3 s pause, so four pending files hold this thread for
			// at least 12 s.
			Thread.sleep(3000);
			hasWork = true;
		}

		// 向服务器同步已经删除的文件
		List<FileModel> deleted = sqlManager.findDeleted();
		for (FileModel f : deleted) {
			syncOneFile(f, true, server);
			Thread.sleep(3000);
			hasWork = true;
		}

		// True whenever either list was non-empty, even if a send failed, which suppresses that
		// pass's keep-alive.
		return hasWork;
	}

	/**
	 * 向服务器同步一个文件的属性
	 */
	private void syncOneFile(FileModel f, boolean isDeleted, Server server)
			throws InterruptedException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(baos);

			// A deleted file or an unsynchronized one; either is followed by the int id, the hash
			// bytes and the length bytes.
			int command = isDeleted ? MessageType.P2P_FILE_DELETE : MessageType.P2P_FILE_REPORT;
			dout.writeByte(command);
			dout.writeInt(server.getId());
			dout.write(f.getHashBytes());
			dout.write(f.getLengthBytes());

			byte[] data = baos.toByteArray();
			server.send(new DatagramPacket(data, data.length, server
					.getAddress()));
		} catch (IOException e) {
			// A failed send is only printed, and the file is left to the next query of the
			// database.
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		while (!shutdown) {
			try {
				Server server = Module.instance().server();
				if (server.isP2PEnabled()) {
					// isRegistered may block for up to 10 ms waiting on the registration event.
					if (!server.isRegistered()) {
						// 向服务器注册
						register(server);
					} else {
						boolean hasWork = syncFile(server);

						// 没有需要同步的文件时发送心跳
						if (!hasWork) {
							keepAlive(server);
						}
					}
				}

				// 执行清理临时文件的工作
				clean();

				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void shutdown() {
		shutdown = true;
		interrupt();
	}
}
