package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLPushInfolet extends IupXMLlayer implements
		ObjectImportIf {

	//---- class members--------
	private static String failed_query = "select 1 from dual where 1=2";


 
	public Element prepareDefaultparametersElements(Element pushinfolets,
			Document db_xml_document) {
		Element COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP = null;
		Element child1Element = null;
		String column_name = null;
		String column_sequence = null;
		String type = null;
		String node_name = null;
		Element pushinfoletrows = null;
		NodeList fieldrows = pushinfolets
				.getElementsByTagName("PUSH_INFOLET_FIELDS");
		COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP = db_xml_document
				.createElement("DEFAULT_INPUT_PARAM_GROUP");
		for (int i = 0; i < fieldrows.getLength(); i++) {
			pushinfoletrows = (Element) fieldrows.item(i);
			child1Element = db_xml_document
					.createElement("COLUMN_DEFAUT_INPUT_PARAMETERS");
			NodeList allchildrens = pushinfoletrows.getChildNodes();
			for (int j = 0; j < allchildrens.getLength(); j++) {
				Node childNode1 = allchildrens.item(j);
				Element childElement1;
				if (childNode1.getNodeName().equals("COLUMN_SEQUENCE")) {
					childNode1.getNodeName();
					column_sequence = getTheNodeValue(childNode1);  
				} else if (childNode1.getNodeName().equals("COLUMN_NAME")) {
					childNode1.getNodeName();
					column_name = getTheNodeValue(childNode1); 
				}
				if ((childNode1.hasChildNodes())
						&& ((childNode1.getNodeName()
								.equals("COLUMN_DEFAULT_INPUT")))) {
					String nodetype = childNode1.getNodeName();
					if (nodetype.equals("COLUMN_INPUT")) {
						type = "INPUT_";
						childElement1 = db_xml_document
								.createElement(nodetype);
						CDATASection column_input = db_xml_document
								.createCDATASection(type);
						childElement1.appendChild(column_input);
						child1Element.appendChild(childElement1);
					} else if (nodetype.equals("COLUMN_DEFAULT_INPUT")) {
						type = "DEFAULT_";
						childElement1 = db_xml_document
								.createElement(nodetype);
						CDATASection column_input = db_xml_document
								.createCDATASection(type);
						childElement1.appendChild(column_input);
						child1Element.appendChild(childElement1);
					}
					NodeList allinputchildrens = ((Element) childNode1)
							.getChildNodes();
					for (int k = 0; k < allinputchildrens.getLength(); k++) {
						Node input = allinputchildrens.item(k);
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("DISPLAY_INPUT_SOURCE")) || (input
										.getNodeName().equals(
												"DEFAULT_INPUT_SOURCE")))) {
							Element Default_field = (Element) input;
							node_name = getTheNodeValue(input); 
						}
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("INPUT_PARAMETERS")))) {
							Element childElement3 = db_xml_document
									.createElement("COLUMN_DEFAUT_INPUT_PARAMETERS");
							Element childElement4 = db_xml_document
									.createElement("COLUMN_NAME");
							CDATASection childCDATAsection = db_xml_document
									.createCDATASection(column_name);
							childElement4.appendChild(childCDATAsection);
							childElement3.appendChild(childElement4);
							Element childElement5 = db_xml_document
									.createElement("COLUMN_SEQUENCE");
							CDATASection childCDATAsection1 = db_xml_document
									.createCDATASection(column_sequence);
							childElement5.appendChild(childCDATAsection1);
							childElement3.appendChild(childElement5);
							Element childElement6 = db_xml_document
									.createElement("DEFAULT_INPUT_SOURCE");
							CDATASection childCDATAsection2 = db_xml_document
									.createCDATASection(node_name);
							childElement6.appendChild(childCDATAsection2);
							childElement3.appendChild(childElement6);
							NodeList parameterNodes = ((Element) input)
									.getChildNodes();
							for (int p = 0; p < parameterNodes.getLength(); p++) {
								Element node2Element = null;
								Node parameters = parameterNodes.item(p);
								String childelement2_name_inputs = parameters
										.getNodeName();
								if (childelement2_name_inputs
										.equals("PARAMETER_NAME")) {
									childelement2_name_inputs = parameters
											.getNodeName();
									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if (childelement2_name_inputs
										.equals("PARAMETER_SEQ")) {
									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if ((childelement2_name_inputs
										.equals("INPUT_INFOLET"))
										|| (childelement2_name_inputs
												.equals("INPUT_INFOLET_COLUMN"))
										|| (childelement2_name_inputs
												.equals("INPUT_PARAMETER_TYPE"))) {

									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									String base_value = getTheNodeValue(parameters);
									CDATASection value = db_xml_document
											.createCDATASection(base_value);
									node2Element.appendChild(value);
									childElement3.appendChild(node2Element);
								}
							}
							COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP
									.appendChild(childElement3);
						}
					}
				}
			}
		}
		return COLUMN_DEFAUT_INPUT_PARAMETERS_GROUP;
	}

 

	/**
	 * -------------------------------------- method to process Metric pushinfolet
	 * Default Input Parameters: combines the Default Input Parameters of the
	 * XML with the values read from the database.
	 * -------------------------------------- input conn : database connection
	 * input metric : this is the XML input which contains child elements
	 * PUSH_INFOLET_FIELDS
	 * -------------------------------------- output : the METRIC_DEFAULT_DETAILS
	 * element
	 */
	public Element processMetricDefaultInputDetails(Connection conn,
			Element metric, Document db_xml_document, int metric_id) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String inputFieldsTagName = "COLUMN_DEFAUT_INPUT_PARAMETERS";
		Element metricDefaultDetails = db_xml_document
				.createElement("METRIC_DEFAULT_DETAILS");
		Element input_parmetersDefaultElement = prepareDefaultparametersElements(
				metric, db_xml_document);
		try {
			String defaultParamSqlQueryTagName = "IUP-PUSHINFOLET_DEFAULT_PARAMETERS";
			String[][] outparams_details = createstringarray(conn,
					defaultParamSqlQueryTagName);
			String parametersName = "DATABASE_XML";
			String[] sqlPramToCompareWithXML = { "COLUMN_SEQUENCE",
					"DEFAULT_PARAMETER_NAME", "DEFAULT_INPUT_SOURCE" };

			NodeList parameters;
			NodeList outparam_s = input_parmetersDefaultElement
					.getElementsByTagName(inputFieldsTagName);
			for (int m = 0; m <= outparam_s.getLength() - 1; m++) {
				Node outparam = outparam_s.item(m);
				String sql_col_sequence = getObjectName((Element) outparam,
						"COLUMN_SEQUENCE");
				getObjectName((Element) outparam, "COLUMN_NAME");
				String sql_default_parameter_name = getObjectName(
						(Element) outparam, "DEFAULT_PARAMETER_NAME");
				String sql_default_input_src = getObjectName((Element) outparam,
						"DEFAULT_INPUT_SOURCE");

				String defaultInputQuery = null;
				if (metric_id!=0){
					defaultInputQuery =  " SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,"
							+ "si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,"
							+ 	"si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,"
							+ "si_iup_sv.si_xml_get_parameter_name(MC.default_metric_id, MP.parameter_seq, 'INFOLET')"
							+ " default_parameter_name,"
							+ "MP.parameter_seq default_PARAMETER_SEQ,"
							+ "si_iup_sv.si_xml_get_metric_name(MP.DEFAULT_INPUT_METRIC_ID) DEFAULT_INPUT_INFOLET,"
							+ "si_iup_sv.si_xml_get_metric_column_name(MP.DEFAULT_INPUT_METRIC_ID, MP.DEFAULT_INPUT_METRIC_COL_SEQ) DEFAULT_INPUT_INFOLET_COLUMN,"
							+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) DEFAULT_INPUT_PARAMETER_TYPE "
							+ " FROM " + " SI_METRIC_PARAMETER_INPUTS MP,"
							+ "SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID "
							+ "AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE "
							+ " AND MC.metric_id=" + metric_id
							+ " and MC.column_sequence=? AND mp.default_input_metric_id > 0"
							+ " and si_iup_sv.si_xml_get_metric_name(MC.default_metric_id)='"+formatGivenName(sql_default_input_src)+"'"
							+ " and si_iup_sv.si_xml_get_parameter_name(MC.default_metric_id, MP.parameter_seq, 'INFOLET')='"+formatGivenName(sql_default_parameter_name)+"'";
				} else {
					defaultInputQuery = failed_query;
				}
				debuglog("IupXMLPushInfolet", "query..." + defaultInputQuery);
				pstmt = SQLHelper.prepareStatement(conn, defaultInputQuery);
				if (pstmt != null) {
					if (metric_id != 0) {
						pstmt.setString(1, sql_col_sequence);
					}
					rs = SQLHelper.executeQuery(conn, pstmt);
					Node node = combineXMLandDatabaseValues(rs, (Element) outparam,
							db_xml_document, inputFieldsTagName,
							outparams_details,inputFieldsTagName, defaultParamSqlQueryTagName,  conn);
					metricDefaultDetails.appendChild(node);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(pstmt);
				}
			} 

			String defaultInputQuery = null;
			if (metric_id!=0){

				defaultInputQuery = " SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,"
						+ "si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,"
						+ "si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,"
						+ "si_iup_sv.si_xml_get_parameter_name(MC.default_metric_id, MP.parameter_seq, 'INFOLET')"
						+ " default_parameter_name,"
						+ "MP.parameter_seq default_PARAMETER_SEQ,"
						+ "si_iup_sv.si_xml_get_metric_name(MP.DEFAULT_INPUT_METRIC_ID) DEFAULT_INPUT_INFOLET,"
						+ "si_iup_sv.si_xml_get_metric_column_name(MP.DEFAULT_INPUT_METRIC_ID, MP.DEFAULT_INPUT_METRIC_COL_SEQ) DEFAULT_INPUT_INFOLET_COLUMN,"
						+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) DEFAULT_INPUT_PARAMETER_TYPE "
						+ " FROM "
						+ " SI_METRIC_PARAMETER_INPUTS MP,"
						+ "SI_METRIC_COLUMNS MC " + " WHERE MP.METRIC_ID=MC.METRIC_ID "
						+ "AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE "
						+ " AND MC.metric_id=" + metric_id
							+ "  AND mp.default_input_metric_id > 0";
			} else {
				defaultInputQuery = failed_query;
			}
			debuglog("IupXMLPushInfolet", "query..." + defaultInputQuery);
			pstmt = SQLHelper.prepareStatement(conn, defaultInputQuery);
			if (pstmt != null) {
				rs = SQLHelper.executeQuery(conn, pstmt);
				parameters = GetResultsetNodes(rs, outparams_details,
						db_xml_document, inputFieldsTagName,
						parametersName);
				metricDefaultDetails = checkNodesToDelete(
						metricDefaultDetails, parameters,
						input_parmetersDefaultElement, inputFieldsTagName, db_xml_document,
						outparams_details, sqlPramToCompareWithXML,
						inputFieldsTagName, "SINGLENODE",defaultParamSqlQueryTagName,  conn);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			}

		}

		catch (Exception e) {
			errorlog("IupXMLPushInfolet",
					"Processing   PushInfolet Default Input Parameters",
					"Processing", "" + e);
		} finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			} catch (Exception e) {
				// errors while closing are ignored
			}
		}

		return metricDefaultDetails;
	}

	/**
	 * --------------------------------------
	 * 
	 * method to prepare Push Infolet Input Parameters XML
	 * --------------------------------------
	 * 
	 * input : pushinfolets : this is the XML input which
	 * contains child elements PUSH_INFOLET_FIELDS
	 * --------------------------------------
	 * 
	 * output : the COLUMN_INPUT_PARAMETERS_GROUP element
	 */
	public Element prepareInputparametersElements(Element pushinfolets,
			Document db_xml_document) {
		Element allInputDefaultRow = null;
		String node_name = null;
		Element child1Element = null;
		String column_name = null;
		String column_sequence = null;
		String type = null;
		Element pushinfoletrows = null;
		NodeList fieldrows = pushinfolets
				.getElementsByTagName("PUSH_INFOLET_FIELDS");
		allInputDefaultRow = db_xml_document
				.createElement("COLUMN_INPUT_PARAMETERS_GROUP");
		for (int i = 0; i < fieldrows.getLength(); i++) {
			pushinfoletrows = (Element) fieldrows.item(i);
			child1Element = db_xml_document
					.createElement("COLUMN_INPUT_PARAMETERS");
			NodeList allchildrens = pushinfoletrows.getChildNodes();
			for (int j = 0; j < allchildrens.getLength(); j++) {
				Node childNode1 = allchildrens.item(j);
				Element childElement1;
				if (childNode1.getNodeName().equals("COLUMN_SEQUENCE")) {
					childNode1.getNodeName();
					column_sequence = getTheNodeValue(childNode1);
				} else if (childNode1.getNodeName().equals("COLUMN_NAME")) {
					childNode1.getNodeName();
					column_name = getTheNodeValue(childNode1); 
				}
				if ((childNode1.hasChildNodes())
						&& ((childNode1.getNodeName()
								.equals("COLUMN_INPUT")))) {
					String nodetype = childNode1.getNodeName();
					if (nodetype.equals("COLUMN_INPUT")) {
						type = "INPUT_";
					} else if (nodetype.equals("COLUMN_DEFAULT_INPUT")) {
						type = "DEFAULT_";
					}
					childElement1 = child1Element;
					NodeList allinputchildrens = ((Element) childNode1)
							.getChildNodes();
					for (int k = 0; k < allinputchildrens.getLength(); k++) {
						Node input = allinputchildrens.item(k);
						Element input_field;
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("DISPLAY_INPUT_SOURCE")) || (input
										.getNodeName().equals(
												"DEFAULT_INPUT_SOURCE")))) {
							input_field = (Element) input;
							node_name = getTheNodeValue(input);
						}
						if ((input.hasChildNodes())
								&& ((input.getNodeName()
										.equals("INPUT_PARAMETERS")))) {
							Element childElement3 = db_xml_document
									.createElement("COLUMN_INPUT_PARAMETERS");
							Element childElement4 = db_xml_document
									.createElement("COLUMN_NAME");
							CDATASection childCDATAsection = db_xml_document
									.createCDATASection(column_name);
							childElement4.appendChild(childCDATAsection);
							childElement3.appendChild(childElement4);
							Element childElement5 = db_xml_document
									.createElement("COLUMN_SEQUENCE");
							CDATASection childCDATAsection1 = db_xml_document
									.createCDATASection(column_sequence);
							childElement5.appendChild(childCDATAsection1);
							childElement3.appendChild(childElement5);
							Element childElement6 = db_xml_document
									.createElement("DISPLAY_INPUT_SOURCE");
							CDATASection childCDATAsection2 = db_xml_document
									.createCDATASection(node_name);
							childElement6.appendChild(childCDATAsection2);
							childElement3.appendChild(childElement6);
							NodeList parameterNodes = ((Element) input)
									.getChildNodes();
							for (int p = 0; p < parameterNodes.getLength(); p++) {
								Element node2Element;
								Node parameters = parameterNodes.item(p);
								String childelement2_name_inputs = parameters
										.getNodeName();
								if (childelement2_name_inputs
										.equals("PARAMETER_NAME")) {
									debuglog("IupXMLPushInfolet",
											"Input Parameter Name"
													+ getTheNodeValue(parameters));
									childelement2_name_inputs = parameters
											.getNodeName();
									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if (childelement2_name_inputs
										.equals("PARAMETER_SEQ")) {
									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									CDATASection parameter_name = db_xml_document
											.createCDATASection(getTheNodeValue(parameters));
									node2Element.appendChild(parameter_name);
									childElement3.appendChild(node2Element);
								} else if (childelement2_name_inputs
										.equals("INPUT_INFOLET")
										|| childelement2_name_inputs
												.equals("INPUT_INFOLET_COLUMN")
										|| childelement2_name_inputs
												.equals("INPUT_PARAMETER_TYPE")) {
									getTheNodeValue(parameters);
									node2Element = db_xml_document
											.createElement(type
													+ childelement2_name_inputs);
									String base_value = getTheNodeValue(parameters);
									CDATASection value = db_xml_document
											.createCDATASection(base_value);
									node2Element.appendChild(value);
									childElement3.appendChild(node2Element);
								}
							}
							allInputDefaultRow.appendChild(childElement3);
						}
					}
				}
			}
		}
		return allInputDefaultRow;
	}

}
