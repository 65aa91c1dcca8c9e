package com.fendatix.systemi.server.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.TestController;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-on tokens for other applications: the "Issuing Authority" component of the server config
 * hands out a token on authentication and tells the user and enterprise behind a token; the
 * client side is IssuingAuthorityAdapter.
 */
public class IssuingAuthorityTest {

    private static final Properties client = new Properties();

    @BeforeClass
    public static void startServer() throws Exception {
        TestController.startServer();
        client.setProperty("ISSUING_AUTHORITY_URL", "http://127.0.0.1:9950/");
    }

    @Test
    public void tokenOfAnAuthenticatedUserIsAuthorized() throws Exception {
        String token = IssuingAuthorityAdapter.authenticate("SYSTEMI", "SYSTEMI", client);
        assertNotNull(token);
        assertTrue(token.startsWith("AAA-"));

        Assertion a = IssuingAuthorityAdapter.authorize(token, client);
        assertNotNull(a);
        assertEquals("SYSTEMI", a.getAttribute("userlogin"));
        assertEquals("SYSTEMI", a.getAttribute("enterprisename"));
    }

    @Test
    public void unknownTokenIsNotAuthorized() throws Exception {
        Assertion a = IssuingAuthorityAdapter.authorize("AAA-0.5", client);
        assertTrue(a == null || a.getAttribute("userlogin") == null);
    }
}
