/*
 * Builds the status page shown after an event form is processed or a file is attached. It empties
 * the session data and refills it from the request parameters, then picks a template from the same
 * parameters. getTemplateName and producePageData both branch on #!col_seq in the same way: any
 * value other than -1 is the add-file case, -1 is the file error case, and a missing value falls
 * back to checking x_title. producePageData also turns the wrapper off for both file cases,
 * multi-attach, wrapper=no and zaplet email requests.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;

/**
Servant for &quot;push_infolet_status.htm&quot; template.
*/

public class Pushinfoletstatus  extends BaseFormProcessor {
	private static final String CLASS_ID="Pushinfoletstatus";

	/**
		parameter names from the page, defined here for easy reference
	*/
	public static final String N_PRO="#!process";
	public static final String N_MSG="msg";
		/**
		 * When false, producePageData turns the wrapper back on before its checks. When true, the
		 * constructor's setting stands unless a later check turns the wrapper off.
		 */
		public boolean REASSIGN_FLAG = false;


	public Pushinfoletstatus() {
		setUseWrapper(true);
	}

	HashMap producePageData() {
		HashMap sessionData = getSessionData();
		// The map is emptied first, so keys left by an earlier page do not reach this template.
		sessionData.clear();
		sessionData.put("helppage", "Using_the_InfoCenter_to_Manage_Events.htm");
		for (Enumeration e = req.getParameterNames(); e.hasMoreElements();) {
			String p = e.nextElement().toString();

			Logger.debug(CLASS_ID, "Input Args... Param names/value... "+ p +"   "+ getStringParameterValue(p) , null );
		}

		// Falls back to "Done." when msg is absent.
		String msg = getStringParameterValue(N_MSG, "Done.", 0);
		displayMessage(sessionData, N_MSG, msg, null, null);
		String process_id = getStringParameterValue("x_process_id", "", 0);
		sessionData.put("process", process_id);
		sessionData.put("event_processed", MessageFormat.format(getResource().getString("event_processed"), process_id));
		String title = getStringParameterValue("x_title");
		sessionData.put("x_title", title);
		if (title != null){
			String x_subject = getStringParameterValue("#!store_only");
			// Only the exact value yes picks the form_saved text; any other value, or none, gives
			// form_submitted.
			if ("yes".equals(x_subject)){
				sessionData.put("form_submitted", MessageFormat.format(getResource().getString("form_saved"), title));
			}else{
				sessionData.put("form_submitted", MessageFormat.format(getResource().getString("form_submitted"), title));				
			}
		}
		/*##attached file ##*/
		sessionData.put("x_instance", getStringParameterValue("#!instance"));
		sessionData.put("x_name", getStringParameterValue("#!name"));
		sessionData.put("x_unique_id", getStringParameterValue("attach_unique_id"));
		/*##attached file ##*/
		sessionData.put("col_seq", getStringParameterValue("#!col_seq"));
		String existing = getStringParameterValue("#!existing");
		// Only existing=yes reports the item as updated; null or any other value reports it as
		// submitted.
		if( (existing!= null) && (existing.equals("yes"))){
			
			sessionData.put("submiter", "updated");			
		}else{
			
			sessionData.put("submiter", "submitted");
		}		
		
		String col_seq = getStringParameterValue("#!col_seq");
		sessionData.put("col_seq", getStringParameterValue("#!col_seq"));
		sessionData.put("row_seq", getStringParameterValue("#!row_seq"));

		String buts = new StringBuffer().append("<td colspan=\"4\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\"").append(imgRoot).append("/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>").toString();
		if(!REASSIGN_FLAG)setUseWrapper(true);
		// These branches mirror getTemplateName: a col_seq other than -1 leads to
		// add_file_and_close.htm, and -1 leads to the file error page with an error message. Both
		// drop the wrapper.
		if( col_seq != null && !"-1".equals(col_seq)){
			setUseWrapper(false);
		}else if("-1".equals(col_seq)){
			setUseWrapper(false);
			sessionData.put("error_message", "This file was not found on your computer");
		}

		sessionData.put(".buttons", buts);
		sessionData.put(".back_url", getStringParameterValue("back_page"));
		// Joins #!name and attach_unique_id with the delimiter; a missing parameter is appended as
		// the text null.
		sessionData.put("x_new_multi_attach_value",new StringBuffer().append(getStringParameterValue("#!name")).append("#ms_attach_delimiter#").append(getStringParameterValue("attach_unique_id")).toString());
		String isMulti = getStringParameterValue("x_is_multi_attach","false", 0);		
		if(isMulti.trim().equals("true")){
			setUseWrapper(false);		
			sessionData.put(".back_url", "javascript:window.close()");
		}
		if ("no".equals(getStringParameterValue("wrapper"))) setUseWrapper(false);
		if(isRequestFromZapletEmail()){
			setUseWrapper(false);
		}
		InfocenterTabs t = new InfocenterTabs();
		// A missing par or infocenid is passed as -1.
		t.init( getIntParameterValue("par", -1, 0), getIntParameterValue("infocenid", -1, 0), sessionData, this);
		t.highlight(sessionData, this);

		return sessionData;
	}
	
	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
	// Must stay in step with the col_seq checks in producePageData so that the chosen template and
	// the wrapper setting agree.
	String col_seq = getStringParameterValue("#!col_seq");
		if( col_seq != null && !"-1".equals(col_seq)){
			return "add_file_and_close.htm";
		}else if("-1".equals(col_seq)){
			return "_file_error.htmp";
		}else{
			if (getStringParameterValue("x_title") != null){
				return "push_infolet_status.htm";
			}else{
				return "push_infolet_status_error.htm";
			}
		}
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}
	
	String getExpiredPage() {
		return "Expiredpopup";
	}
	
}
