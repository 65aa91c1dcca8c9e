/*
 * Stores a creation time and a last-access time in milliseconds; touch() refreshes the latter, and
 * toString prints both as dates.
 */
package com.fendatix.systemi.server.common;

import java.util.Date;

class ConnTimestamp {
    long timestamp, lastrequested;
    ConnTimestamp () {
	timestamp = lastrequested = System.currentTimeMillis();
    }
    public void touch () {
	lastrequested = System.currentTimeMillis();
    }
    public String toString () {
	return "Created on "+new Date (timestamp)+", last accessed on "+
		new Date (lastrequested);
    }
}
