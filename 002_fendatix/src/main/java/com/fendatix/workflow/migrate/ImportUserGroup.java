/*
 * Imports one user group from an XML export into the database through stored procedures, then
 * attaches its responsibilities, profiles and member users. copyMain builds an instance for a file
 * and calls processuser, which parses the file and passes the document to processuserdetails. A
 * nonzero group id adds one to the static nSuccess tally, which TotalObjectImported reports.
 * processuserdetails first reads the flat top-level fields, turns dates, time zone and locale into
 * database values through lookup queries, records a version entry, and renames any group of the
 * same name before creating the new one. The group is committed before the later sections run, and
 * each later procedure call is committed or rolled back on its own by its returned error code, so
 * a failure there does not undo the group.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds the path of one XML file. The parameter tables, procedure call strings and
 * success counter are static, so every instance shares them.
 */
public 	class ImportUserGroup extends SystemiParser {
	protected static final String CLASS_ID 	= "usergroup"; 
    /**
     * Set only by the constructor. When it is null, processuser skips parsing and returns 0.
     */
    private String XML_filename = null;
    /**
     * Each call string has one placeholder per entry in its matching name array: 16 here, then 17,
     * 10, 10 and 9 below.
     */
    private static String STORED_PROC_NAME_USERGROUPS="call si_user_sv.process_user_groups(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_USER_GROUP_RESP="call si_user_sv.process_user_group_resps(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_USER_GROUP_PROFILES="call si_user_sv.process_user_group_profiles(?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_PROFILES="call si_user_sv.process_profile_pair(?,?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_USER_GROUP_USER="call si_user_sv.process_user_grp_users(?,?,?,?,?,?,?,?,?)";
    
    /**
     * Counts the copyMain runs that produced a nonzero group id, across all instances. Nothing
     * here resets it, and TotalObjectImported passes the running total on.
     */
    public static int nSuccess=0;
    
	/**
	 * Names of the group procedure's parameters, in placeholder order. The parameters map built in
	 * processuserdetails uses these same strings as keys. Positions read back after the call are 1
	 * (group id), 15 (error code) and 16 (error message).
	 */
	static String param_usergroups[]= {"user_group_id","enterprise_id","enterprise_name","user_group_name",
									 "description","start_date","end_date","created_by","last_updated_by","comments",
									 "xml","locale_id","override_locale","timezone_id","error_code","error_message"};
	
	/**
	 * Each pair is a java.sql.Types code and a mode flag, lined up by position with
	 * param_usergroups. The entries flagged 2 are exactly the ones read back after execute.
	 * user_group_id carries that flag too, since getInt(1) supplies the new group id.
	 */
	public static int paramTypes_usergroups[][] = { { Types.INTEGER, 2 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR,0}, 
													{ Types.VARCHAR,0}, { Types.DATE,0}, { Types.DATE,0}, { Types.INTEGER, 0 }, 
													{ Types.INTEGER, 0 }, { Types.VARCHAR,0}, 
													{ Types.VARCHAR, 0 },{ Types.INTEGER,0},{ Types.VARCHAR,0},{ Types.INTEGER,0}, 
													{ Types.INTEGER, 2 },{ Types.VARCHAR, 2 } };
	
	/**
	 * Parameters of the responsibility procedure. Most are flag columns filled with "Y" or "N"
	 * from the RESPONSIBILITIES section; the error code and message are read back at positions 16
	 * and 17.
	 */
	static String param_usergroupresp[] ={"user_group_id","client_admin","alert_manager","metric_manager","task_manager",
								   "dashboards","administrator","process_flow","data_manager","event_manager",
								   "document_manager","my_document","app_admin","created_by","last_updated_by",
								   "error_code","error_message"};
	
	/**
	 * Lined up with param_usergroupresp. Only the last two entries, error code and message, carry
	 * flag 2.
	 */
	public static int paramTypes_usergroupresp[][] = { { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR,0}, 
		  											   { Types.VARCHAR,0}, { Types.VARCHAR,0}, { Types.VARCHAR,0},{ Types.VARCHAR, 0 },
		  											   { Types.VARCHAR,0}, {Types.VARCHAR,0 }, 
		  										       { Types.VARCHAR, 0 },{ Types.VARCHAR,0},{ Types.VARCHAR,0},{ Types.INTEGER,0}, 
		  										       {Types.INTEGER,0},{ Types.INTEGER, 2 },{ Types.VARCHAR, 2 } };
	/**
	 * Parameters for linking a profile value to the group. Positions 9 and 10 hold the error code
	 * and message, read after the call.
	 */
	static String param_usergroupprofile[]={"profile_id","profile","profile_value","user_group_id",
											"created_by","last_updated_by","comments",
											"xml","error_code","error_message"};
	public static int paramTypes_usergroupprofile[][]={ { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER,0}, 
		  											   { Types.INTEGER,0}, { Types.INTEGER,0}, { Types.VARCHAR,0},{ Types.VARCHAR,0}, 
		  											   { Types.INTEGER,2}, { Types.VARCHAR,2} };
	
	/**
	 * Parameters for creating a missing profile. profile_id at position 2 is flagged 2 and read
	 * back as the new id; the error code and message are at 9 and 10.
	 */
	static String param_profile[]={"profile_name","profile_id","enterprise_id","mandatory",
								"created_by","last_updated_by","xml",
								"comments","error_code","error_message"};
	
	/**
	 * Only profile_id, error_code and error_message carry flag 2 here.
	 */
	public static int paramTypes_profile[][]={ { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0}, 
		  									  { Types.INTEGER,0}, { Types.INTEGER,0}, { Types.VARCHAR,0},{ Types.VARCHAR,0}, 
		  									  { Types.INTEGER,2}, { Types.VARCHAR,2} };
	
	/**
	 * Parameters for adding one user to the group. The one shown call sets mode to "Y", and
	 * positions 8 and 9 are read back.
	 */
	static String param_usergroupuser[]={"mode","user_group_id","user_id","created_by","last_updated_by",
										"comments","xml","error_code","error_message"
										};
	
	public static int paramTypes_usergroupuser[][]={ { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER,0}, 
												     { Types.INTEGER,0}, { Types.VARCHAR,0}, { Types.VARCHAR,0},{ Types.INTEGER,2}, 
													{ Types.VARCHAR,2} };
	/**
    * Constructor  - Initializes the XML filename
    * @param fileLoc absolute file location and name
    */
    public ImportUserGroup( String fileLoc){
        XML_filename =fileLoc;
    }
    
    /**
     * Returns the group id from processuserdetails. It returns 0 when no file name was given or
     * parsing produced no document. A root element other than USER_GROUP_SPEC is only logged, and
     * processing goes ahead with that document anyway.
     */
    public int processuser(Connection conn,String enterprise_name){
    	Document doc = null;
    	int gid=0;
    	
    	if(XML_filename != null){
    		doc=parseSysmtemiXML(XML_filename);
    	}
 	 	if(doc != null)
		 {
 	 		if (!(doc.getDocumentElement().getTagName()).equals("USER_GROUP_SPEC"))
 	 		{
 	 		log("The Given XML is not a USER GROUP  XML");
 	 		}
 	 		gid=processuserdetails(conn,doc,enterprise_name);
 	 		return gid;
 	 		
		 } 
 	 	return gid;
    }
    
    public static void main(String[] args) {
    	String XMLFileName = "D:\\Test-EXPORT\\USER_group\\CAPA Users.xml";
    	String Enterprise_name="MNC";
    	
    }

    
	/**
	 * Static entry point, run once per file. It builds a fresh instance, runs the import, and adds
	 * one to nSuccess only when the returned id is nonzero.
	 */
	public static void copyMain(Connection conn,String XMLFileName,String Enterprise_name)
	{
		log ("Entering into the ImportUserGroup");
		int gid=0;
		ImportUserGroup bp=new ImportUserGroup(XMLFileName);
    	gid=bp.processuser(conn,Enterprise_name);
    	
    	if(gid!=0){
    		nSuccess=nSuccess+1;
    	}
    	log("Genereated User Group Id=>"+gid);
    	
	}
    
    /**
     * Hands the running nSuccess total, built up by copyMain, to ImportDriver.
     */
    public static void TotalObjectImported()
	{
		ImportDriver.TotalObjectImported(nSuccess);
	}
    
    /**
     * Returns the value of the node's first child, or null when the node has no children. For an
     * element whose first child is text this is that text. If the first child is itself an
     * element, the DOM gives null as its value, so this also returns null.
     */
    private String getTheNodeValue(Node ChildNode)
    {
    	Node theNodesChild=null;
    	String NodeValue=null;
    	if(ChildNode.hasChildNodes())
    	{
    		theNodesChild=ChildNode.getChildNodes().item(0);
    		if(theNodesChild.getNodeValue()!=null)
    		{
    			NodeValue=theNodesChild.getNodeValue();
    		}
    	}
    	return NodeValue;
    }
    
    
    /**
     * Runs the whole import for one parsed document and returns the new group id. It returns 0
     * when the version check stops it, when the group procedure reports an error code, or when an
     * exception occurs before an id is obtained. After the group is committed, the responsibility,
     * profile and user sections run in that order. Errors reported by their procedures are rolled
     * back and logged without changing the returned id.
     */
    private int  processuserdetails(Connection conn, Document doc,String enterprise_name){
    	Element rootElement=doc.getDocumentElement();
    	NodeList nl;		
		String defaultparam="Default";
		String nodeName=null;
    	String nodeValue=null;
    	Node nodeChild;
    	String SYSTEMI="SYSTEMI";
    	int i=0;
    	int j=0;
    	int retValue=0;
    	String value=null;
    	Node theNode;
    	String version_no=null;
    	CallableStatement callsquery=null;
    	String profile_value=null;
    	int profile_id=0;
    	int user_id=0;
    	String param_name=null;
    	String error_message=null;
    	int num=0;
    	int gid=0;
    	int old_gid=0;
    	String user_group_name=null;
    	String user_name=null;
    	// The enterprise and user ids are read once from ImportDriver's static fields. They are
    	// used in every lookup and procedure call below.
    	int enterprise_id=ImportDriver.enterpriseid;
    	int created_by=ImportDriver.createdby;
    	int last_updated_by=ImportDriver.lastupdatedby;
    	
    	// Suffix appended to the name of an existing group with the same name, so that the
    	// imported group can take that name.
    	String fixed_version_no="testing3";
    	log(" ROOT ELEMENT == "+rootElement.getTagName());
    	// getChildNodes also returns the whitespace text nodes between elements. The element-type
    	// check below skips them.
    	NodeList groupdetails=rootElement.getChildNodes();
    	NodeList nl1=null;
    	NodeList nl2=null;
    	HashMap param_values = new HashMap();
    	
    	int n=groupdetails.getLength();
    	    for(i=0;i < groupdetails.getLength();i++)
                 {
    	    	theNode = groupdetails.item(i);
    	    	// Only element nodes with content are read. An empty tag such as <COMMENTS/>
    	    	// leaves no entry in param_values, and the later get returns null for it.
    	    	if ((theNode.hasChildNodes()) && (theNode.getNodeType()== Node.ELEMENT_NODE))
    	    	{
                       //Get the Node Name
    	    			
    	    	nodeName=theNode.getNodeName();
                       
    	    	// these sections are processed separately further below
    	    	if(nodeName.equals("PROFILES")|| nodeName.equals("RESPONSIBILITIES")||
    	    			nodeName.equals("ASSIGNED_USERS"))
    	    	{
    	    		
    	    	}     
    	    	else
    	    	{
                       //Get the list of child nodes of theNode.                           
                       nl=theNode.getChildNodes(); 
                                              
                          
                          // Only the first child's value is used as the field's text.
                          nodeChild=nl.item(0);
                          nodeValue=nodeChild.getNodeValue();
                          
                          // The group name is also kept in its own variable. The lookup, version
                          // record and rename below need it before the parameters map is built.
                          if(nodeName.equals("USER_GROUP_NAME")){
                        	  user_group_name=nodeValue;
                          }
                          // Kept for the version record calls below. VERSION_NUMBER is also stored
                          // in param_values, but it is not passed to the group procedure.
                          if (nodeName.equals("VERSION_NUMBER")){
                        	  version_no=nodeValue;
                        	  
                        	  
                          }
                          // The database reformats the date into the 'mm dd yyyy hh:mi ' text
                          // passed to the group procedure. to_date(?) has no format mask, so the
                          // XML date must match the session's default date format. If the query
                          // fails or returns no row, the raw XML text is stored.
                          if(nodeName.equals("START_DATE")){
                        	  try
                              {
                            	  PreparedStatement stmt =conn.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi ') as chdate from dual");
                        		
                        		log("SELECT to_char(to_date('"+nodeValue+"'),'mm dd yyyy hh:mi ') as chdate from dual");
                        		stmt.setString(1,nodeValue);
                        		ResultSet rs = stmt.executeQuery();
                        		if(rs.next())
                        		{
                        			nodeValue = rs.getString("chdate");
                        			
                        	    }
                        		
                        		rs.close();
                        			
                        		stmt.close();
                              
                              }catch(SQLException e)
                  			{
                              	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
                  			}
                          catch(Exception e)
                  			{
                  				log("EXCEPTION IN EXECUTE======="+e);
                  			}
                        	  
                        	  
                          }
                          // Converted the same way as START_DATE. If the query fails or finds no
                          // row, the XML text is kept.
                          if(nodeName.equals("END_DATE")){
                        	  
                        	  try
                              {
                            	  PreparedStatement stmt =conn.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi ') as chdate from dual");
                        		String str11=nodeValue;
                        		log("SELECT to_char(to_date('"+str11+"'),'mm dd yyyy hh:mi ') as chdate from dual");
                        		stmt.setString(1,str11);
                        		ResultSet rs = stmt.executeQuery();
                        		if(rs.next())
                        		{
                        			nodeValue = rs.getString("chdate");
                        			
                        	    }
                        		
                        		rs.close();
                        			
                        		stmt.close();
                              
                        		log("End Date"+nodeValue);
                              }catch(SQLException e)
                  			{
                              	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
                  			}
                          catch(Exception e)
                  			{
                  				log("EXCEPTION IN EXECUTE======="+e);
                  			}
                        	  
                        	  
                          }
                          
                          // The code and description parts are matched against si_timezones_v.
                          // When a row is found, the stored value becomes the timezone id;
                          // otherwise the original text goes to the timezone_id parameter.
                          if(nodeName.equals("TIME_ZONE"))
             	     	 {
             	     		 // TIME_ZONE text must have the form "CODE - DESCRIPTION", with one
             	     		 // space on each side of the first hyphen. For "IST - India Standard
             	     		 // Time" the hyphen is at 4, so str1 is "IST" (0 to 3) and str2 starts
             	     		 // at 6. With no hyphen, index is -1 and substring throws inside the
             	     		 // try below, which logs it and keeps the text as it came.
             	     		 int index=nodeValue.indexOf("-");
             	     		 Node nod1=null;
             	     		 Node nod2=null;
             	     		 try{
             	     		 	String str1=nodeValue.substring(0, index-1);
             	     		 	String str2=nodeValue.substring(index+2);
                              	PreparedStatement stmt =conn.prepareStatement("SELECT timezone_id FROM si_timezones_v WHERE code=? AND description=?");
                              	log("Str1="+str1);
                              	log("Str2="+str2);
                              	log("SELECT timezone_id FROM si_timezones_v WHERE code='"+str1+"' AND description='"+str2+"'");
                              	stmt.setString(1,str1);
                              	stmt.setString(2,str2);
                          		ResultSet rs = stmt.executeQuery();
                          		if(rs.next())
                          		{
                          			nodeValue = rs.getString("timezone_id");
                          	    }
                          		
                          		rs.close();
                          			
                          		stmt.close();
                          		log("Time Zone id="+nodeValue);
                              }catch(SQLException e)
                  			{
                              	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
                           			}
                             catch(Exception e)
                  			{
                  				log("EXCEPTION IN EXECUTE======="+e);
                  			}
                          }
                          
                         // The locale is given by its description and replaced by locale_id from
                         // si_locales. With no matching row, the description text itself is passed
                         // on as locale_id.
                         if(nodeName.equals("LOCALE")){
                        	 
                        	 try
                          {
           	     			 PreparedStatement stmt =conn.prepareStatement("SELECT locale_id FROM si_locales WHERE description=?");
                         		log("SELECT locale_id FROM si_locales WHERE description='"+nodeValue+"'");
                         		stmt.setString(1,nodeValue);
                         		ResultSet rs = stmt.executeQuery();
                         		if(rs.next())
                         		{
                         			nodeValue = rs.getString("locale_id");
                         		}
                         		rs.close();	
                         		stmt.close();
                         		log("Locale Id=>"+nodeValue);
                           }catch(SQLException e)
        	     		{
                           	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
        	     			}
                          catch(Exception e)
        	     		{
        	     				log("EXCEPTION IN EXECUTE======="+e);
        	     		}
                         	 
                         	  
                           }
                         
                      
                          // Keys are the XML tag names, and every tag read here is stored. Only
                          // the tags copied into parameters below reach the group procedure. The
                          // same map later also collects the responsibility flags.
                          param_values.put(nodeName,nodeValue);
                 		
                      }
   	    			
    	}
              }
    
    	    // Looks up a group of the same name in this enterprise. old_gid stays 0 when there is
    	    // none or the query fails, and that value goes to the export call below.
    	    try
      {
    		PreparedStatement stmt =conn.prepareStatement("SELECT USER_GROUP_id FROM si_user_groups WHERE enterprise_id=?  and user_group_name=?");
		log("SELECT USER_GROUP_id FROM si_user_groups WHERE enterprise_id="+enterprise_id+"  and user_group_name='"+user_group_name+"'");
		stmt.setInt(1,enterprise_id);
		stmt.setString(2,user_group_name);
		ResultSet rs = stmt.executeQuery();
		if(rs.next())
		{
			old_gid = rs.getInt("USER_GROUP_id");
			
		}
		rs.close();
			
		stmt.close();
		
      }catch(SQLException e)
	{
		log("SQL EXCEPTION IN EXECUTE======="+e.toString());
	}
    catch(Exception e)
	{
		log("EXCEPTION IN EXECUTE======="+e);
	}
    	    
    	 
         
        // The configuration found for old_gid, which may be 0, is exported and then passed with
        // the name and version number to insertVersionRecord.
        java.sql.Clob export=ImportDriver.exportGoodConfiguredxml(conn,old_gid,"USERGROUP");
       
        String c=ImportDriver.insertVersionRecord(conn,user_group_name,"USERGROUP",version_no,export);
        // A result of "1" ends the import with 0, before the rename and before any procedure call.
        if(c.equals("1"))
        {
        	return retValue;
        }
 		
    	 String q=" UPDATE si_user_groups SET user_group_name =user_group_name||'"+fixed_version_no+"'"+" WHERE enterprise_id="+enterprise_id+"  and user_group_name='"+user_group_name+"'";
    	 log(q);
     	
    		// Values for the group procedure, keyed by the names in param_usergroups.
    		// user_group_id, error_code and error_message are not put here. TIME_ZONE feeds
    		// timezone_id and LOCALE feeds locale_id, and each already holds the id when its
    		// lookup above matched.
    		HashMap parameters = new HashMap();
    		parameters.put("enterprise_name",enterprise_name);
    		parameters.put("enterprise_id",String.valueOf(enterprise_id));
    		
    		// toUpperCase leaves these literal keys unchanged, so each get must match the XML tag
    		// name exactly. A tag spelled in another case in the file is not found and yields
    		// null.
    		parameters.put("user_group_name",param_values.get("USER_GROUP_NAME".toUpperCase()));
     		parameters.put("description",param_values.get("DESCRIPTION".toUpperCase()));
     		parameters.put("timezone_id",param_values.get("TIME_ZONE".toUpperCase()));
     		parameters.put("start_date",param_values.get("START_DATE".toUpperCase()));
     		parameters.put("end_date",param_values.get("END_DATE".toUpperCase()));
     		parameters.put("locale_id",param_values.get("LOCALE".toUpperCase()));
     		parameters.put("created_by",String.valueOf(created_by));
     		parameters.put("last_updated_by",String.valueOf(last_updated_by));
     		parameters.put("comments",param_values.get("COMMENTS".toUpperCase()));
     		parameters.put("xml",param_values.get("XML".toUpperCase()));
     		parameters.put("override_locale",param_values.get("OVERRIDE_LOCALE".toUpperCase()));
    		
    		try{			
    			// rename the existing group with the same name before importing
    			PreparedStatement stmt =conn.prepareStatement("UPDATE si_user_groups SET user_group_name =user_group_name||? WHERE enterprise_id=?  and user_group_name=?");
    			// The rename uses the same enterprise id and name as the earlier lookup. It is not
    			// committed here; the commit or rollback after the group procedure settles it
    			// together with the procedure's work.
    			try {
    			stmt.setString(1,fixed_version_no);
    			stmt.setInt(2,enterprise_id);
    			stmt.setString(3,user_group_name);
    			stmt.executeUpdate();
    			} finally {
    			stmt.close();
    			}
    			
    			// execute the procedure
    			log("Executing the Process_user_groups");			
    			callsquery = SQLHelper.prepareCallableStatement(conn, param_usergroups,paramTypes_usergroups,STORED_PROC_NAME_USERGROUPS,parameters,true);
    			try {
    			callsquery.execute();
    			// The outputs must be read before the finally block closes the statement. The
    			// error code decides below whether the new id is kept.
    			num = callsquery.getInt(15);	
    			gid =callsquery.getInt(1);
    			log("Generated User Group Id=>"+gid);
    			error_message = callsquery.getString(16);
    			log("error code no.:"+num);		
    			} finally {
    			callsquery.close();
    			}
    			// A nonzero error code returns 0 and skips responsibilities, profiles and users.
    			// An exception in this block is logged. If no group id was returned, the rename
    			// is rolled back and 0 is returned.
    			if(num != 0)
    			{
    				conn.rollback();
    				log("error_alert======="+error_message);
    				return retValue;
    			}
    			// Commits the rename and the new group together, so rollbacks in the later
    			// sections cannot undo them.
    			conn.commit();
    			// Stores the new group id on the version entry created earlier for this name and
    			// version.
    			ImportDriver.updateVersionRecord(conn,user_group_name,"USERGROUP",version_no,gid);
    		}
    		catch(SQLException e)
    		{
    			log("SQL EXCEPTION IN EXECUTE======="+e.toString());
    			// With a nonzero gid the exception is only logged, and the method goes on into the
    			// child sections using that id.
    			if(gid == 0)
    			{
    				rollbackQuietly(conn);
    				return retValue;
    			}
    		}
    		catch(Exception e)
    		{
    			log("EXCEPTION IN EXECUTE======="+e);
    			if(gid == 0)
    			{
    				rollbackQuietly(conn);
    				return retValue;
    			}
    		}
    
    		
    		//Resposibilities
    		
    		NodeList nodelist1=doc.getElementsByTagName("RESPONSIBILITIES");
    		// Declared outside the loops and overwritten for each RESPONSIBILITY element, so each
    		// stored value is either "Y" for a known name or "N".
    		String ResourceNodeCode="N";
    		
    		// getElementsByTagName finds RESPONSIBILITIES elements at any depth, in document
    		// order. The responsibility procedure runs once for each of them.
    		for (j=0; j<nodelist1.getLength(); j++) 
    	 	{
    			nl1=null; 
    			nodeChild=null;
    			theNode=null;
    	     	 Element fstElmnt = (Element) nodelist1.item(j);
    	     	  nl1 = fstElmnt.getChildNodes();
    	     	  
    	     	  for(n = 0; n < nl1.getLength(); n++)
    	     	  {
    	     		nodeChild=null;
    	     		nodeValue=null;
    	     		nodeName=null;

    	     		theNode = nl1.item(n);
    	     		// Only direct RESPONSIBILITY children with content are mapped. Other children,
    	     		// including whitespace text, are skipped.
    	     		if (theNode.hasChildNodes() && theNode.getNodeName().equals("RESPONSIBILITY"))
    	     		{
    	     			nodeName = theNode.getNodeName();
    	     			value=getTheNodeValue(theNode);
    	     			
  	     				// Display names map to flag keys; for example "Task Manager" sets
  	     				// TASK_MANAGER to "Y". An unrecognised name leaves nodeName as
  	     				// RESPONSIBILITY and stores "N" under that key, so it sets no flag. The
  	     				// element's first child must be text, since equals is called on the
  	     				// result.
  	     				if(value.equals("Client Administrator"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="CLIENT_ADMIN";
              	 		}
    	     			else if(value.equals("Alert Manager"))
              	 		{
             	 			ResourceNodeCode="Y";	
             	 			nodeName="ALERT_MANAGER";
              	 		}
    	     			else if(value.equals("Application Manager"))
              	 		{
             	 			ResourceNodeCode="Y";	
             	 			nodeName="APPLICATION_MANAGER";
              	 		}
    	     			else if(value.equals("Infolet Manager"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="INFOLET_MANAGER";
              	 		}
    	     			else if(value.equals("Task Manager"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="TASK_MANAGER";
              	 		}
    	     			else if(value.equals("Dashboards"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="DASHBOARDS";
              	 		}
    	     			else if(value.equals("On Demand"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="ON_DEMAND";
              	 		}
    	     			else if(value.equals("Process Flow Designer"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="PF_DESIGNER";
              	 		}
    	     			else if(value.equals("Data Manager"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="DATA_MANAGER";
              	 		}
    	     			else if(value.equals("Assignment Manager"))
              	 		{
             	 			ResourceNodeCode="Y";	
             	 			nodeName="ASSIGNMENT_MANAGER";      			
              	 		}
    	     			else if(value.equals("Application Administrator"))
              	 		{
             	 			ResourceNodeCode="Y";
             	 			nodeName="APPLICATION_ADMIN";
              	 		}
    	     			else
    	     			{
    	     				ResourceNodeCode="N";
    	     			}
    	     			// Flags build up in param_values and are never reset to "N". A name seen
    	     			// in an earlier RESPONSIBILITIES element still counts as "Y" for later
    	     			// calls, and a name never seen leaves its key null.
    	     			param_values.put(nodeName,ResourceNodeCode);
    	     		}
    	     		
    	     	  }
    	     	 // Maps flag keys to procedure parameters, not always under the same name.
    	     	 // INFOLET_MANAGER feeds metric_manager, ON_DEMAND feeds administrator,
    	     	 // PF_DESIGNER feeds process_flow and ASSIGNMENT_MANAGER feeds event_manager.
    	     	 HashMap na = new HashMap();
     	     	 na.put("user_group_id",String.valueOf(gid));
     	     	na.put("client_admin",param_values.get("CLIENT_ADMIN"));
     	     	na.put("alert_manager",param_values.get("ALERT_MANAGER"));
     	     	na.put("metric_manager",param_values.get("INFOLET_MANAGER"));
     	     	na.put("task_manager",param_values.get("TASK_MANAGER"));
     	     	na.put("dashboards",param_values.get("DASHBOARDS"));
     	     	na.put("administrator",param_values.get("ON_DEMAND"));
     	     	na.put("process_flow",param_values.get("PF_DESIGNER"));
     	     	na.put("data_manager",param_values.get("DATA_MANAGER"));
     	     	na.put("event_manager",param_values.get("ASSIGNMENT_MANAGER"));
     	     	na.put("document_manager",param_values.get("RESPONSIBILITIES"));
     	     	na.put("my_document",param_values.get("RESPONSIBILITIES"));
     	     	na.put("app_admin",param_values.get("APPLICATION_ADMIN"));
     		    na.put("created_by",String.valueOf(created_by));
     			na.put("last_updated_by",String.valueOf(last_updated_by));
     			 try{
    		    //execute the procedure

    			log("Executing the process_user_group_resp");			
                CallableStatement callstmt = SQLHelper.prepareCallableStatement(conn, param_usergroupresp,paramTypes_usergroupresp,STORED_PROC_NAME_USER_GROUP_RESP,na,true);						
    			try {
    			callstmt.execute();
    			num = callstmt.getInt(16);	
    			error_message = callstmt.getString(17);
    			
    			log("error code no.:"+num);		
    			} finally {
    			callstmt.close();
    			}
    			// A nonzero code rolls back only this responsibility call. The group is already
    			// committed, and the next RESPONSIBILITIES element and the profile section still
    			// run.
    			if(num != 0)
    			{
    				conn.rollback();
    				log("error_alert======="+error_message);
    			}
    			else
    			{
    				conn.commit();
    			}

    		}

        		
        		catch(SQLException e)
        		{
        			log("SQL EXCEPTION IN EXECUTE======="+e.toString());
        		}
        		catch(Exception e)
        		{
        			log("EXCEPTION IN EXECUTE======="+e);
        		}
                }
    			//Profiles
                
                NodeList nodelist2=doc.getElementsByTagName("PROFILES");
                nodeName=null;
                nodeValue=null;
        		
                // Each PROFILES element, found at any depth, holds one child element per profile.
                // Non-element nodes at either level are skipped.
                for (j=0; j<nodelist2.getLength(); j++) 
		    	 	{
		    			nl1=null; 
		    			nodeChild=null;
		    			theNode=null;
		    	     	 Node fstElmnt = nodelist2.item(j);
		    	     	 if(fstElmnt.getNodeType()==Node.ELEMENT_NODE)
                         {
		    	     	 log("Node Name"+fstElmnt.getNodeName());

			    	     	  nl2 = ((Element)fstElmnt).getChildNodes();
			    	     	  n=nl2.getLength();
			    	     	  log("total child="+n);
                          
			    	     	  for(n=0;n<nl2.getLength();n++)
				    	     	  {
				    	     		  
				    	     		nodeChild=null;
				    	     		// A new map for each entry keeps one profile's values out of
				    	     		// the next. profile_id is reset to 0, which is the value sent
				    	     		// if neither the lookup nor the creation below sets it.
				    	     		HashMap na = new HashMap();
				    	     		param_name=defaultparam;
				    	     		profile_id=0;
				    	     		
				    	     		theNode = nl2.item(n);
				    	     		if(theNode.getNodeType()==Node.ELEMENT_NODE)
	    	                     	{
				    	     		  NodeList nl3=((Element)theNode).getChildNodes();
				    	     		  for( i = 0; i < nl3.getLength(); i++)
					    	     	  {
				    	     			nodeChild = nl3.item(i);
				    	     			// Collects each child tag's text into na under its tag
				    	     			// name. PROFILE_NAME, PROFILE_VALUE, MANDATORY_FLAG, XML
				    	     			// and COMMENTS are the keys read later.
				    	     			if (nodeChild.hasChildNodes()&&(nodeChild.getNodeType()== Node.ELEMENT_NODE))
		    	    	    	  		{
		    	    	    	  		 nodeName=nodeChild.getNodeName();
		    	    	    	  		 NodeList nl4= nodeChild.getChildNodes();
	
		    	    	    	  		 // Unlike the user section, this reads the first child's
		    	    	    	  		 // value directly instead of through getTheNodeValue, so
		    	    	    	  		 // the tag must have at least one child, which the
		    	    	    	  		 // hasChildNodes check ensures.
		    	    	    	  		 nodeValue=nl4.item(0).getNodeValue();
		    	    	    	  		 
		    	    	    	  		if(nodeName.equals("PROFILE_NAME"))
		    	    	    	  		{
		    	    	    	  			 param_name=nodeValue;
		    	    	    	  		}
		    	    	    	  		na.put(nodeName,nodeValue);
		    	    	    	  	}
				    	     	  }
				    	     		  try
		    	                      {
		                            	  // Profiles are matched by name alone, without the
		                            	  // enterprise. A match reuses its id; otherwise the
		                            	  // profile is created first.
		                            	  PreparedStatement stmt =conn.prepareStatement("SELECT profile_id FROM si_profiles WHERE profile_name=?");
		                        		
		                        		log("SELECT profile_id FROM si_profiles WHERE profile_name='"+na.get("PROFILE_NAME")+"'");
		                        		stmt.setString(1,(String)na.get("PROFILE_NAME"));
		                        		ResultSet rs = stmt.executeQuery();
		                        		profile_value=nodeValue;
		                        		if(rs.next())
		                        		{
		                        			profile_id = rs.getInt("profile_id");
		                        			
		                        	    }
		                        		else
		                        		{
		                        			na.put(nodeName,nodeValue);
		                        			//create profiles here
		                        			HashMap pa = new HashMap();
		                        			// Builds the creation parameters from the entry's
		                        			// tags. profile_id is not put in, because it comes
		                        			// back from the call at position 2.
		                        			pa.put("profile_name",na.get("PROFILE_NAME"));
		                        			pa.put("enterprise_id",String.valueOf(enterprise_id));
		                        			pa.put("mandatory",na.get("MANDATORY_FLAG"));
		                        			pa.put("created_by",String.valueOf(created_by));
		                        			pa.put("last_updated_by",String.valueOf(last_updated_by));
		                        			pa.put("xml",na.get("XML"));
		                        			pa.put("comments",na.get("COMMENTS"));
		                        			
		                        			try
		                        			{	
		                        				log("Executing the create profile");			
		                        				// This call is committed or rolled back on its own
		                        				// before the group link is made. After a nonzero
		                        				// error code, the link call below still runs with
		                        				// whatever id was read at position 2.
		                        				CallableStatement callstmt = SQLHelper.prepareCallableStatement(conn,param_profile,paramTypes_profile,STORED_PROC_NAME_PROFILES,pa,false);
		                        				try {

		                        				callstmt.execute();
		                        				profile_id =callstmt.getInt(2);
		                        				num = callstmt.getInt(9);	
		                        				error_message = callstmt.getString(10);
		                        				log("error code no.:"+num);		
		                        				} finally {
		                        				callstmt.close();
		                        				}
		                        				if(num != 0)
		                        				{
		                        					conn.rollback();
		                        					log("error_alert======="+error_message);
		                        				}
		                        				else
		                        				{
		                        					conn.commit();
		                        				}
		                        			}
	                        				catch(SQLException e)
	                        				{
	                        					log("SQL EXCEPTION IN EXECUTE======="+e.toString());
	                        				}
	                        				catch(Exception e)
	                        				{
	                        					log("EXCEPTION IN EXECUTE======="+e);
	                        				}
		                        			
		                        		}
		                        		rs.close();
		                        			
		                        		stmt.close();
		                              
		                              }catch(SQLException e)
		                  			{
		                              	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
		                  			}
		                          catch(Exception e)
		                  			{
		                  				log("EXCEPTION IN EXECUTE======="+e);
		                  			}
				    	     		
				    	     		//now call the procedure for profile
				    	     		HashMap pa = new HashMap();
				    	     		// Links the profile to the new group with the entry's value.
				    	     		// profile_id is the found or created id, and gid is the id
				    	     		// from the group procedure.
				    	     		pa.put("profile_id",String.valueOf(profile_id));
				    	     		pa.put("profile",na.get("PROFILE_NAME"));
				    	     		pa.put("profile_value",na.get("PROFILE_VALUE"));
				    	     		pa.put("user_group_id",String.valueOf(gid));
				    	     				    	     		
				    	     		pa.put("created_by",String.valueOf(created_by));
				    	     		pa.put("last_updated_by",String.valueOf(last_updated_by));
				    	     		pa.put("xml",na.get("XML"));
				    	     		pa.put("comments",na.get("COMMENTS"));
				    	     		
				    	     		//execute the procedure
				    	     		try{			
				    	     			log("Executing the user profile");			
				    	     			CallableStatement callstmt = SQLHelper.prepareCallableStatement(conn,param_usergroupprofile,paramTypes_usergroupprofile,STORED_PROC_NAME_USER_GROUP_PROFILES,pa,true);
				    	     			try {

				    	     			callstmt.execute();
				    	     			num = callstmt.getInt(9);	
				    	     			error_message = callstmt.getString(10);
				    	     			log("error code no.:"+num);		
				    	     			} finally {
				    	     			callstmt.close();
				    	     			}
				    	     			// Each profile link is committed or rolled back
				    	     			// separately, so one bad profile does not undo the others.
				    	     			if(num != 0)
				    	     			{
				    	     				conn.rollback();
				    	     				log("error_alert======="+error_message);
				    	     			}
				    	     			else
				    	     			{
				    	     				conn.commit();
				    	     			}
				    	     		}
				    	     		catch(SQLException e)
				    	     		{
				    	     			log("SQL EXCEPTION IN EXECUTE======="+e.toString());
				    	     		}
				    	     		catch(Exception e)
				    	     		{
				    	     			log("EXCEPTION IN EXECUTE======="+e);
				    	     		}
	    	                     	}
		    	     	  }
		    	     	 }
    			
		    	 	}
                
                //Assigned Users
                
                NodeList nodelist3=doc.getElementsByTagName("ASSIGNED_USERS");
        		
                // ASSIGNED_USERS elements are found at any depth. Each element child is one user
                // entry, and the user procedure runs once per entry.
                for (j=0; j<nodelist3.getLength(); j++) 
		    	 	{
		    			nl1=null; 
		    			nodeChild=null;
		    			theNode=null;
		    	     	 Node fstElmnt = nodelist3.item(j);
		    	     	 if((fstElmnt.hasChildNodes())&&(fstElmnt.getNodeType()==Node.ELEMENT_NODE))
                         {
			    	     	  nl2 = ((Element)fstElmnt).getChildNodes();
			    	     	  n=nl2.getLength();
			    	     	  log("total child="+n);
                          
			    	     	  for(n=0;n<nl2.getLength();n++)
				    	     	  {
				    	     		  
				    	     		nodeChild=null;
				    	     		nodeValue=null;
				    	     		nodeName=null;
				    	     		HashMap na = new HashMap();
				    	     		
				    	     		
				    	     		theNode = nl2.item(n);
				    	     		if(theNode.getNodeType()==Node.ELEMENT_NODE)
	    	                     	{
				    	     		  NodeList nl3=((Element)theNode).getChildNodes();
				    	     		  for( i = 0; i < nl3.getLength(); i++)
					    	     	  {
				    	     			nodeChild = nl3.item(i);
				    	     			// Child values are read with getTheNodeValue and stored by
				    	     			// tag. XML and COMMENTS are the keys used for the call
				    	     			// below.
				    	     			if (nodeChild.hasChildNodes()&&(nodeChild.getNodeType()== Node.ELEMENT_NODE))
		    	    	    	  		{
		    	    	    	  		 nodeName=nodeChild.getNodeName();
		    	    	    	  		 nodeValue=getTheNodeValue(nodeChild);
		    	    	    	  		
		    	    	    	  		// USER_NAME is resolved to user_id within this enterprise.
		    	    	    	  		// When no row matches or the query fails, user_id stays 0,
		    	    	    	  		// and that 0 is still sent to the procedure.
		    	    	    	  		if(nodeName.equals("USER_NAME"))
		    	    	    	  		{
		    	    	    	  			user_name=nodeValue;
		    	    	    	  			user_id=0;
		    	    	    	  			log("The User Name=>"+user_name+"enter id"+enterprise_id);
		    	    	    	  			log("SELECT user_id FROM si_users_t WHERE enterprise_id='"+enterprise_id+"' and user_name='"+user_name+"'");
		    	    	    	  			try
		    	    	                    {
		    	    	          	  			PreparedStatement stmt =conn.prepareStatement("SELECT user_id FROM si_users_t WHERE enterprise_id=? and user_name=?");
		    	    	          			log("SELECT user_id FROM si_users_t WHERE enterprise_id='"+enterprise_id+"' and user_name='"+user_name+"'");
		    	    	          			stmt.setString(1,String.valueOf(enterprise_id));
		    	    	          			stmt.setString(2,user_name);
		    	    	          			ResultSet rs = stmt.executeQuery();
		    	    	          			
		    	    	          			if(rs.next())
		    	    	          			{
		    	    	          				user_id=rs.getInt("user_id");
		    	    	          				
		    	    	          			}
		    	    	          			rs.close();
		    	    	          				
		    	    	          			stmt.close();
		    	    	          			
		    	    	                  }catch(SQLException e)
		    	    	    	  			{
		    	    	                    	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
		    	    	              			}
		    	    	                   catch(Exception e)
		    	    	    	  			{
		    	    	    	  				log("EXCEPTION IN EXECUTE======="+e);
		    	    	    	  			}
		    	    	    	  		}
		    	    	    	  		na.put(nodeName,nodeValue);
		    	    	    	  	}
				    	     	  }
				    	     		  
				    	     		  log("group id>"+gid);
				    	     		  log("user id>"+user_id);
				    	     		  HashMap uw = new HashMap();
				    	     		  // The mode is fixed at "Y" for every user, and the ids are
				    	     		  // passed as strings like the other maps.
				    	     		  uw.put("mode","Y");			    	     		
				    	     		  uw.put("user_group_id",String.valueOf(gid));
				    	     		  uw.put("user_id",String.valueOf(user_id));
				    	     		  uw.put("created_by",String.valueOf(created_by));
				    	     		  uw.put("last_updated_by",String.valueOf(last_updated_by));
				    	     		  uw.put("xml",na.get("XML"));
				    	     		  uw.put("comments",na.get("COMMENTS"));
				    	     		//execute the procedure
				    	     		  try{			
						    	     			log("Executing the process_user_group_users");			
						    	     			CallableStatement callstmt = SQLHelper.prepareCallableStatement(conn,param_usergroupuser,paramTypes_usergroupuser,STORED_PROC_NAME_USER_GROUP_USER,uw,true);
						    	     			try {

						    	     			callstmt.execute();
						    	     			num = callstmt.getInt(8);	
						    	     			error_message = callstmt.getString(9);
						    	     			log("error code no.:"+num);		
						    	     			} finally {
						    	     			callstmt.close();
						    	     			}
						    	     			// Each user assignment commits or rolls back on its
						    	     			// own. A failure is logged, and the next entry is
						    	     			// still processed.
						    	     			if(num != 0)
						    	     			{
						    	     				conn.rollback();
						    	     				log("error_alert======="+error_message);
						    	     			}
						    	     			else
						    	     			{
						    	     				conn.commit();
						    	     			}
				                         }
											    	     		catch(SQLException e)
										    	     		{
										    	     			log("SQL EXCEPTION IN EXECUTE======="+e.toString());
										    	     		}
										    	     		catch(Exception e)
										    	     		{
										    	     			log("EXCEPTION IN EXECUTE======="+e);
										    	     		}
	    	                     	}
		    	     	  }
		    	     	 }
    			
		    	 	}
                
                log("Finishing the User group id");
    					// Returns the group id even when some responsibility, profile or user
    					// calls reported errors.
    					return gid;
    	
    }
     
	/**
	 * Used on the exception paths after the group procedure. A failing rollback is logged instead
	 * of thrown, so the caller can still return 0.
	 */
	private static void rollbackQuietly(Connection conn)
    {
		try
		{
			conn.rollback();
		}
		catch(SQLException e)
		{
			log("SQL EXCEPTION IN ROLLBACK======="+e.toString());
		}
    }
    
	/**
	 * All messages go through ImportDriver's log, so this import writes to the same output as the
	 * rest of the run.
	 */
	private static void log(String inMessage)
    {
		ImportDriver.log(inMessage);
    }
    
    
}
