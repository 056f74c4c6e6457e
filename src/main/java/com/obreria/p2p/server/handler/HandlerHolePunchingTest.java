/*
 * Replies to a punching probe by sending a one-byte P2P_HOLEPUNCHING_RESPONSE straight back to the
 * sender, whose HandlerHolePunchingResponse then marks the path open.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.util.LogCat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;

/**
 * （收到网络内搜索）打洞探测
 */
class HandlerHolePunchingTest extends BaseHandler
{
	@Override
	public void process() throws InterruptedException
	{
		try
		{
			byte[] buf = new byte[1];
			buf[0] = MessageType.P2P_HOLEPUNCHING_RESPONSE;
			DatagramPacket dp = new DatagramPacket(buf, buf.length, remote);
			com.obreria.p2p.Module.instance().server().send(dp);

			// Nothing is recorded locally; the probe only triggers the reply.
			LogCat.d("[punching test]", remote);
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
