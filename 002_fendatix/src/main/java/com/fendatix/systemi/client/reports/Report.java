/*
 * Holds one report's definition read from the database and turns it into SQL fragments and
 * per-column lists for rendering. createReport fills the scalar fields and the display XML from
 * the first row. The read methods then fill columns, filters, parameters, the infolet and output
 * sections, each list or object only while its field is still null. Most later methods depend on
 * this order: readReportColumns before any column method, readReportFilters (and readParams where
 * parameters apply) before the filter expressions, and readReportInfolet before hasParams,
 * removeScheduledParams and getInfoletParameters. Parameter values are substituted as text into
 * filter expressions, the infolet SQL and the title.
 */
package com.fendatix.systemi.client.reports;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.fastform.DataLayer;
import com.fendatix.systemi.client.servlet.helper.ReportOutputSection;
import com.fendatix.systemi.client.servlet.helper.ReportswizardDataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Report {

	private static final String CLASS_ID = "Report";
	public static final String SQL_NULL = "NULL";

	private long reportID;
	private long metricId;
	private int reportType;
	private String reportName;
	private String reportTitle;
	private int recordsPerPage;
	private String templateName;

	/**
	 * Raw XML from DISPLAY_PROPERTIES_XML, read with a limit argument of 4194304;
	 * setColumnDisplayProperties parses it into column total labels.
	 */
	private String displayXML;
	private ReportInfolet reportInfolet;
	/**
	 * ReportColumn objects in the order the column query returns them; null until
	 * readReportColumns runs. Every per-column list and array below follows this order.
	 */
	private List columns;
	private Reportsparameterstore params;
	private List filters;
	private List mandatoryFilters;
	private List maskingFilters;
	private List colorConditions;
	private List outputSections;

	/*
	 * mandatory Filters
	 */
	public List getMandatoryFilters() {
		return mandatoryFilters;
	}

	public List getColorConditions() {
		return colorConditions;
	}

	public List getOutputSections() {
		return outputSections;
	}

	public List getColumns() {
		return columns;
	}

	public List getFilters() {
		return filters;
	}

	public List getMaskingFilters() {
		return maskingFilters;
	}

	public long getMetricId() {
		return metricId;
	}

	public Reportsparameterstore getParams() {
		return params;
	}

	public int getRecordsPerPage() {
		return recordsPerPage;
	}

	public long getReportID() {
		return reportID;
	}

	public ReportInfolet getReportInfolet() {
		return reportInfolet;
	}

	public String getReportName() {
		return reportName;
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public int getReportType() {
		return reportType;
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * Loads the sections once. A null or empty list from the database falls back to the wizard's
	 * default sections.
	 */
	public void readOutputSections(Connection _conn) throws SQLException {
		if (outputSections == null) {
			
			List outlist = ReportOutputSection.getOutputSectionsList(_conn, this.reportID);
			if(outlist != null && outlist.size() > 0)
				outputSections = outlist;
			else
				outputSections = ReportswizardDataAccess.getDefaultOutputSections();
		}
	}

	public String toString() {
		return new StringBuffer().append("reportId ").append(reportID).append(" metricId ").append(metricId).append(" name ").append(reportName)
				.append(" title ").append(reportTitle).append(" type").append(reportType).toString();
	}

	/**
	 * Reads only the first row. With no row the method still returns a Report, holding default
	 * values (IDs 0, strings null), so a null check cannot detect a missing report.
	 */
	public static Report createReport(ResultSet rs) throws SQLException {
		Report report = new Report();
		if (rs.next()) {
			report.reportID = rs.getLong("REPORT_ID");
			report.metricId = rs.getLong("METRIC_ID");
			report.reportType = rs.getInt("REPORT_TYPE");
			report.reportName = rs.getString("REPORT_NAME");
			report.reportTitle = rs.getString("REPORT_TITLE");
			report.recordsPerPage = rs.getInt("RECORDS_PER_PAGE");
			report.templateName = rs.getString("TEMPLATE_NAME");
			report.displayXML = SQLHelper.putCLOBInString(rs.getClob("DISPLAY_PROPERTIES_XML"), 4194304L);
		}
		return report;
	}

	/**
	 * The result set is closed even when mapping throws; the connection is left open for the
	 * caller.
	 */
	public static Report createReport(Connection conn, long reportId) throws SQLException {
		ResultSet rs = null;
		try {
			rs = ReportsDataLayer.readReportInfo(conn, reportId);
			return createReport(rs);
		} finally {
			SQLHelper.closeAll(rs);
		}
	}

	/**
	 * Each processRow call overwrites reportInfolet and returns false, where the list loaders
	 * return true.
	 */
	public void readReportInfolet(Connection conn) throws SQLException {
		if (reportInfolet == null) {
			ReportsDataLayer.readReportInfoletInfo(conn, metricId, new DataLayer.DataHandler() {
				public void emptyResult(String whereClause) {
				}

				public boolean processRow(ResultSet rs) throws SQLException {
					reportInfolet = ReportInfolet.createReportInfolet(rs);
					return false;
				}
			});
		}
	}

	/**
	 * The columns themselves load once, but display properties and context-sensitive flags are
	 * reapplied on every call.
	 */
	public void readReportColumns(Connection conn) throws SQLException {
		if (columns == null) {
			columns = new ArrayList<Object>();
			ReportsDataLayer.readReportColumnInfo(conn, reportID, new DataLayer.DataHandler() {
				public void emptyResult(String whereClause) {
				}

				public boolean processRow(ResultSet rs) throws SQLException {
					ReportColumn column = ReportColumn.createReportColumn(rs);
					columns.add(column);
					return true;
				}
			});
		}
		// Must follow the column load, because the SAX handler looks up each column by its
		// sequence.
		setColumnDisplayProperties();
		readContextSensInfo(conn);
	}

	/**
	 * Report filters are read by report ID, mandatory and masking filters by metric ID. The second
	 * pair loads only while both lists are still null.
	 */
	public void readReportFilters(Connection conn) throws SQLException {
		if (filters == null) {
			filters = new ArrayList<Object>();
			ReportsDataLayer.readReportFilters(conn, reportID, new DataLayer.DataHandler() {
				public void emptyResult(String whereClause) {
				}

				public boolean processRow(ResultSet rs) throws SQLException {
					ReportFilter filter = ReportFilter.createReportFilter(rs);
					filters.add(filter);
					return true;
				}

			});
		}
		if (mandatoryFilters == null && maskingFilters == null) {
			mandatoryFilters = new ArrayList<Object>();
			maskingFilters = new ArrayList<Object>();
			ReportsDataLayer.readMandatoryFilters(conn, metricId, new DataLayer.DataHandler() {
				public void emptyResult(String whereClause) {
				}

				public boolean processRow(ResultSet rs) throws SQLException {
					ReportFilter filter = ReportFilter.createMandatoryFilter(rs);
					int filterType = filter.getFilterType();
					// Type 2 goes to the mandatory list and type 3 to the masking list; rows of
					// any other type are dropped.
					if (filterType == 2)
						mandatoryFilters.add(filter);
					else if (filterType == 3)
						maskingFilters.add(filter);
					return true;
				}
			});
		}
	}

	/**
	 * The connection is final because the anonymous handler passes it on to createReportParameter.
	 */
	public void readParams(final Connection _conn) throws SQLException {
		if (params == null) {
			params = new Reportsparameterstore();
			ReportsDataLayer.readReportParams(_conn, reportID, metricId, new DataLayer.DataHandler() {
				public void emptyResult(String whereClause) {
				}

				public boolean processRow(ResultSet rs) throws SQLException {
					Reportsparameter reportsparameter = Reportsparameter.createReportParameter(rs, _conn, metricId);
					params.add(reportsparameter);
					return true;
				}

			});
		}
	}

	/**
	 * Needs readReportInfolet and readParams first; only in run mode 2 are the metric parameters
	 * removed.
	 */
	public void removeScheduledParams() {
		if (reportInfolet.getMetricRunMode() == 2)
			params.removeMetricParams();
	}

	/**
	 * Has no null guard, so every call re-marks columns. Sequences with no loaded column are
	 * skipped, and flags are only ever set to true.
	 */
	public void readContextSensInfo(Connection conn) throws SQLException {
		ReportsDataLayer.readContextSensColumnInfo(conn, reportID, new DataLayer.DataHandler() {
			public void emptyResult(String whereClause) {
			}

			public boolean processRow(ResultSet rs) throws SQLException {
				int seq = rs.getInt(1);
				ReportColumn column = getColumnBySeq(seq);
				if (column != null)
					column.setContextSens(true);
				return true;
			}
		});
	}

	/**
	 * True only when there are input parameters and, in run mode 2, hasReportInputParams also
	 * holds. In any other run mode, input parameters alone are enough.
	 */
	public boolean hasParams() {

		return params.hasInputParams() && (reportInfolet.getMetricRunMode() != 2 || params.hasReportInputParams());
	}

	/**
	 * Sorts params in place with LengthComparator, so later callers see the new order. The order
	 * decides which of overlapping names, such as :A and :AB, is replaced first.
	 */
	public void replaceParamsInTitle() {
		if (params != null) {
			Collections.sort(params, new Reportsparameter.LengthComparator());
			int size = params.size();
			for (int i = 0; i < size; i++) {
				Reportsparameter param = (Reportsparameter) params.get(i);
				String name = param.getParameterName();
				String value = param.getParameterValue();
				if (value == null)
					value = "";
				// The check looks for the bare name, while the substitution targets ':' plus the
				// name; a null value has already become an empty string.
				if (reportTitle.indexOf(name, 0) != -1)
					reportTitle = AroundData.substituteAllEntries(reportTitle, (new StringBuffer()).append(":").append(name).toString(), value, false);
			}

		}
	}

	/**
	 * Each filter gets every parameter with the same filter ID substituted as '(' + value + ')'.
	 * Each kept filter is prefixed with ' AND ', so the result is either empty or starts with '
	 * AND ', ready to follow other conditions.
	 */
	public String getFilterExpression() {
		String expr = "";
		if (params != null)
			Collections.sort(params, new Reportsparameter.LengthComparator());
		for (Iterator iterator = filters.iterator(); iterator.hasNext();) {
			ReportFilter filter = (ReportFilter) iterator.next();
			String tempExpr = filter.getExpression();
			boolean paramInputNotFound = false;
			Reportsparameter param;
			for (Iterator iterator1 = params != null ? params.iterator() : Collections.emptyList().iterator(); iterator1.hasNext();) {
				param = (Reportsparameter) iterator1.next();
				String valueExpr = param.getParameterValue();
				if (param.getFilterId() != filter.getFilterId())
					continue;
				if (valueExpr != null && valueExpr.trim().length() > 0) {
					String paramName = (new StringBuffer()).append(":").append(param.getParameterName()).toString();
					valueExpr = param.convertToExpr();
					// For multi-value parameters not of type 3, each comma becomes ',' so the
					// items are separated by quote-comma-quote: a,b becomes a','b. Type 3 values
					// are left unchanged.
					if (param.isMultiValue() && param.parameterType != 3)
						valueExpr = valueExpr.replaceAll(",", "','");
					tempExpr = AroundData.substituteAllEntries(tempExpr, paramName, (new StringBuffer()).append("(").append(valueExpr).append(")")
							.toString(), false);
				} else {
					// Stops at the first blank parameter of this filter, and the partly
					// substituted tempExpr is discarded.
					paramInputNotFound = true;
					break;
				}
			}

			// filters with a missing parameter value are left out
			if (!paramInputNotFound)
				expr = (new StringBuffer()).append(expr).append(" AND ").append(tempExpr).toString();
		}

		return expr;
	}

	/**
	 * Returns an empty string when no mandatory filters are loaded, which includes the case where
	 * readReportFilters was never called.
	 */
	public String getMandatoryFilterExpression(Map f_params, long user_id) {
		if (mandatoryFilters != null && mandatoryFilters.size() > 0)
			return getMandatoryExpression(f_params, mandatoryFilters);
		else
			return "";
	}

	public static String getMandatoryExpression(Map f_params, List mandatoryFilters) {
		String expr = "";
		for (Iterator iterator = mandatoryFilters.iterator(); iterator.hasNext();) {
			ReportFilter filter = (ReportFilter) iterator.next();
			String tempExpr = filter.getExpression();
			String paramName;
			while (true) {
				// Apart from the % break, this is the only way out of the loop: a null extraction
				// means no placeholder is left.
				if ((paramName = ReportFilter.extractMandatoryParam(tempExpr, 0)) == null) {
					expr = (new StringBuffer()).append(expr).append(" AND (").append(tempExpr).append(")").toString();
					break;
				}
				Logger.debug("Report",
						(new StringBuffer()).append("mandatory param name :").append(paramName).toString(), null);
				String paramValue = (String) f_params.get(paramName);
				if (paramValue == null)
					paramValue = "NULL";
				else if (!"sysdate".equalsIgnoreCase(paramValue)) {
					// a "%" value drops the whole filter
					if ("%".equals(paramValue))
						break;
					paramValue = (new StringBuffer()).append("'").append(SQLHelper.stringQuote(paramValue)).append("'").toString();
				}
				tempExpr = AroundData.substituteAllEntries(tempExpr,
						(new StringBuffer()).append("'@").append(paramName).append("@'").toString(), paramValue, false);
			}

		}

		return expr;
	}

	/**
	 * Upper-cases the infolet's metric SQL, keeps the text after the first WHERE, and replaces
	 * each ':' plus a sequence number with that parameter's value. Returns an empty string when
	 * WHERE is missing or sits at position 0.
	 */
	public String getInfoletParameters() {
		String ret = "";
		String sql = reportInfolet.getMetricSQL();
		sql = null != sql ? sql.toUpperCase() : "";
		String expr = "";
		int point = 0;
		if (sql.indexOf("WHERE") > 0) {
			expr = sql.substring(sql.indexOf("WHERE") + 5);
			Reportsparameter repParam;
			// The substitution sits in the loop's update part, so it runs after each body with the
			// point and ret just set. Example: WHERE ID = :1 AND NAME = :2, with :1 of type 3
			// holding 7 and :2 holding X, gives ID = 7 AND NAME = 'X' (after stringQuote
			// escaping).
			for (Iterator iterator = params.iterator(); iterator.hasNext(); expr = AroundData.substituteAllEntries(expr,
					(new StringBuffer()).append(":").append(point).toString(), ret, false)) {
				repParam = (Reportsparameter) iterator.next();
				point = repParam.getSequenceNumber();
				ret = SQLHelper.stringQuote(repParam.getParameterValue());
				if (repParam.getParameterType() != 3)
					ret = (new StringBuffer()).append("'").append(ret).append("'").toString();
			}

			// ret is reused here: from now on it holds the substituted expression, not the last
			// value.
			ret = expr;
		} else {
			ret = "";
		}
		return ret;
	}

	/**
	 * Result columns joined by ', ' in load order; an empty string when there are no columns.
	 */
	public String getSelectClause() {
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			ReportColumn column = (ReportColumn) iterator.next();
			sb.append(column.getResultColumn());
			if (iterator.hasNext())
				sb.append(", ");
		}

		return sb.toString();
	}

	/**
	 * One Boolean per column, in the same order as columns, so index i matches the other
	 * per-column lists.
	 */
	public List getContextSensCols() {
		ArrayList cols = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			ReportColumn column = (ReportColumn) iterator.next();
			cols.add(new Boolean(column.isContextSens()));
		}

		return cols;
	}

	/**
	 * Only columns with a positive data order take part, sorted by SortOrderComparator, and desc
	 * order 2 adds DESC. With none, rows are ordered by INSTANCE_REC_NUM.
	 */
	public String getOrderByClause() {
		StringBuffer sb = new StringBuffer(" ORDER BY ");
		ArrayList cols = new ArrayList();
		for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			ReportColumn column = (ReportColumn) iterator.next();
			if (column.getDataOrder() > 0)
				cols.add(column);
		}

		if (cols.size() > 0) {
			Collections.sort(cols, new ReportColumn.SortOrderComparator());
			for (Iterator iterator = cols.iterator(); iterator.hasNext();) {
				ReportColumn column = (ReportColumn) iterator.next();
				sb.append(column.getResultColumn());
				if (column.getDescOrder() == 2)
					sb.append(" DESC");
				if (iterator.hasNext())
					sb.append(", ");
			}

		} else {
			sb.append(" INSTANCE_REC_NUM");
		}
		return sb.toString();
	}

	/**
	 * Orders by every column with a positive group type. The column whose sequence equals
	 * groupColSeq takes its direction from groupOrderByDir instead of its own desc order; if it is
	 * not a grouping column, it is appended last. With no grouping columns the result is just '
	 * ORDER BY '.
	 */
	public String getGroupByOrderClause(int groupColSeq, String groupOrderByDir) {
		StringBuffer sb = new StringBuffer(" ORDER BY ");
		boolean orderbyFound = false;
		ArrayList cols = new ArrayList();
		for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			ReportColumn column = (ReportColumn) iterator.next();
			if (column.getGroupType() > 0)
				cols.add(column);
		}

		if (cols.size() > 0) {
			Collections.sort(cols, new ReportColumn.SortOrderComparator());
			for (Iterator iterator1 = cols.iterator(); iterator1.hasNext();) {
				ReportColumn column = (ReportColumn) iterator1.next();
				if (column.getSeq() == groupColSeq) {
					orderbyFound = true;
					sb.append(column.getResultColumn());
					if ("DESC".equalsIgnoreCase(groupOrderByDir))
						sb.append(" DESC ");
				} else {
					sb.append(column.getResultColumn());
					if (column.getDescOrder() == 2)
						sb.append(" DESC");
				}
				if (iterator1.hasNext())
					sb.append(", ");
			}

			if (!orderbyFound) {
				ReportColumn column = getColumnBySeq(groupColSeq);
				sb.append(", ").append(column.getResultColumn());
				if ("DESC".equalsIgnoreCase(groupOrderByDir))
					sb.append(" DESC ");
			}
		}
		return sb.toString();
	}

	/**
	 * Emits one aggregate per enabled flag, in the fixed order sum, count, avg, max, min, then
	 * drops the trailing comma. Example: column X with sum and max gives sum(X),max(X); with no
	 * flags set the result is empty.
	 */
	public String getAggrSelectClause() {
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
			ReportColumn column = (ReportColumn) iterator.next();
			String resultColumn = column.getResultColumn();
			if (column.isSumAggr())
				sb.append("sum(").append(resultColumn).append("),");
			if (column.isCountAggr())
				sb.append("count(").append(resultColumn).append("),");
			if (column.isAvgAggr())
				sb.append("avg(").append(resultColumn).append("),");
			if (column.isMaxAggr())
				sb.append("max(").append(resultColumn).append("),");
			if (column.isMinAggr())
				sb.append("min(").append(resultColumn).append("),");
		}

		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Index i holds the value for the column at position i of columns, and getGroupTypeArr works
	 * the same way.
	 */
	public int[] getGroupByArr() {
		int groups[] = new int[columns.size()];
		for (int i = 0; i < columns.size(); i++)
			groups[i] = ((ReportColumn) columns.get(i)).getGroupBy();

		return groups;
	}

	public int[] getGroupTypeArr() {
		int groups[] = new int[columns.size()];
		for (int i = 0; i < columns.size(); i++)
			groups[i] = ((ReportColumn) columns.get(i)).getGroupType();

		return groups;
	}

	/**
	 * This builder and the ones below do their add in the for-update part with an empty body. Each
	 * returns one entry per column in columns order, with numbers turned into strings.
	 */
	public List getColumnResultTypes() {
		List columnResultTypes = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); columnResultTypes.add(String.valueOf(((ReportColumn) iterator.next())
				.getType())))
			;
		return columnResultTypes;
	}

	public List getColumnFormats() {
		List columnFormats = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); columnFormats.add(((ReportColumn) iterator.next()).getFormat()))
			;
		return columnFormats;
	}

	public List getUrlLabels() {
		List urlLabels = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); urlLabels.add(((ReportColumn) iterator.next()).getUrlLabel()))
			;
		return urlLabels;
	}

	public List getColumnLabels() {
		List columnLabels = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); columnLabels.add(((ReportColumn) iterator.next()).getLabel()))
			;
		return columnLabels;
	}

	public List getColumnWidths() {
		List columnWidths = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); columnWidths.add(String.valueOf(((ReportColumn) iterator.next()).getSize())))
			;
		return columnWidths;
	}

	public List getColumnOrder() {
		List columnOrder = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); columnOrder.add(String.valueOf(((ReportColumn) iterator.next()).getOrder())))
			;

		return columnOrder;
	}

	public List getColumnSeq() {
		List columnSeq = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); columnSeq.add(String.valueOf(((ReportColumn) iterator.next()).getSeq())))
			;

		return columnSeq;
	}

	public List getColumnAlignments() {
		List columnAlignments = new ArrayList(columns.size());
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); columnAlignments.add(String.valueOf(((ReportColumn) iterator.next())
				.getAlignment())))
			;
		return columnAlignments;
	}

	/**
	 * Linear search that returns the first column with this sequence, or null when none matches or
	 * columns is empty.
	 */
	public ReportColumn getColumnBySeq(int seq) {
		Iterator iterator = columns.iterator();
		ReportColumn column;
		do {
			if (!iterator.hasNext())
				return null;
			column = (ReportColumn) iterator.next();
		} while (column.getSeq() != seq);
		return column;
	}

	/**
	 * Parses displayXML with ColumnDisplayHandler, which fills total labels column by column.
	 * Parse failures are logged, not thrown.
	 */
	public void setColumnDisplayProperties() {
		SAXParser sp = Controller.getSaxParser(false, true);
		boolean errored = false;
		try {
			if (displayXML != null && displayXML.length() > 0)
				sp.parse(new InputSource(new StringReader(displayXML)), new ColumnDisplayHandler(this));
		} catch (IOException e) {
			errored = true;
			Logger.error("Report", "IO at parsing", e);
		} catch (SAXException e) {
			errored = true;
			Logger.error("Report", "SAX exception", e);
		} catch (Exception e) {
			errored = true;
			Logger.error("Report", "Error in Reading", e);
		} finally {
			// default total labels when there is no display XML or it could not be read
			if (displayXML == null || errored) {
				ReportColumn column;
				// The fifth label is set in the loop's update part, after the body sets the other
				// four, so each column ends with all five defaults: 1 Count, 2 Total, 3 Average, 4
				// Maximum, 5 Minimum. An empty but non-null displayXML is neither parsed nor given
				// defaults.
				for (Iterator iterator = columns.iterator(); iterator.hasNext(); column.setTotalLabels(5, "Minimum : ")) {
					column = (ReportColumn) iterator.next();
					column.setTotalLabels(2, "Total : ");
					column.setTotalLabels(1, "Count : ");
					column.setTotalLabels(3, "Average : ");
					column.setTotalLabels(4, "Maximum : ");
				}

			}
		}
	}
}
