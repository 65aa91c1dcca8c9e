/*
 * Shows a Swing window for editing one shell corrective action, whose values live in a HashMap
 * shared with the caller. The constructor builds the frame, and initialize lays out the form,
 * wires the listeners and fills the fields from the map. The security codes come from a database
 * lookup. Submit checks the fields with validFields, writes them back into the same map and
 * signals true through firePropertyChangeDataValid. Cancel and closing the window signal false.
 * The map's "ACTION_PARAMETERS" entry, which the parameter editor gets the map to work on, decides
 * the parameter flag written on submit.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class EditActionShell extends WorkFlowDBAccess implements ActionListener, FocusListener {
    /**
     * Same map instance the caller passed in; it is read to fill the form and overwritten in place
     * on submit, so the caller sees the edits through getProperties or its own reference.
     */
    HashMap data;
    static final String C_CORRECTIVE_ACTION_ID = "CORRECTIVE_ACTION_ID";
    static final String C_ACTION_NAME = "ACTION_NAME";
    /**
     * The script path field is stored under the "PROGRAM_NAME" key, not under a key named after
     * the field.
     */
    static final String C_SCRIPT_PATH = "PROGRAM_NAME";
    static final String C_PARAMETER_FLAG = "PARAMETER_FLAG";
    static final String C_USER_NAME = "SHELL_USERNAME";
    static final String C_PASSWORD = "SHELL_PASSWORD";
    static final String C_HOST = "SHELL_HOST";
    static final String C_PORT = "SHELL_PORT";
    static final String C_SECURITY = "SHELL_SECURITY_CODE";
    static final String C_COMMENTS = "COMMENTS";
    final String CLASS_ID = "EditActionShell";

    /**
     * These two placeholder buttons are replaced in initialize before any listener is attached, so
     * only the replacements ever receive clicks.
     */
    JButton btnSubmit = new JButton("");
    JButton btnCancel = new JButton("");
    JButton btnEditParam = new NoFocusJButton("");
    ImageIcon cancelIcon;
    ImageIcon submitIcon;
    ImageIcon editParamIcon;
    ImageIcon cancelFocusIcon;
    ImageIcon submitFocusIcon;
    ImageIcon cancelPressedIcon;
    ImageIcon submitPressedIcon;

    JLabel lblActionName = new JLabel("Action Name*");
    JLabel lblScriptPath = new JLabel("Script Path*");
    JLabel lblUserName = new JLabel("User Name*");
    JLabel lblPassword = new JLabel("Password*");
    JLabel lblHost = new JLabel("Host*");
    JLabel lblPort = new JLabel("Port");
    JLabel lblSecurity = new JLabel("Security*");
    JLabel lblComments = new JLabel("Comments");
    JTextField txtActionName = new JTextField();
    JTextField txtScriptPath = new JTextField();
    JTextField txtUserName = new JTextField(20);
    JPasswordField txtPassword = new JPasswordField(20);
    JTextField txtHost = new JTextField(20);
    JTextField txtPort = new JTextField(20);
    /**
     * The combo shows names only; the numeric code stored under C_SECURITY is found by matching
     * the chosen name against the meanings in shellSecurity.
     */
    String[] securityArray = { "None", "SSH" };
    JComboBox cmbSecurity = new JComboBox(securityArray);
    JTextArea txtComments = new JTextArea(5, 10);

    /**
     * Maps lookup code to meaning, both as strings taken from the result set; filled by
     * setShellSecurityLookup and read in both directions.
     */
    HashMap shellSecurity = new HashMap();

    /**
     * data must be non-null, because the title lookup below dereferences it even though
     * loadProcessFlowObjectProperties itself tolerates null.
     */
    public EditActionShell(HashMap data) {
        this.data = data;
        f = new JFrame();
        w = f;
        f.setIconImage(new ImageIcon(getImagePath() + "logo_32x32.gif").getImage());
        // initialize runs before the title is set and already fills the fields from data, so the
        // window opens with the stored values.
        f.getContentPane().add(initialize());
        if (this.data.get("ACTION_NAME") != null) {
            f.setTitle("ProcessFlow Designer -  Edit Corrective Action Details - SHELL - " + this.data.get("ACTION_NAME").toString());
        } else {
            f.setTitle("ProcessFlow Designer -  Edit Corrective Action Details - SHELL");
        }
        f.pack();
        // setSize after pack replaces the packed size with a fixed 580 by 450 window.
        f.setSize(580, 450);
        f.setLocation(200, 200);
        f.show();

    }

    /**
     * Builds twelve grid rows, with rows 5 to 8 split into columns 0 to 2 and the other rows
     * spanning all three. It registers the listeners and loads the stored values last.
     */
    JPanel initialize() {
        JPanel panel;
        GridBagLayout gridBagLayout;
        GridBagConstraints gridBagConstraints;
        String imgPath = getImagePath();
        cancelIcon = new ImageIcon(imgPath + "button_cancel.gif");
        submitIcon = new ImageIcon(imgPath + "button_submit.gif");
		editParamIcon = new ImageIcon(imgPath + "button_edit_parameters.gif");
		cancelFocusIcon = new ImageIcon(imgPath + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(imgPath + "button_submit_focus.gif");
		cancelPressedIcon = new ImageIcon(
				imgPath + "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(
				imgPath + "button_submit_focus_pressed.gif");
		// These replacements carry normal, focus and pressed icons; getSubmitButton and
		// getCancelButton return these instances, not the ones created at field initialisation.
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon,
				submitPressedIcon);
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon,
				cancelPressedIcon);
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		
        btnEditParam.setIcon(editParamIcon);
        btnEditParam.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        lblActionName.setFont(Constant.labelFont);
        lblScriptPath.setFont(Constant.labelFont);
        lblUserName.setFont(Constant.labelFont);
        lblPassword.setFont(Constant.labelFont);
        lblHost.setFont(Constant.labelFont);
        lblPort.setFont(Constant.labelFont);
        lblSecurity.setFont(Constant.labelFont);
        lblComments.setFont(Constant.labelFont);

        lblActionName.setForeground(Constant.labelColor);
        lblScriptPath.setForeground(Constant.labelColor);
        lblUserName.setForeground(Constant.labelColor);
        lblPassword.setForeground(Constant.labelColor);
        lblHost.setForeground(Constant.labelColor);
        lblPort.setForeground(Constant.labelColor);
        lblSecurity.setForeground(Constant.labelColor);
        lblComments.setForeground(Constant.labelColor);

        // setting layout
        int rowid = 0;
        panel = new JPanel();
        gridBagLayout = new GridBagLayout();
        gridBagConstraints = new GridBagConstraints();
        panel.setLayout(gridBagLayout);

        // row 0 (params button)
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(btnEditParam, gridBagConstraints);
        panel.add(btnEditParam);

        // row 1 (action label)
        rowid++;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // A 15 pixel top inset separates each label from the field above it; the text boxes below
        // reset it to zero so they sit directly under their label.
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(lblActionName, gridBagConstraints);
        panel.add(lblActionName);
        // row 2 (action text box)
        rowid++;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(txtActionName, gridBagConstraints);
        panel.add(txtActionName);

        // row 3 (script path label)
        rowid++;
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(lblScriptPath, gridBagConstraints);
        panel.add(lblScriptPath);
        // row 4 (script path text box)
        rowid++;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(txtScriptPath, gridBagConstraints);
        panel.add(txtScriptPath);

        // row 5 (user name, password labels)

        rowid++;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 0, 0, 15);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        // From here the row is split: user name takes column 0 and password spans columns 1 and 2,
        // so the two fields share the width of the three-column rows.
        gridBagConstraints.gridwidth = 1;
        gridBagLayout.setConstraints(lblUserName, gridBagConstraints);
        panel.add(lblUserName);

        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(lblPassword, gridBagConstraints);
        panel.add(lblPassword);

        // row 6 (user name, password text boxes)

        rowid++;
        gridBagConstraints.insets = new Insets(0, 0, 0, 15);
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(txtUserName, gridBagConstraints);
        panel.add(txtUserName);

        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(txtPassword, gridBagConstraints);
        panel.add(txtPassword);

        // row 7 (host, port, security labels)

        rowid++;
        gridBagConstraints.insets = new Insets(15, 0, 0, 15);
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(lblHost, gridBagConstraints);
        panel.add(lblHost);

        // Port keeps the gridwidth of 1 set for the host label, giving one column each to host,
        // port and security.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = rowid;
        gridBagConstraints.insets = new Insets(15, 0, 0, 15);
        gridBagLayout.setConstraints(lblPort, gridBagConstraints);
        panel.add(lblPort);

        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(lblSecurity, gridBagConstraints);
        panel.add(lblSecurity);

        // row 8 (host, port text boxes, security combo box)

        rowid++;
        gridBagConstraints.insets = new Insets(0, 0, 0, 15);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(txtHost, gridBagConstraints);
        panel.add(txtHost);

        gridBagConstraints.insets = new Insets(0, 0, 0, 15);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = rowid;
        gridBagLayout.setConstraints(txtPort, gridBagConstraints);
        panel.add(txtPort);

        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = rowid;
        // fill NONE keeps the combo at its preferred width instead of stretching it across column
        // 2; row 9 sets HORIZONTAL again.
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagLayout.setConstraints(cmbSecurity, gridBagConstraints);
        panel.add(cmbSecurity);

        // row 9: comments label
        rowid++;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        // Comments go back to spanning all three columns; the text area in row 10 inherits this
        // width.
        gridBagConstraints.gridwidth = 3;
        gridBagLayout.setConstraints(lblComments, gridBagConstraints);
        panel.add(lblComments);

        // row 10: comments text area
        rowid++;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        txtComments.setLineWrap(true);
        txtComments.setWrapStyleWord(true);
        JScrollPane commentsPanel = new JScrollPane(txtComments);
        // With line wrap on and no horizontal scrollbar, long comments wrap at word boundaries and
        // only scroll vertically.
        commentsPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        commentsPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        gridBagLayout.setConstraints(commentsPanel, gridBagConstraints);
        panel.add(commentsPanel);

        rowid++;
        // row 11 : submit and cancel buttons
        JPanel buttonPanel = new JPanel();
        GridBagLayout gridBagLayoutBT = new GridBagLayout();
        GridBagConstraints gridBagConstraintsBT = new GridBagConstraints();
        buttonPanel.setLayout(gridBagLayoutBT);
        gridBagConstraintsBT.gridx = 0;
        gridBagConstraintsBT.gridy = 0;
        gridBagLayoutBT.setConstraints(btnSubmit, gridBagConstraintsBT);
        buttonPanel.add(btnSubmit);
        gridBagConstraintsBT.insets = new Insets(0, 15, 0, 0);
        gridBagConstraintsBT.gridx = 1;
        gridBagConstraintsBT.gridy = 0;
        gridBagLayoutBT.setConstraints(btnCancel, gridBagConstraintsBT);
        buttonPanel.add(btnCancel);
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = rowid;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagLayout.setConstraints(buttonPanel, gridBagConstraints);
        panel.add(buttonPanel);

        // Closing the window signals false like Cancel, but unlike Cancel it leaves any
        // "ACTION_PARAMETERS" entry in the map untouched.
        w.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                firePropertyChangeDataValid(false);
            }
        });
        btnSubmit.addActionListener(this);
        btnCancel.addActionListener(this);
        btnEditParam.addActionListener(this);
        btnSubmit.addFocusListener(this);
        btnCancel.addFocusListener(this);
        // Called last, after every field and the combo exist, so the stored values can be written
        // into them.
        loadProcessFlowObjectProperties();
        return panel;
    }

    /**
     * Focus events from the submit and cancel buttons arrive here and are ignored, as is focusLost
     * below.
     */
    public void focusGained(FocusEvent fe) {
    }

    public void focusLost(FocusEvent fe) {
    }

    /**
     * Dispatches on the identity of the event source among the three buttons registered in
     * initialize; events from any other source do nothing.
     */
    public void actionPerformed(ActionEvent e) {
        Object obj = e.getSource();
        if (obj == btnCancel) {
            // Cancel clears the parameter entry by storing null under the key, which also makes a
            // later submit in the same map see no parameters.
            data.put("ACTION_PARAMETERS", null);
            firePropertyChangeDataValid(false);
        } else if (obj == btnSubmit) {
            if (!validFields()) {
                return;
            }
            // A missing id or the string "0" marks a new action, so the id is set to the marker
            // "replace" before the other fields are saved.
            if (data.get(C_CORRECTIVE_ACTION_ID) == null || data.get(C_CORRECTIVE_ACTION_ID).toString().equals("0")) {
                // this is for new action, so we want to replace it
                data.put(C_CORRECTIVE_ACTION_ID, "replace");
            }
            data.put(C_ACTION_NAME, txtActionName.getText());
            data.put(C_SCRIPT_PATH, txtScriptPath.getText());
            // The flag is "Y" only when "ACTION_PARAMETERS" holds a non-null value, for example
            // after the parameter editor has put one there, and "N" otherwise.
            String pFlag = "N";
            if (data.get("ACTION_PARAMETERS") != null) {
                pFlag = "Y";
            }
            data.put(C_PARAMETER_FLAG, pFlag);
            data.put(C_USER_NAME, txtUserName.getText());
            // The password is stored as plain text in the shared map; only the logged copy from
            // maskedData hides it.
            data.put(C_PASSWORD, txtPassword.getText());
            data.put(C_HOST, txtHost.getText());
            data.put(C_PORT, txtPort.getText());
            // get security id

            String securityName = cmbSecurity.getSelectedItem().toString();
            // Defaults to 1 when no loaded meaning equals the selected name, for example when the
            // lookup query failed and shellSecurity is empty.
            int securityId = 1;
            // Reverse lookup from meaning to code; if two codes shared one meaning, the one found
            // first in HashMap order would win.
            for (Object key : shellSecurity.keySet()) {
                String keyStr = key.toString();
                if (shellSecurity.get(keyStr).toString().equals(securityName)) {
                    // The code string must parse as an integer; a non-numeric code would throw
                    // NumberFormatException out of this handler before anything is signalled.
                    securityId = Integer.valueOf(keyStr);
                    break;
                }
            }
            data.put(C_SECURITY, "" + securityId);

            data.put(C_COMMENTS, txtComments.getText());
            // Logs the masked copy so the password never reaches the log.
            Logger.debug(CLASS_ID, "save data: " + maskedData().toString(), null);
            firePropertyChangeDataValid(true);

        } else if (obj == btnEditParam) {
            // Opens the parameter editor on the same frame and map, which is where an
            // "ACTION_PARAMETERS" value can come from before submit.
            new ParametersForInfolet(f, data, "shell", true).startForm();
        }

    }

    // copy of the data with the shell password hidden, for logging
    private HashMap maskedData() {
        // A shallow copy, so replacing the password here leaves the shared data map unchanged; the
        // mask is applied only when a password entry exists.
        HashMap logData = new HashMap(data);
        if (logData.get(C_PASSWORD) != null) {
            logData.put(C_PASSWORD, "****");
        }
        return logData;
    }

    /**
     * Checks in a fixed order and stops at the first failure with a single error dialog. Text is
     * trimmed, so whitespace-only entries count as empty. Port is optional: "" passes, "0" or "-5"
     * gives port_negative, and "22a" gives port_format.
     */
    public boolean validFields() {
        boolean returnFlag = true;
        if (txtActionName.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(w, getErrorMessage("action_name_empty"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (txtScriptPath.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(w, getErrorMessage("script_path_empty"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (txtUserName.getText().trim().equals("")) {
            JOptionPane
                    .showMessageDialog(w, getErrorMessage("shell_user_name_empty"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (txtPassword.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(w, getErrorMessage("shell_password_empty"), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (txtHost.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(w, getErrorMessage("shell_host_empty"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            if (!txtPort.getText().trim().equals("")) {
                // Trimming first lets " 22 " pass as 22; values outside the int range also fail
                // parsing and show port_format.
                int portNo = Integer.valueOf(txtPort.getText().trim());
                if (portNo <= 0) {
                    JOptionPane.showMessageDialog(w, getErrorMessage("port_negative"), "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        } catch (NumberFormatException ne) {
            JOptionPane.showMessageDialog(w, getErrorMessage("port_format"), "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return returnFlag;
    }

    public JButton getSubmitButton() {
        return btnSubmit;
    }

    public JButton getCancelButton() {
        return btnCancel;
    }

    /**
     * Returns the shared map itself, so callers see and can change the same entries the form
     * writes.
     */
    public HashMap getProperties() {
        return data;
    }

    /**
     * Copies each stored value into its field only when the key is non-null, so absent keys leave
     * the field as initialised; does nothing when data is null.
     */
    public void loadProcessFlowObjectProperties() {
        if (data != null) {
            Logger.debug(CLASS_ID, "load data: " + maskedData().toString(), null);
            String val;
            if (data.get(C_ACTION_NAME) != null) {
                val = data.get(C_ACTION_NAME).toString();
                txtActionName.setText(val);
            }
            if (data.get(C_SCRIPT_PATH) != null) {
                val = data.get(C_SCRIPT_PATH).toString();
                txtScriptPath.setText(val);
            }
            if (data.get(C_USER_NAME) != null) {
                val = data.get(C_USER_NAME).toString();
                txtUserName.setText(val);
            }
            if (data.get(C_PASSWORD) != null) {
                val = data.get(C_PASSWORD).toString();
                txtPassword.setText(val);
            }
            if (data.get(C_HOST) != null) {
                val = data.get(C_HOST).toString();
                txtHost.setText(val);
            }

            if (data.get(C_PORT) != null) {
                val = data.get(C_PORT).toString();
                txtPort.setText(val);
            }
            // The lookup must be loaded before the stored security code can be translated into a
            // combo entry; each call adds rows to the existing map without clearing it.
            setShellSecurityLookup();
            String securityName;
            // An unknown or missing code leaves the combo on its first item, "None".
            if (data.get(C_SECURITY) != null && shellSecurity.get(data.get(C_SECURITY).toString()) != null) {
                // When the stored code is a key loaded by setShellSecurityLookup just above, its
                // meaning is then selected in the combo, which only lists "None" and "SSH".
                securityName = shellSecurity.get(data.get(C_SECURITY).toString()).toString();
                cmbSecurity.setSelectedItem(securityName);
            }

            if (data.get(C_COMMENTS) != null) {
                val = data.get(C_COMMENTS).toString();
                txtComments.setText(val);
            }

        }
    }

    /**
     * Fills shellSecurity with the code and meaning pairs of the shell security lookup type,
     * skipping null codes and code '0' and ordering by code. Any exception is logged and
     * swallowed, leaving the map with whatever was loaded before the failure.
     */
    void setShellSecurityLookup() {
        Connection con = null;
        Statement stmt = null;
        String query = null;
        ResultSet rs = null;
        try {
            query = "select lookup_code, meaning from si_lookups where lookup_type = 'CORR_ACTION_SHELL_SECURITY' "
                    + " and lookup_code is not null and lookup_code != '0' "
                    + " ORDER BY lookup_code";
            con = getDefaultConnection(CLASS_ID, true);
            stmt = con.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                shellSecurity.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception: " + e, e);
        } finally {
            // Runs on success and failure alike, so the connection from getDefaultConnection is
            // always handed back and the result set and statement are closed.
            returnConnection(con);
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
        }

    }

}
