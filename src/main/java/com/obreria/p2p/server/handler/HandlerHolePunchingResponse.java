/*
 * On a punching reply, marks the path to the sender as open in the peer manager; the packet body
 * is not read.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.util.LogCat;

/**
 * 收到对方的melt回应
 */
class HandlerHolePunchingResponse extends BaseHandler
{
	@Override
	public void process()
	{
		LogCat.d("[punching response]", " remote=", remote);
		com.obreria.p2p.Module.instance().peerManager().markHoled(remote);
	}
}
