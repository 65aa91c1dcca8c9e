package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class IupXMLPushInfolet extends IupXMLlayer implements
		ObjectImportIf {
	/**
	 * Shared by every instance and written as created_by on each INSERT row; changing it affects
	 * all later imports.
	 */
	public static int createdby = 1;
	public static int lastupdatedby = 1;
	ConvertData convert = new ConvertData();

	private static String STORED_PROC_NAME_CREATETABLE = "call si_metric_sv.process_ready(?,?,?)";
	
	private static String STORED_PROC_NAME_DEFAULT_FILTERPARAM = "call si_ems_sv.process_default_fp(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Order fixes the bind positions: x_metric_id is 1, x_error_code 2, x_error_message 3, which
	 * getInt(2) and getString(3) rely on.
	 */
	private static String[] create_view = { "x_metric_id", "x_error_code",	"x_error_message" };
	/**
	 * Each row pairs a JDBC type with a flag; rows flagged 2 are the ones read back after execute.
	 */
	private static int[][] createpara_view = { { Types.INTEGER, 0 },
			{ Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };

	// DEFAULT FILTER PARAMETERS
	static String[] inputfilter_params = { "mode", "metric_id", "column_seq",
			"filter_id", "parameter_seq", "input_metric_id",
			"input_column_seq", "input_value", "created_by",
			"last_updated_by", "xml", "comments", "error_code",
			"error_message" };
	/**
	 * Must match inputfilter_params in length and order. Entries 13 and 14 (error_code,
	 * error_message) are flagged 2 and read back with getInt(13) and getString(14).
	 */
	public static int[][] inputfilter_paramtypes = { { Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
			{ Types.VARCHAR, 2 }, };

	/*
	 * Import the Push Infolet Default Filter Parameters Details
	 */
	public int processMetricDefaultFilterParametersDBChange(
			Connection connection, HashMap hashmap, int owner_id,
			int srcMetricId) {

		CallableStatement callableStatement = null;
		String objectname = "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS";
		String Action = null;
		int metricId = owner_id; // metric id, owner id for default filter
									// parameters

		try {
			debuglog("IupXMLPushInfolet",
					"processMetricDefaultFilterParametersDBChange");

			// Concatenating with "" turns a null result or a missing IUP_MESSAGE into the text
			// "null", so the equals checks below never throw.
			Action = "" + getOperationdetails(connection, objectname, hashmap
					.get("IUP_MESSAGE")
					+ "");

			// "No Change" skips all lookups and writes and returns the owner id untouched.
			if (Action.equals("No Change"))
				return metricId;
			// Convert the default input source (varchar text to metric id - owner id)
			int default_input_source = convert.getMetricId(connection,
					srcMetricId, hashmap.get("DEFAULT_INPUT_SOURCE") + "");
			// get the filter id....
			int filterId = convert.getFilterId(connection, default_input_source,
					hashmap.get("FILTER_NAME") + "");
			String column_sequence = hashmap.get("COLUMN_SEQUENCE") + "";
			debuglog("IupXMLPushInfolet", "column_sequence.."
					+ column_sequence);
			// get parameter_sequence
			int parameter_sequence = convert.getFilterParameterSeq(connection,
					filterId, hashmap.get("PARAMETER_NAME") + "");
			int input_metric_column = convert.getMetricId(connection,
					srcMetricId, hashmap.get("INPUT_INFOLET") + "");
			int input_infolet_column_sg = convert.getMetricSeq(connection,
					input_metric_column, hashmap.get("INPUT_INFOLET_COLUMN")
							+ "");

			// Parsed before the action is checked, so a missing or non-numeric COLUMN_SEQUENCE
			// ("null" after concatenation) throws NumberFormatException for INSERT too; the outer
			// catch only logs it.
			int input_parameter_seq = Integer.parseInt(column_sequence);

			debuglog("IupXMLPushInfolet", "required action" + Action);

			if (Action.equals("INSERT")) {

				// MODE, METRIC_ID, COLUMN_SEQ, FILTER_ID,
				// PARAMETER_SEQ,INPUT_METRIC_ID,
				// INPUT_COLUMN_SEQ, INPUT_VALUE,CREATED_BY,LAST_UPDATED_BY
				// Process default filte parameters input source.

				HashMap inputvalueHashmap = new HashMap();
				inputvalueHashmap.put("mode", Action);
				inputvalueHashmap.put("metric_id", String.valueOf(metricId));
				inputvalueHashmap.put("column_seq", column_sequence);
				inputvalueHashmap.put("filter_id", String.valueOf(filterId));
				inputvalueHashmap.put("parameter_seq", String
						.valueOf(parameter_sequence));
				inputvalueHashmap.put("input_metric_id", String.valueOf(input_metric_column));
				inputvalueHashmap.put("input_column_seq", String
						.valueOf(input_infolet_column_sg));
				inputvalueHashmap.put("input_value", null);
				inputvalueHashmap.put("created_by", String.valueOf(createdby));
				inputvalueHashmap.put("last_updated_by", String
						.valueOf(lastupdatedby));

				debuglog("IupXMLPushInfolet",
						"Executing the push infolet filter parameters(input)");
				callableStatement = SQLHelper
						.prepareCallableStatement(connection,
								inputfilter_params, inputfilter_paramtypes,
								IupXMLPushInfolet.STORED_PROC_NAME_DEFAULT_FILTERPARAM,
								inputvalueHashmap, false);
				callableStatement.execute();
				// Positions 13 and 14 follow the order of inputfilter_params; reordering that
				// array breaks these reads.
				int ErrorCode = callableStatement.getInt(13);
				String ErrorMessage = callableStatement.getString(14);
				debuglog("IupXMLPushInfolet", "error code no.:" + ErrorCode);
				callableStatement.close();
				// A non-zero code from the procedure rolls back and logs but does not throw, so
				// the caller still gets metricId.
				if (ErrorCode != 0) {
					connection.rollback();
					/* error log */errorlog(
							"IupXMLPushInfolet",
							"Importing   PushInfolet Default Filter Parameters Filter.."
									+ hashmap.get("FILTER_NAME")
									+ " Parameter ..."
									+ hashmap.get("PARAMETER_NAME"), Action, ""
									+ ErrorMessage);
				} else {
					connection.commit();
				}
			} else if (Action.equals("UPDATE")) {
				/*
				 * update the input metric id and sequence
				 */
				CallableStatement cs = null;
				try {
					cs = connection.prepareCall("UPDATE SI_EMS_DEFAULT_FILTER_PARAMS SET " + 
					"INPUT_METRIC_ID=?," +
					"INPUT_COLUMN_SEQ=? " +
					"where METRIC_ID=? " +
					"and COLUMN_SEQ=? " +
					"and FILTER_ID=? " +
					"and PARAMETER_SEQ=?");
					
					cs.setInt(1,input_metric_column);
					cs.setInt(2,input_infolet_column_sg);
					cs.setInt(3,metricId);
					// input_parameter_seq holds the parsed COLUMN_SEQUENCE, so it fills the
					// COLUMN_SEQ placeholder, not PARAMETER_SEQ.
					cs.setInt(4,input_parameter_seq);
					cs.setInt(5,filterId);
					cs.setInt(6,parameter_sequence);
					cs.execute();
					// Commits only this row; errors here are logged by the inner catches and never
					// reach the outer ones.
					connection.commit();
					
					cs.close();
				} catch (SQLException sqlEx) {
					/* error log */
					errorlog(
							"IupXMLPushInfolet",
							"Importing   PushInfolet Default Filter Parameters Filter.."
									+ hashmap.get("FILTER_NAME")
									+ " Parameter ..."
									+ hashmap.get("PARAMETER_NAME"), Action, ""
									+ sqlEx);
				}catch (Exception e){
					/* error log */
					errorlog(
							"IupXMLPushInfolet",
							"Importing   PushInfolet Default Filter Parameters Filter.."
									+ hashmap.get("FILTER_NAME")
									+ " Parameter ..."
									+ hashmap.get("PARAMETER_NAME"), Action, ""
									+ e);
				} 
				finally {
					try {
						// The empty catch also absorbs the NullPointerException when prepareCall
						// failed and cs is still null.
						cs.close();
					} catch (Exception e) {}
				}
			}
		} catch (SQLException sqlEx) {
			/* error log */
			errorlog(
					"IupXMLPushInfolet",
					"Importing   PushInfolet Default Filter Parameters Filter.."
							+ hashmap.get("FILTER_NAME") + " Parameter ..."
							+ hashmap.get("PARAMETER_NAME"), Action, ""
							+ sqlEx);
		} catch (Exception e1) {
			/* error log */
			errorlog(
					"IupXMLPushInfolet",
					"Importing   PushInfolet Default Filter Parameters Filter.."
							+ hashmap.get("FILTER_NAME") + " Parameter ..."
							+ hashmap.get("PARAMETER_NAME"), Action, ""
							+ e1);
		} finally {
			try {
				// callableStatement is still null on the UPDATE path and on early failures; the
				// empty catch absorbs that as well as a second close after the INSERT path.
				callableStatement.close();
			} catch (Exception e) {
			}
		}
		// Returns owner_id whether the import succeeded, failed or was skipped; failures are
		// visible only in the error log.
		return metricId;
	}
	
	/*
	 * Parses the push infolet xml and returns the rows of the section
	 * selected by the tag.
	 */
	public ArrayList processPushInfoletDetails(Connection connection,
			String xml, String pushInfolettag) {
	
		// Stays null for an unknown tag or when parsing throws, so callers must handle null.
		ArrayList inputHashMaps = null;
		try {
			String pushxmlname = "IUP-PUSHINFOLET";
			Element rootNode = parseSysmtemiXML(xml).getDocumentElement();

			// Each tag selects both the object name for the column list and the XML element whose
			// rows are collected.
			if (pushInfolettag.equals("ByDefault")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, pushxmlname ), 
						         "INFOLET_DETAILS", 
						         connection );

			} else if (pushInfolettag.equals("metriccolumns")) {
				inputHashMaps = getArrayList( rootNode,
						         createstringarray( connection, "IUP-PUSHINFOLET_COLUMNS" ), 
						         "PUSH_INFOLET_FIELDS", 
						         connection);
			} else if (pushInfolettag.equals("metricparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_PARAMETERS"),
						         "COLUMN_INPUT_PARAMETERS", 
						         connection);
			} else if (pushInfolettag.equals("defaultparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS"), 
						        "COLUMN_DEFAUT_INPUT_PARAMETERS", 
						         connection);
			} else if (pushInfolettag.equals("inputfilters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_INPUT_FILTERS" ), 
						         "COLUMN_INPUT_FILTERS",
						         connection);
			} else if (pushInfolettag.equals("defaultfilters")) {
				inputHashMaps = getArrayList( rootNode,
						         createstringarray( connection, "IUP-PUSHINFOLET_DEFAULT_FILTERS" ), 
						         "COLUMN_DEFAULT_FILTERS", 
						         connection );
			} else if (pushInfolettag.equals("inputfilterparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						         createstringarray( connection, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS"), 
						         "COLUMN_INPUT_FILTER_PARAMETERS", 
						         connection );
			} else if (pushInfolettag.equals("defaultfilterparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						        createstringarray( connection, "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS" ),
						        "COLUMN_DEFAULT_FILTER_PARAMETERS", 
						         connection );
			} else if (pushInfolettag.equals("reports")) {
				inputHashMaps = getArrayList( rootNode, 
						        createstringarray( connection, "IUP-FORM-REPORTS"), 
						        "REPORTS", 
						         connection );
			} else if (pushInfolettag.equals("reportparameters")) {
				inputHashMaps = getArrayList( rootNode, 
						        createstringarray( connection, "IUP-FORM-REPORTS_PARAM"), 
						        "REPORT_PARAMETERS", 
						         connection );
			}
			

		} catch (Exception e) {
			
			errorlog("IupXMLPushInfolet", "Processing  PushInfolet  ",
					"showExecutionPlan", ""+e);
		}
		return inputHashMaps;
	}

	/*
	 * This method will check, create table required or not.
	 * 
	 */

	private String checkTableCreation(Connection connection, Element rootnode,
			String objectane) {

		String Action = null;
		// The infolet-level action is checked first; CREATE there decides the result without
		// looking at any column.
		String metricName = getObjectName(rootnode, "Process_Instruction",
				"INFOLET_DETAILS");
		// check the actionplan
		Action = "" + getOperationdetails(connection, objectane, metricName);
		if (Action.equals("CREATE")) return Action;
		// check the each column
		NodeList pushinfolet_columns = rootnode.getElementsByTagName("PUSH_INFOLET_FIELDS");
		ArrayList pushinfolet_columnsDetails = new ArrayList();
		for (int m = 0; m <= pushinfolet_columns.getLength() - 1; m++) {
			metricName = getObjectName((Element) pushinfolet_columns.item(m),
					"Process_Instruction", "PUSH_INFOLET_FIELDS");
			// check the actionplan
			Action = "" + getOperationdetails(connection, objectane, metricName);			
			if (Action.equals("CREATE"))
				return Action;
		}
		return Action;

	}
	/*
	 * create table
	 */
	private void processCreateTableView(Connection connection, int metricid,Element rootNode) {
		String objectane = "IUP-METRIC-TABLES";
		CallableStatement callableStatement = null;
		String Action = null;
		// Check for table creation to get the actionplan
		Action = checkTableCreation(connection, rootNode, objectane);
		debuglog("IupXMLPushInfolet", "process ready table Action plan -"	+ Action);

		if (Action == null) return;
		// The table procedure runs only when the infolet or at least one field is planned as
		// CREATE.
		if (!Action.equals("CREATE"))
			return;		
		debuglog("IupXMLPushInfolet", "process ready table Action plan -"	+ Action);		
		if (!Action.equals("CREATE")) return;		
		try {
			HashMap HashMap_createview = new HashMap();
			// Only the metric id is an input; the other two entries of create_view are read back
			// after execute.
			HashMap_createview.put("x_metric_id", String.valueOf(metricid));
			
			callableStatement = SQLHelper
					.prepareCallableStatement(connection, create_view,
							IupXMLPushInfolet.createpara_view,
							IupXMLPushInfolet.STORED_PROC_NAME_CREATETABLE,
							HashMap_createview, false);
			callableStatement.execute();
			int createErrorCode = callableStatement.getInt(2);
			String createErrorMessage = callableStatement.getString(3);
			debuglog("IupXMLPushInfolet", "Error code:" + createErrorCode);			
			callableStatement.close();
			// A non-zero code rolls back and logs without throwing, matching the filter-parameter
			// import.
			if (createErrorCode != 0) {
				connection.rollback();
				/*error*/errorlog("IupXMLPushInfolet",
						"Importing   PushInfolet Create or Alter si_xxx_t table "
								, Action, ""+createErrorMessage);
			}
			else
				connection.commit();
		} catch (SQLException sqlEx) {
			/*error*/errorlog("IupXMLPushInfolet",
					"Importing   PushInfolet Create or Alter si_xxx_t table "
							, Action, ""+sqlEx);
		} catch (Exception e1) {
			/*error*/errorlog("IupXMLPushInfolet",
					"Importing   PushInfolet Create or Alter si_xxx_t table "
							, Action, ""+e1);
		} finally {
			try {
				callableStatement.close();
			} catch (Exception e) {
			}
		}		
	}	
}
