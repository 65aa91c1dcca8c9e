/*
 * Creates profiles for a user under a named enterprise by calling the
 * si_user_sv.process_profile_pair stored procedure once per profile name. The enterprise ID is
 * looked up first, and getprofileData builds each call's parameter values keyed by procedure
 * parameter name. The loop stops at the first call that reports a non-zero error code or throws.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

public class ProfileParamHelper {

  /**
   * Returns false if the enterprise is missing while names are given, if a call reports an error,
   * or if anything throws. An empty list returns true without calling the procedure. Calls made
   * before a failure are not rolled back here.
   */
  public static boolean createProfileParameters(Connection connection,String enterPriseName,
     long userId, Vector lstProfNames) {
    CallableStatement createProfileCallableStmt = null;
    Statement stmt = null;
    boolean success = true;

    try {
      stmt = connection.createStatement();
      // The enterprise name is passed through SQLHelper.stringQuote before being placed inside the
      // quoted literal.
      long enterPriseId = WorkBenchConstants.getId(stmt,
          "select enterprise_id  from si_ent_v where enterprise_name='" + SQLHelper.stringQuote(enterPriseName)
              + "'");
      if (enterPriseId <= 0 && !lstProfNames.isEmpty()) {
        Logger.error(CLASS_ID, "Enterprise not found : " + enterPriseName, null);
        success = false;
      }
    // Runs only while every earlier call succeeded and a positive enterprise ID was found.
    for (int i = 0; i < lstProfNames.size() && success && enterPriseId >0; i++) {
      // release the statement of the previous profile before preparing the next one
      SQLHelper.closeStatement(createProfileCallableStmt);
      createProfileCallableStmt = null;
      // The statement is rebuilt for each name from the aligned name and type arrays plus the
      // value map from getprofileData.
      createProfileCallableStmt = SQLHelper.prepareCallableStatement(connection, PROFILE_PARAM_NAMES,
          PROFILE_PARAM_TYPES, SQLHelper.prepareSQLQuery(PROFILE_PARAM_NAMES.length,
              CREATE_USER_PROFILE_PROC_NAME),
          getprofileData(enterPriseId, userId, (String)lstProfNames.elementAt(i)));
      createProfileCallableStmt.execute();
      // parameter 8 is x_error_code, parameter 9 is x_error_message
      if (createProfileCallableStmt.getInt(8) != 0) {
        Logger.error(CLASS_ID,
            "Error Message : " + createProfileCallableStmt.getString(9), null);
        success = false;
      } else {
        success = true;
      }
    }
}catch (Exception e) {
    success = false;
    Logger.error(CLASS_ID, "Exception :" + e.getMessage(), null);
} finally {
    SQLHelper.closeStatement(createProfileCallableStmt);
    SQLHelper.closeStatement(stmt);
  }
   return success;
  }

  private static HashMap getprofileData(long enterpriseId, long userId, String profileName) {

    HashMap profileData = new HashMap();

    // Keys are procedure parameter names. x_xml and x_comments get no entry, and the created-by
    // and last-updated-by slots both take the same user ID.
    profileData.put(PROFILE_PARAM_NAMES[0], profileName);
    profileData.put(PROFILE_PARAM_NAMES[1], "0");
    profileData.put(PROFILE_PARAM_NAMES[2], String.valueOf(enterpriseId));
    profileData.put(PROFILE_PARAM_NAMES[3], String.valueOf(userId));
    profileData.put(PROFILE_PARAM_NAMES[4], String.valueOf(userId));
    profileData.put(PROFILE_PARAM_NAMES[7], "0");
    profileData.put(PROFILE_PARAM_NAMES[8], "");

    return profileData;
  }

  private static final String CREATE_USER_PROFILE_PROC_NAME = "si_user_sv.process_profile_pair";
  /**
   * Order must match PROFILE_PARAM_TYPES and the procedure's parameter positions, because results
   * are read back by JDBC index 8 and 9.
   */
  private static final String PROFILE_PARAM_NAMES[] = { "x_profile_name", "x_profile_id", "x_enterprise_id",
      "x_created_by", "x_last_updated_by", "x_xml", "x_comments", "x_error_code", "x_error_message"};
  // {SQL type, parameter mode} for each entry of PROFILE_PARAM_NAMES
  private static final int PROFILE_PARAM_TYPES[][] = {
      {Types.VARCHAR, 0}, {Types.INTEGER, 2},
      {Types.INTEGER, 0},
      {Types.INTEGER, 0}, {Types.INTEGER, 0},
      {Types.VARCHAR, 0}, {Types.VARCHAR, 0},
      {Types.INTEGER, 2}, {Types.VARCHAR, 2}};

  private static final String CLASS_ID = "ProfileParamHelper";

}
