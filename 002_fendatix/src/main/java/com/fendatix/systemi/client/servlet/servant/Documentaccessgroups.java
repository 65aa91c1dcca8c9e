/*
 * Lists the current enterprise's document access groups, with a name search, paging and checkbox
 * state that carries across pages, and deletes the groups the user ticked. producePageData queries
 * the groups and builds one row map per shown record, marking each row active or inactive and
 * whether other data still refers to it. validateFormData collects the ticked ids and calls a
 * stored procedure once per id inside one transaction, which it then commits or rolls back. It
 * then rebuilds the page through producePageData. The session map is shared throughout:
 * put_in_hash stores each page's checkboxes as "refN" entries, getflag reads them back, and
 * "valPageCallproPage" tells producePageData whether those entries are already current.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

public final class Documentaccessgroups extends BaseFormProcessor {

  static final String HV_ERROR = "error";
  static final Object[] ALLOWED_RESPS = new Object[] {
    ResponsibilitiesHelper.MANAGE_DOCUMENTS
  };
  static final String ERR_MSG_NOTCONNECTED = "not_connected";

  static final String HV_SEARCH_NAME = "SEARCH_NAME";

  private static final String CLASS_ID = "Documentaccessgroups";
  /**
   * Paging state: setPage receives the request at the start of each listing, and next() decides
   * for each matching row whether it falls on the shown page.
   */
  private ScrollHelper scroller;

  public Documentaccessgroups() {
    setUseWrapper(true);
    scroller = new ScrollHelper(10, 5);
  }

  HashMap producePageData() {
    scroller.setPage(req);
    HashMap dataObjectsMap = getSessionData();

    // Messages are reset on every build so text from an earlier request is not shown again.
    dataObjectsMap.put("ERROR", "");
    dataObjectsMap.put("SUCC_MSG", "");
    dataObjectsMap.put(HV_ERROR, null);
    dataObjectsMap.put("DOC_MNG", "_on");

    Connection connection = null;
    String enQuery = "";

    // If no connection can be obtained, the page returns at once with only the exception message
    // in ERROR.
    try {
      connection = getDefaultConnection(CLASS_ID, false);
    } catch (Exception e) { //Database connection exception
      Logger.error(CLASS_ID, "exception obtaining connection.." + e, null);

      dataObjectsMap.put("ERROR", e.getMessage());
      return dataObjectsMap;
    }
    try {
    // A final copy, so the anonymous result handler can pass the connection to hasGroupDependent.
    final Connection conn = connection;

    // Changes related to pagination
    final Vector data = new Vector(); 
    final Vector vecCounts = new Vector();

    // An empty default leaves out the name filter, so every group of the enterprise is listed.
    String searchName = getStringParameterValue(HV_SEARCH_NAME, "", 0);
    dataObjectsMap.put(HV_SEARCH_NAME, searchName);
    dataObjectsMap.put(":" + HV_SEARCH_NAME, searchName);
    // The current time comes from the database (sysdate), so the active check uses the database
    // clock. Sorting by the lowercased name keeps row numbers stable between requests, and the
    // checkbox keys "refN" rely on those numbers.
    String sqlStr =
      "SELECT USER_GROUP_ID, USER_GROUP_NAME, DESCRIPTION, start_date, end_date, sysdate " +
      "  FROM SI_DMS_USER_GROUPS WHERE " +
      "ENTERPRISE_ID = " + getSession().getValue("enterpriseid").toString() +
      ((searchName.length() == 0) ?
       "" :
       (" AND UPPER(USER_GROUP_NAME) LIKE UPPER('" + SQLHelper.stringQuote(
           searchName) + "')")) +
      " order by LOWER (USER_GROUP_NAME)";

    Logger.debug(CLASS_ID, "access groups list sqlStr: " + sqlStr, null);

    // validateFormData has already pushed the checkbox state when it calls this method
    if (((dataObjectsMap.get("valPageCallproPage") != null) ?
         dataObjectsMap.get("valPageCallproPage").
         toString() : "false").equalsIgnoreCase("false")) {
      Logger.debug(CLASS_ID, "\nPushing results into hashmap", null);
      dataObjectsMap = put_in_hash(dataObjectsMap);
    }
    else {
      Logger.debug(CLASS_ID, "\nNO...  From valpagecallpropage", null);
    }
    dataObjectsMap.put("valPageCallproPage", "false");

      // Every matching row is walked so the total can be counted, but a row map is built only for
      // rows the scroller accepts.
      SQLHelper.executeQueryX(connection,sqlStr, new ResultHandler() {
        public void handle(ResultSet rs) throws SQLException {
          int recnumber = 0;
          int first_row = 0;
          int last_row = 0;
          boolean first = false;
          while (rs.next()) {
            recnumber++;
            if(scroller.next()) {
              last_row = recnumber;
              // since, we need the rolled over number for the first row
              if(!first) {
                first_row = recnumber;
                first = true;
              }
              HashMap tempMap = new HashMap();
              tempMap.put("num", (new Integer(recnumber)).toString());
              tempMap.put("checkflag", gettemp(recnumber));
              tempMap.put("usergroupid", rs.getString(1));
              tempMap.put("usergroupname", rs.getString(2));
              tempMap.put("jsusergroupname", Dashboardutil.jsSingleQuote(rs.
                          getString(2)));
              // The page number is recnumber divided by 10, rounded up: row 20 gives page 2 and
              // row 21 gives page 3.
              int pg = (recnumber % 10 == 0) ? recnumber / 10 :
                  recnumber / 10 + 1;
              tempMap.put("page", "" + pg);
              tempMap.put(HV_SEARCH_NAME,  Dashboardutil.jsSingleQuote(searchName));
              
              // Add unique ID for table row
              applyUniqueId(tempMap);

              Timestamp fromDate = rs.getTimestamp(4);
              Timestamp toDate = rs.getTimestamp(5);
              Timestamp sysDate = rs.getTimestamp(6);

              // A group counts as active when it has no end date or when the database time lies
              // strictly between its start and end. Exactly one of instatus and outstatus is
              // non-null, and that one selects the status shown.
              if (toDate == null ||
                  (sysDate.after(fromDate) && sysDate.before(toDate))) {
                tempMap.put("instatus", new HashMap());
                tempMap.put("outstatus", null);
              }
              else {
                tempMap.put("instatus", null);
                tempMap.put("outstatus", new HashMap());
              }

              String ugDesc = rs.getString(3);
              if (ugDesc == null) {
                ugDesc = "";
              }
              String groupDesc = "";

              String fullSGDesc = ugDesc;
              // A 40-character description displays as its first 36 characters plus "...". The
              // full text, passed through rolloverString, is stored as "description".
              if (fullSGDesc.length() > 36) {
                groupDesc = fullSGDesc.substring(0, 36) + "...";
              } 
              else {
                groupDesc = ugDesc;
              }
              ugDesc = EscapeHelper.rolloverString(ugDesc);
              tempMap.put("GROUP_DESCRIPTION", groupDesc);
              tempMap.put("description", ugDesc);
 
              //Group can be deleted if it isn't attached to any other entitiy
              tempMap.put("dependentflag", "0"); //can be deleted
              // This runs up to two extra queries for each shown row, on the same connection as
              // the listing.
              if(hasGroupDependent(conn, rs.getString(1))) {
                tempMap.put("dependentflag", "1");
              }
              triggerRowColor(tempMap);
              data.addElement(tempMap);
            }
          }
          // These counts are added only after the loop finishes, so if the query fails, vecCounts
          // stays short and the size check below skips the totals.
          vecCounts.addElement("" + first_row);
          vecCounts.addElement("" + last_row);
          vecCounts.addElement("" + recnumber);
        }
      });
      HashMap[] tabledata = new HashMap[data.size()];
      data.copyInto(tabledata);
      dataObjectsMap.put("group_list",tabledata);
      
      if(vecCounts.size() == 3) {
        dataObjectsMap.put("total", vecCounts.get(2));
        dataObjectsMap.put("initnum", vecCounts.get(0));
        dataObjectsMap.put("finalnum", vecCounts.get(1));
      }
      scroller.apply(dataObjectsMap);
  } //End of outer try
    catch (Exception e) {
      String msg = e.getMessage();
      Logger.error(CLASS_ID, "Exception: " + msg, null);
      dataObjectsMap.put("ERROR", msg);
    }
    finally {
      returnConnection(connection);
    }
    return dataObjectsMap;
  }

  HashMap validateFormData() {
    HashMap dataObjectsMap = getSessionData();

    // submit_flag tells a plain page refresh from a delete request
    String button = getStringParameterValue("submit_flag");

    // A "produce" submit only re-renders the page, and nothing is deleted.
    if ("produce".equals(button)) {
      producePageData();
      return dataObjectsMap;
    }

    int deleteCount = 0;
    Connection connection = null;
    CallableStatement cStmt = null;
    String enQuery = "";
    boolean success = true;

    try {
      String[] pricGroupDeleteIds = null;
      String total;

      // The current page's checkboxes are saved first, so ticks made on this page join those saved
      // from other pages.
      dataObjectsMap = put_in_hash(dataObjectsMap);

      total = getStringParameterValue("total");

      // When "total" is posted, every "ref1" to "refTotal" entry that holds an id is collected and
      // removed, so deleted rows do not stay ticked. Without "total", the plain "delete"
      // parameters are used instead.
      if (total != null && !total.equals("")) {
        Vector temp = new Vector();
        for (int i = 1; i <= Integer.parseInt(total); i++) {
          if (dataObjectsMap.get("ref" + i) != null) {
            temp.add((String) dataObjectsMap.get("ref" + i));
            dataObjectsMap.remove("ref" + i);
          }
        }
        pricGroupDeleteIds = new String[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
          pricGroupDeleteIds[i] = (String) temp.get(i);
        }
      }
      else {
        pricGroupDeleteIds = getStringParameterValues("delete");
      }

        // Here Delete button is pressed...
        if (pricGroupDeleteIds != null) {
          connection = getDefaultConnection(CLASS_ID, false);
          // The listing is not rebuilt here, so the page shows only the not-connected error.
          if (connection == null) {
            dataObjectsMap.put("error",
                               MessageFormat.format(getResource().getString(
                ERR_MSG_NOTCONNECTED), enQuery));
            return dataObjectsMap;
          }
          // One callable statement is prepared and reused for every id in the batch.
          cStmt =
connection.prepareCall(Dashboardedit.prepareSQLQuery(Documentaccessgroupedit.
            si_relationships, Documentaccessgroupedit.PROCESS_DMS_USER_GROUPS));

          for (int i = 0; i < pricGroupDeleteIds.length; i++) {
            // Because of &=, the loop keeps trying the remaining ids after a failure, but a single
            // failure makes the whole batch roll back. deleteCount counts attempts, not successes.
            success &= deleteUserGroup(connection,
                                       pricGroupDeleteIds[i], cStmt);
            deleteCount++;
          }
        }
    }
    catch (Exception e) {
      String msg = e.getMessage();
      Logger.error(CLASS_ID, "Exception: " + msg, null);
      success = false;
    }
    finally {
      // The commit or rollback happens only if a connection was opened, which is only when there
      // were ids to delete.
      if (connection != null) {
        try {
          if (success) {
            Logger.debug(CLASS_ID + "????? ", "commited", null);
            connection.commit();
          }
          else {
            Logger.debug(CLASS_ID + "????? ", "rolled back", null);
            connection.rollback();
          }
        }
        catch (SQLException e) {
          Logger.debug(CLASS_ID + "sql exception: ", e.toString(), null);
        }
      }
      SQLHelper.closeStatement(cStmt);
      returnConnection(connection);
    }

    // This tells producePageData that put_in_hash has already run for this request.
    dataObjectsMap.put("valPageCallproPage", "true");

    HashMap returnPageMap = producePageData();
    if (success) {
      // On success, the text stored under the key "ERROR_DELETE" is shown as the success message.
      String succMsg = getResource().getString("ERROR_DELETE");
      Logger.debug(CLASS_ID, "validateFormData..." + succMsg, null);
      returnPageMap.put("SUCC_MSG", succMsg);
      // nothing was deleted: show no message
      if (deleteCount == 0) {
        returnPageMap.put("ERROR", "");
        returnPageMap.put("SUCC_MSG", "");
      }
    }
    else {
      // A refused delete or an exception rolled the whole batch back.
      returnPageMap.put("ERROR", getResource().getString("not_deleted"));
    }
    return returnPageMap;
  }

  /**
   * Returns "checked" when the session holds a non-null "refN" entry for this row number, and ""
   * otherwise.
   */
  String gettemp(int recnumber) {
    HashMap dataObjectsMap = getSessionData();
    return getflag(dataObjectsMap, recnumber);
  }

  /**
   * Reads the first and last row numbers of the submitted page. For each row in that range it
   * stores the row's "deleteN" value, or null, so clearing a box also clears an earlier tick. For
   * example, with initnum 11, finalnum 20 and only delete13 posted, ref13 holds that id and ref11
   * to ref20 otherwise hold null. When no initnum is posted, such as on a first load, the map is
   * returned unchanged.
   */
  HashMap put_in_hash(HashMap g) {

    int initnum;
    int finalnum;
    String[] ptTemp = null;
    String[] inittemp = getStringParameterValues("initnum");

    if (inittemp == null) {
      return g;
    }

    initnum = Integer.parseInt(inittemp[0]);
    ptTemp =  getStringParameterValues("finalnum");
    // This assumes finalnum is posted whenever initnum is.
    finalnum = Integer.parseInt(ptTemp[0]);

    ptTemp = null;
    for (int i = initnum; i <= finalnum; i++) {
      ptTemp = null;
      ptTemp = getStringParameterValues("delete" + i);
      if (ptTemp != null) {
        g.put("ref" + i, ptTemp[0]);
      }
      else {
        g.put("ref" + i, null);
      }
    }
    return g;
  }

  String getflag(HashMap g, int recnumber) {
    if (g.get("ref" + (new Integer(recnumber)).toString()) != null) {
      return "checked";
    }
    return "";
  }

  /**
   * Calls the group procedure with the action "DELETE" for one id and returns true only when
   * output parameter 12 comes back as 0. In that case the statement raised no exception, and a
   * non-zero code logs the message from parameter 13.
   */
  private boolean deleteUserGroup(Connection connection,
                                  String contract_group_id,
                                  CallableStatement cStmt) {
    Logger.debug(CLASS_ID, " deleteUserGroup: " + contract_group_id, null);

    String enterprise_id = getSession().getValue("enterpriseid").toString();
    String created_by = getSession().getValue("userid").toString();
    String enterprise_name = "";

    enterprise_name = Lifecycleedit.getEnterpriseName(connection,
        enterprise_id);

    boolean ret = true;
    try {

      // An id that is not numeric throws here and is caught below, which counts as a failed
      // delete.
      cStmt.setLong(1, (new Long(contract_group_id)).longValue());
      cStmt.setString(2, enterprise_id);
      cStmt.setString(3, "");
      cStmt.setString(4, "");
      cStmt.setString(5, "DELETE");
      cStmt.setString(6, "");
      cStmt.setString(7, "");
      // Parameters 8 and 9 are fixed at 1 for every delete.
      cStmt.setInt(8, 1);
      cStmt.setInt(9, 1);
      cStmt.setString(10, "");
      cStmt.setString(11, "");
      cStmt.registerOutParameter(12,
                                 java.sql.Types.INTEGER);
      cStmt.registerOutParameter(13,
                                 java.sql.Types.VARCHAR);
      cStmt.execute();
      int err = cStmt.getInt(12);
      if (err == 0) {
        ret = true;
      }
      else {
        ret = false;
        Logger.debug(CLASS_ID, "error: " + cStmt.getString(13), null);
      }
    }
    catch (Exception e) {
      ret = false;
      Logger.error(CLASS_ID, "Exception: " + e, e);
    }

    Logger.debug(CLASS_ID, " deleteUserGroup return: " + ret, null);
    return ret;
  }

  String getTemplateName() {
    return "document_access_groups.htmp";
  }

  String getSubmitPage() {
    // A random number is appended so the URL is different on each call.
    return "Documentaccessgroups?random=" + Math.random();
  }

  String getCancelPage() {
    return "Managedocuments?random=" + Math.random();
  }

  /**
   * The allowed responsibilities come from Documentmanager's list, not from this class's own
   * ALLOWED_RESPS.
   */
  protected Object[] getAllowences() {
    return Documentmanager.ALLOWED_RESPS;
  }

  protected boolean isTransactional() {
    return true;
  }

  /**
   * Returns true when the group id appears in the group-users table or in the lifecycle
   * role-groups table. The second query runs only when the first finds nothing. If an exception
   * occurs, it is logged and the method returns whatever was found before it, so a failing first
   * query yields false.
   */
  public static boolean hasGroupDependent(Connection conn, final String groupId) {

    boolean isDeleted = false;
    try {
      
      String sqlStr =
      "SELECT USER_GROUP_ID FROM SI_DMS_USER_GROUP_USERS WHERE USER_GROUP_ID = " + groupId;
      Logger.debug(CLASS_ID, "11 find group dependent query: " + sqlStr, null);
      // A positive result from executeQuery counts as a dependent record being present.
      if(SQLHelper.executeQuery(conn, sqlStr) > 0) {
        isDeleted = true;
      }

      if (!isDeleted) {
        sqlStr =
        "select GROUP_ID from SI_DMS_LIFECYCLE_ROLE_GRPS WHERE GROUP_ID = " + groupId;
        Logger.debug(CLASS_ID, "22 find group dependent query: " + sqlStr, null);
        if(SQLHelper.executeQuery(conn, sqlStr) > 0) {
          isDeleted = true;
        }
      }
    }
    catch (Exception e) {
      Logger.error(CLASS_ID, "Exception: " + e, e);
    }
    return isDeleted;
    
  }

}
