package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Pushreportinline responds to all the myreports link on reports page. This
 * object invokes report from Reportsstart and the response is send to reports
 * page.
 * 
 */
public class Pushreportinline extends PushreportAbstract {

    public Pushreportinline() {
        setUseWrapper(true);
    }

    String templatename = null;

    HashMap producePageData() {
        HashMap event_params = null;
        event_params = event_params();
        HashMap sequenceParams = getParamsfromSeq();
        String PARAMETERS_FOR_REQ = (String) sequenceParams.get("PARAMETERS_FOR_REQ");
        String POPUP_FOR_BLANK_PARAMS = (String) sequenceParams.get("POPUP_FOR_BLANK_PARAMS");
        event_params.put("PARAMETERS_FOR_REQ", PARAMETERS_FOR_REQ);
        HashMap keyvalues = (HashMap) include("/Reportsstart", event_params);
        setUseWrapper(true);
        templatename = (String) keyvalues.get("templatename");
        keyvalues.put(".submit_back_tag", construct_tag());
        put_url_params(keyvalues);
        keyvalues.put(".inf_tags", event_params(true, false));
        keyvalues.put(".form_inf_tags", event_params(true, true));
        //Created the tabs object to fill the dynamic tabs
        InfocenterTabs tabs = new InfocenterTabs();
        tabs.init(getIntParameterValue("par", -1, 0), getIntParameterValue(
                "infocenid", -1, 0), keyvalues, this);
        tabs.highlight(keyvalues, this);
        
        keyvalues.put("DSH_RPT", null);
        return keyvalues;
    } // producePageData end

    // Createing HashMap of Request params; with get_cache=yes the cached
    // params of the report are returned, otherwise the params are cached
    HashMap event_params() {
        HashMap returnable = new HashMap();
        boolean failed = false;
        try {
            String nam, val;
            for (Enumeration enumeration = req.getParameterNames(); enumeration
                    .hasMoreElements(); returnable.put(nam, val)) {
                nam = (String) enumeration.nextElement();
                val = getStringParameterValue(nam);
            } //end of for

        } //End of try block
        catch (Exception e) {
            failed = true;
        } finally {
            String reportid = getStringParameterValue("REPORT_ID");
            if ("yes".equalsIgnoreCase(getStringParameterValue("get_cache"))) {
                HashMap cacheMap = (HashMap) getSession().getValue("ReportNavigationParams" + reportid);
                if (!failed && cacheMap != null) {
                    returnable = cacheMap;
                }
            } else {
                getSession().putValue("ReportNavigationParams" + reportid, returnable);
            }
        }
        
        if (failed) {
            return null;
        }
        return returnable;
    } //Method end

    // Creating submit_back_tag from Request
    String construct_tag() {
        String returnable = "";
        String nam, val;
        try {
            for (Enumeration enumeration = req.getParameterNames(); enumeration
                    .hasMoreElements();) {
                nam = (String) enumeration.nextElement();
                val = getStringParameterValue(nam);

                if (val != null) {
                    val = HttpUtils.urlEncode(val);
                } //end of if
                
                if (!nam.startsWith("CP_")) {
                    nam = "CP_" + nam;
                } //end of if
                returnable += nam + "=" + val + "&";
            } //end of for
        } //end of try

        catch (Exception e) {
            
            return null;
        } //end of catch
        Logger.debug("Pushreportcall", "submit back tag:" + returnable, null);
        return returnable;
    }//End of Method

    // Filling PR_* prefixed parameters into HashMap and storing
    // as part of URL
    void put_url_params(HashMap returnable) {
        String nam, val;
        try {
            for (Enumeration enumeration = req.getParameterNames(); enumeration
                    .hasMoreElements();) {
                nam = (String) enumeration.nextElement();
                if (nam.indexOf("PR_") != -1) {
                    val = getStringParameterValue(nam);
                    String nm = nam.substring(3);

                    if (val != null) {
                        val = HttpUtils.urlEncode(val);
                    } //end of if
                    HashMap valuemap = (HashMap) returnable.get("REPORT_DETAILS");
                    valuemap.put(nm, val);
                    returnable.put(nm, val);
                } //end of if
            } //end of for
        } //end of try
        catch (Exception e) {} //End of catch
    } //End of Method

    // Filling Request attributes to query strings
    String event_params(boolean no_question_mark, boolean with_prefix) {
        String returnable = "";
        if (no_question_mark != true) {
            returnable = "?";
        } //end of if
        
        String nam, val;
        try {
            for (Enumeration enumeration = req.getParameterNames(); enumeration
                    .hasMoreElements();) {
                nam = (String) enumeration.nextElement();
                if (nam.startsWith("CP_")) {
                    val = getStringParameterValue(nam);
                    if (with_prefix != true) {
                        nam = nam.substring(3);
                    } //end of if

                    if (val != null) {
                        val = HttpUtils.urlEncode(val);
                    } //end of if
                    returnable += nam + "=" + val + "&";
                } //end of if
            }//end of for
        }//end of try
        catch (Exception e) {
            return null;
        } //end of catch
        return returnable;
    }//End of Method

    String getTemplateName() {
        Logger.debug("Pushreportcall", "template name from Reportsstart:"
            + templatename, null);
        if (templatename == null || templatename.length() == 0
                || "Default".equals(templatename)) {
            return "myreports_report_details_template.htmp";
        } else {
            return "report/" + templatename;
        }
    }

    protected boolean isLabelsNeeded() {
        return false;
    }
}
