/*
 * Drives LockedQueue from a second thread. waitForBlockingThread lets the test wait until the
 * reader is blocked in get before it puts an item or fails the wait, so the order of events is
 * fixed.
 */
package com.fendatix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The queue of free connections of DBConnectionPool, blocking on its Semaphore. */
public class LockedQueueTest {

	@Test
	public void getWaitsForAnItemOrTimesOut() throws Exception {
		final LockedQueue q = new LockedQueue();
		long start = System.currentTimeMillis();
		// With an empty queue a 100 ms get gives null; the 90 ms bound leaves room for timer
		// slack.
		assertNull(q.get(100));
		assertTrue(System.currentTimeMillis() - start >= 90);

		final Object[] got = new Object[1];
		// get(0) blocks until an item or a fail arrives.
		Thread t = new Thread(() -> got[0] = q.get(0));
		t.start();
		q.waitForBlockingThread(5000);
		assertEquals(1, q.numThreadsWaiting());
		q.put("c1");
		t.join(5000);
		assertEquals("c1", got[0]);
		assertEquals(0, q.size());
	}

	@Test
	public void failOneReleasesAWaitingGetWithoutAnItem() throws Exception {
		final LockedQueue q = new LockedQueue();
		// failOne with no waiting thread returns false.
		assertTrue(!q.failOne());
		final Object[] got = { "none" };
		Thread t = new Thread(() -> got[0] = q.get(0));
		t.start();
		q.waitForBlockingThread(5000);
		assertTrue(q.failOne());
		t.join(5000);
		assertNull(got[0]);

		// failNext makes the next get return null even though an item is queued; the item stays
		// for the get after that.
		q.failNext();
		q.put("c1");
		assertNull(q.get(100));
		assertEquals("c1", q.get(100));
	}
}
