/*
 * Builds the data for a popup page that checks a user's electronic signature and reports the
 * outcome as a one-letter flag in the session map. producePageData copies request values into the
 * map and, when the sign flag is Y and the part-11 flag is not, lets SignValidator judge the
 * signature. Its result then chooses the flag: Y on success, F on success in part-11 mode without
 * the connector, E on failure, D when attempts are exceeded. The valid, disabled and errormessage
 * fields are shared instance state, reset at the start of producePageData and validateFormData.
 * validatesign is a separate check against the stored signature that logs failed attempts.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.push.Connector;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.Convertion;
import com.fendatix.systemi.util.SignValidator;
import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Fastsignpopupvalidator extends BaseFormProcessor{

public Fastsignpopupvalidator(){
setPopup(true);
}

  //--------------------------------------------------------------------
  HashMap producePageData() {
    HashMap hashdata = getSessionData();
    // Clearing first drops keys such as valid or sign_erase left by an earlier request, so they
    // cannot leak into this render.
    hashdata.clear();
    empty = false ;
    valid = true ;
    disabled = false;
    errormessage = "";
    hashdata.put( "x_error_message","");
    hashdata.put( "flag","N");
    hashdata.put( ".buttons", "");
    hashdata.put( ".err_alert", "");
    Logger.debug(CLASS_ID,"processing page..",null);
    hashdata.put( "x_sign_flag", getStringParameterValue("x_sign_flag", "", 0)); //$NO-NLS-1$ $NON-NLS-2$
		hashdata.put( "x_part_11", getStringParameterValue("x_part_11", "", 0)); //$NO-NLS-1$ $NON-NLS-2$
		hashdata.put( "x_sign", getStringParameterValue("x_sign", "", 0)); //$NO-NLS-1$ $NON-NLS-2$
		hashdata.put( "x_mean", getStringParameterValue("x_mean", "", 0)); //$NO-NLS-1$ $NON-NLS-2$
		hashdata.put( "x_infolet_id", getStringParameterValue("x_infolet_id", "", 0)); //$NO-NLS-1$ $NON-NLS-2$
		hashdata.put( "x_process_id", getStringParameterValue("x_process_id", "", 0)); //$NO-NLS-1$ $NON-NLS-2$
		hashdata.put( "xx_connector_value", getStringParameterValue("xx_connector_value", "", 0)); //$NO-NLS-1$ $NON-NLS-2$
	hashdata.put( ".x_page_title", getStringParameterValue( "x_page_title","",0));
   String connector_value = (String)hashdata.get("xx_connector_value");
    Logger.debug(CLASS_ID,"## xx_connector_value - "+connector_value,null);
    // Only the exact lowercase "yes" counts; it decides below whether a part-11 success asks for a
    // signature.
    boolean connector_yes = connector_value!=null && connector_value.equals("yes");
  // Non-IE browsers get an empty string so the template placeholder still has a value.
  if (isIE() ){ hashdata.put( ".cache","<meta http-equiv=\"Expires\" content=\"0\"> \n <meta http-equiv=\"pragma\" content=\"no-cache\">"); }
else hashdata.put( ".cache","");

    // Data output
    Connection conn = null;
    try {
      conn = getDefaultConnection( CLASS_ID, false);
      valid = true ;
      String signstatus = null;
      // In part-11 mode the signature block is skipped entirely, so valid stays true and the page
      // takes the success branch.
      boolean is_part_11 = "Y".equals(hashdata.get("x_part_11"));
      Logger.debug(CLASS_ID, "is part 11.."+is_part_11, null);
			// valid is always true at this point, so the signature is checked exactly when
			// x_sign_flag is Y and part-11 mode is off.
			if( valid && "Y".equals(hashdata.get("x_sign_flag")) ){//$NON-NLS-2$
				if(! is_part_11 ){
         String meaning = (String )hashdata.get("x_mean");
         String password = (String )hashdata.get("x_sign");
         String infolet_id = (String )hashdata.get("x_infolet_id");
         String process_id = (String )hashdata.get("x_process_id");
				Logger.debug(CLASS_ID, "validating signature in ppd..", null);
					SignValidator sv = new SignValidator();
        // A missing userid in the session makes toString throw, which the catch below turns into
        // flag E and valid U.
        sv.validatesign(conn, meaning, password, infolet_id, process_id, getSession().getValue("userid").toString(), this );
          // All three checks must pass. Example: a correct signature with attempts exceeded gives
          // valid false, the disabled message, disabled true, and so flag D.
          valid=sv.isSignatureValid()&&!sv.isSignAttemptsExceeded()&&!sv.isLdapServerError();
          if(!valid) {
            signstatus="Y";
            if(!sv.isSignatureValid()){
              if(!sv.isLdapServerError()){
              errormessage=getResource().getString("signerror");
              }else{
            errormessage=getResource().getString("ldap_server_error");
            }
            }
            // Checked last, so the disabled message overwrites the signature or LDAP message when
            // both apply.
            if(sv.isSignAttemptsExceeded()){
               errormessage=getResource().getString("disabled");
               disabled=true;
                }
          }
				}
			}	
      if(valid){
        hashdata.put( "x_error_message", getResource().getString("success"));
        hashdata.put( "valid", "Y");
        hashdata.put( ".buttons", "");
        // signstatus is only set on failure, so sign_erase is null here.
        hashdata.put( "sign_erase",signstatus);
        hashdata.put( "flag", "Y");
        hashdata.put( ".err_alert", "");
        // Example: x_part_11 Y and xx_connector_value "no" gives the enter_signature message and
        // flag F; with "yes" the flag stays Y.
        if(is_part_11 && !connector_yes){
          hashdata.put( "x_error_message", getResource().getString("enter_signature"));
          hashdata.put( "signature_timeout",getResource().getString("signature_timeout"));
          hashdata.put( "flag", "F");
        }

        
        
      }else{
        hashdata.put( "x_error_message", getResource().getString("bad_data"));
        hashdata.put( ".err_alert", errormessage);
        hashdata.put( ".buttons", new StringBuffer()
          .append("<td colspan=\"7\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\"")
          .append(imgRoot).append("/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>").toString());
        hashdata.put( "valid", "N");
        hashdata.put( "flag", "E");
        hashdata.put( "sign_erase",signstatus);
        
        // D replaces E so the page can tell a locked-out user from a plain wrong signature.
        if(disabled){
        hashdata.put( "flag", "D");
        
        
        
        }
      }
      conn.commit();
    }catch(Exception e) {
      // The exception object itself is stored, not its message; valid U marks an error rather than
      // a rejected signature.
      hashdata.put("x_error_message", e );
      hashdata.put(".err_alert", "");
      hashdata.put("valid", "U");
      hashdata.put("flag", "E");
      Logger.error(CLASS_ID, "Error.", e);
    } finally {
      // Runs even when getDefaultConnection failed and conn is still null.
      returnConnection( conn );
    }

    return hashdata;
  }

  //--------------------------------------------------------------------
  HashMap validateFormData() {
    // Unlike producePageData, the map is not cleared and no signature is checked; the result is
    // always success with flag G.
    HashMap hashdata = getSessionData();
    empty = false ;
    valid = true ;
    disabled = false;
    errormessage = "";
    hashdata.put( ".err_alert", "");
    hashdata.put( "x_mean", getStringParameterValue("x_mean"));
    hashdata.put( "x_sign", getStringParameterValue("x_sign"));
    hashdata.put( "x_user", getStringParameterValue("x_user"));

Logger.debug(CLASS_ID,"vfd..",null);

   hashdata.put( "x_error_message", getResource().getString("success"));
        hashdata.put( "valid", "Y");
        hashdata.put( ".buttons", "");
        hashdata.put( "sign_erase",null);
        hashdata.put( "flag", "G");
        hashdata.put( ".err_alert", "");

    return hashdata;
  }


  //--------------------------------------------------------------------
  String getTemplateName() {
    return "fast_sign_popup_validator_template.htm";
  }

  //--------------------------------------------------------------------
  String getSubmitPage() {
    // Submit and cancel lead to the same page.
    return "Submitnclose";
  }

  //--------------------------------------------------------------------
  String getCancelPage() {
    return "Submitnclose";
  }

  //--------------------------------------------------------------------
  String getExpiredPage() {
    return "Expiredpopup";
  }

  static final String CLASS_ID = "Fastsignpopupvalidator";
  private boolean valid=true;
  private boolean disabled=false;
  private boolean empty = false ; // first entrance or not
  /**
   * Picks one of two sequences for the new id; validatesign passes false, so log ids come from the
   * metric results sequence.
   */
  private long createId(Connection conn, boolean processIDs) {
      return SQLHelper.getInstanceId(conn, processIDs ? "SI_PROCESS_INSTANCE_ID_S.NEXTVAL" : "SI_METRIC_RESULTS_S.NEXTVAL"); //$NON-NLS-2$ //$NON-NLS-3$
  }

  String errormessage = "";
  @SneakyThrows
  boolean validatesign(Connection conn, HashMap data, String meaning, String sign_password, String infolet_id, String process_instance_id){
// Final list so the anonymous handler can hand back the single column it reads.
final List dbPasswords = new ArrayList();
    
    disabled = false;
boolean isValid = false;
  String user_id = getSession().getValue("userid").toString();
  String enteredPass = Convertion.format(sign_password);
SQLHelper.executeQuery(conn, "SELECT ELECTRONIC_SIGNATURE FROM SI_USERS WHERE USER_ID = "+user_id, new ResultHandler() {
public void handle(ResultSet rs) throws SQLException {
if (rs.next()) {
dbPasswords.add(rs.getString(1));
}
}
});
// No user row, or a mismatch, falls through to the logging path.
if(dbPasswords.size()>0 && enteredPass.equals(dbPasswords.get(0))){
isValid = true;
return isValid;
}

        // Failures while logging or disabling are swallowed, so the method still returns false.
        try{
          long log_id=createId(conn, false);
          Connector.logSubmissionAttempt(conn, parseInt(user_id), parseL(infolet_id),
                                         parseL(process_instance_id), log_id,
                                         "", sign_password, "", 2,meaning,"");
          boolean disable=Connector.isNumberSubmissionsExceeded(conn,parseInt(user_id),parseL(infolet_id));
          if(disable){
            // The disabled field is set as well so callers can show the locked-out state.
            disable(conn,user_id);
            disabled=true;
          }
        }catch(Exception e){}
        
        
        return isValid;
  }



void disable(Connection conn,String userid){
 // Sets end_date equal to start_date for the given user id.
 SQLHelper.executeUpdate(conn,"update si_users set end_date = start_date where user_id="+userid);
}
 /*
    * Utility method for converting String type into integer data type.
    */
    public static int parseInt(String val) {
    int result = -1;
    try {
      result = Integer.parseInt(val);
    }
    catch (NumberFormatException ne) {
      result = -1;
    }
    return result;
  }

  /*
   * Utility method for converting String type into long data type.
   */
  public static long parseL(String val) {
    long result = -1;
    try {
      result = Long.parseLong(val);
    }
    catch (NumberFormatException ne) {
      result = -1;
    }
    return result;
}

}
