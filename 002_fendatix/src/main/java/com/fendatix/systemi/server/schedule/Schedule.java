package com.fendatix.systemi.server.schedule;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.component.Metric;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Abstract class schedule provide the contract definition of a generic
 * schedule from which other schedule implementation can derive.
 */
public abstract class Schedule implements Comparable {

	private Metric siObject;

	protected int scheduleID;
	protected long scheduleInterval;
	protected long displayInterval;
	protected int dayOfRun;
	protected Date timeOfRun;
	protected Date nextRunDate;
	protected Date scheduledToRun;
	protected Date completed;
	protected Date startDate;
	protected Date endDate;

	protected TimeZone timeZone;


	/**
	 * Orders schedules by scheduledToRun, earliest first, so a sorted queue puts the next one due
	 * at its head. Both schedules must have scheduledToRun set. Equal times compare as 0 whatever
	 * the subclass.
	 */
	public int compareTo(Object o) {
		long durationInMilliSeconds = ((Schedule) o).getScheduledToRun().getTime();
		long currentScheduledDuration = getScheduledToRun().getTime();

		if (currentScheduledDuration < durationInMilliSeconds) {
			return -1;
		} else if (currentScheduledDuration > durationInMilliSeconds) {
			return 1;
		} else {
			return 0;
		}
	}


	/**
	 * Builds the subclass for METRIC_INTERVAL_TYPE and then fills it from the current row. On
	 * SQLException it logs and returns what was built so far: null if the type could not be read,
	 * otherwise a partly filled schedule.
	 */
	public static Schedule create(String logID, ResultSet siResultSet) {

		Schedule schedule = null;
		int intervalType;

		try {

			intervalType = siResultSet.getInt("METRIC_INTERVAL_TYPE");
			schedule = createScheduleForType(intervalType);

			schedule.setScheduleID(siResultSet.getInt("METRIC_SCHEDULE_ID"));
			schedule.setScheduleInterval(siResultSet.getLong("METRIC_INTERVAL"));
			schedule.setDisplayInterval(siResultSet.getLong("DISPLAY_INTERVAL"));

			schedule.setNextRunDate(siResultSet.getTimestamp("METRIC_NEXT_RUN_DATE"));
			schedule.setTimeOfRun(siResultSet.getTimestamp("METRIC_TIME_OF_RUN"));
			schedule.setDayOfRun(siResultSet.getInt("METRIC_DAY_OF_RUN"));
			schedule.setStartDate(siResultSet.getTimestamp("START_DATE"));
			schedule.setEndDate(siResultSet.getTimestamp("END_DATE"));
			// TimeZone.getTimeZone maps an unrecognised code to GMT rather than failing.
			schedule.setTimeZone(siResultSet.getString("TIMEZONE_CODE"));

			// Must stay last, because subclasses derive their first run from the interval, start
			// date and other fields set above.
			schedule.setupInitialRunDates(siResultSet, new Date());
		} catch (SQLException e) {
			Logger.error(logID, "An exception ar creation schedule, it can be invalid.", e);
		}
		return schedule;
	}

	// method used to create a Schedule subclass object
	static Schedule createScheduleForType(int type) {
		Schedule createdSchedule = null;

		// Any type not listed here, RUN_ONCE included, leaves the result null.
		switch (type) {
			case START_TIME:
				createdSchedule = new StartTimeSchedule();
				break;
			case RUN_COMPLETION:
				createdSchedule = new RunCompletionSchedule();
				break;
			case DAILY:
				createdSchedule = new DailySchedule();
				break;
			case MONTHLY:
				createdSchedule = new MonthlySchedule();
				break;
			case HOURLY:
				createdSchedule = new HourlySchedule();
				break;
			case DATE_AND_TIME:
				createdSchedule = new DateAndTimeSchedule();
				break;
			case CALENDAR_DATE_AND_TIME:
				createdSchedule = new CalendarDateTimeSchedule();
				break;
		}
		return createdSchedule;
	}

	/**
	 * This is the place to get the information not already in memory about the schedule
	 * and populate a schedule when it is created. 
	 */
	public abstract void setupInitialRunDates(ResultSet siResultSet,
			Date currentTime) throws SQLException;

	public boolean knowsNextRunTime() {
		return true;
	}

	/**
	 * Here is where the next run of the schedule is calculated.
	 */
	public abstract void calculateNextRunDate();

	public void completed() {
		if (null != observer)
			observer.tellCompleted();
	}

	/**
	 * Test if current schedule should run again. Note: This is a time proximity test
	 * and other test might needed to determine if a Metric can run.
	 */
	public boolean wantsToRun() {
		// True from the scheduled instant onward, not just at it, so a late check still fires.
		// Requires scheduledToRun to be set.
		return (timeNow() >= getScheduledToRun().getTime());
	}

	/**
	 * set up a life window for this schedule. 
	 * This means the current startdate and enddate are adjusted, 
	 * so that they will not be outside the [start, end] time. 
	 */
	public void adjustLifeInterval(Date start, Date end) {
		// Only narrows the window: start can move later and end earlier, never the reverse. A null
		// argument leaves that bound as it is. A non-null start needs startDate already set.
		if (start != null && start.after(startDate))
			startDate = start;
		// A null endDate means open-ended, so any given end replaces it.
		if (end != null && (endDate == null || endDate.after(end)))
			endDate = end;
	}

	public boolean hasExpired() {
		// A schedule with no end date never expires.
		return (endDate != null && endDate.before(new Date()));
	}

	/**
	 * Empty constructor that does nothing. Schedules are meant to be constructed
	 * using the Schedule.create() method of the base clas.
	 */
	protected Schedule() {
	}

	/**
	 * Every "now" in this class and StartTimeSchedule goes through here, so overriding it moves
	 * the clock for the whole schedule.
	 */
	protected long timeNow() {
		return System.currentTimeMillis();
	}

	/**
	 * Keeps the wall-clock fields of localDate, read in the JVM default zone, and reinterprets
	 * them in this schedule's zone. Example: 09:00 read on a UTC JVM with timeZone at UTC+2 gives
	 * 07:00 UTC.
	 */
	public Date adjustForTimeZone(Date localDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(localDate);

		Calendar result = Calendar.getInstance();

		result.setTimeZone(timeZone);
		result.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		result.set(Calendar.MONTH, cal.get(Calendar.MONTH));
		result.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
		result.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
		result.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
		result.set(Calendar.SECOND, cal.get(Calendar.SECOND));
		result.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND));

		return result.getTime();
	}

	/**
	 * The observer is notified upon completion of a Schedule. 
	 */
	CompletedObserver observer = null;
	private static final String CLASS_ID = "Schedule";
	/**
	 * No case in createScheduleForType builds a schedule for RUN_ONCE.
	 */
	public final static int RUN_ONCE = -1;
	public final static int START_TIME = 1;
	public final static int RUN_COMPLETION = 2;
	public final static int DAILY = 3;
	public final static int DATE_AND_TIME = 4;
	public final static int MONTHLY = 5;
	public final static int CALENDAR_DATE_AND_TIME = 6;
	public final static int HOURLY = 7;

	public CompletedObserver getObserver() {
		return observer;
	}

	public void setObserver(CompletedObserver o) {
		this.observer = o;
	}

	public Metric getSIObject() {
		return siObject;
	}

	public void setSIObject(Metric object) {
		this.siObject = object;
	}

	public void setScheduleID(int id) {
		this.scheduleID = id;
	}

	public int getScheduleID() {
		return this.scheduleID;
	}

	/**
	 * Value is in seconds; StartTimeSchedule multiplies it by 1000L.
	 */
	public void setScheduleInterval(long sec) {
		scheduleInterval = sec;
	}

	public long getScheduleInterval() {
		return scheduleInterval;
	}

	public abstract int getIntervalType();

	public void setDisplayInterval(long displayInterval) {
		this.displayInterval = displayInterval;
	}

	public long getDisplayInterval() {
		return this.displayInterval;
	}

	public synchronized void setScheduledToRun(Date runDate) {
		this.scheduledToRun = runDate;
	}

	public void setNextRunDate(Date runDate) {
		this.nextRunDate = runDate;
	}

	public Date getNextRunDate() {
		return this.nextRunDate;
	}

	public Date getScheduledToRun() {
		return scheduledToRun;
	}

	public void setTimeOfRun(Date time) {
		this.timeOfRun = time;
	}

	public Date getTimeOfRun() {
		return timeOfRun;
	}

	public void setDayOfRun(int day) {
		this.dayOfRun = day;
	}

	public int getDayOfRun() {
		return dayOfRun;
	}

	public synchronized void setScheduleCompleted(Date time) {
		this.completed = time;
	}

	public Date getScheduleCompleted() {
		return completed;
	}

	/**
	 * An unknown code yields GMT, so a bad TIMEZONE_CODE silently shifts run times.
	 */
	public void setTimeZone(String timezoneCode) {
		timeZone = TimeZone.getTimeZone(timezoneCode);
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setStartDate(Date date) {
		this.startDate = date;
	}
		
	public void setEndDate(Date date) {
		this.endDate = date;
	}

	public Date getStartDate() {
		return this.startDate;
	}
	
	public Date getEndDate() {
		return this.endDate;
	}
	
	public boolean isValid() {
		return true;
	}
	
	public String toString() {
		return new StringBuffer()
			.append("Schedule id=").append(scheduleID)
			.append("; start ").append(startDate)
			.append("; end ").append(endDate)
			.append(" scheduled on ").append(scheduledToRun)
			.toString();
	}
}
