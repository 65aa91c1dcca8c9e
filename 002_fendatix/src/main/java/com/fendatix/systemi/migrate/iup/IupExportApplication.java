/*
 * Exports platform objects as XML files on disk, follows each object's dependencies, and records
 * what it exported in an iup-definition.xml manifest. getExportObjectsWrapper and getExportObjects
 * are the entry points: they dispatch by object type to a wrapperFor* method. Each such method
 * first asks checkObjectExportedAlready whether to proceed, then writes the object through
 * executeXmlProcedure, then queries related ids and calls the matching wrappers, so one request
 * can fan out across reports, dashboards, metrics, users, organisation objects and more. All calls
 * share transaction_id, which is passed to every export procedure and scopes the
 * si_iup_catalog_export rows the guard reads; getIUPtrasactionId can supply a fresh value, but
 * only the caller stores it. The manifest lives in defaultDoc: addEntryInDefaultxml opens an
 * entry, each guarded lookup adds a DEPENDENT node to it, addXMLListInDefaultxml attaches it,
 * saveDefaultXMLFile writes it, and zipXMLfiles can pack a finished export folder.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.migrate.SystemiParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This file contains the application class used for exporting the metadata in
 * the system.
 */
public class IupExportApplication extends SystemiParser {
	/**
	 * Local variables named pathname in saveDefaultXMLFile, writeXmlFile and writeXmlFileForTables
	 * shadow this static field, so those methods neither read nor change it.
	 */
	static String pathname = null;

	static String dburl = null;

	static String dbuser = null;

	/**
	 * Static, so every instance shares it. writeXmlFile and writeXmlFileForTables set it to true
	 * once a file has been copied without an exception. Nothing in this class sets it back to
	 * false.
	 */
	public static boolean showURL = false;

	/**
	 * Maps keys of the form "objectid~objectType~" to the database's message for a failed export.
	 * executeXmlProcedure fills it when the procedure returns a code other than 0 and -1.
	 * setErrormessage lets callers add entries of their own. A repeated key overwrites the earlier
	 * message.
	 */
	public HashMap dataErrorList = new HashMap();

	static String dbpassword = null;

	static String enterprisename = null;

	/**
	 * Used only for the manifest path in saveDefaultXMLFile; the export file paths built elsewhere
	 * join their parts with a literal "/".
	 */
	String filesep = File.separator;

	/**
	 * IUP_SPEC root of the manifest. It is created from defaultDoc but not appended to it here;
	 * saveDefaultXMLFile hands it to IupXMLlayer.documentToString together with the document. It
	 * stays null if the constructor's document creation failed.
	 */
	Element resultrootelement = null;

	/**
	 * Separator inside dataErrorList keys: object 42 of type Report gives the key "42~Report~".
	 */
	static final String SEPORATOR_TEXT = "~";

	private static final String CLASS_ID = "IUPExportApplication";

	/**
	 * collectAllFiles fills this with every regular file under a folder tree. As a stack, the file
	 * pushed last, from the last subfolder walked, comes off first.
	 */
	Stack allFiles = new Stack();

	/**
	 * Shared DOM document from which every manifest element is created. DOM only lets nodes
	 * created by a document be appended inside that same document, so all manifest nodes must come
	 * from here.
	 */
	Document defaultDoc = null;

	/**
	 * Id of the export run. It is the first argument of every export procedure and filters the
	 * rows of si_iup_catalog_export. Zero means no id has been assigned yet, which is the case
	 * getIUPtrasactionId checks for.
	 */
	public int transaction_id = 0;

	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Number of files produced since the last getExportObjects call, which resets it. It is
	 * incremented before each file is written and passed on as FileNo.
	 */
	int FileCounter = 0;

	/**
	 * DEPENDENT_LIST of the manifest entry currently being built. Each addEntryInDefaultxml call
	 * replaces it, and addDependentEntryInDefaultxml fills it.
	 */
	Element dependentElement = null;

	/**
	 * ENTRIES element opened by the latest addEntryInDefaultxml call; addXMLListInDefaultxml
	 * attaches it to the root.
	 */
	Element entryElement = null;

	/**
	 * Eighteen package names, one per row. getPackageElement reads only column 0 of each row and
	 * emits the names in this order.
	 */
	String packageStrArray[][] = { { "SI_ALERT_SV" }, { "SI_APP_SV" },
			{ "SI_CALENDAR_SV" }, { "SI_COMMON_SV" }, { "SI_DASHBOARD_SV" },
			{ "SI_DB_LOCALE_SV" }, { "SI_EMS_SV" }, { "SI_ENT_SV" },
			{ "SI_I18N_SV" }, { "SI_IUP_SV" }, { "SI_LABELS_SV" },
			{ "SI_MESSAGE_SV" }, { "SI_METRIC_SV" }, { "SI_MULTIORG_SV" },
			{ "SI_REPORT_SV" }, { "SI_USER_SV" }, { "SI_UTILITIES_SV" },
			{ "SI_XML_SV" } };

	/**
	 * Ten privilege names, one per row. getPrivilageElement emits column 0 of each row in this
	 * order.
	 */
	String privilageStrArray[][] = { { "CREATE VIEW" },
			{ "CREATE TABLE" }, { "ALTER SESSION" }, { "CREATE SESSION" },
			{ "CREATE ANY TYPE" }, { "CREATE SEQUENCE" },
			{ "CREATE ANY INDEX" }, { "CREATE PROCEDURE" },
			{ "CREATE ANY TRIGGER" }, { "SELECT ANY DICTIONARY" } };

	/**
	 * Delimiter for getMetricList: each "(" ends one token and starts the next.
	 */
	static final String DELIM = "(";

	/**
	 * Builds the empty manifest document and its root. If createSystemiXML throws, the error is
	 * only logged and defaultDoc and resultrootelement stay null. Later manifest calls then meet a
	 * null document, and saveDefaultXMLFile skips writing.
	 */
	public IupExportApplication() {
		try {
			defaultDoc = createSystemiXML();

			resultrootelement = defaultDoc.createElement("IUP_SPEC");

		} catch (Exception exp) {
			Logger.error(CLASS_ID, "Error while default xml creation: " + exp,
					null);
		}
	}

	/**
	 * Stores a caller-supplied message under key in dataErrorList, replacing any message already
	 * stored under that key.
	 */
	public void setErrormessage(String key, String message) {
		dataErrorList.put(key, message);
	}

	/**
	 * Returns SYSTEMI_DB_VERSION from the first row whose installed_date equals the latest install
	 * date among the rows with the highest VERSION. Returns null when no row matches or when any
	 * exception occurs; exceptions are only logged.
	 */
	public String getPlatformBuildVersion(Connection con) {
		String version = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT SYSTEMI_DB_VERSION "
					+ "  FROM si_systemi_db_version "
					+ "WHERE installed_date = (SELECT (MAX(installed_date)) "
					+ "FROM si_systemi_db_version "
					+ "WHERE VERSION=(SELECT MAX(VERSION) " + "FROM "
					+ "si_systemi_db_version))";
			stmt = SQLHelper.prepareStatement(con, sql);
			// A null statement from SQLHelper.prepareStatement skips the query, and the method
			// then returns null.
			if (stmt != null) {
				Logger.debug(CLASS_ID, "query..." + sql, null);
				rs = SQLHelper.executeQuery(con, stmt);
				if (rs.next()) {
					version = rs.getString(1);
				}
				// The result set and statement are closed here and again in finally, so the
				// finally block also releases them when the query throws.
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException exp) {
			Logger.error(CLASS_ID, "error:" + exp, null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "error:" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return version;
	}

	/**
	 * Returns MAX(VERSION) as text. An aggregate over an empty table still yields one row holding
	 * NULL, so the result is null then, just as it is on any error.
	 */
	public String getPlatformDBVersion(Connection con) {
		String version = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT MAX(VERSION) as version FROM si_systemi_db_version";

			stmt = SQLHelper.prepareStatement(con, sql);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "query..." + sql, null);
				rs = SQLHelper.executeQuery(con, stmt);
				if (rs.next()) {
					version = rs.getString(1);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException exp) {
			Logger.error(CLASS_ID, "error:" + exp, null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "error:" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return version;
	}

	public Element addPlatformVersionInfo(Connection con) {
		Element version = defaultDoc.createElement("PLATFORM_DETAILS");
		try {
			String objectName = getPlatformDBVersion(con);
			String buildversion = getPlatformBuildVersion(con);
			// Fixed text written as PLATFORM_SYSTEMI_BUILD; unlike the two values above, it is not
			// read from the database.
			String systemibuildversion = "1101.125 : 2007/02/09 07:29:00 ";
			Element platform_db_version = defaultDoc
					.createElement("PLATFORM_DB_VERSION");
			platform_db_version.appendChild(defaultDoc
					.createCDATASection(objectName));
			Element platform_db_build = defaultDoc
					.createElement("PLATFORM_DB_BUILD");
			platform_db_build.appendChild(defaultDoc
					.createCDATASection(buildversion));
			Element platform_systemi_build = defaultDoc
					.createElement("PLATFORM_SYSTEMI_BUILD");
			platform_systemi_build.appendChild(defaultDoc
					.createCDATASection(systemibuildversion));
			version.appendChild(platform_db_version);
			version.appendChild(platform_db_build);
			version.appendChild(platform_systemi_build);
			// Both changeable flags are always written as "N".
			Element db_version_changeable = defaultDoc
					.createElement("DB_VERSION_CHANGEABLE");
			db_version_changeable
					.appendChild(defaultDoc.createCDATASection("N"));
			version.appendChild(db_version_changeable);
			Element systemi_version_changable = defaultDoc
					.createElement("SYSTEMI_VERSION_CHANGEABLE");
			systemi_version_changable.appendChild(defaultDoc
					.createCDATASection("N"));
			version.appendChild(systemi_version_changable);
			// This puts PLATFORM_DETAILS under the root. saveDefaultXMLFile appends the returned
			// node a second time; under DOM rules appending a node that is already a child moves
			// it to the end instead of copying it, so it appears once. Any exception in this block
			// is swallowed, and the element is returned with whatever children were added before
			// the failure.
			resultrootelement.appendChild(version);
		} catch (Exception exp) {
		}
		return version;
	}

	/**
	 * Starts a new manifest entry for a top-level object, together with a fresh, empty
	 * DEPENDENT_LIST. Call it before the export so the dependents recorded during the export land
	 * in this entry, and call addXMLListInDefaultxml afterwards. The fields are simply replaced,
	 * so an earlier entry that was never attached is dropped.
	 */
	public void addEntryInDefaultxml(String type, String name, String user) {
		try {
			entryElement = defaultDoc.createElement("ENTRIES");
			Element objectname = defaultDoc.createElement("TYPE");
			objectname.appendChild(defaultDoc.createCDATASection(type));
			Element objecttype = defaultDoc.createElement("NAME");
			objecttype.appendChild(defaultDoc.createCDATASection(name));
			Element objectuser = defaultDoc.createElement("USER");
			objectuser.appendChild(defaultDoc.createCDATASection(user));
			entryElement.appendChild(objectname);
			entryElement.appendChild(objecttype);
			entryElement.appendChild(objectuser);
			dependentElement = defaultDoc.createElement("DEPENDENT_LIST");
		} catch (Exception exp) {
			Logger.error(CLASS_ID, "getExportObjectslog :" + exp, null);

		}
	}

	/**
	 * Returns the value of v1's first child node, which for the CDATA-holding elements built here
	 * is their text. Returns null when the element has no children.
	 */
	public String getTheNodeValue(Node v1) {
		String objectName = null;
		if (v1.hasChildNodes()) {
			objectName = v1.getChildNodes().item(0).getNodeValue();
		}
		return objectName;
	}

	/**
	 * Returns the text of the last element named tagName under element1, because each loop pass
	 * overwrites the previous match. Returns null when there is no such element.
	 */
	public String getObjectName(Element element1, String tagName) {
		String objectName = null;
		Node v1 = null;
		NodeList nl = element1.getElementsByTagName(tagName);
		int v1count = nl.getLength();
		for (int j = 0; j < v1count; j++) {
			v1 = nl.item(j);
			objectName = getTheNodeValue(v1);
		}
		return objectName;
	}

	/**
	 * Returns false when the dependent list already holds the object. Matching on name and type is
	 * enough, except for Report, Dashboard and Infocenter, where the user must match too. Example:
	 * with DEPENDENT (Report, Sales, u1) present, (Report, Sales, u2) returns true and (Report,
	 * Sales, u1) returns false. With (User, u1, x) present, (User, u1, y) returns false.
	 */
	public boolean checkUniqueDependencyList(Element dependentElement,
			String objectName, String objectType, String user1) {
		boolean add = true;
		NodeList nl = dependentElement.getElementsByTagName("DEPENDENT");
		Node v1 = null;
		for (int i = 0; i <= nl.getLength() - 1; i++) {
			v1 = nl.item(i);
			String objectName1 = getObjectName((Element) v1, "DEPENDENT_NAME");
			String objectType1 = getObjectName((Element) v1, "DEPENDENT_TYPE");
			String user2 = getObjectName((Element) v1, "DEPENDENT_USER");
			// A DEPENDENT without a user element counts as having the empty user, so it matches a
			// caller passing "".
			if (user2 == null) {
				user2 = "";
			}
			if (objectName1.equals(objectName) && objectType1.equals(objectType)) {
				if (objectType1.equals("Report")
						|| objectType1.equals("Dashboard")
						|| objectType1.equals("Infocenter")) {
					if (user2.equals(user1)) {
						add = false;
						break;
					}

				} else {
					add = false;
					break;
				}
			}
			objectName1 = null;
			objectType1 = null;
			v1 = null;
			user2 = null;
		}
		nl = null;
		v1 = null;
		return add;
	}

	/**
	 * Appends a DEPENDENT node to the current DEPENDENT_LIST unless checkUniqueDependencyList
	 * finds an equal one. Each value is written as "" + value, so a null becomes the text "null".
	 * If no addEntryInDefaultxml call has happened yet, dependentElement is null and the resulting
	 * exception is only logged, so nothing is recorded.
	 */
	public void addDependentEntryInDefaultxml(String objectType,
			String dependentname, String username, String id) {
		try {
			Logger.debug(CLASS_ID, "Dependent Name:" + dependentname
					+ ",Object_Type:" + objectType + ",username:" + username,
					null);
			boolean add = true;
			add = checkUniqueDependencyList(dependentElement, dependentname,
					objectType, username);
			Logger.debug(CLASS_ID, "Add reqired:" + add, null);
			if (!add) {
				return;
			}
			Logger.debug(CLASS_ID, "Adding to the Dependent List", null);
			// Children are appended in the order id, name, user, type; getObjectName finds them by
			// tag name, so the order does not affect the duplicate check.
			Element dependentList = defaultDoc.createElement("DEPENDENT");
			Element objecttype = defaultDoc.createElement("DEPENDENT_TYPE");
			objecttype.appendChild(defaultDoc.createCDATASection(""
					+ objectType));
			Element dependentname1 = defaultDoc.createElement("DEPENDENT_NAME");
			dependentname1.appendChild(defaultDoc
					.createCDATASection("" + dependentname));
			Element user = defaultDoc.createElement("DEPENDENT_USER");
			user.appendChild(defaultDoc.createCDATASection("" + username));
			Element dependent_id = defaultDoc.createElement("DEPENDENT_ID");
			dependent_id
					.appendChild(defaultDoc.createCDATASection("" + id));
			dependentList.appendChild(dependent_id);
			dependentList.appendChild(dependentname1);
			dependentList.appendChild(user);
			dependentList.appendChild(objecttype);
			dependentElement.appendChild(dependentList);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "getExportObjectslog :" + e, null);
		}
	}

	/**
	 * Closes the current entry by attaching the DEPENDENT_LIST to it and the entry to the root.
	 * Calling it twice for the same entry adds no copy, because DOM appendChild moves a node that
	 * is already present.
	 */
	public void addXMLListInDefaultxml() {
		try {
			entryElement.appendChild(dependentElement);
			resultrootelement.appendChild(entryElement);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "addXMLListInDefaultxml:" + e, null);
		}
	}

	/**
	 * Wraps one PACKAGE_NAME element per row of packageStrArray in PACKAGES. Returns null only if
	 * creating the wrapper itself fails; a later failure returns the names added so far.
	 */
	public Element getPackageElement() {
		Element packageelement = null;
		try {
			packageelement = defaultDoc.createElement("PACKAGES");
			for (int i = 0; i < packageStrArray.length; i++) {
				Element packagename = defaultDoc.createElement("PACKAGE_NAME");
				packagename.appendChild(defaultDoc
						.createCDATASection(packageStrArray[i][0]));
				packageelement.appendChild(packagename);
			}
		} catch (Exception exp) {
			Logger.error(CLASS_ID, "getPackageElement:" + exp, null);
		}
		return packageelement;

	}

	/**
	 * Builds the PRIVILEGES block the same way from privilageStrArray; its errors are logged under
	 * the "getPackageElement" label.
	 */
	public Element getPrivilageElement() {
		Element privilegeelement = null;
		try {
			privilegeelement = defaultDoc.createElement("PRIVILEGES");
			for (int i = 0; i < privilageStrArray.length; i++) {
				Element privilegename = defaultDoc
						.createElement("PRIVILEGE_NAME");
				privilegename.appendChild(defaultDoc
						.createCDATASection(privilageStrArray[i][0]));
				privilegeelement.appendChild(privilegename);
			}
		} catch (Exception exp) {
			Logger.error(CLASS_ID, "getPackageElement:" + exp, null);
		}
		return privilegeelement;

	}

	/**
	 * Writes the manifest to exportPath/default/iup-definition.xml, creating the folder first. It
	 * appends PACKAGES, PRIVILEGES and a freshly built PLATFORM_DETAILS to the root right before
	 * writing. A second call therefore adds a second set of these blocks.
	 */
	public void saveDefaultXMLFile(String exportPath, Connection con) {
		String pathname = exportPath + filesep + "default";
		File file = new File(pathname);
		// mkdirs also creates missing parent folders; its result is not checked, so a failure
		// shows up later when the file is written.
		file.mkdirs();
		pathname = pathname + filesep + "iup-definition.xml";
		if (defaultDoc != null) {
			try {
				Element packageelement = getPackageElement();
				resultrootelement.appendChild(packageelement);
				Element privilegeelement = getPrivilageElement();
				resultrootelement.appendChild(privilegeelement);
				Element version = addPlatformVersionInfo(con);
				resultrootelement.appendChild(version);
				// IupXMLlayer.documentToString receives the document, the root element and the
				// target file path; any exception it throws is logged.
				IupXMLlayer.documentToString(defaultDoc, resultrootelement,
						pathname);
			} catch (Exception exp) {
				Logger.error(CLASS_ID, "saveDefaultXMLFile:" + exp, null);
			}
		}
	}

	/**
	 * Removes this run's rows from SI_IUP_CATALOG_EXPORT and commits. Errors are only logged.
	 * Afterwards checkObjectExported finds no earlier export for this transaction_id.
	 */
	public void deleteObjects(Connection con) {
		PreparedStatement stmt = null;
		try {
			String sql = "delete from  SI_IUP_CATALOG_EXPORT where IUP_TRANSACTION_ID="
					+ transaction_id;
			SQLHelper.executeUpdate(con, sql);
			con.commit();
		} catch (Exception exp) {
			Logger.error(CLASS_ID, "deleteObjects :" + exp, exp);
		}

	}

	/**
	 * Copies the CLOB text to basePath/objectname, replacing any existing file, then rewrites the
	 * file indented through saveFomratedXMLFile and sets showURL. A null CLOB or a missing folder
	 * is only logged. The finally block closes whatever was opened and ignores close errors,
	 * including those from references still null.
	 */
	public void writeXmlFile(String basePath, String objectname, Clob clob,
			String status, int FileNo) {
		Reader myReader = null;
		char[] cbuffer = new char[1000];
		String pathname = basePath + "/" + objectname;
		String retval = null;
		int n = 0;
		File file = null;
		FileWriter fw = null;
		try {
			myReader = clob.getCharacterStream();
			int offset = 0;

			file = new File(pathname);
			fw = new FileWriter(file);
			// read returns how many characters it filled, up to 1000, or -1 at the end. Only those
			// n characters are written, so a final chunk of 240 characters writes exactly 240 and
			// nothing left over from the previous chunk.
			while ((n = myReader.read(cbuffer)) != -1) {
				fw.write(cbuffer, offset, n);
			}

			// The writer must be flushed and closed before saveFomratedXMLFile re-reads the file,
			// otherwise the parser could see incomplete content.
			fw.flush();
			fw.close();
			myReader.close();
			retval = pathname;
			// Its boolean result is not checked; when formatting fails, the unformatted copy stays
			// on disk and showURL is still set.
			saveFomratedXMLFile(pathname);
			showURL = true;

		} catch (FileNotFoundException fe) {
			Logger.error(CLASS_ID, "Exception:" + fe.getMessage(), null);
		} catch (Exception io) {
			Logger.error(CLASS_ID, "Exception:" + io.getMessage(), null);
		} finally {
			// Repeats the close in case the copy threw part-way. Closing a Reader or Writer that
			// is already closed has no effect.
			try {
				fw.close();
			} catch (Exception e) {
			}
			try {
				myReader.close();
			} catch (Exception e) {
			}
		}
	}

	// Rewrites the xml file indented in place
	public boolean saveFomratedXMLFile(String xmlFileName) {
		// Parses the file with the inherited parseSysmtemiXMLForSave, normalizes the tree and
		// writes it back to the same path with indentation. Returns true only when the transform
		// completes. It returns false when parsing yields null or the transform throws.
		boolean saved = false;
		Document doc = parseSysmtemiXMLForSave(xmlFileName);
		if (doc != null) {
			try {
				TransformerFactory tfactory = TransformerFactory.newInstance();
				doc.normalize();
				DOMSource source = new DOMSource(doc);
				StreamResult result = new StreamResult(new File(xmlFileName));
				Transformer transformer = tfactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.METHOD, "xml");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.transform(source, result);
				saved = true;
			} catch (Exception exp) {
				return saved;
			}
		}
		return saved;
	}

	/**
	 * Guard called first by every wrapperFor* method except wrapperForModule. Returns true only
	 * when the object is found in si_platform_objects_v and checkObjectExported finds no catalog
	 * row for it in this run. Whenever the object is found, it is also added to the manifest's
	 * dependent list, even if it then turns out to be exported already.
	 */
	public boolean checkObjectExportedAlready(Connection con, int exportid,
			int objectid, String objectType) {
		boolean export = true;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String objectname = null, objectowner = null;
		try {
			// getInt returns 0 for SQL NULL, so NULL ids that the wrappers read from their queries
			// stop here without any query.
			if (objectid == 0) {
				return false;
			}
			// Type names are compared case-insensitively here, so "report" finds a "Report" row.
			// The later catalog check compares its type name exactly.
			String sql = "SELECT object_name,"
					+ "nvl(si_iup_sv.si_get_object_user_name(object_id,object_type),'') as object_owner "
					+ "from si_platform_objects_v where object_id="
					+ objectid
					+ " " + "and upper(object_type)=upper(?)";
			stmt = SQLHelper.prepareStatement(con, sql);
			if (stmt != null) {
				stmt.setString(1, objectType);
				Logger.debug(CLASS_ID, "Query..." + sql, null);
				rs = SQLHelper.executeQuery(con, stmt);
				if (rs.next()) {
					// "" + value turns a NULL column into the text "null", so a found row always
					// gives a non-null objectname.
					objectname = "" + rs.getString(1);
					objectowner = "" + rs.getString(2);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Executiong ..." + e, null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Executiong ..." + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		// A null name means no row was found. This is logged as data corruption and the caller
		// skips the object.
		if (objectname != null) {
			addDependentEntryInDefaultxml(objectType, objectname, objectowner,
					"" + objectid);
			// A return of 1 means a catalog row exists for this object, type and transaction_id,
			// so the caller does not export it again.
			if (checkObjectExported(con, objectid, objectType) == 1) {
				Logger.error(CLASS_ID, "Object Already Exported....", null);
				return false;
			} else {
				return export;
			}
		} else {
			Logger.error(CLASS_ID,
					"Data Corruption Error in Export Database...", null);
			Logger.error(CLASS_ID, "object_id..." + objectid
					+ "..object_type.. " + objectType, null);
		}
		return false;
	}

	public void generateXMLDoc(String basePath, String objectname, Clob clob,
			String status, int FileNo) {
	}

	/**
	 * Returns the name of the DataTable object with this id, looked up in si_platform_objects_v.
	 * Returns null when there is no row or when an exception occurs; a NULL name comes back as the
	 * text "null".
	 */
	public String getDataTableName(Connection con, int object) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String objectname = null;
		try {
			String sql = "SELECT object_name,"
					+ "nvl(si_iup_sv.si_get_object_user_name(object_id,object_type),'') as object_owner "
					+ "from si_platform_objects_v where object_id="
					+ object
					+ " " + "and upper(object_type)=upper('" + "DataTable" + "')";
			stmt = SQLHelper.prepareStatement(con, sql);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql, null);
				rs = SQLHelper.executeQuery(con, stmt);
				if (rs.next()) {
					objectname = "" + rs.getString(1);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Executiong ..." + e, null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Executiong ..." + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		return objectname;
	}

	/**
	 * Runs si_iup_sv.<procname> for one object and writes the XML it returns. The parameters are:
	 * 1 transaction_id, 2 object id, 3 metricid as a number, 4 file name (out), 5 CLOB (out), 6
	 * error code (out), 7 message (out). Every caller here passes its exportid as metricid. On
	 * code 0 the file goes under basePath/objectType; on any other code the message is logged. The
	 * returned CLOB is then passed to si_iup_sv.si_free_clob.
	 */
	public void executeXmlProcedure(Connection con, int metricid,
			int objectid, String procname, String basePath, String objectType) {
		int error_code = 0;
		int result = 0;
		String messageText = "";
		Clob returnvalue = null;
		String status = "alternate_";
		String objectname = null;
		String objectowner = null;
		String actionName = null;
		CallableStatement cstmt = null;
		CallableStatement freeStmt = null;
		try {
			Logger.debug(CLASS_ID, "Exporting Object ..." + objectid, null);
			// procname is spliced into the PL/SQL block as is, so it must name a si_iup_sv
			// procedure that takes seven arguments in the order bound below.
			String sql = "begin si_iup_sv." + procname + "(?,?,?,?,?,?,?); end;";
			Logger.debug(CLASS_ID, "Executiong ..." + sql, null);
			Logger.debug(CLASS_ID, "Trasaction Id..." + transaction_id, null);
			cstmt = con.prepareCall(sql);
			cstmt.setInt(1, transaction_id);
			cstmt.setInt(2, objectid);
			cstmt.setDouble(3, metricid);
			// Positions 4 to 7 get null, 0 and "" as input values and are then registered as
			// outputs, which the procedure fills.
			cstmt.setString(4, actionName);
			cstmt.setClob(5, returnvalue);
			cstmt.setInt(6, error_code);
			cstmt.setString(7, messageText);
			cstmt.registerOutParameter(4, Types.VARCHAR);
			cstmt.registerOutParameter(5, Types.CLOB);
			cstmt.registerOutParameter(6, Types.INTEGER);
			cstmt.registerOutParameter(7, Types.VARCHAR);
			// Runs the procedure; the value read back from position 6 decides between the error
			// path and the file path.
			cstmt.execute();
			result = cstmt.getInt(6);
			Logger.debug(CLASS_ID, "Executed ..." + sql, null);
			if (result != 0) {
				messageText = cstmt.getString(7);
				Logger.error(CLASS_ID, "[Message from Database]" + messageText,
						null);
				if (result != -1) {
					// Example: object 42 of type Report failing with code 5 stores its message
					// under "42~Report~". Code -1 is logged only and stays out of dataErrorList.
					String key = objectid + SEPORATOR_TEXT + objectType
							+ SEPORATOR_TEXT;
					dataErrorList.put(key, messageText);
				}
			} else {
				returnvalue = cstmt.getClob(5);
				// The file name is the procedure's output 4 cleaned by validateFileName; for
				// example "Sales/Q1" becomes "Sales_Q1".
				String filename = validateFileName(cstmt.getString(4));
				Logger.debug(CLASS_ID, "File Name To Create..." + filename, null);
				Logger.debug(CLASS_ID, "Error_Code..." + result, null);
				// The counter rises before the write, so the first file of a run is passed FileNo
				// 1.
				FileCounter++;
				// With basePath "/exp" and type Report, the file goes into "/exp/Report", created
				// here if it is missing.
				String pathname = basePath + "/" + objectType;
				File file = new File(pathname);
				file.mkdirs();
				// DataTable objects go through writeXmlFileForTables with "N", which adds
				// DATA_REQUIRED N but no row data; the table name is looked up by id first.
				if (!objectType.equals("DataTable")) {
					writeXmlFile(pathname, filename, returnvalue, status,
							FileCounter);
				} else {
					String dataTableName = getDataTableName(con, objectid);
					ConvertData convertData = new ConvertData();
					writeXmlFileForTables(pathname, filename, returnvalue,
							status, FileCounter, dataTableName, con, "N");
				}
			}
			// The call statement is closed before the free call; the finally block closes it again
			// in case anything above threw.
			cstmt.close();
			// On the error path returnvalue is still null, so the free procedure receives a null
			// CLOB.
			sql = "begin si_iup_sv.si_free_clob(?); end;";
			Logger.debug(CLASS_ID, "Executing ..." + sql, null);
			freeStmt = con.prepareCall(sql);
			freeStmt.setClob(1, returnvalue);
			freeStmt.execute();
			freeStmt.close();
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "executeXmlProcedure Error:" + e, null);
		} finally {
			try {
				cstmt.close();
			} catch (Exception e) {
			}
			cstmt = null;
			SQLHelper.closeStatement(freeStmt);
		}
	}

	/**
	 * Returns transaction_id when it is already set; otherwise draws the next value of
	 * SI_IUP_TRANSACTION_S. The new id is returned but not stored, so the caller must assign it to
	 * transaction_id; two calls made before that happens draw two different values. Returns 0 when
	 * the query fails or returns no row.
	 */
	public int getIUPtrasactionId(Connection con) {

		int transctionid = 0;
		if (transaction_id == 0) {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				String sql = "SELECT SI_IUP_TRANSACTION_S.NEXTVAL from dual";
				stmt = SQLHelper.prepareStatement(con, sql);
				if (stmt != null) {
					rs = SQLHelper.executeQuery(con, stmt);
					if (rs.next()) {
						transctionid = rs.getInt(1);
					}
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(stmt);
				}
			} catch (SQLException e) {
				Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======"
						+ e.toString(), null);
			} catch (Exception e) {
				Logger.error(CLASS_ID, "EXCEPTION IN EXECUTE======"
						+ e.toString(), null);
			} finally {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} else {
			transctionid = transaction_id;
		}
		return transctionid;
	}

	/**
	 * Fetches the stored gc_xml of a module object version and writes it to
	 * basepath/<object_type>/<cleaned object_name>.xml. Returns that full path, or "Delete" when
	 * gc_xml is NULL. Returns null when no row matches or when an exception occurs before the path
	 * is built.
	 */
	public String getUninstallXmlfromDatabase(Connection con,
			int object_id, double object_version, int module_id,
			String object_type, String basepath) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String message = null, objectname = null;
		Clob returnvalue = null;
		String fileName = null;
		try {
			Logger.debug(CLASS_ID, "entered", null);
			// This variable holds the SQL text here. The double version is printed the way Java
			// prints doubles, so 2 becomes "2.0"; only object_type is a bound parameter.
			objectname = "SELECT object_name,object_type,gc_xml from si_module_object_versions where "
					+ "object_id="
					+ object_id
					+ " and object_version="
					+ object_version
					+ " and "
					+ "object_type=?"
					+ " and module_id="
					+ module_id
					+ "";
			stmt = SQLHelper.prepareStatement(con, objectname);
			if (stmt != null) {
				stmt.setString(1, object_type);
				Logger.debug(CLASS_ID, "query..." + objectname, null);
				rs = SQLHelper.executeQuery(con, stmt);
				if (rs.next()) {
					// gc_xml is the third selected column; the name and type used below are
					// columns 1 and 2.
					returnvalue = rs.getClob(3);
					// When gc_xml is NULL, no file is written; the finally block closes the result
					// set and statement.
					if (returnvalue == null) {
						return "Delete";
					}
					String pathname = basepath + "/" + rs.getString(2);
					File file = new File(pathname);
					file.mkdirs();
					// ".xml" is added before cleaning, which keeps the extension because "." is
					// not among the replaced characters.
					String xmlName = validateFileName(rs.getString(1) + ".xml");
					fileName = pathname + "/" + xmlName;
					// fileName is set before writeXmlFile runs. Because writeXmlFile only logs its
					// failures, this path is returned even when the file could not be written.
					writeXmlFile(pathname, xmlName, returnvalue, "", 1);
				}
			}
			return fileName;
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "getUninstallXmlfromDatabase sql query:"
					+ e, e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return fileName;
	}

	/**
	 * Pushes every regular file of path onto allFiles, then walks each subfolder through
	 * collectAllFilesRecursive, so a folder's own files are pushed before those of its subfolders.
	 * A null path or a path that is not a folder is logged and ignored. listFiles returns null on
	 * an I/O error, and then nothing is added.
	 */
	private void collectAllFiles(File path) {
		if (path == null || !(path.isDirectory())) {
			Logger.debug(CLASS_ID, "Provide valid path:", null);
			return;
		}
		File files[] = path.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					allFiles.push(files[i]);
				}
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					collectAllFilesRecursive(files[i]);
				}
			}
		}
	}

	/**
	 * Same walk as collectAllFiles but without the log line; the recursion goes as deep as the
	 * folder tree.
	 */
	private void collectAllFilesRecursive(File dir) {
		if (dir == null || !(dir.isDirectory())) {
			return;
		}
		File files[] = dir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					allFiles.push(files[i]);
				}
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					collectAllFilesRecursive(files[i]);
				}
			}
		}
	}

	/**
	 * Writes a ZIP of the whole fileDir tree to fileName, with entry names taken relative to
	 * fileDir. Returns false, without further detail, when zipDir fails or the output file cannot
	 * be opened.
	 */
	public boolean zipXMLfiles(String fileDir, String fileName) {

		ZipOutputStream out = null;
		int factor = 1;
		try {
			out = new ZipOutputStream(new FileOutputStream(fileName));
			// fileDir is passed both as the folder to zip and as the prefix to strip, which makes
			// every entry name relative to it.
			if (!zipDir(fileDir, out, fileDir)) {
				return false;
			}
			out.close();
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "Error in Zipping :" + e, null);
			return false;
		}
		return true;
	}

	/**
	 * Adds every file and subfolder under dir2zip to zos, recursing into folders. The entry name
	 * is the path with pathToremove cut off the front: with root "/tmp/exp",
	 * "/tmp/exp/Report/a.xml" becomes "/Report/a.xml" and the folder becomes "/Report/". Files
	 * whose names end in ".zip" are left out, so an archive written into the same tree is not
	 * added to itself. Any exception makes it return false.
	 */
	public static boolean zipDir(String dir2zip, ZipOutputStream zos,
			String pathToremove) {
		try {
			//create a new File object based on the directory we  have to zip
			File zipDir = new File(dir2zip);
			//get a listing of the directory content
			String[] dirList = zipDir.list();
			byte[] readBuffer = new byte[2156];
			int bytesIn = 0;
			//loop through dirList, and zip the files
			for (int i = 0; i < dirList.length; i++) {
				File f = new File(zipDir, dirList[i]);
				if (f.isDirectory()) {

					//if the File object is a directory, call this
					//function again to add its content recursively
					String filePath = f.getPath();
					String listPath = f.getPath().substring(
							pathToremove.length());
					// A folder entry ends with "/", which is how ZIP marks directories, and its
					// contents follow under the same prefix.
					zos.putNextEntry(new ZipEntry(listPath + "/"));
					if (!zipDir(filePath, zos, pathToremove)) {
						return false;
					}
					continue;
				}

				//if we reached here, the File object f was not a directory

				//create a FileInputStream on top of f
				FileInputStream fis = new FileInputStream(f);
				// The try/finally closes each input stream even when writing its entry fails.
				try {
				//create a new zip entry
				String tmpFileName = f.getPath();
				String fileName = tmpFileName.substring(pathToremove.length());
				// The check compares the last four characters exactly, so "a.ZIP" is still added.
				if (!fileName.substring(fileName.length() - 4).equals(".zip")) {
					Logger.debug(CLASS_ID, "File Name:"
								+ fileName, null);
						ZipEntry anEntry = new ZipEntry(fileName);
						//place the zip entry in the ZipOutputStream object
						zos.putNextEntry(anEntry);
						//now write the content of the file to the ZipOutputStream
						while ((bytesIn = fis.read(readBuffer)) != -1) {
							zos.write(readBuffer, 0, bytesIn);
						}

				}
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "Error in Zipping :" + e, null);
			return false;
		}
		return true;
	}

	/**
	 * Exports an infolet (a metric) and, one level deep, the source metrics that its parameters
	 * and its filters' parameters point to. Those related metrics go straight to
	 * executeXmlProcedure under the caller's objectType rather than through wrapperForInfolet, so
	 * their own related metrics are not followed.
	 */
	public void wrapperForInfolet(Connection con, int object_id,
			String basePath, int exportid, String objectType) {

		PreparedStatement stmt = null;
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		if (object_id == 0) {
			return;
		}
		String procname = "si_infolet_xml";
		Logger.debug(CLASS_ID, "Exporting Infolet Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				"Infolet");
		Logger.debug(CLASS_ID, "Exported Infolet Object ..." + object_id, null);
		ResultSet rs = null;
		int object = 0;
		try {
			// Picks non-zero source metric ids from this metric's parameters, limited to metrics
			// whose metric_type is neither 0 nor 10.
			String sql1 = "SELECT source_metric_id "
					+ "  FROM SI_PARAMETERS  " + "WHERE metric_id="
					+ object_id
					+ " "
					+ "and nvl(source_metric_id,0)>0 "
					+ "and exists (select 1 from si_metrics_t where metric_type not in (0,10) "
					+ "and metric_id=source_metric_id) ";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					// the related metric is exported whatever the check returns
					if (!checkObjectExportedAlready(con, exportid, object,
							objectType)) {
					}
					// The check above is still called, so it adds the related metric to the
					// manifest's DEPENDENT_LIST even though its result is ignored.
					executeXmlProcedure(con, exportid, object, procname,
							basePath, objectType);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//select related metrics for the selected metric 
		try {
			// Same walk for the source metrics of the parameters of this metric's filters, with
			// the same metric_type limit.
			String sql1 = "SELECT source_metric_id "
					+ " FROM SI_FILTER_PARAMETERS WHERE filter_id IN "
					+ " (SELECT filter_id FROM si_metric_filters WHERE metric_id="
					+ object_id
					+ ") "
					+ "and nvl(source_metric_id,0)>0 "
					+ "AND EXISTS (SELECT 1 FROM si_metrics_t WHERE "
					+ "metric_type NOT IN (0,10) AND metric_id=source_metric_id) ";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					// the related metric is exported whatever the check returns
					if (!checkObjectExportedAlready(con, exportid, object,
							objectType)) {
					}
					executeXmlProcedure(con, exportid, object, procname,
							basePath, objectType);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Exports an org role, then the org entity returned by si_iup_sv.si_get_parent_entity_id for
	 * its ORG_ENTITY_ID, then its role. Ids of 0 or less are skipped. The file is written under
	 * the folder "OrgRole" whatever objectType was given, while the guard checks the given
	 * objectType.
	 */
	public void wrapperForOrgRole(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "Si_Org_Roles_Xml";
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		Logger.debug(CLASS_ID, "Exporting Org Role Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				"OrgRole");
		Logger.debug(CLASS_ID, "Exported Org Role Object ..." + object_id, null);
		int object = 0;

		try {
			// The parent entity id comes from a database function, so this query returns one value
			// per matching org role row.
			String sql1 = "SELECT si_iup_sv.si_get_parent_entity_id"
					+ "(ORG_ENTITY_ID) " + "FROM SI_ORG_ROLES  "
					+ "WHERE org_role_id=" + object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					if (object > 0) {
						Logger.debug(CLASS_ID, "Org Value..." + object, null);
						wrapperForOrgEntity(con, object, basePath, exportid,
								"OrgEntity");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			// A role id greater than 0 leads to wrapperForRole, which follows that role's org
			// level, activities and objects in turn.
			String sql1 = "SELECT role_id " + "FROM SI_ORG_ROLES  "
					+ "WHERE org_role_id=" + object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					if (object > 0) {
						Logger.debug(CLASS_ID, "Role Value..." + object, null);
						wrapperForRole(con, object, basePath, exportid, "Role");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Guarded export of a metric group alone; no related objects are followed.
	 */
	public void wrapperForMetricGroup(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		ResultSet rs = null;
		String procname = "Si_Metric_Group_Xml";
		Logger.debug(CLASS_ID, "Exporting MetricGroup Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported MetricGroup Object ..." + object_id,
				null);
	}

	public void wrapperForModule(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		ResultSet rs = null;
		String procname = "si_module_xml";
		Logger.debug(CLASS_ID, "Exporting module Object ..." + object_id, null);
		Logger.debug(CLASS_ID, "Exported module Object ..." + object_id, null);
	}

	/**
	 * Guarded export of a data table. When objectType is "DataTable", executeXmlProcedure routes
	 * the file through writeXmlFileForTables.
	 */
	public void wrapperForDataTable(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		ResultSet rs = null;
		PreparedStatement stmt = null;
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		String procname = "si_data_tables_xml";
		Logger.debug(CLASS_ID, "Exporting DataTable Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported DataTable Object ..." + object_id,
				null);
	}

	/**
	 * Guarded export of an application with no follow-up queries.
	 */
	public void wrapperForApplication(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		ResultSet rs = null;
		String procname = "si_application_xml";
		Logger.debug(CLASS_ID, "Exporting Application Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Application Object ..." + object_id,
				null);
	}

	/**
	 * Guarded export of one user; many wrappers reach it for the users linked to their objects.
	 */
	public void wrapperForUser(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		ResultSet rs = null;
		String procname = "si_user_xml";
		Logger.debug(CLASS_ID, "Exporting User Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported User Object ..." + object_id, null);
	}

	/**
	 * Exports a user group, then every member user through wrapperForUser, whose own guard decides
	 * whether each user is exported.
	 */
	public void wrapperForUserGroup(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "si_user_group_xml";
		Logger.debug(CLASS_ID, "Exporting UserGroup Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported UserGroup  Object ..." + object_id,
				null);
		int object = 0;
		try {
			String sql1 = "SELECT user_id "
					+ "  FROM si_user_group_users   " + "WHERE user_group_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					// Members are exported under the fixed type "User", whatever type the group
					// was exported with.
					wrapperForUser(con, object, basePath, exportid, "User");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Exports a report, then follows in order: its metric as an infolet, its users, its child
	 * reports recursively with the same objectType, metric groups that contain its metric and are
	 * assigned to one of its users, and the source metrics of its filter parameters. Each step has
	 * its own try block, so a failing query only skips that step.
	 */
	public void wrapperForReport(Connection con, int object_id,
			String basePath, int exportid, String objectType) {

		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "si_report_xml";
		Logger.debug(CLASS_ID, "Exporting Report Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Report  Object ..." + object_id, null);
		int object = 0;
		int metricid = 0;
		try {
			String sql1 = "SELECT metric_id  "
					+ " FROM si_reports_t " + " WHERE report_id=" + object_id
					+ "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					// A report's metric is exported as a full infolet, which in turn follows that
					// metric's related source metrics.
					wrapperForInfolet(con, object, basePath, exportid,
							"Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;

		try {
			String sql1 = "SELECT user_id "
					+ "FROM si_user_reports " + " WHERE report_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForUser(con, object, basePath, exportid, "User");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			String sql1 = "SELECT child_report_id "
					+ "FROM si_reports_related_reports where parent_report_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForReport(con, object, basePath, exportid, objectType);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			// Metric groups holding the report's metric, kept only when SI_USER_METRIC_GROUPS
			// assigns the group to at least one user of this report.
			String sql1 = "SELECT metric_group_id "
					+ "FROM si_metric_group_details  "
					+ "a  where metric_id in (select metric_id from si_reports_t where report_id="
					+ object_id
					+ ")"
					+ " and exists (select user_id from SI_USER_METRIC_GROUPS "
					+ "where metric_group_id=a.metric_group_id and user_id in "
					+ " (select user_id from si_user_reports where report_id="
					+ object_id + "))";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Metric Group Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForMetricGroup(con, object, basePath, exportid,
							"MetricGroup");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		// for selecting the metric from si_filter_parameters table 
		object = 0;
		try {
			// This query has no >0 filter; NULL or 0 source ids read as 0 and are dropped by the
			// guard in wrapperForInfolet.
			String sql1 = "SELECT source_metric_id "
					+ "  FROM si_filter_parameters where filter_id in "
					+ "(select filter_id from si_report_filters  "
					+ "WHERE report_id=" + object_id + ")";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForInfolet(con, object, basePath, exportid, "Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Exports a dashboard and follows the metrics of its presentations' columns, its users, the
	 * reports in its presentations, its child dashboards recursively, the metric groups of those
	 * metrics that its users hold, and the source metrics of its presentations' filters. Each step
	 * runs in its own try block.
	 */
	public void wrapperForDashboard(Connection con, int object_id,
			String basePath, int exportid, String objectType) {

		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "si_dashboard_xml";
		Logger.debug(CLASS_ID, "Exporting dashboard Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported dashboard Object ..." + object_id,
				null);
		int object = 0;
		int metricid = 0;
		try {

			// DISTINCT makes a metric used in several columns come back once from this query.
			String sql1 = "SELECT distinct metric_id "
					+ "  FROM si_presentation_columns  "
					+ " WHERE presentation_id in (select presentation_id from "
					+ "si_dashboard_presentations  where dashboard_id="
					+ object_id + ")";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForInfolet(con, object, basePath, exportid, "Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			String sql1 = "SELECT user_id "
					+ "FROM si_user_dashboards " + " WHERE dashboard_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForUser(con, object, basePath, exportid, "User");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			String sql1 = "SELECT REPORT_ID "
					+ " FROM SI_PRESENTATION_REPORTS "
					+ "where presentation_id in "
					+ "(select presentation_id from si_dashboard_presentations  where dashboard_id="
					+ object_id + ")";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForReport(con, object, basePath, exportid, "Report");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			// Child dashboards come from SI_CHART_DASH_RELATIONSHIPS and are exported with the
			// fixed type "Dashboard".
			String sql1 = "SELECT CHILD_DASHBOARD_ID "
					+ "FROM SI_CHART_DASH_RELATIONSHIPS  "
					+ "where PARENT_DASHBOARD_ID=" + object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForDashboard(con, object, basePath, exportid,
							"Dashboard");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			// Same metric-group rule as for reports: a group must contain one of the dashboard's
			// column metrics and be assigned to one of the dashboard's users.
			String sql1 = "SELECT metric_group_id "
					+ "FROM si_metric_group_details  "
					+ "a  where metric_id in (select metric_id from si_presentation_columns "
					+ "WHERE presentation_id in (select presentation_id from si_dashboard_presentations  "
					+ "where dashboard_id="
					+ object_id
					+ "))"
					+ " and exists (select user_id from SI_USER_METRIC_GROUPS "
					+ "where metric_group_id=a.metric_group_id and user_id in "
					+ " (select user_id from si_user_dashboards where dashboard_id="
					+ object_id + "))";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Metric Group Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForMetricGroup(con, object, basePath, exportid,
							"MetricGroup");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		try {
			String sql1 = "SELECT source_metric_id "
					+ "  FROM si_filter_parameters where filter_id in "
					+ "(select filter_id from si_presentation_filters  "
					+ "WHERE presentation_id in (select presentation_id from si_dashboard_presentations "
					+ "where dashboard_id=" + object_id + "))";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForInfolet(con, object, basePath, exportid, "Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Collects, from a threshold condition, the text before the first "." of each "("-separated
	 * piece, after removing the clauses "and :instance_clause" and "and :escalation_clause".
	 * Example: "x(T1.a > 5 and (T2.b < 3" splits into "x", "T1.a > 5 and " and "T2.b < 3", giving
	 * [T1, T2]. Duplicates and leading spaces are kept, so " T1.a" adds " T1". A null expression
	 * returns an empty list.
	 */
	public ArrayList getMetricList(String expression) {
		ArrayList MetricList = new ArrayList();
		StringTokenizer stringToken = null;
		String token = null;
		try {
			// replaceAll reads its first argument as a regular expression; these two patterns
			// contain no special characters, so they match literally.
			expression = expression.replaceAll("and :instance_clause", "");
			expression = expression.replaceAll("and :escalation_clause", "");
			stringToken = new StringTokenizer(expression, DELIM);
			while (stringToken.hasMoreTokens()) {
				token = stringToken.nextToken();
				// The test is > 0, so a piece that starts with "." (index 0) adds nothing, and
				// neither does a piece without a dot.
				if (token.indexOf(".") > 0) {
					MetricList.add(token.substring(0, token.indexOf(".")));
				}
			}
			return MetricList;
		} catch (Exception e) {
			return MetricList;
		}
	}

	//	Wrapper for the Thrheshold object
	public void wrapperForThreshold(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		// After the threshold itself is exported, each prefix in its condition is turned into a
		// metric id by ConvertData.getMetricIdForThreshold, and only positive ids are exported as
		// infolets.
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		String procname = "si_threshold_xml";
		Logger.debug(CLASS_ID, "Exporting Threshold Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Threshold  Object ..." + object_id,
				null);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql1 = "SELECT threshold_condition  "
					+ "FROM si_thresholds  " + "WHERE threshold_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					// A new ConvertData is created for each condition row read.
					ArrayList metricList = getMetricList(rs.getString(1));
					ConvertData convertData = new ConvertData();
					for (int i = 0; i < metricList.size(); i++) {
						int metricid = convertData.getMetricIdForThreshold(con,
								exportid, "" + metricList.get(i));
						if (metricid > 0) {
							wrapperForInfolet(con, metricid, basePath,
									exportid, "Infolet");
						}
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}


	/**
	 * Exports an action through the procedure that matches its type: Action, RunInfoletAction or
	 * EmailAction. It then follows the action's metric and associated metric, the source metrics
	 * of its parameters, its associated report, and the reports on its attachments, each in a
	 * separate try block.
	 */
	public void wrapperForAction(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = null;
		if (objectType.equals("Action")) {
			procname = "si_action_xml";
		} else if (objectType.equals("RunInfoletAction")) {
			procname = "si_run_infolet_action_xml";
		} else if (objectType.equals("EmailAction")) {
			procname = "si_email_action_xml";
		}
		Logger.debug(CLASS_ID, "Exporting Action Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Action Object ..." + object_id, null);
		int object = 0;
		int object1 = 0;

		//for selecting the related metrics for the infolets of the action
		try {
			// NVL turns missing ids into 0. Both columns are always passed on, and a 0 is dropped
			// by the guard in wrapperForInfolet.
			String sql1 = "SELECT nvl(metric_id,0),nvl(associated_metric_id,0)  "
					+ " FROM si_actions  "
					+ " WHERE action_id="
					+ object_id
					+ " "
					+ "and (nvl(metric_id,0)>0  or nvl(associated_metric_id,0)>0)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					wrapperForInfolet(con, rs.getInt(1), basePath, exportid,
							"Infolet");
					wrapperForInfolet(con, rs.getInt(2), basePath, exportid,
							"Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//for selecting the metric from si_paramaters table
		object1 = 0;
		try {
			// Source metrics of the action's parameters, each exported as an infolet; the subquery
			// on metric_type 10 filters the candidates.
			String sql1 = "SELECT source_metric_id "
					+ "  FROM SI_PARAMETERS a  " + "WHERE action_id="
					+ object_id + " "
					+ "and nvl(source_metric_id,0)>0 "
					+ "and metric_id not in " + "(select metric_id from "
					+ "si_metrics_t where metric_id=a.source_metric_id "
					+ "  and metric_type=10)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object1 = rs.getInt(1);
					wrapperForInfolet(con, object1, basePath, exportid,
							"Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		int report = 0;
		//	wrapper for the report of the action
		try {
			// The action's own associated report; NULL and 0 are filtered in SQL.
			String sql1 = "SELECT ASSOCIATED_REPORT_ID "
					+ "FROM SI_ACTIONS where action_ID=" + object_id
					+ " AND NVL(ASSOCIATED_REPORT_ID," + "0)<>" + "0";

			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					wrapperForReport(con, rs.getInt(1), basePath, exportid,
							"Report");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		try {
			// Reports attached to the action through si_action_attachments, with the same NULL and
			// 0 filter.
			String sql1 = "SELECT ASSOCIATED_REPORT_ID "
					+ "FROM si_action_attachments where action_ID=" + object_id
					+ " AND NVL(ASSOCIATED_REPORT_ID," + "0)<>" + "0";

			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					wrapperForReport(con, rs.getInt(1), basePath, exportid,
							"Report");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Exports an Alert or EscalationAlert through the procedure chosen by objectType, then every
	 * threshold linked to the alert in si_alert_thresholds, under the type "Threshold".
	 */
	public void wrapperForAlert(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = null;
		if (objectType.equals("Alert")) {
			procname = "si_alert_xml";
		} else if (objectType.equals("EscalationAlert")) {
			procname = "si_escalationAlert_xml";
		}
		Logger.debug(CLASS_ID, "Exporting Alert Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Alert Object ..." + object_id, null);
		int object = 0;
		try {
			String sql1 = "SELECT threshold_id "
					+ "FROM si_alert_thresholds  " + "WHERE alert_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForThreshold(con, object, basePath, exportid,
							"Threshold");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	//check the object which is exported or not
	public int checkObjectExported(Connection con, int objectid,
			String type_name) {
		// Returns 1 when si_iup_catalog_export has a row for this transaction_id, object id and
		// type name, else 0; errors also give 0. The type name is bound and compared exactly, so
		// "report" does not match "Report".
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int found = 0;
		String sql = "SELECT 1 from si_iup_catalog_export "
				+ "where iup_transaction_id=" + transaction_id
				+ " and object_id=" + objectid + " and type_name" + "=?";
		try {
			stmt = SQLHelper.prepareStatement(con, sql);
			if (stmt != null) {
				stmt.setString(1, type_name);
				Logger.debug(CLASS_ID, "query..." + sql, null);
				rs = SQLHelper.executeQuery(con, stmt);
				if (rs.next()) {
					found = rs.getInt(1);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return found;
	}

	//	wrapper for the push forms 
	public void wrapperForPushForm(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		// After the push form itself, seven queries collect the metrics it references through its
		// columns, parameter inputs and EMS filter tables, excluding itself. Metrics of type 10
		// are exported through wrapperForPushForm with the same objectType; all others go to
		// wrapperForInfolet. Last, its EMS reports are exported.
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "si_push_infolet_xml";
		Logger.debug(CLASS_ID, "Exporting Push Form Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Push Form  Object ..." + object_id,
				null);
		int object = 0;
		int metric_type = 0;
		//for selecting the related metrics for the pushform from input common
		// metric id field
		try {
			String sql1 = "select metric_id,metric_type from si_metrics_t"
					+ " where metric_id "
					+ "in (SELECT DISTINCT INPUT_METRIC_ID "
					+ "AS  INPUT_METRIC_ID FROM " + "SI_METRIC_COLUMNS "
					+ " WHERE metric_id ="
					+ object_id
					+ " "
					+ "and nvl(INPUT_METRIC_ID,0)>0) "
					+ "and metric_id<>"
					+ object_id;
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					metric_type = rs.getInt(2);
					// Integer.valueOf("10").intValue() is simply the number 10.
					if (metric_type == (Integer.valueOf("10")).intValue()) {
						wrapperForPushForm(con, object, basePath, exportid,
								objectType);
					} else {
						wrapperForInfolet(con, object, basePath, exportid,
								"Infolet");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//for selecting the related metrics for the pushform from default
		// common metric id field
		try {
			String sql1 = "select metric_id,metric_type from si_metrics_t"
					+ " where metric_id "
					+ "in (SELECT DISTINCT DEFAULT_METRIC_ID "
					+ "AS  DEFAULT_METRIC_ID FROM " + "SI_METRIC_COLUMNS "
					+ " WHERE metric_id ="
					+ object_id
					+ " "
					+ " and nvl(DEFAULT_METRIC_ID,0)>0) "
					+ "and metric_id<>"
					+ object_id;
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					metric_type = rs.getInt(2);
					if (metric_type == (Integer.valueOf("10")).intValue()) {
						wrapperForPushForm(con, object, basePath, exportid,
								objectType);
					} else {
						wrapperForInfolet(con, object, basePath, exportid,
								"Infolet");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//for selecting the related metrics for the pushform from input column
		// id field of next table
		object = 0;
		metric_type = 0;
		try {
			String sql1 = "select metric_id,metric_type from si_metrics_t"
					+ " where metric_id "
					+ "in (SELECT DISTINCT INPUT_METRIC_ID "
					+ "FROM SI_METRIC_PARAMETER_INPUTS  " + "WHERE metric_id ="
					+ object_id + " " + " and nvl(INPUT_METRIC_ID,0)>0) "
					+ "and metric_id<>" + object_id;
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					metric_type = rs.getInt(2);
					if (metric_type == (Integer.valueOf("10")).intValue()) {
						wrapperForPushForm(con, object, basePath, exportid,
								objectType);
					} else {
						wrapperForInfolet(con, object, basePath, exportid,
								"Infolet");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//for selecting the related metrics for the pushform from  default i/p
		// column id field of next table
		object = 0;
		metric_type = 0;
		try {
			String sql1 = "select metric_id,metric_type from si_metrics_t"
					+ " where metric_id "
					+ "in (SELECT DISTINCT DEFAULT_INPUT_METRIC_ID FROM SI_METRIC_PARAMETER_INPUTS  "
					+ " WHERE metric_id ="
					+ object_id
					+ " "
					+ " and nvl(DEFAULT_INPUT_METRIC_ID,0)>0) "
					+ "and metric_id<>" + object_id;
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					metric_type = rs.getInt(2);
					if (metric_type == (Integer.valueOf("10")).intValue()) {
						wrapperForPushForm(con, object, basePath, exportid,
								objectType);
					} else {
						wrapperForInfolet(con, object, basePath, exportid,
								"Infolet");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		// for third part of emsform
		try {
			String sql1 = "select metric_id,metric_type from si_metrics_t"
					+ " where metric_id "
					+ "in (SELECT DISTINCT input_metric_id FROM "
					+ "SI_EMS_INPUT_FILTER_PARAMS  "
					+ " WHERE metric_id ="
					+ object_id
					+ " "
					+ " and nvl(input_metric_id,0)>0) "
					+ "and metric_id<>" + object_id;
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					metric_type = rs.getInt(2);
					if (metric_type == (Integer.valueOf("10")).intValue()) {
						wrapperForPushForm(con, object, basePath, exportid,
								objectType);
					} else {
						wrapperForInfolet(con, object, basePath, exportid,
								"Infolet");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		try {
			String sql1 = "select metric_id,metric_type from si_metrics_t"
					+ " where metric_id "
					+ "in (SELECT DISTINCT input_metric_id FROM "
					+ "SI_EMS_INPUT_FILTER_PARAMS  "
					+ " WHERE metric_id ="
					+ object_id
					+ " "
					+ " and nvl(input_metric_id,0)>0) "
					+ "and metric_id<>" + object_id;
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					metric_type = rs.getInt(2);
					if (metric_type == (Integer.valueOf("10")).intValue()) {
						wrapperForPushForm(con, object, basePath, exportid,
								objectType);
					} else {
						wrapperForInfolet(con, object, basePath, exportid,
								"Infolet");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//for default filter metric from default filter parameter table
		try {
			String sql1 = "select metric_id,metric_type from si_metrics_t"
					+ " where metric_id "
					+ "in (SELECT DISTINCT INPUT_METRIC_ID FROM "
					+ "SI_EMS_DEFAULT_FILTER_PARAMS  "
					+ " WHERE metric_id ="
					+ object_id
					+ " "
					+ " and nvl(INPUT_METRIC_ID,0)>0) "
					+ "and metric_id<>" + object_id;
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					metric_type = rs.getInt(2);
					if (metric_type == (Integer.valueOf("10")).intValue()) {
						wrapperForPushForm(con, object, basePath, exportid,
								objectType);
					} else {
						wrapperForInfolet(con, object, basePath, exportid,
								"Infolet");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		try {
			String sql1 = " SELECT report_id "
					+ "  FROM SI_METRIC_EMS_REPORTS WHERE " + "metric_id ="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForReport(con, object, basePath, exportid, "Report");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Exports a process flow, then the push forms placed in its layout, its alerts, its actions,
	 * and the metrics and activities named in SI_PF_OBJECT_DETAILS. Each step runs in its own try
	 * block.
	 */
	public void wrapperForProcessFlow(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "si_process_flow_xml";
		Logger.debug(CLASS_ID, "Exporting Push Form Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Push Form  Object ..." + object_id,
				null);
		int object = 0, object1 = 0;
		try {
			// Layout metrics are exported as push forms with the fixed type "PushInfolet";
			// metric_id 0 is filtered in SQL.
			String sql1 = "SELECT  metric_id "
					+ "FROM SI_PROCESS_FLOW_LAYOUT WHERE process_flow_id = "
					+ object_id + " " + "AND metric_id <> 0";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object1 = rs.getInt(1);
					wrapperForPushForm(con, object1, basePath, exportid,
							"PushInfolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		object1 = 0;
		try {
			String sql1 = "SELECT  alert_id,NVL(escalation_infolet,0) "
					+ " escalation_infolet"
					+ " FROM SI_ALERTS  WHERE alert_id IN "
					+ "(SELECT alert_id FROM SI_PROCESS_FLOW_LAYOUT  "
					+ "WHERE process_flow_id = " + object_id + " AND NVL(ALERT_ID,0)>0)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					object1 = rs.getInt(2);
					// NVL makes a missing escalation_infolet 0. A 0 exports the alert as "Alert";
					// any other value exports it as "EscalationAlert", which makes wrapperForAlert
					// use si_escalationAlert_xml.
					if (object1 == 0) {
						wrapperForAlert(con, object, basePath, exportid,
								"Alert");
					} else {
						wrapperForAlert(con, object, basePath, exportid,
								"EscalationAlert");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		object1 = 0;
		try {
			String sql1 = "SELECT  action_id,action_type "
					+ " FROM SI_ACTIONS  WHERE action_id IN "
					+ "(SELECT action_id FROM SI_PROCESS_FLOW_LAYOUT "
					+ "WHERE process_flow_id =" + object_id + " AND NVL(ACTION_ID,0)>0)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					object1 = rs.getInt(2);
					// action_type 4 maps to RunInfoletAction and 1 to EmailAction; every other
					// value maps to Action. The type chosen here selects the procedure in
					// wrapperForAction.
					if (object1 == 4) {
						wrapperForAction(con, object, basePath, exportid,
								"RunInfoletAction");
					} else if (object1 == 1) {
						wrapperForAction(con, object, basePath, exportid,
								"EmailAction");
					} else {
						wrapperForAction(con, object, basePath, exportid,
								"Action");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		try {
			// Assigned metrics go out as infolets, excluding those the subquery finds with
			// METRIC_TYPE 10.
			String sql1 = "SELECT ASSIGN_METRIC_ID  "
					+ "FROM SI_PF_OBJECT_DETAILS A WHERE PROCESS_FLOW_ID="
					+ object_id
					+ " "
					+ "AND NVL(ASSIGN_METRIC_ID,0)>0 "
					+ "AND ASSIGN_METRIC_ID NOT IN "
					+ "(SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_ID=A.ASSIGN_METRIC_ID "
					+ "AND METRIC_TYPE=10)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object1 = rs.getInt(1);
					wrapperForInfolet(con, object1, basePath, exportid, "Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		try {
			// Any non-zero ASSIGNED_ACTIVITY_ID, negative ones included, is passed to
			// wrapperForActivity.
			String sql1 = "SELECT ASSIGNED_ACTIVITY_ID "
					+ "FROM SI_PF_OBJECT_DETAILS  " + "WHERE PROCESS_FLOW_ID="
					+ object_id + " " + "AND NVL(ASSIGNED_ACTIVITY_ID,0)<>0";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object1 = rs.getInt(1);
					wrapperForActivity(con, object1, basePath, exportid,
							"Activity");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		// for the org_metric_id
		object = 0;
		try {
			String sql1 = "SELECT ORG_METRIC_ID "
					+ "FROM SI_PF_OBJECT_DETAILS A " + "WHERE PROCESS_FLOW_ID="
					+ object_id
					+ " "
					+ "AND NVL(ORG_METRIC_ID,0)>0 "
					+ "AND ORG_METRIC_ID NOT IN "
					+ "(SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_ID=A.ORG_METRIC_ID AND "
					+ "METRIC_TYPE=10)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object1 = rs.getInt(1);
					wrapperForInfolet(con, object1, basePath, exportid, "Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//for the due_days_metric_id
		object = 0;
		try {
			String sql1 = "SELECT due_days_metric_id "
					+ "FROM SI_PF_OBJECT_DETAILS A " + "WHERE PROCESS_FLOW_ID="
					+ object_id
					+ " "
					+ "AND NVL(due_days_metric_id,0)>0 "
					+ "AND due_days_metric_id NOT IN "
					+ "(SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_ID=A.due_days_metric_id AND "
					+ "METRIC_TYPE=10)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				// This step and the next log their query through IupXMLlayer.debuglog instead of
				// Logger.debug.
				IupXMLlayer.debuglog(CLASS_ID, "Query..." + sql1);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object1 = rs.getInt(1);
					wrapperForInfolet(con, object1, basePath, exportid, "Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		//for the due_date_metric_id
		object = 0;
		try {
			String sql1 = "SELECT due_date_metric_id "
					+ "FROM SI_PF_OBJECT_DETAILS A " + "WHERE PROCESS_FLOW_ID="
					+ object_id + " " + "AND NVL(due_date_metric_id,0)>0 "
					+ "AND due_date_metric_id NOT IN "
					+ "(SELECT METRIC_ID FROM SI_METRICS_T WHERE METRIC_ID=A.due_date_metric_id "
					+ "AND METRIC_TYPE=10)";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				IupXMLlayer.debuglog(CLASS_ID, "Query..." + sql1);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object1 = rs.getInt(1);
					wrapperForInfolet(con, object1, basePath, exportid, "Infolet");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

	}

	/**
	 * Guarded export of an org level alone, with no follow-up queries.
	 */
	public void wrapperForOrgLevel(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		String procname = "si_org_levels_xml";
		Logger.debug(CLASS_ID, "Exporting Org level Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exporting Org level Object..." + object_id,
				null);
	}

	/**
	 * Guarded export of a location alone, with no follow-up queries.
	 */
	public void wrapperForLocation(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		String procname = "si_location_xml";
		Logger.debug(CLASS_ID, "Exporting Location Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exporting Location Object..." + object_id, null);
	}

	/**
	 * Exports an org entity, then the org level returned by si_get_parent_org_id for its
	 * org_hierarchy_id, then the locations of this entity and of every entity below it.
	 */
	public void wrapperForOrgEntity(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "Si_Org_Entity_Xml";
		Logger.debug(CLASS_ID, "Exporting Entity Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Entity Object ..." + object_id, null);
		int object = 0;
		try {
			String sql1 = "SELECT si_iup_sv.si_get_parent_org_id"
					+ "(org_hierarchy_id) " + "FROM SI_ORG_ENTITIES_T  "
					+ "WHERE org_entity_id=" + object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					if (object > 0) {
						wrapperForOrgLevel(con, object, basePath, exportid,
								"OrgLevel");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		try {
			// CONNECT BY starts at this entity and walks down through rows whose
			// PARENT_ORG_ENTITY_ID equals the previous row's org_entity_id. DISTINCT returns each
			// location once even when several entities share it.
			String sql1 = "SELECT DISTINCT location_id  "
					+ "FROM si_org_entities START WITH  org_entity_id="
					+ object_id + " CONNECT BY " + "  PRIOR "
					+ "org_entity_id=PARENT_ORG_ENTITY_ID";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					if (object > 0) {
						wrapperForLocation(con, object, basePath, exportid,
								"Location");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Exports an activity, then the org level that si_get_parent_org_id returns for its scope,
	 * when that id is greater than 0.
	 */
	public void wrapperForActivity(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "Si_Activities_Xml";
		Logger.debug(CLASS_ID, "Exporting ACTIVITY Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported ACTIVITY Object ..." + object_id, null);
		int object = 0;
		try {
			String sql1 = "SELECT si_iup_sv.si_get_parent_org_id(scope) "
					+ "FROM SI_ACTIVITIES_T  " + "WHERE activity_id=" + object_id
					+ "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					if (object > 0) {
						wrapperForOrgLevel(con, object, basePath, exportid,
								"OrgLevel");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

	}

	/**
	 * Exports a role, then its org level, its activities, and the reports, infocenters and
	 * dashboards attached to it in SI_ROLE_OBJECTS.
	 */
	public void wrapperForRole(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String procname = "si_roles_activities_xml";
		Logger.debug(CLASS_ID, "Exporting Role Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exported Role Object ..." + object_id, null);
		int object = 0;
		try {
			String sql1 = "SELECT si_iup_sv.si_get_parent_org_id"
					+ "(org_level_entry_id) " + "FROM SI_ROLES_T  "
					+ "WHERE role_id=" + object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					if (object > 0) {
						Logger.debug(CLASS_ID, "Org Value..." + object, null);
						wrapperForOrgLevel(con, object, basePath, exportid,
								"OrgLevel");
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		object = 0;
		try {
			// Every activity of the role goes to wrapperForActivity, which also follows that
			// activity's org level.
			String sql1 = "SELECT activity_id " + "FROM SI_ROLE_ACTIVITIES  "
					+ "WHERE role_id=" + object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForActivity(con, object, basePath, exportid,
							"Activity");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		String object_type = null;
		try {
			String sql1 = "SELECT object_id,Si_iup_Sv.si_xml_get_display_value"
					+ "('ROLE_OBJECT',object_type) object_type "
					+ " FROM SI_ROLE_OBJECTS  " + "WHERE role_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					Logger.debug(CLASS_ID, "Inside recordset", null);
					object = rs.getInt(1);
					object_type = rs.getString(2);
					// The type is the display value returned by si_xml_get_display_value; null and
					// any value other than Report, Infocenter and Dashboard are skipped.
					if (object_type != null) {
						if (object_type.equals("Report")) {
							wrapperForReport(con, object, basePath, exportid,
									"Report");
						} else if (object_type.equals("Infocenter")) {
							wrapperForInfocenter(con, object, basePath,
									exportid, "Infocenter");
						} else if (object_type.equals("Dashboard")) {
							wrapperForDashboard(con, object, basePath,
									exportid, "Dashboard");
						}
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "wrapperForRole Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
	}

	/**
	 * Returns the dashboard that holds a presentation, taking the first row if there are several.
	 * Returns 0 when none is found or on error.
	 */
	public int getDashboardId(Connection con, int presentationid) {
		int id = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select dashboard_id as abc "
					+ "FROM SI_DASHBOARD_PRESENTATIONS WHERE presentation_id="
					+ presentationid + "";
			stmt = SQLHelper.prepareStatement(con, sql);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "query..." + sql, null);
				rs = SQLHelper.executeQuery(con, stmt);
				if (rs.next()) {
					id = rs.getInt(1);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID,
					"EXCEPTION IN EXECUTE=======" + e.toString(), null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return id;
	}

	/**
	 * Exports the objects placed in an infocenter's infoports, chosen by infoport_type_id: 6 or 10
	 * as reports, 1 as dashboards, and 9 as a presentation id mapped to its dashboard through
	 * getDashboardId. Other type ids are ignored. This method has no guard of its own; each
	 * wrapper it calls runs its own check.
	 */
	public void exportInfocenterObjects(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int object = 0;
		int object_type = 0;
		try {
			String sql1 = "SELECT a.infoport_type_id,b.OBJECT_ID "
					+ " FROM SI_INFOPORT_T a,SI_INFOPORT_OBJECTS b"
					+ "\tWHERE a.INFOPORT_ID=b.INFOPORT_ID AND  a.infocenter_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(2);
					object_type = rs.getInt(1);
					// The three tests are independent ifs; since one row has one type id, at most
					// one of them fires.
					if (object_type == 6 || object_type == 10) {
						wrapperForReport(con, object, basePath, exportid,
								"Report");
					}
					if (object_type == 1) {
						wrapperForDashboard(con, object, basePath, exportid,
								"Dashboard");
					}
					if (object_type == 9) {
						// getDashboardId returns 0 when the presentation belongs to no dashboard,
						// and that case is skipped.
						int dshid = getDashboardId(con, object);
						if (dshid > 0) {
							wrapperForDashboard(con, dshid, basePath, exportid,
									"Dashboard");
						}
					}
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

	}

	/**
	 * Exports an infocenter, then its infoport objects through exportInfocenterObjects, then its
	 * users, then its child infocenters recursively.
	 */
	public void wrapperForInfocenter(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The trailing space ends up just before the argument list inside the PL/SQL block, where
		// whitespace is allowed.
		String procname = "Si_Infocenter_Xml ";
		Logger.debug(CLASS_ID,
				"Exporting Infocenter Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		exportInfocenterObjects(con, object_id, basePath, exportid, objectType);
		Logger.debug(CLASS_ID, "Exported Infocenter  Object ..." + object_id,
				null);
		int object = 0;
		try {
			String sql1 = "SELECT user_id "
					+ "FROM si_user_infocenter_t  " + "WHERE infocenter_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					wrapperForUser(con, object, basePath, exportid, "User");
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

		object = 0;
		try {
			String sql1 = "SELECT CHILD_INFOCENTER_ID "
					+ "FROM SI_HIERARCHIAL_INFOCENTERS  " + " WHERE parent_infocenter_id="
					+ object_id + "";
			stmt = SQLHelper.prepareStatement(con, sql1);
			if (stmt != null) {
				Logger.debug(CLASS_ID, "Query..." + sql1, null);
				rs = SQLHelper.executeQuery(con, stmt);
				while (rs.next()) {
					object = rs.getInt(1);
					// Child infocenters keep the caller's objectType, so their files go into the
					// same folder as the parent's.
					wrapperForInfocenter(con, object, basePath, exportid,
							objectType);
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception :" + e, null);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}

	}

	/**
	 * Guarded export of a list of values, with no follow-up queries.
	 */
	public void wrapperForListofValues(Connection con, int object_id,
			String basePath, int exportid, String objectType) {

		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		String procname = "SI_LOV_NAMES_XML";
		Logger.debug(CLASS_ID, "Exporting Lov Object ..." + object_id, null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exporting Lov Object..." + object_id, null);
	}

	/**
	 * Guarded export of a parameter type, with no follow-up queries.
	 */
	public void wrapperForParameterTypes(Connection con, int object_id,
			String basePath, int exportid, String objectType) {
		if (!checkObjectExportedAlready(con, exportid, object_id, objectType)) {
			return;
		}
		String procname = "SI_PARAMETER_TYPES_XML";
		Logger.debug(CLASS_ID, "Exporting ParameterType Object ..." + object_id,
				null);
		executeXmlProcedure(con, exportid, object_id, procname, basePath,
				objectType);
		Logger.debug(CLASS_ID, "Exporting ParameterType Object..." + object_id,
				null);
	}

	/*
	 * This method is the one which gets the object id and object type and depending
	 * on this it exports the object and all its dependent objects, recording them
	 * in the si_iup_catalog_export table
	 */

	public void getExportObjects(String basePath, int exportid,
			Connection con, int object_id, String objectType) {
		// The run's catalog rows are cleared before dispatching, so the guard starts empty on
		// every top-level call. Objects exported by an earlier call with the same transaction_id
		// are therefore exported again. The manifest in defaultDoc is not reset here.
		try {
			FileCounter = 0; //RE-initializing
			String sql = "delete from  si_iup_catalog_export where IUP_TRANSACTION_ID="
					+ transaction_id;
			Logger.debug(CLASS_ID, sql, null);
			Logger.debug(CLASS_ID, "object type " + objectType, null);
			SQLHelper.executeUpdate(con, sql);
			// A type not matched below only clears the catalog rows and returns; any exception,
			// including a null objectType, is only logged at debug level.
			if (objectType.equals("Application")) {
				wrapperForApplication(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("User")) {
				wrapperForUser(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("UserGroup")) {
				wrapperForUserGroup(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("Infolet")) {
				wrapperForInfolet(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("Report")) {
				wrapperForReport(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("Threshold")) {
				wrapperForThreshold(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("RunInfoletAction")) {
				wrapperForAction(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("EmailAction")) {
				wrapperForAction(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("Action")) {
				wrapperForAction(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("Alert")) {
				wrapperForAlert(con, object_id, basePath, exportid, objectType);

			} else if (objectType.equals("EscalationAlert")) {
				wrapperForAlert(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("PushInfolet")) {
				wrapperForPushForm(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("ProcessFlow")) {
				wrapperForProcessFlow(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("MetricGroup")) {
				wrapperForMetricGroup(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("OrgLevel")) {
				wrapperForOrgLevel(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("OrgEntity")) {
				wrapperForOrgEntity(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("Activity")) {
				wrapperForActivity(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("Role")) { 
				wrapperForRole(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("Infocenter")) {
				wrapperForInfocenter(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("Dashboard")) {
				wrapperForDashboard(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("OrgRole")) {
				wrapperForOrgRole(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("ParameterType")) {
				wrapperForParameterTypes(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("ListOfValues")) {
				wrapperForListofValues(con, object_id, basePath, exportid,
						objectType);
			} else if (objectType.equals("Module")) {

				wrapperForModule(con, object_id, basePath, exportid, objectType);
			} else if (objectType.equals("DataTable")) {
				wrapperForDataTable(con, object_id, basePath, exportid,
						objectType);
			}
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "getExportObjectslog :" + e, null);
		}
	}

	/**
	 * Replaces every apostrophe (char 39) with a space, so "it's" becomes "it s"; a string without
	 * one comes back unchanged. A null argument throws, because nothing here catches the
	 * exception.
	 */
	public String formatString(String roles) {
		String FT_role1 = null;
		String FT_role = null;
		char a = 39;
		char z = ' ';
		if (roles.indexOf("'") == -1) {
			return roles;
		} else {
			FT_role = roles.replace(a, z);
		}

		return FT_role;
	}

	/**
	 * Replaces each listed punctuation character with a space, then every space with "_". For
	 * example, "Q1-Sales: Draft?.xml" becomes "Q1_Sales__Draft_.xml". Letters, digits, dots,
	 * commas, parentheses and "$" are kept. A null name comes back null, because the exception is
	 * caught and the original value is returned.
	 */
	private String validateFileName(String fileName) {
		try {
			fileName = fileName.replace('<', ' ');
			fileName = fileName.replace('>', ' ');
			fileName = fileName.replace('?', ' ');
			fileName = fileName.replace('\'', ' ');
			fileName = fileName.replace('|', ' ');
			fileName = fileName.replace('+', ' ');
			fileName = fileName.replace('-', ' ');
			fileName = fileName.replace('/', ' ');
			fileName = fileName.replace('\\', ' ');
			fileName = fileName.replace('"', ' ');
			fileName = fileName.replace(':', ' ');
			fileName = fileName.replace(';', ' ');
			fileName = fileName.replace('!', ' ');
			fileName = fileName.replace('[', ' ');
			fileName = fileName.replace(']', ' ');
			fileName = fileName.replace(';', ' ');
			fileName = fileName.replace('{', ' ');
			fileName = fileName.replace('}', ' ');
			fileName = fileName.replace('@', ' ');
			fileName = fileName.replace('#', ' ');
			fileName = fileName.replace('=', ' ');
			fileName = fileName.replace('*', ' ');
			fileName = fileName.replace('%', ' ');
			fileName = fileName.replace('^', ' ');
			fileName = fileName.replace('`', ' ');
			fileName = fileName.replace('~', ' ');
			fileName = fileName.replace('\'', ' ');
			fileName = fileName.replace('&', ' ');
			// This last step also converts the spaces inserted by the replacements above, which is
			// why each replaced character ends up as "_".
			fileName = fileName.replace(' ', '_');
		} catch (Exception e) {

		}
		return fileName;
	}

	/*
	 * Database objects (TABLE, VIEW, PROCEDURE, FUNCTION, SEQUENCE, PACKAGE) are
	 * exported through getExportDBObjects, every other object type through
	 * getExportObjects.
	 * 
	 * dataRequired -- 'Y' or 'N', whether the data of a TABLE is exported as well
	 */
	public void getExportObjectsWrapper(String basePath, int version,
			Connection con, int objectId, String objectType,
			String dataRequired) {
		// Any exception in this method, including a null objectType, is swallowed without a log.
		// For non-database types, version is passed on as getExportObjects' exportid.
		try {
			if (objectType.equals("TABLE") || objectType.equals("VIEW")
					|| objectType.equals("PROCEDURE")
					|| objectType.equals("FUNCTION")
					|| objectType.equals("SEQUENCE")
					|| objectType.equals("PACKAGE")) {
				// Database objects are identified by name, so the id is first resolved through
				// ConvertData.getDBObjectName.
				ConvertData convertData = new ConvertData();
				String objectName = convertData.getDBObjectName(con, objectId,
						objectType);
				getExportDBObjects(basePath, version, con, objectName,
						objectType, dataRequired);
			} else {
				getExportObjects(basePath, version, con, objectId, objectType);
			}
		} catch (Exception E) {

		}
	}

	/*
	 * This method gets called for exporting the DB Objects like tables, sequences, procedures noted above
	 */
	public void getExportDBObjects(String basePath, int version,
			Connection con, String objectName, String objectType,
			String dataRequired) {

		// Uses the same seven-argument call as executeXmlProcedure, except that argument 2 is the
		// object name and argument 3 the type text. The object is recorded as a dependent, with
		// its name as the id, before the call. Failures are only logged: no dataErrorList entry is
		// made and no si_free_clob call follows.
		int error_code = 0;
		int result = 0;
		String messageText = "";
		Clob returnvalue = null;
		String status = "alternate_";
		String objectname = null;
		String objectowner = null;
		String actionName = null;
		CallableStatement cstmt = null;
		String procName = null;
		// VIEW, TABLE and SEQUENCE each have their own procedure; PROCEDURE, FUNCTION and PACKAGE
		// share si_procedure_definition_xml.
		if (objectType.equals("VIEW")) {
			procName = "si_view_definition_xml";
			addDependentEntryInDefaultxml("VIEW", objectName, "", objectName);
		} else if (objectType.equals("TABLE")) {
			procName = "si_table_definition_xml";
			addDependentEntryInDefaultxml("TABLE", objectName, "", objectName);
		} else if (objectType.equals("SEQUENCE")) {
			procName = "si_sequence_xml";
			addDependentEntryInDefaultxml("SEQUENCE", objectName, "", objectName);
		} else if (objectType.equals("PROCEDURE") || objectType.equals("FUNCTION")
				|| objectType.equals("PACKAGE")) {
			procName = "si_procedure_definition_xml";
			addDependentEntryInDefaultxml(objectType, objectName, "",
					objectName);
		}
		try {
			Logger.debug(CLASS_ID, "Exporting " + objectType + "..."
					+ objectName, null);
			String sql = "begin si_iup_sv." + procName
					+ "(?,?,?,?,?,?,?); end;";
			Logger.debug(CLASS_ID, "Executiong ..." + sql, null);
			Logger.debug(CLASS_ID, "Trasaction Id..." + transaction_id, null);
			cstmt = con.prepareCall(sql);
			cstmt.setInt(1, transaction_id);
			cstmt.setString(2, objectName);
			cstmt.setString(3, objectType);
			cstmt.setString(4, actionName);
			cstmt.setClob(5, returnvalue);
			cstmt.setInt(6, error_code);
			cstmt.setString(7, messageText);
			cstmt.registerOutParameter(4, Types.VARCHAR);
			cstmt.registerOutParameter(5, Types.CLOB);
			cstmt.registerOutParameter(6, Types.INTEGER);
			cstmt.registerOutParameter(7, Types.VARCHAR);

			cstmt.execute();
			result = cstmt.getInt(6);
			Logger.debug(CLASS_ID, "Executed ..." + sql, null);
			if (result != 0) {
				messageText = cstmt.getString(7);
				Logger.error(CLASS_ID, "[Message from Database]" + messageText,
						null);
			} else {
				returnvalue = cstmt.getClob(5);
				String filename = validateFileName(cstmt.getString(4));
				Logger.debug(CLASS_ID, "File Name To Create..." + filename, null);
				Logger.debug(CLASS_ID, "Error_Code..." + result, null);
				FileCounter++;
				String pathname = basePath + "/" + objectType;
				File file = new File(pathname);
				file.mkdirs();
				// TABLE definitions go through writeXmlFileForTables, so dataRequired decides
				// whether rows are appended; every other type gets only the reformatted
				// definition.
				if (objectType.equals("TABLE")) {
					writeXmlFileForTables(pathname, filename, returnvalue,
							status, FileCounter, objectName, con, dataRequired);
				} else {
					writeXmlFile(pathname, filename, returnvalue, status,
							FileCounter);
				}
			}
			cstmt.close();
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQL EXCEPTION IN EXECUTE======="
					+ e.toString(), null);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "executeXmlProcedure Error:" + e, null);
		} finally {
			try {
				cstmt.close();
			} catch (Exception e) {
			}
			cstmt = null;
		}
	}

	/*
	 * Appends the DATA_REQUIRED tag to the generated xml and, when the data is
	 * required, a DATA tag holding all the rows of the table
	 */

	public void saveXMLwithData(Connection con, String tableName, String xmlPath,
			String dataRequired) {
		// Re-parses the definition just written at xmlPath and appends DATA_REQUIRED with the
		// flag. Only when the flag is exactly "Y" does it also append a DATA element holding every
		// row of tableName. It then rewrites the file indented. Errors are printed to standard
		// output and logged.
		try {
			Document xmlDoc = parseSysmtemiXML(xmlPath);
			Element docRoot = xmlDoc.getDocumentElement();

			Element drElement = xmlDoc.createElement("DATA_REQUIRED");
			drElement.appendChild(xmlDoc.createCDATASection(dataRequired));
			docRoot.appendChild(drElement);

			// "Y".equals(...) also treats a null flag as no data.
			if ("Y".equals(dataRequired)) {
				Element tableElement = getTableXML(con, tableName, xmlDoc);
				docRoot.appendChild(tableElement);

			}
			TransformerFactory tfactory = TransformerFactory.newInstance();
			DOMSource source = new DOMSource(xmlDoc);
			StreamResult result = new StreamResult(new File(xmlPath));
			Transformer transformer = tfactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(source, result);
		} catch (Exception e) {
			System.out.println("1" + e);
			Logger.error(CLASS_ID, "error Occured while executing Table Query"
					+ e, null);
		}
	}

	/**
	 * Builds the PK_DETAILS tag for the primary key of the table
	 */
	public Element getPrimaryKeyDetails(Connection con, String tablename,
			Document dom) {
		// Builds PK_DETAILS from DatabaseMetaData.getPrimaryKeys for tablename, without narrowing
		// by catalog or schema. PK_NAME is taken from the first row, and COLUMN_NAMES joins every
		// key column with commas in the order the driver returns them. Returns null when the table
		// has no primary key or when any error occurs.
		Element pkElement = dom.createElement("PK_DETAILS");
		ResultSet rsPrimaryKeys = null;
		try {
			DatabaseMetaData objDBMetaData = con.getMetaData();
			rsPrimaryKeys = objDBMetaData.getPrimaryKeys(null, null,
					tablename);
			String pkColumns = null;
			String pkNameValue = null;
			int iCounter = 0;
			while (rsPrimaryKeys.next()) {
				// Only the first row sets PK_NAME; every later row just appends ",COLUMN" to the
				// list.
				if (iCounter == 0) {
					pkColumns = rsPrimaryKeys.getString("COLUMN_NAME");
					pkNameValue = rsPrimaryKeys.getString("PK_NAME");
				} else {
					pkColumns = pkColumns + "," +
							rsPrimaryKeys.getString("COLUMN_NAME");
				}
				iCounter++;
			}
			if (pkColumns != null) {
				pkColumns.substring(1, pkColumns.length() - 1);
				Element pkName = dom.createElement("PK_NAME");
				pkName.appendChild(dom.createCDATASection(pkNameValue));
				Element columnNames = dom.createElement("COLUMN_NAMES");
				columnNames.appendChild(dom.createCDATASection(pkColumns));
				pkElement.appendChild(pkName);
				pkElement.appendChild(columnNames);
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		} finally {
			SQLHelper.closeResultSet(rsPrimaryKeys);
		}

		return pkElement;
	}

	/**
	 * Builds the DATA tag with one RECORD per row of the table
	 */
	public Element getTableXML(Connection con, String tablename, Document dom) {
		// Dumps every row of tablename into DATA: one RECORD per row and one COLUMN per column,
		// with NAME and DATA_TYPE attributes plus VALUE only when the value is not null. On error
		// the records gathered so far are returned. A null statement gives an empty DATA element.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Element dataElement = null;
		try {
			DateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
			dataElement = dom.createElement("DATA");
			// tablename is placed straight into the SQL text, so it must be a name the database
			// can resolve.
			String sql = "select * from " + tablename;
			stmt = SQLHelper.prepareStatement(con, sql);
			if (stmt != null) {
				rs = SQLHelper.executeQuery(con, stmt);
				ResultSetMetaData metaData = rs.getMetaData();
				Element rootElement = null;
				while (rs.next()) {
					rootElement = dom.createElement("RECORD");
					for (int q = 1; q <= metaData.getColumnCount(); q++) {
						Element nodeObj = dom.createElement("COLUMN");
						nodeObj.setAttribute("NAME", metaData.getColumnName(q));
						String dataType = metaData.getColumnTypeName(q);
						nodeObj.setAttribute("DATA_TYPE", dataType);
						// Columns of type DATE are read with getDate and formatted with
						// DATE_TIME_FORMAT; all other types use the driver's string form of the
						// value.
						if (dataType.equals("DATE")) {
							Date data = rs.getDate(q);
							if (data != null) {
								nodeObj.setAttribute("VALUE", df.format(data));
							}
						} else {
							String data = rs.getString(q);
							if (data != null) {
								nodeObj.setAttribute("VALUE", data);
							}
						}
						rootElement.appendChild(nodeObj);
					}
					dataElement.appendChild(rootElement);
				}

			}
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "error Occured while executing Table Query"
					+ e, null);
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			} catch (Exception ee) {
			}
		}

		return dataElement;
	}

	/**
	 * Performs the same CLOB-to-file copy as writeXmlFile, but then calls saveXMLwithData with
	 * tablename and dataRequired instead of only reformatting the file.
	 */
	public void writeXmlFileForTables(String basePath, String objectname,
			Clob clob, String status, int FileNo, String tablename,
			Connection con, String dataRequired) {
		Reader myReader = null;
		char[] cbuffer = new char[1000];
		String pathname = basePath + "/" + objectname;
		String retval = null;
		int n = 0;
		File file = null;
		FileWriter fw = null;
		try {
			myReader = clob.getCharacterStream();
			int offset = 0;

			file = new File(pathname);
			fw = new FileWriter(file);
			while ((n = myReader.read(cbuffer)) != -1) {
				fw.write(cbuffer, offset, n);
			}

			fw.flush();
			fw.close();
			myReader.close();
			retval = pathname;
			// saveXMLwithData re-parses this file, which is why the writer is flushed and closed
			// just above.
			saveXMLwithData(con, tablename, retval, dataRequired);
			showURL = true;

		} catch (FileNotFoundException fe) {
			Logger.error(CLASS_ID, "Exception:" + fe.getMessage(), null);
		} catch (Exception io) {
			Logger.error(CLASS_ID, "Exception:" + io.getMessage(), null);
		} finally {
			try {
				fw.close();
			} catch (Exception e) {
			}
			try {
				myReader.close();
			} catch (Exception e) {
			}
		}
	}

}
