/*
 * Runs two HTTPImpl channels on the loopback address. One, configured as the server side, acts as
 * the agent and answers through a listener. The other sends a document and collects the reply
 * through its own listener. A bare Controller is installed for the run of the class when none is
 * set, and the earlier one is put back afterwards. Each test takes a free port, and any agent a
 * test started is stopped after it.
 */
package com.fendatix.systemi.server.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.DisconnectedException;
import com.fendatix.systemi.server.channel.HTTPImpl;

import java.io.BufferedReader;
import java.io.Writer;
import java.net.ServerSocket;
import java.util.Properties;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The agent channel (HTTPImpl over EndPoint): a document sent by the server side reaches the agent's listener and the reply comes back. */
public class AgentChannelTest {

    /**
     * Whatever controller was set before the class ran, null included; restore puts it back.
     */
    private static Controller previous;

    /**
     * The agent's end point takes its thread pool from the controller's system properties. A bare
     * controller stands in only while this class runs, unless another test has set one.
     */
    @BeforeClass
    public static void controller() {
        previous = Controller.controller;
        if (previous == null) {
            Controller controller = new Controller();
            // Only a config reader with an empty Properties is filled in; nothing else of the
            // controller is set.
            controller.configReader = new ConfigReader();
            controller.configReader.properties = new Properties();
            Controller.controller = controller;
        }
    }

    @AfterClass
    public static void restore() {
        // Runs even when this class installed no controller, and then simply puts the same one
        // back.
        Controller.controller = previous;
    }

    /**
     * Kept in a field so stopAgent can stop it; it stays null in the test that starts no agent.
     */
    private HTTPImpl agent;

    /** The agent answers each document with its lines in reverse order. */
    static class ReversingListener implements ChannelListener {
        public void receive(ChannelEvent event) {
            try {
                BufferedReader in = new BufferedReader(event.getReader());
                String reply = "", line;
                // Prepends each line, so lines A then B give "B|A|", and every line, the last
                // included, is followed by a bar.
                while ((line = in.readLine()) != null)
                    reply = line + "|" + reply;
                Writer out = event.getWriter();
                out.write(reply);
                out.flush();
            } catch (Exception e) {
                // Wrapped because receive declares no checked exceptions.
                throw new RuntimeException(e);
            }
        }

        public Exception getLastException() {
            return null;
        }
    }

    /** Keeps the reply the server side gets. */
    static class ReplyListener implements ChannelListener {
        String reply;

        public void receive(ChannelEvent event) {
            try {
                BufferedReader in = new BufferedReader(event.getReader());
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them.
                while ((line = in.readLine()) != null)
                    sb.append(line);
                reply = sb.toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public Exception getLastException() {
            return null;
        }
    }

    /**
     * Binding port 0 lets the system choose an unused port; the socket is closed so a channel can
     * bind that port next.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static HTTPImpl channel(String name, int port, boolean server) {
        Properties p = new Properties();
        // Both roles connect on the same host and port, and only the agent gets "Server" set to
        // yes.
        p.setProperty("PORT", String.valueOf(port));
        p.setProperty("HOST", "127.0.0.1");
        if (server)
            p.setProperty("Server", "yes");
        HTTPImpl channel = new HTTPImpl();
        channel.setName(name);
        // The second argument is null in both roles.
        channel.init(p, null);
        return channel;
    }

    @After
    public void stopAgent() {
        if (agent != null)
            agent.stop();
    }

    @Test
    public void documentReachesAgentAndReplyReturns() throws Exception {
        int port = freePort();
        agent = channel("SQL channel server", port, true);
        agent.addListener(new ReversingListener());
        // start runs on its own thread so the test can go on to send; the send below does not wait
        // for it in any other way.
        new Thread(agent::start).start();

        HTTPImpl server = channel("SQL channel", port, false);
        ReplyListener replies = new ReplyListener();
        // The reply goes to replies, and the asserts read it right after send returns, so the
        // reply must have arrived by then.
        server.send("<?xml version=\"1.0\"?>\n<METRIC ID=\"7\">\n<SQL>select 1</SQL>\n</METRIC>", replies);

        assertNotNull(replies.reply);
        // The four lines come back last first, each followed by a bar; trim removes whitespace
        // around the whole reply.
        assertEquals("</METRIC>|<SQL>select 1</SQL>|<METRIC ID=\"7\">|<?xml version=\"1.0\"?>|", replies.reply.trim());
    }

    @Test
    public void sendWithoutAgentIsDisconnected() throws Exception {
        // No agent was started on this port, so the send is expected to throw
        // DisconnectedException.
        HTTPImpl server = channel("SQL channel", freePort(), false);
        try {
            server.send("<METRIC/>", new ReplyListener());
            fail("no agent listens");
        } catch (DisconnectedException expected) {
        }
    }
}
