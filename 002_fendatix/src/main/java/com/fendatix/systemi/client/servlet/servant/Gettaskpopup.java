/*
 * Fills a popup listing the active tasks of the session's enterprise, optionally narrowed by a
 * case-insensitive LIKE on task name. producePageData runs one parameterised query, then turns
 * each row into a map holding the name, a short description and a rollover description. The
 * connection, statement and result set are kept in fields shared by the two try blocks.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Gettaskpopup extends BaseFormProcessor {

	private Connection connection;
	PreparedStatement csmt = null;
	ResultSet rs = null;
	
	public Gettaskpopup () { this.setPopup(true); }

	HashMap producePageData() {

		HashMap m= getSessionData();
		m.put("ALR_MNG","_on");
		String[] se = getStringParameterValues("search_name");
		try {
			connection = getDefaultConnection("Gettaskpopup", false);
			String we = "select task_name, task_description  from si_task_edit_active_v where enterprise_id=?";
			// The search text goes to LIKE unchanged, so the user's own % and _ act as wildcards;
			// an empty string counts as no search.
			boolean hasSearch = (se !=null)&& (se[0].length() >0);
			if(hasSearch){
				we = we + " and upper(task_name)"+" like upper(?)";
					m.put("search_name", se[0]);
					m.put(":search_name", se[0]);
			}  	
			csmt = connection.prepareStatement(we);
			csmt.setString(1, getSession().getValue("enterpriseid").toString());
			if (hasSearch) {
				csmt.setString(2, se[0]);
			}
			rs = csmt.executeQuery();
		} catch (Exception e) {
			m.put("err_alert", e);
			m.put("loop", new HashMap[0]);
			if (se !=null) m.put("search_name", se[0]);
			SQLHelper.closeStatement(csmt);
			returnConnection(connection);
			return m;
		}
		HashMap ms = new HashMap();
		Vector stv = new Vector();
		try {
			
			while (rs.next()) {
				ms = new HashMap();
				ms.put("tname", rs.getString("task_name"));
				ms.put("tvalue", rs.getString("task_name"));
				String tmp = "";
				String tmps = "";
					if(rs.getString("task_description")!=null)
						{ tmp = rs.getString("task_description").trim();}
					// Descriptions over 36 characters are cut for the short column, so a
					// 50-character text shows its first 36 plus '...', while the full trimmed text
					// goes through EscapeHelper for the rollover.
					if(tmp.length()>36)
						tmps = tmp.substring(0,36) + "...";
					else tmps = tmp;
				String mstr = EscapeHelper.rolloverString(tmp);
				ms.put("tdescriptionshort", tmps); 
				ms.put("tdescription", mstr); 
				stv.add(ms);
				triggerRowColor(ms);
				}
			rs.close();
			csmt.close();

		} catch (SQLException e) {
			m.put("err_alert", e);
		} finally {
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs);
		}
		
		HashMap[] store = new HashMap[stv.size()];
		stv.copyInto(store);
		m.put("loop", store);
		if (se !=null) m.put("search_name", se[0]);
		returnConnection(connection);
		return m;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "alertmgr_task_search_popup_template.htm";
	}

	String getSubmitPage() {
		return "";
	}

	String getCancelPage() {
		return "";
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}

}
