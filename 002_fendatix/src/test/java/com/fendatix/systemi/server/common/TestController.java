package com.fendatix.systemi.server.common;

import com.fendatix.dataaccess.h2.ver2.util.Admin;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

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
 * JVM (the pool allows one instance), shared by all tests.
 */
public final class TestController {

    public static final String DBURL = "jdbc:h2:mem:fendatix;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;"
        + "NON_KEYWORDS=VALUE,KEY,OFFSET;DB_CLOSE_DELAY=-1";

    /** The web portal's configuration (the web.xml init-param "config"), a class-path resource. */
    public static final String CONFIG = "portal/config.xml";

    private static Controller started;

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
        p.setProperty("MAX_METRICS", "10");
        p.setProperty("DBURL", DBURL);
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
        if (started != null)
            return started;
        Class.forName("org.h2.Driver");
        Connection keep = DriverManager.getConnection(DBURL, "sa", "");
        keep.setAutoCommit(false);
        new Admin().createObjects(keep);
        keep.close();

        // Controller.init in its order; only the reading of the config differs.
        Controller controller = new Controller();
        Controller.setThis(controller);
        controller.initXmlParsers();
        controller.configReader = readConfig(controller, CONFIG);
        controller.setupLog();
        controller.setDefaultLocale();
        controller.setupDistributedEnv(new String[0]);
        controller.setupDBConnectionPool();
        controller.instantiateComponents();
        controller.initResourceManager();
        controller.initTemplateEngines();
        controller.startComponentsRunning();
        started = controller;
        return started;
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
