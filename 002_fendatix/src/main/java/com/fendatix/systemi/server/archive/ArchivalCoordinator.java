/*
 * Pauses and resumes the schedulers of the Metric Controller and Alert Controller components and
 * reports which tasks they are running, as a CORBA object connected to the shared ORB on
 * construction. start and stop pass a skip flag to each scheduler through Doer and SchedSkipper,
 * while runningTasks gathers task ids through SchedTaskConcater. Both walk a scheduler list that
 * getScheduleIter builds fresh on every call.
 */
package com.fendatix.systemi.server.archive;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.archive._SchedulerImplBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentController;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A delegate of scheduled tasks in components, which facilitates temporary shutdown (e.g.
 * during archivation), and validation about running tasks.
 *
 */
public class ArchivalCoordinator extends _SchedulerImplBase {

	public ArchivalCoordinator () {
		// A failure to get or connect the ORB is only logged, so the object is still built but not
		// connected.
		try { 
			org.omg.CORBA.ORB orb = Controller.getORB(); 
			orb.connect ( this ); 
		}
		catch ( Exception e ) {
			logE ( e );
		}
	}

	//------------------------------------------------------
	// override com.fendatix.systemi.distributed.archive.Scheduler {

	public void start () {
		setSkipAllTo ( false );
	}

	public void stop (){
		setSkipAllTo ( true );
	}

	public synchronized boolean isRunning (){ return running; }
	
	public synchronized int[] runningTasks () {
		int [] ret= new int[0];
		try {
			SchedTaskConcater helper = new SchedTaskConcater ();
			Doer.go ( getScheduleIter (), helper );
			ret = convertToArray ( helper.getAll () );
			debug ( "found " +ret.length+ " tasks" );
		}
		catch ( Exception e ) {
			logE ( e );
		}
		return ret;
	}

	// override com.fendatix.systemi.distributed.archive.Scheduler }

	//------------------------------------------------------
	// private {

	void logE ( Throwable e ) {
		Logger.error( classId (),  "caught exception" +e.getMessage (), e );
	}

	void debug ( String xxx ) {
		Logger.debug ( classId (), xxx, null );
	}

	String classId (){ return "ArchivalCoordinator"; }

	synchronized void setSkipAllTo ( boolean status ) {
		Doable lambda = new SchedSkipper ( status );
		Doer.go ( getScheduleIter (), lambda );
		// running changes only after every scheduler has taken the flag; if a cast or null
		// scheduler throws, the exception propagates and running keeps its old value.
		running = !status;
	}

	private boolean running = true;

	int [] convertToArray ( Collection c ) {
		int [] arr = new int[c.size ()];
		Iterator iter= c.iterator ();
		// Ids arrive as Long and are narrowed to int, so an id above Integer.MAX_VALUE wraps, e.g.
		// 2147483648 becomes -2147483648.
		for ( int i = 0; iter.hasNext (); i++ )
			arr[i] = (int) ((Long)iter.next ()).longValue ();
		return arr;
	}
	
	Iterator getScheduleIter (){
		Vector vs = new Vector ();
		try {
			ComponentController cc0 = (ComponentController)Controller.getComponent ( "Metric Controller" );
			vs.add ( cc0.getComponentManager ().getScheduler () );
			ComponentController cc1 = (ComponentController)Controller.getComponent ( "Alert Controller" );
			vs.add ( cc1.getComponentManager ().getScheduler () );
		}
		catch ( Exception e ) {
			Logger.error( classId (),  "caught exception" +e.getMessage (), e );
		}
		
		if ( vs.contains ( null ) ) {
		}
		return vs.iterator ();
	}

	// private }	
}
