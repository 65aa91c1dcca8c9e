package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * IupXMLActivity - This class processes the activity details of the activity xml file
 * User is able to Import the Activity XML  and able to uninstall the same and delete
 **/
// this class implements the <code>ObjectImportIf</code> interface
public final class IupXMLActivity extends IupXMLlayer implements ObjectImportIf {
    public static int createdby = 1;
    public static int lastupdatedby = 1;

    // define the variable for process status
    public int process_status = 0;
    
    private static final String CLASS_ID = "IupXMLActivity";

    /**
     * The 18 placeholders match param_activity and paramTypes_activity one to one and in the same
     * order; adding or moving a parameter means changing all three together.
     */
    private static String STORED_PROC_NAME_ACTIVITY = "call si_multiorg_sv.process_activity(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    static String[] param_activity = { "mode", "enterprise_id", "activity_id",
        "activity_name", "activity_short_name",
        "system_level",
        "scope", "infolet_id", "description", "start_date",
        "end_date", "include_all_orgs_at_scope", "created_by",
        "last_updated_by", "xml", "comments", "error_code",
        "error_message" };

    /**
     * Each pair is {SQL type, flag}. The entries flagged 2 are exactly the ones read back after
     * execute: activity_id (3), error_code (17) and error_message (18).
     */
    public static int[][] paramTypes_activity = { { Types.VARCHAR, 0 },
        { Types.INTEGER, 0 }, { Types.INTEGER, 2 },
        { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
        { Types.VARCHAR, 0 },
        { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
        { Types.VARCHAR, 0 }, { Types.DATE, 0 }, { Types.DATE, 0 },
        { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
        { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
        { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
        { Types.VARCHAR, 2 } };

    // define the parameter for object ArrayList
    static String[][] objectListArray =
        {
        { "ByDefault", "IUP-ACTIVITY", "ACTIVITY_DETAILS",
        "Activity Details" } };

    /**
     * This Method Accepts the previous access details and Modified object name and returns the modified element
     * @param conn - database connection previously established
     * @param previous_xml - Previous XML String
     * @param doc - XL parsed document
     * @param newobjectname - Modified name for the object
     * @return modified object Element
     */
    public org.w3c.dom.Element getModifiedObjectElement(Connection conn,
                                                        String previous_xml,
                                                        Document doc,
                                                        String newobjectname) {
        // Passes this class's single object row, so the shared base logic works on
        // ACTIVITY_DETAILS.
        return getBaseModifiedObjectElement(conn, previous_xml, doc,
                                            newobjectname, objectListArray);
    }

    /**
     * Description - This Method is to used to create the Resultant XML file
     * @param conn - database connection is used
     * @param xmlfilename - XML filename
     * @return - Result xml filename
     */
    public String createResultXML(Connection conn, String xmlfilename) {

        PreparedStatement ps = null;
        ResultSet rs1 = null;
        int count = 0;

        String resultxmlfilename = null;
        String objectnametype = "Activity";
        String objecttype = "IUP-ACTIVITY";

        // define the local variables
        Element xmlEle = null;
        String acname = null;
        String actID = null;

        try {
            Document soDoc = createSystemiXML();
            Document doc = parseSysmtemiXML(xmlfilename);

            // To get first Element
            Element rootEle = doc.getDocumentElement();

            // The result document's root gets the same element name as the source root.
            xmlEle = soDoc.createElement(rootEle.getNodeName());

            // To get Result XML file
            resultxmlfilename = getObjectName(rootEle, "RESULT_XML");

            // get the Elemtens
            acname = getObjectName(rootEle, "ACTIVITY_NAME");
            IupXMLlayer.debuglog("IupXMLActivity", "object name" + acname);
            String version_number = getObjectName(rootEle, "VERSION_NUMBER");

            // check the activity id for the given name and enterpriseid
            ConvertData convertdata = new ConvertData();
            int moduleid =
                convertdata.getActivityId(conn, enterpriseid, acname);

            // define the select statemen
            String strSql =
                "SELECT" + "	A.activity_name," +
                "a.activity_short_name," +
                "a.description," + "TO_CHAR(a.start_date,'dd-MON-yyyy') start_date," +
                "TO_CHAR(a.end_date,'dd-MON-yyyy') as end_date," +
                "(SELECT org_hierarchy_name FROM  SI_ORG_HIERARCHY_LEVELS_T  WHERE org_hierarchy_id=a.scope AND ENTERPRISE_ID=a.enterprise_id) SCOPE,"
                + "Si_Iup_Sv.si_xml_get_metric_name(a.infolet_id) as INPUT_FORM,"
                + "a.INCLUDE_ALL_ORGS_AT_SCOPE," +
                "a.SYSTEM_LEVEL," + "a.XML,a.COMMENTS " +
                "FROM   SI_ACTIVITIES_T a" +
                "	WHERE ACTIVITY_NAME=?" +
                " AND enterprise_id=" + enterpriseid + "";

            // print the message in log file
            IupXMLlayer.debuglog("IupXMLActivity", strSql);

            // get the Statement
            ps = SQLHelper.prepareStatement(conn, strSql);

            // Validate the object
            if (ps != null) {
                // Only the activity name is bound. The enterprise id comes from the inherited
                // enterpriseid field, which importObject and uninstallObject set before this runs.
                ps.setString(1, acname);
                // get the resultset
                rs1 = SQLHelper.executeQuery(conn, ps);

                // get the element
                Element eleobject =
                    combineXMLandDatabaseValues(rs1, rootEle, soDoc,
                                                "ACTIVITY_SPEC",
                                                createstringarray(conn,
                                                                  objecttype),
                                                "ACTIVITY_DETAILS",
                                                objecttype, conn);
                // append the child to the parent node
                xmlEle.appendChild(eleobject);
                // close the resultset
                SQLHelper.closeResultSet(rs1);
                // close the statement
                SQLHelper.closeStatement(ps);
            }

            // get the element
            Element lastEle = getUpdatedElement(xmlEle, soDoc);

            // To create Result xml file
            resultxmlfilename = xmlfilename + ".result";

            // The result is always written next to the input: "act.xml" becomes "act.xml.result".
            // This replaces the RESULT_XML value read earlier.
            documentToString(soDoc, lastEle, resultxmlfilename);

        } catch (Exception sqlex) {
            // Failures are logged and not rethrown. The method then returns whatever name was set
            // so far: null if the failure came before RESULT_XML was read.
            errorlog("IupXMLActivity", "Processing  Activity", "createResultXML",
                     sqlex + "");
        } finally {
            try {
                // On success both were already closed above; any exception from closing them again
                // is ignored.
                SQLHelper.closeResultSet(rs1);
                // close the statement
                SQLHelper.closeStatement(ps);
            }

            catch (Exception sqy) {}
        }
        return resultxmlfilename;
    }


    /**
     * This Mehod accepts the Module Name And Displays the Activity information
     * @param conn - database connection
     * @param previous_xml - Previous XML string
     * @param strmodname - Module Name
     * @return ArrayList contains the activity information
     */
    public ArrayList processActivityDetails(Connection conn,
                                            String previous_xml,
                                            String strmodname) {
        // Define the local variable
        ArrayList hashvector = null;
        String resultantxmlname = null;
        Document xmlDoc = null;
        Element rootEle = null;
        int seqno = 0;
        String objecttype = "IUP-ACTIVITY";
        String[][] strobjectarray = null;

        Element eleparent = null;

        // A failure is logged under the name "showExecutionPlan" and null is returned. strmodname
        // is never read.
        try {
            // parse the xml file
            xmlDoc = parseSysmtemiXML(previous_xml);
            // get the Root element fo the Document
            rootEle = xmlDoc.getDocumentElement();

            // define the string array to keeps the key name
            strobjectarray = createstringarray(conn, objecttype);

            //To get the list which holds the xml data
            hashvector =
                getArrayList(rootEle, strobjectarray, "ACTIVITY_DETAILS", conn);

        } catch (Exception exp) {
            // print the error message in the log file
            errorlog("IupXMLActivity", "Processing  Activity",
                     "showExecutionPlan", exp + "");
        }

        return hashvector;
    }

    /**
     * This method accepts the Hashmap and inserts the values in the database for activity
     * @param conn - database connection is used
     * @param inphashmap - Hashap value before coverting into xml
     * @param enterid - Enterpriseid
     * @return activity id is returned
     */
    // method that  processes the Activity Details information that are obtained from xml file
    public int processActivityDetails(Connection conn, HashMap inphashmap,
                                      int enterid) {
        // defeine the local variables
        CallableStatement stmt_SP = null;
        String operationType = "IUP-ACTIVITY";
        String moduleoperation = null;
        int Activityid = 0;

        // Appending "" turns a null operation into the text "null", so the equals checks never
        // throw. Any operation other than INSERT or UPDATE does nothing and leaves the id at 0.
        try {
            // get the operationdetail information
            moduleoperation =
                    getOperationdetails(conn, operationType,
                                        inphashmap.get("IUP_MESSAGE") +
                                        "") +
                    "";
            String strprocmessage = "";
            //check the operation  for the INSERT / UPDATE
            if ( (moduleoperation.equals("INSERT")) || (moduleoperation.equals("UPDATE"))) {
                // create the object
                ConvertData convertdata = new ConvertData();
                //get the date value for start date
                String startdate =
                    convertdata.getDate(conn, inphashmap.get("START_DATE") + "");
                //get the date value for end date
                String enddate =
                    convertdata.getDate(conn, inphashmap.get("END_DATE") + "");
                // get the organization level
                int orgid =
                    convertdata.getOrgLevelId(conn, enterid,
                                              inphashmap.get("SCOPE") + "");
                //create the object for infolet id
                int infid =
                    convertdata.getMetricId(conn, enterid,
                                            inphashmap.get("INPUT_FORM") + "");
                //create the object for activity id
                Activityid =
                        convertdata.getActivityId(conn, enterid,inphashmap.get("ACTIVITY_NAME") + "");
                // get the values for the created by and last updated by
                int createdby = 1;
                int lastupdated_by = 1;

                // Initialize the variable
                HashMap inpparam = new HashMap();

                // assign the values to the parameter for stored procedure

                inpparam.put("mode", moduleoperation);
                // Every value is passed as a String or as the raw map value. The keys must match
                // the names in param_activity.
                inpparam.put("enterprise_id", String.valueOf(enterid));
                inpparam.put("activity_id", String.valueOf(Activityid));
                inpparam.put("activity_name", inphashmap.get("ACTIVITY_NAME"));
                inpparam.put("activity_short_name",
                             inphashmap.get("ACTIVITY_SHORT_NAME"));
                inpparam.put("system_level", inphashmap.get("SYSTEM_LEVEL"));
                inpparam.put("scope", String.valueOf(orgid));
                inpparam.put("infolet_id", String.valueOf(infid));
                inpparam.put("description", inphashmap.get("DESCRIPTION"));
                inpparam.put("start_date", startdate);
                inpparam.put("end_date", enddate);

                inpparam.put("xml", inphashmap.get("XML"));
                inpparam.put("comments", inphashmap.get("COMMENTS"));
                inpparam.put("include_all_orgs_at_scope",
                             inphashmap.get("INCLUDE_ALL_ORGS_AT_SCOPE"));
                inpparam.put("created_by", String.valueOf(createdby));
                inpparam.put("last_updated_by", String.valueOf(lastupdated_by));

                int intErrCod = -1;

                // print the message in the log file
                IupXMLlayer.debuglog("IupXMLActivity",
                                     "executing the procedure for activity");

                stmt_SP =
                        SQLHelper.prepareCallableStatement(conn,
                                                           param_activity,paramTypes_activity,
                                                           STORED_PROC_NAME_ACTIVITY,
                                                           inpparam, true);
                // execute a procedure
                stmt_SP.execute();
                // Positions are 1-based indexes into param_activity: 17 is error_code, 3 is
                // activity_id and 18 is error_message.
                intErrCod = stmt_SP.getInt(17);
                Activityid = stmt_SP.getInt(3);
                IupXMLlayer.debuglog("IupXMLActivity",
                                     "Activity Id=" + Activityid);
                strprocmessage = stmt_SP.getString(18);
                // display the message in the log file
                IupXMLlayer.debuglog("IupXMLActivity",
                                     "error code no.:" + intErrCod);
                // close the prepare call statement
                stmt_SP.close();
                // Any non-zero code rolls back and logs the procedure's message. The id read from
                // position 3 is still the value returned.
                if (intErrCod != 0) {
                    conn.rollback(); //failed
                    errorlog("IupXMLActivity", "Processing  Activity",
                             moduleoperation, strprocmessage + "");
                } else {
                    //success
                    conn.commit();
                }
            }


        } catch (SQLException sqlr) {
            // display the error message in log file
            errorlog("IupXMLActivity", "Processing  Activity", moduleoperation,
                     sqlr +
                     "");
        } catch (Exception exp) {
            // print the error in the log file
            errorlog("IupXMLActivity", "Processing  Activity", moduleoperation,
                     exp + "");
        } finally {
            // stmt_SP is null when no procedure ran; the exception from closing it then, or from
            // closing it a second time, is ignored.
            try {

                // To close the statement
                stmt_SP.close();
            }


            catch (Exception e) {}

        }
        // 0 means the operation was neither INSERT nor UPDATE, or an exception came before
        // position 3 was read. The import and uninstall callers stop on 0.
        return Activityid;
    }

    /**
     * This  Method is to import the resultant  XML  into theSystemI database
     * Through this  User can import the Activity object
     * @param conn - database connection is used
     * @param resultxmlname - resultant XML file name
     * @param enterpriseid - Enterpriseid is used
     * @param created_by - created by id is used
     */
    public void importActivityObject(Connection conn, String resultxmlname,
                                     int enterpriseid, int created_by,
                                     double moduleversion) {
        // Define the local variable
        Element rootEle = null;
        Document xmlDoc = null;
        HashMap inpdata = null;

        String objecttype = "IUP-ACTIVITY";

        // resultxmlname is the source XML. createResultXML writes the ".result" file and returns
        // its name, which is what gets parsed.
        try {
            IupXMLlayer.debuglog("IupXMLActivity",
                                 "Executing the importActivityObject");
            // processing the creation for XML String
            String resultxmlName =
                createResultXML(conn, resultxmlname);

            xmlDoc = parseSysmtemiXML(resultxmlName);
            // To display Root Node
            rootEle = xmlDoc.getDocumentElement();
            // To validate the process is required

            if (checkProcessRequired(rootEle) == false) { // check the process validation
                IupXMLlayer.debuglog("IupXMLActivity",
                                     "Processing Not needed for " + resultxmlname);
                return;
            }

            // define the strobject array
            String strobjecttype = "";

            // initialize the array
            String[][] strobjectarray = null;
            strobjecttype = objecttype;

            // get the data from the string array
            strobjectarray = createstringarray(conn, strobjecttype);

            // To get the Array list
            ArrayList hasharr = getXMLHashMap(rootEle, strobjectarray,"ACTIVITY_DETAILS", conn, objecttype);

            // If the list is empty, inpdata stays null and reading ACTIVITY_NAME below throws. The
            // catch at the end only logs it.
            if (hasharr.size() > 0) {
                // assign the inpdata as map value
                inpdata = (HashMap)hasharr.get(0);
                // if found old key name then chnage the name to new key name
                inpdata = CleanHashmap(inpdata, strobjectarray);
            } // end of the if statement.

            //check the object avaliable for the given key name and enterpriseid
            Iupmoduleversion iupmoduleV = new Iupmoduleversion();
            // Stays 1 for a new activity until the version insert after the procedure assigns one.
            double versionnumber = 1;

            // check the object exists for the key name
            String strObjName = inpdata.get("ACTIVITY_NAME") +"";
            ConvertData convertdata = new ConvertData();
            IupXMLlayer.debuglog("IupXMLActivity",
                                 "Getting the previous status of the object");
            // 0 means no activity of this name exists in the enterprise yet.
            int activityid =convertdata.getActivityId(conn, enterpriseid, strObjName);
            //Store into activity version table, when activity exists
            if (activityid != 0) {
                // For an existing activity, its current configuration is exported and versioned
                // before the procedure overwrites it. Doing this after the procedure would capture
                // the new state instead.
                java.sql.Clob strgoodconfigured_xml =
                    (iupmoduleV.exportGoodConfiguredxml(conn,
                                                        activityid,
                                                        "ACTIVITY",
                                                        enterpriseid));
                versionnumber =iupmoduleV.insertVersionRecord(conn, activityid, strObjName,"Activity", "",strgoodconfigured_xml, created_by,moduleversion);
            }
            IupXMLlayer.debuglog("IupXMLActivity", "Processing the Activity");
            // get the activity Id
            int moduleprc_id = processActivityDetails(conn, inpdata, enterpriseid);
            //Check error handling from process package
            if (moduleprc_id==0)
            {
            	// 0 means the procedure did not run or an exception came before its id was read.
            	// No version record is written then.
            	return;
            }
            // insert the versioning
            if ((activityid==0) && (moduleprc_id != 0) )
            {
           		// For a new activity the version record can only be created after the procedure,
           		// since that is where the id comes from. It has no previous configuration, so it
           		// stores null.
           		versionnumber =
                   		iupmoduleV.insertVersionRecord(conn, moduleprc_id,strObjName, "Activity", "", null, created_by, moduleversion);
            }
            // update the manual version
            IupXMLlayer.debuglog("IupXMLActivity", "Update object version");
            iupmoduleV.updateVersionRecord(conn, created_by, moduleprc_id, versionnumber,"Activity");
            // process_status only moves from 0 to 1; any other value is left as it is.
            if (process_status == 0) {
                process_status = 1;
            }
            
        } catch (Exception exp) {
            errorlog("IupXMLActivity", "Importing  Activity", "Import",
                     exp + "");
        }
    }

    /**
     * In Uninstall mode the Object get uninstalled in  the systemI database
     * @param conn - database connection is used
     * @param resultxmlname - result xml name
     * @param enterpriseid - Enterpriseid is used
     * @param created_by - Created by id is used
     */
    public void uninstallActivityObject(Connection conn, String resultxmlname,
                                        int enterpriseid, int created_by,
                                        double moduleversion) {

        // Define the local variable
        Element rootEle = null;
        Document xmlDoc = null;
        HashMap inpdata = null;

        String objecttype = "IUP-ACTIVITY";

        try {
            // processing the creation for XML String
            String resultxmlName =
                createResultXML(conn, resultxmlname);

            xmlDoc = parseSysmtemiXML(resultxmlName);
            // To display Root Node
            rootEle = xmlDoc.getDocumentElement();
            // define the strobject array
            String strobjecttype = "";

            // initialize the array
            String[][] strobjectarray = null;
            strobjecttype = objecttype;

            // get the data from the string array
            strobjectarray = createstringarray(conn, strobjecttype);

            // To get the Array list
            ArrayList hasharr = getXMLHashMap(rootEle, strobjectarray,
                    "ACTIVITY_DETAILS", conn, objecttype);

            // As in import, an empty list leaves inpdata null, and the ACTIVITY_NAME lookup below
            // throws into the catch.
            if (hasharr.size() > 0) {
                // assign the inpdata as map value
                inpdata = (HashMap)hasharr.get(0);
                // if found old key name then chnage the name to new key name
                inpdata = CleanHashmap(inpdata, strobjectarray);
            } // end of the if statement.

            // Uninstall runs the same procedure path. What it does depends on the IUP_MESSAGE
            // operation in the data; only INSERT or UPDATE yields a non-zero id.
            Iupmoduleversion iupmoduleV = new Iupmoduleversion();

            // check the object exists for the key name
            String strObjName = inpdata.get("ACTIVITY_NAME") + "";
            // get the activity Id
            int moduleprc_id =
                processActivityDetails(conn, inpdata, enterpriseid);

        	// Version records are deleted only when the procedure returned an id.
        	if (moduleprc_id==0)
                return;
            // delete the Object Version
            iupmoduleV.deleteVersionRecord(conn, created_by, moduleprc_id, moduleversion,"Activity");

        } catch (Exception exp) {
            errorlog("IupXMLActivity", "Uninstalling  Activity",
                     "Uninstall", exp + "");
        }

    }


    /**
     * Description : This method is used to delete the object
     * @param conn - database connection is used
     * @param moduleid - Activity Id is used
     * @param enterpriseid - Enterpriseid is used
     * @param created_by - created by id is used
     */
    public void deleteActivityObject(Connection conn, int moduleid,
                                     int enterpriseid, int created_by,
                                     double moduleversion) {
        try {
            // moduleid is an int, so the statement is plain text, e.g. 42 gives "... where
            // activity_id=42".
            String strSql_delete =
                "DELETE FROM si_activities_t where activity_id=" + moduleid +
                "";
            //delete the activity

            IupXMLlayer.debuglog("IupXMLActivity", strSql_delete);

            // execute the update statement
            SQLHelper.executeUpdate(conn, strSql_delete);

            // commit the chagnes  into the database
            conn.commit();
            // create the object for the IUPModuleVersion
            Iupmoduleversion iupmoduleV = new Iupmoduleversion();
            // The row delete is committed before the versions are removed. If this call fails, the
            // activity is gone but its version records remain.
            iupmoduleV.deleteVersionRecord(conn, created_by, moduleid,  moduleversion, "Activity");
        
        } catch (Exception exp) {
            // display the error message
            errorlog("IupXMLActivity", "Uninstalling -Deleting Activity",
                     "Delete", exp + "");
        }
    }

    /**
     * This Method accept the object informaiton and Import the activity object  to SI_ACTIVITY_T table
     * @param conn - database connection is used
     * @param module_id - Module Id is passed 
     * @param objectname - Object name
     * @param object_type - Object type
     * @param object_id - Object Id
     * @param enterpriseid - Enterpriseid is used
     * @param userid - user id is used
     * @param modulebuildno - Module build no is there
     * @param moduleversion - module version is there
     * @return - boolean value
     */
    public boolean importObject(Connection conn, int module_id,
                                String objectname, String object_type,
                                String object_id, int enterpriseid, int userid,
                                double modulebuildno, String moduleversion) {
        // Define the local variable
        boolean boolean_flag = false;
        //define the enterprise id
        this.enterpriseid = enterpriseid;
        // processing the import activity object
        importActivityObject(conn, objectname, enterpriseid, userid,
                             modulebuildno);
        // Always returns false; the outcome shows only in the logs and in process_status.
        // modulebuildno is what importActivityObject receives as its version.
        return boolean_flag;
    }

    /**
     * This Method ::Accept the object informaiton and uninstall the activity object  to SI_ACTIVITY_T table
     * @param conn - database connection is used
     * @param objectname - object name
     * @param object_type - object Type 
     * @param object_id - object id
     * @param enterpriseid - enterpriseid
     * @param userid - userid
     * @param moduleversion - module version is passed
     * @param moduleid - module id is passed
     * @param modulestatus - module status id is passed
     * @param logs - logs are used
     * @param exportbuild_number - export build number
     * @return - boolean value
     */
    public boolean uninstallObject(Connection conn, String objectname,
                                   String object_type, String object_id,
                                   int enterpriseid, int userid,
                                   double moduleversion, String moduleid,
                                   String modulestatus, int logs,
                                   double exportbuild_number) {
        // Define the local variable
        boolean boolean_flag = false;
        //define the enterprise id
        this.enterpriseid = enterpriseid;
        // processing the uninstall activity object
        uninstallActivityObject(conn, objectname, enterpriseid, userid,
                                exportbuild_number);
        // Always returns false. exportbuild_number, not moduleversion, is the version passed on.
        return boolean_flag;
    }

    /**
     * This Method :: accepts the object informaiton and delete the activity object  to SI_ACTIVITY_T table
     * @param conn - database connection
     * @param objectname - object name
     * @param object_type - Object Type
     * @param object_id - object Id
     * @param enterpriseid - enterpriseid
     * @param userid - user id
     * @param moduleversion - Module version 
     * @param moduleid - module id
     * @param modulestatus - module status
     * @param logs - log parameter
     * @param exportbuild_number - export build no
     * @return -boolean value
     */
    public boolean deleteObject(Connection conn, String objectname,
                                String object_type, String object_id,
                                int enterpriseid, int userid,
                                double moduleversion, String moduleid,
                                String modulestatus, int logs,
                                double exportbuild_number) {
        // Define the local variable
        boolean boolean_flag = false;
        //define the enterprise id
        this.enterpriseid = enterpriseid;
        // processing the delete activity object
        deleteActivityObject(conn, logs, enterpriseid, userid,
                             exportbuild_number);
        return boolean_flag;
    }

    /**
     * This Method is used to create the Result XML file
     * @param connection - database connection is used
     * @param xmlFileName - XML file name
     * @param newName - new file name
     * @return - XML file name
     */
    public String createResultXML(Connection connection, String xmlFileName,
                                  String newName) {
        // newName is not used; the result always goes to the input name plus ".result".
        return createResultXML(connection, xmlFileName);
    }

    /**
     * This method gets the Object execution details
     * @param connection - DataBase is connection establiched
     * @param xmlFile - name of the XML fiel
     * @param moduleOperation - Module operation type
     * @return - boolean value
     */

    public boolean getObjectExecutionPlan(Connection connection, String xmlFile,
                                          String moduleOperation) {

        Element documentElement = null;
        boolean boolExecutionPlan = true;

        // Unlike the other entry points, nothing here catches exceptions, so a parse failure
        // reaches the caller.
        documentElement =
                parseSysmtemiXML(createResultXML(connection, xmlFile,
                                                 moduleOperation)).getDocumentElement();

        if (!checkProcessRequired(documentElement))
            boolExecutionPlan = false;
        return boolExecutionPlan;
    }


   public ArrayList showExecutionPlan(Connection connection, String xmlFile,
                                      String moduleOpereation,String objectnametype){
		// The operation argument lands in strmodname, which the called method does not read;
		// objectnametype is not used either.
		return processActivityDetails(connection, xmlFile,moduleOpereation);
	}
    
    
    
}
