/*
 * Builds the data for the document navigation tree page. producePageData clears the session map
 * and calls applyData, which gathers a flat list of node maps and hands it to TreeViewHelper with
 * a DocTreeTravers walker. The list holds the user's SI_DMS_TREE nodes, the enterprise's nodes
 * with no user, and a category tree built from document search rows. Nodes are HashMaps linked by
 * PARENT_ID, FIRST_CHILD_ID and NEXT_SIBLING_ID, and connectTwoLists joins two lists by rewriting
 * one of those links. validateFormData reads the "assignparams" string four tokens at a time and
 * sends the new assignment records to Docopgroup, then commits or rolls back.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.TreeViewHelper;
import com.fendatix.systemi.constant.DMSConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public final class Docnavigtree extends BaseFormProcessor implements DMSConstants {
  public static final String NAME = "name";

  public static final String NODE_ID = "node_id";

  public static final String PARENT_ID = "parent_id";

  public static final String FIRST_CHILD_ID = "first_child_id";

  public static final String NEXT_SIBLING_ID = "next_sibling_id";

  public static final String RESULT_ID = "result_id";

  public static final String RESULT_TYPE = "result_type";

  public static final String USER_ID = "user_id";

  public static final String ENT_ID = "ent_id";

  public static final String IS_POPUP = "ispopup";

  public static final int POPUP = 1;

  public static final String DOCUMENT_NAME = "DOCUMENT_NAME";

  public static final String CATEGORY = "CATEGORY";

  public static final String SUB_CATEGORY1 = "SUB_CATEGORY1";

  public static final String SUB_CATEGORY2 = "SUB_CATEGORY2";

  public static final String SUB_CATEGORY3 = "SUB_CATEGORY3";

  public static final String SUB_CATEGORY4 = "SUB_CATEGORY4";

  public static final String DOCUMENT_ATTACHMENT = "DOCUMENT_ATTACHMENT";

  public static final String TYPE = "TYPE";

  public static final String PATH = "PATH";

  /**
   * Joins ancestor names into a derived node's PATH, so a node under category "HR" and
   * sub-category "Forms" gets PATH "HR->Forms->".
   */
  public static final String PATH_SEP = "->";

  /**
   * Flag values for connectTwoLists that pick how the head of the appended list is found and
   * whether its root node is dropped.
   */
  static final int STATIC_NODES = 1;

  static final int DMS_NODES = 2;

  /**
   * Returned by getAllowences as the responsibilities that permit this page.
   */
  static final Object[] ALLOWED_RESPS = {
  ResponsibilitiesHelper.MANAGE_DOCUMENTS,
  ResponsibilitiesHelper.USE_DOCUMENTS};

  private static final String CLASS_ID = "Docnavigtree";

  /** Constructor. */
  public Docnavigtree() {
    super();

    setPopup(true);
  }

  /** {@inheritDoc} */
  HashMap producePageData() {
    final HashMap foo = getSessionData();
    // The session map is reused, so clearing it drops entries left from an earlier request before
    // this page's values go in.
    foo.clear();

    Logger.debug(CLASS_ID, "Check1", null);
    Connection connection = null;
    // Stored before the connection is requested, so the page still receives extra_params when no
    // connection is available.
    foo.put("extra_params", getStringParameterValue("extra_params", "", 0));

    try {
      connection = getDefaultConnection(CLASS_ID, false);
      if (connection == null) {
        Logger.error(CLASS_ID, "no valid db connection obtained.", null);
        return foo;
      }

      // Popup mode also passes through the node id, the link target and the node type; a missing
      // nodeid is stored as "-1".
      if (getIntParameterValue(IS_POPUP, -1, 0) == POPUP) {
        foo.put("node_id", "" + getIntParameterValue("nodeid", -1, 0));
        foo.put("target", getStringParameterValue("target", "view_node", 0));
        foo.put("node_type", getStringParameterValue("node_type", "3", 0));
      }

      Logger.debug(CLASS_ID, "applyData begin", null);
      applyData(connection, foo);
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "Exception: " + ex, ex);
    }
    finally {
      // The connection is handed back on every path; applyData catches its own exceptions, so this
      // catch mostly sees failures from getting the connection.
      returnConnection(connection);
    }

    return foo;
  }

  /** {@inheritDoc} */
  HashMap validateFormData() {
    BaseFormProcessor.SessionHelper sessionData = getSessionData();

    Connection connection = null;
    String operator_name = "";
    boolean commitFlag = false;

    try {
      connection = getDefaultConnection(CLASS_ID, false);
      if (connection == null) {
        Logger.error(CLASS_ID, "error: no database connection is obtained.",
        		                 null);
        return sessionData;
      }

      // getValue("userid") must be present; a missing value throws here, which skips the
      // processing and leads to a rollback in the finally block.
      final ArrayList groupDetailsList = getAssignmentInput(connection,
              getSession().getValue("userid").toString(),
              getStringParameterValue("nodeid", "", 0));

      Logger.debug(CLASS_ID, "before passing to stored procedure...", null);
      for (int i = 0; i < groupDetailsList.size(); i++) {
        HashMap hm = (HashMap)groupDetailsList.get(i);
            Logger.debug(CLASS_ID, "groupDetailsList(): " + hm, null);
      }

      // Only this result decides whether the finally block commits; any exception before it leaves
      // commitFlag false, so the work is rolled back.
      commitFlag = Docopgroup.dbProcessGroupDetails(connection,
                                                    groupDetailsList);
      // The finally block runs before this return takes effect, so the commit has already happened
      // when the caller receives null.
      return null;
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }
    finally {
      try {

        if (commitFlag) {
          connection.commit();
          Logger.debug(CLASS_ID, "connection committed...", null);
        }
        else {
          connection.rollback();
          Logger.debug(CLASS_ID, "connection rolled back...", null);
        }

      }
      catch (Exception theException) {
        Logger.error(CLASS_ID, "exception: " + theException, theException);
      }

      // Returned only after commit or rollback, so the pooled connection carries no open
      // transaction.
      returnConnection(connection);
    }

    return sessionData;
  }

  /** {@inheritDoc} */
  String getTemplateName() {
    if (getIntParameterValue(IS_POPUP, -1, 0) == POPUP) {
      return "doc_tree_popup.htmp";
    }
    return "doc_management_navigation_tree.htmp";
  }

  /** {@inheritDoc} */
  String getSubmitPage() {
    // With no nodeid parameter this gives "Submittoedms?nodeid=-1"; getCancelPage reuses the same
    // target.
    return "Submittoedms?nodeid=" + getIntParameterValue("nodeid",
                                                         -1,
                                                         0);
  }

  /** {@inheritDoc} */
  String getCancelPage() {
    return getSubmitPage();
  }

  /** {@inheritDoc} */
  protected Object[] getAllowences() {
    return ALLOWED_RESPS;
  }

  /**
   * Applies data into session data.
   *
   * @param connection The JDBC connection.
   * @param data The session data.
   */
  public void applyData(Connection connection, HashMap data) {
    try {
      // Reflects the indexed assignment parameters back into the page as one query string, in the
      // same field order that getAssignmentInput later parses.
      final String cur_params = getAssignmentParams();
      data.put("assignparams", cur_params);

      String target_params = "";

      int ispopup = getIntParameterValue(IS_POPUP, -1, 0);
      if (ispopup == POPUP) {
        // With assignnum 0 and no target parameter this yields
        // "assignnum=0&target=view_node&ispopup=1".
        target_params = cur_params + "&target=" +
        getStringParameterValue("target","view_node", 0) +
                        "&" + IS_POPUP + "=" +
                        getIntParameterValue(IS_POPUP,
                                                    -1,
                                                    0);
      }
      else {
        target_params = getStringParameterValue("extra_params","", 0);
      }

      final String userId = getSession().getValue("userid").toString();
      final String enterpriseId = getSession().getValue("enterpriseid").toString();

      boolean isForProdDocs = false;
      boolean isForDocAdmin = false;
      // Any non-blank value turns each flag on; both flags are then passed to getDmsDocsList.
      String for_prod_docs_param = getStringParameterValue("my_production_docs", "", 0);
      if (!for_prod_docs_param.trim().equals("")) {
        isForProdDocs = true;
      }

      String for_doc_admin = getStringParameterValue("is_doc_manager", "", 0);
      if (!for_doc_admin.trim().equals("")) {
        isForDocAdmin = true;
      }

      // Requests both the enterprise-wide nodes and the document category nodes on top of the
      // user's own nodes.
      final ArrayList newNodeList = getNodeList(connection, userId, enterpriseId, true, true, isForProdDocs, isForDocAdmin);
      Logger.debug(CLASS_ID, "After newNodeList(): ", null);

      final TreeViewHelper foo = new TreeViewHelper(null);
      DocTreeTravers traverseObj = null;

      if (ispopup == POPUP) {
        // The walker is built over the same node list; only the third argument differs between
        // popup and normal mode.
        traverseObj = new DocTreeTravers(this, newNodeList, true);
      }
      else {
        traverseObj = new DocTreeTravers(this, newNodeList, false);
      }

      // Expects at least one node; an empty list would throw here, be caught below and leave the
      // tree and group ids out of the page data.
      HashMap hm = (HashMap)newNodeList.get(0);
      Logger.debug(CLASS_ID, "newNodeList(): " + hm, null);

      foo.apply(data, traverseObj, null, this, target_params, null);
      // Read after apply has run with the walker.
      final ArrayList group_node_id_list = traverseObj.getGroupNodeIds();

      ArrayList group_nodeid = new ArrayList();
      for (int idx = 0; idx < group_node_id_list.size(); idx++) {
        String tmpStr = group_node_id_list.get(idx).toString();
        HashMap tmp_cpd = new HashMap();

        // Every entry except the last gets an empty "comma" map, so for ids 4, 7 and 9 only 4 and
        // 7 carry it.
        if (idx < (group_node_id_list.size() - 1)) {
          tmp_cpd.put("group_node_id", tmpStr);
          tmp_cpd.put("comma", new HashMap());
        }
        else {
          tmp_cpd.put("group_node_id", tmpStr);
        }
        group_nodeid.add(tmp_cpd);
      }

      data.put("groupnodes", group_nodeid);
      // Defaults to "-1" when no node is selected.
      data.put("cur_node_id", getStringParameterValue("nodeid","-1", 0));

    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }
  }

  /**
   * Builds the query string of the assignment parameters of the request.
   */
  String getAssignmentParams() {
    // A missing or non-positive assignnum skips the loop and leaves just "assignnum=0" or the
    // given number.
    int num = getIntParameterValue("assignnum", 0, 0);
    String assignParams = "";
    String curParam = "";
    String nextParam = "";

    for (int idx = 0; idx < num; idx++) {
      curParam = "infoletid" + idx;
      // Each index contributes four pairs in a fixed order: infolet, infolet instance, assignment,
      // process instance. With assignnum 1 the result is
      // "infoletid0=..&infoletinstid0=..&assignid0=..&processinstid0=..&assignnum=1".
      assignParams += curParam + "=" + getStringParameterValue(curParam, "", 0) + "&";

      curParam = "infoletinstid" + idx;
      assignParams += curParam + "=" + getStringParameterValue(curParam, "", 0) + "&";

      curParam = "assignid" + idx;
      assignParams += curParam + "=" + getStringParameterValue(curParam, "", 0) + "&";

      nextParam = "processinstid" + idx;
      assignParams += nextParam + "=" + getStringParameterValue(nextParam, "", 0) + "&";
    }

    // The trailing "assignnum" pair becomes a fifth token in getAssignmentInput; it lands in the
    // infolet slot of a group that never completes, so it adds no record.
    assignParams += "assignnum=" + num;
    Logger.debug(CLASS_ID, "getAssignmentParams() returns: " + assignParams, null);

    return assignParams;
  }

  /**
   *
   * Gets the assignments of the "assignparams" parameter that are not yet
   * recorded for the group, as records to insert.
   *
   * @param specifyedUserId the user id
   * @param node_id the group node id
   */
  ArrayList getAssignmentInput(Connection connection,
  		                                String specifyedUserId,
                                      String node_id) {

  	ArrayList ret = new ArrayList();
    try {
      // The group's existing records are loaded first, so the loop below can skip combinations
      // that are already stored.
      ArrayList originalList = Docopgroup.getGroupDetailsList(connection, specifyedUserId, node_id);

      String assignParam = getStringParameterValue("assignparams","", 0);
      Logger.debug(CLASS_ID, "->assignParam:" + assignParam, null);
      // StringTokenizer drops empty tokens, so "a=1&&b=2" yields two tokens; a doubled "&" would
      // therefore shift every later value into the wrong slot.
      StringTokenizer assignParamChunk = new StringTokenizer(assignParam, "&");

      String infolet_id = "";
      String infolet_instance_id = "";
      String process_instance_id = "";
      String assignment_id = "";

      int paramIndex = 0;
      while (assignParamChunk.hasMoreTokens()) {
      	String tmpParam = assignParamChunk.nextToken();
        // The token position modulo 4 picks the field, following the order written by
        // getAssignmentParams. A token without "=" gives indexOf -1, so the whole token is taken
        // as the value.
        if (((paramIndex) % (4)) == 0) {
      	  //xxxxidx=
          infolet_id = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
    	}
        else if (((paramIndex) % (4)) == 1) {
          infolet_instance_id = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
    	}
        else if (((paramIndex) % (4)) == 2) {
          assignment_id = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
    	}
    	else if (((paramIndex) % (4)) == 3) {
          process_instance_id = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
      	}

        // A record is only considered once the fourth field of a group has been read. For
        // "infoletid0=5&infoletinstid0=6&assignid0=7&processinstid0=8" that gives infolet 5,
        // instance 6, assignment 7 and process 8.
        if (((paramIndex) % (4)) == 3) {
          int idx = Docopgroup.getRecordIndex(originalList, specifyedUserId, node_id, assignment_id,
          		                               infolet_id, process_instance_id, infolet_instance_id);

          // A negative index is treated as not found, so only new combinations are queued as
          // INSERT records for the group.
          if (idx < 0) {
            HashMap hm = new HashMap();
            hm.put("mode","INSERT");
            hm.put("group_id",node_id);
            hm.put("user_id",specifyedUserId);
            hm.put("infolet_id",infolet_id);
            hm.put("infolet_instance_id",infolet_instance_id);
            hm.put("process_instance_id",process_instance_id);
            hm.put("assignment_id",assignment_id);
            ret.add(hm);
          }
        }

    	paramIndex++;
      }
  	}
    catch (Exception theException) {
  	  // On failure, the records collected so far are still returned.
  	  Logger.error(CLASS_ID, "exception: " + theException, theException);
    }

  	return ret;
  }

  ArrayList getNodeList(Connection connection, String userId, String enterpriseId,
                               boolean for_static_nodes, boolean for_dms_nodes) {
    // Convenience overload with both document-search flags off.
    return getNodeList(connection, userId, enterpriseId, for_static_nodes, for_dms_nodes, false, false);
  }

  ArrayList getNodeList(Connection connection, String userId, String enterpriseId,
                               boolean for_static_nodes, boolean for_dms_nodes, boolean isForProdDocs, boolean isForDocAdmin) {

    ArrayList ret = new ArrayList();
    try {
      // Nodes owned by this user. When there are none, a default root is inserted and committed so
      // the tree always has a head.
      ret = getDynamicNodes(connection, userId, enterpriseId);
      if (ret.size() == 0) {
        ret = addDefaultRootNode(connection, userId, enterpriseId);
      }

      if (for_static_nodes) {
        ArrayList staticNodeList = getStaticNodes(connection, enterpriseId);
        if (staticNodeList.size() == 0) {
          // Enterprise-wide nodes use an empty user id when their default root is created.
          staticNodeList = addDefaultRootNode(connection, "", enterpriseId);
        }

        // A static list with only its root adds nothing, so it is only joined when the root has at
        // least one other node with it.
        if (staticNodeList.size() > 1) {
          ret = connectTwoLists(ret, staticNodeList, STATIC_NODES);
        }
      }

      if (for_dms_nodes) {
        ArrayList dms_docs = getDmsDocsList(connection, userId, enterpriseId, isForProdDocs, isForDocAdmin);
        if (dms_docs.size() > 0) {
          // Document rows are turned into linked category nodes before being appended after the
          // existing tree.
          ArrayList dms_Node_list = transformToNodeList(dms_docs, userId);
          ret = connectTwoLists(ret, dms_Node_list, DMS_NODES);
        }
      }

    }
    catch (final Exception ex) {
      // Exceptions from getEdmsEntries land here, and whatever list was assembled up to that point
      // is returned.
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }

    return ret;
  }

  static ArrayList getDynamicNodes(Connection connection, String userId, String enterpriseId) {
    // Column order must match the positional reads in getEdmsEntries, which maps columns 1 to 9
    // onto the node keys.
    String nodesQuery =
                    "SELECT NODE_ID, NAME, PARENT_ID, FIRST_CHILD_ID"+
                    ", RESULT_TYPE, RESULT_ID, USER_ID, NEXT_SIBLING_ID"+
                    ", ENTERPRISE_ID "+
                    " FROM SI_DMS_TREE "+
                    " WHERE USER_ID = "+userId+" AND ENTERPRISE_ID = "+enterpriseId;

    return getEdmsEntries(connection, nodesQuery);
  }

  /**
   *
   * Gets the nodes of the enterprise that belong to no user.
   *
   * @return an array of nodes.
   */
  static ArrayList getStaticNodes(Connection connection, String enterpriseId) {
    String nodesQuery =
                    "SELECT NODE_ID, NAME, PARENT_ID, FIRST_CHILD_ID"+
                    ", RESULT_TYPE, RESULT_ID, USER_ID, NEXT_SIBLING_ID"+
                    ", ENTERPRISE_ID "+
                    " FROM SI_DMS_TREE "+
                    " WHERE ENTERPRISE_ID = "+enterpriseId+" AND USER_ID is null";
    // Same columns as getDynamicNodes; only the filter differs (USER_ID is null).
    return getEdmsEntries(connection, nodesQuery);
  }

  /**
   *
   * Gets the nodes selected by the given query.
   *
   * @return an array of nodes.
   */
  static ArrayList getEdmsEntries(Connection connection, String nodesQuery) {
    ArrayList ret = new ArrayList();

    Statement stmt = null;
    ResultSet rs = null;

    try {
      Logger.debug(CLASS_ID, "document navig tree nodes query: "+nodesQuery, null);

      stmt = connection.createStatement();
      rs = stmt.executeQuery(nodesQuery);
      while (rs.next()) {

        final HashMap map = new HashMap();
        // Each row becomes one node map keyed by the lowercase constants, and any SQL NULL is
        // stored as a null value.
        map.put(NODE_ID, rs.getString(1));
        map.put(NAME, rs.getString(2));
        map.put(PARENT_ID, rs.getString(3));
        map.put(FIRST_CHILD_ID, rs.getString(4));
        map.put(RESULT_TYPE, rs.getString(5));
        map.put(RESULT_ID, rs.getString(6));
        map.put(USER_ID, rs.getString(7));
        map.put(NEXT_SIBLING_ID, rs.getString(8));
        map.put(ENT_ID, rs.getString(9));

        ret.add(map);
      }
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
      // Unlike most methods here, this one rethrows after logging, so a query failure aborts the
      // caller's try block.
      throw new RuntimeException(ex);
    }
    finally {
      // Closed in the finally block, so the result set and statement are released even when the
      // query or a read fails.
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }

    return ret;
  }

  /**
   *
   * Get dms docs list.
   *
   * @return an array of dms docs.
   */
  ArrayList getDmsDocsList(Connection theConnection,
  		                     String specifyedUserId,
                             String enterpriseId,
                             boolean isForProdDocs,
                             boolean isForDocAdmin) {
    ArrayList ret = new ArrayList();

    try {
      String assignmentId = "";

      // The search clause comes from DocSearchOptions for this user and enterprise; each result
      // row becomes one map keyed by the uppercase document constants.
      DocSearchOptions options = new DocSearchOptions(this, specifyedUserId, enterpriseId, true);
      String sqlClause = options.prepareSQLSearchClause();
      Logger.debug(CLASS_ID, "getDmsDocsList query: "+sqlClause, null);

      // The handler appends to ret while SQLHelper runs the query, so ret is complete when
      // executeQuery returns.
      SQLHelper.executeQuery(theConnection, sqlClause, new ResultHandler () {
        public void handle(ResultSet rs) throws SQLException {
          while (rs.next()) {
            HashMap hm = new HashMap();
            hm.put(DOCUMENT_NAME, rs.getString("document_name"));
            hm.put(CATEGORY, rs.getString("category"));
            hm.put(SUB_CATEGORY1, rs.getString("sub_category1"));
            hm.put(SUB_CATEGORY2, rs.getString("sub_category2"));
            hm.put(SUB_CATEGORY3, rs.getString("sub_category3"));
            hm.put(SUB_CATEGORY4, rs.getString("sub_category4"));
            hm.put( DOCUMENT_ATTACHMENT, rs.getString("attachment") );
            ret.add(hm);
          }
      }});
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }

    return ret;
  }

  static ArrayList transformToNodeList(ArrayList dms_docs, String userId) {
    ArrayList ret = new ArrayList();

    try {
      ret = constructDmsList(dms_docs, userId);
      // Sibling links are filled in after all nodes exist, because a node's next sibling may be
      // created by a later document.
      filloutSiblingIds(ret);
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }

    return ret;
  }

  /**
   * Appends the nodes of the second list to the first one, linking them in
   * after the last child of the first list's root.
   */
  static ArrayList connectTwoLists(ArrayList staticList, ArrayList dmsList, int flag) {
    ArrayList ret = new ArrayList();

    try {
      // ArrayList.clone is shallow, so ret shares node maps with staticList, and link changes on
      // those maps show in both lists.
      ret = (ArrayList)staticList.clone();
      DocTreeTravers traverseObj = null;

      String dmsTreeRootId = "";
      // For a static list, the join target is the first child of its root, because that root is
      // left out below. For a document list, it is the first node built, which is a top-level
      // category node.
      if (flag == STATIC_NODES) {
        traverseObj = new DocTreeTravers(dmsList, false);
        dmsTreeRootId = traverseObj.getFirstChildId(traverseObj.findObject(traverseObj.getRootNodeId()));
      }
      else if (flag == DMS_NODES) {
        dmsTreeRootId = ((HashMap)dmsList.get(0)).get(NODE_ID).toString();
      }


      traverseObj = new DocTreeTravers(staticList, false);

      String staticRootId = traverseObj.getRootNodeId();
      HashMap hm = new HashMap();
      // When the first list has children, the last child of its root gets the join target as its
      // next sibling; a lone root takes it as first child. For example, root 1 with children 2 and
      // 3 joined to static root 10 with child 11 sets 3's NEXT_SIBLING_ID to 11.
      if (staticList.size() > 1) {
        hm = traverseObj.getChildLastSibling(staticRootId);
        hm.put(NEXT_SIBLING_ID, dmsTreeRootId);
      }
      else {
        hm = (HashMap)staticList.get(0);
        hm.put(FIRST_CHILD_ID, dmsTreeRootId);
      }

      String staticRootIdForCompare = hm.get(NODE_ID).toString();
      // Writes the changed map back at the entry with the same NODE_ID, so the link holds whether
      // getChildLastSibling returned the shared map or another one.
      for (int idx = 0; idx < ret.size(); idx++) {
        String nodeId = ((HashMap)ret.get(idx)).get(NODE_ID).toString();
        if (staticRootIdForCompare.equals(nodeId)) {
          ret.set(idx, hm);
          break;
        }
      }

      for (int nodeIdx = 0; nodeIdx < dmsList.size(); nodeIdx++) {
      	// Nodes with no PARENT_ID are dropped only for static lists, so in the example the result
      	// is [1, 2, 3, 11] without 10.
      	if (flag == STATIC_NODES) {
          HashMap dmsMap = (HashMap)dmsList.get(nodeIdx);
          String dmsParentId = dmsMap.get(PARENT_ID) != null ? dmsMap.get(PARENT_ID).toString() : "";
          if (dmsParentId.length() == 0) {
            Logger.debug(CLASS_ID, "skip this root node of static list.", null);
            continue;
          }
      	}

        ret.add(((HashMap)dmsList.get(nodeIdx)));
      }
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }

    return ret;
  }

  /**
   * Builds tree nodes from the category levels and the name of each document.
   */
  static ArrayList constructDmsList(ArrayList dms_docs, String userId) {
    ArrayList ret = new ArrayList();

    // Derived node ids start at 1000 on each call and grow by one per new node.
    int startNodeIndex = 1000;// just for create new temp node_id
    for (int itemIdx = 0; itemIdx < dms_docs.size(); itemIdx++) {

      String path = "";
      HashMap hm = (HashMap)dms_docs.get(itemIdx);
      // Levels are walked from category down to the document name, so each document produces a
      // chain of at most six nodes.
      String propertyArray[] = {CATEGORY,SUB_CATEGORY1,SUB_CATEGORY2,SUB_CATEGORY3,SUB_CATEGORY4,DOCUMENT_NAME};

      String parentPath = "";
      String pre_id = "";
      for (int propIdx = 0; propIdx < propertyArray.length; propIdx++) {
        String property_type = propertyArray[propIdx];

        String symbol = hm.get(property_type) != null ? hm.get(property_type).toString() : "";
        String document_attachment = hm.get(DOCUMENT_ATTACHMENT) != null ? hm.get(DOCUMENT_ATTACHMENT).toString() : "";

        // path joins every level with "^", using " " for empty ones; category "HR", an empty
        // sub-category and sub-category "X" give "HR^ ^X".
        if (path.equals("")) {
          if (symbol.length() > 0) {
          	path = symbol;
          }
          else {
          	path = " ";
          }
        }
        else {
          if (symbol.length() > 0) {
          	path += ("^" + symbol);
          }
          else {
          	path += ("^" + " ");
          }
        }

        // Empty levels create no node and leave parentPath unchanged, so the next non-empty level
        // attaches to the last non-empty one.
        if (symbol.length() > 0) {
          // Nodes are shared by name and ancestor path. For the documents "HR/Forms/Leave" and
          // "HR/Forms/Travel", HR (1000) and Forms (1001) are created once, and Leave (1002) and
          // Travel (1003) both point to 1001.
          if (!isExistInList(symbol, parentPath, ret)) {
            HashMap map = new HashMap();
            boolean leafTag = false;
            if (propIdx == (propertyArray.length - 1)) {
            	leafTag = true;
            }

            // Each new node stores the attachment of the document that first created it, including
            // category nodes.
            constructDmsNode(map, startNodeIndex, symbol, property_type, pre_id, parentPath, userId, leafTag, document_attachment, path);
            ret.add(map);
            pre_id = startNodeIndex + "";
            startNodeIndex += 1;
          }
          else {
            pre_id = getExistingNodeId(symbol, parentPath, ret);
          }

          parentPath += (symbol + PATH_SEP);
        }
      }
    }

    return ret;
  }

  static void filloutSiblingIds(ArrayList nodeList) {
    int listSize = nodeList.size();
    // Each node's NEXT_SIBLING_ID becomes the first later node with the same PATH. Two top-level
    // categories 1000 and 1004, both with PATH "", give 1000 the next sibling 1004; a node with no
    // later match keeps "".
    for (int idx = 0; idx < listSize - 1; idx++) {
      HashMap curHashMap = (HashMap)nodeList.get(idx);
      String curPath = curHashMap.get(PATH).toString();

      for (int idx2 = idx+1; idx2 < listSize; idx2++) {
        HashMap otherHashMap = (HashMap)nodeList.get(idx2);
        if (curPath.equals(otherHashMap.get(PATH).toString())) {
          curHashMap.put(NEXT_SIBLING_ID, otherHashMap.get(NODE_ID));
          nodeList.set(idx, curHashMap);
          break;
        }
      }

    }
  }

  /**
   * Matches on NAME and PATH. A map without either key throws inside the loop, which is caught,
   * and the method returns false.
   */
  static boolean isExistInList(String name, String parentName, ArrayList curPropertyList) {
    boolean ret = false;

    try {
      for (int idx = 0; idx < curPropertyList.size(); idx++) {
        HashMap hm = (HashMap)curPropertyList.get(idx);

        String tmpName = hm.get(NAME).toString();
        String tmpPath = hm.get(PATH).toString();

        if (name.equals(tmpName) && parentName.equals(tmpPath)) {
          ret = true;
          break;
        }
      }
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }

    return ret;
  }

  /**
   * Returns "" when no match is found; constructDmsList only calls it after isExistInList has
   * found one.
   */
  static String getExistingNodeId(String name, String parentName, ArrayList curPropertyList) {
    for (int idx = 0; idx < curPropertyList.size(); idx++) {
      HashMap hm = (HashMap)curPropertyList.get(idx);
      if (name.equals(hm.get(NAME)) && parentName.equals(hm.get(PATH))) {
        return hm.get(NODE_ID).toString();
      }
    }
    return "";
  }

  static void constructDmsNode(HashMap hm, int node_id, String name, String type, String pre_id, String parentPath, String user_id, boolean leafTag, String attachment, String path) {
    hm.put(NODE_ID, "" + node_id);
    hm.put(NAME, name);
    // Top-level nodes receive an empty pre_id, so their PARENT_ID is "".
    hm.put(PARENT_ID, pre_id);

    if (leafTag) {
      hm.put(FIRST_CHILD_ID, "");
    }
    else {
      // Set to the id that constructDmsList gives the next new node, which is this node's child
      // when the following level is created fresh.
      hm.put(FIRST_CHILD_ID, (node_id + 1) + "");
    }

    // Every derived node gets the same RESULT_TYPE "50".
    hm.put(RESULT_TYPE, "50");
    // non-leaf nodes carry their category path as result id
    if (!leafTag) {
      hm.put(RESULT_ID, path);
    }
    else {
      hm.put(RESULT_ID, "");
    }

    hm.put(DOCUMENT_ATTACHMENT, attachment);
    hm.put(USER_ID, user_id);
    hm.put(NEXT_SIBLING_ID, "");
    // PATH holds only the ancestors' names (for example "HR->"); filloutSiblingIds and
    // isExistInList compare nodes on this value.
    hm.put(PATH, parentPath);
    hm.put(TYPE, type);
  }

  static ArrayList addDefaultRootNode(Connection connection, String userId, String stationId) {
    String name = "Docs";
    boolean commitFlag = false;
    ArrayList newNodeList = new ArrayList();

    try {

      // stationId receives the enterprise id. processAddNode fills newNodeList with a root node
      // named "Docs", which dbProcessNodeList then stores.
      Docopreport.processAddNode(connection, null, new ArrayList(), stationId, userId, "", "", name, "", "", "100", newNodeList);

      Logger.debug(CLASS_ID, "addDefaultRootNode....  before passing to stored procedure...", null);
      // If processAddNode added nothing, this throws, the catch logs it, and the finally block
      // rolls back.
      HashMap hm = (HashMap)newNodeList.get(0);
      Logger.debug(CLASS_ID, "newNodeList(): " + hm, null);

      commitFlag = Docopreport.dbProcessNodeList(connection, newNodeList);
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }
    finally {
      try {

        // This commits or rolls back on the caller's connection but does not return the
        // connection, because the caller still owns it.
        if (commitFlag) {
          connection.commit();
          Logger.debug(CLASS_ID, "connection committed...", null);
        }
        else {
          connection.rollback();
          Logger.debug(CLASS_ID, "connection rolled back...", null);
        }

      }
      catch (Exception theException) {
        Logger.error(CLASS_ID, "exception: " + theException, theException);
      }

    }

    return newNodeList;
  }

  static String getNodePropertyValue(String node_id, ArrayList newNodeList, String propertyName) {
    String ret = "";

    try {
      for (int idx = 0; idx < newNodeList.size(); idx++) {
        HashMap map = (HashMap)newNodeList.get(idx);
        // Stops at the first node with a matching id. It returns "" when there is no match or when
        // the property is null, and a map without NODE_ID throws here, which is caught, giving "".
        if (map.get(NODE_ID).toString().equals(node_id)) {
          if (map.get(propertyName) != null) {
          	ret = map.get(propertyName).toString();
          }
          break;
        }
      }
    }
    catch (final Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }
    Logger.debug(CLASS_ID, "node_id: "+node_id+" returns "+propertyName + "= " + ret, null);

    return ret;
  }

}
