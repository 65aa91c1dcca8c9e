/*
 * Imports every object staged in the session's Import_Object_List and reports progress through
 * session values. The list maps each platform object type to a TreeMap from an object key to a
 * file name. Types are visited in platform_objects order and keys in TreeMap order, and each
 * object goes to IupXMLDriver.processDriver. The module's installed version is obtained before the
 * loop, passed to every call, and written back afterwards. The finally block sets
 * import_progress_status to "End" whether or not the import succeeds.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.migrate.iup.IupXMLDriver;
import com.fendatix.systemi.migrate.iup.Iupmoduleversion;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * This Class runs the Iup import of the objects listed in the session and reports its progress
 * through session values<br>
 */
public final class Iupimportprocess extends BaseFormProcessor {
	final static String HV_ERROR = "error";
	final static Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };
	final static String ERR_MSG_NOTCONNECTED = "not_connected";
	final static String HV_SEARCH_NAME = "SEARCH_NAME";
	private static final String CLASS_ID = "Iupimportprocess";
	final static String DEPENDENCY_STR = "dependency_str";
	final static String DEPENDENCIES = "dependencies";
	private ScrollHelper scroller;
	boolean refreshpage = true;
	/**
	 * Separates the parts of an object key; getObjectNameForDisPlay splits on it.
	 */
	final static String SEPORATOR_TEXT = "~";
	static String currentmodulename = "";
	/**
	 * Per row, column 0 is the object type key, 1 the process type, 2 the execution type and 3 the
	 * progress message, as passed to processDriver.
	 */
	static String platform_objects[][] = Iupimport.platform_objects;
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;

	/**
	 * <p>
	 * Constructor for Iupimportprocess.
	 */
	public Iupimportprocess() {

		setUseWrapper(false);
	}

	/**
	 * Used to return number of pages
	 * 
	 * @param total
	 *            number of Records
	 * @return pagecount number of Pages
	 */
	public int getPageNo(int total, int displayrecords) {
		// Ceiling division by 10: a total of 23 gives 3 pages and a total of 20 gives 2.
		int pagecount;
		if (total % 10 == 0) {
			pagecount = total / 10;
		} else {
			pagecount = (total / 10) + 1;
		}
		return pagecount;
	}

	/**
	 * <p>
	 * Builds the display name (name, and owner if present) from a "~" separated object key.
	 * 
	 * @param objectname
	 *            object key
	 */
	private String getObjectNameForDisPlay(String objectname) {
		// Element 0 of the key is ignored: "T~EMP~SCOTT" gives "EMP~SCOTT", and "T~EMP" gives
		// "EMP" because the missing owner's exception is swallowed. A key with no "~" fails at
		// index 1 and yields "", and a null key yields null.
		String str_ret = "";

		String prvobjectname = null;
		String prvobjectowner = null;
		try {
			if (objectname != null) {
				String arrNameOwner[] = objectname.split(SEPORATOR_TEXT);
				if (arrNameOwner.length > 0) {
					prvobjectname = arrNameOwner[1];
					try {
						prvobjectowner = arrNameOwner[2];
					} catch (Exception ex) {

					}
				}
			}

			if (prvobjectowner != null)
				str_ret = prvobjectname + SEPORATOR_TEXT + prvobjectowner;
			else
				str_ret = prvobjectname;
		} catch (Exception ex) {

		}

		return str_ret;
	}

	/**
	 * <p>
	 * Imports every object of the session's import list, type by type, and updates the installed module version.
	 * </p>
	 * 
	 * @return data map containing all values loaded.
	 */
	HashMap producePageData() {
		HashMap data = null;
		Connection conn = null;
		int enterpriseId = 1;
		try {
			data = getSessionData();
			data.clear();
			conn = getDefaultConnection(CLASS_ID, false);
			String strEnterpriseId = getSession().getValue("enterpriseid") + "";
			// A missing enterpriseid becomes "null", which makes parseInt throw; the outer catch
			// records the error under HV_ERROR.
			enterpriseId = Integer.parseInt(strEnterpriseId);
			String modulename = getSession().getValue("modulename") + "";
			String strModuleId = getStringParameterValue("moduleid", "0", 0);
			int moduleid = Integer.parseInt(strModuleId);

			String strTransactionId = getStringParameterValue("transaction_id", "0", 0);
			int intTransactionId = Integer.parseInt(strTransactionId);

			HashMap Import_Object_List = (HashMap) getSession().getValue("Import_Object_List");
			// With no staged list nothing is imported, but the status is still set to "End".
			if (Import_Object_List != null) {

				Iupmoduleversion iupmodulever = new Iupmoduleversion();
				double installed_version = iupmodulever.insertInstallVersion(conn, moduleid);
				Logger.debug(CLASS_ID, "Module version obtained..." + installed_version, null);
				String filename = null;
				IupXMLDriver iupxml1 = new IupXMLDriver();
				try {
					TreeMap tmplist = null;

					for (int i = 0; i < platform_objects.length; i++) {
						Logger.debug(CLASS_ID, "processing Details...Object.." + platform_objects[i][0], null);
						getSession().putValue("progress_object_type", platform_objects[i][0]);
						Logger.debug(CLASS_ID,
								"processing Details...Type of process(Only for Infolets)..." + platform_objects[i][1],
								null);

						Logger.debug(CLASS_ID, "processing Details...Type of Execution..." + platform_objects[i][2], null);
						// A type that has no entry in the list gives a null map, and iterating it
						// throws. The catch below then skips the remaining types, but the version
						// update still runs.
						tmplist = (TreeMap) Import_Object_List.get(platform_objects[i][0]);
						String cur_object = platform_objects[i][0];
						for (Iterator itr = tmplist.keySet().iterator(); itr.hasNext();) {
							Object objectkey = itr.next();

							try {
								filename = (String) tmplist.get(objectkey);
								String objectname = (String) objectkey;

								String MatchObjectName = getObjectNameForDisPlay(objectname);

								Logger.debug(CLASS_ID, "processing Details...Type of Execution..." + platform_objects[i][2] + ".. File Name.."
										+ filename, null);
								// Progress values are published before each call, so they describe
								// the object now being processed; import_process_no is the index
								// into platform_objects.
								getSession().putValue("import_progress_message", platform_objects[i][3]);
								getSession().putValue("import_progress_object_type", platform_objects[i][0]);
								getSession().putValue("import_progress_object_name", MatchObjectName);
								getSession().putValue("import_process_no", i + "");
								
								iupxml1.processDriver(conn, intTransactionId, filename, cur_object,
										platform_objects[i][1], enterpriseId, moduleid, installed_version,
										platform_objects[i][2], objectname, platform_objects[i][3]);
								// The driver's error list is published again after each object.
								getSession().putValue("import_errorList", iupxml1.hmpErrorList);
							} catch (Exception ex) {
								Logger.error(CLASS_ID, "while processing..." + filename + ": " + ex.getMessage(), null);
								data.put(HV_ERROR, filename + ": " + ex.getMessage());
							}
						}
					}

				} catch (Exception ex) {
					Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
				}
				iupmodulever.updateInstallVersion(conn, moduleid, installed_version);
			}
			getSession().putValue("import_progress_status", "End");
			return data;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(), null);
			if (data != null)
				data.put(HV_ERROR, e.getMessage());
		} finally {
			
			// closing database connection
			returnConnection(conn);
			// The finally block sets "End" even when an exception escapes, so the status never
			// stays unfinished.
			getSession().putValue("import_progress_status", "End");
		}
		return data;
	}

	/**
	 * <p>
	 * No form data to validate
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * Gets the template name; this processor has none
	 * 
	 */
	String getTemplateName() {
		return "";
	}

	/**
	 * <p>
	 * Gets the submission page name
	 */
	String getSubmitPage() {
		return ("Iupimport");

	}

	/**
	 * <p>
	 * Gets the cancel page name
	 */
	String getCancelPage() {
		return "";

	}

	/**
	 * <P>
	 * Get allowences
	 * 
	 */
	protected Object[] getAllowences() {
		return Iup.ALLOWED_RESPS;
	}
}
