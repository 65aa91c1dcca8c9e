/*
 * Enforces a password rule of at least eight characters, with at least one character that is
 * neither a letter nor a digit somewhere before the last two. Passwords and digital signatures go
 * through the same check and differ only in which message keys are used when it fails. Messages
 * come from this checker's resource bundle for the default locale, or are the bare key when there
 * is none.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.server.common.Controller;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

public class Len8Min1NonAlphaNumericNotLast2PWCheckerImpl implements PasswordChecker {
	
	private static String TOO_SHORT = "too_short" ;
	private static String NO_NON_ALPHANUMERIC_CHARS = "no_non_alphanueric_chars" ;
	
	private static String TOO_SHORT_SIGNATURE = "too_short_signature" ;
	private static String NO_NON_ALPHANUMERIC_CHARS_SIGNATURE = "no_non_alphanueric_chars_signature" ;
	
	/**
	 * Values shorter than this fail before the character scan runs.
	 */
	private static int MIN_PASSWORD_LENGTH = 8 ;
	
	HashMap rbs = new HashMap();
	
	public void checkPassword(String password, String userId, String adminId)
			throws PasswordCheckException {
		check(password, true);
	}

	public void checkDigitalSignature(String signature, String userId,
			String adminId) throws PasswordCheckException {
		check(signature, false);		
	}
	
	// the last two characters do not count towards the non alphanumeric requirement
	private void check(String toCheck, boolean isPassword) throws PasswordCheckException {
		int valueLength = toCheck.length();
		if (valueLength < MIN_PASSWORD_LENGTH){
			Logger.debug(this.getClass().getName(), "Length for the value is less than " + MIN_PASSWORD_LENGTH + " charactes", null, null);
			throw new PasswordCheckException(getMessage(isPassword?TOO_SHORT:TOO_SHORT_SIGNATURE));
		}
		char[] chars = toCheck.toCharArray();
		boolean found = false;
		// Scans indexes 0 to length-3 and stops at the first match: "abcdefg!" fails because '!'
		// sits in the last two, while "abcde!gh" passes with '!' at index 5.
		for (int i = 0; i <= valueLength - 3 && !found; ++i){
			if (!Character.isLetterOrDigit(chars[i])){
				found = true;
				Logger.debug(this.getClass().getName(), "Found a Non Alpha Numeric Character at index " + i, null, null);
			}
		}
		if (!found){
			Logger.debug(this.getClass().getName(), "No Non Alpha Numeric Character found in the value", null, null);
			throw new PasswordCheckException(getMessage(isPassword?NO_NON_ALPHANUMERIC_CHARS:NO_NON_ALPHANUMERIC_CHARS_SIGNATURE));
		}		
	}
	
	protected String getMessage(String key){
		// Falls back to the key itself when no bundle is registered; with a bundle, a key it lacks
		// makes getString throw MissingResourceException.
		ResourceBundle bundle = Controller.getResourceBundle(Len8Min1NonAlphaNumericNotLast2PWCheckerImpl.this, Locale.getDefault());
		if(bundle!= null)
			return bundle.getString(key);
		else
			return key;
	}


}
