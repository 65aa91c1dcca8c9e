package com.fendatix.systemi.server.schedule;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ConnectionPool;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentController;
import com.fendatix.systemi.server.component.ComponentManager;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.core.Scheduler;

import java.sql.Connection;
import java.util.Properties;

import org.omg.CosEventComm.PushConsumer;

/**
 * Common base class for Task
 */
public abstract class GenericTask implements Comparable
{
   /**
	* ID that uniquely identifies the class in logs
	*/
   private static final String CLASS_ID = "GenericTask";

   /**
    * Task Identity
    */
   protected int taskID;

   /**
    * Instance Id for the infolet, each run of the infolet has a different
    * instance
    */
   protected long instanceId;

   /**
	* Process id of the task that triggered this
	*/
   protected long processId;

   /**
	* source id for which the task triggered.
	*/
   protected long sourceId = -1;

   /**
    * Task name
    */
   protected String taskName;

   /**
    * Priority
    */
   protected int taskPriority;

   /**
	* Schedule for the task
	*/
   protected Schedule schedule;

   /**
	* Properties
	*/
   protected Properties properties;

   /**
	* PushConsumer to get the component events
	*/
   protected PushConsumer componentEventConsumer;

   /**
	* ComponentController
	*/
   protected ComponentController componentController;

   /**
	* True if the task is removed
	*/
   protected boolean removed;

   /**
    * Set true only around executeTask; the reset is outside the finally block, so it stays true if
    * executeTask throws.
    */
   private boolean running = false;
   // Different types of tasks that can be created
   public static final int METRICTASK = 0;
   /**
    * METRICTASK and ALERTTASK match the positions of their names in the table in whatKindOfTask.
    */
   public static final int ALERTTASK = 1;
   public static final int COMPOSITEMETRICTASK = 3;

   /**
	* EventComparator will ONLY compare the schedule between the two tasks.
	* @param obj
	* @return int
	*/
   public int compareTo(Object obj)
   {
		// Ordering uses only the schedules. Two tasks with equal schedules compare as 0 even when
		// equals is false. A null argument sorts after this task.
		GenericTask task = (GenericTask)obj;
		if (task == null)
		{
			return -1;
		}

		Schedule target = task.getSchedule();

		return getSchedule().compareTo(target);
   }

	/**
	 * equals
	 *
	 * @param obj the object
	 *
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof GenericTask)
		{
			GenericTask gt =(GenericTask)obj;
			// Equality is by task name alone; a task with a null name equals no task, not even
			// itself.
			return getTaskName()!=null && getTaskName().equals(gt.getTaskName());
		}
		else
		{
			// Always false here, since an object that is not a GenericTask cannot be this task.
			return super.equals(obj);
		}
	}
	
	/**
	 * Create the type of task based on the type
	 * @param type
	 * @param schedule
	 * @param props
	 * @param manager
	 * @return GenericTask
	 */
	public static GenericTask createGenericTask(String type, 
	                                            Schedule schedule, 
	                                            Properties props, 
	                                            ComponentManager manager)
	{
		// Task to be returned
		GenericTask task = null;

		// Find out what type of task to be generated based on incoming str
		int kind = whatKindOfTask(type);
		// An unrecognised type string maps to -1 and reaches the default branch.
		switch (kind)
		{
			case ALERTTASK :
				{
					task = new AlertTask();
					break;
				}
			case METRICTASK :
				{
					// The concrete class comes from the metric: a composite expression wins, then
					// types below 3 give MetricTask, then isNonSql gives NonSqlTask; otherwise
					// task stays null and is logged below.
					Metric mi = schedule.getSIObject();
					if(mi.getCompositeExpression()!=null)
					{
						task= new CompositeMetricTask();
						break;			
					}
					else
					{
						if(mi.getType() < 3) 
						{
							task = new MetricTask();
							break;
						} 
						else if (mi.isNonSql()) 
						{
							task = new NonSqlTask();
							break;
						} 
					}
					// no task for any other infolet type
					break;
			}	
			case COMPOSITEMETRICTASK :
					task = new CompositeMetricTask();
					break;
			default:
					Logger.error(CLASS_ID, "Unknown task type: " + kind, null);
		}

		if (task != null)
		{
			// Setup the basic task fields and return the task
			task.setTaskID(schedule.getScheduleID());
			// The name is the type string followed by the schedule id, e.g. "ALERTTASK" and 42
			// give "ALERTTASK42"; equals depends on this name.
			task.setTaskName(type + schedule.getScheduleID());
			task.setSchedule(schedule);
			task.setProperties(props);
			task.setComponentController(manager.getComponentController());
		}
		else
		{
			// Callers receive null in this case and must check for it.
			Logger.error(CLASS_ID, "can't create new task for type: " + kind, null);
		}

		return task;

	}

	/**
	 * Based on the String the type of the task is determined
	 * @param type
	 * @return integer indicating the type
	 */
	private static int whatKindOfTask(String type)
	{
		// Matching is exact and case-sensitive; a null type matches nothing and yields -1.
		String[] taskStrings =
			  { "METRICTASK", "ALERTTASK","COMPOSITEMETRICTASK"};
		int[] taskInts = { METRICTASK, ALERTTASK, COMPOSITEMETRICTASK };
		int taskInt = -1; // not a predefined task type
		for (int i = 0; i < taskStrings.length; i++)
		{
			if (taskStrings[i].equals(type))
			{
				taskInt = taskInts[i];
				break;
			}
		}
		return taskInt;
	}

   /**
    * Genericexecution responsibility for all tasks.
    *
    */
   public final void execute(Scheduler sched)
   {
		// The finally block runs even if executeTask throws, so a task not marked removed always
		// has its schedule completed.
		try
		{
		    setRunning(true);
			executeTask();
			setRunning(false);
		}
		finally
		{
			if (!removed)
			{
		        // run-completion schedules are put back into the scheduler once done
		        if (sched != null && 2 == schedule.getIntervalType() && null == schedule.getObserver())
		        {		        
					// The observer is installed only once, for run-completion schedules (interval
					// type 2); later runs reuse it to put the task back into the scheduler.
					schedule.setObserver(new ReschedulingObserver(this, sched));
				}
				// Removed tasks skip completed(), so the observer never re-adds them.
				schedule.completed();
			}
		}
   }

   void setRunning(boolean b)
   {
	   running = b;
   }

	public boolean isRunning()
	{
       return running;
   }
   
   /**
	* Subclasses should responsible for implementing the execution routines
	*
	*/
   protected abstract void executeTask();

   /**
	* Sets the schedule object associated with this task.
	*
	* @param schedule scheduler object
	*/
   public void setSchedule(Schedule schedule)
   {
		this.schedule = schedule;
   }

   /**
	* Gets the schedule object associated with this task.
	*
	* @return Schedule
	*/
   public Schedule getSchedule()
   {
		return schedule;
   }

   /**
	* Set the task id
	*
	* @param taskID
	*/
   public void setTaskID(int taskID)
   {
		this.taskID = taskID;
   }

	public void setInstanceId(long instanceId)
	{
		this.instanceId = instanceId;
	}

	public void setProcessId(long processId)
	{
		this.processId = processId;
	}
	
	public void setSourceId(long sourceId)
	{
		this.sourceId = sourceId;
	}

	/**
	* sets the task name
	*
	* @param taskName
	*/
   public void setTaskName(String taskName)
   {
		this.taskName = taskName;
   }

   /**
	* sets the task prority
	*
	* @param taskPriority
	*/
   public void setTaskPriority(int taskPriority)
   {
		this.taskPriority = taskPriority;
   }

   /**
	* get the task prority
	*
	* @return int
	*/
   public int getTaskPriority()
   {
		return this.taskPriority;
   }


   /**
	* gets the task id
	*
	* @return int
	*/
   public int getTaskID()
   {
		return this.taskID;
   }
	
	/**
	 *
	 * @return long
	 */
	public long getInstanceId()
	{
		return instanceId;
	}
	
	public long getProcessId()
	{
		return processId;
	}
	
	public long getSourceId()
	{
		return sourceId;
	}

   /**
	* gets the task name
	*
	* @return String
	*/
   public String getTaskName()
   {
		return this.taskName;
   }

   /**
	* PushConsumer to get the component events
	* @param pushConsumer
	*/
   public void setPushConsumer(PushConsumer pushConsumer)
   {
		componentEventConsumer = pushConsumer;
   }

	/**
	 * Set the properties
	 * @param props
	 */
	public void setProperties(Properties props)
	{
		properties = props;
	}

	/**
	 * Return the properties
	 * @return
	 */
	public Properties getProperties()
	{
		return properties;
	}

	/**
	 * Returns the removed
	 * @return boolean
	 */
	public boolean isRemoved()
	{
		return removed;
	}

	/**
	 * Sets the removed
	 * @param removed The removed to set
	 */
	public void setRemoved(boolean removed)
	{
		this.removed = removed;
	}

	public String toString()
	{
		// The conditional binds loosely: a named task returns only its name, and the schedule
		// details appear only for unnamed tasks.
		return
			(getTaskName() != null)
			? getTaskName()
			: super.toString()
			+ " schedule "
			+ schedule
			+ " for infolet "
			+ ((schedule != null) ? schedule.getSIObject() : null)
			+ " pending for removal "
			+ removed;
	}

   /**
        * getConnection for DB
        * @return Connection java.sql
        */
   public Connection getConnection()
   {
	   //Get the connection to the DB
		Connection con = null;
		if(properties!=null)
		{
			// Task properties are used only when they contain DBUSER; DBURL and DBPASSWD are then
			// read from them too. Otherwise the controller-wide settings apply.
			if(properties.getProperty("DBUSER")!=null)
			{
				con =
					getConnection(
					properties.getProperty("DBURL"), 
					properties.getProperty("DBUSER"), 
					properties.getProperty("DBPASSWD"));
			}
			else
			{
				con =
					getConnection(
					Controller.getProperty("DBURL"), 
					Controller.getProperty("DBUSER"), 
					Controller.getProperty("DBPASSWD"));	
			}
		}
		else
		{		
			con =
				getConnection(
					Controller.getProperty("DBURL"), 
					Controller.getProperty("DBUSER"), 
					Controller.getProperty("DBPASSWD"));
		}
		return con;
   }

   protected void setComponentController(
		  ComponentController componentController)
   {
		this.componentController = componentController;
   }

    /**
     * Get the connection from the connection pool.
     * @param dbUrl URL to which connection to be made
     * @param dbUser User Name
     * @param dbPasswd Password for DB
     * @return
     */
    protected Connection getConnection(String dbUrl, 
                                       String dbUser,
                                       String dbPasswd)
   {
		Connection connection = null;

		ConnectionPool cp = Controller.getConnectionPool();

		try
		{
			// Pool failures are logged and null is returned, so callers must check the result.
			connection = cp.getTransactionalConnection(taskName, 
													   dbUrl, 
													   dbUser, 
													   dbPasswd, 
													   -1);
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "Exception while getting connection for " + getTaskName(), e);
		}
		return connection;
   }

    /**
     * Return the connection to the connection pool
     * @param conn Connection that is to be returned back to the pool
     */
    public void returnConnection(Connection conn)
   {
		// Only connections taken from Controller's pool belong here.
		Controller.getConnectionPool().returnConnection(conn);
   }
}
