/*
 * Serves a popup that lists the filters defined for one presentation column of a dashboard metric,
 * marks each as assigned or not, and applies the user's choices. producePageData reads the filters
 * from a database view and merges them with filters carried in numbered request parameters (len,
 * x_filter_idN, x_filter_nameN, x_expressionN). It turns each filter into a row map for the
 * template, plus a URL-encoded query string that carries the whole list into the next request.
 * validateFormData first runs Writefilters on the same request. Then, for each remove checkbox
 * that came back, it deletes dashboard parameter mappings whose parameter no other dashboard
 * filter still uses, committing or rolling back all deletes together. processhash and hiddenArray
 * turn a filter's parameters into one encoded string that is cached in the session.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.FilterSubstitutions;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class Filterassignpopup extends BaseFormProcessor {

	/**
	 * Set by producePageData from getDefaultConnection and handed back with returnConnection in
	 * its finally block; validateFormData opens its own local connection instead.
	 */
	private Connection connection;

	/**
	 * Statement and result set for the filter query in producePageData; hiddenArray declares
	 * locals with the same names, so its closes never touch these fields.
	 */
	PreparedStatement csmt = null;
	ResultSet rs = null;

	public Filterassignpopup() {
		// The only set-up is marking this processor as a popup in the base class.
		setPopup(true);
	}

	/**
	 * 
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
	 */
	HashMap producePageData() {
		HashMap sessionData = getSessionData();
		// Clearing first keeps keys from an earlier render, such as err_alert or old filter lists,
		// out of this page.
		sessionData.clear();
		sessionData.put("title", "Welcome to SYSTEMi");
		Object pageState = null;
		sessionData.put("user", getSession().getValue("userid").toString());
		// A missing dashboardid falls back to -1 and is stored as text.
		sessionData.put("dashboardid", "" + getIntParameterValue("dashboardid", -1, 0));
		try {
			connection = getDefaultConnection("Filterassignpopup", false);
			int wasNull = 0;
			sessionData.put("x_metric_id", getStringParameterValue("metricid"));
			sessionData.put("x_presentation_id", getStringParameterValue("presentation_id"));
			sessionData.put("x_column_sequence", getStringParameterValue("colseq"));
			sessionData.put("x_presentation_column_id", getStringParameterValue("presentation_column_id"));
			String x_edit = getStringParameterValue("x_edit", "", 0);
			Logger.debug(CLASS_ID, " from param x_edit = " + x_edit , null);
			boolean isFirstTime = true;
			// Any non-empty x_edit means the page is being redrawn after an edit. Only a request
			// without it is treated as the first display.
			if (x_edit != null && x_edit.length() > 0) {
				isFirstTime = false;
			}
			Logger.debug(CLASS_ID, " isFirstTime = " + isFirstTime, null);
			// Rows are ordered by filter_id, so ei in the row loop below numbers the stored
			// filters in id order.
			csmt = connection.prepareStatement("select filter_id, filter_name, expression, assigned_flag from  si_met_presentation_filters_v where metric_id=? and presentation_id=? and column_sequence=? and presentation_column_id=? order by filter_id");

			csmt.setString(1, getStringParameterValue("metricid"));
			csmt.setString(2, getStringParameterValue("presentation_id"));
			csmt.setString(3, getStringParameterValue("colseq"));
			csmt.setString(4, getStringParameterValue("presentation_column_id"));
			rs = csmt.executeQuery();
			int i = 0;
			int k = 0;
			Vector v = new Vector();
			Vector v1 = new Vector();
			int ka = 0, kr = 0;

			int pdi = 0;
			int ei = 0;
			int numFiltersInMemory = 0;
			int numFiltersInDB = 0;
			int lenFilter = 0;
			ArrayList listFiltersFromDB = new ArrayList();
			String paramsWithLen = "";

			// On first display, len counts only filters held in the request. On a redraw it counts
			// every filter already written into the tag, stored ones included, so it is kept in
			// lenFilter and split after the stored filters are counted.
			String[] tmpnumber = getStringParameterValues("len");
			if (tmpnumber != null) {
				if (isFirstTime) {
					numFiltersInMemory = Dashboardutil.getIntFromString(tmpnumber[0]);
				} else {
					lenFilter = Dashboardutil.getIntFromString(tmpnumber[0]);
				}
				// Copies each request filter into the tag at its own index. The name and
				// expression are UTF-8 URL-encoded, but the id is copied as sent. pdi ends at len,
				// which is where stored filters are appended on first display.
				for (i = 1; i <= Integer.parseInt(tmpnumber[0]); i++) {
					pdi = i;
					String[] tmpname = getStringParameterValues("x_filter_name" + (new Integer(i)).toString());
					String tmpreference = getStringParameterValue("x_expression" + (new Integer(i)).toString());
					String tmpfid = getStringParameterValue("x_filter_id" + (new Integer(i)).toString());
					paramsWithLen = paramsWithLen + "&x_filter_id" + (new Integer(i)).toString() + "=" + tmpfid;

					paramsWithLen = paramsWithLen + "&x_filter_name" + (new Integer(i)).toString() + "=" + HttpUtils.urlEncode(tmpname[0].getBytes("UTF-8"));
					paramsWithLen = paramsWithLen + "&x_expression" + (new Integer(i)).toString() + "=" + HttpUtils.urlEncode(tmpreference.getBytes("UTF-8"));
				}
			}

			// Every stored row is kept in listFiltersFromDB. Only on first display is it also
			// appended to the tag after the request filters. Example: len=2 and three stored rows
			// give tag indexes 1 and 2 from the request and 3, 4 and 5 from the database.
			while (rs.next()) {
				numFiltersInDB++;
				String name = rs.getString("filter_name");
				String namereference = rs.getString("expression");
				String tmpreference = rs.getString("filter_id");
				String assigned_flag = rs.getString("assigned_flag");
				HashMap listItem = new HashMap();
				listItem.put("filter_name", name);
				listItem.put("expression", namereference);
				listItem.put("filter_id", tmpreference);
				listItem.put("assigned_flag", assigned_flag);
				Logger.debug(CLASS_ID, "filter from DB, listItem: " + listItem, null);
				listFiltersFromDB.add(listItem);
				if (isFirstTime) {
					pdi++;
					paramsWithLen = paramsWithLen + "&x_filter_id" + (new Integer(pdi)).toString() + "=" + tmpreference;

					paramsWithLen = paramsWithLen + "&x_filter_name" + (new Integer(pdi)).toString() + "=" + HttpUtils.urlEncode(name.getBytes("UTF-8"));
					paramsWithLen = paramsWithLen + "&x_expression" + (new Integer(pdi)).toString() + "=" + HttpUtils.urlEncode(namereference.getBytes("UTF-8"));
				}
			} 

			// On a redraw the stored filters are already inside len, so they are subtracted out.
			// Example: len=5 with three stored rows gives 2 filters in memory, and the tag again
			// says len=5.
			if (!isFirstTime) {
				numFiltersInMemory = lenFilter - numFiltersInDB;
			}
			paramsWithLen = paramsWithLen + "&len=" + (numFiltersInMemory + numFiltersInDB);
			Logger.debug(CLASS_ID, "numFiltersInMemory = " + numFiltersInMemory + ", numFiltersInDB: " + numFiltersInDB, null);
			String[] path = getStringParameterValues("len");
			// Builds one row per stored filter. ei counts them from 1, and the same numbering is
			// reused to read the redrawn names below.
			for (int j = 0; j < listFiltersFromDB.size(); ++j) {
				HashMap filterInfo = new HashMap();
				HashMap listItem = (HashMap) listFiltersFromDB.get(j);
				String filter_name = listItem.get("filter_name").toString();
				String filter_ref = listItem.get("expression").toString();
				String filter_id = listItem.get("filter_id").toString();
				String assigned_flag = listItem.get("assigned_flag").toString();
                

				ei++;
				Logger.debug(CLASS_ID, "key is: FILTERS_" + filter_ref + getStringParameterValue("metricid") + "_PARAMS", null);		
				// The encoded parameter string is computed only when the session has no entry for
				// this expression and metric, so later renders reuse the first result.
				if (getSession().getValue("FILTERS_" + filter_ref + getStringParameterValue("metricid") + "_PARAMS") == null) {
						getSession().putValue("FILTERS_" + filter_ref + getStringParameterValue("metricid") + "_PARAMS", processhash(filter_id, connection));
				}
				filterInfo.put("x_num_edit", "" + ei);
				filterInfo.put(".tag", paramsWithLen);

				// On a redraw, the name and expression shown come from request position ei, not
				// from the database row.
				if (!isFirstTime) {
					filter_name = getStringParameterValue("x_filter_name" + ei);
					filter_ref = getStringParameterValue("x_expression" + ei);
				}

				filterInfo.put("x_metric_id", getStringParameterValue("metricid"));
				filterInfo.put("x_presentation_id", getStringParameterValue("presentation_id"));
				filterInfo.put("x_column_sequence", getStringParameterValue("colseq"));
				filterInfo.put("x_presentation_column_id", getStringParameterValue("presentation_column_id"));
				filterInfo.put("dashboardid", "" + getIntParameterValue("dashboardid", -1, 0));
				// Assigned filters become Remove rows and the rest become Add rows. Each kind is
				// numbered on its own, so the first of each gets checknamer1 or checknamea1.
				if (assigned_flag.equals("Y")) {
					kr++;
					filterInfo.put("flag", "Remove");
					filterInfo.put("checkbox", "checknamer" + (new Integer(kr)).toString());
				} else {
					ka++;
					filterInfo.put("flag", "Add");
					filterInfo.put("checkbox", "checknamea" + (new Integer(ka)).toString());
				}
				// validateFormData reads this id#name#expression value back from each checked
				// remove box.
				filterInfo.put("value", filter_id + "#" + filter_name + "#" + filter_ref);
				filterInfo.put("filter_name", filter_name);
				filterInfo.put("expression", filter_ref);
				
				if (assigned_flag.equals("Y")) {
					filterInfo.put("indicator", "r" + kr);
				} else {
					filterInfo.put("indicator", "a" + ka);
				}
				filterInfo.put("idvalue", filter_id);
				filterInfo.put("namevalue", filter_name);
				filterInfo.put("expvalue", filter_ref);
				triggerRowColor(filterInfo);
				v.add(filterInfo);
				// ka only changes on lines that also set k, so k always ends equal to the number
				// of Add rows.
				k = ka;
			} // end of for

			// On a redraw, any request filter whose id matches no stored filter becomes a new,
			// pre-checked Add row with id 0. Its ka and ei carry on after the stored rows, so
			// checkbox names never collide.
			if (!isFirstTime) {
				for (int counter = 1; counter <= numFiltersInMemory + numFiltersInDB; ++counter) {
					String[] new_name = getStringParameterValues("x_filter_name" + (new Integer(counter)).toString());
					String new_ref = getStringParameterValue("x_expression" + (new Integer(counter)).toString());
					// A missing or unreadable id defaults to -1, which matches no stored row
					// unless one has the id -1.
					long new_id = getLongParameterValue("x_filter_id" + (new Integer(counter)).toString(), -1L, 0);
					if (!isFilterExistInDB(listFiltersFromDB, new_id)) {
						HashMap filterInfo = new HashMap();
						ei++;
						ka++;
						filterInfo.put(".tag", paramsWithLen);
						filterInfo.put("x_num_edit", "" + ei);
						filterInfo.put("x_metric_id", getStringParameterValue("metricid"));
						filterInfo.put("x_presentation_id", getStringParameterValue("presentation_id"));
						filterInfo.put("x_column_sequence", getStringParameterValue("colseq"));
						filterInfo.put("x_presentation_column_id", getStringParameterValue("presentation_column_id"));
						filterInfo.put("dashboardid", "" + getIntParameterValue("dashboardid", -1, 0));
						filterInfo.put("flag", "Add");
						filterInfo.put("checkbox", "checknamea" + (new Integer(ka)).toString());
						filterInfo.put("checked", "checked");
						filterInfo.put("value", "0#" + new_name[0] + "#" + new_ref);
						filterInfo.put("filter_name", new_name[0]);
						filterInfo.put("expression", new_ref);
						filterInfo.put("indicator", "a" + ka);
						filterInfo.put("idvalue", "0");
						filterInfo.put("namevalue", new_name[0]);
						filterInfo.put("expvalue", new_ref);
						triggerRowColor(filterInfo);
						v1.add(filterInfo);
						k = ka;
					}
				}
			}

			sessionData.put(".tag", paramsWithLen);
			HashMap[] t1 = new HashMap[v.size()];
			v.copyInto(t1);
			sessionData.put("filter_list", t1);

			HashMap[] t2 = new HashMap[v1.size()];
			v1.copyInto(t2);
			sessionData.put("filter_list_edit", t2);

			// numberr and numbera tell the template how many checknamer and checknamea boxes
			// exist; validateFormData reads numberr back to loop over the remove boxes.
			sessionData.put("numberr", new Integer(kr).toString());
			sessionData.put("numbera", new Integer(k).toString());
		} catch (SQLException e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		} catch (UnsupportedEncodingException u) {
			Logger.error(CLASS_ID, "exception: " + u, u);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		} finally {
			// Runs even when the query or parameter handling fails, so the pooled connection is
			// always returned.
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs);
			returnConnection(connection);
		}

		return sessionData;
	}

	/**
	 * 
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
	 */
	HashMap validateFormData() {
		HashMap sessionData = getSessionData();
		// A submit_flag of produce only redraws the popup with the posted filters and changes
		// nothing in the database.
		if ("produce".equals(getStringParameterValue("submit_flag"))) {
			producePageData();
			return sessionData;
		}
		String result = null;
		boolean flag = true;
		boolean result_p = true;
		Writefilters w = new Writefilters();
		try {
			// Writefilters handles the same request first. A null result means success, while a
			// message or an exception stops the mapping cleanup.
			w.serve(req, resp, servlet);
			result = w.getresult();
			if (result == null)
				result_p = true;
			else
				result_p = false;
		} catch (Exception es) {
			result_p = false;
		}

		Connection conn = null;
		try {
			conn = getDefaultConnection("Filterassignpopup", false);
			if (result_p == true) {
				int dashboardId = getIntParameterValue("dashboardid", -1, 0);
				int presentationId = getIntParameterValue("x_presentation_id", -1, 0);
				
				// Only boxes the user left checked come back in the request, so a missing
				// checknamerN is skipped and numberr sets the upper bound.
				int numberOfRemoveCheckboxes = getIntParameterValue("numberr", 0, 0);
				//delete the mappings of all remove checkboxes which are still active
				for (int counter = 1; counter <= numberOfRemoveCheckboxes; ++counter) {
					String value_del = getStringParameterValue("checknamer" + counter);
					if (value_del != null) {
						Logger.debug("Filterassignpopup", "delet checkbox " + counter + " value111: " + value_del, null);
						// The value is read back as id#name#expression. The id ends at the first
						// '#' and the expression starts after the last one, so the name may be
						// empty or contain '#'. A malformed value throws, and the finally block
						// then rolls back whatever was deleted so far.
						int firstSep = value_del.indexOf('#');
						int lastSep = value_del.lastIndexOf('#');
						String filterId = value_del.substring(0, firstSep);
						String filterName = value_del.substring(firstSep + 1, lastSep);
						String expression = value_del.substring(lastSep + 1);
						// The result of each call is ANDed in, so one failed delete makes the
						// finally block roll back every delete from this request.
						flag &= processMappingTable(conn, dashboardId, presentationId, filterId, expression);
					}
				}
			} else {
				// This return happens inside the try, so the finally block still runs. flag is
				// still true there, so it commits before handing the connection back.
				sessionData.put("err_alert", "Error:" + result);
				Logger.debug(CLASS_ID, "Error:" + result, null);
				return sessionData;
			}

		} catch (Exception e) {
			Logger.debug("Filterassignpopup", "exception: " + e, e);
			flag = false;
			// flag is false at this point, so the finally block rolls back.
			return null;
		} finally {
			try {
				// The whole request is one transaction: commit when every mapping delete reported
				// success, roll back otherwise.
				if (flag)
				{
					Logger.debug("Filterassignpopup", "delete mapping table COMMITTED....", null);
					conn.commit();
				}
				else
				{
					Logger.debug("Filterassignpopup", "delete mapping table ROLLBACKED....", null);
					conn.rollback();
				}
			}catch(Exception e){
				Logger.debug("Filterassignpopup", "exception: " + e, e);
			}
			returnConnection(conn);
		}
		return null;
	}

	/**
	 * 
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
	 */
	String getTemplateName() {
		return "dashboard_filter_popup_template.htm";
	}

	/**
	 * 
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
	 */
	String getSubmitPage() {
		// The submit target carries the dashboard and presentation ids, each -1 when absent.
		return "Saacsm?dashboardid=" + getIntParameterValue("dashboardid", -1, 0) + "&pid=" + getIntParameterValue("x_presentation_id", -1, 0);
	}

	/**
	 * 
	 * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
	 */
	String getCancelPage() {
		// An empty cancel page is returned.
		return "";
	}
	/**
	 * Removes the dashboard parameter mappings tied to a filter's parameters, but only for
	 * parameters that no filter expression of the dashboard's presentations still uses. It returns
	 * true unless a delete reports failure; an exception is logged and the value gathered so far
	 * is returned.
	 */
	static boolean processMappingTable(Connection conn, int dashboardId, int presentationId, String filterId, String expression) {
		boolean flagTest = true;
		try{
			// Lists the expressions of every filter on any presentation of the dashboard. If the
			// removed filter's own row is still listed, its tokens match themselves and nothing is
			// deleted.
			String str = "SELECT EXPRESSION, FILTER_ID, FILTER_NAME" +
						 " FROM SI_PRESENTATION_FILTERS "+
						 " WHERE PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS " +
						 " WHERE DASHBOARD_ID = " + dashboardId + ")";
		
			Logger.debug("Filterassignpopup", "process mapping table sql: "+str,null);
			final ArrayList paramNames = new ArrayList();
			final ArrayList currentParams = new ArrayList();
			final Vector startPatterns = new Vector();
			final Vector stopPatterns  = new Vector();
			// Start and stop patterns are added in step, each ':' next to a ')' and then next to a
			// space, so a token begins at a colon and ends at either character.
			startPatterns.add(":");
			stopPatterns.add(")");
			startPatterns.add(":");
			stopPatterns.add(" ");
			//Getting parameter names from current filter expression 
			FilterSubstitutions.getAllTokenNames(new StringBuffer(expression), currentParams, startPatterns, stopPatterns);
			//Getting parameter names from other filter expressions which belongs to same dashboard.
			SQLHelper.executeQuery(conn, str,  new ResultHandler(){
				public void handle(java.sql.ResultSet rs) throws SQLException{
					while (rs.next()){
						String exp = rs.getString(1);
						String fId = rs.getString(2);
						ArrayList paramName = new ArrayList();
						FilterSubstitutions.getAllTokenNames(new StringBuffer(exp), paramName, startPatterns, stopPatterns);
						for (int i = 0; i < paramName.size(); i++){
							paramNames.add(paramName.get(i));
						}
					}
				}
			});
			Logger.debug("Filterassignpopup", "other param names size: "+paramNames.size(),null);
			Logger.debug("Filterassignpopup", "current param names size: "+currentParams.size(),null);
			for (int i = 0; i < currentParams.size(); i++){
				// A parameter still used by any listed expression keeps its mappings.
				if (!paramNames.contains(currentParams.get(i))){
					flagTest &= deleteMappingTable(conn, dashboardId, currentParams.get(i).toString());
				}
			}
		}catch(Exception e){
			Logger.debug("Filterassignpopup", "exception: " + e, e);
		}
		return flagTest;
	}
	
	/**
	 * Deletes the mappings whose child dashboard is the given id and whose parameter has the given
	 * name. flag starts true and is only replaced by the executeUpdate result, so an exception
	 * leaves it true.
	 */
	static boolean deleteMappingTable(Connection conn, int childDashboardId, String param){
		boolean flag = true;
		try{
			// The dashboard id is an int written straight into the SQL text. The name goes through
			// SQLHelper.stringQuote before it is placed between quotes.
			String sql = "DELETE FROM SI_CHART_DASH_PARAM_MAPPING " +
						 " WHERE CHILD_DASHBOARD_ID = " + childDashboardId +
						 " AND PARAMETER_NAME = '" + SQLHelper.stringQuote(param)+"'";
			Logger.debug("Filterassignpopup", "delete mapping table sql: "+sql, null);
			flag=SQLHelper.executeUpdate(conn, sql);
		}catch(Exception e){
			Logger.debug("Filterassignpopup", "exception: " + e, e);
		}
		return flag;
	}
	
	/**
	 * Deletes the mappings for one parent dashboard, presentation, input metric and column from
	 * both the dashboard and the report mapping tables, on the caller's connection and inside its
	 * transaction.
	 */
	static boolean deleteMappingTable(Connection conn, int parentDashboardId, int parentPresentationId, int inputMetricId, int inputColumnSeq){
		boolean flag = true;
		try{
			String dashMappingSql = "DELETE FROM SI_CHART_DASH_PARAM_MAPPING " +
							 " WHERE PARENT_DASHBOARD_ID = " + parentDashboardId +
							 " AND PARENT_PRESENTATION_ID = " + parentPresentationId + 
							 " AND INPUT_METRIC_ID = " + inputMetricId +
							 " AND INPUT_COLUMN_SEQ = " + inputColumnSeq;
			String reportMappingSql = "DELETE FROM SI_CHART_REPORT_PARAM_MAPPING " +
							 " WHERE PARENT_DASHBOARD_ID = " + parentDashboardId +
							 " AND PARENT_PRESENTATION_ID = " + parentPresentationId + 
							 " AND INPUT_METRIC_ID = " + inputMetricId +
							 " AND INPUT_COLUMN_SEQ = " + inputColumnSeq;
			Logger.debug("Filterassignpopup", "delete dash mapping table sql: "+dashMappingSql,null);
			flag = SQLHelper.executeUpdate(conn, dashMappingSql);
			Logger.debug("Filterassignpopup", "delete report mapping table sql: "+reportMappingSql,null);
			// The result is true only when both executeUpdate calls return true; an exception
			// after the first keeps that first result.
			flag &= SQLHelper.executeUpdate(conn, reportMappingSql);			
		}catch(Exception e){
			Logger.debug("Filterassignpopup", "exception: " + e, e);
		}
		return flag;
	}
	

	/**
	 * Linear search of the stored rows. Ids are compared as trimmed text against the decimal form
	 * of the long, so a stored " 42" matches 42.
	 */
	static boolean isFilterExistInDB(ArrayList listFiltersFromDB, long filter_id) {
		boolean result = false;
		for (int i = 0; i < listFiltersFromDB.size(); ++i) {
			HashMap listItem = new HashMap();
			listItem = (HashMap) listFiltersFromDB.get(i);
			String strId = listItem.get("filter_id").toString();
			strId = strId.trim();
			if (strId.equals("" + filter_id)) {
				result = true;
				break;
			}
		} // end of for	
		Logger.debug(CLASS_ID, "isFilterExistInDB returns: " + result + " for id=" + filter_id, null);
		return result;
	}
	
	public String processhash(String id, Connection conn) {
		HashMap hash = new HashMap();
		int n = hiddenArray(hash, id, conn);
		Logger.error(CLASS_ID, "Filtersedit-processhash- before len=..." + n, null);
		String type = "";
		String urlParam = "";
		if (n > 0) {
			urlParam = Bringparammetricpopup.replacewithencoded("\u00a2");
		}
		for (int i = 1; i <= n; i++) {

			// get name
			String tmpval = (String) hash.get(PARAM_NAME_ARRAY[0] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + tmpval;
			tmpval = "";
			// get type
			tmpval = (String) hash.get("x_parameters_type" + i);
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;
			type = tmpval;
			tmpval = "";
			// get default value
			tmpval = (String) hash.get(PARAM_NAME_ARRAY[1] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			// Only a type-2 parameter with a real default is passed through reconvert, and a
			// default it cannot parse becomes #* on the next check.
			if ((type != null) && (type.equals("2")) && (!tmpval.equals("#*"))) {
				tmpval = reconvert(tmpval);
			}
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;
			tmpval = "";

			// get metric name
			tmpval = (String) hash.get(PARAM_NAME_ARRAY[2] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;
			tmpval = "";
			// get display column
			tmpval = (String) hash.get(PARAM_NAME_ARRAY[7] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;
			tmpval = "";
			// get column name
			tmpval = (String) hash.get(PARAM_NAME_ARRAY[3] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;
			tmpval = "";
			// get drop down
			tmpval = (String) hash.get(PARAM_NAME_ARRAY[4] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;
			tmpval = "";
			// get description
			tmpval = (String) hash.get(PARAM_NAME_ARRAY[5] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;
			tmpval = "";
			// get mandatory
			tmpval = (String) hash.get(PARAM_NAME_ARRAY[6] + i);
			if ((tmpval == null) || (tmpval.equals("")))
				tmpval = "#*";
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a3");
			urlParam = urlParam + tmpval;

			// append new line separator
			urlParam = urlParam + Bringparammetricpopup.replacewithencoded("\u00a2");
			Logger.error(CLASS_ID, "Filtersedit-processhash- ..." + urlParam, null);
		}
		return urlParam;
	}

	/**
	 * Fills hash with one numbered group of keys per parameter row of the filter, starting at 1 in
	 * parameter_seq order, and returns how many rows were read. processhash reads back up to that
	 * count.
	 */
	public int hiddenArray(HashMap hash, String filterId, Connection conn) {
		ResultSet rs = null;
		PreparedStatement csmt = null;

		// filterId is placed into the SQL text as it is, so it must be a numeric id string.
		String str = "select  PARAMETER_SEQ ,PARAMETER_NAME, PARAMETER_TYPE, DEFAULT_VALUE,  SOURCE_METRIC_ID, SOURCE_METRIC_SEQ ,DROP_DOWN, PARAMETER_DESC, PARAMETER_MANDATORY, SOURCE_DISPLAY_SEQ " + "from  si_filter_parameters  " + "where filter_id=" + filterId + " order by parameter_seq";
		int k = 0;
		try {
			csmt = conn.prepareStatement(str);
			rs = csmt.executeQuery();
			while (rs.next()) {
				k++;
				Logger.error(CLASS_ID, "Filtersedit-hiddenarray- ..." + rs.getString("PARAMETER_NAME"), null);

				hash.put("x_parameters_name" + k, rs.getString("PARAMETER_NAME"));
				hash.put("x_parameters_value" + k, rs.getString("DEFAULT_VALUE"));
				hash.put("x_parameters_drop" + k, rs.getString("DROP_DOWN"));
				// Each row runs further lookups on the same connection while this result set is
				// still open.
				hash.put("x_param_metric_name" + k, getMetric(conn, rs.getLong("SOURCE_METRIC_ID")));
				hash.put("x_param_column_name" + k, getColumn(conn, rs.getInt("SOURCE_METRIC_SEQ"), rs.getLong("SOURCE_METRIC_ID")));
				hash.put("x_parameters_type" + k, rs.getString("PARAMETER_TYPE"));
				hash.put("x_param_desc" + k, rs.getString("PARAMETER_DESC"));
				hash.put("x_param_mandatory" + k, rs.getString("PARAMETER_MANDATORY"));
				hash.put("x_param_display_column_name" + k, getColumn(conn, rs.getInt("SOURCE_DISPLAY_SEQ"), rs.getLong("SOURCE_METRIC_ID")));
			}
		} catch (SQLException e) {
			// On error the exception is stored under err_alert, and the rows read so far are still
			// counted in the return value.
			hash.put("err_alert", e);
		} catch (Exception e) {
			hash.put("err_alert", e);
		} finally {
			SQLHelper.closeStatement(csmt);
			SQLHelper.closeResultSet(rs);
		}
		return k;
	}

	/**
	 * Turns a stored default date into MMM-dd-yyyy text. sysdate in three spellings is kept as
	 * lower-case sysdate, and anything FieldCoder.DATEDEFORMAT cannot parse gives null.
	 */
	public String reconvert(String x) {
		String returnValue = null;
		if (("sysdate".equals(x)) || ("SYSDATE".equals(x)) || ("Sysdate".equals(x))) {
			returnValue = "sysdate";
		} else {
			try {
				// Parsing locks on the shared FieldCoder.DATEDEFORMAT, so concurrent calls take
				// turns on that formatter.
				synchronized (FieldCoder.DATEDEFORMAT) {
					java.util.Date parsedDate = FieldCoder.DATEDEFORMAT.parse(x);
					returnValue = CSV_DATE_FORMAT.format(parsedDate);
				}

			} catch (Exception e1) {
				returnValue = null;
			}
		}
		return returnValue;
	}

	/**
	 * Single-row lookup of a metric's name. It returns null when no row is found or the name is
	 * empty; checked SQL exceptions pass through sneakyRethrow unchanged.
	 */
	public String getMetric(Connection conn, long id) {
		try {
			final StringBuffer out = new StringBuffer();
			SQLHelper.executeQuery(conn, "SELECT METRIC_NAME " + "FROM SI_METRICS " + "WHERE METRIC_ID = " + id, new ResultHandler() {
				public void handle(java.sql.ResultSet rs) throws SQLException {
					if (rs.next()) {
						// StringBuffer.append writes a SQL NULL name as the text null.
						out.append(rs.getString(1));
					}
				}
			});
			if (out.length() > 0) {
				return "" + out;
			} else {
				return null;
			}
		} catch (Throwable undeclared) {
			throw sneakyRethrow(undeclared);
		}
	}

	/**
	 * Looks up a column's user name by column sequence within one metric, returning null when no
	 * row is found or the name is empty.
	 */
	public String getColumn(Connection conn, int id, long metric_id) {
		try {
			final StringBuffer out = new StringBuffer();

			SQLHelper.executeQuery(conn, "SELECT USER_COLUMN_NAME " + "FROM SI_METRIC_COLUMNS " + "WHERE COLUMN_SEQUENCE = " + id + " and metric_id=" + metric_id, new ResultHandler() {
				public void handle(java.sql.ResultSet rs) throws SQLException {
					if (rs.next()) {
						out.append(rs.getString(1));
					}
				}
			});
			if (out.length() > 0) {
				return "" + out;
			} else {
				return null;
			}
		} catch (Throwable undeclared) {
			throw sneakyRethrow(undeclared);
		}
	}

	// rethrows any throwable, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// The cast is erased and never checked, so the original throwable propagates as is.
		// Callers write throw in front of the call only to satisfy the compiler, since this method
		// never returns.
		throw (T) thrown;
	}

	/**
	 * Key prefixes shared by hiddenArray and processhash; each is joined with a 1-based parameter
	 * number, such as x_param_desc3.
	 */
	private String[] PARAM_NAME_ARRAY = { "x_parameters_name", "x_parameters_value", "x_param_metric_name", "x_param_column_name", "x_parameters_drop", "x_param_desc", "x_param_mandatory", "x_param_display_column_name" };
	/**
	 * One static formatter shared by every instance; it gives a three-letter English month, a
	 * two-digit day and a four-digit year, joined by hyphens.
	 */
	public static final SimpleDateFormat CSV_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);
	/**
	 * Source tag passed to every Logger call in this class.
	 */
	public static String CLASS_ID = "Filterassignpopup";
}
