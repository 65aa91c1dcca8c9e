/*
 * Builds the data map for a popup page that describes one input of a form column: the form column
 * named in the request, the input metric (infolet) it reads from, and that metric's filters.
 * producePageData opens one connection and copies request parameters into the map, then passes
 * that connection to fillInputInfoletInfo and fillInputFilterInfo; fillInputInfoletInfo in turn
 * calls getApplicationName, getParameters and getSchedules. The filter, parameter and schedule
 * sections are Vectors of HashMap rows that fall back to a single "N/A" row when nothing applies.
 * Failures are logged and reported to the page under the ".err_alert" key rather than thrown out
 * of producePageData.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.PFDebugInfo;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class Pushforminputdetails extends BaseFormProcessor {

	/**
	 * Tag passed to every Logger call and used when borrowing the connection.
	 */
	private static String CLASS_ID = "Pushforminputdetails";
	/**
	 * Name of the request parameter that carries the id of the form's own metric; it is read both
	 * in producePageData and in getParameters.
	 */
	private static String INFOLET_ID = "infoletid";

	public Pushforminputdetails() {
		setPopup(true);
	}

	/**
	 * Returns the template's key/value map. The connection is borrowed once and shared by every
	 * helper query, and the finally block hands it back on all paths, including when
	 * getDefaultConnection itself fails and local_conn is still null.
	 */
	HashMap producePageData() {
		HashMap pageData = new HashMap();
		Connection local_conn = null;

		try {
			// The same connection serves the metric, application, parameter, schedule and filter
			// queries, so it must stay open until both fill methods return.
			local_conn = this.getDefaultConnection(CLASS_ID, false);
			String infoletId = this.getStringParameterValue(INFOLET_ID);

			// Filling input column data
			pageData.put("formname", this.getStringParameterValue("formname"));
			pageData.put("formcolumnname",
					this.getStringParameterValue("formcolumnname"));
			pageData.put("formcolumnseq",
					this.getStringParameterValue("formcolumnseq"));

			// Filling ips data
			pageData.put("metricid", infoletId);
			// The ip* request parameters describe the column of the input metric that feeds this
			// form column.
			pageData.put("metriccolseq",
					this.getStringParameterValue("ipcolumnseq"));
			pageData.put("metriccolname",
					this.getStringParameterValue("ipmetriccolumnname"));

			// The input metric id is read as a long and later turned into text by concatenation,
			// so the queries receive its decimal digits, for example "42".
			long ipMetricId = getLongParameterValue("ipmetricid", -1L, 0);

			// Filling Infolet Basic Info
			fillInputInfoletInfo(pageData, local_conn, "" + ipMetricId);

			// Filling Input Column Filters
			fillInputFilterInfo(pageData, local_conn, "" + infoletId,
					"" + ipMetricId,
					this.getStringParameterValue("formcolumnseq"));

		} catch (SQLException sql) {
			// This catch sees failures from borrowing the connection and from fillInputFilterInfo,
			// which wraps its own errors in SQLException; fillInputInfoletInfo catches its errors
			// itself and never reaches here.
			Logger.error(CLASS_ID, "Problem in getting connection.", sql);
			// Errors share the single ".err_alert" key, so a later failure overwrites the message
			// of an earlier one.
			pageData.put(".err_alert", sql.getMessage());
		} finally {
			this.returnConnection(local_conn);
		}

		return pageData;
	}

	/**
	 * Loads the input metric's row from SI_METRICS and fills the header keys, the type-specific
	 * "additional" list, the "parameters" list and the "schedules" list. Every exception inside,
	 * including those thrown by getParameters and getSchedules, is caught here and becomes a
	 * generic ".err_alert" message, so the caller carries on to the filters.
	 */
	void fillInputInfoletInfo(HashMap pageData, Connection local_conn,
			String metricId) {
		// The metric id is appended to the SQL text directly; the value comes from producePageData
		// as the text form of a long.
		String metricDetailsQuery = "SELECT METRIC_NAME, A.APPLICATION_ID APPLICATION_ID, "
				+ "METRIC_RUN_MODE, METRIC_SQL, COMPOSITE_EXPRESSION, "
				+ "METRIC_OUTPUT_TYPE, ARCHIVE_FLAG, "
				+ "PARAMETER_FLAG, A.START_DATE START_DATE, "
				+ "A.END_DATE END_DATE, METRIC_TYPE, A.XML METRIC_XML "
				+ "FROM SI_METRICS A WHERE A.METRIC_ID = " + metricId;
		Statement s = null;
		ResultSet r1 = null;

		Logger.debug(CLASS_ID, "MetricDetails Query : " + metricDetailsQuery,
				null);

		try {
			s = local_conn.createStatement();
			r1 = s.executeQuery(metricDetailsQuery);

			// Only the first matching row is used; with no row the page gets the "not found" alert
			// and none of the detail keys.
			if (r1.next()) {
				pageData.put("ipmetricname", r1.getString("METRIC_NAME"));
				pageData.put("ipmetriccolumnname", this
						.getStringParameterValue("ipmetriccolumnname"));
				pageData.put("startdate", formatDate(r1
						.getTimestamp("START_DATE")));
				pageData.put("enddate", formatDate(r1.getTimestamp("END_DATE")));
				pageData.put("application", getApplicationName(local_conn, r1
						.getString("APPLICATION_ID")));
				// Any ARCHIVE_FLAG other than "Y", including null, shows as "No".
				pageData.put("history", ("Y".equals(r1.getString("ARCHIVE_FLAG")) ? "Yes"
						: "No"));
				int tmpMetricType;
				// The run mode is kept in tmpMetricType because getSchedules needs it after this
				// switch to decide whether schedules exist.
				switch (tmpMetricType = r1.getInt("METRIC_RUN_MODE")) {
				case PushObj.ONDEMAND_INFOLET_MODE:
					pageData.put("exectype", "OnDemand");
					break;

				case PushObj.SCHEDULED_INFOLET_MODE:
					pageData.put("exectype", "Scheduled");
					break;

				case PushObj.PUSH_INFOLET_MODE:
					pageData.put("exectype", "Push Infolet");
					break;

				case PushObj.SCHEDULED_PUSH_INFOLET_MODE:
					pageData.put("exectype", "Scheduled-Push");
					break;

				default:
					pageData.put("exectype", "Un-known");
					break;
				}

				int metricType;
				// metricTypeDetails collects name/value rows for the "additional" section, one row
				// per property shown for the metric's type.
				Vector metricTypeDetails = new Vector();
				HashMap singlePropMap = new HashMap();
				// Types 1, 2, 8 and 10 are read from plain columns; every other code goes to the
				// default branch, which parses METRIC_XML before choosing the labels.
				switch (metricType = r1.getInt("METRIC_TYPE")) {
				case 1:
					pageData.put("metrictype", "SQL");
					singlePropMap.put("name", "SQL");
					singlePropMap.put("value", r1.getString("METRIC_SQL"));
					metricTypeDetails.addElement(singlePropMap);
					break;

				case 2:
					pageData.put("metrictype", "Composite");
					singlePropMap.put("name", "Expression");
					singlePropMap.put("value", r1
							.getString("COMPOSITE_EXPRESSION"));
					metricTypeDetails.addElement(singlePropMap);
					break;

				case 8:
					pageData.put("metrictype", "Advanced Composite");
					singlePropMap.put("name", "Expression");
					singlePropMap.put("value", r1
							.getString("COMPOSITE_EXPRESSION"));
					metricTypeDetails.addElement(singlePropMap);
					break;

				// No row is added here, so a Push Infolet metric ends up with an empty
				// "additional" list.
				case 10:
					pageData.put("metrictype", "Push Infolet");
					singlePropMap.put("name", "N/A");
					singlePropMap.put("value", "N/A");
					break;

				default:
					// NonSqlMetric is built from the stored XML before the inner switch, so the
					// parse also runs for unknown type codes even though their branch reads
					// nothing from it.
					NonSqlMetric nonSqlMetric = NonSqlMetric.createFromXml(r1
							.getString("METRIC_XML"));
					switch (metricType) {
					case 3:
						pageData.put("metrictype", "Stored Procedure");
						singlePropMap.put("name", "Procedure");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_method_xml"));
						metricTypeDetails.addElement(singlePropMap);

						break;

					case 4:
						pageData.put("metrictype", "Shell Script");
						singlePropMap.put("name", "ScriptName");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_method_xml"));
						metricTypeDetails.addElement(singlePropMap);
						// A fresh map is needed for each further property because the Vector keeps
						// a reference to the map already added; reusing it would overwrite the
						// earlier row.
						singlePropMap = new HashMap();
						singlePropMap.put("name", "Path");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_directory_xml"));
						metricTypeDetails.addElement(singlePropMap);
						singlePropMap = new HashMap();
						singlePropMap.put("name", "Host");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_host_xml"));
						metricTypeDetails.addElement(singlePropMap);
						break;

					case 5:
						pageData.put("metrictype", "Java Class");
						singlePropMap.put("name", "Class");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_classname_xml"));
						metricTypeDetails.addElement(singlePropMap);
						singlePropMap = new HashMap();
						singlePropMap.put("name", "Method");
						singlePropMap.put("value", nonSqlMetric
								.getField("executable.parameters.method"));
						metricTypeDetails.addElement(singlePropMap);
						singlePropMap = new HashMap();
						singlePropMap.put("name", "Classpath");
						singlePropMap.put("value", nonSqlMetric
								.getField("class_path_array"));
						metricTypeDetails.addElement(singlePropMap);
						break;

					case 6:
						pageData.put("metrictype", "Text File");
						singlePropMap.put("name", "File Name");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_method_xml"));
						metricTypeDetails.addElement(singlePropMap);
						break;

					case 7:
						pageData.put("metrictype", "HTTP Request");
						singlePropMap.put("name", "URL");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_method_xml"));
						metricTypeDetails.addElement(singlePropMap);
						break;

					case 9:
						pageData.put("metrictype", "OS Executable");
						singlePropMap.put("name", "File Name");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_method_xml"));
						metricTypeDetails.addElement(singlePropMap);
						singlePropMap = new HashMap();
						singlePropMap.put("name", "Path");
						singlePropMap.put("value", nonSqlMetric
								.getField("x_directory_xml"));
						metricTypeDetails.addElement(singlePropMap);
						break;

					default:
						pageData.put("metrictype", "Unknown Type");
						// As with type 10, this row is never added to metricTypeDetails, so
						// unknown types also show an empty list.
						singlePropMap.put("name", "");
						singlePropMap.put("value", "No Details Available");
						break;
					}
				}
				pageData.put("additional", metricTypeDetails);

				// Filling parameters
				pageData.put("parameters", this.getParameters(local_conn,
						metricId, r1.getString("PARAMETER_FLAG")));

				// Filling Schedules
				pageData.put("schedules", this.getSchedules(local_conn,
						metricId, tmpMetricType));

			} else {
				// The query is logged at debug level again next to the error so the failing id can
				// be traced.
				Logger.debug(CLASS_ID, "Query is " + metricDetailsQuery, null);
				Logger.error(CLASS_ID, "Metric " + metricId + " not found.",
						null);
				pageData.put(".err_alert",
						"Input Infolet not found.");
			}
		} catch (Exception e) {

			Logger.error(CLASS_ID, "Error in fetching Input infolet Details: "
					+ metricDetailsQuery, e);
			pageData.put(".err_alert",
					"Error in fetching Input Infolet Details.");
		} finally {
			if (r1 != null)
				SQLHelper.closeResultSet(r1);

			if (s != null)
				SQLHelper.closeStatement(s);

		}
	}

	/**
	 * Fills the "filters" list for the form column with the input filters defined on it plus the
	 * input metric's mandatory filters. Any failure is logged and rethrown as an SQLException,
	 * which producePageData turns into ".err_alert".
	 */
	void fillInputFilterInfo(HashMap pageData, Connection local_conn,
			String infoletId, String ipMetricId, String columnSeq)
			throws SQLException {

		Vector filterDataHeader = new Vector();

		String filterTableName = null;
		String filterParamTableName = null;

		// The mere presence of the isDefaultInput request parameter, whatever its value, switches
		// both tables to the default-filter pair; getParameters and the href rows below use the
		// same test.
		if (this.getStringParameterValue("isDefaultInput") == null) {
			filterTableName = "SI_EMS_INPUT_FILTERS";
			filterParamTableName = "SI_EMS_INPUT_FILTER_PARAMS";
		} else {
			filterTableName = "SI_EMS_DEFAULT_FILTERS";
			filterParamTableName = "SI_EMS_DEFAULT_FILTER_PARAMS";
		}

		// The first SELECT counts each filter's parameters with a correlated subquery and labels
		// the row 'No'; the second adds the input metric's filters with MANDATORY_FLAG = 1,
		// labelled 'Yes' with a count of 0, so they never get a parameter link. UNION drops
		// duplicate rows, and without ORDER BY the row order is left to the database.
		String filterDetailsQuery = "SELECT FILTER_NAME, FILTER_ID, EXPRESSION, DESCRIPTION, "
				+ "(SELECT COUNT(*) FROM "
				+ filterParamTableName
				+ " "
				+ "WHERE METRIC_ID = ?"
				+ " AND "
				+ "COLUMN_SEQ = ?"
				+ " AND "
				+ "FILTER_ID = A.FILTER_ID) PARAMCOUNT, "
				+ "'No' MANDATORY "
				+ "FROM "
				+ filterTableName
				+ " A "
				+ "WHERE METRIC_ID = ?"
				+ " AND "
				+ "COLUMN_SEQ = ?"
				+ " "
				+ "UNION "
				+ "SELECT FILTER_NAME, "
				+ "FILTER_ID, "
				+ "EXPRESSION, "
				+ "DESCRIPTION, "
				+ "0 PARAMCOUNT, "
				+ "'Yes' MANDATORY "
				+ "FROM SI_METRIC_FILTERS "
				+ "WHERE METRIC_ID = ?"
				+ " AND "
				+ "MANDATORY_FLAG = 1";

		PreparedStatement s = null;
		ResultSet r1 = null;

		try {

			s = local_conn.prepareStatement(filterDetailsQuery);
			// Placeholders 1 to 4 bind the form metric and column for both the subquery and the
			// outer WHERE; placeholder 5 binds the input metric id for the mandatory-filter
			// SELECT.
			s.setString(1, infoletId);
			s.setString(2, columnSeq);
			s.setString(3, infoletId);
			s.setString(4, columnSeq);
			s.setString(5, ipMetricId);
			r1 = s.executeQuery();
			int serialNo = 1;
			// Resets the alternating row shading so the first filter row starts with the same
			// colour whatever was rendered before.
			this.setDarkRowColor(false);

			// The first next() decides between real rows and the single "N/A" row; the do/while
			// then processes that already-fetched row before advancing.
			if (r1.next()) {
				do {
					HashMap singleFilter = new HashMap();
					// seqno numbers rows from 1 in result order, for example the third filter
					// returned gets "3".
					singleFilter.put("seqno", "" + serialNo);
					singleFilter.put("name", r1.getString("FILTER_NAME"));
					singleFilter.put("expression", r1.getString("EXPRESSION"));
					singleFilter
							.put("descreption", r1.getString("DESCRIPTION"));
					singleFilter.put("manadatory", r1.getString("MANDATORY"));
					// A filter with at least one parameter gets an href list holding the ids
					// needed to open its parameter details, including which filter table set was
					// used.
					if (r1.getInt("PARAMCOUNT") > 0) {
						Vector hrefs = new Vector();
						HashMap singleRef = new HashMap();

						singleRef.put("infoletid", infoletId);
						singleRef.put("colseq", columnSeq);
						singleRef.put("filterid", r1.getString("FILTER_ID"));
						if (this.getStringParameterValue("isDefaultInput") == null) {
							singleRef.put("isDefaultInput", "false");
						} else {
							singleRef.put("isDefaultInput", "true");
						}
						hrefs.addElement(singleRef);
						singleFilter.put("href", hrefs);
					}
					this.triggerRowColor(singleFilter);
					filterDataHeader.addElement(singleFilter);
					serialNo++;
				} while (r1.next());
			} else {
				HashMap singleFilter = new HashMap();
				singleFilter.put("seqno", "N/A");
				singleFilter.put("name", "N/A");
				singleFilter.put("expression", "N/A");
				singleFilter.put("descreption", "N/A");
				singleFilter.put("manadatory", "N/A");
				this.triggerRowColor(singleFilter);
				filterDataHeader.addElement(singleFilter);
			}

			pageData.put("filters", filterDataHeader);

		} catch (Exception seqException) {
			Logger.error(CLASS_ID,
					"Error in fetching parameter list: " + filterDetailsQuery,
					seqException);
			throw new SQLException("Error in fetching filters list.");

		} finally {
			if (r1 != null)
				SQLHelper.closeResultSet(r1);

			if (s != null)
				SQLHelper.closeStatement(s);
		}
	}

	/**
	 * Returns the rows for the "parameters" section of the input metric. With the flag "Y" it
	 * lists SI_PARAMETERS rows in SEQUENCE_NUMBER order and, for each, the metric column wired to
	 * feed it for this form column; any other flag gives one "N/A" row. Query failures are logged
	 * and rethrown as a plain Exception.
	 */
	Vector getParameters(Connection conn, String metricId, String paramFlag)
			throws Exception {
		Vector paramVector = new Vector();
		String parameterQuery;

		if (paramFlag.equals("Y")) {

			String infoletId = this.getStringParameterValue(INFOLET_ID);
			String columnSeq = this.getStringParameterValue("formcolumnseq");
			String extraFields = "";

			// The isDefaultInput parameter selects the DEFAULT_INPUT_* columns instead of INPUT_*
			// from the same SI_METRIC_PARAMETER_INPUTS table.
			if (this.getStringParameterValue("isDefaultInput") != null) {
				extraFields = "(SELECT DEFAULT_INPUT_METRIC_ID FROM SI_METRIC_PARAMETER_INPUTS WHERE METRIC_ID = ?"
						+ " AND COLUMN_SEQ = ?"
						+ " AND PARAMETER_SEQ = O.SEQUENCE_NUMBER) PARAM_INPUT_METRIC, "
						+ "(SELECT DEFAULT_INPUT_METRIC_COL_SEQ FROM SI_METRIC_PARAMETER_INPUTS WHERE METRIC_ID = ?"
						+ " AND COLUMN_SEQ = ?"
						+ " AND PARAMETER_SEQ = O.SEQUENCE_NUMBER) PARAM_INPUT_COLSEQ ";
			} else {
				extraFields = "(SELECT INPUT_METRIC_ID FROM SI_METRIC_PARAMETER_INPUTS WHERE METRIC_ID = ?"
						+ " AND COLUMN_SEQ = ?"
						+ " AND PARAMETER_SEQ = O.SEQUENCE_NUMBER) PARAM_INPUT_METRIC, "
						+ "(SELECT INPUT_METRIC_COL_SEQ FROM SI_METRIC_PARAMETER_INPUTS WHERE METRIC_ID = ?"
						+ " AND COLUMN_SEQ = ?"
						+ " AND PARAMETER_SEQ = O.SEQUENCE_NUMBER) PARAM_INPUT_COLSEQ ";
			}

			parameterQuery = "SELECT METRIC_ID, PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_MODE, SEQUENCE_NUMBER, DEFAULT_VALUE, "
					+ extraFields
					+ "FROM SI_PARAMETERS O "
					+ "WHERE METRIC_ID = ?"
					+ " "
					+ "ORDER BY SEQUENCE_NUMBER ASC";

			PreparedStatement s = null;
			ResultSet r1 = null;
			Vector parameterData = new Vector();

			try {
				s = conn.prepareStatement(parameterQuery);
				// Placeholders 1 to 4 fill the two correlated subqueries with the form metric id
				// and column sequence; placeholder 5 is the input metric whose parameters are
				// listed.
				s.setString(1, infoletId);
				s.setString(2, columnSeq);
				s.setString(3, infoletId);
				s.setString(4, columnSeq);
				s.setString(5, metricId);

				Logger.debug(CLASS_ID, "Param Query : " + parameterQuery, null);

				r1 = s.executeQuery();
				
				this.setDarkRowColor(false);
				while (r1.next()) {
					HashMap paramMap = new HashMap();

					paramMap.put("seqno", r1.getString("SEQUENCE_NUMBER"));
					paramMap.put("name", r1.getString("PARAMETER_NAME"));
					int ptypeInt;
					// PARAMETER_TYPE codes 1 to 4 map to Varchar2, Date, Number and Long Varchar;
					// any other code shows as "Unknow".
					switch (ptypeInt = r1.getInt("PARAMETER_TYPE")) {
					case 1:
						paramMap.put("type", "Varchar2");
						break;

					case 2:
						paramMap.put("type", "Date");
						break;
					case 3:
						paramMap.put("type", "Number");
						break;
					case 4:
						paramMap.put("type", "Long Varchar");
						break;
					default:
						paramMap.put("type", "Unknow");
						break;
					}
					// PARAMETER_MODE codes 1 to 3 map to In, Out and In/Out, any other to
					// "Unknown".
					switch (ptypeInt = r1.getInt("PARAMETER_MODE")) {

					case 1:
						paramMap.put("inout", "In");
						break;
					case 2:
						paramMap.put("inout", "Out");
						break;
					case 3:
						paramMap.put("inout", "In/Out");
						break;
					default:
						paramMap.put("inout", "Unknown");
					}
					paramMap.put("default", r1.getString("DEFAULT_VALUE"));

					String paramInputMetricId = r1
							.getString("PARAM_INPUT_METRIC");

					// A parameter is treated as fed by another metric only when the subquery gave
					// a non-blank id; null or whitespace shows "N/A" and adds no link.
					if (paramInputMetricId != null
							&& paramInputMetricId.trim().length() > 0) {
						String paramInputColSeq = r1
								.getString("PARAM_INPUT_COLSEQ");
						String paramInputMetricName = PFDebugInfo
								.getMetricName(conn, paramInputMetricId);
						String paramInputColumnName = PFDebugInfo
								.getMetricColumnName(conn, paramInputMetricId,
										paramInputColSeq);
						// The shown input reads "metricName.columnName", with both names looked up
						// through PFDebugInfo on the same connection, for example "Sales.Region".
						paramMap.put("input", paramInputMetricName + "."
								+ paramInputColumnName);
						Vector hrefs = new Vector();
						HashMap paritcularInputDetails = new HashMap();
						paritcularInputDetails.put("inputmetricname",
								paramInputMetricName);
						paritcularInputDetails.put("inputcolumnname",
								paramInputColumnName);
						paritcularInputDetails.put("inputmetricid",
								paramInputMetricId);
						paritcularInputDetails.put("inputcolumnseq",
								paramInputColSeq);
						hrefs.addElement(paritcularInputDetails);
						paramMap.put("href", hrefs);
					} else {
						paramMap.put("input", "N/A");
					}
					this.triggerRowColor(paramMap);
					paramVector.addElement(paramMap);
				}

			} catch (Exception seqException) {
				Logger.error(CLASS_ID,
						"Error in fetching parameter list: " + parameterQuery,
						seqException);
				throw new Exception("Error in fetching parameter list.");
			} finally {
				if (r1 != null)
					SQLHelper.closeResultSet(r1);

				if (s != null)
					SQLHelper.closeStatement(s);
			}

		} else {
			HashMap paramMap = new HashMap();
			paramMap.put("seqno", "N/A");
			paramMap.put("name", "N/A");
			paramMap.put("type", "N/A");
			paramMap.put("inout", "N/A");
			paramMap.put("default", "N/A");
			paramMap.put("input", "N/A");
			paramVector.addElement(paramMap);
		}

		return paramVector;
	}

	/**
	 * Returns the rows for the "schedules" section. Only the scheduled and scheduled-push run
	 * modes query SI_METRIC_SCHEDULES; every other mode gets one "N/A" row. Each row carries a
	 * serial number, start and end dates, a type label and an "extrainfo" text built from the
	 * interval type.
	 */
	Vector getSchedules(Connection conn, String metricId, long metricRunMode)
			throws Exception {

		String query;
		Vector scheduleVector = new Vector();
		// Only scheduled (2) and scheduled-push (5) run modes have schedules
		if (metricRunMode == PushObj.SCHEDULED_INFOLET_MODE
				|| metricRunMode == PushObj.SCHEDULED_PUSH_INFOLET_MODE) {

			query = "SELECT METRIC_INTERVAL_TYPE, DISPLAY_INTERVAL_TYPE, METRIC_TIME_OF_RUN, "
					+ "METRIC_DAY_OF_RUN, START_DATE, END_DATE, DISPLAY_INTERVAL, METRIC_NEXT_RUN_DATE "
					+ "FROM SI_METRIC_SCHEDULES " + "WHERE METRIC_ID = "
					+ metricId;
			Statement s = null;
			ResultSet r1 = null;

			Vector scheduleData = new Vector();

			try {

				s = conn.createStatement();
				r1 = s.executeQuery(query);
				int serialNo = 1;
				this.setDarkRowColor(false);

				while (r1.next()) {
					HashMap schedulaData = new HashMap();
					// Post-increment makes the first schedule "1", the second "2", and so on.
					schedulaData.put("seqno", "" + (serialNo++));
					schedulaData.put("startdate", formatDate(r1
							.getTimestamp("START_DATE")));
					schedulaData.put("enddate", formatDate(r1
							.getTimestamp("END_DATE")));
					java.util.Date timeOfRun = r1.getTimestamp("METRIC_TIME_OF_RUN");
					Date extraInfo = null;
					Calendar cal = Calendar.getInstance();
					int intervalType;
					// Interval types 1 and 2 show DISPLAY_INTERVAL as minutes, 3 to 6 derive their
					// text from METRIC_TIME_OF_RUN, 7 shows DISPLAY_INTERVAL as the minute of each
					// hour, and anything else shows "Unknown".
					switch (intervalType = r1.getInt("METRIC_INTERVAL_TYPE")) {
					case 1:
						schedulaData.put("type", "Fixed from start time");
						schedulaData.put("extrainfo", r1
								.getString("DISPLAY_INTERVAL")
								+ " Minutes");
						break;

					case 2:
						schedulaData.put("type", "Fixed from Run Completion");
						schedulaData.put("extrainfo", r1
								.getString("DISPLAY_INTERVAL")
								+ " Minutes");
						break;
					case 3:
						schedulaData.put("type", "Daily");
						// The "hh:mm:ss aa" pattern gives a 12-hour clock, so a run at 18:30 shows
						// as "At 06:30:00 PM".
						SimpleDateFormat fmt = new SimpleDateFormat(
								"hh:mm:ss aa");
						schedulaData.put("extrainfo", "At "
								+ fmt.format(timeOfRun));
						break;
					case 4:
						schedulaData.put("type", "Weekly");
						int dayOfWeek;
						String dayName = null;
						// METRIC_DAY_OF_RUN is read with 1 as Sunday through 7 as Saturday, the
						// same numbering as Calendar.DAY_OF_WEEK; other values show "Unknown".
						switch (dayOfWeek = r1.getInt("METRIC_DAY_OF_RUN")) {
						case 1:
							dayName = "Sunday";
							break;
						case 2:
							dayName = "Monday";
							break;
						case 3:
							dayName = "Tuesday";
							break;
						case 4:
							dayName = "Wednesday";
							break;
						case 5:
							dayName = "Thursday";
							break;
						case 6:
							dayName = "Friday";
							break;
						case 7:
							dayName = "Saturday";
							break;
						default:
							dayName = "Unknown";
							break;
						}
						fmt = new SimpleDateFormat("hh:mm:ss aa");
						schedulaData.put("extrainfo", dayName + " at "
								+ fmt.format(timeOfRun));
						break;
					case 5:
						schedulaData.put("type", "Monthly");
						fmt = new SimpleDateFormat("hh:mm:ss aa");
						// The day of the month comes from the stored run timestamp itself, so a
						// timestamp on the 15th at 09:00 shows "On day 15, At 09:00:00 AM".
						cal.setTime(timeOfRun);
						schedulaData.put(
								"extrainfo",
								"On day " + cal.get(Calendar.DATE) + ", At "
										+ fmt.format(timeOfRun));
						break;
					case 6:
						schedulaData.put("type", "Fixed by day and time");
						fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
						schedulaData.put("extrainfo", fmt.format(timeOfRun));
						break;
					case 7:
						schedulaData.put("type", "Minute of Hour");
						schedulaData.put("extrainfo",
								"Every hour at minute "
										+ r1.getString("DISPLAY_INTERVAL"));
						break;
					default:
						schedulaData.put("type", "Unknown");
						schedulaData.put("extrainfo", "Unknown");
						break;
					}
					this.triggerRowColor(schedulaData);
					scheduleData.addElement(schedulaData);
				}

				// The filled list replaces the empty one only after every row has been read; a
				// failure part-way throws instead of returning partial rows.
				scheduleVector = scheduleData;

			} catch (Exception seqException) {
				Logger.error(CLASS_ID, "Error in fetching schedules list: "
						+ query, seqException);
				throw new Exception("Error in fetching schedules list.");

			} finally {
				if (r1 != null)
					SQLHelper.closeResultSet(r1);

				if (s != null)
					SQLHelper.closeStatement(s);
			}
		} else {
			HashMap schedulaData = new HashMap();
			schedulaData.put("seqno", "N/A");
			schedulaData.put("type", "N/A");
			schedulaData.put("startdate", "N/A");
			schedulaData.put("enddate", "N/A");
			schedulaData.put("extrainfo", "N/A");
			scheduleVector.addElement(schedulaData);
		}
		return scheduleVector;
	}

	
	/**
     *Returns the application name of an application
	 */
	String getApplicationName(Connection conn, String appId) {

		// Returns "" both when no application row matches and when the query fails, so the page
		// shows a blank application instead of an alert.
		Statement stmt = null;
		ResultSet rs = null;


		String appNameQuery = "SELECT APPLICATION_NAME FROM SI_ENT_APPLICATIONS WHERE APPLICATION_ID = "
				+ appId;
		try {

			stmt = conn.createStatement();
			rs = stmt.executeQuery(appNameQuery);

			if (rs.next()) {

				return rs.getString("APPLICATION_NAME");
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error in getting application name: "
					+ appNameQuery, e);

		} finally {
			if (rs != null)
				SQLHelper.closeResultSet(rs);

			if (stmt != null)
				SQLHelper.closeStatement(stmt);
		}

		return "";
	}

	/**
	 * Returns "" for a null date; otherwise formats it with a 12-hour clock and AM/PM marker, so
	 * 14:05 prints as "02:05:00 PM" after the date part.
	 */
	String formatDate(java.util.Date toBeFormatted) {
		if (toBeFormatted == null)
			return "";

		return (new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa"))
				.format(toBeFormatted);
	}

	/**
	 * Lists the responsibilities this page requires: only MANAGE_PROCESSFLOW.
	 */
	protected Object[] getAllowences() {
		Object[] allowences;
		allowences = new Object[1];
		allowences[0] = ResponsibilitiesHelper.MANAGE_PROCESSFLOW;
		return allowences;
	}

	/**
	 * The popup only displays data, and this always returns null.
	 */
	HashMap validateFormData() {
		return null;
	}

	/**
	 * Name of the HTML template that renders the map built by producePageData.
	 */
	String getTemplateName() {
		return "push_inputform_input_details_template.htm";
	}

	/**
	 * Both navigation targets are empty strings.
	 */
	String getSubmitPage() {
		return "";
	}

	String getCancelPage() {
		return "";
	}

}
