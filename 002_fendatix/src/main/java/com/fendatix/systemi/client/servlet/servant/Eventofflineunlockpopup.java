/*
 * Popup that clears the offline flag of one event assignment, identified by its infolet,
 * process-instance and assignment ids. producePageData echoes those ids into the form and builds
 * ".allparams", the list-page state to carry back. validateFormData runs the UPDATE and returns
 * the session error map only if the database call failed, and null otherwise. getSubmitPage then
 * sends the browser to "Submittoparent" with the refreshPage value that validateFormData stored in
 * a field, which stays "" until that method runs.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Eventofflineunlockpopup extends BaseFormProcessor {
	
	private String CLASS_ID = "Eventofflineunlockpopup";   
	private String refreshPage="";
	static final String ERR_TEXT = "errortext";
	static final String OPT_TEXT = "optiontext";
	static final String ERR_BUTTON = "errorbutton";
	static final String OPT_BUTTONS = "optionbuttons";

	public Eventofflineunlockpopup()
	{
		super();
		// Marks this processor as a popup for the base class.
		setPopup(true);
	}
	
	HashMap producePageData()
	{
		HashMap pageData_ = new HashMap();

		HashMap labels = null;        
		String procId = getStringParameterValue("process_instanceid");
		String infoletId = getStringParameterValue("infolet_id");
		String assignmentId = getStringParameterValue("assignment_id");
		Logger.debug(CLASS_ID,"procId, infoletId " + procId + ", " + infoletId, null);
		pageData_.put("process_instanceid", procId);
		pageData_.put("infolet_id", infoletId);
		pageData_.put("assignment_id", assignmentId);
		pageData_.put("refreshpage",getStringParameterValue("refreshpage","",0));
		Logger.debug(CLASS_ID,"infoc flg:"+getStringParameterValue("inflg","",0),null);
		String allparams = "";
		// For "Infocenterview", everything after "&refreshpage=Infocenterview" in the raw query
		// string is carried over unchanged, e.g. "a=1&refreshpage=Infocenterview&x=2" gives
		// "&x=2". If that marker is absent, ".allparams" is not set.
		if (getStringParameterValue("refreshpage","",0).equals("Infocenterview")) {
			String reqStr = req.getQueryString();
			int strIndex = reqStr.indexOf("&refreshpage=Infocenterview");
			if ( strIndex != -1 ) {
				allparams = reqStr.substring(strIndex + "&refreshpage=Infocenterview".length());
				pageData_.put(".allparams", allparams);
			}
		} else {
			allparams = getEventPageParams(req.getQueryString());
			pageData_.put(".allparams", allparams);
		}
		
        labels = new HashMap();
		addLabelNames(labels);

		// The same labels map serves both the option text and the option buttons.
		pageData_.put(OPT_TEXT, labels);
		pageData_.put(OPT_BUTTONS, labels);
		
		return pageData_;  
	}

	HashMap validateFormData()
	{
		// Errors are written into the session data map, which is returned only on failure.
		HashMap errDataMap = getSessionData();
		long infoletId_ = -1;
		long procId = -1;		
		long assignmentId = -1;
		HashMap submitData = null;
		String dbmsg = "";
		refreshPage = getStringParameterValue("refreshpage");

		// Ids missing from the request default to -1.
		procId     = getLongParameterValue("process_instanceid",-1L,0);
		infoletId_ = getLongParameterValue("infolet_id",-1L,0);
		assignmentId = getLongParameterValue("assignment_id",-1L,0);
		Logger.debug(CLASS_ID,"ASSIGN ID:"+ assignmentId,null);
		Connection conn = null;
		String assignUnlockStmtStr = "UPDATE si_event_assignments SET offline_status = 'N' WHERE infolet_id = " + infoletId_ + " AND process_instance_id = " + procId + " AND assignment_id = " + assignmentId;
		Logger.debug(CLASS_ID, "Offline update query :" + assignUnlockStmtStr, null);
		try
		{
			conn = getDefaultConnection(CLASS_ID,false);
			// An update that touches zero rows is not treated as an error, and only a positive
			// count is logged.
			int counter = SQLHelper.executeUpdateX(conn, assignUnlockStmtStr, true);
			if (counter > 0) {
				Logger.debug(CLASS_ID, "Updated offline status in " + counter + " rows.", null);
			}
		}
		catch(SQLException spe)
		{
			Logger.error(CLASS_ID, "Cannot obtain connection.", null);
            dbmsg = spe.getMessage() != null ? spe.getMessage() : spe.toString();
		} finally {
			returnConnection(conn);
		}

		submitData = new HashMap();
		submitData.put("x_transaction_type","5");
		submitData.put("x_enterprise_id",getSession().getValue("enterpriseid").toString());
		submitData.put("x_process_instance_id",""+procId);
		submitData.put("x_infolet_id",""+infoletId_);
		submitData.put("x_assignment_id",""+assignmentId);
		Logger.debug(CLASS_ID,"error alert msg " + dbmsg,null);
		HashMap labels = new HashMap();
		addLabelNames(labels);
		if (dbmsg != null && !dbmsg.equals(""))
		{
			HashMap errcontents = new HashMap();
			errcontents.put ("erroralert", dbmsg);
			addLabelNames (errcontents);
			errDataMap.put (ERR_TEXT, errcontents);
			errDataMap.put (ERR_BUTTON, labels);
		} 
		// A non-empty database message means failure and returns the error map. Null signals
		// success.
		if (!dbmsg.equals(""))
			return errDataMap;
		else
			return null;
	}
	
	String getTemplateName(){
		return "event_offline_unlock_popup_template.htmp";
    }

	String getSubmitPage()  {		
		Logger.debug(CLASS_ID,"query str:"+getStringParameterValue(".allparams","",0),null);
		// For example, refreshPage "Eventmanager" and ".allparams" "&page=2" give
		// "Submittoparent?refreshpage=Eventmanager&page=2".
		return "Submittoparent?refreshpage="+refreshPage+getStringParameterValue(".allparams","",0); 
	}

	String getCancelPage()  {
		return "Submitnclose"; 
	}

	String getExpiredPage()  {
		return "Expiredpopup"; 
	}

    /**
     * URL-decodes each "&"-separated pair and keeps only names starting with "CP_", with the
     * prefix dropped. "CP_page=2&x=1&CP_opt=3" gives "&page=2&opt=3".
     */
    public String getEventPageParams(String argStr)
    {
        String _argstr = argStr;
        Logger.debug(CLASS_ID, "_argstr:" + _argstr, null);
        StringTokenizer st = new StringTokenizer(_argstr, "&");
        String eventParams = "";
        String cqstr = "";
        String name = "";
        while (st.hasMoreTokens())
        {
            cqstr = st.nextToken();
            cqstr = HttpUtils.urlDecode(cqstr);
            StringTokenizer eqtoken = new StringTokenizer(cqstr, "=");
            name = eqtoken.nextToken();
            Logger.debug(CLASS_ID, "name:" + name, null);
            // keep only the carried-over "CP_" parameters, without their prefix
            if (name.startsWith("CP_"))
                eventParams += "&" + cqstr.substring(3);
        }
        return eventParams;
    }
}
