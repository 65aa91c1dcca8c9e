/*
 * Builds a system-admin workbench page that reports recent unacknowledged rows from an error log
 * table. The rows fall into three groups: enterprise application errors, email errors per
 * enterprise, and one database-error indicator. Both producePageData and the search actions call
 * readData, which refills maps held in the session; two ScrollHelper pagers split the rows into
 * pages. A row turns red when a matching log row with action_flag 'N' falls within the last two
 * hours, and green otherwise. On submit, validateFormData matches checked request parameters to
 * rows by index and calls updateAction, which sets action_flag to 'Y' through its own connection
 * and commit.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * Each instance keeps its own pair of pagers, and readData resets them from the request on every
 * call.
 */
public class Dberrorreader extends BaseFormProcessor {
	/**
	 * Format used for the error log time window.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);

	static {
		// Non-lenient mode only affects parsing; this class uses the format only in
		// getCurrentTime, to format the two-hour cutoff.
		DATE_FORMAT.setLenient(false);
	}

	/**
	 * Enterprise pager index
	 */
	private static final int ENT = 0;

	/**
	 * E-Mail pager index
	 */
	private static final int EMAIL = 1;

	/**
	 * scroller array
	 */
	private ScrollHelper[] scroller = new ScrollHelper[2];

	/**
	 * Skip scroller array
	 */
	private ScrollHelper[] skipScroller = new ScrollHelper[1];

	/**
	 * Class identifier.
	 */
	private static final String CLASS_ID = "Dberrorreader";

	public Dberrorreader()
	{

		setUseWrapper(true);

		// The "Ent" and "Email" tags keep the two pagers apart; readData pages enterprise
		// application rows with the first and email rows with the second.
		scroller[ENT] = new ScrollHelper(6, 5, "Ent");

		scroller[EMAIL] = new ScrollHelper(4, 3, "Email");

	}

	/**
	 * Allowed resps for access.
	 */
	// overriding BaseFormProcessor
	protected Object[] getAllowences()
	{
		return WorkBenchConstants.ALLOWED_RESPS;
	}



	HashMap producePageData()
	{
		// Clearing the session map drops rows, colors and search text left by an earlier request
		// before the page is rebuilt.
		HashMap pageData = getSessionData();
		pageData.clear();
		// Search text must be in the map before readData runs, because readData reads the
		// "serachtext" and "emailserachtext" keys.
		setSearchPattern(pageData);
		readData(pageData);
		pageData.put("SYS_MNG", "_on");
		return pageData;
	}



	/**
	 * Handles three actionFlag values and returns the session map for each of them; any other
	 * value gives null.
	 */
	HashMap validateFormData()
	{

		HashMap data = getSessionData();
		String action = getStringParameterValue("actionFlag");
		getStringParameterValue("emailFlag");

		// The comparison is exact, so the form must post the value "sumbit".
		if (action.equals("sumbit")) {
			// handle enterprise error
			try {
				// Relies on hmEntList from the previous readData still being in the session. If it
				// is absent, the cast or lookup throws; the exception is logged and the DB and
				// email steps still run.
				ArrayList entList = (ArrayList) ((HashMap) data.get("entDetails")).get("hmEntList");
				for (int i = 0; i < entList.size(); i++) {
					// Row i is acknowledged when a request parameter named by its index ("0", "1",
					// ...) is present; the value is not examined.
					String status = getStringParameterValue(String.valueOf(i));
					if (status != null) {
						HashMap hmStatus = (HashMap) entList.get(i);
						// The row is changed in place, so the returned page shows it green and
						// disabled without another database read.
						hmStatus.put("color", "green_button.gif");
						hmStatus.put("actionstatus", "DISABLED");
						String appname = (String) hmStatus.get("appname");
						// The row's appname picks the update type: "COMPOSITE" gives 4, "ACTION"
						// gives 5, and any other name, including "NONSQL APP" with appId "0",
						// gives 1 (APPERROR).
						if (appname.equals("COMPOSITE")) {
							updateAction(getInt((String) hmStatus.get("entId")), getInt((String) hmStatus.get("appId")), 4);
						} else if (appname.equals("ACTION")) {
							updateAction(getInt((String) hmStatus.get("entId")), getInt((String) hmStatus.get("appId")), 5);
						} else {
							updateAction(getInt((String) hmStatus.get("entId")), getInt((String) hmStatus.get("appId")), 1);
						}
					}
				}
			}
			catch (Exception e) {
				Logger.error(CLASS_ID, "Error in updating enterprise errors " + e.getMessage(), null);
			}
			// Any DBaction parameter acknowledges every DBERROR row in the window, so the ids
			// passed are ignored.
			String DBstatus = getStringParameterValue("DBaction");
			if (DBstatus != null) {
				data.put("DBcolor", "green_button.gif");
				data.put("actionstatus", "DISABLED");
				updateAction(0, 0, 3);
			}
			// handle email
			try {
				// Email rows are matched by parameters named "action"+index; exceptions here are
				// swallowed without logging.
				ArrayList emailList = (ArrayList) ((HashMap) data.get("emailDetails")).get("emailList");
				for (int i = 0; i < emailList.size(); i++) {
					String status = getStringParameterValue("action" + i);
					if (status != null) {
						HashMap hmStatus = (HashMap) emailList.get(i);
						hmStatus.put("color", "green_button.gif");
						hmStatus.put("actionstatus", "DISABLED");
						// Type 2 filters only by enterprise, so the application id is passed as 0.
						updateAction(getInt((String) hmStatus.get("entId")), 0, 2);
					}
				}
			}
			catch (Exception e) {
			}
			return data;
		} else if (action.equals("entSearch")) {
			// handle search
			data.put("serachtext", getStringParameterValue("searchtext"));
			// Clearing the other search text makes the email list show all enterprises again.
			data.put("emailserachtext", "");
			// The map is not cleared here; readData replaces entDetails and emailDetails with new
			// maps.
			readData(data);
			return data;
		} else if (action.equals("emailSearch")) {
			// handle email search
			data.put("emailserachtext", getStringParameterValue("emailsearchtext"));
			data.put("serachtext", "");
			readData(data);
			return data;
		}
		return null;
	}

	String getTemplateName()
	{
		return "sysadmin_workbench.htm";
	}

	String getSubmitPage()
	{
		return "Systemdetails";
	}

	String getCancelPage()
	{
		return "Systemdetails";
	}

	/*
	 * read enterprise and application error database
	 */
	private void readData(HashMap pageData)
	{
		Connection con = null;
		PreparedStatement st = null;
		PreparedStatement appst = null;
		PreparedStatement st1 = null;
		ResultSet rs = null;
		Vector entName = new Vector();
		Vector entId = new Vector();
		String getentity =
			"select enterprise_id, enterprise_name from si_ent_v";
		// The cutoff time is fixed when the string is built; enterprise and application ids are
		// bound per row later.
		String getError =
			"select * from si_application_error_log  "
				+ "where LAST_UPDATE_DATE > (to_Date('"
				+ getCurrentTime()
				+ "','mm/dd/yyyy HH24:mi:ss'))"
				+ "  and action_flag='N' and enterprise_id="
				+ " ? and application_id= ?"
				+ " and ERROR_TYPE='APPERROR'";
		String searchtext = (String) pageData.get("serachtext");
		// An empty or missing search becomes "%%", so the LIKE matches every enterprise name.
		if (searchtext == null || searchtext.trim().length() == 0) {
			searchtext = "%%";
		}
		// '*' is the user wildcard, '+' stands for a space
		String search = getentity + "  where upper(enterprise_name) like upper(?)";

		// Both pagers take their current page from the request before any next() call counts rows.
		scroller[ENT].setPage(req);
		scroller[EMAIL].setPage(req);

		// enterprise pager
		HashMap entDetails = new HashMap();
		HashMap emailDetails = new HashMap();
		// Replacing both detail maps here is what validateFormData later reads back by key.
		pageData.put("entDetails", entDetails);
		pageData.put("emailDetails", emailDetails);

		try {
			ArrayList hmEntList = new ArrayList();
			entDetails.put("hmEntList", hmEntList);
			con = this.getDefaultConnection(CLASS_ID, false);
			st = con.prepareStatement(search);
			// '*' becomes '%' and '+' becomes a space, and upper() on both sides makes the match
			// ignore case; "ab*c+d" becomes "ab%c d".
			st.setString(1, searchtext.replace('*', '%').replace('+', ' '));
			rs = st.executeQuery();
			while (rs.next()) {
				entId.addElement(String.valueOf(rs.getInt(1)));
				entName.addElement(rs.getString(2));
			}

			// only active applications
			appst =
				con.prepareStatement("select application_id, application_name from "
						+ " si_ent_applications_active_v where enterprise_id= ? ");
			// Prepared once and reused for each application, with only the bind values changing.
			st1 = con.prepareStatement(getError);
			for (int i = 0; i < entName.size(); i++) {
				// The isAdd flag is reset for each enterprise, so its special NONSQL, COMPOSITE
				// and ACTION rows are added at most once.
				pageData.put("isAdd", "false");
				// The previous result set (first the enterprise list, already copied into the
				// vectors) is closed before rs is reused.
				if (rs != null) {
					SQLHelper.closeResultSet(rs);
				}
				int entid = getInt((String) entId.elementAt(i));
				appst.setInt(1, entid);
				rs = appst.executeQuery();
				while (rs.next()) {
					// Only rows the pager accepts are built. An enterprise whose application rows
					// all fall off the page, or that has no active applications, gets no special
					// rows.
					if (scroller[ENT].next()) {
						if (pageData.get("isAdd").toString().equals("false")) {
							// The special rows go just before the enterprise's first accepted
							// application row, and each is added only if it has a matching error.
							addNonSqlRow(con, hmEntList, entid, (String) entName.elementAt(i));
							addCompositeRow(con, hmEntList, entid, (String) entName.elementAt(i));
							addActionRow(con, hmEntList, entid, (String) entName.elementAt(i));
							pageData.put("isAdd", "true");
						}

						HashMap data = new HashMap();
						data.put("entname", entName.elementAt(i));
						data.put("entId", entId.elementAt(i));
						data.put("appname", rs.getString(2));
						data.put("appId", rs.getString(1));
						data.put("errtype", "APPERROR");
						triggerRowColor(data);
						st1.setInt(1, entid);
						st1.setInt(2, rs.getInt(1));
						// Sets the color to red when any error row exists; otherwise green with
						// actionstatus DISABLED.
						setStatus(con, st1, data);

						// cId is the row's index in hmEntList and doubles as the request parameter
						// name; the third row gets cId "2", textId "text2" and tId "time2".
						data.put("cId", String.valueOf(hmEntList.size()));
						data.put("textId", "text" + hmEntList.size());
						data.put("tId", "time" + hmEntList.size());
						data.put("hours", getResourceMsg("label.hours"));
						data.put("days", getResourceMsg("label.days"));
						hmEntList.add(data);
					}
				}
			}

			// apply receives the email pager in skipScroller together with a query suffix that
			// carries the enterprise search.
			skipScroller[0] = scroller[EMAIL];
			// "%%" is turned back into an empty string, so the pager suffix carries no search;
			// "ab%" would instead give "&searchtext=ab*".
			if (searchtext.equals("%%"))
				searchtext = "";

			scroller[ENT].apply(
				pageData,
				("&searchtext=" + searchtext.replace('%', '*')),
				skipScroller);
			setDarkRowColor(false);

			// Handle email errors
			searchtext = (String) pageData.get("emailserachtext");
			// A failure here is logged, and the email list is then built from whatever the vectors
			// hold, possibly nothing.
			try {

				if (searchtext == null || searchtext.trim().length() == 0) {
					searchtext = "%%";
				}
				// '*' is the user wildcard, '+' stands for a space
				search = getentity + "  where upper(enterprise_name) like upper(?)";
				
				// Fresh vectors keep the enterprise-search results out of the email list.
				entName = new Vector();
				entId = new Vector();

				if (rs != null) {
					SQLHelper.closeResultSet(rs);
				}
				// The first search statement is closed before st is reassigned, so only the new
				// one reaches the finally block.
				SQLHelper.closeStatement(st);
				st = con.prepareStatement(search);
				st.setString(1, searchtext.replace('*', '%').replace('+', ' '));
				rs = st.executeQuery();
				while (rs.next()) {
					entId.addElement(String.valueOf(rs.getInt(1)));
					entName.addElement(rs.getString(2));
				}
			}
			catch (Exception e) {
				Logger.error(CLASS_ID, "Error in reading email enterprises " + e.getMessage(), null);
			}
			ArrayList emailList = new ArrayList();

			emailDetails.put("emailList", emailList);

			SQLHelper.closeStatement(st1);
			// Setting st1 to null keeps the finally block from closing this statement again if the
			// next prepareStatement throws.
			st1 = null;
			getError =
				"select * from si_application_error_log "
					+ "where  LAST_UPDATE_DATE > (to_Date('"
					+ getCurrentTime()
					+ "','mm/dd/yyyy HH24:mi:ss'))"
					+ " and action_flag='N' and enterprise_id= ? "
					+ " and ERROR_TYPE='EMAILERROR'";
			st1 = con.prepareStatement(getError);
			for (int i = 0; i < entName.size(); i++) {
				// Every enterprise on the page gets an email row whatever its state, unlike the
				// special rows, which appear only on error.
				if (scroller[EMAIL].next()) {
					HashMap data = new HashMap();
					data.put("entname", entName.elementAt(i));
					data.put("entId", entId.elementAt(i));
					st1.setInt(1, getInt((String) entId.elementAt(i)));
					setStatus(con, st1, data);
					triggerRowColor(data);
					data.put("errtype", "EMAILERROR");
					// cId "action"+index matches the parameter name validateFormData looks for on
					// email rows.
					data.put("cId", "action" + emailList.size());
					data.put("eId", "emailId" + emailList.size());
					data.put("textId", "text1_" + emailList.size());
					data.put("tId", "time1_" + emailList.size());
					data.put("hours", getResourceMsg("label.hours"));
					data.put("days", getResourceMsg("label.days"));
					emailList.add(data);
				}
			}

			// The enterprise pager is now the one handed over to be skipped, mirroring the
			// enterprise step.
			skipScroller[0] = scroller[ENT];
			if (searchtext.equals("%%"))
				searchtext = "";

			scroller[EMAIL].apply(
				pageData,
				("&emailsearchtext=" + searchtext.replace('%', '*')),
				skipScroller);

			//handle db error
			HashMap data1 = new HashMap();
			SQLHelper.closeStatement(st1);
			st1 = null;
			getError =
				"select * from si_application_error_log "
					+ "where  LAST_UPDATE_DATE > (to_Date('"
					+ getCurrentTime()
					+ "','mm/dd/yyyy HH24:mi:ss'))"
					+ " and action_flag='N' and ERROR_TYPE='DBERROR'";
			// Has no bind values; it checks for any DBERROR in the window across all enterprises.
			st1 = con.prepareStatement(getError);
			setStatus(con, st1, data1);
			pageData.put("DBcolor", (String) data1.get("color"));
			// setStatus sets actionstatus only when no row matches, so with a DB error this puts
			// null under the key.
			pageData.put("actionstatus", (String) data1.get("actionstatus"));
		}
		catch (SQLException se) {
			// Errors are logged, and the page shows whatever rows were built before the failure.
			Logger.error(CLASS_ID, "Error in reading data"+se.getMessage(), null);
		}
		finally {
			// Releases every statement and result set in one place and returns the connection to
			// its pool.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
			SQLHelper.closeStatement(appst);
			SQLHelper.closeStatement(st1);
			if (con != null) {
				this.returnConnection(con);
			}
		}
	}

	/**
	* utility method to convert string to int
	*/
	private int getInt(String id)
	{
		int entid;
		try {
			// A null or non-numeric id falls into the catch and becomes 0; "42" gives 42 and "abc"
			// gives 0.
			entid = Integer.parseInt(id);
		} catch (NumberFormatException e) {
			entid = 0;
		}
		return entid;

	}

	/**
	* utility method to get the current time minus two hours
	*/
	private String getCurrentTime()
	{
		StringBuffer sb = new StringBuffer();
		try {
			// Subtracting 7200000 ms (two hours) gives the lower bound for LAST_UPDATE_DATE; a
			// call at 14:30:00 gives a time of 12:30:00.
			Date d = new Date(System.currentTimeMillis()-7200000L);
			// SimpleDateFormat is not thread-safe, and DATE_FORMAT is shared by all instances, so
			// formatting is serialized on it.
			synchronized (DATE_FORMAT) {
				sb = DATE_FORMAT.format(d, sb, new FieldPosition(0));
			}
		}catch (Exception e) {
			return null;
		}
		return sb.toString();
	}

	/*
	* This function sets the status of an application or email of enterprise.
	* if error for application or enterprise then set to red else green.
	*/
	private void setStatus(
		Connection con,
		PreparedStatement st1,
		HashMap data)
	{
		ResultSet rs = null;
		try {
			// The caller binds all parameters first and keeps ownership of the statement; only
			// whether a first row exists matters.
			rs = st1.executeQuery();
			if (rs.next()) {
				data.put("color", "red_button.gif");
			} else {
				data.put("color", "green_button.gif");
				// Only the no-error path sets actionstatus, so red rows keep their checkbox
				// enabled in the template.
				data.put("actionstatus", "DISABLED");
			}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Error status not set "+ e.getMessage(), null);
		}
		finally {
			SQLHelper.closeResultSet(rs);
		}
	}

	/**
	*
	* This function will define a row for application type NONSQL APP if any
	*/
	private void addNonSqlRow(
		Connection con,
		ArrayList data,
		int entId,
		String entName)
	{
		Statement st = null;
		ResultSet rs = null;
		try {
			java.util.HashMap nsqlData = new java.util.HashMap();
			nsqlData.put("entname", entName);
			nsqlData.put("entId", "" + entId);
			nsqlData.put("appname", "NONSQL APP");
			nsqlData.put("appId", "0");
			nsqlData.put("errtype", "APPERROR");
			// cId uses the current list size, which is the index the row will have if it is added.
			nsqlData.put("cId", "" + data.size());
			nsqlData.put("textId", "text" + data.size());
			nsqlData.put("tId", "time" + data.size());
			nsqlData.put("hours", getResourceMsg("label.hours"));
			nsqlData.put("days", getResourceMsg("label.days"));
			// The enterprise id is placed directly in the SQL; application_id 0 marks rows not
			// tied to an active application.
			String sql =
				"select * from si_application_error_log "
					+ " where LAST_UPDATE_DATE > (to_Date('"
					+ getCurrentTime()
					+ "','mm/dd/yyyy HH24:mi:ss'))"
					+ " and enterprise_id="
					+ entId
					+ " and application_id=0 and ERROR_TYPE='APPERROR' "
					+ " and action_flag='N'";
			st = con.createStatement();
			rs = st.executeQuery(sql);
			// Only an error adds the row; on the green path the map is discarded.
			if (rs.next()) {
				nsqlData.put("color", "red_button.gif");
				triggerRowColor(nsqlData);
				data.add(nsqlData);
			} else {
				nsqlData.put("color", "green_button.gif");
			}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Error in reading data"+e.getMessage(), null);
		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	}

	/**
	*
	* This function will define a row for application type COMPOSITE if any
	*/
	private void addCompositeRow(
		Connection con,
		ArrayList data,
		int entId,
		String entName)
	{
		Statement st = null;
		ResultSet rs = null;
		try {
			java.util.HashMap compositeData = new java.util.HashMap();
			compositeData.put("entname", entName);
			compositeData.put("entId", "" + entId);
			compositeData.put("appname", "COMPOSITE");
			// The errtype is COMPOSITEERROR, which validateFormData acknowledges with type 4 when
			// appname is "COMPOSITE".
			compositeData.put("errtype", "COMPOSITEERROR");
			compositeData.put("appId", "0");
			compositeData.put("cId", "" + data.size());
			compositeData.put("textId", "text" + data.size());
			compositeData.put("tId", "time" + data.size());
			compositeData.put("hours", getResourceMsg("label.hours"));
			compositeData.put("days", getResourceMsg("label.days"));
					
			String sql =
				"select * from si_application_error_log "
					+ "where  LAST_UPDATE_DATE > (to_Date('"
					+ getCurrentTime()
					+ "','mm/dd/yyyy HH24:mi:ss'))"
					+ " and enterprise_id="
					+ entId
					+ " and application_id=0 and "
					+ " ERROR_TYPE='COMPOSITEERROR' and action_flag='N'";

			st = con.createStatement();
			rs = st.executeQuery(sql);
			if (rs.next()) {
				compositeData.put("color", "red_button.gif");
				triggerRowColor(compositeData);
				data.add(compositeData);
			} else {
				compositeData.put("color", "green_button.gif");
			}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Error in reading data"+ e.getMessage(), null);
		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	}

	/**
	*
	* This function will define a row for application type ACTION if any
	*/
	private void addActionRow(
		Connection con,
		ArrayList data,
		int entId,
		String entName)
	{
		Statement st = null;
		ResultSet rs = null;
		try {
			java.util.HashMap actionData = new java.util.HashMap();
			actionData.put("entname", entName);
			actionData.put("entId", "" + entId);
			actionData.put("appname", "ACTION");
			// The errtype is ACTIONERROR, which validateFormData acknowledges with type 5 when
			// appname is "ACTION".
			actionData.put("errtype", "ACTIONERROR");
			actionData.put("appId", "0");
			actionData.put("cId", "" + data.size());
			actionData.put("textId", "text" + data.size());
			actionData.put("tId", "time" + data.size());
			actionData.put("hours", getResourceMsg("label.hours"));			
			actionData.put("days", getResourceMsg("label.days"));
			
			String sql =
				"select * from si_application_error_log "
					+ "where  LAST_UPDATE_DATE > (to_Date('"
					+ getCurrentTime()
					+ "','mm/dd/yyyy HH24:mi:ss'))"
					+ " and enterprise_id="
					+ entId
					+ " and application_id=0 and "
					+ " ERROR_TYPE='ACTIONERROR' and action_flag='N'";

			st = con.createStatement();
			rs = st.executeQuery(sql);
			if (rs.next()) {
				actionData.put("color", "red_button.gif");
				triggerRowColor(actionData);
				data.add(actionData);
			} else {
				actionData.put("color", "green_button.gif");
			}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Error in reading data" +e.getMessage(), null);
		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	}

	/*
	* This function will update the action_flag from 'N' to 'Y' in db so that
	* next error could be found.
	*/
	private void updateAction(int entid, int appid, int t)
	{
		Connection con = null;
		Statement st = null;
		try {
			// Each call uses its own connection and commit, so one acknowledgement failing does
			// not undo earlier ones.
			con = this.getDefaultConnection(CLASS_ID, false);
			st = con.createStatement();
			// The type t selects the scope: 1 application, 2 enterprise email, 3 all DB errors, 4
			// composite, 5 action. Every scope is limited to the same two-hour window that
			// readData checks.
			if (t == 1)
				st.executeUpdate(
					"update si_application_error_log  "
						+ "set action_flag='Y'"
						+ " where enterprise_id="
						+ entid
						+ " and application_id="
						+ appid
						+ " and ERROR_TYPE='APPERROR' and "
						+ " LAST_UPDATE_DATE > (to_Date('"
						+ getCurrentTime()
						+ "','mm/dd/yyyy HH24:mi:ss'))");
			else
				if (t == 2) {
					st.executeUpdate(
						"update si_application_error_log  "
							+ "set action_flag='Y'"
							+ " where enterprise_id="
							+ entid
							+ " and ERROR_TYPE='EMAILERROR' and "
							+ " LAST_UPDATE_DATE > (to_Date('"
							+ getCurrentTime()
							+ "','mm/dd/yyyy HH24:mi:ss'))");
				} else if (t == 3) { // For db error
					st.executeUpdate(
						"update si_application_error_log  "
							+ "set action_flag='Y'"
							+ " where ERROR_TYPE='DBERROR' "
							+ " and LAST_UPDATE_DATE > (to_Date('"
							+ getCurrentTime()
							+ "','mm/dd/yyyy HH24:mi:ss'))");
				} else if (t == 4)	{
					st.executeUpdate(
						"update si_application_error_log  "
							+ "set action_flag='Y' where enterprise_id="
							+ entid
							+ " and application_id="
							+ appid
							+ " and ERROR_TYPE='COMPOSITEERROR' "
							+ " and LAST_UPDATE_DATE > (to_Date('"
							+ getCurrentTime()
							+ "','mm/dd/yyyy HH24:mi:ss'))");
				} else if (t == 5)	{
					st.executeUpdate(
						"update si_application_error_log  "
							+ "set action_flag='Y' where enterprise_id="
							+ entid
							+ " and application_id="
							+ appid
							+ " and ERROR_TYPE='ACTIONERROR' "
							+ " and LAST_UPDATE_DATE > (to_Date('"
							+ getCurrentTime()
							+ "','mm/dd/yyyy HH24:mi:ss'))");
				}

			// Any other value of t runs no update, but the commit still happens.
			con.commit();
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Error " + e.getMessage(), null);
		}
		finally {
			SQLHelper.closeStatement(st);
			if (con != null)
				this.returnConnection(con);
		}
	}
	
	/*
	* Supports pattern search: '*' in the request becomes the SQL wildcard '%'.
	*/
     private void setSearchPattern(HashMap pageData)
	{
		// Here only '*' is mapped to '%'; readData later also turns '+' into a space.
		String searchText = getStringParameterValue("searchtext");
		String emailSearchText = getStringParameterValue("emailsearchtext");
		// A missing parameter leaves the key absent, because producePageData cleared the map, so
		// readData then searches all names.
		if (searchText != null) {
			pageData.put("serachtext", searchText.replace('*', '%'));
		}
		if (emailSearchText != null) {
			pageData.put(
				"emailserachtext",
				emailSearchText.replace('*', '%'));
		}
	}

}
