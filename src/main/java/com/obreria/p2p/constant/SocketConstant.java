/*
 * Socket settings: a 60-second receive timeout and 8 MiB receive and send buffers.
 */
package com.obreria.p2p.constant;

public final class SocketConstant {

	public static final int RECEIVE_TIMEOUT = 60 * 1000;

	public static final int RECEIVE_BUFFER_SIZE = 8 * 1024 * 1024;

	public static final int SEND_BUFFER_SIZE = 8 * 1024 * 1024;
	
	private SocketConstant() { }
}
