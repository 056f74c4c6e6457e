package com.obreria.p2p;

public final class R {

	private R() {}
	
	public static final class string {
		public static int app_name = 2131755049;

		private string() {}
	}
	
}
