/*
 * Provides a GenericTask for tests whose run just counts itself, records when it ran and sleeps
 * for a set number of milliseconds. Unless setSchedule is called, getSchedule builds a schedule on
 * first use from an in-memory result set whose start and run times are the moment of that call
 * plus startOffset.
 */
package com.fendatix.systemi.server.core;

import com.fendatix.systemi.server.schedule.GenericTask;
import com.fendatix.systemi.server.schedule.Schedule;
import com.fendatix.util.SettableResultSet;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

public class TestableTask extends GenericTask {

    public TestableTask() {
        this( 0L );
    }

    public TestableTask( long duration ) {
        this( duration, 0L );
    }

    /**
     * duration is the sleep in ms per run. startOffset shifts the schedule times and is counted
     * from when getSchedule first builds the schedule, not from construction. Every instance gets
     * the same task name.
     */
    public TestableTask( long duration, long startOffset ) {
        setTaskName( "aTestableTask" );
        this.duration = duration;
        this.startOffset = startOffset;
    }

    public int getTimesRun() {
        return timesRun;
    }

    @Override
	public void executeTask() {
        updateRunCounter();
        setRunTime();
        sleepForDuration();
    }

    @Override
	public void setSchedule( Schedule sched ) {
        schedule = sched;
    }

    /**
     * Synchronized, so concurrent first calls build only one schedule.
     */
    @Override
	public synchronized Schedule getSchedule() {
        if ( null == schedule ) {
            schedule = newSchedule();
        }
        return schedule;
    }

    /**
     * Null until executeTask has run; after that, the start time of the latest run.
     */
    public Date getRunTime() {
        return whenRun;
    }

    void updateRunCounter() {
        ++timesRun;
    }

    void setRunTime() {
        whenRun = new Date();
    }

    Schedule newSchedule() {
        return Schedule.create( "TestScheduler", fakeScheduleResultSet() );
    }

    void sleepForDuration() {
        try {
            // An interrupt ends the sleep early and the thread's interrupt status is kept.
            Thread.sleep( duration );
        }
        catch ( InterruptedException ie ) {
            Thread.currentThread().interrupt();
        }
    }

    Schedule schedule = null;
    Date     whenRun;
    long     startOffset = 0L;
    long     duration    = 0L;
    int      timesRun    = 0;

    /**
     * The pre-increment numbers the ten columns 1 to 10 in this order. Example: with startOffset
     * 5000, METRIC_NEXT_RUN_DATE, METRIC_TIME_OF_RUN and START_DATE each come out about 5 s after
     * this call. Each reads the clock separately, so they can differ by a few ms. END_DATE is
     * null.
     */
    ResultSet fakeScheduleResultSet() {
        SettableResultSet rs = new SettableResultSet();
        int idx = 0;

        rs.addColumn( "METRIC_SCHEDULE_ID", ++idx, new Integer( getMetricScheduleId() ) );

        rs.addColumn( "METRIC_INTERVAL", ++idx, new Integer( getMetricInterval() ) );

        rs.addColumn( "DISPLAY_INTERVAL", ++idx, new Integer( getDisplayInterval() ) );

        rs.addColumn( "METRIC_NEXT_RUN_DATE", ++idx, getMetricNextRunDate() );

        rs.addColumn( "METRIC_INTERVAL_TYPE", ++idx, new Integer( getMetricIntervalType() ) );

        rs.addColumn( "METRIC_TIME_OF_RUN", ++idx, getMetricTimeOfRun() );

        rs.addColumn( "METRIC_DAY_OF_RUN", ++idx, new Integer( getMetricDayOfRun() ) );

        rs.addColumn( "START_DATE", ++idx, getStartDate() );

        rs.addColumn( "END_DATE", ++idx, getEndDate() );

        rs.addColumn( "AM_PM", ++idx, getAMPMStr() );

        return rs;
    }

    int getMetricScheduleId() {
        return 1;
    }

    int getMetricInterval() {
        return 0;
    }

    int getDisplayInterval() {
        return 0;
    }

    Timestamp getMetricNextRunDate() {
        return new Timestamp( new Date().getTime() + startOffset );
    }

    int getMetricIntervalType() {
        return 1;
    }

    Timestamp getMetricTimeOfRun() {
        return new Timestamp( new Date().getTime() + startOffset );
    }

    int getMetricDayOfRun() {
        return 0;
    }

    Timestamp getStartDate() {
        return new Timestamp( new Date().getTime() + startOffset );
    }

    Timestamp getEndDate() {
        return null;
    }

    String getAMPMStr() {
        return "PM";
    }
}
