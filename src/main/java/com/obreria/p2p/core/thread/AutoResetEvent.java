/*
 * Provides a one-shot signal built on a semaphore with at most one permit from set(). Each
 * successful waitOne consumes the permit, so one set() lets one waiter through, and reset() clears
 * a pending signal.
 */
package com.obreria.p2p.core.thread;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AutoResetEvent {
	private Semaphore	semaphore;

	private String		tag	= "AutoResetEvent";

	public AutoResetEvent(boolean isSet) {
		semaphore = new Semaphore(isSet ? 1 : 0);
	}

	public void reset() {
		int count = semaphore.availablePermits();
		if (count > 0) {
			try {
				// Drains exactly the permits counted above, which is non-blocking unless another
				// thread takes one in between.
				semaphore.acquire(count);
			} catch (InterruptedException e) {
				Log.d(tag, "reset() InterruptedException");
			}
		}
	}

	public void set() {
		// A set() while a permit is already pending adds no second one, so repeated sets before a
		// wait still release a single waiter.
		if (semaphore.availablePermits() == 0) {
			semaphore.release();
		}
	}

	public boolean waitOne() throws InterruptedException {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			Log.d(tag, Thread.currentThread().getName() + " waitOne() InterruptedException");
			throw e;
		}
		return true;
	}

	public boolean waitOne(int millsecond) throws InterruptedException {
		boolean rst = false;
		try {
			rst = semaphore.tryAcquire(millsecond, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Log.d(tag, Thread.currentThread().getName() + " waitOne(int) InterruptedException");
			throw e;
		}
		return rst;
	}

}
