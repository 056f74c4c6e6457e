/*
 * Acts on a relayed hole-punching request that names another peer's IPv4 address and port. It
 * sends that peer a one-byte P2P_HOLEPUNCHING_RESPONSE, an outgoing packet toward that endpoint,
 * which is the usual step in UDP hole punching.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * 收到Rendezvous server的打洞请求中转包
 */
class HandlerHolePunchingRequestRelay extends BaseHandler
{
	@Override
	public void process() throws InterruptedException
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
			DataInputStream dis = new DataInputStream(bais);

			byte[] addrBytes = new byte[4];
			dis.read(addrBytes);
			InetAddress addr = InetAddress.getByAddress(addrBytes);

			int port = dis.readInt();

			// The target comes from the payload, not from remote, which is the relaying server.
			InetSocketAddress peerA = new InetSocketAddress(addr, port);

			byte[] buf = new byte[1];
			// The message is the type byte alone; HandlerFactory maps it to
			// HandlerHolePunchingResponse on the receiving side.
			buf[0] = MessageType.P2P_HOLEPUNCHING_RESPONSE;
			DatagramPacket dp = new DatagramPacket(buf, buf.length, peerA);
			com.obreria.p2p.Module.instance().server().send(dp);

			LogCat.d("[punching request relay]", " A=", peerA);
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
