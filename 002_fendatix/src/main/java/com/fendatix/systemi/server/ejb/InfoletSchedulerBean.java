package com.fendatix.systemi.server.ejb;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.Component;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class represents an implementation fo the SessionBean.
 */
public class InfoletSchedulerBean implements SessionBean, Component, Runnable
{
    /**
     * A schedule due within this many milliseconds, or already overdue, is dispatched at once. One
     * further off makes the thread sleep.
     */
    public static final int READY_TO_RUN_THRESHOLD = 10;
    private static final String CLASS_ID = "InfoletSchedulerBean";    

    protected Thread schedulerThread;
    protected SortedStack scheduleQueue;
    protected boolean active;
    protected InitialContext jndiContext;
    protected SessionContext sessionContext;
    private String name;
    private long id;

    /**
     * Check the scheduleQueue to see which infolet may be executed and put them on run queue. 
     * It runs in a loop while the scheduler is active.
     * When onTime returns time more than READY_TO_RUN_THRESHOLD, it sleeps that much time.
     */
    public synchronized void run()
    {
        // active is checked only at the top of each pass. ejbPassivate interrupts a sleep, and a
        // dispatch in progress still finishes first.
        while (active)
        {
            Schedule schedule = nextSchedule();
            if (schedule == null)
            {
                try
                {
                    // Nothing is queued: sleep until wakeup or ejbPassivate interrupts.
                    Thread.sleep(Long.MAX_VALUE);
                }
                catch (InterruptedException e)
                {
                }
                continue;
            }
            long onTime = onTime(schedule);
            // Example: a schedule due in 5000 ms makes the thread sleep 5000 ms. One due in 8 ms,
            // or overdue (negative), is dispatched now.
            if (onTime > READY_TO_RUN_THRESHOLD)
            {
                try
                {
                    // The interrupt from wakeup is swallowed on purpose. The loop then re-reads
                    // the queue head, so a newly added earlier schedule is considered.
                    Thread.sleep(onTime);
                }
                catch (InterruptedException e)
                {
                }
            }
            else
            {
                // The schedule leaves the sorted queue while its next run changes, and goes back
                // in its new place when it has one (only START_TIME schedules run again).
                synchronized (lock)
                {
                    scheduleQueue.pop();
                }
                // lock returns false while the schedule is still in progress. Nothing is queued
                // then, and the loop simply goes round again.
                if (schedule.lock())
                {
                    try
                    {
                        putOnQueue(schedule.getInfoletId());
                    }
                    catch (JMSException e)
                    {
                        Logger.error(CLASS_ID, "Cannont queue message for " +schedule + " due " + e, e);
                    }
                    catch (NamingException e)
                    {
                        Logger.error(CLASS_ID, "One of objects cannot be found to put " + schedule + " on queue due " + e,e);                        
                    }
                    finally
                    {
                        // Releasing in finally clears the in-progress mark and recomputes the next
                        // run even when sending fails. Otherwise lock would refuse this schedule
                        // on every later pass.
                        schedule.release();
                    }
                }
                if (schedule.getTime().longValue() != 0)
                {
                    synchronized (lock)
                    {
                        scheduleQueue.push(schedule);
                    }
                }
            }
        }
    }

    /**
     * Puts infoletId on queue
     * @param infoletId
     * @throws javax.jms.JMSException
     * @throws javax.naming.NamingException
     */
    protected void putOnQueue(Long infoletId) throws JMSException, NamingException
    {
        // Each call looks up the factory and queue again and opens its own connection, which is
        // closed after the send.
        QueueConnectionFactory factory = (QueueConnectionFactory) jndiContext.lookup("java:comp/env/jms/QueueFactory");
        Queue queue = (Queue) jndiContext.lookup("java:comp/env/jms/InfoletQueue");
        QueueConnection connection = factory.createQueueConnection();
        try
        {
            // The session is transacted, so JMS ignores the acknowledge mode argument.
            QueueSession session = connection.createQueueSession(true, 0);
            QueueSender sender = session.createSender(queue);
            ObjectMessage message = session.createObjectMessage();
            // The message body is the infolet id as a serializable Long.
            message.setObject(infoletId);
            sender.send(message);
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * Wakes up scheduler thread when new infolet is activated.
     */
    protected void wakeup()
    {
        // Interrupting the sleep in run makes the loop re-read the queue head.
        schedulerThread.interrupt();
    }

    /**
     * Returns next not expired schedule, dropping expired ones from the queue.
     * @return next schedule, or null if the queue became empty
     */
    protected Schedule nextSchedule()
    {
        // This is the same monitor that ejbActivate and ejbPassivate use to change active.
        synchronized (lock)
        {
            if (scheduleQueue.empty())
            {
                return null;
            }
            Schedule schedule = (Schedule) scheduleQueue.peek();
            // peek calls TreeSet.first, which throws on an empty set, so emptiness is checked first.
            while (schedule.isExpired() == Boolean.TRUE)
            {
                scheduleQueue.pop();                
                if (scheduleQueue.empty())
                {
                    // Callers get null once every queued schedule has expired.
                    return null;
                }            
                else
                {
                    schedule = (Schedule) scheduleQueue.peek();
                }
            }
            return schedule;
        }
    }

    /**
     * Returns milliseconds left until the schedule is due.
     */
    protected long onTime(Schedule schedule)
    {
        // Positive while the schedule is in the future, negative once overdue. Example: a next run
        // 10000 ms after now gives 10000.
        long timeToGo = -System.currentTimeMillis() + schedule.getTime();
        return timeToGo;
    }

    /**
     * Initializes the naming context.
     */
    public void init(Properties properties, Object context)
    {
        try
        {
            jndiContext = new InitialContext();
        }
        catch (NamingException e)
        {
            throw new RuntimeException("Cannot initialize naming context: " + e);
        }
    }

    /**
     * Calls ejbActivate.
     */
    public synchronized void start()
    {
        this.ejbActivate();
    }

    public void stop()
    {
        this.ejbPassivate();        
    }

    public boolean isRunning()
    {
        return active;
    }

    public void destroy()
    {
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isUnique()
    {
        return false;
    }

    public void setUnique(boolean value)
    {
    
    }

    public long getId()
    {
        return this.id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void ejbRemove()
    {

    }

    /**
     * Fills the schedule queue with the schedules of all enabled infolets and starts the scheduler thread.
     */
    public void ejbActivate()
    {
        // Clearing on reactivation drops schedules from the previous activation before all enabled
        // infolets are reloaded.
        synchronized (lock)
        {
            if (scheduleQueue != null)
            {
                scheduleQueue.clear();
            }
            else
            {
                scheduleQueue = new SortedStack();
            }
        }
        try
        {
            InfoletHomeLocal infoletHome = (InfoletHomeLocal) jndiContext.lookup("java:comp/env/ejb/Infolet");
            Collection infolets = infoletHome.findEnabledInfolets();
            for (Iterator infletsIter = infolets.iterator(); infletsIter.hasNext();)
            {
                InfoletLocal infolet = (InfoletLocal) infletsIter.next();
                Collection schedules = infolet.getSchedules();                
                for (Iterator ite = schedules.iterator(); ite.hasNext();)
                {
                    synchronized (lock)
                    {
                        scheduleQueue.push(ite.next());
                    }
                }
            }
            // active is set only after the queue is filled, and the thread starts after that.
            synchronized (lock)
            {
                active = true;               
            }
            schedulerThread = new Thread(this, "Scheduler");
            schedulerThread.start();
        }
        catch (Exception e)
        {
            // A failure before active is set leaves active unchanged and starts no thread.
            Logger.error(CLASS_ID, "Error in bean activation.", e);
        }
    }

    /**
     * Synchronized on lock set active to false.
     */
    public void ejbPassivate()
    {
        // run stops after the pass it is in.
        synchronized (lock)
        {
            active = false;
        }
        if (schedulerThread != null)
        {
            schedulerThread.interrupt();
        }
    }

    public void ejbLoad()
    {
    }

    public void ejbStore()
    {
    }

    public void setSessionContext(SessionContext sessionContext)
    {
        this.sessionContext = sessionContext;
    }

    /**
     * This monitor is separate from the bean's own monitor, which run holds for its whole loop.
     */
    private Object lock = new Object();
}
