package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf {

  public Element processMetricInputDetails(Connection conn, Element nd,
      Document document, int infoletid) {
    ResultSet rs = null;
    final String ls_RN = "IUP-PUSHINFOLET_PARAMETERS";
    PreparedStatement pstmt = null;
    Element parent = document.createElement("METRIC_INPUT_DETAILS");
    Element en = prepareInputparametersElements(nd, document);
    try {
      String ls_query = null;
      Element xchild = null;
      String aa[][] = null;
      String childtagNames[] = null;
      Node node = null;
      aa = createstringarray(conn, ls_RN);
      NodeList nl_input = en.getElementsByTagName("COLUMN_INPUT_PARAMETERS");
      // Combine each input parameter of the XML with its database row
      for (int i = 0; i <= nl_input.getLength() - 1; i++) {
        node = nl_input.item(i);
        String sequence = getObjectName((Element) node, "COLUMN_SEQUENCE");
        getObjectName((Element) node, "COLUMN_NAME");
        String parametername =
            getObjectName((Element) node, "INPUT_PARAMETER_NAME");
        String sourcename =
            getObjectName((Element) node, "DISPLAY_INPUT_SOURCE");
        ls_query = failed_query;
        if (infoletid != 0) {
          StringBuffer buff =
              new StringBuffer(
                  " SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name");
          buff.append("(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,");
          buff
              .append("si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,");
          buff.append("si_iup_sv.si_xml_get_parameter_name(Mc.input_metric_id, MP.parameter_seq,");
          buff.append(" ");
          buff.append("'INFOLET') input_parameter_name,");
          buff.append("MP.parameter_seq input_PARAMETER_SEQ,");
          buff
              .append("si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) INPUT_INPUT_PARAMETER_TYPE,");
          buff.append("si_iup_sv.si_xml_get_metric_name(MP.INPUT_METRIC_ID)");
          buff.append(' ');
          buff.append("INPUT_INPUT_INFOLET,");
          buff
              .append("si_iup_sv.si_xml_get_metric_column_name(MP.INPUT_METRIC_ID,");
          buff.append(' ');
          buff.append("MP.INPUT_METRIC_COL_SEQ) INPUT_INPUT_INFOLET_COLUMN");
          buff.append(' ');
          buff
              .append("FROM  SI_METRIC_PARAMETER_INPUTS MP,SI_METRIC_COLUMNS MC");
          buff.append(' ');
          buff
              .append("WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE ");
          buff.append(" AND MC.metric_id=");
          buff.append(infoletid);
          buff.append(" and MC.column_sequence=?");
          buff.append(" and mp.input_metric_id > 0");
          buff
              .append(" and si_iup_sv.si_xml_get_parameter_name(Mc.input_metric_id, ");
          buff.append("MP.parameter_seq, 'INFOLET')='");
          buff.append(formatGivenName(parametername));
          buff.append("'");
          buff.append(" and  si_iup_sv.si_xml_get_metric_name(MC.input_metric_id)='");
          buff.append(formatGivenName(sourcename));
          buff.append("'");
          ls_query = buff.toString();
        }
        IupXMLlayer.debuglog("IupXMLPushInfolet", "query..." + ls_query);
        pstmt = SQLHelper.prepareStatement(conn, ls_query);
        if (pstmt != null) {
          if (infoletid != 0) {
            pstmt.setString(1, sequence);
          }
          rs = SQLHelper.executeQuery(conn, pstmt);
          xchild =
              combineXMLandDatabaseValues(rs, (Element) node, document,
                  "COLUMN_INPUT_PARAMETERS", aa, "COLUMN_INPUT_PARAMETERS",
                  ls_RN, conn);
          parent.appendChild(xchild);
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(pstmt);
        }
      }
      // Mark the database rows that are missing in the XML
      ls_query = failed_query;
      if (infoletid != 0) {
        StringBuffer buff =
            new StringBuffer(" SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,");
        buff
            .append("si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,");
        buff
            .append("si_iup_sv.si_xml_get_metric_name(MC.input_metric_id) DISPLAY_INPUT_SOURCE,");
        buff
            .append("si_iup_sv.si_xml_get_parameter_name(Mc.input_metric_id, MP.parameter_seq, ");
        buff.append("'INFOLET') INPUT_PARAMETER_NAME,");
        buff.append("MP.parameter_seq input_PARAMETER_SEQ,");
        buff
            .append("si_iup_sv.si_xml_get_display_value('COLUMN_TYPE', 1) INPUT_INPUT_PARAMETER_TYPE,");
        buff.append("si_iup_sv.si_xml_get_metric_name(MP.INPUT_METRIC_ID)");
        buff.append(' ');
        buff.append("INPUT_INPUT_INFOLET,");
        buff
            .append("si_iup_sv.si_xml_get_metric_column_name(MP.INPUT_METRIC_ID, MP.INPUT_METRIC_COL_SEQ)");
        buff.append(' ');
        buff.append("INPUT_INPUT_INFOLET_COLUMN");
        buff.append(' ');
        buff.append("FROM  SI_METRIC_PARAMETER_INPUTS MP,SI_METRIC_COLUMNS MC ");
        buff
            .append(" WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE ");
        buff.append(" AND MC.metric_id=");
        buff.append(infoletid);
        buff.append(" and mp.input_metric_id > 0");
        ls_query = buff.toString();
      }
      IupXMLlayer.debuglog("IupXMLPushInfolet", "query..." + ls_query);
      pstmt = SQLHelper.prepareStatement(conn, ls_query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(conn, pstmt);
        xchild = GetResultsetNodes(rs, aa, document, "COLUMN_INPUT_PARAMETERS", "DATABASE_XML");
        childtagNames = new String[] { "COLUMN_SEQUENCE", "INPUT_PARAMETER_NAME", "DISPLAY_INPUT_SOURCE" };
        parent =
            checkNodesToDelete(parent, xchild, en, "COLUMN_INPUT_PARAMETERS",
                document, aa, childtagNames, "COLUMN_INPUT_PARAMETERS", "SINGLENODE", ls_RN,
                conn);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
    } catch (Exception e) {
      errorlog("IupXMLPushInfolet", "Processing   PushInfolet "
          + "Input Parameters", "Processing", e + "");
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e1) {
      }
    }
    return parent;
  }

  public String createResultXML(Connection conn, String fn_xml) {
    String newpath = null;
    final String ls_RN = "IUP-PUSHINFOLET";
    String ls_query = "";
    Element fields = null;
    String xpaths[][] = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    Element root = null;
    try {
      Document dom = createSystemiXML();
      Document document = parseSysmtemiXML(fn_xml);
      Element temproot = document.getDocumentElement();
      root = dom.createElement("PUSH_INFOLET_IUP");
      newpath = getObjectName(temproot, "RESULT_XML");
      final String metricname =
          getObjectName(temproot, "METRIC_NAME");

      IupXMLlayer.debuglog("IupXMLPushInfolet",
          "object name" + metricname);
      final int createdby = convert.getUserId(conn, enterpriseid, "pfadmin");
      getObjectName(temproot, "VERSION_NUMBER");
      final int infolet_id = convert.getMetricId(conn, enterpriseid, metricname);
      StringBuffer buff =
          new StringBuffer(
              "SELECT  SIM.METRIC_NAME,SIM.FORM_NAME,SIM.HELP_FILE,");
      buff.append("SIM.TEMPLATE_NAME,");
      buff.append("SIM.USE_FOR_REASSIGNMENT_FLAG,");
      buff.append("(SELECT LABEL FROM SI_PUSH_FORM_PROVIDER ");
      buff.append(" WHERE provider_id =push_provider) PUSH_PROVIDER,");
      buff.append("SIM.ALLOW_CONCURRENT_UPDATE_FLAG,");
      buff.append("SIM.DATA_SETUP_FORM,");
      buff
          .append("si_iup_sv.si_xml_get_display_value('TEMPLATE_TYPE',NVL(SIM.TEMPLATE_TYPE,0)) TEMPLATE_TYPE,");
      buff.append("SIM.ELECTRONIC_SIGNATURE_REQUIRED,");
      buff.append("SIM.DESCRIPTION,");
      buff.append("SIM.ASSIGNMENT_TEXT,");
      buff.append("(select metric_name from si_metrics_t where metric_id");
      buff.append('=');
      buff.append("SIM.REASSIGNMENT_INFOLET_ID) as REASSIGNMENT_INFOLET_NAME,");
      buff.append("OFFLINE_FLAG,");
      buff.append("OFFLINE_TEMPLATE_NAME,");
      buff
          .append("si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_CATEGORY',METRIC_CATEGORY) ");
      buff.append("METRIC_CATEGORY,");
      buff.append("SUBMISSION_TEMPLATE_NAME,");
      buff.append("TO_CHAR(START_DATE,'dd-MON-yyyy')");
      buff.append(' ');
      buff.append("as START_DATE,");
      buff.append("TO_CHAR(END_DATE,'dd-MON-yyyy')");
      buff.append(' ');
      buff.append("as END_DATE,");
      buff.append("XML,");
      buff.append("COMMENTS,");
      buff.append("ALLOW_SAVE_OPTION,");
      buff.append("PUSH_PROVIDER");
      buff.append(' ');
      buff.append("FROM SI_METRICS_T SIM ");
      buff.append("WHERE metric_name ='");
      buff.append(formatGivenName(metricname));
      buff.append("'");
      buff.append(" AND enterprise_id=");
      buff.append(enterpriseid);
      buff.append("");
      ls_query = buff.toString();
      IupXMLlayer.debuglog("IupXMLPushInfolet", "Query.." + ls_query);
      pstmt = SQLHelper.prepareStatement(conn, ls_query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(conn, pstmt);
        xpaths = createstringarray(conn, ls_RN);
        fields =
            combineXMLandDatabaseValues(rs, temproot, dom, "PUSH_INFOLET_SPEC",
                xpaths, "INFOLET_DETAILS", ls_RN, conn);
        root.appendChild(fields);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
      root.appendChild(processMetricColumnDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricInputDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricDefaultInputDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricInputFilterDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processMetricDefaultFilterDetails(conn, temproot, dom,
          infolet_id));
      root.appendChild(processInputFilterParameterElements(conn, temproot, dom,
          infolet_id));
      root.appendChild(processDefaultFilterParameterElements(conn, temproot,
          dom, infolet_id));
      root.appendChild(processFormRelatedReports(conn, temproot, dom,
          infolet_id, enterpriseid, createdby));
      root.appendChild(processFormRelatedReportParameters(conn, temproot, dom,
          infolet_id, enterpriseid, createdby));
      Element resultxml = getUpdatedElement(root, dom);
      newpath = fn_xml + ".result";
      IupXMLlayer.documentToString(dom, resultxml, newpath);
    } catch (Exception e) {
      errorlog("IupXMLPushInfolet", "Processing   PushInfolet ",
          "createResultXML", e + "");
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e1) {
      }
    }
    return newpath;
  }
  // Imports the push infolet details through the stored procedure
  public int processPushInfoletDetails(Connection conn, HashMap map,
      int enterpriseid) {
    String operation = null;
    int metricId = 0;
    CallableStatement cst = null;
    try {
      operation =
          getOperationdetails(conn, "IUP-PUSHINFOLET", map.get("IUP_MESSAGE")
              + "") + "";
      metricId =
          convert.getMetricId(conn, enterpriseid, map.get("METRIC_NAME") + "");
      if (operation.equals("No Change")) {
        return metricId;
      } else {
        // Converting the Name based on the Database Entries
        final int reassignmentid =
            convert.getMetricId(conn, enterpriseid, map
                .get("REASSIGNMENT_INFOLET_NAME") + "");
        final String ename =
            convert.getEnterpriseName(conn, enterpriseid);
        String startdate = map.get("START_DATE") + "";
        startdate = convert.getDate(conn, startdate + "");
        String enddate = map.get("END_DATE") + "";
        enddate = convert.getDate(conn, enddate + "");
        final int ilookup =
            convert.getLookups(conn, "METRIC_CATEGORY", map
                .get("METRIC_CATEGORY") + "");
        final int templatetype =
            convert.getLookups(conn, "TEMPLATE_TYPE", map
                .get("TEMPLATE_TYPE") + "");
        final int pushprovideid =
            convert.getPushProviderId(conn, map.get("PUSH_PROVIDER")
                + "");
        if (operation.equals("INSERT") || operation.equals("UPDATE")) {
          HashMap parameters = new HashMap();
          parameters.put("metric_id", String.valueOf(metricId));
          parameters.put("metric_name", map.get("METRIC_NAME"));
          parameters.put("enterprise_name", ename);
          parameters.put("description", map.get("DESCRIPTION"));
          parameters.put("form_name", map.get("FORM_NAME"));
          parameters.put("template_name", map.get("TEMPLATE_NAME"));
          parameters.put("template_type", String.valueOf(templatetype));
          parameters.put("assignment_text", map.get("ASSIGNMENT_TEXT"));
          parameters.put("x_created_by", String.valueOf(createdby));
          parameters.put("x_last_updated_by",
              String.valueOf(lastupdatedby));
          parameters.put("start_date", startdate);
          parameters.put("end_date", enddate);
          parameters.put("metric_category", String.valueOf(ilookup));
          parameters.put("reassignment_infolet_id",
              String.valueOf(reassignmentid));
          parameters.put("use_for_reassignment_flag",
              map.get("USE_FOR_REASSIGNMENT_FLAG"));
          parameters.put("allow_concurrent_update_flag",
              map.get("ALLOW_CONCURRENT_UPDATE_FLAG"));
          parameters.put("electronic_signature_required",
              map.get("ELECTRONIC_SIGNATURE_REQUIRED"));
          parameters.put("help_file", map.get("HELP_FILE"));
          parameters.put("data_setup_form", map.get("DATA_SETUP_FORM"));
          parameters.put("submission_template_name",
              map.get("SUBMISSION_TEMPLATE_NAME"));
          parameters.put("offline_flag", map.get("OFFLINE_FLAG"));
          parameters.put("offline_template_name",
              map.get("OFFLINE_TEMPLATE_NAME"));
          parameters.put("xml", map.get("XML"));
          parameters.put("comments", map.get("COMMENTS"));
          parameters.put("allow_save_option", map.get("ALLOW_SAVE_OPTION"));
          parameters.put("x_push_provider", String.valueOf(pushprovideid));
          debuglog("IupXMLPushInfolet",
              "Executing the process_metric procedure in si_mes_sv");
          cst =
              SQLHelper.prepareCallableStatement(conn, params_infolet,
                  paramTypes_infolet, STORED_PROC_NAME_INFOLET, parameters,
                  true);
          cst.execute();
          final int intcodeNo = cst.getInt(28); // to check the return code of
          // the procedure.
          metricId = cst.getInt(1);
          IupXMLlayer.debuglog("IupXMLPushInfolet", "metricid="
              + metricId);
          final String codeNo = cst.getString(29);
          debuglog("IupXMLPushInfolet", "error code no.:" + intcodeNo);
          cst.close();
          if (intcodeNo != 0) {
            conn.rollback();
            errorlog("IupXMLPushInfolet",
                "Importing   PushInfolet ", operation, codeNo + "");
          } else {
            // comes to this line if the procedure is successful.
            conn.commit();
          }
        }
      }
    } catch (SQLException sqle) {
      errorlog("IupXMLPushInfolet",
          "Importing   PushInfolet ", operation, sqle + "");
    } catch (Exception e) {
      errorlog("IupXMLPushInfolet",
          "Importing   PushInfolet ", operation, e + "");
    } finally {
      try {
        cst.close();
      } catch (Exception e) {
        // not needed;
      }
    }
    return metricId;
  }
  ConvertData convert = new ConvertData();
  public static int createdby = 1;
  public static int lastupdatedby = 1;
  private static String STORED_PROC_NAME_INFOLET =
      "call si_ems_sv.process_infolet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
          + "?,?,?,?,?,?,?,?,?,?,?)";
  private static String failed_query = "select 1 from dual where 1=2";
}
