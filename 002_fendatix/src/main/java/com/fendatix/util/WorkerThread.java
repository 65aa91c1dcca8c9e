package com.fendatix.util;

/**
 * A thread that runs runOnce() over and over until tellStop() is called.
 */
public abstract class WorkerThread extends Thread {

	private volatile boolean stopRequested = false;

	public WorkerThread() {
	}

	/**
	 * One round of work; called again as long as no stop has been asked for.
	 */
	protected abstract void runOnce();

	public void run() {
		while (!stopRequested)
			runOnce();
	}

	/**
	 * Asks the thread to end after the round it is in.
	 */
	public void tellStop() {
		stopRequested = true;
	}

	/**
	 * Sleeps; an interruption just ends the sleep early.
	 */
	protected void xsleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
