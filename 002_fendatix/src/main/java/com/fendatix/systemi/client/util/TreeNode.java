package com.fendatix.systemi.client.util;

import java.io.Serializable;
import java.util.Vector;

public class TreeNode implements Serializable {

  	protected void finalize() throws Throwable {
	}

	
  private Vector children = null;
  private Object userObject = null;

  
  public TreeNode() {
  // Children keep insertion order; the same node can be added more than once.
  children = new Vector(3);	
  }

  public TreeNode(Object obj) {
  children = new Vector(3);	
  userObject = obj;
  }

  public int numberChilds() {
   return children.size();	
  }

      
   
  public TreeEnumImpl children() {
  return new TreeEnumImpl(children);	
  }


  public TreeNode getChild(int ind) {
  // ind must be within range, otherwise elementAt throws.
  return (TreeNode) children.elementAt(ind);	
  }


  public boolean isLeaf(){
	if (children.isEmpty()) 
	return true;
	return false;	
  }


   public void addChild(TreeNode node) {
    int size = children.size();
    children.addElement(node);
   }

    


   /**
    * Clears the children of every descendant, then this node's own list.
    */
   public void removeSubtree() {
    // recursively traverse the subtrees and kill whith fire ...
    
    for (int i = 0; i < numberChilds(); i++) {
      
	TreeNode node = getChild(i);

      if (!node.isLeaf()) node.removeSubtree();
    }
    // kill with fire !
    children.removeAllElements();
  }

   
   public boolean removeChild(TreeNode node) {
    Object ptr = null;
    // indexOf uses equals, so any child with an equal user object is found, not only this exact
    // node.
    int ind = children.indexOf(node);
    if (ind < 0) {
		  System.out.println("TreeNode::removeChild() Error - not a child");
      return false;
    }
    // remove the subtree first
    node.removeSubtree();
    children.removeElementAt(ind);
    // call the GC now
    System.gc();
    return true;
  }



   public boolean isChild(TreeNode node) {
    // Also decided by equals, that is, by user objects.
    return children.contains(node);
  }

  public boolean equals(Object node) {
  // The argument must be a non-null TreeNode, else a ClassCastException or
  // NullPointerException is thrown. Two null user objects count as equal.
  TreeNode tn=	(TreeNode)node;
  return (tn.userObject == null ? this.userObject == null : tn.userObject.equals(this.userObject));	
  }
  
  public Object getUserObject() {
  return userObject;	
  }


}
