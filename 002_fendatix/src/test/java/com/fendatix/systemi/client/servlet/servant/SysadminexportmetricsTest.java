/*
 * Checks infolet export and import through the admin pages. The export page lists the chosen
 * infolets and a link to Exportmetricxml, which returns the XML. The second test uploads those
 * bytes to Importmetricxml for a new enterprise and application, first as exported and then
 * rewritten with CR LF line ends and long runs of blank lines. The last test checks that a ticked
 * export_schedule stays ticked on the page and adds a Schedules element to the XML. The session
 * helpers infolet, application, sqlInfolet and form set up the data and build the posts.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Row 43, export infolets: the export page accepts a chosen infolet, and Exportmetricxml sends
 * it as an XML attachment; two infolets exported are imported into another enterprise's application,
 * a post without a file refused; an infolet of "Create an infolet" is offered and exported with the
 * schedules when they are ticked.
 */
public class SysadminexportmetricsTest {

	@Test
	public void chosenInfoletIsExportedAsXml() throws Exception {
		WebSession b = WebSession.signOn();
		// b.infolet returns the new infolet's id, which is then sent as selectmetric_id.
		String id = b.infolet("Exported stock", 1);
		WebSession.contains(b.page("Sysadminexportmetrics"), ">SYSTEMI</option>", "No Infolet is selected.");

		// The export page answers 200 with the chosen infolet listed and a link to the XML, rather
		// than sending the file itself.
		b.post("Sysadminexportmetrics", "enterprise_name=SYSTEMI&application_id=&metric_group=All&metric_group_id=&selectmetric_id=" + id
			+ "&submit=Export");
		assertEquals(b.body, 200, b.status);
		WebSession.contains(b.body, ">Exported stock</option>", "Exportmetricxml?selectmetric_id=" + id);

		b.get("Exportmetricxml?selectmetric_id=" + id + "&enterprise_name=SYSTEMI");
		assertEquals(b.body, 200, b.status);
		assertTrue(b.body, b.body.contains("Exported stock"));
	}

	@Test
	public void twoExportedInfoletsAreImportedIntoAnotherEnterprise() throws Exception {
		WebSession b = WebSession.signOn();
		String app = b.application("Exported sales", "jdbc:h2:mem:exportedsales");
		// Two ids joined by a comma select both infolets in a single export.
		String ids = b.sqlInfolet("Exported orders", app, "select 1 n from dual") + "," + b.sqlInfolet("Exported returns", app, "select 2 n from dual");
		b.page("Sysadminexportmetrics");
		b.post("Sysadminexportmetrics", b.form("Sysadminexportmetrics", "selectmetric_id=" + ids, "submit=Export"));
		WebSession.contains(b.body, "Exportmetricxml?selectmetric_id=" + ids);
		// ISO-8859-1 maps each byte to one char and back, so the bytes reach the upload unchanged.
		byte[] xml = b.get("Exportmetricxml?selectmetric_id=" + ids + "&enterprise_name=SYSTEMI").body.getBytes("ISO-8859-1");

		b.page("Getcreatecompanies?search_name=&page=1");
		// The enterprise IMPORTCO is created first; its id then scopes the new application and the
		// imported rows.
		b.post("Getcreatecompanies", b.form("Getcreatecompanies", "x_enterprise_name=IMPORTCO", "x_domain_name=import.example",
			"x_enterprise_url=http://import.example", "x_systemi_host_name=localhost", "x_systemi_db_name=importco", "x_port=8080",
			"x_workers=2", "x_mail_host_name=localhost", "x_mail_user_name=admin", "x_archive_period_interval=0", "submit=Create"));
		assertEquals(b.body, 302, b.status);
		String ent = WebSession.queryOne("SELECT ENTERPRISE_ID FROM SI_ENT WHERE ENTERPRISE_NAME = 'IMPORTCO'");
		b.page("Createapplication?x_enterprise_id=" + ent + "&x_enterprise_name=IMPORTCO");
		b.post("Createapplication", b.form("Createapplication", "x_application_name=Imported sales", "x_db_url=jdbc:h2:mem:importedsales",
			"x_max_connections=2", "x_archive_interval=30", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		String target = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Imported sales'");
		WebSession.contains(b.page("Sysadminimportmetrics?enterprise_name=IMPORTCO"), "<option value=\"" + target + "\">Imported sales</option>");

		// A multipart post with no file part must report fail in the page's script.
		b.multipart("Importmetricxml", new String[] { "enterprise_name=IMPORTCO", "application_id=" + target }, null, null, null);
		WebSession.contains(b.body, "var message=\"fail\";");
		b.multipart("Importmetricxml", new String[] { "enterprise_name=IMPORTCO", "application_id=" + target }, "file", "export.xml", xml);
		WebSession.contains(b.body, "var message=\"success\";");
		WebSession.contains(b.page("Sysadminimportmetrics?result=success"), "The infolets have been imported.");
		// The two SQL texts differ only in one digit, which the single-character wildcard _
		// matches.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_METRICS_T WHERE ENTERPRISE_ID = ? AND APPLICATION_ID = ?"
			+ " AND METRIC_NAME IN ('Exported orders', 'Exported returns') AND METRIC_SQL LIKE 'select _ n from dual'", ent, target));

		// the file saved with CR LF line ends, blank lines making it several reads long, into a second application
		b.page("Createapplication?x_enterprise_id=" + ent + "&x_enterprise_name=IMPORTCO");
		b.post("Createapplication", b.form("Createapplication", "x_application_name=Imported returns", "x_db_url=jdbc:h2:mem:importedreturns",
			"x_max_connections=2", "x_archive_interval=30", "submit=Save"));
		String second = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Imported returns'");
		// The first replace turns every CR LF into LF, so the second replace gives each line
		// exactly one CR LF without doubling any CR. Each blank run holds 4200 CR LF pairs, that
		// is 8400 bytes.
		String blank = "\r\n".repeat(4200), crlf = new String(xml, "ISO-8859-1").replace("\r\n", "\n").replace("\n", "\r\n");
		// replaceFirst puts two blank runs with a single space between them after the first line
		// end.
		b.multipart("Importmetricxml", new String[] { "enterprise_name=IMPORTCO", "application_id=" + second }, "file", "export.xml",
			crlf.replaceFirst("\r\n", "\r\n" + blank + " " + blank).getBytes("ISO-8859-1"));
		WebSession.contains(b.body, "var message=\"success\";");
		// Only rows of the second application are counted, so the rows from the first import are
		// left out.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_METRICS_T WHERE APPLICATION_ID = ? AND METRIC_SQL LIKE 'select _ n from dual'", second));
	}

	@Test
	public void infoletOfTheCreatePageIsExportedWithItsSchedules() throws Exception {
		WebSession b = WebSession.signOn();
		String id = b.infolet("Exported refunds", 1);
		WebSession.contains(b.page("Sysadminmetricpopup?enterprise_name=SYSTEMI&appid=All&selectedmetricid="), ">Exported refunds</option>");
		b.page("Sysadminexportmetrics");
		// An empty selectmetric_id is refused even with the schedules ticked.
		b.post("Sysadminexportmetrics", b.form("Sysadminexportmetrics", "selectmetric_id=", "export_schedule=on", "submit=Export"));
		WebSession.contains(b.body, "No Infolet is selected.");
		b.post("Sysadminexportmetrics", b.form("Sysadminexportmetrics", "selectmetric_id=" + id, "export_schedule=on", "export_metric_group=on",
			"submit=Export"));
		// The page's script adds export_schedule=on to the link only while the box is checked, and
		// the box is rendered checked again.
		WebSession.contains(b.body, "Exportmetricxml?selectmetric_id=" + id, "export_schedule.checked ? \"&export_schedule=on\"",
			"name=\"export_schedule\" checked");
		// The XML fetched with export_schedule=on must hold the infolet and a Schedules element.
		WebSession.contains(b.get("Exportmetricxml?selectmetric_id=" + id + "&enterprise_name=SYSTEMI&export_schedule=on").body,
			"Exported refunds", "<Schedules>");
	}
}
