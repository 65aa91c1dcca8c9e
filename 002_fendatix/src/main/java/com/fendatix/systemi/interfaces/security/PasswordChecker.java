package com.fendatix.systemi.interfaces.security;

public interface PasswordChecker {
    /*
     * Checks the password of the given user in the given enterprise.
     */
     public abstract void checkPassword(String userName, String password, String ent_name)
            throws PasswordCheckException;


	 /**
	  * Same contract as checkPassword, but checks a token instead of a password.
	  */
	 public abstract void checkDigitalSignature(String userName, String token, String ent_name)
             throws PasswordCheckException;
}
