/*
 * Validates a new password or digital signature against fixed complexity rules: at least eight
 * characters, at least one character that is neither a letter nor a digit, and no such character
 * in the last two positions. Both public entry points delegate to one check routine. On failure it
 * throws PasswordCheckException with a message looked up by key in a resource bundle for the
 * default locale. The other arguments are not consulted.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.server.common.Controller;

import java.util.HashMap;
import java.util.ResourceBundle;

public class ComplexPasswordCheckerImpl implements
        PasswordChecker
{
    private static String TOO_SHORT = "too_short";
    private static String NO_NON_ALPHANUMERIC_CHARS = "no_non_alphanueric_chars";
    private static String NON_ALPHANUMERIC_IN_LAST_TWO_CHARS = "non_alphanueric_in_last_two_chars";
    private static String TOO_SHORT_SIGNATURE = "too_short_signature";
    private static String NO_NON_ALPHANUMERIC_CHARS_SIGNATURE = "no_non_alphanueric_chars_signature";
    private static String NON_ALPHANUMERIC_IN_LAST_TWO_CHARS_SIGNATURE = "non_alphanueric_in_last_two_chars_signature";

    // default behaviour
    private static int MIN_PASSWORD_LENGTH=8;

    /**
     * Cache of resource bundles keyed by the default locale's string form, filled on first use.
     */
    HashMap resourceBundles = new HashMap();

    public void checkPassword( String newpassword, String oldencryptedPassword, String salt )
            throws
            PasswordCheckException
    {
      check( newpassword, true );
    }
	
	  public void checkDigitalSignature( String digitalsignature, String correctsignature, String salt )
            throws
            PasswordCheckException
    {
      check( digitalsignature, false );
    }

    private void check( String password, boolean is_password )
            throws
            PasswordCheckException
    {
        int length = password.length();
        if ( length < MIN_PASSWORD_LENGTH )
        {
            Logger.debug( getClass().getName(),
                          "Length of the value is less than " + MIN_PASSWORD_LENGTH +
                          " charactes",
                          null, null );

            throw new PasswordCheckException( getMessage( is_password ? TOO_SHORT : TOO_SHORT_SIGNATURE) );
        }
        char ch [] = password.toCharArray();
        boolean nonAlphaNumericFound = false;
        for ( int i = 0; i < length; ++i )
        {
            // Every position is tested until a non-alphanumeric character is found, and after that
            // only the last two. Example: for "abc!defgh" (length 9), index 3 sets the flag, and
            // indices 7 and 8 are still checked.
            if ( !nonAlphaNumericFound || i > length - 3 )
            {
                boolean letterOrDigit = Character.isLetterOrDigit( ch[ i ] );
                if ( !letterOrDigit )
                {
                    Logger.debug( getClass().getName(),
                                  "Found a Non Alpha Numeric Character at index " + i,
                                  null, null );
                    nonAlphaNumericFound = true;
                }
                // For length 8 this covers indices 6 and 7, so "abcdefg!" fails here even though
                // it contains a non-alphanumeric character.
                if ( i > length - 3 && !letterOrDigit )
                { // the last two chars must not be non alpha numeric
                    Logger.debug( getClass().getName(),
                                  "Non Alpha Numeric Character found in the last two chars" +
                                  " of the String",
                                  null, null );

                    throw new PasswordCheckException( getMessage( is_password ? NON_ALPHANUMERIC_IN_LAST_TWO_CHARS :
					    NON_ALPHANUMERIC_IN_LAST_TWO_CHARS_SIGNATURE ) );
                }
            }
        }
        // Example: "abcdefgh" passes the length test but reaches here and fails.
        if ( !nonAlphaNumericFound )
        {
            Logger.debug( getClass().getName(),
                          "No Non Alpha Numeric Character found in the string",
                          null, null );
            throw new PasswordCheckException( getMessage( is_password ? NO_NON_ALPHANUMERIC_CHARS :
            	 NO_NON_ALPHANUMERIC_CHARS_SIGNATURE ) );
        }
    }

    protected String getMessage( String key )
    {
        ResourceBundle resource =
                ( ResourceBundle ) resourceBundles.get(
                        java.util.Locale.getDefault().toString() );
        // A missing bundle is fetched and stored; a null result is stored too, so the lookup
        // repeats on the next call and the key itself is used as the message.
        if ( resource == null )
        {
            resource = Controller.getResourceBundle( this,
                                                     java.util.Locale.getDefault() );
            resourceBundles.put( java.util.Locale.getDefault().toString(), resource );
        }

        String s = null;

        if ( resource != null )
        {
            // ResourceBundle.getString throws MissingResourceException when the key is absent.
            s = resource.getString( key );
        }
        else
        {
            s = key;
        }
        return s;
    }    
}
