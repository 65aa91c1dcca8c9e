package com.fendatix.systemi.server.metric;

import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;

import java.sql.ResultSet;

/**
 * Placeholder channel listener that holds an empty infolet result set.
 */
 
public class ResultSetAccessor implements ChannelListener {
	
	public ResultSetAccessor() {}
    // Infolet ChannelListener implementation - dummy infolet result set holder
    public void receive(ChannelEvent channelevent) { }

	public Exception getLastException() {
		return null;
	}

	/**
	 * Each call returns a new InfoletResultSet with no consumer or factory. receive ignores
	 * events, and getLastException is always null.
	 */
	public ResultSet getResultSet() { return new InfoletResultSet(null, null); }
}
