package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Report;
import com.fendatix.systemi.client.util.ArrayUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * This is an utils class , functions to retrive the color conditions
 */

public class Reportscolorcondutils {


  private static final String CLASS_ID = "ReportscolorcondUtils";


  /**
   * This function will return us the color array
   * The sequence of color arrays depend on the cols array
   */
  static int[][][] getColColorArray(Connection con, ArrayList condList,
    Report report, String tempColor, String filterSql, String moc,
    String entityType, long col1InstanceId, String col2InstanceId, int rows, int cols, List colseqs)
    throws ReportsrunException
  {


    int colorArr[][][] = new int[rows][cols][2] ;

    if (condList == null || condList.size() == 0) return colorArr;

    // handle for the empty recordset .
    if (rows == 0) return colorArr;

    // bitset array : for each color cond one bitset
    // bit will be at the place , if the record as satisfies that particular cond
    BitSet []resultArray = new BitSet[condList.size()];

    // identify the infolet
    String infoletName = "si_"+moc+"_v";
    String tempInfColName = report.getReportInfolet().getInstanceIdClause(col1InstanceId);

    // all the columns , as in display order , corresponding to which
    // colors needs to applied
    int colsArr[] = ArrayUtils.toIntArr(colseqs);

    // get the color conditions
    try {

      if (col2InstanceId != null && col2InstanceId.length() != 0 ) {

        getCompareBitSets(con, resultArray, condList, infoletName , col1InstanceId,
           col2InstanceId, tempColor, entityType, filterSql, colsArr);

      }
      else {

        getTabularBitSets(con, resultArray, condList, infoletName , col1InstanceId,
          tempColor, filterSql, tempInfColName, colsArr);

      }
    }catch(Exception e) {

        throw new ReportsrunException( e.getMessage(), ReportsrunException.COLOR_COND_QUERY_ERR);

    }

    // fill the color arrays
    try {

      fillColorArray( colorArr, condList, resultArray, cols, report);

    } catch (Exception e) {

         Logger.error("ReportscolorcondUtils", "Error while applying color conditions to the dataset.", e);

         throw new ReportsrunException( e.getMessage(), ReportsrunException.COLOR_COND_RENDER_ERR);
    }

    return colorArr;
  }



  /*------------------------------------------------------------------*/
  /* Routine to support color conditions for tabular reports */
  /*------------------------------------------------------------------*/

  public static void getTabularBitSets(Connection con, BitSet[] resultArray,  ArrayList condList,
    String infolet_name, long col1InstanceId,
    String tempColor, String filterSql, String tempInfColName, int colsArr[])
    throws SQLException, Exception {

      Statement stmt = null;
      ResultSet rset = null;
      String query = null;

      try {
        query = "SELECT INSTANCE_REC_NUM FROM " + infolet_name +" WHERE "+ tempInfColName;
        query += tempColor+filterSql+" AND ";

        stmt =   con.createStatement();

        for (int k = 0; k < condList.size(); k++) {

          // get the result bitset
          ArrayList condInfo = (ArrayList)condList.get(k);

          String temp = "( "+(String)condInfo.get(0)+" )";
          String tquery = query + temp;

          Logger.debug("ReportscolorcondUtils", "query for column " + k + " is "+tquery, null);

          // execute query and extract the row id from the result set ;
          rset =   stmt.executeQuery(tquery);

          // collect the matching record numbers
          ArrayList temp1 = new ArrayList();
          while  (rset.next()) {

            temp1.add(new Integer(rset.getInt(1)));
          }
          resultArray[k] = getBitSet(temp1, colsArr);

         }
      }
      catch (SQLException e) {

        Logger.error("ReportscolorcondUtils", "SQLException while getting color condition results", e);
        throw e;

      }  catch(Exception e) {

          Logger.error("ReportscolorcondUtils", "Exception while getting color condition results", e);
          throw e;

      } finally {

          SQLHelper.closeResultSet(rset);
          SQLHelper.closeStatement(stmt);
      }
  }

  /*------------------------------------------------------------------*/
  /* Routine to support color conditions for comparative reports */
  /*------------------------------------------------------------------*/

  public static void getCompareBitSets(Connection con, BitSet[] resultArray,  ArrayList condList,
    String infolet_name, long col1InstanceId, String col2InstanceId,
    String tempColor, String entityType, String filterSql, int colsArr[])
      throws SQLException, Exception {

      Statement stmt = null;
      ResultSet rset = null;
      String query = null;

      try {
        query = "SELECT INSTANCE_REC_NUM FROM " + infolet_name +" WHERE (" + entityType + ") IN (SELECT "+ entityType + " FROM "+ infolet_name +
               " WHERE  INSTANCE_REC_NUM > 0 AND instance_id = "+col1InstanceId;
        query += tempColor+filterSql+" AND ";

        // get the set1-set2 select string
        String tempQuery = " MINUS SELECT "+ entityType + " FROM " + infolet_name + " WHERE INSTANCE_REC_NUM > 0 AND instance_id = "+ col2InstanceId;
        tempQuery += tempColor+filterSql+" AND ";


        // get the or join string
        String tempQuery2 = " ) AND (instance_id = "+col1InstanceId+" OR" +
                            " instance_id = "+ col2InstanceId+") "+tempColor+filterSql+" AND ";

        stmt =   con.createStatement();

        for (int k = 0; k < condList.size(); k++) {

          // get the result bitset
          ArrayList condInfo = (ArrayList)condList.get(k);


          String temp = (String)condInfo.get(0);

          String tquery2 = query + temp +  tempQuery + temp+ tempQuery2 + temp ;
          Logger.debug("ReportscolorcondUtils", "query for column color condition " + tquery2, null);

          // execute query and extract the row id from the result set ;
          rset =   stmt.executeQuery(tquery2);

          // collect the matching record numbers
          ArrayList temp1 = new ArrayList();
          while  (rset.next()) {
            temp1.add(new Integer(rset.getInt(1)));
          }

          resultArray[k] = getBitSet(temp1, colsArr);

         }
      }
      catch (SQLException e) {

        Logger.error("ReportscolorcondUtils", "SQLException while getting color condition results", e);
        throw e;

      }  catch(Exception e) {

          Logger.error("ReportscolorcondUtils", "Exception while getting color condition results", null);
          throw e;

      } finally {

         SQLHelper.closeResultSet(rset);
         SQLHelper.closeStatement(stmt);
       }
  }

  /**
  * get the color conditions defined for the crosstab report, and its formatting information
  * the color conditions will be apply to Data columns only
  */
  static List getCrosstabColorConds(Connection con,String template_id) {

    PreparedStatement stmt = null;
    ResultSet rset = null;
    String query = null;

    // create a temporary array to store the information
    ArrayList conditions = new ArrayList();

    // get report color conditions in column sequence order
    query= "SELECT cc.column_seq, condition_id, condition,  text_color, fill_color, ";
    query+= "entire_row  FROM si_report_col_color_conditions cc, si_report_columns rc ";
    query+= " WHERE cc.column_seq = rc.column_sequence ";
    query+= " AND cc.report_id = rc.report_id ";
    query+= " AND rc.sort_order = 3 ";
    query+= " AND rc.column_size > 0 ";
    query+= " AND cc.report_id = ? ORDER BY cc.column_seq";

    Logger.debug("ReportscolorcondUtils", "query to get color conditions "+ query, null);
    try {

      stmt = con.prepareStatement(query);
      stmt.setString(1, template_id);
      rset = stmt.executeQuery();

      while (rset.next()) {

        ArrayList temp = new ArrayList();
        // 0. condition
        temp.add(rset.getString("condition"));
        // 1. column seq
        temp.add(new Integer(rset.getInt("column_seq")));

        // 2. text color id
        temp.add(new Integer(rset.getInt("text_color")));
        // 3. fill color id
        temp.add(new Integer(rset.getInt("fill_color")));
        // 4. extent
        temp.add(new Boolean( rset.getString("entire_row").equalsIgnoreCase("Y")));

        // 5. color cond id
        temp.add(new Integer(rset.getInt("condition_id")));

        // add this condition to the array
        conditions.add(temp);
      }

    } catch (SQLException e) {

      Logger.error("ReportscolorcondUtils","Error while retrieving report formatting info", e);

    } catch (Exception e) {

      Logger.error("ReportscolorcondUtils","Exception while retrieving color condtions", e);

    } finally {

       SQLHelper.closeResultSet(rset);
       SQLHelper.closeStatement(stmt);
     }

    return conditions;
  }

  /**
  * return an array of colors for each cell
  * this wil be utilized for advanced crosstab report
  * queries holds one query for each color condition of condList (getCrosstabColorConds), in its order
  */
  static int[][] getCrossTabDataColorArray(Connection con, List queries, List condList) {
    Statement stmt = null;
    ResultSet rset = null;
    String query = null;

    if (queries == null ||  queries.size() == 0)
       return null;

   BitSet[] resultArray = new BitSet[queries.size()];
   int rows = 0;

  for (int col = 0; col < queries.size() ; col++) {

    query = (String) queries.get(col);

    BitSet result = new BitSet();
    // execute the query
    try {

        stmt = con.createStatement();
        rset = stmt.executeQuery(query);

        rows = 0;
        while (rset.next()) {

              // get value
              String str = rset.getString(1);
              // if the value is x , means it satifies the condition
              if ("x".equals(str)) {
                result.set(rows);
              }
              rows++;
            }
    } catch (SQLException e) {

      Logger.error("ReportscolorcondUtils","Error while retrieving report formatting info", e);
      return null;

    } catch (Exception e) {

      Logger.error("ReportscolorcondUtils","Exception while retrieving color condtions", e);

    } finally {

       SQLHelper.closeResultSet(rset);
       SQLHelper.closeStatement(stmt);
     }

       resultArray[col] = result;
  }

  // now fill the color array
  int colorArr[][] = new int[rows][2];
  fillColorArray(colorArr, condList, resultArray);
  return colorArr;
 }

/**
* build the color condition query for aggregated data columns:
* groups satisfying the condition are marked 'x', the rest 'y'
*/
  static String getAggrDataColQuery(String temp, String infolet, String col1InstanceId,
      String col2InstanceId,  String tempColor, String filterSql, String with_orderby, String with_orderby2,
      String groupby1, int colCount, int offset) {


  boolean isComparative = false;
  String query2 = "";
  if (col2InstanceId != null && col2InstanceId.length() > 0) {
    isComparative = true;
  }

  // get the order by clause
  StringBuffer orderbyClause = new StringBuffer();
  for (int i = 0; i < colCount+offset ; i++) {
    orderbyClause.append(", ").append((i+2));
  }

  // x records
  query2 =  "SELECT 'x'"+", "+with_orderby+" FROM "+ infolet;

  query2 +=" WHERE INFOLETONE.INSTANCE_REC_NUM > 0 AND INFOLETONE.instance_id = "+col1InstanceId;
  if (isComparative) {
      query2 +=" AND INFOLETTWO.INSTANCE_REC_NUM > 0 AND INFOLETTWO.instance_id = "+col2InstanceId;
  }
  query2 +=tempColor+filterSql;

  // group by clause
  query2 +=" GROUP BY "+with_orderby2+", "+ groupby1 ;
  query2 += " HAVING ("+temp+")";

  // y records
  String tquery2 = query2 + " UNION ALL SELECT 'y', "+with_orderby+" FROM "+infolet;

  tquery2 +=" WHERE INFOLETONE.INSTANCE_REC_NUM > 0 AND INFOLETONE.instance_id = "+col1InstanceId;
  if (isComparative) {
      tquery2 +=" AND INFOLETTWO.INSTANCE_REC_NUM > 0 AND INFOLETTWO.instance_id = "+col2InstanceId;
  }
  tquery2+=tempColor+filterSql;

  tquery2 +=" GROUP BY "+with_orderby2+", "+ groupby1 ;
  tquery2 += " HAVING NOT ("+temp+")";

  tquery2 = tquery2 + " ORDER BY "+orderbyClause.substring(1);

  Logger.debug("ReportscolorcondUtils", "-getAggrDataColQuery- color cond query "+ tquery2, null);

  return tquery2;
  }

  /**
  * build the color condition query for data columns:
  * rows satisfying the condition are marked 'x', the rest 'y'
  */
    static String getDataColQuery(String temp, String infolet, String col1InstanceId,
      String col2InstanceId,  String tempColor, String filterSql, String with_orderby, String with_orderby2,
      String groupby1, int colCount, int offset) {


    boolean isComparative = false;
    String query2 = "";
    if (col2InstanceId != null && col2InstanceId.length() > 0) {
      isComparative = true;
    }

    // get the order by clause
    StringBuffer orderbyClause = new StringBuffer();
    for (int i = 0; i < colCount+offset ; i++) {
      orderbyClause.append(", ").append((i+2));
    }

    // x records
    query2 =  "SELECT 'x'"+", "+with_orderby+" FROM "+ infolet;

    query2 +=" WHERE INFOLETONE.INSTANCE_REC_NUM > 0 AND INFOLETONE.instance_id = "+col1InstanceId;
    if (isComparative) {
        query2 +=" AND INFOLETTWO.INSTANCE_REC_NUM > 0 AND INFOLETTWO.instance_id = "+col2InstanceId;
    }
    query2 +=tempColor+filterSql;

    query2+=" AND (" +temp+")";

    // group by clause
    query2 +=" GROUP BY "+with_orderby;

    // y records
    String tquery2 = query2 + " UNION ALL SELECT 'y'"+", "+with_orderby+" FROM "+infolet;

    tquery2 +=" WHERE INFOLETONE.INSTANCE_REC_NUM > 0 AND INFOLETONE.instance_id = "+col1InstanceId;
    if (isComparative) {
        tquery2 +=" AND INFOLETTWO.INSTANCE_REC_NUM > 0 AND INFOLETTWO.instance_id = "+col2InstanceId;
    }
    tquery2+=tempColor+filterSql;

    tquery2 += " AND NOT ("+temp+")";
    tquery2 +=" GROUP BY "+with_orderby;

    tquery2 = tquery2 + " ORDER BY "+orderbyClause.substring(1);

    Logger.debug("ReportscolorcondUtils", "-getAggrDataColQuery- color cond query "+ tquery2, null);

    return tquery2;
    }

  /**
   * routine to fill color
   * getting  the color array , based on the resultset
   * and the color conditions
   * rowwise : for each record and column
   * [0] : text color id
   * [1] : fill color id
   */
  static void fillColorArray(int colorArr[][][], ArrayList condList, BitSet[] resultArray, int cols,Report report) throws Exception {

     for (int k =0 ; k < condList.size(); k++) {

        // get the color cond info for this condition
        ArrayList condInfo = (ArrayList) condList.get(k);

        // get the column order
        int order = report.getColumnBySeq(((Integer)condInfo.get(1)).intValue()).getOrder();
        // get the text color id
        int textColorId = ((Integer)condInfo.get(2)).intValue();
        // get the fill color id
        int fillColorId = ((Integer)condInfo.get(3)).intValue();
        // get the extent flag
        boolean extent = ((Boolean)condInfo.get(4)).booleanValue();

        BitSet temp = resultArray[k];
        for (int index = 0 ; index < temp.size() ; index++) {

          // set the color cond
          if (temp.get(index)) {
            colorArr[index][order-1][0] = textColorId;
            colorArr[index][order-1][1] = fillColorId;
            if (extent) {
              for (int i = 0; i < cols; i++) {
                colorArr[index][i][0] = textColorId;
                colorArr[index][i][1] = fillColorId;
              }
            }
          }
        }
    }
  }

  /**
   * routine to fill color
   * getting  the color array , based on the resultset
   * and the color conditions
   */
  static void fillColorArray(int colorArr[][], List condList, BitSet[] resultArray) {

    // loop for each color condition

     for (int k =0 ; k < condList.size(); k++) {

        // get the color cond info for this condition
        ArrayList condInfo = (ArrayList) condList.get(k);

        // get the text color id
        int textColorId = ((Integer)condInfo.get(2)).intValue();
        // get the fill color id
        int fillColorId = ((Integer)condInfo.get(3)).intValue();
        // get the extent flag
        boolean extent = ((Boolean)condInfo.get(4)).booleanValue();

        BitSet temp = resultArray[k];
        for (int index = 0 ; index < temp.size() ; index++) {

          // set the color cond
          if (temp.get(index)) {
            colorArr[index][0] = textColorId;
            colorArr[index][1] = fillColorId;

          }
        }
    }

  }

  private static BitSet getBitSet(ArrayList set, int []cols) {

    BitSet bset = new BitSet(cols.length);
    if (set == null )
      return bset;

    for (int i = set.size()-1; i >= 0 ; i--) {

        Integer id = (Integer) set.get(i);

        int index = ArrayUtils.indexOf(cols, id.intValue());
        if (index != -1) {
          bset.set(index);
        }
    }

    return bset;
  }
}
