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

	/** The web application this session talks to: the portal, unless another is given (at). */
	private URL home;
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

	/** A new browser session on another web application (its servlet's address), e.g. the offline client. */
	public static WebSession at(URL app) {
		WebSession b = new WebSession();
		b.home = app;
		return b;
	}

	/** The portal's address (started when it is not yet). */
	public static URL portal() throws Exception {
		open();
		return base;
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

	/** Posts a file as a browser posts a file input (multipart/form-data) to page (with its query). */
	public WebSession upload(String page, String field, String fileName, byte[] content) throws Exception {
		return multipart(page, new String[0], field, fileName, content);
	}

	/** Posts the fields ("name=value" each) as a browser posts a form of enctype multipart/form-data. */
	public WebSession multipart(String page, String... fields) throws Exception {
		return multipart(page, fields, null, null, null);
	}

	/** Posts the fields ("name=value" each) and a file as a browser posts a form of enctype multipart/form-data. */
	public WebSession multipart(String page, String[] fields, String field, String fileName, byte[] content) throws Exception {
		String boundary = "----WebSession" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i++)
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i].substring(0, fields[i].indexOf('='))
				+ "\"\r\n\r\n" + fields[i].substring(fields[i].indexOf('=') + 1) + "\r\n").getBytes("ISO-8859-1"));
		if (field != null) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
			body.write(content);
			body.write("\r\n".getBytes("ISO-8859-1"));
		}
		body.write(("--" + boundary + "--\r\n").getBytes("ISO-8859-1"));
		contentType = "multipart/form-data; boundary=" + boundary;
		try {
			return send(page, body.toString("ISO-8859-1"));
		} finally {
			contentType = "application/x-www-form-urlencoded";
		}
	}

	/** Gets the page and expects it rendered (200), not an error or a redirect. */
	public String page(String page) throws Exception {
		get(page);
		assertEquals(body, 200, status);
		return body;
	}

	private WebSession send(String page, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection)new URL(home != null ? home : base, page).openConnection();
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

	/** The fields of an urlencoded form as multipart posts them ("name=value" each, decoded). */
	public static String[] fields(String form) throws Exception {
		String[] f = form.split("&");
		for (int i = 0; i < f.length; i++)
			f[i] = java.net.URLDecoder.decode(f[i].substring(0, f[i].indexOf('=')), "ISO-8859-1") + "="
				+ java.net.URLDecoder.decode(f[i].substring(f[i].indexOf('=') + 1), "ISO-8859-1");
		return f;
	}

	/** The path and query of an absolute address the portal redirected to, to get it from this portal. */
	public static String path(String location) throws Exception {
		URL u = new URL(location);
		return u.getFile().substring(u.getFile().indexOf(TestPortal.SERVLET + "/") + TestPortal.SERVLET.length() + 1);
	}

	/**
	 * A push form made as a user makes it: the designer saves the infolet with its columns
	 * ("Name:column type:required flag") and a flow holding it (DesignerSave); gives its id.
	 */
	public String pushForm(String name, String... columns) throws Exception {
		Connection cn = com.fendatix.systemi.server.common.Controller.getConnectionPool().getConnection("WebSession");
		try {
			cn.setAutoCommit(false);
			return com.fendatix.workflow.ui.DesignerSave.pushInfolet(cn, name, columns);
		} finally {
			com.fendatix.systemi.server.common.Controller.getConnectionPool().returnConnection(cn);
		}
	}

	/**
	 * The address of the form that a form's link (Pushinfolet) opens: its frame (Tempfrm), then the
	 * frame of the page of the form's provider.
	 */
	public String formOf(String link) throws Exception {
		String frame = page(link).replaceAll("(?s).*<frame name=\"form\" src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		return page(frame).replaceAll("(?s).*<iframe name=\"form\" src=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
	}

	/**
	 * Lets the signed-on user open the forms: an infolet group made on the portal's pages
	 * (Getcreatemetricgroups), the forms added to it (Managemetricstogroups) and SYSTEMI as its user
	 * (Manageuserstogroups).
	 */
	public void formGroup(String group, String... ids) throws Exception {
		page("Getcreatemetricgroups?search_name=&page=1");
		post("Getcreatemetricgroups", form("Getcreatemetricgroups", "x_metric_group_name=" + group, "x_start_DAY=1", "x_start_MONTH=1",
			"x_start_YEAR=2026", "x_start_HOUR=10", "x_start_MINUTE=0", "x_start_SECOND=0", "submit=Create"));
		assertEquals(body, 302, status);
		String gid = queryOne("SELECT METRIC_GROUP_ID FROM SI_METRIC_GROUPS WHERE METRIC_GROUP_NAME = ?", group);
		String query = "?x_metric_group_id=" + gid + "&x_metric_group_name=" + java.net.URLEncoder.encode(group, "ISO-8859-1") + "&search_name=&pagef=1";
		// the available forms are listed a few a page: each page that shows some of them is ticked and saved
		List left = new java.util.ArrayList(java.util.Arrays.asList(ids));
		for (int p = 1; !left.isEmpty(); p++) {
			page("Managemetricstogroups" + query + "&pagel=" + p);
			List ticks = new java.util.ArrayList();
			for (Iterator i = left.iterator(); i.hasNext();) {
				String id = (String) i.next();
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(checknamea\\d+)\" value=\"" + id + "\"").matcher(body);
				if (m.find()) {
					ticks.add(m.group(1) + "=" + id);
					i.remove();
				}
			}
			if (ticks.isEmpty()) {
				assertTrue(left + " in\n" + body, body.contains("pagel=" + (p + 1) + "&"));
				continue;
			}
			ticks.add("submit=Save");
			post("Managemetricstogroups", form("Managemetricstogroups", (String[])ticks.toArray(new String[0])));
			assertEquals(body, 302, status);
			p = 0;
		}
		page("Manageuserstogroups" + query);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(checknamea\\d+)\" value=\"1\"").matcher(body);
		assertTrue(body, m.find());
		post("Manageuserstogroups", form("Manageuserstogroups", m.group(1) + "=1", "submit=Save"));
		assertEquals(body, 302, status);
	}

	/**
	 * The server's components beside the portal (TestController.startServer: the push connector,
	 * the mail server, ...), in this JVM on the portal's database; the portal's Controller and
	 * templates stay the current ones.
	 */
	public static void server() throws Exception {
		TestController.startServer();
		com.fendatix.systemi.server.common.Controller portal = TestController.start(TestController.CONFIG);
		// the template engines are one per JVM: the portal's templates again
		for (Iterator i = portal.templateEnginesIterator(); i.hasNext();)
			((com.fendatix.systemi.client.interfaces.TemplateEngineAdapter)i.next()).init(portal);
	}

	/**
	 * Creates an application of SYSTEMI on an H2 database through its create page (Createapplication; the
	 * hidden type and version as the page's script sets them) and gives its id.
	 */
	public String application(String name, String dbUrl) throws Exception {
		page("Createapplication?x_enterprise_id=1&x_enterprise_name=SYSTEMI");
		post("Createapplication", form("Createapplication", "x_application_name=" + name, "x_db_url=" + dbUrl, "x_db_login=sa",
			"x_max_connections=2", "x_archive_interval=30", "x_systemi_db_type=H2,Version :2.3.232", "x_systemi_db_type_hidden=H2",
			"x_version_hidden=2.3.232", "submit=Save"));
		assertEquals(body, 302, status);
		return queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = ?", name);
	}

	/** Creates an SQL infolet of the application by type (Createmetrics, then Createsqlmetrics) and gives its id. */
	public String sqlInfolet(String name, String applicationId, String sql) throws Exception {
		page("Createmetrics?x_flag=initial");
		post("Createmetrics", form("Createmetrics", "x_metric_type=1", "x_metric_name=" + name, "submit=Save"));
		assertEquals(body, 302, status);
		page(location);
		post("Createsqlmetrics", form("Createsqlmetrics", "x_application=" + applicationId, "x_expression=" + sql, "x_arch_interval=5",
			"x_submit=yes"));
		assertEquals(body, 302, status);
		return queryOne("SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_NAME = ?", name);
	}

	/**
	 * The fields of the form of the last page that posts (else gets) to action, urlencoded as a browser sends
	 * them (text, hidden and password inputs, checked boxes and radios, the selected option, text
	 * areas), changed by the given "name=value" (sets the first field of the name, or adds it),
	 * "name+=value" (adds one more) and "-name" (drops the fields of the name).
	 */
	public String form(String action, String... changes) throws Exception {
		int start = body.indexOf("method=\"post\" action=\"" + action + "\"");
		if (start < 0)
			start = body.indexOf("action=\"" + action + "\"");
		assertTrue("form " + action + " in\n" + body, start >= 0);
		String f = body.substring(start, body.indexOf("</form>", start));
		List fields = new java.util.ArrayList();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)<input([^>]*)>|<select([^>]*)>(.*?)</select>|<textarea([^>]*)>(.*?)</textarea>").matcher(f);
		while (m.find()) {
			String tag = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(4);
			String name = attr(tag, "name"), value;
			if (name == null)
				continue;
			if (m.group(1) != null) {
				String type = String.valueOf(attr(tag, "type")).toLowerCase();
				if (type.matches("submit|button|image|reset") || type.matches("radio|checkbox") && !tag.matches("(?s).*\\schecked.*"))
					continue;
				value = attr(tag, "value");
			} else if (m.group(2) != null) {
				// an option without a value posts its text, as a browser posts it
				java.util.regex.Matcher o = java.util.regex.Pattern.compile("<option([^>]*)>([^<]*)").matcher(m.group(3));
				value = null;
				while (o.find())
					if (value == null || o.group(1).matches("(?s).*\\sselected.*"))
						value = attr(o.group(1), "value") != null ? attr(o.group(1), "value") : o.group(2).trim();
				if (value == null)
					continue;
			} else
				value = m.group(5);
			fields.add(new String[] { name, value == null ? "" : unescape(value) });
		}
		for (int i = 0; i < changes.length; i++) {
			String c = changes[i];
			if (c.startsWith("-")) {
				for (Iterator it = fields.iterator(); it.hasNext();)
					if (((String[])it.next())[0].equals(c.substring(1)))
						it.remove();
				continue;
			}
			int eq = c.indexOf('=');
			boolean add = eq > 0 && c.charAt(eq - 1) == '+';
			String name = c.substring(0, add ? eq - 1 : eq);
			String[] field = null;
			for (int j = 0; !add && field == null && j < fields.size(); j++)
				if (((String[])fields.get(j))[0].equals(name))
					field = (String[])fields.get(j);
			if (field == null)
				fields.add(field = new String[] { name, null });
			field[1] = c.substring(eq + 1);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < fields.size(); i++) {
			String[] field = (String[])fields.get(i);
			sb.append(i > 0 ? "&" : "").append(java.net.URLEncoder.encode(field[0], "ISO-8859-1")).append('=')
				.append(java.net.URLEncoder.encode(field[1], "ISO-8859-1"));
		}
		return sb.toString();
	}

	private static String attr(String tag, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s" + name + "=(\"([^\"]*)\"|([^\\s>]*))").matcher(tag);
		return m.find() ? m.group(2) != null ? m.group(2) : m.group(3) : null;
	}

	private static String unescape(String s) {
		return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&nbsp;", "\u00a0").replace("&amp;", "&");
	}

	public static void contains(String body, String... parts) {
		for (int i = 0; i < parts.length; i++)
			assertTrue(parts[i] + " in\n" + body, body.contains(parts[i]));
	}
}
