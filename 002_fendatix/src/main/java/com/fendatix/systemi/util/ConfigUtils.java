/*
 * Reads the INFOLET_EXECUTION_LOGGING controller property once, then returns the cached result;
 * only the exact value "no" turns logging off.
 */
package com.fendatix.systemi.util;

import com.fendatix.systemi.server.common.Controller;

public class ConfigUtils {
	protected static boolean infoletLogActive = false;
	protected static boolean infoletLogActiveValue = true;
	
	public static boolean isInfoletRunLogActive(){
		if(!infoletLogActive) {
			infoletLogActiveValue = !"no".equals(Controller.getProperty("INFOLET_EXECUTION_LOGGING"));
			infoletLogActive = true;
		}
		return infoletLogActiveValue;
	}
}
