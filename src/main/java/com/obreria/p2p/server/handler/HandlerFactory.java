/*
 * Maps the message-type byte at the start of a datagram to a new handler. Each call returns a
 * fresh object, so the packet fields held in BaseHandler are never shared between packets.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.constant.MessageType;

public final class HandlerFactory
{
	/**
	 * Never returns null: unknown types get a DefaultHandler, so the result can always be
	 * processed.
	 */
	public static IHandler create(byte type)
	{
		
		IHandler handler;
		
		// Labels must be compile-time byte constants from MessageType; a new message type needs
		// both a case here and its own handler class.
		switch (type)
		{
		case MessageType.P2P_KEEPALIVE_RESPONSE:
			handler = new HandlerKeepAliveResponse();
			break;
		case MessageType.P2P_REGISTER_RESPONSE:
			handler = new HandlerRegisterResponse();
			break;
		case MessageType.P2P_HOLEPUNCHING_REQUEST_RELAY:
			handler = new HandlerHolePunchingRequestRelay();
			break;
		case MessageType.P2P_HOLEPUNCHING_RESPONSE:
			handler = new HandlerHolePunchingResponse();
			break;
		case MessageType.P2P_ENQUIRE_REQUEST:
			handler = new HandlerEnquireRequest();
			break;
		case MessageType.P2P_ENQUIRE_RESPONSE:
			handler = new HandlerEnquireResponse();
			break;
		case MessageType.P2P_DOWNLOAD_REQUEST:
			handler = new HandlerDownloadRequest();
			break;
		case MessageType.P2P_DOWNLOAD_RESPONSE:
			handler = new HandlerDownloadResponse();
			break;
		case MessageType.P2P_DOWNLOAD_SOURCES_RESPONSE:
			handler = new HandlerDownloadSourcesResponse();
			break;
		case MessageType.P2P_HOLEPUNCHING_TEST:
			handler = new HandlerHolePunchingTest();
			break;
		case MessageType.P2P_LAN_REQUEST:
			handler = new HandlerLanRequest();
			break;
		case MessageType.P2P_LAN_RESPONSE:
			handler = new HandlerLanResponse();
			break;
		case MessageType.P2P_FILE_REPORT_RESPONSE:
			handler = new HandlerFileReportResponse();
			break;
		case MessageType.P2P_FILE_DELETE_RESPONSE:
			handler = new HandlerFileDeleteResponse();
			break;
		case MessageType.P2P_SESSION_CLOSE:
			handler = new HandlerSessionClose();
			break;
		default:
			handler = new DefaultHandler();
			break;
		}
	
		return handler;
	}
}
