package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Update_password {

	private static final String CLASS_ID = "Update_passwd";
	/**
     * Will replace the current password with the new password for the user.
     * @param newPassword desired new password
     * @param password current password
     * @param userName user information
     * @param modifiedBy author ID
     * @param enterpriseName enterprise information
     * @param outRetCode to store int return code
     * @param outRetText to store return text
     */
	public static void sp_call(String newPassword, String password, String userName, 
			int modifiedBy, String enterpriseName, int[] outRetCode, String[] outRetText)
	{
        Connection conn = null;
        PreparedStatement st = null;
        // Only a user and enterprise active now (start date passed, end date null or not yet
        // reached) whose stored password equals the given current one is matched; otherwise no row
        // changes.
        StringBuffer query = new StringBuffer(
		"UPDATE SI_USERS SET PASSWORD = ?, LAST_UPDATE_DATE = CURRENT_TIMESTAMP, "
		+"PASSWORD_LAST_UPDATE_DATE=CURRENT_TIMESTAMP, LAST_UPDATED_BY = ?"
		+" WHERE USER_ID= "
		+"(SELECT SU.USER_ID"
		+" FROM SI_ENT SE, SI_USERS SU"
		+" WHERE SE.ENTERPRISE_ID=SU.ENTERPRISE_ID"
		+" AND SE.ENTERPRISE_NAME = ?"
		+" AND SU.USER_NAME = ? AND SU.PASSWORD = ?"
		+" AND SE.START_DATE <= CURRENT_TIMESTAMP"
		+" AND (CURRENT_TIMESTAMP <= SE.END_DATE OR SE.END_DATE IS NULL)"
		+"  AND SU.START_DATE <= CURRENT_TIMESTAMP"
		+" AND (CURRENT_TIMESTAMP <= SU.END_DATE OR SU.END_DATE IS NULL))");

        
        try {
        	conn = Controller.getConnectionPool().getConnection(CLASS_ID);
            st = conn.prepareStatement(query.toString());
            st.setString(1, newPassword);
            st.setInt(2, modifiedBy);
            st.setString(3, enterpriseName); 
            st.setString(4, userName);
            st.setString(5, password);
            // Zero rows (unknown or inactive user, wrong password) is a failure, as in SI_USER_SV:
            // the caller reads a return text as the password not changed.
            if (st.executeUpdate() == 0) {
            	outRetCode[0] = TableProcedure.APPLICATION_ERROR;
            	outRetText[0] = "Invalid user name or password";
            } else {
        	outRetCode[0] = 0;
        	outRetText[0] = null;
            }
        	conn.commit();
        } catch (SQLException e) {
        	outRetCode[0] = e.getErrorCode();
        	outRetText[0] = e.getMessage();
        	// Rollback errors are ignored so the original code and message stay in the out arrays.
        	try{ conn.rollback(); }catch(SQLException ee){}
        } finally {
        	SQLHelper.closeStatement(st);
        	// Runs on every path so the pooled connection taken under CLASS_ID goes back to the
        	// pool.
        	Controller.getConnectionPool().returnConnection(conn);
        }
	}

}
