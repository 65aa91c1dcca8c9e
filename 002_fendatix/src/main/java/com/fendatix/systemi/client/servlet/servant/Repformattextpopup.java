/*
 * Opens the popup for choosing a text format for a report column. It lists the text patterns
 * GPFormatter offers as text_loop choices beside the column name. Validation returns the session
 * data, and the submit and cancel pages are empty strings.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.util.GPFormatter;

import java.util.HashMap;

public class Repformattextpopup extends BaseFormProcessor
{

    public Repformattextpopup()
    {
        setPopup(true);
    }

    HashMap producePageData() {
        HashMap pageData = null;
        pageData = new HashMap();
        pageData.put("err_alert", "");
        pageData.put("column_name", this.getStringParameterValue("column_name"));
        String[] formatSymbols = GPFormatter.getDisplayPatternsAllText(this);
        // The array is sized to the pattern count, with one text_choice map per pattern, and is
        // empty when GPFormatter offers none.
        HashMap[] loop = new HashMap[formatSymbols.length];
        int i = 0;
        while (i < formatSymbols.length) {
            HashMap hash = new HashMap();
            hash.put("text_choice", formatSymbols[i]);
            loop[i] = hash;
            ++i;
        }
        pageData.put("text_loop", loop);
        return pageData;
    }

    HashMap validateFormData()
    {
        return getSessionData();
    }


    private static final String CLASS_ID = "Repformattextpopup";



    String getTemplateName()
    {
        return "myreports_format_text_popup.htmp";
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
