/*
 * Receives one UDP datagram at a time through Server.receive and reads its first byte as the
 * message type. It then passes the buffer, the real length and the sender to the handler that
 * HandlerFactory builds for that type. While P2P is disabled, it rechecks every 3 s without
 * reading.
 */
package com.obreria.p2p.server;

import com.obreria.p2p.Module;
import com.obreria.p2p.server.handler.HandlerFactory;
import com.obreria.p2p.server.handler.IHandler;
import com.obreria.p2p.util.LogCat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

/**
 * 接收线程
 */
public class ListenThread extends Thread {
	private volatile boolean shutdown = false;

	public ListenThread() {
		super("p2p listen thread");
	}

	@Override
	public void run() {
		while (!shutdown) {
			try {
				Server server = Module.instance().server();
				if (!server.isP2PEnabled()) {
					Thread.sleep(3000);
					continue;
				}

				// A fresh 64 KiB buffer for each packet holds any UDP payload, and each handler
				// gets its own array, so buffers are never reused.
				byte[] buffer = new byte[65536];
				DatagramPacket packet = new DatagramPacket(buffer,
						buffer.length);

				server.receive(packet);

				// 通知handler处理
				byte[] received = packet.getData();
				byte messageType = received[0];
				SocketAddress from = packet.getSocketAddress();

				LogCat.d("[ListenThread] receive data from ", from,
						" messageType=", messageType, " length=",
						packet.getLength());

				IHandler handler = HandlerFactory.create(messageType);

				// The handler receives the whole buffer plus packet.getLength(), and bytes past
				// that length are leftover zeros.
				handler.set(received, packet.getLength(), from);
				handler.process();
			} catch (SocketTimeoutException tex) {
				tex.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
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
