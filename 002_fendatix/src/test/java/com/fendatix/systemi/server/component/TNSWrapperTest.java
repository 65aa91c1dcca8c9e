package com.fendatix.systemi.server.component;

import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

import org.junit.Test;

/**
 * Naming bootstrap: when nothing answers at the JNDI_URL's iiop port, the "Naming Service"
 * component (TNSWrapper) starts its PROVIDER, the transient name server, on that port.
 */
public class TNSWrapperTest {

    @Test(timeout = 60000)
    public void startsANameServerWhereNoneAnswers() throws Exception {
        TestController.startServer();
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Properties jvm = (Properties) System.getProperties().clone();
        String url = Controller.getProperty("JNDI_URL");
        Controller.getProperties().setProperty("JNDI_URL", "iiop://127.0.0.1:" + port);
        try {
            Properties p = new Properties();
            p.setProperty("PROVIDER", "com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer");
            TNSWrapper wrapper = new TNSWrapper();
            wrapper.init(p, Controller.getThis());
            boolean answers = false;
            for (int i = 0; i < 200 && !answers; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    answers = true;
                } catch (Exception e) {
                    Thread.sleep(100);
                }
            }
            assertTrue(answers);
        } finally {
            Controller.getProperties().setProperty("JNDI_URL", url);
            // the name server sets its ORB class for the whole JVM
            for (String key : new String[] { "org.omg.CORBA.ORBClass", "org.omg.CORBA.ORBInitialPort" })
                if (jvm.getProperty(key) == null)
                    System.clearProperty(key);
                else
                    System.setProperty(key, jvm.getProperty(key));
        }
    }

    /** A name server that answers at the JNDI_URL is left alone; a port that is no number starts nothing. */
    @Test(timeout = 60000)
    public void startsNothingWhereOneAnswersOrThePortIsWrong() throws Exception {
        TestController.startServer();
        String url = Controller.getProperty("JNDI_URL");
        Properties p = new Properties();
        p.setProperty("PROVIDER", "com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer");
        try {
            TNSWrapper running = new TNSWrapper();
            running.init(p, Controller.getThis());
            assertTrue(running.available);

            Controller.getProperties().setProperty("JNDI_URL", "iiop://127.0.0.1:port");
            TNSWrapper wrong = new TNSWrapper();
            wrong.init(p, Controller.getThis());
            assertTrue(wrong.available);
        } finally {
            Controller.getProperties().setProperty("JNDI_URL", url);
        }
    }
}
