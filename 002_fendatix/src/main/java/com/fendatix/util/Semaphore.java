package com.fendatix.util;

/**
 * Counting semaphore of LockedQueue: inc() raises the count, dec() waits until it can lower it.
 * A waiting dec() can be made to fail (failOne, failNext), so a thread blocked on an empty
 * queue can be released without an item.
 */
public class Semaphore {

	private int count = 0;
	private int waiting = 0;
	/** dec() calls still to fail */
	private int failures = 0;

	public synchronized void inc() {
		count++;
		notifyAll();
	}

	/**
	 * Lowers the count, waiting for it to become positive.
	 * @param timeoutMs the longest wait; 0 or less waits without limit
	 * @return true when the count was lowered; false on timeout, interruption or when failed
	 */
	public synchronized boolean dec(long timeoutMs) {
		long deadline = timeoutMs > 0 ? System.currentTimeMillis() + timeoutMs : 0;
		waiting++;
		notifyAll();	// wakes waitForBlockingThread
		try {
			while (true) {
				if (failures > 0) {
					failures--;
					return false;
				}
				if (count > 0) {
					count--;
					return true;
				}
				if (timeoutMs > 0) {
					long rest = deadline - System.currentTimeMillis();
					if (rest <= 0)
						return false;
					wait(rest);
				} else
					wait();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			waiting--;
		}
	}

	/**
	 * Makes one thread waiting in dec() return false.
	 * @return true when a thread was waiting
	 */
	public synchronized boolean failOne() {
		if (waiting <= failures)
			return false;
		failures++;
		notifyAll();
		return true;
	}

	/**
	 * Makes the next dec() (a waiting one, or the next one to come) return false.
	 */
	public synchronized void failNext() {
		failures++;
		notifyAll();
	}

	public synchronized int numThreadsWaiting() {
		return waiting;
	}

	/**
	 * Returns once a thread waits in dec(), or after <code>timeoutMs</code>.
	 */
	public synchronized void waitForBlockingThread(long timeoutMs) {
		long deadline = System.currentTimeMillis() + timeoutMs;
		try {
			while (waiting == 0) {
				long rest = deadline - System.currentTimeMillis();
				if (rest <= 0)
					return;
				wait(rest);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
