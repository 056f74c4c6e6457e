/*
 * Fallback for unrecognised message types; process does nothing, so such datagrams are dropped.
 */
package com.obreria.p2p.server.handler;

public class DefaultHandler extends BaseHandler
{
	@Override
	public void process()
	{
	}
}
