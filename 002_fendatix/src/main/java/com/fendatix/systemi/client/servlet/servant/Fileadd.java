/*
 * Popup page that copies col_seq and x_name from the request into the session map and adds an OK
 * button that closes the window, rendered with add_file_and_close.htm; it has no form validation
 * and empty submit and cancel pages.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

public class Fileadd extends BaseFormProcessor {

  // --------------------------------------------------------------------
  public Fileadd() {
    setPopup(true);
  }

  // --------------------------------------------------------------------
  // Renders the page
  HashMap producePageData() {
    HashMap hashdata = getSessionData();
    hashdata.put("col_seq", getStringParameterValue("col_seq"));
    hashdata.put("x_name", getStringParameterValue("x_name"));
    // imgRoot is prefixed so the button image resolves under the configured image root.
    hashdata.put(".buttons", new StringBuffer().append(
        "<td colspan=\"4\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\"").append(
        imgRoot).append("/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>")
        .toString());
    return hashdata;
  }

  // --------------------------------------------------------------------
  HashMap validateFormData() {
    // No form fields to check, so null is returned.
    return null;
  }

  // --------------------------------------------------------------------
  String getTemplateName() {
    return "add_file_and_close.htm";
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
