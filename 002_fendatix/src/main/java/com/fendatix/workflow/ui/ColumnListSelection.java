/*
 * Shows a modal dialog that lists the result columns of one metric, and writes the column the user
 * picks into a cell of one of the caller's tables. Each constructor stores the target table, row,
 * column and metric, then calls initialize, which builds the layout, wires the listeners and loads
 * the list from SI_METRIC_COLUMNS through getColumnList. Double-click, Submit, Next, Search and
 * the Enter key all go through actionPerformed, mouseClicked or keyPressed into processSubmit,
 * processNext or processSearch. Submit either opens CommonParameters for a metric with parameters,
 * or clears the stored input-metric references in the database and in the shared data map. Next
 * writes a display column and opens a second dialog of this class for the stored column.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * The mode comes from isFormContinue and infoletName. With isFormContinue set, the Next button
 * replaces Submit. With an empty infoletName, results go to attrTable; otherwise they go to
 * inputTable or defaultInputTable, chosen by inputCategory.
 */
public class ColumnListSelection extends WorkFlowDBAccess implements ActionListener, MouseListener, FocusListener, KeyListener {

	final String S_C_COLUMN_NAME = "COLUMN_NAME";
	static final String CLASS_ID = "ColumnListSelection";

	/**
	 * Map shared with the caller and handed on unchanged to CommonParameters and to the follow-on
	 * dialog; processSubmit may rewrite its COLUMN_PARAMETERS entry in place.
	 */
	HashMap data;
	/**
	 * rowNum and colNum locate the target cell; values are written at colNum - 1 or colNum - 2, so
	 * colNum must be at least 2. metricId filters every column and parameter query.
	 */
	int rowNum, colNum, metricId;
	boolean isFormContinue;
	String selectedColumn;
	/**
	 * An empty string means attribute mode; any other value switches writes to the input tables
	 * and adds the parameter handling in processSubmit.
	 */
	String infoletName = "";
	/**
	 * Only "normal_input" and "default_input" are acted on; any other value makes Cancel and
	 * Submit skip the input-table writes.
	 */
	String inputCategory = "normal_input";
	Object metricName;
	JLabel lblColumnList = new JLabel("Column List"), lblSearch = new JLabel("Search for Column");
	JList lstColumnList = new JList();
	JButton btnSubmit = new JButton(""), btnNext = new JButton(""), btnCancel = new JButton(""), btnSearch = new NoFocusJButton("");
	JTextField txtSearch = new JTextField(7);
	/**
	 * Start as empty tables so the shorter constructors, which never receive the input or security
	 * tables, still hold non-null references.
	 */
	JTable attrTable = new JTable(), inputTable = new JTable(), defaultInputTable = new JTable(),securityTable = new JTable();
	ImageIcon cancelIcon, nextIcon, submitIcon, goIcon, cancelFocusIcon, nextFocusIcon, submitFocusIcon;
	ImageIcon cancelPressedIcon, nextPressedIcon, submitPressedIcon;
	/**
	 * Extra list entries read through getErrorMessage in loadProcessFlowObjectProperties; they are
	 * embedded in the column query, so they must be set before getColumnList runs.
	 */
	private String process_instance_id = "";
	private String action_initiator_infolet_id = "";
	private String infolet_id = "";

	/**
	 * Every field that initialize reads (metricName, metricId, isFormContinue) is assigned before
	 * it is called, because initialize builds the buttons and runs the column query at once. This
	 * form keeps the label text "Column List" and always shows Submit.
	 */
	public ColumnListSelection(JDialog jd, HashMap tableData, JTable table,int row, int col, Object mName, int mId) {
		data = tableData;

		attrTable = table;
		rowNum = row;
		colNum = col;
		metricName = mName;
		metricId = mId;
		isFormContinue = false;

		d = new JDialog(jd, true);
		w = d;
		Container contentPane = d.getContentPane();
		contentPane.add(initialize());

		d.setTitle("ProcessFlow Designer -  Select One Column");
		d.pack();
		d.setSize(480, 420);
		d.setLocation(100, 100);
	}

	/**
	 * Same as the first constructor, but the label and title are set after initialize, so they
	 * override the defaults chosen there.
	 */
	public ColumnListSelection(JDialog jd, HashMap tableData, JTable table, int row, int col, Object mName, int mId, boolean isContinued, String iName) {
		data = tableData;

		attrTable = table;
		rowNum = row;
		colNum = col;
		metricName = mName;
		metricId = mId;
		isFormContinue = isContinued;
		infoletName = iName;

		d = new JDialog(jd, true);
		w = d;
		Container contentPane = d.getContentPane();
		contentPane.add(initialize());

		// isFormContinue outranks infoletName: a continued form with an infolet is still titled
		// for the display column.
		if (isFormContinue){
			d.setTitle("ProcessFlow Designer -  Select Display Column");
			lblColumnList.setText("Display Column");
		}else if (!infoletName.equals("")){
			d.setTitle("ProcessFlow Designer -  Select Stored Column");
			lblColumnList.setText("Stored Column");
		}else{
			d.setTitle("ProcessFlow Designer -  Select One Column");
			lblColumnList.setText("Column");
		}

		d.pack();
		d.setSize(480, 420);
		d.setLocation(100, 100);

	}

	/**
	 * The only constructor that fills inputTable, defaultInputTable and securityTable, and the one
	 * processNext uses to chain the stored-column dialog.
	 */
	public ColumnListSelection(JDialog jd, HashMap tableData, JTable table1,JTable table2,JTable table3,JTable table4, int row, int col, Object mName, int mId, boolean isContinued, String iName, String currentInputCategory) {
		data = tableData;

		attrTable = table1;
		inputTable = table2;
		defaultInputTable = table3;
		securityTable = table4;
		rowNum = row;
		colNum = col;
		metricName = mName;
		metricId = mId;
		isFormContinue = isContinued;
		infoletName = iName;
		inputCategory = currentInputCategory;

		d = new JDialog(jd, true);
		w = d;
		Container contentPane = d.getContentPane();
		contentPane.add(initialize());

		if (isFormContinue){
			d.setTitle("ProcessFlow Designer -  Select Display Column");
			lblColumnList.setText("Display Column");
		}else if (!infoletName.equals("")){
			d.setTitle("ProcessFlow Designer -  Select Stored Column");
			lblColumnList.setText("Stored Column");
		}else{
			d.setTitle("ProcessFlow Designer -  Select One Column");
			lblColumnList.setText("Column");
		}

		d.pack();
		d.setSize(480, 420);
		d.setLocation(100, 100);

	}

	/**
	 * The three custom buttons are built here, replacing the plain instances from the field
	 * initialisers; listeners are attached only after this, so they land on the buttons that are
	 * shown.
	 */
	JPanel initialize() {
		String directoryPath = getImagePath();

		cancelIcon = new ImageIcon(directoryPath + "button_cancel.gif");
		nextIcon = new ImageIcon(directoryPath + "button_next.gif");
		submitIcon = new ImageIcon(directoryPath + "button_submit.gif");
		goIcon = new ImageIcon(directoryPath + "button_go.gif");

		cancelFocusIcon = new ImageIcon(directoryPath + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(directoryPath + "button_submit_focus.gif");
		nextFocusIcon = new ImageIcon(directoryPath + "button_next_focus.gif");

		cancelPressedIcon = new ImageIcon(directoryPath + "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(directoryPath + "button_submit_focus_pressed.gif");
		nextPressedIcon = new ImageIcon(directoryPath + "button_next_focus_pressed.gif");

		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
		btnNext = new AllowedCustomJButton("", nextFocusIcon, nextIcon, nextPressedIcon);
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);

		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnNext.setIcon(nextIcon);
		btnNext.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSearch.setIcon(goIcon);
		btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));


		lblColumnList.setFont(Constant.labelFont);
		lblColumnList.setForeground(Constant.labelColor);

		lblSearch.setFont(Constant.labelFont);
		lblSearch.setForeground(Constant.labelColor);

		// row advances once per grid row: metric name, search label, search field with Go button,
		// list label, list, button panel.
		int row = 0;
		JPanel gbPanel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbPanel.setLayout(gridBag);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5, 0, 10, 0);
		gbc.gridx = 0; gbc.gridy = row;
		gbc.gridwidth = 2;

		// The cast requires metricName to be a String; another type throws ClassCastException
		// here, during construction.
		JLabel mLabel = new JLabel((String)metricName);
		mLabel.setForeground(lblSearch.getForeground());
		mLabel.setFont(lblSearch.getFont());
		gridBag.setConstraints(mLabel, gbc);
		gbPanel.add(mLabel);

		row++;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 0; gbc.gridy = row;
		gbc.gridwidth = 2;
		gridBag.setConstraints(lblSearch, gbc);
		gbPanel.add(lblSearch);

		row++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		// The search field's padding depends on UtilsWF.needLessPad: 70 by 2 pixels when it is
		// true, otherwise 140 by 5.
		if (UtilsWF.needLessPad()) {
			gbc.ipadx 		= 70;
			gbc.ipady 		= 2;
		} else {
			gbc.ipadx 		= 140;
			gbc.ipady 		= 5;
		}
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0; gbc.gridy = row;
		gbc.gridwidth = 1;
		gridBag.setConstraints(txtSearch, gbc);
		gbPanel.add(txtSearch);

		gbc.insets = new Insets(0, 15, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.gridx = 1; gbc.gridy = row;
		gridBag.setConstraints(btnSearch, gbc);
		gbPanel.add(btnSearch);

		row++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(15, 0, 0, 0);
		gbc.gridx = 0; gbc.gridy = row;
		gbc.gridwidth = 2;
		gridBag.setConstraints(lblColumnList, gbc);
		gbPanel.add(lblColumnList);

		row++;
		gbc.insets = new Insets(0, 0, 15, 0);
		gbc.gridx = 0; gbc.gridy = row;
		gbc.gridwidth = 2;

		// 12 visible rows and a fixed cell width to fit longer column names
		lstColumnList.setVisibleRowCount(12);
		lstColumnList.setFixedCellWidth(400);
		lstColumnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane pane = new JScrollPane(lstColumnList);
		gridBag.setConstraints(pane, gbc);
		gbPanel.add(pane);

		row++;

		JPanel pnl = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		pnl.setLayout(gb);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0; c.gridy = 0;
		c.gridwidth = 1;

		// Only one of Submit and Next is placed, so the one left off can never fire an action even
		// though both get listeners below.
		if (!isFormContinue){
			gb.setConstraints(btnSubmit, c);
			pnl.add(btnSubmit);
		}else{
			gb.setConstraints(btnNext, c);
			pnl.add(btnNext);
		}

		c.gridx = 1; c.gridy = 0;
		c.insets = new Insets(0, 15, 0, 0);
		c.anchor = GridBagConstraints.WEST;
		gb.setConstraints(btnCancel, c);
		pnl.add(btnCancel);

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0; gbc.gridy = row;
		gbc.gridwidth = 2;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridBag.setConstraints(pnl, gbc);
		gbPanel.add(pnl);

		//add listeners
		w.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {

			}
		});
		btnSubmit.addActionListener(this);
		btnNext.addActionListener(this);
		btnCancel.addActionListener(this);
		btnSearch.addActionListener(this);

		lstColumnList.addMouseListener(this);

		btnSubmit.addFocusListener(this);
		btnNext.addFocusListener(this);
		btnCancel.addFocusListener(this);

		txtSearch.addKeyListener(this);

		//load the Column List
		loadProcessFlowObjectProperties();

		return gbPanel;

	}

	/**
	 * Builds one query of up to five UNIONed branches: the matching columns, the same columns with
	 * "_htm" appended when RICH_TEXT is Y, and the three names from
	 * loadProcessFlowObjectProperties. Each row becomes a map with the single key COLUMN_NAME. On
	 * a down database, or on any exception, it returns what was collected so far, possibly an
	 * empty list.
	 */
	public ArrayList getColumnList(String from) {
		Connection connect = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList aList = new ArrayList();

		String sql = "";

		try {

			// The filter applies only when from is non-empty and the search box has text; a search
			// with an empty box falls back to the full list. The text goes to LIKE unchanged, so
			// "am%" matches AMOUNT and AMT, while "amount" matches only AMOUNT, in any case.
			if (!from.equals("") && !txtSearch.getText().equals("")) {
				sql = "SELECT RESULT_COLUMN_NAME " +
				"FROM si_metric_columns " +
				"WHERE METRIC_ID = " + metricId +
				" AND UPPER(RESULT_COLUMN_NAME) LIKE UPPER('" + SQLHelper.stringQuote(txtSearch.getText()) + "')";

				// For a rich-text column NOTES this branch adds "NOTES_htm", so the list shows
				// both NOTES and NOTES_htm.
				sql =  sql + " UNION " +
				"SELECT  RESULT_COLUMN_NAME || '" + "_htm" + "' " +
				"FROM si_metric_columns " +
		        "WHERE UPPER(RICH_TEXT)='Y' AND METRIC_ID = " + metricId +
				" AND UPPER(RESULT_COLUMN_NAME) LIKE UPPER('" + SQLHelper.stringQuote(txtSearch.getText()) + "')";

			} else {
				sql = "SELECT RESULT_COLUMN_NAME " +
				"FROM SI_METRIC_COLUMNS " +
				"WHERE METRIC_ID = " + metricId;

				sql =  sql + " UNION " +
				"SELECT RESULT_COLUMN_NAME || '" + "_htm" + "' " +
				"FROM si_metric_columns " +
		        "WHERE UPPER(RICH_TEXT)='Y' AND METRIC_ID = " + metricId;

			}

			// extra items added to the column list
			sql = sql + " UNION " +
				"SELECT '" + process_instance_id  + "' " +
				"FROM DUAL";


			sql = sql + " UNION " +
				"SELECT '" + action_initiator_infolet_id  + "' " +
				"FROM DUAL";


			sql = sql + " UNION " +
				"SELECT '" + infolet_id  + "' " +
				"FROM DUAL";
			// UNION drops duplicate rows and ORDER BY 1 sorts the merged list. The three extra
			// names appear whatever the search text.
			sql = sql + " ORDER BY 1";

			Logger.debug(CLASS_ID, "column list sql: " + sql, null);

			// The connection is still handed to returnConnection in finally, even when the
			// database is reported down.
			connect = getDefaultConnection(CLASS_ID, true);
			if (isDBDown()) {
				return aList;
			}
			stmt = connect.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {

				HashMap hm = new HashMap();
				hm.put(S_C_COLUMN_NAME, rs.getString(1));

				aList.add(hm);

			}

			Logger.debug(CLASS_ID, "column list sql FINISHED..........", null);

		} catch (Exception ex) {
			Logger.debug(CLASS_ID, "exception: " + ex, ex);
		} finally {
			returnConnection(connect);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return aList;
	}

	/**
	 * Reports true when the metric has at least one parameter whose PARAMETER_MODE is not 2 and
	 * whose incremental_key is not 'Y', a null key counting as 'N'. Any exception is logged and
	 * gives false. The caller owns the connection and closes it.
	 */
	static boolean isMetricHasParam(Connection connect, int metricId) {
		Statement stmt = null;
		ResultSet rs = null;

		boolean flag = false;

		String sql = "";

		try {

			sql = "SELECT PARAMETER_NAME " +
			" FROM SI_PARAMETERS WHERE METRIC_ID = " + metricId +
			" AND PARAMETER_MODE !=2 " +
			" AND NVL(incremental_key,'N') <> 'Y'";

			Logger.debug(CLASS_ID, " has param sql: " + sql, null);

			stmt = connect.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next()) {
				flag = true;
			}

		} catch (Exception ex) {
			Logger.debug(CLASS_ID, "exception: " + ex, ex);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return flag;
	}

	/**
	 * Only double-clicks on the list are acted on; they do the same as pressing the visible
	 * button, Next or Submit.
	 */
	public void mouseClicked(MouseEvent e) {
	    if (e.getSource() == lstColumnList) {
			if (e.getClickCount() == 2) {
				if (isFormContinue){
					processNext();
				}else{
					processSubmit();
				}
			}
	    }
	}

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void actionPerformed(ActionEvent evt) {
		Object obj = evt.getSource();

		if (obj == btnCancel) {
			// In input mode Cancel blanks both cells that Next and Submit fill (colNum - 2 and
			// colNum - 1) before closing. In attribute mode it closes without touching attrTable.
			if (!infoletName.equals("")){
				if (inputCategory.equals("normal_input")){
					inputTable.setValueAt("", rowNum, colNum - 1);
					inputTable.setValueAt("", rowNum, colNum - 2);
				}else if (inputCategory.equals("default_input")){
					defaultInputTable.setValueAt("", rowNum, colNum - 1);
					defaultInputTable.setValueAt("", rowNum, colNum - 2);
				}
			}
			disposeForm();

		} else if (obj == btnSubmit) {
			processSubmit();

		} else if (obj == btnNext) {
			processNext();

		} else if (obj == btnSearch) {
			processSearch();
		}
	}

	/**
	 * Re-runs the filtered query and replaces the whole list model, dropping any current
	 * selection.
	 */
	void processSearch() {
		ArrayList aList = getColumnList("search");

		Vector data = new Vector();
		for (int i = 0; i < aList.size(); i++) {
			data.addElement(((HashMap)aList.get(i)).get(S_C_COLUMN_NAME).toString());
		}

		lstColumnList.setListData(data);

	}

	/**
	 * Writes only the display cell (colNum - 2), then opens a new dialog in stored-column mode
	 * (isContinued false), so the user picks the stored column next. This dialog is disposed only
	 * after that call returns.
	 */
	public void processNext() {
		if (!validFields()) {return;}
		// select the first value when nothing is selected
		if (lstColumnList.getSelectedIndex() < 0) {
			lstColumnList.setSelectedIndex(0);
		}
		// For example, metric SALES and column AMOUNT give "SALES.AMOUNT". It goes to the table
		// that Submit writes for the same infolet and category.
		String selection = metricName + "." + lstColumnList.getSelectedValue().toString();
		if (infoletName.equals("")){
			attrTable.setValueAt(selection, rowNum, colNum - 2);
		}else if (inputCategory.equals("default_input")){
			defaultInputTable.setValueAt(selection, rowNum, colNum - 2);
		}else{
			inputTable.setValueAt(selection, rowNum, colNum - 2);
		}

		setCursorWait();
		new ColumnListSelection(d, data, attrTable, inputTable,defaultInputTable, securityTable, rowNum, colNum, metricName, metricId, false, infoletName, inputCategory).startForm();
		setCursorArrow();

		disposeForm();
	}

	/**
	 * Writes the stored cell (colNum - 1). In attribute mode it also fills column 1 of attrTable
	 * with the column's type name. In input mode it then handles the metric's parameters, and it
	 * disposes the dialog at the end.
	 */
	public void processSubmit() {
		if (!validFields()) {return;}
		// The early returns on a down database below restore the cursor and leave the dialog
		// open.
		setCursorWait();

		// select the first value when nothing is selected
		if (lstColumnList.getSelectedIndex() < 0) {
			lstColumnList.setSelectedIndex(0);
		}
		String selection = metricName + "." + lstColumnList.getSelectedValue().toString();

		if (infoletName.equals("")){
			attrTable.setValueAt(selection, rowNum, colNum - 1);

			Connection connect = null;
			try {

				connect = getDefaultConnection(CLASS_ID, false);
				if (isDBDown()) {
					setCursorArrow();
					return;
				}

				// Maps the selected column's type id to its lookup meaning. For example, id 3
				// becomes the key "3"; with no matching lookup, column 1 keeps its old value.
				HashMap hmColumnType = getColumnTypes(connect);
				int gId = SQLMisc.getColumnType(connect, SQLMisc.getMetricId(connect, metricName.toString(), getEnterpriseId(), getUserId()), lstColumnList.getSelectedValue().toString(), "RESULT_COLUMN_NAME");

				String columnType = "";
				if (hmColumnType.get(gId + "") != null) {
					columnType = hmColumnType.get(gId + "").toString();
					attrTable.setValueAt(columnType, rowNum, 1);
				}

			} catch (Exception ex) {
				Logger.debug(CLASS_ID, "exception: " + ex, ex);
			} finally {
				returnConnection(connect);
			}

		}else{
			// Only the normal-input path also blanks column 6 of inputTable.
			if (inputCategory.equals("normal_input")){
				inputTable.setValueAt(selection, rowNum, colNum - 1);
			    inputTable.setValueAt("", rowNum, 6);
			}else if (inputCategory.equals("default_input")){
				defaultInputTable.setValueAt(selection, rowNum, colNum - 1);
			}
		}

		String str = "metric";
		if (infoletName.equals("")){
			str = "action";
		}else{

			Connection connect = null;
			try{
				connect = getDefaultConnection(CLASS_ID, false);
				if (isDBDown()) {
					setCursorArrow();
					return;
				}

				// A connection from getDefaultConnection(CLASS_ID, false) is used both for the
				// lookup here and for the explicit commit or rollback further down.
				boolean flag=isMetricHasParam(connect, metricId);

				Logger.debug(CLASS_ID, "metric id: " + metricId, null);
				Logger.debug(CLASS_ID, "metric flag: " + flag, null);

				// With parameters, CommonParameters takes over and receives the same tables, row
				// and category. The metric id is looked up again by name rather than taken from
				// metricId.
				if (flag){
					String mId = "";
					mId = "" + SQLMisc.getMetricId(connect, metricName.toString(), getEnterpriseId(), getUserId());

					new CommonParameters(d, data, mId + "", "", str, attrTable, inputTable, defaultInputTable,securityTable, infoletName, rowNum, false, inputCategory, true).startForm();
				}else{
					//metric does not have any parameters
					//Let us check for the InputMetricId and InputMetricColSeq and update the metric_parameter_inputs table

					String update = "";

					// The update targets the infolet's metric, looked up by infoletName, and the
					// sequence in column 0 of attrTable at rowNum, not the metric whose column was
					// picked.
					String mName = infoletName;
					String mId = "" + SQLMisc.getMetricId(connect, mName, getEnterpriseId(), getUserId());
					String seq = attrTable.getValueAt(rowNum, 0).toString();

				   // Only normal_input and default_input choose which pair of INPUT_METRIC columns
				   // is reset to 0.
				   if ( inputCategory.equals("normal_input")){
					   update =  ("UPDATE SI_METRIC_PARAMETER_INPUTS SET INPUT_METRIC_ID = 0, INPUT_METRIC_COL_SEQ = 0 " +
						" WHERE METRIC_ID = ? AND COLUMN_SEQ = ?");
				   }else if ( inputCategory.equals("default_input")){
					   update =  ("UPDATE SI_METRIC_PARAMETER_INPUTS SET DEFAULT_INPUT_METRIC_ID = 0, DEFAULT_INPUT_METRIC_COL_SEQ = 0 " +
						" WHERE METRIC_ID = ? AND COLUMN_SEQ = ?");
				   }

					Logger.debug(CLASS_ID, "\nupdate str: " + update + "\n", null);

					boolean b = false;
					PreparedStatement pstmt = null;
					try {
						pstmt = connect.prepareStatement(update);
						pstmt.setString(1, mId);
						pstmt.setString(2, seq);
						pstmt.executeUpdate();
						b = true;
					} catch (SQLException sqle) {
						Logger.debug(CLASS_ID, "exception: " + sqle, sqle);
					} finally {
						SQLHelper.closeStatement(pstmt);
					}
					// The commit happens only when executeUpdate returned without SQLException;
					// otherwise the transaction is rolled back.
					if (b) {
						connect.commit();
					} else {
						connect.rollback();
					}

					//reset the input metric references in the cached column parameters as well
					if (data.get("COLUMN_PARAMETERS") != null) {
						ArrayList aList = (ArrayList)data.get("COLUMN_PARAMETERS");

						// The cached rows are matched by string comparison of METRIC_ID and
						// COLUMN_SEQ with the values used in the update, so the cache stays in
						// step with the database row. Every matching row is changed, not only the
						// first.
						for (int index = 0; index < aList.size(); index++) {
							HashMap hm = (HashMap)aList.get(index);
							String metricId_new = hm.get("METRIC_ID").toString();
							String seq_new = hm.get("COLUMN_SEQ").toString();

							Logger.debug(CLASS_ID, " orig hm....." + hm, null);

							if (metricId_new.equals(mId) && seq_new.equals(seq)){
								if ( inputCategory.equals("normal_input")){
									hm.put("INPUT_METRIC_ID", "0");
									hm.put("INPUT_METRIC_COL_SEQ", "0");
								}else if ( inputCategory.equals("default_input")){
									hm.put("DEFAULT_INPUT_METRIC_ID", "0");
									hm.put("DEFAULT_INPUT_METRIC_COL_SEQ", "0");
								}
								aList.set(index , hm);
							}

							Logger.debug(CLASS_ID, " new hm....." + hm, null);

						}
						data.put("COLUMN_PARAMETERS", aList);
					}


				}
			} catch (Exception ex) {
				Logger.debug(CLASS_ID, "exception: " + ex, ex);
			} finally {
				returnConnection(connect);
			}

		}

		setCursorArrow();
		disposeForm();
	}


	/**
	 * The only check is that the list has at least one entry; an empty list shows the
	 * no_column_available message and stops Next and Submit before anything is written.
	 */
	boolean validFields() {
		boolean flag = true;

		if (lstColumnList.getModel().getSize() == 0) {
			JOptionPane.showMessageDialog(w, getErrorMessage("no_column_available"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return flag;
	}

	//load properties here
	public void loadProcessFlowObjectProperties() {

		// These three assignments must come before getColumnList, whose query embeds their values
		// as extra list rows.
		process_instance_id = getErrorMessage("process_instance_id");
		action_initiator_infolet_id = getErrorMessage("action_initiator_infolet_id");
		infolet_id = getErrorMessage("infolet_id");
		ArrayList aList = getColumnList("");
		Vector data = new Vector();
		for (int i = 0; i < aList.size(); i++) {
			// Skips null rows and null names, so a null value from any UNION branch is left out of
			// the list.
			if (aList.get(i) != null ){
				if (((HashMap)aList.get(i)).get(S_C_COLUMN_NAME) != null){
					data.addElement(((HashMap)aList.get(i)).get(S_C_COLUMN_NAME).toString());
				}
			}
		}

		lstColumnList.setListData(data);
	}

	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {

	}

	/**
	 * Enter in the search box runs the same search as the Go button; other keys only edit the
	 * text.
	 */
	public void keyPressed(KeyEvent e)
	{
		if (e.getSource() == txtSearch)
		{
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
				processSearch();
			}
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e)
	{

	}

	/**
	 * Returns lookup code to meaning for COLUMN_TYPE entries, leaving out null codes and the code
	 * '0'. Both keys and values are strings. On any exception it logs and returns the entries read
	 * so far, possibly an empty map.
	 */
	static HashMap getColumnTypes(Connection connection)
	{
		Statement stmt = null;
		ResultSet rs = null;
		HashMap hmColumnTypes = new HashMap();
		try
		{
			String sql = "select lookup_code, meaning from si_lookups where lookup_type = 'COLUMN_TYPE' "
					+ " and lookup_code is not null and lookup_code != '0'  ORDER BY lookup_code";
			stmt = connection.createStatement();
			rs = stmt.executeQuery(sql);
			while(rs.next())
				hmColumnTypes.put(rs.getString(1), rs.getString(2));
		}
		catch(Exception ex)
		{
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return hmColumnTypes;
	}

}
