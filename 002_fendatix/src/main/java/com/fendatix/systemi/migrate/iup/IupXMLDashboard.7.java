package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf {
    ConvertData convert = new ConvertData();
    private static String failed_query = "select 1 from dual where 1=2";

    public Element preparePresentationColumnsElements(Element data,
            Document doc) {
        Node tnode = null;
        Node tnode2 = null;
        Node tnode3 = null;
        NodeList nl = null;
        NodeList nl2 = null;
        NodeList nl3 = null;
        String presentation_name = null;
        String node_type = null;
        String elementValue = null;


        nl = data.getElementsByTagName("DASHBOARD_CHART");
        Element colDetails = doc.createElement("PRESENTATION_COLUMN_DETAILS");
        for (int i = 0; i < nl.getLength(); i++) {
            Element colNode = doc.createElement("ASSIGNED_INFOLET");

            tnode = nl.item(i);
            nl2 = ((Element) tnode).getChildNodes();
            for (int j = 0; j < nl2.getLength(); j++) {
                tnode2 = nl2.item(j);
                if (tnode2.getNodeName().equals("PRESENTATION_NAME")) {
                    node_type = tnode2.getNodeName();
                    elementValue = getTheNodeValue(tnode2);
                    presentation_name = elementValue;
                }

                if ((tnode2.hasChildNodes())
                        && (tnode2.getNodeName()
                                .equals("ASSIGNED_INFOLET"))) {
                    Element presentation_colNode = doc.createElement(
                            "ASSIGNED_INFOLET");
                    Element presentation_name_node = doc.createElement(
                            "PRESENTATION_NAME");
                    presentation_name_node
                            .appendChild(doc.createCDATASection(presentation_name));
                    presentation_colNode.appendChild(presentation_name_node);
                    nl3 = ((Element) tnode2).getChildNodes();
                    for (int k = 0; k < nl3.getLength(); k++) {
                        tnode3 = nl3.item(k);
                        if (tnode3.getNodeName().equals("ASSIGNED_INFOLET_NAME") ||
                            tnode3.getNodeName()
                                    .equals("ASSIGNED_INFOLET_COLUMN_NAME") ||
                            tnode3.getNodeName().equals("AXIS_NUM") ||
                            tnode3.getNodeName().equals("CHART_TYPE") ||
                            tnode3.getNodeName().equals("COLOR") ||
                            tnode3.getNodeName().equals("DISPLAY_NAME") ||
                            tnode3.getNodeName().equals("INCLUDE_TOOLTIP") ||
                            tnode3.getNodeName().equals("COLUMN_NAME") ||
                            tnode3.getNodeName().equals("XML") ||
                            tnode3.getNodeName().equals("COMMENTS") ||
                            tnode3.getNodeName().equals("DISPLAY")) {
                            node_type = tnode3.getNodeName();
                            elementValue = getTheNodeValue(tnode3);
                            Element presentation_node = doc.createElement(
                                    node_type);
                            presentation_node
                                    .appendChild(doc.createCDATASection(elementValue));
                            presentation_colNode
                                    .appendChild(presentation_node);
                        }
                    }

                    colDetails.appendChild(presentation_colNode);
                }
            }
        }
        return colDetails;
    }

    public Element processPresentationColumnDetails(Connection con,
            Element data, Document doc, int dashboardId, int enterpriseid,
            int userid) {
        String configKey = "IUP-PRESENTATION-COLUMNS";
        Node tnode2 = null;
        NodeList nl2 = null;
        String query = null;

        PreparedStatement stmt = null;
        ResultSet rset = null;
        String presentation_name = null;

        Element rootNode = doc.createElement("PRESENTATION_COLUMN_DETAILS");

        try {
            Element entryData = preparePresentationColumnsElements(data, doc);

            nl2 = entryData.getElementsByTagName("ASSIGNED_INFOLET");

            String[][] nodesList = createstringarray(con, configKey);

            for (int i = 0; i <= nl2.getLength() - 1; i++) {
                tnode2 = nl2.item(i);
                presentation_name = getObjectName((Element) tnode2,
                        "PRESENTATION_NAME");
                String report_name = getObjectName((Element) tnode2,
                        "ASSIGNED_INFOLET_NAME");
                String column_name = getObjectName((Element) tnode2,
                        "ASSIGNED_INFOLET_COLUMN_NAME");

                int presentation_id = convert.getPresentationId(con,
                        enterpriseid, dashboardId, presentation_name, userid);

                query = failed_query;
                if (presentation_id != 0) {
                    query =
                            "SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id) PRESENTATION_NAME, si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID) as ASSIGNED_INFOLET_NAME, Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(METRIC_ID,COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME, si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM, DECODE(AXIS_NUM,-1,'Y',AXIS_NUM,'N')  INCLUDE_TOOLTIP, si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',PRESENTATION_TYPE) CHART_TYPE, nvl(COLOR,0) COLOR,DISPLAY_NAME,COLUMN_NAME,XML,COMMENTS,DECODE(DISPLAY,'T','Y','F','N',DISPLAY,'N') DISPLAY FROM SI_PRESENTATION_COLUMNS pc where presentation_id=" +
                            presentation_id +
                            " and " +
                            " si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID)='" +
                            formatGivenName(report_name) +
                            "' and Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(METRIC_ID,COLUMN_SEQUENCE)='" +
                            formatGivenName(column_name) + "'";
                }
                debuglog("IupXMLDashboard", query);
                stmt = SQLHelper.prepareStatement(con, query);
                if (stmt != null) {
                    rset = SQLHelper.executeQuery(con, stmt);
                    Element elem = combineXMLandDatabaseValues(rset,
                            (Element) tnode2, doc, "SINGLENODE", nodesList,
                            "ASSIGNED_INFOLET", configKey, con);
                    rootNode.appendChild(elem);
                    SQLHelper.closeResultSet(rset);
                    SQLHelper.closeStatement(stmt);
                }
            }

            query = failed_query;
            if (dashboardId != 0) {
                query =
                        "SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id) PRESENTATION_NAME, si_iup_sv.SI_XML_GET_METRIC_NAME(METRIC_ID) as ASSIGNED_INFOLET_NAME, Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(METRIC_ID,COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME, si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM, DECODE(AXIS_NUM,-1,'Y',AXIS_NUM,'N')  INCLUDE_TOOLTIP, si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',PRESENTATION_TYPE) CHART_TYPE, nvl(COLOR,0) COLOR,DISPLAY_NAME,COLUMN_NAME,XML,COMMENTS,DECODE(DISPLAY,'T','Y','F','N',DISPLAY,'N') DISPLAY FROM SI_PRESENTATION_COLUMNS pc  WHERE PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID=" +
                        dashboardId + ")";
            }

            debuglog("IupXMLDashboard", query);
            stmt = SQLHelper.prepareStatement(con, query);
            if (stmt != null) {
                rset = SQLHelper.executeQuery(con, stmt);
                Element elem = GetResultsetNodes(rset, nodesList, doc,
                        "ASSIGNED_INFOLET", "DATABASE_XML");
                rootNode = checkNodesToDelete(rootNode, elem, entryData,
                        "ASSIGNED_INFOLET", doc, nodesList,
                        new String[] { "PRESENTATION_NAME", "ASSIGNED_INFOLET_NAME",
                                "ASSIGNED_INFOLET_COLUMN_NAME" },
                        "ASSIGNED_INFOLET", "SINGLENODE", configKey,
                        con);
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            }


        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Presentation Columns ",
                    "Processing", "" + e);
        } finally {
            try {

                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
            }
        }
        return rootNode;
    }


    /**
     * Builds the PRESENTATION_DETAILS element for the charts of a dashboard.
     */

    public Element processPresentationDetails(Connection con, Element data,
            Document doc, int dashboard_id,
            int enterpriseid) {
        String configKey = "IUP-PRESENTATIONS";
        Node tnode = null;
        NodeList nl = null;
        String query = null;

        PreparedStatement stmt = null;
        ResultSet rset = null;
        Element elem = null;

        Element rootNode = doc.createElement("PRESENTATION_DETAILS");

        try {
            nl = data.getElementsByTagName("DASHBOARD_CHART");
            String[][] nodesList = createstringarray(con, configKey);
            for (int i = 0; i <= nl.getLength() - 1; i++) {

                tnode = nl.item(i);
                String presentation_name =
                        getObjectName((Element) tnode, "PRESENTATION_NAME");
                query = failed_query;
                if (dashboard_id != 0) {
                    query =
                            "SELECT \tSIP.PRESENTATION_ID,SIP.PRESENTATION_NAME,DECODE(SIP.DISPLAY_DATE,'T','Y','F','N',SIP.DISPLAY_DATE,'N') DISPLAY_DATE,SIP.DESCRIPTION,NVL(SIP.DISPLAY_INTERVAL,0) DISPLAY_INTERVAL,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('DISP_IN_TYPE',SIP.DISPLAY_INTERVAL_TYPE) DISPLAY_INTERVAL_TYPE,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',SIP.PRESENTATION_TYPE) PRESENTATION_TYPE,SIP.XML XML,SIP.COMMENTS COMMENTS,SIDB.PRESENTATION_POSITION,SIP.BASE_INTERVAL\tFROM SI_PRESENTATIONS SIP,SI_DASHBOARD_PRESENTATIONS SIDB WHERE SIP.PRESENTATION_ID=SIDB.PRESENTATION_ID  AND SIDB.DASHBOARD_ID=" +
                            dashboard_id + " AND enterprise_id=" + enterpriseid +
                            " and presentation_name='" +
                            formatGivenName(presentation_name) + "'";
                }
                debuglog("IupXMLDashboard", query);
                stmt = SQLHelper.prepareStatement(con, query);
                if (stmt != null) {
                    rset = SQLHelper.executeQuery(con, stmt);
                    rootNode.appendChild(combineXMLandDatabaseValues(rset,
                            (Element) tnode, doc, "DASHBOARD_CHART", nodesList,
                            "DASHBOARD_CHART", configKey, con));
                    SQLHelper.closeResultSet(rset);
                    SQLHelper.closeStatement(stmt);
                }

            }

            query = failed_query;
            if (dashboard_id != 0) {
                query =
                        "SELECT \tSIP.PRESENTATION_ID,SIP.PRESENTATION_NAME,DECODE(SIP.DISPLAY_DATE,'T','Y','F','N',SIP.DISPLAY_DATE,'N') DISPLAY_DATE,SIP.DESCRIPTION,NVL(SIP.DISPLAY_INTERVAL,0) DISPLAY_INTERVAL,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('DISP_IN_TYPE',SIP.DISPLAY_INTERVAL_TYPE) DISPLAY_INTERVAL_TYPE,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PRESENTATION_TYPE',SIP.PRESENTATION_TYPE) PRESENTATION_TYPE,SIP.XML XML,SIP.COMMENTS COMMENTS,SIDB.PRESENTATION_POSITION,SIP.BASE_INTERVAL\tFROM SI_PRESENTATIONS SIP,SI_DASHBOARD_PRESENTATIONS SIDB WHERE SIP.PRESENTATION_ID=SIDB.PRESENTATION_ID AND DASHBOARD_ID=" +
                        dashboard_id + "";
            }

            stmt = SQLHelper.prepareStatement(con, query);
            if (stmt != null) {
                rset = SQLHelper.executeQuery(con, stmt);
                elem = GetResultsetNodes(rset, nodesList, doc,
                        "DASHBOARD_CHART", "DATABASE_XML");
                rootNode = checkNodesToDelete(rootNode, elem, data,
                        "DASHBOARD_CHART", doc, nodesList,
                        new String[] { "PRESENTATION_NAME" },
                        "DASHBOARD_CHART", "DASHBOARD_SPEC", configKey,
                        con);
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            }

        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Presentations ",
                    "Processing", "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
                errorlog("IupXMLDashboard", "Exception: in finally:" +
                        ee.getMessage());
            }
        }
        return rootNode;
    }

    public String createResultXML(Connection con, String xmlfile) {
        String xmlFilename = null;
        String application_type = "Dashboard";
        int metric_id = 0;
        String process2 = "IUP-DASHBOARDS";
        String value = null;

        ResultSet rset = null;
        PreparedStatement stmt = null;
        Document entryDoc = null;
        Element data = null;
        String userName = null;

        try {

            Document doc = createSystemiXML();

            entryDoc = parseSysmtemiXML(xmlfile);
            data = entryDoc.getDocumentElement();

            Element rootNode = doc.createElement(data.getNodeName());

            xmlFilename = getObjectName(data, "RESULT_XML");

            value = getObjectName(data, "DASHBOARD_NAME", "DASHBOARD_SPEC");
            debuglog("IupXMLDashboard", "object name" + value);

            userName = getObjectName(data, "USER_NAME");
            int user_id = convert.getUserId(con, enterpriseid, userName);

            String version_number = getObjectName(data, "VERSION_NUMBER");

            int dashboardId = convert.getDashboardId(con, enterpriseid, value,
                    user_id);


            String query =
                    "SELECT  SIDB.DASHBOARD_NAME,SIDB.DASHBOARD_TYPE,SIDB.COMMENTS,SIDB.XML,SIDB.DASHBOARD_TITLE,DECODE(SIDB.DASHBOARD_TYPE,1,'Y',0,'N') SHARE_DASHBOARD,SIDB.DASHBOARD_ROWS,SIDB.DASHBOARD_COLUMNS,(SELECT DASHBOARD_NAME FROM SI_DASHBOARDS_T WHERE DASHBOARD_ID=NVL(SIDB.source_dashboard_id,0)) SOURCE_DASHBOARD_NAME,(SELECT Si_Iup_Sv.si_xml_get_user_name(user_id)   FROM SI_USER_DASHBOARDS WHERE DASHBOARD_ID=NVL(SIDB.source_dashboard_id,0)) SOURCE_DASHBOARD_USER_NAME,DECODE(SIUD.DASHBOARD_POSITION,1,'Y',0,'N') DEFAULT_DASHBOARD,DECODE(SIUD.TREE_DISPLAY,1,'Y',0,'N') DISPLAY_IN_TREE,TRUNC(SIUD.DASHBOARD_REFRESH_INTERVAL/60)       REFRESH_DASHBOARD_IN_HOURS,MOD(SIUD.DASHBOARD_REFRESH_INTERVAL,60)             REFRESH_DASHBOARD_IN_MINUTES,Si_Iup_Sv.si_xml_get_user_name(SIUD.user_id) USER_NAME FROM SI_USER_DASHBOARDS SIUD , SI_DASHBOARDS_T SIDB WHERE SIUD.dashboard_id=sidb.dashboard_id  and  DASHBOARD_NAME='" +
                            formatGivenName(value) +
                            "' AND enterprise_id=" + enterpriseid + " AND user_id=" + user_id + "";
                stmt = SQLHelper.prepareStatement(con, query);
                debuglog("IupXMLDashboard", query);
                if (stmt != null) {
                    rset = SQLHelper.executeQuery(con, stmt);
                    Node tnode2 = data;

                    rootNode.appendChild(combineXMLandDatabaseValues(rset,
                            (Element) tnode2, doc, "DASHBOARD_SPEC",
                            createstringarray(con, process2), "DASHBOARD_DETAILS",
                            process2, con));
                    SQLHelper.closeResultSet(rset);
                    SQLHelper.closeStatement(stmt);
                }

                rootNode.appendChild(processPresentationDetails(con,
                        data, doc,
                        dashboardId, enterpriseid));
                rootNode.appendChild(processPresentationColumnDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationFilterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationFilterParameterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationInfoletlevelFilterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationColorConditionetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationReportDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationReportParameterDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationAssociatedDashboardDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationAssociatedDashboardParamDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationStatisticsDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));
                rootNode.appendChild(processPresentationPropertiesDetails(con,
                        data, doc,
                        dashboardId, enterpriseid, user_id));


                rootNode = getUpdatedElement(rootNode, doc);
                xmlFilename = xmlfile + ".result";
                documentToString(doc, rootNode, xmlFilename);

        } catch (Exception e) {
            errorlog("IupXMLDashboard", "Processing Dashboard ",
                    "createResultXML", "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(rset);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
                errorlog("IupXMLDashboard", "Exception: in finally:" +
                        ee.getMessage());
            }
        }

        return xmlFilename;
    }
}
