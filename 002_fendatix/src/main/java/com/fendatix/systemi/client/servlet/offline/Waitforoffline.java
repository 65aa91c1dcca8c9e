package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;

import java.util.HashMap;

/**
 * servlet to go from toolbar to actual page in offline mode
 * shows a waiting page and defines the TARGET value naming the page to load
 */
public class Waitforoffline extends OfflineBaseFormProcessor {


  protected HashMap producePageData() {
    Status status = Status.getStatus(this);
    HashMap homePageData = new HashMap();
    homePageData.put("ASSN_ON", "_on");
    status.populateToPage(homePageData);
    String dest = getStringParameterValue("source");
    if ("inf".equals(dest)) {
      homePageData.put("TARGET", "Infocenter?random=" + Math.random());
    } else {
      homePageData.put("TARGET", "Offlinecontent?random=" + Math.random());
    }
    return homePageData;
  }

  protected HashMap validateFormData() {
    return null;
  }

  protected String getTemplateName() {
    return "wait_for_offline.htmp";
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

}
