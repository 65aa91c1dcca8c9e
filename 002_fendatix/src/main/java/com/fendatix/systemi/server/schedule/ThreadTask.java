package com.fendatix.systemi.server.schedule;

/**
 * The ThreadTask represents a single-slot hand-over of a GenericTask
 * between threads.
 */
public class ThreadTask {

	private GenericTask genericTask;
	private boolean available = false;

	/**
	 * Used to get the next GenericTask to run. If none is available it waits
	 * until the next GenericTask is put into this ThreadTask.
	 */
	public synchronized GenericTask get() {
		// A loop rather than an if, so the condition is rechecked after every wakeup. Interrupts
		// are swallowed and the thread keeps waiting.
		while (!available) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		available = false;
		// Wakes a put() that is blocked until the slot is emptied.
		notify();
		return genericTask;
	}

	/**
	 * Used to push the next GenericTask to run into this ThreadTask. Waits
	 * until the previous one has been taken.
	 */
	public synchronized void put(GenericTask task) {
		while (available) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		genericTask = task;
		available = true;
		// Wakes a get() that is blocked until the slot is filled.
		notify();
	}

	public GenericTask getGenericTask() {
		return genericTask;
	}

	public boolean isAvailable() {
		return available;
	}
}
