/*
 * Byte codes that tag P2P messages. Each code is distinct and below 128, so it fits in a signed
 * byte, and most requests have their response at the next number.
 */
package com.obreria.p2p.constant;

public final class MessageType {

	/**
	 * The unknown-type code sits apart from every other code here.
	 */
	public static final byte P2P_UNKOWN_MESSAGE_TYPE = 101;

	public static final byte P2P_REGISTER = 1;
	
	public static final byte P2P_REGISTER_RESPONSE = 2;
	
	/************************附加服务器功能 start***************************/	
	//服务端心跳
	
	public static final byte P2P_KEEPALIVE = 3;
	
	public static final byte P2P_KEEPALIVE_RESPONSE = 4;
	
	//请求关闭会话
	public static final byte P2P_SESSION_CLOSE = 5;
	
	//断开连接
	public static final byte P2P_DISCONNECT = 6;
	/************************附加服务器功能 end****************************/
	
	public static final byte P2P_SESSIONS_REQUEST = 7;
	
	/**
	 * Response to the sessions request at 7.
	 */
	public static final byte P2P_SESSIONS_RESPONSE = 8;
	
	/************************P2P穿透打洞 start***************************/
	public static final byte P2P_HOLEPUNCHING_REQUEST = 11;
	
	/**
	 * Hole punching uses four codes, 11 to 14, rather than a single request and response pair.
	 */
	public static final byte P2P_HOLEPUNCHING_REQUEST_RELAY = 12;
	
	public static final byte P2P_HOLEPUNCHING_TEST = 13;
	
	public static final byte P2P_HOLEPUNCHING_RESPONSE = 14;
	/************************P2P穿透打洞 end****************************/
	
	
	/************************P2P LAN搜索 start***************************/
	public static final byte P2P_LAN_REQUEST = 15;
	
	public static final byte P2P_LAN_RESPONSE = 16;
	/************************P2P LAN搜索 end****************************/
	
	//Hash请求资源
	public static final byte P2P_DOWNLOAD_SOURCES_REQUEST = 21;
	
	public static final byte P2P_DOWNLOAD_SOURCES_RESPONSE = 22;
	
	/**
	 * File report and file delete each pair a request with the next number: 26 with 27, 28 with
	 * 29.
	 */
	public static final byte P2P_FILE_REPORT = 26;
	
	public static final byte P2P_FILE_REPORT_RESPONSE = 27;
	
	public static final byte P2P_FILE_DELETE = 28;
	
	public static final byte P2P_FILE_DELETE_RESPONSE = 29;
	
	/**
	 * Enquire and download requests follow the same pairing at 51–52 and 53–54.
	 */
	public static final byte P2P_ENQUIRE_REQUEST = 51;
	public static final byte P2P_ENQUIRE_RESPONSE = 52;
	
	public static final byte P2P_DOWNLOAD_REQUEST = 53;
	public static final byte P2P_DOWNLOAD_RESPONSE = 54;
	
	private MessageType() { }
}
