/*
 * Builds a crosstab report by splitting report columns into horizontal, vertical and data roles,
 * turning them into several grouped SQL queries over a metric view, and folding the results into a
 * header and a two-dimensional matrix. buildReportData drives everything: it validates the role
 * layout and decides whether the data column is aggregated. It then calls getReportDetailsQuery to
 * fill the query fields and runs each query through ReportsdetailsDB.lookupReportData. Next it
 * strips the trailing instance record number from every row and applies formatting. Finally
 * getCrosstabHeader and getCrosstabMatrix arrange the rows, and the widths and alignments are
 * realigned to the matrix width. The counters horiColsCount, vertColsCount, dataIndex and
 * dataColHasAggr are shared between query building and matrix building, so isDataColHasAggr must
 * run before the queries are built and the counters must be zeroed before they are rebuilt.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.ReportColumn;
import com.fendatix.systemi.interfaces.NLSHolder;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Crosstab form of the report details builder; it fills the inherited export fields (matrix,
 * header, column widths, timestamp, instance record numbers) from several grouped queries instead
 * of one flat result.
 */
public class Reportscrosstabdetails extends Reportsdetails {

  private static final String CLASS_ID = "Reportscrosstabdetails";

  /**
   * Role codes for a column, compared against the report's column order list and against
   * ReportColumn.getOrder(); hasValidCrosstabFormat requires exactly one DATA_COLUMN and at least
   * one of each other role.
   */
  public static final int HORIZANTAL_COLUMN = 1;
  public static final int VERTICAL_COLUMN = 2;
  public static final int DATA_COLUMN = 3;

  public static final String ERR_MSG_CT_INVALID_FORMAT = "ERR_MSG_CT_INVALID_FORMAT";

  /**
   * SQL filled by getReportDetailsQuery: one row per distinct horizontal key, one per vertical
   * key, the full vertical-horizontal-data detail, and, only when the data column is aggregated, a
   * single-row grand total.
   */
  protected String horizantalIndexQuery = null;
  protected String verticalIndexQuery = null;
  protected String reportDetailsQuery = null;
  protected String grandTotalQuery = null;

  /**
   * Filled while the queries are built; getReportDetailsQuery only increments the counts, so a
   * second call without zeroing them first would double them.
   */
  private int horiColsCount = 0;
  private int vertColsCount = 0;
  private int dataIndex = -1;
  /**
   * Chooses the shape of every query and of the matrix; set by isDataColHasAggr before
   * getReportDetailsQuery runs.
   */
  private boolean dataColHasAggr = false;

  /**
   * Either empty or " AND (<condition>)" with labels replaced by result columns, and appended to
   * every WHERE clause.
   */
  private String searchCond = null;

  /**
   * SELECT expression for each report column in report column order, wrapped in its aggregate
   * function where the column has one.
   */
  List colResultNames = null;

  public Reportscrosstabdetails() {
    super(2);
  }

  public int getHorizontalColsCount() {
    return this.horiColsCount;
  }

  public int getVerticalColsCount() {
    return this.vertColsCount;
  }

  public boolean isDataColHasAggr() {
    return this.dataColHasAggr;
  }

  /**
   * Builds all crosstab queries into the fields and stores the view name under METRIC_VIEW in hm.
   * Every select list puts vertical columns first, then horizontal ones, then the data column, and
   * the type lists in buildReportData and the row positions read by getCrosstabMatrix depend on
   * that order. Each query except the grand total ends with max(INSTANCE_REC_NUM).
   */
  private void getReportDetailsQuery(HashMap hm, int[] colTypes) {

    List cols = report.getColumns();

    // All three lists are built from the same column list, so index i in colResultNames, order and
    // groupCols refers to report column i, the same index used in colTypes.
    colResultNames = orderColumns(cols);

    ArrayList order = orderRows(cols, hm);

    ArrayList groupCols = groupByRows(cols);

    searchCond = (String) hm.get("SEARCH_COND");
    // A null or blank condition becomes an empty string, so the WHERE clauses get no dangling AND.
    if (searchCond != null && searchCond.trim().length() > 0) {
      searchCond = replaceLabelsWithResultColumns(searchCond, cols);
      searchCond = " AND (" + searchCond + ")";
    } else {
      searchCond = "";
    }

    // populate the string buffers
    StringBuffer selClauseAll = new StringBuffer();
    StringBuffer sbSelHori = new StringBuffer();
    StringBuffer sbSelVertData = new StringBuffer();
    StringBuffer sbSelDataAggr = new StringBuffer();
    StringBuffer sbOrderVertHori = new StringBuffer();
    StringBuffer sbOrderHori = new StringBuffer();
    StringBuffer sbOrderVert = new StringBuffer();
    StringBuffer groupByClauseAll = new StringBuffer();
    StringBuffer groupByClauseHori = new StringBuffer();
    StringBuffer groupByClauseVert = new StringBuffer();

    StringBuffer sbVertAlias = new StringBuffer();
    StringBuffer sbAliasVertCol = new StringBuffer();
    StringBuffer sbVertAliasOrder = new StringBuffer();

    // Order the columns in the crosstab query.
    // Find out all vertical columns
    for (int i = 0; i < colTypes.length; i++) {
      // Vertical columns are taken first. When the data column is not aggregated, each one also
      // gets an alias such as VERT_COL_ALIAS0 for column 0, so the outer vertical index query can
      // group and order on the inner query's output.
      if (colTypes[i] == VERTICAL_COLUMN) {
        selClauseAll.append(",").append(colResultNames.get(i));
        sbSelVertData.append(",").append(colResultNames.get(i));
        sbOrderVertHori.append(",").append(colResultNames.get(i));
        // Order values already start with a space (" " or " DESC"), so none is appended between
        // the column and its direction here.
        sbOrderVertHori.append(order.get(i));
        sbOrderVert.append(",").append(colResultNames.get(i));
        sbOrderVert.append(" ").append(order.get(i));
        groupByClauseAll.append(",").append(groupCols.get(i));
        groupByClauseVert.append(",").append(groupCols.get(i));
        vertColsCount++;
        if (!dataColHasAggr) {
          String vcName = "VERT_COL_ALIAS" + i;
          sbVertAlias.append(", ").append(vcName);
          sbAliasVertCol.append(",").append(colResultNames.get(i));
          sbAliasVertCol.append(" ").append(vcName);
          sbVertAliasOrder.append(",").append(vcName);
          sbVertAliasOrder.append(" ").append(order.get(i));
        }
      }
    }
    // find out all horizontal columns
    for (int i = 0; i < colTypes.length; i++) {
      // Horizontal columns follow the vertical ones in the combined select, GROUP BY and ORDER BY
      // lists, and also form their own horizontal index lists.
      if (colTypes[i] == HORIZANTAL_COLUMN) {
        selClauseAll.append(",").append(colResultNames.get(i));
        sbSelHori.append(",").append(colResultNames.get(i));
        sbOrderVertHori.append(",").append(colResultNames.get(i));
        sbOrderVertHori.append(order.get(i));
        sbOrderHori.append(",").append(colResultNames.get(i));
        sbOrderHori.append(" ").append(order.get(i));
        groupByClauseAll.append(",").append(groupCols.get(i));
        groupByClauseHori.append(",").append(groupCols.get(i));
        horiColsCount++;
      }
    }

    // data columns
    for (int i = 0; i < colTypes.length; i++) {
      // An aggregated data value joins the detail, horizontal and vertical select lists and stays
      // out of GROUP BY, giving per-cell, per-column and per-row totals. A plain data value is
      // only selected and grouped on in the detail query, so each distinct value becomes its own
      // detail row and several may share one cell.
      int type = colTypes[i];
      if ((type == DATA_COLUMN) && dataColHasAggr) {
        selClauseAll.append(",").append(colResultNames.get(i));
        sbSelVertData.append(",").append(colResultNames.get(i));
        sbSelHori.append(",").append(colResultNames.get(i));
        sbSelDataAggr.append(",").append(colResultNames.get(i));
        // dataIndex keeps the data column's position in the report column list, and
        // getCrosstabMatrix later reads each detail row at that position.
        dataIndex = i;
      } else if ((type == DATA_COLUMN) && (!dataColHasAggr)) {
        selClauseAll.append(",").append(colResultNames.get(i));
        groupByClauseAll.append(",").append(groupCols.get(i));
        dataIndex = i;
      }
    }

    // select clauses
    String selClauseAllStr = selClauseAll.substring(1);
    // substring(1) drops the leading comma; the validated layout guarantees at least one vertical
    // and one horizontal column, so these buffers hold at least one entry.
    String selClauseHoriStr = sbSelHori.substring(1);
    String selVerticalData = sbSelVertData.substring(1);
    String aliasVerticalColList = null;
    String vertAliasPlusOrgColName = null;
    String dataCellInfo = null;
    if (!dataColHasAggr) {
      aliasVerticalColList = sbVertAlias.substring(1);
      vertAliasPlusOrgColName = sbAliasVertCol.substring(1);
    } else {
      dataCellInfo = sbSelDataAggr.substring(1);
    }

    // order by clauses
    String orderClauseVertHoriStr = " ORDER BY " + sbOrderVertHori.substring(1);
    String orderClauseHoriStr = " ORDER BY " + sbOrderHori.substring(1);
    String orderClauseVertStr = " ORDER BY " + sbOrderVert.substring(1);

    // group by clauses
    String groupByClauseAllStr = " GROUP BY " + groupByClauseAll.substring(1);
    // The raw buffer groupByClauseHori, with its leading comma, is also used below to extend the
    // vertical GROUP BY list.
    String groupByClauseHoriStr = " GROUP BY " + groupByClauseHori.substring(1);
    String groupByClauseVertStr = " GROUP BY " + groupByClauseVert.substring(1);

    // The view name is "si_<metric_id>_v" followed by a space, so " WHERE" can be appended
    // directly.
    String sViewName = null;

    // get the metric view name
    sViewName = "si_" + metric_id + "_v"
            + " ";

    // complete all expressions
    String instIdExpr = report.getReportInfolet().getInstanceIdClause(
            instance_id);

    // With vertical V, horizontal H and data sum(D), this reads SELECT V,H,sum(D),
    // max(INSTANCE_REC_NUM) FROM si_<metric_id>_v WHERE ... GROUP BY V,H ORDER BY V ,H ; the
    // ordering by vertical key and then horizontal key lets getCrosstabMatrix walk the rows in one
    // pass.
    reportDetailsQuery = "SELECT " + selClauseAllStr + ", max(INSTANCE_REC_NUM) FROM " + sViewName
            + " WHERE " + instIdExpr + filterExpressions
            + mandatoryFilterExpressions + searchCond + groupByClauseAllStr
            + orderClauseVertHoriStr;

    Logger.debug(CLASS_ID, " reportDetailsQuery... " + reportDetailsQuery, null);

    // Gives one row per distinct horizontal key in display order, which fixes the matrix column
    // positions. With aggregation it also carries each column's total.
    horizantalIndexQuery = "SELECT " + selClauseHoriStr + ", max(INSTANCE_REC_NUM) FROM " + sViewName
            + " WHERE " + instIdExpr + filterExpressions
            + mandatoryFilterExpressions + searchCond + groupByClauseHoriStr
            + orderClauseHoriStr;

    Logger.debug(CLASS_ID, " horizantalIndexQuery... " + horizantalIndexQuery,
            null);

    // In the aggregated case the vertical rows carry row totals, and the grand total query
    // aggregates every filtered row with no GROUP BY, so it yields a single row.
    if (dataColHasAggr) {
      verticalIndexQuery = "SELECT " + selVerticalData + ", max(INSTANCE_REC_NUM) FROM " + sViewName
              + " WHERE " + instIdExpr + filterExpressions
              + mandatoryFilterExpressions + searchCond + groupByClauseVertStr
              + orderClauseVertStr;
      grandTotalQuery = "SELECT " + dataCellInfo + " FROM " + sViewName
              + " WHERE " + instIdExpr + filterExpressions
              + mandatoryFilterExpressions + searchCond;
      Logger.debug(CLASS_ID, "grandTotalQuery... " + grandTotalQuery, null);
    } else {
      // The inner query counts the detail rows for each vertical and horizontal key pair as
      // DATA_COL_COUNT, and the outer query keeps the largest count per vertical key. For example,
      // if key East has three values under Q1 and one under Q2, East gets 3, and reAlignVertVec2d
      // later repeats the East row three times so every value gets its own matrix row.
      verticalIndexQuery = "SELECT " + aliasVerticalColList
              + ", max(DATA_COL_COUNT), max(INSTANCE_REC_NUM) "
              + "FROM (SELECT " + vertAliasPlusOrgColName + ", "
              + selClauseHoriStr + ", COUNT(*) DATA_COL_COUNT , max(INSTANCE_REC_NUM) INSTANCE_REC_NUM"
              + " FROM " + sViewName + " WHERE " + instIdExpr
              + filterExpressions + mandatoryFilterExpressions + searchCond
              + groupByClauseVertStr + groupByClauseHori + ") GROUP BY "
              + aliasVerticalColList + " ORDER BY "
              + sbVertAliasOrder.substring(1);
    }

    Logger.debug(CLASS_ID, "verticalIndexQuery... " + verticalIndexQuery, null);
    // Exposes the view name to the caller through the parameter map.
    hm.put("METRIC_VIEW", sViewName);
  }

  // build the column expressions (with aggregates) for the 'SELECT' clause
  private ArrayList orderColumns(List cols) {
    // For example, a column with result column AMOUNT and the sum flag gives "sum(AMOUNT)"; the
    // flags are tested in the order count, sum, avg, max, min, and the first match wins.
    ArrayList al = new ArrayList();
    
    String selStr = null;
    for (int i = 0; i < cols.size(); i++) {
      ReportColumn col = (ReportColumn) cols.get(i);
      selStr = col.getResultColumn();
      if (col.isCountAggr()) {
        selStr = "count(" + selStr + ")";
      } else if (col.isSumAggr()) {
        selStr = "sum(" + selStr + ")";
      } else if (col.isAvgAggr()) {
        selStr = "avg(" + selStr + ")";
      } else if (col.isMaxAggr()) {
        selStr = "max(" + selStr + ")";
      } else if (col.isMinAggr()) {
        selStr = "min(" + selStr + ")";
      }
      al.add(selStr);
    }
    Logger.debug(CLASS_ID, "select string" + al, null);
    return al;
  }

  // sort direction of each column for the 'ORDER BY' clause
  private static ArrayList orderRows(List cols, HashMap hm) {

    // Returns one direction string per column, " " or " DESC", in column order; an empty column
    // list gives an empty list.
    ArrayList index = new ArrayList(cols.size());
    if (cols.size() == 0) {
      return index;
    }

    int sortColSeq = -1;
    String sortColOrder = null;
    String runtimeSortColSeq = (String) hm.get("RUNTIME_SORT_COL_SEQ");
    // A runtime sort overrides the stored direction for one column only; a non-numeric
    // RUNTIME_SORT_COL_SEQ makes parseInt throw, which buildReportData turns into GEN_ERROR.
    if (runtimeSortColSeq != null && runtimeSortColSeq.length() > 0) {
      sortColSeq = Integer.parseInt(runtimeSortColSeq);
      sortColOrder = (String) hm.get("RUNTIME_SORT_DIR");
    }

    Logger.debug(CLASS_ID, "sortColSeq, sortDir " + sortColSeq + ","
            + sortColOrder, null);

    int i;

    for (i = 0; i < cols.size(); i++) {
      ReportColumn col = (ReportColumn) cols.get(i);
      // For example, with RUNTIME_SORT_COL_SEQ "4" the column whose seq is 4 sorts ascending only
      // if RUNTIME_SORT_DIR is exactly "ASC"; any other value, including null, gives " DESC".
      // Every other column sorts descending only when getDescOrder() is 2.
      if ((sortColSeq > -1) && (sortColSeq == col.getSeq())) {
        if ("ASC".equals(sortColOrder)) {
          index.add(" ");
        } else {
          index.add(" DESC");
        }
      } else {
        if (col.getDescOrder() == 2) {
          index.add(" DESC");
        } else {
          index.add(" ");
        }
      }
    }

    return index;
  }

  // order the coulmns in 'GROUP BY' clause
  private ArrayList groupByRows(List cols) {
    // GROUP BY needs the bare result columns, without the aggregate wrappers that orderColumns
    // adds.
    ArrayList index = new ArrayList(cols.size());
    if (cols.size() == 0) {
      return index;
    }
    int i;

    // collect the result column of each column
    for (i = 0; i < cols.size(); i++) {
      ReportColumn col = (ReportColumn) cols.get(i);
      index.add(col.getResultColumn());
    }
    Logger.debug(CLASS_ID, "GROUP BY STRING " + index, null);
    return index;
  }

  /*
   * This method populates the ArrayList dataVec2d_1 with the crosstab matrix.
   * It also populates exportHdg, instanceRecNums_1, exportColWidths and the
   * export timestamp fields.
   */
  public HashMap buildReportData(Connection conn, HashMap reportRunParams,
          NLSHolder langInfo, ScrollHelper scrlHelper)
          throws ReportsrunException {
    // Clears the previous run's export state and sets the default parameters; NUMROWS stays null
    // unless the build completes.
    reportColorArray = null;
    exportTimestamp_1 = "";
    reportRunParams.put("REPORT_NAME", "");
    reportRunParams.put("NUMROWS", null);
    reportRunParams.put("INCOMPLETE_FORM", "false");

    try {
      Logger.debug(CLASS_ID, "Entering reportDetails...", null);
      buildCommonData(conn, reportRunParams);
      // MAX_ALLOW_ROWS caps the rows returned by each lookup; when it is absent there is no limit.
      int maxArrSize = Integer.MAX_VALUE;
      if (reportRunParams.get("MAX_ALLOW_ROWS") != null) {
        maxArrSize = Integer.parseInt(reportRunParams.get("MAX_ALLOW_ROWS")
                .toString());
      }

      // The filters must be set before getReportDetailsQuery, because every query concatenates
      // them into its WHERE clause.
      filterExpressions = report.getFilterExpression();
      mandatoryFilterExpressions = report.getMandatoryFilterExpression(
              userProfiles, Long.parseLong(user_id));
      isContextSensitiveCols = (ArrayList) report.getContextSensCols();

      List cols_type = report.getColumnOrder(); // for crosstab order = type

      List cols_result_type = report.getColumnResultTypes();
      List cols_screen_labels = report.getColumnLabels();
      List cols_width = report.getColumnWidths();
      cellAlign = report.getColumnAlignments();
      colSeqNosInUserOrder = report.getColumnSeq();

      // colTypes[i] holds the role code of report column i.
      int[] colTypes = Reportsutils.convertListToIntArray(cols_type, 0);

      // check the validity of crosstab report format
      if (!hasValidCrosstabFormat(colTypes)) {
        Logger.error(CLASS_ID, "Invalid formatting for crosstab report", null);
        throw new Exception("Invalid formatting for crosstab report");
      } else {
        Logger
                .debug(CLASS_ID, "Crosstab report formatting is valid", null);
      }

      // check if data column has aggregation and populate the data structures
      List columns = report.getColumns();
      // This call also stores AGGR_LABEL in the parameters, which the next line reads, and it must
      // run before getReportDetailsQuery because the query shapes depend on it.
      dataColHasAggr = isDataColHasAggr(columns, reportRunParams);
      String strAggrColLabel = (String) reportRunParams.get("AGGR_LABEL");

      String sTimestamp_1 = "";
      int numRows = 0;

      int propbufMaxLobSize = Reportsutils
              .getPropertyMaxClobSize(Controller.getProperties());

      // Compare mode only logs an error here; no queries run and no header or matrix is built, but
      // the realign and row count steps after this block still run.
      if ("MODE_COMPARE".equals(reportRunParams.get("REP_MODE"))) {
        Logger.error(CLASS_ID,
                "COMPARE is not supported for crosstab reports", null);
      } else {

        getReportDetailsQuery(reportRunParams, colTypes);
        ArrayList horiColTypes = new ArrayList();
        /*
         * Execute query twice. one more time to get rows that are intended
         * to go horizontal
         */
        ArrayList rsetHori = new ArrayList();
        /*
         * For vertical and data horizontal query
         */
        ArrayList rsetVert = null;
        /*
         * For main data matrix
         */
        ArrayList rsetData = null;

        /*
         * For grand total value of data column
         */
        ArrayList rsetGrandTotal = null;

        // Non-persistent infolets are rejected with their own code, which the first catch below
        // rethrows unchanged.
        if ("M".equals(report.getReportInfolet().getArchiveMode())) {
          throw new ReportsrunException(ReportsrunException.NON_PERSISTENT_INFOLET_ERROR);
        }
        // The type list must match the horizontal index select list: horizontal columns, then the
        // aggregated data column, then the instance record number with type code 3, the same code
        // isDataColHasAggr assigns to counted columns.
        for (int i = 0; i < colTypes.length; i++) {
          if (colTypes[i] == HORIZANTAL_COLUMN) {
            horiColTypes.add(cols_result_type.get(i));
          }
        }
        if (dataColHasAggr) {
          for (int i = 0; i < colTypes.length; i++) {
            if (colTypes[i] == DATA_COLUMN) {
              horiColTypes.add(cols_result_type.get(i));
            }
          }
        }
        // for instance rec numer
        horiColTypes.add(String.valueOf(3));
        // get the horizontal index values
        try {
          // A condition that isPlainCondition rejects is raised as an SQLException, so it takes
          // the same fallback as a query that fails in the database.
          if (!isPlainCondition(conn, metric_id, replaceLabelsWithResultColumns(
                  (String) reportRunParams.get("SEARCH_COND"), columns))) {
            throw new SQLException("The search condition is not plain");
          }
          rsetHori = ReportsdetailsDB.lookupReportData(
                  horizantalIndexQuery, horiColTypes, maxArrSize,
                  propbufMaxLobSize, reportRunParams, conn, langInfo);
        } catch (SQLException sqlExpn) {
          // With a user search condition, the whole query set is rebuilt without it and the run
          // goes on with an error message; without one, the failure is rethrown and becomes
          // GEN_ERROR below.
          if (searchCond != null && searchCond.length() > 0) {
            /*
             * case if user fired a wrong query, just execute the query
             * without the search condition
             */
            String tmpSearchCond = (String) reportRunParams.get("SEARCH_COND");
            reportRunParams.put("SEARCH_COND", null);
            /*
             * Initialize if there are any lvalues of the partially failed
             * search query
             */
            horiColsCount = 0;
            vertColsCount = 0;
            dataIndex = -1;
            // All four queries are rebuilt, so every later lookup in this run also omits the
            // condition.
            getReportDetailsQuery(reportRunParams, colTypes);
            rsetHori = ReportsdetailsDB.lookupReportData(
                    horizantalIndexQuery, horiColTypes, maxArrSize,
                    propbufMaxLobSize, reportRunParams, conn, langInfo);
            // The original condition is put back into the parameters after the message, so the
            // caller still sees what the user entered.
            reportRunParams.put("ERR_MSG", Controller.getResourceText(this,
                    "SEARCH_QUERY_ERROR", langInfo.getLocale()));
            reportRunParams.put("SEARCH_COND", tmpSearchCond);
          } else {
            throw sqlExpn;
          }
        }

        // get the rows
        ArrayList vert_horiColTypes = new ArrayList();
        // Matches the vertical index select list: vertical columns, then either the aggregated
        // data value or the count from the inner query (type code 3), then the instance record
        // number.
        for (int i = 0; i < colTypes.length; i++) {
          if (colTypes[i] == VERTICAL_COLUMN) {
            vert_horiColTypes.add(cols_result_type.get(i));
          }
        }
        if (dataColHasAggr) {
          for (int i = 0; i < colTypes.length; i++) {
            if (colTypes[i] == DATA_COLUMN) {
              vert_horiColTypes.add(cols_result_type.get(i));
            }
          }
        } else {
          // add for the data column('count (*)')
          vert_horiColTypes.add(String.valueOf(3));
        }
        // for instance rec numer
        vert_horiColTypes.add(String.valueOf(3));
        rsetVert = ReportsdetailsDB.lookupReportData(verticalIndexQuery,
                vert_horiColTypes, maxArrSize, propbufMaxLobSize,
                reportRunParams, conn, langInfo);
        // Realignment must happen before extractInstanceRecNum, because it reads DATA_COL_COUNT at
        // position vertColsCount while the record number is still the last element of each row.
        if (!dataColHasAggr) {
          rsetVert = reAlignVertVec2d(rsetVert, vertColsCount);
        }

        // Matches the detail query select order: vertical columns, horizontal columns, data
        // column, record number.
        ArrayList verticalColTypes = new ArrayList();
        for (int i = 0; i < colTypes.length; i++) {
          if (colTypes[i] == VERTICAL_COLUMN) {
            verticalColTypes.add(cols_result_type.get(i));
          }
        }

        for (int i = 0; i < colTypes.length; i++) {
          if (colTypes[i] == HORIZANTAL_COLUMN) {
            verticalColTypes.add(cols_result_type.get(i));
          }
        }

        for (int i = 0; i < colTypes.length; i++) {
          if (colTypes[i] == DATA_COLUMN) {
            verticalColTypes.add(cols_result_type.get(i));
          }
        }
        // add the last column a for instance rec num
        verticalColTypes.add(String.valueOf(3));

        if (rsetData == null) {
          // Only if rsetData is null, run the rsetData
          // Execute query for the actual data
          rsetData = ReportsdetailsDB.lookupReportData(reportDetailsQuery,
                  verticalColTypes, maxArrSize, propbufMaxLobSize,
                  reportRunParams, conn, langInfo);

        }

        // execute grant total query if required
        if (dataColHasAggr) {
          // The grand total query selects only the data aggregate and has no instance record
          // number, so its type list has a single entry.
          ArrayList grandTotalCol = new ArrayList();
          for (int i = 0; i < colTypes.length; i++) {
            if (colTypes[i] == DATA_COLUMN) {
              grandTotalCol.add(cols_result_type.get(i));
            }
          }
          rsetGrandTotal = ReportsdetailsDB.lookupReportData(
                  grandTotalQuery, grandTotalCol, maxArrSize, propbufMaxLobSize,
                  reportRunParams, conn, langInfo);

          Logger.debug(CLASS_ID,
                  "Grand total :" + rsetGrandTotal, null);
        }

        // populate instance record numbers array
        int horiInstanceRecSize = rsetHori == null ? 0 : rsetHori.size();
        // Sizes are taken after realignment, so the vertical array covers the repeated rows as
        // well.
        int vertInstanceRecSize = rsetVert == null ? 0 : rsetVert.size();
        int dataInstanceRecSize = rsetData == null ? 0 : rsetData.size();

        int horiInstanceRecNums[] = new int[horiInstanceRecSize];
        int vertInstanceRecNums[] = new int[vertInstanceRecSize];
        int dataInstanceRecNums[] = new int[dataInstanceRecSize];

        // Record numbers are stripped before formatting and matrix building, so each row's width
        // matches the formatter slices and the positions getCrosstabMatrix reads.
        extractInstanceRecNum(rsetHori, horiInstanceRecNums);
        extractInstanceRecNum(rsetVert, vertInstanceRecNums);
        extractInstanceRecNum(rsetData, dataInstanceRecNums);

        // instanceRecNums_1 then holds the horizontal array, the vertical array and, added by
        // getCrosstabMatrix, one string per data-area cell in row order.
        instanceRecNums_1.add(horiInstanceRecNums);
        instanceRecNums_1.add(vertInstanceRecNums);

        // Apply the process for formatting and coloring for numbers and fonts
        applyFormatting(conn, reportRunParams, colTypes, rsetHori, rsetVert,
                rsetData, rsetGrandTotal, langInfo);

        /*
         * Now the only thing left is to the arrange all the results data into
         * a two dimensional Vector and perform appropriate formatting and
         * fill it up in the top level vector. Also have to fill up the
         * header for the crosstab
         */
        exportHdg = getCrosstabHeader(rsetHori, cols_screen_labels,
                horiColsCount, vertColsCount, dataColHasAggr, strAggrColLabel);
        // scrlHelper decides which built rows are kept in the matrix.
        dataVec2d_1 = getCrosstabMatrix(rsetHori, rsetVert, rsetData,
                rsetGrandTotal, horiColsCount, vertColsCount, dataColHasAggr,
                dataIndex, strAggrColLabel, dataInstanceRecNums, instanceRecNums_1,
                scrlHelper);
        sTimestamp_1 = ReportsdetailsDB.getTimestampFromDB(
                report.getReportInfolet().getTimeStampQuery(instance_id), conn, langInfo);
        // A missing timestamp is replaced by a fixed placeholder, so the export always has a
        // non-empty value.
        if (sTimestamp_1 == null || sTimestamp_1.length() == 0) {
          sTimestamp_1 = "(date/time unavailable)";
        }
      }

      // This runs after the matrix is built because it sizes the width and alignment lists from
      // the first matrix row.
      reAlignCrossTabFormatting(cellAlign, cols_width, dataVec2d_1,
              horiColsCount, vertColsCount, dataColHasAggr);
      if (dataVec2d_1.size() > 0) {
        numRows = dataVec2d_1.size();
      }
      exportColWidths = cols_width;
      exportTimestamp_1 = sTimestamp_1;
      exportTimestamp_2 = "";

      Logger.debug(CLASS_ID, "......NUMBER OF ROWS...numRows... "
              + numRows, null);
      Logger.debug(CLASS_ID, "......timestamp_1... " + sTimestamp_1, null);
      reportRunParams.put("NUMROWS", "" + numRows);
      // Status 1 marks a completed build; applyColorConditions does nothing unless it is set.
      reportRunParams.put("REPORT_BUILD_STATUS", new Integer(1));

    } catch (ReportsrunException rpe) {
      throw rpe;
    } catch (SQLException expSQL) {
      Logger.error(
              CLASS_ID,
              "Reportsdetails-producePageData- SQLException... ",
              expSQL);
      throw new ReportsrunException(ReportsrunException.GEN_ERROR);
    } catch (Exception exp) {
      Logger.error(CLASS_ID, "Reportsdetails-producePageData- Exception... ",
              exp);
      throw new ReportsrunException(ReportsrunException.GEN_ERROR);
    }
    return reportRunParams;
  }

  // strip the trailing instance record number from each row
  private static void extractInstanceRecNum(ArrayList rs, int[] instanceRecNums) {
    // Removes and parses the last element of each row that has more than one element. A
    // non-numeric value gives 0, and a null value or a row with one element or fewer leaves the
    // slot at its default of 0.
    if (rs !=null){
      for (int i= rs.size() - 1; i >= 0; i-- ){
        ArrayList al = (ArrayList)rs.get(i);
        if (al!= null && al.size()>1){
          String instanceRecNum = (String)(al.remove(al.size()-1));
          if (instanceRecNum != null){
            try{
              instanceRecNums[i] = Integer.parseInt(instanceRecNum);
            }catch(NumberFormatException nfe){
              instanceRecNums[i] = 0;
            }
          }
        }
      }
    }
  }
  /*
   *  Apply the process for formatting and coloring for numbers and fonts
   */
  private void applyFormatting(Connection conn, HashMap reportRunParams, int[] colTypes, 
                               ArrayList rsetHori, ArrayList rsetVert, ArrayList rsetData, ArrayList rsetGrandTotal,
                               NLSHolder langInfo) {
    // Builds, for each result set, formatter arrays and format lists in the same column order as
    // that set's rows, then calls applyDataFormatting on each set in place.
    List cols_result_type = report.getColumnResultTypes();
    List cols_formats = report.getColumnFormats();
    List cols_url_labels = report.getUrlLabels();
    String userId = (String)reportRunParams.get("USER_ID");
    Map userAccessMap = null;
    
    // Get user acess rights only if hs showdocument present in report columns
    if (Reportsdetails.isReportHasShowDoc(cols_formats, cols_result_type)){
      userAccessMap = ReportsdetailsDB.getUserAccessRights(conn, userId);
    }
    
    ArrayList colTypesAL = new ArrayList(cols_result_type.size());
    int[] intFormatters = new int[cols_result_type.size()];
    // getFormatterList fills colTypesAL and intFormatters for every report column and returns the
    // per-column flags; the slices below copy entries out of these by role.
    boolean[] flags = Reportsdetails.getFormatterList(cols_result_type, cols_formats, colTypesAL, intFormatters, langInfo);

    // normal crosstab query
    int horiColSize = horiColsCount;
    int vertColSize = vertColsCount;
    int totalColDataCount = cols_result_type.size();

    // An aggregated data column adds one more cell to the horizontal and
    // vertical index rows
    if (dataColHasAggr) {
      // The aggregated data value adds one cell to each horizontal and vertical index row.
      horiColSize += 1;
      vertColSize += 1;
    }

    /****************** EXECUTE FORMATTING HORIZONTAL COLUMNS *******************/
    
    // Fill in this info on rows
    ArrayList intColTypes = new ArrayList(horiColSize);
    // The horizontal slice holds horizontal columns, then the data column when aggregated,
    // matching rsetHori rows after the record number is stripped.
    int[] intFormatters_1 = new int[horiColSize];
    boolean[] flags_1 = new boolean[horiColSize];

    ArrayList tmpFormats = new ArrayList(horiColSize);
    ArrayList tmpUrlLabels = new ArrayList(horiColSize);

    int pos = 0; // for ordering columns
    for (int i = 0; i < colTypes.length; i++) {
      if (colTypes[i] == HORIZANTAL_COLUMN) {
        intColTypes.add(colTypesAL.get(i));
        tmpFormats.add(cols_formats.get(i));
        tmpUrlLabels.add(cols_url_labels.get(i));
        intFormatters_1[pos] = intFormatters[i];
        flags_1[pos] = flags[i];
        pos++;
      }
    }

    if (dataColHasAggr) {
      for (int i = 0; i < colTypes.length; i++) {
        if (colTypes[i] == DATA_COLUMN) {
          intColTypes.add(colTypesAL.get(i));
          tmpFormats.add(cols_formats.get(i));
          tmpUrlLabels.add(cols_url_labels.get(i));
          intFormatters_1[pos] = intFormatters[i];
          flags_1[pos] = flags[i];
          pos++;
        }
      }
    }

    applyDataFormatting(rsetHori, intColTypes, intFormatters_1, flags_1, tmpFormats, tmpUrlLabels, userAccessMap, langInfo);

    /******************** EXECUTE FORMATTING VERTICAL COLUMNS ********************/
    
    intColTypes.clear();
    // The lists are reused between result sets, so they are cleared and pos restarts at 0 before
    // each slice.
    tmpFormats.clear();
    tmpUrlLabels.clear();
    
    pos = 0;
    
    // After realignment and stripping, non-aggregated vertical rows hold only the vertical values,
    // so vertColSize entries cover them.
    int[] intFormatters_2 = new int[vertColSize];
    boolean[] flags_2 = new boolean[vertColSize];
    
    for (int i = 0; i < colTypes.length; i++) {
      if (colTypes[i] == VERTICAL_COLUMN) {
        intColTypes.add(colTypesAL.get(i));
        tmpFormats.add(cols_formats.get(i));
        tmpUrlLabels.add(cols_url_labels.get(i));
        intFormatters_2[pos] = intFormatters[i];
        flags_2[pos] = flags[i];
        pos++;
      }
    }
    
    if (dataColHasAggr) {
      for (int i = 0; i < colTypes.length; i++) {
        if (colTypes[i] == DATA_COLUMN) {
          intColTypes.add(colTypesAL.get(i));
          tmpFormats.add(cols_formats.get(i));
          tmpUrlLabels.add(cols_url_labels.get(i));
          intFormatters_2[pos] = intFormatters[i];
          flags_2[pos] = flags[i];
          pos++;
        }
      }
    }

    applyDataFormatting(rsetVert, intColTypes, intFormatters_2, flags_2, tmpFormats, tmpUrlLabels, userAccessMap, langInfo);

    /******************** EXECUTE FORMATTING DATA COLUMNS ********************/

    intColTypes.clear();
    tmpFormats.clear();
    tmpUrlLabels.clear();
    
    pos = 0;
    // Detail rows contain every report column, vertical first, then horizontal, then data, so the
    // arrays are sized to the full column count.
    int[] intFormatters_3 = new int[totalColDataCount];
    boolean[] flags_3 = new boolean[totalColDataCount];

    for (int i = 0; i < colTypes.length; i++) {
      if (colTypes[i] == VERTICAL_COLUMN) {
        intColTypes.add(colTypesAL.get(i));
        tmpFormats.add(cols_formats.get(i));
        tmpUrlLabels.add(cols_url_labels.get(i));
        intFormatters_3[pos] = intFormatters[i];
        flags_3[pos] = flags[i];
        pos++;
      }
    }

    for (int i = 0; i < colTypes.length; i++) {
      if (colTypes[i] == HORIZANTAL_COLUMN) {
        intColTypes.add(colTypesAL.get(i));
        tmpFormats.add(cols_formats.get(i));
        tmpUrlLabels.add(cols_url_labels.get(i));
        intFormatters_3[pos] = intFormatters[i];
        flags_3[pos] = flags[i];
        pos++;
      }
    }

    for (int i = 0; i < colTypes.length; i++) {
      if (colTypes[i] == DATA_COLUMN) {
        intColTypes.add(colTypesAL.get(i));
        tmpFormats.add(cols_formats.get(i));
        tmpUrlLabels.add(cols_url_labels.get(i));
        intFormatters_3[pos] = intFormatters[i];
        flags_3[pos] = flags[i];
        pos++;
      }
    }
    
    applyDataFormatting(rsetData, intColTypes, intFormatters_3, flags_3, tmpFormats, tmpUrlLabels, userAccessMap, langInfo);

    /**************** EXECUTE FORMATTING FOR THE GRAND TOTAL OF THE DATA ****************/
    
    if (dataColHasAggr) {
      intColTypes.clear();
      tmpFormats.clear();
      tmpUrlLabels.clear();
      
      pos = 0;
      // The grand total row has exactly one cell, the data aggregate.
      int[] intFormatters_4 = new int[1];
      boolean[] flags_4 = new boolean[1];
      
      for (int i = 0; i < colTypes.length; i++) {
        if (colTypes[i] == DATA_COLUMN) {
          intColTypes.add(colTypesAL.get(i));
          tmpFormats.add(cols_formats.get(i));
          tmpUrlLabels.add(cols_url_labels.get(i));
          intFormatters_4[pos] = intFormatters[i];
          flags_4[pos] = flags[i];
          pos++;
        }
      }
      
      applyDataFormatting(rsetGrandTotal, intColTypes, intFormatters_4, flags_4, tmpFormats, tmpUrlLabels, userAccessMap, langInfo);
    }
  }
  
  /**
   * Allocates a zero-filled color array of rows by first-row width by 2 for a completed build, and
   * evaluates no conditions; an empty matrix gives a [0][0][2] array.
   */
  public void applyColorConditions(Connection conn, HashMap reportRunParams, NLSHolder langInfo) {
    Integer statusInt = (Integer) reportRunParams.get("REPORT_BUILD_STATUS");
    if (statusInt!=null && statusInt.intValue() == 1) {
      int numRows = dataVec2d_1.size();
      int numCols = 0;
      if (dataVec2d_1.size() > 0) {
        ArrayList firstRow = (ArrayList) dataVec2d_1.get(0);
        if (firstRow != null) {
          numCols = firstRow.size();
        }
      }
      reportColorArray = new int[numRows][numCols][2];      
    }
  }

  private static ArrayList getCrosstabHeader(ArrayList horiData,
          List horiLabels, int horiColsCount, int vertColsCount,
          boolean dataColHasAggr, String strAggrColLabel) {

    // initialize the header list
    int size;
    // For one horizontal and two vertical columns, keys Q1 and Q2, and label Total, the rows are
    // ["", label0, Q1, Q2, Total] and [label1, label2, "", "", ""]. Each row has vertColsCount +
    // key count + 1 cells, the same width as a matrix row.
    int rowSize;
    ArrayList headerList;
    size = horiColsCount + 1;
    rowSize = horiData.size() + vertColsCount;
    if (dataColHasAggr) {
      rowSize++;
    }
    headerList = new ArrayList(size);

    // generate header
    // fill up the column labels
    for (int i = 0; i < horiColsCount; i++) {
      ArrayList l = new ArrayList(rowSize);
      // vertColsCount - 1 blanks place the horizontal column's label in the last vertical
      // position, just left of the key values.
      for (int j = 0; j < vertColsCount - 1; j++) {
        l.add("");
      }
      l.add(horiLabels.get(i));
      for (int j = 0; j < horiData.size(); j++) {
        l.add(((ArrayList) horiData.get(j)).get(i));
      }

      if (dataColHasAggr) {
        l.add(strAggrColLabel);
      }
      headerList.add(l);
    }

    // fill up the labels for data column
    ArrayList dataLabels = new ArrayList(rowSize);
    // The labels at positions horiColsCount onward in the label list head the vertical key
    // columns.
    for (int i = 0; i < vertColsCount; i++) {
      dataLabels.add(horiLabels.get(horiColsCount + i));
    }
    for (int i = 0; i < horiData.size(); i++) {
      dataLabels.add("");
    }

    if (dataColHasAggr) {
      dataLabels.add("");
    }
    headerList.add(dataLabels);
    Logger.debug(CLASS_ID,
            "-getCrosstabHeader- headerList " + headerList, null);
    return headerList;
  }

  /**
   * Lays out one matrix row per vertical index row. Each row holds the vertical key values, one
   * cell per horizontal key, and the row total when aggregated, followed by a totals row. The
   * detail rows are sorted by vertical key and then horizontal key, and are consumed in order
   * through startIdx. A cell whose horizontal position has already been passed is queued for the
   * next matrix row. For example, rows (East,Q1,a), (East,Q1,b), (East,Q2,x) fill the first East
   * row with a and x, and b goes into the repeated East row below it.
   */
  private static ArrayList getCrosstabMatrix(ArrayList horiData,
          ArrayList vertData, ArrayList dataRows, ArrayList grandTotals,
          int horiColsCount, int vertColsCount, boolean dataColHasAggr,
          int dataIndex, String strAggrColLabel, int[] dataInstanceRecNums,
          ArrayList instRecNumLst, ScrollHelper scrlHelper) {

    // Initialize the ArrayList and fill it empty strings
    // populate the headers
    // populate the first row
    int matrixHeight = vertData.size();
    int matrixWidth = horiData.size() + vertColsCount;
    if (dataColHasAggr) {
      matrixHeight++;
      matrixWidth++;
    }
    Logger.debug(CLASS_ID,
            "-getCrosstabMatrix- horiColsCount " + horiColsCount, null);
    Logger.debug(CLASS_ID,
            "-getCrosstabMatrix- vertColsCount " + vertColsCount, null);
    Logger.debug(CLASS_ID,
            "-getCrosstabMatrix- matrixHeight " + matrixHeight, null);
    Logger.debug(CLASS_ID,
            "-getCrosstabMatrix- matrixWidth " + matrixWidth, null);

    // Both maps store the first row index for each key, so every repeated vertical row maps to the
    // index of its first copy.
    Map horiDataHm = getIndexMap(horiData, horiColsCount);
    Map vertDataHm = getIndexMap(vertData, vertColsCount);

    ArrayList matrix = new ArrayList(matrixHeight);

    // Fill in this info on rows
    int startIdx = 0;
    // Holds cells that could not be placed in the current row, in the order they were met.
    LinkedList queueList = new LinkedList();
    for (int i = 0; i < vertData.size(); i++) {
      ArrayList lCols = new ArrayList(matrixWidth);
      // populate the header here to avoid extra looping
      // for vertical column definetly has values
      ArrayList colData = (ArrayList) vertData.get(i);

      for (int j = 0; j < vertColsCount; j++) {
        lCols.add(colData.get(j));
      }

      int lastHorizIndex = 0;

      int szQueue = queueList.size();
      // A row that starts with queued cells takes only those and consumes no new detail rows; this
      // is how the repeated vertical rows from reAlignVertVec2d receive their extra values.
      if (szQueue > 0) {
        int q = 0;
        while (q < szQueue) {
          MatrixCell mrc = (MatrixCell) queueList.removeFirst();
          int uqIndx = mrc.index;
          // Fill in data at uqIndx
          while (uqIndx > lastHorizIndex) {
            lCols.add("");
            instRecNumLst.add("0");
            lastHorizIndex++;
          }

          // A queued cell whose column is already filled in this row waits for the next row again.
          if (uqIndx < lastHorizIndex) {
            queueList.add(mrc);
          } else {
            // can actually add to arry
            lCols.add(mrc.cellValue);
            instRecNumLst.add(String.valueOf(mrc.instanceRecNum));
            lastHorizIndex++;
          }
          // increment the loop variable
          q++;
        }
      } else {

        // Every blank cell records "0" and every filled cell records its instance record number,
        // so instRecNumLst stays in step with the data-area cells.
        while (startIdx < dataRows.size()) {
          ArrayList tmpCol = (ArrayList) dataRows.get(startIdx);
          int instRecNum = dataInstanceRecNums[startIdx];
          // stop once the data row belongs to another vertical index
          if (i != getMatrixIndex(tmpCol, vertDataHm, 0, vertColsCount)) {
            break;
          }
          startIdx++;

          int index = getMatrixIndex(tmpCol, horiDataHm, vertColsCount,
                  horiColsCount);
          // fill the gap up to the horizontal index of this cell
          while (index > lastHorizIndex) {
            lCols.add("");
            instRecNumLst.add("0");
            lastHorizIndex++;
          }

          // A second value for a column already filled in this row is queued and placed in the
          // next matrix row.
          if (index < lastHorizIndex) {
            // column already passed in this row, keep the cell for later
            queueList.add(new MatrixCell(index, instRecNum,
                    (String) tmpCol.get(dataIndex)));
            continue;
          }

          lCols.add(tmpCol.get(dataIndex));
          instRecNumLst.add(String.valueOf(instRecNum));
          lastHorizIndex++;
        }
      }

      // Now fill the remaining but if the loop ended prematurely
      while (lastHorizIndex < horiData.size()) {
        lCols.add("");
        instRecNumLst.add("0");
        lastHorizIndex++;
      }
      // The last cell of an aggregated row is the row total, taken from the vertical index row
      // after its key values.
      if (dataColHasAggr) {
        // Add for proper data ordering
        lCols.add(colData.get(vertColsCount));
      }

      // A row that scrlHelper skips is still built, so startIdx, the queue and instRecNumLst stay
      // aligned for the rows after it.
      if (scrlHelper.next()) {
        matrix.add(lCols);
      }
    } 


    // Now fill up the total column
    if (dataColHasAggr) {
      // The totals row repeats the aggregate label across the vertical key columns, then lists
      // each column total from the horizontal index rows and ends with the single grand total
      // value.
      ArrayList totalList = new ArrayList(matrixWidth);
      for (int i = 0; i < vertColsCount; i++) {
        totalList.add(strAggrColLabel);
      }
      for (int i = 0; i < horiData.size(); i++) {
        totalList.add(((String) ((ArrayList) horiData.get(i)).get(horiColsCount)));
      }
      totalList.add(((List) grandTotals.get(0)).get(0));

      matrix.add(totalList);
    }
    Logger.debug(CLASS_ID,
            "matrix output is " + matrix, null);
    return matrix;
  }

  /**
   * Takes the width and alignment at position vertColsCount + horiColsCount as a template, removes
   * the first horiColsCount entries from both lists in place, and appends the template until the
   * lists match the matrix width. For example, with 1 horizontal and 2 vertical columns,
   * [w0,w1,w2,w3] becomes [w1,w2,w3,w3,w3] for a 5-wide matrix.
   */
  private static void reAlignCrossTabFormatting(List cellAlign, List cols_widths,
          ArrayList dataArray, int horiColsCount, int vertColsCount,
          boolean dataColHasAggr) {
    ArrayList al = null;
    if (dataArray.size() > 0) {
      al = (ArrayList) dataArray.get(0);
    }
    int sz = al == null ? 0 : al.size();
    String w0 = (String) cols_widths.get(vertColsCount + horiColsCount);
    String al0 = (String) cellAlign.get(vertColsCount + horiColsCount);
    for (int i = 0; i < sz; i++) {
    }
    for (int i = 0; i < horiColsCount; i++) {
      cols_widths.remove(0);
      cellAlign.remove(0);
    }
    for (int i = vertColsCount + 1; i < sz; i++) {
      cols_widths.add(w0);
      cellAlign.add(al0);
    }
    Logger.debug(CLASS_ID,
            "col widths after realign " + cols_widths, null);
  }

  /**
   * For example, {1,2,3} and {1,1,2,3} are valid, while {2,3} (no horizontal column) and {1,2,3,3}
   * (two data columns) are not.
   */
  private static boolean hasValidCrosstabFormat(int[] colTypes) {
    int verticalColumns = 0;
    int horizantalColumns = 0;
    int dataColumns = 0;

    for (int i = 0; i < colTypes.length; i++) {
      if (colTypes[i] == HORIZANTAL_COLUMN) {
        horizantalColumns++;
      }
      if (colTypes[i] == VERTICAL_COLUMN) {
        verticalColumns++;
      }
      if (colTypes[i] == DATA_COLUMN) {
        dataColumns++;
      }
    }
    if ((dataColumns != 1) || horizantalColumns < 1 || verticalColumns < 1) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Finds the first column whose order is DATA_COLUMN and reports whether it has any aggregate. As
   * a side effect it stores that aggregate's label under AGGR_LABEL, testing the flags in the
   * order sum, count, avg, max, min.
   */
  private static boolean isDataColHasAggr(List cols, HashMap hm) {
    /*
     * To check whether the data column has aggregate
     * 
     */
    ReportColumn col = null;
    boolean dHasAggr = false;

    for (int i = 0; i < cols.size(); i++) {
      ReportColumn current = (ReportColumn) cols.get(i);
      if (current.getOrder() == DATA_COLUMN) {
        col = current;
        break;
      }
    }

    // There must be a data column here, because col is dereferenced directly; buildReportData
    // validates the layout before calling this.
    boolean sumAggr = col.isSumAggr();
    boolean countAggr = col.isCountAggr();
    boolean avgAggr = col.isAvgAggr();
    boolean maxAggr = col.isMaxAggr();
    boolean minAggr = col.isMinAggr();

    // put the label of the selected aggregation in the 'hm', to be used for
    // formatting data

    if (sumAggr) {
      hm.put("AGGR_LABEL", col.getSumLabel());
    } else if (countAggr) {
      hm.put("AGGR_LABEL", col.getCountLabel());
    } else if (avgAggr) {
      hm.put("AGGR_LABEL", col.getAvgLabel());
    } else if (maxAggr) {
      hm.put("AGGR_LABEL", col.getMaxLabel());
    } else if (minAggr) {
      hm.put("AGGR_LABEL", col.getMinLabel());
    }
    
    // A counted data column is given type code 3, the same code used for the count and record
    // number columns in the type lists.
    if (countAggr) {
      col.setType(3);
    }
    
    if (sumAggr || countAggr || avgAggr || maxAggr || minAggr) {
      dHasAggr = true;
    }
    
    return dHasAggr;
  }

  /**
   * Joins count values starting at start into a key such as "#East#Retail" and returns the stored
   * row index, or -1 when the key is absent or its stored index is not numeric.
   */
  private static int getMatrixIndex(ArrayList data, Map hm, int start,
          int count) {
    int index = -1;
    String tmpIndex = "";
    // construct the row key
    for (int i = 0; i < count; i++) {
      tmpIndex += "#" + (String) data.get(start + i);
    }

    // Now using the lookup get it
    String sIdx = (String) hm.get(tmpIndex);
    if (sIdx != null) {
      try {
        index = Integer.parseInt(sIdx);
      } catch (NumberFormatException nfe) {
        // Do nothing
      }
    }
    return index;
  }

  /**
   * Walking backwards makes the lowest row index overwrite later ones, so a key that repeats maps
   * to its first occurrence.
   */
  private static Map getIndexMap(ArrayList dataRows, int columns) {
    // Construct the hash Map in the reverse order
    Map hmDataMap = new HashMap();
    for (int i = dataRows.size() - 1; i >= 0; i--) {
      ArrayList data = (ArrayList) dataRows.get(i);
      String rowIdx = "";
      for (int j = 0; j < columns; j++) {
        rowIdx += "#" + (String) data.get(j);
      }
      hmDataMap.put(rowIdx, String.valueOf(i));
    }
    Logger.debug(CLASS_ID,
            "index hm is " + hmDataMap, null);
    return hmDataMap;
  }

  /**
   * Expands each vertical index row into as many copies as its DATA_COL_COUNT. The count is
   * removed from every input row, and a count of 0 drops that row from the result; null or empty
   * input gives an empty list.
   */
  private static ArrayList reAlignVertVec2d(ArrayList dataRows, int vertColSize) {
    if (dataRows == null || dataRows.size() == 0) {
      return new ArrayList(0);
    } else {
      ArrayList realignVec2d = new ArrayList(dataRows.size());
      for (int i = 0; i < dataRows.size(); i++) {
        ArrayList data = (ArrayList) dataRows.get(i);
        // Take the data column count
        int repCount = Integer.parseInt((String) data.get(vertColSize));
        data.remove(vertColSize);
        // Now for no of occurences i will have to add the value to the vector
        for (int j = 0; j < repCount; j++) {
          // Each copy is a shallow clone, so later removal of the record number from one copy
          // leaves the others intact.
          realignVec2d.add(data.clone());
        }
      }
      Logger.debug(CLASS_ID,
              "-reAlignVertVec2d- Height of vertical indexes after realignment " + realignVec2d.size(), null);
      return realignVec2d;
    }
  }

  // nested class which has the column index and the value to be set
  static class MatrixCell {

    /**
     * A value waiting for a later matrix row: its horizontal column position, its display value
     * and its instance record number.
     */
    int index;
    String cellValue;
    int instanceRecNum;

    MatrixCell(int index, int instanceRecNum, String cellValue) {
      this.index = index;
      this.cellValue = cellValue;
      this.instanceRecNum = instanceRecNum;
    }
  }
}
