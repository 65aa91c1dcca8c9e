package com.fendatix.systemi.server.schedule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Schedule that runs a task once a month at a given day and time.
 */
public class MonthlySchedule extends Schedule
{
	/**
	 * CLASS_ID - this variable is used while logging
	 */
	private static final String CLASS_ID = "MonthlySchedule";

	/**
	 * This method gets all the necessary information associated with a monthly
	 * schedule.
	 *
	 * @param rs A record set
	 * @param now Time when the object was created.
	 */
	public void setupInitialRunDates(ResultSet rs, Date now)
		throws SQLException
	{
		
        // Only the time of day and day of month come from timeOfRun; month and year are the
        // current ones in the schedule's time zone.
        Date mergedDate =  getTimeOfRun();
        Calendar cal = Calendar.getInstance();
		cal.setTime(mergedDate);
		
        Calendar timeCal = Calendar.getInstance();
		if(getTimeZone()!= null)
			timeCal = Calendar.getInstance(getTimeZone()); 

		timeCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		timeCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		timeCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));

        // Clamps the day to the current month's length, e.g. day 31 in a 30-day month runs on the
        // 30th.
        int maxDay = timeCal.getActualMaximum(Calendar.DATE);           
        
        if(maxDay >= cal.get(Calendar.DATE)){
			maxDay = cal.get(Calendar.DATE);
		}

		timeCal.set(Calendar.DATE,maxDay);
					
        mergedDate = timeCal.getTime();
        // A date that is past or equal to now is moved one month on by calculateNextRunDate.
        if(mergedDate.before(now) || mergedDate.equals(now))
		{
			// If the mergedDate is anything not from the future
			// It has to be set for the next 'at' time.
			setScheduledToRun(mergedDate);
			calculateNextRunDate();
		}
		else
		{
			// A future date is used for both fields.
			setNextRunDate(mergedDate);
			setScheduledToRun(mergedDate);
		}
	}


   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#getIntervalType()
    */
	public int getIntervalType()
	{
		return 5;
	}

   /* (non-Javadoc)
    * @see com.fendatix.systemi.server.schedule.Schedule#calculateNextRunDate()
    */
    public void calculateNextRunDate()
    {
		Date dt = getScheduledToRun();

		Calendar incrementor = Calendar.getInstance();
		if(getTimeZone()!= null)
			incrementor = Calendar.getInstance(getTimeZone());
		incrementor.setTime(dt);

		// Calendar clamps to the month's length: Jan 31 plus one month gives the last day of
		// February; the configured day is then restored where the month allows it.
		incrementor.add(Calendar.MONTH, 1);
		Calendar dayCal = Calendar.getInstance();
		dayCal.setTime(getTimeOfRun());
		incrementor.set(Calendar.DATE, Math.min(dayCal.get(Calendar.DATE), incrementor.getActualMaximum(Calendar.DATE)));

		setNextRunDate(incrementor.getTime());

		setScheduledToRun(getNextRunDate());
    }
	
}
