/*
 * Popup processor that copies the dashboardid and pid request parameters, each with "-1" as the
 * default argument, plus label names into the page data, then renders a submit-and-close template
 * whose submit and cancel pages both lead back to Saacsm.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Saacsm extends BaseFormProcessor {
	
  public Saacsm() {
    setPopup(true);
  }
	
  HashMap producePageData() {
    HashMap fd = getSessionData();
    fd.put("dashboardid",getStringParameterValue("dashboardid","-1",0));
    fd.put("pid",getStringParameterValue("pid","-1",0));
    addLabelNames(fd);
    return fd;
  }
	
  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return  "_submit_close.htmp";
  }

  String getSubmitPage() {
    return "Saacsm";
  }

  String getCancelPage() {
    return "Saacsm";
  }
  protected boolean isLabelsNeeded() { return false; }
  protected boolean isTitleNeeded() { return false; }
}
