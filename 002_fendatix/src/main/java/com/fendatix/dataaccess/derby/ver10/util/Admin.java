/*
 * Command-line tool for embedded Derby databases. main sets the Derby home directory, then either
 * creates the named database (-c) or loads a query properties resource and runs it as one batch
 * through the inherited DBAdmin.processBatch (-e). Both actions print their failures to standard
 * output instead of ending with an error status.
 */
package com.fendatix.dataaccess.derby.ver10.util;

import com.fendatix.dataaccess.generic.ver00.util.DBAdmin;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Admin extends DBAdmin {

    public static void main(String[] args) {
        // Three arguments are needed for both modes. The -e mode also reads a fourth, the query
        // resource name, and any other option word does nothing.
        if (args.length > 2) {
            try {
                String derbyHome = args[1];
                String dbName = args[2];
                // This is set before the embedded driver is loaded, so a relative database name
                // such as mydb is resolved under derbyHome.
                System.setProperty("derby.system.home", derbyHome);
                if (args[0].equals("-c")) {
                    new Admin().createDatabase("jdbc:derby:" + dbName, null, null);
                } else if (args[0].equals("-e")) {
                    String queryResource = args[3];
                    // load the embedded JDBC driver
                    Class.forName("org.apache.derby.jdbc.EmbeddedDriver")
                        .newInstance();           
                    Connection conn = 
                        DriverManager.getConnection("jdbc:derby:" + dbName, 
                        null, null);
                    Admin a = new Admin();
                    Properties queries = new Properties();
                    // The resource is looked up on the system class path. A missing one gives a
                    // null stream, Properties.load then throws a NullPointerException, and the
                    // Throwable branch prints it.
                    queries.load(ClassLoader.getSystemClassLoader().getResourceAsStream(queryResource));
                    try {
                        a.processBatch(queries, conn);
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
            System.out.println("Insufficient arguments.");
            System.out.println("Usage: java Admin {ec} [derby-home] [database-name] [query-file]");
            System.out.println("Options:");
            System.out.println("   -c  creates database");
            System.out.println("   -e  executes resource queries");
        }
    }

    /**
     * The second and third arguments go to DriverManager as user and password, and main passes
     * null for both. The ;create=true attribute makes Derby create the database if it does not
     * exist, and the connection is closed at once.
     */
    public void createDatabase(String connURL, String connObject, String connUserId)
        throws SQLException, ClassNotFoundException {

        try {
            // load the embedded JDBC driver
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver")
                .newInstance();
            System.out.println("Creating derby database..");
            Connection conn = DriverManager.getConnection(connURL + ";create=true",
                connObject, connUserId);
            System.out.println("Successfully created database for " + connURL);
            conn.commit();
            conn.close();
        } catch (ClassNotFoundException e) {
            System.out.println("Exception creating database for " + connURL + ": " + e);
            throw e;
        } catch (SQLException e) {
            System.out.println("Exception creating database for " + connURL + ": " + e);
            throw e;
        } catch (Exception e) {
            // Other failures, such as the driver instance not being constructible, are printed but
            // not rethrown, so the caller sees a normal return.
            System.out.println("Exception creating database for " + connURL + ": " + e);
        }
    }

    public void processBatch(Properties queries, Connection conn) throws SQLException {
        super.processBatch(queries, conn);
    }
}
