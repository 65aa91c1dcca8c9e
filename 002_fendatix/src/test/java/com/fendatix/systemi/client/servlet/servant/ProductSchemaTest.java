package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Schema: what a form saves into the columns the code reads comes back when the form is
 * opened again (a database type's comments and end date, which SI_APP_SV.process_database_driver
 * writes and Editdbdriver reads).
 */
public class ProductSchemaTest {

	@Test
	public void databaseTypeKeepsItsCommentsAndEndDate() throws Exception {
		WebSession b = WebSession.signOn();
		b.post("Createdbdriver", "db_driver_name=org.example.Driver&db_type=Example&db_version=1&db_urlpattern=jdbc%3Aexample%3A"
			+ "&start_DAY=1&start_MONTH=1&start_YEAR=2026&start_HOUR=10&start_MINUTE=0&start_SECOND=0&start_AMPM=AM"
			+ "&end_DAY=&end_MONTH=&end_YEAR=&end_HOUR=&end_MINUTE=&end_AMPM=PM&submit=Create");
		assertEquals(b.body, 302, b.status);
		String id = WebSession.queryOne("SELECT DB_DRIVER_ID FROM SI_DATABASE_DRIVERS WHERE DATABASE_TYPE = 'Example'");
		String form = b.page("Editdbdriver?dbdriver_id=" + id);
		String start = form.replaceAll("(?s).*name=\"timestamp\" value=\"(\\d*)\".*", "$1");
		b.post("Editdbdriver", "dbdriver_id=" + id + "&timestamp=" + start + "&page=&search_name=&db_driver_name=org.example.Driver&db_type=Example"
			+ "&db_version=1&db_urlpattern=jdbc%3Aexample%3A&end_DAY=31&end_MONTH=12&end_YEAR=2030&end_HOUR=11&end_MINUTE=0&end_AMPM=PM"
			+ "&db_xml=&db_comment=Only+for+tries&submit=Save");
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Editdbdriver?dbdriver_id=" + id), ">Only for tries</textarea>", "2030");
	}
}
