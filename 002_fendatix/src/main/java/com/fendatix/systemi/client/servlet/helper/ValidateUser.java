/*
 * Reads the PASSWORD_SIG_MATCH value of the SI_ENT row for one enterprise and returns its inverse:
 * a stored "Y" (in any case) gives false, and any other value gives true. The enterprise id goes
 * through SQLHelper.stringQuote before it is put into the quoted literal.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;

public class ValidateUser
{
    private static final String CLASS_ID = "ValidateUser";
    
	public static boolean getPasswordMatchFlag( Connection p_conn, String EnterpriseId )
	{
		boolean result = true;

		try
		{
			String sqlStmt = new StringBuffer().append(" SELECT PASSWORD_SIG_MATCH FROM SI_ENT ").
					append(" WHERE ENTERPRISE_ID = '").append(SQLHelper.stringQuote(EnterpriseId)).append("'").toString();
			
			if ( SQLHelper.executeQuery(p_conn, sqlStmt, 1, "N").equalsIgnoreCase("Y") )
			{
				result = false;
			}
		}
		catch( Exception e )
		{
			// Any exception is logged and then swallowed, so the method returns its starting value
			// of true.
			Logger.error(CLASS_ID, new StringBuffer().append("Exception ").append(e).toString(), null);
			//Just passed through
		}
		return result;
	}
}
