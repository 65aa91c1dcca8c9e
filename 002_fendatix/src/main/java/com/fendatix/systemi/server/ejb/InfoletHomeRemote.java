/*
 * Remote home that creates or finds an infolet by an Integer primary key.
 */
package com.fendatix.systemi.server.ejb;

public interface InfoletHomeRemote extends javax.ejb.EJBHome {
    public InfoletRemote create(java.lang.Integer pk)
       throws javax.ejb.CreateException;

    public InfoletRemote findByPrimaryKey(java.lang.Integer pk)
       throws javax.ejb.FinderException;

}
