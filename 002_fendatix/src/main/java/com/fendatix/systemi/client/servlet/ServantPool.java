/*
 * Pools reusable PageServant instances of one class. When the servant declares a positive load
 * weight, each checkout first reserves that weight in a shared ServerLoad. The constructor builds
 * one instance to read the weight and the overload redirect, then keeps that instance as the first
 * pooled servant. getServant reserves load, then takes a pooled servant or creates a new one.
 * returnServant pushes the servant back and releases the same weight, so each successful
 * getServant needs a matching returnServant.
 */
package com.fendatix.systemi.client.servlet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.PageServant;

import java.util.LinkedList;

public class ServantPool 
{

	// load weight
	private int servantLoadWeight = 0;
	
	// OverLoadPage ( Redirect to)
	private Object overLoadPage = null;
	
	private LinkedList servants = null;
	
	private String name = null;
	
	private static final String CLASS_ID = "ServantPool";

	public ServantPool(String servantName) 
		throws ClassNotFoundException, 
			   IllegalAccessException, 
			   InstantiationException
	{
		PageServant servant = (PageServant) Class.forName(servantName).newInstance();
		servantLoadWeight = servant.getLoadWeight();
		overLoadPage = servant.getOverloadRedirect();
		servants = new LinkedList();
		servants.addFirst(servant);
		name = servantName;
	}

	// get
	public PageServant getServant(ServerLoad serverLoad, 
								  int sleepTime
						    ) 
		throws ClassNotFoundException, 
				IllegalAccessException, 
				InstantiationException, 
				OverLoadException
	{
		Object overLoadPage_temp = null;
		if (servantLoadWeight > 0) {
			Logger.debug(CLASS_ID, "Checking Server Load - " + name, null);
			
			// This fails when the wait queue is full or when the weight can't be reserved within
			// sleepTime ms. The exception then carries the redirect page.
			if ( ! serverLoad.getLoadAllocation(servantLoadWeight, sleepTime) ) {
				Logger.debug(CLASS_ID, "Server OverLoaded - " + name, null);
				throw new OverLoadException(getOverLoadPage());
			}
		}	
		PageServant servant = null;
		synchronized(this) {
			if (servants.size() > 0) {
				servant = (PageServant) servants.removeFirst(); 
			}else{
           		// An empty pool creates a new servant instead of blocking, so the pool grows to
           		// the peak number of concurrent checkouts.
           		servant = (PageServant) Class.forName(name).newInstance();
			}
		}
		return servant;
	}
	
	// return
	public synchronized void returnServant(ServerLoad serverLoad, PageServant servant) {
		servants.addFirst(servant);
		if (servantLoadWeight > 0) {
			serverLoad.releaseLoadAllocation(servantLoadWeight);
		}
	}

	// getOverLoadPage
	public synchronized Object getOverLoadPage() {
		return overLoadPage;
	}

	
}
