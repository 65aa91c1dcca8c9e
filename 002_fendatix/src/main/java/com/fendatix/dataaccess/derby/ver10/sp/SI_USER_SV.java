package com.fendatix.dataaccess.derby.ver10.sp;

import com.fendatix.dataaccess.generic.ver00.util.JavaCallableStatement;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;

public class SI_USER_SV {
	
	/**
     * implements interface for stored procedure call.
     */
    public static class process_user_profiles implements JavaStoredProcedure
    {
		/**
		 * Java version of SI_USER_SV.process_user_profiles
		 */
		public boolean execute(Connection conn, JavaCallableStatement callProc) throws SQLException {
			// Parameter 1 is the profile id; 0 is rejected and nothing is inserted.
			int pId = callProc.getInt(1);
			if(pId != 0)
			{
				// Values are spliced into the SQL text: ints go in bare, strings pass through
				// escape. A null string appends the word null, giving the literal 'null'.
				StringBuffer query = new StringBuffer()
				.append("INSERT INTO si_user_profiles(user_id, profile_id, profile_value,")
				.append(" created_by, start_date, creation_date,last_updated_by, last_update_date,")
				.append(" xml, comments ) VALUES (")
				.append(callProc.getInt(4))
				.append(", ")
				.append(pId)
				.append(", '")
				.append(escape(callProc.getString(3)))
				.append("', ")
				.append(callProc.getInt(5))
				.append(", ")
				.append("CURRENT_DATE, ")
				.append("CURRENT_DATE, ")
				.append(callProc.getInt(6))
				.append(", ")
				.append("CURRENT_DATE, '")
				.append(escape(callProc.getString(7)))
				.append("', '")
				.append(escape(callProc.getString(8)))
				.append("')")
				;
	            // Failures are reported through parameter 9 (error code) and 10 (message) rather
	            // than thrown.
	            try {
	                SQLHelper.executeUpdateX(conn, query.toString(), true);
	            } catch (SQLException e) {
					callProc.setInt(9, e.getErrorCode());
					callProc.setString(10, e.getMessage());
	            }
			} else {
				callProc.setInt(9, -1);// error code
				callProc.setString(10, new StringBuffer().append("Invalid profile id ").append(pId).toString());
			}
			// Always true, so the caller commits or rolls back, even after a reported failure.
			return true;
		}

		/**
		 * Doubles single quotes so the value can sit inside an SQL string literal.
		 */
		private static String escape(String value) {
			return value == null ? null : value.replace("'", "''");
		}
    }
}
