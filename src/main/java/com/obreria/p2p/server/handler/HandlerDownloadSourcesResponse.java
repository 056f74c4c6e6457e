/*
 * Processes a tracker's list of download sources for one file. After the 20-byte hash and file
 * length, the packet holds 8-byte entries, each four IPv4 bytes and an int port. Every entry that
 * is not this node's own endpoint goes to the peer manager, flagged local when its address equals
 * the server's local address.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.peer.PeerManager;
import com.obreria.p2p.server.Server;
import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

/**
 * 收到Tracker给予的下载源信息
 */
class HandlerDownloadSourcesResponse extends BaseHandler
{
	@Override
	public void process()
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
			DataInputStream dis = new DataInputStream(bais);

			byte[] hash = new byte[20];
			dis.read(hash);
			long length = dis.readLong();

			PeerManager manager = com.obreria.p2p.Module.instance().peerManager();
			
			Server server = com.obreria.p2p.Module.instance().server();

			// The count assumes 8 bytes per entry; the loop below also ignores a trailing fragment
			// shorter than 8 bytes.
			LogCat.d("[download sources] count=", dis.available()/8,
					" hash=", ByteArrayTool.bytesToHexString(hash),
					" length=", length
				);
			
			while (dis.available() >= 8)
			{
				byte[] addrBytes = new byte[4];
				dis.read(addrBytes);
				InetAddress addr = InetAddress.getByAddress(addrBytes);

				int port = dis.readInt();
				InetSocketAddress addr0 = new InetSocketAddress(addr, port);
				
				// Compared as raw bytes, so getLocalAddress must return the same 4-byte form.
				boolean isLocal = Arrays.equals(addrBytes, server.getLocalAddress());
				// Same address and same port is this node and is skipped; same address with
				// another port is still added, marked local.
				boolean isSelf = isLocal && port == server.getLocalPort();
				
				LogCat.d("[sources]", " local=", isLocal, " slef=", isSelf);
				
				if (isSelf) continue;
				
				manager.add(isLocal, addr0, hash, length);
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
