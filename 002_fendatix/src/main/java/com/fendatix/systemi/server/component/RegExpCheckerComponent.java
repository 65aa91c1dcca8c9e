/*
 * Checks passwords and digital signatures against an optional length range and an optional regular
 * expression, both read at init. init parses MINLENGTH and MAXLENGTH into int fields, using -1 for
 * not set, and keeps MATCHPATTERN as given. checkPassword and checkDigitalSignature share one
 * check that differs only in the localized word placed in its messages. Messages come from a
 * resource bundle per default locale, cached in a static map shared by all instances. init must
 * run before any check, because until then both limits are 0 and the pattern is null.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Implementation of the password checker interface.
 * In all errors, it throws a PasswordCheckException with the appropriate message.
 * The values to check:
 * The minimum length: MINLENGTH property.
 * The maximum length: MAXLENGTH property.
 * The allowed/excluded  characters combination:  MATCHPATTERN property.
 */
public class RegExpCheckerComponent extends ComponentBase implements PasswordChecker {

    
    public void init( Properties properties, Object serverController )
    {
        String minimumLength = properties.getProperty( MINLENGTH_PROPERTY_NAME );
         
        // A non-numeric value throws NumberFormatException out of init. A configured -1 equals
        // no_VALUE_SET and therefore means no limit.
        _minLength = (minimumLength != null && minimumLength.length() > 0) ? new Integer( minimumLength ).intValue() : no_VALUE_SET;


        String maximumLength = properties.getProperty(MAXLENGTH_PROPERTY_NAME);

        _maxLength = (maximumLength != null && maximumLength.length() > 0) ? new Integer( maximumLength ).intValue() : no_VALUE_SET;


        // Example: MINLENGTH 10 with MAXLENGTH 8 clears both limits, leaving only the pattern to
        // check.
        if( _minLength != no_VALUE_SET && _maxLength != no_VALUE_SET && _minLength > _maxLength )
        {
            Logger.warning( CLASS_ID, "Value for the minimum length is larger than maximum length. Checker will allow passwords of any length that matches the expression", null );
            _maxLength = no_VALUE_SET;
            _minLength = no_VALUE_SET;
        }

        _regExp = properties.getProperty( REGEXP_PROPERTY_NAME );
        // A missing or empty pattern is kept as is, and check skips the pattern test in both
        // cases.
        if (_regExp ==null || _regExp.length() <= 0 )
        {
            Logger.warning( CLASS_ID, "Value for the MatchExpression is not provided or empty. Checker will allow passwords that matches the length restrictions", null );
        }

        
        return;
    }


    public void checkPassword(String password, String loginName, String enterprise ) throws PasswordCheckException
    {
        check( password, true);
    }

    public void checkDigitalSignature(String password, String loginName, String enterprise ) throws PasswordCheckException
    {
        check( password, false);
    }
    
    
    /**
     * Tests run in order (minimum length, maximum length, then pattern) and the first failure
     * throws. A null password throws NullPointerException at the length call. Example with only
     * MINLENGTH 8: a 5-character password gets the short_or_large text filled with the word, the
     * larger text and 8.
     */
    private void check(String password, boolean isPassword ) throws PasswordCheckException
    {
    	
        String message = (isPassword)? getMessage(_PASSWORD): getMessage(_SIGNATURE);
         
        
            
            int passwordlength = password.length();
            // With both limits set, either failing bound gives the length_doesnt_match text with
            // both numbers. For example, a 13-character password under limits 8 and 12 gets 8 and
            // 12.
            if (_minLength != no_VALUE_SET && passwordlength < _minLength){
                Logger.debug(CLASS_ID, "Password length is less than " + _minLength + " characters", null, null);
                
                // if we dont have _maxLength set we want to have String like "xxxxx must be at least xx characters long" otherwise more complicated one
                if (_maxLength == no_VALUE_SET)
                    throw new PasswordCheckException( MessageFormat.format(getMessage( SMALLER_OR_LARGER),
                                                                            message,
                                                                            getMessage(LARGER),
                                                                            new Integer(_minLength)) );
                else                                      
                    throw new PasswordCheckException(MessageFormat.format(getMessage(LENGTH_DOESNT_MATCH),
                                                                          message,
                                                                          new Integer(_minLength),
                                                                          new Integer(_maxLength))); 
            }
            else 
                if (_maxLength != no_VALUE_SET && passwordlength > _maxLength){
                    Logger.debug(CLASS_ID, "Password length is greater than " + _maxLength + " characters", null, null);
                
                    // if we dont have _minLength set we want to have String like "xxxxx must be at most xx characters long" otherwise more complicated one
                    if (_minLength == no_VALUE_SET)
                        throw new PasswordCheckException(
                                                MessageFormat.format(getMessage(SMALLER_OR_LARGER),
                                                                     message,
                                                                     getMessage(SMALLER),
                                                                     new Integer(_maxLength)) );
                    else
                        throw new PasswordCheckException(MessageFormat.format(getMessage(LENGTH_DOESNT_MATCH),
                                                                              message,
                                                                              new Integer(_minLength),
                                                                              new Integer(_maxLength)));
                }
            
                if (_regExp != null && _regExp.length() > 0 ){
                    // String.matches requires the whole password to match, so with the pattern
                    // [a-z]+ the value abc1 fails.
                    if(!password.matches(_regExp)){
                        
                        Logger.debug(CLASS_ID, "Password does not match the regular expression " + _regExp, null, null);
                        throw new PasswordCheckException(MessageFormat.format(getMessage(PATTERN_DOESNT_MATCH),message));
                    }
                }
        
        return;
    }

    
   
   /**
    * Looks up the bundle for the default locale and loads it from the Controller on first use. A
    * null bundle is stored too but reads back as null, so loading is retried on every call and the
    * key itself is returned as the text. rb.getString throws MissingResourceException for a key
    * the bundle lacks.
    */
   private String getMessage(String str)
   {
       ResourceBundle rb   = (ResourceBundle) rbs.get( Locale.getDefault().toString() );
       if ( rb == null ) {
           rb = Controller.getResourceBundle( this, Locale.getDefault() );
           rbs.put( Locale.getDefault().toString(), rb );
       }
          
       return rb != null ? rb.getString( str ) : str;
             
   }
   
   private static final String CLASS_ID = "RegExpCheckerComponent";
   private static final String MINLENGTH_PROPERTY_NAME = "MINLENGTH";
   private static final String MAXLENGTH_PROPERTY_NAME = "MAXLENGTH";
   private static final String REGEXP_PROPERTY_NAME = "MATCHPATTERN";
   /**
    * Marks a length limit as not configured.
    */
   private static final int no_VALUE_SET = -1;
   private static final String _PASSWORD = "password";
   private static final String _SIGNATURE = "signature";

   /**
    * Resource keys for the message patterns; every pattern takes the word from _PASSWORD or
    * _SIGNATURE as its first argument.
    */
   private static final String SMALLER_OR_LARGER = "short_or_large";
   private static final String LARGER = "larger";
   private static final String SMALLER = "smaller";
   private static final String LENGTH_DOESNT_MATCH = "length_doesnt_match";
   private static final String PATTERN_DOESNT_MATCH = "pattern_doesnt_match";

   
   private int _minLength, _maxLength;
   private String _regExp;
   /**
    * Bundles keyed by locale string, shared by every instance.
    */
   private static HashMap rbs = new HashMap();
 
}
