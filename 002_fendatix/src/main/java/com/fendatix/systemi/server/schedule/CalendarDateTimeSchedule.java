/*
 * Describes a schedule that runs once at its stored time of run. The first run is that time, no
 * next run is ever calculated, and the schedule counts as valid only while that time lies in the
 * future.
 */
package com.fendatix.systemi.server.schedule;

import java.sql.ResultSet;
import java.util.Date;

public class CalendarDateTimeSchedule extends Schedule {
  private static final String CLASS_ID = "CalendarDateTimeSchedule";
  
  
  // ------------------------------------------------------------
  public void setupInitialRunDates(ResultSet rs, Date schedulerStartDate) {
    // Ignores both the result set and the start date; the first run is simply the stored time of
    // run.
    setScheduledToRun(getTimeOfRun());
  }
  // ------------------------------------------------------------
  public boolean knowsNextRunTime() {
    return false;
  }
  // ------------------------------------------------------------
  public int getIntervalType() {
   return 6;
  }
  // ------------------------------------------------------------
  public void calculateNextRunDate(){
  }
  // ------------------------------------------------------------
  public boolean isValid() {
    // The time of run must be strictly after now, so a time equal to or earlier than the current
    // instant makes the schedule invalid.
    Date timetorun = getTimeOfRun() ;
    Date currentTime = new Date ();
    return timetorun.after(currentTime);
  }
  // ------------------------------------------------------------
}
