/*
 * Builds a Swing window for defining a rule: a name, a start/end date range, and a read-only
 * boolean expression. The expression is built by alternately appending a threshold picked from a
 * database-backed list and a connector. Two flags, thresholdFlag and connectorFlag, enforce that
 * alternation. The threshold list is read from the database, disabled entries are marked with a
 * leading '*', and names already used in the expression are filtered out. Submit validates the
 * fields, writes them into the caller's data map and fires a data-valid notification; Cancel and
 * closing the window fire it with false. Create and edit buttons open Createrule frames, and a
 * valid create result reloads the list.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Serves as its own listener for the buttons, the search field's keys, mouse motion over the
 * threshold list, and property changes from the Createrule frame it opens.
 */
public class DefineCondition extends WorkFlowDBAccess implements ActionListener, PropertyChangeListener,
		FocusListener, KeyListener, MouseMotionListener {

	/**
	 * The map passed by the caller is kept as-is, so the puts made on submit are visible to
	 * whoever holds the same map.
	 */
	HashMap data;

	/**
	 * Keys into data. Submit writes the same date string under both the *_DATE and *_DATE_TIME
	 * keys, but loading reads only the *_DATE_TIME keys.
	 */
	final String C_RULE_NAME = "ALERT_NAME";
	final String C_EXPRESSION = "ALERTING_CONDITION";
	final String C_START_DATE = "START_DATE";
	final String C_END_DATE = "END_DATE";
	final String C_START_DATE_TIME = "START_DATE_TIME";
	final String C_END_DATE_TIME = "END_DATE_TIME";

	static final String CLASS_ID = "DefineCondition";

	/**
	 * Each connector's last word is AND, OR or NOT, which is what validFields checks to reject an
	 * expression that ends on a connector.
	 */
	String[] strConnector = { "AND", "OR", "AND NOT", "OR NOT" };

	/**
	 * Backing vector for lstThreshold. It is replaced on each reload and handed to setListData,
	 * and Add Threshold removes entries from it directly before refreshing the list.
	 */
	Vector strThresholds = new Vector();

	/**
	 * Submit, cancel, start-over and both add buttons are replaced in initialize. btnEditThreshold
	 * is not placed on the panel; it only serves as the event source for a double-click on the
	 * list.
	 */
	JButton btnCreateThreshold = new NoFocusJButton("");
	JButton btnStartOver = new JButton("");
	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");
	JButton btnSearch = new NoFocusJButton("");
	JButton btnAddThreshold = new JButton("");
	JButton btnAddConnector = new JButton("");
	JButton btnEditThreshold = new JButton("");

	JLabel lblRuleName = new JLabel("Rule Name*"); //Rule Name
	JLabel lblSearch = new JLabel("Search for Threshold");
	JLabel lblThreshold = new JLabel("Threshold");
	JLabel lblConnector = new JLabel("Connector");
	JLabel lblExpression = new JLabel("Expression");

	JTextField txtRuleName = new JTextField(new MaxLengthDocument(100), "", 15); //JTextField w/max size of 100 chars
	JTextField txtSearch = new JTextField(7);
	JTextArea txtExpression = new JTextArea("", 5, 10);

	JList lstThreshold = new JList(strThresholds);
	JList lstConnector = new JList(strConnector);

	ImageIcon cancelIcon;
	ImageIcon submitIcon;
	ImageIcon startOverIcon;
	ImageIcon addThresholdIcon;
	ImageIcon addConnectorIcon;
	ImageIcon goIcon;
	ImageIcon createThresholdIcon;
	ImageIcon editThresholdIcon;

	ImageIcon submitFocusIcon;
	ImageIcon cancelFocusIcon;
	ImageIcon startOverFocusIcon;
	ImageIcon addThresholdFocusIcon;
	ImageIcon addConnectorFocusIcon;

	ImageIcon cancelPressedIcon;
	ImageIcon submitPressedIcon;
	ImageIcon startOverPressedIcon;
	ImageIcon addThresholdPressedIcon;
	ImageIcon addConnectorPressedIcon;

	/**
	 * Maps a threshold name without its '*' to its id as a string. getThresholdList adds to it and
	 * nothing removes from it, so it keeps names from earlier loads and searches. The edit action
	 * reads it.
	 */
	HashMap thresIdLookup = new HashMap();

	/**
	 * thresholdFlag is true when the expression last received a threshold, so a connector must
	 * come next. connectorFlag is true after a connector or on an empty expression, so a threshold
	 * must come next. Start Over clears both.
	 */
	boolean thresholdFlag = false;
	boolean connectorFlag = false;

	/**
	 * Holds the frame most recently opened by the create or edit action. propertyChange passes
	 * whatever it holds at that moment to finishDefineCondition, which disposes it.
	 */
	protected WorkFlowDBAccess createThreshold = null;
	protected WorkFlowDBAccess editThreshold;

	StartEndDatePanel datePanelClass;

	/**
	 * f and w must be set before initialize runs, because initialize hands f to StartEndDatePanel
	 * and adds a window listener to w. With name "R1" and id 7, the title ends "- R1 (7)". setSize
	 * after pack overrides the packed size.
	 */
	public DefineCondition(HashMap data) {

		this.data = data;

		f = new JFrame();
		w = f;

		f.setIconImage(new ImageIcon(getImagePath() + "logo_32x32.gif").getImage());
		f.getContentPane().add(initialize());

		if (this.data.get(C_RULE_NAME) != null) {
			f.setTitle("ProcessFlow Designer -  Define Standard Rule" + " - " + this.data.get(C_RULE_NAME).toString());
			if (this.data.get("ALERT_ID") != null) {

				f.setTitle(f.getTitle() + " (" + this.data.get("ALERT_ID").toString() + ")");

			}
		} else
			f.setTitle("ProcessFlow Designer -  Define Standard Rule");

		f.pack();
		f.setSize(450, 530);
		f.setLocation(100, 120);
		f.show();

	}

	/**
	 * Loads the icons, then lays out the grid. The rows, in order, are rule label, name field,
	 * search label, search row, list labels, the two lists, add buttons, date panel, expression
	 * label, expression area and button bar. It then registers listeners, prefills from data and
	 * selects the first threshold. It adds listeners to w, so it is meant to run once per frame.
	 */
	JPanel initialize() {

		String path = getImagePath();

		cancelIcon = new ImageIcon(path + "button_cancel.gif");
		submitIcon = new ImageIcon(path + "button_submit.gif");
		startOverIcon = new ImageIcon(path + "button_startover.gif");
		addThresholdIcon = new ImageIcon(path + "button_add.gif");
		addConnectorIcon = new ImageIcon(path + "button_add.gif");
		goIcon = new ImageIcon(path + "button_go.gif");
		createThresholdIcon = new ImageIcon(path + "button_create_threshold.gif");

		cancelFocusIcon = new ImageIcon(path + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(path + "button_submit_focus.gif");
		startOverFocusIcon = new ImageIcon(path + "button_startover_focus.gif");
		addThresholdFocusIcon = new ImageIcon(path + "button_add_focus.gif");
		addConnectorFocusIcon = new ImageIcon(path + "button_add_focus.gif");

		cancelPressedIcon = new ImageIcon(path + "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(path + "button_submit_focus_pressed.gif");
		startOverPressedIcon = new ImageIcon(path + "button_startover_focus_pressed.gif");
		addThresholdPressedIcon = new ImageIcon(path + "button_add_focus_pressed.gif");
		addThresholdPressedIcon = new ImageIcon(path + "button_add_focus_pressed.gif");

		editThresholdIcon = new ImageIcon(path + "button_edit_threshold_small.gif");

		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
		btnStartOver = new AllowedCustomJButton("", startOverFocusIcon, startOverIcon, startOverPressedIcon);
		btnAddThreshold = new AllowedCustomJButton("", addThresholdFocusIcon, addThresholdIcon, addThresholdPressedIcon);
		btnAddConnector = new AllowedCustomJButton("", addConnectorFocusIcon, addConnectorIcon, addThresholdPressedIcon);

		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnStartOver.setIcon(startOverIcon);
		btnStartOver.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnAddThreshold.setIcon(addThresholdIcon);
		btnAddThreshold.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnAddConnector.setIcon(addConnectorIcon);
		btnAddConnector.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSearch.setIcon(goIcon);
		btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnCreateThreshold.setIcon(createThresholdIcon);
		btnCreateThreshold.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnEditThreshold.setIcon(editThresholdIcon);
		btnEditThreshold.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		lblRuleName.setFont(Constant.labelFont);
		lblSearch.setFont(Constant.labelFont);
		lblThreshold.setFont(Constant.labelFont);
		lblConnector.setFont(Constant.labelFont);
		lblExpression.setFont(Constant.labelFont);

		lblRuleName.setForeground(Constant.labelColor);
		lblSearch.setForeground(Constant.labelColor);
		lblThreshold.setForeground(Constant.labelColor);
		lblConnector.setForeground(Constant.labelColor);
		lblExpression.setForeground(Constant.labelColor);

		// rowNum is the gridy of the row being filled, and each increment starts the next row.
		int rowNum = 0;

		JPanel centerPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		centerPanel.setLayout(layout);

		// The one GridBagConstraints object is reused for every component, so any field set for
		// one component carries over to the next. That is why each section resets insets, fill,
		// anchor and ipad explicitly.
		c.fill = GridBagConstraints.HORIZONTAL;

		//Rule Name
		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 1;
		layout.setConstraints(lblRuleName, c);
		centerPanel.add(lblRuleName);

		rowNum++;

		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 2;
		layout.setConstraints(txtRuleName, c);
		centerPanel.add(txtRuleName);

		rowNum++;

		c.insets = new Insets(20, 0, 0, 0);
		c.gridx = 0;
		c.gridy = rowNum;
		layout.setConstraints(lblSearch, c);
		centerPanel.add(lblSearch);

		rowNum++;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);

		// When needLessPad is true, the internal padding is halved, 40x3 instead of 80x5. The list
		// and expression sections below follow the same halving.
		if (UtilsWF.needLessPad()) {

			c.ipadx = 40;
			c.ipady = 3;
		} else {

			c.ipadx = 80;
			c.ipady = 5;
		}

		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 1;
		layout.setConstraints(txtSearch, c);
		centerPanel.add(txtSearch);

		c.insets = new Insets(0, 15, 0, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;

		c.ipadx = 0;
		c.ipady = 0;

		c.gridx = 1;
		c.gridy = rowNum;
		layout.setConstraints(btnSearch, c);
		centerPanel.add(btnSearch);

		c.insets = new Insets(0, 0, 0, 0);

		// Column 2 is left out here. In the list row it holds an empty spacer label that separates
		// the threshold list from the connector list.
		c.gridx = 3;
		c.gridy = rowNum;
		c.gridwidth = 2;
		layout.setConstraints(btnCreateThreshold, c);
		centerPanel.add(btnCreateThreshold);

		rowNum++;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(20, 0, 0, 20);

		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 2;
		layout.setConstraints(lblThreshold, c);
		centerPanel.add(lblThreshold);

		c.gridx = 3;
		c.gridy = rowNum;
		c.gridwidth = 1;
		c.insets = new Insets(20, 0, 0, 20);
		layout.setConstraints(lblConnector, c);
		centerPanel.add(lblConnector);

		rowNum++;

		// a double click on a threshold opens it for editing
		lstThreshold.addMouseListener(new MouseAdapter() {

			// Builds a synthetic event whose source is btnEditThreshold, so the edit branch of
			// actionPerformed runs as if that button had been pressed.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					ActionEvent ee = new ActionEvent(btnEditThreshold, ActionEvent.ACTION_PERFORMED, btnEditThreshold.getActionCommand());
					actionPerformed(ee);
				}
			}
		});

		c.insets = new Insets(0, 0, 0, 20);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 2;

		if (UtilsWF.needLessPad()) {
			c.ipadx = 120;
			c.ipady = 40;
		} else {

			c.ipadx = 240;
			c.ipady = 80;
		}

		lstThreshold.setMaximumSize(new Dimension(150, 80));
		lstThreshold.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane thresholdSP = new JScrollPane(lstThreshold);
		thresholdSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		thresholdSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		layout.setConstraints(thresholdSP, c);
		centerPanel.add(thresholdSP);

		c.gridx = 2;
		c.gridy = rowNum;
		c.gridwidth = 1;
		c.ipadx = 0;
		c.ipady = 0;
		// Occupies column 2 so the connector list in column 3 keeps its distance from the
		// threshold list.
		JLabel emptyLabel = new JLabel();
		layout.setConstraints(emptyLabel, c);
		centerPanel.add(emptyLabel);

		c.gridx = 3;
		c.gridy = rowNum;
		c.insets = new Insets(0, 0, 0, 20);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.ipadx = 0;
		c.ipady = 0;
		lstConnector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting AND lets Add Connector work before the user clicks the list.
		lstConnector.setSelectedIndex(0);
		layout.setConstraints(lstConnector, c);
		centerPanel.add(lstConnector);

		rowNum++;

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 0, 0, 0);
		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 2;
		layout.setConstraints(btnAddThreshold, c);
		centerPanel.add(btnAddThreshold);

		c.gridx = 3;
		c.gridy = rowNum;
		c.gridwidth = 1;
		layout.setConstraints(btnAddConnector, c);
		centerPanel.add(btnAddConnector);

		rowNum++;

		c.insets = new Insets(10, 0, 0, 0);
		datePanelClass = new StartEndDatePanel(f, "", ""); //Get Start and End Date

		JPanel dateBoxPanel = datePanelClass.getPanel();

		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 8;
		layout.setConstraints(dateBoxPanel, c);
		centerPanel.add(dateBoxPanel);

		rowNum++;

		c.insets = new Insets(20, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 5;
		layout.setConstraints(lblExpression, c);
		centerPanel.add(lblExpression);

		rowNum++;

		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.BOTH;

		c.gridx = 0;
		c.gridy = rowNum;
		c.gridwidth = 8;
		if (UtilsWF.needLessPad()) {
			c.ipadx = 150;
			c.ipady = 20;
		} else {

			c.ipadx = 300;
			c.ipady = 40;

		}
		// The user cannot type into the expression. Only the add buttons and Start Over change it,
		// which keeps the flags consistent with its text.
		txtExpression.setEditable(false);
		txtExpression.setLineWrap(true);
		txtExpression.setWrapStyleWord(true);

		JScrollPane expressionSP = new JScrollPane(txtExpression);
		expressionSP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		expressionSP.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		layout.setConstraints(expressionSP, c);
		centerPanel.add(expressionSP);

		rowNum++;

		JPanel southPanel = new JPanel();
		GridBagLayout southLayout = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();

		southPanel.setLayout(southLayout);

		c2.gridx = 0;
		c2.gridy = 0;

		southLayout.setConstraints(btnSubmit, c2);

		southPanel.add(btnSubmit);

		c2.gridx = 1;
		c2.gridy = 0;
		c2.insets = new Insets(0, 15, 0, 0);

		southLayout.setConstraints(btnStartOver, c2);

		southPanel.add(btnStartOver);

		c2.gridx = 2;
		c2.gridy = 0;
		c2.insets = new Insets(0, 15, 0, 0);

		southLayout.setConstraints(btnCancel, c2);

		southPanel.add(btnCancel);

		// Reuses c for the final row, spanning all eight columns and anchored to the right edge.
		c.insets = new Insets(15, 0, 0, 0);
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;

		c.ipadx = 0;
		c.ipady = 0;
		c.gridy = rowNum;
		c.gridwidth = 8;

		layout.setConstraints(southPanel, c);
		centerPanel.add(southPanel);

		// Closing the window reports the same invalid result as the Cancel button.
		w.addWindowListener(new WindowAdapter()

		{
			public void windowClosing(WindowEvent e) {
				firePropertyChangeDataValid(false);
			}
		});

		btnAddThreshold.addActionListener(this);
		btnAddConnector.addActionListener(this);
		btnSubmit.addActionListener(this);
		btnStartOver.addActionListener(this);
		btnCancel.addActionListener(this);
		btnSearch.addActionListener(this);
		btnCreateThreshold.addActionListener(this);

		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);
		btnStartOver.addFocusListener(this);
		btnAddThreshold.addFocusListener(this);
		btnAddConnector.addFocusListener(this);

		lstThreshold.addMouseMotionListener(this);

		txtSearch.addKeyListener(this);

		// Runs only after every widget and datePanelClass exist, because it writes into the name
		// field, the expression and the date panel.
		loadProcessFlowObjectProperties();

		if (lstThreshold.getModel().getSize() > 0) {

			lstThreshold.setSelectedIndex(0);
		}

		return centerPanel;
	}

	public void focusGained(FocusEvent e) {

	}

	public void focusLost(FocusEvent e) {

	}

	/**
	 * Dispatches on the identity of the event source, including the synthetic double-click event
	 * built in initialize.
	 */
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source == btnCancel) {
			firePropertyChangeDataValid(false);
		} else if (source == btnStartOver) {
			// Start Over clears only the expression and the flags. It reloads the full list,
			// ignoring the search text, while the rule name and dates stay as they are.
			txtExpression.setText("");
			thresholdFlag = false;
			connectorFlag = false;
			strThresholds = getThresholdList("");
			lstThreshold.setListData(strThresholds);

		} else if (source == btnSubmit) {

			if (!validFields())

				return;

			// The connection is fetched only to test isDBDown. When the database is down, nothing
			// is written and no notification is fired. An exception while connecting is only
			// logged, and the submission continues.
			setCursorWait();

			Connection con = null;
			try {
				con = getDefaultConnection(CLASS_ID, true);

				if (isDBDown()) {
					setCursorArrow();
					return;
				}

			} catch (Exception exp) {
				Logger.debug(CLASS_ID, "exception: " + exp, exp);
			} finally {
				returnConnection(con);
			}

			// Start and end each go into two keys with the same value, so later loads via the
			// *_DATE_TIME keys find it.
			data.put(C_RULE_NAME, txtRuleName.getText());
			data.put(C_EXPRESSION, txtExpression.getText());
			data.put(C_START_DATE, datePanelClass.getStartDateStr());
			data.put(C_START_DATE_TIME, datePanelClass.getStartDateStr());
			data.put(C_END_DATE, datePanelClass.getEndDateStr());
			data.put(C_END_DATE_TIME, datePanelClass.getEndDateStr());

			firePropertyChangeDataValid(true);

			setCursorArrow();

		} else if (source == btnAddThreshold) {

			// Two thresholds in a row are refused. With no selection, the first row is selected;
			// getSelectedValue is still null only when the list is empty.
			if (thresholdFlag) {

				JOptionPane.showMessageDialog(w, getErrorMessage("missing_connector"), "Error", JOptionPane.ERROR_MESSAGE);

				return;
			}

			if (lstThreshold.getSelectedIndex() < 0) {
				lstThreshold.setSelectedIndex(0);
			}

			if (lstThreshold.getSelectedValue() == null) {
				return;
			}

			//strip the first star char, if present
			String thresVal = lstThreshold.getSelectedValue().toString();
			if (thresVal.charAt(0) == '*') {
				thresVal = thresVal.substring(1, thresVal.length());
			}

			// A disabled entry "*CPU High" is appended as " (CPU High) ", wrapped in parentheses
			// with surrounding spaces.
			txtExpression.setText(txtExpression.getText() + " (" + thresVal + ") ");

			connectorFlag = false;
			thresholdFlag = true;

			try {
				// Removing the entry stops the same threshold from being added twice. The selected
				// index matches the vector because the list data was set from this same vector.
				strThresholds.remove(lstThreshold.getSelectedIndex());
			} catch (ArrayIndexOutOfBoundsException ex) {
				Logger.error(CLASS_ID, "Error while removing threshold ", ex);
			}
			lstThreshold.setListData(strThresholds);

		} else if (source == btnAddConnector) {

			// An empty expression forces connectorFlag on, so a connector can never come first. A
			// connector appended after "(A)" leaves the text as " (A)  AND".
			if (txtExpression.getText().trim().equals("")) {
				connectorFlag = true;
			}

			if (connectorFlag) {
				JOptionPane.showMessageDialog(w, getErrorMessage("missing_threshold"), "Error", JOptionPane.ERROR_MESSAGE);

				return;
			}

			if (lstConnector.getSelectedIndex() < 0) {
				lstConnector.setSelectedIndex(0);

			}

			txtExpression.setText(txtExpression.getText() + " " + lstConnector.getSelectedValue());

			thresholdFlag = false;
			connectorFlag = true;

		} else if (source == btnSearch) {
			processSearch();

		} else if (source == btnCreateThreshold) {
			// Registers this window as listener on the new frame, so its
			// "ObjectModifiedByUserChangedProperty" event reaches propertyChange and can trigger a
			// reload.
			setCursorWait();

			createThreshold = new Createrule(f);
			//listen for create rule frame
			createThreshold.addPropertyChangeListener(this);
			createThreshold.startForm();

			setCursorArrow();
		} else if (source == btnEditThreshold) {

			// The id is found by the displayed name with its '*' stripped. If the name is not in
			// thresIdLookup or its value does not parse, the exception is swallowed and Createrule
			// is opened with id 0.
			setCursorWait();

			if (lstThreshold.getModel().getSize() > 0) {

				if (lstThreshold.getSelectedIndex() < 0) {
					lstThreshold.setSelectedIndex(0);
				}

				String thresholdValue = removeFirstStartChar((String) lstThreshold.getSelectedValue());

				Logger.debug(CLASS_ID,("selected threshold value="+ thresholdValue),null);

				int threshId = 0;

				//get the threshold id
				try {
					threshId = Integer.parseInt((String) thresIdLookup.get(thresholdValue));
					Logger.debug(CLASS_ID,("selected Threshold id="+ threshId),null);

				} catch (Exception e1) {

				}

				createThreshold = new Createrule(f, threshId);
				createThreshold.startForm();
			}
			setCursorArrow();
		}
	}

	/**
	 * Runs the filtered query, drops thresholds already named in the expression and selects the
	 * first remaining row. The search text goes into a SQL LIKE unchanged, so "cpu%" matches names
	 * starting with CPU in any case, and text without a wildcard matches only the whole name.
	 */
	void processSearch() {

		strThresholds = getThresholdList("search");
		excludeTresholdsInExp(strThresholds, txtExpression.getText());
		lstThreshold.setListData(strThresholds);

		if (lstThreshold.getModel().getSize() > 0) {
			lstThreshold.setSelectedIndex(0);
		}
	}

	/**
	 * Reacts only to "ObjectModifiedByUserChangedProperty", whose new value must be a Boolean
	 * saying whether the threshold frame finished with valid data.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		String prop = evt.getPropertyName();

		Object source = createThreshold;

		if (prop == "ObjectModifiedByUserChangedProperty")

		{
			boolean dataValid = ((Boolean) evt.getNewValue()).booleanValue();
			Logger.debug(CLASS_ID,"caught the change event...isDataValid..." + dataValid,null);

			finishDefineCondition(dataValid, createThreshold);

		}

	}

	/**
	 * When the data is valid, the full threshold list is reloaded with an empty flag, so the
	 * search text is ignored. The source frame is disposed in either case.
	 */
	public void finishDefineCondition(boolean dataValid, WorkFlowDBAccess source) {

		Logger.debug(CLASS_ID,"starting finishDefineCondition...hm...",null);

		if (dataValid) {

			Logger.debug(CLASS_ID,"is validate: "+  String.valueOf(dataValid),null);

			strThresholds = getThresholdList("");
			lstThreshold.setListData(strThresholds);
		}
		source.disposeForm();

	}

	/**
	 * The checks run in order: rule name, expression, last token, dates. Only the first failure is
	 * reported. "(A) AND NOT" ends in NOT and "(A) OR" ends in OR, so both are rejected. The date
	 * check shows no message of its own here.
	 */
	public boolean validFields() {
		if (txtRuleName.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(w, getErrorMessage("rule_name_empty"), "Error", JOptionPane.ERROR_MESSAGE);

			return false;
		}

		if (txtExpression.getText().trim().equals("")) {
			JOptionPane.showMessageDialog(w, getErrorMessage("expression_empty"), "Error", JOptionPane.ERROR_MESSAGE);

			return false;
		}

		// Keeps only the last whitespace-separated token. The expression was already checked to be
		// non-blank, so at least one token exists.
		StringTokenizer st = new StringTokenizer(txtExpression.getText().trim());

		String token = "";

		while (st.hasMoreTokens()) {
			token = st.nextToken();
		}

		if (token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("OR") || token.equalsIgnoreCase("NOT")) {

			JOptionPane.showMessageDialog(w, getErrorMessage("expression_ended_connector"), "Error", JOptionPane.ERROR_MESSAGE);

			return false;
		}

		if (!datePanelClass.isValidDateInput()) {

			return false;
		}

		return true;
	}

	public JButton getSubmitButton() {
		return btnSubmit;
	}

	public JButton getCancelButton() {
		return btnCancel;
	}

	/**
	 * Returns the same map that was passed in, including any values written on submit.
	 */
	public HashMap getProperties() {
		return data;
	}

	/**
	 * Prefills the name, expression and dates from data, then loads the threshold list filtered
	 * against the expression. If the database is down, the return inside the try leaves the whole
	 * method, so the threshold list is not loaded at all. With data null, only the list is loaded.
	 */
	public void loadProcessFlowObjectProperties() {

		String ruleName;

		if (data != null) {
			Logger.debug(CLASS_ID,"DefineCondition load property: " + data,null);
			Connection con = null;
			try {
				con = getDefaultConnection(CLASS_ID, true);
				if (isDBDown())
					return;

				if (data.get(C_RULE_NAME) != null) {
					ruleName = data.get(C_RULE_NAME).toString();

					txtRuleName.setText(ruleName);

					// A positive id means the rule already exists for this enterprise, so its name
					// is locked against editing.
					int ruleId = SQLMisc.getRuleId(con, ruleName, getEnterpriseId());

					if (ruleId > 0) {
						txtRuleName.setEditable(false);
						txtRuleName.setBorder(new EtchedBorder(EtchedBorder.LOWERED));

					}
				}

				if (data.get(C_EXPRESSION) != null) {
					ruleName = data.get(C_EXPRESSION).toString();

					txtExpression.setText(ruleName);
					StringTokenizer st = new StringTokenizer(ruleName);

					String token = "";

					while (st.hasMoreTokens()) {
						token = st.nextToken();
					}

					// Sets the flags from the stored expression's last token, so editing resumes
					// with the right next step. For example, "(A) AND" sets connectorFlag and
					// "(A)" sets thresholdFlag.
					if (token.equalsIgnoreCase("AND") || token.equalsIgnoreCase("OR") || token.equalsIgnoreCase("NOT")) {

						connectorFlag = true;
					} else {
						thresholdFlag = true;
					}

				}

				// Missing date keys become empty strings. Both are set before the panel's own load
				// call, which reads them.
				String startDateStr = "";

				String endDateStr = "";

				if (data.get(C_START_DATE_TIME) != null) {
					startDateStr = data.get(C_START_DATE_TIME).toString();
				}

				if (data.get(C_END_DATE_TIME) != null) {
					endDateStr = data.get(C_END_DATE_TIME).toString();
				}

				Logger.debug(CLASS_ID,"Definecondition: load startDateSTr  111: " + startDateStr,null);
				Logger.debug(CLASS_ID,"Definecondition: load endDateSTr 111: " + endDateStr,null);

				datePanelClass.setStartDateStr(startDateStr);
				datePanelClass.setEndDateStr(endDateStr);
				datePanelClass.loadProcessFlowObjectProperties();

			} catch (Exception ex) {
				Logger.debug(CLASS_ID, "exception: " + ex, ex);
			} finally {
				returnConnection(con);
			}

		}

		strThresholds = getThresholdList("");
		excludeTresholdsInExp(strThresholds, txtExpression.getText());
		lstThreshold.setListData(strThresholds);

	}

	/**
	 * A non-empty flag together with non-empty search text selects the filtered query; otherwise
	 * every threshold of the enterprise is listed, ordered by name. It returns an empty vector
	 * when the database is down. After an exception it returns whatever rows were already read.
	 */
	public Vector getThresholdList(String flag) {
		Connection con = null;
		Statement st = null;
		ResultSet rs = null;
		Vector vec = new Vector();
		try {
			String sql = "";

			if (!flag.equals("") && !txtSearch.getText().equals("")) {
				// The search text is passed through SQLHelper.stringQuote before it is embedded in
				// the quoted literal.
				sql = "SELECT THRESHOLD_NAME, THRESHOLD_ID, DISABLED_FLAG FROM SI_EMS_THRESHOLDS_V "+ "WHERE ENTERPRISE_ID = " + getEnterpriseId()+ " AND UPPER(THRESHOLD_NAME) LIKE UPPER('"	+ SQLHelper.stringQuote(txtSearch.getText())+ "')" + " order by THRESHOLD_NAME";

			} else {
				sql = "SELECT THRESHOLD_NAME, THRESHOLD_ID, DISABLED_FLAG FROM SI_EMS_THRESHOLDS_V "+ "WHERE ENTERPRISE_ID = " + getEnterpriseId()+ " order by THRESHOLD_NAME";

			}
			Logger.debug(CLASS_ID,"sql str: " + sql,null);
			con = getDefaultConnection(CLASS_ID, true);
			if (isDBDown())
				return vec;

			st = con.createStatement();

			rs = st.executeQuery(sql);

			while (rs.next()) {

				String thresVal = rs.getString(1);

				//check if the threshold is disabled
				String thresDis = rs.getString(3);

				// A DISABLED_FLAG of "Y" in any case marks the name with a leading '*' for
				// display. A null flag leaves the name as it is.
				if (thresDis != null) {
					if (thresDis.equalsIgnoreCase("Y")) {

						thresVal = "*" + thresVal;
					}
				}

				vec.addElement(thresVal);
				// The lookup is keyed by the raw name without '*', which is the form
				// removeFirstStartChar produces for the edit action.
				thresIdLookup.put(rs.getString(1), "" + rs.getInt(2));

			}

		} catch (Exception ex) {
			Logger.debug(CLASS_ID, "exception: " + ex, ex);
		} finally {
			try {
				if (rs != null)
					rs.close();

				if (st != null)
					st.close();
			} catch (Exception ex) {
				Logger.debug(CLASS_ID, "exception: " + ex, ex);
			}
			returnConnection(con);
		}

		return vec;
	}

	/**
	 * Enter in the search field runs the same search as the search button.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.getSource() == txtSearch) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
				processSearch();
		}
	}

	public void keyReleased(KeyEvent e) {

	}

	public void keyTyped(KeyEvent e) {

	}

	public void mouseDragged(MouseEvent e) {

	}

	/**
	 * Any mouse movement over the list sets the same tooltip, whichever row is under the pointer.
	 */
	public void mouseMoved(MouseEvent e) {
		if (e.getSource() == lstThreshold) {
			lstThreshold.setToolTipText(getErrorMessage("disabled_threshold"));

		}
	}

	/**
	 * Returns "" for null and removes only one leading '*', so "**A" becomes "*A". A lone "*" is
	 * returned unchanged because the length must exceed 1.
	 */
	public static String removeFirstStartChar(String sVal) {
		String retStr = "";

		if (sVal == null) {
			return retStr;
		}

		if ((sVal.indexOf('*') == 0) && (sVal.length() > 1)) {
			sVal = sVal.substring(1, sVal.length());
		}

		return sVal;

	}

	/**
	 * Removes entries from the vector in place when their name without '*' appears anywhere in the
	 * expression as a substring. For example, "CPU" is dropped when the expression contains "(CPU
	 * High)". The i-- after each removal re-checks the element that shifts into slot i. An empty
	 * expression leaves the list untouched.
	 */
	static void excludeTresholdsInExp(Vector threshold, String expression) {

		try {
			//go through threshold list 
			if (expression.length() <= 0 || threshold == null) {
				return;
			}

			for (int i = 0; i < threshold.size(); i++) {
				String threshName = removeFirstStartChar(threshold.elementAt(i).toString());

				if (expression.indexOf(threshName) >= 0) {
					//remove the element from the list
					threshold.remove(i);
					i--;

				}
			}
		} catch (Exception exp) {
			Logger.error(CLASS_ID, "exception: " + exp, exp);

		}
	}

}
