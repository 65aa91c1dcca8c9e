/*
 * Loads one metric group for the session's enterprise and fills the session map for the edit form,
 * splitting the start and end timestamps into zero-padded 12-hour fields that a DateConverter then
 * renders. On submit, validateFormData requires a start date that parses, an end date that parses
 * or is left wholly blank, and a non-empty name. If those pass, it hands the same request to a
 * Createmetricgroups instance. It returns null when that instance reports a null result; otherwise
 * it refills the form from the request and adds an error alert. Submit and cancel both lead back
 * to Managemetricgroups with the caller's search name and page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.HashMap;

public class Editmetricgroups extends BaseFormProcessor
{

    public Editmetricgroups()
    {
        csmt = null;
        rs = null;
        setUseWrapper(true);
    }

    /**
     * Returns ALLOWED_RESPS, whose only entry is ResponsibilitiesHelper.MANAGE_METRICS.
     */
    protected Object[] getAllowences()
    {
        return ALLOWED_RESPS;
    }

    protected String getNoParametersPage()
    {
        return "Connectionerror";
    }

    /**
     * Builds the map in two phases: the first try opens the connection and runs the query, and the
     * second reads the row and converts the dates. Both phases share the connection, csmt and rs
     * fields, which the finally block releases.
     */
    HashMap producePageData()
    {
        HashMap values = getSessionData();
        // The session map is emptied first, so error markers or field values from an earlier
        // submit do not show on a freshly loaded form.
        values.clear();
        values.put("MTR_MNG", "_on");
        String loginUserID = getSession().getValue("userid").toString();
        values.put("x_updated_by",loginUserID );
        values.put("x_created_by",loginUserID );
        try
        {
            connection = getDefaultConnection("Editmetricgroups", false);
            // Both the session's enterprise id and the requested group id must match, so a group
            // id that belongs to another enterprise returns no row.
            csmt = connection.prepareStatement("select metric_group_name, start_date, end_date, comments, description from si_metric_groups where enterprise_id=? and metric_group_id=?");
            csmt.setString(1, getSession().getValue("enterpriseid").toString());
            csmt.setString(2, getStringParameterValue("x_metric_group_id"));
            rs = csmt.executeQuery();
        }
        catch(SQLException e) { Logger.debug("Editmetricgroups", e.toString(), null); }
        catch(Exception e) { Logger.debug("Editmetricgroups", e.toString(), null); }
        try
        {
            rs.next();
            HashMap conversion_table = new HashMap();
            values.put("x_metric_group_name", rs.getString("metric_group_name"));
            values.put("x_comments", rs.getString("comments"));
            values.put("x_description", rs.getString("description"));
            // Enterprise context and the search name and page are carried into the form, so
            // getSubmitPage and getCancelPage can rebuild the list URL from them on submit.
            values.put("x_enterprise_id", getSession().getValue("enterpriseid").toString());
            values.put("x_enterprise_name", getSession().getValue("enterprisename").toString());
            values.put("x_metric_group_id", getStringParameterValue("x_metric_group_id"));
            values.put("search_name", getStringParameterValue("search_name"));
            values.put("page", getStringParameterValue("page"));
            // One Calendar in the default time zone is reused for both timestamps; each setTime
            // fully replaces the previous value.
            Calendar cal = Calendar.getInstance();
            Timestamp st = rs.getTimestamp("start_date");
            if(st != null)
            {
                cal.setTime(st);
                // Calendar.MONTH is zero-based, so March gives 2, which becomes "3" and then "03".
                String month = (new Integer(cal.get(Calendar.MONTH) + 1)).toString();
                if(month.length() == 1)
                    month = (new StringBuffer("0")).append(month).toString();
                values.put("x_start_MONTH", month);
                String day = (new Integer(cal.get(Calendar.DAY_OF_MONTH))).toString();
                if(day.length() == 1)
                    day = (new StringBuffer("0")).append(day).toString();
                values.put("x_start_DAY", day);
                String year = (new Integer(cal.get(Calendar.YEAR))).toString();
                // Only a one-digit year is padded, so 2024 stays "2024".
                if(year.length() == 1)
                    year = (new StringBuffer("0")).append(year).toString();
                values.put("x_start_YEAR", year);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                Logger.debug("DateFactory", (new StringBuffer("EditDATETHINGY=")).append(hour).toString(), null);
                // The 24-hour value is mapped to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM, 13
                // becomes 01 PM and 23 becomes 11 PM.
                if(hour >= 12)
                    values.put("x_start_AMPM", "PM");
                else
                    values.put("x_start_AMPM", "AM");
                if(hour > 12)
                    hour -= 12;
                if(hour == 0)
                    hour = 12;
                String str_hour = (new Integer(hour)).toString();
                if(str_hour.length() == 1)
                    str_hour = (new StringBuffer("0")).append(str_hour).toString();
                values.put("x_start_HOUR", str_hour);
                String minute = (new Integer(cal.get(Calendar.MINUTE))).toString();
                if(minute.length() == 1)
                    minute = (new StringBuffer("0")).append(minute).toString();
                values.put("x_start_MINUTE", minute);
                // Seconds are always shown as "0", so any seconds in the stored timestamp are
                // dropped from the form.
                values.put("x_start_SECOND", "0");
            } else
            {
                // A null start date leaves every start field blank with AM selected, so the
                // template still finds every key it expects.
                values = put_empty_in_date("x_start", values);
            }
            DateConverter dc = DateConvFactory.getInstance();
            // This runs only after every x_start_* key is in the map, whichever branch set them,
            // because the converter receives the prefix and the map.
            dc.dateToHtml(".x_start_date", "x_start", values);
            // The end date goes through the same conversion as the start date, without the debug
            // log line.
            Timestamp et = rs.getTimestamp("end_date");
            if(et != null)
            {
                cal.setTime(et);
                String month = (new Integer(cal.get(Calendar.MONTH) + 1)).toString();
                if(month.length() == 1)
                    month = (new StringBuffer("0")).append(month).toString();
                values.put("x_end_MONTH", month);
                String day = (new Integer(cal.get(Calendar.DAY_OF_MONTH))).toString();
                if(day.length() == 1)
                    day = (new StringBuffer("0")).append(day).toString();
                values.put("x_end_DAY", day);
                String year = (new Integer(cal.get(Calendar.YEAR))).toString();
                if(year.length() == 1)
                    year = (new StringBuffer("0")).append(year).toString();
                values.put("x_end_YEAR", year);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                if(hour >= 12)
                    values.put("x_end_AMPM", "PM");
                else
                    values.put("x_end_AMPM", "AM");
                if(hour > 12)
                    hour -= 12;
                if(hour == 0)
                    hour = 12;
                String str_hour = (new Integer(hour)).toString();
                if(str_hour.length() == 1)
                    str_hour = (new StringBuffer("0")).append(str_hour).toString();
                values.put("x_end_HOUR", str_hour);
                String minute = (new Integer(cal.get(Calendar.MINUTE))).toString();
                if(minute.length() == 1)
                    minute = (new StringBuffer("0")).append(minute).toString();
                values.put("x_end_MINUTE", minute);
                values.put("x_end_SECOND", "0");
            } else
            {
                values = put_empty_in_date("x_end", values);
            }
            dc.dateToHtml(".x_end_date", "x_end", values);
        }
        catch(SQLException e) { }
        finally
        {
            // The statement, result set and connection are released here even when reading the row
            // throws SQLException, which the empty catch above discards.
            SQLHelper.closeStatement(csmt);
            SQLHelper.closeResultSet(rs);
            returnConnection(connection);
        }
        // The help page is added outside the try, so it is present even when an SQLException was
        // caught.
        values.put("helppage", "Edit_Metric_Groups.htm");
        return values;
    }

    /**
     * The parameter name notwithstanding, callers pass either "x_start" or "x_end". The method
     * writes into the given map and returns that same map.
     */
    HashMap put_empty_in_date(String x_start, HashMap values)
    {
        values.put((new StringBuffer(String.valueOf(String.valueOf(x_start)))).append("_DAY").toString(), "");
        values.put((new StringBuffer(String.valueOf(String.valueOf(x_start)))).append("_MONTH").toString(), "");
        values.put((new StringBuffer(String.valueOf(String.valueOf(x_start)))).append("_YEAR").toString(), "");
        values.put((new StringBuffer(String.valueOf(String.valueOf(x_start)))).append("_HOUR").toString(), "");
        values.put((new StringBuffer(String.valueOf(String.valueOf(x_start)))).append("_MINUTE").toString(), "");
        values.put((new StringBuffer(String.valueOf(String.valueOf(x_start)))).append("_SECOND").toString(), "");
        values.put((new StringBuffer(String.valueOf(String.valueOf(x_start)))).append("_AMPM").toString(), "AM");
        return values;
    }

    /**
     * Returns true only when day, month, year, hour and minute are empty strings and seconds is
     * absent or empty. AM/PM is not checked, so a selected AM or PM still counts as blank.
     */
    boolean check_for_all_blanks(String x_end)
    {
        if(!getStringParameterValues((new StringBuffer(String.valueOf(String.valueOf(x_end)))).append("_DAY").toString())[0].equals(""))
            return false;
        if(!getStringParameterValues((new StringBuffer(String.valueOf(String.valueOf(x_end)))).append("_MONTH").toString())[0].equals(""))
            return false;
        if(!getStringParameterValues((new StringBuffer(String.valueOf(String.valueOf(x_end)))).append("_YEAR").toString())[0].equals(""))
            return false;
        if(!getStringParameterValues((new StringBuffer(String.valueOf(String.valueOf(x_end)))).append("_HOUR").toString())[0].equals(""))
            return false;
        if(!getStringParameterValues((new StringBuffer(String.valueOf(String.valueOf(x_end)))).append("_MINUTE").toString())[0].equals(""))
            return false;
        String second[] = getStringParameterValues((new StringBuffer(String.valueOf(String.valueOf(x_end)))).append("_SECOND").toString());
        return second == null || second[0].equals("");
    }

    /**
     * Copies the raw submitted parts, AM/PM included, back under the same keys, so a redisplayed
     * form shows exactly what the user entered.
     */
    HashMap put_back_in_date(String d, HashMap values)
    {
        values.put((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_DAY").toString(), getStringParameterValue((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_DAY").toString()));
        values.put((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_MONTH").toString(), getStringParameterValue((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_MONTH").toString()));
        values.put((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_YEAR").toString(), getStringParameterValue((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_YEAR").toString()));
        values.put((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_HOUR").toString(), getStringParameterValue((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_HOUR").toString()));
        values.put((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_MINUTE").toString(), getStringParameterValue((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_MINUTE").toString()));
        values.put((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_SECOND").toString(), getStringParameterValue((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_SECOND").toString()));
        values.put((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_AMPM").toString(), getStringParameterValue((new StringBuffer(String.valueOf(String.valueOf(d)))).append("_AMPM").toString()));
        return values;
    }

    /**
     * Returns null only after Createmetricgroups returns a null result; every other outcome
     * returns the session map refilled for redisplay, with an error alert.
     */
    HashMap validateFormData()
    {
        HashMap values = getSessionData();
        boolean err = false;
        boolean gn = false;
        DateConverter dc = DateConvFactory.getInstance();
        // A null from fieldsToTimestamp means the start fields did not form a valid timestamp, and
        // the start date is required.
        if(dc.fieldsToTimestamp("x_start_DAY", "x_start_MONTH", "x_start_YEAR", "x_start_HOUR", "x_start_MINUTE", "x_start_SECOND", "x_start_AMPM", req, values) == null)
        {
            err = true;
            values.put("x_start_date_err", "*");
        } else
        {
            values.put("x_start_date_err", "");
        }
        // The blank check is done before parsing, so an end date with every part empty is accepted
        // while a partly filled or invalid one is marked.
        boolean blank_end = check_for_all_blanks("x_end");
        if(dc.fieldsToTimestamp("x_end_DAY", "x_end_MONTH", "x_end_YEAR", "x_end_HOUR", "x_end_MINUTE", "x_end_SECOND", "x_end_AMPM", req, values) == null && !blank_end)
        {
            err = true;
            values.put("x_end_date_err", "*");
        } else
        {
            values.put("x_end_date_err", "");
        }
        // An empty name marks the field; further errors are still collected so every bad field
        // gets its "*" in one pass.
        gn = getStringParameterValues("x_metric_group_name")[0].equals("");
        if(gn)
        {
            values.put("x_metric_group_name_err", "*");
            err = true;
        } else
        {
            values.put("x_metric_group_name_err", "");
        }
        if(!err)
        {
            String errMessage = null;
            boolean serveExc = false;
            // Saving goes through a separate Createmetricgroups instance that is given this
            // request, response and servlet.
            Createmetricgroups cmg = new Createmetricgroups();
            try {
                cmg.serve(req, resp, servlet);
                errMessage = cmg.getresult();
                // A null result from getresult() is the only case that makes this method return
                // null. If serve or getresult throws, serveExc stays false and the form is shown
                // again, with the exception text as errMessage.
                if(errMessage == null)
                {
                    serveExc = true;
                }
            } catch(Exception ie) {
                Logger.debug("Editmetricgroups", ie.toString(), null);
                errMessage = ie.toString();
            }

            if(serveExc == true)
            {
                return null;
            }
            // Reached when Createmetricgroups returned a non-null result or threw, so its message
            // is shown with the user's input kept.
            values = put_back_in_date("x_end", values);
            dc.dateToHtml(".x_end_date", "x_end", values);
            values = put_back_in_date("x_start", values);
            dc.dateToHtml(".x_start_date", "x_start", values);
            String stemp[] = getStringParameterValues("x_description");
            if(stemp != null)
                values.put("x_description", stemp[0]);
            stemp = getStringParameterValues("search_name");
            if(stemp != null)
                values.put("search_name", stemp[0]);
            stemp = getStringParameterValues("x_comments");
            if(stemp != null)
                values.put("x_comments", stemp[0]);
            stemp = getStringParameterValues("x_metric_group_name");
            if(stemp != null)
                values.put("x_metric_group_name", stemp[0]);
            stemp = getStringParameterValues("x_metric_group_id");
            if(stemp != null)
              values.put("x_metric_group_id", stemp[0]);
            // The "specific" resource string is a MessageFormat pattern; errMessage fills its {0}
            // placeholder.
            values.put("err_alert", MessageFormat.format(getResource().getString("specific"), new Object[] {
                errMessage
            }));
            return values;
        } else
        {
            // Validation failed, so nothing was submitted; the input is redisplayed with the "*"
            // markers and the "general" alert.
            values = put_back_in_date("x_end", values);
            dc.dateToHtml(".x_end_date", "x_end", values);
            values = put_back_in_date("x_start", values);
            dc.dateToHtml(".x_start_date", "x_start", values);
            String stemp[] = getStringParameterValues("search_name");
            if(stemp != null)
               values.put("search_name", stemp[0]);
            stemp = getStringParameterValues("x_description");
            if(stemp != null)
                values.put("x_description", stemp[0]);
            stemp = getStringParameterValues("x_comments");
            if(stemp != null)
                values.put("x_comments", stemp[0]);
            stemp = getStringParameterValues("x_metric_group_name");
            if(stemp != null)
                values.put("x_metric_group_name", stemp[0]);
            stemp = getStringParameterValues("x_metric_group_id");            
            if(stemp != null)
                values.put("x_metric_group_id", stemp[0]);
            values.put("err_alert", getResource().getString("general"));
            return values;
        }
    }

    String getTemplateName()
    {
        return "metricmgr_edit_metric_group_template.htm";
    }

    /**
     * Both values are URL-encoded before being placed in the query string, so the list page
     * reopens on the same search and page.
     */
    String getSubmitPage()
    {
        return (new StringBuffer("Managemetricgroups?search_name=")).append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=").append(HttpUtils.urlEncode(getStringParameterValue("page"))).toString();
    }

    /**
     * Cancel leads to the same list URL as a successful submit.
     */
    String getCancelPage()
    {
        return (new StringBuffer("Managemetricgroups?search_name=")).append(HttpUtils.urlEncode(getStringParameterValue("search_name"))).append("&page=").append(HttpUtils.urlEncode(getStringParameterValue("page"))).toString();
    }

    static final Object ALLOWED_RESPS[] = {
        ResponsibilitiesHelper.MANAGE_METRICS
    };
    /**
     * Held as fields so that the statement and result set opened in the first try are still
     * reachable in the read block and in the finally block.
     */
    private Connection connection;
    PreparedStatement csmt;
    ResultSet rs;
}
