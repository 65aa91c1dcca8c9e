/*
 * Prepares a popup form for printing a report. producePageData copies the report's id, sort and
 * search parameters from the request into a freshly cleared session map and sets the orientation
 * radio flags for the template. getSubmitPage builds the Reportsprint link that the form submits
 * to. The two long parameter strings do not travel in that link: they are stored in a session-wide
 * PARAMETERS map under random keys, and only the keys go into the URL.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;

import java.util.HashMap;

public class Reportsprintpopup extends BaseFormProcessor {

  /**
   * Tag passed to every Logger call in this class.
   */
  static final String CLASS_ID = "Reportsprintpopup";

  public Reportsprintpopup() {
    setPopup(true);
  }

  HashMap producePageData() {

    HashMap data     = getSessionData();

    // The orientation flags below are only ever added, never removed, so clearing first stops a
    // LANDSCAPE_CHECKED or DISABLED flag from an earlier request lingering in the shared session
    // map.
    data.clear();

    data.put("err_alert","");
    data.put("REPORT_ID",getStringParameterValue("REPORT_ID") );
    data.put("METRIC_ID",getStringParameterValue("METRIC_ID") );
    data.put("INSTANCE_ID",getStringParameterValue("INSTANCE_ID") );
    data.put("ENTERPRISE_ID",getStringParameterValue("ENTERPRISE_ID") );
    data.put("INSTANCE_ID_2",getStringParameterValue("INSTANCE_ID_2") );
    data.put("REP_MODE",getStringParameterValue("REP_MODE") );
    data.put("PARAMETERS_FOR_REQ",getStringParameterValue("PARAMETERS_FOR_REQ") );
    data.put("RUNTIME_SORT_COL_SEQ",getStringParameterValue("RUNTIME_SORT_COL_SEQ"));
    data.put("RUNTIME_SORT_DIR",getStringParameterValue("RUNTIME_SORT_DIR"));
    data.put("SEARCH_COND",getStringParameterValue("SEARCH_COND"));
    //default is portrait
    data.put("PRINT_CHECKED","CHECKED");
    // PRINT_MODE defaults to "" and is compared ignoring case. "landscape" checks landscape and
    // disables portrait, "Portrait" does the reverse, and anything else checks portrait with
    // neither option disabled.
    if((getStringParameterValue("PRINT_MODE","",0)).equalsIgnoreCase("LANDSCAPE")) {
        data.put("LANDSCAPE_CHECKED","CHECKED");
        data.put("PORTRAIT_DISABLED","DISABLED");
    }
    else if((getStringParameterValue("PRINT_MODE","",0)).equalsIgnoreCase("PORTRAIT")) {
        data.put("PORTRAIT_CHECKED","CHECKED");
        data.put("LANDSCAPE_DISABLED","DISABLED");
    }
    else {
        data.put("PORTRAIT_CHECKED","CHECKED");
    }
    return data;
  }

    /**
     * Performs no validation. It only logs the submitted header text and returns null.
     */
    HashMap validateFormData() {
        Logger.debug(CLASS_ID,
        "--validateFormData-- TEXT HEADER "+getStringParameterValue("HEADER_TEXT"), null);

        return null;
    }
 protected boolean needUniqueId() {
    return true;
  }
    String getTemplateName() {
        return "myreports_print_popup.htmp";
    }

    /**
     * The link repeats the popup's request values so that Reportsprint receives the report
     * context, the chosen orientation, the logo and the header text.
     */
    String getSubmitPage() {
        String logoUrls=getStringParameterValue("LOGO_URL");
        // The request-parameter strings are kept in the session map "PARAMETERS" under random
        // keys. The link carries both keys, e.g. "PARAM0.7310…", since Math.random() returns a
        // value in [0,1).
        HashMap hashLink=(HashMap)this.getSession().getValue("PARAMETERS");           
	    // The map is created lazily and stored in the session once, so keys added by later print
	    // requests accumulate in the same map.
	    if(hashLink==null)
            {
                hashLink=new HashMap();	
                this.getSession().putValue("PARAMETERS",hashLink);
	    }

        // Each string gets its own random draw, so the two entries have distinct keys, and a new
        // print request does not overwrite entries from earlier ones.
        double d1=Math.random();
        hashLink.put("PARAM"+d1,getStringParameterValue("PARAMETERS_FOR_REQ"));
        
        double d2=Math.random();
        hashLink.put("PARAM"+d2,getStringParameterValue("PARAMETERS_FOR_REQ_2"));

                    // Parameter values are URL-encoded, and PRINT_FILTERS defaults to "NO".
                    String link= new StringBuffer()
                    .append("Reportsprint?")
                    .append("REPORT_ID=").append(HttpUtils.urlEncode(getStringParameterValue("REPORT_ID")))
                    .append("&METRIC_ID=").append(HttpUtils.urlEncode(getStringParameterValue("METRIC_ID")))
                    .append("&INSTANCE_ID=").append(HttpUtils.urlEncode(getStringParameterValue("INSTANCE_ID")))
                    .append("&ENTERPRISE_ID=").append(HttpUtils.urlEncode(getStringParameterValue("ENTERPRISE_ID")))
                    .append("&INSTANCE_ID_2=").append(HttpUtils.urlEncode(getStringParameterValue("INSTANCE_ID_2")))
                    .append("&REP_MODE=").append(HttpUtils.urlEncode(getStringParameterValue("REP_MODE")))
                    .append("&PAGE_ORIENTATION=").append(HttpUtils.urlEncode(getStringParameterValue("PAGE_ORIENTATION")))
                    .append("&LOGO_URL=").append(HttpUtils.urlEncode(logoUrls))
                    .append("&HEADER_TEXT=").append(HttpUtils.urlEncode(getStringParameterValue("HEADER_TEXT")))
                    .append("&PARAMETERS_FOR_REQ=").append("PARAM").append(d1)
                    .append("&PARAMETERS_FOR_REQ_2=").append("PARAM").append(d2)
                    .append("&RUNTIME_SORT_COL_SEQ=").append(HttpUtils.urlEncode(getStringParameterValue("RUNTIME_SORT_COL_SEQ")))
                    .append("&RUNTIME_SORT_DIR=").append(HttpUtils.urlEncode(getStringParameterValue("RUNTIME_SORT_DIR")) )
                    .append("&SEARCH_COND=").append(HttpUtils.urlEncode(getStringParameterValue("SEARCH_COND")))
                    .append("&PRINT_FILTERS=").append(HttpUtils.urlEncode(getStringParameterValue("PRINT_FILTERS","NO",0)))
                    .toString();
                    Logger.debug(CLASS_ID,"submit page link..."+link,null);
                    return link;
  }

    /**
     * Returns an empty string rather than a page name.
     */
    String getCancelPage() {
        return "";
    }

    String getExpiredPage() {
        return "Expiredpopup";
    }
}
