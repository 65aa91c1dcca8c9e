package com.fendatix.systemi.server.schedule;

import com.fendatix.systemi.util.AroundDate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DateAndTimeSchedule extends Schedule
{

        /**
         * CLASS_ID - this variable is used while logging
         */
	private static final String CLASS_ID = "DateAndTimeSchedule";

        /* (non-Javadoc)
         * @see com.fendatix.systemi.server.schedule.Schedule#setupInitialRunDates(java.sql.ResultSet, java.util.Date)
         */
	public void setupInitialRunDates(ResultSet rs, Date now) throws SQLException
	{
		// mergedDate will contain the run time on todays date.
		Date mergedDate = 
			AroundDate
			.mergeDateAndTime(now, 
							  getTimeOfRun(), 
							  rs.getString("AM_PM"));

		// Moves the merged time by the day difference returned for getDayOfRun, then applies the
		// time-zone adjustment; the loop below makes the result strictly future.
		Date nextRunDate = 
			adjustForTimeZone(AroundDate.getDate(mergedDate, 
												 AroundDate.getDifferenceInDays(mergedDate, getDayOfRun())));

		// Now we got the correct day of week, along with the correct time.
		// no matter what, we take the next occurence.
		while(nextRunDate.before(now) || nextRunDate.equals(now))
		{
			// Steps a whole week at a time until strictly after now, so a date several weeks back
			// still lands on the next occurrence with the same day and time.
			nextRunDate = AroundDate.getDate(nextRunDate, 7);
		}

		setScheduledToRun(nextRunDate);
		// nextRunDate is kept seven days after scheduledToRun.
		setNextRunDate(AroundDate.getDate(getScheduledToRun(), 7));
	}

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#getIntervalType()
    */
	public int getIntervalType()
	{
		return 4;
	}

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#calculateNextRunDate()
    */
    public void calculateNextRunDate()
    {
		// As in DailySchedule, both fields hold the same date after this call.
		setNextRunDate(AroundDate.getDate(getScheduledToRun(), 7));
		setScheduledToRun(getNextRunDate());
    }


        /* (non-Javadoc)
         * @see com.fendatix.systemi.server.schedule.Schedule#classId()
         */
	String classId()
	{
		return CLASS_ID;
	}
}
