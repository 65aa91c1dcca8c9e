/*
 * Serves the popup that opens when a report cell is clicked, listing the reports and forms that
 * the clicked column can drill down to. producePageData checks the request, loads the related
 * reports and forms, and either redirects straight to a single related report or builds list rows
 * for the popup template. validateFormData handles a submitted choice by building a compound
 * parameter string with getContextSensParamStr. That string goes into the instance fields
 * paramsForReqRelRep and popupForBlankParams, which getSubmitPage later reads.
 * getContextSensParamStr must therefore run on the same instance before getSubmitPage builds the
 * Reportsstart URL. getTemplateName picks the page from the counts that producePageData left in
 * the session data map.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class Reportsgetcontextsenspopup extends BaseFormProcessor {
	/**
	 * Tag for every log line, also passed as the owner name when a connection is taken.
	 */
	private static final String CLASS_ID = "Reportsgetcontextsenspopup";
	/**
	 * Compound parameter string for the chosen related report; getSubmitPage stores it in the
	 * session and sends only its key in the URL.
	 */
	public String paramsForReqRelRep = "";
	/**
	 * Either "true" or "false"; it becomes "true" when an input parameter of the related report
	 * has no mapped source value, and it is sent on as POPUP_FOR_BLANK_PARAMS.
	 */
	public String popupForBlankParams = "";
	/**
	 * Set to 1 and copied into the page data when the source row query returns no rows.
	 */
	public int instanceIdOverride = 0;
	public Reportsgetcontextsenspopup() {
		this.setPopup(true);
	}
	/**
	 * Runs two queries and returns the value read from the metric instance table as a long, or 0
	 * when any row is missing or any step throws; exceptions are logged, not passed on.
	 */
	long getProcessInstanceId(Connection connection,HashMap pageData){
		Statement statement = null;
		ResultSet resultSet = null;
		String queryColumn = "";
		long processInstanceId = 0l;
		try {
			// Only the first row is read, and only its fourth column (result_column_name);
			// REPORT_ID is appended as text rather than bound.
			String selectQuery = new StringBuffer()
					.append(
					" select a.parameter_name , a.input_column_seq ,  a.display_column_seq , c.result_column_name")
					.append(
							" from  si_report_form_param_mapping a , si_report_columns b , si_metric_columns c where a.input_column_seq = b.column_sequence " )
							.append(" and b.column_sequence = c.column_sequence and ")
					.append(
					" a.parent_report_id = b.report_id  and b.metric_id = c.metric_id and a.parent_report_id = ")
					.append(pageData.get("REPORT_ID"))
					.toString();
			statement = connection.createStatement();
			resultSet = statement.executeQuery(selectQuery);
			
			if(resultSet.next()){
			queryColumn = resultSet.getString(4);
			}
			// Table name comes from METRIC_ID, so METRIC_ID "12" reads si_12_t; if the first query
			// found no row, the select list is empty, the query fails and 0 is returned.
			String selectquery = new StringBuffer()
			.append(" select ")
			.append(queryColumn)
			.append(" from si_")
			.append((String)pageData.get("METRIC_ID"))
			.append("_t where metric_id = ?")
			.append(" and instance_rec_num = ?")
			.append(" and instance_id = ?")
			.toString();
			
			// The first result set and statement are closed here because the same variables are
			// reused below, and finally only closes what they hold at the end.
			SQLHelper.closeResultSet(resultSet);
			SQLHelper.closeStatement(statement);
			PreparedStatement preparedStatement = connection.prepareStatement(selectquery);
			// Assigned to statement so that the finally block closes the prepared statement too.
			statement = preparedStatement;
			preparedStatement.setString(1, (String)pageData.get("METRIC_ID"));
			preparedStatement.setString(2, (String)pageData.get("INSTANCE_REC_NUM"));
			preparedStatement.setString(3, (String)pageData.get("INSTANCE_ID"));
			resultSet = preparedStatement.executeQuery();
			
			if(resultSet.next()){
			// A null or non-numeric value makes parseLong throw; the catch logs it and 0 is
			// returned.
			processInstanceId = Long.parseLong(resultSet.getString(1)); 
			}
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "Exception  ", e);
		}finally {
			SQLHelper.closeResultSet(resultSet);
			SQLHelper.closeStatement(statement);
		}
		return processInstanceId;
	}
	/**
	 * Fills the session data map for the popup; returns early after a redirect when exactly one
	 * related report and no form exist and no search text was given.
	 */
	HashMap producePageData() {
		Connection connection = null;
		HashMap result = getSessionData();
		// Clearing matters: stale IS_ONLY_ONE_REPORT, FORM_COUNT or REPORT_COUNT from an earlier
		// popup would otherwise steer getTemplateName.
		result.clear();
		popupForBlankParams = "false";
		long processInstanceId = 0l;
		Logger.debug(CLASS_ID, new StringBuffer().append(
				"...MODE...").append(getStringParameterValue("MODE"))
				.toString(), null);
		
		try {
			result.put("MODE", "X");
			result.put("ERR_MSG", "");
			result.put("CHECKED","");
			String leaveOpen = getStringParameterValue("LEAVE_OPEN");
			// Any LEAVE_OPEN value, even an empty one, marks the box as checked; only its absence
			// leaves it blank.
			if (leaveOpen != null) {
				result.put("CHECKED","CHECKED");
			}
			// incoming parameters ======================

			String reportId = getStringParameterValue("REPORT_ID");
			String metricId = getStringParameterValue("METRIC_ID");
			String instanceId = getStringParameterValue("INSTANCE_ID");

			result.put("REPORT_ID", reportId);
			result.put("METRIC_ID", metricId);
			result.put("INSTANCE_ID", instanceId);

			result.put("DISPLAY_SET_NUM",
					getStringParameterValue("DISPLAY_SET_NUM"));
			result.put("INSTANCE_REC_NUM",
					getStringParameterValue("INSTANCE_REC_NUM"));
			result.put("COL_SEQ", getStringParameterValue("COL_SEQ"));
			result.put("METRIC_VIEW", getStringParameterValue("METRIC_VIEW"));		

			
			// All five values must be greater than zero; INSTANCE_ID and METRIC_VIEW are not
			// checked here, and no connection is taken on failure.
			if (!Reportsutils.isStringValueGTZero(getStringParameterValue("REPORT_ID"))
					|| !Reportsutils.isStringValueGTZero(getStringParameterValue("METRIC_ID"))
					|| !Reportsutils.isStringValueGTZero(getStringParameterValue("DISPLAY_SET_NUM"))
					|| !Reportsutils.isStringValueGTZero(getStringParameterValue("INSTANCE_REC_NUM"))	
					|| !Reportsutils.isStringValueGTZero(getStringParameterValue("COL_SEQ"))) {

				result.put("ERR_MSG", getResourceMsg("ERROR"));
				Logger.error(CLASS_ID, "input error...the input set is not fully valid", null);
				Logger.error(CLASS_ID, new StringBuffer().append(
						"input error...REPORT_ID (>0)...").append(
						getStringParameterValue("REPORT_ID")).toString(),
						null);
				Logger.error(CLASS_ID, new StringBuffer().append(
						"input error...METRIC_ID (>0)...").append(
						getStringParameterValue("METRIC_ID")).toString(),
						null);
				Logger.error(CLASS_ID, new StringBuffer().append(
						"input error...DISPLAY_SET_NUM (>0)...").append(
						getStringParameterValue("DISPLAY_SET_NUM")).toString(),
						null);
				Logger.error(CLASS_ID, new StringBuffer().append(
						"input error...INSTANCE_REC_NUM (>0)...").append(
						getStringParameterValue("INSTANCE_REC_NUM")).toString(),
						null);
				Logger.error(CLASS_ID, new StringBuffer().append(
				"input error...COL_SEQ (>0)...").append(
				getStringParameterValue("COL_SEQ")).toString(),
				null);
			} else {
				// Taken only for valid input; finally returns it, and it is still null on the
				// error branch.
				connection = getDefaultConnection(CLASS_ID, false);
				
				// check to see if we only have one related report
				
				
				String SearchReportName = getStringParameterValue("search_name",
						"", 0);
				result.put("search_name", SearchReportName);
				
				
				// The returned list holds ids at 0, names at 1, the count as a string at 2, metric
				// ids at 3 and descriptions at 4.
				ArrayList temp = ReportsSetupDB.getRelatedReportIdsForThisCol(
						result, connection);
				ArrayList relatedReportIds = (ArrayList) temp.get(0);
				ArrayList relatedReportNames = (ArrayList) temp.get(1);
				ArrayList metricIds = (ArrayList) temp.get(3);				
				int number = Integer.parseInt((String) temp.get(2));				
				ArrayList descriptions = (ArrayList) temp.get(4);				
				result.put("REPORT_COUNT", new Integer(number));
				
				// Has to follow the REPORT_COUNT put above, since getRelatedFormList reads it; it
				// sets FORM_COUNT, which the next line parses.
				getRelatedFormList(result , connection);
		        //number of forms to which data can be drilled down
				int formCount = Integer.parseInt(result.get("FORM_COUNT").toString());
				
				paramsForReqRelRep = "";
				// A direct jump happens only for one report and no forms, e.g. number 1 and
				// formCount 0; number 1 with formCount 2 builds the list instead.
				if (number == 1 && formCount <=0 ) {
						Logger.debug(CLASS_ID, "Only relative report found to drilldown", null);

						result.put("IS_ONLY_ONE_REPORT", "TRUE");
						// get params for sql statement, then redirect action
						paramsForReqRelRep = getContextSensParamStr((String) relatedReportIds
										.get(0), result, connection);
					
					result.put("PARAMETERS_FOR_REQ", paramsForReqRelRep);
					result.put("POPUP_FOR_BLANK_PARAMS", popupForBlankParams);
					result.put("REL_REPORT_ID", relatedReportIds.get(0));
				
					// A search text skips the redirect so the filtered list below is shown.
					if (SearchReportName == null
							|| SearchReportName.length() == 0) {
						try {
							// getSubmitPage puts paramsForReqRelRep, just built, into the session
							// before the URL is made.
							redirect(req, resp, getSubmitPage());
						} catch (IOException e) {
							Logger.error(CLASS_ID,
									"An exception at redirect attempt.", e);
						}
						return result;
					}
				}
				
				// getProcessInstanceId runs only when forms exist, because && stops early;
				// PROCESS_INSTANCE_ID is stored only for a positive id.
				if(formCount > 0 && (processInstanceId = getProcessInstanceId(connection,result)) > 0){
					result.put("PROCESS_INSTANCE_ID",String.valueOf(processInstanceId));
				}
				// get loop data
				
				ArrayList loop = new ArrayList();
				
				// The lists from getRelatedReportIdsForThisCol are read in parallel by the same
				// index.
				for (int i = 0; i < relatedReportIds.size(); i++) {
					
					HashMap hash = new HashMap();
					
					String name = (String) relatedReportNames.get(i);
					String id = (String) relatedReportIds.get(i);
					String metricId_blueBox = (String) metricIds.get(i);
					
					String desc = (String) descriptions.get(i);
					
					if(desc != null)
						desc = desc.trim();
					else
						desc = "";
					
					String descshort = "";
					
					// A 40-character description gives its first 36 characters plus "...", 39 in
					// all; 36 or fewer are kept whole.
					if(desc.length() > 36)
						descshort = new StringBuffer().append(desc.substring(0,36)).append("...").toString();
					else 
						descshort = desc;
					// Only the full text is escaped for the rollover; descshort was cut from the
					// unescaped text.
					desc = EscapeHelper.rolloverString(desc);					
					
					hash.put("REL_REPORT_NAME", name);
					hash.put("REL_REPORT_ID", id);
					hash.put("REL_METRIC_ID", metricId_blueBox);
					
					
					hash.put("descshort", descshort);
					hash.put("desc", desc);
					triggerRowColor(hash);
					loop.add(hash);
					
				}
				// The search filter is applied after all rows are built.
				filterReportNameSearch(loop,getStringParameterValue("search_name"));
				result.put("REPORT_LOOP", loop);
			}
		} catch (SQLException e) {
			result.put("ERR_MSG", getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,
					"-producePageData- SQLException... ", e);
		} catch (Exception e) {
			result.put("ERR_MSG", getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,
					"-producePageData- Exception... ", e);
		} finally {
			// release database resources
			returnConnection(connection);
		}
		
		return result;

	}
	
	
	/**
	 * With no REL_REPORT_ID the page is rebuilt by producePageData; with one, the parameter string
	 * is built and null is returned.
	 */
	HashMap validateFormData() {
		HashMap result = getSessionData();
		Connection connection = null;
		Logger.debug(CLASS_ID, "...validateFormData...", null);
		Logger.debug(CLASS_ID, new StringBuffer().append(
				"...MODE...").append(getStringParameterValue("MODE"))
				.toString(), null);
		
		try {
			// incoming parameters ======================

			
			Logger.debug(CLASS_ID,
					new StringBuffer().append("REL_REPORT_ID...").append(
							getStringParameterValue("REL_REPORT_ID"))
							.toString(), null);
			
			if (getStringParameterValue("REL_REPORT_ID") == null
					|| getStringParameterValue("REL_REPORT_ID").length() == 0) {
				// if it is not full data then go back to producePageData
				Logger.debug(CLASS_ID,
						new StringBuffer().append("in validateForm...").append("REL_REPORT_ID...").append(
						getStringParameterValue("REL_REPORT_ID")).toString(), null);
				// The session map is replaced by the freshly built page data, which may itself
				// have redirected.
				result = producePageData() ;
			}else{
				//called from submit button takes to the corresponding report
				connection = getDefaultConnection(CLASS_ID, false);
				result.put("REL_REPORT_ID",
						getStringParameterValue("REL_REPORT_ID"));
	
				
				//-----needed for context sensitive parametres to displayed on the related page
				//parameters required for holding the varaible in another servlet
				
				result.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
				result.put("METRIC_ID", getStringParameterValue("METRIC_ID"));
				result.put("INSTANCE_ID", getStringParameterValue("INSTANCE_ID"));
				result.put("INSTANCE_REC_NUM", getStringParameterValue("INSTANCE_REC_NUM"));
				result.put("COL_SEQ", getStringParameterValue("COL_SEQ"));
				result.put("METRIC_VIEW", getStringParameterValue("METRIC_VIEW"));
				
				// A failure here comes back as IllegalStateException, caught below, so the session
				// map keeps ERR_MSG and is returned instead of null.
				paramsForReqRelRep = getContextSensParamStr(
						getStringParameterValue("REL_REPORT_ID"), result, connection);
				
				// Null is returned on success; the connection is still released in finally.
				result = null;
			}
		} catch (SQLException e) {
			result.put("ERR_MSG", getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,
					"-producePageData- SQLException... ", e);
		} catch (Exception e) {
			result.put("ERR_MSG", getResourceMsg("ERROR"));
			Logger.error(CLASS_ID,
					"-producePageData- Exception... ", e);
		} finally {
			// release database resources
			returnConnection(connection);
		}
		
		// The null check keeps the exit log from failing on a successful submit.
		if( result==null) {
			Logger.debug(CLASS_ID,
					"...MODE (at exit of validateFormData) unavailable...-result- is null...", null);
		} else {
			Logger.debug(CLASS_ID,
					new StringBuffer().append("...MODE (at exit of validateFormData)...").append((String)result.get("MODE")).toString(), null);	
		}
		return result;
	}
	
	/**
	 * Maps columns of the clicked row onto the related report's input parameters and encodes
	 * names, values and filter ids into one string; every failure is rethrown as
	 * IllegalStateException.
	 */
	private String getContextSensParamStr(String relatedReportId,
			HashMap pageData, Connection connection) {
		String result = "";
		
		try {

			
			
			
			int reportId = Integer.parseInt((String) pageData.get("REPORT_ID"));
			// REL_REPORT_ID is put into the page data before the lookups below, which receive that
			// map.
			pageData.put("REL_REPORT_ID", relatedReportId);
			
			int relReportId = Integer.parseInt(relatedReportId);
			ArrayList reportColumnSequenceNumbers = new ArrayList();
			ArrayList reportColumnNames = new ArrayList();
			ArrayList reportParamSequenceNumbers = new ArrayList();
			ArrayList reportParamNames = new ArrayList();
			
			// Fills four parallel lists: column sequences and names of this report, then parameter
			// sequences and names of the related report.
			ReportsSetupDB.getContextSensitiveMapFromDB(reportId,relReportId,reportColumnSequenceNumbers,reportColumnNames,reportParamSequenceNumbers,reportParamNames,connection);

			Logger.debug(CLASS_ID, new StringBuffer().append(
					"reportColSeqs...").append(reportColumnSequenceNumbers)
					.toString(), null);
			ArrayList metricColumnSeqNumbers = new ArrayList();
			ArrayList metricColumnNames = new ArrayList();
			ArrayList noNeedHoldingVariable = new ArrayList();
			ArrayList tempColSeqs = new ArrayList();		
			// tempColSeqs, metricColumnSeqNumbers and metricColumnNames come back parallel;
			// position j in one matches j in the others.
			ReportsdetailsDB.lookupMetricColNames(Integer.parseInt((String) pageData.get("METRIC_ID")),tempColSeqs, metricColumnSeqNumbers, 
					metricColumnNames,noNeedHoldingVariable,
					connection); 
			
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"tempColSeqs...").append(tempColSeqs)
					.toString(), null);
					
			String colList = "";
			ArrayList colSeqs = new ArrayList();
			// Get the column names and seq values for the source query
			for(int i = 0 ; i < reportColumnSequenceNumbers.size(); i++){
				String cid = (String)reportColumnSequenceNumbers.get(i);
				for(int j = 0; j < tempColSeqs.size(); j++){
					if(cid.equals((String)tempColSeqs.get(j))){						
						colList = new StringBuffer().append(colList).append(", ").append(metricColumnSeqNumbers.get(j)).toString();
						colSeqs.add(metricColumnNames.get(j));
					}
				}
			}			

			// Drops the leading comma: ", A, B" becomes " A, B".
			if (colList.length() > 1)
				colList = colList.substring(1);
			
			// Throws IllegalArgumentException for null, empty, or any character other than
			// letters, digits, _, $, # and '.', before the name is put into SQL text.
			String metricView = checkedViewName((String) pageData.get("METRIC_VIEW"));
			String instance_id = (String) pageData.get("INSTANCE_ID");
			// Display set 2 takes its instance id from INSTANCE_ID_2 instead.
			if ("2".equals(pageData.get("DISPLAY_SET_NUM"))) {
				instance_id = (String) pageData.get("INSTANCE_ID_2");
			}
			try {
				// Zero or a negative id is replaced by a subquery, e.g. "0" with view V becomes "
				// (select max(instance_id) from V)".
				if (Long.parseLong(instance_id) <= 0) {
					instance_id = new StringBuffer().append(" (select max(instance_id) from ").append(metricView).append(")").toString();
				}
			} catch (NumberFormatException ex) {
				// Only a null id gets past the failed parse, so the query text then holds the word
				// null; any other unparsable text is rethrown.
				if (instance_id != null) {
					throw ex;
				}
			}
			
			String instanceRecNum = (String) pageData.get("INSTANCE_REC_NUM");
			if (instanceRecNum != null) {
				// Parsing normalizes the number, e.g. "007" becomes "7"; non-numeric text throws.
				instanceRecNum = String.valueOf(Long.parseLong(instanceRecNum));
			}
			
			String quer = new StringBuffer()
				.append("select ")
				.append(colList)
				.append(" from ")
				.append(metricView)
				.append(" where instance_id=")
				.append(instance_id)
				.append(" and instance_rec_num=")
				.append(instanceRecNum)
				.toString();

			Logger.debug(CLASS_ID,
					new StringBuffer().append("quer...").append(
							quer).toString(), null);
			
			int maxClobSize = Reportsutils.getPropertyMaxClobSize(Controller
					.getProperties());
			ArrayList queryResults = ReportsdetailsDB.lookupReportData(quer,colSeqs,10, maxClobSize,pageData,connection,this);
			
			ArrayList relReportParamValuesSources		= new ArrayList();			
			
			// Only the first returned row is used as the source of parameter values.
			if(queryResults.size() > 0){
				relReportParamValuesSources = (ArrayList) queryResults.get(0);
			}else{
				instanceIdOverride = 1;
				pageData.put("instanceIdOverride", "" +instanceIdOverride);
				
			}
			Logger.debug(CLASS_ID,
					new StringBuffer().append("instanceIdOverride...").append(
							instanceIdOverride).toString(), null);
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"rowData...").append(relReportParamValuesSources)
					.toString(), null);
			
			
			String metricId = ReportsdetailsDB.lookupMetricId(relatedReportId, connection);
			
			// Stored as text so the later parameter steps can read REPORT_TYPE from the page data.
			pageData.put("REPORT_TYPE", String.valueOf(Reportsutils.getReportType(Integer.parseInt(relatedReportId), Integer.parseInt(metricId), connection)));
			
			ArrayList params = Reportsparameters.paramsQuery(pageData, metricId, relatedReportId, connection);
			
			// The list goes into the page data before removeUnwantedParams, which works on that
			// map; the loop below uses the local reference.
			pageData.put("params",params);
			
			// remove any system parameter or parameters not required
			Reportsparameters.removeUnwantedParams(pageData);
			
			
			ArrayList relReportParamValues = new ArrayList();
			ArrayList relReportFilterValues = new ArrayList();

			// Each mapped parameter starts with value "x" and filter "0", and keeps them if no
			// source value is assigned below.
			for (int i = 0; i < reportParamNames.size(); i++) {
				relReportParamValues.add("x");
				relReportFilterValues.add("0");
			}
			
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"relReportParamValues...").append(relReportParamValues)
					.toString(), null);
			
			popupForBlankParams = "false";
			
			for (int i = 0; i < params.size(); i++) {
				Reportsparameter param = (Reportsparameter) params.get(i);
				
				// Only input parameters are matched; others leave their slots unchanged.
				if (param.isInParameter()) {
						
						int index = Reportsgetrelatedparampopup.getReportColSeqIndexForThisParam(reportParamSequenceNumbers, param.getSequenceNumber());
						// An unmapped parameter or an empty source row sets the popup flag so the
						// report asks for the value when it runs.
						if (index == - 1 || relReportParamValuesSources.isEmpty()) {
							popupForBlankParams = "true";
							Logger.debug(CLASS_ID, "FOUND UNASSIGNED PARAMETER... MUST BRING POPUP WHEN REPORT RUNS",
									null);
						} else {
							
							// The position in the source row is the 1-based order of that column
							// sequence in reportColumnSequenceNumbers, minus 1; e.g. seqs
							// ["5","9"] and index 1 give order 2, so row element 1.
							relReportParamValues.set(index, relReportParamValuesSources.get(getUserOrderFromColSeq(
												(String) reportColumnSequenceNumbers.get(index),
												reportColumnSequenceNumbers) - 1)); 
						    					
							relReportFilterValues.set(index, String.valueOf(param.getFilterId()));
						}
				}
			}
			
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"reportColSeqs...").append(reportColumnSequenceNumbers)
					.toString(), null);
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"relReportParamSeqs...").append(reportParamSequenceNumbers)
					.toString(), null);
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"relReportParamNames...").append(reportParamNames)
					.toString(), null);
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"relReportParamValues...").append(relReportParamValues)
					.toString(), null);
			Logger.debug(CLASS_ID, new StringBuffer().append(
					"relReportFilterValues...").append(
					relReportFilterValues).toString(), null);

			// All three filled arrays get reportParamNames' size, since the value and filter lists
			// were built to that length; sequences are passed as null.
			String paramNamesArray[] = new String[reportParamNames.size()];
			String paramValsArray[] = new String[relReportParamValues.size()];
			String paramSeqsArray[] = null;
			String paramFilValsArray[] = new String[relReportFilterValues
					.size()];

			for (int i = 0; i < paramNamesArray.length; i++) {
				paramNamesArray[i] = (String) reportParamNames.get(i);
				paramValsArray[i] = (String) relReportParamValues.get(i);
				paramFilValsArray[i] = (String) relReportFilterValues.get(i);
			}

			// encode into single string of params for current report
			result = Reportsparameters.makeCompoundParamStr(
					paramNamesArray, paramValsArray,
					paramSeqsArray, paramFilValsArray);

			Logger.debug(CLASS_ID, new StringBuffer().append(
					"paramsForReqRelRep...").append(result).toString(), null);

			return result;

		} catch (SQLException se) {
			Logger.error(CLASS_ID, "SQLException... ", se);
			throw new IllegalStateException("Unable to build context parameters", se);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception... ", e);
			throw new IllegalStateException("Unable to build context parameters", e);
		}

	}

	
	/**
	 * Returns the name unchanged when every character is allowed; otherwise throws
	 * IllegalArgumentException.
	 */
	private static String checkedViewName(String name) {
		if (name == null || name.length() == 0) {
			throw new IllegalArgumentException("Invalid view name");
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.')) {
				throw new IllegalArgumentException("Invalid view name");
			}
		}
		return name;
	}

	/**
	 * Returns the 1-based position of the first equal entry, e.g. "9" in ["5","9"] gives 2, and -1
	 * when it is absent.
	 */
	private static int getUserOrderFromColSeq(String seq, ArrayList colSeqs) {
		for (int i = 0; i < colSeqs.size(); i++) {
			if (seq.equals(colSeqs.get(i)))
				return i + 1;
		}
		return -1;
	}

	
	/**
	 * Chooses the page from the session data: a search text always gives the list page, a combined
	 * report and form count of exactly 1 gives the empty page, and anything else the list page.
	 */
	String getTemplateName() {
		
		HashMap pageData = this.getSessionData();
		               
		boolean isOnlyOneReport = false;
		String isOnlyOneReportStr = (String) pageData
				.get("IS_ONLY_ONE_REPORT");
		// A missing count counts as 0, so the template can be picked even when producePageData
		// failed early.
		int formCount = pageData.get("FORM_COUNT") == null ? 0 : Integer.parseInt(pageData.get("FORM_COUNT").toString());
		int reportCount = pageData.get("REPORT_COUNT") == null ? 0 : Integer.parseInt(pageData.get("REPORT_COUNT").toString());
        
		
		if (isOnlyOneReportStr != null) {
			if ("TRUE".equals(isOnlyOneReportStr)) {
				isOnlyOneReport = true;
			}
		}
		Logger.debug(CLASS_ID,
				new StringBuffer().append("--getTemplateName-- isOnlyOneReport ").append(
						isOnlyOneReport).toString(), null);
		String SearchReportName = getStringParameterValue("search_name", "", 0);
		
		// a search always shows the popup list
		if (SearchReportName != null && SearchReportName.length() > 0)
			return "myreports_context_sens_popup.htmp";
			
		// Example: 1 report and 0 forms, or 0 reports and 1 form, give the empty page; 0 and 0, or
		// 2 and 1, give the list page.
		if ((reportCount+formCount) == 1) {
			// a single drilldown target: no list is shown
			return "myreports_context_sens_empty.htmp";
		} else {
			return "myreports_context_sens_popup.htmp";
			
		}
		
	}
	
	/**
	 * Stores paramsForReqRelRep in the session map "PARAMETERS" under "PARAM" plus a random
	 * double, creating the map if needed, and puts only that key in the returned URL.
	 */
	String getSubmitPage() {
		
		HashMap hash = (HashMap)this.getSession().getValue("PARAMETERS");
		HashMap pageData = this.getSessionData();
		
		
		if (hash == null){
			hash = new HashMap();
			this.getSession().putValue("PARAMETERS", hash);
		}
		double d = Math.random();
		// Each call adds a new entry; keys such as "PARAM0.42…" keep strings from different calls
		// apart.
		hash.put("PARAM"+d, paramsForReqRelRep);
		
	
		// The request value is used first; the session value covers the single-report redirect,
		// where the request carries no REL_REPORT_ID.
		String releatedReportId = getStringParameterValue("REL_REPORT_ID");
		if(releatedReportId == null){
			releatedReportId = (String)pageData.get("REL_REPORT_ID");
		}
		String result = 
		new StringBuffer()
		.append("Reportsstart?REPORT_ID=")
		.append(releatedReportId)
		.append("&PARAMETERS_FOR_REQ=")
		.append("PARAM"+d)
		.append("&POPUP_FOR_BLANK_PARAMS=")
		.append(popupForBlankParams)
		.append("&PARAMETERS_IN_SESSION=TRUE")
		.toString();
				
		
		Logger.debug(CLASS_ID, new StringBuffer().append(
				"launching a different servlet at...").append(result)
				.toString(), null);
		return result;
	}

	String getCancelPage() {
		return "Reports";
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}
	
	/**
	 * Reads related forms into the map: FORM_COUNT always, then REL_FORM_ID "-1" for none, a
	 * FORM_LOOP list, or the single form's fields directly.
	 */
	private void getRelatedFormList(HashMap result,Connection connection) {
		try{				
			ArrayList tempForm = ReportsSetupDB.getRelatedFormIdsForThisCol(
					result, connection);
			ArrayList relatedFormIds = (ArrayList) tempForm.get(0);
			ArrayList relatedFormNames = (ArrayList) tempForm.get(1);
			ArrayList formMetricIds = (ArrayList) tempForm.get(3);
			ArrayList formParams = (ArrayList) tempForm.get(5);
			ArrayList infocenterKeys = (ArrayList) tempForm.get(6);
			Map infocenterIds = null;
			// Infocenter ids are looked up for the session user only when the map does not yet
			// hold them.
			if(!result.containsKey("INFOCENTER_LIST")) {
				Integer userid = (Integer)(this.getSession()).getValue("userid");
				infocenterIds = ReportsSetupDB.getInfocenterId(userid, connection); 
				result.put("INFOCENTER_LIST", infocenterIds);
			} else {
				infocenterIds = (Map)result.get("INFOCENTER_LIST");
			}
			// Indexes 2, 4, 5 and 6 hold the count, descriptions, URL parameters and infocenter
			// keys, parallel to ids at 0.
			int number = Integer.parseInt((String) tempForm.get(2));
			// Needs REPORT_COUNT already in the map; without it the catch below logs the error and
			// FORM_COUNT may never be set.
			int goVal = Integer.parseInt(result.get("REPORT_COUNT").toString());
			
			ArrayList descriptions = (ArrayList) tempForm.get(4);
			
			ArrayList loop = new ArrayList();
			String paramsForReqRelFrm = "";
			
			result.put("FORM_COUNT", new Integer(number));			
			String SearchFormName = (String)result.get("search_name");
			if(number == 0){
				result.put("REL_FORM_ID", "-1");						
			  } else	if (number != 1 || goVal > 0 || (SearchFormName != null && SearchFormName.length() != 0)) {				
				for (int i = 0; i < relatedFormIds.size(); i++) {				
					HashMap hash = new HashMap();					
					String name = (String) relatedFormNames.get(i);
					String id = (String) relatedFormIds.get(i);
					String metricId_blueBox = (String) formMetricIds.get(i);					
					String desc = (String) descriptions.get(i);
					String param = (String) formParams.get(i);
					String infoKey = (String) infocenterKeys.get(i);
					if(desc != null)
						desc = desc.trim();
					else
						desc = "";
					String descshort = "";
					if(desc.length() > 36)
						descshort = new StringBuffer().append(desc.substring(0,36)).append("...").toString();
					else 
						descshort = desc;
					desc = EscapeHelper.rolloverString(desc);					
					hash.put("REL_FORM_NAME", name);
					hash.put("REL_FORM_ID", id);
					hash.put("REL_METRIC_ID", metricId_blueBox);
					hash.put("descshort", descshort);
					hash.put("desc", desc);
					hash.put("URL_PARAM", param);
					// A key with no infocenter id maps to "-1".
					hash.put("INFOCENTER_ID",(null == (infocenterIds.get(infoKey)))?"-1":infocenterIds.get(infoKey).toString());
					triggerRowColor(hash);
					loop.add(hash);
				}
				result.put("FORM_LOOP", loop);				
			} else {
				Logger.debug(CLASS_ID, "Only relative Form found to drilldown", null);
				// The form parameter string is always empty here.
				result.put("PARAMETERS_FOR_REQ", paramsForReqRelFrm);
				result.put("POPUP_FOR_BLANK_PARAMS", popupForBlankParams);
				result.put("REL_FORM_ID", relatedFormIds.get(0));
				result.put("URL_PARAM", formParams.get(0));
				String key = infocenterKeys.get(0).toString();
				result.put("INFOCENTER_ID",(null == (infocenterIds.get(key)))?"-1":infocenterIds.get(key).toString());
			}
	  } catch(Exception e){
			Logger.error(CLASS_ID,
					new StringBuffer().append("Error while getting drilldown from list ").append(e).toString(), null);	
		}
  }
	
	/**
	 * Keeps only rows matching the search text, by the same rule the drill-down page uses.
	 */
	static void filterReportNameSearch(List loop, String SearchReportName)
	{
		// The drill-down page filters its related reports by name the same way.
		Reportreportdrilldown.filterReportNameSearch(loop, SearchReportName);
	}
	
}
