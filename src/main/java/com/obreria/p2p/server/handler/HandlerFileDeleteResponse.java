/*
 * Removes a file's record from the local index when a delete reply names it by 20-byte hash and
 * length.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// 对方表示已经删除了某个文件，从本地索引中删除
class HandlerFileDeleteResponse extends BaseHandler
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
			long fileLength = dis.readLong();
			
			// The hash and length together select the record to remove.
			com.obreria.p2p.Module.instance().sqlManager().remove(hash, fileLength);
			
			LogCat.d("[file delete]", " hash=", ByteArrayTool.bytesToHexString(hash), " length=", fileLength);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
