/*
 * Checks the single sign-on token. A token made by createToken validates back to the same user id
 * and login. A string built by hand from the same values joined by # is rejected, and so is a
 * token made from SIGN_OFF properties.
 */
package com.fendatix.systemi.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Properties;

import org.junit.Test;

/**
 * The single sign-on cookie as Userlogin makes it and BaseFormProcessor.signonCheck reads it.
 */
public class ZapletSignonAgentTest {

	@Test
	public void takesTheTokenItMadeAndNoHandMadeOne() {
		ZapletSignonAgent agent = new ZapletSignonAgent();
		agent.init(new Properties());
		Properties user = new Properties();
		user.setProperty("userid", "7");
		user.setProperty("userlogin", "SYSTEMI");
		user.setProperty("enterprisename", "SYSTEMI");
		// Round trip: the token createToken makes is what validateToken must accept.
		Properties back = agent.validateToken(agent.createToken(user, new Properties()), new Properties());
		assertEquals("SYSTEMI", back.getProperty("userlogin"));
		assertEquals("7", back.getProperty("userid"));

		// A null result means the token is rejected; this string never came from createToken.
		assertNull(agent.validateToken("7#SYSTEMI#SYSTEMI", new Properties()));
		Properties signOff = new Properties();
		signOff.setProperty("SIGN_OFF", "true");
		// A token carrying SIGN_OFF=true validates to null as well, which signs the user off.
		assertNull(agent.validateToken(agent.createToken(signOff, new Properties()), new Properties()));
	}
}
