/*
 * Runs the page for creating or editing an approval lifecycle tied to a metric: a description, a
 * start date and an optional end date. producePageData fills the session map for the form, loading
 * the stored row when a lifecycleid parameter is present and using the database date as the
 * default start otherwise. validateFormData checks the posted description and dates, then calls a
 * stored procedure in INSERT or UPDATE mode. It returns null on success and the map with an
 * "erroralert" otherwise. Both methods take a connection for the request and hand it back in their
 * finally blocks.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import lombok.SneakyThrows;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

public final class Apprlifecycleedit extends BaseFormProcessor
{
    /**
     * Stored procedure that both inserts and updates lifecycles; it is called with the parameters
     * named in si_relationships.
     */
    static  String PROCESS_APPROVAL_LIFECYCLES = 
      "SI_EMS_SV.process_approval_lifecycles";

// parameter names of the stored procedure call, in bind order
static  String[] si_relationships = {
                    "x_mode", 
                    "x_enterprise_id",
                    "X_APPROVAL_LIFECYCLE_ID",
                    "X_METRIC_ID",
                    "X_DESCRIPTION",
                    "x_start_date",
                    "x_end_date",
                    "x_created_by",
                    "x_last_updated_by",
                    "x_xml",
                    "x_comments", 
                    "x_error_code", 
                    "x_error_message",};
    static final String LIFECYCLEID = "lifecycleid";
    static final String METRIC_ID = "metric_id";

    /**
     * Calls setUseWrapper(true) on the base form processor when each instance is built.
     */
    public Apprlifecycleedit() 
    {
        setUseWrapper(true);
    }

    protected String getNoParametersPage() 
    {
        return "Connectionerror";
    }

    /**
     * An absent lifecycleid parameter means create mode. Otherwise the first value is parsed as
     * the id, and a value that does not parse leaves the id at -1. Any exception, including an
     * AccessControlException thrown when the row is missing, is caught and logged. The connection
     * is still returned, and the title is still set.
     */
    HashMap producePageData() throws AccessControlException 
    {
        HashMap map = getSessionData();
        // The session map is reused across requests, so clearing it drops values left over from an
        // earlier form view.
        map.clear();

        String[] lifecycleids = getStringParameterValues("lifecycleid");
        map.put("APP_ADM", "_on");
        boolean isCreate = lifecycleids == null;
        int lifecycleId = -1;
        Connection c = null;
        map.put("page", getStringParameterValue("page", "1", 0));
        int metricId = getIntParameterValue("metric_id", -1, 0);
        map.put("metric_id", "" + metricId);
        try
        {
            // If no connection can be obtained, the exception is swallowed and c stays null for
            // the queries below.
            c = getDefaultConnection("Apprlifecycleedit", true);
        }
        catch (SQLException e){}

        try
        {
            map.put("search_lcs", getStringParameterValue("search_lcs", "", 0));
            final DateConverter dateConv = DateConvFactory.getInstance("DATE_ONLY");
            if (!isCreate)
            {
                HashMap terms = new HashMap();
                addLocalizedLabels(terms);
                addLabelNames(terms);
                map.put("isedit", terms);
                // Only one of "isedit" and "iscreate" holds the label map, so the template can
                // tell which mode to show.
                map.put("iscreate", null);
                map.put("heading", getResource().getString("actedit") +
                    " " + getResource().getString("subheading"));

                try {
                    lifecycleId = Integer.parseInt(lifecycleids[0]);
                } catch (NumberFormatException e)
                {
                }

                map.put("actmode", getResource().getString("actedit"));
                map.put(LIFECYCLEID, "" + lifecycleId);

                map.put("page_lcs", getStringParameterValue("page_lcs", "1", 0));
                // Both the id and the enterprise id from the session restrict the row, so an id
                // that belongs to another enterprise matches nothing.
                final String q =
                    "SELECT DESCRIPTION, START_DATE, END_DATE " +
                    "  FROM SI_APPROVAL_LIFECYCLES_V " +
                    " WHERE APPROVAL_LIFECYCLE_ID = " +
                    lifecycleId +
                    " AND enterprise_id = " +
                        getSession().getValue("enterpriseid").toString();
                Logger.debug("Apprlifecycleedit", "query: " + q, (Throwable)null);
                SQLHelper.executeQuery(c, q,
                        new ResultHandler()
                        {
                            public void handle(ResultSet rs) throws SQLException {
                                // A missing row means the id is unknown or outside the current
                                // enterprise.
                                if (!rs.next()) {
                                    throw new AccessControlException(
                                            "Invalid or not allowed db id specified");
                                }
                                else
                                {
                                    map.put("desc", rs.getString(1));
                                    Date dtStart = rs.getDate(2);
                                    Date dtEnd = rs.getDate(3);
                                    map.put(".x_start_date", dateConv.dateToHtml(dtStart, "start"));
                                    map.put(".x_end_date", dateConv.dateToHtml(dtEnd, "end"));
                                }
                            }
                        });

        }
        else
        {
            map.put("isedit", null);
            HashMap terms = new HashMap();
            addLocalizedLabels(terms);
            addLabelNames(terms);
            map.put("iscreate", terms);
            map.put("heading", getResource().getString("actcreate") +
                " " + getResource().getString("subheading"));

            map.put("actmode", getResource().getString("actcreate"));
            // New lifecycles default to the database's current date as the start and to an empty
            // end date.
            java.util.Date sysdate = SQLHelper.getSysdate(c);
            Logger.debug("Apprlifecycleedit", "syddate: " + sysdate, (Throwable)null);
            map.put(".x_start_date", dateConv.dateToHtml(sysdate, "start"));
            map.put(".x_end_date", dateConv.dateToHtml(null, "end"));
        }
        addLabelNames(map);
    }
    catch (Exception e)
    {
        Logger.error("Apprlifecycleedit", "Exception: " + e, e);
    }
    finally
    {
        returnConnection(c);
    }

    map.put("title", "Acme Governance Suite - " +
            getResource().getString("managername") + " - " +
            (isCreate ? getResource().getString("actcreate") :
             getResource().getString("actedit")));

    return map;
}


/**
 * Validation runs in this order: description, start date, end date, then date order. Each failure
 * overwrites errTxt, so only the last one is shown. For example, an empty description together
 * with an invalid start date shows only the start-date error. The commit runs whenever ok is still
 * true, which includes the early validation returns.
 */
HashMap validateFormData() 
{
    HashMap map = getSessionData();

    String desc = getStringParameterValue("desc", "", 0).trim();
    long lifecycleId = getLongParameterValue(LIFECYCLEID, -1L, 0);
    int metricId = getIntParameterValue(METRIC_ID, -1, 0);
    String enterpriseId = getSession().getValue("enterpriseid").toString();
    String userId = getSession().getValue("userid").toString();
    boolean ok = true;
    Connection c = null;
    CallableStatement stmt = null;
    try
    {
        c = getDefaultConnection("Apprlifecycleedit", false);
    }
    catch (SQLException e){}
    map.put("desc", desc);
    // A negative id means the form is for a new lifecycle, so no id is echoed back to the form.
    if (lifecycleId >= 0)
    {
        map.put(LIFECYCLEID, "" + lifecycleId);
    }

    try
    {
         String errTxt = "";
        java.util.Date startDate = null;
        java.util.Date endDate = null;
        if (desc == null || desc.length() == 0) {
            errTxt = getResource().getString("description_empty");
        } else
        {
            // Looks for another lifecycle with the same description under the same enterprise and
            // metric.
            String query =
                "select APPROVAL_LIFECYCLE_ID from SI_APPROVAL_LIFECYCLES_V" +
                " where enterprise_id = " + enterpriseId +
                " and metric_id =  " + metricId +
                " and DESCRIPTION = '" + SQLHelper.stringQuote(desc) + "'";
            // On update, the row being edited is excluded so that keeping its own description is
            // not reported as a duplicate. An id of 0 is not excluded.
            if (lifecycleId > 0) {
                  query += " and APPROVAL_LIFECYCLE_ID != " + lifecycleId;
            }
              if (hasDuplicateDesc(c, query))
              {
                  errTxt = getResource().getString("description_duplicate");
             }
        }

        Object o = null;

        final DateConverter dateConv = DateConvFactory.getInstance("DATE_ONLY");
        // The raw posted day, month and year values are copied into the map so the form can show
        // them again after an error.
        map.put("start_DAY", getStringParameterValue("start_DAY"));
        map.put("start_MONTH", getStringParameterValue("start_MONTH"));
        map.put("start_YEAR", getStringParameterValue("start_YEAR"));

        dateConv.dateToHtml(".x_start_date", "start", map);
        startDate = dateConv.fieldsToDate("start_DAY", "start_MONTH",
                "start_YEAR", req, map);
        if (startDate == null)
        {
            errTxt = getResource().getString("error_start_date");
            map.put(".start_date_err", getResource().getString("error_star"));
        }

        map.put("end_MONTH", getStringParameterValue("end_MONTH"));
        map.put("end_DAY", getStringParameterValue("end_DAY"));
        map.put("end_YEAR", getStringParameterValue("end_YEAR"));

        final DateConverter dateConv1 = DateConvFactory.getInstance("DATE_ONLY");
        // When all three end-date fields are empty, the lifecycle is open-ended and no end-date
        // parsing is attempted.
        if (getStringParameterValue("end_MONTH").equals("") &&
                getStringParameterValue("end_DAY").equals("") &&
                getStringParameterValue("end_YEAR").equals("")) {
            endDate = null;
            Logger.debug("Apprlifecycleedit", "no ending date...", (Throwable)null);
        }
        else
        {
            dateConv1.dateToHtml(".x_end_date", "end", map);
            endDate = dateConv1.fieldsToDate("end_DAY", "end_MONTH",
                    "end_YEAR", req, map);
            if (endDate == null)
            {
                errTxt = getResource().getString("error_valid_date");
                map.put(".end_date_err", getResource().getString("error_star"));
            }
        }

        map.put(".x_start_date", dateConv.dateToHtml(startDate, "start"));
        map.put(".x_end_date", dateConv1.dateToHtml(endDate, "end"));
        map.put("start_date", startDate);
        map.put("end_date", endDate);

        // Date order is checked only when both dates parsed. For example, a start of 10 March and
        // an end of 1 March marks both fields.
        if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0)
        {
            errTxt = getResource().getString("error_date_mismatch");
            map.put(".end_date_err", getResource().getString("error_star"));
            map.put(".start_date_err", getResource().getString("error_star"));
        }
        Logger.debug("Apprlifecycleedit", " startDate... " + startDate, (Throwable)null);
        Logger.debug("Apprlifecycleedit", " endDate... " + endDate, (Throwable)null);

        // Any validation error returns before the procedure is called, so startDate is known to be
        // non-null from here on.
        if (errTxt != null && errTxt.length() > 0)
        {
            map.put("erroralert", errTxt);
            return map;
        }
        String query = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_APPROVAL_LIFECYCLES);

        String mode = "UPDATE";
        // A negative id, the parameter default, selects INSERT; any other value selects UPDATE.
        if (lifecycleId < 0)
        {
            mode = "INSERT";
        }
        else
        {
            mode = "UPDATE";
        }
        Logger.debug("Apprlifecycleedit", "mode, lid, desc, startdate, enddate: ",
                     (Throwable)null);
        Logger.debug("Apprlifecycleedit", mode + ", " + lifecycleId + ", " + desc +
                     ", " + startDate + ", " + endDate, (Throwable)null);

        stmt = c.prepareCall(query);
        stmt.setString(1, mode);
        stmt.setInt(2, Integer.parseInt(enterpriseId));
        if (mode.equalsIgnoreCase("INSERT"))
        {
            // In INSERT mode, parameter 3 is bound to 1 and also registered as an output, so the
            // procedure can return the new id through it.
            stmt.setInt(3, 1);
            stmt.registerOutParameter(3, Types.INTEGER);
        }
        else
        {
            stmt.setLong(3, lifecycleId);
        }
        stmt.setInt(4, metricId);
        stmt.setString(5, desc);
        // java.util.Date values are turned into Timestamps through epoch milliseconds. A null end
        // date is bound as SQL NULL.
        long millis = startDate.getTime();
        stmt.setTimestamp(6, new Timestamp(millis));
        if (endDate != null)
        {
            millis = endDate.getTime();
            stmt.setTimestamp(7, new Timestamp(millis));
        }
        else
        {
            stmt.setTimestamp(7, (Timestamp)null);
        }
        // The same session user is recorded as both creator and last updater.
        stmt.setInt(8, Integer.valueOf(userId).intValue());
        stmt.setInt(9, Integer.valueOf(userId).intValue());
        stmt.setString(10, "\'<?xml version=\"1.0\" encoding=\"UTF-8\"?>\',");
        stmt.setString(11, null);
        stmt.registerOutParameter(12, Types.INTEGER);
        stmt.registerOutParameter(13, Types.VARCHAR);
        stmt.execute();
        // The procedure reports failure through parameter 12; a non-zero code sets ok to false,
        // which causes a rollback, and the message from parameter 13 is shown to the user.
        int errcode = stmt.getInt(12);
        if (errcode != 0)
        {
            ok = false;
            map.put("erroralert", stmt.getString(13));

            return map;
        }
        else
        {
            return null;
        }
    }
    catch(Exception e) {
        ok = false;
        Logger.error("Apprlifecycleedit", "Exception: " + e, e);
        map.put("erroralert", e.toString());
    }
    finally
     {
           try {
             // Commit or rollback runs only when a connection was obtained. A failure during
             // either step is logged and not rethrown.
             if (ok && c != null)
             {
                 c.commit();
                 Logger.debug("Apprlifecycleedit", "committed.....", (Throwable)null);
             }
             else if (c != null)
             {
                 c.rollback();
                 Logger.debug("Apprlifecycleedit", "rolledback.....", (Throwable)null);
             }
         } catch (SQLException e1)
          {
              Logger.error("Apprlifecycleedit",
                           "SQL exception at updating commit/rollback :" + e1, e1);
          }
          SQLHelper.closeStatement(stmt);
          returnConnection(c);
    }

    return map;
}

String getTemplateName()
{
    return "appr_life_cycle_edit.htmp";
}

/**
 * Builds the return URL to the lifecycle list, keeping the metric, the list page and the
 * URL-encoded search text. For example, metric_id=5, page_lcs=2 and a search of "abc" give
 * "Apprlifecycles?metric_id=5&page=2&SEARCH_NAME=abc".
 */
String getSubmitPage()
{
    String page_lcs = getStringParameterValue("page_lcs", "1", 0);
    return "Apprlifecycles?" + METRIC_ID + "=" + getIntParameterValue(METRIC_ID, -1, 0) +
            "&" + "page=" + page_lcs +
            "&" + "SEARCH_NAME" + "=" +
            HttpUtils.urlEncode(getStringParameterValue("search_lcs", "", 0));
}

/**
 * Cancel goes to the same list view that submit does.
 */
String getCancelPage()
{
    return getSubmitPage();
}

/**
 * Access is limited to the same responsibility list used by Appsetup.
 */
protected Object[] getAllowences()
{
    return Appsetup.ALLOWED_RESPS;
}

protected boolean isTransactional()
{
    return true;
}

@SneakyThrows
public static String getLifeCycleDesc(Connection c, String lifecycle_id, String enterpriseId)
{
    final StringBuffer strBuf = new StringBuffer();
    String query = "SELECT DESCRIPTION FROM SI_APPROVAL_LIFECYCLES_V " +
            "WHERE APPROVAL_LIFECYCLE_ID = ? and " +
            "enterprise_id = ?";
    // The statement and the result set are each closed in their own finally block, even when the
    // query fails.
    PreparedStatement ps = c.prepareStatement(query);
    try {
        ps.setString(1, lifecycle_id);
        ps.setString(2, enterpriseId);
        ResultSet rs = ps.executeQuery();
        try {
            if (rs.next()){
                strBuf.append(rs.getString(1));
            }
        } finally {
            rs.close();
        }
    } finally {
        ps.close();
    }
    String lifeCycleDesc = new String(strBuf);
    return lifeCycleDesc;

}

/**
 * Runs the caller's query and returns true when it yields at least one row. Only the first row is
 * examined.
 */
@SneakyThrows
public static boolean hasDuplicateDesc(Connection c, final String query)
{
    // The anonymous handler cannot assign a local boolean, so it records a hit by adding to this
    // final Vector.
    final Vector<String> vc = new Vector<String>();
    boolean hasDuplicate = false;
    Logger.debug("Apprlifecycleedit", " hasDuplicateDesc() query: " + query, (Throwable)null);
    SQLHelper.executeQuery(c, query , new ResultHandler() {
        public void handle(ResultSet rs) throws SQLException {
            if (rs.next()){
                vc.addElement("1");
            }
        }
    });
    if (vc.size() > 0)
    {
        hasDuplicate = true;
    }
    Logger.debug("Apprlifecycleedit", "hasDuplicateDesc() returns: " + hasDuplicate, (Throwable)null);
    return hasDuplicate;
}

}
