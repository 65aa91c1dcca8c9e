package com.fendatix.systemi.server.channel;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.AbstractCommunicationChannel;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.DisconnectedException;

import java.io.IOException;
import java.io.Writer;

/**
 * AbstractChannel implements the shortcut method of send.
 *
 */
public abstract class AbstractChannel extends AbstractCommunicationChannel {

    public ChannelEvent initiateSend ( ChannelListener listener )
        throws DisconnectedException, IOException {
          
        throw new RuntimeException ( "This method is about to be developed." );
    }
	
	/**
	 * Indicates whether the channel is connected or not.
	 * @return true for connected channel, false otherwise.
	 */
	public boolean isConnected ()
	{
		// TODO: Several classes of childs do not have any notion of connection by
		// now. We have to decide if we want to leave it this way or to add some
		// connection notion. For now decided to leave it this way..
		return true;
	}

	/**
	 * Requests the channel implementation to (re)connect.
	 * @param external true if connection is initiated by agent or external param/prop source.
	 */
	public void connect(boolean external)
	{
		// Leave aside for now...
		// Both incoming and outgoing data shouldn't require any channel independent implementation
		// of connection, but it might be neccessary in future.
	}

	/**
	 * A shortcut-like method for simple send.
	 * For more advanced functions (such as waiting for respose, or traversing
	 * <br>events), use {@linkplain #initiateSend} directly. 
	 * @param actionsList content that contains the actions list.
	 */
	public void send(String actionsList) throws DisconnectedException {
		send(actionsList, null);
	}

	/**
	 * A shortcut-like method for simple send.
	 * For more advanced functions (such as waiting for respose, or traversing
	 * <br>events), use {@linkplain #initiateSend} directly. 
	 * @param actionsList content that contains the actions list.
	 * @param resultsListener will listen on server responses
	 * (acknowledgment reception or failure, etc.).
	 */
	public void send(String actionsList, ChannelListener resultsListener)
		throws DisconnectedException
	{
		// Only pull channels may send this way. Push channels get IllegalStateException before the
		// connection is checked.
		if (!isPull())
		    throw new IllegalStateException("Send not available for " +
									        "server, use Writer.");
		
		// Assure the channel is at connected state.
		if ( !isConnected() )
			throw new DisconnectedException("The channel is not connected or disconnected upon error");
		
		try{
			// The whole actions list is written in one call and the writer is closed. Any reply
			// goes to the listener and is not awaited here.
			try (Writer out = this.initiateSend(resultsListener).getWriter()) {
				out.write(actionsList);
			}
		}
		catch (IOException ioe) {                    
			// getConnectionInfo gives the host only, without port or path, for the log and
			// exception text.
			String exMes = "IO exception to connect to: " + this.getConnectionInfo();
			Logger.error("AbstractChannel", exMes, ioe);
			// A reconnect is requested with external=false before the failure is reported, so the
			// caller still receives DisconnectedException.
			this.connect(false);
			throw new DisconnectedException(exMes + ioe);
		}
	}
	
	/**
	 * Indicates whether the channel hosts data pulling agents or pushes itself to external source.
	 */
	public abstract boolean isPull();
	
	/**
	 * The method is not public as not intended to be used out of Abstract Channel.
	 * The methods returns the IP/DNS-compatible string of the connection source(for pulling agents)
	 * or destination(for pushing agents). 
	 * 
	 * @return destination/source DNS-compatible string (excluding port/paths).
	 */
	protected abstract String getConnectionInfo();
}
