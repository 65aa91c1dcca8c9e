/*
 * Receives events pushed by a CORBA event channel and turns each one into a call on the
 * ComponentManager. push decodes the Any into an Event and routes it by source. Agent, alert and
 * infolet events go to serviceEvent, enterprise and application events go to serviceEntAppEvents,
 * and any other source is logged. setComponentManager must be called before the first event
 * arrives, because both handlers use the field without a null check.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;

import org.omg.CORBA.Any;
import org.omg.CosEventComm._PushConsumerImplBase;

public class PushEventConsumer extends _PushConsumerImplBase
{

    public                                  PushEventConsumer()
    {
        // Registers the servant with the ORB on construction so it can receive pushes once handed
        // to a channel; disconnect_push_consumer undoes this.
        Controller.getORB().connect(this);
    }

    
    public void setComponentManager(ComponentManager componentmanager) 
    {
        componentManager = componentmanager;
    }
    
    public void push(Any event) 
    {
        com.fendatix.systemi.distributed.eventflow.Event realEvent = EventHelper.extract(event);
        switch(realEvent.source.value())
        {
            case EventSource._agent:
            case EventSource._alert:
            case EventSource._infolet:
                serviceEvent(realEvent);
                break;

            case EventSource._enterprise:
            case EventSource._application:
                serviceEntAppEvents(realEvent);
                break;
                
            default:
               Logger.error("PushEventConsumer", "unknown source:" + realEvent.source.value(), null);
        }
    }

    /**
     * Failures in the manager calls, and in the debug line, are logged and not rethrown, so one
     * bad event does not reach the channel. A type with no case here is ignored without a log
     * entry.
     */
    void                                    serviceEvent(com.fendatix.systemi.distributed.eventflow.Event realEvent)
    {
        try 
        {
            // The mnemonic table is indexed by the type's integer value. A value outside 0 to 5
            // throws here, and the catch logs it without servicing the event.
            Logger.debug("PushEventConsumer", "event type: " + EVENT_TYPE_MNEMONIC[realEvent.type.value()] + " from source " + realEvent.source.value()
                    + " id:" + realEvent.id, null);

            switch(realEvent.type.value())
            {
                case EventType._completed:
                    // the tasks waiting on it run off the channel's call: the channel is held until the call returns,
                    // and an alert's actions may run infolets whose completion comes through it again
                    new Thread(() -> componentManager.tellCompleted(realEvent.id, realEvent.source.value(), realEvent.instance, realEvent.process)).start();
                    break;

                case EventType._runNow:
                    componentManager.runNow(realEvent.id,realEvent.id, realEvent.instance, realEvent.process);
                    break;

                case EventType._created:
                case EventType._changed:
                    componentManager.changeComponentInformation(realEvent.id, realEvent.source.value());
                    break;

                case EventType._deleted:
                   
                    componentManager.removeComponentFromScheduler(realEvent.id, realEvent.source.value());
                    break;

                case EventType._error:
                    componentManager.tellError(realEvent.id, realEvent.source.value(), realEvent.instance, realEvent.process);
                    break;
            }
        } 
        catch( Exception e )
        {
            Logger.error("PushEventConsumer","exception thrown while servicing event type " + realEvent.type.value() + ": " + realEvent.name, e);
        }
    }

    /**
     * Unlike serviceEvent this has no catch, so an exception from the manager propagates back
     * through push.
     */
    void                                    serviceEntAppEvents(com.fendatix.systemi.distributed.eventflow.Event realEvent)
    {
        switch(realEvent.type.value())
        {
            case EventType._created:
                
                componentManager.loadEntAppIntoScheduler(realEvent.id, realEvent.source.value());
                break;

            case EventType._changed:
                
                componentManager.changeEntAppInformation(realEvent.id, realEvent.source.value());
                break;

            case EventType._deleted:
                
                componentManager.deleteEntApp(realEvent.id, realEvent.source.value());
                break;

            default:
                Logger.warning("PushEventConsumer","Event type " + realEvent.type.value() + " is not supported for enterprises and applications.", null);
                break;
        }
    }
    
    public void disconnect_push_consumer() 
    {
        // After this the ORB no longer routes pushes to this servant.
        _orb().disconnect(this);
    }
  
    protected ComponentManager              componentManager;
    /**
     * Six labels used only in debug output, looked up by event type value.
     */
    protected static final String EVENT_TYPE_MNEMONIC[];
    private static final String CLASS_ID = "PushEventConsumer";
    
    static 
    {
        EVENT_TYPE_MNEMONIC = (new String[] {
            "_created", "_changed", "_completed", "_deleted", "_runNow", "_error"
        });
    }
}
