package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
* Show Parameter List
*
* A Dashboard Parameter may have 2 default values:
* Default value and Starting Value
* 
* The default value is used by the Infolet if no parameter choice is selected (i.e. by the end user).
* The starting Value is used to highlight the pre-selected rows when the parameter choice page is shown.
**/
public class Dashboardparamdefaultpopup extends BaseFormProcessor
{
    static final String CLASS_ID = "Dashboardparamdefaultpopup";

    /** constructor */
    public Dashboardparamdefaultpopup()
    {
        super();
        setPopup(true);
    } // constructor

    HashMap producePageData()
    {
        int t;
        HashMap result = getSessionData();
        Connection conn = null;

        ScrollHelper sch = new ScrollHelper(15, 5);
        sch.setPage(req);

        String arch_mode = getStringParameterValue("ARCHIVE_MODE");

        result.put("err_alert", "");

        result.put("PARAMETER_NAME", getStringParameterValue("PARAMETER_NAME"));

        result.put("SOURCE_METRIC_ID", getStringParameterValue("SOURCE_METRIC_ID"));
        result.put("SOURCE_METRIC_SEQ", getStringParameterValue("SOURCE_METRIC_SEQ"));
        result.put("DEFAULT_VALUE", getStringParameterValue("DEFAULT_VALUE"));
        result.put("STARTING_VALUE", getStringParameterValue("STARTING_VALUE"));
        result.put("INFOLET_INDEX", getStringParameterValue("INFOLET_INDEX", "1", 0));
        result.put("ARCHIVE_MODE", arch_mode);

        String srchName = null;
        String enc_search_name = "";

        srchName = getStringParameterValue("search_name");
        if (srchName != null)
        {
            result.put("search_name", srchName);
            enc_search_name = HttpUtils.urlEncode(srchName);
        }

        String scroll_links_get_str = "&search_name=" + enc_search_name;
        scroll_links_get_str += linkParam("PARAMETER_NAME", getStringParameterValue("PARAMETER_NAME"));
        scroll_links_get_str += linkParam("SOURCE_METRIC_ID", getStringParameterValue("SOURCE_METRIC_ID"));
        scroll_links_get_str += linkParam("SOURCE_METRIC_SEQ", getStringParameterValue("SOURCE_METRIC_SEQ"));
        scroll_links_get_str += linkParam("SOURCE_INSTANCE_ID", getStringParameterValue("SOURCE_INSTANCE_ID"));

        scroll_links_get_str += linkParam("ARCHIVE_MODE", arch_mode);

        final String init_default_value = getStringParameterValue("INIT_DEFAULT_VALUE");
        final String init_starting_value = getStringParameterValue("INIT_STARTING_VALUE");

        if (init_default_value != null)
        {
            // If INIT_DEFAULT_VALUE & INIT_STARTING_VALUE are there, set DEFAULT_VALUE & STARTING_VALUE from it.
            Logger.debug(CLASS_ID, "found INIT_DEFAULT_VALUE...INIT_STARTING_VALUE..." + init_default_value + "..." + init_starting_value, null);

            result.put("DEFAULT_VALUE", Reportsutils.decodeNonAN(init_default_value));
            result.put("STARTING_VALUE", Reportsutils.decodeNonAN(init_starting_value));

            Logger.debug(CLASS_ID, "decoded INIT_DEFAULT_VALUE...INIT_STARTING_VALUE..." + getStringParameterValue("INIT_DEFAULT_VALUE") + "..." + getStringParameterValue("INIT_STARTING_VALUE"), null);
        } // if

        String unparsedValue = null;
        unparsedValue = (String)result.get("STARTING_VALUE");
        String paramSel = null;
        paramSel = getStringParameterValue("paramSel");
        if (paramSel != null)
            unparsedValue = paramSel;

        try
        {
            conn = getDefaultConnection(CLASS_ID, false);

            // both source metric id & seq are required to get the data type
            Logger.debug(CLASS_ID, "SOURCE_METRIC_ID..." + getStringParameterValue("SOURCE_METRIC_ID"), null);
            Logger.debug(CLASS_ID, "SOURCE_METRIC_SEQ..." + getStringParameterValue("SOURCE_METRIC_SEQ"), null);

            final int maxClobLength = Reportsutils.getPropertyMaxClobSize(Controller.getProperties());

            ArrayList al = new ArrayList();
            Reportsgetparampopup.lookUpParamDefaults(al, getLongParameterValue("SOURCE_METRIC_ID", -1, 0), getIntParameterValue("SOURCE_METRIC_SEQ", -1, 0), -1, this, srchName, conn, maxClobLength, arch_mode);

            Reportsgetparampopup.addToDefaults((String)result.get("DEFAULT_VALUE"), (String)result.get("STARTING_VALUE"), al, false);


            Vector vec_choice = new Vector();

            for (t = 0; t < al.size(); t++)
            {
                HashMap choice = null;

                if (sch.next())
                {
                    String checked = "";

                    if (al.get(t) != null)
                    {
                        String choice_str = al.get(t).toString();
                        choice = new HashMap();
                        choice.put("param_choice", (String)al.get(t));
                        choice.put("CHECKED", "");
                        if (choice_str.equals(unparsedValue))
                            choice.put("CHECKED", "CHECKED");

                        triggerRowColor(choice);

                        vec_choice.add(choice);

                    } // if

                } // if(sch.next)
            }// for

            HashMap<String, String>[] arr_choice = new HashMap[vec_choice.size()];

            vec_choice.copyInto(arr_choice);

            result.put("choices_loop", arr_choice);

            sch.apply(result, scroll_links_get_str);

        }// try

        catch (Exception e)
        {
            result.put("ERR_MSG", getResourceMsg("ERROR"));
            Logger.error(CLASS_ID, "-producePageData- Exception... " + e, e);

        }// catch
        finally
        {
            returnConnection(conn);
        } // finally

        return result;

    }// producePageData

    /** Builds one encoded query parameter for the paging links, or nothing if the value is absent.
     */
    private static String linkParam(String name, String value)
    {
        if (value == null)
            return "";
        return "&" + name + "=" + HttpUtils.urlEncode(value);
    } // linkParam

    /** Form validation just rebuilds the page data.
     */
    HashMap validateFormData()
    {
        return producePageData();
    }

    /** This page requires a unique id
     */
    protected boolean needUniqueId()
    {
        return true;
    } // needUniqueId

    /** Identifies name of the html template file to use
     */
    String getTemplateName()
    {
        return "dashboard_param_default_list_popup.htmp";
    } // getTemplateName

    /** Identifies page to use if user hits 'submit' button
     */
    String getSubmitPage()
    {
        return "";
    } // getSubmitPage


    /** Identifies page to use if user hits 'cancel' button
     */
    String getCancelPage()
    {
        return "";
    } // getCancelPage

    String getExpiredPage()
    {
        return "Expiredpopup";
    } // getExpiredPage

}// class Dashboardparamdefaultpopup
