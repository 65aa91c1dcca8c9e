/*
 * Holds one notification recipient: their identity, address, preferred report format, pager number
 * and language settings. It implements NLSHolder by returning the stored locale and time zone. All
 * fields are public and set only in the constructor.
 */
package com.fendatix.systemi.mail;

import com.fendatix.systemi.interfaces.NLSHolder;

import java.util.Locale;
import java.util.TimeZone;

/***
 * Class that defines a recipient.
 */
public class Recipient implements NLSHolder{
    //Data members
    public int userId;
    public String userName;
    public int enterpriseId;
    public int userGroupId;
    public String eAddress;
    public String firstName;
    public String lastName;
    public String reportFormat;
    public String pagerNumber;
    public Locale locale;
    public TimeZone timezone;
    public int localeId;
    public String langCode; //The language code.
    public String charset; // the locale's charset.

    /**
     * Constructor
     */
    public Recipient(int userId, String userName, String firstName, String lastName,
            String reportFormat, String eAddress, int userGroupId, String PagerNumber,
            int enterpriseId, Locale locale,TimeZone timeZone, int localeId, String langCode,String charset){
        // The parameter order differs from the field order. reportFormat comes before eAddress,
        // and enterpriseId follows PagerNumber, so callers must pass arguments by position with
        // care.
        this.userId = userId;
        this.userName = userName;
        this.enterpriseId = enterpriseId;
        this.userGroupId = userGroupId;
        this.eAddress = eAddress;
        this.firstName = firstName;
        this.lastName = lastName;
        this.reportFormat = reportFormat;
        this.pagerNumber = PagerNumber;
        this.locale = locale;
        this.timezone = timeZone;
        this.localeId = localeId;
        this.langCode = langCode;
        this.charset = charset;

    }
	public Locale getLocale(){
		return this.locale;
	}


    public TimeZone getTimeZone(){
        return this.timezone;
    }

    /**
     * Produces text such as "User jdoe(42) jdoe@host", with null shown as "null".
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("User").append(" ")
            .append(userName).append('(')
            .append(userId).append(')').append(" ")
            .append(eAddress);

        return buffer.toString();
    }// end of toString
}
