package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.FilterSubstitutions;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import lombok.SneakyThrows;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class Dashboardchartutil {
	public static final String CHART_TOOL_JCCHART = "JCCHART";
	public static final String CHART_TOOL_CHARTFX = "CHARTFX";
	private static final String CLASS_ID = "Dashboardchartutil";
	public static String[] chartPropTabs = { "CHART", "GRID", "Y1_AXIS", "Y2_AXIS", "X_AXIS", "DATA", "SORT" };

	public static String[][] chartPropDetails = {
			{ "BACKGROUND", "PLOT_AREA_COLOR", "BORDER_TYPE", "BORDER_WIDTH", "SCROLLER_RECORDS", "OUTLINE_COLOR" },
			{ "GRID_COLOR","GRID_SHOWING","V_GRID_COLOR","V_GRID_SHOWING" },
			{ "Y_TITLE_TEXT", "Y_TITLE_SHOWING","Y_TITLE_ROTATION", 
					  "Y_TITLE_COLOR","Y_TITLE_FONT","Y_LABLE_ROTATION",
					  "Y_LABLE_COLOR","Y_LABLE_FONT","Y_MIN",
                      "Y_MAX", "Y_ORIGIN"},
			{ "Y2_TITLE_TEXT", "Y2_TITLE_SHOWING","Y2_TITLE_ROTATION", 
					  "Y2_TITLE_COLOR","Y2_TITLE_FONT","Y2_LABLE_ROTATION",
					  "Y2_LABLE_COLOR","Y2_LABLE_FONT","Y2_MIN",
                      "Y2_MAX", "Y2_ORIGIN"},
			{ "X_TITLE_TEXT", "X_TITLE_SHOWING","X_TITLE_ROTATION", 
					  "X_TITLE_COLOR","X_TITLE_FONT","X_LABLE_ROTATION",
					  "X_LABLE_COLOR","X_LABLE_FONT","X_MIN",
                      "X_MAX", "X_DISPLAY_FORMAT_MASK"},
			{ "DISPLAY_NAME", "COLOR", "LINE_WIDTH", "DISPLAY", "PRESENTATION_TYPE" },
			{ "SORT_AXIS_NUM", "SORT_ORDER" } };

	public static String DATA_COLS = "DATA_COLS";

	/*
	 * determines whether the given y value is within the given range; the range
	 * string includes operator
	 */
	static boolean isValueInRange(double yvalue, String rangeStr, boolean isEndPointInclusive) {
		boolean isNextIn = false;
		String optStr;
		boolean isIn = false;

		Logger.debug(CLASS_ID, "y value: " + yvalue + ", in range: " + rangeStr + ", includeEndPoint: " + isEndPointInclusive, null);

		try {
			// setup operator items
			int operNum = 6;
			String[] opt = new String[operNum];
			opt[0] = "<=";
			opt[1] = ">=";
			opt[2] = "!=";
			opt[3] = "<";
			opt[4] = ">";
			opt[5] = "=";

			// setup option items
			int optItemNum = 4;
			String[] optItem = new String[optItemNum];
			optItem[0] = "AND";
			optItem[1] = "OR";
			optItem[2] = "OR NOT";
			optItem[3] = "AND NOT";

			while (rangeStr.length() > 0) {
				int leftParen = rangeStr.indexOf("(") + 1;
				int rightParen = rangeStr.indexOf(")");

				// no more "("
				if (leftParen < 1) {
					break;
				}

				optStr = rangeStr.substring(0, leftParen - 1).trim();

				Logger.debug(CLASS_ID, "optStr[]: " + optStr, null);

				String dataItemStr = rangeStr.substring(leftParen, rightParen);

				// get operator string
				int optPos = 0;
				String operator = "";
				for (int i = 0; i < opt.length; i++) {
					if (dataItemStr.indexOf(opt[i]) > 0) {
						operator = opt[i];
						optPos = dataItemStr.indexOf(opt[i]);
						break;
					}
				}

				// get parameter string
				double yvalueParam = Double.parseDouble(dataItemStr.substring(optPos + operator.length(), dataItemStr.length()).trim());

				// compare
				isNextIn = false;
				if (operator.equalsIgnoreCase("<=")) {
					if (yvalue <= yvalueParam) {
						isNextIn = true;
					} else {
						isNextIn = false;
					}
				} else if (operator.equalsIgnoreCase(">=")) {
					if (yvalue >= yvalueParam) {
						isNextIn = true;
					} else {
						isNextIn = false;
					}
				} else if (operator.equalsIgnoreCase("!=")) {
					if (yvalue != yvalueParam) {
						isNextIn = true;
					} else {
						isNextIn = false;
					}
				} else if (operator.equalsIgnoreCase("<")) {
					if (isEndPointInclusive) {
						if (yvalue <= yvalueParam) {
							isNextIn = true;
						} else {
							isNextIn = false;
						}
					} else {
						if (yvalue < yvalueParam) {
							isNextIn = true;
						} else {
							isNextIn = false;
						}
					}
				} else if (operator.equalsIgnoreCase(">")) {
					if (isEndPointInclusive) {
						if (yvalue >= yvalueParam) {
							isNextIn = true;
						} else {
							isNextIn = false;
						}
					} else {
						if (yvalue > yvalueParam) {
							isNextIn = true;
						} else {
							isNextIn = false;
						}
					}
				} else if (operator.equalsIgnoreCase("=")) {
					if (yvalue == yvalueParam) {
						isNextIn = true;
					} else {
						isNextIn = false;
					}
				}

				// combine with previous parameter
				if (optStr.length() == 0) {
					isIn = isNextIn; // init value
				} else {
					if (optStr.equalsIgnoreCase("AND")) {
						isIn = isIn && isNextIn;
					} else if (optStr.equalsIgnoreCase("OR")) {
						isIn = isIn || isNextIn;
					} else if (optStr.equalsIgnoreCase("OR NOT")) {
						isIn = isIn || !isNextIn;
					} else if (optStr.equalsIgnoreCase("AND NOT")) {
						isIn = isIn && !isNextIn;
					}
				}

				// proceed to next parameter
				if (rightParen < rangeStr.length()) {
					rangeStr = rangeStr.substring(rightParen + 1, rangeStr.length());
				}

				else {
					rangeStr = "";
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		Logger.debug(CLASS_ID, "returns: " + isIn, null);

		return isIn;
	}

	/* returns arraylist that contains string set */
	static ArrayList getListFromStringArray(String[] strArray) {
		ArrayList list = new ArrayList();

		if (strArray == null) {
			return list;
		}

		for (int i = 0; i < strArray.length; i++) {
			list.add(strArray[i]);
		}

		return list;
	}

	/*
	 * returns threshold list used to cause additional breaks in line chart; the
	 * returned values should be sorted in ascending order
	 */
	static double[] getThresholdArray(ArrayList colorDetailList) {
		double[] threshold = null;
		HashMap colorItem;
		String condStr;
		String pcId;
		ArrayList thresholdList;
		String curPcId = "0";

		try {
			thresholdList = new ArrayList();

			// analyze conditions; get all thresholds
			for (int i = 0; i < colorDetailList.size(); i++) {
				colorItem = (HashMap) colorDetailList.get(i);
				pcId = (colorItem.get("PRESENTATION_COLUMN_ID")).toString();
				condStr = (colorItem.get("CONDITION")).toString();
				if (pcId.equals(curPcId)) {
					Dashboardutil.appendThresholds(thresholdList, condStr);
				}

				else {
					curPcId = pcId;
					if (i == 0) {
						Dashboardutil.appendThresholds(thresholdList, condStr);
					}
				}
			}

			// change thresholds to double array
			threshold = Dashboardcontrolchartutil.getDoubleArrayFromList(thresholdList);

			// sort in ascending order
			Dashboardcontrolchartutil.sortNumericArray(threshold, "ASC");

			// display coded data
			for (int i = 0; i < threshold.length; i++) {
				Logger.debug(CLASS_ID, "color condition threshold[]: " + threshold[i], null);
			}
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		return threshold;
	}

	/*
	 * returns the series being inserted to for the given y value; returned value
	 * is 0 based index and cannot be larger than the max number of series
	 */
	static int findSeriesIndex(double yData, ArrayList conditionList) {
		HashMap conditionItem;
		String conditionStr;
		int seriesNum;
		boolean isInRange;

		// check which range includes the given value
		seriesNum = conditionList.size();
		for (int i = 0; i < conditionList.size(); i++) {
			conditionItem = (HashMap) conditionList.get(i);
			conditionStr = (conditionItem.get("CONDITION")).toString();
			isInRange = isValueInRange(yData, conditionStr, false);
			if (isInRange) {
				seriesNum = i;
				break;
			}
		}

		return seriesNum;
	}

	/* for bar chart */
	static void insertPointsToBarChart(HashMap chartItem, double[] threshold, ArrayList conditionList) {
		int maxSeriesNum;
		double yData;
		double xData;
		String[][] serX;
		ArrayList xData2;
		ArrayList yData2;
		ArrayList serList2;
		ArrayList serList;
		HashMap serItem;
		HashMap serItem2;

		// set axis number
		maxSeriesNum = threshold.length + 1;
		chartItem.put("series", "" + maxSeriesNum);

		// setup array for each data point
		serList = (ArrayList) chartItem.get("serdata");
		xData2 = (ArrayList) chartItem.get("xdata");
		serItem = (HashMap) serList.get(0); // series[0]
		yData2 = (ArrayList) serItem.get("ydata");
		serX = new String[maxSeriesNum][xData2.size()];
		for (int i = 0; i < maxSeriesNum; i++) {
			for (int j = 0; j < xData2.size(); j++) {
				serX[i][j] = "HOLE";
			}
		}

		// check x value to see which series it belongs to
		for (int i = 0; i < xData2.size(); i++) {
			xData = Double.parseDouble(xData2.get(i).toString());
			yData = Double.parseDouble(yData2.get(i).toString());

			int seriesNum = findSeriesIndex(yData, conditionList);
			serX[seriesNum][i] = (new StringBuffer()).append(yData).toString();
		}

		// create data array for undrawn series
		serList2 = new ArrayList();
		for (int i = 0; i < maxSeriesNum; i++) {
			serItem2 = new HashMap();
			serItem2.put("ydata", getListFromStringArray(serX[i]));
			// the array form: the series share the chart's x values, a series has none of its own
			serItem2.put("xdata", null);
			serList2.add(i, serItem2);
		}

		// replace old data with new data
		chartItem.put("serdata", serList2);
	}

	/*
	 * insert breaks to a plot chart where it crosses a threshold; only the first
	 * series is used.
	 */
	static void insertPointsToPlotChart(HashMap chartItem, double[] threshold, boolean isDataArrayFormat, HashMap chartData) {
		double oldDataCur;
		double oldDataNext;
		ArrayList seriesList;
		ArrayList xlabel;
		ArrayList wrapxlabel;
		HashMap serItem;
		ArrayList xData;
		ArrayList yData;
		ArrayList crossedThresholds;

		// setup arraylist for each data point
		seriesList = (ArrayList) chartItem.get("serdata");
		xlabel = (ArrayList) chartItem.get("xlabel");
		wrapxlabel = (ArrayList) chartItem.get("wrapxlabel");
		serItem = (HashMap) seriesList.get(0);
		if (isDataArrayFormat) {
			// if x axis labels are used, chart's xdata will have a copy of these values
			xData = (ArrayList) chartItem.get("xdata");
		}

		else {
			xData = (ArrayList) serItem.get("xdata");
		}

		yData = (ArrayList) serItem.get("ydata");

		/*
		 * insert a break at the crossing points. only doing for 1st series
		 */
		for (int j = 0; j < xData.size() - 1; j++) {
			// get consecutive points of the series
			oldDataCur = Double.parseDouble(Dashboardutil.getSerDataPoint(seriesList, 0, j, "ydata"));
			oldDataNext = Double.parseDouble(Dashboardutil.getSerDataPoint(seriesList, 0, j + 1, "ydata"));
			crossedThresholds = new ArrayList();
			// check each threshold to see if it crosses between the points
			// if true add the threshold to crossed threshold array
			for (int i = 0; i < threshold.length; i++) {
				double curThreshold = threshold[i];
				Logger.debug(CLASS_ID, " curThreshold[]: " + curThreshold, null);
				if ((curThreshold >= oldDataCur && curThreshold <= oldDataNext) || (curThreshold <= oldDataCur && curThreshold >= oldDataNext)) {
					crossedThresholds.add((new StringBuffer()).append(curThreshold).toString());
				}
			}
			// fetch the xData for consecutive points
			// break down the segment between consecutive points and calculate the xData for
			// each breakdown and insert.
			double xDataCur = Double.parseDouble(xData.get(j).toString());
			double xDataNext = Double.parseDouble(xData.get(j + 1).toString());
			for (int i = 0; i < crossedThresholds.size(); i++) {
				double crossedThreshold = Double.parseDouble(crossedThresholds.get(i).toString());
				// skip crossing points that overlap with existing data points
				if (oldDataCur != crossedThreshold && !isValueInPoints(crossedThreshold, yData)) {
					double newXData = Dashboardutil.getXValueBetweenTwoPoints(xDataCur, oldDataCur, xDataNext, oldDataNext, crossedThreshold);
					xData.add(j + i + 1, (new StringBuffer()).append(newXData).toString());
					yData.add(j + i + 1, (new StringBuffer()).append(crossedThreshold).toString());
					// insert labels as well; "x" is a placeholder label for the inserted point
					if (isDataArrayFormat && xlabel != null) {
						xlabel.add(j + i + 1, "'x'");
						addNewXAxisLabel(j + i + 1, wrapxlabel, chartData);
					}
				}
			}
		}
		// replace old data with new data
		if (isDataArrayFormat) {
			// if x axis labels are used, chart's xdata will have a copy of these values
			chartItem.put("xdata", xData);
			chartItem.put("wrapxlabel", wrapxlabel);
		}

		else { // for line chart, it is in series
			serItem.put("xdata", xData);
			serItem.put("points", (new StringBuffer()).append(xData.size()).toString());
		}

		serItem.put("ydata", yData);
		seriesList.set(0, serItem);

		// set points
		chartItem.put("points", (new StringBuffer()).append(xData.size()).toString());

		// replace series
		chartItem.put("serdata", seriesList);
	}

	/*
	 * inserts a wrapped "x" label at the given index of the wrapped x axis labels,
	 * using the x axis font settings
	 */
	static void addNewXAxisLabel(int insertIndex, ArrayList wrapxlabel, HashMap chartData) {
		HashMap labelList;
		HashMap newLabel;
		String fontStr;
		String wrapFontSize;
		ArrayList arrlist;
		fontStr = Controller.getProperties().getProperty("XAXIS_FONT", "");
		labelList = new HashMap();
		labelList.put("labelitem", "x");
		arrlist = new ArrayList();
		arrlist.add(labelList);

		newLabel = new HashMap();
		String fontFamily = Dashboardutil.getFontFamily(fontStr);
		newLabel.put("fontfamily", fontFamily);
		String fontColor = Dashboardchartpropertiesutil.getPropertyFromKey(chartData, "XAXIS_COLOR");
		newLabel.put("XAXIS_COLOR", fontColor);
		// label size
		wrapFontSize = "1";
		if (chartData.get("hasvalue") != null && chartData.get("hasvalue").toString().equals("true")) {
			wrapFontSize = Dashboardutil.getFontSize(fontFamily);
		}
		newLabel.put("size", wrapFontSize);
		// label style
		if (Dashboardutil.isBold(fontFamily)) {
			newLabel.put("bold", new HashMap());
		}

		if (Dashboardutil.isItalic(fontFamily)) {
			newLabel.put("italic", new HashMap());
		}

		newLabel.put("labellist", arrlist);

		wrapxlabel.add(insertIndex, newLabel);
	}

	/* determines whether the given value is in the data list */
	static boolean isValueInPoints(double value, ArrayList dataList) {
		double curValue;

		boolean isIn = false;

		try {
			for (int i = 0; i < dataList.size(); i++) {
				curValue = Double.parseDouble(dataList.get(i).toString());
				Logger.debug(CLASS_ID, "curValue: " + curValue + ", value: " + value, null);
				if (curValue == value) {
					Logger.debug(CLASS_ID, "They are equal...", null);
					isIn = true;
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		return isIn;
	}

	/*
	 * insert breaks to line chart where it should be; note that this may add same
	 * data point multiple times
	 */
	static void connectPoints(HashMap chartData, ArrayList colorDetailList) {
		HashMap chartItem;
		double[] threshold;
		ArrayList chartList;

		String chartTypStr;
		boolean isDataArrayFormat;

		try {
			chartList = (ArrayList) chartData.get("chartdata");
			isDataArrayFormat = Dashboardutil.isDataArrayFormat(chartList);

			// insert points for each chart
			for (int i = 0; i < chartList.size(); i++) {
				chartItem = (HashMap) chartList.get(i);
				chartTypStr = chartItem.get("charttype").toString();

				// get thresholds
				threshold = getThresholdArray(colorDetailList);

				// insert points to bar data that are crossing thresholds
				if ((chartTypStr.equalsIgnoreCase("BAR")) || (chartTypStr.equalsIgnoreCase("THREED_BAR"))) {
					insertPointsToBarChart(chartItem, threshold, colorDetailList);
				}

				// insert points to plot data that are crossing thresholds
				else if (chartTypStr.equalsIgnoreCase("PLOT")) {
					insertPointsToPlotChart(chartItem, threshold, isDataArrayFormat, chartData);
				}
				// replace with updated chart
				chartList.set(i, chartItem);
			}

			// replace old data with new data
			chartData.put("chartdata", chartList);
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "error: " + e, e);
		}
	}

	static boolean isMetricDisabled(Connection conn, String dashboardId, Date sysDate) {
		boolean isInactive = false;
		final StringBuffer flagStr = new StringBuffer();
		final Date systemDate = sysDate;
		PreparedStatement prepstmt = null;
		ResultSet res = null;
		try {
			String str = (new StringBuffer())
					.append("select unique sm.metric_id, sm.start_date, sm.end_date ")
					.append(" from si_presentation_columns spc, si_metrics sm, si_dashboard_presentations sdp ")
					.append(" where sdp.dashboard_id = ? ")
					.append(" and sdp.presentation_id = spc.presentation_id ").append(" and spc.metric_id = sm.metric_id").toString();

			Logger.debug(CLASS_ID, "isMetricDisabled() sql : " + str, null);
			prepstmt = SQLHelper.prepareStatement(conn, str);
			prepstmt.setString(1, dashboardId);
			res = SQLHelper.executeQuery(conn, prepstmt);
			while (res.next()) {
				java.sql.Date propStartDate = res.getDate(2);
				java.sql.Date propEndDate = res.getDate(3);
				if (systemDate.after(propStartDate) && (propEndDate == null || systemDate.before(propEndDate))) {
				} else {
					flagStr.append("true");
					break;
				}
			}
			if ((flagStr.length()) > 0) {
				isInactive = true;
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: " + e, e);
		} finally {
			SQLHelper.closeResultSet(res);
			SQLHelper.closeStatement(prepstmt);
		}

		Logger.debug(CLASS_ID, "isMetricDisabled() returns: " + isInactive, null);

		return isInactive;
	}

	/*
	 * does not check for data type of the value. uses string compare to sort.
	 */
	static void sortStringList(ArrayList strList, String paramName) {
		String cur;
		HashMap curItem;
		HashMap item2;
		String str2;

		for (int i = 0; i < strList.size() - 1; i++) {
			curItem = (HashMap) strList.get(i);
			cur = curItem.get(paramName) != null ? curItem.get(paramName).toString() : "";

			for (int j = i + 1; j < strList.size(); j++) {
				item2 = (HashMap) strList.get(j);
				str2 = item2.get(paramName) != null ? item2.get(paramName).toString() : "";

				// check which one is bigger
				if (cur.toUpperCase().compareTo(str2.toUpperCase()) > 0
						|| (cur.toUpperCase().compareTo(str2.toUpperCase())) == 0 && cur.compareTo(str2) > 0) {
					strList.set(i, item2);
					strList.set(j, curItem);

					cur = str2;
					curItem = item2;
				}
			}
		}
	}

	/*
	 * applies mask filter. for metric wide mask filter, replace point values, but
	 * keep the x axis label for line and bar charts
	 */
	static void applyMaskFilters(Connection conn, HashMap chartData, boolean isPieChart, String wrapStyle, String userId, String enterpriseId) {
		ArrayList chartList;
		ArrayList maskFilters;
		Vector metricIds;
		Vector notMaskedXValues;
		HashMap xPairs;

		try
		{
			// get filters
			chartList = (ArrayList) chartData.get("chartdata");

			metricIds = getMetricIdsPerChart(chartList, isPieChart);
			if (metricIds == null || metricIds.size() <= 0)
				return;

			maskFilters = getMaskFilters(conn, metricIds, userId, enterpriseId);
			if (maskFilters == null || maskFilters.size() <= 0)
				return;

			// apply mask filter

			// get not masked values
			notMaskedXValues = getNotMaskedXValues(conn, chartData, maskFilters, isPieChart, userId, enterpriseId);

			// get x value pairs
			xPairs = getXAxisValuePairs(chartList, isPieChart);

			// update x value pairs for masking (replace value)
			replaceMaskValue(xPairs, notMaskedXValues, Dashboardutil.jsSingleQuote(getMaskValue(maskFilters)));

			// set updated values to chart
			applyMaskedValues(chartData, chartList, xPairs, isPieChart, wrapStyle);
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	/* returns mask value */
	static String getMaskValue(ArrayList maskFilters) {
		HashMap maskItem;
		String maskValue = "";

		maskItem = (HashMap) maskFilters.get(0);
		maskValue = maskItem.get("MASK_VALUE") != null ? maskItem.get("MASK_VALUE").toString() : "";

		return maskValue;
	}

	/* replaces mask value; query result has x label not formatted */
	static void replaceMaskValue(HashMap maskedValues, Vector notMaskedValues, String maskValue) {
		String key;
		for (Iterator iter = maskedValues.keySet().iterator(); iter.hasNext();) {
			key = iter.next().toString();
			if (!notMaskedValues.contains(maskedValues.get(key).toString())) {
				maskedValues.put(key, maskValue);
			}
		}
	}

	/*
	 * returns metric ids used in the charts; for pie chart, only first metric used
	 */
	static Vector getMetricIdsPerChart(ArrayList chartList, boolean isPieChart) {
		HashMap chartItem;
		ArrayList dataseries;
		Vector metricIds = new Vector(5, 2);
		HashMap dataItem;
		String mid;

		for (int i = 0; i < chartList.size(); i++) {
			chartItem = (HashMap) chartList.get(i);

			dataseries = (ArrayList) chartItem.get("dataseries");
			for (int j = 0; j < dataseries.size(); j++) {
				dataItem = (HashMap) dataseries.get(j);
				mid = dataItem.get("metricid").toString();

				Logger.debug(CLASS_ID, "mid[]: " + mid, null);
				metricIds.addElement(mid);

				if (isPieChart) {
					break;
				}
			}
		}
		return metricIds;
	}

	/*
	 * returns mask filters used in the metrics in order to get which x axis labels
	 * can be kept; this function uses metric filter rather than the presentation
	 * one
	 */
	@SneakyThrows
	static ArrayList getMaskFilters(Connection conn, final Vector metricIds, final String userId, final String enterpriseId)
	{
		final ArrayList maskFilters;
		maskFilters = new ArrayList();

		{
			StringBuffer str = new StringBuffer("SELECT EXPRESSION, MASK_VALUE, METRIC_ID FROM si_metric_filters WHERE MASK_FLAG = 'Y' ");

			for (int i = 0; i < metricIds.size(); i++) {
				if (i == 0) {
					str.append(" AND METRIC_ID IN (");
				}

				str.append("?");

				if (i == metricIds.size() - 1) {
					str.append(")");
				} else {
					str.append(", ");
				}
			}

			// order by to sort per metric id
			str.append(" ORDER BY METRIC_ID");

			Logger.debug(CLASS_ID, "query: " + str, null);

			PreparedStatement prepstmt = null;
			ResultSet res = null;
			try {
				prepstmt = SQLHelper.prepareStatement(conn, new String(str));
				for (int i = 0; i < metricIds.size(); i++) {
					prepstmt.setString(i + 1, String.valueOf(metricIds.elementAt(i)));
				}
				res = SQLHelper.executeQuery(conn, prepstmt);
				while (res.next()) {
					HashMap maskItem = new HashMap();

					String tmp = res.getString(1) != null ? res.getString(1) : "";
					maskItem.put("EXPRESSION", tmp);
					maskItem.put("MASK_VALUE", res.getString(2) != null ? res.getString(2) : "");
					maskItem.put("METRIC_ID", res.getString(3));

					// expression with profile values substituted
					maskItem.put("MASK_EXPRESSION", getMaskFilterExpressions(conn, tmp, userId, enterpriseId, true));

					maskFilters.add(maskItem);
				}
			} finally {
				SQLHelper.closeResultSet(res);
				SQLHelper.closeStatement(prepstmt);
			}
		}
		return maskFilters;
	}

	/*
	 * formats mask filter expressions by substituting profile values of the user.
	 * Returns an empty string if a profile value is "%".
	 */
	public static String getMaskFilterExpressions(Connection conn, String maskExpression, String userId, String enterpriseId, boolean isSQL) {
		PreparedStatement prepstmt = null;
		ResultSet dbRes = null;
		boolean isProfileValueSecurityFilter = false;
		String formattedMaskExpression = "";
		String thisExpression = maskExpression;

		try {
			final String QUERY = "SELECT PROFILE_VALUE FROM SI_PROFILES A, SI_USER_PROFILES B "
					+ "WHERE USER_ID = ?" + " AND PROFILE_NAME = ?" + " AND A.ENTERPRISE_ID = ?"
					+ " AND A.PROFILE_ID = B.PROFILE_ID";
			String profileValue = "";
			StringBuffer profileNameBuffer = new StringBuffer();
			StringBuffer security = new StringBuffer(thisExpression);
			while (FilterSubstitutions.isMoreProfileName(security, profileNameBuffer)) {
				SQLHelper.closeResultSet(dbRes);
				SQLHelper.closeStatement(prepstmt);
				Logger.debug(CLASS_ID, "... quer... " + QUERY, null);
				prepstmt = SQLHelper.prepareStatement(conn, QUERY);
				prepstmt.setString(1, userId);
				prepstmt.setString(2, profileNameBuffer.toString());
				prepstmt.setString(3, enterpriseId);
				dbRes = SQLHelper.executeQuery(conn, prepstmt);

				if (dbRes.next()) {
					profileValue = dbRes.getString("profile_value");
					if (profileValue.equals("%")) {
						isProfileValueSecurityFilter = true;
						break;
					}
				}

				else { // failed profile value lookup
					profileValue = "null";
				}

				if (isSQL) {
					ReportsdetailsDB.replaceInExpression(profileNameBuffer, SQLHelper.stringQuote(profileValue), security);
				} else {
					ReportsdetailsDB.replaceInExpression(profileNameBuffer, profileValue, security);
				}
			}

			if (!isProfileValueSecurityFilter) {
				formattedMaskExpression = ((new StringBuffer()).append(formattedMaskExpression).append(security.toString()).toString());
			}
			Logger.debug(CLASS_ID, "..MASK FILTER EXPRESSIONS: " + formattedMaskExpression, null);
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "Error:" + e, e);
		}

		finally {
			SQLHelper.closeResultSet(dbRes);
			SQLHelper.closeStatement(prepstmt);
		}
		return formattedMaskExpression;
	}

	/*
	 * returns x axis values not to be masked; for metric wide mask filter, replace
	 * point values, but keep the x axis label for line and bar charts
	 */
	@SneakyThrows
	static Vector getNotMaskedXValues(final Connection conn, final HashMap chartData, ArrayList maskFilters, boolean isPieChart, final String userId, final String enterpriseId) {
		HashMap maskFilterItem;
		final Vector values = new Vector(5, 3);
		String metricId;
		String prevMid = "";
		StringBuffer sb = new StringBuffer();

		int sbNum = 0;
		String tmp;

		// run a query per metric and collect the x labels that are not masked
		for (int i = 0; i < maskFilters.size(); i++) {
			sbNum++;
			maskFilterItem = (HashMap) maskFilters.get(i);
			metricId = maskFilterItem.get("METRIC_ID").toString();
			tmp = maskFilterItem.get("MASK_EXPRESSION").toString();

			if (i == 0) {
				// set up first metric id among mask filters
				prevMid = maskFilterItem.get("METRIC_ID").toString();
				sb.append((new StringBuffer()).append("(").append(maskFilterItem.get("MASK_EXPRESSION").toString()).append(")").toString());
			}

			// in case it contains more filter for the same metrics
			if (prevMid.equals(metricId) && i != maskFilters.size() - 1) {
				if (i != 0) {
					sb.append((new StringBuffer()).append(" AND (").append(tmp).append(")").toString());
				}
			} else {
				if (sbNum != 1 && i == maskFilters.size() - 1 && prevMid.equals(metricId)) {
					sb.append((new StringBuffer()).append(" AND (").append(tmp).append(")").toString());
				}

				// get list for the previous metric
				String strTemp = chartData.get(prevMid) != null ? chartData.get(prevMid).toString() : "";
				String curStr = getAllWhereClauseStr(chartData, prevMid, isPieChart);

				String sqlStr = (new StringBuffer()).append("SELECT ").append(strTemp).append(" FROM SI_").append(prevMid).append("_V WHERE (").append(curStr).append(") AND (").append(sb).append(")").toString();

				Logger.debug(CLASS_ID, "get x axis value sqlStr: " + sqlStr, null);
				SQLHelper.executeQuery(conn, sqlStr, new ResultHandler() {

					public void handle(java.sql.ResultSet res) throws java.sql.SQLException {
						while (res.next()) {
							String tmp = Dashboardutil.jsSingleQuote(res.getString(1));
							values.addElement(tmp);
						}

					}
				});
				sbNum = 1;
				if (i == maskFilters.size() - 1 && !prevMid.equals(metricId)) {
					// the last filter starts a new metric; run it once more to query that metric
					sbNum = 0;
					i--;
				}
				prevMid = metricId;
				sb = new StringBuffer();
				sb.append((new StringBuffer()).append("(").append(tmp).append(")").toString());
			}
		}
		return values;
	}

	/* returns whereclause for pie chart; only 1st metric is used */
	static String getAllWhereClauseStr(HashMap chartData, String targetMetricId, boolean isPieChart) {
		String curStr;
		int counter;
		ArrayList paramList;
		String sqlStr = "";
		HashMap qryItem;

		counter = 0;

		try {
			paramList = new ArrayList();

			if (isPieChart) {
				if (chartData.get("pieparamvalues") != null) {
					paramList = (ArrayList) chartData.get("pieparamvalues");
				}
			}

			else {
				if (chartData.get("paramvalues") != null) {
					paramList = (ArrayList) chartData.get("paramvalues");
				}
			}

			Logger.debug(CLASS_ID, "paramList size(): " + paramList.size(), null);

			for (int i = 0; i < paramList.size(); i++) {
				qryItem = (HashMap) paramList.get(i);
				if (qryItem.get("whereclause") != null) {
					curStr = qryItem.get("whereclause").toString();
					Logger.debug(CLASS_ID, "curStr 11: " + curStr, null);

					// strip off the ORDER BY clause; it does not belong in a where clause
					if (curStr.indexOf("ORDER BY") > 0) {
						curStr = curStr.substring(0, curStr.indexOf("ORDER BY"));
					}
					Logger.debug(CLASS_ID, "curStr 22: " + curStr, null);

					if (curStr.indexOf((new StringBuffer()).append("FROM SI_").append(targetMetricId).append("_V").toString()) > 0) {
						// metric id
						counter++;
						if (counter == 1) {
							sqlStr = (new StringBuffer()).append("(").append(curStr).append(")").toString();
						}

						else {
							sqlStr = (new StringBuffer()).append(sqlStr).append("OR (").append(curStr).append(")").toString();
						}
					}
				}
			}
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "error: " + e, e);
		}

		Logger.debug(CLASS_ID, "getAllWhereClauseStr() return: " + sqlStr, null);
		return sqlStr;
	}

	/* returns map of x value labels */
	static HashMap getXAxisValuePairs(ArrayList chartList, boolean isPieChart) {
		HashMap valuePairs = new HashMap();
		HashMap chartItem;
		ArrayList xAxisList;
		String label;
		try {
			if (!isPieChart) {
				// different series may have different x values...
				for (int i = 0; i < chartList.size(); i++) {
					chartItem = (HashMap) chartList.get(i);
					xAxisList = (ArrayList) chartItem.get("xlabel");
					for (int j = 0; j < xAxisList.size(); j++) {
						// strips off single quotes added in JSP
						label = Dashboardutil.removeEndSingleQuotes(xAxisList.get(j).toString());
						valuePairs.put(label, label);
					}
				}
			}

			else {

				ArrayList pieseries = (ArrayList) ((HashMap) chartList.get(0)).get("piedata");
				for (int i = 0; i < pieseries.size(); i++) {
					xAxisList = (ArrayList) ((HashMap) pieseries.get(i)).get("xdata");
					for (int j = 0; j < xAxisList.size(); j++) {
						label = ((HashMap) xAxisList.get(j)).get("xlabel").toString();
						valuePairs.put(label, label);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return valuePairs;
	}

	/*
	 * applies mask values to xlabel only - wrapxlabels, piedata, series data and
	 * legend
	 */
	static void applyMaskedValues(HashMap chartData, ArrayList chartList, HashMap valuePairs, boolean isPieChart, String wrapStyle) {
		HashMap chartItem;
		ArrayList xAxisList;
		ArrayList pieseries;
		ArrayList xAxisList2;
		ArrayList seriesList2;
		ArrayList wrapLabels;
		try {
			if (!isPieChart) {
				// different series may have different x values...
				for (int i = 0; i < chartList.size(); i++) {
					chartItem = (HashMap) chartList.get(i);

					// replace x labels
					xAxisList = (ArrayList) chartItem.get("xlabel");
					wrapLabels = new ArrayList();
					for (int j = 0; j < xAxisList.size(); j++) {
						String labelStr = valuePairs.get(Dashboardutil.removeEndSingleQuotes(xAxisList.get(j).toString())).toString();
						wrapLabels.add(Dashboardutil.getWrappedLabel(chartData, labelStr, false, wrapStyle));
					}
					chartItem.put("wrapxlabel", wrapLabels);
				}
			}

			else {

				HashMap chartItem2 = (HashMap) chartList.get(0);

				// replace pie labels
				pieseries = (ArrayList) chartItem2.get("piedata");
				for (int i = 0; i < pieseries.size(); i++) {
					xAxisList2 = (ArrayList) ((HashMap) pieseries.get(i)).get("xdata");
					for (int j = 0; j < xAxisList2.size(); j++) {
						HashMap qryItem = (HashMap) xAxisList2.get(j);
						String label = qryItem.get("xlabel").toString();

						qryItem.put("xlabel", valuePairs.get(label).toString());
					}
				}

				// replace series label
				seriesList2 = (ArrayList) chartItem2.get("dataseries");
				for (int j = 0; j < seriesList2.size(); j++) {
					HashMap serItem3 = (HashMap) seriesList2.get(j);
					serItem3.put("serieslabel", removeSingleQuote(valuePairs.get(Dashboardutil.jsSingleQuote(serItem3.get("serieslabel").toString()))
							.toString()));
				}

				// Replace in Legend labels as well
				replaceLegendLabels(chartData, valuePairs);

			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	/* replaces in legend labels with masked values and formatt sub legend labels */
	static void replaceLegendLabels(HashMap chartData, HashMap valuePairs) {
		HashMap legendItem;
		ArrayList legendList;

		try {
			// replace legend labels
			legendList = (ArrayList) chartData.get("legend");

			for (int j = 0; j < legendList.size(); j++) {
				legendItem = (HashMap) legendList.get(j);
				String legendLabelOrg = removeSingleQuote(valuePairs.get(Dashboardutil.jsSingleQuote(legendItem.get("unformatedlabel").toString()))
						.toString());
				legendItem.put("legendlabel", Dashboardutil.setSubLegendLabels(legendLabelOrg));
				legendItem.put("unformatedlabel", legendLabelOrg);
			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	/*
	 * method to strip extra '\' characters from strings that came after single
	 * quotes were singleQuoted
	 * 
	 */
	public static String removeSingleQuote(String aString) {
		StringBuffer buf;
		if (aString == null) {
			return "";
		}
		if (aString.length() > 0 && aString.indexOf("'") > 0) {
			buf = new StringBuffer();
			for (int i = 0; i < aString.length() - 1; i++) {
				if ((aString.charAt(i) == '\\') && (aString.charAt(i + 1) == '\'')) {
					buf.append("'");
					i++;
				} else
					buf.append(aString.charAt(i));
			}
			if (!((aString.charAt(aString.length() - 2) == '\\') && (aString.charAt(aString.length() - 1) == '\'')))
				buf.append(aString.charAt(aString.length() - 1));
			aString = new String(buf);

		}

		return aString;
	}

	/*
	 * returns point position within the result table for the given series and point
	 * indices;
	 */
	static int getPointPosInTable(int chartIndex, int serIndex, int pointIndex, HashMap chartData, int chartType) {
		HashMap chartItem;
		ArrayList chartList;
		int pointPos = -1;
		ArrayList serList;

		try {
			chartList = (ArrayList) chartData.get("chartdata");
			if (chartIndex < chartList.size()) {
				chartItem = (HashMap) chartList.get(chartIndex);

				// pie chart
				if (chartType == 11) {
					ArrayList pieList = (ArrayList) chartItem.get("piedata");
					if (serIndex < pieList.size()) {
						ArrayList pointList = (ArrayList) ((HashMap) pieList.get(serIndex)).get("posindex");

						// first position
						if (pointIndex < pointList.size()) {
							pointPos = Dashboardutil.getIntFromString((String) pointList.get(pointIndex));
						}
					}
				}

				// other types
				else {
					serList = (ArrayList) chartItem.get("serdata");
					if (serIndex < serList.size()) {
						ArrayList pointList = (ArrayList) ((HashMap) serList.get(serIndex)).get("posindex");

						// first position
						if (pointIndex < pointList.size()) {
							pointPos = Dashboardutil.getIntFromString((String) pointList.get(pointIndex));
						}
					}

				}
			}
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		return pointPos;
	}

	static void sortPoints(HashMap chartData, ArrayList serColItems) {
		ArrayList chartList;

		boolean isNumberXAxis = false;
		boolean isDataXAxis = false;
		boolean isCategorical = false;

		try {
			isNumberXAxis = Dashboardutil.isXAxisNumber(chartData);
			isDataXAxis = Dashboardutil.isXAxisDate(chartData);
			isCategorical = (!isNumberXAxis && !isDataXAxis);
			ArrayList sortList = getAttachSortColsInChart(chartData, serColItems);
			if (sortList.size() == 0) {
				return;
			}

			chartList = (ArrayList) chartData.get("chartdata");

			int maxPointNum = Dashboardutil.getMaxPoints(chartList);

			ArrayList newOrder = new ArrayList();
			for (int i = 0; i < maxPointNum; i++) {
				newOrder.add((new StringBuffer()).append(i).toString());
			}
			orderMultiColData(newOrder, getSortDataList(sortList, chartData, isCategorical));
			fillOrderedData(newOrder, chartData, isCategorical);

		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	static ArrayList getReorderedData(ArrayList newOrder, ArrayList dataList) {
		ArrayList dataList2 = new ArrayList();
		for (int i = 0; i < dataList.size(); i++) {
			dataList2.add(dataList.get(Dashboardutil.getIntFromString(newOrder.get(i).toString())));
		}
		return dataList2;
	}

	static void fillOrderedData(ArrayList newOrder, HashMap chartData, boolean isCategorical) {
		HashMap chartItem;
		ArrayList serList;
		HashMap serItem;
		ArrayList yData;
		ArrayList posInfo;
		ArrayList yData2;
		ArrayList posInfo2;
		ArrayList labelList;

		ArrayList labelList2;
		ArrayList xData;
		ArrayList xData2;
		ArrayList chartList = (ArrayList) chartData.get("chartdata");

		for (int i = 0; i < chartList.size(); i++) {
			chartItem = (HashMap) chartList.get(i);

			// xlabel
			labelList = (ArrayList) chartItem.get("xlabel");
			if (labelList != null && labelList.size() > 0) {
				labelList2 = getReorderedData(newOrder, labelList);
				chartItem.put("xlabel", labelList2);

				// wrapped label
				chartItem.put("wrapxlabel", Dashboardutil.getWrappedList(chartData, labelList2));

			}

			// xdata
			xData = (ArrayList) chartItem.get("xdata");
			if (xData != null && xData.size() > 0) {
				xData2 = new ArrayList();
				if (isCategorical) {
					for (int j = 0; j < xData.size(); j++) {
						xData2.add((new StringBuffer()).append(j).toString());
					}
				}

				else {
					xData2 = getReorderedData(newOrder, xData);
				}
				chartItem.put("xdata", xData2);
			}

			serList = (ArrayList) chartItem.get("serdata");

			for (int j = 0; j < serList.size(); j++) {
				// order items
				serItem = (HashMap) serList.get(j);
				yData = (ArrayList) serItem.get("ydata");
				posInfo = (ArrayList) serItem.get("posindex");
				yData2 = getReorderedData(newOrder, yData);
				posInfo2 = getReorderedData(newOrder, posInfo);

				serItem.put("ydata", yData2);
				serItem.put("posindex", posInfo2);

				// replace with ordered ones
				serList.set(j, serItem);
			}

			// replace with updated chart object
			chartList.set(i, chartItem);
		}

	}

	static ArrayList getSortDataList(ArrayList sortList, HashMap chartData, boolean isCategorical) {
		HashMap sortConditionItem;
		HashMap sortResult;
		ArrayList serList;
		HashMap serItem;
		String colId;
		String userColName;
		String sortOrder;
		ArrayList sortDataList;
		ArrayList curList;
		ArrayList curList2;
		ArrayList chartList;

		chartList = (ArrayList) chartData.get("chartdata");

		sortDataList = new ArrayList();
		for (int i = 0; i < sortList.size(); i++) {
			sortResult = new HashMap();

			sortConditionItem = (HashMap) sortList.get(i);

			colId = (sortConditionItem.get("columnid")) != null ? sortConditionItem.get("columnid").toString() : "";
			userColName = (sortConditionItem.get("usercolumnname")) != null ? sortConditionItem.get("usercolumnname").toString() : "";
			sortOrder = (sortConditionItem.get("sortordername")) != null ? sortConditionItem.get("sortordername").toString() : "";

			curList = new ArrayList();
			int colIdNum = Dashboardutil.getIntFromString(colId);
			// x axis label
			if (colId.equals("-1")) {
				HashMap chartItem = (HashMap) chartList.get(0);
				// if x axis labels are used, chart's xdata will have a copy of these values
				if (isCategorical) {
					curList = (ArrayList) chartItem.get("xlabel");
				} else {
					curList = (ArrayList) chartItem.get("xdata");
				}

			} else if ((colId.length() > 0)
					&& (!colId.equals("-1"))
					&& (colIdNum < 0)) // user column
			{

				HashMap chartItem = (HashMap) chartList.get(0);
				curList = (ArrayList) chartItem.get(userColName);
			}

			else if (colIdNum > 0) {
				// goes thru to see which series the target column belongs to

				int presColId = colIdNum;
				for (int m = 0; m < chartList.size(); m++) {
					HashMap chartItem = (HashMap) chartList.get(m);
					serList = (ArrayList) chartItem.get("serdata");
					boolean isFound = false;
					for (int n = 0; n < serList.size(); n++) {
						serItem = (HashMap) serList.get(n);
						int tmp = Dashboardutil.getIntFromString(serItem.get("PRESENTATION_COLUMN_ID").toString());

						if (presColId == tmp) {
							curList = (ArrayList) serItem.get("ydata");
							isFound = true;
							break;
						}
					}

					if (isFound) {
						break;
					}
				}

			}

			// copy the list to avoid changing the orginal data
			curList2 = copyArrayList(curList);

			sortResult.put("ORDER", sortOrder);
			sortResult.put("DATA", curList2);
			// the first value decides whether the column is compared as numbers
			sortResult.put("ISNUMBER", "N");
			if (Dashboardutil.isNumber(curList2.get(0).toString())) {
				sortResult.put("ISNUMBER", "Y");
			}

			sortDataList.add(sortResult);
		}

		return sortDataList;
	}

	static ArrayList copyArrayList(ArrayList origData) {
		ArrayList list = null;
		if (origData == null) {
			return list;
		}

		list = new ArrayList();
		for (int i = 0; i < origData.size(); i++) {
			list.add(origData.get(i));
		}
		return list;
	}

	// returns single col data for the given index
	static ArrayList getSingleColData(ArrayList multiSortData, int colNum) {
		HashMap sortDataItem;
		ArrayList list = new ArrayList();
		if (colNum < multiSortData.size()) {
			sortDataItem = (HashMap) multiSortData.get(colNum);
			list = (ArrayList) sortDataItem.get("DATA");
		}
		return list;
	}

	// returns single col sort order for the given index
	static String getSingleColOrder(ArrayList multiSortData, int colNum) {
		HashMap sortDataItem;
		String sortOrderStr = "ASC";
		if (colNum < multiSortData.size()) {
			sortDataItem = (HashMap) multiSortData.get(colNum);
			sortOrderStr = (sortDataItem.get("ORDER")).toString();
		}
		return sortOrderStr;
	}

	// sorting with multi sort definitions for each element
	static void orderMultiColData(ArrayList newOrder, ArrayList sortData) {
		try {
			int colNum = sortData.size();
			int posNum = newOrder.size();

			for (int i = 0; i < posNum - 1; i++) { // do not check last position
				for (int j = i + 1; j < posNum; j++) {
					// this is done in recursive fashion
					if (needSwap(i, j, sortData, 0)) {
						swapPoints(i, j, sortData);
						Object tmp = newOrder.get(i);
						newOrder.set(i, newOrder.get(j));
						newOrder.set(j, tmp);
					}
				}
			}
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	// recursively checks 2 points in order to determine of they are in order
	static boolean needSwap(int pIndex1, int pIndex2, ArrayList sortData, int colNum) {
		boolean isNeedSwap = false;
		HashMap sortDataItem;
		ArrayList curList;
		String sortOrder;
		String isNumber;

		int relation;

		try {
			if (isNeedSwap) {
				return true;
			}

			if (colNum > sortData.size() - 1) {
				return false;
			}

			sortDataItem = (HashMap) sortData.get(colNum);
			curList = (ArrayList) sortDataItem.get("DATA");
			sortOrder = sortDataItem.get("ORDER").toString();
			isNumber = sortDataItem.get("ISNUMBER").toString();

			relation = getTwoPointsRelation(curList.get(pIndex1).toString(), curList.get(pIndex2).toString(), isNumber);

			// equal
			if (relation == 0) {
				isNeedSwap = needSwap(pIndex1, pIndex2, sortData, colNum + 1);
			}

			// high numbers first
			else if (relation > 0) {
				if (sortOrder.equals("ASC")) {
					isNeedSwap = true; // later number should belong to 2nd point ==> swap
				}

				else {
					isNeedSwap = false; // descending order
				}
			}

			// low numbers first
			else if (relation < 0) {
				if (sortOrder.equals("ASC")) {
					isNeedSwap = false; // later number should belong to 2nd point ==> no swap
				}

				else {
					isNeedSwap = true; // descending order
				}
			}

		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

		return isNeedSwap;
	}

	// returns two point's relationship
	static int getTwoPointsRelation(String pointData1, String pointData2, String isNumber) {
		int relation = -1; // pointData1 is smaller by default

		double num1;
		double num2;

		// numarical comparison
		if (isNumber.equals("Y")) {
			// for not numerical comparison, such as "HOLE"
			if (pointData1.equals("HOLE") && !pointData2.equals("HOLE")) {
				relation = -1;
			}

			else if (!pointData1.equals("HOLE") && pointData2.equals("HOLE")) {
				relation = 1;
			}

			else if (pointData1.equals("HOLE") && pointData2.equals("HOLE")) {
				relation = 0;
			}

			// normal case
			else {
				num1 = Double.parseDouble(pointData1);
				num2 = Double.parseDouble(pointData2);

				if (num1 < num2) {
					relation = -1;
				}

				else if (num1 == num2) {
					relation = 0;
				}

				else if (num1 > num2) {
					relation = 1;
				}
			}
		}

		// string comparison
		else {
			relation = pointData1.compareTo(pointData2);
		}

		return relation;
	}

	// swaps two items in data list
	static void swapPoints(int index1, int index2, ArrayList sortData) {
		HashMap sortDataItem;
		ArrayList curList;
		Object tmp;

		try {
			for (int i = 0; i < sortData.size(); i++) {
				sortDataItem = (HashMap) sortData.get(i);
				curList = (ArrayList) sortDataItem.get("DATA");
				tmp = curList.get(index1);
				curList.set(index1, curList.get(index2));
				curList.set(index2, tmp);
				sortDataItem.put("DATA", curList);
			}
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}

	static ArrayList getAttachSortColsInChart(HashMap chartData, ArrayList presColumnAttribs) {
		String sortAxisNumStr = chartData.get("sortaxisnum").toString();
		String sortOrderStr = chartData.get("sortorder").toString();
		Logger.debug(CLASS_ID, "getAttachSortColsInChart(): sortAxisNumStr: " + sortAxisNumStr, null);

		return Dashboardchartpropertiessort.getAttachedColumns(presColumnAttribs, sortAxisNumStr, sortOrderStr, Dashboardchartpropertiessort.getSortOrderList());
	}

	static int getDbColumnIndex(ResultSetMetaData rsmd, String userColName) {
		int colNum = 1;
		try {
			int colCnt = rsmd.getColumnCount();
			for (int i = 1; i <= colCnt; i++) {
				if (rsmd.getColumnName(i).equalsIgnoreCase(userColName)) {
					colNum = i;
					break;
				}
			}
		}

		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return colNum;
	}

	/*
	 * This method indicates whether the JCChart implementation is configured as
	 * the chart tool vendor (the default).
	 */
	public static boolean isJCChart() {
		return (Controller.getProperties().getProperty("CHART_TOOL_VENDOR", Dashboardchartutil.CHART_TOOL_JCCHART).equals(com.fendatix.systemi.client.servlet.servant.Dashboardchartutil.CHART_TOOL_JCCHART));
	}

	/**
	 * Encodes the XML special characters of a property value as entities.
	 */
	public static String xmlPropertyEncode(String data) {
		if (data == null) {
			return null;
		}

		char[] dataChars = data.toCharArray();
		StringBuffer sb = new StringBuffer(dataChars.length);
		// This is to minimize the number of buffer.append() calls.
		int lastAppendedIndex = 0;
		for (int i = 0; i < dataChars.length; i++) {
			switch (dataChars[i]) {
			case '&':
				sb.append(dataChars, lastAppendedIndex, i - lastAppendedIndex);
				sb.append("&amp;");
				lastAppendedIndex = i + 1;
				break;

			case '>':
				sb.append(dataChars, lastAppendedIndex, i - lastAppendedIndex);
				sb.append("&gt;");
				lastAppendedIndex = i + 1;
				break;

			case '<':
				sb.append(dataChars, lastAppendedIndex, i - lastAppendedIndex);
				sb.append("&lt;");
				lastAppendedIndex = i + 1;
				break;

			case '"':
				sb.append(dataChars, lastAppendedIndex, i - lastAppendedIndex);
				sb.append("&quot;");
				lastAppendedIndex = i + 1;
				break;

			case '\'':
				sb.append(dataChars, lastAppendedIndex, i - lastAppendedIndex);
				sb.append("&apos;");
				lastAppendedIndex = i + 1;
				break;
			}
		}
		// append the remaining characters after the last encoded one
		if (lastAppendedIndex < dataChars.length) {
			int charsToAppend = dataChars.length - lastAppendedIndex;
			sb.append(dataChars, lastAppendedIndex, charsToAppend);
		}

		return sb.toString();
	}

	/**
	 * convert the chart properties in the following format
	 * <p>
	 * 
	 * <pre>
	 * 
	 *     &lt;CHART&gt;
	 *     	&lt;BACKGROUND&gt; ..
	 *     	&lt;PLOT_AREA_COLOR&gt;
	 *      ...
	 *     &lt;/CHART&gt;
	 *     &lt;GRID&gt;
	 *         &lt;GRID_COLOR&gt;
	 *        ...
	 *     &lt;/GRID&gt;
	 *     &lt;Y1_AXIS&gt;
	 *     &lt;/Y1_AXIS&gt;
	 *     &lt;Y2_AXIS&gt;
	 *     &lt;/Y2_AXIS&gt;
	 *     &lt;X_AXIS&gt;
	 *      ...
	 *     &lt;/X_AXIS&gt;
	 *     &lt;DATA&gt;
	 *         &lt;COLUMN_1_DISPLAY_NAME&gt;
	 *         &lt;COLUMN_1_COLOR&gt;
	 *         &lt;COLUMN_1_LINE_WIDTH&gt;
	 *        	...
	 *     &lt;/DATA&gt;
	 *     &lt;SORT&gt;
	 *     &lt;/SORT&gt;
	 * &lt;/CHART_PROPERTIES&gt
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param chartData chart properties, with the series properties under "seriesrows"
	 * @return the chart properties as XML string
	 */
	public static String buildChartPropXml(HashMap chartData) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("<?xml version='1.0' encoding='utf-8'?><CHART_PROPERTIES>");
			for (int j = 0; j < chartPropTabs.length; j++) {
				String chartPropTab = chartPropTabs[j];
				buffer.append("<" + chartPropTab + ">");
				if (chartPropTab.equalsIgnoreCase("DATA")) {
					int seriesNum = 1;
					if (chartData.get("seriesNum") != null) {
						seriesNum = Integer.valueOf(chartData.get("seriesNum").toString());
					}
					ArrayList seriesProperties = (ArrayList) chartData.get("seriesrows");
					for (int n = 0; n < seriesNum; n++) {
						HashMap seriesPropMap = (HashMap) seriesProperties.get(n);
						String pcColId = Dashboardchartpropertiesutil.getPropertyFromKey(seriesPropMap, "PRESENTATION_COLUMN_ID");
						String[] details = chartPropDetails[j];
						String keyPrefix = "COLUMN_" + pcColId;
						for (int k = 0; k < details.length; k++) {
							String key = keyPrefix + "_" + details[k];
							buffer.append("<" + key + ">");
							String value = (seriesPropMap.get(details[k]) != null ? seriesPropMap.get(details[k]).toString() : "");
							buffer.append(xmlPropertyEncode(value));
							buffer.append("</" + key + ">");
						}
					}
				} else {

					String[] details = chartPropDetails[j];
					for (int k = 0; k < details.length; k++) {
						String key = details[k];
						buffer.append("<" + key + ">");
						String value = (chartData.get(key) != null ? chartData.get(key).toString() : "");
						buffer.append(xmlPropertyEncode(value));
						buffer.append("</" + key + ">");
					}
				}
				buffer.append("</" + chartPropTab + ">");
			}
			buffer.append("</CHART_PROPERTIES>");
		} catch (Exception e) {
			// no partial XML is returned
			Logger.error(CLASS_ID, "exception: " + e, e);
			throw new IllegalStateException("Chart properties could not be built: " + e, e);
		}

		Logger.debug(CLASS_ID, "xmlString: " + buffer, null);

		return new String(buffer);
	}

	/*
	 * convert the COLUMN_<COLUMN_NUM>_<DATA_PROP> into array of list for each
	 * COLUMN_<COLUMN_NUM>
	 */
	public static void convertDataColumnProperties(HashMap properties) {
		ArrayList dataColProperties;
		Vector seriesNum = (java.util.Vector) properties.get(DATA_COLS);
		if (seriesNum == null || seriesNum.size() == 0) {
			return;
		}
		dataColProperties = new ArrayList();
		for (int n = 0; n < seriesNum.size(); n++) {
			String curKeyBase = seriesNum.elementAt(n).toString();

			// properties of the DATA tab
			String[] details = chartPropDetails[5];
			HashMap curSeriesMap = new HashMap();

			for (int j = 0; j < details.length; j++) {
				Object dataVal = (properties.get((new StringBuffer()).append(curKeyBase).append("_").append(details[j]).toString()));
				curSeriesMap.put(details[j], dataVal.toString());

				// cleanup the orginal properties
				properties.remove((new StringBuffer()).append(curKeyBase).append("_").append(details[j]).toString());
			}

			// set multiseries properties by column
			dataColProperties.add(curSeriesMap);
		}

		// cleanup temp data
		properties.remove(DATA_COLS);

		// set back chart property Map with special parent node for
		// column based properties
		properties.put("seriesrows", dataColProperties);

	}

	/**
	 * XML Map Document format
	 * <p>
	 * 
	 * <pre>
	 * 
	 *     &lt;CHART&gt;
	 *     	&lt;BACKGROUND&gt; ..
	 *     	&lt;PLOT_AREA_COLOR&gt;
	 *      ...
	 *     &lt;/CHART&gt;
	 *     &lt;GRID&gt;
	 *         &lt;GRID_COLOR&gt;
	 *        ...
	 *     &lt;/GRID&gt;
	 *     &lt;Y1_AXIS&gt;
	 *     &lt;/Y1_AXIS&gt;
	 *     &lt;Y2_AXIS&gt;
	 *     &lt;/Y2_AXIS&gt;
	 *     &lt;X_AXIS&gt;
	 *      ...
	 *     &lt;/X_AXIS&gt;
	 *     &lt;DATA&gt;
	 *         &lt;COLUMN_1_DISPLAY_NAME&gt;
	 *         &lt;COLUMN_1_COLOR&gt;
	 *         &lt;COLUMN_1_LINE_WIDTH&gt;
	 *        	...
	 *     &lt;/DATA&gt;
	 *     &lt;SORT&gt;
	 *     &lt;/SORT&gt;
	 * &lt;/CHART_PROPERTIES&gt
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @param xmlString the chart properties XML
	 * @param chartProperties map the parsed properties are put into
	 */
	public static void parseProperties(String xmlString, HashMap chartProperties) {
		if (xmlString == null) {
			return;
		}

		try {
			PropertyHandler xmlHandler = new PropertyHandler(chartProperties);
			InputSource inputSource = new InputSource(new StringReader(xmlString));
			Controller.getSaxParser(false, true).parse(inputSource, xmlHandler);
			convertDataColumnProperties(chartProperties);
		} catch (SAXException e) {
			Logger.error(CLASS_ID, "Error in parsing field name " + e.getMessage() + ".\nReceived XML document:\n" + xmlString, e
					.getException() != null ? e.getException() : e);
		} catch (IOException e) {
			// ignored
		} catch (Exception e) {
			Logger.error(CLASS_ID, "Error in parsing chart properties.", e);
		}

	}

	protected static class PropertyHandler extends HandlerBase {
		StringBuffer currentPropValue = new StringBuffer();
		String curPropKey = null;
		/**
		 * Document map in which all the chart properties will be populated
		 */
		HashMap chartProperties;
		Vector dataColPrefix = new Vector();

		PropertyHandler(HashMap chartProperties) {
			this.chartProperties = chartProperties;
		}

		public void startElement(String name, AttributeList amap) throws org.xml.sax.SAXException {
			curPropKey = name;
			currentPropValue = new StringBuffer();
			int indx = name.indexOf("COLUMN_");
			if (indx == 0) {
				int childNodeStartIndx = name.indexOf("_", indx + "COLUMN_".length());
				if (childNodeStartIndx > indx) {
					String pcColId = name.substring(0, childNodeStartIndx);
					if (!dataColPrefix.contains(pcColId)) {
						dataColPrefix.addElement(pcColId);
					}
				}
			}

		}

		public void endElement(String name) throws org.xml.sax.SAXException {
			if (!isChartProperty()) {
				return;
			}

			if (curPropKey != null && curPropKey.length() > 0 && !chartProperties.containsKey(curPropKey)) {
				chartProperties.put(curPropKey, currentPropValue);
			}
			chartProperties.put(DATA_COLS, dataColPrefix);
		}

		/*
		 * the text of an element may arrive in several calls, so all of them are
		 * appended
		 */
		public void characters(char[] data, int start, int length) throws SAXException {
			String str = new String(data, start, length);
			if (str == null) {
				str = "";
			}
			currentPropValue.append(str);
		}

		public boolean isChartProperty() {

			if (curPropKey.equalsIgnoreCase("CHART_PROPERTIES")) {
				return false;
			}

			for (int j = 0; j < chartPropTabs.length; j++) {
				if (curPropKey.equalsIgnoreCase(chartPropTabs[j])) {
					return false;
				}
			}

			return true;
		}
	}
}
