/*
 * Drives a popup that reassigns a process event to a list of users. producePageData copies the
 * incoming ids and callback name into the form and keeps the caller's page parameters under
 * ".allparams". validateFormData sends the reassignment through ProcessEvent and, if no error
 * comes back, notifies the listed users through CallEventChannel. Submit and cancel both return to
 * Submittoparent, using the refreshPage and callBackFunc fields those earlier calls filled.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.util.HttpUtils;

import java.util.HashMap;
import java.util.StringTokenizer;

public class Reassigneventpopup extends BaseFormProcessor
{


    public Reassigneventpopup()
    {
        setPopup(true);
    }

    /**
     * refreshPage is set only in validateFormData, while callBackFunc is set in both form methods.
     * The submit and cancel URLs read these fields, so a cancel before validateFormData carries an
     * empty refreshpage.
     */
    private String CLASS_ID       = "Reassigneventpopup";
    private String refreshPage    = "";
    private String callBackFunc   = "";

    HashMap producePageData()
    {
        HashMap pageData = new HashMap();

        // The list is read as "Userslist" but stored for the template as "userslist", the name
        // validateFormData reads back.
        String strUsersList                          = getStringParameterValue("Userslist");
        String strProcessInstanceId                  = getStringParameterValue("process_instanceid");
        String strInfo_Letid                         = getStringParameterValue("infolet_id");
        String strAssignment_id                      = getStringParameterValue("assignment_id");
        callBackFunc                                 = getStringParameterValue("callbackfunc","",0);
        Logger.debug(CLASS_ID,"userslist->"+strUsersList+" "+strProcessInstanceId+" "+strInfo_Letid, null);
        pageData.put("userslist",strUsersList);
        pageData.put("process_instanceid",strProcessInstanceId);
        pageData.put("infolet_id",strInfo_Letid);
        pageData.put("assignment_id",strAssignment_id);
        pageData.put("callbackfunc",callBackFunc);
        Logger.debug(CLASS_ID,"req params:"+req.getQueryString(), null);
        Logger.debug(CLASS_ID,"infoc flg:"+getStringParameterValue("inflg","",0), null);
        // In this case everything after "&refreshpage=Infocenterview" is kept as is, so
        // a=1&refreshpage=Infocenterview&b=2 keeps "&b=2". When refreshpage is the first parameter
        // there is no leading ampersand, the search fails and .allparams is not set.
        if(getStringParameterValue("refreshpage","",0).equals("Infocenterview"))
        {
            String allParams = req.getQueryString();
            int ind = allParams.indexOf("&refreshpage=Infocenterview");
            if(ind!=-1)
                pageData.put(".allparams",allParams.substring(ind+"&refreshpage=Infocenterview".length()));
        }
        else
        {
            // Otherwise only parameters whose name contains CP_ are kept, as getEventPageParams
            // filters them.
            pageData.put(".allparams",getEventPageParams(req.getQueryString()));
        }
        HashMap langHash = new HashMap();
        // One label map feeds both the option text and the button sections of the template.
        addLabelNames(langHash);
        pageData.put(OPT_TEXT, langHash);
        pageData.put(OPT_BUTTONS, langHash);

        return pageData;
    }




    /**
     * Returns null once the reassignment and the notification succeed. It returns the page data
     * with erroralert and errorbuttons when ProcessEvent reports an error or anything throws. The
     * session must hold Integer values for enterpriseid and userid, and missing numeric parameters
     * arrive as -1.
     */
    HashMap validateFormData()
    {
        HashMap pageData           = getSessionData();
        int     intEnterprisesId   = ((Integer) getSession().getValue("enterpriseid")).intValue();
        int     intUserId          = ((Integer) getSession().getValue("userid")).intValue();
        String  strErrMessage      = "";
        refreshPage               = getStringParameterValue("refreshpage");
        String strUsersList        = getStringParameterValue("userslist",  "", 0);
        long lProcessInstanceId    = getLongParameterValue("process_instanceid",-1,0);
        long lInfoLetID            = getLongParameterValue("infolet_id", -1, 0);
        long lAssignmentId         = getLongParameterValue("assignment_id", -1, 0);
        Logger.debug(CLASS_ID,"ASSIGN ID:"+lAssignmentId, null);
        Logger.debug(CLASS_ID, "userslist:"+strUsersList+" "+lProcessInstanceId+" "+lInfoLetID, null);
        callBackFunc               = getStringParameterValue("callbackfunc","",0);
        ProcessEvent process_event = new ProcessEvent();
        HashMap      reqParams     = new HashMap();

        /**
         * Populate reqParams with the parameters needed by process_event
         */
        reqParams.put("x_transaction_type", "5");
        // Ids go to ProcessEvent as strings, so a missing id is sent as "-1"; x_reassigned_by is
        // the session user.
        reqParams.put("x_enterprise_id", String.valueOf(intEnterprisesId));
        reqParams.put("x_users_list", strUsersList);
        reqParams.put("x_process_instance_id", String.valueOf(lProcessInstanceId));
        reqParams.put("x_infolet_id", String.valueOf(lInfoLetID));
        reqParams.put("x_assignment_id", String.valueOf(lAssignmentId));
        reqParams.put("x_reassigned_by", String.valueOf(intUserId));
        try
        {
            process_event.serve(reqParams,this);
            Logger.debug(CLASS_ID,"error alert msg "+strErrMessage, null);
            HashMap langHash = new HashMap();
            addLabelNames(langHash);
            // A non-null error message from ProcessEvent skips the notification and makes the
            // method return page data.
            if(process_event.getErrMessage()!=null)
            {
            	strErrMessage = process_event.getErrMessage();
            	pageData.put("erroralert",strErrMessage);
            	pageData.put("errorbuttons", langHash);
            }
            else
            {
            	strErrMessage = "";
            	pageData.put(OPT_BUTTONS,langHash);
            	pageData.put(OPT_TEXT,langHash);
            	// These null checks only log; the notification below is still attempted.
            	if (EventType.changed == null)	
            		Logger.debug(CLASS_ID, "EventType.changed is null", null);
            	if (EventSource.assignment == null)
            		Logger.debug(CLASS_ID, "EventSource.assignment is null", null);
            	Logger.debug(CLASS_ID, strUsersList +" " +lInfoLetID +" " +intEnterprisesId +" "+lProcessInstanceId, null);
            	if (getController() == null)
            		Logger.debug(CLASS_ID, "getController is null", null);
                // Tells the parties in the users list that the assignment changed, scoped by
                // infolet, enterprise and process instance.
                CallEventChannel.notifyParties(EventType.changed, EventSource.assignment, strUsersList,lInfoLetID , intEnterprisesId, lProcessInstanceId, getController());
            }
            Logger.debug(CLASS_ID, "proc for event reassign called and completed..."+strErrMessage, null);

        }
        catch (Exception e)
        {
        	Logger.error(CLASS_ID, "Exception in validateFormData", e);
        	// Any exception, from ProcessEvent or from the notification, replaces the message with
        	// the localized ERROR text.
        	strErrMessage = getResource().getString("ERROR");
        	HashMap langHash = new HashMap();
        	addLabelNames(langHash);
        	pageData.put("erroralert",strErrMessage);
        	pageData.put("errorbuttons", langHash);
        }



        return strErrMessage.equals("")?null:pageData;
    }

    String getTemplateName()
    {
        return "event_reassign_popup_template.htm";
    }

    String getSubmitPage()
    {
    	Logger.debug(CLASS_ID,"query str:"+getStringParameterValue(".allparams","",0), null);
        // The posted .allparams value is appended directly, so it must start with an ampersand, as
        // producePageData arranges. For example, r, f and "&b=2" give
        // Submittoparent?refreshpage=r&callbackfunc=f&b=2.
        return "Submittoparent?refreshpage=" + refreshPage + "&"+"callbackfunc="+callBackFunc +getStringParameterValue(".allparams","",0);
    }





    String getCancelPage()
    {
        // Builds the same URL as getSubmitPage.
        return "Submittoparent?refreshpage=" + refreshPage + "&"+"callbackfunc="+callBackFunc +getStringParameterValue(".allparams","",0);
    }


    static final String OPT_TEXT           = "optiontext";
    static final String ERR_BUTTONS        = "errorbuttons";
    static final String OPT_BUTTONS        = "optionbuttons";
    private  static final String CALLBACKFUNC   = "callbackfunc";


    String getExpiredPage()
    {
        return "Expiredpopup";
    }

    /**
      * Expected String encoding : x_param1 = xxxxx & x_param2 = xxxxxx
      */

     public String getEventPageParams(String _argStr)
     {
         Logger.debug(CLASS_ID,"_argstr:"+_argStr, null);
         // Keeps each &-separated pair, URL-decoded, whose name contains CP_ anywhere, and appends
         // "&" plus the pair minus its first three characters. For example, CP_view=list&x=1 gives
         // "&view=list", and no matching pairs give an empty string.
         StringBuffer strbuf = new StringBuffer();
         StringTokenizer strtoken = new StringTokenizer(_argStr,"&");
         String s;
         while(strtoken.hasMoreTokens())
         {
             s = HttpUtils.urlDecode(strtoken.nextToken());
             String key = new StringTokenizer(s,"=").nextToken();
             Logger.debug(CLASS_ID,"name:"+key, null);
             if(key.indexOf("CP_")!=-1)
             {
                 strbuf.append("&");
                 strbuf.append(s.substring(3));
             }
         }
        return strbuf.toString();
     }
}
