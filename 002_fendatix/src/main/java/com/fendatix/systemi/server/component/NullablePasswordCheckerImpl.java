package com.fendatix.systemi.server.component;

import com.fendatix.systemi.interfaces.security.PasswordCheckException;
import com.fendatix.systemi.interfaces.security.PasswordChecker;
import com.fendatix.systemi.server.common.Controller;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A default password checker implementation that allows blank passwords and
 * verifies that a non-blank password contains no spaces and is not the same
 * as the enterprise name 
 */
public class NullablePasswordCheckerImpl implements PasswordChecker {

	protected static String BLANKS = "blanks";
	protected static String ENTERPRISE = "enterprise";

	/**
	 * Checks a non-blank password to make sure it contains no spaces and it is
	 * not the same as the enterprise name.
	 */
	public void checkPassword(String password, String userId, String enterpriseId) throws PasswordCheckException {
		// Null, empty and whitespace-only values pass without further checks; "   " is accepted.
		if(password != null && password.trim().length() > 0) {
			// Only the space character is rejected; tabs are allowed if any non-whitespace is
			// present.
			if(password.indexOf(' ') >= 0)
				throw new PasswordCheckException(getMessage(BLANKS, userId, enterpriseId));
			// The comparison ignores case, and a null enterpriseId never matches.
			if(password.equalsIgnoreCase(enterpriseId))
				throw new PasswordCheckException(getMessage(ENTERPRISE, userId, enterpriseId));		
		}
	}

	/**
     * This method will check whether the digital signature matches password policies or not.
     * It is for extension point.
     * 
     * @param digitalSignature given by the user
     * @param userName - user name
     * @param enterpriseName - enterprise name
     */
	public void checkDigitalSignature(String digitalSignature, String userName, String enterpriseName) throws PasswordCheckException{
	    // Signatures follow exactly the password rules.
	    checkPassword(digitalSignature, userName, enterpriseName);
	}
    
	/**
	 * Gets a specified message from the resources bundle
	 * 
	 * @param key The key of the message to get
	 * @param userId The id of the current user
	 * @param enterpriseId The id of the current enterprise
	 * @return The message
	 */
	protected String getMessage(String key, String userId, String enterpriseId){
		// userId and enterpriseId do not affect the message. A missing bundle yields the key
		// itself.
		ResourceBundle bundle = Controller.getResourceBundle(NullablePasswordCheckerImpl.this, Locale.getDefault());
		if(bundle != null)
			return bundle.getString(key);
		else
			return key;
	}
}
