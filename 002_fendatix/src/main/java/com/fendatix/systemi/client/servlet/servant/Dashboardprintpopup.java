/*
 * Shows a popup form of print options for one dashboard chart and sends its submission on to
 * Dashboardprint. producePageData copies the chart's identifying parameters from the request into
 * the session page data. getSubmitPage rebuilds them, adds the header text, orientation and logo
 * URL, and returns the whole set as a Dashboardprint query string.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import lombok.SneakyThrows;

/** Dashboard : PrintChart */
public class Dashboardprintpopup extends BaseFormProcessor {

    static final String CLASS_ID = "Dashboardprintpopup";

    public Dashboardprintpopup() {
        setPopup(true);
    }

    HashMap producePageData() {

        HashMap pageMap = getSessionData();

        // err_alert is reset to empty on every display, so an earlier alert does not carry over.
        pageMap.put("err_alert","");
        // dashboardid is read as an int and put back as a string; the other three values pass
        // through as text.
        int dashboardid = getIntParameterValue("dashboardid", -1, 0);
        String entId = getStringParameterValue("ENTERPRISE_ID");
        String psId = getStringParameterValue("presentation_id");
        String presentId = getStringParameterValue("presentid");

        pageMap.put("dashboardid", dashboardid+"");
        pageMap.put("ENTERPRISE_ID", entId);
        pageMap.put("presentation_id", psId);
        pageMap.put("presentid", presentId);


        return pageMap;
    }


    HashMap validateFormData() { return null; }


    protected boolean needUniqueId() { return true; }


    String getTemplateName() {
        return "dashboard_print_popup.htmp";
    }


    String getSubmitPage() {
        int dashboardid = getIntParameterValue("dashboardid", -1, 0);
        String entId = getStringParameterValue("ENTERPRISE_ID");
        String psId = getStringParameterValue("presentation_id");
        String presentId = getStringParameterValue("presentid");
        // The ids are appended as read. HEADER_TEXT and LOGO_URL are URL-encoded, so a header of
        // "Q1 & Q2" does not split the query at its '&'.
        String ret = "Dashboardprint?dashboardid="+dashboardid + "&ENTERPRISE_ID=" + entId+  "&presentation_id=" + psId+  "&presentid=" + presentId;
        
        String headerString = getStringParameterValue("HEADER_TEXT");
        ret += "&HEADER_TEXT="+HttpUtils.urlEncode(headerString);
        
        String orientationString = getStringParameterValue("PAGE_ORIENTATION");
        ret += "&PAGE_ORIENTATION="+orientationString;
        String logoUrl = getStringParameterValue("LOGO_URL");
        ret += "&LOGO_URL="+HttpUtils.urlEncode(logoUrl);
        
        Logger.debug(CLASS_ID, "submit page: "+ret, null);
        return ret;
    }


    String getCancelPage() {
        return "";
    }


    @SneakyThrows
    static String getPresentationName(Connection con, String psId, String entId) {
        final StringBuffer presentName = new StringBuffer();
        String sql = new StringBuffer().append("SELECT PRESENTATION_NAME FROM SI_PRESENTATIONS ").
                                           append(" WHERE PRESENTATION_ID = ?").
                                           append(" AND ENTERPRISE_ID = ?").toString();
        Logger.debug(CLASS_ID, "get present name sql: "+sql, null);
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = con.prepareStatement(sql);
            statement.setString(1, psId);
            statement.setString(2, entId);
            rs = statement.executeQuery();
            if (rs.next()) {
                presentName.append(rs.getString(1));
            }
        } finally {
            // The result set and statement are closed here, but the connection belongs to the
            // caller and stays open.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(statement);
        }

        return new String(presentName);
    }

    
}
