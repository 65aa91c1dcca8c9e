/*
 * Builds the document navigation tree page. producePageData clears the session data map, opens a
 * connection and calls applyData, which merges three node sources into one flat list of HashMap
 * nodes linked by parent, first-child and next-sibling ids. The three sources are the user's own
 * SI_DMS_TREE rows, the enterprise rows that have no user, and a category hierarchy derived from
 * document search results. An empty user or enterprise tree first gets a "Docs" root, which is
 * written and committed. The merged list goes to TreeViewHelper and DocTreeTravers to fill the
 * template data, while validateFormData parses the assignment parameters carried through the page
 * and inserts the group detail records not yet present, committing or rolling back on the stored
 * procedure's result.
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

/**
 * Document navigation tree.
 */
public final class Docnavigtreenr extends BaseFormProcessor implements DMSConstants
{

    /**
     * Keys of the HashMap tree nodes; NODE_ID, PARENT_ID, FIRST_CHILD_ID and NEXT_SIBLING_ID hold
     * node ids as strings and link the flat list into a tree.
     */
    public static final String NAME               = "name";
    public static final String NODE_ID            = "node_id";
    public static final String PARENT_ID          = "parent_id";
    public static final String FIRST_CHILD_ID     = "first_child_id";
    public static final String NEXT_SIBLING_ID    = "next_sibling_id";
    public static final String RESULT_ID          = "result_id";
    public static final String RESULT_TYPE        = "result_type";
    public static final String USER_ID            = "user_id";
    public static final String ENT_ID             = "ent_id";
    /**
     * Request parameter that switches to the popup layout; only the value POPUP (1) counts, and
     * any other or missing value (-1 by default) gives the full navigation page.
     */
    public static final String IS_POPUP           = "ispopup";
    public static final int POPUP                 = 1;

    /**
     * Keys of the document records read by getDmsDocsList; the category keys also serve as TYPE
     * values on the derived nodes, naming the level a node was built from.
     */
    public static final String DOCUMENT_NAME      = "DOCUMENT_NAME";
    public static final String CATEGORY           = "CATEGORY";
    public static final String SUB_CATEGORY1      = "SUB_CATEGORY1";
    public static final String SUB_CATEGORY2      = "SUB_CATEGORY2";
    public static final String SUB_CATEGORY3      = "SUB_CATEGORY3";
    public static final String SUB_CATEGORY4      = "SUB_CATEGORY4";
    public static final String DOCUMENT_TYPE      = "DOCUMENT_TYPE";
    public static final String DOCUMENT_ATTACHMENT= "DOCUMENT_ATTACHMENT";
    public static final String TYPE               = "TYPE";
    /**
     * PATH holds the names of a derived node's ancestors, each followed by PATH_SEP, e.g.
     * "HR->Forms->"; nodes with equal PATH share a parent by name.
     */
    public static final String PATH               = "PATH";
    public static final String PATH_SEP           = "->";

    /**
     * Flags for connectTwoLists, choosing how the id to link in is found and whether the other
     * list's root is dropped.
     */
    final static int STATIC_NODES   = 1; 
    final static int DMS_NODES      = 2; 

    
    /**
     * Responsibilities handed out by getAllowences for this page.
     */
    final static Object[] ALLOWED_RESPS = new Object[]
    {
        ResponsibilitiesHelper.MANAGE_DOCUMENTS,
        ResponsibilitiesHelper.USE_DOCUMENTS,
    };

    private static final String CLASS_ID = "Docnavigtreenr";

    public Docnavigtreenr()
    {
    	setPopup(true);
    }

    HashMap producePageData()
    {
        // The session data map is reused across requests, so it is cleared before filling; this
        // same map is returned on every path, including a missing connection or an exception,
        // possibly only partly filled.
        HashMap res = getSessionData();
        res.clear();

        Connection con = null;
        //retrieve parameters
        res.put("extra_params", getStringParameterValue("extra_params", "", 0));
        try
        {
            //acquire db connection            
            final String procedureName = "Docnavigtreenr";
            con = getDefaultConnection(procedureName, false);
            if (con == null)
            {
                Logger.error(procedureName, "no valid db connection obtained.", null);
                return res;
            }

            //only for the popup window we will set node_id, target and node_type parameters into the template.
            int isPopup = getIntParameterValue(IS_POPUP, -1, 0);
            // node_id, target and node_type go into the template only for the popup, with defaults
            // -1, "view_node" and "3".
            if (isPopup == POPUP)
            {
                res.put(NODE_ID, "" + getIntParameterValue("nodeid", -1, 0));
                res.put("target", getStringParameterValue("target", "view_node", 0));
                res.put("node_type", getStringParameterValue("node_type", "3", 0));
            }
            
            //flag the template when the non-refactored DMS code is in use
            if (!Docsearch.usesDMSRefactoredCode())
            {
                // Only the presence of the "nr" key matters to the template; its value is the same
                // string.
                res.put("nr", "nr");
            }
            
            //apply node related data
            applyData(con, res);
        }
        catch (Exception ex)
        {
            Logger.error(Docnavigtreenr.CLASS_ID, "Exception: " + ex, ex);
            return res;
        }
        finally
        {
            // The connection is returned on every exit, including the early return when none was
            // obtained.
            returnConnection(con);
        }
        return res;
    }

    /**
     * Submit handler: inserts group detail records for the current user and node id; it returns
     * null after processing, and the session map only when no connection is obtained.
     */
    HashMap validateFormData()
    {
        SessionHelper res = getSessionData();
        Connection con = null;
        String proOPparam = "";
        boolean flag = false;
        try
        {
            final String procedureName = "Docnavigtreenr";
            con = getDefaultConnection(procedureName, false);
            if (con == null)
            {
                final String errMsg = "error: no database connection is obtained.";
                Logger.error(CLASS_ID, errMsg, null);
                return res;
            }
            //add the Object userID to String array.
            String userid = this.getSession().getValue("userid").toString();
            String nodeid = this.getStringParameterValue("nodeid", "", 0);
            // The node id is passed as the group id; only records not yet in the database are
            // built, see getAssignmentInput.
            ArrayList groupdetailslist = this.getAssignmentInput(con, userid, nodeid);
            Logger.debug(CLASS_ID, "before passing to stored procedure...", null);
            
            for (int i = 0; i < groupdetailslist.size(); i++)
            {
                HashMap list = (HashMap) groupdetailslist.get(i);
                Logger.debug(CLASS_ID, "groupDetailsList(): " + list, null);
            }
            //flag is for stored procedure success or not.
            flag = Docopgroup.dbProcessGroupDetails(con, groupdetailslist);
        }
        
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        finally
        {
            try
            {
                if (flag)
                {
                    con.commit();
                    Logger.debug(CLASS_ID, "connection committed...", null);
                }
                else
                {
                    con.rollback();
                    Logger.debug(CLASS_ID, "connection rolled back...", null);
                }
            }
            catch (Exception ex)
            {
                Logger.error(CLASS_ID, "exception: " + ex, ex);
            }
            returnConnection(con);
        }
        return null;
    }

    String getTemplateName()
    {
    	int type = getIntParameterValue(IS_POPUP, -1, 0);
    	if (type == POPUP )
    	{
    		return "doc_tree_popup.htmp";
    	}
        return "doc_management_navigation_tree.htmp";
    }

    /**
     * Submit and cancel both go to this page, carrying the request's node id or -1.
     */
    String getSubmitPage()
    {
        return "Submittoedms?nodeid=" + getIntParameterValue("nodeid", -1, 0);
    }

    String getCancelPage()
    {
        return getSubmitPage();
    }
    
    @Override
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }

    /**
     * Fills the given map with the data used by the
     * Document navigation tree template.
     */
    public void applyData(Connection con, HashMap res)
    {
        try
        {
            // Rebuilds the assignment query string from the request and exposes it as
            // "assignparams", the same name getAssignmentInput reads back from the request on
            // submit.
            String extra_params = this.getAssignmentParams();
            //put assignparams key togerther with its value into session data.
            res.put("assignparams", extra_params);
            String treeextra_params = "";
            int type = getIntParameterValue(IS_POPUP, -1, 0);
            // In the popup, tree links carry the assignment string plus target and ispopup=1 so
            // they stay in popup mode; the full page passes the request's extra_params unchanged.
            if ( type == POPUP)
            { //for popup type
                treeextra_params = extra_params
                        + "&target="
                        + getStringParameterValue("target", "view_node",
                                0) + "&ispopup="
                        + getIntParameterValue(IS_POPUP, -1, 0);
            }
            else
            {
                treeextra_params = getStringParameterValue("extra_params", "", 0);
            }
            
            String userid = this.getSession().getValue("userid").toString();
            String entid = this.getSession().getValue("enterpriseid").toString();
            final boolean includeStaticNodes = true;
            final boolean includeDMSNodes = true;
            
            // Each flag is on when its request parameter is present and not blank, so any
            // non-blank value, even "false", turns it on.
            String value = getStringParameterValue("my_production_docs", "",0);
            boolean my_production_docs = false;
            if (!value.trim().equals(""))
            {
            	my_production_docs = true;
            }
            
            value = getStringParameterValue("is_doc_manager", "",0);
            boolean is_doc_manager = false;
            if (!value.trim().equals(""))
            {
            	is_doc_manager = true;
            }
            
            //create an ArrayList to store fetched data struct.
            ArrayList<HashMap> nodeList = this.getNodeList(con, userid, entid, 
            		includeStaticNodes, includeDMSNodes, my_production_docs, is_doc_manager);
            
            TreeViewHelper travers = new TreeViewHelper(null);
            DocTreeTravers trav = null;
            // The traverser gets the same node list in both cases and is only told whether it
            // renders the popup.
            if (type == POPUP)
            {
                trav = new DocTreeTravers(this, nodeList, true);
            }
            else
            {
                trav = new DocTreeTravers(this, nodeList, false);
            }
            // get(0) needs a non-empty list; on an empty one the exception goes to the catch below
            // and the rest of the map stays unset.
            HashMap newNodeList = nodeList.get(0);
            Logger.debug(CLASS_ID, "newNodeList(): " + newNodeList, null);
            
            //this method translate node list into the data struct the template/presentation can use.
            travers.apply(res, trav, null, this, treeextra_params, null);
            
            //add data struct into session data, and the map's key is "groupnodes".
            ArrayList groupNodeIds = trav.getGroupNodeIds();
            // Each group node id becomes its own entry, and every entry but the last carries an
            // empty "comma" map; e.g. ids 5, 7, 9 give "comma" on 5 and 7 but not on 9, so
            // separators fall only between ids.
            ArrayList<HashMap<String, Object>> groupnodes = new ArrayList<HashMap<String, Object>>();
            //put all the node_id into the ArrayList with map's key is "group_node_id".
            for (int i = 0; i < groupNodeIds.size(); i++)
            {
                String node_id = groupNodeIds.get(i).toString();
                HashMap<String, Object> node_idhmap = new HashMap<String, Object>();
                //mark every entry but the last one with a comma.
                if (i < groupNodeIds.size() - 1)
                {
                    node_idhmap.put("group_node_id", node_id);
                    node_idhmap.put("comma", new HashMap<String, String>());
                }
                else
                {
                    node_idhmap.put("group_node_id", node_id);
                }
                groupnodes.add(node_idhmap);
            }
            res.put("groupnodes", groupnodes);
            // Current node id as text, "-1" when the request has no nodeid.
            res.put("cur_node_id", getStringParameterValue("nodeid", "-1",0));
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
    }

    /**
     * Serializes assignnum groups of four request values in a fixed key order, which is the order
     * getAssignmentInput reads by position. E.g. assignnum 1 gives
     * "infoletid0=a&infoletinstid0=b&assignid0=c&processinstid0=d&assignnum=1", and 0 or a missing
     * count gives just "assignnum=0".
     */
    String getAssignmentParams()
    {
        String res = "";
        //get assignnum value from request.
        int assignnum = getIntParameterValue("assignnum", 0, 0);
        for (int i = 0; i < assignnum; i++)
        {
            res += "infoletid" + i + "=" + getStringParameterValue("infoletid" + i, "", 0);
            res += "&infoletinstid" + i + "=" + getStringParameterValue("infoletinstid" + i, "", 0);
            res += "&assignid" + i + "=" + getStringParameterValue("assignid" + i, "", 0);
            // The trailing "&" separates this group from the next one or from the final assignnum
            // pair.
            res += "&processinstid" + i + "=" +  getStringParameterValue("processinstid" + i, "", 0) + "&";
        }
        res += "assignnum=" + assignnum;
        Logger.debug(CLASS_ID, "getAssignmentParams() returns: " + res, null);
        return res;
    }
    
    /**
     * Parses the "assignparams" request value by position, not by key: every four &-separated
     * tokens form one assignment, read as infoletid, infoletinstid, assignid, processinstid. It
     * returns INSERT maps only for assignments that getRecordIndex does not find among the
     * existing group details; on an exception it logs it and returns the list built so far.
     */
    ArrayList getAssignmentInput(Connection con, String userid, String groupid)
    {
        ArrayList res = new ArrayList();
        try
        {
            ArrayList nodeList = Docopgroup.getGroupDetailsList(con, userid, groupid);
            
            String sonParam = this.getStringParameterValue("assignparams", "", 0);
            Logger.debug(CLASS_ID, "->assignParam:" + sonParam, null);
            StringTokenizer sonParamTokenizer = new StringTokenizer(sonParam, "&");
            String infoletid = "";
            String infoletinstid = "";
            String processinstid = "";
            String assignid = "";
            int i = 0;
            
            while (sonParamTokenizer.hasMoreTokens())
            {
                String tmpParam = sonParamTokenizer.nextToken();
                if (i % 4 == 0){
                    // The value is everything after the first "="; a token with no "=" gives
                    // indexOf -1, so the whole token is taken.
                    infoletid = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
                }
                else if (i % 4 == 1){
                    infoletinstid = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
                }
                else if (i % 4 == 2){
                    assignid = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
                }
                else if (i % 4 == 3){
                    processinstid = tmpParam.substring(tmpParam.indexOf("=") + 1, tmpParam.length());
                }

                // A group is complete on its fourth token. The trailing "assignnum=N" pair is
                // token 4N, which only sets infoletid and never completes a group, so it is
                // ignored; e.g. "a=1&b=2&c=3&d=4&assignnum=1" yields one assignment.
                if (i % 4 == 3)
                {
                    int index = Docopgroup.getRecordIndex(nodeList, userid, groupid,
                            assignid, infoletid, processinstid, infoletinstid);
                    // Only the records loaded from the database are searched, not the maps already
                    // added to res in this loop, so a group repeated in the string is added once
                    // per occurrence.
                    if (index < 0)
                    {
                        HashMap groupmap = new HashMap();
                        groupmap.put("mode", "INSERT");
                        groupmap.put("group_id", groupid);
                        groupmap.put("user_id", userid);
                        groupmap.put("infolet_id", infoletid);
                        groupmap.put("infolet_instance_id", infoletinstid);
                        groupmap.put("process_instance_id", processinstid);
                        groupmap.put("assignment_id", assignid);
                        res.add(groupmap);
                    }
                }
                i++;
            }
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return res;
    }

    ArrayList getNodeList(Connection con, String user_id, String ent_id, boolean includeStaticNodes, boolean includeDMSNodes)
    {
    	// Same as the full overload with both document filters off.
    	return getNodeList(con, user_id, ent_id, includeStaticNodes, includeDMSNodes, false, false);
    }
    
    /**
     * returns list of tree nodes
     * 
     */
    ArrayList getNodeList(Connection con, String user_id, String ent_id, boolean includeStaticNodes, boolean includeDMSNodes, boolean my_production_docs, boolean is_doc_manager)
    {
        ArrayList nodeList = new ArrayList();

        try
        {
            // The user's own nodes come first in the merged list; an empty user tree gets a "Docs"
            // root that is written and committed right away.
            nodeList = getDynamicNodes(con, user_id, ent_id);
            if (nodeList.size() == 0)
            {
                nodeList = addDefaultRootNode(con, user_id, ent_id);
            }

            if (includeStaticNodes){
                
                // Enterprise nodes are the rows with USER_ID null; a missing enterprise tree gets
                // its own root, created with an empty user id.
                ArrayList staticList = getStaticNodes(con, ent_id);
                if (staticList.size() == 0){
                    staticList = addDefaultRootNode(con, "", ent_id);
                }
                // A one-node list is only the root, which connectTwoLists drops; what gets linked
                // in is the static root's first child, so at least one more node is needed.
                if (staticList.size() > 1){
                    nodeList = connectTwoLists(nodeList, staticList, STATIC_NODES);
                }
            }
            if (includeDMSNodes){
                
                // connectTwoLists receives nodeList with the static nodes already merged in, so
                // the document nodes are linked onto that combined list.
                ArrayList dmsDocs = getDmsDocsList(con, user_id, ent_id, my_production_docs, is_doc_manager);
                if (dmsDocs.size() > 0)
                {
                    ArrayList newList = transformToNodeList(dmsDocs, user_id);
                    nodeList = connectTwoLists(nodeList, newList, DMS_NODES);
                }
            }
        }
        catch (Exception ex)
        {
            // A failure leaves nodeList as far as it was built, possibly the empty list, which
            // applyData then cannot index.
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        return nodeList;
    }

    /**
     * Reads the tree rows owned by the user in the enterprise; both ids go into the SQL text
     * unquoted, so an empty id makes the statement invalid, and getEdmsEntries turns that into a
     * RuntimeException.
     */
    static ArrayList getDynamicNodes(Connection con, String user_id, String ent_id)
    {
        String query = "SELECT NODE_ID, NAME, PARENT_ID, FIRST_CHILD_ID, RESULT_TYPE, RESULT_ID, USER_ID, " +
            "NEXT_SIBLING_ID, ENTERPRISE_ID  FROM SI_DMS_TREE  " +
            "WHERE USER_ID = " + user_id + " AND ENTERPRISE_ID = " + ent_id;
        return getEdmsEntries(con, query);
    }

    /**
     * Rows with no owner form the enterprise-wide tree.
     */
    static ArrayList getStaticNodes(Connection con, String entid)
    {
        String query = "SELECT NODE_ID, NAME, PARENT_ID, FIRST_CHILD_ID, RESULT_TYPE, RESULT_ID, USER_ID, " +
            "NEXT_SIBLING_ID, ENTERPRISE_ID  FROM SI_DMS_TREE  " +
            "WHERE ENTERPRISE_ID = " + entid + " AND USER_ID is null";
        return getEdmsEntries(con, query);
    }

    /**
     * Column positions in the reading loop must follow the SELECT order used by getDynamicNodes
     * and getStaticNodes. An error is thrown, so that it is not taken for a user without nodes.
     */
    static ArrayList getEdmsEntries(Connection con, String query)
    {

        ArrayList res = new ArrayList();

        Statement stmt = null;
        ResultSet rset = null;
        try
        {
            Logger.debug(CLASS_ID, "document navig tree nodes query: " + query, null);
            stmt = con.createStatement();
            rset = stmt.executeQuery(query);
            while (rset.next())
            {
                HashMap entry = new HashMap();
                // ENTERPRISE_ID, column 9, is stored under ENT_ID; every value is read as a
                // string, so ids are compared as text elsewhere.
                entry.put(NODE_ID, rset.getString(1));
                entry.put(NAME, rset.getString(2));
                entry.put(PARENT_ID, rset.getString(3));
                entry.put(FIRST_CHILD_ID, rset.getString(4));
                entry.put(RESULT_TYPE, rset.getString(5));
                entry.put(RESULT_ID, rset.getString(6));
                entry.put(USER_ID, rset.getString(7));
                entry.put(NEXT_SIBLING_ID, rset.getString(8));
                entry.put(ENT_ID, rset.getString(9));
                res.add(entry);
            }
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
            throw new RuntimeException(ex);
        }
        finally
        {
            // Result set and statement are closed on both paths; the connection stays with the
            // caller.
            SQLHelper.closeResultSet(rset);
            SQLHelper.closeStatement(stmt);
        }
        return res;
    }

    /**
     * fetches the list of Documents for the given user and enterprise.
     */
    ArrayList getDmsDocsList(Connection con, String user_id, String ent_id, boolean my_production_docs, boolean is_doc_manager)
    {
        
        ArrayList res = new ArrayList();
        try
        {
        	String advQuery = "";
            // The options object builds the whole query; the search scope is set to 0 before the
            // clause is prepared.
            DocSearchOptionsNR so = new DocSearchOptionsNR(this, user_id, ent_id, true);

            so.setSearchScope(0);

            String query = so.prepareSQLSearchClause();

            Logger.debug(CLASS_ID, "getDmsDocsList query: " + query, null);

            SQLHelper.executeQuery(con, query, new ResultHandler()
            {
                @Override
                public void handle(ResultSet rset) throws SQLException
                {
                    // Columns are read by name, so the query must return these names; the
                    // attachment column becomes DOCUMENT_ATTACHMENT.
                    while (rset.next())
                    {
                        HashMap entry = new HashMap();
                        entry.put(DOCUMENT_NAME, rset.getString("document_name"));
                        entry.put(CATEGORY, rset.getString("category"));
                        entry.put(SUB_CATEGORY1, rset.getString("sub_category1"));
                        entry.put(SUB_CATEGORY2, rset.getString("sub_category2"));
                        entry.put(SUB_CATEGORY3, rset.getString("sub_category3"));
                        entry.put(SUB_CATEGORY4, rset.getString("sub_category4"));
                        entry.put(DOCUMENT_TYPE, rset.getString("document_type"));
                        entry.put(DOCUMENT_ATTACHMENT, rset.getString("attachment"));
                        res.add(entry);
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Failures are logged and the rows read so far are returned; an empty list makes
            // getNodeList skip the document nodes.
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return res;
    }
    
    /**
     * transform given list of records to a list of <code>HashMap</code> tree nodes structure
     * @param dmsDocsList
     * @return list of <code>HashMap</code> nodes 
     */
    static ArrayList transformToNodeList(ArrayList dmsDocsList, String user_id)
    {
        ArrayList res = new ArrayList();
        try
        {
            //construct the dms nodes
            res = constructDmsList(dmsDocsList, user_id);
            // Sibling ids are set only after all nodes exist, because a node's next sibling may
            // come from a later document; a thrown exception is logged below and the nodes built
            // so far are returned.
            filloutSiblingIds(res);
        }

        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        return res;
    }

    /**
     * connects two lists: appends the static or dms node list to a copy of
     * the dynamic node list, linking it after the last child of the dynamic root
     * (or as the first child of the root if it has no children).
     *   
     * @param dynList dynamic add/remove nodes list
     * @param otherList static or dms node list
     */
    static ArrayList connectTwoLists(ArrayList dynList, ArrayList otherList, int flag)
    {
        ArrayList res = new ArrayList();
        try
        {
            // ArrayList.clone copies the list but not the node maps, so res and dynList hold the
            // same map objects.
            res = (ArrayList)dynList.clone();
            String 			exist_ent_root_id = "";
                        
            if (flag == STATIC_NODES)
            {
                 // For the static tree the node linked in is the first child of its root, e.g.
                 // static root 1 with first child 2 gives "2"; the root itself is dropped further
                 // down.
                 DocTreeTravers staticTrav = new DocTreeTravers(otherList, false);
                 HashMap existing_ent = staticTrav.findObject(staticTrav.getRootNodeId());
                 exist_ent_root_id = staticTrav.getFirstChildId(existing_ent);
            }
            else if (flag == DMS_NODES)
            {
            	// For documents the first list entry is the first node constructDmsList created, a
            	// top-level node whose id is always "1000".
            	HashMap dms_node = (HashMap)otherList.get(0);
            	exist_ent_root_id	= dms_node.get(NODE_ID).toString();
            }
            
            DocTreeTravers trav = new DocTreeTravers(dynList, false);
            String rootId       = trav.getRootNodeId();

            HashMap lastEdms = new HashMap();

            // A list of more than one node is treated as a root with children: the other list is
            // chained as the next sibling of the root's last child; a lone root gets it as its
            // first child instead.
            if (dynList.size() > 1)
            {
                lastEdms = trav.getChildLastSibling(rootId);
                lastEdms.put(Docnavigtreenr.NEXT_SIBLING_ID, exist_ent_root_id);
            }
            else
            {
                lastEdms = (HashMap)dynList.get(0);
                lastEdms.put(Docnavigtreenr.FIRST_CHILD_ID, exist_ent_root_id);
            }

            //need to change result list if structure is changed
            String nodeId = lastEdms.get(Docnavigtreenr.NODE_ID).toString();
            // The changed map replaces the entry with the same NODE_ID in res; ids are compared as
            // text and the search stops at the first match.
            for (int i = 0 ; i < res.size(); i++)
            {
                if (nodeId.equals(((HashMap)res.get(i)).get(Docnavigtreenr.NODE_ID).toString())){
                    res.set(i, lastEdms);
                    break;
                }
            }

            for (int i = 0 ; i < otherList.size(); i++){
            	if (flag == STATIC_NODES){
            		HashMap tmpMap = (HashMap)otherList.get(i);
                	// A null or empty PARENT_ID marks the static root, which is left out so the
                	// dynamic root stands in its place; document nodes are all kept, including
                	// top-level ones with an empty PARENT_ID.
                	String parent_id = (tmpMap.get(Docnavigtreenr.PARENT_ID) != null ? tmpMap.get(Docnavigtreenr.PARENT_ID).toString() : "");
                	if (parent_id.length() == 0)
                	{
                		Logger.debug(CLASS_ID, "skip this root node of static list.", null);            		
                		continue;
                	}
            	}
                res.add((HashMap)otherList.get(i));
            }
        }
        catch (Exception ex)
        {
            // On failure the partly merged copy is returned, possibly still empty.
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        return res;
    }

    /**
     * constructs Dms Document tree nodes structure based on user and list of 
     * documents given.
     * 
     * currently only takes into account:
     *     CATEGORY
     *     SUB_CATEGORY1
     *     SUB_CATEGORY2
     *     SUB_CATEGORY3
     *     SUB_CATEGORY4
     *     DOCUMENT_TYPE
     *     DOCUMENT_NAME
     * 
     * @param dmsList list of <code>HashMap</code> documents
     */
    static ArrayList constructDmsList(ArrayList dmsList, String user_id)
    {
        ArrayList res = new ArrayList();
        // Generated ids start at 1000 and rise by one for each created node, counted across all
        // documents.
        int nodeId = 1000;

        for ( int i = 0 ; i < dmsList.size(); i++)
        {
        	String  result_id      = "";
            HashMap doc            = (HashMap)dmsList.get(i);
            // Levels in tree order from top to bottom; each document contributes one node per
            // non-empty level and reuses nodes already made with the same name and path.
            String[] category = new String[] {CATEGORY, SUB_CATEGORY1, SUB_CATEGORY2, SUB_CATEGORY3, SUB_CATEGORY4,
                    DOCUMENT_TYPE, DOCUMENT_NAME};
            String  existPath      = "";
            String  parent_id      = "";
            
            for (int j = 0; j < category.length; j++)
            {
            	String catName    = category[j];
            	String treeName   = doc.get(catName) != null ? doc.get(catName).toString() : "";
            	String attachment = doc.get(DOCUMENT_ATTACHMENT) != null ? doc.get(DOCUMENT_ATTACHMENT).toString() : "";
            	
            	// result_id joins the values of all levels up to this one with "^", with an empty
            	// level as a single space; e.g. "HR", four empty levels, then "PDF" gives "HR^ ^ ^
            	// ^ ^PDF" at the document type level.
            	if (result_id.equals(""))
            	{
            	  if (treeName.length() > 0)
            	  {
            	    result_id += treeName;
            	  }
            	  else
            	  {
            	    result_id += " ";
            	  }
            	}
            	else
            	{
            	  if (treeName.length() > 0)
            	  {
            	    result_id += "^" + treeName;
            	  }
            	  else
            	  {
            	    result_id += "^" + " ";
            	  }
            	}
            	
            	// Empty levels create no node and leave the parent unchanged; e.g. a document with
            	// only CATEGORY "HR" and DOCUMENT_NAME "Leave" puts "Leave" directly under "HR"
            	// with path "HR->".
            	if (treeName.length() > 0)
            	{
                    if (!isExistInList(treeName, existPath, res))
                    {
                        HashMap tmpNode = new HashMap();
                        boolean lastFlag = false;
                        // Only the DOCUMENT_NAME level makes a leaf, with no first child and an
                        // empty result id.
                        if (j == category.length - 1)
                        {
                            lastFlag = true;
                        }
                        
                        // Any deeper non-empty level of this document is new too, since no node
                        // has a path through a node that did not exist before, so it gets nodeId +
                        // 1, the first child id constructDmsNode sets here.
                        constructDmsNode(tmpNode, nodeId, treeName, catName, parent_id, existPath, user_id, lastFlag, attachment, result_id);
                        res.add(tmpNode);
                        // parent_id follows the node created or reused at this level.
                        parent_id = ""+nodeId;
                        nodeId++;
                    } // end if
                    else
                    {
                        // The existing node with this name and path becomes the parent of the next
                        // level, so documents that share a category chain share its nodes.
                        parent_id = Docnavigtree.getExistingNodeId(treeName, existPath, res);
                    }
                    // existPath grows only on non-empty levels, e.g. "HR->Forms->" after two
                    // filled levels.
                    existPath += treeName + PATH_SEP;
            	}
            }  // end for
        } // end for
        return res;
    }

    /**
     * method scans the list for nodes having paths and assigns this node 
     * <code>Docnavigtreenr.NEXT_SIBLING_ID</code> ids. 
     */
    static void filloutSiblingIds(ArrayList dmsLi)
    {
        int length = dmsLi.size();
        // Each node points to the next later node with the same PATH, so nodes under the same
        // chain of parent names form a chain in list order; e.g. top-level "HR" (1000) followed
        // later by top-level "Finance" (1004) gives HR the next sibling "1004". The last node of
        // each chain keeps the empty id set by constructDmsNode, and a node lacking PATH makes
        // toString throw out of this method.
        for ( int i = 0 ; i < length - 1; i++)
        {
            HashMap docnode = (HashMap)dmsLi.get(i);
            String thePath = docnode.get(Docnavigtreenr.PATH).toString();

            //scan for the document node with same path and assign next sibling id.
            for (int l = i + 1; l < length; l++){

                HashMap tmpnode = (HashMap)dmsLi.get(l);

                if (thePath.equals(tmpnode.get(Docnavigtreenr.PATH).toString())){
                    docnode.put(Docnavigtreenr.NEXT_SIBLING_ID, tmpnode.get(Docnavigtreenr.NODE_ID));
                    dmsLi.set(i, docnode);
                    break;
                }
            }
        }
    }
    /**
     * True when some node has both this name and this path, i.e. the same name under the same
     * chain of parent names; a node lacking NAME or PATH throws, and the catch logs it and returns
     * false even if a match lies further on.
     */
    static boolean isExistInList(String key, String path, ArrayList li)
    {
        boolean res = false;
        try
        {
            for (int i = 0 ; i < li.size(); i++)
            {
                HashMap doc  = (HashMap)li.get(i);
                String name  = doc.get(NAME).toString();
                String thePath=doc.get(PATH).toString();

                if (key.equals(name) && path.equals(thePath))
                {
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        return res;
    }

    /**
     * method constructs node for Document tree in DMS tree.
     */
    static void constructDmsNode(HashMap docwithid, int nodeId, String name, String type, String parentId, String path,
                                 String user_id, boolean lastflag, String attachment, String shortcutId)
    {

        // Ids are stored as strings, like the ones read from the database.
        docwithid.put(Docnavigtreenr.NODE_ID, "" + nodeId);
        docwithid.put(NAME, name);
        docwithid.put(PARENT_ID, parentId);

        if(lastflag)
        {
            docwithid.put(Docnavigtreenr.FIRST_CHILD_ID, "");
        }
        else
        {
            // nodeId + 1 is the id constructDmsList gives to the next node it creates.
            docwithid.put(Docnavigtreenr.FIRST_CHILD_ID, "" + (nodeId + 1));     
        }
        docwithid.put(Docnavigtreenr.RESULT_TYPE, "50");

        if (!lastflag)
        {
            // Non-leaf nodes carry the "^"-joined level values from constructDmsList as their
            // result id; leaves carry none.
            docwithid.put(Docnavigtreenr.RESULT_ID, shortcutId);
        }
        else
        {
            docwithid.put(Docnavigtreenr.RESULT_ID, "");
        }
        
        docwithid.put(Docnavigtreenr.DOCUMENT_ATTACHMENT, attachment);
        docwithid.put(Docnavigtreenr.USER_ID, user_id);
        // filloutSiblingIds fills this in once all document nodes exist.
        docwithid.put(Docnavigtreenr.NEXT_SIBLING_ID, "");
        // PATH is the ancestors' path without this node's own name; TYPE is the level key, e.g.
        // "SUB_CATEGORY2".
        docwithid.put(Docnavigtreenr.PATH, path);
        docwithid.put(Docnavigtreenr.TYPE, type);
    }

    /**
     * Creates a root named "Docs" for the enterprise and user (an empty user id for the static
     * tree), writes it through dbProcessNodeList, and commits on success or rolls back otherwise
     * on the caller's connection. The list filled by processAddNode is returned either way.
     */
    static ArrayList addDefaultRootNode(Connection con, String user_id, String snt_id)
    {
        String rootName = "Docs";
        boolean flag = false;
        ArrayList nodeList = new ArrayList();
        try
        {
            Docopreport.processAddNode(con, null,
                    new ArrayList(), snt_id, user_id, "", "", rootName, "", "", "100", nodeList);
            Logger.debug(CLASS_ID, "addDefaultRootNode....  before passing to stored procedure...", null);
            // get(0) throws if processAddNode added nothing; flag then stays false and the finally
            // block rolls back.
            HashMap newNodeList = (HashMap)nodeList.get(0);
            Logger.debug(CLASS_ID, "newNodeList(): " + newNodeList, null);
            //flag is for stored procedure success or not.
            flag = Docopreport.dbProcessNodeList(con, nodeList);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception: " + e, e);
        }
        finally
        {
            try
            {
                if (flag)
                {
                    con.commit();
                    Logger.debug(CLASS_ID, "connection committed...", null);
                }
                else
                {
                    con.rollback();
                    Logger.debug(CLASS_ID, "connection rolled back...", null);
                }
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, "exception: " + e, e);
            }
        }
        return nodeList;
    }

    /**
     * Returns, as text, the property of the first node whose NODE_ID text equals node_id; an
     * unknown id or a missing or null property gives "", and a node lacking NODE_ID throws, which
     * is logged before "" is returned.
     */
    static String getNodePropertyValue(String node_id, ArrayList nodeList, String property)
    {
        String res = "";
        try
        {
            for (int i = 0; i < nodeList.size(); i++)
            {
                HashMap node = (HashMap)nodeList.get(i);
                if (node.get(Docnavigtreenr.NODE_ID).toString().equals(node_id))
                {
                    if (node.get(property) != null)
                    {
                        res = node.get(property).toString();
                    }
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
        Logger.debug(CLASS_ID, "node_id: " + node_id + " returns " + property + "= " + res, null);
        return res;
    }
}
