/*
 * Turns the XML payload of each channel event into an InfoletResultSet by running a SAX parser
 * with a fresh result set as its document handler. Parsing errors are logged and stored on the
 * event. A NoResultException wrapped in the SAX exception counts as a normal outcome.
 * getLastException and getResultSet then expose the outcome and result of the latest event.
 */
package com.fendatix.systemi.server.metric;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.server.common.Controller;

import java.sql.ResultSet;

import org.omg.CosEventComm.PushConsumer;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * ResultSetListener listens for data published by infolet app agent on a channel
 * and parses the received XML document into an InfoletResultSet.
 */

public class ResultSetListener implements ChannelListener {

    private static final String CLASS_ID = "ResultSetListener";

    /**
     * One constructor sets pushConsumer and the other sets epf; both are handed to every
     * InfoletResultSet this listener creates.
     */
    protected PushConsumer pushConsumer;
    protected MetricListener.EventProcessorFactory epf;
    /**
     * Replaced on every receive, so irs and lastException describe only the most recent event;
     * access is not synchronized.
     */
    protected InfoletResultSet irs;
    protected Throwable lastException;

    public ResultSetListener(PushConsumer pushConsumer) {
        this.pushConsumer = pushConsumer;
    }

	public ResultSetListener(MetricListener.EventProcessorFactory epf) {
		this.epf = epf;
	}

	/**
	 * Disconnects the push consumer at most once and clears the field afterwards; it acts only
	 * when both epf and pushConsumer are set.
	 */
	public void discard() {
	    if (epf != null && pushConsumer != null) {
	        pushConsumer.disconnect_push_consumer();
	        pushConsumer = null;
	    }
	}

	/**
	 * Runs discard before the superclass finalizer.
	 */
	protected void finalize() throws Throwable {
	    discard();
	    super.finalize();
	}

    // Infolet ChannelListener implementation
    public void receive(ChannelEvent e) {
    	Parser parser;

    	parser = Controller.getXmlParser(true);	// it is better to use pool of preconfigured parsers

    	// A new result set is created per event, so a result already returned by getResultSet is
    	// not altered by later events.
    	irs = new InfoletResultSet(pushConsumer, epf);
    	parser.setDocumentHandler(irs);
        try {
        	parser.parse(new InputSource(e.getReader()));
		} catch (SAXException parsers) {
			Exception excep;
			// The cause wrapped in the SAXException decides the path. A NoResultException is only
			// logged at debug level and leaves no exception on the event.
			if ((excep = parsers.getException()) != null && 
				excep instanceof MetricListener.NoResultException) {
				Logger.debug(CLASS_ID, new StringBuffer()
					.append("Infolet ").append(irs)
					.append(" didn't require storing result.").toString(), null);	
				
			} else {
				Logger.error(CLASS_ID, 
        	    	new StringBuffer().append("App Agent sent a not well formed or valid ")
        	    	.append("document or another problem's happened, b'cause ")
        	    	.append(parsers.getMessage()).append('.').toString(), 
					(excep != null)? excep : parsers);
        	    Logger.debug(CLASS_ID, new StringBuffer()
					.append("Received XML document:\n").append(e).toString(), parsers);
        	    // When a wrapped cause exists, it is stored instead of the SAXException itself.
        	    e.setLastException((excep != null)? excep : parsers);
        	}
		} catch (Throwable unhadled) {
            // Any other Throwable, Errors included, is logged and stored on the event, so receive
            // itself does not throw after parsing starts.
            Logger.error(CLASS_ID,
                "Unhandled exception happened in metric processing.", unhadled);
            e.setLastException(unhadled);
		}
		// The ChannelEvent holds the last exception, if any, of the processing above.
		lastException = e.getLastException();
		// When the event holds no exception, an error that the result set recorded during parsing
		// is wrapped and reported instead.
		if (lastException == null && irs.getLastError() != null) { 
			lastException = new Exception(irs.getLastError());
		}
		// The event is marked consumed on every path that reaches this point.
		e.consumed();
    }

    public Exception getLastException() {
    	// A non-Exception Throwable, such as an Error, is wrapped in a new Exception whose message
    	// is its toString.
    	if (lastException != null) {
    		return (lastException instanceof Exception) ? 
    			(Exception) lastException : new Exception(new StringBuffer()
    				.append("").append(lastException).toString());
		}
		return null;
    }

	public ResultSet getResultSet() { return irs; }
}
