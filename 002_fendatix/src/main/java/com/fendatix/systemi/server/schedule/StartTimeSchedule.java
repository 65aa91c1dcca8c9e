package com.fendatix.systemi.server.schedule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

// Subclass of Schedule that runs at a fixed interval counted from the start time
public class StartTimeSchedule extends Schedule {

	private static final String CLASS_ID = "StartTimeSchedule";

	//________________________________________________ implementation of Schedule

	public void setupInitialRunDates(ResultSet resultSet, Date currentTime) throws SQLException
	{
		Date firstCompletion;

		// First run is one interval after the later of the start date and now. The start date must
		// not be null. Example: interval 60 with a past start gives a run at now+60s and a next
		// run at now+120s.
		if (getStartDate().before(currentTime))
			firstCompletion = currentTime;
		else firstCompletion = getStartDate();
		
		setScheduledToRun(new Date(firstCompletion.getTime() + (1000L * getScheduleInterval())));
		setNextRunDate(new Date(getScheduledToRun().getTime() + (1000L * getScheduleInterval())));
	}
	
	public int getIntervalType() { return START_TIME; }

	// If a whole interval has passed since the scheduled run, restart counting from now
	public void calculateNextRunDate()
	{
		long now = timeNow();
		// If the schedule is at least one whole interval overdue, the missed runs are skipped and
		// counting restarts from now. Example: interval 300, scheduled 10:00, now 10:06 gives
		// 10:11. Otherwise the precomputed next date is used.
		if (now - (1000L * getScheduleInterval()) >= getScheduledToRun().getTime())
			setScheduledToRun(new Date( now + (1000L * getScheduleInterval())));
		else
			setScheduledToRun(getNextRunDate());
			
		setNextRunDate(new Date(getScheduledToRun().getTime() + (1000L * getScheduleInterval())));
	}

	// Interval in seconds, at least one
	public long getScheduleInterval()
	{
		long interval = super.getScheduleInterval();
		// Zero or negative stored intervals become 1 second, so each run date lies strictly after
		// the one before.
		return 0L < interval? interval : 1L;
	}
}
