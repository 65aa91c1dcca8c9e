/*
 * Fills a popup with the metric groups of one enterprise, optionally narrowed by a name pattern.
 * producePageData looks up the enterprise id from the enterprise_name parameter and builds the
 * select. It turns each row into a map for the template's metric_loop. Any exception is caught,
 * logged and shown as an err_alert entry. The template and the page used for an expired session
 * are fixed by the accessor methods below.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Exportmetricgrouppopup extends BaseFormProcessor {

    public static final String CLASS_ID = "Exportmetricgrouppopup";

    /**
     * The responsibilities a caller needs for this popup, handed to the base class through
     * getAllowences.
     */
    static final Object ALLOWED_RESPS[] = { ResponsibilitiesHelper.MANAGE_COMPANIES };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    public Exportmetricgrouppopup() {
        super();
        setPopup(true);
    }

    HashMap producePageData() {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Page data starts from getSessionData(). The enterprise name and search text are echoed
        // back so the form shows what was entered.
        HashMap pageData = getSessionData();
        try {
            conn = getDefaultConnection(CLASS_ID, false);
            String entid = Getarchive.getEntid(conn, getStringParameterValue("enterprise_name"));
            String search_name = getStringParameterValue("search_name");
            pageData.put("enterprise_name", getStringParameterValue("enterprise_name"));
            pageData.put("search_name", search_name);

            String query = null;

            query = "select * from si_metric_groups ";
            // Without an enterprise id the query covers the groups of every enterprise. The name
            // filter below must then open the where clause itself, which is why it chooses between
            // " and " and "where ".
            if (entid != null) {
                query = query + "where enterprise_id=" + entid;
            }
            if (search_name != null) {
                // Text that contains a single quote is passed through EscapeHelper.addChar before
                // it is put between the quotes of the literal.
                if (search_name.indexOf("'") != -1) {
                    search_name = EscapeHelper.addChar(search_name, '\'', '\'');
                    Logger.debug(CLASS_ID, "search_name:" + search_name, null);
                }

                // An empty search text adds no filter. Both sides go through upper(), so the match
                // ignores case, and like wildcards typed by the user take effect: "sales%" matches
                // "Sales Q1".
                if (!search_name.equals("")) {

                    query = query + (entid != null ? " and " : "where ") + "upper(metric_group_name) like upper('" + search_name + "')";
                }
            }

            stmt = SQLHelper.prepareStatement(conn, query);
            rs = SQLHelper.executeQuery(conn, stmt);
            if (rs == null) {
                return pageData;
            }
            ArrayList tmpGroup = new ArrayList();
            while (rs.next()) {
                HashMap tmpMap = new HashMap();
                tmpMap.put("tname", rs.getString("metric_group_name"));
                // The option value joins id and name, e.g. id 7 with name "Sales" gives "7_Sales".
                tmpMap.put("tvalue", rs.getInt("metric_group_id") + "_" + rs.getString("metric_group_name"));

                String desc = "";
                String rolloverdesc = "";
                // This first read only sets wasNull, so a null description stays "" and trim is
                // never called on null.
                rs.getString("description");
                if (!rs.wasNull()) {
                    desc = rs.getString("description").trim();
                }
                String myDesc = "";

                // Descriptions longer than 36 characters are cut to 36 plus "...", e.g. a
                // 50-character text shows as 39 characters. The untruncated text feeds the
                // rollover.
                if (desc.length() > 36) {
                    myDesc = desc.substring(0, 36) + "...";
                } else {
                    myDesc = desc;
                }
                rolloverdesc = EscapeHelper.rolloverString(desc);
                tmpMap.put("tdescription", myDesc);
                tmpMap.put("rolloverdesc", rolloverdesc);
                triggerRowColor(tmpMap);
                tmpGroup.add(tmpMap);
            }// while
            pageData.put("metric_loop", tmpGroup);
        } catch (SQLException sqe) {
            pageData.put("err_alert", getResourceMsg("ERROR"));
            Logger.error(CLASS_ID, "sql error =" + sqe.getMessage(), null);
        } catch (Exception e) {
            pageData.put("err_alert", getResourceMsg("ERROR"));
            Logger.error(CLASS_ID, "exception error =" + e.getMessage(), null);
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
            returnConnection(conn);
        }
        return pageData;
    }

    HashMap validateFormData() {
        return getSessionData();
    }

    String getTemplateName() {

        return "sysadmin_export_metricgroup_popup_template.htm";
    }

    String getSubmitPage() {
        return "";
    }

    String getCancelPage() {
        return "";
    }

    /**
     * An expired session on this popup is sent to Expiredpopup, which closes the popup chain.
     */
    String getExpiredPage() {
        return "Expiredpopup";
    }
}
