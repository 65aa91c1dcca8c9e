/*
 * Imports, uninstalls and deletes threshold definitions, with the SI_THRESHOLDS table as the
 * store. A threshold's XML file is merged with the row already stored under the same name and
 * enterprise into a ".result" file. That file is read back into a field map, and the fields are
 * sent to the process_threshold stored procedure, which inserts or updates the row. Version
 * records are written around each import and removed on uninstall and delete. The entry points set
 * the inherited enterpriseid first, because createResultXML reads that field rather than taking
 * the enterprise as an argument.
 */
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

public final class IupXMLThreshold extends IupXMLlayer implements ObjectImportIf {
    static String enterprisename = null;

    public static int createdby = 1;
    public static int lastupdatedby = 1;


    /**
     * Twelve placeholders, filled in the order of threshold_infolet.
     */
    private static String STORED_PROC_NAME_THRESHOLDS = "call si_alert_sv.process_threshold(?,?,?,?,?,?,?,?,?,?,?,?)";

    public int process_status = 0;
    private static final String CLASS_ID = "IupXMLThreshold";
    ConvertData convert = new ConvertData();
    /**
     * Parameter names in placeholder order, also used as keys of the map handed to the statement
     * helper. Reads of parameters 1, 11 and 12 after execution match threshold_id, error_code and
     * error_message, the three entries flagged 2 in thresholdTypes_infolet.
     */
    static String[] threshold_infolet = { "threshold_id",
			  "enterprise_name",
			  "threshold_name",
			  "threshold_condition",
			  "start_date",
			  "end_date",
			  "created_by",
			  "last_updated_by",
			  "xml",
			  "comments",
			  "error_code",
			  "error_message" };
    // {java.sql.Types code, parameter direction flag}
    public static int[][] thresholdTypes_infolet = 
	{{Types.INTEGER,2},
	 {Types.VARCHAR,0},
	 {Types.VARCHAR,0},
	 {Types.VARCHAR,0},
	 {Types.DATE,0},
	 {Types.DATE,0},
	 {Types.INTEGER,0},
	 {Types.INTEGER,0},
	 {Types.VARCHAR,0},
	 {Types.VARCHAR,0},
	 {Types.INTEGER,2},
	 {Types.VARCHAR,2}};
    
    
    /**
     * Single-row object list that getModifiedObjectElement passes to the base class.
     */
    static String[][] objectListArray =
    {
	{"ByDefault","IUP-THRESHOLD","THRESHOLD_DETAILS", "Threshold Details"},
	
    };
    
    public Element getModifiedObjectElement(Connection connection , String enterpriseName , Document currentDocument , String xmlinput) {
	 return  getBaseModifiedObjectElement(connection , enterpriseName  , currentDocument , xmlinput ,objectListArray );
    }
    private static String failed_query = "select 1 from dual where 1=2";
    /**
     * Parses the source XML and looks up the stored threshold by THRESHOLD_NAME and the current
     * enterpriseid. It merges the row with the XML under a THRESHOLD element and writes the result
     * to xmlFileName plus ".result", returning that name. If an exception occurs before that name
     * is assigned, the value read from RESULT_XML (or null) is returned instead.
     */
    public String createResultXML(Connection con, String xmlFileName) {
        Element resultRootElement = null, objectElement = null;
        String sqlQuery;
        String resultxml = "Threshold";
        String product = "IUP-THRESHOLD";
        String defaultThresholdName = null;
        String result_xml_file_name = null;
	ResultSet rs=null;
	PreparedStatement pstmt = null;
        try {
            Document document = createSystemiXML();
            Element systemElement =
                parseSysmtemiXML(xmlFileName).getDocumentElement();
            resultRootElement =
                    document.createElement(systemElement.getNodeName());
            result_xml_file_name =
                    getObjectName(systemElement, "RESULT_XML");

            defaultThresholdName =
                    getObjectName(systemElement, "THRESHOLD_NAME");
	    debuglog(CLASS_ID, "object name" + defaultThresholdName);
            getObjectName(systemElement, "VERSION_NUMBER");
	    // Converting Object name to Object id
	    new ConvertData().getThresholdId(con, enterpriseid, defaultThresholdName);
            // Dates come back as dd-MON-yyyy text, and the aliases are the column names the merge
            // step sees.
            sqlQuery =
             "SELECT THRESHOLD_ID,THRESHOLD_NAME, COMMENTS threshold_comments,  TO_CHAR(END_DATE,'dd-MON-yyyy') as  threshold_end_date,  THRESHOLD_CONDITION,XML THRESHOLD_XML,TO_CHAR(START_DATE,'dd-MON-yyyy')  threshold_start_date,APPLICATION_CODE"+                                 " FROM SI_THRESHOLDS WHERE THRESHOLD_name=? AND enterprise_id=?";
	    pstmt=SQLHelper.prepareStatement(con,sqlQuery);
	    // When no statement is prepared, no object element is appended, but the file is still
	    // written from the empty root.
	    if(pstmt!=null) {
		pstmt.setString(1, defaultThresholdName);
		pstmt.setInt(2, enterpriseid);
		rs=SQLHelper.executeQuery(con,pstmt);	
            	objectElement =
                    combineXMLandDatabaseValues(rs, systemElement,
                                                document,
                                                "THRESHOLD",
                                                createstringarray(con,
                                                                  product),
                                                "THRESHOLD_DETAILS", product,con);
		resultRootElement.appendChild(objectElement);
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(pstmt);
	    }	
            resultRootElement = getUpdatedElement(resultRootElement, document);
	    // Replaces the RESULT_XML value, so the output name always derives from the input file
	    // name.
	    result_xml_file_name = xmlFileName + "." + "result";
            documentToString(document, resultRootElement, result_xml_file_name);
        } catch (Exception exe) {
	    errorlog(CLASS_ID , "Processing  Threshold-" , "createResultXML" , "" + exe);
        } finally  {
	    try {
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(pstmt);
	    } catch(Exception ex) {}
	}
        return result_xml_file_name;
    }

    /**
     * Parses the file and returns one field map per THRESHOLD_DETAILS entry, for the execution
     * plan; returns null if parsing or mapping throws.
     */
    public ArrayList
        processThresholdDetails(Connection con, String xmlFileName,
                                 String modifyfile) {
        String product = "IUP-THRESHOLD";
        ArrayList arrayList = null;
        try {
            Element systemElement =
                parseSysmtemiXML(xmlFileName).getDocumentElement();
            // Creating arrayList and getting the values mapped to hashmap
            arrayList =
                    getArrayList(systemElement, createstringarray(con, product),
                                 "THRESHOLD_DETAILS", con);
            return arrayList;

        } catch (Exception exe) {
	    errorlog(CLASS_ID , "Processing  Threshold-" , "showExecutionPlan" , "" + exe);
        }
	return arrayList;
    }

    /* Inserts or updates the threshold through the process_threshold procedure
       and returns the threshold id */
    public int  processThresholdDetails(Connection con, HashMap hashmap , int enterpriseId) {
	// Holds the id found by name; for INSERT and UPDATE it is overwritten by the procedure's first
	// parameter.
	int threshold_id=0;
	CallableStatement cstmt = null;
	String product = "IUP-THRESHOLD";
	int start_date_status=0;

	String operation = null;
	try {
	    // The operation is decided from the IUP_MESSAGE field; anything other than INSERT or
	    // UPDATE skips the procedure and just returns the looked-up id.
	    operation = ""+getOperationdetails(con,product,""+hashmap.get("IUP_MESSAGE"));

	    // String concatenation turns a missing THRESHOLD_NAME into the text "null" rather than a
	    // null argument.
	    threshold_id = convert.getThresholdId( con,enterpriseId,""+hashmap.get("THRESHOLD_NAME"));
	    // Getting the threshold id and threshold details and applying the operation
	    if(operation.equals("INSERT") || operation.equals("UPDATE") ) {
	    	// convert enterprise name from id to name
	    	String thresholdenterprisename = convert.getEnterpriseName(con,enterpriseId);
	    	String thresholdstartdate = convert.getDate( con,""+hashmap.get("THRESHOLD_START_DATE") );
	    	String thresholdenddate = convert.getDate( con,""+hashmap.get("THRESHOLD_END_DATE") );
	    	int thresholdCreatedby   = 1;
	    	int thresholdLastUpdatedby   = 1;
			
	    	HashMap hash = new HashMap();
	    	hash.put(threshold_infolet[0], String.valueOf(threshold_id));
	    	hash.put(threshold_infolet[1], thresholdenterprisename);
	    	hash.put(threshold_infolet[2], hashmap.get("THRESHOLD_NAME"));
		debuglog(CLASS_ID,"THRESHOLD_START_DATE=>"+hashmap.get("THRESHOLD_CONDITION"));
	    	hash.put(threshold_infolet[3], hashmap.get("THRESHOLD_CONDITION"));
	    	hash.put(threshold_infolet[4], thresholdstartdate);
		// UPDATE always sends the end date, and so does INSERT when the converted end date is
		// null.
		if ( operation.equals("INSERT") && thresholdenddate != null ) {
			// On insert the end date is set by a second procedure call after the insert.
			start_date_status=1;
		} else {
	    		hash.put(threshold_infolet[5], thresholdenddate);
		}
	    	hash.put(threshold_infolet[6], String.valueOf(thresholdCreatedby));
	    	hash.put(threshold_infolet[7], String.valueOf(thresholdLastUpdatedby));
	    	hash.put(threshold_infolet[8], hashmap.get("THRESHOLD_XML"));
	   	 hash.put(threshold_infolet[9], hashmap.get("THRESHOLD_COMMENTS"));

		debuglog(CLASS_ID,"Executing the process_threshold procedure");

		cstmt = SQLHelper.prepareCallableStatement(con, threshold_infolet, thresholdTypes_infolet, STORED_PROC_NAME_THRESHOLDS, hash,true);
			cstmt.execute();
			// A non-zero error code rolls back this call only; the message from parameter 12 is
			// logged and processing continues.
			int error_code_no = cstmt.getInt(11);			
			threshold_id=cstmt.getInt(1);			
			debuglog(CLASS_ID,"Generated Threshold Id=>"+threshold_id);
			

			String error_message = cstmt.getString(12);
			debuglog(CLASS_ID,"error code no.:" + error_code_no);
			cstmt.close();
			if (error_code_no != 0) {
		    		con.rollback();
		    		errorlog(CLASS_ID , "Importing  Threshold-" , operation , "" + error_message);
				
				
			} else {
				con.commit();
			}

			// Runs only after an INSERT that had an end date. It resends the same map with the end
			// date added and the id returned by the first call, then commits or rolls back on its
			// own error code.
			if (start_date_status == 1 ) {
				hash.put(threshold_infolet[5], thresholdenddate);
				hash.put(threshold_infolet[0], String.valueOf(threshold_id));
		    	cstmt = SQLHelper.prepareCallableStatement(con, threshold_infolet, thresholdTypes_infolet, STORED_PROC_NAME_THRESHOLDS, hash,true);
				cstmt.execute();
				error_code_no = cstmt.getInt(11);
				threshold_id=cstmt.getInt(1);			
				debuglog(CLASS_ID,"Generated Threshold Id=>"+threshold_id);
			

				error_message = cstmt.getString(12);
				debuglog(CLASS_ID,"error code no.:" + error_code_no);
				cstmt.close();
				if (error_code_no != 0) {
					con.rollback();
					errorlog(CLASS_ID , "Importing  Threshold-" , operation , "" + error_message);
				} else {
					con.commit();
				}
				}
			// Runs whatever error code the procedure returned, and a failure here is logged
			// without undoing the threshold.
			try {
		    		// Updating the application code
				convert.UpdateApplicationCode(con,"SI_thresholds",""+hashmap.get("APPLICATION_CODE"),threshold_id,"THRESHOLD_ID",enterpriseId);
			} catch (Exception exe) {
				errorlog(CLASS_ID , "Importing  Threshold-" , operation , "" + exe);
			}
	
			
	}
	
	} catch (SQLException sqlexp) {
	    // SQL errors are logged and rethrown unchecked, while any other exception is only logged
	    // and the current id is returned.
	    errorlog(CLASS_ID , "Importing  Threshold-" , operation , "" + sqlexp);
	    throw new RuntimeException(sqlexp);
	} catch (Exception exe) {
	    errorlog(CLASS_ID , "Importing  Threshold-" , operation , "" + exe);
	} finally  {
	    try {
		// When no statement was prepared, cstmt is null and the exception from close is swallowed.
		cstmt.close();
	    } catch(Exception ex) {}
	}
	return threshold_id;
    }

    /**
     * Builds the result xml for the given file, reads the threshold values
     * from it and imports the threshold, recording version information.
     **/
    public void importThresholdObject(Connection con, String xml, int enterpriseId, int userId ,
	    double buildno ) {
        String product = "IUP-THRESHOLD";
        int threshold_id = 0;
	HashMap hashmap = null;
        try {
            String sysmtemiXML =
                createResultXML(con, xml);
            Element systemElement =
                parseSysmtemiXML(sysmtemiXML).getDocumentElement();
            // Stops without importing or versioning when the result XML says no processing is
            // required.
            if (!checkProcessRequired(systemElement)) {
	    	debuglog(CLASS_ID,"Processing Not needed for " + xml);
                return;
            }
            String[][] string = createstringarray(con, product);

            // Creating arrayList and getting the values mapped to hashmap
            ArrayList arrayList = getXMLHashMap(systemElement, string, "THRESHOLD_DETAILS", con, product);

	    // With an empty list the map stays null, and the lookup below throws into the catch, which
	    // logs it.
	    if (arrayList.size() > 0) 
		hashmap = CleanHashmap((HashMap)arrayList.get(0),string);

	    Iupmoduleversion versionobj =new Iupmoduleversion();
	    double sourcebuildno=1.0;

            String thresholdName = ""+hashmap.get("THRESHOLD_NAME");

	    // to store the current definition to old version tables.
	    int objectid = new ConvertData().getThresholdId( con,enterpriseId,thresholdName);
	    // An existing threshold has its current definition exported and versioned before being
	    // overwritten. The build number from that record is carried to updateVersionRecord.
	    if (objectid != 0){
		java.sql.Clob newXMLDocument_ID = versionobj.exportGoodConfiguredxml(con,objectid,"THRESHOLD",enterpriseId);
		sourcebuildno = versionobj.insertVersionRecord(con,objectid,thresholdName,"Threshold","",newXMLDocument_ID,userId,buildno);
	    }

	    // process the object
             threshold_id = processThresholdDetails(con,hashmap,enterpriseId);	    

	    // after import the object to repository, store the current definition to old version tables 
	    // when importing the object first time into system.
	    if (objectid == 0 && threshold_id != 0){
		// First import: the version record is created after the insert, with no exported XML, and
		// only when the procedure returned an id.
		sourcebuildno = versionobj.insertVersionRecord(con,threshold_id,thresholdName,"Threshold","",null,userId,buildno);
	    }

	    // store source build number and ID from old version tables to new version tables
            versionobj.updateVersionRecord( con , userId , threshold_id , sourcebuildno , "Threshold" );

            // Only moves from 0 to 1; any other status already set is kept.
            if (this.process_status == 0)
                process_status = 1;
        } catch (Exception exe) {
	    errorlog(CLASS_ID , "Importing  Threshold-" , "Import" , "" + exe);
        }
    }
    /**
     * Builds the result xml for the given file, processes the threshold
     * and removes its version record.
     **/
     public void uninstallThresholdObject(Connection con, String xml, int enterpriseId, int userId,
	     double buildno) {
        String product = "IUP-THRESHOLD";
        int threshold_id = 0;
        HashMap hashmap = null;
        try {
            // Unlike import, processing is not skipped when checkProcessRequired would be false.
            String sysmtemiXML = createResultXML(con, xml);
            Element systemElement = parseSysmtemiXML(sysmtemiXML).getDocumentElement();

            String[][] string = createstringarray(con, product);

            // Creating arrayList and getting the values mapped to hashmap
            ArrayList arrayList = getXMLHashMap(systemElement, string, "THRESHOLD_DETAILS", con, product);

	    if (arrayList.size() > 0) 
		hashmap = CleanHashmap((HashMap)arrayList.get(0),string);

	    Iupmoduleversion versionobj =new Iupmoduleversion();

            String thresholdName = ""+hashmap.get("THRESHOLD_NAME");

             // Whether this inserts, updates or does nothing depends on the operation mapped from
             // the file's IUP_MESSAGE.
             threshold_id = processThresholdDetails(con,hashmap,enterpriseId);

            versionobj.deleteVersionRecord( con , userId , threshold_id , buildno , "Threshold" );

        } catch (Exception exe) {
	    errorlog(CLASS_ID , "Uninstalling  Threshold-" , "Uninstall" , "" + exe);
        }
    }

     public void deleteThresholdObject(Connection con, int threshold_id, int userId, int deleteVersionId,
             double buildno) {
	     
	 try { 
			// The id is an int, so concatenation yields a numeric literal.
			String sqlQuery ="DELETE FROM SI_THRESHOLDS where threshold_id="+threshold_id+"";
			debuglog(CLASS_ID, sqlQuery);
			// Ids of zero or below skip the delete, but the commit and version removal still run.
			if ( threshold_id > 0 ) 
				SQLHelper.executeUpdate(con,sqlQuery);
			con.commit();
	       
	  	// Removing records from the old version tables
		Iupmoduleversion versionobj =new Iupmoduleversion();
		versionobj.deleteVersionRecord( con , deleteVersionId , threshold_id , buildno , "Threshold" );
	 } catch (SQLException sqlexp) {
            errorlog(CLASS_ID , "Uninstalling -Deleting Threshold-" , "Delete" , "" + sqlexp);
        }  catch (Exception exe) {
            errorlog(CLASS_ID , "Uninstalling -Deleting Threshold-" , "Delete" , "" + exe);
        }
     }
     
     /**
      * Sets enterpriseid before importing because createResultXML queries by that field. Always
      * returns false, since errors are only logged.
      */
     public boolean importObject(Connection con,int  installmentId,String xml, String rtpskey,
                String businessparameter,
                int enterpriseId,int userId, double buildno, String org_ent) {
        boolean errorstatus = false;
	 this.enterpriseid=enterpriseId;
        importThresholdObject(con,xml,enterpriseId,userId,buildno);
        return errorstatus;
     }
    /**
     * The resource id is used as the XML file name and sourceId as the user id for the version
     * record.
     */
    public boolean uninstallObject(Connection con, String resourceId, String rtpskey,
                String  businessParameters,int installenterpriseId, int sourceId, double sourcebuildno,
                String org_ent1, String prdFlag, int enterpriseId, double buildno) {
        boolean errorstatus = false;
	this.enterpriseid=installenterpriseId;
        uninstallThresholdObject(con, resourceId, installenterpriseId, sourceId, buildno);
        return errorstatus;
    }
    /**
     * Passes installenterpriseId as the user id and sourceId as the version id to delete.
     */
    public boolean deleteObject(Connection con, String resourceId, String rtpskey,
                                 String businessParameters, int installenterpriseId,int sourceId,
                                 double sourcebuildno, String org_ent, 
                                 String prdFlag, int thres_id, double buildno) {
    boolean errorstatus = false;
    this.enterpriseid=installenterpriseId;
    deleteThresholdObject(con, thres_id, installenterpriseId,sourceId, buildno);
    return errorstatus;
    }

    public String createResultXML(Connection con, String xml, String rtpKey) {
        return createResultXML(con, xml);
    }
	
    /**
     * True when the result XML built from the file calls for processing.
     */
    public boolean getObjectExecutionPlan(Connection con,
                                              String xmlFileName,
                                              String rtpsKey) {
        String resultXML =
            createResultXML(con, xmlFileName);
        Element systemElement =
            parseSysmtemiXML(resultXML).getDocumentElement();
        if (!checkProcessRequired(systemElement))
            return false;
        return true;

    }
	
    public ArrayList showExecutionPlan(Connection con,
                                       String xmlFileName,
                                       String modifyfile, String xml) {
        return processThresholdDetails(con,xmlFileName,modifyfile);
 
    }



}
