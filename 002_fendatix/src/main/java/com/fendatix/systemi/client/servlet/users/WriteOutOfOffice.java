/*
 * Saves one out-of-office setup through a stored procedure call. mapRecord must run first to fill
 * the parameter map, keyed by the names in SI_PARAMS. writeRecord then builds and executes the
 * call through SQLHelper. It reads back the error code, error message and record id, which the
 * getters expose afterwards.
 */
package com.fendatix.systemi.client.servlet.users;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class WriteOutOfOffice {
  private static final String CLASS_ID = "WriteOutOfOffice";

  /**
   * Maps each SI_PARAMS name to its input value: ids as strings, dates as Date objects, and null
   * for unused or output slots.
   */
  private HashMap recMapHm = new HashMap();

  /**
   * Zero means success. The value 9 is set here when the call throws SQLException.
   */
  private int errorCode = 0;

  private String errorMessage = null;
  
  private long outOfOfficeId = 0;

  public WriteOutOfOffice() {
    super();
  }

  public String getErrorMessage() {
    return errorMessage;
  }
  
  public long getOutOfOfficeId() {
    return this.outOfOfficeId;
  }

  /**
   * The creator and the last updater both get lastModifiedby. The comments and XML inputs are sent
   * as null, as are the two output slots.
   */
  public void mapRecord(OutOfOffice outOfOffice, long lastModifiedby) {
    recMapHm.put(SI_PARAMS[0], String.valueOf(outOfOffice.getOutOfOfficeId()));
    recMapHm.put(SI_PARAMS[1], String.valueOf(outOfOffice.getUserId()));
    recMapHm.put(SI_PARAMS[2], outOfOffice.getStartDate());
    recMapHm.put(SI_PARAMS[3], outOfOffice.getEndDate());
    recMapHm.put(SI_PARAMS[4], String.valueOf(outOfOffice.getAssignToUser()));
    recMapHm.put(SI_PARAMS[5], String.valueOf(lastModifiedby));    
    recMapHm.put(SI_PARAMS[6], String.valueOf(lastModifiedby));
    recMapHm.put(SI_PARAMS[7], null);
    recMapHm.put(SI_PARAMS[8], null);
    recMapHm.put(SI_PARAMS[9], null);
    recMapHm.put(SI_PARAMS[10], null);
  }

  /**
   * If SQLHelper cannot prepare the call, this returns false and leaves errorMessage null and the
   * id at 0. saveOutOfOfficeSetup then returns null and rolls back.
   */
  public boolean writeRecord(Connection con) {
    CallableStatement cs = null;

    boolean isSuccess = false;
    String sql = SQLHelper.prepareSQLQuery(1, SI_PARAMS, PROC_NAME);
    cs = SQLHelper.prepareCallableStatement(con, SI_PARAMS, SI_PARAM_TYPES, sql,
        recMapHm, false);
    if (cs != null) {
      try {
        cs.execute();
        // Output positions are looked up by name rather than fixed, so they follow SI_PARAMS as
        // long as SI_PARAM_TYPES is kept in the same order.
        int errorCodeIdx = SQLHelper.findPos(SI_PARAMS, "ERROR_CODE");
        int errorMessageIdx = SQLHelper.findPos(SI_PARAMS, "ERROR_MESSAGE");
        int outOfOfficeIDIdx = SQLHelper.findPos(SI_PARAMS, "OUT_OF_OFFICE_ID");

        this.errorCode = cs.getInt(errorCodeIdx);
        this.errorMessage = cs.getString(errorMessageIdx);
        this.outOfOfficeId = cs.getInt(outOfOfficeIDIdx);
        

        // Only a zero error code from the procedure counts as success. The message is logged in
        // either case.
        isSuccess = this.errorCode == 0;
        if (!isSuccess) {
          Logger.error(CLASS_ID, "Error saving out of office setup data. "
              + this.errorMessage, null);
        } else {
          Logger.debug(CLASS_ID, "Saved out of office setup data.", null);
        }
      } catch (SQLException e) {
        this.errorCode = 9;
        this.errorMessage = e.getMessage();
        Logger.error(CLASS_ID, "Error while stroing out of office setup data ", e);
        isSuccess = false;
      } finally {
        SQLHelper.closeStatement(cs);
      }
    }

    return isSuccess;
  }

  private static String PROC_NAME = "si_user_sv.process_out_of_office";

  /**
   * The order must match the procedure's parameter order. It must also match SI_PARAM_TYPES entry
   * for entry, because both arrays are passed together and indexed by position.
   */
  private static final String[] SI_PARAMS = {"OUT_OF_OFFICE_ID", "USER_ID", "START_DATE", "END_DATE", 
      "ASSIGN_TO_USER", "CREATED_BY", "LAST_UPDATED_BY", "COMMENTS", "XML", "ERROR_CODE", "ERROR_MESSAGE"};

  // Each entry is {SQL type, parameter mode}; mode 2 marks an output parameter.
  private static final int[][] SI_PARAM_TYPES = { {Types.INTEGER, 2}, {Types.INTEGER, 0},
    {Types.DATE, 0}, {Types.DATE, 0},  {Types.INTEGER, 0}, {Types.INTEGER, 0},
    {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.INTEGER, 2},
    {Types.VARCHAR, 2}};

}
