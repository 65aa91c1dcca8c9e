/*
 * Holds one schedule row of SCHEDULE_QUERY, filled either from a caller's result set or by ejbLoad
 * reloading it by primary key. nextRun is the schedule's sort key in a sorted queue. lock marks a
 * run in progress and records lastRun. release then computes nextRun from lastRun and clears the
 * mark, so each release is expected to follow a successful lock. adjustLifeCycle and isExpired
 * work on the start and end dates.
 */
package com.fendatix.systemi.server.ejb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityContext;

public class ScheduleEJB extends ScheduleBean
{
    protected Long infoletId;
    /**
     * transient, so the in-progress mark is not serialized with the bean; guarded by this object's
     * monitor in lock and release.
     */
    protected transient boolean inProgress;
    /**
     * Milliseconds since the epoch of the last successful lock; the base for calculateNext.
     */
    protected long lastRun;
    /**
     * Milliseconds since the epoch; 0 means no further run. calculateStart sets nothing, so it
     * stays 0 until the first release.
     */
    protected long nextRun;
    protected Date endDate;
    protected Date startDate;
    protected int scheduleType;
    protected long scheduleId;
    /**
     * Seconds between START_TIME runs, scaled by 1000 in calculateNext.
     */
    protected long scheduleInterval;
    protected long displayInterval;
    protected Date nextRunDate;
    protected Date timeOfRun;
    protected int dayOfRun;
    protected EntityContext ctx;
    
    /**
     * Reads the current row of the result set (a row of SCHEDULE_QUERY).
     */
    public ScheduleEJB(ResultSet schedules) throws CreateException
    {
        try
        {
            // Reads whatever row the cursor is on, so the caller must already have called next on
            // the result set.
            fillFromResultSet(schedules);
        }
        catch (SQLException e)
        {
            // Only the message text of the SQLException is carried into the CreateException.
            throw new CreateException("SQL exception in getting schedule fields:" + e);                   
        }
    }
    
    protected void fillFromResultSet(ResultSet schedules) throws SQLException
    {
        infoletId = new Long(schedules.getLong("METRIC_ID"));
        // JDBC getInt and getLong return 0 for SQL NULL, so a null type reads as RUN_ONCE.
        scheduleType = schedules.getInt("METRIC_INTERVAL_TYPE");
        scheduleId = schedules.getLong("METRIC_SCHEDULE_ID");
        scheduleInterval = schedules.getLong("METRIC_INTERVAL");
        displayInterval = schedules.getLong("DISPLAY_INTERVAL");
        nextRunDate = schedules.getTimestamp("METRIC_NEXT_RUN_DATE");
        timeOfRun = schedules.getTimestamp("METRIC_TIME_OF_RUN");
        dayOfRun = schedules.getInt("METRIC_DAY_OF_RUN");
        // getTimestamp returns null for SQL NULL, and a null date here means an open range for
        // adjustLifeCycle and isExpired.
        startDate = schedules.getTimestamp("START_DATE");
        endDate = schedules.getTimestamp("END_DATE");
        // Runs last because it switches on scheduleType, which must already be read.
        calculateStart(schedules);        
    }
    
    public ScheduleEJB()
    {      
    }

    public Long getInfoletId()
    {
        return infoletId;
    }

    public void setInfoletId(Long infoletId)
    {
        this.infoletId = infoletId;
    }
    
    /**
     * Narrows the schedule to the overlap of both ranges (a null date is open). Example in ms:
     * own 100..900 with given 200..500 gives 200..500.
     */
    public void adjustLifeCycle(Date startDate, Date endDate)
    {
        if (startDate != null && (this.startDate == null || this.startDate.before(startDate)))
        {
            this.startDate = startDate;
        }
        if (endDate != null && (this.endDate == null || this.endDate.after(endDate)))
        {
            this.endDate = endDate;
        }
    }

    public Long getTime()
    {
        return new Long(nextRun);
    }

    /**
     * The earlier next run compares as smaller, so TreeSet.first returns the next one due.
     * Example: this 100, other 200 gives -1. Equal times are ordered by infolet and schedule, so
     * that the queue keeps every schedule.
     */
    public int compareTo(Object o)
    {
        // Both Long values are unboxed before subtracting.
        long value = getTime() - ((Schedule)o).getTime();
        if (value == 0 && o != this)
        {
            // On a time tie, ordering by infolet id keeps schedules of different infolets apart in
            // the TreeSet.
            value = getInfoletId().compareTo(((Schedule)o).getInfoletId());
            // A non-ScheduleEJB schedule with the same time and infolet compares equal, so a
            // TreeSet keeps only one of the two.
            if (value == 0 && o instanceof ScheduleEJB)
                value = scheduleId - ((ScheduleEJB)o).scheduleId;
        }
        // Collapses the long difference to -1, 0 or 1, since the difference itself may not fit in
        // an int.
        if (value > 0)
        {
            return 1;
        }
        else if (value < 0)
        {
            return -1;
        }
        else
        {
            return 0;
        }
    }

    public boolean lock()
    {
        synchronized(this)
        {
            // When two threads call lock at once, only one gets true, because the check and the
            // set happen under the same monitor.
            if (inProgress)
            {
                return false;
            }
            else
            {
                inProgress = true;
                // Records the lock time, not the completion time, so START_TIME runs are spaced
                // from their starts.
                lastRun = System.currentTimeMillis();
                return true;
            }
        }
    }

    public void release()
    {
        synchronized(this)
        {
            // The next run is computed before the mark is cleared and under the same monitor, so a
            // concurrent lock never sees a stale nextRun with inProgress false.
            calculateNext();
            inProgress = false;
        }        
    }

    /**
     * A schedule without an end date never expires.
     */
    public Boolean isExpired()
    {
        // An end date equal to the current millisecond does not yet count as expired.
        if (endDate != null && endDate.getTime() < System.currentTimeMillis())
        {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;   
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public Date getEndDate()
    {
        return endDate;
    }
    
    protected void calculateStart(ResultSet schedule)
    {
        // Every case leaves the fields unchanged.
        switch(scheduleType)
        {
            case RUN_ONCE:
                break;
            case START_TIME:    
                break;
            case RUN_COMPLETION:
                break;
            case DAILY:
                break;
            case DATE_AND_TIME:       
                break;
            case MONTHLY:
                break;
            default: // never happens, but to be  paranoid ...               
                break;
        }
    }

    /**
     * Only START_TIME gives a non-zero next run; its interval is in seconds. Example: locked at
     * 1000000 with interval 60 gives 1060000. An unknown type leaves nextRun unchanged.
     */
    protected void calculateNext()
    {
        switch(scheduleType)
        {
            case RUN_ONCE:
                nextRun = 0;
                break;
            case START_TIME:
                nextRun = lastRun + 1000L * scheduleInterval;
                break;
            case RUN_COMPLETION:
                nextRun = 0;
                break;
            case DAILY:
                nextRun = 0;
                break;
            case DATE_AND_TIME:
                nextRun = 0;
                break;
            case MONTHLY:
                nextRun = 0;
                break;
            default: // never happens, but to be  paranoid ...
                break;
        }
    }

    public void ejbRemove()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public void ejbLoad()
    {
        Connection dbConn = null;
        PreparedStatement statement = null;
        ResultSet schedules = null;
        try
        {
            dbConn = ConnectionHelper.getConnection("FendaTix");
            // Narrows the shared query to this one schedule id, bound as the only parameter.
            statement = dbConn.prepareStatement(SCHEDULE_QUERY + " AND SI_METRIC_SCHEDULES.METRIC_SCHEDULE_ID=?");
            Long scheduleId = (Long)ctx.getPrimaryKey();
            statement.setLong(1,scheduleId.longValue());
            schedules = statement.executeQuery();
            // The query drops schedules whose end dates have passed, so a schedule that has
            // expired in the database also ends up in the exception below.
            if (schedules.next())
            {
                fillFromResultSet(schedules);
            }
            else
            {
                throw new EJBException("Error loading data for schedule id " + scheduleId);
            }
            schedules.close();
        }
        catch (SQLException e)
        {
            throw new EJBException(e);
        }
        finally
        {
            ConnectionHelper.cleanup(statement, dbConn);                
        }
    }

    public void ejbStore()
    {
    }

    /**
     * Kept so that ejbLoad can read the primary key.
     */
    public void setEntityContext(EntityContext entityContext)
    {
        this.ctx = entityContext;
    }

    public void unsetEntityContext()
    {
    }
}
