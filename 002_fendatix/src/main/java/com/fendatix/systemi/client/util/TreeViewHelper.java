package com.fendatix.systemi.client.util;

import com.fendatix.systemi.client.interfaces.TreeTraversable;
import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class TreeViewHelper {

	public static final String HV_NODEID = "nodeid";					// HashValue: nodeid
	public static final String HV_NODEID_U = ":nodeid";					// HashValue: :nodeid

	public static final String HV_NODETYPE = "nodetype";				// HashValue: nodetype
	public static final String HV_NODETYPE_U = ":nodetype";				// HashValue: :nodetype

	/**
	 * HashValue: vpos
	 */
	public static final String HV_IMAGEVPOS = "vpos";
	/**
	 * HashValue: treeimages
	 */
	public static final String HV_TREEIMAGES = "treeimages";				// HashValue: treeimages
	public static final String HV_NAME = "name";						// HashValue: name
	public static final String HV_LINK = ".link";						// HashValue: .link
	public static final String HV_SHOWLINK ="showlink";
	public static final String HV_PAGE = "page";						// HashValue: page

	public static final String HV_PARAMS = "parameters";				// HashValue: parameters
	public static final String HV_STATE = "state";						// HashValue: state
	public static final String HV_STATE_U = ":state";					// HashValue: :state


	public static final String HV_TREEID = "treeid";					// HashValue: treeid
	public static final String HV_MARK = "mark";						// HashValue: mark

	public static final String HV_SPECIALITY = "spec";
	/**
	 * HashValue: tooltip
	 */
	public static final String HV_TOOLTIP = "tooltip"; 
	public static final String HV_LINKTYPE="linktype";												// HashValue: linktype
	/*
	HashMap treeLine:
	  String treeline
	  HashMap shiftLevel
	    String filler
	  NodeInfo node
	
	  NodeInfo:
	  String name;
	  String nodetype;
	  String link;
	  String page
	  String parameters;
	  String state;
		
	 */
	public static final String HVS_ROOT = "rootnode";
	public static final String HVS_TREE = "treeview";					// HashValue: treeview
	public static final String HVS_ONODE = "opennode";					// HashValue: opennode
	public static final String HVS_SHIFT = "shiftlevel";				// HashValue: shiftlevel
	public static final String HVS_ELEM = "element";					// HashValue: element
	public static final String HVS_CNODE = "closenode";					// HashValue: closenode
	public static final String HVS_TLINE = "treeline";					// HashValue: treeline

	public static final char ST_NODE_CLOSED = '0';				// Nodestatus : closed
	public static final char ST_NODE_OPEN = '1';				// Nodestatus : open

	// Position characters to define last node in a level
	public static final char POS_FIRST = '0';
	public static final char POS_NOTLAST = '1';
	public static final char POS_LAST = '2';

	public static final String POS_NAME_FIRST = "_first";
	public static final String POS_NAME_NOTLAST = "_notlast";
	public static final String POS_NAME_LAST = "_last";
	public static final String MARK = "_mark";
	public static final String LINK="link";
	
	public static final String[] POS_NAMES = {POS_NAME_FIRST,POS_NAME_NOTLAST, POS_NAME_LAST};

	/**
	 * Initial capacity of the per-call line and state lists.
	 */
	static final int CAPACITY = 20;
	
    //fillers
    private static final HashMap LINE_FILLER = new HashMap();
    private static final HashMap SPACE_FILLER = new HashMap();
    private static final HashMap FIRST_FILLER = new HashMap();
    private static final HashMap LAST_FILLER = new HashMap();
    private static final HashMap FILLER = new HashMap();
	
    static {
    	// Each filler map only sets vpos, which selects the connector image: "line" under an
    	// ancestor with later siblings, "space" under a last one.
    	FIRST_FILLER.put(HV_IMAGEVPOS, POS_NAME_FIRST);
    	FILLER.put(HV_IMAGEVPOS, POS_NAME_NOTLAST);
    	LAST_FILLER.put(HV_IMAGEVPOS, POS_NAME_LAST);
    	LINE_FILLER.put(HV_IMAGEVPOS, "line");
    	SPACE_FILLER.put(HV_IMAGEVPOS, "space");
    }
    
    
    /**
     * tree unigue id
     */
    protected String treeId;
	
    private static final String CLASS_ID ="TreeViewHelper";
    
	public TreeViewHelper(String treeId) {
	if (treeId == null) {
		// A null id is stored as "", so the result keys become plain "treeview" and "state".
		this.treeId = "";
	}
	else {
		this.treeId = treeId;
	}
	}
	
	
	/**
	 * convert tree into list usable by template
	 * @param hashtable -  hashtable
	 * @param application - the tree user
	 * @param treeRoot - the root node of a tree to be displayed
	 * @param fp - form processor
	 * @param params - the set of parameters to attach to all link
	 * @param tot - common tree helpers for the page
	 **/			
	public void apply(HashMap hashtable, TreeTraversable application, Object treeRoot, BaseFormProcessor fp, String params, TreeViewHelper[] tot) {
		final ArrayList treeLines = new ArrayList(CAPACITY);
		final ArrayList stateList = new ArrayList(CAPACITY);
		
		// If treeid names this tree or is absent, the unsuffixed names "state" and "nodeid" are
		// read; any other id is appended, e.g. treeid "b" reads "stateb" and "nodeidb".
		String opened_tree_id = fp.getStringParameterValue(HV_TREEID, "", 0);
		if (opened_tree_id.equals(this.treeId)) {
			opened_tree_id = "";
		}
		String[] open_nodes = fp.getStringParameterValues(HV_STATE + opened_tree_id);
		String newEnc = fp.getCharSet();
		
		// Values are reread as ISO-8859-1 bytes in the request charset; on an unsupported charset
		// the remaining values stay as they are.
		for (int i = 0; ((newEnc != null) && (open_nodes!= null) && (i<open_nodes.length)); ++i) {
			try {
				open_nodes[i] = new String(open_nodes[i].getBytes("iso-8859-1"), newEnc);
			} catch (UnsupportedEncodingException ey) {
				break;
			}
		}
		
		String id = fp.getStringParameterValue(HV_NODEID + opened_tree_id,null,0);
		String linktype=fp.getStringParameterValue(HV_LINKTYPE, "", 0);
		// The root starts at level code "2", so it is drawn as a last node with no shift fillers.
		this.applyLevel(treeLines, stateList, open_nodes, application, treeRoot, "" + POS_LAST, id,params,linktype);

		// Results are keyed by tree id so several trees can share one page map.
		hashtable.put(HVS_TREE + this.treeId, treeLines);
		
		hashtable.put(HV_STATE + this.treeId, stateList);
		
	}

	/**
	 * recurcively get the tree lines for all visible nodes of the level
	 * 
	 * @param treeLines -- produced result
	 * @param stateArray -- collection of open nodes (states)
	 * @param open_nodes -- open states of nodes to considered
	 * @param application -- access interface to the object
	 * @param node -- the node for which lines shall be produced
	 * @param levelCode -- the string, first chars of which mark node vpos on the each level, see POS_* consts
	 * @param marked_node_id the id marked by mark
	 * @param params string of parameters used by node
	 * @param navByObject defines the type of link to use(link or obj)
	 */
	public void applyLevel(ArrayList treeLines, ArrayList stateArray, 
	String[] open_nodes, TreeTraversable application, 
	Object node, String levelCode, String marked_node_id,String params,String navByObject) {
		// Emits one tree line for node, then recurses into its children while the node is open.
		ArrayList line = new ArrayList(4);    // tree line to produce in result
		ArrayList children = application.getChildren(node);
		// A null children list means the node is not shown at all, unlike an empty list, which
		// makes it a leaf.
		if (children == null) return;
		HashMap wrapper;
		// fill shift level filler
		wrapper = new HashMap(1);
		int sz = levelCode.length();
		ArrayList shiftLevel = new ArrayList(sz);
		char lp;
		// Every level code char except the last gives one filler: space under a last ancestor,
		// line otherwise. For "212" the fillers are space, line and the node is drawn as "_last".
		for (int j = 0; j < (sz - 1); ++j) {
			lp = levelCode.charAt(j);
			if (lp == POS_LAST) {
				shiftLevel.add(SPACE_FILLER);
			} else {
				shiftLevel.add(LINE_FILLER);
			}
		}
		wrapper.put(HVS_SHIFT, shiftLevel);
		line.add(wrapper);
		int childCount = children.size();
	
		
		// switch between tree elements
		char nodeStatus = ST_NODE_CLOSED;  
		final HashMap nodeHM = new HashMap(1);
		char last_pos = levelCode.charAt(sz - 1);
		if (childCount == 0) { // elements
			// A leaf in first position is drawn as not-last once more than one line exists.
			if ((last_pos == POS_FIRST) && (treeLines.size() > 1)) {// zero node
				last_pos = POS_NOTLAST; // treat henceforth node as notlast as far it can have childs
			}
			
			if ((marked_node_id != null) && application.isTheObject(node, marked_node_id) && navByObject.equals("link")) {	//find marked node
				nodeHM.put(HV_MARK, MARK);
			}

		} else {	//treenodes			
			// The root, with a one-char level code, is always open and ignores both stored state
			// and marking.
			if (sz <= 1) { //no first-level nodes closing
				nodeStatus = ST_NODE_OPEN;
			} else {
				//check node is open
				
				if (open_nodes != null) {
					nodeStatus =  isNodeStated(open_nodes, application, node) ? ST_NODE_OPEN : ST_NODE_CLOSED;
				}
				// the marked node toggles its open state
				if ((marked_node_id != null) && application.isTheObject(node, marked_node_id)) {
					if (navByObject.equals("link")) {
						nodeHM.put(HV_MARK, MARK);
					}
					// Marking a node flips its open state relative to the submitted state list.
					nodeStatus = (nodeStatus == ST_NODE_CLOSED) ? ST_NODE_OPEN : ST_NODE_CLOSED;
				}
			}

		}		

		nodeHM.put(HV_NAME, application.getName(node));
		nodeHM.put(HV_NODETYPE_U, application.getNodeLeafType(node));
		if (application.getHref(node) != null && application.getHref(node).length() > 0) {
			HashMap nodeshowHM = new HashMap(1);
			nodeshowHM.put(HV_LINK, application.getHref(node));		
			nodeshowHM.put(HV_STATE, stateArray);
			nodeshowHM.put(HV_PARAMS, params);
			nodeshowHM.put(HV_NODEID, application.getId(node));
			nodeshowHM.put(HV_NODEID_U, application.getId(node));
			nodeHM.put(HV_SHOWLINK, nodeshowHM);
		}
		nodeHM.put(HV_LINK, application.getHref(node));
		nodeHM.put(HV_PAGE , application.getPage(node));

		nodeHM.put(HV_NODEID, application.getId(node));
		nodeHM.put(HV_NODEID_U, application.getId(node));
		if ((nodeStatus == ST_NODE_OPEN) && (node != null)) {// node should not be opened, if the object of node does not exist(limit on levels displayed). This should automatically result in childCount = 0, but to be safe here is explicite check
			// An open node records its id in the shared state list, which every node map
			// references, so each link carries all open ids.
			this.setNodeStated(nodeHM, stateArray, (String)nodeHM.get(HV_NODEID),application, node);
		}
		nodeHM.put(HV_STATE, stateArray);
		nodeHM.put(HV_PARAMS, params);
		// Level code chars must be '0' to '2'; e.g. '1' selects "_notlast".
		nodeHM.put(HV_IMAGEVPOS, POS_NAMES[last_pos - POS_FIRST]);
		nodeHM.put(HV_SPECIALITY, application.getImageModifier(node));
		nodeHM.put(HV_TOOLTIP, application.getToolTip(node));

		wrapper = new HashMap(1);
		// A null node is wrapped as the root entry.
		if (node == null) {
			wrapper.put(HVS_ROOT, nodeHM);
		} else if (childCount == 0) {    // final nodes
			wrapper.put(HVS_ELEM, nodeHM);
		} else {
			wrapper.put(((nodeStatus == ST_NODE_CLOSED) ? HVS_CNODE : HVS_ONODE), nodeHM);
		}
		line.add(wrapper);
		
		wrapper = new HashMap(1);
		wrapper.put(HVS_TLINE, line);
		treeLines.add(wrapper);    // add nodeinfo-lineinfo collection to the stack
		for (int j = 0; ((nodeStatus == ST_NODE_OPEN) && (j < childCount)); ++j) {
			char code = '1';
			// A single child gets '2', since the last-position check comes first.
			if (j == (childCount - 1)) {
				code = '2';//POS_LAST;
			} else if (j == 0) {
			    code = '0';//POS_FIRST;
			}
			this.applyLevel(treeLines, stateArray, open_nodes, application, children.get(j), levelCode + code, marked_node_id,params,navByObject);
		}
	}

	/** 
	 * place node into configuration-related storage of state-ids
	 * @param oneNode -- the map of node content
	 * @param states  -- the list on which state is appended
	 * @param marked_node_id -- the id stored as the node state
	 * @param app -- the access to the node content
	 * @param node -- the actual node object 
	 **/
	protected void setNodeStated(HashMap oneNode, ArrayList states, String marked_node_id, TreeTraversable app, Object node) {
		oneNode.put(HV_STATE_U, marked_node_id);
		states.add(oneNode);
	}
	
	/** 
	 * report whether a node width specified id is included into the state list
	 * @param open_nodes -- states already loaded
	 * @param app -- the access to the node content
	 * @param node -- the actual node object 
	 **/
	protected boolean isNodeStated(String[] open_nodes, TreeTraversable app, Object node) {
		// Returns true on the first state id that identifies node.
		for (int i = 0; i < open_nodes.length; ++i) {
			if (app.isTheObject(node, open_nodes[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * to convert  char array into hex one 
	 * hex val = <1  hex digit converted val > + ...
	 * id var = ("" + (hex val)) + ...
	 * 
	 * @param idVal
	 * @return the concatenated hex values of the characters
	 */
	public static String string2Hex(String idVal) {
		// Each char is written in base 16 without padding, e.g. "Az" gives "41" + "7a" = "417a",
		// while '\n' gives just "a".
		String rs = "";
		for (int i =0; i<idVal.length(); i++) {
			rs += Integer.toString((int)idVal.charAt(i), 0x10);
		}
		return rs;
	}
	
}
