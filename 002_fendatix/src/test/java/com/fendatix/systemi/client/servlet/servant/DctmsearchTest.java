/*
 * Builds a docbase named plant in a temporary folder through the DFC API, with one user and two
 * text documents. It then signs on to the web application and registers plant as the value of the
 * DMS_DCTM_Docbase list so the search page offers it. Finally it drives Dctmsearch and Getdctmdoc
 * over HTTP. The second test calls Dctmsearch directly through HttpServletRequest and HttpSession
 * proxies to show the login goes into the session, not the redirect.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfLoginInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * Row 54, the search in the Documentum repository (the DFC stand-in, a docbase in a folder): a wrong
 * or empty password is refused, the search finds the documents by a word of their content or all of
 * them, and a document found is handed out (Getdctmdoc).
 */
public class DctmsearchTest {

	@Test
	public void documentsOfTheDocbaseAreFoundAndHandedOut() throws Exception {
		File data = Files.createTempDirectory("dfc").toFile();
		// dfc.data.dir points the DFC at the temporary folder; the old value is kept so it can be
		// restored.
		String before = System.setProperty("dfc.data.dir", data.getPath());
		try {
			search(data);
		} finally {
			// setProperty returned null, meaning the property was unset, and setProperty cannot
			// take a null value, so the property is cleared instead.
			if (before == null)
				System.clearProperty("dfc.data.dir");
			else
				System.setProperty("dfc.data.dir", before);
		}
	}

	private void search(File data) throws Exception {
		// The folder's name is the docbase's name, and users.properties holds the only account,
		// dmadmin, that the login below uses.
		File docbase = new File(data, "plant");
		docbase.mkdirs();
		Files.write(new File(docbase, "users.properties").toPath(), "dmadmin=secret\n".getBytes());
		DfLoginInfo login = new DfLoginInfo();
		login.setUser("dmadmin");
		login.setPassword("secret");
		IDfSession session = DfClient.getLocalClient().newSession("plant", login);
		String[] names = { "Pump manual", "Valve drawing" };
		// The two contents differ in one word, so searching for valve finds one document and a
		// search without words finds both.
		for (int i = 0; i < names.length; i++) {
			IDfSysObject o = (IDfSysObject) session.newObject("dm_document");
			o.setObjectName(names[i]);
			o.setTitle("About the " + names[i].toLowerCase());
			o.setContentType("crtext");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(("Text of the " + names[i].toLowerCase()).getBytes());
			o.setContent(content);
			o.save();
		}
		// Ends the direct DFC session before the web application opens its own.
		session.disconnect();

		WebSession b = WebSession.signOn();
		// The list's start date is set and its end is left blank.
		String dates = "&start_DAY=1&start_MONTH=1&start_YEAR=2026&end_DAY=&end_MONTH=&end_YEAR=";
		b.post("Createlovnames", "lov_name=DMS_DCTM_Docbase&lov_desc=&lov_type=1&lov_editable=Y" + dates + "&submit=Create");
		String lov = WebSession.queryOne("SELECT LOV_ID FROM MS_QS_LOV_NAMES WHERE LOV_NAME = 'DMS_DCTM_Docbase'");
		// The value plant, stored on organisation 1, is what the search page shows as a docbase
		// radio button.
		b.post("Createlovvalues", "lov_id=" + lov + "&lov_name=DMS_DCTM_Docbase&lov_type=1&org_id=1&org_name=&lov_svalue=plant"
			+ "&default_dvalue=plant" + dates + "&submit=Create");
		WebSession.contains(b.page("Dctmsearch"), "name=\"dctmuser\"", "<input type=\"radio\" name=\"docbase\" value=\"plant\" >plant");

		// An empty password is refused before any login is tried.
		b.post("Dctmsearch", "dctmuser=dmadmin&password=&docbase=plant&submit=Search");
		WebSession.contains(b.body, "Enter the password.");
		b.post("Dctmsearch", "dctmuser=dmadmin&password=wrong&docbase=plant&submit=Search");
		WebSession.contains(b.body, "Authentication failed for user");
		b.post("Dctmsearch", "dctmuser=dmadmin&password=secret&docbase=plant&textcontains=valve&submit=Search");
		WebSession.contains(b.body, "<p>1 found. </p>", ">Valve drawing</a></td><td>About the valve drawing</td>");
		b.post("Dctmsearch", "dctmuser=dmadmin&password=secret&docbase=plant&submit=Search");
		WebSession.contains(b.body, "<p>2 found. </p>", ">Pump manual</a>");

		// Replaces the whole body with the hex objId from Pump manual's Getdctmdoc link.
		String id = b.body.replaceAll("(?s).*Getdctmdoc\\?objId=([0-9a-f]+)&docbase=plant&domain=\">Pump manual.*", "$1");
		b.get("Getdctmdoc?objId=" + id + "&docbase=plant&domain=");
		assertEquals(200, b.status);
		// The document is streamed as its raw content, exactly the text written above.
		assertEquals("Text of the pump manual", b.body);
		// asked for with the shared default account (none is set up here), the document is still fetched with the user's own login
		b.get("Getdctmdoc?objId=" + id + "&docbase=plant&domain=&default=yes");
		assertEquals("Text of the pump manual", b.body);
	}

	@Test
	public void resultsPageGetsTheLoginThroughTheSession() throws Exception {
		// Raw maps back both proxies. The session proxy stores on putValue and reads by the first
		// argument on any other call. The request proxy returns the session, looks up
		// getParameterValues in parameters, and returns null for everything else.
		final Map values = new HashMap();
		final Map parameters = new HashMap();
		parameters.put("dctmuser", new String[] { "dmadmin" });
		parameters.put("password", new String[] { "secret" });
		parameters.put("docbase", new String[] { "plant" });
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
			(p, m, a) -> m.getName().equals("putValue") ? values.put(a[0], a[1]) : values.get(a[0]));
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getSession") ? session
				: m.getName().equals("getParameterValues") ? parameters.get(a[0]) : null);
		Dctmsearch search = new Dctmsearch();
		// Only the request is needed; the other three arguments are passed as null.
		search.setState(request, null, null, null);
		// the redirect to the results names no login; the results find it in the session
		assertEquals("Docsearchresults?domain=&docbase=plant", search.getSubmitPage());
		assertEquals("dmadmin", values.get("doc_user_name"));
		assertEquals("secret", values.get("doc_user_password"));
	}
}
