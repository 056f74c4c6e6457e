package com.obreria.p2p.server.handler;

public final class HandlerFactory
{
	public static IHandler create(byte type)
	{
		
		IHandler handler;
		
		switch (type)
		{
		case 4:
			handler = new HandlerKeepAliveResponse();
			break;
		case 2:
			handler = new HandlerRegisterResponse();
			break;
		case 12:
			handler = new HandlerHolePunchingRequestRelay();
			break;
		case 14:
			handler = new HandlerHolePunchingResponse();
			break;
		case 51:
			handler = new HandlerEnquireRequest();
			break;
		case 52:
			handler = new HandlerEnquireResponse();
			break;
		case 53:
			handler = new HandlerDownloadRequest();
			break;
		case 54:
			handler = new HandlerDownloadResponse();
			break;
		case 22:
			handler = new HandlerDownloadSourcesResponse();
			break;
		case 13:
			handler = new HandlerHolePunchingTest();
			break;
		case 15:
			handler = new HandlerLanRequest();
			break;
		case 16:
			handler = new HandlerLanResponse();
			break;
		case 27:
			handler = new HandlerFileReportResponse();
			break;
		case 29:
			handler = new HandlerFileDeleteResponse();
			break;
		case 5:
			handler = new HandlerSessionClose();
			break;
		default:
			handler = new DefaultHandler();
			break;
		}
	
		return handler;
	}
}
