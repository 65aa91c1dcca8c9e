/*
 * Reads the recipient fax number from the RECIPIENT_FAX column. It keeps that number and also
 * hands the same value to the inherited setRecepientEmail, so the page action is set up with the
 * fax number in place of an email.
 */
package com.fendatix.systemi.server.action;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FaxAction extends PageAction {
    private static final String CLASS_ID = "FaxAction";

    protected String recepientFax;

    public FaxAction(ResultSet rs_, Connection connection_) throws SQLException {
        super(rs_, connection_);
        setRecepientFax( rs_.getString( "RECIPIENT_FAX"));
        setRecepientEmail( getRecepientFax());
    }

    public void setRecepientFax( String recepientEmail_) {
        recepientFax = recepientEmail_;
    }

    public String getRecepientFax() {
        return( recepientFax);
    }

}
