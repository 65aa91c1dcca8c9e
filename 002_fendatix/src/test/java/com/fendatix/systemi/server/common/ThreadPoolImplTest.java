/*
 * Checks that ThreadPoolImpl, built from empty Properties, runs a submitted task exactly once even
 * when the task throws, by counting runs in an AtomicInteger shared with the task.
 */
package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertEquals;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** The pool behind the endpoints: each task handed to it runs once. */
public class ThreadPoolImplTest {

    @Test
    public void aTaskThatThrowsRunsOnce() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        ThreadPoolImpl pool = new ThreadPoolImpl(new Properties());
        pool.executeThread(new Runnable() {
            public void run() {
                runs.incrementAndGet();
                throw new IllegalStateException("task failed");
            }
        });
        // The test waits a fixed 500 ms before reading the count, so a repeated run within that
        // window would show as 2.
        Thread.sleep(500);
        assertEquals(1, runs.get());
    }
}
