/*
 * Shared base for the UDP message handlers: set stores the received datagram bytes, their valid
 * length and the sender, and each subclass's process acts on them. It also converts between an
 * IPv4 socket address and an 8-byte form (four address bytes, then a big-endian int port), and
 * formats the sender as dotted text with a port.
 */
package com.obreria.p2p.server.handler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

abstract public class BaseHandler implements IHandler
{
	/**
	 * Whole received buffer; the handlers below skip index 0, the message type byte, and parse
	 * from index 1.
	 */
	protected byte[] data;
	/**
	 * Count of valid bytes in data, which can be fewer than the array holds.
	 */
	protected int length;
	protected SocketAddress remote;
	
	@Override
	abstract public void process() throws InterruptedException;
	
	protected SocketAddress bytesToAddress(byte[] bytes)
	{
		InetSocketAddress addr = null;
		
		try
		{
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			
			byte[] ipBytes = new byte[4];
			buf.get(ipBytes);
			
			int port = buf.getInt();
			
			InetAddress ip = InetAddress.getByAddress(ipBytes);
			
			addr = new InetSocketAddress(ip, port);
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		
		return addr;
	}

	protected byte[] getRemoteAddressBytes()
	{
		// Requires remote to be an IPv4 InetSocketAddress, since the buffer holds exactly 4
		// address bytes plus a 4-byte port.
		InetSocketAddress addr = (InetSocketAddress)remote;
		
		ByteBuffer buf = ByteBuffer.allocateDirect(8);
		buf.put(addr.getAddress().getAddress());
		buf.putInt(addr.getPort());
		
		((Buffer) buf).flip();
		// After the flip, remaining is the 8 bytes just written.
		byte[] ret = new byte[buf.remaining()];
		buf.get(ret);
		
		return ret;
	}
	
	protected String getRemoteAddressString()
	{
		InetSocketAddress addr = (InetSocketAddress)remote;
		
		// Only indices 0 to 3 are read, so an IPv4 address is assumed; & 0xff turns a signed byte
		// such as -64 into 192.
		byte[] v = addr.getAddress().getAddress();
		
		StringBuilder sb = new StringBuilder();
		sb.append(v[0] & 0xff)
		.append('.')
		.append(v[1] & 0xff)
		.append('.')
		.append(v[2] & 0xff)
		.append('.')
		.append(v[3] & 0xff)
		.append(':')
		.append(addr.getPort());
		return sb.toString();
	}
	
	/**
	 * Must run before process, which reads these fields; the array is kept by reference, so the
	 * caller must not reuse it while the handler runs.
	 */
	@Override
	public void set(byte[] data, int len, SocketAddress remote)
	{
		this.data = data;
		this.length = len;
		this.remote = remote;
	}
}
