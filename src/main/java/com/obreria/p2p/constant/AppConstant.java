/*
 * Shared cache path and timings in milliseconds: temp threshold one day, register and keep-alive
 * 15 s, cleanup 15 minutes.
 */
package com.obreria.p2p.constant;

public class AppConstant {

	public static final String CACHE_PATH = "/dcache";
	
	public static final long THRESHOLD_TEMP = 1000L * 3600 * 24;
	
	public static final long INTERVAL_REGISTER = 5000 * 3;
	
	public static final long INTERVAL_KEEP_ALIVE = 5000 * 3;
	
	public static final long INTERVAL_CLEAN_TEMP = 15 * 60 * 1000;
}
