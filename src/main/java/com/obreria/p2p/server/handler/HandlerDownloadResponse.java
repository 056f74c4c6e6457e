/*
 * Handles a peer's reply to a block request. After the hash, file length, offset and block length
 * comes a status byte. Status 0 means the peer refused, and the reason byte goes to the matching
 * DownloadTask; reason 0 also marks the sender as lacking the file. Status 1 means a data block
 * follows, which the task receives only if its CRC32 matches.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.task.DownloadTask;
import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.HashUtil;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;

/**
 * （下载别人的文件时）收到数据块
 */
class HandlerDownloadResponse extends BaseHandler
{
	@Override
	public void process()
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1,
					length - 1);
			DataInputStream dis = new DataInputStream(bais);

			byte[] hash = new byte[20];
			dis.read(hash);
			// Shadows the length field; this is the file size.
			long length = dis.readLong();
			long offset = dis.readLong();
			int len = dis.readInt();
			byte status = dis.readByte();
			if (status == 0)
			{
				// 对方无法提供该数据块，原因码为0时表示对方无此文件
				byte reason = dis.readByte();
				if (reason == 0)
				{
					// Only reason 0 (no such file) changes availability; reasons 1 (short read)
					// and 2 (speed limit) leave the peer usable.
					com.obreria.p2p.Module.instance().peerManager().setFileAvailable(remote, hash, length, false);
				}

				DownloadTask task = com.obreria.p2p.Module.instance().taskManager().findDownload(hash, length);
				if (task != null)
				{
					task.handleProblem(offset, len, reason);
				}
			}
			else if (status == 1)
			{
				// 数据块
				if (len < 0 || len > dis.available())
				{
					throw new EOFException();
				}
				byte[] fileData = new byte[len];
				dis.read(fileData);
				int crc = dis.readInt();
				
				// A CRC mismatch drops the block without telling the task.
				if (HashUtil.crc32(fileData) == crc)
				{
					DownloadTask task = com.obreria.p2p.Module.instance().taskManager().findDownload(hash, length);
					if (task != null)
					{
						task.handleData(offset, len, fileData);
					}
				}
				
				// Received bytes are counted whether or not the CRC matched or a task was found.
				com.obreria.p2p.Module.instance().statManager().rx(remote, len);
			}

			LogCat.d("[download response]", " hash=", ByteArrayTool.bytesToHexString(hash), " length=", length, " offset=", offset, " len=", len);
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
