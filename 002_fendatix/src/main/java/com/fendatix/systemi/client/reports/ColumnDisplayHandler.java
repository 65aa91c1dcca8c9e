/*
 * Reads a report's display XML through SAX callbacks and copies each aggr-function label onto a
 * report column as a total label. A label is used only after a report element and then a column
 * element have opened. The column's sequence attribute selects the column, and the function's
 * sequence selects the label slot.
 */
package com.fendatix.systemi.client.reports;

import com.fendatix.log.Logger;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

class ColumnDisplayHandler extends HandlerBase {

	boolean inReport;
	boolean inColumn;
	String colSeq;
	private final Report report;

	ColumnDisplayHandler(Report report) {
		this.report = report;
		inReport = false;
		inColumn = false;
		colSeq = "";
	}

	public void startElement(String ename, AttributeList attr) throws SAXException {
		if ("report".equals(ename))
			inReport = true;
		else if ("column".equals(ename) && inReport) {
			inColumn = true;
			colSeq = attr.getValue("sequence");
		} else if ("aggr-function".equals(ename) && inReport && inColumn) {
			int seq = Integer.parseInt(attr.getValue("sequence"));
			String label = attr.getValue("label");
			ReportColumn col = report.getColumnBySeq(Integer.parseInt(colSeq));
			col.setTotalLabels(seq, label);
		}
	}

	/**
	 * Only logs the end of a report; inReport, inColumn and colSeq stay as they were afterwards.
	 */
	public void endElement(String ename) throws SAXException {
		if ("report".equals(ename))
			Logger.debug("Report", "END OF ELEMENT REACHED ", null);
	}
}
