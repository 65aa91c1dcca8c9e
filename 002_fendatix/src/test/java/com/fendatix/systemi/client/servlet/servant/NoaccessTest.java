package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;

import org.junit.Test;

/**
 * Row 3, error and access pages: the asset refused (its name escaped), a single sign-on that gave
 * a user or none, the busy page that sends the same request again, the lost database connection.
 */
public class NoaccessTest {

	@Test
	public void errorPagesTellWhatFailed() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Noaccess?assetType=report&assetName=Q1+%3Cb%3E"), "You have no access to the report \"Q1 &lt;b&gt;\".");
		WebSession.contains(b.page("Noaccess?assetType=dashboard"), "You have no access to the dashboard.");
		WebSession.contains(b.page("Singlesignonerror?login=bob"), "User bob could not be signed on", "Please contact your administrator.");
		WebSession.contains(b.page("Singlesignonerror"), "The single sign-on service gave no user.");
		WebSession.contains(b.page("Serveroverloadpage?infolet=7&name=x+y"), "action=\"/fendatix/servlet/Serveroverloadpage\"",
			"name=\"infolet\" value=\"7\"", "name=\"name\" value=\"x y\"");
		WebSession.contains(b.page("Connectionerror"), "The connection to the database is not available.");
	}
}
