/*
 * Builds the data map for the parameter types list page. It first asks AppsetupHelper whether the
 * current user is an application developer, and the resulting Y or N flag is put into the page
 * data, the session and every row. It then queries the enterprise's parameter types newest first,
 * with an optional case-insensitive filter on the type name, and lets the scroller keep the
 * current page's rows under "paramtypes". Errors go under "erroralert", not under "error_alert" as
 * on the other list pages.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.AppsetupHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is to handle the incoming request for Parameter Type names Entry.
 * This produces data records to be shown in the list.
 */
public class Manageparametertypes extends BaseFormProcessor {

	private ScrollHelper scroller;

	/**
	 * Static, so every instance shares one value.
	 */
	protected static String CLASS_ID = "Manageparametertypes";


	public Manageparametertypes() {
		setUseWrapper(true);
		scroller = new ScrollHelper(10, 5);
	}

	HashMap producePageData() {
		HashMap data = new HashMap();
		data.put("erroralert", "");
		data.put("APP_ADM", "_on");

		Connection conn = null;
		PreparedStatement prep = null;
		ResultSet rs = null;
		String str="";
		String tempStr = "";
		ArrayList al = new ArrayList();
		HashMap rd = null;

		int enterprise_id = ((Integer) getSession().getValue("enterpriseid")).intValue();
		// Both session values must be Integers; the user id is needed only for the developer
		// check.
		int user_id = ((Integer) getSession().getValue("userid")).intValue();
        boolean testAppAdmin = false;

		// The page comes from the integer "page" parameter with a default of 1, not from the raw
		// request as on the other list pages.
		scroller.setPage(getIntParameterValue("page",1,0));
		// "search1", when present, overrides "search" and is echoed as "Search"; a term from
		// "search" alone is not echoed.
		String searchName = getStringParameterValue("search","",0);
		if (getStringParameterValue("search1") != null) {
			searchName = getStringParameterValue("search1");
			data.put("Search", searchName);
		}

		String page = "1";
		if (getStringParameterValue("page") != null) {
			page = getStringParameterValue("page");
			data.put("page", page);
		}

		try {
			conn = getDefaultConnection(CLASS_ID, false);
         	// Uses the same connection as the listing query, so the check runs before that query.
         	testAppAdmin = AppsetupHelper.isAppDeveloper(conn, enterprise_id, user_id);
            if(testAppAdmin) {
                data.put("application_developer", "Y");
                getSession().putValue("application_developer", "Y");
                testAppAdmin = true;
            } else {
                data.put("application_developer", "N");
                getSession().putValue("application_developer", "N");
            }

			str="select PARAMETER_TYPE_ID,PARAMETER_TYPE,TYPE_DESCRIPTION from MS_QS_PARAMETER_TYPES_V where enterprise_id="+enterprise_id;
			// The term is upper-cased in Java and compared with upper(PARAMETER_TYPE), so "rate%"
			// is bound as "RATE%" and matches names starting with rate in any case.
			if(!(searchName.equals(""))){
				str = str + " and upper(PARAMETER_TYPE) like ? ";
			}
			tempStr = " order by  CREATION_DATE DESC";
			str = str + tempStr;
			Logger.debug(CLASS_ID, "param query =="+ str, null);

			prep = SQLHelper.prepareStatement(conn, str);
			if (prep != null) {
				if(!(searchName.equals(""))){
					prep.setString(1, searchName.toUpperCase());
				}
				rs = SQLHelper.executeQuery(conn, prep);
				while (rs.next()){
					if (scroller.next()){
						rd = new HashMap();
						rd.put("ptype_id", rs.getString("PARAMETER_TYPE_ID"));
						rd.put("ptype_name", rs.getString("PARAMETER_TYPE"));
						rd.put(":search_name", searchName);
						rd.put("page", page);
						String description = rs.getString("TYPE_DESCRIPTION");
						// A null description leaves both description keys unset in the row.
						// Otherwise the summary is cut at 50 characters plus "...", as on the
						// other list pages.
						if (description != null) {
							if (description.length() > 50){
								rd.put("ptype_description",
		                              EscapeHelper.rolloverString(description));
								rd.put("ptype_descript", description.substring(0,50)+"...");
							}else{
								rd.put("ptype_description",
										EscapeHelper.rolloverString(description));
								rd.put("ptype_descript", description);
							}
						}
						tempStr = "";

                        if(testAppAdmin) {
                            rd.put("application_developer", "Y");
                        } else {
                            rd.put("application_developer", "N");
                        }

						applyUniqueId(rd);
						triggerRowColor(rd);
						al.add(rd);
					}

				}
			}
      		// The list is created up front, so "paramtypes" is set even when no statement was
      		// prepared. The paging data is applied here without a paging string.
      		data.put("paramtypes", al);
			scroller.apply(data);
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQLException:" + e.getMessage(), null);
			data.put("erroralert", this.getResource().getString("error_alert"));
			// Each handler returns the map after logging; finally still closes the statement,
			// result set and connection before the return completes.
			return data;
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception:" + e.getMessage(), null);
			data.put("erroralert", this.getResource().getString("error_alert"));
			return data;
		} finally {
			SQLHelper.closeStatement(prep);
			SQLHelper.closeResultSet(rs);
			returnConnection(conn);
		}

		return data;

	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "parameter_manage_ptypes_template.htmp";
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
