package com.obreria.p2p.core.thread;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ManualResetEvent {
	private Semaphore	semaphore;

	private String	tag	= "ManualResetEvent";

	// isset 为true 为有信号，false 为无信号
	public ManualResetEvent(boolean isSet) {
		semaphore = new Semaphore(isSet ? 1 : 0);
	}

	public void reset() {
		int count = semaphore.availablePermits();
		if (count > 0) {
			try {
				semaphore.acquire(count);
			} catch (InterruptedException e) {
				Log.d(tag, "reset() InterruptedException");
			}
		}
	}

	public void set() {
		if (semaphore.availablePermits() == 0) {
			semaphore.release();
		}
	}

	/**
	 * Takes the permit and immediately gives it back, so the event stays signalled and every
	 * waiter passes until reset() is called.
	 */
	public boolean waitOne() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			Log.d(tag, Thread.currentThread().getName() + " waitOne() InterruptedException");
			throw sneakyThrow(e);
		}
		semaphore.release();
		return true;
	}

	public boolean waitOne(int millsecond) {
		boolean rst = false;
		try {
			rst = semaphore.tryAcquire(millsecond, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Log.d(tag, Thread.currentThread().getName() + " waitOne(int) InterruptedException");
			throw sneakyThrow(e);
		}
		// Return the permit only when it was acquired; a timed-out wait must not turn the event
		// on.
		if (rst) {
			semaphore.release();
		}
		return rst;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
