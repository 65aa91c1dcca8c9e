/*
 * Provides the shared JavaMail session and the helpers used to build notification emails. A static
 * initializer builds one session from the system properties; getSession hands it out, and setDebug
 * changes that same object for every caller. Senders fill a labels map, by copying a resource
 * bundle with loadAllResourceBundleLabelsToHashMap and adding logo entries with addLogoImages,
 * then pass it to getEmailContent, which renders a template from the "email/" folder. The other
 * members are standalone helpers: getFullName looks up a user's display name, and the rest split
 * comma lists, quote SQL literals, parse raw messages and localize interval units.
 */
package com.fendatix.systemi.mail;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.TemplateUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Exposed utilities
 */
public final class MailUtilities {

  /**
   * Stays null if the lookup in the static initializer throws, and getSession then returns null.
   */
  protected static Session session = null;
  private final static String CLASS_ID = "MailUtilities";
  private static final  String  EMAIL_TEMPLATE_FOLDER_NAME = "email/";
  private static String PWD_PROPS_INT_UNITS_RB_SECONDS =  "password.props.interval.units.seconds";
  private static String PWD_PROPS_INT_UNITS_RB_MINUTES =  "password.props.interval.units.minutes";
  private static String PWD_PROPS_INT_UNITS_RB_HOURS =  "password.props.interval.units.hours";
  private static String PWD_PROPS_INT_UNITS_RB_DAYS =  "password.props.interval.units.days";

  static {
    try {

      // getDefaultInstance returns the JVM-wide default session, so mail settings such as the SMTP
      // host are taken from system properties (for example -D options) when the first caller
      // creates it.
      session = Session.getDefaultInstance(System.getProperties(), null);

    } catch (Exception ex) {
      Logger.error(CLASS_ID, "Get mail session exception.",ex);
    }

  }


  /**
   * Return a new session we got from the Java Mail API.
   */
  public final static Session getSession() {
    return session;
  }

  /**
   * Set debugging
   */
  public static void setDebug(boolean newDebug) {
    // Changes the one shared session, so debug output then appears for every message sent through
    // getSession.
    session.setDebug(newDebug);
  }

  /**
   * Maps the interval unit codes "1" to "4" to the localized seconds, minutes, hours or days label
   * from the "Getcreatecompany" bundle. Any other code, including null, gives null.
   */
  public static String getUnitString(String code , String localeString) {
  	
	ResourceBundle emailArgumentsRB = com.fendatix.systemi.server.common.Controller.getResourceBundle("Getcreatecompany",
                                    AroundString.localeFromString(localeString));
	if("1".equals(code)){
		return emailArgumentsRB.getString(PWD_PROPS_INT_UNITS_RB_SECONDS);
	}
	else if ("2".equals(code)){
		return emailArgumentsRB.getString(PWD_PROPS_INT_UNITS_RB_MINUTES);
	}
	else if("3".equals(code)){
		return emailArgumentsRB.getString(PWD_PROPS_INT_UNITS_RB_HOURS);
	}
	else if("4".equals(code)) {
	
		return emailArgumentsRB.getString(PWD_PROPS_INT_UNITS_RB_DAYS);
	}
	return null;
  	
  }

  /**
   * Returns the text before the first comma, or "" when there are no tokens. StringTokenizer skips
   * empty tokens, so "a,b,c" gives "a" and ",,a" gives "a".
   */
  public static String getFirstToken(String str) {
    String tempStr = new String("");
    StringTokenizer tempStrTok = new StringTokenizer(str, ",");
    if (tempStrTok.countTokens() > 0)
    tempStr = tempStrTok.nextToken();
    return(tempStr);
  }


  /**
   * Drops the first token and returns the rest, each with a leading comma: "a,b,c" gives ",b,c",
   * and "a,,b" gives ",b". With fewer than two tokens it returns "".
   */
  public static String getRemainingTokens(String str) {
    String tempStr = new String("");
    StringTokenizer tempStrTok = new StringTokenizer(str, ",");
    if (tempStrTok.countTokens() >= 2) {
      tempStrTok.nextToken();
      tempStr = new String("");
      while(tempStrTok.hasMoreTokens())
         tempStr = tempStr + "," + tempStrTok.nextToken();
    }
    return(tempStr);
  }

  /**
   * Parses raw MIME bytes against the given session. Any parse error is logged, and null is
   * returned.
   */
  public static MimeMessage getMimeMessage(byte bytes[], Session session) {

    MimeMessage message = null;
    try {
      ByteArrayInputStream bins = new ByteArrayInputStream(bytes);
      message = new MimeMessage(session, bins);
    } catch (Exception ex) {
      Logger.error(CLASS_ID, "Get mime message exception.", ex);
    }
    return message;
  }

  /**
   * Special routine that puts quotes around a string value to correct for
   * the case where the string may have a single quote in it.
   */
  public static String getQuotedString(String input) {
    StringBuffer sb = new StringBuffer();
    sb.append("'");
    // Doubles each single quote, so O'Neil becomes 'O''Neil'. For null input the ternary yields a
    // null String, which StringBuffer appends as the text "null", so the result is 'null'.
    sb.append(input != null ? input.replaceAll("'", "''") : null);
    sb.append("'");
    return sb.toString();

  } // getQuotedString

	public static void loadAllResourceBundleLabelsToHashMap(HashMap labelsMap, ResourceBundle resourceBundle){
		// getKeys also lists the keys of parent bundles, so inherited labels are copied too.
		// Existing map entries with the same key are overwritten.
		for (Enumeration e = resourceBundle.getKeys(); e.hasMoreElements();){
			String key = (String) e.nextElement();
			String value = resourceBundle.getString(key);
			labelsMap.put(key, value);
		}
	}
	
	
	public static String  getEmailContent(String templateFileName, String localeString, Map labelsMap, TimeZone timeZone ) throws IOException {
		// The adapter is chosen by the bare file name, but the template is read from "email/" plus
		// that name. Map values are exposed under the root name "TEMPLATEROOT", and dates use the
		// given locale and time zone.
		return TemplateUtils.getTemplateAdapter(templateFileName).generateResult((EMAIL_TEMPLATE_FOLDER_NAME + templateFileName), "TEMPLATEROOT", labelsMap, null, null, AroundString.localeFromString(localeString), timeZone);

	}


	/**
	 * Returns "first last", preferring the translated row for locale_id in SI_USERS_TL. It falls
	 * back to SI_USERS when there is no such row or the name is blank.
	 */
	public static String getFullName(Connection con ,int id ,int locale_id){
		 Statement stmt = null;
		 ResultSet rset = null;
      	String name = null;
		try {
				 stmt =con.createStatement();
						//Getting the user full name
						
			//Querying the tl table first.
					rset =stmt.executeQuery("SELECT FIRST_NAME" +
			", LAST_NAME " +
			"  FROM SI_USERS_TL WHERE USER_ID ="+id+ " AND LOCALE_ID="+locale_id);
			 if (rset.next()) {
					 name = rset.getString(1) +" "+  rset.getString(2);
 			}
			
			if( name == null || name.trim().length() == 0 ){
				//querying the non-translated table
				SQLHelper.closeResultSet(rset);
				rset = null;
					rset =stmt.executeQuery("SELECT FIRST_NAME" +
					", LAST_NAME " +
					"  FROM SI_USERS WHERE USER_ID ="+id);
					 if (rset.next()) {
					 		name = rset.getString(1) +" "+  rset.getString(2);
		 		}
		
		 	}
		}
		catch (Exception ex) {
					Logger.error(CLASS_ID, "Error while getting an Admin Name",null);
			} finally {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(stmt);
			}


		// Null when neither table has a row for the user or a query throws; the exception is
		// logged without its cause.
		return name;
	}
	

	
	public static void addLogoImages(ResourceBundle emailArgsRB,HashMap labelsMap){
		String IMGROOT_URL = Controller.getProperties().getProperty("IMGROOT");
		if(IMGROOT_URL==null) {
			IMGROOT_URL="http://images.example/images/"; //$NON-NLS-1$
		} else {
			// Appends a missing trailing slash so the bundle paths join cleanly: "imgs" becomes
			// "imgs/", and "imgs/" is left as it is.
			int len = IMGROOT_URL.length();
			char ch = IMGROOT_URL.charAt(len -1);
			if('/' != ch ) {
				IMGROOT_URL=IMGROOT_URL+"/";
			}
		}
		
		labelsMap.put("label.logo_image",  IMGROOT_URL + emailArgsRB.getString("label.logo_image") );
		labelsMap.put("label.width", emailArgsRB.getString("label.width") );
		labelsMap.put("label.height", emailArgsRB.getString("label.height") );
		
		labelsMap.put("label.logo_text" , emailArgsRB.getString("label.logo_text") );
		labelsMap.put("label.left_image", IMGROOT_URL + emailArgsRB.getString( "label.left_image") );
		labelsMap.put("label.right_image", IMGROOT_URL + emailArgsRB.getString("label.right_image") );
		// This key starts with a dot, unlike the "label." keys above, so templates must refer to
		// it that way.
		labelsMap.put(".COPYRIGHT" , EmailTask.COPYRIGHT_INFO);
	}

}
