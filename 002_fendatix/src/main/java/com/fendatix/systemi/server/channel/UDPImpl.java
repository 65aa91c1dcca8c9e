package com.fendatix.systemi.server.channel;

import com.fendatix.systemi.interfaces.Component;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;

import java.util.Properties;

/**
 * Implementation of UDP/IP protocol.
 * Practically - it is emulation (can't provide guarantees)
 */
public class UDPImpl extends AbstractChannel implements Component,ChannelListener
{

	private Object lock = new java.lang.Object();
	protected Properties properties;
	protected boolean connected;
	protected boolean server;
	protected boolean secure;
	private long id;
	private volatile boolean running;
	private String name;


	
	public void init(Properties properties, Object parent)
	{
		this.properties = properties;
		// A missing "Server" property makes this a client, and isPull then returns true.
		server = "yes".equalsIgnoreCase(this.properties.getProperty("Server"));
		

	}

	/**
	 * Returns connection state
	 *
	 * @return   The connected value
	 */
	public boolean isConnected()
	{
		return connected;
	}
	public boolean isPull()
	{
		return !server;
	}



	
	public java.lang.Exception getLastException()
	{
		return null;
	}

	/**
	 * Receives an event for the given listener. Does nothing.
	 */
	public void receive(ChannelEvent event ,ChannelListener listener)
	{

	}

	/**
	 * Returns connection information
	 *
	 * @return   The connectionInfo value
	 */
	protected String getConnectionInfo()
	{
		// Reports the server and secure flags, not a host or port.
		return "udp" + "://" + server + ':' + secure;
	}

	public void receive(ChannelEvent event)
	{
		// not implemented
	}

	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name=name;
	}



	public boolean isUnique()
	{
		return false;
	}
	public void setUnique(boolean isUnique)
	{
		//not supported
	}
	public long getId()
	{
		return id;
	}
	public void setId(long id)
	{
		this.id=id;
	}
	public String toString()
	{
		return getName();
	}
	public void destroy()
	{
		
	}

	public boolean isRunning()
	{
		return running;
	}
	/**
	 * Blocks the calling thread until stop notifies the lock; running is set before waiting. An
	 * interrupt also ends the wait and is ignored.
	 */
	public void start()
	{
		
		synchronized(lock)
		{
			running=true;
			try {
				while(running)
					lock.wait();
			}catch(InterruptedException ie)
			{
				
			}
		}
	}
	public void stop()
	{
		synchronized(lock)
		{
			// Clears running, then wakes only one thread waiting in start.
			running=false;
			lock.notify();
		}
		
	}



	
}
