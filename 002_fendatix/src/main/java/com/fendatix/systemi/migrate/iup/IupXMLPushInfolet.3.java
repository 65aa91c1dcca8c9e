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
 * Handles push infolet fields. It builds input filter, input filter parameter and default filter
 * groups from the XML, and reconciles them with the stored rows of the source metric.
 */
public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf {

    /**
     * Builds the COLUMN_INPUT_FILTER_PARAMETERS_GROUP for a metric in two passes. First, each
     * parameter node from the XML is merged with its matching database row. Then all stored rows
     * of source_metric_id are compared with the XML nodes through checkNodesToDelete. Never
     * throws; on error it returns a partly filled group.
     */
    public Element processInputFilterParameterElements(Connection superConnection, Element elementInputParametersData, Document document, int source_metric_id) {
        Element element = document.createElement("COLUMN_INPUT_FILTER_PARAMETERS_GROUP");
        Element PushInfoletmetricelement = prepareInputFilterParameterElements(elementInputParametersData, document);
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        try {
            String metricquerytoexecute = null;
            String tablecolumn_name = null;
            String inputmetriccolumnname = null;
            String inputmetriccolumnsequence = null;
            String filterparametername = null;
            String elementPath = "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS";
            String[][] propertyArray = createstringarray(superConnection, elementPath);
            NodeList childNodeForEachProjectMetricDetail = PushInfoletmetricelement.getElementsByTagName("COLUMN_INPUT_FILTER_PARAMETERS");
            // Merge each XML node with its matching database row
            for (int i = 0; i <= childNodeForEachProjectMetricDetail.getLength() - 1; i++) {
                Object currentNode = childNodeForEachProjectMetricDetail.item(i);
                tablecolumn_name = getObjectName((Element) (Element) currentNode, "COLUMN_SEQUENCE");
                getObjectName((Element) (Element) currentNode, "COLUMN_NAME");
                inputmetriccolumnsequence = getObjectName((Element) (Element) currentNode, "FILTER_NAME");
                inputmetriccolumnname = getObjectName((Element) (Element) currentNode, "DISPLAY_INPUT_SOURCE");
                filterparametername = getObjectName((Element) (Element) currentNode, "PARAMETER_NAME");
                metricquerytoexecute = null;
                // The four placeholders are filled by position, in the order they appear here:
                // column sequence, metric name of MC.input_metric_id, filter name, parameter name.
                // If the clauses are reordered, the setString calls below must be reordered to
                // match. source_metric_id is an int and is written into the text, while the values
                // read from the XML are bound.
                if (source_metric_id != 0) metricquerytoexecute = new StringBuffer().append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq)INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,mp.input_value FROM SI_EMS_INPUT_FILTER_PARAMS mp ,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=" + source_metric_id + " and MC.column_sequence=?" + " and si_iup_sv.si_xml_get_metric_name(MC.input_metric_id)=? " + "and si_iup_sv.si_xml_get_filter_name(MP.filter_id)=? " + "and si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq)=?" + "").toString(); else if (source_metric_id == 0) 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
                debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
                pstmt = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
                // When no statement is obtained, this XML node is passed over and nothing is
                // appended for it.
                if (pstmt != null) {
                    // Binding is skipped for failed_query, because setting an index the statement
                    // does not have raises an SQLException.
                    if (source_metric_id != 0) {
                        // inputmetriccolumnname holds the DISPLAY_INPUT_SOURCE value and
                        // inputmetriccolumnsequence holds FILTER_NAME. They fill the second and
                        // third placeholders respectively.
                        pstmt.setString(1, tablecolumn_name);
                        pstmt.setString(2, inputmetriccolumnname);
                        pstmt.setString(3, inputmetriccolumnsequence);
                        pstmt.setString(4, filterparametername);
                    }
                    resultSet = SQLHelper.executeQuery(superConnection, pstmt);
                    // This runs for every XML node, whether or not the lookup found a row. With
                    // source_metric_id 0, the result set is always empty.
                    element.appendChild(combineXMLandDatabaseValues(resultSet, (Element) currentNode, document, "COLUMN_INPUT_FILTER_PARAMETERS", propertyArray, "COLUMN_INPUT_FILTER_PARAMETERS", elementPath, superConnection));
                    // Closed on every pass because pstmt and resultSet are reassigned on the next
                    // one. The finally block only ever sees the last pair.
                    SQLHelper.closeResultSet(resultSet);
                    SQLHelper.closeStatement(pstmt);
                }
            }
            // Compare all database rows of the metric with the XML nodes
            metricquerytoexecute = null;
            // Same columns as the per-node query, but filtered by metric only, so it returns every
            // stored row of source_metric_id for comparison with the XML.
            if (source_metric_id != 0) metricquerytoexecute = new StringBuffer().append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq)INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,mp.input_value FROM SI_EMS_INPUT_FILTER_PARAMS mp ,SI_METRIC_COLUMNS MC  WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=" + source_metric_id + "").toString(); else 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
            debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
            pstmt = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
            if (pstmt != null) {
                resultSet = SQLHelper.executeQuery(superConnection, pstmt);
                Element resultElementData = GetResultsetNodes(resultSet, propertyArray, document, "COLUMN_INPUT_FILTER_PARAMETERS", "DATABASE_XML");
                String keysArray[] = new String[4];
                keysArray[0] = "COLUMN_SEQUENCE";
                keysArray[1] = "FILTER_NAME";
                keysArray[2] = "DISPLAY_INPUT_SOURCE";
                keysArray[3] = "PARAMETER_NAME";
                // The keys are the same four fields the per-node query matches on, so a row is
                // identified the same way in both passes. The returned element replaces the group
                // built in the loop.
                element = checkNodesToDelete(element, resultElementData, PushInfoletmetricelement, "COLUMN_INPUT_FILTER_PARAMETERS", document, propertyArray, keysArray, "COLUMN_INPUT_FILTER_PARAMETERS", "SINGLENODE", elementPath, superConnection);
                SQLHelper.closeResultSet(resultSet);
                SQLHelper.closeStatement(pstmt);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown. The caller gets whatever was appended
            // before the failure.
            errorlog("IupXMLPushInfolet", "Processing   PushInfolet Input  Filter Parameter", "Processing", new StringBuffer().append("").append(e).toString());
        } finally {
            // Closes whatever was still open when an exception left the loop or the second pass.
            // Errors while closing are ignored.
            try {
                SQLHelper.closeResultSet(resultSet);
                SQLHelper.closeStatement(pstmt);
            } catch (Exception ex) {
            }
        }
        return element;
    }

    /**
     * Produces one COLUMN_DEFAULT_FILTERS element for each FILTERS node found under a
     * COLUMN_DEFAULT_INPUT of a PUSH_INFOLET_FIELDS element. Example: a field with COLUMN_SEQUENCE
     * 2, COLUMN_NAME X and a COLUMN_DEFAULT_INPUT holding DEFAULT_INPUT_SOURCE M plus two FILTERS
     * yields two elements. Each starts with COLUMN_NAME X, COLUMN_SEQUENCE 2 and
     * DEFAULT_INPUT_SOURCE M.
     */
    public Element prepareDefaultFilterElements(Element elementInputFilterData, Document document) {
        Element documentelement = null;
        Element element = null;
        Element element1 = null;
        Element element2 = null;
        Element element3 = null;
        String defaultfilterxmlstring = "";
        String commonnodevalue = null;
        String commonnodefiltername = "";
        String columnsequencename = null;
        String columnname = null;
        String tempname = null;
        NodeList childNodeForEachPushInfolet = elementInputFilterData.getElementsByTagName("PUSH_INFOLET_FIELDS");
        Element columnInputFilterNode = document.createElement("COLUMN_DEFAULT_FILTERS_GROUP");
        for (int i = 0; i < childNodeForEachPushInfolet.getLength(); i++) {
            Element currentPushInfoletElement = (Element) childNodeForEachPushInfolet.item(i);
            Element columnInputElement = document.createElement("COLUMN_DEFAULT_FILTERS");
            NodeList childNodePInfoLetperPushInfoletList = currentPushInfoletElement.getChildNodes();
            for (int j = 0; j < childNodePInfoLetperPushInfoletList.getLength(); j++) {
                Node currentNode = (Node) childNodePInfoLetperPushInfoletList.item(j);
                // Column sequence and name are held in variables that live across loop passes and
                // across fields. They must come before COLUMN_DEFAULT_INPUT in document order;
                // otherwise the previous field's values, or null for the first field, are written
                // out.
                if (currentNode.getNodeName().equals("COLUMN_SEQUENCE")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnsequencename = getTheNodeValue(currentNode);
                } else if (currentNode.getNodeName().equals("COLUMN_NAME")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnname = getTheNodeValue(currentNode);
                }
                if (currentNode.hasChildNodes()) {
                    int x = 0;
                    if (currentNode.getNodeName().equals("COLUMN_DEFAULT_INPUT")) {
                        String inputTypeName = currentNode.getNodeName();
                        if (inputTypeName.equals("COLUMN_INPUT")) tempname = "INPUT_";
                else if (inputTypeName.equals("COLUMN_DEFAULT_INPUT")) tempname = "DEFAULT_";
                        NodeList defaultInputNodeList = ((Element) currentNode).getChildNodes();
                        for (x = 0; x < defaultInputNodeList.getLength(); x++) {
                            Node currentNodeChild = (Node) defaultInputNodeList.item(x);
                            // Children without child nodes are skipped. An empty source element
                            // therefore leaves the previous source value in place, and an empty
                            // FILTERS element produces nothing.
                            if (currentNodeChild.hasChildNodes()) {
                                // Either tag name is accepted. The source must come before its
                                // FILTERS siblings in document order for their output to carry it.
                                if (currentNodeChild.getNodeName().equals("DISPLAY_INPUT_SOURCE") || currentNodeChild.getNodeName().equals("DEFAULT_INPUT_SOURCE")) {
                                    documentelement = (Element) currentNodeChild;
                                    commonnodevalue = getTheNodeValue(currentNodeChild);
                                }
                            }
                            if (currentNodeChild.hasChildNodes()) {
                                if (currentNodeChild.getNodeName().equals("FILTERS")) {
                                    element = document.createElement("COLUMN_DEFAULT_FILTERS");
                                    element1 = document.createElement("COLUMN_NAME");
                                    element1.appendChild(document.createCDATASection(columnname));
                                    element.appendChild(element1);
                                    element3 = document.createElement("COLUMN_SEQUENCE");
                                    element3.appendChild(document.createCDATASection(columnsequencename));
                                    element.appendChild(element3);
                                    element2 = document.createElement("DEFAULT_INPUT_SOURCE");
                                    element2.appendChild(document.createCDATASection(commonnodevalue));
                                    element.appendChild(element2);
                                    NodeList filterNode = ((Element) currentNodeChild).getChildNodes();
                                    for (int y = 0; y < filterNode.getLength(); y++) {
                                        Node currentNodeChildChild = (Node) filterNode.item(y);
                                        commonnodefiltername = currentNodeChildChild.getNodeName();
                                        // Only these five child names are copied, each wrapped in
                                        // CDATA under its own tag name. Any other child of FILTERS
                                        // is dropped.
                                        if (commonnodefiltername.equals("FILTER_NAME") || commonnodefiltername.equals("FILTER_EXPRESSION") || commonnodefiltername.equals("DESCRIPTION") || commonnodefiltername.equals("XML") || commonnodefiltername.equals("COMMENTS")) {
                                            getTheNodeValue(currentNodeChildChild);
                                            defaultfilterxmlstring = commonnodefiltername;
                                            Element elementinput = document.createElement(defaultfilterxmlstring);
                                            elementinput.appendChild(document.createCDATASection(getTheNodeValue(currentNodeChildChild)));
                                            element.appendChild(elementinput);
                                        }
                                    }
                                    // Each FILTERS node becomes its own element in the group, so
                                    // one column can contribute several entries.
                                    columnInputFilterNode.appendChild(element);
                                }
                            }
                        }
                    }
                }
            }
        }
        return columnInputFilterNode;
    }

    /**
     * This query can never return a row, since 1=2 is never true, and it has no placeholders. When
     * source_metric_id is 0, every database lookup is therefore empty and no parameter gets bound.
     */
    private static String failed_query = "select 1 from dual where 1=2";

    /**
     * Same two passes as processInputFilterParameterElements, applied to default filters. Rows are
     * matched on column sequence, default input source and filter name; there is no parameter
     * name. Never throws; on error it returns a partly filled element.
     */
    public Element processMetricDefaultFilterDetails(Connection superConnection, Element elementPush, Document document, int source_metric_id) {
        ResultSet resultsetobj = null;
        PreparedStatement pstmttoxecute = null;
        Element pushinfoletfilterelement = document.createElement("METRIC_DEFAULT_FILTER_DETAILS");
        Element pushinfoletfilterelementData = prepareDefaultFilterElements(elementPush, document);
        try {
            String metricquerytoexecute = null;
            String tablecolumn_name = null;
            String defaultinputmetriccolumnname = null;
            String defaultinputmetriccolumnsequence = null;
            String elementPath = "IUP-PUSHINFOLET_DEFAULT_FILTERS";
            String[][] propertyArray = createstringarray(superConnection, elementPath);
            NodeList childNodeForEachPushInfolet = pushinfoletfilterelementData.getElementsByTagName("COLUMN_DEFAULT_FILTERS");
            // Merge each XML node with its matching database row
            for (int i = 0; i <= childNodeForEachPushInfolet.getLength() - 1; i++) {
                Object currentNode = childNodeForEachPushInfolet.item(i);
                tablecolumn_name = getObjectName((Element) (Element) currentNode, "COLUMN_SEQUENCE");
                getObjectName((Element) (Element) currentNode, "COLUMN_NAME");
                defaultinputmetriccolumnsequence = getObjectName((Element) (Element) currentNode, "FILTER_NAME");
                defaultinputmetriccolumnname = getObjectName((Element) (Element) currentNode, "DEFAULT_INPUT_SOURCE");
                metricquerytoexecute = null;
                // Placeholders in order: column sequence, metric name of MC.default_metric_id,
                // filter name. The three setString calls below depend on this order.
                if (source_metric_id != 0) 			metricquerytoexecute=new StringBuffer().			append(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_DEFAULT_FILTERS MP,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=").			append(source_metric_id).			append(" and MC.column_sequence=?").			append(" and si_iup_sv.si_xml_get_metric_name(MC.default_metric_id)=?").			append(" and si_iup_sv.si_xml_get_filter_name(MP.filter_id)=?").toString(); else if (source_metric_id == 0) 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
                debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
                pstmttoxecute = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
                if (pstmttoxecute != null) {
                    if (source_metric_id != 0) {
                        // defaultinputmetriccolumnname holds DEFAULT_INPUT_SOURCE and
                        // defaultinputmetriccolumnsequence holds FILTER_NAME, filling the second
                        // and third placeholders.
                        pstmttoxecute.setString(1, tablecolumn_name);
                        pstmttoxecute.setString(2, defaultinputmetriccolumnname);
                        pstmttoxecute.setString(3, defaultinputmetriccolumnsequence);
                    }
                    resultsetobj = SQLHelper.executeQuery(superConnection, pstmttoxecute);
                    // This runs for every XML node, whether or not the lookup found a row. With
                    // source_metric_id 0, the result set is always empty.
                    pushinfoletfilterelement.appendChild(combineXMLandDatabaseValues(resultsetobj, (Element) currentNode, document, "COLUMN_DEFAULT_FILTERS", propertyArray, "COLUMN_DEFAULT_FILTERS", elementPath, superConnection));
                    SQLHelper.closeResultSet(resultsetobj);
                    SQLHelper.closeStatement(pstmttoxecute);
                }
            }
            // Compare all database rows of the metric with the XML nodes
            metricquerytoexecute = null;
            // Filtered by metric only, so every stored default filter of source_metric_id is
            // compared with the XML nodes.
            if (source_metric_id != 0) 			metricquerytoexecute=new StringBuffer().			append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,filter_id,MP.EXPRESSION FILTER_EXPRESSION,MP.DESCRIPTION,MP.XML,MP.COMMENTS  FROM \tSI_EMS_DEFAULT_FILTERS MP,SI_METRIC_COLUMNS MC  WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id=").append(source_metric_id).append("").toString(); else 			metricquerytoexecute=IupXMLPushInfolet.failed_query;
            debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(metricquerytoexecute).toString());
            pstmttoxecute = SQLHelper.prepareStatement(superConnection, metricquerytoexecute);
            if (pstmttoxecute != null) {
                resultsetobj = SQLHelper.executeQuery(superConnection, pstmttoxecute);
                // The keys are the three fields the per-node query matches on. The returned
                // element replaces the one built in the loop.
                pushinfoletfilterelement = checkNodesToDelete(pushinfoletfilterelement, GetResultsetNodes(resultsetobj, propertyArray, document, "COLUMN_DEFAULT_FILTERS", "DATABASE_XML"), pushinfoletfilterelementData, "COLUMN_DEFAULT_FILTERS", document, propertyArray, new String[]{"COLUMN_SEQUENCE", "FILTER_NAME", "DEFAULT_INPUT_SOURCE"}, "COLUMN_DEFAULT_FILTERS", "SINGLENODE", elementPath, superConnection);
                SQLHelper.closeResultSet(resultsetobj);
                SQLHelper.closeStatement(pstmttoxecute);
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown. The caller gets the entries appended
            // before the failure.
            errorlog("IupXMLPushInfolet", "Processing   PushInfolet Default Filters", "Processing", new StringBuffer().append("").append(e).toString());
        } finally {
            try {
                SQLHelper.closeResultSet(resultsetobj);
                SQLHelper.closeStatement(pstmttoxecute);
            } catch (Exception ex) {
            }
        }
        return pushinfoletfilterelement;
    }

    /**
     * Same walk as prepareDefaultFilterElements, but over COLUMN_INPUT instead of
     * COLUMN_DEFAULT_INPUT. It produces COLUMN_INPUT_FILTERS elements that carry
     * DISPLAY_INPUT_SOURCE rather than DEFAULT_INPUT_SOURCE. The same document-order rule holds:
     * column sequence, name and source must precede the FILTERS they apply to.
     */
    public Element prepareInputFilterElements(Element elementInputFilterData, Document document) {
        Element documentelement = null;
        Element element = null;
        Element element1 = null;
        Element element2 = null;
        Element element3 = null;
        String inputfilterxmlstring = "";
        String commonnodevalue = null;
        String commonnodefiltername = "";
        String columnsequencename = null;
        String columnname = null;
        String tempname = null;
        NodeList childNodeForEachPushInfolet = elementInputFilterData.getElementsByTagName("PUSH_INFOLET_FIELDS");
        Element columnInputFilterNode = document.createElement("COLUMN_INPUT_FILTERS_GROUP");
        for (int i = 0; i < childNodeForEachPushInfolet.getLength(); i++) {
            Element currentPushInfoletElement = (Element) childNodeForEachPushInfolet.item(i);
            Element columnInputElement = document.createElement("COLUMN_INPUT_FILTERS");
            NodeList childNodePInfoLetperPushInfoletList = currentPushInfoletElement.getChildNodes();
            for (int j = 0; j < childNodePInfoLetperPushInfoletList.getLength(); j++) {
                Node currentNode = (Node) childNodePInfoLetperPushInfoletList.item(j);
                if (currentNode.getNodeName().equals("COLUMN_SEQUENCE")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnsequencename = getTheNodeValue(currentNode);
                } else if (currentNode.getNodeName().equals("COLUMN_NAME")) {
                    commonnodefiltername = currentNode.getNodeName();
                    columnname = getTheNodeValue(currentNode);
                }
                if (currentNode.hasChildNodes()) {
                    int x = 0;
                    if (currentNode.getNodeName().equals("COLUMN_INPUT")) {
                        String inputTypeName = currentNode.getNodeName();
                        if (inputTypeName.equals("COLUMN_INPUT")) tempname = "INPUT_";
                else if (inputTypeName.equals("COLUMN_DEFAULT_INPUT")) tempname = "DEFAULT_";
                        NodeList defaultInputNodeList = ((Element) currentNode).getChildNodes();
                        for (x = 0; x < defaultInputNodeList.getLength(); x++) {
                            Node currentNodeChild = (Node) defaultInputNodeList.item(x);
                            if (currentNodeChild.hasChildNodes()) {
                                // The last non-empty source seen is the one written into every
                                // later FILTERS entry, including those of following fields.
                                if (currentNodeChild.getNodeName().equals("DISPLAY_INPUT_SOURCE") || currentNodeChild.getNodeName().equals("DEFAULT_INPUT_SOURCE")) {
                                    documentelement = (Element) currentNodeChild;
                                    commonnodevalue = getTheNodeValue(currentNodeChild);
                                }
                            }
                            if (currentNodeChild.hasChildNodes()) {
                                if (currentNodeChild.getNodeName().equals("FILTERS")) {
                                    element = document.createElement("COLUMN_INPUT_FILTERS");
                                    element1 = document.createElement("COLUMN_NAME");
                                    element1.appendChild(document.createCDATASection(columnname));
                                    element.appendChild(element1);
                                    element3 = document.createElement("COLUMN_SEQUENCE");
                                    element3.appendChild(document.createCDATASection(columnsequencename));
                                    element.appendChild(element3);
                                    element2 = document.createElement("DISPLAY_INPUT_SOURCE");
                                    element2.appendChild(document.createCDATASection(commonnodevalue));
                                    element.appendChild(element2);
                                    NodeList filterNode = ((Element) currentNodeChild).getChildNodes();
                                    for (int y = 0; y < filterNode.getLength(); y++) {
                                        Node currentNodeChildChild = (Node) filterNode.item(y);
                                        commonnodefiltername = currentNodeChildChild.getNodeName();
                                        if (commonnodefiltername.equals("FILTER_NAME") || commonnodefiltername.equals("FILTER_EXPRESSION") || commonnodefiltername.equals("DESCRIPTION") || commonnodefiltername.equals("XML") || commonnodefiltername.equals("COMMENTS")) {
                                            getTheNodeValue(currentNodeChildChild);
                                            debuglog("IupXMLPushInfolet", new StringBuffer().append("node name").
																					append(commonnodefiltername).toString());
                                            inputfilterxmlstring = commonnodefiltername;
                                            Element elementinput = document.createElement(inputfilterxmlstring);
                                            elementinput.appendChild(document.createCDATASection(getTheNodeValue(currentNodeChildChild)));
                                            element.appendChild(elementinput);
                                        }
                                    }
                                    columnInputFilterNode.appendChild(element);
                                }
                            }
                        }
                    }
                }
            }
        }
        return columnInputFilterNode;
    }
}
