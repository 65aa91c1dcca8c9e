/*
 * Holds one user's id, login name, first and last name, email address, last login time, locale and
 * timezone. getFullName joins the two name parts, and toMap exposes all fields plus that full name
 * under map keys.
 */
package com.fendatix.systemi.ext.bean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class DisabledUserDataBean implements Serializable {
	static final long serialVersionUID = -3629846426498907249L;
	
	private int _userId;
    private String _userName;
    private String _firstName;
    private String _lastName;
    private String _emailAddress;
    private Timestamp _lastLoginTime;
    private String _locale;
    private String _timezone;

    public DisabledUserDataBean() {
    }

    public DisabledUserDataBean(final int userId, final String userName, final String firstName,
                                final String lastName, final String emailAddress,
                                final Timestamp lastLoginTime, final String locale, final String timezone) {
        _userId = userId;
        _userName = userName;
        _firstName = firstName;
        _lastName = lastName;
        _emailAddress = emailAddress;
        _lastLoginTime = lastLoginTime;
        _locale = locale;
        _timezone = timezone;
    }

    public int getUserId() {
        return _userId;
    }

    public void setUserId(int userId) {
        _userId = userId;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getFirstName() {
        return _firstName;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public String getLastName() {
        return _lastName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    /**
     * StringBuffer.append writes a null String as "null", so a missing part shows up literally.
     * First name "Ann" with a null last name gives "Ann null".
     */
    public String getFullName() {
        return new StringBuffer().append(_firstName).append(" ").append(_lastName).toString();
    }

    public String getEmailAddress() {
        return _emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        _emailAddress = emailAddress;
    }

    public Timestamp getLastLoginTime() {
        return _lastLoginTime;
    }

    public void setLastLoginTime(Timestamp lastLoginTime) {
        _lastLoginTime = lastLoginTime;
    }

    public String getLocale() {
        return _locale;
    }

    public void setLocale(String locale) {
        _locale = locale;
    }

    public String getTimezone() {
        return _timezone;
    }

    public void setTimezone(String timezone) {
        _timezone = timezone;
    }

    /**
     * Nine keys are stored. The initial capacity of 6 is only a sizing hint, and HashMap grows as
     * entries are added. Locale and timezone use "user"-prefixed keys, which keeps them apart from
     * the "entLocale" key that DisableUsersDataBean.toMap puts on the enclosing map.
     */
    public Map toMap() {
        Map ret = new HashMap(6);

        ret.put("userId", new Integer(_userId));
        ret.put("userName", _userName);
        ret.put("firstName", _firstName);
        ret.put("lastName", _lastName);
        ret.put("fullName", getFullName());
        ret.put("emailAddress", _emailAddress);
        // Stored as the Timestamp object itself, unformatted; it may be null.
        ret.put("lastLoginTime", _lastLoginTime);
        ret.put("userLocale", _locale);
        ret.put("userTimezone", _timezone);

        return ret;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("DisabledUserDataBean{")
          .append("_userId=").append(_userId)
          .append(", _userName='").append(_userName).append("'")
          .append(", _firstName='").append(_firstName).append("'")
          .append(", _lastName='").append(_lastName).append("'")
          .append(", _emailAddress='").append(_emailAddress).append("'")
          .append(", _lastLoginTime=").append(_lastLoginTime)
          .append(", _locale=").append(_locale)
          .append(", _timezone=").append(_timezone)
          .append("}");

        return sb.toString();
    }
}
