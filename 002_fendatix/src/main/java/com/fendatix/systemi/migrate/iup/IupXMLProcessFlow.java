/*
 * Imports process flows described in XML into the database, and builds the merged "result" XML
 * that the import, uninstall and execution-plan paths read. createResultXML reads the source file
 * and pairs the flow header, each OBJECT_GRAPHICAL layout object and each CONNECTORS entry with
 * its matching database rows. It uses the inherited combine and delete-detection helpers, then
 * writes the merged document beside the source with a .result suffix. The import path turns that
 * file into hash maps and applies them through stored procedures in a fixed order: header,
 * connector deletions, layout objects, then connector inserts and updates, with version records
 * written around them. Name-to-id lookups go through one ConvertData instance, and the inherited
 * enterpriseid field must be set before createResultXML runs, as the ObjectImportIf entry points
 * do.
 */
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

/**
 * Each stored-procedure call made directly in this class commits or rolls back on its own right
 * after reading its error code, so one import is a series of separate transactions. process_status
 * starts at 0, is set to 1 only at the end of importProcessFlowObject, and is never reset.
 */
public final class IupXMLProcessFlow extends IupXMLlayer implements ObjectImportIf {

    /**
     * Tag passed as the first argument of every debuglog and errorlog call here, so log lines from
     * this class can be told apart.
     */
    private static final String      CLASS_ID             = "IupXMLProcessFlow";
    /**
     * Audit user ids sent as created_by / last_updated_by (and their x_ forms) in every procedure
     * call; being public and static, a change made through any instance applies to all instances.
     */
    public static int                createdby            = 1;
    public static int                lastupdatedby        = 1;
    /**
     * Resolves names taken from the XML (flows, metrics, alerts, actions, activities, lookups,
     * layout objects) to database ids; each lookup is handed the caller's connection.
     */
    ConvertData                      convert              = new ConvertData();
    // Setting the Success Value
    public int                       process_status       = 0;

    // ITEM NAMES FOR PROCEDURE CALL
    static String[]                  param_process_flow   = { "processflow_id", "x_process_flow_name", "x_ent_id", "x_revision", "x_description", "created_by", "last_updated_by", "xml",
            "comments", "error_code", "error_message" };
    /**
     * Parameter names for the 21-placeholder layout procedure, in placeholder order: the error
     * pair is read back as indexes 20 and 21, the positions of x_error_code and x_error_message
     * here. param_process_flow above follows the same rule for the 11-placeholder flow procedure.
     * The two DATE entries are never put into the map built by processProcessFlowLayoutDBchange.
     */
    static String[]                  param_process_flow_layout = { "x_mode", "x_process_flow_id", "x_object_id", "x_object_type", "x_object_name", "x_metric_id", "x_alert_id",
            "x_action_id", "x_revision", "x_x_position", "x_y_position", "x_object_id_wire_in", "x_object_id_wire_out", "x_created_by", "x_creation_date", "x_last_updated_by", "x_last_update_date",
            "x_xml", "x_comments", "x_error_code", "x_error_message" };

    // PARAMETERS TYPES FOR PROCEDURE CALL
    public static int[][]            paramTypes_processflow = { { Types.INTEGER, 2 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
    /**
     * Each row pairs with the same position in param_process_flow_layout: a java.sql.Types code
     * and a flag. In every type table here, the rows flagged 2 include each position read back
     * after execute (20 and 21 for the layout call; 1, 10 and 11 for paramTypes_processflow
     * above). Each names array and its type table have the same length as their procedure's
     * placeholder count.
     */
    public static int[][]            paramTypes_processflow_layout = { { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.INTEGER, 0 },
            { Types.INTEGER, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.INTEGER, 0 }, { Types.DATE, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
    /**
     * Flow header procedure. Its first placeholder carries the flow id back out, and
     * processProcessFlowDBchange reads it with getInt(1).
     */
    private static String            STORED_PROC_NAME_PROCESS_FLOW = "call si_ems_sv.process_process_flow(?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Layout object procedure, run once per OBJECT_GRAPHICAL entry, with x_mode set to INSERT,
     * UPDATE or DELETE.
     */
    private static String            STORED_PROC_NAME_PROCESS_FLOW_LAYOUT = "call si_ems_sv.process_process_flow_layout(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Connector assignment-action procedure. Placeholder 1 returns the created action id, which is
     * later sent as x_action_id in the connector details call.
     */
    private static String            STORED_PROC_NAME_PROCESS_FLOW_EVENTACTION = "call si_ems_sv.PROCESS_EVENT_ASSIGN_ACTION(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Connector details procedure. It is always called with x_mode INSERT, because updates are
     * carried out as a delete followed by a reinsert.
     */
    private static String            STORED_PROC_NAME_PROCESS_FLOW_DETAILS = "call si_ems_sv.process_pf_wire_details(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Links an action to an alert. processActionalerts uses it with the alertaction_infolet names
     * and alertactionTypes_infolet types; the error pair is at 10 and 11.
     */
    private static String STORED_PROC_NAME_ALERT_ACTIONS = "call si_alert_sv.process_alert_action(?,?,?,?,?,?,?,?,?,?,?,?,?)";
    
    
    // ITEM NAMES FOR PROCEDURE CALL
    static String[]                  alertaction_infolet = { "enterprise_id","alert_id","action_id","start_date","end_date","created_by" ,"last_updated_by","xml","comments","error_code","error_message","mode","x_seq_num"};
    // PARAMETERS TYPES FOR PROCEDURE CALL
    public static int[][]            alertactionTypes_infolet = {{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.DATE,0},{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2},{Types.VARCHAR,0},{Types.INTEGER,0}};
    
    /**
     * Names for the 24 placeholders of the assignment-action procedure. x_assign_action_id comes
     * back at index 1 and the error pair at 23 and 24. x_override_value and the two x_org_entity
     * entries are never put into the map by processProcessFlowEventAssignmentDBchange.
     */
    static String[]                  param_process_flow_eventaction = {"x_assign_action_id","x_override_action_id","x_enterprise_name",
                                                                     "x_enterprise_id","x_infolet_id","x_assign_to","x_assign_met_id",
                                                                     "x_assign_col_seq","x_override","x_override_value","x_override_metric_id",
                                                                     "x_override_col_seq","x_iterative_assignments","x_due_days","x_due_days_metric_id",
                                                                     "x_due_days_col_seq","x_due_days_unit","x_due_days_type","x_due_date_metric_id",
                                                                     "x_due_date_col_seq","x_org_entity_metric_id","x_org_entity_col_seq",
                                                                     "x_error_code","x_error_message"};
    /**
     * Types and flags for the names above, in the same order. Flag 2 sits on positions 1, 2, 23
     * and 24; the code reads back 1, 23 and 24.
     */
    public static int[][]            paramTypes_processflow_eventaction = { {Types.INTEGER,2},{Types.INTEGER,2},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,2} };
    
    
    /**
     * Names for the 33 placeholders of the connector details procedure, with the error pair last
     * at 32 and 33. The caller does not put x_override_value, x_override_action_id,
     * x_template_email, x_comments or x_xml.
     */
    static String[]                  param_process_flow_details = {"x_mode","x_process_flow_id","x_object_id","x_assign_to",
                                                                   "x_assign_metric_id","x_assign_col_seq","x_override",
                                                                   "x_override_value","x_override_metric_id","x_override_col_seq","x_email_action_id","x_action_id",
                                                                   "x_override_action_id","x_alert_id","x_template_email",
                                                                   "x_assigned_activity_id","x_org_metric_id","x_org_col_seq",
                                                                   "x_created_by","x_last_updated_by","x_comments","x_xml",
                                                                   "x_wire_name","x_description","x_due_days",
                                                                   "x_due_days_metric_id","x_due_days_col_seq","x_due_days_unit",
                                                                   "x_due_days_type","x_due_date_metric_id","x_due_date_col_seq","x_error_code","x_error_message"};
    /**
     * Types for the names above, in the same order; only the last two entries carry flag 2.
     */
    public static int[][]            paramTypes_processflow_details = { { Types.VARCHAR,0 }, { Types.INTEGER,0 }, { Types.INTEGER,0 }, { Types.VARCHAR,0 }, { Types.INTEGER,0 }, { Types.INTEGER,0 }, {Types.INTEGER,0},{ Types.VARCHAR,0 },
                                                                        { Types.INTEGER,0 }, {Types.INTEGER,0},{ Types.INTEGER,0 }, { Types.INTEGER,0 }, {Types.INTEGER,0},{ Types.INTEGER,0 }, { Types.INTEGER,0 }, {Types.INTEGER,0},{ Types.INTEGER,0 }, { Types.INTEGER,0 }, {Types.INTEGER,0},{ Types.INTEGER,0 }, {Types.VARCHAR,0},{ Types.VARCHAR,0 }, { Types.VARCHAR,0 }, {Types.VARCHAR,0},
                                                                        { Types.INTEGER,0 }, {Types.INTEGER,0},{ Types.INTEGER,0 }, { Types.INTEGER,0 }, {Types.INTEGER,0},{ Types.INTEGER,0 }, { Types.INTEGER,0 }, {Types.INTEGER,2},{ Types.VARCHAR,2 }
                                                                        };
    /**
     * Its WHERE clause is never true, so it always yields an empty result set. Methods run it when
     * the object id is 0, so the prepare/execute/combine path stays the same but no database row
     * is merged and the XML side stands alone.
     */
    private static String     failed_query        = "select 1 from dual where 1=2";
    

    
    
    
    /*=========================================================================
    EMAIl ACTIONS
    ==========================================================================*/
    /*-------------------------------------------------------
    Process Process Flow Email Action Details
    --------------------------------------------------------*/
    public Element processActionParameterDetails(Connection conn, Element eventspec, Document doc, int actionid) {
        // Builds ACTION_PARAMETER_DETAILS for one action. Each PARAMETER element under eventspec
        // is paired with the SI_PARAMETERS row of the same sequence number for actionid. A second
        // query over all the action's parameters then lets checkNodesToDelete add entries for rows
        // found only in the database. With actionid 0, both queries become failed_query; the only
        // caller in this class passes 0.
        ResultSet rs = null;
        PreparedStatement stmt = null;
        Element tempelement = doc.createElement("ACTION_PARAMETER_DETAILS");
        String xmlquery = null;

        try {
            Element temp = null;
            String temp_parameter_seq = null;
            String mode = "IUP-ACTION-PARAMETERS";
            // getElementsByTagName searches all descendants, so PARAMETER elements nested at any
            // depth under eventspec are included.
            NodeList nodeslevel = eventspec.getElementsByTagName("PARAMETER");
            // Column set for mode IUP-ACTION-PARAMETERS, shared by the per-node merge and the
            // delete check so both sides describe the same columns.
            String resultarray[][] = createstringarray(conn, mode);
            for (int nodelevel = 0; nodelevel <= (nodeslevel.getLength() - 1); nodelevel++) {
                Node newnode = nodeslevel.item(nodelevel);
                temp_parameter_seq = getObjectName((Element) newnode, "PARAMETER_SEQ");
                xmlquery = null;
                // The action id is concatenated into the SQL text, while the sequence number is
                // bound as parameter 1.
                if (actionid != 0) {
                    xmlquery = new StringBuffer()
                            .append("SELECT PARAMETER_NAME, SEQUENCE_NUMBER PARAMETER_SEQ, si_iup_sv.si_xml_get_display_value('COLUMN_TYPE',PARAMETER_TYPE) PARAMETER_TYPE,")
                            .append("NVL(ITERATION_FLAG,'N') ITERATE,si_iup_sv.si_xml_get_metric_name(SOURCE_METRIC_ID) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(SOURCE_METRIC_ID, SOURCE_METRIC_SEQ) INPUT_INFOLET_COLUMN,")
                            .append("COMMENTS,XML,to_char(START_DATE,'dd-MON-yyyy')  as START_DATE,to_char(END_DATE,'dd-MON-yyyy') as END_DATE,DEFAULT_VALUE PARAM_VALUE,PARAMETER_MODE PARAM_MODE,INCREMENTAL_KEY FROM  SI_PARAMETERS WHERE ACTION_ID=")
                            .append(actionid).append(" AND SEQUENCE_NUMBER=?").toString();
                } else
                    xmlquery = failed_query;

                debuglog(CLASS_ID, xmlquery);
                stmt = SQLHelper.prepareStatement(conn, xmlquery);
                if (stmt != null) {
                    // failed_query has no placeholder, so binding is skipped whenever it is the
                    // statement in use.
                    if (actionid != 0) {
                        stmt.setString(1, temp_parameter_seq);
                    }
                    rs = SQLHelper.executeQuery(conn, stmt);
                    // Merges the row found, if any, with this PARAMETER node; the merged element
                    // is added under ACTION_PARAMETER_DETAILS.
                    temp = combineXMLandDatabaseValues(rs, (Element) newnode, doc, "SINGLENODE", resultarray, "PARAMETER", mode, conn);
                    tempelement.appendChild(temp);
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(stmt);
                }
            }
            // to find the nodes present in database but not in xml
            xmlquery = null;
            // Same columns without the sequence filter, returning every parameter stored for the
            // action; used only to find rows missing from the XML.
            if (actionid != 0) {
                xmlquery = new StringBuffer()
                        .append("SELECT PARAMETER_NAME, SEQUENCE_NUMBER PARAMETER_SEQ, si_iup_sv.si_xml_get_display_value('COLUMN_TYPE',PARAMETER_TYPE) PARAMETER_TYPE,")
                        .append("NVL(ITERATION_FLAG,'N') ITERATE,si_iup_sv.si_xml_get_metric_name(SOURCE_METRIC_ID) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(SOURCE_METRIC_ID, SOURCE_METRIC_SEQ) INPUT_INFOLET_COLUMN,")
                        .append("COMMENTS,XML,to_char(START_DATE,'dd-MON-yyyy')  as START_DATE,to_char(END_DATE,'dd-MON-yyyy') as END_DATE,DEFAULT_VALUE PARAM_VALUE,PARAMETER_MODE PARAM_MODE,INCREMENTAL_KEY FROM  SI_PARAMETERS WHERE ACTION_ID=")
                        .append(actionid).append("").toString();
            } else
                xmlquery = failed_query;

            debuglog(CLASS_ID, xmlquery);

            stmt = SQLHelper.prepareStatement(conn, xmlquery);
            if (stmt != null) {
                rs = SQLHelper.executeQuery(conn, stmt);
                // Database rows are rendered as PARAMETER nodes under DATABASE_XML and matched
                // against eventspec on the key PARAMETER_SEQ. The element checkNodesToDelete
                // returns replaces tempelement.
                tempelement = checkNodesToDelete(tempelement, GetResultsetNodes(rs, resultarray, doc, "PARAMETER", "DATABASE_XML"), eventspec, "PARAMETER", doc, resultarray, new String[] { "PARAMETER_SEQ" }, "PARAMETER", "RUN_INFOLET_ACTION_SPEC", mode, conn);
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            }

        } catch (Exception e) {
            // Any failure, even mid-loop, is only logged; the caller still receives tempelement
            // with whatever was appended before it.
            errorlog(CLASS_ID, "Processing  ProcessFlow Event Assignment-Action Parameters", "Processing", "" + e);

        } finally {
            try {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception de1) {
            }
        }

        return tempelement;
    }

    /*-------------------------------------------------------
    Prepare Email Actions Element
    --------------------------------------------------------*/
    public Element prepareActionsElement(Element eventspec, Document doc, Element tempelement, Connection conn) {
        // Flattens one EMAIL_ACTION_SPEC into PF_-prefixed children of tempelement, the CONNECTORS
        // element being built by prepareEventActionsElement. This puts the email action fields at
        // the same level, and under the same names, as the pf_ aliases in the connector query. Any
        // other element name leaves tempelement untouched. The same element object is returned in
        // both branches.
        Element temp = null;
        Node newnode = null;
        String temp_value = null;
        boolean parflag = false;

        if (eventspec.getNodeName().equals("EMAIL_ACTION_SPEC")) {
            NodeList nodeslevel = eventspec.getChildNodes();
            for (int nodelevel = 0; nodelevel <= (nodeslevel.getLength() - 1); nodelevel++) {
                newnode = nodeslevel.item(nodelevel);
                // Only direct children are scanned. Each listed field is copied with a PF_ prefix:
                // for example, a PRIORITY child becomes PF_PRIORITY holding the node's value as
                // CDATA. Names neither listed here nor handled below are dropped.
                if (newnode.getNodeName().equals("EMAIL_ACTION_NAME")
                        || newnode.getNodeName().equals("MESSAGE_SUBJECT")
                        || newnode.getNodeName().equals("PRIORITY") 
                        || newnode.getNodeName().equals("ASSOCIATED_REPORT_NAME") 
                        || newnode.getNodeName().equals("REPORT_USER_NAME") 
                        || newnode.getNodeName().equals("EMAIL_TO") 
                        || newnode.getNodeName().equals("PUT_REPORT_IN") 
                        || newnode.getNodeName().equals("ATTACHMENT_TYPE") 
                        || newnode.getNodeName().equals("RECIPIENT_NAME") 
                        || newnode.getNodeName().equals("RECIPIENT_PHONE") 
                        || newnode.getNodeName().equals("RECIPIENT_FAX")
                        || newnode.getNodeName().equals("RECIPIENT_PAGE") 
                        || newnode.getNodeName().equals("RECIPIENT_USERNAME") 
                        || newnode.getNodeName().equals("START_DATE") 
                        || newnode.getNodeName().equals("END_DATE") 
                        || newnode.getNodeName().equals("XML")  
                        || newnode.getNodeName().equals("DESCRIPTION")     
                        || newnode.getNodeName().equals("APPLICATION_CODE")
                        || newnode.getNodeName().equals("ACTION_RUN_TYPE")) {
                    // to change the name of the node(inserted PF(Process FLow))
                    // in each node
                    temp = doc.createElement(new StringBuffer().append("PF_").append(newnode.getNodeName()).toString()); // create element for the tag
                    temp.appendChild(doc.createCDATASection(getTheNodeValue(newnode))); // e.g, <MESSAGE>Qwerty</MESSAGE>
                    tempelement.appendChild(temp);
                } else if (newnode.getNodeName().equals("ASSOCIATED_INFOLET")) {
                    temp_value = getObjectName((Element) newnode, "ASSOCIATED_INFOLET_NAME"); // get the node value for ASSOCIATED_INFOLET_NAME
                    temp = doc.createElement("PF_ASSOCIATED_INFOLET_NAME"); // create the new tag with that name
                    temp.appendChild(doc.createCDATASection(temp_value)); // set element value
                    tempelement.appendChild(temp);
                }  
                else if (newnode.getNodeName().equals("PARAMETER")) {
                    parflag = true;
                } else if (newnode.getNodeName().equals("ACTION_TYPE")) {

                    // The action kind depends on whether ACTION_TYPE contains any
                    // EMAIL_ACTION_TYPE element. If it does, the EMAIL_ACTION_TYPE marker plus
                    // PF_MESSAGE_TEXT are written, matching the query's DECODE of a null
                    // template_name to EMAIL_ACTION_TYPE.
                    if (((Element) newnode).getElementsByTagName("EMAIL_ACTION_TYPE").getLength() > 0) {
                        temp = doc.createElement("PF_ACTION_ZAPLET_TYPE");
                        temp.appendChild(doc.createCDATASection("EMAIL_ACTION_TYPE"));
                        tempelement.appendChild(temp);
                        temp_value = getObjectName((Element) newnode, "MESSAGE_TEXT");
                        temp = doc.createElement("PF_MESSAGE_TEXT"); // create the new tag with that name
                        temp.appendChild(doc.createCDATASection(temp_value)); // set element value
                        tempelement.appendChild(temp);
                    } else {
                        // Any other ACTION_TYPE content is treated as a template email: the
                        // template, style and zaplet infolet name are copied, and PF_MESSAGE_TEXT
                        // is not written.
                        temp = doc.createElement("PF_ACTION_ZAPLET_TYPE");
                        temp.appendChild(doc.createCDATASection("TEMPLATE_EMAIL_ACTION_TYPE"));
                        tempelement.appendChild(temp);
                        temp_value = getObjectName((Element) newnode, "MESSAGE_TEMPLATE");
                        temp = doc.createElement("PF_MESSAGE_TEMPLATE"); // create the new tag with that name
                        temp.appendChild(doc.createCDATASection(temp_value)); // set element value
                        tempelement.appendChild(temp);

                        temp_value = getObjectName((Element) newnode, "ZAPLET_STYLE");
                        temp = doc.createElement("PF_ZAPLET_STYLE");
                        temp.appendChild(doc.createCDATASection(temp_value));
                        tempelement.appendChild(temp);

                        temp_value = getObjectName((Element) newnode, "ZAPLET_INFOLET_NAME");
                        temp = doc.createElement("PF_ZAPLET_INFOLET_NAME");
                        temp.appendChild(doc.createCDATASection(temp_value));
                        tempelement.appendChild(temp);
                    }
                }
            }
            // Parameter details are added with action id 0, so their database side is always empty
            // here; the PARAMETER entries still come from eventspec.
            tempelement.appendChild(processActionParameterDetails(conn, eventspec, doc, 0));
            return tempelement;
        } else {
            return tempelement;
        }

    }

    /*-------------------------------------------------------
    Process Process Flow Event Assignment - Actions
    --------------------------------------------------------*/
    public Element prepareEventActionsElement(Element eventactionsspec, Document doc, Connection conn) {

        // Builds a CONNECTORS_DETAILS element holding one flattened CONNECTORS copy per CONNECTORS
        // element found at any depth in eventactionsspec. Listed simple children are copied as
        // CDATA under their own names, EMAIL_ACTION_SPEC is flattened by prepareActionsElement,
        // and everything else is dropped. No database rows are merged here, because the parameter
        // step runs with action id 0.
        NodeList eventactionslevel = null;
        NodeList eventnodelevel = null;
        Node neweventactionsnode = null;
        Element tempeventactionsspec = doc.createElement("CONNECTORS_DETAILS");
        Element eventassignmenttempelement = null;
        Element eventassignmentnode = null;
        Element tempelement1 = null;
        // get the first level nodes
        eventnodelevel = eventactionsspec.getElementsByTagName("CONNECTORS");
        debuglog(CLASS_ID, new StringBuffer().append("no of connectors").append(eventnodelevel.getLength()).toString());
        // A fresh CONNECTORS element is created for each source connector and appended even if no
        // child matched, so the output count equals the source count.
        for (int connectors = 0; connectors <= (eventnodelevel.getLength() - 1); connectors++) {
            eventassignmenttempelement = doc.createElement("CONNECTORS");
            neweventactionsnode = eventnodelevel.item(connectors);
            debuglog(CLASS_ID, new StringBuffer().append("no of connector").append(connectors).toString());
            eventassignmentnode = (Element) neweventactionsnode;
            if (eventassignmentnode.getNodeName().equals("CONNECTORS")) {

                eventactionslevel = eventassignmentnode.getChildNodes();
                for (int eventactionslevels = 0; eventactionslevels <= (eventactionslevel.getLength() - 1); eventactionslevels++) {

                    Node eventactionsnode = eventactionslevel.item(eventactionslevels);
                    // These keep their own tag names, unlike the email action fields, which get a
                    // PF_ prefix.
                    if (eventactionsnode.getNodeName().equals("PF_CONNECTOR_NAME")
                            || eventactionsnode.getNodeName().equals("WIREIN_TYPE")
                            || eventactionsnode.getNodeName().equals("WIREOUT_TYPE")
                            || eventactionsnode.getNodeName().equals("OBJECT_NAME_WIRE_IN")
                            || eventactionsnode.getNodeName().equals("OBJECT_NAME_WIRE_OUT")
                            || eventactionsnode.getNodeName().equals("ASSIGN_TO")
                            || eventactionsnode.getNodeName().equals("ASSIGN_TO_INFOLET")
                            || eventactionsnode.getNodeName().equals("ASSIGN_TO_INFOLET_COLUMN")
                            || eventactionsnode.getNodeName().equals("ASSIGNED_ORG_METRIC_NAME")
                            || eventactionsnode.getNodeName().equals("ORG_COLUMN_SEQUENCE")
                            || eventactionsnode.getNodeName().equals("DUE_DAYS")
                            || eventactionsnode.getNodeName().equals("DUE_DAYS_METRIC_NAME")
                            || eventactionsnode.getNodeName().equals("DUE_DAYS_METRIC_COLUMN_NAME")
                            || eventactionsnode.getNodeName().equals("DUE_DAYS_UNITS")
                            || eventactionsnode.getNodeName().equals("DUE_DAYS_TYPE")
                            || eventactionsnode.getNodeName().equals("DUE_DATE_METRIC_NAME")
                            || eventactionsnode.getNodeName().equals("DUE_DATE_METRIC_COLUMN_NAME")
                            || eventactionsnode.getNodeName().equals("ADDITIONAL_ASSIGNMENTS")
                            || eventactionsnode.getNodeName().equals("ADDITIONAL_ASSIGNMENT_INFOLET")
                            || eventactionsnode.getNodeName().equals("ADDITIONAL_ASSIGNMENT_INFOLET_COLUMN")
                            || eventactionsnode.getNodeName().equals("ASSIGN_TO_ACTIVITY")
                            || eventactionsnode.getNodeName().equals("MAIL_TYPE")
                            || eventactionsnode.getNodeName().equals("ITERATE_FLAG")
                            || eventactionsnode.getNodeName().equals("CONNECTOR_NAME")
                            || eventactionsnode.getNodeName().equals("DESCRIPTION")
                            || eventactionsnode.getNodeName().equals("ALERT_NAME")){
                        tempelement1 = doc.createElement(eventactionsnode.getNodeName());
                        tempelement1.appendChild(doc.createCDATASection(getTheNodeValue(eventactionsnode))); // e.g, <MESSAGE>Qwerty</MESSAGE>
                        eventassignmenttempelement.appendChild(tempelement1);
                    } else if (eventactionsnode.getNodeName().equals("EMAIL_ACTION_SPEC")) {
                        // prepareActionsElement appends into the element it is given and returns
                        // that same element, so this assignment keeps the reference unchanged.
                        eventassignmenttempelement = prepareActionsElement((Element) eventactionsnode, doc, eventassignmenttempelement, conn);
                    }

                }

            }
            tempeventactionsspec.appendChild(eventassignmenttempelement);
        }
        return tempeventactionsspec;
    }

    /*-------------------------------------------------------
    Process Process Flow  Event Assignment Details
    --------------------------------------------------------*/
    public Element processProcessFlowEventAssignmentDetails(Connection conn, Element eventassignspec, Document doc, int id) {
        // Produces PROCESS_FLOW_EVENT_ASSIGNMENTS for the result XML. Source connectors are
        // flattened first, then each flattened CONNECTORS is matched by PF_CONNECTOR_NAME to the
        // stored connector of flow id and merged. A final query over all stored connectors lets
        // checkNodesToDelete add those absent from eventassignspec. Errors are logged and the
        // partly built element is returned.
        ResultSet rs = null;
        PreparedStatement stmt = null;
        Element tempelementevent = doc.createElement("PROCESS_FLOW_EVENT_ASSIGNMENTS");
        String xmlquery = null;
        try {
            Element temp = null;

            String connectorname = null;
            String eventmode = "IUP-PROCESSFLOW_EVENT";
            String resultarrayevent[][] = createstringarray(conn, eventmode);
            // Flattening happens first, so the tags compared below are the same plain and PF_
            // names that the query's column aliases produce.
            Element temp2 = prepareEventActionsElement(eventassignspec, doc, conn);
            NodeList eventassignmentlevel = temp2.getElementsByTagName("CONNECTORS");
            debuglog(CLASS_ID, new StringBuffer().append("no of connectors").append(eventassignmentlevel.getLength()).toString());
            for (int eventassignmentlevels = 0; eventassignmentlevels <= (eventassignmentlevel.getLength() - 1); eventassignmentlevels++) {
                Node nodeneweventassignment = eventassignmentlevel.item(eventassignmentlevels);
                connectorname = getObjectName((Element) nodeneweventassignment, "PF_CONNECTOR_NAME");
                xmlquery = null;
                // With id 0 the lookup is replaced by failed_query, so every connector is merged
                // against an empty result.
                if (id != 0) {
                    // One row per connector object. SI_PF_OBJECT_DETAILS is joined to the layout
                    // on object_id and outer-joined (+) to SI_ACTIONS on email_action_id, so
                    // connectors without an email action still return. A row is kept only if its
                    // assignment action's end_date is null or later than now. DECODEs turn codes
                    // into labels: override 1 gives Y and anything else N; message_priority 2
                    // gives Medium, 3 High, anything else Low. The connector name is quoted in
                    // after formatGivenName.
                    xmlquery = new StringBuffer()
                            .append("SELECT pf_layt.object_name pf_connector_name,si_iup_sv.si_xml_get_object_name(pf_layt.object_id_wire_in)   object_name_wire_in,")
                            .append("si_iup_sv.si_xml_get_object_name    (pf_layt.object_id_wire_out)  object_name_wire_out,si_iup_sv.si_xml_get_object_type(object_id_wire_in)   wirein_type,si_iup_sv.si_xml_get_object_type(object_id_wire_out)    wireout_type,")
                            .append("si_iup_sv.si_xml_get_object_name(pf_obj.object_id)      object_name,assign_to, pf_obj.alert_id alert_id,si_iup_sv.si_xml_get_metric_name(assign_metric_id)   assign_to_infolet,(SELECT iteration_flag ")
                            .append("FROM SI_PARAMETERS  WHERE parameter_name = 'x_event_users'   AND corrective_action_id =(SELECT corrective_action_id FROM SI_ACTIONS   WHERE action_id = pf_obj.action_id))  ITERATE_FLAG,(select alert_name from si_alerts where alert_id=pf_obj.alert_id) ALERT_NAME,")
                            .append("si_iup_sv.si_xml_get_metric_column_name(assign_metric_id,assign_column_sequence) assign_to_infolet_column,")
                            .append("DECODE (override, 1, 'Y', 'N') additional_assignments,si_iup_sv.si_xml_get_metric_name(override_metric_id)    additional_assignment_infolet,si_iup_sv.si_xml_get_metric_column_name(override_metric_id,override_column_sequence) additional_assignment_column,")
                            .append("DECODE (template_email,1, 'TEMPLATE EMAIL','EMAIL') mail_type,email_action_id, pf_obj.action_id,si_iup_sv.si_xml_get_activity_name (assigned_activity_id)    ASSIGN_TO_ACTIVITY,wire_name as CONNECTOR_NAME, ")
                            .append("pf_obj.description description,c.action_id, c.action_name AS pf_email_action_name,DECODE (NVL (c.template_name, 'EMAIL_ACTION_TYPE'),'EMAIL_ACTION_TYPE', 'EMAIL_ACTION_TYPE','TEMPLATE_EMAIL_ACTION_TYPE') PF_ACTION_ZAPLET_TYPE,")
                            .append("c.MESSAGE_TEXT pf_MESSAGE_TEXT, c.message_subject pf_message_subject, c.associated_metric_id pf_associated_metric_id,si_iup_sv.si_xml_get_metric_name(associated_metric_id)      AS PF_ASSOCIATED_INFOLET_NAME,")
                            .append("DECODE (c.message_priority,2, 'Medium',3, 'High','Low' ) AS pf_priority,recipient_email AS pf_email_to,DECODE (c.attachment_option,1, 'Email Body','Attachment' ) AS Pf_Put_Report_In,")
                            .append("DECODE (c.attachment_type, 5, 'Text (.txt)',6, 'HTML (.html)',10, 'XML (.xml)',7, 'EXCEL (.csv)',9, 'Postscript (.pdf)') AS pf_attachment_type,c.template_name pf_template_name,")
                            .append("si_iup_sv.si_xml_get_metric_name (c.metric_id) pf_metric_name,c.recipient_name pf_recipient_name, c.recipient_phone pf_recipient_phone,c.recipient_fax pf_recipient_fax,c.recipient_page pf_recipient_page,")
                            .append(" c.recipient_username pf_recipient_username, to_char(c.start_date,'dd-MON-yyyy') pf_start_date,to_char(c.end_date,'dd-MON-yyyy')  as pf_end_date,c.description pf_description , c.xml pf_xml,")
                            .append("si_iup_sv.si_xml_get_display_value('ACTION_RUN_TYPE',action_run_type ) pf_action_run_type,zaplet_style PF_ZAPLET_STYLE,si_iup_sv.si_xml_get_metric_name(zaplet_infolet_id)     pf_zaplet_infolet_name,")
                            .append("Si_Iup_Sv.si_xml_get_report_name(c.associated_report_id) PF_associated_report_name,Si_Iup_Sv.si_xml_get_user_name(c.associated_report_user_id) PF_report_user_name,")
                            .append("Si_Iup_Sv.si_xml_get_metric_name(pf_obj.ORG_METRIC_ID) assigned_org_metric_name,Si_Iup_Sv.si_xml_get_metric_column_name(pf_obj.org_metric_id,pf_obj.org_column_sequence) org_column_sequence,application_code pf_application_code,")
                            .append("due_days,Si_Iup_Sv.si_xml_get_metric_name(due_days_metric_id) as due_days_metric_name,Si_Iup_Sv.si_xml_get_metric_column_name(due_days_metric_id,due_days_col_seq) as due_days_metric_column_name,")
                            .append("Si_Iup_Sv.si_xml_get_display_value('DUE_IN_TYPE',due_days_units) due_days_units,Si_Iup_Sv.si_xml_get_display_value('DUE_DAYS_TYPE',due_days_type) due_days_type,")
                            .append("Si_Iup_Sv.si_xml_get_metric_name(due_date_metric_id) as due_date_metric_name,Si_Iup_Sv.si_xml_get_metric_column_name(due_date_metric_id,due_date_col_seq) as due_date_metric_column_name    ")
                            .append("FROM SI_PF_OBJECT_DETAILS pf_obj,SI_PROCESS_FLOW_LAYOUT pf_layt ,SI_ACTIONS c  WHERE pf_obj.object_id = pf_layt.object_id      AND c.action_id(+)= pf_obj.email_action_id ")
                            .append("AND EXISTS ( SELECT 1    FROM SI_ACTIONS  WHERE action_id = pf_obj.action_id     AND NVL (end_date, SYSDATE + 1) > SYSDATE)   AND  pf_obj.process_flow_id=")
                            .append(id).append(" and pf_layt.object_name='").append(formatGivenName(connectorname)).append("'").toString();
                } else
                    xmlquery = failed_query;
                debuglog(CLASS_ID, xmlquery);

                stmt = SQLHelper.prepareStatement(conn, xmlquery);
                if (stmt != null) {
                    rs = SQLHelper.executeQuery(conn, stmt);

                    Element actionsvalues = (Element) nodeneweventassignment;
                    // Merged using the CONNECTORS column set of mode IUP-PROCESSFLOW_EVENT; the
                    // result becomes this connector's entry in the output.
                    temp = combineXMLandDatabaseValues(rs, actionsvalues, doc, "CONNECTORS", resultarrayevent, "CONNECTORS", eventmode, conn);

                    // The flattened connector's ACTION_PARAMETER_DETAILS are appended to the
                    // merged element, so the parameter comparisons travel with their connector in
                    // the result XML.
                    NodeList paramlevel = actionsvalues.getElementsByTagName("ACTION_PARAMETER_DETAILS");
                    debuglog(CLASS_ID, new StringBuffer().append("no of parameters").append(paramlevel.getLength()).toString());
                    for (int paramlevels = 0; paramlevels <= (paramlevel.getLength() - 1); paramlevels++) {
                        Node nodeaction = paramlevel.item(paramlevels);
                        temp.appendChild((Element) nodeaction);
                    }
                    tempelementevent.appendChild(temp);
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(stmt);

                }

            }
            // to find the nodes present in database but not in xml
            xmlquery = null;
            // Unfiltered form of the same query, returning every stored connector of the flow;
            // used only to detect connectors missing from the XML.
            if (id != 0) {
                xmlquery = new StringBuffer()
                        .append("SELECT pf_layt.object_name pf_connector_name,si_iup_sv.si_xml_get_object_name(pf_layt.object_id_wire_in)   object_name_wire_in,")
                        .append("si_iup_sv.si_xml_get_object_name    (pf_layt.object_id_wire_out)  object_name_wire_out,si_iup_sv.si_xml_get_object_type(object_id_wire_in)   wirein_type,si_iup_sv.si_xml_get_object_type(object_id_wire_out)    wireout_type,")
                        .append("si_iup_sv.si_xml_get_object_name(pf_obj.object_id)      object_name,assign_to, pf_obj.alert_id alert_id,si_iup_sv.si_xml_get_metric_name(assign_metric_id)   assign_to_infolet,(SELECT iteration_flag ")
                        .append("FROM SI_PARAMETERS  WHERE parameter_name = 'x_event_users'   AND corrective_action_id =(SELECT corrective_action_id FROM SI_ACTIONS   WHERE action_id = pf_obj.action_id)) ITERATE_FLAG,(select alert_name from si_alerts where alert_id=pf_obj.alert_id) ALERT_NAME,")
                        .append("si_iup_sv.si_xml_get_metric_column_name(assign_metric_id,assign_column_sequence) assign_to_infolet_column,")
                        .append("DECODE (override, 1, 'Y', 'N') additional_assignments,si_iup_sv.si_xml_get_metric_name(override_metric_id)    additional_assignment_infolet,si_iup_sv.si_xml_get_metric_column_name(override_metric_id,override_column_sequence) additional_assignment_column,")
                        .append("DECODE (template_email,1, 'TEMPLATE EMAIL','EMAIL') mail_type,email_action_id, pf_obj.action_id,si_iup_sv.si_xml_get_activity_name (assigned_activity_id)    ASSIGN_TO_ACTIVITY,wire_name as CONNECTOR_NAME, ")
                        .append("pf_obj.description description,c.action_id, c.action_name AS pf_email_action_name,DECODE (NVL (c.template_name, 'EMAIL_ACTION_TYPE'),'EMAIL_ACTION_TYPE', 'EMAIL_ACTION_TYPE','TEMPLATE_EMAIL_ACTION_TYPE') PF_ACTION_ZAPLET_TYPE,")
                        .append("c.MESSAGE_TEXT pf_MESSAGE_TEXT, c.message_subject pf_message_subject, c.associated_metric_id pf_associated_metric_id,si_iup_sv.si_xml_get_metric_name(associated_metric_id)      AS PF_ASSOCIATED_INFOLET_NAME,")
                        .append("DECODE (c.message_priority,2, 'Medium',3, 'High','Low' ) AS pf_priority,recipient_email AS pf_email_to,DECODE (c.attachment_option,1, 'Email Body','Attachment' ) AS Pf_Put_Report_In,")
                        .append("DECODE (c.attachment_type, 5, 'Text (.txt)',6, 'HTML (.html)',10, 'XML (.xml)',7, 'EXCEL (.csv)',9, 'Postscript (.pdf)') AS pf_attachment_type,c.template_name pf_template_name,")
                        .append("si_iup_sv.si_xml_get_metric_name (c.metric_id) pf_metric_name,c.recipient_name pf_recipient_name, c.recipient_phone pf_recipient_phone,c.recipient_fax pf_recipient_fax,c.recipient_page pf_recipient_page,")
                        .append(" c.recipient_username pf_recipient_username, to_char(c.start_date,'dd-MON-yyyy') pf_start_date,to_char(c.end_date,'dd-MON-yyyy')  as pf_end_date,c.description pf_description , c.xml pf_xml,")
                        .append("si_iup_sv.si_xml_get_display_value('ACTION_RUN_TYPE',action_run_type ) pf_action_run_type,zaplet_style PF_ZAPLET_STYLE,si_iup_sv.si_xml_get_metric_name(zaplet_infolet_id)     pf_zaplet_infolet_name,")
                        .append("Si_Iup_Sv.si_xml_get_report_name(c.associated_report_id) PF_associated_report_name,Si_Iup_Sv.si_xml_get_user_name(c.associated_report_user_id) PF_report_user_name,")
                        .append("Si_Iup_Sv.si_xml_get_metric_name(pf_obj.ORG_METRIC_ID) assigned_org_metric_name,Si_Iup_Sv.si_xml_get_metric_column_name(pf_obj.org_metric_id,pf_obj.org_column_sequence) org_column_sequence,application_code pf_application_code,")
                        .append("due_days,Si_Iup_Sv.si_xml_get_metric_name(due_days_metric_id) as due_days_metric_name,Si_Iup_Sv.si_xml_get_metric_column_name(due_days_metric_id,due_days_col_seq) as due_days_metric_column_name,")
                        .append("Si_Iup_Sv.si_xml_get_display_value('DUE_IN_TYPE',due_days_units) due_days_units,Si_Iup_Sv.si_xml_get_display_value('DUE_DAYS_TYPE',due_days_type) due_days_type,")
                        .append("Si_Iup_Sv.si_xml_get_metric_name(due_date_metric_id) as due_date_metric_name,Si_Iup_Sv.si_xml_get_metric_column_name(due_date_metric_id,due_date_col_seq) as due_date_metric_column_name  ")
                        .append("FROM SI_PF_OBJECT_DETAILS pf_obj,SI_PROCESS_FLOW_LAYOUT pf_layt ,SI_ACTIONS c  WHERE pf_obj.object_id = pf_layt.object_id      AND c.action_id(+)= pf_obj.email_action_id ")
                        .append("AND EXISTS ( SELECT 1    FROM SI_ACTIONS  WHERE action_id = pf_obj.action_id     AND NVL (end_date, SYSDATE + 1) > SYSDATE)   AND  pf_obj.process_flow_id=")
                        .append(id).append("").toString();
            } else
                xmlquery = failed_query;
            debuglog(CLASS_ID, xmlquery);

            stmt = SQLHelper.prepareStatement(conn, xmlquery);
            if (stmt != null) {
                rs = SQLHelper.executeQuery(conn, stmt);
                // Stored connectors are matched against the original eventassignspec, not the
                // flattened copy, using PF_CONNECTOR_NAME as the key.
                tempelementevent = checkNodesToDelete(tempelementevent, GetResultsetNodes(rs, resultarrayevent, doc, "CONNECTORS", "DATABASE_XML"), eventassignspec, "CONNECTORS", doc, resultarrayevent, new String[] { "PF_CONNECTOR_NAME" }, "CONNECTORS", "SINGLENODE", eventmode, conn);
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            }
        } catch (Exception e) {
            errorlog(CLASS_ID, "Processing  ProcessFlow Event Assignment", "Processing", "" + e);

        } finally {
            try {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception de1) {
            }
        }

        return tempelementevent;
    }

    /*-------------------------------------------------------
    Process Process Flow Details
    --------------------------------------------------------*/
    // Function for processing process Flow Details
    public Element processProcessFlowDetails(Connection conn, Element processlayout, Document doc, int id) {
        // Produces PROCESS_FLOW_LAYOUTS. Each OBJECT_GRAPHICAL in processlayout is matched to the
        // layout row of flow id with the same type label and name, then merged. A final query over
        // all layout rows of the flow lets checkNodesToDelete add objects absent from the XML.
        // With id 0, no row is ever matched.
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String xmlquery = null;

        Element tempelementaction = doc.createElement("PROCESS_FLOW_LAYOUTS");
        try {
            Element temp = null;

            String object_type = null;
            String object_name = null;
            String mode = "IUP-PROCESSFLOW_LAYOUT";
            String resultarray[][] = createstringarray(conn, mode);
            NodeList pfobjectlayoutlevel = processlayout.getElementsByTagName("OBJECT_GRAPHICAL");
            for (int pfobjectlayoutlevels = 0; pfobjectlayoutlevels <= (pfobjectlayoutlevel.getLength() - 1); pfobjectlayoutlevels++) {
                Node nodenewlayoutlevel = pfobjectlayoutlevel.item(pfobjectlayoutlevels);
                // The XML carries the type as a label, such as Standard Rule. The query compares
                // it with the same DECODE of the numeric object_type, so a label outside the seven
                // listed decodes against null and never matches.
                object_type = getObjectName((Element) nodenewlayoutlevel, "OBJECT_TYPE");
                object_name = getObjectName((Element) nodenewlayoutlevel, "OBJECT_NAME");
                xmlquery = null;
                if (id != 0) {
                    // Example: a stored row with object_type 62 decodes to Escalation Rule, so an
                    // OBJECT_GRAPHICAL with OBJECT_TYPE Escalation Rule and the same OBJECT_NAME
                    // selects it. object_type_num also returns the raw code next to the label.
                    xmlquery = new StringBuffer()
                            .append("SELECT   object_id,object_name, DECODE(object_type,30, 'Connector',50, 'Push Infolet',61, 'Standard Rule',62, 'Escalation Rule',71, 'Email Action',")
                            .append("78, 'Run Infolet Action',79, 'Template Email Action') object_type, x_position, y_position,si_iup_sv.si_xml_get_object_name(object_id_wire_in) object_name_wire_in,")
                            .append("si_iup_sv.si_xml_get_object_name(object_id_wire_out) object_name_wire_out,(Select Metric_Name From Si_Metrics_T Where Metric_Id=a.Metric_Id) METRIC_NAME,")
                            .append("(Select Action_Name From Si_Actions Where Action_Id=a.Action_Id) ACTION_NAME,(SELECT ALERT_NAME FROM SI_ALERTS WHERE ALERT_ID=a.alert_id) ALERT_NAME,si_iup_sv.si_xml_get_object_type(object_id_wire_in) wirein_type,object_type object_type_num,si_iup_sv.si_xml_get_object_type ")
                            .append(" (object_id_wire_out)    wireout_type    FROM SI_PROCESS_FLOW_LAYOUT a WHERE process_flow_id =").append(id).append(" and ")
                            .append(" DECODE(object_type,30, 'Connector',50, 'Push Infolet',61, 'Standard Rule',62, 'Escalation Rule',71, 'Email Action',")
                            .append("78, 'Run Infolet Action',79, 'Template Email Action')='")
                            .append(formatGivenName(object_type)).append("' and object_name='")
                            .append(formatGivenName(object_name)).append("'").toString();

                } else
                    xmlquery = failed_query;

                debuglog(CLASS_ID, xmlquery);

                stmt = SQLHelper.prepareStatement(conn, xmlquery);
                if (stmt != null) {
                    rs = SQLHelper.executeQuery(conn, stmt);

                    temp = combineXMLandDatabaseValues(rs, (Element) nodenewlayoutlevel, doc, "OBJECT_GRAPHICAL", resultarray, "OBJECT_GRAPHICAL", mode, conn);
                    tempelementaction.appendChild(temp);
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(stmt);
                }
            }
            // to find the nodes present in database but not in xml
            // set the object_type and object_name for deleting the
            // record from the database
            xmlquery = null;
            if (id != 0) {
                // All layout rows of the flow with the same columns, feeding the delete check.
                xmlquery = new StringBuffer()
                        .append("SELECT   object_id,object_name, DECODE(object_type,30, 'Connector',50, 'Push Infolet',61, 'Standard Rule',62, 'Escalation Rule',71, 'Email Action',")
                        .append("78, 'Run Infolet Action',79, 'Template Email Action') object_type, x_position, y_position,si_iup_sv.si_xml_get_object_name(object_id_wire_in) object_name_wire_in,")
                        .append("si_iup_sv.si_xml_get_object_name(object_id_wire_out) object_name_wire_out,(Select Metric_Name From Si_Metrics_T Where Metric_Id=a.Metric_Id) METRIC_NAME, ")
                        .append("(Select Action_Name From Si_Actions Where Action_Id=a.Action_Id) ACTION_NAME, (SELECT ALERT_NAME FROM SI_ALERTS WHERE ALERT_ID=a.alert_id) ALERT_NAME, si_iup_sv.si_xml_get_object_type(object_id_wire_in) wirein_type,object_type object_type_num,si_iup_sv.si_xml_get_object_type ")
                        .append(" (object_id_wire_out)    wireout_type    FROM SI_PROCESS_FLOW_LAYOUT a WHERE process_flow_id =").append(id).append("").toString();

            } else
                xmlquery = failed_query;

            stmt = SQLHelper.prepareStatement(conn, xmlquery);
            debuglog(CLASS_ID, new StringBuffer().append("Delete Nodes... ").append(xmlquery).toString());
            if (stmt != null) {
                rs = SQLHelper.executeQuery(conn, stmt);
                // The key passed is the pair OBJECT_TYPE and OBJECT_NAME, not the name alone.
                tempelementaction = checkNodesToDelete(tempelementaction, GetResultsetNodes(rs, resultarray, doc, "OBJECT_GRAPHICAL", "DATABASE_XML"), processlayout, "OBJECT_GRAPHICAL", doc, resultarray, new String[] { "OBJECT_TYPE", "OBJECT_NAME" }, "OBJECT_GRAPHICAL", "SINGLENODE", mode, conn);
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            }
        } // try
        catch (Exception e) {
            errorlog(CLASS_ID, "Processing  ProcessFlow Layout", "Processing", "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception de1) {
            }
        }
        return tempelementaction;
    }

    /*-------------------------------------------------------
    Create Result Xml
    --------------------------------------------------------*/
    public String createResultXML(Connection conn, String xmlfilepath) {
        // Writes the merged comparison document for the source file at xmlfilepath and returns the
        // written path, which is xmlfilepath plus .result; for example, /data/pf.xml gives
        // /data/pf.xml.result. The new root, named after the source root, gets the flow header,
        // then PROCESS_FLOW_LAYOUTS, then PROCESS_FLOW_EVENT_ASSIGNMENTS. If a failure occurs
        // before the path is built, the return value is the source's RESULT_XML text or null.
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String RESULT_XMLfilepath = null;
        Element tempelement_2 = null;
        Element temp_element_1 = null;
        Document doc = null;
        Element finaldoc = null;
        int id = 0;
        String objecttype = "ProcessFlow";
        String temp_PROCESS_FLOW_NAME = null;
        String mode = "IUP-PROCESSFLOW";
        String xmlquery = null;
        Element element = null;
        try {

            doc = createSystemiXML();
            // Only the source root element is kept, and it is passed to all three steps below.
            element = parseSysmtemiXML(xmlfilepath).getDocumentElement();
            tempelement_2 = doc.createElement(element.getNodeName());
            // This value is overwritten once the result path is built, so it is only returned if
            // an exception occurs in between.
            RESULT_XMLfilepath = getObjectName(element, "RESULT_XML");
            temp_PROCESS_FLOW_NAME = getObjectName(element, "PROCESS_FLOW_NAME");
            getObjectName(element, "VERSION_NUMBER");
            // Uses the inherited enterpriseid field, not a parameter, so callers must assign it
            // first. The id found here is passed to both later steps, where 0 switches them to
            // failed_query.
            id = convert.getProcessFlowId(conn, enterpriseid, temp_PROCESS_FLOW_NAME);
            // The header row is looked up by flow name and enterprise; the name goes through
            // formatGivenName before being quoted into the SQL.
            xmlquery = new StringBuffer()
                    .append("SELECT NAME PROCESS_FLOW_NAME, DESCRIPTION FROM SI_PROCESS_FLOWS WHERE NAME='").append(formatGivenName(temp_PROCESS_FLOW_NAME))
                    .append("' AND enterprise_id = ").append(enterpriseid).toString();
            debuglog(CLASS_ID, xmlquery);
            stmt = SQLHelper.prepareStatement(conn, xmlquery);
            if (stmt != null) {
                rs = SQLHelper.executeQuery(conn, stmt);
                // Header columns come from mode IUP-PROCESSFLOW and are merged under
                // PROCESS_FLOW_DETAILS, the tag that the import and uninstall paths later read
                // with getXMLHashMap.
                temp_element_1 = combineXMLandDatabaseValues(rs, element, doc, "PROCESS_FLOW_GRAPHICAL", createstringarray(conn, mode), "PROCESS_FLOW_DETAILS", mode, conn);
                tempelement_2.appendChild(temp_element_1);

                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            }

            temp_element_1 = processProcessFlowDetails(conn, element, doc, id);
            tempelement_2.appendChild(temp_element_1);
            // Connector assignments are read from the same source root, so CONNECTORS at any depth
            // are included.
            temp_element_1 = processProcessFlowEventAssignmentDetails(conn, element, doc, id);
            tempelement_2.appendChild(temp_element_1);

            // getUpdatedElement produces the final element from the assembled tree, and that
            // element is what documentToString writes to the result path.
            finaldoc = getUpdatedElement(tempelement_2, doc);
            RESULT_XMLfilepath = new StringBuffer().append(xmlfilepath).append(".result").toString();
            documentToString(doc, finaldoc, RESULT_XMLfilepath);
        } // try
        catch (Exception e) {
            // Failures are logged under the object type label; the return value holds whatever
            // path was set before the failure.
            errorlog(CLASS_ID, "Processing  " + objecttype, "createResultXML", "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception de1) {
            }
        }
        return RESULT_XMLfilepath;
    }

    /*-------------------------------------------------------
    Process Process Flow Db change
    --------------------------------------------------------*/
    // Procedure Call for Process Flow
    public int processProcessFlowDBchange(Connection dbconnection, HashMap hm, int entid) {
        // Applies the flow header in hm for enterprise entid. The operation comes from hm's
        // IUP_MESSAGE; only INSERT and UPDATE call the procedure, which returns the flow id in
        // placeholder 1. Returns that id, or, for any other operation, the id looked up by name.
        // importProcessFlowObject tests this result against 0 to decide whether to continue.
        CallableStatement cstmt = null;
        int errorcode = 0;
        String errormessage = null;
        int id = 0;
        String operation = null;
        try {

            // Appending to an empty StringBuffer turns a missing IUP_MESSAGE into the text "null"
            // rather than a null reference; the same pattern recurs throughout this class.
            operation = new StringBuffer().append("").append(getOperationdetails(dbconnection, "IUP-PROCESSFLOW", new StringBuffer().append("").append(hm.get("IUP_MESSAGE")).toString())).toString();
            id = convert.getProcessFlowId(dbconnection, entid, new StringBuffer().append("").append(hm.get("PROCESS_FLOW_NAME")).toString());
            if (operation.equals("INSERT") || operation.equals("UPDATE")) {
                HashMap procrel = new HashMap();
                // The revision is always sent as 0.
                int Revision = 0;
                procrel.put("processflow_id", String.valueOf(id));
                procrel.put("x_process_flow_name", hm.get("PROCESS_FLOW_NAME"));
                procrel.put("x_ent_id", String.valueOf(entid));
                procrel.put("x_revision", String.valueOf(Revision));
                procrel.put("created_by", String.valueOf(createdby));
                procrel.put("last_updated_by", String.valueOf(lastupdatedby));
                procrel.put("xml", null);
                procrel.put("x_description", hm.get("DESCRIPTION"));
                procrel.put("comments", null);

                debuglog(CLASS_ID, "process flow procedure");
                cstmt = SQLHelper.prepareCallableStatement(dbconnection, param_process_flow, paramTypes_processflow, STORED_PROC_NAME_PROCESS_FLOW, procrel, true);
                cstmt.execute();
                // Positions follow param_process_flow: 10 is error_code, 1 is the flow id (new or
                // existing), and 11 is error_message.
                errorcode = cstmt.getInt(10);
                id = cstmt.getInt(1);
                debuglog(CLASS_ID, new StringBuffer().append("Process_flow_id=").append(id).toString());
                errormessage = cstmt.getString(11);
                debuglog(CLASS_ID, new StringBuffer().append("error code no.:").append(errorcode).toString());
                // On a non-zero error code, the work is rolled back and logged; the id read from
                // index 1 is returned either way.
                if (errorcode != 0) {
                    dbconnection.rollback();
                    errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow").append(hm.get("PROCESS_FLOW_NAME")).toString(), operation, new StringBuffer().append("").append(errormessage).toString());
                } else
                    dbconnection.commit();
            }
        } // try
        catch (SQLException dbe1) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow").append(hm.get("PROCESS_FLOW_NAME")).toString(), operation, new StringBuffer().append("").append(dbe1).toString());
        } catch (Exception e) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow").append(hm.get("PROCESS_FLOW_NAME")).toString(), operation, new StringBuffer().append("").append(e).toString());
        } finally {
            try {
                // cstmt is still null when the procedure was not called, and the empty catch
                // absorbs the resulting exception.
                cstmt.close();
            } catch (Exception de1) {
            }
        }
        return id;
    }

    /*-------------------------------------------------------
    Get Object Type
    --------------------------------------------------------*/
    public int getobjectType(String type) {
        // Maps a layout type label to its stored code, the reverse of the DECODE in the layout
        // queries: Connector 30, Push Infolet 50, Standard Rule 61, Escalation Rule 62, Email
        // Action 71, Run Infolet Action 78, Template Email Action 79. Any other label, including
        // the text "null" produced from a missing map value, gives 0; a null argument throws.
        int Value = 0;
        if (type.equals("Connector"))
            Value = 30;
        else if (type.equals("Push Infolet"))
            Value = 50;
        else if (type.equals("Standard Rule"))
            Value = 61;
        else if (type.equals("Escalation Rule"))
            Value = 62;
        else if (type.equals("Email Action"))
            Value = 71;
        else if (type.equals("Run Infolet Action"))
            Value = 78;
        else if (type.equals("Template Email Action"))
            Value = 79;
        return Value;
    }

    /*-------------------------------------------------------
    Get Object Id's
    --------------------------------------------------------*/
    public int getObjectid(Connection dbconnection, String objectName, String objectType, int entid) {
        // Resolves the id of the object a layout entry refers to, choosing the lookup by type
        // label: metrics for Push Infolet, alerts for both rule types, actions for the three
        // action types. Connector and any unknown label give 0; a null type throws.
        int Value = 0;
        if (objectType.equals("Connector"))
            Value = 0;
        else if (objectType.equals("Push Infolet"))
            Value = convert.getMetricId(dbconnection, entid, objectName);
        else if (objectType.equals("Standard Rule"))
            Value = convert.getAlertId(dbconnection, entid, objectName);
        else if (objectType.equals("Escalation Rule"))
            Value = convert.getAlertId(dbconnection, entid, objectName);
        else if (objectType.equals("Email Action"))
            Value = convert.getActionId(dbconnection, entid, objectName);
        else if (objectType.equals("Run Infolet Action"))
            Value = convert.getActionId(dbconnection, entid, objectName);
        else if (objectType.equals("Template Email Action"))
            Value = convert.getActionId(dbconnection, entid, objectName);
        return Value;
    }

    /*-------------------------------------------------------
    Process Process Flow LayOut
    --------------------------------------------------------*/
    // Procedure Call for Process Flow Layout
    public int processProcessFlowLayoutDBchange(Connection dbconnection, HashMap hm, int entid, int id) {

        // Applies one OBJECT_GRAPHICAL entry of flow id. All name lookups run before the operation
        // check. INSERT, UPDATE and DELETE then go through the layout procedure with x_mode set to
        // that operation, and any other operation does nothing. Returns id unchanged.
        int errorcode = 0;
        String errormessage = null;
        String operation = null;
        int objid = 0;
        CallableStatement cstmt = null;
        int Value = 0;
        try {

            // The operation is derived with the layout mode, IUP-PROCESSFLOW_LAYOUT, from this
            // entry's own IUP_MESSAGE.
            operation = new StringBuffer().append("").append(getOperationdetails(dbconnection, "IUP-PROCESSFLOW_LAYOUT", new StringBuffer().append("").append(hm.get("IUP_MESSAGE")).toString())).toString();

            String temp_name = new StringBuffer().append("").append(hm.get("OBJECT_NAME")).toString();
            String temp_type = new StringBuffer().append("").append(hm.get("OBJECT_TYPE")).toString();
            debuglog(CLASS_ID, new StringBuffer().append("object_name ===").append(temp_name).toString());

            // Example: OBJECT_TYPE Push Infolet gives Value 50, which is both the x_object_type
            // sent and the type used to find the existing object.
            Value = getobjectType(temp_type);

            // Existing object id within this flow, looked up by name and type code; for INSERT it
            // is replaced below by a newly allocated id.
            objid = convert.getProcessFlowObjectId(dbconnection, id, temp_name, Value);
            int metric_id = convert.getMetricId(dbconnection, entid, new StringBuffer().append("").append(hm.get("METRIC_NAME")).toString());
            int Alert_id = convert.getAlertId(dbconnection, entid, new StringBuffer().append("").append(hm.get("ALERT_NAME")).toString());
            int Action_Id = convert.getActionId(dbconnection, entid, new StringBuffer().append("").append(hm.get("ACTION_NAME")).toString());
            // Each wire end is resolved the same way from its own type label and name. A missing
            // WIREIN_TYPE or WIREOUT_TYPE becomes the text "null", which getobjectType maps to 0.
            int object_id_wire_in_type = getobjectType(new StringBuffer().append("").append(hm.get("WIREIN_TYPE")).toString());
            int object_id_wire_out_type = getobjectType(new StringBuffer().append("").append(hm.get("WIREOUT_TYPE")).toString());
            int object_id_wire_in = convert.getProcessFlowObjectId(dbconnection, id, new StringBuffer().append("").append(hm.get("OBJECT_NAME_WIRE_IN")).toString(), object_id_wire_in_type);
            int object_id_wire_out = convert.getProcessFlowObjectId(dbconnection, id, new StringBuffer().append("").append(hm.get("OBJECT_NAME_WIRE_OUT")).toString(), object_id_wire_out_type);

            if (operation.equals("INSERT") || operation.equals("UPDATE") || operation.equals("DELETE")) {
                HashMap procrel = new HashMap();
                if (operation.equals("INSERT")) {
                    // Only INSERT allocates a new object id; UPDATE and DELETE keep the id found
                    // by name.
                    objid = convert.getNextProcessFlowObjectId(dbconnection);
                }
                procrel.put("x_mode", operation);
                procrel.put("x_process_flow_id", String.valueOf(id));
                procrel.put("x_object_id", String.valueOf(objid));
                procrel.put("x_object_type", String.valueOf(Value));
                procrel.put("x_object_name", temp_name);
                procrel.put("x_metric_id", String.valueOf(metric_id));
                procrel.put("x_alert_id", String.valueOf(Alert_id));
                procrel.put("x_action_id", String.valueOf(Action_Id));
                procrel.put("x_revision", String.valueOf(0));
                // Connectors (code 30) have no drawing position of their own: x_x_position carries
                // the wire-out object id and x_y_position the wire-in id. For example, wire-in 12
                // and wire-out 15 send x 15 and y 12.
                if (Value != 30) {
                    // String.valueOf of a missing position gives the text "null".
                    procrel.put("x_x_position", String.valueOf(hm.get("X_POSITION")));
                    procrel.put("x_y_position", String.valueOf(hm.get("Y_POSITION")));
                } else {
                    procrel.put("x_x_position", String.valueOf(object_id_wire_out));
                    procrel.put("x_y_position", String.valueOf(object_id_wire_in));
                }
                procrel.put("x_object_id_wire_in", String.valueOf(object_id_wire_in));
                procrel.put("x_object_id_wire_out", String.valueOf(object_id_wire_out));
                procrel.put("x_created_by", String.valueOf(createdby));
                procrel.put("x_last_updated_by", String.valueOf(lastupdatedby));
                procrel.put("x_xml", "");
                procrel.put("x_comments", "");
                debuglog(CLASS_ID, "Procedure process flow layout");
                cstmt = SQLHelper.prepareCallableStatement(dbconnection, param_process_flow_layout, paramTypes_processflow_layout, STORED_PROC_NAME_PROCESS_FLOW_LAYOUT, procrel, false);
                cstmt.execute();
                int old_obj_id = 0;
                // Error pair at 20 and 21, matching param_process_flow_layout.
                errorcode = cstmt.getInt(20);
                errormessage = cstmt.getString(21);

                // The statement is closed here and again in finally, where the second close is
                // inside an empty catch.
                cstmt.close();
                if (errorcode != 0) {
                    dbconnection.rollback();
                    errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Layout-").append(hm.get("OBJECT_NAME")).toString(), operation, new StringBuffer().append("").append(errormessage).toString());

                } else {
                    dbconnection.commit();
                }
            }
        } // try
        catch (SQLException dbe1) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Layout-").append(hm.get("OBJECT_NAME")).toString(), operation, new StringBuffer().append("").append(dbe1).toString());
        } catch (Exception e) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Layout-").append(hm.get("OBJECT_NAME")).toString(), operation, new StringBuffer().append("").append(e).toString());
        } finally {
            try {
                cstmt.close();
            } catch (Exception de1) {
            }
        }
        return id;
    }

    /*-------------------------------------------------------
    Event Assignment-Action-Email
    --------------------------------------------------------*/
    private int processProcessFlowEmailActions(Connection dbconnection, HashMap hm, Element actionspec, int entid) {
        // Creates the connector's email action through IupXMLAction from hm (kind EmailAction),
        // then stores each parameter read from actionspec against the new action id. Returns the
        // new id, or 0 if anything throws, even after the action itself was created. The caller
        // links the action to the alert only when this is non-zero.
        int emailaction_id = 0;
        try {
            IupXMLAction action = new IupXMLAction();
            emailaction_id = action.processProcessFlowActionDetails(dbconnection, hm, entid, "EmailAction");
            // Adding Action Parameters
            String mode = "IUP-ACTION-PARAMETERS";
            String resultarray[][] = createstringarray(dbconnection, mode);
            // Parameters are read from the connector's XML node with the IUP-ACTION-PARAMETERS
            // column set, and each map is cleaned against that same set before storing.
            ArrayList hashmapactions = getXMLHashMap(actionspec, resultarray, "PARAMETER", dbconnection, mode);
            for (int col1 = 0; col1 <= (hashmapactions.size() - 1); col1++) {
                action.processActionParametersDB(dbconnection, CleanHashmap((HashMap) hashmapactions.get(col1), resultarray), emailaction_id, entid);

            }
        } catch (Exception e) {
            errorlog(CLASS_ID, "Importing  ProcessFlow-Event Assignment-Email Action", "Insert", "" + e);
            emailaction_id = 0;
        }

        return emailaction_id;
    }

    /*-------------------------------------------------------
    Delete Action Object
    --------------------------------------------------------*/
    public void deleteActionObject(Connection conn, int emailaction_id, int alertid) {
        // Removes one action: its link to alertid in si_alert_actions, its si_actions row and,
        // when the id is positive, its si_parameters rows. Each delete is committed on its own, so
        // a failure part-way leaves the earlier deletes in place. deleteProcessFlowConnector
        // passes both the assignment action id and the email action id through the emailaction_id
        // parameter.
        try {
            String query = new StringBuffer().append("DELETE FROM si_alert_actions where alert_id=").append(alertid).append(" and action_id=").append(emailaction_id).toString();
            debuglog(CLASS_ID, query);
            SQLHelper.executeUpdate(conn, query);
            conn.commit();
            query = new StringBuffer().append("DELETE FROM si_actions where action_id=").append(emailaction_id).toString();
            debuglog(CLASS_ID, query);
            SQLHelper.executeUpdate(conn, query);
            conn.commit();
            // With id 0, for instance a NULL column read through getInt, the link and action
            // deletes still run with 0 but the parameter delete is skipped.
            if (emailaction_id > 0) {
                query = new StringBuffer().append("DELETE FROM si_parameters where action_id=").append(emailaction_id).toString();
                debuglog(CLASS_ID, query);
                SQLHelper.executeUpdate(conn, query);

                conn.commit();
            }

        } // try
        catch (SQLException dbe) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Delete Event Assignment Actions-").toString(), "Delete", new StringBuffer().append("").append(dbe).toString());
        } catch (Exception e) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Delete Event Assignment-Actions").toString(), "Delete", new StringBuffer().append("").append(e).toString());
        }

    }

    /*-------------------------------------------------------
    Delete Process FLow Connector Object
    --------------------------------------------------------*/

    public void deleteProcessFlowConnector(Connection dbconnection, int process_flow_id, int objectid) {

        // Removes a connector's details row together with the actions it references. The alert,
        // assignment-action and email-action ids are read before the row is deleted, because they
        // are needed to delete the actions.
        String query = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int alert_id = 0;
        int action_id = 0;
        int email_action_id = 0;
        try {

            query = new StringBuffer()
                    .append("SELECT alert_id,action_id,email_action_id ")
                    .append("FROM si_pf_object_details  where PROCESS_FLOW_ID=")
                    .append(process_flow_id).append(" and object_id=").append(objectid).append("").toString();
            stmt = SQLHelper.prepareStatement(dbconnection, query);
            if (stmt != null) {
                debuglog(CLASS_ID, new StringBuffer().append("query...").append(query).toString());
                rs = SQLHelper.executeQuery(dbconnection, stmt);
                // At most one row is used. getInt returns 0 for SQL NULL, so a connector without
                // an email action passes 0 for it to deleteActionObject.
                if (rs.next()) {
                    alert_id = rs.getInt(1);
                    action_id = rs.getInt(2);
                    email_action_id = rs.getInt(3);
                    // Both actions are removed under the same alert id.
                    deleteActionObject(dbconnection, action_id, alert_id);
                    deleteActionObject(dbconnection, email_action_id, alert_id);
                }
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            }
            // deleting the previous records
            debuglog(CLASS_ID, new StringBuffer().append("Deleting The Pervious Record").toString());
            // The details row delete runs even when no row was found above, in which case it
            // changes nothing; it is committed on its own.
            query = new StringBuffer().append("delete from si_pf_object_details where PROCESS_FLOW_ID=").append(process_flow_id).append(" and object_id=").append(objectid).append("").toString();
            debuglog(CLASS_ID, query);
            SQLHelper.executeUpdate(dbconnection, query);
            dbconnection.commit();

        } // try
        catch (SQLException dbe) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Delete Event Assignment-").toString(), "Delete", new StringBuffer().append("").append(dbe).toString());
        } catch (Exception e) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Delete Event Assignment-").toString(), "Delete", new StringBuffer().append("").append(e).toString());
        } finally {
            try {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception de1) {
            }

        }

    }

    /*-------------------------------------------------------
    Process Process FLowEvent Assignment
    --------------------------------------------------------*/
    public int processProcessFlowEventAssignmentDBchange(Connection dbconnection, HashMap hm, int entid, int id, Element actionspec) {
        // Applies one connector of flow id from hm; actionspec is the connector's XML node. INSERT
        // and UPDATE are both done as delete then reinsert: the old details row and its actions
        // are removed, and a new assignment action and optional email action are created and
        // linked to the alert. A new details row is then written with mode INSERT. DELETE only
        // removes. Any other operation does nothing. Returns id unchanged.
        CallableStatement cstmt = null;
        try {
            debuglog(CLASS_ID, "....starting the event assignment actions...");
            debuglog(CLASS_ID, new StringBuffer().append("email action name ....").append(hm.get("PF_EMAIL_ACTION_NAME")).toString());
            debuglog(CLASS_ID, new StringBuffer().append("Connector Name ....").append(hm.get("PF_CONNECTOR_NAME")).toString());
            // The operation is derived with the connector mode, IUP-PROCESSFLOW_EVENT.
            String operation = new StringBuffer().append("").append(getOperationdetails(dbconnection, "IUP-PROCESSFLOW_EVENT", new StringBuffer().append("").append(hm.get("IUP_MESSAGE")).toString())).toString();

            String temp_name = new StringBuffer().append("").append(hm.get("PF_CONNECTOR_NAME")).toString();
            // The connector's own layout object, looked up by name with type 30. The details row
            // is keyed on this id, which is why importProcessFlowObject applies layout objects
            // before inserting or updating connectors.
            int jsObjectid = convert.getProcessFlowObjectId(dbconnection, id, temp_name, 30);
            int object_id_wire_in_type = getobjectType(new StringBuffer().append("").append(hm.get("WIREIN_TYPE")).toString());
            int object_id_wire_out_type = getobjectType(new StringBuffer().append("").append(hm.get("WIREOUT_TYPE")).toString());
            int object_id_wire_in = convert.getProcessFlowObjectId(dbconnection, id, new StringBuffer().append("").append(hm.get("OBJECT_NAME_WIRE_IN")).toString(), object_id_wire_in_type);
            int object_id_wire_out = convert.getProcessFlowObjectId(dbconnection, id, new StringBuffer().append("").append(hm.get("OBJECT_NAME_WIRE_OUT")).toString(), object_id_wire_out_type);
            int assignmetricid = convert.getMetricId(dbconnection, entid, new StringBuffer().append("").append(hm.get("ASSIGN_TO_INFOLET")).toString());
            int assignmetriccolsq = convert.getMetricSeq(dbconnection, assignmetricid, new StringBuffer().append("").append(hm.get("ASSIGN_TO_INFOLET_COLUMN")).toString());
            int overridemetricid = convert.getMetricId(dbconnection, entid, new StringBuffer().append("").append(hm.get("ADDITIONAL_ASSIGNMENT_INFOLET")).toString());
            int overridemetriccolsq = convert.getMetricSeq(dbconnection, overridemetricid, new StringBuffer().append("").append(hm.get("ADDITIONAL_ASSIGNMENT_INFOLET_COLUMN")).toString());
            // The infolet sent with the assignment action is the metric of the object on the
            // connector's wire-in side.
            int infoletid = convert.getProcessFlowObjectMetricId(dbconnection, id, object_id_wire_in);
            int alert_Id = convert.getAlertId(dbconnection, entid, new StringBuffer().append("").append(hm.get("ALERT_NAME")).toString());
            int assignedactivityid = convert.getActivityId(dbconnection, entid, new StringBuffer().append("").append(hm.get("ASSIGN_TO_ACTIVITY")).toString());
            int orgmetricid = convert.getMetricId(dbconnection, entid, new StringBuffer().append("").append(hm.get("ASSIGNED_ORG_METRIC_NAME")).toString());
            int orgcolseq = convert.getMetricSeq(dbconnection, orgmetricid, new StringBuffer().append("").append(hm.get("ORG_COLUMN_SEQUENCE")).toString());
            int duedaysmetricid = convert.getMetricId(dbconnection, entid, new StringBuffer().append("").append(hm.get("DUE_DAYS_METRIC_NAME")).toString());
            int duedayscolseq = convert.getMetricSeq(dbconnection, duedaysmetricid, new StringBuffer().append("").append(hm.get("DUE_DAYS_METRIC_COLUMN_NAME")).toString());
            int duedatemetricid = convert.getMetricId(dbconnection, entid, new StringBuffer().append("").append(hm.get("DUE_DATE_METRIC_NAME")).toString());
            int duedatecolseq = convert.getMetricSeq(dbconnection, duedatemetricid, new StringBuffer().append("").append(hm.get("DUE_DATE_METRIC_COLUMN_NAME")).toString());
            // Unit and type labels are converted to codes through the DUE_IN_TYPE and
            // DUE_DAYS_TYPE lookups, the same lookup names the connector query uses to display
            // them.
            int dueintype = convert.getLookups(dbconnection, "DUE_IN_TYPE", new StringBuffer().append("").append(hm.get("DUE_DAYS_UNITS")).toString());
            int duedaystype = convert.getLookups(dbconnection, "DUE_DAYS_TYPE", new StringBuffer().append("").append(hm.get("DUE_DAYS_TYPE")).toString());

            String temp_enterprise_name = convert.getEnterpriseName(dbconnection, entid);

            if (operation.equals("INSERT") || operation.equals("UPDATE") || operation.equals("DELETE")) {
                
                if(!operation.equals("DELETE"))
                {
                // Clears any stored details row and its actions so the connector is written fresh;
                // from this point an UPDATE is handled exactly like an INSERT.
                deleteProcessFlowConnector(dbconnection, id, jsObjectid);
                // This reassignment is what makes the details call below always use mode INSERT.
                operation = "INSERT";
                debuglog(CLASS_ID, "Processing The  Process Flow Event Action........");
                HashMap procrel = new HashMap();                                
                procrel.put("x_enterprise_name", temp_enterprise_name);
                procrel.put("x_enterprise_id", String.valueOf(entid));
                procrel.put("x_infolet_id", String.valueOf(infoletid));
                procrel.put("x_assign_to", hm.get("ASSIGN_TO"));
                procrel.put("x_assign_met_id", String.valueOf(assignmetricid));
                procrel.put("x_assign_col_seq", String.valueOf(assignmetriccolsq));
                procrel.put("x_override", hm.get("ADDITIONAL_ASSIGNMENTS"));
                procrel.put("x_override_metric_id", String.valueOf(overridemetricid));
                procrel.put("x_override_col_seq", String.valueOf(overridemetriccolsq));
                procrel.put("x_iterative_assignments", hm.get("ITERATE_FLAG"));
                procrel.put("x_due_days", String.valueOf(hm.get("DUE_DAYS")));
                procrel.put("x_due_days_metric_id", String.valueOf(duedaysmetricid));
                procrel.put("x_due_days_col_seq", String.valueOf(duedayscolseq));
                procrel.put("x_due_date_metric_id", String.valueOf(duedatemetricid));
                procrel.put("x_due_date_col_seq", String.valueOf(duedatecolseq));
                procrel.put("x_due_days_unit", String.valueOf(dueintype));
                procrel.put("x_due_days_type", String.valueOf(duedaystype));
                debuglog(CLASS_ID, "Executing the procedure event action");
                cstmt = SQLHelper.prepareCallableStatement(dbconnection, param_process_flow_eventaction, paramTypes_processflow_eventaction, STORED_PROC_NAME_PROCESS_FLOW_EVENTACTION, procrel, false);
                cstmt.execute();

                // Index 1 returns the new assignment action id; 0 skips the alert links and the
                // email action.
                int temp_actionid = cstmt.getInt(1);
                int temp_emailactionid = 0;
                debuglog(CLASS_ID, new StringBuffer().append("event action id : ").append(temp_actionid).toString());
                if (temp_actionid != 0) {
                    // Inserting Alert Id and Action Id in SI_ALERT_ACTIONS Table
                    processActionalerts(dbconnection, temp_actionid, alert_Id, entid);
                    debuglog(CLASS_ID, "Processing Email Actions.................");
                    // Creates the email action and its parameters from this connector's node; a
                    // result of 0 means it failed, and it is then not linked.
                    temp_emailactionid = processProcessFlowEmailActions(dbconnection, hm, actionspec, entid);                   
                    debuglog(CLASS_ID, new StringBuffer().append("Email action id==>").append(temp_emailactionid).toString());
                    
                    debuglog(CLASS_ID, new StringBuffer().append("Alert id==>").append(alert_Id).toString());
                    if (temp_emailactionid != 0)
                        processActionalerts(dbconnection, temp_emailactionid, alert_Id, entid);
                }
                int temp_errorcode = 0;
                String temp_errormessage = "";
                int pf_id = 0;
                // The error pair at 23 and 24 is read only after the linking calls, which commit
                // on their own. If reading throws, the code is treated as 0 and the step commits.
                try {
                    temp_errorcode = cstmt.getInt(23);
                    temp_errormessage = cstmt.getString(24);

                } // try
                catch (Exception e) {
                    temp_errorcode = 0;
                } finally {
                    try {
                        cstmt.close();
                    } catch (Exception de1) {
                    }
                }

                if (temp_errorcode != 0) {
                    dbconnection.rollback();
                    errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Event Assignment-").append(hm.get("PF_CONNECTOR_NAME")).toString(), "Insert",
                            new StringBuffer().append("").append(temp_errormessage).toString());
                } else {
                    dbconnection.commit();
                }

                // The details row is written in its own try, so a failure here is logged without
                // reaching the outer handler. It records the connector object, the assignment
                // settings, the alert and both new action ids.
                try {
                    debuglog(CLASS_ID, "Processing The  Process Flow objects........");

                    procrel = new HashMap();
                    procrel.put("x_mode", operation);
                    procrel.put("x_process_flow_id", String.valueOf(id));
                    procrel.put("x_object_id", String.valueOf(jsObjectid));
                    procrel.put("x_assign_to", hm.get("ASSIGN_TO"));
                    procrel.put("x_assign_metric_id", String.valueOf(assignmetricid));
                    procrel.put("x_assign_col_seq", String.valueOf(assignmetriccolsq));
                    procrel.put("x_override", hm.get("ADDITIONAL_ASSIGNMENTS"));
                    procrel.put("x_override_metric_id", String.valueOf(overridemetricid));
                    procrel.put("x_override_col_seq", String.valueOf(overridemetriccolsq));
                    procrel.put("x_alert_id", String.valueOf(alert_Id));                    
                    procrel.put("x_assigned_activity_id", String.valueOf(assignedactivityid));
                    procrel.put("x_wire_name", hm.get("CONNECTOR_NAME"));
                    procrel.put("x_description", hm.get("DESCRIPTION"));
                    // 0 when no email action was created.
                    procrel.put("x_email_action_id", String.valueOf(temp_emailactionid));
                    procrel.put("x_org_metric_id", String.valueOf(orgmetricid));
                    procrel.put("x_org_col_seq", String.valueOf(orgcolseq));
                    procrel.put("x_action_id", String.valueOf(temp_actionid));
                    procrel.put("x_created_by", String.valueOf(createdby));
                    procrel.put("x_last_updated_by", String.valueOf(lastupdatedby));
                    procrel.put("x_due_days", String.valueOf(hm.get("DUE_DAYS")));
                    procrel.put("x_due_days_metric_id", String.valueOf(duedaysmetricid));
                    procrel.put("x_due_days_col_seq", String.valueOf(duedayscolseq));
                    procrel.put("x_due_date_metric_id", String.valueOf(duedatemetricid));
                    procrel.put("x_due_date_col_seq", String.valueOf(duedatecolseq));
                    procrel.put("x_due_days_unit", String.valueOf(dueintype));
                    procrel.put("x_due_days_type", String.valueOf(duedaystype));
                    debuglog(CLASS_ID, "Executing the procedure details");
                    cstmt = SQLHelper.prepareCallableStatement(dbconnection, param_process_flow_details, paramTypes_processflow_details, STORED_PROC_NAME_PROCESS_FLOW_DETAILS, procrel, false);
                    cstmt.execute();

                    temp_errorcode = 0;
                    temp_errormessage = null;
                    try {
                        // Error pair at 32 and 33; if reading fails, the code stays 0 and the step
                        // commits.
                        temp_errorcode = cstmt.getInt(32);
                        temp_errormessage = cstmt.getString(33);

                    } // try
                    catch (Exception e) {
                    } finally {
                        try {
                            cstmt.close();
                        } catch (Exception de1) {
                        }
                    }

                    if (temp_errorcode != 0) {
                        dbconnection.rollback();
                        errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Event Assignment-").append(hm.get("PF_CONNECTOR_NAME")).toString(), "Insert",
                                new StringBuffer().append("").append(temp_errormessage).toString());
                    } else {
                        dbconnection.commit();
                    }

                } // try
                catch (SQLException dbe2) {
                    errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Event Assignment-").append(hm.get("PF_CONNECTOR_NAME")).toString(), "Insert", new StringBuffer().append("").append(dbe2).toString());
                } catch (Exception e) {
                    errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Event Assignment-").append(hm.get("PF_CONNECTOR_NAME")).toString(), "Insert", new StringBuffer().append("").append(e).toString());
                } finally {
                    try {
                        cstmt.close();
                    } catch (Exception de1) {
                    }

                }
                                    
               
           
                }
                else
                {
                    // DELETE only removes the stored connector and its actions; no procedure is
                    // called.
                    deleteProcessFlowConnector(dbconnection, id, jsObjectid);
                }
            }

        } // try
        catch (SQLException dbe1) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Event Assignment-").append(hm.get("PF_CONNECTOR_NAME")).toString(), "Insert", new StringBuffer().append("").append(dbe1).toString());
        } catch (Exception e) {
            errorlog(CLASS_ID, new StringBuffer().append("Importing  ProcessFlow-Event Assignment-").append(hm.get("PF_CONNECTOR_NAME")).toString(), "Insert", new StringBuffer().append("").append(e).toString());
        } finally {
            // Closes whichever statement cstmt last refers to; the inner blocks have already tried
            // to close it.
            SQLHelper.closeStatement(cstmt);
        }

        return id;
    }

    /*--------------------------------------------------------
      Process Action Alerts 
    ---------------------------------------------------------*/    
    private void processActionalerts(Connection dbconnection, int actionid, int alertid, int enterpriseid)
{
    // Links actionid to alertid for the given enterprise through the alert-action procedure. The
    // mode is always INSERT, with sequence 0 and a start date taken from the database's current
    // date; end_date is not set. The enterpriseid parameter shadows the inherited field of the
    // same name. A non-zero error at index 10 rolls back and logs the message from 11; otherwise
    // the call commits.
    CallableStatement cstmt = null;      
    try
    {          
        String systemdate = convert.getSystemDate(dbconnection);           
        HashMap procrel = new HashMap();
        procrel.put("enterprise_id", String.valueOf(enterpriseid));
        procrel.put("alert_id", String.valueOf(alertid));
        procrel.put("action_id", String.valueOf(actionid));
        procrel.put("start_date", systemdate);                 
        procrel.put("created_by", String.valueOf(createdby));
        procrel.put("last_updated_by", String.valueOf(lastupdatedby));
        procrel.put("xml", "");
        procrel.put("comments", "");            
        procrel.put("mode", "INSERT");
        procrel.put("x_seq_num", String.valueOf("0"));
        debuglog(CLASS_ID, "Executing the process_alert_action");
        cstmt = SQLHelper.prepareCallableStatement(dbconnection, alertaction_infolet, alertactionTypes_infolet, STORED_PROC_NAME_ALERT_ACTIONS, procrel, true);
        cstmt.execute();        
        int error_code = cstmt.getInt(10);
        String error_message = cstmt.getString(11);
        cstmt.close();
        if (error_code != 0)
        {
            dbconnection.rollback();
            errorlog(CLASS_ID, "Importing  ProcessFlow-Alert Action", "Insert", "" + error_message);
        } else
        {
            dbconnection.commit();
        }
    }catch (SQLException dbe1)
    {
        errorlog(CLASS_ID, "Importing  ProcessFlow-Alert Action", "Insert", "" + dbe1);

    } catch (Exception e)
    {
        errorlog(CLASS_ID, "Importing  ProcessFlow-Alert Action", "Insert", "" + e);
    } finally
    {
        try
        {
            cstmt.close();
        } catch (Exception de1)
        {
        }
    }

}

    /**
     * One row per section of the result XML: key accepted by processProcessFlow and
     * showExecutionPlan, column-set mode, element tag, display label. getModifiedObjectElement
     * hands this whole table to the base class, so these keys and the branches in
     * processProcessFlow must stay in step.
     */
    static String  objectListArray[][] =
    {
                        {"ByDefault","IUP-PROCESSFLOW","PROCESS_FLOW_DETAILS","ProcessFlow Details"},
                        {"flowdetails","IUP-PROCESSFLOW_LAYOUT","OBJECT_GRAPHICAL","ProcessFlow Object Details"},
                        {"eventassignments","IUP-PROCESSFLOW_EVENT","CONNECTORS","ProcessFlow Connector Details"}  
    };
  
    /*--------------------------------------------------------
      GetModified Object Element 
    ---------------------------------------------------------*/        
    public Element getModifiedObjectElement(Connection dbconnection, String Resultxmlfilepath, Document origdoc, String attribute)
    {
      // Delegates to the inherited implementation with this class's section table.
      return getBaseModifiedObjectElement(dbconnection,Resultxmlfilepath,origdoc,attribute,objectListArray);
    }    
   
        

    /*--------------------------------------------------------
      Process ProcessFlow Details
    ---------------------------------------------------------*/    
    public ArrayList processProcessFlow(Connection dbconnection, String Resultxmlfilepath, String Resultarray)
    {
          
        // Reads one section of an existing result XML file into the list getArrayList builds,
        // chosen by key: ByDefault for the header, flowdetails for the layout objects,
        // eventassignments for the connectors. An unknown key or any failure returns null.
        ArrayList list = null;
        String mode = null;
        try
        {                  
            Element element = parseSysmtemiXML(Resultxmlfilepath).getDocumentElement();
            mode = "IUP-PROCESSFLOW";       
            if(Resultarray.equals("ByDefault")) 
            { 
                list = getArrayList(element, createstringarray(dbconnection, mode), "PROCESS_FLOW_DETAILS", dbconnection);} 
                else if(Resultarray.equals("flowdetails"))
                {
                     list = getArrayList(element, createstringarray(dbconnection, "IUP-PROCESSFLOW_LAYOUT"),"OBJECT_GRAPHICAL", dbconnection);
                                                                                
                }                           
                else if(Resultarray.equals("eventassignments"))
                {
                    list = getArrayList(element, createstringarray(dbconnection, "IUP-PROCESSFLOW_EVENT"), "CONNECTORS", dbconnection);
                }                
                
        }catch(Exception e)
        {           
            errorlog(CLASS_ID, "Importing  ProcessFlow-", "showExecutionPlan", "" + e);
        }
        return list;
    }

 
 
 
        /*--------------------------------------------------------
          Main Function for Importing
        ---------------------------------------------------------*/
        public void importProcessFlowObject(Connection dbconnection, String Resultxmlfilepath, int entid,int objectversionid,double newversion)
        {
            // Imports the flow at Resultxmlfilepath for enterprise entid. The comparison file is
            // rebuilt first, and nothing happens when checkProcessRequired reports no change. Then
            // it snapshots the existing flow into a version record, applies the header, deletes
            // connectors marked DELETE, applies every layout object, and inserts or updates the
            // remaining connectors. Finally it updates the version record and sets process_status.
            // Deleting connectors before layout changes lets them still be found by name;
            // inserting them afterwards means their layout objects already exist.
            ArrayList importHashMap = null; 
            ArrayList importHashMapLayouts = null; 
            HashMap HM = null;
            int id = 0;
            try
            {                  
                // The import reads the result XML written by createResultXML, not the source file.
                Element element = parseSysmtemiXML(createResultXML(dbconnection,Resultxmlfilepath)).getDocumentElement();
                
                // When checkProcessRequired returns false, the method returns before any database
                // change.
                if (!checkProcessRequired(element))
                {
                    debuglog(CLASS_ID, new StringBuffer().append("Processing Not needed for ").append(Resultxmlfilepath).toString());
                    return;
                }                
                String mode = "IUP-PROCESSFLOW";
                String[][] Resultarray = createstringarray(dbconnection, mode);
                importHashMap = getXMLHashMap(element, Resultarray, "PROCESS_FLOW_DETAILS", dbconnection, mode);
                // Only the first PROCESS_FLOW_DETAILS entry is used; with none, HM stays null and
                // reading the name below throws, which the outer catch logs.
                if (importHashMap.size() > 0)
                    HM = CleanHashmap((HashMap) importHashMap.get(0), Resultarray);
                 
                Iupmoduleversion version = new Iupmoduleversion();
                java.sql.Clob temp_conf_xml = null;
                double pf_ver_num = 1.0;
                String process_flow_name =new StringBuffer().append("").append(HM.get("PROCESS_FLOW_NAME")).toString();
                id = convert.getProcessFlowId(dbconnection, entid, process_flow_name);
                // Remembers whether the flow existed before this import, to decide below which
                // version record to write.
                int existing_id = id;
                //Get Configured Xml
                if (id != 0)
                {
                    // Before any change, the stored configuration of the existing flow is exported
                    // and saved with a new version record.
                    temp_conf_xml = version.exportGoodConfiguredxml(dbconnection, id, "PROCESS_FLOW_GRAPHICAL", entid);
                    pf_ver_num = version.insertVersionRecord(dbconnection,id, process_flow_name,
                    "ProcessFlow", "", temp_conf_xml,objectversionid,newversion);
                }
                id = processProcessFlowDBchange(dbconnection, HM, entid);
                // Stops when the header step produced no flow id, since every later step is keyed
                // on it.
                if(id==0) return;
                // A newly created flow gets its first version record now, with no exported
                // configuration.
                if(existing_id == 0 && id !=0)
                     pf_ver_num = version.insertVersionRecord(dbconnection,id, process_flow_name,
                                 "ProcessFlow", "", null,objectversionid,newversion);
                //Process Event Assignment
                String mode1 = "IUP-PROCESSFLOW_EVENT";
                String Resultarray1[][] = createstringarray(dbconnection, mode1);                               
                // Connector nodes of the result XML; this list is walked twice, once for deletions
                // and once for everything else.
                NodeList nodeslevel = element.getElementsByTagName("CONNECTORS");
                debuglog(CLASS_ID, new StringBuffer().append("CONNECTORS=").append(nodeslevel.getLength()).toString());
                for (int nodelevel = 0; nodelevel <= (nodeslevel.getLength() - 1); nodelevel++)
                { 
                     Element node_Level = (Element)nodeslevel.item(nodelevel);
                     HashMap hash_Map_Level = getXMLHashMapForSingleNode(node_Level,Resultarray1,"CONNECTORS", dbconnection,mode1);
                     HashMap temp_hm1 = CleanHashmap(hash_Map_Level,Resultarray1);
                     String obj_Operation = new StringBuffer().append("").append(
                                            getOperationdetails(dbconnection,mode1,new StringBuffer().append("").
                                            append(temp_hm1.get("IUP_MESSAGE")).toString())).toString();                          
                     // First pass: only connectors whose operation is DELETE, handled before any
                     // layout object changes.
                     if(obj_Operation.equals("DELETE"))                     
                     {                           
                          processProcessFlowEventAssignmentDBchange(dbconnection,temp_hm1, entid,id,node_Level);
                     }
                                                                                   
                }
                // Adding Object Layouts Details
                String mode2 = "IUP-PROCESSFLOW_LAYOUT";
                
                String[][] Resultarray2 = createstringarray(dbconnection, mode2);
                // Each layout entry is applied in document order.
                importHashMapLayouts = getXMLHashMap(element, Resultarray2, "OBJECT_GRAPHICAL", dbconnection, mode2);
                debuglog(CLASS_ID, new StringBuffer().append("no of cols=").append(importHashMapLayouts.size()).toString());
                for (int col2 = 0; col2 <= (importHashMapLayouts.size() - 1); col2++)
                    processProcessFlowLayoutDBchange(dbconnection, CleanHashmap((HashMap) importHashMapLayouts.get(col2), Resultarray2), entid, id);                                
                for (int nodelevel = 0; nodelevel <= (nodeslevel.getLength() - 1); nodelevel++)
                {
                    Element node_Level = (Element)nodeslevel.item(nodelevel);
                    HashMap hash_Map_Level = getXMLHashMapForSingleNode(node_Level,Resultarray1,"CONNECTORS", dbconnection,mode1);
                    HashMap temp_hm1 = CleanHashmap(hash_Map_Level,Resultarray1);
                    String obj_Operation = new StringBuffer().append("").append(
                                           getOperationdetails(dbconnection,mode1,new StringBuffer().append("").
                                           append(temp_hm1.get("IUP_MESSAGE")).toString())).toString();                          
                    // Second pass: every connector whose operation is not DELETE, now that the
                    // layout objects are in place.
                    if(!obj_Operation.equals("DELETE"))                     
                    {                           
                        processProcessFlowEventAssignmentDBchange(dbconnection,temp_hm1, entid,id,node_Level);
                    }
                                                                                   
                }       
                
                
                
                // pf_ver_num is the number returned by whichever insertVersionRecord call ran
                // above.
                version.updateVersionRecord(dbconnection, objectversionid, id, pf_ver_num,"ProcessFlow");
                // Set only if still 0, so a value already held by the field is kept.
                if(process_status==0) process_status=1; //Importing Success
            }catch(Exception e)
            {           
                errorlog(CLASS_ID, "Importing  ProcessFlow-", "Import", "" + e);
            }
           
        }
        
        
   
         /*--------------------------------------------------------
          UnInstall the ProcessFlow
        ---------------------------------------------------------*/
        public void uninstallProcessFlowObject(Connection dbconnection, String Resultxmlfilepath, int entid,int objectversionid,double oldverisonnumber)
        {
            
            // Reverses a flow from the comparison built for the given path. It rebuilds the result
            // XML and returns early if nothing is required. It then applies the header, every
            // layout object, and every connector in one pass whatever its operation, and finally
            // deletes version record objectversionid. Unlike import, connector deletions are not
            // split out and no configuration snapshot is taken.
            ArrayList importHashMap = null;
            ArrayList importHashMapLayouts =null;
            HashMap HM = null;
            int id = 0;
            try
            {
                   
                Element element = parseSysmtemiXML(createResultXML(dbconnection,Resultxmlfilepath)).getDocumentElement();
                if (!checkProcessRequired(element))
                {
                    debuglog(CLASS_ID, new StringBuffer().append("Processing Not needed for ").append(Resultxmlfilepath).toString());
                    return;
                }                
                String mode = "IUP-PROCESSFLOW";
                String[][] Resultarray = createstringarray(dbconnection, mode);
                importHashMap = getXMLHashMap(element, Resultarray, "PROCESS_FLOW_DETAILS", dbconnection, mode);
                if (importHashMap.size() > 0)
                    HM = CleanHashmap((HashMap) importHashMap.get(0), Resultarray);
               
                Iupmoduleversion version = new Iupmoduleversion();                
                id = processProcessFlowDBchange(dbconnection, HM, entid);
                if(id==0) return;
                // Adding Object Layouts Details
                String mode2 = "IUP-PROCESSFLOW_LAYOUT";
                
                String[][] Resultarray2 = createstringarray(dbconnection, mode2);
                importHashMapLayouts = getXMLHashMap(element, Resultarray2, "OBJECT_GRAPHICAL", dbconnection, mode2);
                debuglog(CLASS_ID, new StringBuffer().append("no of cols=").append(importHashMapLayouts.size()).toString());
                for (int col2 = 0; col2 <= (importHashMapLayouts.size() - 1); col2++)
                    processProcessFlowLayoutDBchange(dbconnection, CleanHashmap((HashMap) importHashMapLayouts.get(col2), Resultarray2), entid, id);
                
                //Process Event Assignment
                String mode1 = "IUP-PROCESSFLOW_EVENT";
                String Resultarray1[][] = createstringarray(dbconnection, mode1);                               
                NodeList nodeslevel = element.getElementsByTagName("CONNECTORS");
                debuglog(CLASS_ID, new StringBuffer().append("CONNECTORS=").append(nodeslevel.getLength()).toString());
                // All connectors in document order, DELETE and others alike, after the layout
                // objects.
                for (int nodelevel = 0; nodelevel <= (nodeslevel.getLength() - 1); nodelevel++)
                 {
                     Element node_Level = (Element)nodeslevel.item(nodelevel);
                     processProcessFlowEventAssignmentDBchange(dbconnection,CleanHashmap(
                                          getXMLHashMapForSingleNode(node_Level,Resultarray1,"CONNECTORS", dbconnection,mode1),Resultarray1), entid,id,node_Level);
                 
                  }
              
                version.deleteVersionRecord(dbconnection, objectversionid,id,
                                oldverisonnumber,"ProcessFlow");
            }catch(Exception e)
            {           
                errorlog(CLASS_ID, "Uninstalling  ProcessFlow-", "Uninstall", "" + e);
            }
             
            
        }
        
        /*--------------------------------------------------------
           Delete ProcessFlow 
        ---------------------------------------------------------*/
        public void deleteProcessFlowObject(Connection dbconnection, int id, int entid,int objectversionid,double oldverisonnumber)
        {
            // Removes flow id directly: the header row, its layout rows and its connector details
            // rows, followed by its version record. Actions, parameters and alert links referenced
            // by those details rows are not deleted here.
            String query = null;
            try
            {            
                query = new StringBuffer().append("DELETE FROM si_process_flows where process_flow_id=").append(id).append("").toString();
                debuglog(CLASS_ID, query);
                SQLHelper.executeUpdate(dbconnection, query);
                query = new StringBuffer().append("DELETE FROM si_process_flow_layout where process_flow_id=").append(id).append("").toString();
                debuglog(CLASS_ID, query);
                SQLHelper.executeUpdate(dbconnection, query);
                query = new StringBuffer().append("DELETE FROM si_pf_object_details where process_flow_id=").append(id).append("").toString();
                debuglog(CLASS_ID, query);
                SQLHelper.executeUpdate(dbconnection, query);
                // One commit covers the three deletes; the version record is removed afterwards.
                dbconnection.commit();
                Iupmoduleversion version = new Iupmoduleversion();
                version.deleteVersionRecord(dbconnection, objectversionid,id, oldverisonnumber, "ProcessFlow");
            }catch(SQLException dbe)
            {
               errorlog(CLASS_ID,"Uninstalling -Deleting ProcessFlow-","Delete", "" + dbe);
            } catch (Exception e) 
            {
                errorlog(CLASS_ID,"Uninstalling -Deleting ProcessFlow-","Delete", "" + e);
            } 
        }
        
        
        /**
         * ObjectImportIf entry point. It sets the inherited enterpriseid, which createResultXML
         * reads, then runs the import; the outcome is reported through logs and process_status
         * rather than the returned flag.
         */
        public boolean importObject(Connection dbconnection,int processId,String Resultxmlfilepath,String optional_1, String modulename, int entid, int objectversionid, double oldverisonnumber,String importvalue)
        {
            boolean b = false;
            enterpriseid = entid;
            importProcessFlowObject(dbconnection,Resultxmlfilepath,entid,objectversionid,oldverisonnumber);
            return b;
        } 
      
        /**
         * Sets the inherited enterpriseid before the uninstall, since createResultXML reads it.
         */
        public boolean uninstallObject(Connection dbconnection,String objectname, String objectId , String modified_version, int entid, int objectversionid, double newverisonnumber,String Resultxmlfilepath,String modulename,int id , double oldverisonnumber)
        {
            boolean b = false;
            enterpriseid = entid;
            uninstallProcessFlowObject(dbconnection,objectname,entid,objectversionid,oldverisonnumber);
            return b;
        }
      
        /**
         * Sets enterpriseid and deletes flow id directly, without reading any XML.
         */
        public boolean deleteObject(Connection dbconnection, String objectname, String objectId, String modulename, int entid, int objectversionid, double newverisonnumber, String Resultxmlfilepath, String xmlfilepath,int id, double oldverisonnumber)
        {
            boolean b = false;
            enterpriseid = entid;
            deleteProcessFlowObject(dbconnection,id,entid,objectversionid,oldverisonnumber);
            return b;
        }
 
        /**
         * objectname is not used; the result path depends only on xmlfilepath.
         */
        public String createResultXML(Connection dbconnection, String xmlfilepath,String objectname)
            {
         return createResultXML(dbconnection,xmlfilepath);
        }

        /**
         * Rebuilds the result XML, writing the .result file as a side effect, and reports whether
         * checkProcessRequired finds work to do. It does not set enterpriseid, so it uses whatever
         * value the field already holds.
         */
        public boolean getObjectExecutionPlan(Connection connection, String xmlfilepath,String name) 
        {
            boolean b = false;
            String tempxml = null;
            tempxml = createResultXML(connection,xmlfilepath,name);
            Element element = parseSysmtemiXML(tempxml).getDocumentElement();        
            boolean importrequired = checkProcessRequired(element); 
            if(!importrequired)
            {
                 b = false; 
            }else
                 b = true;
            return b;
        }

        
        /*--------------------------------------------------------
         Show Execution Plan
        ---------------------------------------------------------*/                                    
        public ArrayList showExecutionPlan(Connection connection, String Resultfilepath,
        String Type,String objectname)
        {
                // Type is one of the objectListArray keys and selects which section is listed.
                return processProcessFlow(connection,Resultfilepath,Type);
        }

}
