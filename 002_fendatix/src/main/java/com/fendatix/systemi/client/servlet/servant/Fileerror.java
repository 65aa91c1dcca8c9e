/*
 * Popup error page that copies x_title from the request into the session map and adds an OK button
 * that closes the window; validation returns null and the submit and cancel pages are empty.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Fileerror extends BaseFormProcessor {

  // --------------------------------------------------------------------
  public Fileerror() {
    setPopup(true);
  }

  // --------------------------------------------------------------------
  // Renders the page
  HashMap producePageData() {
    HashMap hashdata = getSessionData();
    hashdata.put("x_title", getStringParameterValue("x_title"));
    // The same close-window markup as the other popups, built on imgRoot for the image path.
    hashdata.put(".buttons", new StringBuffer().append(
        "<td colspan=\"4\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\"").append(
        imgRoot).append("/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>")
        .toString());
    return hashdata;
  }

  // --------------------------------------------------------------------
  HashMap validateFormData() {
    return null;
  }

  // --------------------------------------------------------------------
  String getTemplateName() {
    return "_file_error.htmp";
  }

  // --------------------------------------------------------------------
  String getSubmitPage() {
    return "";
  }

  // --------------------------------------------------------------------
  String getCancelPage() {
    return "";
  }
}
