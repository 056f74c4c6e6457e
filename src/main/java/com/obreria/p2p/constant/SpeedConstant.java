/*
 * Indexes 0 to 4 for the speed limits, in the order setSpeedLimit takes them.
 */
package com.obreria.p2p.constant;

public final class SpeedConstant {

	public static final int HTTP_DOWN = 0;
	
	public static final int UDP_UP = 1;
	
	public static final int UDP_DOWN = 2;
	
	public static final int UDP_LOCAL_UP = 3;
	
	public static final int UDP_LOCAL_DOWN = 4;
	
	private SpeedConstant() { }
}
