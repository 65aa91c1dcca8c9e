/*
 * Drives a popup form for requesting a supplier login. producePageData prepares a blank form: it
 * draws a new request id from a database sequence, stamps the time, resolves a return URL and
 * marks each mandatory field with "*". validateFormData reads the submitted fields, flags empty
 * mandatory ones, and echoes every value back into the page map. It then compares a number derived
 * from the request id with the submitted EMBEDDED_NUMBER, and only when both checks pass inserts
 * one row into JCI_SUPPLIER_LOGIN_REQUEST and commits. Every return URL passes through
 * localReturnURL, which keeps relative paths and same-host http(s) URLs and turns anything else
 * into "/".
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.NLSHelper;
import com.fendatix.systemi.sql.SQLHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Supplierregistration extends BaseFormProcessor{
  /**
   * Tag passed to every Logger call and to getDefaultConnection in this class.
   */
  private static final String CLASS_ID = "Supplierregistration";

  public Supplierregistration() {
    setPopup(true);
  }

  /**
   * Builds the map for a fresh, empty form; the request id placed here comes back as the
   * REQUEST_ID parameter that validateFormData reads.
   */
  HashMap producePageData() {
    Connection con = null;
    HashMap map = new HashMap();
    try {
      con = getDefaultConnection(CLASS_ID, false);
      // Each call takes the next value of the SUPPLIER_LOGIN_REQUEST_ID_S sequence, so every form
      // shown gets its own id.
      long pk = SQLHelper.getInstanceId(con, "SUPPLIER_LOGIN_REQUEST_ID_S.NEXTVAL");
      map.put("REQUEST_ID", String.valueOf(pk));
      // Stored as a Date object; the row written later uses the database's sysdate, not this
      // value.
      map.put("REQUESTED_ON", new Date());
      //Return URL, falling back to the referer and then to the root.
      String returnURL = getStringParameterValue("return_url");
      // Fallback order is return_url parameter, then the Referer header, then "/"; for example,
      // with no parameter and no Referer the page gets "/".
      if (returnURL == null || returnURL.length() == 0) {
        returnURL = req.getHeader("Referer");
        if (returnURL == null || returnURL.length() == 0)
          returnURL = "/";
      }
      // The chosen URL still goes through localReturnURL, so a Referer from another host becomes
      // "/".
      map.put("return_url", localReturnURL(returnURL));

      //Mark mandatory fields.
      map.put("REQUESTOR_EMAIL_ADDR_ERR", "*");
      map.put("REQUESTOR_FIRST_NAME_ERR", "*");
      map.put("REQUESTOR_LAST_NAME_ERR", "*");
      map.put("REQUESTOR_PHONE_N0_ERR", "*");
      map.put("SUPPLIER_NAME_ERR", "*");

      map.put("SUPPLIER_STREET_ADDR_ERR", "*");
      map.put("SUPPLIER_CITY_ERR", "*");
      map.put("SUPPLIER_STATE_ERR", "*");
      map.put("SUPPLIER_ZIP_ERR", "*");
      map.put("SUPPLIER_COUNTRY_ERR", "*");
      map.put("EXT_ENT_RELATIONSHIP_ERR", "*");
      map.put("SMRR_ROLE_ERR", "*");
      map.put("DMR_ROLE_ERR", "*");
      map.put("CORPORATE_USER_ROLE_ERR", "*");
      map.put("RECIEVED_TRAINING_ERR", "*");
      map.put("REQ_MGR_FIRST_NAME_ERR", "*");
      map.put("REQ_MGR_LAST_NAME_ERR", "*");
      map.put("REQ_MGR_PHONE_NO_ERR", "*");
      map.put("REQ_MGR_EMAIL_ADDR_ERR", "*");
      // The contact markers use keys without a digit suffix; validateFormData checks only the
      // first contact set (the fields ending in 1) against these keys.
      map.put("JCI_CONT_LOCATION_ERR", "*");
      map.put("JCI_CONT_FULL_NAME_ERR", "*");
      map.put("JCI_CONT_PHONE_NO_ERR", "*");
    } catch (SQLException e) {
      // If the connection or the sequence call fails, the steps after it are skipped, so the map
      // returned may lack REQUEST_ID, return_url and the markers.
      Logger.error(CLASS_ID, "SQL Exception while getting request id.", e);
    } finally {
      // Runs on both the normal and the exception path, so the connection is handed back either
      // way.
      returnConnection(con);
    }
    return map;
  }

  /**
   * Returns null only after the insert has committed; any returned map carries ERROR_MSG and the
   * entered values so the form can be shown again.
   */
  HashMap validateFormData() {
    Connection con = null;
    PreparedStatement pst = null;
    List smrr_roleXMLList = null;
    HashMap map = new HashMap();
    // REQUEST_ID falls back to "101" when absent; the other text fields fall back to "", which
    // mandatoryCheck treats as missing.
    String requestID = getStringParameterValue("REQUEST_ID", "101", 0);
    String requestedOn = getStringParameterValue("REQUESTED_ON");
    String requestorFirstName = getStringParameterValue("REQUESTOR_FIRST_NAME", "", 0);
    String requestorLastName = getStringParameterValue("REQUESTOR_LAST_NAME", "", 0);
    String requestorMiddleName = getStringParameterValue("REQUESTOR_MIDDLE_NAME", "", 0);
    String requestorEmailAddr = getStringParameterValue("REQUESTOR_EMAIL_ADDR", "", 0);
    String requestorPhoneN0 = getStringParameterValue("REQUESTOR_PHONE_N0", "", 0);
    String requestorPagerEmail = getStringParameterValue("REQUESTOR_PAGER_EMAIL", "", 0);
    String requestorFaxNo = getStringParameterValue("REQUESTOR_FAX_NUMBER", "", 0);
    String requestorPagerNo = getStringParameterValue("REQUESTOR_PAGER_NO", "", 0);
    String requestorCellPhoneNo = getStringParameterValue("REQUESTOR_CELL_PHONE_NO", "", 0);
    String supplierName = getStringParameterValue("SUPPLIER_NAME", "", 0);
    String supplierNo = getStringParameterValue("SUPPLIER_NUMBER", "", 0);
    String supplierStreetAddress = getStringParameterValue("SUPPLIER_STREET_ADDR", "", 0);
    String supplierCity = getStringParameterValue("SUPPLIER_CITY", "", 0);
    String supplierState = getStringParameterValue("SUPPLIER_STATE", "", 0);
    String supplierZip = getStringParameterValue("SUPPLIER_ZIP", "", 0);
    String supplierCountry = getStringParameterValue("SUPPLIER_COUNTRY", "", 0);
    String EXT_ENT_RELATIONSHIP = getStringParameterValue("EXT_ENT_RELATIONSHIP", "", 0);
    String SMRR_ROLE = getStringParameterValue("SMRR_ROLE", "", 0);
    String DMR_ROLE = getStringParameterValue("DMR_ROLE", "", 0);
    String CORPORATE_USER_ROLE = getStringParameterValue("CORPORATE_USER_ROLE", "", 0);
    String RECIEVED_TRAINING = getStringParameterValue("RECIEVED_TRAINING", "", 0);
    String TRAINING_DETAILS = getStringParameterValue("TRAINING_DETAILS", "", 0);
    String reqMgrFirstName = getStringParameterValue("REQ_MGR_FIRST_NAME", "", 0);
    String reqMgrMiddleName = getStringParameterValue("REQ_MGR_MIDDLE_NAME", "", 0);
    String reqMgrLastName = getStringParameterValue("REQ_MGR_LAST_NAME", "", 0);
    String reqMgrEmail = getStringParameterValue("REQ_MGR_EMAIL_ADDR", "", 0);
    String reqMgrPhoneNo = getStringParameterValue("REQ_MGR_PHONE_NO", "", 0);
    String reqMgrFaxNo = getStringParameterValue("REQ_MGR_FAX_NO", "", 0);
    String reqMgrPagerNo = getStringParameterValue("REQ_MGR_PAGER_NO", "", 0);
    String reqMgrCellPhoneNo = getStringParameterValue("REQ_MGR_CELL_PHONE_NO", "", 0);
    String jciContLocation1 = getStringParameterValue("JCI_CONT_LOCATION1", "", 0);
    String jciContFullName1 = getStringParameterValue("JCI_CONT_FULL_NAME1", "", 0);
    String jciContPhoneNo1 = getStringParameterValue("JCI_CONT_PHONE_NO1", "", 0);
    String jciContLocation2 = getStringParameterValue("JCI_CONT_LOCATION2", "", 0);
    String jciContFullName2 = getStringParameterValue("JCI_CONT_FULL_NAME2", "", 0);
    String jciContPhoneNo2 = getStringParameterValue("JCI_CONT_PHONE_NO2", "", 0);
    String jciContLocation3 = getStringParameterValue("JCI_CONT_LOCATION3", "", 0);
    String jciContFullName3 = getStringParameterValue("JCI_CONT_FULL_NAME3", "", 0);
    String jciContPhoneNo3 = getStringParameterValue("JCI_CONT_PHONE_NO3", "", 0);
    String comments = getStringParameterValue("COMMENTS", "", 0);
    // Defaults to 0 when the parameter is absent, so a form posted without it fails the comparison
    // below unless the derived number is also 0.
    long user_file = getLongParameterValue("EMBEDDED_NUMBER", 0L, 0);
   
    int j = 0;
    // Parsed before any check; the result is compared with user_file further down.
    long lRequestID = Pngimagesuppreg.getEncryptedNumber(Long.parseLong(requestID));
    //Checking mandatory fields.
    boolean emptyField = false;
    // The non-short-circuit |= makes every check run, so all empty fields get their "*" marker
    // instead of only the first one.
    emptyField |= mandatoryCheck(map, requestorEmailAddr, "REQUESTOR_EMAIL_ADDR_ERR");
    emptyField |= mandatoryCheck(map, requestorFirstName, "REQUESTOR_FIRST_NAME_ERR");
    emptyField |= mandatoryCheck(map, requestorLastName, "REQUESTOR_LAST_NAME_ERR");
    emptyField |= mandatoryCheck(map, requestorPhoneN0, "REQUESTOR_PHONE_N0_ERR");
    emptyField |= mandatoryCheck(map, supplierName, "SUPPLIER_NAME_ERR");
    emptyField |= mandatoryCheck(map, supplierStreetAddress, "SUPPLIER_STREET_ADDR_ERR");
    emptyField |= mandatoryCheck(map, supplierCity, "SUPPLIER_CITY_ERR");
    emptyField |= mandatoryCheck(map, supplierState, "SUPPLIER_STATE_ERR");
    emptyField |= mandatoryCheck(map, supplierZip, "SUPPLIER_ZIP_ERR");
    emptyField |= mandatoryCheck(map, supplierCountry, "SUPPLIER_COUNTRY_ERR");
    emptyField |= mandatoryCheck(map, EXT_ENT_RELATIONSHIP, "EXT_ENT_RELATIONSHIP_ERR");
    emptyField |= mandatoryCheck(map, SMRR_ROLE, "SMRR_ROLE_ERR");
    emptyField |= mandatoryCheck(map, DMR_ROLE, "DMR_ROLE_ERR");
    emptyField |= mandatoryCheck(map, CORPORATE_USER_ROLE, "CORPORATE_USER_ROLE_ERR");
    emptyField |= mandatoryCheck(map, RECIEVED_TRAINING, "RECIEVED_TRAINING_ERR");
    emptyField |= mandatoryCheck(map, reqMgrFirstName, "REQ_MGR_FIRST_NAME_ERR");
    emptyField |= mandatoryCheck(map, reqMgrLastName, "REQ_MGR_LAST_NAME_ERR");
    emptyField |= mandatoryCheck(map, reqMgrPhoneNo, "REQ_MGR_PHONE_NO_ERR");
    emptyField |= mandatoryCheck(map, reqMgrEmail, "REQ_MGR_EMAIL_ADDR_ERR");
    // Only the first of the three contact sets is mandatory; sets 2 and 3 may be left empty.
    emptyField |= mandatoryCheck(map, jciContLocation1, "JCI_CONT_LOCATION_ERR");
    emptyField |= mandatoryCheck(map, jciContFullName1, "JCI_CONT_FULL_NAME_ERR");
    emptyField |= mandatoryCheck(map, jciContPhoneNo1, "JCI_CONT_PHONE_NO_ERR");
    try {
      con = getDefaultConnection(CLASS_ID, false);
      // Echoing every value lets an error page redisplay exactly what the user typed.
      map.put("REQUEST_ID", requestID);
      map.put("REQUESTED_ON", new Date());
      map.put("REQUESTOR_EMAIL_ADDR", requestorEmailAddr);
      map.put("REQUESTOR_FIRST_NAME", requestorFirstName);
      map.put("REQUESTOR_LAST_NAME", requestorLastName);
      map.put("REQUESTOR_MIDDLE_NAME", requestorMiddleName);
      map.put("REQUESTOR_PHONE_N0", requestorPhoneN0);
      map.put("REQUESTOR_PAGER_EMAIL", requestorPagerEmail);
      map.put("REQUESTOR_FAX_NUMBER", requestorFaxNo);
      map.put("REQUESTOR_PAGER_NO", requestorPagerNo);
      map.put("REQUESTOR_CELL_PHONE_NO", requestorCellPhoneNo);
      map.put("SUPPLIER_NAME", supplierName);
      map.put("SUPPLIER_NUMBER", supplierNo);
      map.put("SUPPLIER_STREET_ADDR", supplierStreetAddress);
      map.put("SUPPLIER_CITY", supplierCity);
      map.put("SUPPLIER_STATE", supplierState);
      map.put("SUPPLIER_ZIP", supplierZip);
      map.put("SUPPLIER_COUNTRY", supplierCountry);
      map.put("EXT_ENT_RELATIONSHIP", EXT_ENT_RELATIONSHIP);
      // Only the exact lowercase strings "yes" and "no" set a selected flag; any other value,
      // including "", leaves both keys unset.
      if ("yes".equals(SMRR_ROLE)) {
        map.put("SMRR_ROLE_YES_SELECTED", "selected");
      } else if ("no".equals(SMRR_ROLE)) {
        map.put("SMRR_ROLE_NO_SELECTED", "selected");
      }
      if ("yes".equals(DMR_ROLE)) {
        map.put("DMR_ROLE_YES_SELECTED", "selected");
      } else if ("no".equals(DMR_ROLE)) {
        map.put("DMR_ROLE_NO_SELECTED", "selected");
      }
      if ("yes".equals(CORPORATE_USER_ROLE)) {
        map.put("CORPORATE_USER_ROLE_YES_SELECTED", "selected");
      } else if ("no".equals(CORPORATE_USER_ROLE)) {
        map.put("CORPORATE_USER_ROLE_NO_SELECTED", "selected");
      }
      if ("yes".equals(RECIEVED_TRAINING)) {
        map.put("RECIEVED_TRAINING_YES_SELECTED", "selected");
      } else if ("no".equals(RECIEVED_TRAINING)) {
        map.put("RECIEVED_TRAINING_NO_SELECTED", "selected");
      }
      map.put("TRAINING_DETAILS", TRAINING_DETAILS);
      map.put("REQ_MGR_FIRST_NAME", reqMgrFirstName);
      map.put("REQ_MGR_LAST_NAME", reqMgrLastName);
      map.put("REQ_MGR_MIDDLE_NAME", reqMgrMiddleName);
      map.put("REQ_MGR_PHONE_NO", reqMgrPhoneNo);
      map.put("REQ_MGR_EMAIL_ADDR", reqMgrEmail);
      map.put("REQ_MGR_FAX_NO", reqMgrFaxNo);
      map.put("REQ_MGR_PAGER_NO", reqMgrPagerNo);
      map.put("REQ_MGR_CELL_PHONE_NO", reqMgrCellPhoneNo);
      map.put("JCI_CONT_LOCATION1", jciContLocation1);
      map.put("JCI_CONT_FULL_NAME1", jciContFullName1);
      map.put("JCI_CONT_PHONE_NO1", jciContPhoneNo1);
      map.put("JCI_CONT_LOCATION2", jciContLocation2);
      map.put("JCI_CONT_FULL_NAME2", jciContFullName2);
      map.put("JCI_CONT_PHONE_NO2", jciContPhoneNo2);
      map.put("JCI_CONT_LOCATION3", jciContLocation3);
      map.put("JCI_CONT_FULL_NAME3", jciContFullName3);
      map.put("JCI_CONT_PHONE_NO3", jciContPhoneNo3);
      map.put("COMMENTS", comments);
      //Setting return url for the popup page.
      map.put("return_url", localReturnURL(getStringParameterValue("return_url")));
      // Empty fields are reported before the number comparison, so a form with both problems shows
      // only EMPTY_FIELDS.
      if (emptyField){
        Logger.error(CLASS_ID, "Mandatory fiels missing.", null);
        map.put("ERROR_MSG", getResourceMsg("EMPTY_FIELDS"));
        return map;
      }
      // The number derived from REQUEST_ID must equal EMBEDDED_NUMBER exactly; a mismatch stops
      // before any database write.
      if (lRequestID != user_file){
        Logger.error(CLASS_ID, "Security code did not match.", null);
        map.put("ERROR_MSG", getResourceMsg("INVALID_SECURITY_CODE"));
        return map;
      }else {
        Logger.debug(CLASS_ID, "Security code verification succeeded.", null);
      }
     
      // REQUESTED_ON is filled by sysdate in the SQL itself, so the 41 placeholders cover the
      // other 41 columns, with REQUEST_ID bound first.
      pst = con.prepareStatement("INSERT INTO JCI_SUPPLIER_LOGIN_REQUEST(REQUEST_ID, REQUESTED_ON, "+
                    " REQUESTOR_FIRST_NAME, REQUESTOR_LAST_NAME, REQUESTOR_MIDDLE_NAME, REQUESTOR_EMAIL_ADDR,"+
                    " REQUESTOR_PHONE_N0, REQUESTOR_PAGER_EMAIL, REQUESTOR_FAX_NUMBER,"+
                    " REQUESTOR_PAGER_NO, REQUESTOR_CELL_PHONE_NO, SUPPLIER_NAME, SUPPLIER_NUMBER, SUPPLIER_STREET_ADDR, "+
                    " SUPPLIER_CITY, SUPPLIER_STATE, SUPPLIER_ZIP, SUPPLIER_COUNTRY, "+
                    " EXT_ENT_RELATIONSHIP, SMRR_ROLE, DMR_ROLE, "+
                    " CORPORATE_USER_ROLE," + 
                    " RECIEVED_TRAINING, TRAINING_DETAILS, REQ_MGR_FIRST_NAME, REQ_MGR_MIDDLE_NAME, "+
                    " REQ_MGR_LAST_NAME, REQ_MGR_EMAIL_ADDR, REQ_MGR_PHONE_NO, REQ_MGR_FAX_NO, "+
                    " REQ_MGR_PAGER_NO,  REQ_MGR_CELL_PHONE_NO, JCI_CONT_LOCATION1, JCI_CONT_FULL_NAME1, "+
                    " JCI_CONT_PHONE_NO1,  JCI_CONT_LOCATION2, JCI_CONT_FULL_NAME2,  "+
                    " JCI_CONT_PHONE_NO2, JCI_CONT_LOCATION3,  JCI_CONT_FULL_NAME3, "+
                    " JCI_CONT_PHONE_NO3,  COMMENTS) VALUES (?, sysdate, ?, ?,"+
                    " ?, ?, ?, "+
                    " ?, ?, ?, "+
                    " ?, ?, ?, ?, ?, ?, ?"+
                    " ,?, ?, ?, ?, ?, ?, "+
                    " ?, ?, ?, ?, ?, "+
                    " ?, ?, ?, ?, ?, ?, "+
                    " ?, ?, ?, ?, ?,  "+
                    " ?, ?, ?)");
      // Binding indexes follow the column list in the SQL, not the order of the map entries;
      // inserting a column means renumbering every index after it.
      pst.setString(1, requestID);
           
      pst.setString(2, requestorFirstName);
      pst.setString(3, requestorLastName);
      pst.setString(4, requestorMiddleName);
      pst.setString(5, requestorEmailAddr);
      pst.setString(6, requestorPhoneN0);
      
      pst.setString(7, requestorPagerEmail);
      pst.setString(8, requestorFaxNo);
      pst.setString(9, requestorPagerNo);
      pst.setString(10, requestorCellPhoneNo);        
      pst.setString(11, supplierName);
      pst.setString(12, supplierNo);
      pst.setString(13, supplierStreetAddress);
      pst.setString(14, supplierCity);
      pst.setString(15, supplierState);
      pst.setString(16, supplierZip);
      pst.setString(17, supplierCountry);
      
      pst.setString(18, EXT_ENT_RELATIONSHIP);
      pst.setString(19, SMRR_ROLE);
      pst.setString(20, DMR_ROLE);
      pst.setString(21, CORPORATE_USER_ROLE);
      pst.setString(22, RECIEVED_TRAINING);
      pst.setString(23, TRAINING_DETAILS);
      pst.setString(24, reqMgrFirstName);
      // REQ_MGR_MIDDLE_NAME comes before REQ_MGR_LAST_NAME in the column list, so middle name is
      // index 25 and last name 26.
      pst.setString(25, reqMgrMiddleName);
      pst.setString(26, reqMgrLastName);
      pst.setString(27, reqMgrEmail);
      pst.setString(28, reqMgrPhoneNo);
      pst.setString(29, reqMgrFaxNo);
      pst.setString(30, reqMgrPagerNo);
      pst.setString(31, reqMgrCellPhoneNo);
      pst.setString(32, jciContLocation1);
      pst.setString(33, jciContFullName1);
      pst.setString(34, jciContPhoneNo1);
      pst.setString(35, jciContLocation2);
      pst.setString(36, jciContFullName2);
      pst.setString(37, jciContPhoneNo2);
      pst.setString(38, jciContLocation3);
      pst.setString(39, jciContFullName3);
      pst.setString(40, jciContPhoneNo3);
		
      pst.setString(41, comments);

      pst.executeQuery();
      // The commit is what makes the row permanent; on failure the catch block rolls back instead.
      con.commit();
      Logger.debug(CLASS_ID, "Inserted record successfully.", null);
    } catch (SQLException e) {
      Logger.error(CLASS_ID, "Failed to insert the record.", e);
      // The driver's message is appended to the error text shown on the page.
      map.put("ERROR_MSG", "SQL Exception while inserting data :" + e.getMessage());
      try {
        {
          // Undoes any partial work on this connection before it is returned.
          con.rollback();
        }
      } catch (SQLException e1) {
      }
      // Returning the map keeps the user on the form with their values and the error message.
      return map;
    } finally {
      // Runs on every path, including the early returns for empty fields and a number mismatch, so
      // the statement is closed and the connection returned each time.
      SQLHelper.closeStatement(pst);
      returnConnection(con);
    }
    // A null result is the only success signal this method gives.
    return null;
  }

  /**
   * Marks resKey with "*" and returns true when the value is empty; a non-empty value leaves the
   * map untouched and returns false.
   */
  private static boolean mandatoryCheck(HashMap map, String aKey, String resKey) {
    if (aKey.length() == 0) {
      map.put(resKey, "*");
      return true;
    } else {
      return false;
    }
  }

  /**
   * Name of the page template the map keys above are rendered into.
   */
  String getTemplateName() {
    return "jci_request_supplier_login.htmp";
  }

  String getSubmitPage() {
    // Destination after a successful submit, limited by localReturnURL to a relative path or this
    // server's host.
    return localReturnURL(getStringParameterValue("return_url"));
  }

  String getCancelPage() {
    // Logs the raw parameter before filtering, so the log may show a URL that was replaced by "/".
    Logger.debug(CLASS_ID, "cancel page :" + getStringParameterValue("return_url"), null);
    return localReturnURL(getStringParameterValue("return_url"));
  }

  private String localReturnURL(String url) {
    if (url == null || url.length() == 0) {
      return url;
    }
    try {
      URI uri = new URI(url);
      String scheme = uri.getScheme();
      if (scheme == null) {
        // A scheme-less URL with an authority would point at another host, so only authority-free
        // relative paths are kept.
        return uri.getRawAuthority() == null ? url : "/";
      }
      // Both the scheme test and the host test must hold; an http URL without a host falls through
      // to "/".
      if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
          && uri.getHost() != null && uri.getHost().equalsIgnoreCase(req.getServerName())) {
        return url;
      }
    } catch (URISyntaxException e) {
      Logger.debug(CLASS_ID, "Invalid return url :" + url, null);
    }
    return "/";
  }

  /**
   * These three flags answer true unconditionally for this form.
   */
  protected boolean isLoginForm() {
    return true;
  }

  protected boolean isErrorForm() {
    return true;
  }

  protected boolean isTransactional() {
    return true;
  }
  
  /**
   * Loads the locale list, marks the entry matching user_locale with "selected", and stores the
   * list under locale_block.
   */
  public static void displayLocale(Connection con, HashMap page, String user_locale){		
		List locales = NLSHelper.getNLSHelper().getLocales(con);
		Logger.debug(CLASS_ID,"locales :"+locales,null);
		// With a null user_locale the list is stored without any entry marked.
		if(user_locale != null){
			for(Iterator i = locales.iterator();i.hasNext();) {
				Map currMap = (Map)i.next();
				if(user_locale.equals(currMap.get("locale"))) {
					currMap.put("selected","selected");
					// Stops at the first matching entry, so at most one locale is marked even if
					// the list holds duplicates.
					break;
				}
			}
		}
		page.put("locale_block",locales);
	}  
}
