/*
 * Backs the create-activity form for an organization. producePageData supplies initial page data:
 * default start and end date fields and activity type "N". validateFormData checks the name and
 * the start and end dates and copies the form fields into a map. When validation passes, it calls
 * SI_MULTIORG_SV.PROCESS_ACTIVITY in INSERT mode and commits if the returned error code is zero.
 * On success it returns null; otherwise it returns the map with error_alert and field error
 * markers so the form can be shown again. The remaining methods name the template, the submit and
 * cancel page, and the allowed responsibilities.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * creates a new activity for an organization
 * 
 */

public class Createorgactivities extends BaseFormProcessor
{

    protected static String CLASS_ID = "Createorgactivities";

    private static final int IN = 0;
    private static final int INOUT = 2;

    private final String X_MODE_INSERT = "INSERT";

    /**
     * Type and direction per parameter, parallel by index to si_activities; org_activity_id,
     * error_code and error_message are INOUT.
     */
    private int[][] si_org_activities =
        {
                { Types.VARCHAR, IN },
                { Types.INTEGER, IN },
                { Types.INTEGER, INOUT },
                { Types.VARCHAR, IN },
                { Types.VARCHAR, IN },
                { Types.VARCHAR, IN },
                { Types.INTEGER, IN },
                { Types.INTEGER, IN },
                { Types.VARCHAR, IN },
                { Types.DATE, IN },
                { Types.DATE, IN },
                { Types.INTEGER, IN },
                { Types.INTEGER, IN },
                { Types.INTEGER, IN },
                { Types.VARCHAR, IN },
                { Types.VARCHAR, IN },
                { Types.INTEGER, INOUT },
                { Types.VARCHAR, INOUT } };

    /**
     * Parameter names in call order; validateFormData puts map entries under these same keys
     * (x_mode, ent_id, start_date, end_date and the form fields). error_code and error_message are
     * positions 17 and 18.
     */
    private String[] si_activities =
        {
                "x_mode",
                "ent_id",
                "org_activity_id",
                "org_activity_name",
                "org_activity_short_name",
                "activity_type",
                "org_activity_hierarchy_level",
                "metric_id",
                "org_activity_desc",
                "start_date",
                "end_date",
                "org_activity_broadcast",
                "created_by",
                "last_updated_by",
                "xml",
                "comments",
                "error_code",
                "error_message" };

    public Createorgactivities()
    {
        setUseWrapper(true);
    }

    /**
     * Start date is filled from the database's current date and end date is passed null. If lookup
     * or conversion throws, the error is logged and both date entries are left out, but
     * activity_type is still set.
     */
    HashMap producePageData()
    {
        HashMap out = new HashMap();
        out.put("APP_ADM", "_on");
        Date date = null;
        DateConverter d = null;
        try
        {
            date = SQLHelper.getSysdate();
            d = DateConvFactory.getInstance("DATE_ONLY");
            out.put(".start_date", d.dateToHtml(date, "start"));
            out.put(".end_date", d.dateToHtml(null, "end"));
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
        }
        out.put("activity_type", "N");
        return out;
    }

    HashMap validateFormData()
    {
        DateConverter datecP = null;
        HashMap out = new HashMap();
        Date actual_start_date = null, actual_end_date = null;
        boolean error = false;
        CallableStatement cs = null;
        Connection c = null;
        out.put("APP_ADM", "_on");
        out.put("error_alert", "");
        out.put(".start_date_err", "");
        out.put(".end_date_err", "");
        out.put(".org_activity_name_err", "");

        // Both a missing and an empty name fail validation, setting error_alert and the name's
        // error marker.
        if (getStringParameterValue("org_activity_name") == null
                || getStringParameterValue("org_activity_name").equals(""))
        {
            out.put("error_alert", getResource().getString(
                    "error_valid_activity_name"));
            out.put(".org_activity_name_err",
                getResource().getString("error_star"));
            error = true;
        }
        out.put("activity_type", "N");
        // copy the form fields into the page data
        out.put("org_activity_name", getStringParameterValue("org_activity_name"));
        out.put("org_activity_short_name", getStringParameterValue("org_activity_short_name"));
        out.put("org_activity_desc", getStringParameterValue("org_activity_desc"));
        out.put("org_activity_hierarchy_level", getStringParameterValue("org_activity_hierarchy_level"));
        out.put("org_activity_hierarchy_name", getStringParameterValue("org_activity_hierarchy_level_name"));
        out.put("org_activity_broadcast", getStringParameterValue("org_activity_broadcast"));
        out.put("metric_id", getStringParameterValue("metric_id"));
        out.put("metric_name", getStringParameterValue("metric_name"));
        // Creator and last updater are both the session's userid.
        out.put("created_by", (getSession().getValue("userid")));
        out.put("last_updated_by", (getSession().getValue("userid")));
        out.put("start_DAY", getStringParameterValue("start_DAY"));
        out.put("start_MONTH", getStringParameterValue("start_MONTH"));
        out.put("start_YEAR", getStringParameterValue("start_YEAR"));
        datecP = null;
        datecP = DateConvFactory.getInstance("DATE_ONLY");
        // The converter writes the start date's HTML into out; fieldsToDate returning null is
        // treated as an invalid start date.
        datecP.dateToHtml(".start_date", "start", out);
        actual_start_date = datecP.fieldsToDate("start_DAY", "start_MONTH",
            "start_YEAR", req, out);
        if (actual_start_date == null)
        {
            out.put("error_alert", getResource().getString("error_start_date"));
            out.put(".start_date_err", getResource().getString("error_star"));
            error = true;
        }
        else
            Logger
                    .debug(CLASS_ID, "start date="
                            + actual_start_date, null);
        out.put("end_MONTH", getStringParameterValue("end_MONTH"));
        out.put("end_DAY", getStringParameterValue("end_DAY"));
        out.put("end_YEAR", getStringParameterValue("end_YEAR"));
        datecP = null;
        datecP = DateConvFactory.getInstance("DATE_ONLY");
        datecP.dateToHtml(".end_date", "end", out);

        // The end date is optional: all three fields empty means no end date, while any partial
        // entry must parse or it is flagged.
        if (getStringParameterValue("end_MONTH").equals("")
                && getStringParameterValue("end_DAY").equals("")
                && getStringParameterValue("end_YEAR").equals(""))
        {
            actual_end_date = null;
            Logger.debug(CLASS_ID, "no ending date...", null);
        }
        else
        {
            actual_end_date = datecP.fieldsToDate("end_DAY", "end_MONTH",
                "end_YEAR", req, out);
            if (actual_end_date == null)
            {
                out.put("error_alert", getResource().getString("error_valid_date"));
                out.put(".end_date_err", getResource().getString("error_star"));
                error = true;
            }
            else
                Logger.debug(CLASS_ID, "end date="
                        + actual_end_date, null);
        }

        // Only checked when both dates exist; a start after the end flags both fields, and equal
        // dates pass.
        if (actual_start_date != null && actual_end_date != null)
        {
            if (actual_start_date.compareTo(actual_end_date) > 0)
            {
                out.put("error_alert", getResource().getString("error_date_mismatch"));
                out.put(".end_date_err", getResource().getString("error_star"));
                out.put(".start_date_err", getResource().getString("error_star"));
                error = true;
            }
        }
        // With any error the map goes back for redisplay and the database is not touched.
        if (error)
            return out;
        else
        {
            // start_date and end_date now hold Date values for the two DATE-typed parameters;
            // end_date may be null.
            out.put("x_mode", X_MODE_INSERT);
            out.put("start_date", actual_start_date);
            out.put("end_date", actual_end_date);
            out.put("ent_id", getSession().getValue("enterpriseid"));

            try
            {
                c = getDefaultConnection(CLASS_ID, false);
                //assemble call for si_activities store proc
                cs = SQLHelper.prepareCallableStatement(c, si_activities, si_org_activities,
                        "call SI_MULTIORG_SV.PROCESS_ACTIVITY"
                                + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", out, false);
                //execute si_activities store proc and look at error code
                cs.execute();
                // Read by position: 17 is error_code and 18 is error_message, both INOUT in the
                // type table.
                int error_code = cs.getInt(17);
                String message = cs.getString(18);
                Logger.debug(CLASS_ID, "The PROC RESULT IN ACTIVITY CREATION="
                        + message + " error code="
                        + "=" + error_code, null);
                // A non-zero code rolls back and shows the procedure's message as the alert.
                if (error_code != 0)
                {
                    out.put("error_alert", message);
                    out.put(".org_activity_name_err",
                        getResource().getString("error_star"));
                    c.rollback();
                }
                else
                {
                    //success, no page data is returned
                    c.commit();
                    // A null result means success; the map is only returned when there is
                    // something to show.
                    out = null;
                }
            }
            catch (SQLException e)
            {
                Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
                out.put("error_alert", String.valueOf(e.getMessage()));
                // The rollback may itself throw, so the quiet helper logs that instead of
                // replacing the original error.
                rollbackQuietly(c);
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
                out.put("error_alert", String.valueOf(e.getMessage()));
                rollbackQuietly(c);
            }
            finally
            {
                // Runs on every path, so the statement is closed and the connection returned even
                // after a rollback.
                SQLHelper.closeStatement(cs);
                returnConnection(c);
            }
        }
        return out;
    }

    private void rollbackQuietly(Connection c)
    {
        // c is null when getDefaultConnection threw before assignment.
        if (c == null)
            return;
        try
        {
            c.rollback();
        }
        catch (SQLException e)
        {
            Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
        }
    }

    String getTemplateName()
    {
        return "org_create_activities_template.htmp";
    }

    /**
     * Submit and cancel both lead to Manageorgactivities.
     */
    String getSubmitPage()
    {
        return "Manageorgactivities";
    }

    String getCancelPage()
    {
        return "Manageorgactivities";
    }


    /**
     * Access is limited to the responsibilities listed in Appsetup.ALLOWED_RESPS.
     */
    protected Object[] getAllowences() {
        return Appsetup.ALLOWED_RESPS;
    }
}
