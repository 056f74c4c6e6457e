/*
 * Serves one block of a shared file to the peer that asked for it. After the type byte the request
 * carries a 20-byte hash, the file length, an offset and a block length. The handler checks the
 * speed limit for the sender's category, looks up a local copy by hash and length, and reads the
 * block. It replies with P2P_DOWNLOAD_RESPONSE echoing those fields, then a status byte, then
 * either the data and its CRC32 or a one-byte reason code.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.constant.TaskConstant;
import com.obreria.p2p.core.network.AddressUtil;
import com.obreria.p2p.server.Server;
import com.obreria.p2p.speed.SpeedManager;
import com.obreria.p2p.util.ByteArrayTool;
import com.obreria.p2p.util.HashUtil;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.List;

/**
 *（收到别人的）下载申请
 */
class HandlerDownloadRequest extends BaseHandler
{
	@Override
	public void process() throws InterruptedException
	{
		RandomAccessFile raf = null;

		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 1,
					length - 1);
			DataInputStream dis = new DataInputStream(bais);

			byte[] hash = new byte[20];
			dis.read(hash);
			// This local shadows the length field: from here on, length means the file size, not
			// the datagram size.
			long length = dis.readLong();

			long offset = dis.readLong();
			int len = dis.readInt();
			
			Server server = com.obreria.p2p.Module.instance().server();
			// LAN senders use category 3 and all others category 1, each with its own limit from
			// the server.
			int category = AddressUtil.isLan(remote) ? 3 : 1;
			int speedLimit = server.getSpeedLimit(category);
			// Checked before any file lookup, so an over-limit request gets reason 2 without
			// opening a file.
			boolean canDo = SpeedManager.instance().canDo(category, len, speedLimit);

			// 成功时为文件数据；失败时为原因码：0 无此文件，1 读取不足，2 超出限速
			byte[] fileData;
			int fileDataLen;

			if (canDo)
			{
				List<String> allExisted = com.obreria.p2p.Module.instance().sqlManager().findExistedFilePath(hash, length);
				if (allExisted != null && allExisted.size() > 0)
				{
					// Only the first matching path is read; raf is closed in the finally block.
					raf = new RandomAccessFile(allExisted.get(0), "r");
					// Rejects negative values, blocks larger than UDP_LAN_BLOCK_SIZE and ranges
					// past the end of the file; for a 1000-byte file and len 200, offset may be at
					// most 800.
					if (offset < 0 || len < 0 || len > TaskConstant.UDP_LAN_BLOCK_SIZE || offset > raf.length() - len)
					{
						fileData = new byte[]{1};
						fileDataLen = 0;
					}
					else
					{
						fileData = new byte[len];
						raf.seek(offset);
						// A short read is reported as reason 1 instead of sending partial data.
						if (raf.read(fileData) != len)
						{
							fileData = new byte[]{1};
							fileDataLen = 0;
						}
						else
						{
							fileDataLen = len;
						}
					}
				}
				else
				{
					fileData = new byte[]{0};
					fileDataLen = 0;
				}
			}
			else
			{
				fileData = new byte[]{2};
				fileDataLen = 0;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(MessageType.P2P_DOWNLOAD_RESPONSE);
			dos.write(hash);
			dos.writeLong(length);
			dos.writeLong(offset);
			dos.writeInt(len);
			// 1 means the data and a CRC32 follow; 0 means fileData holds the single reason byte.
			dos.writeByte(fileDataLen == 0 ? 0 : 1);
			dos.write(fileData);
			if (fileDataLen != 0)
			{
				dos.writeInt(HashUtil.crc32(fileData));
			}

			byte[] buf0 = baos.toByteArray();
			DatagramPacket dp = new DatagramPacket(buf0, buf0.length, remote);
			server.send(dp);

			// Only blocks actually sent are counted as transmitted bytes.
			if (fileDataLen > 0)
			{
				com.obreria.p2p.Module.instance().statManager().tx(remote, fileDataLen);
			}
			
			LogCat.d("[download request]", " hash=", ByteArrayTool.bytesToHexString(hash),
					" length=", length,
					" offset=", offset,
					" len=", len,
					" fileDataLen=", fileDataLen
			);

		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Errors from close are ignored, so they cannot hide a result that was already sent.
			if (raf != null)
			{
				try
				{
					raf.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
