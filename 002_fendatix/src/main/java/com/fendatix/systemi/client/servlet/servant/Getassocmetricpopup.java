/*
 * Builds the data for a popup listing the metrics the logged-in user can attach to an alert, paged
 * through ScrollHelper. producePageData starts from the session data map, reads the user id from
 * the session and an optional search_name request value, and queries si_action_metrics_v. Metrics
 * that have a mode-1 parameter with no default and no action are left out. One map per row on the
 * current page goes into the loop array. The remaining methods give the base class fixed template
 * and navigation names.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

 /**
 *
 * A servant servlet  that services the GET requests for the Add Alert Manager page.
 *
 */
                                                                                                   
                                                                                                   
public class Getassocmetricpopup extends BaseFormProcessor {
                                                                                                   
    public Getassocmetricpopup() {
        setPopup(true);
    }
    // template method pattern
    // Produce page-specific data in hashtable
    HashMap producePageData() {

        Connection connection =null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        // setPage reads the requested page from the request, next decides row by row whether the
        // current row is on that page, and apply writes the paging values with queryString so page
        // links keep the search text.
        ScrollHelper scrolls = new ScrollHelper(10, 5);
                                                                                                   
         HashMap data = getSessionData();
         // Clears any error left in the session data map from an earlier request so it is not
         // shown again.
         data.put("err_alert", null);

         scrolls.setPage(req);
                                                                                                   
         // The userid attribute must be an Integer; if it is absent, intValue throws before the
         // try block and the exception leaves producePageData.
         Integer id = (Integer) getSession().getValue("userid");
         int userid = id.intValue();
                                                                                                   
         String queryString = "";
                                                                                                   
        // Only the first value of a repeated search_name parameter is used.
        String search_name[] = getStringParameterValues("search_name");

         if (search_name != null) {
            	data.put("search_name", search_name[0]);
				// The encoded search text travels in the paging links; with no search the key is
				// still sent, empty.
				queryString += "&search_name=" + HttpUtils.urlEncode(search_name[0]);
        }else{
            	queryString += "&search_name=";
		}
                                                                                                   
         String sqlString = null;
                                                                                                   
        try {
             connection = getDefaultConnection("Getassocmetricpopup", false);

	     // unsupported metric excluded from the list
             sqlString = "select metric_id, metric_name, description from si_action_metrics_v m " +
							"where user_id ="+ userid + " " +
							"and not exists(select 1 from si_parameters p where m.metric_id = p.metric_id " +
							" and p.parameter_mode = 1 and p.default_value is null " +
							"and nvl(p.action_id, 0) = 0)";

             // The search text goes into the LIKE literal after SQLHelper.stringQuote with no
             // wildcards added, so without a % in it only a case-insensitive exact name matches;
             // an empty string skips the filter.
             if (search_name != null && ! search_name[0].equals("")) {
                         sqlString += " and upper(metric_name) like upper('" +
                                                SQLHelper.stringQuote(search_name[0]) + "')";
                            data.put("search_name", search_name[0]);
                            data.put(":search_name", search_name[0]);
             }
            sqlString+=" order by metric_name";

             Logger.debug("Getassocmetricpopup","QUERY=" + sqlString, null);

            ps = connection.prepareStatement(sqlString);
            rs = ps.executeQuery();

             Vector value = new Vector();
                                                                                                   
            while (rs.next()) {
                // Rows before or after the current page are still read from the result set but
                // produce no entry.
                if (!scrolls.next()) continue;
                 HashMap m1 = new HashMap();
                 m1.put("tname", rs.getString("metric_name"));
                 // The value is "id,name", e.g. metric 42 named "CPU Load" gives "42,CPU Load".
                 m1.put("tvalue", rs.getString("metric_id")+ "," +rs.getString("metric_name"));
                                                                                                   
                 String desc;
                 String shortDesc = "";
                 String longDesc = "";
                                                                                                   
                 desc = "";
                                                                                                   
                 if (rs.getString("description")!=null){
                       // A null description becomes the empty string, so the length check below
                       // never sees null.
                       desc=rs.getString("description").trim();
                 }
                                                                                                   
                 // A 40-character description becomes its first 36 characters plus "...", 39 in
                 // all; 36 characters or fewer are shown unchanged.
                 if (desc.length() > 36 ) shortDesc = desc.substring(0, 36) + "...";
		 else shortDesc=desc;
                                                                                                   
                 // The full trimmed description, passed through EscapeHelper.rolloverString, is
                 // stored alongside the short one.
                 longDesc = EscapeHelper.rolloverString(desc);
                 m1.put("tdescriptionshort", shortDesc);
                 m1.put("tdescription", longDesc);
                                                                                                   
                 triggerRowColor(m1);
                 value.add(m1);
            }
            // The template receives a HashMap array under loop, copied from the Vector in row
            // order.
            HashMap[] rs_client = new HashMap[value.size()];
             value.copyInto(rs_client);
             data.put("loop", rs_client);
                                                                                                   
            scrolls.apply(data, queryString);
                                                                                                   
        } catch (SQLException e) {
             // The exception object itself, not its message, is stored as err_alert.
             data.put("err_alert", e);
        } catch (Exception e) {
             data.put("err_alert", e);
        }
        finally {
             // Runs on success and on either exception, closing the result set, then the
             // statement, then returning the connection.
             SQLHelper.closeResultSet(rs);
             SQLHelper.closeStatement(ps);
            returnConnection(connection);
        }
                                                                                                   
         return data;
    }
                                                                                                   
    // Validate form data. It must return null if there are no errors in the form data.
    HashMap validateFormData() {
        return null;
    }
                                                                                                   
    // String representing the template name.
    String getTemplateName() {
        return "alertmgr_assocmetric_search_popup_template.htm";
    }
                                                                                                   
    // Page to navigate to when the submit button is clicked.
    String getSubmitPage() {
        return "";
    }
                             
    // Page to navigate to when the cancel button is clicked.
    String getCancelPage() {
        return "";
    }
                                                                                                   
    String getExpiredPage() {
        return "Expiredpopup";
    }
}
