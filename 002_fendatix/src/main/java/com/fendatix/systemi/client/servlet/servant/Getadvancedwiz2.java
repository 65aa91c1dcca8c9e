/*
 * Collects result column names for the metrics chosen in the previous wizard step and builds the
 * data for the second advanced wizard template. Each request parameter whose name contains "x_ddk"
 * supplies a metric name. That name is queried together with the session enterprise id, and every
 * column is recorded as "metric.column". Two lists are produced: "loop" holds all the qualified
 * columns and "tableloop" holds the chosen metric names. "number" holds the column total. A fresh
 * statement is prepared per matching parameter and closed after its rows are read. The finally
 * block closes the last ones again, and the connection is returned after it.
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
 * This Servlet Get a list of tables for the selected metric in advanced wizard
  */


public class Getadvancedwiz2 extends BaseFormProcessor {
    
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

            // Metrics and their columns appear in the lists in the order this enumeration yields
            // the parameter names.
            Enumeration inputPlist = req.getParameterNames();
            String li = null;
            int count = 0;
            Vector vag = new Vector();
            Vector mng = new Vector();
            
            int em = ((Integer) getSession().getValue("enterpriseid"))
                    .intValue();
            while (inputPlist.hasMoreElements()) {
                li = (String) inputPlist.nextElement();
                // The name only has to contain "x_ddk" somewhere, so both "x_ddk1" and "a_x_ddk"
                // qualify.
                if (li.indexOf("x_ddk") != -1) {
                    
                    csmt = connection
                            .prepareStatement("select lower(result_column_name) col from si_metric_columns_v c, si_metrics t where t.metric_id=c.metric_id and t.metric_name = ? and t.enterprise_id=? order by result_column_name");
                    // Only the first value of the parameter is used as the metric name; any
                    // further values are ignored.
                    String table[] = getStringParameterValues(li);
                    csmt.setString(1, table[0]);
                    // The enterprise id is bound as a string, e.g. 42 is bound as "42".
                    csmt.setString(2, "" + em);
                    
                    HashMap inp = new HashMap();
                    inp.put("value", table[0]);
                    mng.add(inp);
                    rs = csmt.executeQuery();
                    while (rs.next()) {
                        HashMap result1 = new HashMap();
                        // The query already lowercases the column, so metric "Sales" with column
                        // AMT gives "Sales.amt".
                        result1.put("value", table[0] + "."
                                + rs.getString("col"));
                        // count grows once per column row across all metrics, so it always equals
                        // the size of vag.
                        count++;
                        vag.add(result1);
                    }
                    SQLHelper.closeStatement(csmt);
                    SQLHelper.closeResultSet(rs);
                }
            }
            
            HashMap output[] = new HashMap[vag.size()];
            vag.copyInto(output);
            pageData.put("loop", output);
            HashMap in[] = new HashMap[mng.size()];
            mng.copyInto(in);
            pageData.put("tableloop", in);
            // With two or more metrics selected, "default" holds the page data map itself; with
            // zero or one it is null.
            if (in.length > 1)
                pageData.put("default", pageData);
            else
                pageData.put("default", null);
            // The total column count is stored as text, e.g. 5 columns gives "5".
            pageData.put("number", new Integer(count).toString());
        } catch (SQLException sqe) {
            // On a SQL failure the lists built so far are not put into the page data; only
            // "err_alert" is added.
            pageData.put("err_alert", sqe);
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
        return "advanced_wizard_2_template.htm";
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
    

    public Getadvancedwiz2() {
        super();
        setPopup(true);
    }
}
