/*
 * Remote view of an infolet that exposes only getting and setting its name.
 */
package com.fendatix.systemi.server.ejb;

public interface InfoletRemote extends javax.ejb.EJBObject {
  /**
   * 
   * @ejb:interface-method
   */
   public java.lang.String getName();
   /**
   * 
   * @ejb:interface-method
   */
   public void setName(java.lang.String name);

   
}
