/*
 * Finds the latest instance id a scheduled run wrote for a metric by reading max(instance_id) from
 * that metric's own view. Database and other failures become REPORT_INFOLET_RUN_ERROR. A result of
 * zero, which includes an empty view where max is NULL and getLong gives 0, becomes
 * SCHDINFOLET_DID_NOT_RUN.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Reportsscheduled {

  private final static String CLASS_ID = "Reportsscheduled";

  public static long doInstanceID(long p_metric_id, Connection con) throws ReportsrunException{

    Statement stmt = null;
    ResultSet rs = null;
    String query = null;
    long instanceId = -1;

    long scheddInstanceId = 0;
    try {
      stmt = con.createStatement();
      // The view name is built from the metric id, e.g. metric 42 reads from si_42_v.
      String view_nm = "si_"+p_metric_id+"_v";
      query = "select max(instance_id) from " + view_nm ;
      Logger.debug (CLASS_ID, "query string... " + query, null);

      rs = stmt.executeQuery (query);
      if (rs.next()) {
        instanceId = rs.getLong(1);
      }
      scheddInstanceId = instanceId;

      Logger.debug (CLASS_ID, "instance_Id... "+ instanceId, null);


    }catch (SQLException sqle){

      Logger.error(CLASS_ID,"SQL Exception"+sqle.getMessage(),null);
      throw new ReportsrunException( ReportsrunException.REPORT_INFOLET_RUN_ERROR);

    }catch (Exception e){

      Logger.error(CLASS_ID,"Exception" + e.getMessage(),null);
      throw new ReportsrunException( ReportsrunException.REPORT_INFOLET_RUN_ERROR);
    } finally {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }

    // Checked after the finally block, so the statement is already closed when this exception is
    // thrown.
    if(scheddInstanceId == 0) {

      throw new ReportsrunException( ReportsrunException.SCHDINFOLET_DID_NOT_RUN );
    }

    return scheddInstanceId;
  }
}
