/*
 * Draws tool-tree nodes with one reused JLabel. getTreeCellRendererComponent sets the text,
 * tooltip and icon from the node's ToolData, and stores the selection state. paint then fills the
 * background behind the text, but not behind the icon. Icon nodes switch between normal and
 * selected icons; heading nodes show text only.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 *
 * Displays node name and icon for the tool tree.
 */
public class ToolTreeCellRenderer extends JLabel implements TreeCellRenderer
{

	protected static final Color SelectedBackgroundColor = Color.lightGray;
	protected boolean selected;
	
	public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean inSel,
                                                  boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean inHasFocus)
	{
		// The tree's own text conversion supplies both the label text and the tooltip.
		String stringValue = tree.convertValueToText(value, inSel,
												   expanded, leaf, row, inHasFocus);
		setToolTipText(stringValue);
		// Every node must be a DefaultMutableTreeNode holding a ToolData, or the casts throw. With
		// a null ToolData, the text and icon left from the previous node stay.
		ToolData tData = (ToolData)((DefaultMutableTreeNode)value).getUserObject();
		if (tData != null) 
		{
			// Clearing the icon first means heading nodes show no icon left over from an earlier
			// icon node.
			setIcon(null);
			
			if (tData.getType() == ToolData.TYPE_ICON) 
			{
				setText(stringValue);
				// The selected icon follows selection.
				if (inSel)
					setIcon(tData.getSelectedIcon());
				else
					setIcon(tData.getNormalIcon());
			}
			else
				setText(stringValue);
		}
		// Kept so paint can choose the background colour.
		selected = inSel;
		return this;
	}

/**
 * Paints the background behind the text, then the label itself.
 */
	public void paint(Graphics g)
	{
		Icon icon = getIcon();
		Color bColor;

		if (selected)
			bColor = SelectedBackgroundColor;
		else if (getParent() != null)
			bColor = getParent().getBackground();
		else
			bColor = getBackground();
		g.setColor(bColor);
		if (icon != null && getText() != null) 
		{
			// The fill starts just past the icon and its gap. With a 16-pixel icon, a 4-pixel gap
			// and a 100-pixel label, it covers x from 20, 79 pixels wide.
			int offset = (icon.getIconWidth() + getIconTextGap());
			g.fillRect(offset, 0, getWidth() - 1 - offset, 
						getHeight() - 1);
		}
		else
		{
			g.fillRect(0, 0, getWidth() - 1, 
						getHeight() - 1);
		}
		super.paint(g);
	}
}
