/*
 * Builds a modal dialog in which the user assembles a boolean condition from sub-conditions and
 * connector keywords, then writes the result into one cell of a JTable. The constructor creates
 * the dialog and calls initialize, which lays out the controls, registers this object as listener
 * and calls loadProcessFlowObjectProperties to split any existing condition with
 * parseSubConditions into list entries. actionPerformed appends parenthesized sub-conditions and
 * connectors to a read-only condition text, using needSubCond and needConnector to make them
 * alternate. Submit validates the text, may wrap it in parentheses, stores it at the given row and
 * column and disposes the dialog.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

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
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance serves one dialog: it listens to every button and to the list, and its three flags
 * are the state that the button handlers share.
 */
public class Createcondition extends WorkFlowDBAccess implements ActionListener, MouseListener, FocusListener, KeyListener, ListSelectionListener {

	static final String CLASS_ID = "Createcondition";

	JLabel lblPrompt1 = new JLabel("1. Select a sub condition from below. New sub condition can be created using \"New Sub Condition\" button.");
	JLabel lblPrompt2 = new JLabel(
			"2. Add a connector, and repeat step 1 to attach multiple sub conditions. Nested condition can be created using \"Nested Condition\" button.");
	JLabel lblPrompt3 = new JLabel("3. When finished, click submit to finalize your expression.");
	JLabel lblDefineCondition = new JLabel("Define Condition");
	JLabel lblSubConds = new JLabel("Sub Conditions");
	JLabel lblSelectedSubCond = new JLabel("Selected Sub Condition");
	JLabel lblConnector = new JLabel("Connector");
	JLabel lblCondition = new JLabel("Condition");

	JList lstSubConds = new JList();

	/**
	 * Sets the order shown in the connector combo box; parseSubConditions recognizes the same five
	 * keywords with its own character checks instead of reading this array.
	 */
	String[] connStrs = { "AND", "OR", "NOT", "OR NOT", "AND NOT" };
	JComboBox cmbConnectors = new JComboBox(connStrs);

	/**
	 * Both text areas are made read-only in initialize, so their text changes only through the
	 * list selection and the button handlers.
	 */
	JTextArea txtSubCond = new NoFocusJTextArea("", 2, 24);
	JTextArea txtCondition = new NoFocusJTextArea("", 4, 24);

	/**
	 * These plain buttons are replaced with AllowedCustomJButton instances in initialize, and
	 * listeners are attached only to the replacements.
	 */
	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");
	JButton btnStartOver = new JButton("");
	JButton btnAddSubCond = new JButton("");
	JButton btnAddConnector = new JButton("");
	JButton btnNewSubCond = new JButton("");
	JButton btnNestCond = new JButton("");

	ImageIcon cancelIcon;
	ImageIcon submitIcon;
	ImageIcon startOverIcon;
	ImageIcon addSubCondIcon;
	ImageIcon addConnectorIcon;
	ImageIcon newSubCondIcon;
	ImageIcon nestCondIcon;

	ImageIcon cancelFocusIcon;
	ImageIcon submitFocusIcon;
	ImageIcon startOverFocusIcon;
	ImageIcon addSubCondFocusIcon;
	ImageIcon addConnectorFocusIcon;
	ImageIcon newSubCondFocusIcon;
	ImageIcon nestCondFocusIcon;

	ImageIcon cancelPressedIcon;
	ImageIcon submitPressedIcon;
	ImageIcon startOverPressedIcon;
	ImageIcon addSubCondPressedIcon;
	ImageIcon addConnectorPressedIcon;
	ImageIcon newSubCondPressedIcon;
	ImageIcon nestCondPressedIcon;

	int MAX_CHAR_IN_LIST = 25;

	/**
	 * Holds the starting condition and the table cell at rowNo and colNo that processSubmit fills
	 * with the finished condition.
	 */
	String conditionStr = null;
	JTable table;
	int rowNo;
	int colNo;
	/**
	 * Passed on to Createsubcond when the New Sub Condition button is pressed.
	 */
	Vector allCols = null;

	/**
	 * Set when a connector is appended in this dialog and cleared by Start Over and Nested
	 * Condition; processSubmit wraps the whole condition in parentheses while it is set.
	 */
	boolean connectorAdded = false;
	/**
	 * The handlers always set these two to opposite values: needSubCond means the text is empty or
	 * ends with a connector, and needConnector means it ends with a sub-condition.
	 */
	boolean needSubCond = true;
	boolean needConnector = false;

	/*
	 * Constructors
	 */
	public Createcondition(JDialog pm, String conditionStr, JTable table, int rowNo, int colNo, Vector allCols) {
		this.conditionStr = conditionStr;
		this.table = table;
		this.rowNo = rowNo;
		this.colNo = colNo;
		this.allCols = allCols;

		// d and w come from the superclass and must both point at the new modal dialog before
		// initialize runs, because initialize adds a window listener to w and the New Sub
		// Condition handler passes d as the parent.
		d = new JDialog(pm, true);
		w = d;
		d.getContentPane().add(initialize());
		d.setTitle("ProcessFlow Designer -  Define Condition");
		d.pack();

		// The fixed size and position replace the size that pack computed.
		d.setSize(710, 490);
		d.setLocation(20, 20);
	}

	/**
	 * Builds the whole content panel; loading the existing condition is its last step, so the list
	 * selection listener is already attached when the first entry gets selected.
	 */
	JPanel initialize() {
		String imagePath = getImagePath();

		cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
		submitIcon = new ImageIcon(imagePath + "button_submit.gif");
		startOverIcon = new ImageIcon(imagePath + "button_startover.gif");
		addSubCondIcon = new ImageIcon(imagePath + "button_add.gif");
		addConnectorIcon = new ImageIcon(imagePath + "button_add.gif");
		newSubCondIcon = new ImageIcon(imagePath + "button_new_sub_cond.gif");
		nestCondIcon = new ImageIcon(imagePath + "button_nest_cond.gif");

		cancelFocusIcon = new ImageIcon(imagePath + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(imagePath + "button_submit_focus.gif");
		startOverFocusIcon = new ImageIcon(imagePath + "button_startover_focus.gif");
		addSubCondFocusIcon = new ImageIcon(imagePath + "button_add_focus.gif");
		addConnectorFocusIcon = new ImageIcon(imagePath + "button_add_focus.gif");
		newSubCondFocusIcon = new ImageIcon(imagePath + "button_new_sub_cond_focus.gif");
		nestCondFocusIcon = new ImageIcon(imagePath + "button_nest_cond_focus.gif");

		cancelPressedIcon = new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(imagePath + "button_submit_focus_pressed.gif");
		startOverPressedIcon = new ImageIcon(imagePath + "button_startover_focus_pressed.gif");
		addSubCondPressedIcon = new ImageIcon(imagePath + "button_add_focus_pressed.gif");
		addConnectorPressedIcon = new ImageIcon(imagePath + "button_add_focus_pressed.gif");
		newSubCondPressedIcon = new ImageIcon(imagePath + "button_new_sub_cond_focus_pressed.gif");
		nestCondPressedIcon = new ImageIcon(imagePath + "button_nest_cond_focus_pressed.gif");

		// The buttons made at field initialization are replaced here, so every listener
		// registration further down has to come after this point to reach the objects that
		// actionPerformed compares against.
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
		btnStartOver = new AllowedCustomJButton("", startOverFocusIcon, startOverIcon, startOverPressedIcon);
		btnAddSubCond = new AllowedCustomJButton("", addSubCondFocusIcon, addSubCondIcon, addSubCondPressedIcon);
		btnAddConnector = new AllowedCustomJButton("", addConnectorFocusIcon, addConnectorIcon, addConnectorPressedIcon);
		btnNewSubCond = new AllowedCustomJButton("", newSubCondFocusIcon, newSubCondIcon, newSubCondPressedIcon);
		btnNestCond = new AllowedCustomJButton("", nestCondFocusIcon, nestCondIcon, nestCondPressedIcon);

		// A zero-inset EmptyBorder leaves only the icon image visible on each button.
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnStartOver.setIcon(startOverIcon);
		btnStartOver.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnAddSubCond.setIcon(addSubCondIcon);
		btnAddSubCond.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnAddConnector.setIcon(addConnectorIcon);
		btnAddConnector.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnNewSubCond.setIcon(newSubCondIcon);
		btnNewSubCond.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnNestCond.setIcon(nestCondIcon);
		btnNestCond.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		lblPrompt1.setFont(Constant.labelFont);
		lblPrompt1.setForeground(Constant.labelColor);

		lblPrompt2.setFont(Constant.labelFont);
		lblPrompt2.setForeground(Constant.labelColor);

		lblPrompt3.setFont(Constant.labelFont);
		lblPrompt3.setForeground(Constant.labelColor);

		lblDefineCondition.setFont(Constant.labelFont);
		lblDefineCondition.setForeground(Constant.labelColor);

		lblSubConds.setFont(Constant.labelFont);
		lblSubConds.setForeground(Constant.labelColor);

		lblSelectedSubCond.setFont(Constant.labelFont);
		lblSelectedSubCond.setForeground(Constant.labelColor);

		lblConnector.setFont(Constant.labelFont);
		lblConnector.setForeground(Constant.labelColor);

		lblCondition.setFont(Constant.labelFont);
		lblCondition.setForeground(Constant.labelColor);

		// One GridBagConstraints object is reused for every cell, so fill, anchor and insets carry
		// over to later components unless reset, and moving a block can change the look of those
		// after it. y counts rows: title, prompt 1, list label, list with sub-condition panel, Add
		// button, prompt 2, condition label, connector panel with condition text and nest button,
		// prompt 3, button bar.
		int y = 0;
		JPanel panel1 = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		panel1.setLayout(gridBag);

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);

		gridBag.setConstraints(lblDefineCondition, gridBagConstraints);
		panel1.add(lblDefineCondition);

		y++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);

		gridBag.setConstraints(lblPrompt1, gridBagConstraints);
		panel1.add(lblPrompt1);

		y++;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;

		gridBag.setConstraints(lblSubConds, gridBagConstraints);
		panel1.add(lblSubConds);

		y++;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;

		// Single selection means the preview always reflects at most one entry.
		lstSubConds.setVisibleRowCount(6);
		lstSubConds.setFixedCellWidth(150);
		lstSubConds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane jScrollPane2 = new JScrollPane(lstSubConds);
		gridBag.setConstraints(jScrollPane2, gridBagConstraints);
		panel1.add(jScrollPane2);

		// The New Sub Condition button and the selected sub-condition preview sit to the right of
		// the list, spanning columns 1 and 2.
		JPanel panel2 = createNewSubCondPanel();

		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(0, 15, 0, 15);

		gridBag.setConstraints(panel2, gridBagConstraints);
		panel1.add(panel2);

		y++;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;

		gridBag.setConstraints(btnAddSubCond, gridBagConstraints);
		panel1.add(btnAddSubCond);

		y++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);

		gridBag.setConstraints(lblPrompt2, gridBagConstraints);
		panel1.add(lblPrompt2);

		y++;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);
		// Placed in column 1 so the label sits above the condition text area added in the next
		// row.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;

		gridBag.setConstraints(lblCondition, gridBagConstraints);
		panel1.add(lblCondition);

		y++;
		JPanel panel3 = createConnectorPanel();

		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);

		gridBag.setConstraints(panel3, gridBagConstraints);
		panel1.add(panel3);

		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;

		txtCondition.setLineWrap(true);
		txtCondition.setWrapStyleWord(true);
		JScrollPane condScrollPane = new JScrollPane(txtCondition);
		condScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		gridBag.setConstraints(condScrollPane, gridBagConstraints);
		panel1.add(condScrollPane);

		gridBagConstraints.insets = new Insets(0, 15, 0, 15);
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;
		gridBag.setConstraints(btnNestCond, gridBagConstraints);
		panel1.add(btnNestCond);

		y++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(15, 15, 0, 15);

		gridBag.setConstraints(lblPrompt3, gridBagConstraints);
		panel1.add(lblPrompt3);

		y++;
		// Submit, Start Over and Cancel get their own panel and layout so they share one cell of
		// the main grid, anchored east.
		JPanel panel4 = new JPanel();
		GridBagLayout gridBag1 = new GridBagLayout();
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

		panel4.setLayout(gridBag1);
		gridBagConstraints1.fill = GridBagConstraints.NONE;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridwidth = 1;

		gridBag1.setConstraints(btnSubmit, gridBagConstraints1);
		panel4.add(btnSubmit);

		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;

		gridBag1.setConstraints(btnStartOver, gridBagConstraints1);
		panel4.add(btnStartOver);

		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(0, 15, 0, 0);
		gridBagConstraints1.anchor = GridBagConstraints.WEST;

		gridBag1.setConstraints(btnCancel, gridBagConstraints1);
		panel4.add(btnCancel);

		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(15, 15, 15, 15);

		gridBag.setConstraints(panel4, gridBagConstraints);
		panel1.add(panel4);

		w.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			}
		});
		// Add action listeners
		btnSubmit.addActionListener(this);
		btnCancel.addActionListener(this);
		btnStartOver.addActionListener(this);
		btnAddSubCond.addActionListener(this);
		btnAddConnector.addActionListener(this);
		btnNewSubCond.addActionListener(this);
		btnNestCond.addActionListener(this);

		// Add focus listener
		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);
		btnStartOver.addFocusListener(this);
		btnAddSubCond.addFocusListener(this);
		btnAddConnector.addFocusListener(this);
		btnNewSubCond.addFocusListener(this);
		btnNestCond.addFocusListener(this);

		// Selection changes reach valueChanged through the list selection listener.
		lstSubConds.addMouseListener(this);
		lstSubConds.addListSelectionListener(this);

		// Read-only, so the condition grows only through the Add, connector and nest handlers that
		// keep the flags in step.
		txtCondition.setEditable(false);

		txtSubCond.setEditable(false);

		// Runs after all listeners are attached, so selecting the first loaded entry also fires
		// valueChanged.
		loadProcessFlowObjectProperties();
		return panel1;
	}

	/**
	 * Returns a one-column panel with the New Sub Condition button above the label and the
	 * wrapping preview of the chosen list entry.
	 */
	JPanel createNewSubCondPanel() {
		int y = 0;
		JPanel panel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		panel.setLayout(gridBag);

		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);

		gridBag.setConstraints(btnNewSubCond, gridBagConstraints);
		panel.add(btnNewSubCond);

		y++;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		gridBag.setConstraints(lblSelectedSubCond, gridBagConstraints);
		panel.add(lblSelectedSubCond);

		y++;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;

		txtSubCond.setLineWrap(true);
		txtSubCond.setWrapStyleWord(true);
		JScrollPane subScrollPane = new JScrollPane(txtSubCond);
		// Turning off horizontal scrolling lets the line wrap set above decide the width.
		subScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		gridBag.setConstraints(subScrollPane, gridBagConstraints);
		panel.add(subScrollPane);

		y++;
		return panel;
	}

	/**
	 * Returns a one-column panel holding the connector label, the connector combo box and the
	 * button that appends the chosen connector.
	 */
	JPanel createConnectorPanel() {
		int y = 0;
		JPanel panel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		panel.setLayout(gridBag);

		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBag.setConstraints(lblConnector, gridBagConstraints);
		panel.add(lblConnector);

		y++;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.ipadx = 0;
		gridBagConstraints.ipady = 0;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);

		gridBag.setConstraints(cmbConnectors, gridBagConstraints);
		panel.add(cmbConnectors);

		y++;
		gridBagConstraints.insets = new Insets(15, 0, 0, 0);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = y;
		gridBagConstraints.gridwidth = 1;

		gridBag.setConstraints(btnAddConnector, gridBagConstraints);
		panel.add(btnAddConnector);

		return panel;
	}

	// Event handling
	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {

	}

	// Mouse Event
	public void mouseClicked(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {

	}

	/**
	 * When the selection becomes empty, as after setListData replaces the entries, the first entry
	 * is selected instead; that call re-enters this method with a valid selection, and the preview
	 * then shows the selected entry's text.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == lstSubConds) {
			if (lstSubConds.getSelectedIndex() < 0) {
				lstSubConds.setSelectedIndex(0);
			}
			txtSubCond.setText(lstSubConds.getSelectedValue().toString());
		}
	}

	/**
	 * Dispatches on the pressed button; the condition text only ever grows at its end, each time
	 * by a space and then a connector or a parenthesized sub-condition.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object obj = ae.getSource();

		if (obj == btnCancel) {
			disposeForm();
		} else if (obj == btnSubmit) {
			processSubmit();
		} else if (obj == btnAddConnector) {
			// Allows a bare NOT only where a sub-condition is expected and the other four
			// connectors only after a sub-condition. On an empty condition, AND gives true !=
			// false, true, so the missing sub-condition error shows; NOT gives true != true,
			// false, so it is appended.
			String connectorStr = cmbConnectors.getSelectedItem().toString();
			if (needSubCond != connectorStr.equals("NOT")) {
				JOptionPane.showMessageDialog(w, getErrorMessage(needSubCond ? "missing_subcond" : "missing_connector"), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// After any connector a sub-condition must follow, so Submit and Nested Condition
			// refuse the text until one is added.
			needSubCond = true;
			needConnector = false;
			connectorAdded = true;
			String condStr = txtCondition.getText();
			txtCondition.setText(condStr + " " + cmbConnectors.getSelectedItem().toString());
			needSubCond = true;
			needConnector = false;
		} else if (obj == btnAddSubCond) {
			// Refused only when the text already ends with a sub-condition. The preview is trimmed
			// and wrapped, so adding x > 5 to " (a = 1) AND" gives " (a = 1) AND (x > 5)", whose
			// leading space processSubmit trims.
			if (needConnector) {
				JOptionPane.showMessageDialog(w, getErrorMessage("missing_connector"), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			String condStr = txtCondition.getText();
			String subCondStr = "(" + txtSubCond.getText().trim() + ")";
			txtCondition.setText(condStr + " " + subCondStr);

			needSubCond = false;
			needConnector = true;
		} else if (obj == btnNewSubCond) {
			(new Createsubcond(d, allCols, this)).startForm();
		} else if (obj == btnNestCond) {
			// Moves the current expression into the list as a new last entry, so it can later be
			// added as one parenthesized operand; refused when the text is blank or ends with a
			// connector.
			if (txtCondition.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(w, getErrorMessage("blank_rule_condition"), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (needSubCond) {
				JOptionPane.showMessageDialog(w, getErrorMessage("condition_ended_connector"), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The earlier selection, or 0 when there was none, is restored because setListData
			// clears the selection.
			int index = lstSubConds.getSelectedIndex();
			if (index < 0)
				index = 0;
			// The list's entries are fetched with InfoletUtil.getJListData, the untrimmed
			// condition text is appended, and the whole set is put back into the list.
			Vector listData = InfoletUtil.getJListData(lstSubConds);
			listData.addElement(txtCondition.getText());
			lstSubConds.setListData(listData);
			lstSubConds.setSelectedIndex(index);
			// The builder starts over expecting a sub-condition; only the list keeps the nested
			// expression.
			connectorAdded = false;
			txtCondition.setText("");
			needSubCond = true;
			needConnector = false;
		} else if (obj == btnStartOver) {
			// Clears only the condition being built; list entries, including nested conditions,
			// stay.
			connectorAdded = false;
			txtCondition.setText("");
			needSubCond = true;
			needConnector = false;
		}
	}

	/**
	 * With connectorAdded set, the trimmed text is wrapped once more, so (a = 1) AND (x > 5) is
	 * stored as ((a = 1) AND (x > 5)), while a lone (a = 1) is stored as is. Loading does not set
	 * connectorAdded, so a loaded condition submitted without a new connector keeps its form.
	 */
	public void processSubmit() {
		if (!validFields())
			return;

		String condStr = "";

		if (connectorAdded) {
			condStr = "(" + txtCondition.getText().trim() + ")";
		} else {
			condStr = txtCondition.getText().trim();
		}

		// JTable.setValueAt hands the value to the table's model before the dialog closes.
		table.setValueAt(condStr, rowNo, colNo);
		disposeForm();
	}

	/**
	 * The blank test uses the untrimmed text. Text ending in a connector, including a lone NOT,
	 * fails the second test because needSubCond is still set.
	 */
	boolean validFields() {
		if (txtCondition.getText().length() == 0) {
			JOptionPane.showMessageDialog(w, getErrorMessage("blank_rule_condition"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (needSubCond) {
			JOptionPane.showMessageDialog(w, getErrorMessage("condition_ended_connector"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Splits the incoming condition into leaf sub-conditions for the list and shows the full
	 * original text as the condition; when the parse yields nothing the text stays empty. Any
	 * exception from parsing, such as one from a null condition string, is logged and leaves the
	 * list empty.
	 */
	public void loadProcessFlowObjectProperties() {
		try {
			Vector subConds = parseSubConditions(this.conditionStr);
			if (subConds.size() > 0) {
				lstSubConds.setListData(subConds);
				lstSubConds.setSelectedIndex(0);
				txtSubCond.setText(lstSubConds.getSelectedValue().toString());
				txtCondition.setText(this.conditionStr);
			}
			// A non-blank loaded condition counts as ending with a sub-condition, so the next step
			// must be a connector.
			if (txtCondition.getText().trim().length() > 0) {
				needSubCond = false;
				needConnector = true;
			}

		} catch (Exception ex) {
			Logger.error(CLASS_ID, "exception: " + ex, ex);
		}

	}

	/**
	 * No component in this class registers this object as its key listener.
	 */
	public void keyPressed(KeyEvent ke) {
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	/**
	 * Works in two passes: the first cuts the string at each whole-word connector, the second
	 * strips parentheses from each piece and drops repeats. Nesting is flattened, so ((A) OR (B))
	 * AND (C) yields A, B and C.
	 */
	public static Vector parseSubConditions(String cond) {

		Vector subConds = new Vector();
		String[] connStrs = { "AND", "OR", "NOT", "OR NOT", "AND NOT" };

		int len = cond.length();
		// start marks where the current piece begins; charsToSkip is the length of the connector
		// found at i, or 0.
		int start = 0;
		int charsToSkip = 0;

		// Split the condition at each connector keyword
		for (int i = 0; i < cond.length(); i++) {
			char ch = cond.charAt(i);
			charsToSkip = 0;
			// Longer keywords are tested first so OR NOT and AND NOT are not cut as OR or AND plus
			// a separate NOT. Each bound keeps the character after the keyword inside the string
			// for isWholeWord, so a keyword ending the string never matches. Matching is
			// case-sensitive.
			if (i < len - 6 && cond.charAt(i) == 'O' && cond.charAt(i + 1) == 'R' && cond.charAt(i + 2) == ' ' && cond.charAt(i + 3) == 'N'
					&& cond.charAt(i + 4) == 'O' && cond.charAt(i + 5) == 'T' && isWholeWord(cond, i, 6))
				charsToSkip = 6;
			else if (i < len - 7 && cond.charAt(i) == 'A' && cond.charAt(i + 1) == 'N' && cond.charAt(i + 2) == 'D' && cond.charAt(i + 3) == ' '
					&& cond.charAt(i + 4) == 'N' && cond.charAt(i + 5) == 'O' && cond.charAt(i + 6) == 'T' && isWholeWord(cond, i, 7))
				charsToSkip = 7;
			else if (i < len - 3 && cond.charAt(i) == 'A' && cond.charAt(i + 1) == 'N' && cond.charAt(i + 2) == 'D' && isWholeWord(cond, i, 3))
				charsToSkip = 3;
			else if (i < len - 2 && cond.charAt(i) == 'O' && cond.charAt(i + 1) == 'R' && isWholeWord(cond, i, 2))
				charsToSkip = 2;
			else if (i < len - 3 && cond.charAt(i) == 'N' && cond.charAt(i + 1) == 'O' && cond.charAt(i + 2) == 'T' && isWholeWord(cond, i, 3))
				charsToSkip = 3;

			// A piece ends at a connector or, at the last character, at the string's end; blank
			// pieces are skipped. In ((A) OR (B)) AND (C), the cuts at OR and AND give ((A), (B))
			// and (C).
			if (charsToSkip > 0 || i == len - 1) {
				int end = i;
				if (i == len - 1)
					end = len;
				String subCond = cond.substring(start, end).trim();
				if (subCond.length() > 0)
					subConds.addElement(subCond);
				// The loop's increment then moves past the character right after the connector,
				// which isWholeWord required to be a non-word character, so it is never tested as
				// a keyword start.
				start = i + charsToSkip;
				i = start;
			}
		}
		String str;
		int s, e;
		int cnt = 0;

		// Strip leading '(' and trailing characters until the parentheses balance
		for (int ctr = 0; ctr < subConds.size(); ctr++) {
			str = subConds.elementAt(ctr).toString();
			while (str.indexOf('(') == 0) {
				str = str.substring(1, str.length());
			}
			s = 1;
			e = 0;
			cnt = 0;
			while (s != e) {
				// More than 200 removals for one piece abandon the whole parse: the error is
				// logged and an empty Vector returned, so the caller lists no sub-conditions.
				if (++cnt > 200) {
					Logger.error(CLASS_ID, "parse format error....", null);
					return new Vector();
				}
				str = str.substring(0, str.length() - 1);
				s = 0;
				e = 0;

				for (int i = 0; i < str.length(); i++) {
					char ch = str.charAt(i);
					if (ch == '(')
						s++;
					else if (ch == ')')
						e++;
				}
			}
			// A cleaned piece equal to any element already in the Vector is removed, and ctr steps
			// back so the element shifting into its slot is still processed; (A) OR (A) yields
			// just A.
			if (subConds.contains(str)) {
				subConds.removeElementAt(ctr);
				ctr--;
			} else {
				subConds.setElementAt(str, ctr);
			}
		}
		return subConds;
	}

	/**
	 * True when the n characters at i have the string start or a non-letter, non-digit,
	 * non-underscore character before them and such a character after them; callers must keep i +
	 * n below the length. AND in (a) AND (b) matches, but OR inside COLOR or ORDER does not.
	 */
	private static boolean isWholeWord(String cond, int i, int n) {
		return (i == 0 || !Character.isLetterOrDigit(cond.charAt(i - 1)) && cond.charAt(i - 1) != '_')
				&& !Character.isLetterOrDigit(cond.charAt(i + n)) && cond.charAt(i + n) != '_';
	}

}
