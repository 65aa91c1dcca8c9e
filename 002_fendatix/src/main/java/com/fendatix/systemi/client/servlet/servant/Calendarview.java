package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.constant.CalendarConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 *  Servant for CalendarView form
 **/

public final class Calendarview extends BaseFormProcessor implements CalendarConstants {

    /**
     * Identifier passed to every log call and to the connection request in this servant.
     */
    static final String CLASS_ID = "Calendarview";

    // BEGIN MESSAGE NAMES
    static final String HEADING = "heading";
    public static final String UNIT_NAME = "unitname";
    public static final String LOOKUP = "lookup";

    public static final String SELECTED = "selected";


    static final String TITLE_CREATE = "title_create";
    static final String TITLE_EDIT = "title_edit";

    static final String DUPLICATE = "duplicate";
    static final String START_DATE_ERR = "start_date_err";
    static final String BLANK = "blank";
    static final String ILLEGAL_CHARS = "illegal_chars";
    // END MESSAGE NAMES

    static final String IS_ERROR = "is_error";

    static final String SEARCH_M = "searchm";
    static final String PAGE_M = "pagem";

    static final String CREATE_PAGE = "createpage";
    static final String EDIT_PAGE = "editpage";
    static final String ERROR_LBL = "error_lbl";

    static final String MONTH_SELECTED = "month_selected";
    static final String YEAR_SELECTED = "year_selected";
    static final String WORKDAYS = "workdays";

    public Calendarview() {
        super();
        setUseWrapper(true);
    }

    // get the data to join with HTMP- called with super.process()
    HashMap producePageData() {

        // Builds the view of one calendar month. The month and year are picked from request
        // parameters, or default to the calendar's first month. The month's workday string comes
        // from the database.
        HashMap map = new HashMap();

//     Read the input parameters
        String cal_id = getStringParameterValue("calendar_id", "", 0);
        // -1 means the parameter was not sent. Both values are replaced below when either is -1
        // and the calendar's dates are found.
        int month_sel = getIntParameterValue(MONTH_SELECTED, -1, 0);
        int year_sel = getIntParameterValue(YEAR_SELECTED, -1, 0);

        Logger.debug(CLASS_ID, "monsel:" + month_sel, null);
        Logger.debug(CLASS_ID, "yrsel:" + year_sel, null);

        map.put("erroralert", "");
        map.put(IS_ERROR, "");

        map.put(SEARCH_M, getStringParameterValue(SEARCH_M, "", 0));
        map.put(PAGE_M, getStringParameterValue(PAGE_M, "1", 0));

        map.put("calendar_id", cal_id);

        map.put("APP_ADM", "_on");

        Map back_map = new HashMap();
        back_map.put("calendar_id", cal_id);
        // Only the search text is URL-encoded here, because it is free text carried in the back
        // link.
        back_map.put(".searchm", HttpUtils.urlEncode(getStringParameterValue("searchm", "", 0)));

        back_map.put("pagem", getStringParameterValue("pagem", "1", 0));

        // The back-link data is stored under the key named by "inflg", which defaults to "mng".
        map.put(getStringParameterValue("inflg", "mng", 0), back_map);


        Connection con = null;

        try {
            // Without a connection nothing can be read, so the error flags are set and the page
            // data returned at once.
            con = getDefaultConnection(CLASS_ID, false);
        } catch (Exception ex) {
            Logger.error(CLASS_ID, "exception obtaining connection.." + ex, null);
            map.put(IS_ERROR, "true");
            map.put("erroralert", ex.getMessage());
            return map;
        }

        try {

            // calendar id is spliced into the SQL below, so only numbers are accepted
            if (cal_id == null || !cal_id.matches("-?\\d+")) {
                // Rejecting the id here skips both queries. The catch below flags the error, so the
                // page comes back without calendar data or workdays.
                throw new SQLException("invalid calendar id:" + cal_id);
            }

            //prepare calendar item elements for dropdown
            final HashMap calval_map = new HashMap();
            final DateConverter dc = DateConvFactory.getInstance("DATE_ONLY"); //No i18n,as it's jdbc date

            //obtain calen info basic
            String calendar_str = "select calendar_name, description, start_date, end_date from si_calendars where calendar_id=" + cal_id;
            log("query for workdays str:" + calendar_str);
            // Only the first row is read. With no row, calval_map stays empty and the dropdowns
            // are skipped.
            SQLHelper.executeQuery(con, calendar_str, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {

                    if (rs.next()) {
                        map.put("calendar_name", rs.getString("calendar_name"));
                        map.put("description", rs.getString("description"));
                        map.put("start_date", dc.dateToString(rs.getTimestamp("start_date")));
                        calval_map.put("start_date", rs.getTimestamp("start_date"));
                        map.put("end_date", dc.dateToString(rs.getTimestamp("end_date")));
                        calval_map.put("end_date", rs.getTimestamp("end_date"));
                    }
                }
            });


            // If either date is missing, month_sel and year_sel are not defaulted and may still be
            // -1 in the workdays query.
            if (calval_map.get("start_date") != null && calval_map.get("end_date") != null) {

                Date start_date = (Date) calval_map.get("start_date");
                Date end_date = (Date) calval_map.get("end_date");


                Collection months_list = getMonthsList(start_date, end_date);


                List years_list = getYearsList(start_date, end_date);


                Calendar startcalendar = Calendar.getInstance(getLocale());
                startcalendar.setTime(start_date);

                if (month_sel == -1 || year_sel == -1) {
                    // Calendar.MONTH is zero-based, so +1 gives 1-12. A February start gives 2.
                    month_sel = startcalendar.get(Calendar.MONTH) + 1;
                    year_sel = startcalendar.get(Calendar.YEAR);
                }

                //first and end month tags
                HashMap map_lbls = new HashMap();
                // The same label map is placed under both the first/not-first key and the
                // last/not-last key.
                addLabelNames(map_lbls);
                map_lbls.put("calendar_id", cal_id + "");


                if (month_sel == (startcalendar.get(Calendar.MONTH) + 1) && year_sel == startcalendar.get(Calendar.YEAR)) {
                    // if first month and year then put the start date day as the selected day
                    map.put("startdate", startcalendar.get(Calendar.DATE) + "");
                    map.put("fmonth", map_lbls); //put data for first month
                } else {
                    map.put("startdate", "1"); // put 1 as the selected day
                    map.put("not_fmonth", map_lbls); //put data for a month other than the first
                }

                // startcalendar is reused for the end date; the start fields are not needed after
                // this.
                startcalendar.setTime(end_date);

                // A calendar whose start and end fall in the same month gets both "fmonth" and
                // "lmonth".
                if (month_sel != (startcalendar.get(Calendar.MONTH) + 1) || year_sel != startcalendar.get(Calendar.YEAR)) {
                    map.put("not_lmonth", map_lbls); //put data for a month other than the last
                } else {
                    map.put("lmonth", map_lbls); //put data for last month
                }

                applyMonthDropDown(map, months_list, month_sel);

                applyYearDropDown(map, years_list, year_sel);

                map.put(MONTH_SELECTED, month_sel + "");
                map.put(YEAR_SELECTED, year_sel + "");


            } else {
                Logger.error(CLASS_ID, "unable to obtain start and end date for calendar:" + cal_id, null);
            }

            //call the cal workday pattern operations
            String workdays_str = "select si_calendar_sv.get_month_calendar(" + month_sel + "," + year_sel + "," + cal_id + ") from dual";
            log("query for workdays:" + workdays_str);
            String workdays_str_val = SQLHelper.executeQuery(con, workdays_str, 1, "");

            log("workdays:" + workdays_str_val);

            map.put(WORKDAYS, workdays_str_val);


        } catch (Exception ex1) {
            // Any failure after the connection is obtained is logged and flagged in IS_ERROR, and
            // the partly filled map is still returned.
            Logger.error(CLASS_ID, "exception occured", ex1);
            map.put(IS_ERROR, "true");
            map.put("erroralert", ex1.getMessage());
        } finally {
            // Runs on every path after the connection was obtained.
            returnConnection(con);

        }

        return map;

    }


    //set session data - called with super.process()
    HashMap validateFormData() {
        // Nothing to store: the form is view only.
        return null;

    }


    //get template name to replact at runtime
    String getTemplateName() {
        return "calendar_view.htmp";
    }

    //SUBMIT_PAGE  - get page to be redirected after submit
    String getSubmitPage() {

        return "";
    }

    //CANCEL_PAGE  - get page to be redirected after cancel
    String getCancelPage() {
        // The random value makes every generated URL distinct.
        return "Calendarmanager?&search=" + HttpUtils.urlEncode(getStringParameterValue(SEARCH_M, "", 0))
                + "&page=" + getStringParameterValue(PAGE_M, "1", 0)
                + "&random=" + String.valueOf(Math.random());
    }

    //print statements - logs
    void log(String msg) {
        Logger.debug(CLASS_ID, "-> " + msg, null);
    }


    /**
     * Month numbers (1-12) are collected by stepping a month at a time from the start date up to
     * and including the end date's month. The set keeps each month once, in ascending order, so a
     * November-to-February range gives {1, 2, 11, 12}. A start in a later month than the end gives
     * an empty set.
     */
    Collection getMonthsList(Date s_dt, Date e_dt) {
        //TreeSet as months shld appear in jan - dec order
        TreeSet months_list = new TreeSet();
        Calendar scal = Calendar.getInstance(getLocale());
        scal.setTime(s_dt);
        Calendar ecal = Calendar.getInstance(getLocale());
        ecal.setTime(e_dt);
        int e_idx = ecal.get(Calendar.YEAR) * 12 + ecal.get(Calendar.MONTH);
        while (scal.get(Calendar.YEAR) * 12 + scal.get(Calendar.MONTH) <= e_idx) {
            months_list.add(new Integer((scal.get(Calendar.MONTH) + 1)));
            scal.add(Calendar.MONTH, 1);
        }
        return months_list;
    }

    /**
     * Every year from the start year to the end year inclusive, as strings. A range from 2019 to
     * 2021 gives "2019", "2020", "2021".
     */
    List getYearsList(Date s_dt, Date e_dt) {
        //ArrayList as years shld appear in ascending order
        List years_list = new ArrayList();
        Calendar scal = Calendar.getInstance(getLocale());
        scal.setTime(s_dt);
        int y_min = scal.get(Calendar.YEAR);

        scal.setTime(e_dt);
        int y_max = scal.get(Calendar.YEAR);

        for (int i = 0; i <= (y_max - y_min); i++) {
            years_list.add(String.valueOf(y_min + i));
        }

        return years_list;
    }


    void applyMonthDropDown(HashMap map, Collection months_list, int sel_month) {
        // "MMMMM" formats the full month name in the request locale.
        SimpleDateFormat monthformat = new SimpleDateFormat("MMMMM", getLocale());//No I18N
        Calendar cal = Calendar.getInstance(getLocale());
        Iterator mon_iter = months_list.iterator();
        ArrayList firstlist = new ArrayList();

        while (mon_iter.hasNext()) {

            int outer_mon_int = ((Integer) mon_iter.next()).intValue();
            HashMap mon_map = new HashMap();

            if (sel_month == outer_mon_int) {
                mon_map.put(SELECTED, SELECTED);

            }
            mon_map.put("lucode", outer_mon_int + "");

            cal.set(Calendar.MONTH, outer_mon_int - 1);
            // The day is set to 1 before getTime so the month cannot roll over. If today were the
            // 31st, setting February alone would display March.
            cal.set(Calendar.DATE, 1);

            mon_map.put("disp_month", monthformat.format(cal.getTime()));
            firstlist.add(mon_map);
        }
        map.put("month_list", firstlist);
    }


    /**
     * Year strings are parsed back to ints here, so every entry of years_list must be numeric.
     */
    void applyYearDropDown(HashMap map, List years_list, int sel_year) {

        ArrayList firstlist = new ArrayList();

        for (int i = 0; i < years_list.size(); i++) {
            int outer_year = Integer.parseInt((String) years_list.get(i));
            HashMap year_map = new HashMap();

            if (sel_year == outer_year) {
                year_map.put(SELECTED, SELECTED);

            }
            year_map.put("lucode", outer_year + "");

            year_map.put("disp_year", outer_year + "");
            firstlist.add(year_map);
        }
        map.put("year_list", firstlist);

    }

    /**
     * Returned by getAllowences for this servant.
     */
    protected static final Object ALLOWENCES[] = {
        ResponsibilitiesHelper.MANAGE_APPLICATION

    };

    protected Object[] getAllowences() {
        return ALLOWENCES;
    }

}
