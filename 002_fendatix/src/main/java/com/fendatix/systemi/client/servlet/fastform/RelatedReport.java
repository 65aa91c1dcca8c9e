/*
 * Describes a report linked from a form: its name, ids, run and layout modes, and paired parameter
 * and input sequence numbers. createReport fills one from the current row of a result set.
 * addParam appends to both sequence lists together, so they stay aligned by index. findReport
 * looks a report up by id in a list.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelatedReport {

	public static final int REPORT_LINK = 1;
	public static final int REPORT_INLINE = 2;

	private String name = null;
	private long reportId = -1;
	private long metricId = -1;
	private int metricRunMode = -1;
	private int layoutMode = 0;

	private List paramSeqList = new ArrayList();
	private List inputSeqList = new ArrayList();

	/**
	 * Reads only the current row, so the caller must position the cursor first; the sequence lists
	 * start empty.
	 */
	protected static RelatedReport createReport(ResultSet rs) throws SQLException {
		RelatedReport rr = new RelatedReport();
		rr.setName(rs.getString("REPORT_NAME"));
		rr.setReportId(rs.getLong("REPORT_ID"));
		rr.setMetricId(rs.getLong("METRIC_ID"));
		rr.setMetricRunMode(rs.getInt("METRIC_RUN_MODE"));
		rr.setLayoutMode(rs.getInt("LAYOUT_MODE"));

		return rr;
	}

	public long getMetricId() {
		return metricId;
	}

	public void setMetricId(long metricId) {
		this.metricId = metricId;
	}

	public int getMetricRunMode() {
		return metricRunMode;
	}

	public void setMetricRunMode(int metricRunMode) {
		this.metricRunMode = metricRunMode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getReportId() {
		return reportId;
	}

	public void setReportId(long reportId) {
		this.reportId = reportId;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("id: ").append(reportId).append(",name: ").append(name);
		return buf.toString();
	}

	/**
	 * A linear scan that returns the first entry with a matching id, or null; every list element
	 * must be a RelatedReport, or the cast in next fails.
	 */
	public static RelatedReport findReport(long reportId, List l) {
		Iterator<RelatedReport> iterator = l.iterator();
		while (iterator.hasNext()) {
			RelatedReport rr = iterator.next();
			if (rr.reportId == reportId)
				return rr;
		}
		return null;
	}

	/**
	 * Entry i of paramSeqList pairs with entry i of inputSeqList.
	 */
	public void addParam(int paramSeq, int inputSeq) {
		paramSeqList.add(new Integer(paramSeq));
		inputSeqList.add(new Integer(inputSeq));
	}

	/**
	 * Returns the live list, so changes the caller makes affect this report.
	 */
	public List getInputSeqList() {
		return inputSeqList;
	}

	public List getParamSeqList() {
		return paramSeqList;
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}

}
