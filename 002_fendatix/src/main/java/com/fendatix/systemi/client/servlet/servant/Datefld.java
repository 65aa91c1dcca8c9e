/*
 * Handles one date-time form field, moving its value between a database row, the page data map
 * used for rendering, and the HTTP request. Each value is spread over seven page-data entries
 * named by NAME plus _DAY, _MONTH, _YEAR, _HOUR, _MINUTE, _SECOND and _AMPM. A DateConverter from
 * DateConvFactory splits timestamps into those entries, rebuilds a date from request parameters,
 * and renders the entries through dateToHtml under TEMP_NAME. The fill methods seed the entries
 * from a ResultSet column, from a stored procedure's current time, or with blanks, and validate
 * parses the request and keeps the result in date. putback and putbackmem use dcon1, which only
 * the fill methods and validate assign, so one of those must run first on the same instance.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Datefld implements ObjectInter {
    private static final String CLASS_ID = "Textfld";

    /**
     * Prefix for every page-data key and request parameter name this field reads or writes.
     */
    private String NAME;
    private String COLUMN;
    private String VALUE;
    /**
     * Passed as the first argument to dateToHtml; two constructors default it to "." + name, so a
     * field named "START" uses ".START".
     */
    private String TEMP_NAME;
    boolean EDIT_FLAG;  //if true edit is possible
    boolean REQ_FLAG;  //if true a value is required
    boolean XML_FLAG = false;
    /**
     * Last date accepted by validate and returned by getStoredValue; for an optional field left
     * blank it takes whatever the converter returned.
     */
    Date date;
    DateConverter dcon1;
    HashMap temp;
    /**
     * Raw request strings captured by put_in_var and written back to page data by put_var_in_date.
     */
    private String day;
    private String month;
    private String year;
    private String hour;
    private String minute;
    private String second;
    private String ampm;

    /**
     * Editable field bound to a result-set column. REQ_FLAG is set when req_flag contains "_REQ_",
     * so "X_REQ_" gives a required field and "X_OPT_" an optional one; req_flag must not be null
     * because indexOf is called on it.
     */
    Datefld(String name, String col_name, String req_flag) {
        this.NAME = name;
        this.TEMP_NAME = "." + name;
        this.COLUMN = col_name;
        this.VALUE = null;
        this.EDIT_FLAG = true;

        if (req_flag.indexOf("_REQ_") != -1)
            this.REQ_FLAG = true;
        else
            this.REQ_FLAG = false;

        this.EDIT_FLAG = true;
    }

    /**
     * Field with no column: COLUMN is null, so the ResultSet fill always writes blanks, and
     * EDIT_FLAG is false.
     */
    Datefld(String name, String req_flag) {
        this.NAME = name;
        this.TEMP_NAME = "." + name;
        this.VALUE = null;
        this.COLUMN = null;

        if (req_flag.indexOf("_REQ_") != -1)
            this.REQ_FLAG = true;
        else
            this.REQ_FLAG = false;

        this.EDIT_FLAG = false;
    }

    /**
     * Same as the first constructor but with the render name supplied by the caller.
     */
    Datefld(String name, String temp_name, String col_name, String req_flag) {
        this.NAME = name;
        this.TEMP_NAME = temp_name;
        this.COLUMN = col_name;
        this.VALUE = null;
        this.EDIT_FLAG = true;

        if (req_flag.indexOf("_REQ_") != -1)
            this.REQ_FLAG = true;
        else
            this.REQ_FLAG = false;

        this.EDIT_FLAG = true;
    }

    /**
     * Exact, case-sensitive comparison; a null argument throws because equals is called on it.
     */
    public boolean checkName(String name) {
        if (name.equals(NAME))
            return true;
        else
            return false;
    }

// PUBLIC: FILLS A VALUE INTO THE BLANK FIELD

    public void doFill(HashMap PageData, ResultSet rs, Connection conn) {
        Calendar calendar1 = Calendar.getInstance();
        // Assigned before the try so that the render call at the end still has a converter when
        // reading the column throws.
        dcon1 = DateConvFactory.getInstance();
        Timestamp timestamp = null;
        try {
            // With no column, timestamp stays null and the blank branch below runs.
            if (COLUMN != null)
                timestamp = rs.getTimestamp(COLUMN);

            if (timestamp != null && COLUMN != null) {
                dcon1.dateToFields(timestamp,
                                   NAME + "_DAY",
                                   NAME + "_MONTH",
                                   NAME + "_YEAR",
                                   NAME + "_HOUR",
                                   NAME + "_MINUTE",
                                   NAME + "_SECOND",
                                   NAME + "_AMPM",
                                   PageData);
            } else
                put_empty_in_date(NAME, PageData);

        } catch (SQLException sqlexception) {
            // Errors are stored under err_alert instead of being thrown, and the render step below
            // still runs.
            PageData.put("err_alert", sqlexception);
        } catch (Exception exception) {
            PageData.put("err_alert", exception);
        }
        dcon1.dateToHtml(TEMP_NAME, NAME, PageData);
    }

    /**
     * Clears all parts; AMPM defaults to "AM" rather than empty.
     */
    void put_empty_in_date(String Name, HashMap PageData) {
        PageData.put(Name + "_DAY", "");
        PageData.put(Name + "_MONTH", "");
        PageData.put(Name + "_YEAR", "");
        PageData.put(Name + "_HOUR", "");
        PageData.put(Name + "_MINUTE", "");
        PageData.put(Name + "_SECOND", "");
        PageData.put(Name + "_AMPM", "AM");
    }

    /**
     * Copies the submitted parts back unchanged so a redisplayed form shows exactly what the user
     * typed, even if it failed to parse.
     */
    void put_back_in_date(HttpServletRequest request, String Name, HashMap PageData) {
        PageData.put(Name + "_DAY",
                     (UnicodeHelper.getStringParameterValue(request, Name + "_DAY")));
        PageData.put(Name + "_MONTH",
                     (UnicodeHelper.getStringParameterValue(request, Name + "_MONTH")));
        PageData.put(Name + "_YEAR",
                     (UnicodeHelper.getStringParameterValue(request, Name + "_YEAR")));
        PageData.put(Name + "_HOUR",
                     (UnicodeHelper.getStringParameterValue(request, Name + "_HOUR")));
        PageData.put(Name + "_MINUTE",
                     (UnicodeHelper.getStringParameterValue(request, Name + "_MINUTE")));
        PageData.put(Name + "_SECOND",
                     (UnicodeHelper.getStringParameterValue(request, Name + "_SECOND")));
        PageData.put(Name + "_AMPM",
                     (UnicodeHelper.getStringParameterValue(request, Name + "_AMPM")));
    }

    /**
     * Snapshot taken by read; putbackmem later replays it without needing the request.
     */
    void put_in_var(HttpServletRequest request, String Name) {
        day = (UnicodeHelper.getStringParameterValue(request, Name + "_DAY"));
        month = (UnicodeHelper.getStringParameterValue(request, Name + "_MONTH"));
        year = (UnicodeHelper.getStringParameterValue(request, Name + "_YEAR"));
        hour = (UnicodeHelper.getStringParameterValue(request, Name + "_HOUR"));
        minute = (UnicodeHelper.getStringParameterValue(request, Name + "_MINUTE"));
        second = (UnicodeHelper.getStringParameterValue(request, Name + "_SECOND"));
        ampm = (UnicodeHelper.getStringParameterValue(request, Name + "_AMPM"));
    }

    void put_var_in_date(String Name, HashMap PageData) {
        PageData.put(Name + "_DAY", day);
        PageData.put(Name + "_MONTH", month);
        PageData.put(Name + "_YEAR", year);
        PageData.put(Name + "_HOUR", hour);
        PageData.put(Name + "_MINUTE", minute);
        PageData.put(Name + "_SECOND", second);
        PageData.put(Name + "_AMPM", ampm);
    }

    /**
     * True only when day, month, year, hour, minute and second are all empty strings; AMPM is not
     * checked, so a form with only AM or PM chosen still counts as blank. For example day "" and
     * month "3" returns false at the month check. The first five lookups index [0] without a null
     * check, so those parameters must be present; only SECOND may be missing.
     */
    boolean check_for_all_blanks(HttpServletRequest request, String Name) {
        String[] blank_string = UnicodeHelper.getStringParameterValues(request, Name + "_DAY");

        if (!blank_string[0].equals(""))
            return false;

        blank_string = UnicodeHelper.getStringParameterValues(request, Name + "_MONTH");

        if (!blank_string[0].equals(""))
            return false;

        blank_string = UnicodeHelper.getStringParameterValues(request, Name + "_YEAR");

        if (!blank_string[0].equals(""))
            return false;

        blank_string = UnicodeHelper.getStringParameterValues(request, Name + "_HOUR");

        if (!blank_string[0].equals(""))
            return false;

        blank_string = UnicodeHelper.getStringParameterValues(request, Name + "_MINUTE");

        if (!blank_string[0].equals(""))
            return false;

        blank_string = UnicodeHelper.getStringParameterValues(request, Name + "_SECOND");

        if (blank_string != null && !blank_string[0].equals(""))
            return false;

        return true;
    }

    /**
     * Chooses between fresh defaults and replaying the values captured by read.
     */
    public void doFill(HashMap PageData, Connection conn, boolean putbackmem) {
        if (putbackmem == false) {
            doFill(PageData, conn);
        } else {
            putbackmem(PageData);
        }
    }

    /**
     * A required field is prefilled with the current date-time from the database; an optional one
     * starts blank.
     */
    public void doFill(HashMap PageData, Connection conn) {
        CallableStatement callablestatement = null;
        if (REQ_FLAG) {
            try {
                // All nine parameters are registered as output, and each is given a placeholder
                // input value before execution.
                String sql = "call Si_common_sv.get_current_date_time(?,?,?,?,?,?,?,?,?)";
                callablestatement = conn.prepareCall(sql);

                callablestatement.setTimestamp(1, new Timestamp(0L));
                callablestatement.registerOutParameter(1, Types.TIMESTAMP);
                callablestatement.setInt(2, 0);
                callablestatement.registerOutParameter(2, Types.INTEGER);
                callablestatement.setInt(3, 0);
                callablestatement.registerOutParameter(3, Types.INTEGER);
                callablestatement.setInt(4, 0);
                callablestatement.registerOutParameter(4, Types.INTEGER);
                callablestatement.setInt(5, 0);
                callablestatement.registerOutParameter(5, Types.INTEGER);
                callablestatement.setInt(6, 0);
                callablestatement.registerOutParameter(6, Types.INTEGER);
                callablestatement.setString(7, "");
                callablestatement.registerOutParameter(7, Types.VARCHAR);
                callablestatement.setInt(8, 0);
                callablestatement.registerOutParameter(8, Types.INTEGER);
                callablestatement.setString(9, "");
                callablestatement.registerOutParameter(9, Types.VARCHAR);
                callablestatement.execute();

                int sqlcd = callablestatement.getInt(8);
                dcon1 = DateConvFactory.getInstance();

                // Only output parameter 1, the timestamp, is used to build the field entries.
                dcon1.dateToHtml(callablestatement.getTimestamp(1),
                                 TEMP_NAME,
                                 NAME,
                                 PageData);
            } catch (SQLException sqlexception) {
                PageData.put("err_alert", sqlexception);
            } catch (Exception exception) {
                PageData.put("err_alert", exception);
            } finally {
                // Runs on success and failure so the statement is always closed.
                SQLHelper.closeStatement(callablestatement);
                callablestatement = null;
            }

        } else {
            put_empty_in_date(NAME, PageData);
            dcon1 = DateConvFactory.getInstance();
            dcon1.dateToHtml(TEMP_NAME, NAME, PageData);
        }
    }

    /**
     * Sets NAME_err to "" on success or "*" on failure and returns the same outcome. A required
     * field passes only when the converter returns a date; an optional field also passes when
     * every part is blank.
     */
    public boolean validate(HttpServletRequest request, HashMap PageData) {
        dcon1 = DateConvFactory.getInstance();
        if (REQ_FLAG) {
            Date date1 = dcon1.fieldsToTimestamp(NAME + "_DAY",
                                                 NAME + "_MONTH",
                                                 NAME + "_YEAR",
                                                 NAME + "_HOUR",
                                                 NAME + "_MINUTE",
                                                 NAME + "_SECOND",
                                                 NAME + "_AMPM", request,
                                                 PageData);
            // A null result means the converter could not build a date from the submitted parts.
            if (date1 != null) {
                PageData.put(NAME + "_err", "");
                this.date = date1;
            } else {
                PageData.put(NAME + "_err", "*");
                return false;
            }
        } else {
            // Computed from the raw request before conversion, so an all-blank optional field
            // passes even when the converter returns null.
            boolean blanks = check_for_all_blanks(request, NAME);
            Date date1 = dcon1.fieldsToTimestamp(NAME + "_DAY",
                                                 NAME + "_MONTH",
                                                 NAME + "_YEAR",
                                                 NAME + "_HOUR",
                                                 NAME + "_MINUTE",
                                                 NAME + "_SECOND",
                                                 NAME + "_AMPM", request,
                                                 PageData);

            // Example: optional field with only the year filled in gives blanks false, and if
            // conversion fails the field is marked "*".
            if (date1 != null || blanks) {
                PageData.put(NAME + "_err", "");
                this.date = date1;
            } else {
                PageData.put(NAME + "_err", "*");
                return false;
            }
        }

        return true;
    }

    /**
     * Replays the snapshot from put_in_var; without a prior read the parts are written as null.
     */
    public void putbackmem(HashMap PageData) {
        put_var_in_date(NAME, PageData);
        dcon1.dateToHtml(TEMP_NAME, NAME, PageData);
    }

    public void read(HttpServletRequest request) {
        put_in_var(request, NAME);
        // Validates into a throwaway map so the _err entry does not reach the caller's page data,
        // while date is still updated as a side effect.
        if (validate(request, new HashMap())) {
            DateConverter dateconverter1 = DateConvFactory.getInstance();

            HashMap pagedata = new HashMap();
            Date date1 = dateconverter1.fieldsToTimestamp(NAME + "_DAY",
                    NAME + "_MONTH", NAME + "_YEAR", NAME + "_HOUR",
                    NAME + "_MINUTE", NAME + "_SECOND", NAME + "_AMPM",
                    request, pagedata);
        }
    }

    //PUBLIC: PUTS BACK THE OLD VALUES IN A BLANK FIELD

    public void putback(HttpServletRequest request, HashMap PageData) {
        put_back_in_date(request, NAME, PageData);
        dcon1.dateToHtml(TEMP_NAME, NAME, PageData);
    }

    //PUBLIC: GETS THE VALUE OF A FIELD FROM THE OBJECT

    public Object getStoredValue(String A) {
        // Ignores its argument and returns the value kept by the last validate that succeeded.
        return date;
    }

    /**
     * Parses afresh from the request instead of using date; the scratch map discards any entries
     * the converter writes, and the result may be null.
     */
    public Object getValue(HttpServletRequest request, String A) {
        DateConverter dateconverter1 = DateConvFactory.getInstance();
        HashMap pagedata = new HashMap();
        Date date1 = dateconverter1.fieldsToTimestamp(NAME + "_DAY",
                NAME + "_MONTH", NAME + "_YEAR", NAME + "_HOUR",
                NAME + "_MINUTE", NAME + "_SECOND", NAME + "_AMPM",
                request, pagedata);
        return date1;
    }

    //PUBLIC: GETS THE NAME OF THE OBJECT

    public String getName() {
        return NAME;
    }

    // NOT IMPLEMENTED/RELEVANT FUNCTIONS

    public boolean isXML() {
        // This field never reports itself as XML.
        return false;
    }

    /**
     * Always reports the field as found.
     */
    public boolean Found_Flag() {
        return true;
    }

    /**
     * Reports XML_FLAG, which starts false.
     */
    public boolean isXMLfield() {
        if (XML_FLAG == true)
            return true;
        else
            return false;
    }

    /**
     * Fixed answer: not a parameter field.
     */
    public boolean isPARAM() {
        return false;
    }

    /**
     * Fixed answer: not a miscellaneous field.
     */
    public boolean isMISC() {
        return false;
    }

    public void setSequence(int i) {
    }

    public void putValue(HashMap A, String B) {
    }
}
