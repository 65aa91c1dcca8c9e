/*
 * Queues a submitted assignment for later sending. validateFormData writes the request headers,
 * except Cookie, and the raw body into a file named by the id in the Status outgoing directory. It
 * then copies the assignment's FormInfo XML from the incoming directory to the outgoing one with a
 * new status, and deletes the assignment from the incoming side. validateFormData returns null, so
 * producePageData redirects to Infocenter even after a logged error.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.util.AroundData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * implements assignment data submitting in offline process
 * the servlet stores request headers (except Cookie) and all post data into a file in the outgoing directory
 */
public class Submitform extends OfflineBaseFormProcessor implements Constants {

  private static final String CLASS_ID = "Submitform";

  protected HashMap producePageData() {
    HashMap homePageData;
    homePageData = validateFormData();
    if (homePageData == null) try {
      redirect(req, resp, getSubmitPage());
    } catch (IOException e) {
      Logger.error(CLASS_ID, "Can't redirect to " + e, null);
    }
    return homePageData;
  }

  protected HashMap validateFormData() {
    Status status = Status.getStatus(this);
    File outgoingDir = status.orh.outgoingDir;

    // Without an id, the file is named after a Math.random() value converted to a string.
    String id = getStringParameterValue("id",
        "" + Math.random(), 0);
    // keep only the file name part so the id cannot point outside the target directories
    if (id != null) {
      // getName keeps only the last path element, so "../tmp/42" becomes "42".
      id = new File(id).getName();
    }

    Logger.debug(CLASS_ID, "Storing submission data :" + id, null);
    Object objectToStore = null;

    OutputStream dest= null;
    Enumeration headerNames = req.getHeaderNames();
    try {
      dest =  new FileOutputStream(new File(outgoingDir, id));
      while (headerNames.hasMoreElements()) {
        String headerName = (String) headerNames.nextElement();
        if (!"Cookie".equalsIgnoreCase(headerName)) {
          dest.write((headerName + ": " + req.getHeader(headerName) + "\r\n").getBytes());
        } else {
          Logger.debug(CLASS_ID, headerName + ": <not stored>", null);
        }
      }
      // The empty line separates the headers from the body, as in an HTTP message; the body copy
      // is bounded by the request's content length.
      dest.write("\r\n".getBytes());
      AroundData.copyStream(req.getInputStream(), dest, req.getContentLength());
      dest.flush();
      FormInfo formInfo = FormInfo.readFormInfo(new File(status.ifh.incomeDir, id + ".xml"));
      String action = getStringParameterValue("#!store_only", "", 0);
      // An action starting with "save", such as "save" or "saveAll", keeps the form "In Process";
      // anything else, including no action, closes it.
      if (action.indexOf("save") == 0) {
        formInfo.setStatus("In Process");
      } else {
        formInfo.setStatus("Closed");
      }
      FormInfo.writeFormInfo(status.orh.outgoingDir, id + ".xml", formInfo);
      // Runs only after the outgoing file and XML were written; an exception in any earlier step
      // leaves the incoming assignment in place.
      status.ifh.deleteAssignment(id);
    } catch (Exception e) {
      Logger.error(CLASS_ID, "", e);
    } finally {
      try {
        dest.close();
      } catch (Exception ee) {}
    }
    return null;
  }

  protected String getTemplateName() {
    return null;
  }
  /**
   * returns URL to redirect from this servlet
   * page dependent func
   * @return String
   */
  protected String getSubmitPage() {
    return "Infocenter";
  }

  protected String getCancelPage() {
    return null;
  }

  protected boolean isLoginForm() {
    return true;
  }

  String getExpiredPage() {
    return null;
  }
}
