/*
 * Supplies a table cell editor that gives the table a radio button or button to edit only in
 * permitted rows, and a read-only label everywhere else. Each render type checks its own vector of
 * permitted rows, and a null vector permits every row. In the radio-button constructors, any
 * change to the item state stops editing at once, so a single click commits. After editing, the
 * table gets back the string that was captured when editing began.
 */
package com.fendatix.workflow.ui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;

public class IterateEditor extends DefaultCellEditor {
   
   String currentValue = null;
   // 2 = radio button cells, 3 = document (image) cells
   int renderType = 2;
   /**
    * Holds row indices as strings, such as "4", because the check is contains(""+row); Integer
    * entries would never match. documentRowVc follows the same rule.
    */
   Vector varchar2RowVc = null;
   Vector documentRowVc = null;
     
   public IterateEditor(JRadioButton c)
   {
      // The JCheckBox only satisfies the superclass constructor; editorComponent is replaced on
      // the next line, so the table gets c instead.
      super(new JCheckBox());
      editorComponent = c;
      setClickCountToStart(1);
      c.addItemListener(
         new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            // Editing ends as soon as the radio button toggles, which is why one click is enough
            // to commit.
            fireEditingStopped();
         }
      } );
   }
   
   public IterateEditor(JRadioButton c, int renderType, Vector varchar2RowVc, Vector documentRowVc)
   {
      super(new JCheckBox());
      editorComponent = c;
      this.renderType = renderType;
      this.varchar2RowVc = varchar2RowVc;
      this.documentRowVc = documentRowVc;
      setClickCountToStart(1);
      c.addItemListener(
         new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
            fireEditingStopped();
         }
      } );
   }
   
   /**
    * No item listener is attached here, so editing of a button cell ends only when the table or
    * another caller stops it.
    */
   public IterateEditor(JButton c, int renderType, Vector varchar2RowVc, Vector documentRowVc)
   {
      super(new JCheckBox());
      editorComponent = c;
      this.renderType = renderType;
      this.varchar2RowVc = varchar2RowVc;
      this.documentRowVc = documentRowVc;
      setClickCountToStart(1);
   }
   
   protected void fireEditingStopped() {
      super.fireEditingStopped();
   }
   
   
   public Object getCellEditorValue()   {
      // Returns the string captured in getTableCellEditorComponent; the component's selection is
      // not read here.
      return currentValue;
   }
  
   public Component  getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) 
   {
      String rawValue = (String) value;    
      // A value that is not a String throws ClassCastException; a null value passes the cast but
      // throws at value.toString() when the row falls through to the label.
      currentValue = (String) value;
                  
      // rows not listed in the vectors get a plain, non-editable label
      if(renderType == 2)
      {
         // Example: with varchar2RowVc holding "1" and "4", row 4 gets the radio button and row 2
         // gets a label.
         if((varchar2RowVc == null) || (varchar2RowVc.contains(""+row) ))
         {
            return this.editorComponent;                  
         }
      }
      else if(renderType == 3)
      {
         if((documentRowVc == null) || (documentRowVc.contains(""+row)))
         {
            return this.editorComponent;
         }
      }
   
      // Any renderType other than 2 or 3 always reaches this label.
      return new JLabel(value.toString());   
   }
}
