/*
 * Builds a popup form that adds metric columns to one presentation on a dashboard. producePageData
 * checks the dashboard id and presentation position, then runs three queries on one shared
 * connection: the presentation name, the columns the presentation already holds, and the metric
 * columns the user's view lists, optionally filtered by the "start" text. Each option carries a
 * key of the form sequence.metric.axis.type. validateFormData resolves the presentation id, splits
 * each selected key and inserts one SI_PRESENTATION_COLUMNS row per metric through
 * makePresentColumn. It commits only when every insert reports success and rolls back otherwise.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/** 
 * Add metric(s) to a Dashboard presentation
 */
public final class Dashboardmetric extends BaseFormProcessor
{

    /**
     * Used as the log tag and as the name passed when taking a connection.
     */
    private static final String CLASS_ID = "Dashboardmetric";

    static final int VARCHAR2 = 1;
    static final int DATE = 2;
    static final int NUMBER = 3;
    static final int LONG = 4;

    /**
     * Longest name part kept by truncName before the marker character is appended.
     */
    static final int MAX_PRES_NAME_LEN = 28;

    /**
     * Serves both as the result key for columns already in the presentation and as the request
     * parameter read back in validateFormData.
     */
    static final String SELMETRIC_LIST = "selmetric";

    /**
     * Key of the dotted sequence.metric.axis.type string that validateFormData splits again.
     */
    static final String MCOLSEQ = "colseq";
    static final String COMP_NAME = "compname";

    /**
     * Search text parameter, echoed back so the form keeps showing it.
     */
    static final String HV_START = "start";

    /** constructor */
    public Dashboardmetric()
    {
        super();
        setPopup(true);
    }

    HashMap producePageData()
    {
        final HashMap result = getSessionData();
        result.put("title", "FendaTix Enterprise Compliance Platform - Add metric to the presentation");
        result.put("erroralert", null);

        // help page link
        result.put("helppage", "Create_Dashboard_Charts.htm");

        // A value below zero for either id stops the page before any database work and shows the
        // generic alert.
        final int dashboard_id = getIntParameterValue("dashboardid", -1, 0);
        final int present_id = getIntParameterValue("presentid", -1, 0);
        if ((dashboard_id < 0) || (present_id < 0))
        {
            result.put("erroralert", getResource().getString("erroralert"));
            return result;
        }
        // Stored as strings so the template can post both ids back with the form.
        result.put("dashboardid", "" + dashboard_id);
        result.put("presentid", "" + present_id);

        Connection conn = null;
        try
        {
            // One connection serves all three queries below; the finally block hands it back.
            conn = getDefaultConnection(CLASS_ID, false);
            // get dashboard presentation name
            SQLHelper.executeQuery(conn,
                "SELECT SI_PRESENTATIONS.PRESENTATION_NAME FROM " +
                    "SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS WHERE " +
                    "SI_PRESENTATIONS.PRESENTATION_ID=" +
                    "SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID AND " +
                    "SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + dashboard_id + " AND " +
                    "SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + present_id,
                new ResultHandler()
                {
                    public void handle(ResultSet rs) throws SQLException
                    {
                        // When no row matches, a fallback label is built from the position, so
                        // position 2 shows as "Current 2".
                        if (rs.next())
                            result.put("presentname", rs.getString(1));
                        else
                            result.put("presentname", "Current " + present_id);
                    } // handle
                });
            // retrieve currently inserted metrics in the presentation
            final HashMap axis_name = SQLHelper.getLookupNameMap(conn, "AXIS_NUM");
            // Columns are matched to metric columns on both metric id and column sequence.
            // axis_name, loaded just above from the AXIS_NUM lookup, turns each axis number into
            // its label.
            SQLHelper.executeQuery(conn,
                "SELECT " +
                    "SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE, " +
                    "SI_PRESENTATION_COLUMNS.METRIC_ID, " +
                    "SI_PRESENTATION_COLUMNS.AXIS_NUM, " +
                    "SI_METRIC_COLUMNS.COLUMN_TYPE, " +
                    "SI_METRICS.METRIC_NAME, " +
                    "SI_METRIC_COLUMNS.USER_COLUMN_NAME, " +
                    "SI_METRIC_COLUMNS.COLUMN_NAME " +
                    "FROM SI_PRESENTATION_COLUMNS, SI_DASHBOARD_PRESENTATIONS, SI_METRICS, SI_METRIC_COLUMNS WHERE " +
                    "SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID=" +
                    "SI_PRESENTATION_COLUMNS.PRESENTATION_ID AND " +
                    "SI_PRESENTATION_COLUMNS.METRIC_ID=" +
                    "SI_METRICS.METRIC_ID AND " +
                    "SI_PRESENTATION_COLUMNS.METRIC_ID=" +
                    "SI_METRIC_COLUMNS.METRIC_ID AND " +
                    "SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE=" +
                    "SI_METRIC_COLUMNS.COLUMN_SEQUENCE AND " +
                    "SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID=" + dashboard_id + " AND " +
                    "SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION=" + present_id,
                new ResultHandler()
                {
                    public void handle(ResultSet rs) throws SQLException
                    {
                        final ArrayList items = new ArrayList();
                        while (rs.next())
                        {
                            HashMap item = new HashMap();
                            final String axis_num = rs.getString(3);
                            item.put(MCOLSEQ, rs.getString(1) + '.' + rs.getString(2) + '.' + axis_num + '.' + rs.getString(4));
                            String shortname = truncName(rs.getString(5));
                            String cname = rs.getString(6);
                            // Falls back to the internal column name when no user column name is
                            // set.
                            if (cname == null)
                                cname = rs.getString(7);
                            shortname += ('.' + truncName(cname));
                            // An axis number missing from the lookup map gives null from get,
                            // which string concatenation turns into the text "null".
                            shortname += ("." + axis_name.get(axis_num));

                            item.put("shortname", shortname);

                            items.add(item);
                        }
                        // Stored as an array even when the presentation has no columns yet.
                        result.put(SELMETRIC_LIST, items.toArray());
                    } // handle
                });


            // An empty value adds no name filter to the next query.
            String startstring = getStringParameterValue(HV_START, "", 0);
            result.put(HV_START, startstring);

            // Display list of metrics the user is entitled to
            SQLHelper.executeQuery(conn,
                "SELECT " +
                    "COLUMN_SEQUENCE, " +
                    "METRIC_ID, " +
                    "AXIS_NUM, " +
                    "COLUMN_TYPE, " +
                    "METRIC_NAME, " +
                    "USER_COLUMN_NAME, " +
                    "AXIS_NUM_DISP, " +
                    "METRIC_COLNAME_AXIS_CONCAT " +
                    "FROM SI_DASHBOARD_METRIC_COLUMNS_V WHERE " +
                    "ENTERPRISE_ID=" + getSession().getValue("enterpriseid") + " AND " +
                    "USER_ID=" + getSession().getValue("userid").toString() +
                    (startstring.length() == 0
                        ? ""
                        :" AND UPPER(METRIC_NAME) LIKE UPPER('%" + SQLHelper.stringQuote(startstring) + "%')"),
                new ResultHandler()
                {
                    public void handle(ResultSet rs) throws SQLException
                    {
                        ArrayList items = new ArrayList();
                        while (rs.next())
                        {
                            HashMap item = new HashMap();
                            // Same key layout as the current-columns list, so a selection posts
                            // back in the form validateFormData expects.
                            item.put(MCOLSEQ, rs.getString(1) + '.' + rs.getString(2) + '.' + rs.getString(3) + '.' + rs.getString(4));
                            // display name
                            final String ucname = rs.getString(6);
                            // A null user column name leaves the middle part empty: metric "Sales"
                            // gives "Sales.." followed by the AXIS_NUM_DISP value.
                            final String disp_name = truncName(rs.getString(5)) + '.' + (ucname == null ? "" : truncName(ucname)) + '.' + rs.getString(7);
                            item.put(COMP_NAME, disp_name);
                            items.add(item);
                        }
                        // With no rows, the nometrics alert is set, and an empty array is still
                        // stored under "metric".
                        if (items.size() == 0)
                            result.put("erroralert", getResource().getString("nometrics"));
                        result.put("metric", items.toArray());
                    } // handle
                });

        } // try
        catch (Exception t)
        {
            // Any failure in the three queries is logged and shown as the generic alert; entries
            // already put into result stay there.
            Logger.error(CLASS_ID, "Exception: " + t.toString(), null);
            result.put("erroralert", getResource().getString("erroralert"));
        } // catch
        finally
        {
            // Skips the return when taking a connection failed.
            if (conn != null)
                returnConnection(conn);
        } // finally

        return result;
    } // producePageData

    HashMap validateFormData()
    {
        // Same id check as producePageData, but the error path returns session data carrying the
        // alert instead of null.
        final int dashboard_id = getIntParameterValue("dashboardid", -1, 0);
        final int present_id = getIntParameterValue("presentid", -1, 0);
        if ((dashboard_id < 0) || (present_id < 0))
        {
            final HashMap result = getSessionData();
            result.put("erroralert", getResource().getString("erroralert"));
            return result;
        }

        Connection conn = null;
        try
        {
            conn = getDefaultConnection(CLASS_ID, false);

            // The final argument is true. A result of zero or less skips every insert and the
            // commit or rollback.
            long present = Dashboardlayout.getPresentationId(conn, this, dashboard_id, present_id, true);
            boolean success = present > 0L;

            if (success)
            {
                if (success)
                {
                    // Start adding metric columns to this presentation.
                    String[] metrics = getStringParameterValues(SELMETRIC_LIST);
                    // A null array means nothing was selected. The loop is then skipped and the
                    // empty transaction is committed.
                    for(int t = 0; (metrics != null) && (t < metrics.length); t++)
                    {
                        // (column sequence).(metric id).(axis num)
                        final StringTokenizer strtokn = new StringTokenizer(metrics[t], ".");
                        // -1 marks a part that was missing or failed to parse.
                        int colseq = -1;
                        int mid = -1;
                        int axis = -1;
                        try
                        {
                            if (strtokn.hasMoreTokens())
                            {
                                colseq = Integer.parseInt(strtokn.nextToken());
                                if (strtokn.hasMoreTokens())
                                {
                                    mid = Integer.parseInt(strtokn.nextToken());
                                    if (strtokn.hasMoreTokens())
                                        axis = Integer.parseInt(strtokn.nextToken());
                                } // if
                            }
                        } // try
                        catch(NumberFormatException nfx) {} // catch and ignore

                        Logger.debug(CLASS_ID, "Adding metric " + mid + " " + metrics[t], null);

                        // Only a positive metric id is inserted. The &= means one failed insert
                        // forces a rollback, though later entries are still attempted. Each new
                        // row's id is the next value of the SI_PRESENTATION_COLUMNS_s sequence.
                        if (mid > 0)
                            success &= makePresentColumn(conn, present, mid, colseq, axis,
                                SQLHelper.executeQuery(conn, "select SI_PRESENTATION_COLUMNS_s.nextval from dual", 1));
                    } // for
                } // if success
                // Commit or rollback comes after the loop, so either all rows from one submission
                // are kept or none are.
                try
                {
				    if (success)
						conn.commit();
				    else
						conn.rollback();
                } // try
                catch (SQLException sqlx)
                {
                    Logger.error(CLASS_ID, "SQL exception at inserting commit/rollback :" + sqlx, sqlx);
                }
            } // if success present
        } // try
        catch (Exception t)
        {
            Logger.error(CLASS_ID, "Exception: " + t.toString(), null);
        } // catch
        finally
        {
            if (conn != null)
                returnConnection(conn);
        } // finally

        return null;
    } // validateFormData

    /**
     * Builds a literal INSERT statement. The three date columns are SYSDATE formatted as
     * DD-MON-RR, both user columns are 1, XML holds only a declaration and COMMENTS is 'Auto
     * creation'. It returns executeUpdate's result, which the caller folds into its commit or
     * rollback decision.
     */
    static boolean makePresentColumn(
        Connection conn, long presentation_id, int metric_id, int column_seq, int axis_num, int pres_col_id)
    {
        Logger.debug(CLASS_ID, "Inserting presentations cols p=" + presentation_id +
            " m=" + metric_id + " c=" + column_seq + "presColuId="+pres_col_id, null);

        final String sql =
            "INSERT INTO SI_PRESENTATION_COLUMNS" +
            " (" +
                "METRIC_ID, " +
                "PRESENTATION_ID, " +
                "COLUMN_SEQUENCE, " +
                "AXIS_NUM, " +
                "START_DATE, " +
                "END_DATE, " +
                "CREATED_BY, " +
                "CREATION_DATE, " +
                "LAST_UPDATED_BY, " +
                "LAST_UPDATE_DATE, " +
                "XML, " +
                "COMMENTS, " +
                "PRESENTATION_COLUMN_ID" +
            ") VALUES (" +
            metric_id + "," +
            presentation_id + "," +
            column_seq + "," +
            axis_num + "," +
            "TO_CHAR(SYSDATE,'DD-MON-RR'), " + // START_DATE
            "NULL, " + // END_DATE
            "1," + // CREATED_BY
            "TO_CHAR(SYSDATE,'DD-MON-RR'), " + // CREATION_DATE
            "1," + // LAST_UPDATED_BY
            "TO_CHAR(SYSDATE,'DD-MON-RR'), " + // LAST_UPDATE_DATE
            "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>'," + // XML
            "'Auto creation', " + // COMMENTS
            pres_col_id + // PRESENTATION_COLUMN_ID
            ")";

        Logger.debug("Dashboardmetric00000000: " ,sql,null);	
		 return SQLHelper.executeUpdate(conn, sql, false);
    } // makePresentColumn

	/**
	*  Overload Routine to insert metric columns - set color, display name and chart type
	*/
	static boolean makePresentColumn(
						Connection conn,
						long presentation_id,
						int metric_id,
						int column_seq,
						int axis_num,
						int pres_col_id,
						String color,
						String name,
						String chart_type)
	{
		Logger.debug(CLASS_ID, "Inserting presentations cols p=" + presentation_id +
			" m=" + metric_id + " c=" + column_seq + "presColuId=" + pres_col_id+" color="+color+
			" display="+name+" chart type="+chart_type, null);

		// Same insert as the shorter overload plus COLOR, DISPLAY_NAME and PRESENTATION_TYPE. The
		// name and the chart type pass through stringQuote inside single quotes, while the color
		// is placed into the statement as given.
		final String sql =
			"INSERT INTO SI_PRESENTATION_COLUMNS" +
			" (" +
				"METRIC_ID, " +
				"PRESENTATION_ID, " +
				"COLUMN_SEQUENCE, " +
				"AXIS_NUM, " +
				"START_DATE, " +
				"END_DATE, " +
				"CREATED_BY, " +
				"CREATION_DATE, " +
				"LAST_UPDATED_BY, " +
				"LAST_UPDATE_DATE, " +
				"XML, " +
				"COMMENTS, " +
				"PRESENTATION_COLUMN_ID, " +
				"COLOR, " +
				"DISPLAY_NAME, " +
				"PRESENTATION_TYPE" +
			") VALUES (" +
			metric_id + "," +
			presentation_id + "," +
			column_seq + "," +
			axis_num + "," +
			"TO_CHAR(SYSDATE,'DD-MON-RR'), " + // START_DATE
			"NULL, " + // END_DATE
			"1," + // CREATED_BY
			"TO_CHAR(SYSDATE,'DD-MON-RR'), " + // CREATION_DATE
			"1," + // LAST_UPDATED_BY
			"TO_CHAR(SYSDATE,'DD-MON-RR'), " + // LAST_UPDATE_DATE
			"'<?xml version=\"1.0\" encoding=\"UTF-8\"?>'," + // XML
			"'Auto creation', " + // COMMENTS
			pres_col_id + // PRESENTATION_COLUMN_ID
			"," +
			color + "," + 
			"'"+SQLHelper.stringQuote(name)+"'," +
			"'"+SQLHelper.stringQuote(chart_type)+"')";
		return SQLHelper.executeUpdate(conn, sql, false);
    } // overloaded makePresentColumn

    String getTemplateName()
    {
        return "dashboard_add_metric.htmp";
    }

    String getSubmitPage()
    {
        // Both submit and cancel lead to Saacsm with the dashboard id from the request, or -1 when
        // the id is absent.
        return "Saacsm?" +
            "dashboardid=" + getIntParameterValue("dashboardid", -1, 0 ) ;
    } // getSubmitPage

    String getCancelPage()
    {
        return getSubmitPage();
    } // getCancelPage

    // truncate name according to length limit
    String truncName(final String name)
    {
        // A 30-character name keeps its first 28 characters plus the marker, 29 characters in all;
        // a name of 28 characters or fewer comes back unchanged.
        return name.length() > MAX_PRES_NAME_LEN ? name.substring(0, MAX_PRES_NAME_LEN) + '»' : name;
    } // truncName

    protected Object[] getAllowences()
    {
        // Grants this page the same allowed list that Dashnavig uses.
        return Dashnavig.ALLOWED_RESPS;
    } // getAllowences
} // Dashboardmetric
