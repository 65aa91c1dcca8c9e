/*
 * Variant of the single-download servant whose isLoginForm override always returns true.
 */
package com.fendatix.systemi.client.servlet.servant;

public class Newdownloadnoaccess extends Newdownloadsingle {

    protected boolean isLoginForm() {
        return true;
    }
}
