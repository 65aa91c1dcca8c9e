package com.fendatix.util;

import java.util.ArrayList;

/** Thread safish List (ArrayList derived). */
public class LockedQueueX extends ArrayList {

	public LockedQueueX(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * put object into the queue
	 * @param val
	 */
	public void put(Object val) {
		if (val == null)       //don't want nulls, ever
			return;
		synchronized (this) {   //add to collection
			super.add(val);
			notify();
		}
	}

	/**
	 * alias for put(), returns true for no other reason.
	 * @see #put(Object) */
	public boolean add(Object val) {
		put(val);
		return true;
	}

	/**
	 * Waits up to millis for an item, or forever when millis is 0 or less. fiddlefactor is a
	 * minimum time in ms before returning, whether or not an item came. An interrupt ends the wait
	 * with null.
	 */
	public Object get(long millis, long fiddlefactor) {
		long time = timeNow();
		Object item = null;
		synchronized (this) {
			while (true) {
				if (size() > 0) {
					item = remove(0);
					break;
					}
				else {
					try {
						if (millis > 0) wait(millis);
						else wait();
						// wait can end early without a put, so the elapsed time is checked before
						// giving up.
						if (timeNow()-time >= millis && millis > 0) break;
					} catch (InterruptedException e) { break; }
				}
			}
		}
		assureDelay(time, fiddlefactor);
		return item;
	}

	/**
	 * Items leave only through the timed get.
	 */
	public Object get(int i) {
		throw new IllegalAccessError("Shouldn't call directly.");
	}

	protected void assureDelay(long time, long fiddlefactor) {
		long tmout = fiddlefactor > 0 ? fiddlefactor - (timeNow()-time) : 0;
		if (tmout > 0) try { Thread.sleep(tmout); } catch (InterruptedException ie) {}
	}

	protected final long timeNow() { return System.currentTimeMillis(); }
}
