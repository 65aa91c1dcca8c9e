/*
 * Imports, uninstalls and deletes a role described by an XML file, together with the role's
 * assigned activities and assigned objects, against the SI_ROLES_T, SI_ROLE_ACTIVITIES and
 * SI_ROLE_OBJECTS tables. The entry points importObject, uninstallObject and deleteObject first
 * set the inherited enterpriseid field. For import and uninstall, createResultXML then merges the
 * input XML with the current database rows into a file ending in .result, and that file is parsed
 * back to drive the work. The role row is written first through one stored procedure, and the role
 * id it yields is passed to the per-activity and per-object procedures; each procedure call
 * commits or rolls back on its own error code. Version records are written around the role change
 * through Iupmoduleversion, and process_status turns to 1 when a whole import or uninstall run
 * finishes without an exception.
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class supplies the role-specific SQL, the stored procedure parameter layouts and the order
 * of the role, activity and object steps, while XML parsing, merging and logging go through
 * helpers it inherits.
 */
public final class IupXMLRole extends IupXMLlayer implements ObjectImportIf 
{
public static int createdby=1;
public static int lastupdatedby=1;
/**
 * Starts at 0 and is set to 1 by importRoleObject or uninstallRoleObject only when their whole try
 * block completes; nothing here resets it to 0, so one instance keeps reporting 1 after a later
 * failed run.
 */
public int process_status=0;
/**
 * Lookup helper shared by the process methods to turn names into ids; createResultXML builds its
 * own local instance instead.
 */
ConvertData convert=new ConvertData();
private static final String CLASS_ID = "IupXMLRole";
/**
 * Fifteen placeholders, one for each entry of param_role in the same order; role_id is the third
 * and error_code and error_message are the last two, which is why processRoleDetails reads indexes
 * 3, 14 and 15 after execution.
 */
private static String STORED_PROC_NAME_ROLE= "call si_multiorg_sv.process_role(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
/**
 * Nine placeholders matching param_role_activity; error_code and error_message land at indexes 8
 * and 9.
 */
private static String STORED_PROC_NAME_ROLE_ACTIVITY= "call si_multiorg_sv.process_role_activity(?,?,?,?,?,?,?,?,?)";
/**
 * Ten placeholders matching param_role_objects; error_code and error_message land at indexes 9 and
 * 10.
 */
private static String STORED_PROC_NAME_ROLE_OBJECTS= "call si_multiorg_sv.process_role_object(?,?,?,?,?,?,?,?,?,?)";

// second entry of each pair: 0 = IN parameter, 2 = IN/OUT parameter
static String[] param_role = {"mode","enterprise_id","role_id","role_name","system_level","org_level_entry_id","description","start_date","end_date","created_by","last_updated_by","xml","comments","error_code","error_message"};
/**
 * Must keep the same length and order as param_role: entry k describes placeholder k+1, so role_id
 * (entry 2) and the two error fields (entries 13 and 14) are the IN/OUT slots read back by
 * processRoleDetails.
 */
public static int[][] paramTypes_role = {{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.DATE,0},{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}};

static String[] param_role_activity = {"mode","activity_id","role_id","created_by","last_updated_by","xml","comments","error_code","error_message"};
/**
 * Parallel to param_role_activity; only error_code and error_message are IN/OUT, so only indexes 8
 * and 9 are read after execution.
 */
public static int[][] paramTypes_role_activity = {{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}};

static String[] param_role_objects = {"mode","role_id","object_id","object_type","created_by","last_updated_by","xml","comments","error_code","error_message"};
/**
 * Parallel to param_role_objects; object_id and object_type are flagged IN/OUT as well as the two
 * error fields, but processRoleObjectsDetails reads back only indexes 9 and 10.
 */
public static int[][] paramTypes_role_objects = {{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.INTEGER,2},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}};

/**
 * Its WHERE clause is always false, so it runs and returns an empty result set; it is used when
 * the role id is 0 so the merge helpers still receive a result set, just with no database rows. It
 * has no placeholders, which is why callers skip the setString calls in that case.
 */
private static String failed_query="select 1 from dual where 1=2";
/**
 * One row per section of a role file: the module name accepted by
 * processRoleDetails(conn,fullname,module), the key passed to createstringarray, the XML tag of
 * the section's elements, and a readable label. These rows and the matching string literals in the
 * methods must be changed together.
 */
static String[][] objectListArray = { {"ByDefault","IUP-ROLES","ROLE_DETAILS","Role Details"},{"activities","IUP-ROLE-ACTIVITY","ASSIGNED_ACTIVITIES","Role-Activity Details"},{"roleobjects","IUP-ROLE-OBJECT","ASSIGNED_OBJECTS","Role-Object  Details"}};
	

	/**
	 * Delegates to the inherited builder, handing it objectListArray so all three role sections
	 * are covered.
	 */
	public Element getModifiedObjectElement(Connection conn,String objectId,Document doc,String filename)
	{
		Element element=null;
		element=getBaseModifiedObjectElement(conn,objectId,doc,filename,objectListArray);
		return element;
	}

	/**
	 * Builds a ROLE_OBJECT_DETAILS element that pairs each ASSIGNED_OBJECTS element of the input
	 * with its matching database row, then lets checkNodesToDelete compare the result against
	 * every stored object of the role. Errors are logged and the element built so far is returned.
	 */
	public Element processRoleobjectDetails(Connection conn,Element ele,Document doc,int roleid){
		ResultSet rs=null;
		PreparedStatement stmt=null;
		String  sql1=null,sql=null;
        // The role id is appended straight after role_id=, so any further AND clauses must follow
        // it; the three computed columns use the same names as the XML child tags so the merge
        // helpers can match them.
        String sqlPrefix="SELECT Si_IUP_Sv.si_get_role_obj_name(object_id,object_type) ASSIGN_OBJECT_NAME,Si_IUP_Sv.si_xml_get_display_value('ROLE_OBJECT',object_type) ASSIGN_OBJECT_TYPE,Si_IUP_Sv.si_get_role_user_name(object_id,object_type) user_name,xml,comments FROM SI_ROLE_OBJECTS WHERE  role_id=";
        Element ele_new=doc.createElement("ROLE_OBJECT_DETAILS");;
        String[][] cols =null; 
		try {
			Node node=null;
			String key="IUP-ROLE-OBJECT";
			// Column definitions for this section, reused for every per-element merge and for the
			// final delete check.
			cols=createstringarray(conn,"IUP-ROLE-OBJECT");
			NodeList nl=ele.getElementsByTagName("ASSIGNED_OBJECTS");
			String assign_objectname =null;
			String assign_objecttype =null;
			String user_name =null;
			for(int i=0;i<=nl.getLength()-1;i++)
			{
				Element rows_ele=null;
				node=nl.item(i);
				assign_objectname=getObjectName((Element)node,"ASSIGN_OBJECT_NAME");
				assign_objecttype=getObjectName((Element)node,"ASSIGN_OBJECT_TYPE");
				user_name=getObjectName((Element)node,"USER_NAME");
				sql1=null;
				sql=null;
				// Matching uses the three display values computed in SQL rather than stored ids,
				// because the XML carries only names; a row matches only when name, type label and
				// user name all equal the element's values.
				if(roleid!=0)
				{
					sql1=" and "+" Si_IUP_Sv.si_get_role_obj_name(object_id,object_type)=? and " +" Si_IUP_Sv.si_xml_get_display_value('ROLE_OBJECT',object_type)=? and "+" Si_IUP_Sv.si_get_role_user_name(object_id,object_type)=?";
					// With roleid 42 the statement ends in role_id=42 and
					// Si_IUP_Sv.si_get_role_obj_name(object_id,object_type)=? and ..., and the
					// three values are bound below in that same order.
					sql=sqlPrefix+roleid+sql1+"";
				}
				else sql=failed_query;
				debuglog("IupXMLRole",sql);
				// When prepareStatement returns null the element is skipped and contributes
				// nothing to ele_new.
				stmt=SQLHelper.prepareStatement(conn, sql);
				if (stmt!=null)
				{
					// Binding is skipped for failed_query, which has no placeholders and would
					// reject setString.
					if(roleid!=0)
					{
						stmt.setString(1, assign_objectname);
						stmt.setString(2, assign_objecttype);
						stmt.setString(3, user_name);
					}
					rs=SQLHelper.executeQuery(conn, stmt);
					rows_ele=combineXMLandDatabaseValues(rs,(Element)node,doc,"ASSIGNED_OBJECTS",cols,"ASSIGNED_OBJECTS",key,conn);
					ele_new.appendChild(rows_ele);
					// Each input element gets its own statement, closed here; the finally block
					// repeats the close for the last pair.
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(stmt);
				}
			}
			// Columns that identify an object row when checkNodesToDelete compares input elements
			// with database rows.
			String[] keys={"ASSIGN_OBJECT_NAME","ASSIGN_OBJECT_TYPE","USER_NAME"};
		    sql1=null;
		    sql=null;
		    // With no extra filter the query returns every object row of the role, e.g.
		    // role_id=42, so rows absent from the input can be detected.
		    if(roleid!=0) {	sql1=""; sql=sqlPrefix+roleid+sql1+"";}
		    else sql=failed_query;
			debuglog("IupXMLRole",sql);
			stmt=SQLHelper.prepareStatement(conn, sql);
			if (stmt!=null)
			{
				rs=SQLHelper.executeQuery(conn, stmt);
		        // Database rows become ASSIGNED_OBJECTS nodes under a DATABASE_XML element before
		        // the comparison.
		        Element new_node=GetResultsetNodes(rs,cols,doc,"ASSIGNED_OBJECTS","DATABASE_XML");
				// The returned element replaces ele_new, so whatever checkNodesToDelete adds or
				// marks is what the caller receives.
				ele_new=checkNodesToDelete(ele_new,new_node,ele,"ASSIGNED_OBJECTS",doc,cols,keys,"ASSIGNED_OBJECTS","SINGLENODE",key,conn);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			}
		} catch (Exception e) 
		{errorlog("IupXMLRole","Processing  Role-Object","Processing","" + e);
		} finally 
		{
			// Closes the last statement again in case the try block stopped between execute and
			// close; failures here are ignored.
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(stmt);
			} catch (Exception e) 
			{
			}
		}
		return ele_new;
	}
	/**
	 * Same two-pass pattern as processRoleobjectDetails, applied to ASSIGNED_ACTIVITIES: one
	 * filtered query per input element keyed by ACTIVITY_NAME, then one query over all activities
	 * of the role for checkNodesToDelete, all collected under ROLE_ACTIVITIES_DETAILS.
	 */
	public Element processActivitiesDetails(Connection conn,Element ele,Document doc ,int roleid){
		ResultSet rs=null;
		PreparedStatement stmt=null;
		// Joins the activity table to the role-activity table; the join condition is appended
		// later with the role id, so the prefix alone is not a complete query.
		String sqlPrefix="SELECT\ta.activity_name,b.xml,b.comments" +
		" FROM SI_ACTIVITIES_T a,SI_ROLE_ACTIVITIES b " +
		" WHERE b.role_id=";
        String  sql=null,sql1=null;
        Element ele_new=doc.createElement("ROLE_ACTIVITIES_DETAILS");;
        String[][] cols =null; 
		try {
			String key="IUP-ROLE-ACTIVITY";
			cols=createstringarray(conn,"IUP-ROLE-ACTIVITY");
			NodeList nl=ele.getElementsByTagName("ASSIGNED_ACTIVITIES");
			Node node=null;
			String activityname =null;
			for(int i=0;i<=nl.getLength()-1;i++)
			{
				node=nl.item(i);
				Element rows_ele=null;
				activityname=getObjectName((Element)node,"ACTIVITY_NAME");
				sql1=null;
				sql=null;
				if(roleid!=0)
				{
					// For roleid 7 this yields ... WHERE b.role_id=7  AND
					// b.activity_id=a.activity_id and activity_name=?, with the activity name
					// bound as the only parameter.
					sql1="  AND b.activity_id=a.activity_id"+" and activity_name=?";
					sql=sqlPrefix+roleid+sql1+"";
				}
				else sql=failed_query;
				debuglog("IupXMLRole",sql);
				stmt=SQLHelper.prepareStatement(conn, sql);
				if (stmt!=null)
				{
				if(roleid!=0)
					stmt.setString(1, activityname);
				rs=SQLHelper.executeQuery(conn, stmt);
				rows_ele=combineXMLandDatabaseValues(rs,(Element)node,doc,"ASSIGNED_ACTIVITIES",cols,"ASSIGNED_ACTIVITIES",key,conn);
				ele_new.appendChild(rows_ele);
				SQLHelper.closeResultSet(rs);
			    SQLHelper.closeStatement(stmt);
				}
			}
			String[] keys={"ACTIVITY_NAME"};
		    sql1=null;
		    sql=null;
		    // Keeps the join but drops the name filter, listing every activity assigned to the
		    // role.
		    if(roleid!=0) {	sql1="  AND b.activity_id=a.activity_id"; sql=sqlPrefix+roleid+sql1+"";}
		    else sql=failed_query;
		    debuglog("IupXMLRole",sql);
			stmt=SQLHelper.prepareStatement(conn, sql);
			if (stmt!=null)
			{rs=SQLHelper.executeQuery(conn, stmt);
			Element new_node=GetResultsetNodes(rs,cols,doc,"ASSIGNED_ACTIVITIES","DATABASE_XML");
			ele_new=checkNodesToDelete(ele_new,new_node,ele,"ASSIGNED_ACTIVITIES",doc,cols,keys,"ASSIGNED_ACTIVITIES","SINGLENODE",key,conn);
			SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(stmt);
			}
		} catch (Exception e) 
		{errorlog("IupXMLRole","Processing  Role-Activity","Processing","" + e);
		} finally 
		{
			try {
				 SQLHelper.closeResultSet(rs);
			 	 SQLHelper.closeStatement(stmt);
			} catch (Exception e) 
			{
			}
		}
		return ele_new;
	}
	/**
	 * Merges the input role file with the current database state and writes the merged document
	 * beside the input. Data flows from parsing the input to looking up the role id by name, then
	 * to merging the role row into ROLE_SPEC. The activities section and then the objects section
	 * are appended, both built with that id, and the whole element goes through getUpdatedElement
	 * before it is serialized.
	 */
	public String createResultXML(Connection conn,String inputfile)
	{
		Document doc=null;
		Element root_ele=null,ele_new=null;
		Element ele_new1;
		String resultxmlfilename=null;
		String key="IUP-ROLES";
		String sql=null;
		// The role is selected by name through a bound parameter, while the enterprise id is
		// appended as a literal; dates come back as dd-MON-yyyy strings and SCOPE is the hierarchy
		// name for the role's org level.
		String sqlPrefix="SELECT" +
		"\ta.role_name,TO_CHAR(a.start_date,'dd-MON-yyyy') start_date,TO_CHAR(a.end_date,'dd-MON-yyyy') end_date," +
		"a.description," +
		"(SELECT org_hierarchy_name " +
		"FROM  SI_ORG_HIERARCHY_LEVELS_T " + 
		" WHERE org_hierarchy_id=a.org_level_entry_id" +
		" AND ENTERPRISE_ID=a.enterprise_id) SCOPE," + 
		"a.system_level,a.xml,a.comments" + 
		" FROM  SI_ROLES_T a WHERE ROLE_NAME=?";
		ResultSet rs=null;
		PreparedStatement stmt=null;
		String role_name="";
		try
		{
			doc=createSystemiXML();
			Document xmlDoc=parseSysmtemiXML(inputfile);
			root_ele=xmlDoc.getDocumentElement();
		    ele_new=doc.createElement(root_ele.getNodeName());
		    // RESULT_XML from the input is kept only until the output name is fixed below; if an
		    // exception is thrown first, this value is what the method returns, or null when
		    // parsing failed.
		    resultxmlfilename=getObjectName(root_ele,"RESULT_XML");
		    String rolename=getObjectName(root_ele,"ROLE_NAME");
		    debuglog("IupXMLRole","object name"+rolename);
		    getObjectName(root_ele,"VERSION_NUMBER");
			ConvertData  convert=new ConvertData();
			// Reads the inherited enterpriseid field rather than a parameter, so it must be set
			// before this runs, as importObject and uninstallObject do. A result of 0 makes both
			// section builders fall back to failed_query.
			int role_id=convert.getRoleId(conn,enterpriseid,rolename);
		    role_name=rolename;
		    sql=sqlPrefix + " AND enterprise_id="+this.enterpriseid+""; 
		    debuglog("IupXMLRole",sql);
			stmt=SQLHelper.prepareStatement(conn, sql);
			if (stmt!=null)
			{stmt.setString(1, role_name);
			rs=SQLHelper.executeQuery(conn, stmt);
			// Column definitions for IUP-ROLES are fetched here; the merged element is named
			// ROLE_SPEC and matched against ROLE_DETAILS in the input.
			ele_new1=combineXMLandDatabaseValues(rs,root_ele,doc,"ROLE_SPEC",createstringarray(conn,key),"ROLE_DETAILS",key,conn);
			ele_new.appendChild(ele_new1);
			SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(stmt);
			}
			// Activities are appended before objects, so the result file keeps that order inside
			// the root element.
			ele_new1=processActivitiesDetails(conn,root_ele,doc,role_id);
			ele_new.appendChild(ele_new1);
			ele_new1=processRoleobjectDetails(conn,root_ele,doc,role_id);
			ele_new.appendChild(ele_new1);
			ele_new1=getUpdatedElement(ele_new,doc);
			// The output always sits beside the input with .result appended, e.g. role.xml gives
			// role.xml.result, whatever RESULT_XML said.
			resultxmlfilename=inputfile+".result";
			documentToString(doc,ele_new1,resultxmlfilename);
		}
		catch(Exception e)
		{
			errorlog("IupXMLRole","Processing  Role","createResultXML",""+e);
		}
		finally
		{

			try 
			{
			    SQLHelper.closeResultSet(rs);
			    SQLHelper.closeStatement(stmt);
			} catch (Exception e1) 
			{
			}
		}
		return resultxmlfilename;
	}
	
	/**
	 * Returns the rows of one section for an execution-plan view. The module must be one of the
	 * first entries of objectListArray; any other value, or an exception, leaves the result null.
	 */
	public ArrayList processRoleDetails(Connection conn,String fullname,String module)
	{
		ArrayList executionplan=null;
		String key="IUP-ROLES";
		Element root_ele=null;
		try {
			root_ele=parseSysmtemiXML(fullname).getDocumentElement();
			if(module.equals("ByDefault"))
				executionplan=getArrayList(root_ele,createstringarray(conn,key),"ROLE_DETAILS",conn);
			else if(module.equals("activities"))
				executionplan=getArrayList(root_ele,createstringarray(conn,"IUP-ROLE-ACTIVITY"),"ASSIGNED_ACTIVITIES",conn);
			else if(module.equals("roleobjects"))
				executionplan=getArrayList(root_ele,createstringarray(conn,"IUP-ROLE-OBJECT"),"ASSIGNED_OBJECTS",conn);
		}
		catch(Exception e)
		{
			errorlog("IupXMLRole","Importing  Role","showexecutionPlan",""+e);
		}
		return executionplan;
	}

/**
 * Assigns one object to a role through process_role_object. The object is resolved from its name
 * and type label, together with the user id found from its user name; if that gives 0 the row is
 * logged and 0 is returned. Only the INSERT mode calls the procedure, while No Change and every
 * other mode return roleid as passed. Each successful call is committed on its own, so earlier
 * objects stay committed if a later one fails.
 */
public int processRoleObjectsDetails(Connection conn,HashMap session_parameters_mapping,int enterprise_id,int roleid)
{
	CallableStatement objectexe = null;
    String key="IUP-ROLE-OBJECT";
    int object_id=0;
    int created_by_user_id=0;
    String iupmessage=null;
    String mode=null;
    try {
		// Concatenating with an empty string turns a missing key into the text null, and mode is
		// built the same way, so mode.equals below never sees a null reference.
		iupmessage=""+session_parameters_mapping.get("IUP_MESSAGE");
		mode=""+getOperationdetails(conn,key,iupmessage);
		// The same ASSIGN_OBJECT_TYPE text feeds both the type id passed to the procedure and the
		// object search below.
		int object_type_id=convert.getLookups(conn,"ROLE_OBJECT",""+session_parameters_mapping.get("ASSIGN_OBJECT_TYPE")+"");
		int user_id=convert.getUserId(conn,enterprise_id,""+session_parameters_mapping.get("USER_NAME")+"");
		object_id=convert.getTheObjectid(conn,""+session_parameters_mapping.get("ASSIGN_OBJECT_NAME")+"",""+session_parameters_mapping.get("ASSIGN_OBJECT_TYPE")+"",enterprise_id,user_id);
		if(object_id!=0)
		{
			if(mode.equals("No Change"))
				return roleid;
			else if(mode.equals("INSERT"))
				{
				convert.getDate(conn,""+session_parameters_mapping.get("START_DATE")+"");
				convert.getDate(conn,""+session_parameters_mapping.get("END_DATE")+"");
				// Audit columns are fixed at 1 for every row this method writes.
				created_by_user_id=1;
				int last_updated_by_user_id=1;
				String autoincrementid="";
				HashMap map=null;
				map =new HashMap();
				// The role id travels as text like every other map value; the parameter types are
				// handed to the helper separately.
				autoincrementid=""+roleid+"";
				map.put("mode",mode);
				map.put("role_id",autoincrementid);
				map.put("object_id",String.valueOf(object_id));
				map.put("object_type",String.valueOf(object_type_id));
				map.put("xml",session_parameters_mapping.get("XML")); 
				map.put("comments",session_parameters_mapping.get("COMMENTS")); 
				map.put("created_by",String.valueOf(created_by_user_id)); 
				map.put("last_updated_by",String.valueOf(last_updated_by_user_id)); 
				debuglog("IupXMLRole","executing role objects");
				objectexe=SQLHelper.prepareCallableStatement(conn, param_role_objects, paramTypes_role_objects, STORED_PROC_NAME_ROLE_OBJECTS, map,false);
				objectexe.execute();
				// Indexes follow param_role_objects: 9 is error_code and 10 is error_message.
				int  error_code=objectexe.getInt(9);
				String error_msg=objectexe.getString(10);
				debuglog("IupXMLRole","error code no.:"+error_code);
				// A non-zero error code rolls back and logs the procedure's message; zero commits
				// this object alone.
				if (error_code !=0)
					{	                 
						conn.rollback();
		                errorlog("IupXMLRole","Importing  Role-Object"+".."+session_parameters_mapping.get("ASSIGN_OBJECT_TYPE")+"..Name.."+session_parameters_mapping.get("ASSIGN_OBJECT_NAME")+"",mode,""+error_msg+"");
					}
					else
					{
						conn.commit() ;
					}
			}
		}
		else
		{
			errorlog("IupXMLRole","Importing  Role-Object"+".."+session_parameters_mapping.get("ASSIGN_OBJECT_TYPE")+"..Name.."+session_parameters_mapping.get("ASSIGN_OBJECT_NAME")+"",mode,"Object Not exists in the Enterprise");
			return 0;
		}
	} catch(SQLException sqle){errorlog("IupXMLRole","Importing  Role-Object"+".."+session_parameters_mapping.get("ASSIGN_OBJECT_TYPE")+"..Name.."+session_parameters_mapping.get("ASSIGN_OBJECT_NAME")+"",mode,""+sqle+"");
	    } catch (Exception innerException) 
	    {errorlog("IupXMLRole","Importing  Role-Object"+".."+session_parameters_mapping.get("ASSIGN_OBJECT_TYPE")+"..Name.."+session_parameters_mapping.get("ASSIGN_OBJECT_NAME")+"",mode,""+innerException+"");
	    }finally 
	    {
	        // objectexe is still null when no procedure ran; the empty catch absorbs what close()
	        // then throws.
	        try {
	        	 objectexe.close();
	        } catch (Exception innerException) 
	        {
	        }
	    }
	    // Returned after success, after a caught exception and after a logged procedure error
	    // alike; only the object-not-found branch returns 0.
	    return roleid;
}

/**
 * Links one activity to the role through process_role_activity. INSERT, UPDATE and DELETE all run
 * the procedure with the same map, and the mode string is passed in to tell them apart. An
 * activity name that resolves to 0 is logged and skipped. The method returns roleid in every
 * branch.
 */
public int processRoleActivitiesDetails(Connection conn,HashMap session_parameters_mapping,int enterprise_id,int roleid)
{
	CallableStatement activitiesexe = null;
	String key="IUP-ROLE-ACTIVITY";
	String mode=null;
    int activity_id=0;
    String iupmessage=null;
    try {
    	iupmessage=""+session_parameters_mapping.get("IUP_MESSAGE");
		mode=""+getOperationdetails(conn,key,iupmessage);
		if(mode.equals("No Change"))
			return roleid;
		else if(mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE") )
		{
		activity_id=convert.getActivityId(conn,enterprise_id,""+session_parameters_mapping.get("ACTIVITY_NAME")+"");
		if(activity_id!=0)
			{
			int createdByUserId=1;
			int lastUpdatedByUserId=1;
			HashMap map=null;
			map =new HashMap();
			map.put("mode",mode);
			map.put("activity_id",String.valueOf(activity_id));
			map.put("role_id",String.valueOf(roleid));
			map.put("xml",session_parameters_mapping.get("XML")); 
			map.put("comments",session_parameters_mapping.get("COMMENTS")); 
			map.put("created_by",String.valueOf(createdByUserId)); 
			map.put("last_updated_by",String.valueOf(lastUpdatedByUserId)); 
			debuglog("IupXMLRole","executing the role activity");
			activitiesexe=SQLHelper.prepareCallableStatement(conn, param_role_activity, paramTypes_role_activity, STORED_PROC_NAME_ROLE_ACTIVITY, map,true);
			activitiesexe.execute();
			// Indexes follow param_role_activity: 8 is error_code and 9 is error_message; both are
			// read before the statement is closed.
			int  error_code=activitiesexe.getInt(8);
			String error_msg=activitiesexe.getString(9);
			debuglog("IupXMLRole","error code no.:"+error_code);
			// Closed before commit or rollback; the finally block closes it a second time and
			// ignores any error.
			activitiesexe.close();
		    if (error_code !=0)
			{	                 
				conn.rollback();
                errorlog("IupXMLRole","Importing  Role-Activity",mode,""+error_msg+"");
			}
			else
			{
				conn.commit() ;
			}
			}
		else errorlog("IupXMLRole","Importing  Role-Activity"+".."+session_parameters_mapping.get("ACTIVITY_NAME")+"",mode,"Activity not exists in the enterprise");
		}
	} catch(SQLException sqle){errorlog("IupXMLRole","Importing  Role-Activity"+".."+session_parameters_mapping.get("ACTIVITY_NAME")+"",mode,""+sqle+"");
	    } catch (Exception innerException) 
	    {errorlog("IupXMLRole","Importing  Role-Activity"+".."+session_parameters_mapping.get("ACTIVITY_NAME")+"",mode,""+innerException+"");
	    }finally 
	    {
	        try {
	        	 activitiesexe.close();
	        } catch (Exception innerException) 
	        {
	        }
	    }
	    return roleid;
}
/**
 * Inserts or updates the role row through process_role and returns the role id. The id is first
 * looked up by ROLE_NAME, and for INSERT or UPDATE it is then replaced by the value the procedure
 * leaves in its IN/OUT third parameter, even when the error code is non-zero. No Change, and any
 * mode other than INSERT or UPDATE, return the looked-up id, which may be 0.
 */
public int processRoleDetails(Connection conn,HashMap session_parameters_mapping,int enterprise_id)
{
	CallableStatement roleexe = null;
	String key="IUP-ROLES";
	int roleid=0;
	String iupmessage=null;
	String mode=null;
	try {
		roleid=convert.getRoleId(conn,enterprise_id,""+session_parameters_mapping.get("ROLE_NAME")+"");
		iupmessage=""+session_parameters_mapping.get("IUP_MESSAGE");
		mode=""+getOperationdetails(conn,key,iupmessage);
		if(mode.equals("No Change"))
			 return roleid;
		else if(mode.equals("INSERT") || mode.equals("UPDATE") )
		{
		String startdate=convert.getDate(conn,""+session_parameters_mapping.get("START_DATE")+"");
		String enddate=convert.getDate(conn,""+session_parameters_mapping.get("END_DATE")+"");
		// The SCOPE text is turned into the integer org_level_entry_id that the procedure's
		// parameter list declares as Types.INTEGER.
		int org_level_id=convert.getOrgLevelId(conn,enterprise_id,""+session_parameters_mapping.get("SCOPE")+"");
		int createdbyuserid=1;
		int lastupdatedbyuserid=1;
		HashMap map=null;
		map =new HashMap();
		map.put("mode",mode);
		map.put("enterprise_id",String.valueOf(enterprise_id));
		// The looked-up id is sent as the IN part of the IN/OUT role_id slot.
		map.put("role_id",String.valueOf(roleid));
		map.put("role_name",session_parameters_mapping.get("ROLE_NAME"));
		map.put("system_level",session_parameters_mapping.get("SYSTEM_LEVEL"));
		map.put("org_level_entry_id",String.valueOf(org_level_id));
		map.put("description",session_parameters_mapping.get("DESCRIPTION"));
		map.put("start_date",startdate); 
		map.put("end_date",enddate); 
		map.put("created_by",String.valueOf(createdbyuserid)); 
		map.put("last_updated_by",String.valueOf(lastupdatedbyuserid)); 
		map.put("xml",session_parameters_mapping.get("XML")); 
		map.put("comments",session_parameters_mapping.get("COMMENTS")); 
		debuglog("IupXMLRole","executing the procedure process_role_activities");
		roleexe=SQLHelper.prepareCallableStatement(conn, param_role, paramTypes_role, STORED_PROC_NAME_ROLE, map,true);
		roleexe.execute();
		// Index 14 is error_code, 3 is role_id and 15 is error_message, matching param_role.
		int  error_code=roleexe.getInt(14);
		roleid=roleexe.getInt(3);
		debuglog("IupXMLRole","Role Id="+roleid);
		String error_msg=roleexe.getString(15);
		debuglog("IupXMLRole","error code no.:"+error_code);
		roleexe.close();
	    if (error_code !=0)
		{	                 
			conn.rollback();
            errorlog("IupXMLRole","Importing  Role-",mode,""+error_msg+"");
		}
		else
		{
			conn.commit() ;
		}}
	} catch(SQLException sqle){errorlog("IupXMLRole","Importing  Role-",mode,""+sqle+"");
	    } catch (Exception innerException) 
	    {errorlog("IupXMLRole","Importing  Role-",mode,""+innerException+"");
	    }finally 
	    {
	        try {
	        	 roleexe.close();
	        } catch (Exception innerException) 
	        {
	        }
	    }
	    return roleid;
}
/**
 * Runs a full role import from a source file, in an order that must be kept. The merged result XML
 * is built and reread, and the run stops if checkProcessRequired reports nothing to do. An
 * existing role is saved to a version record, then the role is written, then its activities and
 * objects with the resulting id, and last the version record is updated. Any exception aborts the
 * remaining steps and is logged, leaving process_status unchanged.
 */
public void importRoleObject(Connection conn,String full_path_source_file,int enterprise_id,int iupid,double iuplabel)
{
	ArrayList cols_values=null;
	HashMap module_session_mapping=null;
	// Default label kept when no version record is inserted, so updateVersionRecord still receives
	// a value.
	double newlabel=1.0;
	try {
          Document input_file_doc=parseSysmtemiXML(createResultXML(conn,full_path_source_file));
          Element root_ele=input_file_doc.getDocumentElement();
          boolean bool=false;
          bool=checkProcessRequired(root_ele);
    	  if(bool==false)
    	   {
    		  debuglog("IupXMLRole","Processing Not needed for "+full_path_source_file+"");
    		  return; 
    	   }
		  String[][] cols_roles=createstringarray(conn,"IUP-ROLES");
		  cols_values=getXMLHashMap(root_ele,cols_roles,"ROLE_DETAILS",conn,"IUP-ROLES");
		  // Only the first ROLE_DETAILS row is used; with none the map stays null and the get
		  // below throws, which the outer catch logs before the role is written.
		  if (cols_values.size()>0)
		  {
		   module_session_mapping =(HashMap)cols_values.get(0);
		    module_session_mapping=CleanHashmap(module_session_mapping,cols_roles);
		  }
		   Iupmoduleversion iupversionobj=new Iupmoduleversion();
		   int checkobject=0;
		   String commitobject_name=""+module_session_mapping.get("ROLE_NAME");
		   String folder_name = "Role";
		   // Looks up by the inherited enterpriseid field; a non-zero result means the role
		   // already exists, so its current configuration is exported before processRoleDetails
		   // changes it.
		   checkobject=convert.getRoleId(conn,enterpriseid,commitobject_name);
	       if(checkobject!=0)
	       {
	    	   java.sql.Clob xmldata=null;
	           xmldata=iupversionobj.exportGoodConfiguredxml(conn,checkobject,"ROLES",enterprise_id);
	    	   newlabel=iupversionobj.insertVersionRecord(conn,checkobject,commitobject_name,folder_name,"",xmldata,iupid,iuplabel);
	       }
		  int installobject=0;
		  installobject=processRoleDetails(conn,module_session_mapping,enterprise_id) ;
	  	  // A new role gets its version record only once it exists, with no exported XML since
	  	  // there was nothing earlier to save.
	  	  if(checkobject==0 && installobject!=0)
		   	   newlabel=iupversionobj.insertVersionRecord(conn,installobject,commitobject_name,folder_name,"",null,iupid,iuplabel);
		  String[][] cols_rolesactivity=createstringarray(conn,"IUP-ROLE-ACTIVITY");
		  cols_values=getXMLHashMap(root_ele,cols_rolesactivity,"ASSIGNED_ACTIVITIES",conn,"IUP-ROLE-ACTIVITY");
		  debuglog("IupXMLRole","no of cols="+cols_values.size()+"");
		  for(int v=0;v<=cols_values.size()-1;v++)
		   {
			   // installobject is the id returned by processRoleDetails; each activity row is
			   // cleaned against its column definitions and processed in its own transaction.
			   processRoleActivitiesDetails(conn,CleanHashmap((HashMap)cols_values.get(v),cols_rolesactivity),enterprise_id,installobject) ;
		   }
		  String[][] cols_roleobject=createstringarray(conn,"IUP-ROLE-OBJECT");
		  cols_values=getXMLHashMap(root_ele,cols_roleobject,"ASSIGNED_OBJECTS",conn,"IUP-ROLE-OBJECT");
		  debuglog("IupXMLRole","no of cols="+cols_values.size()+"");
		  for(int v=0;v<=cols_values.size()-1;v++)
		  {
			  processRoleObjectsDetails(conn,CleanHashmap((HashMap)cols_values.get(v),cols_roleobject),enterprise_id,installobject) ;
		  }
		  // Uses the label from whichever insertVersionRecord ran, or 1.0 if neither did.
		  iupversionobj.updateVersionRecord(conn,iupid,installobject,newlabel,folder_name);
		  if (process_status==0)
			process_status=1;
		     
	} catch (Exception e) {
		errorlog("IupXMLRole","Importing  Role-","Import",""+e);
	}
}
/**
 * Runs the uninstall flow with the same merged result XML and the same three process methods, so
 * the operation for each row comes from the IUP_MESSAGE values in that file; no
 * checkProcessRequired test is made. The version record for the label is deleted last.
 */
public void uninstallRoleObject(Connection conn,String full_path_source_file,int enterprise_id,int iupid,double iuplabel)
{
	ArrayList cols_values=null;
	HashMap module_session_mapping=null;
	try {
          Document input_file_doc=parseSysmtemiXML(createResultXML(conn,full_path_source_file));
          Element root_ele=input_file_doc.getDocumentElement();
		  String[][] cols_roles=createstringarray(conn,"IUP-ROLES");
		  cols_values=getXMLHashMap(root_ele,cols_roles,"ROLE_DETAILS",conn,"IUP-ROLES");
		  if (cols_values.size()>0)
		  {
		   module_session_mapping =(HashMap)cols_values.get(0);
		    module_session_mapping=CleanHashmap(module_session_mapping,cols_roles);
		  }
		  Iupmoduleversion iupversionobj=new Iupmoduleversion();
		  String commitobject_name=""+module_session_mapping.get("ROLE_NAME");
		  convert.getRoleId(conn,enterpriseid,commitobject_name);
		  int installobject=0;
		  installobject=processRoleDetails(conn,module_session_mapping,enterprise_id) ;
		  String[][] cols_rolesactivity=createstringarray(conn,"IUP-ROLE-ACTIVITY");
		  cols_values=getXMLHashMap(root_ele,cols_rolesactivity,"ASSIGNED_ACTIVITIES",conn,"IUP-ROLE-ACTIVITY");
		  debuglog("IupXMLRole","no of cols="+cols_values.size()+"");
		  for(int v=0;v<=cols_values.size()-1;v++)
		   {
			   processRoleActivitiesDetails(conn,CleanHashmap((HashMap)cols_values.get(v),cols_rolesactivity),enterprise_id,installobject) ;
		   }
		  String[][] cols_roleobject=createstringarray(conn,"IUP-ROLE-OBJECT");
		  cols_values=getXMLHashMap(root_ele,cols_roleobject,"ASSIGNED_OBJECTS",conn,"IUP-ROLE-OBJECT");
		  debuglog("IupXMLRole","no of cols="+cols_values.size()+"");
		  for(int v=0;v<=cols_values.size()-1;v++)
		  {
			  processRoleObjectsDetails(conn,CleanHashmap((HashMap)cols_values.get(v),cols_roleobject),enterprise_id,installobject) ;
		  }
		  String folder_name = "Role";
		 // iupid here is the value uninstallObject passed as MINORVERSION.
		 iupversionobj.deleteVersionRecord(conn,iupid,installobject,iuplabel,folder_name);
		 if (process_status==0)
			process_status=1;
	} catch (Exception e) {
		errorlog("IupXMLRole","Uninstalling  Role-","Uninstall",""+e);
	}
}
/**
 * Deletes the role row by id and commits before removing the version record, so the row stays
 * deleted if the version call fails. The SQL here removes only the SI_ROLES_T row.
 */
public void deleteRoleObject(Connection conn,int object_id,int enterprise_id,int iupid,double iuplabel)
{
	try {
		// The id is an int, so concatenation gives e.g. DELETE FROM SI_ROLES_T where role_id=42.
		String sql = "DELETE FROM SI_ROLES_T where role_id="+object_id+"";
		debuglog("IupXMLRole",sql);
	    SQLHelper.executeUpdate(conn, sql);
		conn.commit();
		Iupmoduleversion iupversionobj=new Iupmoduleversion();
		String folder_name = "Role";
		iupversionobj.deleteVersionRecord(conn,iupid,object_id,iuplabel,folder_name);
	}
	catch(Exception e)
	{
		errorlog("IupXMLRole","Uninstalling -Deleting Role-","Delete",""+e);
	}
}
	/**
	 * Import entry point. It sets enterpriseid first because createResultXML and the role lookups
	 * read that field, then runs importRoleObject on resultxml. It returns false in every case, so
	 * success shows only through process_status and the logs.
	 */
	public boolean importObject(Connection conn, int instlled_object_id,
			String resultxml, String commitobject_id,String inputxml,int enterprise_id,int iup_id,double iup_label,String com_size) {
		boolean ret_status=false;
		enterpriseid=enterprise_id;
		importRoleObject(conn,resultxml,enterprise_id,iup_id,iup_label);
		return ret_status;
	}
	/**
	 * Uninstall entry point: sets enterpriseid, then hands MINORVERSION on as the IUP id and
	 * LABELSEQ as the label. Returns false in every case.
	 */
	public boolean uninstallObject(Connection conn, String full_path_source_file1,
			String FILEIUPID, String IUPID,int   ORGANIZATIONID, int MINORVERSION,double MAJORVERSION,String WINSTBINPATH, String COMPONENT_SIZE, int  InstalledObjectId, double LABELSEQ) {
		boolean ret_status=false;
		enterpriseid=ORGANIZATIONID;
		uninstallRoleObject(conn,full_path_source_file1,ORGANIZATIONID,MINORVERSION,LABELSEQ);
		return ret_status;
	}
/**
 * Delete entry point: sets enterpriseid, then deletes role objectid, passing MINORVERSION as the
 * IUP id. Returns false in every case.
 */
public boolean deleteObject(Connection conn,String FILEIUPID, String IUPID,String TABLETOBECOMMITED,
		int ORGANIZATIONID, int MINORVERSION,double MAJORVERSION, String WINSTBINPATH,String COMPONENTSIZE,int objectid,double labelseq)
{
	boolean ret_status=false;
	enterpriseid=ORGANIZATIONID;
	deleteRoleObject(conn,objectid,ORGANIZATIONID,MINORVERSION,labelseq);
	return ret_status;
}
/**
 * The tempdir argument does not change where the file goes; the output still lands beside the
 * source file.
 */
public String createResultXML(Connection conn,
		String full_path_source_file, String tempdir) {
	return createResultXML(conn, full_path_source_file); 
	
}
/**
 * Builds the merged result XML for resultxml and reports whether checkProcessRequired finds work
 * to do in it; the .result file is left on disk.
 */
public boolean getObjectExecutionPlan(Connection conn,String resultxml,String tempfile)
{
	Document root_ele=null;
	root_ele=parseSysmtemiXML(createResultXML(conn,resultxml));
	boolean bool=false;
	bool=checkProcessRequired(root_ele.getDocumentElement());
	if(bool==false)
		return false; 
	else	return true;
}
/**
 * Delegates to the file-based processRoleDetails, so an unknown module yields null; sessionid does
 * not affect the result.
 */
public ArrayList showExecutionPlan(Connection conn,String fullname,String module,String sessionid) 
{
	ArrayList executionplan=processRoleDetails(conn,fullname,module);
	return executionplan;
}
}
