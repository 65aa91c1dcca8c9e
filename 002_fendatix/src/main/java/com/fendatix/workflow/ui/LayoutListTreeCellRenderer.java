/*
 * Renders JTree nodes with one reused label. The text comes from the tree's conversion of the
 * node, which for a DefaultMutableTreeNode is its user object's toString, and the same text
 * becomes the tooltip. The selection flag is stored here for paint, which fills the background
 * itself before normal label painting.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class LayoutListTreeCellRenderer extends JLabel
implements TreeCellRenderer {   
   
   protected static final Color SelectedBackgroundColor = Color.lightGray;                                                        
   protected boolean selected;
   
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,  boolean hasFocus) 
   {
      
      String str;
      str = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
      String toolTipStr = str; 
      setToolTipText(toolTipStr);
      // Each node must be a DefaultMutableTreeNode whose user object is a LayoutListData or null;
      // any other type throws ClassCastException.
      Object hco = ((DefaultMutableTreeNode)value).getUserObject();
      LayoutListData data = (LayoutListData)hco;// Node data
      
      // A null user object gets the same text, font and colour as any other node.
      if(data != null) //node
      {
         setIcon(null);
         setText(str);
         setFont(getFont().deriveFont(Font.PLAIN, 12));
         setForeground(Color.black);
      }                          
      else
      {
         setIcon(null);
         setText(str);
         setFont(getFont().deriveFont(Font.PLAIN, 12));
         setForeground(Color.black);
      }
      
      // The same label serves every node, so selected must be reset on each call before paint
      // reads it.
      selected = sel;
      return this;
   }
   
   public void paint(Graphics g) {
      Color bColor;
      Icon icon = getIcon();
      
      if(selected)
         bColor = SelectedBackgroundColor;
      else if (getParent() != null)
         bColor = getParent().getBackground();
      else
         bColor = getBackground();
      
      g.setColor(bColor);
      
      if (icon != null && getText() != null) 
      {
         // With an icon, the fill starts past the icon width plus the gap, so only the text is
         // highlighted; a 16-pixel icon with a 4-pixel gap starts at x = 20.
         int offset = (icon == null) ? 0 : icon.getIconWidth() + getIconTextGap();
         g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
      }
      else
      {
         g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);  
      }
      
      // Painted after the fill so the text draws over the chosen background.
      super.paint(g);
   }
}
