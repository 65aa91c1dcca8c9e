/*
 * Builds and handles the sysadmin form for creating a company. producePageData opens a pooled
 * connection and prepares the archive interval. It fills the start date from the database server's
 * current time, blanks the end date, and loads two option lists: connection models from si_lookups
 * and type/version pairs from the active-drivers view. It also puts the raw parallel vectors
 * behind those lists into the session data map. validateFormData looks those vectors up under the
 * same keys, flags missing or non-numeric fields with "*", and either hands creation to
 * Createcompanies or rebuilds the form with the user's entries and selections.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public class Getcreatecompanies extends BaseFormProcessor
{
	/**
	 * JDBC handles are held as fields so that the finally block of producePageData can close
	 * whichever ones were opened before a failure.
	 */
	ResultSet aresult = null;
	PreparedStatement astmt = null;
	CallableStatement csmt = null;
	PreparedStatement ps = null;
	ResultSet rs = null;
	PreparedStatement pstmt = null;
	ResultSet rs1 = null;
	ResultSet lookupRs = null;
	/**
	 * Tag passed to Logger.error for every error logged by this class.
	 */
	protected String CLASS_ID = "Getcreatecompanies";
	/**
	 * Each of the two page methods reassigns this from getDefaultConnection and later hands it
	 * back through returnConnection.
	 */
	private Connection AConnection;

	public Getcreatecompanies()
	{
		setUseWrapper(true);
	}

	/**
	 * getAllowences returns this array, and MANAGE_COMPANIES is its only entry.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };

	protected Object[] getAllowences()
	{
		return ALLOWED_RESPS;
	}

	/**
	 * Any SQLException or other Exception is stored under err_alert instead of being thrown, so
	 * the map still gets its title, user ids and help page. If the failure comes before the
	 * vectors are created, they are put as null.
	 */
	HashMap producePageData()
	{
		HashMap resultMap = getSessionData();
		Vector dbVector = null;
		Vector dbcodeVector = null;
		Vector versionVector = null;
		Vector typeVector = null;
		try
		{
			try
			{
				AConnection = super.getDefaultConnection("Getcreatecompanies", false);
				ArchiveInterval ain = new ArchiveInterval();
				ain.prepareArchiveInterval(true, true, "0", "Enterprise", "0", AConnection, req, resultMap);
				// The current server date is used as the default start date
				String SQL_S = "call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)";
				csmt = AConnection.prepareCall(SQL_S);
				// Each of the nine parameters gets a placeholder input and is also registered as
				// OUT; only the timestamp in position 1 is read afterwards.
				csmt.setTimestamp(1, new Timestamp(0));
				csmt.registerOutParameter(1, Types.TIMESTAMP);
				csmt.setInt(2, 0);
				csmt.registerOutParameter(2, Types.INTEGER);
				csmt.setInt(3, 0);
				csmt.registerOutParameter(3, Types.INTEGER);
				csmt.setInt(4, 0);
				csmt.registerOutParameter(4, Types.INTEGER);
				csmt.setInt(5, 0);
				csmt.registerOutParameter(5, Types.INTEGER);
				csmt.setInt(6, 0);
				csmt.registerOutParameter(6, Types.INTEGER);
				csmt.setString(7, "");
				csmt.registerOutParameter(7, Types.VARCHAR);
				csmt.setInt(8, 0);
				csmt.registerOutParameter(8, Types.INTEGER);
				csmt.setString(9, "");
				csmt.registerOutParameter(9, Types.VARCHAR);
				csmt.execute();
				csmt.getInt(8);
				DateConverter dt = DateConvFactory.getInstance();
				// Hands the server timestamp to the converter, which fills the x_start form fields
				// in resultMap.
				dt.dateToHtml(csmt.getTimestamp(1), ".x_start_date", "x_start", resultMap);
				// Resets the end-date fields to empty strings, with AMPM set to "AM", before the
				// converter renders x_end, so the form opens with no end date.
				resultMap = put_empty_in_date("x_end", resultMap);
				dt.dateToHtml(".x_end_date", "x_end", resultMap);
				resultMap.put("search_name", getStringParameterValue("search_name"));
				resultMap.put("page", getStringParameterValue("page"));
				dbVector = new Vector();
				dbcodeVector = new Vector();
				versionVector = new Vector();
				typeVector = new Vector();
				String lookupsql = "select lookup_code, meaning from si_lookups where lookup_type=?";
				pstmt = AConnection.prepareStatement(lookupsql);
				pstmt.setString(1, "CONNECTION_MODEL");
				lookupRs = pstmt.executeQuery();
				Vector listVector = new Vector();
				getStringParameterValues("x_connection_model");
				// Meanings and codes are appended in step, so index i in dbVector and dbcodeVector
				// refers to the same lookup row; both this loop and validateFormData rely on that
				// pairing.
				while (lookupRs.next())
				{
					dbVector.add(lookupRs.getString("meaning"));
					dbcodeVector.add(lookupRs.getString("lookup_code"));
				}
				for (int i = 0; i < dbVector.size(); i++)
				{
					HashMap listMap = new HashMap();
					listMap.put("x_connection_model", dbVector.elementAt(i));
					listMap.put("val", dbcodeVector.elementAt(i));
					listVector.add(listMap);
				}
				// Each option list is stored as an array holding one map per option, each with a
				// display label and a "val".
				HashMap[] results = new HashMap[listVector.size()];
				listVector.copyInto(results);
				resultMap.put("list_x_connection_model", results);
				// Each distinct pair becomes one option. For example, type "DB" and version "2"
				// give the label "DB, Version: 2" and the val "DB,2", with no space;
				// validateFormData matches the submitted value against that same val format.
				String tSQL_S = "select distinct database_type, database_version from si_database_drivers_active_v";
				ps = AConnection.prepareStatement(tSQL_S);
				rs = ps.executeQuery();
				listVector = new Vector();
				while (rs.next())
				{
					HashMap listMap = new HashMap();
					listMap.put("x_systemi_db_type", rs.getString("database_type") + ", " + "Version: " + rs.getString("database_version"));
					listMap.put("val", rs.getString("database_type") + "," + rs.getString("database_version"));
					// Types and versions are kept in parallel vectors so that validateFormData can
					// rebuild the same labels and vals.
					typeVector.add(rs.getString("database_type"));
					versionVector.add(rs.getString("database_version"));
					listVector.add(listMap);
				}
				results = new HashMap[listVector.size()];
				listVector.copyInto(results);
				resultMap.put("list_x_systemi_db_type", results);
			} 
			catch (SQLException sqle)
			{
				resultMap.put("err_alert", sqle);
			}
		} 
		catch (Exception e) 
		{
			resultMap.put("err_alert", e);
		} 
		finally 
		{
			SQLHelper.closeStatement(astmt);
			SQLHelper.closeStatement(ps);
			SQLHelper.closeStatement(pstmt);
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeResultSet(lookupRs);
		}
		resultMap.put("title", "Welcome to SYSTEMi Sysadmin Create Companies");
		resultMap.put("SYS_MNG", "_on");
		// The logged-in user id fills both audit fields.
		String guserID = getSession().getValue("userid").toString();
		resultMap.put("x_updated_by", guserID);
		resultMap.put("x_created_by", guserID);
		returnConnection(AConnection);
		// These vectors are saved so that validateFormData can rebuild the option lists without
		// querying the database again.
		resultMap.put("dbcodevector", dbcodeVector);
		resultMap.put("dbvector", dbVector);
		resultMap.put("versionvector", versionVector);
		resultMap.put("typevector", typeVector);
		resultMap.put("helppage", "Creating_New_Companies.htm");
		return resultMap;
	}

	/**
	 * Writes seven keys built from parmname. For "x_end" these are x_end_DAY through x_end_SECOND,
	 * set to "", and x_end_AMPM, set to "AM". The same map is returned.
	 */
	HashMap put_empty_in_date(String parmname, HashMap resultMap) {
		String tempname = parmname + "_" + "DAY";
		resultMap.put(tempname, "");
		tempname = parmname + "_" + "MONTH";
		resultMap.put(tempname, "");
		tempname = parmname + "_" + "YEAR";
		resultMap.put(tempname, "");
		tempname = parmname + "_" + "HOUR";
		resultMap.put(tempname, "");
		tempname = parmname + "_" + "MINUTE";
		resultMap.put(tempname, "");
		tempname = parmname + "_" + "SECOND";
		resultMap.put(tempname, "");
		tempname = parmname + "_" + "AMPM";
		resultMap.put(tempname, "AM");
		return resultMap;
	}

	/**
	 * Returns true only when the DAY, MONTH, YEAR, HOUR, MINUTE and SECOND parameters are all
	 * empty strings, and stops at the first non-empty one. AMPM is not checked, and an absent
	 * SECOND parameter counts as blank.
	 */
	boolean check_for_all_blanks(String parmname) {
		String tempname = parmname + "_" + "DAY";
		String gcval[] = null;
		gcval = getStringParameterValues(tempname);
		if (!gcval[0].equals(""))
			return false;
		tempname = parmname + "_" + "MONTH";
		gcval = getStringParameterValues(tempname);
		if (!gcval[0].equals(""))
			return false;
		tempname = parmname + "_" + "YEAR";
		gcval = getStringParameterValues(tempname);
		if (!gcval[0].equals(""))
			return false;
		tempname = parmname + "_" + "HOUR";
		gcval = getStringParameterValues(tempname);
		if (!gcval[0].equals(""))
			return false;
		tempname = parmname + "_" + "MINUTE";
		gcval = getStringParameterValues(tempname);
		if (!gcval[0].equals(""))
			return false;
		tempname = parmname + "_" + "SECOND";
		gcval = getStringParameterValues(tempname);
		if (gcval != null) {
			if (!gcval[0].equals("")) return false;
		}
		return true;
	}

	/**
	 * Copies the seven submitted date parts, including AMPM, back into the map so the redisplayed
	 * form keeps what the user entered.
	 */
	HashMap put_back_in_date(String parmname, HashMap resultMap) {
		String tempname = parmname + "_" + "DAY";
		resultMap.put(tempname, getStringParameterValue(tempname));
		tempname = parmname + "_" + "MONTH";
		resultMap.put(tempname, getStringParameterValue(tempname));
		tempname = parmname + "_" + "YEAR";
		resultMap.put(tempname, getStringParameterValue(tempname));
		tempname = parmname + "_" + "HOUR";
		resultMap.put(tempname, getStringParameterValue(tempname));
		tempname = parmname + "_" + "MINUTE";
		resultMap.put(tempname, getStringParameterValue(tempname));
		tempname = parmname + "_" + "SECOND";
		resultMap.put(tempname, getStringParameterValue(tempname));
		tempname = parmname + "_" + "AMPM";
		resultMap.put(tempname, getStringParameterValue(tempname));
		return resultMap;
	}

	/**
	 * The connection is used only for the archive interval and is returned in the finally block
	 * before any field is validated.
	 */
	HashMap validateFormData()
	{
		HashMap resultMap = getSessionData();
		Createcompanies create_comp = null;
		boolean created = true;
		try
		{
			AConnection = super.getDefaultConnection("Getcreatecompanies", false);
			ArchiveInterval ain = new ArchiveInterval();
			ain.prepareArchiveInterval(true, false, "0 ", "Enterprise", "0", AConnection, req, resultMap);
			ain.getArchiveMsg();
		} catch (SQLException sqle) {
			Logger.error(CLASS_ID, "SQLxception... ", sqle);
		} finally	{
			returnConnection(AConnection);
		}
		// These are the parallel vectors producePageData stored under these keys; the
		// list-rebuilding loops below index them together.
		Vector dbVector = (Vector)resultMap.get("dbvector");
		Vector dbcodeVector = (Vector)resultMap.get("dbcodevector");
		Vector versionVector = (Vector)resultMap.get("versionvector");
		Vector typeVector = (Vector)resultMap.get("typevector");
		// Becomes 1 as soon as any check fails; creation is tried only while it stays 0.
		int blankerror = 0;
		String gcval[] = null;
		// Workers, port and URL are not read here; they reuse the previous field's values
		for (int rel_1 = 0; rel_1 < si_relationships.length; rel_1++) {
			if ((!si_relationships[rel_1].equals("x_workers")) && (!si_relationships[rel_1].equals("x_port")) && (!si_relationships[rel_1].equals("x_enterprise_url"))) {
				gcval = getStringParameterValues(si_relationships[rel_1]);
			}
			// Each field key gets a matching "_err" entry: "*" when the value is empty and ""
			// otherwise. For example, an empty x_domain_name sets x_domain_name_err to "*".
			if (gcval[0].equals("")) {
				blankerror = 1;
				resultMap.put(si_relationships[rel_1] + "_err", "*");
			} else {
				resultMap.put(si_relationships[rel_1] + "_err", "");
			}
		}
		// Only parseability is checked: "" or "abc" is flagged, while "-3" passes.
		String xw = getStringParameterValue("x_workers");
		int w_error = 0;
		try {
			Integer.parseInt(xw);
		} catch (NumberFormatException e) {
			w_error = 1;
		}
		if (w_error == 0) {
			resultMap.put("x_workers_err", "");
		} else {
			blankerror = 1;
			resultMap.put("x_workers_err", "*");
		}
		// The port follows the same rule as workers: any string Integer.parseInt accepts is valid.
		String xp = getStringParameterValue("x_port");

		w_error = 0;
		try {
			Integer.parseInt(xp);
		} catch (NumberFormatException e) {
			w_error = 1;
		}
		if (w_error == 0) {
			resultMap.put("x_port_err", "");
		} else {
			blankerror = 1;
			resultMap.put("x_port_err", "*");
		}
		DateConverter dt = DateConvFactory.getInstance();
		// The start date is required, so a null result from the converter flags it.
		java.util.Date ts = dt.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM", req, resultMap);
		if (ts == null) {
			blankerror = 1;
			resultMap.put("x_start_date_err", "*");
		}
		else resultMap.put("x_start_date_err", "");
		// Blankness is checked before converting because the end date is optional. A null
		// timestamp is an error only if at least one end field holds text; with all six blank, the
		// error is cleared.
		boolean allblank = check_for_all_blanks("x_end");
		ts = dt.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE", "x_end_SECOND", "x_end_AMPM", req, resultMap);
		if ((ts == null) && (!allblank)) {
			blankerror = 1;
			resultMap.put("x_end_date_err", "*");
		}
		else resultMap.put("x_end_date_err", "");
		if (blankerror == 0) {
			created = true;
			create_comp = new Createcompanies();
			String result = null;
			// A null getresult() counts as success and null is returned. A non-null result is
			// shown through the "specific" message. If serve throws, the error is logged and its
			// text becomes the message argument of the redisplayed form.
			try {
				create_comp.serve(req, resp, servlet);
				result = create_comp.getresult();
				if (result == null)
					created = false;
			}
			catch (Exception e) {
				Logger.error(CLASS_ID, "Company creation failed... ", e);
				result = e.toString();
			}
			if (created == false) {
				return (null);
			}
			// Rebuilds the form inputs so the result message is shown over the user's own entries.
			HashMap inmap = put_back_in_date("x_end", resultMap);
			dt.dateToHtml(".x_end_date", "x_end", inmap);
			inmap = put_back_in_date("x_start", inmap);
			dt.dateToHtml(".x_start_date", "x_start", inmap);
			String ldapxx[] = getStringParameterValues("x_ldap_info");
			// x_ldap_info may be absent, so it is null-checked; x_comments and search_name are
			// read through index 0 directly.
			if (ldapxx != null) {
				inmap.put("x_ldap_info", ldapxx[0]);
			}
			ldapxx = getStringParameterValues("x_comments");
			inmap.put("x_comments", ldapxx[0]);
			ldapxx = getStringParameterValues("search_name");
			inmap.put("search_name", ldapxx[0]);
			Vector listVector = new Vector();
			String gcval1[] = getStringParameterValues("x_connection_model");
			for (int i = 0; i < dbVector.size(); i++) {
				HashMap listMap = new HashMap();
				listMap.put("x_connection_model", dbVector.elementAt(i));
				listMap.put("val", dbcodeVector.elementAt(i));
				// Marks the option whose lookup code equals the submitted code; options that don't
				// match get no select key at all.
				if (gcval1[0].equals((String)dbcodeVector.elementAt(i))) {
					listMap.put("x_connection_model_select", "selected");
				}
				listVector.add(listMap);
			}
			HashMap[] results = new HashMap[listVector.size()];
			listVector.copyInto(results);
			inmap.put("list_x_connection_model", results);
			listVector = new Vector();
			gcval1 = getStringParameterValues("x_systemi_db_type");
			for (int i = 0; i < typeVector.size(); i++) {
				HashMap listMap = new HashMap();
				listMap.put("x_systemi_db_type", (String)typeVector.elementAt(i) + ", " + "Version: " + (String)versionVector.elementAt(i));
				listMap.put("val", (String)typeVector.elementAt(i) + "," + (String)versionVector.elementAt(i));
				// Compares the submitted value with the same "type,version" string used as the
				// option's val, so "DB,2" selects the "DB, Version: 2" option.
				if (gcval1[0].equals((String)typeVector.elementAt(i) + "," + (String)versionVector.elementAt(i))) {
					listMap.put("x_systemi_db_type_select", "selected");
				} else {
					listMap.put("x_systemi_db_type_select", "");
				}
				listVector.add(listMap);
			}
			results = new HashMap[listVector.size()];
			listVector.copyInto(results);
			inmap.put("list_x_systemi_db_type", results);
			int rel_1 = 0;
			// si_relationships holds neither date key, so all nine fields are copied back with
			// their submitted first values.
			while (rel_1 < si_relationships.length) {
				if ((!si_relationships[rel_1].equals("x_end_date")) && (!si_relationships[rel_1].equals("x_start_date"))) {
					gcval = getStringParameterValues(si_relationships[rel_1]);
					inmap.put(si_relationships[rel_1], gcval[0]);
				}
				rel_1++;
			}
			// The "specific" resource pattern receives result as its single argument.
			inmap.put("err_alert", MessageFormat.format(this.getResource().getString("specific"), (Object[])new String[] { result }));
			return inmap;
		}
		// Validation failed: the form is rebuilt the same way as above, but with the generic
		// "general" message.
		HashMap inmap = put_back_in_date("x_end", resultMap);
		dt.dateToHtml(".x_end_date", "x_end", inmap);
		inmap = put_back_in_date("x_start", inmap);
		dt.dateToHtml(".x_start_date", "x_start", inmap);
		String ldapxx[] = getStringParameterValues("x_ldap_info");
		if (ldapxx != null) {
			inmap.put("x_ldap_info", ldapxx[0]);
		}
		ldapxx = getStringParameterValues("x_comments");
		inmap.put("x_comments", ldapxx[0]);
		ldapxx = getStringParameterValues("search_name");
		inmap.put("search_name", ldapxx[0]);
		Vector listVector = new Vector();
		String gcval1[] = getStringParameterValues("x_connection_model");
		for (int i = 0; i < dbVector.size(); i++) {
			HashMap listMap = new HashMap();
			listMap.put("x_connection_model", dbVector.elementAt(i));
			listMap.put("val", dbcodeVector.elementAt(i));
			if (gcval1[0].equals((String)dbcodeVector.elementAt(i))) {
				listMap.put("x_connection_model_select", "selected");
			}
			listVector.add(listMap);
		}
		HashMap[] results = new HashMap[listVector.size()];
		listVector.copyInto(results);
		inmap.put("list_x_connection_model", results);
		listVector = new Vector();
		gcval1 = getStringParameterValues("x_systemi_db_type");
		for (int i = 0; i < typeVector.size(); i++) {
			HashMap listMap = new HashMap();
			listMap.put("x_systemi_db_type", (String)typeVector.elementAt(i) + ", " + "Version: " + (String)versionVector.elementAt(i));
			listMap.put("val", (String)typeVector.elementAt(i) + "," + (String)versionVector.elementAt(i));
			if (gcval1[0].equals((String)typeVector.elementAt(i) + "," + (String)versionVector.elementAt(i))) {
				listMap.put("x_systemi_db_type_select", "selected");
			} else {
				listMap.put("x_systemi_db_type_select", "");
			}
			listVector.add(listMap);
		}
		results = new HashMap[listVector.size()];
		listVector.copyInto(results);
		inmap.put("list_x_systemi_db_type", results);
		int rel_1 = 0;
		while (rel_1 < si_relationships.length) {
			if ((!si_relationships[rel_1].equals("x_end_date")) && (!si_relationships[rel_1].equals("x_start_date"))) {
				gcval = getStringParameterValues(si_relationships[rel_1]);
				inmap.put(si_relationships[rel_1], gcval[0]);
			}
			rel_1++;
		}

		inmap.put("err_alert", this.getResource().getString("general"));
		return inmap;
	}

	String getTemplateName()
	{
		return "sysadmin_create_company_template.htm";
	}

	/**
	 * Returns to Managecompanies with the search name URL-encoded and the page passed as
	 * submitted, so the list reopens where the user left it; getCancelPage builds the same URL.
	 */
	String getSubmitPage()
	{
		return "Managecompanies?x_search_name=" + com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name")) + "&page=" + getStringParameterValue("page");
	}

	String getCancelPage()
	{
		return "Managecompanies?x_search_name=" + com.fendatix.util.HttpUtils.urlEncode(getStringParameterValue("search_name")) + "&page=" + getStringParameterValue("page");
	}

	/**
	 * Order matters to the validation loop. x_enterprise_url and x_port come right after
	 * x_domain_name, and x_workers comes after x_systemi_db_name, so each of these three is
	 * checked against the value the field before it left in gcval. Port and workers also get
	 * separate numeric checks later.
	 */
	private String si_relationships[] = { "x_enterprise_name", "x_domain_name", "x_enterprise_url", "x_port", "x_systemi_host_name", "x_systemi_db_name", "x_workers", "x_mail_host_name", "x_mail_user_name" };
}
