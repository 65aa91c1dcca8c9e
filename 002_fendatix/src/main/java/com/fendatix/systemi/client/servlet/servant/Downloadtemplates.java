/*
 * Builds the page data for a popup that lists downloadable template files. producePageData turns
 * the request's "result" parameter into a success or error message, turns the optional SEARCH_NAME
 * into a file name pattern, and lists the template directory through FilenameSearchFilter. The
 * scroll helper picks which entries become rows and adds paging data to the map. getTemplatePath
 * is static so that Downloadtextfile can resolve files in the same directory.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.FilenameSearchFilter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the report template files that can be downloaded.
 */
public class Downloadtemplates extends BaseFormProcessor {

  private static final String CLASS_ID = "Downloadtemplates";
  public final static String HK_ERROR_ALERT = "ERROR_ALERT";
  
  ScrollHelper scroller;

  public Downloadtemplates() {
    
    this.setUseWrapper(true);

    // initialize the scroll helper. Set the number of rows to 10
    this.scroller = new ScrollHelper(10, 5);
    
  }
  
  /**
   * Returns the map the page template is filled from; any exception while listing files is logged,
   * and the map is returned with whatever was already put in it.
   */
  HashMap producePageData() {
    HashMap parameters = new HashMap();
    parameters.put("DSH_RPT", "_on");
    if ( getStringParameterValue("result") != null && getStringParameterValue("result").length()>0) {
      String result = getStringParameterValue("result");
      // Only "success" and the two known error keys are looked up as resource messages; any other
      // value is URL-decoded and HTML-escaped before it is shown as an error.
      if ( result.equals("success") ) {
        parameters.put("SUCC_MSG", getResourceMsg(result));
      } else if ( result.equals("duplicatefilename") ||  result.equals("uploadpathnotexist") ) {
        parameters.put("ERROR_ALERT", getResourceMsg(result));
      } else {
        parameters.put("ERROR_ALERT", escapeHtml(HttpUtils.urlDecode(getStringParameterValue("result"))));
      }
    }
    
    // Read the current page position from the request
    scroller.setPage(req);
    
    String searchName = "";
    String encode_searchName = "";
    if ( getStringParameterValue("SEARCH_NAME")!=null ) {
      searchName = getStringParameterValue("SEARCH_NAME");
      Logger.debug(CLASS_ID, "search name is : " + searchName, null);
      encode_searchName = HttpUtils.urlEncode(searchName);
      parameters.put("SEARCH_NAME", escapeHtml(searchName));
      Logger.debug(CLASS_ID, "search name is encoded to :" + encode_searchName, null);
    }
    // The encoded search name goes into the paging query string, so page links keep the current
    // filter.
    String querystring = "&SEARCH_NAME=" + encode_searchName;
    // An empty search lists everything: the pattern becomes ".*".
    if ( searchName.length()==0 ) {
      searchName = ".*";
    }
    searchName = Reportsutils.doSearchReplace(searchName, "%", ".*");
    
    /* get the file names from the directory name */
    try {

      String templatePath = getTemplatePath();
      Logger.debug(CLASS_ID, "pathname: " + templatePath, null);
      File f = new File(templatePath);
            
      String[] names = f.list( new FilenameSearchFilter(searchName) );
      ArrayList rows = new ArrayList();
      // When no file matches, neither "loop" nor the paging values are added.
      if ( names!=null && names.length>0 ) {
        for ( int i = 0; i < names.length; i++) {
          HashMap row;
          if ( scroller.next() ) {
            row = new HashMap();
            File f2 = new File(templatePath + "/" + names[i]);
            if ( !f2.isDirectory() ) {
              row.put("description", names[i]);
              row.put("link", names[i]);
              // Regular files become rows; a directory gets no row.
              triggerRowColor(row);
              rows.add( row );
            }
          }
        }
        
        // return a loop element that passes the arraylist of hashmaps
        parameters.put("loop", rows);
        scroller.apply(parameters, querystring);
      }
      
    } catch (Exception e) {
      Logger.error(CLASS_ID, "" + e, e);
    }
    return parameters;
  }

  /**
   * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b; null input
   * gives null.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Prefers CUSTOM_TEMPLATEROOT over TEMPLATEROOT, adds a trailing slash if needed and appends
   * "report", e.g. "/opt/tpl" becomes "/opt/tpl/report"; if both are unset the result is the
   * relative path "report".
   */
  static final String getTemplatePath() {
    String pathname = Controller.getProperties().getProperty("CUSTOM_TEMPLATEROOT", "");
    if (pathname.length() == 0) {
       pathname = Controller.getProperties().getProperty("TEMPLATEROOT", "");
    }
    if (pathname.length() > 0 && pathname.charAt(pathname.length()-1)!='/') {
       pathname = pathname + "/";
    }
    pathname += "report";
    return pathname;
  }
  
    
  HashMap validateFormData() {return null;}          // no form
  /**
   * Submit and cancel both go back to the Reports page.
   */
  String getSubmitPage() {return "Reports";}
  String getCancelPage() {return "Reports";}
  String getTemplateName() { return "template_file_download_popup.htm";}
  
}
