/*
 * Popup processor that copies the dashboardid request parameter, with "-1" as the default
 * argument, plus label names into the page data, then renders the dashboard-association
 * submit-and-close template; submit and cancel both lead back to Saacsmassocdash.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Saacsmassocdash extends BaseFormProcessor {
	
  public Saacsmassocdash() {
    setPopup(true);
  }
	
  HashMap producePageData() {
    HashMap fd = getSessionData();
    fd.put("dashboardid",getStringParameterValue("dashboardid","-1",0));
    addLabelNames(fd);
    return fd;
  }
	
  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return  "_submit_close_assoc_dash.htmp";
  }

  String getSubmitPage() {
    return "Saacsmassocdash";
  }

  String getCancelPage() {
    return "Saacsmassocdash";
  }
  protected boolean isLabelsNeeded() { return false; }
  protected boolean isTitleNeeded() { return false; }
}
