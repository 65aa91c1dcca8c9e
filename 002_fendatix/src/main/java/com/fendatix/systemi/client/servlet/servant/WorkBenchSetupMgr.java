/*
 * Sets up workbench infolets for every enterprise through JDBC and stored procedures. configure
 * imports infolet definitions from an XML file into the enterprise with the lowest id. It then
 * flags the two workbench metrics, groups them with the SYSTEMI user and builds a report for each.
 * Every other enterprise gets a relationship to that first enterprise, the same metrics linked to
 * it, and its own group and reports. Procedure calls are built from a name array, a type array and
 * a positional value array. The connection, userId and groupId fields carry state between calls,
 * so the group must be created before metrics are assigned to it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.WorkBenchConstants;
import com.fendatix.systemi.migrate.Importer;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * One instance keeps the connection and current ids in fields that each public method overwrites,
 * so calls on it run one at a time.
 */
public class WorkBenchSetupMgr {

	/**
	 * Parameter modes are compared with the second column of a type row; registerParam registers
	 * only OUT and INOUT as out parameters.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String CLASS_ID=	"WorkBenchSetupMgr";
	
	
	/**
	 * Create infolets from xml file
	 * @param con
	 * @param entName
	 * @param baseDir
	 */
	public void importWBInfolets(Connection con,String entName,String baseDir)	{
		Statement stmt=null;
		// Stored in the shared field that all helper methods use.
		connection=con;
		Logger.info(CLASS_ID,"entName:"+entName,null);
				int entId=0;
				int appId=0;
		try
		{
		 stmt=connection.createStatement();
		 // getId returns 0 when no row matches or the query fails, so appId 0 reaches the importer
		 // in those cases.
		 appId=getId(stmt,"select application_id from si_ent_applications_active_v " 
		+ " where enterprise_name='"+ SQLHelper.stringQuote(entName) 
		+"' and APPLICATION_NAME='FendaTix'");
		 SQLHelper.closeStatement(stmt);
		 
		Importer importer=new Importer(con);
		importer.setAppId(appId);
		importer.setEnterpriseName(entName);
		
		String path= baseDir;
		if(path==null)
		 path= Controller.getProperties().getProperty("SI_BASE");
		// With baseDir "/opt/si" this gives "/opt/si/extensions/Workbenchinfolets.xml".
		String filePath=path+"/extensions/Workbenchinfolets.xml";
		Logger.info(CLASS_ID,"xml file path :"+filePath,null);
		FileInputStream sourceStream = new FileInputStream(filePath);
		// The stream is closed in finally even when the import throws.
		try {
		importer.importFrom(sourceStream);
		} finally {
		sourceStream.close();
		}
		
		int infoletMetricId,dbMetricId;
		entId=0;
		int infoletGroupId=0;
		 stmt=connection.createStatement();
		  entId=getId(stmt,"select enterprise_id from si_ent_v " +
				"where enterprise_name='"+ SQLHelper.stringQuote(entName) + "'");
		 // Sets the shared userId that the group, metric, user and report data builders write into
		 // their value arrays.
		 userId=getId(stmt,"select user_id from si_users " +
				" where upper(user_name)='SYSTEMI' and enterprise_id="+entId);

		// Create group for workbench infolet drill down report.
		createInfoletGroup(entName,entId);
		
		// The group was just created above, which set groupId; assignInfolet reads groupId through
		// getMetricData, so this order matters.
		infoletMetricId=getId(stmt,"select metric_id from si_met_check_v " + 
				" where  metric_name='Sysadmin Workbench App Infolet' "+
				" and enterprise_id="+entId);
		// If the metric is missing, getId gave 0 and this update matches metric_id=0.
		stmt.executeUpdate("update si_metrics set PARAMETER_FLAG='Y' , " +
				" METRIC_VALIDATED_FLAG='Y' where metric_id="+infoletMetricId);
				// setMetReadyFlag and assignInfolet throw RuntimeException on failure, which lands
				// in the generic catch below and rolls back.
				setMetReadyFlag(infoletMetricId);
				connection.commit();
				assignInfolet(infoletMetricId);
				
				// createReport handles its own errors, so a failed report does not stop the DB
				// infolet steps.
				createReport(entId,infoletMetricId,"Sysadmin Workbench App Infolet");
				
			 
			// DB infolet
				dbMetricId=getId(stmt,"select metric_id from si_met_check_v " + 
						" where  metric_name='Sysadmin Workbench DB Infolet' "+
						" and enterprise_id="+entId);
				stmt.executeUpdate("update si_metrics set PARAMETER_FLAG='Y' , " +
						" METRIC_VALIDATED_FLAG='Y' where metric_id="+dbMetricId);
				setMetReadyFlag(dbMetricId);
				connection.commit();
				assignInfolet(dbMetricId);
				createReport(entId,dbMetricId,"Sysadmin Workbench DB Infolet");
				
		}
		catch(FileNotFoundException fex){
			Logger.error(CLASS_ID,"Input xml file not found"+fex.getMessage(),null);
			return;
		}
		catch(Exception ex){
			Logger.error(CLASS_ID,"Exception"+ex.getMessage(),null);
			try {
				connection.rollback();
			} catch (SQLException e) {
			Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
			}
			return;
		}
		finally{
			SQLHelper.closeStatement(stmt);
		}
	
	}
	
	/**
	 * Create relationship between first enterprise and other 
	 * enterprise
	 * @param con
	 * @param enterpriseName
	 * @param uId
	 */
	public void createEntRelationShip(Connection con,String enterpriseName,int uId)	{
		// uId is replaced further down by the SYSTEMI user of enterpriseName.
		connection=con;
		userId=uId;
				String entName=null;
				int entId=0;
				Statement stmt=null;
				int infoletMetricId=-1;
				CallableStatement cst=null;
				
		
		try {
			stmt=connection.createStatement();
			// The first enterprise is the one with the lowest enterprise_id. A failure here ends
			// the call. With no row, entName stays null, which falls through to a fresh import for enterpriseName.
			ResultSet rs=stmt.executeQuery("select  enterprise_name from si_ent where enterprise_id=(select min(enterprise_id) from si_ent)");
			while(rs.next())
			{
				entName=rs.getString(1);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID,"SQL Exception "+e.getMessage(),null);
			SQLHelper.closeStatement(stmt);
			return;
			
		}
		
		if(entName!=null)
		{
			// A new query on the same Statement closes the earlier ResultSet, so rs needs no
			// separate close.
			entId=getId(stmt,"select enterprise_id from si_ent where   enterprise_name='"+ SQLHelper.stringQuote(entName) + "'");
			Logger.debug(CLASS_ID,"first ent id :"+entId,null);
			String values[];
		try
		{
		// create relationship between first active enterprise to this enterprise 
		values=getEntRelationData(entName,enterpriseName);

		// For n names in ENT_RELATIONSHIPS this yields "call SI_ENT_SV.process_ent_relation ("
		// followed by n comma-separated "?" and ")".
		String sql=prepareSQLQuery(WorkBenchConstants.ENT_RELATIONSHIPS,"SI_ENT_SV.process_ent_relation");
		cst=prepareCallableStatement(WorkBenchConstants.ENT_RELATIONSHIPS,WorkBenchConstants.ENT_RELATIONSHIP_TYPES,sql,values,4);
		
		try {
			cst.execute();			
		} catch (SQLException e1) {
			Logger.error(CLASS_ID,"Relationship not created "+e1.getMessage(),null);
			// The rethrow reaches the outer catch, which only logs, so no rollback happens on this
			// path.
			throw e1;
		}
		// Parameter 1 is read back as the relation id and parameter 10 as a result code; a
		// non-zero code logs the message from parameter 11.
		int relationId=cst.getInt(1);
		 int rs1=cst.getInt(10);
		 // On a non-zero code nothing is committed here, but the metric assignments below still
		 // run.
		 if(rs1!=0){
		 	Logger.error(CLASS_ID,"Error "+cst.getString(11),null);
		 }
		 else
		 	connection.commit();
		 // assign workbench infolet and db info let to the new relationship
		 // get the 1st enterpise's infolet id
		 infoletMetricId=getId(stmt,"select metric_id from si_met_check_v " + 
		" where  metric_name='Sysadmin Workbench App Infolet' " + 
		" and enterprise_id="+entId );
		 // getId returns 0 when the first enterprise has no app infolet; then no metrics are
		 // linked or reports made.
		 if(infoletMetricId>0){
			 assignMetToRel(relationId,infoletMetricId);
			// This query returns the enterprise_id of enterpriseName, which is then used as the
			// enterprise for the new group and reports.
			int  newInfolectMetId=getId(stmt,"select enterprise_id from si_ent_v " +
					"where enterprise_name='"+ SQLHelper.stringQuote(enterpriseName) + "'");
			 
			 // From here userId is the new enterprise's SYSTEMI user, so the group, assignments
			 // and reports below carry that id, and the field keeps it after return.
			 userId=getId(stmt,"select user_id from si_users " +
						" where upper(user_name)='SYSTEMI' and enterprise_id="+newInfolectMetId);
			 // Resets groupId to the new enterprise's group before assignInfolet reads it.
			 createInfoletGroup(enterpriseName,newInfolectMetId);
			 // A RuntimeException from assignInfolet skips every remaining step and is only logged
			 // below.
			 assignInfolet(infoletMetricId);
			 createReport(newInfolectMetId,infoletMetricId,"Sysadmin Workbench App Infolet");
			 
			 
			 infoletMetricId=getId(stmt,"select metric_id from si_met_check_v " + 
						" where  metric_name='Sysadmin Workbench DB Infolet' " + 
						" and enterprise_id="+entId );
			 assignMetToRel(relationId,infoletMetricId);
			 assignInfolet(infoletMetricId);
			 createReport(newInfolectMetId,infoletMetricId,"Sysadmin Workbench DB Infolet");
		 }
		}
		catch(Exception ex)
			{
			Logger.error(CLASS_ID,"SQLException  "+ex.getMessage(),null);
			}finally{
		// Only the relationship call is closed here; each helper closes its own statement.
		SQLHelper.closeStatement(cst);
	}
		}else
		{
			// With no first enterprise found, the full import runs for enterpriseName with the
			// default base directory.
			importWBInfolets(con,enterpriseName,null);
		}
		if(stmt!=null)
			SQLHelper.closeStatement(stmt);
	}
	
	
	
	/**
	 * Use this method for post installation configuration
	 * @param con
	 * @param baseDir - Location of workbenchinfolets xml file
	 */
	public void configure(Connection con,String baseDir) {
		connection = con;
		Statement stmt = null;
		ResultSet rs=null;
		try {

			stmt = connection.createStatement();
			
			String entName=null;
			// getName gives null when si_ent is empty or the query fails, and the import is then
			// skipped.
			entName = getName(stmt,
					"select  enterprise_name from si_ent " +
					" where enterprise_id=(select min(enterprise_id) from si_ent)");

			// import into first enterprise
			if (entName != null) {
				importWBInfolets(con, entName,baseDir);
			}
			// A fresh statement is needed because importWBInfolets ran in between.
			SQLHelper.closeStatement(stmt);
			stmt = connection.createStatement();
			rs=stmt.executeQuery("select enterprise_name from si_ent " +
					" where enterprise_name not like '"+SQLHelper.stringQuote(entName)+"'");
			// create relationship between first enterprise to other
			while(rs.next())
			{
				 // Each other enterprise gets a relationship. The userId passed is whatever the
				 // last call left in the field, and the callee replaces it before use.
				 createEntRelationShip(con, rs.getString(1),userId);
			}
			
			Logger.info(CLASS_ID,"WorBench upgrade completed",null);
		
		} catch (Exception ex) {
			// Errors are only logged; no rollback is done at this level.
			Logger.error(CLASS_ID,"WorkBench upgrade error : "+ex.getMessage(),null);
			return;
		}finally{
		
			SQLHelper.closeStatement(stmt);
		}
	
	}

	/**
	 * Returns the first column of the first row, or null on no row or error; the ResultSet is
	 * closed but the statement stays open for reuse.
	 */
	private String getName(Statement stmt,String query)
			{
		String name=null;
		ResultSet rs=null;;
		
		try {
			rs = stmt.executeQuery(query);
			if(rs.next())
			name=rs.getString(1);
		} catch (Exception e) {
				Logger.error(CLASS_ID,"SQL Exception "+e.getMessage(),null);
				return name;
		}
		finally{
			SQLHelper.closeResultSet(rs);
		}
		return name;
	}

	/**
	 * Same as getName with 0 as the default; a SQL NULL also reads as 0 through getInt, so callers
	 * cannot tell a missing row from id 0.
	 */
	private int getId(Statement stmt,String query)
			{
		int id=0;
		ResultSet rs=null;;
		
		try {
			rs = stmt.executeQuery(query);
			if(rs.next())
				id=rs.getInt(1);
		} catch (Exception e) {
				Logger.error(CLASS_ID,"SQL Exception "+e.getMessage(),null);
				return id;
		}finally{
			SQLHelper.closeResultSet(rs);
		}
		return id;
	}
	
	/**
	 * Output parameter 1 becomes the shared groupId and parameter 12 is the result code. If
	 * execute throws, groupId keeps its earlier value, 0 on a new instance.
	 */
	private void createInfoletGroup(String entName,int entId)
			 {
		String values[];
		CallableStatement cst=null;
		
		values=getGroupData(entId,entName);

		String sql=prepareSQLQuery(WorkBenchConstants.GROUP_RELATIONSHIPS,"SI_METRIC_SV.process_metric_groups");
		cst=prepareCallableStatement(WorkBenchConstants.GROUP_RELATIONSHIPS,WorkBenchConstants.GROUP_RELATIONSHIP_TYPES,sql,values,6);
		
		try {
			cst.execute();
			groupId=cst.getInt(1);
			int groupIdResultCode=cst.getInt(12);
			if(groupIdResultCode!=0){
			 	Logger.error(CLASS_ID,"ERROR "+cst.getString(13),null);
			}
			else
			 	connection.commit();
			// The user is added to the group even when the result code was non-zero.
			assignUser(groupId);
		} catch (Exception ex) {
			Logger.error(CLASS_ID,"sql error:"+ex.getMessage(),null);
			return;
		}finally{
			SQLHelper.closeStatement(cst);
		}
		

	}

	/**
	 * Utility help for preparing callable statement 
	 * @param parameters
	 * @param parameterTypes
	 * @param sql
	 * @param values
	 * @param nullDateIndex
	 * @return
	 */
	private CallableStatement prepareCallableStatement(String [] parameters,int [][] parameterTypes,String sql,String []values,int nullDateIndex) {
		
		 // The names array only sets the count; values and parameterTypes must have at least as
		 // many entries, and each type row holds the SQL type then the mode.
		 CallableStatement cst=null;
		 Logger.info(CLASS_ID,"Query :"+sql,null);
	
		try{
			cst=connection.prepareCall(sql);
			
			// An index past the end of values or parameterTypes throws. The catch logs it and
			// returns a statement that is only partly bound.
			for(int ii=0;ii< parameters.length;ii++){
					
				String value=values[ii];
				switch(parameterTypes[ii][0]){
					// Unparseable text binds as 0 ("abc" gives 0), and a null value binds SQL
					// NULL.
					case Types.INTEGER : if(value!=null) {
											 int number=0;
											 try{
												number=Integer.parseInt(value);
											 }catch(NumberFormatException nmx){
												number=0;
											 }
											
											 cst.setInt(ii+1,number);
										}
									else{
										cst.setNull(ii+1,parameterTypes[ii][0]);
									}
									break;
				
			   case Types.VARCHAR : if(value!=null) {
				   				   cst.setString(ii+1,value);
				   				   }
			   						else {
										// A null string is bound as an empty string, not SQL NULL.
										cst.setString(ii+1,"");
									}
			   						break;
			   // nullDateIndex is compared with the zero-based index, so nullDateIndex 4 leaves the fifth
			   // placeholder's timestamp null. Every other DATE slot gets the current time. Types
			   // other than these three are registered but not bound.
			   case Types.DATE : if (ii==nullDateIndex) cst.setTimestamp(ii+1,null);
			   						else 
			   						cst.setTimestamp(ii+1,new Timestamp(System.currentTimeMillis()));
			   						break;
				}
				// Registration runs for every slot, including slots whose type the switch does not
				// bind.
				registerParam(cst,parameterTypes[ii][1],parameterTypes[ii][0],ii);
			}
		
		}catch(SQLException sqlx){
			Logger.error(CLASS_ID," prepareCallableStatement: SQL EXCEPTION ="+sqlx.getMessage(),null);
		}
		catch(Exception ex){
			Logger.error(CLASS_ID,"Error:"+ex.getMessage(),null);
		}
	// Null when prepareCall failed; callers then get a NullPointerException at execute, which
	// their catch blocks handle.
	return cst;
	}

	/**
	 * Registers the parameter, with its SQL type, as an out parameter when it is OUT or INOUT.
	 */
	private void registerParam(CallableStatement pst,int paramType,int sqlType,int index){
		// Registration failures are dropped without logging.
		try{
			if(paramType==OUT || paramType==INOUT)
				pst.registerOutParameter(index+1,sqlType);
		}catch(Exception ex){
			//ignore
		}
	}

	private String prepareSQLQuery(String [] parameters,String procName)
	{
		// Three names give "call P (?,?,?)"; an empty array gives "call P ()".
		String sql="call "+procName+" (";
		for(int ii=0;ii< parameters.length;ii++){
			sql=sql+"?";
			if(ii <(parameters.length-1))
				sql=sql+",";				
		}
		sql=sql+")";
		return sql;
		}

	/**
	 * Needs groupId and userId set first, since getMetricData copies both. Parameter 10 is the
	 * result code and 11 the message.
	 */
	private void assignInfolet(int metricId)
			 {
		
		String values[] = getMetricData(metricId);
		CallableStatement cst=null;

		try {
			
			String sql = prepareSQLQuery(
					WorkBenchConstants.METRIC_RELATIONSHIPS,
					"SI_METRIC_SV.process_metric_grp_metrics");
			cst=prepareCallableStatement(WorkBenchConstants.METRIC_RELATIONSHIPS,WorkBenchConstants.METRIC_RELATIONSHIP_TYPES,sql,values,4);
			cst.execute();
			int rsCode=cst.getInt(10);
			if(rsCode!=0){
			 	Logger.error(CLASS_ID,"Error "+cst.getString(11),null);
			}
			else
			 	connection.commit();
		} catch (Exception ex) {
			Logger.error(CLASS_ID,"Error "+ex.getMessage(),null);
			// Unlike the other helpers, failures propagate, so the caller's remaining steps are
			// skipped.
			throw new RuntimeException(ex);
		}finally{
			SQLHelper.closeStatement(cst);
		}
		
	}

	/**
	 * Adds the current userId to the given group; every failure is swallowed without a log entry.
	 */
	private void assignUser(int infoletGroupId)
			 {
		CallableStatement cst=null;

		try {
		String values[] = getUserData(infoletGroupId);
					
			String sql = prepareSQLQuery(
					WorkBenchConstants.USER_RELATIONSHIPS,
					"SI_METRIC_SV.process_metric_grp_users");
			cst=prepareCallableStatement(WorkBenchConstants.USER_RELATIONSHIPS,WorkBenchConstants.USER_RELATIONSHIP_TYPES,sql,values,4);
			cst.execute();
			int rsCode=cst.getInt(10);
			if(rsCode!=0){
			 	Logger.error(CLASS_ID,"Error "+cst.getString(11),null);
			}
			else
			 	connection.commit();
		} catch (Exception ex) {
			return;
		}finally{
			SQLHelper.closeStatement(cst);
		}
	}

	/**
	 * Result code is parameter 17 and message 18; the template name is set only on code 0.
	 */
	private void createReport(int entId,int infoletMetricId,String reportName)	{
		CallableStatement cst=null;
		try {
							String values[] =getReportData(entId,infoletMetricId,reportName);

				String sql = prepareSQLQuery(
						WorkBenchConstants.REPORT_RELATIONSHIPS,
						"SI_REPORT_SV.process_reports");
				cst=prepareCallableStatement(WorkBenchConstants.REPORT_RELATIONSHIPS,WorkBenchConstants.REPORT_RELATIONSHIP_TYPES,sql,values,10);
				cst.execute();
				int rsCode=cst.getInt(17);
				if(rsCode!=0){
				 	Logger.error(CLASS_ID,"Error "+cst.getString(18),null);
				}
				else
				{
					setReportTemplateName(infoletMetricId,reportName);
					
				}
				// Commit runs whether or not the result code was zero.
				connection.commit();
		} catch (Exception ex) {
		try {
				connection.rollback();
				
			} catch (SQLException e) {
			Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
			}
			return;
		}finally{
			SQLHelper.closeStatement(cst);
		}
	}
	
	/**
	 * Result code is read from parameter 2 and its message from 3; any failure is rethrown as
	 * RuntimeException.
	 */
	private void setMetReadyFlag(int infoletMetricId)
			 {
		
		CallableStatement cst=null;
		try {

			String values[] = getMetReadyData(infoletMetricId);
					String sql = prepareSQLQuery(
							WorkBenchConstants.MET_RDY_RELATIONSHIPS,
							"SI_METRIC_SV.process_ready");
					cst=prepareCallableStatement(WorkBenchConstants.MET_RDY_RELATIONSHIPS,WorkBenchConstants.MET_RDY_RELATIONSHIP_TYPES,sql,values,10);
					cst.execute();
					int rsCode=cst.getInt(2);
					if(rsCode!=0){
					 	Logger.error(CLASS_ID,"Error "+cst.getString(3),null);
					}
					else
					 	connection.commit();
			
		} catch (Exception ex) {
			Logger.error(CLASS_ID,"Error "+ex.getMessage(),null);
			throw new RuntimeException(ex);
		}
		finally{
			SQLHelper.closeStatement(cst);
		}
		

	}

	/**
	 * Sets a fixed template name on the report matched by name and metric id; errors roll back and
	 * return without logging.
	 */
	private void setReportTemplateName(int infoletMetricId,String reportType)	{
		Statement stmt=null;
		
		try {
			stmt=connection.createStatement();
			stmt.executeQuery("update si_reports set " + 
					" template_name='PlainTabularTemplate.htmp' " +
					" where report_name='"+reportType+"'" +
					" and metric_id="+infoletMetricId);

			connection.commit();
		} catch (Exception ex) {
		try {
				connection.rollback();
			} catch (SQLException e) {
			Logger.error(CLASS_ID,"Caught SQLException during rollback",null);
			}
			return;
		}finally{
			SQLHelper.closeStatement(stmt);
		}
	}
	/**
	 * Links a metric to an enterprise relationship; result code 10, message 11, and exceptions are
	 * swallowed without logging.
	 */
	private void assignMetToRel(int relationId,int infoletMetricId)
	{
		CallableStatement cst=null;
		
		try {
				String values[] = getRelMetData(relationId,infoletMetricId);
				String sql = prepareSQLQuery(
						WorkBenchConstants.AGN_MET_RELATIONSHIPS,
						"SI_ENT_SV.process_relation_details");
				cst=prepareCallableStatement(WorkBenchConstants.AGN_MET_RELATIONSHIPS,WorkBenchConstants.AGN_MET_RELATIONSHIP_TYPES,sql,values,4);
				
				cst.execute();
				int rsCode=cst.getInt(10);
				if(rsCode!=0){
				 	Logger.error(CLASS_ID,"Error "+cst.getString(11),null);
				}
				else
				 	connection.commit();
		} catch (Exception ex) {
			return;
		}finally{
			SQLHelper.closeStatement(cst);
		}


	}
	/**
	 * In each data builder, unset slots stay null and bind as SQL NULL for INTEGER, "" for
	 * VARCHAR, or a timestamp for DATE.
	 */
	private String [] getMetReadyData( int infoletMetricId)	{
		String [] metReadyData=new String[WorkBenchConstants.MET_RDY_RELATIONSHIPS.length];
		metReadyData[0]=""+infoletMetricId;
		metReadyData[1]="0";
		return metReadyData;
	}
	private String [] getReportData(int entId,int infoletMetricId,String reportName){
		String [] reportData=new String[WorkBenchConstants.REPORT_RELATIONSHIPS.length];

		// With entId 5 and metric 42, slot 0 is "5", slot 2 is "42", and slots 8, 11 and 12 all
		// hold the current userId.
		reportData[0]=""+entId;
		reportData[1]="0";
		reportData[2]=""+infoletMetricId;
		reportData[3]=reportName;
		reportData[8]=""+userId;
		reportData[11]=""+userId;
		reportData[12]=""+userId;
		reportData[15]="1";
		reportData[16]="0";
		return reportData;
	}
	
	private String [] getMetricData(int infoletMetricId){
		String [] metricData=new String[WorkBenchConstants.METRIC_RELATIONSHIPS.length];
		// Slot 1 takes the shared groupId, so this must run after the group is created.
		metricData[0]="ADD";
		metricData[1]=""+groupId;
		metricData[2]=""+infoletMetricId;
		metricData[5]=""+userId;
		metricData[6]=""+userId;
		metricData[9]="0";
		return metricData;
	}
	
	private String []  getGroupData(int entId,String entName){
		String [] groupData=new String[WorkBenchConstants.GROUP_RELATIONSHIPS.length];
		groupData[0]="0";
		groupData[1]=""+entId;
		groupData[2]=entName;
		// The group name is fixed, so every enterprise gets a group with the same name.
		groupData[3]="WorkBenchGroup";
		groupData[7]=""+userId;
		groupData[8]=""+userId;
		groupData[11]="0";	
		return groupData;
	}
	
	private String [] getUserData(int infoletGroupId){
		String [] userData=new String[WorkBenchConstants.USER_RELATIONSHIPS.length];
		
		userData[0]="ADD";
		userData[1]=""+infoletGroupId;
		userData[2]=""+userId;
		userData[5]=""+userId;
		userData[6]=""+userId;
		userData[9]="0";
		
		Logger.debug(CLASS_ID,"uid "+userId,null);
		return userData;
	}
	
	private String [] getEntRelationData(String entName,String secondEntName)
	{
		String [] entRelationData=new String[WorkBenchConstants.ENT_RELATIONSHIPS.length];
		entRelationData[0]="0";
		// Slot 1 is the first enterprise and slot 2 the one being related to it.
		entRelationData[1]=entName;
		entRelationData[2]=secondEntName;
		entRelationData[5]=""+userId;
		entRelationData[6]=""+userId;
		entRelationData[9]="0";
		return entRelationData;
	}

	private String [] getRelMetData(int relationId,int infoletMetricId)	{
		String [] metricData=new String[WorkBenchConstants.AGN_MET_RELATIONSHIPS.length];
		metricData[0]="ADD";
		metricData[1]=""+relationId;
		metricData[2]=""+infoletMetricId;
		metricData[5]=""+userId;
		metricData[6]=""+userId;
		metricData[9]="0";
		return metricData;
	}
	
	/**
	 * Set by importWBInfolets and createEntRelationShip and read by every data builder that stamps
	 * a user id.
	 */
	private int userId=0;
	/**
	 * Written only by createInfoletGroup from the procedure's first output parameter; read by
	 * getMetricData.
	 */
	private int groupId=0;
	/**
	 * Assigned by each public entry point and shared by all helpers for statements, commits and
	 * rollbacks.
	 */
	private Connection connection=null;
}
