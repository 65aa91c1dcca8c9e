/*
 * Backs a popup form that adds, modifies, deletes or views nodes of a document navigation tree,
 * where each node can carry a per-user assignment search filter. The "target" request parameter
 * picks the branch everywhere: the page data that producePageData builds, the template name, and
 * the return URL. validateFormData applies a submitted change through the Docopreport helpers. It
 * then stores the node's search criterion through a stored procedure and commits or rolls back the
 * connection in one place. The stored criterion is read back by getAssignSearch and turned into an
 * SQL filter by getSearchWhereClause for the view page.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Handles both the page request (producePageData) and the form submit (validateFormData), and both
 * read the same request parameters.
 */
public final class Docopassignment extends BaseFormProcessor {

  private static final String CLASS_ID = "Docopassignment";

  /**
   * Assignment status codes; the radio button values stored by getSearchCriterion ("4" and "2")
   * equal OPEN and CLOSED, and an OPEN filter also matches CAPTURED rows.
   */
  static final int CLOSED = 2;
  static final int OPEN = 4;
  static final int CAPTURED = 5;

  static final int VIEW_ALL_ASSIGNMENTS = 0;
  static final int VIEW_OPEN_ASSIGNMENTS = 1;
  static final int VIEW_CLOSED_ASSIGNMENTS = 2;

  /**
   * Map keys for a search criterion; getAssignSearch writes the same strings as literals, so the
   * hashes it returns can be read with these constants.
   */
  static final String STATUS = "status";
  static final String ON_DATE = "on_date";
  static final String EVENT_NAME = "event_name";
  static final String USER_NAME = "user_name";

  /**
   * Paging state for the assignment list: the page number is set in producePageData, and
   * populateViewNodePage applies it to the page data.
   */
  ScrollHelper scroller = null;

  public Docopassignment() {

    // Runs as a popup, with 15 rows per page as noted below.
    setPopup(true);
    // set rows per page = 15
    scroller = new ScrollHelper(15, 5);
  }

  /**
   * Builds the template data for the current target, starting from a cleared session map; on any
   * failure it still returns the map with at least the page and state values.
   */
  HashMap producePageData() {

    HashMap hash = getSessionData();
    // Clearing removes keys left from an earlier request, so the template never sees stale flags
    // such as "isstatic" or "select3".
    hash.clear();

    // Page number defaults to 1 and is also kept as the raw string, so paging links can carry it
    // back.
    int pge = getIntParameterValue("page", 1, 0);
    scroller.setPage(pge);
    hash.put("page", getStringParameterValue("page", "1", 0));

    Connection conn = null;

    try {
      // obtain a connection from the pool
      conn = getDefaultConnection(CLASS_ID, false);
      if (conn == null) {
        Logger.error(CLASS_ID, "No connections available.", null);
        // With no connection only "page" is set; the finally block still hands the null connection
        // to returnConnection, and "state" is never added because this return skips it.
        return hash;
      }

      // A missing session value makes toString throw; the catch below logs it and the map is
      // returned part-filled.
      String userid = getSession().getValue("userid").toString();
      String entid = getSession().getValue("enterpriseid").toString();
      ArrayList list = new Docnavigtree().getNodeList(conn, userid, entid, true, false);
      DocTreeTravers dtt = new DocTreeTravers(this, list);

      String target = getStringParameterValue("target", "add_node", 0);
      String sNodeId = getStringParameterValue("nodeid", "", 0);
      String sNodeType = getStringParameterValue("node_type", "3", 0);
      Logger.debug(CLASS_ID, "nodeId: " + sNodeId, null);

      // With no nodeid in the request, the tree root is used and its type is derived from the
      // tree; if the tree is empty, nodeid stays "" and node_type keeps its default "3".
      if (list.size() > 0) {
        // there is nodes existing in the table
        String rootNodeId = dtt.getRootNodeId();
        hash.put("root_nodeid", rootNodeId);
        if (sNodeId.length() == 0) {
          // set to root_id
          sNodeId = rootNodeId;
          sNodeType = dtt.getNodeLeafType(dtt.findObject(sNodeId));
        }
      }
      hash.put("node_id", sNodeId);
      hash.put("node_type", sNodeType);
      hash.put("target", target);
      hash.put("servletname", "Docopassignment");
      // Add and modify share one populate method, which tells them apart by target.
      if (target.equalsIgnoreCase("add_node") || target.equalsIgnoreCase("modify_node")) {
        populateAddModifyNodePage(conn, hash, target, sNodeId, list);
      } else if (target.equalsIgnoreCase("delete_node")) {
        String sNodeName = Docnavigtree.getNodePropertyValue(sNodeId, list, "name");
        Logger.debug(CLASS_ID, "delete nodeName: " + sNodeName, null);
        hash.put("nodename", sNodeName);
        // to check whether it is a static node
        String sUserId = Docnavigtree.getNodePropertyValue(sNodeId, list, "user_id");
        // A node with no owning user id counts as static (enterprise-wide); the delete template
        // sends this flag back as the hidden "isstatic" value that validateFormData reads.
        if (sUserId == null || sUserId.length() == 0) {
          hash.put("isstatic", "1");
        }
      } else if (target.equalsIgnoreCase("view_node")) {
        populateViewNodePage(conn, hash, target, sNodeId, list, scroller);
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    } finally {
      returnConnection(conn);
    }

    // Set after the connection is released, so the state value reaches the template even when the
    // work above failed.
    String state = getStringParameterValue("state", "", 0);
    hash.put("state", state);

    return hash;
  }

  /** this method will record the insert/deletion/modification operations submitted from the client. */
  HashMap validateFormData() {
    // Returns the session data on early exits (no connection, missing responsibility, exception);
    // when the work completes it reaches the final return of null.
    SessionHelper hash = getSessionData();

    Connection conn = null;

    String errMsg = "";
    // The only input to the commit-or-rollback choice in finally; it becomes true only when the
    // node list procedure succeeds, and the criterion procedure, when it runs, can turn it back to
    // false.
    boolean dbBeforeCommit = false;

    try {
      // obtain a connection from the pool
      conn = getDefaultConnection(CLASS_ID, false);

      if (conn == null) {
        Logger.error(CLASS_ID, "error: no database connection is obtained.", null);
        return hash;
      }

      String userId = getSession().getValue("userid").toString();
      String entId = getSession().getValue("enterpriseid").toString();

      // Step 1. decide static or dynamic tree user is adding/deleting/modifying
      boolean isStatic = false;

      String target = getStringParameterValue("target", "add_node", 0);

      // For an add, the node is static when the "deploy to all" checkbox was sent with any value;
      // for a delete or modify it comes from the hidden isstatic field, and a view is never
      // static.
      if (target.equalsIgnoreCase("add_node")) {
        // check whether the "deploy to all enterprise-wide" is ticked
        Logger.debug(CLASS_ID, "process add node....", null);
        String sDeploy = getStringParameterValue("deploy", "", 0);
        if (sDeploy != null && sDeploy.length() > 0) {
          isStatic = true;
        }
      } else if (target.equalsIgnoreCase("delete_node") || target.equalsIgnoreCase("modify_node")) {
        // will retrieve from the hidden value passed from client
        Logger.debug(CLASS_ID, "process modify/delete node....", null);
        String sIsStatic = getStringParameterValue("isstatic", "0", 0);
        if (sIsStatic != null && sIsStatic.equals("1")) {
          isStatic = true;
        }
      }
      Logger.debug(CLASS_ID, "is static: " + isStatic, null);
      // Static changes need MANAGE_DOCUMENTS; without it the method returns with no change made,
      // and finally rolls back because the flag is still false.
      if (isStatic
          && !ResponsibilitiesHelper.hasResp(
              conn, userId, ResponsibilitiesHelper.MANAGE_DOCUMENTS, this)) {
        Logger.error(CLASS_ID, "error: user lacks document management responsibility.", null);
        return hash;
      }

      // load the static or dynamic node list
      ArrayList nodeList = new ArrayList();
      // Static nodes are handled with an empty user id, so the node operations below run without
      // an owner, which is how producePageData recognises static nodes.
      if (isStatic) {
        nodeList = Docnavigtree.getStaticNodes(conn, entId);
        userId = "";
      } else {
        nodeList = Docnavigtree.getDynamicNodes(conn, userId, entId);
      }

      String nodeId = getStringParameterValue("nodeid", "", 0);

      // Parent and first child are looked up in the list chosen above; resultId is always passed
      // as an empty string.
      String parentNodeId = Docnavigtree.getNodePropertyValue(nodeId, nodeList, "parent_id");
      String sName = getStringParameterValue("node_name", "", 0);
      String firstChildId = Docnavigtree.getNodePropertyValue(nodeId, nodeList, "first_child_id");
      String resultId = "";
      String sResultType = getStringParameterValue("node_type", "3", 0);

      Logger.debug(
          CLASS_ID,
          "before submit....... nodeId: "
              + nodeId
              + ", parentId: "
              + parentNodeId
              + ", name: "
              + sName
              + ", firstChildId: "
              + firstChildId
              + ", resultId: "
              + resultId
              + ", resultType: "
              + sResultType,
          null);

      // node list only corresponds to static or dynamic nodes only
      ArrayList newNodeList = new ArrayList();
      // Stays empty for delete and view, so the search criterion step below is skipped for them.
      HashMap assignSearchHash = new HashMap();
      DocTreeTravers dtt = new DocTreeTravers(this, nodeList);

      String newNodeId = "";

      if (target.equalsIgnoreCase("add_node")) {
        // call Docopreport.process add node
        Logger.debug(CLASS_ID, "process add node....", null);
        // The id of the created node is kept, because the criterion for an add must point at the
        // new node rather than the selected one.
        newNodeId =
            Docopreport.processAddNode(
                conn,
                dtt,
                nodeList,
                entId,
                userId,
                nodeId,
                parentNodeId,
                sName,
                firstChildId,
                resultId,
                sResultType,
                newNodeList);
        assignSearchHash = getSearchCriterion();
      } else if (target.equalsIgnoreCase("delete_node")) {
        // call Docopreport.process del node
        Logger.debug(CLASS_ID, "process delete node....", null);
        Docopreport.processDeleteNode(dtt, nodeList, userId, nodeId, parentNodeId, newNodeList);
      } else if (target.equalsIgnoreCase("modify_node")) {
        // call Docopreport.process modify node
        Logger.debug(CLASS_ID, "process modify node....", null);
        Docopreport.processModifyNode(
            dtt, nodeList, nodeId, sName, resultId, sResultType, newNodeList);
        assignSearchHash = getSearchCriterion();
      } else if (target.equalsIgnoreCase("view_node")) {
        // no node added/deleted/modified
      }

      Logger.debug(CLASS_ID, "before passing to stored procedure...", null);
      for (int i = 0; i < newNodeList.size(); i++) {
        HashMap tempHash = (HashMap) newNodeList.get(i);
        Logger.debug(CLASS_ID, "newNodeList(): " + tempHash, null);
      }

      // newNodeList holds the node records that the process calls above built, and this call
      // writes them and reports success.
      dbBeforeCommit = Docopreport.dbProcessNodeList(conn, newNodeList);

      // search criterion will link to the node_id only when
      // stored procedure returns successfully
      if (dbBeforeCommit && assignSearchHash.get("node_id") != null) {
        assignSearchHash.put("mode", "UPDATE");
        // Example: adding a child while node "12" is selected turns the request's node_id "12"
        // into the new node's id, and uses INSERT because no criterion row exists yet.
        if (target.equalsIgnoreCase("add_node")) {
          // if inserting, there is no search criterion record
          assignSearchHash.put("mode", "INSERT");
          assignSearchHash.put("node_id", newNodeId);
        }
        Logger.debug(CLASS_ID, "before passing to stored procedure...", null);
        Logger.debug(CLASS_ID, "assignSearchHash: " + assignSearchHash, null);
        // A failure here also sets the flag false, so the whole connection is rolled back,
        // including the node changes made above.
        dbBeforeCommit = dbProcessAssignSearch(conn, assignSearchHash);
      }

    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
      // The finally block still runs; the flag is normally false here, so the connection is rolled
      // back.
      return hash;
    } finally {
      try {
        // Commit and rollback each sit in their own try, so a failure there is only logged and the
        // connection is still returned to the pool.
        if (dbBeforeCommit == true) {
          // commit the changes
          conn.commit();
          Logger.debug(CLASS_ID, "connection committed...", null);

        } else {
          // roll back the changes
          conn.rollback();
          Logger.debug(CLASS_ID, "connection rolled back...", null);
        }

      } catch (Exception e) {
        Logger.error(CLASS_ID, "exception: " + e, e);
      }

      // return this connection to the pool
      returnConnection(conn);
    }

    return null;
  }

  /** @return the name of the template to be used to generate the HTML. */
  String getTemplateName() {
    // The same target parameter drives producePageData, so template and page data always match; an
    // unknown target falls back to the add/modify template.
    String target = getStringParameterValue("target", "add_node", 0);
    // if add_node or modify_node same template
    if (target.equalsIgnoreCase("add_node") || target.equalsIgnoreCase("modify_node")) {
      return "doc_add_modify_assignment_node.htmp";
    }
    if (target.equalsIgnoreCase("delete_node")) {
      return "doc_delete_node.htmp";
    }
    if (target.equalsIgnoreCase("view_node")) {
      return "doc_view_assignment_node.htmp";
    }
    // default, should not get here.
    return "doc_add_modify_assignment_node.htmp";
  }

  /** @return the page to go to after a submit. */
  String getSubmitPage() {
    // Returns to the manage view area, carrying the current node, type, state, target and page.
    String sSubmitPage = "Docmanageviewarea?" + getURLAppendParams();
    Logger.debug(CLASS_ID, "getSubmitPage returns: " + sSubmitPage, null);
    return sSubmitPage;
  }

  /** @return the page to go to on cancel. */
  String getCancelPage() {
    String sNodeId = getStringParameterValue("nodeid", "", 0);
    String sNodeType = getStringParameterValue("node_type", "", 0);

    // Cancel keeps the node the form was opened on; the random value makes every generated URL
    // differ.
    String sCancelPage =
        "Docmanageviewarea?"
            + "nodeid="
            + sNodeId
            + "&node_type="
            + sNodeType
            + "&random="
            + Math.random();
    Logger.debug(CLASS_ID, "getCancelPage returns: " + sCancelPage, null);
    return sCancelPage;
  }

  /**
   * Shared query string for the submit redirect and the paging links; after a delete the deleted
   * node id is replaced by the root_nodeid parameter.
   */
  String getURLAppendParams() {
    String sNodeId = getStringParameterValue("nodeid", "", 0);
    String sRootNodeId = getStringParameterValue("root_nodeid", "", 0);
    String target = getStringParameterValue("target", "add_node", 0);
    if (target.equalsIgnoreCase("delete_node")) {
      sNodeId = sRootNodeId;
    }
    String sNodeType = getStringParameterValue("node_type", "", 0);

    String sURLParams =
        "nodeid="
            + sNodeId
            + "&"
            + "node_type"
            + "="
            + sNodeType
            + "&"
            + "state"
            + "="
            + getStringParameterValue("state", "", 0)
            + "&target="
            + getStringParameterValue("target", "", 0)
            + "&page="
            + getStringParameterValue("page", "", 0)
            + "&random="
            + Math.random();
    return sURLParams;
  }

  /** this method returns all allowed responsibilities when entering this servlet. */
  protected Object[] getAllowences() {
    // Uses the same responsibility list as Dashnavig for entry to this servlet.
    return Dashnavig.ALLOWED_RESPS;
  }

  /** @return the search criterion taken from the request parameters. */
  HashMap getSearchCriterion() {
    // Reads the filter form into a criterion hash keyed like the database row; unticked fields are
    // stored as empty strings and "all statuses" as null.
    HashMap hash = new HashMap();
    try {
      hash.put("node_id", getStringParameterValue("nodeid", "", 0));
      hash.put("user_id", getSession().getValue("userid").toString());

      // searching part
      String searchRadioButton = getStringParameterValue("radiobutton", "0", 0);
      // Radio "1" stores "4" (OPEN), radio "2" stores "2" (CLOSED), and anything else, including
      // the default "0", stores null, meaning all.
      if (searchRadioButton.equals("1")) {
        // OPEN
        hash.put(STATUS, "4");
      } else if (searchRadioButton.equals("2")) {
        // CLOSED
        hash.put(STATUS, "2");
      } else {
        hash.put(STATUS, null);
      }

      String sDateCheck = getStringParameterValue("datecheck", "", 0);
      // Only when the date box is ticked: for example month "3", day "7" and a year value are
      // joined with a fixed "10:10" time into one string that AroundDate parses into a Date.
      if (sDateCheck.length() > 0) {
        String month = getStringParameterValue("month", "1", 0);
        String day = getStringParameterValue("day", "1", 0);
        String year = getStringParameterValue("year", "1990", 0);

        String whereDate = "10:10";
        java.util.Date date = AroundDate.formatDateFromString(month + " " + day + " " + year + " " + whereDate);
        hash.put(ON_DATE, date);
      }

      String eventName = "";
      // The name text is used only when its checkbox is ticked; otherwise an empty event name is
      // stored.
      if (getStringParameterValue("enamecheck", "", 0).length() > 0) {
        eventName = getStringParameterValue("search_name", "", 0);
      }
      hash.put(EVENT_NAME, eventName);

      String userName = "";
      if (getStringParameterValue("usrnamecheck", "", 0).length() > 0) {
        userName = getStringParameterValue("search_name2", "", 0);
      }
      hash.put(USER_NAME, userName);

    } catch (Exception e) {
      // Logged at debug level only, and the hash is returned with whatever keys were set before
      // the failure.
      Logger.debug(CLASS_ID, "exception: " + e, e);
    }

    Logger.debug(CLASS_ID, "get from input: assignSearchHash: " + hash, null);
    return hash;
  }

  /**
   * Fills the add/modify form: the deploy checkbox state, a modified node's name and saved filter,
   * the date fields and the assignment responsibility flag.
   */
  void populateAddModifyNodePage(
      Connection conn, HashMap hash, String target, String sNodeId, ArrayList nodeList) {
    try {

      String sNodeName = "";
      int nodeType = getIntParameterValue("node_type", -1, 0);
      String iDeploy = "";

      // "All statuses" is the default radio choice, replaced below when a saved filter names a
      // status.
      hash.put("select0", "checked"); // radio button default

      // Date fields show today unless a saved filter date replaces it below.
      Calendar today = Calendar.getInstance();

      // check this user is a content manager responsibility?
      // if yes, then "deploy to all" check box show up
      String userId = getSession().getValue("userid").toString();
      // The "deploy to all" checkbox appears only for users with MANAGE_DOCUMENTS; for others no
      // "static" key is set.
      if (ResponsibilitiesHelper.hasResp(
          conn, userId, ResponsibilitiesHelper.MANAGE_DOCUMENTS, this)) {
        String sParentId = Docnavigtree.getNodePropertyValue(sNodeId, nodeList, "parent_id");
        String sUserId = Docnavigtree.getNodePropertyValue(sNodeId, nodeList, "user_id");

        // When a static node is modified, the box is shown checked and disabled, and isstatic "1"
        // is sent back so validateFormData treats the change as static.
        if (target.equals("modify_node")) {
          if (sUserId == null || sUserId.length() == 0) {
            // disable "deploy to all" checkbox
            HashMap checkboxHash = new HashMap();
            checkboxHash.put("checked", "checked");
            checkboxHash.put("disable", new HashMap());
            hash.put("static", checkboxHash);
            hash.put("isstatic", "1");
          }
        } else {
          // When adding, the box appears for a selected node without a parent or without an owner;
          // a root node owned by a user gets an empty map (shown, unchecked and enabled), and an
          // ownerless node gets it checked and disabled.
          if (sParentId == null || sParentId.length() == 0 || sUserId == null || sUserId.length() == 0) {
            HashMap checkboxHash = new HashMap();
            if (sUserId == null || sUserId.length() == 0) {
              // disable "deploy to all" checkbox
              checkboxHash.put("checked", "checked");
              checkboxHash.put("disable", new HashMap());
            }
            hash.put("static", checkboxHash);
          }
        }
      }

      if (target.equals("modify_node")) {
        sNodeName = Docnavigtree.getNodePropertyValue(sNodeId, nodeList, "name");
        // Only a modify pre-fills the filter; getAssignSearch returns an empty map when no row
        // exists, so node_id is null and the defaults remain.
        HashMap assignSearchHash = getAssignSearch(conn, userId, sNodeId);
        if (assignSearchHash.get("node_id") != null) {
          String status =
              assignSearchHash.get(STATUS) != null ? assignSearchHash.get(STATUS).toString() : "";
          java.util.Date onDate =
              assignSearchHash.get(ON_DATE) != null ? (java.util.Date) assignSearchHash.get(ON_DATE) : null;
          String eventName =
              assignSearchHash.get(EVENT_NAME) != null
                  ? assignSearchHash.get(EVENT_NAME).toString()
                  : "";
          String userName =
              assignSearchHash.get(USER_NAME) != null
                  ? assignSearchHash.get(USER_NAME).toString()
                  : "";

          // The default radio choice is cleared first, so only the saved status choice ends up
          // checked.
          hash.put("select0", null);

          if (status.length() == 0) {
            // ALL
            hash.put("select0", "checked");
          } else if (status.equals("4")) {
            // OPEN
            hash.put("select1", "checked");
          } else if (status.equals("2")) {
            // CLOSED
            hash.put("select2", "checked");
          }

          if (onDate != null) {
            Logger.debug(CLASS_ID, "onDate: " + onDate, null);
            today.setTime(onDate);
            hash.put("select3", "checked");
          }

          if (eventName.length() > 0) {
            hash.put("select4", "checked");
            hash.put("search_name", eventName);
          }

          if (userName.length() > 0) {
            hash.put("select5", "checked");
            hash.put("search_name2", userName);
          }
        }
      }

      hash.put("node_name", sNodeName);

      // add 1 to month
      hash.put("month", "" + (today.get(Calendar.MONTH) + 1));
      hash.put("day", "" + (today.get(Calendar.DATE)));
      hash.put("year", "" + (today.get(Calendar.YEAR)));

      // Stored as the string "true" or "false" for the template.
      boolean hasAssignResp =
          ResponsibilitiesHelper.hasResp(
              conn, userId, ResponsibilitiesHelper.MANAGE_ASSIGNMENTS, this);
      hash.put("hasassresp", "" + hasAssignResp);

    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
  }

  void populateViewNodePage(
      Connection conn,
      HashMap hash,
      String target,
      String sNodeId,
      ArrayList nodeList,
      ScrollHelper scroller) {
    try {

      int nodeType = getIntParameterValue("node_type", -1, 0);
      String iDeploy = "";

      String nodeName = Docnavigtree.getNodePropertyValue(sNodeId, nodeList, "name");
      hash.put("node_name", nodeName);

      String userId = getSession().getValue("userid").toString();
      String entId = getSession().getValue("enterpriseid").toString();

      // status look up table
      HashMap[] statusLookupTable = SQLHelper.getLookupTable(conn, "WF_STATUS");

      ArrayList assignmentList = new ArrayList();
      // The user's saved filter for this node; an empty map yields an empty where clause, so every
      // assignment is listed.
      HashMap assignSearchHash = getAssignSearch(conn, userId, sNodeId);

      // User name is passed as its own argument, because getSearchWhereClause does not turn it
      // into SQL.
      String userName =
          assignSearchHash.get(USER_NAME) != null
              ? assignSearchHash.get(USER_NAME).toString()
              : "";
      assignmentList =
          Docopgroup.getAssignmentList(
              conn,
              hash,
              statusLookupTable,
              userId,
              sNodeId,
              assignmentList,
              getSearchWhereClause(assignSearchHash),
              ResponsibilitiesHelper.hasResp(
                  conn, userId, ResponsibilitiesHelper.MANAGE_ASSIGNMENTS, this),
              userName,
              entId,
              scroller);
      for (int i = 0; i < assignmentList.size(); i++) {
        HashMap tempHash = (HashMap) assignmentList.get(i);
        // Each row gets its row colour set before the list goes to the template.
        triggerRowColor(tempHash);
      }
      hash.put("assignment_loop", assignmentList);

    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
    // Runs outside the try, so paging links are set even when loading the list failed.
    scroller.apply(hash, "&" + getURLAppendParams());
  }

  /**
   * Each condition starts with " AND", so the result is appended after an existing WHERE; for
   * example status "4" and event name "abc" give " AND STATUS IN (4, 5)  AND UPPER(event_name)
   * LIKE UPPER('abc')".
   */
  String getSearchWhereClause(HashMap assignSearchHash) {
    String whereClause = "";

    try {

      if (assignSearchHash.get("node_id") != null) {
        String status =
            assignSearchHash.get(STATUS) != null ? assignSearchHash.get(STATUS).toString() : "";
        java.util.Date onDate =
            assignSearchHash.get(ON_DATE) != null ? (java.util.Date) assignSearchHash.get(ON_DATE) : null;
        String eventName =
            assignSearchHash.get(EVENT_NAME) != null
                ? assignSearchHash.get(EVENT_NAME).toString()
                : "";
        String userName =
            assignSearchHash.get(USER_NAME) != null
                ? assignSearchHash.get(USER_NAME).toString()
                : "";

        if (status.length() > 0) {
          if (status.equals("4")) {
            // OPEN
            whereClause += " AND STATUS IN (" + OPEN + ", " + CAPTURED + ") ";
          } else if (status.equals("2")) {
            // CLOSED
            whereClause += " AND STATUS = " + CLOSED;
          }
        }

        if (onDate != null) {
          // The date is written with its toString; a java.sql.Date from getAssignSearch prints as
          // year-month-day, which is the layout the format string reads.
          whereClause += " AND TRUNC(creation_date) = TRUNC(TO_DATE('" + onDate + "', 'YYYY-MM-DD'))";
        }

        if (eventName.length() > 0) {
          // The name is quoted by SQLHelper and no wildcards are added, so LIKE matches only the
          // pattern the user typed, without regard to case.
          whereClause +=
              " AND UPPER(event_name) LIKE UPPER('" + SQLHelper.stringQuote(eventName) + "')";
        }
      }

    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }

    Logger.debug(CLASS_ID, "getSearchWhereClause() return: " + whereClause, null);
    return whereClause;
  }

  /** @return search criterion for this node and user */
  static HashMap getAssignSearch(Connection conn, String userId, String sNodeId) {
    // Final so the anonymous handler can fill it; the handler runs inside executeQuery, before
    // this method returns.
    final HashMap resultHash = new HashMap();

    try {
      String query =
          "SELECT node_id,  user_id, status, on_date, event_name, user_name "
              + "FROM SI_DMS_ASSIGN_SEARCH_CRITERION "
              + "WHERE user_id ="
              + userId
              + " AND node_id = '"
              + SQLHelper.stringQuote(sNodeId)
              + "'";
      Logger.debug(CLASS_ID, "getAssignSearch query: " + query, null);
      SQLHelper.executeQuery(
          conn,
          query,
          new ResultHandler() {
            public void handle(ResultSet rs) throws SQLException {
              if (rs.next()) {
                resultHash.put("node_id", rs.getString(1));
                resultHash.put("user_id", rs.getString(2));
                resultHash.put("status", rs.getString(3));
                resultHash.put("on_date", rs.getDate(4));
                resultHash.put("event_name", rs.getString(5));
                resultHash.put("user_name", rs.getString(6));
              }
            }
          });
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }

    return resultHash;
  }

  // ===============================================================================================
  // PROCESS ASSIGNMENT SEARCH
  // ===============================================================================================

  /**
   * @param conn
   * @param hash, includes (mode: INSERT, UPDATE) (node_id, user_id, status, on_date,
   *     event_name, user_name)
   * @return true if the stored procedure reported no error
   */
  static boolean dbProcessAssignSearch(Connection conn, HashMap hash) {
    // Calls the assign-search procedure with parameter positions in the same order as
    // si_relationships, and reports success only when the error code comes back as 0.
    boolean dbBeforeCommit = true;
    CallableStatement cs = null;

    try {
      // The call string is built by Docopreport from the parameter names and the procedure name
      // below.
      cs =
          conn.prepareCall(Docopreport.prepareSQLQuery(si_relationships, PROCESS_ASSIGN_SEARCH));

      // x_mode
      cs.setString(1, hash.get("mode").toString());
      // x_node_id
      cs.setString(2, hash.get("node_id").toString());
      // x_user_id
      String userId = hash.get("user_id") != null ? hash.get("user_id").toString() : null;
      cs.setString(3, userId);

      // x_status
      cs.setString(4, hash.get(STATUS) != null ? hash.get(STATUS).toString() : null);

      // x_on_date
      java.util.Date onDate =
          hash.get(ON_DATE) != null ? (java.util.Date) hash.get(ON_DATE) : null;
      if (onDate != null) {
        cs.setDate(5, new java.sql.Date(onDate.getTime()));
      } else {
        cs.setDate(5, null);
      }

      // x_event_name
      cs.setString(
          6, hash.get(EVENT_NAME) != null ? hash.get(EVENT_NAME).toString() : null);
      // x_user_name
      cs.setString(
          7, hash.get(USER_NAME) != null ? hash.get(USER_NAME).toString() : "-1");

      // x_created_by
      cs.setString(8, userId);
      // x_creation_date
      cs.setDate(9, null);
      // x_last_updated_by
      cs.setString(10, userId);
      // x_last_update_date
      cs.setDate(11, null);

      String xml = "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',";
      // x_xml
      cs.setString(12, xml);

      // x_comments
      cs.setString(13, null);

      // x_error_code
      cs.registerOutParameter(14, java.sql.Types.INTEGER);
      // x_error_message
      cs.registerOutParameter(15, java.sql.Types.VARCHAR);

      cs.execute();

      // Out parameter 14 is the procedure's error code; the message in 15 is not read.
      if (cs.getInt(14) == 0) {
        dbBeforeCommit = true;
      } else {
        dbBeforeCommit = false;
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
      dbBeforeCommit = false;
    } finally {

      // close this statement....
      SQLHelper.closeStatement(cs);
    }
    return dbBeforeCommit;
  }

  /**
   * Stored procedure called by dbProcessAssignSearch.
   */
  static String PROCESS_ASSIGN_SEARCH = "SI_EDMS_SV.process_assign_search";
  /**
   * Procedure parameter names in call order; position n here is the index n+1 used by
   * dbProcessAssignSearch, 15 parameters in all.
   */
  static String[] si_relationships = {
    "x_mode",
    "x_node_id",
    "x_user_id",
    "x_status",
    "x_on_date",
    "x_event_name",
    "x_user_name",
    "x_created_by",
    "x_creation_date",
    "x_last_updated_by",
    "x_last_update_date",
    "x_xml",
    "x_comments",
    "x_error_code",
    "x_error_message"
  };

  /**
   * SQL type and direction for each parameter, in the same order as si_relationships; only the two
   * error fields are INOUT.
   */
  private int[][] si_relationship_types = {
    {java.sql.Types.VARCHAR, IN}, // x_mode
    {java.sql.Types.INTEGER, IN}, // x_node_id
    {java.sql.Types.INTEGER, IN}, // x_user_id
    {java.sql.Types.INTEGER, IN}, // x_status
    {java.sql.Types.DATE, IN}, // x_on_date
    {java.sql.Types.VARCHAR, IN}, // x_event_name
    {java.sql.Types.VARCHAR, IN}, // x_user_name
    {java.sql.Types.INTEGER, IN}, // x_created_by
    {java.sql.Types.DATE, IN}, // x_creation_date
    {java.sql.Types.INTEGER, IN}, // x_last_updated_by
    {java.sql.Types.DATE, IN}, // x_last_update_date
    {java.sql.Types.VARCHAR, IN}, // x_xml
    {java.sql.Types.VARCHAR, IN}, // x_comments
    {java.sql.Types.INTEGER, INOUT}, // x_error_code
    {java.sql.Types.VARCHAR, INOUT}, // x_error_message
  };

  // parameter directions
  private static final int IN = 0;

  /**
   * Direction codes for the second column of si_relationship_types.
   */
  private static final int OUT = 1;
  private static final int INOUT = 2;
}
