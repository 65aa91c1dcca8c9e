package com.fendatix.systemi.server.schedule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class HourlySchedule extends Schedule
{

        /**
         * CLASS_ID - this variable is used while logging
         */
	private static final String CLASS_ID = "HourlySchedule";

        /* (non-Javadoc)
         * @see com.fendatix.systemi.server.schedule.Schedule#setupInitialRunDates(java.sql.ResultSet, java.util.Date)
         */
	public void setupInitialRunDates(ResultSet rs, Date now) throws SQLException
	{
		// First we will set the time of the current date to hh:mm:00(second)
		// where the minutes are taken from the display interval.

		// Initialize the calendar objects.
		Calendar nowCal = Calendar.getInstance(getTimeZone());
		nowCal.setTime(now);

		// The display interval is used as the minute of the hour. For example, 15 at 10:20 gives
		// 10:15, which has passed, so the first run is 11:15 and the next is 12:15.
		nowCal.set(Calendar.MINUTE, (int)getDisplayInterval());
		nowCal.set(Calendar.SECOND, 0);
		Date mergedDate = nowCal.getTime();
	   	// An exact match with now is also pushed one hour on.
	   	if (mergedDate.before(now) || mergedDate.equals(now))
		{
			nowCal.add(Calendar.HOUR, 1);
		}
		setScheduledToRun(nowCal.getTime());
		nowCal.add(Calendar.HOUR, 1);
		setNextRunDate(nowCal.getTime());
   	}

        /* (non-Javadoc)
         * @see com.fendatix.systemi.server.schedule.Schedule#getIntervalType()
         */
	public int getIntervalType()
	{
		return 7;
	}

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#calculateNextRunDate()
    */
   public void calculateNextRunDate()
   {
		// Initialize the calendar objects.
		Calendar nowCal = Calendar.getInstance();
		// Reads the stored nextRunDate, so scheduledToRun takes the old next date and nextRunDate
		// moves one hour later, keeping the two an hour apart.
		nowCal.setTime(getNextRunDate());
		setScheduledToRun(nowCal.getTime());
		nowCal.add(Calendar.HOUR, 1);
		setNextRunDate(nowCal.getTime());
   }
}
