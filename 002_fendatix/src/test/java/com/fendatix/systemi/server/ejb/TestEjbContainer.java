package com.fendatix.systemi.server.ejb;

import com.fendatix.systemi.server.common.TestController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;
import javax.naming.NameNotFoundException;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.spi.ContainerSystem;

/**
 * Test support, the EJB host of the server/ejb beans: OpenEJB embedded deploys the beans of 002's
 * classes (META-INF/ejb-jar.xml, META-INF/openejb-cmp-orm.xml) with the data source jdbc/FendaTix
 * on the database of TestController, and ActiveMQ's broker in this JVM (vm://, no port) for the
 * queue jms/InfoletQueue that the message-driven bean listens to. The beans reach the Controller
 * (the infolet's agent channel), so the Controller starts first, behind the licence check
 * (TestController) from the given configuration, with the server's hosts (naming on port 1050 and
 * the event channels, TestController.startHosts) that its "Metric Controller" joins. Then the scheduler session bean is started as
 * the Controller starts a component: init, then start.
 */
public final class TestEjbContainer {

    private static EJBContainer container;
    private static InfoletSchedulerBean scheduler;

    private TestEjbContainer() {
    }

    /**
     * The host's Controller configuration: the infolets' agent channel "SQL channel" and, at its
     * other end, the agent module ("SQL channel server" and the "Agent Manager", which runs each
     * infolet's SQL), on a free loopback port; and the "Metric Controller", whose listener on the
     * channel stores each result in the infolet's result table, as in the server's config.
     */
    static File config() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String channel = "<PROPERTIES><PROPERTY NAME=\"HOST\">127.0.0.1</PROPERTY><PROPERTY NAME=\"PORT\">" + port + "</PROPERTY>";
        File f = File.createTempFile("ejb-host", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MODULE NAME=\"EJB host\" INDEX=\"1\">"
            + "<SYSTEM><PROPERTIES><PROPERTY NAME=\"LOGLEVEL\">1</PROPERTY>"
            + "<PROPERTY NAME=\"CORBA_INIT_ARGUMENTS\">-ORBInitRef NameService=corbaloc::127.0.0.1:1050/NameService</PROPERTY>"
            + "<PROPERTY NAME=\"CORBA_INIT_PROPERTIES\">org.omg.CORBA.ORBClass=org.jacorb.orb.ORB,OAIAddr=127.0.0.1</PROPERTY>"
            + "<PROPERTY NAME=\"JNDI_FACTORY\">org.glassfish.jndi.cosnaming.CNCtxFactory</PROPERTY>"
            + "<PROPERTY NAME=\"JNDI_URL\">iiop://127.0.0.1:1050</PROPERTY></PROPERTIES></SYSTEM><COMPONENTS><PLUGINS>"
            + "<COMPONENT NAME=\"SQL channel\" ORDER=\"1\" CLASS=\"com.fendatix.systemi.server.channel.HTTPImpl\">" + channel
            + "</PROPERTIES></COMPONENT>"
            + "<COMPONENT NAME=\"SQL channel server\" ORDER=\"2\" CLASS=\"com.fendatix.systemi.server.channel.HTTPImpl\">" + channel
            + "<PROPERTY NAME=\"Server\">yes</PROPERTY></PROPERTIES></COMPONENT>"
            + "<COMPONENT NAME=\"Agent Manager\" ORDER=\"3\" CLASS=\"com.fendatix.systemi.server.agent.Manager\"><PROPERTIES>"
            + "<PROPERTY NAME=\"CHANNELNAME\">SQL channel server</PROPERTY></PROPERTIES></COMPONENT>"
            // the results that come back on the channel are stored by its listener; the beans
            // schedule, so its manager schedules nothing (a kind neither METRIC nor ALERT)
            + "<COMPONENT NAME=\"Metric Controller\" ORDER=\"4\" CLASS=\"com.fendatix.systemi.server.metric.MetricController\">"
            + "<PROPERTIES><PROPERTY NAME=\"COMPONENT\">NONE</PROPERTY></PROPERTIES></COMPONENT>"
            + "</PLUGINS></COMPONENTS></MODULE>\n").getBytes("UTF-8"));
        return f;
    }

    /** The database of the host and of the beans. */
    public static String dbUrl() {
        return TestController.DBURL;
    }

    /** Starts the host's Controller, then the container (once). */
    public static synchronized EJBContainer start() throws Exception {
        if (container != null)
            return container;
        TestController.startHosts();
        TestController.start(config().getPath());
        File classes = new File("target/classes");
        if (!classes.exists())
            classes = new File("002_fendatix/target/classes");
        Properties p = new Properties();
        p.put(EJBContainer.MODULES, classes);
        p.put("FendaTix", "new://Resource?type=DataSource");
        p.put("FendaTix.JdbcDriver", "org.h2.Driver");
        p.put("FendaTix.JdbcUrl", TestController.DBURL);
        p.put("FendaTix.UserName", "sa");
        p.put("FendaTix.Password", "");
        p.put("InfoletBroker", "new://Resource?type=ActiveMQResourceAdapter");
        p.put("InfoletBroker.BrokerXmlConfig", "broker:(vm://localhost)?useJmx=false&persistent=false");
        p.put("InfoletBroker.ServerUrl", "vm://localhost?create=false");
        p.put("QueueFactory", "new://Resource?type=javax.jms.QueueConnectionFactory");
        p.put("QueueFactory.ResourceAdapter", "InfoletBroker");
        p.put("InfoletQueue", "new://Resource?type=javax.jms.Queue");
        p.put("InfoletProcessors", "new://Container?type=MESSAGE");
        p.put("InfoletProcessors.ResourceAdapter", "InfoletBroker");
        // the tables and views are the project's own schema
        p.put("openejb.cmp.openjpa.jdbc.SynchronizeMappings", "");
        container = EJBContainer.createEJBContainer(p);
        return container;
    }

    /**
     * Starts the scheduler session bean (once). Its own thread runs outside every bean call, where
     * java:comp/env is the container's global naming: the queue's names are bound there too.
     */
    public static synchronized InfoletSchedulerBean startScheduler() throws Exception {
        if (scheduler != null)
            return scheduler;
        Context global = SystemInstance.get().getComponent(ContainerSystem.class).getJNDIContext();
        Context env = global;
        for (String name : new String[] { "comp", "env", "jms" }) {
            try {
                env = (Context) env.lookup(name);
            } catch (NameNotFoundException e) {
                env = env.createSubcontext(name);
            }
        }
        env.bind("QueueFactory", global.lookup("openejb/Resource/QueueFactory"));
        env.bind("InfoletQueue", global.lookup("openejb/Resource/InfoletQueue"));
        // OpenEJB hooks the entity's ejbLoad into its persistence on first use, after the first
        // transaction's entity manager exists: one finder call first, so that the scheduler's
        // transaction loads the infolets with their schedules
        ((InfoletHomeLocal) container.getContext().lookup("java:global/002_fendatix/Infolet")).findAllInfolets();
        scheduler = (InfoletSchedulerBean) container.getContext().lookup("java:global/002_fendatix/InfoletScheduler");
        scheduler.init(new Properties(), null);
        scheduler.start();
        return scheduler;
    }
}
