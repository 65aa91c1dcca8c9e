/*
 * Checked exception for a failed sign-on, carrying a negative numeric reason code and an optional
 * redirect URL. An explicit message always takes precedence; without one, getMessage maps the code
 * to fixed English text. toString combines the code, the message and the URL.
 */
package com.fendatix.systemi.sql;

public class SignonException extends Exception {

  public static final int INVALID_ENTERPRISE        = -1;

  public static final int INVALID_USER              = -2;

  public static final int INVALID_PASSWORD          = -3;

  public static final int SIGNON_ATTEMPTS_EXCEEDED  = -4;

  public static final int ACCOUNT_DISABLED          = -5;

  public static final int PASSWORD_EXPIRED          = -6;

  public static final int LICENSE_VIOLATION         = -7;

  /**
   * Both this constant and USER_ALREADY_SIGNON are -8, so they cannot be told apart by code, and
   * getMessage has no text for -8.
   */
  public static final int USER_ALREADY_SIGNED       = -8;

  public static final int USER_ALREADY_SIGNON       = -8;

  public static final int USER_GROUP_DISABLED       = -9;

  public static final int OTHER_ERROR               = -10;

  public static final int INVALID_EXT_USER          = -11;

  public static final int SIGNATURE_EXPIRED         = -12;

  public static final int INVALID_SIGNON_TOKEN      = -13;

  public static final int UPGRADE_PROTOCOL          = -14;

  public static final int PASSWORD_SIGNATURE_EXPIRED = -15;

  public static final int LDAP_SERVER_ERROR          = -16;


  /**
   * Set by every constructor and returned unchanged by getErrorCode; callers compare it with the
   * constants above.
   */
  protected int code;

  /**
   * Set only by the three-argument constructor, so it stays null when either shorter constructor
   * is used.
   */
  protected String redirectUrl;

  public SignonException(String message, int code, String redirectUrl) {
    this(message, code) ;
   	this.redirectUrl = redirectUrl;
  }

  public SignonException(String message, int code) {
    super(message) ;
    this.code = code;
  }

  /**
   * No message is passed to Exception here, so getMessage always falls back to the code table for
   * this constructor.
   */
  public SignonException(int code) {
    this.code = code;
  }

  /**
   * No localization happens here: the result is exactly getMessage.
   */
  public String getLocalizedMessage() {
    return getMessage();
  }

  /**
   * Codes with no case (-8, -10, -14, -15, -16 or any unlisted value) give an empty string, not
   * null. For example, new SignonException(-3).getMessage() returns "Invalid password", but new
   * SignonException(-10).getMessage() returns "".
   */
  public String getMessage() {
    if ( super.getMessage() != null ) {
	    return super.getMessage() ;
	  }
		switch(code) {
  		case SignonException.INVALID_ENTERPRISE: return "Invalid enterprise name";
  		case SignonException.INVALID_USER: return "Invalid login name";
  		case SignonException.INVALID_PASSWORD: return "Invalid password";
  		case SignonException.SIGNON_ATTEMPTS_EXCEEDED: return "Too many attempts to sign on";
  		case SignonException.ACCOUNT_DISABLED: return "Account suspended";
  		case SignonException.PASSWORD_EXPIRED: return "Password expired";
  		case SignonException.LICENSE_VIOLATION: return "License violation";
  		//USER_ALREADY_SIGNON == -8 see above
  		case SignonException.USER_GROUP_DISABLED: return "User group disabled";
  		case SignonException.INVALID_EXT_USER: return "Invalid external user";
  		case SignonException.SIGNATURE_EXPIRED: return "Signature expired";
  		case SignonException.INVALID_SIGNON_TOKEN: return "Invalid single sign on token";
	    }
		return "";
  }

  public int getErrorCode() {
    return this.code;
  }

  public String getRedirectUrl() {
    return this.redirectUrl;
  }

  /**
   * Because getLocalizedMessage equals getMessage, the text appears twice; new SignonException(-3)
   * prints "Signon exception -3 Invalid password (Invalid password) to null".
   */
  public String toString(){
    return"Signon exception "+code+" "+getMessage()
      +" ("+getLocalizedMessage()+") to "+redirectUrl;
  }
}
