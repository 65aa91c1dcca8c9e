/*
 * Maps row numbers to cell editors in a Hashtable keyed by boxed Integer. FormPropJTable asks
 * getEditor for a row and falls back to its default editor when the result is null.
 */
package com.fendatix.workflow.ui;

import java.util.Hashtable;

import javax.swing.table.TableCellEditor;

public class FormPropJTableEditorModel{
        private Hashtable data = new Hashtable();
        public void addEditorForRow(int row, TableCellEditor e) {
                data.put(new Integer(row), e);
        }
        public void removeEditorForRow(int row) {
                data.remove(new Integer(row));
        }
        public TableCellEditor getEditor(int row) {
                return (TableCellEditor)data.get(new Integer(row));
        }
}
