/*
 * Imports an enterprise application definition from an XML file into the database, and can also
 * uninstall or delete it. createResultXML merges the source XML with the application's current
 * database row into a result XML written next to the input. importApplicationObject and
 * uninstallApplicationObject reread that result, flatten its APPLICATION_DETAILS section into a
 * map and pass it to processApplicationDetails, which calls a stored procedure to insert or update
 * the row and then commits or rolls back. Version records are written around that call so the
 * earlier configuration is kept. The ObjectImportIf methods at the end set the inherited
 * enterpriseid before delegating, because the result-XML query reads it.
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

/**
 * This class is used to represent methods of Application which are required to importing the object from XML file to database
 * 
 */
//This class create the result Xml 
// input: source Xml file,application name ,version number ,
public final class IupXMLApplication extends IupXMLlayer implements ObjectImportIf 
	{
	public static int createdby                  = 1;				
	public static int lastupdatedby              = 1;		
	public int process_status=0; //0 New 1 Processed
	private static final String CLASS_ID                    = "IupXMLApplication";
	// application API
	private static String STORED_PROC_NAME_APPLICATION      = "call si_app_sv.process_ent_application(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	static String[] param_application                       = {"enterprise_name", "application_id", "application_name", "max_connections","database_url", "db_login", "db_password","property_xml", "database_type", "database_version","lite_agent_name", "vendor_application_id","archive_period_interval","archive_period_interval_type","comments","start_date","end_date","created_by", "last_updated_by","xml", "error_code","error_message"};
	/**
	 * Each pair is {SQL type, mode}; the only entries with mode 2 (application_id, error_code,
	 * error_message) are exactly the positions read back in processApplicationDetails.
	 */
	public static int[][] paramTypes_application             = {{Types.VARCHAR, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 0}, {Types.INTEGER, 0},{Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},{Types.VARCHAR, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.DATE, 0},{Types.DATE, 0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0}, {Types.INTEGER, 2},{Types.VARCHAR, 2}};
	
	/* This method is to return a xml for generating the result Xml in the processing and modifying stages.*/	
	public String createResultXML(Connection con,String fileName)
		{
		Document       xmldoc     = null ;
		String moduleid = "IUP-APPLICATIONS";
		String result       = null ;
		int application_id=0 ;
		String objectid = null;
		PreparedStatement pst = null ;
		ResultSet rs = null ;
		try {
			// A fresh output document is built separately from the parsed input; only this output
			// document is written to disk.
			xmldoc = createSystemiXML();
			Document xmldom = parseSysmtemiXML(fileName);  
			Element de = xmldom.getDocumentElement(); //Root
			Element rne = xmldoc.createElement(de.getNodeName()); //root of the result XML       
			// This RESULT_XML value is replaced by the computed path further down, so it is
			// returned only if an exception occurs in between; a failure before this point returns
			// null.
			result = getObjectName(de,"RESULT_XML");		
			objectid = getObjectName(de,"APPLICATION_NAME");	
			debuglog(CLASS_ID,"object name"+objectid);	
			String versionNo = getObjectName(de,"VERSION_NUMBER");
			ConvertData     objectname  = new ConvertData();	
			
			application_id = objectname.getApplicationId(con,enterpriseid,objectid);			
			
			// The application name is bound as a parameter, but the enterprise id is concatenated
			// from the inherited enterpriseid, so it must be set before this runs. The vendor type
			// and archive type are turned into display names here, and processApplicationDetails
			// turns them back into ids. The aliases match the map keys that method reads.
			String query  = "SELECT\tapp.application_name AS APPLICATION_NAME,(SELECT application_name FROM SI_VENDOR_APPLICATIONS WHERE app.vendor_application_id=vendor_application_id) AS APPLICATION_TYPE,app.database_type AS DATABASE_TYPE,app.database_version AS DATABASE_VERSION,app.database_url AS DATABASE_URL,app.db_login AS DATABASE_LOGIN,app.db_password as DATABASE_PASSWORD,app.PROPERTY_XML,app.max_lite_agent_connections as MAXIMUM_NUMBER_OF_CONNECTIONS,app.lite_agent_name AS LITE_AGENT_NAME,app.archive_period_interval as DEFAULT_ARCHIVE_PERIOD,si_iup_sv.si_xml_get_display_value('ARCHIVE_DISP_IN_TYPE',app.archive_period_interval_type) as ARCHIVE_PERIOD_TYPE,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,to_char(app.end_date,'dd-MON-yyyy') as end_date,app.comments,app.XML FROM\tSI_ENT_APPLICATIONS app WHERE application_NAME=? AND enterprise_id="+enterpriseid+""; 
			pst = SQLHelper.prepareStatement(con,query);
			// If no statement is prepared, no APPLICATION_SPEC child is added and an empty root is
			// still written.
			if (pst!=null) {
				pst.setString(1, objectid);
                rs = SQLHelper.executeQuery(con, pst);
				// The database row and the source element are merged under the module's field
				// definitions, so the result carries both values for each field.
				rne.appendChild(combineXMLandDatabaseValues(rs, de, xmldoc, "APPLICATION_SPEC", createstringarray(con,moduleid),"APPLICATION_DETAILS",moduleid,con));
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pst);
             }        
			// The output path is the input name plus a suffix, e.g. "app.xml" becomes
			// "app.xml.result", and callers parse that file next.
			Element templateelement = getUpdatedElement(rne,xmldoc);	
			result   = fileName+".result";
			documentToString(xmldoc,templateelement,result);
			}
		catch(Exception ex) 
			{
			// Failures are only logged, so callers receive whatever result held at that moment
			// instead of an exception.
			errorlog("IupXMLApplication","Processing - Application","createResultXML",""+ex);
			}
		finally
			{
			 try 
			 	{
				 SQLHelper.closeResultSet(rs);
				 SQLHelper.closeStatement(pst);
				}
			catch(Exception e)
				{
				}
			}
		return result;
		}
		
	/**
	 * Parses an existing result XML and returns the APPLICATION_DETAILS rows for display, or null
	 * if parsing fails.
	 */
	public ArrayList processApplicationDetails(Connection con,String result_xml,String objectid) 
		{
		ArrayList appDetailsArrList = null;
		Document       xmldoc       = null;	
		Element        de			= null; 	
		String moduleid = "IUP-APPLICATIONS";
		try 
			{
			xmldoc       = parseSysmtemiXML(result_xml); 	
			de        = xmldoc.getDocumentElement();
			// This is the same module definition array used when the result XML was built, so the
			// fields read match the ones written.
			String[][] applicationarr = createstringarray(con,moduleid);
            appDetailsArrList = getArrayList(de,applicationarr,"APPLICATION_DETAILS",con);
			}
		catch(Exception ex) 
			{
			errorlog("IupXMLApplication","Processing - Application","showExecutionPlan",""+ex);
			}
		return appDetailsArrList;
		}
	/**
	 * This method creates or updates the application through the stored procedure
	 * when the operation is INSERT or UPDATE.
	 */
	

	public int processApplicationDetails(Connection con,HashMap map,int epid) 
		{
		
		int applicationId = 0;
		CallableStatement cstmt = null;
		String moduleid = "IUP-APPLICATIONS";
		String operation = null;		
		try 
			{
				// String concatenation turns a missing IUP_MESSAGE into the text "null" before the
				// operation lookup.
				operation = ""+getOperationdetails(con,moduleid,""+map.get("IUP_MESSAGE"));	
				// Any operation other than INSERT or UPDATE skips the call and returns 0, which
				// both callers treat as nothing processed and stop.
				if (operation.equals("INSERT") || operation.equals("UPDATE")) {
					ConvertData     objectname  = new ConvertData();
					String enterprisename = objectname.getEnterpriseName(con,epid);
					// The current id, presumably 0 when the name is not yet known, goes into the
					// in/out application_id slot, and the procedure writes the final id back.
					applicationId = objectname.getApplicationId(con,epid,""+map.get("APPLICATION_NAME"));      
					////// Find object name in Database ///// 
					String startdate = objectname.getDate(con,""+map.get("START_DATE"));
					String enddate = objectname.getDate(con,""+map.get("END_DATE"));
					// These calls reverse the display-name conversions done in the createResultXML
					// query, turning lookup text back into ids.
					int archiveTypeId = objectname.getLookups(con,"ARCHIVE_DISP_IN_TYPE",""+map.get("ARCHIVE_PERIOD_TYPE"));
					int applicationTypeId = objectname.getVendorApplicationId(con,epid,""+map.get("APPLICATION_TYPE"));
					int created_by=1;
					int last_updated_by=1;
					 HashMap parameterMap = new HashMap();
					 parameterMap.put("enterprise_name", enterprisename);
					 parameterMap.put("application_id", String.valueOf(applicationId));
					 parameterMap.put("application_name",map.get("APPLICATION_NAME"));
					 parameterMap.put("max_connections",map.get("MAXIMUM_NUMBER_OF_CONNECTIONS"));
					 parameterMap.put("database_url",map.get("DATABASE_URL"));
					 parameterMap.put("db_login",map.get("DATABASE_LOGIN"));
					 parameterMap.put("db_password",map.get("DATABASE_PASSWORD"));
					 parameterMap.put("property_xml",map.get("PROPERTY_XML"));
					 parameterMap.put("database_type",map.get("DATABASE_TYPE"));
					 parameterMap.put("database_version",map.get("DATABASE_VERSION"));
					 parameterMap.put("lite_agent_name",map.get("LITE_AGENT_NAME"));
					 parameterMap.put("vendor_application_id",String.valueOf(applicationTypeId));
					 // String.valueOf turns a missing value into the text "null", whereas the
					 // other entries keep the raw map value, which may be null.
					 parameterMap.put("archive_period_interval", String.valueOf(map.get("DEFAULT_ARCHIVE_PERIOD")));
					 parameterMap.put("archive_period_interval_type",String.valueOf(archiveTypeId));
					 parameterMap.put("comments", map.get("COMMENTS"));
					 parameterMap.put("xml", map.get("XML"));
					 parameterMap.put("created_by", String.valueOf(created_by));
					 parameterMap.put("last_updated_by",String.valueOf(last_updated_by));
					 parameterMap.put("start_date",startdate);
					 parameterMap.put("end_date",enddate);
					 int error_code = 0;
					 String error_message = null;	 
					 debuglog(CLASS_ID,"Executing the Procedure si_app_sv.process_application");
					 cstmt = SQLHelper.prepareCallableStatement(con,param_application,paramTypes_application,STORED_PROC_NAME_APPLICATION,parameterMap,true);
					 cstmt.execute();
					 // Out parameters are read only after execute; the indexes follow the
					 // positions in param_application.
					 error_code = cstmt.getInt(21);
					 // Read whether or not error_code is nonzero; it is reset to 0 below when the
					 // call is rolled back.
					 applicationId = cstmt.getInt(2);
					 debuglog(CLASS_ID,"Application id="+applicationId);
					 error_message = cstmt.getString(22);
					 debuglog(CLASS_ID,"error code no.:"+error_code);
					 cstmt.close();
					 if(error_code != 0)
						{
						// Rollback also discards any other uncommitted work on this connection,
						// not just this call.
						con.rollback();
						applicationId = 0;
						errorlog(CLASS_ID,"Importing - Application",operation,""+error_message);																						
						}
					else
						{												 							 							 							 			 
						con.commit();
						 }		 
				}
				
			}
		catch(SQLException ex) 
			{
			// Every failure path returns 0, the same value as a skipped operation, so callers
			// cannot tell the two apart.
			applicationId = 0;
			errorlog(CLASS_ID,"Importing - Application",operation,""+ex);
			}
		catch(Exception ex) 
			{
			applicationId = 0;
			errorlog(CLASS_ID,"Importing - Application",operation,""+ex);
			}
		finally
			{
			  try 
			 	{
				 cstmt.close();
				}
			catch(Exception er)
				{
				}
			}
		return applicationId;
		}													
	
	/**
	 * This method imports the application described in the given XML file
	 * and records the object version.
	 */
	
	public void importApplicationObject(Connection conn,String xmlFileName,int epid,int transactionId,double transactionverion)
		{
		String result_xml = null;
		String moduleid = "IUP-APPLICATIONS";

		Document       xmldoc       = null;
		Element        de           = null;
        String appName                  = null;
		Iupmoduleversion iVersion = null;
		double objectVersionno = 1.0;			
		int pid = 0;
		ConvertData     objectname  = null;
		int old_app_id = 0;
		HashMap map = null;
		try 
		{
		debuglog(CLASS_ID,"Executing the importApplicationObject");
 		result_xml = createResultXML(conn,xmlFileName);                               // creating result xml
 		xmldoc      = parseSysmtemiXML(result_xml);                               // Parsing the result xml
        de          = xmldoc.getDocumentElement();                          // Document element
        // If the result XML shows nothing to process, the method returns before any version
        // records or database changes are made.
        boolean createRequired = checkProcessRequired(de);
        if(!createRequired)
        	{
        	debuglog(CLASS_ID,"Processing Not needed for "+xmlFileName);
        	return;
        	}
        String [][] applicationarr = createstringarray(conn,moduleid);
		ArrayList appDetailsArrList = getXMLHashMap(de,applicationarr,"APPLICATION_DETAILS",conn,moduleid);
		if (appDetailsArrList.size() > 0  ) {
				// Only the first APPLICATION_DETAILS row is used. With an empty list, map stays
				// null and the next line fails into the catch below.
				map   	= (HashMap) appDetailsArrList.get(0);	
				map   	= CleanHashmap(map,applicationarr);				
		}	
       	iVersion = new Iupmoduleversion();
       	appName=""+map.get("APPLICATION_NAME");
       	objectname  = new ConvertData();
       	debuglog(CLASS_ID,"Getting the previous status of the object");	
       	old_app_id = objectname.getApplicationId(conn,epid,appName);
       	if (old_app_id!=0)
       		{
       		// The existing configuration is exported and stored as a version record before
       		// processApplicationDetails overwrites it, so this order must be kept.
       		objectVersionno = iVersion.insertVersionRecord(conn,old_app_id,appName,"Application","",iVersion.exportGoodConfiguredxml(conn,old_app_id,"APPLICATION",epid),transactionId,transactionverion);
       		}
       	debuglog(CLASS_ID,"Processing the Application");			
		// A 0 result means skipped or failed, so no version record is updated.
		pid = processApplicationDetails(conn,map,epid);			
		if(pid == 0)
			{
			return;	
			}
		// A newly created application has no previous configuration, so its version record is
		// inserted with no XML.
		if (old_app_id==0)
			{
			if (pid !=0)
				{
				objectVersionno = iVersion.insertVersionRecord(conn,pid,appName,"Application","",null,transactionId,transactionverion);
				}
			}
		debuglog(CLASS_ID,"Update object version");
       	// Links the transaction to the version number from whichever insert ran above.
       	iVersion.updateVersionRecord(conn,transactionId,pid,objectVersionno,"Application");
       	if (process_status==0)
			{
			process_status = 1;
			}
		}
		catch(Exception ex) 
			{
			errorlog(CLASS_ID,"Importing - Application","Import",""+ex);
			}
		}
	/**
	 * This method uninstalls the application described in the given XML file
	 * and deletes its version record.
	 */
	public void uninstallApplicationObject(Connection conn,String xmlFileName,int epid,int transactionId,double transactionverion)
		{
		String result_xml = null;
		String moduleid = "IUP-APPLICATIONS";

		Document       xmldoc       = null;
		Element        de           = null;
        String appName                  = null;
		Iupmoduleversion iVersion = null;
		int pid = 0;
		HashMap map = null;
		try 
		{ 		
 		result_xml = createResultXML(conn,xmlFileName);                               // creating result xml
 		xmldoc      = parseSysmtemiXML(result_xml);                               // Parsing the result xml
        de          = xmldoc.getDocumentElement();                          // Document element
        String [][] applicationarr = createstringarray(conn,moduleid);
		ArrayList appDetailsArrList = getXMLHashMap(de,applicationarr,"APPLICATION_DETAILS",conn,moduleid);
		if (appDetailsArrList.size() > 0  ) {
				map   	= (HashMap) appDetailsArrList.get(0);	
				map   	= CleanHashmap(map,applicationarr);				
		}	
       	iVersion = new Iupmoduleversion();
       	appName=""+map.get("APPLICATION_NAME");
		// The same insert/update call as import runs here, so whether anything happens depends on
		// the operation named in the result XML's IUP_MESSAGE.
		pid = processApplicationDetails(conn,map,epid);			
		if(pid == 0)
			{
			return;	
			}
		// The version record is removed only when the call above returned an id.
		iVersion.deleteVersionRecord(conn,transactionId,pid,transactionverion,"Application");
		}
		catch(Exception ex) 
			{
			errorlog(CLASS_ID,"Uninstalling - Application","Uninstall",""+ex);
			}
		}	
	
	public void deleteApplicationObject(Connection conn,int objectvalue,int epid,int transactionId,double transactionverion)
		{
        String query = null;
		Iupmoduleversion iVersion = null;
		try 
		{
         // The row is deleted and committed before the version record is removed, so a failure in
         // that removal leaves the row already gone.
         query = "DELETE FROM si_ent_applications where application_id="+objectvalue+"";             
         debuglog(CLASS_ID,query);
		 SQLHelper.executeUpdate(conn,query);
		 conn.commit();
		 iVersion = new Iupmoduleversion();
		 iVersion.deleteVersionRecord(conn,transactionId,objectvalue,transactionverion,"Application");
		}
		catch(Exception ex) 
			{
			errorlog(CLASS_ID,"Uninstalling -Deleting Application","Delete",""+ex);
			}
		}
	
	public boolean importObject(Connection conn,int impHisTransactionId,String xmlFileName,String objName,String objType,int epid,int transactionId,double transactionverion,String componentName)
		{
		boolean sts = false;
		// enterpriseid must be set first because createResultXML's query builds its WHERE clause
		// from it.
		this.enterpriseid = epid;
		importApplicationObject(conn,xmlFileName,epid,transactionId,transactionverion);
		// sts is never changed, so false is returned whatever the import did; the outcome shows
		// only in the logs.
		return sts;
		}
	public boolean uninstallObject(Connection conn,String xmlFileName,String objName,String objType,int epid,int transactionId,double transactionverion,String componentName,String operationType,int objectvalue,double objectversion)
		{
		boolean sts = false;
		this.enterpriseid = epid;
		// objectversion, not transactionverion, is passed on as the version whose record is
		// deleted.
		uninstallApplicationObject(conn,xmlFileName,epid,transactionId,objectversion);
		return sts;
		}
	public boolean deleteObject(Connection conn,String xmlFileName,String objectPath,String objectName,int epid,int transactionId,double transactionverion,String componentName,String operationType,int objectvalue,double objectversion)
		{
		boolean sts = false;
		this.enterpriseid = epid;
		deleteApplicationObject(conn,objectvalue,epid,transactionId,objectversion);
		return sts;
		}
	/**
	 * The type argument is ignored; this just delegates to the two-argument overload.
	 */
	public String createResultXML(Connection conn,String xmlFileName,String type)
		{
		Connection con = conn;
        String result_xml = null;
		result_xml = createResultXML(con,xmlFileName);
		return result_xml;
		}
	public boolean getObjectExecutionPlan(Connection conn,String xmlFileName,String type )
		{
		boolean importRequire = false;
		Document xmldoc1 = null;
		Element de2 = null;
		// The result XML is rebuilt from the source file on each call, then checked the same way
		// importApplicationObject checks it.
		xmldoc1 = parseSysmtemiXML(createResultXML(conn,xmlFileName));
		de2 = xmldoc1.getDocumentElement();
		importRequire = checkProcessRequired(de2);
		if(importRequire)
			{
			return true;
			}
		else
			{
			return false;
			}
		}
	public ArrayList showExecutionPlan(Connection conn,String result_xml,String object_id,String type)
        {
        return processApplicationDetails(conn,result_xml,object_id);
        }
	
	/**
	 * A single row whose module id and section name match the ones used throughout this class,
	 * passed unchanged to the inherited getBaseModifiedObjectElement.
	 */
	static String[][] objectListArray = {{"ByDefault","IUP-APPLICATIONS","APPLICATION_DETAILS","Application Details"}};
	public Element getModifiedObjectElement(Connection con, String xmlFileName, Document xmldoc, String xmlFolderPath)
		{
		return getBaseModifiedObjectElement(con,xmlFileName,xmldoc,xmlFolderPath,objectListArray);
		}	
	}
