/*
 * Drives sign-on through one WebSession. It loads the sign-on page, posts the seeded SYSTEMI
 * credentials to Userlogin and follows the redirect to Dashboardview. It then signs off through
 * Lookatme and checks that Dashboardview now redirects to Lookatme. The second test posts a wrong
 * password and expects the form again and the same redirect, so no session is left signed on.
 */
package com.fendatix.systemi.client.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Sign-on, home page and sign-out through the web portal's main servlet in Jetty on loopback,
 * started behind the licence check (TestPortal), with the seeded SYSTEMI user.
 */
public class DispatcherSignonTest {

  /**
   * Builds the urlencoded body that the sign-on form posts. Only the password varies, and the
   * space in the submit value is encoded as +.
   */
  private static String signOn(String password) {
    return "login=SYSTEMI&password=" + password + "&enterprise=SYSTEMI&locale=en_US&open=&free_parameters="
      + "&screenwidth=1024&submit=Sign+on";
  }

  @Test
  public void seededUserSignsOnReachesTheHomePageAndSignsOut() throws Exception {
    WebSession b = WebSession.open().get("");
    assertEquals(b.body, 200, b.status);
    assertTrue(b.body, b.body.contains("name=\"password\""));
    assertTrue(b.body, b.body.contains("<option value=\"SYSTEMI\" selected>"));

    b.post("Userlogin", signOn("systemi"));
    assertEquals(b.body, 302, b.status);
    assertTrue(b.location, b.location.contains("/fendatix/servlet/Dashboardview?"));

    b.get(b.location);
    assertEquals(b.body, 200, b.status);
    assertTrue(b.body, b.body.contains("<h2>You have no default dashboard yet.</h2>"));
    assertTrue(b.body, b.body.contains("System"));
    assertTrue(b.body, b.body.contains("href=\"Lookatme?logoff=1\""));

    b.get("Lookatme?logoff=1");
    assertEquals(b.body, 200, b.status);
    assertTrue(b.body, b.body.contains("You have signed out."));

    // After sign-off, the same session no longer reaches Dashboardview and is redirected to
    // Lookatme instead.
    b.get("Dashboardview");
    assertEquals(302, b.status);
    assertTrue(b.location, b.location.endsWith("/fendatix/servlet/Lookatme"));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    WebSession b = WebSession.open().get("");
    b.post("Userlogin", signOn("wrong"));
    assertEquals(b.body, 200, b.status);
    assertTrue(b.body, b.body.contains("User name or password is not correct."));
    assertTrue(b.body, b.body.contains("name=\"password\""));

    b.get("Dashboardview");
    assertEquals(302, b.status);
    assertTrue(b.location, b.location.endsWith("/fendatix/servlet/Lookatme"));
  }
}
