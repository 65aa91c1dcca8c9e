/*
 * Backs a popup that queues a workbench email for one enterprise. producePageData resets the
 * session map and seeds it from the request. validateFormData later reads entId back from that
 * same map, so the page must be produced in the session before the form is submitted. On submit,
 * the subject is checked and the enterprise's mail user name is looked up in SI_ENT. The message
 * is then handed to EmailTask for queueing, and every outcome returns the session map with ERR_MSG
 * or SUCC_MSG set.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class Workbenchemailpopup extends BaseFormProcessor {

	public Workbenchemailpopup() {
		setPopup(true);
	}

	HashMap producePageData()
	{
		HashMap m = getSessionData();
		// Clearing drops values left by an earlier submit, such as ERR_MSG or SUCC_MSG.
		m.clear();

		m.put("entId", getStringParameterValue("entId"));
		m.put("entname", getStringParameterValue("entname"));
		// The empty-string prefix turns a missing appId into the text "null" rather than a null
		// entry.
		m.put("appId", ""+getStringParameterValue("appId"));
		m.put("appname", getStringParameterValue("appname"));
		m.put("email_sub", "Sysadmin WorkBench");
		m.put("pri_med_ck", "checked");


		return m;
	}

	HashMap validateFormData()
	{

			String MAIL_USER_NAME = null;
			HashMap m = getSessionData();
			Connection con = null;
			Statement stmt = null;
			ResultSet rs = null;
			m.put("sub_err", "");
	        String sub =getStringParameterValue("email_sub");
	        // An empty or missing subject stops before any database work, and sub_err marks the
	        // field for the template.
	        if(sub==null||sub.length()==0)
	        {
	            m.put("sub_err", "*");
	            m.put("email_sub", sub);
	            m.put("ERR_MSG", getResourceMsg("GENERAL"));
	            return m;
	        }

			try
			{
				con = getDefaultConnection(CLASS_ID, false) ;
	            stmt = con.createStatement();


				String 	subject = null;
	            String 	msg = null;
				// A missing or non-numeric priority becomes 0 through getInt.
				int 	priority = getInt ( getStringParameterValue("email_priority"));
				int 	userId = ((Integer)getSession().getValue("userid")).intValue();
				String 	toEmailID =(String) m.get("entname");
				int 	entId = getInt ((String)m.get("entId"));
				// When the popup was opened without an enterprise, the enterprise of the logged-in
				// session is used instead.
				if ( entId == 0 )
					entId = ((Integer)getSession().getValue("enterpriseid")).intValue();
				String 	fileName = "user_alert_email.htmp";
				rs = stmt.executeQuery("SELECT  MAIL_USER_NAME  FROM SI_ENT   WHERE  ENTERPRISE_ID = "+entId);
					if (rs.next())
					{
						MAIL_USER_NAME = rs.getString("MAIL_USER_NAME");
					}
					// Both a missing SI_ENT row and a null column end here with the not-sent
					// message.
					if (MAIL_USER_NAME == null){
						m.put("ERR_MSG", getResourceMsg("EMAIL_NOT_SEND"));
						return m;
					}
                Object emailkey = null;
                emailkey = EmailTask.putWBEmail(con, userId, fileName , getStringParameterValue("email_sub") , getStringParameterValue("email_message"),MAIL_USER_NAME , entId, priority);
				// A null key means the message was not queued, so it is logged together with the
				// message body.
				if (emailkey==null)
				{
					Logger.error(CLASS_ID, "Unable to add the email message to queue ..." +
							getStringParameterValue("email_message"), null, 8, entId, userId, -1);

					m.put("ERR_MSG", getResourceMsg("EMAIL_NOT_SEND"));
					return m;
				}
				else
				{
		            // After queueing, the subject and body are blanked so the redrawn form starts
		            // empty.
		            m.put("email_message", "");
		            m.put("email_sub", "");
		            m.put("SUCC_MSG", getResourceMsg("EMAIL_SEND"));
		        	return m;
				}
			}
			catch (Exception e)
			{

	        	Logger.error(CLASS_ID,"Unable to Send Mail() " + e,null);
	        	m.put("ERR_MSG", getResourceMsg("EMAIL_NOT_SEND"));
	        	return m;
	    	}
	    	finally
	    	{
	            // Runs on every path above, including the early returns, so the connection is
	            // handed back each time it was obtained.
	            SQLHelper.closeResultSet(rs) ;
	            SQLHelper.closeStatement(stmt) ;
	    		if(con!=null) returnConnection(con);
	    	}

	}

	String getTemplateName()
	{
		return "workbench_email_popup_template.htm";
	}

	/*
	 * (non-Javadoc)
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage()
	{
		return null;
	}

	String getCancelPage()
	{
		return null;
	}

	public static final String CLASS_ID = "Workbenchemailpopup";

    protected Object[] getAllowences()
    {
        return WorkBenchConstants.ALLOWED_RESPS;
    }
    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both map
     * to 0.
     */
    private int getInt (String s)
    {
    	try {
    		return Integer.parseInt(s);
    	} catch (NumberFormatException e)
    	{
    		return 0;
    	}
    }
	
}
