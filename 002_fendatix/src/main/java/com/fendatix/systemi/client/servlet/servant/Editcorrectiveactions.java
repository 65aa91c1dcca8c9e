/*
 * Builds the data map behind an edit form for a corrective action and checks the form when it is
 * submitted. producePageData reads the action's row and its action type, then fills fields for
 * that type: an application pick list for type 6, or shell connection values and a security pick
 * list for type 7. The helpers share the connection and the rs/pstmt fields with producePageData,
 * so they must run inside its try block while the connection is open and rs is on the fetched row.
 * validateFormData checks the submitted values and passes the save to Createcorrectiveactions.
 * When the save fails or a check fails, it rebuilds the same map from the request, using the
 * option lists that the helpers cached in session data.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public class Editcorrectiveactions extends BaseFormProcessor {
	private Connection connection;
	
    /**
     * These statements and result sets are fields so that the finally block in producePageData can
     * close those opened by put_params, put_poplists, find_type and put_list as well as its own.
     */
    ResultSet rs = null, rs1=null, rs2=null, rs3=null, rs4=null, rs5=null;
	PreparedStatement pstmt=null, pstmt1=null, pstmt2=null, pstmt3=null, pstmt4=null, pstmt5=null;
	
	/**
	 * These request fields must be non-empty for a type 7 (shell) action; the port is checked on
	 * its own as a number.
	 */
	private String[] si_relationships = {"x_user_name", "x_password", "x_host"};

	public Editcorrectiveactions(){
		setUseWrapper(true);
	}

	HashMap producePageData() {

		HashMap temp_hd = getSessionData();
		// Empties the shared session map before refilling it, so keys from an earlier request do
		// not carry over; validateFormData later reads the cached option vectors back from this
		// same map.
		temp_hd.clear();

		temp_hd.put("title", "Welcome to SYSTEMi Sys Admin Edit Companies");
		temp_hd.put("ALR_MNG", "_on");
				
		String temp_userid   =  getSession().getValue("userid").toString();
		String temp_enterpid =  getSession().getValue("enterpriseid").toString();	// not being used

		temp_hd.put("helppage", "Edit_Action_Details.htm");
		temp_hd.put("x_updated_by", temp_userid); 
		temp_hd.put("x_created_by", temp_userid); 

		temp_hd.put("search_name", getStringParameterValue("search_name"));
		temp_hd.put("page", getStringParameterValue("page"));

		temp_hd.put("x_action_id", getStringParameterValue("x_action_id"));
		temp_hd.put("x_action_name", getStringParameterValue("x_action_name"));

		try {
			connection = super.getDefaultConnection("Editactions", false);

			String mysql = "select "
				+ " application_id, application_name,"
				+ " program_name, parameter_flag, comments, "
				+ " SHELL_USERNAME, SHELL_PASSWORD , SHELL_HOST, SHELL_PORT, SHELL_SECURITY_DESC, SHELL_SECURITY_CODE "
				+ " from si_corrective_actions_v "
				+ " where corrective_action_id=?";
			pstmt = connection.prepareStatement(mysql);
			// The row is selected by x_corrective_action_id, while the action type below comes
			// from x_action_id; the two come from separate request values.
			pstmt.setString(1, getStringParameterValue("x_corrective_action_id"));
			rs = pstmt.executeQuery();

			int i=0;
			Vector myvec = new Vector();

			// find_type uses the connection field, so it must come after the connection is
			// obtained above; a result of 0 means no row was found or the query failed, and 0
			// matches neither type-specific case.
			int myans = find_type(getStringParameterValue("x_action_id"));
			temp_hd.put("action_type", myans + "");
			temp_hd.put("action_type_name", find_type_name(myans, connection));

			// A matching row gives the stored values; with no row, the else branch fills blank
			// defaults and leaves no option pre-selected.
			if(rs.next()) {	
				HashMap fields = new HashMap();
				temp_hd.put("x_corrective_action_id", getStringParameterValue("x_corrective_action_id"));
				fields.put("x_program_name", rs.getString("program_name"));
				fields.put("x_comments", rs.getString("COMMENTS"));
				// put_params reads the current rs row and writes parameter slots into temp_hd, so
				// it has to run after rs.next() has returned true.
				temp_hd = put_params(temp_hd, fields);
				switch(myans) {
					case 6:
						fields = put_poplists(temp_hd, fields, true);
						break;
					case 7:
						fields.put("x_user_name", rs.getString("SHELL_USERNAME"));
						fields.put("x_password", rs.getString("SHELL_PASSWORD"));
						fields.put("x_host", rs.getString("SHELL_HOST"));
						fields.put("x_port", rs.getString("SHELL_PORT"));
						fields = put_list(temp_hd, fields, rs.getString("SHELL_SECURITY_CODE"));
						break;
				}
				myvec.add(fields);
			} else {
				HashMap fields = new HashMap();
				fields.put("x_program_name", "");
				fields.put("x_comments", "");
				switch(myans) {
					case 6:
						fields = put_poplists(temp_hd, fields, false);
						break;
					case 7:
						fields.put("x_user_name", "");
						fields.put("x_password", "");
						fields.put("x_host", "");
						fields.put("x_port", "");
						fields = put_list(temp_hd, fields, "");
						break;
				}
				myvec.add(fields);
			}
			// Stored under a key built from the type, for example type 7 gives "7field", an array
			// holding the one fields map; validateFormData writes the same key when it re-renders.
			HashMap tempary[] = new HashMap[myvec.size()];
			myvec.copyInto(tempary);
			temp_hd.put(myans + "field", tempary);
		} catch (SQLException e) {
			// The exception object itself is stored as the alert, so the page receives whatever
			// the exception prints as.
			temp_hd.put("err_alert", e);
		} catch (Exception exp) {
			temp_hd.put("err_alert", exp);
		} finally {
			SQLHelper.closeStatement(pstmt1);
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(pstmt3);
			SQLHelper.closeResultSet(rs3);
			SQLHelper.closeStatement(pstmt2);
			SQLHelper.closeResultSet(rs2);
			SQLHelper.closeStatement(pstmt);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt4);
			SQLHelper.closeResultSet(rs4);
			SQLHelper.closeStatement(pstmt5);
			SQLHelper.closeResultSet(rs5);
			super.returnConnection(connection);
		}

		return temp_hd;
	}

	HashMap put_params(HashMap temp_hd, HashMap fields) {
		try {

			// A null flag becomes "", so none of the three equals checks throws and no option is
			// marked; "-1", "Y" and "N" each select one of the three flag options.
			String myflag = rs.getString("parameter_flag");
			if(myflag == null) myflag = "";
			if(myflag.equals("-1"))  fields.put("x_parameter_flag_b_select", "selected");  else fields.put("x_parameter_flag_b_select", "");

			if(myflag.equals("Y")) {
				fields.put("x_parameter_flag_w_select", "selected");

				String mysql = "select PARAMETER_NAME,PARAMETER_TYPE,PARAMETER_MODE,DEFAULT_VALUE, SEQUENCE_NUMBER from si_corr_action_parameters_v where corrective_action_id=?";
				pstmt3 = connection.prepareStatement(mysql);
				pstmt3.setString(1, getStringParameterValue("x_corrective_action_id"));
				rs3 = pstmt3.executeQuery();
				while(rs3.next()) {
					// Each parameter row is keyed by its sequence number, e.g. SEQUENCE_NUMBER 2
					// fills x_parm_name2, x_parm_type2, x_parm_mode2 and x_parm_value2; these are
					// the same slots that validateFormData refills for 1 to 5.
					temp_hd.put("x_parm_name" + rs3.getString("SEQUENCE_NUMBER") , rs3.getString("PARAMETER_NAME"));
					temp_hd.put("x_parm_type" + rs3.getString("SEQUENCE_NUMBER") , rs3.getString("PARAMETER_TYPE"));
					temp_hd.put("x_parm_mode" + rs3.getString("SEQUENCE_NUMBER") , rs3.getString("PARAMETER_MODE"));
					temp_hd.put("x_parm_value" + rs3.getString("SEQUENCE_NUMBER") , rs3.getString("DEFAULT_VALUE"));
				}
			} else 
				fields.put("x_parameter_flag_w_select", "");

			if(myflag.equals("N")) fields.put("x_parameter_flag_o_select", "selected"); else fields.put("x_parameter_flag_o_select", "");
		} catch (SQLException e) {
			Logger.debug("actions: ", e.toString(), null);
		} catch (Exception exp) {
			Logger.debug("actions: ", exp.toString(), null);
		}

		return temp_hd;
	}


	/**
	 * Returns the action_type of the given action id; when there is no row, rs4.next() is false
	 * and getInt throws, which is caught and leaves 0.
	 */
	int find_type(String val) {
		int myans=0;
		try {
			String mysql = "select action_type from si_action_edit_v where action_id=?";
			pstmt4 = connection.prepareStatement(mysql);
			pstmt4.setString(1, val);
			rs4 = pstmt4.executeQuery();
			rs4.next();
			myans = rs4.getInt("action_type");
		} catch (SQLException e) {
		} catch (Exception exp) {
		}

		return myans;
	}

	/**
	 * Looks up the display meaning for an action type number among the ACTION_TYPE lookups,
	 * returning "" when no code matches or the query fails.
	 */
	String find_type_name(int i, Connection c) {
		String ret_val="";
		String query = "select lookup_code, meaning from si_lookups where lookup_type=?";
		Vector myvec = new Vector();
		Vector mybevec = new Vector();

		PreparedStatement pstmt = null; ResultSet rs = null;
		try {
			pstmt = c.prepareStatement(query);
			pstmt.setString(1, "ACTION_TYPE");
			rs = pstmt.executeQuery();
			
			while (rs.next()) {
				myvec.add(rs.getString("meaning"));
				mybevec.add(rs.getString("lookup_code"));
			}
			for(int x=0; x<mybevec.size(); x++) 
				if(mybevec.elementAt(x) != null && Integer.valueOf(mybevec.elementAt(x).toString()).intValue() == i) {
					ret_val=myvec.elementAt(x).toString();
					break;
				}
		} catch (SQLException e) {
			Logger.debug("actions: ", e.toString(), null);
		} finally {
			// This method uses its own local statement and result set, which shadow the fields, so
			// it closes them here itself.
			try {
				if (pstmt != null)
					pstmt.close();
			} catch (SQLException e) { }
			try {
				if (rs != null)
					rs.close();
			} catch (SQLException e) { }
		}
		return ret_val;
	}

	/**
	 * Builds the application options for type 6: a "Select one..." entry with code "0", then one
	 * entry per active application of the session's enterprise.
	 */
	HashMap put_poplists(HashMap hd, HashMap fields, boolean flg) {
		Vector dbtvector = new Vector();
		Vector dbtcodevector = new Vector();

		try {
			String enterpriseId =  getSession().getValue("enterpriseid").toString();
			// The enterprise id from the session is placed directly into the SQL text rather than
			// bound as a parameter.
			String mysql = "select application_name, application_id from si_ent_applications_active_v where enterprise_id=" + enterpriseId;
			pstmt2 = connection.prepareStatement(mysql);
			rs2 = pstmt2.executeQuery();

			Vector myvec = new Vector();
			dbtvector.add("Select one...");
			// Code "0" marks the placeholder; validateFormData reports an error when
			// x_application_id is still "0".
			dbtcodevector.add("0");
			while(rs2.next()) {
				dbtvector.add(rs2.getString("application_name"));
				dbtcodevector.add(rs2.getString("application_id"));
			}
			for(int x=0; x<dbtvector.size(); x++) {
				HashMap temp_hb = new HashMap();
				temp_hb.put("x_application_id", dbtvector.elementAt(x));
				temp_hb.put("val", dbtcodevector.elementAt(x));
				// flg is true only when producePageData found a row, because this reads
				// application_id from rs; with false, no entry is marked selected.
				if(flg && rs.getString("application_id") != null && rs.getString("application_id").equals((String)dbtcodevector.elementAt(x))) {
					temp_hb.put("x_application_id_select", "selected");
				}
				myvec.add(temp_hb);
			}

			HashMap tempary[] = new HashMap[myvec.size()];
			myvec.copyInto(tempary);
			fields.put("list_x_application_id", tempary);
			// The labels and codes are cached in session data so that put_back_list can rebuild
			// the same list after a failed submit without querying again.
			hd.put("dbtcodevector", dbtcodevector);
			hd.put("dbtvector", dbtvector);

		} catch (SQLException e) {
			Logger.debug("actions: ", e.toString(), null);
		} catch (Exception exp) {
			Logger.debug("actions: ", exp.toString(), null);
		}

		return fields;
	}

	/**
	 * Builds the shell security options from the CORR_ACTION_SHELL_SECURITY lookups and marks the
	 * entry whose code equals sel_code; a null sel_code marks none.
	 */
	HashMap put_list(HashMap hd, HashMap fields, String sel_code) {
		Vector secvector = new Vector();
		Vector seccodevector = new Vector();

		try {
			pstmt5 = connection.prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=?");
			pstmt5.setString(1, "CORR_ACTION_SHELL_SECURITY");
			rs5 = pstmt5.executeQuery();
			Vector list_val = new Vector();
			int ctr=0;
			while(rs5.next()) {
				secvector.add(rs5.getString("meaning"));
				seccodevector.add(rs5.getString("lookup_code"));
				ctr++;
			}
			for(int x=0; x<secvector.size(); x++) {
				HashMap temp_hb = new HashMap();
				temp_hb.put("x_security", secvector.elementAt(x));
				temp_hb.put("val", seccodevector.elementAt(x));
				if(sel_code != null && sel_code.equals((String)seccodevector.elementAt(x))) {
					temp_hb.put("x_security_select", "selected");
				}
				list_val.add(temp_hb);
			}

			HashMap tempary[] = new HashMap[list_val.size()];
			list_val.copyInto(tempary);

			fields.put("list_x_security", tempary);
			// Cached for the type 7 re-render in validateFormData, in the same way as the
			// application vectors.
			hd.put("seccodevector", seccodevector);
			hd.put("secvector", secvector);

		} catch (SQLException e) {
			Logger.debug("actions: ", e.toString(), null);
		} catch (Exception exp) {
			Logger.debug("actions: ", exp.toString(), null);
		}

		return fields;
	}

	/**
	 * Rebuilds an option list from cached label and code vectors, marking the entry whose code
	 * equals the submitted value of fld_name; each entry gets a select key, "" when unmatched. If
	 * a vector is absent from the session, the resulting exception is caught and recorded as
	 * err_alert in the map passed in.
	 */
	HashMap put_back_list(HashMap temp_hd, Vector dbtvector, Vector dbtcodevector, String fld_name) {
		Vector list_val = new Vector();
		String rd_val = "";

		try {
			rd_val = getStringParameterValue(fld_name);
			for(int x=0; x<dbtvector.size(); x++) {
				HashMap temp_hb = new HashMap();
				temp_hb.put(fld_name, dbtvector.elementAt(x));
				temp_hb.put("val", dbtcodevector.elementAt(x));
				if(rd_val.equals((String)dbtcodevector.elementAt(x))) {
					temp_hb.put(fld_name + "_select", "selected");
				} else {
					temp_hb.put(fld_name + "_select", "");
				}
				list_val.add(temp_hb);
			}

			HashMap tempary[] = new HashMap[list_val.size()];
			list_val.copyInto(tempary);

			// For example, fld_name "x_security" yields the key "list_x_security", the same key
			// put_list uses, so the template reads either source the same way.
			temp_hd.put("list_" + fld_name, tempary);
		} catch (Exception exp) {
			temp_hd.put("err_alert", "" + exp); 
		}
		return temp_hd;
	}

    HashMap validateFormData() {
        HashMap temp_hd = getSessionData();
        Vector dbtvector = (Vector) temp_hd.get("dbtvector"), dbtcodevector = (Vector) temp_hd.get("dbtcodevector"),
			secvector = (Vector) temp_hd.get("secvector"), seccodevector = (Vector) temp_hd.get("seccodevector");
		Vector ary=new Vector();
		HashMap fields = new HashMap();
        boolean isError=false;
		int myans=0;

		// Each failed check sets a "*" marker under the field name plus "_err" and flags the form
		// as in error; the other checks still run, so every bad field is marked.
		String mys[] = getStringParameterValues("x_program_name");   if(mys[0].equals("")) {isError=true;  fields.put("x_program_name_err", "*");} else fields.put("x_program_name_err", "");
		String mystr = getStringParameterValue("x_parameter_flag");   if(mystr.equals("-1")) {isError=true;  fields.put("x_parameter_flag_err", "*");} else fields.put("x_parameter_flag_err", "");

		// action_type was stored as a string by producePageData, so validation depends on that
		// page having been built first in this session.
		myans = Integer.parseInt((String)temp_hd.get("action_type"));
		switch(myans) {
			case 6:		if(getStringParameterValue("x_application_id").equals("0"))  {  isError=true; fields.put("x_application_id_err", "*"); } else   fields.put("x_application_id_err", "");
						break;
			case 7:		for(int nrshell=0; nrshell< si_relationships.length; nrshell++) {
							if(getStringParameterValues(si_relationships[nrshell])[0].equals(""))  {   isError=true; fields.put(si_relationships[nrshell]+"_err", "*"); } else  fields.put(si_relationships[nrshell]+"_err", "");
						}
						mys = getStringParameterValues("x_port");
						if(mys != null){
							try {
								// The port must parse as an int: "22" passes, while "" or "abc"
								// sets the port error.
								Integer.parseInt(mys[0]);
								fields.put("x_port_err", "");
							} catch(NumberFormatException e) {
								isError=true;
								fields.put("x_port_err", "*");
							}
 						}
						break;
		}

		if (!isError) { 
			String err_msg = null;
			boolean isSpec = false; // specific error
            Createcorrectiveactions cmp = new Createcorrectiveactions();
            // The save is passed to Createcorrectiveactions with the same request; a null result
            // from getresult counts as success, and a thrown exception becomes the error message.
            try {cmp.serve(req, resp, servlet); err_msg = cmp.getresult(); if(err_msg==null) isSpec=true;} catch (Exception e) {err_msg = e.toString();}
			// Null is this method's success result; every other path returns the refilled session
			// map so that the form is shown again.
			if(isSpec) return null;
			else  {  ///// as if fetched from db
                fields.put("x_comments", getStringParameterValues("x_comments")[0]);
                fields.put("x_program_name", getStringParameterValues("x_program_name")[0]);
				mystr = getStringParameterValue("x_parameter_flag");
				if(mystr.equals("-1"))  fields.put("x_parameter_flag_b_select", "selected");  else fields.put("x_parameter_flag_b_select", "");
				if(mystr.equals("Y")) fields.put("x_parameter_flag_w_select", "selected");  else fields.put("x_parameter_flag_w_select", "");
				if(mystr.equals("N")) fields.put("x_parameter_flag_o_select", "selected");  else fields.put("x_parameter_flag_o_select", "");
				// Copies the submitted values for parameter slots 1 to 5 back into the map, so the
				// re-shown form keeps what the user typed.
				for(int x=1; x<=5; x++) {
					temp_hd.put("x_parm_name" + new Integer(x).toString(),  getStringParameterValue("x_parm_name" + new Integer(x).toString()));
					temp_hd.put("x_parm_type" + new Integer(x).toString(),  getStringParameterValue("x_parm_type" + new Integer(x).toString()));
					temp_hd.put("x_parm_mode" + new Integer(x).toString(),  getStringParameterValue("x_parm_mode" + new Integer(x).toString()));
					temp_hd.put("x_parm_value" +new Integer(x).toString(),  getStringParameterValue("x_parm_value" + new Integer(x).toString()));
				}

				switch(myans) {
					case 6:	fields = put_back_list(fields, dbtvector, dbtcodevector,"x_application_id"); break;
					case 7: 	fields.put("x_user_name", getStringParameterValue("x_user_name"));
								fields.put("x_password", getStringParameterValue("x_password"));
								fields.put("x_host", getStringParameterValue("x_host"));
								fields.put("x_port", getStringParameterValue("x_port"));
								fields = put_back_list(fields, secvector, seccodevector,"x_security");  break;
				}

				// The "specific" resource pattern is filled with the save's message, e.g. a
				// pattern containing {0} shows err_msg in its place.
				temp_hd.put("err_alert", MessageFormat.format(getResource().getString("specific"),err_msg));
				//// Vector has multiple objects of HashMap. each hashmap represents a row. each row has multiple fieldnames and values
				ary.add(fields);
				HashMap tempary[] = new HashMap[ary.size()];
				ary.copyInto(tempary);
				temp_hd.put(myans + "field", tempary);
				return temp_hd;
			}
		} else {
			// The validation-failure path rebuilds the same fields as the save-failure path above;
			// the difference is that it shows the "general" message.
			fields.put("x_comments", getStringParameterValues("x_comments")[0]);
			fields.put("x_program_name", getStringParameterValues("x_program_name")[0]);

			mystr = getStringParameterValue("x_parameter_flag");
			if(mystr.equals("-1"))  fields.put("x_parameter_flag_b_select", "selected");  else fields.put("x_parameter_flag_b_select", "");
			if(mystr.equals("Y")) fields.put("x_parameter_flag_w_select", "selected");  else fields.put("x_parameter_flag_w_select", "");
			if(mystr.equals("N")) fields.put("x_parameter_flag_o_select", "selected");  else fields.put("x_parameter_flag_o_select", "");

			for(int x=1; x<=5; x++) {
				temp_hd.put("x_parm_name" + new Integer(x).toString(),  getStringParameterValue("x_parm_name" + new Integer(x).toString()));
				temp_hd.put("x_parm_type" + new Integer(x).toString(),  getStringParameterValue("x_parm_type" + new Integer(x).toString()));
				temp_hd.put("x_parm_mode" + new Integer(x).toString(),  getStringParameterValue("x_parm_mode" + new Integer(x).toString()));
				temp_hd.put("x_parm_value" +new Integer(x).toString(),  getStringParameterValue("x_parm_value" + new Integer(x).toString()));
			}

			switch(myans) {
				case 6:	fields = put_back_list(fields, dbtvector, dbtcodevector,"x_application_id"); break;
				case 7: 	fields.put("x_user_name", getStringParameterValue("x_user_name"));
							fields.put("x_password", getStringParameterValue("x_password"));
							fields.put("x_host", getStringParameterValue("x_host"));
							fields.put("x_port", getStringParameterValue("x_port"));
							fields = put_back_list(fields, secvector, seccodevector,"x_security");  break;
			}
			// A fixed general message is used here because the "*" markers already show which
			// fields failed.
			temp_hd.put("err_alert", getResource().getString("general"));
            //// Vector has multiple objects of HashMap. each hashmap represents a row. each row has multiple fieldnames and values
			ary.add(fields);
			HashMap tempary[] = new HashMap[ary.size()];
			ary.copyInto(tempary);
			temp_hd.put(myans + "field", tempary);
			return temp_hd;
		}
    }

    String getTemplateName() {
        return "alertmgr_edit_corrective_action_details_template.htm";
    }

    String getSubmitPage() {
        // Returns to the Manageactions list with the same search and page; the search name is
        // URL-encoded, and String.valueOf turns a null value into "null".
        return "Manageactions?search_name="+HttpUtils.urlEncode(String.valueOf(getStringParameterValue("search_name")))+"&page="+getStringParameterValue("page");
    }

    String getCancelPage() {
        // Cancelling goes to the same list URL as submitting.
        return "Manageactions?search_name="+HttpUtils.urlEncode(String.valueOf(getStringParameterValue("search_name")))+"&page="+getStringParameterValue("page");
    }
}
