/*
 * Checked error that password and signature checks throw on failure.
 */
package com.fendatix.systemi.interfaces.security;

public class PasswordCheckException extends Exception {

    public PasswordCheckException() {
    }

    public PasswordCheckException(String message) {
        super(message);
    }
}
