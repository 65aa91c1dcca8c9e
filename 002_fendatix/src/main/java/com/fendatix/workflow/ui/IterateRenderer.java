/*
 * Draws table cells the same way IterateEditor chooses them. In permitted rows, type 2 shows a
 * centred radio button that is selected when the value is "Y", and type 3 shows a borderless
 * button with an image loaded from the value. Other rows, and any other type, show the value as a
 * plain label. Every call builds a new component.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class IterateRenderer implements TableCellRenderer {

   // 2 = radio button cells, 3 = document (image) cells
   int renderType = 2;
   Vector varchar2RowVc = null;
   Vector documentRowVc = null;

   /**
    * Keeps type 2 with null vectors, so every row renders as a radio button.
    */
   public IterateRenderer() {
   }
       
   public IterateRenderer(int renderType, Vector varchar2RowVc, Vector documentRowVc) {
      this.renderType = renderType;
      this.varchar2RowVc = varchar2RowVc;
      this.documentRowVc = documentRowVc;
   }

   public Component getTableCellRendererComponent(JTable table,  Object value,   boolean isSelected, boolean hasFocus, 
      int row,  int column)  
   {
                                                                   
      if(renderType == 2)
      {
         if((varchar2RowVc == null) || (varchar2RowVc.contains(""+row)) )
         {
            JRadioButton radioButton = new JRadioButton();
            // Only an exact "Y" selects the button; "y" or "Yes" render unselected, and a null
            // value throws here.
            if(value.toString().equals("Y"))
            {
               radioButton.setSelected(true);
            } else
            {
               radioButton.setSelected(false);
            }
            radioButton.setBackground(Color.white);
            radioButton.setHorizontalAlignment(SwingConstants.CENTER);
            return radioButton;   
            
         }
      }
      else if(renderType == 3)
      {
         if((documentRowVc == null) || (documentRowVc.contains(""+row)))
         {
            JButton button = new JButton();
            // ImageIcon(String) reads the value as an image file name.
            button.setIcon(new ImageIcon(value.toString()));
            // Zero insets let the icon fill the cell with no border space.
            button.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
            button.setBackground(Color.white);
            button.setHorizontalAlignment(SwingConstants.CENTER);
            return button;   
         }
      }
      return new JLabel(value.toString());
   }
}
