/*
 * Builds the alert-management page for the logged-in enterprise. It reads the enterprise from the
 * session and an optional search1 name filter, then queries si_alert_edit_v. It passes every row
 * through a ScrollHelper, and each row the scroller accepts becomes a map of display values and
 * image markup. The rows and the paging data go into the session data map, which is cleared on
 * each call and returned for rendering with the alerts template. There is no form validation,
 * submit page or cancel page, and access requires the MANAGE_ALERTS responsibility.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class Managealerts extends BaseFormProcessor {

    /**
     * The pager is kept on the instance, so its page state carries across calls to producePageData
     * on the same object.
     */
    private ScrollHelper scroller = new ScrollHelper(10, 5);

    public Managealerts() {
        setUseWrapper(true);
    }

    static final String CLASS_ID = "Managealerts";

    /**
     * Returned by getAllowences as the only responsibility that grants access to this page.
     */
    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_ALERTS};

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    HashMap producePageData() {
      scroller.setPage(req);  // tell scroller about the page num
      HashMap data = getSessionData();
      // Clearing the session data first stops keys from an earlier request, such as a stale error,
      // from reaching this page.
      data.clear();
      String search = null;
      String esearch = "";
      int ent_id;

      data.put("ALR_MNG", "_on");
      // specify help page
      data.put("helppage", "Intro_Alerts.htm");
      // Get logged in enterprise name
      data.put("enterprisename",
              getSession().getValue("enterprisename").toString());
      ent_id = ((Integer) getSession().getValue("enterpriseid")).intValue();

      data.put("Entid", ent_id + "");
      // A null search1 means no filter; esearch keeps a URL-encoded copy so the paging links can
      // repeat the search.
      search = getStringParameterValue("search1");
      if (search != null)
          esearch = HttpUtils.urlEncode(search);

        data.put("Search", search);
        data.put(":search_name_link", search);

        Connection con = null;
        ResultSet rs = null;
        Statement st = null;

        // When the page parameter is missing or empty, the page set from the request is overridden
        // with 1, and "1" is copied into each row and schedule map.
        String pageStr = getStringParameterValue("page");
        if ( pageStr == null) {
            scroller.setPage(1);  // force to page 1 for first call
            pageStr="1";
        } else if (pageStr.equals("")) {
            scroller.setPage(1);  // force to page 1 for first call
            pageStr="1";
        }

        try {
            resp.getWriter();
            con = getDefaultConnection(CLASS_ID, false);

            // The name filter is bound as a parameter and compared case-insensitively by applying
            // upper to both sides; the enterprise id is an int, so it is concatenated directly.
            if (search != null) {
              PreparedStatement ps =
                  con.prepareStatement("select metric_id, alert_id,alert_name,alert_status"+
                                    ",alert_action_status "+
                                  " ,EXECUTION_MODE from si_alert_edit_v"+
                                    " where upper(alert_name) like upper(?)"+
                                    " and enterprise_id=" +
                                      ent_id);
              // st holds whichever statement was created, so the finally block closes it on either
              // path.
              st = ps;
              if (!search.equals("")){
                ps.setString(1, search);
                }//end if
                else{
                  ps.setString(1, "%" + search + "%");

                }//end else
              rs = ps.executeQuery();
            } else {
                st = con.createStatement();
                rs =
                    st.executeQuery("select metric_id, alert_id,alert_name,alert_status"+
                                      ",alert_action_status "+
                                    ",EXECUTION_MODE from si_alert_edit_v"+
                                    " where enterprise_id=" +
                                      ent_id);
            }


          Vector alerts = new Vector();
            while (rs.next()) {
                // Every result row is offered to the scroller in order, and only rows for which
                // next() returns true are built into maps.
                if (scroller.next()) {
                    HashMap alert = new HashMap();
                    alert.put("page", pageStr);
                    alert.put("AlertName", rs.getString("alert_name"));
                    int execution_mode=rs.getInt("EXECUTION_MODE");
                    // Builds a one-element array holding the page, the "alert" flag, the metric id
                    // and the search text, so the schedule link can return to this list.
                    Vector sc = new Vector();
                    HashMap scheduledata = new HashMap();
                    scheduledata.put("page", pageStr);
                    scheduledata.put("flag","alert");
                    scheduledata.put("Metricid", rs.getString("metric_id"));
                    scheduledata.put(":search_name_link", search);
                    addLabelNames(scheduledata);
                    sc.add(scheduledata);
                    HashMap schedule[] = new HashMap[sc.size()];
                    sc.copyInto(schedule);
                    // An EXECUTION_MODE of 1 stores the schedule under "scheduleyes"; any other
                    // value stores it under "scheduleno", so the template receives only one of the
                    // two keys.
                    if(execution_mode == 1)
                      alert.put("scheduleyes",schedule);
                    else
                      alert.put("scheduleno",schedule);
                    alert.put(":AlertName_link", rs.getString("alert_name"));
                    alert.put("AlertId", new Integer(rs.getInt("alert_id")).toString());
                    alert.put("AlertEditImg",imgRoot + "/new_pencil.gif");
                    alert.put("AlertStatus", rs.getString("alert_status"));
                    alert.put("search", search);

                    // An alert_action_status of 1 shows the pencil image tag; any other value
                    // shows the "Assign Now" image tag.
                    if (rs.getInt("alert_action_status") == 1) {
                        alert.put(".AssignActionImg",
                                  "<img src=\"" + imgRoot +
                                  "/new_pencil.gif\" width=18 height=15 border=0 alt=\"Assign Actions\">");
                    } else {
                        alert.put(".AssignActionImg",
                                  "<img src=\"" + imgRoot +
                                  "/assign_now.gif\" width=60 height=9 border=0 alt=\"Assign Now\">");
                    }
                    alert.put(".EditImg",
                              "<img src=\""+imgRoot+"/new_pencil.gif\"  width=18 height=15 border=0 alt=\"Edit\">");
                    alert.put(":search_name_link", search);
                    applyUniqueId(alert);
                    triggerRowColor(alert);
                    addLabelNames(alert);
                    alerts.add(alert);
                }
            }

            // The template receives the rows as an array, so the Vector is copied into one of the
            // same size.
            HashMap vent[] = new HashMap[alerts.size()];
            alerts.copyInto(vent);
            data.put("assigned_alerts", vent);
        } catch (SQLException sex) {
            Logger.error(CLASS_ID, "SQL ERROR:" + sex.getMessage(), null);
            data.put("error", getCommonLabel("sql_exception"));
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "Exception:" + ex.getMessage(), null);
            data.put("error", getResourceMsg("ERROR"));
        } finally {

            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(st);
            returnConnection(con);
            // Paging data is applied even after an error. With a search, the encoded filter is
            // appended, so "a b" becomes &search1=a+b in the page links.
            if (search == null)
              scroller.apply(data);
            else
              scroller.apply(data, "&search1="+esearch);  // pass the search criteria into returnPage
        }

        return data;
    }

    HashMap validateFormData() {
        return null;
    }

    String getTemplateName() {
        return "alertmgr_manage_alerts_template.htmp";
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }
}
