package com.obreria.p2p.constant;

public final class ExceptionConstant {
	
	public static final int EXCEPTION_NO = 0;
	
	public static final int MASK_WARNING = 0X0000FFFF;
	
	public static final int MASK_ERROR = 0XFFFF0000;
	
	public static final int W_NOT_FOUND = 1;
	
	public static final int W_HASH = 2;
	

	public static final int E_NET = 0X00010000;


	
	/**
	 * 是否有异常(警告，错误)
	 * @param exception 异常
	 * @return true 有异常 false 无
	 */
	public static boolean exception(int exception) {
		return (exception != EXCEPTION_NO);
	}
	
	/**
	 * 是否有警告
	 * @param exception 异常
	 * @return true 有异常 false 无
	 */
	public static boolean warning(int exception) {
		return (exception & MASK_WARNING) != EXCEPTION_NO;
	}
	
	/**
	 * 是否有错误
	 * @param exception 异常
	 * @return true 有异常 false 无
	 */
	public static boolean error(int exception) {
		return (exception & MASK_ERROR) != EXCEPTION_NO;
	}
	
	/**
	 * 异常描述
	 * @param exception 异常
	 * @return 描述
	 */
	public static String descriptionOf(int exception) {
		StringBuilder sb = new StringBuilder();
		if ((exception &  W_NOT_FOUND) > 0) {
			sb.append("source not found,");
		}
		if ((exception & W_HASH) > 0) {
			sb.append("hash,");
		}
		if ((exception & E_NET) > 0) {
			sb.append("net,");
		}
		
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	
	private ExceptionConstant() { }
}
