/*
 * Builds the data for the report search popup page: the ids and parameters passed through, the
 * current search condition, and the list of the metric's columns for the user to pick from. The
 * columns come from one query on si_metric_columns. Any failure stores the exception under
 * err_alert and still returns the page data. The popup has no submit or cancel target and does no
 * form validation.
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
import java.util.List;

public class Reportsearchpopup extends BaseFormProcessor
{
    private static final String CLASS_ID = "Reportsearchpopup";
    
    public Reportsearchpopup()
    {
        super();
        this.setPopup(true);
    }


    /**
     * Provides the search expression and the list of metric columns
     * for the search popup page.
     *  
     */
    HashMap producePageData() {


        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        HashMap pageData = new HashMap();

        pageData.put("REPORT_ID", String.valueOf(getIntParameterValue("REPORT_ID", -1, 0)));
        pageData.put("PARAMETERS_FOR_REQ", getStringParameterValue("PARAMETERS_FOR_REQ", "", 0));
        int metricId  = getIntParameterValue("METRIC_ID", -1, 0);
        String expr = getStringParameterValue("SEARCH_COND", "", 0);
        
        pageData.put("x_expression",expr);
        // x_edit tells the template whether an existing condition was passed in. An absent or
        // blank SEARCH_COND gives "N".
        if(expr.length()>0){
            pageData.put("x_edit", "Y");
        }else{
            pageData.put("x_edit", "N");
        }
        

        String sql = null;

        try
        {

            conn = getDefaultConnection(CLASS_ID, false);
            
            // Columns of type '4' are left out of the list. The name is trimmed in SQL first, so
            // leading or trailing blanks do not become underscores below.
            sql = "select ltrim(rtrim(user_column_name)) user_column_name, column_name, COLUMN_TYPE from si_metric_columns mc "
                    + " where metric_id=? " + " and COLUMN_TYPE != '4'";

            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, metricId);
            rset = stmt.executeQuery();

            List list  = new ArrayList();
            while (rset.next())
            {
                HashMap mp = new HashMap();
                // The value is the user-visible name with blanks replaced, for example "Due Date"
                // becomes "Due_Date". The entry's "name" holds the column type, not the column
                // name.
                mp.put("value", rset.getString("user_column_name")
                        .replace(' ', '_'));
                mp.put("name", rset.getString("COLUMN_TYPE"));
                list.add(mp);
            }
            pageData.put("loop", list);
            return pageData;

        }
        catch (SQLException e)
        {
            // The exception object itself is stored, and the map is returned without "loop", so
            // the template gets no column list.
            pageData.put("err_alert", e);
            Logger.error(CLASS_ID, "SQL Exception in the serve method" + e,
                    null);

            return pageData;

        }
        catch (Exception e)
        {
            pageData.put("err_alert", e);
            Logger.error(CLASS_ID, "Exception : " + e, null);
            return pageData;
        }
        finally
        {
            // The result set and statement are closed and the connection is handed back on every
            // path, including the early returns from the catch blocks.
            SQLHelper.closeResultSet(rset);
            SQLHelper.closeStatement(stmt);
            returnConnection(conn);

        }

    }


    HashMap validateFormData()
    {
        return null;
    }


    String getTemplateName()
    {

        return "myreports_search_popup_template.htmp";
    }


    String getSubmitPage()
    {

        return null;
    }


    String getCancelPage()
    {

        return null;
    }

}
