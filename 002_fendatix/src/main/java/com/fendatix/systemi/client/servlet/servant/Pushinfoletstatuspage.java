/*
 * Reuses the parent's status data with its own template, unwrapped; REASSIGN_FLAG stops
 * producePageData from turning the wrapper back on.
 */
package com.fendatix.systemi.client.servlet.servant;

public class Pushinfoletstatuspage extends Pushinfoletstatus {

	public Pushinfoletstatuspage () {
		super();
		setUseWrapper(false);
		REASSIGN_FLAG = true;
	}

	String getTemplateName() {
			return "push_infolet_status_page.htm";
	}

	String getExpiredPage() {
		return "Lookatme";
	}
		
}
