/*
 * Opens the popup for choosing a number format for a report column. The template gets only the
 * column name and an empty err_alert. Validation returns the session data, and the submit and
 * cancel pages are empty strings.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Repformatnumpopup extends BaseFormProcessor
{

    public Repformatnumpopup()
    {
        setPopup(true);
    }

    HashMap producePageData() {
        HashMap pageData = null;
        pageData = new HashMap();
        pageData.put("err_alert", "");
        pageData.put("column_name", this.getStringParameterValue("column_name"));
        return pageData;
    }

    HashMap validateFormData()
    {
        return getSessionData();
    }


    static final String CLASS_ID = "Repformatnumpopup";



    String getTemplateName()
    {
        return "myreports_format_number_popup.htmp";
    }

    String getSubmitPage()
    {
        return "";
    }





    String getCancelPage()
    {
        return "";
    }


    String getExpiredPage()
    {
        return "Expiredpopup";
    }
    protected boolean needUniqueId() {
        return true;
    }
}
