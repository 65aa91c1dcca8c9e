/*
 * Checks the server module in two ways: read without the licence, its config yields no database or
 * naming URL and no components; started behind the check by TestController, each listed component
 * runs and the distributed ones resolve through naming. The started server is built once and
 * shared by both tests.
 */
package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.interfaces.Component;

import org.junit.BeforeClass;
import org.junit.Test;

/** The server module: its shipped config refuses without a licence; behind the check its components start from the config sections. */
public class ServerControllerTest {

    private static Controller server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts the naming service and event channels once, then the server, and waits until its
        // components run.
        server = TestController.startServer();
    }

    @Test
    public void plainStartRefusesWithoutLicence() throws Exception {
        // Only the parsers and the config reading happen here, so none of the licensed properties
        // are added.
        Controller plain = new Controller();
        plain.initXmlParsers();
        plain.readConfigFile(new String[] { TestController.SERVER_CONFIG });

        assertNull(plain.configReader.getSystemProperties().getProperty("DBURL"));
        assertNull(plain.configReader.getSystemProperties().getProperty("JNDI_URL"));
        assertEquals("src/main/resources/server/labels", plain.configReader.getSystemProperties().getProperty("RESOURCEROOT"));
        assertTrue(plain.configReader.getComponents().isEmpty());
    }

    @Test
    public void componentsOfTheConfigRun() throws Exception {
        // Static lookups go through the current Controller, which another started config could
        // have replaced.
        Controller.controller = server;
        for (String name : new String[] { "Naming Service", "Problem Reporter", "Metric Controller", "Alert Controller",
            "Mail Server", "User License Manager", "Issuing Authority", "SQL channel", "Non SQL channel", "File Doc Repository",
            "Attachment Provider", "Push Connector", "Messenger Connector", "Systemi Monitor" }) {
            Component c = Controller.getComponent(name);
            assertNotNull(name, c);
            // Components start on threads of their own: up to 50 polls of 100 ms, about 5 s per
            // component.
            for (int i = 0; i < 50 && !c.isRunning(); i++)
                Thread.sleep(100);
            assertTrue(name, c.isRunning());
        }
        // distributed components are bound in naming, not kept in the local map
        assertNull(Controller.getComponent("Status Monitor"));
        assertNotNull(Controller.getDistributedComponent("Status Monitor"));
        assertNotNull(Controller.getDistributedComponent("Scheduler Manager"));
        assertNotNull(Controller.getDistributedComponent("ModuleInstance00"));
        assertNotNull(Controller.getDistributedComponent("Infolet Executor"));
        assertNotNull(Controller.getDistributedComponent("Infolet Descriptions"));
    }
}
