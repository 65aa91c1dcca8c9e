package com.fendatix.systemi.server.channel;

import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.common.Controller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Class  purpose is library of static methods that makes CommunicationChannel
 * to be feasible & handy.
 *
 */
public class Utils
{
	
	
	/**
	 * Delay in milliseconds between reconnect attempts.
	 */
	public static final int RPEAT_CONN_DURATION = 10000;
	
	/**
	 * Resolve a communication channel
	 */
	public static CommunicationChannel resolveChannel(String channelId, String primaryLookupId, String secondaryLookupId, String tertiaryLookupId, boolean
		connect, boolean threaded)
	{
		// Lookups run in order channelId, primary, secondary, tertiary; the first non-null
		// component wins and later ids are ignored.
		CommunicationChannel channel = (CommunicationChannel)
			Controller.getComponent(channelId);

		if ((channel == null) && (primaryLookupId != null))
		{
			channel = (CommunicationChannel) Controller.getComponent(
				primaryLookupId);
		}

		if ((channel == null) && (secondaryLookupId != null))
		{
			channel = (CommunicationChannel) Controller.getComponent(
				secondaryLookupId);
		}
		
		if ((channel == null) && (tertiaryLookupId != null))
		{
			channel = (CommunicationChannel) Controller.getComponent(
				tertiaryLookupId);
		}


		if (channel != null && connect)
		{
			channel.connect(true);

			// When threaded, retries every RPEAT_CONN_DURATION ms until connected, with no limit,
			// and an interrupt stops the loop, leaving the channel unconnected. When not threaded, connection is tried once
			// and the channel may come back unconnected.
			if (!channel.isConnected() && threaded)
			{
				do
				{
					try
					{
						Thread.sleep(RPEAT_CONN_DURATION);
					}
					catch (InterruptedException ignored)
					{
						Thread.currentThread().interrupt();
						break;
					}

					channel.connect(true);
				}
				while (!channel.isConnected());
			}
		}

		return channel;
	}

	/**
	 * Resolve a communication channel
	 */
	public static CommunicationChannel resolveChannel(String channelId, String
		primaryLookupId, String secondaryLookupId, boolean connect, boolean
		threaded)
	{
		// The second lookup id goes into the tertiary slot, leaving the secondary slot null.
		return resolveChannel(channelId, primaryLookupId, null,
			secondaryLookupId, connect, threaded);
	}

	/**
	 * Method fastResolveChannel
	 *
	 *
	 * @param wantSql
	 * @param prop
	 * @param threaded
	 *
	 * @return the resolved channel or null
	 */
	public static CommunicationChannel fastResolveChannel(boolean wantSql, Properties
		prop, boolean threaded)
	{
		return fastResolveChannel(wantSql, null, prop,
			Controller.getThis(), threaded);
	}

	/**
	 * Method fastResolveChannel
	 *
	 *
	 * @param wantSql
	 * @param defaultUsed
	 * @param threaded
	 *
	 * @return the resolved channel or null
	 */
	public static CommunicationChannel fastResolveChannel(boolean wantSql,
		String defaultUsed, boolean threaded)
	{
		return fastResolveChannel(wantSql, defaultUsed, null,
			Controller.getThis(), threaded);
	}

	/**
	 * Method fastResolveChannel
	 *
	 *
	 * @param wantSql
	 * @param defaultName
	 * @param properties
	 * @param threaded
	 *
	 * @return the resolved channel or null
	 */
	public static CommunicationChannel fastResolveChannel(boolean wantSql,
		String defaultName, Properties properties, boolean threaded)
	{
		return fastResolveChannel(wantSql, defaultName, properties,
			Controller.getThis(), threaded);
	}

	/**
	 * Method fastResolveChannel
	 *
	 *
	 * @param wantSql
	 * @param defaultName
	 * @param properties
	 * @param controller
	 * @param threaded
	 *
	 * @return the resolved channel or null
	 */
	public static CommunicationChannel fastResolveChannel(boolean wantSql,
		String defaultName, Properties properties, Controller controller,
		boolean threaded)
	{
		// The order is: defaultName, then the name from the given properties, then the
		// controller's private property, then the fixed name "SQL channel" or "Non SQL channel".
		// The channel is always connected.
		return resolveChannel(
			defaultName, 
			(properties!=null?properties.getProperty(wantSql ? "SQL_CHANNELNAME" : "NON_SQL_CHANNELNAME"):null),
			(controller!=null?controller.getPrivateProperty(wantSql ? "SQL_CHANNELNAME" : "NON_SQL_CHANNELNAME"):null),
			wantSql ? "SQL channel" : "Non SQL channel",
			true,
			threaded
			);

	}

	/**
	 * Method getAgentNames
	 *
	 *
	 *
	 * @return names of the pull channels known to the controller
	 */
	public static String[] getAgentNames(Controller controller)
	{
		// Keeps only names whose private object is a pull channel; the result is an empty array
		// when there are none.
		Iterator names = controller.getAllPrivateObjectNames();
		ArrayList modified = new ArrayList();

		while (names.hasNext())
		{
			String nm = (String) names.next();
			Object obj = controller.getPrivateObject(nm, controller.getPrivateId());

			if ((obj instanceof CommunicationChannel)
				&& ((CommunicationChannel) obj).isPull())
			{
				modified.add(nm);
			}
		}

		return (String[]) modified.toArray(new String[modified.size()]);
	}



}
