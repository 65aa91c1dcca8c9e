/*
 * Keeps one scheduler filled with tasks for every active component of the single type named in the
 * properties, and keeps those tasks in step with change, completion and error events. The
 * constructor reads the type and task names, builds a plain or persistent scheduler and starts it,
 * then init queries the active components and loads each one's valid schedules as named tasks.
 * Loaded components are cached in the components table, and later change events compare a freshly
 * read component's schedules with the cached one's to remove, add or update tasks. Completion
 * events look up alerts whose SQL reads the finished component's result view, and run the
 * on-demand ones at once. All database work takes its own autocommitted connection and frees it in
 * a finally block.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.core.PersistentScheduler;
import com.fendatix.systemi.server.core.Scheduler;
import com.fendatix.systemi.server.schedule.CompletedObserver;
import com.fendatix.systemi.server.schedule.GenericTask;
import com.fendatix.systemi.server.schedule.ReschedulingObserver;
import com.fendatix.systemi.server.schedule.RunOnceSchedule;
import com.fendatix.systemi.server.schedule.Schedule;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.MutexManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.omg.CosEventComm.PushConsumer;

/**
 * ComponentManager manages all the components of 'type'
 * as specified in the properties.  The schedules of each component are
 * added as tasks to the manager's scheduler.  When a component changes or needs updating
 * from the database, the events which affect it are propogated to an event channel, and
 * managers will hear and react accordingly.
 *
 */

public class ComponentManager {

    /** The COS event consumer through which component events are pushed */
    protected PushConsumer componentEventConsumer;

    /** Mutex manager locking a component while it is updated */
    protected MutexManager mutex;

    /**
     * Held only so that getComponentController can return it.
     */
    protected ComponentController componentController;

    /**
     * Base constructor for any ComponentManager.  This defines manager's properties,
     * event channels, etc
     */

    public ComponentManager(Properties props,
                            PushConsumer componentEventConsumer,
                            com.fendatix.systemi.server.component.ComponentController componentController) {
        this.properties = props;
        // The consumer must be a PushEventConsumer: right after these assignments it is cast and
        // given this manager, so it can call back, and any other implementation throws
        // ClassCastException.
        this.componentEventConsumer = componentEventConsumer;
        this.componentController = componentController;

        ( (PushEventConsumer) this.componentEventConsumer).setComponentManager(this);

        mutex = new MutexManager();

        // With no properties, CLASS_ID still holds its default "ComponentManager" for this log,
        // and the early return leaves the scheduler null and init not run.
        if (properties == null) {
            Logger.error(CLASS_ID,
                         "Unable to startup Component Manager,please check config file!",
                         null);
            return;
        }

        // COLUMNNAME names the result column that holds each component id in init's query, and
        // TASKNAME is the prefix of every task name this manager creates.
        COMPONENT = (String) properties.get("COMPONENT");
        TASKNAME = (String) properties.get("TASKNAME");
        COLUMNNAME = (String) properties.get("COLUMNNAME");

        // Names are derived from the component type: for example COMPONENT "ALERT" gives SCHEDULER
        // "ALERTSCHEDULER" and CLASS_ID "ALERTMANAGER". CLASS_ID must be set before classId() is
        // passed to the scheduler below.
        SCHEDULER = COMPONENT + "SCHEDULER";
        CLASS_ID = COMPONENT + "MANAGER";

        // Only the presence of the PERSISTENT key counts, not its value; the persistent scheduler
        // also receives the controller and this manager.
        if (properties.get("PERSISTENT") == null) {
            scheduler = new Scheduler(properties, classId());
        }
        else {
            scheduler = new PersistentScheduler(properties, classId(),
                    Controller.getThis(), this);
        }

        // The scheduler is started before init adds any task, so each task loaded below can be
        // picked up as soon as it is added.
        scheduler.start();

        init();
    }

    /**
     * Initialisation of the scheduler, loading all active components into it.
     */
    protected void init() {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Infolet is the default event source, and only an alert component switches it; the value
        // is passed on for every component loaded.
        int type = EventSource._infolet; // infolet source
        String queryName = null;

        // whatKindOfObject gives the row of Metric.COMPONENTS whose name matches COMPONENT. Row 1
        // is read as alerts and row 0 as infolets, and any other row, or -1 for no match, leaves
        // queryName null.
        switch (whatKindOfObject(COMPONENT)) {
          case 1:
              queryName = SQLHelper.getQuery("get_active_alert_to_schedule");
              type = EventSource._alert; // alert source
              break;

          case 0:
              // With an ENTERPRISE property the infolet query is built here and limited to that
              // enterprise's name; without it the stored query is used.
              if (properties.getProperty("ENTERPRISE") != null) {
                  StringBuffer query = new StringBuffer();
                  query.append(
                          " SELECT SI_METRICS.METRIC_ID,SI_METRICS.METRIC_NAME,SI_METRICS.APPLICATION_ID ");
                  query.append(
                          ",SI_METRICS.METRIC_RUN_MODE,SI_METRICS.METRIC_SQL,SI_METRICS.METRIC_OUTPUT_TYPE,SI_METRICS.ENTERPRISE_ID ");
                  query.append(
                          ",SI_METRICS.RESULT_TABLE_NAME,SI_METRICS.RESULT_DATABASE_NAME,SI_METRICS.ARCHIVE_FLAG ");
                  query.append(
                          ",SI_METRICS.COMPOSITE_EXPRESSION,SI_METRICS.START_DATE,SI_METRICS.END_DATE ");
                  query.append(
                          ",SI_METRICS.XML, SI_METRICS.METRIC_TYPE ");
                  query.append(
                          ",SI_ENT_APPLICATIONS.DATABASE_URL ");
                  query.append(
                          ",SI_ENT_APPLICATIONS.LITE_AGENT_NAME ");
                  query.append(
                          ",SI_ENT_APPLICATIONS.DB_LOGIN, SI_ENT_APPLICATIONS.DB_PASSWORD,SI_ENT_APPLICATIONS.MAX_LITE_AGENT_CONNECTIONS ");
                  query.append(" FROM SI_METRICS, SI_ENT_APPLICATIONS, SI_ENT");
                  query.append
                          (" WHERE METRIC_READY_FLAG='Y'  AND SI_METRICS.APPLICATION_ID=SI_ENT_APPLICATIONS.APPLICATION_ID(+) ");
                  query.append
                          (" AND SI_ENT_APPLICATIONS.ENTERPRISE_ID = SI_ENT.ENTERPRISE_ID ");
                  // NVL treats a missing end date as tomorrow, so a metric with END_DATE null
                  // gives SYSDATE < SYSDATE+1 and is always kept, while a past end date drops it.
                  query.append
                          (" AND SYSDATE < NVL(SI_METRICS.END_DATE,SYSDATE+1) ");
                  query.append
                          (" AND SI_METRICS.ALERT_ID IS NULL  AND SI_METRICS.TASK_ID IS NULL ");
                  query.append
                          (" AND SI_METRICS.THRESHOLD_ID IS NULL ");
                  query.append
                          (" AND SI_ENT.ENTERPRISE_NAME = '");
                  // The enterprise name is spliced into the SQL text, so it goes through
                  // SQLHelper.stringQuote and is then closed with a single quote.
                  query.append(SQLHelper.stringQuote(properties.
                          getProperty("ENTERPRISE")))
                          .append('\'');
                  queryName = query.toString();
              }
              else {
                  queryName = SQLHelper.getQuery(
                          "get_active_infolet_to_schedule");
              }

              break;
          default:
        }

        // if there are no components defined for this property
        // type, we are probably looking at a Non Scheduler component
        if (queryName == null) {
            // Types outside the two rows above have no load query, so nothing is scheduled for
            // them.
            Logger.info(CLASS_ID,
                        "Non scheduler component " + COMPONENT, null);
            return;
        }

        Connection con = null;

        try {
            // One connection serves both the query and every component read inside the loop, and
            // it is freed only after the loop ends.
            con = getAutocommitted();
            pstmt = con.prepareStatement(queryName);

            rs = pstmt.executeQuery();
            int count = 0;

            while (rs.next()) {
                // Each row's id comes from the column named by COLUMNNAME. A component that fails
                // to load is logged inside loadComponentIntoScheduler and still counted here.
                loadComponentIntoScheduler(con, rs.getLong(COLUMNNAME), type);
                count++;
            }

            Logger.info(CLASS_ID, "Number schedules " + count, null);
        }
        catch (SQLException e) {
            Logger.error(CLASS_ID,
                         "SQL Exception, while loading " + COMPONENT +
                         "(s), query:" + queryName, e);
        }
        finally {
            // The result set, statement and connection are freed on both the success and the
            // SQLException path.
            SQLHelper.freeResources(rs, pstmt, con);
        }
    }

    private int whatKindOfObject(String kind) {
        // Matches on column 1 of each row and returns the first matching index, so the row order
        // of Metric.COMPONENTS sets the numbers that init switches on.
        for (int i = 0; i < Metric.COMPONENTS.length; i++) {
            if (Metric.COMPONENTS[i][1].equals(kind)) {
                return i;
            }
        }
        return -1; // no match
    }

    /** Used when loading a new component in the scheduler.
    */

    protected void loadComponentIntoScheduler(Connection conn, long id,
                                              int type) {
        // Reads a component by id on the caller's connection, caches it, then adds a task for each
        // of its valid schedules. The type argument is not used here.
        Metric comp = null;

        // Creation failures are logged only at debug level because a disabled or deleted component
        // is expected to fail. The null check below then reports it as missing.
        try {
            // create a new Component -- eg Infolet or ..
            comp = Metric.createComponent(COMPONENT, conn, id);
        }
        catch (Exception e) {
            // log it and continue
            Logger.debug(CLASS_ID,
                         "Exception at creation a component " +
                         COMPONENT + ", id " + id +
                         ", it can be disabled or deleted. " + e,
                         null);
        }

        if (comp != null) {
            // The cache key is the id the component reports, which can differ from the id
            // argument. A second load of the same id replaces the cached entry.
            components.put( new Long(comp.getId()), // key
                           comp);

            // Schedules are loaded after the component is cached, so code that runs once a task is
            // in the scheduler can already find the component by its id.
            loadAllSchedules(comp);
            Logger.debug(CLASS_ID,
                         comp +
                         " has been loaded to the scheduler with the following schedules: " +
                         comp.
                         getSchedules(),
                         null);
        }
        else {
            Logger.error(CLASS_ID,
                         COMPONENT + "_ID:" + id + " does not exist.", null);
        }
    }

    /**
     * Helper in autocommit handling
     */
    protected Connection getAutocommitted() throws SQLException {
        // Turns a null connection into an SQLException, so each caller only needs its catch block,
        // and each caller frees the connection itself.
        Connection con = SQLHelper.getAutoCommittedConnection(Controller.
                getThis(),
                CLASS_ID, properties);
        if (con == null) {
            throw new java.sql.SQLException
                    ("Cannot obtain connection for " +
                    SQLHelper.extractConnectionInfo(properties));
        }
        return con;
    }

    protected DataAccess getDA() throws SQLException {

        // Prefers data access for the configured DBURL and DBUSER and falls back to the default
        // one when that lookup gives null.
        DataAccess access = SQLHelper.getDA(properties.getProperty("DBURL"),
                                            properties.getProperty("DBUSER"),
                                            Controller.getThis());
        if (access == null) {
            access = SQLHelper.getDA();
        }

        return access;
    }

    /**
     * Removes a component and all its schedules from the scheduler
     *
     * @param type int source of the event
     */
    public synchronized void removeComponentFromScheduler(long id, int type) {

        // For an alert event the alert id is first mapped to its metric id through the database,
        // and a failed lookup gives -1, which matches no cached entry and leads to the error log
        // below.
        id = getBaseComponentId(null, id, type);

        Metric comp =
                (Metric) components.remove(new Long(id));

        if (comp != null) {

            // The entry leaves the cache before its tasks leave the scheduler. The method is
            // synchronized on the manager, so two removals of one id cannot both find the entry.
            removeComponentFromScheduler(comp.getName(), comp.getSchedules(),
                                         type);
        }
        else {
            Logger.error(CLASS_ID,
                         "Cannot delete " + TASKNAME + "ID:" + id +
                         ", a component not found.", null);
        }
    }

    public void removeComponentFromScheduler(String comp, Vector sched,
                                             int type) {
        // A null schedule list only logs; each listed schedule's task is removed by name, one at a
        // time.
        if (sched != null) {

            for (int i = 0; i < sched.size(); i++) {
                removeComponentTaskFromScheduler( (Schedule) sched.elementAt(i));
            }

        }
        else {
            Logger.debug(CLASS_ID, comp +
                         " has no Schedules to delete", null);
        }

    }

    /**
     * Remove a component Task from the scheduler
     */
    public synchronized void removeComponentTaskFromScheduler(Schedule
            schedule) {
        try {
            // The task name is TASKNAME followed by the schedule id, for example prefix "X" with
            // schedule 7 gives "X7". This is the same name changeExistingComponentTask looks up.
            scheduler.removeTaskNamed(TASKNAME + schedule.getScheduleID());
            Logger.debug(CLASS_ID, "Removed a Schedule: " + schedule +
                         " for " + COMPONENT + ":" + schedule.getSIObject(),
                         null);

        }
        catch (Exception e) {
            // A failure is logged and swallowed, so removing the rest of a component's schedules
            // still goes on.
            Logger.error(CLASS_ID,
                         "Error while removing Task:" + TASKNAME +
                         schedule.getScheduleID(), e);
        }
    }

    /**
     * Informs us that a task of a component has failed.
     */
    public void tellError(long id, int source, long instance, long component) {
        Logger.debug(CLASS_ID,
                     "Event 'error' for: " + id + " instance " + instance +
                     " process " + component, null);
        // The cached component is handed to rescheduleRunCompletion, whose body is empty, so
        // beyond the log nothing changes here. An uncached id is ignored.
        Metric infolet = getComponetFromCache(id);
        if (infolet != null) {
            rescheduleRunCompletion(infolet);
        }
    }

    /**
     * Informs us that a task of a component has completed, and notifies its dependents.
     */
    public void tellCompleted(long id, int source, long instance,
                              long component) {
        Logger.debug(CLASS_ID,
                     "Event 'completed' for: " + id + " instance " + instance +
                     " process " + component, null);
        // A cached component is used as it is. Otherwise it is read from the database only under
        // the condition below, to avoid opening a connection for events of other types.
        Metric component_instance = getComponetFromCache(id);
        if (component_instance != null) {
            rescheduleRunCompletion(component_instance);
        }
        else {
            // Lets try to minimise amount of connection queries:
            // a component which is not cached is read only for 'process flow' events
            // or events of this manager's own component type.
            if (COMPONENT.equals("PROCESSFLOW") ||
                COMPONENT.equals(getComponentNameByEventSource(source))) {
                // Reached when this manager handles process flows, or when the event source maps
                // to this manager's own type. The component is read with the type named by the
                // source, not COMPONENT.
                Connection _conn = null;
                try {
                    _conn = getAutocommitted();
                    component_instance =
                            Metric.createComponent(getComponentNameByEventSource(
                            source), _conn, id);
                }
                catch (SQLException e) {
                    Logger.error(CLASS_ID, "Couldn't get connection for reading infolet in 'tellCompleted'.", e);
                }
                finally {
                    // The connection is freed before the dependents are notified;
                    // notifyAllDependents opens its own.
                    SQLHelper.freeResources(_conn);
                }
            }
            else {
                Logger.debug(CLASS_ID,"Completed event skipped for "+id,null);
                return;
            }
        }

        // A null here means the read failed or the component no longer exists, so no dependent is
        // run.
        if (component_instance != null) {
            notifyAllDependents(component_instance, instance, component);
        }
        else {
            Logger.warning(CLASS_ID,
                           "No infolet has been found for " + id, null);
        }

    }

    /** Maps a referenced id to the id of its base infolet.
     * For alerts the infolet is looked up in the database, for any other
     * source the id is assumed to be the component itself.
     */
    protected long getBaseComponentId(Connection conn,
                                      long refid, int source) {
        // The flag records whether this method opened the connection, so only a connection it
        // opened is closed in the finally block and a caller's connection stays open.
        int closeable = 0;
        // Only alert events need a lookup; any other source returns the id unchanged.
        if (source == EventSource._alert) {
            try {
                if (conn == null) {
                    conn = getAutocommitted();
                    closeable = 1;
                }

                // For example alert id 15 runs the query joining SI_ALERTS and SI_METRICS on
                // ALERT_ID 15 and returns the METRIC_ID of the metric linked to that alert.
                return SQLHelper.executeQuery(conn,
                                              (source ==
                                               EventSource._alert) ?
                                              "SELECT SI_METRICS.METRIC_ID FROM SI_ALERTS,SI_METRICS WHERE SI_METRICS.ALERT_ID=SI_ALERTS.ALERT_ID AND SI_ALERTS.ALERT_ID=" +
                                              refid :
                                              "SELECT SI_METRICS.METRIC_ID FROM SI_TASKS,SI_METRICS WHERE SI_METRICS.TASK_ID=SI_TASKS.TASK_ID AND SI_TASKS.TASK_ID=" +
                                              refid,
                                              1,
                                              -1L);
            }
            catch (SQLException e) {
                Logger.error(CLASS_ID,
                             "Cannont calculate ref id, because happened " +
                             e, null);
                // -1 is the failure marker callers receive, and it matches no cached component.
                return -1;
            }
            finally {
                if (closeable != 0 && conn != null) {
                    try {
                        conn.close();
                    }
                    catch (Exception e1) {
                    }
                }
            }
        }
        else {
            return refid;
        }
    }

    protected String getComponentNameByEventSource(int type) {
        // Alert and infolet sources map to rows 1 and 0 of Metric.COMPONENTS, the same rows init
        // uses.
        switch (type) {
          case EventSource._agent:
              Logger.error(CLASS_ID, "",
                           new Exception("Can not handle agent notification events"));
              break;
          case EventSource._alert:
              return Metric.COMPONENTS[1][1];
          case EventSource._infolet:
              return Metric.COMPONENTS[0][1];
          default:
              Logger.error(CLASS_ID, "unknown source:" + type, null);
        }

        // Agent and unknown sources are logged and then fall through to COMPONENT, so the callers'
        // type checks treat them as this manager's own type.
        return COMPONENT;
    }

    /**
     *  Not supported, always throws.
     */

    public void runNow(long componentId, long instanceId, long processId,
                       long sourceId) {
        throw new IllegalAccessError(
                "This method not implemented and should not be called.");
    }

    /**
     *  Immediately run a component; only alerts are supported.
     * @param sourceId Long id of the component which triggered the run
     * @param instanceId Long id of the instance which wants me to tell them I'm done
     * @param processId Long id of the process which wants to do something too
     */
    public void runNow(Metric component, long sourceId, long instanceId,
                       long processId) {
        Logger.debug(CLASS_ID,
              "runNow():' "+component+"' si " + sourceId +
              " ii "+ instanceId +
              " pi " + processId, null );

        Object obj = component;
        // A run-once schedule makes the task a single immediate run rather than a repeating one.
        Schedule schedule = new RunOnceSchedule();
        String tname = null;


        // Only Alert instances get a task name; any other component is logged and nothing runs.
        if (obj instanceof Alert) {
            tname = "ALERTTASK";
            schedule.setSIObject(component);
        }
        else {
            Logger.error(CLASS_ID,
                         "runNow(): can't run unknown component : "
                         + obj, null);
            return;
        }

        // A null task means the factory could not build the named task type, so there is nothing
        // to execute.
        GenericTask genTask = GenericTask.createGenericTask(tname, schedule,
                properties, this);

        if (genTask == null) {
            Logger.error(CLASS_ID,
                         "runNow(): couldn't create task type " + tname,
                         null);
            return;
        }

        // references used for the notification about completion
        genTask.setInstanceId(instanceId);
        // The instance, process and source ids let the task report its completion through the push
        // consumer set below.
        genTask.setProcessId(processId);
        genTask.setSourceId(sourceId);
        genTask.setPushConsumer(componentEventConsumer);
        // The task runs on the calling thread by a direct execute call and is never added to the
        // scheduler, so no observer is set on it.
        genTask.execute(null);
    } // end runNow()


    /**
     * Event-driven callback for a changed component
     */
    public void changeComponentInformation(long changeId, int type) {
        Connection conn = null;
        try {
              conn = getAutocommitted();
              // The connection is opened here, shared with the whole update and freed in the
              // finally block whether or not the update succeeds.
              changeComponentInformation(conn, changeId, type);
        }
        catch (SQLException e) {
            Logger.error(CLASS_ID,
                         "Couldn't get connection for updating infolet or other SQL problem happened. ", e);
        }
        finally {
            SQLHelper.freeResources(conn);
        }

    }

    /**
     * Event-driven callback for a changed component
     */
    public void changeComponentInformation(Connection conn, long changeId,
                                           int type) {
        // Events whose source maps to another type are ignored, so each manager reacts only to
        // changes of its own components.
        if(!COMPONENT.equals(getComponentNameByEventSource(type))){
            Logger.debug(CLASS_ID, "ChangeEvent skipped for " + getComponentNameByEventSource(type) + ' ' + changeId, null);
            return;
        }

        Logger.debug(CLASS_ID,
                     "ChangeEvent for type " + getComponentNameByEventSource(type) +
                     " id " + changeId, null);

        // The mutex and the cache work on the base id, for example an alert's metric id, while the
        // component is read again by changeId.
        long id = getBaseComponentId(conn, changeId, type);

        Logger.debug(CLASS_ID,
                     "calculated infolet " + id + " for type " + type +
                     " id " + changeId, null);

        try {
            // The lock is taken inside the try, so the finally block releases it on every path,
            // including the early return after a load.
            mutex.lockMutex(id);

            // A component not yet cached is loaded as new and is not diffed against anything.
            if (! (doesComponentExistInCache(id))) {
                Logger.debug(CLASS_ID,
                             "loading component " + changeId + " of type " +
                             type + " into scheduler," +
                             "  because the component was not in system.",
                             null);
                loadComponentIntoScheduler(conn, changeId, type);
                return;
            }

            Object newcomp = null;

            // A null result means the component is gone or disabled in the database, so its cached
            // entry and tasks are removed.
            newcomp = Metric.createComponent(COMPONENT, conn, changeId);

            if (newcomp == null) {
                Logger.debug(CLASS_ID,
                             "removing component " + changeId +
                             " from scheduler", null);
                removeComponentFromScheduler(changeId, type);
            }
            else {
                // update the scheduler
                Metric oldcomp = (Metric)
                                      components.get(new Long(id));
                // Stale tasks are removed before new ones are added and kept ones updated, and
                // both compare the cached component with the one just read.
                removeOldSchedules( oldcomp, ( (Metric) newcomp));
                addNewSchedulesAndChangeExistingOnes(oldcomp, (Metric) newcomp);
                // The new component replaces the cached one and then takes over the old one's
                // state through inherit, while the mutex is still held.
                components.put(new Long(id), newcomp);
                ( (Metric)newcomp).inherit( oldcomp);
                Logger.debug(CLASS_ID,
                             "updating component " +
                             ( (Metric)newcomp) + " in scheduler", null);
            }
        }
        finally {
            mutex.unlockMutex(id);
        }
    }

    public Object getComponent(long id) {
        return components.get(new Long(id));
    }

    protected void removeOldSchedules(Metric old_comp, Metric new_comp) {
        // Removes each old schedule the new component no longer has. The Vector is locked while it
        // is walked, so other users of the same list wait.
        Vector oldsched = old_comp.getSchedules();
        if (oldsched != null) {
            /**
             * mutex these guys down
             */
            synchronized (oldsched) {
                for (int i = 0; i < oldsched.size(); i++) {
                    // if the old tasks no longer exists, remove them
                    Schedule one_old_sched = ( (Schedule) (oldsched.elementAt(i)));
                    // Schedules kept by the new component are left alone here and updated in
                    // addNewSchedulesAndChangeExistingOnes.
                    if (!new_comp.hasThisSchedule(one_old_sched)) {
                        removeComponentTaskFromScheduler(one_old_sched);
                    }
                }
            }
        }
    }

    private void addNewSchedulesAndChangeExistingOnes(Metric old_comp,
            Metric new_comp) {
        // if the tasks are not the same, update the tasks
        Vector newsched = new_comp.getSchedules();
        // A component with no schedule list gets no new or updated tasks.
        if (newsched != null) {

            synchronized (newsched) {
                Logger.debug(CLASS_ID,
                             "Rescheduling " + newsched.size() +
                             " schedules for component: " + new_comp, null);

                for (int i = 0; i < newsched.size(); i++) {
                    Schedule s = (Schedule) newsched.elementAt(i);
                    // A schedule the old component lacks gets a fresh task through
                    // loadOneSchedule; a known one keeps its task and only receives the new
                    // schedule.
                    if (false == old_comp.hasThisSchedule(s) ) {
                        // brand new schedule was added, it is not in the system yet
                        Logger.debug(CLASS_ID,
                                     "new schedule[" + i + "]=" + s, null);
                        loadOneSchedule(new_comp, s);
                    }
                    else {
                        Logger.debug(CLASS_ID,
                                     "updating schedule[" + i + "] =" + s, null);
                        // The kept schedule is pointed at the new component before its task is
                        // updated, so the task runs the current definition.
                        s.setSIObject(new_comp);
                        changeExistingComponentTask(s);
                    }

                }
            }
        }
    }

    protected void changeExistingComponentTask(Schedule s) {
        // An invalid schedule leaves the existing task as it was.
        if (!s.isValid()) {
            Logger.debug(CLASS_ID,
                         "Schedule Invalid, So Task Not Updated. ScheduleID:" +
                         s.getScheduleID(), null);
            return;
        }

        // Same naming rule as the removal and load paths: TASKNAME followed by the schedule id.
        String taskName = TASKNAME + s.getScheduleID();
        GenericTask t = scheduler.getTaskNamed(taskName);
        if (null != t) {

            // we need a sync block around modifying the task's
            // schedule and adding it modified to the scheduler again

            synchronized (t) {
                // The new schedule is set and the task added again inside one lock on the task, so
                // another holder of that lock cannot see the task half changed.
                t.setSchedule(s);

                Logger.debug(CLASS_ID, "Re-adding previously known task.",
                             null);

                // Going through addTaskToScheduler also gives the updated schedule a
                // run-completion observer when it needs one.
                addTaskToScheduler(t);
            }

        }
        else {
            // A kept schedule with no task is logged as a warning and then given a new task built
            // like one in loadOneSchedule.
            Logger.warning(CLASS_ID,
                           "Adding new task to scheduler " + s +
                           " when should be known.", null);
            // unknown schedule, we will simply add this to the scheduler
            GenericTask t1 = GenericTask.createGenericTask(TASKNAME, s,
                    properties, this);
            if (t1 != null) {
                t1.setPushConsumer(componentEventConsumer);
                addTaskToScheduler(t1);
            }
            else {
                Logger.debug(CLASS_ID,
                             "Taks for " + s + " has not been created.", null);
            }
        }
    }

    protected Metric getComponetFromCache(Long id) {
        return (Metric)components.get(id);
    }

    protected Metric getComponetFromCache(String id) {
        // new Long(String) throws NumberFormatException when the id text is not a number.
        return getComponetFromCache(new Long(id));
    }

    protected Metric getComponetFromCache(long id) {
        return (Metric)components.get(new Long(id));
    }

    protected boolean doesComponentExistInCache(long id) {
        return (null != getComponetFromCache(id));
    }

    protected void loadAllSchedules(Metric comp) {
        Vector schedules = null;
        // A component with no schedule list only logs; otherwise each schedule goes through
        // loadOneSchedule and its validity check.
        if (comp.getSchedules() != null) {

            schedules = comp.getSchedules();
            for (int i = 0; i < schedules.size(); i++) {
                Schedule s = ( (Schedule) (schedules.elementAt(i)));
                loadOneSchedule(comp, s);

            }
        }
        else {
            Logger.info(CLASS_ID, "Infolet " + comp.getName() + '(' +
                        comp.getId() + ") has no schedules.", null);
        }
    }

    /**
     * Adds a task for one valid schedule of the component to the scheduler.
     */
    protected void loadOneSchedule(Metric comp, Schedule s) {
        // Invalid schedules are skipped with a debug log and get no task.
        if (!s.isValid()) {
            Logger.debug(CLASS_ID,
                         "Could not load Schedule, Schedule Invalid, " +
                         "ScheduleID:" + s.getScheduleID(), null);
            return;
        }
        // The schedule must point at its component before the task is built, since setObserverOn
        // and the task read the component from the schedule.
        s.setSIObject(comp);

        GenericTask genTask = GenericTask.createGenericTask(TASKNAME, s,
                properties, this);

        if (genTask != null) {
            // The push consumer lets the task send its events to the same consumer this manager
            // was given.
            genTask.setPushConsumer(componentEventConsumer);
            addTaskToScheduler(genTask);
            Logger.debug(CLASS_ID, "Loaded Schedule,ScheduleID:" +
                         s.getScheduleID() + " for " + COMPONENT +
                         ":" + comp, null);
        }
        else {
            Logger.error(CLASS_ID,
                         "Failed to create GenericTask for schedule id: " +
                         s.getScheduleID() + " for " + COMPONENT +
                         ":" + comp, null);
        }
    } // end loadOneSchedule

    void addTaskToScheduler(GenericTask t) {
        // The observer is set before the task reaches the scheduler, so the schedule already
        // carries it when the scheduler gets the task.
        setObserverOn(t);
        scheduler.add(t);
    }

    /**
     * This function sets the observer on the schedule of the task which wanders
     * according to RUN_COMPLETION rules.  Essentially, this means that any task
     * which desires to wait until its parent has completed before running again,
     * gets this observer in its schedule
     */
    public void setObserverOn(GenericTask genTask) {
        // Only RUN_COMPLETION schedules for alerts, or for metrics with a composite expression,
        // get an observer; a null component fails both instanceof checks and gets none.
        Schedule s = genTask.getSchedule();

        // don't need observer if interval type is not RUN_COMPLETION
        if (s.getIntervalType() != Schedule.RUN_COMPLETION) {
            return;
        }

        // we will find the parent of a composite alert or infolet
        Metric comp = s.getSIObject();
        // An observer already on the schedule is kept, so adding the same task again does not
        // stack a second observer.
        Logger.debug(CLASS_ID, "setObserverOn: type RUN_COMPLETION", null);

        // if it is an alert or a metric which is composite
        if ( ( (comp instanceof Alert))
            ||
            (comp instanceof Metric &&
             null != comp.getCompositeExpression())
                ) {
            CompletedObserver obs = null;

            // The new ReschedulingObserver holds the task and the scheduler so it can run the task
            // again when notified.
            obs = s.getObserver();
            Logger.debug(CLASS_ID, "setObserverOn: is proper type", null);

            // if this schedule says we need an observer
            if (null == obs) {
                // creates a rescheduling observer to read the
                // tasks schedule, be notified when alert completes
                // again, and when notified, reruns the task

                obs = new ReschedulingObserver( genTask,
                        scheduler);

                // assign that to the schedule of the task, in case we ever need it again
                s.setObserver(obs);
            }
            else {
                Logger.debug(CLASS_ID,
                             "" + genTask.getTaskName() +
                             " already has observer!", null);
            }

        }

    }

    private static final boolean  bypassRescheduleRunCompletion = true;

    /**
     * Rescheduling on run completion is bypassed, so nothing is done here.
     */
    void rescheduleRunCompletion(Metric child) {
    } // end rescheduleRunCompletion

    void notifyAllDependents(Metric infolet_parent, long instance,
                             long component) {
        // A null collection means the lookup failed, as opposed to an empty collection, which
        // means the component has no dependents.
        Collection dependents = getDependentsFor(infolet_parent);

        if (dependents == null) {
            Logger.error(CLASS_ID,
                         "Notification dependent aborted due errors of obtaining them, see log above.",
                         null);
            return;
        }

        int processed_count = 0;

        // for all dependents of this completed component
        for (Iterator iter = dependents.iterator(); iter.hasNext(); ) {
            Metric dependent = (Metric) iter.next();

            if (dependent == null) {
                Logger.error(CLASS_ID, "Null dependent was skipped.", null);
                continue;
            }

            // Only on-demand dependents are run; others are skipped without a log. Null entries
            // left by getDependentsFromSql are skipped above.
            if (dependent.isOnDemand()) {
                Logger.debug(CLASS_ID,
                             "Notifying on demand '" + dependent +
                             "' as dependent of ->" +
                             infolet_parent, null);
                notifyDependent(dependent, infolet_parent.getId(), instance,
                                component);
                processed_count++;
            }
        }

        // The result view is marked only when at least one dependent ran and both ids are above 1.
        if (processed_count != 0 && component > 1 && instance > 1) {
            // mark the process flow status of the instance in the infolet result view
            Connection conn = null;
            try {
                conn = getAutocommitted();
                // For example parent id 42, component 5 and instance 9 build "UPDATE SI_42_V SET
                // PROCESS_FLOW_STATUS=2 WHERE  PROCESS_INSTANCE_ID = 5 AND INSTANCE_ID = 9". After
                // the guard above, both ternaries always take their first branch.
                if (SQLHelper.executeUpdateX(conn,
                        "UPDATE SI_" + infolet_parent.getId() +
                        "_V SET PROCESS_FLOW_STATUS=" +
                        2 + " WHERE " +
                        (component > 0 ?
                         (" PROCESS_INSTANCE_ID = " +
                          component) :
                         "") +
                        (instance > 0 ?
                         ( (component > 0 ? " AND" : "") +
                          " INSTANCE_ID = " + instance) : "")
                        , false) <= 0) {
                    Logger.warning(CLASS_ID,
                            "No records in infolet result marked as processed for PF event.", null);
                }

            }
            catch (SQLException e) {

                Logger.warning(CLASS_ID,
                               "Can not mark an execution instance of component : "
                               + infolet_parent +
                               " as done due : " + e + ".", e);
            }
            finally {
                SQLHelper.freeResources(conn);
            }
        }
    } // end notifyAllDependents

    /**
     * The arguments are reordered for runNow: the parent id becomes the source id, and the
     * component argument becomes the process id.
     */
    void notifyDependent(Metric dependent, long infolet_parent_id,
                         long instance, long component) {
        // runs the component and provides references for notification
        runNow(dependent, infolet_parent_id, instance, component);
    }

    Collection getDependentsFor(Metric comp) {
        Connection conn = null;

        try {
            conn = getAutocommitted();
            // The id is passed as a String because MessageFormat formats a number argument with
            // grouping, so 12345 could become "12,345" and break the LIKE pattern.
            Object[] args = {""+comp.getId()};
            // In the pattern, doubled quotes stand for one literal quote, so for id 42 the text
            // ends with LIKE '%SI_42_V%' and matches alerts whose SQL mentions view SI_42_V.
            String q = INFOLET_DEPENDENT_QRY.format(args);
            Vector res=getDependentsFromSql(conn,q);
            if (res != null) {
                Logger.debug(CLASS_ID, ""+res.size()+" dependents for id "+comp.getId(),null);
            }
            // Returns the dependents read on this connection; null comes back when the connection
            // or the query fails.
            return res;
        }
        catch (SQLException e) {
            Logger.error(CLASS_ID, "Connection for 'getDependents' wasn't obtained.", null);
        }
        finally {
            SQLHelper.freeResources(conn);
        }
        return null;
    }

    public ComponentController getComponentController() {
        return this.componentController;
    }

    static class DependencyDescr {
        long id;
        String type;

        DependencyDescr(long id, String type) {
            this.id=id;
            // The type is upper-cased, so the query's literal 'Alert' becomes "ALERT" before it is
            // passed to Metric.createComponent.
            this.type=type!=null?type.toUpperCase():null;
        }
    }

    protected Vector getDependentsFromSql(Connection conn, String sql) {
        Vector dependents=new Vector();

        Statement smt=null;
        ResultSet rs=null;
        try {
            // Column 1 of the query holds the type and column 2 the id.
            smt=conn.createStatement();
            rs=smt.executeQuery(sql);
            while (rs.next()) {
                dependents.add(new DependencyDescr(rs.getLong(2), rs.getString(1)));
            }
        } catch(Exception e){
            Logger.error(CLASS_ID, "Problem in adding a dependency for query "+sql, e);
            // Any failure while reading rows gives null, which notifyAllDependents treats as an
            // aborted lookup.
            return null;
        } finally {
            // Only the result set and statement are freed; the connection belongs to the caller
            // and is still needed below.
            SQLHelper.freeResources(rs, smt, null);
        }

        // replace each description by the created component
        for (int i=0; i<dependents.size(); i++) {
            DependencyDescr d=(DependencyDescr) dependents.elementAt(i);
            // Each descriptor is replaced in place by the component it names, so the returned
            // Vector holds Metric objects only.
            Metric m=Metric.createComponent(d.type, conn, d.id);
            dependents.setElementAt(m, i);
            // A failed creation leaves a null entry at that position, which notifyAllDependents
            // skips.
            if (m==null) {
                Logger.error(CLASS_ID, "Dependent infolet "+d.id+" of type: "+d.type+" not created.", null);
            }
        }

        return dependents;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * A Hashtable, so single gets and puts are synchronized; compound steps rely on the mutex or
     * synchronized methods.
     */
    protected Hashtable components = new Hashtable(); // key = baseid, value = Metric

    protected Scheduler scheduler;

    protected Properties properties;

    protected String COLUMNNAME = "";

    protected String COMPONENT = "";

    protected String TASKNAME = "";

    protected String CLASS_ID = "ComponentManager";

    /**
     * Static, so each constructor overwrites the one value shared by every manager.
     */
    protected static String SCHEDULER = "";

    /**
     * Query for the alerts whose SQL reads the result view of the infolet
     * with the id given as the first parameter.
     */
    public static final MessageFormat INFOLET_DEPENDENT_QRY = new MessageFormat
        ("SELECT DISTINCT ''Alert'', A.ALERT_ID FROM   SI_METRICS M, SI_ALERTS A WHERE  M.ALERT_ID = A.ALERT_ID AND    (A.END_DATE IS NULL OR A.END_DATE > SYSDATE) AND M.METRIC_SQL LIKE ''%SI_{0}_V%''");

    /**
     * Only logs the event and loads nothing.
     */
    public void loadEntAppIntoScheduler(long EntAppId, int type) {
        Logger.debug(CLASS_ID,
                     "Load Event for " + type + "(" + COMPONENT + "):" +
                     EntAppId, null);
    }

    /**
     * Application and enterprise events reload every affected component through
     * changeComponentInformation; other event types and other component types only open and free a
     * connection.
     */
    public void changeEntAppInformation(long EntAppId, int type) {
        Logger.debug(CLASS_ID,
                     "Change Event for " + type + "(" + COMPONENT + "):" +
                     EntAppId, null);
        Connection con = null;

        try {
            con = getAutocommitted();

            // For an application event only a METRIC manager acts; the ALERT branch below does
            // nothing.
            if (type == EventSource._application) {
                // EntAppId is an application id
                if (COMPONENT.equals("METRIC")) {
                    ResultHandler handler =
                            new ResultHandler() {
                        public void handle(ResultSet rs) throws SQLException {
                            while (rs.next()) {
                                // The handler reuses the connection of the result set it reads, so
                                // each changed metric is reloaded without a new connection.
                                changeComponentInformation(rs.getStatement().
                                        getConnection(), rs.getLong(1),
                                        EventSource._infolet);

                            }
                        }
                    };
                    // For example application id 7 appends " AND M.APPLICATION_ID = 7" to the base
                    // metric query.
                    SQLHelper.executeQuery(con, BASE_INFOLET_RETR_QRY +
                                           " AND M.APPLICATION_ID = " +
                                           EntAppId, handler);
                }
                else if (COMPONENT.equals("ALERT")) {

                } // if else
            }
            else if (type == EventSource._enterprise) {
                // EntAppId is an enterprise id
                if (COMPONENT.equals("METRIC")) {
                    ResultHandler handler =
                            new ResultHandler() {
                        public void handle(ResultSet rs) throws SQLException {
                            while (rs.next()) {
                                changeComponentInformation(rs.getStatement().
                                        getConnection(), rs.getLong(1),
                                        EventSource._infolet);
                            }
                        }
                    };

                    // The same reload, limited to metrics of the given enterprise id.
                    SQLHelper.executeQuery(con, BASE_INFOLET_RETR_QRY +
                                           " AND M.ENTERPRISE_ID = " + EntAppId, handler);
                }
                else if (COMPONENT.equals("ALERT")) {
                    ResultHandler handler =
                            new ResultHandler() {
                        public void handle(ResultSet rs) throws SQLException {
                            while (rs.next()) {
                                changeComponentInformation(rs.getStatement().
                                        getConnection(), rs.getLong(1),
                                        EventSource._alert);
                            }
                        }
                    };

                    // The enterprise id is appended directly after the trailing "= " of the base
                    // alert query.
                    SQLHelper.executeQuery(con, BASE_ALERT_RETR_QRY + EntAppId,
                                           handler);
                } //else if
            } // if else

        }
        catch (SQLException e) {

            Logger.error(CLASS_ID,
                  "Couldn't get connection for updating infolet or other SQL problem happened. ",
                  e);
        }
        finally {
            SQLHelper.freeResources(con);
        }

    } // end changeEntAppInformation(EntAppId,type)

    /**
     * Only logs the event; no component or task is removed.
     */
    public void deleteEntApp(long EntAppId, int type) {
        Logger.debug(CLASS_ID,
                     "Delete Event for " + type + "(" + COMPONENT + "):" +
                     EntAppId, null);
    } // deleteEntApp

    // next block - trivial methods using only critical internal data
    public String classId() {
        return CLASS_ID;
    }


    public PushConsumer getPushConsumer() {
        return componentEventConsumer;
    }


    public String getTaskName() {
        return TASKNAME;
    }

    // QUERY CONSTANTS

    protected static final String BASE_INFOLET_RETR_QRY =
            "SELECT METRIC_ID FROM SI_METRICS M WHERE M.THRESHOLD_ID IS NULL AND M.TASK_ID IS NULL AND M.ALERT_ID IS NULL";

    /**
     * Ends with "= " so that callers append an enterprise id directly.
     */
    protected static final String BASE_ALERT_RETR_QRY =
            "SELECT ALERT_ID  FROM\tSI_ALERTS A  WHERE A.ENTERPRISE_ID = ";



} // end class ComponentManager
