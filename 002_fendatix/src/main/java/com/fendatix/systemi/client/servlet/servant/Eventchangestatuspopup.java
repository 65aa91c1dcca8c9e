/*
 * Popup form that logs a status-change event for one process instance and infolet through
 * EventLogHelper.actionEvent. producePageData only echoes the request ids and the refresh page
 * into fresh page data with empty option sections. validateFormData performs the action, commits
 * or rolls back, and returns either the page with an error block or null. The page field set by
 * both methods feeds getSubmitPage, which also serves as the cancel target.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.EventLogHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class Eventchangestatuspopup extends BaseFormProcessor
{
    static final String DEF_REFRESH_PAGE = "Infocenterview";
    static final String PV_REFRESH_PAGE = "refreshpage";
    static final String ERR_TEXT = "errortext";
    static final String OPT_TEXT = "optiontext";
    static final String ERR_BUTTON = "errorbutton";
    static final String OPT_BUTTONS = "optionbuttons";
    private String CLASS_ID = "Eventchangestatuspopup";
    /**
     * Kept per instance between a form method and getSubmitPage, so the submit URL carries the
     * page value of the last request handled.
     */
    private String page = "";

    public Eventchangestatuspopup()
    {
        this.setPopup(true);
    }

    HashMap producePageData()
    {
        HashMap pageData       = new HashMap();
        String processInstanceid = getStringParameterValue("process_instanceid");
        String infoletId         = getStringParameterValue("infolet_id");
        page                   = getStringParameterValue("page");
        Logger.debug(CLASS_ID,"process/infolet "+processInstanceid +" "+infoletId,null);	
        // Falls back to Infocenterview when no refreshpage parameter is sent.
        pageData.put(PV_REFRESH_PAGE,
                getStringParameterValue(
                PV_REFRESH_PAGE,
                DEF_REFRESH_PAGE, 0));
        pageData.put("process_instanceid", processInstanceid);
        pageData.put("infolet_id", infoletId);
        pageData.put("page", page);
        // Both option sections start as empty maps; error sections are added only by
        // validateFormData.
        pageData.put(OPT_TEXT, new HashMap());
        pageData.put(OPT_BUTTONS, new HashMap());
        
        return pageData;
    }


    HashMap validateFormData()
    {
        HashMap pageData = getSessionData();
        String errorMessage = "";
        // Ids fall back to -1 as passed to getLongParameterValue and go to actionEvent without
        // further checks.
        long processIntanceId = getLongParameterValue("process_instanceid",-1L,0);
        long infoletId = getLongParameterValue("infolet_id",-1L,0);
        int userId = ((Integer)getSession().getValue("userid")).intValue();
        page       = getStringParameterValue("page");

        Connection con = null;
        try
        {
            con = getDefaultConnection(CLASS_ID, false);
            // The session's userid is passed in two positions and its enterpriseid in one; action
            // code 1 and the other fixed arguments are literals.
            Object result_array[] = EventLogHelper.actionEvent(con, 
                                                               1, 
                                                               ((Integer)getSession().getValue("enterpriseid")).intValue(), 
                                                               null, 
                                                               userId, 
                                                               processIntanceId, 
                                                               infoletId, 
                                                               userId, 
                                                               0, 
                                                               null);
            // A null result is a database error that the helper only logged.
            if(result_array == null)
                throw new SQLException("The event could not be logged.");
            // Element 1 of the result holds the helper's error message; the commit happens here
            // only when that element is null, before the branches below fill the page data.
            if(result_array[1] == null)
                con.commit();
            if(result_array != null)
            {
                if(result_array[1] != null)
                {
                    // A returned message undoes the work, and the message is shown through
                    // ERR_TEXT together with an error button section.
                    con.rollback();
                    errorMessage = (String)result_array[1];
                    HashMap errorData = new HashMap();
                    errorData.put("erroralert",errorMessage);
                    pageData.put(ERR_TEXT,errorData);
                    pageData.put(ERR_BUTTON,new HashMap());
                    Logger.debug(CLASS_ID,"error alert msg "+errorMessage,null);
                }
                else
                {
                    errorMessage = "";
                    pageData.put(OPT_BUTTONS,new HashMap());
                    pageData.put(OPT_TEXT,new HashMap());
                }

            }
        }
        catch(Exception e)
        {
            // Rollback failures are ignored so the original exception's message still reaches the
            // page.
            try
            {
                if(con != null)
                    con.rollback();
            }
            catch (SQLException ee)
            {
                ;
            }
            Logger.error(CLASS_ID,"Exception in capturing an event and start work",e );
            // Falls back to toString when the message is null, so errorMessage is not empty here
            // and pageData is returned.
            errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            HashMap errorData = new HashMap();
            errorData.put("erroralert",errorMessage);
            pageData.put(ERR_TEXT,errorData);
            pageData.put(ERR_BUTTON,new HashMap());
        }
        finally
        {
            returnConnection(con);
        }
        // pageData comes back only when an error message was recorded: the helper's message, a
        // caught exception or a null result. An empty message returns null.
        if(!errorMessage.equals(""))
            return pageData;
        else
            return null;
    }

    String getTemplateName()
    {
        return "event_changestatus_popup_template.htm";
    }

    String getSubmitPage()
    {
        // e.g. with no refreshpage parameter and page "2", this gives
        // "Submittoparent?refreshpage=Infocenterview&page=2".
        return  "Submittoparent?" + PV_REFRESH_PAGE +  "=" + getStringParameterValue(PV_REFRESH_PAGE,
                DEF_REFRESH_PAGE, 0)+"&page="+page;
    }

    String getCancelPage()
    {
        return getSubmitPage();
    }

    String getExpiredPage()
    {
        return "Expiredpopup";
    }
}
