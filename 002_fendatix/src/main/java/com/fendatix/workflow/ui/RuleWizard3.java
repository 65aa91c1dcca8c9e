/*
 * A modal dialog that lets the user build a condition expression one piece at a time from a fixed
 * list of column names, then writes the finished text into a text component supplied by the
 * caller. Each constructor builds the panel through rw3FrameLayout, which ends by loading a type
 * code for every column from SI_METRIC_COLUMNS into columnTypes. actionPerformed later reads those
 * codes through getColumnType to check the typed value and to choose how each sub-expression is
 * written. The counter flag moves between 0 and 1, so sub-expressions and connectors must be
 * appended in turn. Submit refuses text that is empty or ends with a connector, then copies the
 * trimmed text back and disposes the dialog.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * the class to format the layout for this Panel
 * and implements a listener to listen for the user's input.
 */
 public class RuleWizard3 extends WorkFlowDBAccess implements ActionListener {

    /**
     * Tag passed to every Logger call and to getDefaultConnection.
     */
    private static final String CLASS_ID = "RuleWizard3";
	Properties kp = new Properties();
    /**
     * Read by the constructors once, right after pack, as the dialog's width and height.
     */
    int FrameSizeX = 595;
    int FrameSizeY = 495;
    String enterprise_id;
    String user_id;
	String selectedRule;
	JLabel lblError = new JLabel(""); 
	/**
	 * rw3FrameLayout replaces this label with a new one of the same text before laying it out.
	 */
	JLabel lblDef = new JLabel("Define Condition");
	JLabel lblCreate;
	JLabel lblAdd;
	JLabel lblFinish;
    JLabel lblArrow1;
    JLabel lblArrow2;
	JLabel lblColumns = new JLabel("Columns*");
    JLabel lblColumns2 = new JLabel("Columns");
	JLabel lblOps = new JLabel("Operators*");
	JLabel lblOR = new JLabel("-OR-");
    JLabel lblValue = new JLabel("Value");
	JLabel lblConnector = new JLabel("Connector");
   	JLabel lblExp = new JLabel("Expression*");
    ImageIcon arrowIcon1;
    ImageIcon arrowIcon2;
    ImageIcon arrowIcon3;
    ImageIcon addIcon1;
    ImageIcon addIcon2;
    ImageIcon addFocusIcon1;
    ImageIcon addFocusIcon2;
	JButton btnAdd1;
	JButton btnAdd2;
    ImageIcon smallArrowIcon1;
    ImageIcon smallArrowIcon2;

	ImageIcon submitIcon;
    ImageIcon submitFocusIcon;
    JButton btnSubmit;
    ImageIcon cancelIcon;
    ImageIcon cancelFocusIcon;
    JButton btnCancel;
    ImageIcon startOverIcon;
    ImageIcon startOverFocusIcon;
	JButton btnStartOver;
    ImageIcon submitFocusPressIcon;
    ImageIcon cancelFocusPressIcon;
    ImageIcon startOverFocusPressIcon;
    ImageIcon addFocusPressIcon1;
    ImageIcon addFocusPressIcon2;

	// text area
	JTextArea txtExpression = new NoFocusJTextArea("",3,8);

	// list Cols
	JList lstCols;
	/**
	 * Optional second column; when it has a selection the sub-expression compares two columns and
	 * txtValue is ignored.
	 */
	JList lstCols2;
    ColumnModel colModel1;
    ColumnModel colModel2;

	// return text component from main panel
	JTextComponent returnComponent;
	
	// the operator list
	String[] opStrings = {"=", "!=", "<", ">", ">=", "<=", "like", "NOT like", "IS NULL", "IS NOT NULL"};
	JComboBox cbOp;
	
    // the connector list
    static String[] conStrings = {"AND", "OR", "OR NOT", "AND NOT"};
    JComboBox cbCon;

	// other global var
	Object[] columns;
    /**
     * Filled by getColumnTypes; an entry stays 0 when no matching row was read.
     */
    int[] columnTypes;
    JTextField txtValue = new JTextField("");
    /**
     * Written before every column name as "infolet.column" and used to look up the metric id for
     * the type query.
     */
    String selectedInfolet;

	/**
	 * 0 means the next step must be a sub-expression, 1 means it must be a connector; Add, the
	 * connector Add and Start Over move it.
	 */
	int flag = 0;
    /**
     * Builds a modal dialog owned by the frame; w is set so actionPerformed can dispose it, and
     * setVisible(true) on a modal dialog blocks until the dialog is closed.
     */
    RuleWizard3(JFrame newframe, JTextComponent rc, String selInfolet, Object[] cols) {

        this.returnComponent = rc;
        columns = cols;
        this.selectedInfolet = selInfolet;
        d = new JDialog(newframe, true);
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.w = d;
        d.getContentPane().add(rw3FrameLayout());
        d.setTitle("ProcessFlow Designer - Create Expression Step 3");
        d.pack();
        d.setSize(FrameSizeX, FrameSizeY);
        d.setLocation(100, 150);
        d.setVisible(true);
	}

    /**
     * Hides the previous wizard dialog, then builds the same modal dialog owned by it; the hidden
     * dialog is not shown again here.
     */
    RuleWizard3(JDialog newframe, JTextComponent rc, String selInfolet, Object[] cols) {
        newframe.setVisible(false);
        this.returnComponent = rc;
        columns = cols;
        this.selectedInfolet = selInfolet;
        d = new JDialog(newframe, true);
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.w = d;
        d.getContentPane().add(rw3FrameLayout());
        d.setTitle("ProcessFlow Designer - Create Expression Step 3");
        d.pack();
        d.setSize(FrameSizeX, FrameSizeY);
        d.setLocation(100, 150);
        d.setVisible(true);
    }
    /**
     * Lays out the panel on one GridBagLayout, counting rows in gridy, and finishes by loading
     * column types, which needs a database connection before the panel is returned.
     */
    JPanel rw3FrameLayout() {

		Vector colItems1 = new Vector();
        Vector colItems2 = new Vector();

        String prefix = getImagePath();
		addIcon1 = new ImageIcon(prefix + "button_add.gif");
        addIcon2 = new ImageIcon(prefix + "button_add.gif");
        addFocusIcon1 = new ImageIcon(prefix + "button_add_focus.gif");
        addFocusIcon2 = new ImageIcon(prefix + "button_add_focus.gif");
        addFocusPressIcon1 = new ImageIcon(prefix + "button_add_focus_pressed.gif");
        addFocusPressIcon2 = new ImageIcon(prefix + "button_add_focus_pressed.gif");


        arrowIcon1 = new ImageIcon(prefix + "arrow_yellow.gif");
        arrowIcon2 = new ImageIcon(prefix + "arrow_yellow.gif");
        arrowIcon3 = new ImageIcon(prefix + "arrow_yellow.gif");

        smallArrowIcon1 = new ImageIcon(prefix + "arrow_yellow_small.gif");
        smallArrowIcon2 = new ImageIcon(prefix + "arrow_yellow_small.gif");

        cancelIcon = new ImageIcon(prefix + "button_cancel.gif");
        submitIcon = new ImageIcon(prefix + "button_submit.gif");
        startOverIcon = new ImageIcon(prefix + "button_startover.gif");

        cancelFocusIcon = new ImageIcon(prefix + "button_cancel_focus.gif");
        submitFocusIcon = new ImageIcon(prefix + "button_submit_focus.gif");
        startOverFocusIcon = new ImageIcon(prefix + "button_startover_focus.gif");

        startOverFocusPressIcon = new ImageIcon(prefix + "button_startover_focus_pressed.gif");
        cancelFocusPressIcon = new ImageIcon(prefix + "button_cancel_focus_pressed.gif");
        submitFocusPressIcon = new ImageIcon(prefix + "button_submit_focus_pressed.gif");

        lblCreate = new JLabel(" 1. Create a sub-expression by adding elements from below:  ");
        lblAdd = new JLabel(" 2. Add a connector and repeat step 1 to attach multiple sub-expressions:");
        lblFinish = new JLabel(" 3. When finished, click submit to finalize your expression.");
        lblDef = new JLabel("Define Condition");

        lblArrow1 = new JLabel(smallArrowIcon1);
        lblArrow2 = new JLabel(smallArrowIcon2);

		cbOp = new JComboBox(opStrings);
		cbCon = new JComboBox(conStrings);


		lblDef.setFont(Constant.labelFont);
		lblCreate.setFont(Constant.labelFont);
		lblAdd.setFont(Constant.labelFont);
		lblFinish.setFont(Constant.labelFont);

		lblArrow1.setFont(Constant.labelFont);
		lblArrow2.setFont(Constant.labelFont);
		lblColumns.setFont(Constant.labelFont);
		lblColumns2.setFont(Constant.labelFont);
		lblOps.setFont(Constant.labelFont);
		lblOR.setFont(Constant.labelFont);
		lblValue.setFont(Constant.labelFont);
		lblConnector.setFont(Constant.labelFont);
		lblExp.setFont(Constant.labelFont);
	
		lblDef.setForeground( Constant.labelColor);
		lblCreate.setForeground( Constant.labelColor);
		lblAdd.setForeground( Constant.labelColor);
		lblFinish.setForeground( Constant.labelColor);

		lblArrow1.setForeground( Constant.labelColor);
		lblArrow2.setForeground( Constant.labelColor);
		lblColumns.setForeground( Constant.labelColor);
		lblColumns2.setForeground( Constant.labelColor);
		lblOps.setForeground( Constant.labelColor);
		lblOR.setForeground( Constant.labelColor);
		lblValue.setForeground( Constant.labelColor);
		lblConnector.setForeground( Constant.labelColor);
		lblExp.setForeground( Constant.labelColor);


        // Each column must be a String or the cast throws; two vectors are filled so each list has
        // its own model.
        for (int index = 0; index < columns.length; index++) {
            colItems1.add((String) columns[index]);
            colItems2.add((String) columns[index]);
        }


        colModel1 = new ColumnModel(this, colItems1);
        colModel2 = new ColumnModel(this, colItems2);

        lstCols = new JList(colModel1);

        lstCols2 = new JList(colModel2);

		// Several adjacent rows may be selected, but actionPerformed reads only getSelectedValue,
		// the first selected row.
		lstCols.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		lstCols2.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

	
		int gridy = 0;

		JPanel APanel = new JPanel();
		GridBagLayout gblayout1 = new GridBagLayout();
		GridBagConstraints gbconstraints = new GridBagConstraints();
		APanel.setLayout(gblayout1);

		// One GridBagConstraints object is reused for every component, so each value set here
		// carries over until it is reassigned.
		gbconstraints.fill = GridBagConstraints.HORIZONTAL;


		gbconstraints.anchor = GridBagConstraints.WEST;	
		gbconstraints.insets = new Insets(0, 0, 0, 0);
        //add custom label
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 1;
		gblayout1.setConstraints(lblDef, gbconstraints);
		APanel.add(lblDef);

		gridy++;
		gbconstraints.insets = new Insets(15, 0, 0, 45);
		gbconstraints.anchor = GridBagConstraints.WEST;
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 10;
		gblayout1.setConstraints(lblCreate, gbconstraints);
		APanel.add(lblCreate);

		gridy++;
		gbconstraints.insets = new Insets(15, 0, 0, 0);
		gbconstraints.anchor = GridBagConstraints.WEST;
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 6;
		gblayout1.setConstraints(lblColumns, gbconstraints);
		APanel.add(lblColumns);

		gbconstraints.insets = new Insets(15, 15, 0, 0);
		gbconstraints.gridx = 8;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 2;
		gblayout1.setConstraints(lblOps, gbconstraints);
		APanel.add(lblOps);

		gridy++;
		gbconstraints.insets = new Insets(0, 0, 0, 0);
        gbconstraints.fill = GridBagConstraints.HORIZONTAL;
        gbconstraints.anchor = GridBagConstraints.WEST;
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
        // The column list gets 25 or 50 pixels of extra height depending on needLessPad.
        if (UtilsWF.needLessPad())
            gbconstraints.ipady = 25;
        else
		    gbconstraints.ipady = 50;
		gbconstraints.gridwidth = 6;


		JScrollPane lscrollPane = new JScrollPane(lstCols);
		gblayout1.setConstraints(lscrollPane, gbconstraints);
		APanel.add(lscrollPane);

        gbconstraints.insets = new Insets(0, 45, 0, 0);
        gbconstraints.anchor = GridBagConstraints.NORTH;
		gbconstraints.gridx = 6;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 1;
        // ipady is reset to 0 so the arrow and operator box do not inherit the list's extra
        // height.
        gbconstraints.ipadx = 0;
        gbconstraints.ipady = 0;
		gblayout1.setConstraints(lblArrow1, gbconstraints);
		APanel.add(lblArrow1);

        gbconstraints.insets = new Insets(0, 15, 0, 0);
        gbconstraints.anchor = GridBagConstraints.NORTH;
		gbconstraints.gridx = 8;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 2;
		gblayout1.setConstraints(cbOp, gbconstraints);
		APanel.add(cbOp);

		gridy++;
		gbconstraints.insets = new Insets(15, 0, 0, 0);
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 6;
		gblayout1.setConstraints(lblColumns2, gbconstraints);
		APanel.add(lblColumns2);
		
		gbconstraints.insets = new Insets(15, 15, 0, 0);
		gbconstraints.gridx = 8;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 2;
		gblayout1.setConstraints(lblValue, gbconstraints);
		APanel.add(lblValue);

		gridy++;
		gbconstraints.insets = new Insets(0, 0, 0, 0);
		gbconstraints.gridx = 0;
        if (UtilsWF.needLessPad())
            gbconstraints.ipady = 25;
        else
		    gbconstraints.ipady = 50;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 6;

		JScrollPane lscrollPane2 = new JScrollPane(lstCols2);
		gblayout1.setConstraints(lscrollPane2, gbconstraints);
		APanel.add(lscrollPane2);

        gbconstraints.insets = new Insets(0, 45, 0, 0);
        gbconstraints.anchor = GridBagConstraints.NORTH;
        // Clears the second list's extra height before the "-OR-" label, the value field and the
        // Add button on this row.
        gbconstraints.ipady = 0;
		gbconstraints.gridx = 6;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 1;
	
		gblayout1.setConstraints(lblOR, gbconstraints);
		APanel.add(lblOR);

        gbconstraints.insets = new Insets(0, 15, 0, 0);
		gbconstraints.fill = GridBagConstraints.HORIZONTAL;
        gbconstraints.anchor = GridBagConstraints.NORTH;
		gbconstraints.gridx = 8;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 2;
		
		gblayout1.setConstraints(txtValue, gbconstraints);
		APanel.add(txtValue);

        gbconstraints.insets = new Insets(0, 15, 0, 0);
        gbconstraints.fill = GridBagConstraints.NONE;
		gbconstraints.gridx = 10;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 1;

        // Upper Add button: appends a sub-expression built from the columns, the operator and the
        // value.
        btnAdd1 = new AllowedCustomJButton(
                "", addFocusIcon1, addIcon1, addFocusPressIcon1);
        btnAdd1.setIcon(addIcon1);
        btnAdd1.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

        gblayout1.setConstraints(btnAdd1, gbconstraints);
        APanel.add(btnAdd1);
        btnAdd1.addActionListener(this);	
		gridy++;

		// Step-2 text row spanning 11 columns, placed just below the sub-expression row.
		gbconstraints.insets = new Insets(15, 0, 0, 90);
		gbconstraints.anchor = GridBagConstraints.WEST;
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 11;

		gblayout1.setConstraints(lblAdd, gbconstraints);
		APanel.add(lblAdd);
		gridy++;

		gbconstraints.insets = new Insets(15, 0, 0, 0);
		gbconstraints.anchor = GridBagConstraints.WEST;
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 2;
		gblayout1.setConstraints(lblConnector, gbconstraints);
		APanel.add(lblConnector);
		gbconstraints.insets = new Insets(15, 15, 0, 0);
		gbconstraints.gridx = 8;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 2;
		gblayout1.setConstraints(lblExp, gbconstraints);
		APanel.add(lblExp);

		gridy++;
		gbconstraints.insets = new Insets(0, 0, 0, 50);
		gbconstraints.anchor = GridBagConstraints.NORTH;
		gbconstraints.fill = GridBagConstraints.NONE; 
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 2;
		gblayout1.setConstraints(cbCon, gbconstraints);
		APanel.add(cbCon);

		gridy++;
		gbconstraints.insets = new Insets(0, 0, 0, 0);
		gbconstraints.fill = GridBagConstraints.NONE; 
		gbconstraints.anchor = GridBagConstraints.WEST;
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 3;
        // Lower Add button: appends the chosen connector.
        btnAdd2 = new AllowedCustomJButton(
                "", addFocusIcon2, addIcon2, addFocusPressIcon2);
        btnAdd2.setIcon(addIcon2);
        btnAdd2.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		gblayout1.setConstraints(btnAdd2, gbconstraints);
		APanel.add(btnAdd2);
		btnAdd2.addActionListener(this);
		// Steps back so the expression area starts on the connector box's row and, with gridheight
		// 2, also covers the lower Add button's row.
		gridy--;

		gbconstraints.insets = new Insets(0, 15, 0, 0);
		gbconstraints.fill = GridBagConstraints.HORIZONTAL;
		gbconstraints.gridx = 8;
		gbconstraints.gridy = gridy;
		if (UtilsWF.needLessPad()) 
            gbconstraints.ipady = 20; 
        else 
            gbconstraints.ipady = 40;
		gbconstraints.gridwidth = 4;
        // gridheight is never set back, so the later label and buttons also take two rows; gridy
        // is advanced by 2 to match.
        gbconstraints.gridheight = 2;

		txtExpression.setLineWrap(true);
		JScrollPane scrollPane= new JScrollPane(txtExpression);
		gblayout1.setConstraints(scrollPane, gbconstraints);
		APanel.add(scrollPane);

        gridy = gridy + 2;

		gbconstraints.insets = new Insets(15, 0, 0, 0);
        gbconstraints.anchor = GridBagConstraints.WEST;
        gbconstraints.ipady = 0;
		gbconstraints.gridx = 0;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 10;
		gblayout1.setConstraints(lblFinish, gbconstraints);
		APanel.add(lblFinish);


        gridy = gridy + 2;

		gbconstraints.insets = new Insets(15, 60, 0, 0);
		gbconstraints.fill = GridBagConstraints.NONE;
		// Submit, Start Over and Cancel sit in grid columns 9, 10 and 11 of one row.
		gbconstraints.gridx = 9;
		gbconstraints.gridwidth = 1;
		gbconstraints.gridy = gridy;
        btnSubmit = new AllowedCustomJButton(
                "", submitFocusIcon, submitIcon, submitFocusPressIcon);
        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

		gblayout1.setConstraints(btnSubmit, gbconstraints);
		APanel.add(btnSubmit);
        btnSubmit.addActionListener(this);

		gbconstraints.insets = new Insets(15, 15, 0, 0);
        gbconstraints.fill = GridBagConstraints.NONE;
		gbconstraints.gridx = 10;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 1;
        btnStartOver = new AllowedCustomJButton(
                "", startOverFocusIcon, startOverIcon, startOverFocusPressIcon);
        btnStartOver.setIcon(startOverIcon);

        btnStartOver.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

		gblayout1.setConstraints(btnStartOver, gbconstraints);
		APanel.add(btnStartOver);
        btnStartOver.addActionListener(this);

		gbconstraints.fill = GridBagConstraints.NONE;
		gbconstraints.insets = new Insets(15, 15, 0, 0);
		gbconstraints.gridx = 11;
		gbconstraints.gridy = gridy;
		gbconstraints.gridwidth = 1;

        btnCancel = new AllowedCustomJButton(
                "", cancelFocusIcon, cancelIcon, cancelFocusPressIcon);
        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));

		gblayout1.setConstraints(btnCancel, gbconstraints);
		APanel.add(btnCancel);
		btnCancel.addActionListener(this);

		// Must run before any button is used, because the checks in actionPerformed rely on
		// columnTypes.
		getColumnTypes(columns);
		return APanel;


	} 



	/**
	 * Sends each button press to its own branch; every branch that changes the expression builds
	 * it from tmpExp, the text as it was before the press.
	 */
	public void actionPerformed(ActionEvent e) {
		String tmpExp = txtExpression.getText();
		if( e.getSource() == btnCancel) {
			// Closes the dialog without writing anything back to returnComponent.
			w.dispose();
		} 
        else if (e.getSource() == btnStartOver)  {
			// Clears the text and resets flag so a new first sub-expression is accepted.
			flag = 0;	
			txtExpression.setText("");
		}
		else if( e.getSource() == btnAdd1) {
			if( lstCols.isSelectionEmpty()) {
                JOptionPane.showMessageDialog(
                    w, getErrorMessage("invalid_column1"), "Error", JOptionPane.ERROR_MESSAGE);
			}
			else {
                String currentOperator = (String) cbOp.getSelectedItem();
				String currentColumn1 = (String) lstCols.getSelectedValue();
				String currentColumn2 = "";
                if( !lstCols2.isSelectionEmpty()) {
                    currentColumn2 = (String) lstCols2.getSelectedValue();
				}
                String value = txtValue.getText();
                // Only a column-to-value comparison is type-checked here; matchedDataType shows
                // its own error dialog before returning false.
                if (lstCols2.isSelectionEmpty()) {
                    if( !matchedDataType((String)lstCols.getSelectedValue(), (String)cbOp.getSelectedItem()))
                        return;
                }
                // An empty expression always allows a sub-expression, even if flag was left at 1.
                if (tmpExp != null && tmpExp.length() == 0)
                    flag = 0;

				if (flag == 0) {
					// The flag is advanced only once a sub-expression has been appended below.
                    // Separates the new sub-expression from a connector already in the text.
                    if (tmpExp != null && tmpExp.length() > 0)
						tmpExp = tmpExp + " ";
                    if (!lstCols2.isSelectionEmpty()) {
						// Guards against a selected entry that is null or empty in the second
						// list.
						if( currentColumn2 == null || currentColumn2.equals("")) {
    						JOptionPane.showMessageDialog(
                                w, getErrorMessage("invalid_column2"), "Error", JOptionPane.ERROR_MESSAGE);
							return;
						}
                        // Both columns must have the same type code; a column with no row in
                        // SI_METRIC_COLUMNS has code 0, so two such columns pass this test.
                        int dataType1 = getColumnType(currentColumn1);
                        int dataType2 = getColumnType(currentColumn2);
                        if( dataType1 != dataType2) {
                            JOptionPane.showMessageDialog(
                                w, getErrorMessage("columns_not_match"), "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        // Two columns of a type listed in CLOB_TYPES are never compared directly.
                        if (isClobColumn(dataType1)) {
                            JOptionPane.showMessageDialog(
                                w, getErrorMessage("no_compare_two_clobs"), "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
						// For infolet T, columns A and B and operator "=", this appends "(T.A =
						// T.B)".
						txtExpression.setText(tmpExp + "(" + selectedInfolet + "."  
	                        + currentColumn1 + " " + currentOperator + " "  + selectedInfolet + "."  + currentColumn2 + ")" );
					}
					else {
                        // Column-to-value path: the first column's type code chooses between
                        // dbms_lob calls and a plain comparison.
                        int dataType = getColumnType(currentColumn1);

                        if (isClobColumn(dataType)) {
                            // Any operator containing "<" or ">" is refused, which covers "<",
                            // ">", "<=" and ">=", but not "!=".
                            if (currentOperator.indexOf("<") != -1 || currentOperator.indexOf(">") != -1 ||
                                currentOperator.indexOf("<=") != -1 || currentOperator.indexOf(">=") != -1) {
                                JOptionPane.showMessageDialog(
                                    w, getErrorMessage("clob_op_not_defined"), "Error", JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                            String clobExp = "";
                            // Equality is written as two tests: instr finds the value somewhere in
                            // the column, and the column's length equals the value's length; with
                            // value 'ab' that is dbms_lob.instr(T.A,'ab')!=0 and
                            // dbms_lob.getlength(T.A) = length('ab').
                            if (currentOperator.equalsIgnoreCase("=")) {
                                clobExp =
                                    tmpExp + " (" +
                                     " dbms_lob.instr(" + selectedInfolet + "." + currentColumn1 + "," +
                                     value + ")!=0 and " +
                                     "dbms_lob.getlength(" + selectedInfolet + "."+ currentColumn1 + ") = " +
                                     "length(" + value + "))";
                            }
                            else if (currentOperator.equalsIgnoreCase("!=")) {
                                // The inverse of the "=" form: the value is absent, or the lengths
                                // differ.
                                clobExp =
                                    tmpExp + " (" +
                                     " dbms_lob.instr(" + selectedInfolet + "." + currentColumn1 + "," +
                                     value + ")=0 or " +
                                     "dbms_lob.getlength(" + selectedInfolet + "."+ currentColumn1 + ") != " +
                                     "length(" + value + "))";
                            }
                            else if (currentOperator.equalsIgnoreCase("like")) {
                                // Every '%' is stripped, so "like" becomes a plain substring test;
                                // with value 'ab%' the search string is 'ab'.
                                value = getRefined(value);
                                clobExp = tmpExp + " (" + " dbms_lob.instr(" +
                                    selectedInfolet + "." + currentColumn1 + "," + value +
                                    ")!=0)";
                            }
                            else if ( currentOperator.equalsIgnoreCase("not like")) {
                                 value = getRefined(value);
                                clobExp = tmpExp + " (" + " dbms_lob.instr(" +
                                    selectedInfolet + "." + currentColumn1 + "," + value +
                                    ")=0)";
                            }
                            else if (currentOperator.indexOf("NULL") != -1) {
                                clobExp =
                                    tmpExp + " (" +
                                     " dbms_lob.substr(" + selectedInfolet + "." + currentColumn1 +
                                     ", 100) " + currentOperator + ")";
                            }
                            // Every operator not refused above matches one of these branches, so
                            // clobExp is always set when this line runs.
                            txtExpression.setText(clobExp);
                        }
                        else {
                            if( currentOperator.indexOf("NULL") != -1) {
                                txtExpression.setText(tmpExp + "(" + selectedInfolet + "."
                                    + currentColumn1 + " " + currentOperator + ")");
                            }
                            else if (value != null && value.length() > 0) {
                                // date columns get wrapped in to_date unless the value is sysdate
                                if ( dataType == 2 && !value.equals("sysdate")) {
                                    // For a value V this becomes to_date(V, 'MON-DD-YYYY'); only
                                    // the exact lowercase text "sysdate" is left unwrapped.
                                    value = "to_date(" + value + ", 'MON-DD-YYYY')";
                                }
                                txtExpression.setText(tmpExp + "(" + selectedInfolet + "."
                                    + currentColumn1 + " " + currentOperator + " " + value + ")");
                            }
                            else {
                                return;
                            }
                        }
					}
                    // Moves flag from 0 to 1, so the next step must be a connector.
                    flag++;
                    txtValue.setText("");
				}
				else {
					 // A second sub-expression without a connector in between is refused.
					 JOptionPane.showMessageDialog(
                         w, getErrorMessage("invalid_express"), "Error", JOptionPane.ERROR_MESSAGE);
				}
				// Reached after a successful add and after the refusal above, but not after any
				// early return; the next add then defaults to a column-to-value comparison.
				lstCols2.clearSelection();
			}
		}
		else if( e.getSource() == btnAdd2) {
            // A connector is accepted only right after a sub-expression; for example "(T.A = 1)"
            // becomes "(T.A = 1) AND" and flag returns to 0.
            if (flag == 1) {
                txtExpression.setText(tmpExp + " " + (String)cbCon.getSelectedItem());
                flag--;
			}
			else {
				 JOptionPane.showMessageDialog(
                      w, getErrorMessage("invalid_express"), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else if( e.getSource() == btnSubmit) {
            // Whitespace-only text counts as empty.
            if( tmpExp.trim().equals("")) {
				 JOptionPane.showMessageDialog(
                     w, getErrorMessage("threshold_expression_empty"), "Error", JOptionPane.ERROR_MESSAGE);
                 return;
			}
            // Catches text such as "(T.A = 1) OR" where a connector has no sub-expression after
            // it.
            if( endWithConnector(tmpExp.trim())) {
				 JOptionPane.showMessageDialog(
                     w, getErrorMessage("expression_end_with_connector"), "Error", JOptionPane.ERROR_MESSAGE);
                 return;
			}
			returnComponent.setText(tmpExp.trim());
			w.dispose();	
		}
	}

	/**
	 * Checks txtValue against the first column's type code: 1 needs a quoted value, 2 a quoted
	 * date format, 3 a number, and a CLOB_TYPES code a quoted value. Null-test operators and codes
	 * outside these always pass.
	 */
	boolean matchedDataType(String col, String op) {

        boolean matched = true;
        if (op.indexOf("NULL") >= 0) {
            return matched;
        }

		int type =  getColumnType(col);
		Logger.debug(CLASS_ID, "columnName: " + col + ", type: " + type, null);
        String value = txtValue.getText();
		if (type == 1) {
			if (!InfoletUtil.isWithQuote(value)) {
                JOptionPane.showMessageDialog(
                    w, getErrorMessage("value_not_with_quote"), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
		}
		else if (type == 2) {
			if (!InfoletUtil.isDateFormatWithQuote(value)) {
                JOptionPane.showMessageDialog(
                    w, getErrorMessage("value_not_date_with_quote"), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
		}
		else if( type == 3 ) {
			if ( !InfoletUtil.isNumberic(value)) {
                JOptionPane.showMessageDialog(
                    w, getErrorMessage("value_not_numeric"), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
		}
        // Kept outside the if-else chain above, so a code listed in CLOB_TYPES is checked here
        // whether or not an earlier branch matched.
        if (isClobColumn(type)) {
            if ( !InfoletUtil.isWithQuote(value)) {
                JOptionPane.showMessageDialog(
                    w, getErrorMessage("value_not_with_quote"), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return matched;
    }
    /**
     * Type codes handled with dbms_lob calls in actionPerformed and refused in column-to-column
     * comparisons.
     */
    static int[] CLOB_TYPES = {4};
    /**
     * Linear search of CLOB_TYPES; returns false for any code not listed, including 0.
     */
    static boolean isClobColumn(int type) {
		boolean ret = false;

		try {

			for (int i = 0; i < CLOB_TYPES.length; i++) {
				if (CLOB_TYPES[i] == type) {
					ret = true;
					break;
				}
			}
		}
		catch(Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		return ret;
	}

	/**
	 * Returns the code stored for the first column whose name matches exactly, case included, or 0
	 * if none matches.
	 */
	int getColumnType(String columnName) {

		int ret = 0;
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].toString().equals(columnName)) {
				ret = columnTypes[i];
				break;
			}
		}
		return ret;
	}


	/**
	 * Replaces columnTypes with a zero-filled array the size of cols, then fills it from one
	 * SELECT on SI_METRIC_COLUMNS for the selected infolet's metric id.
	 */
	int[] getColumnTypes(Object[] cols) {

		columnTypes = new int[cols.length];
        Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
		 conn = getDefaultConnection(CLASS_ID, false);

		// Returns the zero-filled array; the finally block still runs and hands the connection
		// back.
		if (isDBDown())
			return columnTypes;	
        int metricId = SQLMisc.getMetricId(conn, selectedInfolet, getEnterpriseId(), getUserId());
        String wc = " WHERE METRIC_ID = " + metricId  +
            " AND RESULT_COLUMN_NAME IN(";

		// Builds the IN list; for names A and B it reads IN('A', 'B'). With no columns the
		// last-element index is -1, the exception is logged below and an empty array is returned.
		for (int i = 0; i < cols.length - 1; i++) {
   			wc += "'" + SQLHelper.stringQuote(cols[i].toString()) + "', ";
		}
        wc += "'" + SQLHelper.stringQuote(cols[cols.length - 1].toString()) + "')";

		String sql = "SELECT COLUMN_TYPE, RESULT_COLUMN_NAME FROM SI_METRIC_COLUMNS " + wc;
		Logger.debug(CLASS_ID, "get column types query: " + sql, null);
		stmt = conn.createStatement();
		rs = stmt.executeQuery(sql);
		int j = 0;

		// Each row's type is stored at the index of the column with the same name; if a name
		// appears twice in cols, only its first index is filled.
		while (rs.next()) {

			for (int i = 0; i < cols.length; i++) {

				if (cols[i].toString().equals(rs.getString(2))) {
					j = i;
					break;
				}
			}
			columnTypes[j] = rs.getInt(1);
		}

	} catch (Exception e) {
		// Any failure leaves the entries not yet filled at 0, which getColumnType then reports for
		// those columns.
		Logger.error(CLASS_ID, "error: " + e, e);
	} finally {
		// Runs on every path, including the early return when the database is down.
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(stmt);
        returnConnection(conn);
	}
	
	return columnTypes;
	}

	/**
	 * Returns true if the text ends with any connector string; a sub-expression always ends with
	 * ")", so a finished term never matches.
	 */
	static boolean endWithConnector(String str) {

		boolean ret = false;
		for (int i = 0; i < conStrings.length; i++) {

            if (str.endsWith(conStrings[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	}

    /**
     * Returns a copy of s with every '%' removed; null or empty input gives an empty string.
     */
    static String getRefined(String s) {
        StringBuffer ss = new StringBuffer();
        if (s != null && s.length() > 0) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) != '%')
                    ss.append(s.charAt(i));
            }
        }
        return new String(ss);
    }
	/**
	 * Stores a new dialog size; the constructors apply these values only once, when the dialog is
	 * first shown.
	 */
	void putFrameSize(int w, int h) {
		FrameSizeX = w;
		FrameSizeY = h;
	}

    /**
     * List model over the vector passed in, which is held as given rather than copied; each column
     * list has its own instance.
     */
    static class ColumnModel extends AbstractListModel {

        private Vector cache;
        private final RuleWizard3 wizard;

        ColumnModel(RuleWizard3 theWizard, Vector items) {
            super();
            wizard = theWizard;
            cache = new Vector();
            if (items != null) {
                cache = items;
            }
            createCache();
        }

        /**
         * Notifies listeners over the whole range; when called from the constructor no list is
         * attached yet, so no one receives it.
         */
        public void createCache() {
            fireContentsChanged(this, 0, cache.size());
        }

        public int getSize() {
            return cache.size();
        }
        public Object getElementAt(int index) {
            return cache.elementAt(index);

        }
    }
}
