package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the dashboard sections of the import XML. Each process method runs in two steps: it
 * merges every entry from the file with its matching database row, then compares all database rows
 * for the dashboard against the file to find rows the file no longer lists.
 */
public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf {
	ConvertData convert = new ConvertData();
	/**
	 * This query returns no rows and takes no bind parameters. It is used when an id is 0, so the
	 * merge and delete steps still run, but against an empty result.
	 */
	private static String failed_query = "select 1 from dual where 1=2";

	/*----------- Presentations Related Details -------------- */

	// processing associated Presentations Details
	public Element processPresentationAssociatedDashboardDetails(
			Connection conn, Element fname, Document doc, int dashboard_id,
			int ten_id, int flag) {
		String sql = null;
		Element presentstionDashboardDetails = doc
				.createElement("PRESENTATION_DASHBOARD_DETAILS");
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String temp = null;
		int cnt = 0;
		try {
			Element presentstionDashboardElement = null;
			String verifykey = "IUP-PRESENTATION-DASHBAORDS";

			// This element is the source of entries for the merge loop and is also the reference
			// set passed to checkNodesToDelete below.
			presentstionDashboardElement = preparePresentationDashboardElements(
					fname, doc);

			NodeList presentationDashboardDetails = presentstionDashboardElement
					.getElementsByTagName("ASSOCIATED_DASHBOARDS");

			// Key fields are loaded once for verifykey and shared by the merge and delete steps,
			// so both compare entries on the same columns.
			String[][] keyFields = createstringarray(conn, verifykey);
			// merge each dashboard association from the XML with its database row
			for (cnt = 0; cnt <= presentationDashboardDetails.getLength() - 1; cnt++) {
				Node pName = presentationDashboardDetails.item(cnt);
				// temp first holds the presentation name for the id lookup. It is then overwritten
				// with the child dashboard name, which is bound as the second parameter.
				temp = getObjectName(((Element) pName), "PRESENTATION_NAME");
				int p_id = convert.getPresentationId(conn, ten_id, dashboard_id,
						temp, flag);
				temp = getObjectName(((Element) pName), "CHILD_DASHBOARD_NAME");
				// With p_id 0 the entry is still merged, but against the empty result of
				// failed_query.
				if (p_id != 0) {

					sql = new StringBuffer()
							.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.parent_presentation_id) PRESENTATION_NAME, "
									+ "si_iup_sv.Si_Xml_Get_Dashboard_Name(PR.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME "
									+ "FROM SI_CHART_DASH_RELATIONSHIPS PR where  parent_presentation_id=?")
							.append(" and ")
							.append(" si_iup_sv.Si_Xml_Get_Dashboard_Name(PR.CHILD_DASHBOARD_ID)=?")
							.toString();
				} else
					sql = failed_query;

				debuglog("IupXMLDashboard", sql);

				pstmt = SQLHelper.prepareStatement(conn, sql);
				// If the statement cannot be prepared, this entry is left out of the output
				// entirely.
				if (pstmt != null) {
					// Parameters are bound only for the real query, because failed_query has no
					// placeholders to bind.
					if (p_id != 0) {
						pstmt.setInt(1, p_id);
						pstmt.setString(2, temp);
					}
					rset = SQLHelper.executeQuery(conn, pstmt);
					presentstionDashboardDetails.appendChild(combineXMLandDatabaseValues(
							rset, (Element) pName, doc, "SINGLENODE", keyFields,
							"ASSOCIATED_DASHBOARDS", verifykey, conn));
					// Closed inside the loop so each entry's statement is released before the next
					// is prepared. The finally block covers only the last one, or one left open by
					// an exception.
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}
			}

			// find database associations that are missing from the XML
			if (dashboard_id != 0) {

				// dashboard_id is an int, so only digits are appended into the SQL text.
				sql = new StringBuffer()
						.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.parent_presentation_id) PRESENTATION_NAME, "
								+ "si_iup_sv.Si_Xml_Get_Dashboard_Name(PR.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME "
								+ "FROM SI_CHART_DASH_RELATIONSHIPS PR where   PR.parent_PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=")
						.append(dashboard_id).append(")").toString();
			} else
				sql = failed_query;

			debuglog("IupXMLDashboard", sql);

			pstmt = SQLHelper.prepareStatement(conn, sql);
			if (pstmt != null) {
				rset = SQLHelper.executeQuery(conn, pstmt);
				Element dbNodes = GetResultsetNodes(rset, keyFields, doc,
						"ASSOCIATED_DASHBOARDS", "DATABASE_XML");

				// The returned element replaces the merged one. Entries are compared on
				// PRESENTATION_NAME and CHILD_DASHBOARD_NAME together.
				presentstionDashboardDetails = checkNodesToDelete(
						presentstionDashboardDetails, dbNodes,
						presentstionDashboardElement,
						"ASSOCIATED_DASHBOARDS", doc, keyFields,
						new String[] { "PRESENTATION_NAME",
								"CHILD_DASHBOARD_NAME" },
						"ASSOCIATED_DASHBOARDS", "SINGLENODE", verifykey,
						conn);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);

			}
		}

		catch (Exception ex) {
			// The exception is logged, not rethrown. The caller receives whatever was merged
			// before the failure.
			errorlog(
					"IupXMLDashboard",
					"Processing Report Dashboard ",
					"Processing",
					new StringBuffer().append("").append(ex)
							.toString());

		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				errorlog("IupXMLDashboard", new StringBuffer().append("Exception: in finally:").append(e.getMessage())
						.toString());
			}
		}
		return presentstionDashboardDetails;
	}

	/**
	 * Flattens every REPORT_PARAM_INFO under each DASHBOARD_CHART's ASSOCIATED_REPORTS into a
	 * standalone REPORT_PARAM_INFO node. Each node carries its presentation and report names, so a
	 * parameter can be matched on its own.
	 */
	public Element preparePresentationReportParameterElements(Element fileName,
			Document doc) {

		String thestring = null;
		String reportName = null;
		String reportparamName = null;
		String sourceInfoletName = null;
		String sourceInfoletColName = null;
		Node n = null;
		Element r1 = null;
		Element r2 = null;
		Element r3 = null;
		Element r4 = null;
		Element r5 = null;

		NodeList DashboarDetails = fileName
				.getElementsByTagName("DASHBOARD_CHART");

		Element dashboardelement = doc
				.createElement("PRESENTATION_REPORT_PARAM_DETAILS");

		for (int j = 0; j < DashboarDetails.getLength(); j++) {

			NodeList nn1 = ((Element) DashboarDetails.item(j)).getChildNodes();

			for (int o = 0; o < nn1.getLength(); o++) {
				n = nn1.item(o);
				if (n.getNodeName().equals("PRESENTATION_NAME")) {
					// thestring is not reset per chart, so PRESENTATION_NAME must come before
					// ASSOCIATED_REPORTS among the chart's children. Otherwise the previous
					// chart's name is written, or null for the first chart.
					thestring = getTheNodeValue(n);
				}

				if (n.hasChildNodes() && n.getNodeName().equals("ASSOCIATED_REPORTS")) {
					// getElementsByTagName searches all descendants, not only direct children.
					NodeList nlink = ((Element) n).getElementsByTagName("ASSOCIATED_REPORT");

					for (int link = 0; link < nlink.getLength(); link++) {

						Node element2 = nlink.item(link);

						reportName = getObjectName(((Element) element2),
								"REPORT_NAME");
						NodeList nverify2 = ((Element) element2)
								.getChildNodes();

						for (int inverify = 0; inverify < nverify2.getLength(); inverify++) {
							Node n_verify = nverify2.item(inverify);

							if (n_verify.getNodeName().equals("REPORT_PARAM_INFO")) {
								r1 = doc.createElement("REPORT_PARAM_INFO");
								// getting presentation name
								r2 = doc.createElement("PRESENTATION_NAME");
								r2.appendChild(doc
										.createCDATASection(thestring));
								r1.appendChild(r2);
								// getting REPORT_NAME
								r3 = doc.createElement("REPORT_NAME");
								r3.appendChild(doc
										.createCDATASection(reportName));
								r1.appendChild(r3);
								// getting reportparamName
								reportparamName = getObjectName(
										((Element) n_verify),
										"REPORT_PARAM_NAME");
								r4 = doc.createElement("REPORT_PARAM_NAME");
								r4.appendChild(doc
										.createCDATASection(reportparamName));
								r1.appendChild(r4);
								// getting sourceInfoletName
								sourceInfoletName = getObjectName(
										((Element) n_verify),
										"REPORT_PARAM_SOURCE_INFOLET");
								// r2 was already appended above, so reusing the variable here adds
								// a second child rather than replacing the first.
								r2 = doc.createElement("REPORT_PARAM_SOURCE_INFOLET");
								r2.appendChild(doc
										.createCDATASection(sourceInfoletName));
								r1.appendChild(r2);
								// getting sourceInfoletColName
								sourceInfoletColName = getObjectName(
												((Element) n_verify),
												"REPORT_PARAM_SOURCE_INFOLET_COLUMN");
								// The output tag is SOURCE_INFOLET_COLUMN, not the input's
								// REPORT_PARAM_SOURCE_INFOLET_COLUMN, and it matches the column
								// alias used in the queries below.
								r5 = doc.createElement("SOURCE_INFOLET_COLUMN");
								r5.appendChild(doc
										.createCDATASection(sourceInfoletColName));
								r1.appendChild(r5);
								// adding the elements to node list
								dashboardelement.appendChild(r1);
							}
						}
					}
				}
			}
		}
		return dashboardelement;
	}

	// processing report Parameter Details
	public Element processPresentationReportParameterDetails(Connection conn,
			Element fname, Document doc, int dashboard_id, int ten_id, int flag) {
		/* Presentation Report Parameter Details */
		String sql = null;
		Element presentstionReportParamDetails = doc
				.createElement("PRESENTATION_REPORT_PARAMETER_DETAILS");
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String temp = null;
		String temp1 = null;
		String temp2 = null;
		int cnt = 0;
		try {

			Element relatedReportElement = null;
			String verifykey = "IUP-PRESENTATION-REPORT_PARAMS";

			relatedReportElement = preparePresentationReportParameterElements(
					fname, doc);

			NodeList presentationRepDetails = relatedReportElement
					.getElementsByTagName("REPORT_PARAM_INFO");

			String[][] keyFields = createstringarray(conn, verifykey);
			// merge each report parameter from the XML with its database row
			for (cnt = 0; cnt <= presentationRepDetails.getLength() - 1; cnt++) {
				Node pDetails = presentationRepDetails.item(cnt);

				temp = getObjectName(((Element) pDetails), "PRESENTATION_NAME");
				int p_id = convert.getPresentationId(conn, ten_id, dashboard_id,
						temp, flag);
				temp1 = getObjectName(((Element) pDetails), "REPORT_NAME");
				temp2 = getObjectName(((Element) pDetails), "REPORT_PARAM_NAME");
				if (p_id != 0)

				{

					sql = new StringBuffer()
							.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.PARENT_PRESENTATION_ID) PRESENTATION_NAME, "
									+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME, "
									+ "PARAMETER_NAME REPORT_PARAM_NAME, "
									+ "si_iup_sv.SI_XML_GET_METRIC_NAME(PR.INPUT_METRIC_ID) as REPORT_PARAM_SOURCE_INFOLET, "
									+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(PR.INPUT_METRIC_ID,PR.INPUT_COLUMN_SEQ) as SOURCE_INFOLET_COLUMN "
									+ "FROM SI_CHART_REPORT_PARAM_MAPPING PR where PARENT_PRESENTATION_ID=?")
							.append(" and ")
							.append(" si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID)=?")
							.append(" AND parameter_name=?").toString();
				} else

					sql = failed_query;

				debuglog("IupXMLDashboard", sql);

				pstmt = SQLHelper.prepareStatement(conn, sql);
				if (pstmt != null) {
					// Bound in placeholder order: presentation id, report name, then parameter
					// name.
					if (p_id != 0) {
						pstmt.setInt(1, p_id);
						pstmt.setString(2, temp1);
						pstmt.setString(3, temp2);
					}
					rset = SQLHelper.executeQuery(conn, pstmt);
					presentstionReportParamDetails.appendChild(combineXMLandDatabaseValues(
							rset, (Element) pDetails, doc, "SINGLENODE", keyFields,
							"REPORT_PARAM_INFO", verifykey, conn));
					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}
			}

			// find database report parameters that are missing from the XML
			if (dashboard_id != 0)

			{

				sql = new StringBuffer()
						.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.PARENT_PRESENTATION_ID) PRESENTATION_NAME, "
								+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME, "
								+ "PARAMETER_NAME REPORT_PARAM_NAME, "
								+ "si_iup_sv.SI_XML_GET_METRIC_NAME(PR.INPUT_METRIC_ID) as REPORT_PARAM_SOURCE_INFOLET, "
								+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(PR.INPUT_METRIC_ID,PR.INPUT_COLUMN_SEQ) as SOURCE_INFOLET_COLUMN "
								+ " FROM SI_CHART_REPORT_PARAM_MAPPING PR where  PR.PARENT_PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=")
						.append(dashboard_id).append(")").toString();
			} else

				sql = failed_query;

			debuglog("IupXMLDashboard", sql);

			pstmt = SQLHelper.prepareStatement(conn, sql);
			if (pstmt != null) {
				rset = SQLHelper.executeQuery(conn, pstmt);
				Element dbNodes = GetResultsetNodes(rset, keyFields, doc,
						"REPORT_PARAM_INFO", "DATABASE_XML");

				// A parameter is identified by presentation, report and parameter name together.
				// The same parameter name under two reports counts as two entries.
				presentstionReportParamDetails = checkNodesToDelete(
						presentstionReportParamDetails, dbNodes,
						relatedReportElement, "REPORT_PARAM_INFO", doc,
						keyFields, new String[] { "PRESENTATION_NAME",
								"REPORT_NAME", "REPORT_PARAM_NAME" },
						"REPORT_PARAM_INFO", "SINGLENODE", verifykey,
						conn);
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}
		} catch (Exception ex) {
			errorlog(
					"IupXMLDashboard",
					"Processing Related Report Parameters ",
					"Processing",
					new StringBuffer().append("").append(ex)
							.toString());

		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				errorlog("IupXMLDashboard", new StringBuffer().append("Exception: in finally:").append(e.getMessage())
						.toString());
			}
		}
		return presentstionReportParamDetails;
	}

	// Related reports Node creation
	public Element preparePresentationReportElements(Element fileName,
			Document doc) {
		String thestring = null;
		String reportName = null;
		Node n = null;
		Element r1 = null;
		Element r2 = null;
		Element r3 = null;

		NodeList dashboardDetails = fileName.getElementsByTagName("DASHBOARD_CHART");

		Element report = doc.createElement("PRESENTATION_REPORT_DETAILS");

		for (int j = 0; j < dashboardDetails.getLength(); j++) {

			NodeList nn1 = ((Element) dashboardDetails.item(j))
					.getChildNodes();

			for (int o = 0; o < nn1.getLength(); o++) {
				n = nn1.item(o);
				if (n.getNodeName().equals("PRESENTATION_NAME")) {
					// The same ordering rule applies here: a PRESENTATION_NAME that appears after
					// ASSOCIATED_REPORTS is not used for that chart's reports.
					thestring = getTheNodeValue(n);
				}

				if (n.hasChildNodes() && n.getNodeName().equals("ASSOCIATED_REPORTS")) {
					NodeList nlink = ((Element) n)
							.getElementsByTagName("ASSOCIATED_REPORT");

					for (int link = 0; link < nlink.getLength(); link++) {

						Node element2 = nlink.item(link);
						// One ASSOCIATED_REPORTS node is made per ASSOCIATED_REPORT. A chart with
						// three reports therefore yields three nodes, each carrying the chart's
						// presentation name.
						r1 = doc.createElement("ASSOCIATED_REPORTS");

						// getting presentation name
						r2 = doc.createElement("PRESENTATION_NAME");
						r2.appendChild(doc.createCDATASection(thestring));
						r1.appendChild(r2);

						// getting REPORT_NAME
						reportName = getObjectName(((Element) element2),
								"REPORT_NAME");
						r3 = doc.createElement("REPORT_NAME");
						r3.appendChild(doc.createCDATASection(reportName));
						r1.appendChild(r3);

						// adding the elements to node list
						report.appendChild(r1);
					}
				}
			}
		}
		return report;
	}

	// processing related report details
	public Element processPresentationReportDetails(Connection conn,
			Element fname, Document doc, int dashboard_id, int ten_id, int flag) {
		/* Related Report details */
		String sql = null;
		Element relatedReportDetails = doc
				.createElement("PRESENTATION_REPORT_DETAILS");
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String temp = null;
		String temp1 = null;
		int cnt = 0;
		try {
			Element afterCreatingReports = null;
			String verifykey = "IUP-PRESENTATION-REPORTS";

			afterCreatingReports = preparePresentationReportElements(fname, doc);

			NodeList presentationRepDetails = afterCreatingReports
					.getElementsByTagName("ASSOCIATED_REPORTS");

			String[][] keyFields = createstringarray(conn, verifykey);
			// merge each related report from the XML with its database row
			for (cnt = 0; cnt <= presentationRepDetails.getLength() - 1; cnt++) {
				Node pRepDetails = presentationRepDetails.item(cnt);
				temp = getObjectName(((Element) pRepDetails), "PRESENTATION_NAME");
				int p_id = convert.getPresentationId(conn, ten_id, dashboard_id,
						temp, flag);
				temp1 = getObjectName(((Element) pRepDetails), "REPORT_NAME");

				// This table links reports through presentation_id, not parent_presentation_id as
				// in the other two sections.
				if (p_id != 0)

				{

					sql = new StringBuffer()
							.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.presentation_id) PRESENTATION_NAME, "
									+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME "
									+ "  FROM SI_PRESENTATION_REPORTS  PR where presentation_id=?")
							.append(" and ")
							.append(" si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID)=?")
							.toString();
				} else

					sql = failed_query;

				debuglog("IupXMLDashboard", sql);

				pstmt = SQLHelper.prepareStatement(conn, sql);
				if (pstmt != null) {
					if (p_id != 0) {
						pstmt.setInt(1, p_id);
						pstmt.setString(2, temp1);
					}
					rset = SQLHelper.executeQuery(conn, pstmt);
					relatedReportDetails.appendChild(combineXMLandDatabaseValues(
							rset, (Element) pRepDetails, doc, "SINGLENODE", keyFields,
							"ASSOCIATED_REPORTS", verifykey, conn));

					SQLHelper.closeResultSet(rset);
					SQLHelper.closeStatement(pstmt);
				}
			}

			// find database related reports that are missing from the XML
			if (dashboard_id != 0)

			{

				sql = new StringBuffer()
						.append("SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PR.presentation_id) PRESENTATION_NAME, "
								+ "si_iup_sv.SI_XML_GET_REPORT_NAME(PR.REPORT_ID) as REPORT_NAME "
								+ "  FROM SI_PRESENTATION_REPORTS  PR where   PR.PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=")
						.append(dashboard_id).append(")").toString();
			} else

				sql = failed_query;

			debuglog("IupXMLDashboard", sql);

			pstmt = SQLHelper.prepareStatement(conn, sql);
			if (pstmt != null) {
				rset = SQLHelper.executeQuery(conn, pstmt);
				Element dbNodes = GetResultsetNodes(rset, keyFields, doc,
						"ASSOCIATED_REPORTS", "DATABASE_XML");

				// Related reports are compared on PRESENTATION_NAME and REPORT_NAME only.
				relatedReportDetails = checkNodesToDelete(relatedReportDetails,
						dbNodes, afterCreatingReports, "ASSOCIATED_REPORTS", doc,
						keyFields, new String[] { "PRESENTATION_NAME",
								"REPORT_NAME" }, "ASSOCIATED_REPORTS",
						"SINGLENODE", verifykey, conn);

				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			}
		} catch (Exception ex) {
			errorlog(
					"IupXMLDashboard",
					"Processing Related Reports ",
					"Processing",
					new StringBuffer().append("").append(ex)
							.toString());

		} finally {
			try {
				SQLHelper.closeResultSet(rset);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				errorlog("IupXMLDashboard", new StringBuffer().append("Exception: in finally:").append(e.getMessage())
						.toString());
			}
		}
		return relatedReportDetails;
	}
}
