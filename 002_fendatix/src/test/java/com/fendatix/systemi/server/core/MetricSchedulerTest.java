package com.fendatix.systemi.server.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.fendatix.systemi.server.component.ComponentController;
import com.fendatix.systemi.server.schedule.Schedule;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scheduler of the "Metric Controller" (started from the server config with the event
 * channels and the database) runs a task whose schedule falls due on one of its worker threads,
 * and passes over the run while the schedulers are suspended for archiving.
 */
public class MetricSchedulerTest {

    private static Scheduler scheduler;

    @BeforeClass
    public static void startServer() throws Exception {
        TestController.startServer();
        scheduler = ((ComponentController) Controller.getComponent("Metric Controller")).getComponentManager().getScheduler();
    }

    /** A task with a "start time" schedule read from a row as the component manager reads them, due now. */
    private static TestableTask dueTask() throws Exception {
        TestableTask task = new TestableTask();
        try (Connection con = Controller.getConnectionPool().getAutoCommittedConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L);
             Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT 1 METRIC_SCHEDULE_ID, 60 METRIC_INTERVAL, 60 DISPLAY_INTERVAL,"
                 + " SYSDATE METRIC_NEXT_RUN_DATE, " + Schedule.START_TIME + " METRIC_INTERVAL_TYPE, SYSDATE METRIC_TIME_OF_RUN,"
                 + " 0 METRIC_DAY_OF_RUN, SYSDATE - 1 START_DATE, CAST(NULL AS DATE) END_DATE,"
                 + " 'GMT' TIMEZONE_CODE FROM DUAL")) {
            rs.next();
            Schedule schedule = Schedule.create("test", rs);
            // due now rather than one interval after the start
            schedule.setScheduledToRun(new java.util.Date());
            task.setSchedule(schedule);
        }
        return task;
    }

    @Test(timeout = 30000)
    public void dueTaskRuns() throws Exception {
        TestableTask task = dueTask();
        scheduler.add(task);
        for (int i = 0; i < 100 && task.getTimesRun() == 0; i++)
            Thread.sleep(100);
        assertEquals(1, task.getTimesRun());
        assertNotNull(task.getRunTime());
        scheduler.remove(task);
    }

    @Test(timeout = 30000)
    public void suspendedSchedulerSkipsTheDueRun() throws Exception {
        TestableTask task = dueTask();
        long due = task.getSchedule().getScheduledToRun().getTime();
        scheduler.setSkipExec(true);
        try {
            scheduler.add(task);
            Thread.sleep(4000);
            assertEquals(0, task.getTimesRun());
            // the run is passed over, the task stays scheduled for its next run
            assertTrue(scheduler.hasKnowledgeOf(task));
            assertTrue(task.getSchedule().getScheduledToRun().getTime() > due);
        } finally {
            scheduler.setSkipExec(false);
            scheduler.remove(task);
        }
    }

    /** A monthly schedule on day 31 runs on the 31st again after a shorter month (MonthlySchedule.java). */
    @Test
    public void monthlyScheduleKeepsItsDayAfterAShortMonth() throws Exception {
        java.util.Calendar at = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
        at.clear();
        at.set(2027, java.util.Calendar.JANUARY, 31, 10, 0, 0);
        Schedule monthly = new com.fendatix.systemi.server.schedule.MonthlySchedule();
        monthly.setTimeZone("GMT");
        monthly.setTimeOfRun(at.getTime());
        monthly.setScheduledToRun(at.getTime());
        monthly.calculateNextRunDate();
        at.setTime(monthly.getNextRunDate());
        assertEquals(28, at.get(java.util.Calendar.DAY_OF_MONTH));
        monthly.calculateNextRunDate();
        at.setTime(monthly.getNextRunDate());
        assertEquals(java.util.Calendar.MARCH, at.get(java.util.Calendar.MONTH));
        assertEquals(31, at.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
