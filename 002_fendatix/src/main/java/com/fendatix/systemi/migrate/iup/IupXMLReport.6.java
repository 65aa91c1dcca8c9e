package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

/**
 * Applies report relation changes from an import record. Each method gets the operation from
 * getOperationdetails, resolves names to ids through ConvertData, and commits or rolls back per
 * record.
 */
public final class IupXMLReport extends IupXMLlayer implements ObjectImportIf {
	/**
	 * Static and shared by all instances. Every method resets both values to 1 before use.
	 */
	public static int createdby=1;
	public static int lastupdatedby=1;
	/**
	 * Shared by form and report relations. x_form_report_flag tells them apart: "F" for a form and
	 * "R" for a report.
	 */
	private static String STORED_PROC_NAME_REPORT_FORM = "call si_report_sv.process_rep_rel_forms_reports(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * 13 placeholders, one per entry of params_related_report, in the same order.
	 */
	private static String STORED_PROC_NAME_REPORT_RELATED = "call si_report_sv.process_report_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Order must match the placeholders of STORED_PROC_NAME_REPORT_RELATED and the rows of
	 * paramTypes_related_report.
	 */
	static String[] params_related_report = new String[]
							{ "x_mode" ,
							  "x_report_id" ,
							  "x_child_report_id",
							  "x_parameter_seq" ,
							  "x_input_column_seq" ,
							  "x_display_column_seq",
							  "x_input_value"  ,
							  "x_created_by" ,
							  "x_last_updated_by" ,
 							  "x_xml",
  							  "x_comments",
  							  "x_error_code"	,
  							  "x_error_message"
					};
	// {SQL type, parameter mode} per parameter of STORED_PROC_NAME_REPORT_RELATED
	public static int[][] paramTypes_related_report = {
		{ Types.VARCHAR , 0 },
		{ Types.INTEGER , 0 },
		{ Types.INTEGER , 0 },
		{ Types.INTEGER , 0 },
		{ Types.INTEGER , 0 },
		{ Types.INTEGER , 0 },
		{ Types.VARCHAR , 0 },
		{ Types.INTEGER , 0 },
		{ Types.INTEGER , 0 },
		{ Types.VARCHAR , 0 },
		{ Types.VARCHAR , 0 },
		{ Types.INTEGER , 2 },
	  	{ Types.VARCHAR , 2 },
	};

	/**
	 * Resolves names from the record to database ids. Lookups run against the caller's connection.
	 */
	ConvertData convert = new ConvertData(); 


	/**
	 * Applies a change of a drill-down form parameter of a report.
	 *
	 * @return the report id that was passed in
	 */
	public int processReportFormDrillDownParameterDBChange(Connection connection, HashMap DBChageRecord, int currentreportId,
			int metric_id, int category_id, int scope_id) {
		int reportId=currentreportId;		
		CallableStatement stmt = null;

		String dbchanges = "";

		String iup_message="";

		// dbchanges is always empty, so the concatenation only turns the map value into text. A
		// missing IUP_MESSAGE becomes "null".
		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-FORMS_PARAM", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);

		// Returns before any id lookup or database work. Callers get the same reportId whichever
		// path runs.
		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		//Drill down
		int child_form_id = convert.getMetricId(connection, scope_id, dbchanges+DBChageRecord.get("FORM_NAME"));
		
		// Both column sequences belong to the child form, not to the report's metric.
		int input_column_seq  = convert.getMetricSeq(connection, child_form_id, dbchanges+DBChageRecord.get("INPUT_COLUMN_NAME"));
		int display_column_seq  = convert.getMetricSeq(connection, child_form_id, dbchanges+DBChageRecord.get("DISPLAY_COLUMN_NAME"));
		String creation_date	 = convert.getDateTime(connection,dbchanges+DBChageRecord.get("CREATION_DATE"));
		createdby=1;
		lastupdatedby=1;
		String last_update_date=convert.getSystemDate(connection);
		String comments = "";
		String xml = "";
		String form_report_flag="F";

		// An INSERT reaches the procedure as UPDATE. The x_mode sent here is therefore never
		// INSERT.
		if(iup_message.equals("INSERT")) iup_message = "UPDATE";
		try {
			 
			IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_metric_id:" + child_form_id);
			HashMap param_values=new HashMap();
			param_values.put("x_form_report_flag",form_report_flag);
			param_values.put("x_mode", iup_message);
			param_values.put("x_form_parent_report_id", String.valueOf(reportId));  
			param_values.put("x_form_child_form_id", String.valueOf(child_form_id)); 
			param_values.put("x_form_last_updated_by", String.valueOf(createdby));  
			param_values.put("x_form_last_update_date", last_update_date);    
			param_values.put("x_form_created_by", String.valueOf(lastupdatedby));    
			param_values.put("x_form_creation_date", creation_date);	  
			param_values.put("x_form_xml", xml);				  
			param_values.put("x_form_comments", comments);			  
			param_values.put("x_url_param", DBChageRecord.get("URL_PARAM"));
			param_values.put("x_input_column_seq", String.valueOf(input_column_seq));
			param_values.put("x_display_column_seq", String.valueOf(display_column_seq));
			param_values.put("x_input_value", DBChageRecord.get("INPUT_VALUE"));
			param_values.put("x_parameter_name", DBChageRecord.get("PARAMETER_NAME"));
			param_values.put("x_infocenter_name", DBChageRecord.get("INFOCENTER_NAME"));
			
			IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated form  Relationship"); 
			// The keys in param_values must match the names in report_rel_forms. The helper binds
			// values by those names.
			stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.report_rel_forms, IupXMLReport.report_rel_forms_paramtypes, IupXMLReport.STORED_PROC_NAME_REPORT_FORM,param_values, true);
			stmt.execute();
		
			
			// The procedure has 19 placeholders. The last two return the error code and message,
			// so 0 at 18 means success.
			int error_code=stmt.getInt(18);
	    	String error_msg=stmt.getString(19);

	    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
			stmt.close();
		
			// Rollback and commit act on the whole connection. Anything uncommitted before this
			// call is undone or committed together with this record.
			if (error_code != 0) {
				connection.rollback();			
				errorlog("IupXMLReport","Importing   Report  Related Form Parameters.."+"Form Name.."+DBChageRecord.get("FORM_NAME") + " columnName.."+DBChageRecord.get("INPUT_COLUMN_NAME"), iup_message, dbchanges + error_msg);
			}  else {
				//commit
				connection.commit(); 
			}
			
		} catch (SQLException e) {
			// Failures are logged and not rethrown. The import goes on with the next record.
			errorlog("IupXMLReport", "Importing   Report  Related Form Parameters.."+"Form Name.."+DBChageRecord.get("FORM_NAME") + " columnName.."+DBChageRecord.get("INPUT_COLUMN_NAME"), iup_message, dbchanges + e);			
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Form Parameters.."+"Form Name.."+DBChageRecord.get("FORM_NAME") + " columnName.."+DBChageRecord.get("INPUT_COLUMN_NAME"), iup_message, dbchanges + e);			
		} finally {
			// stmt is still null when the mode matched no branch or the call failed early. This
			// empty catch absorbs that case and the second close of an already closed statement.
			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;

  }

	/**
	 * Applies a change of a drill-down form related to a report.
	 *
	 * @return the report id that was passed in
	 */
		public int processReportFormDrillDownDBChange(Connection connection, HashMap DBChageRecord, int currentreportId,
			int metric_id, int category_id, int scope_id) {
		int reportId=currentreportId;
		int child_form_id=0;
		String sql=null;
		CallableStatement stmt = null;

		String dbchanges = "";

		String iup_message="";

		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-FORMS", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);

		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		String creation_date	 = convert.getDateTime(connection,dbchanges+DBChageRecord.get("CREATION_DATE"));
		//Drill down
		child_form_id = convert.getMetricId(connection, scope_id, dbchanges+DBChageRecord.get("FORM_NAME"));
		createdby=1;
		lastupdatedby=1;
		String last_update_date=convert.getSystemDate(connection);
		String comments = "";
		String xml = "";
		String form_report_flag="F";

		try {
			IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_metric_id:" + child_form_id);
			if (iup_message.equals("INSERT") || iup_message.equals("DELETE")) {
				HashMap param_values=new HashMap();
				IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_metric_id:" + child_form_id);
				param_values.put("x_form_report_flag",form_report_flag);
				param_values.put("x_mode",iup_message);
				param_values.put("x_form_parent_report_id",String.valueOf(reportId));
				param_values.put("x_form_child_form_id",String.valueOf(child_form_id));
				param_values.put("x_form_last_updated_by",String.valueOf(createdby));
				param_values.put("x_form_last_update_date",last_update_date);    
				param_values.put("x_form_created_by",String.valueOf(lastupdatedby));    
				param_values.put("x_form_creation_date",creation_date);	  
				param_values.put("x_form_xml",xml);				  
				param_values.put("x_form_comments",comments);			  
				param_values.put("x_url_param",DBChageRecord.get("URL_PARAM"));
				// Column sequences are fixed at "0" and parameter name at "". Real values are sent
				// only by processReportFormDrillDownParameterDBChange.
				param_values.put("x_input_column_seq",String.valueOf("0"));
				param_values.put("x_display_column_seq",String.valueOf("0"));
				param_values.put("x_display_order", DBChageRecord.get("DISPLAY_ORDER"));
				param_values.put("x_input_value"," ");
				param_values.put("x_parameter_name","");
				param_values.put("x_infocenter_name",DBChageRecord.get("INFOCENTER_NAME"));
				
				IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated form  Relationship"); 
				stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.report_rel_forms, IupXMLReport.report_rel_forms_paramtypes, IupXMLReport.STORED_PROC_NAME_REPORT_FORM,param_values, true);
				stmt.execute();
			
				
				int error_code=stmt.getInt(18);
		    	String error_msg=stmt.getString(19);

		    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
				stmt.close();
			
				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLReport","Importing   Report  Related Forms " + DBChageRecord.get("FORM_NAME"), iup_message, dbchanges + error_msg);
				}  else {
					//commit
					connection.commit(); 
				}


			} // end of delete/insert
			// INSERT takes both branches. The procedure creates the row, and this UPDATE then
			// writes creation date, URL, infocenter and display order onto it. A plain UPDATE
			// takes only this branch.
			if (iup_message.equals("UPDATE") || iup_message.equals("INSERT")) {
				int displayorder = 1;
				int location_id = 1;
				sql = "UPDATE SI_REPORTS_RELATED_FORMS SET CREATION_DATE=?,URL_PARAM=?,INFOCENTER_NAME=?,display_order=?  WHERE PARENT_REPORT_ID=? AND CHILD_FORM_ID=?";
				// Names must follow the order of the ? marks in sql and the rows of paramTypes
				// below.
				String[] params = { "x_date", "URL_PARAM", "INFOCENTER_NAME", "display_order", "reportId", "child_metric_id" };
				HashMap param_values=new HashMap();
				param_values.put("x_date",creation_date);
				param_values.put("URL_PARAM",DBChageRecord.get("URL_PARAM"));
				param_values.put("INFOCENTER_NAME",DBChageRecord.get("INFOCENTER_NAME"));
				param_values.put("reportId",String.valueOf(reportId));
				param_values.put("child_metric_id",String.valueOf(child_form_id));
				// A missing DISPLAY_ORDER is sent as the text "null" to an INTEGER slot.
				param_values.put("display_order",String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				 // creation_date is the text from getDateTime, bound as DATE.
				 final int[][] paramTypes = { { Types.DATE, 0 },
				 { Types.VARCHAR , 0 },
				 { Types.VARCHAR , 0 },
				 { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 } };
				stmt = SQLHelper.prepareCallableStatement(connection, params, paramTypes,sql,param_values, true);
				stmt.execute();
				// Commits even when no row matched, since the update count is not checked.
				connection.commit();
			}
		} catch (SQLException e) {
			errorlog("IupXMLReport", "Importing   Report  Related Forms " + DBChageRecord.get("FORM_NAME"), iup_message, dbchanges + e);
			
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Forms " + DBChageRecord.get("FORM_NAME"), iup_message, dbchanges + e);
			
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;

  }
 
	/**
	 * Applies a change of a parameter mapping between a report and a drill-down report.
	 *
	 * @return the report id that was passed in
	 */
	public int processReportDrillDownParametersDBChange(Connection connection, HashMap DBChageRecord,
			int currentreportId, int metric_id, int category_id, int scope_id) {
		int reportId=currentreportId;		
		CallableStatement stmt = null;
		int child_report_id=0;
		String sql=null;
		
		String dbchanges = "";

		String iup_message="";

		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-REPORT-RELATIONS", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);

		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		//Drill down
		child_report_id = convert.getReportId(connection, dbchanges+DBChageRecord.get("CHILD_REPORT_NAME"),category_id, scope_id);
		convert.getMetricId(connection, scope_id, dbchanges+DBChageRecord.get("CHILD_METRIC_NAME"));
		int child_filter_id = convert.getReportFilterId(connection, child_report_id, dbchanges+DBChageRecord.get("FILTER_NAME"));
		// The parameter is resolved within the child report's filter. A wrong FILTER_NAME
		// therefore changes which parameter_seq is sent.
		int parameter_seq = convert.getreportParameterId(connection, child_report_id, child_filter_id, dbchanges+DBChageRecord.get("PARAMETER_NAME"));
		
		// Column sequences come from the parent metric_id, while the parameter comes from the
		// child report.
		int input_column_seq  = convert.getMetricSeq(connection, metric_id, dbchanges+DBChageRecord.get("COLUMN_NAME"));
		int display_column_seq  = convert.getMetricSeq(connection, metric_id, dbchanges+DBChageRecord.get("DISPLAY_COLUMN_NAME"));
		createdby=1;
		lastupdatedby=1;
		convert.getSystemDate(connection);

		try {
			if (iup_message.equals("INSERT") || iup_message.equals("UPDATE") ) {
				
				HashMap param_values=new HashMap();
				param_values.put("x_mode",iup_message);
				param_values.put("x_report_id",String.valueOf(reportId));
				param_values.put("x_child_report_id",String.valueOf(child_report_id));
				param_values.put("x_parameter_seq",String.valueOf(parameter_seq));
				param_values.put("x_input_column_seq",String.valueOf(input_column_seq));
				param_values.put("x_display_column_seq",String.valueOf(display_column_seq));
				// String.valueOf turns a missing INPUT_VALUE into the text "null", not an SQL
				// NULL.
				param_values.put("x_input_value",String.valueOf(DBChageRecord.get("INPUT_VALUE")));
				param_values.put("x_created_by",String.valueOf(createdby));
				param_values.put("x_last_updated_by",String.valueOf(lastupdatedby));
				param_values.put("x_xml"," "); 
				param_values.put("x_comments"," ");
		 
				IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated Report param Relationship"); 
				// Binds param_values by the names in params_related_report. The last two entries
				// are read back after execute.
				stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.params_related_report, IupXMLReport.paramTypes_related_report, IupXMLReport.STORED_PROC_NAME_REPORT_RELATED,param_values, true);
				stmt.execute();
			
				
				// Positions 12 and 13 are x_error_code and x_error_message, the two mode-2 entries
				// in paramTypes_related_report.
				int error_code=stmt.getInt(12);
		    	String error_msg=stmt.getString(13);

		    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
				stmt.close();
			
				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLReport","Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + error_msg);
				}  else {
					//commit
					connection.commit(); 
				}

				
			} // end of insert/update 
			else if (iup_message.equals("DELETE")) {
				// This nested try logs a delete failure here. The commit runs only after
				// executeUpdate returns.
				try {
					sql = "DELETE si_report_report_param_mapping   where parent_report_id=? and child_report_id=? and parameter_seq=?";
					IupXMLlayer.debuglog("IupXMLReport", sql);
					Object parameter_seq_value = DBChageRecord.get("PARAMETER_SEQ");
					PreparedStatement deleteStmt = connection.prepareStatement(sql);
					try {
						deleteStmt.setInt(1, reportId);
						deleteStmt.setInt(2, child_report_id);
						// The delete matches on the record's PARAMETER_SEQ, not on the
						// parameter_seq looked up above. A missing key binds SQL NULL, and
						// "parameter_seq = NULL" matches no row, so nothing is deleted.
						deleteStmt.setString(3, parameter_seq_value == null ? null : String.valueOf(parameter_seq_value));
						deleteStmt.executeUpdate();
					} finally {
						// deleteStmt is closed here because the outer finally closes only stmt,
						// which stays null on this path.
						deleteStmt.close();
					}
					connection.commit();
				} catch (SQLException e) {
					errorlog("IupXMLReport","Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
				} catch (Exception e) { // if not specific type
					errorlog("IupXMLReport","Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
				} 
			} // end of delete

		} catch (SQLException e) {
			errorlog("IupXMLReport", "Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;
  }
	/**
	 * Applies a change of a drill-down report related to a report.
	 *
	 * @return the report id that was passed in
	 */
	public int processReportDrillDownDBChange(Connection connection, HashMap DBChageRecord, int currentreportId,
			int metric_id, int category_id, int scope_id) {
		int reportId=currentreportId;
		int child_report_id=0;
        
		CallableStatement stmt = null;
		String dbchanges = "";

		String iup_message="";

		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-RELATIONS", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);
		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		//Drill down
		child_report_id=convert.getReportId(connection, dbchanges+DBChageRecord.get("CHILD_REPORT_NAME"),category_id, scope_id);
		createdby=1;
		lastupdatedby=1;
		String last_update_date=convert.getSystemDate(connection);
		String comments = "";
		String xml = "";
		String form_report_flag="R";

		
		try {
			IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_report_id:" + child_report_id);
			IupXMLlayer.debuglog("IupXMLReport", "x_mode=>" +iup_message);
			if (iup_message.equals("INSERT") || iup_message.equals("DELETE")) {
				
				HashMap param_values=new HashMap();
				param_values.put("x_form_report_flag",form_report_flag);
				param_values.put("x_mode",iup_message);
				param_values.put("x_form_parent_report_id",String.valueOf(reportId));
				param_values.put("x_form_child_form_id",String.valueOf(child_report_id));
				param_values.put("x_form_last_updated_by",String.valueOf(createdby));
				param_values.put("x_display_order",String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				param_values.put("x_form_last_update_date",last_update_date);    
				param_values.put("x_form_created_by",String.valueOf(lastupdatedby));    
				// The creation date is set to the system date here, not to the record's
				// CREATION_DATE.
				param_values.put("x_form_creation_date",last_update_date);	  
				param_values.put("x_form_xml",xml);				  
				param_values.put("x_form_comments",comments);			  
				param_values.put("x_url_param"," ");
				param_values.put("x_input_column_seq",String.valueOf("0"));
				param_values.put("x_display_column_seq",String.valueOf("0"));
				param_values.put("x_input_value"," ");
				param_values.put("x_parameter_name"," ");
				param_values.put("x_infocenter_name"," ");
				
				IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated Report Relationship"); 
				stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.report_rel_forms, IupXMLReport.report_rel_forms_paramtypes, IupXMLReport.STORED_PROC_NAME_REPORT_FORM,param_values, true);
				stmt.execute();
			
				
				int error_code=stmt.getInt(18);
		    	String error_msg=stmt.getString(19);

		    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
				stmt.close();
			
				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLReport","Importing   Report  Related Reports " + DBChageRecord.get("CHILD_REPORT_NAME"), iup_message, dbchanges + error_msg);
				}  else {
					//commit
					connection.commit(); 
				}

			} // end of delete/insert
			// Unlike the form relation, only UPDATE reaches this statement, and it changes only
			// display_order.
			if (iup_message.equals("UPDATE")) {
				int displayorder = 1;
				int location_id = 1;
				String sql = null;

				sql = "UPDATE SI_REPORTS_RELATED_REPORTS SET display_order=?  WHERE PARENT_REPORT_ID=? AND CHILD_REPORT_ID=?";
				IupXMLlayer.debuglog("IupXMLReport", "display_order=>" + String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				// Order must match the three ? marks and the three paramTypes rows.
				String[] params = { "display_order", "reportId", "child_report_id" };
				HashMap param_values=new HashMap();
				param_values.put("display_order",String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				param_values.put("reportId",String.valueOf(reportId));
				param_values.put("child_report_id",String.valueOf(child_report_id));
				final int[][] paramTypes = { { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 } };
				stmt = SQLHelper.prepareCallableStatement(connection, params, paramTypes,sql,param_values, true);
				stmt.execute();
				connection.commit();
			}
		} catch (SQLException e) {
			errorlog("IupXMLReport", "Importing   Report  Related Reports " + DBChageRecord.get("CHILD_REPORT_NAME"), iup_message, dbchanges + e);
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Reports " + DBChageRecord.get("CHILD_REPORT_NAME"), iup_message, dbchanges + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;
			
  }


} // end of class
