package com.fendatix.util;

import com.fendatix.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * This is a very simplistic implementation of a per-id mutex. An owner older than the
 * timeout gets its resource freed, but waiting threads still wait to be notified.
 */
public final class MutexManagerX {

	public static final String CLASS_ID = "MutexManager";

	Map mutexStorage = new HashMap();
	int timeout;

	public MutexManagerX(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * The first caller for an id creates the Locker and returns without waiting. A timeout of 0 or
	 * less falls back to the manager's value, and if that is also 0 or less no age check is made.
	 */
	public Owner lockMutex(long id, int timeout) {
		Long idHolder = new Long(id);

		Locker locker;
		synchronized (mutexStorage) {
			locker = (Locker) mutexStorage.get(idHolder);
			if (locker == null) {
				locker = new Locker(idHolder);
				mutexStorage.put(idHolder, locker);
				return locker.owner;
			}
		} // release the internal map lock

		// now, check the lock
		synchronized (locker) {
			if (locker.lineCount > 0) { // still the locker held in the map ?
				timeout = timeout <= 0 ? this.timeout : timeout;
				// An owner older than the timeout has its resource released, but the caller still
				// waits for unlockMutex.
				if (timeout > 0 && System.currentTimeMillis()-locker.owner.createdAt > timeout) {
					locker.owner.free();
				}
				locker.waitFor();
				return locker.owner;
			}
		}
		// the locker was removed after the lookup; look the id up again
		return lockMutex(id, timeout);

	}

	public void unlockMutex(long id) {
		Long idHolder = new Long(id);

		Locker locker;
		synchronized (mutexStorage) {
			locker = (Locker) mutexStorage.get(idHolder);
			if (locker == null) { // non existing mutex should not be unlocked !!
				Logger.error(CLASS_ID, "Can not unlock non existing mutex for " + id + '.', null);
				return;
			}
		} // release the internal map lock

		// now, unlock the mutex
		synchronized (locker) {
			// lineCount counts the holder plus waiters. At zero the entry is removed; otherwise
			// one waiter is woken.
			locker.lineCount--;
			if (locker.lineCount == 0)
				synchronized (mutexStorage){
					mutexStorage.remove(idHolder);
				}
			else {
				locker.released++;
				locker.notify();
			}
			}
		}

	static class Locker {
		Long id;
		Owner owner;
		int lineCount;
		int released; // wake-ups granted by unlockMutex and not yet taken

		Locker(Long id) {
			this.id = id;
			lineCount = 1;
			owner = new Owner(System.currentTimeMillis());
		}

		/**
		 * Runs while holding this monitor, which wait releases. After being released by
		 * unlockMutex, a fresh Owner with a new createdAt replaces the old one.
		 */
		void waitFor() {
			if (lineCount > 0) { // already locked ?
				boolean interrupted = false;
				lineCount++;
				Logger.warning(CLASS_ID, "Waiting for unlocking " + id, null);
				while (released == 0) {
					try {
						wait();
					} catch (InterruptedException ex) {
						interrupted = true;
					}
				}
				released--;

				Logger.info(CLASS_ID, "Lock released for " + id, null);
				if (interrupted) Thread.currentThread().interrupt();
			}
			owner = new Owner(System.currentTimeMillis());
		}
	}

	public static class Owner {
		long createdAt;
		Object resource;
		ResourceReleaser releaser;

		Owner(long createdAt) {
			this.createdAt = createdAt;
		}

		public void assignResource(Object resource, ResourceReleaser releaser) {
			this.resource = resource;
			this.releaser = releaser;
		}

		/**
		 * Does nothing until assignResource has set a releaser.
		 */
		public void free() {
			if (releaser != null) releaser.release(resource);
		}
	}

	public interface ResourceReleaser {

		void release(Object resource);

	}

}
