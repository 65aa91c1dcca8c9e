package com.fendatix.workflow.ui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 *
 * Tree model for the tool tree.
 */
public class ToolTreeModel extends DefaultTreeModel
{
	/**
	 * Wraps the given root; node values stay as built because edits are discarded below.
	 */
	public ToolTreeModel(TreeNode root)
	{
		super(root);
	}

	// Edits of node values are ignored.
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}
}
