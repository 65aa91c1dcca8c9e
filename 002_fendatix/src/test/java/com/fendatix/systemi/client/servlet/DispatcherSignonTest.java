package com.fendatix.systemi.client.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-on, home page and sign-out through the web portal's main servlet in Jetty on loopback,
 * started behind the licence check (TestPortal), with the seeded SYSTEMI user.
 */
public class DispatcherSignonTest {

  private static Server server;
  private static URL base;

  @BeforeClass
  public static void start() throws Exception {
    server = TestPortal.start(0);
    base = TestPortal.url(server);
  }

  @AfterClass
  public static void stop() throws Exception {
    if (server != null)
      server.stop();
  }

  /** A browser of its own session: keeps the cookies, follows no redirect by itself. */
  static class Browser {
    final Map cookies = new LinkedHashMap();
    int status;
    String location;
    String body;

    Browser get(String page) throws Exception {
      return send(page, null);
    }

    Browser post(String page, String form) throws Exception {
      return send(page, form);
    }

    private Browser send(String page, String form) throws Exception {
      HttpURLConnection c = (HttpURLConnection)new URL(base, page).openConnection();
      c.setInstanceFollowRedirects(false);
      c.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64)");
      StringBuffer cookie = new StringBuffer();
      for (Iterator i = cookies.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        cookie.append(cookie.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
      }
      if (cookie.length() > 0)
        c.setRequestProperty("Cookie", cookie.toString());
      if (form != null) {
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("ISO-8859-1"));
        out.close();
      }
      status = c.getResponseCode();
      location = c.getHeaderField("Location");
      List set = (List)c.getHeaderFields().get("Set-Cookie");
      for (int i = 0; set != null && i < set.size(); i++) {
        String s = ((String)set.get(i)).split(";")[0];
        int eq = s.indexOf('=');
        cookies.put(s.substring(0, eq), s.substring(eq + 1));
      }
      InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      if (in != null) {
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;)
          buf.write(b, 0, n);
        in.close();
      }
      body = buf.toString("ISO-8859-1");
      return this;
    }
  }

  private static String signOn(String password) {
    return "login=SYSTEMI&password=" + password + "&enterprise=SYSTEMI&locale=en_US&open=&free_parameters="
      + "&screenwidth=1024&submit=Sign+on";
  }

  @Test
  public void seededUserSignsOnReachesTheHomePageAndSignsOut() throws Exception {
    Browser b = new Browser().get("");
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

    b.get("Dashboardview");
    assertEquals(302, b.status);
    assertTrue(b.location, b.location.endsWith("/fendatix/servlet/Lookatme"));
  }

  @Test
  public void wrongPasswordIsRefused() throws Exception {
    Browser b = new Browser().get("");
    b.post("Userlogin", signOn("wrong"));
    assertEquals(b.body, 200, b.status);
    assertTrue(b.body, b.body.contains("User name or password is not correct."));
    assertTrue(b.body, b.body.contains("name=\"password\""));

    b.get("Dashboardview");
    assertEquals(302, b.status);
    assertTrue(b.location, b.location.endsWith("/fendatix/servlet/Lookatme"));
  }
}
