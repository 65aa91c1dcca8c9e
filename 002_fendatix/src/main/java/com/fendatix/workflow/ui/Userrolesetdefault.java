/*
 * Shows a modal dialog that lists every role of the enterprise with an include flag, and edits the
 * default role list stored under DEFAULT_ROLES_ASSIGN in the caller's data map. Building the panel
 * loads properties through a pooled connection: it reads the stored default list, the complete
 * role list and the rights lookup, then marks each role and installs the table model. On submit,
 * the checked rows become maps of PROCESS_FLOW_ID and ROLE_ID, which refill the same list object,
 * and the canvas layout is flagged as changed. Hovering over the role-name column builds a tooltip
 * of that role's rights from a string of '1' flags.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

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
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

/**
 * Modify assign user roles at process flow level, and save to the properties of process flow.
 * 
 */
public class Userrolesetdefault extends WorkFlowDBAccess implements ActionListener, FocusListener,
        KeyListener, MouseListener, MouseMotionListener {
    /**
     * Process flow property map supplied by the caller; it is read on load and updated in place on
     * submit, and getProperties returns the same map.
     */
    HashMap data;

    /**
     * Key whose value is an ArrayList of HashMaps, each holding at least ROLE_ID.
     */
    static final String C_DEFAULT_ROLES_ASSIGN = "DEFAULT_ROLES_ASSIGN";

    static final String CLASS_ID = "Userrolesetdefault";

    protected MainCanvas mainCanvas;

    JButton btnSubmit = new JButton("");

    JButton btnCancel = new JButton("");

    JTable tableDefaultRoles = new JTable();

    ImageIcon cancelIcon, submitIcon, submitFocusIcon, cancelFocusIcon, cancelPressedIcon,
            submitPressedIcon;

    /**
     * Each element is a HashMap with ROLE_NAME, ROLE_ID and ACCESS_RIGHTS, and
     * applyDefaultUserRoles adds IS_INCLUDE to it.
     */
    ArrayList completeRoleList;

    /**
     * Either the list taken from data or a fresh empty one; saving clears and refills this same
     * object.
     */
    ArrayList defaultRoles;

    /**
     * Rights lookup whose maps hold ACCESS_RIGHT_NAME and a 1-based ACCESS_RIGHT_CODE.
     */
    ArrayList rightsList;

    String pfId;

    ToolTipManager toolmger;

    public Userrolesetdefault(JFrame f, HashMap data, MainCanvas mainCanvas, String pfId) {
        this.data = data;
        this.mainCanvas = mainCanvas;
        this.pfId = pfId;
        // The dialog is modal, and w points at the same window so that initialize can attach its
        // window listener.
        d = new JDialog(f, true);
        w = d;
        // initialize must run after d exists because it reads d's background colour and registers
        // a listener on w.
        d.getContentPane().add(initialize());
        d.setTitle("ProcessFlow Designer -  User role set default");

        d.pack();
        d.setSize(300, 270);
        d.setLocation(100, 120);
        // For a modal dialog show blocks until the dialog is disposed, so the next line runs only
        // after the dialog closes.
        d.show();
        toolmger.setEnabled(true);

    }

    JPanel initialize() {

        // Icons for allowed == default (plain)
        String iconPath = getImagePath();

        cancelIcon = new ImageIcon(iconPath + "button_cancel.gif");
        submitIcon = new ImageIcon(iconPath + "button_submit.gif");

        // Icons for allowed == true (from custom JButton)
        cancelFocusIcon = new ImageIcon(iconPath + "button_cancel_focus.gif");
        submitFocusIcon = new ImageIcon(iconPath + "button_submit_focus.gif");

        // Icons for pressing on the button when in allowed_focus == true
        cancelPressedIcon = new ImageIcon(iconPath + "button_cancel_focus_pressed.gif");
        submitPressedIcon = new ImageIcon(iconPath + "button_submit_focus_pressed.gif");

        // The plain buttons created in the field initialisers are replaced here, before any
        // listener is attached.
        btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
        btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);

        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        int gridX = 0;
        JPanel panel2 = new JPanel();
        GridBagLayout gridBag2 = new GridBagLayout();
        GridBagConstraints constraints2 = new GridBagConstraints();
        panel2.setLayout(gridBag2);

        // Row 0 holds the scroll pane, padded 240 by 150 pixels so the table has a visible area.
        constraints2.gridx = 0;
        constraints2.gridy = gridX;
        constraints2.gridwidth = 1;
        constraints2.ipadx = 240;
        constraints2.ipady = 150;
        constraints2.insets = new Insets(15, 15, 0, 15);

        tableDefaultRoles.setBackground(d.getBackground());
        JScrollPane scrollPane = new JScrollPane(tableDefaultRoles);
        gridBag2.setConstraints(scrollPane, constraints2);
        panel2.add(scrollPane);
        gridX++;

        JPanel buttonPanel = new JPanel();
        GridBagLayout gridButton = new GridBagLayout();
        GridBagConstraints constButton = new GridBagConstraints();
        buttonPanel.setLayout(gridButton);

        constButton.gridx = 0;
        constButton.gridy = 0;
        constButton.insets = new Insets(0, 15, 0, 0);
        gridButton.setConstraints(btnSubmit, constButton);
        buttonPanel.add(btnSubmit);

        constButton.gridx = 1;
        constButton.gridy = 0;
        constButton.insets = new Insets(0, 15, 0, 0);
        gridButton.setConstraints(btnCancel, constButton);
        buttonPanel.add(btnCancel);

        // Row 1 holds the button panel, anchored right with no extra padding.
        constraints2.insets = new Insets(15, 0, 15, 15);
        constraints2.fill = GridBagConstraints.NONE;
        constraints2.anchor = GridBagConstraints.EAST;
        constraints2.gridx = 0;
        constraints2.ipadx = 0;
        constraints2.ipady = 0;
        constraints2.gridy = gridX;
        constraints2.gridwidth = 1;
        gridBag2.setConstraints(buttonPanel, constraints2);
        panel2.add(buttonPanel);

        // The handler is empty, so closing from the window frame runs no submit code and leaves
        // data unchanged.
        w.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });

        // add listeners
        btnSubmit.addActionListener(this);
        btnCancel.addActionListener(this);
        btnSubmit.addFocusListener(this);
        btnCancel.addFocusListener(this);
        tableDefaultRoles.addMouseListener(this);
        // Motion events drive mouseMoved, which builds the per-row rights tooltip.
        tableDefaultRoles.addMouseMotionListener(this);

        // load ProcessFlowObject properties
        loadProcessFlowObjectProperties();

        // The tooltip manager is shared across the application, and registering the table lets
        // setToolTipText take effect.
        toolmger = ToolTipManager.sharedInstance();
        toolmger.registerComponent(tableDefaultRoles);

        return panel2;
    }

    public void actionPerformed(ActionEvent e) {
        Connection con = null;
        Object node = e.getSource();

        // Ends any active cell edit first, so a checkbox toggle still held by the editor reaches
        // the model before submit reads the rows.
        if (tableDefaultRoles.getCellEditor() != null)
            tableDefaultRoles.getCellEditor().stopCellEditing();

        // Cancel disposes the dialog without touching data.
        if (node == btnCancel) {
            d.dispose();
        } else if (node == btnSubmit) {
            if (!validFields())
                return;

            setCursorWait();

            try {
                {
                    con = getDefaultConnection(CLASS_ID, true);
                    // An early return still runs the finally block, which restores the cursor and
                    // returns the connection, but the dialog stays open.
                    if (isDBDown())
                        return;

                    // fetch below derived data into data. user role set default data assign
                    // DEFAULT_ROLES_ASSIGN
                    saveDefaultRolesInput();

                    // Writes the saved list to the debug log, showing what submit stored under the
                    // key.
                    Logger
                            .debug(CLASS_ID,
                                    "after submit, users role set default data: "
                                            + data.get(C_DEFAULT_ROLES_ASSIGN), null);
                }
                // The canvas is flagged only after the role list was stored successfully.
                mainCanvas.setIsLayoutDirty(true);
                setCursorArrow();
                // The dialog is disposed only on success; on an exception it is logged at debug
                // level and the dialog remains open.
                d.dispose();
            } catch (Exception e1) {
                Logger.debug(CLASS_ID, "exception: " + e1, e1);
            } finally {
                setCursorArrow();
                returnConnection(con);
            }
        }
    }

    /**
     * Always returns true, so submit is never blocked by validation.
     */
    public boolean validFields() {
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

    public void loadProcessFlowObjectProperties() {
        // With no data map, no table model is installed and the table stays empty.
        if (data == null)
            return;
        Logger.debug(CLASS_ID, "load default user roles property: "
                + data.get(C_DEFAULT_ROLES_ASSIGN), null);

        Connection con = null;
        try {
            con = getDefaultConnection(CLASS_ID, true);
            if (isDBDown())
                return;

            // A missing key yields an empty list, so every role starts unchecked.
            defaultRoles = (ArrayList) data.get(C_DEFAULT_ROLES_ASSIGN);
            if (defaultRoles == null)
                defaultRoles = new ArrayList();
            // Both lists must be loaded before applyDefaultUserRoles, which iterates them without
            // null checks.
            completeRoleList = Userroleassign.getCompleteRoleList(con, getEnterpriseId());

            rightsList = Userroledefine.getRightsLookup(con);

            applyDefaultUserRoles();

        } catch (Exception e) {
            Logger.debug(CLASS_ID, "exception: " + e, e);
        } finally {
            returnConnection(con);
        }
    }

    /**
     * For each role it searches the default list by trimmed ROLE_ID, for example stored "7 "
     * matches role "7". It writes IS_INCLUDE "Y" or "N" into the role's own map. Any exception is
     * logged, and the table model may then not be set.
     */
    public void applyDefaultUserRoles() {
        try {
            // ADD ALL INCLUDE FLAG
            for (int i = 0; i < completeRoleList.size(); i++) {
                boolean found = false;

                HashMap hm = (HashMap) completeRoleList.get(i);
                Logger.debug(CLASS_ID, "hm: " + hm, null);
                String roleName = hm.get("ROLE_NAME").toString();
                String roleId = hm.get("ROLE_ID").toString().trim();
                int j;
                for (j = 0; j < defaultRoles.size(); j++) {
                    HashMap dfter = (HashMap) defaultRoles.get(j);
                    if (roleId.equals(dfter.get("ROLE_ID").toString().trim())) {
                        found = true;
                        break;
                    }
                }
                if (found)
                    hm.put("IS_INCLUDE", "Y");
                else
                    hm.put("IS_INCLUDE", "N");

                completeRoleList.set(i, hm);
            }
            // The table model is built from the flagged list; saveDefaultRolesInput later reads
            // column 0 as the include flag and column 1 as the role name.
            DefaultRolesTableModel tableModel = new DefaultRolesTableModel(completeRoleList);
            tableDefaultRoles.setModel(tableModel);

            TableColumn column = null;
            // Column widths: 40 for column 0, 200 for column 1, and 30 for every other column.
            for (int c = 0; c < tableDefaultRoles.getColumnCount(); c++) {
                column = tableDefaultRoles.getColumnModel().getColumn(c);
                if (c == 0)
                    column.setPreferredWidth(40);
                else if (c == 1)
                    column.setPreferredWidth(200);
                else
                    column.setPreferredWidth(30);
            }
        } catch (Exception e1) {
            Logger.error(CLASS_ID, "exception: " + e1, e1);
        }
    }

    /**
     * Finds the first role whose name matches exactly, with no trim. It returns "0" when nothing
     * matches, so duplicate names resolve to the first entry.
     */
    String getUserRoleIdFromName(String roleName) {
        String roleId = "0";

        for (int i = 0; i < completeRoleList.size(); i++) {
            HashMap hm = (HashMap) completeRoleList.get(i);
            if (roleName.equals(hm.get("ROLE_NAME").toString())) {
                roleId = hm.get("ROLE_ID").toString();
                break;
            }
        }
        return roleId;
    }

    /**
     * Returns an empty string for an unknown name, which leads to an empty tooltip.
     */
    String getUserRoleRightsFromName(String roleName) {
        String roleRights = "";

        for (int i = 0; i < completeRoleList.size(); i++) {
            HashMap hm = (HashMap) completeRoleList.get(i);
            if (roleName.equals(hm.get("ROLE_NAME").toString())) {
                roleRights = hm.get("ACCESS_RIGHTS").toString();
                break;
            }
        }
        return roleRights;
    }

    /**
     * Requires defaultRoles to be non-null, which holds only if loading got past the database
     * check. Otherwise the resulting exception is caught in actionPerformed.
     */
    void saveDefaultRolesInput() {

        // update data property DEFAULT_ROLES_ASSIGN
        // DEFAULT_ROLES_ASSIGN PROCESS_FLOW_ID, ROLE_ID
        defaultRoles.clear();

        Logger.debug(CLASS_ID, "before add back, userRoleList.size(): " + defaultRoles.size(), null);

        for (int j = 0; j < tableDefaultRoles.getRowCount(); j++) {
            // Boolean.valueOf on the text is true only for "true" in any case. A Boolean.TRUE cell
            // gives "true" and counts as checked, while "Y" would not.
            Boolean ischecked = Boolean.valueOf(tableDefaultRoles.getValueAt(j, 0).toString());
            if (!ischecked.booleanValue())
                continue;

            // add back to user role final list
            HashMap hmt = new HashMap();
            // The role name in column 1 is mapped back to its ID, so a name with no match is
            // stored as "0".
            String roleId = getUserRoleIdFromName(tableDefaultRoles.getValueAt(j, 1).toString());
            hmt.put("PROCESS_FLOW_ID", pfId);
            hmt.put("ROLE_ID", roleId);
            defaultRoles.add(hmt);
        }
        // Stores the list under the key again, which also covers the case where it was newly
        // created on load.
        data.put(C_DEFAULT_ROLES_ASSIGN, defaultRoles);
    }

    public void focusGained(FocusEvent arg0) {

    }

    public void focusLost(FocusEvent arg0) {

    }

    public void keyPressed(KeyEvent arg0) {

    }

    public void keyReleased(KeyEvent arg0) {
    }

    public void keyTyped(KeyEvent arg0) {

    }

    public void mouseDragged(MouseEvent arg0) {
    }

    /**
     * Runs only for events from the table. It finds the hovered row and column and builds the
     * tooltip only for column 1.
     */
    public void mouseMoved(MouseEvent evt) {
        Point p = evt.getPoint();
        if (evt.getSource() == tableDefaultRoles) {
            int lType = tableDefaultRoles.rowAtPoint(p);
            int col = tableDefaultRoles.getColumnModel().getColumnIndexAtX(evt.getX());
            // Only column 1 shows a tooltip; elsewhere the table's own tooltip is cleared, not the
            // shared manager that every window uses.
            if (col == 1)
                toolmger.setEnabled(true);
            else {
                tableDefaultRoles.setToolTipText(null);
                return;
            }

            // The column 1 cell holds the role name, which is used to look up its ACCESS_RIGHTS
            // string.
            String unitValue = tableDefaultRoles.getValueAt(lType, col).toString();

            String userRights = getUserRoleRightsFromName(unitValue);
            String rightName = "";

            // list the names of all rights whose position in the rights string is set to '1'
            for (int i = 0; i < rightsList.size(); i++) {
                HashMap hm = (HashMap) rightsList.get(i);
                String rgtTxt = hm.get("ACCESS_RIGHT_NAME").toString();
                // The code is a 1-based position: with rights "0110", code 2 reads charAt(1) = '1'
                // and is listed, while code 5 is skipped because the length 4 is less than 5.
                // Matching names are joined with "; ".
                int rgtCode = Integer.valueOf(hm.get("ACCESS_RIGHT_CODE").toString()).intValue();
                if (userRights.length() >= rgtCode) {
                    if (userRights.charAt(rgtCode - 1) == '1') {
                        if (rightName.length() == 0)
                            rightName = rgtTxt;
                        else
                            rightName = rightName + "; " + rgtTxt;
                    }
                }
            }

            tableDefaultRoles.setToolTipText(rightName);
        }
    }

    public void mouseReleased(MouseEvent arg0) {
    }

    public void mouseEntered(MouseEvent arg0) {
    }

    public void mouseClicked(MouseEvent arg0) {
    }

    public void mousePressed(MouseEvent arg0) {
    }

    public void mouseExited(MouseEvent arg0) {
    }

}
