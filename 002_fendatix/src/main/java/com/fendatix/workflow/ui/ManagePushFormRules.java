/*
 * A modal Swing dialog that lists the push-form rules of one infolet in a table and edits them in
 * memory. The rules come from the list held in the caller's data map under PUSH_FORM_RULES. If
 * that list is absent, they are read from the rule, action and message tables and stored back into
 * the map. Double-clicking a condition or action cell opens a sub-dialog for it. On submit the
 * rows are validated and copied back into that same list, and each rule and action is marked with
 * an x_mode of INSERT, UPDATE or DELETE, with no database write here. The static query helpers and
 * getActionMessageList work without a dialog instance.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

/**
 * The dialog is its own listener, but only the action, mouse-click and mouse-move callbacks do any
 * work; the focus, key and other mouse callbacks are empty.
 */
public class ManagePushFormRules extends WorkFlowDBAccess implements ActionListener,MouseListener,FocusListener,KeyListener,MouseMotionListener {

    static final String CLASS_ID = "ManagePushFormRules";
    /**
     * Map shared with the caller; its PUSH_FORM_RULES entry is the list of rule maps, which
     * loading fills when absent and submitting rewrites in place.
     */
    HashMap data;
    /**
     * Key under which data holds the rule list; the keys that follow name the fields of one rule
     * map, matching the columns read from si_pushform_rules.
     */
    static final String PUSH_FORM_RULES ="PUSH_FORM_RULES";
    static final String RULE_ID ="PUSHFORM_RULE_ID";
    static final String RULE_NAME ="PUSHFORM_RULE_NAME";
    static final String RULE_ORDER ="PUSHFORM_RULE_ORDER";
    static final String ACTION_EXECUTE ="PUSHFORM_ACTION_EXECUTE";
    static final String CONDITION ="PUSHFORM_CONDITION";
    static final String INFOLET_ID="INFOLET_ID";

    /**
     * Key of a rule map's action list; the keys below name the fields of one action map, filled
     * from si_pushform_actions and si_pushform_messages.
     */
    static final String ACTIONS ="ACTIONS";
    static final String ACTION_ID ="PUSHFORM_ACTION_ID";
    static final String ACTION_TEXT ="PUSHFORM_ACTION_TEXT";
    static final String ACTION_TYPE ="PUSHFORM_ACTION_TYPE";
    static final String MESSAGE_ID ="PUSHFORM_MESSAGE_ID";
    static final String MESSAGE_TEXT ="PUSHFORM_MESSAGE_TEXT";
    /**
     * Values stored under ACTION_TYPE: actions parsed from the if column (4) get IF, those from
     * the else column (5) get ELSE.
     */
    static final String IF_ACTION = "IF";
    static final String ELSE_ACTION = "ELSE";
    /**
     * An action text containing this marker carries a message, and getActionMessageList takes the
     * text after it as MESSAGE_TEXT.
     */
    static final String MSG_SYMBOL = "stop_submission(";
    /**
     * Both buttons are replaced in initialize by custom buttons with focus and pressed icons, and
     * the listeners attach to those replacements.
     */
    JButton btnSubmit = new JButton("");
    JButton btnCancel = new JButton("");
    ImageIcon cancelIcon, submitIcon, cancelFocusIcon, submitFocusIcon, cancelPressedIcon , submitPressedIcon;
    JTable table;
    ToolTipManager toolmger;
    /**
     * Infolet whose rules are edited; when it is not above zero and data has no rule list, the
     * table is loaded from an empty list.
     */
    int infoletId;
    /**
     * Column list handed to the condition and action sub-dialogs opened from the table.
     */
    Vector allCols = null;

    
    /**
     * The fields are set before initialize runs, because initialize ends by loading the table from
     * data and infoletId. The same modal JDialog is stored in both d and w, and it is built and
     * sized here but not shown.
     */
    public ManagePushFormRules(JFrame parent, int infoletId, HashMap data, Vector cols) {

        this.data = data;
        this.infoletId = infoletId;
        this.allCols = cols;
        
        d = new JDialog(parent, true);
        w = d;
        JPanel panel = initialize();
        d.getContentPane().add(panel);
        d.setTitle("ProcessFlow Designer -  Manage Rules");
        d.pack();
        // The fixed size set after pack replaces the packed size.
        d.setSize(740, 320);
        d.setLocation(20, 20);
    }

    /**
     * Builds the table above a submit/cancel pair and wires the listeners. It loads the rule rows
     * last, so the returned panel's table already has its model.
     */
    JPanel initialize() {
        GridBagLayout gridbag;
        GridBagConstraints c;

        String image_path = getImagePath();
        cancelIcon = new ImageIcon(image_path + "button_cancel.gif");
        submitIcon = new ImageIcon(image_path + "button_submit.gif");
        cancelFocusIcon = new ImageIcon(image_path + "button_cancel_focus.gif");
        submitFocusIcon = new ImageIcon(image_path + "button_submit_focus.gif");
        cancelPressedIcon = new ImageIcon(image_path + "button_cancel_focus_pressed.gif");
        submitPressedIcon = new ImageIcon(image_path + "button_submit_focus_pressed.gif");
        // These replace the plain buttons created with the fields; each is given its focus, normal
        // and pressed icons, and setIcon below shows the normal icon at start.
        btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
        btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        int y = 0;
        JPanel panel = new JPanel();
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();
        panel.setLayout(gridbag);
        c.fill = GridBagConstraints.HORIZONTAL;

        // creates the table
        table = new JTable();
        // Only one row at a time can be selected; cell contents are changed through the model and
        // the double-click sub-dialogs.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
        JScrollPane scrollpane = new JScrollPane(table);
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 1;
        // The scroll pane's internal padding sets the table area's size, halved when UtilsWF
        // reports that less padding is needed.
        if (UtilsWF.needLessPad()) {
            c.ipadx = 340;
            c.ipady = 100;
        } else {
            c.ipadx = 680;
            c.ipady = 200;
        }
        c.insets = new Insets(15, 15, 15, 15);
        gridbag.setConstraints(scrollpane, c);
        panel.add(scrollpane);
        y++;

        JPanel panelBtn = new JPanel();
        GridBagLayout gridbag1 = new GridBagLayout();
        GridBagConstraints c1 = new GridBagConstraints();
        panelBtn.setLayout(gridbag1);
        c1.fill = GridBagConstraints.NONE;

        c1.anchor = GridBagConstraints.EAST;
        c1.gridx = 0;
        c1.gridy = 0;
        c1.gridwidth = 1;
        gridbag1.setConstraints(btnSubmit, c1);
        panelBtn.add(btnSubmit);
        c1.gridx = 1;
        c1.gridy = 0;
        c1.insets = new Insets(0, 15, 0, 0);
        c1.anchor = GridBagConstraints.WEST;
        gridbag1.setConstraints(btnCancel, c1);
        panelBtn.add(btnCancel);

        // The constraints object is reused for the button row, so the table's padding must be
        // reset to zero here or the buttons would be stretched.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = y;
        c.gridwidth = 1;
        c.ipadx = 0;
        c.ipady = 0;
        c.insets = new Insets(0, 15, 15, 15);
        gridbag.setConstraints(panelBtn, c);
        panel.add(panelBtn);
        w.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
            }
        });
        btnSubmit.addActionListener(this);
        btnCancel.addActionListener(this);
        btnSubmit.addFocusListener(this);
        btnCancel.addFocusListener(this);
        // Registering the table with the shared tooltip manager lets the per-cell tooltips set in
        // mouseMoved appear.
        toolmger = ToolTipManager.sharedInstance();
        toolmger.registerComponent(table);
        // Runs last, once the table exists, so its model can be set.
        loadProcessFlowObjectProperties();

        return panel;
    }


    /**
     * Reads the rules of one infolet and enterprise, sorted by rule order, into maps keyed by the
     * rule constants. Each map also gets its action list, read by a further query per rule over
     * the same connection. Any failure is logged and the rows read so far are returned, so the
     * result is never null but may be partial or empty.
     */
    public static ArrayList getPushFormRuleList(Connection conn, int infoletId, int enterpriseId) {
        String sqlString;
        Statement stmt = null;

        ResultSet rset = null;
        ArrayList list = new ArrayList();
        try {
            sqlString = ("select PUSHFORM_RULE_ID, PUSHFORM_RULE_NAME, PUSHFORM_RULE_ORDER, PUSHFORM_ACTION_EXECUTE, PUSHFORM_CONDITION " +
                         " from si_pushform_rules where enterprise_id = " + enterpriseId + " and infolet_id = " + infoletId +
                         " order by PUSHFORM_rule_order");
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sqlString);
            while (rset.next()) {
                HashMap rmap = new HashMap();
                rmap.put(RULE_ID, rset.getString(1));
                rmap.put(RULE_NAME, rset.getString(2));
                rmap.put(RULE_ORDER, rset.getString(3));
                rmap.put(ACTION_EXECUTE, rset.getString(4));
                rmap.put(CONDITION, rset.getString(5));
                // This query runs while rset is still open on the same connection.
                rmap.put(ACTIONS, getPushFormActionList(conn, rset.getString(1)));

                list.add(rmap);
            }

        } catch(Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        } finally {
            SQLHelper.closeResultSet(rset);
            SQLHelper.closeStatement(stmt);
        }

        return list;

    }


    /**
     * Reads the actions of one rule. rule_id is placed in the SQL unquoted, so it must be numeric
     * text. Each action map carries the rule id, text and type, plus message fields that default
     * to empty strings. Failures are logged and the partial list is returned.
     */
    public static ArrayList getPushFormActionList(Connection conn, String rule_id) {
        String sqlString;
        Statement stmt = null;

        ResultSet rset = null;
        ArrayList list = new ArrayList();
        try {
            sqlString = ("select PUSHFORM_ACTION_ID, PUSHFORM_ACTION_TEXT, PUSHFORM_ACTION_TYPE " +
                         " from si_pushform_actions where PUSHFORM_rule_id = " + rule_id);
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sqlString);
            while (rset.next()) {
                final HashMap hm = new HashMap();
                hm.put(RULE_ID, rule_id);
                String action_id = rset.getString(1);
                hm.put(ACTION_ID, action_id);

                hm.put(ACTION_TEXT, rset.getString(2));
                hm.put(ACTION_TYPE, rset.getString(3));

                // Defaults so that an action without a message still has both message keys.
                hm.put(MESSAGE_ID, "");
                hm.put(MESSAGE_TEXT, "");

                // The message lookup runs only for a non-empty action id, and only the first
                // message row found is used.
                if (action_id != null && action_id.length() > 0) {
                    SQLHelper.executeQuery(conn,
                                           "select PUSHFORM_message_id, PUSHFORM_message_text from si_pushform_messages where PUSHFORM_action_id = " +
                                           action_id, new ResultHandler() {
                        // hm is final so this anonymous handler can write the message fields into
                        // it.
                        public void handle(ResultSet rset1) throws SQLException {
                            if (rset1.next()) {
                                hm.put(MESSAGE_ID, rset1.getString(1));
                                hm.put(MESSAGE_TEXT, rset1.getString(2));
                            }
                        }
                    });
                }
                list.add(hm);
            }

        } catch(Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        } finally {
            SQLHelper.closeResultSet(rset);
            SQLHelper.closeStatement(stmt);
        }

        return list;

    }


    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }

    /**
     * A double-click in the if (4) or else (5) action column opens Ifelseactions, with elseWindow
     * telling it which column was hit. A double-click in the condition column (3) opens
     * Createcondition. Both receive the table, row and column of the cell. Single clicks and other
     * columns do nothing.
     */
    public void mouseClicked(MouseEvent e) {
        Point p = e.getPoint();
        int row = table.rowAtPoint(p);
        int col = table.getColumnModel().getColumnIndexAtX(e.getX());
        boolean elseWindow = false;
        if (col == 5) {
            elseWindow = true;
        }

        if (e.getClickCount() == 2) {
            if (col == 4 || col == 5) {
                // An empty action cell is passed on as an empty string.
                String value = "";
                if (table.getValueAt(row, col) != null) {
                    value = table.getValueAt(row, col).toString();
                }
                new Ifelseactions(d, value, elseWindow, allCols, table, row, col).startForm();

            } else if (col == 3) {
                String value = table.getValueAt(row, col).toString();
                new Createcondition(d, value, table, row, col, allCols).startForm();
            }

        }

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
     * Cancel closes without touching data; submit validates and copies the rows into data before
     * closing.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == btnCancel) {
            disposeForm();
        } else if (obj == btnSubmit) {
            processSubmit();
        }
    }

    /**
     * Stops any open cell edit, validates, then copies each named row into the rule list in data.
     * Row i is paired with list entry i, so the model's rows must stay in the order of the list it
     * was built from. Nothing is written to the database; the x_mode marks tell a later save what
     * to do. The dialog closes even if copying throws, and the error is only logged.
     */
    public void processSubmit() {

        // Without this, a value still being typed into a cell would not be in the model and so
        // would be neither validated nor saved.
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }

        if (!validFields()) {
            return;
        }

        try {
            ArrayList list = new ArrayList();
            // Uses the very list held in data, so edits change the caller's list directly.
            if (data.get(PUSH_FORM_RULES) != null) {
                list = (ArrayList) data.get(PUSH_FORM_RULES);
            }

            for (int i = 0; i < table.getModel().getRowCount(); i++) {
                boolean fromList = false;
                HashMap hm = new HashMap();

                // Rows within the list's size update their stored map; rows past it become new
                // rules.
                if (i < list.size()) {
                    fromList = true;
                    hm = (HashMap) list.get(i);
                }

                Object tmpval = table.getModel().getValueAt(i, 0);
                // validFields has already ensured such a row is blank in every column but the
                // execute flag. A stored entry at this index is left as it was.
                if (tmpval == null || tmpval.equals("")) {
                    continue;
                }

                hm.put(RULE_NAME, table.getModel().getValueAt(i, 0));
                hm.put(RULE_ORDER, table.getModel().getValueAt(i, 1));
                String action_execute = "N";
                // Column 2 holds the execute flag; its text "true", in any case, becomes "Y", and
                // anything else becomes "N".
                if (Boolean.valueOf(table.getModel().getValueAt(i, 2).toString()) == true) {
                    action_execute = "Y";
                }
                hm.put(ACTION_EXECUTE, action_execute);
                hm.put(CONDITION, table.getModel().getValueAt(i, 3));

                hm.put(INFOLET_ID, "" + infoletId);

                ArrayList aclist = getActionMessageList(table.getModel().getValueAt(i, 4).toString(),
                                                        table.getModel().getValueAt(i, 5).toString());
                // Stored rules have their actions merged and are marked UPDATE, or INSERT while
                // their rule id is still "-1". New rules get rule
                // id "-1", marked INSERT, and carry the parsed actions as they are.
                if (fromList) {
                    // processActionInput changes the stored action list in place; the list is then
                    // put back under ACTIONS.
                    ArrayList processacList = (ArrayList) hm.get(ACTIONS);
                    processActionInput(processacList, aclist);

                    hm.put(ACTIONS, processacList);
                    hm.put("x_mode", "-1".equals(hm.get(RULE_ID)) ? "INSERT" : "UPDATE");
                    list.set(i, hm);
                } else {
                    hm.put(ACTIONS, aclist);
                    hm.put("x_mode", "INSERT");
                    hm.put(RULE_ID, "-1");
                    list.add(hm);

                }

            }
            // Putting the list again covers the case where data had none and a new list was built.
            data.put(PUSH_FORM_RULES, list);
            Logger.debug(CLASS_ID, "save data: " + data, null);

        } catch(Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        }

        disposeForm();

    }

    /**
     * Merges the edited actions into the stored actions of a rule. A stored action with no
     * matching text/type pair among the edited ones is marked DELETE, and an edited action with no
     * stored match is appended with INSERT. Stored actions that match keep the x_mode they already
     * had, except that a DELETE mark is cleared, or set back to INSERT for an action with id "-1".
     */
    void processActionInput(ArrayList firstactionList, ArrayList secondaclist) {
        if (firstactionList == null) {
            firstactionList = new ArrayList();
        }
        for (int i = 0; i < firstactionList.size(); i++) {
            HashMap action = (HashMap) firstactionList.get(i);
            // A null entry is removed and the index is stepped back so the entry that moves into
            // its place is not skipped.
            if (action == null) {
                firstactionList.remove(i);
                i--;
                continue;
            }
            // Matching is by text and type only, so an unchanged action keeps its stored id and
            // message. For example, a stored IF "a" edited to IF "b" leaves "a" marked DELETE, and
            // "b" is appended as INSERT by the second loop.
            if (!isExistInActions(action.get(ACTION_TEXT).toString(), action.get(ACTION_TYPE).toString(),
                                  secondaclist)) {
                action.put("x_mode", "DELETE");
                firstactionList.set(i, action);
            } else if ("DELETE".equals(action.get("x_mode"))) {
                if ("-1".equals(action.get(ACTION_ID))) {
                    action.put("x_mode", "INSERT");
                } else {
                    action.remove("x_mode");
                }
            }
        }

        // This pass runs after the first, and actions it appends are matched against in turn, so
        // two identical edited actions add only one entry.
        for (int i = 0; i < secondaclist.size(); i++) {
            HashMap action = (HashMap) secondaclist.get(i);

            if (!isExistInActions(action.get(ACTION_TEXT).toString(), action.get(ACTION_TYPE).toString(),
                                  firstactionList)) {
                action.put("x_mode", "INSERT");
                firstactionList.add(action);
            }

        }
    }

    /**
     * Linear, case-sensitive search for an action map with equal text and type; an empty list
     * gives false. Every map in the list needs non-null text and type for toString to succeed.
     */
    boolean isExistInActions(String aText, String aType, ArrayList list) {
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            HashMap action = (HashMap) list.get(i);
            String text = action.get(ACTION_TEXT).toString();
            String type = action.get(ACTION_TYPE).toString();
            if (text.equals(aText) && type.equals(aType)) {
                flag = true;
                break;
            }

        }
        return flag;
    }

    /**
     * Turns the if and else cell texts into new action maps, if actions first, each with x_mode
     * INSERT and action and rule id "-1". How a cell's text is split is left to
     * Ifelseactions.parseActions, and a null element becomes empty text. Only actions containing
     * the stop_submission marker get message keys, with message id "-1"; maps read from the
     * database always carry both message keys.
     */
    static ArrayList getActionMessageList(String ifAction, String elseAction) {
        ArrayList list = new ArrayList();

        Vector aList = Ifelseactions.parseActions(ifAction);
        for (int i = 0; i < aList.size(); i++) {
            HashMap map = new HashMap();
            map.put("x_mode", "INSERT");
            map.put(ACTION_ID, "-1");
            String text = "";
            if (aList.elementAt(i) != null) {
                text = aList.elementAt(i).toString();
            }
            map.put(ACTION_TEXT, text);
            map.put(ACTION_TYPE, IF_ACTION);
            map.put(RULE_ID, "-1");
            if (text.indexOf(MSG_SYMBOL) >= 0) {
                map.put(MESSAGE_ID, "-1");
                // The message is the text after "stop_submission(" with the last character cut
                // off. For example, "stop_submission(Bad value)" gives "Bad value". When nothing
                // follows the symbol, the message is empty.
                int start = text.indexOf(MSG_SYMBOL) + MSG_SYMBOL.length();
                // With the text exactly "stop_submission(", start is 16 and length - 1 is 15;
                // Math.max lifts the end to 16, so substring returns "" instead of throwing.
                String message = text.substring(start, Math.max(start, text.length() - 1));
                map.put(MESSAGE_TEXT, message);
            }
            list.add(map);
        }

        // The else cell is handled like the if cell, with type ELSE.
        aList = Ifelseactions.parseActions(elseAction);
        for (int i = 0; i < aList.size(); i++) {
            HashMap map = new HashMap();
            map.put("x_mode", "INSERT");
            map.put(ACTION_ID, "-1");
            String text = "";

            if (aList.elementAt(i) != null) {
                text = aList.elementAt(i).toString();
            }
            map.put(ACTION_TEXT, text);
            map.put(ACTION_TYPE, ELSE_ACTION);
            map.put(RULE_ID, "-1");
            if (text.indexOf(MSG_SYMBOL) >= 0) {
                map.put(MESSAGE_ID, "-1");
                int start = text.indexOf(MSG_SYMBOL) + MSG_SYMBOL.length();
                String message = text.substring(start, Math.max(start, text.length() - 1));
                map.put(MESSAGE_TEXT, message);
            }
            list.add(map);
        }

        return list;

    }

    /**
     * Looks up a rule id by exact name within one infolet and enterprise, with the name passed
     * through SQLHelper.stringQuote inside the quotes. It returns the first row's id, or -1 when
     * there is no match or the query fails, in which case the error is only logged.
     */
    static int getPushFormRuleIdFromName(Connection conn, String rulename, String infoletId, int enterpriseId) {
        int rule_id = -1;
        String sqlString;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            sqlString =
                    ("select PUSHFORM_RULE_ID from si_pushform_rules where enterprise_id = " + enterpriseId + " and infolet_id = " +
                     infoletId + " and PUSHFORM_rule_name= '" + SQLHelper.stringQuote(rulename) + "'");
            stmt = conn.createStatement();
            rset = stmt.executeQuery(sqlString);
            if (rset.next()) {
                Logger.debug(CLASS_ID, "rule name found....", null);
                rule_id = rset.getInt(1);

            }

        } catch(Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
        } finally {
            SQLHelper.closeResultSet(rset);
            SQLHelper.closeStatement(stmt);
        }

        Logger.debug(CLASS_ID, "rule_id: " + rule_id, null);

        return rule_id;
    }


    /**
     * Preferred widths for the six rule columns, with the condition column widest at 200; any
     * further column gets 100. The six widths add up to 100 + 40 + 80 + 200 + 130 + 130 = 680,
     * equal to the wider table padding.
     */
    void adjustColumnSize(JTable table) {
        TableColumn column = null;

        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            switch (i) {
            case 0:
                column.setPreferredWidth(100);
                break;
            case 1:
                column.setPreferredWidth(40);
                break;
            case 2:
                column.setPreferredWidth(80);
                break;
            case 3:
                column.setPreferredWidth(200);
                break;
            case 4:
                column.setPreferredWidth(130);
                break;
            case 5:
                column.setPreferredWidth(130);
                break;
            default:
                column.setPreferredWidth(100);
            }
        }

    }

    void adjustRowHeight(JTable table) {
        table.setRowHeight(20);
    }

    /**
     * Runs three passes and shows the first error found in a dialog, returning false. Rows with a
     * blank name must be blank elsewhere. Named rows need a numeric order and a non-empty
     * condition, if action and else action. Names and orders must be unique. An empty table
     * passes.
     */
    boolean validFields() {
        int i;
        for (i = 0; i < table.getModel().getRowCount(); i++) {
            boolean blankFlag = true;
            Object tmpval = table.getModel().getValueAt(i, 0);
            for (int j = 0; j < table.getModel().getColumnCount(); j++) {
                // Column 2, the execute flag, is not counted, so a row with only that set still
                // counts as blank.
                if (j == 0 || j == 2) {
                    continue;
                }
                Object obj = table.getValueAt(i, j);
                if (obj != null && obj.toString().length() > 0) {
                    blankFlag = false;
                    break;
                }
            }

            if ((tmpval == null || tmpval.equals("")) && blankFlag == true) {
                continue;
            }

            if (tmpval == null || tmpval.equals("")) {
                JOptionPane.showMessageDialog(w, getErrorMessage("blank_rule_name"), "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }

        Vector rulenames = new Vector();
        Vector orderlist = new Vector();

        for (i = 0; i < table.getModel().getRowCount(); i++) {
            Object tmpval = table.getModel().getValueAt(i, 0);
            if (tmpval == null || tmpval.equals("")) {
                continue;
            }
            int phase = 1;
            try {
                Object ordername = table.getModel().getValueAt(i, 1);
                // The order is parsed before the blank checks, so an empty or non-numeric order is
                // reported as rule_order_format; phase records that parsing succeeded.
                int order = Integer.valueOf(ordername.toString()).intValue();
                phase = 2;
                Object condition = table.getModel().getValueAt(i, 3);
                Object ifaction = table.getModel().getValueAt(i, 4);
                Object elseaction = table.getModel().getValueAt(i, 5);
                if (ordername == null || ordername.equals("")) {
                    JOptionPane.showMessageDialog(w, getErrorMessage("blank_rule_order"), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                if (condition == null || condition.equals("")) {
                    JOptionPane.showMessageDialog(w, getErrorMessage("blank_rule_condition"), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                if (ifaction == null || ifaction.equals("")) {
                    JOptionPane.showMessageDialog(w, getErrorMessage("blank_rule_if_action"), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                if (elseaction == null || elseaction.equals("")) {
                    JOptionPane.showMessageDialog(w, getErrorMessage("blank_rule_else_action"), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }

                rulenames.addElement(tmpval);
                orderlist.addElement(ordername);

            } catch(NumberFormatException ex) {
                // Only a failure while parsing the order is reported here.
                if (phase == 1) {
                    JOptionPane.showMessageDialog(w, getErrorMessage("rule_order_format"), "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }

            }

        }

        // Names are compared pairwise ignoring case, so "Rule1" and "RULE1" count as duplicates.
        if (rulenames.size() > 1) {
            boolean flag = true;
            for (int j = 0; j < rulenames.size() - 1; j++) {
                for (int k = j + 1; k < rulenames.size(); k++) {
                    if (rulenames.elementAt(j).toString().toUpperCase().
                        equalsIgnoreCase(rulenames.elementAt(k).toString().toUpperCase())) {
                        flag = false;
                    }
                }
            }
            if (!flag) {
                JOptionPane.showMessageDialog(w, getErrorMessage("rule_name_not_unique"), "Error",
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }

        // Orders are compared as integers, so "5" and "05" count as duplicates.
        if (orderlist.size() > 1) {
            boolean flag = true;
            for (int j = 0; j < orderlist.size() - 1; j++) {
                for (int k = j + 1; k < orderlist.size(); k++) {
                    if (Integer.valueOf(orderlist.elementAt(j).toString()).intValue() ==
                        Integer.valueOf(orderlist.elementAt(k).toString()).intValue()) {
                        flag = false;
                    }
                }
            }
            if (!flag) {
                JOptionPane.showMessageDialog(w, getErrorMessage("rule_order_not_unique"), "Error",
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
            return true;
        }

        return true;
    }


    /**
     * Fills the table from data's rule list. When data has no list and infoletId is positive, the
     * rules are read from the database and stored in data, so processSubmit updates that same
     * list. With data null nothing is loaded, and errors are only logged.
     */
    public void loadProcessFlowObjectProperties() {
        Connection conn = null;
        Logger.debug(CLASS_ID, " load data: " + data, null);
        if (data != null) {
            try {
                conn = getDefaultConnection(CLASS_ID, true);
                // The return still runs the finally block, so the connection is handed back even
                // though no model is set.
                if (isDBDown()) {
                    return;
                }
                ArrayList list = new ArrayList();
                if (data.get(PUSH_FORM_RULES) != null) {
                    list = (ArrayList) data.get(PUSH_FORM_RULES);
                } else if (infoletId > 0) {
                    list = getPushFormRuleList(conn, infoletId, getEnterpriseId());
                    data.put(PUSH_FORM_RULES, list);
                }

                // The model is built over the same list that processSubmit later pairs with the
                // rows by index.
                RulesTableModel model = new RulesTableModel(list);
                table.setModel(model);
                adjustColumnSize(table);
                adjustRowHeight(table);

            } catch(Exception ex) {
                Logger.error(CLASS_ID, "exception: " + ex, ex);
            } finally {
                returnConnection(conn);
            }
        }

    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyReleased(KeyEvent e) {

    }

    public void keyTyped(KeyEvent e) {

    }


    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        Point p = e.getPoint();
        int row = table.rowAtPoint(p);
        int col = table.getColumnModel().getColumnIndexAtX(e.getX());

        // The table's tooltip is cleared except over a non-empty name, condition, if-action or
        // else-action cell, which then shows its full text.
        table.setToolTipText(null);
        if (col == 0 || col == 3 || col == 4 || col == 5) {
            if (!table.getValueAt(row, col).toString().equals("")) {
                // The shared tooltip manager is global, so enabling it here affects every
                // component that uses tooltips.
                toolmger.setEnabled(true);
                table.setToolTipText(table.getValueAt(row, col).toString());
            }
        }
    }
}
