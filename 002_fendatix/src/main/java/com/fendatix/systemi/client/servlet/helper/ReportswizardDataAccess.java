/*
 * Loads the report wizard's working state from database tables into a ReportswizardBean: metric
 * column definitions, report and metric filters with their parameters, output sections, saved
 * report settings, selected report columns with their grouping, sorting and totals, total labels,
 * and colour conditions. Most methods that take a Connection run their own queries, close the
 * result set and statement in a finally block, and push what they collected into the bean through
 * setters. An SQLException is logged rather than thrown, so the bean may receive partial or empty
 * data. Some methods depend on bean state left by earlier calls: getReportColumnDetails reads the
 * metric id, report type and display XML stored by getReportDetails, and getReportColumnDefaults
 * indexes the arrays stored by getMetricColumnDetails using the column sequences stored by
 * getReportColumnDetails.
 */
package com.fendatix.systemi.client.servlet.helper;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.Reportswizard;
import com.fendatix.systemi.client.util.ArrayUtils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class fetches the data for the Reportswizard from the database tables.
 */
public class ReportswizardDataAccess
{

  /**
   * Source tag passed to most Logger calls in this class; a few calls pass the literal class name
   * instead.
   */
  private static final String CLASS_ID = "ReportswizardDataAccess" ;
  /**
   * This function gets the metric column names and type associated with
   * the associative metric
   */
  public static void getMetricColumnDetails( Connection conn, int metricId,
                                      ReportswizardBean bean ) 
  {
    // Initialization
    Statement stmtCnames         = null;
    // The statement and result set are declared outside the try so the finally block can close
    // them even when the query fails part way.
    ResultSet rsCnames           = null;

    // These three lists are filled in lock-step from the same row, so position i in each one
    // describes the same metric column.
    ArrayList columnNames        = new ArrayList();
    ArrayList columnSequence           = new ArrayList();
    ArrayList columnTypeList     = new ArrayList();
    // The metric id is concatenated into the SQL text. Because rows come back ordered by
    // column_sequence, the resulting arrays are sorted by sequence.
    String queryString  =
      new StringBuffer().append("select column_sequence, column_type, user_column_name")
                        .append(" from si_metric_columns where metric_id=").append( metricId)
                        .append(" order by column_sequence")
                        .toString();
    // Logs the full query text at debug level before it runs.
    Logger.debug( CLASS_ID,
                  new StringBuffer().append( "-lookupMetricColNames-  query string... ")
                    .append( queryString)
                    .toString(),
                  null) ;
    // If the query fails, the lists keep whatever rows were read before the error, and the bean
    // still receives arrays built from them, which may be empty.
    try 
    {
        /**
        * Getting the column_sequence, column_type and user_column_name of a metric from si_metric_columns.
        * The column details are stored in three different arraylists in an ordered fashion.
        **/
        stmtCnames = conn.createStatement() ;
        rsCnames = stmtCnames.executeQuery( queryString) ;
        while( rsCnames.next() ) 
        {
            // The raw ArrayList holds objects, so each int is boxed here and unboxed again when
            // the arrays are built below.
            columnSequence.add( new Integer( rsCnames.getInt("column_sequence"))) ;
            columnTypeList.add( new Integer( rsCnames.getInt("column_type"))) ;
            columnNames.add( rsCnames.getString("user_column_name")) ;
        }
    }
    catch (SQLException ex) 
    {
      // The exception is logged and not rethrown, so callers cannot tell an empty metric from a
      // failed read.
      Logger.error("ReportswizardDataAccess", "SQL Excepiton while getting infolet column names", ex) ;
    }
    finally
    {
      // Closing happens in finally so the cursor and statement are released on both success and
      // failure.
      SQLHelper.closeResultSet( rsCnames) ;
      SQLHelper.closeStatement( stmtCnames) ;
    }

    /* Converting the arraylists to arrays to send to be bean      */
    String[] metricColumnNames  = (String[])columnNames.toArray(new String[columnNames.size()]) ;
    // Unboxes the column types into a primitive array for the bean.
    int[] metricColumnType = new int[columnTypeList.size()];
    for(int i=0; i<columnTypeList.size(); i++) {
        metricColumnType[i] = ((Integer)columnTypeList.get(i)).intValue();   
    }
    // Unboxes the column sequences in the same way so the bean gets parallel primitive arrays.
    int[] columnSeqArr = new int[columnSequence.size()];
    for(int i=0; i<columnTypeList.size(); i++) {
        columnSeqArr[i]= ((Integer)columnSequence.get(i)).intValue();
    }

    // The three arrays share indices. For example, with stored sequences 1, 2, 3, index 0 holds
    // the name and type of sequence 1; getReportColumnDefaults depends on this when it reads index
    // seq-1.
    bean.setMetricColumnNameArr( metricColumnNames )      ;
    bean.setMetricColumnSeqArr( columnSeqArr) ;
    bean.setMetricColumnTypeArr( metricColumnType ) ;
  }

  /** This function gets the reports associated filters **/
  public static void getReportFilters( Connection conn, int reportId,
                                       ReportswizardBean bean )
  {
    // Initializing
    PreparedStatement pstmtReportFilters = null;
    // Both queries below reuse this statement and result-set pair; the first pair is closed in its
    // own finally block before the variables are reassigned.
    ResultSet rsReportFilters            = null;

    // Collects ReportFilter objects for the report; the second query attaches parameters to them.
    List reportFiltersList  = new ArrayList();
    List reportParameters   = new ArrayList();
    // Selects filters that belong to the report and are not also defined as metric filters, so
    // only filters specific to the report appear here. Filters shared with the metric are handled
    // by getInfoletFilters.
    String queryString   = "select filter_id, filter_name, expression from si_report_filters srf  " +
                           "where srf.report_id = ? " +
                           " and not exists (select 'x' from si_metric_filters smf " +
                                           "where srf.filter_id = smf.filter_id)";
    try
    {
        // The report id is bound as a parameter instead of being concatenated into the SQL.
        pstmtReportFilters = conn.prepareStatement( queryString ) ;
        pstmtReportFilters.setInt( 1, reportId ) ;
        rsReportFilters = pstmtReportFilters.executeQuery() ;
        while( rsReportFilters.next() )
        {
            // Each report-only filter starts with type 1 and is not marked deleted;
            // getInfoletFilters assigns types 2 and 3 only to metric filters.
            ReportFilter apf = new ReportFilter() ;
            apf.setType( 1 ) ;

            apf.setId( rsReportFilters.getInt( "filter_id" )) ;
            apf.setName( rsReportFilters.getString( "filter_name" )) ;
            apf.setExpression( rsReportFilters.getString( "expression" )) ;
            apf.setDeleted( false ) ;

            reportFiltersList.add( apf ) ;
        }
    }
    catch( SQLException ex )
    {
        Logger.error( "ReportswizardDataAccess", "SQL Excepiton while getting report filters", ex) ;
    }
    finally
    {
        // Released before the second query reuses these variables.
        SQLHelper.closeResultSet( rsReportFilters ) ;
        SQLHelper.closeStatement( pstmtReportFilters ) ;
    }
    
    // Getting parameters for the report filters
    queryString = " SELECT fp.filter_id FILTER_ID, parameter_name, parameter_seq," +
            " parameter_type,  parameter_desc, parameter_mandatory," +
            " default_value, " +
            " (SELECT metric_name FROM SI_METRICS_T WHERE metric_id=fp.source_metric_id)" +
            " SOURCE_METRIC_NAME, "+
            " (SELECT user_column_name FROM SI_METRIC_COLUMNS WHERE" +
            " metric_id=fp.source_metric_id " +
            " AND " +
            " fp.source_metric_seq = column_sequence) SOURCE_METRIC_COLUMN," +
            " drop_down, " +
            " (SELECT user_column_name FROM SI_METRIC_COLUMNS WHERE" +
            " metric_id = fp.source_metric_id" +
            " AND " +
            " fp.SOURCE_DISPLAY_SEQ = column_sequence)" +
            "SOURCE_DISPLAY_COLUMN " +
            " FROM SI_FILTER_PARAMETERS fp, SI_REPORT_FILTERS srf " +
            " WHERE srf.report_id = ? " +
            " AND srf.filter_id = fp.filter_id " +
            " AND NOT EXISTS" +
            " (SELECT 'x' FROM si_metric_filters smf " +
            " WHERE srf.filter_id = smf.filter_id)";
    try
    {
        // Runs even if the first query failed, in which case reportFiltersList may be empty when
        // parameters are added.
        pstmtReportFilters = conn.prepareStatement( queryString ) ;
        pstmtReportFilters.setInt( 1, reportId );
        rsReportFilters = pstmtReportFilters.executeQuery() ;
        while(rsReportFilters.next())
        {
            ReportFilterParameter afParam = new ReportFilterParameter();
            
            // Copies the parameter's descriptive fields straight from the row.
            afParam.setName(rsReportFilters.getString("parameter_name"));
            afParam.setDescripton(rsReportFilters.getString("parameter_desc"));
            afParam.setSeq(rsReportFilters.getInt("parameter_seq"));
            afParam.setType(rsReportFilters.getInt("parameter_type"));
            // Mandatory only when the stored value is exactly "Y"; a null or any other value gives
            // false.
            afParam.setMandatory("Y".equals(rsReportFilters.getString("parameter_mandatory")));
            afParam.setValue(rsReportFilters.getString("default_value"));

            // The subquery aliases from the query above are read by name, so renaming an alias
            // there means changing it here too.
            afParam.setSourceInfolet(rsReportFilters.getString("SOURCE_METRIC_NAME"));
            afParam.setSourceDisplay(rsReportFilters.getString("SOURCE_DISPLAY_COLUMN"));
            afParam.setSourceMetric(rsReportFilters.getString("SOURCE_METRIC_COLUMN"));
            afParam.setDisplayType(rsReportFilters.getInt("drop_down"));

            // Passes the parameter with its FILTER_ID and the list built by the first query to
            // ReportFilter.addParameter, so the first query must have filled the list before this
            // point.
            ReportFilter.addParameter(rsReportFilters.getInt("FILTER_ID"),afParam,reportFiltersList);
        }

    }
    catch( SQLException ex )
    {
        Logger.error( "ReportswizardDataAccess", "SQL Excepiton while getting report filters", ex) ;
    }
    finally
    {
        SQLHelper.closeResultSet( rsReportFilters ) ;
        SQLHelper.closeStatement( pstmtReportFilters ) ;
    }
    // The list is stored whether or not either query succeeded.
    bean.setReportFiltersList( reportFiltersList ) ;
  } // getReportFilters


/**
 * Gets the details of the output sections for a given report.
 * @param conn
 * @param reportId
 * @param bean
 */
public static void getReportOutputSections(Connection conn, int reportId, ReportswizardBean bean)
{
    // Stored sections are used when at least one exists; a null or empty result falls back to the
    // two default sections.
    try
    {
        // ReportOutputSection does the database read here; this method neither opens nor closes
        // any statements itself.
        List outputSections = ReportOutputSection.getOutputSectionsList(conn, reportId);
        if(outputSections != null && outputSections.size() > 0) bean.setOutputSectionsList(outputSections);
        else bean.setOutputSectionsList(getDefaultOutputSections());
    }
    catch (SQLException e)
    {
        // On SQLException the bean's output sections are left unset, and only a message is logged,
        // without the exception.
        Logger.error(CLASS_ID, "An exception happened while reading output sections", null);
    }
}

/**
* Builds the default output sections list. These are used if the report has no stored output sections.
* @return list with the two default output sections
*/
    public static List getDefaultOutputSections()
    {
        // Builds a new list on every call, so callers can change it without affecting later calls.
        List defaultOutputSections = new ArrayList(2);
        // Both sections share a leading 0. The second argument is 1 for the grand-totals section
        // and 2 for the sub-totals section.
        ReportOutputSection grandTotals = new ReportOutputSection(0, 1, "Y", "Y", "Y", "Y", "Y");
        // Differs from the grand-totals section only in the third flag, which is "N" here.
        ReportOutputSection subTotals = new ReportOutputSection(0, 2, "Y", "Y", "N", "Y", "Y");
        defaultOutputSections.add(grandTotals);
        defaultOutputSections.add(subTotals);
        return defaultOutputSections;
    }

    /**
   * This function gets the filter associated with the metric on which the
   * report is being build and parameter details of every filter
   */
  public static void getInfoletFilters( Connection conn, int reportId, 
          int metricId, ReportswizardBean bean) 
  {
    // Initializing
    PreparedStatement stmtMetricFilters = null ;
    // The mandatory and non-mandatory metric filters are collected into separate lists, and both
    // lists are handed to the bean.
    ResultSet rsMetricFilters           = null ;
    // Chosen below according to whether a saved report exists.
    String queryString   = null ;
    List infoletFilters = new ArrayList() ;
    List infoletMandatoryFilters = new ArrayList() ;
    // Reused for each row read from the result set.
    ReportFilter rf = null ;

    /// Do filters need to be fetched based on the report or metric id?
    if( reportId == -1 )
    {
        // A report id of -1 means no saved report exists yet, so every filter of the metric is
        // returned with 'N' in the fifth column, marking it not used by a report.
        queryString   = "select filter_id, filter_name, expression, mandatory_flag, " +
                        "'N' from si_metric_filters where metric_id = ?" ;
    }
    else
    {
        // For a saved report, the first half returns metric filters the report does not use (flag
        // 'N'), and the second half returns metric filters the report does use (flag 'Y',
        // mandatory forced to 0). Example: metric filters 10, 11 and 12 with the report using 11
        // gives 10 'N', 12 'N' and 11 'Y'.
        queryString   = "select filter_id, filter_name, expression, mandatory_flag, " +
                        "'N' FROM si_metric_filters smf " +
                        "WHERE smf.metric_id = ? " +
                        "AND NOT EXISTS (SELECT 'x' FROM si_report_filters srf " +
                                        "WHERE srf.filter_id = smf.filter_id " +
                                        "AND srf.report_id = ?) " +
                        "UNION " +
                        "select filter_id, filter_name, expression, 0 mandatory_flag, " +
                        "'Y' from si_report_filters srf " +
                        "where srf.report_id = ? " +
                        "AND exists (select 'x' FROM si_metric_filters smf " +
                                   "where srf.filter_id = smf.filter_id)" ;
    }
    // Logs the chosen query text before it is prepared.
    Logger.debug( CLASS_ID, new StringBuffer()
                                        .append("quer...for metric filters...")
                                        .append(queryString)
                                        .toString(), 
                    null);
    // Getting info from SI_METRIC_FILTERS for report creation
    try
    {
        stmtMetricFilters = conn.prepareStatement( queryString ) ;
        // The number of bound values must match the placeholders: one for the query without a
        // report, three for the union query (metric id, then report id twice).
        if( reportId == -1 )
        {
            stmtMetricFilters.setInt( 1, metricId ) ;
        }
        else
        {
            stmtMetricFilters.setInt( 1, metricId ) ;
            stmtMetricFilters.setInt( 2, reportId ) ;
            stmtMetricFilters.setInt( 3, reportId ) ;
        }

        // Each row becomes one ReportFilter, which is sorted into the mandatory list or the
        // ordinary list below.
        rsMetricFilters = stmtMetricFilters.executeQuery() ;
        while( rsMetricFilters.next() )
        {
            rf = new ReportFilter() ;
            // The type starts at 1 and may change below: mandatory_flag 1 gives type 3, otherwise
            // a deleted filter gives type 2, and a filter the report uses stays at type 1.
            rf.setType( 1 ) ;

            rf.setId( rsMetricFilters.getInt( "filter_id" )) ;
            rf.setName( rsMetricFilters.getString( "filter_name" )) ;
            rf.setExpression( rsMetricFilters.getString( "expression" )) ;
            // 5th column is "Y" for filters used by the report; all others are marked deleted
            rf.setDeleted( ! "Y".equals( rsMetricFilters.getString( 5 ))) ;

            // getInt returns 0 for a SQL NULL, so a null mandatory_flag is treated as not
            // mandatory. Filters the report already uses always have 0 here and so always go to
            // the ordinary list.
            if( rsMetricFilters.getInt( "mandatory_flag" ) == 1 )
            {
                rf.setType( 3 ) ;
                if( infoletMandatoryFilters == null ) infoletMandatoryFilters = new ArrayList() ;
                infoletMandatoryFilters.add( rf ) ;
            }
            else
            {
                // In the ordinary list, filters flagged 'N' get type 2; with reportId -1 every
                // non-mandatory filter ends up deleted with type 2.
                if( rf.isDeleted()) rf.setType( 2 ) ;
                if( infoletFilters == null ) infoletFilters = new ArrayList() ;
                infoletFilters.add( rf ) ;
            }
        }
    }
    catch( SQLException ex )
    {
        Logger.error( "ReportswizardDataAccess", "SQL Excepiton while getting infolet filters", ex) ;
    }
    catch( Exception ex )
    {
        // Any other runtime failure while reading rows is logged as well; the rows collected so
        // far are still passed to the bean.
        Logger.error( "ReportswizardDataAccess", "Excepiton while getting infolet filters", ex) ;
    }
    finally
    {
        SQLHelper.closeResultSet( rsMetricFilters ) ;
        SQLHelper.closeStatement( stmtMetricFilters ) ;
    }

    // Both lists are stored even when they are empty.
    bean.setInfoletFiltersList( infoletFilters ) ;
    bean.setMandatoryFiltersList( infoletMandatoryFilters ) ;
  }


  /**
   * Loads deefault column params when "Design Report" screen is opened from "Customize Report"
   */
  public static void getReportColumnDefaults(ReportswizardBean bean)
  {

    // Fills only those display arrays that are still null, so settings already loaded from saved
    // report columns are kept. seq must be non-null, because its length sizes every default array.
    int[] seq = bean.getColumnSeqArr();
            int[] metrColType = bean.getMetricColumnTypeArr();
            String[] metrColName = bean.getMetricColumnNameArr();
    String[] label = bean.getColLabelArr();
    int[] size = bean.getColSizeArr();
    int[] align = bean.getColAlignArr();
    String[] mask = bean.getDisplayFormatArr();
          String[] urlLabel = bean.getUrlLabelsArr();

            // Maps each selected column to its metric column name. The expression seq[i]-1 turns
            // sequence 1 into index 0, so this relies on getMetricColumnDetails having stored
            // sequence k at index k-1.
            String[] columnNames = new String[seq.length];
            for(int i=0; i<seq.length; i++) {
                columnNames[i] = metrColName[seq[i]-1];
            }

            // Setting default values is not an optimal way
    if (label == null)
            {
                // The default label of each column is its metric user column name.
                label= new String[seq.length];
                for(int i=0; i<seq.length; i++) {
                    label[i] = columnNames[i];
                }
            }
    if (size == null)
            {
                // Default width comes from the metric column type; for example, a column of type 3
                // gets 10 and type 2 gets 20.
                size = new int[seq.length];
                for(int i=0; i<seq.length; i++) {
                    // Defalult column size depends on column type from metric definition
                  size[i] = getDefaultColSize(metrColType[seq[i]-1]);
                }
            }
    if (align == null)
            {
                // Default alignment also comes from the type: type 3 gives 3 and every other type
                // gives 1.
                align = new int[seq.length];
                for(int i=0; i<seq.length; i++) {
                    // Default column alignment depends on column type from metric definition
                  align[i] = getDefaultAlign(metrColType[seq[i]-1]);
                }
            }
    if (mask == null)
            {
                // Format masks and URL labels are defaulted together, and only when the mask array
                // is missing; if masks exist, the URL labels from the bean are kept as they are.
                mask = new String[seq.length];
                urlLabel = new String[seq.length];
                for(int i=0; i<seq.length; i++) {
                  mask[i] = "0";
                  urlLabel[i] = "";
                }
            }
            // All five arrays are written back, including the ones that were already set and were
            // not changed.
            bean.setColLabelArr(label);
            bean.setColAlignArr(align);
            bean.setColSizeArr(size);
            bean.setDisplayFormatArr(mask);
            bean.setUrlLabelsArr(urlLabel);
  }

  /** Returns default column size depends on the column type **/
    public static int getDefaultColSize(int colType)
  {
        // Types 1, 4 and any unlisted type give 40; type 2 gives 20 and type 3 gives 10.
        int colSize = 0;
        switch (colType) {
            case 1:   colSize = 40; break;
            case 2:   colSize = 20; break;
            case 3:   colSize = 10; break;
            case 4:   colSize = 40; break;
            default: colSize = 40; break;
        }
        return colSize;
  }
    
    /**
     * Returns the default column alignment for the column type.
     * @param colType - metric column type
     * @return alignment code for the column
     */
    public static int getDefaultAlign(int colType)
    {
        // Only type 3 gets alignment 3; types 1, 2, 4 and any other value get 1.
        int colAlign = 0;
        switch (colType) {
            case 1:   colAlign = 1; break;
            case 2:   colAlign = 1; break;
            case 3:   colAlign = 3; break;
            case 4:   colAlign = 1; break;
            default: colAlign = 1; break;
        }
        return colAlign;
    }

    /**
     * This method gets data from si_user_reports_v and sets it into the bean.
     * It also keeps the xml containing the display properties, which is later
     * used for the total labels
     * @param conn
     * @param reportId
     * @param userId
     * @param bean
     */
    public static void getReportDetails( Connection conn, int reportId, 
                    int userId, ReportswizardBean bean) 
    {
        // Reads one report's saved settings for a given user and copies them into the bean.
        Statement stmtReportData      = null;
        ResultSet rsReportData        = null;
        String queryString    = null;
        // Both ids are concatenated into the SQL text; the view row must match the report and the
        // user.
        queryString = "select * from si_user_reports_v where report_id = " +
                      reportId + " and user_id = " + userId;
        Logger.debug( CLASS_ID, "Reports data query :" + queryString, null );
        try
        {
            stmtReportData = conn.createStatement() ;
            rsReportData = stmtReportData.executeQuery( queryString) ;
            // Each row overwrites the bean fields, so if several rows match the last one wins, and
            // if none match the bean is left unchanged.
            while( rsReportData.next())
            {
                bean.setReportName( rsReportData.getString( "REPORT_NAME")) ;
                bean.setReportTitle( rsReportData.getString( "REPORT_TITLE")) ;
                bean.setReportDesc( rsReportData.getString( "REPORT_DESCRIPTION")) ;
                bean.setMetricId( rsReportData.getInt( "METRIC_ID")) ;
                bean.setMetricName( rsReportData.getString( "METRIC_NAME")) ;
                bean.setShared( rsReportData.getInt("SHARED_FLAG") == 1) ;
                bean.setStartDate( rsReportData.getTimestamp( "START_DATE")) ;
                bean.setEndDate( rsReportData.getTimestamp( "END_DATE")) ;
                bean.setTemplateName( rsReportData.getString( "TEMPLATE_NAME")) ;

	        //Defaulting records per page
		      rsReportData.getInt("RECORDS_PER_PAGE");
          // wasNull must be checked right after getInt, which returns 0 for NULL. A NULL setting
          // becomes 20 records per page, while a stored 0 stays 0.
          int recordsPerPage = rsReportData.getInt("RECORDS_PER_PAGE");
		      if (rsReportData.wasNull())
		      {
            recordsPerPage = 20;
          }
          bean.setRecordsPerPage( recordsPerPage );

					// A NULL report type is derived from CROSS_TAB: "Y" gives 2 and anything else
					// gives 1. getReportColumnDetails later treats type 2 as cross-tab.
					int reportType = rsReportData.getInt( "REPORT_TYPE" );
          if ( rsReportData.wasNull())
          {
            if( "Y".equals( rsReportData.getString( "CROSS_TAB" )))
            {
                reportType = 2;
            }
            else
            {
                reportType = 1;
            }
          }
          bean.setReportType( reportType );

          // Upper bound passed to SQLHelper.putCLOBInString when reading the display XML. A
          // missing property or one that is not an int falls back to 4194304, which is 4 × 1024 ×
          // 1024.
          String clobSize = Controller.getProperties().getProperty("MAX_CLOB_SIZE") ;
          long size = 0L;
          if (clobSize != null)
          {
            try
            {
              size = Integer.parseInt(clobSize);
            }
            catch (NumberFormatException ne)
            {
              size = 4194304L;
            }
          }
          else
          {
            size = 4194304L ;
          }
					// Kept in the bean for readDisplayPropsFromXml, so getReportDetails has to run before
					// getReportColumnDetails; a NULL column yields whatever putCLOBInString returns for it.
					bean.setTotalsLabelXml( SQLHelper.putCLOBInString( rsReportData.getClob( "DISPLAY_PROPERTIES_XML" ), size )) ;


            }
        }
        catch( SQLException ex )
        {
            // Fields set from rows read before the failure remain in the bean.
            Logger.error( "ReportswizardDataAccess", "SQL Excepiton while getting report data", ex) ;
        }
        finally
        {
            SQLHelper.closeResultSet( rsReportData) ;
            SQLHelper.closeStatement( stmtReportData) ;
        }
    }

  /**
   * This method allocates memory to all the report column parameter arrays.
   * These arrays are used in the Select Columns/Design Report screen. Bean
   * related work is also handled here.
   *
   * @param conn
   * @param reportId
   * @param bean
   */
  public static void getReportColumnDetails( Connection conn,
                                             int reportId,
                                             ReportswizardBean bean)
  {

        // Allocating memory to the column parameters arrays

        // Executing a query twice to get the column paramaters

        Statement stmt = null;
        // Works in two passes: the first query only counts the matching rows so the arrays can be
        // sized, and the second runs the same SQL again to fill them.
        ResultSet rs = null;

        String queryString = null;
    int columnCnt = 0;

    // Only columns with a non-zero SORT_ORDER and a positive size are read, ordered by SORT_ORDER
    // and then by the column and row field sequences. The metric id comes from the bean, so
    // getReportDetails must have run first.
    queryString = "Select * from si_report_columns where report_id = " +
        reportId + " and metric_id = " + bean.getMetricId() +
        " and sort_order != 0 and column_size > 0 " +
        " order by SORT_ORDER, COLUMN_FIELD_SEQUENCE, ROW_FIELD_SEQUENCE";
    Logger.debug(CLASS_ID, "Reports columns query :" + queryString, null);

    try
    {
      // The first pass only needs a row count; a scroll-insensitive, read-only result set is
      // requested for SQLHelper.getRecordCount.
      stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                                  ResultSet.CONCUR_READ_ONLY);
      rs = stmt.executeQuery(queryString);

      // If this pass fails, columnCnt stays 0, every array below is empty, and no grouping, totals
      // or sort arrays are built.
      columnCnt = SQLHelper.getRecordCount(rs);

    }
    catch(SQLException sqe)
    {
      Logger.error(CLASS_ID, "SQL Excepiton while getting column count", sqe);
    }
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }

    Logger.debug(CLASS_ID, "Columns in report :" + columnCnt, null);

    // Every array has one slot per report column, and the second pass fills them at the same
    // index, so index i in every array describes the same column.
    int[] columnSeqArr = new int[columnCnt];
    int[] columnMeaning = new int[columnCnt];
    String[] columnLabel = new String[columnCnt];
    int[] columnSize = new int[columnCnt];
    int[] alignment = new int[columnCnt];
    String[] formatMask = new String[columnCnt];
    String[] urlLabel = new String[columnCnt];
    // Array contains the sort sequences of the columns
    int[] sortOrder = new int[columnCnt];
    int[] descending = new int[columnCnt];
    int[] groupBy = new int[columnCnt];
    int[] groupType = new int[columnCnt];

    boolean[] summationFlag = new boolean[columnCnt];
    boolean[] avgFlag = new boolean[columnCnt];
    boolean[] aggrAvgFlag = new boolean[columnCnt];
    boolean[] aggrMaxFlag = new boolean[columnCnt];
    boolean[] aggrMinFlag = new boolean[columnCnt];

    // The second pass opens a default forward-only statement, because it only reads the rows in
    // order.
    try
    {
      stmt = conn.createStatement();
      rs = stmt.executeQuery(queryString);

      int count = 0;
      while (rs.next())
      {
        // The count variable is the slot for the current row, matching the row order of the first
        // pass.
        columnSeqArr[count] = rs.getInt("COLUMN_SEQUENCE");
        columnLabel[count] = rs.getString("COLUMN_LABEL");
        columnSize[count] = rs.getInt("COLUMN_SIZE");
        alignment[count] = rs.getInt("ALIGNMENT");
        formatMask[count] = rs.getString("FORMAT_MASK");
        urlLabel[count] = rs.getString("URL_LABEL");
        // SORT_ORDER is stored as the column's meaning; the cross-tab step below treats the value
        // 3 as a pivot column. DATA_SORT_ORDER is the separate page sort position.
        columnMeaning[count] = rs.getInt("SORT_ORDER");
        sortOrder[count] = rs.getInt("DATA_SORT_ORDER");
        descending[count] = rs.getInt("DESCENDING");
        groupBy[count] = rs.getInt("GROUP_BY");
        groupType[count] = rs.getInt("GROUP_TYPE");

        // Each aggregate flag is true only for the exact value "Y".
        summationFlag[count] = "Y".equals(rs.getString("SUMMATION_FLAG"));
        avgFlag[count] = "Y".equals(rs.getString("AVG_FLAG"));
        aggrAvgFlag[count] = "Y".equals(rs.getString("AGGR_AVG_FLAG"));
        aggrMaxFlag[count] = "Y".equals(rs.getString("AGGR_MAX_FLAG"));
        aggrMinFlag[count] = "Y".equals(rs.getString("AGGR_MIN_FLAG"));

        count++;
      }
    }

    catch(SQLException sqe)
    {
      Logger.error(CLASS_ID, "SQL Excepiton while getting report data", sqe);
    }
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
      }

    // The column arrays are stored even if the second pass failed; slots that were never filled
    // keep 0 or null.
    bean.setColumnSeqArr(columnSeqArr);
    bean.setColLabelArr(columnLabel);
    bean.setColSizeArr(columnSize);
    bean.setColAlignArr(alignment);
    bean.setDisplayFormatArr(formatMask);
    bean.setUrlLabelsArr(urlLabel);
    bean.setColumnMeaningArr(columnMeaning);

    // Preparing arrays with grouped by columns and their types
    int pivotCount = 0;
    for(int i=0; i<groupBy.length; i++) {
        if (groupBy[i] >0) pivotCount++;
    }

    int[] pivotSeqArr = null;
    int[] pivotArr = null;
    int[] pivotTypeArr = null;
    // Array contains the sort directions of the grouped columns
    int[] pivotDescArr = null;

    if (pivotCount > 0) {

      pivotSeqArr = new int[pivotCount];
      pivotArr = new int[pivotCount];
      pivotTypeArr = new int[pivotCount];
      pivotDescArr = new int[pivotCount];

      int count = 0;
      // The outer loop walks group levels 1 to pivotCount and the inner loop scans the columns, so
      // the pivot arrays come out in level order. Example: groupBy {0, 2, 1} gives pivotCount 2;
      // level 1 picks index 2 and level 2 picks index 1.
      for(int i=1; i<=pivotCount; i++){
        for(int j=0; j<groupBy.length; j++) {
          if (groupBy[j] == i) {
            pivotSeqArr[count] = columnSeqArr[j];
            pivotArr[count] = groupBy[j];
            pivotTypeArr[count] = groupType[j];
            pivotDescArr[count] = descending[j];
          count++;
          }
        } // cycle on groupBy
      } // cycle on levels

      // pivotDescArr is not stored here; it is only passed to realignSortWithGroup below.
      bean.setGroupBySeqArr(pivotSeqArr);
      bean.setGroupByLevelArr(pivotArr);
      bean.setGroupTypeArr(pivotTypeArr);
    }

    // Preparing arrays with summation columns and their types
    int[] summationSeqArr = null;
    int[] summationTypeArr = null;

    // The totals arrays get one slot for each true flag across the five flag arrays, so
    // addAggrFuncs can never write past their end.
    int sumFuncCnt = ArrayUtils.getTrueCount(summationFlag) +
                    ArrayUtils.getTrueCount(avgFlag)     +
                    ArrayUtils.getTrueCount(aggrAvgFlag) +
                    ArrayUtils.getTrueCount(aggrMaxFlag) +
                    ArrayUtils.getTrueCount(aggrMinFlag);
    if(sumFuncCnt > 0 ) {

      summationSeqArr = new int[sumFuncCnt];
      summationTypeArr = new int[sumFuncCnt];
      int count = 0;
      // For each column the function codes are appended in the order 1 avg, 2 sum, 3 aggregate
      // avg, 4 max, 5 min. Example: column sequence 4 with the sum and max flags set adds (4, 2)
      // and then (4, 4).
      for(int i=0; i<columnCnt; i++) {
        count = addAggrFuncs(columnSeqArr[i], avgFlag[i],     summationSeqArr, summationTypeArr, count, 1);
        count = addAggrFuncs(columnSeqArr[i], summationFlag[i],   summationSeqArr, summationTypeArr, count, 2);
        count = addAggrFuncs(columnSeqArr[i], aggrAvgFlag[i], summationSeqArr, summationTypeArr, count, 3);
        count = addAggrFuncs(columnSeqArr[i], aggrMaxFlag[i], summationSeqArr, summationTypeArr, count, 4);
        count = addAggrFuncs(columnSeqArr[i], aggrMinFlag[i], summationSeqArr, summationTypeArr, count, 5);
      }
      bean.setColumnTotalsSeqArr(summationSeqArr);
      bean.setColumnTotalsFuncArr(summationTypeArr);
      // Total labels are read only when at least one total exists; they come from the XML that
      // getReportDetails stored in the bean.
      readDisplayPropsFromXml( bean);
    }

    // Preparing arrays with columns on which sorted on the page
        int sortCount =0;
    // Columns with a positive DATA_SORT_ORDER are the ones sorted on the page.
    for(int i=0; i<sortOrder.length; i++) {
        if (sortOrder[i] > 0) sortCount++;
    }

    if (sortCount > 0) {
        // Sorting array with columns and their sort order in order to check last N columns
        int[] sortOrder1 = sortOrder.clone();
        Arrays.sort( sortOrder1);
      int[] sortedColSeq = new int[sortCount];
      int[] sortDirection = new int[sortCount];
      // After the ascending sort, the zeros come first and the positive sort positions fill the
      // last sortCount slots. Example: {0, 2, 1} sorts to {0, 1, 2}, startIdx is 1, position 1
      // maps to column index 2 and position 2 maps to column index 1.
      int startIdx = sortOrder1.length - sortCount;

      for(int i=0; i<sortCount; i++) {
            // ArrayUtils.indexOf maps each sort position back to its index in the unsorted array,
            // so sortedColSeq and sortDirection end up in sort-position order.
            int jj = ArrayUtils.indexOf(sortOrder, sortOrder1[startIdx+i]);
        sortedColSeq[i] = columnSeqArr[jj];
        // Putting if column is sorted desc or asc
            sortDirection[i] = descending[jj];
      }
      // Putting the column to sort on the page (in order)
      bean.setColumnSortArr(sortedColSeq);
      // Putting direction for sorting columns (in drder)
      bean.setColumnSortDirArr(sortDirection);
    }
    // Realignment runs only when at least one group-by column exists.
    if( pivotSeqArr != null )
        // Realigning Sort columns with the Group By columns for a clean look
            bean.realignSortWithGroup( pivotSeqArr, pivotDescArr);

        // For cross tab reports the sort directions are taken from the non pivot columns
        if( bean.getReportType() == 2 ) {
            // Getting only non pivoted columns for sort direction purpose
            int colCnt = 0;
            // For cross-tab reports, the sort directions are rebuilt from the columns whose
            // meaning is not 3; this replaces the direction array set above.
            for(int i=0; i<columnMeaning.length; i++) {
              if (columnMeaning[i] != 3)
                  colCnt ++ ;
            }
            // Sized to the number of columns that are not pivot columns.
            int[] descendingCt = new int[colCnt];
            for(int i=0; i<columnMeaning.length; i++) {
              if (columnMeaning[i] != 3)
                        descendingCt[i] = descending[i] ;
            }
            // Overwrites the sort direction array stored earlier in this method.
            bean.setColumnSortDirArr( descendingCt );
        }
    }


  /**
   *Reads the total labels from the report column, this xml
   *has been fetched from db in getReportDetails
   *@param bean bean holding the column totals sequence and function arrays
   */

  public static void readDisplayPropsFromXml(ReportswizardBean bean)
  {

          // The parser is taken from Controller.getSaxParser before the method checks whether
          // there is any XML to parse.
          SAXParser parser = Controller.getSaxParser(false, true);

          final int[] columnTotalsSeqArr = bean.getColumnTotalsSeqArr();
          final String totalsLabelXml = bean.getTotalsLabelXml();



         // With no XML, or with no totals sequence, the labels are cleared and populateTotalLabels
         // is called with nulls. That call then gives every total its default function name, or
         // leaves the labels null when the bean has no totals arrays.
         if(totalsLabelXml==null||totalsLabelXml.length()<=0
                 ||columnTotalsSeqArr==null)
         {
                 bean.setColumnTotalsLabelArr(null);
                 populateTotalLabels(bean, null, null, null);
         }
         else
         {
           try
           {

                  // Every aggr-function entry in the XML is collected, however many totals the
                  // bean has, and populateTotalLabels skips null labels.
                  final List colSeqListFromXml = new ArrayList();
                  // Three parallel lists, filled together for each aggr-function element, so
                  // position i in each one describes the same XML entry.
                  final List totalFuncListFromXml = new ArrayList();
                  final List totalLabelListFromXml = new ArrayList();

                  // A SAX handler over element names: report opens the scope, column records its
                  // sequence attribute, and each aggr-function inside records its function
                  // sequence, its label and the current column sequence. Example: a column with
                  // sequence 4 holding an aggr-function with sequence 2 and label Total yields the
                  // entry (4, 2, "Total").
                  HandlerBase handler =  new HandlerBase()
                  {
                      boolean inReport = false;
                      boolean inColumn = false;
                      String  colSeq = "";
                      int count = 0;

                      public void startElement(String name, AttributeList attrs) throws SAXException
                      {
                         if("report".equals(name))
                         {
                            inReport = true;

                         }
                         else if("column".equals(name) && inReport == true)
                         {
                            inColumn = true;

                            colSeq=attrs.getValue("sequence");

                         }
                         else if("aggr-function".equals(name) && inReport == true && inColumn == true)
                         {
                            // A missing or non-numeric sequence attribute makes Integer.parseInt
                            // throw; the general Exception catch below then logs it, and no labels
                            // are set.
                            totalFuncListFromXml.add(new Integer(Integer.parseInt(attrs.getValue("sequence"))));

                            totalLabelListFromXml.add(attrs.getValue("label"));

                            colSeqListFromXml.add(new Integer(Integer.parseInt(colSeq)));

                            count++;

                         }
                      }

                      public void endElement(String name) throws SAXException
                      {
                          if("report".equals(name))
                          {
                              Logger.debug( CLASS_ID, "END OF ELEMENT REACHED ", null) ;
                          }

                      }

                   } ;

                   // Parses the XML string from memory; the handler fills the three lists as it
                   // goes.
                   parser.parse(new InputSource(new StringReader(totalsLabelXml)),handler);

                   // Unboxes the parsed entries into parallel arrays for the matching step.
                   final int leng = colSeqListFromXml.size();
                   final int[] colSeqArrFromXml = new int[leng];
                   final int[] totalFuncArrFromXml = new int[leng];
                   final String[] totalLabelArrFromXml = new String[leng];
                   for(int i=0; i<leng; i++) {
                       colSeqArrFromXml[i] = ((Integer)colSeqListFromXml.get(i)).intValue();
                       totalFuncArrFromXml[i] = ((Integer)totalFuncListFromXml.get(i)).intValue();
                       totalLabelArrFromXml[i] = (String)totalLabelListFromXml.get(i);
                   }

                   // Labels are matched against the bean's totals only after the whole document
                   // has been parsed.
                   populateTotalLabels(bean, colSeqArrFromXml, totalFuncArrFromXml, totalLabelArrFromXml);



           }
           catch(IOException ex)
           {
                   // Any parse failure is logged, and the bean's total labels are left as they
                   // were.
                   Logger.error( CLASS_ID, "IO at parsing", ex) ;
           }
           catch (SAXException ex)
           {
                  Logger.error( CLASS_ID, "SAX exception", ex) ;
           }
           catch(Exception ex)
           {
                  Logger.error( CLASS_ID, "Error in Reading", ex) ;
           }
         }
  }

    /**
   *Populates the column Total Label Array in the bean, if both the Sequence Array
   *and the function array are null the labels are null as well
   *@param bean
   *@param colSeqArrFromXml
   *@param totalFuncArrFromXml
   *@param totalLabelArrFromXml
   */

    public static void populateTotalLabels(ReportswizardBean bean, int[] colSeqArrFromXml,
                                    int[] totalFuncArrFromXml, String[] totalLabelArrFromXml)
    {

               // The bean's totals arrays from getReportColumnDetails decide how many labels are
               // produced, one per total.
               final int[] columnTotalsSeqArr = bean.getColumnTotalsSeqArr();
               final int[] columnTotalsFuncArr = bean.getColumnTotalsFuncArr();

               // If either totals array is null, the labels are set to null.
               if(columnTotalsSeqArr!=null && columnTotalsFuncArr!=null)
               {
                       // One label for each total, in the same order as the totals sequence array.
                       String[] totalLabelArr = new String[columnTotalsSeqArr.length];
                       // Without XML data, every total gets the default name of its function code
                       // from Reportswizard.getTotalFuncName.
                       if(colSeqArrFromXml==null || totalFuncArrFromXml==null || totalLabelArrFromXml==null)
                       {
                               for(int i=0;i<columnTotalsSeqArr.length;i++)
                               totalLabelArr[i] = Reportswizard.getTotalFuncName(columnTotalsFuncArr[i]);

                       }
                       else
                       {
                               // For each total, the first XML entry with the same column sequence
                               // and function code and a non-empty label supplies the label;
                               // otherwise the default name is used. Example: totals (4, 2) and
                               // (4, 4) with XML entry (4, 2, "Total") give "Total" and the
                               // default name for code 4.
                               for(int i=0;i<columnTotalsSeqArr.length;i++)
                               {
                                       boolean finishedWithItem = false;
                                       for(int j=0;j<colSeqArrFromXml.length;j++)
                                       {

                                               if(totalLabelArrFromXml[j]!=null &&
                                                  totalLabelArrFromXml[j].length()>0 &&
                                                  columnTotalsSeqArr[i]==colSeqArrFromXml[j] &&
                                                          columnTotalsFuncArr[i]==totalFuncArrFromXml[j])
                                               {
                                                        totalLabelArr[i] = totalLabelArrFromXml[j];
                                                        finishedWithItem = true;
                                                       break;

                                               }
                                       }
                                       if(!finishedWithItem)
                                       {
                                               totalLabelArr[i] = Reportswizard.getTotalFuncName(columnTotalsFuncArr[i]);
                                       }


                               }
                       }
                       // Stored whether the labels came from the XML or from the defaults.
                       bean.setColumnTotalsLabelArr(totalLabelArr);
               }
               else
               {
                       bean.setColumnTotalsLabelArr(null);
               }

    }

    /**
     * This method returns the arrays after adding the aggregate functions depending upon the flags
     * @param seq
     * @param flag
     * @param seqArr
     * @param funcArr
     * @param count
     * @param func
     * @return the next free position in the arrays
     */
    private static int addAggrFuncs( int seq, boolean flag, int[] seqArr, int[] funcArr, int count, int func)
    {
        // Appends the pair only when the flag is set and returns the next free slot. The caller
        // must size both arrays to the total number of true flags.
        if (flag)
        {
            funcArr[count] = func;
            seqArr[count] = seq;
            count++;
        }
        return count;
    }


    /**
     * This method gets the list of all the conditional formatting conditions for a report.
     * It also fetches the individual columns that have been assigned to color sets.
     * @param conn
     * @param reportId
     * @param bean
     */
    public static void getReportColorConds( Connection conn,int reportId, ReportswizardBean bean)
    {
        // Two results are built: every row as a column-level condition, plus the distinct
        // conditions by name.
        List colConditions = new ArrayList() ;
        List condsList = new ArrayList() ;
        Statement stmtColorConds = null ;
        ResultSet rsColorConds = null ;
        ColumnColorCondition colorCond ;
        ColorCondition cond ;
        String queryString   = null;
        // Getting condition data

        queryString = new StringBuffer()
                .append("select column_seq, condition_id, condition_name, condition, ")
                .append(" Text_color, fill_color, entire_row ")
                .append(" from  si_report_col_color_conditions where report_id =")
                .append(reportId).append(" order by condition_id")
                .toString();

        // The report id is concatenated into the SQL text. Rows are ordered by condition_id, so
        // for each name the row with the lowest id is the one kept in condsList.
        Logger.debug( CLASS_ID, "Reports color conds query :" + queryString, null) ;

        try
        {
            // A plain statement is enough because the rows are read once, in order.
            stmtColorConds = conn.createStatement() ;
            rsColorConds = stmtColorConds.executeQuery( queryString) ;

            while( rsColorConds.next())
            {
                // Each row ties one column sequence to one condition with its text and fill
                // colours.
                int column_seq = rsColorConds.getInt("COLUMN_SEQ");
                int cond_id = rsColorConds.getInt("CONDITION_ID");
                String name = rsColorConds.getString("CONDITION_NAME");
                String expr = rsColorConds.getString("CONDITION");
                int text_color = rsColorConds.getInt("TEXT_COLOR");
                int fill_color = rsColorConds.getInt("FILL_COLOR");
                // The condition applies to the whole row only when the stored value is exactly
                // "Y".
                boolean entireRow = "Y".equals(rsColorConds.getString("ENTIRE_ROW"));

                // Every row is kept as a column condition, even when its condition name repeats.
                colorCond =new ColumnColorCondition(column_seq, cond_id, name, expr, text_color, fill_color, entireRow);
                colConditions.add(colorCond);

                // Collect each distinct condition once
                if(! ColorCondition.isExists(name, condsList))
                {
                    // Distinct conditions keep only the id, name and expression; the colour values
                    // stay on the column conditions.
                    cond =new ColorCondition(cond_id, name, expr);
                    condsList.add(cond);
                }
            }
        }
        catch( SQLException sqe)
        {
            Logger.error( CLASS_ID, "SQL Excepiton while getting color conditions", sqe) ;
        }
        finally
        {
            SQLHelper.closeResultSet( rsColorConds ) ;
            SQLHelper.closeStatement( stmtColorConds ) ;
        }
        // Both lists are stored even when the query failed, in which case they hold only the rows
        // read before the error.
        bean.setColorCondsList( condsList ) ;
        bean.setColumnCondsList( colConditions ) ;
    }
} // End of class Reportswizard Data Access
