package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public final class IupXMLPushInfolet extends IupXMLlayer implements
		ObjectImportIf {

	/**
	 * The sixteen placeholders match insert_params and insert_paramtypes by position, so all three
	 * must change together.
	 */
	private static String STORED_PROC_NAME_PARAMETERS = "call si_ems_sv.process_ems_met_param_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Order matters: error_code and error_message are positions 15 and 16, which the branches read
	 * back with getInt(15) and getString(16).
	 */
	static String[] insert_params = { "mode", "metric_id", "column_seq",
			"parameter_seq", "input_metric_id", "input_column_seq",
			"input_parameter_type", "default_input_metric_id",
			"default_input_column_seq", "default_input_parameter_type",
			"created_by", "last_updated_by", "comments", "xml", "error_code",
			"error_message" };

	// Each entry is { SQL type, parameter mode }; mode 0 is an input, the last two are read back.
	public static int[][] insert_paramtypes = {
		{ Types.VARCHAR, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.INTEGER, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.VARCHAR, 0 },
			{ Types.INTEGER, ParameterMetaData.parameterModeInOut },
			{ Types.VARCHAR, ParameterMetaData.parameterModeInOut } };
	/**
	 * These are shared static fields and every branch resets them to 1 before use, so callers on
	 * other threads see the same value.
	 */
	public static int createdby = 1;
	public static int lastupdatedby = 1;

	/**
	 * Imports one default input parameter of a push infolet. Every path returns dashboardid
	 * unchanged, and errors are logged rather than thrown, so the caller cannot tell success from
	 * failure by the result.
	 */
	public int processMetricDefaultParametersDB(Connection con, HashMap msg,
			int dashboardid, int ver) {
		Object rs = null;
		CallableStatement cStmt = null;
		boolean commitonclose = true;
		String stored_proc_name = "IUP-PUSHINFOLET_DEFAULT_PARAMETERS";
		String errormesg = "";
		String status = null;
		try {
			ConvertData C_D = new ConvertData();
			// Concatenating with an empty string means a null from getOperationdetails becomes the
			// text "null". status is therefore never null below and falls through every branch.
			status = ""
					+ getOperationdetails(con, stored_proc_name, ""
							+ msg.get("IUP_MESSAGE"));
			// Unchanged parameters are skipped before any lookup or write.
			if (status.equals("No Change")) {
				return dashboardid;
			}

			debuglog("IupXMLPushInfolet",
					"processMetricDefaultParametersDB=" + status);

			// Missing message keys become the text "null" rather than null, so the lookups below
			// get that string.
			String pusinfocolumnseq = msg.get("COLUMN_SEQUENCE") + "";
			String pushinfoparamtypename = msg.get("DEFAULT_PARAMETER_NAME")
					+ "";

			int metricseq_ver;
			metricseq_ver = C_D.getMetricId(con, ver, msg
					.get("DEFAULT_INPUT_SOURCE")
					+ "");

			int pushinfoparamseq = C_D.getParameterSeq(con, metricseq_ver,
					pushinfoparamtypename);

			int defaultmetirc;
			defaultmetirc = C_D.getMetricId(con, ver, msg
					.get("DEFAULT_INPUT_INFOLET")
					+ "");
			int inputcolunm = C_D.getMetricSeq(con, defaultmetirc, msg
					.get("DEFAULT_INPUT_INFOLET_COLUMN")
					+ "");

			// A parameter name that does not resolve to a sequence aborts quietly. The metric
			// lookups above have already run by then.
			if (pushinfoparamseq == 0) {
				return dashboardid;
			}

			int metricid = 0;
			int sequence_id = 0;
			int paramtype = 0;
			String operation_sugg = "";

			try {

				Object metricid1 = null;
				ResultSet rs1 = null;
				String pushinfocolumnseq_query = "SELECT INPUT_METRIC_ID,INPUT_METRIC_COL_SEQ,INPUT_PARAMETER_TYPE FROM SI_METRIC_PARAMETER_INPUTS WHERE metric_id=?"
						+ " AND column_seq=?"
						+ " and parameter_seq=?";
				PreparedStatement ps_columnseq = SQLHelper.prepareStatement(con,
						pushinfocolumnseq_query);
				if (ps_columnseq != null) {
					ps_columnseq.setInt(1, dashboardid);
					ps_columnseq.setString(2, pusinfocolumnseq);
					ps_columnseq.setInt(3, pushinfoparamseq);
					debuglog("IupXMLPushInfolet", "query..."
							+ pushinfocolumnseq_query);
					rs1 = SQLHelper.executeQuery(con, ps_columnseq);
					// Only the first matching row is read. Its input metric, column and type are
					// carried into every procedure call, so an existing link is preserved while
					// the defaults change.
					if (rs1.next()) {
						metricid = rs1.getInt("INPUT_METRIC_ID");
						sequence_id = rs1.getInt("INPUT_METRIC_COL_SEQ");
						paramtype = rs1.getInt("INPUT_PARAMETER_TYPE");

						// A row whose INPUT_METRIC_ID is 0 counts as no existing row.
						if (metricid != 0) {
							operation_sugg = "UPDATE";
						}
					}
					SQLHelper.closeResultSet(rs1);

					SQLHelper.closeStatement(ps_columnseq);
				}
			} catch (SQLException se) {
				errorlog("IupXMLPushInfolet",
						"Importing   PushInfolet Default Input Parameters  ParameterName.."
								+ msg.get("DEFAULT_PARAMETER_NAME"), status, ""
								+ se);

			} catch (Exception e) {
				errorlog("IupXMLPushInfolet",
						"Importing   PushInfolet Default Input Parameters  ParameterName.."
								+ msg.get("DEFAULT_PARAMETER_NAME"), status, ""
								+ e);

			}

			debuglog("IupXMLPushInfolet",
					"Executing the default Default filter parameters(default) operation req :"
							+ status + " sugession :" + operation_sugg);
			// The status from the message and whether a row already exists decide the call. INSERT
			// or UPDATE with or without a row, and DELETE with a row, all go to the procedure in
			// UPDATE mode, except INSERT with no row. DELETE with no row runs a plain DELETE. Any
			// other pair, such as an unrecognised status, changes nothing.
			if (status.equals("INSERT") && operation_sugg.equals("")) {
				try {
					createdby = 1;
					lastupdatedby = 1;
					HashMap input_params = new HashMap();
					input_params.put("mode", "INSERT");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					// The default input parameter type is always sent as 0.
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");
					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");
					// commitonclose is true, so false is passed and this method commits or rolls
					// back itself after reading the error code.
					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					// A nonzero code from the procedure means it failed without raising an
					// SQLException.
					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);

					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					// On a reported error the connection is rolled back, so any uncommitted work
					// on this connection is lost too.
					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);

				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					// If preparing the call threw, cStmt is still null. The close then throws, and
					// the empty catch swallows it.
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("UPDATE")
					&& operation_sugg.equals("UPDATE")) {
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();

					input_params.put("mode", "UPDATE");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");
					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					int errorcode = cStmt.getInt(15);

					errormesg = cStmt.getString(16);
					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {

					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("INSERT")
					&& operation_sugg.equals("UPDATE")) {
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();

					input_params.put("mode", "UPDATE");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");

					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);

					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("UPDATE") && operation_sugg.equals("")) {
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();

					input_params.put("mode", "UPDATE");
					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", defaultmetirc
							+ "");
					input_params.put("default_input_column_seq", inputcolunm
							+ "");
					input_params.put("default_input_parameter_type", 0 + "");

					input_params.put("created_by", createdby + "");

					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();

					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);

					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("DELETE")
					&& operation_sugg.equals("UPDATE")) {
				// With an existing row, DELETE clears only the defaults. It sends UPDATE with the
				// default metric, column and type set to 0 and keeps the input link.
				try {
					createdby = 1;

					lastupdatedby = 1;
					HashMap input_params = new HashMap();
					input_params.put("mode", "UPDATE");

					input_params.put("metric_id", (dashboardid) + "");
					input_params.put("column_seq", pusinfocolumnseq + "");
					input_params.put("parameter_seq", pushinfoparamseq + "");
					input_params.put("input_metric_id", metricid + "");
					input_params.put("input_column_seq", sequence_id + "");
					input_params.put("input_parameter_type", paramtype + "");
					input_params.put("default_input_metric_id", 0 + "");
					input_params.put("default_input_column_seq", 0 + "");
					input_params.put("default_input_parameter_type", 0 + "");
					input_params.put("created_by", createdby + "");

					input_params.put("last_updated_by", lastupdatedby + "");

					debuglog("IupXMLPushInfolet",
							"Executing the procedure for parameters(input)");

					cStmt = SQLHelper.prepareCallableStatement(con, insert_params,
							insert_paramtypes, STORED_PROC_NAME_PARAMETERS,
							input_params, !commitonclose);
					cStmt.execute();
					int errorcode = cStmt.getInt(15);
					errormesg = cStmt.getString(16);
					debuglog("IupXMLPushInfolet", "message  " + errormesg);
					debuglog("IupXMLPushInfolet", "error code no.:" + errorcode);

					if (errorcode != 0) {
						if (commitonclose)
							con.rollback();
						errorlog("IupXMLPushInfolet",
								"Importing   PushInfolet Default Input Parameters  ParameterName.."
										+ msg.get("DEFAULT_PARAMETER_NAME"),
								status, "" + errormesg);
					} else if (commitonclose) {

						con.commit();
					}
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			} else if (status.equals("DELETE") && operation_sugg.equals("")) {
				try {
					// Only this path parses the column sequence as an int. A missing or
					// non-numeric value throws, is logged, and deletes nothing.
					int pusinfocolumnseq1 = Integer.parseInt(pusinfocolumnseq);
					int createdby = 1;

					int lastupdatedby = 1;

					// Unlike the procedure branches, this delete commits at once and reads back no
					// error code.
					cStmt = con
							.prepareCall("DELETE SI_METRIC_PARAMETER_INPUTS  WHERE METRIC_ID=? AND COLUMN_SEQ=? AND PARAMETER_SEQ=?");
					// Binding order does not matter. Index 1 is METRIC_ID, 2 is COLUMN_SEQ and 3
					// is PARAMETER_SEQ, as in the statement text.
					cStmt.setInt(3, pushinfoparamseq);
					cStmt.setInt(2, pusinfocolumnseq1);
					cStmt.setInt(1, dashboardid);

					cStmt.execute();
					con.commit();
					// The finally block closes the statement again. A second close on a JDBC
					// statement has no effect.
					cStmt.close();
				} catch (SQLException ee) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + ee);
				} catch (Exception e) {
					errorlog("IupXMLPushInfolet",
							"Importing   PushInfolet Default Input Parameters  ParameterName.."
									+ msg.get("DEFAULT_PARAMETER_NAME"),
							status, "" + e);
				} finally {
					try {
						cStmt.close();
					} catch (Exception el) {
					}

				}
			}
		} catch (Exception e) {
			// Failures in the lookups before the dispatch end up here, and the method still
			// returns dashboardid.
			errorlog("IupXMLPushInfolet",
					"Importing   PushInfolet Default Input Parameters  ParameterName.."
							+ msg.get("DEFAULT_PARAMETER_NAME"), status, "" + e);

		}
		return dashboardid;
	}

}
