/*
 * Shows and saves the workday patterns of one calendar. producePageData reads the calendar name
 * and its stored pattern rows into seq_list, then pads the list with blank rows up to ten, and
 * records how many rows were stored in num_of_seq. validateFormData takes the submitted form and
 * sends each of the first num_of_filled rows to the stored procedure. A row is sent as UPDATE when
 * its index is below num_of_seq and as INSERT otherwise. Stored rows from num_of_filled up to
 * num_of_seq are sent as DELETE. A stored-procedure failure rebuilds the page data with an error
 * message, while success returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.CalendarConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Servant for Calendar Workday Patterns form
 **/

public final class Calendarwdaypatterns extends BaseFormProcessor implements CalendarConstants {

    static final String CLASS_ID = "Calendarwdaypatterns";

    static final String IS_ERROR = "is_error";

    static final String SEARCH_M = "searchm";
    static final String PAGE_M = "pagem";

    static final String ERROR_LBL = "error_lbl";

    /**
     * Map keys shared with the template: the row list, the number of rows read from the table, and
     * the number of leading rows the form asks to save.
     */
    static final String SEQ_LIST = "seq_list";
    static final String NUM_OF_SEQ = "num_of_seq";
    static final String NUM_OF_FILLED = "num_of_filled";

    public Calendarwdaypatterns() {
        super();
        setUseWrapper(true);
    }

    // get the data to join with HTMP- called with super.process()
    HashMap producePageData() {

        HashMap map = new HashMap();

//     Read the input parameters
        String cal_id = getStringParameterValue("calendar_id", "", 0);

        String user_id = String.valueOf(getSession().getValue("userid"));
        String enterprise_id = String.valueOf(getSession().getValue("enterpriseid"));

        map.put("erroralert", "");
        map.put(IS_ERROR, "");

        map.put(SEARCH_M, HttpUtils.urlEncode(getStringParameterValue(SEARCH_M, "", 0)));
        map.put(PAGE_M, getStringParameterValue(PAGE_M, "1", 0));

        map.put("APP_ADM", "_on");

        map.put("calendar_id", cal_id);

//   getting connections

        Connection con = null;

        try {
            con = getDefaultConnection(CLASS_ID, false);
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "exception obtaining connection.." + ex, null);
            map.put(IS_ERROR, "true");
            map.put("erroralert", ex.getMessage());
            // The early return happens before the try below is entered, so no connection is handed
            // back when none was obtained.
            return map;
        }

        // The list is declared outside the try and is final, so the anonymous handler can fill it
        // and any rows read before a failure still reach the page.
        final List seq_list = new ArrayList();
        try {

            // calendar id is spliced into the SQL below, so only numbers are accepted
            if (cal_id == null || !cal_id.matches("-?\\d+")) {
                // A rejected id skips both queries; the catch below flags the page as an error.
                throw new SQLException("invalid calendar id:" + cal_id);
            }

            //get the calendar name
            String calendar_name_str = "select calendar_name from si_calendars where calendar_id = " + cal_id;
            // This query fetches a single value, and its result goes straight into the map as the
            // calendar name.
            String calen_name = SQLHelper.executeQuery(con, calendar_name_str, 1, "");
            map.put("calendar_name", calen_name);

            String listquery = "select seq_num, days_on, days_off, description  from si_cal_workday_patterns where "
                    + "calendar_id = " + cal_id;

            log("query for calendar wday pattern:" + listquery);


            SQLHelper.executeQuery(con, listquery, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    Logger.debug(CLASS_ID, "fetch size:" + rs.getFetchSize(), null);
                    // l counts only the rows that come from the table, not the blank padding rows.
                    int l = 0;

                    while (rs.next()) {

                        Map w_map = new HashMap();

                        w_map.put("seq_num", rs.getString("seq_num"));
                        w_map.put("days_on", rs.getString("days_on"));
                        w_map.put("days_off", rs.getString("days_off"));
                        w_map.put("description", rs.getString("description"));
                        seq_list.add(w_map);

                        l++;
                    }

                    // This is the stored-row count before padding. The form sends it back, and
                    // validateFormData uses it to tell existing rows from new ones.
                    map.put(NUM_OF_SEQ, l + "");

                    // pad the list with empty rows up to 10 sequences
                    for (int m = l; m < 10; m++) {
                        Map w_map = new HashMap();
                        // Blank rows are numbered after the stored ones. With 3 stored rows,
                        // blanks get seq_num 4 to 10, for ten rows in all. With ten or more stored
                        // rows, no blanks are added.
                        w_map.put("seq_num", (m + 1) + "");
                        seq_list.add(w_map);
                    }


                }
            });


        } catch (Exception e1) {
            Logger.error(CLASS_ID, "exception occured:" + e1, null);
            map.put(IS_ERROR, "true");
            map.put("erroralert", e1.getMessage());
        } finally {
            returnConnection(con);
        }


        // The list goes into the map after the query whether it succeeded or failed, so the
        // template always gets a list once a connection was obtained.
        map.put(SEQ_LIST, seq_list);
        return map;

    }


    //set session data - called with super.process()
    HashMap validateFormData() {

        HashMap errormrgMap = getSessionData();
        errormrgMap.put("erroralert", "");

        // String.valueOf maps a missing session value to the text "null", which is then passed as
        // the creator and updater.
        String user_id = String.valueOf(getSession().getValue("userid"));
        String enterprise_id = String.valueOf(getSession().getValue("enterpriseid"));
        String calendar_id = getStringParameterValue("calendar_id", "", 0);

        // Both counts default to 0. If both are missing, neither loop runs and the method reports
        // success without calling the procedure.
        int num_of_seq = getIntParameterValue(NUM_OF_SEQ, 0, 0);

        int num_of_filled = getIntParameterValue(NUM_OF_FILLED, 0, 0);

        Connection con = null;

        try {
            con = getDefaultConnection(CLASS_ID, false);
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "exception obtaining connection.." + ex, null);
            errormrgMap.put(IS_ERROR, "true");
            errormrgMap.put("erroralert", ex.getMessage());
            return errormrgMap;
        }

        errormrgMap.put("calendar_id", calendar_id);

        try {

            HashMap values_map = new HashMap();

            // Example: with num_of_seq=3 and num_of_filled=5, indexes 0-2 are UPDATE and 3-4 are
            // INSERT. With num_of_filled=2, indexes 0-1 are UPDATE and index 2 is deleted by the
            // second loop.
            for (int j = 0; j < num_of_filled; j++) {

                // values_map is reused across rows. Because j only rises, every row after the
                // first INSERT is also an INSERT, so an UPDATE never carries a stale x_created_by.
                if (j < num_of_seq) {
                    values_map.put("x_mode", "UPDATE");
                } else {
                    values_map.put("x_mode", "INSERT");
                    values_map.put("x_created_by", user_id);
                }

                // Row j takes the j-th occurrence of each repeated form parameter.
                values_map.put("x_seq_num", getStringParameterValue("seq_num", "", j));
                values_map.put("x_description", getStringParameterValue("description", "", j));

                values_map.put("x_days_on", getStringParameterValue("days_on", "", j));
                values_map.put("x_days_off", getStringParameterValue("days_off", "", j));

                values_map.put("x_calendar_id", calendar_id);
                values_map.put("x_last_updated_by", user_id);


                // The keys of values_map match the names in params, which the shared procedure
                // call uses.
                SQLHelper.callStoredProcedure(con,
                                              procName,
                                              params,
                                              paramTypes,
                                              values_map);


                Logger.debug(CLASS_ID, "calendar " + calendar_id + " seq " + j + " created/udpated...", null);

            }


            // This loop deletes stored rows past the filled count. When num_of_filled is at least
            // num_of_seq, it runs zero times.
            for (int k = num_of_filled; k < num_of_seq; k++) {
                HashMap values_map1 = new HashMap();
                values_map1.put("x_mode", "DELETE");
                values_map1.put("x_seq_num", getStringParameterValue("seq_num", "", k));
                values_map1.put("x_calendar_id", calendar_id);
                SQLHelper.callStoredProcedure(con, procName, params, paramTypes, values_map1, false);

                Logger.debug(CLASS_ID, "calendar " + calendar_id + " wday " + k + " deleted...", null);
            }


            // Returning null reports success. Every error branch below returns the filled map
            // instead.
            return null;

        } catch (StoredProcException exP) {
            Logger.error(CLASS_ID, "error db operation for calendar " + calendar_id + "...", exP);
            // the page again with the patterns as they are now, and the message
            errormrgMap.putAll(producePageData());
            // The error flag and message are set after putAll, because producePageData writes
            // empty values under the same keys.
            errormrgMap.put(IS_ERROR, "true");
            errormrgMap.put("erroralert", getResource().getString(ERROR_LBL) + ":" + exP.getMessage());
            return errormrgMap;
        } catch (Exception ex) {

            // Other failures only set the message. The page data is not reloaded here.
            Logger.error(CLASS_ID, "exception inserting details for calen id:" + calendar_id, ex);
            errormrgMap.put("erroralert", getResource().getString(ERROR_LBL) + ":" + ex.getMessage());
            errormrgMap.put(IS_ERROR, "true");
            return errormrgMap;
        } finally {
            if (con != null) {
                returnConnection(con);
            }
        }


    }


    //get template name to replact at runtime
    String getTemplateName() {
        return "calendar_wday_patterns.htmp";
    }

    //SUBMIT_PAGE  - get page to be redirected after submit
    String getSubmitPage() {

        // The random value makes each redirect URL different.
        return "Calendarmanager?&search=" + getStringParameterValue(SEARCH_M, "", 0)
                + "&page=" + getStringParameterValue(PAGE_M, "1", 0)
                + "&random=" + String.valueOf(Math.random());
    }

    //CANCEL_PAGE  - get page to be redirected after cancel
    String getCancelPage() {
        // Cancel leads back to the same calendar manager page as submit.
        return getSubmitPage();
    }

    //print statements - logs
    void log(String msg) {
        Logger.debug(CLASS_ID, "-> " + msg, null);
    }


    public static String procName = "si_calendar_sv.process_cal_workday_pattern";
    /**
     * There are twelve names, matched by position to the twelve rows of paramTypes, and the last
     * two are the out parameters.
     */
    public static String[] params = {
            "x_mode", "x_calendar_id", "x_seq_num", "x_description", "x_days_on", "x_days_off", "x_created_by", "x_last_updated_by", "x_xml",
            "x_comments", "x_error_code", "x_error_message"};
    // second entry of each pair: 0 = in parameter, 2 = out parameter
    public static int[][] paramTypes = {
            {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0},
            {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};

    protected static final Object ALLOWENCES[] = {
        ResponsibilitiesHelper.MANAGE_APPLICATION

    };

    /**
     * The base class gets the single required responsibility from this array.
     */
    protected Object[] getAllowences() {
        return ALLOWENCES;
    }

}
