package com.obreria.p2p.core.thread;

import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ManualResetEvent {
	private Semaphore	semaphore;

	private String	tag	= "ManualResetEvent";

	// whether the event is set; a waiter hands its permit back only while it is
	private boolean	signalled;

	// isset 为true 为有信号，false 为无信号
	public ManualResetEvent(boolean isSet) {
		semaphore = new Semaphore(isSet ? 1 : 0);
		signalled = isSet;
	}

	public synchronized void reset() {
		signalled = false;
		int count = semaphore.availablePermits();
		if (count > 0) {
			try {
				semaphore.acquire(count);
			} catch (InterruptedException e) {
				Log.d(tag, "reset() InterruptedException");
			}
		}
	}

	public synchronized void set() {
		signalled = true;
		if (semaphore.availablePermits() == 0) {
			semaphore.release();
		}
	}

	/**
	 * Takes the permit and immediately gives it back, so the event stays signalled and every
	 * waiter passes until reset() is called; a reset meanwhile keeps it.
	 */
	public boolean waitOne() {
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			Log.d(tag, Thread.currentThread().getName() + " waitOne() InterruptedException");
			throw sneakyThrow(e);
		}
		release();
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
			release();
		}
		return rst;
	}

	private synchronized void release() {
		if (signalled && semaphore.availablePermits() == 0) {
			semaphore.release();
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
