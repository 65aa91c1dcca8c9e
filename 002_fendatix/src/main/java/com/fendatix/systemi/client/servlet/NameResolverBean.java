package com.fendatix.systemi.client.servlet;

import com.fendatix.systemi.server.common.Controller;

import javax.naming.Context;

/**
 *	A wrapper for the JNDI naming context object. The bean facilitates
 *	obtaining the naming context within JSP pages.
 */
public class NameResolverBean {
	
	/**
	 *	Obtains the naming context object.
	 *
	 *	@return	the naming context. Returns null if it
	 *	can't be obtained.
	 */
	public Context getNamingContext() {
		try {
			return (Context) Controller.getContext();
		} catch (Exception ignore) {
		}
		return null;
	}
}
