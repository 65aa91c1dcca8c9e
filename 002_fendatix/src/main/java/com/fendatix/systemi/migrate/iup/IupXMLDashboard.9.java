package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Imports dashboard presentation links (child dashboards, reports, and their parameter mappings),
 * one row per call, each through a stored procedure. Every call commits or rolls back on its own,
 * and every call returns entity_id unchanged, whether it succeeds or fails.
 */
public final class IupXMLDashboard
  extends IupXMLlayer
  implements ObjectImportIf
{
  ConvertData convert = new ConvertData();
  
  /**
   * Each "?" is one positional slot. The slot count must match the length of the name and type
   * arrays passed with it: 10 here and for the dashboard relation, 15 for both parameter-mapping
   * calls.
   */
  private static String STORED_PROC_NAME_REPORTS = "call SI_DASHBOARD_SV.process_chart_report(?,?,?,?,?,?,?,?,?,?)";
  
  private static String STORED_PROC_NAME_REPORTS_PARAMS = "call SI_DASHBOARD_SV.process_chart_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  
  private static String STORED_PROC_NAME_ASSDASHBOARD = "call SI_DASHBOARD_SV.process_chart_dash_rel(?,?,?,?,?,?,?,?,?,?)";
  
  private static String STORED_PROC_NAME_ASSDASHBOARD_PARAMS = "call SI_DASHBOARD_SV.process_chart_dash_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  
  static String[] insertreport_assosiated = { "x_mode", "x_dashboard_id", "x_presentation_id", "x_report_id", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message" };
  /**
   * The first value of each pair is a java.sql.Types code (12 is VARCHAR, 4 is INTEGER), in the
   * same order as the names in insertreport_assosiated. The second value is 2 only on the last two
   * slots, which are read back after execute as the error code and message.
   */
  public static int[][] insertreport_paramtypes = { { 12, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 12, 0 }, { 12, 0 },
    { 4, 2 }, { 12, 2 } };
  /**
   * These are 15 slots, so the error code and message are read back from positions 14 and 15, not
   * 9 and 10.
   */
  public static int[][] insertreportparam_paramtypes = { { 12, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 12, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, 
    { 12, 0 }, { 4, 0 }, { 4, 0 }, { 12, 0 }, { 12, 0 }, { 4, 2 }, { 12, 2 } };
  

  static String[] associateddashboard_param = { "x_mode", "x_parent_dashboard_id", "x_parent_presentation_id", "x_child_dashboard_id", "x_created_by", "x_last_updated_by", "x_comments", "x_xml", "x_error_code", "x_error_message" };
  
  /**
   * This has the same layout as insertreport_paramtypes, so the error code sits at slot 9 and the
   * message at slot 10.
   */
  public static int[][] associateddashboard_paramtypes = { { 12, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 12, 0 }, { 12, 0 }, 
    { 4, 2 }, { 12, 2 } };
  
  public static int[][] associateddashboard_param_paramtypes = { { 12, 0 }, { 4, 0 }, { 4, 0 }, { 4, 0 }, { 12, 0 }, { 4, 0 }, { 4, 0 }, 
    { 4, 0 }, { 12, 0 }, { 4, 0 }, { 4, 0 }, { 12, 0 }, { 12, 0 }, { 4, 2 }, { 12, 2 } }; 
  

/**
 * Links a child dashboard's parameter to an infolet column for one presentation of dashboard
 * entity_id.
 */
public int processDashboardPresentationRelDashboardParamDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
    {
	  
	    CallableStatement pre_stmt = null;
	    String importKey = "IUP-PRESENTATION-DASHBAORDS-PARAM";
	    String mode = null;
	    try{
		     // Prefixing with "" keeps mode non-null, so the equals checks below cannot throw. A
		     // key missing from rexHashMap becomes the text "null" here and in the lookups below.
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     // "No Change" returns before any lookup runs, so nothing is written or logged for
		     // that row.
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 int associateddashboard_id = convert.getDashboardId(connection,companyid,rexHashMap.get("CHILD_DASHBOARD_NAME")+"",userid);
			 int infolet_id =convert.getMetricId(connection,companyid, rexHashMap.get("DASHBOARD_PARAM_SOURCE_INFOLET")+"");
			 int infolet_colid =convert.getMetricSeq(connection,infolet_id,rexHashMap.get("SOURCE_INFOLET_COLUMN")+"");
			 // The lookups above run for every mode except "No Change". A mode other than these
			 // three still pays for the lookups, and any failure in them is logged, but nothing is
			 // written.
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   HashMap map = new HashMap();
					   map.put("x_mode",mode);
					   map.put("x_parent_dashboard_id", String.valueOf(entity_id));
					   map.put("x_parent_presentation_id", String.valueOf(presentation_id));
					   map.put("x_child_dashboard_id", String.valueOf(associateddashboard_id));
					   map.put("x_parameter_name", rexHashMap.get("DASHBOARD_PARAM_NAME"));
					   map.put("x_input_metric_id", String.valueOf(infolet_id));
					   map.put("x_input_column_sequence", String.valueOf(infolet_colid));
					   // This procedure always receives zero for the presentation column and input
					   // value. The mapping comes only from the infolet and its column.
					   map.put("x_presentation_column_id", String.valueOf("0"));
					   map.put("x_input_value", String.valueOf("0"));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Dashboard Associated parameters procedure ");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, associateddashboard_param_param, associateddashboard_param_paramtypes, 
					     STORED_PROC_NAME_ASSDASHBOARD_PARAMS, map, false);
					         
					     pre_stmt.execute();
					     // The error outputs are the last two of the 15 slots.
					     int errorCode = pre_stmt.getInt(14);
					     String errorMsg = pre_stmt.getString(15);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     // The statement is closed here, before commit or rollback. The second
					     // close in finally, or a close on a statement that was never created, is
					     // absorbed by the empty catch.
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       // A nonzero code from the procedure is the only failure signal on this
					       // path. It undoes this row's work and does not throw, so the caller
					       // always gets entity_id back.
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("DASHBOARD_PARAM_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       // The commit happens per row. Earlier rows stay committed even if a
					       // later row fails.
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("DASHBOARD_PARAM_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("DASHBOARD_PARAM_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
    	// The caller cannot tell success from failure by this value. Failures appear only through
    	// errorlog.
    	return entity_id;			
					

	}
	
 
	 
	 /**
	  * Adds, updates or deletes the link between dashboard entity_id's presentation and a child
	  * dashboard.
	  */
	 public int processDashboardPresentationRelDashboardDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
	  {
		  CallableStatement pre_stmt = null;
		    String importKey = "IUP-PRESENTATION-DASHBAORDS";
		    String mode = null;
		    
		    try{
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 int associateddashboard_id = convert.getDashboardId(connection,companyid,rexHashMap.get("CHILD_DASHBOARD_NAME")+"",userid);
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   // This procedure expects "ADD" rather than "INSERT". The renamed mode is
					   // also what errorlog records. The parameter-mapping methods pass "INSERT"
					   // unchanged.
					   if(mode.equals("INSERT")) mode = "ADD";
					   HashMap map = new HashMap();
					   map.put("x_mode",mode);
					   map.put("x_parent_dashboard_id", String.valueOf(entity_id));
					   map.put("x_parent_presentation_id", String.valueOf(presentation_id));
					   map.put("x_child_dashboard_id", String.valueOf(associateddashboard_id));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Associated Dashboard Relationship");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, associateddashboard_param, associateddashboard_paramtypes, 
					     STORED_PROC_NAME_ASSDASHBOARD, map, false);
					         
					     pre_stmt.execute();
					     // With 10 slots, the error code is slot 9 and the message is slot 10.
					     int errorCode = pre_stmt.getInt(9);
					     String errorMsg = pre_stmt.getString(10);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Dashboard Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..Rel Dashboard Name.."+rexHashMap.get("CHILD_DASHBOARD_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
	    	return entity_id;	
	  }
	
	  
	  /**
	   * Links a report parameter on a presentation of dashboard entity_id to an infolet column.
	   * Unlike the dashboard parameter mapping, it sets no presentation column id or input value.
	   */
	  public int processDashboardPresentationReportParameterDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
	  {
		  CallableStatement pre_stmt = null;
		    String importKey = "IUP-PRESENTATION-REPORT_PARAMS";
		    String mode = null;
		    
		    try{
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 // getReportId takes the name before userid and companyid, which is a different
			 // argument order from the other lookups.
			 int report_id = convert.getReportId(connection,rexHashMap.get("REPORT_NAME")+"",userid,companyid);
			 int infolet_id =convert.getMetricId(connection,companyid, rexHashMap.get("REPORT_PARAM_SOURCE_INFOLET")+"");
			 int infolet_colid =convert.getMetricSeq(connection,infolet_id,rexHashMap.get("SOURCE_INFOLET_COLUMN")+"");
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   
					   HashMap map = new HashMap();
					   map.put("x_mode",mode);
					   map.put("x_parent_dashboard_id", String.valueOf(entity_id));
					   map.put("x_parent_presentation_id", String.valueOf(presentation_id));
					   map.put("x_report_id", String.valueOf(report_id));
					   map.put("x_parameter_name", rexHashMap.get("REPORT_PARAM_NAME"));
					   map.put("x_input_metric_id", String.valueOf(infolet_id));
					   map.put("x_input_column_sequence", String.valueOf(infolet_colid));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Dashboard report parameters procedure ");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, insertreportparam_assosiated, insertreportparam_paramtypes, 
					     STORED_PROC_NAME_REPORTS_PARAMS, map, false);
					         
					     pre_stmt.execute();
					     // This call has 15 slots, so the error outputs are at 14 and 15.
					     int errorCode = pre_stmt.getInt(14);
					     String errorMsg = pre_stmt.getString(15);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report  Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME")+"..ParamName.."+rexHashMap.get("REPORT_PARAM_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report  Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME")+"..ParamName.."+rexHashMap.get("REPORT_PARAM_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report  Parameter Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME")+"..ParamName.."+rexHashMap.get("REPORT_PARAM_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
	    	return entity_id;	
	  }
	  
	  /**
	   * Adds, updates or deletes the link between a presentation of dashboard entity_id and a
	   * report. Its slot names use x_dashboard_id and x_presentation_id, not the x_parent_ prefix.
	   */
	  public int processDashboardPresentationReportDetails(Connection connection, HashMap rexHashMap, int companyid, int userid, int entity_id)
	  {
		  CallableStatement pre_stmt = null;
		    String importKey = "IUP-PRESENTATION-REPORTS";
		    String mode = null;
		    
		    try{
		     mode = ""+getOperationdetails(connection, importKey, rexHashMap.get("IUP_MESSAGE")+"");
		     if(mode.equals("No Change"))return entity_id;
			 int presentation_id = convert.getPresentationId(connection,companyid,entity_id,rexHashMap.get("PRESENTATION_NAME")+"",userid);
			 int report_id = convert.getReportId(connection,rexHashMap.get("REPORT_NAME")+"",userid,companyid);
			 if (mode.equals("INSERT") || mode.equals("UPDATE") || mode.equals("DELETE"))
			 {
					   int created_by = userid;
					   int last_updated_by = userid;
					   // This procedure takes "ADD" for inserts, like the dashboard relation
					   // procedure.
					   if(mode.equals("INSERT"))mode = "ADD";
					   HashMap map = new HashMap();
					   map.put("x_mode",mode);
					   map.put("x_dashboard_id", String.valueOf(entity_id));
					   map.put("x_presentation_id", String.valueOf(presentation_id));
					   map.put("x_report_id", String.valueOf(report_id));
					   map.put("x_created_by", String.valueOf(created_by));
					   map.put("x_last_updated_by", String.valueOf(last_updated_by));
					   map.put("x_xml", " ");
					   map.put("x_comments", " ");
					   IupXMLlayer.debuglog("IupXMLDashboard","Executing the Dashboard report details procedure");
					     
					     pre_stmt = SQLHelper.prepareCallableStatement(connection, insertreport_assosiated, insertreport_paramtypes, 
					     STORED_PROC_NAME_REPORTS, map, false);
					         
					     pre_stmt.execute();
					     // This call has 10 slots, so the error outputs are at 9 and 10.
					     int errorCode = pre_stmt.getInt(9);
					     String errorMsg = pre_stmt.getString(10);
						  IupXMLlayer.debuglog("IupXMLDashboard","error code no.:" + errorCode);
					     pre_stmt.close();
					     if (errorCode != 0)
					     {
					       connection.rollback();
					       errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME"), mode, ""+errorMsg);
					     }
					     else
					     {
					       
					       connection.commit();
					     
					     }
			 }
		
		}
    	catch (SQLException sqlexp)
		{
    		errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME"), mode, ""+sqlexp);
		}
		catch (Exception exp)
		{
			errorlog("IupXMLDashboard","Importing  Dashboard Presentations Report Relationship.. Presentation Name.."+rexHashMap.get("PRESENTATION_NAME")+"..ReportName.."+rexHashMap.get("REPORT_NAME"), mode, ""+exp);
		}
		  finally
		    {
		      try
		      {
		        pre_stmt.close();
		      }
		      catch (Exception exp) {}
		    }
	    	return entity_id;	
	  }
}
