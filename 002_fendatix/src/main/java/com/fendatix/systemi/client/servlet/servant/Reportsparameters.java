/*
 * Loads a report's parameter definitions from the database, fills them with values decoded from an
 * encoded request string, converts date values and splits the result into regular parameters and
 * filter parameters. prepareParams is the entry point: for batch reports it first reloads the
 * definitions through paramsQuery into mapPageData under "params", then decodes the request string
 * and hands it to prepareParamsOndemand. That method assigns each value by parameter name and
 * filter id, converts type 2 values to DB format for regular parameters and to user format for
 * filter parameters, and fills three index-aligned lists of filter names, values and ids. Results
 * and error messages reach the caller only through fixed keys in the shared mapPageData map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.client.reports.Reportsparameterstore;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class provides functions to retrieve report parameters from the DB,
 * prepare the parameter lists for running a report and convert date
 * parameter values.
 */

public class Reportsparameters {

	private static final String CLASS_ID = "Reportsparameters";

	public static final int PARAM_MODE_IN = 1;
	public static final int PARAM_MODE_OUT = 2;
	public static final int PARAM_MODE_INOUT = 3;

	public static final String PARAMS_IN_ONLY = "1";
	public static final String PARAMS_IN_OR_INOUT = "2";
	public static final String PARAMS_ANY = "3";

	public static final String INC_KEY_YES = "1";
	public static final String INC_KEY_NO = "2";
	public static final String INC_KEY_ANY = "3";

	// Simple query for retrieving parameter list of specified report
	public static Reportsparameterstore paramsQuery(HashMap mapPageData,
			String metricId, String reportId, Connection con)
			throws SQLException, Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String paramsQueryString = null;
		Reportsparameterstore params = new Reportsparameterstore();
		try {

			// With reportId "0" the query keeps only rows without a filter (filter_id null or 0)
			// and has one placeholder; otherwise it restricts to the report and has two. The outer
			// join (+) keeps parameters that have no source metric, and nvl makes a missing
			// incremental key read as 'N'.
			paramsQueryString = new StringBuffer()
					.append(
							"select distinct parameter_name, parameter_desc,  parameter_mandatory,  parameter_type, parameter_type_desc, parameter_mode, parameter_mode_desc, sequence_number, default_value, filter_id, source_metric_id, source_metric_seq, source_display_seq,  drop_down, nvl(incremental_key,'N') \"inc_key\", metric_run_mode, archive_flag  from si_reports_param_popup_v, si_metrics  where si_reports_param_popup_v.source_metric_id = si_metrics.metric_id (+)  and si_reports_param_popup_v.metric_id=?")
					.append(
							!reportId.equals("0") ? " and report_id = ?"
									: " and (filter_id IS NULL or filter_id = 0)")
					.append(" order by sequence_number").toString();

			Logger.debug(CLASS_ID, new StringBuffer().append(
					"query string... ").append(paramsQueryString).toString(),
					null);

			pstmt = con.prepareStatement(paramsQueryString);
			pstmt.setString(1, metricId);
			// The second placeholder exists only when reportId is not "0", so this condition must
			// match the one used to build the query, or binding fails.
			if (!reportId.equals("0"))
				pstmt.setString(2, reportId);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				// metricId is parsed for every row; a non-numeric id throws NumberFormatException,
				// which the generic catch below reports and rethrows.
				Reportsparameter param = Reportsparameter
						.createReportParameter(rs, con,
								Long.parseLong(metricId));
				params.add(param);
			}

		} catch (SQLException e) {
			Logger.error(CLASS_ID,
					new StringBuffer().append(
							"Exception while executing query to retrieve parameters ")
							.append(paramsQueryString).toString(), null);
			// ERR_MSG is set for the calling page before the exception is rethrown, so the caller
			// gets both the message and the exception.
			mapPageData
					.put("ERR_MSG",
							"SQL Exception while retrieving parameters of the report");
			Logger.error(CLASS_ID, "Exception while processing parameters ", e);
			throw e;
		} catch (Exception e) {
			mapPageData.put("ERR_MSG",
					"Exception while retrieving parameters of the report");
			Logger.error(CLASS_ID, "Exception while processing parameters ", e);
			throw e;
		} finally {
			// Only the result set and the statement are closed here; the connection belongs to the
			// caller and stays open.
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(pstmt);
		}

		// With no matching rows the store is returned empty rather than null.
		return params;
	}

	// remove metric parameters for report type "2"
	public static void removeUnwantedParams(HashMap mapPageData) {
		// REPORT_TYPE must be present and a String, and "params" must hold a
		// Reportsparameterstore, or this throws NullPointerException or ClassCastException.
		if (((String) mapPageData.get("REPORT_TYPE")).equals("2"))
			((Reportsparameterstore) mapPageData.get("params"))
					.removeMetricParams();
	}

	/*
	 * Convert date parameter' values to user specific format
	 */
	public static void convertDatesToUser(ArrayList params)
			throws ReportsrunException, Exception {
		for (int i = 0; i < params.size(); i++) {
			Reportsparameter item = (Reportsparameter) params.get(i);
			if (item.getParameterType() == 2)
				convertOneDateToUser(item);

		}
	}

	public static void convertOneDateToUser(Reportsparameter item)
			throws Exception {
		// IN parameters with a null, empty or "sysdate" value (in any case) are skipped and keep
		// their value unchanged.
		if (item.isInParameter()
				&& !(item.getParameterValue() == null || item
						.getParameterValue().equalsIgnoreCase(""))
				&& !(item.getParameterValue().equalsIgnoreCase("sysdate"))) {
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"convertDatesToUser(before conversion)... value... ")
					.append(item.getParameterValue()).toString(), null);
			String sDate = DateUtils.convertAnyDateToThis(item
					.getParameterValue(), 1);
			if (sDate != null) {
				item.setParameterValue(sDate);
				Logger.debug(CLASS_ID, new StringBuffer().append(
						"convertDatesToUser(converted)... value... ").append(
						item.getParameterValue()).toString(), null);
			} else {
				Logger.error(CLASS_ID, new StringBuffer().append(
						"Invalid input date for conversion...").append(
						item.getParameterValue()).toString(), null);
				// An unparsable date is blanked and processing goes on, unlike convertOneDateToDB,
				// which throws.
				item.setParameterValue("");
			}
		}
	}

	/*
	 * Convert date parameter' values to DB query format
	 */
	public static void convertDatesToDB(ArrayList params)
			throws ReportsrunException, Exception {
		for (int i = 0; i < params.size(); i++) {
			Reportsparameter item = (Reportsparameter) params.get(i);
			if (item.getParameterType() == 2)
				convertOneDateToDB(item);

		}
	}

	public static void convertOneDateToDB(Reportsparameter item)
			throws ReportsrunException, Exception {
		if (item.isInParameter()
				&& !(item.getParameterValue() == null || item
						.getParameterValue().equalsIgnoreCase(""))
				&& !(item.getParameterValue().equalsIgnoreCase("sysdate"))) {
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"convertDatesToDB(before conversion)... value... ").append(
					item.getParameterValue()).toString(), null);

			String sDate = DateUtils.convertAnyDateToThis(item
					.getParameterValue(), 2);

			// A date that cannot be converted stops the run with INVALID_DATE, so it never reaches
			// the query unconverted.
			if (sDate == null) {
				Logger.error(CLASS_ID, new StringBuffer().append(
						"Invalid input date for conversion...").append(
						item.getParameterValue()).toString(), null);
				throw new ReportsrunException(ReportsrunException.INVALID_DATE);
			}
			item.setParameterValue(sDate);
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"convertDatesToUser(converted)... value... ").append(
					item.getParameterValue()).toString(), null);
		}
	}

	// make compound string of params from names' values
	public static String makeCompoundParamStr(String[] paramsNames,
			String[] paramsValues, String[] paramsIds, String[] showParams) {
		String params = "";
		// Builds pName/pValue/filtId entries from the arrays, with showParams supplying the filtId
		// values, and then encodes non-alphanumeric characters. prepareParams reverses this with
		// decodeNonAN and getParamsFromString.
		return Reportsutils.encodeNonAN(Reportsutils.putParamsForReq("pName",
				paramsNames, "pValue", paramsValues, "filtId", showParams));
	}

	public static void prepareParams(String parametersForReq,
			HashMap mapPageData, boolean isForBatchReport, Connection con)
			throws ReportsrunException, SQLException, Exception {
		// prepare parameters for ondemand service
		ArrayList paramsOnDemand = null;
		try {
			// if necessary, retrieve parameters list
			if (isForBatchReport)
				mapPageData.put("params", paramsQuery(mapPageData, mapPageData
						.get("METRIC_ID").toString(), mapPageData.get(
						"REPORT_ID").toString(), con));

			// For non-batch calls "params" must already be in the map. If it is missing, paramsArr
			// is null and prepareParamsOndemand returns an empty list.
			ArrayList paramsArr = (ArrayList) mapPageData.get("params");
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"--prepareParams--parametersForReq...").append(
					parametersForReq).toString(), null);
			parametersForReq = Reportsutils.decodeNonAN(parametersForReq);

			ArrayList filtParamNames = new ArrayList();
			ArrayList filtParamValues = new ArrayList();
			ArrayList filtParamIds = new ArrayList();

			// The three lists are output arguments, filled by prepareParamsOndemand, and are
			// stored in the map only if no exception occurs.
			paramsOnDemand = prepareParamsOndemand(parametersForReq, paramsArr,
					filtParamNames, filtParamValues, filtParamIds);

			Logger.debug(CLASS_ID, new StringBuffer().append(
					"ondemand params...paramsOnDemand...").append(
					paramsOnDemand).toString(), null);
			mapPageData.put("PARAMS_ONDEMAND", paramsOnDemand);

			mapPageData.put("FILTER_PARAM_NAMES_FROM_POPUP", filtParamNames);
			mapPageData.put("FILTER_PARAM_VALUES_FROM_POPUP", filtParamValues);
			mapPageData.put("FILTER_ID_FROM_POPUP", filtParamIds);

		}

		catch (ReportsrunException e) {
			// ReportsrunException is rethrown without logging, while SQL and other exceptions are
			// logged first.
			throw e;
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "SQLException... ", e);
			throw e;

		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception... ", e);
			throw e;
		}
	}

	public static void convertDates(Reportsparameter item,
			ArrayList paramsFromReq, ArrayList filterIdsFromReq, int metricId)
			throws Exception {

		String sDate = "", sTemp = "";
		String sInputDate = "";
		int i;
		String sItemName = item.getParameterName();

		// Request values are paired with filterIdsFromReq by index, so that list must be at least
		// as long as paramsFromReq.
		if (paramsFromReq != null)
			for (i = 0; i < paramsFromReq.size(); i++) {
				String check = filterIdsFromReq.get(i).toString();
				sInputDate = paramsFromReq.get(i).toString();
				// Only values with a hyphen after the first character are converted; a leading
				// hyphen (indexOf 0) is rejected like an empty value or "sysdate".
				if (!(sInputDate.equalsIgnoreCase(""))
						&& !(sInputDate.equalsIgnoreCase("sysdate"))
						&& sInputDate.trim().length() > 0
						&& sInputDate.indexOf("-") > 0) {
					Logger.debug(CLASS_ID, new StringBuffer().append(
							"convertDates(before conversion)... value... ")
							.append(sInputDate).toString(), null);

					{
						sDate = DateUtils.convertAnyDateToThis(sInputDate, 1);

						// A converted value is kept only when its paired filter-id entry equals
						// the parameter name. Values A then B that both match build ",A',B'",
						// where A' and B' are the converted values.
						if (sDate != null && sItemName.equals(check)) {
							sTemp += "," + sDate;
							Logger.debug(CLASS_ID, new StringBuffer().append(
									"convertDates(converted)... value... ")
									.append(sTemp).toString(), null);
						} else {
							if (sDate == null) {
								Logger
										.error(CLASS_ID, new StringBuffer()
												.append(
														"Invalid input date for conversion...")
												.append(sInputDate)
												.toString(), null);
							}
						}
					} 

				}
			}
		// The leading comma is cut off, so ",A',B'" becomes "A',B'". If nothing matched, the value
		// is overwritten with "".
		item.setParameterValue(sTemp.length() > 0 ? sTemp.substring(1, sTemp
				.length()) : sTemp);
	}

	// assign the request values to the parameters, collect filter parameters
	// into the given lists and return the regular (on demand) parameters
	public static ArrayList prepareParamsOndemand(String parametersForReq,
			ArrayList paramsArr, ArrayList filterParamNamesFromPopup,
			ArrayList filterParamValuesFromPopup, ArrayList filterIdsFromPopup)
			throws ReportsrunException, Exception {
		ArrayList paramsOnDemand = null;

		// With no definitions, an empty list is returned and the three output lists stay
		// untouched.
		if (paramsArr == null)
			return new ArrayList();

		paramsOnDemand = new ArrayList(paramsArr.size());
		try {
			ArrayList paramNames = new ArrayList();
			ArrayList paramValues = new ArrayList();
			ArrayList filtIds = new ArrayList();
			Logger.debug(CLASS_ID, new StringBuffer()
					.append("parametersForReq...").append(parametersForReq)
					.toString(), null);
			Reportsutils.getParamsFromString(parametersForReq, "pName",
					paramNames, "pValue", paramValues, "filtId", filtIds);

			Logger.debug(CLASS_ID, new StringBuffer().append("paramNames...")
					.append(paramNames).toString(), null);
			Logger.debug(CLASS_ID, new StringBuffer().append("paramValues...")
					.append(paramValues).toString(), null);
			Logger.debug(CLASS_ID, new StringBuffer().append("filterValues...")
					.append(filtIds).toString(), null);
			for (int i = 0; i < paramNames.size(); i++) {
				String paramName = (String) paramNames.get(i);
				int filtId = -1;
				try {
					// A missing or non-numeric filter id leaves -1 for the lookup. filtIds must
					// have at least as many entries as paramNames.
					filtId = Integer.parseInt((String) filtIds.get(i));
				} catch (NumberFormatException e) {
					// keep -1 when no valid filter id was passed
				}
				Reportsparameter param = ((Reportsparameterstore) paramsArr)
						.getParameterByName(paramName, filtId);
				// An unknown name and filter id pair aborts the whole preparation; values already
				// assigned by earlier iterations stay set.
				if (param == null)
					throw new ReportsrunException(ReportsrunException.INVALID_PARAM_DETAILS);
				// If a name appears twice, the later value overwrites the earlier one.
				param.setParameterValue((String) paramValues.get(i));
			}

			// check type, if date parameter, do conversion
			for (int i = 0; i < paramsArr.size(); i++) {
				Reportsparameter param = (Reportsparameter) paramsArr.get(i);
				// A filter id of 0 or less marks a regular parameter. Its date conversion may
				// throw INVALID_DATE.
				if (!(param.getFilterId() > 0)) {
					// regular report parameter
					// check if date parameter and convert the value
					if (param.getParameterType() == 2)
						convertOneDateToDB(param);
					paramsOnDemand.add(param);
				} else {
					// filter type parameter
					if (param.getParameterType() == 2)
						convertOneDateToUser(param);

					// Each filter parameter adds exactly one name, one id and, in every branch
					// below, one value, which keeps the three lists index-aligned.
					filterParamNamesFromPopup.add(param.getParameterName());
					filterIdsFromPopup.add(String.valueOf(param.getFilterId()));

					if (param.hasDefaultParameter()) {
						// Type 3 values are added as they are, without quotes.
						if (param.getParameterType() == 3) {
							filterParamValuesFromPopup.add(param
									.getParameterValue());
						} else {
							// quote the value; a multi-value parameter becomes
							// a list of quoted values
							String sParamValueForRule = param.getParameterValue()
									.replaceAll("\'", "\'\'");
							if (param.isMultiValue())
								sParamValueForRule = sParamValueForRule
										.replaceAll(",", "','");

							filterParamValuesFromPopup
									.add("'" + sParamValueForRule + "'");
						}
					} else {
						// Without a default, type 3 adds an empty string and every other type adds
						// an empty quoted literal.
						filterParamValuesFromPopup.add(param
								.getParameterType() == 3 ? "" : "''");
					}
				}

			}
		} catch (ReportsrunException e) {
			throw e;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception... ", e);
			throw e;
		}

		return paramsOnDemand;
	}

}
