/*
 * Stores a peer's LAN endpoint: reads four IPv4 bytes and an int port from the body and passes it
 * to the peer manager, paired with the sender's address.
 */
package com.obreria.p2p.server.handler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * 收到局域网探测回应，记录对方的局域网地址
 */
class HandlerLanResponse extends BaseHandler
{
	@Override
	public void process()
	{
		
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
			DataInputStream dis = new DataInputStream(bais);
			
			byte[] addrBytes = new byte[4];
			dis.read(addrBytes);
			InetAddress addr = InetAddress.getByAddress(addrBytes);
			int port = dis.readInt();
			
			InetSocketAddress lan = new InetSocketAddress(addr, port);
			// Pairs the LAN endpoint from the body with remote, the source address of this packet.
			com.obreria.p2p.Module.instance().peerManager().setLan(lan, remote);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
