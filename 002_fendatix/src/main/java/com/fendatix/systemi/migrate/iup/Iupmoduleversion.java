/*
 * Keeps the install bookkeeping for modules in two tables: si_installation_history holds one row
 * per module version, and si_module_object_versions holds one row per object exported into a
 * version. Both kinds of row start with install status 'N' and are later set to 'Y'.
 * insertInstallVersion opens a module version numbered by getNextVersion. insertVersionRecord then
 * adds an object row, skipping duplicates found by checkVersionRecordExists and numbering it with
 * getNextObjectVersion, and links the object to the module through a stored procedure in
 * assignobjectTomodule. The two export methods fetch an object's XML definition as a Clob from
 * si_iup_sv procedures. Database methods work on the caller's Connection, most commit right after
 * their statement, and failures of their own SQL are caught and logged or dropped rather than
 * thrown.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * The only instance state is the convert helper; the SQL text and parameter tables are static and
 * shared by all instances.
 */
public class Iupmoduleversion {

    /**
     * Tag passed as the source to every logDebug and logError call in this class.
     */
    private static final String CLASS_ID = "Iupmoduleversion";

    /**
     * Two placeholders, module id and module version; the install date comes from the database's
     * sysdate, and updateInstallVersion later sets the status to 'Y'.
     */
    private static String STORED_INSERT_MODULES = "insert into si_installation_history(module_id,module_version,install_date,install_status) values(?,?,sysdate,'N')";

    /**
     * Seven placeholders, filled in order by insertVersionRecord; the status starts as 'N' until
     * updateVersionRecord sets it to 'Y'.
     */
    private static String STORED_INSERT_OBJECTS = "insert into  si_module_object_versions(module_id,module_version,object_id,OBJECT_TYPE,OBJECT_NAME,OBJECT_VERSION,gc_xml,install_status) values(?,?,?,?,?,?,?,'N')";

    static String[] param_modules = { "module_id", "module_version" };

    /**
     * Rows line up by position with param_modules, pairing each parameter with a java.sql.Types
     * code and a second number.
     */
    public static int[][] paramTypes_modules = {
            { Types.INTEGER, 0 },//0             
            { Types.DOUBLE, 0 }//1

    };
    
    /**
     * Supplies the existence check used by assignobjectTomodule and the enterprise id looked up by
     * insertVersionRecord.
     */
    ConvertData convert = new ConvertData();

	static String[] param_export = { "object_id", "enterprise_id", "x_error_code", "x_error_message" };

	/**
	 * Rows line up by position with param_export.
	 */
	public static int[][] paramTypes_export = {
			{ Types.INTEGER, 0 },// 0
			{ Types.INTEGER, 0 },// 1
			{ Types.INTEGER, 2 },// 2
			{ Types.VARCHAR, 2 }// 3
	};

	/**
	 * Ten placeholders, matched by position to params and paramTypes, so the ninth is x_error_code
	 * and the tenth is x_error_message, which assignobjectTomodule reads back.
	 */
	static String procName = "call si_iup_sv.process_module_objects(?,?,?,?,?,?,?,?,?,?)";
	/**
	 * These names are also the keys that assignobjectTomodule puts into the value map handed to
	 * SQLHelper.
	 */
	static String[] params = { "x_mode", "x_module_id", "x_object_id", "x_object_type", "x_object_name", "x_created_by", "x_last_updated_by", "x_enterprise_id", "x_error_code", "x_error_message" };
	public static int[][] paramTypes = {
			{ Types.VARCHAR, 0 },// 0
			{ Types.INTEGER, 0 },// 1
			{ Types.INTEGER, 2 },// 2
			{ Types.VARCHAR, 2 }, // 3
			{ Types.VARCHAR, 2 }, // 4	
			{ Types.INTEGER, 0 } , // 5
			{ Types.INTEGER, 0 },  // 6	
			{ Types.INTEGER, 0 }, // 7	
			{ Types.INTEGER, 2 },  // 8
			{ Types.VARCHAR, 2 }, // 9
		};

	// Replaces characters that are not allowed in file names; spaces become underscores.
	private String validateFileName(String filename) {
		// Only a null name can throw here; the NullPointerException is caught, and null is
		// returned.
		try {
			filename = filename.replace('<', ' ');
			filename = filename.replace('>', ' ');
			filename = filename.replace('?', ' ');
			filename = filename.replace('\'', ' ');
			filename = filename.replace('|', ' ');
			filename = filename.replace('+', ' ');
			filename = filename.replace('-', ' ');
			filename = filename.replace('/', ' ');
			filename = filename.replace('\\', ' ');
			filename = filename.replace('"', ' ');
			filename = filename.replace(':', ' ');
			filename = filename.replace(';', ' ');
			filename = filename.replace('!', ' ');
			filename = filename.replace('[', ' ');
			filename = filename.replace(']', ' ');
			filename = filename.replace(';', ' ');
			filename = filename.replace('{', ' ');
			filename = filename.replace('}', ' ');

			filename = filename.replace('@', ' ');
			filename = filename.replace('#', ' ');
			filename = filename.replace('=', ' ');
			filename = filename.replace('*', ' ');
			filename = filename.replace('%', ' ');
			filename = filename.replace('^', ' ');
			filename = filename.replace('`', ' ');
			filename = filename.replace('~', ' ');
			filename = filename.replace('\'', ' ');
            filename = filename.replace('&', ' ');
            // Spaces are replaced last, so each character blanked above also ends up as an
            // underscore, for example "a<b c" becomes "a b c" and then "a_b_c".
            filename = filename.replace(' ', '_');
		} catch(Exception e) {

		}
		return filename;
	}

	/**
	 * Returns the XML definition of a database view, table, procedure, function or package,
	 * identified by name and type, or null when the database reports an error or the call fails.
	 * Any other type string leaves proc_name null, so the built block names a procedure "null";
	 * the resulting database failure is caught and logged, and null is returned.
	 */
	public Clob exportGoodConfiguredDBxml(Connection con, String ObjectName, String ObjectType)

	{
		CallableStatement callStmtAC = null;
		ResultSet rs1 = null;
		int pid = 0;
		String upload_xml_file_name = "";
		Clob xmlData = null;
		String alternate ="alternate_";
		CallableStatement free_callStmtAC = null;
		String owner =null;
		String proc_name = null;
		int transid=0;
		
		if (ObjectType.equals("VIEW"))
		{
			proc_name="si_view_definition_xml";
		}

		else  if (ObjectType.equals("TABLE"))
		{
			proc_name="si_table_definition_xml";
		}
		else if (ObjectType.equals("PROCEDURE") || ObjectType.equals("FUNCTION") || ObjectType.equals("PACKAGE") )
		{
			proc_name="si_procedure_definition_xml";
		}
		try {
			IupXMLlayer.logDebug(CLASS_ID, "Exporting "+ObjectType+"..."+ObjectName);
			// Builds an anonymous PL/SQL block with seven binds: transaction id, object name,
			// object type, owner, XML clob, error code and message.
			String sql = new StringBuffer().append("begin si_iup_sv.").append(proc_name).append("(?,?,?,?,?,?,?); end;").toString();
			
			IupXMLlayer.logDebug(CLASS_ID, "Executiong ..." + sql);
			IupXMLlayer.logDebug(CLASS_ID, "Trasaction Id..." + transid);

			callStmtAC = con.prepareCall(sql);

			callStmtAC.setInt(1, transid);
			callStmtAC.setString(2, ObjectName);
			callStmtAC.setString(3, ObjectType);
			callStmtAC.setString(4, owner);
			callStmtAC.setClob(5, xmlData);
			callStmtAC.setInt(6, pid);
			callStmtAC.setString(7, upload_xml_file_name);
			// Positions 4 to 7 are both set above and registered here, so they act as IN OUT
			// parameters: the owner, the clob, the error code in 6 and the message in 7.
			callStmtAC.registerOutParameter(4,Types.VARCHAR);
			callStmtAC.registerOutParameter(5, Types.CLOB);
			callStmtAC.registerOutParameter(6, Types.INTEGER);
			callStmtAC.registerOutParameter(7, Types.VARCHAR);

			callStmtAC.execute();
			
			int errorCode = callStmtAC.getInt(6);
			IupXMLlayer.logDebug(CLASS_ID, "Executed ..." + sql);

			// A nonzero code in position 6 means failure; the message from position 7 is logged,
			// and xmlData stays null.
			if (errorCode != 0) {
				String msg = callStmtAC.getString(7);
				IupXMLlayer.logError(CLASS_ID, "[Message from Database]" + msg);
			} else {
				xmlData = callStmtAC.getClob(5);
			}

			callStmtAC.close();

			// Runs only after the first statement is closed and receives the same Clob reference
			// that this method returns. When the export failed, xmlData is still null, and null is
			// passed.
			String freesql = "begin si_iup_sv.si_free_clob(?); end;";

			IupXMLlayer.logDebug(CLASS_ID, "Executing ..." + freesql);
			free_callStmtAC = con.prepareCall(freesql);

			free_callStmtAC.setClob(1, xmlData);

			free_callStmtAC.execute();
			free_callStmtAC.close();

		} catch (SQLException e) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE=======" + e.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "executeXmlProcedure Error:" + e);
		} finally {
			try {
				if (free_callStmtAC != null) {
					free_callStmtAC.close();
				}
			} catch (Exception e) {
			}
			try {
                	
				// callStmtAC is null if prepareCall failed, and the NullPointerException is
				// swallowed here. Closing an already closed JDBC statement has no effect, so the
				// earlier close does no harm.
				callStmtAC.close();

			} catch (Exception e) {
			}
		}

		return xmlData;
	}

	/**
	 * Returns the XML definition of an application-level object, identified by id, type and
	 * version, through the si_iup_sv procedure chosen from objType. An objectId of 0 skips all
	 * work and returns null, as does an error code from the procedure or any caught exception.
	 */
	public Clob exportGoodConfiguredxml(Connection con, int objectId, String objType, int objVersion)

	{
		CallableStatement callStmtAC = null;
		ResultSet rs1 = null;
		int pid = 0;
		String upload_xml_file_name = null;
		Clob xmlData = null;
		String proc_name = null;
		String owner = null;
		try {
		// With objectId 0 no statement is prepared, so the close in the finally block hits a null
		// reference, and the empty catch absorbs it.
		if(objectId!=0)
		{
			int transid = 0;
			
			// Type strings are matched exactly and case-sensitively; an unmatched type leaves
			// proc_name null, and the call fails and is logged.
			if (objType.equals("APPLICATION")) {
				proc_name = "Si_Application_Xml";
			} else if (objType.equals("USER")) {
				proc_name = "si_user_xml";
			} else if (objType.equals("USERGROUP")) {
				proc_name = "si_user_group_xml";
			} else if (objType.equals("INFOLET")) {
				proc_name = "SI_INFOLET_XML";
			} else if (objType.equals("REPORT")) {
				proc_name = "SI_REPORT_XML";
			} else if (objType.equals("DASHBOARD")) {
				proc_name = "SI_DASHBOARD_XML";
			} else if (objType.equals("PUSHINFOLET")) {
				proc_name = "SI_PUSH_INFOLET_XML";
			} else if (objType.equals("METRICGROUP")) {
				proc_name = "SI_METRIC_GROUP_XML";
			} else if (objType.equals("THRESHOLD")) {
				proc_name = "SI_THRESHOLD_XML";
			} else if (objType.equals("RUN_INFOLET_ACTION")) {
				proc_name = "SI_RUN_INFOLET_ACTION_XML";
			} else if (objType.equals("ACTION")) {
				proc_name = "SI_ACTION_XML";
			} else if (objType.equals("EMAIL_ACTION")) {
				proc_name = "SI_EMAIL_ACTION_XML";
			} else if (objType.equals("ALERT")) {
				proc_name = "SI_ALERT_XML";
			} else if (objType.equals("ESCALATIONALERT")) {
				proc_name = "SI_ESCALATIONALERT_XML";
			} else if (objType.equals("ORG_LEVEL")) {
				proc_name = "SI_ORG_LEVELS_XML";
			} else if (objType.equals("ORG_ENTITY")) {
				proc_name = "SI_ORG_ENTITY_XML";
			} else if (objType.equals("ACTIVITY")) {
				proc_name = "SI_ACTIVITIES_XML";
			} else if (objType.equals("LOCATION")) {
				proc_name = "SI_LOCATION_XML";
			} else if (objType.equals("ROLES")) {
				proc_name = "SI_ROLES_ACTIVITIES_XML";
			} else if (objType.equals("ORGROLE")) {
				proc_name = "SI_ORG_ROLES_XML";
			} else if (objType.equals("INFOCENTER")) {
				proc_name = "SI_INFOCENTER_XML";
			} else if (objType.equals("PROCESS_FLOW_GRAPHICAL")) {
				proc_name = "si_process_flow_xml";
			} else if (objType.equals("PROCESS_FLOW_LOGICAL")) {
				proc_name = "SI_PROCESS_FLOW_LOGICAL_XML";
			} else if (objType.equals("LOV")) {
				proc_name = "SI_LOV_NAMES_XML";
			} else if (objType.equals("PARAMETERTYPE")) {
				proc_name = "SI_PARAMETER_TYPES_XML";
			} else if( objType.equals("DATATABLE"))
			{
				proc_name = "si_data_tables_xml";
			}

			// Uses the JDBC call form rather than a begin/end block, with the same seven-parameter
			// layout as exportGoodConfiguredDBxml.
			String sql = new StringBuffer().append("call si_iup_sv.").append(proc_name).append("(?,?,?,?,?,?,?)").toString();
			
			IupXMLlayer.logDebug(CLASS_ID, "Exporting Object ..." + objType);
			IupXMLlayer.logDebug(CLASS_ID, "Executiong ..." + sql);
			IupXMLlayer.logDebug(CLASS_ID, "Trasaction Id..." + transid);

			callStmtAC = con.prepareCall(sql);

			callStmtAC.setInt(1, transid);
			callStmtAC.setInt(2, objectId);
			// The int version is widened to a double for the procedure's version parameter, so 3
			// is sent as 3.0.
			callStmtAC.setDouble(3, objVersion);
			callStmtAC.setString(4, owner);
			callStmtAC.setClob(5, xmlData);
			callStmtAC.setInt(6, pid);
			callStmtAC.setString(7, upload_xml_file_name);
			callStmtAC.registerOutParameter(4,Types.VARCHAR);
			callStmtAC.registerOutParameter(5, Types.CLOB);
			callStmtAC.registerOutParameter(6, Types.INTEGER);
			callStmtAC.registerOutParameter(7, Types.VARCHAR);

			callStmtAC.execute();
			int errorCode = callStmtAC.getInt(6);
			IupXMLlayer.logDebug(CLASS_ID, "Executed ..." + sql);

			// Same convention as the database-object export: a nonzero code in position 6 is
			// logged with the message from position 7, and only a zero code returns the clob.
			if (errorCode != 0) {
				String msg = callStmtAC.getString(7);
				IupXMLlayer.logError(CLASS_ID, "[Message from Database]" + msg);
			} else {
				xmlData = callStmtAC.getClob(5);
			}

			callStmtAC.close();
			}
		} catch (SQLException e) {
			IupXMLlayer.logError(CLASS_ID, "SQL EXCEPTION IN EXECUTE=======" + e.toString());
		} catch (Exception e) {
			IupXMLlayer.logError(CLASS_ID, "executeXmlProcedure Error:" + e);
		} finally {
			try {
				callStmtAC.close();
			} catch (Exception e) {
			}
		}

		return xmlData;
	}
	 /**
	  * Links an object to a module through process_module_objects in INSERT mode, with created-by
	  * and last-updated-by fixed to "1". A count of exactly 1 from checkObjectExists is taken to
	  * mean the link already exists, and the method returns; 0 or any other count proceeds.
	  */
	 void assignobjectTomodule(Connection con,int modId,String objType,int objId,int enterprise_id)
	 { 
		 CallableStatement callStmtAC =null;
		 int pid=0;  
		 int no_of_records = convert.checkObjectExists(con,objId,objType);
		 if(no_of_records==1)
		 {
			 return;
		 }   
	    try
	    {  
	        HashMap objectMappingAction = new HashMap();
	        objectMappingAction.put ("x_module_id",String.valueOf(modId));
	        objectMappingAction.put ("x_object_id",String.valueOf(objId));
	        objectMappingAction.put ("x_object_type",String.valueOf(objType));
	        objectMappingAction.put ("x_mode","INSERT");
	        objectMappingAction.put ("x_created_by","1");
	        objectMappingAction.put ("x_enterprise_id",String.valueOf(enterprise_id));
	        objectMappingAction.put ("x_last_updated_by","1");
	        
	        // SQLHelper builds the callable statement from the parallel params and paramTypes
	        // arrays and looks up each input's value by name in this map.
	        callStmtAC = SQLHelper.prepareCallableStatement(con, params,paramTypes,procName,objectMappingAction,false);
	           
	            callStmtAC.execute();
	            // Index 9 is x_error_code in the params order. On a nonzero code the connection is
	            // rolled back, and the thrown StoredProcException carries the message from index
	            // 10; the catch blocks below log it and do not rethrow. Because
	            // insertVersionRecord commits its row before calling here, this rollback leaves
	            // that row in place.
	            int errorCode = callStmtAC.getInt(9);
	            if(errorCode !=0)
	              {
	            	con.rollback();
	            	 throw new StoredProcException(callStmtAC.getString(10));
	               
	              }
	            else
	            {
	            	 con.commit();
	            }
	    } 
	    catch(SQLException e)
	    {
	      IupXMLlayer.logError(CLASS_ID,"Failed to Assign object"+ objId +" to module "+objType+"...");
	      	
	    }
	    catch(Exception e)
	      {
	            IupXMLlayer.logError(CLASS_ID," Exception in assign objects to module "+modId+"...");
	            IupXMLlayer.logError(CLASS_ID,"EXCEPTION"+ e);
	            
	      }	
	    finally
	    {
	                  
	      try
	      {
	          
	    	  callStmtAC.close();
	          
	       }catch(Exception e)
	       {
	    	   
	       }
	    }
	    
	 }
	/**
	 * Returns 1 when a row exists for this module, module version, object id and object type, and
	 * 0 otherwise or on any error; select 1 never yields more than 1, even when several rows
	 * match.
	 */
	public int checkVersionRecordExists(Connection con,int moduleId,double modVersion,int objectId,String objectType)
	{
		ResultSet rs = null;
		int count =0;
		PreparedStatement Stmt = null;
		String sql = "";
		try{
			
			// The numbers are written into the SQL text through StringBuffer.append, so a version
			// of 2.0 appears as module_version=2.0; only the object type is bound as a parameter.
			sql = new StringBuffer().append("select 1 as count from si_module_object_versions where  module_id=")
			.append(moduleId).append(" and module_version=").append(modVersion)
			.append(" and object_id=").append(objectId).append(" and object_type=?").toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			Stmt = SQLHelper.prepareStatement(con,sql);
			if(Stmt != null){
				Stmt.setString(1, objectType);
				 	rs = SQLHelper.executeQuery(con,Stmt);
			if (rs.next()) {
				count = rs.getInt("count");
			}
			SQLHelper.closeResultSet(rs); 
			SQLHelper.closeStatement(Stmt);}
		
			// Committing after a read ends the current transaction on the shared connection, which
			// also commits any work the caller left pending.
			con.commit(); 
		}catch (SQLException e) {
			IupXMLlayer.logError(CLASS_ID,""+ e.toString());
		}catch (Exception e) {
				IupXMLlayer.logError(CLASS_ID,"");
		} finally
		{        
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		}
		
		
		return count;
		}
	/**
	 * Returns the object version written, or 1.0 when a row for this module version already
	 * exists. The enterprise id is looked up first, and assignobjectTomodule runs after the
	 * finally block, so the link attempt happens whether the insert ran, was skipped or failed.
	 */
	public double insertVersionRecord(Connection con,int objId,String objName,String objType,String oCode,Clob xml,int modId,double modVersion)
	{
		double object_version = 1.0d;
		CallableStatement callStmtAC = null;
		int enterprise_id = convert.getEnterpriseId(con,modId);
		
		try{
			
			// checkVersionRecordExists returns 0 both when no row exists and when its query
			// failed, so in either case an insert is attempted.
			if(checkVersionRecordExists(con,modId,modVersion,objId,objType)!= 1)
			{
		
		// Numbered from all earlier versions of this object in the module; for example, an
		// existing maximum of 1.2 gives 1.3.
		object_version = getNextObjectVersion(con,modId,objId,objType);
				
		callStmtAC = con.prepareCall(STORED_INSERT_OBJECTS);
		callStmtAC.setInt(1,modId);
		callStmtAC.setDouble(2,modVersion);
		callStmtAC.setInt(3,objId);
		callStmtAC.setString(4,objType);
		callStmtAC.setString(5,objName);
		callStmtAC.setDouble(6,object_version);
		callStmtAC.setClob(7,xml);
		callStmtAC.execute();		
		callStmtAC.close();
		con.commit(); 
			}
		}catch(SQLException e)
		{
			IupXMLlayer.logError(CLASS_ID,"SQL EXCEPTION IN EXECUTE=Insert object version ======" + e.toString());
		}catch(Exception e)
		{
		
		}finally
		{
			try
			{
				callStmtAC.close();
			}catch(Exception e)
			{
			}
		}
		assignobjectTomodule(con,modId,objType,objId,enterprise_id);
		return object_version;
		
	}
	/**
	 * Marks one object version installed. Rows are matched on module, object id, object version
	 * and type, not on module version, so every module version holding that object version is
	 * updated.
	 */
	public void updateVersionRecord(Connection con,int moduleId,int obj_id,double obj_version,String obj_type)
	{
		PreparedStatement stmt = null;
		String sql = "";
		try{
			
			 
			sql = new StringBuffer().append("UPDATE si_module_object_versions SET INSTALL_STATUS='").append('Y').append("' where module_id=")
			.append(moduleId).append(" and object_id=").append(obj_id).append(" and object_version=").append(obj_version)
			.append(" and object_type=?").toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			stmt = SQLHelper.prepareStatement(con,sql);
			stmt.setString(1, obj_type);
			stmt.executeUpdate();
	          
			con.commit();
		}catch(SQLException e)
		{
			IupXMLlayer.logError(CLASS_ID,"Delete-SQL EXCEPTION IN EXECUTE=======" + e.toString());
		}catch(Exception e)
		{
			IupXMLlayer.logError(CLASS_ID,"Executing delete stmt failed");
		}finally
		{
			SQLHelper.closeStatement(stmt);
		}
	}
	/**
	 * Returns 1 when the module has any history row with a version greater than modVersion, and 0
	 * otherwise or on error; with rows 1.0, 2.0 and 3.0, passing 2.0 gives 1 and passing 3.0 gives
	 * 0.
	 */
	public int checkLastVersionRecord(Connection con,int moduleId,double modVersion)
	{
		ResultSet rs = null;
		int count =0;
		PreparedStatement Stmt = null;
		String sql = "";
		try{
					
			sql = new StringBuffer().append("select 1 as count from SI_INSTALLATION_HISTORY  where  module_id=")
			.append(moduleId).append(" and module_version>").append(modVersion).toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			Stmt = SQLHelper.prepareStatement(con,sql);
			if(Stmt != null){
				 	rs = SQLHelper.executeQuery(con,Stmt);
			if (rs.next()) {
				count = rs.getInt("count");
			}
			SQLHelper.closeResultSet(rs); 
			SQLHelper.closeStatement(Stmt);}
		
			
		
			con.commit(); 
		}catch(SQLException e)
		{
			IupXMLlayer.logError(CLASS_ID,"Delete-SQL EXCEPTION IN EXECUTE=======" + e.toString());
		}catch(Exception e)
		{
			IupXMLlayer.logError(CLASS_ID,"Executing delete stmt failed");
		}finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);   
		}
		return count;
	}
	/**
	 * Deletes one object version row identified by object id; deleteVersionRecordForDBobjects does
	 * the same by object name, which fits the name-based database-object export.
	 */
	public void deleteVersionRecord(Connection con,int moduleId,int objId,double objVersion,String objectType)
	{
		PreparedStatement stmt = null;
		String sql = "";
		try{
			
			 
			sql = new StringBuffer().append("delete from si_module_object_versions where module_id=")
			.append(moduleId).append(" and object_id=").append(objId).append(" and object_version=").append(objVersion)
			.append(" and object_type=?").toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			stmt = SQLHelper.prepareStatement(con,sql);
			stmt.setString(1, objectType);
			stmt.executeUpdate();
		
			con.commit();
		}catch(SQLException e)
		{
			IupXMLlayer.logError(CLASS_ID,"Delete-SQL EXCEPTION IN EXECUTE=======" + e.toString());
		}catch(Exception e)
		{
			IupXMLlayer.logError(CLASS_ID,"Executing delete stmt failed");
		}finally
		{
			SQLHelper.closeStatement(stmt);
		}
	}
	/**
	 * The object name and type are bound as parameters; the module id and version are written into
	 * the SQL text.
	 */
	public void deleteVersionRecordForDBobjects(Connection con,int moduleId,String objName,double objVersion,String objectType)
	{
		PreparedStatement stmt = null;
		String sql = "";
		try{
			
			 
			sql = new StringBuffer().append("delete from si_module_object_versions where module_id=").append(moduleId).append(" and object_name=?")
				.append(" and object_version=").append(objVersion).append(" and object_type=?").toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			stmt = SQLHelper.prepareStatement(con,sql);
			stmt.setString(1, objName);
			stmt.setString(2, objectType);
			stmt.executeUpdate();
		
			
			con.commit();
		}catch(SQLException e)
		{
			IupXMLlayer.logError(CLASS_ID,"Delete-SQL EXCEPTION IN EXECUTE=======" + e.toString());
		}catch(Exception e)
		{
			IupXMLlayer.logError(CLASS_ID,"Executing delete stmt failed");
		}finally
		{
			SQLHelper.closeStatement(stmt);
		}
	}
	/**
	 * Returns 1.0 when the object has no earlier row in this module, otherwise the rounded maximum
	 * plus 0.1; rows 1.0 and 1.1 give 1.2. Any exception is dropped, and the default of 1.0 is
	 * returned.
	 */
	public double getNextObjectVersion(Connection con,int modId,int objId,String objType)
	{
		ResultSet rs = null;
		int count =0;
		PreparedStatement Stmt = null;
		String sql = "";
		double mod_version =1.0d;
		try{
			
			// The maximum is taken across every module version of this module and object (an id
			// and its type: objects of two types may share an id), so object versions keep rising
			// from one install to the next.
			sql= new StringBuffer().append("select max(round(object_version,1)) as count from si_module_object_versions where module_id=")
			.append(modId).append(" and object_id=").append(objId).append(" and object_type=?").toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			Stmt = SQLHelper.prepareStatement(con,sql);
			if(Stmt != null){
				 	Stmt.setString(1, objType);
				 	rs = SQLHelper.executeQuery(con,Stmt);				
			if (rs.next()) {
				// With no matching rows, max returns SQL NULL, which JDBC getDouble reports as 0,
				// and so the first version becomes 1.0.
				mod_version = rs.getDouble("count");
				if(mod_version == 0.0d)	
					{
						mod_version = 1.0d;
					}
				else
				{
					mod_version= mod_version + 0.1d;	
				}
				}
			
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		}
		}catch (Exception e) {
			
		} finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		} 
	return mod_version;
	}
	/**
	 * Returns the next whole module version: stored versions are rounded to integers, and 1 is
	 * added to the maximum. Versions 1.0 and 2.6 round to 1 and 3, giving 4.0; with no rows, or on
	 * any dropped exception, the result is 1.0.
	 */
	public double getNextVersion(Connection con,int modId)
	{
		ResultSet rs = null;
		int count =0;
		PreparedStatement Stmt = null;
		String sql = "";
		double mod_version =1.0d;
		try{
			
			// The module id is compared as a quoted string literal, unlike the other queries,
			// which compare it unquoted.
			sql= new StringBuffer().append("select max(ROUND(module_version,0)) as count from si_installation_history where module_id='")
			.append(modId).append("'").toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			Stmt = SQLHelper.prepareStatement(con,sql);
			if(Stmt != null){
				 	rs = SQLHelper.executeQuery(con,Stmt);				
			if (rs.next()) {
				mod_version = rs.getDouble("count");
				if(mod_version == 0.0d)	
					{
						mod_version = 1.0d;
					}
				else
				{
					mod_version= mod_version + 1.0d;	
				}
				}
			
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		}
		}catch (Exception e) {
			
		} finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		} 
	return mod_version;
	}
	/**
	 * Opens a new module version in the installation history with status 'N' and returns its
	 * number. The number is computed before the try block, so it is returned even if the insert
	 * fails and is only logged.
	 */
	public double insertInstallVersion(Connection con,int pModuleId)
	{
		CallableStatement callStmtAC = null;
		double mod_version =getNextVersion(con,pModuleId);
		try
		{  
			IupXMLlayer.logDebug(CLASS_ID,"Inserting the Module Version:"+mod_version);
			String sql=STORED_INSERT_MODULES;
			IupXMLlayer.logDebug(CLASS_ID,sql);
			callStmtAC = con.prepareCall(sql);
			callStmtAC.setInt(1,pModuleId);
			callStmtAC.setDouble(2,mod_version);
			callStmtAC.execute();
			con.commit(); 
			callStmtAC.close();
		}
		  catch(Exception e)
	      {
	            IupXMLlayer.logError(CLASS_ID,"Exception "+e);
	                  
	      }finally
	      {
	      	try
            {
         	  callStmtAC.close();
            }catch(Exception e)
            {
         	   
            }
	      }
		return mod_version;
}
	/**
	 * Returns true only when object rows exist for this module version. When none exist, the
	 * version's history row is deleted and committed, and false is returned; a dropped exception
	 * also yields false.
	 */
	public boolean checkModuleVersion(Connection con,int modId,double modVersion)
	{	boolean isVerExist = false;	
		ResultSet rs = null;
		int no_of_records = 0;
		PreparedStatement Stmt = null;
		String sql = "";
		double mod_version =1.0d;
		try{
		
			sql= new StringBuffer().append("select count(*) as count from si_module_object_versions  where module_id=")
			.append(modId).append(" and module_version=").append(modVersion).toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			Stmt = SQLHelper.prepareStatement(con,sql);
			if(Stmt != null){
				 	rs = SQLHelper.executeQuery(con,Stmt);				
			if (rs.next()) {
				no_of_records = rs.getInt("count");
				}
			// A version without any object records is removed from the installation history
			if(no_of_records == 0)	
			{
				sql = new StringBuffer().append("Delete from si_installation_history where module_id='")
				.append(modId).append("' and module_version=").append(modVersion).toString();
				IupXMLlayer.logDebug(CLASS_ID,sql);
        		SQLHelper.executeUpdate(con,sql);
        		con.commit();
			}	
			else
			{
				isVerExist =true;
			}
			
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		
		}
		}catch (Exception e) {
			
		} finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		} 
	
	
	return isVerExist;
	
}
	/**
	 * Marks a module version installed, but only after checkModuleVersion confirms that it has
	 * object rows; for a version with none, that check has already deleted its history row, and
	 * nothing is updated.
	 */
	public void updateInstallVersion(Connection con,int modId,double modVersion)
	{
		String sql = "";
		try{
			if(!checkModuleVersion(con,modId,modVersion))
			{
				return;
			}
			 
			sql = new StringBuffer().append("UPDATE si_installation_history SET INSTALL_STATUS='").append('Y').append("' where module_id=")
			.append(modId).append(" and module_version=").append(modVersion).toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			SQLHelper.executeUpdate(con,sql);
		
			
			con.commit();
		}catch(SQLException e){
			IupXMLlayer.logError(CLASS_ID,"Delete-SQL EXCEPTION IN EXECUTE=======" + e.toString());
		}catch(Exception e){
				IupXMLlayer.logError(CLASS_ID,"Executing delete stmt failed");
		}
	}
	
	/**
	 * Removes the module version's history row only when no object rows remain for it; if any
	 * remain, the history row is kept. Errors are dropped without logging.
	 */
	public void deleteModuleVersion(Connection con,int modId,double modVersion)
	{
		ResultSet rs = null;
		int no_of_records = 0;
		PreparedStatement Stmt = null;
		String sql = "";
		double mod_version =1.0d;
		try{
		
			sql = new StringBuffer().append("select count(*) as count from si_module_object_versions  where module_id=")
				.append(modId).append(" and module_version=").append(modVersion).toString();
			
			
			IupXMLlayer.logDebug(CLASS_ID,sql);
			Stmt = SQLHelper.prepareStatement(con,sql);
			if(Stmt != null){
				 	rs = SQLHelper.executeQuery(con,Stmt);				
			if (rs.next()) {
				no_of_records = rs.getInt("count");
				}
			if(no_of_records == 0)	
			{
				sql = new StringBuffer().append("Delete from si_installation_history where module_id='")
				.append(modId).append("' and module_version=").append(modVersion).toString();
				IupXMLlayer.logDebug(CLASS_ID,sql);
        		SQLHelper.executeUpdate(con,sql);
        		con.commit();
			}	
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		
		}
		}catch (Exception e) {
			
		} finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(Stmt);
		} 
	
}
	
	
}
