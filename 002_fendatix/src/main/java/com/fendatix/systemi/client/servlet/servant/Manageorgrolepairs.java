/*
 * Builds the data map for the org role pairs list page, with optional filters on organization
 * entity name and role name. A correlated subquery counts the users assigned to each pair, and
 * that count picks the edit image the row shows. The page number, the search echoes and the
 * scroller handling work as on the other list pages. The kept rows are stored under "orgrolepair",
 * and a failure is logged and turned into a localized alert.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is to handle the incoming request for Org Role Pairs master data entry.
 * This produces data records to be shown in the list.
 */
public class Manageorgrolepairs extends BaseFormProcessor {

	private ScrollHelper scroller;

	private String CLASS_ID = "Manageorgrolepairs";

	public Manageorgrolepairs() {
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	HashMap producePageData() {
		HashMap data = new HashMap();
		data.put("APP_ADM", "_on");
		data.put("error_alert","");

		Connection conn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		DateConvFactory.getInstance("DATE_ONLY");
		ArrayList al = null;
		HashMap rd = null;

		// Restricts the query to the enterprise held in the session under "enterpriseid".
		int temp_enterprise_id = ((Integer) getSession().getValue("enterpriseid")).intValue();
		String page = "1";
		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
			data.put("page", page);
		}
		String dummy1=getStringParameterValue("search1");
		if (dummy1 == null) {
			dummy1 ="";
		}
		String searchName1 = dummy1;
		data.put("Search1", dummy1);

		String dummy2=getStringParameterValue("search2");
		if (dummy2 == null) {
			dummy2 ="";
		}
		String searchName2 = dummy2;
		data.put("Search2", dummy2);


		String diff = "";

		String cpage = "";

		// An absent or empty page parameter means page 1. Otherwise the scroller takes the page
		// from the request, and cpage is copied into each row.
		if (getStringParameterValue("page") == null) {
			scroller.setPage(1);
			cpage = "1";
		} else if (getStringParameterValue("page").equals("")) {
			scroller.setPage(1);
			cpage = "1";
		} else {
			scroller.setPage(req);
			cpage = getStringParameterValue("page");
		}

		// Both search terms are encoded into the paging string, so moving between pages keeps both
		// filters active. The random suffix makes the string differ on each request.
		diff = new StringBuffer().append("&").append("search1=").append(HttpUtils.urlEncode(dummy1)).append("&").append("search2=").append(HttpUtils.urlEncode(dummy2)).toString();
		diff = new StringBuffer().append(diff).append("&random=").append(UNIQUE_GEN.nextInt()).toString();
		data.put(".customizer", diff);

		// USER_COUNT counts the users in SI_USER_ORG_ROLES_V that match each pair's ORG_ROLE_ID.
		String str="select ORG_ROLE_ID,ORG_ENTITY_NAME, ROLE_NAME,(select count(USER_ID) from SI_USER_ORG_ROLES_V b where b.ORG_ROLE_ID =a.ORG_ROLE_ID) USER_COUNT  from SI_ORG_ROLE_PAIRS_V a where ENTERPRISE_ID="+temp_enterprise_id;
		// Each filter adds its own placeholder, entity name first and role name second, and the
		// binds below must follow the same order.
		if(dummy1.length()>0){
			str=str + " and upper(ORG_ENTITY_NAME) like upper(?)";
		}
		if(dummy2.length()>0){
			str=str + " and upper(ROLE_NAME) like upper(?)";
		}
		String resort = " order by  CREATION_DATE DESC";
		str = str + resort;
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			prep = SQLHelper.prepareStatement(conn, str);
			if (prep != null) {
				// paramIndex counts only the placeholders actually added. With only a role name
				// given, the role name binds to index 1.
				int paramIndex = 1;
				if (dummy1.length() > 0) {
					prep.setString(paramIndex++, searchName1);
				}
				if (dummy2.length() > 0) {
					prep.setString(paramIndex++, searchName2);
				}
				rs = SQLHelper.executeQuery(conn, prep);
				al = new ArrayList();
				while (rs.next()) {

					if (scroller.next()) {
						rd = new HashMap();
						rd.put(":search_name1", dummy1);
						rd.put(":search_name2", dummy2);
						rd.put("page", cpage);
						rd.put("org_role_id",rs.getString("ORG_ROLE_ID"));
						rd.put("org_entity_name",rs.getString("ORG_ENTITY_NAME"));
						rd.put("org_role_name",rs.getString("ROLE_NAME"));
						rd.put(":org_entity_name",rs.getString("ORG_ENTITY_NAME"));
						rd.put(":org_role_name",rs.getString("ROLE_NAME"));

						int userCount = rs.getInt("USER_COUNT");
						// With no users the row gets the 60x9 assign image, otherwise the 18x15
						// pencil. The value closes a quoted attribute and then adds width, height
						// and border, so the template must insert it right after an opening quote.
						if(userCount == 0){
							rd.put(".editusers","assign_now.gif\" width=60 height=9 border=\"0\" ");
						}else{
							rd.put(".editusers","new_pencil.gif\" width=18 height=15 border=\"0\" ");
						}

						applyUniqueId(rd);
						triggerRowColor(rd);
						al.add(rd);
					}

				}

				data.put("orgrolepair", al);
				// Runs only when a statement was prepared, so on an early failure the list and
				// paging keys are absent.
				scroller.apply(data, diff);
			}
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQLException:" + e.getMessage(), null);
			// Logged and replaced by the localized alert; the partly filled map is still returned.
			data.put("error_alert", this.getResource().getString("error_alert"));
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
			data.put("error_alert", this.getResource().getString("error_alert"));
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(prep);
			returnConnection(conn);
		}
		return data;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "org_manage_orgrolepairs_template.htmp";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	protected Object[] getAllowences() {
		return Appsetup.ALLOWED_RESPS;
	}
}
