/*
 * Serves the popup form for adding, renaming or deleting a node in a document navigation tree
 * whose nodes are linked by parent, first-child and next-sibling ids. producePageData loads the
 * visible tree, resolves the target node (falling back to the root) and fills session data,
 * including a paged, optionally name-filtered report list for add and modify. validateFormData
 * turns the submitted form into an ordered list of change maps tagged INSERT, UPDATE or DELETE.
 * dbProcessNodeList sends each map to one stored procedure call on a shared connection, and the
 * batch is committed only if every call returns code 0.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * this is for add, modify or delete node
 */
public final class Docopreport extends BaseFormProcessor {

	/**
	 * Used as the logging tag, as the name passed to getDefaultConnection and as the servletname
	 * page value.
	 */
	private static final String CLASS_ID = "Docopreport";

	/**
	 * Keys of the node maps read through Docnavigtree and of the change maps passed to
	 * dbProcessNodeList; HV_MODE holds INSERT, UPDATE or DELETE.
	 */
	static final String HV_NODE_ID = "node_id";
	static final String HV_PARENT_ID = "parent_id";
	static final String HV_FIRST_CHILD_ID = "first_child_id";
	static final String HV_NAME = "name";
	/**
	 * Session key for the node name shown on the add/modify page.
	 */
	static final String HV_NODE_NAME = "node_name";
	/**
	 * Keys of each report row map built by getResultList.
	 */
	static final String ENTRY_ID = "entry_id";
	static final String ENTRY_NAME = "entry_name";
	static final String ENTRY_DESCRIPTION = "entry_description";
	static final String HV_MODE = "mode";

	/**
	 * Request parameter holding the report-name search text; when non-empty, getResultList filters
	 * reports by it.
	 */
	static final String SEARCH_REPORT = "search_report";
	/**
	 * producePageData must set the page on this scroller before getResultList asks it, row by row,
	 * which rows to keep.
	 */
	ScrollHelper scroller;


	public Docopreport() {
		setPopup(true);
		// The scroller is built once per instance and reused by every call; producePageData sets
		// its page on each call.
		scroller = new ScrollHelper(15, 5);
	}

	/**
	 * Builds the data for rendering the form. The session map is cleared first so nothing from an
	 * earlier request remains; on any exception the partly filled map is still returned with state
	 * added, but a missing connection returns before state is set.
	 */
	final HashMap producePageData() {

		final HashMap sessionData = getSessionData();
		// clear session data
		sessionData.clear();

		// set page num to scroller and to sessionData
		scroller.setPage(getIntParameterValue("page", 1, 0));
		sessionData.put("page", getStringParameterValue("page", "1", 0));

		//Get DB Connection
		Connection connection = null;
		try {
			connection = getDefaultConnection(CLASS_ID , false);

			if(connection == null) {
				Logger.error(CLASS_ID, "No connections available.", null);
				return sessionData;
			}

			final String userId = getSession().getValue("userid").toString();
			final String enterpriseId = getSession().getValue("enterpriseid").toString();
			final ArrayList nodes = new Docnavigtree().getNodeList(connection, userId, enterpriseId, true, false);
			final DocTreeTravers travers = new DocTreeTravers(this, nodes);

			final String target = getStringParameterValue("target", "add_node", 0);
			String nodeId = getStringParameterValue("nodeid", "", 0);
			String nodeType = getStringParameterValue("node_type", "1", 0);
			Logger.debug(CLASS_ID, "nodeId: "+nodeId, null);
			// When no nodeid was sent and the tree has nodes, the root becomes the target and its
			// leaf type replaces the node_type parameter; with an empty tree nodeId stays empty.
			if (nodes.size()>0) {
				final String rootNodeId = travers.getRootNodeId();
				sessionData.put("root_nodeid", rootNodeId);
				if (nodeId.length() == 0) {
					nodeId = rootNodeId;
					HashMap tempNode = travers.findObject(nodeId);
					nodeType = travers.getNodeLeafType(tempNode);
				}
			}

			sessionData.put("node_id", nodeId);
			sessionData.put("node_type", nodeType);
			sessionData.put("search_name", getStringParameterValue(SEARCH_REPORT, "", 0));

			sessionData.put("target", target);
			sessionData.put("servletname", CLASS_ID);

			// Add and modify share the report picker page; delete only needs the node name and
			// whether it is static.
			if (target.equalsIgnoreCase("add_node") || target.equalsIgnoreCase("modify_node")) {
				populateAddModifyNodePage(connection, sessionData, target, nodeId, nodes);
			} else if (target.equalsIgnoreCase("delete_node")) {
				final String nodeName = Docnavigtree.getNodePropertyValue(nodeId, nodes, HV_NAME);
				Logger.debug(CLASS_ID, "delete nodeName: "+nodeName, null);
				sessionData.put("nodename", nodeName);
				final String userIdOfNode = Docnavigtree.getNodePropertyValue(nodeId, nodes, "user_id");

				// A node without user_id is treated as static; validateFormData reads isstatic
				// back from the request to decide whether the manage-documents responsibility is
				// required.
				if (userIdOfNode == null || userIdOfNode.length()==0) {
					sessionData.put("isstatic", "1");
				}
			}
		} catch(Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		} finally {
			// Runs on every exit from the try, including the early return.
			returnConnection(connection);
		}

		// This command should be the last step
		sessionData.put("state", getStringParameterValue("state", "", 0));
		return sessionData;
	}


	/**
	 * whenever a commnad button is clicked, this function will be hit first. It is used
	 * to retrive data from html form and store them in session. User's resp is checking
	 * happen at this step
	 */
	final HashMap validateFormData() {

		final BaseFormProcessor.SessionHelper sessionData = getSessionData();

		// Get DB Connection
		Connection connection = null;
		String userId = "";
		boolean isStatic = false;
		// Decides commit versus rollback in the finally block; it becomes true only when
		// dbProcessNodeList reports that every call succeeded.
		boolean commitFlag = false;

		try {
			connection = getDefaultConnection(CLASS_ID , false);

			if (connection == null) {
				Logger.error(CLASS_ID, "error: no database connection is obtained.", null);
				return sessionData;
			}

			userId = getSession().getValue("userid").toString();
			final String enterpriseId = getSession().getValue("enterpriseid").toString();

			final String target = getStringParameterValue("target", "add_node", 0);
			if (target.equalsIgnoreCase("add_node")) {
				Logger.debug(CLASS_ID, "process add node....", null);
				// For add, any non-empty deploy parameter marks the new node as static.
				String deploy = getStringParameterValue("deploy", "", 0);
				if (deploy != null && deploy.length()>0) {
					isStatic = true;
				}
			} else if (target.equalsIgnoreCase("delete_node") || target.equalsIgnoreCase("modify_node")) {
				Logger.debug(CLASS_ID, "process modify/delete node....", null);
				// For delete and modify, only the exact value 1 marks the node as static.
				String staticStr = getStringParameterValue("isstatic", "0", 0);
				if (staticStr != null && staticStr.equals("1")) {
					isStatic = true;
				}
			}
			Logger.debug(CLASS_ID, "is static: "+isStatic, null);
			// Static nodes require the manage-documents responsibility; without it the method
			// returns null, and the finally block still rolls back and releases the connection.
			if (isStatic && !ResponsibilitiesHelper.hasResp(connection, userId, ResponsibilitiesHelper.MANAGE_DOCUMENTS, this)) {
				Logger.error(CLASS_ID, "error: user has no responsibility to manage static nodes.", null);
				return null;
			}

			ArrayList nodes = new ArrayList();
			// With a blank user id, an added static node gets an empty user_id, created_by and
			// last_updated_by.
			if (isStatic) {
				nodes = Docnavigtree.getStaticNodes(connection, enterpriseId);
				userId = ""; // for static nodes, leave user id as blank
			} else {
				nodes = Docnavigtree.getDynamicNodes(connection, userId, enterpriseId);
			}

			final String nodeId = getStringParameterValue("nodeid", "", 0);
			// parentId and firstChildId are read from the freshly loaded list, not from the
			// request, so they reflect the stored tree.
			final String parentId = Docnavigtree.getNodePropertyValue(nodeId, nodes, HV_PARENT_ID);
			final String name = getStringParameterValue("node_name", "", 0);
			final String firstChildId = Docnavigtree.getNodePropertyValue(nodeId, nodes, HV_FIRST_CHILD_ID);
			final String resultId = getStringParameterValue("radiobutton", "", 0);
			final String resultType = getStringParameterValue("node_type", "1", 0);

			Logger.debug(CLASS_ID, "before submit....... nodeId: "+nodeId+", parentId: "+parentId+", name: "+name+", firstChildId: "+firstChildId+", resultId: "+resultId+", resultType: "+resultType, null);

			// Collects change maps in the order the stored procedure applies them; it starts
			// empty, which processDeleteNode relies on when it flags every entry for deletion.
			ArrayList newNodeList = new ArrayList();
			DocTreeTravers travers = new DocTreeTravers(this, nodes);

			String newNodeId = "";
			// An unrecognised target leaves newNodeList empty, which dbProcessNodeList reports as
			// success, so an empty commit follows.
			if (target.equalsIgnoreCase("add_node")) {
				Logger.debug(CLASS_ID, "process add node....", null);
				newNodeId = processAddNode(connection, travers, nodes, enterpriseId, userId, nodeId, parentId, name, firstChildId, resultId, resultType, newNodeList);
			} else if (target.equalsIgnoreCase("delete_node")) {
				Logger.debug(CLASS_ID, "process delete node....", null);
				processDeleteNode(travers, nodes, userId, nodeId, parentId, newNodeList);
			} else if (target.equalsIgnoreCase("modify_node")) {
				Logger.debug(CLASS_ID, "process modify node....", null);
				processModifyNode(travers, nodes, nodeId, name, resultId, resultType, newNodeList);
			}

			Logger.debug(CLASS_ID, "before passing to stored procedure...", null);
			for (int i = 0; i<newNodeList.size(); i++) {
				HashMap node = (HashMap)newNodeList.get(i);
				Logger.debug(CLASS_ID, "newNodeList(): "+node, null);
			}
			commitFlag = dbProcessNodeList(connection, newNodeList);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
			// The finally block still runs; commitFlag is false, so the work is rolled back and
			// the session data is returned.
			return sessionData;
		} finally {
			try {
				// All stored procedure calls share this connection, so one failed call undoes the
				// whole batch.
				if (commitFlag) {
					connection.commit();
					Logger.debug(CLASS_ID, "connection committed...", null);
				} else {
					connection.rollback();
					Logger.debug(CLASS_ID, "connection rolled back...", null);
				}
			} catch (Exception e) {
				Logger.error(CLASS_ID, "exception: "+e, e);
			}
			returnConnection(connection);
		}
		return commitFlag ? null : sessionData;
	}

	/**
	 * Returns the template for add_node, modify_node or delete_node
	 */
	String getTemplateName() {
		// Any target other than delete_node falls back to the add/modify template, e.g. target=foo
		// yields doc_add_node.htmp.
		final String target = getStringParameterValue("target", "add_node", 0);
		if (target.equalsIgnoreCase("add_node") || target.equalsIgnoreCase("modify_node")) {
			return "doc_add_node.htmp";
		} else if (target.equalsIgnoreCase("delete_node")) {
			return "doc_delete_node.htmp";
		}
		return "doc_add_node.htmp";
	}

	String getSubmitPage() {
		// Returns to the view area with the parameters built by getURLAppendParams.
		final String s = "Docmanageviewarea?"+getURLAppendParams();
		Logger.debug(CLASS_ID, "getSubmitPage returns: "+ s, null);
		return s;
	}

	String getCancelPage() {
		final String nodeId = getStringParameterValue("nodeid", "", 0);
		final String nodeType = getStringParameterValue("node_type", "", 0);
		// Cancel keeps the current node and type; the random value makes each generated URL
		// differ.
		final String s = "Docmanageviewarea"+"?"+"nodeid"+"="+nodeId+"&node_type="+nodeType+"&random="+Math.random();
		Logger.debug(CLASS_ID, "getCancelPage returns: "+s, null);
		return s;
	}

	/**
	 * Returns all params which should be appended to URL to implement the contract of this servant
	 */
	String getURLAppendParams () {
		final String nodeId = getStringParameterValue("nodeid", "", 0);
		// a delete operation returns to the root node.
		final String rootNodeId = getStringParameterValue("root_nodeid", "", 0);
		final String target = getStringParameterValue("target", "add_node", 0);
		// Example: target=delete_node, nodeid=42, root_nodeid=7 gives nodeid=7; any other target
		// keeps 42.
		final String newNodeId = ((target.equalsIgnoreCase("delete_node"))?rootNodeId:nodeId);
		final String nodeType = getStringParameterValue("node_type", "", 0);
		StringBuffer sb = new StringBuffer ();

		// The string has no leading ampersand; getResultList adds one when passing it to the
		// scroller.
		sb.append("nodeid").append("=").append(newNodeId).append("&node_type=").append(nodeType).append("&").append("state").append("=").append(getStringParameterValue("state", "", 0)).append("&target=").append(getStringParameterValue("target", "", 0)).append("&page=").append(getStringParameterValue("page", "", 0)).append("&random=").append(Math.random());
		return sb.toString();
	}


	/**
	 * Reuses the list of allowed responsibilities defined in Dashnavig.
	 */
	protected Object [] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
	}

	/**
	 * Fills the add/modify page: the static-node settings (only for users with the
	 * manage-documents responsibility), the node name and the report list. Errors are logged and
	 * leave sessionData partly filled.
	 */
	void populateAddModifyNodePage(Connection connection, HashMap sessionData, String target, String nodeId, ArrayList nodes) {
		try {
			String name = "";
			// For add, the result type comes from the node_type request value, -1 if absent; for
			// modify it is replaced by the node's stored result_type.
			int resultType = getIntParameterValue("node_type", -1, 0);
			String resultId = "";
			String userId = getSession().getValue("userid").toString();

			if (ResponsibilitiesHelper.hasResp (connection, userId, ResponsibilitiesHelper.MANAGE_DOCUMENTS, this)) {
				String parentId = Docnavigtree.getNodePropertyValue(nodeId, nodes, "parent_id");
				String userIdOfNode = Docnavigtree.getNodePropertyValue(nodeId, nodes, "user_id");

				if (target.equals("modify_node")) {
					// Modify: a node without user_id is static, so the static entry gets checked
					// and disable entries, and isstatic=1 is stored for the submit step.
					if (userIdOfNode == null || userIdOfNode.length() == 0) {
						HashMap mapTemp = new HashMap();
						mapTemp.put("checked", "checked");
						mapTemp.put("disable", new HashMap());
						sessionData.put("static", mapTemp);
						sessionData.put("isstatic", "1");
					}
				} else if (parentId == null || parentId.length()==0 || (userIdOfNode == null || userIdOfNode.length() == 0)) {
					HashMap mapTemp = new HashMap();
					if (userIdOfNode == null || userIdOfNode.length() == 0) {
						mapTemp.put("checked", "checked");
						mapTemp.put("disable", new HashMap());
					}
					sessionData.put("static", mapTemp);
				}
			}

			if(target.equals("modify_node")) {
				name = Docnavigtree.getNodePropertyValue(nodeId, nodes, HV_NAME);
				resultType = Dashboardutil.getIntFromString(Docnavigtree.getNodePropertyValue(nodeId, nodes, "result_type"));
				resultId = Docnavigtree.getNodePropertyValue(nodeId, nodes, "result_id");
			}
			sessionData.put(HV_NODE_NAME, name);
			// loop holds the report table rows; getResultList also writes num and paging data into
			// sessionData.
			sessionData.put("loop", getResultList(connection, userId, resultType, resultId, sessionData));

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
	}

	/**
	 * Returns the current page of the session user's reports as row maps, marking the row whose id
	 * equals resultId as checked.
	 */
	ArrayList getResultList(Connection connection, String userId, int resultType, final String resultId, final HashMap result) {
		final ArrayList resultArray = new ArrayList ();
		try {
			// remove views from result list
			final String search = getStringParameterValue(SEARCH_REPORT, "", 0);
			// The second placeholder exists only with a search term, so the binding below follows
			// the same condition. Matching is case-insensitive substring: search sal binds %sal%.
			String query = "SELECT report_id, report_name, report_description FROM si_reports_v WHERE user_id = ?" + (search.length() == 0? "": " AND upper(report_name) like upper(?)");

			Logger.debug(CLASS_ID, "get result list query: "+query, null);
			final ResultHandler handler =
				new ResultHandler() {
					public void handle(ResultSet resultSet) throws SQLException {
						int num = 0;
						while (resultSet.next()) {
							// Every row is read, but only rows the scroller accepts are kept, so
							// num numbers kept rows from 1 on each page.
							if (scroller.next()) {
								num++;
								HashMap resultHash = new HashMap ();
								resultHash.put(ENTRY_ID, resultSet.getString(1));
								resultHash.put(ENTRY_NAME, resultSet.getString(2));
								resultHash.put(ENTRY_DESCRIPTION, resultSet.getString(3));
								resultHash.put("num", num+"");
								if (resultSet.getString(1).equals(resultId)) {
									resultHash.put("checked", "checked");
								}
								triggerRowColor(resultHash);
								resultArray.add(resultHash);
							}
						}
						// num is the count of rows kept on this page, not the total match count.
						result.put("num", num+"");
					}
				};
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = connection.prepareStatement(query);
				ps.setString(1, userId);
				if (search.length() > 0) {
					ps.setString(2, "%" + search + "%");
				}
				rs = ps.executeQuery();
				handler.handle(rs);
			} finally {
				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException e) {
						Logger.error(CLASS_ID, "exception: "+e, e);
					}
				}
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
						Logger.error(CLASS_ID, "exception: "+e, e);
					}
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
		}
		// Runs even when the query failed, so paging data is always written to the result map.
		scroller.apply(result, "&"+getURLAppendParams());
		return resultArray;
	}

	/**
	 * Queues an INSERT for a new node as the last child of nodeId, then an UPDATE linking it in:
	 * the parent's first_child_id if it had no children, otherwise the last child's
	 * next_sibling_id. Example: node 10 with children 11 then 12 and new id 20 gives INSERT 20
	 * with parent 10, then 12 updated to next_sibling_id 20. On an empty tree only the insert is
	 * queued. Returns the new id.
	 */
	static String processAddNode(Connection connection, DocTreeTravers travers, ArrayList nodes, String enterpriseId, String userId, String nodeId, String parentId, String name, String firstChildId, String resultId, String resultType, ArrayList newNodeList) {
		HashMap newNodeMap = new HashMap ();
		// Taken from the database sequence before any change is queued; -1 if the query returns no
		// row.
		final String newNodeId = getNewNodeId(connection);

		newNodeMap.put(HV_MODE, "INSERT");
		newNodeMap.put(HV_NODE_ID, newNodeId);
		newNodeMap.put("user_id", userId);
		newNodeMap.put("ent_id", enterpriseId);
		// The selected node becomes the parent; the new node has no children and no next sibling,
		// so it ends the sibling chain.
		newNodeMap.put(HV_PARENT_ID, nodeId);
		newNodeMap.put(HV_FIRST_CHILD_ID, "");
		newNodeMap.put("next_sibling_id", "");
		newNodeMap.put(HV_NAME, name);
		newNodeMap.put("result_type", resultType);
		newNodeMap.put("result_id", resultId);

		newNodeList.add(newNodeMap);

		if (nodes.size() > 0) {
			final String firstChildNodeId = Docnavigtree.getNodePropertyValue(nodeId, nodes, HV_FIRST_CHILD_ID);
			if (firstChildNodeId.length() == 0) {
				HashMap node = travers.findObject(nodeId);
				// The map from findObject is changed in place and queued with its other stored
				// fields unchanged.
				node.put(HV_MODE, "UPDATE");
				node.put(HV_FIRST_CHILD_ID, newNodeId);
				Logger.debug(CLASS_ID, "111", null);
				newNodeList.add(node);
			} else {
				HashMap sibling = travers.getChildLastSibling(nodeId);
				sibling.put(HV_MODE, "UPDATE");
				sibling.put("next_sibling_id", newNodeId);
				Logger.debug(CLASS_ID, "222", null);
				newNodeList.add(sibling);
			}
		}
		Logger.debug(CLASS_ID, "newNodeList.size(): "+newNodeList.size(), null);
		return newNodeId;
	}

	/**
	 * Flags the node and all its children for deletion and relinks either its
	 * previous sibling or its parent to the node's next sibling.
	 */
	static void processDeleteNode(DocTreeTravers travers, ArrayList nodes, String userId, String nodeId, String parentId, ArrayList newNodeList) {
		HashMap deleteNode = null;
		HashMap tmp = null;
		try {
			final HashMap node = travers.findObject(nodeId);
			// newNodeList arrives empty from validateFormData, so whatever addAllChildren appends
			// is exactly what the loop flags DELETE.
			travers.addAllChildren(newNodeList, node);

			for (int i=0; i<newNodeList.size(); i++) {
				HashMap child = (HashMap)newNodeList.get(i);
				child.put(HV_MODE, "DELETE");
				newNodeList.set(i, child); // flag delete
			}
			// The node itself is cloned and queued after its children.
			deleteNode = (HashMap)node.clone();
			deleteNode.put(HV_MODE, "DELETE");
			newNodeList.add(deleteNode);

			final String nextSiblingNodeId = Docnavigtree.getNodePropertyValue(nodeId, nodes, "next_sibling_id");
			final String firstChildNodeId = Docnavigtree.getNodePropertyValue(parentId, nodes, HV_FIRST_CHILD_ID);

			// Example: parent P with first_child A and siblings A, B, C; deleting B sets
			// A.next_sibling_id to C, while deleting A sets P.first_child_id to B.
			if (! (firstChildNodeId.equals(nodeId))) {
				Logger.debug(CLASS_ID, "XXX", null);
				tmp = travers.findPreviousSibling(node); // update previous sibling's sibling_id
				tmp.put(HV_MODE, "UPDATE");
				tmp.put("next_sibling_id", nextSiblingNodeId);
				newNodeList.add(tmp);
			} else if (firstChildNodeId.equals(nodeId)) {
				Logger.debug(CLASS_ID, "yyy", null);
				tmp = travers.findObject(parentId); // update parent node's first_child_id
				tmp.put(HV_MODE, "UPDATE");
				tmp.put(HV_FIRST_CHILD_ID, nextSiblingNodeId);
				newNodeList.add(tmp);
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
			// Rethrown unchecked so validateFormData's catch logs it and the batch is rolled back.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Adds a copy of the node flagged for update with the new name and result.
	 */
	static void processModifyNode(DocTreeTravers travers, ArrayList nodes, String nodeId, String name, String resultId, String resultType, ArrayList newNodeList) {
		// Cloning leaves the map held by travers unchanged; the shallow copy keeps every other
		// stored field, such as parent and sibling ids.
		final HashMap modifyNodeMap = (HashMap)travers.findObject(nodeId).clone();
		modifyNodeMap.put("mode", "UPDATE");
		modifyNodeMap.put(HV_NAME, name);
		modifyNodeMap.put("result_type", resultType);
		modifyNodeMap.put("result_id", resultId);
		newNodeList.add(modifyNodeMap);
	}


	/**
	 * Calls the tree procedure once per map in list order, binding 16 inputs and reading the
	 * integer code from parameter 17. Returns false at the first non-zero code or on any
	 * exception, leaving earlier calls for the caller to roll back; returns true when every code
	 * is 0, and also for an empty list.
	 */
	static boolean dbProcessNodeList(Connection connection, ArrayList newNodeList) {
		boolean flag = true;
		CallableStatement cs = null;
		try {
			for (int i = 0; i<newNodeList.size(); i++) {
				HashMap node = (HashMap)newNodeList.get(i);
				// Closes the previous iteration's statement before preparing a new one with the
				// same call text.
				SQLHelper.closeStatement(cs);
				// The call text has 18 placeholders, one per entry of si_relationships, matching
				// parameters 1 to 18 below.
				cs = connection.prepareCall(prepareSQLQuery(si_relationships, PROCESS_EDMS_TREES));

				// mode must be present; a map without it throws here and the whole batch fails.
				cs.setString(1, node.get("mode").toString()); /* mode */
				// Absent keys are sent as SQL null, while an empty string, such as a static node's
				// blank user id, is sent as an empty string.
				cs.setString(2, (node.get(HV_NODE_ID)!=null?node.get(HV_NODE_ID).toString():null)); /* node_id */
				String userId = (node.get("user_id")!=null?node.get("user_id").toString():null);
				cs.setString(3, userId); /* user_id */
				cs.setString(4, (node.get("ent_id")!=null?node.get("ent_id").toString():null)); /* ent_id */
				cs.setString(5, (node.get(HV_PARENT_ID)!=null?node.get(HV_PARENT_ID).toString():null)); /* parent_id */
				cs.setString(6, (node.get(HV_NAME)!=null?node.get(HV_NAME).toString():null)); /* name */
				cs.setString(7, (node.get("next_sibling_id")!=null?node.get("next_sibling_id").toString():null)); /* next_sibling_id */
				cs.setString(8, (node.get(HV_FIRST_CHILD_ID)!=null?node.get(HV_FIRST_CHILD_ID).toString():null)); /* first_child_id */
				cs.setString(9, (node.get("result_type")!=null?node.get("result_type").toString():null)); /* result_type */
				cs.setString(10, (node.get("result_id")!=null?node.get("result_id").toString():null)); /* result_id */
				// The node's user id also fills created_by and last_updated_by; both date
				// parameters are null.
				cs.setString(11, userId); /* created_by */
				cs.setDate(12, null); /* creation_date */
				cs.setString(13, userId); /* last_updated_by */
				cs.setDate(14, null); /* last_update_date */
				cs.setString(15, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',"); /* xml */
				cs.setString(16, null);  /* comments */
				cs.registerOutParameter(17, Types.INTEGER);
				cs.registerOutParameter(18, Types.VARCHAR);

				cs.execute();

				final int code = cs.getInt(17);

				// A non-zero code ends the loop at once; the finally block still closes the
				// statement.
				if (code != 0) {
					return false;
				} else {
					flag = true;
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: "+e, e);
			flag = false;
		} finally {
			SQLHelper.closeStatement(cs);
		}
		return flag;
	}

	/**
	 * Fetches the next node id from the tree sequence, "-1" if none is returned
	 */
	static String getNewNodeId(Connection connection) {
		try {
			// The handler is an anonymous class that can only capture final locals, so a final
			// buffer carries the value out.
			final StringBuffer strBuf = new StringBuffer ();
			// Reads the next sequence value; each call consumes one value.
			String temp = "SELECT SI_EDMS_TREE_s.nextval FROM  sys.dual";
			Logger.debug(CLASS_ID, "get new node id sql: "+temp, null);
			SQLHelper.executeQuery(connection, temp,
				new ResultHandler() {
					public void handle(ResultSet result) throws SQLException {
						if (result.next()) {
							strBuf.append(result.getString(1));
						} else {
							strBuf.append("-1");
						}
					}
				}
			);
			return (new String (strBuf));
		} catch (Throwable t) {
			// Any failure is rethrown unchanged without a throws clause; an exception reaches the
			// catch in validateFormData.
			throw sneakyThrow(t);
		}
	}

	/**
	 * prepare sql query
	 */
	static String prepareSQLQuery(String tableName[], String procName) {
		// Example: a three-entry array and procedure P give call P (?,?,?); an empty array gives
		// call P ().
		String str = "call "+ procName + " (";
		for (int count=0; count<tableName.length; count++) {
			str += "?";
			if(count < tableName.length-1) {
				str += ",";
			}
		}
		str += ")";
		return str;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e), and the
		// method never returns.
		throw (T) thrown;
	}

	/**
	 * Procedure called by dbProcessNodeList for every change map.
	 */
	static String PROCESS_EDMS_TREES = "SI_EDMS_SV.process_edms_tree";
	/**
	 * Only this array's length is used, to size the placeholder list; the names record the
	 * parameter order bound in dbProcessNodeList, the last two being the code and message outputs.
	 */
	static String [] si_relationships = {
			"x_mode","x_node_id","x_user_id",
			"x_enterprise_id","x_parent_id","x_name",
			"x_next_sibling_id","x_first_child_id",
			"x_result_type","x_result_id",
			"x_created_by","x_creation_date",
			"x_last_updated_by","x_last_update_date",
			"x_xml","x_comments","x_error_code","x_error_message"
			};
}
