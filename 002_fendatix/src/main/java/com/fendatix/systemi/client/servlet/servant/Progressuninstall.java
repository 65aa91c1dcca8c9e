/*
 * Fills the uninstall progress popup from four session attributes. Status End is passed through
 * and the four attributes are reset to empty strings; any other status shows the in-progress text.
 * The values are read before that reset, so the final poll still shows them. A missing or empty
 * value becomes a placeholder.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/** 
PageProcessor for Uninstall
 */
public class Progressuninstall extends BaseFormProcessor
{
    private static final String CLASS_ID = "Progressexport"; 
    public Progressuninstall()
    {
        setPopup(true);
    }

    HashMap producePageData() {
        // Unlike the import page, this map is not cleared first. All four keys set below are
        // written on every call, so each one is always current.
        HashMap sessionData = getSessionData();

        //get the information from the session 
        String strstatus = new StringBuffer().append("").append(getSession().getValue("uninstall_progress_status")).toString();
        // As with the status, a missing attribute is appended as the text null, hence the "null"
        // comparisons below.
        String strInstruction  = new StringBuffer().append("").append(getSession().getValue("uninstall_progress_message")).toString();
        String strObjectType  = new StringBuffer().append("").append(getSession().getValue("uninstall_progress_object_type")).toString();  
        String strObjectName  = new StringBuffer().append("").append(getSession().getValue("uninstall_progress_object_name")).toString();  

        if(strstatus.equals("End")) 
        { 
            sessionData.put("progress_status","End");
            getSession().putValue("uninstall_progress_status","");
            getSession().putValue("uninstall_progress_message","");
            getSession().putValue("uninstall_progress_object_type","");
            getSession().putValue("uninstall_progress_object_name","");
        } 
        else 
        {
            sessionData.put("progress_status","Import in Progress Please wait");
        }
        // The placeholder depends on the status, not on the message. An empty or missing status
        // shows Initializing..... even when a message is stored.
        if(strstatus.equals("null")||strstatus.equals("")) 
        {
            sessionData.put("progress_instruction","Initializing.....");
        }
        else 
        {
            sessionData.put("progress_instruction",strInstruction);
        }
        if(strObjectType.equals("null")||strObjectType.equals("")) 
        {
            sessionData.put("progress_object_type",".....");
        } 
        else 
        {
            sessionData.put("progress_object_type",strObjectType);
        }
        if(strObjectName.equals("null")||strObjectName.equals("")) 
        {
            sessionData.put("progress_object_name",".....");}
        else 
        {
            sessionData.put("progress_object_name",strObjectName);
        }
        return sessionData;
    }

    HashMap validateFormData() {
        getSessionData();
        return null;}

    String getTemplateName() {
        return "progress_uninstall_object.htmp";
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }

    static final Object[] ALLOWED_RESPS = {
        ResponsibilitiesHelper.MANAGE_COMPANIES
    };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }        
}
