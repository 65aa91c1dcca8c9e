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
 * Builds the report sections of an import document by merging the XML nodes with the rows stored
 * for the same report, and marks stored rows that the XML no longer contains.
 */
public final class IupXMLReport extends IupXMLlayer implements ObjectImportIf {

  /**
   * Its condition is always false, so the query returns no rows; it stands in for a lookup when
   * the id is 0, so the merge and delete steps still get an empty result set.
   */
  private static  String failed_query = "select 1 from dual where 1=2";

  /**
   * Builds REPORT_COLOR_CONDITION_DETAILS in two passes: first each CREATE_COLOR_CONDITIONS node
   * is merged with its matching row, then all rows of the report are compared with the XML to find
   * deletions. On any exception the error is logged and the element built so far is returned.
   */
  public Element processReportColorConditions(Connection conn, Element xml1,
                                              Document document,
                                              int reportid,
                                              int oldinfoletid,
                                              int flag) {
    
    ResultSet rs2 = null;
    PreparedStatement ps2 = null;
    Element result2 = null;
    String table = "IUP-REPORT-COLOR-CONDITIONS";
    String query;
    
    result2 = document.createElement("REPORT_COLOR_CONDITION_DETAILS");
    
    try {

      // Fetched once, before the loop, and shared by both passes.
      String[][] arrayResult = createstringarray(conn, table);
    
    NodeList childList;
    childList  = xml1.getElementsByTagName("CREATE_COLOR_CONDITIONS");
    new ConvertData();
    // Runs zero times for an empty node list, because 0 <= -1 is false.
    for (int index = 0; index <= childList.getLength() - 1; index++) {
      Node child01 = childList.item(index);
      String name2 = getObjectName((Element) child01, "COLOR_CONDITION_NAME");
      String col_name2 = getObjectName((Element) child01, "COLUMN_NAME");
      String MetricName2 = getObjectName((Element) child01, "METRIC_NAME");
      query = null;

      // A row is matched by three keys together: condition name, column name and metric name. Only
      // the report id is placed in the SQL text, and it is an int.
      if (reportid != 0) {
        query =
                "SELECT Si_Iup_Sv.si_xml_get_metric_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id)) metric_name,condition_name COLOR_CONDITION_NAME," + 

                " condition COLOR_CONDITION_EXPRESSION," +
                "Si_Iup_Sv.si_xml_get_metric_column_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id),column_seq)  column_name," +
                "text_color, fill_color,DECODE(entire_row,'Y', 'Yes', 'No') entire_row," +
                "XML,COMMENTS FROM SI_REPORT_COL_COLOR_CONDITIONS WHERE report_id =" +
                reportid + " and condition_name=?" +
                " and Si_Iup_Sv.si_xml_get_metric_column_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id),column_seq)=?" +
                " AND Si_Iup_Sv.si_xml_get_metric_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id))=?";
      }else{
        // The no-row query has no placeholders, so the setString calls below must stay behind the
        // same reportid check or they would throw.
        query = failed_query;
      }
      debuglog("IupXMLReport", "Color Condition Query.." + query);
      ps2 = SQLHelper.prepareStatement(conn, query);
      // If no statement comes back, this node is skipped and adds nothing to the result.
      if (ps2 != null){
        if (reportid != 0) {
          ps2.setString(1, name2);
          ps2.setString(2, col_name2);
          ps2.setString(3, MetricName2);
        }
        rs2 = SQLHelper.executeQuery(conn, ps2);
        // entire_row comes back as 'Yes' only for 'Y'; any other value, null included, gives 'No'.
        result2.appendChild(combineXMLandDatabaseValues(rs2, (Element)child01, document,"CREATE_COLOR_CONDITIONS", arrayResult, "CREATE_COLOR_CONDITIONS", table, conn));

        SQLHelper.closeResultSet(rs2);
        SQLHelper.closeStatement(ps2);
      }
    } //for end

    query = null;
    // The same select without the name filters returns every condition of the report. This set
    // must use the same key columns as the array passed below, or every row would look deleted.
    if (reportid != 0) {
      query =
              "SELECT Si_Iup_Sv.si_xml_get_metric_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id)) metric_name,condition_name COLOR_CONDITION_NAME," + 

              " condition COLOR_CONDITION_EXPRESSION," +
              "Si_Iup_Sv.si_xml_get_metric_column_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id),column_seq)  column_name," +
              "text_color, fill_color,DECODE(entire_row,'Y', 'Yes', 'No') entire_row," +
              "XML,COMMENTS FROM SI_REPORT_COL_COLOR_CONDITIONS WHERE report_id =" +
              reportid + "";
    }else{
      query = failed_query;
    }

    debuglog("IupXMLReport", "Color Condition Query.." + query);
    ps2 = SQLHelper.prepareStatement(conn, query);
    if (ps2 != null){
      rs2 = SQLHelper.executeQuery(conn, ps2);
      // Now we process the nodes in order to delete
      result2 =
              checkNodesToDelete(result2, GetResultsetNodes(rs2, arrayResult, document,
                                                            "CREATE_COLOR_CONDITIONS",
                                                            "DATABASE_XML"),
                                 xml1, "CREATE_COLOR_CONDITIONS", document, arrayResult,
                                 new String[] {
                                   "METRIC_NAME", "COLUMN_NAME",
                                   "COLOR_CONDITION_NAME"
                                 }, "CREATE_COLOR_CONDITIONS", "SINGLENODE",
                                 table,  conn);

      SQLHelper.closeResultSet(rs2);
      SQLHelper.closeStatement(ps2);
    }

    } catch (Exception e) {
      errorlog("IupXMLReport", "Processing   Report Color Condition ",
               "Processing", "" + e);
    } finally{
        try
        {
            // Closes what an exception left open in the middle of a pass; on the normal path these
            // were already closed above.
            SQLHelper.closeResultSet(rs2);
            SQLHelper.closeStatement(ps2);
        }
        catch(Exception excep)
        {
            excep = null;
        }
    }
    return(result2);
  }

  /**
   * Same two-pass scheme for INFOLET_LEVEL_FILTER nodes, keyed by metric name and filter name.
   */
  public Element processReportInfoletLevelFiltersDetails(Connection conn,
                                                          Element xml1,
                                                          Document document,
                                                          int reportid,
                                                          int flag) {
    ResultSet rs = null;
    PreparedStatement ps = null;
    String query = null;
    Element result = null;
    String table = "IUP-REPORT-METRIC-FILTERS";
    result = document.createElement("INFOLET_LEVEL_FILTER_DETAILS");
    try {

      document.createElement("INFOLET_LEVEL_FILTERS");
      String[][] arrayResult = createstringarray(conn, table);

      NodeList child_list2;
      //get the list of filters from the xml
      child_list2 = xml1.getElementsByTagName("INFOLET_LEVEL_FILTER");
      for (int i_filter = 0; i_filter <= child_list2.getLength() - 1;
           i_filter++) {
        Node child02 = child_list2.item(i_filter);

        //get the filter name from the xml
        String fil_name =
          getObjectName((Element)child02, "INFOLET_LEVEL_FILTER_NAME");
        //get the metric name from the xml
        String MetricName = getObjectName((Element)child02, "METRIC_NAME");

        // The exists clause keeps only report filters that also have a row in si_metric_filters.
        // The delete query below must keep the same clause, or filters outside it would be flagged
        // for deletion.
        query =
                "SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,FILTER_NAME AS INFOLET_LEVEL_FILTER_NAME " +
                " FROM SI_REPORT_FILTERS rf WHERE FILTER_NAME =?" +
          " AND REPORT_ID=" + reportid +
          " and exists (select 1 from si_metric_filters where filter_id=rf.filter_id) and si_iup_sv.si_xml_get_metric_name(metric_id)=?";
        debuglog("IupXMLReport", "query" + query);
        ps = SQLHelper.prepareStatement(conn, query);
        if (ps != null) {
          ps.setString(1, fil_name);
          ps.setString(2, MetricName);
          rs = SQLHelper.executeQuery(conn, ps);
          result.appendChild(combineXMLandDatabaseValues(rs,
                                                         (Element)child02,
                                                         document,
                                                         "INFOLET_LEVEL_FILTER",
                                                         arrayResult,
                                                         "INFOLET_LEVEL_FILTER",
                                                         table, conn));
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(ps);
        }
      } //end of all filter_count

      //all filters of the report, compared with the xml to find the nodes to delete
      query =
              "SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,FILTER_NAME AS INFOLET_LEVEL_FILTER_NAME " +
              " FROM SI_report_FILTERS rf WHERE report_ID=" + reportid +
        " and exists (select 1 from si_metric_filters where filter_id=rf.filter_id)";

      debuglog("IupXMLReport",
               "getting the filters available and compare it(find  the nodes for delete)");
      debuglog("IupXMLReport", "query=>" + query);
      ps = SQLHelper.prepareStatement(conn, query);
      if (ps != null) {
        rs = SQLHelper.executeQuery(conn, ps);
        result =
                checkNodesToDelete(result, GetResultsetNodes(rs, arrayResult, document,
                                                             "INFOLET_LEVEL_FILTER",
                                                             "DATABASE_XML"),
                                   xml1, "INFOLET_LEVEL_FILTER", document, arrayResult,
                                   new String[] {
                                     "METRIC_NAME", "INFOLET_LEVEL_FILTER_NAME"
                                   }, "INFOLET_LEVEL_FILTER", "SINGLENODE",
                                   table,  conn);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(ps);
      }
    } catch (Exception e) {
      errorlog("IupXMLReport", "Processing   Report Infolet Level Filter ",
               "Processing", "" + e);
    } finally{
        try
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
        }
        catch(Exception excep)
        {
            excep = null;
        }
    }
    
    return result;
  }

  /**
   * Merges one parameter node with its row in SI_FILTER_PARAMETERS. Unlike the methods above,
   * there is no delete pass.
   */
  public Element processReportFilterParameterDetails(Connection conn,
                                                     Element xml1,
                                                     Document document,
                                                     int flag, int filterid,String filtername) {
    ResultSet rs = null;
    PreparedStatement ps = null;
    String query = null;
    Element result = document.createElement("METRIC_FILTER_PARAMETERS");
    Element FilterNameele = document.createElement("FILTER_NAME");
    String table = "IUP-FILTER_PARAMETERS";
    // This call and the FILTER_NAME element are outside the try, so an exception here reaches the
    // caller instead of being logged.
    String[][] arrayResult = createstringarray(conn, table);

    FilterNameele.appendChild(document.createCDATASection(filtername));
    result.appendChild(FilterNameele);
    try {

      Element child02 = xml1;
      // Holds the PARAM_NAME value of the node; it is the only name bound in the lookup.
      String MetricName =  getObjectName((Element)child02, "PARAM_NAME");
      //to get the parameters available in the filter
      query = null;
      if (filterid != 0) {
        query =
                "SELECT " +
                "PARAMETER_NAME as PARAM_NAME,PARAMETER_SEQ AS SEQUENCE_NUMBER," +
                "si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE," +
                "DEFAULT_VALUE," +
                "si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME," +
                "si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN," +
                "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN," +
                "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE," +
                "TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE," +
                "TO_CHAR(END_DATE,'dd-MON-yyyy') as END_DATE," +
                "XML,COMMENTS,PARAMETER_DESC AS PARAM_DESC,PARAMETER_MANDATORY FROM   SI_FILTER_PARAMETERS WHERE  filter_id=" +
                filterid + " and parameter_name=?";
      }else{
        query = failed_query;
      }
      ps = SQLHelper.prepareStatement(conn, query );
      if (ps !=null){
        // Bound only for the real query, because the no-row query has no placeholder.
        if (filterid != 0) {
          ps.setString(1, MetricName);
        }
        rs = SQLHelper.executeQuery(conn, ps );
        result.appendChild(combineXMLandDatabaseValues(rs, xml1, document,
                                                   "SINGLENODE", arrayResult,
                                                   "METRIC__FILTER_PARAMETER",
                                                   table, conn));
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(ps);
      }

    } catch (Exception e) {
      errorlog("IupXMLReport", "Processing   Report Level Filter Parameter",
               "Processing", "" + e);
    }
    finally{
            try
            {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }
            catch(Exception excep)
            {
                //do nothing
            }
    }
    return result;
  }

  /**
   * Flattens every METRIC_PARAMETER under each METRIC_FILTER_REPORT into a METRIC_FILTER_PARAMETER
   * element under FILTER_PARAMETER_DETAILS, copying the filter and metric name onto each one.
   */
  public Element prepareParameterElements(Element xml, Document document) {
    String filter_name = null, MetricName = "";
    Element report_metricElement = null, report_metric_filterpara = null;
    Element para_ele = null;
    Element child1 = null;

    // getElementsByTagName matches descendants at any depth, not only direct children.
    NodeList child_list1 = xml.getElementsByTagName("METRIC_FILTER_REPORT");

    report_metric_filterpara =  document.createElement("FILTER_PARAMETER_DETAILS");
    // filter_name and MetricName are not reset per report element. A report whose FILTER_NAME or
    // METRIC_NAME is missing, or comes after its parameters, takes the values last seen. Before
    // any is seen, these are null and "".
    for (int count = 0; count < child_list1.getLength(); count++) {
      Node node1 = child_list1.item(count);
      child1 = (Element)node1;
      NodeList childs = child1.getChildNodes();
      // Child order matters: only names read before a METRIC_PARAMETER child are copied onto it.
      for (int count2 = 0; count2 < childs.getLength(); count2++) {
        Node node2 = childs.item(count2);
        // This check is separate from the chain below, so a FILTER_NAME node is also tested
        // against METRIC_NAME and METRIC_PARAMETER; it can match neither.
        if (node2.getNodeName().equals("FILTER_NAME")) {
          node2.getNodeName();
          filter_name = getTheNodeValue(node2);
        }
        if (node2.getNodeName().equals("METRIC_NAME")) {
          node2.getNodeName();
          MetricName = getTheNodeValue(node2);
        }
        else if (node2.getNodeName().equals("METRIC_PARAMETER")) {
            para_ele = (Element)node2;


          /*------ filter parameter node ----------*/
          report_metricElement =  document.createElement("METRIC_FILTER_PARAMETER");
          Element FilterNameele = document.createElement("FILTER_NAME");
          FilterNameele.appendChild(document.createCDATASection(filter_name));
          report_metricElement.appendChild(FilterNameele);

          Element MetricName_ele = document.createElement("METRIC_NAME");
          MetricName_ele.appendChild(document.createCDATASection(MetricName));
          report_metricElement.appendChild(MetricName_ele);

          String param_name = getObjectName((Element)para_ele, "PARAM_NAME");
          Element param_name_ele = document.createElement("PARAM_NAME");
          param_name_ele.appendChild(document.createCDATASection(param_name));
          report_metricElement.appendChild(param_name_ele);


          String sequence_num = getObjectName((Element)para_ele, "SEQUENCE_NUMBER");
          Element sequence_num_ele = document.createElement("SEQUENCE_NUMBER");
          sequence_num_ele.appendChild(document.createCDATASection(sequence_num));
          report_metricElement.appendChild(sequence_num_ele);

          String data_type = getObjectName((Element)para_ele, "DATA_TYPE");
          Element data_type_ele = document.createElement("DATA_TYPE");
          data_type_ele.appendChild(document.createCDATASection(data_type));
          report_metricElement.appendChild(data_type_ele);

          String default_val = getObjectName((Element)para_ele, "DEFAULT_VALUE");
          Element default_val_ele = document.createElement("DEFAULT_VALUE");
          default_val_ele.appendChild(document.createCDATASection(default_val));
          report_metricElement.appendChild(default_val_ele);

          String para_mode = getObjectName((Element)para_ele, "PARAM_MODE");
          Element para_mode_ele = document.createElement("PARAM_MODE");
          para_mode_ele.appendChild(document.createCDATASection(para_mode));
          report_metricElement.appendChild(para_mode_ele);

          String source_infolet_name = getObjectName((Element)para_ele, "SOURCE_INFOLET_NAME");
          Element source_infolet_name_ele = document.createElement("SOURCE_INFOLET_NAME");
          source_infolet_name_ele.appendChild(document.createCDATASection(source_infolet_name));
          report_metricElement.appendChild(source_infolet_name_ele);

          String source_infolet_column = getObjectName((Element)para_ele, "SOURCE_INFOLET_COLUMN");
          Element source_infolet_column_ele = document.createElement("SOURCE_INFOLET_COLUMN");
          source_infolet_column_ele.appendChild(document.createCDATASection(source_infolet_column));
          report_metricElement.appendChild(source_infolet_column_ele);

          String source_infolet_display = getObjectName((Element)para_ele, "SOURCE_DISPLAY_COLUMN");
          Element source_infolet_display_ele = document.createElement("SOURCE_DISPLAY_COLUMN");
          source_infolet_display_ele.appendChild(document.createCDATASection(source_infolet_display));
          report_metricElement.appendChild(source_infolet_display_ele);

          String LOV_TYPE = getObjectName((Element)para_ele, "LOV_TYPE");
          Element LOV_TYPE_ele = document.createElement("LOV_TYPE");
          LOV_TYPE_ele.appendChild(document.createCDATASection(LOV_TYPE));
          report_metricElement.appendChild(LOV_TYPE_ele);

          String INCREMENTAL_KEY = getObjectName((Element)para_ele, "INCREMENTAL_KEY");
          Element INCREMENTAL_KEY_ele = document.createElement("INCREMENTAL_KEY");
          INCREMENTAL_KEY_ele.appendChild(document.createCDATASection(INCREMENTAL_KEY));
          report_metricElement.appendChild(INCREMENTAL_KEY_ele);

          String START_DATE = getObjectName((Element)para_ele, "START_DATE");
          Element START_DATE_ele = document.createElement("START_DATE");
          START_DATE_ele.appendChild(document.createCDATASection(START_DATE));
          report_metricElement.appendChild(START_DATE_ele);

          String END_DATE = getObjectName((Element)para_ele, "END_DATE");
          Element END_DATE_ele = document.createElement("END_DATE");
          END_DATE_ele.appendChild(document.createCDATASection(END_DATE));
          report_metricElement.appendChild(END_DATE_ele);

          String XML = getObjectName((Element)para_ele, "XML");
          Element XML_ele = document.createElement("XML");
          XML_ele.appendChild(document.createCDATASection(XML));
          report_metricElement.appendChild(XML_ele);

          String COMMENTS = getObjectName((Element)para_ele, "COMMENTS");
          Element COMMENTS_ele = document.createElement("COMMENTS");
          COMMENTS_ele.appendChild(document.createCDATASection(COMMENTS));
          report_metricElement.appendChild(COMMENTS_ele);

          String PARAM_DESC = getObjectName((Element)para_ele, "PARAM_DESC");
          Element PARAM_DESC_ele = document.createElement("PARAM_DESC");
          PARAM_DESC_ele.appendChild(document.createCDATASection(PARAM_DESC));
          report_metricElement.appendChild(PARAM_DESC_ele);

          // Read from PARAM_MANDATORY but written as PARAMETER_MANDATORY, the column name used in
          // the parameter query above.
          String PARAMETER_MANDATORY = getObjectName((Element)para_ele, "PARAM_MANDATORY");
          Element PARAMETER_MANDATORY_ele = document.createElement("PARAMETER_MANDATORY");
          PARAMETER_MANDATORY_ele.appendChild(document.createCDATASection(PARAMETER_MANDATORY));
          report_metricElement.appendChild(PARAMETER_MANDATORY_ele);

          //To append the nodes
          report_metric_filterpara.appendChild(report_metricElement);
        } //end of else
      }
    }
    return report_metric_filterpara;
  }

}
