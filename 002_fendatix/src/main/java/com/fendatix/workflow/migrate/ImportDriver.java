/*
 * Loads a tree of XML definition files into a database for one enterprise and records the install
 * in tracking tables. main reads a properties file into static settings. The constructor then
 * opens the connection and runs findEnterprise, which resolves the enterprise, creates missing
 * tracking tables, stops the process if the module version is already installed, and records a
 * pending module row. processDriver collects every file under the path, sorts the parseable XML
 * files into per-kind arrays by root tag, and hands them to the per-kind import classes in a fixed
 * order, reopening the connection after many files. The static helpers export an object's XML
 * through stored procedures and keep SI_OBJECT_VERSION rows, reading the static fields that the
 * startup path fills.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportDriver extends SystemiParser
{
    /**
     * Counters filled by processDriver. nFiles counts every collected file. nXMLFiles counts every
     * file whose name ends in .xml, whether or not it parsed. Each other counter is the number of
     * slots filled in the matching file array below, and is also the loop bound when that kind is
     * imported.
     */
    int nFiles = 0;
    int nXMLFiles = 0;
    int nonxmlfile = 0;
    int nThresholds = 0;
    int nInfocenters = 0;
    int nInfolets = 0;
    int nAlerts = 0;
    int nReports = 0;
    int nActions = 0;
    int nUsers = 0;
    int nPushInfolets = 0;
    int nApplications = 0;
    int nUserGroups   = 0;
    int nMetricGroups = 0;
    int nOrgLevels     = 0;
    int nOrgEntities   = 0;
    int nActivities    = 0;
    int nRoleActivities= 0;
    int nOrgRolePairs     = 0;
    int nFlowGraphical    = 0;
    int nFlowLogical      = 0;
    int nParameterTypes   = 0;
    int nDashboards    = 0;
    int nLovs          = 0;
    protected static final String CLASS_ID        = "filejava";
    /**
     * Run settings are kept in static fields. main fills them from the properties file and the
     * constructor writes them again. The static helpers below read them without taking them as
     * arguments, so they must be set before any helper runs.
     */
    static String pathname                        = null;
    static String dburl                           = null;
    static String dbuser                          = null;
    static String dbpassword                      = null;
    static String enterprisename                  = null;
    /**
     * Resolved by findEnterprise from si_ent. It starts at 0, and a value of 0 after the lookup
     * stops the program, so every later query runs with a looked-up enterprise id.
     */
    public static int enterpriseid                = 0;
    /**
     * Both default to 1 and are replaced in findEnterprise by the user_id of the SYSTEMI user when
     * that user exists for the enterprise. createdby is written into the module row and into every
     * version row.
     */
    public static int createdby                   = 1;
    public static int lastupdatedby               = 1;
    /**
     * Log target used by log and cleanLogFile. main replaces it with a module-specific name before
     * the driver is constructed, so only messages logged earlier in main land in this default
     * file.
     */
    static String logfilename                     = "import_log.txt";
    /**
     * There is one fixed-size array per object kind, filled in processDriver in stack-pop order.
     * Each holds at most 4000 files; a 4001st file of one kind would throw
     * ArrayIndexOutOfBoundsException while files are being sorted.
     */
    File[] applications                           = new File[4000];
    File[] lovs                                   = new File[4000];
    File[] parameterTypesFiles                    = new File[4000];
    File[] thresholdFiles                         = new File[4000];
    File[] infoletFiles                           = new File[4000];
    File[] pushinfoletFiles                       = new File[4000];
    File[] alertFiles                             = new File[4000];
    File[] actionFiles                            = new File[4000];
    File[] userFiles                              = new File[4000];
    File[] infocenterFiles                        = new File[4000];
    File[] reportFiles                            = new File[4000];
    File[] usergroupFiles                         = new File[4000];
    File[] metricgroupFiles                       = new File[4000];
    File[] orglevelsFiles                         = new File[4000];
    File[] orgentitiesFiles                       = new File[4000];
    File[] activitiesFiles                        = new File[4000];
    File[] roleactivitiesFiles                    = new File[4000];
    File[] orgrolepairsFiles                      = new File[4000];
    File[] flowgraphicalFiles                     = new File[4000];
    File[] flowlogicalFiles                       = new File[4000];
    File[] dashboardFiles                         = new File[4000];
    /**
     * Every regular file found under the import path, pushed by collectAllFiles and popped by
     * processDriver. Files therefore come out in the reverse of the order they were pushed.
     */
    Stack allFiles                                = new Stack();
    static String modulename                      = null;
    /**
     * Holds the URL, user and password that are copied in before each getDbconnection call. The
     * same instance is reused for every reconnect during the import.
     */
    CreateDbConnection dbconnect                  = new CreateDbConnection();
    private String metrictype                     = null;
    /**
     * Filled by main from versionNumber and sourceInstall, and by findEnterprise for
     * platform_version. Together with modulename and enterpriseid they form the key of the module
     * row and part of the key of each version row.
     */
    static String app_version                     = null;
    static String platform_version                = null;
    static String sourceinstall                    = null;
    /**
     * Calls the label procedure with two placeholders, both listed in params_labels as the error
     * code and message read back after execute.
     */
    private static String STORED_PROC_NAME_LABELS = "call SI_LABELS_SV.insert_labels(?,?)";
    /**
     * A plain INSERT run through SQLHelper. creation_date comes from sysdate in SQL, so only the
     * six columns named in param_modules are bound, in that order.
     */
    private static String STORED_INSERT_MODULES    =  "insert into SI_INSTALL_MODULES(enterprise_id,platform_version,app_version,module_name,created_by,SOURCE,creation_date) values(?,?,?,?,?,?,sysdate)";
    /**
     * Eleven placeholders in the same column order as param_objects. insertVersionRecord binds
     * them by position with typed setters.
     */
    private static String STORED_INSERT_OBJECTS    = "insert into  SI_OBJECT_VERSION(ENTERPRISE_ID,OBJECT_TYPE,OBJECT_NAME,OBJECT_VERSION,COMMENTS,PLATFORM_VERSION,APP_VERSION,INSTALLED_BY,GC_XML,SOURCE,MODULE_NAME) values(?,?,?,?,?,?,?,?,?,?,?)";
    static String param_objects[]      = { "ENTERPRISE_ID","OBJECT_TYPE","OBJECT_NAME","OBJECT_VERSION","COMMENTS","PLATFORM_VERSION","APP_VERSION","INSTALLED_BY","GC_XML","SOURCE","MODULE_NAME" };
    /**
     * Each row pairs a java.sql.Types code with a second number. In the export and label tables,
     * the entries marked 2 are exactly the positions read back with getInt or getString after
     * execute, so they act as output parameters.
     */
    public static int[][] paramTypes_objects = {{Types.INTEGER, 0}, {Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0}};
    /**
     * Parameter names for the si_xml_sv export procedures. object_id and enterprise_id are filled
     * from the paramMap, while x_error_code and x_error_message are read back at positions 3 and
     * 4.
     */
    static String param_export[]  = {"object_id","enterprise_id","x_error_code","x_error_message"};
    public static int[][] paramTypes_export = {{Types.INTEGER, 0}, {Types.INTEGER, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};
    /**
     * Names whose order matches the column list of STORED_INSERT_MODULES. They are also the keys
     * insertModuleRecord uses in its paramMap.
     */
    static String param_modules []    = {"enterprise_id","platform_version","app_version","module_name","created_by","SOURCE"};
    public static int[][] paramTypes_modules = {{Types.INTEGER, 0}, {Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0}};
    static String params_labels[] = {"x_error_code","x_error_message"};
    public static int[][] paramTypes_labels   = {{Types.INTEGER, 2}, {Types.VARCHAR, 2}};
    /**
     * Live connection for this instance. getDBConenction replaces it after many imported files, so
     * code that needs it must read the field again after each reconnect rather than keep an
     * earlier reference.
     */
    Connection connection                         = null;

    public ImportDriver()
    {
    }

    /*
     **************************************************************************
     -------- Export Objects  XMl getting From Catlog Export
     **************************************************************************
     */
    private static Clob getXmlfromDatabase(Connection connection)
    {
        Clob xmldata                                = null;
        ResultSet rs                                = null;
        Statement  stmt                             = null;

        // Reads every row of si_catalog_export and overwrites xmldata on each one. The result is
        // the third column of the last row returned, which is XMLDATA in the table
        // checkExportTableExist creates. With no rows, or on an error before any row, the result
        // is null.
        try
        {
            stmt = connection.createStatement();
            String sql               = "SELECT * FROM si_catalog_export";
            rs = stmt.executeQuery(sql);
            while ( rs.next() )
            {

                xmldata =rs.getClob(3);

            }
            return xmldata;

        }
        catch ( Exception e )
        {
            // The exception is reported only by this fixed console message. The method then falls
            // through to return whatever was read before the failure.
            System.out.println ("Export Function Failed");
        }
        finally
        {
            // Closing runs on both the success and failure paths. Close failures are ignored so
            // they cannot replace the value being returned.
            try
            {
                if ( rs != null ) rs.close();
                if ( stmt != null ) stmt.close();
            }
            catch ( SQLException e )
            {
            }
        }
        return xmldata;
    }

    /**
     * Makes sure SI_CATALOG_EXPORT exists in the connected user's schema. If the existence query
     * returns no row, it creates the table with FILENAME, TYPE_NAME and XMLDATA columns. Returns
     * true when the table was found or created. Returns false only when the query or the CREATE
     * TABLE throws, after printing the reason to the console.
     */
    static boolean checkExportTableExist(Connection connection)
    {
        ResultSet rs                                = null;
        Statement  stmt                             = null;
        CallableStatement  stmt2                    = null;
        try
        {
            stmt = connection.createStatement();
            // The EXISTS test against user_tables makes the DUAL query return exactly one row
            // holding 1 when the table exists, and no rows otherwise. Falling out of the loop
            // therefore means the table is missing. The name is compared in upper case, the form
            // in which unquoted table names are stored.
            String sql               = "SELECT 1 FROM dual where exists (select table_name from user_tables where TABLE_NAME='SI_CATALOG_EXPORT')";
            rs = stmt.executeQuery(sql);
            while ( rs.next() )
            {
                String value = rs.getString(1);
                if ( value.equals("1") ) {
                    return true;
                }


            }
            // Table missing: create SI_CATALOG_EXPORT

            stmt2 = connection.prepareCall("CREATE TABLE SI_CATALOG_EXPORT(FILENAME VARCHAR2(500),TYPE_NAME VARCHAR2(50),XMLDATA CLOB)");
            stmt2.execute();
        }
        catch ( Exception e )
        {
            System.out.println ("Export Funcation Failed-Creating SI_CATALOG_EXPORT");
            System.out.println ("Reason :" +e);
            return false;
        }

        return true;
    }

    /**
     * Copies the CLOB to default.xml in the working directory in 1000-character chunks, then reads
     * that file back line by line. Each returned line ends in a newline, so a CLOB holding
     * "a\r\nb" comes back as "a\nb\n". The file is overwritten on every call. Any failure,
     * including a null CLOB, makes the method return null.
     */
    static String writeXmlFile(Clob  xmldata  )
    {
        String strxml     = null;
        try
        {
            String filename                   = "default.xml";
            Reader reader                     = xmldata.getCharacterStream();
            int c                             = 0;
            char[] buffer                     = new char[1000];
            FileWriter outFile                =  null;
            File outputfile                   = new File(filename);
            outFile                           = new FileWriter(outputfile);
            try
            {
                // read returns how many characters it placed in the buffer, so only buffer[0..c)
                // is written. The last chunk is usually shorter than 1000, and -1 marks the end of
                // the CLOB.
                while( (c = reader.read(buffer)) != -1 )
                {
                    outFile.write(buffer, 0, c);
                }
                outFile.flush();
            }
            finally
            {
                // Both streams are closed even if a write fails. They are closed before the same
                // file is reopened for reading below.
                outFile.close();
                reader.close();
            }
            // FileWriter and FileReader both use the platform default charset, so the text
            // round-trips through the file in that encoding.
            BufferedReader bufReader         = new BufferedReader(new FileReader(filename));
            StringBuffer xmls                = new StringBuffer();;
            String temp;
            while ((temp = bufReader.readLine()) != null)
            {
                xmls                         = xmls.append(temp+"\n");
            }
            bufReader.close();
            strxml                           = xmls.toString();
        }
        catch(Exception e)
        {
        }
        return strxml;
    }

    /**
     * Produces the XML for one stored object in two steps. It calls the si_xml_sv procedure that
     * matches objectType, then reads the result back from si_catalog_export. An objectId of 0
     * returns null without touching the database. Errors are logged and give null, or whatever was
     * read before the failure.
     */
    public static Clob exportGoodConfiguredxml (Connection connection, int objectId ,  String objectType )
    {
        CallableStatement sp                        = null;
        Clob xmldata                                = null;
        try
        {
            if (objectId != 0 ) {
                Statement stmt         = connection.createStatement();
                String STORED_PROC_START = "call si_xml_sv.";
                String STORED_PROC     = null;
                String STORED_PROC_END = "(?,?,?,?)";
                // Type names are matched exactly and case-sensitively. The three action types
                // RUN_INFOLET_ACTION, ACTION and EMAIL_ACTION share SI_ACTION_XML. For example,
                // "REPORT" produces the call text "call si_xml_sv.SI_REPORT_XML(?,?,?,?)".
                if (objectType.equals("APPLICATION")) {
                    STORED_PROC     = "Si_Application_Xml";
                }
                else if (objectType.equals("USER")) {
                    STORED_PROC     = "si_user_xml";
                }
                else if (objectType.equals("USERGROUP")) {
                    STORED_PROC     = "si_user_group_xml";
                }
                else if (objectType.equals("INFOLET")) {
                    STORED_PROC     = "SI_INFOLET_XML";
                }
                else if (objectType.equals("REPORT")) {
                    STORED_PROC     = "SI_REPORT_XML";
                }
                else if (objectType.equals("DASHBOARD")) {
                    STORED_PROC     = "SI_DASHBOARD_XML";
                }
                else if (objectType.equals("PUSHINFOLET")) {
                    STORED_PROC     = "SI_PUSH_INFOLET_XML";
                }
                else if (objectType.equals("METRICGROUP")) {
                    STORED_PROC     = "SI_METRIC_GROUP_XML";
                }
                else if (objectType.equals("THRESHOLD")) {
                    STORED_PROC     = "SI_THRESHOLD_XML";
                }
                else if (objectType.equals("RUN_INFOLET_ACTION") || objectType.equals("ACTION") || objectType.equals("EMAIL_ACTION"))
                {
                    STORED_PROC     = "SI_ACTION_XML";
                }
                else if (objectType.equals("ALERT")) {
                    STORED_PROC     = "SI_ALERT_XML";
                }
                else if (objectType.equals("ORG_LEVEL")) {
                    STORED_PROC     = "SI_ORG_LEVELS_XML";
                }
                else if (objectType.equals("ORG_ENTITY")) {
                    STORED_PROC     = "SI_ORG_ENTITY_XML";
                }
                else if (objectType.equals("ACTIVITY")) {
                    STORED_PROC     = "SI_ACTIVITIES_XML";
                }
                else if (objectType.equals("ROLES")) {
                    STORED_PROC     = "SI_ROLES_ACTIVITIES_XML";
                }
                else if (objectType.equals("ORG_ROLES")) {
                    STORED_PROC     = "SI_ORG_ROLES_XML";
                }
                else if (objectType.equals("INFOCENTER")) {
                    STORED_PROC     = "SI_INFOCENTER_XML";
                }
                else if (objectType.equals("PROCESS_FLOW_GRAPHICAL")) {
                    STORED_PROC     = "SI_PROCESS_FLOW_GRAPHICAL_XML";
                }
                else if (objectType.equals("PROCESS_FLOW_LOGICAL")) {
                    STORED_PROC     = "SI_PROCESS_FLOW_LOGICAL_XML";
                }

                STORED_PROC = STORED_PROC_START + STORED_PROC + STORED_PROC_END;
                // Emptying the export table first means any row getXmlfromDatabase reads
                // afterwards was written after this point, not left over from an earlier export.
                String trustSql              = "truncate table si_catalog_export";
                stmt.executeUpdate(trustSql);
                stmt.close();
                log(trustSql);
                HashMap paramMap             = null;
                paramMap                     = new HashMap();
                // Values go in as strings keyed by the names in param_export. The two output names
                // get no entry.
                paramMap.put("object_id",    String.valueOf(objectId));
                paramMap.put("enterprise_id",String.valueOf(enterpriseid));
                int errorCode       = 0;
                String errorMessage = null;
                log("executing parameters :"+STORED_PROC);
                // SQLHelper builds the call from param_export and paramTypes_export. Positions 3
                // and 4 carry the error code and message that are read after execute.
                sp =
                SQLHelper.prepareCallableStatement(connection, param_export, paramTypes_export,STORED_PROC, paramMap, false);
                sp.execute();
                // The error code is only logged. The export table is read whatever its value.
                errorCode    = sp.getInt(3);
                errorMessage = sp.getString(4);
                sp.close();
                log("erorr no" + errorCode);
                log("get the xml called");
                xmldata      = getXmlfromDatabase( connection );
            }

        }
        catch ( SQLException e )
        {
            log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
        }
        catch (Exception e)
        {
            log ("EXCEPTION IN EXECUTE=======" +e);
        }
        return xmldata;

    }

    /**
     * Follows the same pattern as checkExportTableExist, for SI_OBJECT_VERSION. Returns true when
     * the table exists or was just created. Returns false, after printing the reason, when the
     * check or the creation throws.
     */
    static boolean checkVersionTableExist(Connection connection)
    {

        ResultSet rs                                = null;
        Statement  stmt                             = null;
        CallableStatement  stmt1                    = null;
        try
        {
            stmt = connection.createStatement();
            String sql               = "SELECT 1 FROM dual where exists (select table_name from user_tables where TABLE_NAME='SI_OBJECT_VERSION')";
            rs = stmt.executeQuery(sql);
            while ( rs.next() )
            {
                String value = rs.getString(1);
                if ( value.equals("1") ) {
                    return true;
                }
            }
            // The table is created with an OBJECT_ID column, which updateVersionRecord fills
            // later, and an INSTALLED_DATE column, which the insert in insertVersionRecord does
            // not set.
            stmt1 = connection.prepareCall("CREATE TABLE SI_OBJECT_VERSION (ENTERPRISE_ID NUMBER,OBJECT_TYPE\tVARCHAR2(200),OBJECT_NAME  VARCHAR2(1000),COMMENTS\tVARCHAR2(2000),PLATFORM_VERSION\tVARCHAR2(50),APP_VERSION \tVARCHAR2(100) ,OBJECT_VERSION\tVARCHAR2(100),INSTALLED_DATE\tDATE,INSTALLED_BY\tVARCHAR2(200),GC_XML CLOB,SOURCE VARCHAR(1),MODULE_NAME VARCHAR2(50),OBJECT_ID number)");
            stmt1.execute();
        }
        catch ( Exception e )
        {
            System.out.println ("Export Function Failed-Creating SI_OBJECT_VERSION");
            System.out.println ("Reason :" +e);
            return false;
        }
        return true;
    }
    //finding the Enterprise id from DB
    public static void findEnterprise(String enterprisename,Connection connection  )
    {
        // Startup checks run from the constructor in this order: truncate the log, resolve the
        // enterprise id, ensure the three tracking tables exist, stop if this module version is
        // already installed, read the platform version and the SYSTEMI user id, then record a
        // pending module row. Two of these checks end the process with exit status 1 instead of
        // returning. SQL and other errors are only logged.
        String getcreatedby                         = "SYSTEMI";
        try {

            // This must come first because it truncates the log file; anything logged earlier in
            // the run would be lost.
            cleanLogFile("Import Utility Created Log file");
            log("Geting the Enterprise id");
            // This concatenated text is only written to the log. The query that actually runs
            // binds the name as a parameter.
            String entifdsql  = "SELECT enterprise_id FROM si_ent WHERE enterprise_name='" +enterprisename+"'";
            log("Executing- "+entifdsql);


            PreparedStatement entstmt = connection.prepareStatement( "SELECT enterprise_id FROM si_ent WHERE enterprise_name=?" );
            entstmt.setString(1, enterprisename);
            ResultSet entrs   = entstmt.executeQuery();
            // With no matching name, enterpriseid keeps its value, which is 0 on a fresh start,
            // and the check below exits.
            if ( entrs.next() )
            {
                enterpriseid = entrs.getInt("enterprise_id");
            }
            if ( enterpriseid == 0 )
            {
                System.out.println("Please provide valid Enterprise Id");

                System.exit(1);
            }
            // check the SI_Version table Exist or Not
            checkVersionTableExist( connection );
            //check the SI_INSTALL_MODULES
            checkTableExist( connection );
            //check the SI_CATALOG_EXPORT
            checkExportTableExist( connection );
            int ent_id = 0;
            //finding that module and verion is installed or not
            log("select ENTERPRISE_ID  from SI_INSTALL_MODULES where MODULE_NAME="+"'"+modulename+"'"+" and enterprise_id="+enterpriseid+"");
            // Only a row with STATUS 'Y' for the same source, module, app version and enterprise
            // counts as installed. A row left at 'N' by an unfinished run does not block a rerun.
            PreparedStatement check_stmt = connection.prepareStatement( "select ENTERPRISE_ID  from SI_INSTALL_MODULES where SOURCE=? and STATUS='Y' AND MODULE_NAME=? and app_version=? and enterprise_id=?");
            check_stmt.setString(1, sourceinstall);
            check_stmt.setString(2, modulename);
            check_stmt.setString(3, app_version);
            check_stmt.setInt(4, enterpriseid);
            ResultSet check_module = check_stmt.executeQuery();
            if ( check_module.next() )
            {
                ent_id = check_module.getInt("ENTERPRISE_ID");

            }

            // For example, a run for module M version 2 after an earlier run completed and set
            // STATUS to 'Y' finds the row. It prints that the version is already installed and
            // exits with status 1 before any import starts.
            if (ent_id != 0 )
            {

                System.out.println(modulename +" Module Version "+app_version+" is already Installed");

                System.exit(1);
            }
            check_module.close();

            //Finding the PLATFORM_VERSION Data from Database
            log("SELECT MAX(version) as platform_version FROM SI_SYSTEMI_DB_VERSION");
            Statement  stmt5         = connection.createStatement();
            // MAX over the version column gives the highest recorded platform version. With no
            // rows it still yields one row holding null, so platform_version becomes null.
            ResultSet  rs5           = stmt5.executeQuery( "SELECT MAX(version) as platform_version FROM SI_SYSTEMI_DB_VERSION");
            if (rs5.next()) {
                platform_version     = rs5.getString("platform_version");
            }
            rs5.close();

            // Find the Created by
            log("Executing- "+"SELECT created_by,last_updated_by FROM si_users WHERE enterprise_id="+enterpriseid+"  AND user_name='"+getcreatedby+"'");
                // This reuses stmt5. Under JDBC rules, executing a new query on the same Statement
                // closes its previous ResultSet. createdby and lastupdatedby both take the SYSTEMI
                // user's user_id. If that user is missing, both keep their earlier values.
                ResultSet  userRs           = stmt5.executeQuery(  "SELECT created_by,last_updated_by,user_id FROM si_users WHERE enterprise_id="+enterpriseid+"  AND user_name='"+getcreatedby+"'");
                if (userRs.next()) {
                createdby                  = userRs.getInt("user_id");
                lastupdatedby              = userRs.getInt("user_id");
            }
            log("Created by=>"+createdby);
            log("Last Updated by=>"+lastupdatedby);
            // Records the install as pending ('N') before any object is imported. processDriver
            // changes it to 'Y' only after the whole import has run.
            insertModuleRecord(connection,"N");
        } catch ( SQLException e )
        {
            log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
        }
        catch (Exception e)
        {
            log ("EXCEPTION IN EXECUTE=======" +e);
        }
    }

    // ***********************  Insert the Module Details ******************************************
    public static void insertModuleRecord(Connection connection, String stutys )
    {
        // With "N", inserts a module row for the current source, module, app version and
        // enterprise unless one already exists in any status. Any other value sets STATUS to 'Y'
        // on that row. Each branch commits on its own. SQL errors are logged and other exceptions
        // are discarded.
        try {
            CallableStatement sp        = null;
            int ent_id                  = 0;
            if (stutys.equals("N") ) {
                HashMap paramMap            =null;
                    paramMap                = new HashMap();
                    log("select ENTERPRISE_ID  from SI_INSTALL_MODULES where SOURCE="+"'"+sourceinstall+"'"+" and  MODULE_NAME="+"'"+modulename+"'"+" and app_version="+"'"+app_version+"'"+" and enterprise_id="+enterpriseid+"");
                    // Unlike the lookup in findEnterprise, this one ignores STATUS. A pending row
                    // from an interrupted run is therefore reused rather than duplicated.
                    PreparedStatement check_stmt = connection.prepareStatement( "select ENTERPRISE_ID  from SI_INSTALL_MODULES where SOURCE=? and  MODULE_NAME=? and app_version=? and enterprise_id=?");
                    check_stmt.setString(1, sourceinstall);
                    check_stmt.setString(2, modulename);
                    check_stmt.setString(3, app_version);
                    check_stmt.setInt(4, enterpriseid);
                    ResultSet check_module = check_stmt.executeQuery();
                    if ( check_module.next() )
                    {
                     ent_id = check_module.getInt("ENTERPRISE_ID");

                    }

                    if (ent_id  == 0 ) {
                          // Integers are passed as strings; paramTypes_modules marks enterprise_id
                          // and created_by as INTEGER for SQLHelper. STATUS is not in the column
                          // list, so it takes the column default, which is 'N' when
                          // checkTableExist created the table.
                          paramMap.put("enterprise_id",    String.valueOf(enterpriseid));
                        paramMap.put("platform_version", platform_version);
                        paramMap.put("app_version",      app_version);
                        paramMap.put("module_name",      modulename);
                        paramMap.put("created_by",       String.valueOf(createdby));
                        paramMap.put("SOURCE",       sourceinstall);
                        log("executing Modules");
                        sp = SQLHelper.prepareCallableStatement(connection, param_modules, paramTypes_modules,STORED_INSERT_MODULES, paramMap, false);
                        sp.execute();
                        connection.commit();
                    }
                }
                else {
                    // For example, after a full import of module M version 2 with source I, the
                    // row (I, M, 2, enterprise) moves from 'N' to 'Y'. The next findEnterprise
                    // check then stops a rerun of the same version.
                    PreparedStatement  stmt = connection.prepareStatement("update si_install_modules set status='Y' where SOURCE=? and MODULE_NAME=? and app_version=? and enterprise_id=?");
                    stmt.setString(1, sourceinstall);
                    stmt.setString(2, modulename);
                    stmt.setString(3, app_version);
                    stmt.setInt(4, enterpriseid);
                    stmt.executeUpdate();
                    connection.commit();
                }

        }
        catch ( SQLException e )
        {
            log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Records one imported object in SI_OBJECT_VERSION unless a row with the same name, type,
     * enterprise, source and version already exists. Returns "1" when such a row exists and
     * nothing is inserted, otherwise "0", including when the insert itself fails. objectName goes
     * to OBJECT_NAME, objectname1 to OBJECT_TYPE, and objver2 is the text the version is cut from.
     */
    public static String insertVersionRecord (Connection connection, String objectName, String objectname1, String objver2, Clob xmldata )
    {
        String returnvalue                          =  "0";
        ResultSet rs                                = null;
        String objectver                            = null;
        try
        {

            try
            {
                // extract the version that follows ",v" in the version string
                PreparedStatement  stmt = connection.prepareStatement("SELECT SUBSTR(SUBSTR(?, INSTR(?,',v') +3,LENGTH(?)),1,INSTR(SUBSTR(?, INSTR(?,',v') +3,LENGTH(?)),' ')) as result FROM dual");
                // All six placeholders of the version query receive the same string. For example,
                // in "a.xml,v 1.3 tail" the comma is at position 6, so the tail starts at 6+3=9
                // and reads "1.3 tail". The first space there is at position 4, so SUBSTR(...,1,4)
                // yields "1.3 " with the trailing space kept. That exact text is both compared and
                // stored.
                for (int i = 1; i <= 6; i++) {
                    stmt.setString(i, objver2);
                }
                    rs = stmt.executeQuery();
                    if ( rs.next() )
                    {      
                    objectver = rs.getString("result");
                } 
                rs.close();
                stmt.close();
            }
            catch ( SQLException e ) 
            {       
              log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());  
            }
            catch (Exception e)
            {        
            }
            try
            {
                // This is log text only. The check that runs binds all five values as parameters.
                String stroverride  =  "SELECT 1 from si_object_version where object_name='"+objectName+"' and object_type='"+objectname1+"' and enterprise_id="+enterpriseid+" and source='"+sourceinstall+"' and object_version='"+objectver+"'";
                log(stroverride);
                PreparedStatement  stmt  = connection.prepareStatement("SELECT 1 from si_object_version where object_name=? and object_type=? and enterprise_id=? and source=? and object_version=?");
                stmt.setString(1, objectName);
                stmt.setString(2, objectname1);
                stmt.setInt(3, enterpriseid);
                stmt.setString(4, sourceinstall);
                stmt.setString(5, objectver);
                    rs = stmt.executeQuery();
                    if ( rs.next() )
                    {      
                    // The column label of SELECT 1 is "1", so getString("1") reads the literal
                    // back. returnvalue becomes "1" only when a matching row exists, and the
                    // method returns at once without inserting.
                    returnvalue = rs.getString("1");        
                }
                rs.close();
                stmt.close();
                if (returnvalue.equals("1") )
                {
                    return "1";
                }
            } 
            catch ( SQLException e )
            {        
              log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
            }  
            catch (Exception e)
            {
            } 
            // Reset so that a check which failed above still leads to an insert and a return of
            // "0".
            returnvalue = "0";
              // The XML text is built only to go into the log, and it also overwrites default.xml.
              // The row stores the CLOB itself at position 9.
              String inputxml = writeXmlFile(xmldata );
            log(" old xml=> "+inputxml);
            log(STORED_INSERT_OBJECTS);
            CallableStatement sp1         = null;
            sp1 = connection.prepareCall(STORED_INSERT_OBJECTS);
            sp1.setInt(1, enterpriseid);
            // OBJECT_TYPE takes objectname1 and OBJECT_NAME takes objectName, following the
            // placeholder order of STORED_INSERT_OBJECTS rather than the argument order.
            sp1.setString(2, objectname1);
            sp1.setString(3, objectName);
            sp1.setString(4,  objectver);
            sp1.setString(5,  "Import utility Generated");
            sp1.setString(6,  platform_version);
            sp1.setString(7,  app_version);
            sp1.setInt(8,     createdby);
            sp1.setClob(9,    xmldata);
            sp1.setString(10, sourceinstall);
            sp1.setString(11, modulename);
            sp1.execute();        
            sp1.close();
        }
        catch ( SQLException e ) 
        {        
              log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());  
        }  
        catch (Exception e)
        {} 
        return returnvalue;
    }

    /**
     * Cuts the version from objver2 the same way as insertVersionRecord. Then writes objectid into
     * the OBJECT_ID column of every SI_OBJECT_VERSION row matching name, type, enterprise, source
     * and that version, and commits. Always returns "0". SQL errors are logged and other errors
     * discarded.
     */
    public static String updateVersionRecord (Connection connection, String objectName, String objectname1, String objver2,int objectid )
    {
        String returnvalue                          =  "0";
        ResultSet rs                                = null;
        String objectver                            = null;
        try
        {
            try
            {
                // extract the version that follows ",v" in the version string
                PreparedStatement  stmt                = connection.prepareStatement("SELECT SUBSTR(SUBSTR(?, INSTR(?,',v') +3,LENGTH(?)),1,INSTR(SUBSTR(?, INSTR(?,',v') +3,LENGTH(?)),' ')) as result FROM dual");
                for (int i = 1; i <= 6; i++) {
                    stmt.setString(i, objver2);
                }
                rs = stmt.executeQuery();
                if ( rs.next() )
                {
                    objectver = rs.getString("result");
                }
            }
            catch ( SQLException e )
            {
                log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
            }
            catch (Exception e)
            {
            }
            try
            {
                // This is log text only. The update that runs binds all six values; with no
                // matching row it changes nothing and still commits.
                String updatestring = "update  si_object_version set object_id="+objectid +" where object_name='"+objectName+"' and object_type='"+objectname1+"' and enterprise_id="+enterpriseid+" and source='"+sourceinstall+"' and object_version='"+objectver+"'";
                log(updatestring);
                PreparedStatement  stmt = connection.prepareStatement("update  si_object_version set object_id=? where object_name=? and object_type=? and enterprise_id=? and source=? and object_version=?");
                stmt.setInt(1, objectid);
                stmt.setString(2, objectName);
                stmt.setString(3, objectname1);
                stmt.setInt(4, enterpriseid);
                stmt.setString(5, sourceinstall);
                stmt.setString(6, objectver);
                stmt.executeUpdate();
                stmt.close();
                connection.commit();

            }
            catch ( SQLException e )
            {
                log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
            }
            catch (Exception e)
            {
            }
            returnvalue = "0";

        }
        catch (Exception e)
        {

        }
        return returnvalue;
    }

    /**
     * Opens a fresh connection from the static URL, user and password, stores it in the field and
     * returns it. Any exception, or a null connection, ends the process with status 1, so callers
     * never get null back.
     */
    public Connection getDBConenction ()
    {
        // intitlizing the connection
        try {
            dbconnect.dbUrl = dburl;
            dbconnect.dbUser = dbuser;
            dbconnect.dbPasswd = dbpassword;
            connection            = dbconnect.getDbconnection();
        }
        catch ( Exception e ) {
            System.out.println ("Database Conection Error-Failure"+e);
            System.exit(1);
        }
        finally {
            try {
                if (connection == null) {
                    System.out.println("Database Conection Error-Failure");
                    log("Database Conection Error-Failure");
                    System.exit(1);
                }
            } catch (Exception e) {

            }
        }
        return connection;

    }

    /**
     * Stores the settings in the static fields, opens the connection, then runs findEnterprise,
     * which may end the process. findEnterprise sits in the finally block, but every failing path
     * before it calls System.exit first, so it runs only with a non-null connection.
     */
    public ImportDriver(String pathname, String dburl, String dbuser, String dbpassword,String enterprisename)
    {

        // These assign static fields through this. main has already set the same values, and any
        // later instance would overwrite them for all code.
        this.pathname      = pathname;
        this.dburl         = dburl;
        this.dbuser        = dbuser;
        this.dbpassword    = dbpassword;
        this.enterprisename= enterprisename;
        // intitlizing the connection
        try
        {
            dbconnect.dbUrl = this.dburl;
            dbconnect.dbUser = this.dbuser;
            dbconnect.dbPasswd = this.dbpassword;
            connection            = dbconnect.getDbconnection();
        }
        catch ( Exception e ) {
            System.out.println ("Database Conection Error-Failure"+e);
            System.exit(1);
        }
        finally {
            try {
                if (connection == null) {
                    System.out.println("Database Conection Error-Failure");
                    log("Database Conection Error-Failure");
                    System.exit(1);
                }
            } catch (Exception e) {
                System.out.println("Database Conection Error-Failure");
                log("Database Conection Error-Failure");
                System.exit(1);
            }
            findEnterprise(enterprisename, connection);
        }
    }
    /**
     * Runs the whole import. It sorts the collected files by root tag, imports each kind in the
     * fixed order below, finishes with PostImport, and marks the module installed. Each block
     * starts only after the blocks above have finished for every file, so the order of the blocks
     * is the order in which objects reach the database.
     */
    public  void processDriver() {
        // An invalid path ends the process inside collectAllFiles.
        collectAllFiles(new File(pathname));
        nFiles    = allFiles.size();
        // Popping reverses push order. Files from the last subdirectory tree walked come out
        // first, and the root directory's own files come out last.
        while (!allFiles.empty() ) {
            File f    = (File)allFiles.pop();
            // Files are chosen by a case-sensitive ".xml" name suffix. Other files count only in
            // nFiles.
            if(f.isFile() && f.getName().endsWith(".xml") ) {
                String xmlFile = f.getAbsolutePath();
                Document doc = null;
                if ( xmlFile != null ) {
                    // parseSysmtemiXML is inherited. A null document skips sorting, but the file
                    // still counts in nXMLFiles.
                    doc    = parseSysmtemiXML(xmlFile);
                }
                if ( doc != null ) {

                    Element root = doc.getDocumentElement();
                    // Sorting uses only the name of the document's root element. The tags are
                    // tested in two chains; the second starts with a plain if, so a tag from the
                    // first chain is also tested against the second, where none of its names
                    // occur. Each file therefore lands in at most one array. Root tags not named
                    // here are counted but never imported.
                    if ( root.getTagName().equals("APPLICATION_SPEC") ) {
                        applications[nApplications] = f;
                        nApplications++;
                    }
                    else if ( root.getTagName().equals("USER_SPEC") ) {
                        userFiles[nUsers]           = f;
                        nUsers++;
                    }
                    else if ( root.getTagName().equals("LOV_SPEC") ) {
                        lovs[nLovs]                 = f;
                        nLovs++;
                    }
                    else if ( root.getTagName().equals("QS_PARAMETER_SPEC") ) {
                        parameterTypesFiles[nParameterTypes]                 = f;
                        nParameterTypes++;
                    }
                    else if ( root.getTagName().equals("METRIC_GROUP_SPEC") ) {
                        metricgroupFiles[nMetricGroups]                 = f;
                        nMetricGroups++;
                    }
                    else if ( root.getTagName().equals("USER_GROUP_SPEC") ) {
                        usergroupFiles[nUserGroups]                 = f;
                        nUserGroups++;
                    }
                    else if ( root.getTagName().equals("INFOLET_SPEC") ) {
                        infoletFiles[nInfolets]  = f;
                        nInfolets++;
                    }
                    else if ( root.getTagName().equals("REPORT_SPEC") ) {
                        reportFiles[nReports]    = f;
                        nReports++;
                    }
                    else if ( root.getTagName().equals("PUSH_INFOLET_SPEC") ) {
                        pushinfoletFiles[nPushInfolets]= f;
                        nPushInfolets++;
                    }
                    if ( root.getTagName().equals("THRESHOLD") ) {
                        thresholdFiles[nThresholds] = f;
                        nThresholds++;
                    }
                    else if (   root.getTagName().equals("ACTION_SPEC")
                    ||   root.getTagName().equals("RUN_INFOLET_ACTION_SPEC")
                    ||   root.getTagName().equals("EMAIL_ACTION_SPEC")) {
                        actionFiles[nActions]      = f;
                        nActions++;
                    }
                    else if (   root.getTagName().equals("STANDARD_RULE")
                    ||   root.getTagName().equals("ESCALATION_RULE")) {
                        alertFiles[nAlerts]      = f;
                        nAlerts++;
                    }
                    else if (root.getTagName().equals("ORG_LEVEL_SPEC") ) {
                        orglevelsFiles[nOrgLevels]      = f;
                        nOrgLevels++;
                    }
                    else if (root.getTagName().equals("ORG_ENTITY_SPEC") ) {
                        orgentitiesFiles[nOrgEntities]      = f;
                        nOrgEntities++;
                    }
                    else if (root.getTagName().equals("ACTIVITY_SPEC") ) {
                        activitiesFiles[nActivities]      = f;
                        nActivities++;
                    }
                    else if (root.getTagName().equals("ROLE_SPEC") ) {
                        roleactivitiesFiles[nRoleActivities]      = f;
                        nRoleActivities++;
                    }
                    else if (root.getTagName().equals("ORG_ROLE_PAIR_SPEC") ) {
                        orgrolepairsFiles[nOrgRolePairs]      = f;
                        nOrgRolePairs++;
                    }
                    else if (root.getTagName().equals("PROCESS_FLOW_GRAPHICAL") ) {
                        flowgraphicalFiles[nFlowGraphical]      = f;
                        nFlowGraphical++;
                    }
                    else if (root.getTagName().equals("PROCESS_FLOW_LOGICAL") ) {
                        flowlogicalFiles[nFlowLogical]      = f;
                        nFlowLogical++;
                    }
                    else if ( root.getTagName().equals("INFOCENTER_SPEC") ) {
                        infocenterFiles[nInfocenters] = f;
                        nInfocenters++;
                    }
                    else if ( root.getTagName().equals("DASHBOARD_SPEC") ) {
                        dashboardFiles[nDashboards] = f;
                        nDashboards++;
                    }
                }
                nXMLFiles++;
            }
        }

        log("No.of xml File=>"+nXMLFiles);

        //Application import
        System.out.print( " .. "+"Importing Application" + "              ");
        // Files of a kind are imported one at a time. After each file that takes the connection,
        // the connection is closed and replaced through getDBConenction. A failed close is
        // ignored, and a failed reconnect ends the process.
        for ( int i = 0; i < nApplications; i++ ) {
            log("*********************************************************");
            log("Input File Name =>"+applications[i].getAbsolutePath());
            log("Calling the ImportApplication");
            ImportApplication.copyMain( connection, applications[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
           // Per-kind totals come from each import class. The labels before each block are printed
           // with print and no newline.
           ImportApplication.TotalObjectImported();
        //User Import
        for ( int i = 0; i < nUsers; i++ ) {
            log("*********************************************************");
            log("Input File Name =>"+userFiles[i].getAbsolutePath());
            ImportUser.copyMain( connection, userFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        // Here the label is printed after the user loop rather than before it. It still comes
        // directly ahead of the user total.
        System.out.print( " .. "+"Importing Users" + "                    ");
        ImportUser.TotalObjectImported();

        //UserGroup iMport
         System.out.print( " .. "+"Importing User Groups" + "              ");
        for ( int i = 0; i < nUserGroups; i++ ) {
            log("*********************************************************");
            log("Input File Name =>"+usergroupFiles[i].getAbsolutePath());
            ImportUserGroup.copyMain( connection, usergroupFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        ImportUserGroup.TotalObjectImported();
        //Infolets Import
         System.out.print( " .. "+"Importing Infolets" + "                 ");
        // Infolets go through four full passes over the same files: base import, composite,
        // advanced composite, then parameters. Each pass finishes for every infolet file before
        // the next one starts, so later passes run with every base infolet already imported.
        for ( int i = 0; i < nInfolets; i++) {
            log("*********************************************************");
            log("Infolets Are=>"+infoletFiles[i].getAbsolutePath());
            ImportInfolet.copyMain(connection, infoletFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
         for ( int i = 0; i < nInfolets; i++) {
            log("*********************************************************");
            log("Infolets Are=>"+infoletFiles[i].getAbsolutePath());
            ImportInfolet.copyMainforComposite(connection, infoletFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
         for ( int i = 0; i < nInfolets; i++) {
            log("*********************************************************");
            log("Infolets Are=>"+infoletFiles[i].getAbsolutePath());
            ImportInfolet.copyMainforAdvancedComposite(connection, infoletFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
    for ( int i = 0; i < nInfolets; i++) {
            log("*********************************************************");
            log("Infolets Are=>"+infoletFiles[i].getAbsolutePath());
            ImportInfoletParameter.copyMain(connection, infoletFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        ImportInfolet.TotalObjectImported();
        // Report infolet Import
        System.out.print( " .. "+"Importing Reports" + "                  ");
        // Reports are imported once here. Their relations are processed again near the end through
        // processRelatedReports, after every other kind except LOVs and parameter types.
        for ( int i = 0; i < nReports; i++) {
            log("*********************************************************");
            log("Reports Are=>"+reportFiles[i].getAbsolutePath());
            ImportReportInfolet.copyMain(connection, reportFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        ImportReportInfolet.TotalObjectImported();

        // Dashbord Import
        System.out.print( " .. "+"Importing Dashboards" + "               ");
        // Dashboards take two passes: copyMain for every file, then processAssociated for every
        // file.
        for ( int i = 0; i < nDashboards; i++) {
            log("*********************************************************");
            log("Dashboards Are=>"+dashboardFiles[i].getAbsolutePath());
            ImportDashboard.copyMain(connection, dashboardFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }

        for ( int i = 0; i < nDashboards; i++) {
            log("*********************************************************");
            log("Dashboards Are=>"+dashboardFiles[i].getAbsolutePath());
            ImportDashboard.processAssociated(connection, dashboardFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        ImportDashboard.TotalObjectImported();
        // pushinfolets Import
        System.out.print( " .. "+"Importing Push Infolets" + "            ");
        // Push infolets are imported first and their parameters in a second pass. Their report
        // mapping runs later, after the report relation pass.
        for ( int i = 0; i < nPushInfolets; i++) {
            log("*********************************************************");
            log("Push Infolet Are=>"+pushinfoletFiles[i].getAbsolutePath());
            ImportPushInfolet.copyMain(connection, pushinfoletFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        // Import Pushinfolets Parameters
        for ( int i = 0; i < nPushInfolets; i++) {
            log("*********************************************************");
            log("Push Infolets Are=>"+pushinfoletFiles[i].getAbsolutePath());
            ImportPushInfoletParameter.copyMain(connection, pushinfoletFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        ImportPushInfolet.TotalObjectImported();

        // Metric group Import
        System.out.print( " .. "+"Importing Metric groups" + "            ");
        // Metric group import takes no connection argument, yet the shared connection is still
        // reopened after each file.
        for ( int i = 0; i < nMetricGroups; i++) {
            log("*********************************************************");
            log("Metric Group Are=>"+metricgroupFiles[i].getAbsolutePath());
            ImportMetricGroup.copyMain( metricgroupFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }

       ImportMetricGroup.TotalObjectImported();
        // Threshold Import
        System.out.print( " .. "+"Importing Thresholds" + "               ");
        // Thresholds, actions, alerts, org levels and entities, activities, infocenters, roles,
        // org roles and both process flow kinds take only the file path and enterprise name. The
        // connection is not reset between these files.
        for ( int i = 0; i < nThresholds; i++) {
            log("*********************************************************");
            log("Thresholds Are=>"+thresholdFiles[i].getAbsolutePath());
            ImportThreshold.copyMain( thresholdFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportThreshold.TotalObjectImported();
        // Action Import
        System.out.print( " .. "+"Importing Actions" + "                  ");
        for ( int i = 0; i < nActions; i++) {
            log("*********************************************************");
            log("Actions Are=>"+actionFiles[i].getAbsolutePath());
            ImportAction.copyMain( actionFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportAction.TotalObjectImported();
        // Alerts Import
        System.out.print( " .. "+"Importing Alerts" + "                   ");
        for ( int i = 0; i < nAlerts; i++) {
            log("*********************************************************");
            log("Alerts Are=>"+alertFiles[i].getAbsolutePath());
            ImportAlert.copyMain(alertFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportAlert.TotalObjectImported();
        //Org Level Import
        System.out.print( " .. "+"Importing Org Levels" + "               ");
        for ( int i = 0; i < nOrgLevels; i++) {
            log("*********************************************************");
            log("Alerts Are=>"+orglevelsFiles[i].getAbsolutePath());
            ImportOrgLevel.copyMain( orglevelsFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }

        ImportOrgLevel.TotalObjectImported();
        //Org Entity Import
        System.out.print( " .. "+"Importing Org Entities" + "             ");
        for ( int i = 0; i < nOrgEntities; i++) {
            log("*********************************************************");
            log("Org Entities Are=>"+orgentitiesFiles[i].getAbsolutePath());
            ImportOrgEntity.copyMain(  orgentitiesFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }

        ImportOrgEntity.TotalObjectImported();
        //Activtities
        System.out.print( " .. "+"Importing Activities" + "               ");
        for ( int i = 0; i < nActivities; i++) {
            log("*********************************************************");
            log("Activities Are=>"+activitiesFiles[i].getAbsolutePath());
            ImportActivity.copyMain(  activitiesFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportActivity.TotalObjectImported();
        // Infocenter Import
        System.out.print( " .. "+"Importing Infocenter" + "               ");
        // Infocenters take two passes: copyMain for every file, then processSourceInfocenter for
        // every file.
        for ( int i = 0; i < nInfocenters; i++) {
            log("*********************************************************");
            log("Infocenters Are=>"+infocenterFiles[i].getAbsolutePath());
            ImportInfoCenter.copyMain(infocenterFiles[i].getAbsolutePath(), enterprisename);
            log("*********************************************************");
        }
        log("*********************************************************");
        for ( int i = 0; i < nInfocenters; i++) {
            log("*********************************************************");
            log("Infocenters Are=>"+infocenterFiles[i].getAbsolutePath());
            ImportInfoCenter.processSourceInfocenter(infocenterFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportInfoCenter.TotalObjectImported();
        log("*********************************************************");
        // Roles Activities Import
        System.out.print( " .. "+"Importing Roles" + "                    ");
        for ( int i = 0; i < nRoleActivities; i++) {
            log("*********************************************************");
            log("Roles  Are=>"+roleactivitiesFiles[i].getAbsolutePath());
            ImportRoleActivity.copyMain( roleactivitiesFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportRoleActivity.TotalObjectImported();
        // Org Roles Import
        System.out.print( " .. "+"Importing Org Roles" + "                ");
        for ( int i = 0; i < nOrgRolePairs; i++) {
            log("*********************************************************");
            log("Org Roles Are=>"+orgrolepairsFiles[i].getAbsolutePath());
            ImportOrgRole.copyMain(  orgrolepairsFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportOrgRole.TotalObjectImported();
        // Process Flow Graphical Import
        System.out.print( " .. "+"Importing Process Flow Graphical" + "   ");
        for ( int i = 0; i < nFlowGraphical; i++) {
            log("*********************************************************");
            log("Process Flow Graphical Are=>"+flowgraphicalFiles[i].getAbsolutePath());
            ImportProcessFlowGraphical.copyMain( flowgraphicalFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportProcessFlowGraphical.TotalObjectImported();

        // Process Flow Logical Import
        System.out.print( " .. "+"Importing Process Flow Logical" + "     ");
        for ( int i = 0; i < nFlowLogical; i++) {
            log("*********************************************************");
            log("Process Flow Logical Are=>"+flowlogicalFiles[i].getAbsolutePath());
            ImportProcessFlowLogical.copyMain( flowlogicalFiles[i].getAbsolutePath(),enterprisename);
            log("*********************************************************");
        }
        ImportProcessFlowLogical.TotalObjectImported();

        // The label procedure runs once, after infolets, reports, dashboards and the other kinds
        // above are in place, on whatever connection the field holds now.
        processInfoletLabel(connection);

        // Infolet Report Mapping
        for ( int i = 0; i < nReports; i++) {
            // This second report pass runs after every kind above has been imported, so
            // processRelatedReports sees the full set of those objects.
            log("*********************************************************");
            log("Reports Are=>"+reportFiles[i].getAbsolutePath());
            ImportReportInfolet.processRelatedReports(connection, reportFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        // The push infolet report mapping runs only after the report relation pass above has
        // finished for every report file.
        for ( int i = 0; i < nPushInfolets; i++) {
            log("*********************************************************");
            log("Push Infolets Are=>"+pushinfoletFiles[i].getAbsolutePath());
            ImportPushInfoletParameter.copyMainReportMapping(connection, pushinfoletFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }

        // Lovs import
        System.out.print( " .. "+"Importing Lovs" + "                     ");
        // LOVs and then parameter types are imported last among the kinds, after the label and
        // mapping steps, with the same close-and-reopen after each file.
        for ( int i = 0; i < nLovs; i++)
        {
            log("*********************************************************");
            log("Input File Name =>"+lovs[i].getAbsolutePath());
            log("Calling the ImportLovs");
            ImportLovs.copyMain( connection, lovs[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        ImportLovs.TotalObjectImported();
        // Parameter Types Import
        System.out.print( " .. "+"Importing Parameters" + "               ");
        for ( int i = 0; i < nParameterTypes; i++)
        {
            log("*********************************************************");
            log("Input File Name =>"+parameterTypesFiles[i].getAbsolutePath());
            log("Calling the ImportLovs");
            ImportParameters.copyMain( connection, parameterTypesFiles[i].getAbsolutePath(),enterprisename);
            try
            {
                connection.close();
                connection = getDBConenction();
            }
            catch ( Exception e ) {

            }
            log("*********************************************************");
        }
        ImportParameters.TotalObjectImported();
        // PostImport runs before the module row is set to 'Y'. If the process exits anywhere
        // earlier, the row stays 'N', and a rerun of the same version is allowed.
        PostImport(connection);
        insertModuleRecord(connection,"Y");
        System.out.println("Import Utility terminated successfully");

    }



    /**
     * Entry point. args[0] names a properties file supplying pathName, dbUrl, dbUser, dbPasswd,
     * enterpriseName, moduleName, versionNumber and sourceInstall. Only IOException is caught. A
     * missing or unreadable file is logged to the default import_log.txt, since the log name has
     * not been changed yet, and the process exits with status 0.
     */
    public static  void main (String[] args)
    {
        InputStream instream                           = null;
        Properties pros                                = null;

        try {
            pros        = new Properties();
            instream   = new FileInputStream(args[0]);
            pros.load(instream);
            instream.close();
            pathname      =pros.getProperty("pathName");
            dburl         =pros.getProperty("dbUrl");
            dbuser        =pros.getProperty("dbUser");
            dbpassword    =pros.getProperty("dbPasswd");
            enterprisename=pros.getProperty("enterpriseName");
            modulename    =pros.getProperty("moduleName");
            app_version     =pros.getProperty("versionNumber");
            sourceinstall     =pros.getProperty("sourceInstall");

              System.out.println("******************************************************************************");
            System.out.println("SYSTEMi Copyright \u00a9 2000-2004, Example Vendor, Inc. All rights reserved.");
            System.out.println("Platform 3.7");
            System.out.println("welcome to Import Utility");
              System.out.println("******************************************************************************");
              System.out.println("Import Path Name\t  =>"+pathname);
              System.out.println("Database URL \t          =>"+dburl);
              System.out.println("Database User Name \t  =>"+dbuser);
              // The password is shown masked on the console, and it is masked again in the log
              // lines below.
              System.out.println("Database Password  \t  =>"+"********");
              System.out.println("Enterprise name           =>"+enterprisename);
              System.out.println("Module name               =>"+modulename);
              System.out.println("Version No                =>"+app_version);
              System.out.println("sourceInstall             =>"+sourceinstall);
              System.out.println("******************************************************************************");
            if(sourceinstall.equals("I"))
            {
                logfilename =""+modulename +"_Install_Import_log.txt";
            }
            else {
                logfilename =""+modulename +"_Setup_Import_log.txt";
            }


            // The constructor connects, resolves the enterprise and may exit the process.
            // processDriver runs only if the constructor returns.
            ImportDriver driver = new ImportDriver(pathname,dburl,dbuser,dbpassword,enterprisename);
            log("PassArgumnet=>"+pathname);
            log("PassArgumnet=>"+dburl);
            log("PassArgumnet=>"+dbuser);
            log("PassArgumnet=>"+"********");
            log("PassArgumnet=>"+enterprisename);
            driver.processDriver();

        }
        catch(IOException ex) {
            log("I/O Exception.");
            ex.printStackTrace();
            System.exit(0);
        }
    }

    /**
     * Follows the same pattern for SI_INSTALL_MODULES. Returns true when the table exists or was
     * just created, and false, after printing the reason, when the check or creation throws.
     */
    static boolean checkTableExist(Connection connection)
    {
        ResultSet rs                                = null;
        Statement  stmt                             = null;
        CallableStatement  stmt1                    = null;
        try
        {
            stmt = connection.createStatement();
            String sql               = "SELECT 1 FROM dual where exists (select table_name from user_tables where TABLE_NAME='SI_INSTALL_MODULES')";
            rs = stmt.executeQuery(sql);
            while ( rs.next() )
            {
                String value = rs.getString(1);
                if ( value.equals("1") ) {
                    return true;
                }

            }
            // Table missing: create SI_INSTALL_MODULES
            stmt1 = connection.prepareCall("CREATE TABLE SI_INSTALL_MODULES(ENTERPRISE_ID NUMBER,PLATFORM_VERSION  VARCHAR2(100),APP_VERSION  VARCHAR2(100),MODULE_NAME VARCHAR2(50),STATUS VARCHAR(1) DEFAULT 'N',CREATED_BY  NUMBER,CREATION_DATE  DATE,LAST_UPDATED_BY  NUMBER,LAST_UPDATE_DATE  DATE,SOURCE VARCHAR2(1))");
            stmt1.execute();
        }
        catch ( Exception e )
        {
            System.out.println ("Export Function Failed-Creating SI_INSTALL_MODULES");
            System.out.println ("Reason :" +e);
            return false;
        }
        return true;
    }



    /**
     * Calls SI_LABELS_SV.insert_labels with an empty parameter map, since both parameters are
     * outputs. The error code and message are read from positions 1 and 2. Exceptions are only
     * logged, and the import continues.
     */
    private void processInfoletLabel(Connection connection) {
        CallableStatement sp            = null;
        try
        {
            HashMap paramMap            = null;
            paramMap                    = new HashMap();
            int errorCode       = 0;
            String errorMessage = null;
            log("executing parameters");
            sp =
               SQLHelper.prepareCallableStatement(connection, params_labels, paramTypes_labels, STORED_PROC_NAME_LABELS, paramMap, false);
            sp.execute();
            errorCode    = sp.getInt(1);
            errorMessage = sp.getString(2);
        }
        catch ( SQLException e )
        {
            log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
        }
        catch (Exception e)
        {
            log ("EXCEPTION IN EXECUTE=======" +e);
        }
    }

    /**
     * Pushes every regular file under f onto allFiles: a directory's own files first, then each
     * subdirectory depth-first. A null or non-directory root prints a message and exits with
     * status 0. A directory whose listing returns null adds nothing.
     */
    private void collectAllFiles(File f) {

        if (f != null && f.isDirectory() )
        { // get the direct children files first
            File[] direct = f.listFiles();
            if(direct != null)
            {
                // All files of this directory are pushed before any subdirectory is entered. That
                // puts them below every file from deeper levels on the stack.
                for(int i = 0; i < direct.length; i++)
                { if(direct[i].isFile()) allFiles.push(direct[i]); }
                for(int i = 0; i < direct.length; i++)
                { if(direct[i].isDirectory()) collectAllFilesRecursive(direct[i]); }
            }
        }
        else {
            System.out.println("Please provide the valid Path ");

            System.exit( 0 );
        }
    }

    /**
     * Walks subdirectories the same way, except that a non-directory argument is ignored instead
     * of ending the process.
     */
    private void collectAllFilesRecursive(File f) {

        if (f != null && f.isDirectory() )
        { // get the direct children files first
            File[] direct = f.listFiles();
            if(direct != null)
            {
                for(int i = 0; i < direct.length; i++)
                { if(direct[i].isFile()) allFiles.push(direct[i]); }
                for(int i = 0; i < direct.length; i++)
                { if(direct[i].isDirectory()) collectAllFilesRecursive(direct[i]); }
            }
        }
    }

    /**
     * Truncates the log file so it holds only the given line. Any IOException ends the process
     * with status -1.
     */
    private static void cleanLogFile(String msg) {
        try {
            // Create file
            FileOutputStream fout = new FileOutputStream(logfilename, false);
            PrintStream ps = new PrintStream(fout);
            ps.println(msg);
            fout.close();
        } catch (IOException e2) {
            System.err.println("Unable to write to file");
            System.exit(-1);
        }
    }

    /**
     * Appends the message, prefixed by IMPORT>>, as one line. The file is opened and closed on
     * each call, so every line is written out before the next step. An IOException ends the
     * process with status -1.
     */
    public static void log(String msg) {
        try {
            // Append to file
            FileOutputStream fout = new FileOutputStream(logfilename, true);
            msg = "IMPORT>>"+msg;
            PrintStream ps = new PrintStream(fout);
            ps.println(msg);
            fout.close();
        } catch (IOException e) {
            System.err.println("Unable to write to file");
            System.exit(-1);
        }
    }

    /**
     * Pads the count to six characters so that totals line up after the labels printed without
     * newlines, then logs the total. For example, 42 becomes "42" plus four spaces, and 12345 gets
     * one space. Six or more characters get no padding. A negative number counts its minus sign,
     * so -7 gets four spaces.
     */
    public static void TotalObjectImported( int tot) {
        String ref  = tot+"";
        if (ref.length()==1){
            ref  = tot+"     ";
        }
        else if (ref.length()==2)
        {
            ref  = tot+"    ";
        }
        else if (ref.length()==3) {
            ref  = tot+"   ";
        }
        else if (ref.length()==4) {
            ref  = tot+"  ";
        }
        else if (ref.length()==5) {
            ref  = tot+" ";
        }
        else   if (ref.length()==0) {
            ref = tot+"      ";
        }
        System.out.println("  "+ref+" Objects Imported");
        log("Total Imorted=>"+tot);

    }

    /**
     * Runs after all imports. It gives the SYSTEMI user responsibility 30 unless that pair already
     * exists, then turns source ids of 0 into NULL in three tables. Statements run on the
     * connection field while commits go through the parameter; processDriver passes the field, so
     * both are the same connection.
     */
    private void PostImport(Connection connection)
    {
        try {
            int userid= 0;
            Statement  stmt = this.connection.createStatement();
            // userid stays 0 if no SYSTEMI user exists for the enterprise, and 0 is then used in
            // the insert and in the existence test below.
            ResultSet  rs   = stmt.executeQuery( "SELECT USER_ID FROM si_users WHERE user_name='SYSTEMI' and enterprise_id="+enterpriseid+"");
            if (rs.next()) {
                userid = rs.getInt("USER_ID");
            }
            // The INSERT ... SELECT FROM DUAL with the NOT EXISTS filter adds the row only when
            // the user and responsibility 30 are not already paired. Running the import again
            // therefore adds no duplicate. end_date, xml and comments are given '' values.
            String sql = "INSERT INTO si_user_resps(user_id,responsibility_id,start_date,end_date,created_by,creation_date,last_updated_by,last_update_date,xml,comments)  SELECT "+ userid +",30,sysdate,'',"+userid+",sysdate,"+userid+",sysdate,'','' FROM DUAL ";
            String sql1= " WHERE NOT EXISTS (SELECT 1  FROM si_user_resps  WHERE user_id = "+userid+" AND responsibility_id = 30)";
            String sql2 = sql + sql1;
                log(sql2);
            stmt.executeUpdate(sql2);
            connection.commit();
            // Each update runs in its own try and commit, so a failure in one table does not stop
            // the other two. For example, rows with source_report_id 0 become NULL, and rows with
            // any other value are untouched.
            try
            {
                String sqlup = "UPDATE si_user_infocenter_t SET source_infocenter_id=NULL WHERE source_infocenter_id=0";
                Statement  stmt3 = this.connection.createStatement();
                log(sqlup);
                stmt3.executeUpdate(sqlup);
                stmt3.close();
                connection.commit();
            }
            catch ( SQLException e )
            {
                log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
            }
            catch (Exception e) {
                log ("EXCEPTION IN EXECUTE=======" +e);
            }
            try
            {
                String sqlup = "UPDATE si_reports_t SET source_report_id=NULL WHERE source_report_id=0";
                Statement  stmt3 = this.connection.createStatement();
                log(sqlup);
                stmt3.executeUpdate(sqlup);
                stmt3.close();
                connection.commit();
            }
            catch ( SQLException e )
            {
                log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
            }
            catch (Exception e) {
                log ("EXCEPTION IN EXECUTE=======" +e);
            }
            try
            {
                String sqlup = "UPDATE si_dashboards_t SET source_dashboard_id=NULL WHERE source_dashboard_id=0";
                Statement  stmt3 = this.connection.createStatement();
                log(sqlup);
                stmt3.executeUpdate(sqlup);
                stmt3.close();
                connection.commit();
            }
            catch ( SQLException e )
            {
                log ("SQL EXCEPTION IN EXECUTE=======" + e.toString());
            }
            catch (Exception e) {
                log ("EXCEPTION IN EXECUTE=======" +e);
            }

        }
        catch ( SQLException e )
        {      
            log ("SQL EXCEPTION IN EXECUTE in =======" + e.toString());  
        }
        catch (Exception e)
        {            
            log ("EXCEPTION IN EXECUTE=======" +e);  
        }
    }

}
