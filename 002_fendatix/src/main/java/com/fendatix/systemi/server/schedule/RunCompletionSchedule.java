package com.fendatix.systemi.server.schedule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/** objects of this class associated with a schedule request
 * that requests to run as soon as possible, or
 * after completion of the last run.
 */
public class RunCompletionSchedule extends Schedule
{

	/**
	 * CLASS_ID - this variable is used while logging
	 */
	private static final String CLASS_ID = "RunCompletionSchedule";

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#setupInitialRunDates(java.sql.ResultSet, java.util.Date)
    */
	public void setupInitialRunDates(ResultSet rs, Date now)
		throws SQLException
	{
		// A future start date is kept; otherwise counting starts from now.
		Date scheduleDate =
			(this.getStartDate().before(now)) ? now : getStartDate();

		// The interval is in seconds. For example, interval 60 from 10:00:00 gives a first run at
		// 10:01:00 and a next run at 10:02:00.
		Date nextRunDate = new Date(scheduleDate.getTime() + (getScheduleInterval() * 1000L) );

		setScheduledToRun(nextRunDate);

		setNextRunDate(new Date(nextRunDate.getTime() + (1000L * getScheduleInterval())));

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
		return 2;
	}

	/* (non-Javadoc)
	 * @see com.fendatix.systemi.server.schedule.Schedule#calculateNextRunDate()
	 */
	public void calculateNextRunDate()
	{
		// compute the next run date.
	    // the next run will happen at the later of the start date
	    // and now + schedule interval.
		long nowTime = (new Date()).getTime();
		// Takes the later of the start date and now plus the interval; both fields then hold the
		// same date.
		long proposedRunTimeMillis = Math.max(startDate.getTime(),
											  nowTime + 1000L * getScheduleInterval());
		setScheduledToRun(new Date(proposedRunTimeMillis));
    	setNextRunDate(new Date(proposedRunTimeMillis));
	}

	public long getScheduleInterval()
	{
		long presetInterval = super.getScheduleInterval();
		// A zero interval is treated as one second, so each rerun waits at least that long.
		if (0 == presetInterval)
		{
			presetInterval = 1;
		}
		return presetInterval;
	}

   	/**
   	 * The next date is computed before super.completed, so anything it triggers sees the new run
   	 * time.
   	 */
   	synchronized public void completed(){
		calculateNextRunDate();
		super.completed();
	}
}
