/*
 * Runs a modal Swing dialog in the process-flow designer where the user assigns an input to each
 * parameter of a report, infolet ("metric"), action or filter. Each constructor parses the ids,
 * stores the caller's tables and calls initialize, which lays out a parameter JTable with submit
 * and cancel buttons and then fills it through loadProcessFlowObjectProperties. Rows come from
 * entries already stored in the shared data map under a per-category key, or otherwise from
 * parameter definitions queried from the database. On submit the rows are validated, turned into
 * HashMaps keyed by the column-name constants, merged into that category's list and written back
 * into data, which getProperties returns. Cancel clears the caller's input cells for the edited
 * row. State shared across these steps includes data, seqNumVc (stored sequence numbers by row),
 * selectionPosition and columnTypes.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class CommonParameters extends WorkFlowDBAccess implements ActionListener, MouseListener, ListSelectionListener, FocusListener, MouseMotionListener {
	/**
	 * Property map handed in by the caller; loading reads each category's list from it and
	 * processSubmit writes the merged list back into this same map.
	 */
	HashMap data;
		/**
		 * Key in data whose value is the ArrayList of report parameter entries; the other C_
		 * constants below are the list keys for the other categories.
		 */
		static final String C_REPORT_PARAMETERS  = "REPORT_PARAMETERS";
		/**
		 * Column and map-key names; HashMap and equals compare strings by value, so the separate
		 * String instances behave exactly like the literals.
		 */
		static final String SEQUENCE_NUMBER      = new String("SEQUENCE_NUMBER");
		static final String S_C_INPUT_METRIC_ID = new String ("INPUT_METRIC_ID");
		static final String S_C_INPUT_COLUMN_SEQ = new String ("INPUT_COLUMN_SEQ");
		static final String S_C_PARAMETER_NAME   = new String ("PARAMETER_NAME");
		static final String S_C_PARAMETER_TYPE   = new String ("PARAMETER_TYPE");
		static final String S_C_PARAMETER_COLUMN_SEQ  = new String ("PARAMETER_COLUMN_SEQ");
		static final String S_C_INPUT_VALUE   = new String ("INPUT_VALUE");
	
		static final String S_C_METRIC_ID        = new String ("METRIC_ID");
		static final String S_C_REPORT_ID        = new String ("REPORT_ID");
		
		/**
		 * Key in data for the list of infolet column parameter entries, each identified by
		 * METRIC_ID, COLUMN_SEQ and PARAMETER_SEQ.
		 */
		static final String C_COLUMN_PARAMETERS  = "COLUMN_PARAMETERS";
		static final String S_C_COLUMN_SEQ      = new String ("COLUMN_SEQ");
		static final String S_C_PARAMETER_SEQ   = new String ("PARAMETER_SEQ");
		static final String S_C_INPUT_METRIC_COL_SEQ  = new String ("INPUT_METRIC_COL_SEQ");
		static final String S_C_DEFAULT_INPUT_METRIC_ID  = new String ("DEFAULT_INPUT_METRIC_ID");
		static final String S_C_DEFAULT_INPUT_METRIC_COL_SEQ  = new String ("DEFAULT_INPUT_METRIC_COL_SEQ");
		
		// For Filters
		static final String C_NORMAL_FILTER_PARAMETERS  = "NORMAL_FILTER_PARAMETERS";
		/**
		 * Filter list key used when inputCategory is "default_input"; the NORMAL key above is used
		 * for every other value.
		 */
		static final String C_DEFAULT_FILTER_PARAMETERS  = "DEFAULT_FILTER_PARAMETERS";
		static final String S_C_FILTER_ID      = new String ("FILTER_ID");
	
		// For actions
		static final String C_ACTION_PARAMETERS = "ACTION_COMMON_PARAMETERS" ;
		/**
		 * Action entries are matched by ACTION_ID instead of METRIC_ID.
		 */
		static final String S_C_ACTION_ID        = new String ("ACTION_ID");
		static final String S_C_COLUMN_NAME   	 = new String ("COLUMN_NAME");

		static final String C_WIRE_PARAMETERS  = "WIRE_PARAMETERS";
		static final String S_C_PARAMETER_VALUE = new String("PARAMETER_VALUE");
		static final String S_C_PARAM_METRIC_ID = new String("PARAM_METRIC_ID");
		static final String S_C_PARAM_COLUMN_SEQUENCE = new String("PARAM_COLUMN_SEQUENCE");
		
		/**
		 * Input column names that processSubmit accepts even when the column lookup in the input
		 * infolet finds no match.
		 */
		static final String PROCESS_INSTANCE_ID   = "Process Instance ID";	
		static final String INFOLET_ID   = "Infolet Id";	
		static final String ACTION_INITIATOR_INFOLET_ID   = "Action Initiator Infolet Id";		
	
		/**
		 * Column sequences that processSubmit treats as resolved even though they are not
		 * positive, so an input whose lookup yields 0, -6 or -2 keeps its real metric id instead
		 * of "replace".
		 */
		static final int PROCESS_INSTANCE_ID_SEQ = 0;
		static final int INFOLET_ID_SEQ = -6;
		static final int ACTION_INITIATOR_INFOLET_ID_SEQ = -2;
		/**
		 * Tag used both for logging and when asking the base class for a connection.
		 */
		final String CLASS_ID = "CommonParameters";
		
	/**
	 * Placeholder buttons; initialize replaces both with icon buttons before any listener is
	 * attached.
	 */
	JButton btnSubmit = new JButton(""),
			btnCancel = new JButton("");
	ImageIcon cancelIcon, submitIcon, 
			cancelFocusIcon, submitFocusIcon, 
			cancelPressedIcon, submitPressedIcon;

	/**
	 * Caller's tables; in attrTable, column 0 of a row holds the column sequence and column 2
	 * holds the column name, and rowNum selects the row being edited.
	 */
	JTable attrTable = new JTable(); // from the home table
	JTable inputTable = new JTable(); // from infolet frame
	JTable defaultInputTable = new JTable();
	JTable securityTable = new JTable();

	/**
	 * Columns: 0 parameter name, 1 type (combo of lookup meanings), 2 input written as
	 * "infolet.column" or a literal, 3 clicked to open the infolet list.
	 */
	JTable table; // this is the common paramters jtable
	/**
	 * Toggled by each double-click in the report category; true gives column 2 a free-text editor
	 * and false gives it the combo of known inputs.
	 */
	boolean cellCmbFlag = true; 
	/**
	 * Lookup code to meaning for column types, filled by setLookup; the meanings feed the column-1
	 * combo and processSubmit maps a chosen meaning back to its code.
	 */
	HashMap columnTypes = new HashMap();
	int metricId = 0;
	int reportId = 0;
	int filterId = 0;
	String category = "report";
	boolean hasInfoButton = false; // the value of this parameter indicates if view button in infoletframe(input tab) is normal or disabled.
	int rowNum = 0; // this value only used for input parameter dialog
	String inputCategory = "normal_input"; //normal input or default input
	boolean needCancelInput = true; // this is the case when cancel button should clear inputs
	/**
	 * Set to true only by the two JFrame constructors; in the metric category, stored entries are
	 * shown only when this is true.
	 */
	boolean isFromFrame = false;
	String infoletName;
	JTable reportTable = new JTable();
	
	/**
	 * Element i is the stored sequence number for table row i; processSubmit falls back to
	 * numbering rows consecutively when an element is missing or empty.
	 */
	Vector seqNumVc = new Vector(); // save sequence number values;
	/**
	 * Input combo for column 2; loadProcessFlowObjectProperties replaces it with one filled from
	 * the database, and the report double-click toggle reuses that instance.
	 */
	JComboBox cmbParameterInput = new JComboBox();
	ToolTipManager toolmger;
	/**
	 * Holds the last selected row and column as strings, written by valueChanged and read by
	 * mouseClicked; seeded with "0" in initialize.
	 */
	final HashMap selectionPosition = new HashMap();
	
	/**
	 * Empty or null id strings leave the id at 0, while a non-numeric id makes Integer.valueOf
	 * throw NumberFormatException; categoryStr must be non-null because equalsIgnoreCase is called
	 * on it.
	 */
	public CommonParameters(JDialog frame, HashMap aHash, String metricIdStr, String reportIdStr, String categoryStr, boolean hasInfoButton) {
		data = aHash;
		if (metricIdStr != null && !metricIdStr.equals("")) metricId = Integer.valueOf(metricIdStr).intValue();
		if (reportIdStr != null && !reportIdStr.equals("")) reportId = Integer.valueOf(reportIdStr).intValue();
		this.category = categoryStr;
		this.hasInfoButton = hasInfoButton;
		// d and w must both be set before initialize, which attaches a window listener to w, and
		// every field read during loading must already be assigned.
		d = new JDialog(frame, true);
		w = d;
		d.getContentPane().add(initialize());
		//if data is for reports
		if (category.equalsIgnoreCase("report")){
			d.setTitle( "ProcessFlow Designer -  Assign Report Parameter" );
		//if data is for metric 
		} else if (category.equalsIgnoreCase("metric")){
			d.setTitle( "ProcessFlow Designer -  Assign Infolet Parameter" );
		//if data is for action
		} else if (category.equalsIgnoreCase("action")) {
			d.setTitle( "ProcessFlow Designer -  Assign Action Parameter" );
		}
		d.pack();
		// Replaces the packed size with a fixed 580 by 250 window at a fixed position.
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}
	
	/**
	 * Like the first constructor, but also supplies attrTable and infoletName, which loading uses
	 * to match stored entries and to build the input choices.
	 */
	public CommonParameters(JDialog frame, HashMap aHash, String metricIdStr, String reportIdStr, String categoryStr, JTable defaultTable, String infoletName, boolean hasInfoButton) {
		data = aHash;
		if (metricIdStr != null && !metricIdStr.equals("")) metricId = Integer.valueOf(metricIdStr).intValue();
		if (reportIdStr != null && !reportIdStr.equals("")) reportId = Integer.valueOf(reportIdStr).intValue();
		this.category = categoryStr;
		this.hasInfoButton = hasInfoButton;
		this.attrTable = defaultTable;
		this.infoletName = infoletName;
		d = new JDialog(frame, true);
		w = d;
		d.getContentPane().add(initialize());
		//if data is for reports
		if (category.equalsIgnoreCase("report")){
			d.setTitle( "ProcessFlow Designer -  Assign Report Parameter" );
		//if data is for metric 
		} else if (category.equalsIgnoreCase("metric")){
			d.setTitle( "ProcessFlow Designer -  Assign Infolet Parameter" );
		//if data is for action
		} else if (category.equalsIgnoreCase("action")) {
			d.setTitle( "ProcessFlow Designer -  Assign Action Parameter" );
		}
		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}
	
	// this constructor also handles filters
	public CommonParameters(JDialog frame, HashMap aHash, String metricIdStr,
				String reportIdStr, String filterIdStr, int rowNum, String categoryStr, String inputCategory, JTable defaultTable, JTable inputTable, 
				JTable defaultInputTable, JTable securityTable, String infoletName, boolean hasInfoButton, JTable rpTable, boolean needCancelInput) {
		// Only this constructor parses a filter id and sets a filter title; a category other than
		// the four named leaves the dialog untitled.
		data = aHash;
		if (metricIdStr != null && !metricIdStr.equals("")) metricId = Integer.valueOf(metricIdStr).intValue();
		if (reportIdStr != null && !reportIdStr.equals("")) reportId = Integer.valueOf(reportIdStr).intValue();
		if (filterIdStr != null && !filterIdStr.equals("")) filterId = Integer.valueOf(filterIdStr).intValue();
		this.category = categoryStr;
		this.rowNum = rowNum;
		// Here a null or empty inputCategory keeps the default "normal_input"; the other
		// constructors that take an input category assign it unchecked.
		if (inputCategory != null && inputCategory.length() > 0)  this.inputCategory = inputCategory;
		this.hasInfoButton = hasInfoButton;
		this.attrTable = defaultTable;
		this.inputTable = inputTable;
		this.defaultInputTable = defaultInputTable;
		this.securityTable = securityTable;
		this.infoletName = infoletName;
		this.reportTable = rpTable;
		this.needCancelInput = needCancelInput;

		d = new JDialog(frame, true);
		w = d;
		d.getContentPane().add(initialize());
		if (category.equalsIgnoreCase("report")){
			d.setTitle( "ProcessFlow Designer -  Assign Report Parameter" );
		//if data is for metric 
		} else if (category.equalsIgnoreCase("metric")){
			d.setTitle( "ProcessFlow Designer -  Assign Infolet Parameter" );
		//if data is for action
		} else if (category.equalsIgnoreCase("action")) {
			d.setTitle( "ProcessFlow Designer -  Assign Action Parameter" );
		} else if (category.equalsIgnoreCase("filter")) {
			d.setTitle("ProcessFlow Designer -  Assign Filter Parameter");
		}
		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}

	/**
	 * Same as the attrTable constructor plus rowNum, the attrTable row whose column parameters are
	 * edited.
	 */
	public CommonParameters(JDialog frame, HashMap aHash, String metricIdStr, String reportIdStr, String categoryStr, JTable defaultTable, String infoletName , int rowNum, boolean hasInfoButton) {
		data = aHash;
		if (metricIdStr != null && !metricIdStr.equals("")) metricId = Integer.valueOf(metricIdStr).intValue();
		if (reportIdStr != null && !reportIdStr.equals("")) reportId = Integer.valueOf(reportIdStr).intValue();
		this.category = categoryStr;
		this.hasInfoButton = hasInfoButton;
		this.attrTable = defaultTable;
		this.infoletName = infoletName;
		this.rowNum = rowNum;
		d = new JDialog(frame, true);
		w = d;
		d.getContentPane().add(initialize());
		//if data is for reports
		if (category.equalsIgnoreCase("report")){
			d.setTitle( "ProcessFlow Designer -  Assign Report Parameter" );
		//if data is for metric 
		} else if (category.equalsIgnoreCase("metric")){
			d.setTitle( "ProcessFlow Designer -  Assign Infolet Parameter" );
		//if data is for action
		} else if (category.equalsIgnoreCase("action")) {
			d.setTitle( "ProcessFlow Designer -  Assign Action Parameter" );
		}
		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}
	
	//**Infolet Parameter
	public CommonParameters(JDialog frame, HashMap aHash, String metricIdStr, 
			String reportIdStr, String category, JTable homeTable, JTable inputTable, JTable defaultTable, JTable securityTable,
			String infoletName, int rowNum, boolean hasInfoButton, String inputCategory, boolean needCancelInput) {
		// The inputCategory is assigned as given, so a null value would make later
		// inputCategory.equals calls throw.
		data = aHash;
		if (metricIdStr != null && !metricIdStr.equals("")) metricId = Integer.valueOf(metricIdStr).intValue();
		if (reportIdStr != null && !reportIdStr.equals("")) reportId = Integer.valueOf(reportIdStr).intValue();
		this.category = category;
		this.hasInfoButton = hasInfoButton;
		this.attrTable = homeTable;
		this.inputTable = inputTable;
		this.defaultInputTable = defaultTable;
		this.securityTable = securityTable;
		this.infoletName = infoletName;
		this.rowNum = rowNum;
		this.inputCategory = inputCategory;
		this.needCancelInput = needCancelInput;
		
		d = new JDialog(frame, true);
		w = d;
		d.getContentPane().add(initialize());
		//if data is for reports
		if (category.equalsIgnoreCase("report")){
			d.setTitle( "ProcessFlow Designer -  Assign Report Parameter" );
		//if data is for metric 
		} else if (category.equalsIgnoreCase("metric")){
			d.setTitle( "ProcessFlow Designer -  Assign Infolet Parameter" );
		//if data is for action
		} else if (category.equalsIgnoreCase("action")) {
			d.setTitle( "ProcessFlow Designer -  Assign Action Parameter" );
		}
		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}
	
	/**
	 * Owned by a JFrame and marks isFromFrame, so metric loading may use stored entries; rowNum
	 * stays 0 with this constructor.
	 */
	public CommonParameters(JFrame frame, HashMap aHash, String metricIdStr, String reportIdStr, String categoryStr, JTable homeTable, JTable inputTable, JTable defaultInputTable, JTable securityTable, String infoletName, boolean hasInfoButton, JTable rpTable, boolean needCancelInput) {
		data = aHash;
		if (metricIdStr != null && !metricIdStr.equals("")) metricId = Integer.valueOf(metricIdStr).intValue();
		if (reportIdStr != null && !reportIdStr.equals("")) reportId = Integer.valueOf(reportIdStr).intValue();
		this.category = categoryStr;
		this.hasInfoButton = hasInfoButton;
		this.attrTable = homeTable;
		this.inputTable = inputTable;
		this.defaultInputTable = defaultInputTable;
		this.securityTable = securityTable;
		this.infoletName = infoletName;
		this.reportTable = rpTable;
		this.needCancelInput = needCancelInput;
		this.isFromFrame = true;
		d = new JDialog(frame, true);
		w = d;
		d.getContentPane().add(initialize());
		if (category.equalsIgnoreCase("report")){
			d.setTitle( "ProcessFlow Designer -  Assign Report Parameter" );
		//if data is for metric 
		} else if (category.equalsIgnoreCase("metric")){
			d.setTitle( "ProcessFlow Designer -  Assign Infolet Parameter" );
		//if data is for action
		} else if (category.equalsIgnoreCase("action")) {
			d.setTitle( "ProcessFlow Designer -  Assign Action Parameter" );
		}	
		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}
	
	/**
	 * JFrame-owned variant that also takes rowNum and inputCategory and sets isFromFrame.
	 */
	public CommonParameters(JFrame frame, HashMap aHash, String metricIdStr, String reportIdStr, String categoryStr, JTable homeTable, JTable inputTable, JTable defaultInputTable, JTable securityTable, String infoletName, int rowNum, boolean hasInfoButton, String inputCategory, boolean needCancelInput) {
		data = aHash;
		if (metricIdStr != null && !metricIdStr.equals("")) metricId = Integer.valueOf(metricIdStr).intValue();
		if (reportIdStr != null && !reportIdStr.equals("")) reportId = Integer.valueOf(reportIdStr).intValue();
		this.category = categoryStr;
		this.hasInfoButton = hasInfoButton;
		this.attrTable = homeTable;
		this.inputTable = inputTable;
		this.defaultInputTable = defaultInputTable;
		this.securityTable = securityTable;
		this.infoletName = infoletName;
		this.rowNum = rowNum;
		this.inputCategory = inputCategory;
		this.needCancelInput = needCancelInput;
		this.isFromFrame = true;
		d = new JDialog(frame, true);
		w = d;
		d.getContentPane().add(initialize());
		if (category.equalsIgnoreCase("report")){
			d.setTitle( "ProcessFlow Designer -  Assign Report Parameter" );
		//if data is for metric 
		} else if (category.equalsIgnoreCase("metric")){
			d.setTitle( "ProcessFlow Designer -  Assign Infolet Parameter" );
		//if data is for action
		} else if (category.equalsIgnoreCase("action")) {
			d.setTitle( "ProcessFlow Designer -  Assign Action Parameter" );
		}	
		d.pack();
		d.setSize(580, 250);
		d.setLocation(200, 200);
	}

	/**
	 * Builds the layout, wires every listener to this object and loads the table last, because
	 * loading sets the model and cell editors on the table created here.
	 */
	JPanel initialize() {
		// Seeds the position so mouseClicked can parse numbers before any selection event has
		// fired.
		selectionPosition.put("row", "0");
		selectionPosition.put("column", "0");
		// Icon files are read from the image directory reported by the base class by appending
		// fixed file names.
		String imagePath = getImagePath();
		cancelIcon = new ImageIcon(imagePath+"button_cancel.gif");
		submitIcon = new ImageIcon(imagePath+"button_submit.gif");
		cancelFocusIcon = new ImageIcon(imagePath+"button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(imagePath+"button_submit_focus.gif");
		cancelPressedIcon = new ImageIcon(imagePath+"button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(imagePath+"button_submit_focus_pressed.gif");
		// The icon buttons replace the placeholders, so the action and focus listeners added below
		// are attached to these instances.
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon,submitIcon, submitPressedIcon);
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon,cancelIcon, cancelPressedIcon);
		btnCancel.setIcon(cancelIcon);                                                
		btnCancel.setBorder(new EmptyBorder( new Insets(0,0,0,0) ));            
		btnSubmit.setIcon(submitIcon);                                              
		btnSubmit.setBorder(new EmptyBorder( new Insets(0,0,0,0) ));     
		int row = 0;
		JPanel paramPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints cs = new GridBagConstraints();
		paramPanel.setLayout(gridbag);
		cs.fill = GridBagConstraints.HORIZONTAL;
		// build jtable  
		table = new JTable();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The same listener is added to both the row and the column selection models; valueChanged
		// tells them apart by the event source.
		ListSelectionModel rowSM = table.getSelectionModel();
		rowSM.addListSelectionListener(this);
		table.setCellSelectionEnabled(true);
		table.setColumnSelectionAllowed(true);
		ListSelectionModel cellSelectionModel = table.getColumnModel().getSelectionModel();
		cellSelectionModel.addListSelectionListener(this);
		table.addMouseListener(this);
		table.addMouseMotionListener(this);

		JScrollPane p = new JScrollPane(table);
		
		// jtable .... stage one
		cs.insets = new Insets(10,0,0,0);
		cs.gridx = 0;
		cs.gridy = row;
		cs.gridwidth = 2;
		// The scroll pane's internal padding is halved when needLessPad reports that less space is
		// wanted.
		if ( UtilsWF.needLessPad() ){
			cs.ipadx = 120;
			cs.ipady = 60;
		} else {
			cs.ipadx = 240;
			cs.ipady = 120;
		}
		cs.insets = new Insets(0,15,15,15);
		gridbag.setConstraints(p, cs);
		paramPanel.add(p);
		
		row++;
		cs.fill = GridBagConstraints.NONE;
		cs.ipadx = 0;
		cs.ipady = 0;
		// The large left inset pushes the submit button to the right, next to cancel in grid
		// column 1.
		cs.insets = new Insets(0,375,15,15);
		cs.anchor = GridBagConstraints.EAST;
		cs.gridx = 0;
		cs.gridy = row;
		cs.gridwidth = 1;
		gridbag.setConstraints(btnSubmit, cs);      
		paramPanel.add(btnSubmit);
		
		cs.ipadx = 0;
		cs.ipady = 0;
		cs.insets = new Insets(0,0,15,15);
		cs.gridx = 1;
		cs.gridy = row;                            
		gridbag.setConstraints(btnCancel, cs);
		paramPanel.add(btnCancel);
		
		// for      window exit
		w.addWindowListener(new WindowAdapter() { 
			// Closing the window runs nothing here, so unlike cancel it does not clear the
			// caller's input cells.
			public void windowClosing(WindowEvent e) { 
			} 
		});
		btnSubmit.addActionListener(this);                                          
		btnCancel.addActionListener(this); 
		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);
		// Registers the table with the shared tooltip manager; mouseMoved then sets the tooltip
		// text for the input column.
		toolmger = ToolTipManager.sharedInstance();
		toolmger.registerComponent(table);
		
		loadProcessFlowObjectProperties();
		return paramPanel;
	}

	/**
	 * Routes both buttons through one handler that opens a connection first; when the database is
	 * down the click does nothing, and any exception is only logged, leaving the dialog open. The
	 * connection is returned in finally on every path.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object ocs = ae.getSource();
		Connection conn = null;
		try{
			// establish system context and connection to the database
			conn = getDefaultConnection(CLASS_ID, false);
			if ( isDBDown() )
				return;
			if (ocs == btnCancel){ // if button cancel is clicked
				processCancel(conn);
			} else if (ocs == btnSubmit){
				processSubmit(conn);
			} 
		} catch(Exception ex) {
			Logger.debug(CLASS_ID, "exception: " + ex, ex);
		} finally {
			returnConnection(conn);
		}
	}
	
	/**
	 * Undoes the input for the current object before closing: for reports it rebuilds the report
	 * table without this report's rows, for metrics it blanks the edited row's input cells, and
	 * other categories just close.
	 */
	void processCancel(Connection conn){
		if (category.equals("report")){
			if (this.needCancelInput) {
				ArrayList aL = new ArrayList() ;
				// Rows whose name resolves to this dialog's reportId are dropped; others are
				// rebuilt with layout mode "Inline" as 2 and "Link" or any other text as 1, e.g.
				// rows (A, Inline) and (current, Link) give one entry A with mode 2.
				for (int i = 0; i < reportTable.getModel().getRowCount(); i++){ 	
					Object objReportName = reportTable.getModel().getValueAt(i,0);
					if (objReportName != null && !objReportName.equals("") ) {
						String reportName = objReportName.toString();
						if (reportId != SQLMisc.getReportId(conn, reportName, getEnterpriseId(), getUserId())) {
							HashMap aH = new HashMap();
							aH.put("REPORT_NAME", reportName);
							String layoutMode = reportTable.getModel().getValueAt(i,1).toString() ; 
							int modeSeq = 1;
							if (layoutMode.equals("Link"))
								modeSeq = 1;
							else if (layoutMode.equals("Inline"))
								modeSeq = 2;
							aH.put("LAYOUT_MODE", "" + modeSeq);
							aL.add(aH);
						}
					}
				}
				InfoletPanelReport model = new InfoletPanelReport(aL);
				reportTable.setModel(model);
				InfoletUtil.setLayoutModeCheckBox(reportTable);
			}	
		} else if (category.equals("metric")){
			if (this.needCancelInput){
				// Default input lives in column 4 of the default-input table; normal input spans
				// columns 4 and 5 of the input table.
				if (inputCategory.equals("default_input"))
					defaultInputTable.setValueAt("", rowNum, 4);
				else {
					inputTable.setValueAt("", rowNum, 4);
					inputTable.setValueAt("", rowNum, 5);
				}
			}
		}
		disposeForm();
	}
	
	/**
	 * Validates, converts each named table row into an entry map, merges it into the category's
	 * stored list and writes the list back into data before disposing. Any early return leaves
	 * data untouched and the dialog open.
	 */
	void processSubmit(Connection conn){
		// destroy the tableCellEditor
		if ( table.getCellEditor() != null )
			table.getCellEditor().stopCellEditing();
		// check if the input fields are valid
		if (! validFields(conn))
			return;
		// Filled only for metrics with the existing input list, so one input kind can be saved
		// while the other kind's stored value is carried over.
		ArrayList aL2 = new ArrayList();
		
		// "replace" stands in for an absent or zero METRIC_ID, and is the id used when looking up
		// carried-over input values.
		String metricIdStr = "replace";
		if (data.get("METRIC_ID") != null && !data.get("METRIC_ID").toString().equals("0"))
			metricIdStr = data.get("METRIC_ID").toString();
		Logger.debug(CLASS_ID, "\nmetric id: " + metricIdStr + "   .....\n", null);
	
		// For reports aL is a new list holding the stored entries with a non-zero REPORT_ID; for
		// filter, metric and action it is the stored list itself, so merges below change data's
		// list in place.
		ArrayList aL = new ArrayList();
		if ( category.equalsIgnoreCase("report") ) {
			if ( data.get(C_REPORT_PARAMETERS) != null ){
				ArrayList oldReports = (ArrayList)data.get(C_REPORT_PARAMETERS);
				Logger.debug(CLASS_ID, "oldreports size: " + oldReports.size(), null);
				for ( int i=0; i<oldReports.size(); ++i ) {
					HashMap tempHash = (HashMap)oldReports.get(i);
					Logger.debug(CLASS_ID, "hasmp h: " + tempHash, null);
					Logger.debug(CLASS_ID, "hasmp h rid: " + tempHash.get(S_C_REPORT_ID), null);
					if ( tempHash.get(S_C_REPORT_ID) !=null 
							&& !tempHash.get(S_C_REPORT_ID).toString().equals("0") ) {
						aL.add(tempHash);
					}
				}
			}
			Logger.debug(CLASS_ID, "report param size: " + aL.size(), null);
		} else if (category.equalsIgnoreCase("filter")) {
			String name = C_NORMAL_FILTER_PARAMETERS;
			if (inputCategory.equals("default_input"))
				name = C_DEFAULT_FILTER_PARAMETERS;
			if ( data.get(name) != null ){
				aL = (ArrayList) data.get(name);
			}				
		} else if ( category.equalsIgnoreCase("metric") ) {
			// When data already has a column list, getMetricParameterInputList returns that same
			// list, so aL and aL2 then refer to one object.
			if ( data.get(C_COLUMN_PARAMETERS) != null )
				aL = (ArrayList) data.get(C_COLUMN_PARAMETERS);
			//this is used to save input parameter information
			aL2 = getMetricParameterInputList(metricIdStr, attrTable.getValueAt(rowNum, 0).toString());
		} else if ( category.equalsIgnoreCase("action") ) {
			Logger.debug(CLASS_ID, "qqqqqq  111: aL size: " + aL.size(), null);
			if ( data.get(C_ACTION_PARAMETERS) != null )
				aL = (ArrayList) data.get(C_ACTION_PARAMETERS);
			Logger.debug(CLASS_ID, "qqqqqq  22: aL size: " + aL.size(), null);
		}
		
		Logger.debug(CLASS_ID, "original aL size: " + aL.size(), null);
		Logger.debug(CLASS_ID, "original aL: " + aL.toString(), null);
		// Carries the last used sequence so rows without a stored number continue from it:
		// seqNumVc ["2","5"] with four named rows gives 2, 5, 6, 7.
		int paramSequenceNumber = 0;
		String metricId4RO= "";
		String columnSeq4RO = "";
		for (int i=0; i<table.getModel().getRowCount(); i++){ 
			// skip if the field of parameter name is null
			Object onameNm = table.getModel().getValueAt(i,0);
			// Rows with an empty name are skipped and take no sequence number.
			if ( onameNm != null && !onameNm.equals("") ){ 
				HashMap nH = new HashMap();
				int pSeqNumber =1;
				if( i < seqNumVc.size() && seqNumVc.elementAt(i) != null && seqNumVc.elementAt(i).toString().length() > 0 ) {
					pSeqNumber = Integer.valueOf(seqNumVc.elementAt(i).toString()).intValue();
					paramSequenceNumber = pSeqNumber;
				}else {
					pSeqNumber = paramSequenceNumber + 1;
					paramSequenceNumber = pSeqNumber;
				}		
				nH.put(S_C_PARAMETER_NAME, table.getModel().getValueAt(i,0));
				// get the object of parameter name
				String parameterName = table.getModel().getValueAt(i,0).toString(); 
				// get the object of parameter type
				String pType = table.getModel().getValueAt(i,1).toString();     
				// Reverse lookup of the chosen type meaning in columnTypes; if no meaning matches,
				// the type code stays 1.
				int ptype = 1;
				for (Iterator it = columnTypes.keySet().iterator(); it.hasNext();) {  
					String typeSeq = it.next().toString();
					if ( columnTypes.get(typeSeq).toString().equals(pType) ) {
						ptype = Integer.valueOf(typeSeq).intValue();
						break;
					}
				}
				nH.put(S_C_PARAMETER_TYPE, "" + ptype);
				// Every new entry is marked for insertion; matched report and filter entries keep
				// their own mode because only input fields are copied over.
				nH.put("x_mode", "INSERT");
				if (data.get("METRIC_ID") != null && !data.get("METRIC_ID").toString().equals("0"))
					nH.put("METRIC_ID",data.get("METRIC_ID"));
				else
					nH.put("METRIC_ID",  "replace");
				if (category.equalsIgnoreCase("action"))  {
					nH.put("ACTION_ID", data.get("ACTION_ID"));
				}
				// A null input cell is treated as empty text.
				String inputNamePlusCol = "";
				if (table.getModel().getValueAt(i,2) != null)
					inputNamePlusCol = table.getModel().getValueAt(i,2).toString();
				// the inputs should meet the following fomat:
				// metricname.column_name
				if (inputNamePlusCol.indexOf(".") > 0){
					String inputMetricName = inputNamePlusCol.substring( 0, inputNamePlusCol.indexOf(".") );
					String inputColumnName = inputNamePlusCol.substring( inputNamePlusCol.indexOf(".") + 1, inputNamePlusCol.length() );
					Logger.debug(CLASS_ID, " save: metricname: " + inputMetricName, null);
					Logger.debug(CLASS_ID, " save: columnname: " + inputColumnName, null);
					String inputMetricId =  "";
					String inputColumnSeq = "";
					// A positive id means the infolet exists; the ready flag and the column are
					// only checked in that case.
					int mId = SQLMisc.getMetricId(conn, inputMetricName, getEnterpriseId(), getUserId());
					Logger.debug(CLASS_ID, "metric id: " + mId, null);
					int cId = 0;
					if ( mId > 0){
						// first - check if the metric is not implemented
						String readyFlag = SQLMisc.getMetricReadyFlag(conn, inputMetricName, getEnterpriseId(), getUserId());
						// An infolet flagged "N" aborts the whole submit with an error message, so
						// no row of this submit is saved.
						if (readyFlag.equalsIgnoreCase("N")) {
							String mess = getErrorMessage("metric_not_implemented");
							JOptionPane.showMessageDialog(
								w, 
								MessageFormat.format(mess,
										new Object[] {parameterName, "Input", inputMetricName, "Parameter"}),
								"Error", JOptionPane.ERROR_MESSAGE);
							// force setting the cursor to normal arrow cursor
							setCursorArrow();
							return;
						}
						
						// The column is looked up by result column name within the input infolet.
						cId = SQLMisc.getColumnSeqId(conn, mId, inputColumnName, "RESULT_COLUMN_NAME" );
						Logger.debug(CLASS_ID, "column id: " + cId, null);
						// alert if the input column cannot be found in the input metric
						if ( cId <= 0 && !inputColumnName.equals(PROCESS_INSTANCE_ID) && !inputColumnName.equals(ACTION_INITIATOR_INFOLET_ID) && !inputColumnName.equals(INFOLET_ID) ) {
							String mess = getErrorMessage("metric_column_name_not_found");
							JOptionPane.showMessageDialog(
								w, 
								MessageFormat.format(mess,
										new Object[] {parameterName, "Input", inputColumnName, "Parameter"}),
								"Error", JOptionPane.ERROR_MESSAGE);
							// force setting the cursor to normal arrow cursor
							setCursorArrow();
							return;
						} 
					}
					// when the definition of Process Instance ID was added, there is no metric id for it 
					// (because there was no other definition for it in Process Instance with which it can be mapped) 
					// the mid will be replaced in this case... no need to display the error message
					if ( mId <= 0 || (cId <= 0 && cId != PROCESS_INSTANCE_ID_SEQ 
							&& cId != ACTION_INITIATOR_INFOLET_ID_SEQ 
							&& cId != INFOLET_ID_SEQ) ){
						// if mId got wrong, find the metric/category id;
						inputMetricId = "replace";
						for ( int ar = 0; ar<attrTable.getRowCount(); ++ar  ){ // when the report/metrics/filter table has the same column name, use the last matched column id
							if ( attrTable.getValueAt(ar, 2) != null 
									&& attrTable.getValueAt(ar, 2).toString().equals(inputColumnName) )  {
								inputColumnSeq = "" + attrTable.getValueAt(ar, 0).toString();
							}
						}
					} else {
						inputMetricId = "" + mId;
						inputColumnSeq = "" + cId;
					}
					
					// Filters record only INPUT_METRIC_ID; other categories set the id for the
					// current input kind and copy the other kind's stored id from aL2, so editing
					// one kind keeps the other.
					if ( category.equalsIgnoreCase("filter") )
						nH.put(S_C_INPUT_METRIC_ID, inputMetricId);
					else {
						if ( inputCategory.equals("default_input") ) {
							nH.put(S_C_DEFAULT_INPUT_METRIC_ID, inputMetricId);
							nH.put(S_C_INPUT_METRIC_ID, getMetricParamValue(aL2, metricIdStr, attrTable.getValueAt(rowNum, 0).toString(), pSeqNumber+"", S_C_INPUT_METRIC_ID));
						} else {
							nH.put(S_C_DEFAULT_INPUT_METRIC_ID, getMetricParamValue(aL2, metricIdStr, attrTable.getValueAt(rowNum, 0).toString(), pSeqNumber+"", S_C_DEFAULT_INPUT_METRIC_ID));
							nH.put(S_C_INPUT_METRIC_ID, inputMetricId);
						}
					}
					// Report and filter entries hold the column in INPUT_COLUMN_SEQ with a blank
					// literal value; metric and action entries use the normal and default
					// column-sequence pair in the same way as the ids above.
					if (category.equalsIgnoreCase("report") || category.equalsIgnoreCase("filter")){ // input column -- infolet parameter 
						Logger.debug(CLASS_ID, "inside report || filter 11", null);
						nH.put(S_C_INPUT_COLUMN_SEQ, inputColumnSeq);
						nH.put(S_C_INPUT_VALUE, "");
					} else if (category.equalsIgnoreCase("metric") || category.equalsIgnoreCase("action")){  // input column -- home parameter 
						Logger.debug(CLASS_ID, "column Obj 444: " + inputColumnSeq, null);
						// default parameter
						if ( inputCategory.equals("default_input") ) {
							nH.put(S_C_DEFAULT_INPUT_METRIC_COL_SEQ, inputColumnSeq);
							nH.put(S_C_INPUT_METRIC_COL_SEQ, getMetricParamValue(aL2, metricIdStr, attrTable.getValueAt(rowNum, 0).toString(), pSeqNumber+"", S_C_INPUT_METRIC_COL_SEQ));
						// normal parameter
						} else { 
							nH.put(S_C_DEFAULT_INPUT_METRIC_COL_SEQ, getMetricParamValue(aL2, metricIdStr, attrTable.getValueAt(rowNum, 0).toString(), pSeqNumber+"", S_C_DEFAULT_INPUT_METRIC_COL_SEQ));
							nH.put(S_C_INPUT_METRIC_COL_SEQ, inputColumnSeq);
						}
					}  				
				} else { // if the input parameter is not specified
					// Without a qualified input, report and filter entries keep the text as a
					// literal INPUT_VALUE, while metric and action entries get empty inputs;
					// validFields has already refused empty inputs for metric and filter.
					nH.put(S_C_INPUT_METRIC_ID, "");
					nH.put(S_C_DEFAULT_INPUT_METRIC_ID, "");
					if (category.equalsIgnoreCase("report") || category.equalsIgnoreCase("filter")){
						Logger.debug(CLASS_ID, "inside report || filter 22", null);
						nH.put(S_C_INPUT_COLUMN_SEQ, ""); // input column seq
						nH.put(S_C_INPUT_VALUE, inputNamePlusCol);
					}
					else if (category.equalsIgnoreCase("metric") || category.equalsIgnoreCase("action")){
						nH.put(S_C_INPUT_METRIC_COL_SEQ, ""); 
						nH.put(S_C_DEFAULT_INPUT_METRIC_COL_SEQ, ""); 
					}
				}
				
				// These keys identify the entry for the match search below: report id plus
				// parameter sequence, metric column plus parameter sequence, or filter id plus
				// column and parameter sequence.
				if (category.equalsIgnoreCase("report")){
					Logger.debug(CLASS_ID, "inside report 33", null);
					nH.put(S_C_REPORT_ID, "" + reportId); // report id; 
					nH.put(S_C_PARAMETER_COLUMN_SEQ, "" + pSeqNumber); // parameter seq; 
				}else if (category.equalsIgnoreCase("metric")||category.equalsIgnoreCase("action")){
					nH.put(S_C_COLUMN_SEQ, attrTable.getValueAt(rowNum, 0));
					nH.put(S_C_PARAMETER_SEQ, "" + pSeqNumber);
					// Remembers the ids of the row just built; the cleanup pass after the loop
					// limits itself to entries with this metric id and column sequence.
					metricId4RO = nH.get(S_C_METRIC_ID).toString();
					columnSeq4RO = nH.get(S_C_COLUMN_SEQ).toString();		
				}else if (category.equalsIgnoreCase("filter")){
					nH.put(S_C_FILTER_ID, "" + filterId);
					nH.put(S_C_COLUMN_SEQ, attrTable.getValueAt(rowNum, 0));
					nH.put(S_C_PARAMETER_SEQ, "" + pSeqNumber);					
				}
				
				// check if need to replace the old parameter datas
				if (category.equalsIgnoreCase("report")){
					// A report entry matches on metric id, report id and parameter column
					// sequence; the first match gets only its three input fields updated and keeps
					// its other keys, otherwise the new entry is appended.
					boolean needReplace = false;
					int repalcePos = 0;
					for ( int k = 0; k<aL.size(); ++k ) {
						Object mIdObj = new Object(); 
						Object rIdObj = new Object(); 
						Object pSeqObj = new Object(); 
						HashMap tempHash = new HashMap(); 
						if ( aL.get(k) != null ) {
							tempHash = (HashMap)aL.get(k) ;
						}
						
						mIdObj = tempHash.get(S_C_METRIC_ID);
						rIdObj = tempHash.get(S_C_REPORT_ID);
						pSeqObj = tempHash.get(S_C_PARAMETER_COLUMN_SEQ);
						if ( tempHash.get(S_C_METRIC_ID) != null && tempHash.get(S_C_METRIC_ID).equals(nH.get(S_C_METRIC_ID)) 
								&& tempHash.get(S_C_REPORT_ID) != null && tempHash.get(S_C_REPORT_ID).equals(nH.get(S_C_REPORT_ID)) 
								&& tempHash.get(S_C_PARAMETER_COLUMN_SEQ) != null && tempHash.get(S_C_PARAMETER_COLUMN_SEQ).equals(nH.get(S_C_PARAMETER_COLUMN_SEQ)) ) {
							needReplace = true;
							repalcePos = k;
							break;
						}
					}
					if ( needReplace ) {
						HashMap rHash = (HashMap)aL.get(repalcePos);
						rHash.put(S_C_INPUT_METRIC_ID, nH.get(S_C_INPUT_METRIC_ID));
						rHash.put(S_C_INPUT_COLUMN_SEQ, nH.get(S_C_INPUT_COLUMN_SEQ));
						rHash.put(S_C_INPUT_VALUE, nH.get(S_C_INPUT_VALUE));
						aL.set(repalcePos, rHash);
					}else
						aL.add(nH);
						
					Logger.debug(CLASS_ID, "after add, aL: " + aL, null);
					// for the filters
				} else if (category.equalsIgnoreCase("filter")){
					// A filter entry additionally matches on column sequence and filter id, and a
					// match again gets only its input fields updated.
					boolean needReplace = false;
					int repalcePos = 0;
					for ( int k = 0; k<aL.size(); ++k ) {
						Object mIdObj = new Object(); 
						Object fIdObj = new Object(); 
						Object pSeqObj = new Object(); 
						Object cSeqObj = new Object(); 
						HashMap tempHash = new HashMap(); 
						if ( aL.get(k) != null ) {
							tempHash = (HashMap)aL.get(k) ;
						}
						
						mIdObj = tempHash.get(S_C_METRIC_ID);
						fIdObj = tempHash.get(S_C_FILTER_ID);
						cSeqObj = tempHash.get(S_C_COLUMN_SEQ);
						pSeqObj = tempHash.get(S_C_PARAMETER_SEQ);
						if ( tempHash.get(S_C_METRIC_ID) != null && tempHash.get(S_C_METRIC_ID).equals(nH.get(S_C_METRIC_ID)) 
								&& tempHash.get(S_C_COLUMN_SEQ) != null && tempHash.get(S_C_COLUMN_SEQ).equals(nH.get(S_C_COLUMN_SEQ)) 
								&& tempHash.get(S_C_PARAMETER_SEQ) != null && tempHash.get(S_C_PARAMETER_SEQ).equals(nH.get(S_C_PARAMETER_SEQ)) 
								&& tempHash.get(S_C_FILTER_ID) != null && tempHash.get(S_C_FILTER_ID).equals(nH.get(S_C_FILTER_ID)) ) {
							needReplace = true;
							repalcePos = k;
							break;
						}
					}
					if ( needReplace ) {
						HashMap rHash = (HashMap)aL.get(repalcePos);
						rHash.put(S_C_INPUT_METRIC_ID, nH.get(S_C_INPUT_METRIC_ID));
						rHash.put(S_C_INPUT_COLUMN_SEQ, nH.get(S_C_INPUT_COLUMN_SEQ));
						rHash.put(S_C_INPUT_VALUE, nH.get(S_C_INPUT_VALUE));
						aL.set(repalcePos, rHash);
					}else
						aL.add(nH);
						
					Logger.debug(CLASS_ID, "after add, aL: " + aL, null);
				} else if (category.equalsIgnoreCase("metric")){
					// A metric match takes the new name, type and both input pairs; both matched
					// and appended entries are flagged NEEDED so the cleanup pass knows they were
					// part of this submit.
					boolean needReplace = false;
					int repalcePos = 0;
					for ( int k = 0; k<aL.size(); ++k ) {
						Object mIdObj = new Object(); 
						Object cSeqObj = new Object(); 
						Object pSeqObj = new Object(); 
						HashMap tempHash = new HashMap(); 
						if ( aL.get(k) != null ) {
							tempHash = (HashMap)aL.get(k) ;
						}
						
						mIdObj = tempHash.get(S_C_METRIC_ID);
						cSeqObj = tempHash.get(S_C_COLUMN_SEQ);
						pSeqObj = tempHash.get(S_C_PARAMETER_SEQ);
						if ( tempHash.get(S_C_METRIC_ID) != null && tempHash.get(S_C_METRIC_ID).equals(nH.get(S_C_METRIC_ID)) 
								&& tempHash.get(S_C_COLUMN_SEQ) != null && tempHash.get(S_C_COLUMN_SEQ).equals(nH.get(S_C_COLUMN_SEQ)) 
								&& tempHash.get(S_C_PARAMETER_SEQ) != null && tempHash.get(S_C_PARAMETER_SEQ).equals(nH.get(S_C_PARAMETER_SEQ)) ) {
							needReplace = true;
							repalcePos = k;
							break;
						}
					}
					if ( needReplace ) {
						HashMap rHash = (HashMap)aL.get(repalcePos);
						rHash.put(S_C_PARAMETER_NAME, nH.get(S_C_PARAMETER_NAME));
						rHash.put(S_C_PARAMETER_TYPE, nH.get(S_C_PARAMETER_TYPE));
						rHash.put(S_C_INPUT_METRIC_ID, nH.get(S_C_INPUT_METRIC_ID));
						rHash.put(S_C_INPUT_METRIC_COL_SEQ, nH.get(S_C_INPUT_METRIC_COL_SEQ));
						rHash.put(S_C_DEFAULT_INPUT_METRIC_ID, nH.get(S_C_DEFAULT_INPUT_METRIC_ID));
						rHash.put(S_C_DEFAULT_INPUT_METRIC_COL_SEQ, nH.get(S_C_DEFAULT_INPUT_METRIC_COL_SEQ));
						
						rHash.put("NEEDED", "true");
						aL.set(repalcePos, rHash);
					}else {
						nH.put("NEEDED", "true"); // this is jus an indicator to indicate this is a needed filed;
						aL.add(nH);
					}	
				} else if (category.equalsIgnoreCase("action")){
					// Action entries match on action, column and parameter sequence. A match is
					// replaced by the new entry, otherwise the new entry is appended.
					int repalcePos = -1;
					for ( int k = 0; k<aL.size(); ++k ) {
						HashMap tempHash = (HashMap)aL.get(k);
						if ( tempHash != null && tempHash.get(S_C_ACTION_ID) != null && tempHash.get(S_C_ACTION_ID).equals(nH.get(S_C_ACTION_ID)) 
								&& tempHash.get(S_C_COLUMN_SEQ) != null && tempHash.get(S_C_COLUMN_SEQ).equals(nH.get(S_C_COLUMN_SEQ)) 
								&& tempHash.get(S_C_PARAMETER_SEQ) != null && tempHash.get(S_C_PARAMETER_SEQ).equals(nH.get(S_C_PARAMETER_SEQ)) ) {
							repalcePos = k;
							break;
						}
					}
					if ( repalcePos >= 0 )
						aL.set(repalcePos, nH);
					else
						aL.add(nH); // a hashmap added to ArrayList
				} else {
					// Any other category appends without searching for an existing entry.
					aL.add(nH); 
				}
			}		
		} // finish for loop
		
		// The report list is written back as a new list object, and the report table is repainted
		// so it reflects the change.
		if ( category.equalsIgnoreCase("report") ) {
			data.put(C_REPORT_PARAMETERS, aL);
			Logger.debug(CLASS_ID, "before save, report parameter: " + data.get(C_REPORT_PARAMETERS), null);
			reportTable.updateUI();
			reportTable.validate();
		} else if ( category.equalsIgnoreCase("filter") ) {
			String name = C_NORMAL_FILTER_PARAMETERS;
			if (inputCategory.equals("default_input"))
				name = C_DEFAULT_FILTER_PARAMETERS;
			data.put(name, aL);
			Logger.debug(CLASS_ID, "before save, filter parameter: " + data.get(name), null);
		} else if ( category.equalsIgnoreCase("metric") ) {
			Logger.debug(CLASS_ID, "before save (process...), column parameter size: " + aL.size(), null);
			// Clears every NEEDED flag, and for entries of the edited metric column that this
			// submit did not touch, removes those without an input of the other kind. Example:
			// submitting normal input, an untouched entry with DEFAULT_INPUT_METRIC_ID "" is
			// removed, one with "7" stays.
			for ( int k = 0; k<aL.size(); ++k ) {
				if ( aL.get(k) != null ){
					HashMap tempHash = (HashMap) aL.get(k); 
					boolean needed = false;
					if ( tempHash.get("NEEDED") != null && tempHash.get("NEEDED").toString().equalsIgnoreCase("true") )
						needed = true;
					// Resetting the flag keeps it from carrying into the next submit, which relies
					// on it to mark only its own rows.
					tempHash.put("NEEDED", "");
					aL.set(k, tempHash);
					
					if (tempHash.get(S_C_METRIC_ID) != null && tempHash.get(S_C_METRIC_ID).equals(metricId4RO)
							&& tempHash.get(S_C_COLUMN_SEQ) != null && tempHash.get(S_C_COLUMN_SEQ).equals(columnSeq4RO) ) {
						boolean needDelete = false;
						boolean hasInput = true;
						boolean hasDefaultInput = true;
						Object normalInputObj = tempHash.get(S_C_INPUT_METRIC_ID);
						Object dInputObj = tempHash.get(S_C_DEFAULT_INPUT_METRIC_ID);
						// An id that is null, empty or "0" counts as no input.
						if ( normalInputObj == null || normalInputObj.toString().equals("") || normalInputObj.toString().equals("0") )
							hasInput = false;
						if ( dInputObj == null || dInputObj.toString().equals("") || dInputObj.toString().equals("0") )
							hasDefaultInput = false;
						
						boolean needRemove = false;
						if (inputCategory.equals("normal_input")) {
							if ( (!needed) && (!hasDefaultInput) ){
								needRemove = true;
							} 
						} else {
							if ( (!needed) && (!hasInput) ) {
								needRemove = true;
							}
						}
						// step back so the entry shifted into this position is processed too
						if (needRemove)
							aL.remove(k--);
					}
				}
			}
			
			data.put(C_COLUMN_PARAMETERS, aL);
			
			Logger.debug(CLASS_ID, "before save, column parameter: " + data.get(C_COLUMN_PARAMETERS), null);   
		} else if ( category.equalsIgnoreCase("action") ) {
			data.put(C_ACTION_PARAMETERS, aL);
			Logger.debug(CLASS_ID, "CommonParameters action common param save data: " + aL, null);
		}
		
		// Reached only when every row was processed; validation failures and lookup errors return
		// earlier and keep the dialog open.
		disposeForm();
	}

	/**
	 * Focus events from the two buttons are received but cause no action.
	 */
	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	}
	
	/**
	 * Only clicks and movement are handled; these mouse callbacks exist to satisfy the listener
	 * interfaces.
	 */
	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	} 

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * A double-click in the report category toggles the input editor; cellCmbFlag starts true, so
	 * the first double-click installs the combo and the second installs a text field. Any click
	 * whose last selected column is 3 opens the infolet picker for the last selected row.
	 */
	public void mouseClicked(MouseEvent e) {
		String mouseProperty = "";
		int rowNumber = 0;
		int columnNumber = 0;
		if ( category.equalsIgnoreCase("report") && e.getClickCount() ==  2 ) {
			TableColumn column2 = table.getColumnModel().getColumn(2);
			cellCmbFlag=!cellCmbFlag;
			if(cellCmbFlag)
				column2.setCellEditor(new DefaultCellEditor(new JTextField()));
			else
				column2.setCellEditor(new DefaultCellEditor(cmbParameterInput));
		} 
		// for input
		if (selectionPosition.get("row") != null && selectionPosition.get("column") != null) {
			// The position comes from the selection events, which can fire during the click, not
			// from the mouse point.
			rowNumber = Integer.valueOf(selectionPosition.get("row").toString()).intValue();
			columnNumber = Integer.valueOf(selectionPosition.get("column").toString()).intValue();
			// "Pop up the infolet list"
				if (columnNumber == 3){
					new InfoletListSelection(d, new HashMap(), table, null, null,
							null, rowNumber, columnNumber, false, mouseProperty,
							"allinfolet", this.inputCategory).startForm();
				}
		}
	}

	public void mouseDragged(MouseEvent e) { 
	} 

	/**
	 * Shows the full input text as a tooltip while the pointer is over column 2, where long
	 * "infolet.column" values may be cut off.
	 */
	public void mouseMoved(MouseEvent e) { 
		Point p = e.getPoint();
		int row = table.rowAtPoint(p);
		int column = table.getColumnModel().getColumnIndexAtX(e.getX());
		String str;
		int inputColumn = 2;
		// Clearing on every move removes the tooltip once the pointer leaves column 2 or reaches
		// an empty cell.
		table.setToolTipText(null);
		// A tooltip is shown only over the input column, and the tooltip is set only for a
		// non-empty value.
		if( column == inputColumn ){
			toolmger.setEnabled(true);
			  str = table.getValueAt(row,column).toString();
			  if (!str.equals("")){
				  table.setToolTipText(table.getValueAt(row,column).toString());
			  }
		  }
	} 

	/**
	 * Ignores intermediate events and stores the minimum selected index; with single selection
	 * this is the one selected row or column.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
	      return;
	    }
	    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	    // Events from the column model update the column, all others the row, which matches the
	    // two models registered in initialize.
	    if( lsm ==  table.getColumnModel().getSelectionModel() ){
	    	if ( !lsm.isSelectionEmpty() ){
		    	// Find out which indexes are selected.
		        int minIndex = lsm.getMinSelectionIndex();
		        selectionPosition.put("column", "" + minIndex);
	    	}
	    } else {
	    	if ( !lsm.isSelectionEmpty() ){
	    		int minIndex = lsm.getMinSelectionIndex();
	    		selectionPosition.put("row", "" + minIndex);
	    	}
		}
	}
	
	/**
	 * Fixed preferred widths: name 80, type 60, input 150, picker 20, any further column 100.
	 */
	void adjustColumnSize(JTable table) {
		TableColumn col = null;

		for ( int i  = 0; i  < table.getColumnCount(); i++)
		{
			col = table.getColumnModel().getColumn(i);
			
			switch ( i )
			{
				case 0:
					col.setPreferredWidth( 80 );
					break;
				case 1: 
					col.setPreferredWidth( 60 );
					break;
				case 2: 
					col.setPreferredWidth( 150 );
					break;
				case 3: 
					col.setPreferredWidth( 20 );
					break;
				default:
					col.setPreferredWidth( 100 );
					break;
			}
			
		}
		
		
	}
	
	void adjustRowHeight(JTable table) {
		table.setRowHeight(20);
	}
	
	/**
	 * Returns false after showing a message on the first failure. Metric and filter parameters
	 * with a name need a non-empty input, and when an infolet name is set every qualified input
	 * must pass canInputParameterAsInput.
	 */
	public boolean validFields(Connection conn) {
		// 1. check that every named parameter has an input
		if ( category.equals("metric") || category.equals("filter") ) {
			for (int i = 0; i < table.getModel().getRowCount() ; i++) {
				Object onameNm = table.getModel().getValueAt(i,0);
				if ( onameNm != null && !onameNm.equals("") ){
					String inputs = table.getValueAt(i, 2).toString();
					if (inputs == null || inputs.length() == 0 ){
						String mess = getErrorMessage("parameter_input_required");
						JOptionPane.showMessageDialog(
							w, 
							MessageFormat.format(mess,
									new Object[] {onameNm }),
							"Error", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}
			}	
		}
		// only when there is Infolet Parameter, it can pop up error message
		if(this.infoletName!=null&&this.infoletName.length()>0)
		{
			// The edited attrTable row supplies the column sequence and name used in the check and
			// in its message.
			String attrTableColumnSeq = attrTable.getValueAt(rowNum, 0).toString();
			String attrTableColumnName = attrTable.getValueAt(rowNum, 2).toString();
			int attrTableMetricId = SQLMisc.getMetricId(conn, this.infoletName, getEnterpriseId(), getUserId());
			if ( !canInputParameterAsInput(conn, ""+attrTableMetricId, attrTableColumnSeq, attrTableColumnName)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks each named row with a qualified input whose infolet exists: an input taken from the
	 * current infolet is tested against the four caller tables in memory, an input from another
	 * infolet is tested in the database by its ids. The first refusal shows a message naming the
	 * input column and the current column and returns false.
	 */
	boolean canInputParameterAsInput(Connection conn, String metricId, String currentColSeq, String currentColName){
		boolean canInput = true;
		//see if the current create columns can be the input of other create columns 
		//or other report param, if the report has not been saved, and cannot get the reportid, then send a null. 
		for (int i = 0; i < table.getRowCount(); i++){ 	
			Object oname = table.getModel().getValueAt(i, 0) ; 
			if ( oname != null && !oname.equals("") ){
				String inputMetricNm = "";
				//getting the input columnname 
				if ( table.getValueAt(i, 2) != null )
					inputMetricNm = table.getValueAt(i, 2).toString();
				if (inputMetricNm.indexOf(".") > 0){
					String inputMetricName = inputMetricNm.substring( 0, inputMetricNm.indexOf(".") );
					String inputColumnName = inputMetricNm.substring( inputMetricNm.indexOf(".") + 1, inputMetricNm.length() );
					int mId = SQLMisc.getMetricId(conn, inputMetricName, getEnterpriseId(), getUserId());
					if (mId > 0){
						int colIdObj = SQLMisc.getColumnSeqId(conn, mId, inputColumnName, "RESULT_COLUMN_NAME");
						String colId = "";
						String mess = "";
						// A positive reportId selects the report wording of the refusal message.
						if (reportId > 0) {
							mess = getErrorMessage("cannot_as_input_report");
						} else {
							mess = getErrorMessage("cannot_as_input");
						}	
						// if the input column from the orginal metric is an input for new metrics or reports;
						// check if it is an input parameter by some condtions, if so, return false;
						if (this.infoletName.equals(inputMetricName)){
							if( !InfoletDB.canbeInputColumnFromMemory(attrTable, inputTable, 
								    defaultInputTable, securityTable, inputColumnName) ) {
								JOptionPane.showMessageDialog(
										w, 
										MessageFormat.format(mess,
												new Object[] { inputColumnName, currentColName }),
										"Error", JOptionPane.ERROR_MESSAGE);
								return false;
							}	
						} else {
							if ( !InfoletDB.canbeInputColumnFromDB(conn, ""+mId, ""+colIdObj)){
								JOptionPane.showMessageDialog(
										w, 
										MessageFormat.format(mess,
												new Object[] { inputColumnName, currentColName }),
										"Error", JOptionPane.ERROR_MESSAGE);
								return false;
							}
						}
					}
				} 
			}
			
		}
		return canInput;
	}
	
	public JButton getSubmitButton(){
		return btnSubmit;
	}
	
	public JButton getCancelButton(){
		return btnCancel;
	}
	
	/**
	 * Returns the same map that processSubmit updates, so the caller reads the merged lists after
	 * the dialog closes.
	 */
	public HashMap getProperties(){
		return data;
	}

	/**
	 * Fills the parameter table and its editors: stored entries for the object when any match,
	 * otherwise parameter definitions from the database. Returns before doing anything when data
	 * is null, and exceptions are logged so the dialog still opens with whatever was set.
	 */
	public void loadProcessFlowObjectProperties(){
		CommonParamTableModel model = null; 
		if (data==null)
			return;
		Logger.debug(CLASS_ID, "common parameter load data: " + data, null);
		
		Connection conn = null;
		try {
			// establish system context and connection to the database
			conn = getDefaultConnection(CLASS_ID, true);
			if ( isDBDown() )
				return;
			// Must run before typeNames is taken, because columnTypes is empty until setLookup
			// fills it.
			setLookup(conn);
			Object[] typeNames = null;

			// Meanings come out in HashMap order, so the type combo does not follow the ORDER BY
			// used in setLookup.
			typeNames = columnTypes.values().toArray();
			// check if parameter data already exists in the process data.
			if (category.equalsIgnoreCase("report")){
				boolean find = false;
				ArrayList tmpList = new ArrayList();
				if (data.get(C_REPORT_PARAMETERS) != null){
					ArrayList oReportPList = (ArrayList)data.get(C_REPORT_PARAMETERS);
					for (int i = 0; i < oReportPList.size(); i++){
						HashMap h = (HashMap)oReportPList.get(i);
						if ( h.get(S_C_REPORT_ID) !=null && h.get(S_C_REPORT_ID).toString().equalsIgnoreCase(""+reportId) ){
							find = true;
							tmpList.add(h);
						}
					}
				}
				ArrayList result = getParameterList(conn);	
					if (find){
						for (int i = 0; i < tmpList.size(); i++){
							HashMap tH = (HashMap)tmpList.get(i);
							if (tH != null && tH.get(S_C_PARAMETER_COLUMN_SEQ) != null && tH.get(S_C_PARAMETER_COLUMN_SEQ).toString().length() > 0) 
								seqNumVc.addElement( tH.get(S_C_PARAMETER_COLUMN_SEQ).toString() );
						}
						model = new CommonParamTableModel( tmpList, getImagePath(), columnTypes, getEnterpriseId(), getUserId(), conn, category, true, hasInfoButton, result, this.inputCategory );
					}	
					else{
						for (int i = 0; i < result.size(); i++){
							HashMap tH = (HashMap)result.get(i);
							if (tH != null && tH.get(SEQUENCE_NUMBER) != null && tH.get(SEQUENCE_NUMBER).toString().length() > 0) 
								seqNumVc.addElement( tH.get(SEQUENCE_NUMBER).toString() );
						}
						model = new CommonParamTableModel( result, getImagePath(), columnTypes, getEnterpriseId() , 
								getUserId(), conn, category, false, hasInfoButton, result, this.inputCategory );
					}	
				} else if (category.equalsIgnoreCase("filter")){
					boolean find = false;
					ArrayList tmpList = new ArrayList();
					
					String name = C_NORMAL_FILTER_PARAMETERS;
					if (inputCategory.equals("default_input"))
						name = C_DEFAULT_FILTER_PARAMETERS;
					if (data.get(name) != null){
						ArrayList oReportPList = (ArrayList)data.get(name);
						if ( oReportPList == null ) oReportPList = new ArrayList();
						for (int i = 0; i < oReportPList.size(); i++){
							HashMap h = (HashMap)oReportPList.get(i);
							String colseq = new StringBuffer(). append( attrTable.getValueAt(rowNum, 0).toString() ).toString();
							// The infolet id is looked up again for every stored entry, which
							// means one database call per entry.
							int metricIdObj = SQLMisc.getMetricId(conn, infoletName, getEnterpriseId(), getUserId());
							String metricIdStr = new StringBuffer().append(metricIdObj).toString();
							if ( metricIdObj <= 0 )
								metricIdStr = "REPLACE";
							boolean metricSeq = h.get(S_C_METRIC_ID) !=null && h.get(S_C_METRIC_ID).toString().equalsIgnoreCase(metricIdStr);
							boolean columnSeq = h.get(S_C_COLUMN_SEQ) !=null && h.get(S_C_COLUMN_SEQ).toString().equalsIgnoreCase(colseq);
							boolean filterSeq = h.get(S_C_FILTER_ID) !=null && h.get(S_C_FILTER_ID).toString().equalsIgnoreCase(""+filterId);
							if ( metricSeq && columnSeq && filterSeq ){
								find = true;
								tmpList.add(h);
							}
						}
					}
					ArrayList result = getParameterList(conn);	
					if (find){
						for (int i = 0; i < tmpList.size(); i++){
							HashMap tH = (HashMap)tmpList.get(i);
							if (tH != null && tH.get(S_C_PARAMETER_SEQ) != null && tH.get(S_C_PARAMETER_SEQ).toString().length() > 0) 
								seqNumVc.addElement( tH.get(S_C_PARAMETER_SEQ).toString() );
						}
						model = new CommonParamTableModel( tmpList, getImagePath(), columnTypes, getEnterpriseId(), getUserId(), conn, category, true, hasInfoButton, result, this.inputCategory );
					}	
					else{
						for (int i = 0; i < result.size(); i++){
							HashMap tH = (HashMap)result.get(i);
							if (tH != null && tH.get(SEQUENCE_NUMBER) != null && tH.get(SEQUENCE_NUMBER).toString().length() > 0) 
								seqNumVc.addElement( tH.get(SEQUENCE_NUMBER).toString() );
						}
						model = new CommonParamTableModel( result, getImagePath(), columnTypes, getEnterpriseId() , 
								getUserId(), conn, category, false, hasInfoButton, result, this.inputCategory );
					}										

				} else if (category.equalsIgnoreCase("metric")){
					boolean find = false;
					ArrayList tmpList = new ArrayList();
					if (attrTable.getRowCount() > 0 && data.get(C_COLUMN_PARAMETERS) != null){
						ArrayList oReportPList = (ArrayList)data.get(C_COLUMN_PARAMETERS);
						for (int i = 0; i < oReportPList.size(); i++){
							HashMap h = (HashMap)oReportPList.get(i);
							Logger.debug(CLASS_ID, "pp hash: " + h, null);
							String colseq = new StringBuffer(). append( attrTable.getValueAt(rowNum, 0).toString() ).toString();
							int metricIdObj = SQLMisc.getMetricId(conn, infoletName, getEnterpriseId(), getUserId());
							String metricIdStr = new StringBuffer().append(metricIdObj).toString();
							if ( metricIdObj <= 0 )
								metricIdStr = "REPLACE";
							boolean metricSeq = h.get(S_C_METRIC_ID) !=null && h.get(S_C_METRIC_ID).toString().equalsIgnoreCase(metricIdStr);
							boolean columnSeq = h.get(S_C_COLUMN_SEQ) !=null && h.get(S_C_COLUMN_SEQ).toString().equalsIgnoreCase(colseq);
							String defaultType = S_C_DEFAULT_INPUT_METRIC_ID;
							if ( inputCategory.equalsIgnoreCase("normal_input") ) {
								defaultType = S_C_INPUT_METRIC_ID;
							}
							
							Object odInputId = h.get(defaultType);
							// the entry is only used when it has an input for the current input category
							boolean inputInfoletCol = true;
							if ( odInputId == null || odInputId.toString().equals("") || odInputId.toString().equals("0") ){
								inputInfoletCol = false;
							} 
																		
							if ( metricSeq && columnSeq && inputInfoletCol ){
								find = true;
								tmpList.add(h);
							}
						}
					}
					ArrayList result = getParameterList(conn);	
					if ( isFromFrame && find ){
						for (int i = 0; i < tmpList.size(); i++){
							HashMap tH = (HashMap)tmpList.get(i);
							if (tH != null && tH.get(S_C_PARAMETER_SEQ) != null && tH.get(S_C_PARAMETER_SEQ).toString().length() > 0) 
								seqNumVc.addElement( tH.get(S_C_PARAMETER_SEQ).toString() );
						}
						model = new CommonParamTableModel( tmpList, getImagePath(), columnTypes, getEnterpriseId(), getUserId(), conn, category, true, true, result, this.inputCategory );
					} else{
						for (int i = 0; i < result.size(); i++){
							HashMap tH = (HashMap)result.get(i);
							if (tH != null && tH.get(SEQUENCE_NUMBER) != null && tH.get(SEQUENCE_NUMBER).toString().length() > 0) 
								seqNumVc.addElement( tH.get(SEQUENCE_NUMBER).toString() );
						}
						model = new CommonParamTableModel( result, getImagePath(), columnTypes, getEnterpriseId() , 
								getUserId(), conn, category, false, true, result, this.inputCategory );
					}	
					
				} else if (category.equalsIgnoreCase("action")){
					boolean find = false;
					if (data.get(C_ACTION_PARAMETERS) != null){
						ArrayList oReportPList = (ArrayList)data.get(C_ACTION_PARAMETERS);
						for (int i = 0; i < oReportPList.size(); i++){
							HashMap h = (HashMap)oReportPList.get(i);
							String colseq = new StringBuffer(). append( attrTable.getValueAt(rowNum, 0).toString() ).toString();
							String metricidStr = "replace";
							if (data.get(S_C_ACTION_ID) != null)
								metricidStr = data.get(S_C_ACTION_ID).toString();
							boolean metricSeq = h.get(S_C_ACTION_ID) !=null && h.get(S_C_ACTION_ID).toString().equalsIgnoreCase("" +metricidStr);
							boolean columnSeq = h.get(S_C_COLUMN_SEQ) !=null && h.get(S_C_COLUMN_SEQ).toString().equalsIgnoreCase(colseq);
							if ( metricSeq && columnSeq ){
								find = true;
								break;
							}
						}
					}
					ArrayList result = getParameterList(conn);
					int seqNumVal = 1;
					if ( find ) { 
						result = (ArrayList)data.get(C_ACTION_PARAMETERS);
						seqNumVal = 2;
					} 	
					for (int i = 0; i < result.size(); i++){
						HashMap tH = (HashMap)result.get(i);
						String pSeq_sNum = S_C_PARAMETER_SEQ;
						if (seqNumVal ==1)
							pSeq_sNum =	SEQUENCE_NUMBER;
						if (tH != null && tH.get(pSeq_sNum) != null && tH.get(pSeq_sNum).toString().length() > 0) 
							seqNumVc.addElement( tH.get(pSeq_sNum).toString() );
					}
					model = new CommonParamTableModel( result, getImagePath(), columnTypes, getEnterpriseId(), 
							getUserId(), conn, category, true, this.hasInfoButton, result, this.inputCategory );
				}
				
				// Column 1 gets a combo of type meanings so submit can map the choice back to a
				// code.
				table.setModel(model);
				TableColumn column1 = table.getColumnModel().getColumn(1);
				JComboBox typeBox = new JComboBox(typeNames);
				column1.setCellEditor(new DefaultCellEditor(typeBox));	
			// parameter input comboBox for column 2
			TableColumn column2 = table.getColumnModel().getColumn(2);
			// Input choices are the columns of the infolets returned by getInfoletList, plus
			// "infoletName.column" for each named attrTable row that is not listed yet, inserted
			// at the front in table order. Example: ["X.a"] with rows b and c of H gives ["H.b",
			// "H.c", "X.a"].
			Vector metrics = getMetricColumns(conn, getInfoletList());
			/// target inputs encompases columns from all active links from homemanager
			if (category.equalsIgnoreCase("report")|| category.equalsIgnoreCase("metric") 
					|| category.equalsIgnoreCase("action") ||category.equalsIgnoreCase("filter")){
				int tempInt = 0;
				for (int t = 0; t < attrTable.getRowCount(); t++){
					if (attrTable.getValueAt(t, 2) != null && !attrTable.getValueAt(t, 2).toString().equals("")){
						String tempInput = new StringBuffer()
						.append( infoletName )
						.append( "." )
						.append(attrTable.getValueAt(t, 2).toString())
						.toString();
						boolean ifExist = false;
						for (int s = 0; s < metrics.size(); s++){
							if (metrics.elementAt(s).toString().equals( tempInput )){
								ifExist = true;
								break;
							}
						}
						if (!ifExist){
							metrics.insertElementAt( 
									new StringBuffer()
						     		    		.append( infoletName )
						     		    		.append( "." )
						     		    		.append( attrTable.getValueAt(t, 2).toString() ) 
						     		    		.toString(), tempInt );
							tempInt++;
						}
					}
				}	
			}
			
			// Replaces the field's combo, so the report double-click toggle later installs this
			// filled instance.
			cmbParameterInput = new JComboBox(metrics);
			cmbParameterInput.setRenderer(new ComboBoxToolTipRenderer(metrics));
			cmbParameterInput.setEditable(false);
			column2.setCellEditor(new DefaultCellEditor(cmbParameterInput));
				
				adjustColumnSize(table); //here to adjust width of columns
				adjustRowHeight(table); //here to adjustHeight of the table
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "exception: " + e, e);
		} finally {
			returnConnection(conn);                
		}
	}
	
	/*
	 *     this method is used to query parameter detail information from database for report, filter or metric. 
	 */
	public ArrayList getParameterList (Connection conn){
		// Builds one query per category: reports read the report parameter view by REPORT_ID,
		// filters read filter parameters by FILTER_ID, and every other category reads
		// SI_PARAMETERS by METRIC_ID, excluding parameter mode 2 and rows with an action id. Ids
		// are appended as integer literals.
		Statement s = null ;
		ResultSet rs = null;
		ArrayList aL = new ArrayList() ;
		try{	
			String sql = "";
			if ( category.equalsIgnoreCase("report") ) {
				sql = new StringBuffer()
						.append( "SELECT ")
	                    .append( S_C_METRIC_ID + ", ")
	                    .append( SEQUENCE_NUMBER + ", " )
	                    .append( S_C_PARAMETER_NAME + ", ")
	                    .append( S_C_PARAMETER_TYPE + " ")
	                    .append( " FROM SI_REPORTS_PARAM_POPUP_V")
	                    .append( " WHERE " + S_C_REPORT_ID + " = ").append(reportId)
                        .append( " ORDER BY " + SEQUENCE_NUMBER).toString();
			} else 	if ( category.equalsIgnoreCase("filter") ) {
				// The filter query selects metricId as a literal first column, e.g. "SELECT 15
				// METRIC_ID, PARAMETER_SEQ, ...", so every row carries this dialog's metric id.
				sql = new StringBuffer()
						.append( "SELECT " ).append(metricId).append( " "+S_C_METRIC_ID + ", ")
	                    .append( S_C_PARAMETER_SEQ + ", " )
	                    .append( S_C_PARAMETER_NAME + ", ")
	                    .append( S_C_PARAMETER_TYPE + " ")
	                    .append( " FROM SI_FILTER_PARAMETERS")
	                    .append( " WHERE " + S_C_FILTER_ID + " = ").append(filterId)
                        .append( " ORDER BY " + S_C_PARAMETER_SEQ).toString();
			}
			else {
		        sql = new StringBuffer()
		        .append( "SELECT ")
		        .append( S_C_METRIC_ID + ", ")
		        .append( SEQUENCE_NUMBER + ", " )
	            .append( S_C_PARAMETER_NAME + ", ")
	            .append( S_C_PARAMETER_TYPE + " ")
	            .append( " FROM SI_PARAMETERS")
	            .append( " WHERE "  + S_C_METRIC_ID + " = ").append(metricId) 
	                        .append( " AND PARAMETER_MODE !=2")
	                        .append( " " + "and (action_id is null or action_id = '')")
	                        .append( " ORDER BY " + SEQUENCE_NUMBER).toString();
		      
			}
			Logger.debug(CLASS_ID, "parameter sql: " + sql, null);	
			s = conn.createStatement();
			rs = s.executeQuery(sql);		
			// Columns are read by position, so for filters the PARAMETER_SEQ value is stored under
			// the SEQUENCE_NUMBER key; input ids start empty.
			while (rs.next()){
				HashMap aH = new HashMap() ;
				aH.put(S_C_METRIC_ID, rs.getString(1));
				aH.put(SEQUENCE_NUMBER , rs.getString(2));
				aH.put(S_C_PARAMETER_NAME , rs.getString(3));
				aH.put(S_C_PARAMETER_TYPE , rs.getString(4));
				String inputMetricId = "";
				String inputColumnSeq = "";
				aH.put(S_C_INPUT_METRIC_ID , inputMetricId);
				aH.put(S_C_INPUT_COLUMN_SEQ , inputColumnSeq);
				aL.add(aH);
			}
		    Logger.debug(CLASS_ID, "parameter sql FINISHED......", null);
			return aL;
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "exception: " + e, e);
			// A failing query returns whatever rows were read before the exception.
			return aL;
		}finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(s);
		}
	}
	
	/**
	 * Returns the stored column list from data itself when present, so changes to the result show
	 * up in data; otherwise it opens its own connection and reads the saved inputs of one column,
	 * binding the column sequence as a statement parameter.
	 */
	public ArrayList getMetricParameterInputList (String metricIdString, String cId){
		Connection conn = null ;
		PreparedStatement s = null ;
		ResultSet rs = null;
		ArrayList aL = new ArrayList() ;
		//for metric parameter inputs, the information will be got from hashmap if possible
		if ( data.get(C_COLUMN_PARAMETERS) != null ){
			aL = (ArrayList)data.get(C_COLUMN_PARAMETERS);
			for (int i = 0; i<aL.size(); ++i ){
				HashMap temp = (HashMap)aL.get(i);
				Logger.debug(CLASS_ID, 
						"\n input list: " + temp + "\n", 
						null);
			}
			return aL;
		}	
		try{
			conn = getDefaultConnection(CLASS_ID, true);
			if ( isDBDown() )
				return aL;
			int metricId2 = 0;
			try{
				// The parse only validates the id: text such as "replace" becomes "0" for the
				// query.
				metricId2 = Integer.valueOf(metricIdString).intValue();
			} catch (NumberFormatException nume){
				metricIdString = "0";
			}
			
			String sql = new StringBuffer()
					.append( "SELECT ")
					.append( S_C_METRIC_ID + ", ")
					.append( S_C_COLUMN_SEQ + ", " )
					.append( S_C_PARAMETER_SEQ + ", ")
					.append( S_C_INPUT_METRIC_ID + ", " )
					.append( S_C_INPUT_METRIC_COL_SEQ + ", ")
					.append(S_C_DEFAULT_INPUT_METRIC_ID + ", " )
					.append( S_C_DEFAULT_INPUT_METRIC_COL_SEQ + " ")
					.append( " FROM SI_METRIC_PARAMETER_INPUTS")
					.append( " WHERE " + S_C_METRIC_ID + " = ").append(metricIdString)
					.append( " AND " + S_C_COLUMN_SEQ + " = ?")
			        .append( " order by " + S_C_PARAMETER_SEQ)
			        .toString();
			Logger.debug(CLASS_ID, "\nmetric parameter input list sql: " + sql, null);
			s = conn.prepareStatement(sql);
			s.setString(1, cId);
			rs = s.executeQuery();
			while (rs.next()){
				HashMap aH = new HashMap() ;
				aH.put(S_C_METRIC_ID, rs.getString(1));
				// The COLUMN_SEQ value is stored under SEQUENCE_NUMBER, which is the key
				// getMetricParamValue reads when data has no column list, the same case in which
				// this query runs.
				aH.put(SEQUENCE_NUMBER , rs.getString(2));
				aH.put(S_C_PARAMETER_SEQ , rs.getString(3));
				aH.put(S_C_INPUT_METRIC_ID , rs.getString(4));
				aH.put(S_C_INPUT_METRIC_COL_SEQ , rs.getString(5));
				aH.put(S_C_DEFAULT_INPUT_METRIC_ID , rs.getString(6));
				aH.put(S_C_DEFAULT_INPUT_METRIC_COL_SEQ , rs.getString(7));
				aL.add(aH);
			}
			Logger.debug(CLASS_ID, "metric parameter input sql FINISHED......\n", null);
			return aL;
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "exception: " + e, e);
			return aL;
		}finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(s);
			returnConnection(conn);
		}
	}
	
	/**
	 * Linear search for the first entry matching metric id, column sequence and parameter
	 * sequence, returning the field named by returnType as text. It returns "" when nothing
	 * matches, the field is null or returnType names none of the four input fields. Each entry
	 * needs non-null id, column and PARAMETER_SEQ values because toString is called on them.
	 */
	String getMetricParamValue(ArrayList aL, String mId, String cId, String pSeq, String returnType){
		String returnValue = "";
		Logger.debug(CLASS_ID, "mid, cid, pseq, returntype: " + mId + ",   " + cId + ",   " + pSeq + ",  " + returnType + "\n", null);
		for (int i = 0; i<aL.size(); ++i ){
			HashMap curParam = (HashMap)aL.get(i);
			Logger.debug(CLASS_ID, "HashMap curParam list: " + curParam, null);
			String tempMId = curParam.get(S_C_METRIC_ID).toString();
			String tempCId = "";
			// The column key follows the list's source: COLUMN_SEQ for stored entries,
			// SEQUENCE_NUMBER for rows read by getMetricParameterInputList.
			if ( data.get(C_COLUMN_PARAMETERS) != null )
				tempCId = curParam.get(S_C_COLUMN_SEQ).toString();
			else 
				tempCId = curParam.get(SEQUENCE_NUMBER).toString();
			String tempPSeq = curParam.get(S_C_PARAMETER_SEQ).toString();
			
			if ( tempMId.equals(mId) && tempCId.equals(cId) && tempPSeq.equals(pSeq) ){
				//return the corresponding values by return type
				if ( returnType.equals(S_C_INPUT_METRIC_ID) && curParam.get(S_C_INPUT_METRIC_ID) != null )
					returnValue = curParam.get(S_C_INPUT_METRIC_ID).toString();
				else if ( returnType.equals(S_C_INPUT_METRIC_COL_SEQ) && curParam.get(S_C_INPUT_METRIC_COL_SEQ) != null )
					returnValue = curParam.get(S_C_INPUT_METRIC_COL_SEQ).toString();	
				else if ( returnType.equals(S_C_DEFAULT_INPUT_METRIC_ID) && curParam.get(S_C_DEFAULT_INPUT_METRIC_ID) != null )
					returnValue = curParam.get(S_C_DEFAULT_INPUT_METRIC_ID).toString();
				else if ( returnType.equals(S_C_DEFAULT_INPUT_METRIC_COL_SEQ) && curParam.get(S_C_DEFAULT_INPUT_METRIC_COL_SEQ) != null )
					returnValue = curParam.get(S_C_DEFAULT_INPUT_METRIC_COL_SEQ).toString();	
				break;
			}
		}
		return returnValue;
	}
	
	/**
	* @return a vector that contains all columns of infolets in a vector
	*/
	Vector getMetricColumns(Connection conn, ArrayList metricList) {
		// Collects the METRIC_ID of each listed map, skipping nulls, and queries their columns for
		// the current enterprise. A null or empty list, or one without any id, gives an empty
		// Vector without a query, and a failing query returns the rows read so far.
		Statement s = null ;
		ResultSet rs = null;
		Vector vc = new Vector();
		
		if ( metricList == null || metricList.size() == 0 ) {
			return new Vector();
		}
		
		try{	
			if (metricList != null){
				ArrayList remainedMetrics = new ArrayList();
				for (int i = 0; i < metricList.size(); i++){
					HashMap aH = (HashMap)metricList.get(i);
					Object mIdObj = aH.get(S_C_METRIC_ID);
					if ( mIdObj != null )
						remainedMetrics.add(mIdObj);
				}
				String remainedCondition = "";
				if ( remainedMetrics.size() > 0 ){
					remainedCondition = " AND " + "METRIC_ID IN (";
					// All ids but the last are followed by ", " and the last closes the list, e.g.
					// ids 4 and 9 give " AND METRIC_ID IN (4, 9)".
					for ( int i=0; i<remainedMetrics.size()-1; ++i ) {
						remainedCondition = new StringBuffer().append( remainedCondition ).append( remainedMetrics.get(i).toString() ).append( ", " ).toString();
					}	
					remainedCondition = new StringBuffer().append( remainedCondition ).append( remainedMetrics.get(remainedMetrics.size()-1)).append( ")" ).toString();
				} else {
					return new Vector();
				}
				String sql = new StringBuffer()
						.append( "SELECT ")
						.append( "METRIC_COLUMN" + " ")
	                    .append( " FROM SI_EMS_INFOLET_COLUMN_ALL_V")
	                    .append( " WHERE " + "ENTERPRISE_ID" + " = ").append( getEnterpriseId() )
						.append( remainedCondition).toString();
				Logger.debug(CLASS_ID, "metric columns sql XXXXXXXXXXXxxx: " + sql, null);
				s = conn.createStatement();
				rs = s.executeQuery(sql);		
				while (rs.next()){
					vc.addElement(rs.getString(1));
				}
			}
			return vc;
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "exception: " + e, e);
			return vc;
		}finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(s);
		}
	}

	/**
	* This fetches the valid lookup values
	*/
	void setLookup(Connection conn){
		// Loads code to meaning for COLUMN_TYPE, skipping null codes and code '0'. Existing keys
		// are overwritten, and the ORDER BY does not fix the iteration order of the HashMap it
		// fills.
		Statement s = null ;
		ResultSet rs = null;
		try{	
	       String sql = "select lookup_code, meaning from si_lookups where lookup_type = 'COLUMN_TYPE'  and lookup_code is not null and lookup_code !=" + "'0'"
	       +" ORDER BY lookup_code";
	       
			s = conn.createStatement();
			rs = s.executeQuery(sql);		
			while(rs.next()){
				columnTypes.put(rs.getString(1),rs.getString(2));
			}
			return ;
		} catch (Exception e) {
			Logger.debug(CLASS_ID, "exception: " + e, e);
			return ;
		}finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(s);
		}
	}
}
