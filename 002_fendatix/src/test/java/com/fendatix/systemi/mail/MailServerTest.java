/*
 * Checks that mail queued in the database reaches a local GreenMail SMTP server, and that building
 * a recipient list with an LDAP directory configured keeps a plain address. The class setup picks
 * a free port and starts GreenMail on it. It publishes that port as mail.smtp.port, starts the
 * server and points enterprise 1's mail host and sender at loopback. Each mail test queues a mail
 * through EmailTask, then polls GreenMail and the SI_EMAIL_QUEUE table until the mail or its
 * status appears. The directory test starts an in-memory UnboundID server, points enterprise 1 at
 * it, and puts the rows back in a finally block.
 */
package com.fendatix.systemi.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import jakarta.mail.internet.MimeMessage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Mail delivery: a mail put into SI_EMAIL_QUEUE is sent by the server's "Mail Server" component
 * (started from the server config) to the enterprise's SMTP host, GreenMail on loopback.
 */
public class MailServerTest {

    /**
     * Shared by every test in the class; it keeps each received message until
     * purgeEmailFromAllMailboxes, which workbenchMailIsSent calls after its checks.
     */
    private static GreenMail smtp;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so
        // GreenMail can bind that same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // mail.smtp.port is the JavaMail property for the SMTP port; it is set before startServer
        // so it is already in place when the server comes up.
        System.setProperty("mail.smtp.port", String.valueOf(port));
        TestController.startServer();
        // An auto-committed connection, so the update is in effect without an explicit commit.
        try (Connection con = Controller.getConnectionPool().getAutoCommittedConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L);
             PreparedStatement ps = con.prepareStatement("UPDATE SI_ENT SET MAIL_HOST_NAME = ?, MAIL_USER_NAME = ? WHERE ENTERPRISE_ID = 1")) {
            // The host matches the address GreenMail is bound to, and the user name is the sender
            // that queuedMailIsSent later finds in the From header.
            ps.setString(1, "127.0.0.1");
            ps.setString(2, "admin@fendatix.test");
            ps.executeUpdate();
        }
    }

    @AfterClass
    public static void stop() {
        smtp.stop();
    }

    @Test(timeout = 60000)
    public void queuedMailIsSent() throws Exception {
        TestController.startServer();
        try (Connection con = Controller.getConnectionPool().getTransactionalConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L)) {
            EmailTask.putGenericEmail(con, new GenericEMailDataBean(2, 1, "Quarterly figures",
                "clerk@fendatix.test", 0, "The figures are in.", null));
        }
        // Blocks up to 30 seconds until at least one message has arrived, returning false on
        // timeout, well within the 60-second test timeout.
        assertTrue(smtp.waitForIncomingEmail(30000, 1));
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("Quarterly figures", m.getSubject());
        assertTrue(m.getAllRecipients()[0].toString().contains("clerk@fendatix.test"));
        assertTrue(m.getFrom()[0].toString().contains("admin@fendatix.test"));

        // the queue row is marked sent
        String flag = null;
        try (Connection con = Controller.getConnectionPool().getAutoCommittedConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L)) {
            // Polls up to 50 times at 100 ms, about 5 seconds, because the row may be marked after
            // delivery; the flag stays null while no row with this subject is found.
            for (int i = 0; i < 50 && !"S".equals(flag); i++) {
                try (PreparedStatement ps = con.prepareStatement("SELECT STATUS_FLAG FROM SI_EMAIL_QUEUE WHERE SUBJECT = ?")) {
                    ps.setString(1, "Quarterly figures");
                    try (ResultSet rs = ps.executeQuery()) {
                        flag = rs.next() ? rs.getString(1) : null;
                    }
                }
                Thread.sleep(100);
            }
        }
        assertEquals("S", flag);
    }

    /** The workbench's mail (queued as Workbenchemailpopup queues it) reaches the enterprise's mail user, its texts filled. */
    @Test(timeout = 60000)
    public void workbenchMailIsSent() throws Exception {
        TestController.startServer();
        try (Connection con = Controller.getConnectionPool().getTransactionalConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L)) {
            EmailTask.putWBEmail(con, 1, "user_alert_email.htmp", "Workbench errors", "Please look at the mailbox",
                "admin@fendatix.test", 1, 2);
        }
        MimeMessage m = null;
        // Polls up to 300 times at 100 ms, about 30 seconds, matching by subject because other
        // tests' messages may still be in the mailboxes.
        for (int i = 0; i < 300 && m == null; i++) {
            for (MimeMessage r : smtp.getReceivedMessages())
                if ("Workbench errors".equals(r.getSubject()))
                    m = r;
            Thread.sleep(100);
        }
        assertTrue(m != null);
        assertTrue(m.getAllRecipients()[0].toString().contains("admin@fendatix.test"));
        String body = GreenMailUtil.getBody(m);
        // The enterprise row with SYSTEMI shows that the template's fields were filled in; the
        // body is the assertion message, so a failure prints it.
        assertTrue(body, body.contains("Please look at the mailbox") && body.contains("Enterprise</b></td><td>SYSTEMI"));
        // Emptied so that a later test reading getReceivedMessages()[0] does not find this
        // message.
        smtp.purgeEmailFromAllMailboxes();
    }
    /** With the enterprise's directory (LDAP) on, a plain address in a recipient list is kept, as it is without one. */
    @Test(timeout = 60000)
    public void plainAddressIsKeptWithTheDirectoryOn() throws Exception {
        TestController.startServer();
        // The directory holds dc=example,dc=com and accepts the Directory Manager bind; port 0 on
        // loopback picks a free port, read back through getListenPort.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "dirsecret");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // The base entry must exist before anything can be looked up under that suffix.
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.startListening();
        try (Connection con = Controller.getConnectionPool().getAutoCommittedConnection("test",
                Controller.getProperty("DBURL"), Controller.getProperty("DBUSER"), Controller.getProperty("DBPASSWD"), 0L)) {
            con.createStatement().executeUpdate("UPDATE SI_ENT SET LDAP_SERVER = '127.0.0.1', LDAP_SERVER_PORT = '" + directory.getListenPort()
                + "', DOMAIN_NAME = 'dc=example,dc=com', LDAP_ROOT_PASSWD = '" + new com.fendatix.systemi.util.StringFormat().format("dirsecret")
                + "' WHERE ENTERPRISE_ID = 1");
            // the system user's profile with its language and time zone, as a mail to a plain address needs it
            con.createStatement().executeUpdate("UPDATE SI_USERS_T SET LOCALE = 'en_US', TIMEZONE = 1 WHERE USER_ID = 1");
            try {
                List l = EmailAddressUtils.buildAddressees(con, "clerk@fendatix.test", 1);
                assertEquals(1, l.size());
                assertEquals("clerk@fendatix.test", ((Recipient) l.get(0)).eAddress);
            } finally {
                // Runs even when an assertion fails, so that later tests find enterprise 1 and
                // user 1 without a directory, locale or time zone.
                con.createStatement().executeUpdate("UPDATE SI_ENT SET LDAP_SERVER = NULL, LDAP_SERVER_PORT = NULL, DOMAIN_NAME = NULL,"
                    + " LDAP_ROOT_PASSWD = NULL WHERE ENTERPRISE_ID = 1");
                con.createStatement().executeUpdate("UPDATE SI_USERS_T SET LOCALE = NULL, TIMEZONE = NULL WHERE USER_ID = 1");
                directory.shutDown(true);
            }
        }
    }
}
