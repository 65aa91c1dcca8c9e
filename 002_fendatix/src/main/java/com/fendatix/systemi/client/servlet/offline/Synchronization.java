/*
 * Renders the synchronization page and handles its two actions: "synchronize" asks the outgoing
 * helper to update, and "signoff" resets the session Status and removes the "username" session
 * value. Status is copied into the page after the action, so the counts and login flags shown
 * reflect it.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;

import java.util.HashMap;

/**
 * servlet to manage synchronization process in offline.
 */
public class Synchronization extends OfflineBaseFormProcessor implements Constants {

  private static final String CLASS_ID = "Synchronization";

  protected HashMap producePageData() {
    Status status = Status.getStatus(this);
    HashMap homePageData = new HashMap();
    homePageData.put("SYNC_ON", "_on");
    String action = getStringParameterValue("action", null, 0);
    if ("synchronize".equals(action)) {
      Logger.debug(CLASS_ID, "Synchronizing submitted forms.", null);
      status.orh.update();
    } else if ("signoff".equals(action)) {
      status.signOff();
      // getStatus above has already made sure a session exists, so getSession(false) returns it
      // here.
      req.getSession(false).removeValue("username");
    }
    status.populateToPage(homePageData);
    return homePageData;
  }

  protected HashMap validateFormData() {
    return null;
  }

  protected String getTemplateName() {
    return "syncro_page.htm";
  }
  /**
   * returns URL to redirect from this servlet
   * page dependent func
   * @return String
   */
  protected String getSubmitPage() {
    return null;
  }

  protected String getCancelPage() {
    return null;
  }

  protected boolean isLoginForm() {
    return true;
  }

  String getExpiredPage() {
    // This URL runs the sign-off branch of producePageData on this same servlet.
    return "Synchronization?action=signoff";
  }

}
