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
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Import of Infolets*/

 
public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf

{


   ConvertData convert = new ConvertData();


    /** Stored procedure to call edit metric sql */
  private static   String STORED_PROC_NAME_EDIT_METRIC_SQL = "call si_metric_sv.edit_metric_sql(?,?,?)";
  private static   String STORED_PROC_NAME_CREATETABLE = "call si_metric_sv.process_ready(?,?,?)";
  private static   String STORED_PROC_NAME_UNIMPLEMENT_TABLE = "call si_metric_sv.unimplement_metric_import(?,?,?)";
    /**
     * Parameter names for all three procedures, in call order; parameterValues keys must match
     * these names exactly.
     */
    static String[] create_view = {"x_metric_id", "x_error_code",
                                   "x_error_message"};
   /**
    * One row per name in create_view, same order. The second value is 0 for the metric id passed
    * in and 2 for the code and message read back by position 2 and 3 after execute.
    */
   public static int[][] createpara_view  = {{Types.INTEGER, 0},
                                             {Types.INTEGER, 2},
                                             {Types.VARCHAR, 2}};


/* Processing Infolet Metadata   and  creating the result xml */
public String createResultXML(Connection dbConnection,String xmlfilepath)
{


    ResultSet  rs = null;
    PreparedStatement stmt = null;
    final String functionName = "IupXMLInfolet";
    final String xmlTag="IUP-METRIC-TYPE";
    String xmlTag1 = "IUP-METRIC-DETAILS";
    String metric_name = null;
    String metric_type = null;
    String sqlString = null;


    String str = null;
    int metricId = 0;
    try {
     // Creating the systemi xml document
     Document systemidoc = createSystemiXML();

     Document doc = parseSysmtemiXML(xmlfilepath);
     Element element = doc.getDocumentElement();

     Element systemiElement = systemidoc.createElement(element.getNodeName());

      str = getObjectName(element,"RESULT_XML");
      metric_name = getObjectName(element,"INFOLET_NAME");
      debuglog("IupXMLInfolet","object name" + metric_name);
      
      metric_type = getObjectName(element,"INFOLET_TYPE");
      String metric_version = getObjectName(element,"VERSION_NUMBER");
      // The metric id is resolved once by name and enterprise; every section below is keyed by it.
      metricId=convert.getMetricId(dbConnection,enterpriseid,metric_name);
    // SI-IUP_DETAILS node fetched from Metadata

sqlString = "SELECT si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_TYPE',METRIC_TYPE) "+
            " AS INFOLET_TYPE,METRIC_NAME AS INFOLET_NAME,"+
            "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_OUTPUT_TYPE',"+
            "METRIC_OUTPUT_TYPE) AS OUTPUT_TYPE,"+
            "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_CATEGORY',METRIC_CATEGORY) AS CATEGORY,DESCRIPTION,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,"+
            "to_char(end_date,'dd-MON-yyyy') as END_DATE,"+
            "PARAMETER_FLAG AS PARAMETERS,si_iup_sv.SI_XML_GET_DISPLAY_VALUE('METRIC_RUN_MODE',METRIC_RUN_MODE)AS METRIC_RUN_MODE,ARCHIVE_FLAG AS HISTORY,ARCHIVE_PERIOD_INTERVAL,"+
            "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('ARCHIVE_DISP_IN_TYPE',ARCHIVE_PERIOD_INTERVAL_TYPE) ARCHIVE_PERIOD_INTERVAL_TYPE,"+
            "METRIC_VALIDATED_FLAG,METRIC_READY_FLAG,(SELECT application_name from si_ent_applications where "+
            "application_id=si_metrics_t.application_id) AS APPLICATION_NAME  "+
            "FROM SI_METRICS_T WHERE "+
            "metric_NAME=trim(?) AND NVL(metric_type," +
            "0)<>0  and enterprise_id=" + enterpriseid + "";


      stmt = SQLHelper.prepareStatement(dbConnection,sqlString);



     // If the statement cannot be prepared, the details section is left out and the remaining
     // sections are still built.
     if (stmt != null) {
      // metric name is bound as a parameter
      stmt.setString(1, metric_name);
      rs = SQLHelper.executeQuery(dbConnection,stmt);

      systemiElement.appendChild(combineXMLandDatabaseValues(rs,element,
       systemidoc,"INFOLET_SPEC",
       createstringarray(dbConnection,xmlTag1),"METRIC_DETAILS",
       xmlTag1,dbConnection));

       // These are closed here so rs and stmt are not held open across the later sections. The
       // finally block closes them again for the case where an exception came first.
       SQLHelper.closeResultSet(rs);
       SQLHelper.closeStatement(stmt);

     }

    // Metric type
    createstringarray(dbConnection,xmlTag);
    systemiElement.appendChild(processMetricTypeDetails(dbConnection,
                                                         element,systemidoc,metricId));

    // Schedule

    Element scheduleElement = processMetricScheduleDetails(dbConnection,element,systemidoc,metricId);
    // A metric may have no schedule, so only a non-null node is appended.
    if(scheduleElement != null)
    systemiElement.appendChild(scheduleElement);

    // Metric Columns
     xmlTag1 = "IUP-METRIC-COLUMNS";
     createstringarray(dbConnection,xmlTag1);
     systemiElement.appendChild(processMetricColumnDetails(dbConnection,element,systemidoc,metricId));


    // metric Parameter Details
    xmlTag1 = "IUP-METRIC-PARAMETERS";
     createstringarray(dbConnection,xmlTag1);
     systemiElement.appendChild(processMetricParameterDetails(dbConnection,element,systemidoc,metricId));

     systemiElement.appendChild(processMetricFilterDetails(dbConnection,element,systemidoc,metricId));

     systemiElement.appendChild(processMetricFilterParameterDetails(dbConnection,element,systemidoc,metricId));

    // Sections are appended in this fixed order: details, type, schedule, columns, parameters,
    // filters, filter parameters.
    Element updatedElement = getUpdatedElement(systemiElement,systemidoc);
    str = xmlfilepath + ".result";
    documentToString(systemidoc,updatedElement,str);
    //leave the DB connection open.



      } catch (Exception e){
      errorlog(functionName,"Processing Infolet","showExecutionPlan",""+ e);
    } finally
    {
          try {
               SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            } catch (Exception ee) {
            }
     }
     return(str);

  }
 /**
  * Returns CREATE as soon as the METRIC_DETAILS, METRIC_TYPE or any INFOLET_FIELDS instruction
  * maps to CREATE. Otherwise it returns the last field's flag, or METRIC_TYPE's when there are no
  * fields.
  */
 private  String checkTableCreation(Connection conn,Element element,String xmlTag1) {

     String operationflag = "";
    // The empty-string prefix turns a null result into the text "null", so equals never throws.
    operationflag = operationflag + getOperationdetails(conn,xmlTag1,
        getObjectName(element, "Process_Instruction", "METRIC_DETAILS"));
    if (operationflag.equals("CREATE")) {
        return operationflag;
            }
      operationflag = "";
    operationflag = operationflag + getOperationdetails(conn,xmlTag1,
        getObjectName(element, "Process_Instruction", "METRIC_TYPE"));
 if (operationflag.equals("CREATE")) {
        return operationflag;
      }

    NodeList nlist = element.getElementsByTagName("INFOLET_FIELDS");

    List flaglist = new ArrayList();
      for(int k=0;k <= nlist.getLength()-1;k++) {
       Element newelement = (Element)nlist.item(k);
       String objectName = getObjectName(newelement,"Process_Instruction","INFOLET_FIELDS");
      operationflag = "" +
          getOperationdetails(conn, xmlTag1,
                              objectName);
      if (operationflag.equals("CREATE")) {

          return operationflag;

      }
  }

  return operationflag;

  }
  private void processCreateTableView(Connection conn,int metricId,Element element)
  {

    final String FUNCTION_NAME = "IupXMLInfolet";
    CallableStatement calstmt = null;
    String operationflag = "";

   operationflag = checkTableCreation(conn,element,"IUP-METRIC-TABLES");
    if (!operationflag.equals("CREATE")) {
      return;
    }

    /* Drop table processing */
    if (!new StringBuffer().append("")
        .append(getOperationdetails(conn, "IUP-METRIC-DETAILS",
                                    getObjectName(element, "Process_Instruction",
        "METRIC_DETAILS")))
        .toString().equals(
        "INSERT")) {
      try {
        HashMap parameterValues = new HashMap();
        parameterValues.put("x_metric_id", String.valueOf(metricId));

        calstmt = SQLHelper.prepareCallableStatement(conn, create_view,
            createpara_view, this.STORED_PROC_NAME_UNIMPLEMENT_TABLE,
            parameterValues, false);
        // Outputs are read by position: 2 is the error code, 3 the message.
        calstmt.execute();
        int error_code = calstmt.getInt(2);
        String error_message = calstmt.getString(3);
        calstmt.close();

        if (error_code != 0) {
          conn.rollback();

        } else {
          conn.commit();
        }

      } catch (SQLException sqle) {

        errorlog(FUNCTION_NAME,
                 "Creating si_xxx_t table for Infolet(Unimplement)",
                 operationflag, "" + sqle);

      } catch (Exception ex) {

        errorlog(FUNCTION_NAME,
                 "Creating si_xxx_t table for Infolet(Unimplement)",
                 operationflag, "" + ex);

      } finally {
        try {

          if (calstmt != null) {
            calstmt.close();
          }

        } catch (Exception e) {
        }
      }
    }
         /** Create Table and View Processing ***/

    debuglog(FUNCTION_NAME,operationflag);
  // This always holds, because the method returned earlier when the flag was anything but CREATE.
  if(operationflag.equals("CREATE"))
  {
    calstmt = null;
    try {

              HashMap parameterValues = new HashMap();
              parameterValues.put("x_metric_id",String.valueOf(metricId));
              calstmt = SQLHelper.prepareCallableStatement(conn,create_view,
                                  createpara_view, this.STORED_PROC_NAME_CREATETABLE,parameterValues, false);
              calstmt.execute();
              int error_code =calstmt.getInt(2);
              String error_message = calstmt.getString(3);
              debuglog(FUNCTION_NAME, "Error code:"+error_code);
             calstmt.close();

             debuglog(FUNCTION_NAME,"Table creation error code:" + error_code);

             // Both 0 and -100 count as success here and are committed; any other code is rolled
             // back and its message logged.
             if (error_code != 0 && error_code != -100 ) {
                   conn.rollback();
                   errorlog(FUNCTION_NAME,"Creating si_xxx_t table for Infolet",operationflag,""+error_message);
             }
             else
             {
                conn.commit();
             }


    } catch (SQLException sqle) {
           errorlog(FUNCTION_NAME,"Creating si_xxx_t table for Infolet",operationflag,""+sqle);
        } catch(Exception ex)
        {
          errorlog(FUNCTION_NAME,"Creating si_xxx_t table for Infolet",operationflag,""+ex);
        }
}
  }

  /**
   * Each call commits or rolls back the whole connection, not just this procedure's work.
   */
  private void processEditMetricSql(Connection conn,int metricId,String MetricType) {
   final String FUNCTION_NAME = "IupXMLInfolet";
    CallableStatement calstmt = null;
    String operationflag = "Update Metric_sql column";
    try {
       int metric_type  = convert.getLookups(conn,"METRIC_TYPE",""+MetricType);

       // Only lookup values 2 and 8 have their metric SQL rebuilt; every other type leaves the
       // connection untouched.
       if(metric_type ==2 || metric_type ==8)
       {
           debuglog(FUNCTION_NAME,"updating the composite_ infolet");
      HashMap parameterValues = new HashMap();
      parameterValues.put("x_metric_id",String.valueOf(metricId));

      calstmt = SQLHelper.prepareCallableStatement(conn,create_view, createpara_view, this.STORED_PROC_NAME_EDIT_METRIC_SQL,parameterValues, false);
      calstmt.execute();
       int error_code =calstmt.getInt(2);
       String error_message = calstmt.getString(3);
       debuglog(FUNCTION_NAME, "Error code:"+error_code);
       calstmt.close();

       if (error_code != 0 ) {
                   conn.rollback();
                   errorlog(FUNCTION_NAME,"Importing   Infolet Create or Alter si_xxx_t table ",operationflag,""+error_message);
       }
       else
       {
                conn.commit();
       }
       }

     } catch (SQLException sqle) {
           errorlog(FUNCTION_NAME,"Importing   Infolet Create or Alter si_xxx_t table ",operationflag,""+sqle);
        } catch(Exception ex)
        {
             errorlog(FUNCTION_NAME,"Importing   Infolet Create or Alter si_xxx_t table ",operationflag,""+ex);
        } finally {
                  try {

                 if (calstmt != null)
                 calstmt.close();

                 } catch (Exception e) {
                 }
}
  }

}
