/*
 * Answers remote status queries by finding a scheduler by name and returning a snapshot of its
 * threads stamped with the current time. getThreadInformation goes through
 * getSchedulerInformation, which resolves the name via getSchedulerForName, reads the threads and
 * turns any failure or missing scheduler into an empty array. The component lifecycle methods only
 * record the running flag, name and id, and init stores the properties used for name mapping.
 */
package com.fendatix.systemi.server.monitor;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.monitor.MonitorException;
import com.fendatix.systemi.distributed.monitor.ThreadInformation;
import com.fendatix.systemi.distributed.monitor.Threads;
import com.fendatix.systemi.distributed.monitor._StatusMonitorImplBase;
import com.fendatix.systemi.interfaces.Component;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentController;
import com.fendatix.systemi.server.core.Scheduler;

import java.util.Properties;

public class ThreadStatusMonitor extends _StatusMonitorImplBase
    implements Component
{
    public ThreadStatusMonitor()
    {
	// The servant is registered with the ORB at construction, so it can receive calls before init
	// sets properties; until then only the two built-in names are mapped.
	Controller.getORB().connect(this);
    }

    public ThreadInformation getThreadInformation(String schedulerName)
        throws MonitorException
    {
	return new ThreadInformation(getSchedulerInformation(schedulerName), System.currentTimeMillis());
    }

    protected Scheduler getSchedulerForName(String schedulerName)
    {

	//A property named after the scheduler maps it to the name of
	//the component that owns it. Without such a property, the known
	//scheduler names map to their default controllers and any other
	//name is used as given.

	if( properties!= null && properties.getProperty(schedulerName) != null )
	    {
		
		// For example a property "MetricScheduler=Metrics" sends lookups to the component
		// "Metrics" instead of "Metric Controller".
		schedulerName = properties.getProperty(schedulerName);

	    }
	else if( "MetricScheduler".equals(schedulerName) )
	    {
		schedulerName = "Metric Controller";
	    }
	else if( "AlertScheduler".equals(schedulerName) )
	    {
		schedulerName = "Alert Controller";
	    }
	
	try { 

	    // A missing component or one without a manager throws NullPointerException, caught below;
	    // a component of another type throws ClassCastException, which getSchedulerInformation
	    // catches.
	    return ((ComponentController) Controller.getComponent(schedulerName)).getComponentManager().getScheduler();

	} catch (NullPointerException e)
	    {

		Logger.error(CLASS_ID,"Null pointer exception at getting '" + schedulerName + "', Component Manager can be not started yet.",null);

		return null;

	    }

    }

    /**
     * Common method to get Thread information form Scheduler.
     *
     */
    protected Threads[] getThreadInfoFromScheduler( Scheduler scheduler )
    {
	if( scheduler != null )
	    return scheduler.getThreadInformation();
	else
	    return null;
    }


    //returns the thread information of the named scheduler,
    //or an empty array if it is not available

    protected Threads[] getSchedulerInformation(String schedulerName)
    {
	Threads[] ti = null;

	try
	    {
		ti = getThreadInfoFromScheduler( getSchedulerForName(schedulerName) );
	    } 
	catch(Throwable th)
	    {
		Logger.error(CLASS_ID, "Exception while running System Console", th);
	    }

	// Callers never receive null: an unknown or unavailable scheduler gives an empty array.
	if (  ti == null)
	    {
		ti = new Threads[0];
	    }
        
	return ti;
    }

    public void init(Properties props, Object obj)
    {
	properties = props;
	controller = (Controller)obj;

    }

    /**
     * Starts processing..
     *
     */
    public void start()
    {
	this.running = true;
    }

    /**
     * Stops processing...
     *
     */
    public synchronized void stop()
    {
	this.running= false;
    }

    public boolean isRunning()
    {
	return this.running;
    }    

    public void destroy()
    {

    }

    public String getName()
    {
	return this.name;
    }

    public void setName(String name )
    {
	this.name = name;
    }

    /**
     * Always reports non-unique, and setUnique ignores its argument.
     */
    public boolean isUnique()
    {
	return false;
    }

    public void setUnique(boolean flag )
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

    private static final String CLASS_ID = "ThreadStatusMonitor";

    protected boolean running;

    protected String name;

    protected long id;

    protected Properties properties;

    protected Controller controller;

}
