package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;

/**
 * Imports report definitions and their relationships from IUP XML files. process_status moves from
 * 0 to 1 once an import finishes without an exception.
 */
public final class IupXMLReport extends IupXMLlayer implements
    ObjectImportIf
{

    /**
     * 0 until an import in this instance finishes without an exception, then 1. The shown code
     * never sets it back to 0.
     */
    public int process_status = 0;

 
 //PL/SQL procedure to insert a report
    private static String STORED_PROC_NAME_REPORT = "call si_report_sv.process_reports_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    //paramaters for inserting in to a report
    static String[] params_report = { "enterprise_id", "report_id", "metric_id",
	"report_name", "report_title", "report_description", "report_type",
	"shared_flag", "template_name", "records_per_page", "user_id",
	"start_date", "end_date", "created_by", "last_updated_by", "comments",
	"xml", "error_code", "error_message", "display_property_xml" };

  
 
    /**
     * Only updateSourceReport uses this field; the other methods create their own ConvertData.
     */
    ConvertData convert = new ConvertData();

  

  

  

    //Imports the report details through the process_reports_import procedure.
    /**  Returns the report id, 0 if it could not be determined. */
    public int processReportDetailsDBchange(
	Connection connection,
	HashMap map, int enterpriseid) {

	// Starts as 0, then holds the existing report's id found by name and owner. After a successful
	// call it holds the procedure's output. For an operation other than INSERT or UPDATE, the
	// looked-up id is returned and nothing is written.
	int report_id = 0;
	CallableStatement callablestatement = null;
	String operation = null;
	String iupmsg = "IUP-REPORTS";
	try {
	    // Appending to "" turns a null map value or a null result into the text "null", so
	    // operation is never null and the equals checks below cannot throw.
	    operation =
		(new StringBuffer())
		    .append("")
		    .append(
			getOperationdetails(
			    connection,
			    iupmsg,
			    (new StringBuffer()).append("").append(
				map.get("IUP_MESSAGE")).toString()))
		    .toString();
	    ConvertData c = new ConvertData();
	    int user_id =
		c.getUserId(
		    connection,
		    enterpriseid,
		    (new StringBuffer()).append("").append(
			map.get("USER_NAME")).toString());
	    report_id = c.getReportId(connection,
		(new StringBuffer()).append("").append(map.get("REPORT_NAME")).toString(),
		user_id, enterpriseid);

	    // Only INSERT and UPDATE reach the stored procedure.
	    if (operation.equals("INSERT") || operation.equals("UPDATE")) {

		c.getEnterpriseName(connection,
		    enterpriseid);
		String start_date =
		    c.getDateTime(
			connection,
			(new StringBuffer()).append("").append(
			    map.get("START_DATE")).toString());
		String end_date =
		    c.getDateTime(
			connection,
			(new StringBuffer()).append("").append(map.get(
			    "END_DATE")).toString());
		String shared_flag =
		    (new StringBuffer()).append("").append(
			map.get("SHARED_FLAG")).toString();
		// Only the exact text "Y" maps to 1; "y", "N" and a missing value all give 0.
		int shared_flag_id = 0;
		if (shared_flag.equals("Y")) {
		    shared_flag_id = 1;
		}

		int metric_id =
		    c.getMetricId(
			connection,
			enterpriseid,
			(new StringBuffer()).append("").append(
			    map.get("INFOLET_NAME")).toString());
		String report_type =
		    (new StringBuffer()).append("").append(
			map.get("REPORT_TYPE")).toString();

		// Mapping: Tabular 1, Crosstab 2, Vertical 3, Group 4. Any other or missing type stays 1.
		int report_type_id = 1;

		if (report_type.equals("Tabular Report"))
		    report_type_id = 1;

		if (report_type.equals("Group Report"))
		    report_type_id = 4;

		if (report_type.equals("Crosstab Report"))
		    report_type_id = 2;

		if (report_type.equals("Vertical Report"))
		    report_type_id = 3;

		int source_report_user_id =
		    c.getUserId(
			connection,
			enterpriseid,
			(new StringBuffer()).append("").append(
			    map.get("SOURCE_REPORT_USER_NAME")).toString());

		c.getReportId(
			connection,
			(new StringBuffer()).append("").append(
			    map.get("SOURCE_REPORT_NAME")).toString(),
			source_report_user_id, enterpriseid);

		int error_code = 1;
		String error_message = null;

		HashMap paramValues = new HashMap();

		debuglog("IupXMLReport", "Executing the process_report_import procedure");

		// 0 here when no report with this name and owner was found.
		paramValues.put("report_id", String.valueOf(report_id));
		paramValues.put("enterprise_id", String.valueOf(enterpriseid));
		paramValues.put("metric_id", String.valueOf(metric_id));
		paramValues.put("user_id", String.valueOf(user_id));
		paramValues.put("report_name", map.get("REPORT_NAME"));
		paramValues.put("report_title", map.get("REPORT_TITLE"));
		paramValues.put("report_description", map.get("REPORT_DESCRIPTION"));
		paramValues.put("report_type", String.valueOf(report_type_id));
		paramValues.put("shared_flag", String.valueOf(shared_flag_id));
		paramValues.put("template_name", map.get("TEMPLATE_NAME"));
		// String.valueOf on a missing key gives the text "null", not a null value.
		paramValues.put("records_per_page", String
		    .valueOf(map.get("RECORDS_PER_PAGE")));
		paramValues.put("display_property_xml", map
		    .get("DISPLAY_PROPERTIES_XML"));
		paramValues.put("start_date", start_date);

		paramValues.put("end_date", end_date);

		paramValues.put("xml", map.get("XML"));
		paramValues.put("comments", map.get("COMMENTS"));

		// Both audit columns take the importing owner resolved from USER_NAME.
		paramValues.put("created_by", String.valueOf(user_id));
		paramValues.put("last_updated_by", String.valueOf(user_id));

		callablestatement = SQLHelper.prepareCallableStatement(
		    connection,
		    params_report,
		    paramTypes_report,
		    STORED_PROC_NAME_REPORT,
		    paramValues,
		    true);

		callablestatement.execute();
		// Replaces the looked-up id with the procedure's output, so a newly created report's id is
		// returned. This value is returned whether or not error_code is zero.
		report_id = callablestatement.getInt(2);
		error_code = callablestatement.getInt(18);
		error_message = callablestatement.getString(19);

		debuglog("IupXMLReport", (new StringBuffer()).append("error_code :").append(error_code).toString());
		debuglog("IupXMLReport", (new StringBuffer()).append("error_code :").append(error_code).toString());
		callablestatement.close();

		// Any non-zero code rolls back the whole transaction on this connection, not just this
		// call.
		if (error_code != 0) {
		    connection.rollback();
		    errorlog(
			"IupXMLReport",
			"Importing   Report ",
			operation,
			(new StringBuffer()).append("").append(
			    error_message).toString());
		}
		else {
		    // Commits everything pending on the connection, including work done before this method
		    // was called.
		    connection.commit();
		}

	    }

	}
	catch (SQLException sqlexception) {
	    // Exceptions are logged and not rethrown. The caller only sees the report_id as last
	    // assigned.
	    errorlog("IupXMLReport",
		"Importing   Report ",
		operation,
		(new StringBuffer()).append("").append(sqlexception).toString());

	}
	catch (Exception exception) {
	    errorlog("IupXMLReport",
		"Importing   Report ",
		operation,
		(new StringBuffer()).append("").append(exception).toString());

	}

	finally {
	    // A close failure is ignored. This includes the case where the statement was never
	    // prepared and is still null.
	    try {
		callablestatement.close();
	    }

	    catch (Exception exception1) {
	    }

	}

	return report_id;
    }

    //Imports a report with its filters, color conditions, columns and filter parameters
    public void importReportObject(
	Connection connection,
	String xml_filename,
	int enterprise_id,
	int module_id, double module_version_id) {

	// Import order matters. The current configuration is versioned first, then the report header
	// is written. Next, all child deletes run, then the child inserts and the filter parameters,
	// and finally the version record is updated.
	HashMap report_map = null;

	// DOM Parser
	Element reportElement = null;

	try {

	    reportElement =
		parseSysmtemiXML(createResultXML(connection, xml_filename)).getDocumentElement();

	    // check wether process required or not.
	    if (!checkProcessRequired(reportElement)) {
		debuglog("IupXMLReport", (new StringBuffer()).append("Processing Not needed for ").append(xml_filename).toString());
		return;
	    }

	    String reportHashMap[][] = createstringarray(connection, "IUP-REPORTS");

	    ArrayList reportDetails =
		getXMLHashMap(
		    reportElement,
		    reportHashMap,
		    "REPORT_DETAILS", connection,
		    "IUP-REPORTS");
	    // Only the first REPORT_DETAILS entry is used. With none, report_map stays null, the get
	    // below throws, and the outer catch logs it.
	    if (reportDetails.size() > 0) {
		report_map =
		    CleanHashmap(
			((HashMap) ((reportDetails.get(0)))),
			reportHashMap);
	    }

	    Iupmoduleversion IupmoduleversionObject = new Iupmoduleversion();

	    // Stays 1 only if neither insertVersionRecord call runs.
	    double old_module_version = 1;

	    String reportname =
		(new StringBuffer()).append("").append(
		    report_map.get("REPORT_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Process report ..").append(reportname).toString());
	    String user_name =
		(new StringBuffer()).append("").append(
		    report_map.get("USER_NAME")).toString();
	    String reportType =
		(new StringBuffer()).append("").append(report_map.get("REPORT_TYPE")).toString();
  
	    debuglog("IupXMLReport", (new StringBuffer()).append("Report owner=>").append(user_name).toString());
	    String infoletName = (new StringBuffer()).append("").append(
		    report_map.get("INFOLET_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Infolet name=>").append(infoletName).toString());
	    ConvertData c = new ConvertData();
	    int target_user_id = c.getUserId(connection, enterpriseid, user_name);
             int target_report_id = c.getReportId(connection, reportname, target_user_id, enterpriseid);
	    int metric_id = c.getMetricId(connection, enterpriseid, infoletName);
  
             // Insert old version details in to moduled version table.
	     if (target_report_id != 0)
		old_module_version = IupmoduleversionObject.insertVersionRecord(
			connection,
			target_report_id,
			reportname,
			"Report",
			"",
			IupmoduleversionObject.exportGoodConfiguredxml(connection,
			    target_report_id, "REPORT", enterprise_id),
			module_id,
			module_version_id);

	    // Runs after the version snapshot above, so the exported XML reflects the report before
	    // this import changes it. A result of 0 stops the import before any child rows or version
	    // update.
	    int returned_report_id =
	    processReportDetailsDBchange(connection, report_map, enterprise_id);
	    if (returned_report_id == 0)
		return;
		
            // If it is a new report, then insert record into version table.
	    if ((target_report_id == 0) && (returned_report_id != 0))
		old_module_version = IupmoduleversionObject.insertVersionRecord(
			connection, returned_report_id, reportname, "Report", "",
			null, module_id, module_version_id);
			
	    String reportFilterHashMap[][] = createstringarray(connection, "IUP-REPORT-FILTERS");
	    ArrayList reportFilterDetails =
		getXMLHashMap(
		    reportElement,
		    reportFilterHashMap,
		    "METRIC_FILTER_REPORT", connection,
		    "IUP-REPORT-FILTERS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("No Of Report Level Filters=").append(reportFilterDetails.size()).toString());

	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <= reportFilterDetails.size() -1; loopvalcol++) {
		HashMap reportFilterMap =
		    CleanHashmap(
			((HashMap) ((reportFilterDetails.get(loopvalcol)))),
			reportFilterHashMap);

		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-FILTERS",
			    (new StringBuffer()).append("").append(
				reportFilterMap.get("IUP_MESSAGE")).toString()))
			    .toString();
		if (op.equals("DELETE"))
		    processReportLevelFilterDBChange(
			connection,
			reportFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);
	    }
	    String MetricFilterHashMap[][] = createstringarray(connection, "IUP-REPORT-METRIC-FILTERS");
	    ArrayList MetricFilterDetails =
		getXMLHashMap(
		    reportElement,
		    MetricFilterHashMap,
		    "INFOLET_LEVEL_FILTER", connection,
		    "IUP-REPORT-METRIC-FILTERS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("no of Filters=").append(MetricFilterDetails.size()).toString());

	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <= MetricFilterDetails.size() - 1; loopvalcol++) {

		HashMap MetricFilterMap =
			CleanHashmap(
				((HashMap) ((MetricFilterDetails.get(loopvalcol)))),
				MetricFilterHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-METRIC-FILTERS",
			    (new StringBuffer()).append("").append(
				MetricFilterMap.get("IUP_MESSAGE"))
				.toString())).toString();
		if (op.equals("DELETE")) {
		    processReportInfoletLevelFilterDBChange(
			connection,
			MetricFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }
	    String colorConditionsHashMap[][] = createstringarray(connection, "IUP-REPORT-COLOR-CONDITIONS");
	    ArrayList colorConditionsDetails =
		getXMLHashMap(
		    reportElement,
		    colorConditionsHashMap,
		    "CREATE_COLOR_CONDITIONS", connection,
		    "IUP-REPORT-COLOR-CONDITIONS");
	    debuglog("IupXMLReport",(new StringBuffer()).append("no of Filters=").append(colorConditionsDetails.size()).toString());
	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		colorConditionsDetails.size() - 1; loopvalcol++) {

		HashMap colorConditionsMap =
			CleanHashmap(
				((HashMap) ((colorConditionsDetails.get(loopvalcol)))),
				colorConditionsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLOR-CONDITIONS",
			    (new StringBuffer()).append("").append(
				colorConditionsMap.get("IUP_MESSAGE"))
				.toString())).toString();
		if (op.equals("DELETE")) {
		    processReportColorConditionsDBchange(
			connection,
			colorConditionsMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }
	    String columnsHashMap[][] = createstringarray(connection, "IUP-REPORT-COLUMNS");
	    ArrayList columnDetails =
		getXMLHashMap(
		    reportElement,
		    columnsHashMap,
		    "COLUMN_DEFINITION", connection,
		    "IUP-REPORT-COLUMNS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("no of cols=").append(columnDetails.size()).toString());
	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		columnDetails.size() - 1; loopvalcol++) {

		HashMap columnMap =
			CleanHashmap(
				((HashMap) ((columnDetails.get(loopvalcol)))),
				columnsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLUMNS",
			    (new StringBuffer()).append("").append(
				columnMap.get("IUP_MESSAGE"))
				.toString())).toString();
		if (op.equals("DELETE")) {
		    processReportColumnsDBchange(
			connection,
			columnMap,
			returned_report_id,
			metric_id,
			target_user_id,
			enterprise_id, reportType);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		columnDetails.size() - 1; loopvalcol++) {

		HashMap columnMap =
			CleanHashmap(
				((HashMap) ((columnDetails.get(loopvalcol)))),
				columnsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLUMNS",
			    (new StringBuffer()).append("").append(
				columnMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// Every operation other than DELETE, including a missing IUP_MESSAGE read as "null", goes
		// through the insert pass.
		if (!op.equals("DELETE")) {
		    processReportColumnsDBchange(
			connection,
			columnMap,
			returned_report_id,
			metric_id,
			target_user_id,
			enterprise_id, reportType);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		colorConditionsDetails.size() - 1; loopvalcol++) {

		HashMap colorConditionsMap =
			CleanHashmap(
				((HashMap) ((colorConditionsDetails.get(loopvalcol)))),
				colorConditionsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLOR-CONDITIONS",
			    (new StringBuffer()).append("").append(
				colorConditionsMap.get("IUP_MESSAGE"))
				.toString())).toString();
		if (!op.equals("DELETE")) {
		    processReportColorConditionsDBchange(
			connection,
			colorConditionsMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <= MetricFilterDetails.size() - 1; loopvalcol++) {

		HashMap MetricFilterMap =
			CleanHashmap(
				((HashMap) ((MetricFilterDetails.get(loopvalcol)))),
				MetricFilterHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-METRIC-FILTERS",
			    (new StringBuffer()).append("").append(
				MetricFilterMap.get("IUP_MESSAGE"))
				.toString())).toString();
		if (!op.equals("DELETE")) {
		    processReportInfoletLevelFilterDBChange(
			connection,
			MetricFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }

	    // Report-level filters must be inserted before the parameter loop below, which looks
	    // filters up by name on the imported report.
	    for (int loopvalcol = 0; loopvalcol <= reportFilterDetails.size()-1; loopvalcol++) {
		HashMap reportFilterMap =
			CleanHashmap(
				((HashMap) ((reportFilterDetails.get(loopvalcol)))),
				reportFilterHashMap);

		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-FILTERS",
			    (new StringBuffer()).append("").append(
				reportFilterMap.get("IUP_MESSAGE")).toString()))
			    .toString();
		if (!op.equals("DELETE"))
		    processReportLevelFilterDBChange(
			connection,
			reportFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);
	    }

	    String FilterParamHashMap[][] =  createstringarray(connection, "IUP-FILTER_PARAMETERS");

	    ArrayList FilterParamDetails =
		getXMLHashMap(
		    reportElement,
		    FilterParamHashMap,
		    "METRIC_FILTER_PARAMETER", connection,
		    "IUP-FILTER_PARAMETERS");
	    //FILTER PARAMETERS
	    for (int loopvalcol = 0; loopvalcol <= FilterParamDetails.size()-1; loopvalcol++) {
		HashMap MParamMap =
			CleanHashmap(
				((HashMap) ((FilterParamDetails.get(loopvalcol)))),
				FilterParamHashMap);

		// Resolved against returned_report_id by FILTER_NAME. A result of 0 means no such filter
		// exists, and the parameter is skipped without logging.
		int report_filter_metric_id =
		    c.getReportFilterId(
			connection,
			returned_report_id,
			(new StringBuffer()).append("").append(
			    MParamMap.get("FILTER_NAME")).toString());

		//	for Insert or delete
		if (report_filter_metric_id != 0) {
		    processMetricFilterParamDBChange(connection, MParamMap, report_filter_metric_id, enterprise_id);
		}

	    }
	    
		    // Update version table
	    IupmoduleversionObject.updateVersionRecord(
			connection,
		     module_id,
		     returned_report_id,
		     old_module_version,
		     "Report");

	    // END OF FILTER PARAMETERS INSERT and DELETE

	    if (process_status == 0) {
		// Reached only when nothing above threw, including the version update.
		process_status = 1;
	    }

	}
	catch (Exception exception) {
	    // Logged and swallowed. A commit already made by processReportDetailsDBchange stays in
	    // place, so a failure after it can leave the header imported without its children.
	    errorlog("IupXMLReport",
		    "Importing   Report ",
		    "Import",
		    (new StringBuffer()).append("").append(exception).toString());

	}

    }

    // get the source report ID and updaet the table
    public int updateSourceReport(
	Connection connection,
	HashMap map, int enterprise_id,
	int user_id, int target_report_id) {

	// Returns 0 only when the source report is not found. It returns 1 otherwise, even when the
	// update throws and is only logged.
	try {

	    int source_report_user_id =
		convert.getUserId(
		    connection,
		    enterprise_id,
		    (new StringBuffer()).append("").append(
			map.get("SOURCE_REPORT_USER_NAME")).toString());

	    int source_report_id =
		convert.getReportId(
		    connection,
		    (new StringBuffer()).append("").append(
			map.get("SOURCE_REPORT_NAME")).toString(),
		    source_report_user_id, enterpriseid);

	    // With no SOURCE_REPORT_NAME match, si_reports_t is left unchanged.
	    if (source_report_id == 0) {
		return 0;
	    }

	    String sql =
		(new StringBuffer()).append("UPDATE si_reports_t ").append(
		    "  SET source_report_id=").append(source_report_id).append(
		    " WHERE report_id=").append(target_report_id).append(
		    "").toString();

	    // No commit or rollback here; the update stays part of the connection's open transaction.
	    SQLHelper.executeUpdate(connection, sql);

	}
	catch (Exception exception) {
	    errorlog("IupXMLReport",
		"Update  Report table ",
		"Update",
		(new StringBuffer()).append("").append(exception).toString());

	}
	return 1;
    }

    /**
     * Second pass for relationships. It writes the report header again, links the source report,
     * then imports drill-down reports, their parameters, form drill-downs and form parameters.
     * Reports should already exist, because drill-down targets are resolved by name.
     */
    public void importReportRelationShipObject(
	Connection connection,
	String xml_filename,
	int enterprise_id,
	int module_id, double module_version_id) {

	HashMap report_map = null;

	// DOM Parser
	Element reportElement = null;

	try {

	    reportElement =
		parseSysmtemiXML(createResultXML(connection, xml_filename)).getDocumentElement();
    
	    // check wether process required or not.
	    if (!checkProcessRequired(reportElement)) {
		debuglog("IupXMLReport", (new StringBuffer()).append("Processing Not needed for ").append(xml_filename).toString());
		return;
	    }
	    debuglog("IupXMLReport", "Inside The Reltionship");

	    String reportHashMap[][] =
		createstringarray(connection, "IUP-REPORTS");
	    ArrayList reportDetails =
		getXMLHashMap(
		    reportElement,
		    reportHashMap,
		    "REPORT_DETAILS", connection,
		    "IUP-REPORTS");

	    // As in importReportObject, only the first REPORT_DETAILS entry is used. With none, the
	    // get below throws and the exception is logged.
	    if (reportDetails.size() > 0) {
		report_map =
		    CleanHashmap(
			((HashMap) ((reportDetails.get(0)))),
			reportHashMap);
	    }

	    new Iupmoduleversion();

	    String reportname = (new StringBuffer()).append("").append(report_map.get("REPORT_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Process report ..").append(reportname).toString());
            String user_name = (new StringBuffer()).append("").append(report_map.get("USER_NAME")).toString();

	    debuglog("IupXMLReport", (new StringBuffer()).append("Report owner=>").append(user_name).toString());
	    String infoletName = (new StringBuffer()).append("").append(report_map.get("INFOLET_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Infolet name=>").append(infoletName).toString());
	    ConvertData c = new ConvertData();
	    int target_user_id = c.getUserId(connection, enterpriseid, user_name);
             c.getReportId(connection, reportname, target_user_id, enterpriseid);
	    int metric_id = c.getMetricId(connection, enterpriseid, infoletName);
              
	    // Runs the same header procedure again. A result of 0 skips every relationship step.
	    int returned_report_id = processReportDetailsDBchange(connection, report_map, enterprise_id);
	    if (returned_report_id == 0)
		return;

	    // The returned status is ignored; a missing source report does not stop the import.
	    updateSourceReport(
		    connection,
		    report_map,
		    enterprise_id, target_user_id, returned_report_id);

	    // Insert Drill Down Details
	    String reportReportReportHashMap[][] =
		createstringarray(connection, "IUP-REPORT-RELATIONS");
	    ArrayList reportReportDetails =
		getXMLHashMap(
		    reportElement,
		    reportReportReportHashMap,
		    "ASSOSIATED_REPORTS", connection,
		    "IUP-REPORT-RELATIONS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("No of relation reports=").append(reportReportDetails.size()).toString());

	    // There is no delete pass here. Every entry is passed on whatever its IUP_MESSAGE
	    // operation.
	    for (int loopvalcol = 0; loopvalcol <= reportReportDetails.size() -1; loopvalcol++) {

		// Insert new relationship reports
		HashMap reportReportMap =
			CleanHashmap(
				((HashMap) ((reportReportDetails.get(loopvalcol)))),
				reportReportReportHashMap);

		processReportDrillDownDBChange(
		    connection,
		    reportReportMap,
		    returned_report_id,
		    metric_id,
		    target_user_id, enterprise_id);
	    }
	      
	    String ReportReportHashMap[][] = createstringarray(connection, "IUP-REPORT-REPORT-RELATIONS");

	    ArrayList ReportReportDetails =
		getXMLHashMap(
		    reportElement,
		    ReportReportHashMap,
		    "ASSOSIATED_REPORTS_DETAILS", connection,
		    "IUP-REPORT-REPORT-RELATIONS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("No of relation reports=").append(ReportReportDetails.size()).toString());

	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <= ReportReportDetails.size() -1; loopvalcol++) {

		HashMap ReportReportMap =
			CleanHashmap(
				((HashMap) ((ReportReportDetails.get(loopvalcol)))),
				ReportReportHashMap);

              	// Deletes for all report-to-report parameters run before any inserts, as with the
              	// children in importReportObject.
              	String op = (new StringBuffer()).append("").append(getOperationdetails(connection, "IUP-REPORT-REPORT-RELATIONS"
				 ,(new StringBuffer()).append("").append(ReportReportMap.get("IUP_MESSAGE")).toString())).toString();

		if (op.equals("DELETE")) {

		    processReportDrillDownParametersDBChange(
			connection,
			ReportReportMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <= ReportReportDetails.size() -1; loopvalcol++) {

		HashMap ReportReportMap =
			CleanHashmap(
				((HashMap) ((ReportReportDetails.get(loopvalcol)))),
				ReportReportHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-REPORT-RELATIONS",
			    (new StringBuffer()).append("").append(
				ReportReportMap.get("IUP_MESSAGE"))
				.toString())).toString();
		if (!op.equals("DELETE")) {
		    processReportDrillDownParametersDBChange(
			connection,
			ReportReportMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);
		}
	    }
	    // Report form relationship insert
	    String reportFormsHashMap[][] = createstringarray(connection, "IUP-REPORT-FORMS");
	    ArrayList reportFormDetails =
		getXMLHashMap(
		    reportElement,
		    reportFormsHashMap,
		    "ASSOSIATED_FORMS", connection,
		    "IUP-REPORT-FORMS");
	    debuglog("IupXMLReport","No of relation forms=" + reportFormDetails.size());
	    // Like the drill-down reports, form relations and their parameters are passed on without
	    // checking the operation.
	    for (int loopvalcol = 0; loopvalcol <= reportFormDetails.size() -1; loopvalcol++) {

		// Insert new relationship forms
		HashMap reportFormMap =
		CleanHashmap(
			((HashMap) ((reportFormDetails.get(loopvalcol)))),
			reportFormsHashMap);

		processReportFormDrillDownDBChange(
		    connection,
		    reportFormMap,
		    returned_report_id,
		    metric_id,
		    target_user_id, enterprise_id);

	    }
	      
	    String ReportFormParamHashMap[][] = createstringarray(connection, "IUP-REPORT-FORMS_PARAM");

	    ArrayList ReportFormParamDetails =
		getXMLHashMap(
		    reportElement,
		    ReportFormParamHashMap,
		    "ASSOSIATED_FORMS_PARAMETERS", connection,
		    "IUP-REPORT-FORMS_PARAM");
	      debuglog("IupXMLReport","No of relation form parameters=" + ReportFormParamDetails.size());

	    for (int loopvalcol = 0; loopvalcol <= ReportFormParamDetails.size()-1; loopvalcol++) {

		HashMap ReportFormParamMap =			
                	      CleanHashmap(
				((HashMap) ((ReportFormParamDetails.get(loopvalcol)))),
				ReportFormParamHashMap);

		processReportFormDrillDownParameterDBChange(
		connection,
		ReportFormParamMap,
		returned_report_id,
		metric_id,
		target_user_id, enterprise_id);

	    }
	    // END OF REPORT TO FORM RELATIONSHIP INSERT
	    if (process_status == 0) {
		// Set only when every relationship step above completed without throwing.
		process_status = 1;
	    }

	}
	catch (Exception exception) {
	    errorlog("IupXMLReport",
		"Importing   Report Relationship",
		"Import",
		(new StringBuffer()).append("").append(exception).toString());

	}
    }

  
}
