/*
 * Wraps a root node in a default tree model whose valueForPathChanged does nothing, so node user
 * objects stay unchanged and no change event fires.
 */
package com.fendatix.workflow.ui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LayoutListTreeModel extends DefaultTreeModel
{
      
   public LayoutListTreeModel(TreeNode root) {
      super(root);
   }      
   
   // edits made in the tree are ignored
   public void valueForPathChanged(TreePath path, Object newValue) {
      return;
   }
}
