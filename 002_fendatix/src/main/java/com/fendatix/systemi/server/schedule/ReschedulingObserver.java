package com.fendatix.systemi.server.schedule;

import com.fendatix.systemi.server.core.Scheduler;

/**
 * Adds the task back to the scheduler once its schedule has completed.
 */
public class ReschedulingObserver implements CompletedObserver {
	
	public ReschedulingObserver(GenericTask task, Scheduler s){
		this.task = task;
		this.scheduler = s;
	}
	
	/* (non-Javadoc)
	 * @see com.fendatix.systemi.server.schedule.CompletedObserver#tellCompleted()
	 */
	public void tellCompleted()
	{
		// Called when the schedule completes; it re-adds the same task, so a run-completion task
		// is queued again after each finished run.
		reschedule();
	}
	
	void reschedule()
	{
    	// Does nothing if either reference is null.
    	if(null != scheduler && null != task)
        {
    		scheduler.add(task);	
    	}
	}
	
	GenericTask task = null;
    Scheduler scheduler = null;
}
