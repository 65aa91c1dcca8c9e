package com.fendatix.util;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 *
 * This is a very simplistic implementation of a per-id mutex. Threads waiting for a lock
 * will hang forever if the owner never unlocks it.
 */
public final class MutexManager {

	public static final String CLASS_ID = "MutexManager";

	/**
	 * Maps id to a long[2]. Slot 0 is 1 while the lock is held, and slot 1 counts the holder plus
	 * waiters.
	 */
	HashMap mutexStorage = new HashMap();

	public void lockMutex(long id) {
		Long idHolder = new Long(id);

		long[] numberHolder;
		synchronized (mutexStorage) {
			numberHolder = (long[]) mutexStorage.get(idHolder);
			if (numberHolder == null) {
				numberHolder = new long[2];
				// Created under the map lock, so all threads locking one id share one array.
				mutexStorage.put(idHolder, numberHolder);
        } // else the lock already exists
		} // release the internal map lock

		// now, check the lock
		synchronized (numberHolder) {
			synchronized (mutexStorage) {
				if (mutexStorage.get(idHolder) != numberHolder) // removed by unlockMutex after the lookup
					numberHolder = null;
			}
			if (numberHolder == null) {
				lockMutex(id); // look the id up again; only the stale entry's lock is held here
				return;
			}
			// Counted before waiting so unlock knows waiters remain and keeps the entry.
			numberHolder[1]++; // increase value in both cases
			while (numberHolder[0] != 0) { // already locked ?
  				// An interrupt is swallowed and the loop goes on waiting.
  				try {
  					Logger.warning(CLASS_ID, "Waiting for unlocking " + id, null);
   					numberHolder.wait();
   				
   					Logger.info(CLASS_ID, "Lock released for " + id, null);
					} catch (InterruptedException ex) {
					}
				}
			numberHolder[0] = 1;
			}
		}

	public void unlockMutex(long id) {
		Long idHolder = new Long(id);

		long[] numberHolder;
		synchronized (mutexStorage) {
			numberHolder = (long[]) mutexStorage.get(idHolder);
			if (numberHolder == null) { // non existing mutex should not be unlocked !!
				Logger.error(CLASS_ID, "Can not unlock non existing mutex for " + id + '.', null);
				return;
        }
		} // release the internal map lock

		// now, unlock the mutex
		synchronized (numberHolder) {
			// At zero nobody waits and the entry is dropped; otherwise one waiter is woken. The
			// map lock is taken inside the entry lock, in the same order as in lockMutex.
			numberHolder[0] = 0;
			numberHolder[1]--;
			if (numberHolder[1] == 0)
				synchronized (mutexStorage){
					mutexStorage.remove(idHolder);
				}
			else
				numberHolder.notify();
			}
		}
}
