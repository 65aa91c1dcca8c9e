/*
 * Validates a submitted user-administration form and refills the caller's HashMap with field
 * values, error markers and option lists so the form can be shown again. When no error message is
 * left, it passes a separate attribute map to Createusers to create or update the user.
 * doUsersvalidate handles one user from the request, and doMultipleUsersValidate applies shared
 * settings to each name in SAVED_USERS after loading that user's stored details. Both read
 * parameters through getReqParamVals, borrow connections from the BaseFormProcessor and return
 * them in finally blocks. Both return null on success, or the same map carrying "Errmsg"
 * otherwise.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.constant.Sql;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.mail.MailUtilities;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.systemi.util.Convertion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Holds no instance fields, so every method works only on its arguments, the request parameters
 * reached through the processor, and the session. The public entry points differ only in how they
 * fill the attribute map handed to Createusers.
 */
public final class Usersvalidate 
{

   /**
    * Used as the source tag in most log calls; a few calls spell "Usersvalidate" inline instead.
    */
   protected final static String CLASS_ID="Usersvalidate";
   /**
    * Compared with the createOrModify argument in savedInLdap: OPR_ADD_USER refuses a name already
    * in the directory, and any other value takes the modify path.
    */
   public static final int OPR_ADD_USER 			= 1;
   public static final int OPR_MOD_USER 			= 2;
   /**
    * Value of the DEFAULT_FIRST_PAGE parameter that requires the edited user to carry
    * Update_user_system_admin "Y" in the map.
    */
   public static final String SYSTEM = "8";

   /**
    * Validates the submitted user form and refills the map for redisplay. When no
    * error is found, the user is created or updated.
    *
    * @return the map holding the error message, or null when the user was saved without error
    */
   public HashMap doUsersvalidate( HttpServletRequest request, HttpServletResponse response, BaseFormProcessor processor, HashMap myHashMap, int createOrModify, boolean bValidateStartDate 
   ) 
   {

      // note down response and request for further use
      HttpSession session = processor.getSession();
      // The session must hold enterprisename, enterpriseid and userid; calling toString on a
      // missing value throws NullPointerException before any field is read.
      String enterpriseName = session.getValue("enterprisename").toString();
      // Parsed through Integer, so a non-numeric session value throws NumberFormatException here.
      int enterpriseId = (new Integer(session.getAttribute("enterpriseid").toString())).intValue();
      int userId = (new Integer(session.getAttribute("userid").toString())).intValue();
      String startDate = null;
      String endDate = null;
      int bOk=1;
      String errMsg = "";
      
      // The caller's map is changed in place, and this same object is returned when any error
      // remains.
      HashMap hash =myHashMap;
     // Reset first so that the later length-zero tests on Errmsg reflect only this call.
     hash.put("Errmsg","");
     
      // getReqParamVals returns "" for a missing parameter, so the length and equals checks below
      // need no null guard.
      String userName = getReqParamVals(processor, "UserName");
      String passwd = getReqParamVals(processor, "Password");
      String rPasswd  = getReqParamVals(processor, "RePassword");
      String firstName = getReqParamVals(processor, "FirstName");
      String middleInitial  = getReqParamVals(processor, "MiddleInitial");
      String lastName = getReqParamVals(processor, "LastName");
      String email = getReqParamVals(processor, "EmailAddress");
      String phoneNumber = getReqParamVals(processor, "PhoneNumber");
      String pagerNumber = getReqParamVals(processor, "PagerNumber");
      String comments = getReqParamVals(processor, "Comments");
      String reportFormat = getReqParamVals(processor, "Report_format");
      String timezone  = getReqParamVals(processor, "Timezone");
      String locale = getReqParamVals(processor, "locale");
      // Only the text "true", in any letter case, marks the user as a directory user; that later
      // clears the empty-field error.
      boolean ldap = "true".equalsIgnoreCase(getReqParamVals(processor, "LdapUser"));	
      com.fendatix.log.Logger.debug(CLASS_ID, "Updateing an LDAP user "+ldap , null );
      String location = getReqParamVals(processor, "location");
      String defPage = getReqParamVals(processor, "DEFAULT_FIRST_PAGE");
      String iFalg = getReqParamVals(processor, "INFOCENTER_FLAG");
	String lflag = getReqParamVals(processor, "LEFT_NAVIG");
      String EPasswd = getReqParamVals(processor, "EPasswd");
      String rEPasswd  = getReqParamVals(processor, "REPasswd");
      String userIdTmp = getReqParamVals(processor, "Userid");
      boolean newUser = false;
      // An empty or "0" Userid marks a new user. Otherwise the request value is discarded and the
      // id already held in the map under Update_user_id is used, so the caller must have stored it
      // there.
      if (userIdTmp.length() == 0 || userIdTmp.equals("0")) {
			newUser = true;
      	hash.put("Update_user_id","0");
      } else {
				userIdTmp = (String)hash.get("Update_user_id");
      }

      // When the form does not carry them, createdby and lastupdatedby fall back to the logged-in
      // user's id from the session.
      String createdby = getReqParamVals(processor, "createdby");
      if ( createdby == null || createdby.length() == 0 ) {
			createdby = processor.getSession().getValue("userid").toString();
      }
      String lastupdatedby = getReqParamVals(processor, "lastupdatedby");
      if ( lastupdatedby == null || lastupdatedby.length() == 0 ) {
			lastupdatedby = processor.getSession().getValue("userid").toString();
      }

      String xmlTmp = getReqParamVals(processor, "xml");
com.fendatix.log.Logger.debug(CLASS_ID, "xml field:"+xmlTmp, null );

      hash.put("createdby",createdby);
      hash.put("lastupdatedby",lastupdatedby);

      String enId = getReqParamVals(processor, "entid");
String s_v = getReqParamVals(processor, "server_chart");
com.fendatix.log.Logger.debug(CLASS_ID, "server _chart equals to= "+UnicodeHelper.getStringParameterValue(request, "server_chart"), null );
// A blank or "N" server_chart checks the applet radio button; any other value checks the image
// button. The save step below maps the same test to "N" or "Y".
if (
(s_v.equals("")) || (s_v.equals("N"))
	) 
	{
      hash.put("applet_check","checked");
      hash.put("image_check","");
} else {
      hash.put("applet_check","");
      hash.put("image_check","checked");
}

      String user_grp_id=getReqParamVals(processor, "usergroup");
      String prf_pr = getReqParamVals(processor, "postprofilepair");
      // A trailing space is appended because putprofilepair needs a space after each pair's
      // closing parenthesis. For example, "A(x) B(y)" becomes "A(x) B(y) ". Without the space, the
      // last pair has no delimiter, and putprofilepair logs an error and returns without storing
      // any option list.
      if (  prf_pr!=null && prf_pr.length()> 2 && prf_pr.charAt(prf_pr.length()-1)!=' ' ) 
	   {        
        prf_pr=prf_pr+" ";
	com.fendatix.log.Logger.debug(CLASS_ID, "prf_pr="+prf_pr, null);
	   }
		hash.put("location",location);
// Only "Y" or "N" sets the radio markers; any other non-blank value leaves both INFOCENTER_FLAG
// keys as the map already held them.
if (iFalg.equals("")==false) {
		if (iFalg.equals("Y")==true)  {
			hash.put("INFOCENTER_FLAG_Y","checked");
			hash.put("INFOCENTER_FLAG_N","");
		}
          	else  if (iFalg.equals("N")==true) {
			hash.put("INFOCENTER_FLAG_N","checked");
			hash.put("INFOCENTER_FLAG_Y","");
		}
}
if (lflag.equals("")==false) {
		if (lflag.equals("Y")==true)  {
			hash.put("LEFT_NAVIG_Y","checked");
			hash.put("LEFT_NAVIG_N","");
		}
          	else  if (lflag.equals("N")==true) {
			hash.put("LEFT_NAVIG_N","checked");
			hash.put("LEFT_NAVIG_Y","");
		}
}
      // Every marker starts as a single space, and "*" flags the field. Resp_err is later compared
      // with "*" to choose the responsibility message. EPasswd_err starts as an empty string
      // instead.
      hash.put("Uname_err", " ");
      hash.put("Passwd_err", " ");
      hash.put("FirstName_err", " ");
      hash.put("LastName_err", " ");
      hash.put("Email_err", " ");
      hash.put("Stdt_err", " ");
      hash.put("Eddt_err", " ");
      hash.put("Resp_err", " ");
      hash.put("EPasswd_err", "");

      // now validate all data that has been entered
      boolean emptyBool = false;
      boolean passBool = false;
      int emailrflag = 0;
      int dateerrflag = 0;
      // Starts true and stays true if the lookup below throws, because that exception is
      // swallowed, so the signature-versus-password checks then still run.
      boolean signatureLockdown = true;
			int invalidUserName=0;
			
      int passwordRuleFlag = 0;
      int epasswdflag = 0;
      int epasswdrepeatflag = 0;
	int signatureRuleFlag = 0;
com.fendatix.log.Logger.debug(CLASS_ID, "!!! validate !!"+emptyBool, null);
java.sql.Connection dbCon = null;
try {
	// A connection is borrowed only for the signature flag lookup and is returned in the finally
	// block before validation starts.
	dbCon = processor.getDefaultConnection("Usersvalidate", false);
signatureLockdown = com.fendatix.systemi.client.servlet.helper.ValidateUser.getPasswordMatchFlag(dbCon, enId);
} catch (Exception e) {
} finally {
processor.returnConnection(dbCon);
}

      // test user name
      if (userName.length() == 0) {
	 hash.put("Uname_err", "*");
	 emptyBool=true;
      }
		// Character rules apply only to new users; the name of an existing user is not rechecked.
		if ( newUser && isUserNameHasInvalidChars(userName) ){
	 	hash.put("Uname_err", "*");
		invalidUserName=1;
      }

      // test password
      if (!passwd.equals(rPasswd)) {
         hash.put("Passwd_err", "*");
         passBool=true;
      }

      // test first, last name
      if (firstName.length() == 0) {
	 hash.put("FirstName_err", "*");
	 emptyBool=true;
      }
      if (lastName.length() == 0) {
	 hash.put("LastName_err", "*");
	 emptyBool=true;
      }

        // test email for validity
        if (email.length() == 0)
        {
            hash.put("Email_err", "*");
            emptyBool=true;
        }
        // The only format check on the address is that it contains "@".
        if (((email.length() > 0) && (email.indexOf("@") < 0)))
        {
            hash.put("Email_err", "*");
            emailrflag = 1;
        }
// A directory user's blank name or email fields still receive "*" markers, but they no longer
// produce the empty_invalid message.
if (ldap == true) {
	emptyBool = false;
}
// With signature lockdown on, a non-empty password equal to the electronic signature is rejected.
if ((signatureLockdown)&&(passwd.equals(EPasswd)) && (passwd!=null)&&(passwd.length()>0)) { 
hash.put("EPasswd_err", "*");
epasswdflag =1;
}
com.fendatix.log.Logger.debug(CLASS_ID, "!!! validate !!"+emptyBool, null);
// These two comparisons run only if the plain equality test above passed. Both read the map:
// OLDPASSWD in the first and ORIGINALPASSWD in the second. Each is reached only for its particular
// combination of the 77777777 and 88888888 field values, and the map must hold that key by then.
if (epasswdflag == 0) {
// When the signature field is 77777777 and the password is not 88888888, the new password is run
// through Convertion.format and compared with OLDPASSWD; a match flags the password.
if ((signatureLockdown) && (EPasswd.equals("77777777") == true) && (passwd.equals("88888888") == false) && ( ((String)hash.get("OLDPASSWD")).equals(new String(Convertion.format(passwd ))) )) {
hash.put("Passwd_err", "*");
epasswdflag =1;
} 
// When the signature field is not 77777777 and the password is 88888888, the signature is run
// through Convertion.format and compared with ORIGINALPASSWD; a match flags the signature.
if ((signatureLockdown) && (EPasswd.equals("77777777") == false) && (passwd.equals("88888888") == true) && (new String(Convertion.format(EPasswd)).equals((String)hash.get("ORIGINALPASSWD")))) {
	hash.put("EPasswd_err", "*"); 
	epasswdflag =1;
}
}
// This mismatch is reported only when no earlier error group or epasswdflag takes precedence in
// the message selection below.
if (EPasswd.equals(rEPasswd)==false) {
hash.put("EPasswd_err", "*");
epasswdrepeatflag = 1;
}

		// processor.servlet must be a Dispatcher, or the cast throws ClassCastException. Without a
		// registered "Password Checker", both the password and signature rule checks are skipped
		// and a configuration message is added.
		PasswordChecker pChecker = (PasswordChecker) ((com.fendatix.systemi.client.servlet.Dispatcher)processor.servlet).getController().getPrivateObject("Password Checker");
		if (pChecker == null) {
			hash.put("Passwd_err", "*");
			passwordRuleFlag = 1;
			errMsg += "Invalid configuration, no password checker defined.";
		} else {
			// Rule checks are skipped only for an existing user whose password field still holds
			// 88888888.
			if (!(!newUser && passwd.equals("88888888"))) {
				try {
					// Failures of the change-interval check add text and a marker but do not set
					// passwordRuleFlag, so checkPassword still runs next and the signature check
					// below is not blocked.
					if (!newUser) {
						java.sql.Connection con = null;
						try {
							con = processor.getDefaultConnection("Usersvalidate", false);
							// The logged-in user's id is passed as the acting user. When it
							// differs from the edited user, the first overload requires
							// MANAGE_USERS; otherwise it throws AccessControlException, which the
							// generic catch turns into its message.
							if (!isPasswordChangeAllowed(con, new Integer(userId).toString(), userIdTmp,
								enterpriseId, processor.getResource(), locale, processor)) {
								hash.put("Passwd_err", "*");
								errMsg += processor.getResource().getString("passwd_rule_err");
							}
						} catch (com.fendatix.systemi.interfaces.security.PasswordCheckException pce) {
							hash.put("Passwd_err", "*");
							errMsg += pce.getMessage();
						} catch (Exception ace) {
							hash.put("Passwd_err", "*");
							errMsg += (ace.getMessage() != null) ? ace.getMessage() : processor.getResource().getString("passwd_rule_err");
						} finally {
							processor.returnConnection(con);
						}
					}
					// A PasswordCheckException is a rule violation and blocks the signature check.
					// Any other exception is only logged, so the password then counts as accepted.
					pChecker.checkPassword(passwd, userName, enterpriseName);
				} catch (com.fendatix.systemi.interfaces.security.PasswordCheckException pce) {
					hash.put("Passwd_err", "*");
					passwordRuleFlag = 1;
					if (pce.getMessage() != null) {
						errMsg += pce.getMessage();
					} else {
						errMsg += processor.getResource().getString("passwd_rule_err");
					}
				} catch (Exception e) {
					com.fendatix.log.Logger.error(CLASS_ID, " Exception e= " + e.getMessage(), null);
				}
			}
			// Signature rules run for every new user. For an existing user they run only when a
			// non-empty signature other than 77777777 was typed and the password passed its rules.
			if ( newUser ||
						(	EPasswd.equals("77777777")==false && EPasswd.length() > 0 && passwordRuleFlag == 0) ) {
				try {
					pChecker.checkDigitalSignature(EPasswd, userName, enterpriseName);
				} catch (com.fendatix.systemi.interfaces.security.PasswordCheckException pce) {
					hash.put("EPasswd_err", "*");
					signatureRuleFlag = 1;
					if (pce.getMessage() != null) {
						errMsg += pce.getMessage();
					} else {
						errMsg += processor.getResource().getString("passwd_rule_err");
					}
				} catch (Exception e) {
					com.fendatix.log.Logger.error(CLASS_ID, " Exception e= " + e.getMessage(), null);
				}
			}
		}
      // Two converters are fetched from the factory so the start and end fields are handled by
      // separate instances.
      DateConverter startDateConv = com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();
      DateConverter endDateConv = com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();

      java.util.Date dateStart=null;
      java.util.Date dateEnd=null;

      // A NullPointerException anywhere in these four steps is only logged. Any values not yet
      // assigned stay null, and the null checks below then flag the dates.
      try
      {
		  dateStart=startDateConv.fieldsToTimestamp("START_DAY","START_MONTH","START_YEAR","START_HOUR","START_MINUTE","START_SECOND","START_AMPM",request,hash); //validate the dates parameters for start dates
		  dateEnd = endDateConv.fieldsToTimestamp("END_DAY","END_MONTH","END_YEAR","END_HOUR","END_MINUTE","END_SECOND","END_AMPM",request,hash); //validate the dates parameters for end dates
		  startDate=com.fendatix.systemi.client.util.DateUtils.formatDate(dateStart,"MM dd yyyy H:mm"); //format the timestamp to a string in preparation to be sent to the database
		  endDate=com.fendatix.systemi.client.util.DateUtils.formatDate(dateEnd,"MM dd yyyy H:mm"); //format the timestamp to a string in preparation to be sent to the database
       }
       catch(NullPointerException npE)
       {
			com.fendatix.log.Logger.warning(CLASS_ID,"",npE);		
	   }
      
      // the start date is only required when the caller asks for it
      // test start and end dates
      if (bValidateStartDate)
      {
        	if (dateStart==null)
        	{
	     		hash.put("Stdt_err", "*");
	     		dateerrflag=1;
	    	}
      }
      
      // The end date is optional: it is flagged only when some END field was filled but no valid
      // date came out.
      if (!com.fendatix.systemi.client.util.DateUtils.isDateAllBlank(request,"END"))
      {
        if (dateEnd==null)
        {
           hash.put("Eddt_err", "*");
           dateerrflag = 1;
        }
      }

      // Only the marker is set here; the responsibility message is chosen in the final else branch
      // below.
      if (!validateResps(processor))	{
        hash.put("Resp_err", "*");
      }

      // error handling
      if ((emptyBool) || (passBool) || (emailrflag == 1) || (dateerrflag == 1)||(invalidUserName==1))
      {
	if (invalidUserName==1){
					errMsg = processor.getResourceMsg("invalid_user_name")+" ";
				}
			if (emptyBool) 
			{
	 			errMsg += processor.getResource().getString("empty_invalid")+ " ";
			}
	if (passBool)
	{
	   errMsg += processor.getResource().getString("passwd_match")+ " ";
	}
	if (emailrflag == 1)
	{
	   errMsg += processor.getResource().getString("email_check")+ " ";
	}
	if (dateerrflag == 1)
	{
	   errMsg += processor.getResource().getString("valid_date")+ " ";
	}
      } 
       else if (epasswdflag != 0) 
       {
	errMsg += processor.getResource().getString("epasswd_and_passwd_match") + " ";
       } 
       else if ( ( epasswdflag == 0) && (epasswdrepeatflag != 0)) 
       {
	errMsg += processor.getResource().getString("epasswd_match") + " ";
       }
       else
       {
			// Plain assignment here drops any password checker text. When both problems exist, the
			// responsibility message replaces the date order message.
			if ( dateEnd!=null && com.fendatix.systemi.client.util.DateUtils.isStartBeforeEndDate(dateStart, dateEnd)==false) 
			{
			  hash.put("Eddt_err", "*");
			  hash.put("Stdt_err", "*");
			  errMsg = processor.getResource().getString("great_date")+ " ";
			}
			if (hash.get("Resp_err").toString().equals("*"))
			{
			  errMsg = processor.getResource().getString("responsibility") + " ";
			}

       }
     // Each appended message ends with a space, so one trailing space is cut. For example, "A B "
     // becomes "A B".
     if (errMsg.endsWith(" ")) {
			errMsg = errMsg.substring(0,(errMsg.length()-1));
     } 
     // This value can still be replaced by the system-page and system-admin checks below, and any
     // non-empty value blocks the save.
     hash.put("Errmsg", errMsg);

      // put all the readonly values into fields
     hash.put("USR_MNG", "_on");
     hash.put("enterprisename", enterpriseName);
     hash.put("Uname", userName);
     hash.put("UName", userName);
     hash.put("Passwd", passwd);
     hash.put("RPasswd", rPasswd);
     hash.put("FirstName",firstName);
     hash.put("MiddleInitial",middleInitial);
     hash.put("LastName",lastName);
     hash.put("Emailid",email);
     hash.put("Phno",phoneNumber);
     hash.put("Pgno",pagerNumber);
     hash.put("Comments",comments);
    hash.put("EPasswd", EPasswd);
    hash.put("REPasswd", rEPasswd);
      // place old values in on retrying the form
      getCombobox(hash, reportFormat, processor);
      // The request's START and END fields are copied into the map, then each converter renders
      // its HTML date control under .START_DATE or .END_DATE.
      DateUtils.reqToFields(request, "START", hash);
      startDateConv.dateToHtml(".START_DATE", "START", hash);
      DateUtils.reqToFields(request, "END", hash);
      endDateConv.dateToHtml(".END_DATE", "END", hash);

      // see whats the user had chosen as a responsibility


	  	HashMap newRespMap=new HashMap();
			// Collects the ticked resp_ codes so applyConfiguredResps can mark them again on the
			// redisplayed form.
			user_resp(processor,newRespMap) ;

	  	ResponsibilitiesHelper.applyConfiguredResps(hash,processor,newRespMap);
    hash.put("postprofilepair", prf_pr);
    putprofilepair(prf_pr, processor.getResource().getString("default_profile"), hash);
    java.sql.Connection con = null;
    try {
      // This connection serves the option lookups and the whole save step, and is returned in the
      // outer finally block.
      con = processor.getDefaultConnection("Usersvalidate", false);
      // see whats the user group  we have chosen
     
			   getusergroup(   con,  Integer.parseInt(enId),  user_grp_id,  hash );
			   // see whats the user default first page we have chosen
			   getDefaultFirstPage(   con,  hash,  defPage );
			   String UpdatedUserSystemAdminResp = "";
			   // Choosing the system page as first page needs Update_user_system_admin "Y" in the
			   // map; otherwise Errmsg is replaced, which also stops the save.
			   if  ( defPage.equals(SYSTEM )){
	 		  		 if  (  hash.get( "Update_user_system_admin"  )  !=  null  ){
	 					  	    UpdatedUserSystemAdminResp =  ( String)hash.get( "Update_user_system_admin" ) ;
	 						    if (UpdatedUserSystemAdminResp.equals( "Y"  )  == false ){
	 				                        hash.put( "Errmsg"  ,  processor.getResource(  ).getString(  "no_system_resp"  )  ) ;
	 				                }
	 		  		 } else {
	 		  		     hash.put( "Errmsg"  ,  processor.getResource(  ).getString(  "no_system_resp"  )  ) ;
	 	 		   }
	 		  }

	 		  com.fendatix.log.Logger.debug(CLASS_ID,  "The updated user with system admin="  +  ( String)hash.get(  "Update_user_system_admin"  )  , null)  ;

	 		  // For a user marked as system admin, the session's allowance map must hold a
	 		  // non-empty MANAGE_COMPANIES entry. When there is no session or no allowance, no
	 		  // check is made.
	 		  if  (  hash.get( "Update_user_system_admin"  )  !=  null  ) {
			   	UpdatedUserSystemAdminResp =  ( String)hash.get(  "Update_user_system_admin"  )  ;
			   	if (UpdatedUserSystemAdminResp.equals( "Y"  )  ==  true  )  {
		                	  // verify responsibility
		                	  javax.servlet.http.HttpSession srvSession  =  processor.getSession( 	 )  ;
		                	  if  (  (  srvSession !=  null  )  &&  (  srvSession.getValue( "allowance"  )  !=  null  )  )	 {
		                	    HashMap allowance  =  (  HashMap)srvSession.getValue( "allowance"  )  ;
		                	    if  (  allowance.get(  ResponsibilitiesHelper.MANAGE_COMPANIES)  != null  ) {
		                	        if  (  (  (  String)allowance.get(  ResponsibilitiesHelper.MANAGE_COMPANIES)  ).length(  )  ==  0  )  {
		                	             com.fendatix.log.Logger.error( "Usersvalidate"  ,  processor.getResource(  ).getString(  "no_system_update_resp"  )  , null)  ;
						        hash.put(  "Errmsg"  ,  processor.getResource(  ).getString(  "no_system_update_resp"  )  ) ;
		                	        }
		                	     } else {
		                	   	         com.fendatix.log.Logger.error(   "Usersvalidate" ,processor.getResource(  ).getString(   "no_system_update_resp"  ) , null) ;
					         hash.put(  "Errmsg"  ,   processor.getResource(  ).getString(  "no_system_update_resp"  )  ) ;
		                	     }
		                	   }
			   	}
			  } else {
	 		    com.fendatix.log.Logger.debug(   "Usersvalidate" ,"NO Update_user_system_admin value in HashMap" ,   null  ) ;
	 		  }

      // save the user only when nothing went wrong so far
      if (hash.get("Errmsg").toString().length() == 0) {
          // ldapSaved is set false on the line before the test, so the personal fields and
          // password are copied into hm.
          boolean ldapSaved = false;
          // hm is the attribute map consumed by Createusers, kept apart from hash, which only
          // feeds the form.
          HashMap hm = new HashMap();
          if (!ldapSaved) {
              hm.put("LastName",lastName);
              hm.put("MiddleInitial",middleInitial);
              hm.put("FirstName",firstName);
              hm.put("EmailAddress",email);
              hm.put("PagerNumber",pagerNumber);
              hm.put("PhoneNumber",phoneNumber);
              hm.put("Password",passwd);
          } else {
              userIdTmp = (String)hash.get("Update_user_id");
          }
          hm.put("Update_user_id",userIdTmp);
          hm.put("UserName",userName);
          hm.put("Enterprise_name",enterpriseName);
          hm.put("Report_format",reportFormat);
          hm.put("Timezone",timezone);
          hm.put("StartDate",startDate);
          hm.put("EndDate",endDate);
          hm.put("Comments",comments);
          hm.put("createdby",createdby);
          hm.put("lastupdatedby",lastupdatedby);
          if (locale!=null) hm.put("locale", locale);
          // 77777777 stands for an unchanged signature
          if (EPasswd.equals("77777777")) {
              // With an unchanged signature, ChangePasswdType is "1". The stored value comes from
              // the session key OldPasswd_ plus the id for existing users, is "" for a new user,
              // or is read from SI_USERS when the session has none.
              String oldPasswd = (String)processor.getSession().getValue("OldPasswd_"+userIdTmp);
              hm.put("ChangePasswdType","1");
              if (oldPasswd != null && userIdTmp.equals("0") == false) {
                  hm.put("EPasswd",oldPasswd);
              } else if (userIdTmp.equals("0")) {
                  hm.put("EPasswd","");
              } else {
                  hm.put("EPasswd",getUserPasswd(con, userIdTmp));
              }
          } else if (EPasswd != null && EPasswd.length() == 0) {
              // A blank signature field sends ChangePasswdType "0" with 88888888 as the signature.
              hm.put("ChangePasswdType","0");
              hm.put("EPasswd","88888888");
          } else {
              hm.put("ChangePasswdType","0");
              hm.put("EPasswd",EPasswd);
          }
          applyResponsibility(hm, processor);
          // A blank or single-space group selection is stored as group "0".
          if (user_grp_id.equals("") ==false &&  user_grp_id.equals(" ") ==false) {
              hm.put("usergroupid",user_grp_id);
          } else {
              hm.put("usergroupid","0");
          }
          hm.put("postprofilepair",prf_pr);
          if (
                  (s_v.equals("")) || (s_v.equals("N"))
                  ) {
              hm.put("server_chart","N");
          } else {
              hm.put("server_chart","Y");
          }
          hm.put("errorcode","0");
          hm.put("errormsg"," ");
          hm.put("location",location);
          if (
                  (iFalg.equals("")) || (iFalg.equals("N"))
                  ) {
              hm.put("INFOCENTER_FLAG","N");
          } else {
              hm.put("INFOCENTER_FLAG","Y");
          }
          String xml;
          // The LEFT_NAVIG element is appended to the hidden xml field. For example, "<A/>" with
          // lflag "Y" becomes "<A/><LEFT_NAVIG>Y</LEFT_NAVIG>".
          if (
                  (lflag.equals("")) || (lflag.equals("N"))
                  ) {
              xml = xmlTmp + "<LEFT_NAVIG>N</LEFT_NAVIG>";
          } else {
              xml = xmlTmp + "<LEFT_NAVIG>Y</LEFT_NAVIG>";
          }
          hm.put("xml",xml);
          // A missing first-page choice defaults to page "1".
          if (defPage.equals("")) {
               hm.put("DEFAULT_FIRST_PAGE","1");
          } else {
               hm.put("DEFAULT_FIRST_PAGE",defPage);
          }
          Createusers createusers=new Createusers();
          // serve reports failure only through getMessages; a non-null result becomes the error
          // text, and the object assignment below is skipped.
          createusers.serve(hm,processor);
          String errors= createusers.getMessages();
          com.fendatix.log.Logger.debug(CLASS_ID,"back from createusers  message... "+errors, null);
          if (errors!=null){
              hash.put("Errmsg",errors);
          } else {
              com.fendatix.log.Logger.debug(CLASS_ID,"USR GROUP 1:"+user_grp_id, null);
              com.fendatix.log.Logger.debug(CLASS_ID,"USR GROUP 2:"+getReqParamVals(processor, "ugroup"), null);
              try {
                  try {
                      com.fendatix.log.Logger.debug(CLASS_ID, "user id:"+userIdTmp, null);
                      // For a new user, the id assigned during creation is looked up by user name
                      // within the session's enterprise.
                      if (userIdTmp.equals("0")) {
                          com.fendatix.log.Logger.debug(CLASS_ID, "user name:"+getReqParamVals(processor, "UserName"), null);
                          int newUserId = getUserId(con, getReqParamVals(processor, "UserName"),
                                  String.valueOf(processor.getSession().getValue("enterpriseid")));
                          com.fendatix.log.Logger.debug(CLASS_ID, "u id:"+newUserId, null);
                          // The ugroup parameter holds the previously assigned group;
                          // manipulateUserObjects does nothing when it equals the new choice.
                          manipulateUserObjects(con, newUserId+"", user_grp_id, getReqParamVals(processor, "ugroup"),
                                  String.valueOf(processor.getSession().getValue("enterpriseid")));
                      } else {
                          manipulateUserObjects(con, userIdTmp, user_grp_id, getReqParamVals(processor, "ugroup"),
                                  String.valueOf(processor.getSession().getValue("enterpriseid")));
                      }
                  } catch (StoredProcException spe) {
                      com.fendatix.log.Logger.error(CLASS_ID, "exception manipulating user objects:"+spe, null);
                  }
                  com.fendatix.log.Logger.debug(CLASS_ID, "Update user id after create user is "+userIdTmp, null);
                  // the logged in user edited himself
                  if (Integer.parseInt(userIdTmp) == ((Integer)processor.getSession().getValue("userid")).intValue()) {
                      com.fendatix.log.Logger.debug(CLASS_ID, "update current user", null);
                      processor.getSession().putValue("username", firstName);
                      processor.getSession().removeValue("allowance");
                  }
              } catch (Exception ex) {
                  com.fendatix.log.Logger.error(CLASS_ID, "Update current user state.", ex);
              }
          }
      }
    }
    catch (Exception e)
    {
	// The exception object itself is stored; its toString is non-empty, so the finally test keeps
	// and returns the map.
	hash.put("Errmsg", e);
    }
    finally
    {
    processor.returnConnection(con);
    // A null result tells the caller the user was saved with no error text left.
    if (hash.get("Errmsg").toString().length() == 0) {
	 hash = null;
    }
    }
    return hash;

   }
   /**
    * Responsibility codes are spaced 10 apart from MANAGE_USERS up to MAX_VALUE, and each is read
    * from the parameter resp_ plus the code, such as resp_ followed by MANAGE_USERS. A present
    * parameter with any value puts the Integer code with value "1".
    */
   void user_resp(BaseFormProcessor processor,HashMap hash    ){
      for (int i=ResponsibilitiesHelper.MANAGE_USERS;i<=ResponsibilitiesHelper.MAX_VALUE;i+=10)
       {
	    java.lang.String respvalue = processor.getStringParameterValue(new StringBuffer()
       .append("resp_").append(i).toString(), null, 0);

	    if (respvalue !=  null)
	    {
	       hash.put(new Integer(  i  ) , "1");
	    }
	}

    }



   /**
    * Turns each present resp_ parameter into a "Y" attribute for Createusers. Absent
    * responsibilities add no key, MANAGE_COMPANIES is skipped on purpose, and a code with no
    * matching branch is ignored.
    */
   public static void applyResponsibility(java.util.Map userAttrs, BaseFormProcessor processor)
 {
        for (int i=ResponsibilitiesHelper.MANAGE_USERS;i<=ResponsibilitiesHelper.MAX_VALUE;i+=10) {
	     java.lang.String respvalue = processor.getStringParameterValue(new StringBuffer()
	     .append("resp_").append(i).toString(), null, 0);

	     if (respvalue !=  null)
	     {

	        if (i != ResponsibilitiesHelper.MANAGE_COMPANIES) {
	           if (i == ResponsibilitiesHelper.MANAGE_ALERTS) {
     	             userAttrs.put("alert_manager", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_USERS) {
     	             userAttrs.put("client_administrator", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_METRICS) {
     	             userAttrs.put("metric_manager", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_TASKS) {
     	             userAttrs.put("task_manager", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_DASHBOARDS){
     	             userAttrs.put("dashboards", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_DATA) {
     	             userAttrs.put("data_manager", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_ASSIGNMENTS) {
     	             userAttrs.put("assignment_manager", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_ONDEMAND) {
     	             userAttrs.put("ond_reports", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_PROCESSFLOW) {
     	             userAttrs.put("process_manager", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_DOCUMENTS) {
     	             userAttrs.put("document_manager", "Y");
		   } else if (i == ResponsibilitiesHelper.USE_DOCUMENTS) {
     	     	     userAttrs.put("my_document", "Y");
           	   } else if (i == ResponsibilitiesHelper.MANAGE_APPLICATION) {
     	             userAttrs.put("application_administrator", "Y");
		   } else if (i == ResponsibilitiesHelper.SETUP_OUTOF_OFFICE) {
     		     userAttrs.put("setup_outof_office", "Y");
           	   }
        }
      }
    }
 }


   /**
    validateResps is to check if atleast one resp is selected for a user
    */
      public static boolean validateResps(BaseFormProcessor processor)
      {

	// Returns true at the first present resp_ parameter, so one ticked responsibility is enough;
	// none gives false.
	for (int i=ResponsibilitiesHelper.MANAGE_USERS;i<=ResponsibilitiesHelper.MAX_VALUE;i+=10)


	{
	  java.lang.String respvalue = processor.getStringParameterValue(new StringBuffer()
	       .append("resp_").append(i).toString(), null, 0);

	    if (respvalue !=  null)
	    {
	       return true;
	    }

	}
	return false;

       }

    /**
     * getReqParamVals : returns the value of the given request parameter, or an
     * empty string when it is missing.
     */
   public String getReqParamVals(BaseFormProcessor processor, String requiredParam)
   {
		// A missing parameter comes back as "" rather than null.
		return processor.getStringParameterValue(requiredParam,"",0);
   }

   /**
    Checks whether transUserId may change the password of userId. Changing the
    password of another user needs the manage users responsibility; for the own
    password the minimum interval between changes stored in the enterprise
    table applies.
   */
   public boolean isPasswordChangeAllowed(java.sql.Connection con, String transUserId, String userId, int enterpriseId, java.util.ResourceBundle resource, String locale, BaseFormProcessor pr ) throws com.fendatix.systemi.interfaces.security.PasswordCheckException {
		// The ids are compared as strings. For another user, MANAGE_USERS permits the change at
		// once, and without it an unchecked AccessControlException is thrown. For one's own
		// password, the enterprise interval rule in the int overload applies.
		if (userId.equals(transUserId) == false) {
	if (ResponsibilitiesHelper.hasResp(con, transUserId, ResponsibilitiesHelper.MANAGE_USERS, pr)) {
		// allow because of manage users
		return true;
	}
    throw new java.security.AccessControlException("User does not have privilage to modify the data");
} else { return isPasswordChangeAllowed(con, new Integer(userId).intValue(), enterpriseId, resource, locale, pr); }
}
   /**
    * Reads the enterprise's non-changeable interval and unit from SI_ENT. An interval of zero or
    * less allows the change. A missing enterprise row or an SQLException returns false, which
    * doUsersvalidate reports as passwd_rule_err.
    */
   public boolean isPasswordChangeAllowed(java.sql.Connection con,int userId,int enterpriseId, java.util.ResourceBundle resource, String locale, BaseFormProcessor pr )
 throws com.fendatix.systemi.interfaces.security.PasswordCheckException
    {
	  Statement stmt = null;
      ResultSet rs = null;
   int days=-1;
   String unit = null;
   try {
   String sqlStr =
    "select PWD_NONCHANGEABLE_INT, PWD_NONCHANGEABLE_INT_UNIT"+
   " from SI_ENT  where enterprise_id = "+enterpriseId;
   	  stmt = con.createStatement();
    rs = stmt.executeQuery(sqlStr);
    if (rs.next())
    {
	   days=rs.getInt(1);
	   unit=rs.getString(2);
      if (days <=0 )
      {
         return true;
       }
      else
      {
         // The interval check itself, including any PasswordCheckException, happens in the
         // overload below.
         return isPasswordChangeAllowed(con, userId, days, unit, resource, locale, pr);
       }

    }
   else
   {
      com.fendatix.log.Logger.error(CLASS_ID,
             "Enterprise with ID: "+enterpriseId+" not found",null);
      return false;
    }
   } catch (java.sql.SQLException e0) {
   	com.fendatix.log.Logger.error(CLASS_ID,"Exception when trying to find if password change is allowed",e0);
        return false;
   } finally{
	com.fendatix.systemi.sql.SQLHelper.closeResultSet(rs);
	com.fendatix.systemi.sql.SQLHelper.closeStatement(stmt);
    }
 }

   /**
    *  This function returns true if making a Password change is allowed
    */
    public boolean isPasswordChangeAllowed(java.sql.Connection con,
		int userId, int days, String unit, java.util.ResourceBundle resource, String locale, BaseFormProcessor pr) throws java.sql.SQLException, com.fendatix.systemi.interfaces.security.PasswordCheckException
	{
		// Converts the interval and unit to a day count, fills placeholder {0} with it and {1}
		// with the user id in the named query is_password_chage_allowed_2p, and compares the two
		// returned timestamps. No row or a null timestamp allows the change.
		if (days <=0 )
	    return true;
		Statement stmt = null;
	    ResultSet rs = null;
        Timestamp t1 = null;
        Timestamp t2 = null;
		try
		{
	    	String allowedNumOfDay = com.fendatix.systemi.sql.SignonHelper.getDurationInDaysAsString(days, unit);
	    	String condition = null;
                condition = null;
        condition = pr.getDefaultDA().getQueryString("is_password_chage_allowed_2p");
        stmt = con.createStatement();
	    rs = stmt.executeQuery(java.text.MessageFormat.format(condition,
				new Object[] {
                        allowedNumOfDay,
                        new Integer(userId)
                }));
		if (rs.next()) {
			t1=rs.getTimestamp(1);
			t2=rs.getTimestamp(2);
		} else {
			return true;
		}
		if (t1 == null || t2 == null)
			return true;

        // When the first timestamp is not earlier than the second, the change is refused with a
        // localized message built from the interval and its unit name.
        if ((t1.compareTo(t2)) >= 0) {
			String unitStr = MailUtilities.getUnitString(unit, locale);
			String msg = java.text.MessageFormat.format(
					resource.getString("passwd_change_not_allowed"),
					new Object[] { new Integer(days), unitStr }
				);
        throw new com.fendatix.systemi.interfaces.security.PasswordCheckException(msg);
        } else{
		return true;}
		} catch (java.sql.SQLException e0) {
			com.fendatix.log.Logger.error(CLASS_ID,"Exception when trying to find if password change is allowed",e0);
                // Unlike the overload above, SQL errors are logged and rethrown here, so the
                // caller decides how to report them.
                throw e0;
		} finally{
			com.fendatix.systemi.sql.SQLHelper.closeResultSet(rs);
			com.fendatix.systemi.sql.SQLHelper.closeStatement(stmt);
		}

    }



     /**
      * Saves the user in the LDAP directory and in SI_USERS.
      */
     static boolean savedInLdap(java.sql.Connection dbCon, HashMap hash, BaseFormProcessor pr, int createOrModify, String  userIdTmp,
					String FirstName, String LastName, String userName, String ldapBase, String email, String phoneNumber,
					String pagerNumber, String comments, String timezone, String reportFormat,
					String password, String s_v, String originalpasswd, String start_ddate, String enddate, java.util.Date dateStart, java.util.Date dateEnd,
					final String location, final String defPage, final String iFlag, final String EPasswd) {
// Uses the ExternalUser stored in the session under ldapuid. Returns false when there is none,
// when it is not running, or when it refuses modification, and also after any exception, when the
// connection is rolled back. Otherwise it returns true, including when it refuses to add a
// duplicate. Successful writes set Update_user_id in the map and commit on dbCon.
com.fendatix.log.Logger.debug(CLASS_ID, "timezone "+timezone+" server_chart "+s_v+" report_format "+reportFormat, null);
		try {
			java.sql.Connection con = dbCon;
			int enterpriseId = ((Integer)pr.getSession().getValue("enterpriseid")).intValue();

			String userId = userIdTmp;
			String signature = "";
			// With 77777777 the signature column is left out of the SQL. Otherwise the formatted
			// value is wrapped in single quotes for direct insertion.
			if (EPasswd.equals("77777777") == false) {
				signature = new StringBuffer().append("'").append(Convertion.format(EPasswd)).append("'").toString();
			}
			String sql = null;
			String iFlag1 = null;
			// Only exactly "Y" enables server-generated charts here. The iFlag argument goes
			// separately to INFOCENTER_FLAG.
			if (s_v.equals("Y") ) {
	    		iFlag1 = "Y";
			} else {
	    		iFlag1 = "N";
			}

			ExternalUser e = (ExternalUser) pr.getSession().getValue("ldapuid");
			if (e == null || e.isRunning()==false || !e.modifiable(true)) {
				return false;
			}
				com.fendatix.log.Logger.debug(CLASS_ID, "User:**************" + userName, null);

				// user exists
				if (e.searchUser(userName, ldapBase) != null) {
					com.fendatix.log.Logger.debug(CLASS_ID, "--savedInLdap-- Found LDAP user " + userName+" in "+ldapBase, null);
					// Adding a name that already exists records an error in the map but still
					// returns true, and the method returns at once without committing.
					if (createOrModify==OPR_ADD_USER) {
						 com.fendatix.log.Logger.error("Usersvalidate", "Cannot create new User. User id already exists in LDAP." , null);
						hash.put("Errmsg", "Cannot create " + userName + " becuase User id already exists in LDAP");
						return true;
					}	else {
        // Finds the SI_USERS row for this name in the session's enterprise, or creates a minimal
        // one, so the UPDATE below has a row to change.
        userId = userIdInCurrEnt(con, userName,enterpriseId );
        com.fendatix.log.Logger.debug(CLASS_ID, "Modifying an existing user "+userName,null);
						java.util.Map map = new HashMap();
			 map.put("givenname",FirstName);
			 map.put("sn",LastName);
			 map.put("mail",email);
			 map.put("telephonenumber",phoneNumber);
			 map.put("pager",pagerNumber);
			 map.put("description",comments);
			 map.put("l",location);
    		 map.put("userpassword",password);
			e.modifyUser(userName,ldapBase, map);
                 		// Timezone, report format and signature are included only when non-empty.
                 		// An absent end date is written as NULL.
                 		sql = "UPDATE SI_USERS SET ENTERPRISE_ID="+enterpriseId+
                   ", START_DATE="+Sql.DATE_FMT.format(dateStart)+", END_DATE="+(dateEnd !=  null ? Sql.DATE_FMT.format(dateEnd):"NULL") +
		   ((timezone != null && timezone.length() > 0) ? (", TIMEZONE="+timezone) : "") +
                   ((reportFormat != null && reportFormat.length() > 0) ? ", REPORT_FORMAT=" + reportFormat : "")+", SERVER_GENERATED_CHARTS= '"+iFlag1+"'"+ ", INFOCENTER_FLAG= '"+SQLHelper.stringQuote(iFlag)+"'"+", DEFAULT_FIRST_PAGE="+defPage+
                   ((signature.length() > 0) ? ", ELECTRONIC_SIGNATURE="+signature : "")+
                             " WHERE USER_ID="+userId;
			com.fendatix.systemi.sql.SQLHelper.executeUpdate(con,sql, false);
					}
				} else { // user not exists in LDAP server
					// The new sequence id is used both as the directory entry's number and as the
					// SI_USERS key. When modifying a name missing from the directory, nothing is
					// written, but the commit and true result still follow.
					if (createOrModify==OPR_ADD_USER ) { // add user in LDAP server

            userId=""+new Long(com.fendatix.systemi.sql.SQLHelper.getInstanceId(con, "SI_USERS_s.NEXTVAL")).intValue();
						java.util.Map map = new HashMap();
						map.put("givenname",FirstName);
						map.put("sn",LastName);
						map.put("mail",email);
						map.put("telephonenumber",phoneNumber);
						map.put("pager",pagerNumber);
						map.put("description",comments);
			    	map.put("l", location);
			    	map.put("userpassword",password);
            e.addUser(userName,ldapBase,userId+"", map);
			com.fendatix.log.Logger.debug(CLASS_ID, " new user in LDAP server is created. employeenumber is " + userId, null);
			sql = "INSERT INTO SI_USERS (USER_ID, ENTERPRISE_ID, USER_NAME, START_DATE, END_DATE" +
                         ((timezone != null && timezone.length() > 0) ? ", TIMEZONE" : "") +
                         ((reportFormat != null && reportFormat.length() > 0)? ", REPORT_FORMAT" : "")+
                         ((signature.length() > 0) ? ", ELECTRONIC_SIGNATURE" : "")+
				", COMMENTS, SERVER_GENERATED_CHARTS, LOCATION, INFOCENTER_FLAG, DEFAULT_FIRST_PAGE ) VALUES (" +
			userId+", "+enterpriseId	+", "+"'"+SQLHelper.stringQuote(userName)+"'"+", "
                         +Sql.DATE_FMT.format(dateStart)+ ", "
                         + (dateEnd != null ? Sql.DATE_FMT.format(dateEnd):"NULL") +((timezone != null && timezone.length() > 0)? ", "+timezone : "")+((reportFormat != null && reportFormat.length() > 0) ? ", "+reportFormat : "") +((signature.length() > 0) ? ", "+signature : "")
                         +", 'LDAP EXT DATABASE', '"+iFlag1+"', "+"'"+SQLHelper.stringQuote(location)+"', "+"'"+SQLHelper.stringQuote(iFlag)+"', "+defPage+")";
						com.fendatix.systemi.sql.SQLHelper.executeUpdate(con, sql, false);
					}

				}

			hash.put("Update_user_id", userId);
			con.commit();
			return true;
		}		catch (Exception e0) {
			com.fendatix.log.Logger.error(CLASS_ID,"",e0);
			hash.put("Errmsg", e0);
                        try{
			 dbCon.rollback();
                        return false;}
                        catch(SQLException ex) {
                                            return false;
                                        }

		}



    }

 /**
   * getCombobox() -  this method is responsible to generate the format combo box for the Format popups.
   */
 private void getCombobox(HashMap hash , String mformatprint,BaseFormProcessor processor)
	{
		 java.sql.Connection con = null;
		Statement statement = null;
		ResultSet rs = null;
      try
     {
	con = processor.getDefaultConnection("Usersvalidate", false);
         statement = con.createStatement();
         // The lookup type is matched case-insensitively through upper(); getDefaultFirstPage
         // matches its type exactly.
         String sql =  "select meaning,lookup_code from si_lookups where upper(lookup_type)='REPORT_FORMAT'";
		rs = statement.executeQuery(sql);

		ArrayList arlist = new ArrayList();
		while (rs.next())
		{
			HashMap mapFormats=new HashMap();
			mapFormats.put("format",rs.getString("meaning"));
			mapFormats.put("value",rs.getString("lookup_code"));
			if (rs.getString("lookup_code").equals(mformatprint))
			{
				mapFormats.put("selected","selected");
			}
			else
			{
				mapFormats.put("selected","");
			}
			arlist.add(mapFormats);
		}
		// now place the array list inside hashmap
		hash.put("mformats",arlist);
	}
	catch (Exception e) {
	    	com.fendatix.log.Logger.error(CLASS_ID, "getCombobox(): "+e.getMessage(), null);
	}
	finally {
		processor.returnConnection(con);
		try {
    			SQLHelper.closeResultSet(rs);
        		SQLHelper.closeStatement(statement);
		} catch (Exception e) {
			com.fendatix.log.Logger.error(CLASS_ID,"getCombobox(): close rs/stmt error: "+e.getMessage(), null);
		}
	}

	}





     // builds the option list from the space separated profile pairs
     void putprofilepair(String pp, String p1, HashMap map){

          // Each pair runs up to the first space after its closing parenthesis. For "A(x) B(y) ",
          // the loop emits options "A(x)" and "B(y)" and stops when one space remains. Values and
          // labels are HTML-encoded. An empty input yields one option with an empty value labelled
          // with p1.
          if (pp!=null && ! pp.equals("")) {
              com.fendatix.log.Logger.debug(CLASS_ID, "profilepair value greater than zero and value is= "+pp, null);
            int	closeParenPos=0;
            int	spacePos=0;
            String	pro="";
            String	prof_name="";
            String	prf="";
            String      lastline="";
            String      lastlineinn="";
            String      lastprofile="";

	 // The loop keeps going while more than two characters remain, so a leftover of two characters
	 // or fewer is ignored.
	 while (pp.length()>2) {


          if (pp.indexOf(" ")==0) {
            pp=pp.substring(1);
          }

          closeParenPos=pp.indexOf(")");
          prof_name=pp.substring(0,closeParenPos);
          lastlineinn=pp.substring(closeParenPos);
          // A pair with no space after its parenthesis ends the method without storing
          // .profilepair_option, which also discards the options built so far.
          if ((lastlineinn.indexOf(" ")!=-1)) {
    	    spacePos=lastlineinn.indexOf(" ");
          } else {
       		    com.fendatix.log.Logger.error(CLASS_ID,"getprofilepair() error:" , null);
    	    return;
          }
          prf = lastlineinn.substring(0,spacePos);
          pro += "<option value=\""+com.fendatix.util.HttpUtils.htmlEncode(prof_name+prf)+"\">"+com.fendatix.util.HttpUtils.htmlEncode(prof_name+")") +"</option>" ;
          lastprofile += prof_name + prf + " ";

          pp = lastlineinn.substring(spacePos);



   	 }
      map.put(".profilepair_option", pro);
      com.fendatix.log.Logger.debug(CLASS_ID,"profile pair string="+pro, null);


      } else {

        com.fendatix.log.Logger.debug(CLASS_ID,"profilepair value="+pp, null);

    	map.put(".profilepair_option" , "<option value=\"\">"+p1+"</option>");

    }
    return;

    }

 /**
  * Uses the caller's connection and leaves returning it to the caller. The list starts with a
  * blank option, and the group whose id, as text, equals ugrp is selected. On an exception no
  * .usergroup entry is stored.
  */
 private void getusergroup(java.sql.Connection con,int enid, String ugrp, HashMap hash   ){

        ResultSet rs = null;
        Statement statement = null;
        try
        {
           statement =  con.createStatement();

           String sql = "select user_group_id, user_group_name from si_user_groups where enterprise_id = "+enid;

           rs = statement.executeQuery(sql);

           String pro = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>" ;

           while (rs.next())
           {
              if (ugrp != null) {
                  if ( ((""+rs.getInt("user_group_id"))   ).equals(ugrp) ) {
                      pro += "<option value=\"" + rs.getInt("user_group_id") +"\" selected>" +
                              rs.getString("user_group_name")  +"</option>" ;
                  } else {

                      pro += "<option value=\"" + rs.getInt("user_group_id") +"\">" +
                              rs.getString("user_group_name")  +"</option>" ;

                  }
               } else {

                    pro += "<option value=\"" + rs.getInt("user_group_id") +"\">" +
                             rs.getString("user_group_name")  +"</option>" ;

               }
            }

         hash.put(".usergroup" , pro);
     }

     catch (Exception e)
     {

          com.fendatix.log.Logger.error(CLASS_ID, "getusergroup(): exception: "+e.getMessage(), null);


    	}
    	finally {
        	try {
            		SQLHelper.closeResultSet(rs);
            		SQLHelper.closeStatement(statement);
        	} catch (Exception e) {
    			com.fendatix.log.Logger.error(CLASS_ID,"getusergroup(): close rs/stmt error: "+e.getMessage() , null);
        	}
    	}
    }

 /**
  * Same row-to-map pattern as getCombobox, but it uses the caller's connection and the
  * STARTUP_TYPE lookups, storing the list under default_f_page with deFp selected.
  */
 private void getDefaultFirstPage(java.sql.Connection con, HashMap hash, String deFp  ){

        Statement statement = null;
        ResultSet rs = null;

        try
        {

           statement = con.createStatement();
           String sql =  "select meaning,lookup_code from si_lookups where lookup_type = " + "'STARTUP_TYPE'" ;

           rs = statement.executeQuery(sql);

           ArrayList arlist = new ArrayList();

           while (rs.next())
           {
			HashMap mapFormats=new HashMap();
			mapFormats.put("format",rs.getString("meaning"));
			mapFormats.put("value",rs.getString("lookup_code"));
			if (rs.getString("lookup_code").equals(deFp))
			{
				mapFormats.put("selected","selected");
			}
			else
			{
				mapFormats.put("selected","");
			}
			arlist.add(mapFormats);
           }
           // now place the array list inside hashmap
           hash.put("default_f_page",arlist);
        }
	     catch (Exception e)
                {

                     com.fendatix.log.Logger.error(CLASS_ID, "getDefaultFirstPage(): "+e.getMessage(), null);

          	}
          	finally {
              		try {
           	         SQLHelper.closeResultSet(rs);
                   		 SQLHelper.closeStatement(statement);
                		} catch (Exception e) {
                          	com.fendatix.log.Logger.error(CLASS_ID,"getDefaultFirstPage(): close rs/stmt error: "+e.getMessage(), null);
                		}
                       }
	}


   /**
    * Returns the user_id of the named user in the enterprise, or inserts a minimal SI_USERS row
    * with a new sequence id and returns that id. Any exception is logged and null is returned.
    */
   static String userIdInCurrEnt(java.sql.Connection con, String jname, int enid)
   {
       ResultSet rs = null;
       String uid = null;
       Statement statement = null;

       try
       {
           statement = con.createStatement();
           String sql = "select user_id from si_users where user_name ='"+ com.fendatix.systemi.sql.SQLHelper.stringQuote(jname)+"' and enterprise_id =" +enid;
           rs = statement.executeQuery(sql);

           if ( rs.next() ) {
              uid = rs.getString("user_id");
              com.fendatix.log.Logger.debug(CLASS_ID, "User already exists in SI_USERS table" , null);
           } else {
// The class lock keeps the sequence fetch and insert together only among threads of this JVM.
synchronized(Usersvalidate.class) {
		 uid=(new StringBuffer("")).append(com.fendatix.systemi.sql.SQLHelper.getInstanceId(con, "SI_USERS_s.NEXTVAL")).toString();
              sql = "INSERT INTO SI_USERS ( USER_ID, USER_NAME, ENTERPRISE_ID ) VALUES  (" + uid  + ", '" + com.fendatix.systemi.sql.SQLHelper.stringQuote(jname) + "', "  + enid +" )";
              com.fendatix.systemi.sql.SQLHelper.executeUpdate(con,sql);
}
              com.fendatix.log.Logger.debug(CLASS_ID,"Assigning new user id "+uid, null);
           }
       }
   catch (java.sql.SQLException e)
       {

           com.fendatix.log.Logger.error(CLASS_ID, "getUserPasswd(): SQLException="+e.getMessage(), null);

       }
       catch (Exception e)
       {

           com.fendatix.log.Logger.error(CLASS_ID, "getUserPasswd(): Exception="+e.getMessage(), null);

       }
       finally {
					try {
                                		SQLHelper.closeResultSet(rs);
       	                         		SQLHelper.closeStatement(statement);
                     			} catch (Exception e) {
                                		com.fendatix.log.Logger.error(CLASS_ID, "getUserPasswd(): close rs/stmt error: "+e.getMessage(), null);
        		}
               }
	return uid;

}
/**
 * Returns the stored ELECTRONIC_SIGNATURE, or "" when there is no row, the column is NULL, or the
 * query fails.
 */
static String getUserPasswd(java.sql.Connection con,  String uid)
   {
       Statement statement = null;
       ResultSet rs = null;
       String pw = "";

       try
       {
           statement = con.createStatement();
           String sql = "select ELECTRONIC_SIGNATURE from si_users where user_id ="+uid;
           rs = statement.executeQuery(sql);

           if ( rs.next() ) {
              // The first getString is needed so that wasNull then reports on column 1.
              rs.getString(1);
              if (!rs.wasNull()) {
	            pw = rs.getString(1);
               }
           }
       }
   catch (java.sql.SQLException e)
       {

           com.fendatix.log.Logger.error(CLASS_ID, "getUserPasswd(): SQLException="+e.getMessage(), null);

       }
       catch (Exception e)
       {

           com.fendatix.log.Logger.error(CLASS_ID, "getUserPasswd(): Exception="+e.getMessage(), null);

       }
       finally {
					try {
                               	 		SQLHelper.closeResultSet(rs);
       	                         	 		SQLHelper.closeStatement(statement);
                     			} catch (Exception e) {
                               	 		com.fendatix.log.Logger.error(CLASS_ID, "getUserPasswd(): close rs/stmt error: "+e.getMessage(), null);
        		}
               }
	return pw;

}



/**
 * Parses the same format as putprofilepair but adds each name plus its closing part to the vector.
 * For example, "A(x) B(y) " adds "A(x)" and "B(y)". When a space is missing it returns early,
 * keeping the entries already added.
 */
static void getprofilepairvector(String pp, Vector vtr) {
            if (  pp!=null && pp!="") {
	 int	closeParenPos=0;
    	 int	spacePos=0;
	 String	pro="";
	 String	prof_name="";
	 String	prf="";
         String lastline="";
         String lastlineinn="";
         String lastprofile="";

	 while (pp.length()>2) {
	    com.fendatix.log.Logger.debug(CLASS_ID,"gpostprofilepari string="+pp, null);
	    if (pp.indexOf(" ")==0) {
		pp=pp.substring(1);
	    }
    	    closeParenPos=pp.indexOf(")");
	    prof_name=pp.substring(0,closeParenPos);
       	    lastlineinn=pp.substring(closeParenPos);
	    if (  (lastlineinn.indexOf(" ")!=-1) ) {
		spacePos=lastlineinn.indexOf(" ");
	    } else {
	        com.fendatix.log.Logger.error(CLASS_ID,"getprofilepairvector() error:" , null);
		return;
	    }
	    prf=lastlineinn.substring(0,spacePos);
    	    prof_name += prf;

	    pp=lastlineinn.substring(spacePos);
        vtr.add( prof_name );
	    prof_name="";
    	}

    }
    }

 /**
  * Adds/removes the user from user objects.
  * 
  * @throws StoredProcException
  */
  void manipulateUserObjects(Connection  conn, String usrId, String newObjGrps, String oldObjGrps, String entId)
  	throws  StoredProcException {
              
      // Nothing happens for user "0" or when the new and old group strings are equal. Otherwise
      // the old group's objects are removed before the new group's are assigned, and a blank side
      // is skipped. For example, old "3" and new "5" removes 3 and then assigns 5.
      if ( !usrId.equals("0") && !newObjGrps.equals(oldObjGrps))  {
          if ( !oldObjGrps.trim().equals("") )  {
              com.fendatix.log.Logger.debug("Usersvalidate", "removing for user.." + usrId, null);
              UserObjectAdminHelper.deleteObjGrpsForUserInUsrGrp(conn, usrId, oldObjGrps, entId);
          }
          if ( !newObjGrps.trim().equals("") )  {
              com.fendatix.log.Logger.debug("Usersvalidate", "adding for user.." + usrId, null);
              UserObjectAdminHelper.assignObjGrpsToUserInUsrGrp(conn, usrId, newObjGrps, entId);
          }
      } 
   }

  /**
   * This method is returns the User id for a user
   */
  public static int getUserId(java.sql.Connection con, String uname, String entid) {
  // get the user id
      	long enterpriseId = Long.parseLong(entid.trim());
      	// The enterprise id is trimmed and parsed as a long, so a non-numeric value throws
      	// NumberFormatException. The query result is passed straight through from
      	// SQLHelper.executeQuery.
      	return SQLHelper.executeQuery(con, "select user_id from si_users where user_name='"+
      	com.fendatix.systemi.sql.SQLHelper.stringQuote(uname)+"'" + " and enterprise_id="+enterpriseId, 1);

  }
 /**
  * Applies the submitted settings to every user listed under SAVED_USERS.
  */
     public HashMap doMultipleUsersValidate( HttpServletRequest request, HttpServletResponse response, BaseFormProcessor processor, HashMap myHashMap,  boolean bValidateStartDate
  )
  {
      // The map must hold SAVED_USERS as a List of user names. Only dates, responsibilities and
      // the system-page rules are validated; names and passwords are not.
      HashMap hash =myHashMap;
      java.util.List users = (java.util.List) hash.get("SAVED_USERS");
      String startDate = null;
      String endDate = null;
      java.util.Date dateStart=null;
      java.util.Date dateEnd=null;
      int dateerrflag  = 0;
      String reportFormat = getReqParamVals(processor, "Report_format");
      String timezone  = getReqParamVals(processor, "Timezone");
      String locale = getReqParamVals(processor, "locale");
      String defPage = getReqParamVals(processor, "DEFAULT_FIRST_PAGE");
      String iFlag = getReqParamVals(processor, "INFOCENTER_FLAG");
      String enId = getReqParamVals(processor, "entid");
      String s_v = getReqParamVals(processor, "server_chart");
      String enterpriseName = String.valueOf(processor.getSession().getValue("enterprisename"));
     // The session enterprise id is used to load stored user details, while the request's entid
     // drives the group list, id lookups and object groups.
     String enterpriseId = String.valueOf(processor.getSession().getValue("enterpriseid"));
     String lastupdatedby = processor.getSession().getValue("userid").toString();
     String errMsg  =  "" ;
     hash.put("Errmsg","");

      if (
              (s_v.equals("")) || (s_v.equals("N"))
              ) {
          hash.put("applet_check","checked");
          hash.put("image_check","");
      } else {
          hash.put("applet_check","");
          hash.put("image_check","checked");
      }

      String user_grp_id=getReqParamVals(processor, "usergroup");
      String prf_pr = getReqParamVals(processor, "postprofilepair");
      if (  prf_pr!=null && prf_pr.length()> 2 && prf_pr.charAt(prf_pr.length()-1)!=' ' )
      {
          prf_pr=prf_pr+" ";
          com.fendatix.log.Logger.debug(CLASS_ID, "prf_pr="+prf_pr, null);
      }

      if (iFlag.equals("")==false) {
          if (iFlag.equals("Y")==true)  {
              hash.put("INFOCENTER_FLAG_Y","checked");
              hash.put("INFOCENTER_FLAG_N","");
          }
          else  if (iFlag.equals("N")==true) {
              hash.put("INFOCENTER_FLAG_N","checked");
              hash.put("INFOCENTER_FLAG_Y","");
          }
      }

      DateConverter startDateConv = com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();
      DateConverter endDateConv = com.fendatix.systemi.client.servlet.DateConvFactory.getInstance();

    
      try
      {
          dateStart=startDateConv.fieldsToTimestamp("START_DAY","START_MONTH","START_YEAR","START_HOUR","START_MINUTE","START_SECOND","START_AMPM",request,hash); //validate the dates parameters for start dates
          dateEnd = endDateConv.fieldsToTimestamp("END_DAY","END_MONTH","END_YEAR","END_HOUR","END_MINUTE","END_SECOND","END_AMPM",request,hash); //validate the dates parameters for end dates
          startDate=com.fendatix.systemi.client.util.DateUtils.formatDate(dateStart,"MM dd yyyy H:mm"); //format the timestamp to a string in preparation to be sent to the database
          endDate=com.fendatix.systemi.client.util.DateUtils.formatDate(dateEnd,"MM dd yyyy H:mm"); //format the timestamp to a string in preparation to be sent to the database
      }
      catch(NullPointerException npE)
      {
          com.fendatix.log.Logger.warning(CLASS_ID,"",npE);
      }

       // Only the date and responsibility markers are reset, because this form has no name or
       // password fields.
       hash.put("Stdt_err", " ");
      hash.put("Eddt_err", " ");
      hash.put("Resp_err", " ");

      if (bValidateStartDate)
      {
          if (dateStart==null)
          {
              hash.put("Stdt_err", "*");
              dateerrflag=1;
          }
      }

      if (!com.fendatix.systemi.client.util.DateUtils.isDateAllBlank(request,"END"))
      {
          if (dateEnd==null)
          {
              hash.put("Eddt_err", "*");
              dateerrflag = 1;
          }
      }

      if (!validateResps(processor))	{
          hash.put("Resp_err", "*");
      }

      // The order check is repeated in the else branch below. An invalid date replaces the order
      // message, and a missing responsibility replaces both.
      if  (  dateEnd !=  null && com.fendatix.systemi.client.util.DateUtils.isStartBeforeEndDate(dateStart, dateEnd) == false  ) {
                   hash.put(  "Eddt_err"  ,  "*"  );
                   hash.put(  "Stdt_err"  ,  "*"  );
                   errMsg = processor.getResource(  ).getString(  "great_date"  ) + " ";
               }

      if (dateerrflag == 1)
      {
          errMsg = processor.getResource().getString("valid_date")+ " ";
      }

          else  {
	 						if ( dateEnd!=null &&  com.fendatix.systemi.client.util.DateUtils.isStartBeforeEndDate(dateStart, dateEnd)==false) {
        	  hash.put(  "Eddt_err"  ,  "*"  ) ;
        	  hash.put(  "Stdt_err"  ,  "*"  ) ;

         	  errMsg = processor.getResource(  ).getString(  "great_date"  ) + " "  ;
      		}

	      	if (hash.get("Resp_err").toString().equals("*"))
      		{
			  	errMsg = processor.getResource().getString("responsibility") + " ";
      		}

         }
     	hash.put("Errmsg", errMsg);
      DateUtils.reqToFields(request, "START", hash);
      startDateConv.dateToHtml(".START_DATE", "START", hash);
      DateUtils.reqToFields(request, "END", hash);
      endDateConv.dateToHtml(".END_DATE", "END", hash);



      // Collects the ticked resp_ codes so applyConfiguredResps can mark them again on the
      // redisplayed form.
      HashMap newRespMap=new HashMap();
      user_resp( processor, newRespMap)  ;

      ResponsibilitiesHelper.applyConfiguredResps(hash,processor,newRespMap);

      hash.put("postprofilepair", prf_pr);
      putprofilepair(prf_pr,  processor.getResource(  ).getString(  "default_profile"  ) , hash) ;
      java.sql.Connection con = null;

      try {

          con = processor.getDefaultConnection("Usersvalidate", false);
          getusergroup( con,  Integer.parseInt(enId),  user_grp_id,  hash ) ;
          getDefaultFirstPage( con,  hash,  defPage ) ;
          String UpdatedUserSystemAdminResp  =  ""  ;

          if  ( defPage.equals( SYSTEM  )){
              if  (  hash.get(  "Update_user_system_admin"  )  !=  null  ) {
                  UpdatedUserSystemAdminResp =  ( String)hash.get( "Update_user_system_admin"  )  ;
                  if (UpdatedUserSystemAdminResp.equals(  "Y"  )  ==  false  )  {
                      hash.put(  "Errmsg"  ,   processor.getResource(  ).getString(  "no_system_resp"  )  ) ;
                  }
              } else {
                  hash.put(  "Errmsg"  ,   processor.getResource(  ).getString(  "no_system_resp"  )  ) ;
              }
          }

          com.fendatix.log.Logger.debug(    "Usersvalidate"  ,  "The updated user with system admin=" +  ( String)hash.get( "Update_user_system_admin" ) , null) ;

          if  (  hash.get(  "Update_user_system_admin"  )  !=  null  ){
              UpdatedUserSystemAdminResp = ( String)hash.get(  "Update_user_system_admin"  )  ;
              if (UpdatedUserSystemAdminResp.equals(  "Y"  )  ==  true  ) {
                  // verify responsibility
                  javax.servlet.http.HttpSession  srvSession  =  processor.getSession	() ;
                  if (  (  srvSession !=  null )  &&  (  srvSession.getValue( "allowance"  )  !=  null  )  )	 {
                      HashMap allowance  =  (  HashMap)srvSession.getValue( "allowance"  )  ;
                      if  (  allowance.get(  ResponsibilitiesHelper.MANAGE_COMPANIES)  != null  ) {
                          if  (  (  (  String)allowance.get(  ResponsibilitiesHelper.MANAGE_COMPANIES)  ).length(  )  ==  0  ) {
                              com.fendatix.log.Logger.error( "Usersvalidate"  ,  processor.getResource(  ).getString(  "no_system_update_resp"  )  , null) ;
                              hash.put( "Errmsg"  ,  processor.getResource().getString("no_system_update_resp")) ;
                          }
                      } else {
                          com.fendatix.log.Logger.error(  "Usersvalidate" ,  processor.getResource(  ).getString(  "no_system_update_resp"  )  , null) ;
                          hash.put( "Errmsg"  , processor.getResource(  ).getString(  "no_system_update_resp"  )  ) ;
                      }
                  }
              }

          } else  {
              com.fendatix.log.Logger.debug(  "Usersvalidate"  ,"NO Update_user_system_admin value in HashMap"  ,  null  ) ;
          }
          // hm is shared by every user in the loop. populateUserData puts keys only when a row is
          // found, so otherwise the values from the previous user stay in hm.
          HashMap hm = new HashMap();


          hm.put("Enterprise_name",enterpriseName);
          hm.put("Report_format",reportFormat);
          hm.put("Timezone",timezone);
          hm.put("StartDate",startDate);
          hm.put("EndDate",endDate);
          hm.put("lastupdatedby",lastupdatedby);
          if (locale!=null) hm.put("locale", locale);
          applyResponsibility(hm, processor);
          if (user_grp_id.equals("") ==false &&  user_grp_id.equals(" ") ==false) {
              hm.put("usergroupid",user_grp_id);
          } else {
              hm.put("usergroupid","0");
          }
          hm.put("postprofilepair",prf_pr);
          if (
                  (s_v.equals("")) || (s_v.equals("N"))
                  ) {
              hm.put("server_chart","N");
          } else {
              hm.put("server_chart","Y");
          }
          hm.put("errorcode","0");
          hm.put("errormsg"," ");
          if (
                  (iFlag.equals("")) || (iFlag.equals("N"))
                  ) {
              hm.put("INFOCENTER_FLAG","N");
          } else {
              hm.put("INFOCENTER_FLAG","Y");
          }
          if (defPage.equals("")) {
               hm.put("DEFAULT_FIRST_PAGE","1");

         } else {
               hm.put("DEFAULT_FIRST_PAGE",defPage);

         }


          // The request's enterprise id is added to the shared attribute map as entId.
          hm.put("entId",enId);
          int userId=0;
          Createusers createusers=new Createusers();

          // the users are changed only when the form was valid
          if (hash.get("Errmsg").toString().length() == 0)
          for (int i=0; i< users.size();i++){
              // The loop runs only when Errmsg is still empty. Each user's id is looked up by name
              // within the request's enterprise.
              String userName= (String)users.get(i);
              userId = getUserId(con, userName, enId);
              hm.put("Update_user_id",String.valueOf(userId));
              hm.put("UserName",userName);
              // Each user is saved with password 88888888 and ChangePasswdType "1", while the
              // signature comes from that user's stored record.
              String user_password = "88888888";
              hm.put("Password", user_password);
              hm.put("ChangePasswdType", "1");
              populateUserData(con, hm, (String)  users.get(i), enterpriseId);
              createusers.serve(hm,processor);
              String errors= createusers.getMessages();
              com.fendatix.log.Logger.debug(CLASS_ID,"MESSAGE "+errors, null);
              // A failure for one user is recorded but the loop continues. A later failure
              // overwrites the text, and any failure makes the method return the map.
              if (errors!=null){
                  hash.put("Errmsg",errors);
              } else{
                  try{
                      com.fendatix.log.Logger.debug("Usersvalidate", "user id:"+userId, null);
                      // Object group failures for a user are only logged and do not reach Errmsg.
                      manipulateUserObjects(con, ( ""+userId  )  , user_grp_id, getReqParamVals(processor, "ugroup"), enId) ;
                  }  catch(Exception ex){
                      com.fendatix.log.Logger.error("Usersvalidate", "Update current user state.", ex );
                  }
              }
          }
      } catch(Exception e) {
          // The exception object is stored, so the finally test sees non-empty text and returns
          // the map.
          hash.put("Errmsg",e);
          com.fendatix.log.Logger.error(CLASS_ID,"An error occurred ",null);
      } finally {
          processor.returnConnection(con);
          if (hash.get("Errmsg").toString().length() == 0) {
              hash = null;
          }
      }
      return hash;


  }
		/**
       * Copies the stored details of the given user into the map.
       */
      private void  populateUserData(java.sql.Connection dbConnection, HashMap hashMap, String user, String entId){
        // Reads the user's stored details from SI_USER_ENT_V by name and enterprise using bound
        // parameters. The stored ELECTRONIC_SIGNATURE is copied as EPasswd. Errors are only
        // logged, which leaves the map unchanged.
        java.sql.PreparedStatement ps = null;
        java.sql.ResultSet rs = null;
        try {
            StringBuffer stmt  = new StringBuffer();
                    stmt.append(  "SELECT * FROM SI_USER_ENT_V WHERE " ) ;
                    stmt.append(  "USER_NAME"  ).append(  " = ? AND " ) ;
                    stmt.append(  "ENTERPRISE_ID"  ).append( " = ?"  );
         ps =com.fendatix.systemi.sql.SQLHelper.
                           prepareStatement(dbConnection,stmt.toString());
                   ps.setString(1, user);
                   // The enterprise id is bound as text.
                   ps.setString(2, entId);
                   rs = com.fendatix.systemi.sql.SQLHelper.executeQuery(dbConnection,ps);
            if (rs.next()){
              hashMap.put("FirstName", rs.getString("FIRST_NAME"));
              hashMap.put("MiddleInitial", rs.getString("MIDDLE_INITIAL"));
              hashMap.put("LastName", rs.getString("LAST_NAME"));
              hashMap.put("EmailAddress", rs.getString("EMAIL_ADDRESS"));
              hashMap.put("PagerNumber", rs.getString("PAGER_NUMBER"));
              hashMap.put("PhoneNumber", rs.getString("PHONE_NUMBER"));
              hashMap.put( "EPasswd", rs.getString("ELECTRONIC_SIGNATURE"));
              hashMap.put("location", rs.getString("LOCATION"));
              hashMap.put("createdby", rs.getString("CREATED_BY"));
              hashMap.put("Comments", rs.getString("COMMENTS"));
              hashMap.put( "xml" , rs.getString("XML"));
            }
        } catch(SQLException se){
          com.fendatix.log.Logger.error(CLASS_ID, "Error while executing the query "+se , null)  ;
        } catch(Exception e) {
          com.fendatix.log.Logger.error(CLASS_ID, "Error "+e, null);
        } finally {
          com.fendatix.systemi.sql.SQLHelper.closeResultSet(  rs  ) ;
          com.fendatix.systemi.sql.SQLHelper.closeStatement(  ps  ) ;
        }

      }


     /**
      * Passes the name and a list of punctuation characters plus the space to
      * AroundString.contains. doUsersvalidate treats a true result as an invalid name, and only
      * for new users.
      */
     public  static boolean isUserNameHasInvalidChars  ( String userName)     {
         return AroundString.contains(
                userName, new String[]{"~", "`", "!", "#", "$", "%", "^", "&", "*", "(", ")",
                                       "+", "=", "|", "\\", "{", "[", "}", "]", ":", ";", "\"",
                                       "'", "<", ",", ">", "?", "/"," "});

       }
						  							  }
