/*
 * Helper routines for dashboard chart filtering: filter lists kept in the HTTP session, ":x"/":y"
 * placeholder substitution in filter SQL, x-axis discovery from charts, and database reads and
 * stored-procedure calls for dashboard views and filters. Each filter is a HashMap in an ArrayList
 * stored under "filter_<pid>", keyed by "filter_name", "filter_expression", "label_name",
 * "apply_flag" and "one_time_filter". The session helpers read that list, change it in place and
 * put it back. The x-axis helpers walk the dashboard's rows-by-columns grid from getNumOfCharts
 * and read axis 0 of each chart that Dashboardservletchart returns.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.klg.jclass.chart.JCAxis;
import com.klg.jclass.chart.JCAxisTitle;
import com.klg.jclass.schart.JCServerChart;
import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Dimension;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

public class Filterchartutil {

	/**
	 * Tag passed as the first argument of every Logger call in this class.
	 */
	static final String CLASS_ID = "Filterchartutil";

	/**
	 * Maps an operation type and view ids to the page prefix a caller submits to. Each result ends
	 * in "?" or "&", so query parameters can be appended directly. Example: optype "parentwindow"
	 * with dvid 0 gives "Submitdashview?", and with dvid 7 gives "Submitdv?". Any unrecognised
	 * optype takes the same branch as "display". A null optype throws NullPointerException.
	 */
	static String getSubmitPanelPage(String optype, int dvid, int dashboardId) {

		String lpage = "";

		if (optype.equalsIgnoreCase("display")) {

			if (dvid > 0) {

				lpage = "Filterdatadisplay?";
			}

			else

			{
				lpage = "Filterdatadisplaydashview?";
			}
		}

		else if (optype.equalsIgnoreCase("yaxis")) {

			lpage = "Filterdatayaxis?";

		}

		else if (optype.equalsIgnoreCase("xaxis")) {

			lpage = "Filterdataxaxis?init=1&";

		}

		else if (optype.equalsIgnoreCase("parentwindow")) {

			if (dvid <= 0) {

				lpage = "Submitdashview?";
			} else {

				lpage = "Submitdv?";

			}
		}

		else if (dvid > 0) {

			lpage = "Filterdatadisplay?";
		}

		else

		{
			lpage = "Filterdatadisplaydashview?";
		}

		return lpage;

	}

	/**
	 * Removes cached per-chart session entries whose names contain one of the suffixes below. A
	 * negative dashb removes every such entry. Otherwise the key must also contain dashb + "_",
	 * and either pid is negative or the key contains "_" + pid + "_". Example: key "5_2_query"
	 * with dashb 5 and pid 2 has "_query" at 3, "5_" at 0 and "_2_" at 1, so it is removed.
	 * Exceptions are logged, not rethrown.
	 */
	static void clearnDashSessionValues(HttpSession lsession, int pid, int dashb) {

		Logger.debug(CLASS_ID, "clear session values related to dashbaord id: " + dashb, null);

		try {

			String[] sessionkeyarray = { "_row", "_chart", "_legend",
					"_proccapdetails", "_query", "_prop" };

			String[] valuenames = lsession.getValueNames();

			if (valuenames == null)
				return;

			String lkey = null;

			for (int i = 0; i < valuenames.length; i++) {

				lkey = valuenames[i];

				for (int j = 0; j < sessionkeyarray.length; j++) {

					// The check is "> 0", not ">= 0", so a key that starts with the suffix is
					// never matched.
					if (lkey.indexOf(sessionkeyarray[j]) > 0) {

						if (dashb < 0) {

							Logger.debug(CLASS_ID, "key: " + lkey
									+ " has been removed from session....", null);

							lsession.removeValue(lkey);
						} else {

							if (lkey.indexOf(dashb + "_") >= 0) {

								if ((pid < 0)
										|| (lkey.indexOf("_" + pid + "_") >= 0)) {

									Logger
											.debug(
													CLASS_ID,
													"key: "
															+ lkey
															+ " has been removed from session....",
													null);

									lsession.removeValue(lkey);

								}

							}

						}

					}

				}

			}
		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

	}

	/**
	 * Upper-cases the first character and lower-cases the rest, for example "hELLO" becomes
	 * "Hello". Null and empty input are returned unchanged.
	 */
	static String upperFirstChar(String inStr) {

		StringBuffer lsb = new StringBuffer();

		if ((inStr == null) || (inStr.length() == 0)) {

			return inStr;
		}

		if (inStr.length() == 1) {

			lsb.append(inStr.toUpperCase());
		}

		else

		{
			lsb.append(inStr.substring(0, 1).toUpperCase());

			lsb.append(inStr.substring(1, inStr.length()).toLowerCase());

		}

		return new String(lsb);

	}

	/**
	 * Returns the ArrayList stored in the session for this pid, which is the same object the
	 * session holds, so callers that change it change the session copy too. When nothing is
	 * stored, a new empty list is returned but not stored.
	 */
	static ArrayList getFilterListFromSession(HttpSession lsession, int pid) {

		ArrayList itemlist = new ArrayList();

		String keyvalue = getFilterKeyStr(pid);

		if (lsession.getValue(keyvalue) != null)

		{
			itemlist = (ArrayList) lsession.getValue(keyvalue);

		}

		Logger.debug(CLASS_ID, "get from memory for pid: " + pid
				+ ", filter list size: " + itemlist.size(), null);

		return itemlist;

	}

	/**
	 * Stores the list under "filter_<pid>", replacing any earlier list. A null lfilters throws
	 * NullPointerException at the size() call in the log line.
	 */
	static void saveFilterListToSession(HttpSession lsession, ArrayList lfilters,
			int pid) {

		Logger.debug(CLASS_ID, "save to memory for pid: " + pid
				+ ", filter list size: " + lfilters.size(), null);

		lsession.putValue(getFilterKeyStr(pid), lfilters);

	}

	static void removeAllFiltersFromSession(HttpSession lsession, int pid) {

		String keyvalue = getFilterKeyStr(pid);

		if (lsession.getValue(keyvalue) != null) {

			lsession.removeValue(keyvalue);

		}

		Logger.debug(CLASS_ID, "remove all filters from memory for pid: " + pid,
				null);

	}

	/**
	 * Session key shared by every filter-list helper, for example pid 3 gives "filter_3" and pid
	 * -1 gives "filter_-1".
	 */
	static String getFilterKeyStr(int pid) {

		return "filter_" + pid;

	}

	/**
	 * Builds a SQL fragment by appending " AND " plus each filter expression, after
	 * normalizeExpression, with ":y" replaced by colY and ":x" by colX. Filters that use ":x" are
	 * kept only if their label_name equals xLabel, ignoring case. Example: ":y > 10" with colY
	 * "SALES" gives " AND SALES > 10". Any exception, such as a missing "filter_expression" key,
	 * discards the whole result and returns "".
	 */
	static String replaceDataFilters(ArrayList filterlist, String colX,
			String colY, String xLabel) {

		StringBuffer filtersbf = new StringBuffer();

		try

		{
			Logger.debug(CLASS_ID,
					"before filter replace, colX, colY, xLabel: " + colX + ", "
							+ colY + ", " + xLabel, null);

			Logger.debug(CLASS_ID, "before filter replace, filters: ", null);

			for (int i = 0; i < filterlist.size(); i++) {

				HashMap fSingle = (HashMap) filterlist.get(i);

				String filterexp = fSingle.get("filter_expression").toString();

				filterexp = normalizeExpression(filterexp);

				String flabel = (fSingle.get("label_name") != null) ? fSingle
						.get("label_name").toString() : "";

				// do not include the filters for different x label

				if ((filterexp.indexOf(":x") >= 0)

						&& !flabel.equalsIgnoreCase(xLabel))

				{ // label not match

					Logger.debug(CLASS_ID, "label not match. filter: "
							+ filterexp + " will be skipped.", null);

					continue;

				}

				filtersbf.append(" AND ");

				// The scan stops one short of the end so charAt(m + 1) stays in range; m++ skips
				// the placeholder letter after it has been replaced.
				for (int m = 0; m < (filterexp.length() - 1); m++) {

					if ((filterexp.charAt(m) == ':')

							&& (filterexp.charAt(m + 1) == 'y'))

					{
						filtersbf.append(colY);

						m++;

					}

					else if ((filterexp.charAt(m) == ':')

							&& (filterexp.charAt(m + 1) == 'x'))

					{
						filtersbf.append(colX);

						m++;

					}

					else

					{
						filtersbf.append(filterexp.charAt(m));

					}

				}

				// Appends the final character, which the loop never reaches. An empty expression
				// throws here, which empties the result.
				filtersbf.append(filterexp.charAt(filterexp.length() - 1));

			}

		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

			filtersbf = new StringBuffer();

		}

		Logger.debug(CLASS_ID, "replaceDataFilters() returns: " + filtersbf,
				null);

		return new String(filtersbf);

	}

	/**
	 * Rewrites each quoted value list running from a single quote up to the next "')" by passing
	 * its inside through quoteValues and wrapping it again. Expressions containing "to_date('"
	 * after position 0, or with no quote after position 0, are returned unchanged. Example: "c in
	 * ('a','b')" becomes "c in ('" + quoted a + "','" + quoted b + "')". On exception the partly
	 * built text is returned.
	 */
	static String normalizeExpression(String origExp) {

		StringBuffer newExp = new StringBuffer();

		Logger.debug(CLASS_ID, "before normalizeExpression() origExp: "
				+ origExp, null);

		try

		{
			int isDateCol = 0;

			if (origExp.indexOf("to_date('") > 0) {

				isDateCol = 1;

			}

			if ((origExp.indexOf("'") > 0) && (isDateCol == 0))

			{
				int indStart = 0;

				String endStr = "')";

				while (indStart < origExp.length()) {

					System.out.println("j: " + indStart);

					int startIndex = origExp.indexOf("'", indStart);

					System.out.println("startIndex: " + startIndex);

					// No further quote exists, so the remaining text is copied one character per
					// iteration until the end.
					if (startIndex < 0) {

						newExp.append(origExp.charAt(indStart));

						indStart++;

						continue;

					}

					int endIndex = origExp.indexOf(endStr, startIndex);

					System.out.println("endindex: " + endIndex);

					// A quote with no closing "')" leaves the rest of the expression copied
					// verbatim.
					if (endIndex < 0) {

						newExp.append(origExp.substring(indStart));

						break;

					}

					String pureData = origExp.substring(startIndex + 1,
							endIndex);

					Logger
							.debug(CLASS_ID, "startIndex: " + startIndex
									+ ", endIndex: " + endIndex + ", pure: "
									+ pureData, null);

					newExp.append(origExp.substring(indStart, startIndex + 1)
							+ quoteValues(pureData) + endStr);

					// Resumes the scan just past the closing "')" so the same list is not
					// processed twice.
					indStart = endIndex + endStr.length();

				}

			}

			else {

				newExp = new StringBuffer(origExp);

			}

		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger
				.debug(CLASS_ID, "after normalizeExpression() returns: "
						+ newExp, null);

		return new String(newExp);

	}

	/**
	 * Splits a list body on separators made of a quote, a comma and a quote, with optional
	 * whitespace between them. It applies SQLHelper.stringQuote to each piece and keeps the
	 * separators as they were. Example: "a' , 'b" yields quote("a") + "' , '" + quote("b"). Text
	 * without separators is quoted as a single piece.
	 */
	private static String quoteValues(String pureData) {

		Matcher sep = Pattern.compile("'\\s*,\\s*'").matcher(pureData);

		StringBuffer quoted = new StringBuffer();

		int from = 0;

		while (sep.find()) {

			quoted.append(SQLHelper.stringQuote(pureData.substring(from, sep.start())));

			quoted.append(sep.group());

			from = sep.end();

		}

		quoted.append(SQLHelper.stringQuote(pureData.substring(from)));

		return new String(quoted);

	}

	/**
	 * Logs the list size and passes each element to debugHashMap. An element that is not a HashMap
	 * raises a ClassCastException, which is logged.
	 */
	static void debugArrayList(ArrayList itemlist) {

		try

		{
			Logger.debug(CLASS_ID, "debugArrayList(), itemList.size(): "
					+ itemlist.size(), null);

			for (int i = 0; i < itemlist.size(); i++) {

				HashMap lhash = (HashMap) itemlist.get(i);

				debugHashMap(lhash);

			}

		} catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

	}

	static void debugHashMap(HashMap lhash) {

	}

	@SneakyThrows
	static Dimension getNumOfCharts(final int did, Connection con,
			String userId) {

		final Dimension size = new Dimension();

		String sql = "SELECT SI_DASHBOARDS.DASHBOARD_ROWS, "
				+ "SI_DASHBOARDS.DASHBOARD_COLUMNS "
				+ "FROM SI_DASHBOARDS, SI_USER_DASHBOARDS WHERE  "
				+ "SI_USER_DASHBOARDS.DASHBOARD_ID=SI_DASHBOARDS.DASHBOARD_ID  "
				+ "AND SI_USER_DASHBOARDS.USER_ID=?"
				+ " AND SI_DASHBOARDS.DASHBOARD_ID=?";

		Logger.debug(CLASS_ID, "get number of charts sql: " + sql
				+ ", userId: " + userId + ", did: " + did, null);

		PreparedStatement ps = con.prepareStatement(sql);

		try {

			ps.setString(1, userId);

			ps.setInt(2, did);

			ResultSet rs = ps.executeQuery();

			try {

				if (rs.next()) {
					size.height = rs.getInt(1);

					size.width = rs.getInt(2);

				}

				else {

					size.height = 0;

					size.width = 0;

				}

			} finally {

				rs.close();

			}

		} finally {

			ps.close();

		}

		return size;

	}

	/**
	 * Collects one {"label","type"} map per distinct, non-empty x-axis title, with titles
	 * lower-cased, across the dashboard's charts in row-major order. A pid of zero or more
	 * restricts the scan to the chart at that grid index. Positions with no chart in the session
	 * are skipped.
	 */
	static ArrayList getAllXLabelTypes(Connection con, HttpSession session,
			int did, int pid, String userId) {

		Dimension size = getNumOfCharts(did, con, userId);

		ArrayList retList = new ArrayList();

		Vector checkVector = new Vector();

		for (int j = 0; j < size.height; ++j) {

			for (int k = 0; k < size.width; k++) {

				// Row-major grid index. Example: with 3 columns, the chart at row 1, column 2 is
				// index 2 + 3 * 1 = 5.
				int index = k + size.width * j;

				if ((pid >= 0) && (index != pid))

					continue;

				JCServerChart noutChart = Dashboardservletchart.getServletChart(
						session, did, index);

				if (noutChart == null)

					continue;

				noutChart.getDataView(0);

				JCAxis xaxis = noutChart.getChartArea().getXAxis(0);

				JCAxisTitle lxtitle = xaxis.getTitle();

				String fieldStr = (lxtitle.getText() != null) ? lxtitle
						.getText().toLowerCase() : "";

				// Annotation method 0 maps to NUMBER and 2 to DATE; 3 and every other value stay
				// STRING.
				int xFieldType = xaxis.getAnnotationMethod();

				String xTypeStr = "STRING";

				if (xFieldType == 0)

					xTypeStr = "NUMBER";

				else if (xFieldType == 3)

					xTypeStr = "STRING";

				else if (xFieldType == 2)

					xTypeStr = "DATE";

				Logger.debug(CLASS_ID, "xType: " + xTypeStr, null);

				// checkVector keeps labels unique, so the first chart that carries a title decides
				// its type.
				if (checkVector.contains(fieldStr) || (fieldStr == null)
						|| (fieldStr.length() <= 0))

					continue;

				HashMap labelvaluehash = new HashMap();

				labelvaluehash.put("label", fieldStr);

				labelvaluehash.put("type", xTypeStr);

				retList.add(labelvaluehash);

				checkVector.addElement(fieldStr);

			}

		}

		return retList;

	}

	/**
	 * Returns the labels in list order, so index i lines up with
	 * getAllXTypes(xtypeList).elementAt(i). A map without "label" throws NullPointerException.
	 */
	static Vector getAllXLabels(ArrayList xtypeList) {

		Vector retVector = new Vector();

		for (int i = 0; i < xtypeList.size(); i++) {

			HashMap lhash = (HashMap) xtypeList.get(i);

			retVector.addElement(lhash.get("label").toString());

		}

		return retVector;

	}

	/**
	 * Returns the types, parallel to getAllXLabels. A map without "type" throws
	 * NullPointerException.
	 */
	static Vector getAllXTypes(ArrayList xtypeList) {

		Vector retVector = new Vector();

		for (int i = 0; i < xtypeList.size(); i++) {

			HashMap lhash = (HashMap) xtypeList.get(i);

			retVector.addElement(lhash.get("type").toString());

		}

		return retVector;

	}

	/**
	 * Rebuilds the label list from the charts and returns the label at itemforLabel, or "" when
	 * the index is out of range or the lookup fails.
	 */
	static String getOneXLabel(Connection con, HttpSession session, int did,
			int pid, String userId, int itemforLabel) {

		String xlabelStr = "";

		try

		{
			ArrayList xlabellist = getAllXLabelTypes(con, session, did, pid,
					userId);

			Vector xLabelTypes = getAllXLabels(xlabellist);

			if ((itemforLabel >= 0) && (itemforLabel < xLabelTypes.size()))

				xlabelStr = xLabelTypes.elementAt(itemforLabel).toString();

		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "getOneXLabel() returns: " + xlabelStr, null);

		return xlabelStr;

	}

	/**
	 * Returns the element at itemforLabel, or "" for a negative or too-large index.
	 */
	static String getOneXLabel(Vector xLabelTypes, int itemforLabel) {

		String xlabelStr = "";

		try

		{

			if ((itemforLabel >= 0) && (itemforLabel < xLabelTypes.size()))

				xlabelStr = xLabelTypes.elementAt(itemforLabel).toString();

		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "getOneXLabel() returns: " + xlabelStr, null);

		return xlabelStr;

	}

	/**
	 * Same bounds rule as getOneXLabel, applied to a type vector built by getAllXTypes.
	 */
	static String getOneXType(Vector xTypes, int itemforLabel) {

		String retType = "";

		try

		{

			if ((itemforLabel >= 0) && (itemforLabel < xTypes.size()))

				retType = xTypes.elementAt(itemforLabel).toString();

		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "getOneXType() returns: " + retType, null);

		return retType;

	}

	/**
	 * Gathers the distinct x values, in first-seen order, from every chart whose x-axis title
	 * equals xLabel, ignoring case. For each such chart it reruns the SQL strings cached in the
	 * session under "<did>_<index>_query" and reads column 1. The caller supplies size, usually
	 * from getNumOfCharts. clobDataType gets "true" appended once for each query whose first
	 * column is a CLOB, so it can hold the text repeated.
	 */
	@SneakyThrows
	static Vector getAllXValues(Dimension size, HttpSession session,
			Connection con, final int did, int pid, String xLabel, final long maxClobSize,
			final StringBuffer clobDataType) {

		final Vector retList = new Vector();

		for (int j = 0; j < size.height; j++) {

			for (int k = 0; k < size.width; k++) {

				int index = k + size.width * j;

				if ((pid >= 0) && (index != pid))

					continue;

				JCServerChart noutChart = Dashboardservletchart.getServletChart(
						session, did, index);

				if (noutChart == null)

					continue;

				JCAxis xaxis = noutChart.getChartArea().getXAxis(0);

				JCAxisTitle lxtitle = xaxis.getTitle();

				String xLabel2 = lxtitle.getText();

				Logger.debug(CLASS_ID, "cur chart xLabel: " + xLabel2, null);

				if ((xLabel2 == null) || !xLabel2.equalsIgnoreCase(xLabel))

					continue;

				// Same key layout that clearnDashSessionValues matches with its "_query" suffix
				// and "_<pid>_" test.
				String sqlKey = did + "_" + index + "_query";

				ArrayList queryList = new ArrayList();

				if (session.getValue(sqlKey) != null) {

					queryList = (ArrayList) session.getValue(sqlKey);

				}

				for (int i = 0; i < queryList.size(); i++) {

					final String sql = (queryList.get(i) != null) ? queryList
							.get(i).toString() : "";

					Logger.debug(CLASS_ID,
							"to retrieve original chart data, query: " + sql,
							null);

					SQLHelper.executeQuery(con, sql, new ResultHandler() {

						public void handle(ResultSet rs) throws SQLException {

							DateConverter dateconv = DateConvFactory
									.getInstance("CHART_FILTER_DATE_FORMAT");

							int lDType = rs.getMetaData().getColumnType(1);

							Logger.debug(CLASS_ID, "x type: " + lDType, null);

							if (lDType == Types.CLOB) {

								clobDataType.append("true");
							}

							while (rs.next())

							{
								String tempDate = "";

								// Dates and timestamps are formatted with the
								// CHART_FILTER_DATE_FORMAT converter. CLOBs are read up to
								// maxClobSize; other types are read with getString.
								if ((lDType == Types.DATE)
										|| (lDType == Types.TIMESTAMP))

									tempDate = dateconv.dateToString(rs
											.getTimestamp(1));

								else if (lDType == Types.CLOB) {

									tempDate = SQLHelper.putCLOBInString(rs
											.getClob(1), maxClobSize);

								}

								else

								{
									tempDate = rs.getString(1);

								}

								// Nulls and empty strings are dropped; contains() keeps the vector
								// free of duplicates.
								if ((tempDate != null)

										&& (tempDate.length() > 0)

										&& !(retList.contains(tempDate)))

								{
									retList.addElement(tempDate);

								}

							}

						}

					});

				}

			}

		}

		return retList;

	}

	/**
	 * Deletes every filter whose name and expression both equal the arguments, then writes the
	 * list back to the session. Null arguments or maps missing either key throw
	 * NullPointerException, which is not caught here.
	 */
	static void removeFilterFromMemory(HttpSession session, int pid,
			String filterName, String filterExp) {

		ArrayList filterList = Filterchartutil.getFilterListFromSession(
				session, pid);

		Logger.debug(CLASS_ID, "before remove matched filter:", null);

		for (int i = 0; i< filterList.size(); i++){

			HashMap fHash = (HashMap) filterList.get(i);

			String fName = fHash.get("filter_name").toString();

			String fExp = fHash.get("filter_expression").toString();

			if(filterName.equals(fName) && fExp.equals(filterExp)){

				filterList.remove(i);

				// Steps back after a removal because the next element has shifted into slot i and
				// must still be checked.
				i--;

			}

		}

		Logger.debug(CLASS_ID, "after remove matched filter:", null);

		// update session variable for filter list

		Filterchartutil.saveFilterListToSession(session, filterList, pid);

	}

	/**
	 * Sets "apply_flag" on every filter whose name and expression match, then saves the list.
	 * set(i, fHash) stores the same map that was already there.
	 */
	static void updateFilterFromMemory(HttpSession session, int pid,
			String filterName, String filterExp, String apply_flag) {

		ArrayList filterList = Filterchartutil.getFilterListFromSession(
				session, pid);

		Logger.debug(CLASS_ID, "before update matched filter:", null);

		for (int i = 0; i< filterList.size(); i++){

			HashMap fHash = (HashMap) filterList.get(i);

			String fName = fHash.get("filter_name").toString();

			String fExp = fHash.get("filter_expression").toString();

			if(filterName.equals(fName) && fExp.equals(filterExp)){

				fHash.put("apply_flag", apply_flag);

				filterList.set(i, fHash);
			}

		}

		Logger.debug(CLASS_ID, "after update matched filter:", null);

		// update session variable for filter list

		Filterchartutil.saveFilterListToSession(session, filterList, pid);

	}

	/**
	 * Removes every filter whose "one_time_filter" flag equals isOneTimerFlag, ignoring case. A
	 * missing flag counts as "N", so passing "Y" clears one-time filters and "N" clears all the
	 * others.
	 */
	static void clearOneTimerOrNonOneTimeFilter(HttpSession session, int pid,
			String isOneTimerFlag) {

		ArrayList filterList = Filterchartutil.getFilterListFromSession(
				session, pid);

		Logger.debug(CLASS_ID, "before clear one timer filters:", null);

		for (int i = 0; i < filterList.size(); i++){

			HashMap fHash = (HashMap) filterList.get(i);

			String curIsOneTimerFlag = (fHash.get("one_time_filter") != null) ? fHash.get("one_time_filter").toString()
					: "N";

			if(curIsOneTimerFlag.equalsIgnoreCase(isOneTimerFlag)){

				filterList.remove(i);

				i--;

			}

		}

		// update session variable for filter list

		Filterchartutil.saveFilterListToSession(session, filterList, pid);

		Logger.debug(CLASS_ID, "after clear one timer filters:", null);

	}

	/**
	 * Returns a new list holding the same map objects as the session list, for filters whose flag
	 * matches, with a missing flag treated as "N". The session list itself is not changed.
	 */
	static ArrayList getOneTimerorNonOneTimeFilters(HttpSession session,	int pid, String isOneTimerFlag) {
		ArrayList retFilterList = new ArrayList();

		ArrayList filterList = Filterchartutil.getFilterListFromSession(
				session, pid);

		Logger.debug(CLASS_ID, "all filters in memory:", null);

		for (int i = 0; i < filterList.size(); i++){

			HashMap fHash = (HashMap) filterList.get(i);

			String curIsOneTimerFlag = (fHash.get("one_time_filter") != null) ? fHash.get("one_time_filter").toString()
					: "N";

			if(curIsOneTimerFlag.equalsIgnoreCase(isOneTimerFlag)){

				retFilterList.add(fHash);
			}

		}

		Logger.debug(CLASS_ID, "one timer/non-one time filters:", null);

		return retFilterList;
	}

	/**
	 * Describes the values a filter lets through. An expression with ":y" comes back with each
	 * ":y" shortened to "y", for example ":y > 5" gives "y > 5". Otherwise an ":x" expression is
	 * passed to Filterdataxaxis, and the values isIncluded accepts are joined with ", ". An
	 * expression with neither placeholder, or an exception, yields "".
	 */
	static String getIncludedValues(String origExp){

		StringBuffer newExpBf = new StringBuffer();

		if((origExp == null) || (origExp.length() == 0))
			return "";

		try

		{

			if (origExp.indexOf(":y") >= 0) {

				for (int m = 0; m < (origExp.length() - 1); m++) {

					if ((origExp.charAt(m) == ':')

							&& (origExp.charAt(m + 1) == 'y'))

					{
						newExpBf.append(origExp.charAt(m + 1));

						m++;

					}

					else

					{
						newExpBf.append(origExp.charAt(m));

					}

				}

				newExpBf.append(origExp.charAt(origExp.length() - 1));
			}
			else if (origExp.indexOf(":x") >= 0) {

				String dateOrStr = "STRING";

				boolean isClobCol = false;

				// Checked with "> 0", so "to_date" or "dbms_lob.instr" at position 0 does not
				// switch the mode.
				if (origExp.indexOf("to_date") > 0) {

					dateOrStr = "DATE";

				}

				if (origExp.indexOf("dbms_lob.instr") > 0) {

					isClobCol = true;

				}

				ArrayList xValuesArray = Filterdataxaxis.getXValuesFromExp(origExp, dateOrStr);

				int includedIndex = 0;

				for (int j = 0; j < xValuesArray.size(); j++){

					HashMap filterHash = (HashMap)xValuesArray.get(j);

					String curVal = (filterHash.get("value") != null) ? filterHash.get("value").toString(): "";

					// if filter includes current value

					if(Filterdataxaxis.isIncluded(origExp, curVal, dateOrStr, isClobCol ? 1 : 0)){

						// Separator only before the second and later values, giving for example
						// "A, B".
						if(includedIndex != 0)
							newExpBf.append(", ");

						newExpBf.append(curVal);

						includedIndex++;
					}

				}

			}

		} catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "orig exp: " + origExp + ", newExp: "
				+ newExpBf, null);

		return new String(newExpBf);
	}

	/**
	 * Counterpart of getIncludedValues for values the filter rejects. Only ":x" expressions are
	 * handled; anything else, including ":y" expressions, returns "".
	 */
	static String getExcludedValues(String origExp){

		StringBuffer newExpBf = new StringBuffer();

		if((origExp == null) || (origExp.length() == 0))
			return "";

		try

		{

			if (origExp.indexOf(":x") >= 0) {

				String dateOrStr = "STRING";

				boolean isClobCol = false;

				if (origExp.indexOf("to_date") > 0) {

					dateOrStr = "DATE";

				}

				if (origExp.indexOf("dbms_lob.instr") > 0) {

					isClobCol = true;

				}

				ArrayList xValuesArray = Filterdataxaxis.getXValuesFromExp(origExp, dateOrStr);

				int excludedIndex = 0;

				for (int j = 0; j < xValuesArray.size(); j++){

					HashMap filterHash = (HashMap)xValuesArray.get(j);

					String curVal = (filterHash.get("value") != null) ? filterHash.get("value").toString(): "";

					// if filter excludes current value

					if(Filterdataxaxis.isExcluded(origExp, curVal, dateOrStr, isClobCol ? 1 : 0)){

						if(excludedIndex != 0)
							newExpBf.append(", ");

						newExpBf.append(curVal);

						excludedIndex++;
					}

				}

			}

		} catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "orig exp: " + origExp + ", newExp: "
				+ newExpBf, null);

		return new String(newExpBf);
	}

	/**
	 * Turns a filter expression into display text: ":x" becomes labelName and ":y" becomes "y".
	 * Example: ":x = 'A' and :y > 3" with labelName "region" gives "region = 'A' and y > 3". The
	 * final character is appended after the loop, as in replaceDataFilters.
	 */
	static String substituteExp(String origExp, String labelName){

		StringBuffer newExpBf = new StringBuffer();

		if((origExp == null) || (origExp.length() == 0))
			return "";

		try

		{

			for (int m = 0; m < (origExp.length() - 1); m++) {

				if ((origExp.charAt(m) == ':')

						&& (origExp.charAt(m + 1) == 'y'))

				{
					newExpBf.append(origExp.charAt(m + 1));

					m++;

				}

				else if ((origExp.charAt(m) == ':')

						&& (origExp.charAt(m + 1) == 'x'))

				{
					newExpBf.append(labelName);

					m++;

				} 

				else

				{
					newExpBf.append(origExp.charAt(m));

				}

			}

			newExpBf.append(origExp.charAt(origExp.length() - 1));

		} catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "orig exp: " + origExp + ", labelName: " + labelName+", newExp: "
				+ newExpBf, null);

		return new String(newExpBf);
	}

	/**
	 * Returns the view name for this dashboard and view id, or "" when no row matches. A null
	 * column value appears as the text "null", because StringBuffer.append(null) writes that.
	 */
	@SneakyThrows
	static String getDashviewName(Connection con, final int did, final int dvid) {

		final StringBuffer buffer = new StringBuffer();

		String sql = "select dashboard_view_name from SI_DASHBOARD_VIEWS "
				+ "where dashboard_id = " + did
				+ " and DASHBOARD_VIEW_ID = " + dvid;

		Logger.debug(CLASS_ID, "get dashview name sql: " + sql, null);

		SQLHelper.executeQuery(con, sql, new ResultHandler() {

			public void handle(ResultSet rs) throws SQLException {

				if (rs.next()) {

					buffer.append(rs.getString(1));

				}

			}

		});

		return new String(buffer);
	}

	/**
	 * Looks up a view id by dashboard and name, with the name passed through SQLHelper.stringQuote
	 * inside single quotes. Returns the id as text, or "" when nothing matches.
	 */
	@SneakyThrows
	static String getDashviewId(Connection con, final int did, final String dvName) {

		final StringBuffer buffer = new StringBuffer();

		String sql = "select dashboard_view_id from SI_DASHBOARD_VIEWS "
				+ "where dashboard_id = " + did
				+ " and DASHBOARD_VIEW_NAME = '"
				+ SQLHelper.stringQuote(dvName) + "'";

		Logger.debug(CLASS_ID, "get dashview id sql: " + sql, null);

		SQLHelper.executeQuery(con, sql, new ResultHandler() {

			public void handle(ResultSet rs) throws SQLException {

				if (rs.next()) {

					buffer.append(rs.getString(1));

				}

			}

		});

		return new String(buffer);
	}

	/**
	 * Inserts a view through the dashboard-view procedure, then reads back its id by dashboard and
	 * name. Returns -1 when the procedure reports an error or any exception occurs. The callable
	 * statement is built here and closed in finally; the cs argument is not used.
	 */
	static int createNewDashView(Connection con, CallableStatement cs,
			int dashboard_id, String newDvName, String userId) {

		int new_dvid = -1;

		try

		{

			CallableStatement dashViewProc = con.prepareCall(Dashboardedit
					.prepareSQLQuery(si_rela_dashboard_views,
							PROCESS_DASHBOARD_VIEWS));

			try {

			HashMap iHash = new HashMap();

			iHash.put("mode", "INSERT");

			// The "INSERT" mode makes processDashViews bind 1 at parameter 2 rather than parse
			// this value.
			iHash.put("dashboard_view_id", "-1");

			iHash.put("dashboard_view_name", newDvName);

			iHash.put("dashboard_id", dashboard_id + "");

			boolean success = processDashViews(con, dashViewProc, iHash, userId);

			new_dvid = success ? Dashboardutil
					.getIntFromString(getDashviewId(con, dashboard_id,
							newDvName)) : -1;

			} finally {

				dashViewProc.close();

			}

		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "createNewDashView() returns: " + new_dvid, null);

		return new_dvid;
	}

	/**
	 * Builds the list of filters to apply, in order. With dvid > 0, it first adds the view's
	 * stored filters with apply_flag 'Y' and the session one-time filters held under pid -1. It
	 * then adds the presentation's stored 'Y' filters and the session one-time filters for pid.
	 * Maps from the database carry only filter_name, filter_expression and label_name. On
	 * exception, whatever was collected so far is returned.
	 */
	static ArrayList getAppliedDataFilters(HttpSession session, Connection con,
			int did, long pid, int dvid) {

		final ArrayList filterList = new ArrayList();

		try

		{

			if (dvid > 0) {

				// query for dashview level filters

				String sql = "select FILTER_NAME, FILTER_EXPRESSION, LABEL_NAME "
						+ "from SI_DASHBOARD_VIEW_FILTERS "
						+ "where DASHBOARD_VIEW_ID = " + dvid + " and apply_flag='Y'";

				Logger.debug(CLASS_ID,
						"get dashview level filter list sql: " + sql, null);

				SQLHelper.executeQuery(con, sql, new ResultHandler() {

					public void handle(ResultSet rs) throws SQLException {

						while (rs.next()) {

							HashMap hashmap = new HashMap();

							hashmap.put("filter_name", rs.getString(1));

							hashmap.put("filter_expression", rs.getString(2));

							hashmap.put("label_name", rs.getString(3));

							filterList.add(hashmap);

						}

					}

				});

				// temp filters

				ArrayList afilterList = getOneTimerorNonOneTimeFilters(
						session, -1, "Y");

				Logger.debug(CLASS_ID, "get dashview level one time filter (applied) lists: ", null);

					for(int i=0; i<afilterList.size(); i++){

						HashMap fhash = (HashMap) afilterList.get(i);

						filterList.add(fhash);

					}

					Logger.debug(CLASS_ID, "get all dashview level filter(DB and one time applied) lists: ", null);

			}

			// query for data filters

			String sql2 = "select filter_name, FILTER_EXPRESSION, LABEL_NAME "
					+ "from SI_PRESENTATION_DATA_FILTERS "
					+ "where presentation_id = " + pid + " and apply_flag='Y'";

			Logger.debug(CLASS_ID, "get da filter list sql: " + sql2, null);

			SQLHelper.executeQuery(con, sql2, new ResultHandler() {

				public void handle(ResultSet rs) throws SQLException {

					while (rs.next()) {

						HashMap hashmap = new HashMap();

						hashmap.put("filter_name", rs.getString(1));

						hashmap.put("filter_expression", rs.getString(2));

						hashmap.put("label_name", rs.getString(3));

						filterList.add(hashmap);

					}

				}

			});

			// temp filters

			int pid2 = Dashboardutil.getIntFromString(pid + "");

			Logger.debug(CLASS_ID, "pid: " + pid2, null);

			ArrayList afilterList = getOneTimerorNonOneTimeFilters(
					session, pid2, "Y");

			Logger.debug(CLASS_ID, "get chart level one time filter (applied) lists: ", null);

				for(int i=0; i<afilterList.size(); i++){

					HashMap fhash = (HashMap) afilterList.get(i);

					filterList.add(fhash);

				}


		}

		catch (Exception e) {

			Logger.error(CLASS_ID, "exception: " + e, e);

		}

		Logger.debug(CLASS_ID, "get all levels filter(DB and one time applied) lists: ", null);

			return filterList;

	}

	/**
	 * Returns the dashboard's views as {"dash_view_id","dashviewname"} maps, led by a placeholder
	 * with id "-1" and an empty name. The row whose id text equals dvid also gets "selected" =
	 * "selected". A null id column throws at lid.equals.
	 */
	@SneakyThrows
	static ArrayList getDashViewList(Connection con, final int dvid, final int did) {

		final ArrayList viewList = new ArrayList();

		String sql = "select dashboard_view_id, dashboard_view_name from SI_DASHBOARD_VIEWS "
				+ "where dashboard_id = " + did;

		Logger.debug(CLASS_ID, "get dashview list sql: " + sql, null);

		HashMap hashmap = new HashMap();

		hashmap.put("dash_view_id", "-1");

		hashmap.put("dashviewname", "");

		viewList.add(hashmap);

		SQLHelper.executeQuery(con, sql, new ResultHandler() {

			public void handle(ResultSet rs) throws SQLException {

				while (rs.next()) {

					HashMap hashmap = new HashMap();

					String lid = rs.getString(1);

					hashmap.put("dash_view_id", lid);

					hashmap.put("dashviewname", rs.getString(2));

					if (lid.equals(dvid + ""))

						hashmap.put("selected", "selected");

					viewList.add(hashmap);

				}

			}

		});

		return viewList;
	}

	/**
	 * Writes default chart properties for a presentation only when it has columns and the property
	 * query returns no rows. It returns true when nothing needs writing. It returns false on
	 * exception or when writePresentationProperties fails.
	 */
	static boolean processDeafultChartProperty(Connection con, int did,
			long pid, String userId) {

		boolean success = true;

		try

		{

			String query = Dashboardchartpropertiesutil.getPropertyQueryStr(
					did + "", pid + "", userId);

			int rowno = SQLHelper
					.executeQuery(
							con,
							"select 1 from si_presentation_columns where presentation_id = "
									+ pid);

			// Treats the int result of SQLHelper.executeQuery as a row count; zero means the
			// presentation has no columns.
			if (rowno > 0) {

				int rowno2 = SQLHelper.executeQuery(con, query);

				if ((rowno2 <= 0)) {
					// no prior records exists

					Logger.debug(
							CLASS_ID,
							"now will write the default chart properties into DB",
							null);

					final StringBuffer xtitle = new StringBuffer();

					final StringBuffer xLabelType = new StringBuffer();

					String query2 =  "SELECT "
							+ "SI_PRESENTATION_COLUMNS.AXIS_NUM, "
							+ "SI_METRIC_COLUMNS.USER_COLUMN_NAME, "
							+ "SI_METRIC_COLUMNS.COLUMN_TYPE "
							+ " FROM SI_PRESENTATION_COLUMNS, "
							+ " SI_METRIC_COLUMNS "
							+ " WHERE SI_PRESENTATION_COLUMNS.METRIC_ID=SI_METRIC_COLUMNS.METRIC_ID "
							+ " AND SI_PRESENTATION_COLUMNS.COLUMN_SEQUENCE=SI_METRIC_COLUMNS.COLUMN_SEQUENCE "
							+ " AND SI_PRESENTATION_COLUMNS.PRESENTATION_ID = "
							+ pid;

					Logger.debug(CLASS_ID,
							"get default x title text, x axis type query: "
									+ query2, null);

					// Takes the user column name of the first column on axis 1 as the default x
					// title. Column types 1 and 4 also set the x-label font override.
					SQLHelper.executeQuery(con, query2, new ResultHandler() {

						public void handle(ResultSet rs) throws SQLException {

							while (rs.next()) {

								int axisNum = rs.getInt(1);

								String userColName = rs.getString(2);

								int colType = rs.getInt(3);

								if (axisNum == 1) {

									xtitle.append(userColName);

									if ((colType == 1) || (colType == 4)) {

										xLabelType.append("Verdana-PLAIN-1");

									}

									// Stops at the first axis-1 column, so later ones cannot add
									// to xtitle.
									break;
								}

							}

						}

					});

					final HashMap itemhash = new HashMap();

					// write the query results into itemhash

					SQLHelper.executeQuery(con, query, new ResultHandler() {

						public void handle(ResultSet rs) throws SQLException {

							// Default values matched by position to the columns of the property
							// query, so the query must have at most 44 columns in this order.
							// Extra columns throw ArrayIndexOutOfBoundsException, which makes the
							// method return false. Only the metadata is read, which is why an
							// empty result still works.
							String[] defaultItems = { "32", "None", "0", "",
									"40", "1", "F", "0", "T", "90", "", "", "",
									"Zero", "0", "T", "90", "", "", "", "90",
									"T", "0", "", "", "", "", "", "1", "F",
									"1", "Verdana-PLAIN-10", "1",
									"Verdana-PLAIN-10", "1",
									"Verdana-PLAIN-10", "1",
									"Verdana-PLAIN-10", "1",
									"Verdana-PLAIN-10", "1",
									"Verdana-PLAIN-10", "1", "" };

							defaultItems[23] = new String(xtitle);

							if (xLabelType.length() > 0) {

								defaultItems[39] = new String(xLabelType);

							}

							ResultSetMetaData data = rs.getMetaData();

							int count = data.getColumnCount();

							for (int i = 0; i < count; i++) {

								String fieldName = data.getColumnName(i + 1);

								itemhash.put(fieldName, defaultItems[i]);

							}

						}

					});

					itemhash.put("DASHBOARD_ID", did + "");

					itemhash.put("PRESENTATION_ID", pid + "");

					itemhash.put("USER_ID", userId + "");

					// Adds presentation column data to itemhash before it is written.
					Dashboardchartpropertiesutil.readPresentationColumns(con,
							itemhash, did, (int) pid);

					Logger.debug(CLASS_ID,
							"before call writePresentationProperties: ", null);

					success = Dashboardchartpropertiesutil
							.writePresentationProperties(con, itemhash);

				}

			}

		} catch (Exception e) {

			Logger.error(CLASS_ID, "Exception: " + e, e);

			success = false;

		}

		Logger.debug(CLASS_ID, "processDefaultChartProperty() return: "

		+ success, null);

		return success;

	}

	/**
	 * Runs the chart-data-filter procedure with the 12 positional parameters named in
	 * si_rela_chart_data_filters. opCode is 0 while parameters are bound, so the indexes run 1 to
	 * 12. It returns "" when out-parameter 11 is 0, otherwise the message from parameter 12. It
	 * returns "error" on any exception, such as a missing map key or a non-numeric userId.
	 */
	static String processPresDataFilters(Connection con, CallableStatement cs,
			HashMap hashmap, String userId)

	{
		Logger.debug(CLASS_ID, "prepare to call processPresDataFilters()....",
				null);

		int opCode = 0; // procedure call success flag

		String errMessage = "error";

		try

		{
			String otype = hashmap.get("mode").toString();

			cs.setString(1 + opCode, otype);

			// On INSERT, parameter 2 is bound to 1 and also registered as an INTEGER
			// out-parameter; other modes pass the existing filter_id there.
			if (otype.equalsIgnoreCase("INSERT")) {

				cs.setInt(2 + opCode, 1);

				cs.registerOutParameter(2 + opCode, Types.INTEGER);

			}

			else

			{
				cs.setLong(2 + opCode, new Long(hashmap.get("filter_id")
						.toString()).longValue());

			}

			cs.setLong(3 + opCode, new Long(hashmap.get("presentation_id")
					.toString()).longValue());

			cs.setString(4 + opCode, hashmap.get("filter_name").toString());

			cs.setString(5 + opCode, hashmap.get("filter_expression").toString());

			cs.setString(6 + opCode, hashmap.get("apply_flag").toString());

			cs.setString(7 + opCode, hashmap.get("label_name").toString());

			cs.setInt(8 + opCode, Integer.valueOf(userId).intValue());

			cs.setString(9 + opCode,
					"'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");

			cs.setString(10 + opCode, "");

			cs.registerOutParameter(11 + opCode, Types.INTEGER);

			cs.registerOutParameter(12 + opCode, Types.VARCHAR);

			cs.execute();

			if (cs.getInt(11 + opCode) == 0) {

				opCode = 1;

				errMessage = "";

			}

			else

			{
				opCode = 0;

				errMessage = cs.getString(12 + opCode);

				Logger.error(CLASS_ID, "procedure error: "
						+ cs.getString(12 + opCode), null);

			}

		}

		catch (Exception e) {

			opCode = 0;

			Logger.error(CLASS_ID, "Exception: " + e, e);

		}

		Logger.debug(CLASS_ID, " processPresDataFilters() return: " + errMessage,
				null);

		return errMessage;

	}

	/**
	 * Same parameter layout and return rule as processPresDataFilters, following
	 * si_rela_dashboard_view_filters, with dashboard_view_id in slot 3 rather than
	 * presentation_id.
	 */
	static String processDashViewFilters(Connection con, CallableStatement cs,
			HashMap hashmap, String userId)

	{
		Logger.debug(CLASS_ID, "prepare to call processDashViewFilters()....",
				null);

		int opCode = 0; // procedure call success flag

		String errMessage = "error";

		try

		{
			String otype = hashmap.get("mode").toString();

			cs.setString(1 + opCode, otype);

			if (otype.equalsIgnoreCase("INSERT")) {

				cs.setInt(2 + opCode, 1);

				cs.registerOutParameter(2 + opCode, Types.INTEGER);

			}

			else

			{
				cs.setLong(2 + opCode, new Long(hashmap.get("filter_id")
						.toString()).longValue());

			}

			cs.setLong(3 + opCode, new Long(hashmap.get("dashboard_view_id")
					.toString()).longValue());

			cs.setString(4 + opCode, hashmap.get("filter_name").toString());

			cs.setString(5 + opCode, hashmap.get("filter_expression").toString());

			cs.setString(6 + opCode, hashmap.get("apply_flag").toString());

			cs.setString(7 + opCode, hashmap.get("label_name").toString());

			cs.setInt(8 + opCode, Integer.valueOf(userId).intValue());

			cs.setString(9 + opCode,
					"'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");

			cs.setString(10 + opCode, "");

			cs.registerOutParameter(11 + opCode, Types.INTEGER);

			cs.registerOutParameter(12 + opCode, Types.VARCHAR);

			cs.execute();

			if (cs.getInt(11 + opCode) == 0) {

				opCode = 1;

				errMessage = "";

			}

			else

			{
				opCode = 0;

				errMessage = cs.getString(12 + opCode);

				Logger.error(CLASS_ID, "procedure error: "
						+ cs.getString(12 + opCode), null);

			}

		}

		catch (Exception e) {

			opCode = 0;

			Logger.error(CLASS_ID, "Exception: " + e, e);

		}

		Logger.debug(CLASS_ID, " processDashViewFilters() return: " + errMessage,
				null);

		return errMessage;

	}

	/**
	 * Runs the dashboard-view procedure with the 9 positional parameters named in
	 * si_rela_dashboard_views. It returns true only when out-parameter 8 is 0; otherwise it logs
	 * the message from parameter 9. Every exception, including a missing map key or a non-numeric
	 * userId, yields false.
	 */
	static boolean processDashViews(Connection con, CallableStatement cs,
			HashMap hashmap, String userId)

	{
		Logger.debug(CLASS_ID, "prepare to call processDashViews()....", null);

		boolean success = false; // procedure call success flag

		try

		{
			String otype = hashmap.get("mode").toString();

			cs.setString(1, otype);

			if (otype.equalsIgnoreCase("INSERT")) {

				cs.setInt(2, 1);

				cs.registerOutParameter(2, Types.INTEGER);

			}

			else

			{
				cs.setLong(2, new Long(hashmap.get("dashboard_view_id")
						.toString()).longValue());

			}

			cs.setString(3, hashmap.get("dashboard_view_name").toString());

			cs.setLong(4, new Long(hashmap.get("dashboard_id").toString())
					.longValue());

			cs.setInt(5, Integer.valueOf(userId).intValue());

			cs.setString(6, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");

			cs.setString(7, "");

			cs.registerOutParameter(8, Types.INTEGER);

			cs.registerOutParameter(9, Types.VARCHAR);

			cs.execute();

			if (cs.getInt(8) == 0) {

				success = true;

			}

			else

			{
				success = false;

				Logger.error(CLASS_ID, "procedure error: " + cs.getString(9),
						null);

			}

		}

		catch (Exception e) {

			success = false;

			Logger.error(CLASS_ID, "Exception: " + e, e);

		}

		Logger.debug(CLASS_ID, " processDashViews() return: " + success, null);

		return success;

	}

	 /**
	  * Procedure name for chart data filters; the parameters bound by processPresDataFilters
	  * follow the order of the array below.
	  */
	 static String PROCESS_PRES_DATA_FILTERS = "SI_DASHBOARD_SV.process_pres_data_filters";

	/**
	 * Parameter names in call order; the trailing index comments are 0-based, one below the
	 * 1-based JDBC index used when binding.
	 */
	static String [] si_rela_chart_data_filters =
	{  "x_mode",//0
			"x_DATA_FILTER_ID",//1
			"x_PRESENTATION_ID",//2
			"x_FILTER_NAME",//3
			"x_FILTER_EXPRESSION",//4
			"x_APPLY_FLAG",//5
			"x_LABEL_NAME",//6
			"x_user_id",//7
			"x_xml",//8
			"x_comments", //9
			"x_error_code", //10
			"x_error_message"//11
	};

	/**
	 * Procedure name for view-level filters, paired with the parameter list below.
	 */
	static String PROCESS_DASHBOARD_VIEW_FILTERS = "SI_DASHBOARD_SV.process_dashboard_view_filters";

	/**
	 * Same order as si_rela_chart_data_filters, with view ids in slots 1 and 2 rather than
	 * data-filter and presentation ids.
	 */
	static String [] si_rela_dashboard_view_filters =
	{  "x_mode"
			,"x_DASHBOARD_VIEW_FILTER_ID"
			,"x_DASHBOARD_VIEW_ID"
			,"x_FILTER_NAME"
			,"x_FILTER_EXPRESSION"
			,"x_APPLY_FLAG"
			,"x_LABEL_NAME"
			,"x_user_id"
			,"x_xml"
			,"x_comments"
			,"x_error_code"
			,"x_error_message"
	};

	/**
	 * Procedure name that createNewDashView passes, with the array below, to
	 * Dashboardedit.prepareSQLQuery.
	 */
	static String PROCESS_DASHBOARD_VIEWS = "SI_DASHBOARD_SV.process_dashboard_views";

	/**
	 * Nine names matching the positions bound in processDashViews; the last two are the
	 * out-parameters it reads.
	 */
	static String [] si_rela_dashboard_views =
	{"x_mode"
			,"x_DASHBOARD_VIEW_ID"
			,"x_DASHBOARD_VIEW_NAME"
			,"x_DASHBOARD_ID"
			,"x_user_id"
			,"x_xml"
			,"x_comments"
			,"x_error_code"
			,"x_error_message"
	};

}
