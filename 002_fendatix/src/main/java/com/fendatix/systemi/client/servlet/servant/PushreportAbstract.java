/*
 * Turns a report request's numbered parameter slots into the compound parameter string a report
 * expects, for the report servlets that extend this class. getParamsfromSeq loads the report's
 * declared parameters for METRIC_ID and REPORT_ID and matches each one by sequence number against
 * the slots sent in the request. It converts date values, then passes names, values and filter ids
 * to Reportsparameters.makeCompoundParamStr. The returned map always carries
 * POPUP_FOR_BLANK_PARAMS, and carries PARAMETERS_FOR_REQ only when the whole pass succeeds.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.client.reports.Reportsparameterstore;
import com.fendatix.systemi.client.util.DateUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * PushreportAbstract is used to get the parameters from the Reports
 * request sent by the user and do some processing on it.
 */
public abstract class PushreportAbstract extends BaseFormProcessor {

    private static final String CLASS_ID = "PushreportAbstract";

    HashMap validateFormData() {
        return null;
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }

    /**
     * This method will get the parameters from the sequence numbers sent as
     * query string and then format them in a way so that they could be
     * understood by the report.
     */
    public HashMap getParamsfromSeq() {
        Connection con = null;
        String metricId = null;
        String reportId = null;
        HashMap parentParams = new HashMap();
        // The flag defaults to false so that the early returns below still carry it; those returns
        // leave PARAMETERS_FOR_REQ unset, so callers read null for it.
        parentParams.put("POPUP_FOR_BLANK_PARAMS", "false");
        String params = null;
        int parameterN = 0;
        int parameterS = 0;
        try {
            // The finally block returns the connection on every path, including the early returns
            // inside this try.
            con = getDefaultConnection(PushreportAbstract.CLASS_ID, false);
            parameterS = getIntParameterValue("parameter_number", 0, 0);
            parameterN = getIntParameterValue("pN", 0, 0);
            //If parameter_number is 0, the event prefixed params (pS0, pV0, ...) are used
            metricId = getStringParameterValue("METRIC_ID");
            reportId = getStringParameterValue("REPORT_ID");
            HashMap reportParams = new HashMap();
            Reportsparameterstore reportParamsStore = null;
            try {
                // A failed lookup is logged and returns only the default flag, the same result as
                // a report with no declared parameters.
                reportParamsStore = Reportsparameters.paramsQuery(reportParams, metricId, reportId, con);
            } catch (Exception e) {
                Logger.error(PushreportAbstract.CLASS_ID, "Exception while getting report parameters.", e);
            	return parentParams;
            }
            int totalParams = 0;
            if (reportParamsStore != null)
            	totalParams =  reportParamsStore.size();
            if(totalParams == 0){
                return parentParams;
            }
            
            String eventParamName = null;
            String eventParamValue = null;
            int totalEventParams = 0;
            // A nonzero parameter_number selects the parameter_seq<i>/parameter_value<i> names;
            // when it is 0, the pS<i>/pV<i> names are used with pN as the count.
            if (parameterS != 0) {
                eventParamName = "parameter_seq";
                eventParamValue = "parameter_value";
                totalEventParams = parameterS;
            } else {
                eventParamName = "pS";
                eventParamValue = "pV";
                totalEventParams = parameterN;
            }
            String[] filterValues = new String[totalParams];
            String[] parameterNames = new String[totalParams];
            String[] parameterValues = new String[totalParams];
            String[] seqNumStrings = new String[totalParams];
            // Reading max(declared, sent) slots gives every declared parameter a slot to search.
            // For example, 3 declared parameters with parameter_number=2 read parameter_seq0
            // through parameter_seq2, and POPUP_FOR_BLANK_PARAMS becomes true below because 2 < 3.
            int eventCount = Math.max(totalParams, totalEventParams);
            int[] seqNums = new int[eventCount];
            String[] seqVals = new String[eventCount];
            for (int i = 0; i < eventCount; i++) {
                seqNums[i] = getIntParameterValue(eventParamName + i, -1, 0);
                seqVals[i] = getStringParameterValue(eventParamValue + i);

            }
            if (totalEventParams < totalParams) {
                parentParams.put("POPUP_FOR_BLANK_PARAMS", "true");
            }
            for (int i = 0; i < totalParams; i++) {
            	Reportsparameter param = null;
            		param = (Reportsparameter) reportParamsStore.get(i);
                int seqNum = param.getSequenceNumber();
                // A parameter with sequence number 5 takes parameter_value1 when parameter_seq1 is
                // 5; with no matching slot its value stays empty. findSeqNum returns the first
                // match, so if the request repeats a sequence number, the lower slot wins.
                int returnPos = findSeqNum(seqNum, seqNums);
                String seqNumString = String.valueOf(seqNum);
                String paramName = param.getParameterName();
                String paramValue = "";
                if (returnPos != -1) {
                    paramValue = seqVals[returnPos];
                }
                seqNumStrings[i] = seqNumString;
                parameterNames[i] = paramName;
                filterValues[i] = String.valueOf(param.getFilterId());
                //If this is a date param (type 2) we might have to explicitly
                // convert it.
                if (param.getParameterType() == 2) {

                    // Conversion returns an empty string for an empty or unparseable value, so a
                    // bad date reaches the report as blank rather than failing the request.
                    paramValue = convertDatetoReportFormat(paramValue);
                    Logger.debug(PushreportAbstract.CLASS_ID, "Date after conversion."
                        + paramValue, null);
                }
                parameterValues[i] = paramValue;
            }

            // All arrays follow the store's order, so index i of the names, values and filter ids
            // describes the same parameter.
            params = Reportsparameters.makeCompoundParamStr(parameterNames, parameterValues, null, filterValues);
        } catch (SQLException e) {
            Logger.error(PushreportAbstract.CLASS_ID, "SQL Exception while getting form to report mapping.", e);
            return parentParams;
        } finally {
            returnConnection(con);
        }
        Logger.debug(PushreportAbstract.CLASS_ID, "Compound String" + params, null);
        parentParams.put("PARAMETERS_FOR_REQ", params);
        return parentParams;
    }
    
    /**
     * This method will find whether the sequence number exists or not
     */
    private int findSeqNum(int seqNum, int[] seqNums) {
        for (int i = 0; i < seqNums.length; i++) {
            if (seqNum == seqNums[i]) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Converts the given date from internal format to report external format
     * 
     * @param date
     *            String - date in internal format
     * @return String date in report external format
     */
    public String convertDatetoReportFormat(String date) {
        if (date == null || date.length() == 0) {
            return "";
        }
        String convString = null;
        try {
            java.util.Date dobj = Capturepoint.CAPTURE_INTERNAL_DATE_FORMAT.parse(date);
            String cogFormat = "yyyy-MM-dd HH:mm:ss Z";
            convString = DateUtils.formatDate(dobj, cogFormat);
        } catch (Exception e) {
            Logger.error(PushreportAbstract.CLASS_ID, "Could not convert date parameter value.", e);
            return "";
        }

        return convString;
    }

    /**
     * Returns -1 for text that is not an integer, so a real -1 and a parse failure look the same:
     * both 'x' and '-1' give -1.
     */
    static int toInt(String s) {
        int result = -1;
        try {
            result = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            result = -1;
        }
        return result;
    }
}
