/*
 * Exposes metric and infolet execution as a CORBA servant. Each run converts its CORBA parameters
 * to Java values and passes them to InfoletRunner along with one MetricListener that every run
 * shares, and the listener's error data decides whether the call fails. Flow runs may first draw a
 * new process instance id from a database sequence on a pooled connection. XML metrics go through
 * a named communication channel instead, with the metric controller's listener attached only while
 * the send lasts.
 */
package com.fendatix.systemi.server.access;

import com.fendatix.log.Logger;
import com.fendatix.systemi.distributed.infolet.IllegalParameters;
import com.fendatix.systemi.distributed.infolet.Parameter;
import com.fendatix.systemi.distributed.infolet.ParameterType;
import com.fendatix.systemi.distributed.infolet._MetricImplBase;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.ComponentController;
import com.fendatix.systemi.server.metric.MetricListener;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;

/**
 *   Servant class for managing metrics. It implements the CORBA IDL
 * interface for metrics and also provides the backing methods to support it. */
public class ExternalMetricExecutor extends _MetricImplBase {
    /**
     * Shared by every run: its error data is cleared before each InfoletRunner call and read after
     * it, so runs must not interleave.
     */
    protected MetricListener ml;

    static final String CLASS_ID = "ExternalMetric";

    public ExternalMetricExecutor() {
        Controller.getORB().connect(this);

        Properties props = Controller.getProperties();

        EventChannel eventChannel =
            EventChannelHelper.narrow(Controller.getDistributedComponent(props.getProperty("PROCESSFLOW_EVENTCHANNEL", "Process Flow Channel")));
        // This stays null when no channel is found, and the listener is then built without an
        // event consumer.
        ProxyPushConsumer consumer = null;
        if (eventChannel != null) {
            consumer = eventChannel.for_suppliers().obtain_push_consumer();
            // A null supplier is connected, and AlreadyConnected is ignored so that an already
            // connected consumer is kept.
            try { consumer.connect_push_supplier(null); } catch (org.omg.CosEventChannelAdmin.AlreadyConnected e) { }
        } else {
            Logger.warning(CLASS_ID, "Cannot obtain event consumer and it has not been specified. There are problems possible in event flow.", null);
        }
        ml = new MetricListener(consumer, props.getProperty("DBURL"), 
                                props.getProperty("DBUSER"), 
                                props.getProperty("DBPASSWD"));
    }

    public synchronized void runMetric(long metric,
                                       Parameter[] params) throws IllegalParameters 
    {
        // Plain metric runs have no process instance or source, so -1 is passed for both.
        runInfoletInternal(metric, -1, -1, params);
    }

    /**
     * Run infolet "metric" with the given process instance ID and source. If the process 
     * instID is positive, reuse the instance ID else create and return a new instance ID. */
    public synchronized long runFlowInfolet(long metric, long procInstID, int source,
                               Parameter[] params) throws IllegalParameters 
    { 
        // A zero or negative id asks for a new one: procInstID 0 draws the next
        // SI_PROCESS_INSTANCE_ID_S value, while 42 is kept and returned.
        if (procInstID <= 0) {
            Connection conn = null;
            try { conn = InfoletRunner.getConnection(null, Controller.getThis()); }
            catch (SQLException e) { }
            if (conn == null) {
                throw new IllegalParameters(1, "Cannot obtain database connection");
            }
            try {
                procInstID = SQLHelper.getInstanceId(
                                 conn, "SI_PROCESS_INSTANCE_ID_S.NEXTVAL");
            } finally {
                // The connection goes back to the pool even when the sequence read throws.
                Controller.getConnectionPool().returnConnection(conn);
            }
        }
        runInfoletInternal(metric, procInstID, source, params);
        return procInstID;
    }

    /**
     * Returns procInstID if it is positive, else a newly allocated process instance id. */
    public long runPushInfolet(long metric, long procInstID, int source,
                               Parameter[] params) throws IllegalParameters 
    { 
        // Unlike runFlowInfolet, this runs no infolet and is not synchronized, and it takes a
        // connection even when procInstID is positive.
        Connection conn = null;
        try { conn = InfoletRunner.getConnection(null, Controller.getThis()); }
        catch (SQLException e) { }
        if (conn == null) {
            throw new IllegalParameters(1, "Cannot obtain database connection");
        }
        try {
            return (procInstID > 0) ? procInstID : SQLHelper.getInstanceId(
                                 conn, "SI_PROCESS_INSTANCE_ID_S.NEXTVAL");
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }

    protected void runInfoletInternal(long metric, long procInstID, 
                                      int source, Parameter[] params) throws IllegalParameters 
    {
        Logger.debug(CLASS_ID, "Requested infolet " + metric + " process " + procInstID + " source " + source + " for processing.", null);
        try {
            // A null params array fails here and surfaces as IllegalParameters code 0 through the
            // generic handler.
            Object[] objParams = new Object[params.length];
            Logger.debug(CLASS_ID, "Param length: " + params.length, null);
            for (int cntr = 0; cntr < params.length; cntr++)
                objParams[cntr] = convertParameterValue(params[cntr].type, params[cntr].value);
            Logger.debug(CLASS_ID, "All parameters denoted.", null);

            // Clearing first keeps an error left by an earlier run from failing this one.
            ml.clearErrorData();
            InfoletRunner.run(metric, -1, procInstID, source, objParams, null,true, Controller.getThis(), ml);
            if (ml.getErrorData() != null) {
                throw new IllegalParameters(1, ml.getErrorData());
            }
        } catch (IllegalParameters e) {
            throw e;
        } catch (Exception e) { 
            throw new IllegalParameters(0, e.toString());
        }
    }

    public void runXmlMetric(String xmlMetric) throws IllegalParameters 
    {
        // A missing SQL_CHANNELNAME property makes sendOnChannel throw code 0.
        sendOnChannel(Controller.getProperty("SQL_CHANNELNAME"), xmlMetric);
    }

    /**
     * Returns the listener that was actually attached, or null when none was found or adding it
     * failed, so callers detach only what they attached.
     */
    MetricListener attachListenerTo(CommunicationChannel channel) 
    {
        try {
            MetricListener listener = getMetricListener();
            if (listener != null) {
                channel.addListener(listener);
            }
            return listener;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "Unable to add listener", e);
            return null;
        }
    }

    void removeListenerFrom(CommunicationChannel channel, MetricListener listener) 
    {
        // A null channel or listener is skipped, which matches the null that attachListenerTo
        // returns on failure.
        if (channel != null && listener != null) {
            try {
                channel.removeListener(listener);
            } catch (Exception e) {
                Logger.error(CLASS_ID, "Unable to remove listener", e);
            }
        }
    }

    /**
     * Tries the metric controller three times and sleeps 10 seconds after each miss, the last one
     * included, so a caller may wait about 30 seconds before getting null.
     */
    MetricListener getMetricListener() 
    {
        ComponentController controller;
        MetricListener listener = null;
        for (int cntr = 0; cntr < 3; cntr++) {
            controller = (ComponentController)Controller.getObject("Metric Controller", 0);
            if (controller != null) listener = controller.getMetricListener();
            if (null != controller && null != listener) break;
            Logger.debug(CLASS_ID, "getMetricListener() waiting", null);
            xsleep(10000);
        }
        return listener;
    }

    void xsleep(long millis) 
    {
        try { 
            // An interrupt just ends the wait early and is not rethrown.
            Thread.sleep(millis); 
        } catch (InterruptedException e) { }
    }

    void sendOnChannel(String channelName, 
                       String inMessageElement) throws IllegalParameters 
    {
        // throwError always throws, so a null name never reaches the lookup.
        if (channelName == null) {
            throwError("channel name is null");
        }
        CommunicationChannel channel = null;
        if (channelName != null) {
            channel = (CommunicationChannel)Controller.getComponent(channelName, 0);
        }
        // The listener stays attached across connect and send, and the finally block detaches it
        // even when connecting throws.
        MetricListener listener = attachListenerTo(channel);

        try {
            if(false==channel.isConnected()){
              Logger.warning(CLASS_ID, "Communication channel is disconnected, an attempt to connect it will have been made.", null);
              channel.connect(true);
            }

            try {
                channel.send(inMessageElement);
            } catch (Exception e) {
                // Send failures are only logged, so runXmlMetric returns normally when sending
                // fails.
                Logger.error(CLASS_ID, "caught sending down event channel", e);
            }
        } finally {
            removeListenerFrom(channel, listener);
        }
    }

    void throwError(String text) throws IllegalParameters 
    {
        throw new IllegalParameters(0, text);
    }

    Object convertParameterValue(ParameterType paramType, 
                                 org.omg.CORBA.Any value) throws IllegalParameters 
    {
        Object returnObj = null;
        // An Any holding CORBA null yields null whatever type is declared.
        if (value.type().kind() == TCKind.tk_null) return returnObj;
        switch (paramType.value()) {
            // Each extract call throws CORBA BAD_OPERATION when the Any holds another type, and
            // runInfoletInternal turns that into code 0.
            case ParameterType._pt_string:
                returnObj =  value.extract_string();
                break;
            case ParameterType._pt_date:
                Date dt = null;
                try {
                    // The text is parsed with the Date(String) constructor, and any text it
                    // rejects becomes code 0 with "Invalid Date Format".
                    dt = new Date(value.extract_string());
                } catch (Exception e) {
                    throwError("Invalid Date Format");
                }
                returnObj = dt;
                break;
            case ParameterType._pt_number:
                // The 64-bit value is returned as decimal text, so 12345678901 becomes
                // "12345678901"; _pt_int does the same with a 32-bit CORBA long.
                returnObj = Long.toString(value.extract_longlong());
                break;
            case ParameterType._pt_int:
                returnObj = Integer.toString(value.extract_long());
                break;
        }
        // A parameter type with no case above returns null.
        return returnObj;
    }
}
