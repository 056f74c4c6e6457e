/*
 * Peer timeouts in milliseconds: 30 s for hole punching, LAN and enquiries; holes last 20 minutes.
 */
package com.obreria.p2p.constant;

public final class PeerConstant {

	public static final int HOLING_TIMEOUT = 1000 * 30;
	
	public static final int LAN_REQUEST_TIMEOUT = 1000 * 30;
	
	public static final int ENQUIRE_FILE_TIMEOUT = 1000 * 30;
	
	public static final int HOLED_LIFE_TIME = 1000 * 60 * 20;
	
	private PeerConstant() { }
}
