/*
 * Limits and sizes for download tasks. Times are in milliseconds, so the source search interval is
 * one minute and UDP requests time out after 30 s.
 */
package com.obreria.p2p.constant;

public final class TaskConstant {
	
	/**
	 * Problem codes for a download, numbered from zero.
	 */
	public static final byte DOWNLOAD_PROBLEM_FILE_NOT_EXISTS = 0;
	public static final byte DOWNLOAD_PROBLEM_READ_ERROR = 1;
	public static final byte DOWNLOAD_PROBLEM_SPEED_LIMIT = 2;
	
	/** 最大并发下载任务数目 */
	public static final int MAX_RUNNING_TASK = 5;
	
	/** 最大下载失败次数 */
	public static final byte MAX_DOWNLOAD_TRY = 5;
	
	/** 包尺寸 */
	public static final int PACKET_SIZE = 1024 * 1;
	
	/** 下载精度*/
	public static final int UDP_BLOCK_SIZE = 1024 * 1;
	
	/** UDP局域网下载精度 */
	public static final int UDP_LAN_BLOCK_SIZE = 1024 * 8;
	
	/** HTTP下载精度 */
	public static final int HTTP_BLOCK_SIZE = 1024 * 1024;
	
	/** 发现Hash资源最小时间间隔 */
	public static final int FIND_SOURCE_INTERVAL = 1000 * 60 * 1;
	
	/** 最大执行次数 */
	public static final int MAX_EXECUTION_OF_ONE_META = 5;
	
	/** 操作超时时间 */
	public static final int UDP_REQUEST_TIMEOUT = 1000 * 30;
	
	public static final int MAX_REQUEST_IN_ONE_TASK = 50;
	
	private TaskConstant() { }
}
