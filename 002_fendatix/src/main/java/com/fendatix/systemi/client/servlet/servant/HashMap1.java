package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

/**
 * A map that logs a debug message when it is garbage collected.
 */
class HashMap1 extends HashMap {

	HashMap1(int size) {
		super(size);
	}

	protected void finalize() throws Throwable {
		Logger.debug("SESSION_MAP", "Page map freed.", null);
	}
}
