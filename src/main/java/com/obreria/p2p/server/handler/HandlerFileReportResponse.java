/*
 * Marks a local file record as synchronized when a report reply arrives for its 20-byte hash and
 * length.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.sqlite.SqlManager;
import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// Tracker表示已经接收了我的report，将本地记录标记为已同步
class HandlerFileReportResponse extends BaseHandler
{
	@Override
	public void process()
	{
		// Fetched outside the try, so only parsing and markSynchronized are covered by the
		// IOException handler.
		SqlManager sm = com.obreria.p2p.Module.instance().sqlManager();
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
			DataInputStream dis = new DataInputStream(bais);
			
			byte[] hash = new byte[20];
			dis.read(hash);
			long fileLength = dis.readLong();
			
			// A short or truncated body fails in readLong first, so the mark is never applied with
			// a partial length.
			sm.markSynchronized(hash, fileLength);
			
			LogCat.d("[file report]", " hash=", ByteArrayTool.bytesToHexString(hash), " length=", fileLength);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

}
