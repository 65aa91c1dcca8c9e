/*
 * Shows the frame_reasn.htm page without the wrapper. It gives the template every request
 * parameter, rebuilt into one query string under "tags" in the session page data. It has no
 * validation, submit page or cancel page.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.Enumeration;
import java.util.HashMap;

public class Reasninfolet extends BaseFormProcessor
{

    public Reasninfolet()
    {
        setUseWrapper(false);
    }

    HashMap producePageData()
    {
        HashMap pageData      = getSessionData();
        String  parametersStr = "?";
        try
        {
            for(Enumeration p = req.getParameterNames(); p.hasMoreElements();)
            {
                String pName  = (String)p.nextElement();
                String pValue = getStringParameterValue(pName);
                // Values are appended as returned, with a trailing ampersand: a=1 and b=2 give
                // "?a=1&b=2&", and no parameters leave just "?".
                parametersStr += pName + "=" + pValue + "&";
            }
        }
        catch(Exception e) {
            return null;
        }
        finally {
            pageData.put("tags", parametersStr);
        }
        return pageData;
    }

    HashMap validateFormData()
    {
        return null;
    }

    String getTemplateName()
    {
        return "frame_reasn.htm";
    }

    String getSubmitPage()
    {
        return null;
    }

    String getCancelPage()
    {
        
        return null;
    }
}
