/*
 * Holds one si_metric_schedules row as a SelfPersister. createFromDB selects the row by
 * metric_schedule_id and reads it with getFrom, getDescriptorArray gives its field layout, and
 * getImportProcName names si_metric_sv.process_metric_schedules as its procedure.
 */
package com.fendatix.systemi.migrate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

class Schedule extends SelfPersister
{
  public static Schedule createFromDB
  (
    Connection conn,
    int scheduleId
  )
  throws Exception
  {
    Schedule sched = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      sched = new Schedule( );
      stmt = conn.createStatement( );
      rs = stmt.executeQuery( sched.getImportSql( scheduleId ) );
      rs.next( );
      sched.getFrom( rs );
    }
    finally
    {
      Sql.safeClose( stmt );
      Sql.safeClose( rs );
    }
    return sched;
  }

  String getImportSql( int scheduleId )
  {
    // The schedule id is appended as a number, so 5 gives metric_schedule_id = 5.
    return "SELECT * FROM si_metric_schedules WHERE metric_schedule_id = "
           + scheduleId;
  }
  
  String name( )
  {
    return "Schedule";
  }
  
  String[][] getDescriptorArray( )
  {
    String _arr[][] = 
    {
      { "metric_schedule_id", "num", "out", "store load" },
      { "metric_id", "num", "in", "store load" },
      { "display_interval", "num", "in", "store load" },
      { "metric_interval_type", "num", "in", "store load" },
      { "display_interval_type", "num", "in", "store load" },
      { "metric_time_of_run", "date", "in", "store load" },
      { "metric_day_of_run", "num", "in", "store load" },
      { "start_date", "date", "in", "store load" },
      { "end_date", "date", "in", "store load" },
      { "created_by", "num", "in", "store" },
      { "last_updated_by", "num", "in", "store" },
      { "timezone_id", "num", "in", "store load" },
      { "comments", "str", "in", "load store" },
      { "xml", "str", "in", "store load" },
      { "error_code", "num", "out", "store" },
      { "error_message", "str", "out", "store" },
      { "metric_interval", "num", "in", "load" },
      { "metric_next_run_date", "date", "in", "load" },
    };
    return _arr;
  }

  String getImportProcName( )
  {
    return "si_metric_sv.process_metric_schedules ";
  }
}
