/*
 * Handles a keep-alive reply. The body is four IPv4 bytes and an int port, which become the
 * server's local endpoint, and the reply time is recorded.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.server.Server;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * KeepAlive回包处理
 */
class HandlerKeepAliveResponse extends BaseHandler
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
			// A body shorter than 8 bytes throws EOFException here, before either server call, so
			// neither the time nor the endpoint is updated.
			int port = dis.readInt();
			
			Server server = com.obreria.p2p.Module.instance().server();
			server.recordKeepAliveResponseTime();
			server.setLocalEndPoint(addrBytes, port);
			
			LogCat.d("[keep alive response]", " addr=", InetAddress.getByAddress(addrBytes), " port=", port);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
