/*
 * Serves help pages for the offline client, choosing the template from the "show" request
 * parameter. Only the about page gets data: fixed application version, build and home URL values
 * placed in the page map.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;

import java.util.HashMap;

public class Helpviewer extends OfflineBaseFormProcessor {

    public static String CLASS_ID = "Helpviewer";
    public static String APP_VERSION_NUM = "appversionnum";
    public static String APP_BUILD_NUM = "buildnum";
    public static String DB_VERSION_NUM = "dbversionnum";
    public static String HOME_URL = "homeurl";

    public Helpviewer() {
        super();
        setUseWrapper(false);
    }

    /**
     * The about-page check ignores case. Any other page, or a request without "show", gets an
     * empty map.
     */
    protected HashMap producePageData() {

        String whichFrame = null;
        HashMap hashMap = new HashMap(6);

        whichFrame = getStringParameterValue("show");
        if (whichFrame != null && whichFrame.equalsIgnoreCase("about_page.htm")) {
        	hashMap.put(APP_VERSION_NUM, "3.7.0");
        	hashMap.put(APP_BUILD_NUM, "1101.125 : 2007/02/09 07:29:00 ");
        	hashMap.put(HOME_URL, "http://www.vendor.example");
        }

        return hashMap;
    }

    protected HashMap validateFormData() {
        return null;
    }

    /**
     * The page named in "show" is used as the template, and help_intro.htm is used when the
     * parameter is absent.
     */
    protected String getTemplateName() {
        return getStringParameterValue("show", "help_intro.htm", 0);
    }


    protected String getSubmitPage() {
        return "/";
    }

    protected String getCancelPage() {
        return "/";
    }

    protected String getExpiredPage() {
        return "Synchronization?action=signoff";
    }

    protected boolean isLoginForm() {
           return true;
       }

}
