/*
 * Builds a paged, searchable list of the objects recorded for one module version and object type,
 * with a checkbox on each row. producePageData reads the module id, version, type and an optional
 * search term from the request and queries si_module_object_versions. The ScrollHelper picks which
 * rows fall on the current page, and each shown row becomes a map in "listobjects". Ticks survive
 * page changes because validateFormData first copies the posted checkname fields into ref keys of
 * the session map through put_in_hash, and getflag turns them back into "checked" when rows are
 * rebuilt.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public final class Iupuninstallobject extends BaseFormProcessor
{

	/**
	 * Returns the 1-based page of the i-th row at ten rows per page, i.e. i divided by 10 rounded
	 * up: 10 gives 1, 11 gives 2, 0 gives 0. The second argument does not enter the result.
	 */
	public int getPageNo(int i, int max_number_rows) {
		if (i % 10 == 0)
			return i / 10;
		else
			return i / 10 + 1;
	}

	/**
	 * Fills the session map with listing and paging values and returns it, and the connection is
	 * returned in the outer finally. Any exception outside the query block, such as a non-numeric
	 * enterpriseid, is logged and the map is returned without the listing.
	 */
	HashMap producePageData() {
		HashMap vars = null;
		Connection con = null;
		try {
			vars = getSessionData();

			// refreshpage starts true, so the map is emptied and stored ref selections are
			// dropped; validateFormData sets it false first so they survive.
			if (refreshpage) {
				vars.clear();
			}

			// fails when the session carries no numeric enterprise id
			Integer.parseInt(String.valueOf(getSession().getValue("enterpriseid")));

			vars.put("helppage", "Intro_Dashboards.htm");
			vars.put("SYS_MNG", "_on");
			vars.put("error_alert", "");

			String search = "";

			if (getStringParameterValue("search1") != null)
				vars.put(":x_search", getStringParameterValue("search1"));

			// search ends up as the raw parameter or an empty string; the ':x_search' key above is
			// set only when the parameter is present.
			search = getStringParameterValue("search1");

			if (search == null)
				search = "";

			vars.put("Search", search);


			String module_name = getStringParameterValue("modulename","DefaultAllModules",0);
			Logger.debug(CLASS_ID, "Get the Module name..." + module_name, null);
			String module_id = getStringParameterValue("moduleid","DefaultAllModules",0);
			Logger.debug(CLASS_ID, "Get the Module Id..." + module_id,null);
			String module_version = getStringParameterValue("module_version","0",0);
			getSession().getId();
			String object_type = getStringParameterValue("object_type","DefaultAllModules",0);
			String page = "page";
			// With a non-empty page parameter the scroller takes its position from the request;
			// otherwise it restarts at page 1.
			if (getStringParameterValue("page") != null && !getStringParameterValue("page").equals(""))
			{
				scroller.setPage(req);
				page = getStringParameterValue("page");
			}
			else
			{
				scroller.setPage(1);
				page = "1";
			}
			vars.put("page", page);

//customizer

			String extra = "";
			String customizer = new String(extra + "" + "");
			vars.put(".customizer", customizer);


			int initnum = 0, finalnum = 0, first_time = 0;
			int count_totalrows = 0, check_count = 0, counter_process = 0, rows_counter1 = 0;


			String SQL = "";
			SQL = "select object_id,object_type,object_name,object_version ";
			SQL = SQL + " from si_module_object_versions";
			SQL = SQL + " where module_id=? and module_version=? and object_type=? ";
			// The term is bound unchanged into a case-insensitive LIKE, so SQL wildcards typed by
			// the user apply, and a term without them matches only whole names. The clause and the
			// fourth binding sit under the same test, which keeps placeholders and parameters
			// aligned.
			if (search.length() > 0)
				SQL = SQL + " and upper(object_name) like upper(?)";
			SQL += "  order by object_type,object_name";
			Logger.debug(CLASS_ID, "module object query:" + SQL, null);
			ArrayList module_vector = new ArrayList();
			ResultSet rs = null;

			PreparedStatement g_ps = null;
			con = getDefaultConnection(CLASS_ID,false);
			try {
				g_ps = SQLHelper.prepareStatement(con, SQL);
				if (g_ps != null) {
					Logger.debug(CLASS_ID, "statement for module object obtained...", null);
					g_ps.setString(1, module_id);
					g_ps.setString(2, module_version);
					g_ps.setString(3, object_type);
					if (search.length() > 0)
						g_ps.setString(4, search);
					rs = SQLHelper.executeQuery(con, g_ps);
					// Every row is counted in count_totalrows, but only rows the scroller accepts
					// for the current page become maps; initnum and finalnum keep the 1-based
					// positions of the first and last accepted rows.
					while (rs.next())
					{
						count_totalrows++;
						if (scroller.next())
						{
							if (first_time == 0)
							{
								initnum = count_totalrows;
								first_time = 1;
							}
							HashMap tr = new HashMap();
							counter_process++;
							tr.put("num",counter_process+ "");
							tr.put("module_id",module_id);
							tr.put("module_name",module_name);
							tr.put("module_version",module_version);
							tr.put("objecttypename", rs.getString(2));
							tr.put("object_name", rs.getString(3));
							tr.put("object_id", rs.getString(1));
							tr.put("object_version", rs.getString(4));
							Logger.debug(CLASS_ID, "Object Name" + rs.getString(3),null);
							check_count++;
							tr.put("num", "" + check_count);
							// check_count counts only the rows shown, so page1 is 1 for the first
							// ten of them.
							int page1 = getPageNo(check_count, 1);
							// rows_counter1 and count_totalrows-1 are both the row's 0-based
							// position in the full result, so checkbox checkname7 is the one
							// put_in_hash later stores as ref7, which getflag reads back here.
							tr.put("checkname", "checkname" + rows_counter1);
							tr.put("checkflag",getflag(vars, count_totalrows-1));
							tr.put("page", "" + page1);
							triggerRowColor(tr);
							module_vector.add(tr);
							finalnum = count_totalrows;
						}
						rows_counter1++;

					}
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(g_ps);
					Logger.debug(CLASS_ID, "statement for module objects  closed...", null);
				}
			} catch (SQLException e) {
				Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(),null);
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Exception:" + e.getMessage(),null);
			} finally {
				try {
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(g_ps);
				} catch (Exception e) {
					Logger.error(CLASS_ID, "Exception: in finally:" + e.getMessage(),null);
				}
			}

			vars.put("listobjects", module_vector);
			vars.put("modulename", module_name);
			vars.put("moduleid", module_id);
			vars.put("module_version", module_version);
			vars.put("object_type", object_type);
			vars.put("initnum", String.valueOf(initnum));
			vars.put("finalnum", String.valueOf(finalnum));
			vars.put("refmax", String.valueOf(count_totalrows));
			vars.put("numberrows", String.valueOf(rows_counter1));
			scroller.apply(vars, customizer);
		} catch (Exception e5) {
			Logger.error(CLASS_ID, "Exception: in finally:" + e5.getMessage(),null);
		} finally {
			returnConnection(con);
		}
		return vars;
	}

	/**
	 * Paging state kept on the instance across requests; setPage is called before each query and
	 * next() for every row.
	 */
	private ScrollHelper scroller = new ScrollHelper(10, 5);

	private static final String CLASS_ID = "Iupuninstallobject";

	public Iupuninstallobject() {
		setUseWrapper(true);
	}

	boolean refreshpage = true;

	static int current_show_template = 1;

	/**
	 * Read once when the class loads, from the IUPROOT controller property.
	 */
	static String UNINSTALLPATH = Controller.getProperties().getProperty("IUPROOT");
	/**
	 * Refers to the same array object as Iupimport's, not a copy.
	 */
	static String[][] platform_objects = Iupimport.platform_objects;

	/**
	 * Deletes everything below fileOrDir, deepest entries first so each directory is empty when
	 * deleted, and keeps fileOrDir itself. fileOrDir must be an existing directory, because list()
	 * returns null otherwise and the loop then throws NullPointerException.
	 */
	void recursiveDelete(File fileOrDir) {
		String[] children = fileOrDir.list();
		for (int i = 0; i < children.length; i++) {
			File file = new File(fileOrDir, children[i]);
			if (file.isDirectory())
				recursiveDelete(file);
			file.delete();
		}
	}

	final static String HV_ERROR = "error";
	static final Object[] ALLOWED_RESPS = new Object[] {
	ResponsibilitiesHelper.MANAGE_DASHBOARDS };
	static final String ERR_MSG_NOTCONNECTED = "not_connected";

// SEARCH NAME
	static final String	HV_SEARCH_NAME	= "SEARCH_NAME";
	static final String	DEPENDENCY_STR = "dependency_str";
	static final String	DEPENDENCIES = "dependencies";


	private static final int IN = 0, OUT = 1, INOUT = 2;


	/**
	 * Copies the checkbox values posted for the rows shown on the page into the session map, using
	 * that page's initnum and finalnum fields. With initnum 11 and finalnum 20 it reads
	 * checkname10 to checkname19 and writes ref10 to ref19; unticked boxes are absent from the
	 * request and become null, clearing an earlier tick. Returns early without initnum, and a
	 * missing finalnum or a non-numeric value throws.
	 */
	HashMap put_in_hash(HashMap vars) {
		String[] strColl = getStringParameterValues("initnum");
		if (strColl == null)
			return vars;
		int init = Integer.parseInt(strColl[0]);
		strColl = getStringParameterValues("finalnum");
		int fin = Integer.parseInt(strColl[0]);
		for (int i = init; i <= fin; i++) {
			strColl = getStringParameterValues("checkname" + (i - 1));
			if (strColl != null) {
				vars.put("ref" + (i - 1), strColl[0]);
			} else {
				vars.put("ref" + (i - 1), null);
			}
		}
		return vars;
	}

	String getflag(HashMap vars, int index) {
		if (vars.get("ref" + index) != null) {
			return "checked";
		} else {
			return "";
		}
	}


	/**
	 * Stores the posted selections, then rebuilds the listing with refreshpage false so those
	 * selections are kept in the session map.
	 */
	HashMap validateFormData() {
		HashMap vars = getSessionData();
		Connection con = null;
		try {
			vars = put_in_hash(vars);
			if (getStringParameterValue("process", "", 0).equals("GETPAGE")
					|| getStringParameterValue("submit_flag", "", 0).equals("produce"))
			{
				refreshpage = false;
				producePageData();
				return vars;
			}
		} catch (Exception e5) {
			Logger.error(CLASS_ID, "Exception:" + e5.getMessage(),null);
		} finally {
			returnConnection(con);
		}
		refreshpage = false;
		producePageData();
		Logger.debug(CLASS_ID, "return to screen", null);
		return vars;
	}


    String getTemplateName()
    {
        String TEMPLATE_PATH = "";
        if (current_show_template==1)
		TEMPLATE_PATH = "Iup_uninstall_object.htmp";
	else
		TEMPLATE_PATH = "Iup_uninstall_object.htmp";
        return TEMPLATE_PATH;
    }

    String getSubmitPage()
    {
        // Math.random makes each generated submit URL differ.
        return CLASS_ID + "=" + Math.random();
    }

    String getCancelPage()
    {
        return "";
    }

    protected Object[] getAllowences()
    {
        // Uses the responsibilities list declared on Iup, not this class's ALLOWED_RESPS.
        return Iup.ALLOWED_RESPS;
    }

}
