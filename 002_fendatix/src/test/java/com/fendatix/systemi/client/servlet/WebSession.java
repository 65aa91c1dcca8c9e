package com.fendatix.systemi.client.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * Test support shared by the web tests: the portal in Jetty on loopback (TestPortal, behind the
 * licence check, one per JVM), a browser session of its own (cookies kept, no redirect followed),
 * signed on as the seeded SYSTEMI user or not, and a look into the database the portal writes.
 */
public class WebSession {

	private static Server server;
	private static URL base;

	public final Map cookies = new LinkedHashMap();
	public int status;
	public String location;
	public String body;

	/** A new browser session, not signed on. */
	public static WebSession open() throws Exception {
		synchronized (WebSession.class) {
			if (server == null) {
				server = TestPortal.start(0);
				base = TestPortal.url(server);
			}
		}
		return new WebSession();
	}

	/** A new browser session, signed on as SYSTEMI/systemi. */
	public static WebSession signOn() throws Exception {
		WebSession b = open().get("");
		b.post("Userlogin", "login=SYSTEMI&password=systemi&enterprise=SYSTEMI&locale=en_US&open=&free_parameters="
			+ "&screenwidth=1024&submit=Sign+on");
		assertEquals(b.body, 302, b.status);
		return b;
	}

	public WebSession get(String page) throws Exception {
		return send(page, null);
	}

	public WebSession post(String page, String form) throws Exception {
		return send(page, form);
	}

	/** Posts a SOAP request (text/xml). */
	public WebSession soap(String page, String xml) throws Exception {
		contentType = "text/xml; charset=UTF-8";
		try {
			return send(page, xml);
		} finally {
			contentType = "application/x-www-form-urlencoded";
		}
	}

	private String contentType = "application/x-www-form-urlencoded";

	/** Gets the page and expects it rendered (200), not an error or a redirect. */
	public String page(String page) throws Exception {
		get(page);
		assertEquals(body, 200, status);
		return body;
	}

	private WebSession send(String page, String form) throws Exception {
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
	public static String queryOne(String sql, Object... args) throws Exception {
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

	/** Creates an infolet through the create form (Getcreatemetrics) and gives its id. */
	public String infolet(String name, int runMode) throws Exception {
		page("Getcreatemetrics");
		post("Getcreatemetrics", "x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1"
			+ "&x_search_name1=&x_search_name2=&x_metric_list_page=1&x_description=&x_application=0&x_mode=" + runMode
			+ "&x_output_type=1&x_category=&x_param_flag=N&x_expression=select+1+from+dual&x_archive=N&x_arch_interval=0"
			+ "&x_interval_flag=2&x_start_date_DAY=1&x_start_date_MONTH=1&x_start_date_YEAR=2026&x_start_date_HOUR=10"
			+ "&x_start_date_MINUTE=0&x_start_date_SECOND=0&x_start_date_AMPM=AM&x_end_date_DAY=&x_end_date_MONTH=&x_end_date_YEAR="
			+ "&x_end_date_HOUR=&x_end_date_MINUTE=&x_end_date_SECOND=&x_end_date_AMPM=AM&submit=Create&x_metric_name="
			+ java.net.URLEncoder.encode(name, "ISO-8859-1"));
		assertEquals(body, 302, status);
		return queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", name);
	}

	public static void contains(String body, String... parts) {
		for (int i = 0; i < parts.length; i++)
			assertTrue(parts[i] + " in\n" + body, body.contains(parts[i]));
	}
}
