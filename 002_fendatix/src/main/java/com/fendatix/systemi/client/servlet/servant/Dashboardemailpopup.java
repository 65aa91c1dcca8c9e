/*
 * Backs a popup form that mails a dashboard chart as a PDF attachment. producePageData loads the
 * sender's address from si_users and the enterprise mail host from si_ent into the session map.
 * When either is missing it fills ERR_MSG_MUST_CANCEL. validateFormData then reads the submitted
 * fields, maps the priority choice, renders the chart through makeOrGetAttachment and hands it to
 * EmailTask.putChartEmail. The static chain sendChartEmail, doDashboardEmail and sendMail delivers
 * a stored message one recipient at a time, skipping recipients the task already records as sent
 * and clearing the stored message text after each success.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.mail.EmailAddressUtils;
import com.fendatix.systemi.mail.EmailTask;
import com.fendatix.systemi.mail.MailAttachment;
import com.fendatix.systemi.mail.MailUtilities;
import com.fendatix.systemi.mail.Recipient;
import com.fendatix.systemi.mail.SendMultipartMessage;
import com.fendatix.systemi.mail.Server;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSession;

public class Dashboardemailpopup extends BaseFormProcessor{
    static final String CLASS_ID = "Dashboardemailpopup";

    /**
     * Keys looked up through getResourceMsg, not the message texts themselves; each key string
     * equals its field name.
     */
    protected String MSG_NO_EMAIL_HOST = "MSG_NO_EMAIL_HOST";
    protected String MSG_NO_EMAIL_FROM = "MSG_NO_EMAIL_FROM";
    protected String MSG_NO_REPORT_NAME = "MSG_NO_REPORT_NAME";
    protected String MSG_INCOMPLETE_FORM = "MSG_INCOMPLETE_FORM";
	protected String MSG_NO_ADDRESSEE = "MSG_NO_ADDRESSEE";
    protected String MSG_EXCEP_ERR = "MSG_EXCEP_ERR";
	protected String MSG_EMAIL_ERROR = "MSG_EMAIL_ERROR";
	protected String MSG_EMAIL_SUCCESS = "MSG_EMAIL_SUCCESS";

    public Dashboardemailpopup() {
		super();
        setPopup(true);
    }
    
    HashMap producePageData(){
        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;
        HashMap map = getSessionData();
        
        map.put("ONLOAD_ACTIONS", "open");        
        // ERR_MSG and ERR_MAIL_TO start empty so the template shows no error unless a later step
        // sets one.
        map.put("ERR_MSG", "");
		map.put("ERR_MAIL_TO", "");

		String errMsg="";
        int dashboardid = getIntParameterValue("dashboardid", -1, 0);
        
        String enterprise_id = getStringParameterValue("ENTERPRISE_ID");
		String presentation_id = getStringParameterValue("presentation_id");
		String presentid = getStringParameterValue("presentid");

        map.put("dashboardid", dashboardid + "");
        map.put("ENTERPRISE_ID", enterprise_id);
		map.put("presentation_id", presentation_id);
		map.put("presentid", presentid);


        // Requires a logged-in session: a missing userid attribute throws NullPointerException
        // here, before the try block and its cleanup.
        String userid = getSession().getValue("userid").toString();
        String USER_EMAIL_NAME = null;
        String EMAIL_HOST_NAME = null;
        String presentname = null;

        try {
            con = getDefaultConnection(CLASS_ID, false);
            stm = con.createStatement();
    
	       // Stays empty unless the chart library check passes, in which case the default subject
	       // is just "Chart ".
	       presentname = "";

		   if(Dashboardchartutil.isJCChart()){
			   presentname = Dashboardprint.getServletChart(getSession(), dashboardid+"",presentid).getName();
		   }
			
            // Each lookup returns null when no row matches, and buildErrorMsg then appends the
            // matching resource message, so a missing sender and a missing host yield both
            // messages joined by a space.
            USER_EMAIL_NAME = lookupUserEmailName(con, stm, rs, userid);
            errMsg = buildErrorMsg(errMsg, USER_EMAIL_NAME, getResourceMsg(MSG_NO_EMAIL_FROM));

            EMAIL_HOST_NAME = lookupHostMailServerName(stm, rs);
            errMsg = buildErrorMsg(errMsg, EMAIL_HOST_NAME, getResourceMsg(MSG_NO_EMAIL_HOST));

            // default values
            map.put("USER_EMAIL_NAME", USER_EMAIL_NAME);
            map.put("presentname", presentname);
            map.put("EMAIL_TO", "");
			map.put("EMAIL_SUBJECT",  "Chart " + presentname);
			map.put("EMAIL_MESSAGE", "");
            map.put("EMAIL_HOST_NAME", EMAIL_HOST_NAME);

            map.put("PRI_LOW_CK", "");
            // Medium is checked by default, matching form value "2", which validateFormData maps
            // to priority 2.
            map.put("PRI_MED_CK", "checked");
            map.put("PRI_HI_CK", "");
        } catch (Exception ex) {
			// This text does not survive: the finally block still runs after the return and puts
			// errMsg, by then the MSG_EXCEP_ERR resource text, into ERR_MSG of the same map
			// instance.
			map.put("ERR_MSG", ex.getMessage());
            Logger.error(CLASS_ID, "-producePageData- Exception... ",ex);

            errMsg = getResourceMsg(MSG_EXCEP_ERR);
            return map;
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stm);
            returnConnection(con);

            // ERR_MSG_MUST_CANCEL carries the same text; any non-empty value makes
            // validateFormData return at once without queuing anything.
            map.put("ERR_MSG", errMsg);
			map.put("ERR_MSG_MUST_CANCEL", errMsg);
        }

        return map;
    }

    /**
     * Returns the user's address, or null when the user has no row. Reassigning pRs does not reach
     * the caller's variable, so the result set is closed here rather than by the caller's finally
     * block.
     */
    public String lookupUserEmailName(Connection con, Statement pStm, ResultSet pRs, String pUserid) throws SQLException, Exception {
        String user_email = null;
        pRs = pStm.executeQuery("select email_address from si_users where user_id =" + pUserid);
        if(pRs.next()) {
            user_email = pRs.getString("email_address");
        }
        SQLHelper.closeResultSet(pRs);

        return user_email;
    }
    /**
     * Follows the same pattern as lookupUserEmailName, but keyed by the enterpriseid session
     * attribute rather than the ENTERPRISE_ID request parameter; returns null when no enterprise
     * row matches.
     */
    public String lookupHostMailServerName(Statement pStm, ResultSet pRs) throws SQLException, Exception {
        String enterprise_id = getSession().getValue("enterpriseid").toString();

        String enterprise_host_name = null;
        pRs = pStm.executeQuery("select mail_host_name from si_ent where enterprise_id =" + enterprise_id);

        if(pRs.next()) {
            enterprise_host_name = pRs.getString("mail_host_name");
        }
        SQLHelper.closeResultSet(pRs);
        
        return enterprise_host_name;
    }
    /**
     * Appends pNewAddErrorMsg only when testToken is null, adding a space first if text already
     * exists. Example: ("", null, "A") gives "A", then ("A", null, "B") gives "A B"; a non-null
     * token returns the current text unchanged.
     */
    public String buildErrorMsg(String pCurrentErrorMsg, String testToken, String pNewAddErrorMsg) {
        String tempErrMsg = pCurrentErrorMsg;

        if(testToken == null) {
            if (tempErrMsg.length() >0) {
                tempErrMsg += " " ;
            }
            tempErrMsg += pNewAddErrorMsg;
        }
        return tempErrMsg;
    }

    HashMap validateFormData(){
		HashMap map = getSessionData();
		Connection con = null;
    
		// Logs every submitted parameter name and value at debug level before any processing.
		Enumeration params = req.getParameterNames();
		while(params.hasMoreElements()) {
			String paramName = params.nextElement().toString();
			Logger.debug(CLASS_ID, "-validateFormData-Param names/value... " + paramName + "   " + getStringParameterValue(paramName), null);
		}

		try {
			con = getDefaultConnection(CLASS_ID, false);

            // if initial pgedata returned errors back from producePageData) then there is no
            // form data to validate. return error message.
            if(map.get("ERR_MSG_MUST_CANCEL").toString().length() > 0) {
                return map;
            }

            int dashboardid = getIntParameterValue("dashboardid", -1, 0);
            
			String ENTERPRISE_ID = getSession().getValue("enterpriseid").toString();
			String presentation_id = getStringParameterValue("presentation_id");
			String presentid = getStringParameterValue("presentid");
			String presentname = getStringParameterValue("presentname");
		
			String EMAIL_TO = getStringParameterValue("EMAIL_TO");
            String userid = getSession().getValue("userid").toString();
            // Only this processed recipient string is checked for emptiness and queued; the raw
            // EMAIL_TO is what gets echoed back to the form below.
            String tempEmailTo = Reportsgetemailpopup.prependUserNameToEmailAddr(con, EMAIL_TO, userid);
			String EMAIL_SUBJECT = getStringParameterValue("EMAIL_SUBJECT");
			String EMAIL_MESSAGE = getStringParameterValue("EMAIL_MESSAGE");
		
			String EMAIL_PRIORITY = getStringParameterValue("EMAIL_PRIORITY");
		
			// A null lookup in producePageData adds its message to ERR_MSG_MUST_CANCEL and
			// triggers the early return above, so with non-empty resource messages these values
			// are non-null here.
			String USER_EMAIL_NAME = map.get("USER_EMAIL_NAME").toString();
			String EMAIL_HOST_NAME = map.get("EMAIL_HOST_NAME").toString();

			map.put("EMAIL_TO", getStringParameterValue("EMAIL_TO"));
		
			map.put("EMAIL_SUBJECT",  EMAIL_SUBJECT);
			map.put("EMAIL_MESSAGE", EMAIL_MESSAGE);

            map.put("PRI_LOW_CK", "");
            map.put("PRI_MED_CK", "");
            map.put("PRI_HI_CK", "");

			// Form value "1" (low) becomes 3, "2" becomes 2 and "3" (high) becomes 1. Any other
			// value leaves priority 0 with no box checked, because all three were cleared above.
			int priority = 0;
			if(EMAIL_PRIORITY.equals("1")) {
					map.put("PRI_LOW_CK", "checked");
					priority = 3;
			} else if(EMAIL_PRIORITY.equals("2")) {
					map.put("PRI_MED_CK", "checked");
					priority = 2;
			} else if(EMAIL_PRIORITY.equals("3")) {
					map.put("PRI_HI_CK", "checked");
					priority = 1;
			}	

			map.put("ERR_MAIL_TO", "");
			// An empty recipient string marks the To field with "*" and queues nothing.
			if(tempEmailTo.equalsIgnoreCase("")) {
				map.put("ERR_MSG", getResourceMsg(MSG_NO_ADDRESSEE));
				map.put("ERR_MAIL_TO", "*");
			} else {
				// The PDF is rendered now and passed as bytes; success is judged only by
				// putChartEmail returning a non-null task.
				EmailTask eTask = EmailTask.putChartEmail(
					con,
					Dashboardutil.getIntFromString(userid),
					EMAIL_SUBJECT, 
					EMAIL_MESSAGE, 
					tempEmailTo,
					Dashboardutil.getIntFromString(ENTERPRISE_ID),
					priority,
					
					makeOrGetAttachment(dashboardid + "", ENTERPRISE_ID, presentation_id,presentid,presentname)
				);
				Logger.debug(CLASS_ID, "E-mail Chart is stored in e-mail queue....", null);
				if(eTask != null) {
					map.put("ERR_MSG", getResourceMsg(MSG_EMAIL_SUCCESS));
				} else {
					map.put("ERR_MSG", getResourceMsg(MSG_EMAIL_ERROR));
				}
			}
		} catch (Exception ex) {
			// Any failure, including rendering the attachment, reports MSG_EMAIL_ERROR; the
			// connection is still returned in finally.
			Logger.error(CLASS_ID, "Exception... ",ex);
			map.put("ERR_MSG", getResourceMsg(MSG_EMAIL_ERROR));
			return map;
		} finally {
			returnConnection(con);
		}
		return map;
	}

	String getTemplateName(){
		return "dashboard_email_popup.htmp";
    }

	String getSubmitPage(){
        return "";
	}
	String getCancelPage(){
		return "";
	}

	protected boolean needUniqueId() {
        return true;
    }

    /**
     * Reads the key from another processor's resource bundle. A null or empty text is only logged
     * at debug level and is returned unchanged, so callers may receive null.
     */
    public String getResourceMsg(String pResName, BaseFormProcessor pbfp) {
        boolean resTextFound = false;
        String tmpRes = pbfp.getResource().getString(pResName);
        if(tmpRes != null && tmpRes.length() > 0) {
            resTextFound = true;
        }
        if(!resTextFound) {
            Logger.debug(CLASS_ID ,"Failed to get item(" + pResName +")" + "from Resource file(" + CLASS_ID +")", null);
        }
        return tmpRes;
    }
	

	/**
	 * Builds chart XML through Dashboardprint.getXmlContent with empty POV and dimension ids,
	 * converts it with Reportsprintmakepdf.getPdf, then deletes the temporary image named by rnd.
	 */
	public byte[] makeOrGetAttachment(String pDashnoardId, String pEnterpriseId, 
			String pPresentationId, String pPresentId,
			String pPresentName) {

	
		String pPovId = "";
		String pValueDimId = "";
		String pCatDimId = "";
		
		((Dispatcher)servlet).getController();

		Properties prop = Controller.getProperties();
		String chartsPath = Dashboardprint.getImagePath(prop, "IMGPATH");
		String tempDirectory = Dashboardprint.getImagePath(prop, "TEMP_DIRECTORY");
		HttpSession hs = getSession();

		// The default size is 640x420, replaced by the first entry of PRESENTATION_CHARTS_SIZE:
		// only the text before the first ";" is split on "," into width and height. Example:
		// "800,600;300,200" yields 800 by 600.
		int width = 640;
		int height = 420;
		String strChartSize = Controller.getProperties().getProperty("PRESENTATION_CHARTS_SIZE","");
		if(strChartSize.length() > 0){
			StringTokenizer st0 = new StringTokenizer(strChartSize, ";");
			String chartSize = st0.nextToken();
			StringTokenizer st = new StringTokenizer(chartSize,",");
			if(st.hasMoreTokens()){
				try{
					width = Dashboardutil.getIntFromString(st.nextToken());
					height = Dashboardutil.getIntFromString(st.nextToken());
				}
				catch (NumberFormatException nfe){
					Logger.error(CLASS_ID, "Invalid format of pie chart size property " + chartSize, null);
				}
			}
		}

		Logger.debug(CLASS_ID, "print chart width, height: " + width + ", " + height, null);

		// Random image name shared with getXmlContent, so the same file can be found in
		// tempDirectory and deleted afterwards.
		String rnd = "chart" + Math.random()+".jpg";
		String xmlString = Dashboardprint.getXmlContent(pDashnoardId, pEnterpriseId, 
			pPresentationId, pPresentId, pPovId, 
			pValueDimId, pCatDimId, pPresentName, chartsPath, tempDirectory, hs, width, height, rnd);

		byte[] resp = new Reportsprintmakepdf().getPdf(xmlString);

		// Removed only if it exists; the delete result is logged, not acted on.
		File file = new File(tempDirectory + rnd);
		if(file.exists()){
			boolean suc = file.delete();
			Logger.debug(CLASS_ID, "try to delte file: " + rnd + " suc: " + suc, null);
		}
		return resp;
	}

	/**
	 * 
	 * Replace text data from MESSAGE_LONG with null
	 */
    public static boolean cleanUpClobData(Connection pCon, int pInt, long pMessageId) {
    	// Commits when the update succeeds and rolls back otherwise. Errors from commit or
    	// rollback are swallowed, so the return value reflects only the update; the caller's
    	// connection stays open.
    	boolean success = true;
    	Statement stm = null;

      	try {
      		stm = pCon.createStatement();
      		String sqlStr = "UPDATE SI_EMAIL_QUEUE SET MESSAGE_LONG = null WHERE ENTERPRISE = " + pInt + " AND MESSAGE_ID = " + pMessageId;
      		Logger.debug(CLASS_ID, "sqlStr: " + sqlStr, null);
      		stm.executeUpdate(sqlStr);
      	} catch(Exception ex) {
			success = false; 
			Logger.error(CLASS_ID, "Email error in -cleanUpClobData-" , ex);
		} finally {
	      	SQLHelper.closeStatement(stm);
			try {
				if(success) {
					pCon.commit();
				} else {
					pCon.rollback();
				}
			}catch(Exception ex) { }
		}
		return success;
    }
 	
    /**
     *	Send Chart as email
	 *
     * @param pSvr SERVER INFO
     * @param pUserId User's info gets attachment
     * @param pEmailTo mail info
     * @param pEmailSubject mail info
     * @param pEmailMessage mail info
     * @param pEmailPriority mail info
     * @param pEnterpriseId mail info
     * @param pAttachment mail info in BLOB
     * @return failure or success of email
     */
    public static boolean sendChartEmail(Server pSvr, 
    									int pUserId, 
    									String pEmailTo, 
    									String pEmailSubject, 
    									String pEmailMessage, 
    									int pEmailPriority, 
    									int pEnterpriseId,
    									byte[] pAttachment,
										long pMessageId,
										EmailTask pEmailTask) {

        Connection con = null;
        Statement stm = null;
        ResultSet rs = null;

    	// Despite its name, recipError holds true for a delivered or previously delivered
    	// recipient. numOfRecipients stays 0 if an exception occurs before the addressee list is
    	// built.
    	int numOfRecipients = 0;
    	boolean[] recipError = null;
    	boolean sendFailed = false;
        try {

            con = pSvr.getConnection();  // get data from dbase
            stm = con.createStatement();

    		String emailTo  = pEmailTo;
			String fileName = "chart.pdf";
			String emailFrom = "";
    		String mailServer = "";
           

            // Takes the enterprise mail host, and the user's own address as sender; with no
            // matching row both stay empty strings.
            rs = stm.executeQuery("SELECT  E.MAIL_HOST_NAME," +
                                         "  E.MAIL_USER_NAME, U.EMAIL_ADDRESS, U.LOCALE " +
                                  " FROM SI_ENT E, SI_USERS U" +
                                  " WHERE U.USER_ID=" + pUserId + " AND U.ENTERPRISE_ID=E.ENTERPRISE_ID");
            if (rs.next()) {
                mailServer = rs.getString("MAIL_HOST_NAME");
                emailFrom = rs.getString("EMAIL_ADDRESS");
			}

			List<Recipient> recipients = EmailAddressUtils.buildAddressees(con, emailTo, pEnterpriseId);  
        	numOfRecipients = recipients.size();
            recipError = new boolean[numOfRecipients];

			// iterate over the list of recipients
			for (int reciInt=0; reciInt < numOfRecipients;reciInt++) 
			{
				int reciIntIndx = reciInt;
				Recipient recipient = recipients.get(reciInt);

				// Recipients the task already records as sent count as successes without a second
				// delivery.
				recipError[reciIntIndx] = true;
				if(!pEmailTask.emailSentAlready(recipient)) {
					recipError[reciIntIndx] = doDashboardEmail(	
							recipient.eAddress, emailFrom, pEmailSubject, 
							pEmailMessage, pEmailPriority, mailServer, fileName, pEnterpriseId + "", reciIntIndx,
							pAttachment,  pMessageId);
							
					// After each successful delivery the stored MESSAGE_LONG text is cleared and
					// the address is recorded on the task, so a later retry of the same task skips
					// it.
					if(recipError[reciIntIndx]) {
    					cleanUpClobData(con, pEnterpriseId, pMessageId);
    					// if success, add email to list of sent
    					if(recipient.eAddress != null)
    						pEmailTask.appendToSentRecipients(recipient.eAddress);	 
    				}
				}
			}

	    } catch (Exception ex) {
            Logger.error(CLASS_ID, "Email error in -sendChartEmail-" + ex, ex);
            sendFailed = true;
    	} finally {
	      	SQLHelper.closeResultSet(rs);
    	  	SQLHelper.closeStatement(stm);
			try { if(con != null) con.close(); } catch(Exception exconcl) { }
		}

		// True only when every recipient entry is true and no exception occurred. Example: three
		// recipients where the second fails gives false; zero recipients without an exception
		// gives true.
		boolean allMsgSucc = true;
		if(numOfRecipients > 0) {
			for(int a = 0; a < numOfRecipients ; a++) {
				if(!recipError[a])  {
					allMsgSucc = false;
					break;
				}
			}
		}
		return allMsgSucc && !sendFailed;
    }
	
	/** 
	 * 
	 * load file and send email
	 *
	 */
	public static boolean doDashboardEmail(
		String destAddress,
		String emailFrom,
		String emailSubject,
		String emailMessage,
		int emailPriority,
		String mailServer,
		String fileName,
		String pEnterpriseId, int reciIntIndx, 
		byte[] pAttachment, 
		long pMessageId) 
		
		
	{
		boolean complete = true;	
		try {
			Vector attachments = new Vector();        
                        
			// Wraps the raw bytes as the only attachment, named by fileName.
			attachments.add(new MailAttachment(pAttachment, 9, fileName));
		 
		 	if(complete) {
				// reciIntIndx is passed on as pCc, which decides the CC below.
				complete = sendMail(destAddress, emailFrom, emailSubject, emailMessage,
									emailPriority, attachments, mailServer, "text", reciIntIndx, pMessageId );
		 	}
		} 
		catch(Exception ex) {
			complete = false;
			Logger.error(CLASS_ID, "Email error in -doDashboardEmail-" + ex, ex);
		}
		return complete;
	}

	protected static boolean sendMail(
		String emailTo,
		String emailFrom,
		String emailSubject,
		String emailMessage,
		int emailPriority,
		Vector pAttachments,
		String mailServer,
		String mailPartType, int pCc, long pMessageId) throws Exception {
		
        boolean complete = true;

		// Null subject and body become empty strings so the logging and message building below
		// need no null checks.
		if(emailSubject == null) {
			emailSubject = "";
		} 
		if(emailMessage == null) {
			emailMessage = "";
		}

		Logger.debug(CLASS_ID, "emailTo... " + emailTo, null);
		Logger.debug(CLASS_ID, "emailFrom... " + emailFrom, null);
		Logger.debug(CLASS_ID, "emailSubject... " + emailSubject, null);
		Logger.debug(CLASS_ID, "emailMessage length... " + emailMessage.length(), null);
		Logger.debug(CLASS_ID, "emailPriority... " + emailPriority, null);
		// Logs at most the first 200 characters of the body: a 50-character body logs all 50,
		// while a 500-character one logs 200.
		int shortSizeAsHeadOfMsg = 200;				
		if(emailMessage.length() < shortSizeAsHeadOfMsg) {
			shortSizeAsHeadOfMsg= emailMessage.length();
		}
		Logger.debug(CLASS_ID, "emailMessage (small portion only)... " + emailMessage.substring(0, shortSizeAsHeadOfMsg), null);
		Logger.debug(CLASS_ID, "attachments.size()... " + pAttachments.size(), null);
		if(pAttachments.size() > 0) {
			Logger.debug(CLASS_ID, "attachments.elementAt(0)... " + pAttachments.elementAt(0), null);
		}
		Logger.debug(CLASS_ID, "emailHostName... " + mailServer, null);

		// A null or empty recipient returns false without contacting the mail server.
		if((emailTo == null) || (emailTo.length() == 0)) {
			complete=false;
		} else {
			// Initialize mail server
			String mailServerStr = mailServer;
			Logger.debug(CLASS_ID, "mailServer... " + mailServerStr, null);
			
			try {
				SendMultipartMessage msg = new SendMultipartMessage(MailUtilities.getSession(), 
					mailServerStr, emailMessage, pAttachments, 
					1, emailPriority, CLASS_ID, pMessageId);
				msg.setSubject(emailSubject);
				msg.setFrom(emailFrom);
				msg.setTo(emailTo);
				msg.setCC(emailFrom);
				// CC goes to the sender only when pCc is 0, that is for the first recipient, and
				// is empty for the rest.
				if(pCc == 0) {
					msg.setCC(emailFrom);
				} else {
					msg.setCC("");
				}
				msg.setBcc("");
				msg.generateEmail(mailPartType);
				// A false return from sendMessage, or any exception while building or sending,
				// makes the result false; the exception is logged, not rethrown.
				if (!msg.sendMessage()) {
					Logger.error(CLASS_ID, "Unable to send Mail!",null);
					complete = false;
				}
			} catch (Exception e) {
				Logger.error( CLASS_ID , "Unable to send Mail" + e, e); 
				complete = false;         
			}
		 }
		return complete;
	} 


	/**
	 * Parses the ENTERPRISE_ID request parameter; a missing or non-numeric value is logged and
	 * yields 0.
	 */
	private long getEntId(){
		long entrerId = 0L;
		try{
			entrerId = new Long(getStringParameterValue("ENTERPRISE_ID")).longValue();
		} catch(Exception e){
			Logger.error(CLASS_ID, "error :", e);
		}
		return entrerId;
	}
	/**
	 * Expects the userid session attribute to be an Integer; a missing attribute or another type
	 * is logged and yields 0.
	 */
	private int getUserId(){
		int userId = 0;
		try{
			 userId = ((Integer)getSession().getValue("userid")).intValue();
		} catch(Exception e){
			Logger.error(CLASS_ID,"error :",  e);
		}
		return userId;
	}

}// end class------------
