package com.fendatix.systemi.server.ejb;

/**
 * runIt is exposed here so the message bean can run infolets locally.
 */
public interface InfoletLocal extends javax.ejb.EJBLocalObject {

 
    public java.lang.String getName();
 
    public void setName(java.lang.String name);
   

	/**
	 * Runs this infolet.
	 *
	 * @ejb:interface-method
	 */
	public void runIt();

	/**
	 * The infolet's schedules, which the scheduler queues.
	 */
	public java.util.Collection getSchedules();

}
