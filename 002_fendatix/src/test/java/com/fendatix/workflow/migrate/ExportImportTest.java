/*
 * Runs the export and import tools end to end on a fresh in-memory H2 database for each test, with
 * the object tables that Admin.createObjects builds. setUp adds a second enterprise, id 2 named
 * TARGET, beside the seeded enterprise 1. Tests insert rows for enterprise 1 or write XML files by
 * hand, then run ExportApplication.main and ImportDriver.main, each driven by a properties file
 * that properties writes. They then query enterprise 2 with one. The export reads its XSD from the
 * working directory, so setUp copies it there when missing; tearDown deletes that copy and the
 * files the import leaves behind.
 */
package com.fendatix.workflow.migrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.dataaccess.h2.ver2.util.Admin;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The migration tools on the seeded H2 database: the export writes the objects of an enterprise
 * (through the si_xml_sv procedures) into a folder per object type, and ImportDriver imports
 * that folder into another enterprise.
 */
public class ExportImportTest {

	/**
	 * Oracle mode, nulls sorted high, the listed words allowed as names, and DB_CLOSE_DELAY=-1.
	 * That last setting keeps the database alive until the SHUTDOWN in tearDown while the tools
	 * open and close their own connections to the same URL.
	 */
	static final String DBSETTINGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,KEY,OFFSET;DB_CLOSE_DELAY=-1";
	/**
	 * Read from the working directory by the export and copied into each exported type folder, as
	 * the check for the APPLICATION folder shows.
	 */
	static final String SCHEMA = "ms_application_schema.xsd";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set only when setUp made the copy, so tearDown never deletes a schema file that was there
	 * before.
	 */
	private File schemaCopy;
	private String dbUrl;
	private Connection conn;

	@Before
	public void setUp() throws Exception {
		// nanoTime makes the database name unique, so no test sees another test's rows.
		dbUrl = "jdbc:h2:mem:migrate" + System.nanoTime() + DBSETTINGS;
		conn = DriverManager.getConnection(dbUrl, "sa", "");
		// Builds the objects and the seeded rows the tests rely on, such as enterprise 1 and its
		// user SYSTEMI with id 1.
		new Admin().createObjects(conn);
		// the export reads the schema from the working directory
		File schema = new File(SCHEMA);
		if (!schema.exists()) {
			schemaCopy = schema;
			File shipped = new File("src/main/config/migrate/" + SCHEMA);
			// The shipped file is found whether the run starts in the module folder or one level
			// above it.
			Files.copy((shipped.exists() ? shipped : new File("002_fendatix/" + shipped.getPath())).toPath(), schema.toPath());
		}
		// The target enterprise of every import in this class.
		update(conn, "INSERT INTO SI_ENT (ENTERPRISE_ID, ENTERPRISE_NAME, START_DATE) VALUES (2, 'TARGET', SYSDATE)");
	}

	@After
	public void tearDown() throws Exception {
		// Needed because DB_CLOSE_DELAY=-1 would otherwise keep the database in memory after the
		// test.
		conn.createStatement().execute("SHUTDOWN");
		if (schemaCopy != null)
			schemaCopy.delete();
		// The import writes this log into the working directory.
		new File("Sample_Install_Import_log.txt").delete();
		new File("default.xml").delete(); // the old image, as ImportDriver logs it
	}

	@Test
	public void exportedObjectsAreImportedIntoAnotherEnterpriseKeepingTheOldImage() throws Exception {
		// an application of the enterprise SYSTEMI, installed as version 1.2; a second enterprise
		// that holds an older form of it
		update(conn, "INSERT INTO SI_VENDOR_APPLICATIONS (VENDOR_APPLICATION_ID, APPLICATION_NAME) VALUES (6000, 'Quality Suite')");
		// Application 10 of enterprise 1, with 3 connections, type H2 and vendor application 6000.
		update(conn, "INSERT INTO SI_ENT_APPLICATIONS (APPLICATION_ID, ENTERPRISE_ID, APPLICATION_NAME, MAX_LITE_AGENT_CONNECTIONS, DATABASE_TYPE,"
			+ " VENDOR_APPLICATION_ID) VALUES (10, 1, 'Quality Data', 3, 'H2', 6000)");
		// The version carries a trailing blank, which the export keeps inside VERSION_NUMBER and
		// the import keeps for enterprise 2, as the later checks show.
		update(conn, "INSERT INTO SI_OBJECT_VERSION (ENTERPRISE_ID, OBJECT_TYPE, OBJECT_NAME, OBJECT_VERSION, SOURCE) VALUES (1, 'APPLICATION',"
			+ " 'Quality Data', '1.2 ', 'I')");
		// Enterprise 2's older form, with 1 connection, is replaced by the import and kept as the
		// old image.
		update(conn, "INSERT INTO SI_ENT_APPLICATIONS (APPLICATION_ID, ENTERPRISE_ID, APPLICATION_NAME, MAX_LITE_AGENT_CONNECTIONS) VALUES (20, 2,"
			+ " 'Quality Data', 1)");
		// a hierarchy of organization levels
		update(conn, "INSERT INTO SI_ORG_HIERARCHY_LEVELS_T (ORG_HIERARCHY_ID, ENTERPRISE_ID, ORG_HIERARCHY_NAME, PARENT_ORG_LEVEL_ENTRY_ID, ORG_LEVEL)"
			+ " VALUES (30, 1, 'Region', 1, 1)");
		// The parent of Site is 30, the Region row, so the import has to map that id to enterprise
		// 2's new Region row.
		update(conn, "INSERT INTO SI_ORG_HIERARCHY_LEVELS_T (ORG_HIERARCHY_ID, ENTERPRISE_ID, ORG_HIERARCHY_NAME, PARENT_ORG_LEVEL_ENTRY_ID, ORG_LEVEL)"
			+ " VALUES (31, 1, 'Site', 30, 2)");

		File export = tmp.newFolder("export");
		// Both tools take one argument, the path of a properties file; the export passes no
		// version, so versionNumber is left out.
		ExportApplication.main(new String[] { properties("export", export, "SYSTEMI", null).getPath() });
		// Each object is written to a folder named by its type, in a file named after the object.
		String exported = new String(Files.readAllBytes(new File(export, "APPLICATION" + File.separator + "Quality Data.xml").toPath()),
			StandardCharsets.UTF_8);
		assertTrue(exported, exported.contains("<MAXIMUM_NUMBER_OF_CONNECTIONS>3</MAXIMUM_NUMBER_OF_CONNECTIONS>"));
		assertTrue(exported, exported.contains("<VERSION_NUMBER>Quality Data.xml,v 1.2 </VERSION_NUMBER>"));
		assertTrue(new File(export, "APPLICATION" + File.separator + SCHEMA).exists());
		assertTrue(new File(export, "USER" + File.separator + "SYSTEMI.xml").exists());

		// Imports the folder into TARGET as version 1.0 of module Sample.
		ImportDriver.main(new String[] { properties("import", export, "TARGET", "1.0").getPath() });

		// The values of enterprise 1's row, 3 and H2, now stand in enterprise 2's row instead of
		// the older 1.
		assertEquals("3", one(conn, "SELECT MAX_LITE_AGENT_CONNECTIONS FROM SI_ENT_APPLICATIONS WHERE ENTERPRISE_ID = 2"));
		assertEquals("H2", one(conn, "SELECT DATABASE_TYPE FROM SI_ENT_APPLICATIONS WHERE ENTERPRISE_ID = 2"));
		// the application type, exported by its name, is found again by the import
		assertEquals("6000", one(conn, "SELECT VENDOR_APPLICATION_ID FROM SI_ENT_APPLICATIONS WHERE ENTERPRISE_ID = 2"));
		// The install is recorded as module Sample at version 1.0, with status Y.
		assertEquals("Y", one(conn, "SELECT STATUS FROM SI_INSTALL_MODULES WHERE MODULE_NAME = 'Sample' AND APP_VERSION = '1.0' AND ENTERPRISE_ID = 2"));
		assertEquals("1.2 ", one(conn, "SELECT OBJECT_VERSION FROM SI_OBJECT_VERSION WHERE ENTERPRISE_ID = 2 AND OBJECT_NAME = 'Quality Data'"));
		// the user SYSTEMI with its password and its responsibilities, as names in the export
		assertEquals("00497bb2f9d7759024fc9bec11d64620", one(conn, "SELECT PASSWORD FROM SI_USERS WHERE ENTERPRISE_ID = 2 AND USER_NAME = 'SYSTEMI'"));
		// The responsibility with id 40 arrives by name and is still assigned, with no end date,
		// to the imported SYSTEMI.
		assertEquals("Manage Infolets", one(conn, "SELECT R.RESPONSIBILITY_NAME FROM SI_USERS U, SI_USER_RESPS P, SI_RESPS_T R WHERE U.ENTERPRISE_ID = 2"
			+ " AND P.USER_ID = U.USER_ID AND P.END_DATE IS NULL AND R.RESPONSIBILITY_ID = P.RESPONSIBILITY_ID AND R.RESPONSIBILITY_ID = 40"));
		// Site's parent resolves to enterprise 2's Region row, not to row 30 of enterprise 1.
		assertEquals("Region", one(conn, "SELECT P.ORG_HIERARCHY_NAME FROM SI_ORG_HIERARCHY_LEVELS_T L, SI_ORG_HIERARCHY_LEVELS_T P"
			+ " WHERE L.ENTERPRISE_ID = 2 AND L.ORG_HIERARCHY_NAME = 'Site' AND P.ORG_HIERARCHY_ID = L.PARENT_ORG_LEVEL_ENTRY_ID"));
		// the old image of the application, written by si_xml_sv.Si_Application_Xml before the import
		String old = one(conn, "SELECT GC_XML FROM SI_OBJECT_VERSION WHERE ENTERPRISE_ID = 2 AND OBJECT_NAME = 'Quality Data'");
		// The old image holds the replaced form with 1 connection, not the imported 3.
		assertTrue(old, old.contains("<MAXIMUM_NUMBER_OF_CONNECTIONS>1</MAXIMUM_NUMBER_OF_CONNECTIONS>"));
	}

	@Test
	public void exportImportedTwiceGivesEachObjectOnceWithItsOldImage() throws Exception {
		// a user with a responsibility, an SQL infolet, a push infolet (as process_infolet stores it),
		// a report and an infocenter of the user SYSTEMI, a list of values with two values
		update(conn, "INSERT INTO SI_USERS_T (USER_ID, ENTERPRISE_ID, USER_NAME, PASSWORD, FIRST_NAME, LAST_NAME, START_DATE) VALUES (6000, 1, 'JDOE', 'x',"
			+ " 'John', 'Doe', SYSDATE)");
		update(conn, "INSERT INTO SI_USER_RESPS (USER_ID, RESPONSIBILITY_ID, START_DATE) VALUES (6000, 60, SYSDATE)");
		update(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, METRIC_NAME, METRIC_TYPE, METRIC_SQL, START_DATE) VALUES (6000, 1, 'Open Issues', 1,"
			+ " 'SELECT 1 ISSUE FROM DUAL', SYSDATE)");
		update(conn, "INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, RESULT_COLUMN_NAME, USER_COLUMN_NAME) VALUES (6000, 1, 'ISSUE',"
			+ " 'ISSUE', 'Issue')");
		// METRIC_TYPE 10 is the push infolet that goes to the PUSH_INFOLET folder.
		update(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, METRIC_NAME, METRIC_TYPE, START_DATE) VALUES (6001, 1, 'Issue Form', 10, SYSDATE)");
		update(conn, "INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, RESULT_COLUMN_NAME, USER_COLUMN_NAME) VALUES (6001, 1, 'TITLE',"
			+ " 'TITLE', 'Title')");
		update(conn, "INSERT INTO SI_REPORTS_T (REPORT_ID, REPORT_NAME, REPORT_TYPE, CREATED_BY, START_DATE) VALUES (6000, 'Issue List', 1, 1, SYSDATE)");
		update(conn, "INSERT INTO SI_USER_REPORTS (REPORT_ID, USER_ID, START_DATE) VALUES (6000, 1, SYSDATE)");
		update(conn, "INSERT INTO SI_REPORT_COLUMNS (REPORT_ID, COLUMN_SEQUENCE, COLUMN_LABEL) VALUES (6000, 1, 'Issue')");
		update(conn, "INSERT INTO SI_USER_INFOCENTER_T (INFOCENTER_ID, ENTERPRISE_ID, USER_ID, INFOCENTER_NAME, INFOCENTER_ROWS, INFOCENTER_COLUMNS)"
			+ " VALUES (6000, 1, 1, 'Quality', 1, 1)");
		update(conn, "INSERT INTO MS_QS_LOV_NAMES (LOV_ID, ENTERPRISE_ID, LOV_NAME, LOV_TYPE, LOV_EDITABLE) VALUES (6000, 1, 'Severity', '1', '1')");
		// The two values are ordered by DISPLAY_ORDER 1 and 2 under list 6000.
		update(conn, "INSERT INTO MS_QS_LIST_OF_VALUES_T (LOV_VALUE_ID, LOV_ID, ENTERPRISE_ID, STORED_VALUE, DISPLAYED_VALUE, DISPLAY_ORDER) VALUES"
			+ " (6000, 6000, 1, 'H', 'High', 1), (6001, 6000, 1, 'L', 'Low', 2)");
		File export = tmp.newFolder("export");
		ExportApplication.main(new String[] { properties("export", export, "SYSTEMI", null).getPath() });
		// Push infolets get a type folder of their own, apart from SQL infolets.
		assertTrue(new File(export, "PUSH_INFOLET" + File.separator + "Issue Form.xml").exists());

		// The same export imported twice as two versions, so the second run finds every object
		// already in enterprise 2; the two properties files need different names.
		ImportDriver.main(new String[] { properties("import1", export, "TARGET", "1.0").getPath() });
		ImportDriver.main(new String[] { properties("import2", export, "TARGET", "2.0").getPath() });

		// The second run records version 2.0 as installed.
		assertEquals("Y", one(conn, "SELECT STATUS FROM SI_INSTALL_MODULES WHERE APP_VERSION = '2.0' AND ENTERPRISE_ID = 2"));
		// the re-import renames what it finds (the user JDOE becomes JDOE<date>, as on Oracle) and makes it anew
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_USERS WHERE ENTERPRISE_ID = 2 AND USER_NAME = 'JDOE'"));
		// Two rows start with the user's name: the renamed first import and the new one.
		assertEquals("2", one(conn, "SELECT COUNT(*) FROM SI_USERS WHERE ENTERPRISE_ID = 2 AND USER_NAME LIKE 'JDOE%'"));
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_METRICS_T WHERE ENTERPRISE_ID = 2 AND METRIC_NAME = 'Open Issues'"));
		assertEquals("2", one(conn, "SELECT COUNT(*) FROM SI_METRICS_T WHERE ENTERPRISE_ID = 2 AND METRIC_NAME LIKE 'Open Issues%'"));
		// Type 10 survives the import, so the push infolet does not turn into an SQL infolet.
		assertEquals("10", one(conn, "SELECT METRIC_TYPE FROM SI_METRICS_T WHERE ENTERPRISE_ID = 2 AND METRIC_NAME = 'Issue Form'"));
		// the user SYSTEMI's report and infocenter, once each for the user of that name
		String systemi = " WHERE U.USER_ID = O.USER_ID AND U.ENTERPRISE_ID = 2 AND U.USER_NAME = 'SYSTEMI'";
		// One row each, so the second import does not add a duplicate report or infocenter.
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_USER_REPORTS O, SI_USERS U" + systemi));
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_USER_INFOCENTER_T O, SI_USERS U" + systemi + " AND O.INFOCENTER_NAME = 'Quality'"));
		// the list of values, once with its two values
		assertEquals("2", one(conn, "SELECT COUNT(*) FROM MS_QS_LOV_NAMES L, MS_QS_LIST_OF_VALUES_T V WHERE L.ENTERPRISE_ID = 2"
			+ " AND L.LOV_NAME = 'Severity' AND V.LOV_ID = L.LOV_ID"));
		// the old images, kept with the second version
		String old = " FROM SI_OBJECT_VERSION WHERE ENTERPRISE_ID = 2 AND APP_VERSION = '2.0' AND OBJECT_TYPE = ";
		// The old images kept under version 2.0 hold the forms that the first import made.
		assertTrue(one(conn, "SELECT GC_XML" + old + "'USER' AND OBJECT_NAME = 'JDOE'").contains("<FIRST_NAME>John</FIRST_NAME>"));
		assertTrue(one(conn, "SELECT GC_XML" + old + "'INFOLET'").contains("<INFOLET_NAME>Open Issues</INFOLET_NAME>"));
		// The object type is spelled PUSHINFOLET here, unlike the PUSH_INFOLET export folder.
		assertTrue(one(conn, "SELECT GC_XML" + old + "'PUSHINFOLET'").contains("Issue Form"));
	}

	@Test
	public void importedUserKeepsItsLocation() throws Exception {
		update(conn, "INSERT INTO SI_USERS_T (USER_ID, ENTERPRISE_ID, USER_NAME, PASSWORD, LOCATION, START_DATE) VALUES (6000, 1, 'JDOE', 'x', 'Berlin',"
			+ " SYSDATE)");
		// The location of enterprise 1's user must arrive unchanged in enterprise 2.
		exportAndImport();
		assertEquals("Berlin", one(conn, "SELECT LOCATION FROM SI_USERS WHERE ENTERPRISE_ID = 2 AND USER_NAME = 'JDOE'"));
	}

	@Test
	public void importedUserWithoutPasswordIsNotGivenTheTextNull() throws Exception {
		update(conn, "INSERT INTO SI_USERS_T (USER_ID, ENTERPRISE_ID, USER_NAME, FIRST_NAME, LAST_NAME, START_DATE) VALUES (6000, 1, 'NOPASS', 'No', 'Pass',"
			+ " SYSDATE)");
		exportAndImport();
		// A user without a password must not end up with the four-letter text null as its
		// password.
		assertEquals("0", one(conn, "SELECT COUNT(*) FROM SI_USERS WHERE ENTERPRISE_ID = 2 AND PASSWORD = 'null'"));
	}

	/**
	 * An infolet of the enterprise with three parameters (text, number, date; the first takes its values from a column of
	 * another infolet, named otherwise by its query, its user and its result table, and shows another) and three e-mail actions (High, Medium,
	 * Low: 1, 2, 3 as the action page stores them), each with its subject and text.
	 */
	public static void infoletAndEmailActions(Connection conn, int enterprise) throws Exception {
		// Infolet 6000 supplies region values, and infolet 6001's query takes them through the
		// bind variable REGION.
		update(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, METRIC_NAME, METRIC_TYPE, METRIC_SQL, START_DATE) VALUES (6000, " + enterprise
			+ ", 'Regions', 1, 'SELECT ''EU'' REGION_CODE FROM DUAL', SYSDATE), (6001, " + enterprise + ", 'Open Issues', 1, 'SELECT 1 ISSUE FROM DUAL"
			+ " WHERE :REGION IS NOT NULL', SYSDATE)");
		// Column 1 of 6000 holds the stored code and column 2 the shown name; the parameter refers
		// to both by sequence.
		update(conn, "INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, RESULT_COLUMN_NAME, USER_COLUMN_NAME) VALUES (6000, 1,"
			+ " 'REGION_CODE', 'REGION', 'Region'), (6000, 2, 'REGION_NAME', 'NAME', 'Name')");
		// REGION has type 1, list type 3 and default EU, and takes values from column 1 of infolet
		// 6000 while showing column 2. MIN_AGE has type 3 and default 5. SINCE has type 2 and no
		// default.
		update(conn, "INSERT INTO SI_PARAMETERS (METRIC_ID, SEQUENCE_NUMBER, PARAMETER_NAME, PARAMETER_TYPE, DEFAULT_VALUE, DROP_DOWN, SOURCE_METRIC_ID,"
			+ " SOURCE_METRIC_SEQ, SOURCE_DISPLAY_SEQ) VALUES (6001, 1, 'REGION', 1, 'EU', 3, 6000, 1, 2), (6001, 2, 'MIN_AGE', 3, '5', 2, NULL, NULL, NULL),"
			+ " (6001, 3, 'SINCE', 2, NULL, 2, NULL, NULL, NULL)");
		// Shared middle of each action row, from ACTION_TYPE through START_DATE. It opens with the
		// quote that ends the action name, so the three rows differ only in name, priority,
		// subject and text.
		String action = "', 1, 'Team', 'team@example.org', 'SYSTEMI', 1, 5, SYSDATE, ";
		update(conn, "INSERT INTO SI_ACTIONS (ENTERPRISE_ID, ACTION_ID, ACTION_NAME, ACTION_TYPE, RECIPIENT_NAME, RECIPIENT_EMAIL, RECIPIENT_USERNAME,"
			+ " ATTACHMENT_OPTION, ATTACHMENT_TYPE, START_DATE, MESSAGE_PRIORITY, MESSAGE_SUBJECT, MESSAGE_TEXT) VALUES (" + enterprise + ", 6000, 'Mail high"
			+ action + "1, 'Stock out', 'No stock.'), (" + enterprise + ", 6001, 'Mail medium" + action + "2, 'Stock low', 'The stock is low.'), ("
			+ enterprise + ", 6002, 'Mail low" + action + "3, 'Stock high', 'The stock is high.')");
	}

	/** The parameters of the infolet of infoletAndEmailActions in the enterprise: name:type:list type:default:source infolet's enterprise:its column. */
	public static String parameters(Connection conn, int enterprise) throws Exception {
		// Lists the parameters in sequence order. The left join keeps parameters without a source,
		// whose enterprise and column print as empty, as in MIN_AGE:3:2:5::.
		return one(conn, "SELECT LISTAGG(P.PARAMETER_NAME || ':' || P.PARAMETER_TYPE || ':' || P.DROP_DOWN || ':' || P.DEFAULT_VALUE || ':' || S.ENTERPRISE_ID"
			+ " || ':' || P.SOURCE_METRIC_SEQ, ', ') WITHIN GROUP (ORDER BY P.SEQUENCE_NUMBER) FROM SI_METRICS_T M JOIN SI_PARAMETERS P ON P.METRIC_ID ="
			+ " M.METRIC_ID LEFT JOIN SI_METRICS_T S ON S.METRIC_ID = P.SOURCE_METRIC_ID WHERE M.ENTERPRISE_ID = " + enterprise + " AND M.METRIC_NAME = 'Open Issues'");
	}

	/** The e-mail actions of infoletAndEmailActions in the enterprise: name:priority:subject:text. */
	public static String emailActions(Connection conn, int enterprise) throws Exception {
		// Ordered by action name, so the list reads high, low, medium.
		return one(conn, "SELECT LISTAGG(ACTION_NAME || ':' || MESSAGE_PRIORITY || ':' || MESSAGE_SUBJECT || ':' || MESSAGE_TEXT, ', ')"
			+ " WITHIN GROUP (ORDER BY ACTION_NAME) FROM SI_ACTIONS WHERE ENTERPRISE_ID = " + enterprise + " AND ACTION_TYPE = 1");
	}

	@Test
	public void importedInfoletKeepsItsParametersWithTheirTypesAndSourceInTheEnterprise() throws Exception {
		infoletAndEmailActions(conn, 1);
		exportAndImport();
		// REGION:1:3:EU:2:1 means type 1, list type 3 and default EU, with the source infolet in
		// enterprise 2, so the list points at the imported Regions and not at enterprise 1's.
		assertEquals("REGION:1:3:EU:2:1, MIN_AGE:3:2:5::, SINCE:2:2:::", parameters(conn, 2));
	}

	@Test
	public void importedEmailActionsKeepTheirMessageRecipientAndPriority() throws Exception {
		infoletAndEmailActions(conn, 1);
		exportAndImport();
		assertEquals("Mail high:1:Stock out:No stock., Mail low:3:Stock high:The stock is high., Mail medium:2:Stock low:The stock is low.",
			emailActions(conn, 2));
		// MIN over three rows that each hold the same recipient name and user name.
		assertEquals("Team SYSTEMI", one(conn, "SELECT MIN(RECIPIENT_NAME || ' ' || RECIPIENT_USERNAME) FROM SI_ACTIONS WHERE ENTERPRISE_ID = 2"));
	}

	@Test
	public void importedEmailActionKeepsItsRecipientPhone() throws Exception {
		infoletAndEmailActions(conn, 1);
		update(conn, "UPDATE SI_ACTIONS SET RECIPIENT_PHONE = '555 0100' WHERE ACTION_ID = 6000");
		exportAndImport();
		assertEquals("555 0100", one(conn, "SELECT RECIPIENT_PHONE FROM SI_ACTIONS WHERE ENTERPRISE_ID = 2 AND ACTION_NAME = 'Mail high'"));
	}

	@Test
	public void importedPushInfoletFieldKeepsTheColumnsItTakesItsValuesFrom() throws Exception {
		infoletAndEmailActions(conn, 1);
		update(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, METRIC_NAME, METRIC_TYPE, START_DATE) VALUES (6002, 1, 'Visit Form', 10, SYSDATE)");
		update(conn, "INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, RESULT_COLUMN_NAME, USER_COLUMN_NAME, INPUT_TYPE, INPUT_METRIC_ID,"
			+ " DISPLAY_COLUMN_SEQ, STORED_COLUMN_SEQ) VALUES (6002, 1, 'REGION', 'Region', 3, 6000, 2, 1)");
		exportAndImport();
		// 2:2:1 means the source infolet is in enterprise 2, the shown column is 2 and the stored
		// column is 1.
		assertEquals("2:2:1", one(conn, "SELECT S.ENTERPRISE_ID || ':' || C.DISPLAY_COLUMN_SEQ || ':' || C.STORED_COLUMN_SEQ FROM SI_METRICS_T M"
			+ " JOIN SI_METRIC_COLUMNS C ON C.METRIC_ID = M.METRIC_ID JOIN SI_METRICS_T S ON S.METRIC_ID = C.INPUT_METRIC_ID"
			+ " WHERE M.ENTERPRISE_ID = 2 AND M.METRIC_NAME = 'Visit Form'"));
	}

	@Test
	public void importedInfoletColumnsKeepTheirCreator() throws Exception {
		infoletAndEmailActions(conn, 1);
		exportAndImport();
		// The columns take the creator and updater values that ImportDriver holds, not those of
		// the source rows.
		assertEquals(ImportDriver.createdby + ":" + ImportDriver.lastupdatedby, one(conn, "SELECT MIN(C.CREATED_BY || ':' || C.LAST_UPDATED_BY)"
			+ " FROM SI_METRICS_T M JOIN SI_METRIC_COLUMNS C ON C.METRIC_ID = M.METRIC_ID WHERE M.ENTERPRISE_ID = 2 AND M.METRIC_NAME = 'Regions'"));
	}

	@Test
	public void importedApplicationKeepsTheMinutesOfItsStartDate() throws Exception {
		update(conn, "INSERT INTO SI_ENT_APPLICATIONS (APPLICATION_ID, ENTERPRISE_ID, APPLICATION_NAME, MAX_LITE_AGENT_CONNECTIONS, START_DATE) VALUES (10, 1,"
			+ " 'Quality Data', 3, DATE '2026-03-05')");
		exportAndImport();
		// The source time is midnight, so the minutes in the result must read 00 after the import.
		assertEquals("2026-03-05 00", one(conn, "SELECT TO_CHAR(START_DATE, 'YYYY-MM-DD MI') FROM SI_ENT_APPLICATIONS WHERE ENTERPRISE_ID = 2"));
	}

	@Test
	public void importedUserGroupKeepsTheMinutesOfItsStartDate() throws Exception {
		update(conn, "INSERT INTO SI_USER_GROUPS (USER_GROUP_ID, ENTERPRISE_ID, USER_GROUP_NAME, START_DATE) VALUES (6000, 1, 'Auditors', DATE '2026-03-05')");
		exportAndImport();
		assertEquals("2026-03-05 00", one(conn, "SELECT TO_CHAR(START_DATE, 'YYYY-MM-DD MI') FROM SI_USER_GROUPS WHERE ENTERPRISE_ID = 2"
			+ " AND USER_GROUP_NAME = 'Auditors'"));
	}

	@Test
	public void listsOfValuesOfOneFileKeepTheirOwnDescriptions() throws Exception {
		// Writes straight to an import folder with no export; the import reads the type folders
		// under pathName, which is the parent.
		File folder = tmp.newFolder("import", "LOV");
		// Format arguments in order: list name, an optional description element, stored value and
		// shown value.
		String lov = "<LOV_NAMES_SPEC><LOV_NAME>%s</LOV_NAME><LOV_TYPE>Enterprise</LOV_TYPE><LOV_EDITABLE>Yes</LOV_EDITABLE>%s<LIST_OF_VALUES>"
			+ "<STORED_VALUE>%s</STORED_VALUE><DISPLAYED_VALUE>%s</DISPLAYED_VALUE></LIST_OF_VALUES></LOV_NAMES_SPEC>";
		// Two lists in one file, Severity with a description and Colour without one.
		Files.write(new File(folder, "Lists.xml").toPath(), ("<LOV_SPEC>" + String.format(lov, "Severity", "<DESCRIPTION>How bad</DESCRIPTION>", "H",
			"High") + String.format(lov, "Colour", "", "R", "Red") + "</LOV_SPEC>").getBytes(StandardCharsets.UTF_8));
		ImportDriver.main(new String[] { properties("import", folder.getParentFile(), "TARGET", "1.0").getPath() });
		// Colour's description stays null instead of taking over Severity's.
		assertEquals("Colour:null:Red, Severity:How bad:High", one(conn, "SELECT LISTAGG(L.LOV_NAME || ':' || NVL(L.DESCRIPTION, 'null') || ':'"
			+ " || V.DISPLAYED_VALUE, ', ') WITHIN GROUP (ORDER BY L.LOV_NAME) FROM MS_QS_LOV_NAMES L JOIN MS_QS_LIST_OF_VALUES_T V ON V.LOV_ID = L.LOV_ID"
			+ " WHERE L.ENTERPRISE_ID = 2"));
	}

	@Test
	public void chartColumnsKeepOnlyTheirOwnColourConditions() throws Exception {
		// The dashboard file names its owner, so that user has to exist in enterprise 2 before the
		// import.
		update(conn, "INSERT INTO SI_USERS_T (USER_ID, ENTERPRISE_ID, USER_NAME, PASSWORD, START_DATE) VALUES (6000, 2, 'JDOE', 'x', SYSDATE)");
		File folder = tmp.newFolder("import", "DASHBOARD");
		// Format arguments: the column's display name and the name of its one colour condition.
		String column = "<ASSIGNED_INFOLET><DISPLAY_NAME>%s</DISPLAY_NAME><COLOR_CONDITIONS><COLOR_CONDITION_NAME>%s</COLOR_CONDITION_NAME>"
			+ "<COLOR_CONDITION_EXPRESSION>1 = 1</COLOR_CONDITION_EXPRESSION><COLOR_CONDITION_COLOR>1</COLOR_CONDITION_COLOR></COLOR_CONDITIONS>"
			+ "</ASSIGNED_INFOLET>";
		Files.write(new File(folder, "Quality.xml").toPath(), ("<DASHBOARD_SPEC><DASHBOARD_NAME>Quality</DASHBOARD_NAME><USER_NAME>JDOE</USER_NAME>"
			+ "<DASHBOARD_CHART><PRESENTATION_NAME>Issues</PRESENTATION_NAME><DISPLAY_DATE>N</DISPLAY_DATE>" + String.format(column, "Open", "Many open")
			+ String.format(column, "Closed", "Few closed") + "</DASHBOARD_CHART></DASHBOARD_SPEC>").getBytes(StandardCharsets.UTF_8));
		ImportDriver.main(new String[] { properties("import", folder.getParentFile(), "TARGET", "1.0").getPath() });
		// Each chart column gets only its own condition, one row per column.
		assertEquals("Closed:Few closed, Open:Many open", one(conn, "SELECT LISTAGG(C.DISPLAY_NAME || ':' || K.CONDITION_NAME, ', ') WITHIN GROUP"
			+ " (ORDER BY C.DISPLAY_NAME) FROM SI_PRESENTATION_COLUMNS C JOIN SI_CHART_COL_COLOR_CONDITIONS K ON K.PRESENTATION_COLUMN_ID ="
			+ " C.PRESENTATION_COLUMN_ID"));
	}

	@Test
	public void userAndUserGroupWithATimeZoneWithoutADashAreImported() throws Exception {
		File folder = tmp.newFolder("import", "USER");
		// GMT is a time zone name without a dash.
		Files.write(new File(folder, "JDOE.xml").toPath(), ("<USER_SPEC><USER_NAME>JDOE</USER_NAME><VERSION_NUMBER>JDOE.xml,v 1.0 </VERSION_NUMBER>"
			+ "<PASSWORD>x</PASSWORD><TIME_ZONE>GMT</TIME_ZONE></USER_SPEC>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(tmp.newFolder("import", "USERGROUP"), "Auditors.xml").toPath(), ("<USER_GROUP_SPEC><USER_GROUP_NAME>Auditors"
			+ "</USER_GROUP_NAME><TIME_ZONE>GMT</TIME_ZONE></USER_GROUP_SPEC>").getBytes(StandardCharsets.UTF_8));
		ImportDriver.main(new String[] { properties("import", folder.getParentFile(), "TARGET", "1.0").getPath() });
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_USERS WHERE ENTERPRISE_ID = 2 AND USER_NAME = 'JDOE'"));
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_USER_GROUPS WHERE ENTERPRISE_ID = 2 AND USER_GROUP_NAME = 'Auditors'"));
	}

	@Test
	public void importedInfoletGroupGivesEachMemberItsOwnEndDate() throws Exception {
		update(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, METRIC_NAME, METRIC_TYPE, METRIC_SQL, START_DATE) VALUES (6000, 1, 'Closed Issues', 1,"
			+ " 'SELECT 1 ISSUE FROM DUAL', SYSDATE), (6001, 1, 'Open Issues', 1, 'SELECT 1 ISSUE FROM DUAL', SYSDATE)");
		update(conn, "INSERT INTO SI_METRIC_GROUPS (METRIC_GROUP_ID, ENTERPRISE_ID, METRIC_GROUP_NAME, START_DATE) VALUES (6000, 1, 'Quality', SYSDATE)");
		// One member ends on a fixed date and the other has no end date.
		update(conn, "INSERT INTO SI_METRIC_GROUP_DETAILS (METRIC_GROUP_ID, METRIC_ID, START_DATE, END_DATE) VALUES (6000, 6000, SYSDATE, DATE '2030-01-31'),"
			+ " (6000, 6001, SYSDATE, NULL)");
		exportAndImport();
		// The dash stands for a null end date, so each member keeps its own value.
		assertEquals("Closed Issues:2030-01-31, Open Issues:-", one(conn, "SELECT LISTAGG(M.METRIC_NAME || ':' || NVL(TO_CHAR(D.END_DATE, 'YYYY-MM-DD'), '-'),"
			+ " ', ') WITHIN GROUP (ORDER BY M.METRIC_NAME) FROM SI_METRIC_GROUPS G JOIN SI_METRIC_GROUP_DETAILS D ON D.METRIC_GROUP_ID = G.METRIC_GROUP_ID"
			+ " JOIN SI_METRICS_T M ON M.METRIC_ID = D.METRIC_ID WHERE G.ENTERPRISE_ID = 2 AND G.METRIC_GROUP_NAME = 'Quality'"));
	}

	@Test
	public void importedPushInfoletKeepsItsCategory() throws Exception {
		update(conn, "INSERT INTO SI_METRICS_T (METRIC_ID, ENTERPRISE_ID, METRIC_NAME, METRIC_TYPE, METRIC_CATEGORY, START_DATE) VALUES (6001, 1, 'Issue Form',"
			+ " 10, '2', SYSDATE)");
		update(conn, "INSERT INTO SI_METRIC_COLUMNS (METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, RESULT_COLUMN_NAME, USER_COLUMN_NAME) VALUES (6001, 1, 'TITLE',"
			+ " 'TITLE', 'Title')");
		exportAndImport();
		// The category text 2 arrives unchanged in enterprise 2.
		assertEquals("2", one(conn, "SELECT METRIC_CATEGORY FROM SI_METRICS_T WHERE ENTERPRISE_ID = 2 AND METRIC_NAME = 'Issue Form'"));
	}

	@Test
	public void alertImportedAgainIsMadeAnewWhenItsSourceEnterpriseHasOneOfTheSameName() throws Exception {
		update(conn, "INSERT INTO SI_ALERTS (ALERT_ID, ENTERPRISE_ID, ALERT_NAME, ALERTING_CONDITION, START_DATE, PREVIOUS_RUN_STATUS) VALUES (6000, 1,"
			+ " 'Stock Out', '1 = 1', SYSDATE, '1')");
		File export = tmp.newFolder("export");
		ExportApplication.main(new String[] { properties("export", export, "SYSTEMI", null).getPath() });
		ImportDriver.main(new String[] { properties("import1", export, "TARGET", "1.0").getPath() });
		ImportDriver.main(new String[] { properties("import2", export, "TARGET", "2.0").getPath() });
		// the second import renames the alert it finds and makes it anew
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_ALERTS WHERE ENTERPRISE_ID = 2 AND ALERT_NAME = 'Stock Out'"));
		// As with users and infolets, the second import renames the alert it finds and makes the
		// alert anew, which leaves two names.
		assertEquals("2", one(conn, "SELECT COUNT(*) FROM SI_ALERTS WHERE ENTERPRISE_ID = 2 AND ALERT_NAME LIKE 'Stock Out%'"));
	}

	/**
	 * Exports enterprise SYSTEMI into a fresh folder, then imports that folder into TARGET as
	 * version 1.0. It can run only once per test because newFolder and newFile reject names that
	 * already exist.
	 */
	private void exportAndImport() throws Exception {
		File export = tmp.newFolder("export");
		ExportApplication.main(new String[] { properties("export", export, "SYSTEMI", null).getPath() });
		ImportDriver.main(new String[] { properties("import", export, "TARGET", "1.0").getPath() });
	}

	/**
	 * Writes the settings both tools read into a new properties file under the temporary folder.
	 * The name must be new within a test, because TemporaryFolder.newFile fails on an existing
	 * file.
	 */
	private File properties(String name, File path, String enterprise, String version) throws Exception {
		Properties p = new Properties();
		p.setProperty("pathName", path.getPath());
		p.setProperty("dbUrl", dbUrl);
		p.setProperty("dbUser", "sa");
		p.setProperty("dbPasswd", "");
		p.setProperty("enterpriseName", enterprise);
		p.setProperty("moduleName", "Sample");
		if (version != null)
			p.setProperty("versionNumber", version);
		p.setProperty("sourceInstall", "I");
		File props = tmp.newFile(name + ".properties");
		try (FileOutputStream out = new FileOutputStream(props)) {
			p.store(out, null);
		}
		return props;
	}

	private static void update(Connection conn, String sql) throws Exception {
		conn.createStatement().executeUpdate(sql);
	}

	/**
	 * Returns the first column of the first row as text, or null when the query returns no row.
	 */
	private static String one(Connection conn, String sql) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}
}
