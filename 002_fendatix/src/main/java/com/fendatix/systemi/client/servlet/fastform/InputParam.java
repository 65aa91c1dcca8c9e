/*
 * Describes one parameter that feeds a filter or an input metric. Three factories read it from
 * differently named result columns for input, default input and filter rows; the getters and
 * setters carry the values. convertToExpr turns a user-supplied value into a literal for a filter
 * expression, chosen by paramType. Getters normalize text: names are trimmed and a missing value
 * is reported as the string "NULL".
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InputParam {

    private static final String CLASS_ID = "InputParam";

    /**
     * Shared by all instances, so convertToExpr locks on it while formatting; output is a US
     * English month abbreviation, two-digit day and four-digit year.
     */
    public static final SimpleDateFormat FILTER_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy",
            Locale.US);

    /**
     * Returned by getParamValue in place of null, so callers always receive a literal they can
     * place in text.
     */
    public static final String SQL_NULL = "NULL";

    public int getParamSeq() {
        return paramSeq;
    }

    public void setParamSeq(int paramSeq) {
        this.paramSeq = paramSeq;
    }

    public String getParamName() {
        // Stored names keep any padding from the database; trimming happens only on read.
        if (paramName == null) {
            return null;
        } else {
            return paramName.trim();
        }
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public Object getParamValue() {
        // A missing value becomes the text "NULL", never a Java null.
        if (paramValue == null) {
            return SQL_NULL;
        }
        return paramValue;
    }

    public void setParamValue(Object paramValue) {
        this.paramValue = paramValue;
    }

    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public long getInputMetric() {
        return inputMetric;
    }

    public void setInputMetric(long inputMetric) {
        this.inputMetric = inputMetric;
    }

    public int getInputMetricRunMode() {
        return inputMetricRunMode;
    }

    public void setInputMetricRunMode(int inputMetricRunMode) {
        this.inputMetricRunMode = inputMetricRunMode;
    }

    public int getInputColSeq() {
        return inputColSeq;
    }

    public void setInputColSeq(int inputColSeq) {
        this.inputColSeq = inputColSeq;
    }

    public String getInputColName() {
        if (inputColName == null) {
            return null;
        } else {
            return inputColName.trim();
        }
    }

    public void setInputColName(String inputColName) {
        this.inputColName = inputColName;
    }

    public String getInputMetricArchiveFlag() {
        return inputMetricArchiveFlag;
    }

    public void setInputMetricArchiveFlag(String inputMetricArchiveFlag) {
        this.inputMetricArchiveFlag = inputMetricArchiveFlag;
    }

    /**
     * Factory method. This will create an InputParam object from the ResultSet
     * representing an input parameter row.
     */
    public static InputParam createInputParam(ResultSet rs) throws SQLException {

        // Input rows set neither name nor value, so getParamValue on such an object returns
        // SQL_NULL. The type comes from the DEFAULT_INPUT_PARAMETER_TYPE column here as well.
        InputParam ip = new InputParam();
        // populating the object
        ip.setParamSeq(rs.getInt("PARAMETER_SEQ"));
        ip.setInputMetric(rs.getLong("INPUT_METRIC_ID"));
        ip.setInputMetricRunMode(rs.getInt("INPUT_METRIC_RUN_MODE"));
        ip.setInputMetricArchiveFlag(rs.getString("INPUT_ARCHIVE_FLAG"));
        ip.setInputColSeq(rs.getInt("INPUT_METRIC_COL_SEQ"));
        ip.setInputColName(rs.getString("INPUT_COLUMN_NAME"));
        ip.setParamType(rs.getInt("DEFAULT_INPUT_PARAMETER_TYPE"));
        return ip;
    }
    
    /**
     * Factory method. This will create an InputParam object from the ResultSet
     * representing a default input parameter row.
     */    
    public static InputParam createDefaultInputParam(ResultSet rs) throws SQLException {
        // Same fields as createInputParam, but each one is read from its DEFAULT_-prefixed column.
        InputParam ip = new InputParam();
        // populating the object
        ip.setParamSeq(rs.getInt("PARAMETER_SEQ"));
        ip.setInputMetric(rs.getLong("DEFAULT_INPUT_METRIC_ID"));
        ip.setInputMetricRunMode(rs.getInt("DEFAULT_INPUT_METRIC_RUN_MODE"));
        ip.setInputMetricArchiveFlag(rs.getString("DEFAULT_ARCHIVE_FLAG"));
        ip.setInputColSeq(rs.getInt("DEFAULT_INPUT_METRIC_COL_SEQ"));
        ip.setInputColName(rs.getString("DEFAULT_COLUMN_NAME"));
        ip.setParamType(rs.getInt("DEFAULT_INPUT_PARAMETER_TYPE"));
        return ip;
    }
    
    /**
     * Factory method. This will create an InputParam object from the ResultSet
     * representing a filter row.
     */    
    public static InputParam createFilterParam(ResultSet rs) throws SQLException {
        // Only filter rows carry a fixed value and a name; the archive flag stays null.
        InputParam ip = new InputParam();

        ip.setParamSeq(rs.getInt("PARAMETER_SEQ"));
        ip.setInputMetric(rs.getLong("INPUT_METRIC_ID"));
        ip.setInputMetricRunMode(rs.getInt("METRIC_RUN_MODE"));
        ip.setInputColSeq(rs.getInt("INPUT_COLUMN_SEQ"));
        ip.setInputColName(rs.getString("INPUT_COLUMN_NAME"));
        ip.setParamValue(rs.getString("INPUT_VALUE"));
        ip.setParamName(rs.getString("PARAMETER_NAME"));
        ip.setParamType(rs.getInt("PARAMETER_TYPE"));

        return ip;
    }

    /**
     * Type 2 quotes a formatted Date, type 3 passes a trimmed numeric string, and every other type
     * quotes a string; a null parameter gives "", and a value of the wrong class throws
     * ClassCastException.
     */
    public String convertToExpr(Object parameter) {

        String value = "";
        switch (paramType) {
        case 2:
            if (parameter == null) {
                value = "";
            } else {
                // SimpleDateFormat is not thread-safe
                synchronized (FILTER_DATE_FORMAT) {
                    value = new StringBuffer().append("'").append(
                            FILTER_DATE_FORMAT.format((Date) parameter)).append("'").toString();
                }
            }
            break;
        case 3:
            // Blank text counts as no number, e.g. "  " gives "".
            if (parameter == null || ((String)parameter).trim().length() == 0) {
                value = "";
            } else {
                String number = ((String) parameter).trim();
                // only numeric literals are passed into the expression
                new BigDecimal(number);
                value = number;
            }
            break;
        default:
            if (parameter == null) {
                value = "";
            } else {
                // The string is passed through SQLHelper.stringQuote and then wrapped in single
                // quotes.
                value = new StringBuffer().append("'").append(
                        SQLHelper.stringQuote((String) parameter)).append("'").toString();
            }
            break;
        }

        Logger.debug(CLASS_ID, new StringBuffer().append("Converted parameter value from ").append(
                parameter).append(" to ").append(value).toString(), null);
        return value;
    }
    
    public String toString() {
        return new StringBuffer().append("Param seq:").append(paramSeq).append(", name:").append(
                paramName).append(", type:").append(paramType).append(", value:").append(
                paramValue).toString();
    }

    /**
     * Parameter sequence.
     */
    private int paramSeq = -1;

    /**
     * Parameter name.
     */
    private String paramName = null;

    /**
     * Metric that this parameter is mapped to.
     */
    private long inputMetric = -1;

    /**
     * Run mode of the metric that this parameter is mapped to.
     */
    private int inputMetricRunMode = -1;

    /**
     * Set only by the input and default factories.
     */
    private String inputMetricArchiveFlag = null;

    /**
     * Metric col that this parameter is mapped to.
     */
    private int inputColSeq = -1;

    /**
     * Input col name
     */
    private String inputColName = null;

    /**
     * Fixed value of a filter parameter.
     */
    private Object paramValue = null;

    /**
     * Parameter type, used to convert user supplied values into filter
     * expressions.
     */
    private int paramType = -1;

}
