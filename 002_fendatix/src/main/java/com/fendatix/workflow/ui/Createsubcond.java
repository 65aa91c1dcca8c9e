/*
 * Runs a modal dialog in which the user builds one sub condition string, token by token, and hands
 * it back to the parent Createcondition form. The constructor calls initialize, which loads the
 * button icons, lays out an operand panel, an operator panel and a comparator panel, and fills the
 * function and column lists. Picking a function rebuilds the operand panel so it shows a column
 * list, a value field or a blank spacer. Each Add button appends one token to the text area, and
 * three flags record which kind of token came last so validAddButtons can force operands to
 * alternate with operators or comparators. Submit checks the text, appends it to the parent's sub
 * condition list and closes the dialog, while Start Over clears the text and the flags.
 */
package com.fendatix.workflow.ui;

import java.awt.Color;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Sub Conditon Form: to create contition.
 *
 */
public class Createsubcond extends WorkFlowDBAccess implements ActionListener, MouseListener, FocusListener
, KeyListener, ListSelectionListener {
    static final String CLASS_ID = "Createsubcond";
    JLabel lblPrompt = new JLabel("Select operand, operator, and comparator to construct the sub conditioin.");
    JLabel lblPrompt2 = new JLabel("One example of sub condition will be: valueof(column1) + 10 < valueof(column2) - 5");
    JLabel lblFunctions = new JLabel("Functions");
    JLabel lblColumns = new JLabel("Columns");
    JLabel lblValues = new JLabel("Value");
    JLabel lblOperator = new JLabel("Operator");
    JLabel lblComparator = new JLabel("Comparator");
    JLabel lblSubCond = new JLabel("Sub Condition");
    JLabel lblDummySysdate = new JLabel("");

    /**
     * Each entry is appended to the sub condition exactly as listed, preceded by a single space.
     */
    String[] operatorList = {"+", "-", "*", "/", "%"};
    JComboBox cmbOperator = new JComboBox(operatorList);

    /**
     * "is null" is the only comparator that validFields accepts as the last token of a submitted
     * sub condition.
     */
    String[] comparatorList = {">", "<", ">=", "<=", "==", "!=", "is null"};
    JComboBox cmbComparator = new JComboBox(comparatorList);

    JList lstFunctions = new JList();
    JList lstColumns = new JList();
    JTextField txtValue = new JTextField(12);
    /**
     * Holds the sub condition under construction; in this class its text is changed only by the
     * three Add buttons and Start Over.
     */
    JTextArea txtSubCond = new NoFocusJTextArea("", 4, 24);

    JButton btnSubmit       = new JButton("");
    JButton btnCancel       = new JButton("");
    JButton btnStartOver    = new JButton("");
    JButton btnAddOperand   = new JButton("");
    JButton btnAddOperator  = new JButton("");
    JButton btnAddComparator= new JButton("");

    ImageIcon cancelIcon;
    ImageIcon submitIcon;
    ImageIcon startOverIcon;
    ImageIcon addOperandIcon;
    ImageIcon addOperatorIcon;
    ImageIcon addComparatorIcon;

    ImageIcon cancelFocusIcon;
    ImageIcon submitFocusIcon;
    ImageIcon startOverFocusIcon;
    ImageIcon addOperandFocusIcon;
    ImageIcon addOperatorFocusIcon;
    ImageIcon addComparatorFocusIcon;

    ImageIcon cancelPressedIcon;
    ImageIcon submitPressedIcon;
    ImageIcon startOverPressedIcon;
    ImageIcon addOperandPressedIcon;
    ImageIcon addOperatorPressedIcon;
    ImageIcon addComparatorPressedIcon;

    JPanel functionPanel = new JPanel();
    /**
     * Column entries shown in lstColumns, taken from the constructor argument; the selected
     * entry's toString() is placed inside the function's parentheses, as in valueof(column1).
     */
    Vector allCols  = null;
    /**
     * Receives the finished text and the updated sub condition list in processSubmit.
     */
    Createcondition parentForm;
    /**
     * Function names are matched by substring: a name containing "sysdate" is inserted as is, a
     * name containing "constant" takes the typed value, and any other name wraps the selected
     * column. Names of the last kind and the prefixed constant kinds must end in "()", because two
     * characters are stripped before the argument is added.
     */
    String[] functionList = {"valueof()", "constant", "sysdate", "daysconstant()",
                              "monthsconstant()", "yearsconstant()"};


    /**
     * After any Add action exactly one of these three flags is true; all three are false at start
     * and after Start Over. They reflect only the last Add button pressed and drive
     * validAddButtons and validFields.
     */
    boolean operandJustAdded = false;
    boolean operatorJustAdded = false;
    boolean comparatorJustAdded = false;

    /**
     * Builds the dialog but does not show it; cols fills the column list and cond is the form
     * updated on submit.
     */
    public Createsubcond(JDialog parent, Vector cols, Createcondition cond ) {
        allCols = cols;
        parentForm = cond;
        // d and w come from WorkFlowDBAccess; w is the parent used for every error message box in
        // this class. The JDialog is modal, so making it visible blocks its caller until the
        // dialog is disposed.
        d = new JDialog(parent, true);
        w = d;
        d.getContentPane().add(initialize());
        d.setTitle("ProcessFlow Designer -  Create Sub Condition");
        d.pack();
        // setSize after pack replaces the packed size with a fixed 590 by 440.
        d.setSize(590,440);

        d.setLocation(20,20);

    }

    JPanel initialize() {

        // Each button gets a normal, a focus and a pressed image from the same image directory;
        // the three Add buttons share one set of files.
        String imagePath=getImagePath();

        cancelIcon=new ImageIcon(imagePath+"button_cancel.gif");
        submitIcon=new ImageIcon(imagePath+"button_submit.gif");
        addOperandIcon=new ImageIcon(imagePath+"button_add.gif");
        addOperatorIcon=new ImageIcon(imagePath+"button_add.gif");
        addComparatorIcon=new ImageIcon(imagePath+"button_add.gif");
        startOverIcon=new ImageIcon(imagePath+"button_startover.gif");

        cancelFocusIcon=new ImageIcon(imagePath+"button_cancel_focus.gif");
        submitFocusIcon=new ImageIcon(imagePath+"button_submit_focus.gif");
        addOperandFocusIcon=new ImageIcon(imagePath+"button_add_focus.gif");
        addOperatorFocusIcon=new ImageIcon(imagePath+"button_add_focus.gif");
        addComparatorFocusIcon=new ImageIcon(imagePath+"button_add_focus.gif");
        startOverFocusIcon=new ImageIcon(imagePath+"button_startover_focus.gif");

        cancelPressedIcon=new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");
        submitPressedIcon=new ImageIcon(imagePath + "button_submit_focus_pressed.gif");
        addOperandPressedIcon=new ImageIcon(imagePath + "button_add_focus_pressed.gif");
        addOperatorPressedIcon=new ImageIcon(imagePath + "button_add_focus_pressed.gif");
        addComparatorPressedIcon=new ImageIcon(imagePath + "button_add_focus_pressed.gif");
        startOverPressedIcon=new ImageIcon(imagePath + "button_startover_focus_pressed.gif");

        // These assignments replace the plain JButtons created by the field initializers.
        // Listeners are added further down, after this point, so they attach to the new buttons;
        // adding them earlier would leave the visible buttons with no listener.
        btnSubmit      = new AllowedCustomJButton("",submitFocusIcon, submitIcon, submitPressedIcon);
        btnCancel      = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
        btnAddOperand      = new AllowedCustomJButton("",addOperandFocusIcon, addOperandIcon, addOperandPressedIcon);
        btnAddOperator      = new AllowedCustomJButton("",addOperatorFocusIcon, addOperatorIcon, addOperatorPressedIcon);
        btnAddComparator      = new AllowedCustomJButton("",addComparatorFocusIcon, addComparatorIcon, addComparatorPressedIcon);
        btnStartOver      = new AllowedCustomJButton("",startOverFocusIcon, startOverIcon, startOverPressedIcon );

        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        btnAddOperand.setIcon(addOperandIcon);
        btnAddOperand.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        btnAddOperator.setIcon(addOperatorIcon);
        btnAddOperator.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        btnAddComparator.setIcon(addComparatorIcon);
        btnAddComparator.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        btnStartOver.setIcon(startOverIcon);
        btnStartOver.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        lblPrompt.setFont(Constant.labelFont);
        lblPrompt.setForeground(Constant.labelColor);
        lblPrompt2.setFont(Constant.labelFont);
        lblPrompt2.setForeground(Constant.labelColor);
        lblFunctions.setFont(Constant.labelFont);
        lblFunctions.setForeground(Constant.labelColor);
        lblColumns.setFont(Constant.labelFont);
        lblColumns.setForeground(Constant.labelColor);
        lblValues.setFont(Constant.labelFont);
        lblValues.setForeground(Constant.labelColor);
        lblOperator.setFont(Constant.labelFont);
        lblOperator.setForeground(Constant.labelColor);
        lblComparator.setFont(Constant.labelFont);
        lblComparator.setForeground(Constant.labelColor);
        lblSubCond.setFont(Constant.labelFont);
        lblSubCond.setForeground(Constant.labelColor);

        int row = 0;

        JPanel p = new JPanel();
        GridBagLayout gb;
        GridBagConstraints gbc;
        gb = new GridBagLayout();
        gbc = new GridBagConstraints();
        p.setLayout(gb);

        // The main panel uses three grid columns. The two prompts, the sub condition label, the
        // text area and the button bar each span all three, while the operand, operator and
        // comparator panels share one row in columns 0, 1 and 2.
        gbc.fill      = gbc.HORIZONTAL;
        gbc.anchor     = gbc.WEST;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 3;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(15,15, 0, 15);
        gb.setConstraints(lblPrompt, gbc);
        p.add(lblPrompt);
        row++;

        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 3;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(0,15, 0, 15);
        gb.setConstraints(lblPrompt2, gbc);
        p.add(lblPrompt2);
        row++;

        // Both flags false shows the column list, which matches the default valueof() operand.
        createFunctionPanel(false, false);
        gbc.fill      = gbc.NONE;
        gbc.anchor     = gbc.WEST;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(15,15, 0, 0);
        gb.setConstraints(functionPanel, gbc);
        p.add(functionPanel);

        JPanel operatorPanel = createOperatorPanel();
        gbc.fill      = gbc.NONE;
        gbc.anchor     = gbc.WEST;
        gbc.gridx     = 1;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(15,15, 0, 0);
        gb.setConstraints(operatorPanel, gbc);
        p.add(operatorPanel);

        JPanel comparatorPanel = createComparatorPanel();
        gbc.fill      = gbc.NONE;
        gbc.anchor     = gbc.WEST;
        gbc.gridx     = 2;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(15,15, 0, 15);
        gb.setConstraints(comparatorPanel, gbc);
        p.add(comparatorPanel);

        row++;
        gbc.fill      = gbc.NONE;
        gbc.insets    = new Insets(15,15, 0, 15);
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.anchor     = gbc.WEST;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        // Add Operand sits under the operand panel in column 0; the operator and comparator panels
        // hold their own Add buttons.
        gb.setConstraints(btnAddOperand, gbc);
        p.add(btnAddOperand);

        row++;
        gbc.fill      = gbc.HORIZONTAL;
        gbc.insets    = new Insets(15,15, 0, 15);
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 3;
        gb.setConstraints(lblSubCond, gbc);
        p.add(lblSubCond);

        row++;
        gbc.insets    = new Insets(0, 15, 0, 15);
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 3;
        // Word wrapping, together with the horizontal scroll bar turned off, wraps a long
        // condition onto new lines instead of scrolling sideways.
        txtSubCond.setLineWrap(true);
        txtSubCond.setWrapStyleWord(true);
        JScrollPane subCondPane = new JScrollPane(txtSubCond);
        subCondPane.setHorizontalScrollBarPolicy(
          JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        gb.setConstraints(subCondPane, gbc);
        p.add(subCondPane);

        row++;
        JPanel buttonPanel = new JPanel();
        GridBagLayout buttonGb = new GridBagLayout();
        GridBagConstraints buttonGbc = new GridBagConstraints();
        buttonPanel.setLayout(buttonGb);

        // The button bar shows Submit, Start Over and Cancel from left to right, with 15 pixel
        // gaps, and is anchored to the right edge of the dialog.
        buttonGbc.fill       = gbc.NONE;
        buttonGbc.anchor     = gbc.EAST;
        buttonGbc.gridx      = 0;
        buttonGbc.gridy      = 0;
        buttonGbc.gridwidth  = 1;
        buttonGb.setConstraints(btnSubmit, buttonGbc);
        buttonPanel.add(btnSubmit);

        buttonGbc.gridx      =  1;
        buttonGbc.gridy      =  0;
        buttonGbc.insets = new Insets(0, 15, 0, 0);
        buttonGbc.anchor     = gbc.WEST;
        buttonGb.setConstraints(btnStartOver, buttonGbc);
        buttonPanel.add(btnStartOver);

        buttonGbc.gridx      =  2;
        buttonGbc.gridy      =  0;
        buttonGbc.insets = new Insets(0, 15, 0, 0);
        buttonGbc.anchor     = gbc.WEST;
        buttonGb.setConstraints(btnCancel, buttonGbc);
        buttonPanel.add(btnCancel);


        gbc.fill      = gbc.NONE;
        gbc.anchor     = gbc.EAST;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 3;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(15, 15, 15, 15);
        gb.setConstraints(buttonPanel, gbc);
        p.add(buttonPanel);

        w.addWindowListener(new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent e)
                        {

                        }
                    });

        // Every button shares this one ActionListener, and actionPerformed tells them apart by the
        // event source.
        btnSubmit.addActionListener(this);
        btnCancel.addActionListener(this);
        btnAddOperand.addActionListener(this);
        btnAddOperator.addActionListener(this);
        btnAddComparator.addActionListener(this);
        btnStartOver.addActionListener(this);

        btnSubmit.addFocusListener(this);
        btnCancel.addFocusListener(this);
        btnAddOperand.addFocusListener(this);
        btnAddOperator.addFocusListener(this);
        btnAddComparator.addFocusListener(this);
        btnStartOver.addFocusListener(this);
        lstFunctions.addMouseListener(this);
        // Selection changes in the function list reach valueChanged, which rebuilds the operand
        // panel.
        lstFunctions.addListSelectionListener(this);


        // The lists are filled only after all components and listeners are in place.
        loadProcessFlowObjectProperties();
        return p;
    }


    /**
     * Clears and rebuilds functionPanel. Row 0 holds the Functions label plus a second header, and
     * row 1 holds the function list plus an input. With sysDateSelected the second column is a
     * blank spacer; otherwise constSelected chooses the value field over the column list.
     * sysDateSelected takes precedence when both flags are true.
     */
    void createFunctionPanel (boolean sysDateSelected, boolean constSelected){
        functionPanel.removeAll();

        int row = 0;
        GridBagLayout gb;
        GridBagConstraints gbc;
        gb = new GridBagLayout();
        gbc = new GridBagConstraints();
        functionPanel.setLayout(gb);

        gbc.fill      = gbc.NONE;
        gbc.anchor     = gbc.WEST;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(0, 2, 0, 0);
        gb.setConstraints(lblFunctions, gbc);
        functionPanel.add(lblFunctions);

        if (!sysDateSelected) {
            if (!constSelected){
                gbc.fill      = gbc.NONE;
                gbc.gridx     = 1;
                gbc.gridy     = row;
                gbc.gridwidth = 1;
                gbc.ipadx     = 0;
                gbc.ipady     = 0;
                gbc.insets    = new Insets(0, 15, 0, 0);
                gb.setConstraints(lblColumns, gbc);
                functionPanel.add(lblColumns);
            }
            else{
                gbc.fill      = gbc.NONE;
                gbc.gridx     = 1;
                gbc.gridy     = row;
                gbc.gridwidth = 1;
                gbc.ipadx     = 0;
                gbc.ipady     = 0;
                gbc.insets    = new Insets(0, 15, 0, 0);
                gb.setConstraints(lblValues, gbc);
                functionPanel.add(lblValues);
            }


        } else {
            // sysdate needs no argument, so an empty label stands in for the input column.
            gbc.fill      = gbc.NONE;
            gbc.gridx     = 1;
            gbc.gridy     = row;
            gbc.gridwidth = 1;
            gbc.ipadx     = 0;
            gbc.ipady     = 0;
            gbc.insets    = new Insets(0, 15, 0, 0);
            // The spacer's width of 160 matches the 160 pixel column pane and value field, which
            // keeps the operand panel the same width whichever input is shown.
            Dimension tmpDim = new Dimension(160, 10);
            lblDummySysdate.setPreferredSize(tmpDim);
            gb.setConstraints(lblDummySysdate, gbc);
            functionPanel.add(lblDummySysdate);
        }


        row++;
        gbc.insets    = new Insets(0,2, 2, 0);
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        // Single selection guarantees that getSelectedValue returns the one chosen function or
        // column.
        lstFunctions.setVisibleRowCount(6);
        lstFunctions.setFixedCellWidth(150);
        lstFunctions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane functionPane = new JScrollPane(lstFunctions);
        gb.setConstraints(functionPane, gbc);
        functionPanel.add(functionPane);
        if (!sysDateSelected) {
            if (!constSelected){
                gbc.fill      = gbc.NONE;
                gbc.gridx     = 1;
                gbc.gridy     = row;
                gbc.gridwidth = 1;
                gbc.insets    = new Insets(0,15, 2, 2);
                lstColumns.setVisibleRowCount(6);
                lstColumns.setFixedCellWidth(150);
                lstColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                JScrollPane columnsPane = new JScrollPane(lstColumns);
                // Only the width is forced to 160; the height stays the scroll pane's preferred
                // height for six visible rows.
                Dimension tmpDim = columnsPane.getPreferredSize();
                tmpDim = new Dimension(160, tmpDim.height);
                columnsPane.setPreferredSize(tmpDim);
                gb.setConstraints(columnsPane, gbc);
                functionPanel.add(columnsPane);
            } else {
                gbc.fill      = gbc.NONE;
                // NORTHWEST keeps the one-line value field level with the top of the taller
                // function list.
                gbc.anchor     = GridBagConstraints.NORTHWEST;
                gbc.gridx     = 1;
                gbc.gridy     = row;
                gbc.gridwidth = 1;
                gbc.insets    = new Insets(0,15, 2, 2);
                Dimension tmpDim = txtValue.getPreferredSize();
                Dimension newDim = new Dimension(160, tmpDim.height);
                txtValue.setPreferredSize(newDim);
                gb.setConstraints(txtValue, gbc);
                functionPanel.add(txtValue);
            }

        }

        row++;
        TitledBorder tb = BorderFactory.createTitledBorder( BorderFactory.createLineBorder(Color.black), "Operand");
        functionPanel.setBorder(tb);

        // Refreshes the panel after its children were replaced, so the new input becomes visible
        // while the dialog is open.
        functionPanel.updateUI();
    }

    /**
     * Builds a new panel holding the Operator label, the operator combo box fixed at 75 by 25, and
     * the Add Operator button 15 pixels below them.
     */
    JPanel createOperatorPanel(){
        cmbOperator.setPreferredSize(new Dimension(75, 25));
        int row = 0;
        JPanel opPanel = new JPanel();
        GridBagLayout gb;
        GridBagConstraints gbc;
        gb = new GridBagLayout();
        gbc = new GridBagConstraints();
        opPanel.setLayout(gb);

        gbc.fill      = gbc.NONE;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(0, 0, 0, 0);
        gb.setConstraints(lblOperator, gbc);
        opPanel.add(lblOperator);
        row++;

        gbc.fill      = gbc.NONE;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(0, 0, 0, 0);
        gb.setConstraints(cmbOperator, gbc);
        opPanel.add(cmbOperator);
        row++;

        gbc.insets    = new Insets(15, 0, 0, 0);
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gb.setConstraints(btnAddOperator, gbc);
        opPanel.add(btnAddOperator);

        return opPanel;
    }

    /**
     * Same layout as the operator panel, but with the comparator label, combo box and Add
     * Comparator button.
     */
    JPanel createComparatorPanel(){
        cmbComparator.setPreferredSize(new Dimension(75, 25));
        int row = 0;
        JPanel cmpPanel = new JPanel();
        GridBagLayout gb;
        GridBagConstraints gbc;
        gb = new GridBagLayout();
        gbc = new GridBagConstraints();
        cmpPanel.setLayout(gb);

        gbc.fill      = gbc.NONE;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(0, 0, 0, 0);
        gb.setConstraints(lblComparator, gbc);
        cmpPanel.add(lblComparator);
        row++;

        gbc.fill      = gbc.NONE;
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gbc.ipadx     = 0;
        gbc.ipady     = 0;
        gbc.insets    = new Insets(0, 0, 0, 0);
        gb.setConstraints(cmbComparator, gbc);
        cmpPanel.add(cmbComparator);
        row++;

        gbc.insets    = new Insets(15, 0, 0, 0);
        gbc.gridx     = 0;
        gbc.gridy     = row;
        gbc.gridwidth = 1;
        gb.setConstraints(btnAddComparator, gbc);
        cmpPanel.add(btnAddComparator);

        return cmpPanel;
    }



    public void focusGained(FocusEvent e) {

    }

    public void focusLost(FocusEvent e) {

    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {

    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }



    /**
     * Only lstFunctions is handled. The chosen function's name decides which input the operand
     * panel shows.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == lstFunctions){
            int selIndex = lstFunctions.getSelectedIndex();
            if (( selIndex < 0))
                lstFunctions.setSelectedIndex(0);
            lstFunctions.setSelectedIndex(selIndex);
            String function = (lstFunctions.getSelectedValue()).toString();
            boolean sysDateSelected = false;
            boolean constSelected = false;
            // sysdate is tested first. Any name containing "constant" shows the value field, for
            // example "daysconstant()" as well as "constant".
            if (function.indexOf("sysdate") >= 0) {
                sysDateSelected = true;
            } else if (function.indexOf("constant") >= 0){
                constSelected = true;
            } else {
                // For valueof() the first column is preselected, so Add Operand has a column to
                // use without another click.
                lstColumns.setSelectedIndex(0);
            }
            createFunctionPanel(sysDateSelected, constSelected);

        }

    }


    /**
     * Cancel and Submit close or submit the form. The three Add buttons each pass validAddButtons
     * first and then append a token, and Start Over resets everything.
     */
    public void actionPerformed(ActionEvent e) {
        Object command = e.getSource();

        if ( command == this.btnCancel) {
            disposeForm();
        } else if (command == this.btnSubmit){
            processSubmit();
        } else if (command == this.btnAddOperand){
            if (!validAddButtons(btnAddOperand)) {
                return;
            }
            String operandStr = "";
            // With no function selected, the first entry, valueof(), is used.
            if (lstFunctions.isSelectionEmpty())
               lstFunctions.setSelectedIndex(0);
            String function = (lstFunctions.getSelectedValue()).toString();
            boolean justConst = false;

            boolean constValues = false;
            boolean sysDateSelected = false;

            // A position test separates the kinds: "constant" starts at index 0, so it is a bare
            // value, while "daysconstant()" has it at index 4 and wraps the value. A name with
            // neither word falls through to the column case.
            if (function.indexOf("constant") == 0) {
                justConst = true;
            }else if (function.indexOf("constant") > 0){
                constValues = true;
            }else if (function.indexOf("sysdate") >= 0 ) {
                sysDateSelected = true;

            }

            // Every constant kind needs a typed value; an empty field shows the blank_value
            // message and adds nothing.
            if ( (constValues || justConst) && (txtValue.getText().length() == 0 )){
                String errMessage = getErrorMessage("blank_value");
                JOptionPane.showMessageDialog(w, errMessage, "Error",
                                                          JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (justConst ){
                operandStr = txtValue.getText();
            }else if (sysDateSelected){
                operandStr = function;
            }else if (constValues){
                String constValueTxt = txtValue.getText();
                // Cutting the trailing "()" and wrapping the value gives, for "monthsconstant()"
                // (length 16) and value 3, substring(0, 14) = "monthsconstant", so the operand is
                // "monthsconstant(3)".
                operandStr = function.substring(0, function.length() - 2) + "(" + constValueTxt + ")";
            } else {
                if (lstColumns.isSelectionEmpty())
                    lstColumns.setSelectedIndex(0);
                // JList ignores setSelectedIndex(0) on an empty list, so with no columns the
                // selection stays null and the method returns without changing the text or the
                // flags.
                if (lstColumns.getSelectedValue() == null)
                    return;
                String column = (lstColumns.getSelectedValue()).toString();
                // For "valueof()" and a column entry column1 this yields "valueof(column1)".
                operandStr = function.substring(0, function.length() - 2) + "(" + column + ")";
            }
            // The first token is written without a leading space, and later tokens are joined with
            // one space, for example "valueof(column1) + 10".
            if (txtSubCond.getText().length() == 0){
                txtSubCond.setText(operandStr);
            } else {
                txtSubCond.setText(txtSubCond.getText() + " " + operandStr);
            }
            operandJustAdded = true;
            operatorJustAdded = false;
            comparatorJustAdded = false;
        }else if (command == this.btnAddOperator){
            if (!validAddButtons(btnAddOperator)) {
                return;
            }
            String text = txtSubCond.getText();
            // validAddButtons has already required an operand before this, so the text is
            // non-empty and the leading space separates the tokens.
            txtSubCond.setText(text + " " + cmbOperator.getSelectedItem().toString());
            operandJustAdded = false;
            operatorJustAdded = true;
            comparatorJustAdded = false;
        }else if (command == this.btnAddComparator){
            if (!validAddButtons(btnAddComparator)) {
                return;
            }
            String text = txtSubCond.getText();
            txtSubCond.setText(text + " " + cmbComparator.getSelectedItem().toString());
            operandJustAdded = false;
            operatorJustAdded = false;
            comparatorJustAdded = true;
        }else if (command == this.btnStartOver){
            // After clearing, all flags are false, so the next valid step is Add Operand, as at
            // start.
            txtSubCond.setText("");
            operandJustAdded = false;
            operatorJustAdded = false;
            comparatorJustAdded = false;
        }

    }

    // An operand must alternate with an operator or comparator.
    boolean validAddButtons(JButton sender){
        // After an operand only an operator or comparator may follow. After an operator or
        // comparator only an operand may follow. With no flag set only an operand may start the
        // text. For example, pressing Add Operator on an empty text shows operand_needed.
        if (operandJustAdded) {
            if (sender == btnAddOperator || sender == btnAddComparator) {
                return true;
            } else {
                String errMessage = getErrorMessage("operator_or_comparator_needed");
                JOptionPane.showMessageDialog(w, errMessage, "Error",
                                                            JOptionPane.ERROR_MESSAGE);
            return false;
            }

        } else if (operatorJustAdded || comparatorJustAdded) {
            if (sender == btnAddOperand) {
                return true;
            } else {
                String errMessage = getErrorMessage("operand_needed");
                JOptionPane.showMessageDialog(w, errMessage, "Error",
                                                            JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else {
            if (sender == btnAddOperand) {
                return true;
            } else {
                String errMessage = getErrorMessage("operand_needed");
                JOptionPane.showMessageDialog(w, errMessage, "Error",
                                                            JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
    }

    /**
     * Sends the text back to the parent only after validFields passes; on failure the dialog stays
     * open with its text unchanged.
     */
    public void processSubmit(){
        //  Validate fields
        if (!validFields()){
            return;
        }
        // The parent's fields are written directly, first the text field and then the list.
        parentForm.txtSubCond.setText(txtSubCond.getText());
        Vector subCondLst = InfoletUtil.getJListData(parentForm.lstSubConds);
        subCondLst.addElement(txtSubCond.getText());
        parentForm.lstSubConds.setListData(subCondLst);    //modified data
        // The newly appended condition is the last element, so selecting size() - 1 highlights it
        // in the parent's list.
        parentForm.lstSubConds.setSelectedIndex(subCondLst.size() - 1);
        disposeForm();
    }

    /**
     * Rejects empty text and any text whose last token is neither an operand nor the "is null"
     * comparator, such as "valueof(column1) +".
     */
    boolean validFields(){
        if (txtSubCond.getText().length() == 0){
            String errMessage = getErrorMessage("blank_sub_condition");
            JOptionPane.showMessageDialog(w, errMessage, "Error",
                                                      JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // For example, "valueof(a) + 10" passes because an operand came last, "valueof(a) is null"
        // passes through the comparator clause, and "valueof(a) <" fails with operand_needed.
        if (!operandJustAdded && !(comparatorJustAdded && txtSubCond.getText().endsWith("is null"))){
            String errMessage = getErrorMessage("operand_needed");
            JOptionPane.showMessageDialog(w, errMessage, "Error",
                                                      JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }


    /**
     * Copies the fixed function names into a Vector for the function list and shows the
     * constructor's column entries in the column list.
     */
    public void loadProcessFlowObjectProperties(){
        Vector functionLst = new Vector();
        for (int i = 0; i < functionList.length; i++) {
            functionLst.addElement(functionList[i]);
        }
        lstFunctions.setListData(functionLst);
        lstColumns.setListData(allCols);
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }


}
