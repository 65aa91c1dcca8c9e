/*
 * Serves a popup form for adding, modifying, deleting or viewing document tree nodes, where each
 * node can be linked to one infolet instance that has an attachment column. producePageData loads
 * the user's node list, resolves the requested node and target, and fills the session map that the
 * chosen template renders. validateFormData reads the submitted form and applies the node change
 * through Docopreport. On the same connection it then records the node's infolet instance through
 * a stored procedure, and commits only if every step reports success. One ScrollHelper per
 * instance pages the infolet list: its page is set before getInfoletList consumes rows, and it is
 * applied afterwards to emit paging links.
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
import java.util.StringTokenizer;

/**
 * Popup form processor; the scroller field holds the paging state that several methods below
 * share, so the order in which they run matters.
 */
public final class Docopinfolet extends BaseFormProcessor {

    private static final String CLASS_ID = "Docopinfolet";

    /**
     * Request parameter holding the optional name filter for the infolet list; producePageData
     * also echoes it back to the page as search_name.
     */
    static final String SEARCH_INFOLET = "search_infolet";
    /**
     * Compared against si_metric_columns.column_type to keep only metrics whose result column
     * holds attachments.
     */
    final static int ATTACHMENT_TYPE = 8;
    final static String METRIC_ID = "metric_id";
    final static String METRIC_NAME = "metric_name";
    final static String RESULT_COLUMN_NAME = "result_column_name";
    /**
     * Used both as a map key and, for INSTANCE_ID, as a literal SQL column name in the queries
     * below, so renaming these values changes the generated SQL.
     */
    final static String INFOLET_ID = "infolet_id";
    final static String INSTANCE_ID = "instance_id";

    public Docopinfolet () {
		super ();
		setPopup (true);
		// The scroller is created once per instance, and producePageData sets its page on each
		// request before any rows are counted.
		scroller=new ScrollHelper (15,5);
    }

    /**
     * get add, modify, delete or view node page data
     */
    HashMap producePageData () {
    	HashMap map =  getSessionData ();
    	// The session map is cleared so that keys from an earlier request, such as checked or
    	// isstatic, do not leak into this page.
    	map.clear ();

		// The page defaults to 1 when absent; the raw string is also stored so that paging links
		// and the submit URL can carry it.
		int page=getIntParameterValue ("page", 1, 0);
		scroller.setPage (page);
		map.put ("page",getStringParameterValue ("page", "1", 0));

    	Connection con = null;
    	try{
    		con = getDefaultConnection (CLASS_ID, false);
    		if (con == null){
				Logger.error(CLASS_ID, "No connections available.",null);
				// With no connection the page gets only the page key, and the finally block still
				// runs before this return.
				return map;
    		}
    		String userId = getSession().getValue ("userid").toString ();
    		String enterpriseId = getSession().getValue ("enterpriseid").toString ();
			ArrayList al = new Docnavigtree().getNodeList(con, userId, enterpriseId, true, false);

			DocTreeTravers tr = new DocTreeTravers (this, al);

    		String target = getStringParameterValue ("target", "add_node", 0);
    		String nodeId = getStringParameterValue ("nodeid", "", 0);
    		String nodeType = getStringParameterValue ("node_type", "1", 0);

			Logger.debug (CLASS_ID, "nodeId: " + nodeId, null);
			// Defaulting happens only when the tree has nodes; with an empty list nodeId stays ""
			// and node_type keeps the request value, which defaults to "1".
			if (al.size()>0){
				String rootNodeId=tr.getRootNodeId ();
				map.put ("root_nodeid",rootNodeId);
				// No nodeid requested means the root node is shown, with its leaf type looked up
				// from the tree.
				if (nodeId.length()==0){
					nodeId=rootNodeId;
					nodeType=tr.getNodeLeafType (tr.findObject (nodeId));
				}
			}
			map.put ("node_id", nodeId);
			map.put ("node_type", nodeType);
			map.put ("search_name", getStringParameterValue (SEARCH_INFOLET, "", 0));
    		map.put ("target", target);
    		map.put ("servletname", "Docopinfolet");
    		// Targets other than the three handled here fill only the common keys; getTemplateName
    		// then falls back to the add/modify template.
    		if (target.equalsIgnoreCase ("add_node") || target.equalsIgnoreCase ("modify_node")){
    			populateAddModifyNodePage (con, map, target, nodeId, al);
    		}
    		else if (target.equalsIgnoreCase ("delete_node")){
				String nodeName=Docnavigtree.getNodePropertyValue (nodeId, al, "name");
				Logger.debug (CLASS_ID,"delete nodeName: " + nodeName,null);
				map.put ("nodename", nodeName);
				String owner_id = Docnavigtree.getNodePropertyValue (nodeId, al, "user_id");
				// A node with no owning user id is treated as static, and this flag comes back as
				// a hidden field that validateFormData reads on delete.
				if (owner_id == null || owner_id.length () == 0) map.put  ("isstatic", "1");
    		}
    		else if (target.equalsIgnoreCase ("view_node")){
				populateViewNodePage (con, map, target, nodeId, al, userId);
    		}
		} 
		catch(Exception ex){
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		} 
		finally{
			// The connection is returned on every path, including the early return and after an
			// exception.
			returnConnection (con);
		}
    	// The state is copied after the try block so the template receives it even when loading
    	// failed.
    	map.put ("state", getStringParameterValue ("state", "", 0));
    	return map;
    }

    /**
     * process the submitted node operation and the infolet assigned to the node
     */
    HashMap validateFormData () {
    	// This map is returned on early failures; the normal path returns null after commit or
    	// rollback.
    	SessionHelper map = getSessionData ();
    	Connection con = null;

    	String mode = ""; 
    	boolean retVal = false, isStatic = false;
    	try{
    		con = getDefaultConnection (CLASS_ID, false);
    		if (con == null) {
				Logger.error(CLASS_ID, "error: no database connection is obtained." , null);
				return map;
    		}
    		String userId = getSession().getValue ("userid").toString ();
    		String enterpriseId = getSession().getValue ("enterpriseid").toString ();
    		
			// check if it is static or dynamic
    		String target = getStringParameterValue ("target", "add_node", 0);
    		// in case of add node, get the flag from the submitted html form
    		if (target.equalsIgnoreCase ("add_node"))
    		{
    			Logger.debug (CLASS_ID, "process add node....", null);
    			String str  = getStringParameterValue ("deploy", "", 0);
    			// For add_node, any non-empty deploy parameter marks the new node as static.
    			if ((str != null) && (str.length() > 0)) isStatic = true;
    		}
    		// in case of delete or modify node, get the flag from the hidden variable set when the page was produced
    		else if (target.equalsIgnoreCase ("delete_node") || target.equalsIgnoreCase ("modify_node"))
    		{
    			Logger.debug (CLASS_ID, "process modify/delete node....", null);
    			// For modify and delete, only the exact value "1" written by producePageData marks
    			// the node as static.
    			String str  = getStringParameterValue ("isstatic", "0", 0);
    			if ((str != null) && (str.equals ("1"))) isStatic = true;
    		}

    		Logger.debug (CLASS_ID, "is static: " + isStatic, null);
    		// Changing static nodes requires the MANAGE_DOCUMENTS responsibility; without it
    		// nothing is written and the finally block rolls back.
    		if (isStatic && !ResponsibilitiesHelper.hasResp (con, userId, ResponsibilitiesHelper.MANAGE_DOCUMENTS, (BaseFormProcessor) this)) {
				Logger.error (CLASS_ID, "error: user lacks document management responsibility.", null);
				return map;
    		}

    		ArrayList al = new ArrayList ();
    		
			if (isStatic){ 
				al = Docnavigtree.getStaticNodes (con, enterpriseId);
				// Static nodes come from the enterprise-wide list, and blanking userId makes the
				// node and its infolet record ownerless, which matches the "empty user_id means
				// static" test used when pages are produced.
				userId = "";
			}
			else{ 
				al = Docnavigtree.getDynamicNodes (con, userId, enterpriseId);
			}
			
    		String nodeId = getStringParameterValue ("nodeid", "", 0);
			String parentId = Docnavigtree.getNodePropertyValue (nodeId, al, "parent_id");
			String name = getStringParameterValue ("node_name", "", 0);
			String firstChildId = Docnavigtree.getNodePropertyValue (nodeId, al, "first_child_id");
			// The result id is always the node id itself.
			String resultId = nodeId;
    		String result_type = getStringParameterValue ("node_type", "4", 0);

			HashMap selectedInfoHash = new HashMap ();
			selectedInfoHash.put ("node_id", nodeId);
			selectedInfoHash.put ("user_id", userId);

			// The value has the form "infoletId.instanceId", matching entry_id in getInfoletList;
			// for example "42.7" gives infoletId "42" and instanceId "7", "42" leaves instanceId
			// "", and an empty value leaves both "".
			String info = getStringParameterValue ("radiobutton", "", 0);
			
			// track infoletId and instanceId of the selected infolet.
			String infoletId="", instanceId="";
	
			StringTokenizer tokenizer = new StringTokenizer (info, ".");
			if (tokenizer.hasMoreTokens()){
				infoletId=tokenizer.nextToken();
				if (tokenizer.hasMoreTokens()) instanceId=tokenizer.nextToken();
			}

			selectedInfoHash.put (INFOLET_ID, infoletId);
			selectedInfoHash.put (INSTANCE_ID, instanceId);

			Logger.debug (CLASS_ID, "before submit....... nodeId: " + nodeId + ", parentId: " + parentId + ", name: " + name + ", firstChildId: " + firstChildId + ", resultId: " + resultId + ", resultType: " + result_type, null);

			ArrayList newNodeList = new ArrayList ();
            DocTreeTravers dt = new DocTreeTravers (this, al);
			String devCodeOldValue = "";
    		if (target.equalsIgnoreCase ("add_node"))
    		{
    			Logger.debug (CLASS_ID, "process add node....", null);
				// processAddNode returns the new node's id, which replaces node_id so that the
				// infolet record attaches to the new node rather than the one that was submitted.
				String val = Docopreport.processAddNode (con, dt, al, enterpriseId, userId, nodeId, parentId, name, firstChildId, resultId, result_type, newNodeList);
				selectedInfoHash.put ("node_id", val);
				selectedInfoHash.put ("mode", "INSERT");
    		}
    		else if (target.equalsIgnoreCase ("delete_node"))
    		{
    			Logger.debug (CLASS_ID, "process delete node....", null);
				Docopreport.processDeleteNode (dt, al, userId, nodeId, parentId, newNodeList);
				// Clearing the hash makes the INFOLET_ID lookup below return null, so no infolet
				// record is written for a delete.
				selectedInfoHash.clear ();
    		}
    		else if (target.equalsIgnoreCase ("modify_node"))
    		{
    			Logger.debug (CLASS_ID, "process modify node....", null);
				Docopreport.processModifyNode (dt, al, nodeId, name, resultId, result_type, newNodeList);
				// Modify keeps the submitted node id and asks the procedure to update the existing
				// record.
				selectedInfoHash.put ("mode", "UPDATE");
			}
			Logger.debug (CLASS_ID, "before passing to stored procedure...", null);
    		
			for (int i=0; i<newNodeList.size (); i++) 
			{
				HashMap nodeMap = (HashMap) newNodeList.get (i);
				Logger.debug (CLASS_ID, "newNodeList(): " + nodeMap, null);
			}
			// All node changes collected in newNodeList are written in one call, and its result
			// decides whether the infolet step runs.
			retVal = Docopreport.dbProcessNodeList (con, newNodeList);
    		
			if (retVal)
			{
				// For add and modify the infolet id is at least "", never null, so the procedure
				// runs even when no radio button was chosen.
				if (selectedInfoHash.get (INFOLET_ID) !=null) {
					Logger.debug (CLASS_ID, "selectedInfoHash(): " + selectedInfoHash, null);
					retVal= dbProcessInfoletDocDetails (con, selectedInfoHash);
				}
			}
    	}
    	catch(Exception ex){
			Logger.error(CLASS_ID, "exception: " + ex, ex);
			return map;
    	}
    	finally{
			try 
			{
				// Node and infolet writes share this connection, so they are committed or rolled
				// back together; an exception leaves retVal false and rolls both back.
				if (retVal==true) 
				{
					con.commit ();
					Logger.debug (CLASS_ID, "connection committed...", null);
				}
				else 
				{
		     		con.rollback ();
		     		Logger.debug (CLASS_ID, "connection rolled back...", null);
				}
			} 
			catch (Exception ex) 
			{
				Logger.error (CLASS_ID, "exception: " + ex, ex);
			}
			returnConnection (con);
		}

    	return null;
    }

    /**
     * View and unknown targets also use the add/modify template.
     */
    String getTemplateName () {
    	String op = getStringParameterValue ("target", "add_node", 0);
    	if(op.equalsIgnoreCase ("add_node") || op.equalsIgnoreCase ("modify_node")){
    		return "doc_add_modify_infolet_node.htmp";
    	}
    	else if(op.equalsIgnoreCase ("delete_node")){
    		return "doc_delete_node.htmp";
    	}
    	else{
    		return "doc_add_modify_infolet_node.htmp";
    	}
    }

    String getSubmitPage() {
		// After a submit, the manage view area is reopened with the same node, type, state, target
		// and page.
		String retVal=new StringBuffer ().append ("Docmanageviewarea?").append (getURLAppendParams ()).toString ();
		Logger.debug (CLASS_ID,"getSubmitPage returns: " + retVal, null);
		return retVal;
    }
    
    String getCancelPage() {
		String nodeId = getStringParameterValue ("nodeid", "", 0);
		String node_type = getStringParameterValue ("node_type", "", 0);

		// The cancel URL carries only node and type; the random value makes each generated URL
		// distinct.
		String retVal=new StringBuffer ()
				.append ("Docmanageviewarea?")
				.append ("nodeid=").append (nodeId)
				.append ("&node_type=").append (node_type)
				.append ("&random=").append (Math.random ())
				.toString ();
		Logger.debug (CLASS_ID,"getCancelPage returns: " + retVal, null);
		return retVal;
    }
    
    String getURLAppendParams() {
		String nodeId = getStringParameterValue ("nodeid", "", 0);
		String rootNodeId = getStringParameterValue ("root_nodeid", "", 0);
		String op = getStringParameterValue ("target", "add_node", 0);		
		// After a delete the submitted node no longer exists, so the redirect points to the
		// root_nodeid request parameter instead.
		if (op.equalsIgnoreCase ("delete_node")){
			nodeId = rootNodeId;
		}
		String node_type = getStringParameterValue ("node_type", "", 0);

		String retVal = new StringBuffer ()
				.append ("nodeid=").append (nodeId)				
				.append ("&node_type=").append (node_type)				
				.append ("&").append ("state").append ("=").append (getStringParameterValue ("state", "", 0))
				.append ("&target=").append (getStringParameterValue ("target", "", 0))
				.append ("&page=").append (getStringParameterValue ("page", "", 0))
				.append ("&random=").append (Math.random ())
				.toString ();
    	return retVal;
    }

    /**
     * Allowed responsibilities are the same list that Dashnavig uses.
     */
    protected Object[] getAllowences() {
		return Dashnavig.ALLOWED_RESPS;
    }
	
	void populateAddModifyNodePage (Connection con, HashMap map, String target, String nodeId, ArrayList al) {
		try 
		{
			String name = "";
			int result_type = getIntParameterValue ("node_type", -1, 0);
			String origNodeId = nodeId;

			String userId = getSession().getValue ("userid").toString ();
			// populate radio check button for deploying node to many users or individual user
			if (ResponsibilitiesHelper.hasResp (con, userId, ResponsibilitiesHelper.MANAGE_DOCUMENTS, (BaseFormProcessor) this)) 
			{
				String parent_id = Docnavigtree.getNodePropertyValue (nodeId, al, "parent_id");
				String node_user_id = Docnavigtree.getNodePropertyValue (nodeId, al, "user_id");
				// for modify node
				if (target.equals("modify_node")){
					// When an ownerless node is modified, the static option is shown checked and
					// the hidden isstatic is set to "1" for validateFormData.
					if (node_user_id == null || node_user_id.length () == 0){
						HashMap attachmentsHash = new HashMap ();
						attachmentsHash.put ("checked", "checked");
						HashMap disableMap = new HashMap ();
						attachmentsHash.put ("disable", disableMap);
						map.put ("static", attachmentsHash);
						map.put ("isstatic", "1");
					}
				}
				else{
					// When adding, the static option is offered if the current node has no parent
					// or no owner, and it is pre-checked only when the node has no owner.
					if (parent_id == null || parent_id.length () == 0 || node_user_id == null || node_user_id.length () == 0)
					{
						HashMap attachmentsHash = new HashMap ();
						if (node_user_id == null || node_user_id.length () == 0)
						{
							attachmentsHash.put ("checked","checked");
							HashMap disableMap = new HashMap ();
							attachmentsHash.put ("disable",disableMap);
						}
						map.put ("static",attachmentsHash);
					}
				}
			}
			
			if (target.equals("modify_node"))
			{
				name =  Docnavigtree.getNodePropertyValue (nodeId, al, "name");
				// For modify, the name and result type come from the stored node rather than from
				// the request.
				result_type = Dashboardutil.getIntFromString (Docnavigtree.getNodePropertyValue (nodeId, al, "result_type"));
			}
			
			map.put ("node_name", name);
						
			// Infolets with attachment columns, the node's current assignment, and the paged list
			// with that assignment checked are loaded in this order, because the list needs the
			// other two.
			ArrayList infolets = getInfoletsWithAttachCol (con);
			HashMap hm = getAssignedDetails (con, userId, nodeId);
			ArrayList list = getInfoletList (con, userId, infolets, map, hm);
			map.put ("loop", list);
		} 
		catch (Exception ex) {
			Logger.error (CLASS_ID, "exception: " + ex, ex);
			
		}
		
		// Paging is applied outside the try block so that paging links are emitted even if loading
		// failed; the URL parameters are prefixed with "&" to extend the scroller's query string.
		scroller.apply (map,"&"+getURLAppendParams ());
	}
	
    /**
     * Builds the view query from the node's assignment; for example, with infolet "42", column
     * "att" and instance "7" the query is "select att from si_42_t where instance_id =7". The
     * document info it yields is merged into the page map.
     */
    static void populateViewNodePage (Connection con, HashMap map, String target, String nodeId, ArrayList al, String userId) {
		HashMap hm = getAssignedDetails (con, userId, nodeId);
		
		String query = "";
		try 
		{
			query = new StringBuffer ().append ("select ") 
										.append ((String) hm.get (RESULT_COLUMN_NAME)) 
										.append (" from si_").append ((String) hm.get (INFOLET_ID)).append ("_t") 
										.append (" where ").append (INSTANCE_ID).append (" =").append ((String) hm.get (INSTANCE_ID)) 
							   .toString ();
			Logger.debug (CLASS_ID, "ggetAssignedDetails query: " + query, null);

			hm = Docsearch.getDocumentInfo (SQLHelper.executeQuery (con, query, 1, ""));
			map.putAll (hm);
			
			map.put ("guiFileName","nomarkupmenu.gui");
		} 
		catch (Exception ex) {
			Logger.error (CLASS_ID, "exception: " + ex, ex);
		}
	}

	/**
	 * Joins the node's doc-details row with its metric column, on infolet_id equal to metric_id.
	 * Only the first matching row is read, and the map stays empty when there is no row or an
	 * error occurs.
	 */
	static HashMap getAssignedDetails (Connection con, String userId, String nodeId) {
		final HashMap curHash = new HashMap ();
		
		String query = "";
		PreparedStatement ps = null;
		try 
		{
			query = 		"select d.node_id, d.infolet_id, d.instance_id, c.result_column_name " +
						" from si_infolet_doc_details d, si_metric_columns c" +
						" where d.node_id = ?" +
						" and d.infolet_id = c.metric_id";

			Logger.debug (CLASS_ID, "ggetAssignedDetails query: " + query, null);

			// node id comes from the request, so it is bound as a parameter
			ps = con.prepareStatement (query);
			ps.setString (1, nodeId);
			ResultSet rs = ps.executeQuery ();
			if (rs.next ()) {
				curHash.put ("node_id", rs.getString (1));
				curHash.put (INFOLET_ID, rs.getString (2));
				curHash.put (INSTANCE_ID, rs.getString (3));
				curHash.put (RESULT_COLUMN_NAME, rs.getString (4));
			}
		}
		catch (Exception ex) {
			Logger.error (CLASS_ID, "exception: " + ex, ex);
		}
		finally {
			// Closing the statement also closes its result set under JDBC rules.
			if (ps != null) {
				try {
					ps.close ();
				}
				catch (SQLException ex) {
					Logger.error (CLASS_ID, "exception: " + ex, ex);
				}
			}
		}
		return curHash;
	}

    ArrayList getInfoletsWithAttachCol (Connection con) {
		final ArrayList resultArray = new ArrayList ();

		String query = "";
		try 
		{
			// An empty search string adds no name filter; otherwise names are matched
			// case-insensitively with LIKE, after the text passes through SQLHelper.stringQuote.
			String search_name = getStringParameterValue (SEARCH_INFOLET, "", 0);
			query = 		"select sm.metric_id, sm.metric_name, smc.result_column_name" +
									" from si_metrics sm, si_metric_columns smc" +
									" where sm.metric_id = smc.metric_id" +
									" and smc.column_type = " + ATTACHMENT_TYPE+" and sm.metric_ready_flag = 'Y'" +
									(search_name.length() == 0?"": " AND upper(sm.metric_name) like upper('"+ SQLHelper.stringQuote (search_name)+"')");

			Logger.debug (CLASS_ID, "get infolets with attach col list query: " + query, null);

			// Rows go into resultArray through the handler, so an error partway through returns
			// the rows already collected.
			SQLHelper.executeQuery (con, query,
				new ResultHandler () {
				public void handle (ResultSet rs) throws SQLException {
					while (rs.next ()) {
						HashMap curHash = new HashMap ();
						curHash.put (METRIC_ID, rs.getString (1));
						curHash.put (METRIC_NAME, rs.getString (2));
						curHash.put (RESULT_COLUMN_NAME, rs.getString (3));
						resultArray.add (curHash);
					}
				}
			});
		}
		catch (Exception ex) {
			Logger.error (CLASS_ID, "exception: " + ex, ex);
		}
		return resultArray;
	}

    /**
     * Builds the radio list rows for one page across all infolets. Because the scroller is shared,
     * its count runs over the rows of every infolet in turn, not per infolet.
     */
    ArrayList getInfoletList (Connection con, String userId, ArrayList infolets, final HashMap map, HashMap hm) {
		final ArrayList resultArray = new ArrayList ();

		String query = "";
		try 
		{
			// A node with no assignment gives empty ids, so no row is marked checked.
			final String curInfoletId = (hm.get (INFOLET_ID) !=null)?hm.get (INFOLET_ID).toString ():"";
			final String curInstanceId = (hm.get (INSTANCE_ID) !=null)?hm.get (INSTANCE_ID).toString ():"";

			for (int i=0; i<infolets.size (); i++) 
			{
				HashMap curHash = (HashMap) infolets.get (i);
				final String infoletId = (curHash.get (METRIC_ID) !=null)? curHash.get (METRIC_ID).toString ():"";
				final String metricName = (curHash.get (METRIC_NAME) !=null)? curHash.get (METRIC_NAME).toString ():"";
				String resultColumnName = (curHash.get (RESULT_COLUMN_NAME) !=null)? curHash.get (RESULT_COLUMN_NAME).toString ():"";
				// For example, infolet "42" with column "att" gives "select att, metric_id,
				// instance_id from si_42_v where att is not null".
				query = "select " + resultColumnName + ", " + METRIC_ID + ", " + INSTANCE_ID + " from si_" + infoletId + "_v" + " where " + resultColumnName + " is not null";
				SQLHelper.executeQuery (con, query,
					new ResultHandler () {

							public void handle (ResultSet rs) throws SQLException {
								while (rs.next ()) {
									// Only rows for which scroller.next() returns true are kept;
									// the call happens before the empty-value test, so rows with
									// an empty attachment still count toward paging.
									if (scroller.next()){						
										HashMap curHash = new HashMap ();
										if (rs.getString (1).length () > 0) 
										{
											// This entry id is what comes back as the radiobutton
											// value and is split on "." in validateFormData.
											curHash.put ("entry_id", rs.getString (2) + "." + rs.getString (3));
											curHash.put ("entry_name", metricName);

											// The row matching the node's stored infolet and
											// instance is pre-checked.
											if (curInfoletId.equals (rs.getString (2)) && curInstanceId.equals (rs.getString (3)))
												curHash.put ("checked", "checked");

											curHash.put (INSTANCE_ID ,rs.getString (3));
											triggerRowColor (curHash);
											resultArray.add (curHash);
										}
									}
								}
							}
				});
			}
		}
		catch (Exception ex) {
			Logger.error (CLASS_ID, "exception: " + ex, ex);
		}
		
		return resultArray;
	}

	/**
	 * Calls the procedure named below with 13 positional parameters in si_relationships order. It
	 * returns true only when the error code out parameter (12) is 0; any exception also yields
	 * false.
	 */
	static boolean dbProcessInfoletDocDetails (Connection con, HashMap map) {

		boolean retVal = false;
		CallableStatement statement = null;
		try {	

			statement = con.prepareCall (Docopreport.prepareSQLQuery (si_relationships, PROCESS_INFOLET_DOC_DETAILS));
  										  
			statement.setString (1, map.get ("mode").toString ()); // x_mode
			statement.setString (2, (map.get ("node_id") !=null)?map.get ("node_id").toString ():null); // x_node_id;
			String userId = (map.get ("user_id")!=null)?map.get ("user_id").toString ():null; 
			statement.setString (3, userId); // x_user_id;
			statement.setString (4, (map.get (INFOLET_ID) !=null)?map.get (INFOLET_ID).toString ():null);// x_infolet_id;		
			statement.setString (5, (map.get (INSTANCE_ID) !=null)?map.get (INSTANCE_ID).toString ():null);// x_instance_id;		
			statement.setString (6, userId); //x_created_by;
			statement.setDate (7, null); //x_creation_date;		
			statement.setString (8, userId); // x_last_updated_by;		  
			statement.setDate (9, null); //x_last_update_date;		
			// Positions 7 and 9 pass null dates, and this XML parameter is a fixed literal string.
			statement.setString (10, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',"); //x_xml;
			statement.setString (11, null); //x_comments;
			statement.registerOutParameter (12, Types.INTEGER); //error_code;
			statement.registerOutParameter (13, Types.VARCHAR); //error_message

			statement.execute ();			

			if (statement.getInt (12) == 0) { 	  
				retVal  = true;
			}
			else { 
				retVal = false;
			}
		}
		catch (Exception ex) {
			Logger.error (CLASS_ID, "exception: " + ex, ex);
		}
		finally {
			SQLHelper.closeStatement (statement);
		}


		return retVal;
	}	
	
    static String PROCESS_INFOLET_DOC_DETAILS = "SI_EDMS_SV.process_infolet_doc_details" ;
	/**
	 * Parameter names in call order; their count must match the positional binds 1 to 13 above.
	 */
	static String [] si_relationships = 
	{
					"x_mode", "x_node_id", "x_user_id", "x_infolet_id", "x_instance_id", "x_created_by",
					"x_creation_date", "x_last_updated_by", "x_last_update_date",
					"x_xml", "x_comments", "x_error_code", "x_error_message"};

	/**
	 * Each row pairs a java.sql.Types code with one of the direction flags below, in the same
	 * order as si_relationships.
	 */
	private int [] [] si_relationship_types = 
	{
					{Types.VARCHAR, IN},
					{Types.INTEGER, INOUT},
					{Types.INTEGER, IN},
					{Types.INTEGER, IN},
					{Types.INTEGER, IN},
					{Types.INTEGER, IN},
					{Types.DATE, IN},
					{Types.INTEGER, IN},
					{Types.DATE, IN},                
					{Types.VARCHAR, IN},
					{Types.VARCHAR, IN},
					{Types.INTEGER, INOUT},
					{Types.VARCHAR, INOUT}
	};
	
	/**
	 * Direction flags used in the second column of si_relationship_types.
	 */
	private static final int IN = 0;
	private static final int OUT = 1;
	private static final int INOUT = 2;	
		
	
	/**
	 * Holds the paging state: producePageData sets the page, getInfoletList consumes rows, and
	 * populateAddModifyNodePage applies it to the map.
	 */
	ScrollHelper scroller;
	
	}
