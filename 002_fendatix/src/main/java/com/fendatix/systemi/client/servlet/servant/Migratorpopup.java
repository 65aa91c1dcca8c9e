/*
 * Popup form processor that returns the session data unchanged for both page data and validation,
 * renders its own template, and has empty submit and cancel targets.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Migratorpopup extends BaseFormProcessor {

  public static final String CLASS_ID = "Migratorpopup";
  
  public Migratorpopup(){
    super();
    setPopup(true);
  }

  HashMap producePageData() {
    return getSessionData();
  }

  HashMap validateFormData() {
    return getSessionData();
  }

  String getTemplateName() {
    return "migratorpopup_template.htm"; 
  }

  String getSubmitPage() {
    return "";
  }
  
  String getCancelPage() {
    return "";
  }
}
