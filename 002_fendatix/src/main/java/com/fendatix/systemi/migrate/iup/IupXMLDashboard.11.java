package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

// Imports dashboard presentations, presentation columns and presentation filters
// through the SI_DASHBOARD_SV stored procedures and records any errors.
public final class IupXMLDashboard extends IupXMLlayer
		implements ObjectImportIf {
	ConvertData convert = new ConvertData();
	/**
	 * The placeholder count must equal the number of names in filter_infolet: 14.
	 */
	private static String STORED_PROC_NAME_FILTERS = "call SI_DASHBOARD_SV.process_presentation_filter"
			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PRESENTATION = "call SI_DASHBOARD_SV.process_presentations"
			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PRESENTATION_COLUMNS = "call SI_DASHBOARD_SV.process_presentation_columns"
			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	 /* si_presentation_filters */
	 static String[] filter_infolet={/* 0 */"x_mode",/* 1 */"x_presentation_id"
		 ,/* 2 */"x_metric_id",/* 3 */"x_column_sequence",/* 4 */"x_filter_id",/* 5 */"x_filter_name"
		 ,/* 6 */"x_expression",/* 7 */"x_created_by",/* 8 */"x_last_updated_by",/* 9 */"x_xml"
		 ,/* 10 */"x_comments",/* 11 */"x_presentation_column_id",/* 12 */"x_error_code",/* 13 */"x_error_message"};
	 /**
		 * @sequence
		 * x_mode,x_presentation_id,x_metric_id,x_column_sequence,x_filter_id,x_filter_name,
		 * x_expression,x_created_by,x_last_updated_by,x_xml,x_comments,x_presentation_column_id
		 * ,x_error_code,x_error_message
		 */
	 public static int[][] filterTypes_infolet={{/*0*/Types.VARCHAR, 0}
	 				,{/*1*/Types.INTEGER, 0},{/*2*/Types.INTEGER, 2}, {/*3*/ Types.INTEGER,0}
	 				,/*4*/{Types.INTEGER, 2},{/*5*/Types.VARCHAR, 0}, {/*6*/Types.VARCHAR, 2}
	 				,{/*7*/Types.INTEGER, 2},{/*8*/Types.INTEGER, 2},{/*9*/Types.VARCHAR, 0}
	 				,{/*10*/Types.VARCHAR,0},/*11*/{Types.INTEGER, 0},/*12*/{Types.INTEGER, 2}
	 				,/*13*/{Types.VARCHAR, 2}};
  /**
		 * function for si_presentation_filters Dashboard Level
		 * 
		 * @parameters [1] Connection Object.
		 * @parameters [2] HashMap of xml tag Value.
		 * @parameters [3] Enterprise Id.
		 * @parameters [4] User Id.
		 * @parameters [5] Dashboard Id
		 * @return Dashboard Id.
		 */
  public int processDashboardPresentationFiltersDetails(Connection connection,
			HashMap hashmap_xml, int enterprise_id, int user_id, int dashboard_id) {
		// Failures are logged and never thrown, and the caller always gets dashboard_id back
		// unchanged. Each record is committed or rolled back on its own.
		int presentation_id;
		int metric_id;
		int column_sequence;
		int presentation_column_id = 0;
		int filter_id = 0;
		String column_name = "IUP-PRESENTATION-FILTERS";
		String mode = null;
		String query_string = "";
		CallableStatement cs = null;
		try {
			// Prefixing "" turns a null operation into the text "null". The equals calls below
			// therefore never throw, and such a record matches no branch.
			mode = "" + getOperationdetails(connection, column_name, "" + hashmap_xml.get("IUP_MESSAGE"));
			debuglog("IupXMLDashboard", "presentation fiolters" + mode);
			// Unchanged records return before any id lookup, so missing names cause no lookups or
			// errors.
			if (mode.equals("No Change"))
				return dashboard_id;
			// Order matters: column_sequence needs metric_id, and filter_id needs presentation_id.
			presentation_id = convert.getPresentationId(connection,enterprise_id, dashboard_id,
					"" + hashmap_xml.get("PRESENTATION_NAME"), user_id);
			metric_id = convert.getMetricId(connection,enterprise_id,
					"" + hashmap_xml.get("INFOLET_NAME"));
			column_sequence = convert.getMetricSeq(connection, metric_id,
					"" + hashmap_xml.get("INFOLET_COLUMN_NAME"));
			 filter_id = convert.getPresentationFilterId(connection,presentation_id, "" + hashmap_xml.get("FILTER_NAME"));
			
				if (mode.equals("INSERT") || mode.equals("UPDATE")) {
					
					int created_by = user_id;
					int last_updated_by = user_id;
					presentation_column_id = convert.getPresentationColumnId(connection, presentation_id, metric_id, column_sequence);
					// The filter procedure takes ADD where the import says INSERT. The column and
					// presentation procedures get INSERT unchanged.
					if(mode.equals("INSERT"))
						mode="ADD";
					HashMap input_map = new HashMap();
					input_map.put("x_mode", mode);
					input_map.put("x_presentation_id", String.valueOf(presentation_id));
					input_map.put("x_metric_id", String.valueOf(metric_id));
					input_map.put("x_column_sequence",String.valueOf(column_sequence) );
					input_map.put("x_filter_id",String.valueOf(filter_id));
					input_map.put("x_filter_name", hashmap_xml.get("FILTER_NAME"));
					input_map.put("x_expression", hashmap_xml.get("FILTER_EXPRESSION"));
					input_map.put("x_created_by",String.valueOf(created_by));
					input_map.put("x_last_updated_by",String.valueOf(last_updated_by));
					input_map.put("x_comments", "");
					input_map.put("x_xml", "");
					input_map.put("x_presentation_column_id",String.valueOf(presentation_column_id));
					// call the api
					debuglog("IupXMLDashboard", "Procedure input for the process_presentation_filters for the dashboard level filter");
					// The final false argument is passed unchanged to SQLHelper.
					cs = SQLHelper.prepareCallableStatement(connection, filter_infolet, filterTypes_infolet, 
							STORED_PROC_NAME_FILTERS, input_map, false);

					cs.execute();
					// Positions 13 and 14 are x_error_code and x_error_message, indexes 12 and 13
					// of filter_infolet. That array and the 14 placeholders in
					// STORED_PROC_NAME_FILTERS must keep the same order.
					int error_code = cs.getInt(13);
					String error_msg = cs.getString(14);
					cs.getInt(5);
					
					cs.close();
					if (error_code != 0) {
						connection.rollback();
						errorlog("IupXMLDashboard",
								"Importing  Dashboard Presentations Filters.. Presentation Name.."
										+ hashmap_xml
												.get("PRESENTATION_NAME")
										+ "..InfoletName.."
										+ hashmap_xml.get("INFOLET_NAME")
										+ "..FilterName.."
										+ hashmap_xml.get("FILTER_NAME"),
								mode,
								"" + error_msg);
					} else {
						connection.commit();
					}

				} else if (mode.equals("DELETE")) {
					try {
						// Deletion goes straight to the table, bypassing the procedure. The row is
						// matched by the filter id found from FILTER_NAME.
						query_string = "delete si_presentation_filters where presentation_id="
								+ presentation_id + " and filter_id=" + filter_id
								+ "";
						debuglog("IupXMLDashboard", query_string);
						SQLHelper.executeUpdate(connection, query_string);
						connection.commit();
					} catch (SQLException se) {
						errorlog("IupXMLDashboard",
								"Importing  Dashboard Presentations Filters(Infolet Level).. Presentation Name.."
										+ hashmap_xml.get("PRESENTATION_NAME"),
								mode, "" + se);
					} catch (Exception e) {
						errorlog("IupXMLDashboard",
								"Importing  Dashboard Presentations Filters(Infolet Level).. Presentation Name.."
										+ hashmap_xml.get("PRESENTATION_NAME"),
								mode, "" + e);
					}
				}

		} catch (SQLException se) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Filters.. Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME")
							+ "..InfoletName.."
							+ hashmap_xml.get("INFOLET_NAME") + "..FilterName.."
							+ hashmap_xml.get("FILTER_NAME"), mode, "" + se);
		} catch (Exception e) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Filters.. Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME")
							+ "..InfoletName.."
							+ hashmap_xml.get("INFOLET_NAME") + "..FilterName.."
							+ hashmap_xml.get("FILTER_NAME"), mode, "" + e);
		} finally {
			try {
				// cs is still null after the DELETE branch, and also when preparing failed. The
				// empty catch absorbs the exception from closing it. Closing it a second time
				// after the INSERT/UPDATE path does nothing.
				cs.close();
			} catch (Exception e) {
			}
		}

		return dashboard_id;
  }
  /**
	 * function for process_dashboard_presentation_columns Dashboard Level
	 * 
	 * @parameters [1] Connection Object.
	 * @parameters [2] HashMap of xml tag Value.
	 * @parameters [3] Enterprise Id.
	 * @parameters [4] User Id.
	 * @parameters [5] Dashboard Id
	 * @return Dashboard Id.
	 */
  public int processDashboardPresentationColumnsDetails(
			Connection connection, HashMap hashmap_xml, int enterprise_id,
			int user_id, int dashboard_id) {
		int presentation_id;
		int metric_id;
		int column_sequence;
		String strLookups = null;
		String axis_num = null;
		String column_name = "IUP-PRESENTATION-COLUMNS";
		String mode = null;
		String displayDateFlag;
		CallableStatement cs1 = null;
		try {
			mode = "" + getOperationdetails(connection, column_name, "" + hashmap_xml.get("IUP_MESSAGE"));
			if (mode.equals("No Change"))
				return dashboard_id;
			presentation_id = convert.getPresentationId(connection,enterprise_id, dashboard_id,
					"" + hashmap_xml.get("PRESENTATION_NAME"), user_id);
			metric_id = convert.getMetricId(
					connection,enterprise_id, "" + hashmap_xml.get("ASSIGNED_INFOLET_NAME"));
			column_sequence = convert.getMetricSeq(connection,metric_id,
					"" + hashmap_xml.get("ASSIGNED_INFOLET_COLUMN_NAME"));
			strLookups = convert.getStrLookups(connection,
					"PRESENTATION_TYPE", "" + hashmap_xml.get("CHART_TYPE"));
			axis_num = convert.getStrLookups(connection,
					"AXIS_NUM", "" + hashmap_xml.get("AXIS_NUM"));
			// Only "Y" sets the flag to "T". Any other value, including a missing tag (seen as
			// "null"), gives "N".
			if ("Y".equals(""
					+ hashmap_xml.get("DISPLAY_DATE")))
				displayDateFlag = "T";
			else
				displayDateFlag = "N";
			int presentation_column_id = 0;

			if (mode.equals("INSERT") || mode.equals("UPDATE")
					|| mode.equals("DELETE")) {
				int created_by = user_id;
				int last_updated_by = user_id;
				HashMap input_map = new HashMap();
				// On INSERT the id stays 0, and the procedure returns the new id at position 16.
				if (!mode.equals("INSERT")) // Derive only when not inserting.
					presentation_column_id = convert
							.getPresentationColumnId(connection,
									presentation_id, metric_id, column_sequence);

				input_map.put("x_mode", mode);
				input_map.put("x_presentation_id", String.valueOf(presentation_id));
				input_map.put("x_metric_id", String.valueOf(metric_id));
				input_map.put("x_column_sequence", String.valueOf(column_sequence));
				input_map.put("x_display_name", hashmap_xml.get("DISPLAY_NAME"));
				input_map.put("x_display", displayDateFlag);
				input_map.put("x_column_name", hashmap_xml.get("COLUMN_NAME"));
				// INCLUDE_TOOLTIP "Y" stores -1 as the axis number. Empty, missing or any other
				// value uses the AXIS_NUM lookup.
				if ("".equals("" + hashmap_xml.get("INCLUDE_TOOLTIP")))
					input_map.put("x_axis_num", String.valueOf(axis_num));
				else if ("Y".equals("" + hashmap_xml.get("INCLUDE_TOOLTIP")))
					input_map.put("x_axis_num", String.valueOf("-1"));
				else
					input_map.put("x_axis_num", String.valueOf(axis_num));
				input_map.put("x_presentation_type", strLookups);
				// String.valueOf stores a missing tag as the text "null", whereas the plain puts
				// above store null itself.
				input_map.put("x_color", String.valueOf(hashmap_xml.get("COLOR")));
				input_map.put("x_created_by", String.valueOf(created_by));
				input_map.put("x_last_updated_by", String.valueOf(last_updated_by));
				input_map.put("x_xml", hashmap_xml.get("XML"));
				input_map.put("x_comments", hashmap_xml.get("COMMENTS"));
				input_map.put("x_presentation_column_id", String.valueOf(presentation_column_id));
				// call the api
				
				debuglog("IupXMLDashboard",
						"Executing the Process_dashboard_presentation_columns");
				cs1 =SQLHelper.prepareCallableStatement(connection, param_dashboard_presentation_columns, paramTypes_dashboard_presentation_columns, 
						STORED_PROC_NAME_PRESENTATION_COLUMNS, input_map, false);

				cs1.execute();
				// Out positions are 1-based in JDBC: 16 is the column id (assigned by the
				// procedure on INSERT), and 19 and 20 are the error code and message. They must
				// stay in step with the 20 placeholders in STORED_PROC_NAME_PRESENTATION_COLUMNS.
				int presentation_column_id1 = cs1.getInt(16);
				debuglog("IupXMLDashboard", "Presentation Column id ="+ presentation_column_id1);
				int error_code = cs1.getInt(19);
				String error_msg = cs1.getString(20);
				debuglog("IupXMLDashboard", "error code no.:" + error_code);

				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLDashboard",
							"Importing  Dashboard Presentations Columns..Presentation Name.."
									+ hashmap_xml.get("PRESENTATION_NAME")
									+ "..Axis.." + hashmap_xml.get("AXIS_NUM"),
							mode, "" + error_msg);
				} else {
					connection.commit();
				}
				if (mode.equals("DELETE")) {
					// These deletes run after the commit or rollback above, and they run whatever
					// error_code was. Nothing in this method commits them, so they stay in the
					// connection's open transaction until some later commit or rollback.
					String query_string3 = "DELETE si_presentation_filters  WHERE "
								+ " presentation_id= "
								+ presentation_id
								+ " AND\tmetric_id="
								+ metric_id
								+ " and column_sequence="
								+ column_sequence
								+ " AND\tpresentation_column_id="
								+ presentation_column_id1 + "";
					debuglog("IupXMLDashboard", query_string3);
					SQLHelper.executeUpdate(connection, query_string3);
					query_string3 = "DELETE SI_CHART_COL_COLOR_CONDITIONS WHERE "
						+ " presentation_id= "
						+ presentation_id
						+ " AND\tpresentation_column_id="+ presentation_column_id1 + "";
				debuglog("IupXMLDashboard", query_string3);
				SQLHelper.executeUpdate(connection, query_string3);
				}
			}
		}

		catch (SQLException se) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Columns..Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME") + "..Axis.."
							+ hashmap_xml.get("AXIS_NUM"), mode, "" + se);
		} catch (Exception e) {
			errorlog(
					"IupXMLDashboard",
					"Importing  Dashboard Presentations Columns..Presentation Name.."
							+ hashmap_xml.get("PRESENTATION_NAME") + "..Axis.."
							+ hashmap_xml.get("AXIS_NUM"), mode, "" + e);
		}

		finally {
			try {
				// cs1 is null on DELETE paths that fail before preparing and on unmatched modes.
				// The empty catch swallows the close failure.
				cs1.close();
			} catch (Exception e) {
			}
		}
		return dashboard_id;
	
}
  /**
	 * function for process_dashboard_presentations Dashboard Level
	 * 
	 * @parameters [1] Connection Object.
	 * @parameters [2] HashMap of xml tag Value.
	 * @parameters [3] Enterprise Id.
	 * @parameters [4] User Id.
	 * @parameters [5] Dashboard Id
	 * @return Dashboard Id.
	 */
  public int processDashboardPresentationDetailsDBChange(Connection connection,
			HashMap hashmap_xml, int enterprise_id, int user_id, int dashboard_id) {
		int presentation_id;
		int display_interval_type = 0;
		String strLookups = null;
		String column_name = "IUP-PRESENTATIONS";
		String mode = null;
		String displayDateFlag;
		CallableStatement cs1 = null;
		try {
			mode = "" + getOperationdetails(connection, column_name, "" + hashmap_xml.get("IUP_MESSAGE"));
			if (mode.equals("No Change"))
				return dashboard_id;
			// Same rule as for columns: "Y" becomes "T", everything else becomes "N".
			if ("Y".equals(""
					+ hashmap_xml.get("DISPLAY_DATE")))
				displayDateFlag = "T";
			else
				displayDateFlag = "N";
			presentation_id = convert.getPresentationId(connection,enterprise_id, dashboard_id,
					"" + hashmap_xml.get("PRESENTATION_NAME"), user_id);		
			// The interval type is stored as a number and the presentation type as text, following
			// the two lookup kinds.
			display_interval_type = convert.getLookups(connection,
					"DISP_IN_TYPE",
					"" + hashmap_xml.get("DISPLAY_INTERVAL_TYPE"));

			strLookups = convert.getStrLookups(connection,
					"PRESENTATION_TYPE", "" + hashmap_xml.get("PRESENTATION_TYPE"));
			
			if (mode.equals("INSERT") || mode.equals("UPDATE")
					|| mode.equals("DELETE")) {				
				int created_by = user_id;
				int last_updated_by = user_id;
				HashMap input_map = new HashMap();
				input_map.put("x_mode", mode);
				input_map.put("x_enterprise_id", String.valueOf(enterprise_id));
				input_map.put("x_dashboard_id", String.valueOf(dashboard_id));
				input_map.put("x_presentation_id", String.valueOf(presentation_id));
				input_map.put("x_description", hashmap_xml.get("DESCRIPTION"));
				input_map.put("x_presentation_name", hashmap_xml.get("PRESENTATION_NAME"));
				input_map.put("x_presentation_type", strLookups);
				input_map.put("x_display_interval", String.valueOf(hashmap_xml.get("DISPLAY_INTERVAL")));
				input_map.put("x_display_interval_type", String.valueOf(display_interval_type));
				input_map.put("x_display_date", displayDateFlag);
				input_map.put("x_base_interval", String.valueOf(hashmap_xml.get("BASE_INTERVAL")));				
				input_map.put("x_created_by", String.valueOf(created_by));
				input_map.put("x_last_updated_by", String.valueOf(last_updated_by));
				input_map.put("x_xml", hashmap_xml.get("XML"));
				input_map.put("x_comments", hashmap_xml.get("COMMENTS"));
				input_map.put("x_presentation_position", String.valueOf(hashmap_xml.get("PRESENTATION_POSITION")));
				
				// call the api
				debuglog("IupXMLDashboard",
						"Executing the Process_dashboard_presnetations");
				cs1 =SQLHelper.prepareCallableStatement(connection, param_dashboard_presentations, paramTypes_dashboard_presentations, 
						STORED_PROC_NAME_PRESENTATION, input_map, false);

				cs1.execute();				
				// Position 3 is x_presentation_id. Positions 20 and 21 are the error code and
				// message, the last two of the 21 placeholders.
				int presentation_id1 = cs1.getInt(3);
				debuglog("IupXMLDashboard", "Presentation id ="+ presentation_id1);
				int error_code = cs1.getInt(20);				
				String error_msg = cs1.getString(21);
				debuglog("IupXMLDashboard", "error code no.:" + error_code);				
				// This update has no presentation filter, so it touches every row of
				// SI_PRESENTATIONS_T whose associated_report_ID is 0. It runs before the commit or
				// rollback below, so a procedure error also rolls it back. If the update itself
				// fails, the failure is only logged.
				try {
					String query_string2 = "UPDATE SI_PRESENTATIONS_T"+
											" SET  associated_report_ID=NULL"+ 
											" WHERE associated_report_ID=0";
					debuglog("IupXMLDashboard", query_string2);					
					SQLHelper.executeUpdate(connection,
							query_string2);
				} catch (Exception e) {					
					errorlog("IupXMLDashboard",
							"Importing  Dashboard Presentations.. "
									+ hashmap_xml.get("PRESENTATION_NAME"),
							mode, "" + e);
				}

				// The error code is checked only after the report-id update, so one commit or
				// rollback covers both.
				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLDashboard",
							"Importing  Dashboard Presentations.. "
									+ hashmap_xml.get("PRESENTATION_NAME"),
							mode, "" + error_msg);
				} else {
					connection.commit();
				}
			}
		} catch (SQLException se) {
			errorlog("IupXMLDashboard",
					"Importing  Dashboard Presentations.. "
							+ hashmap_xml.get("PRESENTATION_NAME"), mode, ""
							+ se);
		} catch (Exception e) {
			errorlog("IupXMLDashboard",
					"Importing  Dashboard Presentations.. "
							+ hashmap_xml.get("PRESENTATION_NAME"), mode, ""
							+ e);
		}

		finally {
			try {
				// cs1 is null if preparing failed or the mode matched no branch.
				cs1.close();
			} catch (Exception e) {
			}
		}
		return dashboard_id;	
}
}
