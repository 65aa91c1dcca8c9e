package com.fendatix.systemi.server.ejb;

import java.util.Collection;

public interface InfoletHomeLocal extends javax.ejb.EJBLocalHome {
    public InfoletLocal create(Long id)
       throws javax.ejb.CreateException;

    /**
     * InfoletProcessorBean calls this with the id taken from a JMS message, then runs the returned
     * infolet.
     */
    public InfoletLocal findByPrimaryKey(Long pk)
       throws javax.ejb.FinderException;

	/**
	 * Creates a new infolet
	 *
	 * @return newly created infolet
	 * @exception javax.ejb.CreateException
	 * @ejb:create-method
	 */
	public InfoletLocal create()
			throws javax.ejb.CreateException;

	/**
	 * Creates a new infolet with supplied arguments
	 *
	 *
	 * @return     newly created infolet
	 * @exception  javax.ejb.CreateException
	 * @ejb:create-method
	 */
	public InfoletLocal createWithData(
					String name,
					String lafId,
					int type
								)
			 throws javax.ejb.CreateException;
	 /**
	 * Gets the collection for all infolets.
	 *
	 * @return  the collection for all infolets
	 * @throws  javax.ejb.FinderException when the infolets cannot be fetched.
	 * @ejb:find-method
	 */
	public Collection findAllInfolets()
		throws javax.ejb.FinderException;
	 /**
	 * Gets the collection for enabled infolets.
	 *
	 * @return  the collection for enabled infolets
	 * @throws  javax.ejb.FinderException when the infolets cannot be fetched.
	 * @ejb:find-method
	 */
	public Collection findEnabledInfolets()
		throws javax.ejb.FinderException;

	 /**
	 * Gets the collection for enabled infolets of the given enterprise.
	 *
	 * @return  the collection for enabled infolets
	 * @throws  javax.ejb.FinderException when the infolets cannot be fetched.
	 * @ejb:find-method
	 */
	public Collection findEnabledInfoletsByEnterprise(int enterpriseId)
		throws javax.ejb.FinderException;
}
