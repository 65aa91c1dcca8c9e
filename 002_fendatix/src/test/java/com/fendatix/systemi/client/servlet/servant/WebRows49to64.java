package com.fendatix.systemi.client.servlet.servant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.TestPortal;
import com.fendatix.systemi.server.common.TestController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;

/**
 * Test support for the web jobs of rows 49 to 64: the portal in Jetty on loopback (TestPortal,
 * behind the licence check), a browser session signed on as the seeded SYSTEMI user, and a
 * look into the database the portal writes.
 */
class WebRows49to64 {

	private static Server server;
	private static URL base;

	final Map cookies = new LinkedHashMap();
	int status;
	String location;
	String body;

	/** A new browser session, not signed on. */
	static WebRows49to64 open() throws Exception {
		synchronized (WebRows49to64.class) {
			if (server == null) {
				server = TestPortal.start(0);
				base = TestPortal.url(server);
			}
		}
		return new WebRows49to64();
	}

	/** A new browser session, signed on as SYSTEMI/systemi. */
	static WebRows49to64 signOn() throws Exception {
		WebRows49to64 b = open().get("");
		b.post("Userlogin", "login=SYSTEMI&password=systemi&enterprise=SYSTEMI&locale=en_US&open=&free_parameters="
			+ "&screenwidth=1024&submit=Sign+on");
		assertEquals(b.body, 302, b.status);
		return b;
	}

	WebRows49to64 get(String page) throws Exception {
		return send(page, null);
	}

	WebRows49to64 post(String page, String form) throws Exception {
		return send(page, form);
	}

	/** Posts a SOAP request (text/xml). */
	WebRows49to64 soap(String page, String xml) throws Exception {
		contentType = "text/xml; charset=UTF-8";
		try {
			return send(page, xml);
		} finally {
			contentType = "application/x-www-form-urlencoded";
		}
	}

	private String contentType = "application/x-www-form-urlencoded";

	/** Gets the page and expects it rendered (200), not an error or a redirect. */
	String page(String page) throws Exception {
		get(page);
		assertEquals(body, 200, status);
		return body;
	}

	private WebRows49to64 send(String page, String form) throws Exception {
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
			c.setRequestProperty("Content-Type", contentType);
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

	/** The first column of the first row of sql (with args), in the portal's database. */
	static String queryOne(String sql, Object... args) throws Exception {
		Connection cn = DriverManager.getConnection(TestController.DBURL, "sa", "");
		try {
			PreparedStatement s = cn.prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				s.setObject(i + 1, args[i]);
			ResultSet rs = s.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			cn.close();
		}
	}

	static void contains(String body, String... parts) {
		for (int i = 0; i < parts.length; i++)
			assertTrue(parts[i] + " in\n" + body, body.contains(parts[i]));
	}
}
