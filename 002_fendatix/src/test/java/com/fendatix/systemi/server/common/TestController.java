package com.fendatix.systemi.server.common;

import com.fendatix.dataaccess.h2.ver2.util.Admin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Test support: starts the Controller behind the licence check. ConfigReader accepts the signed
 * system properties (MAX_USERS, DBURL, DBUSER, ...) only under a valid signature; here the test
 * hands the Controller those values directly, then sets up the connection pool as Controller.init
 * does. The database is an in-memory H2 (MODE=Oracle) built from the shipped resources by the H2
 * Admin. One Controller per JVM (the pool allows one instance), shared by all tests.
 */
public final class TestController {

    public static final String DBURL = "jdbc:h2:mem:fendatix;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;"
        + "NON_KEYWORDS=VALUE,KEY,OFFSET;DB_CLOSE_DELAY=-1";

    private static Controller started;

    private TestController() {
    }

    /**
     * The system properties the licence check would have let through, for the H2 database.
     */
    public static Properties licensedProperties() {
        Properties p = new Properties();
        p.setProperty("LICENSEE", "Test");
        p.setProperty("EXPIRATION", "Fri, 31 Dec 2099 00:00:00 GMT");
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
     * Builds the database once, then starts the Controller with the licensed properties.
     */
    public static synchronized Controller start() throws Exception {
        if (started != null)
            return started;
        Class.forName("org.h2.Driver");
        Connection keep = DriverManager.getConnection(DBURL, "sa", "");
        keep.setAutoCommit(false);
        new Admin().createObjects(keep);
        keep.close();

        Controller controller = new Controller();
        controller.configReader = new ConfigReader();
        controller.configReader.properties = licensedProperties();
        controller.namingSpace = new java.util.HashMap();
        controller.setupDBConnectionPool();
        Controller.setThis(controller);
        started = Controller.getThis();
        return started;
    }
}
