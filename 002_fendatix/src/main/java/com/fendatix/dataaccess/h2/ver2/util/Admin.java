package com.fendatix.dataaccess.h2.ver2.util;

import com.fendatix.dataaccess.generic.ver00.util.DBAdmin;
import com.fendatix.dataaccess.generic.ver00.util.QueryAccessHelper;
import com.fendatix.dataaccess.h2.ver2.driver.Driver;
import com.fendatix.systemi.interfaces.DataAccess;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Creates the H2 database that stands in for the Oracle server: runs the H2 driver's resources
 * (sequences, tables, Java functions, views, seed data) through DBAdmin.processBatch, as the Derby
 * Admin does for Derby.
 */
public class Admin extends DBAdmin {

    /**
     * The namespaces run by createDatabase, in this order.
     */
    public static final String[] SCHEMA_NAMESPACES = {
        DataAccess.NS.SEQUENCES, DataAccess.NS.CREATES, DataAccess.NS.STOREDPROCEDURES,
        DataAccess.NS.VIEWS, DataAccess.NS.SEEDS };

    /**
     * Arguments: -c url [user [password]] creates the database objects and seeds them;
     * -e url resource [user [password]] runs a classpath Properties resource. Errors are printed.
     */
    public static void main(String[] args) {
        if (args.length > 1 && (args[0].equals("-c") || args[0].equals("-e") && args.length > 2)) {
            int u = args[0].equals("-c") ? 2 : 3;
            String user = args.length > u ? args[u] : "";
            String password = args.length > u + 1 ? args[u + 1] : "";
            try {
                if (args[0].equals("-c")) {
                    new Admin().createDatabase(args[1], user, password);
                    System.out.println("Created the database objects for " + args[1]);
                } else {
                    Connection conn = DriverManager.getConnection(args[1], user, password);
                    try {
                        Properties queries = new Properties();
                        queries.load(Admin.class.getClassLoader().getResourceAsStream(args[2]));
                        new Admin().processBatch(queries, conn);
                    } finally {
                        conn.close();
                    }
                }
            } catch (IOException e) {
                System.out.println("IO Exception thrown:" + e);
            } catch (SQLException e) {
                System.out.println("Sql Exception thrown:" + e);
            } catch (Throwable e) {
                System.out.println("Exception thrown:" + e);
            }
        } else {
            System.out.println("Usage: java " + Admin.class.getName() + " -c url [user [password]]");
            System.out.println("       java " + Admin.class.getName() + " -e url resource [user [password]]");
            System.out.println("Options:");
            System.out.println("   -c  creates the tables, views, sequences, functions and seed data");
            System.out.println("   -e  executes resource queries");
        }
    }

    /**
     * Creates (or opens) the database at connURL and runs the driver's schema namespaces on it.
     */
    public void createDatabase(String connURL, String user, String password) throws SQLException, ClassNotFoundException {
        Class.forName("org.h2.Driver");
        Connection conn = DriverManager.getConnection(connURL, user, password);
        try {
            conn.setAutoCommit(false);
            createObjects(conn);
        } finally {
            conn.close();
        }
    }

    /**
     * Runs the schema namespaces of the H2 driver's resources on the connection, each as one batch.
     */
    public void createObjects(Connection conn) throws SQLException {
        QueryAccessHelper qah = new QueryAccessHelper(new Driver());
        for (int i = 0; i < SCHEMA_NAMESPACES.length; i++) {
            Properties queries = null;
            try {
                queries = qah.getAllQueries(SCHEMA_NAMESPACES[i]);
            } catch (Exception e) {
                throw new SQLException("Resources " + SCHEMA_NAMESPACES[i] + " can't be read: " + e);
            }
            if (queries != null && queries.size() > 0)
                processBatch(queries, conn);
        }
    }
}
