/*
 * Saves one report row through the stored procedure named in PROC_NAME. A caller first fills the
 * record map with one of the two mapRecord overloads, either from the wizard bean or with fixed
 * defaults for a new default report, and then calls writeRecord. writeRecord binds the map to the
 * procedure by parameter name, using SI_PARAMS and SI_PARAM_TYPES, runs it, and keeps the returned
 * error code, error message and report id for getErrorMessage and getReportId. Each overload puts
 * all twenty keys, so a later call replaces every earlier value. writeDisplayPropsToXml builds the
 * XML that the bean overload stores as its last parameter.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.ArrayUtils;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.XmlBuffer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

/**
 * This class stores the report record to the database using Stored Procedures.
 * 
 */
public class ReportsWriteReports
{

  private static final String CLASS_ID = "ReportsWriteReports";

  //represents record as hashmap
  private HashMap             recMapHm = new HashMap();

  //error code from the procedure call
  private int                 errorCode    = 0;

  //error nessage from the procedure call
  private String              errorMessage = null;

  private static String       PROC_NAME  = "Si_report_sv.process_reports";

  // return the error message from the procedure call
  public String getErrorMessage()
  {
    return errorMessage;
  }

  //Report Id of the record saved
  private int reportId = 0;
  /**
   * Set from the REPORT_ID output parameter inside writeRecord before the error code is checked,
   * so it is 0 until a write runs and should be trusted only when writeRecord returned true.
   */
  public int getReportId()
  {
    return reportId;
  }

  /**
   * Constructor
   */
  public ReportsWriteReports()
  {
  }

  /**
   * Maps the report record to the record map
   * @param bean
   * @param updatedBy
   * @param enterpriseId
   */
  public void mapRecord( ReportswizardBean bean, int updatedBy, int enterpriseId )
  {
    // Numbers are stored as strings and each value is keyed by its SI_PARAMS name, which is how
    // writeRecord finds it when binding.
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 0 ], String
        .valueOf( enterpriseId ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 1 ], String
        .valueOf( bean.getReportId() ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 2 ], String
        .valueOf( bean.getMetricId() ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 3 ], bean.getReportName() );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 4 ], bean.getReportTitle() );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 5 ], bean.getReportDesc() );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 6 ], String
        .valueOf( bean.getReportType() ) );

    // The boolean becomes "1" or "0" because this slot is declared INTEGER in SI_PARAM_TYPES.
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 7 ],
                  ( bean.isShared() ) ? "1"
                      : "0" );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 8 ], bean.getTemplateName() );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 9 ], String
        .valueOf( bean.getRecordsPerPage() ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 10 ], String
        .valueOf( updatedBy ) );

    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 11 ], bean.getStartDate() );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 12 ], bean.getEndDate() );

    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 13 ], String
        .valueOf( updatedBy ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 14 ], String
        .valueOf( updatedBy ) );
    // Comments, XML, error code and error message start as null; the last two are output
    // parameters filled by the procedure.
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 15 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 16 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 17 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 18 ], null );

    // This is null when the bean lacks any of the column-totals arrays or the XML cannot be built.
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 19 ],writeDisplayPropsToXml(bean));
  }

  /**
   * used for saving a default report
   * @param createdBy
   * @param enterpriseId
   * @param metricId
   * @param reportName
   * @param now
   */
  public void mapRecord( int createdBy, int enterpriseId, int metricId, String reportName,
                        Date now )
  {
    // An id of "0" goes into REPORT_ID, which is an output parameter, so the id of the saved row
    // is read back after writeRecord.
    String reportId = "0";

    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 0 ], String
        .valueOf( enterpriseId ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 1 ], reportId );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 2 ], String
        .valueOf( metricId ) );
    // Defaults: the name doubles as the title, with no description, report type 1, shared, no
    // template and 20 records per page.
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 3 ], reportName );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 4 ], reportName );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 5 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 6 ], String
        .valueOf( 1 ) );

    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 7 ], "1" );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 8 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 9 ], String.valueOf( 20 ) );

    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 10 ], String
        .valueOf( createdBy ) );

    // The given time becomes the start date, and no end date is set.
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 11 ], now );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 12 ], null );

    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 13 ], String
        .valueOf( createdBy ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 14 ], String
        .valueOf( createdBy ) );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 15 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 16 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 17 ], null );
    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 18 ], null );

    recMapHm.put( ReportsWriteReports.SI_PARAMS[ 19 ], null );
  }

  /**
   * Writes the map object of report beans
   * @param conn
   * @return true if the record was saved
   */
  public boolean writeRecord( Connection conn )
  {

    boolean success = false;
    CallableStatement cStmt = null;

    String paramList = SQLHelper.prepareSQLQuery( 1,
                                                  SI_PARAMS, PROC_NAME );

    try
    {
      cStmt = SQLHelper.prepareCallableStatement( conn, SI_PARAMS,
                                                  SI_PARAM_TYPES, paramList,
                                                  recMapHm, false );
      // If no statement could be prepared, nothing runs and the method returns false with the
      // error fields unchanged.
      if( cStmt != null )
      {
        cStmt.execute();
        // Output values are read by the position findPos gives for each name, so the order of
        // SI_PARAMS must match SI_PARAM_TYPES and the procedure's parameter list.
        int errCode = SQLHelper.findPos( SI_PARAMS, "ERROR_CODE" );
        int errMsg = SQLHelper.findPos( SI_PARAMS, "ERROR_MESSAGE" );
        int repId = SQLHelper.findPos( SI_PARAMS, "REPORT_ID" );

        errorCode = cStmt.getInt( errCode );
        errorMessage = cStmt.getString( errMsg );
        reportId = cStmt.getInt( repId );
        // Only an error code of 0 counts as success; any other code is logged with the procedure's
        // message.
        success = ( errorCode == 0 ) ? true : false;

        if( !success )
        {
          Logger.error( CLASS_ID, "Error saving report data. " + errorMessage, null );
        }
        else
        {
          Logger.debug( CLASS_ID, "Saved report data.", null );
        }
      }
    }
    catch( SQLException sqlEx )
    {
      // A JDBC failure is reported as error code 9 with the driver's message, so getErrorMessage
      // has text on this path too.
      success = false;
      errorCode = 9;
      errorMessage = sqlEx.getMessage();

      Logger.error( CLASS_ID,
                    "Error while stroing report data ",
                    sqlEx );
    }
    finally
    {
      // Runs on every path, including after an exception.
      SQLHelper.closeStatement( cStmt );
    }
    return success;
  }



  /**
   * Each index pairs with the same index in SI_PARAM_TYPES; REPORT_ID (1), ERROR_CODE (17) and
   * ERROR_MESSAGE (18) are in output mode 2.
   */
  private static final String SI_PARAMS[] =
  { "ENTERPRISE_ID", // 0
      "REPORT_ID", // 1
      "METRIC_ID", // 2
      "REPORT_NAME", // 3
      "REPORT_TITLE", // 4
      "REPORT_DESCRIPTION", // 5
      "REPORT_TYPE", // 6
      "SHARED_FLAG", // 7
      "TEMPLATE_NAME", // 8
      "RECORDS_PER_PAGE", // 9
      "USER_ID", // 10
      "START_DATE", // 11
      "END_DATE", // 12
      "CREATED_BY", // 13
      "LAST_UPDATED_BY", // 14
      "COMMENTS", // 15
      "XML", // 16
      "ERROR_CODE", // 17
      "ERROR_MESSAGE", // 18
      "DISPLAY_PROPERTIES_XML", // 19
                                           };

  // { sql type, parameter mode: 0 input, 2 output }
  private static final int SI_PARAM_TYPES[][] =
  {
      { Types.INTEGER, 0 }, // 0
      { Types.INTEGER, 2 }, // 1
      { Types.INTEGER, 0 }, // 2
      { Types.VARCHAR, 0 }, // 3
      { Types.VARCHAR, 0 }, // 4
      { Types.VARCHAR, 0 }, // 5
      { Types.INTEGER, 0 }, // 6
      { Types.INTEGER, 0 }, // 7
      { Types.VARCHAR, 0 }, // 8
      { Types.INTEGER, 0 }, // 9
      { Types.INTEGER, 0 }, // 10
      { Types.DATE, 0 }, // 11
      { Types.DATE, 0 }, // 12
      { Types.INTEGER, 0 }, // 13
      { Types.INTEGER, 0 }, // 14
      { Types.VARCHAR, 0 }, // 15
      { Types.VARCHAR, 0 }, // 16
      { Types.INTEGER, 2 }, // 17
      { Types.VARCHAR, 2 }, // 18
      { Types.VARCHAR, 0 } // 19
                                              };

  public static String writeDisplayPropsToXml(ReportswizardBean bean){
    int[] colSeqAr = bean.getColumnTotalsSeqArr();
    int[] funcAr   = bean.getColumnTotalsFuncArr();
    String[] labl  = bean.getColumnTotalsLabelArr();
    
    int[] seqFlags = bean.getColumnSeqArr();
    
    // The three totals arrays are used as parallel arrays indexed by the same position, so if any
    // one is missing no XML is produced.
    if(colSeqAr == null || funcAr == null || labl == null)
      return null;
    
    XmlBuffer xb = new XmlBuffer();
    
    try{
      xb.startDoc("utf-8");
      xb.append('\n');
      xb.openTag("report",null);
      xb.append('\n');
      // Columns are written in the order of the bean's column sequence array, and each one holds
      // one aggr-function element per matching totals entry.
      for(int i=0;i<seqFlags.length;i++){
        // Each value returned is used as an index into colSeqAr, funcAr and labl. For example,
        // with colSeqAr {3,5,3}, funcAr {1,2,4} and labl {"Sum","Avg","Max"}, a result of {0,2}
        // for sequence 3 yields column sequence="3" holding functions 1/"Sum" and 4/"Max".
        int ar[] = ArrayUtils.indexOfArray(colSeqAr,seqFlags[i]);
        // Columns with no totals entry are left out of the XML.
        if(ar == null || ar.length <=0)continue;
        xb.openTag(
          "column",
          XmlBuffer.makeAttr(
              "sequence",
              String.valueOf(colSeqAr[ar[0]]),
              null));
        xb.append('\n');
        
        for(int j=0;j<ar.length;j++){
          int k = ar[j];
          // The "sequence" attribute here carries the function value from funcAr. A null label is
          // written as the text "null" by String.valueOf.
          xb.appendTag(
              "aggr-function",
              XmlBuffer.makeAttr(
                  "sequence",
                  String.valueOf(funcAr[k]),
                  XmlBuffer.makeAttr("label",String.valueOf(labl[k]),null)).toString(),
                  null);
          xb.append('\n');
        }
        xb.closeTag("column");
        xb.append('\n');
      }
      xb.closeTag("report");
    }catch(Exception ex){
      // Any failure while building the XML yields null rather than a partial document.
      Logger.error(CLASS_ID,"Exception in writing xml ",null);
      return null;
    }
    return xb.toString();
  }
}
