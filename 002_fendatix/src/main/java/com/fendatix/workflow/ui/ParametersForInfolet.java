/*
 * Shows a modal dialog with a table for editing the parameter list of a workflow action (email,
 * shell, stored procedure or infolet) and writes the edited list back into the caller's map. Each
 * constructor stores the map and flags and then calls initialize, which builds the table and
 * buttons and fills the rows, either from the ACTION_PARAMETERS list already in the map or from
 * SI_PARAMETERS in the database. On Submit, validFields checks the names and processSubmit turns
 * each row into a HashMap, resolving "metric.column" values to metric and column ids through
 * SQLMisc. It then stores the list under ACTION_PARAMETERS and disposes the form. Mouse handlers
 * keep at most one iteration flag set, open InfoletListSelection from the icon column and show
 * tooltips on the value column.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * Dialog for editing the parameters of an action
 */
public class ParametersForInfolet extends WorkFlowDBAccess implements ActionListener,
																		 FocusListener, 
																		 MouseListener,
																		 MouseMotionListener {
	/**
	 * The caller's own map, not a copy: loading reads ACTION_PARAMETERS and the action id from it,
	 * and Submit and Cancel write ACTION_PARAMETERS back into it.
	 */
	HashMap data;
	/**
	 * Picks the dialog title and the id key: "shell" uses CORRECTIVE_ACTION_ID, and every other
	 * value uses ACTION_ID, both when loading and when saving.
	 */
	String category = "email"; //could be email, shell or storedprocedure

	/**
	 * Key in data for the ArrayList of per-row HashMaps; it is set to null on Cancel when nothing
	 * was loaded.
	 */
	static final String C_PARAMETERS = "ACTION_PARAMETERS";

	// Parameter Keys
	static final String S_C_ACTION_ID = "ACTION_ID";
	/**
	 * These strings are both keys of the per-parameter HashMaps and column names in the
	 * SI_PARAMETERS query, so renaming one changes both.
	 */
	static final String S_C_SEQ = "SEQUENCE_NUMBER";
	static final String S_C_PARAMETER_NAME = "PARAMETER_NAME";
	static final String S_C_ITERATION_FLAG = "ITERATION_FLAG";
	static final String S_C_PARAMETER_TYPE = "PARAMETER_TYPE";
	static final String S_C_INFOLET = "infolet_icon";
	
	static final String S_C_INPUT = "DEFAULT_VALUE";
	static final String S_C_SOURCE_METRIC_ID = "SOURCE_METRIC_ID";
	static final String S_C_SOURCE_METRIC_SEQ = "SOURCE_METRIC_SEQ";
	static final String S_C_XML = "XML";

	final String CLASS_ID = "ParametersForInfolet";

	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");

	ImageIcon cancelIcon, submitIcon;
	ImageIcon cancelFocusIcon, submitFocusIcon;
	ImageIcon cancelPressedIcon, submitPressedIcon;

	JTable table;
	/**
	 * Maps lookup_code to meaning, filled by setLookup; the type combo shows the meanings and
	 * processSubmit maps the chosen meaning back to its code.
	 */
	HashMap columnTypes = new HashMap();
	/**
	 * Holds the last selected "row" and "column" as strings, written by the selection listeners
	 * and read by mouseClicked; it is final because the anonymous listeners capture it.
	 */
	final HashMap selectionPosition = new HashMap();
	/**
	 * Stored sequence numbers of the loaded parameters in list order, matched to table rows by
	 * index when saving so that existing rows keep their numbers.
	 */
	Vector seqNumVc = new Vector();
	/**
	 * Shifts the column layout: with the flag, column 2 is the iteration flag, the value is column
	 * 3 and the icon is column 4; without it, the value is column 2 and the icon is column 3.
	 */
	boolean hasIterationFlag;
	/**
	 * True once loading found at least one parameter; Cancel then leaves data's list alone instead
	 * of nulling it.
	 */
	boolean isParamExist = false;
	ToolTipManager toolmger;
	
	// Display names of the system variables, loaded from the message resources
	private String process_instance_id = "";
	private String action_initiator_infolet_id = "";
	private String infolet_id = "";
	/**
	 * Marker ids saved in place of real metric ids when a value names a system variable; they are
	 * compared against the display names loaded below.
	 */
	static final int proc_inst_id_value = -1;
	static final int act_init_id_value = -2;
	static final int infolet_id_value = -6;
	
	/**
	 * Constructor
	 */

	public ParametersForInfolet(JDialog w_, HashMap d_) {
		// This form leaves category as "email" and hasIterationFlag false, but still uses the
		// Infolet title.
		data = d_;
		// The new modal dialog is kept in both d and w, and initialize adds its listener to w, so
		// both must be set before initialize runs.
		d = new JDialog(w_, true);
		w = d;
		JPanel p = initialize();
		d.getContentPane().add(p);
		d.setTitle("ProcessFlow Designer -  Parameters for Infolet");

		// pack lays the components out first; setSize then replaces the packed size with a fixed
		// 580 by 250.
		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}

	public ParametersForInfolet(JDialog w_, HashMap d_, String category_) {
		data = d_;
		category = category_;

		d = new JDialog(w_, true);
		w = d;
		JPanel p = initialize();
		d.getContentPane().add(p);
		if (category_.equals("email")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Email Action");
		}
		else if (category_.equals("shell")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Shell Action");
		}
		else if (category_.equals("storedprocedure")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Stored Procedure Action");
		}
		else d.setTitle("ProcessFlow Designer -  Parameters for Infolet");

		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}
	
	public ParametersForInfolet(JDialog w_, HashMap d_, String category_,
					            boolean hasIterationFlag_) {
		data = d_;
		category = category_;
		// Must be assigned before initialize, because loading and column sizing read this flag to
		// choose the editors and widths of columns 2 to 4.
		hasIterationFlag = hasIterationFlag_;

		d = new JDialog(w_, true);
		w = d;
		JPanel p = initialize();
		d.getContentPane().add(p);
		if (category_.equals("email")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Email Action");
		}
		else if (category_.equals("shell")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Shell Action");
		}
		else if (category_.equals("storedprocedure")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Stored Procedure Action");
		}
		else d.setTitle("ProcessFlow Designer -  Parameters for Infolet");

		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}

	public ParametersForInfolet(JFrame w_, HashMap d_) {
		data = d_;
		d = new JDialog(w_, true);
		w = d;
		JPanel p = initialize();
		d.getContentPane().add(p);
		d.setTitle("ProcessFlow Designer -  Parameters for Infolet");

		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}

	public ParametersForInfolet(JFrame w_, HashMap d_, String category_) {
		data = d_;
		category = category_;

		d = new JDialog(w_, true);
		w = d;
		JPanel p = initialize();
		d.getContentPane().add(p);
		if (category_.equals("email")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Email Action");
		}
		else if (category_.equals("shell")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Shell Action");
		}
		else if (category_.equals("storedprocedure")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Stored Procedure Action");
		}
		else d.setTitle("ProcessFlow Designer -  Parameters for Infolet");

		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}

	public ParametersForInfolet(JFrame w_, HashMap d_, String category_,
					            boolean hasIterationFlag_) {
		data = d_;
		category = category_;
		hasIterationFlag = hasIterationFlag_;

		d = new JDialog(w_, true);
		w = d;
		JPanel p = initialize();
		d.getContentPane().add(p);
		if (category_.equals("email")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Email Action");
		}
		else if (category_.equals("shell")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Shell Action");
		}
		else if (category_.equals("storedprocedure")) {
		    d.setTitle("ProcessFlow Designer -  Parameters for Stored Procedure Action");
		}
		else d.setTitle("ProcessFlow Designer -  Parameters for Infolet");

		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}
	
	/** initialization */
	JPanel initialize() {
		// Loading the images
		String imgPath = getImagePath();
		// Each button gets normal, focus and pressed images from the image path; the three-icon
		// AllowedCustomJButton replaces the plain buttons created in the field initialisers.
		cancelIcon = new ImageIcon(imgPath + "button_cancel.gif");
		submitIcon = new ImageIcon(imgPath + "button_submit.gif");
		cancelFocusIcon = new ImageIcon(imgPath + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(imgPath + "button_submit_focus.gif");
		cancelPressedIcon = new ImageIcon(imgPath + "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(imgPath + "button_submit_focus_pressed.gif");

		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);

		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
	
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		int i = 0;
		JPanel p = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		p.setLayout(gb);

		c.fill = GridBagConstraints.HORIZONTAL;

		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Records the row of a finished selection only; adjusting events are skipped, and an empty
		// selection keeps the last recorded row.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				if (event.getValueIsAdjusting()) {
					return;
				}
				ListSelectionModel objTarget = (ListSelectionModel)event.getSource();
				if ( !objTarget.isSelectionEmpty() ) {
					int selectedRow = objTarget.getMinSelectionIndex();
					selectionPosition.put("row", selectedRow + "");
				}
			}
		});

		// Cell and column selection are turned on so the column selection model fires too, which
		// supplies the "column" entry that mouseClicked needs.
		table.setCellSelectionEnabled(true);
		table.setColumnSelectionAllowed(true);

		table.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				if (event.getValueIsAdjusting()) {
					return;
				}

				ListSelectionModel objTarget = (ListSelectionModel)event.getSource();
				if ( !objTarget.isSelectionEmpty() ) {
					int selectedColumnIndex = objTarget.getMinSelectionIndex();
					selectionPosition.put("column", selectedColumnIndex + "");
				}
			}
		});

		// This class takes the table's mouse events: presses for the iteration flag, releases to
		// end editing, clicks for the icon column and moves for tooltips.
		table.addMouseListener(this);
		table.addMouseMotionListener(this);

		JScrollPane scrollPane = new JScrollPane(table);

		c.insets = new Insets(10, 0, 0, 0);

		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 2;

		// The internal padding enlarges the scroll pane's minimum size; the smaller pair is used
		// when UtilsWF.needLessPad returns true.
		if (UtilsWF.needLessPad()) {
			c.ipadx = 120;
			c.ipady = 60;
		}
		else {
			c.ipadx = 240;
			c.ipady = 120;
		}
		c.insets = new Insets(0, 15, 15, 15);

		gb.setConstraints(scrollPane, c);
		p.add(scrollPane);

		i++;

		c.fill = GridBagConstraints.NONE;
		c.ipadx = 0;
		c.ipady = 0;

		// The large left inset pushes Submit to the right, next to Cancel in the second grid
		// column.
		c.insets = new Insets(0, 375, 15, 15);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 1;
		gb.setConstraints(btnSubmit, c);
		p.add(btnSubmit);

		c.ipadx = 0;
		c.ipady = 0;
		c.insets = new Insets(0, 0, 15, 15);
		c.gridx = 1;
		c.gridy = i;
		gb.setConstraints(btnCancel, c);
		p.add(btnCancel);

		// Closing from the title bar runs none of the Cancel logic, so ACTION_PARAMETERS in data
		// is left as it was.
		w.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});

		btnSubmit.addActionListener(this);
		btnCancel.addActionListener(this);
		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);

		// The table is registered with the shared tooltip manager so the texts set in mouseMoved
		// are shown.
		toolmger = ToolTipManager.sharedInstance();
		toolmger.registerComponent(table);
		//Load data to form
		loadProcessFlowObjectProperties();

		return p;
	}

	public void focusGained(FocusEvent e) {
	}
	
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Capture action event
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		
		if (obj == btnCancel) {
			// With no loaded parameters, Cancel clears ACTION_PARAMETERS so the caller sees no
			// list; when rows were loaded, data keeps its previous list.
			if(! (isParamExist)) data.put(C_PARAMETERS, null );
			disposeForm();
		}
		else if (obj == btnSubmit) {
			// processSubmit may dispose the form; the cursor is reset to the arrow here as well as
			// on its own error paths.
			setCursorWait();
			processSubmit();
			setCursorArrow();
		}
	}

	void processSubmit() {
		
		// Ends any open cell edit so the value being typed reaches the model before the rows are
		// read.
		if(table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}
		
		// Invalid input leaves the form open with the error already shown by validFields, and data
		// is not touched.
		if(!validFields()) return;

		Connection conn = null;
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			// When the database is down the method returns, the finally block still hands the
			// connection back, and the form stays open.
			if (isDBDown()) {
				return;
			}

			ArrayList paramList = new ArrayList();
			int currentSeq = 0;

			for (int i=0; i<table.getModel().getRowCount(); i++) {

				Object param_name_obj = table.getModel().getValueAt(i, 0);

				// Rows with a blank name are neither saved nor counted toward the sequence
				// numbers.
				if (param_name_obj == null || param_name_obj.equals("")) {
					continue;
				}

				HashMap hm = new HashMap();

				String idKey = S_C_ACTION_ID;
				if (category.equals("shell")) {
					idKey = "CORRECTIVE_ACTION_ID";
				}

				// A missing, empty or "replace" id is saved as "replace"; any other id is copied
				// from data.
				if (data.get(idKey) == null || data.get(idKey).toString().equalsIgnoreCase("replace") || data.get(idKey).toString().equalsIgnoreCase("")) {
					hm.put(idKey, "replace");
				}
				else {
					hm.put(idKey, data.get(idKey));
				}

				int counter = 1;

				// Loaded rows keep their stored sequence, and each later row gets one more than
				// the row before it. For example, with seqNumVc ["3","7"], rows 0 and 1 get 3 and
				// 7 and a new row 2 gets 8. A number that cannot be parsed throws into the catch
				// below.
				if (i < seqNumVc.size() && seqNumVc.elementAt(i) != null && seqNumVc.elementAt(i).toString().length() > 0) {
					int seq_ = (new Integer(seqNumVc.elementAt(i).toString())).intValue();
					currentSeq = seq_;
				}
				else {
					currentSeq ++ ;
				}

				hm.put(S_C_SEQ, currentSeq + "");

				hm.put(S_C_PARAMETER_NAME, table.getModel().getValueAt(i,0).toString().trim());
				String pt = table.getModel().getValueAt(i,1).toString();

				// Reverse lookup from the shown meaning to its code, by linear search of
				// columnTypes. For example, with "2"->"Number" and the cell "Number", the code is
				// 2; with no match the code stays 1.
				Set set = columnTypes.keySet();
				Iterator it = set.iterator();
				int intCode = 1;
				while (it.hasNext()) {
					String code_ = it.next().toString();
					String value_ = columnTypes.get(code_).toString();

					if (value_.equals(pt)) {
						intCode = (new Integer(code_)).intValue();
						break;
					}
				}

				hm.put(S_C_PARAMETER_TYPE, intCode + "");
				int valueColumn = 2;

				// The flag cell is saved as its string, and the value column moves one place to
				// the right.
				if (hasIterationFlag) {
					hm.put(S_C_ITERATION_FLAG, table.getModel().getValueAt(i, 2).toString());
					valueColumn = 3;
				}

	   			String value = table.getModel().getValueAt(i, valueColumn).toString();
	   			
	   			// A dot after the first character marks a metric.column reference; no dot, or a
	   			// leading dot, makes the value a literal, as does a name that is no infolet. The
	   			// split is at the first dot, so "Sales.amount.x" gives metric "Sales" and column
	   			// "amount.x".
	   			if (value.indexOf(".") > 0) {
					String metricName = value.substring(0, value.indexOf("."));
					String columnName = value.substring(value.indexOf(".") + 1, value.length());

					Logger.debug(CLASS_ID, (" save: metricname: " + metricName), null);
					Logger.debug(CLASS_ID, (" save: columnname: " + columnName), null);

					// A metricId that is not positive means no infolet has that name; the value
					// then falls through as a literal, as the comment below describes.
					int metricId = SQLMisc.getMetricId(conn, metricName, getEnterpriseId(), getUserId());
					int seqColumn = 0;
					String paramName = param_name_obj.toString();
					String ready = "Y";
					
					// check if metric is not implemented
					if (metricId > 0) {
						ready = SQLMisc.getMetricReadyFlag(conn, metricName, getEnterpriseId(), getUserId());
						if (ready.equalsIgnoreCase("N")) {
							String message = getErrorMessage("metric_not_implemented");
							String justMetricName = "Input";
							String justColumnName = "Parameter";
							Object [] messageArgs = {paramName, justMetricName, metricName, justColumnName};
						   	MessageFormat formatter = new MessageFormat(message);
						   	String finalMsg = formatter.format(messageArgs);
							JOptionPane.showMessageDialog(w, finalMsg, "Error", JOptionPane.ERROR_MESSAGE);
							setCursorArrow();
							return;	
						}
						// Looks the column up under RESULT_COLUMN_NAME; system variable names are
						// exempt from the not-found error because they get marker ids below.
						seqColumn = SQLMisc.getColumnSeqId(conn, metricId, columnName, "RESULT_COLUMN_NAME");
						
						if (seqColumn <= 0 && !columnName.equals(process_instance_id) && !columnName.equals(action_initiator_infolet_id) && !columnName.equals(infolet_id)) {
							String message = getErrorMessage("metric_column_name_not_found");
							String justMetricName = "Input";
							String justColumnName = "Parameter";
							Object [] messageArgs = {paramName, justMetricName, columnName, justColumnName};
						   	MessageFormat formatter = new MessageFormat(message);
						   	String finalMsg = formatter.format(messageArgs);
							JOptionPane.showMessageDialog(w, finalMsg, "Error", JOptionPane.ERROR_MESSAGE);
							setCursorArrow();
							return;
						}
					}
					
					String metricIdValue = "";
					String metricSeqValue = "";
					// Real ids are used only when both the infolet and its column were found;
					// otherwise they stay empty unless a system variable matches.
					if (metricId > 0 && seqColumn > 0) {
						metricIdValue = "" + metricId;
						metricSeqValue = "" + seqColumn;
					}
					// system variables get fixed marker values instead of metric column ids
					if (columnName.equals(process_instance_id)) {
						metricIdValue = "" + proc_inst_id_value;
						metricSeqValue = "" + proc_inst_id_value;
					} else if (columnName.equals(action_initiator_infolet_id)) {
						metricIdValue = "" + act_init_id_value;
						metricSeqValue = "" + act_init_id_value;
					} else if (columnName.equals(infolet_id)) {
						// For the infolet id variable the real metric id is kept and only the
						// column sequence becomes the -6 marker.
						metricIdValue = "" + metricId;
						metricSeqValue = "" + infolet_id_value;
					}
					hm.put(S_C_SOURCE_METRIC_ID, metricIdValue);
					hm.put(S_C_SOURCE_METRIC_SEQ, metricSeqValue);
					
					// A value that names no infolet (no ids were set above), such as "3.5", is a
					// literal and is kept as the input.
					String input = metricIdValue.equals("") ? value : "";
					// Columns ending in "_htm" also get an XML value, a field element that names
					// the column.
					if (columnName.endsWith("_htm")) {
						hm.put(S_C_INPUT, input);
						hm.put(S_C_XML, "<?xml version=\"1.0\"?><field>" + columnName + "</field>");
					}
					else {
						hm.put(S_C_INPUT, input);
					}
				}
				else if (value.equals(process_instance_id)){
					hm.put(S_C_SOURCE_METRIC_ID, "" + proc_inst_id_value);
					hm.put(S_C_SOURCE_METRIC_SEQ, "" + proc_inst_id_value);
					hm.put(S_C_INPUT, "");
				}
				else if (value.equals(action_initiator_infolet_id)){
					hm.put(S_C_SOURCE_METRIC_ID, "" + act_init_id_value);
					hm.put(S_C_SOURCE_METRIC_SEQ, "" + act_init_id_value);
					hm.put(S_C_INPUT, "");
				}
				else {
					hm.put(S_C_INPUT, table.getModel().getValueAt(i, valueColumn));
					hm.put(S_C_SOURCE_METRIC_ID, "");
					hm.put(S_C_SOURCE_METRIC_SEQ, "");
				}

				paramList.add(hm);
			} // end loop through table


			// The list replaces data's entry only after every row is built, so any early return or
			// exception leaves the previous list in place.
			data.put(C_PARAMETERS, paramList);
			Logger.debug(CLASS_ID, "save data: " + data, null);

		}
		catch (Exception exp) {
			// An exception is logged and shown, and the form stays open; data keeps whatever
			// C_PARAMETERS held before.
			Logger.error(CLASS_ID, "exception: " + exp, exp);
			JOptionPane.showMessageDialog(w, "" + exp, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		finally {
			returnConnection(conn);
		}

		// Reached only after a successful save, because the catch returns before it.
		disposeForm();
	}

	/** Adjust widths of the table columns so that row data is visible */
	void adjustColumnSize(JTable table) {
		TableColumn column = null;
		// With an indent of zero the widths are exactly the numbers shown; the 18-pixel column is
		// the icon column, which is 3 or 4 depending on the flag.
		int LAYOUT_INDENT_SIZE = 0;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if(hasIterationFlag) {
				switch (i) {
					case 0: column.setPreferredWidth(80 - LAYOUT_INDENT_SIZE); break;
					case 1: column.setPreferredWidth(60 - LAYOUT_INDENT_SIZE); break;
					case 2: column.setPreferredWidth(40 - LAYOUT_INDENT_SIZE); break;
					case 3: column.setPreferredWidth(150 - LAYOUT_INDENT_SIZE);break;
					case 4: column.setPreferredWidth(18);break;
					default: column.setPreferredWidth(100 - LAYOUT_INDENT_SIZE);
				}
			}else{
				switch (i) {
					case 0: column.setPreferredWidth(80 - LAYOUT_INDENT_SIZE); break;
					case 1: column.setPreferredWidth(60 - LAYOUT_INDENT_SIZE); break;
					case 2: column.setPreferredWidth(150 - LAYOUT_INDENT_SIZE);break;
					case 3: column.setPreferredWidth(18); break;
					default: column.setPreferredWidth(100 - LAYOUT_INDENT_SIZE);
				}
		}
		}
	}

	void adjustRowHeight(JTable table) {
	// A fixed height of 20 pixels for every row.
	table.setRowHeight(20);	
	}
	
	/** Check if all required fields filled in */
	public boolean validFields() {
		// The first pass checks each named row in order (illegal characters, starting character,
		// whitespace) and stops at the first bad name, quoting it in the message; blank rows are
		// skipped as in processSubmit.
		Vector iterationList = new Vector();
		Vector parameterNameList = new Vector();
		for (int i=0; i<table.getModel().getRowCount(); i++) {
			Object param_name_obj = table.getModel().getValueAt(i, 0);
			if (param_name_obj == null || param_name_obj.equals("")) {
				continue;
			}
		
			String s = param_name_obj.toString();
			
			if(InfoletUtil.hasIllegalChars(s)){
				String message = getErrorMessage("illegal_parameter_name_char");
				Object [] messageArgs = {s};
			   	MessageFormat formatter = new MessageFormat(message);
			   	String finalMsg = formatter.format(messageArgs);
				JOptionPane.showMessageDialog(w, finalMsg, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			if(!InfoletUtil.hasStartWithChar(s)) {
				String message = getErrorMessage("parameter_name_startwith_char");
				Object [] messageArgs = {s};
			   	MessageFormat formatter = new MessageFormat(message);
			   	String finalMsg = formatter.format(messageArgs);
				JOptionPane.showMessageDialog(w, finalMsg, "Error", JOptionPane.ERROR_MESSAGE);
				return false;	
			}
			
			if(InfoletUtil.hasWhiteSpace(s)) {
				String message = getErrorMessage("parameter_name_has_whitespace");
				Object [] messageArgs = {s};
			   	MessageFormat formatter = new MessageFormat(message);
			   	String finalMsg = formatter.format(messageArgs);
				JOptionPane.showMessageDialog(w, finalMsg, "Error", JOptionPane.ERROR_MESSAGE);
				return false;	
			}
			
			parameterNameList.addElement(param_name_obj.toString());
			

			if (hasIterationFlag) {
				Object iterationObj = table.getModel().getValueAt(i, 2);
				iterationList.addElement(iterationObj);
			}
		}

		// Parameter name should be unique
		if (parameterNameList.size() > 1) {
			boolean unique = true;
			for (int i = 0; i < parameterNameList.size()-1; i++) {
				for (int j = i+1; j < parameterNameList.size(); j++) {
					if (parameterNameList.elementAt(i).toString().toUpperCase().equalsIgnoreCase(parameterNameList.elementAt(j).toString().toUpperCase())) {
						unique = false;
					}
				}
			}

			if (!unique) {
				String errorMessage = getErrorMessage("param_name_not_unique");
				JOptionPane.showMessageDialog(w, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}

		} //end check parameter name uniqueness


		// At most one row may have the flag "Y"; rows with no flag set are accepted.
		if (hasIterationFlag && iterationList.size() > 0) {
			int iterFlagCounter = 0;
			for (int i = 0; i < iterationList.size(); i++) {
				if ((iterationList.elementAt(i).toString()).equals("Y")) iterFlagCounter ++;
			}

			if (iterFlagCounter > 1) {
				String errorMessage = getErrorMessage("iteration_flag_error");
				JOptionPane.showMessageDialog(w, errorMessage, "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else return true;
		}

		return true;
	}

	public JButton getSubmitButton() {
		return btnSubmit;
	}

	public JButton getCancelButton() {
		return btnCancel;
	}

	public HashMap getProperties() {
		return data;
	}

	/**
	 * Load all attributes of the Object
	 */
	public void loadProcessFlowObjectProperties() {
		Connection conn = null;
		String columnTypeArr[] = null;
		Logger.debug(CLASS_ID, " load data: " + data, null);
		
		// The system variable display names are set before the model is built, because
		// ParamTableModel and processSubmit both match values against them.
		process_instance_id = getErrorMessage("process_instance_id");
		action_initiator_infolet_id = getErrorMessage("action_initiator_infolet_id");
		infolet_id = getErrorMessage("infolet_id");
		
		// When data is null, nothing else runs: the table keeps its empty default model and the
		// type column gets no combo editor.
		if (data != null) {
			try {
				// setLookup opens its own connection and must run first, since the combo items and
				// the model are built from columnTypes.
				setLookup();
			    
				// The combo items follow HashMap iteration order, not the ORDER BY of the lookup
				// query.
				Object colTypeArray[] = columnTypes.values().toArray();
				conn = getDefaultConnection(CLASS_ID, true);
				if (isDBDown()) {
					return;
				}

				ArrayList paramList = new ArrayList();
				
				ParamTableModel model;
				// A list already in data, for example one saved by an earlier Submit, takes
				// precedence over the database.
				if(data.get(C_PARAMETERS) != null) {
					paramList = (ArrayList)data.get(C_PARAMETERS);
					model = new ParamTableModel(paramList, getImagePath(), columnTypes, 
										  	    getEnterpriseId(), getUserId(), conn,
										  	    hasIterationFlag, process_instance_id, 
										  	    action_initiator_infolet_id, infolet_id); 
				}
				else {
						String id_ = "ACTION_ID";
						if (category.equals("shell"))
						id_ = "CORRECTIVE_ACTION_ID";

						// The database is queried only for a real id; "replace", "" and "0" mean
						// an unsaved action and give an empty table. An id that is not a number
						// throws into the catch below.
						if ((data.get(id_)) != null  && (!data.get(id_).toString().equalsIgnoreCase("replace") 
								&& !data.get(id_).toString().equalsIgnoreCase("") 
                                && !data.get(id_).toString().equalsIgnoreCase("0"))) {
                            paramList = getActionParamList(conn, ((new Integer(data.get(id_).toString()))).intValue());
                        }
                                          
					model = new ParamTableModel(paramList, getImagePath(), columnTypes, 
											    getEnterpriseId(), getUserId(), conn,
											    hasIterationFlag, process_instance_id, 
										  	    action_initiator_infolet_id, infolet_id);
				}

				// Rows without a sequence are skipped, so seqNumVc can be shorter than paramList.
				for (int i = 0; i < paramList.size(); i++) {
					HashMap hm = (HashMap)paramList.get(i);
					if (hm!= null && hm.get(S_C_SEQ) != null && hm.get(S_C_SEQ).toString().length() > 0) {
						seqNumVc.addElement(hm.get(S_C_SEQ).toString());
					}
				}

				table.setModel(model);
				
				if (paramList.size() > 0) {
					isParamExist = true;
				}

				// Column 1, the parameter type, is edited with a combo of the lookup meanings.
				TableColumn paramTypeCol = table.getColumnModel().getColumn(1);
				JComboBox paramType_opts = new JComboBox(colTypeArray);
				paramTypeCol.setCellEditor(new DefaultCellEditor(paramType_opts));
				
				if(hasIterationFlag) {
					setUpIterateRenderer(table);
					setUpIterateEditor(table);
				}

				adjustColumnSize(table);
				adjustRowHeight(table);
			}
			catch (Exception exp) {
				Logger.error(CLASS_ID, "exception: " + exp, exp);
				btnSubmit.setEnabled(false);
				JOptionPane.showMessageDialog(w, "" + exp, "Error", JOptionPane.ERROR_MESSAGE);
			}
			finally {
				returnConnection(conn);
			}
		} //end if data != null
	}
	
//For Iterate Radio button
	
	private  void setUpIterateRenderer(JTable table_) {

		//Set up the renderer
		table_.getColumnModel().getColumn(2).setCellRenderer(
	                                        new IterateRenderer());
	}
	
	private void setUpIterateEditor(JTable table_) {

	    //Set up the editor for the iteration flag cells
	    final JRadioButton radioButton = new JRadioButton();
	    // The editor's currentValue flips between "Y" and "N" on every item state change of the
	    // shared radio button.
	    final IterateEditor iterateEditor = new IterateEditor(radioButton);
	    table_.getColumnModel().getColumn(2).setCellEditor(iterateEditor);

	    //Toggle the iteration flag when the radio button changes
	    radioButton.addItemListener(new ItemListener() {
	         public void itemStateChanged(ItemEvent e) {
  	            radioButton.setHorizontalAlignment(JRadioButton.CENTER);
  	            Logger.debug(CLASS_ID,"itemlinstener",null);
	            if(iterateEditor.currentValue.equals("N")) {
    	            iterateEditor.currentValue = "Y";
	            } else {
    	            iterateEditor.currentValue = "N";
	            }

	        }
	    });
	}

	/** Load the combo box values */
	void setLookup() {

		// AND binds tighter than OR, so the query returns COLUMN_TYPE rows with a code other than
		// null and '0', plus METRIC_COLUMN_TYPE codes 8 and 10. A repeated code overwrites the
		// earlier meaning in columnTypes. Errors are only logged, which can leave columnTypes
		// empty, so every saved type would be 1.
		String sql = "select lookup_code, meaning from si_lookups where lookup_type = 'COLUMN_TYPE'  and lookup_code is not null and lookup_code != '0'  OR (lookup_type = 'METRIC_COLUMN_TYPE' AND (lookup_code ='8' OR lookup_code = '10'))  ORDER BY lookup_code";

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			conn = getDefaultConnection(CLASS_ID, true);
			if (isDBDown()) {
				return;
			}

			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				columnTypes.put(rs.getString(1), rs.getString(2));
			}
		}
		catch (Exception exp) {
			Logger.error(CLASS_ID, "exception: " + exp, exp);
		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
			returnConnection(conn);
		}
	}

	ArrayList getActionParamList(Connection conn, int actionId_) {

		Statement stmt = null;
		ResultSet rs = null;
		ArrayList paramList = new ArrayList();

		try {

			// Reads the parameters of one action, limited to rows whose METRIC_ID is null and
			// ordered by sequence; the shell query filters on CORRECTIVE_ACTION_ID instead.
			String sql = "SELECT " + S_C_SEQ + ", " + S_C_PARAMETER_NAME + ", " + S_C_PARAMETER_TYPE + ", " +
						 S_C_INPUT + ",  " + S_C_SOURCE_METRIC_ID + ", " + 
						 S_C_SOURCE_METRIC_SEQ + ", " + S_C_XML +
						 " FROM SI_PARAMETERS WHERE " + S_C_ACTION_ID + " = " + actionId_ +
						 " AND METRIC_ID IS NULL" + " ORDER BY " + S_C_SEQ;

			if (category.equals("shell")) {
				sql = "SELECT " + S_C_SEQ + ", " + S_C_PARAMETER_NAME + ", " + S_C_PARAMETER_TYPE + ", " +
			    	  S_C_INPUT + ",  " + S_C_SOURCE_METRIC_ID + ", " + 
			          S_C_SOURCE_METRIC_SEQ + ", " + S_C_XML +
			          " FROM SI_PARAMETERS WHERE CORRECTIVE_ACTION_ID = " + actionId_ + 
			          " AND METRIC_ID IS NULL" + " ORDER BY " + S_C_SEQ;

			}

			Logger.debug(CLASS_ID, "Load parameter descr sql: " + sql, null);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			// Each row becomes a map with the same keys processSubmit writes, so loaded and edited
			// lists have the same shape.
			while (rs.next()) {
				HashMap hm = new HashMap();
				hm.put(S_C_SEQ, rs.getString(1));
				hm.put(S_C_PARAMETER_NAME, rs.getString(2));
				hm.put(S_C_PARAMETER_TYPE, rs.getString(3));
				hm.put(S_C_INPUT, rs.getString(4));
				hm.put(S_C_SOURCE_METRIC_ID, rs.getString(5));
                hm.put(S_C_SOURCE_METRIC_SEQ, rs.getString(6));
                hm.put(S_C_XML, rs.getString(7));
				paramList.add(hm);
			}
		}
		catch (Exception exp) {
			// Errors are only logged and the rows read so far are returned; the connection belongs
			// to the caller and is not returned here.
			Logger.error(CLASS_ID, "exception: " + exp, exp);
		}
		finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return paramList;
	}

	public void mouseReleased(MouseEvent e) {
		Point pt = e.getPoint();
		int row = table.rowAtPoint(pt);
		int col = table.getColumnModel().getColumnIndexAtX(e.getX());
		// A release in the type column leaves its combo editor open; anywhere else any open edit
		// is committed.
		if(col == 1) return;
		if(table.getCellEditor()!= null)
		table.getCellEditor().stopCellEditing();
	}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	
	public void mouseClicked(MouseEvent e) {
		// double click on the table is ignored
		if(e.getSource() == table && e.getClickCount()==2) {
			return;
		}
		
		// clicking the infolet icon column opens the infolet listing
		int row = 0;
		int column = 0;
		
		// Uses the row and column recorded by the selection listeners, not the click point, so a
		// click before any selection does nothing.
		if (selectionPosition.get("row") != null && selectionPosition.get("column") != null) {
			row = (new Integer(selectionPosition.get("row").toString())).intValue();
			column = (new Integer(selectionPosition.get("column").toString())).intValue();

			int columnChoice = 3;
			if (hasIterationFlag) {
				columnChoice = 4;
			}

			if (column == columnChoice) {
				setCursorWait();
				// Opens the infolet chooser with the table and the selected row and column.
				InfoletListSelection infoletSelectionForm = new InfoletListSelection(d, data,
																			 		 table,
																			 		 row, column, 
																			 		 false, 
																			 		 "", 
                                                                                     "allinfolet");
				infoletSelectionForm.startForm();
				setCursorArrow();
			}
		}
	}
	
	public void mouseDragged(MouseEvent e) {}
	
	public void mousePressed(MouseEvent e) {
		Point pt = e.getPoint();
		int row = table.rowAtPoint(pt);
		int col = table.getColumnModel().getColumnIndexAtX(e.getX());
		// A press in the flag column sets every other row to "N", so at most one row keeps "Y",
		// matching the rule validFields enforces.
		if (hasIterationFlag) {
			if (col == 2) {
				for (int i=0; i<table.getRowCount(); i++) {
					if (i != row) {
						table.setValueAt("N", i, 2);						
					}
				}
				return;
			}
		}
	
	}
	
	public void mouseMoved(MouseEvent e) {

		Point pt = e.getPoint();
		int row = table.rowAtPoint(pt);
		int col = table.getColumnModel().getColumnIndexAtX(e.getX());
		// Value column: 3 with the iteration flag, otherwise 2.
		int columnChoice = 2;
		if (hasIterationFlag) {
			columnChoice = 3;
		}
		// The tooltip shows only over a non-empty value cell and is cleared everywhere else.
		table.setToolTipText(null);
		// The tooltip shows only over a non-empty value cell and is cleared everywhere else.
		if(col == columnChoice) {
			if(!(table.getValueAt(row,col).toString().equals(""))) {
				toolmger.setEnabled(true);
				table.setToolTipText(table.getValueAt(row,col).toString());
			}
		}
	}
	
}
