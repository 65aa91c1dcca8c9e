package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;

/**
 * This class reads the content of <code>ReportswizardBean</code> and writes/updates
 * each <code>ReportFilter</code> object in Reports. the records are written
 * using the stored procedure si_report_sv.process_report_filter.
 */
public class ReportsWriteReportFilters
{

  private static final String CLASS_ID = "ReportsWriteReportFilters";

  // represents the records maps in an array
  private HashMap []  recMapHmArr      = null;

  //error code from the procedure call
  private int         errorCode        = 0;

  //error nessage from the procedure call
  private String      errorMessage     = null;

  // return the error message from the procedure call
  public String getErrorMessage()
  {
    return errorMessage;
  }

  // stored procedure name
  private static final String PROC_NAME = "si_report_sv.process_report_filter";

  public ReportsWriteReportFilters()
  {

  }

  /**
   * Maps metric filters and infolet filters to the corresponding HashMap arrays
   * the report-id and metric-id are taken from the bean, the user-id is passed
   * as parameter
   * 
   * @param bean
   * @param userId
   */
  public void mapAllRecords( ReportswizardBean bean, int userId )
  {
    List reportFiltersList = bean.getReportFiltersList();
    List infoletFiltersList = bean.getInfoletFiltersList();

    int reportId = bean.getReportId();
    int metricId = bean.getMetricId();

    int size = 0;
    int count = 0; // index in the HashMap array
    if( reportFiltersList != null )
    {
      size = reportFiltersList.size();
    }
    if( infoletFiltersList != null )
    {
      size = size + infoletFiltersList.size();
    }

    // The array holds both lists together, so count ends exactly at size. With both lists null it
    // is empty and writeAllRecords writes nothing.
    recMapHmArr = new HashMap[size];

    ReportFilter filter = null;
    String mode = null;

    //map the metric filters
    if( reportFiltersList != null )
    {
      for( int i = 0; i < reportFiltersList.size(); i++ )
      {
        filter = ( ReportFilter )reportFiltersList.get( i );
        // A deleted filter is sent as DELETE whatever its id. Otherwise a negative id means ADD,
        // and zero or more means UPDATE.
        if( !filter.isDeleted() )
        {
          if( filter.getId() >= 0 )
          {
            mode = "UPDATE";
          }
          else
          {
            mode = "ADD";
          }
        }
        else
        {
          mode = "DELETE";
        }

        // Records are stored metric filters first, then infolet filters, each in list order.
        // updateFilterId relies on this layout, so the two loops must not be swapped.
        recMapHmArr[ count++ ] = mapRecord( filter, mode, reportId, metricId,
                                            userId );
      }
    }
    //map the infolet filters (type 2 is added, type 1 is updated)
    if( infoletFiltersList != null )
    {
      for( int i = 0; i < infoletFiltersList.size(); i++ )
      {
        filter = ( ReportFilter )infoletFiltersList.get( i );

        // Infolet filters pick the mode by type, not by id. A type other than 1 or 2 is sent as
        // DELETE even when the filter is not deleted.
        if( !filter.isDeleted() && filter.getType() == 2 )
        {
          mode = "ADD";
        }
        else if( !filter.isDeleted()
            && filter.getType() == 1 )
        {
          mode = "UPDATE";
        }
        else
        {
          mode = "DELETE";
        }
        recMapHmArr[ count++ ] = mapRecord( filter, mode, reportId, metricId,
                                            userId );

      }
    }
  }

  /**
   * Maps a report filter object for particular metric-id and report-id to a
   * HashMap.
   * 
   * @param filter
   * @param mode
   * @param reportId
   * @param metricId
   * @param userId
   * @return the record map
   */
  private static HashMap mapRecord( ReportFilter filter, String mode,
                                   int reportId, int metricId, int userId )
  {
    int filterId = filter.getId();
    // A negative id is sent as "0" so x_filter_id always gets a number.
    if( filterId < 0 )
    {
      filterId = 0; /* check it else it is passed null */
    }

    HashMap recMapHm = new HashMap();

    // Keys come from SI_PARAMS, whose order must match SI_PARAM_TYPES row by row.
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 0 ], mode);
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 1 ], String
        .valueOf( reportId ) );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 2 ], String
        .valueOf( metricId ) );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 3 ], String
        .valueOf( filterId ) );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 4 ], filter.getName() );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 5 ], filter
        .getExpression() );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 6 ], String
        .valueOf( userId ) );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 7 ], String
        .valueOf( userId ) );
    // Slots 8 to 11 go in empty; 10 and 11 are outputs read after execution.
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 8 ], null );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 9 ], null );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 10 ], null );
    recMapHm.put( ReportsWriteReportFilters.SI_PARAMS[ 11 ], null );

    Logger.debug( CLASS_ID, "Mode :" + mode, null );
    return recMapHm;
  }

  /**
   * Writes each object stored in the recMapHmArr array.
   * 
   * @param conn
   * @param bean
   * @return true if all records were saved
   */
  public boolean writeAllRecords( Connection conn, ReportswizardBean bean )
  {
    boolean success = false;
    CallableStatement cStmt = null;

    // An empty array, or none because mapAllRecords was never called, counts as success.
    if( recMapHmArr == null || recMapHmArr.length == 0 )
    {
      Logger.debug( CLASS_ID, "No filters to update.", null );
      return true;
    }

    String paramList = SQLHelper.prepareSQLQuery( 1,
                                                  SI_PARAMS, PROC_NAME );

    int filterId;
    try
    {
      for( int i = 0; i < recMapHmArr.length; i++ )
      {
        cStmt = SQLHelper.prepareCallableStatement( conn, SI_PARAMS,
                                                    SI_PARAM_TYPES, paramList,
                                                    recMapHmArr[ i ], false );
        // When no statement is prepared the record is skipped and success keeps its previous
        // value.
        if( cStmt != null )
        {
          cStmt.execute();

          // Positions are found by name, so these strings must match SI_PARAMS exactly.
          int errCode = SQLHelper.findPos( SI_PARAMS, "x_error_code" );
          int errMsg = SQLHelper.findPos( SI_PARAMS, "x_error_message" );

          errorCode = cStmt.getInt( errCode );
          errorMessage = cStmt.getString( errMsg );
          success = ( errorCode == 0 ) ? true : false;

          // Stops at the first record the procedure rejects. Records already executed on this
          // connection are not rolled back here.
          if( !success )
          {
            Logger.error( CLASS_ID, "Error saving report filters. "
                + errorMessage, null );
            return success;
          }
          else
          //update filter id in memory
          {
            // x_filter_id is an output parameter, so for every mode the id returned by the
            // procedure is copied back into the bean.
            filterId = cStmt.getInt( SQLHelper.findPos( SI_PARAMS,
                                                        "x_filter_id" ) );
            Logger.debug( CLASS_ID, "Updated filter id " + filterId, null );
            // The index i is both the array slot and the bean list position. Metric filters take
            // slots 0..n-1 and infolet filters follow them. With 3 metric filters, i = 4 updates
            // infolet filter 1.
            updateFilterId( i, filterId, bean );
            Logger.debug( CLASS_ID, "Saved report filters. ", null );
          }

          // Closed after each record. The finally block closes the statement from the last
          // iteration or from the one that threw.
          SQLHelper.closeStatement( cStmt );
        }
      }
    }
    catch( SQLException sqlEx )
    {
      success = false;
      // 9 marks a JDBC failure, as opposed to an error code set by the procedure.
      errorCode = 9;
      errorMessage = sqlEx.getMessage();

      Logger.error( CLASS_ID,
                    "Error while stroing report filters ",
                    sqlEx );
    }
    finally
    {
      SQLHelper.closeStatement( cStmt );
    }
    return success;
  }

  /**
   * After inserting any record the filter id has to be updated. the filter id
   * which is returned by insert stored procedure is used to update the filter
   * id in-memory.
   * 
   * @param index
   *          -> represents the index in the recMapHmArr.
   * @param filterId
   * @param bean
   */
  private static void updateFilterId( int index, int filterId,
                                      ReportswizardBean bean )
  {
    //update the filter id in-memory
    List reportFiltersList = bean.getReportFiltersList();

    // An index below the metric list size points into that list. Otherwise that size is subtracted
    // to reach the infolet list, matching the order built by mapAllRecords.
    if( reportFiltersList != null && ( index < reportFiltersList.size() ) )
    {
      ( ( ReportFilter )reportFiltersList.get( index ) ).setId( filterId );
    }
    else
    {
      if( reportFiltersList != null )
      {
        index = index - reportFiltersList.size();
      }
      ( ( ReportFilter )bean.getInfoletFiltersList().get( index ) ).setId( filterId );
    }
  }

  //direct mapping is maintained with the array variable SI_PARAMS
  private static final String SI_PARAMS[] =
  { "x_mode", // 0
      "x_report_id", // 1
      "x_metric_id", // 2
      "x_filter_id", // 3
      "x_filter_name", // 4
      "x_expression", // 5
      "x_created_by", // 6
      "x_updated_by", // 7
      "x_xml", // 8
      "x_comments", // 9
      "x_error_code", // 10
      "x_error_message" // 11
                                           };

  // direct mapping is maintained with a SI_PARAMS
  // { sql type, parameter mode: 0 input, 2 output }
  private static final int SI_PARAM_TYPES[][] =
  {
      { Types.VARCHAR, 0 }, // 0
      { Types.INTEGER, 0 }, // 1
      { Types.INTEGER, 2 }, // 2
      { Types.INTEGER, 2 }, // 3
      { Types.VARCHAR, 0 }, // 4
      { Types.VARCHAR, 2 }, // 5
      { Types.INTEGER, 2 }, // 6
      { Types.INTEGER, 2 }, // 7
      { Types.VARCHAR, 0 }, // 8
      { Types.VARCHAR, 0 }, // 9
      { Types.INTEGER, 2 }, // 10
      { Types.VARCHAR, 2 } // 11
                                              };

}
