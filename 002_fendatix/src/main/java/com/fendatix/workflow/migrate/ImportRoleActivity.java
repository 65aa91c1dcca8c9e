/*
 * Imports one role definition from an XML file into the database. It parses the file and turns the
 * names in it into database IDs with lookup queries. It then writes the role, its activities and
 * its assigned objects through three stored procedures. processRoleActivity parses the file and
 * hands the document to processRoleActivityDetails, which opens the shared connection field, reads
 * the role's top-level elements into a map, creates or updates the role, and then loops over the
 * ASSIGNED_ACTIVITIES and ASSIGNED_OBJECTS blocks using the resulting role ID. getTheObjectid uses
 * that same open connection, and copyMain counts each file that yields a nonzero role ID in the
 * static nSuccess, which TotalObjectImported reports to ImportDriver.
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

import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportRoleActivity extends SystemiParser
{
	
	protected static final String CLASS_ID = "RoleActivity" ;
	private String XML_filename = null;
	
	/**
	 * Shared by every instance: copyMain adds one for each file whose import returned a nonzero
	 * role ID, so the count builds up across files until TotalObjectImported reports it.
	 */
	public static int nSuccess=0;
	CreateDbConnection connect = new CreateDbConnection();
	/**
	 * Null until processRoleActivityDetails opens it. getTheObjectid reads this same field, so it
	 * can only run while that method holds the connection open.
	 */
	Connection connection=null;
	
	/**************************************************************
	 ********  STORED PROCEDURES REQUIRED FOR THIS CLASS  *********  
	 **************************************************************/

	private static String STORED_PROC_NAME_ROLE = "call si_multiorg_sv.process_role(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Each call string has exactly as many placeholders as its matching name and type arrays
	 * below: 15 for roles, 9 for role activities and 10 for role objects.
	 */
	private static String STORED_PROC_NAME_ROLE_ACTIVITY = "call si_multiorg_sv.process_role_activity(?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_ROLE_OBJECTS = "call si_multiorg_sv.process_role_object(?,?,?,?,?,?,?,?,?,?)";
	
	/**
	 * Names are matched by index to paramTypes_role and are the keys that the params map in
	 * processRoleActivityDetails fills. The order must follow the procedure's placeholders,
	 * because results are read back by position.
	 */
	static String [] param_role                 = {"mode", "enterprise_id", "role_id", "role_name", "system_level", "org_level_entry_id", 
											       "description", "start_date", "end_date","created_by", "last_updated_by", "xml", "comments",
											       "error_code", "error_message" };
							
	/**
	 * Each pair is a java.sql.Types code and a flag. The positions read back after execute are all
	 * flagged 2: role_id at 3, and error_code and error_message at 14 and 15.
	 */
	public static int  [][] paramTypes_role     = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.VARCHAR, 0},{Types.VARCHAR, 0},
										  {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.DATE, 0},{Types.DATE, 0}, {Types.INTEGER, 0}, 
										  {Types.INTEGER, 0}, {Types.VARCHAR, 0}, {Types.VARCHAR, 0},{Types.INTEGER, 2}, {Types.VARCHAR, 2}
										};
	
	/**
	 * Parallel to paramTypes_role_activity by index; error_code and error_message at positions 8
	 * and 9 are read back after the call.
	 */
	static String [] param_role_activity        = {"mode", "activity_id", "role_id", "created_by", "last_updated_by", "xml", "comments",
								  "error_code", "error_message" };
											       
    public static int  [][] paramTypes_role_activity     = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 0},
											      {Types.INTEGER, 0}, {Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},
											      {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
	
	static String [] param_role_objects         = {"mode", "role_id", "object_id", "object_type", "created_by", "last_updated_by", "xml", "comments",
								  "error_code", "error_message" };
	
	/**
	 * object_id and object_type are flagged 2 here as well, but only positions 9 and 10, the error
	 * pair, are read after execute.
	 */
	public static int  [][] paramTypes_role_objects      = {{Types.VARCHAR, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.INTEGER, 2},
										  {Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},
										  {Types.INTEGER, 2}, {Types.VARCHAR, 2}};
	public ImportRoleActivity(String filepath)
	{
		XML_filename = filepath;
		
	}
	/**
	 * Returns the role ID from processRoleActivityDetails, or 0 when no path was given or parsing
	 * produced no document.
	 */
	public int processRoleActivity(String enterprisename)
	{
		int role_id = 0;
		Document doc = null;
		
				
			if(XML_filename != null)
			{			
				doc = parseSysmtemiXML(XML_filename);
			}
			if(doc != null)
			{
				String rootEle = doc.getDocumentElement().getTagName();
				// A root tag other than ROLE_SPEC is only logged; the document is still processed
				// as a role.
				if(!rootEle.equals("ROLE_SPEC"))
				{
					log (" The Given xml is not ROLE SPEC XML");					
				}
				role_id = processRoleActivityDetails(doc,enterprisename);
			}
		
		
		return role_id;
	}
	/**
	 * Runs one import of a fixed file path.
	 */
	public static void main(String[] args)
	{
		copyMain("D:\\Test-EXPORT\\role_activities\\Enterprise Supplier Quality Engineer.xml","MNC");
		
		
		
	}
	/**
	 * Forwards the running nSuccess count to ImportDriver. Call it after the copyMain calls of a
	 * batch so that the total includes them.
	 */
	public static void TotalObjectImported()
	{
   		ImportDriver.TotalObjectImported(nSuccess);	
   	}
	/**
	 * Entry point for one file. A result of 0 counts as failure, which covers an unparsable file,
	 * a stop at the version check, and any run where no role ID came back.
	 */
	public static void copyMain(String xmlFilename,String enterprisename)  
	{
		log("Entering the ImportRoleActivity");
		ImportRoleActivity importroleact = new ImportRoleActivity(xmlFilename);
	    int role_id = importroleact.processRoleActivity(enterprisename);
	    
	    if(role_id != 0)
    		nSuccess++;
	    
	}

	/* Method to fetch the object id 
	 * 
	 */
	private int getTheObjectid(String objectName,String objectType,String userName,int enterpriseid)
	{
		// The result stays 0 in several cases: the user or object is not found, objectType matches
		// none of the four names below, or a query throws. Each failure is only logged.
		int objectID = 0;
   	 	int userid = 0;
   	 	try
   	 	{
   	 	// First turns the user name into a user_id within the enterprise. An unknown user leaves
   	 	// userid at 0, which the Infocenter, Report and Dashboard queries then filter on.
   	 	PreparedStatement stm= connection.prepareStatement("SELECT user_id FROM SI_USERS_t WHERE user_name=? and enterprise_id="+enterpriseid+"");
   	 	// The logged text is a readable copy of the query. The statement actually run binds the
   	 	// name as a parameter.
   	 	String SQLString = "SELECT user_id FROM SI_USERS_t WHERE user_name='"+userName+"'";
	   	 	log(SQLString);
	   	 	stm.setString(1, userName);
	   	 	ResultSet rs1 = stm.executeQuery();
	   	 	if(rs1.next())
	   	 	{
	   	 	 	userid = rs1.getInt("user_id");
	   	 	 }
	   	 	rs1.close();
	   	 	
	   	 	stm.close();
	   	 	// objectType is compared case-sensitively with the text from ASSIGN_OBJECT_TYPE, for
	   	 	// example "Report". The four names differ, so at most one branch runs.
	   	 	if(objectType.equals("Infocenter"))
	   	 	{
	   	 		stm= connection.prepareStatement("SELECT infocenter_id FROM SI_USER_INFOCENTER WHERE user_id="+userid+" and INFOCENTER_name=?");
	   	 		SQLString = "SELECT infocenter_id FROM SI_USER_INFOCENTER WHERE INFOCENTER_name='"+objectName+"'";
				log(SQLString);
				stm.setString(1, objectName);
				ResultSet rs2 = stm.executeQuery();
				if(rs2.next())
				{
					objectID =  rs2.getInt("infocenter_id");
				}
				rs2.close();
				stm.close();
	   	 	}
	   	 	// A report matches only when the resolved user created it.
	   	 	if(objectType.equals("Report"))
	   	 	{
	   	 		stm= connection.prepareStatement("SELECT report_id FROM si_reports_t a,si_users_t  b WHERE  b.user_id="+userid+
	   	 				" and b.user_id=a.created_by and  report_name=?");
	   	 		SQLString = "SELECT report_id FROM si_reports_t a,si_users_t  b WHERE  user_id='"+userid+"' and b.user_id=a.created_by and  report_name='"+objectName+"'";
	   	 		log(SQLString);
	   	 		stm.setString(1, objectName);
	   	 		ResultSet rs3 = stm.executeQuery();
		   	 	if(rs3.next())
		   	 	{
		   	 		objectID =  rs3.getInt("report_id");
		    	 }
		   	 	rs3.close();
		    	 stm.close();
	   	 	}
	   	 	
	   	 // A dashboard must be linked to the user through SI_USER_DASHBOARDS and must belong to
	   	 // the enterprise.
	   	 if(objectType.equals("Dashboard"))
	   	 	{
	   	 		stm= connection.prepareStatement("SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T " +
	   	 				"A,SI_USER_DASHBOARDS  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME=? AND USER_ID="+userid+" and enterprise_id="+enterpriseid+"");
	   	 		SQLString ="SELECT A.DASHBOARD_ID dashboard_id FROM SI_DASHBOARDS_T A,SI_USER_DASHBOARDS" +
						"  B  WHERE A.DASHBOARD_ID=B.DASHBOARD_ID AND A.DASHBOARD_NAME='"+objectName+"' AND USER_ID="+userid+" and enterprise_id="+enterpriseid+"";
	   	 		log(SQLString);
	   	 		stm.setString(1, objectName);
	   	 		ResultSet rs3 = stm.executeQuery();
		   	 	if(rs3.next())
		   	 	{
		   	 		objectID =  rs3.getInt("dashboard_id");
		    	 }
		   	 	rs3.close();
		    	 stm.close();
	   	 	}
	   	 
	   	 // A table is matched by name and enterprise only; the user is not consulted.
	   	 if(objectType.equals("Table"))
	   	 {
	   	 		stm= connection.prepareStatement("SELECT table_id FROM SI_DATA_TABLES " +
		   	 			"WHERE table_name=? and enterprise_id="+enterpriseid+"");
	   	 		SQLString ="SELECT table_id FROM SI_DATA_TABLES WHERE table_name='"+objectName+"' and enterprise_id="+enterpriseid+"";
	   	 		log(SQLString);
	   	 		stm.setString(1, objectName);
	   	 		ResultSet rs4 = stm.executeQuery();
	   	 		if(rs4.next())
	   	 		{
	   	 			objectID =  rs4.getInt("table_id");
	   	 		}
		   	 	rs4.close();
		   	 	stm.close();
	   	 }
	
   	 	}
 		catch (SQLException ex) 
	   	{
			log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
		}
		catch (Exception ex) 
		{
			log( "EXCEPTION IN EXECUTE======="+ex);
		}
		
		return objectID;
	}

	/**************************************************************
	 ********  THE PARSING LOGIC IS PERFORMED IN THIS METHOD  ********  
	 **************************************************************/

	private  int processRoleActivityDetails(Document doc,String enterprisename)
	{
		// Works in three passes over doc: top-level role fields, then each ASSIGNED_ACTIVITIES
		// block, then each ASSIGNED_OBJECTS block. Each procedure call is committed or rolled back
		// on its own, so a failed activity or object does not undo the role.
		Element root = doc.getDocumentElement();
		String nodeName = null;	
		
		String role_name = null;
		int role_id = 0;
		int enterprise_id = 0;
		int error_code = 0;
		int created_by =0;
		int last_upd_by =0;
		int org_hierarchy_id = 0;
		int activity_id = 0;
		String error_message = null;
		String mode = null;
		String assign_obj_name = null;
		int object_id   =0;
		int objectType = 0;
		String version_number = null;
		
		 NodeList nl = root.getChildNodes();
		 Node child = null;
		  // Opens the connection used by every lookup and procedure call below, including
		  // getTheObjectid.
		  connection = connect.getDbconnection();
		  // The enterprise and audit user IDs come from ImportDriver's static fields, so those
		  // fields must be set before this runs.
		  enterprise_id =ImportDriver.enterpriseid;
		  created_by = ImportDriver.createdby;
		  last_upd_by = ImportDriver.lastupdatedby;
	
		  
		 log("  ROOT ELEMENT == " +  root.getTagName());
		 
		 int i;
		 int j;
		 String value = null;
		 // Collects element text by tag name across all three passes. A later put overwrites an
		 // earlier one, so XML, COMMENTS or USER_NAME from one block stay in effect for later
		 // calls unless a block supplies its own.
		 HashMap<String, String> map = null;	
	 	map = new HashMap<String, String>();		 		 	
		 int total=nl.getLength();
		 log("total child="+total);
				 for (i=0; i < nl.getLength(); i++) 
				 {
					child = nl.item(i);
						
					 // Only element children with content are read. Whitespace text nodes and
					 // empty elements are skipped, so their map entries stay absent and map.get
					 // returns null for them.
					 if (child.hasChildNodes() && child.getNodeType() == Node.ELEMENT_NODE) 
					 {
						 // The nested sections are skipped here and handled by the two loops
						 // further down.
						 if (!child.getNodeName().equals("ASSIGNED_ACTIVITIES") && !child.getNodeName().equals("ASSIGNED_OBJECTS"))
						 {
							nodeName = child.getNodeName(); 
							NodeList chil = child.getChildNodes();
							
							// Takes only the first child's value. That is the text when the
							// element holds plain text; a first child that is an element yields
							// null.
							value = chil.item(0).getNodeValue();
							
							if(nodeName.equals("ROLE_NAME"))
							{
								role_name = value;							
							}
							else										
							if(nodeName.equals("VERSION_NUMBER"))
							{
								version_number = value;							
							}
							else 
							if(nodeName.equals("SCOPE"))
							{
								// SCOPE names an org hierarchy level, and its ID becomes
								// org_level_entry_id. With no match the ID stays 0, while the map
								// still records the name.
								try
						   	 	{
								   	 	String SQLString = "SELECT org_hierarchy_id FROM si_org_hierarchy_levels_t WHERE org_hierarchy_name='"+value+"' and enterprise_id="+enterprise_id+"";
								   	 	log(SQLString);
										PreparedStatement stm= connection.prepareStatement("SELECT org_hierarchy_id FROM si_org_hierarchy_levels_t WHERE org_hierarchy_name=? " +
							   	 				"and enterprise_id="+enterprise_id+"");
								   	 	
										stm.setString(1, value);
							   	 		ResultSet rs2 = stm.executeQuery();							   	 		
								   	 	if(rs2.next())
								   	 	{
								   	 		org_hierarchy_id =  rs2.getInt("org_hierarchy_id");
								   	 	}
								   	 	
							  				rs2.close();
											stm.close();
								}
								catch (SQLException ex) 
						   	 	{
									log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
								}
								catch (Exception ex) 
								{
									log( "EXCEPTION IN EXECUTE======="+ex);
								}
							}
														
							else 
							if(nodeName.equals("INPUT_FORM"))
							{
								try
						   	 	{
										PreparedStatement stm= connection.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE metric_name=? " +
							   	 				"and enterprise_id="+enterprise_id+"");
								   	 	String SQLString = "SELECT metric_id FROM si_metrics_t WHERE metric_name='"+value+"' and enterprise_id="+enterprise_id+"";
								   	 	log(SQLString);
								   	 	
										stm.setString(1, value);
							   	 		ResultSet rs2 = stm.executeQuery();							   	 		
								   	 	if(rs2.next())
								   	 	{
								   	 				rs2.getInt("metric_id");
								   	 			
								   	 	}
								   	 	
							  				rs2.close();
											stm.close();
								}
								catch (SQLException ex) 
						   	 	{
									log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
								}
								catch (Exception ex) 
								{
									log( "EXCEPTION IN EXECUTE======="+ex);
								}
							}
							else 
								if(nodeName.equals("START_DATE") ||nodeName.equals("END_DATE"))
								{
									// Oracle's to_date parses START_DATE and END_DATE using the
									// session's default format, and TO_CHAR rewrites the result as
									// month, day, year and 12-hour time. That text replaces value
									// before it goes into the map; if parsing throws, the raw text
									// is kept.
									try
							   	 	{
											PreparedStatement stm= connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
									   	 	String SQLString = "SELECT TO_CHAR(to_date('"+value+"'),'mm dd yyyy hh:mi') as startdate from dual";
									   	 	log(SQLString);
									   	 	
											stm.setString(1, value);
								   	 		ResultSet rs2 = stm.executeQuery();							   	 		
									   	 	if(rs2.next())
									   	 	{
									   	 		value = rs2.getString("startdate");
									   	 	}
									   	 	
								  				rs2.close();
												stm.close();
									}
									catch (SQLException ex) 
							   	 	{
										log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
									}
									catch (Exception ex) 
									{
										log( "EXCEPTION IN EXECUTE======="+ex);
									}
								}
							// Every top-level field is stored under its tag name, and the role
							// call reads most of its inputs from here.
							map.put(nodeName,value);
						}
					}
				 }
				try
				 {	
					 HashMap params = new HashMap(); 
				   	// Looks for an existing role with this name in the enterprise. If any
				   	// statement in this try block throws, the rest of the role step is skipped.
				   	PreparedStatement stm= connection.prepareStatement("SELECT role_id as abc FROM si_roles_t WHERE enterprise_id="+enterprise_id+" and role_name=?");
				   	 	String SQLString = "SELECT role_id as abc FROM si_roles_t WHERE enterprise_id="+enterprise_id+" and role_name='"+role_name+"'";
				   	 	log(SQLString);
				   	 	stm.setString(1, role_name);
				   	 	ResultSet rs1 = stm.executeQuery();
				   	 	if(rs1.next())
				   	 	{
				   	 		 role_id = rs1.getInt("abc");
				   	 	}
				   	 	rs1.close();
				   	 	
				   	 	stm.close();
				   	 	// Example: no row for the name leaves role_id at 0, so mode is INSERT; an
				   	 	// existing row with ID 57 gives UPDATE with 57 passed in. The same mode is
				   	 	// reused for every activity and object call.
				   	 	if(role_id == 0)
				   	 		mode = "INSERT";
				   	 	else
				   	 		mode = "UPDATE";
				   	 	
				   	 	
				   	 	
				   	  // Takes a snapshot of the role's current configuration and records a version
				   	  // entry for the role name and VERSION_NUMBER before anything is written.
				   	  Clob clob = ImportDriver.exportGoodConfiguredxml(connection,role_id,"ROLES");
				   	  String insertVersion = ImportDriver.insertVersionRecord(connection,""+map.get("ROLE_NAME"),"ROLES",version_number,clob);
				   	  // A result of "1" stops the import: nothing is written, the connection is
				   	  // closed and 0 is returned, so copyMain does not count the file.
				   	  if(insertVersion.equals("1")) {
				   		  try {
				   			  connection.close();
				   		  } catch (Exception ex21) {
				   			  log( " EXCEPTION IN getDbconnection finalle"+ex21);
				   		  }
				   		  return 0;
				   	  }
				   	  log(mode+org_hierarchy_id);
				   	 		// The keys match param_role. Numeric IDs are passed as strings, and
				   	 		// absent map entries go in as null.
				   	 		params.put("mode", mode);
				   	 		params.put("enterprise_id", String.valueOf(enterprise_id));
				   	 		params.put("role_id", String.valueOf(role_id));
				   	 		params.put("role_name", map.get("ROLE_NAME"));
				   	 		params.put("system_level", map.get("SYSTEM_LEVEL"));
				   	 		params.put("org_level_entry_id", String.valueOf(org_hierarchy_id));
				   	 		params.put("description", map.get("DESCRIPTION"));
				   	 		params.put("start_date", map.get("START_DATE"));
				   	 		params.put("end_date",  map.get("END_DATE"));
				   		    params.put("created_by", String.valueOf(created_by));
				   	 		params.put("last_updated_by",  String.valueOf(last_upd_by));
				   	 		params.put("xml", map.get("XML"));
				   	 		params.put("comments", map.get("COMMENTS"));
				   	 	
				   	 		log("executing the procedure process_role_activities");
				   
				   	 		CallableStatement c =SQLHelper.prepareCallableStatement(connection, param_role, paramTypes_role, STORED_PROC_NAME_ROLE,params,true);
							     c.execute();
							     
					   	     // Outputs are read by position: 14 is error_code and 3 is role_id.
					   	     // For an INSERT, role_id is the new ID that the later activity and
					   	     // object calls rely on.
					   	     error_code = c.getInt(14);
					   	     role_id = c.getInt(3);	
					   	     log("Role Id="+role_id);
					   	     error_message = c.getString(15);					     
						     log("error code no.:" + error_code);
						     c.close();

				   	 		
						     // A nonzero code rolls back only this role call; the activity and
						     // object loops still run afterwards.
						     if(error_code != 0 )
						     {
						    	connection.rollback();
						    	log( "error_alert======="+error_message);
						     }
						     else
						     {
						    	 connection.commit();
						     }
						     
						     // Records the final role_id against the version entry. It runs after
						     // either commit or rollback, so it also runs when the procedure
						     // reported an error.
						     ImportDriver.updateVersionRecord(connection,""+map.get("ROLE_NAME"),"ROLES",version_number,role_id);
				 		}
		   	 			
					catch (SQLException ex) 
			   	 	{
						log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
					}
					catch (Exception ex) 
					{
						log( "EXCEPTION IN EXECUTE======="+ex);
					}
					
					// getElementsByTagName searches all descendants, so every ASSIGNED_ACTIVITIES
					// element in the document is handled in document order, one activity each.
					NodeList ASSIGNED_ACTIVITIES = doc.getElementsByTagName("ASSIGNED_ACTIVITIES"); // Search for tag with name ASSIGNED_ACTIVITIES
					
					for (i = 0; i < ASSIGNED_ACTIVITIES.getLength(); i++) 
					{
						Element ASSIGNED_ACTIV = (Element) ASSIGNED_ACTIVITIES.item(i);
						activity_id = 0;
																							
									NodeList ae =ASSIGNED_ACTIV.getChildNodes();									
										
									for (j=0; j < ae.getLength(); j++) 
									{
										child = ae.item(j);
										
										if (child.hasChildNodes() && child.getNodeType() == Node.ELEMENT_NODE) 
										 {
											 	nodeName = child.getNodeName(); 
											 	NodeList act = child.getChildNodes();											 										 	
												
												value = act.item(0).getNodeValue();
										
										 	
										 		if(nodeName.equals("ACTIVITY_NAME"))
										 		{
										 			try
											   	 	{
															PreparedStatement stm3= connection.prepareStatement("SELECT activity_id as abc FROM si_activities_t WHERE enterprise_id="+enterprise_id+"  and activity_name=?");
													   	 	String SQLString = "SELECT activity_id as abc FROM si_activities_t WHERE enterprise_id="+enterprise_id+"  and activity_name='"+value+"'";
													   	 	log(SQLString);
													   	 	stm3.setString(1, value);
													   	 	ResultSet rs3 = stm3.executeQuery();
													   	 	// activity_id is reset per block. When no row
													   	 	// matches, 0 is sent.
													   	 	if(rs3.next())
													   	 	{
													   	 		 activity_id = rs3.getInt("abc");
													   	 		 
													   	 	}		
												  				rs3.close();
																stm3.close();
											 		}
													catch (SQLException ex) 
											   	 	{
														log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
													}
													catch (Exception ex) 
													{
														log( "EXCEPTION IN EXECUTE======="+ex);
													}	
										 		}
										 		
										 		  // An activity's own XML or COMMENTS replaces the
										 		  // role's values in the map for this call and all
										 		  // later ones.
										 		  map.put(nodeName,value);										 		  
										 }
									}
				 
              //insert into role activities
												  try
												 {
												  	HashMap params = new HashMap(); 
												  	
												  	// mode comes from the role step, not from whether
												  	// this activity link already exists.
												  	params.put("mode", mode);			  						
												  	params.put("activity_id", String.valueOf(activity_id));
												  	params.put("role_id", String.valueOf(role_id));										
												  	params.put("xml", map.get("XML"));
												  	params.put("comments", map.get("COMMENTS"));
										 		    params.put("created_by", String.valueOf(created_by));
												  	params.put("last_updated_by",  String.valueOf(last_upd_by));
												  														  					  					
													log("executing the role activity");
													CallableStatement cs =SQLHelper.prepareCallableStatement(connection, param_role_activity, paramTypes_role_activity, STORED_PROC_NAME_ROLE_ACTIVITY,params,true);
													cs.execute();
												     // Positions 8 and 9 are error_code and error_message
												     // in param_role_activity.
												     error_code = cs.getInt(8);							    
												     error_message = cs.getString(9);
													 log("error code no.:" + error_code);
													 cs.close();
													 
													 // Each activity is committed or rolled back by
													 // itself, so earlier activities stay in place when a
													 // later one fails.
													 if(error_code != 0 )
													 {															
														connection.rollback();
														log( "error_alert======="+error_message);
													 }
													 else
													 {
														 connection.commit();
													 }
											 		
												}
												catch (SQLException ex) 
										   	 	{
													log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
												}
												catch (Exception ex) 
												{
													log( "EXCEPTION IN EXECUTE======="+ex);
												}
									
					}	
					
					//Assigned Objects section
					
					NodeList ASSIGNED_OBJECTS = doc.getElementsByTagName("ASSIGNED_OBJECTS"); // Search for tag with name ASSIGNED_OBJECTS						
					
					// Each ASSIGNED_OBJECTS element anywhere in the document becomes one
					// role-object call.
					for (i = 0; i < ASSIGNED_OBJECTS.getLength(); i++) 
					{
						Element ASSIGNED_OBJECT = (Element) ASSIGNED_OBJECTS.item(i);
						assign_obj_name = null;
						objectType = 0;
						// Clears the previous block's type, so a block without ASSIGN_OBJECT_TYPE
						// passes the text null to getTheObjectid and gets object ID 0. USER_NAME
						// is not cleared and carries over to later blocks.
						map.remove("ASSIGN_OBJECT_TYPE");
																							
									NodeList ao =ASSIGNED_OBJECT.getChildNodes();									
										
									for (j=0; j < ao.getLength(); j++) 
									{
																				
										child = ao.item(j);
										if (child.hasChildNodes() && child.getNodeType() == Node.ELEMENT_NODE) 
										 {
										 	nodeName = child.getNodeName(); 
										 	NodeList objs = child.getChildNodes();											 										 	
											value = objs.item(0).getNodeValue();
										     	
										 		if(nodeName.equals("ASSIGN_OBJECT_NAME"))
										 		{
										 			assign_obj_name = value;
										 		}
										 		else
									 			if(nodeName.equals("ASSIGN_OBJECT_TYPE"))
								 					{
										 					try
														   	 {
									 							
																// Turns the type's display text into its numeric
																// code among the ROLE_OBJECT lookups. That number is
																// sent as object_type, while the raw text stays in
																// the map for getTheObjectid.
																PreparedStatement stm3= connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type='ROLE_OBJECT' and meaning=?");
														   	 	String SQLString = "SELECT lookup_code FROM si_lookups WHERE lookup_type='ROLE_OBJECT' and meaning='"+value+"'";
														   	 	log(SQLString);
														   	 	stm3.setString(1, value);
														   	 	ResultSet rs3 = stm3.executeQuery();
														   	 	if(rs3.next())
														   	 	{
														   	 		 objectType = rs3.getInt("lookup_code");
														   	 		 
														   	 	}		
													  				rs3.close();
																	stm3.close();
												
											 					}
															catch (SQLException ex) 
													   	 	{
																log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
															}
															catch (Exception ex) 
															{
																log( "EXCEPTION IN EXECUTE======="+ex);
															}
								 					}
								 						
										 										 		  
										 		  map.put(nodeName,value);										 		  
										 }
									}
										 						 				 		  
												  try
												 {
												  		HashMap params = new HashMap(); 
												  		
												  		// Passes the type text and USER_NAME from the map.
												  		// The string concatenation turns a missing entry
												  		// into the text null, which matches no branch in
												  		// getTheObjectid.
												  		object_id = this.getTheObjectid(assign_obj_name,""+map.get("ASSIGN_OBJECT_TYPE"),""+map.get("USER_NAME"),enterprise_id);
												  	
												  		
												  		params.put("mode", mode);			  						
												  		params.put("role_id", String.valueOf(role_id));
												  		params.put("object_id", String.valueOf(object_id));										
												  		params.put("object_type", String.valueOf(objectType));
												  		params.put("xml", map.get("XML"));
												  		params.put("comments", map.get("COMMENTS"));
												  		params.put("created_by", String.valueOf(created_by));
												  		params.put("last_updated_by",  String.valueOf(last_upd_by));
												  														  					  						  							
														log("executing role objects");
														CallableStatement ps =SQLHelper.prepareCallableStatement(connection, param_role_objects, paramTypes_role_objects, STORED_PROC_NAME_ROLE_OBJECTS,params,false);
														ps.execute();
													     
													     // Positions 9 and 10 are error_code and
													     // error_message in param_role_objects. As with
													     // activities, each object is committed or rolled
													     // back by itself.
													     error_code = ps.getInt(9);
													   	 error_message = ps.getString(10);
													   	 ps.close();
													    
														 log("error code no.:" + error_code);
														
														 
														 if(error_code != 0 )
														 {			
															
															
															connection.rollback();
															log( "error_alert======="+error_message);
														 	}
														 	else
														 	{
															 connection.commit();
														 	}
												 		
													}
													catch (SQLException ex) 
											   	 	{
														log( "SQL EXCEPTION IN EXECUTE======="+ex.toString());			
													}
													catch (Exception ex) 
													{
														log( "EXCEPTION IN EXECUTE======="+ex);
													}
						}
					
					// The connection is opened once per document in processRoleActivityDetails;
					// the version check above closes it too when it stops the import.
					try
					{
						// A failure while closing is only logged and does not change the returned
						// ID.
						if (connection!=null)
						connection.close();
					}
					
					catch (Exception ex21) {
						
					log( " EXCEPTION IN getDbconnection finalle"+ex21); 
					}
				
					// Returns the ID from the role procedure, or the ID found by the lookup if the
					// role call threw after it, or 0. Failures of activities or objects do not
					// affect it.
					return role_id;
				}  
			
	private static void log(String logmsg)
	{
		
		// Every message goes to ImportDriver's logger, including the readable SQL copies built
		// before each query.
		ImportDriver.log(logmsg);
	}
}
