package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLPushInfolet
		extends IupXMLlayer implements ObjectImportIf {

	private static String failed_query = "select 1 from dual where 1=2";

	public Element processMetricInputFilterDetails(Connection conn,
			Element pushInfoletNode, Document doc, int metric_id) {
		Element DatabaseMetricInputFilterDetails = null;
		Element xmlMetricInputFilterDetails = null;
		ResultSet rs = null;
		PreparedStatement pstmnt = null;
		String mySqlQuery = null;

		// Intialize the response document
		DatabaseMetricInputFilterDetails = doc
				.createElement("METRIC_INPUT_FILTER_DETAILS");
		xmlMetricInputFilterDetails = prepareInputFilterElements(pushInfoletNode,
				doc);
		try {
			String displayvalues = null;
			String tablename = null;
			String extra_condn = null;
			String config_id = "IUP-PUSHINFOLET_INPUT_FILTERS";
			String multiRowValueFields[][] = createstringarray(conn, config_id);
			String uniqueColumnPath[] = { "COLUMN_SEQUENCE", "FILTER_NAME",
					"DISPLAY_INPUT_SOURCE" };

			// Fetch nodes
			NodeList Nodes = xmlMetricInputFilterDetails
					.getElementsByTagName("COLUMN_INPUT_FILTERS");

			// Identify whether the items should be updated or inserted
			for (int i = 0; i <= Nodes.getLength() - 1; i++) {
				org.w3c.dom.Node childNode = Nodes.item(i);
				String metric_column_name = getObjectName(
						(Element) childNode, "COLUMN_SEQUENCE");
				getObjectName((Element) childNode, "COLUMN_NAME");
				String filtername = getObjectName((Element) childNode,
						"FILTER_NAME");
				String DISPLAY_VALUE_METRIC_NAME = getObjectName(
						(Element) childNode, "DISPLAY_INPUT_SOURCE");
				if (metric_id != 0)
					mySqlQuery = new StringBuffer()
							.append(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_INPUT_FILTERS MP,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=")
							.append(metric_id)
							.append(" and MC.column_sequence=?")
							.append(" and si_iup_sv.si_xml_get_metric_name(MC.input_metric_id)='")
							.append(
									formatGivenName(DISPLAY_VALUE_METRIC_NAME))
							.append("'")
							.append(
									" and si_iup_sv.si_xml_get_filter_name(MP.filter_id)='")
							.append(formatGivenName(filtername)).append("'")
							.toString();
				else
					mySqlQuery = failed_query;

				debuglog("IupXMLPushInfolet",
						new StringBuffer().append("query...")
								.append(mySqlQuery).toString());

				pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

				if (pstmnt != null) {
					// column sequence comes from the imported XML, so it is bound
					if (metric_id != 0) {
						pstmnt.setString(1, metric_column_name);
					}
					rs = SQLHelper.executeQuery(conn, pstmnt);

					DatabaseMetricInputFilterDetails
							.appendChild(combineXMLandDatabaseValues(rs,
									(Element) childNode,
									doc,
									"COLUMN_INPUT_FILTERS",
									multiRowValueFields,
									"COLUMN_INPUT_FILTERS", config_id, conn));

					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstmnt);

				}

			} // end for

			// Identify items to be deleted
			if (metric_id != 0)
				mySqlQuery = new StringBuffer()
						.append(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_INPUT_FILTERS MP,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=")
						.append(metric_id)
						.append("").toString();

			else
				mySqlQuery = failed_query;

			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("query...")
							.append(mySqlQuery).toString());

			pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

			if (pstmnt != null) {
				rs = SQLHelper.executeQuery(conn, pstmnt);

				DatabaseMetricInputFilterDetails = checkNodesToDelete(DatabaseMetricInputFilterDetails,
						GetResultsetNodes(rs, multiRowValueFields,
								doc, "COLUMN_INPUT_FILTERS", "DATABASE_XML"),
						xmlMetricInputFilterDetails,
						"COLUMN_INPUT_FILTERS", doc,
						multiRowValueFields, uniqueColumnPath,
						"COLUMN_INPUT_FILTERS", "SINGLENODE", config_id, conn);

				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			}
		} catch (Exception e) {
			errorlog("IupXMLPushInfolet",
					"Processing   PushInfolet Input Filters", "Processing",
					new StringBuffer().append("").append(e).toString());
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			} catch (Exception ignore) {
			}
		}
		return DatabaseMetricInputFilterDetails;
	}

	public Element prepareColumnElements(Element pushInfoletNode, Document doc) {
		Element columnDetails = null;
		NodeList childNodes = pushInfoletNode
				.getElementsByTagName("PUSH_INFOLET_FIELDS");
		int childNodes_totalLength = 0;

		childNodes_totalLength = childNodes.getLength();
		debuglog("IupXMLPushInfolet", "total child="
				+ childNodes_totalLength);
		NodeList resultNodes = null;

		int m = 0;
		int n = 0;
		int o = 0;
		columnDetails = doc.createElement("PUSH_INFOLET_FIELDS_GROUP");
		debuglog("IupXMLPushInfolet", new StringBuffer().append(
				"No of columns in push").append(childNodes.getLength())
				.toString());
		for (int i = 0; i < childNodes.getLength(); i++) {

			Element columnNodes = doc.createElement("PUSH_INFOLET_FIELDS");

			HashMap colArray = new HashMap();

			Element element = (Element) childNodes.item(i);
			resultNodes = element.getChildNodes();
			for (int j = 0; j < resultNodes.getLength(); j++) {
				Node myncsNode = resultNodes.item(j);
				if (myncsNode.hasChildNodes()
						&& !myncsNode.getNodeName().equals("COLUMN_ATTRIBUTE")
						&& !myncsNode.getNodeName().equals("COLUMN_INPUT")
						&& !myncsNode.getNodeName().equals(
								"COLUMN_DEFAULT_INPUT")) {
					String childnodename = myncsNode.getNodeName();
					if (childnodename == null)
						continue;
					Element ncsobjectNode = doc.createElement(childnodename);
					ncsobjectNode.appendChild(doc
							.createCDATASection(getTheNodeValue(myncsNode)));

					columnNodes.appendChild(ncsobjectNode);
				} else {
					if (myncsNode.hasChildNodes()
							&& myncsNode.getNodeName().equals("COLUMN_ATTRIBUTE")) {
						NodeList resultNodes1 = ((Element) myncsNode)
								.getChildNodes();
						for (int k = 0; k < resultNodes1.getLength(); k++) {
							Node subNode = resultNodes1.item(k);
							if (subNode.hasChildNodes()) {
								String nodename = subNode.getNodeName();
								if (!nodename.equals("#text")) {
									Element populate_repeatitiveNode = doc
											.createElement(nodename);
									populate_repeatitiveNode
											.appendChild(doc.createCDATASection(getTheNodeValue(subNode)));

									columnNodes
											.appendChild(populate_repeatitiveNode);
								}
							}
						}

					} else if (myncsNode.hasChildNodes()
							&& (myncsNode.getNodeName().equals("COLUMN_INPUT") || myncsNode
									.getNodeName().equals("COLUMN_DEFAULT_INPUT"))) {
						NodeList resultNodes1 = ((Element) myncsNode)
								.getChildNodes();
						for (int k = 0; k < resultNodes1.getLength(); k++) {
							Node subNode = resultNodes1.item(k);
							if (subNode.hasChildNodes()
									&& !subNode.getNodeName().equals("FILTERS")
									&& !subNode.getNodeName().equals(
											"PARAMETERS")) {
								String nodename = subNode.getNodeName();
								if (!nodename.equals("#text")) {
									Element populate_repeatitiveNode = doc
											.createElement(nodename);
									populate_repeatitiveNode
											.appendChild(doc.createCDATASection(getTheNodeValue(subNode)));

									columnNodes
											.appendChild(populate_repeatitiveNode);

								}

							}
						}

					}

				}

			}// for
			columnDetails.appendChild(columnNodes);
		}// for

		return columnDetails;
	}

	public Element processMetricColumnDetails(Connection conn,
			Element pushInfoletNode, Document doc, int metric_id) {
		Element DatabaseMetricColumnDetails = null;
		Element xmlMetricColumnDetails = null;
		ResultSet rs = null;
		PreparedStatement pstmnt = null;
		String mySqlQuery = null;

		// Intialize the response document
		DatabaseMetricColumnDetails = doc
				.createElement("METRIC_COLUMN_DETAILS");

		xmlMetricColumnDetails = prepareColumnElements(pushInfoletNode, doc);
		try {
			String displayvalues = null;
			String tablename = null;
			String extra_condn = null;
			String config_id = "IUP-PUSHINFOLET_COLUMNS";
			String multiRowValueFields[][] = createstringarray(conn, config_id);
			String uniqueColumnPath[] = { "COLUMN_NAME", "COLUMN_SEQUENCE" };

			NodeList Nodes = xmlMetricColumnDetails
					.getElementsByTagName("PUSH_INFOLET_FIELDS");
			debuglog("IupXMLPushInfolet", new StringBuffer().append(
					"No of columns in Push Infolet..").append(
					Nodes.getLength()).toString());

			// Identify whether the items should be updated or inserted
			for (int i = 0; i <= Nodes.getLength() - 1; i++) {
				org.w3c.dom.Node childNode = Nodes.item(i);
				String col_seq = getObjectName((Element) childNode,
						"COLUMN_SEQUENCE");
				String column_name = getObjectName((Element) childNode,
						"COLUMN_NAME");
				if (metric_id != 0)
					mySqlQuery = new StringBuffer()
							.append("SELECT RESULT_COLUMN_NAME COLUMN_NAME,COLUMN_SEQUENCE,ORDERING_COLUMN_SEQUENCE,'COLUMN_ATTRIBUTE',si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME,si_iup_sv.si_xml_get_display_value('FIELD_TYPE',FIELD_TYPE) FIELD_TYPE,UPPER_CASE, EDITABLE, REQUIRED_FLAG, VALIDATE_FLAG, SELF_INHERITED,MULTIROW_FLAG, MULTIROW_GROUP_NAME, NUMBER_OF_ROWS, ROW_SIZE,VISIBLE_ROW_SIZE,'<COLUMN_INPUT></COLUMN_INPUT>' COLUMN_INPUT,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',INPUT_TYPE) INPUT_TYPE,INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(INPUT_METRIC_ID) DISPLAY_INPUT_SOURCE,INPUT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, DISPLAY_COLUMN_SEQ) INPUT_DISPLAY_COLUMN,DISPLAY_COLUMN_SEQ,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, STORED_COLUMN_SEQ) INPUT_STORED_COLUMN,STORED_COLUMN_SEQ,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',DEFAULT_INPUT_TYPE) DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(DEFAULT_METRIC_ID) DEFAULT_INPUT_SOURCE,DEFAULT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(DEFAULT_METRIC_ID, DEFAULT_COLUMN_SEQ) DEFAULT_INPUT_COLUMN,DEFAULT_COLUMN_SEQ,DISPLAY_FORMAT,NEW_COLUMN_ADDED,MULTI_SELECT_LOV_DELIMITER,DISPLAY_COLUMN_SEQS DISPLAY_COLUMNS,NVL(MULTIROW_NAME,TO_CHAR(MULTIROW_ID)) MULTI_ROW_NAME,DISPLAY_REGION_NAME,MULTIROW_ID,SPELL_CHECK,RICH_TEXT FROM SI_METRIC_COLUMNS where metric_id=")
							.append(metric_id).append(" and result_column_name=?")
							.append(" and column_sequence=?")
							.toString();
				else
					mySqlQuery = failed_query;

				debuglog("IupXMLPushInfolet",
						new StringBuffer().append("query...")
								.append(mySqlQuery).toString());

				pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

				if (pstmnt != null) {
					// column name and sequence come from the imported XML, so they are bound
					if (metric_id != 0) {
						pstmnt.setString(1, column_name);
						pstmnt.setString(2, col_seq);
					}
					rs = SQLHelper.executeQuery(conn, pstmnt);

					DatabaseMetricColumnDetails
							.appendChild(combineXMLandDatabaseValues(rs,
									(Element) childNode,
									doc, "SINGLENODE",
									multiRowValueFields, "PUSH_INFOLET_FIELDS",
									config_id, conn));

					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstmnt);
				}

			} // end for

			// Identify items to be deleted
			if (metric_id != 0)
				mySqlQuery = "SELECT RESULT_COLUMN_NAME COLUMN_NAME,COLUMN_SEQUENCE,ORDERING_COLUMN_SEQUENCE,'COLUMN_ATTRIBUTE',si_iup_sv.si_xml_get_display_value('METRIC_COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME,si_iup_sv.si_xml_get_display_value('FIELD_TYPE',FIELD_TYPE) FIELD_TYPE,UPPER_CASE, EDITABLE, REQUIRED_FLAG, VALIDATE_FLAG, SELF_INHERITED,MULTIROW_FLAG, MULTIROW_GROUP_NAME, NUMBER_OF_ROWS, ROW_SIZE,VISIBLE_ROW_SIZE,'<COLUMN_INPUT></COLUMN_INPUT>' COLUMN_INPUT,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',INPUT_TYPE) INPUT_TYPE,INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(INPUT_METRIC_ID) DISPLAY_INPUT_SOURCE,INPUT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, DISPLAY_COLUMN_SEQ) INPUT_DISPLAY_COLUMN,DISPLAY_COLUMN_SEQ,si_iup_sv.si_xml_get_metric_column_name(INPUT_METRIC_ID, STORED_COLUMN_SEQ) INPUT_STORED_COLUMN,STORED_COLUMN_SEQ,si_iup_sv.si_xml_get_display_value('INPUT_TYPE',DEFAULT_INPUT_TYPE) DEFAULT_INPUT_TYPE,DEFAULT_INPUT_VALUE,si_iup_sv.si_xml_get_metric_name(DEFAULT_METRIC_ID) DEFAULT_INPUT_SOURCE,DEFAULT_METRIC_ID,si_iup_sv.si_xml_get_metric_column_name(DEFAULT_METRIC_ID, DEFAULT_COLUMN_SEQ) DEFAULT_INPUT_COLUMN,DEFAULT_COLUMN_SEQ,DISPLAY_FORMAT,NEW_COLUMN_ADDED,MULTI_SELECT_LOV_DELIMITER,DISPLAY_COLUMN_SEQS DISPLAY_COLUMNS,NVL(MULTIROW_NAME,TO_CHAR(MULTIROW_ID)) MULTI_ROW_NAME,DISPLAY_REGION_NAME,MULTIROW_ID,SPELL_CHECK,RICH_TEXT FROM SI_METRIC_COLUMNS where metric_id="
						+ metric_id + "";
			else
				mySqlQuery = failed_query;

			debuglog("IupXMLPushInfolet",
					new StringBuffer().append("query...")
							.append(mySqlQuery).toString());

			pstmnt = SQLHelper.prepareStatement(conn, mySqlQuery);

			if (pstmnt != null) {
				rs = SQLHelper.executeQuery(conn, pstmnt);

				DatabaseMetricColumnDetails = checkNodesToDelete(DatabaseMetricColumnDetails,
						GetResultsetNodes(rs, multiRowValueFields,
								doc, "PUSH_INFOLET_FIELDS", "DATABASE_XML"),
						pushInfoletNode, "PUSH_INFOLET_FIELDS",
						doc, multiRowValueFields, uniqueColumnPath,
						"PUSH_INFOLET_FIELDS", "SINGLENODE", config_id, conn);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			}

		} catch (Exception e) {
			errorlog("IupXMLPushInfolet",
					"Processing   PushInfolet column", "Processing",
					new StringBuffer().append("").append(e).toString());
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmnt);
			} catch (Exception ignore) {
			}
		}
		return DatabaseMetricColumnDetails;
	}

}
