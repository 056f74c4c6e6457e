/*
 * Runs a polling loop that, every 100 ms, calls the task manager's wait and then works through the
 * current task array in a fixed order. First it starts queued tasks until five are active. When
 * P2P is on, it then asks for sources and dispatches UDP sub-units to peers. Last, it finishes
 * completed tasks. When P2P is enabled, it also makes every known peer hole-punch, enquire about
 * files and search the LAN. Exceptions are printed and the loop continues until shutdown() sets
 * the flag and interrupts the thread.
 */
package com.obreria.p2p.server;

import com.obreria.p2p.Module;
import com.obreria.p2p.peer.Peer;
import com.obreria.p2p.peer.PeerManager;
import com.obreria.p2p.task.DownloadMeta;
import com.obreria.p2p.task.DownloadTask;
import com.obreria.p2p.task.TaskManager;

import java.io.IOException;
import java.util.List;

/**
 * 下载任务线程
 */
public class DownloadThread extends Thread {
	/**
	 * Volatile so that a flag set by shutdown() on another thread is seen by the run() loop.
	 */
	private volatile boolean shutdown = false;

	public DownloadThread() {
		super("p2p download thread");
	}

	/**
	 * 执行下载
	 */
	private void executeDownload(DownloadTask[] array, boolean p2pEnabled)
			throws InterruptedException {
		PeerManager peerManager = Module.instance().peerManager();

		for (DownloadTask task : array) {
			// 任务是否开始
			if ((!task.interrupted()) && task.started() && (!task.completed())) {
				if (p2pEnabled) {
					// 根据任务找到有资源的节点, 并排序
					List<Peer> peers = peerManager.findAvailablePeerList(
							task.getHash(), task.getLength());
					// Sorting happens before the list is passed to getMetaUdp and Peer.select, so
					// both of them see the sorted order.
					Peer.sort(peers);
					// 采用udp
					List<DownloadMeta> metas = task.getMetaUdp(peers);

					if (metas != null && metas.size() > 0) {
						for (DownloadMeta meta : metas) {
							// 子单元没有节点时选择一个节点
							Peer peer = meta.getPeer();
							// A sub-unit with no peer gets one from Peer.select, and if that
							// returns null the sub-unit is skipped in this pass.
							if (peer == null) {
								peer = Peer.select(peers);
								meta.setPeer(peer);
							}

							// 开启udp下载
							if (peer != null) {
								// Sends are spaced out, so ten dispatched sub-units add at least
								// 20 ms to a pass.
								meta.udp();

								// 每个子单元一个下载包, 间隔两毫秒
								Thread.sleep(2);
							}
						}

					}
				}

				// 复活所有子单元
				task.reviveMeta();
			}
		}
	}

	/**
	 * 寻址
	 */
	private void findSourceForDownload(DownloadTask[] array) throws IOException,
			InterruptedException {
		for (DownloadTask task : array) {
			// 任务是否开始
			if ((!task.interrupted()) && task.started() && (!task.completed())) {
				task.findSource();
			}
		}
	}

	/**
	 * 完成下载
	 */
	private void finishDownload(DownloadTask[] array) throws IOException {
		for (DownloadTask task : array) {
			// The finished() check keeps finish() from running twice on one completed task.
			if ((!task.interrupted()) && task.completed() && (!task.finished())) {
				task.finish();
			}
		}
	}

	private void processPeers(Peer[] peers) throws InterruptedException {
		for (Peer peer : peers) {
			// 每个节点都打洞
			peer.hole();

			// 向局域网节点询问文件
			peer.enquireFile();

			// 寻找局域网
			peer.lan();
		}
	}

	/**
	 * 开始下载
	 */
	private void startDownload(DownloadTask[] array) throws IOException {
		// 如果已经达到并发上限, 则不需要继续并发
		int currentCount = 0;
		for (DownloadTask task : array) {
			// Completed but not yet finished tasks still count toward the limit, because the test
			// uses finished() rather than completed().
			if (!task.interrupted() && task.started() && !task.finished()) {
				currentCount++;
			}
		}

		// Example: with 3 active tasks freeCount is 2, so only the first two unstarted tasks in
		// array order are started.
		if (currentCount >= 5) {
			return;
		}

		// 按顺序启动未开始的任务
		int freeCount = 5 - currentCount;
		for (DownloadTask task : array) {
			if (!task.interrupted() && !task.started()) {
				task.start();
				freeCount--;
				if (freeCount == 0) {
					return;
				}
			}
		}
	}

	@Override
	public void run() {
		while (!shutdown) {
			try {
				Thread.sleep(100);

				TaskManager taskManager = Module.instance().taskManager();
				taskManager.waitForDownloadTask();
				boolean p2pEnabled = Module.instance().server().isP2PEnabled();

				DownloadTask[] downloadTaskArray = taskManager
						.downlaodTaskArray();

				// When the array is null or empty, task work is skipped but peer processing below
				// still runs.
				if (downloadTaskArray != null && downloadTaskArray.length > 0) {
					// 启动下载任务
					startDownload(downloadTaskArray);

					if (p2pEnabled) {
						// 服务器寻址, 寻找有该资源的节点
						findSourceForDownload(downloadTaskArray);
					}

					// 根据资源回报来执行下载
					executeDownload(downloadTaskArray, p2pEnabled);

					// 完成下载任务
					finishDownload(downloadTaskArray);
				}

				// 发送UDP, 打洞
				if (p2pEnabled) {
					Peer[] peerArray = Module.instance().peerManager()
							.peerArray();
					if (peerArray != null && peerArray.length > 0) {
						processPeers(peerArray);
					}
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
