package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {

  /**
   * Returns no rows. It is used when object_id is 0, so the same prepare, execute and combine path
   * still runs against an empty result set.
   */
  private static String failed_query = "select 1 from dual where 1=2";

  /**
   * Builds the METRIC_SCHEDULES_DETAILS element by combining the schedules in the
   * XML with the schedules stored for the metric in the database.
   */
  public Element processMetricScheduleDetails(Connection connection, Element nodetoReplaceWith, Document doc, int object_id) {
    Element metricSchedule = doc.createElement("METRIC_SCHEDULES_DETAILS");
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String query = null;
    String section = "IUP-METRIC-SCHEDULES";
    try {
      String columnstructure[][] = createstringarray(connection, section);
      /********* Get Metric Schedule *******************/
      Element XML_Metric = preapreMetricScheduleDetails(nodetoReplaceWith, doc);
      NodeList metricscheduledetails = XML_Metric.getElementsByTagName("METRIC_SCHEDULES");
      for (int i = 0; i <= metricscheduledetails.getLength() - 1; i++) {
        Element ce = null;
        Element el = null;
        el = (Element) metricscheduledetails.item(i);
        String UIP_Start_Date = getObjectName(el, "START_DATE");
        String UIP_End_Date = getObjectName(el, "END_DATE");
        String UIP_METRIC_TYPE = getObjectName(el, "INFOLET_SCHEDULE_TYPE");
        String UIP_METRIC_INTERVAL = getObjectName(el, "METRIC_INTERVAL");
        String UIP_DISPLAY_INTERVAL = getObjectName(el, "DISPLAY_INTERVAL");
        // A missing value or the literal text "null" becomes "0". This mirrors nvl(...,0) in the
        // query, so an unset interval in the XML matches an unset interval in the table.
        if (UIP_METRIC_INTERVAL == null)
          UIP_METRIC_INTERVAL = "0";
        else if (UIP_METRIC_INTERVAL.equals("null"))
          UIP_METRIC_INTERVAL = "0";
        if (UIP_DISPLAY_INTERVAL == null)
          UIP_DISPLAY_INTERVAL = "0";
        else if (UIP_DISPLAY_INTERVAL.equals("null"))
          UIP_DISPLAY_INTERVAL = "0";
        // Without an end date, the query does not filter on END_DATE at all.
        boolean hasEndDate = UIP_End_Date != null && !UIP_End_Date.equals("null");
        // 1. check for the specific schedule details
        if (object_id != 0) {
          // DECODE turns the numeric METRIC_INTERVAL_TYPE into the names used in the XML, and
          // START_DATE is compared as 'dd-MON-yyyy' text. The XML values must use these same names
          // and this date format to match a row.
          query = "SELECT  nvl(DISPLAY_INTERVAL,0) AS DISPLAY_INTERVAL,nvl(METRIC_INTERVAL,0) AS METRIC_INTERVAL,"
              + "DECODE(METRIC_INTERVAL_TYPE,1,'FIXED_FROM_START_TIME',2,'FIXED_FROM_RUN_COMPLETION',3,'DAILY',4,'FIXED_BY_DAY_TIME',5,'MONTHLY',6,'SPECIFIC_DATE_TIME',7,'HOURLY') INFOLET_SCHEDULE_TYPE,"
              + "UPPER(si_iup_sv.si_xml_get_display_value('DISP_IN_TYPE', DISPLAY_INTERVAL_TYPE)) AS INFOLET_DISPLAY_INTERVAL_TYPE,"
              + "nvl(DISPLAY_INTERVAL,0)  AS INFOLET_DISPLAY_INTERVAL,TO_CHAR(METRIC_TIME_OF_RUN,'yyyy-mm-dd\"T\"HH:MI:SS')"
              + " DATE_FORMAT,TO_CHAR(metric_time_of_run,'AM') AS AMPM,si_iup_sv.si_xml_get_display_value('DAY_OF_WEEK', METRIC_DAY_OF_RUN) AS WEEKDAYS,nvl(TO_CHAR(metric_time_of_run,'DD'),0)  VALUE,"
              + "TO_CHAR(START_DATE,'dd-MON-yyyy')as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,si_iup_sv.si_xml_get_timezone(TIMEZONE_ID) AS TIME_ZONE "
              + "FROM SI_METRIC_SCHEDULES where metric_id=" + object_id + " AND TO_CHAR(START_DATE,'dd-MON-yyyy')=?"
              + " and  nvl(metric_interval,0)=?"
              + " and DECODE(METRIC_INTERVAL_TYPE,1,'FIXED_FROM_START_TIME',2,'FIXED_FROM_RUN_COMPLETION',3,'DAILY',4,'FIXED_BY_DAY_TIME',5,'MONTHLY',6,'SPECIFIC_DATE_TIME',7,'HOURLY')=?"
              + " and nvl(display_interval,0)=? ";
          // Placeholder 5 exists only when the XML has an end date. The bind below checks the same
          // hasEndDate flag, so the two must change together or the parameter count will not
          // match.
          if (hasEndDate) {
            query = query + " and TO_CHAR(END_DATE,'dd-MON-yyyy')=?";
          }
        } else
          query = failed_query;
        debuglog("IupXMLInfolet", query);
        pstmt = SQLHelper.prepareStatement(connection, query);
        if (pstmt != null) {
          // bind the schedule values read from the XML
          if (object_id != 0) {
            pstmt.setString(1, UIP_Start_Date);
            pstmt.setString(2, UIP_METRIC_INTERVAL);
            pstmt.setString(3, UIP_METRIC_TYPE);
            pstmt.setString(4, UIP_DISPLAY_INTERVAL);
            if (hasEndDate)
              pstmt.setString(5, UIP_End_Date);
          }
          rs = SQLHelper.executeQuery(connection, pstmt);
          ce = combineXMLandDatabaseValues(rs, el, doc, "METRIC_SCHEDULES",
              columnstructure, "METRIC_SCHEDULES", section, connection);
          metricSchedule.appendChild(ce);
          // The statement and result set are closed on each pass because the next iteration
          // reassigns them. The finally block only sees the last pair.
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(pstmt);
        }
      }
      // 2. check for the total schedule/Extra database schedule
      if (object_id != 0)
        query = "SELECT  nvl(DISPLAY_INTERVAL,0) AS DISPLAY_INTERVAL,nvl(METRIC_INTERVAL,0) AS METRIC_INTERVAL,"
            + "DECODE(METRIC_INTERVAL_TYPE,1,'FIXED_FROM_START_TIME',2,'FIXED_FROM_RUN_COMPLETION',3,'DAILY',4,'FIXED_BY_DAY_TIME',5,'MONTHLY',6,'SPECIFIC_DATE_TIME',7,'HOURLY') INFOLET_SCHEDULE_TYPE,"
            + "UPPER(si_iup_sv.si_xml_get_display_value('DISP_IN_TYPE', DISPLAY_INTERVAL_TYPE)) AS INFOLET_DISPLAY_INTERVAL_TYPE,"
            + "nvl(DISPLAY_INTERVAL,0)  AS INFOLET_DISPLAY_INTERVAL,TO_CHAR(METRIC_TIME_OF_RUN,'yyyy-mm-dd\"T\"HH:MI:SS')"
            + " DATE_FORMAT,TO_CHAR(metric_time_of_run,'AM') AS AMPM,si_iup_sv.si_xml_get_display_value('DAY_OF_WEEK', METRIC_DAY_OF_RUN) AS WEEKDAYS,nvl(TO_CHAR(metric_time_of_run,'DD'),0)  VALUE,"
            + "TO_CHAR(START_DATE,'dd-MON-yyyy')as START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,XML,COMMENTS,si_iup_sv.si_xml_get_timezone(TIMEZONE_ID) AS TIME_ZONE "
            + "FROM SI_METRIC_SCHEDULES where metric_id=" + object_id + "";
      else
        query = failed_query;
      debuglog("IupXMLInfolet", query);
      pstmt = SQLHelper.prepareStatement(connection, query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(connection, pstmt);
        // Step 2 reads every schedule stored for the metric. The key columns passed here are the
        // same five values step 1 filtered on.
        metricSchedule = checkNodesToDelete(metricSchedule,
            GetResultsetNodes(rs, columnstructure, doc, "METRIC_SCHEDULES",
                "DATABASE_XML"), XML_Metric, "METRIC_SCHEDULES", doc,
            columnstructure, new String[] { "DISPLAY_INTERVAL", "START_DATE", "END_DATE", "INFOLET_SCHEDULE_TYPE", "METRIC_INTERVAL" },
            "METRIC_SCHEDULES", "SINGLENODE", section, connection);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
    } catch (Exception e) {
      // On any failure the error is logged, and the element built so far is returned, possibly
      // with only some schedules in it.
      errorlog("IupXMLInfolet", "Processing Infolet schedule", "Processing", "" + e);
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e) {
      }
    }
    return metricSchedule;
  }

  public Element processMetricTypeDetails(Connection connection, Element nodetoReplaceWith, Document doc, int object_id) {
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    String section = "IUP-METRIC-TYPE";
    Element ce = null;
    String string_table_name = null;
    try {
      // The "" prefix turns a null lookup into the text "null", so string_table_name is never
      // null.
      string_table_name = "" + getObjectName(nodetoReplaceWith, "INFOLET_TYPE", "INFOLET_SPEC");
      String columnstructure[][] = null;
      /******** get Metric Type *******************************/
      NodeList list = nodetoReplaceWith.getElementsByTagName("METRIC_TYPE");
      String query;
      Element xmlchild = doc.createElement("INFOLET_TYPE");
      xmlchild.appendChild(doc.createCDATASection(string_table_name));
      // Only rows whose METRIC_TYPE is set and non-zero for this enterprise are read.
      // SUBSTR(COMPOSITE_VIEW_NAME,4,LENGTH-6) drops the first three and the last three
      // characters, so a 12-character view name yields characters 4 to 9.
      query = "SELECT si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_TYPE',METRIC_TYPE)  AS INFOLET_TYPE,METRIC_SQL as METRIC_EXPRESSION,INCREMENTAL_FLAG AS INCREMENTAL_DATA,SUBSTR(COMPOSITE_VIEW_NAME,4,LENGTH(COMPOSITE_VIEW_NAME)-6) REGISTER_OBJECT,COMPOSITE_EXPRESSION,XML,COMMENTS FROM SI_METRICS_T WHERE metric_id=" + object_id
          + " AND NVL(metric_type,0)<>0 " + " and enterprise_id=" + enterpriseid + "";
      pstmt = SQLHelper.prepareStatement(connection, query);
      if (pstmt != null) {
        rs = SQLHelper.executeQuery(connection, pstmt);
        columnstructure = createstringarray(connection, section);
        // Every METRIC_TYPE node is combined with the same result set. Only the element from the
        // last node is returned, and null is returned when there is none.
        for (int i = 0; i <= list.getLength() - 1; i++) {
          ce = combineXMLandDatabaseValues(rs, (Element) list.item(i), doc,
              getInfolettype(nodetoReplaceWith), columnstructure, "METRIC_TYPE", section,
              connection);
        }
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      }
    } catch (Exception e) {
      errorlog("IupXMLInfolet", "Processing Infolet Type", "Processing", "" + e);
    } finally {
      try {
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(pstmt);
      } catch (Exception e) {
      }
    }
    return ce;
  }

  /**
   * section picks both the column-structure key and the tag to collect. An unrecognised section,
   * or any exception, returns null.
   */
  public ArrayList processMetricDetails(Connection connection, String xml, String section) {
    ArrayList db_xml = null;
    Element nodetoReplaceWith = null;
    String columnstructure[][] = null;
    try {
      nodetoReplaceWith = parseSysmtemiXML(xml).getDocumentElement();
      // check for infolet ,metric details
      if (section.equals("ByDefault")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-DETAILS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_DETAILS",
            connection);
      }
      // check for infolet , metric type details
      else if (section.equals("metrictype")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-TYPE");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_TYPE",
            connection);
      }
      // check for infolet , metric schedule details
      else if (section.equals("metricschedules")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-SCHEDULES");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_SCHEDULES",
            connection);
      }
      // check for infolet , metric column details
      else if (section.equals("metriccolumns")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-COLUMNS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "INFOLET_FIELDS",
            connection);
      }
      // check for infolet , metric parameter details
      else if (section.equals("metricparameters")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-PARAMETERS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_PARAMETER",
            connection);
      }

      // check for infolet , metric filters details
      else if (section.equals("metricfilters")) {
        columnstructure = createstringarray(connection, "IUP-METRIC-FILTERS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_FILTER",
            connection);
      }

      // check for infolet , filter parameters details
      else if (section.equals("filterparameters")) {
        // The key uses an underscore before PARAMETERS, unlike the other keys, and must be kept as
        // written.
        columnstructure = createstringarray(connection, "IUP-FILTER_PARAMETERS");
        db_xml = getArrayList(nodetoReplaceWith, columnstructure, "METRIC_FILTER_PARAMETER",
            connection);
      }
    } catch (Exception e) {
      errorlog("IupXMLInfolet", "Processing Infolet", "showExecutionPlan", "" + e);
    }
    return db_xml;
  }

  /**
   * Returns true when no DEPENDENT_NAME under the element equals name. The match is exact and
   * case-sensitive, and nodes with a null value are skipped.
   */
  public boolean getUniqueName(Element NodetoReplaceWith, String name) {
    boolean flag = true;
    NodeList list = NodetoReplaceWith.getElementsByTagName("DEPENDENT_NAME");
    for (int i = 0; i <= list.getLength() - 1; i++) {
      String value = getTheNodeValue(list.item(i));
      if (value != null) {
        if (value.equals(name)) {
          flag = false;
          break;
        }
      }
    }
    return flag;
  }

  /**
   * Each DEPENDENT becomes a map with the keys object_name, object_type and user_name, and any of
   * these values may be null. Errors are swallowed, so the caller gets the entries read so far,
   * possibly none.
   */
  public ArrayList getDependancyList(Connection connection, String xml, String parentobjectname, int parentobjectId) {
    ArrayList list = new ArrayList();
    Element nodetoReplaceWith = null;
    try {
      nodetoReplaceWith = parseSysmtemiXML(xml).getDocumentElement();
      NodeList dependentdetails = nodetoReplaceWith.getElementsByTagName("DEPENDENT");
      debuglog("IupXMLInfolet", "no of dependent " + dependentdetails.getLength());
      for (int i = 0; i <= dependentdetails.getLength() - 1; i++) {
        HashMap map = new HashMap();
        Element ele = (Element) dependentdetails.item(i);
        String object_name = getObjectName(ele, "DEPENDENT_NAME");
        String object_type = getObjectName(ele, "DEPENDENT_TYPE");
        String object_user = getObjectName(ele, "DEPENDENT_USER");
        map.put("object_name", object_name);
        map.put("object_type", object_type);
        map.put("user_name", object_user);
        list.add(map);
      }
    } catch (Exception e) {

    }
    return list;
  }

  /**
   * Collects source infolets named by metric parameters and then by filter parameters. A name
   * already in dependentlist is skipped, so each infolet appears once and the first occurrence
   * wins. Errors are swallowed, and null is returned if the failure comes before the list element
   * is created.
   */
  public Element getdependancy(Connection connection, Element nodetoreplacewith, Document doc) {
    Element dependentlist = null;
    try {
      String columnstructure[][] = createstringarray(connection, "IUP-METRIC-PARAMETERS");
      dependentlist = doc.createElement("DEPENDENT_LIST");
      ArrayList db_Parameterlist = getXMLHashMap(nodetoreplacewith, columnstructure,
          "METRIC_PARAMETER", connection, "IUP-METRIC-PARAMETERS");
      for (int i = 0; i <= db_Parameterlist.size() - 1; i++) {
        HashMap map = (HashMap) db_Parameterlist.get(i);
        HashMap data = CleanHashmap(map, columnstructure);
        if (data.get("SOURCE_INFOLET_NAME") != null) {
          // The list being built is searched, so duplicates are caught across both parameter
          // kinds.
          if (getUniqueName(dependentlist, data.get("SOURCE_INFOLET_NAME") + "") == true) {
            Element dependent = doc.createElement("DEPENDENT");
            Element dependentname = doc.createElement("DEPENDENT_NAME");
            dependentname.appendChild(doc.createCDATASection(data.get("SOURCE_INFOLET_NAME") + ""));
            Element dependenttype = doc.createElement("DEPENDENT_TYPE");
            // Every dependent found here is typed as Infolet and given an empty user.
            dependenttype.appendChild(doc.createCDATASection("Infolet"));
            Element dependentuser = doc.createElement("DEPENDENT_USER");
            dependentuser.appendChild(doc.createCDATASection(""));
            dependent.appendChild(dependentname);
            dependent.appendChild(dependenttype);
            dependent.appendChild(dependentuser);
            dependentlist.appendChild(dependent);
          }
        }
      }
      /****Get the dependency List for filter Parameters*********/
      String filter_columnstructure[][] = createstringarray(connection, "IUP-FILTER_PARAMETERS");
      // The tag name has a double underscore and must match the XML exactly.
      NodeList METRIC_FILTER_PARAMETER_DETAILS = nodetoreplacewith.getElementsByTagName("METRIC_FILTER__PARAMETER_DETAILS");
      for (int i = 0; i <= METRIC_FILTER_PARAMETER_DETAILS.getLength() - 1; i++) {
        debuglog("IupXMLInfolet",
            "METRIC_FILTER__PARAMETER_DETAILS=" + METRIC_FILTER_PARAMETER_DETAILS.getLength());

        Element dependent = (Element) METRIC_FILTER_PARAMETER_DETAILS.item(i);
        NodeList filterparam = dependent.getElementsByTagName("METRIC_FILTER_PARAMETERS");
        for (int j = 0; j <= filterparam.getLength() - 1; j++) {
          // The tag passed here also has a double underscore, unlike METRIC_FILTER_PARAMETER used
          // in processMetricDetails.
          ArrayList param = getXMLHashMap((Element) filterparam.item(j), filter_columnstructure,
              "METRIC__FILTER_PARAMETER", connection, "IUP-FILTER_PARAMETERS");
          for (int k = 0; k <= param.size() - 1; k++) {
            HashMap map = (HashMap) param.get(k);
            HashMap data = CleanHashmap(map, filter_columnstructure);
            if (data.get("SOURCE_INFOLET_NAME") != null) {
              if (getUniqueName(dependentlist, data.get("SOURCE_INFOLET_NAME") + "")) {
                Element dependentchild = doc.createElement("DEPENDENT");
                Element dependentname = doc.createElement("DEPENDENT_NAME");
                dependentname.appendChild(doc.createCDATASection(data.get("SOURCE_INFOLET_NAME") + ""));
                Element dependenttype = doc.createElement("DEPENDENT_TYPE");
                dependenttype.appendChild(doc.createCDATASection("Infolet"));
                Element dependentuser = doc.createElement("DEPENDENT_USER");
                dependentuser.appendChild(doc.createCDATASection(""));
                dependentchild.appendChild(dependentname);
                dependentchild.appendChild(dependenttype);
                dependentchild.appendChild(dependentuser);
                dependentlist.appendChild(dependentchild);
              }
            }
          }
        }
      }
    } catch (Exception e) {

    }
    return dependentlist;
  }

}
