/*
 * Builds and applies an import of one user. createResultXML pairs the user, responsibility and
 * profile entries of an import XML file with what the database holds, then writes the merged
 * document to a ".result" file. importUserObject reads that file back to insert, update or delete
 * the user row, its responsibility assignments and its profile values. The user record goes
 * through the si_user_sv stored procedure, described by matching name and type arrays, while child
 * rows use direct SQL on si_user_resps and si_user_profiles. The entry points set the inherited
 * enterpriseid first, because createResultXML reads it; the user id returned by each step feeds
 * the next, and during import a zero id stops the child steps.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Description   :This class implemented Interface ObjectImportIf methods
 */

public final class IupXMLUser extends IupXMLlayer implements ObjectImportIf{

  /**
   * Creator and last-updater ids copied into the profile procedure's created_by and
   * last_updated_by inputs; being static, a change here affects every instance.
   */
  public  static int createdby=1;
  public  static int lastupdatedby=1;
  /**
   * Shared lookup helper that turns names from the XML (user, profile, responsibility, group, time
   * zone, locale) into database ids or codes, and an enterprise id into its name.
   */
  ConvertData convert=new ConvertData();
  /**
   * Set to 1 at the end of importUserObject if it is still 0; an exception caught before that
   * point leaves it unchanged.
   */
  public int process_status=0;
  /**
   * Oracle query that returns no rows, used in place of the lookup queries when the user id is 0
   * so the merge step still gets a result set, just an empty one. It has no placeholder, which is
   * why every bind call is guarded by the same id check.
   */
  private static String failed_query = "select 1 from dual where 1=2"; 
  private static final String CLASS_ID = "IupXMLuser";
  /**
   * Each placeholder is bound by position from param_user, so the first name in that array fills
   * the first placeholder.
   */
  private static String STORED_PROC_NAME_USERS = "call si_user_sv.process_user_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_USERGROUPS = "call si_user_sv.process_user_groups(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_USER_RESP = "call si_user_sv.process_user_resp(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_USER_PROFILES = "call si_user_sv.process_user_profiles(?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_PROFILES = "call si_user_sv.process_profile_pair(?,?,?,?,?,?,?,?,?,?)";

  /**
   * Parameter names for the user procedure: the name at index i is JDBC position i+1, so user_id
   * (index 1) is read back with getInt(2) and error_code (index 25) with getInt(26).
   */
  static String param_user[] = { "enterprise_name", "user_id",
		"user_group_id", "last_name", "middle_initial", "first_name", 
		"email_address", "pager_number", "phone_number",
		"user_name", "password", "timezone", "report_format",
		"start_date", "end_date", "server_generated_charts",
		"location", "infocenter_flag", "default_first_page",
		"electronic_signature", "locale", "created_by",
		"last_updated_by", "comments", "xml", "error_code",
		"error_message" 
		};

	  /**
	   * One {SQL type, flag} pair per entry of param_user, same order and count (27). The entries
	   * flagged 2 are user_id, user_group_id, error_code and error_message, which include every
	   * position read back after the call.
	   */
	  public static int[][] paramTypes_user = {
		{ Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
		{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
		{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 },
		{ Types.DATE, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
		{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
		{ Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };


	  
	/**
	 * The group, responsibility and profile arrays below follow the same convention: each names
	 * array has the same length as its types array, index i maps to position i+1, and the trailing
	 * error_code and error_message entries carry flag 2.
	 */
	static String param_usergroups[] = { "user_group_id", "enterprise_id",
		"enterprise_name", "user_group_name", "description", "start_date",
		"end_date", "created_by", "last_updated_by", "comments", "xml",
	  "locale_id", "override_locale","timezone_id", "error_code", "error_message" };
					
	public static int[][] paramTypes_usergroups = {
	  { Types.INTEGER, 2 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.DATE, 0 },
	 { Types.DATE, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
					
	static String param_userresp[] = {  "user_id", "client_admin",
		"alert_manager", "metric_manager", "task_manager", "dashboards",
		"ond_reports", "process_flow", "data_manager",
		"event_manager", "document_manager", "my_document", "app_admin", "created_by",
		"last_updated_by", "error_code", "error_message" };
					
	public static int[][] paramTypes_userresp = {
	{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
		{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
		{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
					
	 static String param_userprofile[] = { "profile_id", "profile",
		"profile_value", "user_id", "created_by", "last_updated_by",
	  "comments", "xml", "error_code", "error_message" };
					
	 public static int[][] paramTypes_userprofile = { { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
		{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };					
					
	 /**
	  * Used by createProfileId: profile_id (index 1, flag 2) is left out of the input map and read
	  * back as getInt(2), error_code and error_message as positions 9 and 10.
	  */
	 static String param_profile[] = { "profile_name", "profile_id",
		"enterprise_id", "mandatory", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message" };
					
	 public static int[][] paramTypes_profile = { { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },{ Types.VARCHAR, 0 },  { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
			
  
  /**
   * For each PROFILE_SPEC element under objParent, looks up the value the given user holds for
   * that profile name and hands both to combineXMLandDatabaseValues, collecting the returned
   * elements under one USER_PROFILE_DETAILS element. Any exception is logged and the element built
   * so far is returned, so a failure partway leaves the remaining specs out.
   */
  public Element processUserProfileDetails(Connection con,Element objParent,
		    Document doc,int user_id)
  {
	
	
	PreparedStatement pst =null;
	ResultSet rs =null; 
	String sSubString = null;
	String sArray[][] = null;
	
	int recordIndex = 0;
	String key_name = null;
	String query =  " ";
	Element resultXML = null;	
	Node spec_node= null; 
	
	String iup_object= "IUP-USER_PROFILES";
	
	Element result_el = doc.createElement("USER_PROFILE_DETAILS");
	
	try
	{	
		sSubString = null;
		spec_node = null;
		query = null;
		key_name = null;
		pst = null;
		rs = null;
		
		// The column mapping for IUP-USER_PROFILES is fetched once and reused for every spec in
		// the loop.
		sArray = createstringarray(con, iup_object);	
		NodeList nl = objParent.getElementsByTagName("PROFILE_SPEC");
		

		for (int i = 0; i<=nl.getLength()-1; i++)
	    {
		  spec_node = nl.item(i);
		  
		  
		  key_name =getObjectName((Element)spec_node, "PROFILE_NAME");
		  
		  debuglog(CLASS_ID,key_name);
		  
		  query =  null;
		  // The user id is concatenated into the SQL text while the profile name is bound, so the
		  // same text is prepared again on each pass.
		  if (user_id !=0)
		  {
			  query = (new StringBuffer().append("SELECT PROFILE_NAME, PROFILE_VALUE,SIP.MANDATORY_FLAG, SUP.XML,SUP.COMMENTS")
			  .append(" FROM SI_USER_PROFILES SUP, SI_PROFILES SIP")
			  .append(" WHERE sip.profile_id=sup.profile_id and  SUP.USER_ID =").append(user_id)
			  .append(" AND SIP.PROFILE_NAME = ?")).toString();
		  }
		  else
		  {
			  // With user id 0 the empty query stands in, so every spec is merged against no rows.
			  query = failed_query;	
		  }
		   
		   
		  
		  
		  debuglog(CLASS_ID,query);
		  
		  
		  pst = SQLHelper.prepareStatement(con, query);
		  	
		  if(pst != null)
		  {
		  	if (user_id != 0)
		  	{
		  		pst.setString(1, key_name);
		  	}
		  	rs = SQLHelper.executeQuery(con, pst);	
		    	
		    
			  resultXML =combineXMLandDatabaseValues(rs,(Element)spec_node,doc,"PROFILE_SPEC",sArray,"USER_PROFILES",iup_object,con);
			  result_el.appendChild(resultXML);
			  
			  // Closing inside the loop matters because pst and rs are reassigned on the next
			  // pass; the finally block only sees the last pair.
			  SQLHelper.closeResultSet(rs);
			  SQLHelper.closeStatement(pst);
		  }
		  
	    }
	}
	catch(Exception e )
	{
		errorlog(CLASS_ID,"Processing  user PROFILE","Processing",""+e);
	}
	finally	{try{SQLHelper.closeResultSet(rs);SQLHelper.closeStatement(pst);}catch(Exception ex){} }
	return result_el;
  }
  
  
  /**
   * For each RESPONSIBILITY element, builds a USER_RESPONSIBILITY row holding the element's text
   * as CDATA and checks whether the user has that responsibility assigned and currently in effect.
   * The merged element for each is appended to USER_RESPONSIBILITY_DETAILS, which is returned;
   * exceptions are logged and the partial element is returned.
   */
  public Element processUserResponsibilityDetails(Connection con,Element objParent,
		    Document doc,int user_id)
  {
	
	
	PreparedStatement pst =null;
	ResultSet rs =null; 
	String sSubString = null;
	String sArray[][] = null;
	String nodeValues = null;
	int recordIndex = 0;
	String key_name = null;
	String query =  " ";
	Element row=null;	
	Element resultXML = null;	
	Node spec_node= null; 
	Element temp1 = null;
	Element temp2 = null;
	String iup_object= "IUP-USER_RESPS";

	Element result_el = doc.createElement("USER_RESPONSIBILITY_DETAILS");
	Element resp_el = null;
	try
	{	
		sSubString = null;
		spec_node = null;
		query = null;
		key_name = null;
		temp1 = null;
		temp2 = null;
		pst = null;
		rs = null;
		resp_el = doc.createElement("RESPONSIBILITIES");
		
		
		sArray = createstringarray(con, iup_object);	
		NodeList nl = objParent.getElementsByTagName("RESPONSIBILITY");

		for (int i = 0; i<=nl.getLength()-1; i++)
	    {
		  spec_node = nl.item(i);

		  
		  // The node's text serves both as the row's content and as the bound name in the lookup
		  // below.
		  nodeValues =getTheNodeValue(spec_node);
		  row = doc.createElement("USER_RESPONSIBILITY");
		  temp1 = doc.createElement("RESPONSIBILITY");
		  
		  temp1.appendChild(doc.createCDATASection(nodeValues));
	      row.appendChild(temp1);
		  
		  query =  null;
		  if (user_id !=0)
		  {
			  // Only assignments in effect now count: a null START_DATE is treated as yesterday
			  // and a null END_DATE as tomorrow, so an assignment started 10 days ago with no end
			  // matches, while one that ended yesterday does not.
			  query = new StringBuffer().append("SELECT RESPONSIBILITY_NAME AS RESPONSIBILITY ")
			  .append(" FROM SI_RESPS_T WHERE RESPONSIBILITY_NAME = ?")
			  .append(" and responsibility_id IN (SELECT RESPONSIBILITY_ID ")
			  .append("	FROM SI_USER_RESPS ")
			  .append("	WHERE user_id =").append(user_id)
			  .append(" AND NVL(START_DATE, SYSDATE-1) <= SYSDATE AND NVL(END_DATE,SYSDATE+1) > SYSDATE)").toString();	
		  }
		  else
		  {
			  query = failed_query;	
		  }
		  
		  	
		  		  
		  		  
		  debuglog(CLASS_ID,new StringBuffer().append("query").append(query).toString());
		  
		  
		  pst = SQLHelper.prepareStatement(con, query);
		  	
		  if(pst != null)
		  {
		  	if (user_id != 0)
		  	{
		  		pst.setString(1, nodeValues);
		  	}
		  	rs = SQLHelper.executeQuery(con, pst);	
			  // The freshly built row, not the source node, is what gets merged with the query
			  // result.
			  resultXML =combineXMLandDatabaseValues(rs,row,doc,"USER_RESPONSIBILITY",sArray,"USER_RESPONSIBILITY",iup_object,con);
			  result_el.appendChild(resultXML);  
			  SQLHelper.closeResultSet(rs);
			  SQLHelper.closeStatement(pst);
		  }
		  resp_el.appendChild(row);
		  row=null;
		  	  
	    }
		
    
	}
	catch(Exception e )
	{
		errorlog(CLASS_ID,"Processing  user RESPONSIBILITY","Processing",""+e);
	}
	finally	{try{SQLHelper.closeResultSet(rs);SQLHelper.closeStatement(pst);}catch(Exception ex){} }
	return result_el;
  }
   
  
  /**
   * Builds the merged result document for the import file: the user's stored attributes, then
   * responsibilities, then profiles, under a root named like the import root. The document is
   * written to the input name plus ".result" and that name is returned, so users.xml yields
   * users.xml.result. On an exception the error is logged and the name set so far is returned,
   * which may be null.
   */
  public  String createResultXML(Connection con,String sXMLFileName) 
  {  

  	String query =null;
	String objectName =null;
	int i=0;
	String versionNumber ="";
	String objectLabel= "User";
	String iup_object= "IUP-USERS";

	int user_id=0;

	Element row=null;
	Element rootElement=null;
	Element resultXML = null;
	
	Document doc=null;
	String sArray[][]=null;
	String resultFileName =null;	
	PreparedStatement pst =null;
	ResultSet rs =null;	
	
  	try
  	{  
		doc = createSystemiXML();  
		Document userXML =null;
		userXML= parseSysmtemiXML(sXMLFileName);

		// Fetch Document element of the Import XML
		Element objParent = userXML.getDocumentElement();
		// The result root copies the import root's tag name so both files share the same top-level
		// element.
		rootElement = doc.createElement(objParent.getNodeName());

		// Overwritten before the file is written; this value only survives as the return value
		// when an exception occurs in between.
		resultFileName = getObjectName(objParent, "RESULT_XML");
		
		objectName = getObjectName(objParent, "USER_NAME");
		
		debuglog(CLASS_ID,new StringBuffer().append("object name").append(objectName).toString());

		versionNumber = getObjectName(objParent, "VERSION_NUMBER");
		//get user id from database
		user_id=convert.getUserId(con,this.enterpriseid,objectName);

		  //fetching user info
		query = new StringBuffer().append("SELECT SUT.USER_NAME,SUT.PASSWORD,SUT.FIRST_NAME,SUT.MIDDLE_INITIAL,SUT.LAST_NAME,")
		.append("SUT.EMAIL_ADDRESS,SUT.PHONE_NUMBER,SUT.PAGER_NUMBER as PAGER_EMAIL_ADDRESS,SUT.ELECTRONIC_SIGNATURE,")
		.append("SUT.LOCATION,si_iup_sv.SI_XML_GET_LOCALE(locale) AS Locale,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('STARTUP_TYPE',\tNVL(SUT.DEFAULT_FIRST_PAGE,0)) AS DEFAULT_FIRST_PAGE,")
		.append("DECODE(SUT.INFOCENTER_FLAG, 'Y', 'Enable', 'Disable') AS infocenter,")
		.append("TO_CHAR(sut.START_DATE,'dd-MON-yyyy') as START_DATE,to_char(sut.end_date,'dd-MON-yyyy') AS END_DATE,")
		.append("SUT.COMMENTS,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('REPORT_FORMAT', REPORT_FORMAT) AS REPORT_FORMAT,")
		.append("DECODE(SERVER_GENERATED_CHARTS,  'Y',  'Image Chart',  'Applet Chart') AS CHART_FORMAT,")
		.append("si_iup_sv.si_xml_get_timezone(TIMEZONE) AS TIME_ZONE,XML, ")
		.append("    (select  Si_Iup_Sv.si_xml_get_usergroup_name(user_group_id) from SI_USER_GROUP_USERS  where user_id=SUT.user_id) USER_GROUP ") 
		.append(" FROM SI_USERS_T SUT WHERE USER_NAME = ? ")
		.append("AND enterprise_id=").append(this.enterpriseid).append("").toString();
		
		debuglog(CLASS_ID,query);
		
		pst = SQLHelper.prepareStatement(con, query);
			
		if(pst != null)
		{
			// Only the user name is bound; the enterprise id is concatenated into the text from
			// the inherited enterpriseid, so it must be set before this method runs.
			pst.setString(1, objectName);
			rs = SQLHelper.executeQuery(con, pst);	
			// The SELECT converts stored codes into display text (Y becomes Enable and anything
			// else Disable for INFOCENTER, Y becomes Image Chart and anything else Applet Chart,
			// dates as dd-MON-yyyy) so they line up with the XML values;
			// processUserDetailsDBchange maps them back.
			sArray = createstringarray(con, iup_object);	
			resultXML =combineXMLandDatabaseValues(rs,objParent,doc,"USER_SPEC",sArray,"USER_DETAILS",iup_object,con);
			rootElement.appendChild(resultXML);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pst);
		}
			
		
		//Processing user responsibility
		row=processUserResponsibilityDetails(con,objParent,doc,user_id);
		// Both child sections take the id looked up by name; for a user not yet in the database
		// that id is 0 and they merge against empty results.
		rootElement.appendChild(row);
		//processing user profile details
		
		row=processUserProfileDetails(con,objParent,doc,user_id);
		rootElement.appendChild(row);
		
		// The element returned by getUpdatedElement, not rootElement itself, is what gets written.
		row = getUpdatedElement(rootElement, doc);
		resultFileName = new StringBuffer().append(sXMLFileName).append(".result").toString();
		
		//saving out the result xml
		documentToString(doc,row,resultFileName);
	    }
  	catch(Exception e )
    {
	   errorlog(CLASS_ID,"Processing  user","createResultXML",""+e);
    }
	finally{try{SQLHelper.closeResultSet(rs);SQLHelper.closeStatement(pst);}catch(Exception ex){}}
	return resultFileName;
}
  
  
  /**
   * Returns the id of the profile named PROFILE_NAME in hmMaster for the enterprise, creating it
   * through the profile procedure when the lookup gives 0. The creation is committed when
   * error_code is 0 and rolled back otherwise; the value from output position 2 is returned in
   * both cases.
   */
  public int createProfileId(Connection con,HashMap hmMaster, int user_id, int enterprise_id)
  {

	
	CallableStatement cst = null;	
	String name =null;
	String  resultString =null;
	int profile_id =0;
	
	try
	{	 			
		 //get profile id from database for profile
		 profile_id =convert.getProfileId(con,""+hmMaster.get("PROFILE_NAME"),enterprise_id);
	 	 if (profile_id==0)
		 {
			 HashMap input_profile = new HashMap();
			
			 // Only input names are put in the map; profile_id, error_code and error_message are
			 // absent and are read back after execute.
			 input_profile.put(param_profile[0], hmMaster.get("PROFILE_NAME"));
			 input_profile.put(param_profile[2], String.valueOf(enterprise_id)); 
			 input_profile.put(param_profile[3], hmMaster.get("MANDATORY_FLAG"));
			 input_profile.put(param_profile[4], String.valueOf(createdby));
			 input_profile.put(param_profile[5], String.valueOf(lastupdatedby));
			 input_profile.put(param_profile[6], hmMaster.get("XML"));
			 input_profile.put(param_profile[7], hmMaster.get("COMMENTS"));			 
			 
		     debuglog(CLASS_ID,"Executing the Create Profile Procedure");
		     
		     cst = SQLHelper.prepareCallableStatement(con, param_profile, paramTypes_profile,
			     STORED_PROC_NAME_PROFILES, input_profile, false);
			     
			 cst.execute();	
			 // Positions follow param_profile: index 1 profile_id at 2, index 8 error_code at 9,
			 // index 9 error_message at 10.
			 profile_id=cst.getInt(2);
			 int error_code = cst.getInt(9);
		     String error_msg= cst.getString(10);  
		     debuglog(CLASS_ID,new StringBuffer().append("error code no.:").append(error_code).toString());  
			 cst.close();
		     if (error_code != 0)
	         {
		        // Rollback and commit act on the whole connection, so any uncommitted work from
		        // earlier steps on con is undone or committed with this call.
		        con.rollback();
				errorlog(CLASS_ID,new StringBuffer().append("Processing  user profile..").append(hmMaster.get("PROFILE_NAME")).toString(),"Insert",""+error_msg);
			 }
			 else
			 {
			  	con.commit();
			 } 
		 }
	}
	catch(SQLException e )
    {
	   errorlog(CLASS_ID,new StringBuffer().append("Processing  user profile..").append(hmMaster.get("PROFILE_NAME")).toString(),"Insert",""+e);
    }
    catch(Exception e )
    {
	   errorlog(CLASS_ID,new StringBuffer().append("Processing  user profile..").append(hmMaster.get("PROFILE_NAME")).toString(),"Insert",""+e);
    }
	finally{try{cst.close();}catch(Exception ex){}}
	return profile_id;	

  }	
  
   
  /**
   * Applies one profile entry to si_user_profiles by the operation getOperationdetails gives for
   * IUP_MESSAGE: "No Change" only logs, INSERT and UPDATE write PROFILE_VALUE, DELETE removes the
   * row, and any other result does nothing. Each change commits at once, errors are logged, and
   * user_id is returned unchanged so the caller's loop can pass it along.
   */
  public int processUserProfileDetailsDBchange(Connection con,HashMap hmMaster, int enterprise_id,int user_id)
  {
	 
	
	
	PreparedStatement pst =null;
	String query =null;
	String objectName =null;
	int i=0;
	int user_profile_id=0;
	CallableStatement cst = null;
	String iup_object= "IUP-USER_PROFILES";
	ResultSet rs =null;
	String  resultString =null;
	
	
	int profile_id =0;
	int profile_value =0;			 
	 
	 String operation =null;	
	 
  	try
  	{  
		  
		   //getting Iup operation for this object
		 operation =""+getOperationdetails(con,iup_object,""+ hmMaster.get("IUP_MESSAGE"));  
		 
		 
		 // The operation is built by string concatenation, so a null result becomes the text
		 // "null" and matches none of the branches.
		 if(operation.equals("No Change"))
		 {
			 debuglog(CLASS_ID,new StringBuffer().append("operation selected..").append(operation).toString());
		 }
		 else if (operation.equals("INSERT"))
		 {
			    
		 		// A missing profile definition is created first; if the id still comes back 0 the
		 		// row insert is skipped.
		 		profile_id = createProfileId(con,hmMaster,user_id,enterprise_id);
		 			
				int created_by=1;
				int last_updated_by=1;
		 			
				// created_by is written as the literal 1, and start_date and creation_date as
				// sysdate.
				String insert_query = "Insert into si_user_profiles(user_id,profile_id,profile_value,start_date,created_by,creation_date) values(?,?,?,sysdate,1,sysdate)";
		 			
				if (profile_id !=0)
				{
				
		 			
				 debuglog(CLASS_ID,new StringBuffer().append("operation selected..").append(operation).toString());
				debuglog(CLASS_ID,insert_query);
				debuglog(CLASS_ID,new StringBuffer().append("user Id=>").append(user_id).toString());
				debuglog(CLASS_ID,new StringBuffer().append("profile Id=>").append(profile_id).toString());
				cst = con.prepareCall(insert_query);
			
        		cst.setInt(1,user_id);
			    cst.setInt(2,profile_id);
			    // A PROFILE_VALUE key absent from the map is written as the text "null" because of
			    // the concatenation.
			    cst.setString(3,""+ hmMaster.get("PROFILE_VALUE"));

			
	        	cst.execute();
				con.commit();
				cst.close();
				}
		 	
		 }
		 else if (operation.equals("UPDATE"))
		 {
			// checking for require profile id
	        profile_id = createProfileId(con,hmMaster,user_id,enterprise_id);
			
			int created_by=1;
			int last_updated_by=1;

				
			String update_query = "UPDATE si_user_profiles SET PROFILE_VALUE=? WHERE PROFILE_ID=? AND USER_ID=?";
			if (profile_id !=0)
			{
			
			debuglog(CLASS_ID,update_query);
			debuglog(CLASS_ID,new StringBuffer().append("operation selected..").append(operation).toString());
			debuglog(CLASS_ID,new StringBuffer().append("user Id=>").append(user_id).toString());
			debuglog(CLASS_ID,new StringBuffer().append("profile Id=>").append(profile_id).toString());
			cst = con.prepareCall(update_query);
						
        	// Indexes follow the placeholders in update_query (1 PROFILE_VALUE, 2 PROFILE_ID, 3
        	// USER_ID), which is why they are set in reverse order.
        	cst.setInt(3,user_id);
			cst.setInt(2,profile_id);
			cst.setString(1,""+ hmMaster.get("PROFILE_VALUE"));

        	cst.execute();
			con.commit();
			cst.close();
			}
		 }
		 else if (operation.equals("DELETE"))
		  {
			 try
			 {  
		 		// The same create-or-get call is used for DELETE, so a profile name unknown to the
		 		// enterprise is created before a delete that then matches no row.
		 		profile_id = createProfileId(con,hmMaster,user_id,enterprise_id);
			
		 		String delete_query="DELETE FROM  si_user_profiles WHERE PROFILE_ID="+profile_id+" AND USER_ID="+user_id+"";
			
				debuglog(CLASS_ID,"delete  the record from si_user_profiles ...");
				debuglog(CLASS_ID,new StringBuffer().append("query=>").append(delete_query).toString());
				debuglog(CLASS_ID,new StringBuffer().append("user Id=>").append(user_id).toString());
				debuglog(CLASS_ID,new StringBuffer().append("rprofile Id=>").append(profile_id).toString());
				SQLHelper.executeUpdate(con,delete_query);
				con.commit();
			}
			catch(SQLException e )
			{
				errorlog(CLASS_ID,new StringBuffer().append("Processing  user profile..").append(hmMaster.get("PROFILE_VALUE")).toString(),operation,""+e);
			}
			catch(Exception e )
			{
				errorlog(CLASS_ID,new StringBuffer().append("Processing  user profile..").append(hmMaster.get("PROFILE_VALUE")).toString(),operation,""+e);
			}
		}
	}
	catch(SQLException e )
    {
	   errorlog(CLASS_ID,new StringBuffer().append("Processing  user profile..").append(hmMaster.get("PROFILE_VALUE")).toString(),operation,""+e);
    }
    catch(Exception e )
    {
	   errorlog(CLASS_ID,new StringBuffer().append("Processing  user profile..").append(hmMaster.get("PROFILE_VALUE")).toString(),operation,""+e);
    }
	finally{try{cst.close();}catch(Exception ex){}}
	return user_id;
	 
  }	
  
   // **** ArrayList method for Show Execution Plan ****
   public ArrayList processUserDetails(Connection con,String sXMLFileName, String param_btnpressed) 
   {

  
	// Parses the given file and returns getArrayList for the section chosen by param_btnpressed,
	// using the same keys as objectListArray. An unrecognised key leaves the result null, as does
	// an exception, which is logged.
	Element objParent = null;
	ArrayList alReturn =null;
	String iup_object="IUP-USERS";
	
	try
	{
	Document userXML =null;
	userXML= parseSysmtemiXML(sXMLFileName);
	objParent = userXML.getDocumentElement();
			
	if (param_btnpressed.equals("ByDefault")) 
	{ 
		alReturn = getArrayList(objParent,createstringarray(con, iup_object),"USER_DETAILS",con);
			
	}
	 else if (param_btnpressed.equals("userresp")) 
	 {
	  	alReturn = getArrayList(objParent,createstringarray(con, "IUP-USER_RESPS"),"USER_RESPONSIBILITY",con);
	 }
	 else if (param_btnpressed.equals("userprofile")) 
	 {
		  alReturn = getArrayList(objParent,createstringarray(con, "IUP-USER_PROFILES"),"USER_PROFILES",con);
	 }
	}	
	catch(Exception e )
    {
		
		errorlog(CLASS_ID,"Processing  user","showexecutionPlan",""+e);
    }
	
	
	
	
	return alReturn;
	
	
	
  }
  	
    /**
     * Applies one responsibility entry to si_user_resps. INSERT adds an assignment starting now
     * when the name resolves to a nonzero id, DELETE removes the user's rows for that id, and no
     * other operation changes anything. Each change commits at once, errors are logged per record,
     * and user_id is returned as received.
     */
    public int processUserResponsibilityDetailsDBchange(Connection con,HashMap hmChild,int enterprise_id,int user_id)
		  {
			
			CallableStatement cst = null;
			String query =null;
			String error ="";
			int user_profile_id=0;
			int responsibility_id=0;
			String iup_object= "IUP-USER_RESPS";
			 String operation =null; 
			try
				{ 
					
                //getting Iup operation for this object
				operation =""+getOperationdetails(con,iup_object,""+ hmChild.get("IUP_MESSAGE"));  			
					
				if (operation.equals("INSERT"))
				{
						
					 responsibility_id=convert.getResponsibilityId(con,""+hmChild.get("RESPONSIBILITY"));
					
					int created_by=1;
					int last_updated_by=1;
					
				if(responsibility_id !=0)
				{
					try
					{	 
				
							// start_date is sysdate and no end date is set, so the new assignment
							// passes the date test in processUserResponsibilityDetails.
							query = "Insert into si_user_resps(user_id,responsibility_id,start_date,created_by,creation_date) values(?,?,sysdate,1,sysdate)";
							debuglog(CLASS_ID,"Inserting the record into si_user_resps...");
							debuglog(CLASS_ID,new StringBuffer().append("query=>").append(query).toString());
							debuglog(CLASS_ID,new StringBuffer().append("user Id=>").append(user_id).toString());
							debuglog(CLASS_ID,new StringBuffer().append("resp Id=>").append(responsibility_id).toString());
							
						    cst = con.prepareCall(query);
					
							cst.setInt(1,user_id);
					    	cst.setInt(2,responsibility_id);
						
						
					    	cst.execute();
							con.commit();
							cst.close();
					
						}
						
						catch(SQLException e )
						{
							errorlog(CLASS_ID,new StringBuffer().append("Importing  user-Responsibility-").append(hmChild.get("RESPONSIBILITY")).toString(),operation,""+e);
						}
						catch(Exception e )
						{
							errorlog(CLASS_ID,new StringBuffer().append("Importing  user-Responsibility-").append(hmChild.get("RESPONSIBILITY")).toString(),operation,""+e);
						}
				
					}
		 		 
				}// Operation : INSERT ends here	
		 		
		 		

		 		 // delete
				else if(operation.equals("DELETE"))
				{	
					try
					{
						
						// There is no zero check here; the delete runs with whatever id the lookup
						// returns, including 0.
						responsibility_id=convert.getResponsibilityId(con,""+hmChild.get("RESPONSIBILITY"));
	                    query="DELETE FROM si_user_resps WHERE USER_ID="+user_id+" and responsibility_id="+responsibility_id+""+"";
						debuglog(CLASS_ID,"delete  the record from si_user_resps...");
						debuglog(CLASS_ID,new StringBuffer().append("query=>").append(query).toString());
						debuglog(CLASS_ID,new StringBuffer().append("user Id=>").append(user_id).toString());
						debuglog(CLASS_ID,new StringBuffer().append("resp Id=>").append(responsibility_id).toString());
						SQLHelper.executeUpdate(con,query);
						con.commit();
					}
					catch(SQLException e )
    				{
	   						errorlog(CLASS_ID,new StringBuffer().append("Importing  user-Responsibility-").append(hmChild.get("RESPONSIBILITY")).toString(),operation,""+e);
    				}
    				catch(Exception e )
    				{
	   						errorlog(CLASS_ID,new StringBuffer().append("Importing  user-Responsibility-").append(hmChild.get("RESPONSIBILITY")).toString(),operation,""+e);
    				}
			    }
		 
				}
				catch(Exception e )
				{
						errorlog(CLASS_ID,new StringBuffer().append("Importing  user-Responsibility-").append(hmChild.get("RESPONSIBILITY")).toString(),operation,""+e);
					
				}
			 
			finally{try{cst.close();}catch(Exception ex){}}
			return user_id;
			}

		
		

     /**
      * Writes the master user record, first looking up the existing id by USER_NAME. For INSERT or
      * UPDATE it converts the XML display values back to database codes and calls the user
      * procedure, returning the id from output position 2, or 0 on a procedure error. For DELETE
      * it removes the SI_USERS_T row; for any other operation it returns the looked-up id, which
      * is 0 for an unknown user.
      */
     public int processUserDetailsDBchange(Connection con,HashMap hmChild,int enterprise_id)
	 {
		
	    String query =null; 
		CallableStatement cst = null;
		int user_id=0;
		String error ="";
		String iup_object= "IUP-USERS";
		
		int profile_id=0;
		
	     
		 
		 String operation =null;
		 
		try
		{ 
			
			
		//getting Iup operation for this objects
		
		operation =""+getOperationdetails(con,iup_object,""+ hmChild.get("IUP_MESSAGE"));  
		
        // This id goes in as the procedure's user_id input, so a new user is passed as 0 and an
        // existing one by its id.
        user_id=convert.getUserId(con,enterprise_id,""+  hmChild.get("USER_NAME"));	
			   
	    if (operation.equals("INSERT") || operation.equals("UPDATE"))
	    {       
			String enterprisename=convert.getEnterpriseName(con,enterprise_id);	
			
        
            //Date formating
            String start_date = convert.getDate(con, ""+  hmChild.get("START_DATE"));
            // Both dates go through the same converter; a missing key reaches it as the text
            // "null".
            String end_date =  convert.getDate(con, ""+  hmChild.get("END_DATE"));	

			// report format
			int default_startpage = convert.getLookups(con,"REPORT_FORMAT",""+hmChild.get("REPORT_FORMAT"));

        	// user_group_id    
        	int user_group = convert.getUserGroupId(con,enterprise_id,""+hmChild.get("USER_GROUP"));
			// default_first_page	
			int  default_first_page= convert.getLookups(con,"STARTUP_TYPE",""+hmChild.get("DEFAULT_FIRST_PAGE"));
			
			// time_zone		
			int timezone =  convert.getTimeZoneId(con,""+hmChild.get("TIME_ZONE"));
			// chart format
			 String charts=""+hmChild.get("CHART_FORMAT");
			 	
			// The locale text from the XML is replaced by the string getLocaleString returns for
			// it.
			String locale=""+hmChild.get("LOCALE");
						
			//getting locale string 
			locale=convert.getLocaleString(con,locale);
        	
			// Reverse of the DECODE in createResultXML: Image Chart becomes Y and Applet Chart
			// becomes N; any other text is passed through unchanged.
			if (charts.equals("Image Chart"))
	    		charts="Y";
    		else if (charts.equals("Applet Chart"))
	    		charts="N";
    		// infocenter		
    		String infocenter= ""+hmChild.get("INFOCENTER");
    		// Enable becomes Y and Disable becomes N; other text again passes through as is.
    		if (infocenter.equals("Enable"))
 	   			infocenter="Y";
    		else if (infocenter.equals("Disable"))
       			infocenter="N";
    		
    		int created_by=1;
    		int last_updated_by=1;

			
				// Keys come from param_user so the helper can bind each value to its position;
				// error_code and error_message (indexes 25 and 26) are not set and are read back
				// instead.
				HashMap input_user = new HashMap();
				// enterprise_name
				input_user.put(param_user[0], enterprisename);
				// user_id
				input_user.put(param_user[1], String.valueOf(user_id)); 
				// user_group
				input_user.put(param_user[2], String.valueOf(user_group));
				// last_name			 
				input_user.put(param_user[3], hmChild.get("LAST_NAME"));
				// middle_initial
				input_user.put(param_user[4], hmChild.get("MIDDLE_INITIAL"));
				  // first_name
				 input_user.put(param_user[5], hmChild.get("FIRST_NAME"));
				// email_address
				 input_user.put(param_user[6], hmChild.get("EMAIL_ADDRESS"));
				// pager_number
				 input_user.put(param_user[7], hmChild.get("PAGER_EMAIL_ADDRESS"));
				// phone_number
				 input_user.put(param_user[8], hmChild.get("PHONE_NUMBER"));
				// user_name
				 input_user.put(param_user[9], hmChild.get("USER_NAME"));
				 // password
                 input_user.put(param_user[10], hmChild.get("PASSWORD"));
				// timezone
				 input_user.put(param_user[11], String.valueOf(timezone));
				 // report format
				 input_user.put(param_user[12], String.valueOf(default_startpage));
				// start date
				 input_user.put(param_user[13], start_date);
				 // end date
				 input_user.put(param_user[14], end_date);
				 // server_generated_charts
				 input_user.put(param_user[15], charts);
				 // location
				  debuglog(CLASS_ID,new StringBuffer().append("location==>").append(hmChild.get("LOCATION")).toString());
				  
				 input_user.put(param_user[16], hmChild.get("LOCATION"));								 
				 // infocenter
				 input_user.put(param_user[17], infocenter);
				 // default_first_page
				 input_user.put(param_user[18], String.valueOf(default_first_page));
				 // electronic_signature
				 input_user.put(param_user[19], hmChild.get("ELECTRONIC_SIGNATURE"));
                 // locale
				 input_user.put(param_user[20], locale);
				 
				 // created_by
				 input_user.put(param_user[21], String.valueOf(created_by));
				 // last_updated_by
				 input_user.put(param_user[22], String.valueOf(last_updated_by));
				 // xml
				 input_user.put(param_user[24], hmChild.get("XML"));
				// comments
				 input_user.put(param_user[23], hmChild.get("COMMENTS"));
				 
				
				debuglog(CLASS_ID,"Executing the si_user_sv.process_user() ");
				
				
				
				 cst = SQLHelper.prepareCallableStatement(con, param_user, paramTypes_user,
				 STORED_PROC_NAME_USERS, input_user, true);
				 
				 cst.execute();	
				
				// error_code is param_user[25], hence position 26, and error_message follows at
				// 27.
				int error_code = cst.getInt(26);
				// The output at position 2 replaces the looked-up id, so a newly created user
				// comes back with the id the procedure returns.
				user_id = cst.getInt(2);
				debuglog(CLASS_ID,new StringBuffer().append("Generated User Id=>").append(user_id).toString());
				String error_msg= cst.getString(27);
		        debuglog(CLASS_ID,new StringBuffer().append("error code no.:").append(error_code).toString());
				cst.close();
				if (error_code != 0)
			    {
				
					     
		            con.rollback();
					errorlog(CLASS_ID,"Importing  user",operation,""+error_msg);
			    	// A failed insert or update returns user id 0, for which the import skips the
			    	// responsibility and profile steps that follow.
			    	user_id = 0;
			
				}
				else
			    {
				    con.commit();
			    }
				
            
				
		 		}
				// delete
				else if(operation.equals("DELETE"))
				{	
					try
					{		user_id=convert.getUserId(con,enterprise_id,""+  hmChild.get("USER_NAME"));		
							// Only SI_USERS_T is deleted here; the returned id stays the looked-up
							// one, so the caller's responsibility and profile loops still run.
							query = "DELETE FROM SI_USERS_T WHERE USER_ID="+user_id+"";
							Statement st= con.createStatement();
							try { st.executeUpdate(query); } finally { st.close(); }
							con.commit();
					}
					catch(SQLException e )
    				{
	   						errorlog(CLASS_ID,"Importing  user",operation,""+e);
    				}
    				catch(Exception e )
    				{
	   						errorlog(CLASS_ID,"Importing  user",operation,""+e);
    				}

					
				}
				
		
				  
	    }
		       
					
		catch(Exception e )
    	{
			errorlog(CLASS_ID,"Importing  user",operation,""+e);
    	}
		finally
		{
			try{cst.close();}catch(Exception ex){}
		}
		
		
		
		return user_id;	
}
		
	
	/**
	 * Runs one import: regenerates the result file from sXMLFileName, parses it, and stops early
	 * when checkProcessRequired says no processing is needed. It then writes the user record,
	 * keeps version history around that write, applies each responsibility and profile entry, and
	 * updates the version record. Any exception is logged and ends the import at that point.
	 */
	public void importUserObject(Connection con,String sXMLFileName,int enterpriseId,int version_id,double prev_version) 
	{
		double version_no=1.0;

		int user_id=0;
		int recordIndex=0;
		HashMap hmChild=null;
		HashMap hmMaster=null;		

		String iup_object ="IUP-USERS";
	
		try
		{ 
		String child_tagname="";
		
		Document userXML =null;
		String sArray1[][] =null;
		// The comparison document is rebuilt here, so the entries read below come from the merge
		// just made against the current database.
		userXML= parseSysmtemiXML(createResultXML(con,sXMLFileName));
		
			// Fetch Document element of the Import XML
		Element objParent = userXML.getDocumentElement();

			if(!checkProcessRequired(objParent))
			{
			   debuglog(CLASS_ID,new StringBuffer().append("Processing Not needed for ").append(sXMLFileName).toString()) ;
			  return; 
			}
			
         
		   sArray1 = createstringarray(con, iup_object);  
		   child_tagname="USER_DETAILS";
	

		  ArrayList xmlhashmapList = getXMLHashMap(objParent, sArray1, child_tagname, con, iup_object);
		  // Only the first USER_DETAILS record is used; if the list is empty hmMaster stays null
		  // and the USER_NAME lookup below throws, which the catch logs, ending the import.
		  if (xmlhashmapList.size()>0)
		 {
		    hmMaster = (HashMap) xmlhashmapList.get(0);
		    hmMaster=CleanHashmap(hmMaster,sArray1);
			
		 }
		 
		Iupmoduleversion iupversion =new Iupmoduleversion();
        
		// Looked up before the write so an existing user (nonzero id) can be told apart from a new
		// one.
		user_id=convert.getUserId(con,enterpriseId,""+hmMaster.get("USER_NAME"));
		
		// existing user: keep a version record of its current configuration
		if (user_id!=0)
			version_no=iupversion.insertVersionRecord(con,user_id,""+hmMaster.get("USER_NAME"),"User","",iupversion.exportGoodConfiguredxml(con,user_id,"USER",enterpriseId),version_id,prev_version);
		
			// Kept so the version record for a new user is written only after the procedure
			// created it; a failed create returns 0 and writes none.
			int existing_user_id = user_id;
			user_id =processUserDetailsDBchange(con, hmMaster, enterpriseId);
			
			 
		if (existing_user_id==0)
		{
			// newly created user: create the version record
			if (user_id !=0)
			{
			  version_no=iupversion.insertVersionRecord(con,user_id,""+hmMaster.get("USER_NAME"),"User","",null,version_id,prev_version);
			}
		}
		

		  
		sArray1 = createstringarray(con, "IUP-USER_RESPS");  
		child_tagname="USER_RESPONSIBILITY";
		xmlhashmapList = getXMLHashMap(objParent, sArray1, child_tagname, con, "IUP-USER_RESPS");

		// Because the child methods return the id unchanged, this check in practice skips the
		// whole loop only when the user write returned 0.
		for (recordIndex =0; user_id!=0 && recordIndex<=(xmlhashmapList.size()-1) ;recordIndex++)
		 {
		    hmChild = (HashMap) xmlhashmapList.get(recordIndex);
		    hmChild=CleanHashmap(hmChild,sArray1);
			user_id =processUserResponsibilityDetailsDBchange(con, hmChild, enterpriseId,user_id);
		 }
		 
		
		sArray1 = createstringarray(con, "IUP-USER_PROFILES");  
		child_tagname="USER_PROFILES";
		xmlhashmapList = getXMLHashMap(objParent, sArray1, child_tagname, con, "IUP-USER_PROFILES");

		for (recordIndex =0; user_id!=0 && recordIndex<=(xmlhashmapList.size()-1) ;recordIndex++)
		 {
		    hmChild = (HashMap) xmlhashmapList.get(recordIndex);
		    hmChild=CleanHashmap(hmChild,sArray1);
			user_id =processUserProfileDetailsDBchange(con, hmChild, enterpriseId,user_id);
		 }
		
		// Runs even when user_id is 0; version_no is 1.0 unless one of the insertVersionRecord
		// calls set it.
		iupversion.updateVersionRecord(con,version_id,user_id,version_no,"User");
		
		// Only moves from 0 to 1; a nonzero value set elsewhere is kept.
		if (process_status==0)
		 process_status=1;
		
	
	}	
	catch(Exception e )
    {
		errorlog(CLASS_ID,"Importing  user","Import",""+e);
    }
			
				
	}				  
	

	/**
	 * Reapplies a user from the given file with the same steps as importUserObject, but without
	 * the checkProcessRequired guard or new version records, and with child loops that run
	 * whatever id is returned. It finishes by deleting the version record for prev_version_no;
	 * exceptions are logged and stop the remaining steps.
	 */
	public void uninstallUserObject(Connection con,String sXMLFileName,int enterprise_id,int version_id,double prev_version_no)
	{
		int user_id=0;
		int recordIndex=0;
		HashMap hmChild=null;
		HashMap hmMaster=null;		

		String iup_object ="IUP-USERS";
	
	try
	{ 
		
	debuglog(CLASS_ID,"started to uninstall the object to previous version");
	
	Document userXML =null;
	String sArray1[][] =null;
	userXML= parseSysmtemiXML(createResultXML(con,sXMLFileName));
	String child_tagname="USER_DETAILS";
	// Fetch Document element of the Import XML
	Element objParent = userXML.getDocumentElement();
         
		sArray1 = createstringarray(con, iup_object);  
	


		  ArrayList xmlhashmapList = getXMLHashMap(objParent, sArray1, child_tagname, con, iup_object);
		  if (xmlhashmapList.size()>0)
		 {
		    hmMaster = (HashMap) xmlhashmapList.get(0);
		    hmMaster=CleanHashmap(hmMaster,sArray1);
			
		 }
		 
		Iupmoduleversion iupversion =new Iupmoduleversion();
        
		user_id=convert.getUserId(con,enterprise_id,""+hmMaster.get("USER_NAME"));
		
		user_id =processUserDetailsDBchange(con, hmMaster, enterprise_id);
			
		sArray1 = createstringarray(con, "IUP-USER_RESPS");  
		child_tagname="USER_RESPONSIBILITY";
		xmlhashmapList = getXMLHashMap(objParent, sArray1, child_tagname, con, "IUP-USER_RESPS");

		// No user_id guard here, so entries are applied even when the user write returned 0.
		for (recordIndex =0; recordIndex<=(xmlhashmapList.size()-1) ;recordIndex++)
		 {
		    hmChild = (HashMap) xmlhashmapList.get(recordIndex);
		    hmChild=CleanHashmap(hmChild,sArray1);
			user_id =processUserResponsibilityDetailsDBchange(con, hmChild, enterprise_id,user_id);
		 }
		 
		sArray1 = createstringarray(con, "IUP-USER_PROFILES");  
		child_tagname="USER_PROFILES";
		xmlhashmapList = getXMLHashMap(objParent, sArray1, child_tagname, con, "IUP-USER_PROFILES");

		for (recordIndex =0; recordIndex<=(xmlhashmapList.size()-1) ;recordIndex++)
		 {
		    hmChild = (HashMap) xmlhashmapList.get(recordIndex);
		    hmChild=CleanHashmap(hmChild,sArray1);
			user_id =processUserProfileDetailsDBchange(con, hmChild, enterprise_id,user_id);
		 }
	  
		 iupversion.deleteVersionRecord(con,version_id,user_id,prev_version_no,"User");
	 
	}
	catch(Exception e )
    {
			errorlog(CLASS_ID,"Uninstalling  user","Uninstall",""+e);
    }

	}	
	
	
	/**
	 * Removes a user by id from si_users_t, si_user_resps and si_user_profiles, commits once after
	 * all three, then deletes its version record. If any delete throws, the commit and the version
	 * step are skipped and the error is logged.
	 */
	public void deleteUserObject(Connection con,int object_id,int enterprise_id,int version_id,double prev_version_no) 
	{ 
	
	
		try
		{ 
			
			debuglog(CLASS_ID,"Started to delete the objectfrom current enterprsie");
			
			String query = new StringBuffer().append("DELETE FROM si_users_t where user_id=").append(object_id).append("").toString();
			debuglog(CLASS_ID,query);
			SQLHelper.executeUpdate(con,query);
		
			query = new StringBuffer().append("DELETE FROM si_user_resps where user_id=").append(object_id).append("").toString();
			debuglog(CLASS_ID,query);
			SQLHelper.executeUpdate(con,query);	
            
			query = new StringBuffer().append("DELETE FROM si_user_profiles where user_id=").append(object_id).append("").toString();
			debuglog(CLASS_ID,query);
			SQLHelper.executeUpdate(con,query);
			
			
			con.commit();	
			Iupmoduleversion versionObj =new Iupmoduleversion();
			versionObj.deleteVersionRecord(con,version_id,object_id,prev_version_no,"User");
		}
		catch(SQLException e )
		{
	   		errorlog(CLASS_ID,"Uninstalling -Deleting user","Delete",""+e);
		}
		catch(Exception e )
		{
	   		errorlog(CLASS_ID,"Uninstalling -Deleting user","Delete",""+e);
		
		}
			    
	}
	
	/**
	 * Stores enterprise_id in the inherited enterpriseid before importing, since createResultXML
	 * reads it; returns false whatever the outcome, as flag_import is never changed.
	 */
	public boolean importObject(Connection con,int object_id,String sXMLFileName,String object_name,String object_Type,int enterprise_id,int version_id,double version_no,String import_type)
	{
		boolean flag_import =false;
		this.enterpriseid=enterprise_id;
		importUserObject(con,sXMLFileName,enterprise_id,version_id,version_no);
		return flag_import;
	}
	/**
	 * Same order as importObject: set enterpriseid, delegate, then return false.
	 */
	public boolean uninstallObject(Connection con,String sXMLFileName,String object_name_in_file,String object_type,int enterprise_id,int version_id,double version_no, String object_name_in_enterprise,String object_type_in_enterprise,int object_id_in_enterprise,double prev_version_no)
	{
		boolean flag_status =false;
		this.enterpriseid=enterprise_id;
		uninstallUserObject(con,sXMLFileName,enterprise_id,version_id,prev_version_no);
		return flag_status;
	}
	
	/**
	 * The user is identified by object_id_in_enterprise alone; the name arguments play no part,
	 * and the result is false.
	 */
	public boolean deleteObject(Connection con,String object_name,String object_type_in_file,String import_type,int enterprise_id,int version_id,double version_no, String object_name_in_enterprise,String object_type_in_enterprise,int object_id_in_enterprise,double prev_version_no)
	{
		boolean flag_status =false;		
		this.enterpriseid=enterprise_id;
		deleteUserObject(con,object_id_in_enterprise,enterprise_id,version_id,prev_version_no);
		return flag_status;		
	}
	
	/**
	 * Delegates to the two-argument version, so objectName has no effect on the file produced.
	 */
	public String createResultXML(Connection con,String sXMLFileName,String objectName) 
	{
		String result= null;
		result = createResultXML(con,sXMLFileName);
		return result;
	}
	
   /**
    * Rows of {button key, IUP object, XML tag, label} for the three sections; the keys match those
    * processUserDetails branches on.
    */
   static String objectListArray [][] = {
	
		{"ByDefault","IUP-USERS","USER_DETAILS","User Details"},{"userresp","IUP-USER_RESPS",
   "USER_RESPONSIBILITY","Responsibilities"},{"userprofile","IUP-USER_PROFILES","USER_PROFILES","User Profiles"}};
	
	
   
		/**
		 * Passing objectListArray lets the shared base method cover the user, responsibility and
		 * profile sections.
		 */
		public Element getModifiedObjectElement(Connection con, String objectName, Document doc, String sXMLFileName)
		{
			return getBaseModifiedObjectElement(con,objectName,doc, sXMLFileName,objectListArray);
		}
  
    /**
     * Reports whether an import would do anything, using the same checkProcessRequired test as
     * importUserObject; building the check writes the .result file as a side effect.
     */
    public boolean getObjectExecutionPlan(Connection con,String sXMLFileName, String objectName) 
	{
		
		boolean flag = false;

		Document userXML= parseSysmtemiXML(createResultXML(con,sXMLFileName));
		Element objParent = userXML.getDocumentElement();
		
		if(!checkProcessRequired(objParent))
		{
       				return flag;
		}
		else
		{
			return true;	    
		}
		
    }
  
   // **** ArrayList method for Show Execution Plan ****
   public ArrayList showExecutionPlan(Connection con,String sXMLFileName, String objectName,String oNameinFile ) 
   {
		// objectName is passed on as the button key, so callers must supply ByDefault, userresp or
		// userprofile to get a list.
		ArrayList al = null;	
		al = processUserDetails(con,sXMLFileName, objectName);
        return al;
	}
     

	 
}
