package com.fendatix.systemi.server.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.distributed.monitor.MonitorException;
import com.fendatix.systemi.distributed.monitor.ThreadInformation;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Properties;

import org.junit.AfterClass;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The watchdog (job 12): the server's "Systemi Monitor", with the properties of the server's
 * config and a short pause between its passes, mails the operator once when the portal stops
 * answering at SERVLET_URL, stays silent while it is down, and mails again for the next outage;
 * the schedulers behind the Status Monitor answer, so nothing is sent for them; those of a second
 * controller that fail are mailed once, though the Status Monitor's answer after them.
 */
public class SystemMonitorTest {

    private static GreenMail smtp;
    private static String servletUrl;

    @BeforeClass
    public static void start() throws Exception {
        int port = TestController.freePort();
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        System.setProperty("mail.smtp.port", String.valueOf(port));
        TestController.startServer();
        servletUrl = Controller.getProperty("SERVLET_URL");
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
        Controller.getProperties().setProperty("SERVLET_URL", servletUrl);
    }

    private static void awaitMails(int count) throws Exception {
        assertTrue(smtp.waitForIncomingEmail(30000, count));
        Thread.sleep(3000); // a few more passes: no further mail
        assertEquals(count, smtp.getReceivedMessages().length);
    }

    @Test(timeout = 120000)
    public void operatorIsMailedOncePerOutageOfThePortal() throws Exception {
        int port = TestController.freePort();
        Controller.getProperties().setProperty("SERVLET_URL", "http://127.0.0.1:" + port + "/fendatix/servlet/");
        Properties p = TestController.componentProperties("Systemi Monitor");
        p.setProperty("SLEEPINTERVAL", "300");
        final SystemMonitor monitor = new SystemMonitor();
        monitor.init(p, Controller.getThis());
        Thread t = new Thread(monitor::start, "watchdog");
        t.setDaemon(true);
        t.start();

        awaitMails(1);
        assertEquals("FendaTix EPM Client down!", smtp.getReceivedMessages()[0].getSubject());
        assertTrue(smtp.getReceivedMessages()[0].getAllRecipients()[0].toString().contains("operator@localhost"));
        String text = com.icegreen.greenmail.util.GreenMailUtil.getBody(smtp.getReceivedMessages()[0]);
        assertTrue(text, text.contains("The web portal is down.") && text.contains("Check the web portal"));

        // the portal answers again, then stops once more
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        portal.createContext("/", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        portal.start();
        Thread.sleep(2000);
        assertEquals(1, smtp.getReceivedMessages().length);
        portal.stop(0);
        awaitMails(2);
        assertEquals("FendaTix EPM Client down!", smtp.getReceivedMessages()[1].getSubject());

        // a second controller whose schedulers fail, watched before the Status Monitor whose schedulers answer:
        // a watchdog of both mails the portal's outage, each scheduler's and all schedulers' once
        ThreadStatusMonitor stopped = new ThreadStatusMonitor() {
            public ThreadInformation getThreadInformation(String scheduler) throws MonitorException {
                throw new MonitorException(scheduler);
            }
        };
        NamingContextHelper.narrow(Controller.getORB().string_to_object("corbaloc::127.0.0.1:" + TestController.NAMING_PORT + "/NameService"))
            .rebind(new NameComponent[] { new NameComponent("dn=Stopped Monitor,i=" + Controller.getId(), "") }, stopped);
        p.setProperty("CONTROLLERS", "Stopped Monitor;Status Monitor");
        final SystemMonitor both = new SystemMonitor();
        both.init(p, Controller.getThis());
        Thread t2 = new Thread(both::start, "watchdog of two");
        t2.setDaemon(true);
        t2.start();
        awaitMails(6);
    }
}
