/*
 * Answers a LAN discovery probe. The body is an int port followed by any number of four-byte IPv4
 * addresses. Each address that passes a one-second reachability check is sent a P2P_LAN_RESPONSE
 * at that port, carrying this server's local address bytes and port.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.server.Server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * 收到局域网探测
 * 回应探测，表示自己是谁
 */
class HandlerLanRequest extends BaseHandler
{
	@Override
	public void process() throws InterruptedException
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
			DataInputStream dis = new DataInputStream(bais);
			
			int port = dis.readInt();
			
			com.obreria.p2p.Module.instance().peerManager();
			
			Server server = com.obreria.p2p.Module.instance().server();
			
			// Entries are tried in order, and each check can block for up to a second, so a long
			// list of unreachable addresses delays this handler by about a second each.
			while (dis.available() >= 4)
			{
				byte[] addrBytes = new byte[4];
				dis.read(addrBytes);
				InetAddress addr = InetAddress.getByAddress(addrBytes);
				
				// Unreachable candidates are skipped rather than ending the loop.
				if (!addr.isReachable(1 * 1000))
				{
					continue;
				}
				
				// Every candidate uses the single port read from the start of the body.
				InetSocketAddress peerLan = new InetSocketAddress(addr, port);
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeByte(MessageType.P2P_LAN_RESPONSE);
				dos.write(server.getLocalAddress());
				dos.writeInt(server.getLocalPort());
				byte[] buf = baos.toByteArray();
				DatagramPacket dp = new DatagramPacket(buf, buf.length, peerLan);
				server.send(dp);
			}
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
