/*
 * Shows a modal dialog for creating or editing a process flow's name and description. The
 * constructor builds the form through putLayout, which first calls loadProcessFlowProperties to
 * read the stored values when processFlowId is positive. The constructor then blocks in setVisible
 * until the dialog closes. On Submit, actionPerformed validates the fields and checks for a
 * duplicate name. Then processSubmit copies the values into the shared hm map and the canvas's
 * DwgSet, writing to the database only when saveToDb is set and an id exists. Each database method
 * takes its own connection and returns it in a finally block.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ProcessFlowProperty extends WorkFlowDBAccess implements ActionListener {
    /**
     * Tag passed to getDefaultConnection and to each Logger call made by this dialog.
     */
    private final String CLASS_ID = "ProcessFlowProperty";
    JLabel lblDescription = new JLabel("Description*");
    JLabel lblProcessFlowName = new JLabel("Process Flow Name*");
    /**
     * Built on MaxLengthDocument(100) with an empty initial text and 60 columns; putLayout
     * disables it once an existing name is loaded.
     */
    JTextField txtProcessFlowName = new JTextField(new MaxLengthDocument(100),
            "", 60);
    JTextArea txtDescription = new JTextArea();
    ImageIcon cancelIcon;
    JButton btnCancel = new JButton("");
    ImageIcon submitIcon;
    JButton btnSubmit = new JButton("");
    ImageIcon submitFocusIcon;
    ImageIcon cancelFocusIcon;
    /**
     * Name and description start empty, are filled by loadProcessFlowProperties when a row is
     * found, and are overwritten with the trimmed field text in processSubmit.
     */
    String processFlowName = "";
    String description = "";
    /**
     * Any value not above zero means a new flow: loading is skipped, the duplicate check excludes
     * no row, and nothing is written to the database.
     */
    int processFlowId = -1;
    /**
     * Together with a positive processFlowId, decides whether processSubmit writes through
     * CreateEditLayoutWF and then commits or rolls back.
     */
    boolean saveToDb = false;
    /**
     * Caller's map, filled in place with NAME, DESCRIPTION and PROCESS_FLOW_ID on submit, so the
     * caller sees the entered values through its own reference.
     */
    HashMap hm;
    MainCanvas mainCanvas;

    ProcessFlowProperty(JFrame fa, int processFlowId, boolean saveToDb,
            HashMap hm, MainCanvas mainCanvas) {
        this.processFlowId = processFlowId;
        this.saveToDb = saveToDb;
        this.hm = hm;
        this.mainCanvas = mainCanvas;

        // Because the dialog is modal, setVisible(true) at the end does not return until it is
        // disposed. The inherited w must be set here, before putLayout adds its window listener
        // and before error dialogs use it as parent.
        d = new JDialog(fa, true);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        w = d;

        d.getContentPane().add(putLayout());

        String title = "Create Process Flow";
        // A positive id such as 12 gives "Edit Process Flow"; the default -1 keeps "Create Process
        // Flow".
        if (this.processFlowId > 0) {
            title = "Edit Process Flow";
        }
        d.setTitle("ProcessFlow Designer - " + title);
        // pack computes preferred sizes, but the fixed 340 by 240 size set next replaces the
        // packed size.
        d.pack();
        d.setSize(340, 240);
        d.setLocation(200, 200);
        d.setVisible(true);
    }

    JPanel putLayout() {
        String parm2 = getImagePath();
        submitIcon = new ImageIcon(
                parm2 + "button_submit.gif");
        submitFocusIcon = new ImageIcon(
                parm2 + "button_submit_focus.gif");
        cancelIcon = new ImageIcon(
                parm2 + "button_cancel.gif");
        cancelFocusIcon = new ImageIcon(parm2 + "button_cancel_focus.gif");
        // For storing the icon when the button is focused and pressed
        ImageIcon submitFocusPressedIcon = new ImageIcon(parm2
                + "button_submit_focus_pressed.gif");
        ImageIcon cancelFocusPressedIcon = new ImageIcon(parm2
                + "button_cancel_focus_pressed.gif");

        // The buttons created at field initialisation are replaced here, so the listeners added
        // below go on these instances, which actionPerformed matches by identity.
        btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon,
                submitFocusPressedIcon);
        btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon,
                cancelFocusPressedIcon);

        lblDescription.setFont(Constant.labelFont);
        lblProcessFlowName.setFont(Constant.labelFont);
        lblDescription.setForeground(Constant.labelColor);
        lblProcessFlowName.setForeground(Constant.labelColor);

        w.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            }
        });

        // Must run before the fields are filled below, since it sets processFlowName and
        // description from the database.
        loadProcessFlowProperties();

        int ygrid = 0;
        JPanel p1 = new JPanel();

        GridBagLayout pl = new GridBagLayout();
        GridBagConstraints pc = new GridBagConstraints();
        p1.setLayout(pl);
        pc.fill = GridBagConstraints.HORIZONTAL;

        pc.insets = new Insets(15, 15, 0,
                15);

        pc.gridx = 0;
        pc.gridy = ygrid;

        pl.setConstraints(lblProcessFlowName, pc);
        p1.add(lblProcessFlowName);

        ygrid++;

        // A loaded name locks the name field, so only the description can change for an existing
        // flow; a null or empty name leaves it editable.
        if (processFlowName != null && processFlowName.length() > 0) {
            txtProcessFlowName.setText(processFlowName);
            txtProcessFlowName.setEnabled(false);
        }

        pc.insets = new Insets(0, 15, 0, 15);
        pc.gridx = 0;
        pc.gridy = ygrid;
        pc.gridwidth = 1;
        pl.setConstraints(txtProcessFlowName, pc);
        p1.add(txtProcessFlowName);

        ygrid++;

        pc.insets = new Insets(15, 15, 0,
                15);
        pc.gridx = 0;
        pc.gridy = ygrid;
        pl.setConstraints(lblDescription, pc);
        p1.add(lblDescription);

        ygrid++;
        if (description != null && description.length() > 0) {
            txtDescription.setText(description);
        }
        pc.insets = new Insets(0, 15, 0, 15);

        if (UtilsWF.needLessPad()) {
            pc.ipadx = 280;
            pc.ipady = 60;
        } else {
            pc.ipadx = 280;
            pc.ipady = 60;
        }
        pc.gridx = 0;
        pc.gridy = ygrid;
        pc.gridwidth = 1;
        // Line wrapping keeps long text inside the area's width, so the scroll pane needs only
        // vertical scrolling.
        txtDescription.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(txtDescription);
        pl.setConstraints(scrollPane, pc);

        p1.add(scrollPane);

        ygrid++;

        JPanel p2 = new JPanel();
        GridBagLayout p2l = new GridBagLayout();
        GridBagConstraints p2c = new GridBagConstraints();
        p2.setLayout(p2l);

        p2c.gridx = 0;
        p2c.gridy = 0;
        btnSubmit.setIcon(submitIcon);
        btnSubmit
                .setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        p2l.setConstraints(btnSubmit, p2c);
        p2.add(btnSubmit);
        btnSubmit.addActionListener(this);

        p2c.gridx = 1;
        p2c.gridy = 0;
        p2c.insets = new Insets(0, 15, 0, 0);
        btnCancel.setIcon(cancelIcon);
        btnCancel
                .setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
        p2l.setConstraints(btnCancel, p2c);
        p2.add(btnCancel);
        btnCancel.addActionListener(this);

        // Padding and horizontal fill are reset so the button panel keeps its natural size and
        // sits at the east edge instead of stretching.
        pc.ipadx = 0;
        pc.ipady = 0;
        pc.insets = new Insets(15, 15, 15, 15);
        pc.fill = GridBagConstraints.NONE;
        pc.anchor = GridBagConstraints.EAST;
        pc.gridx = 0;
        pc.gridy = ygrid;
        pc.gridwidth = 1;

        pl.setConstraints(p2, pc);
        p1.add(p2);

        return p1;
    }

    /**
     * Implementation of onpress button
     * 
     * @param ae
     *            ActionEvent button pressed
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnCancel) {
            d.dispose();
        } else if (ae.getSource() == btnSubmit) {
            // Checks run in order and stop at the first failure: empty name, empty description,
            // description over 1000 characters, then the database duplicate check.
            if (txtProcessFlowName == null
                    || txtProcessFlowName.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(w,
                        getErrorMessage("pf_name_empty"),
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (txtDescription == null
                    || txtDescription.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(w,
                        getErrorMessage("description_empty"),
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The limit counts untrimmed text, so 1001 characters including trailing spaces is
            // rejected even though only trimmed text is saved.
            if (txtDescription.getText() != null
                    && txtDescription.getText().length() > 1000) {
                JOptionPane.showMessageDialog(w,
                        getErrorMessage("description_over_limit"),
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            String name = txtProcessFlowName.getText().trim();
            // The trimmed name is checked, so " Flow " is tested as "Flow", the same value
            // processSubmit stores.
            if (hasDuplicateName(name)) {
                String msg = getErrorMessage("pf_name_duplicate");
                // The message is used as a MessageFormat pattern with the name as argument 0.
                JOptionPane.showMessageDialog(w,
                        MessageFormat.format(msg, new Object[] { name }),
                        "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            processSubmit();
            // The dialog closes after processSubmit returns, whatever the write result, because
            // processSubmit only logs a failure.
            d.dispose();
        }
    }

    /**
     * Processes the submit for the create process flow form
     */
    public void processSubmit() {
        // Starts true so that when no database write is attempted the outcome counts as success.
        boolean success = true;
        Connection con = null;
        try {
            con = getDefaultConnection(CLASS_ID, true);
            processFlowName = txtProcessFlowName.getText().trim();
            description = txtDescription.getText().trim();
            getEnterpriseId();
            hm.put("NAME", processFlowName);
            hm.put("DESCRIPTION", description);
            hm.put("PROCESS_FLOW_ID", "" + processFlowId);

            // The DwgSet obtained from MainCanvas is updated in place, whether or not anything is
            // saved to the database.
            DwgSet set = MainCanvas.getDwgSet();
            set.setSetName(processFlowName);
            set.setSetDescription(description);
            // Only an existing flow with saveToDb set is written; the returned flag decides
            // between commit and rollback below.
            if (saveToDb && processFlowId > 0) {
                CreateEditLayoutWF cel = new CreateEditLayoutWF();
                success = cel.doDBOperationWrite(hm, con);
            }
        } catch (Exception e) {
            // Any exception marks the write as failed, so the finally block rolls back instead of
            // committing.
            success = false;
            Logger.debug(CLASS_ID, "exception: " + e, e);
        } finally {
            try {
                // Same condition as the write, so a connection used without a write is returned
                // with neither commit nor rollback.
                if (saveToDb && processFlowId > 0) {
                    if (success) {
                        con.commit();
                        Logger.debug(CLASS_ID, "\n COMMIT...", null);
                    } else {
                        con.rollback();
                        Logger.debug(CLASS_ID, "\n ROLLBACK...", null);
                    }
                }
            } catch (Exception e) {
                Logger.error(CLASS_ID, "exectption:" + e, e);
            }
            returnConnection(con);
        }
    }

    /**
     * Loads the process flow name and description
     */
    public void loadProcessFlowProperties() {
        Connection conn = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
            conn = getDefaultConnection(CLASS_ID, true);
            // For a new flow the query is skipped and both fields stay empty; the query is limited
            // to the current enterprise's rows.
            if (processFlowId > 0) {
                int eid = getEnterpriseId();
                String query = "select name, description from si_process_flows "
                        + " where enterprise_id =  "
                        + eid
                        + " and process_flow_id = " + processFlowId;
                statement = conn.createStatement();
                rs = statement.executeQuery(query);
                // Only the first row is read; with no match the fields keep their earlier values.
                if (rs.next()) {
                    processFlowName = rs.getString(1);
                    description = rs.getString(2);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so the form opens with empty fields instead of failing.
            Logger.debug(CLASS_ID, "exception: " + e, e);
        } finally {
            // The result set and statement are closed and the connection returned even when the
            // query throws.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(statement);
            returnConnection(conn);
        }
    }

    /**
     * check if duplicate exists
     * 
     * @param strName
     * @return boolean
     */
    public boolean hasDuplicateName(String strName) {
        final Vector results = new Vector();
        boolean hasDup = false;
        // The name is passed through SQLHelper.stringQuote before being placed between the quotes
        // of the literal.
        String query = "select process_flow_id from si_process_flows where enterprise_id =  "
                + getEnterpriseId()
                + " and NAME = '"
                + SQLHelper.stringQuote(strName) + "'";
        // When editing, the flow's own row is excluded, so keeping its current name is not
        // reported as a duplicate.
        if (processFlowId > 0) {
            query = query + " and process_flow_id != " + processFlowId;
        }
        Logger.debug(CLASS_ID, " hasDuplicateDesc() query: " + query, null);
        Connection con = null;
        try {
            con = getDefaultConnection(CLASS_ID, true);
            // The anonymous handler cannot assign the local hasDup, so it records any first row in
            // the final results vector instead.
            SQLHelper.executeQuery(con, query, new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    if (rs.next()) {
                        results.addElement("1");
                    }
                }
            });
            if (results.size() > 0) {
                hasDup = true;
            }
            Logger.debug(CLASS_ID,
                    "hasDuplicateName() returns: " + hasDup, null);
        } catch (Exception e) {
            // On a query failure hasDup stays false and the submit goes ahead as if the name were
            // free.
            Logger.debug(CLASS_ID, "exception: " + e, e);
        } finally {
            returnConnection(con);
        }
        return hasDup;
    }
}
