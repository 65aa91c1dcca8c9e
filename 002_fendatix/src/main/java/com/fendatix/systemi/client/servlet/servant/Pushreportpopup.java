/*
 * Sends a chart's report link on to Reportsstart by redirect. The sequence-matched parameters from
 * getParamsfromSeq, together with the REPORT_ID, METRIC_ID and DATE_CODE request values, are
 * URL-encoded into its query string. Page data is returned only when the redirect throws
 * IOException, and then it holds an error message.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * Pushreportpopup responds to all the myreports link on charts. This object
 * invokes Reportsstart on click of any myreports link on charts.
 * 
 */
public class Pushreportpopup extends PushreportAbstract {

    private static final String CLASS_ID = "Pushreportpopup";

    public Pushreportpopup() {

    }

    HashMap producePageData() {
        HashMap errorParams = new HashMap();
        HashMap inputParams = getParamsfromSeq();
        String reportNo = getStringParameterValue("REPORT_ID");
        String metricNo = getStringParameterValue("METRIC_ID");
        String date_code = getStringParameterValue("DATE_CODE");
        String PARAMETERS_FOR_REQ = (String) inputParams.get("PARAMETERS_FOR_REQ");
        String POPUP_FOR_BLANK_PARAMS = (String) inputParams.get("POPUP_FOR_BLANK_PARAMS");
        // Framing the URL to redirect
        String url = "Reportsstart?REPORT_ID=" + HttpUtils.urlEncode(reportNo) + "&METRIC_ID=" + HttpUtils.urlEncode(metricNo)
                + "&DATE_CODE=" + HttpUtils.urlEncode(date_code) + "&PARAMETERS_FOR_REQ=" + HttpUtils.urlEncode(PARAMETERS_FOR_REQ)
                + "&POPUP_FOR_BLANK_PARAMS=" + HttpUtils.urlEncode(POPUP_FOR_BLANK_PARAMS);
        try {
            redirect(req, resp, url);
        } catch (IOException e) {
            Logger.error(Pushreportpopup.CLASS_ID, "Exception occured while forwarding the request.", e);
            errorParams.put("ERR_MSG", "Could not forward the request.");
            // The map is also stored inside itself under REPORTS_DETAILS, so ERR_MSG can be read
            // either at the top level or through that key.
            errorParams.put("REPORTS_DETAILS", errorParams);
            return errorParams;
        }
        return null;
    }

    String getTemplateName() {
        return "myreports_error_template.htmp";
    }
}
