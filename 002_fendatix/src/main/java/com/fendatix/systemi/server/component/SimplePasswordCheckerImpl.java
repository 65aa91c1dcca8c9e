/*
 * Rejects passwords and digital signatures that are shorter than six characters after trimming,
 * contain a space, or equal the enterprise name ignoring case. The two public methods differ only
 * in which message keys they use.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.server.common.Controller;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A simple implementation of the PasswordChecker interface.
 * No customizable checks, just a few predefined rules.
 */
public class  SimplePasswordCheckerImpl implements  PasswordChecker {

  public  SimplePasswordCheckerImpl() {
  }  
    
  public void checkPassword(String password, String user, String enterprise  ) throws PasswordCheckException {
    check(password, enterprise, true);
  }
  
  public void checkDigitalSignature(String password, String user, String enterprise ) throws PasswordCheckException  {
   check(password, enterprise, false);
  }
  
  /**
   * Example: a password of abc padded with spaces trims to length 3 and is too short, while abcdef
   * followed by a space passes the length test but fails on the space. A null password counts as
   * too short, and a null enterprise never matches.
   */
  private void check(String password, String enterprise, boolean isPassword) throws PasswordCheckException 
  {

    if ( password == null || password.trim().length() < 6 )
      throw new PasswordCheckException( getMessage( isPassword? TOO_SHORT : TOO_SHORT_SIGNATURE ) );
    if ( ( password.indexOf(' ') ) >= 0 )
      throw new PasswordCheckException( getMessage( isPassword? BLANKS: BLANKS_SIGNATURE) );
    if ( password.equalsIgnoreCase( enterprise ) )
      throw new PasswordCheckException( getMessage( isPassword?  ENTERPRISE: ENTERPRISE_SIGNATURE ) );
    
    return;
  }
  
  /**
   * Fetches the bundle on every call without caching; when there is none, the key itself becomes
   * the message.
   */
  protected String getMessage( String id )
  {
      ResourceBundle rb = Controller.getResourceBundle( this, Locale.getDefault() );
      if ( rb != null )
          return rb.getString( id );
      else
          return id;
  }
  
  
    protected static String TOO_SHORT = "too_short";
    protected static String BLANKS = "blanks";
    protected static String ENTERPRISE = "enterprise";
    
    protected static String TOO_SHORT_SIGNATURE = "too_short_signature";
    protected static String BLANKS_SIGNATURE = "blanks_signature";
    protected static String ENTERPRISE_SIGNATURE = "enterprise_signature";
}
