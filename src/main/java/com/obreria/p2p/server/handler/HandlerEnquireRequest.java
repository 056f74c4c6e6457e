/*
 * Answers a peer asking whether this node has a file. It reads the 20-byte hash and file length
 * and checks the local index for any existing path. It then sends P2P_ENQUIRE_RESPONSE back with
 * the same hash and length plus one byte: 1 if at least one path exists, otherwise 0.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.server.Server;
import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.util.List;

/**
 * 收到别人的探测请求
 */
class HandlerEnquireRequest extends BaseHandler
{
	@Override
	public void process() throws InterruptedException
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
			DataInputStream dis = new DataInputStream(bais);

			byte[] hash = new byte[20];
			dis.read(hash);
			// Shadows the length field; this is the file size being asked about.
			long length = dis.readLong();

			List<String> allExisted = com.obreria.p2p.Module.instance().sqlManager().findExistedFilePath(hash, length);
			// A null result is treated the same as an empty list.
			byte exists = (byte)((allExisted != null && allExisted.size() > 0) ? 1 : 0);

			Server server = com.obreria.p2p.Module.instance().server();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(MessageType.P2P_ENQUIRE_RESPONSE);
			dos.write(hash);
			dos.writeLong(length);
			dos.writeByte(exists);
			byte[] buf0 = baos.toByteArray();
			// The reply goes straight back to the sender's address.
			DatagramPacket dp = new DatagramPacket(buf0, buf0.length, remote);
			server.send(dp);

			LogCat.d("[enquire request]", " exists=", exists, " hash=", ByteArrayTool.bytesToHexString(hash), " length=", length);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
