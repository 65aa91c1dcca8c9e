package com.fendatix.systemi.server.schedule;

import com.fendatix.systemi.util.AroundDate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * This class sets up the DailySchedule object. This is used to schedule tasks
 * that should be performed daily at a specific time.
 */

public class DailySchedule extends Schedule
{

        /**
         * CLASS_ID - this variable is used while logging
         */
	private static final String CLASS_ID = "DailySchedule";

        /* (non-Javadoc)
         * @see com.fendatix.systemi.server.schedule.Schedule#setupInitialRunDates(java.sql.ResultSet, java.util.Date)
         */
	public void setupInitialRunDates(ResultSet rs, Date now) throws SQLException
	{

		// mergedDate will contain the run time on todays date.
		Date mergedDate = 
			AroundDate.mergeDateAndTime(now, 
										getTimeOfRun(), 
										rs.getString("AM_PM"));

		// Make adjustment for timezone.
		mergedDate = adjustForTimeZone(mergedDate);

		// A run time exactly equal to now counts as elapsed, so the first run is never scheduled
		// for the current instant.
		if(mergedDate.before(now) || mergedDate.equals(now))
		{
			// If the merged date is before 'now', then the runtime for today
			// has elapsed. Hence set 'scheduledToRun' and 'nextRunDate' to
			// tomorrow.
			setScheduledToRun(AroundDate.getDate(mergedDate, 1));
			// In both branches nextRunDate stays one day after scheduledToRun. For example, a
			// 09:00 run checked at 10:00 gives tomorrow 09:00, then 09:00 the day after.
			setNextRunDate(AroundDate.getDate(getScheduledToRun(), 1));
		}
		else
		{
			setScheduledToRun(mergedDate);
			setNextRunDate(AroundDate.getDate(getScheduledToRun(), 1));
		}
	}

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#getIntervalType()
    */
	public int getIntervalType()
	{
		return 3;
	}

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#calculateNextRunDate()
    */
    public void calculateNextRunDate()
    {
		// Daily schedule just add one day to existing merged date
		setNextRunDate(AroundDate.getDate(getScheduledToRun(), 1));
		// Order matters: nextRunDate is derived from the old scheduledToRun and then copied into
		// it, so after this call both hold the same date.
		setScheduledToRun(getNextRunDate());
    }
	
}
