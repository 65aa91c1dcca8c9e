/*
 * Keeps schedules as database rows and runs them from a scheduling loop. scheduleReadyTasks reads
 * the active schedule rows and, for each row that is due, locks it with a conditional update and
 * re-reads its run time. It then builds a task through two caches, writes the next run time and
 * status back, and queues the task for worker threads. The schedules cache builds each Schedule
 * from its row and attaches a Metric taken from the infolets cache. add and taskUpdated write
 * changes straight to the table, then interrupt schedulingThread so its sleep ends and the rows
 * are read again.
 */
package com.fendatix.systemi.server.core;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.monitor.Tasks;
import com.fendatix.systemi.distributed.monitor.Threads;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.ObjectCache;
import com.fendatix.systemi.server.component.Alert;
import com.fendatix.systemi.server.component.ComponentManager;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.schedule.GenericTask;
import com.fendatix.systemi.server.schedule.Schedule;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Scheduler that keeps its schedules in the database and locks them through
 * table updates.
 */
public class PersistentScheduler extends Scheduler {
    /**
     * Status codes written into schedule rows. WAITING_RUN marks a row that can be picked up,
     * LOCKED_FORUPDATE marks a row held by takeHold, and EXECUTED is written by updateTask when
     * the schedule knows no further run time.
     */
    public static final int WAITING_RUN = 1; 	
    public static final int LOCKED_FORUPDATE = 2; 	
    public static final int EXECUTED = 3; 

    protected Controller controller;
    protected ComponentManager compMan;
    /**
     * Passed as the second parameter of the set_schedule_lock_4p query, together with the
     * database's current-time string.
     */
    protected int maxLockedTime = 30;
    /**
     * Milliseconds that sleepToNextRun passes to Thread.sleep. scheduleReadyTasks sets it on each
     * pass, and it is 0 until the first pass finishes.
     */
    protected long sleepTime;

    /**
     * Both caches are used with TaskInfo keys. Each factory's getKey turns a TaskInfo into a Long:
     * the schedule id for this cache and the infolet id for infoletsCache.
     */
    protected ObjectCache schedulesCache;
    protected ObjectCache infoletsCache;

    private static final String CLASS_ID = "PersistentScheduler";

    public PersistentScheduler(Properties props, String name, Controller contr,
            ComponentManager compMan) {
        super(props, name);
        this.controller = contr;
        this.compMan = compMan;

        // Builds the Metric for a key by loading it with createInfolet, using the key's infolet id
        // and the caller's connection.
        infoletsCache = new ObjectCache();
        infoletsCache.setFactory(new ObjectCache.ObjectFactory() {
            public Object create(Object key, Connection connection) {
                return createInfolet(connection, ((TaskInfo) key)
                        .getInfoletId());
            }

            public Long getKey(Object object) {
                return new Long(((TaskInfo) object).getInfoletId());
            }

            public String getName() {
                return "Infolet";
            }
        });

        schedulesCache = new ObjectCache();
        schedulesCache.setFactory(new ObjectCache.ObjectFactory() {
            // Building a schedule may also load its infolet, because the Metric comes from
            // infoletsCache with the same key and connection. When createSchedule returns null,
            // null is returned and the infolet is not looked up.
            public Object create(Object key, Connection connection) {
                Schedule schedule = createSchedule(connection, ((TaskInfo) key)
                        .scheduleId(), ((TaskInfo) key).getInfoletId());
                if (schedule != null)
                    schedule.setSIObject((Metric) infoletsCache.get(key,
                            connection));
                return schedule;
            }

            public Long getKey(Object object) {
                return new Long(((TaskInfo) object).scheduleId());
            }

            public String getName() {
                return "Schedule";
            }
        });
    }

    @Override
    public void start() {
        super.start();
    }
    
    @Override
    public void add(GenericTask genTask) {
        // taskUpdated throws RuntimeException when no row was updated or any step failed. This
        // catch treats that as "no row yet" and inserts one.
        try {
            taskUpdated(genTask);
        } catch (RuntimeException x) {
            Connection connection = null;
            try {// Task does not exist. Create.
                connection = getConnection(true);
                // The insert parameters are the schedule id, the scheduled time as a database
                // timestamp string, WAITING_RUN, and the infolet id. The scheduling thread is
                // woken only when a row was actually inserted.
                if (SQLHelper.executeUpdateX(connection, MessageFormat.format(
                        SQLHelper.getQuery("insert_to_schedule_queue_4p"),
                        new Object[] {
                                new Integer(genTask.getSchedule()
                                        .getScheduleID()),
                                getDA().getTimeStampAsString(
                                        genTask.getSchedule()
                                                .getScheduledToRun()),
                                new Integer(WAITING_RUN),
                                new Long(genTask.getSchedule().getSIObject()
                                        .getId()) }), false) > 0) {
                    schedulingThread.interrupt();
                }
            } catch (Exception e) {
                Logger.debug(CLASS_ID, "Couldn't insert "
                        + genTask.getSchedule(), e);
            } finally {
                // Errors while closing are ignored, including the null connection left when
                // getConnection threw.
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sleeps until the next scheduled run.
     */
    void waitForNextEvent() {
        // Sleeps for the sleepTime set by the last scheduleReadyTasks pass. The sleep ends early
        // when add or taskUpdated interrupts the thread, and the result of sleepToNextRun is
        // discarded.
        sleepToNextRun();
    }

    /**
     * One scheduling pass. It handles every due row in query order, stops at the first row that is
     * not yet due, and stores the wait until that row as the next sleep.
     */
    void scheduleReadyTasks(){
        final Connection con;
        Connection connection = null;
        try {
            try {
                connection = getConnection(true);
                // The final copy lets the anonymous ResultHandler use the connection, since an
                // anonymous class can only capture final locals.
                con = connection;
                SQLHelper.executeQueryX(con, SQLHelper
                        .getQuery("get_active_schedules"), new ResultHandler() {
                    public void handle(final ResultSet set) throws Exception {
                        // Starting at Long.MAX_VALUE means that an empty result sets a sleep that
                        // lasts until the thread is interrupted.
                        long amountOfTime = Long.MAX_VALUE;
                        while (set.next()) {
                            // Column 3 is the row's run time. A positive gap means the row is not
                            // due: for example, a row due in 5000 ms breaks the loop, and the pass
                            // sleeps 5000 ms. Rows after it are left for a later pass.
                            amountOfTime = set.getTimestamp(3).getTime()
                                    - System.currentTimeMillis();
                            if (amountOfTime > 0) {
                                break;
                            }

                            // Column 1 is the schedule id and column 2 is the infolet id.
                            int scheduleId = set.getInt(1);
                            boolean release = true;
                            // When the conditional update changes no row, the schedule is already
                            // held or the update failed. The row is then skipped without calling
                            // releaseHold.
                            if (takeHold(con, scheduleId)) {
                                //Take a hold
                                try {
                                    // The run time is read again after taking the hold because the
                                    // row may have changed since the query. The task is built only
                                    // if the row is still due.
                                    final Timestamp oldTime = getNextRun(con, scheduleId);
                                    if (oldTime != null && oldTime.getTime() <= System.currentTimeMillis()){                
                                        final GenericTask task = createTask(con, scheduleId, 
                                            set.getLong(2));
                                        if (task != null) {
                                            // release stays true when the task is null, the row is
                                            // no longer due, or the update failed. After a
                                            // successful update, updateTask has already written
                                            // the new status, so no release is done.
                                            release = !updateTask(con, task, oldTime);
                                            if (!release)
                                                addToExecutionQueue(task);
                                        }
                                    }
                                } finally {
                                    // Running the release in finally means an exception in
                                    // createTask or updateTask still sets the row back to
                                    // WAITING_RUN.
                                    if (release) {
                                        //Release a hold
                                        releaseHold(con, scheduleId);
                                    }
                                }
                            }
                        }
                        // Reached when no row broke the loop, so the value is the last row's
                        // non-positive gap. For example, a row 2000 ms overdue gives -2000, which
                        // becomes 100. Thread.sleep would reject a negative value.
                        if (amountOfTime <= 0){
                            amountOfTime = 100;
                        }
                        setSleep(amountOfTime);
                    }
                });
            } catch (Exception e) {
                // On any failure, including a failure to connect, sleepTime keeps the value from
                // the previous pass.
                Logger.debug(CLASS_ID, "Couldn't process ", e);
            }
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }

    }
    
    /**
     * Removes the cached values associated with a task and stores its new run time.
     */
    public void taskUpdated(GenericTask genTask) {
        // The task id serves as the schedule id. Only the schedule cache is flushed, so the next
        // lookup rebuilds the Schedule from the table, while the cached Metric stays.
        TaskInfo key = new TaskInfo(genTask.getTaskID(), genTask.getSchedule()
                .getSIObject().getId());
        schedulesCache.flush(key);
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = getConnection(true);
            statement = connection
                    .prepareStatement(SQLHelper.getQuery("update_schedule_ps"));
            // The parameters are the run time, WAITING_RUN, the infolet id and the task id. Zero
            // rows updated becomes an SQLException, which add relies on to decide to insert.
            statement.setTimestamp(1, new Timestamp(genTask.getSchedule()
                    .getScheduledToRun().getTime()));
            statement.setInt(2, WAITING_RUN);
            statement.setLong(3, genTask.getSchedule().getSIObject().getId());
            statement.setInt(4, genTask.getTaskID());
            if (statement.executeUpdate() <= 0) {
                throw new SQLException("Task #"
                        + genTask.getSchedule().getSIObject().getId()
                        + " was not updated.");
            }
            Logger.debug(CLASS_ID, "Task " + genTask + "'s updated successfuly.", null);
        } catch (Exception e) {
            Logger.debug(CLASS_ID, "Couldn't update "
                    + genTask.getSchedule(), e);
            // The thrown exception carries no cause. Because it is thrown here, the interrupt at
            // the end of the method runs only after a successful update.
            throw new RuntimeException();
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
            }
            try {
                connection.close();
            } catch (Exception x) {
            }
        }
        // Wakes the scheduling thread so the changed run time is taken into account before the
        // current sleep would end.
        schedulingThread.interrupt();
    }

    /**
     * The name is expected to be compMan's task name followed by a numeric schedule id. For
     * example, with task name "ALERT", the name "ALERT17" gives substring(5) = "17" and then
     * remove(17). Bad or null names are only logged.
     */
    public void removeTaskNamed(String name) {
        int nameSize = compMan.getTaskName().length();
        try {
            remove(Integer.parseInt(name.substring(nameSize)));
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Can't remove task " + name, e);
        }
    }

    /**
     * Reports tasks held by worker threads with state 1, followed by every active schedule row
     * with state 0. Rows are built through schedulesCache, and those whose Schedule or Metric
     * cannot be built are left out.
     */
    public Threads[] getThreadInformation() {
        final Vector info = new Vector();
        for (Iterator i = workerThreads.iterator(); i.hasNext();) {
            // A worker thread's task field is null when that thread is running nothing, and such
            // threads are skipped.
            GenericTask runningTask = ((TaskRunningThread) i.next()).task;
            if (runningTask != null)
                addTaskThreadInfoTo(runningTask.getSchedule(), info, 1);
        }

        Connection connection = null;
        final Connection con;
        try {
            try {
                connection = getConnection(true);
                con = connection;
                SQLHelper.executeQueryX(con, SQLHelper
                        .getQuery("get_active_schedules"), new ResultHandler() {
                    public void handle(final ResultSet set) throws Exception {
                        while (set.next()) {
                            Schedule schedule = (Schedule) schedulesCache.get(new TaskInfo(
                                            set.getInt(1), set.getLong(2)),
                                            con);
                            if (schedule != null && schedule.getSIObject() != null)
                                addTaskThreadInfoTo(schedule, info, 0);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.debug(CLASS_ID, "Couldn't get run info ", e);
            }
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }
        }

        return (Threads[]) info.toArray(new Threads[info.size()]);
    }

    /**
     * Alerts are reported by alert name and other metrics by getName. A null name is logged and
     * replaced by "". The long ids are cast to int, and the given state is replaced by -1 whenever
     * skipExec is set.
     */
    protected void addTaskThreadInfoTo(Schedule schedule, Vector info,
            int state) {
        final Metric si = schedule.getSIObject();
        String infoletName = si instanceof Alert ? ((Alert) si).getAlertName() : si.getName();
        if (infoletName == null){
            Logger.error(CLASS_ID, "Name is null for element " + si + ", empty is used.", null);
            infoletName="";
        }
        final Tasks tasks = new Tasks(infoletName, (int) si.getId(),
                (int) si.getEnterpriseId(), (int) si.getHomeId(), schedule
                        .getScheduledToRun().getTime(), schedule
                        .getScheduleInterval());
        info.add(new Threads("", (skipExec) ? -1 : state, tasks));
    }

    protected void remove(int taskId) {
        // Only the schedule id matters for this key, because schedulesCache's factory derives keys
        // from the schedule id alone.
        TaskInfo key = new TaskInfo(taskId, -1);
        schedulesCache.flush(key);
        Connection connection = null;
        try {
            connection = getConnection(true);
            SQLHelper.executeUpdateX(connection, MessageFormat.format(SQLHelper
                    .getQuery("delete_schedule_1p"),
                    new Object[] { new Integer(taskId) }), false);
        } catch (Exception e) {
            // A failed delete is only logged, and the cache entry stays flushed.
            Logger.debug(CLASS_ID, "Couldn't delete schedule id " + taskId, e);
        } finally {
            try {
                connection.close();
            } catch (Exception x) {
            }
        }
    }

    /**
     * The task is marked removed, but this call always throws. Persistent schedules are removed
     * through removeTaskNamed or remove(int).
     */
    public void remove(GenericTask genTask) {
        genTask.setRemoved(true);
        throw new RuntimeException(
                "Direct task removal doesn't work for persistent scheduler");
    }

    @Override
    void removeFromRunning(GenericTask task) {
        //Nothing to do for the persistent scheduler.
    }

    /**
     * Uses its own connection, which it closes. It returns true only when the set_schedule_lock_4p
     * update changed at least one row, and it returns false on any error.
     */
    protected boolean takeHold(GenericTask task) {
        boolean result = false;
        Connection connection = null;
        try {
            connection = getConnection(true);
            int taken = SQLHelper.executeUpdateX(connection, MessageFormat
                    .format(SQLHelper.getQuery("set_schedule_lock_4p"),
                            new Object[] { getDA().getSysdateString(),
                                    new Integer(maxLockedTime),
                                    new Integer(task.getSchedule()
                                            .getScheduleID()),
                                    new Integer(LOCKED_FORUPDATE) }), false);
            if (taken > 0)
                result = true;
        } catch (Exception e) {
            Logger.debug(CLASS_ID, "Couldn't take a hold of "
                    + task.getSchedule(), e);
        } finally {
            try {
                connection.close();
            } catch (Exception x) {
            }
        }
        return result;
    }

    /**
     * Sets the row back to WAITING_RUN on its own connection. Failures are only logged, and the
     * row then stays locked.
     */
    protected void releaseHold(GenericTask task) {
        Connection con = null;
        try {
            con = getConnection(true);
            SQLHelper.executeUpdateX(con, MessageFormat.format(SQLHelper
                    .getQuery("release_schedule_lock_4p"), new Object[] {
                    getDA().getSysdateString(), new Integer(WAITING_RUN),
                    new Integer(task.getSchedule().getScheduleID()),
                    new Integer(LOCKED_FORUPDATE) }), false);
        } catch (Exception e) {
            Logger.debug(CLASS_ID, "Couldn't release " + task.getSchedule(), e);
        } finally {
            try {
                con.close();
            } catch (Exception x) {
            }
        }
    }

    /**
     * Hands the task to the superclass workQueue.
     */
    protected void addToExecutionQueue(GenericTask task) {
        Logger.debug(CLASS_ID, "Task taken for execution " + task, null);
        workQueue.put(task);
    }

    /**
     * Key for both caches. The constructor takes the schedule id first, while toString prints the
     * infolet id first, for example "Key:42/7" for schedule 7 and infolet 42.
     */
    protected static class TaskInfo {
        long infoletId;
        int scheduleId;

        TaskInfo(int scheduleId, long infoletId) {
            this.scheduleId = scheduleId;
            this.infoletId = infoletId;
        }

        long getInfoletId() {
            return infoletId;
        }

        int scheduleId() {
            return scheduleId;
        }

        public String toString() {
            return "Key:" + infoletId + "/" + scheduleId;
        }
    }

    protected GenericTask createTask(Connection connection, int scheduleId,
            long infoletId) {

        // The Schedule comes from schedulesCache and is null when createSchedule failed. The push
        // consumer and observer are attached only when a task was created.
        GenericTask genTask = GenericTask.createGenericTask(compMan
                .getTaskName(), (Schedule) schedulesCache.get(new TaskInfo(
                scheduleId, infoletId), connection), properties, compMan);

        if (genTask != null) {
            //attach PushIntegrator's PushConsumer to a the appropriate interface
            genTask.setPushConsumer(compMan.getPushConsumer());
            compMan.setObserverOn(genTask);
        }
        return genTask;
    }

    /**
     * Gets the data from the scheduling table and creates the Schedule.
     */
    protected Schedule createSchedule(Connection connection, int scheduleId,
            long infoletId) {

        Schedule schedule = null;
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.createStatement();
            // The query parameters are the infolet id followed by the schedule id, and only the
            // first row is used. When there is no row, or any other failure, the full query is
            // logged and null is returned.
            String query = MessageFormat.format(SQLHelper
                    .getQuery("get_schedule_info_2p"), new Object[] {
                    new Long(infoletId), new Integer(scheduleId) });
            resultSet = statement.executeQuery(query);

            if (resultSet.next()) {
                schedule = Schedule.create(CLASS_ID, resultSet);
            } else
                throw new SQLException("Schedule query returned no records.");
        } catch (Exception e) {
            Logger
                    .error(CLASS_ID, "Error in :"
                            + MessageFormat.format(SQLHelper
                                    .getQuery("get_schedule_info_2p"),
                                    new Object[] { new Long(infoletId),
                                            new Integer(scheduleId) }), e);
        } finally {
            // Close failures are ignored, including those on a ResultSet or Statement that was
            // never created.
            try {
                resultSet.close();
            } catch (Exception x) {
            }
            try {
                statement.close();
            } catch (Exception x) {
            }
        }
        return schedule;
    }

    /**
     * Gets the data from the infolet table and creates the Metric.
     */
    protected Metric createInfolet(Connection connection, long infoletId) {
        // With task name "ALERT", the Alert loads itself, and the infolet definition query below
        // is not used.
        if ("ALERT".equals(compMan.getTaskName()))
            return Alert.createAlert(connection, infoletId);

        Metric infolet = null;
        ResultSet resultSet = null;
        Statement statement = null;
        String query = MessageFormat.format(SQLHelper
                .getQuery("get_infolet_definition_1p"), new Object[] { new Long(
                infoletId) });
        try {
            statement = connection.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            resultSet = statement.executeQuery(query);

            if (resultSet.next()) {
                // The Metric is built from the row and then completed using the same connection:
                // the incremental column, the default parameters, and the incremental minimum only
                // for incremental metrics. A missing definition logs an error and returns null.
                infolet = new Metric(resultSet, 0);
                infolet.setIncrementalColumn(connection);
                infolet.setDefaultParams(connection, -1);
                if (infolet.isIncremental()) {
                    infolet.setIncrementalMin(connection);
                }
            } else
                throw new SQLException("No infolet definition was found "
                        + infoletId);
        } catch (SQLException e) {
            Logger.error(CLASS_ID, "For query " + query, e);
        } finally {
            SQLHelper.closeResultSet(resultSet);
            SQLHelper.closeStatement(statement);
        }
        return infolet;
    }

    /**
     * Returns column 1 of the first row. It returns null when there is no row or on an SQL error,
     * and null makes scheduleReadyTasks skip the row and release it.
     */
    protected Timestamp getNextRun(Connection connection, int scheduleId) {
        Statement statement = null;
        ResultSet resultSet = null;
        Timestamp nextRun = null;
        try {
            statement = connection.createStatement(
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            resultSet = statement.executeQuery(MessageFormat.format(SQLHelper
                    .getQuery("get_schedule_runtime_p1"), new Object[] { new Integer(
                    scheduleId) }));
            if (resultSet.next()) {
                nextRun = resultSet.getTimestamp(1);
            } 
        } catch (SQLException e) {
            Logger.error(CLASS_ID, " SQL exception for query: "
                    + SQLHelper.getQuery("get_schedule_runtime_p1"), e);
        } finally {
            SQLHelper.closeResultSet(resultSet);
            SQLHelper.closeStatement(statement);
        }
        return nextRun;
    }

    protected boolean updateTask(Connection connection, GenericTask task,
            Timestamp oldTaskTime) {
        // The next run is computed from the stored run time, not from the current clock.
        // calculateNextRunDate advances from the old time that was just set.
        task.getSchedule().setScheduledToRun(oldTaskTime);
        task.getSchedule().setNextRunDate(oldTaskTime);
        task.getSchedule().calculateNextRunDate();
        Logger.debug(CLASS_ID, "Rescheduled " + task.getSchedule().getSIObject().getId() +
                " from\n" + oldTaskTime + " to\n" + task.getSchedule().getScheduledToRun() +
                " next\n" + task.getSchedule().getNextRunDate(), null);

        PreparedStatement statement = null;
        try {
            statement = connection
                    .prepareStatement(SQLHelper.getQuery("update_schedule_ps"));
            statement.setTimestamp(1, new Timestamp(task.getSchedule()
                    .getNextRunDate().getTime()));
            // A schedule that knows no next run time is written as EXECUTED, which ends its cycle.
            // Otherwise it returns to WAITING_RUN, which also clears the lock.
            statement.setInt(2, (task.getSchedule().knowsNextRunTime()) ? WAITING_RUN
                    : EXECUTED);
            statement.setLong(3, task.getSchedule().getSIObject().getId());
            statement.setInt(4, task.getTaskID());
            // Returns true only when a row changed. Errors return false, and the caller then
            // releases the hold.
            return statement.executeUpdate() > 0;
        } catch (Exception e) {
            Logger.debug(CLASS_ID, "Couldn't update "
                    + task.getSchedule() + 
                    "\nQuery:" +
                    SQLHelper.getQuery("update_schedule_ps"), e);
            return false;
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * These variants reuse the caller's connection and leave it open, so one scheduleReadyTasks
     * pass runs all its statements on one connection.
     */
    protected boolean takeHold(Connection connection, int scheduleId) {
        try {
            int taken = SQLHelper.executeUpdateX(connection, MessageFormat
                    .format(SQLHelper.getQuery("set_schedule_lock_4p"),
                            new Object[] { getDA().getSysdateString(),
                                    new Integer(maxLockedTime),
                                    new Integer(scheduleId),
                                    new Integer(LOCKED_FORUPDATE) }), false);
            if (taken > 0)
                return true;
        } catch (Exception e) {
            Logger.debug(CLASS_ID, "Couldn't take a hold of "
                    + scheduleId, e);
        }
        return false;
    }

    protected void releaseHold(Connection connection, int scheduleId) {
        try {
            SQLHelper.executeUpdateX(connection, MessageFormat
                    .format(SQLHelper.getQuery("release_schedule_lock_4p"),
                            new Object[] { getDA().getSysdateString(),
                                    new Integer(WAITING_RUN),
                                    new Integer(scheduleId),
                                    new Integer(LOCKED_FORUPDATE) }), false);
        } catch (Exception e) {
            Logger.debug(CLASS_ID, "Couldn't release " + scheduleId, e);
        }
    }

    protected void setSleep(long time) {
        sleepTime = time;
    }

    protected boolean sleepToNextRun() {
        try {
            // Catching the interrupt clears the thread's interrupt flag, so each interrupt
            // shortens only one sleep.
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    protected Connection getConnection(boolean autoCommit)
            throws SQLException {
        // Only autoCommit true can produce a connection. A false argument, or a helper that
        // returns null, always ends in an SQLException.
        Connection con = (autoCommit) ? SQLHelper.getAutoCommittedConnection(
                controller, CLASS_ID, properties) : null;
        if (con == null)
            throw new SQLException("Cannot obtain connection for "
                    + SQLHelper.extractConnectionInfo(properties));
        return con;
    }

    protected DataAccess getDA() {
        // Looks up the DataAccess for the configured DBURL and DBUSER, and falls back to
        // SQLHelper's default when that returns null. It supplies the timestamp and current-time
        // strings used in the queries.
        DataAccess da = SQLHelper.getDA(properties.getProperty("DBURL"),
                properties.getProperty("DBUSER"), Controller
                        .getThis());
        return da == null ? SQLHelper.getDA() : da;
    }
}
