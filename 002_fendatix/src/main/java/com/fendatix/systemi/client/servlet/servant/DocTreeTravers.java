/*
 * Lets a tree renderer walk a navigation tree stored as a flat list of HashMap nodes. Each map
 * carries node_id, parent_id, first_child_id, next_sibling_id and may carry name, result_id and
 * result_type. Children are found by locating the parent, taking its first_child_id and following
 * the next_sibling_id chain. The root is the first node with an empty parent_id, and any
 * non-HashMap argument stands for it. Links for non-leaf nodes point to search pages and carry the
 * node's result_id and my_production_docs parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TreeTraversable;
import com.fendatix.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * class of navigation trees for DMS.
 */
public final class DocTreeTravers implements TreeTraversable {


    private static final String CLASS_ID = "DocTreeTravers"; 
    BaseFormProcessor bfp = null;
    /**
     * Every element must be a HashMap with a node_id, since getId calls toString on it without a
     * null check.
     */
    ArrayList nodeList = null;
	/**
	 * True for the popup (radio) tree, which sends all links to the popup navigation page.
	 */
	boolean isPopup = false;


    public DocTreeTravers(BaseFormProcessor bfp, ArrayList nodes) {
        this.bfp = bfp;
        this.nodeList = nodes;
        this.isPopup = false;
    }

    public DocTreeTravers(BaseFormProcessor bfp, ArrayList nodes, boolean isRadioTree) {
	this.bfp = bfp;
	this.nodeList = nodes;
	this.isPopup = isRadioTree;
    }

	public DocTreeTravers(ArrayList nodes, boolean isRadioTree) {
		this.nodeList = nodes;
		this.isPopup = isRadioTree;
	}

    public ArrayList getChildren(Object _parent) {

	ArrayList childList = new ArrayList();
	try{


	    // A non-HashMap parent resolves to the root id, so passing null returns the root's
	    // children.
	    String id = getId(_parent);
	    String firstChildId = "";

	    // Always just return the children of the parent passed in.
	    HashMap obj;
	    for (int i = 0 ; i < nodeList.size(); i++) {
		obj = (HashMap) nodeList.get(i);
		if (getId(obj).equals(id)) {
		    firstChildId = getFirstChildId(obj);
		    break;
		}
	    }
	    // A parent with no first_child_id, or one not in the list, gives an empty list. Any
	    // exception is logged, and the children collected so far are returned.
	    if (firstChildId.length() > 0)
		addNextSiblings(childList, firstChildId);

	    debugChildren(_parent, childList);
	}catch(Exception e){
	    Logger.error(CLASS_ID,"exception: "+e,e);
	}
        return childList;
    }



    public String getName(Object o) {
	String name = "";
	if ( o != null && o instanceof HashMap){
	    // A node without a name falls back to the root's name.
	    if ( (HashMap)o != null && ((HashMap)o).get("name") != null) {
		name = ((HashMap)o).get("name").toString();
	    }else{
		name = getRootNodeName();
	    }
	}else{
	    name = getRootNodeName();
	}
	return name;
    }

    public String getId(Object o) {
	if ( o != null && o instanceof HashMap){

	    return ((HashMap)o).get("node_id").toString();
	}else{
	    return getRootNodeId();
	}
    }

    public String getHref( Object o ) {
        // Base page: the refactored search page, the older "nr" page, the document manager page on
        // WAP devices, or, overriding all of these, the popup tree.
        String href = "Docsearch?ispopup=0";
        String isPopup = "?ispopup=0";
        if (!Docsearch.usesDMSRefactoredCode()) {
        	href = "Docsearchnr"+ isPopup;
        }
 

        if (bfp != null && bfp.isWapDevice()) {
	    href = "Managedocuments" + isPopup;
        }

	if (this.isPopup) {
			href = "Docnavigtree?ispopup=1";
		}
        	// The query string carries the node's result_type (default 100) and URL-encoded
        	// result_id, plus my_production_docs=checked. DocSearchOptionsNR reads these, taking
        	// the production scope and splitting result_id on '^'.
        	href = href + "&target=" + "view_node" + "&node_type=" +getNodeLeafType(o)
        + "&result_id="+ HttpUtils.urlEncode(getResultId(o)) + "&my_production_docs=checked";
        // Leaf HashMaps get no link; non-leaf nodes and non-map objects do.
        if( o instanceof HashMap && isLeafNode((HashMap)o) ) {
            return null;
        }
        Logger.debug(CLASS_ID,"href returned:"+href,null);
        return href;

    }

    public String getPage( Object o ) {
       String page = "Docnavigtree";
        if (!Docsearch.usesDMSRefactoredCode()) {
        	page = "Docnavigtreenr";
        }
        if (this.isPopup) {
		page = "Docnavigtree";
	}
        
        // Keeps the text after the last dot. With no dot, lastIndexOf returns -1 and the whole
        // name is kept.
        return page.substring(page.lastIndexOf('.') + 1);
	
    }

     public boolean isTheObject(Object o, String id) {
         if (getId(o).equals(id))
             return true;
         else
             return false;
     }

    public String getImageModifier(Object o) {
        return "";
    }

     static boolean isRootNode(HashMap obj) {
         boolean isRoot = false;
         Object parent = obj.get("parent_id");
         // A missing or empty parent_id marks a root.
         if ( parent == null || parent.toString().length() == 0)
             isRoot = true;
         return isRoot;
     }

    public String getRootNodeId() {
       String rootId = "";
       // The first root in list order wins; with no root the id is "".
       for (int i = 0 ; i < nodeList.size(); i++) {
           HashMap obj = (HashMap) nodeList.get(i);
           if (isRootNode(obj)) {
               rootId = getId(obj);
               break;
           }
       }
	Logger.debug(CLASS_ID,"getRootNodeId returns: "+rootId,null);
       return rootId;
    }

    public String getRootNodeName() {
    String rootName = "";
       for (int i = 0 ; i < nodeList.size(); i++) {
           HashMap obj = (HashMap) nodeList.get(i);
           if (isRootNode(obj)) {
            if ( obj.get("name") != null) {
		        rootName = obj.get("name").toString();
            }
               break;
           }
       }
	Logger.debug(CLASS_ID,"getRootNodeName returns: "+rootName,null);
       return rootName;
    }

     static boolean isLeafNode(HashMap obj) {
         boolean isLeaf = false;
         Object first = obj.get("first_child_id");
         if ( first == null || first.toString().length() == 0)
             isLeaf = true;
         return isLeaf;
     }

    public String getParentId(HashMap obj) {
        String parentId = "";
        Object o = obj.get("parent_id");
         if ( o != null && o.toString().length() != 0) {
             parentId = o.toString();
	}
        return parentId;
    }

    public String getFirstChildId(HashMap obj) {
        String childId = "";
        Object o = obj.get("first_child_id");
         if ( o != null && o.toString().length() != 0)
             childId = o.toString();
        return childId;
    }

    public String getNextSiblingId(HashMap obj) {
        String nextId = "";
        Object o = obj.get("next_sibling_id");
         if ( o != null && o.toString().length() != 0)
             nextId = o.toString();
        return nextId;
    }

    public HashMap findPreviousSibling(HashMap currObj) {
        String currId = getId(currObj);
        HashMap obj = new HashMap();
        // Returns an empty map when no node names currId as its next sibling.
        for (int i = 0 ; i < nodeList.size(); i++) {
            HashMap candidate = (HashMap) nodeList.get(i);
            if (getNextSiblingId(candidate).equals(currId)) {
                obj = candidate;
                break;
            }
        }
        return obj;
    }
    public void addNextSiblings(ArrayList list, String nodeId) {
        try{
	    // Recurses once per sibling, so the call depth equals the length of the next_sibling_id
	    // chain.
	    HashMap obj = findObject(nodeId);
	    list.add(obj);
	    String nextSibId = getNextSiblingId(obj);
	    if ((nextSibId != null && nextSibId.length() > 0))
		addNextSiblings(list, getNextSiblingId(obj));
	}catch (Exception e) {
	    Logger.error(CLASS_ID,"exception: "+e,e);
	}
    }

    public HashMap findObject(String nodeId) {
        HashMap obj = new HashMap();
        // When no id matches, the loop ends with obj holding the last node in the list; only an
        // empty list yields a new empty map.
        for (int i = 0 ; i < nodeList.size(); i++) {
            obj = (HashMap) nodeList.get(i);
            if (getId(obj).equals(nodeId))
                break;
        }
        return obj;
    }

    public HashMap getChildLastSibling(String parentId) {
        HashMap parentObj = findObject(parentId);
        HashMap obj = new HashMap();
        ArrayList childList = getChildren(parentObj);
        for (int i = 0 ; i < childList.size(); i ++) {
            HashMap child = (HashMap) childList.get(i);
            // The child with an empty next_sibling_id ends the chain; an empty map is returned if
            // there is none.
            if ( child.get("next_sibling_id") == null || child.get("next_sibling_id").toString().length() == 0) {
                obj = child;
                break;
            }
        }
        return obj;
    }
    /**
     * Depth-first pre-order: each child is added before its descendants, and leaves are not
     * descended into.
     */
    public void addAllChildren(ArrayList list, Object _parent) {
        try{
	    ArrayList children = getChildren(_parent);
	    HashMap childObj;
	    for (int i = 0; i < children.size(); i ++) {
		childObj = (HashMap) children.get(i);
		list.add(childObj);
		if (isLeafNode(childObj))
		    continue;

		addAllChildren(list, childObj);
	    }
	}catch (Exception e) {
	    Logger.error(CLASS_ID,"exception: "+e,e);
	}
    }

    /**
     * returns the node leaf type for the passed in object.
     */
    public String getNodeLeafType(Object _parent) {
	Logger.debug(CLASS_ID,"obj:" + _parent,null);
	if(_parent != null){
	    Logger.debug(CLASS_ID,"obj val:" + _parent,null);
	}
        String type = String.valueOf(100);
        if( _parent != null && _parent instanceof HashMap && ((HashMap)_parent).get("result_type") != null)
            return ((HashMap)_parent).get("result_type").toString();

	Logger.debug(CLASS_ID,"get node leaf type returns :" + type,null);
        return type;
    }

    public String getToolTip(Object o) {
        return null;
    }

     ArrayList getGroupNodeIds() {
        ArrayList groupNodeList = new ArrayList();
        try{
	    for(int i = 0 ; i < nodeList.size() ; i++){
		Object node = nodeList.get(i);
		// Collects the ids of nodes whose result_type is "3", in list order.
		if(getNodeLeafType(node).equals("3")){
		    groupNodeList.add(getId(node));
		}
	    }

	}catch(Exception e){
	    Logger.error(CLASS_ID,"exception: "+e,e);
	}
	return groupNodeList;
    }

    public String getResultId(Object node) {
	String resultId = "";
	if(node != null && node instanceof HashMap){
	    // Defaults to "" when the node has no result_id or is not a map, so getHref then sends an
	    // empty result_id.
	    if (((HashMap)node).get("result_id") != null) {
		resultId = ((HashMap)node).get("result_id").toString();
	    }
	}
	return resultId;
    }

    void debugChildren (Object parent , ArrayList childlist) {
        if ( childlist == null)
            return;
	Logger.debug(CLASS_ID,"----------------",null);
	Logger.debug(CLASS_ID,"_parent id: " + getId(parent) + ", _parent name: " + getName(parent),null);
	for (int i = 0 ; i< childlist.size(); i++) {
	    HashMap obj = (HashMap) childlist.get(i);
	    Logger.debug(CLASS_ID,"child id: " + getId(obj) + ", child name: " + getName(obj),null);
	}
	Logger.debug(CLASS_ID,"----------------",null);
    }

}
