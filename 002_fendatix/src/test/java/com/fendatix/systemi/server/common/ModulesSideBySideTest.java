package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.client.servlet.WebSession;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.distributed.monitor.StatusMonitorHelper;
import com.fendatix.systemi.distributed.monitor.ThreadInformation;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * The server module and the portal side by side (the server in a JVM of its own, the portal in
 * this one, the naming service and the event channels on loopback): the portal reaches the
 * server's distributed components and its changes reach the listeners on the "Entity Change
 * Channel", as the server's component managers listen there.
 */
public class ModulesSideBySideTest {

    /** A listener on the channel, as the server's PushEventConsumer is. */
    static class Listener extends _PushConsumerImplBase {
        final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

        public void push(Any any) {
            events.add(EventHelper.extract(any));
        }

        public void disconnect_push_consumer() {
        }
    }

    private static WebSession portal;
    private static Listener listener;

    @BeforeClass
    public static void modules() throws Exception {
        TestController.startHosts();
        TestController.startModule(TestController.SERVER_CONFIG);
        portal = WebSession.signOn();
        listener = new Listener();
        Controller.getORB().connect(listener);
        EventChannelHelper.narrow(Controller.getDistributedComponent("Entity Change Channel"))
            .for_consumers().obtain_push_supplier().connect_push_consumer(listener);
    }

    /** The next event on the channel that is not about the given source, within 30 s. */
    private static Event next(EventSource source) throws Exception {
        Event e;
        do {
            e = listener.events.poll(30, TimeUnit.SECONDS);
            assertNotNull("no event on the channel", e);
        } while (e.source != source);
        return e;
    }

    @Test(timeout = 120000)
    public void changesInThePortalReachTheChannel() throws Exception {
        String first = portal.infolet("Open orders", 2);
        Event e = next(EventSource.infolet);
        assertEquals(EventType.changed, e.type);
        assertEquals(Long.parseLong(first), e.id);

        String second = portal.infolet("Late orders", 1);
        assertEquals(Long.parseLong(second), next(EventSource.infolet).id);

        // a name is required: the page refuses, nothing is stored and no event is sent
        portal.post("Getcreatemetrics", "x_ready_flag=N&x_enterprise_name=SYSTEMI&x_validate_flag=A&x_created_by=1&x_updated_by=1"
            + "&x_metric_list_page=1&x_application=0&x_mode=1&x_output_type=1&x_param_flag=N&x_expression=select+1+from+dual"
            + "&x_archive=N&x_arch_interval=0&x_interval_flag=2&x_start_date_DAY=1&x_start_date_MONTH=1&x_start_date_YEAR=2026"
            + "&x_start_date_HOUR=10&x_start_date_MINUTE=0&x_start_date_SECOND=0&x_start_date_AMPM=AM&submit=Create&x_metric_name=");
        assertEquals(200, portal.status);
        assertNull(listener.events.poll(3, TimeUnit.SECONDS));
    }

    @Test(timeout = 60000)
    public void portalReachesTheServersStatusMonitor() throws Exception {
        // as the system console (Getsysconsole) asks it
        long before = System.currentTimeMillis();
        ThreadInformation ti = StatusMonitorHelper.narrow(Controller.getDistributedComponent("Status Monitor"))
            .getThreadInformation("MetricScheduler");
        assertTrue(ti.time >= before);
    }
}
