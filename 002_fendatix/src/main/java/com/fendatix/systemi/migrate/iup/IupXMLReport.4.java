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
 * Builds the report-level filter and filter-parameter sections of the import XML by merging each
 * incoming XML node with its database row. It then compares all database rows of the report
 * against the XML. Filters whose filter_id appears in si_metric_filters are excluded from every
 * query here.
 */
public final class IupXMLReport extends IupXMLlayer
        implements ObjectImportIf {

    ConvertData convert = new ConvertData();
    /**
     * This query can never return a row. It stands in whenever there is no id to query by, so the
     * prepare, execute and merge steps still run with an empty result set. It has no placeholder,
     * so nothing may be bound to it.
     */
    private static String failed_query = "select 1 from dual where 1=2";

    /**
     * Returns a METRIC_FILTER_PARAMETERS element with one merged node per METRIC_FILTER_PARAMETER
     * in the prepared XML, followed by the outcome of the delete comparison. Exceptions are
     * logged, not thrown, so the returned element may be partly filled.
     */
    public Element processReportFilterParameterDetails(Connection cursor,
                                                       Element XMLtobecompared, Document doc, int report_id,
                                                       int metric_id) {
        Element processReport = doc.createElement("METRIC_FILTER_PARAMETERS");
        ResultSet result = null;
        PreparedStatement stmt = null;
        String configfiles = "IUP-FILTER_PARAMETERS";
        String[][] object_xml_mapping = null;
        String query = null;
        try {
            object_xml_mapping = createstringarray(cursor, configfiles);
            Element FiltParamparameterDoc_new = prepareParameterElements(
                    XMLtobecompared, doc);

            Element newparam = null;
            NodeList param = FiltParamparameterDoc_new
                    .getElementsByTagName("METRIC_FILTER_PARAMETER");

            // Merge every parameter node of the XML with its database row
            for (int i = 0; i <= param.getLength() - 1; i++) {
                Node nd_temp = param.item(i);
                Element param_ele = (Element) nd_temp;
                String filter_name = getObjectName(param_ele, "FILTER_NAME");
                // A FILTER_ID of 0 is treated as no filter for this report. The parameter is then
                // merged against the empty query.
                int FILTER_ID = convert.getReportFilterId(
                        cursor, report_id, filter_name);
                String param_name = getObjectName(param_ele, "PARAM_NAME");
                if (FILTER_ID != 0) {
                    // report_id and FILTER_ID are ints concatenated into the text. Only the
                    // parameter name, which comes from the XML, is bound.
                    query = new StringBuffer()
                            .append("SELECT (select filter_name from si_report_filters where filter_id=a.filter_id and report_id=")
                            .append(report_id)
                            .append(") as filter_name,")
                            .append("PARAMETER_NAME as PARAM_NAME,")
                            .append("PARAMETER_SEQ AS SEQUENCE_NUMBER,")
                            .append("si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,")
                            .append("DEFAULT_VALUE,")
                            .append("si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,")
                            .append("si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,")
                            .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,")
                            .append("si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE,")
                            .append("TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,")
                            .append("to_char(end_date,'dd-MON-yyyy') as END_DATE,")
                            .append("XML,").append("COMMENTS,")
                            .append("PARAMETER_DESC AS PARAM_DESC,")
                            .append("PARAMETER_MANDATORY ")
                            .append("FROM   SI_FILTER_PARAMETERS A ")
                            .append("WHERE  filter_id=")
                            .append(FILTER_ID)
                            .append(" and parameter_name=?")
                            .append(" and A.filter_id not in ")
                            .append("(select filter_id from si_metric_filters) ")
                            .toString();
                } else {
                    query = failed_query;
                }
                stmt = SQLHelper.prepareStatement(cursor,
                        query);
                // If no statement is obtained, this XML parameter is left out of the output
                // altogether.
                if (stmt != null) {
                    // The bind must follow the same condition as the query choice, because
                    // failed_query has no placeholder and setString(1) on it would fail.
                    if (FILTER_ID != 0) {
                        stmt.setString(1, param_name);
                    }
                    result = SQLHelper.executeQuery(cursor, stmt);
                    Node new_node = combineXMLandDatabaseValues(result,
                            param_ele, doc, "SINGLENODE",
                            object_xml_mapping, "METRIC_FILTER_PARAMETER", configfiles, cursor);
                    processReport.appendChild(new_node);
                    // stmt and result are reused on every pass, so each pair is closed here. The
                    // finally block only sees the last one.
                    SQLHelper.closeResultSet(result);
                    SQLHelper.closeStatement(stmt);
                }
            }

            // Compare all database rows of the report with the XML to find nodes to delete
            if (report_id != 0) {
                // This query has no bind variable and selects every parameter of every filter of
                // the report, so the database side of the delete comparison is complete.
                query = new StringBuffer()
                        .append("SELECT (select filter_name from si_report_filters where filter_id=a.filter_id and report_id=")
                        .append(report_id)
                        .append(") as filter_name,")
                        .append("PARAMETER_NAME as PARAM_NAME,")
                        .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,")
                        .append("PARAMETER_SEQ AS SEQUENCE_NUMBER,")
                        .append("si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,")
                        .append("DEFAULT_VALUE,")
                        .append("si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,")
                        .append("si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,")
                        .append("\t   si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE,")
                        .append("TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,")
                        .append("to_char(end_date,'dd-MON-yyyy') as END_DATE,")
                        .append("XML,")
                        .append("COMMENTS,")
                        .append("PARAMETER_DESC AS PARAM_DESC,")
                        .append("PARAMETER_MANDATORY ")
                        .append("FROM   SI_FILTER_PARAMETERS a ")
                        .append("WHERE  filter_id in (select filter_id from si_report_filters where report_id=")
                        .append(report_id)
                        .append(") and a.filter_id not in (select filter_id from si_metric_filters)")
                        .toString();
            } else {
                query = failed_query;
            }
            debuglog("IupXMLReport", query);
            stmt = SQLHelper.prepareStatement(cursor, query);
            if (stmt != null) {
                result = SQLHelper.executeQuery(cursor, stmt);
                newparam = GetResultsetNodes(result, object_xml_mapping,
                        doc, "METRIC_FILTER_PARAMETER", "DATABASE_XML");
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
                // A parameter is identified by its filter name plus its own name. The same
                // PARAM_NAME under two filters counts as two distinct parameters.
                String[] parameterunique = {"FILTER_NAME",
                        "PARAM_NAME"};
                // The element returned here replaces the merged element built above. It is
                // compared against the prepared XML, not the raw input.
                processReport = checkNodesToDelete(processReport, newparam,
                        FiltParamparameterDoc_new, "METRIC_FILTER_PARAMETER",
                        doc, object_xml_mapping, parameterunique,
                        "METRIC_FILTER_PARAMETER", "SINGLENODE", configfiles, cursor);
            }

        } catch (Exception e) {
            // Any failure ends the processing here. The method still returns whatever nodes were
            // appended before the failure.
            errorlog("IupXMLReport",
                    "Processing   Report Level Filter Parameter", "Processing",
                    "" + e);
        } finally {
            // Closes the last statement and result again. This covers an exception thrown between
            // prepare and close, and it may act on objects already closed above.
            try {
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
            } catch (Exception e) {
                errorlog("IupXMLReport",
                        "Processing   Report Level Filter Parameter",
                        "Processing", "" + e);
            }
        }
        return processReport;
    }

    /**
     * Returns a METRIC_FILTER_REPORTS element with one merged node per METRIC_FILTER_REPORT in the
     * input, followed by the delete comparison. Errors are logged and a possibly partial element
     * is returned.
     */
    public Element processReportFilterDetails(Connection cursor,
                                              Element filterDocument_new, Document doc, int report_id,
                                              int metric_id) {
        Element processReport = doc.createElement("METRIC_FILTER_REPORTS");

        ResultSet result = null;
        PreparedStatement stmt = null;
        String query = null;
        String configfiles = "IUP-REPORT-FILTERS";
        try {
            String filter_name = null;
            String metric_name = null;
            Element newparam = null;
            NodeList filter = filterDocument_new
                    .getElementsByTagName("METRIC_FILTER_REPORT");
            String[][] object_xml_mapping = createstringarray(cursor,
                    configfiles);

            // Merge every filter node of the XML with its database row
            for (int i = 0; i <= filter.getLength() - 1; i++) {
                Node nd_temp = filter.item(i);
                Element param_ele = (Element) nd_temp;
                filter_name = getObjectName(param_ele, "FILTER_NAME");
                metric_name = getObjectName(param_ele, "METRIC_NAME");

                convert.getReportFilterId(
                        cursor, report_id, filter_name);

                if (report_id != 0) {
                    // A filter row must match the report, the filter name and the metric name
                    // resolved through si_xml_get_metric_name. Columns that si_report_filters does
                    // not hold are selected as NULL so the result still carries those column
                    // names.
                    query = new StringBuffer()
                            .append("SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,")
                            .append("FILTER_NAME,").append("EXPRESSION FILTER_EXPRESSION,")
                            .append("NULL AS    FILTER_DESCRIPTION,")
                            .append("NULL AS   MASK_FLAG,")
                            .append("NULL AS  MASK_VALUE,")
                            .append("NULL AS  MANDATORY_FLAG,").append("XML,")
                            .append("COMMENTS ").append("FROM   si_report_filters ")
                            .append("WHERE  report_id =").append(report_id)
                            .append(" AND FILTER_NAME=?")
                            .append(" and filter_id not in (select filter_id from si_metric_filters)")
                            .append(" and si_iup_sv.si_xml_get_metric_name(metric_id)=?")
                            .toString();
                } else {
                    query = failed_query;
                }
                debuglog("IupXMLReport", query);
                stmt = SQLHelper.prepareStatement(cursor,
                        query);
                if (stmt != null) {
                    // Bind only when the real query was chosen, for the same reason as in the
                    // parameter method.
                    if (report_id != 0) {
                        stmt.setString(1, filter_name);
                        stmt.setString(2, metric_name);
                    }
                    result = SQLHelper.executeQuery(cursor, stmt);
                    Node new_node = combineXMLandDatabaseValues(result,
                            param_ele, doc, "METRIC_FILTER_REPORT",
                            object_xml_mapping, "METRIC_FILTER_REPORT", configfiles, cursor);
                    processReport.appendChild(new_node);
                    SQLHelper.closeResultSet(result);
                    SQLHelper.closeStatement(stmt);
                }
            }

            // Compare all database rows of the report with the XML to find nodes to delete
            if (report_id != 0) {
                // Unlike the per-node query, this one has no name or metric condition, so every
                // non-metric filter of the report takes part in the delete comparison.
                query = new StringBuffer()
                        .append("SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,")
                        .append("FILTER_NAME,").append("EXPRESSION FILTER_EXPRESSION,")
                        .append("NULL AS    FILTER_DESCRIPTION,")
                        .append("NULL AS   MASK_FLAG,")
                        .append("NULL AS  MASK_VALUE,")
                        .append("NULL AS  MANDATORY_FLAG,")
                        .append("XML,")
                        .append("COMMENTS ")
                        .append("FROM   si_report_filters ")
                        .append("WHERE  report_id =")
                        .append(report_id)
                        .append(" and filter_id not in (select filter_id from si_metric_filters)")
                        .toString();
            } else {
                query = failed_query;
            }

            debuglog("IupXMLReport", "sql=>" + query);
            stmt = SQLHelper.prepareStatement(cursor,
                    query);
            if (stmt != null) {
                result = SQLHelper.executeQuery(cursor, stmt);
                newparam = GetResultsetNodes(result, object_xml_mapping,
                        doc, "METRIC_FILTER_REPORT", "DATABASE_XML");
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
                // Filters are matched by FILTER_NAME alone here, so the metric name plays no part
                // in deciding what to delete.
                String[] filterunique = {"FILTER_NAME"};
                processReport = checkNodesToDelete(processReport, newparam,
                        filterDocument_new, "METRIC_FILTER_REPORT", doc,
                        object_xml_mapping, filterunique, "METRIC_FILTER_REPORT",
                        "SINGLENODE", configfiles, cursor);
            }

        } catch (Exception e) {
            errorlog("IupXMLReport", "Processing   Report Level Filter",
                    "Processing", "" + e);
        } finally {
            // Close failures are ignored silently in this method, whereas the parameter method
            // logs them.
            try {
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
            } catch (Exception e) {
            }
        }

        return processReport;
    }

    /**
     * Rebuilds COLUMN_DEFINITIONS with every COLUMN_DEFINITION flattened. Chosen direct children
     * and chosen grandchildren under ORDERED_COLUMN, FORMAT_COLUMNS, CROSSTAB_COLUMN_TYPE,
     * GROUP_REPORTS and SELECTED_TOTALS become direct children, with each value wrapped in CDATA.
     * Any other tag is dropped.
     */
    private Element getReportColumnxml(Element columnDefinitionelement,
                                       Document doc) {
        Element column_xml = null;
        String groupname = null;
        String groupvalue = null;
        column_xml = doc.createElement("COLUMN_DEFINITIONS");
        // getElementsByTagName searches all descendants, so a nested COLUMN_DEFINITION would be
        // flattened as a definition of its own.
        NodeList columnDefinitions = columnDefinitionelement
                .getElementsByTagName("COLUMN_DEFINITION");
        try {
            int j = columnDefinitions.getLength();
            for (int i = 0; i < j; i++) {
                Element column_tags = doc.createElement("COLUMN_DEFINITION");
                Node temp_1 = columnDefinitions.item(i);
                Element ele_1 = (Element) temp_1;
                // Child lists include text and whitespace nodes, named "#text". Those match none
                // of the tag names below and are skipped.
                NodeList nltemp = temp_1.getChildNodes();
                int j1 = nltemp.getLength();
                for (int p = 0; p < j1; p++) {
                    Node n1temp = nltemp.item(p);
                    String tagname = n1temp.getNodeName();
                    if (tagname.equals("COLUMN_LABEL")) {
                        Element column_tag = doc.createElement("" + tagname);
                        column_tag.appendChild(doc
                                .createCDATASection(getTheNodeValue((Node) n1temp)));
                        column_tags.appendChild(column_tag);
                    }
                    if (tagname.equals("COLUMN_INFOLET_NAME")) {
                        Element column_tag = doc.createElement("" + tagname);
                        column_tag.appendChild(doc
                                .createCDATASection(getTheNodeValue((Node) n1temp)));
                        column_tags.appendChild(column_tag);
                    }
                    if (tagname.equals("COLUMN_SEQUENCE")) {
                        Element column_tag = doc.createElement("" + tagname);
                        column_tag.appendChild(doc
                                .createCDATASection(getTheNodeValue((Node) n1temp)));
                        column_tags.appendChild(column_tag);
                    }
                    if (tagname.equals("ORDERED_COLUMN")) {
                        NodeList orderedcolumn = n1temp.getChildNodes();
                        int orderedcolumnlenght = orderedcolumn.getLength();
                        for (int j2 = 0; j2 < orderedcolumnlenght; j2++) {
                            Node col_temp = orderedcolumn.item(j2);
                            String ordercolumnname = col_temp.getNodeName();
                            if (ordercolumnname
                                    .equals("ORDERED_COLUMN_NAME")
                                    || ordercolumnname
                                    .equals("SORT_DIRECTION")
                                    || ordercolumnname
                                    .equals("SORT_ORDER")) {
                                Element column_tag = doc.createElement(""
                                        + ordercolumnname);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue((Node) col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    // Format Columns

                    if (tagname.equals("FORMAT_COLUMNS")) {
                        NodeList formatcolumnlist = n1temp.getChildNodes();
                        int formatcolumnlength = formatcolumnlist.getLength();
                        for (int j3 = 0; j3 < formatcolumnlength; j3++) {
                            Node col_temp = formatcolumnlist.item(j3);
                            String colformatcolumn = col_temp.getNodeName();
                            if (colformatcolumn.equals("COLUMN_SIZE")
                                    || colformatcolumn.equals("ALIGNMENT")
                                    || colformatcolumn.equals("FORMAT_MASK")
                                    || colformatcolumn.equals("URL_LABEL")) {
                                Element column_tag = doc.createElement(""
                                        + colformatcolumn);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue((Node) col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    if (tagname.equals("CROSSTAB_COLUMN_TYPE")) {
                        NodeList CrosstabColumnlist = n1temp.getChildNodes();
                        int i4 = CrosstabColumnlist.getLength();
                        for (int j4 = 0; j4 < i4; j4++) {
                            Node col_temp = CrosstabColumnlist.item(j4);
                            String colcrosstab = col_temp.getNodeName();
                            if (colcrosstab.equals("CROSSTAB_COLUMN_TYPES")
                                    || colcrosstab
                                    .equals("SEQUENCE_NUMBER")) {
                                Element column_tag = doc.createElement(""
                                        + colcrosstab);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue((Node) col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    // group_reports
                    if (tagname.equals("GROUP_REPORTS")) {
                        NodeList grouplist = n1temp.getChildNodes();
                        int groupreportslenght = grouplist.getLength();
                        for (int j4 = 0; j4 < groupreportslenght; j4++) {
                            Node col_temp = grouplist.item(j4);
                            String colgroupreport = col_temp.getNodeName();
                            if (colgroupreport.equals("GROUP_LEVEL")
                                    || colgroupreport
                                    .equals("GROUPING_COLUMN")
                                    || colgroupreport
                                    .equals("GROUP_SORT_DIRECTION")
                                    || colgroupreport
                                    .equals("GROUP_TYPE")
                                    || colgroupreport
                                    .equals("DATA_SORT_ORDER")) {
                                Element column_tag = doc.createElement(""
                                        + colgroupreport);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue((Node) col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    // selected _totals
                    if (tagname.equals("SELECTED_TOTALS")) {
                        NodeList selectednode = n1temp.getChildNodes();
                        int selectednodelenght = selectednode.getLength();
                        // Each child of SELECTED_TOTALS is one group entry whose GROUP_NAME and
                        // GROUP_VALUE children form a pair. For example, GROUP_NAME A with
                        // GROUP_VALUE B yields the element <A> with CDATA B.
                        for (int j4 = 0; j4 < selectednodelenght; j4++) {
                            NodeList colselectedtotal = (selectednode
                                    .item(j4)).getChildNodes();
                            int selectednodelist = colselectedtotal.getLength();
                            for (int a = 0; a < selectednodelist; a++) {
                                Node col_temp = colselectedtotal.item(a);
                                String colname = col_temp.getNodeName();
                                if (colname.equals("GROUP_NAME")) {
                                    groupname = getTheNodeValue(col_temp);
                                } else if (colname.equals("GROUP_VALUE")) {
                                    groupvalue = getTheNodeValue(col_temp);
                                }
                            }
                            // the group name becomes the tag, the group value its content
                            if (groupname != null) {
                                // The group name is used as a tag name. A name that is not a valid
                                // XML name makes createElement throw, which ends the whole column
                                // conversion in the catch below.
                                Element column_tag = doc
                                        .createElement(groupname);
                                column_tag.appendChild(doc
                                        .createCDATASection(groupvalue));
                                column_tags.appendChild(column_tag);
                            }
                            // Reset after every entry, so an entry without GROUP_NAME is skipped
                            // rather than reusing the previous entry's name.
                            groupname = null;
                            groupvalue = null;

                        }
                    }

                }

                // Appended even when no tag matched, so every input definition yields exactly one
                // output COLUMN_DEFINITION.
                column_xml.appendChild(column_tags);
            }
            return column_xml;
        } catch (Exception e) {
            // Each definition is appended only after its inner loops finish. On an exception the
            // returned element holds the completed definitions and loses the one in progress.
            errorlog("IupXMLReport", "Processing   Report Column", "Processing",
                    "" + e);
        }

        return column_xml;

    }
}
