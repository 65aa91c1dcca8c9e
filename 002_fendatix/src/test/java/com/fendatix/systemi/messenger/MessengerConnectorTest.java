package com.fendatix.systemi.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.TestController;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Desktop messenger notifications (job 14): a messenger client registers with the server's
 * "Messenger Connector" (port 9930) as its user, and the new event assignments that an alert's
 * corrective action hands to the connector reach the client; a client with a wrong password is
 * not registered and hears nothing. A client asks for the list of enterprises.
 */
public class MessengerConnectorTest {

    /** A messenger client: the requests the server sends to it. */
    private static final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    private static int clientPort;

    @BeforeClass
    public static void start() throws Exception {
        TestController.startServer();
        HttpServer client = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        client.createContext("/", x -> {
            heard.add(x.getRequestURI().toString());
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        client.start();
        clientPort = client.getAddress().getPort();
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:9930" + path).openStream()) {
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    /** As the alert's corrective action (EVENTASSIGN) hands a new assignment on. */
    private static void assign(String users, String process, String infolet) {
        ((MessengerConnector) Controller.getComponent("Messenger Connector", 0))
            .notifyNewEvent(new ArrayList(Arrays.asList(users, "1", process, infolet)));
    }

    @Test(timeout = 60000)
    public void registeredClientHearsOfNewAssignments() throws Exception {
        String wrong = get("/register?user=SYSTEMI&password=wrong&enterprise=SYSTEMI&host=127.0.0.1&port=" + clientPort
            + "&timestamp=12%2017%202026%2010:00:00");
        assertTrue(wrong, !wrong.contains("<Code>0</Code>"));
        assign("SYSTEMI", "7", "100");
        assertNull(heard.poll(2, TimeUnit.SECONDS));

        String ok = get("/register?user=SYSTEMI&password=systemi&enterprise=SYSTEMI&host=127.0.0.1&port=" + clientPort
            + "&timestamp=12%2017%202026%2010:00:00");
        assertTrue(ok, ok.contains("<Code>0</Code>"));
        assign("SYSTEMI", "7", "100");
        assign("SYSTEMI", "8", "101");
        assertEquals("/newevent?infoletId=100&procId=7", heard.poll(10, TimeUnit.SECONDS));
        assertEquals("/newevent?infoletId=101&procId=8", heard.poll(10, TimeUnit.SECONDS));
    }

    /** A user signed on from a second host, whose client on the first host is gone, still hears of new assignments. */
    @Test(timeout = 60000)
    public void clientHearsOfAssignmentsWhenAnotherOfTheUserIsGone() throws Exception {
        int gone;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            gone = s.getLocalPort();
        }
        String at = "&timestamp=12%2017%202026%2010:00:00";
        assertTrue(get("/register?user=SYSTEMI&password=systemi&enterprise=SYSTEMI&host=localhost&port=" + gone + at).contains("<Code>0</Code>"));
        assertTrue(get("/register?user=SYSTEMI&password=systemi&enterprise=SYSTEMI&host=127.0.0.1&port=" + clientPort + at).contains("<Code>0</Code>"));
        heard.clear();
        assign("SYSTEMI", "9", "102");
        assertEquals("/newevent?infoletId=102&procId=9", heard.poll(10, TimeUnit.SECONDS));
        get("/logoff?user=SYSTEMI&enterprise=SYSTEMI&host=localhost");
        get("/logoff?user=SYSTEMI&enterprise=SYSTEMI&host=127.0.0.1");
    }

    /** A messenger client asks for the enterprises to sign on to; without its port the request is refused. */
    @Test(timeout = 60000)
    public void enterpriseListIsSent() throws Exception {
        String list = get("/getentlist?host=127.0.0.1&port=" + clientPort);
        assertTrue(list, list.contains("<Code>0</Code>") && list.contains("<EnterpriseList><Enterprise>SYSTEMI</Enterprise>"));
        String wrong = get("/getentlist?host=127.0.0.1");
        assertTrue(wrong, !wrong.contains("<Code>0</Code>") && !wrong.contains("<EnterpriseList>"));
    }
}
