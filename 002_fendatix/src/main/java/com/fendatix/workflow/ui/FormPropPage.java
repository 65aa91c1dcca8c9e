/*
 * Builds a modal dialog for editing the properties of the form-grid cell under the editor's last
 * mouse point: row span, column span, horizontal and vertical alignment, format and text, shown in
 * a table whose values sit in column 1. The constructor lays out the table and the Apply and
 * Cancel buttons, then loadProcessFlowObjectProperties installs combo-box editors and fills in the
 * current values from formCellSet. Apply commits any open edit, checks the input with
 * isValidPropertyInput, and then savePropertyAtCell writes the spans, the text and an
 * align/valign/class map back before closing. Every step reads formEditor.mousePoint, so it must
 * keep pointing at the same cell while the dialog is open.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class FormPropPage extends WorkFlowDBAccess implements ActionListener{
    FormEditor formEditor;
    FormCellSet	formCellSet;

	FormPropJTable table;

	/**
	 * Index 0 is the empty choice, meaning no alignment; the display code falls back to it when a
	 * cell has no stored value.
	 */
	static final String[] alignmentValues={"","Left","Center","Right"};
	static final String[] vAlignmentValues={"","Top","Middle","Bottom"};
	String[] formatValues;
	JButton btnApply = new JButton("");
	JButton btnCancel = new JButton("");

	// Button icons
	ImageIcon cancelIcon,applyIcon,cancelFocusIcon,applyFocusIcon,
		cancelPressedIcon,applyPressedIcon;

	/**
	 * Row indexes in the property table; the combo editors, the display code and the validation
	 * all address rows by these numbers.
	 */
	static int ROW_ROW_SPAN=0;
	static int ROW_COLUMN_SPAN=1;
	static int ROW_ALIGNMENT=2;
	static int ROW_V_ALIGNMENT=3;
	static int ROW_FORMAT=4;
	static int ROW_TEXT=5;

	/**
	 * Keys of the per-cell property map, read in displayPropertyValues and written in
	 * savePropertyAtCell.
	 */
	static final String PROP_ALIGNMENT="align";
	static final String PROP_V_ALIGNMENT="valign";
	static final String PROP_FORMAT="class";
	public static String CLASS_ID = "FormPropPage";


	public FormPropPage(JFrame parent,FormEditor formEditor,FormCellSet formCellSet){
		this.formEditor=formEditor;
		this.formCellSet=formCellSet;
		// d and w both refer to this modal dialog: the window listener and the error pop-ups
		// attach to w. Both must be set before initialize runs.
		d= new JDialog(parent,true);
		w=d;
		d.getContentPane().add(initialize());
		d.setTitle("ProcessFlow Designer -  Cell Property");
		d.pack();
		// setSize after pack replaces the packed size with a fixed 300 by 240.
		d.setSize(300, 240);
		d.setLocation(this.formEditor.mousePoint.x,this.formEditor.mousePoint.y);

	}

	private JPanel initialize(){
		// initialize all buttons used in this class
		String f_separator = getImagePath();
		cancelIcon 				= new ImageIcon(f_separator+"button_cancel.gif");
		applyIcon 				= new ImageIcon(f_separator+"button_apply.gif");
		cancelFocusIcon 		= new ImageIcon(f_separator+"button_cancel_focus.gif");
		applyFocusIcon 			= new ImageIcon(f_separator+"button_apply_focus.gif");
		cancelPressedIcon 		= new ImageIcon(f_separator + "button_cancel_focus_pressed.gif");
		applyPressedIcon 		= new ImageIcon(f_separator + "button_apply_focus_pressed.gif");

		// Replaces the plain buttons built by the field initializers with icon buttons that have
		// focus and pressed images.
		btnApply 				= new AllowedCustomJButton("",applyFocusIcon,applyIcon,applyPressedIcon);

		btnCancel 				= new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelPressedIcon);

		// Set the icon for this button
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

		btnApply.setIcon(applyIcon);
		btnApply.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

		int cur_row_gb=0;

		/* The content pane for the Form property page
		   contains one panel: 'jp'
		*/

		/* jp: Form property panel with two rows, fill HORIZONTAL
			row 1:  property table, two columns
			row 2: button panel
		*/

		JPanel jp = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		jp.setLayout(gb);
		c.fill = GridBagConstraints.HORIZONTAL;

		/*
			row 1: show property table
			create the table
		*/

		table= new FormPropJTable();
		JScrollPane sPane = new JScrollPane(table);
		// add property table to form panel
		c.insets = new Insets (15,15,0,15); // top, left, bottom, right
		// ipadx and ipady grow the scroll pane's minimum size by 240 and 120 pixels so the table
		// stays readable.
		c.gridx = 0; c.gridy = cur_row_gb; c.gridwidth = 2;c.ipadx=240;c.ipady=120;
		gb.setConstraints (sPane, c);
		jp.add(sPane);

		/* continue to row 2 */
		cur_row_gb++;

		/*
			row 2: button panel holding 'Apply' and 'Cancel',
			spanning 4 columns
		*/
		JPanel buttonPanel = new JPanel ();
		GridBagLayout gbb = new GridBagLayout ();
		GridBagConstraints cc = new GridBagConstraints ();
		buttonPanel.setLayout (gbb);
		cc.fill = GridBagConstraints.NONE;

		// add button apply  margin (0,0,0,15) to button-panel
		cc.insets = new Insets (0,0,0,15);
		cc.anchor = GridBagConstraints.EAST;
		cc.gridx = 0; cc.gridy = 0;
		gbb.setConstraints (btnApply, cc);
		buttonPanel.add(btnApply);

		// add button cancel margin (0,0) to button-panel
		cc.insets = new Insets (0,0,0,0);
		cc.anchor = GridBagConstraints.EAST;
		cc.gridx = 1; cc.gridy = 0;
		gbb.setConstraints (btnCancel, cc);

		buttonPanel.add(btnCancel);
		c.insets = new Insets (15,15,15,15); // top, left, bottom, right
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		// add button-panel bottom to form-panel  margin (15,15,15,15)
		c.gridx = 0; c.gridy = cur_row_gb; c.gridwidth = 4;c.ipadx=0;c.ipady=0;
		gb.setConstraints (buttonPanel, c);
		jp.add(buttonPanel);

        w.addWindowListener(
            new WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    // nothing to do on close
                }
            }
        );

		btnApply.addActionListener(this);
		btnCancel.addActionListener(this);

		// Runs last because it needs the table created above.
		loadProcessFlowObjectProperties();
		return jp;
	}

	public void actionPerformed(ActionEvent e){

		Object o=e.getSource();
		try{
			// Cancel closes the dialog without writing anything back.
			if (o==btnCancel) {
				d.dispose();
			}else if(o==btnApply) {

				// Commits a value still being typed so that validation and saving read it from the
				// model.
				stopTableEditing();
				// The dialog stays open when validation fails, so the user can correct the input.
				if (savePropertyAtCell(formEditor.mousePoint) ) {
					d.dispose();
				}
			}
		}
		catch(Exception ex){
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		}
	}
	void stopTableEditing() {
		// this method is used to stop table editing if you click Apply button before finish table editing
		int curEditingRowIndex=table.getEditingRow();
		// Only the value column has editors, so only column 1 is stopped.
		if (curEditingRowIndex>=0 && table.getCellEditor(curEditingRowIndex,1)!=null)
			table.getCellEditor(curEditingRowIndex,1).stopCellEditing();
	}

	void loadProcessFlowObjectProperties() {
		try{
			String objectType=formCellSet.getElementType(formEditor.mousePoint);
			// The element type under the point decides which table model is used.
			PropTableModel table_model=new PropTableModel(objectType);

			table.setModel(table_model);
			table.setRowSelectionAllowed(false);
			table.setColumnSelectionAllowed(false);
			// alignment
			FormPropJTableEditorModel editorModel=new FormPropJTableEditorModel();
			table.setRowEditorModel(editorModel);

			JComboBox c=new JComboBox(alignmentValues);
			DefaultCellEditor currentDefaultEditor=null;
			currentDefaultEditor= new DefaultCellEditor (c);
			editorModel.addEditorForRow(ROW_ALIGNMENT,currentDefaultEditor);
			// vAlignment
			c=new JComboBox(vAlignmentValues);
			currentDefaultEditor= new DefaultCellEditor (c);
			editorModel.addEditorForRow(ROW_V_ALIGNMENT,currentDefaultEditor);

			Vector getFormatValues = FormUtil.getFormatValues(getController().getPrivateProperty("PROCESSFLOW_STYLESHEETPATH"));
			if (getFormatValues == null) {
			  getFormatValues = new Vector();
			}
			// Slot 0 is always the empty choice. For example, two stylesheet formats A and B give
			// {"", A, B}; a null result gives just {""}.
			formatValues = new String[getFormatValues.size()+1];
			formatValues[0] = "";
			for(int i = 0; i < getFormatValues.size(); i++) {
			  formatValues[i+1] = getFormatValues.elementAt(i).toString();
			}
			// Format
			c=new JComboBox(formatValues);
			currentDefaultEditor= new DefaultCellEditor (c);
			editorModel.addEditorForRow(ROW_FORMAT,currentDefaultEditor);
			// Row Height
			table.setRowHeight(20);
			// set values
			displayPropertyValues (formEditor.mousePoint);
		}
		catch(Exception e){
			Logger.error(CLASS_ID, "exception: " + e, e);
		}

	}


	/**
	 * Must run after formatValues is filled, since it falls back to formatValues[0].
	 */
	void displayPropertyValues (Point p) {
		int find_y=formCellSet.getElementRowIndexAtPoint(p);
		int find_x=formCellSet.getElementColIndexAtPoint(p);
		JComponent el = null ;
		// A negative index means no element covers the point, so the plain grid cell under it is
		// used.
		if (find_y <0 || find_x<0) { // no element found: use the cell under the point
			find_y=formCellSet.rowAtPoint(p);
			find_x=formCellSet.colAtPoint(p);
		}
		displayPropertyValues(find_y,find_x);
	}

	void displayPropertyValues(int row,int col) {
		HashMap propHash=formCellSet.getPropertyAtCell(row,col);
		JComponent el=formCellSet.getElementAtCell(row,col);
		// A "Dummy Label" is a placeholder added by savePropertyAtCell, so its label is not shown
		// as editable text.
		if (el != null) {
			table.setValueAt( ""+formCellSet.getRowSpanNum (el,row,col),ROW_ROW_SPAN,1);
			table.setValueAt(""+formCellSet.getColSpanNum (el,row,col),ROW_COLUMN_SPAN,1);
			String c_text=formCellSet.getElementText (el);
			if (!c_text.equals("Dummy Label")) table.setValueAt( c_text,ROW_TEXT,1);
		}
		else {
			// An empty cell defaults to a 1 by 1 span with no text.
			table.setValueAt("1",ROW_ROW_SPAN,1);
			table.setValueAt("1",ROW_COLUMN_SPAN,1);
			table.setValueAt("",ROW_TEXT,1);
		}
		// A missing key shows the empty first choice of the matching list.
		if (propHash!=null && propHash.get(PROP_ALIGNMENT)!=null) {
			String valueStr=propHash.get(PROP_ALIGNMENT).toString();
			table.setValueAt(valueStr,ROW_ALIGNMENT,1);
		}
		else
			table.setValueAt(alignmentValues[0],ROW_ALIGNMENT,1);
		if (propHash!=null && propHash.get(PROP_V_ALIGNMENT)!=null) {
			String valueStr=propHash.get(PROP_V_ALIGNMENT).toString();
			table.setValueAt(valueStr,ROW_V_ALIGNMENT,1);
		}
		else
			table.setValueAt(vAlignmentValues[0],ROW_V_ALIGNMENT,1);
		if (propHash!=null && propHash.get(PROP_FORMAT)!=null) {
			String valueStr=propHash.get(PROP_FORMAT).toString();
			table.setValueAt(valueStr,ROW_FORMAT,1);
		}
		else
			table.setValueAt(formatValues[0],ROW_FORMAT,1);

	}


	boolean isValidPropertyInput(JComponent el, int row, int col) {
		boolean isInputValid=true;
		String invalidMsgOrder="";
		String row_span_str=table.getValueAt(ROW_ROW_SPAN,1).toString().trim();
		String col_span_str=table.getValueAt(ROW_COLUMN_SPAN,1).toString().trim();
		// Records how far parsing got: 1 means the row span failed, 2 means the column span
		// failed, 3 means both parsed. For example, a row span of "x" throws while this is still
		// 1, which gives row_span_not_number.
		int wrong_order=1;
		try {


			int row_span=Integer.parseInt(row_span_str);
			wrong_order=2;
			int col_span=Integer.parseInt(col_span_str);
			wrong_order=3;
			if (row_span<=0)	// The cell can't span to previous rows
				invalidMsgOrder="row_span_not_positive";
			else if (col_span<=0)	// The cell can't span to previous columns
				invalidMsgOrder="row_span_not_positive";
			// Check the special cells : Horizonal Line and Vertical Line
			String elText="";
			// An empty cell may not span beyond itself.
			if (el==null) {
				if (row_span>1)
					invalidMsgOrder="empty_cell_row_span";
				else if (col_span >1)
					invalidMsgOrder="empty_cell_col_span";
			}
			else {
				elText=formCellSet.getElementText(el);
				// A horizontal line may not span rows, and a vertical line may not span columns.
				if (elText.equals("Horizontal Line") && row_span>1)
					invalidMsgOrder="h_line_row_span";
				else if (elText.equals("Vertical Line") && col_span>1)
					invalidMsgOrder="v_line_col_span";
			}

			if (invalidMsgOrder.length()==0) {
				// format is mandaroty
				String formatStr=table.getValueAt(ROW_FORMAT,1).toString();
				// An empty or placeholder cell with no format may not carry a span or an
				// alignment; with all defaults it is valid and nothing is saved.
				if ((el==null || elText.equals("Dummy Label")) && formatStr.length()==0) {
					String valignStr=table.getValueAt(ROW_V_ALIGNMENT,1).toString();
					String alignStr=table.getValueAt(ROW_ALIGNMENT,1).toString();
					if (row_span>1||col_span>1||(alignStr.length()>0 || valignStr.length()>0))
						invalidMsgOrder="format_mandatory";
				}
			}

			if (invalidMsgOrder.length()==0) {
				// check row span and col span exceed the row number and column number of form
				int colNum=formCellSet.getColNum();
				int rowNum=formCellSet.getRowNum();
				// For example, col 3 with a span of 2 on a 4-column form gives 5 > 4 and is
				// rejected. When both limits are exceeded, the row message wins because it is
				// assigned last.
				if (col+col_span> colNum) {
						invalidMsgOrder="col_span_exceed_col_nums";
				}
				if (row+row_span> rowNum) {
					invalidMsgOrder="row_span_exceed_row_nums";
				}
			}

			if (invalidMsgOrder.length()==0) {
				// ROw Span or Column span can't exist any other cell
				if (FormUtil.isElementExistInColRanges(formCellSet,row,col,row,col,row_span,col_span)) {
					invalidMsgOrder="col_span_exceed_avail_cols";
				}
				if (invalidMsgOrder.length()==0 && FormUtil.isElementExistInRowRanges(formCellSet,row,col,row,col,row_span,col_span)) {
					invalidMsgOrder="row_span_exceed_avail_rows";
				}
			}

		}
		catch (NumberFormatException e){
		}

		// Placed after the catch so that a parse failure overrides any message set before the
		// exception.
		if (wrong_order==1)
			invalidMsgOrder="row_span_not_number";
		else if (wrong_order==2)
			invalidMsgOrder="col_span_not_number";

		// Only one message is shown: the one left in invalidMsgOrder.
		if (invalidMsgOrder.length()>0) {
			isInputValid=false;
			JOptionPane.showMessageDialog(w,getErrorMessage(invalidMsgOrder),
									"Error",JOptionPane.ERROR_MESSAGE);
		}
		return isInputValid;
	}

	boolean savePropertyAtCell(Point p) {
		int find_y=formCellSet.getElementRowIndexAtPoint(p);
		int find_x=formCellSet.getElementColIndexAtPoint(p);
		JComponent el=null;
		// An element is looked up only when both indexes are found; otherwise the grid cell under
		// the point is used.
		if (find_y>=0 && find_x>=0) el=formCellSet.getElementAtCell(find_y,find_x);
		if (el==null) {
			find_y=formCellSet.rowAtPoint(p);
			find_x=formCellSet.colAtPoint(p);
		}
		if (!isValidPropertyInput(el,find_y,find_x)) return false;
		// Validation has already accepted both spans as integers, so parsing again here does not
		// throw.
		int row_span=Integer.parseInt(table.getValueAt(ROW_ROW_SPAN,1).toString().trim());
		int col_span=Integer.parseInt(table.getValueAt(ROW_COLUMN_SPAN,1).toString().trim());
		String formatStr=table.getValueAt(ROW_FORMAT,1).toString();
		// This matches the validation rule: an empty cell with no format is accepted but leaves
		// the form unchanged.
		if ((el==null || formCellSet.getElementText(el).equals("Dummy Label")) && formatStr.length()==0){
			// Nothing to save for an empty cell without a format
			return true ;
		}
		if (el!=null) {
			// Spans are applied through the point rather than through find_y and find_x.
			formCellSet.spanRow(p,row_span);
			formCellSet.spanCol(p,col_span);
			if (!formCellSet.getElementText(el).equals("Dummy Label")) {
			    formCellSet.setElementText(el,table.getValueAt(ROW_TEXT,1).toString().trim());
			}
		}
		else {
			// An empty cell gets a placeholder element so that its properties have an owner.
			formCellSet.addElement("Dummy Label",find_y,find_x,"Dummy Label");
		}
		// A new map replaces any earlier map stored for this cell, so all three keys are always
		// written together.
		HashMap propHm=new HashMap();
		if (table.getValueAt(ROW_ALIGNMENT,1)!=null)
			propHm.put(PROP_ALIGNMENT,table.getValueAt(ROW_ALIGNMENT,1).toString().trim());
		if (table.getValueAt(ROW_V_ALIGNMENT,1).toString()!=null)
			propHm.put(PROP_V_ALIGNMENT,table.getValueAt(ROW_V_ALIGNMENT,1).toString().trim());
		if (table.getValueAt(ROW_FORMAT,1)!=null)
			propHm.put(PROP_FORMAT,table.getValueAt(ROW_FORMAT,1).toString().trim());
		// The map is stored under the key for the element or cell position; setting the edited
		// flag marks the form as changed.
		formEditor.elementsPropertyHm.put(FormCellSet.getElementKey(find_y,find_x),propHm);
		formEditor.setEditedFlag(true);
		return true;
	}
}
