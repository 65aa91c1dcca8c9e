package com.fendatix.systemi.server.common;

import com.fendatix.dataaccess.h2.ver2.util.Admin;
import com.fendatix.systemi.interfaces.Component;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Test support: starts the Controller behind the licence check. ConfigReader accepts the signed
 * system properties (MAX_USERS, DBURL, DBUSER, ...) only under a valid signature; here the test
 * hands the Controller those values directly, then lets it start as Controller.init does. The
 * shipped web portal config (CONFIG) is read by ConfigReader, which gets the licensed values just
 * before it checks EXPIRATION at the end of the document; then come the log, locale, ORB,
 * connection pool, components, resource managers and template engines. The database is an
 * in-memory H2 (MODE=Oracle) built from the shipped resources by the H2 Admin. One Controller per
 * config, shared by all tests; the one last started or asked for is the current one
 * (Controller.getThis()). The pool allows one instance: a second Controller shares the first one's.
 * The server's config (SERVER_CONFIG) also needs its hosts: startServer starts the naming service
 * and the two event channels (JacORB event service, one JVM each) on loopback first.
 */
public final class TestController {

    public static final String DBURL = "jdbc:h2:mem:fendatix;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;"
        + "NON_KEYWORDS=VALUE,KEY,OFFSET;DB_CLOSE_DELAY=-1";

    /**
     * A module started beside others (main, TestPortal) shares their database: the system property
     * fendatix.dburl names it (e.g. H2's TCP server); without it each JVM builds its own in memory.
     */
    static final String SHARED_DBURL = System.getProperty("fendatix.dburl");

    /** The agent module's configuration (Controller main's first argument), a class-path resource. */
    public static final String AGENT_CONFIG = "agent/config.xml";

    /** The web portal's configuration (the web.xml init-param "config"), a class-path resource. */
    public static final String CONFIG = "portal/config.xml";

    /** The server's configuration (Controller main's first argument), a class-path resource. */
    public static final String SERVER_CONFIG = "server/config.xml";

    /** The naming service's port on loopback, as in SERVER_CONFIG's JNDI_URL. */
    public static final int NAMING_PORT = 1050;

    /** The event channels the server's components look up, bound as "dn=NAME,i=INDEX". */
    public static final String[] EVENT_CHANNELS = { "Entity Change Channel", "Process Flow Channel" };

    private static final Map<String, Controller> controllers = new HashMap<String, Controller>();
    private static final List<Process> hosts = new ArrayList<Process>();
    private static final Map<String, Process> modules = new HashMap<String, Process>();

    private TestController() {
    }

    /**
     * The system properties the licence check would have let through, for the H2 database.
     */
    public static Properties licensedProperties() {
        Properties p = new Properties();
        p.setProperty("LICENSEE", "Test");
        p.setProperty("EXPIRATION", "Thu, 31-Dec-2099 00:00:00 GMT");
        p.setProperty("MAX_USERS", "10");
        // the tests make more infolets ready than the seed's (ManagemetricsTest sets a smaller count where it shows the refusal)
        p.setProperty("MAX_METRICS", "1000");
        p.setProperty("DBURL", SHARED_DBURL != null ? SHARED_DBURL : DBURL);
        p.setProperty("DBUSER", "sa");
        p.setProperty("DBPASSWD", "");
        p.setProperty("DBDRIVER", "org.h2.Driver");
        p.setProperty("DATAACCESS", "com.fendatix.dataaccess.h2.ver2.driver.Driver");
        p.setProperty("Server", "localhost");
        return p;
    }

    /**
     * Builds the database once, then starts the Controller from CONFIG with the licensed
     * properties.
     */
    public static synchronized Controller start() throws Exception {
        return start(CONFIG);
    }

    /**
     * Builds the database once, then starts (once) the Controller from the given config with the
     * licensed properties, and makes it the current one.
     */
    public static synchronized Controller start(String config) throws Exception {
        Controller controller = controllers.get(config);
        if (controller != null) {
            Controller.controller = controller;
            return controller;
        }
        if (SHARED_DBURL == null)
            createDatabase();

        // Controller.init in its order; only the reading of the config differs.
        controller = new Controller();
        Controller.controller = controller;
        controller.startTime = System.currentTimeMillis();
        controller.initXmlParsers();
        controller.configReader = readConfig(controller, config);
        controller.setupLog();
        controller.setDefaultLocale();
        controller.setupDistributedEnv(new String[0]);
        if (controllers.isEmpty())
            controller.setupDBConnectionPool();
        else
            controller.connectionPool = controllers.values().iterator().next().connectionPool;
        controllers.put(config, controller);
        controller.initResourceManager();
        controller.instantiateComponents();
        controller.initTemplateEngines();
        controller.startComponentsRunning();
        return controller;
    }

    /** The in-memory database, built once from the shipped resources. */
    static synchronized void createDatabase() throws Exception {
        if (databaseBuilt)
            return;
        Class.forName("org.h2.Driver");
        Connection keep = DriverManager.getConnection(DBURL, "sa", "");
        keep.setAutoCommit(false);
        new Admin().createObjects(keep);
        keep.close();
        databaseBuilt = true;
    }

    private static boolean databaseBuilt;
    private static String sharedDbUrl;

    /**
     * The in-memory database of this JVM served to the modules started beside it: H2's TCP server
     * on a free loopback port (started once).
     */
    public static synchronized String sharedDbUrl() throws Exception {
        if (sharedDbUrl == null) {
            createDatabase();
            org.h2.tools.Server tcp = org.h2.tools.Server.createTcpServer("-tcpPort", String.valueOf(freePort())).start();
            sharedDbUrl = "jdbc:h2:tcp://127.0.0.1:" + tcp.getPort() + "/mem:fendatix;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;"
                + "NON_KEYWORDS=VALUE,KEY,OFFSET";
        }
        return sharedDbUrl;
    }

    public static int freePort() throws Exception {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts the server's hosts on loopback (once), then the Controller from SERVER_CONFIG. The
     * naming service is GlassFish's transient name server in this JVM; each event channel is a
     * JacORB event service in a JVM of its own, bound in that naming under the module's INDEX.
     */
    public static synchronized Controller startServer() throws Exception {
        if (controllers.containsKey(SERVER_CONFIG))
            return start(SERVER_CONFIG);
        startHosts();
        Controller controller = start(SERVER_CONFIG);
        awaitRunning(controller);
        return controller;
    }

    /** The naming service and the event channels (once). */
    public static synchronized void startHosts() throws Exception {
        if (hostsStarted)
            return;
        startNaming();
        for (int i = 0; i < EVENT_CHANNELS.length; i++)
            startEventChannel("dn=" + EVENT_CHANNELS[i] + ",i=1");
        for (int i = 0; i < EVENT_CHANNELS.length; i++)
            awaitBinding("dn=" + EVENT_CHANNELS[i] + ",i=1");
        hostsStarted = true;
    }

    private static boolean hostsStarted;

    /** Each component starts on a thread of its own; waits until they all run (30 s at most). */
    static void awaitRunning(Controller controller) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (Object o : controller.configReader.getComponents()) {
            Object c = ((ComponentDescriptor) o).getInstance();
            while (System.currentTimeMillis() < end && c instanceof Component && !((Component) c).isRunning())
                Thread.sleep(100);
        }
    }

    /**
     * Opens the module's control port as Controller.run does, on a free port (once per JVM): gives
     * the prefix of its commands, http://127.0.0.1:&lt;port&gt;/&lt;access code&gt;/ .
     */
    public static synchronized String controlPort(Controller controller) throws Exception {
        int port = freePort();
        System.setProperty("control.port", String.valueOf(port));
        System.setProperty("ac.prefix", "-test" + port);
        File access = new File(".access.ac-test" + port);
        try {
            controller.bindControlPort();
            controller.generateAccessCode();
            return "http://127.0.0.1:" + port + "/" + new String(java.nio.file.Files.readAllBytes(access.toPath())).trim() + "/";
        } finally {
            access.delete();
        }
    }

    /**
     * Sends one command (STOP?name, START?name, ...) to the control port: the request line, as a
     * browser or ProcessKiller sends it; the port answers nothing and closes.
     */
    public static void command(String control, String command) throws Exception {
        URL url = new URL(control + command);
        try (Socket s = new Socket(url.getHost(), url.getPort())) {
            s.getOutputStream().write(("GET " + url.getFile() + " HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
            s.getOutputStream().flush();
            while (s.getInputStream().read() != -1)
                ;
        }
    }

    /** A copy of the properties the current Controller's config gives the component. */
    public static Properties componentProperties(String component) {
        for (Object o : Controller.getThis().configReader.getComponents())
            if (((ComponentDescriptor) o).getName().equals(component)) {
                Properties copy = new Properties(Controller.getProperties());
                copy.putAll(((ComponentDescriptor) o).getProperties());
                return copy;
            }
        return null;
    }

    /** The line a module started by main prints once its components run. */
    static final String READY = "Module ready: ";

    /**
     * Starts a module (server, agent, portal side) beside this JVM, behind the licence check: a JVM
     * of its own running main with the config, on this class path and the database of this JVM
     * (sharedDbUrl). Its output goes to target/&lt;config folder&gt;-module.log; it ends with this JVM.
     */
    public static synchronized Process startModule(String config, String... jvmArgs) throws Exception {
        // one module of a config at a time (its channels and control port are fixed): a second test reuses it
        Process running = modules.get(config);
        if (running != null && running.isAlive())
            return running;
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("-Dfendatix.dburl=" + sharedDbUrl());
        cmd.add("-Dfendatix.parent.pid=" + ProcessHandle.current().pid());
        cmd.add("-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true");
        // a control port and access-code file of its own (removed with this JVM)
        int control = freePort();
        cmd.add("-Dcontrol.port=" + control);
        cmd.add("-Dac.prefix=-module" + control);
        new File(".access.ac-module" + control).deleteOnExit();
        cmd.addAll(java.util.Arrays.asList(jvmArgs));
        cmd.add(TestController.class.getName());
        cmd.add(config);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        addHost(p);
        modules.put(config, p);
        final java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
        final java.io.PrintWriter log = new java.io.PrintWriter(new java.io.FileWriter(
            new File("target", config.substring(0, config.indexOf('/')) + "-module.log")), true);
        final java.util.concurrent.CountDownLatch ready = new java.util.concurrent.CountDownLatch(1);
        Thread copier = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    log.println(line);
                    if (line.startsWith(READY))
                        ready.countDown();
                }
            } catch (Exception e) {
                // the module ended
            }
            log.close();
        }, config + " output");
        copier.setDaemon(true);
        copier.start();
        for (int i = 0; i < 1800 && p.isAlive() && !ready.await(100, java.util.concurrent.TimeUnit.MILLISECONDS); i++)
            ;
        if (ready.getCount() > 0 || !p.isAlive())
            throw new IllegalStateException("The module of " + config + " did not start: see its log in target/ and logs/");
        return p;
    }

    /**
     * Test-scope starter of one module behind the licence check (tests and tries only): the
     * Controller from the config (args[0], a class-path resource or a file) with the values the
     * check would have let through, on the database named by -Dfendatix.dburl (default: one in
     * memory). Then on as Controller.main: runs until a STOP of ALL on its control port (ProcessKiller),
     * until it is killed, or until the JVM named by -Dfendatix.parent.pid ends.
     */
    public static void main(String[] args) throws Exception {
        String parent = System.getProperty("fendatix.parent.pid");
        if (parent != null)
            ProcessHandle.of(Long.parseLong(parent)).ifPresentOrElse(
                h -> h.onExit().thenRun(() -> Runtime.getRuntime().halt(0)), () -> Runtime.getRuntime().halt(0));
        Controller controller = start(args[0]);
        awaitRunning(controller);
        System.out.println(READY + args[0]);
        // on as Controller.main after init: the control port (control.port) and the access code
        // (.access.ac<ac.prefix>), the wait for a STOP, then the end
        controller.run();
        controller.destroy();
        System.exit(0);
    }

    /** The naming service, as the "Naming Service" component would start it, once its port answers. */
    static void startNaming() throws Exception {
        // GlassFish's ORB needs this on Java 17; the name server sets the ORB class for the whole
        // JVM, which is put back afterwards.
        System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
        Properties before = (Properties) System.getProperties().clone();
        // a module started before (the portal) leaves JacORB as the ORB class: the name server is GlassFish's own
        System.clearProperty("org.omg.CORBA.ORBClass");
        Thread t = new Thread(() -> {
            try {
                com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer.main(
                    new String[] { "-ORBInitialPort", String.valueOf(NAMING_PORT) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "Naming Service");
        t.setDaemon(true);
        t.start();
        awaitPort(NAMING_PORT);
        for (String key : new String[] { "org.omg.CORBA.ORBClass", "org.omg.CORBA.ORBInitialPort" })
            if (before.getProperty(key) == null)
                System.clearProperty(key);
            else
                System.setProperty(key, before.getProperty(key));
    }

    /** One event channel: org.jacorb.events.EventChannelImpl in its own JVM, on this class path. */
    static void startEventChannel(String name) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", System.getProperty("java.class.path"),
            "-Dorg.omg.CORBA.ORBClass=org.jacorb.orb.ORB", "-Dorg.omg.CORBA.ORBSingletonClass=org.jacorb.orb.ORBSingleton",
            "-DOAIAddr=127.0.0.1", "org.jacorb.events.EventChannelImpl", name,
            "-ORBInitRef", "NameService=corbaloc::127.0.0.1:" + NAMING_PORT + "/NameService")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        addHost(p);
    }

    static synchronized void addHost(Process p) {
        if (hosts.isEmpty())
            Runtime.getRuntime().addShutdownHook(new Thread(() -> hosts.forEach(Process::destroy)));
        hosts.add(p);
    }

    static void awaitBinding(String name) throws Exception {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "org.glassfish.jndi.cosnaming.CNCtxFactory");
        env.put(Context.PROVIDER_URL, "iiop://127.0.0.1:" + NAMING_PORT);
        for (int i = 0;; i++) {
            try {
                new InitialContext(env).lookup(name);
                return;
            } catch (Exception e) {
                if (i > 150)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    static void awaitPort(int port) throws Exception {
        for (int i = 0;; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                if (i > 150)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    /**
     * Reads the config as Controller.readConfigFile does (same stream lookup, same parser), with
     * the licensed properties added to the system properties before ConfigReader ends the document.
     */
    static ConfigReader readConfig(Controller controller, String config) throws Exception {
        final ConfigReader reader = new ConfigReader();
        InputStream is = controller.createConfigStream(new String[] { config });
        if (is == null)
            throw new IllegalStateException("No config " + config);
        try {
            Controller.getSaxParser(true).parse(new InputSource(is), new HandlerBase() {
                public void startElement(String tag, AttributeList a) throws SAXException {
                    reader.startElement(tag, a);
                }

                public void endElement(String tag) throws SAXException {
                    reader.endElement(tag);
                }

                public void characters(char[] ch, int start, int length) throws SAXException {
                    reader.characters(ch, start, length);
                }

                public void endDocument() throws SAXException {
                    reader.getSystemProperties().putAll(licensedProperties());
                    reader.endDocument();
                }
            });
        } finally {
            is.close();
        }
        return reader;
    }
}
