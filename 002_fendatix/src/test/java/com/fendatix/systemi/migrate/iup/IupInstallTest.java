/*
 * Tests the IUP installer (IupInstallerMain) against a fresh in-memory H2 database in Oracle mode,
 * seeded by Admin.createObjects. Each test builds an installer folder under a temporary root from
 * the shipped config/iup sample and zips a package into it as sample.zip. It then writes
 * installer.properties and runs main, and checks tables, templates and folders afterwards. Several
 * tests first create objects in a second enterprise, SOURCE (id 2), and export them with
 * IupExportApplication. They then install the package into SYSTEMI (id 1), checking that the
 * objects' attributes survive. With showReport Y the installer only writes an HTML report.
 */
package com.fendatix.systemi.migrate.iup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.dataaccess.h2.ver2.util.Admin;
import com.fendatix.workflow.migrate.CreateDbConnection;
import com.fendatix.workflow.migrate.ExportImportTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The installer on the seeded H2 database with the shipped sample installer (config/iup): its
 * install, and its report of what it would install.
 */
public class IupInstallTest {

	/**
	 * H2 options: Oracle compatibility, NULLs sorted last as Oracle sorts them, and VALUE, KEY and
	 * OFFSET allowed as names. DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no
	 * connection is open, so the installer's own connections see the same data until tearDown's
	 * SHUTDOWN.
	 */
	static final String DBSETTINGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,KEY,OFFSET;DB_CLOSE_DELAY=-1";

	/**
	 * A new temporary root per test, holding the installer folder, the templates, the properties
	 * file and the packages built by the tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String dbUrl;
	private Connection conn;
	private File config;
	private File installer;
	private File templates;

	@Before
	public void setUp() throws Exception {
		// The nanoTime suffix gives each test its own in-memory database.
		dbUrl = "jdbc:h2:mem:iup" + System.nanoTime() + DBSETTINGS;
		conn = DriverManager.getConnection(dbUrl, "sa", "");
		new Admin().createObjects(conn);
		// The path is relative to the working directory, so it is tried from the module folder
		// first and from the repository root second.
		config = new File("src/main/config/iup");
		if (!config.exists())
			config = new File("002_fendatix/" + config.getPath());
		prepareInstaller(new File(config, "package").toPath());
		templates = tmp.newFolder("templates");
	}

	/** The sample installer folder, as the README prepares it, with this package zipped. */
	private void prepareInstaller(Path pkg) throws Exception {
		// Copied only when absent. After an install the installer folder is gone, renamed to a
		// folder such as SYSTEMI_Sample_1.0, so the next call copies it afresh; otherwise only
		// sample.zip is replaced.
		installer = new File(tmp.getRoot(), "installer");
		if (!installer.exists())
			copy(new File(config, "installer").toPath(), installer.toPath());
		zip(pkg, new File(installer, "sample.zip"));
	}

	@After
	public void tearDown() throws Exception {
		// Needed because DB_CLOSE_DELAY=-1 would otherwise keep this test's database in memory.
		conn.createStatement().execute("SHUTDOWN");
	}

	/**
	 * Writes the installer's settings to installer.properties and runs the installer's main on
	 * that file. The paths end with the separator, and custom templates go under
	 * templates/custom/, where the first test finds sample/sample_module.htm.
	 */
	private void runInstaller(String showReport) throws Exception {
		Properties p = new Properties();
		p.setProperty("pathName", installer.getPath() + File.separator);
		p.setProperty("CustomTemplateRoot", templates.getPath() + File.separator + "custom" + File.separator);
		p.setProperty("PlatformTemplateRoot", templates.getPath() + File.separator);
		p.setProperty("dbUrl", dbUrl);
		p.setProperty("dbUser", "sa");
		p.setProperty("dbPasswd", "");
		p.setProperty("enterpriseName", "SYSTEMI");
		p.setProperty("moduleName", "Sample");
		p.setProperty("tablespace_data", "USERS");
		p.setProperty("tablespace_idx", "USERS");
		p.setProperty("showReport", showReport);
		File props = new File(tmp.getRoot(), "installer.properties");
		try (FileOutputStream out = new FileOutputStream(props)) {
			p.store(out, null);
		}
		// Set before main so the installer's log is named import_log.
		IupInstallerMain.logfilename = "import_log";
		IupInstallerMain.main(new String[] { props.getPath() });
	}

	@Test
	public void installRunsTheScriptsRecordsThePackageCopiesTemplatesAndRenamesTheInstaller() throws Exception {
		runInstaller("N");

		// The package's SQL script created SAMPLE_MODULE_NOTES and wrote its row.
		assertEquals("Sample module installed", one(conn, "SELECT NOTE FROM SAMPLE_MODULE_NOTES WHERE NOTE_ID = 1"));
		assertNotNull(one(conn, "SELECT MODULE_ID FROM SI_REGISTER_APPLICATION WHERE MODULE_NAME = 'Sample'"));
		assertEquals("Sample IUP Application", one(conn, "SELECT OBJECT_NAME FROM SI_IMPORT_TRANSACTION_HISTORY WHERE OBJECT_TYPE = 'Application'"));
		assertTrue(one(conn, "SELECT XML_FILE_NAME FROM SI_IMPORT_TRANSACTION_HISTORY WHERE OBJECT_TYPE = 'IUP'").endsWith("IUP.xml"));
		// the package's application, imported through the execution plan of IUP-APPLICATIONS, and its versions
		assertEquals("5", one(conn, "SELECT MAX_LITE_AGENT_CONNECTIONS FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Sample IUP Application'"));
		assertEquals("jdbc:h2:./db/sample", one(conn, "SELECT DATABASE_URL FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Sample IUP Application'"));
		assertEquals("Y", one(conn, "SELECT INSTALL_STATUS FROM SI_MODULE_OBJECT_VERSIONS WHERE OBJECT_NAME = 'Sample IUP Application'"));
		assertEquals("Y", one(conn, "SELECT INSTALL_STATUS FROM SI_INSTALLATION_HISTORY WHERE MODULE_VERSION = 1"));
		assertTrue(new File(templates, "custom/sample/sample_module.htm").isFile());
		// The installer folder is moved away, and a folder named after enterprise, module and
		// version (SYSTEMI_Sample_1.0) holds its Installer_config.xml.
		assertFalse(installer.exists());
		assertTrue(new File(tmp.getRoot(), "SYSTEMI_Sample_1.0/Installer_config.xml").isFile());
	}

	/** The sample package with a user besides its application (both get id 100 in their tables). */
	private Path packageWithUser() throws Exception {
		// The target p must not exist yet, since copy creates it from the package's root
		// directory.
		Path pkg = tmp.newFolder("package").toPath().resolve("p");
		copy(new File(config, "package").toPath(), pkg);
		Files.createDirectory(pkg.resolve("User"));
		Files.write(pkg.resolve("User/JDOE.xml"), ("<USER_SPEC><USER_NAME>JDOE</USER_NAME><PASSWORD>x</PASSWORD><FIRST_NAME>John</FIRST_NAME>"
			+ "<LOCALE>English (United States)</LOCALE><START_DATE>01-JAN-2007</START_DATE><RESPONSIBILITIES>"
			+ "<RESPONSIBILITY>Manage Dashboards</RESPONSIBILITY></RESPONSIBILITIES></USER_SPEC>").getBytes("UTF-8"));
		Path iup = pkg.resolve("IUP.xml");
		// Registers the user in the package descriptor by inserting its entry, with the user as
		// its own dependent, just before the closing IUP_SPEC tag.
		Files.write(iup, new String(Files.readAllBytes(iup), "UTF-8").replace("</IUP_SPEC>", "<ENTRIES><TYPE>User</TYPE><NAME>JDOE</NAME><USER></USER>"
			+ "<DEPENDENT_LIST><DEPENDENT><DEPENDENT_ID>1</DEPENDENT_ID><DEPENDENT_NAME>JDOE</DEPENDENT_NAME><DEPENDENT_USER></DEPENDENT_USER>"
			+ "<DEPENDENT_TYPE>User</DEPENDENT_TYPE></DEPENDENT></DEPENDENT_LIST></ENTRIES></IUP_SPEC>").getBytes("UTF-8"));
		// Installs the package once, so the caller starts from module version 1.
		prepareInstaller(pkg);
		runInstaller("N");
		return pkg;
	}

	@Test
	public void upgradeInstallsTheChangedPackageAsTheNextVersionAndRunsTheScriptsAgain() throws Exception {
		// packageWithUser already installed version 1; the same folder is changed and installed
		// again as version 2.
		Path pkg = packageWithUser();
		// the next version of the package: the application takes 8 connections, the user is Jack
		Path app = pkg.resolve("Application/Sample IUP Application.xml");
		// Every element whose text is exactly 5 becomes 8, which here is the application's
		// connection count.
		Files.write(app, new String(Files.readAllBytes(app), "UTF-8").replace(">5<", ">8<").getBytes("UTF-8"));
		Path user = pkg.resolve("User/JDOE.xml");
		Files.write(user, new String(Files.readAllBytes(user), "UTF-8").replace("John", "Jack").getBytes("UTF-8"));
		prepareInstaller(pkg);
		runInstaller("N");

		assertEquals("8", one(conn, "SELECT MAX_LITE_AGENT_CONNECTIONS FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Sample IUP Application'"));
		// The locale given in the XML as English (United States) is stored as en_US.
		assertEquals("Jack en_US", one(conn, "SELECT FIRST_NAME || ' ' || LOCALE FROM SI_USERS WHERE USER_NAME = 'JDOE'"));
		// The upgrade changes the existing application row rather than adding a second one.
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SI_ENT_APPLICATIONS WHERE APPLICATION_NAME = 'Sample IUP Application'"));
		assertEquals("Y", one(conn, "SELECT INSTALL_STATUS FROM SI_INSTALLATION_HISTORY WHERE MODULE_VERSION = 2"));
		// each object in its next version, the image it had before kept with it
		String versions = "SELECT OBJECT_VERSION FROM SI_MODULE_OBJECT_VERSIONS WHERE MODULE_VERSION = ";
		// For example, user JDOE is object version 1 under module version 1 and 1.1 under module
		// version 2.
		assertEquals("1", one(conn, versions + "1 AND OBJECT_TYPE = 'User'"));
		assertEquals("1.1", one(conn, versions + "2 AND OBJECT_TYPE = 'User'"));
		assertEquals("1.1", one(conn, versions + "2 AND OBJECT_TYPE = 'Application'"));
		// The version 2 row keeps the object as it was before, with 5 connections.
		String old = one(conn, "SELECT GC_XML FROM SI_MODULE_OBJECT_VERSIONS WHERE MODULE_VERSION = 2 AND OBJECT_TYPE = 'Application'");
		assertTrue(old, old.contains("<MAXIMUM_NUMBER_OF_CONNECTIONS>5</MAXIMUM_NUMBER_OF_CONNECTIONS>"));
		// the post-install SQL ran again and left its row once
		assertEquals("1", one(conn, "SELECT COUNT(*) FROM SAMPLE_MODULE_NOTES"));
		assertTrue(new File(tmp.getRoot(), "SYSTEMI_Sample_2.0/Installer_config.xml").isFile());
	}

	@Test
	public void reportListsThePackagesObjectsAndInstallsNothing() throws Exception {
		System.setProperty("java.awt.headless", "true"); // no browser here: no dialog either
		runInstaller("Y");

		// After a report the installer folder stays in place, unlike after an install, so the
		// report is looked for inside it.
		File[] reports = installer.listFiles((dir, name) -> name.startsWith("IUPReport") && name.endsWith(".htm"));
		assertEquals(1, reports.length);
		String html = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		// The application row reads: name, an empty cell, then the status New, since it is not in
		// the database yet.
		assertTrue(html.contains("<td>Sample IUP Application</td><td></td><td>New</td>"));
		// No templates are copied when only a report is made.
		assertFalse(new File(templates, "custom/sample/sample_module.htm").exists());
	}

	@Test
	public void reportListsAUserAlreadyInstalled() throws Exception {
		System.setProperty("java.awt.headless", "true");
		// packageWithUser has already installed JDOE once, so the report run on the same package
		// finds the user present.
		prepareInstaller(packageWithUser());
		runInstaller("Y");

		File[] reports = installer.listFiles((dir, name) -> name.startsWith("IUPReport") && name.endsWith(".htm"));
		String html = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(html, html.contains("<td>JDOE</td><td></td><td>Object Exists</td>"));
	}

	/**
	 * The infolet and e-mail actions of ExportImportTest.infoletAndEmailActions in the enterprise SOURCE, exported as
	 * one package (as Iupexportprocess exports the objects chosen one by one) and installed into SYSTEMI.
	 */
	private void exportAndInstall(String... objects) throws Exception {
		// ExportImportTest.infoletAndEmailActions fills enterprise 2 with the infolets and e-mail
		// actions exported here, with ids such as 6000.
		conn.createStatement().executeUpdate("INSERT INTO SI_ENT (ENTERPRISE_ID, ENTERPRISE_NAME, START_DATE) VALUES (2, 'SOURCE', SYSDATE)");
		ExportImportTest.infoletAndEmailActions(conn, 2);
		install("export", objects);
	}

	/** The objects exported from SOURCE into the folder as one package, installed into SYSTEMI. */
	private void install(String folder, String... objects) throws Exception {
		install(export(folder, objects));
	}

	/** The package in the folder, installed into SYSTEMI. */
	private void install(File dir) throws Exception {
		prepareInstaller(dir.toPath());
		// prepareInstaller has just zipped the folder; the exporter's own zip then overwrites
		// sample.zip, so the installer reads that one.
		assertTrue(new IupExportApplication().zipXMLfiles(dir.getPath(), new File(installer, "sample.zip").getPath()));
		runInstaller("N");
	}

	/** The objects exported from SOURCE into the folder as one package; the folder. */
	private File export(String folder, String... objects) throws Exception {
		// The exporter reads through CreateDbConnection.routeCalls on a new connection to the same
		// in-memory database.
		Connection routed = CreateDbConnection.routeCalls(DriverManager.getConnection(dbUrl, "sa", ""), dbUrl);
		File dir = tmp.newFolder(folder);
		IupExportApplication export = new IupExportApplication();
		// The transaction id is taken once, before any entry, so all objects form one package.
		export.transaction_id = export.getIUPtrasactionId(routed);
		ConvertData cd = new ConvertData();
		// Each object is given as id~type; for example, 6000~Infolet yields id 6000 and type
		// Infolet. For each one, an entry is added to the package descriptor, the object's files
		// are written from enterprise 2, and its XML list is added.
		for (String object : objects) {
			int id = Integer.parseInt(object.split("~")[0]);
			String type = object.split("~")[1];
			export.addEntryInDefaultxml(type, cd.getPlatformObjectId(routed, id, type), cd.getPlatformObjectOwner(routed, id, type));
			export.getExportObjectsWrapper(dir.getPath(), 2, routed, id, type, "N");
			export.addXMLListInDefaultxml();
		}
		// Once every object is written, the descriptor is saved into the folder, which makes it a
		// package.
		export.deleteObjects(routed);
		export.saveDefaultXMLFile(dir.getPath(), routed);
		return dir;
	}

	@Test
	public void installedInfoletKeepsItsParametersWithTheirTypesAndSourceInTheEnterprise() throws Exception {
		exportAndInstall("6000~Infolet", "6001~Infolet");
		assertEquals("REGION:1:3:EU:1:1, MIN_AGE:3:2:5::, SINCE:2:2:::", ExportImportTest.parameters(conn, 1));
		// both SQL infolets keep their type (1, not a push infolet's 0)
		assertEquals("Open Issues:1, Regions:1", one(conn, "SELECT LISTAGG(METRIC_NAME || ':' || METRIC_TYPE, ', ') WITHIN GROUP (ORDER BY METRIC_NAME)"
			+ " FROM SI_METRICS_T WHERE ENTERPRISE_ID = 1 AND METRIC_NAME IN ('Regions', 'Open Issues')"));
	}

	@Test
	public void installedParameterKeepsItsSourceAndDisplayColumnsWhenTheNextPackageChangesIt() throws Exception {
		exportAndInstall("6000~Infolet", "6001~Infolet");
		String region = "SELECT P.SOURCE_METRIC_SEQ || ':' || P.SOURCE_DISPLAY_SEQ || ':' || P.DEFAULT_VALUE FROM SI_PARAMETERS P, SI_METRICS_T M"
			+ " WHERE M.ENTERPRISE_ID = 1 AND P.METRIC_ID = M.METRIC_ID AND P.PARAMETER_NAME = 'REGION'";
		// REGION takes its values from source metric column 1 and shows column 2, with default EU.
		assertEquals("1:2:EU", one(conn, region));
		// The default is changed in SOURCE's infolet 6001, then both infolets are exported again
		// as a new package.
		conn.createStatement().executeUpdate("UPDATE SI_PARAMETERS SET DEFAULT_VALUE = 'US' WHERE METRIC_ID = 6001 AND SEQUENCE_NUMBER = 1");
		install("upgrade", "6000~Infolet", "6001~Infolet");
		// The new default US arrives, and the source and display columns 1 and 2 are unchanged.
		assertEquals("1:2:US", one(conn, region));
	}

	@Test
	public void packageOfAnInfoletAloneCarriesTheInfoletItsParameterTakesItsValuesFrom() throws Exception {
		// Only infolet 6001 is exported, yet the same parameters come out, so the package must
		// also carry the infolet its REGION takes its values from.
		exportAndInstall("6001~Infolet");
		assertEquals("REGION:1:3:EU:1:1, MIN_AGE:3:2:5::, SINCE:2:2:::", ExportImportTest.parameters(conn, 1));
	}

	@Test
	public void installedEmailActionsKeepTheirPrioritySubjectAndText() throws Exception {
		exportAndInstall("6000~EmailAction", "6001~EmailAction", "6002~EmailAction");
		assertEquals("Mail high:1:Stock out:No stock., Mail low:3:Stock high:The stock is high., Mail medium:2:Stock low:The stock is low.",
			ExportImportTest.emailActions(conn, 1));
		assertEquals("Team SYSTEMI", one(conn, "SELECT MIN(RECIPIENT_NAME || ' ' || RECIPIENT_USERNAME) FROM SI_ACTIONS WHERE ENTERPRISE_ID = 1"
			+ " AND ACTION_TYPE = 1"));
	}

	@Test
	public void processFlowEmailActionKeepsItsAttachmentTypes() throws Exception {
		// Calls the e-mail action import of the process flow directly for enterprise 1, once per
		// attachment type.
		Connection routed = CreateDbConnection.routeCalls(DriverManager.getConnection(dbUrl, "sa", ""), dbUrl);
		for (String type : new String[] { "XML (.xml)", "EXCEL (.csv)" }) {
			java.util.HashMap<String, String> action = new java.util.HashMap<>();
			action.put("PF_EMAIL_ACTION_NAME", "Flow mail " + type);
			action.put("PF_ATTACHMENT_TYPE", type);
			new IupXMLAction().processProcessFlowActionDetails(routed, action, 1, "EmailAction");
		}
		// stored as the designer and the e-mail action import store them: XML 10, CSV 7
		assertEquals("10, 7", one(conn, "SELECT LISTAGG(ATTACHMENT_TYPE, ', ') WITHIN GROUP (ORDER BY ACTION_NAME DESC) FROM SI_ACTIONS"
			+ " WHERE ACTION_NAME LIKE 'Flow mail %'"));
	}

	@Test
	public void installedEmailActionKeepsItsRecipientPhone() throws Exception {
		conn.createStatement().executeUpdate("INSERT INTO SI_ENT (ENTERPRISE_ID, ENTERPRISE_NAME, START_DATE) VALUES (2, 'SOURCE', SYSDATE)");
		ExportImportTest.infoletAndEmailActions(conn, 2);
		// The phone is set on SOURCE's action before export, so it can only reach SYSTEMI through
		// the package.
		conn.createStatement().executeUpdate("UPDATE SI_ACTIONS SET RECIPIENT_PHONE = '555 0100' WHERE ACTION_ID = 6000");
		install("export", "6000~EmailAction");
		assertEquals("555 0100", one(conn, "SELECT RECIPIENT_PHONE FROM SI_ACTIONS WHERE ENTERPRISE_ID = 1 AND ACTION_NAME = 'Mail high'"));
	}

	@Test
	public void installedLocationIsMarkedImported() throws Exception {
		conn.createStatement().executeUpdate("INSERT INTO SI_ENT (ENTERPRISE_ID, ENTERPRISE_NAME, START_DATE) VALUES (2, 'SOURCE', SYSDATE)");
		// The location belongs to SOURCE and is reached through org entity 6000; only the org
		// entity is exported, so the location must travel with it.
		conn.createStatement().executeUpdate("INSERT INTO SI_ORG_LOCATIONS_T (LOCATION_ID, ENTERPRISE_ID, LOCATION_NAME, CITY, START_DATE)"
			+ " VALUES (6000, 2, 'Depot', 'Lyon', SYSDATE)");
		conn.createStatement().executeUpdate("INSERT INTO SI_ORG_ENTITIES_T (ORG_ENTITY_ID, ENTERPRISE_ID, ORG_ENTITY_NAME, ORG_HIERARCHY_ID, LOCATION_ID, START_DATE)"
			+ " VALUES (6000, 2, 'Depot', 1, 6000, SYSDATE)");
		install("export", "6000~OrgEntity");
		assertEquals("Lyon", one(conn, "SELECT CITY FROM SI_ORG_LOCATIONS_T WHERE ENTERPRISE_ID = 1 AND LOCATION_NAME = 'Depot'"));
		// Y marks the location's import as done.
		assertEquals("Y", one(conn, "SELECT STATUS_FLAG FROM SI_IMPORT_TRANSACTION_HISTORY WHERE OBJECT_TYPE = 'Location'"));
	}

	@Test
	public void installedDashboardKeepsItsDisplayedColumn() throws Exception {
		conn.createStatement().executeUpdate("INSERT INTO SI_ENT (ENTERPRISE_ID, ENTERPRISE_NAME, START_DATE) VALUES (2, 'SOURCE', SYSDATE)");
		ExportImportTest.infoletAndEmailActions(conn, 2);
		// A SOURCE user with a dashboard that shows one bar presentation, whose REGION column on
		// infolet 6000 has DISPLAY T.
		String[] rows = { "SI_USERS_T (USER_ID, ENTERPRISE_ID, USER_NAME, START_DATE) VALUES (6000, 2, 'SYSTEMI', SYSDATE)",
			"SI_DASHBOARDS_T (DASHBOARD_ID, ENTERPRISE_ID, DASHBOARD_NAME, DASHBOARD_TITLE, DASHBOARD_ROWS, DASHBOARD_COLUMNS, DASHBOARD_TYPE, START_DATE)"
				+ " VALUES (6000, 2, 'Stock', 'Stock', 1, 1, '0', SYSDATE)",
			"SI_USER_DASHBOARDS (DASHBOARD_ID, USER_ID, DASHBOARD_POSITION, DASHBOARD_REFRESH_INTERVAL) VALUES (6000, 6000, 0, 0)",
			"SI_PRESENTATIONS_T (PRESENTATION_ID, ENTERPRISE_ID, PRESENTATION_NAME, PRESENTATION_TYPE, DISPLAY_DATE) VALUES (6000, 2, 'Levels', 'BAR', 'F')",
			"SI_DASHBOARD_PRESENTATIONS (DASHBOARD_ID, PRESENTATION_ID, PRESENTATION_POSITION) VALUES (6000, 6000, 1)",
			"SI_PRESENTATION_COLUMNS (PRESENTATION_COLUMN_ID, PRESENTATION_ID, METRIC_ID, COLUMN_SEQUENCE, COLUMN_NAME, DISPLAY_NAME, AXIS_NUM,"
				+ " PRESENTATION_TYPE, DISPLAY) VALUES (6000, 6000, 6000, '1', 'REGION', 'Region', 1, 'BAR', 'T')" };
		for (String row : rows)
			conn.createStatement().executeUpdate("INSERT INTO " + row);
		install("export", "6000~Infolet", "6000~Dashboard");
		assertEquals("T", one(conn, "SELECT C.DISPLAY FROM SI_PRESENTATION_COLUMNS C, SI_DASHBOARD_PRESENTATIONS P, SI_DASHBOARDS_T D"
			+ " WHERE C.PRESENTATION_ID = P.PRESENTATION_ID AND P.DASHBOARD_ID = D.DASHBOARD_ID AND D.ENTERPRISE_ID = 1 AND D.DASHBOARD_NAME = 'Stock'"));
	}

	@Test
	public void installedViewIsMadeInTheDatabase() throws Exception {
		conn.createStatement().executeUpdate("CREATE VIEW SAMPLE_ENT_V AS SELECT ENTERPRISE_NAME FROM SI_ENT");
		// Views are exported by their OBJECT_ID in USER_OBJECTS. The view is dropped before
		// install, so the install has to create it again.
		File dir = export("export", one(conn, "SELECT OBJECT_ID FROM USER_OBJECTS WHERE OBJECT_NAME = 'SAMPLE_ENT_V'") + "~VIEW");
		conn.createStatement().executeUpdate("DROP VIEW SAMPLE_ENT_V");
		install(dir);
		assertEquals("SYSTEMI", one(conn, "SELECT ENTERPRISE_NAME FROM SAMPLE_ENT_V"));
	}

	/** A table whose primary key has a name the database made (an export marks it GENERATED NAME): the key is made under a new name. */
	@Test
	public void installedTableGetsItsPrimaryKeyOfAGeneratedName() throws Exception {
		// The primary key is declared without a name, and H2 names it.
		conn.createStatement().executeUpdate("CREATE TABLE SAMPLE_STOCK (ITEM VARCHAR2(20) NOT NULL, PRIMARY KEY (ITEM))");
		File dir = export("export", one(conn, "SELECT OBJECT_ID FROM USER_OBJECTS WHERE OBJECT_NAME = 'SAMPLE_STOCK'") + "~TABLE");
		conn.createStatement().executeUpdate("DROP TABLE SAMPLE_STOCK");
		Path table = dir.toPath().resolve("TABLE/SAMPLE_STOCK.xml");
		// The export marks the key USER NAME; changing it to GENERATED NAME makes the install
		// create the key under a new name.
		Files.write(table, new String(Files.readAllBytes(table), "UTF-8").replace("USER NAME", "GENERATED NAME").getBytes("UTF-8"));
		install(dir);
		assertEquals("ITEM", one(conn, "SELECT COLUMN_NAME FROM USER_CONS_COLUMNS WHERE TABLE_NAME = 'SAMPLE_STOCK'"));
	}

	/** A view of the package whose name a table of this database holds: the database refuses it, and its import is recorded as failed. */
	@Test
	public void viewThatTheDatabaseRefusesIsRecordedAsFailed() throws Exception {
		conn.createStatement().executeUpdate("CREATE VIEW SAMPLE_ENT_V AS SELECT ENTERPRISE_NAME FROM SI_ENT");
		File dir = export("export", one(conn, "SELECT OBJECT_ID FROM USER_OBJECTS WHERE OBJECT_NAME = 'SAMPLE_ENT_V'") + "~VIEW");
		conn.createStatement().executeUpdate("DROP VIEW SAMPLE_ENT_V");
		// A table now holds the view's name, so creating the view fails.
		conn.createStatement().executeUpdate("CREATE TABLE SAMPLE_ENT_V (ENTERPRISE_NAME VARCHAR2(100))");
		install(dir);
		assertEquals("N", one(conn, "SELECT STATUS_FLAG FROM SI_IMPORT_TRANSACTION_HISTORY WHERE OBJECT_TYPE = 'VIEW'"));
	}

	/**
	 * Returns the first column of the first row as text, or null when the query returns no row.
	 */
	private static String one(Connection conn, String sql) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(sql);
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * Files.walk visits each directory before its contents, so every folder exists before files
	 * are copied into it. The root maps to the target itself, which must not exist yet, because
	 * Files.copy refuses an existing target.
	 */
	private static void copy(Path from, Path to) throws Exception {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>)files::iterator)
				Files.copy(f, to.resolve(from.relativize(f).toString()));
		}
	}

	private static void zip(Path from, File zip) throws Exception {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip)); Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>)files::iterator) {
				// Entry names use forward slashes on every platform; the root's empty name is
				// skipped.
				String name = from.relativize(f).toString().replace(File.separatorChar, '/');
				if (name.length() == 0)
					continue;
				// a folder entry before its files, as the exporter writes them
				zos.putNextEntry(new ZipEntry(Files.isDirectory(f) ? name + "/" : name));
				// Directory entries end in a slash and carry no bytes; only regular files get
				// content.
				if (Files.isRegularFile(f))
					zos.write(Files.readAllBytes(f));
				zos.closeEntry();
			}
		}
	}
}
