package com.fendatix.systemi.server.ejb;

import java.util.Date;

/**
 * Implementations are kept in SortedStack, so their compareTo decides queue order and which
 * entries count as duplicates.
 */
public interface Schedule extends Comparable
{
	/**
	 * Only rows whose schedule, metric and enterprise end dates are not past are kept, and a null
	 * end date counts as open-ended. Callers may append further AND conditions. START_DATE and
	 * END_DATE are column aliases.
	 */
	public final static String SCHEDULE_QUERY = "SELECT SI_METRICS.METRIC_ID,SI_METRIC_SCHEDULES.METRIC_SCHEDULE_ID " +
	",METRIC_INTERVAL, DISPLAY_INTERVAL,METRIC_NEXT_RUN_DATE " +
	",METRIC_INTERVAL_TYPE,METRIC_TIME_OF_RUN " +
	",METRIC_DAY_OF_RUN, SI_COMMON_SV.METRIC_START_DATE(SI_METRICS.START_DATE,SI_METRIC_SCHEDULES.START_DATE," +
	"SI_ENT.START_DATE,SI_METRICS.METRIC_ID) START_DATE " +
	",SI_COMMON_SV.METRIC_END_DATE(SI_METRICS.END_DATE,SI_METRIC_SCHEDULES.END_DATE,SI_ENT.END_DATE," +
	"SI_METRICS.METRIC_ID) END_DATE " +
	", to_char(SI_METRIC_SCHEDULES.METRIC_TIME_OF_RUN,'PM') AM_PM " +
	" FROM SI_METRICS,SI_METRIC_SCHEDULES,SI_ENT " +
	"WHERE SI_METRICS.METRIC_ID=SI_METRIC_SCHEDULES.METRIC_ID " +
	" AND SI_METRICS.ENTERPRISE_ID = SI_ENT.ENTERPRISE_ID " +
	" AND (SYSDATE <= SI_METRIC_SCHEDULES.END_DATE OR SI_METRIC_SCHEDULES.END_DATE IS NULL)" +
	" AND (SYSDATE <= SI_METRICS.END_DATE OR SI_METRICS.END_DATE IS NULL)" +
	" AND (SYSDATE <= SI_ENT.END_DATE OR SI_ENT.END_DATE IS NULL)";

	/**
	 * These are the values of METRIC_INTERVAL_TYPE, and ScheduleEJB switches on them.
	 */
	public final static int RUN_ONCE = 0;
	public final static int START_TIME = 1;
	public final static int RUN_COMPLETION = 2;
	public final static int DAILY = 3;
	public final static int DATE_AND_TIME = 4;
	public final static int MONTHLY = 5;

	/**
	 * This method returns infoletId.
	 *
	 * @return infoletId.
	 */
	public Long getInfoletId();

	/**
	 * This method remembers, which infolet was schedule originated from.
	 *
	 * @param infoletId
	 */
	public void setInfoletId(Long infoletId);

	/**
	 * This method returns time of the next run of the schedule.
	 *
	 * @return time value.
	 */
	public Long getTime();

	/**
	 * This method locks TimeElement (schedule) and marks it as in progress.
	 *
	 * @return boolean value, false if the schedule is already in progress.
	 */
	public boolean lock();

	/**
	 * This method releases TimeElement (schedule) and clears the in progress mark.
	 *
	 */
	public void release();

	/**
	 * This method returns boolean value, whether the schedule is already expired or not.
	 *
	 * @return boolean value, true if schedule is expired.
	 */
	public Boolean isExpired();

	/**
	 * This method adjusts schedule lifecycle.
	 *
	 */
	public void adjustLifeCycle(Date startDate, Date endDate);
}
