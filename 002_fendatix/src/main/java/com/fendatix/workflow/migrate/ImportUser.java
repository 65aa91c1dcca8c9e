/*
 * Imports one user from an exported XML file into the database through stored procedures in the
 * si_user_sv package. copyMain builds an instance for one file, and processuser parses the file
 * with the inherited parseSysmtemiXML. The parsed document goes to processuserdetails, which reads
 * the user fields, renames any same-named user, and calls process_user. It then calls
 * process_user_resp for each RESPONSIBILITIES block and process_profile_pair or
 * process_user_profiles for each profile. The enterprise and audit ids come from static fields of
 * ImportDriver, and successes are tallied in the shared static nSuccess until TotalObjectImported
 * hands the count on.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportUser extends SystemiParser {

	protected static final String CLASS_ID = "user";

	/**
	 * Path of the XML export to read; it is set once by the constructor, and processuser skips
	 * parsing when it is null.
	 */
	private String XML_filename = null;

	/**
	 * This id and the two audit ids below are copied from ImportDriver's static fields at the
	 * start of each processuserdetails call; they go into SQL text and procedure parameters.
	 */
	int enterpriseid = 0;

	int createdby = 0;

	int lastupdatedby = 0;

	/**
	 * Id read from parameter 2 of process_user, passed as user_id to the responsibility and
	 * profile procedures, and returned as the result on success.
	 */
	int userid = 0;

	/**
	 * Number of copyMain runs that returned a nonzero id, shared by all instances and never reset
	 * here; TotalObjectImported passes it to ImportDriver.
	 */
	public static int nSuccess = 0;

	/**
	 * Parameters are bound and read by position, so each name table and its type table below must
	 * keep the same order as the procedure's parameter list.
	 */
	private static String STORED_PROC_NAME_USERS =

			"call si_user_sv.process_user(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static String STORED_PROC_NAME_USERGROUPS = "call si_user_sv.process_user_groups(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static String STORED_PROC_NAME_USER_RESP = "call si_user_sv.process_user_resp(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	private static String STORED_PROC_NAME_USER_PROFILES = "call si_user_sv.process_user_profiles(?,?,?,?,?,?,?,?,?,?)";
	
	private static String STORED_PROC_NAME_PROFILES = "call si_user_sv.process_profile_pair(?,?,?,?,?,?,?,?,?,?)";

	// parameter type tables: { java.sql.Types code, parameter mode }

	static String[] param_user = { "enterprise_name", "user_id", "user_group_id", "last_name", "middle_initial", "first_name", "email_address",
			"pager_number", "phone_number", "user_name", "password", "timezone", "report_format", "start_date", "end_date", "server_generated_charts", "location",
			"infocenter_flag", "default_first_page", "electronic_signature", "locale", "created_by", "last_updated_by", "comments", "xml", "error_code", "error_message" };

	/**
	 * Entry k here types name k of param_user, and read-backs use the same 1-based positions:
	 * user_id is 2, error_code 26 and error_message 27, all three among the entries whose second
	 * value is 2.
	 */
	public static int[][] paramTypes_user = { { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.DATE, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 } };

	static String[] param_usergroups = { "user_group_id", "enterprise_id", "enterprise_name", "user_group_name", "description", "start_date", "end_date",
			"created_by", "last_updated_by", "comments", "xml", "locale_id", "override_locale", "timezone_id", "error_code", "error_message" };

	public static int[][] paramTypes_usergroups = { { Types.INTEGER, 2 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.DATE, 0 }, { Types.DATE, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	static String[] param_userresp = { "user_id", "client_admin", "alert_manager", "metric_manager", "task_manager", "dashboards", "ond_reports", "process_flow",
			"data_manager", "event_manager", "document_manager", "my_document", "app_admin", "created_by", "last_updated_by", "error_code", "error_message" };

	/**
	 * Positions 16 and 17, error_code and error_message, are read back after process_user_resp
	 * runs.
	 */
	public static int[][] paramTypes_userresp = { { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	static String[] param_userprofile = { "profile_id", "profile", "profile_value", "user_id", "created_by", "last_updated_by", "comments", "xml", "error_code",
			"error_message" };

	/**
	 * error_code and error_message sit at 9 and 10 here and in paramTypes_profile, where
	 * profile_id at position 2 is also read back to get the id of a newly created profile.
	 */
	public static int[][] paramTypes_userprofile = { { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	static String[] param_profile = { "profile_name", "profile_id", "enterprise_id", "mandatory", "created_by", "last_updated_by", "xml", "comments", "error_code",
			"error_message" };

	public static int[][] paramTypes_profile = { { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	/**
	 * Stores the path only; parsing waits until processuser is called.
	 */
	public ImportUser(String XML_filename1) {

		XML_filename = XML_filename1;

	}

	/**
	 * Returns 0 when no file name was given, when parsing yields no document, or when
	 * processuserdetails fails; otherwise it returns the id that processuserdetails produces.
	 */
	public int processuser(Connection conn, String entprise_name) {

		int rsult = 0;

		Document document = null;

		if (XML_filename != null) {
			document = parseSysmtemiXML(XML_filename);
		}

		if (document != null) {

			// A root other than USER_SPEC is only logged; the document is still processed as a
			// user.
			if (!document.getDocumentElement().getTagName().equals("USER_SPEC")) {

				log("The given XML not USER XML");

			}

			rsult = processuserdetails(conn, document, entprise_name);

		}
		return rsult;

	}

	public static void main(String[] argv) {

		String XML_filename = "D:\\Test-EXPORT\\USER\\SYSTEMI.xml";

		String enterprise_name = "MNC";

	}

	/**
	 * Reports nSuccess as it stands at the time of the call, so imports run by later copyMain
	 * calls are not included.
	 */
	public static void TotalObjectImported() {

		ImportDriver.TotalObjectImported(nSuccess);

	}

	public static void copyMain(Connection conn, String XML_filename1, String entprice_name) {


		log("Entering ImportUser");
		int result = 0;
		int returnValue = 0;

		ImportUser ld = new ImportUser(XML_filename1);

		returnValue = ld.processuser(conn, entprice_name);

		// A result of 0 covers both a failure and a user skipped by the version check; any
		// generated id counts as one success.
		if (returnValue != 0) {

			nSuccess = nSuccess + 1;

		}

	}

	/**
	 * Returns the new user's id, or 0 when the version record step reports 1, when process_user
	 * reports an error code, or when that step throws. Failures in the responsibility and profile
	 * stages are logged and rolled back, but they do not change the result.
	 */
	public int processuserdetails(Connection conn, Document document, String enterprice_name) {

		Element element = document.getDocumentElement();
		Object type = null;

		String lookuptype = null;

		String Prof_content = null;

		String UserName = null;

		Object new_value = null;

		String Profile_value = null;

		String version_rec = null;

		String locale_Code = "SYSTEMI";

		String XMLns = "testing";

		int Version_Exists = 0;

		// These must be set on ImportDriver before the call; they are read here on each call, not
		// in the constructor.
		enterpriseid = ImportDriver.enterpriseid;
		createdby = ImportDriver.createdby;
		lastupdatedby = ImportDriver.lastupdatedby;

		log(" ROOT ELEMENT == " + element.getTagName());

		NodeList children = element.getChildNodes();

		Object childNode;
		Object childChild;

		// Keyed by XML tag name; it later also collects the responsibility flags, so its contents
		// grow across the stages of this method.
		HashMap h_user = new HashMap();
		int Childs_Length = children.getLength();

		log("No. Of childs Of This User XML=" + Childs_Length);

		// COLLECT THE USER FIELDS, TRANSLATING DISPLAY VALUES TO THEIR CODES

		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);

			// Only element children with content are read here; PROFILES and RESPONSIBILITIES are
			// left for the later stages, which find them with getElementsByTagName.
			if ((!node.hasChildNodes()) || (node.getNodeType() != Node.ELEMENT_NODE) || (node.getNodeName().equals("PROFILES"))
					|| (node.getNodeName().equals("RESPONSIBILITIES"))) {

				continue;
			}

			type = node.getNodeName();

			childNode = node.getChildNodes();

			childChild = ((NodeList) childNode).item(0).getNodeType();

			// Only the value of the element's first child node is kept, so that node must be the
			// text of the field.
			String value = ((NodeList) childNode).item(0).getNodeValue();

			if (type.equals("USER_NAME")) {

				UserName = value;

				log("User Name=>" + value);

			} else if (type.equals("VERSION_NUMBER")) {

				version_rec = value;

			} else if (type.equals("REPORT_FORMAT")) {

				// The display text is swapped for its lookup_code; when no row matches, or when
				// the query fails and is logged, the original text stays in value.
				try {

					PreparedStatement stmt = conn.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
					ResultSet rs = null;

					lookuptype = "REPORT_FORMAT";

					log("SELECT lookup_code FROM si_lookups" + " WHERE lookup_type=" + "'" + lookuptype + "'" + " and meaning=" + "'" + value + "'");

					stmt.setString(1, lookuptype);
					stmt.setString(2, value);
					rs = stmt.executeQuery();

					if (rs.next()) {

						new_value = rs.getString("lookup_code");

						value = (String) new_value;

					}
					rs.close();

					stmt.close();

				} catch (SQLException ex) {

					log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

				} catch (Exception e1) {

					log("EXCEPTION IN EXECUTE=======" + e1);

				}

			} else if (type.equals("START_DATE")) {

				try {

					// to_date parses the text with the session's default date format, and to_char
					// rebuilds it as month, day, year, hour and minute, ending in a space. An
					// unparsable date raises an SQLException that is logged, and the text is kept
					// as read.
					PreparedStatement stmt = conn.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi ') as chdate from dual");

					ResultSet rs = null;

					log("SELECT to_char(to_date(" + "'" + value + "')," + "'mm dd yyyy hh:mm '" + ") as chdate from dual");

					stmt.setString(1, value);
					rs = stmt.executeQuery();

					if (rs.next()) {

						new_value = rs.getString("chdate");

						value = (String) new_value;

					}
					rs.close();

					stmt.close();

				} catch (SQLException ex) {

					log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

				} catch (Exception e1) {

					log("EXCEPTION IN EXECUTE=======" + e1);

				}

			} else if (type.equals("END_DATE")) {

				try {

					// Same conversion as START_DATE, with the same fallback to the text as read.
					PreparedStatement stmt = conn.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi ') as chdate from dual");

					ResultSet rs = null;

					String caDate = value;

					log("SELECT to_char(to_date(" + "'" + caDate + "')," + "'mm dd yyyy hh:mm '" + ") as chdate from dual");

					stmt.setString(1, caDate);
					rs = stmt.executeQuery();

					if (rs.next()) {

						new_value = rs.getString("chdate");

						value = (String) new_value;

					}

					rs.close();

					stmt.close();

				} catch (SQLException ex) {

					log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

				} catch (Exception e1) {

					log("EXCEPTION IN EXECUTE=======" + e1);

				}

			} else if (type.equals("DEFAULT_FIRST_PAGE")) {

				try {

					// Same lookup as REPORT_FORMAT but with lookup type INFOPORT_TYPE; an
					// unmatched page name stays as displayed.
					PreparedStatement stmt = conn.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");

					ResultSet rs = null;

					lookuptype = "INFOPORT_TYPE";

					log("SELECT lookup_code FROM si_lookups" + " WHERE lookup_type=" + "'" + lookuptype + "'" + " and meaning=" + "'" + value + "'");

					stmt.setString(1, lookuptype);
					stmt.setString(2, value);
					rs = stmt.executeQuery();

					if (rs.next()) {

						new_value = rs.getString("lookup_code");

						value = (String) new_value;

					}

					log("Report Format Code:=" + value);

					rs.close();

					stmt.close();

				} catch (SQLException ex) {

					log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

				} catch (Exception e1) {

					log("EXCEPTION IN EXECUTE=======" + e1);

				}

			} else if (type.equals("INFOCENTER") && value.equals("Enable")) {

				// Only the exact texts Enable and Disable are mapped; any other INFOCENTER text
				// falls through and is stored unchanged.
				value = "Y";

			} else if (type.equals("INFOCENTER") && value.equals("Disable")) {

				value = "N";

			} else if (type.equals("CHART_FORMAT") && value.equals("Image Chart")) {

				// Likewise only the exact chart texts become Y or N; other CHART_FORMAT text is
				// stored unchanged.
				value = "Y";

			} else if (type.equals("CHART_FORMAT") && value.equals("Applet Chart")) {

				value = "N";

			} else if (type.equals("TIME_ZONE")) {

				// The value must look like "CODE - DESCRIPTION". For "GMT - Greenwich", pos is 4,
				// so substring(0, 3) gives "GMT" and substring(6) gives "Greenwich". Without a
				// dash, pos is -1 and substring throws inside the try below, which logs it and
				// keeps the text as it came.
				int pos = value.indexOf("-");

				String childChild1 = null;

				String childChild2 = null;

				try {

					childChild1 = value.substring(0, pos - 1);

					childChild2 = value.substring(pos + 2);

					// Both halves, the code and the description, must match one row of
					// si_timezones_v; the stored value then becomes that row's timezone_id as
					// text.
					PreparedStatement stmt = conn.prepareStatement("SELECT timezone_id FROM si_timezones_v WHERE code=? AND description=?");

					ResultSet rs = null;

					log("SELECT lookup_code FROM si_lookups" + " WHERE lookup_type=" + "'" + lookuptype + "'" + " and meaning=" + "'" + value + "'");

					stmt.setString(1, childChild1);
					stmt.setString(2, childChild2);
					rs = stmt.executeQuery();

					if (rs.next()) {

						new_value = rs.getString("timezone_id");

						value = (String) new_value;

					}
					rs.close();

					stmt.close();

				} catch (SQLException ex) {

					log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

				} catch (Exception e1) {

					log("EXCEPTION IN EXECUTE=======" + e1);

				}

			} else if (type.equals("LOCALE")) {

				try {

					// The locale's description is replaced by its locale_string when a row
					// matches.
					PreparedStatement stmt = conn.prepareStatement("SELECT locale_string FROM si_locales WHERE description=?");

					ResultSet rs = null;

					log("SELECT locale_string FROM si_locales" + " WHERE description=" + "'" + value + "'");

					stmt.setString(1, value);
					rs = stmt.executeQuery();

					if (rs.next()) {

						new_value = rs.getString("locale_string");

						value = (String) new_value;

					}
					rs.close();

					stmt.close();

				} catch (SQLException ex) {

					log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

				} catch (Exception e1) {

					log("EXCEPTION IN EXECUTE=======" + e1);

				}

			}

			// Every element read lands here under its tag name; a repeated tag keeps the last
			// value seen.
			h_user.put(type, value);

		}
		// Starts empty so the check after the version step can tell whether a stored password was
		// found.
		String Password = "";

		String Query2 = null;
		int existingUserId = 0;

		try {

			// Looks for a user with the same name in this enterprise. When one is found, its
			// password is kept and its id is used to export its current configuration below;
			// otherwise existingUserId stays 0 and Password stays empty.
			PreparedStatement stmt = conn.prepareStatement("SELECT password,user_id from si_users_t " + " WHERE user_name=?" + " and enterprise_id="
					+ enterpriseid + "");

			log("SELECT password,user_id from si_users_t " + " WHERE user_name=" + "'" + UserName + "' and enterprise_id=" + enterpriseid + "");

			stmt.setString(1, UserName);

			ResultSet rs = stmt.executeQuery();

			if (rs.next()) {

				Password = rs.getString("password");

				existingUserId = rs.getInt("user_id");

				log("Retaining the old password");

			}
			rs.close();

			stmt.close();

		} catch (SQLException ex) {

			log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

		} catch (Exception e1) {

			log("EXCEPTION IN EXECUTE=======" + e1);

		}

		java.sql.Clob dumpXML_User;

		// Snapshot of the existing user's configuration, stored along with the version record.
		dumpXML_User = ImportDriver.exportGoodConfiguredxml(conn, existingUserId, "USER");

		// A result of 1 from insertVersionRecord ends the import of this user with 0 before any
		// user data is changed.
		if (ImportDriver.insertVersionRecord(conn, UserName, "USER", version_rec, dumpXML_User).equals("1")) {

			return 0;

		}

		// The XML password is used only when no stored password was found. A missing PASSWORD
		// element stays null: no password, as the export leaves it out for a user without one.
		if (Password.equals("")) {

			Password = (String) h_user.get("PASSWORD");

		}

		// This text holds the same UPDATE with the name written inline and is used only for the
		// log.
		String Query3 = "UPDATE si_users_t SET" + " user_name =" + "(SELECT user_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') FROM si_users_t WHERE " + "enterprise_id=" + enterpriseid
				+ " and user_name=" + "'" + UserName + "')" + " WHERE user_name=" + "'" + UserName + "'  and enterprise_id=" + enterpriseid + "";

		// SAME UPDATE AS Query3 WITH THE USER NAME BOUND AS A PARAMETER
		String Query3_prepared = "UPDATE si_users_t SET" + " user_name =" + "(SELECT user_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') FROM si_users_t WHERE " + "enterprise_id=" + enterpriseid
				+ " and user_name=?)" + " WHERE user_name=?" + "  and enterprise_id=" + enterpriseid + "";

		Query2 = "UPDATE si_users_tl SET" + " user_name =" + "(SELECT user_name||to_char(sysdate,'dd_mm_yyyy HH_MM_SS AM') FROM si_users_t WHERE " + "enterprise_id="
				+ "'" + enterpriseid + "'" + " and user_name=" + "'" + UserName + "')" + " WHERE user_name=" + "'" + UserName + "'";

		int error_code_user = 0;

		String error_alert_user = null;

		int error_code_respip = 0;

		String error_alert_respip = null;

		try {

			PreparedStatement stmt = null;

			// Renames any row with this name and enterprise by appending the current date and time
			// to the name, so the name is no longer held by that row when process_user runs. With
			// no such row, the update changes nothing.
			stmt = conn.prepareStatement(Query3_prepared);

			// PARAMETERS FOR si_user_sv.process_user

			HashMap h_param = new HashMap();

			h_param.put("enterprise_name", enterprice_name);

			// XML tags map to procedure parameter names here: PAGER_EMAIL_ADDRESS feeds
			// pager_number and CHART_FORMAT feeds server_generated_charts. A tag missing from the
			// XML gives a null parameter.
			h_param.put("last_name", h_user.get("LAST_NAME"));

			h_param.put("middle_initial", h_user.get("MIDDLE_INITIAL"));

			h_param.put("first_name", h_user.get("FIRST_NAME"));

			h_param.put("email_address", h_user.get("EMAIL_ADDRESS"));

			h_param.put("pager_number", h_user.get("PAGER_EMAIL_ADDRESS"));

			h_param.put("phone_number", h_user.get("PHONE_NUMBER"));

			h_param.put("user_name", UserName);

			h_param.put("password", Password);

			h_param.put("timezone", h_user.get("TIME_ZONE"));

			h_param.put("report_format", h_user.get("REPORT_FORMAT"));

			h_param.put("start_date", h_user.get("START_DATE"));

			h_param.put("end_date", h_user.get("END_DATE"));

			h_param.put("server_generated_charts", h_user.get("CHART_FORMAT"));

			h_param.put("location", h_user.get("LOCATION"));

			h_param.put("infocenter_flag", h_user.get("INFOCENTER"));

			h_param.put("default_first_page", h_user.get("DEFAULT_FIRST_PAGE"));

			h_param.put("electronic_signature", h_user.get("ELECTRONIC_SIGNATURE"));

			h_param.put("locale", h_user.get("LOCALE"));

			h_param.put("xml", h_user.get("XML"));

			// The numeric ids go in as strings, like every other value in the map.
			h_param.put("created_by", String.valueOf(createdby));

			h_param.put("last_updated_by", String.valueOf(lastupdatedby));

			// TO UPDATE THE USERNAME

			log(Query3);

			stmt.setString(1, UserName);

			stmt.setString(2, UserName);

			// The rename runs before process_user on the same connection, so the rollback after an
			// error code undoes it along with the procedure's work when the connection is not in
			// auto-commit mode.
			stmt.executeUpdate();

			stmt.close();

			// TO CREAET A SI_USER

			log("Executing the si_user_sv.process_user() ");

			CallableStatement cs = SQLHelper.prepareCallableStatement(conn, param_user, paramTypes_user, STORED_PROC_NAME_USERS, h_param, true);

			cs.execute();

			// findEnterprise runs only for the user named SYSTEMI, after the procedure runs and
			// before its outputs are read. If the XML had no USER_NAME, UserName is null here and
			// the resulting exception is caught below, giving 0.
			if (UserName.equals("SYSTEMI")) {

				ImportDriver.findEnterprise(enterprice_name, conn);

			}

			error_code_user = cs.getInt(26);

			userid = cs.getInt(2);
			
			log("Generated User Id=>" + userid);

			error_alert_user = cs.getString(27);

			log("error code no.:" + error_code_user);

			cs.close();

			if (error_code_user != 0) {

				conn.rollback();

				log("error_alert=======" + error_alert_user);

				return 0;

			} else {

				conn.commit();

				// The version record is updated only after a successful commit, and it takes the
				// generated id.
				ImportDriver.updateVersionRecord(conn, UserName, "USER", version_rec, userid);

			}

		} catch (SQLException ex) {

			// As after an error code, the responsibilities and profiles are skipped and the user
			// is not counted.
			log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

			return 0;

		} catch (Exception e1) {

			log("EXCEPTION IN EXECUTE=======" + e1);

			return 0;

		}

		// ENDS CREATING USER

		// CREATING USER RESPONSIBILITIES

		String value = null;

		// One process_user_resp call is made for each RESPONSIBILITIES element, after all of its
		// RESPONSIBILITY children are read.
		NodeList rsp = document.getElementsByTagName("RESPONSIBILITIES");

		for (int i = 0; i < rsp.getLength(); i++) {

			Element rsp_elements = (Element) rsp.item(i);

			NodeList rsp_childen = rsp_elements.getChildNodes();

			for (int j = 0; j < rsp_childen.getLength(); j++) {

				Node rsp_child = rsp_childen.item(j);

				// The same first-child rule as for the user fields applies to each RESPONSIBILITY
				// element.
				if ((!rsp_child.hasChildNodes()) || (!rsp_child.getNodeName().equals("RESPONSIBILITY"))) {

					continue;

				}

				type = rsp_child.getNodeName();

				childNode = rsp_child.getChildNodes();

				childChild = ((NodeList) childNode).item(0).getNodeType();

				value = ((NodeList) childNode).item(0).getNodeValue();

				// Each known display name sets a flag key to Y in h_user. An unknown name stores N
				// under the key RESPONSIBILITY, which no parameter reads. Because h_user is
				// shared, flags set by an earlier RESPONSIBILITIES element stay Y for later ones.
				if (value.equals("Client Administrator")) {

					Prof_content = "Y";

					type = "CLIENT_ADMIN";

				} else if (value.equals("Alert Manager")) {

					Prof_content = "Y";

					type = "ALERT_MANAGER";

				} else if (value.equals("Application Manager")) {

					Prof_content = "Y";

					type = "APPLICATION_MANAGER";

				} else if (value.equals("Infolet Manager")) {

					Prof_content = "Y";

					type = "INFOLET_MANAGER";

				} else if (value.equals("Task Manager")) {

					Prof_content = "Y";

					type = "TASK_MANAGER";

				} else if (value.equals("Dashboards")) {

					Prof_content = "Y";

					type = "DASHBOARDS";

				} else if (value.equals("On Demand")) {

					Prof_content = "Y";

					type = "ON_DEMAND";

				} else if (value.equals("Process Flow Designer")) {

					Prof_content = "Y";

					type = "PF_DESIGNER";

				} else if (value.equals("Data Manager")) {

					Prof_content = "Y";

					type = "DATA_MANAGER";

				} else if (value.equals("Assignment Manager")) {

					Prof_content = "Y";

					type = "ASSIGNMENT_MANAGER";

				} else if (value.equals("Application Administrator")) {

					Prof_content = "Y";

					type = "APPLICATION_ADMIN";

				} else {

					Prof_content = "N";

				}

				h_user.put(type, Prof_content);

			}

			try {

				HashMap h_responsibility = new HashMap();

				// Flags never set stay absent from h_user, so their parameters are null rather
				// than N. INFOLET_MANAGER feeds metric_manager, and ASSIGNMENT_MANAGER feeds
				// event_manager.
				h_responsibility.put("user_id", String.valueOf(userid));

				h_responsibility.put("client_admin", h_user.get("CLIENT_ADMIN"));

				h_responsibility.put("alert_manager", h_user.get("ALERT_MANAGER"));

				h_responsibility.put("metric_manager", h_user.get("INFOLET_MANAGER"));

				h_responsibility.put("task_manager", h_user.get("TASK_MANAGER"));

				h_responsibility.put("dashboards", h_user.get("DASHBOARDS"));

				h_responsibility.put("ond_reports", h_user.get("ON_DEMAND"));

				h_responsibility.put("process_flow", h_user.get("PF_DESIGNER"));

				h_responsibility.put("data_manager", h_user.get("DATA_MANAGER"));

				h_responsibility.put("event_manager", h_user.get("ASSIGNMENT_MANAGER"));

				h_responsibility.put("document_manager", h_user.get("RESPONSIBILITIES"));

				h_responsibility.put("my_document", h_user.get("RESPONSIBILITIES"));

				h_responsibility.put("app_admin", h_user.get("APPLICATION_ADMIN"));

				h_responsibility.put("created_by", String.valueOf(createdby));

				h_responsibility.put("last_updated_by", String.valueOf(lastupdatedby));

				// TO CREATE THE USER Responsibilities

				log("Executing the si_user_sv.process_user_resp() ");

				CallableStatement cs = SQLHelper.prepareCallableStatement(conn, param_userresp, paramTypes_userresp, STORED_PROC_NAME_USER_RESP, h_responsibility,
						true);

				cs.execute();

				error_code_respip = cs.getInt(16);

				error_alert_respip = cs.getString(17);

				log("error code no.:" + error_code_respip);

				cs.close();

				// A failure here is logged and rolled back, but the user created above was already
				// committed and stays.
				if (error_code_respip != 0) {

					conn.rollback();

					log("error_alert=======" + error_alert_respip);

				} else {

					conn.commit();

				}

			} catch (SQLException ex) {

				log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

			} catch (Exception e1) {

				log("EXCEPTION IN EXECUTE=======" + e1);

			}

			// CREATING USER RESPONSIBILITIES ENDS HERE

		}

		// FOR SYSTEMI ONLY: LOGS THE RESPONSIBILITY INSERT AND RUNS THE USERNAME UPDATE AGAIN

		try {
			
			if(UserName=="SYSTEMI")
			{
				String Query4 = "INSERT INTO si_user_resps(user_id,responsibility_id," +
						"start_date,end_date,created_by,creation_date," +
						"last_updated_by,last_update_date,xml,comments)" +
						"  SELECT "+userid+","+30+",sysdate,'',"+userid+",sysdate," +
						"" +userid+",sysdate,'','' FROM DUAL " ;
				
				Query4 = Query4 +" WHERE NOT EXISTS " ;
				Query4 = Query4 +"(SELECT 1 ";
				Query4 = Query4 +"\t FROM si_user_resps ";
				Query4 = Query4 +" WHERE user_id = "+userid+" AND responsibility_id = "+30+")";
				
				log(Query4);
				
				PreparedStatement stmt = conn.prepareStatement(Query3_prepared);
				
				stmt.setString(1, UserName);
				
				stmt.setString(2, UserName);
				
				stmt.executeUpdate();
				
				stmt.close();
				
				
			}
			
		}catch(SQLException ex) {

			log("SQL EXCEPTION IN EXECUTE in =======" + ex.toString());

		} catch (Exception e1) {

			log("EXCEPTION IN EXECUTE=======" + e1);

		}
		// ENDS SYSTEMI ONLY BLOCK
		
		// START CREATING USER PROFILES
		String userprofile = null;

		int pro_id = 0;

		// Each element child of a PROFILES element is one profile. Its own element children fill a
		// map keyed by tag, such as PROFILE_NAME, PROFILE_VALUE, MANDATORY_FLAG and COMMENTS.
		NodeList user_skill = document.getElementsByTagName("PROFILES");

		for (int i = 0; i < user_skill.getLength(); i++) {

			Node profile_node = user_skill.item(i);

			if (profile_node.getNodeType() == Node.ELEMENT_NODE) {

				Element profile_value = (Element) profile_node;

				NodeList profile_child = profile_value.getChildNodes();

				int profile_size = profile_child.getLength();

				for (int j = 0; j < profile_child.getLength(); j++) {

					// A fresh map is made for each child, so values never carry over from one
					// profile to the next.
					HashMap profiles = new HashMap();

					Node profile_childen_value = profile_child.item(j);

					if (profile_childen_value.getNodeType() == Node.ELEMENT_NODE) {

						Element profile_childen = (Element) profile_childen_value;

						NodeList child = profile_childen.getChildNodes();

						for (int p = 0; p < child.getLength(); p++) {

							Node childs = child.item(p);

							if ((!childs.hasChildNodes()) || (childs.getNodeType() != Node.ELEMENT_NODE)) {

								continue;
							}

							userprofile = childs.getNodeName();

							childNode = childs.getChildNodes();

							childChild = ((NodeList) childNode).item(0).getNodeType();

							Profile_value = ((NodeList) childNode).item(0).getNodeValue();

							if (userprofile.equals("PROFILE_NAME")) {

							}

							profiles.put(userprofile, Profile_value);

						}

						try {

							// Finds the profile by name within this enterprise; String.valueOf
							// turns a missing PROFILE_NAME into the text null.
							PreparedStatement stmt1 = conn.prepareStatement("SELECT profile_id FROM si_profiles" + " WHERE enterprise_id=" + "'" + enterpriseid + "'"
									+ " and profile_name=?");

							ResultSet rs = null;

							stmt1.setString(1, String.valueOf(profiles.get("PROFILE_NAME")));

							rs = stmt1.executeQuery();

							String rs_profile = Profile_value;

							// If the profile is found, its id is used. If not,
							// process_profile_pair creates it and returns the new id in parameter
							// 2.
							if (rs.next()) {

								pro_id = rs.getInt("profile_id");

								rs.close();

								stmt1.close();

								log("Profile Id=>" + pro_id);

							} else {

								profiles.put(userprofile, Profile_value);

								// TO CREATE MY PROFILE PROCEDURE

								try {

									HashMap h_profiles = new HashMap();

									h_profiles.put("profile_name", profiles.get("PROFILE_NAME"));

									h_profiles.put("enterprise_id", String.valueOf(enterpriseid));

									h_profiles.put("mandatory", profiles.get("MANDATORY_FLAG"));

									h_profiles.put("created_by", String.valueOf(createdby));

									h_profiles.put("last_updated_by", String.valueOf(lastupdatedby));

									h_profiles.put("xml", profiles.get("XML"));

									h_profiles.put("comments", profiles.get("COMMENTS"));

									log("Executing the Create Profile Procedure");

									CallableStatement csc = SQLHelper.prepareCallableStatement(conn, param_profile, paramTypes_profile, STORED_PROC_NAME_PROFILES,
											h_profiles, false);

									csc.execute();

									pro_id = csc.getInt(2);

									error_code_respip = csc.getInt(9);

									error_alert_respip = csc.getString(10);

									log("error code no.:" + error_code_respip);

									csc.close();

									// A creation error is rolled back and logged, and the
									// user-profile call below still runs with the current pro_id.
									if (error_code_respip != 0) {

										conn.rollback();

										log("error_alert=======" + error_alert_respip);

									} else {

										conn.commit();

									}

								} catch (SQLException ex) {

									log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

								} catch (Exception e1) {

									log("EXCEPTION IN EXECUTE=======" + e1);

								}

								// END CREATE PROFILE PROCEDURE

							}

						} catch (SQLException ex) {

							log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

						} catch (Exception e1) {

							log("EXCEPTION IN EXECUTE=======" + e1);

						}

						// TO CREATE A SI_USER_PROFILES PROCEDURE

						try {

							HashMap h_userpro_param = new HashMap();

							log(" My Profile=" + pro_id);

							// Links the user to the profile through pro_id and stores the
							// profile's PROFILE_VALUE for this user.
							h_userpro_param.put("profile_id", String.valueOf(pro_id));

							h_userpro_param.put("profile_value", profiles.get("PROFILE_VALUE"));

							h_userpro_param.put("user_id", String.valueOf(userid));

							h_userpro_param.put("created_by", String.valueOf(createdby));

							h_userpro_param.put("last_updated_by", String.valueOf(lastupdatedby));

							h_userpro_param.put("xml", profiles.get("XMl"));

							h_userpro_param.put("comments", profiles.get("COMMENTS"));

							log("Executing the Create user Profile Procedure");

							CallableStatement csc = SQLHelper.prepareCallableStatement(conn, param_userprofile, paramTypes_userprofile, STORED_PROC_NAME_USER_PROFILES,
									h_userpro_param, true);

							csc.execute();

							error_code_user = csc.getInt(9);

							error_alert_user = csc.getString(10);

							log("error code no.:" + error_code_user);

							csc.close();

							// On an error the link is rolled back, and the loop moves on to the
							// next profile child.
							if (error_code_user != 0) {

								conn.rollback();

								log("error_alert=======" + error_alert_user);

								continue;

							} else {

								conn.commit();

							}

						} catch (SQLException ex) {

							log("SQL EXCEPTION IN EXECUTE=======" + ex.toString());

						} catch (Exception e1) {

							log("EXCEPTION IN EXECUTE=======" + e1);

						}
						// ENDS USER-PROFILE PROC

					}

				}

			}

		}

		// Reached only after process_user succeeded, so the result is the id that procedure
		// returned.
		return userid;

	}

	/**
	 * All logging goes through ImportDriver.log.
	 */
	private static void log(String text) {
		ImportDriver.log(text);
	}

}
