package com.fendatix.workflow.ui;

import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JTable that can use a different cell editor for each row.
 */
public class FormPropJTable extends JTable {
	/**
	 * When null, every cell uses JTable's normal editor lookup.
	 */
	protected FormPropJTableEditorModel rm;

	//creates default JTable
	public FormPropJTable() {
		super();
		rm = null;
	}
	// construct a JTable for model n
	public FormPropJTable(TableModel n) {
		super(n);
		rm = null;
	}
	
	//construct a JTable for model n and column model o
	public FormPropJTable(TableModel n,TableColumnModel o) {
		super(n,o);
		rm = null;
	}
	
	//construct a JTable for model n, column model o and selection model p
	public FormPropJTable(TableModel n,TableColumnModel o,ListSelectionModel p) {
		super(n,o,p);
		rm = null;
	}
	
	//constructs a JTable with nRows and nColumns empty cells
	public FormPropJTable(int nRows,int nColumns) {
		super(nRows,nColumns);
		rm = null;
	}
	
	//constructs a JTable from a Vector of Vectors n, with column names in vclmnnms
	public FormPropJTable(Vector n,Vector vclmnnms) {
		super(n,  vclmnnms);
		rm = null;
	}
     
     // constructs a JTable from the array n, with column names in clmnnms
     public FormPropJTable(Object[][] n,Object[] clmnnms) {
     	super(n, clmnnms);
     	rm = null;
     }
     public FormPropJTable(TableModel dm, FormPropJTableEditorModel rm1) {
     	// JTable creates its default column and selection models when these are null.
     	super(dm, null, null);
     	rm = rm1;
     }
     public void setRowEditorModel(FormPropJTableEditorModel rm1) {
     	rm = rm1;
     }
     public FormPropJTableEditorModel getRowEditorModel() {
     	return rm;
     }
     // a row-specific editor, if registered, takes precedence over the default one
     public TableCellEditor getCellEditor(int row, int cl) {
     	TableCellEditor tmpEditor = null;
     	if(rm != null) tmpEditor = rm.getEditor(row); 
     	if (tmpEditor != null) return tmpEditor;   
     	return super.getCellEditor(row, cl);
     }
 }
