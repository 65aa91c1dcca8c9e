package com.fendatix.systemi.server.schedule;

import java.sql.ResultSet;
import java.util.Date;

/** objects of this class associated with a schedule request
 * that requests to run as soon as submitted, for only one time.
 */
public class RunOnceSchedule extends Schedule
{

	/**
	 * CLASS_ID - this variable is used while logging
	 */
	private static final String CLASS_ID = "RunOnceSchedule";

	/**
	 * Builds a schedule that is due at creation time, with id 0, no interval and no end date.
	 */
	public RunOnceSchedule()
	{
		Date now = new Date();
		setScheduleID(0);
		setScheduleInterval(0);
		setDisplayInterval(0);
		setNextRunDate(now);
		setTimeOfRun(now);
		// schedule will run only once, hence setting day of run to 0.
		setDayOfRun(0);
		setStartDate(now);
		setEndDate(null);

		// Called from the constructor with a null ResultSet, so setupInitialRunDates must not read
		// rs.
		setupInitialRunDates(null, now);
	}

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#setupInitialRunDates(java.sql.ResultSet, java.util.Date)
    */
	public void setupInitialRunDates(ResultSet rs, Date now)
	{
		// Both dates are now, so the task is due immediately.
		setScheduledToRun(now);
		setNextRunDate(now);
	}

	public boolean knowsNextRunTime()
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.server.schedule.Schedule#getIntervalType()
	 */
	public int getIntervalType()
	{
		// -1 matches no interval type checked in execute, so no rescheduling observer is ever
		// installed and the task runs once.
		return -1;
	}

   /**
	* calculateNextRunDate
	*/
	public void calculateNextRunDate()
	{
        // a stub.  Once a run once runs, it doesn't need a next run date.
   	}
}
