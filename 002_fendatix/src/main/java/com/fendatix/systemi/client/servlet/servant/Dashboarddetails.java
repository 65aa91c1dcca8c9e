/*
 * Static helpers for a dashboard-view servlet. They pick the page template, fill shared HashMaps
 * of template values (completion date, drill-down flags, slide-show controls, logo) and query the
 * database for filter parameters, parameter mappings, metric access and dashboard ownership. Many
 * methods read and write the same map keyed by template names, so call order matters:
 * storeLatestCompletedDate is meant to run for each chart before displayDate reads the latest date
 * string it saved. isPopupNeeded combines getAllFilterParameters, getAllFilterParamNames and
 * getMappedFilterParamNames. Query results come back through anonymous ResultHandler callbacks
 * that write into final local holders, and every query that takes string values binds them through
 * runQuery.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Dashboarddetails
{

    /**
     * Keys of the per-parameter maps built by getAllFilterParameters; each matches the column it
     * is read from.
     */
    final static String PARAMETER_NAME = "PARAMETER_NAME";
    final static String SOURCE_METRIC_ID = "SOURCE_METRIC_ID";
    final static String SOURCE_METRIC_SEQ = "SOURCE_METRIC_SEQ";
    final static String DEFAULT_VALUE = "DEFAULT_VALUE";
    final static String DROP_DOWN = "DROP_DOWN";
    final static String PARAMETER_DESC = "PARAMETER_DESC";
    final static String PARAMETER_MANDATORY = "PARAMETER_MANDATORY";
    final static String PARAMETER_TYPE = "PARAMETER_TYPE";
    final static String PRESENTATION_ID = "PRESENTATION_ID";
    final static String FILTER_ID = "FILTER_ID";
    /**
     * Tag passed to every Logger.debug call in this class.
     */
    final static String CLASS_ID = "Dashboarddetails";



    /**
     * Returns a template file name. For WAP, only chartid matters: non-null gives
     * dashboard_view_wap.wml, null gives dashboard_view.wml, and m is not read. Otherwise the
     * detach variant is chosen when isDetachChart is present or the parsed isRolling is 0 or more.
     * A presentationSwitch of "Y" (the default) picks the kavachart variant, and any other value,
     * "N" included, falls back to the plain one. Example: m = {isDetachChart:"T"} with no switch
     * gives dashboard_view_kavachart_detach.htmp.
     */
    static String getDashboardviewTemplate(boolean isWap, String chartid, HashMap m)
    {
        String templateStr ="";
        String presentationSwitch = "Y";
        String isDetach = null;
        String isRolling = null;
        int iRolling = -1;

        if (isWap)
        {
            if (chartid != null)
            {
                templateStr = "wap/" + "dashboard_view_wap.wml";
            } else
                templateStr = "wap/" + "dashboard_view.wml";
        } else
        {
            // A null map is swapped for an empty local one so the lookups below don't throw; the
            // caller never sees it.
            if (m == null) m = new HashMap();
            if (m.get("presentationSwitch") != null) presentationSwitch = m.get("presentationSwitch").toString();
            if (m.get("isDetachChart") != null) isDetach = m.get("isDetachChart").toString();
            if (m.get("isRolling") != null) isRolling = m.get("isRolling").toString();
            // isRolling is still null here when the key is absent, and that null is what gets
            // parsed.
            iRolling = Dashboardutil.getIntFromString(isRolling);


            if (presentationSwitch == null) presentationSwitch = "Y";
            // The plain template is used only when neither detach nor a rolling value of 0 or more
            // applies.
            if (isDetach == null && iRolling < 0)
            {
                if (presentationSwitch.equalsIgnoreCase("N"))
                {
                    templateStr = "dashboard_view.htmp";
                } else if (presentationSwitch.equalsIgnoreCase("Y"))
                {
                    templateStr = "dashboard_view_kavachart.htmp";
                } else
                    templateStr = "dashboard_view.htmp";
            } else
            {
                if (presentationSwitch.equalsIgnoreCase("N"))
                {
                    templateStr = "dashboard_view_detach.htmp";
                } else if (presentationSwitch.equalsIgnoreCase("Y"))
                {
                    templateStr = "dashboard_view_kavachart_detach.htmp";
                } else
                    templateStr = "dashboard_view_detach.htmp";
            }

        }
        return templateStr;
    }


    /**
     * Acts only when the displayDate key exists. "T" in any case formats latestCompletedDateStr
     * into completedate as "- date" and sets a white font colour. Any other value blanks
     * completedate, but only if a latest date is present. It depends on storeLatestCompletedDate
     * having stored that string.
     */
    static void displayDate(HashMap m)
    {

        if (m.get("displayDate") != null)
        {
            if (m.get("displayDate").toString().equalsIgnoreCase("T"))
            {
                if (m.get("latestCompletedDateStr") != null)
                {
                    // The string is parsed with the Date(String) constructor, which throws
                    // IllegalArgumentException on text it cannot parse. It is then reformatted
                    // with the CHART_RUN_DATE_FORMAT converter.
                    String dateStr = DateConvFactory.getInstance("CHART_RUN_DATE_FORMAT").dateToString(new java.util.Date(m.get("latestCompletedDateStr").toString()));
                    Logger.debug(CLASS_ID, "display date: " + dateStr, null);
                    m.put("completedate", "- " + dateStr);
                    m.put("fontcolor", "#ffffff");
                }
            } else if (m.get("latestCompletedDateStr") != null)
                m.put("completedate", "");
        }
    }

    /**
     * find the latest completed date
     *
     * @param m
     */
    static void storeLatestCompletedDate(HashMap m)
    {
        // The first call has nothing saved, so it seeds both latest keys from the current ones,
        // even when those are null.
        if (m.get("latestCompletedDate") == null)
        {
            m.put("latestCompletedDate", m.get("curCompletedDate"));
            m.put("latestCompletedDateStr", m.get("curCompletedDateStr"));
        } else
        {
            // Both values must be java.util.Date, and a null curCompletedDate throws at after().
            // Only a strictly later date replaces the saved one. Example: saved 1 Mar and current
            // 5 Mar replaces it, while a current date of 1 Mar keeps it.
            java.util.Date savedDate = (java.util.Date) m.get("latestCompletedDate");
            java.util.Date curDate = (java.util.Date) m.get("curCompletedDate");
            if (curDate.after(savedDate))
            {
                m.put("latestCompletedDate", m.get("curCompletedDate"));
                m.put("latestCompletedDateStr", m.get("curCompletedDateStr"));
            }
        }
    }


    /**
     * Returns true or false depending upon whether or not to show the mapping parameters
     * popup window.
     *
     * @param requestConnection
     * @param dashboardid
     * @param fromDashboardId
     * @param presentationId
     * @return boolean indicating whether to show or not.
     */

    static boolean isPopupNeeded(Connection requestConnection,
                                 int dashboardid,
                                 int fromDashboardId,
                                 int presentationId)
    {
        // Defaults to true, so the popup shows when parameters exist but either id is negative.
        boolean needPopup = true;

        //complete set of filter parameters for the dashboard.
        ArrayList allParameters = getAllFilterParameters(requestConnection, dashboardid);
        Vector allParamNames = getAllFilterParamNames(allParameters);

        //If there are no filter parameters then there is no need to popup the mapping info window.
        if (allParamNames.size() == 0)
        {
            // A dashboard without filter parameters has nothing to map.
            needPopup = false;
        } else
        {
            //check if fromDashboardId and presentationId are specified
            if (fromDashboardId >= 0 && presentationId >= 0)
            {
                // Names mapped from the parent dashboard's presentation. The popup is needed if
                // any dashboard parameter name is absent from them. Example: all = {A, B} and
                // mapped = {A} gives true, while mapped = {A, B, C} gives false.
                Vector mappedParams = getMappedFilterParamNames(requestConnection, dashboardid, fromDashboardId, presentationId);
                needPopup = false;
                //check if any of the complete params set is missing from the mapped params
                for (int i = 0; i < allParamNames.size(); i++)
                {
                    if (!mappedParams.contains(allParamNames.elementAt(i)))
                    {
                        needPopup = true;
                        break;
                    }
                }

            }
        }
        return needPopup;
    }


    @SneakyThrows
    static ArrayList getAllFilterParameters(Connection connection, int dashboardId)
    {

        StringBuffer sqlBuf = new StringBuffer();
        // Joins presentations to their filters and the filters to their parameters, giving one row
        // per parameter per presentation, in presentation order. A parameter reached through
        // several presentations appears more than once.
        sqlBuf.append("SELECT fp.PARAMETER_NAME, fp.SOURCE_METRIC_ID, fp.SOURCE_METRIC_SEQ, ")
                .append("fp.DEFAULT_VALUE, fp.DROP_DOWN,  dp.PRESENTATION_ID, fp.FILTER_ID, fp.PARAMETER_DESC, fp.PARAMETER_MANDATORY, fp.PARAMETER_TYPE ")
                .append(" FROM  SI_DASHBOARD_PRESENTATIONS dp, SI_PRESENTATION_FILTERS pf, SI_FILTER_PARAMETERS fp ")
                .append(" WHERE dp.DASHBOARD_ID = ").append(dashboardId)
                .append(" AND dp.PRESENTATION_ID = pf.PRESENTATION_ID ")
                .append(" AND pf.FILTER_ID  = fp.FILTER_ID ")
                .append(" ORDER BY dp.PRESENTATION_ID");
        String sqlString = sqlBuf.toString();
        Logger.debug(CLASS_ID, "get all parameter names for dashboard id : " +
                dashboardId + " is " + sqlString, null);
        final ArrayList paramList = new ArrayList();
        SQLHelper.executeQuery(connection, sqlString, new ResultHandler()
        {
            public void handle(java.sql.ResultSet rs) throws java.sql.SQLException
            {
                while (rs.next())
                {
                    HashMap paramMap = new HashMap();
                    // The name is stored as read and may be null. Other null columns become "",
                    // except PARAMETER_MANDATORY, which defaults to "N". The indexes follow the
                    // SELECT order, so PRESENTATION_ID is column 6, ahead of FILTER_ID.
                    paramMap.put(PARAMETER_NAME, rs.getString(1));
                    paramMap.put(SOURCE_METRIC_ID, (rs.getString(2) == null) ? "" : rs.getString(2));
                    paramMap.put(SOURCE_METRIC_SEQ, (rs.getString(3) == null) ? "" : rs.getString(3));
                    paramMap.put(DEFAULT_VALUE, (rs.getString(4) == null) ? "" : rs.getString(4));
                    paramMap.put(DROP_DOWN, (rs.getString(5) == null) ? "" : rs.getString(5));
                    paramMap.put(PRESENTATION_ID, (rs.getString(6) == null) ? "" : rs.getString(6));
                    paramMap.put(FILTER_ID, (rs.getString(7) == null) ? "" : rs.getString(7));
                    paramMap.put(PARAMETER_DESC, (rs.getString(8) == null) ? "" : rs.getString(8));
                    paramMap.put(PARAMETER_MANDATORY, (rs.getString(9) == null) ? "N" : rs.getString(9));
                    paramMap.put(PARAMETER_TYPE, (rs.getString(10) == null) ? "" : rs.getString(10));
                    paramList.add(paramMap);
                }
            }
        });
        return paramList;
    }

    //Collects the parameter names from the list of parameter maps
    static Vector getAllFilterParamNames(ArrayList paramList)
    {
        // A null list yields an empty vector, which isPopupNeeded treats as no parameters. Names
        // keep their list order, including duplicates and nulls.
        Vector vector = new Vector();
        if (paramList != null)
        {
            for (int i = 0; i < paramList.size(); i++)
            {
                HashMap map = (HashMap) paramList.get(i);
                vector.addElement(map.get(PARAMETER_NAME));
            }
            return vector;
        } else
            return vector;
    }

    @SneakyThrows
    static Vector getMappedFilterParamNames(Connection connection, int dashboardid, int fromDashboardId, int presentationId)
    {

        // Filled by the callback below and returned. It is empty when no mapping rows exist.
        final Vector mappedParamNames = new Vector();

        //parameter names mapped from the parent dashboard presentation to the child dashboard
        String queryStr = "SELECT PARAMETER_NAME " +
                " FROM SI_CHART_DASH_PARAM_MAPPING " +
                " WHERE PARENT_DASHBOARD_ID = " + fromDashboardId +
                " AND PARENT_PRESENTATION_ID = " + presentationId +
                " AND CHILD_DASHBOARD_ID = " + dashboardid;

        Logger.debug(CLASS_ID, "get mapped parameter names is " + queryStr, null);


        SQLHelper.executeQuery(connection, queryStr, new ResultHandler()
        {
            public void handle(java.sql.ResultSet rs) throws java.sql.SQLException
            {
                while (rs.next())
                {
                    mappedParamNames.addElement(rs.getString(1));
                }
            }
        });
        return mappedParamNames;
    }

//    Function needPopupforReport
//    Compares the number of parameter names passed in for the report with the size of the
//    complete parameter list. If they match then dont pop up else do
    static boolean needPopupforReport(java.util.List parameterList, String paramStr)
    {
        boolean popUpNeeded = true;

        // The string is decoded first, then split into three parallel lists of names, values and
        // filter ids.
        String decodedParamStr = Reportsutils.decodeNonAN(paramStr);
        Logger.debug(CLASS_ID, "needPopupforReport " + " decoded paramStr : " + decodedParamStr, null);

        //parameters passed in for the report
        ArrayList passedInpNames = new ArrayList();
        ArrayList passedInpValues = new ArrayList();
        ArrayList passedInfiltId = new ArrayList();
        Reportsutils.getParamsFromString(decodedParamStr, "pName", passedInpNames, "pValue", passedInpValues, "filtId", passedInfiltId);

        Logger.debug(CLASS_ID, "needPopupforReport " + " complete size= " + parameterList.size(), null);
        Logger.debug(CLASS_ID, "needPopupforReport " + " values size= " + passedInpNames.size(), null);

//        notice here that only the number of parameter names is getting checked.
        if (passedInpNames.size() == parameterList.size())
            popUpNeeded = false;

        return popUpNeeded;
    }

    /**
     * Drilling in from another dashboard (id 0 or more) sets the three drill-down entries to null,
     * the same keys disableDrillDown clears.
     */
    static void setChartInteraction(HashMap m, int fromDashboardId)
    {
        if (fromDashboardId >= 0)
        {
            m.put("singledashboard", null);
            m.put("multipleassoc", null);
            m.put("singlereport", null);
        }
    }

    @SneakyThrows
    static void setDashRolling(Connection connection, final HashMap result, final int rollid, int isRolling, int dashboardId, String userId, String enterpriseId, String logoURL, String enterpriseName, String clientHeight, String clientWidth)
    {
        Logger.debug(CLASS_ID, " inside setDashRolling, " + "isRolling=" + isRolling + ",  rollId = " + rollid, null);
        // Carries the dashboard, slide show and client size to whichever roll button is shown.
        HashMap spotLightMap = new HashMap();
        spotLightMap.put("dashboardid", dashboardId + "");
        spotLightMap.put("rollid", rollid + "");
        spotLightMap.put("clientHeight", clientHeight);
        spotLightMap.put("clientWidth", clientWidth);

        // A positive isRolling means the show is running, so only pause is offered; otherwise only
        // play is.
        if (isRolling > 0)
        {
            result.put("rollbutton_play", null);
            result.put("rollbutton_pause", spotLightMap);
        } else
        {
            result.put("rollbutton_play", spotLightMap);
            result.put("rollbutton_pause", null);
        }
        HashMap logoMap = new HashMap();
        HashMap logoURLMap = new HashMap();
        // With no logo URL, the enterprise name is shown under the nologo key instead.
        if (logoURL != null)
        {
            logoURLMap.put("logourl", logoURL);
            logoMap.put("logo", logoURLMap);
        } else
        {
            logoURLMap.put("enterprise", enterpriseName);
            logoMap.put("nologo", logoURLMap);
        }
        result.put("logodisplay", logoMap);
        result.put("refreshitself", "0");
        // Only exactly 0 skips the refresh and next-dashboard lookups. Negative values still run
        // both queries below.
        if (isRolling == 0)
        {
            result.put("metarefresh", null);
        } else
        {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("SELECT DISPLAY_TIME FROM SI_ASSIGNED_SLIDE_SHOWS_V")
                    .append(" WHERE SLIDE_SHOW_ID = " + rollid)
                    .append(" AND ENTERPRISE_ID = ?")
                    .append(" AND USER_ID = ?")
                    .append(" AND DASHBOARD_ID = " + dashboardId);
            String sqlString = sqlBuf.toString();
            Logger.debug(CLASS_ID, "setDashRolling get current display time sql: " + sqlString, null);
            // Sets metarefresh to this dashboard's display time. With no matching row, this method
            // leaves metarefresh unset.
            runQuery(connection, sqlString, new String[]{enterpriseId, userId}, new ResultHandler()
            {
                public void handle(ResultSet rs) throws SQLException
                {
                    if (rs.next())
                    {
                        HashMap refreshMap = new HashMap();
                        refreshMap.put("refresh", rs.getString(1));
                        result.put("metarefresh", refreshMap);
                    }
                }
            });
            // next dashboard in the slide show, wrapping around to the first one after the last
            sqlBuf = new StringBuffer();
            // The first branch returns slides ordered after the current one. The second returns
            // every slide, but only when no slide follows. Sorting puts the immediate next or the
            // first slide on top. Example: orders 1, 2, 3 with the current at 3 leave the first
            // branch empty, so order 1 is chosen.
            sqlBuf.append("SELECT DASHBOARD_ID, DISPLAY_TIME, DISPLAY_ORDER FROM SI_ASSIGNED_SLIDE_SHOWS_V")
                    .append(" WHERE SLIDE_SHOW_ID = " + rollid)
                    .append(" AND ENTERPRISE_ID = ?")
                    .append(" AND USER_ID = ?")
                    .append(" AND DISPLAY_ORDER > (SELECT DISPLAY_ORDER FROM SI_ASSIGNED_SLIDE_SHOWS_V")
                    .append(" WHERE SLIDE_SHOW_ID = " + rollid)
                    .append(" AND DASHBOARD_ID = " + dashboardId)
                    .append(")")
                    .append(" UNION ")
                    .append(" SELECT DASHBOARD_ID, DISPLAY_TIME, DISPLAY_ORDER FROM SI_ASSIGNED_SLIDE_SHOWS_V")
                    .append(" WHERE SLIDE_SHOW_ID = " + rollid)
                    .append(" AND ENTERPRISE_ID = ?")
                    .append(" AND USER_ID = ?")
                    .append(" AND NOT EXISTS(SELECT DASHBOARD_ID, DISPLAY_TIME, DISPLAY_ORDER FROM SI_ASSIGNED_SLIDE_SHOWS_V")
                    .append(" WHERE SLIDE_SHOW_ID = " + rollid)
                    .append(" AND DISPLAY_ORDER > (SELECT DISPLAY_ORDER FROM SI_ASSIGNED_SLIDE_SHOWS_V")
                    .append(" WHERE SLIDE_SHOW_ID = " + rollid)
                    .append(" AND DASHBOARD_ID = " + dashboardId)
                    .append("))")
                    .append(" ORDER BY DISPLAY_ORDER");
            sqlString = sqlBuf.toString();
            Logger.debug(CLASS_ID, "setDashRolling sql: " + sqlString, null);
            // Enterprise and user are bound twice because each UNION branch has its own pair of
            // placeholders.
            runQuery(connection, sqlString, new String[]{enterpriseId, userId, enterpriseId, userId}, new ResultHandler()
            {
                public void handle(ResultSet rs) throws SQLException
                {
                    // Only the first row is used. Without one, no next dashboard or rolling flag
                    // is set.
                    if (rs.next())
                    {
                        result.put("nextdashboardid", rs.getString(1));
                        result.put("rolling", "1");
                        result.put("rollid", rollid + "");
                    }
                }
            });
        }

    }

    /**
     * Determines whether the metric is disabled for the user, i.e. whether the metric
     * is not active in any active metric group assigned to the user.
     *
     * @param connection
     * @param metricId
     * @param userId
     * @return true if the metric is disabled for the user
     */
    @SneakyThrows
    static boolean isMetricDisabled(Connection connection, int metricId, String userId)
    {
        // Mutable holder so the anonymous handler can hand its count back.
        final StringBuffer countBuffer = new StringBuffer();
        StringBuffer queryBuffer = (new StringBuffer());
        // Counts assignments of this metric to the user through metric groups. Both group and
        // metric must be within their start and end dates, where a null end date means open-ended.
        queryBuffer.append("select count(*) from si_user_metric_groups a, si_metric_group_details b, si_metric_groups c, si_metrics d ")
                .append("where a.metric_group_id = b.metric_group_id ")
                .append("and c.metric_group_id = b.metric_group_id ")
                .append("and c.start_date <= sysdate and  (c.end_date IS NULL OR c.end_date >= sysdate) ")
                .append("and d.metric_id = ").append(metricId)
                .append(" and d.start_date <= sysdate and  (d.end_date IS NULL OR d.end_date >= sysdate)")
                .append(" and b.metric_id = ").append(metricId)
                .append(" and a.user_id = ?");

        String query = queryBuffer.toString();
        Logger.debug(CLASS_ID, "...isMetricDisabled query..." + query, null);
        runQuery(connection, query, new String[]{userId}, new ResultHandler()
        {
            public void handle(java.sql.ResultSet rs) throws java.sql.SQLException
            {
                if (rs.next())
                    countBuffer.append(rs.getInt(1) + "");
                else
                    countBuffer.append("0");
            }
        });
        // A missing row gives "0", so the count is 0 and the metric reads as disabled. Any
        // positive count means enabled.
        int count = Dashboardutil.getIntFromString(new String(countBuffer));
        boolean metricDisabled = (count > 0) ? false : true;
        Logger.debug(CLASS_ID, "...isMetricDisabled return: " + metricDisabled, null);
        return metricDisabled;
    }

    /**
     * Disable single report, dashboard drill downs
     *
     * @param result
     */
    static void disableDrillDown(HashMap result)
    {
        result.put("singlereport", null);
        result.put("singledashboard", null);
        result.put("multipleassoc", null);
    }

    /**
     * True only when a user_dashboards row links this user, within this enterprise, to this
     * dashboard and its id is positive. An id of 0 therefore counts as not legal.
     */
    public static boolean isLegalDashboard(Connection connection,
                                           String enterpriseId,
                                           String userId,
                                           String dashboardId)
    {
        boolean isLegal = false;
        StringBuffer queryBuf = new StringBuffer("");
        queryBuf.append("select ur.dashboard_id from si_users u, si_user_dashboards ur where u.user_id = ur.user_id and ur.user_id = ?");
        queryBuf.append(" and u.enterprise_id = ?");
        queryBuf.append(" and ur.dashboard_id = ?");
        String query = queryBuf.toString();

        // One-element array so the callback can write the result back.
        final int[] dashId = {-1};
        try
        {
            runQuery(connection, query, new String[]{userId, enterpriseId, dashboardId}, new ResultHandler()
            {
                public void handle(java.sql.ResultSet rs) throws java.sql.SQLException
                {
                    if (rs.next())
                        dashId[0] = rs.getInt(1);
                }
            });
        } catch (SQLException e)
        {
            // Query failure is treated as not legal rather than passed on.
            dashId[0] = -1;
        }
        if (dashId[0] > 0)
            isLegal = true;
        return isLegal;
    }

    /**
     * Binds each string to the ? placeholders 1..n in array order, so the array must match the
     * placeholder count. The handler must finish with the ResultSet inside the callback, because
     * try-with-resources closes it, then the statement. The connection stays open and remains the
     * caller's.
     */
    @lombok.SneakyThrows
    private static void runQuery(Connection connection, String sql, String[] params, ResultHandler handler) throws SQLException
    {
        try (PreparedStatement ps = connection.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setString(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                handler.handle(rs);
            }
        }
    }
}
