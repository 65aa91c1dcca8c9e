package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLReport extends IupXMLlayer implements ObjectImportIf {
	public static int createdby = 1;
	public static int lastupdatedby = 1;
	
	//STORED PROCEDURE CALL TO PROCESS A REPORT COLOR CONDITION
	private static String STORED_PROC_NAME_REPORT_COLORS = "call si_report_sv.process_report_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String failed_query = "select 1 from dual where 1=2";
	
	static String[] report_colo_conditions = { "x_mode", "x_report_id",
	"x_condition_id", "x_condition_name", "x_column_seq",
	"x_condition", "x_text_color", "x_fill_color", "x_entire_row",
	"x_created_by", "x_last_updated_by", "x_xml", "x_comments",
	"x_error_code", "x_error_message" };
	
	public static int[][] report_colo_conditions_paramtypes = {
		{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
		{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
		{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
		{ Types.INTEGER, 0 }, { Types.INTEGER, 0 },
		{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
		{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
		{ Types.VARCHAR, 0 }, { Types.INTEGER, 2 },
		{ Types.VARCHAR, 2 } };
	
	
	//To process the Report Column Details
	public Element processReportColumnDetails(Connection conn,
	Element documentelement, Document doc, int report_id,
	int metrid_id, int enterprise_id, String report_type) {
		ResultSet rsDatabaseXML = null;
		PreparedStatement pstmtDatabaseXML = null;
		String xmlname = null;
		String xquery = null;
		NodeList nlReportColumns = null;
		
		int column_seq = 0;
		xmlname = "IUP-REPORT-COLUMNS";
		
		Element reportColumnDetails = doc
		.createElement("REPORT_COLUMN_DETAILS");
		
		try {
			
			String[][] databasevaluekey = createstringarray(conn, xmlname);
			nlReportColumns = getReportColumnxml(documentelement, doc)
			.getElementsByTagName("COLUMN_DEFINITION");
			for (int i = 0; i <= nlReportColumns.getLength() - 1; i++) {
				Node node = nlReportColumns.item(i);
				String order_column_name = getObjectName((Element) node,
				"ORDERED_COLUMN_NAME");
				String column_infolet_name = getObjectName((Element) node,
				"COLUMN_INFOLET_NAME");
				ConvertData datapo = new ConvertData();
				column_seq = datapo.getMetricSeq(conn, metrid_id,
				order_column_name);
				debuglog("IupXMLReport", "order column_seq.." + column_seq);
				if (report_id != 0) {
					xquery = "SELECT COLUMN_SEQUENCE,column_label,si_iup_sv.si_xml_get_metric_name(metric_id) COLUMN_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) ordered_column_name,DECODE(descending,1,'Ascending', 2, 'Descending',descending,'') sort_direction,column_size,DECODE(alignment,1,'LEFT',2, 'CENTER',3, 'RIGHT', 'LEFT') alignment,format_mask,url_label,NVL(SUMMATION_FLAG,'N')\tSUM,NVL(AVG_FLAG,'N') COUNT,NVL(AGGR_AVG_FLAG,'N') AVG,NVL(AGGR_MAX_FLAG,'N') MAX,\tNVL(AGGR_MIN_FLAG,'N') MIN,NVL(GROUP_BY,0) GROUP_LEVEL,DECODE(group_type, 1,'Group left',2,'Group left (suppress repeats)','3','Display in header') GROUP_TYPE,SORT_ORDER,DATA_SORT_ORDER,NVL(MIN_FLAG,'N') REPORT_TOTAL,NVL(MAX_FLAG,'N')  PAGE_TOTAL,"
					+"DECODE(?,'Crosstab Report',"
					+ "DECODE(sort_order,1,'HORIZONDALCOLUMN',2,'VERTICALCOLUMN',3,'DATACOLUMN')) CROSSTAB_COLUMN_TYPES," +
							"DECODE(?,'Crosstab Report',DECODE(sort_order,1,ROW_FIELD_SEQUENCE,2,COLUMN_FIELD_SEQUENCE,3,0)) SEQUENCE_NUMBER," +
									"si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) GROUPING_COLUMN,"+
									"DECODE(descending,1,'Ascending', 2, 'Descending',descending," +
											"'') GROUP_SORT_DIRECTION FROM SI_REPORT_COLUMNS where report_id="
					+ report_id + " and column_sequence=" + column_seq
					+ " AND si_iup_sv.si_xml_get_metric_name(metric_id)='"
					+ formatGivenName(column_infolet_name)
					+ "' AND si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence)='"
					+ formatGivenName(order_column_name) + "'";
				} else {
					xquery = failed_query;
				}
				debuglog("IupXMLReport", "report column query.." + xquery);
				pstmtDatabaseXML = SQLHelper.prepareStatement(conn, xquery);
				
				if (pstmtDatabaseXML != null) {
					if (report_id != 0) {
						pstmtDatabaseXML.setString(1, report_type);
						pstmtDatabaseXML.setString(2, report_type);
					}
					rsDatabaseXML = SQLHelper.executeQuery(conn,
					pstmtDatabaseXML);
					reportColumnDetails.appendChild(combineXMLandDatabaseValues(
					rsDatabaseXML, (Element) node, doc,
					"COLUMN_DEFINITION", databasevaluekey,
					"COLUMN_DEFINITION", xmlname, conn));
					SQLHelper.closeResultSet(rsDatabaseXML);
					SQLHelper.closeStatement(pstmtDatabaseXML);
				}
			}//end for
			
			// All columns of the report, checked against the XML for columns to delete
			if (report_id != 0) {
				xquery = "SELECT COLUMN_SEQUENCE,column_label,si_iup_sv.si_xml_get_metric_name(metric_id) COLUMN_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) ordered_column_name,DECODE(descending,1,'Ascending', 2, 'Descending',descending,'') sort_direction,column_size,DECODE(alignment,1,'LEFT',2, 'CENTER',3, 'RIGHT', 'LEFT') alignment,format_mask,url_label,NVL(SUMMATION_FLAG,'N')\tSUM,NVL(AVG_FLAG,'N') COUNT,NVL(AGGR_AVG_FLAG,'N') AVG,NVL(AGGR_MAX_FLAG,'N') MAX,\tNVL(AGGR_MIN_FLAG,'N') MIN,NVL(GROUP_BY,0) GROUP_LEVEL,DECODE(group_type, 1,'Group left',2,'Group left (suppress repeats)','3','Display in header') GROUP_TYPE,SORT_ORDER,DATA_SORT_ORDER,NVL(MIN_FLAG,'N') REPORT_TOTAL,NVL(MAX_FLAG,'N')  PAGE_TOTAL,"
				+"DECODE(?,'Crosstab Report',"
				+ "DECODE(sort_order,1,'HORIZONDALCOLUMN',2,'VERTICALCOLUMN',3,'DATACOLUMN')) CROSSTAB_COLUMN_TYPES," +
				"DECODE(?,'Crosstab Report',DECODE(sort_order,1,ROW_FIELD_SEQUENCE,2,COLUMN_FIELD_SEQUENCE,3,0)) SEQUENCE_NUMBER," +
				"si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) GROUPING_COLUMN,"+
				"DECODE(descending,1,'Ascending', 2, 'Descending',descending," +
						"'') GROUP_SORT_DIRECTION FROM SI_REPORT_COLUMNS where report_id="
				+ report_id;
			} else {
				xquery = failed_query;
			}
			debuglog("IupXMLReport", "report column query.." + xquery);
			pstmtDatabaseXML = SQLHelper.prepareStatement(conn, xquery);
			
			if (pstmtDatabaseXML != null) {
				if (report_id != 0) {
					pstmtDatabaseXML.setString(1, report_type);
					pstmtDatabaseXML.setString(2, report_type);
				}
				rsDatabaseXML = SQLHelper.executeQuery(conn,
				pstmtDatabaseXML);
				NodeList nlResultSet = GetResultsetNodes(rsDatabaseXML,
				databasevaluekey, doc, "COLUMN_DEFINITION", "DATABASE_XML");
				reportColumnDetails = checkNodesToDelete(reportColumnDetails,
				nlResultSet, documentelement,
				"COLUMN_DEFINITION", doc, databasevaluekey,
				new String[] { "COLUMN_INFOLET_NAME",
				"ORDERED_COLUMN_NAME" }, "COLUMN_DEFINITION",
				"SINGLENODE", xmlname, conn);
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			}
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Processing   Report Column", "Processing", ""
			+ e);
		} finally {
			try {
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			} catch (Exception e) {
			}
		}
		return reportColumnDetails;
	}

	//Getting ResultXml
	public String createResultXML(Connection conn, String xmlData) {
		ResultSet rsDatabaseXML = null;
		PreparedStatement pstmtDatabaseXML = null;
		String resultXML = null;
		String xmlname = null;
		String xquery = null;
		xmlname = "IUP-REPORTS";
		try {
			Document retDoc = createSystemiXML();
			Element documentelement = parseSysmtemiXML(xmlData)
			.getDocumentElement();
			
			
			Element reportDetails = retDoc.createElement(documentelement
			.getNodeName());
			resultXML = getObjectName(documentelement, "RESULT_XML");
			String object_name = getObjectName(documentelement,
			"REPORT_NAME");
			debuglog("IupXMLReport", "object name" + object_name);
			String user_name = getObjectName(documentelement, "USER_NAME");
			debuglog("IupXMLReport", "Report owner=>" + user_name);
			String report_type = getObjectName(documentelement,
			"REPORT_TYPE");
			
			String infolet_name = getObjectName(documentelement,
			"INFOLET_NAME");
			debuglog("IupXMLReport", "Infolet name=>" + infolet_name);
			getObjectName(documentelement, "VERSION_NUMBER");
			
			int report_user_id = 0;
			ConvertData data = new ConvertData();
			report_user_id = data.getUserId(conn, enterpriseid, user_name);
			int metricid = 0;
			int report_id = data.getReportId(conn, object_name,
			report_user_id,enterpriseid);
			metricid =  data.getMetricId(conn,
			enterpriseid, infolet_name);
			xquery = "SELECT SIRT.report_name,SIRT.report_title,(SELECT user_name FROM SI_USERS_T WHERE user_id=siur.user_id) USER_NAME,SIRT.report_description,"
			+ "DECODE(SIRT.shared_flag,1,'Y','N') shared_flag,"
			+ "si_iup_sv.si_xml_get_metric_name(SIRT.metric_id) infolet_name,"
			+ "DECODE(SIRT.report_type, 1, 'Tabular Report', 4, 'Group Report', 2, 'Crosstab Report', 3, 'Vertical Report') report_type,SIRT.records_per_page,SIRT.template_name,TO_CHAR(sirt.start_date, 'yyyy-mm-dd\"T\"HH:MI:SS') as start_date,TO_CHAR(sirt.end_date, 'yyyy-mm-dd\"T\"HH:MI:SS') as end_date,"
			+ "SIRT.XML,SIRT.COMMENTS,(SELECT report_name FROM SI_REPORTS_T WHERE report_id=SIRT.source_report_id) AS "
			+ " SOURCE_REPORT_NAME,(SELECT user_name FROM SI_USERS_T WHERE user_id=(SELECT user_id FROM SI_USER_REPORTS "
			+ " WHERE report_id=SIRT.source_report_id)) SOURCE_REPORT_USER_NAME,DISPLAY_PROPERTIES_XML "
			+ "FROM SI_REPORTS_T sirt,SI_USER_REPORTS siur "
			+ " WHERE siur.report_id=sirt.report_id and user_id="
			+report_user_id+ " and report_name='" + formatGivenName(object_name) + "'";
			debuglog("IupXMLReport", "Report Query.." + xquery);
			pstmtDatabaseXML = SQLHelper.prepareStatement(conn, xquery);
			
			if (pstmtDatabaseXML != null) {
				rsDatabaseXML = SQLHelper.executeQuery(conn,
				pstmtDatabaseXML);
				reportDetails.appendChild(combineXMLandDatabaseValues(
				rsDatabaseXML, documentelement, retDoc, "REPORT_SPEC",
				createstringarray(conn, xmlname), "REPORT_DETAILS",
				xmlname, conn));
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			}
			
			// Columns Report
			reportDetails.appendChild(processReportColumnDetails(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid, report_type));
			
			// Filters Report column
			reportDetails.appendChild(processReportFilterDetails(conn,
			documentelement, retDoc, report_id, metricid));
			
			// Parameters Report column
			reportDetails.appendChild(processReportFilterParameterDetails(
			conn, documentelement, retDoc, report_id,
			metricid));
			
			// InfoletFilters Report column
			reportDetails.appendChild(processReportInfoletLevelFiltersDetails(
			conn, documentelement, retDoc, report_id,
			metricid));
			
			// Color Report column
			reportDetails.appendChild(processReportColorConditions(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid));
			
			// Related Reports
			reportDetails.appendChild(processReportRelatedReports(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid, report_user_id));
			// Related Reports parameters
			reportDetails.appendChild(processReportRelatedReportsParameters(
			conn, documentelement, retDoc, report_id,
			metricid, enterpriseid, report_user_id));
			
			// Related Forms
			reportDetails.appendChild(processReportRelatedForms(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid, report_user_id));
			
			reportDetails.appendChild(processReportRelatedFormsParameters(
			conn, documentelement, retDoc, report_id,
			metricid, enterpriseid, report_user_id));
			
			Element retElement = getUpdatedElement(reportDetails, retDoc);
			resultXML = xmlData + ".result";
			IupXMLlayer.documentToString(retDoc, retElement, resultXML);
			
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Processing   Report", "createResultXML", ""
			+ e);
		} finally {
			try {
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			} catch (Exception e) {
			}
		}
		return resultXML;
	}
	public ArrayList processReportDetails(
	Connection conn, String xmlData, String info) {
		ArrayList arDatabaseXML = null;
		String xmlname = null;
		String[][] databasevaluekey = null;
		xmlname = "IUP-REPORTS";
		try {
			Element documentelement = parseSysmtemiXML(xmlData).getDocumentElement();
			if (info.equals("ByDefault")) {
				databasevaluekey = createstringarray(conn, xmlname);
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "REPORT_DETAILS",
				conn);
			} else if (info.equals("reportcolumns")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-COLUMNS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "COLUMN_DEFINITION", conn);
				
			} else if (info.equals("reportfilters")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-FILTERS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "METRIC_FILTER_REPORT", conn);
				
			} else if (info.equals("filterparameters")) {
				databasevaluekey = createstringarray(conn,
				"IUP-FILTER_PARAMETERS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"METRIC_FILTER_PARAMETER", conn);
			} else if (info.equals("infoletfilters")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-METRIC-FILTERS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "INFOLET_LEVEL_FILTER", conn);
			} else if (info.equals("colorconditions")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-COLOR-CONDITIONS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"CREATE_COLOR_CONDITIONS", conn);
			} else if (info.equals("relatedreports")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-RELATIONS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_REPORTS", conn);
			} else if (info.equals("relatedreportsdetails")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-REPORT-RELATIONS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_REPORTS_DETAILS", conn);
			} else if (info.equals("relatedformdetails")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-FORMS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_FORMS", conn);
			} else if (info.equals("relatedformparamdetails")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-FORMS_PARAM");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_FORMS_PARAMETERS", conn);
			}
			return arDatabaseXML;
			
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Processing   Report", "ShowexecutionPlan", ""
			+ e);
		}
		return arDatabaseXML;
	}
	
	public int processReportColorConditionsDBchange(
	Connection conn, HashMap h, int report_id,
	int i_operation, int columns_uuid, int enterprise_id) {
		CallableStatement ps = null;
		String databasexml = null;
		String xmlname = null;
		int return_status = report_id;
		xmlname = "IUP-REPORT-COLOR-CONDITIONS";
		String operation = null;
		try {
			
			databasexml = "".toString();
			operation = "" + getOperationdetails(conn, xmlname,
			databasexml + h.get("IUP_MESSAGE"));
			if (!operation.equals("No Change")) {
				debuglog("IupXMLReport", "Operation FOR color condition:"
				+ operation);
				ConvertData data=new ConvertData();
				int column_seq = data.getMetricSeq(conn, data
				.getMetricId(conn, enterprise_id, databasexml
				+ h.get("METRIC_NAME")), databasexml
				+ h.get("COLUMN_NAME"));
				HashMap incoming_values = new HashMap();
				int conditionid =data
				.getReportConditionId(conn,report_id, databasexml
				+ h.get("COLOR_CONDITION_NAME"), column_seq);
				incoming_values.put("x_mode", operation);
				incoming_values.put("x_report_id",
				String.valueOf(report_id));
				incoming_values.put("x_condition_id", String
				.valueOf(conditionid));
				incoming_values.put("x_condition_name", h
				.get("COLOR_CONDITION_NAME"));
				incoming_values.put("x_column_seq", String
				.valueOf(column_seq));
				incoming_values.put("x_condition", h
				.get("COLOR_CONDITION_EXPRESSION"));
				incoming_values.put("x_text_color", String.valueOf(h
				.get("TEXT_COLOR")));
				incoming_values.put("x_fill_color", h
				.get("FILL_COLOR"));
				if ((databasexml + h.get("ENTIRE_ROW")).equals("Yes"))
					incoming_values.put("x_entire_row", "Y");
				else
					incoming_values.put("x_entire_row", "N");
				incoming_values.put("x_created_by", String
				.valueOf(IupXMLReport.createdby));
				incoming_values.put("x_last_updated_by", String
				.valueOf(IupXMLReport.lastupdatedby));
				incoming_values.put("x_xml", h.get("XML"));
				incoming_values.put("x_comments", h
				.get("COMMENTS"));
				debuglog("IupXMLReport",
				"Executing the Report color Conditions");
				ps = SQLHelper.prepareCallableStatement(conn,
				report_colo_conditions,
				report_colo_conditions_paramtypes,
				STORED_PROC_NAME_REPORT_COLORS, incoming_values,
				false);
				ps.execute();
				int x_error_code = ps.getInt(14);
				String x_error_message = ps.getString(15);
				ps.close();
				if (x_error_code != 0) {
					conn.rollback();
					errorlog("IupXMLReport",
					"Importing   Report Color Condition.."
					+ h.get("COLOR_CONDITION_NAME"),
					operation, ""
					+ x_error_message);
				} else
					conn.commit();
			}
		} catch (SQLException e) {
			errorlog("IupXMLReport",
			"Importing   Report Color Condition.."
			+ h.get("COLOR_CONDITION_NAME"),
			operation, "" + e);
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Importing   Report Color Condition.."
			+ h.get("COLOR_CONDITION_NAME"),
			operation, "" + e);
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
		}
		return return_status;
	}//end processReportColorConditionsDBchange
	
	public int processMetricFilterParamDBChange(
	Connection conn, HashMap h, int report_id, int enterprise_id) {
		IupXMLInfolet i_infolet = new IupXMLInfolet();
		i_infolet.enterpriseid = enterprise_id;
		return i_infolet.processMetricFilterParamDBChange(conn, h,
		report_id, enterprise_id);
	}//end processMetricFilterParamDBChange
}//end IupXMLReport
