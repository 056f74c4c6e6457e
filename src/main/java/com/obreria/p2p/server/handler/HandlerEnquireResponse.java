/*
 * Records a peer's answer to an enquiry by reading the hash, file length and exists byte, then
 * telling the peer manager whether the sender has that file.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 收到探测响应
 */
class HandlerEnquireResponse extends BaseHandler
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
			byte exists = dis.readByte();

			// Only the value 1 counts as available; any other byte marks the file unavailable for
			// this peer.
			com.obreria.p2p.Module.instance().peerManager().setFileAvailable(remote, hash, length, exists == 1);

			LogCat.d("[enquire response]", " exists=", exists, " hash=", ByteArrayTool.bytesToHexString(hash), " length=", length);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
