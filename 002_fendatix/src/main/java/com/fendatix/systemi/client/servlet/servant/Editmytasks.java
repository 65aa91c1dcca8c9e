/*
 * Shows and saves the edit form for one task instance of the signed-in user. producePageData reads
 * the task row from si_user_tasks_v using the session user and enterprise ids and the request task
 * and instance ids. It turns the assigned ids into directory uids through the session's
 * ExternalUser and builds the status option list from si_statuses. validateFormData hands the save
 * to Createmytasks and returns null on success; otherwise it rebuilds the form from the request,
 * using the status vectors stored under "dbvector" and "dbcodevector" in session data.
 * getSubmitPage and getCancelPage build redirect URLs that carry the list filters back,
 * URL-encoded.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class Editmytasks extends BaseFormProcessor {

	/**
	 * The connection, statements and result sets are instance fields shared within
	 * producePageData; its finally block closes the statements and result sets.
	 */
	private Connection connection;
	ResultSet rs = null;
	ResultSet rs2 = null;
	PreparedStatement pstmt1 = null;
	ResultSet rs1 = null;
	PreparedStatement pstmt = null;

	public Editmytasks() {
		// Indicate to constructor that we are using the wrapper
		this.setUseWrapper(true);

	}

	/**
	 * Redirect user to error page if parametrs passed are not correct
	 */
	protected String getNoParametersPage() {
		return "Connectionerror";
	}

	// Get the template data
	HashMap producePageData() {
		Vector statusvct = null;
		Vector statuscodevct = null;

		HashMap vars1;

		String[] V = null;

		Vector versionvct = null;
		Vector typevct = null;
		// The map starts from the session data, so each key put below adds to or overwrites a
		// session value.
		vars1 = getSessionData();
		vars1.put("helppage", "Edit_My_Tasks.htm");
		vars1.put("DSH_MNG", "_on");
		vars1.put("flg", getStringParameterValue(FLG, "", 0));

		// Both session values must be present; they are read before the try, so a missing one
		// throws out of this method instead of reaching the catch blocks.
		String user_id = getSession().getValue("userid").toString();
		String enterprise_id = getSession().getValue("enterpriseid").toString();

		try {
			connection = getDefaultConnection(CLASS_ID, false);
			pstmt = connection.prepareStatement(
					"select task_status, status_id, task_name, TASK_DESCRIPTION, "
							+ " ASSIGNED_TO, task_comment, task_instance_id, assigned_to_ids from si_user_tasks_v "
							+ "where user_id=? and enterprise_id=? and task_id=? and task_instance_id=?");

			pstmt.setString(1, user_id);
			// Only the first value of each request parameter is used.
			V = getStringParameterValues("x_task_id");
			vars1.put("x_task_id", V[0]);
			pstmt.setString(2, enterprise_id);
			pstmt.setString(3, V[0]);

			V = getStringParameterValues("x_task_instance_id");
			pstmt.setString(4, V[0]);

			rs = pstmt.executeQuery();
			// The result of next() is not checked; if no row matches, the getString calls throw
			// SQLException, which the catch turns into err_alert.
			rs.next();
			vars1.put("x_task_status_id", rs.getString("status_id"));
			vars1.put("task_name", rs.getString("task_name"));
			vars1.put("x_task_instance_id", rs.getString("task_instance_id"));
			vars1.put("x_user_id", user_id);
			String users = rs.getString("ASSIGNED_TO");
			// An empty start lets the loop below add uids without a leading comma.
			if (users == null) users = "";
			String assignToArray = rs.getString("assigned_to_ids");

			Logger.debug(CLASS_ID, "Assigned user ids " + assignToArray, null);

			// assigned_to_ids holds comma-separated numeric ids, which are resolved only while the
			// ExternalUser stored under "ldapuid" is running.
			if (assignToArray != null && assignToArray.length() > 0) {
				ExternalUser euServer = (ExternalUser) getSession().getValue(
						"ldapuid");
				if (euServer != null && euServer.isRunning()) {

					StringTokenizer st = new StringTokenizer(assignToArray, ",");

					while (st.hasMoreTokens()) {
						String assignedId = st.nextToken();

						try {
							// A non-numeric token or a failed lookup is logged and skipped; for
							// "12,abc,7" only 12 and 7 are looked up.
							List al = euServer.searchUser(
									Integer.parseInt(assignedId),
									getSession().getValue("enterprisename")
											.toString());
							if (al != null && al.size() > 0) {
								for (int j = 0; j < al.size(); j++) {

									// A comma goes in only when text already exists, so "Ann" plus
									// uid "bob" gives "Ann,bob".
									if (users.length() > 0)
										users += ',';
									users += ((Map) al.get(j)).get("uid");

								}
							}
						} catch (Exception ex) {
							Logger.error(CLASS_ID,
									"Problem in obtaining user id.", ex);
						}
					}
					euServer.destroy();
				}
			}

			vars1.put("x_assign_to_users_NE", users);

			vars1.put("x_enterprise_id", enterprise_id);
			vars1.put("x_task_comment", rs.getString("task_comment"));
			vars1.put("x_description", rs.getString("task_description"));

			vars1.put("search_name", getStringParameterValue("search_name"));
			vars1.put("view_word", getStringParameterValue("view_word"));
			vars1.put("m", getStringParameterValue("m"));
			vars1.put("d", getStringParameterValue("d"));
			vars1.put("y", getStringParameterValue("y"));
			vars1.put("opt", getStringParameterValue("opt"));
			vars1.put("page", getStringParameterValue("page"));

			// These vectors are created only if the query above succeeded; after an earlier
			// exception they stay null and null is stored under their keys.
			statusvct = new Vector();
			statuscodevct = new Vector();
			versionvct = new Vector();
			typevct = new Vector();
			pstmt1 = connection
					.prepareStatement("select status_id, status_name from si_statuses");

			rs1 = pstmt1.executeQuery();
			HashMap hm1 = null;
			Vector hv1 = new Vector();
			// The two vectors are filled in step, so the same index pairs a status name with its
			// id.
			while (rs1.next()) {
				statusvct.add(rs1.getString("status_name"));
				statuscodevct.add(rs1.getString("status_id"));
			}

			for (int i = 0; i < statusvct.size(); i++) {
				hm1 = new HashMap();
				hm1.put("status_name", statusvct.elementAt(i));
				hm1.put("x_task_new_status_id", statuscodevct.elementAt(i));
				// The current status comes from the still-open task result set; if the task has
				// status "3", the option with id "3" is marked selected.
				if (rs.getString("status_id").equals(
						(String) statuscodevct.elementAt(i))) {
					hm1.put("x_task_new_status_id_select", "selected");
				}
				hv1.add(hm1);
			}

			HashMap hmlv1[] = new HashMap[hv1.size()];
			hv1.copyInto(hmlv1);
			vars1.put("list_x_task_new_status_id", hmlv1);

		} catch (SQLException se) {

			// A failed load still returns the map, with the exception under err_alert, so the
			// template can show it.
			vars1.put("err_alert", se);
			Logger.error(CLASS_ID, "", se);

		} catch (Exception e) {

			vars1.put("err_alert", e);
			Logger.error(CLASS_ID, "", e);
		}

		finally {

			// Both catch blocks absorb exceptions, so control always reaches returnConnection
			// after this block.
			SQLHelper.closeStatement(pstmt1);
			SQLHelper.closeStatement(pstmt);
			
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeResultSet(rs1);

		}
		returnConnection(connection);
		// These vectors are kept so that validateFormData can rebuild the status list after a
		// failed save.
		vars1.put("dbcodevector", statuscodevct);
		vars1.put("dbvector", statusvct);
		vars1.put("versionvector", versionvct);
		vars1.put("typevector", typevct);

		return vars1;
	}

	// Validate template data
	HashMap validateFormData() {
		HashMap vars2;
		vars2 = getSessionData();
		Vector statusvct = (Vector) vars2.get("dbvector");
		Vector statuscodevct = (Vector) vars2.get("dbcodevector");
		Vector versionvct = (Vector) vars2.get("versionvector");
		Vector typevct = (Vector) vars2.get("typevector");

		String[] V;
		String result = null;
		boolean f = false;

		// Createmytasks does the save with the same request, response and servlet; a null
		// getresult means the save worked.
		Createmytasks cti = new Createmytasks();

		try {

			cti.serve(req, resp, servlet);
			result = cti.getresult();
			if (result == null) {

				f = true;

			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "Problem in saving task.", e);
			// The exception text becomes the result that is put into the error message below.
			result = e.toString();
		}

		if (f) {

			// Returns null on success, in place of a map for showing the form again.
			return null;

		}

		if (vars2 == null) Logger.info("Editmytasks", "result is", null);
		Logger.info("Editmytasks", "here 10", null);
		// Each form field is copied back from the request so the user sees what was entered; each
		// parameter is read through V[0], so each must be present.
		V = getStringParameterValues("x_description");
		vars2.put("x_description", V[0]);

		V = getStringParameterValues("x_user_id");
		vars2.put("x_user_id", V[0]);

		Logger.info("Editmytasks", "here 1", null);
		V = getStringParameterValues("x_task_id");
		vars2.put("x_task_id", V[0]);

		Logger.info("Editmytasks", "here 12", null);
		if (vars2 == null) Logger.info("Editmytasks", "result is", null);
		V = getStringParameterValues("x_task_comment");
		if (V == null) Logger.info("Editmytasks", "V is", null);
		vars2.put("x_task_comment", V[0]);

		Logger.info("Editmytasks", "here 13", null);
		V = getStringParameterValues("x_task_new_comment");
		vars2.put("x_task_new_comment", V[0]);

		Logger.info("Editmytasks", "here 14", null);
		V = getStringParameterValues("x_assign_to_users");
		vars2.put("x_assign_to_users", V[0]);

		Logger.info("Editmytasks", "here 15", null);
		V = getStringParameterValues("x_assign_to_users_NE");
		vars2.put("x_assign_to_users_NE", V[0]);

		Logger.info("Editmytasks", "here 16", null);

		V = getStringParameterValues("x_task_status_id");
		vars2.put("x_task_status_id", V[0]);

		Logger.info("Editmytasks", "here 17", null);
		V = getStringParameterValues("x_task_instance_id");
		vars2.put("x_task_instance_id", V[0]);

		Logger.info("Editmytasks", "here 18", null);
		V = getStringParameterValues("search_name");
		vars2.put("search_name", V[0]);

		vars2.put("view_word", getStringParameterValue("view_word"));
		vars2.put("m", getStringParameterValue("m"));
		vars2.put("d", getStringParameterValue("d"));
		vars2.put("y", getStringParameterValue("y"));

		Vector hv1 = new Vector();
		HashMap hm1 = null;
		// This time the selected option is the submitted new status id, not the stored one; if "5"
		// was submitted, the option with id "5" is selected.
		V = getStringParameterValues("x_task_new_status_id");
		// The null check covers the case where producePageData failed before the status vectors
		// were built.
		for (int i = 0; statusvct != null && i < statusvct.size(); i++) {
			hm1 = new HashMap();
			hm1.put("status_name", statusvct.elementAt(i));
			hm1.put("x_task_new_status_id", statuscodevct.elementAt(i));

			if (V[0].equals((String) statuscodevct.elementAt(i))) {
				hm1.put("x_task_new_status_id_select", "selected");
			}
			hv1.add(hm1);
		}

		HashMap hmlv1[] = new HashMap[hv1.size()];
		hv1.copyInto(hmlv1);
		vars2.put("list_x_task_new_status_id", hmlv1);

		// The save result or the exception text is put into the "specific" resource pattern.
		vars2.put("err_alert", MessageFormat.format(getResource().getString(
				"specific"), result));

		return vars2;
	}

	/**
	 * Return template name
	 */
	String getTemplateName() {
		return "mytasks_edit_task_template.htm";
	}

	/**
	 * Redirect page name after user submits template
	 */
	String getSubmitPage() {
		// The short parameters m, d and y are passed on as month, day and year.
		return "Managemytasks?search_name="
				+ encodeParam(getStringParameterValue("search_name")) + "&month="
				+ encodeParam(getStringParameterValue("m")) + "&day="
				+ encodeParam(getStringParameterValue("d")) + "&year="
				+ encodeParam(getStringParameterValue("y")) + "&opt="
				+ encodeParam(getStringParameterValue("opt")) + "&page="
				+ encodeParam(getStringParameterValue("page")) + "&view_word="
				+ encodeParam(getStringParameterValue("view_word", "", 0));
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null parameter into the text "null"; "a b&c" becomes
			// "a+b%26c". UTF-8 is always supported, so the catch is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Redirect page name when user clicks to cancel the action
	 */
	String getCancelPage() {
		// The INF flag sends the user back to Infocenterview; the random value makes each redirect
		// URL different.
		if (getStringParameterValue(FLG, "", 0).equals(INF_FLG)) {
			return "Infocenterview?random=" + Math.random();

		} else
			return "Managemytasks?search_name="
					+ encodeParam(getStringParameterValue("search_name")) + "&month="
					+ encodeParam(getStringParameterValue("m")) + "&day="
					+ encodeParam(getStringParameterValue("d")) + "&year="
					+ encodeParam(getStringParameterValue("y")) + "&opt="
					+ encodeParam(getStringParameterValue("opt")) + "&page="
					+ encodeParam(getStringParameterValue("page")) + "&view_word="
					+ encodeParam(getStringParameterValue("view_word", "", 0));
	}

	private static final String FLG = "flg";
	private static final String INF_FLG = "INF";

	private String[] si_relationships = { "x_action_name", "x_description" };

	/**
	 * Used as the logger tag and as the id passed to getDefaultConnection.
	 */
	static final String CLASS_ID = "Editmytasks";

}// end of class
