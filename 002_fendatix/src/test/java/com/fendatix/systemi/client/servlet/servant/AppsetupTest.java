/*
 * Drives the application set-up pages end to end through a signed-on WebSession and checks the
 * returned HTML and database rows. It covers modules, zip export, package upload and import,
 * uninstall of module versions and database export. The static helpers chain together: module
 * builds a module through Createmodules, Getcreateapptype, Createapplication and
 * Registerappsobjects. checkbox, value and field pull names and values out of the returned HTML by
 * regex, so later posts can tick or carry them. export and upload run the process or upload and
 * then follow the link or redirect the page produces. zip and add turn a folder on disk into
 * package bytes.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.servlet.WebSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Row 57, application set-up: modules and their objects, the package export (of modules and of
 * single objects), the upload and import of a package with its object list, changes, report and
 * progress, the uninstall of a module version, the database export, the migrator.
 */
public class AppsetupTest {

	/**
	 * Covers the menu links, the error for an empty name, the error for a duplicate name and a
	 * rename. The duplicate is posted as "lab" while "Lab" exists and is still refused, so the
	 * name check ignores case.
	 */
	@Test
	public void moduleIsCreatedEditedAndGivenItsObjects() throws Exception {
		WebSession b = WebSession.signOn();
		WebSession.contains(b.page("Appsetup"), "href=\"Registerapps\"", "href=\"Iupexport\"", "href=\"Iup\"", "href=\"Iupuninstall\"",
			"href=\"Iupdatabaseexport\"", "Migratorpopup");
		// Posted raw, without fetching the form first, so every field is empty.
		b.post("Createmodules", "module_name=&module_desc=&submit=Create");
		WebSession.contains(b.body, "Module name is missing");
		String id = module(b, "Lab", "Lab bench", "Lab log");
		b.post("Createmodules", "module_name=lab&module_desc=&submit=Create");
		WebSession.contains(b.body, "Module lab already exists");

		b.page("Editmodules?module_id=" + id + "&search_name=&page=1");
		b.post("Editmodules", b.form("Editmodules", "module_name=Lab work", "submit=Save"));
		assertEquals(b.body, 302, b.status);
		// The description comes from module(), which posts name + "+objects"; the '+' decodes to a
		// space, giving "Lab objects" for "Lab".
		WebSession.contains(b.page("Registerapps"), ">Lab work</a></td><td>Lab objects</td>");
		// Both applications made by module() must be registered under the module id with type
		// 'Application'.
		assertEquals("2", WebSession.queryOne("SELECT COUNT(*) FROM SI_REGISTER_MODULE_OBJECTS WHERE MODULE_ID = ? AND OBJECT_TYPE = 'Application'"
			+ " AND OBJECT_NAME IN ('Lab bench', 'Lab log')", id));
	}

	/**
	 * Exports a whole module, then a single object, then a data table registered to the module,
	 * and reads each zip.
	 */
	@Test
	public void modulesAndSingleObjectsAreExportedAsAZip() throws Exception {
		WebSession b = WebSession.signOn();
		String id = module(b, "Yard", "Yard crane", "Yard gate");
		String page = b.page("Iupexport");
		// With no checkbox ticked the post answers 200 instead of redirecting, and the progress
		// page reports the empty selection.
		b.post("Iupexport", b.form("Iupexport", "process=", "submit=Export"));
		assertEquals(200, b.status);
		WebSession.contains(b.page("Progressexport"), "No Object is Selected for Export");

		b.page("Iupexport");
		// checkbox finds the generated checkname field whose value is the module id, so the tick
		// names the right row.
		b.post("Iupexport", b.form("Iupexport", "process=", "submit=Export", checkbox(page, id) + "=" + id));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page("Iupexportprogress"), "src=\"Iupexportprocess?servantFrom=Iupexport", "src=\"Progressexport\"");
		// A module export runs with moduleid=0 and modulename=DefaultAllModules; the zip holds
		// default/iup-definition.xml and one XML per application, named with underscores for
		// spaces.
		String zip = unzipped(export(b, "Iupexportprocess?servantFrom=Iupexport&moduleid=0&modulename=DefaultAllModules"));
		WebSession.contains(zip, "<APPLICATION_NAME>Yard crane</APPLICATION_NAME>", "default/iup-definition.xml", "Application/Yard_crane.xml", "Application/Yard_gate.xml");

		page = b.page("Iupexportsingleobject?process_object=yes&moduleid=" + id + "&modulename=Yard");
		WebSession.contains(page, "<p>2 objects, 0 ticked on other pages.</p>");
		// A single object's checkbox value is its id joined to its kind by '~', as in
		// "<APPLICATION_ID>~Application".
		String gate = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Yard gate'") + "~Application";
		b.post("Iupexportsingleobject", b.form("Iupexportsingleobject", "process=", "submit=Export", checkbox(page, gate) + "=" + gate));
		assertEquals(b.body, 302, b.status);
		// The redirect location is cut from "Iupexportprogress" on, so page() gets a path relative
		// to the servlets whatever prefix the location carries.
		WebSession.contains(b.page(b.location.substring(b.location.indexOf("Iupexportprogress"))), "src=\"Iupexportprocess?servantFrom=Iupexportsingleobject");
		zip = unzipped(export(b, "Iupexportprocess?servantFrom=Iupexportsingleobject&moduleid=" + id + "&modulename=Yard"));
		WebSession.contains(zip, "Application/Yard_gate.xml");
		// Only the ticked object goes into the zip; the other application of the module must be
		// absent.
		assertTrue(zip, !zip.contains("Yard_crane"));

		// a data table of the module alone, with its columns
		b.page("Getcreatedatatables");
		b.post("Getcreatedatatables", "x_mode=INSERT&x_enterprise_id=1&x_user_id=1&x_table_name=YARDLOG&x_table_space_name=USERS&x_description=Yard+log&submit=Create");
		String table = WebSession.queryOne("SELECT TABLE_ID FROM SI_DATA_TABLES WHERE TABLE_NAME = 'YARDLOG'");
		b.page("Getcreatedatacolumns?x_table_id=" + table + "&x_table_name=YARDLOG&x_table_list_page=1");
		b.post("Getcreatedatacolumns", b.form("Getcreatedatacolumns", "x_column_name=WEIGHT", "x_title=Weight", "x_column_type=Number", "x_size=8", "submit=Create"));
		b.page("Registerappsobjects?module_id=" + id + "&module_name=Yard&searchm1=&pagem=1");
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=searchl", "searchl=YARDLOG", "searchl_obj_type=22"));
		// The pattern is tied to the exact row markup, including the newline between cells; a
		// layout change makes find() fail and the assert report the page.
		Matcher m = Pattern.compile("name=\"(objid_add_\\d+)\" value=\"Y\" ></td>\n<td>YARDLOG</td>").matcher(b.body);
		assertTrue(b.body, m.find());
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=add", m.group(1) + "=Y"));
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=save"));
		page = b.page("Iupexportsingleobject?process_object=yes&moduleid=" + id + "&modulename=Yard");
		// A data table's value has the form TABLE_ID~DataTable, matching the application form
		// above.
		b.post("Iupexportsingleobject", b.form("Iupexportsingleobject", "process=", "submit=Export", checkbox(page, table + "~DataTable") + "=" + table + "~DataTable"));
		zip = unzipped(export(b, "Iupexportprocess?servantFrom=Iupexportsingleobject&moduleid=" + id + "&modulename=Yard"));
		// The table XML must carry its column, so the export includes column definitions along
		// with the table.
		WebSession.contains(zip, "DataTable/YARDLOG.xml", "<TABLE_NAME>YARDLOG</TABLE_NAME>", "<COLUMN_NAME>WEIGHT</COLUMN_NAME>");
	}

	/**
	 * Exports a module, edits one application after the export, and uploads the package into
	 * another module. It then checks the object list, the per-object changes and the report, and
	 * imports the package.
	 */
	@Test
	public void packageIsUploadedShownAndImported() throws Exception {
		WebSession b = WebSession.signOn();
		String id = module(b, "Dock", "Dock scale", "Dock door");
		String into = module(b, "Port");
		String page = b.page("Iupexport");
		b.post("Iupexport", b.form("Iupexport", "process=", "submit=Export", checkbox(page, id) + "=" + id));
		// The downloaded body is turned back into bytes with ISO-8859-1, which maps each char
		// 0–255 to one byte, so the zip is restored unchanged.
		byte[] zip = export(b, "Iupexportprocess?servantFrom=Iupexport&moduleid=0&modulename=DefaultAllModules").getBytes("ISO-8859-1");
		String scale = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Dock scale'");
		b.page("Editapplication?x_application_name=Dock+scale&x_application_id=" + scale
			+ "&x_enterprise_list_page=1&x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_application_list_page=1");
		// Raises the connections from the exported 5 to 9, so the package now differs from the
		// database.
		b.post("Editapplication", b.form("Editapplication", "x_max_connections=9", "submit=Save"));
		assertEquals(b.body, 302, b.status);

		WebSession.contains(b.page("Iup"), "<option value=\"" + into + "\">Port</option>");
		String list = upload(b, "dock.zip", zip, into, "Port");
		WebSession.contains(list, "<td>Database</td><td>2.1</td><td>2.1</td>", "Allowed", "<td>Dock</td><td>Module</td>");
		// The hidden transaction_id ties every later page of this upload together.
		String tx = field(list, "transaction_id");
		WebSession.contains(b.page("Iupimportobject?moduleid=" + into + "&modulename=Port&transaction_id=" + tx
			+ "&object_type=Module&object_name=Dock&object_owner="), "<td>Dock scale</td><td>Application</td><td></td><td>Object Exists</td>");
		Matcher m = Pattern.compile("href=\"(Iupengine\\?xmlpath=[^\"]*Dock_scale.xml[^\"]*)\"").matcher(b.body);
		assertTrue(b.body, m.find());
		// Spaces in the href are sent as '+', which a query string decodes back to a space. The
		// row shows 9 in the database against 5 in the package.
		WebSession.contains(b.page(m.group(1).replace(" ", "+")), "<td>Maximum Number Of Connections</td><td>9</td><td>5</td><td>Editable changed</td>");
		String report = b.page("Iupshowreport?transaction_id=" + tx + "&moduleid=" + into + "&modulename=Port");
		WebSession.contains(report, "<td>Dock scale</td>");
		// The report lists the edited application and leaves out the unedited one.
		assertTrue(report, !report.contains("Dock door"));

		b.page("Iupimport?transaction_id=" + tx + "&module_id=" + into + "&modulename=Port");
		// Without a checkname field the post stays on 200 and the progress page reports that
		// nothing was selected.
		b.post("Iupimport", b.form("Iupimport", "process="));
		assertEquals(200, b.status);
		WebSession.contains(b.page("Progressimport?moduleid=" + into + "&modulename=Port&transaction_id=" + tx), "No Object is Selected for Import");
		b.page("Iupimport?transaction_id=" + tx + "&module_id=" + into + "&modulename=Port");
		// A checkname value has the form name~type~owner; here the owner is empty.
		b.post("Iupimport", b.form("Iupimport", "process=", "checkname0=Dock~Module~"));
		assertEquals(b.body, 302, b.status);
		WebSession.contains(b.page(b.location.substring(b.location.indexOf("Iupimportprogress"))), "src=\"Iupimportprocess?moduleid=" + into);
		// The progress page loads this URL in a frame; the test requests it itself so the import
		// actually runs.
		b.page("Iupimportprocess?moduleid=" + into + "&modulename=Port&transaction_id=" + tx);
		WebSession.contains(b.page("Progressimport?moduleid=" + into + "&modulename=Port&transaction_id=" + tx), "Import Finished Successfully!",
			"<tr><td>Importing Application Objects</td><td>Done</td></tr>");
		// The import writes back the packaged value, 5, over the edited 9.
		assertEquals("5", WebSession.queryOne("SELECT MAX_LITE_AGENT_CONNECTIONS FROM SI_ENT_APPLICATIONS WHERE APPLICATION_ID = ?", scale));
		// The first install into a module is recorded as version 1.
		assertEquals("1", WebSession.queryOne("SELECT MODULE_VERSION FROM SI_INSTALLATION_HISTORY WHERE MODULE_ID = ?", into));
	}

	/**
	 * Registers a push infolet as a module's only object, moves it to another module through
	 * export and upload, and checks the definition after import.
	 */
	@Test
	public void packageOfAPushInfoletIsImported() throws Exception {
		WebSession b = WebSession.signOn();
		b.pushForm("Quay log", "Weight:1:N");
		String id = module(b, "Quay");
		String into = module(b, "Harbour");
		b.page("Registerappsobjects?module_id=" + id + "&module_name=Quay&searchm1=&pagem=1");
		// The search field takes a pattern, so "Quay%" matches every object whose name starts with
		// "Quay".
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=searchl", "searchl=Quay%", "searchl_obj_type=29"));
		Matcher m = Pattern.compile("name=\"(objid_add_\\d+)\" value=\"Y\" ></td>\n<td>Quay log</td>").matcher(b.body);
		assertTrue(b.body, m.find());
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=add", m.group(1) + "=Y"));
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=save"));
		String page = b.page("Iupexport");
		b.post("Iupexport", b.form("Iupexport", "process=", "submit=Export", checkbox(page, id) + "=" + id));
		byte[] zip = export(b, "Iupexportprocess?servantFrom=Iupexport&moduleid=0&modulename=DefaultAllModules").getBytes("ISO-8859-1");

		String list = upload(b, "quay.zip", zip, into, "Harbour");
		String tx = field(list, "transaction_id");
		b.page("Iupimportobject?moduleid=" + into + "&modulename=Harbour&transaction_id=" + tx + "&object_type=Module&object_name=Quay&object_owner=");
		m = Pattern.compile("href=\"(Iupengine\\?xmlpath=[^\"]*Quay_log.xml[^\"]*)\"").matcher(b.body);
		assertTrue(b.body, m.find());
		// The object exists unchanged, so each row shows equal package and database values and the
		// page heads with "No Change".
		WebSession.contains(b.page(m.group(1).replace(" ", "+")), "<p><b>No Change</b></p>",
			"<tr><td>Assignment Text</td><td>Please fill in Quay log</td><td>Please fill in Quay log</td>", "<td>Offline Template Name</td>",
			"<tr><td>Push Provider</td><td>Classic form</td><td>Classic form</td><td>Editable </td></tr>",
			"<tr><td>Template Type</td><td>Dynamic</td><td>Dynamic</td><td>Editable </td></tr>");
		b.page("Iupimport?transaction_id=" + tx + "&module_id=" + into + "&modulename=Harbour");
		b.post("Iupimport", b.form("Iupimport", "process=", "checkname0=Quay~Module~"));
		b.page("Iupimportprocess?moduleid=" + into + "&modulename=Harbour&transaction_id=" + tx);
		String progress = b.page("Progressimport?moduleid=" + into + "&modulename=Harbour&transaction_id=" + tx);
		WebSession.contains(progress, "Import Finished Successfully!", "<tr><td>Importing PushInfolets(Definition and Columns)</td><td>Done</td></tr>");
		// Push infolets are imported in the bulk step named above, not as a separate per-object
		// row.
		assertTrue(progress, !progress.contains("<td>PushInfolet</td><td>Import</td>"));
		// The two columns are joined into one string so that queryOne can return them as a single
		// value.
		assertEquals("10000 2", WebSession.queryOne("SELECT PUSH_PROVIDER || ' ' || TEMPLATE_TYPE FROM SI_METRICS_T WHERE METRIC_NAME = 'Quay log'"));
	}

	/**
	 * Builds a package from the sample files whose only entry is a module that depends on another
	 * module. It checks which kinds of object get a "Changes" link.
	 */
	@Test
	public void changesAreOfferedForTheKindsThatHaveAPage() throws Exception {
		WebSession b = WebSession.signOn();
		String into = module(b, "Pier");
		// the sample package as the objects of a module that also needs another module
		File dir = Files.createTempDirectory("pier").toFile();
		Files.createDirectory(new File(dir, "Application").toPath());
		Files.copy(new File("src/main/config/iup/package/Application/Sample IUP Application.xml").toPath(),
			new File(dir, "Application/Sample IUP Application.xml").toPath());
		// Rewrites IUP.xml so its entry names the Pier module, and adds a DEPENDENT entry for a
		// module named Berth. Both replacements match exact text, including the newline and four
		// spaces; if the sample file's layout differs they change nothing.
		Files.write(new File(dir, "IUP.xml").toPath(), new String(Files.readAllBytes(new File("src/main/config/iup/package/IUP.xml").toPath()), "UTF-8")
			.replace("<TYPE>Application</TYPE>\n    <NAME>Sample IUP Application</NAME>", "<TYPE>Module</TYPE>\n    <NAME>Pier</NAME>")
			.replace("</DEPENDENT_LIST>", "<DEPENDENT><DEPENDENT_ID>2</DEPENDENT_ID><DEPENDENT_NAME>Berth</DEPENDENT_NAME><DEPENDENT_USER></DEPENDENT_USER>"
				+ "<DEPENDENT_TYPE>Module</DEPENDENT_TYPE></DEPENDENT></DEPENDENT_LIST>").getBytes("UTF-8"));
		String tx = field(upload(b, "pier.zip", zip(dir), into, "Pier"), "transaction_id");
		String page = b.page("Iupimportobject?moduleid=" + into + "&modulename=Pier&transaction_id=" + tx + "&object_type=Module&object_name=Pier&object_owner=");
		// the page offers "Changes" for the kinds that Iupengine has a page for: the application's, not the module's
		WebSession.contains(page, "<td>Berth</td><td>Module</td><td></td><td></td>\n<td><script language=\"javascript\">if (iupPages.indexOf(\",Module,\")",
			"<td>Sample IUP Application</td><td>Application</td>");
		// Takes the JavaScript value of iupPages and joins its quoted pieces, so the
		// comma-delimited list can be searched as one string.
		String kinds = page.replaceAll("(?s).*var iupPages = (.*?);\n.*", "$1").replaceAll("\"\\s*\\+\\s*\"", "");
		assertTrue(kinds, kinds.contains(",Application,") && !kinds.contains(",Module,"));
		// The Changes link is written by script, so it is matched inside the document.write call
		// instead of as plain markup.
		Matcher m = Pattern.compile("document.write\\('<a href=\"(Iupengine\\?xmlpath=[^\"]*Sample IUP Application.xml[^\"]*)\"").matcher(page);
		assertTrue(page, m.find());
		WebSession.contains(b.page(m.group(1).replace(" ", "+")), "Sample IUP Application");
	}

	/**
	 * Row 57, a package's own object list: "Changes" opens the definition of the application (its entry named as a single
	 * object's export names it, owner "null"); the module's entry (as a module's export names it) has none and no link.
	 */
	@Test
	public void packageListLinksChangesOnlyToADefinition() throws Exception {
		WebSession b = WebSession.signOn();
		String into = module(b, "Slipway");
		File dir = Files.createTempDirectory("slipway").toFile();
		Files.createDirectory(new File(dir, "Application").toPath());
		Files.copy(new File("src/main/config/iup/package/Application/Sample IUP Application.xml").toPath(),
			new File(dir, "Application/Sample IUP Application.xml").toPath());
		// The sample descriptor is read as UTF-8 and rewritten below before zipping.
		String iup = new String(Files.readAllBytes(new File("src/main/config/iup/package/IUP.xml").toPath()), "UTF-8");
		// The +10 is the length of "</ENTRIES>", so the cut keeps the closing tag.
		String entry = iup.substring(iup.indexOf("<ENTRIES>"), iup.indexOf("</ENTRIES>") + 10);
		// Sets the owner to the text "null" and appends a second ENTRIES block, renamed to the
		// Slipway module, just before the closing IUP_SPEC tag.
		Files.write(new File(dir, "IUP.xml").toPath(), iup.replace("<USER></USER>", "<USER>null</USER>").replace("</IUP_SPEC>",
			entry.replace("<TYPE>Application</TYPE>\n    <NAME>Sample IUP Application</NAME>", "<TYPE>Module</TYPE>\n    <NAME>Slipway</NAME>") + "</IUP_SPEC>")
			.getBytes("UTF-8"));
		String list = upload(b, "slipway.zip", zip(dir), into, "Slipway");
		// Cuts out the module's row up to its first </tr>. If the row is missing, replaceAll
		// returns the whole page and the startsWith check fails.
		String module = list.replaceAll("(?s).*(<td>Slipway</td><td>Module</td>.*?</tr>).*", "$1");
		assertTrue(module, module.startsWith("<td>Slipway</td>") && !module.contains("Iupengine"));
		Matcher m = Pattern.compile("href=\"(Iupengine\\?xmlpath=[^\"]*Sample IUP Application.xml[^\"]*)\"").matcher(list);
		assertTrue(list, m.find());
		WebSession.contains(b.page(m.group(1).replace(" ", "+")), "Sample IUP Application");
	}

	/**
	 * Installs the sample package twice into one module, giving versions 1 and 2. It checks that
	 * version 1 cannot be removed while 2 exists, and that removing 2 restores the state from
	 * before it.
	 */
	@Test
	public void moduleVersionsAreUninstalledNewestFirst() throws Exception {
		WebSession b = WebSession.signOn();
		String id = module(b, "Shed");
		// The whole sample package folder is zipped, descriptor included.
		byte[] zip = zip(new File("src/main/config/iup/package"));
		install(b, zip, id, "Shed");
		String app = WebSession.queryOne("SELECT APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Sample IUP Application'");
		b.page("Editapplication?x_application_name=Sample+IUP+Application&x_application_id=" + app
			+ "&x_enterprise_list_page=1&x_enterprise_name=SYSTEMI&x_enterprise_id=1&x_application_list_page=1");
		// The edit sits between the two installs, so version 2 overwrites 9 with the packaged 5.
		b.post("Editapplication", b.form("Editapplication", "x_max_connections=9", "submit=Save"));
		install(b, zip, id, "Shed");
		assertEquals("5", WebSession.queryOne("SELECT MAX_LITE_AGENT_CONNECTIONS FROM SI_ENT_APPLICATIONS WHERE APPLICATION_ID = ?", app));

		WebSession.contains(b.page("Iupuninstall?modulename=Shed&moduleid=" + id), "<tr><td>2</td>", "<tr><td>1</td>",
			"Iupuninstallmodules?modulename=Shed&moduleid=" + id + "&module_version=1");
		WebSession.contains(b.page("Iupuninstallobject?modulename=Shed&moduleid=" + id + "&module_version=1&object_type=Application"),
			"<td>Sample IUP Application</td><td>Application</td>");
		WebSession.contains(b.page("Iupuninstallmodules?modulename=Shed&moduleid=" + id + "&module_version=1"), ">Application</a></td><td>1</td>");
		// Uninstalling version 1 is refused while version 2 is still installed.
		b.post("Iupuninstallmodules", b.form("Iupuninstallmodules", "submit=Uninstall"));
		WebSession.contains(b.body, "Higher version for this module is detected");
		b.page("Iupuninstallmodules?modulename=Shed&moduleid=" + id + "&module_version=2");
		b.post("Iupuninstallmodules", b.form("Iupuninstallmodules", "submit=Uninstall"));
		WebSession.contains(b.page("Progressuninstall"), "<p><b>End</b></p>");
		// Removing version 2 puts back the 9 that held before it was installed.
		assertEquals("9", WebSession.queryOne("SELECT MAX_LITE_AGENT_CONNECTIONS FROM SI_ENT_APPLICATIONS WHERE APPLICATION_ID = ?", app));
		b.page("Iupuninstallmodules?modulename=Shed&moduleid=" + id + "&module_version=1");
		// Removing the last version deletes the application and every history row of the module.
		b.post("Iupuninstallmodules", b.form("Iupuninstallmodules", "submit=Uninstall"));
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_ENT_APPLICATIONS WHERE APPLICATION_ID = ?", app));
		assertEquals("0", WebSession.queryOne("SELECT COUNT(*) FROM SI_INSTALLATION_HISTORY WHERE MODULE_ID = ?", id));
	}

	/**
	 * Ticks a table in one search and a view in a second search, then exports both. This shows the
	 * selection is kept across GETPAGE posts and that definitions reach the zip.
	 */
	@Test
	public void databaseObjectsAreExportedWithTheirDefinitions() throws Exception {
		WebSession b = WebSession.signOn();
		String page = b.page("Iupdatabaseexport?searchl_obj_type=Table&search1=MS_DMS_DOC_AUDIT_HISTORY");
		WebSession.contains(page, "<td>MS_DMS_DOC_AUDIT_HISTORY</td><td>TABLE</td>");
		// value reads the numeric id from the checkbox that sits before the name's cell.
		String table = value(page, "MS_DMS_DOC_AUDIT_HISTORY");
		// process=GETPAGE runs a new search for views while sending the table tick along.
		b.post("Iupdatabaseexport", b.form("Iupdatabaseexport", "process=GETPAGE", "searchl_obj_type=View", "search1=MS_DMS_USER_DOCS_V",
			checkbox(page, table) + "=" + table));
		String view = value(b.body, "MS_DMS_USER_DOCS_V");
		b.post("Iupdatabaseexport", b.form("Iupdatabaseexport", "process=", checkbox(b.body, view) + "=" + view));
		Matcher m = Pattern.compile("href=\"(Exportzipfile[^\"]*)\"").matcher(b.body);
		assertTrue(b.body, m.find());
		String zip = unzipped(b.page(m.group(1)));
		WebSession.contains(zip, "TABLE/MS_DMS_DOC_AUDIT_HISTORY.xml", "VIEW/MS_DMS_USER_DOCS_V.xml", "<COLUMN_NAME>DOCUMENT_NUMBER</COLUMN_NAME>",
			"<DATA_TYPE>VARCHAR2</DATA_TYPE>", "<VIEW_NAME>MS_DMS_USER_DOCS_V</VIEW_NAME>");
	}

	/**
	 * A zipfilename outside the export folder must answer 500 and not return the file.
	 */
	@Test
	public void aFileOutsideTheExportFolderIsNotSent() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		Files.write(new File(dir, "notes.txt").toPath(), "plain notes".getBytes("ISO-8859-1"));
		WebSession b = WebSession.signOn().get("Exportzipfile?zipfilename=" + dir + "/notes.txt&zipfiledir=" + dir + "/");
		assertEquals(b.body, 500, b.status);
		// Both deletes run only if the assertion passed; the temporary folder is kept otherwise.
		new File(dir, "notes.txt").delete();
		dir.delete();
	}

	/**
	 * Requests naming the temporary folder as zipfiledir must leave the file in it in place.
	 */
	@Test
	public void aFolderOutsideTheExportFolderIsNotRemoved() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		File notes = new File(dir, "notes.txt");
		Files.write(notes.toPath(), "plain notes".getBytes("ISO-8859-1"));
		WebSession b = WebSession.signOn();
		b.get("Exportzipfile?zipfilename=" + notes + "&zipfiledir=" + dir + "/");
		b.get("Exportzipfile?zipfilename=target/none.zip&zipfiledir=" + dir + "/");
		assertTrue(notes.exists());
		notes.delete();
		dir.delete();
	}

	/**
	 * The popup must name both tools.
	 */
	@Test
	public void migratorPopupTellsOfTheTools() throws Exception {
		WebSession.contains(WebSession.signOn().page("Migratorpopup"), "ExportApplication", "ImportDriver");
	}

	/** A new module of the name with new applications of the names as its objects, through the pages; its id. */
	static String module(WebSession b, String name, String... apps) throws Exception {
		b.page("Createmodules");
		b.post("Createmodules", "module_name=" + name + "&module_desc=" + name + "+objects&submit=Create");
		assertEquals(b.body, 302, b.status);
		// The module id is looked up by name, so module names must be unique within the test
		// database.
		String id = WebSession.queryOne("SELECT MODULE_ID FROM SI_REGISTER_APPLICATION WHERE MODULE_NAME = ?", name);
		// With no applications, the application type, the applications and the registration are
		// all skipped.
		if (apps.length == 0)
			return id;
		b.page("Getcreateapptype?search_name=&page=1");
		// One application type, "<name> suite", is shared by every application of the module.
		b.post("Getcreateapptype", "search_name=&page=1&x_created_by=1&x_updated_by=1&x_application_name=" + name + "+suite&x_version=1.0&x_description=&submit=Create");
		String type = WebSession.queryOne("SELECT VENDOR_APPLICATION_ID FROM SI_VENDOR_APPLICATIONS WHERE APPLICATION_NAME = ?", name + " suite");
		for (int i = 0; i < apps.length; i++) {
			b.page("Createapplication?x_enterprise_id=1&x_enterprise_name=SYSTEMI&x_search_name=&x_enterprise_list_page=1");
			// Each application gets its own in-memory H2 URL, as in jdbc:h2:mem:0 and
			// jdbc:h2:mem:1 for two applications.
			b.post("Createapplication", b.form("Createapplication", "x_application_type=" + type, "x_application_name=" + apps[i],
				"x_max_connections=5", "x_archive_interval=1", "x_db_url=jdbc:h2:mem:" + i, "x_db_login=sa", "submit=Save"));
			assertEquals(b.body, 302, b.status);
		}
		b.page("Registerappsobjects?module_id=" + id + "&module_name=" + name + "&searchm1=&pagem=1");
		// The search is the module name followed by '%', so only applications whose names start
		// with the module name can be found and ticked.
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=searchl", "searchl=" + name + "%", "searchl_obj_type=5"));
		// One slot is for the action and one for each tick; for two applications this gives
		// {"act=add", "objid_add_N=Y", "objid_add_M=Y"}.
		String[] ticks = new String[apps.length + 1];
		ticks[0] = "act=add";
		for (int i = 0; i < apps.length; i++) {
			Matcher m = Pattern.compile("name=\"(objid_add_\\d+)\" value=\"Y\" ></td>\n<td>" + apps[i] + "</td>").matcher(b.body);
			assertTrue(apps[i] + " in\n" + b.body, m.find());
			ticks[i + 1] = m.group(1) + "=Y";
		}
		b.post("Registerappsobjects", b.form("Registerappsobjects", ticks));
		// The assigned list appears after add, but the assignment is only stored by the save that
		// follows.
		WebSession.contains(b.body, "name=\"assigned_objs\"");
		b.post("Registerappsobjects", b.form("Registerappsobjects", "act=save"));
		assertEquals(b.body, 302, b.status);
		return id;
	}

	/** The name of the checkbox of the value in the page. */
	static String checkbox(String page, String value) {
		// Pattern.quote keeps characters such as '~' in the value literal; the first matching
		// checkbox wins.
		Matcher m = Pattern.compile("name=\"(checkname\\d+)\" value=\"" + Pattern.quote(value) + "\"").matcher(page);
		assertTrue(value + " in\n" + page, m.find());
		return m.group(1);
	}

	static String value(String page, String name) {
		// The name goes into the pattern unquoted, so it must hold no regex metacharacters; the
		// table and view names used have only letters and underscores.
		Matcher m = Pattern.compile("value=\"(\\d+)\" ></td><td>" + name + "</td>").matcher(page);
		assertTrue(name + " in\n" + page, m.find());
		return m.group(1);
	}

	static String field(String page, String name) {
		// Returns the value of the first field with that name; an empty value is allowed and
		// returned as "".
		Matcher m = Pattern.compile("name=\"" + name + "\" value=\"([^\"]*)\"").matcher(page);
		assertTrue(name + " in\n" + page, m.find());
		return m.group(1);
	}

	/** Runs the export of the progress page's frame and downloads the zip that the progress page then links. */
	static String export(WebSession b, String process) throws Exception {
		// The process must run first, because the progress page links the zip only after the
		// export has finished.
		b.page(process);
		Matcher m = Pattern.compile("href=\"(Exportzipfile[^\"]*)\"").matcher(b.page("Progressexport"));
		assertTrue(b.body, m.find());
		WebSession.contains(b.body, "Export Finished Successfully!");
		return b.page(m.group(1));
	}

	/** Uploads the package into the module; the object list it leads to. */
	static String upload(WebSession b, String name, byte[] zip, String moduleId, String module) throws Exception {
		b.upload("Iupupload?filename=" + name + "&moduleid=" + moduleId + "&modulename=" + module, "file", name, zip);
		// Only a package accepted as valid leads to the redirect script with file_status=valid;
		// any other outcome fails the assert and shows the page.
		Matcher m = Pattern.compile("document.location.href=\"(Iupimport\\?[^\"]*file_status=valid[^\"]*)\"").matcher(b.body);
		assertTrue(b.body, m.find());
		return b.page(m.group(1));
	}

	/** Uploads and imports the package's first object into the module. */
	static void install(WebSession b, byte[] zip, String moduleId, String module) throws Exception {
		String list = upload(b, "package.zip", zip, moduleId, module);
		// The post ticks only checkname0, with the value the list gives it.
		b.post("Iupimport", b.form("Iupimport", "process=", "checkname0=" + field(list, "checkname0")));
		assertEquals(b.body, 302, b.status);
		// Requesting the process URL runs the import for the upload's transaction, as the progress
		// frame would.
		b.page("Iupimportprocess?moduleid=" + moduleId + "&modulename=" + module + "&transaction_id=" + field(list, "transaction_id"));
	}

	/** The names and contents of the entries of a zip (bytes as ISO-8859-1 text). */
	static String unzipped(String zip) throws Exception {
		// The body is read back as ISO-8859-1 bytes, which reverses the byte-to-char mapping;
		// entry contents are decoded as UTF-8.
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.getBytes("ISO-8859-1")));
		StringBuffer all = new StringBuffer();
		// getNextEntry returns null after the last entry, and readAllBytes reads only up to the
		// end of the current entry.
		for (ZipEntry e; (e = in.getNextEntry()) != null;)
			all.append(e.getName()).append('\n').append(new String(in.readAllBytes(), "UTF-8")).append('\n');
		return all.toString();
	}

	/** The files under dir as a zip with folder entries. */
	static byte[] zip(File dir) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		add(zip, dir, "");
		// close writes the zip's central directory, so the bytes are only a complete zip after it.
		zip.close();
		return out.toByteArray();
	}

	private static void add(ZipOutputStream zip, File dir, String path) throws Exception {
		// listFiles gives no fixed order, so entry order in the zip can differ between runs; it
		// returns null if dir is not a folder.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String name = path + files[i].getName();
			// Folders get an entry ending in '/', and paths are built with '/' relative to the
			// root, as in "Application/Sample IUP Application.xml".
			zip.putNextEntry(new ZipEntry(files[i].isDirectory() ? name + "/" : name));
			if (files[i].isFile())
				zip.write(Files.readAllBytes(files[i].toPath()));
			zip.closeEntry();
			// The folder's own entry is closed before recursing, so its children follow it as
			// separate entries.
			if (files[i].isDirectory())
				add(zip, files[i], name + "/");
		}
	}
}
