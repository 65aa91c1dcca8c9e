/*
 * Modal dialog that edits the list of if actions, or else actions, held in one cell of a workflow
 * table. The constructor builds the dialog and fills three lists: the fixed function names, the
 * column names passed in, and the actions parsed from the cell's existing comma-separated text.
 * Selecting a function rebuilds the upper panel, swapping the column list for a custom-message
 * area when the function is stop_submission. Add combines the chosen function with a column or
 * message into one entry and rejects exact duplicates, and Delete removes the selected entry.
 * Submit joins the entries with commas, writes the result back into the table cell and disposes
 * the dialog.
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
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The class listens to its own widgets. The dialog fields d and w and the helpers getImagePath,
 * getErrorMessage and disposeForm are inherited, not declared here.
 */
public class Ifelseactions extends WorkFlowDBAccess implements ActionListener, MouseListener, FocusListener, KeyListener, ListSelectionListener 
{
    static final String CLASS_ID = "Ifelseactions";
    JLabel lblDefineAction = new JLabel("Define If Actions");
    JLabel lblFunctions = new JLabel("Functions");
    JLabel lblColumns = new JLabel("Columns");
    JLabel lblNewCustMsg = new JLabel("New Custom Message");
    JLabel lblIfElseActions = new JLabel("If Actions");
    JList lstFunctions = new JList();
    JList lstColumns = new JList();
    JList lstIfElseActions = new JList();
    /**
     * Made read-only in initialize, so its text changes only through setText; Add refuses
     * stop_submission while it is empty.
     */
    JTextArea txtCustMsg = new NoFocusJTextArea("", 2, 15);
    JButton btnSubmit = new JButton("");
    JButton btnCancel = new JButton("");
    JButton btnAdd = new JButton("");
    JButton btnDelete = new JButton("");
    JButton btnCustMsg = new JButton("");
    ImageIcon cancelIcon, submitIcon, addIcon, deleteIcon, custMsgIcon,
              cancelFocusIcon, submitFocusIcon, addFocusIcon, deleteFocusIcon, custMsgFocusIcon,
              cancelPressedIcon, submitPressedIcon, addPressedIcon, deletePressedIcon, custMsgPressedIcon;
    /**
     * Comma-joined actions already stored in the target cell; parsed once in
     * loadProcessFlowObjectProperties, and it must not be null because parseActions reads its
     * length.
     */
    String actionStr = null;
    /**
     * table, rowNo and colNo name the one cell that processSubmit overwrites with the joined
     * actions.
     */
    JTable table;
    int rowNo, colNo;
    Vector actionVc = null;
    /**
     * Only changes the title and two labels; the editing logic is the same for if and else
     * actions.
     */
    boolean isElseAction = false;
    JPanel functionPanel = new JPanel();
    /**
     * Column names shown in lstColumns and also handed to the custom-message form.
     */
    Vector allCols = null;
    /**
     * Every entry ends in "()", which Add strips by dropping the last two characters before
     * inserting a column or message; stop_submission is recognised elsewhere by substring match.
     */
    String[] functionList = {"disable()", "enable()", "hide_field()", "show_field()", "mark_required()",
            "not_required()", "stop_submission()"};
    /**
     * processSubmit inserts the whole string between entries, while parseActions tests each
     * character with indexOf, so there every character of this string counts as a separator.
     */
    static final String delimiter = ",";

    public Ifelseactions(JDialog parent, String actionStr, boolean isElseAction, Vector allCols, 
                         JTable table, int rowNo, int colNo) {
        this.actionStr = actionStr;
        this.isElseAction = isElseAction;
        this.allCols = allCols;
        this.table = table;
        this.rowNo = rowNo;
        this.colNo = colNo;

        // The dialog and w must exist before initialize runs, because initialize attaches its
        // window listener to w.
        d = new JDialog(parent, true);
        w = d;
        d.getContentPane().add(initialize());
        String strProcessFlow = "Define If Actions";
        if (this.isElseAction) {
            strProcessFlow = "Define Else Actions";
            lblDefineAction.setText(strProcessFlow);
            lblIfElseActions.setText("Else Actions");
        }
        d.setTitle("ProcessFlow Designer - " + " " + strProcessFlow);
        // pack computes a preferred size that setSize then replaces with a fixed 453 by 545.
        d.pack();
        d.setSize(453,545);
        d.setLocation(20,20);
    }

    /**
     * Builds the main panel as six grid rows: title, function panel, Add and Delete, list label,
     * action list, then Submit and Cancel. Listeners are attached before
     * loadProcessFlowObjectProperties runs, so its initial selection already triggers
     * valueChanged.
     */
    JPanel initialize() {
        // Load images from disk
        String imagesPath = getImagePath();
        cancelIcon = new ImageIcon(imagesPath + "button_cancel.gif");
        submitIcon = new ImageIcon(imagesPath + "button_submit.gif");
        addIcon = new ImageIcon(imagesPath + "button_add.gif");
        deleteIcon = new ImageIcon(imagesPath + "button_delete.gif");
        custMsgIcon = new ImageIcon(imagesPath + "button_cust_msg.gif");
        cancelFocusIcon = new ImageIcon(imagesPath + "button_cancel_focus.gif");
        submitFocusIcon = new ImageIcon(imagesPath + "button_submit_focus.gif");
        addFocusIcon = new ImageIcon(imagesPath + "button_add_focus.gif");
        deleteFocusIcon = new ImageIcon(imagesPath + "button_delete_focus.gif");
        custMsgFocusIcon = new ImageIcon(imagesPath + "button_cust_msg_focus.gif");
        cancelPressedIcon = new ImageIcon(imagesPath + "button_cancel_focus_pressed.gif");
        submitPressedIcon = new ImageIcon(imagesPath + "button_submit_focus_pressed.gif");
        addPressedIcon = new ImageIcon(imagesPath + "button_add_focus_pressed.gif");
        deletePressedIcon = new ImageIcon(imagesPath + "button_delete_focus_pressed.gif");
        custMsgPressedIcon = new ImageIcon(imagesPath + "button_cust_msg_pressed.gif");

        // JButtons
        btnSubmit = new AllowedCustomJButton("",submitFocusIcon,submitIcon,submitPressedIcon);
        // These assignments replace the buttons made by the field initializers, so the listeners
        // added below must come after them to reach the buttons that are shown.
        btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelPressedIcon);
        btnAdd = new AllowedCustomJButton("",addFocusIcon,addIcon,addPressedIcon);
        btnDelete = new AllowedCustomJButton("",deleteFocusIcon,deleteIcon,deletePressedIcon);
        btnCustMsg = new AllowedCustomJButton("",custMsgFocusIcon,custMsgIcon,custMsgPressedIcon);
        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        btnAdd.setIcon(addIcon);
        btnAdd.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        btnDelete.setIcon(deleteIcon);
        btnDelete.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        btnCustMsg.setIcon(custMsgIcon);
        btnCustMsg.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        lblDefineAction.setFont(Constant.labelFont);
        lblDefineAction.setForeground(Constant.labelColor);
        lblFunctions.setFont(Constant.labelFont);
        lblFunctions.setForeground(Constant.labelColor);
        lblColumns.setFont(Constant.labelFont);
        lblColumns.setForeground(Constant.labelColor);
        lblIfElseActions.setFont(Constant.labelFont);
        lblIfElseActions.setForeground(Constant.labelColor);
        lblNewCustMsg.setFont(Constant.labelFont);
        lblNewCustMsg.setForeground(Constant.labelColor);

        int y = 0;  // y = row number
        // setup layout
        JPanel p = new JPanel();
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        p.setLayout(g);

        // Define Actions
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 2;
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(15,15,0,15);
        g.setConstraints(lblDefineAction, c);
        p.add(lblDefineAction);
        y++;

        // Functions panel
        createFunctionPanel(false);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 2;
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(15,15,0,15);
        g.setConstraints(functionPanel, c);
        p.add(functionPanel);
        y++;

        // Add and delete buttons
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(15,15,0,15);
        c.ipadx = 0;
        c.ipady = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 1;
        g.setConstraints(btnAdd, c);
        p.add(btnAdd);

        c.insets = new Insets(15,0,0,15);
        c.ipadx = 0;
        c.ipady = 0;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.gridy = y;
        c.gridwidth = 1;
        g.setConstraints(btnDelete, c);
        p.add(btnDelete);
        y++;

        // Selected If Actions
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(15,15,0,15);
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 2;
        g.setConstraints(lblIfElseActions, c);
        p.add(lblIfElseActions);
        y++;

        c.insets = new Insets(0,15,0,15);
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 2;
        lstIfElseActions.setVisibleRowCount(12);
        lstIfElseActions.setFixedCellWidth(400);
        // Single selection, so Delete removes at most one entry.
        lstIfElseActions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jspIfElses = new JScrollPane(lstIfElseActions);
        g.setConstraints(jspIfElses, c);
        p.add(jspIfElses);
        y++;

        // buttons
        JPanel btnPanel = new JPanel();
        GridBagLayout btnLayout = new GridBagLayout();
        // This local d is a GridBagConstraints and hides the inherited dialog field d for the rest
        // of the method.
        GridBagConstraints d = new GridBagConstraints();
        btnPanel.setLayout(btnLayout);
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.EAST;
        d.gridx = 0;
        d.gridy = 0;
        d.gridwidth = 1;
        btnLayout.setConstraints(btnSubmit, d);
        btnPanel.add(btnSubmit);
        d.gridx = 1;
        d.gridy = 0;
        d.insets = new Insets(0,15,0,0);
        d.anchor = GridBagConstraints.WEST;
        btnLayout.setConstraints(btnCancel, d);
        btnPanel.add(btnCancel);

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 2;
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(15,15,15,15);
        g.setConstraints(btnPanel, c);
        p.add(btnPanel);

        // The handler is empty, so closing from the title bar runs no code here and leaves the
        // table cell unchanged.
        w.addWindowListener(
        new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });

        // Attach listeners
        btnSubmit.addActionListener(this);
        btnCancel.addActionListener(this);
        btnAdd.addActionListener(this);
        btnDelete.addActionListener(this);
        // btnCustMsg is wired here even though it only appears in the stop_submission layout built
        // by createFunctionPanel.
        btnCustMsg.addActionListener(this);
        btnSubmit.addFocusListener(this);
        btnCancel.addFocusListener(this);
        btnAdd.addFocusListener(this);
        btnDelete.addFocusListener(this);
        btnCustMsg.addFocusListener(this);
        lstFunctions.addMouseListener(this);
        lstFunctions.addListSelectionListener(this);

        txtCustMsg.setEditable(false);

        // This has to run after the listeners above: selecting the first function fires
        // valueChanged, which rebuilds the function panel.
        loadProcessFlowObjectProperties();

        return p;
    }

    /**
     * Clears functionPanel and refills it in two rows: the labels, then the function list beside
     * either the column list or, for stop_submission, a panel with the message button, a label and
     * the read-only text. Each call reuses the same list and text objects and wraps them in new
     * scroll panes.
     */
    void createFunctionPanel(boolean isStopSubmission) {
       // create or rebuild the function panel
       functionPanel.removeAll();

        int y = 0;  // y = row number
        // setup layout
        GridBagLayout g = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        functionPanel.setLayout(g);
        // Functions
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 1;
        c.insets = new Insets(0,0,0,0); // top,left,bot,right
        g.setConstraints(lblFunctions, c);
        functionPanel.add(lblFunctions);
        if (!isStopSubmission) {
            // Columns
            c.fill = GridBagConstraints.NONE;
            c.gridx = 1;
            c.gridy = y;
            c.gridwidth = 1;
            c.insets = new Insets(0,15,0,0); // top,left,bot,right
            g.setConstraints(lblColumns, c);
            functionPanel.add(lblColumns);
        }
        y++;

        // functions list and column list
        c.insets = new Insets(0,0,0,0);

        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 1;
        lstFunctions.setVisibleRowCount(6);
        lstFunctions.setFixedCellWidth(150);
        lstFunctions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jspFunctions = new JScrollPane(lstFunctions);
        g.setConstraints(jspFunctions, c);
        functionPanel.add(jspFunctions);
        if (!isStopSubmission) {
            c.fill = GridBagConstraints.NONE;
            c.gridx = 1;
            c.gridy = y;
            c.gridwidth = 1;
            c.insets = new Insets(0,15,0,0);
            lstColumns.setVisibleRowCount(6);
            lstColumns.setFixedCellWidth(150);
            lstColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JScrollPane jspColumns = new JScrollPane(lstColumns);
            g.setConstraints(jspColumns, c);
            functionPanel.add(jspColumns);
        } else {
            // create a new message panel when stop submission is selected
            JPanel messagePanel = new JPanel();
            GridBagLayout mg = new GridBagLayout();
            GridBagConstraints mc = new GridBagConstraints();
            messagePanel.setLayout(mg);

            mc.fill = GridBagConstraints.NONE;
            mc.anchor = GridBagConstraints.WEST;
            mc.gridx = 0;
            mc.gridy = 0;
            mc.gridwidth = 1;
            mc.insets = new Insets(0,0,0,0); // top,left,bot,right
            mg.setConstraints(btnCustMsg, mc);
            messagePanel.add(btnCustMsg);
            mc.fill = GridBagConstraints.NONE;
            mc.anchor = GridBagConstraints.WEST;
            mc.gridx = 0;
            mc.gridy = 1;
            mc.gridwidth = 1;
            mc.insets = new Insets(15,0,0,0); // top,left,bot,right
            mg.setConstraints(lblNewCustMsg, mc);
            messagePanel.add(lblNewCustMsg);
            mc.fill = GridBagConstraints.NONE;
            mc.gridx = 0;
            mc.gridy = 2;
            mc.gridwidth = 1;
            mc.insets = new Insets(0,0,0,0);
            txtCustMsg.setLineWrap(true);
            txtCustMsg.setWrapStyleWord(true);
            JScrollPane jspCustMsg = new JScrollPane(txtCustMsg);
            // Vertical scrolling only; with word wrap on, long messages wrap inside the 2-row by
            // 15-column area.
            jspCustMsg.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            mg.setConstraints(jspCustMsg, mc);
            messagePanel.add(jspCustMsg);
		    
            c.fill = GridBagConstraints.NONE;
            c.gridx = 1;
            c.gridy = y;
            c.gridwidth = 1;
            c.insets = new Insets(0,15,0,0);
            g.setConstraints(messagePanel, c);
            functionPanel.add(messagePanel);
        }
        y++;

        // add border
        Border b = BorderFactory.createEmptyBorder(5,5,5,5); // top,left,bot,right
        functionPanel.setBorder(b);
        // updateUI reinstalls the UI delegate, which revalidates and repaints the panel so the
        // replaced children appear.
        functionPanel.updateUI();
    }

    /**
     * Focus listeners are attached to all five buttons and a mouse listener to lstFunctions, but
     * these callbacks do nothing, so those events are ignored.
     */
    public void focusGained(FocusEvent e) {}
    public void focusLost(FocusEvent e) {}
    public void mouseClicked(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    /**
     * Runs for every selection event from lstFunctions, whether adjusting or not, and rebuilds the
     * function panel each time; only a value containing stop_submission switches to the message
     * layout.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == lstFunctions) {
            int indexSelect = lstFunctions.getSelectedIndex();
           
            // With no selection it falls back to the first function; this setSelectedIndex call
            // fires the method again.
            if (indexSelect < 0) {
                lstFunctions.setSelectedIndex(0);
            }
            
            lstFunctions.setSelectedIndex(indexSelect); // select same function as before
            String selectedValue = lstFunctions.getSelectedValue().toString();
            boolean isStopSub = false;
            if (selectedValue.indexOf("stop_submission") >= 0) {
                isStopSub = true;
            }
            createFunctionPanel(isStopSub);
        }
    }

    /**
     * Dispatches on the button that fired; only Submit writes anything back to the table.
     */
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        if (src == btnCancel) {
            disposeForm();
        } else if (src == btnSubmit) {
            processSubmit();
        } else if (src == btnCustMsg) {
            txtCustMsg.setText("");
            // Clears the message first, then opens the message form, passing the dialog, the
            // column names and this instance.
            new Createcustmsg(d, this.allCols, this).startForm();
        } else if (src == btnAdd) { // user adds action to list
            String newFunc = "";
            // check if a value is selected
            if (lstFunctions.isSelectionEmpty()) {
               // If no function is chosen, the first one is used.
               lstFunctions.setSelectedIndex(0);
            }
            // get function from list
            String func = lstFunctions.getSelectedValue().toString();
            boolean isStopSub = false;
            if (func.indexOf("stop_submission") >= 0) {
               isStopSub = true;
            }
            if (isStopSub) {
                // check if custom message is empty
                if (txtCustMsg.getText().length() == 0) {
                    JOptionPane.showMessageDialog(w, getErrorMessage("blank_custom_msg"), "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // build function + custom message if stop submission 
                newFunc = func.substring(0, (func.length()-2)) + "(" + txtCustMsg.getText() + ")";
            } else {
                // check if a column value is selected
                if (lstColumns.isSelectionEmpty()) {
                    lstColumns.setSelectedIndex(0);
                }
                // get column from list
                String item = lstColumns.getSelectedValue().toString();
                // Example: "hide_field()" with the column STATUS gives "hide_field(STATUS)".
                newFunc = func.substring(0, (func.length()-2)) + "(" + item + ")";
            }

            // Duplicates are exact string matches through Vector.contains, so entries that differ
            // only in case are both accepted. On success this vector gets the new entry and
            // becomes the list data.
            Vector v = InfoletUtil.getJListData(lstIfElseActions);
            // verify function does not already exist in the list
            if (v.contains(newFunc)) {
                // error
                JOptionPane.showMessageDialog(w, getErrorMessage("action_duplicate"), "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // add ifelse function to the selectedifelse jlist
            v.addElement(newFunc);
            lstIfElseActions.setListData(v); // refresh list
        } else if (src == btnDelete) {
            // delete functions from lstIfElseActions
            Vector ModifiedGroups = new Vector();
            // get selected indices
            int[] indices = lstIfElseActions.getSelectedIndices();  
            // Keeps each element whose index is not among the selected indices. With the list [a,
            // b, c] and index 1 selected, the result is [a, c]; with nothing selected the array is
            // empty and the list is rebuilt unchanged.
            if (indices != null) {
                ListModel lm = lstIfElseActions.getModel();
                int size = lm.getSize();
                int found = 0;
                for (int x = 0; x < size; x++) {
                    found = 0;    
                    // search indices for each jlist object 
                    for (int i  = 0; i < indices.length; i++) {
                        if (x == indices[i]) {
                            found = 1;
                            break;
                        }
                    }
                    String obj = lm.getElementAt(x).toString();
                    if (found == 0) { // do not delete
                        ModifiedGroups.addElement(obj);
                    }             
                }
                // set list to new values
                lstIfElseActions.setListData(ModifiedGroups);
            }
        }
    }

    /**
     * Joins the entries in list order, writes the result into the table cell and disposes the
     * dialog; an empty list writes the empty string.
     */
    public void processSubmit() {
        if (!validFields()) { // check required fields
            return;
        }

        // save data
        String actions = "";
        ListModel obj = lstIfElseActions.getModel();
        int size = obj.getSize();
        // Example: [disable(A), show_field(B)] becomes "disable(A),show_field(B)", with no
        // delimiter before the first entry or after the last.
        for (int i  = 0; i < size; i++) {
            if (i == 0) {
                actions = obj.getElementAt(i).toString();
            } else {
                actions = actions + delimiter + obj.getElementAt(i).toString();
            }
        }
        Logger.debug(CLASS_ID, "submit actions: " + actions, null);

        // send modified properties to the table
        table.setValueAt(actions, rowNo, colNo); 

        // Disposal follows the table write, so Cancel, or a validFields check that fails, leaves
        // the cell as it was.
        disposeForm();
    }

    /**
     * Always returns true, so processSubmit never stops here.
     */
    boolean validFields() {
        boolean ret = true;

        return ret;
    }

    /**
     * Fills the function list from functionList and the column list from allCols, selects the
     * first entry of each, then shows the actions parsed from actionStr.
     */
    public void loadProcessFlowObjectProperties() {
        // load list of functions
        Vector functions = new Vector();
        for (int i = 0; i < functionList.length; i++) {
            functions.addElement(functionList[i]);
        }
        // set data into jlist
        lstFunctions.setListData(functions);
        // set data into jlist
        lstColumns.setListData(this.allCols);
        // select first row
        lstFunctions.setSelectedIndex(0);
        lstColumns.setSelectedIndex(0);

        // initialize list - display existing actions
        Vector parsedActions = parseActions(actionStr);
        lstIfElseActions.setListData(parsedActions);
    }

    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e) {}
    // This is the KeyListener interface method implemented
    public void keyTyped(KeyEvent e) {}

    /**
     * Inverse of the join in processSubmit; str must not be null. Tokens are not trimmed and empty
     * tokens are dropped, so "" gives an empty vector and "a,,b" gives two entries. A comma inside
     * an action's parentheses stays part of that action.
     */
    public static Vector parseActions(String str) 
    {
       Vector vReturn = new Vector();
       StringBuffer token = new StringBuffer();
       for (int i = 0; i < str.length(); i++) {
           char ch = str.charAt(i);
           String t = token.toString();
           // Splits at a comma only when the token so far has no '(', or when it ends in ')' and a
           // name followed by '(', a comma or the end comes next. For
           // "disable(A),stop_submission(x, y)" the first comma splits, because "disable(A)" ends
           // in ')' and "stop_submission(" follows. The comma in "x, y" does not split, because
           // the token "stop_submission(x" does not end in ')'.
           if (delimiter.indexOf(ch) >= 0
                   && (t.indexOf('(') < 0 || (t.endsWith(")") && startsAction(str, i + 1)))) {
               if (t.length() > 0) {
                   vReturn.addElement(t);
               }
               token.setLength(0);
           } else {
               token.append(ch);
           }
       }
       if (token.length() > 0) {
           vReturn.addElement(token.toString());
       }

       return vReturn;
    }

    /**
     * Skips letters, digits and underscores starting at from, then reports whether the run ends at
     * the end of s or is followed by '(' or a comma. For ", y", from points at the space, nothing
     * is skipped and the space makes the result false.
     */
    private static boolean startsAction(String s, int from) {
       int i = from;
       while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
           i++;
       }
       return i == s.length() || s.charAt(i) == '(' || delimiter.indexOf(s.charAt(i)) >= 0;
    }

}
