/*
 * Shows a modal dialog that lists the reports of the current enterprise, lets the user narrow them
 * with a search text, and lets them pick one to attach to a JList that the caller supplies. The
 * constructors build the UI through initialize, which also loads the full list, and processSearch
 * reloads it filtered. Both store the fetched rows in reportList, whose order matches the JList
 * entries, and processSubmit reads the selected "user.report" name back through the static
 * lookups. On submit it may open a ParameterManager, clears the ASSOCIATED_* keys in the shared
 * parent map, appends the name to the caller's list and closes.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Component;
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class AssocReportListSelection extends WorkFlowDBAccess implements
		ActionListener, MouseListener, FocusListener, KeyListener {

	static final String CLASS_ID = "AssocReportListSelection";

	JLabel lblReportList = new JLabel("Report List");
	JList lstReportList = new JList();

	JLabel lblSearch = new JLabel("Search for Report");
	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");
	JButton btnSearch = new NoFocusJButton("");

	JTextField txtSearch = new JTextField(7);
	ImageIcon cancelIcon;
	ImageIcon submitIcon;
	ImageIcon goIcon;
	ImageIcon cancelFocusIcon;
	ImageIcon submitFocusIcon;

	ImageIcon cancelPressedIcon;
	ImageIcon submitPressedIcon;

	/**
	 * The caller's list, which receives the chosen name and is checked for duplicates before
	 * anything is added.
	 */
	JList lstAssociatedReport;
	/**
	 * Rows from the last getReportList call, each a HashMap keyed USER_ID through CONCAT_NAME;
	 * every load or search replaces them.
	 */
	ArrayList reportList;
	/**
	 * Map shared with the caller: it supplies ACTION_ID, is handed to ParameterManager, and has
	 * its ASSOCIATED_* keys cleared on submit.
	 */
	HashMap data;

	/**
	 * Builds a modal dialog owned by the frame. w must be set before initialize, because
	 * initialize registers a window listener on it. Calling setSize after pack replaces the packed
	 * size with 480x400.
	 */
	public AssocReportListSelection(JFrame parentf, JList al, HashMap parentData) {
		this.lstAssociatedReport = al;
		this.data = parentData;
		d = new JDialog(parentf, true);
		w = d;
		Component c = this.initialize();
		d.getContentPane().add(c);
		d.setTitle("ProcessFlow Designer - " + " Select Report");
		d.pack();
		d.setSize(480, 400);
		d.setLocation(100, 100);
	}

	/**
	 * Same steps as the frame constructor, but the dialog is owned by a parent dialog.
	 */
	public AssocReportListSelection(JDialog parentd, JList al, HashMap parentData) {
		this.lstAssociatedReport = al;
		this.data = parentData;
		d = new JDialog(parentd, true);
		w = d;
		Component c = this.initialize();
		d.getContentPane().add(c);
		d.setTitle("ProcessFlow Designer - " + " Select Report");
		d.pack();
		d.setSize(480, 400);
		d.setLocation(100, 100);
	}

	/**
	 * Lays the panel out on a GridBag in rows 0 to 4: the search label, the search field with the
	 * Go button, the list label, the scrolled report list, and the Submit/Cancel panel. i tracks
	 * the current row. It ends by filling the list from the database, so the query runs while the
	 * dialog is still being built.
	 */
	JPanel initialize() {
		int i = 0;
		String imagePath = getImagePath();
		cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
		submitIcon = new ImageIcon(imagePath + "button_submit.gif");
		goIcon = new ImageIcon(imagePath + "button_go.gif");
		cancelFocusIcon = new ImageIcon(imagePath + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(imagePath + "button_submit_focus.gif");

		cancelPressedIcon = new ImageIcon(imagePath
				+ "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(imagePath
				+ "button_submit_focus_pressed.gif");

		// Replaces the plain buttons from the field initializers with buttons that carry normal,
		// focus and pressed icons; the listeners are added later, to these new instances.
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon,
				cancelPressedIcon);
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon,
				submitPressedIcon);

		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSearch.setIcon(goIcon);
		btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		lblReportList.setFont(Constant.labelFont);
		lblReportList.setForeground(Constant.labelColor);

		lblSearch.setFont(Constant.labelFont);
		lblSearch.setForeground(Constant.labelColor);

		JPanel p = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		p.setLayout(gbl);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.gridwidth = 2;
		gbl.setConstraints(lblSearch, gbc);
		p.add(lblSearch);

		// Fields
		i++;

		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 0, 0);
		// Widens the search field through internal padding: 70x2 pixels when UtilsWF.needLessPad
		// is true, otherwise 140x5.
		if (UtilsWF.needLessPad()) {
			gbc.ipadx = 70;
			gbc.ipady = 2;
		} else {
			gbc.ipadx = 140;
			gbc.ipady = 5;
		}
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.gridwidth = 1;
		gbl.setConstraints(txtSearch, gbc);
		p.add(txtSearch);

		gbc.insets = new Insets(0, 15, 0, 0);
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		// The padding must be reset here, because gbc is reused and would otherwise pad the Go
		// button as well.
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.gridx = 1;
		gbc.gridy = i;
		gbl.setConstraints(btnSearch, gbc);
		p.add(btnSearch);

		i++;

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(15, 0, 0, 0);
		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.gridwidth = 2;
		gbl.setConstraints(lblReportList, gbc);
		p.add(lblReportList);

		// Fields
		i++;

		gbc.insets = new Insets(0, 0, 15, 0);
		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.gridwidth = 2;
		// Shows 12 rows of 400-pixel cells; single selection means processSubmit reads exactly one
		// value.
		lstReportList.setVisibleRowCount(12);
		lstReportList.setFixedCellWidth(400);
		lstReportList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scroller = new JScrollPane(lstReportList);
		gbl.setConstraints(scroller, gbc);
		p.add(scroller);

		// Buttons
		i++;

		JPanel panelButtons = new JPanel();
		GridBagLayout gbl1 = new GridBagLayout();
		GridBagConstraints gbc1 = new GridBagConstraints();
		panelButtons.setLayout(gbl1);

		gbc1.fill = GridBagConstraints.NONE;
		gbc1.anchor = GridBagConstraints.EAST;
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		gbc1.gridwidth = 1;
		gbl1.setConstraints(btnSubmit, gbc1);
		panelButtons.add(btnSubmit);

		gbc1.gridx = 1;
		gbc1.gridy = 0;
		gbc1.insets = new Insets(0, 15, 0, 0);
		gbc1.anchor = GridBagConstraints.WEST;
		gbl1.setConstraints(btnCancel, gbc1);
		panelButtons.add(btnCancel);

		// The button panel spans both columns and is anchored to the right.
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 0;
		gbc.gridy = i;
		gbc.gridwidth = 2;
		gbc.ipadx = 0;
		gbc.ipady = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(panelButtons, gbc);
		p.add(panelButtons);

		w.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
			}
		});

		btnSubmit.addActionListener(this);
		btnCancel.addActionListener(this);
		btnSearch.addActionListener(this);

		lstReportList.addMouseListener(this);

		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);

		txtSearch.addKeyListener(this);

		loadProcessFlowObjectProperties();

		return p;
	}

	/**
	 * Joins reports, users, metrics and user-report links for one enterprise. Columns 7 and 8 are
	 * "user_id.report_id" and "user_name.report_name": user 3 "admin" with report 17 "Sales" gives
	 * CONCAT_ID "3.17" and CONCAT_NAME "admin.Sales". On any exception the error is logged and the
	 * rows read so far are returned, so callers get a list, possibly empty, rather than an
	 * exception.
	 */
	public static ArrayList getReportList(Connection con, String username,
			int enterpriseId) {
		ArrayList reports = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		String con_name;

		try {
			sql = "select u.user_id, u.user_name, r.report_id, r.report_name, m.metric_id, m.metric_name, u.user_id || '.' || r.report_id, u.user_name || '.' || r.report_name from si_reports r, si_users u, si_metrics m, si_user_reports ur where r.report_id = ur.report_id and ur.user_id = u.user_id and r.metric_id = m.metric_id and m.enterprise_id = "
					+ enterpriseId;

			// An empty search text adds no filter. Otherwise the combined user.report name must
			// match the text through LIKE, ignoring case.
			if (username.length() > 0) {
				con_name = "u.user_name || '.' || r.report_name";
				sql += " AND UPPER("
						+ con_name
						+ ") LIKE UPPER('"
						+ SQLHelper.stringQuote(username)
						+ "')";
			}
			// Sorted by user name, then report name; the JList shows the rows in this order.
			sql = sql + " order by user_name, report_name ";

			Logger.debug(CLASS_ID, "assoc report list sql: " + sql, null);
			stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				HashMap data = new HashMap();
				data.put("USER_ID", rs.getString(1));
				data.put("USER_NAME", rs.getString(2));
				data.put("REPORT_ID", rs.getString(3));
				data.put("REPORT_NAME", rs.getString(4));
				data.put("METRIC_ID", rs.getString(5));
				data.put("METRIC_NAME", rs.getString(6));
				data.put("CONCAT_ID", rs.getString(7));
				data.put("CONCAT_NAME", rs.getString(8));
				reports.add(data);
			}

		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		return reports;
	}

	/**
	 * Scans in order and returns the REPORT_ID of the first row whose CONCAT_NAME equals con_name,
	 * or an empty string when no row matches. The other lookups below scan the same way.
	 */
	public static String getReportId(ArrayList reports, String con_name) {
		String reportId = "";
		for (int i = 0; i < reports.size(); i++) {
			HashMap data = (HashMap) reports.get(i);
			if (data.get("CONCAT_NAME").toString().equals(con_name)) {
				reportId = data.get("REPORT_ID").toString();
				break;
			}
		}
		return reportId;
	}

	public static String getReportUserId(ArrayList reports, String con_name) {
		String userId = "";
		for (int i = 0; i < reports.size(); i++) {
			HashMap data = (HashMap) reports.get(i);
			if (data.get("CONCAT_NAME").toString().equals(con_name)) {
				userId = data.get("USER_ID").toString();
				break;
			}
		}
		return userId;
	}

	/**
	 * Matches on CONCAT_ID (for example "3.17"), not on the display name; getReportUserName does
	 * the same.
	 */
	public static String getReportName(ArrayList reports, String con_id) {
		String reportName = "";
		for (int i = 0; i < reports.size(); i++) {
			HashMap data = (HashMap) reports.get(i);
			if (data.get("CONCAT_ID").toString().equals(con_id)) {
				reportName = data.get("REPORT_NAME").toString();
				break;
			}
		}
		return reportName;
	}

	public static String getReportUserName(ArrayList reports, String con_id) {
		String userName = "";
		for (int i = 0; i < reports.size(); i++) {
			HashMap data = (HashMap) reports.get(i);
			if (data.get("CONCAT_ID").toString().equals(con_id)) {
				userName = data.get("USER_NAME").toString();
				break;
			}
		}
		return userName;
	}

	public static String getReportMetricId(ArrayList reports, String con_name) {
		String metricId = "";
		for (int i = 0; i < reports.size(); i++) {
			HashMap data = (HashMap) reports.get(i);
			if (data.get("CONCAT_NAME").toString().equals(con_name)) {
				metricId = data.get("METRIC_ID").toString();
				break;
			}
		}
		return metricId;
	}

	public static String getReportMetricName(ArrayList reports, String con_name) {
		String metricId = "";
		for (int i = 0; i < reports.size(); i++) {
			HashMap data = (HashMap) reports.get(i);
			if (data.get("CONCAT_NAME").toString().equals(con_name)) {
				metricId = data.get("METRIC_NAME").toString();
				break;
			}
		}
		return metricId;
	}

	public void focusGained(FocusEvent event) {
	}

	public void focusLost(FocusEvent event) {
	}

	/**
	 * A double-click on the report list does the same as Submit.
	 */
	public void mouseClicked(MouseEvent event) {
		Object eventSource = event.getSource();
		if (eventSource == lstReportList && event.getClickCount() == 2) {
			processSubmit();
		}
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mousePressed(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	/**
	 * Cancel closes the dialog without changing the caller's list or map.
	 */
	public void actionPerformed(ActionEvent event) {
		Object eventSource = event.getSource();
		if (eventSource == btnCancel) {
			disposeForm();
		} else if (eventSource == btnSubmit) {
			processSubmit();
		} else if (eventSource == btnSearch) {
			processSearch();
		}
	}

	/**
	 * Reruns the query with the current search text and replaces both reportList and the list
	 * entries, so a list index still points at the matching row.
	 */
	void processSearch() {
		Connection con = null;
		try {
			con = getDefaultConnection(CLASS_ID, false);
			int enterpriseId = getEnterpriseId();
			reportList = getReportList(con, txtSearch.getText(), enterpriseId);
			Vector v = new Vector();
			for (int i = 0; i < reportList.size(); i++)
				v.addElement(((HashMap) reportList.get(i)).get("CONCAT_NAME")
						.toString());
			lstReportList.setListData(v);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		} finally {
			returnConnection(con);
		}
	}

	/**
	 * Checks in order that the list is not empty, that a row is selected, and that the name is not
	 * already in the caller's list. Each failed check shows an error and leaves the dialog open.
	 */
	public void processSubmit() {

		Connection con = null;
		if (lstReportList.getModel().getSize() == 0) {
			JOptionPane.showMessageDialog(w,
					getErrorMessage("no_report_available"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		String mcontrolOption = "";
		if (lstReportList.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(w,
					getErrorMessage("assoc_no_report_selected"), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		String selectedVal = lstReportList.getSelectedValue().toString();
		Logger.debug(CLASS_ID, "SELECTED NAME " + selectedVal, null);
		// Check if the report is already added
		if(EditActionEmail.getAttachReportVc(this.lstAssociatedReport).contains(selectedVal)){
			JOptionPane.showMessageDialog(w,
					getErrorMessage("same_report_selected"), "Error",
					JOptionPane.ERROR_MESSAGE);
					return;
		}
		// reportId holds the METRIC_ID of the selected row; it drives both the parameter-flag
		// check and ParameterManager.
		String reportId = getReportMetricId(reportList, selectedVal);
		String metricName = getReportMetricName(reportList, selectedVal);
		String mode = "ASSOCIATE_INFOLET";

		try {
			con = getDefaultConnection(CLASS_ID, true);

			// check if the connection is validated
			if (isDBDown()) {
				return;
			}

			String paramFlag = EditActionEmail.getMetricParameterFlag(con,
					reportId);
			// Only a flag of "Y" (in any case) opens a ParameterManager. An ACTION_ID that is
			// null, empty or "0" is passed as an empty string.
			if (paramFlag.equalsIgnoreCase("Y")) {
				String actionId = (String) data.get("ACTION_ID");
				if (actionId == null || actionId.equals("")
						|| actionId.equals("0"))
					actionId = "";

				Logger.debug(CLASS_ID, "action_id: " + actionId, null);
				// f is inherited; when it is null, the dialog d is passed to ParameterManager as
				// its owner.
				if (f != null) {
					new ParameterManager(data, reportId, actionId, mode, true,
							metricName);
				} else {
					new ParameterManager(d, data, reportId, actionId, mode,
							true, metricName);
				}
			}
			// Remove the associated infolet parameters //
			data.put("ASSOCIATED_METRIC_ID", "");
			data.put("ASSOCIATED_METRIC_NAME", "");
			data.put("ASSOCIATED_REPORT_ID", "");
			data.put("ASSOCIATED_REPORT_USER_ID", "");
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
			return;
		} finally {
			returnConnection(con);
		}

		// This is reached only when the block above completes, so the entry is then
		// appended and the dialog closed.
		EditActionEmail.appendReportList(this.lstAssociatedReport, selectedVal);
		disposeForm();
	}

	/**
	 * The initial fill, identical to a search with empty text; initialize calls it.
	 */
	public void loadProcessFlowObjectProperties() {

		Connection con = null;
		try {
			con = getDefaultConnection(CLASS_ID, false);
			int enterpriseId = getEnterpriseId();
			reportList = getReportList(con, "", enterpriseId);

			Vector v = new Vector();
			for (int i = 0; i < reportList.size(); i++) {
				v
						.addElement(((HashMap) reportList.get(i))
								.get("CONCAT_NAME").toString());
			}

			lstReportList.setListData(v);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		} finally {
			returnConnection(con);
		}
	}

	/**
	 * Pressing Enter in the search field runs the search, the same as the Go button.
	 */
	public void keyPressed(KeyEvent event) {
		Object eventSource = event.getSource();
		if (eventSource == txtSearch && event.getKeyCode() == KeyEvent.VK_ENTER) {
			processSearch();
		}
	}

	public void keyReleased(KeyEvent event) {

	}

	public void keyTyped(KeyEvent event) {

	}
}
