package com.fendatix.systemi.server.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.interfaces.Component;
import com.fendatix.systemi.server.common.Controller;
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

    /**
     * Any HTTP client's multipart form (delimiter lines are two dashes and the declared boundary)
     * gets its token too.
     */
    @Test
    public void standardMultipartRequestIsAuthenticated() throws Exception {
        Assertion request = new Assertion();
        request.setType(Assertion.AUTHENTICATE);
        request.setResponse(false);
        request.setAttribute("userlogin", "SYSTEMI");
        request.setAttribute("enterprisename", "SYSTEMI");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:9950/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"SOAP\"\r\nContent-Type: text/xml\r\n\r\n"
                + request + "\r\n--XyZ--\r\n").getBytes("iso-8859-1"));
        }
        assertEquals(200, c.getResponseCode());
        String reply = new String(c.getInputStream().readAllBytes(), "iso-8859-1");
        Assertion a = Assertion.fromString(reply);
        assertNotNull(reply, a);
        assertTrue(reply, String.valueOf(a.getAttribute("token")).startsWith("AAA-"));
    }

    @Test
    public void unknownTokenIsNotAuthorized() throws Exception {
        Assertion a = IssuingAuthorityAdapter.authorize("AAA-0.5", client);
        assertTrue(a == null || a.getAttribute("userlogin") == null);
    }

    /**
     * The operator stops and starts the component over the server's control port (job 1): after
     * the START its listener answers again.
     */
    @Test(timeout = 60000)
    public void tokensAgainAfterStopAndStartOverTheControlPort() throws Exception {
        Controller server = TestController.startServer();
        String control = TestController.controlPort(server);
        Component ia = Controller.getComponent("Issuing Authority");

        TestController.command(control, "STOP?Issuing%20Authority");
        while (ia.isRunning())
            Thread.sleep(100);
        // the listener's socket closes after the component reports it stopped
        for (boolean open = true; open; Thread.sleep(100)) {
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", 9950)) {
            } catch (java.io.IOException e) {
                open = false;
            }
        }
        assertNull(IssuingAuthorityAdapter.authenticate("SYSTEMI", "SYSTEMI", client));

        TestController.command(control, "START?Issuing%20Authority");
        String token = null;
        for (int i = 0; i < 50 && token == null; i++) {
            Thread.sleep(100);
            token = IssuingAuthorityAdapter.authenticate("SYSTEMI", "SYSTEMI", client);
        }
        assertNotNull(token);
        assertEquals("SYSTEMI", IssuingAuthorityAdapter.authorize(token, client).getAttribute("userlogin"));
    }
}
