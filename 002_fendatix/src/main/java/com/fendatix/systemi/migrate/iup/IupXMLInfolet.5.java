package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {
	// used to set the default created by value
	public static int createdby = 1;
	// used to set the default modified by value
	public static int lastupdatedby = 1;
	ConvertData convert = new ConvertData();

	/**
	 * Applies one filter parameter to the filter with id resp in INSERT, UPDATE or DELETE mode.
	 * Failures are logged, not thrown, and resp is returned unchanged either way, so callers
	 * cannot detect failure from the result.
	 */
	public int processMetricFilterParamDBChangeOperation(Connection conn,
			HashMap tempMap, int resp, int metId, String mode) {
		HashMap paramMap = tempMap;
		CallableStatement cs = null;
		// These are shared statics, so every call resets them to 1 for all instances.
		createdby = 1;
		lastupdatedby = 1;

		Connection c = conn;
		try {
			HashMap paramHash = new HashMap();
			// A missing key is concatenated as the text "null", not a SQL null.
			int paramtype = convert.getDataType(c, "" + paramMap.get("DATA_TYPE"));
			int filterParameterlookups = convert.getLookups(c, "FIELD_TYPE", ""
					+ paramMap.get("LOV_TYPE"));
			PreparedStatement getcolumnname = null;
			ResultSet colresult = null;
			String sourcecolumnname = null;
			String sourcedispcolumnname = null;
			// Failure or no matching row only leaves sourcecolumnname null. The import still
			// continues.
			try {
				String getcolnamequery = "SELECT USER_COLUMN_NAME FROM si_metric_columns"
						+ " WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=?"
						+ " and  metric_name=?) and RESULT_COLUMN_NAME=?";
				getcolumnname = SQLHelper.prepareStatement(c, getcolnamequery);
				if (getcolumnname != null) {
					getcolumnname.setInt(1, metId);
					getcolumnname.setString(2, "" + paramMap.get("SOURCE_INFOLET_NAME"));
					getcolumnname.setString(3, "" + paramMap.get("SOURCE_INFOLET_COLUMN"));
					debuglog("IupXMLInfolet", "query..." + getcolnamequery);
					colresult = SQLHelper.executeQuery(c, getcolumnname);
					if (colresult.next()) {
						sourcecolumnname = colresult.getString(1);
					}
					SQLHelper.closeResultSet(colresult);
					SQLHelper.closeStatement(getcolumnname);
				}
			} catch (SQLException se) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + se);
			} catch (Exception e) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + e);
			} finally {
				SQLHelper.closeResultSet(colresult);
				SQLHelper.closeStatement(getcolumnname);
			}
			// Same lookup for the display column. Its result goes to source_display_name.
			try {
				String getcolnamequery = "SELECT USER_COLUMN_NAME FROM si_metric_columns"
						+ " WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id=?"
						+ " and  metric_name=?) and RESULT_COLUMN_NAME=?";
				getcolumnname = SQLHelper.prepareStatement(c, getcolnamequery);
				if (getcolumnname != null) {
					getcolumnname.setInt(1, metId);
					getcolumnname.setString(2, "" + paramMap.get("SOURCE_INFOLET_NAME"));
					getcolumnname.setString(3, "" + paramMap.get("SOURCE_DISPLAY_COLUMN"));
					debuglog("IupXMLInfolet", "query..." + getcolnamequery);
					colresult = SQLHelper.executeQuery(c, getcolumnname);
					if (colresult.next()) {
						sourcedispcolumnname = colresult.getString(1);
					}
					SQLHelper.closeResultSet(colresult);
					SQLHelper.closeStatement(getcolumnname);
				}
			} catch (SQLException se) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + se);
			} catch (Exception e) {
				errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
						+ paramMap.get("FILTER_NAME") + "..ParameterName.."
						+ paramMap.get("PARAM_NAME"),
						mode,
						"" + e);
			} finally {
				SQLHelper.closeResultSet(colresult);
				SQLHelper.closeStatement(getcolumnname);
			}
			// Mode matching is case-sensitive. Any other value runs no statement and just returns
			// resp.
			if (mode.equals("INSERT")) {
				debuglog("IupXMLInfolet", "filter id" + resp);
				debuglog("IupXMLInfolet", "x_mode " + mode
						+ " length==" + mode.length());
				paramHash.put("filter_id", "" + resp);
				paramHash.put("mode", mode);
				paramHash.put("parameter_name", paramMap.get("PARAM_NAME"));
				paramHash.put("parameter_desc", paramMap.get("PARAM_DESC"));
				paramHash.put("parameter_type", "" + paramtype);
				paramHash.put("default_value", paramMap.get("DEFAULT_VALUE"));
				paramHash.put("parameter_mandatory",
						paramMap.get("PARAMETER_MANDATORY"));
				paramHash.put("enterprise_id", "" + metId);
				paramHash.put("source_metric_name",
						paramMap.get("SOURCE_INFOLET_NAME"));
				debuglog("IupXMLInfolet", "source_column_name:" + sourcecolumnname);
				debuglog("IupXMLInfolet", "source_display_name:" + sourcedispcolumnname);
				paramHash.put("source_column_name", sourcecolumnname);
				paramHash.put("source_display_name", sourcedispcolumnname);
				paramHash.put("drop_down", "" + filterParameterlookups);
				paramHash.put("created_by", "" + createdby);
				paramHash.put("last_updated_by", "" + lastupdatedby);
				paramHash.put("xml", paramMap.get("XML"));
				paramHash.put("comments", paramMap.get("COMMENTS"));
				//	Call the procedure process_filter_parameter
				debuglog("IupXMLInfolet", "Executing the Process_filter_parameter procedure");
				cs = SQLHelper.prepareCallableStatement(c, insertfilter_params,
						insertfilter_paramtypes,
						STORED_PROC_NAME_FILTER_PARAMETERS, paramHash, false);
				cs.execute();
				// The stored procedure's out values sit at positions 17 and 18 because error_code
				// and error_message are the 17th and 18th names in insertfilter_params. Reordering
				// that array shifts these indexes.
				int errorfilter = cs.getInt(17);
				String errormessage1 = cs.getString(18);
				debuglog("IupXMLInfolet", "error code no.:" + errorfilter);
				debuglog("IupXMLInfolet", "error :" + errormessage1);
				cs.close();
				// A nonzero code rolls back this parameter and zero commits it. Labels below are
				// processed in both cases.
				if (errorfilter != 0) {
					c.rollback();
					errorlog("IupXMLInfolet",
							"Importing  Infolet Filters..Filtername.."
							+ paramMap.get("FILTER_NAME")
							+ "..ParameterName.."
							+ paramMap.get("PARAM_NAME"), mode,
							"" + errormessage1);
				} else {
					c.commit();
				}
				convert.processLabels(conn, mode, resp, "FilterParameter", ""
						+ paramMap.get("PARAM_NAME"), ""
						+ paramMap.get("PARAM_NAME"), 0);
			} else if (mode.equals("UPDATE")) {
				int metric_id = convert.getMetricId(conn, metId, ""
						+ paramMap.get("SOURCE_INFOLET_NAME"));
				int source_metric_seq1 = convert.getMetricSeq(conn, metric_id, ""
						+ paramMap.get("SOURCE_INFOLET_COLUMN"));
				int source_metric_seq2 = convert.getMetricSeq(conn, metric_id, ""
						+ paramMap.get("SOURCE_DISPLAY_COLUMN"));
				String updfilterParamquery = "UPDATE SI_FILTER_PARAMETERS SET "
						+ "PARAMETER_DESC=?,PARAMETER_TYPE=?,PARAMETER_MANDATORY=?,DEFAULT_VALUE=?,"
						+ "SOURCE_METRIC_ID=?,SOURCE_METRIC_SEQ=?,SOURCE_DISPLAY_SEQ=?,drop_down=? "
						+ "WHERE FILTER_ID=? AND PARAMETER_NAME=?";
				debuglog("IupXMLInfolet", updfilterParamquery);
				cs = c.prepareCall(updfilterParamquery);
				cs.setString(1, "" + paramMap.get("PARAM_DESC"));
				cs.setInt(2, paramtype);
				if (paramMap.get("PARAMETER_MANDATORY") != null) {
					cs.setString(3, "" + paramMap.get("PARAMETER_MANDATORY"));
				} else {
					cs.setString(3, null);
				}
				// Unlike PARAMETER_MANDATORY above, a missing DEFAULT_VALUE is bound as the text
				// "null".
				cs.setString(4, "" + paramMap.get("DEFAULT_VALUE"));
				cs.setInt(5, metric_id);
				cs.setInt(6, source_metric_seq1);
				cs.setInt(7, source_metric_seq2);
				cs.setInt(8, filterParameterlookups);
				// Rows are matched on filter id plus parameter name, so a name the filter lacks
				// updates nothing.
				cs.setInt(9, resp);
				cs.setString(10, "" + paramMap.get("PARAM_NAME"));
				cs.execute();
				// Each parameter is committed on its own, so earlier parameters stay saved if a
				// later one fails.
				c.commit();
				cs.close();

				convert.processLabels(conn, mode, resp, "FilterParameter", ""
						+ paramMap.get("PARAM_NAME"), ""
						+ paramMap.get("PARAM_NAME"), 0);
			} else if (mode.equals("DELETE")) {
				String delfilterParamquery = "DELETE FROM  SI_FILTER_PARAMETERS  WHERE FILTER_ID=? AND PARAMETER_NAME=?";
				debuglog("IupXMLInfolet", "filterid" + resp + " PARAM "
						+ paramMap.get("PARAM_NAME"));
				debuglog("IupXMLInfolet", delfilterParamquery);
				cs = c.prepareCall(delfilterParamquery);
				cs.setInt(1, resp);
				cs.setString(2, "" + paramMap.get("PARAM_NAME"));
				cs.execute();
				c.commit();
				cs.close();
				convert.processLabels(conn, mode, resp, "FilterParameter", ""
						+ paramMap.get("PARAM_NAME"), ""
						+ paramMap.get("PARAM_NAME"), 0);
			}
		} catch (SQLException se) {
			errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
					+ paramMap.get("FILTER_NAME") + "..ParameterName.."
					+ paramMap.get("PARAM_NAME"), mode, "" + se);
		} catch (Exception e) {
			errorlog("IupXMLInfolet", "Importing  Infolet Filters..Filtername.."
					+ paramMap.get("FILTER_NAME") + "..ParameterName.."
					+ paramMap.get("PARAM_NAME"), mode, "" + e);
		} finally {
			// cs is still null when no branch prepared it. The empty catch absorbs that and the
			// repeat close.
			try {
				cs.close();
			} catch (Exception e) {
			}
		}
		return resp;
	}

	private static String STORED_PROC_NAME_FILTER_PARAMETERS="call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Order must match the 18 placeholders of STORED_PROC_NAME_FILTER_PARAMETERS and the rows of
	 * insertfilter_paramtypes, one to one.
	 */
	static String[] insertfilter_params={"filter_id","mode","parameter_name","parameter_desc","parameter_type","default_value","parameter_mandatory","enterprise_id","source_metric_name","source_display_name","drop_down","created_by","last_updated_by","xml","comments","source_column_name","error_code","error_message"};
	// each entry is {sql type, parameter mode} for the matching name in insertfilter_params
	public static  int[][] insertfilter_paramtypes = new int[][]{{4,0},{12,0},{12,0},{12,0},{4,0},{12,0},{12,0},{4,0},{12,0},{12,0},{12,0},{4,0},{4,0},{12,0},{12,0},{12,0},{4,2},{12,2}};
}
