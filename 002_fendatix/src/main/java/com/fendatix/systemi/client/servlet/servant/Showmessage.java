/*
 * Popup page that copies the x_message, x_resource and x_page_title request parameters into the
 * session data map under dot-prefixed keys for show_message_template.htm. Submit and cancel both
 * lead to Submitnclose and an expired session to Expiredpopup. validateFormData has no inputs to
 * check, so it returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Showmessage extends BaseFormProcessor {
	public Showmessage(){
		super();
		setPopup(true);
	}
	  HashMap producePageData() {
		
		HashMap pageData = getSessionData();
		pageData.put(".x_message", getStringParameterValue("x_message"));
		pageData.put(".x_resource", getStringParameterValue("x_resource"));
		pageData.put(".x_page_title", getStringParameterValue("x_page_title"));
		return pageData;
		
	  }

	  /**
	   * @see BaseFormProcessor#getTemplateName()
	   */
	  String getTemplateName() {
	    return "show_message_template.htm";
	  }

	  /**
	   * @see  BaseFormProcessor#getSubmitPage()
	   */
	  String getSubmitPage() {
	      return "Submitnclose";
	  }

	  /**
	   * @see  BaseFormProcessor#getCancelPage()
	   */
	  String getCancelPage() {
	      return "Submitnclose";
	  }
	  
	  /**
	   * @see  BaseFormProcessor#getExpiredPage()
	   */
	  String getExpiredPage() {
		  return "Expiredpopup";
	  }

	  static final String CLASS_ID = "Showmessage";

	@Override
	HashMap validateFormData() {
		return null;
	}
}
