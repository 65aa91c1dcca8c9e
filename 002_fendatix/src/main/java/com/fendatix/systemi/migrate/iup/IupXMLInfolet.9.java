package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class IupXMLInfolet extends IupXMLlayer implements
		ObjectImportIf {

	public int process_status = 0;

	ConvertData convert = new ConvertData();

	//Stored proc called
	private static String STORED_PROC_NAME_INFOLET = "call si_metric_sv.process_metric_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	public int processMetricDetails(Connection conn, HashMap metricParamsMap,
			int enterpriseId) {

		String errorMessage = "";
		String errorCode = "";
		String metricIupMessage = null;
		String metricTypeIupMessage = "";
		int metricId = 0;
		CallableStatement stmt1 = null;

		try {
			metricIupMessage = ""  + getOperationdetails(conn, "IUP-METRIC-DETAILS",  metricParamsMap.get("IUP_MESSAGE") + "");
			metricTypeIupMessage = ""  + getOperationdetails(conn, "IUP-METRIC-TYPE",  metricParamsMap.get("IUP_MESSAGE") + "");
			metricId = convert.getMetricId(conn, enterpriseId, ""  + metricParamsMap.get("INFOLET_NAME"));
			if(metricIupMessage.equals("No Change")) {
				return metricId;
			}
			

			// Any other message pair makes no procedure call and returns the id found by name.
			if (metricIupMessage.equals("INSERT") || metricIupMessage.equals("UPDATE") || metricTypeIupMessage.equals("INSERT") || metricTypeIupMessage.equals("UPDATE"))
			{

				String enterpriseName = convert.getEnterpriseName(conn, enterpriseId);
				int applicationId = convert.getApplicationId(conn, enterpriseId, ""
						+ metricParamsMap.get("APPLICATION_NAME"));
				String startDate = convert.getDate(conn, ""
						+ metricParamsMap.get("START_DATE"));
				String endDate = convert.getDate(conn, ""
						+ metricParamsMap.get("END_DATE"));
				int metricOutputType = convert.getLookups(conn,
						"METRIC_OUTPUT_TYPE", ""
								+ metricParamsMap.get("OUTPUT_TYPE"));
				int catCode = convert.getLookups(conn, "METRIC_CATEGORY", ""
						+ metricParamsMap.get("CATEGORY"));
				int metricType = convert.getLookups(conn, "METRIC_TYPE", ""
						+ metricParamsMap.get("INFOLET_TYPE"));
				int metricRunMode = convert.getLookups(conn, "METRIC_RUN_MODE", ""
						+ metricParamsMap.get("METRIC_RUN_MODE"));
				int archPeriodType=convert.getLookups(conn, "ARCHIVE_DISP_IN_TYPE",""+ metricParamsMap.get("ARCHIVE_PERIOD_INTERVAL_TYPE"));
				
				debuglog("IupXMLInfolet" , "IUP_MESSAGE=>" + metricParamsMap.get("IUP_MESSAGE"));
				debuglog("IupXMLInfolet" , "Description=>" + metricParamsMap.get("DESCRIPTION"));

				int xCreatedBy = 1;
				int xLastUpdatedBy = 1;

				HashMap params = new HashMap();
				params.put("metric_id",String.valueOf(metricId));
				params.put("metric_name",metricParamsMap.get("INFOLET_NAME"));
				params.put("metric_type",String.valueOf(metricType));
				params.put("enterprise_name", enterpriseName);
				params.put("application_id", String.valueOf(applicationId));
				params.put("description",metricParamsMap.get("DESCRIPTION"));
				params.put("metric_output_type", String.valueOf(metricOutputType));
				params.put("metric_validate_flag",metricParamsMap.get("METRIC_VALIDATED_FLAG"));
				params.put("metric_ready_flag",metricParamsMap.get("METRIC_READY_FLAG"));
				params.put("start_date", startDate);
				// a new metric with an end date is inserted first and then updated with the end date
				boolean executeUpdateStatement = false;
				// A new metric with an end date skips end_date here; it is added only for the
				// second call, made after the first one commits.
				if(metricIupMessage.equals("INSERT") && endDate != null) {
					executeUpdateStatement = true;
				} else {
					params.put("end_date", endDate);
				}
				params.put("cat_code", String.valueOf(catCode));
				params.put("metric_sql",metricParamsMap.get("METRIC_EXPRESSION"));
				params.put("composite_expression",metricParamsMap.get("COMPOSITE_EXPRESSION"));
				params.put("incremental_flag",metricParamsMap.get("INCREMENTAL_DATA"));
				params.put("x_created_by", String.valueOf(xCreatedBy));
				params.put("x_last_updated_by", String.valueOf(xLastUpdatedBy));				
				params.put("metric_run_mode", String.valueOf(metricRunMode));
				params.put("archive_flag",metricParamsMap.get("HISTORY"));
				params.put("xml",metricParamsMap.get("XML"));
				params.put("comments",metricParamsMap.get("COMMENTS"));
				params.put("param_flag",metricParamsMap.get("PARAMETERS"));
				params.put("archive_period_interval",metricParamsMap.get("ARCHIVE_PERIOD_INTERVAL"));
				params.put("archive_period_interval_type",String.valueOf(archPeriodType));
				
				
				debuglog("IupXMLInfolet" , "Executing the Process_metric procedure");
				
				stmt1 = SQLHelper.prepareCallableStatement(conn, params_infolet,
						paramTypes_infolet, STORED_PROC_NAME_INFOLET, params, true);
				stmt1.execute();
				
				errorCode = stmt1.getInt(31) + "";
				// Output parameters: position 1 is the metric id, 31 the error code and 32 the
				// error message, out of the 32 placeholders in STORED_PROC_NAME_INFOLET.
				metricId=stmt1.getInt(1);
				debuglog("IupXMLInfolet", "The METRIC ID Generated is=>" + metricId);
				errorMessage = stmt1.getString(32);
				
				debuglog("IupXMLInfolet" , "error code no.:" + errorCode);
				stmt1.close();
				// A non-zero code rolls back and returns 0, so callers see 0 as a failed import,
				// not the looked-up id.
				if (Integer.parseInt(errorCode) != 0) {
					conn.rollback();
					errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + errorMessage);
					return 0;
				}
				else
				{
					
					conn.commit();
					// The second call sends the id returned by the first call, together with the
					// end date held back above.
					if(executeUpdateStatement == true) {
						params.put("end_date", endDate);
						params.put("metric_id", String.valueOf(metricId));
						stmt1 = SQLHelper.prepareCallableStatement(conn, params_infolet,
								paramTypes_infolet, STORED_PROC_NAME_INFOLET, params, true);
						stmt1.execute();
						
						errorCode = stmt1.getInt(31) + "";
						metricId=stmt1.getInt(1);
						debuglog("IupXMLInfolet", "The METRIC ID Generated is=>" + metricId);
						errorMessage = stmt1.getString(32);
						
						debuglog("IupXMLInfolet" , "error code no.:" + errorCode);
						stmt1.close();
						// The first call is already committed, so a failure here rolls back only
						// this second call.
						if (Integer.parseInt(errorCode) == 0) {
							conn.commit();
						}
						else
						{
							conn.rollback();
							errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + errorMessage);
							return 0;
						}
					}
				}
			}
			return metricId;

		} catch (SQLException e) {
			errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + e);
		} catch (Exception e) {
			errorlog("IupXMLInfolet", "Importing  Infolet", metricIupMessage, "" + e);
		} finally {
			// stmt1 is still null on the "No Change" path or when an exception comes before the
			// call is prepared. The exception from close() is swallowed here.
			try {
				stmt1.close();
			} catch (Exception e) {
			}
		}
		return metricId;
	}

	/**
	 * Builds the single map passed to processMetricDetails. IUP_MESSAGE joins both messages, e.g.
	 * "INSERT" and "UPDATE" give "INSERT,UPDATE". A null map entry gives the text "null".
	 */
	public HashMap CombineHashMaps(HashMap metricParamsMap, HashMap metricTypeParamsMap, String[][] metricParams, String[][] metricTypeParams)
	{
		HashMap params=new HashMap();
		String iup_for_metric = "" + metricParamsMap.get("IUP_MESSAGE");
		String iup_for_metric_type = "" + metricTypeParamsMap.get("IUP_MESSAGE");
		String final_iup_for_metric = iup_for_metric + "," + iup_for_metric_type;
		params.put("IUP_MESSAGE", final_iup_for_metric);
		for(int i=0; i<=metricParams.length-1; i++)
		{
			params.put(metricParams[i][0],metricParamsMap.get(metricParams[i][0]));
		}
		// Runs after the metric loop, so a key listed in both arrays keeps the metric-type value.
		for(int i=0; i<=metricTypeParams.length-1; i++)
		{
			params.put(metricTypeParams[i][0], metricTypeParamsMap.get(metricTypeParams[i][0]));
		}
		return params;
	}

	/**
	 * Only the "Infolet" type has a query. The last matching row wins, and 0 means no row or an
	 * error.
	 */
	public int getObjectId(Connection conn,String ObjectName,String ObjectType,String UserName,int EnterpriseId)
	{  PreparedStatement stmt=null;
	ResultSet rset=null;
	int ObjectId=0;
	String objectQuery=null;
	if(ObjectType.equals("Infolet")) {
		objectQuery="select metric_id from si_metrics_t where metric_name=? and enterprise_id=?";
	}
	debuglog("IupXMLInfolet" , "objectQuery" + objectQuery);
	try{
		stmt=SQLHelper.prepareStatement(conn,objectQuery);
		if (stmt!= null) {
			stmt.setString(1, ObjectName);
			stmt.setInt(2, EnterpriseId);
			rset = SQLHelper.executeQuery(conn,stmt);
			while (rset.next()) {
				ObjectId=rset.getInt(1);
			}
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(stmt);
		}}catch (Exception e) {
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(stmt);}
	finally {   SQLHelper.closeResultSet(rset);
	SQLHelper.closeStatement(stmt);
	}
	return ObjectId;
	}
	
	/**
	 * Returns true when there are no DEPENDENT elements or an exception occurs. It returns false
	 * at the first dependent whose id lookup gives 0.
	 */
	public boolean checkDependentObject(Connection conn, String objectName,int iEnterprise) {
		Document doc1;
		boolean DependedObjectExists=true;
		try {
			doc1=parseSysmtemiXML(createResultXML(conn, objectName));
			NodeList tags1= doc1.getDocumentElement().getElementsByTagName("DEPENDENT");
			debuglog("IupXMLInfolet", "no of dependent "+tags1.getLength());
			for(int icount=0;icount<=tags1.getLength()-1;icount++)
			{
				HashMap objectmap=new HashMap();
				objectmap.put("DEPENDENT_NAME", "");
				objectmap.put("DEPENDENT_TYPE", "");
				objectmap.put("DEPENDENT_USER", "");
				Element item1 = (Element) tags1.item(icount);
				objectmap.put("DEPENDENT_NAME", "" + getObjectName(item1, "DEPENDENT_NAME"));
				objectmap.put("DEPENDENT_TYPE", "" + getObjectName(item1, "DEPENDENT_TYPE"));
				objectmap.put("DEPENDENT_USER", "" + getObjectName(item1, "DEPENDENT_USER"));

				long ObjectExists = getObjectId(conn,objectmap.get("DEPENDENT_NAME")+"",objectmap.get("DEPENDENT_TYPE")+"",objectmap.get("DEPENDENT_USER")+"",iEnterprise);
				if(ObjectExists == 0)
				{DependedObjectExists=false;
				break;}
				
			}
		} catch (Exception e) {
		}

		return DependedObjectExists;
	}
	/**
	 * Returns "" if parsing fails, which the caller treats as a non-composite type.
	 */
	public String getInfoletTypeFromXML(String xmlString)
	{
		Document doc1;
		Element metricType;
		String metric_type_category="";
		try {
			doc1=parseSysmtemiXML(xmlString);
			metricType = doc1.getDocumentElement();
			metric_type_category = getObjectName(metricType, "INFOLET_TYPE");
		}catch(Exception ex)
		{
		}
		return metric_type_category;
		
	}
	
	public void importInfoletObject(Connection conn, String xmlString,int iEnterpriseId,int moduleId, double rmoduleVersion,String hasCompositeDependencies) {
		Document doc;
		HashMap objmap = null;
		HashMap objTypemap = null;
		String Infolet_name = "";
		String metric_ready_flag = "";
		boolean ChangeExists=false;
		try {
			// only composite infolets are imported in the composite pass, all others in the regular pass
			int add_metric =1;
			String metric_type_category=getInfoletTypeFromXML(xmlString);
			if(metric_type_category!=null){
				if(hasCompositeDependencies.equals("Composite"))
				{
					if(metric_type_category.equals("Composite") || metric_type_category.equals("Advanced Composite"))
					{
						add_metric =1;
					}
					else
					{
						add_metric =0;
					}
				}
				else if(!metric_type_category.equals("Composite") && !metric_type_category.equals("Advanced Composite"))
				{
					add_metric =1;
				}
				else
				{
					add_metric =0;
				}
			}

			if(add_metric==1)
			{	
				doc=parseSysmtemiXML(createResultXML(conn, xmlString));
				Element root = doc.getDocumentElement();
				ChangeExists=checkProcessRequired(root);
				if(!ChangeExists){
					debuglog("IupXMLInfolet", "Processing Not needed for "+xmlString);
					return;
				}

				// get the xml data one by one and call Proc for Importing
				String metricParams[][] = createstringarray(conn, "IUP-METRIC-DETAILS");
				ArrayList metricAL = getXMLHashMap(root, metricParams, "METRIC_DETAILS", conn, "IUP-METRIC-DETAILS");
				if(metricAL.size()>0)
				{
					objmap = CleanHashmap((HashMap) metricAL.get(0), metricParams);
				}

				Iupmoduleversion importexportversion=new Iupmoduleversion();
				double IMVersion=1.0;
				Infolet_name = ""+ objmap.get("INFOLET_NAME");
				metric_ready_flag=""+ objmap.get("METRIC_READY_FLAG");
				int metricId = convert.getMetricId(conn, enterpriseid, Infolet_name);
					// For an existing metric, its current configuration is exported into a version
					// record before processMetricDetails changes it. This call must stay ahead of
					// that one.
					if (!(metricId==0))
					{		
						IMVersion=importexportversion.insertVersionRecord(conn, metricId, Infolet_name, "Infolet","",importexportversion.exportGoodConfiguredxml(conn,metricId,"INFOLET",iEnterpriseId),moduleId,rmoduleVersion);	
					}

				String metricTypeParams[][] = createstringarray(conn, "IUP-METRIC-TYPE");
				ArrayList metricTypeAL = getXMLHashMap(root, metricTypeParams,
						"METRIC_TYPE", conn, "IUP-METRIC-TYPE");
				if(metricTypeAL.size()>0)
				{
					objTypemap = CleanHashmap((HashMap) metricTypeAL.get(0), metricTypeParams);
				}
				
				int metric_Id=processMetricDetails(conn,CombineHashMaps(objmap, objTypemap, metricParams, metricTypeParams), iEnterpriseId);
				
				// A metric created by this import has no prior configuration, so its version
				// record gets null.
				if (metricId==0 && !(metric_Id == 0))
				{		
								
					IMVersion=importexportversion.insertVersionRecord(conn, metric_Id, Infolet_name, "Infolet","",null,moduleId,rmoduleVersion);	
				}

				// for columns
				String metricColumnParam[][] = createstringarray(conn, "IUP-METRIC-COLUMNS");

				String metric_iup_message=""  + getOperationdetails(conn, "IUP-METRIC-DETAILS",  objmap.get("IUP_MESSAGE") + "");
				String metric_type_iup_message=""  + getOperationdetails(conn, "IUP-METRIC-TYPE",  objTypemap.get("IUP_MESSAGE") + "");

				String metricScheduleParam[][] = createstringarray(conn, "IUP-METRIC-SCHEDULES");
				ArrayList metricColumnAL = getXMLHashMap(root, metricScheduleParam,
						"METRIC_SCHEDULES", conn, "IUP-METRIC-SCHEDULES");
				int a = 0;
				int statusId = 0;
				// An empty list gives -1 and the loop body never runs.
				int a2arraysize = metricColumnAL.size() - 1;
				for (a = 0; a <= a2arraysize; a++) {
					// objTypemap is reused for each schedule row. The metric-type map is no longer
					// needed after processMetricDetails.
					objTypemap = CleanHashmap((HashMap) metricColumnAL.get(a),metricScheduleParam);
					statusId = processMetricScheduleDB(conn,objTypemap, metric_Id);
				}
				
				
				// for columns
				ArrayList columnsDetailsAL = getXMLHashMap(root, metricColumnParam,
						"INFOLET_FIELDS", conn, "IUP-METRIC-COLUMNS");
				debuglog("IupXMLInfolet" , "no of cols="+ columnsDetailsAL.size());
				int a3arraysize = columnsDetailsAL.size() - 1;
				for (a = 0; a <= a3arraysize; a++) {
					objmap = CleanHashmap((HashMap) columnsDetailsAL.get(a),metricColumnParam);
					statusId = processMetricColumnsDBChange(conn,objmap, metric_Id);
				}
				
				// A missing flag becomes the text "null", so only an explicit "Y" creates the
				// table or view.
				if (metric_ready_flag.equals("Y")) {
					processCreateTableView(conn, metric_Id, root);
				}
				importexportversion.updateVersionRecord(conn,moduleId,metric_Id, IMVersion, "Infolet");	

				// Only the initial 0 is raised to 1; any other status already set is kept.
				if(process_status == 0)
					process_status = 1;
			}
			
		} catch (Exception e) {
			errorlog("IupXMLInfolet", "Importing  Infolet", "Import", "" + e);
		}
	}

}
