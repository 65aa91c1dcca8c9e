/*
 * Builds the dashboard navigation for the session user, either as a flag for an applet tree or as
 * server-rendered HTML and JavaScript. applyData checks hasDashboards, then doTreeVersion loads
 * rows through getTreeRoot, numbers nodes in pre-order with labelNodes and renders them with
 * outputHTML and createJSNavigInfo. Each node's user object is a HashMap keyed by the string
 * constants below, and its entry number indexes the HTML ids, the generated JavaScript and a
 * '0'/'1' open-state string. That state lives in a cookie, and confirmTreeState realigns it
 * against the entry list the session kept from the previous build.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Holds only static methods and static fields, so the mutable static fields below, such as the
 * image paths, are shared by every request in the process.
 */
public final class DashBrdListHelper {

    /**
     * Keys of the maps nonTreeVersion returns: DASHBOARDS holds the list of per-dashboard maps,
     * and ALL_DASHBOARDS is present only when more rows exist than were listed.
     */
    public static final String DASHBOARD = "dashboard";
    public static final String DASHBOARDS = "dashboards";
    public static final String DASHBOARD_ID = "dashboardid";
    public static final String ALL_DASHBOARDS = "alldashes";

    /**
     * Key for the '_gray' marker that nonTreeVersion sets when at least one dashboard is listed.
     */
    public static final String DASHBOARD_FILL = "dashboardf";
    /**
     * Holds the same string as DASHBOARD_FILL, so both constants address one map entry; in tree
     * node maps it carries the dashboard id, and getTreeRoot reads that id back through
     * DASHBOARD_FILL.
     */
    public static final String DASH_ID = "dashboardf";
    /**
     * Upper bound on the dashboards nonTreeVersion reads into its flat list.
     */
    static final int MAX_DASHBOARDS_IN_NAVIG = 10;
    /**
     * Class identifier.
     */
    public static final String CLASS_ID = "DashBrdListHelper";
    public static final boolean TREE_VERSION = true;
    public static String userDashboardQuery = "";
    public static String chartQuery = "";
    public static String reportQuery = "";
    public static String assocDashQuery = "";
    
    /**
     * Node type codes stored under ID. labelNodes maps them to the entry-list prefixes '|D', 'c',
     * 'd' and 'r', and outputHTML treats only REPORT as a leaf item. The numbers are also written
     * into the generated JavaScript by entryString and outputHTML, so changing them changes what
     * the page receives.
     */
    public static final int DASH =0;
    public static final int CHART=1;
    public static final int REPORT=3;
    public static final int ASSOC_DASH=2;
    
    /**
     * Keys of each tree node's HashMap. ENTRY_NUM is the pre-order number from labelNodes, LABEL
     * is the concatenated child indexes, and LINK is the JavaScript run when a dashboard name is
     * clicked.
     */
    public static final String ID = "identity";
    public static final String DASH_NAME = "dashname";
    public static final String ASSOC_DASH_NAME = "assocdashname";
    public static final String REPORT_NAME = "reportname";
    public static final String CHART_NAME = "chartname";
    public static final String LABEL = "label";
    public static final String LINK = "link";
    public static final String ENTRY_NUM = "entrynum";
    public static final String ENTRY_NAME = "entryname";
    /**
     * Session attribute holding the '^'-separated entry list from the last tree build;
     * confirmTreeState compares it with the list of the new build.
     */
    public static final String SESSION_ENTRY_LIST = "sessdashentlist";
    /**
     * Cookie name for the '0'/'1' string that records which entry numbers are expanded.
     */
    public static final String TREE_STATE="treestate";
    /**
     * Key in the map labelNodes uses as a shared counter; after labelling it holds the highest
     * entry number assigned.
     */
    public static final String NODE_COUNT = "nodecnt";
    
    /**
     * Position of a node among its siblings, passed to outputHTML and getLeftSide to choose
     * connector images: FIRST and NOT_LAST mean another sibling follows, LAST means none does.
     */
    public static final int FIRST = 0;
    public static final int NOT_LAST =1;
    public static final int LAST = 2;
    
    /**
     * Image URLs filled by putImagePaths; they stay empty until the first tree build.
     */
    public static String CHART_IMG = "";
    public static String REPORT_IMG = "";
    public static String DASHBRD_IMG = "";
    public static String SPACE_IMG = "";
    public static String LINE_LAST_IMG = "";
    public static String LINE_NOTLAST_IMG = "";
    public static String LINE_IMG = "";
    public static String PLUS_LAST_IMG = "";
    public static String PLUS_NOTLAST_IMG = "";
    public static String PLUS_IMG = "";
    public static String ROOT_IMG = "";
    
    /**
     * dataBlock key. applyData sets it to null first and replaces it with a map only when
     * dashboard navigation is available, so a null value means none.
     */
    public static final String HAS_DASH = "HAS_DASH";
    public static final String DASH_LINE = "dashline";

    /**
     * Key under which doTreeVersion stores the rendered tree HTML and script.
     */
    public static final String DASHBOARD_TREE = ".dashboardtree";
    
    public static final String CHART_ID = "chartid";
    public static final String REPORT_ID= "reportid";
    
    public static final String DASH_TREE_ROOT = "dashtreeroot";
    /**
     * Written as the href of the root folder's icon anchor in getFolderHTML.
     */
    public static final String DASH_NAVIG = "dashnavig";
    /**
     * Keys inside the HAS_DASH map that tell the page which rendering mode was chosen.
     */
    public static final String APPLET_TREE = "APPLET_TREE";
    public static final String JS_TREE = "JS_TREE";
    
    /**
     * Fills dataBlock for one request. The dashboard keys are set only when a connection is
     * available, hasDashboards returns true, and, in JavaScript mode, doTreeVersion produces a
     * tree.
     */
    public static void applyData(HttpSession session, HashMap dataBlock, 
                                 BaseFormProcessor creator) {

        HashMap dashMap = null;
        String treeVer = null;
        
        Connection conn = null;
        try {
            try {
                // A SQLException here is swallowed; the null check below covers that case and logs
                // a single error.
                conn = creator.getDefaultConnection(CLASS_ID, false);
            } catch (java.sql.SQLException e) {
            }

            if (conn == null) {
                Logger.error(CLASS_ID,  
                        "No database connection is available at this time.", null);
                return;
            }
            
            // Reset first, so the key is present and null unless a mode map is added below.
            dataBlock.put(HAS_DASH, null);
            if(hasDashboards(conn, session))
            {
            	// The controller's APPLET_TREE property picks the mode: 'yes' in any case hands an
            	// empty map to the page for the applet, and anything else, including null, renders
            	// the JavaScript tree here.
            	treeVer = ((Dispatcher) (creator.servlet)).getController().getPrivateProperty("APPLET_TREE");
            	dashMap = new HashMap();
        		
            	if(treeVer!= null && treeVer.equalsIgnoreCase("yes"))
        		{
            		HashMap oMap = new HashMap();
            		dashMap.put(APPLET_TREE, oMap);
            		dataBlock.put(HAS_DASH, dashMap);
        		}
        		else
        		{
        			 // doTreeVersion returns null when the user has no tree nodes; HAS_DASH then
        			 // stays null and DASH_LINE is not set.
        			 HashMap oMap = doTreeVersion(conn, session, creator);
    		         if(oMap != null)
    		         {
    		        	 dashMap.put(JS_TREE , oMap);
    		             dataBlock.put(HAS_DASH,  dashMap);
    		             dataBlock.put(DASH_LINE, new HashMap());
    		         } 
        		}
         
            }
            
        } finally {
            // Runs on every exit, including the early return when conn is null, so
            // returnConnection is called once per call with whatever was obtained.
            creator.returnConnection(conn);
        }
    }
    
    /**
     * Builds a flat list of at most MAX_DASHBOARDS_IN_NAVIG dashboards for the session user, each
     * as a map of id and name, plus markers for overflow and non-empty results.
     */
    public static HashMap nonTreeVersion(Connection conn, HttpSession session)
    {
    	HashMap oMap = new HashMap();
        ArrayList dashArr = new ArrayList();
        String userID = String.valueOf(session.getValue("userid"));
        // Both the user's assignment and the dashboard itself must lie inside their start and end
        // date window, and a null END_DATE counts as open-ended. Only columns 1 and 2 are read
        // below.
        String query = "SELECT SI_DASHBOARDS.DASHBOARD_ID, SI_DASHBOARDS.DASHBOARD_NAME" +
                       ", SI_USER_DASHBOARDS.DASHBOARD_POSITION, " +
                       " si_dashboard_sv.dashboard_related_metrics(si_dashboards.enterprise_id, si_dashboards.dashboard_id, si_user_dashboards.user_id) "+
                       " FROM SI_USER_DASHBOARDS, SI_DASHBOARDS " +
                       " WHERE SI_USER_DASHBOARDS.DASHBOARD_ID=SI_DASHBOARDS.DASHBOARD_ID" +
                       " AND SI_DASHBOARDS.START_DATE <= SYSDATE AND (SI_DASHBOARDS.END_DATE >= SYSDATE"+
                       " OR SI_DASHBOARDS.END_DATE IS NULL) AND SI_USER_DASHBOARDS.START_DATE <= SYSDATE AND (SI_USER_DASHBOARDS.END_DATE >= SYSDATE"+
                       " OR SI_USER_DASHBOARDS.END_DATE IS NULL)"+
                       " AND SI_USER_DASHBOARDS.USER_ID=" + session.getValue("userid");
        SQLHelper.executeQuery(conn, query, new ResultHandler() {

            public void handle(ResultSet resultSet) throws SQLException {
                // Reads at most ten rows; with three rows the loop stops when the fourth next()
                // returns false.
                for (int i = 0; i < MAX_DASHBOARDS_IN_NAVIG; i++) {
                    if (resultSet.next()) {
                        HashMap map = new HashMap();
                        map.put(DASHBOARD_ID, resultSet.getString(1));
                        map.put(DASHBOARD, resultSet.getString(2));
                        dashArr.add(map);
                    } else {
                        break;
                    }
                }
                // One more next() after the loop tells whether further rows exist, and
                // ALL_DASHBOARDS is present only then. With exactly ten rows this call returns
                // false and the key is removed.
                if (resultSet.next()) {
                    oMap.put(ALL_DASHBOARDS , oMap);
                } else {
                	oMap.remove(ALL_DASHBOARDS);
                }
             }

        });
        // DASHBOARDS is always set, possibly to an empty list, while the '_gray' marker is added
        // only when at least one dashboard was read.
        oMap.put(DASHBOARDS , dashArr);
        if (dashArr.size() > 0) {
        	oMap.put(DASHBOARD_FILL, "_gray");
        }

        return oMap;
    }
    
    /**
     * Produces a map with the tree HTML and script under DASHBOARD_TREE, or null when the user has
     * no tree rows. It also updates the session entry list and, when one existed before, the
     * tree-state cookie.
     */
    public static HashMap doTreeVersion(Connection conn, HttpSession session, 
    		 							  BaseFormProcessor creator)
    {
    	HashMap oMap = new HashMap();
    	// The static image paths are reset from this creator's imgRoot before any HTML is
    	// generated, because getFolderHTML, getItemHTML and getLeftSide read them.
    	putImagePaths(creator.imgRoot);
        String userID = String.valueOf(session.getValue("userid"));
        String appletTree = ((Dispatcher) (creator.servlet)).getController().getPrivateProperty("APPLET_TREE");
        
        DefaultMutableTreeNode root = DashBrdListHelper.getTreeRoot(conn, userID, appletTree);
        
        // With no children, the session still gets the root-only entry list 'R^', so the next
        // build finds a non-null session list and reconciles the cookie state against it.
        if(root==null || root.getChildCount() == 0)
        {
            Logger.debug(CLASS_ID, "tree root null or..", null);
            //to indicate that the session is not null
            session.putValue(SESSION_ENTRY_LIST, "R^");
            return null;
        }
        else
        {
            HashMap nodeMap = new HashMap();
            // The counter starts at 0, so the first child of the root gets entry number 1; the
            // root has no map and keeps entry number 0.
            nodeMap.put(NODE_COUNT, new Integer("0"));        
            // The cookie value is a string of '0'/'1' characters indexed by entry number, and it
            // is empty when there is no cookie.
            String state = creator.getCookieValue(TREE_STATE, "");
            StringBuffer entryList = new StringBuffer("");
            DashBrdListHelper.labelNodes(root, "", nodeMap, entryList);
            
            // Reconciliation needs the previous build's entry list. When the session has none, the
            // cookie state is used as it is and the cookie is not rewritten.
            if(session.getValue(SESSION_ENTRY_LIST) != null)
            {
            	Logger.debug(CLASS_ID, "before state:" + state, null);
            	Logger.debug(CLASS_ID, "sessionentrylist:" + (String)session.getValue(SESSION_ENTRY_LIST), null);
            	Logger.debug(CLASS_ID, "dbentrylist:" + entryList.toString(), null);
            	try
            	{
            		// If the cookie state is shorter than the positions confirmTreeState reads,
            		// charAt throws. The exception is logged, and the unreconciled state is used
            		// and written back.
            		state =  confirmTreeState(state, entryList.toString(), (String)session.getValue(SESSION_ENTRY_LIST));
            	}
            	catch(StringIndexOutOfBoundsException e)
            	{
            		Logger.error(CLASS_ID, "exception in confirm tree state:" + e, null);
            	}
            	     
            	Logger.debug(CLASS_ID, "after state:" + state, null);
            	
            	creator.putCookieValue(TREE_STATE, state);
            }

            //session variable to hold dashboard entry list is filled here
            session.putValue(SESSION_ENTRY_LIST, entryList.toString());
            StringBuffer jsFunctions = new StringBuffer();
            StringBuffer stateOpenNodes = new StringBuffer();
            
            // outputHTML returns the table HTML and, as it recurses, appends the click functions
            // to jsFunctions and the registration lines for open nodes to stateOpenNodes.
            StringBuffer htmlSource = DashBrdListHelper.outputHTML(root, new StringBuffer(""), DashBrdListHelper.FIRST,0,jsFunctions,stateOpenNodes,state);
            // NODE_COUNT now holds the highest entry number, which createJSNavigInfo turns into
            // the entry count.
            htmlSource.append(DashBrdListHelper.createJSNavigInfo(jsFunctions,stateOpenNodes,((Integer)nodeMap.get(NODE_COUNT)).intValue()));
            
            oMap.put(DASHBOARD_TREE, htmlSource.toString());
            return oMap;
        }
    }
    
    static void removeDashboardTree(HttpSession session)
    {
    }

    /**
     * Builds the whole tree. An unlabelled root has dashboard children, each dashboard has chart
     * children, and each chart has associated-dashboard and report children; associated dashboards
     * are expanded recursively with the same structure.
     */
    public static DefaultMutableTreeNode getTreeRoot(Connection conn, String userid, String applet_tree_yes_no)
    {
        DefaultMutableTreeNode top = new DefaultMutableTreeNode();
        PreparedStatement statement = null;
        ResultSet rSet = null;
        
        // Sorting by creation date and position fixes the order of dashboards, charts and
        // drill-downs in the tree, since every later step keeps first-seen row order.
        String dashQuery = "select * from si_user_pres_drilldowns_v where user_id = '"+ userid +"' "+
        " and tree_display = 1" +
        " order by creation_date, PRESENTATION_POSITION, dashboard_id, presentation_id, drilldown_object_id " ;
        
        Logger.debug(CLASS_ID, "dash tree query:"+ dashQuery, null);
        
        ArrayList allDetails = new ArrayList();
        try {
            statement = SQLHelper.prepareStatement(conn, dashQuery);
            // A null statement leaves allDetails empty, and the root then gets no children.
            if(statement!=null)
            {
            	Logger.debug(CLASS_ID, "statement for dash obtained...", null);
            	rSet = SQLHelper.executeQuery(conn, statement);
            	while(rSet.next())
            	{
            		// Columns 2 to 9 of the view map in order to dashboard id, tree display flag,
            		// dashboard name, presentation id and name, drill-down type, drill-down id and
            		// drill-down name. Column 1 is not read.
            		DashBrdsInfo dashBrdsInfo = new DashBrdsInfo(rSet.getInt(2), 
            				rSet.getInt(3), 
            				rSet.getString(4), 
            				rSet.getInt(5), 
            				rSet.getString(6), 
            				rSet.getString(7), 
            				rSet.getInt(8), 
            				rSet.getString(9));
            		allDetails.add(dashBrdsInfo);
            	}
            	SQLHelper.closeResultSet(rSet);
            	SQLHelper.closeStatement(statement);
            	Logger.debug(CLASS_ID, "statement for dash closed...", null);
            }
        }
        catch(SQLException se)
        {
        	Logger.error(CLASS_ID, "SQL Exception:"+se.getMessage(), null);
        }
        catch(Exception e)
        {
        	Logger.error(CLASS_ID, "Exception:"+e.getMessage(), null);
        }
        finally
        {
			try {
				SQLHelper.closeResultSet(rSet);
				SQLHelper.closeStatement(statement);
			} catch (Exception e) {
				Logger.error(CLASS_ID, "Exception: in finally:"+e.getMessage(), null);
			}

	    }
        
        Logger.debug(CLASS_ID, "all details size:"+allDetails.size(), null);

	    // Yields one map per distinct dashboard id, in first-seen row order.
	    ArrayList dashBoardsDetails = getDashDetails(conn, allDetails, applet_tree_yes_no);
	    Logger.debug(CLASS_ID, "dash details size:"+dashBoardsDetails.size(), null);
	    for (int i = 0 ; i < dashBoardsDetails.size(); i++)
	    {
	    	
	        HashMap dashInfoMap = (HashMap) dashBoardsDetails.get(i);
	        DefaultMutableTreeNode dashNode = new DefaultMutableTreeNode(dashInfoMap);
	        ArrayList pathToDash = new ArrayList();
	        // This reads the dashboard id that getDashDetails stored under the same key string.
	        // The path starts with it, so an associated dashboard that points back to it is not
	        // expanded again.
	        pathToDash.add( (Integer) dashInfoMap.get(DASHBOARD_FILL));
	        ArrayList chartNodes = addChartStructure(conn, allDetails, ((Integer)dashInfoMap.get(DASHBOARD_FILL)).intValue(), pathToDash, applet_tree_yes_no);
	        for(int k = 0; k < chartNodes.size(); k++)
	        {
	        	dashNode.add((DefaultMutableTreeNode)chartNodes.get(k));	
	        }
	        
	        top.add(dashNode);
	    }
	            
	    return top;
	}

    /**
     * Returns one chart node per chart of dashBrdId, each holding its associated-dashboard nodes
     * and then its report nodes. pathTillNow lists the dashboard ids from the top dashboard down
     * to this one. Example: A's chart links to B and B's chart links to A; with path [A], B is
     * expanded with path [A, B], and the A found under B is added as a leaf because A is already
     * on the path.
     */
    static ArrayList addChartStructure(Connection conn, ArrayList allDetails, int dashBrdId, ArrayList pathTillNow, String applet_tree_yes_no)
    {
        ArrayList chartDetTable = getChartDetails(allDetails, dashBrdId);
        //the path already present upto now has to be appended to each chart to get the full path
        ArrayList chartPathTable = new ArrayList ();
        
        for(int c = 0; c < chartDetTable.size(); c++)
        {
            // Each chart gets its own copy of the path, and each drill-down clones that copy again
            // below, so ids added in one branch are not seen by its siblings.
            chartPathTable.add(((ArrayList) pathTillNow.clone()));
            
        }
        ArrayList lnodes = new ArrayList();
        
        for(int c = 0; c < chartDetTable.size(); c++)
        {
            HashMap chartDetails = (HashMap) chartDetTable.get(c);
            DefaultMutableTreeNode chartNode = new DefaultMutableTreeNode(chartDetails); 
            
            ArrayList drillDownNodes = new ArrayList();
            
            // Associated dashboards are added before reports, and labelNodes and outputHTML keep
            // this child order.
            drillDownNodes.addAll(addAssocDashNodes(conn, allDetails, dashBrdId, ((Integer)chartDetails.get(CHART_ID)).intValue(), applet_tree_yes_no) );
            
            drillDownNodes.addAll(addReportNodes(allDetails, dashBrdId, ((Integer)chartDetails.get(CHART_ID)).intValue()));
            ArrayList drillDownPathTable = new ArrayList();
            
            for(int k = 0; k < drillDownNodes.size(); k++)
            {
            	drillDownPathTable.add(((ArrayList) chartPathTable.get(c)).clone());
            }
            
            for(int k = 0; k < drillDownNodes.size(); k++)
            {
                
                ArrayList pathTable = (ArrayList) drillDownPathTable.get(k);
                
                DefaultMutableTreeNode drillDownNode = (DefaultMutableTreeNode) drillDownNodes.get(k);

                HashMap nodeInfoSlot = (HashMap) drillDownNode.getUserObject();
                
                //check for recursion: a dashboard already on the path is not expanded again
                if(((Integer)nodeInfoSlot.get(ID)).intValue() == ASSOC_DASH)
                {
                    int assDashId = ((Integer)nodeInfoSlot.get(DASH_ID)).intValue();
                    // Only ids not yet on this branch's path are expanded, which keeps the
                    // recursion finite when dashboards link to each other in a cycle.
                    if(!pathTable.contains(new Integer(assDashId)))
                    {
                    	pathTable.add(new Integer(assDashId));
                        ArrayList assDashNodes = addChartStructure(conn, allDetails, assDashId, pathTable, applet_tree_yes_no);
                        for(int m = 0; m < assDashNodes.size(); m++)
                        {
                            drillDownNode.add((DefaultMutableTreeNode)assDashNodes.get(m));
                        }
                    }
                }
                chartNode.add(drillDownNode);
                
            }
            lnodes.add(chartNode);
        }
        return lnodes;
    }

    /**
     * Wraps each report map of the given dashboard and chart in a node; report nodes never get
     * children.
     */
    static ArrayList addReportNodes(ArrayList allDetails, int dashId, int chartId)
    {   
        ArrayList reports = getReportDetails(allDetails, dashId, chartId);
        ArrayList drillDownNodes = new ArrayList();
        for(int k = 0; k < reports.size(); k++)
        {
            HashMap info = (HashMap) reports.get(k);
            DefaultMutableTreeNode drillDownNode = new DefaultMutableTreeNode(info);
            drillDownNodes.add(drillDownNode);
        }
        return drillDownNodes;
    }
    
    /**
     * Wraps each associated-dashboard map in a node, under which addChartStructure may then attach
     * that dashboard's charts.
     */
    static ArrayList addAssocDashNodes(Connection conn, ArrayList allDetails, int dashId, int chartId, String applet_yes_no)
    {   
        ArrayList assocDashs = getAssocDashDetails(conn, allDetails, dashId, chartId, applet_yes_no);
        ArrayList drillDownNodes = new ArrayList();
        for(int k = 0; k < assocDashs.size(); k++)
        {
            HashMap info = (HashMap) assocDashs.get(k);
            DefaultMutableTreeNode drillDownNode = new DefaultMutableTreeNode(info);
            drillDownNodes.add(drillDownNode);
        }
        return drillDownNodes;
    }
    
    /**
     * Turns the rows into one map per distinct dashboard id, using the name from that id's first
     * row.
     */
    static ArrayList getDashDetails(Connection conn, ArrayList allDetails, String applet_tree_yes_no)
    {
        ArrayList dashDetails = new ArrayList();
        ArrayList dashIdTable = new ArrayList();
        for(int i = 0; i < allDetails.size(); i++)
        {
            DashBrdsInfo info = (DashBrdsInfo) allDetails.get(i);
            if(! dashIdTable.contains(new Integer(info.dashId)))
            {
                HashMap map = new HashMap();
                map.put(DASH_ID, new Integer(info.dashId));
                map.put(ENTRY_NAME, Dashboardutil.formatParamNames(info.dashName));
                map.put(ID, new Integer(DASH));
                String link = "";
                
                // isPopupNeeded selects the link form. In JavaScript-tree mode it sets the third
                // showDB argument to 1 or 0; in applet mode it chooses a showPopup call or a plain
                // Dashboardview URL. Math.random() makes each generated link text different.
                if(Dashboarddetails.isPopupNeeded(conn, info.dashId, -1, -1))
                {
                	if(applet_tree_yes_no==null || !applet_tree_yes_no.equalsIgnoreCase("yes"))
                		link = "showDB(" + info.dashId + ","+String.valueOf(Math.random()) +",1)";
                	else
                		link = "javascript:showPopup('Dashboardstart?dashboardid=" + info.dashId + "&return=edit&random=" + Math.random() + "'"+ ",'instance" + info.dashId +"','Selectwindow'" + ",'1','1'" + ",'yes','1','0','yes','yes')";
                }
                else
                {
                	if(applet_tree_yes_no==null || !applet_tree_yes_no.equalsIgnoreCase("yes"))
                    	link = "showDB(" + info.dashId + ","+String.valueOf(Math.random()) +",0)";
                    else
                		link = "Dashboardview?dashboardid=" + info.dashId + "&random=" + Math.random() ;
                }
                map.put(LINK, link);
                dashDetails.add(map); 
                dashIdTable.add(new Integer(info.dashId));
            }
        }
        return dashDetails;
    }

    /**
     * Returns chart maps for dashId in first-seen row order, one per presentation id. A
     * presentation id is marked as seen on its first row whatever its dashboard, so it yields a
     * chart here only if that first row belongs to dashId.
     */
    static ArrayList getChartDetails(ArrayList allDetails, int dashId)
    {
        ArrayList chartDetails = new ArrayList();
        ArrayList chartIds = new ArrayList();
        for(int k = 0; k < allDetails.size(); k++)
        {
            DashBrdsInfo info = (DashBrdsInfo) allDetails.get(k);
            if(! chartIds.contains(new Integer(info.presentationId)))
            {
                HashMap map = new HashMap();
                if(info.dashId == dashId)
                {
	                map.put(CHART_ID, new Integer(info.presentationId));
	                map.put(ENTRY_NAME, Dashboardutil.formatParamNames(info.presentationName));
	                map.put(ID, new Integer(CHART));
	                map.put(LINK, "");
	                chartDetails.add(map);
                }
                chartIds.add(new Integer(info.presentationId));
            }
        }
        return chartDetails;
    }

    /**
     * Collects every row for this dashboard and chart whose drill-down type is 'Report' and whose
     * drill-down id is non-zero; duplicate rows are not merged.
     */
    static ArrayList getReportDetails(ArrayList allDetails, int dashId, int chartId)
    {
        ArrayList reports = new ArrayList();
        for(int k = 0; k < allDetails.size(); k++)
        {
            DashBrdsInfo info = (DashBrdsInfo) allDetails.get(k);
            HashMap map = new HashMap();
            // Rows with drill-down id 0 are excluded first, so their type string is never
            // compared.
            if((info.drillDownId != 0 ) && (info.dashId == dashId) && (info.presentationId == chartId) && (info.drillDownType.equals("Report")))
            {
                map.put(REPORT_ID, new Integer(info.drillDownId));
                map.put(CHART_ID, new Integer(info.presentationId));
                map.put(ENTRY_NAME, info.drillDownName);
                map.put(ID, new Integer(REPORT));
                map.put(LINK, "");
                reports.add(map);
            }
        }
        return reports;
    }

    /**
     * Applies the same filter as getReportDetails for the type 'Dashboard'. The target dashboard
     * id goes under DASH_ID, which addChartStructure uses for the path check and the recursion.
     */
    static ArrayList getAssocDashDetails(Connection conn, ArrayList allDetails, int dashId, int chartId, String applet_tree_yes_no)
    {
        ArrayList assocDash = new ArrayList();
        
        for(int k = 0; k < allDetails.size(); k++)
        {
            DashBrdsInfo info = (DashBrdsInfo) allDetails.get(k);
            HashMap map = new HashMap();
            if((info.drillDownId != 0 ) && (info.dashId == dashId) && (info.presentationId == chartId) && (info.drillDownType.equals("Dashboard")))
            {
                map.put(DASH_ID, new Integer(info.drillDownId));
                map.put(ENTRY_NAME, Dashboardutil.formatParamNames(info.drillDownName));
                map.put(ID, new Integer(ASSOC_DASH));
                map.put(CHART_ID, new Integer(info.presentationId));
                // The map is listed before LINK is set, and the later put still reaches the listed
                // map because the same object is referenced.
                assocDash.add(map);
                String link="";
                // The link is chosen by the same rules as in getDashDetails, using the target
                // dashboard id.
                if(Dashboarddetails.isPopupNeeded(conn, info.drillDownId, -1, -1))
                {
                	if(applet_tree_yes_no==null || !applet_tree_yes_no.equalsIgnoreCase("yes"))
                		link = "showDB(" + info.drillDownId + ","+String.valueOf(Math.random()) +",1)";
                	else
                		link = "javascript:showPopup('Dashboardstart?dashboardid=" + info.drillDownId + "&return=edit&random=" + Math.random() + "'"+ ",'instance" + info.dashId +"','Selectwindow'" + ",'1','1'" + ",'yes','1','0','yes','yes')";
                }
                else
                {
                	if(applet_tree_yes_no==null || !applet_tree_yes_no.equalsIgnoreCase("yes"))
                		link = "showDB(" + info.drillDownId + ","+String.valueOf(Math.random()) +",0)";
                	else
                		link = "Dashboardview?dashboardid=" + info.drillDownId + "&random=" + Math.random() ;
                }
                map.put(LINK, link);
            }
        }
        return assocDash;
    }

    /**
     * One row of the drill-down view as read by getTreeRoot. The fields are package-visible and
     * are read directly by the detail builders.
     */
    static class DashBrdsInfo
    {      
        int dashId;
        int treeDisplay;
        String dashName;
        int presentationId;
        String presentationName;
        String drillDownType;
        int drillDownId;
        String drillDownName;
        
        DashBrdsInfo(int dashId, int treeDisplay, String dashName, int presentationId, String presentationName, String drillDownType, int drillDownId, String drillDownName)
        {
            this.dashId = dashId;
            this.treeDisplay = treeDisplay;
            this.dashName = dashName;
            this.presentationId = presentationId;
            this.presentationName = presentationName;
            this.drillDownType = drillDownType;
            this.drillDownId = drillDownId;
            this.drillDownName = drillDownName;
        }
        
    }
    
    
    /**
     * Logs the node's dashboard id and the dashboard id of each map on its path from the root,
     * skipping the root's null user object. It returns false for every node.
     */
    static boolean isNodeSelfParent(DefaultMutableTreeNode node)
    {
        Object[] path = node.getUserObjectPath();
        int nodeDashId = DashBrdListHelper.getItemIntValue(node, DASH_ID, 0);
        Logger.debug(CLASS_ID, "->assoc dash id:"+nodeDashId, null);
        for(int i = 0; i < path.length;  i++)
        {
            if(path[i] != null)
            {
                HashMap hmap = (HashMap)path[i];
                if (hmap.get(DASH_ID)!= null)
                {
                	Logger.debug(CLASS_ID, "item id:"+((Integer)hmap.get(DASH_ID)).intValue(), null);
                }
            }
        }
        return false;
    }

    /**
     * Logs the entry number, name and type of each child, then recurses into each child, so the
     * output shows one sibling group at a time in depth-first order.
     */
    static void debugNodes(DefaultMutableTreeNode node)
    {
        Enumeration children = node.children();
        while(children.hasMoreElements ())
        {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
            HashMap nodeInfoSlot = (HashMap) childNode.getUserObject();
            int id = Integer.parseInt(String.valueOf( nodeInfoSlot.get(ID)));
            Logger.debug(CLASS_ID, "id,name,type: " +  nodeInfoSlot.get(ENTRY_NUM)+ ", "+  nodeInfoSlot.get(ENTRY_NAME) + ", " +nodeInfoSlot.get(ID), null);
            Logger.debug(CLASS_ID, "\n",null);
        }
        
        Logger.debug(CLASS_ID, "\n", null);
        
        Enumeration children2 = node.children();
        int j = 0;
        while(children2.hasMoreElements())
        {
            debugNodes((DefaultMutableTreeNode)children2.nextElement());
        }
    }
    
    
    
    /**
     * Walks the tree depth first. It gives each node below the root a LABEL built from its child
     * indexes and a pre-order ENTRY_NUM starting at 1, and appends one '^'-terminated token per
     * node to entryList. Example: a root with dashboard 5 holding chart 7, which holds report 9,
     * gives labels '0', '00' and '000', entry numbers 1, 2 and 3, and the list 'R^|D5^c7^r9^', so
     * token k belongs to entry k.
     */
    static void labelNodes(DefaultMutableTreeNode node, String labelSoFar, HashMap intr, StringBuffer entryList)
    {
        Enumeration children = node.children();    
        int i = 0;
        
        //these signify new paths are to be started
        if(node.isRoot())
        {
            // Only the root writes 'R', which gives entry 0 its token.
            entryList.append("R^");
        }
        
        while(children.hasMoreElements ())
        {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
            HashMap nodeInfoSlot = (HashMap) childNode.getUserObject();
            // Indexes are concatenated without separators, so the second child of the first
            // dashboard gets '01'.
            String label = labelSoFar  + "" + Integer.toString(i) + "";
            nodeInfoSlot.put(LABEL, label);
            
            // The net effect is NODE_COUNT + 1: n is incremented once, m takes that value, and the
            // second increment of n is discarded.
            int n = ((Integer)intr.get(NODE_COUNT)).intValue();
            n++;
            int m = n++;
            intr.put(NODE_COUNT, new Integer(m)); 
            nodeInfoSlot.put(ENTRY_NUM, new Integer(m)); 
            
            //make entry of dashboard and report
            int type = DashBrdListHelper.getItemIntValue(childNode, ID, -1);
            // Top-level dashboards are written as '|D' plus the id and associated dashboards as
            // 'd', so the same id in the two roles gives different tokens. A type outside the four
            // codes appends no token.
            if(type == DASH)
            {
                entryList.append( "|D" + DashBrdListHelper.getItemIntValue(childNode, DASH_ID, 0) + "^");
            }
            else if (type == CHART)
            {
                entryList.append("c" + DashBrdListHelper.getItemIntValue(childNode, CHART_ID, 0) + "^");
            }
            else if(type == REPORT)
            {
                entryList.append("r" + DashBrdListHelper.getItemIntValue(childNode, REPORT_ID, 0) + "^");
            }
            else if(type == ASSOC_DASH)
            {
                entryList.append("d" + DashBrdListHelper.getItemIntValue(childNode, DASH_ID, 0) + "^");
            }
            
            // Recursing before i++ and before the next sibling is what makes the numbering
            // pre-order.
            labelNodes( childNode, label, intr, entryList);
            i++;
        }
    }

    /**
     * Reads imagesPath + 'res.html' line by line and adds '\n' after each line; imagesPath must
     * end with a separator because none is inserted. On any error it logs and returns what was
     * read so far, possibly nothing.
     */
    static StringBuffer readHTML(String imagesPath)
    {   
        StringBuffer htmlStr = new StringBuffer();
        String jsBasedTree = "";
        try
        {
            BufferedReader bReader = new BufferedReader( new FileReader( new StringBuffer().append(imagesPath).append("res.html").toString() ) );
            String line = "";
            
            while( (line = bReader.readLine()) != null)
            {
                htmlStr.append(new StringBuffer().append(line).append("\n").toString());
            }
            bReader.close();
        }
        catch(Exception e)
        {
			Logger.error(CLASS_ID, new StringBuffer().append("exception reading...").append(e).toString(), null);		
        }
        
        return htmlStr;
       
    }
    
    
    /**
     * Writes htmlStr to fileToStore inside a fixed absolute directory, replacing any existing
     * file; failures are only logged.
     */
    static void WriteJSOutputToFile(String htmlStr, String fileToStore)
    {
        PrintWriter out;
        try {
            out = new PrintWriter(new BufferedWriter(
                    new FileWriter( new StringBuffer().append("C:\\Systemi\\SYSTEMi\\src\\Java\\com\\metricstream\\systemi\\client\\servlet\\servant\\").append(fileToStore).toString() )));
            out.write(htmlStr);
            out.close();
        } catch (Exception e) {
            Logger.error(CLASS_ID, new StringBuffer().append("exception writing...").append(e).toString(), null);
        }
    }
    
    
    /**
     * Renders root and its descendants as one table per node and returns the HTML. preceeding
     * holds the indent images inherited from ancestors, and type is the node's position among its
     * siblings. m is greater than 0 in every call except the first, so m == 0 marks the tree root.
     * As side effects it appends this node's clickOnNode function to stringBuf and, for open
     * nodes, its children's registrations to jsDataStructures.
     */
    public static StringBuffer outputHTML(DefaultMutableTreeNode root, StringBuffer preceeding, int type, int m, StringBuffer stringBuf, StringBuffer jsDataStructures, String state)
    {
        StringBuffer htmlStr = new StringBuffer();
        Enumeration children = root.children();
        StringBuffer newPrecedingStr = new StringBuffer(preceeding.toString());
        
        if(m > 0)
        {
            // Reports become item tables, while dashboards, charts and associated dashboards
            // become folder tables; when no ID is stored, the DASH default applies.
            int tp = DashBrdListHelper.getItemIntValue(root, ID, DASH);
            if(tp != REPORT)
			{
				htmlStr.append(getFolderHTML(root, new StringBuffer().append(newPrecedingStr.toString()).append(DashBrdListHelper.getLeftSide(root,type)).toString()));
			}
			else
			{
				htmlStr.append(getItemHTML(root, new StringBuffer().append(newPrecedingStr.toString()).append(DashBrdListHelper.getLeftSide(root,type)).toString()));
			}

            // Children of a node with a sibling below it get a vertical line in this column to
            // continue that sibling branch, and children of a LAST node get a blank space image
            // instead.
            if(type == FIRST || type == NOT_LAST)newPrecedingStr.append(new StringBuffer().append("<img src='").append(LINE_IMG).append("' width=17 height=16>").toString());
            else newPrecedingStr.append(new StringBuffer().append("<img src='").append(SPACE_IMG).append("' width=17 height=16>").toString());
        }
        else
        {
            // The root gets no indent and no connector, and newPrecedingStr stays as passed in,
            // which is empty when called from doTreeVersion.
            htmlStr.append(getFolderHTML(root, ""));
        }
        String indexStr = "";
        while(children.hasMoreElements ())
        {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
            m++;
            // The last child is tested first, so an only child is LAST, never FIRST.
            if(!children.hasMoreElements ())
            {
                htmlStr.append(outputHTML(childNode, newPrecedingStr, LAST, m, stringBuf, jsDataStructures, state));
            }
            else
            {
                if(root.getIndex(childNode) == 0)
                {
                    htmlStr.append(outputHTML(childNode, newPrecedingStr, FIRST, m, stringBuf, jsDataStructures, state));
                }
                else
                {
                    htmlStr.append(outputHTML(childNode, newPrecedingStr, NOT_LAST, m, stringBuf, jsDataStructures, state));
                }
            }
            int tp = DashBrdListHelper.getItemIntValue(childNode, ID, DASH);
            // Report children are registered here instead of in entryString, using the item table
            // and itemIcon image instead of folder elements.
            if(tp == REPORT)
            {
                Integer entryNum = new Integer(getItemIntValue(childNode, ENTRY_NUM, 0));
                indexStr = new StringBuffer().append(indexStr).append(new StringBuffer().append("if(indexOfEntries[").append(entryNum).append("] == null)\n").toString()).toString();
                indexStr = new StringBuffer().append(indexStr).append(new StringBuffer().append("indexOfEntries[").append(entryNum).append("] = new node(").append(entryNum).append(",item").append(entryNum).append(",'0',0,null,itemIcon").append(entryNum).append(",").append(REPORT).append(")\n").toString()).toString();
            }
        }
        // Appended after the children, so descendants' functions come before this node's function
        // in the script.
        stringBuf.append(createJSFunction(root, indexStr));
        Integer entryNum = new Integer(getItemIntValue(root, ENTRY_NUM, 0));    
            
        // Only the root (entry 0) is registered unconditionally, so indexOfEntries[0] is set
        // inside initStateOpenNodes.
        if(entryNum.intValue() == 0)
        {
            jsDataStructures.append(new StringBuffer().append("indexOfEntries[").append(entryNum).append("] = new node(").append(entryNum).append(",folder").append(entryNum).append(",'").append(getChildStr(root)).append("',0,null,null,null)\n").toString());
        }
        
        // For a node marked open in the state, its children's registrations are also written to
        // jsDataStructures, which createJSNavigInfo places inside initStateOpenNodes.
        if(isNodeOpen(entryNum.intValue(), state))
        {
        	jsDataStructures.append(entryString(root));
        	jsDataStructures.append(indexStr);
        }

        return htmlStr;
    }
    
    /**
     * Returns the connector for one node: an image named nodeIconN inside an anchor that calls
     * clickOnNodeN when the node has children, or inside an empty anchor otherwise. Nodes with
     * children get a plus image and leaves a line image, each in a not-last variant for FIRST or
     * NOT_LAST and a last variant for LAST.
     */
    public static String getLeftSide(DefaultMutableTreeNode node, int typ)
    {
        String leftSideStr = "";
        
        int entryNum = DashBrdListHelper.getItemIntValue(node, ENTRY_NUM, 0);
        
        if(node.getChildCount() > 0)
            leftSideStr = new StringBuffer().append(leftSideStr).append("<a href='javascript:clickOnNode").append(entryNum).append("()'>").toString();
        else
            leftSideStr = new StringBuffer().append(leftSideStr).append("<a>").toString();
            
        if(typ == FIRST || typ == NOT_LAST)
        {
            if(node.getChildCount() == 0)
            {
                leftSideStr = new StringBuffer().append(leftSideStr).append("<img name='nodeIcon").append(entryNum).append("' src='").append(LINE_NOTLAST_IMG).append("' width=17 height=16 border=0></a>").toString();
            }
            else
            {
                leftSideStr = new StringBuffer().append(leftSideStr).append("<img name='nodeIcon").append(entryNum).append("' src='").append(PLUS_NOTLAST_IMG).append("' width=17 height=16 border=0></a>").toString();
            }    
        }
        else
        {
            if(node.getChildCount() == 0)
            {
                leftSideStr = new StringBuffer().append(leftSideStr).append("<img name='nodeIcon").append(entryNum).append("' src='").append(LINE_LAST_IMG).append("' width=17 height=16 border=0></a>").toString();
            }
            else
            {
                leftSideStr = new StringBuffer().append(leftSideStr).append("<img name='nodeIcon").append(entryNum).append("' src='").append(PLUS_LAST_IMG).append("' width=17 height=16 border=0></a>").toString();
            }    
        }
        return leftSideStr;
        
    }
    
    

    /**
     * Builds the table with id folderN for a non-report node; every table except the root's (entry
     * 0) starts hidden with display:none. The root's icon links to DASH_NAVIG and other icons call
     * clickOnNodeN. Chart names are plain text, while other names link to 'javascript:' plus the
     * node's LINK.
     */
    public static String getFolderHTML(DefaultMutableTreeNode node, String preceeding)
    {
        String tableTag = "";
        int entryNum = getItemIntValue(node,ENTRY_NUM, 0);
        int typ = getItemIntValue(node, ID, -1);
        String link = getItemStringValue(node, LINK, "");
        // Names are HTML-escaped before they are placed in the markup.
        String entryName = escapeHtml(getItemStringValue(node, ENTRY_NAME, ""));
	
		if(entryNum != 0)
			tableTag = new StringBuffer().append(tableTag).append("<table id = 'folder").append(entryNum).append("' style='position:block;display:none;'").toString();
		else
			tableTag = new StringBuffer().append(tableTag).append("<table id = 'folder").append(entryNum).append("' style='position:block;'").toString();
			  
		tableTag = new StringBuffer().append(tableTag).append(" border=0 cellspacing=0 cellpadding=0>").toString();
		
		if(entryNum != 0)
			tableTag = new StringBuffer().append(tableTag).append("<tr><td>").toString();
		else
			tableTag = new StringBuffer().append(tableTag).append("<tr align=right><td>").toString();
				
		tableTag = new StringBuffer().append(tableTag).append(preceeding).toString();
		
		if(entryNum != 0)
			tableTag = new StringBuffer().append(tableTag).append("<a href = 'javascript:clickOnNode").append(entryNum).append("()'>").toString();
		else
			tableTag = new StringBuffer().append(tableTag).append("<a href = \"").append(DASH_NAVIG).append("\">").toString();
			  
		tableTag = new StringBuffer().append(tableTag).append("<img name='folderIcon").append(entryNum).append("' ").toString();
		
        // isRoot is checked before the type because the root has no map, and its type default of
        // -1 would otherwise select the dashboard icon.
        if(node.isRoot())
        {
            tableTag = new StringBuffer().append(tableTag).append("src='").append(ROOT_IMG).append("' border=0 alt='My Dashboards'>").toString();
        }
        else if(typ != CHART)
        {
            tableTag = new StringBuffer().append(tableTag).append("src='").append(DASHBRD_IMG).append("' border=0 alt='Dashboard'>").toString();
        }
        else
        {
            tableTag = new StringBuffer().append(tableTag).append("src='").append(CHART_IMG).append("' border=0 alt='Chart'>").toString();
        }	   
		
        tableTag = new StringBuffer().append(tableTag).append("</td><td valign=middle nowrap>").toString();
        
        if(typ != CHART)
        	tableTag = new StringBuffer().append(tableTag).append("<a href='javascript:").append(link).append("'>").append(entryName).append("</a>").toString();
        else
        	tableTag = new StringBuffer().append(tableTag).append("").append(entryName).toString();
        
        tableTag = new StringBuffer().append(tableTag).append("</td>").toString();
        tableTag = new StringBuffer().append(tableTag).append("</table>").toString();
        
		return tableTag;
    }
    
    
    /**
     * Builds the hidden table for a report leaf: id itemN, an image with id itemIconN that the
     * report registration in outputHTML refers to, and the escaped name without a link.
     */
    public static String getItemHTML(DefaultMutableTreeNode node,String preceeding)
    {
        String tableTag = "";
        int entryNum = getItemIntValue(node, ENTRY_NUM, 0);
		String itemName = escapeHtml(getItemStringValue(node, ENTRY_NAME,""));
        
		tableTag = new StringBuffer().append(tableTag).append("<table id='item").append(entryNum).append("' style='position:block;display:none;' ").toString();			 
		tableTag =  new StringBuffer().append(tableTag).append(" border=0 cellspacing=0 cellpadding=0>").toString();			 
		
		tableTag = new StringBuffer().append(tableTag).append("<tr><td>").toString();			 
		tableTag =  new StringBuffer().append(tableTag).append(preceeding).toString();
		tableTag =  new StringBuffer().append(tableTag).append("<img id='itemIcon").append(entryNum).append("' ").toString();		 
		tableTag =  new StringBuffer().append(tableTag).append("src='").append(REPORT_IMG).append("' border=0 alt='Report'>").toString();
		tableTag = new StringBuffer().append(tableTag).append("</td><td valign=middle nowrap>").toString();
		tableTag =  new StringBuffer().append(tableTag).append(itemName).toString();
		tableTag = new StringBuffer().append(tableTag).append("</table>").toString();
        
        return tableTag;
    }
    
    /**
     * Replaces the five HTML-special characters with entities; for example, 'R&D <Q1>' becomes
     * 'R&amp;D &lt;Q1&gt;'. text must not be null, and the callers pass getItemStringValue
     * results, which fall back to an empty string.
     */
    private static String escapeHtml(String text)
    {
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Returns the Integer stored under param in the node's map, or def when the node has no map
     * (the root) or the key is absent. A stored value of another type throws ClassCastException.
     * Each fallback is logged at debug level.
     */
    public static int getItemIntValue(DefaultMutableTreeNode node, String param, int def)
    {
		HashMap nodeInfoSlot = (HashMap) node.getUserObject();
		if ((nodeInfoSlot != null) &&(nodeInfoSlot.get(param) != null))
		{
			return ((Integer)nodeInfoSlot.get(param)).intValue();
		}
		Logger.debug(CLASS_ID, new StringBuffer().append("item value ").append(def).append(" returned for ").append(param).toString(), null);
		return def;
	
    }

    /**
     * Performs the same lookup but returns toString() of the stored value, so Integer values come
     * back as decimal text.
     */
    public static String getItemStringValue(DefaultMutableTreeNode node, String param, String def)
    {
		HashMap nodeInfoSlot = (HashMap) node.getUserObject();
		if ((nodeInfoSlot != null) &&(nodeInfoSlot.get(param) != null))
		{
			return nodeInfoSlot.get(param).toString();
		}
		Logger.debug(CLASS_ID, new StringBuffer().append("item value ").append(def).append(" returned for ").append(param).toString(), null);
		return def;
	
    }

    
    /**
     * state holds one character per entry number, and a node is open only when its character is
     * '1'. Example: with '101', entries 0 and 2 are open, entry 1 is closed, and entry 3, past the
     * end of the string, is closed. Empty state and out-of-range indexes give false.
     */
    public static boolean isNodeOpen(int entryNum, String state)
    {
    	if(state.equals(""))return false;
    	try
    	{
            if(state.charAt(entryNum) == '1')
            {
            	return true;
            }
            return false;
    	}
    	catch(StringIndexOutOfBoundsException e)
    	{
    		return false;
    	}
    	
    }



    /**
     * Emits function clickOnNodeN, which registers this node's children in indexOfEntries and then
     * calls the page's clickOnNode(N). For the root it first registers entry 0 itself. Child
     * registrations are guarded by '== null' checks, so repeated clicks do not recreate them.
     */
    public static String createJSFunction(DefaultMutableTreeNode node, String indexStr) 
	{
		String clickLink = "";
		int entryNum = DashBrdListHelper.getItemIntValue(node, ENTRY_NUM, 0);
		clickLink = clickLink + "function clickOnNode" + entryNum +  "() {\n";
		
		if(entryNum == 0)
		{
			clickLink = new StringBuffer().append(clickLink).append("indexOfEntries[").append(entryNum).append("] = new node(").append(entryNum).append(",folder").append(entryNum).append(",'").append(getChildStr(node)).append("',0,null,null,null)\n").toString();
		}

		clickLink = clickLink + entryString(node);
		
        clickLink = clickLink + indexStr;
        
		clickLink = clickLink + "clickOnNode(" + entryNum + ")\n";
		clickLink = clickLink + "}\n";
		
		return clickLink;
	}

    /**
     * Emits a guarded indexOfEntries registration for each non-report child. Each one passes the
     * child's entry number, folder table, child list from getChildStr, node and folder icon names,
     * and type code. Report children are skipped here because outputHTML builds their lines.
     */
    public static String entryString(DefaultMutableTreeNode node)
    {
        String entryStr = "";
        Enumeration children = node.children();
        while(children.hasMoreElements())
        {
        	DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement(); 
        	int tp = DashBrdListHelper.getItemIntValue(childNode, ID, -1);
        	if(tp != REPORT)
        	{
				int entryNum = getItemIntValue(childNode,ENTRY_NUM, 0);
				entryStr = new StringBuffer().append(entryStr).append(new StringBuffer().append("if(indexOfEntries[").append(entryNum).append("] == null)\n").toString()).toString();
				entryStr = new StringBuffer().append(entryStr).append(new StringBuffer().append("indexOfEntries[").append(entryNum).append("] = new node(").append(entryNum).append(",folder").append(entryNum).append(",'").append(getChildStr(childNode)).append("',0,nodeIcon").append(entryNum).append(",folderIcon").append(entryNum).append(",").append(tp).append(")\n").toString()).toString();
        	}
        }
        return entryStr;
        
    }

    /**
     * Joins the entry numbers of the node's children with '|', for example '3|4|7'; a leaf yields
     * '0'.
     */
    public static String getChildStr(DefaultMutableTreeNode node)
    {
        String childStr = "";
        Enumeration children = node.children();
        while(children.hasMoreElements())
        {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)children.nextElement();
            int entryNum = getItemIntValue(childNode, ENTRY_NUM, 0);
            childStr= new StringBuffer().append(childStr).append(entryNum).toString();
            if(children.hasMoreElements())
                childStr= new StringBuffer().append(childStr).append("|").toString();
        }
        // Comparing by reference works here because childStr still holds the initial literal only
        // when the loop never ran; any child replaces it with a newly built string.
        if(childStr =="")
        {
        	childStr = "0";
        }
        return childStr;
    }


    /**
     * Wraps the collected open-node registrations in function initStateOpenNodes; an empty buffer
     * gives an empty function body.
     */
    public static String createStateEntriesFunc(StringBuffer stateOpenNodes) 
    {   
      String s =  new StringBuffer().toString();
      
      s= new StringBuffer().append(s).append("function initStateOpenNodes() { \n").toString();
      
      s= new StringBuffer().append(s).append(stateOpenNodes.toString()).toString();
      s= new StringBuffer().append(s).append("}\n").toString();
      return s;
    }

    
    /**
     * Assembles the script block with all clickOnNode functions, initStateOpenNodes and nEntries.
     * nEntries is the highest entry number plus one, to count the root's entry 0, so a tree of
     * five nodes gets 6.
     */
    public static String createJSNavigInfo(StringBuffer jsFunctions, StringBuffer stateOpenNodes, int tNodeCount)
    {
        StringBuffer s = new StringBuffer("");
        s.append("\n<script language=\"javascript\">\n");
        s.append(jsFunctions.toString());
        s.append(createStateEntriesFunc(stateOpenNodes));
        s.append("var nEntries = " + (tNodeCount+1));
        s.append("\n</script>\n");
        return s.toString();
    }
    
    /**
     * Realigns the open-state string with a changed tree by comparing the '^'-separated entry
     * lists of the previous and current builds, where token k and state character k belong to
     * entry k. Lists with the same token count are treated as unchanged. The comparison is
     * positional: it walks one list and advances in the other only on a match.
     */
    public static String confirmTreeState(String State, String dashEntryList, String sessionEntryList)
    {	
    	StringTokenizer sTok = new StringTokenizer(sessionEntryList, "^");
    	StringTokenizer dTok = new StringTokenizer(dashEntryList, "^");
    	String retState = "";
    	// More entries now, so it walks the new list. A token matching the next unconsumed old
    	// token keeps its state character, and any other token gets '0'. Example: old 'R^|D5^c7^'
    	// with state '011' and new 'R^|D5^c8^c7^'. R and |D5 keep '0' and '1', c8 gets '0' and
    	// State becomes '0101', then c7 keeps State[3]='1', giving '0101'.
    	if(dTok.countTokens() > sTok.countTokens())
    	{
    		
    		int i = 0;
    		int j = 0;
        	while(dTok.hasMoreTokens())
    		{
    			String dashboardToken = dTok.nextToken();
				String sessionToken= "";
				// Finds the j-th old token by rescanning the list. Past its end, sessionToken
				// stays empty and never matches.
				StringTokenizer session = new StringTokenizer(sessionEntryList, "^");
				int m = 0;
		        while(session.hasMoreTokens())
		        {
		        	String s = session.nextToken();
		        	if(m == j)
		        	{
		        	    sessionToken = s;
		        	    break;
		        	}
		            m++;
		        }

        		if(sessionToken.equals(dashboardToken))
        		{
        			//session holds this entry, confirmed
        			retState = new StringBuffer().append(retState).append(State.charAt(i)).toString();
	    			// Only consumes a token from sTok; the lookup above is driven by j.
	    			sTok.nextToken();
	    			j ++;
        		}
        		else
        		{
	        			retState = new StringBuffer().append(retState).append("0").toString();
	        			//insert a '0' in state String at i
	        			State = new StringBuffer().append(State.substring(0,i)).append("0").append(State.substring(i,State.length())).toString();
        		}
        		i++;
        		
    		}
        	return retState;    		
    	}
    	else if (dTok.countTokens() < sTok.countTokens())
    	{
    		int i = 0;
    		int j = 0;
    		while(sTok.hasMoreTokens())
    		{
        		String sessionToken = sTok.nextToken();
        		//select the token from the dashboard entry list
        	    String dashboardToken = "";
        	    StringTokenizer dashboard = new StringTokenizer(dashEntryList, "^");
        	    int m = 0;
        	    while(dashboard.hasMoreTokens())
                {
                	String s = dashboard.nextToken();
                	if(m == j)
                	{
                		dashboardToken = s;
                		break;	
                	}
                	m++;
                }
        	    if(dashboardToken.equals(sessionToken))
        		{
        			//session holds this entry, confirmed
        			retState = new StringBuffer().append(retState).append(State.charAt(i)).toString();
	    			dTok.nextToken();
	    			j ++;
        		}
        		else
        		{
        		            Logger.debug(CLASS_ID, "not added to result..", null);
        		}
        		
        		i++;
        		
    		}
            // After the loop, i equals the old token count, and the characters of State from
            // position i-1 to the end are appended to the result.
            if(i - 1 < State.length())
            {
            	retState = new StringBuffer().append(retState).append(State.substring(i -1,State.length())).toString();
            }
                
    		
    	}
    	else
    	{
            retState = State;
    	}

    	return retState;
    }
    
    
    /**
     * Sets every tree image path to imageRoot joined with a backslash-separated treemenu_files
     * path. The fields are static, so each call replaces the paths used by all later rendering in
     * the process.
     */
    public static void putImagePaths(String imageRoot)
    {
	    CHART_IMG   = new StringBuffer().append(imageRoot).append("\\treemenu_files\\chart.gif").toString();
	    REPORT_IMG  =  new StringBuffer().append(imageRoot).append("\\treemenu_files\\report.gif").toString();
	    DASHBRD_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\folder.gif").toString();
	    SPACE_IMG   = new StringBuffer().append(imageRoot).append("\\treemenu_files\\space.gif").toString();
	    LINE_LAST_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\line_last.gif").toString();
	    LINE_NOTLAST_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\line_notlast.gif").toString();
	    LINE_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\line.gif").toString();
	    PLUS_LAST_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\plus_last.gif").toString();
	    PLUS_NOTLAST_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\plus_notlast.gif").toString();
	    PLUS_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\plus.gif").toString();
	    ROOT_IMG = new StringBuffer().append(imageRoot).append("\\treemenu_files\\net.gif").toString();
    }
    
    
    //queries where tree_display = 1 for the user
    public static boolean hasDashboards(Connection c, HttpSession session)
    {
    	// Returns true only when the view has at least one tree-visible row for the user and the
    	// session's allowance map has a MANAGE_DASHBOARDS entry. The session must hold both userid
    	// and allowance. The count is the int SQLHelper.executeQuery returns for this count query.
    	Object userID = session.getValue("userid");
    	String query;
    	int hasDash = SQLHelper.executeQuery(c, query = new StringBuffer().append("select count(*) from si_user_pres_drilldowns_v where user_id=").append(String.valueOf(new StringBuffer().append(userID).append(" and tree_display=1").toString())).toString(), 1);
    	if(hasDash > 0)
    	{
                    if(((Map)session.getValue("allowance")).get(ResponsibilitiesHelper.MANAGE_DASHBOARDS) != null)
                    {
                        return true;
                    }
    	}
    	return false;
    }
}
