/*
 * Collects the columns and their types for the metrics named in the request and feeds the third
 * advanced wizard template. Every request parameter, whatever its name, is treated as a metric.
 * Its first value is queried together with the session enterprise id, and each column row becomes
 * a map holding "[metric].column" and the column type. The maps go under "loop" and their count
 * under "number". SQL errors and other exceptions are both stored under "err_alert". Statements
 * are closed per parameter and again in finally, and the connection is returned afterwards.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * This Servlet Get a list of columns for the  selected tables in advanced wizard
   */


public class Getadvancedwiz3 extends BaseFormProcessor {
    
    private Connection connection;
    PreparedStatement csmt = null;
    ResultSet rs = null;

    
    HashMap producePageData() {
         
        HashMap pageData = getSessionData();

        pageData.put("ALR_MNG", "_on");
        pageData.put("title", "Welcome to SYSTEMi User address book");
        String udt = null;
        try {
            connection = getDefaultConnection("Gettaskwizardpopup", false);

            Enumeration inputPlist = req.getParameterNames();
            String li = null;
            int count = 0;
            Vector vag = new Vector();
            Vector mng = new Vector();
            int em = ((Integer) getSession().getValue("enterpriseid"))
                    .intValue();
            // There is no name filter here, so each parameter present in the request triggers its
            // own query.
            while (inputPlist.hasMoreElements()) {
                li = (String) inputPlist.nextElement();
                
                csmt = connection
                            .prepareStatement("select lower(result_column_name) col, column_type from  si_metric_columns_v  c, si_metrics t where t.metric_id=c.metric_id and t.metric_name = ? and t.enterprise_id =? order by result_column_name");
                    // Only the first value of the parameter is taken as the metric name.
                    String table[] = getStringParameterValues(li);
                    csmt.setString(1, table[0]);
                csmt.setString(2, "" + em);
                   
                   rs = csmt.executeQuery();
                    while (rs.next()) {
                        
                        HashMap result1 = new HashMap();
                        // The metric name is wrapped in brackets, unlike the second step, e.g.
                        // metric "Sales" and column "amt" give "[Sales].amt".
                        result1.put("value", "[" + table[0] + "]"
                                + "." + rs.getString("col"));
                        // "coltype" carries the raw column_type value from the view alongside each
                        // qualified column.
                        result1.put("coltype", rs.getString("column_type"));
                        count++;
                        vag.add(result1);
                    }
                    SQLHelper.closeStatement(csmt);
                    SQLHelper.closeResultSet(rs);
                
            }
            HashMap output[] = new HashMap[vag.size()];
            vag.copyInto(output);
            pageData.put("loop", output);
            // count matches the number of maps in "loop", stored as text.
            pageData.put("number", new Integer(count).toString());
        } catch (SQLException sqe) {
            
            
            pageData.put("err_alert", sqe);
        } catch (Exception e) {
            // Non-SQL failures, such as a missing "enterpriseid" session value, are also stored
            // under "err_alert" instead of propagating.
            pageData.put("err_alert", e);
        } finally {
        	SQLHelper.closeStatement(csmt);
        	SQLHelper.closeResultSet(rs);
        }
        returnConnection(connection);
        return pageData;
    }
    HashMap validateFormData() {
        HashMap pageData = getSessionData();
        return pageData;
    }
    
    String getTemplateName() {
        return "advanced_wizard_3_template.htm";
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
    

    public Getadvancedwiz3() {
        super();
        setPopup(true);
    }
}
