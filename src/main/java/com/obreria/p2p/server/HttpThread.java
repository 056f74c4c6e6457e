/*
 * Loops over the started, incomplete and uninterrupted tasks, takes at most one HTTP sub-unit from
 * each per pass and runs it with meta.http(). The thread sleeps 100 ms only when no task yielded a
 * sub-unit, so busy passes follow each other without a pause. shutdown() sets the volatile flag
 * and interrupts the thread.
 */
package com.obreria.p2p.server;

import com.obreria.p2p.Module;
import com.obreria.p2p.task.DownloadMeta;
import com.obreria.p2p.task.DownloadTask;
import com.obreria.p2p.task.TaskManager;

/**
 * 用来执行http下载
 */
public class HttpThread extends Thread {
	private volatile boolean shutdown = false;

	public HttpThread() {
		super("p2p http thread");
	}

	@Override
	public void run() {
		while (!shutdown) {
			try {
				TaskManager taskManager = Module.instance().taskManager();

				taskManager.waitForDownloadTask();

				DownloadTask[] array = taskManager.downlaodTaskArray();

				boolean isWorking = false;
				for (DownloadTask task : array) {
					// 查看任务是否启动
					if (!task.interrupted() && task.started()
							&& !task.completed()) {
						// 查看是否还有子单元
						DownloadMeta meta = task.getMetaHttp();
						if (meta != null) {
							// 执行子单元http下载
							meta.http();
							isWorking = true;
						}

					}
				}
				if (!isWorking) {
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void shutdown() {
		shutdown = true;
		interrupt();
	}
}
