/*
 * Reads the MyProfile form from the request, checks the login password, the electronic signature
 * password and the email address, and copies the submitted values back into the page map so the
 * form can redisplay them. It also fills the report-format and time-zone drop-down lists from
 * lookup queries. Only when no error text has built up does it pass a field map to Createmyprofile
 * to save the profile. All error text is joined into one string under Errmsg, and at the end an
 * empty Errmsg turns the return value into null. Two pooled connections are borrowed from
 * baseFormProcessor, and each is returned in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.helper.ValidateUser;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.util.Convertion;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Validates the MyProfile page input and saves the profile when no errors are found.
 * Returns null when validation and saving succeeded, otherwise the page map with the error message.
 */
public class Myprofilevalidate {

	/**
	 * Tag passed to the logger and to the connection requests so their entries can be traced to
	 * this class.
	 */
	protected String CLASS_ID = "Myprofilevalidate";

	public HashMap doMyprofilevalidate(HttpServletRequest req, HttpServletResponse response,
			BaseFormProcessor baseFormProcessor, HashMap httpPageMap, boolean from_form) {

		Object result = null;
		// These session reads come before the try block, so a missing session value throws out of
		// the method instead of being recorded in Errmsg.
		String entname=baseFormProcessor.getSession().getValue("enterprisename").toString();
		int enid = new Integer(baseFormProcessor.getSession().getAttribute("enterpriseid").toString()).intValue();
		int userid = new Integer(baseFormProcessor.getSession().getAttribute("userid").toString()).intValue();		
		
		String messages = "";
		Connection conn = null;
		ResultSet rs = null;
		Statement stmt = null;
		DateConverter dateConv;
		try {
			conn = baseFormProcessor.getDefaultConnection(CLASS_ID, false);
			stmt = conn.createStatement();

			// Errmsg is reset up front because the final finally block calls toString on it, and
			// an empty value there makes the method return null.
			httpPageMap.put("Errmsg", "");

			// getReqParamVals gives "" for an absent parameter, so none of these strings is null.
			String uname = getReqParamVals(req, "UName");
			String passwd = getReqParamVals(req, "Password");
			String repasswd = getReqParamVals(req, "RePassword");
			String fname = getReqParamVals(req, "FirstName");
			String lname_mi = getReqParamVals(req, "MiddleInitial");
			String lname = getReqParamVals(req, "LastName");
			String emailid = getReqParamVals(req, "EmailAddress");
			String phno = getReqParamVals(req, "Phno");
			String pgno = getReqParamVals(req, "Pgno");
			String comments = getReqParamVals(req, "Comments");
			String mail_format = getReqParamVals(req, "mail_format");
			String time_zone = getReqParamVals(req, "time_zone");
			String epasswd = getReqParamVals(req, "EPasswd");
			String repasswd_encry = getReqParamVals(req, "REPasswd");
			// When neither password field is submitted, both are set to the same marker value. The
			// match check then passes, and later steps read the marker as "login password
			// unchanged" and skip the rule check. If only Password="abc" arrives, repasswd stays
			// "" and a mismatch is reported.
			if ((UnicodeHelper.getStringParameterValues(req, "Password") == null)
					&& (UnicodeHelper.getStringParameterValues(req, "RePassword") == null)) {
				passwd = "88888888";
				repasswd = "88888888";
			}
			// Uses the same approach for the electronic signature pair. Its marker skips the
			// signature rule check and, when saving, reuses the stored old password.
			if ((UnicodeHelper.getStringParameterValues(req, "EPasswd") == null)
					&& (UnicodeHelper.getStringParameterValues(req, "REPasswd") == null)) {
				epasswd = "77777777";
				repasswd_encry = "77777777";
			}
			// Defaults to "N". Any submitted value is kept as it is, but only "Y" selects the
			// image option further down.
			String chart_view = "N";
			if (UnicodeHelper.getStringParameterValue(req, "server_chart") != null) {
				chart_view = UnicodeHelper
						.getStringParameterValue(req, "server_chart");
			}

			String location = getReqParamVals(req, "location");
			String def_f_page = getReqParamVals(req, "def_f_page");
			Logger.debug(CLASS_ID, "def f page : " + def_f_page, null);
			String infoCenterFlag = getReqParamVals(req, "INFOCENTER_FLAG");
			String leftNavig = getReqParamVals(req, "LEFT_NAVIG");
			String profilepair = "";
			if (UnicodeHelper.getStringParameterValue(req, "profilepair") != null) {
				profilepair = getReqParamVals(req, "profilepair");
			}

			String ugid = "";
			ugid = getReqParamVals(req, "groupid");
			Logger.debug(CLASS_ID, "uname...." + uname, null);

			String userid_u = baseFormProcessor.getSession().getValue("userid").toString();

			String createdby = getReqParamVals(req, "createdby");
			String lastupdatedby = getReqParamVals(req, "lastupdatedby");
			String xml = getReqParamVals(req, "xml");
			// Adds a LEFT_NAVIG element to the submitted xml. An empty value or "N" gives N, and
			// any other value, such as "X", gives Y.
			if (leftNavig.equals("") || leftNavig.equals("N")) {
				xml = xml + "<LEFT_NAVIG>N</LEFT_NAVIG>";
			} else {
				xml = xml + "<LEFT_NAVIG>Y</LEFT_NAVIG>";
			}

			// createdby and lastupdated by
			httpPageMap.put("createdby", createdby);
			// The page shows the session user id as last updater, while the saved map takes
			// lastupdatedby from the request parameter.
			httpPageMap.put("lastupdatedby", "" + userid_u);
			Date sys_today_date_time = null;

			// Each call reads seven request fields named by prefix (day, month, year, hour,
			// minute, second, AM/PM) into a timestamp. Both dates are then formatted with the
			// pattern "MM dd yyyy H:mm" for saving.
			sys_today_date_time = DateConvFactory.getInstance()
					.fieldsToTimestamp("START_DAY", "START_MONTH", "START_YEAR", "START_HOUR",
							"START_MINUTE", "START_SECOND", "START_AMPM", req, httpPageMap);
			dateConv = DateConvFactory.getInstance();
			Date end_date = dateConv.fieldsToTimestamp("END_DAY", "END_MONTH", "END_YEAR",
					"END_HOUR", "END_MINUTE", "END_SECOND", "END_AMPM", req, httpPageMap);

			String start_date = DateUtils.formatDate(sys_today_date_time,"MM dd yyyy H:mm");
			String end_date_cal = DateUtils.formatDate(end_date,"MM dd yyyy H:mm");

			/* Validate INPUT FIELDS: */
			httpPageMap.put("Passwd_err", " ");
			httpPageMap.put("Email_err", " ");
			httpPageMap.put("EPasswd_err", "");
 
			// Password-match mode is looked up per enterprise, using the Entid already in the page
			// map. It turns on the checks that keep the login and signature passwords apart.
			boolean ismatch_passwd_mode = ValidateUser.getPasswordMatchFlag(conn,(String)httpPageMap.get("Entid"));
			boolean validate_email_err = false;
			boolean passwd_mismatch = false;
			boolean email_invalid = false;
			boolean passwd_rule_err = false;
			boolean epasswd_mismatch = false;
			boolean epswrd_eq_passwd = false;

			if (!(passwd.equals(repasswd))) {
				httpPageMap.put("Passwd_err", "*");
				passwd_mismatch = true;
			}
		
			// An empty address sets only validate_email_err, so the email_check text is not added
			// for it.
			if (emailid.length() == 0) {
				httpPageMap.put("Email_err", "*");
				validate_email_err = true;
			}
			// Only needs an "@" and a "." somewhere in the address. For example, "a@b" fails while
			// "a.b@c" passes.
			if ((emailid.length() > 0)&& ((emailid.indexOf("@") == -1) || (emailid.indexOf(".") == -1))) {
				httpPageMap.put("Email_err", "*");
				email_invalid = true;
				validate_email_err = true;
			}

			//Check has password matching is enabled, if so should not allow user to give login 
			//password as electronic signture password   
			if((ismatch_passwd_mode && passwd.equals(epasswd)&& passwd !=null && passwd.length()>0)){  
				  httpPageMap.put("EPasswd_err", "*");
				  epswrd_eq_passwd = true;
			  } 
		   	
			// Both comparisons below are skipped once a login/signature clash has already been
			// flagged. They compare Convertion.format output with the OLDPASSWD and ORIGINALPASSWD
			// page-map entries, so those entries must be in the same formatted form.
			if(!epswrd_eq_passwd){
			// Electronic signature password left unchanged: the new login password must not match OLDPASSWD
			if(ismatch_passwd_mode && epasswd.equals("77777777") &&(!passwd.equals("88888888"))&&
				 (((String) httpPageMap.get("OLDPASSWD")).equals(new String(Convertion.format(passwd))))){
		    	httpPageMap.put("Passwd_err", "*");
		    	epswrd_eq_passwd = true;
			}
			
    		// Only the electronic signature password changed: it must not match ORIGINALPASSWD
	    	if((ismatch_passwd_mode && !epasswd.equals("77777777") && passwd.equals("88888888") && 
					  ((new String(Convertion.format(epasswd))).equals((String) httpPageMap.get("ORIGINALPASSWD")))))
	        {
	    		httpPageMap.put("EPasswd_err", "*");
	    		epswrd_eq_passwd = true;
		   }
	   }
		
			//Check both electronic signature passwords are matching
			if (!(epasswd.equals(repasswd_encry))) {
				httpPageMap.put("EPasswd_err", "*");
				epasswd_mismatch = true;
			}
			// A second connection is borrowed only for the password-change permission check and is
			// returned in the finally block whatever happens. This path does not set
			// passwd_rule_err, so the rule checker below still runs.
			Connection myconn = null;
			try{
				myconn = baseFormProcessor.getDefaultConnection(CLASS_ID, false);
				Usersvalidate usv = new Usersvalidate();
				if (!usv.isPasswordChangeAllowed(myconn,userid,enid,baseFormProcessor.getResource(),getReqParamVals(req,"locale"),baseFormProcessor)) {
					httpPageMap.put("Passwd_err", "*");
					messages = messages + baseFormProcessor.getResource().getString("passwd_rule_err");
				}
			}catch(PasswordCheckException e3){
				httpPageMap.put("Passwd_err", "*");
				messages = messages +e3.getMessage();  
			}finally{
			  baseFormProcessor.returnConnection(myconn);				
			}

			// The checker is fetched from the controller under the name "Password Checker". When
			// it is absent, passwd_rule_err is set, which keeps the checkPassword call from
			// running.
			PasswordChecker pwdChecker = (PasswordChecker)((Dispatcher)(baseFormProcessor.servlet)).getController().getPrivateObject("Password Checker");
 		    if (pwdChecker == null){ 
			    httpPageMap.put("Passwd_err", "*");
				passwd_rule_err=true;
				messages =  messages + "Invalid configuration, no password checker defined.";
		    } 

			try {  
				// The rule check is applied only when a new login password was entered, meaning it
				// is not the unchanged marker. A null exception message falls back to the
				// passwd_rule_err resource text.
				if(!(passwd.equals("88888888")) && !passwd_rule_err){  
					pwdChecker.checkPassword(passwd,uname,entname); 
			 	}
			  }catch(PasswordCheckException e){
				  httpPageMap.put("Passwd_err", "*");
				  passwd_rule_err = true;
				  if (e.getMessage() != null)
						  messages = messages + e.getMessage() ;
				  else 
				  messages = messages + baseFormProcessor.getResource().getString("passwd_rule_err");
			}
			
			// The signature is checked only when it was changed, is non-empty, and the login
			// password passed its rules. Exceptions other than PasswordCheckException are only
			// logged and add no error text.
			if (!epasswd.equals("77777777") && epasswd.length()>0 && !passwd_rule_err){ 
				try {
					pwdChecker.checkDigitalSignature(epasswd,uname,entname);
			  }
	  		catch (PasswordCheckException ex) {  
		  				httpPageMap.put("EPasswd_err", "*");
						if(ex.getMessage()!=null)
		  					messages = messages+ex.getMessage();
						else
							messages=messages+ baseFormProcessor.getResource().getString("passwd_rule_err");
	  		 }catch(Exception e2){
		    
		  		Logger.error(CLASS_ID," Exception e= "+e2.getMessage(),null);
		
	 	    }
			}
			
			// Messages are chosen in priority order. First comes the empty/invalid group, with
			// mismatch and email details added. Otherwise the clash message is used, and otherwise
			// the signature mismatch. For example, an invalid email plus a signature mismatch
			// shows only the first group, although EPasswd_err still carries "*".
			if((validate_email_err || passwd_mismatch || email_invalid)){
				messages = messages + baseFormProcessor.getResource().getString("empty_invalid")+" ";
				if(passwd_mismatch )
					messages = messages + baseFormProcessor.getResource().getString("passwd_match") + " ";
			   if(email_invalid)
					messages = messages + baseFormProcessor.getResource().getString("email_check") + " ";
			}
			else if(epswrd_eq_passwd){
				messages =messages+baseFormProcessor.getResource().getString("epasswd_and_passwd_match") + " ";			 
			}
			else if((!epswrd_eq_passwd && epasswd_mismatch)){
				messages =messages+ baseFormProcessor.getResource().getString("epasswd_match") + " ";			 		
			}	   
		
			// Only one trailing space is removed. Texts from exceptions were appended with no
			// separator.
			if (messages.endsWith(" ")) {
				messages = messages.substring(0, messages.length() - 1);
				Logger.debug(CLASS_ID, "error msg...." + messages, null);
			}

			// These values are written back whether or not there are errors, so a rejected form
			// redisplays what the user typed.
			httpPageMap.put("Errmsg", messages);
			httpPageMap.put("PRF_MNG", "_on");
			httpPageMap.put("enterprisename", entname);
			httpPageMap.put("UName", uname);
			httpPageMap.put("Passwd", passwd);
			httpPageMap.put("RPasswd", repasswd);
			httpPageMap.put("FirstName", fname);
			httpPageMap.put("MiddleInitial", lname_mi);
			httpPageMap.put("LastName", lname);
			httpPageMap.put("Emailid", emailid);
			httpPageMap.put("locale", getReqParamVals(req, "locale"));
			httpPageMap.put("Phno", phno);
			httpPageMap.put("Pgno", pgno);
			httpPageMap.put("Comments", comments);
			httpPageMap.put("EPasswd", epasswd);
			httpPageMap.put("REPasswd", repasswd_encry);
			if (chart_view.equals("Y")) {
				httpPageMap.put("applet_check", "");
				httpPageMap.put("image_check", "checked");
			} else {
				httpPageMap.put("applet_check", "checked");
				httpPageMap.put("image_check", "");
			}
			// A flag other than "", "Y" or "N" sets neither radio key.
			if (!infoCenterFlag.equals("")) {
				if (infoCenterFlag.equals("Y")) {
					httpPageMap.put("INFOCENTER_FLAG_Y", "checked");
					httpPageMap.put("INFOCENTER_FLAG_N", "");
				} else if (infoCenterFlag.equals("N")) {
					httpPageMap.put("INFOCENTER_FLAG_N", "checked");
					httpPageMap.put("INFOCENTER_FLAG_Y", "");
				}
			}
			if (!leftNavig.equals("")) {
				if (leftNavig.equals("Y")) {
					httpPageMap.put("LEFT_NAVIG_Y", "checked");
					httpPageMap.put("LEFT_NAVIG_N", "");
				} else if (leftNavig.equals("N")) {
					httpPageMap.put("LEFT_NAVIG_N", "checked");
					httpPageMap.put("LEFT_NAVIG_Y", "");
				}
			}

			httpPageMap.put("location", location);

			// Request date fields are copied into the page map, and dateToHtml then rebuilds the
			// START and END controls from them.
			DateUtils.reqToFields(req, "START", httpPageMap);;
			dateConv.dateToHtml(".START_DATE","START", httpPageMap);
			DateUtils.reqToFields(req, "END", httpPageMap);;
			dateConv.dateToHtml(".END_DATE","END", httpPageMap);

			String mformatcode = "";
			// The submitted format is matched case-insensitively against meaning. The matching
			// entry has " selected" appended to its code, and that code becomes mformatcode. With
			// no match, mformatcode stays "".
			String mformatquery = "select meaning,lookup_code from si_lookups where upper(lookup_type)='REPORT_FORMAT'";
			rs = stmt.executeQuery(mformatquery);
			Vector mformats = new Vector();

			while (rs.next()) {
				HashMap map = new HashMap();
				if (rs.getString("meaning").equalsIgnoreCase(mail_format)) {
					map.put("format", rs.getString("meaning"));
					map.put("selected", rs.getString("lookup_code") + " " + "selected");
					mformatcode = rs.getString("lookup_code");
					Logger.debug(CLASS_ID, "reportformatcode...." + mformatcode, null);
				} else {
					map.put("format", rs.getString("meaning"));
					map.put("selected", rs.getString("lookup_code"));
				}
				mformats.add(map);
			}
			HashMap[] mformatsarray = new HashMap[mformats.size()];
			mformats.copyInto(mformatsarray);
			httpPageMap.put("mformats", mformatsarray);
			rs.close();

			String timezoneid = "";
				// Each option is shown as "code - description" and must equal the submitted
				// time_zone exactly to be selected. On a match, PROFILE_TZ in the session is
				// updated at once, even if validation fails later.
				String query = "select timezone_id, code, description from si_timezones_v";
				rs = stmt.executeQuery(query);
				Vector timezones = new Vector();
				while (rs.next()) {
					HashMap map = new HashMap();
					String tzoneid = rs.getString("code") + " - " + rs.getString("description");
					if ((tzoneid != null) && (tzoneid.equals(time_zone))) {
						map.put("zone", rs.getString("code") + " - " + rs.getString("description"));
						map.put("selected", rs.getString("timezone_id") + " " + "selected");
						timezoneid = rs.getString("timezone_id");
						Logger.debug(CLASS_ID, "timezone...." + time_zone, null);
						if (timezoneid != null)
							baseFormProcessor.getSession().putValue("PROFILE_TZ", timezoneid);
					} else {
					    map.put("zone", rs.getString("code") + " - " + rs.getString("description"));
						map.put("selected",rs.getString("timezone_id"));
					}
					timezones.add(map);
				}
			

			HashMap[] timezonesarray = new HashMap[timezones.size()];
			timezones.copyInto(timezonesarray);
			httpPageMap.put("tzones", timezonesarray);
			rs.close();
			// The profile is saved only when validation produced no error text.
			if (httpPageMap.get("Errmsg").toString().length() == 0) {
				Logger.debug(CLASS_ID, "timezone...." + time_zone, null);
				Logger.debug(CLASS_ID, "reportformatcode...." + mformatcode, null);				
				HashMap hashmap = new HashMap();
				hashmap.put("Enterprise_name", entname);
				hashmap.put("Userid", userid_u);
				hashmap.put("LastName", lname);
				hashmap.put("MiddleInitial", lname_mi);
				hashmap.put("FirstName", fname);
				hashmap.put("EmailAddress", emailid);
				hashmap.put("PagerNumber", pgno);
				hashmap.put("PhoneNumber", phno);
				hashmap.put("UserName", uname);
				hashmap.put("Password", passwd);
				hashmap.put("TimeZone", timezoneid);
				hashmap.put("Report_Format", mformatcode);
				hashmap.put("StartDate", start_date);
				hashmap.put("EndDate", end_date_cal);
				hashmap.put("Comments", comments);
				hashmap.put("createdby", createdby);
				hashmap.put("locale", getReqParamVals(req, "locale"));
				hashmap.put("lastupdatedby", lastupdatedby);
				hashmap.put("xml", xml);
				// A trailing space is always added to profilepair, including when it is empty.
				hashmap.put("profilepair", profilepair + " ");
				hashmap.put("ugid", ugid);
				hashmap.put("server_chart", chart_view);
				
				// An unchanged signature is saved with ChangePasswdType "1". Its value comes from
				// the session entry OldPasswd_<userid> when present, and otherwise from the
				// database. An empty signature is saved as the login-password marker value.
				// ChangePasswdType is set only in the unchanged case.
				if (epasswd.equals("77777777")) {
					String oldpassword = (String)baseFormProcessor.getSession().getValue("OldPasswd_" + userid_u);
					hashmap.put("ChangePasswdType", "1");
					if (oldpassword != null)
						hashmap.put("EPasswd", oldpassword);
					else
						hashmap.put("EPasswd", Usersvalidate.getUserPasswd(conn,userid_u));
				}
				else{
					if ((epasswd != null) && (epasswd.length() == 0))
						hashmap.put("EPasswd", "88888888");
					else
						hashmap.put("EPasswd", epasswd);
				}
				hashmap.put("location", location);	
				// An empty default first page is saved as "1".
				if (def_f_page.equals("")) {
					hashmap.put("DEFAULT_FIRST_PAGE", "1");
				} else {
					hashmap.put("DEFAULT_FIRST_PAGE", def_f_page);
				}

				// The flag is reduced to two values: "" or "N" gives N, and anything else gives Y.
				if (infoCenterFlag.equals("") || infoCenterFlag.equals("N")) {
					hashmap.put("INFOCENTER_FLAG", "N");
				} else {
					hashmap.put("INFOCENTER_FLAG", "Y");
				}

				hashmap.put("errorcode", "0");
				hashmap.put("errormsg", " ");

				Createmyprofile createmyprofile = new Createmyprofile();
				createmyprofile.serve(hashmap, baseFormProcessor);

				// Text returned by Createmyprofile replaces Errmsg. A non-empty result there keeps
				// the map as the return value, so the save errors are shown.
				messages = createmyprofile.getMessages();
				if (messages != null) {
					Logger.debug(CLASS_ID, " mess......" + messages, null);
					httpPageMap.put("Errmsg", messages);
				}
			}
		} catch (SQLException e) {
			// The exception object itself is stored. Its toString always contains at least the
			// class name, so Errmsg is never empty afterwards and the map is returned rather than
			// null.
			httpPageMap.put("Errmsg", e);
			Logger.error(CLASS_ID, "doMyprofilevalidate  SQLException", e);
		} catch (Exception e) {
			httpPageMap.put("Errmsg", e);
			Logger.error(CLASS_ID, "doMyprofilevalidate  Exception", e);
		} finally {
			// The main connection is returned first. The statement and result set are then closed
			// in nested blocks, so a failure closing one still tries the next and still reaches
			// the null-return decision.
			baseFormProcessor.returnConnection(conn);
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception sqlex) {
				Logger.error(CLASS_ID, "doMyprofilevalidate", sqlex);
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
				} catch (Exception sqlex) {
					Logger.error(CLASS_ID, "doMyprofilevalidate", sqlex);
				} finally {
					// no error message means success, signalled by returning null
					if (httpPageMap.get("Errmsg").toString().length() == 0) {
						httpPageMap = null;
					}
				}
			}
		}
		return httpPageMap;
	}

	/**
	 * Returns the first submitted value of the parameter, or "" when it is absent. Any further
	 * values with the same name are ignored.
	 */
	public String getReqParamVals(HttpServletRequest req, String param) {
		String value = "";
		String values[] = UnicodeHelper.getStringParameterValues(req, param);
		if (values != null)
			value = values[0];
		return value;
	}

}
