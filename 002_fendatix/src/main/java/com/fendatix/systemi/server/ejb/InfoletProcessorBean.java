/*
 * Receives JMS messages whose ObjectMessage payload is a Long infolet id, finds that infolet
 * through the local home at java:comp/env/ejb/InfoletHome, and runs it. Any failure, from a wrong
 * message type to a missing infolet, is logged with the id rather than thrown.
 */
package com.fendatix.systemi.server.ejb;

import com.fendatix.log.Logger;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class InfoletProcessorBean implements MessageDrivenBean,
        MessageListener
{
	protected InitialContext jndiContext;

	public void onMessage( Message msg )
	{
		long infoletId = 0L;
		InfoletLocal infolet = null;
		try
		{
			// message-driven beans are not activated, so the context may not be set yet
			if (jndiContext == null)
				jndiContext = new InitialContext();
			// A message that is not an ObjectMessage, or a payload that is not a Long, throws
			// ClassCastException, which is caught below.
			infoletId = ((Long)((ObjectMessage)msg).getObject()).longValue();
			infolet= ((InfoletHomeLocal)jndiContext.lookup( "java:comp/env/ejb/InfoletHome" )).findByPrimaryKey(infoletId);
			infolet.runIt();
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID, "Cannont run infolet "+ "id "+infoletId +" infolet "+infolet+" bcause "+e, e);
		}
	}

	public void setMessageDrivenContext(MessageDrivenContext ctx)
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
		try
		{
			// Builds the naming context eagerly and fails with a RuntimeException if it cannot.
			jndiContext = new InitialContext();
		}
		catch ( NamingException ne )
		{
			throw new RuntimeException( "Cannot initialize naming context: " + ne );
		}
	}

	public void ejbPassivate()
	{
	}

	public void ejbLoad()
	{
	}

	public void ejbStore()
	{
	}

	private static final String CLASS_ID = "InfoletProcessorBean";
}
