package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertFalse;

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
}
