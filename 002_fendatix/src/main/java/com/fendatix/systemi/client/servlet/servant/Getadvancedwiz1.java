/*
 * Queries the metric names marked ready for the session's enterprise and passes them to the first
 * advanced wizard template as a list of one-entry maps under "loop". producePageData runs the
 * query in one try block and reads the rows in a second. A failure in either step is stored under
 * "err_alert" instead of being thrown. The finally block closes the statement and result set and
 * returns the connection. The constructor marks the processor as a popup, and validateFormData
 * returns the session data unchanged.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

/**
 * This Servlet Get a list of metrics for advanced wizard 
  */

public class Getadvancedwiz1 extends BaseFormProcessor {
     
    /**
     * The connection, statement and result set are instance fields, so the query step and the
     * row-reading step share them, and their values stay on this instance after the call ends.
     */
    private Connection connection;
    PreparedStatement csmt = null;
    ResultSet rs = null;
    HashMap producePageData() {
         
        HashMap pageData = getSessionData();
        pageData.put("ALR_MNG", "_on");
        pageData.put("title", "Welcome to SYSTEMi User address book");
        String li = null;
        try {
            connection = getDefaultConnection("Gettaskwizardpopup", false);
            // A missing or non-Integer "enterpriseid" session value throws here; the generic catch
            // stores it as "err_alert" and the query is never run.
            int ent = ((Integer) getSession().getValue("enterpriseid"))
                    .intValue();
            // The enterprise id is an int, so only its digits are appended to the SQL text, e.g.
            // 42 gives "...enterprise_id=42".
            StringBuffer sb = new StringBuffer()
                    .append(
                            "select metric_name tab from SI_MET_CHECK_active_V where metric_ready_flag='Y' and enterprise_id=")
                    .append(ent);
            csmt = connection.prepareStatement(sb.toString());
            rs = csmt.executeQuery();
        } catch (SQLException sqe) {
            pageData.put("err_alert", sqe);
        } catch (Exception e) {
            pageData.put("err_alert", e);
        }
        Vector v = new Vector();
        
        try {
            // When rs is null the loop is skipped and "loop" ends up as an empty array rather than
            // missing.
            while (rs != null && rs.next()) {
                HashMap result = new HashMap();
                // Each row becomes its own map, keyed "value", holding the column aliased "tab" in
                // the query.
                result.put("value", rs.getString("tab"));
                v.add(result);
            }
        } catch (SQLException sqe) {
            pageData.put("err_alert", sqe);
        } finally {
        	SQLHelper.closeStatement(csmt);
        	SQLHelper.closeResultSet(rs);
        	returnConnection(connection);
        }
        // The array is sized to the number of rows collected, so zero rows gives a length-0 array.
        HashMap output[] = new HashMap[v.size()];
        v.copyInto(output);
        pageData.put("loop", output);

        return pageData;
    }
    
    HashMap validateFormData() {
    		HashMap pageData = getSessionData();
        return pageData;
    }
    
    String getTemplateName() {
        return "advanced_wizard_1_template.htm";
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
    
    
    public Getadvancedwiz1() {
        super();
        setPopup(true);
    }
    
    

}
