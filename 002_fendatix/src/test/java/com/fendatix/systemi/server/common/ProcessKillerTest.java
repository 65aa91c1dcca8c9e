package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * ProcessKiller stops a running module through its control port with the access code the module
 * wrote to .access.ac&lt;ac.prefix&gt;; the module (behind the licence check: TestController) then
 * leaves its wait for termination.
 */
public class ProcessKillerTest {

	@Test
	public void stopAllEndsTheModulesWaitForTermination() throws Exception {
		final Controller controller = TestController.start();
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		System.setProperty("control.port", String.valueOf(port));
		System.setProperty("ac.prefix", "-test" + port);
		File access = new File(".access.ac-test" + port);
		try {
			controller.bindControlPort();
			controller.generateAccessCode();
			Thread module = new Thread(new Runnable() {
				public void run() {
					controller.waitForTerminationNotice();
				}
			});
			module.start();
			Thread.sleep(200);

			ProcessKiller.main(new String[] { "-kill", "-host", "localhost" });

			module.join(10000);
			assertFalse(module.isAlive());
		} finally {
			access.delete();
			System.clearProperty("control.port");
			System.clearProperty("ac.prefix");
		}
	}

	/**
	 * A module of the try (TestController's main in a JVM of its own; the designer's config, whose ports no other
	 * module holds) binds its control port and writes its access code as Controller.main does: a wrong code stops
	 * nothing, ProcessKiller with the written one ends the module.
	 */
	@Test(timeout = 120000)
	public void processKillerStopsTheTrysModule() throws Exception {
		int port = TestController.freePort();
		Process module = TestController.startModule("designer/config.xml", "-Dcontrol.port=" + port, "-Dac.prefix=-try" + port);
		File access = new File(".access.ac-try" + port);
		for (int i = 0; i < 100 && !access.exists(); i++)
			Thread.sleep(100);
		System.setProperty("control.port", String.valueOf(port));
		System.setProperty("ac.prefix", "-try" + port);
		try {
			ProcessKiller.main(new String[] { "-kill", "-host", "127.0.0.1", "-p", "1" });
			Thread.sleep(1000);
			assertTrue(module.isAlive());
			ProcessKiller.main(new String[] { "-kill", "-host", "127.0.0.1" });
			assertTrue(module.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
			assertFalse(access.exists());
		} finally {
			access.delete();
			System.clearProperty("control.port");
			System.clearProperty("ac.prefix");
		}
	}
}
