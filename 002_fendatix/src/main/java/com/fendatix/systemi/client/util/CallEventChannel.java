package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;

import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.ConsumerAdmin;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.SupplierAdmin;
import org.omg.CosEventComm.Disconnected;

/**
 * This class is used to invoke the EVENT CHANNEL and send the Event to all the listeners who
 * are listening to EVENT CHANNEL for an Entity change.At the Client side its to fetch the
 * EVENT CHANNEL and Send the Event  
 */


public class CallEventChannel{

	/**
	 * Create the constant for EventType and Event Source
	 */
	public final static EventType CREATED=EventType.from_int(0);
	public final static EventType CHANGED=EventType.from_int(1);
    public final static EventType DELETED=EventType.from_int(3);
	public final static EventType ERROR=EventType.from_int(5);
	
	
	public final static EventSource INFOLET=EventSource.from_int(2);
	public final static EventSource ALERT=EventSource.from_int(1);
    
	/**
	 * The Constructor fetch the Event Channel
	 */
	public CallEventChannel ()
	{
		this ("Entity Change Channel");
	}
	/**
	* Passing the EventChannel Name ,We can change the EventChannel if needed
	*/
	public CallEventChannel (String channelNm)
	{
		this.channelName=channelNm ;
		try{
			// If any step fails, the later fields stay null, so the values logged below show how
			// far the lookup got.
			eventChannel=EventChannelHelper.narrow (Controller.getDistributedComponent (channelName));
			suppAdmin=  eventChannel.for_suppliers();
			pushConsumer=suppAdmin.obtain_push_consumer();
			pushConsumer.connect_push_supplier(null);
		} catch (Exception e) {
			Logger.error (CLASS_ID, "EventChannel", e);
			Logger.error (CLASS_ID, new StringBuffer ().append ("...eventChannel...").append (eventChannel).toString (), null);
			Logger.error (CLASS_ID, new StringBuffer ().append ("...suppAdmin...").append (suppAdmin).toString (), null);
			Logger.error (CLASS_ID, new StringBuffer ().append ("...pushConsumer...").append (pushConsumer).toString (), null);
		}		
	}
	
	/**
	* Passing the EventChannel Name, logErrors can be a flag to maintain conditional logging
	*/
	public CallEventChannel (String channelNm, boolean logErrors)
	{
		this.channelName			= channelNm ;
		try{
			eventChannel		= EventChannelHelper.narrow (Controller.getDistributedComponent (channelName));
			suppAdmin			= eventChannel.for_suppliers();
			pushConsumer		= suppAdmin.obtain_push_consumer ();
			pushConsumer.connect_push_supplier(null);
		} catch (Exception e) {
			// Only the logging differs from the single-argument constructor; the lookup is the
			// same.
			if(logErrors) {
				Logger.error (CLASS_ID, "EventChannel", e);
				Logger.error (CLASS_ID, new StringBuffer ().append ("...eventChannel...").append (eventChannel).toString (), null);
				Logger.error (CLASS_ID, new StringBuffer ().append ("...suppAdmin...").append (suppAdmin).toString (), null);
				Logger.error (CLASS_ID, new StringBuffer ().append ("...pushConsumer...").append (pushConsumer).toString (), null);
			} else {
				Logger.info (CLASS_ID, "EventChannel not available...Requested to drop usual error message.", null);
			}
		}		
	}
	
	/**
	 * Check to see if the event channel is accessible.
	 * @return true, if the eventChannel is not available
	 */
	public boolean isChannelNull () {
		// The channel can be found while pushConsumer is still null if a later step failed, so
		// isEventChannelAvailable is the check that matters before sending.
		return (eventChannel == null);
	}
	
	/**
	 * Check to see if the event consumer is acquired
	 * @return true, if the PushConsumer is available
	 */
	public boolean isEventChannelAvailable () 
	{
		return (pushConsumer!= null);
	}
	
	/**
	 * operation that calls the Push () fot the EventChannel 
	 */
	public void notifyParties (EventType method,EventSource Source,String name, long ICId)  {
		Any a=Controller.getORB ().create_any ();
		// A zero id falls back to the name parsed as a number; a name that is not numeric leaves
		// the id at 0.
		if (ICId==0)
		{
			try  {
				ICId = Long.parseLong (name);
			}
			catch (Exception e)  {
				// Do nothing//
			}
		}
			
		// A null name throws here, before anything is pushed, while delivery failures below are
		// only logged and never reach the caller.
		if (name != null) {
			// The event carries a definition id of -1 and a user id of 0.
			EventHelper.insert (a, new Event (method,Source,name, ICId,-1,0));
		}
		else throw new NullPointerException ("Event source names is null.");
		
		try  {
			if (pushConsumer != null) {
				pushConsumer.push (a);
				Logger.debug (CLASS_ID, "Event "+name+" sent to channel "+channelName, null);
			}
			else {
				Logger.error (CLASS_ID, "Unable to send Event,pushConsumer is null.", null);
			}
		} 
		catch (Disconnected e) {
			Logger.error (CLASS_ID, "Event couldn't be delivered. Consumer is disconnected.", null);
		}
		catch (Exception e)
		{
			Logger.error (CLASS_ID, "Event couldn't be delivered. Exception.", e);
		}				
		
	}


    public static  void notifyParties (EventType method,EventSource Source,String eventName, long ICId,long definitionId,long userId, Controller controller)  {
		// Unlike the instance method, this resolves the channel and a fresh push consumer on every
		// call.
		if (eventName != null) 
		{
			EventChannel eventChannel;
			ProxyPushConsumer pushConsumer = null;
			Any a=Controller.getORB ().create_any ();
			EventHelper.insert (a, new Event (method,Source,eventName, ICId,definitionId,userId));			
			try  {
                Properties props = null;
                // The controller's private properties take precedence; without a controller the
                // global properties are used.
                if(controller != null)
                    props = controller.getPrivateProperties();
                else
				    props = Controller.getProperties ();
                // get the Entity Channel Name
                String channelName = ((props == null) ?  null: props.getProperty ("ENTITYCHANGE_EVENTCHANNEL"));
                // This is the same default name the no-argument constructor uses.
                if(channelName == null)
                    channelName = "Entity Change Channel";
				eventChannel = EventChannelHelper.narrow (Controller.getDistributedComponent (channelName));
				pushConsumer= eventChannel.for_suppliers ().obtain_push_consumer ();
				pushConsumer.connect_push_supplier(null);
				if (pushConsumer != null) {
					pushConsumer.push (a);
					Logger.debug (CLASS_ID, "Event "+eventName+" sent to channel "+channelName, null);
				}
				else {
					Logger.error (CLASS_ID, "Unable to send Event,pushConsumer is null.", null);
				}
			} 
			catch (Disconnected e) {
				Logger.error (CLASS_ID, "Event couldn't be delivered. Consumer is disconnected.", null);
			}
			catch (Exception e)
			{
				Logger.error (CLASS_ID, "Event couldn't be delivered. Exception.", e);
			}
			finally {
				if (pushConsumer != null) {
					try {
						pushConsumer.disconnect_push_consumer ();
					} catch (Exception e) {
						Logger.error (CLASS_ID, "Push consumer couldn't be disconnected.", e);
					}
				}
			}				
		} 
		else {
			throw new NullPointerException ("Event name is null.");
		}
	}
	String channelName;
	EventChannel eventChannel;
	SupplierAdmin suppAdmin;
	ConsumerAdmin consAdmin;
	ProxyPushConsumer pushConsumer=null;
    private final static String CLASS_ID ="CallEventChannel";
}
