package com.fendatix.systemi.client.servlet;

/**
 *	The main servlet class used for accomodating server pages of the SystemI web application for offline users.
 */
public class OfflineWebApp extends Dispatcher {
	public static final String SERVANT_PACKAGE = "com.fendatix.systemi.client.servlet.offline.";

	/**
	 *	Overrides base method to load the specified class offline servants.
	 */
	protected String toClassName(String className) {
		return SERVANT_PACKAGE + className;
	}
}
