/*
 * Provides singleton admission control that caps the summed weight of in-flight requests and the
 * number of callers waiting for capacity. Both limits are read once, from private config
 * properties, when the instance is created. getLoadAllocation first refuses a caller when the wait
 * queue is full. It then loops: it reserves the weight if free capacity allows, and otherwise
 * waits on the monitor until it is notified or its remaining sleep time runs out.
 * releaseLoadAllocation subtracts the weight and wakes one waiter.
 */
package com.fendatix.systemi.client.servlet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

public class ServerLoad 
{
	
	public static synchronized ServerLoad getInstance() {
		if (self == null) {
			self = new ServerLoad();
		}
		return self;
	}

	private ServerLoad() 
	{
		Logger.debug(CLASS_ID, "Initializing Server Load Class ", null);
		String perfWeightStr = Controller.getThis().getPrivateProperty("MAX_PERFORMANCE_WEIGHT");
		if (perfWeightStr != null) {
			try {
				maxServerLoadWeight = Integer.parseInt(perfWeightStr);
			} catch (NumberFormatException e) {
				Logger.warning(CLASS_ID, "Config property MAX_PERFORMANCE_WEIGHT not set properly", e);
				Logger.warning(CLASS_ID, "No Server Load Restriction assumed", null);
			}
		}else {
			Logger.warning(CLASS_ID, "Config property MAX_PERFORMANCE_WEIGHT not set", null);
			Logger.warning(CLASS_ID, "No Server Load Restriction assumed", null);
		} 

		String maxWaitStr =Controller.getThis().getPrivateProperty("MAX_WAITING_REQUESTS");
		if(maxWaitStr != null) {
			try {
				maxQueueSize = Integer.parseInt(maxWaitStr);
			} catch (NumberFormatException e) {
				Logger.warning(CLASS_ID, "Config property MAX_WAITING_REQUESTS not set properly", e);
				Logger.warning(CLASS_ID, "No Queue Length restriction asuumed", null);
			}
		}else {
			Logger.warning(CLASS_ID, "Config property MAX_WAITING_REQUESTS not set", null);
			Logger.warning(CLASS_ID, "No Queue Length restriction asuumed", null);
		}
		// Zero or a negative value, including one set explicitly in config, makes isQueueFull
		// treat the queue as unbounded.
		if (maxQueueSize < 1) {
			Logger.warning(CLASS_ID, "Queue Length is " + maxQueueSize + " Assumption - No restriction on Queue length.", null);
		}
	}

	public boolean getLoadAllocation(int weight, long sleepTime) 
	{

		// Return false if the waiting queue is full
		synchronized (this) {
			if ( isQueueFull() ) {
				return false;
			}
			
			incrementWaitCount();
		}
		boolean successful = false;
		long totalSleeptime = 0;

		while (true) {
			synchronized(this) {
				// maxServerLoadWeight stays -1 when the property is missing or invalid, which
				// admits every weight. Example: with max 10 and current 7, weight 3 fits because
				// 10-7>=3, but weight 4 must wait.
				if (
						maxServerLoadWeight <= 0 ||
						( maxServerLoadWeight - currentServerLoadWeight >= weight  ) 
				) 
				{
					successful = true;
					currentServerLoadWeight += weight;	
					break;
				}	
			}

			long startTm = timeNow();
			if (totalSleeptime >= sleepTime) {
				Logger.debug(CLASS_ID, "Load allocation failed", null);
				break;
			}

			try {
				synchronized (this) {
					// The wait covers only the remaining budget. With sleepTime 1000 and 400 ms
					// already spent, it waits at most 600 ms and rechecks capacity on wakeup.
					wait(sleepTime - totalSleeptime);
				}
				totalSleeptime = totalSleeptime + (timeNow() - startTm);
				if (totalSleeptime < sleepTime) {
					continue;
				}
				Logger.debug(CLASS_ID, "Load allocation failed ", null);
			} catch (Exception e) {
				// Count the elapsed time and retry
				totalSleeptime = totalSleeptime + (timeNow() - startTm);
				continue;
			}
			break;
		}

		decrementWaitCount();

		return successful;
	}

	public synchronized void releaseLoadAllocation(int weight)  
	{
		currentServerLoadWeight -= weight;
		// notify wakes a single waiter, and other waiters recheck only on their timeout or on a
		// later release.
		notify();
	}
	
	synchronized boolean isQueueFull() 
	{
		// The waiting count includes every caller inside getLoadAllocation. With the default 50,
		// the 51st concurrent caller is rejected at once.
		if (maxQueueSize < 1) {
			return false;
		} else if (maxQueueSize > numWaiting){
			return false;
		}else{
			return true;
		}
	}
	
	synchronized void incrementWaitCount() 
	{
		numWaiting++;
	}
	
	synchronized void decrementWaitCount() 
	{
		numWaiting--;
	}
	
	synchronized int getWaitCount()
	{
		return numWaiting;
	}

	long timeNow()
	{
		return System.currentTimeMillis();
	}
	
	private int maxServerLoadWeight = -1;	// By Default.
	private int maxQueueSize = 50;			// Configurable
	private int currentServerLoadWeight = 0;
	private static ServerLoad self = null;
	private final String CLASS_ID =  "ServerLoad";	
	private int numWaiting = 0;

}
