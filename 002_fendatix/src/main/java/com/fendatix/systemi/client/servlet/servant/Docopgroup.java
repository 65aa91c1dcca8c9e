/*
 * Backs a popup form that adds, deletes, modifies and views group nodes of a document tree,
 * together with the assignments attached to a group. producePageData clears the session map, loads
 * the user's node list and picks the current node, using the root when none is given. It then
 * dispatches on the target parameter to a populate method; the modify and view pages list rows
 * page by page through the shared scroller. validateFormData sends node changes and group detail
 * INSERT or DELETE records to stored procedures on one connection, committing only when both
 * succeed.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This servlet handles group 
 * actions.
 */
public final class Docopgroup extends BaseFormProcessor {
	/**
	 * Tag passed to the Logger calls and to getDefaultConnection, and stored in the page map under
	 * servletname.
	 */
	private static final String CLASS_ID = "Docopgroup";
	/**
	 * Keys of the per-row maps built by getAssignmentList; ASSIGNMENT_CHECKBOX is instead the
	 * request parameter whose values are the checked entry ids read by getModifiedGroupList.
	 */
	static final String ASSIGNMENT = "assignment";
	static final String EVENT_STATUS = "eventstatus";
	static final String ASSIGNMENT_CHECKBOX = "assignmentcheckbox";
	/**
	 * Row key for the dotted id assignmentId.infoletId.-1.processInstanceId, which
	 * getModifiedGroupList later splits back on the dots.
	 */
	static final String ENTRY_ID = "entry_id";
	static final String ITEM_NAME = "item_name";

	// Database Fields

	static final String GROUP_ID = "group_id";
	/**
	 * Each value equals a column name of si_edms_group_details_v read in getGroupDetailsList, and
	 * the same strings are the record keys that dbProcessGroupDetails and getRecordIndex read.
	 */
	static final String INFOLET_ID = "infolet_id";
	static final String INFOLET_NAME = "infolet_name";
	static final String INFOLET_INSTANCE_ID = "infolet_instance_id";
	static final String PROCESS_INSTANCE_ID = "process_instance_id";
	static final String ASSIGNMENT_ID = "assignment_id";
	static final String RESULT_COLUMN_NAME = "result_column_name";
	static final String ITEM_TYPE = "item_type";
	static final String ASSIGNMENT_NAME = "assignment_name";

  /**
   * Pager shared by producePageData and both populate methods. Its page is set from the page
   * parameter before any rows are collected, and each next() call decides whether the current row
   * belongs on that page.
   */
  ScrollHelper scroller;
  
	/**
	 * The pager is built once per instance; producePageData resets its page on every request.
	 */
	public Docopgroup() {
		setPopup(true);
    scroller = new ScrollHelper(15, 5);
	}

	/**
	 * All data preparations are done here.
	 * This page shows confirmation messages pages 
	 * and pages for add/modify/delete/view group nodes.
	 * 
	 * The html to be generated and the values of various fields
	 * are set in the corresponding hashMaps
	 */
	HashMap producePageData() {
		// The session map outlives a request, so it is cleared first and values from an earlier
		// target cannot leak into this page.
		HashMap hash = getSessionData();
		hash.clear();
    
    // The page must be set before a populate method calls next(); the raw string is also kept so
    // the value can be posted back as the page parameter.
    scroller.setPage(getIntParameterValue("page", 1, 0));
		hash.put("page", getStringParameterValue("page", "1", 0));
		Connection dbCon = null;
		try {
			// get the database connection
			dbCon = getDefaultConnection(CLASS_ID, false);
									
			// Without a connection the map returns holding only the page value, and state is not
			// added.
			if (dbCon == null) {
				Logger.error(CLASS_ID, "No connections available.", null);
				return hash;
			}	
				
			// RETURNS THE USER NAME
			String userName = getSession().getValue("userid").toString();
			String entName = getSession().getValue("enterpriseid").toString();
		
			// One node list serves the tree walker, the root lookup and every property lookup
			// below, so all of them see the same snapshot.
			ArrayList arList = new Docnavigtree().getNodeList(dbCon, userName, entName, true, false);
    	
			DocTreeTravers docTreeTravers = new DocTreeTravers(this, arList);
			String target = getStringParameterValue("target", "add_node", 0);

			// Pick the right node id
			String nodeId = getStringParameterValue("nodeid", "", 0);
			
			// Defaults to "3" when the request has no node_type.
			String nodeType = getStringParameterValue("node_type", "3", 0);
			Logger.debug(CLASS_ID, "nodeId: " + nodeId, null);
			// An empty tree stores no root_nodeid and leaves nodeId exactly as posted, which may
			// be empty.
			if (arList.size() > 0) { 
				String rootNodeId = docTreeTravers.getRootNodeId();	
				// Save Root Node Id
				hash.put("root_nodeid", rootNodeId);
				// No node is selected, make the root node the current node
				if (nodeId.length() == 0) {
					// With no nodeid parameter the root becomes current, and its type read from
					// the tree replaces the node_type parameter.
					nodeId = rootNodeId;
					nodeType = docTreeTravers.getNodeLeafType(docTreeTravers.findObject(nodeId));
				}
			}
			// Save the current node id and type
			hash.put("node_id", nodeId);
			hash.put("node_type", nodeType);
		
			// keep target
			hash.put("target", target);
			hash.put("servletname", CLASS_ID);
			
			// Populate the page area, depending on the target
			if (target.equalsIgnoreCase("add_node")) {
				// populate the page for add node
				populateAddNodePage(dbCon, hash, target, nodeId, arList);
			} else if (target.equalsIgnoreCase("delete_node")) {
				// populate the confirmation message for deleting node
				String nodeName = Docnavigtree.getNodePropertyValue(nodeId, arList, "name");
				Logger.debug(CLASS_ID, "delete nodeName: " + nodeName, null);
				hash.put("nodename", nodeName);
				// A node without user_id counts as static. isstatic is written into the page so
				// the delete form can post it back; validateFormData reads it to choose static
				// nodes and to require the responsibility check.
				String tmpUserId = Docnavigtree.getNodePropertyValue(nodeId, arList, "user_id");
				if (tmpUserId == null || tmpUserId.length() == 0)
					hash.put("isstatic", "1");
			} else if (target.equalsIgnoreCase("modify_node")) {
				// populate the page for modify node
				populateModifyNodePage(dbCon, hash, target, nodeId, arList, scroller);
			} else if (target.equalsIgnoreCase("view_node")) {
				// populate the page for view node
				populateViewNodePage(dbCon, hash, target, nodeId, arList, scroller);
			}
		} catch (Exception e) {
			// Failures are logged, and the partly filled map is still returned; the finally block
			// always returns the connection.
			Logger.error(CLASS_ID, "exception: " + e, e);
		} finally {
			returnConnection(dbCon);
		}
		
		// state is added after the try, so it is present even when an exception was caught above.
		hash.put("state", getStringParameterValue("state", "", 0));
		
		return hash;
	}
  
	/**
	 * Process the group nodes and assignments
	 * Here the values of various hashMaps are checked and
	 * the corresponding actions are taken
	 */
	HashMap validateFormData() {
		BaseFormProcessor.SessionHelper hash = getSessionData();
		Connection dbCon = null;
		String userName = "";
		// Chooses commit or rollback in the finally block. It stays false on a failed
		// responsibility check or an exception, so those paths roll back.
		boolean dbOK = false;
		try {
			// Get Database Connection
			dbCon = getDefaultConnection(CLASS_ID, false);
	    
			if (dbCon == null) {
				Logger.error(CLASS_ID, "error: no database connection is obtained.", null);
	  		return hash;
			}
			
			// RETURNS THE USER NAME
			userName = getSession().getValue("userid").toString();
			String entName = getSession().getValue("enterpriseid").toString();

		
			// Static mode comes from the deploy checkbox when adding, and from the isstatic field
			// equal to "1" when deleting or modifying; view_node never sets it.
			boolean isStatic = false;
			String target = getStringParameterValue("target", "add_node", 0);
					
			if (target.equalsIgnoreCase("add_node")) {
				Logger.debug(CLASS_ID, "process add node....", null);
				// get the static check box value
				String dep = getStringParameterValue("deploy", "", 0);
				if (dep != null && dep.length() > 0)
					isStatic = true;
			} else if (target.equalsIgnoreCase("delete_node") || target.equalsIgnoreCase("modify_node")) {
				Logger.debug(CLASS_ID, "process modify/delete node....", null);
				// get the static hidden field value
				String isSt = getStringParameterValue("isstatic", "0", 0);
				if (isSt != null && isSt.equals("1"))
					isStatic = true;
			}
			Logger.debug(CLASS_ID, "is static: " + isStatic, null);
			// Static nodes may be changed only by a user with the document management
			// responsibility; otherwise the session map is returned and the finally block rolls
			// back.
			if (isStatic && !ResponsibilitiesHelper.hasResp(dbCon, userName, ResponsibilitiesHelper.MANAGE_DOCUMENTS, this)) {
				Logger.error(CLASS_ID, "error: user lacks document management responsibility.", null);
				return hash;
			}
			// get array of Nodes
			ArrayList arList = new ArrayList();
			// Static nodes load without a user, and userName becomes empty, so the node calls and
			// the group detail lookups below run with an empty user.
			if (isStatic) {
				arList = Docnavigtree.getStaticNodes(dbCon, entName);
				userName = "";
			} else {
				arList = Docnavigtree.getDynamicNodes(dbCon, userName, entName);
			}			
			 
			
			// parent_id and first_child_id come from the loaded list for the posted node id;
			// resultId is always empty here.
			String nodeId = getStringParameterValue("nodeid", "", 0);
			String parentId = Docnavigtree.getNodePropertyValue(nodeId, arList, "parent_id");
			String nodeName = getStringParameterValue("node_name", "", 0);
			String firstChildId = Docnavigtree.getNodePropertyValue(nodeId, arList, "first_child_id");
			String resultId = "";
			String nodeType = getStringParameterValue("node_type", "3", 0);
			
			Logger.debug(CLASS_ID, "before submit....... nodeId: " + nodeId + ", parentId: " + parentId + 
				", name: " + nodeName + ", firstChildId: " + firstChildId + ", resultId: " + resultId + ", resultType: " + nodeType, null);
					
			// tableFields receives node records from Docopreport, and docFields receives group
			// detail records carrying a mode of INSERT or DELETE.
			ArrayList tableFields = new ArrayList();
			ArrayList docFields = new ArrayList();
			DocTreeTravers docTreeTravers = new DocTreeTravers(this, arList);
			String actualNodeId = "";
			if (target.equalsIgnoreCase("add_node")) {
				// process add node
				Logger.debug(CLASS_ID, "process add node....", null);
				Docopreport.processAddNode(dbCon, docTreeTravers, arList, entName, userName, nodeId, parentId, nodeName, firstChildId, resultId, nodeType, tableFields);
			} else if (target.equalsIgnoreCase("delete_node")) {
				// process delete node
				Logger.debug(CLASS_ID, "process delete node....", null);
				Docopreport.processDeleteNode(docTreeTravers, arList, userName, nodeId, parentId, tableFields);
				// Deleting a node also marks every stored group detail record of that node and
				// user for deletion.
				docFields = getDeletedGroupList(dbCon, nodeId, userName);
			} else if (target.equalsIgnoreCase("modify_node")) {
				// process modify node
				Logger.debug(CLASS_ID, "process modify node....", null);
				Docopreport.processModifyNode(docTreeTravers, arList, nodeId, nodeName, resultId, nodeType, tableFields);
				// For modify, docFields becomes the difference between stored records and the
				// checked boxes, as worked out in getModifiedGroupList.
				docFields = getModifiedGroupList(dbCon, nodeId, userName);
			} else if (target.equalsIgnoreCase("view_node")) {
				// process view node
			}
			
			Logger.debug(CLASS_ID, "before passing to stored procedure...", null);
			for (int i = 0; i < tableFields.size(); i++) {
				HashMap hash1 = (HashMap) tableFields.get(i);
				Logger.debug(CLASS_ID, "newNodeList(): " + hash1, null);
			}
			// Node changes go first. Group details are sent only if those succeed, and both run on
			// the same uncommitted connection, so the finally block commits or rolls back them
			// together.
			dbOK = Docopreport.dbProcessNodeList(dbCon, tableFields);
			
			if (dbOK) {
				Logger.debug(CLASS_ID, "before passing to stored procedure...", null);
				for (int i = 0; i < docFields.size(); i++) {
					HashMap hash1 = (HashMap) docFields.get(i);
					Logger.debug(CLASS_ID, "groupDetailsList(): " + hash1, null);
				}
				dbOK = dbProcessGroupDetails(dbCon, docFields);
			}
								
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
			// On an exception the session map is returned instead of null, after the finally block
			// has rolled back.
			return hash;
		} finally {
			try {
				if (dbOK) {
					dbCon.commit();
					Logger.debug(CLASS_ID, "connection committed...", null);
				} else {
					dbCon.rollback();
					Logger.debug(CLASS_ID, "connection rolled back...", null);
				}
			} catch (Exception ex) {
				Logger.error(CLASS_ID, "exception: " + ex, ex);
			}
			returnConnection(dbCon);
		}
				
		// null is returned once a submission ran without an exception; by then the finally block
		// has already committed or rolled back.
		return null;
	}
	
	/**
	 * Return the template corresponding to the current target
	 */
	String getTemplateName() {
		// The target parameter defaults to add_node, the same default producePageData and
		// validateFormData use, so all three pick the same branch.
		String target = getStringParameterValue("target", "add_node", 0);
		String templateName = "";
		if (target.equalsIgnoreCase("add_node")) {
			// template name for add node
			templateName = "doc_add_group_node.htmp";
		} else if (target.equalsIgnoreCase("delete_node")) {
			// template name for delete node
			templateName = "doc_delete_node.htmp";
		} else if (target.equalsIgnoreCase("modify_node")
				|| target.equalsIgnoreCase("view_node")) {
			// template name for modify node
			templateName = "doc_modify_group_node.htmp";
		} else {
			// Unknown targets fall back to the add template.
			templateName = "doc_add_group_node.htmp";
		}
		return templateName;
	}
	
  /**
   * Return page to be included on successful submission
   */
  String getSubmitPage() {
    // The submit URL carries the same parameter string that the populate methods hand to the
    // pager.
    String subPage = "Docmanageviewarea?" + getURLAppendParams();
  	// returns the next page to go
		Logger.debug(CLASS_ID, "getSubmitPage returns: " + subPage, null);
    return subPage;
  }

  /**
   * Return page to be included on cancel
   */
  String getCancelPage() {
		String nodeId = getStringParameterValue("nodeid", "", 0);
		String nodeType = getStringParameterValue("node_type", "", 0);
    // Math.random() changes the URL on every call, for example
    // nodeid=12&node_type=3&random=0.4173.
    String cancelPage = "Docmanageviewarea?nodeid=" + nodeId + "&node_type=" + nodeType + "&random=" + Math.random();
  	// returns the page to go
		Logger.debug(CLASS_ID, "getCancelPage returns: " + cancelPage, null);
    return cancelPage;
  }
  
  /**
   * This method returns the parameters that need to be appended 
   * to the target page through URL.
   */
  String getURLAppendParams() {
		String nodeId = getStringParameterValue("nodeid", "", 0);
		String rootNode = getStringParameterValue("root_nodeid", "", 0);
		String target = getStringParameterValue("target", "add_node", 0);
		// For delete_node the URL uses the posted root_nodeid rather than the node id;
		// target=delete_node, nodeid=42, root_nodeid=1 gives nodeid=1.
		if (target.equalsIgnoreCase("delete_node"))
			nodeId = rootNode;
		String nodeType = getStringParameterValue("node_type", "", 0);
  	return "nodeid=" + nodeId + "&" + 
  			"node_type=" + nodeType + "&" +
  			"state" + "=" + getStringParameterValue("state", "", 0) + "&" +
  			"target=" + getStringParameterValue("target", "", 0) + "&" + 			
  	 		"page=" + getStringParameterValue("page", "", 0) + "&" + 			
  			"random=" + Math.random();
  }

	/*
	
	This array contains the list of responsibilites that has access to this page.
	All the responisbilities that have access to this page must be in this list.
	
	*/
	protected Object[] getAllowences() {
		// Reuses the responsibility list of Dashnavig rather than keeping one for this page.
		return Dashnavig.ALLOWED_RESPS;
	}
 		
	/**
	 * Populate page data when target is ADD_NODE
	 */
	void populateAddNodePage(Connection aCon, HashMap hash, String target, String nodeId, ArrayList arList) {
		try {
			String nodeName = "";
		  int nodeType = getIntParameterValue("node_type", -1, 0);
      String checkBox = "";
      
			/* code for adding static checkbox in the add node page in case of user who has respnsibility */
      Integer startRespName = ResponsibilitiesHelper.MANAGE_DOCUMENTS;
			String userName = getSession().getValue("userid").toString();
			// The static checkbox is offered only to users with document management
			// responsibility, and only when the node has no parent or no user_id. It is
			// pre-checked and given a disable map only when user_id is missing.
			if (ResponsibilitiesHelper.hasResp(aCon, userName, startRespName, this)) {
        String parentId = Docnavigtree.getNodePropertyValue(nodeId, arList, "parent_id");
				String tmpUserId = Docnavigtree.getNodePropertyValue(nodeId, arList, "user_id");
				if (parentId == null || parentId.length() == 0 || tmpUserId == null || tmpUserId.length() == 0) {
					HashMap checkboxHash = new HashMap();
          if (tmpUserId == null || tmpUserId.length() == 0) {
        		checkboxHash.put("checked", "checked");
						HashMap disableHash = new HashMap();
						checkboxHash.put("disable", disableHash);
          }
					hash.put("static", checkboxHash);
				} 
			}
			// producePageData calls this with add_node, so node_name stays empty there; only a
			// modify_node target fills it from the tree.
			if (target.equals("modify_node")) {
				nodeName = Docnavigtree.getNodePropertyValue(nodeId, arList, "name");
			}
			hash.put("node_name", nodeName);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	}
	
	/**
	 * Populate page data when target is MODIFY_NODE
	 */
	void populateModifyNodePage(Connection dbCon, HashMap hash, String target, String nodeId, ArrayList arList, ScrollHelper helper) {
		try {
		  int nodeType = getIntParameterValue("node_type", -1, 0);
		  String nodeName = "";
      String checkBox = "";
       
      nodeName = Docnavigtree.getNodePropertyValue(nodeId, arList, "name");
      
	
  		String userName = getSession().getValue("userid").toString();

			/* code for adding static checkbox in the add node page in case of user who has respnsibility */
			Integer startRespName = ResponsibilitiesHelper.MANAGE_DOCUMENTS;
			// For a node without user_id, isstatic "1" is written so the modify form posts it back
			// and validateFormData treats the change as static.
			if (ResponsibilitiesHelper.hasResp(dbCon, userName, startRespName, this)) {
        String parentId = Docnavigtree.getNodePropertyValue(nodeId, arList, "parent_id");
				String tmpUserId = Docnavigtree.getNodePropertyValue(nodeId, arList, "user_id");
				if (tmpUserId == null || tmpUserId.length() == 0) {
					HashMap checkboxHash = new HashMap();
          checkboxHash.put("checked", "checked");
          HashMap disableHash = new HashMap();
					checkboxHash.put("disable", disableHash);
					hash.put("static", checkboxHash);
					hash.put("isstatic", "1");
				} 
			}
			hash.put("node_name", nodeName);

			// Each button key is always written, one with an empty map and the other with null, so
			// both keys exist whichever mode is shown.
			if (target.equals("modify_node")) {
				hash.put("modify_mode_buttons", new HashMap());
				hash.put("view_mode_buttons", null);
			} else {
				hash.put("view_mode_buttons", new HashMap());
				hash.put("modify_mode_buttons", null);
			}

			
	    String ent = getSession().getValue("enterpriseid").toString();

			// arraylist of process status lookup table
			HashMap[] wfStatusArray = SQLHelper.getLookupTable(dbCon, "WF_STATUS");

	    String query = "";
			String processInstanceId = "";
			
			// The group's stored detail records for this user; getAssignmentList matches rows
			// against them to decide which are checked.
			ArrayList configuredAssignmentHash = Docopgroup.getGroupDetailsList(dbCon, userName, nodeId);
			
	    Integer respName = ResponsibilitiesHelper.MANAGE_ASSIGNMENTS;
	    boolean isAdmin = ResponsibilitiesHelper.hasResp(dbCon, userName, respName, this);
	
	    // Arguments bind by position: userName becomes sid, nodeId the group id for matching, the
	    // empty query the search clause, isAdmin the switch, and the empty processInstanceId the
	    // name for the query. So an admin gets no user filter, and any other user gets USER_ID =
	    // session userid.
	    ArrayList userList = getAssignmentList(dbCon, hash, wfStatusArray, userName, nodeId, configuredAssignmentHash, query, isAdmin, processInstanceId, ent, helper);
	    for (int i = 0; i < userList.size(); i++) {
	      HashMap users = (HashMap) userList.get(i);
	      triggerRowColor(users);
	    }
	    hash.put("assignment_loop", userList);

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
    
   
    // Applied after the try, so the pager values are written even when loading failed, using the
    // same parameter string as getSubmitPage.
    helper.apply(hash, "&" + getURLAppendParams());
	}
	
	/**
	 * Populate page data when target is VIEW_NODE
	 */
	void populateViewNodePage(Connection dbCon, HashMap hash, String target, String nodeId, ArrayList arList, ScrollHelper helper) {
		try {
		  int nodeType = getIntParameterValue("node_type", -1, 0);
      String checkBox = "";
       
      hash.put("view_mode_buttons", new HashMap());
      hash.put("modify_mode_buttons", null);
      String userName = getSession().getValue("userid").toString();
	    String ent = getSession().getValue("enterpriseid").toString();
			HashMap[] wfStatusArray = SQLHelper.getLookupTable(dbCon, "WF_STATUS");
			ArrayList configuredAssignmentHash = Docopgroup.getGroupDetailsList(dbCon, userName, nodeId);
	    Integer respName = ResponsibilitiesHelper.MANAGE_ASSIGNMENTS;
	    boolean isAdmin = ResponsibilitiesHelper.hasResp(dbCon, userName, respName, this);
			List userList = new ArrayList();
			// View lists only the stored group detail records. next() runs once per record, and
			// only records on the current page are kept.
			for (int i = 0; i < configuredAssignmentHash.size(); i++) {
				 if (helper.next()) {
	         HashMap users = (HashMap) configuredAssignmentHash.get(i);
	         triggerRowColor(users);
	         userList.add(users);
				 }
			}
	    hash.put("assignment_loop", userList);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
    
   
    // Uses the scroller field rather than the helper argument; producePageData passes that same
    // object, so the result is the same.
    scroller.apply(hash, "&" + getURLAppendParams());
	}
	
    
  /**
   * Builds the assignment listing SQL for one enterprise, with an optional user filter, then the
   * caller's extra clause, then ordering by event_name.
   */
  static String getAssignmentQuery(String ent, String sid, String userName, String _search, boolean switchUserId) {
    String assignmentquery = "select event_name, process_instance_id, " + 
			"infolet_id, captured_by, reassignment_infolet_id, status, " +										
			" assignment_text, form_name, assignment_id, status_desc, creation_date, " + 
			" to_char(creation_date,'MM/DD/YY HH:MI AM') CREATIONDATE, " +
			"assigned_to_username " + 
			" FROM si_ems_event_assignments_v where enterprise_id=" + ent;
    try {
      // With switchUserId set, the user is resolved by name through SI_USERS, and an empty
      // userName skips the filter. Otherwise USER_ID is compared directly with sid, and an empty
      // sid skips it. Skipping leaves every user of the enterprise.
      if (switchUserId) {
        if (userName != null && userName.length() > 0)
          assignmentquery += 
				" AND USER_ID = (SELECT USER_ID FROM SI_USERS WHERE ENTERPRISE_ID = " + ent + " AND USER_NAME = '" + SQLHelper.stringQuote(userName) + "')";
      } else {
				if (sid != null && sid.length() > 0)
        	assignmentquery += " AND USER_ID = " + sid;
			}
      // append condition according to whats being searched
      assignmentquery += " " + _search;
      assignmentquery += " order by event_name ";
    } catch (Exception e) {
			Logger.error(CLASS_ID, "exception e: " + e, e);
    }
		Logger.debug(CLASS_ID, "get assignment list query: " + assignmentquery, null);
    return assignmentquery;
  }

  
  /**
   * Runs the assignment query and turns each row on the current page into a map with event name,
   * status meaning, entry id and an optional checked flag.
   */
  static ArrayList getAssignmentList(
    Connection dbCon,  HashMap hash, final HashMap wfStatusArray[], final String sid, 
    final String aRoleId, final ArrayList assignmentHash, String _search, 
    final boolean switchUserId, String userName, String ent,
		final ScrollHelper scrollHelper) {
    final ArrayList result = new ArrayList();
    try {
      String query = getAssignmentQuery(ent, sid, userName, _search, switchUserId);
      SQLHelper.executeQuery(dbCon, query, 
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
		        while (rs.next()) {
							// next() is called for every fetched row, so rows before and after the
							// current page are still read but not added.
							if (scrollHelper.next()) {
								HashMap hash = new HashMap();

		              // Columns follow the select list: 1 is event_name and 6 is status, which is
		              // replaced by its WF_STATUS meaning.
		              hash.put(ASSIGNMENT, rs.getString(1));
									hash.put(EVENT_STATUS, matchStatus(wfStatusArray, rs.getString(6)));

		              // Columns 2, 3 and 9 are process_instance_id, infolet_id and assignment_id.
		              String pId = rs.getString(2);
		              String infoId = rs.getString(3);
				          String assignmentId = rs.getString(9);

									// Put the entry id into the HashMap
									// Format (concatenation separated by '.') contains
									// assignment id, infolet id, infolet instance id, and process instance id
									String entry_id = assignmentId + "." + infoId + ".-1." + pId;
									hash.put(ENTRY_ID, entry_id);
									
				          // The row is pre-checked when the configured list holds a record with
				          // the same user, group, assignment, infolet, process and infolet
				          // instance -1.
				          int assignedUser = getRecordIndex (assignmentHash, sid, aRoleId, 
		                assignmentId, infoId, pId, "-1");
									
									if (assignedUser >= 0) 
										hash.put("checked", "checked");

									// add row to the result
				          result.add(hash);
							}
		        }
			}});
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
    }

    return result;
  }
	
  /**
   * Returns lumeaning of the first lookup row whose lucode equals the code, or empty when none
   * matches; a row without lucode compares as empty. A null code throws inside the loop, which is
   * logged, and empty is returned.
   */
  static String matchStatus(HashMap[] wfStatusArray, String lucode) {
		String result = "";
    try {
			for (int i = 0; i < wfStatusArray.length; i++) {
				HashMap wfStatusHash = wfStatusArray[i];
				if (lucode.equals(wfStatusHash.get("lucode") != null ? wfStatusHash.get("lucode").toString() : "")) {
					return wfStatusHash.get("lumeaning") != null ? wfStatusHash.get("lumeaning").toString() : "";
				}
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return result;
	}
		
	/**
	 * Process Group Details list
	 */
	static boolean dbProcessGroupDetails(Connection aCon, ArrayList groupDetailsList) {
		boolean dbOK = true;
		String sqlQuery = "";
		CallableStatement callStmt = null;
		try {
			for (int i = 0; i < groupDetailsList.size(); i++) {
				HashMap hash = (HashMap) groupDetailsList.get(i);
				// The call text is built from the parameter name array and the procedure name
				// declared at the end of the class.
				sqlQuery = Docopreport.prepareSQLQuery(si_relationships, 
															Docopgroup.PROCESS_EDMS_GROUP_DETAILS);
				// release the statement of the previous record
				SQLHelper.closeStatement(callStmt);
				callStmt = aCon.prepareCall(sqlQuery);
				
				// input data	
				int fIndex = 1;
				// mode must be present, since a missing key throws here; that is logged and the
				// method returns false.
				callStmt.setString(fIndex++, hash.get("mode").toString()); // x_mode (1)
				// group_id must parse as a long, so "12" becomes 12; a non-numeric value throws
				// and the method returns false.
				callStmt.setLong(fIndex++, Long.valueOf(hash.get(GROUP_ID).toString()).longValue());
				String userName = hash.get("user_id") != null ? hash.get("user_id").toString() : null;
				callStmt.setString(fIndex++, userName); // x_user_id (3)
				callStmt.setString(fIndex++, hash.get("infolet_id") != null ? hash.get("infolet_id").toString() : null); // x_infolet_id
				// Missing infolet instance and assignment ids are sent as "-1", while missing
				// infolet and process ids go as null.
				callStmt.setString(fIndex++, (hash.get("infolet_instance_id") != null ? hash.get("infolet_instance_id").toString() : "-1")); // x_infolet_instance_id (5)
				callStmt.setString(fIndex++, (hash.get("process_instance_id") != null ? hash.get("process_instance_id").toString() : null)); // x_process_instance_id
				callStmt.setString(fIndex++, (hash.get("assignment_id") != null ? hash.get("assignment_id").toString() : "-1")); // x_assignment_id (7)
				callStmt.setString(fIndex++, userName); // x_created_by (8)
				callStmt.setDate(fIndex++, null); // x_creation_date (9)
				callStmt.setString(fIndex++, userName); // x_last_updated_by (10)
				callStmt.setDate(fIndex++, null); // x_last_update_date (11)
				callStmt.setString(fIndex++, "'" + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "'" + ","); // x_xml (12)
				callStmt.setString(fIndex++, null); // x_comments (13)
	
				// output data
				fIndex = 14; /* start from 14, see above */
				callStmt.registerOutParameter(fIndex++, Types.INTEGER); // x_error_code (14)
				callStmt.registerOutParameter(fIndex++, Types.VARCHAR); // x_error_message
	
				callStmt.execute();
	
				// Only the error code is checked; the error message output is not read.
				int errorCode = callStmt.getInt(14);
				if (errorCode != 0)
					return false;

				dbOK = true;
			}
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
			dbOK = false;
		} finally {
			SQLHelper.closeStatement(callStmt);
		}
		return dbOK;
	}
  
	/**
	 * Loads the group's records for this user and marks every one DELETE, so dbProcessGroupDetails
	 * removes them all.
	 */
	ArrayList getDeletedGroupList(Connection dbCon, String groupId, String userName) {
		ArrayList groupDetailsList = getGroupDetailsList(dbCon, userName, groupId);
		for (int i = 0; i < groupDetailsList.size(); i++) {
			HashMap hash = (HashMap) groupDetailsList.get(i);
			hash.put("mode", "DELETE");
			groupDetailsList.set(i, hash);
		}
		return groupDetailsList;
	}
	
	ArrayList getModifiedGroupList(Connection dbCon, String groupId, String userName) {
		// All existing records are marked for deletion; records still
		// selected by the user are taken out of the list below
		ArrayList groupDetailsList = getGroupDetailsList(dbCon, userName, groupId);
		for (int i = 0; i < groupDetailsList.size(); i++) {
			HashMap hash = (HashMap) groupDetailsList.get(i);
			hash.put("mode", "DELETE");
			groupDetailsList.set(i, hash);
		}
		// Each checked box posts an entry id in the dotted form built by getAssignmentList.
		String[] userInput = getStringParameterValues(ASSIGNMENT_CHECKBOX);
		String infoletId = "", processInstanceId = "", assignmentId = "", primaryKey = "", entryId = "";
		if (userInput != null) {
			for (int i = 0; i < userInput.length; i++) {
				entryId = userInput[i];
				Logger.debug(CLASS_ID, "user input[], entryId: " + entryId, null);
				assignmentId = "";
		    infoletId = "";
		    processInstanceId = "";
				primaryKey = "";
				// Splits a.b.c.d into assignment, infolet, primary key and process instance,
				// leaving any missing part empty; the third part is not used in matching, since -1
				// is passed as the instance.
				if (entryId != null && entryId.length() > 0) { // pattern is: a.b.c.d
					StringTokenizer tokens = new StringTokenizer(entryId, ".");
					if (tokens.hasMoreTokens()) {
						assignmentId = tokens.nextToken();
						if (tokens.hasMoreTokens()) {
							infoletId = tokens.nextToken();
							if (tokens.hasMoreTokens()) {
								primaryKey = tokens.nextToken();
								if (tokens.hasMoreTokens()) {
									processInstanceId = tokens.nextToken();
								}
							}
						}
					}
					// A checked entry that already exists is removed from the list, so it is
					// neither deleted nor inserted again; a new entry is added as INSERT. With
					// stored 7.3.-1.55, checking 7.3.-1.55 and 8.3.-1.55 leaves no record for 7
					// and adds an INSERT for 8. A checked value posted twice adds an INSERT on its
					// second copy.
					int foundIndex = getRecordIndex(groupDetailsList, userName, groupId, assignmentId, infoletId, processInstanceId, "-1");
					if (foundIndex >= 0) {
						groupDetailsList.remove(foundIndex);
					} else {
						HashMap hash = new HashMap();
						hash.put("mode", "INSERT");
						hash.put(GROUP_ID, groupId);
						hash.put("user_id", userName);
						hash.put("infolet_id", infoletId);
						hash.put("process_instance_id", processInstanceId);
						hash.put("assignment_id", assignmentId);
						groupDetailsList.add(hash);
					}
				}
			}
		}
		return groupDetailsList;
	}

  /**
   * Returns the index of the first record whose six fields equal the arguments, or -1 when none
   * does; missing map values compare as empty strings. A null argument throws on equals, which is
   * logged, and -1 is returned.
   */
  static int getRecordIndex(
    ArrayList assignmentHash, String sid, String aRoleId, 
    String assignmentId, String assignmentInfoletId, String pId,
		String infoletInstanceId) {
    int index = -1;
    try {
      for (int i = 0; i < assignmentHash.size(); i++) {
        HashMap tmpUsr = (HashMap) assignmentHash.get(i);
        String id = tmpUsr.get("user_id") != null ? tmpUsr.get("user_id").toString() : "";
        String roleId = tmpUsr.get("group_id") != null ? tmpUsr.get("group_id").toString() : "";
        String asgnId = tmpUsr.get("assignment_id") != null ? tmpUsr.get("assignment_id").toString() : "";
        String infoletId = tmpUsr.get("infolet_id") != null ? tmpUsr.get("infolet_id").toString() : "";
        String processInstanceId = tmpUsr.get("process_instance_id") != null ? tmpUsr.get("process_instance_id").toString() : "";
				String tmpInfoletInstanceId = tmpUsr.get("infolet_instance_id") != null ? tmpUsr.get("infolet_instance_id").toString() : "";
				Logger.debug(CLASS_ID, asgnId + "-..-" + infoletId + "-..-" + "-" + processInstanceId + "-" + tmpInfoletInstanceId, null);
        if (
          sid.equals(id) && 
          aRoleId.equals(roleId) && 
          assignmentId.equals(asgnId) && 
          assignmentInfoletId.equals(infoletId) &&
          pId.equals(processInstanceId) &&
					infoletInstanceId.equals(tmpInfoletInstanceId)) {
          index = i;
          break;
        }
      }
    } catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
    }
    return index; // -1 indicates not found
  }
	
	/**
	 * Reads one group's detail rows for one user. Rows of item_type Document go to a side list
	 * expanded by getDocumentDetails; other rows get an asgn marker and item_name from
	 * assignment_name. The returned list holds those rows first, then the document rows.
	 */
	static ArrayList getGroupDetailsList(Connection dbCon, String userName, String groupId) {
		final ArrayList groupDetailsList = new ArrayList();
		final ArrayList docItemList = new ArrayList();
		try {
			// Query
			String query = "";
			query = "select group_id, user_id, item_type, infolet_name, infolet_id, result_column_name, " + 
							"process_instance_id, assignment_id, assignment_name, infolet_instance_id " + 
							"from si_edms_group_details_v " + 
							"where group_id = '" + SQLHelper.stringQuote(groupId) + "' and " + 
							"user_id = '" + SQLHelper.stringQuote(userName) + "'";

			Logger.debug(CLASS_ID, "get group details list query: " + query, null);
			SQLHelper.executeQuery(dbCon, query, 
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							HashMap hash = new HashMap();
							hash.put(GROUP_ID, rs.getString(1));
							hash.put("user_id", rs.getString(2));
							hash.put(ITEM_TYPE, rs.getString(3));
							hash.put(INFOLET_NAME, rs.getString(4));
							hash.put(INFOLET_ID, rs.getString(5));
							hash.put(RESULT_COLUMN_NAME, rs.getString(6));
							hash.put(PROCESS_INSTANCE_ID, rs.getString(7));
							hash.put(ASSIGNMENT_ID, rs.getString(8));
							hash.put(ASSIGNMENT_NAME, rs.getString(9));
							hash.put(INFOLET_INSTANCE_ID, rs.getString(10));
							// Document rows are collected here but not returned themselves; only
							// the rows built by getDocumentDetails are appended.
							if (rs.getString(3).equals("Document")) {
								docItemList.add(hash);
								hash.put("col_name", rs.getString(6));
							} else {
								hash.put("asgn", new HashMap());
								hash.put(ITEM_NAME, rs.getString(9));
								groupDetailsList.add(hash);
							}
						}
					}
			});
		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		}
		// Runs even when the query above failed, so a failure returns the rows read so far plus
		// the document lookup.
		groupDetailsList.addAll(getDocumentDetails(dbCon, docItemList, userName));
		return groupDetailsList;
	}
	
	/**
	 * Maps each result row to infolet id (column 1), process instance (column 2), infolet name
	 * (column 5) and the fields getDocumentInfo parses from column 4, plus a docum marker. Any
	 * throwable passes through rethrow unchanged and undeclared.
	 */
	static ArrayList getDocumentDetails(Connection aCon, ArrayList docFields, final String userName) {
		try {
			final ArrayList groupDetailsList = new ArrayList();
			String query = "";
			Logger.debug(CLASS_ID, "query for doc details:" + query, null);
			SQLHelper.executeQuery(
				aCon, 
				query, 
				new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						while (rs.next()) {
							HashMap hash = new HashMap(1);
							hash.put(INFOLET_ID, rs.getString(1));
							hash.put(INFOLET_NAME, rs.getString(5));
							hash.put(PROCESS_INSTANCE_ID, rs.getString(2));
							HashMap docHash = getDocumentInfo(rs.getString(4));
							hash.putAll(docHash);
							hash.put("docum", new HashMap());
							groupDetailsList.add(hash);
						}
					}
				}
			);
			return groupDetailsList;
		} catch (Throwable x) {
			throw rethrow(x);
		}
	}		
	
  /**
   * Takes the third comma-separated token, trimmed, as item_name, so "a,b, Report.pdf ,c" gives
   * Report.pdf. Null or empty input gives an empty map, and fewer than three tokens make nextToken
   * throw.
   */
  static HashMap getDocumentInfo(String _docStr) {
		Logger.debug(CLASS_ID, "_docStr:" + _docStr, null);
		HashMap result = new HashMap();
    if (_docStr != null && !_docStr.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(_docStr, ",");
			// Move up two tokens 
			tokenizer.nextToken();
			tokenizer.nextToken();
			// Get the item name token
			String item_name = tokenizer.nextToken();
			String fileSep = File.separator;
			if (fileSep.equals("\\"))
				fileSep += fileSep;
			result.put("item_name", item_name.trim());
    }
    Logger.debug(CLASS_ID, "result:" + result, null);
		return result;
  }

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so a checked exception leaves unwrapped; the
		// RuntimeException return type lets callers write throw rethrow(x).
		throw (T) thrown;
	}
	
	/**
	 * Procedure name combined with si_relationships by prepareSQLQuery; that array's order must
	 * match the positional binds in dbProcessGroupDetails.
	 */
	static String PROCESS_EDMS_GROUP_DETAILS = "SI_EDMS_SV.process_edms_group_details";
	
	// Sync'ed up with the procedure signature
	
	static String si_relationships[] = {
		"x_mode",							// 1  IN
		"x_group_id",					// 2  IN
		"x_user_id",					// 3  IN
		"x_infolet_id",				// 4  IN
		"x_infolet_instance_id", // 5  IN
		"x_process_instance_id", // 6  IN
		"x_assignment_id",		// 7  IN
		"x_created_by",				// 8  IN
		"x_creation_date",		// 9  IN
		"x_last_updated_by",	// 10 IN
		"x_last_update_date", // 11 IN
		"x_xml",							// 12 IN
		"x_comments",					// 13 IN
		"x_error_code",				// 14 INOUT
		"x_error_message"			// 15 INOUT
	};

	
	/**
	 * JDBC type and direction for each procedure parameter, in the same order as si_relationships.
	 */
	private int[][] si_relationship_types = {
		{Types.VARCHAR, IN},		// 1  IN
		{Types.INTEGER, IN},	// 2  IN
		{Types.INTEGER, IN},	// 3  IN
		{Types.INTEGER, IN},	// 4  IN
		{Types.INTEGER, IN},	// 5  IN
		{Types.INTEGER, IN},	// 6  IN
		{Types.INTEGER, IN},	// 7  IN
		{Types.INTEGER, IN},	// 8  IN
		{Types.DATE, IN},	// 9  IN
		{Types.INTEGER, IN},	// 10 IN
		{Types.DATE, IN},	// 11 IN
		{Types.VARCHAR, IN},		// 12 IN
		{Types.VARCHAR, IN},		// 13 IN
		{Types.INTEGER, INOUT},		// 14 INOUT
		{Types.VARCHAR, INOUT}		// 15 INOUT
	};
	
	/**
	 * Direction codes used in si_relationship_types.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;
	
}
