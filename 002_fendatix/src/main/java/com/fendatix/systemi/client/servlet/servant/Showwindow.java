package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Showwindow extends BaseFormProcessor {
	public Showwindow(){
		super();
		setPopup(true);;
	}
	HashMap producePageData() {
	    return getSessionData();
	  }

	  /**
	   * @see  BaseFormProcessor#validateFormData()
	   */
	  HashMap validateFormData() {
	    return null;
	  }

	  /**
	   * Returns the name of the empty template.
	   * @see  BaseFormProcessor#getTemplateName()
	   */
	  String getTemplateName() {
	    return "_empty_template.htmp";
	  }

	  /**
	   * @see  BaseFormProcessor#getSubmitPage()
	   */
	  String getSubmitPage() {
	      return "Saacsm";
	  }

	  /**
	   * @see  BaseFormProcessor#getCancelPage()
	   */
	  String getCancelPage() {
	      return "Saacsm";
	  }
	  
	  /**
	   * @see BaseFormProcessor#isLabelsNeeded()
	   */
	  	  protected boolean isLabelsNeeded() {
		  return false;
	  }

}
