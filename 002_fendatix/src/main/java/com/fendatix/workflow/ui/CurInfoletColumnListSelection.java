/*
 * Shows a modal list of the given column names, preselecting the one already in the parent
 * profile's assignment text field. Submit, or a double click on a row, copies the selected name
 * into that field and closes the dialog; Cancel closes it without change. The constructor builds
 * and sizes the dialog but does not show it.
 */
package com.fendatix.workflow.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Picks one column of the infolet being edited for its Assignment Text. The picked column name
 * is written into the profile's assignment text field.
 */
public class CurInfoletColumnListSelection extends WorkFlowDBAccess implements ActionListener {
	final String CLASS_ID = "CurInfoletColumnListSelection";

	JLabel lblColumnList = new JLabel("Column");
	JList lstColumnList = new JList();
	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");

	HashMap data;
	Vector columnNames;
	InfoletProfile parentForm;

	public CurInfoletColumnListSelection(JFrame parent, HashMap data, Vector columnNames, InfoletProfile parentForm) {
		this.data = data;
		this.columnNames = columnNames;
		this.parentForm = parentForm;
		d = new JDialog(parent, true);
		w = d;
		d.getContentPane().add(initialize());
		d.setTitle("ProcessFlow Designer -  Select One Column");
		d.pack();
		d.setLocation(100, 100);
	}

	JPanel initialize() {
		String path = getImagePath();
		// The buttons built by the field initializers are replaced here, before any listener is
		// added; actionPerformed() compares the event source with these fields, so the listeners
		// and the fields must refer to the same new buttons.
		btnSubmit = new AllowedCustomJButton("", new ImageIcon(path + "button_submit_focus.gif"),
			new ImageIcon(path + "button_submit.gif"), new ImageIcon(path + "button_submit_focus_pressed.gif"));
		btnCancel = new AllowedCustomJButton("", new ImageIcon(path + "button_cancel_focus.gif"),
			new ImageIcon(path + "button_cancel.gif"), new ImageIcon(path + "button_cancel_focus_pressed.gif"));
		btnSubmit.setIcon(new ImageIcon(path + "button_submit.gif"));
		btnCancel.setIcon(new ImageIcon(path + "button_cancel.gif"));
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		lblColumnList.setFont(Constant.labelFont);
		lblColumnList.setForeground(Constant.labelColor);

		JPanel p0 = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 15, 0, 15);
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		p0.add(lblColumnList, c);

		lstColumnList.setListData(columnNames);
		// Twelve rows of 300 pixels set the size that pack() gives the list's scroll pane.
		lstColumnList.setVisibleRowCount(12);
		lstColumnList.setFixedCellWidth(300);
		lstColumnList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A text that is not among the column names leaves nothing selected; the true passed to
		// setSelectedValue scrolls a match into view.
		String current = parentForm.txtAssignmentText.getText();
		if (current.length() > 0)
			lstColumnList.setSelectedValue(current, true);
		c.insets = new Insets(0, 15, 15, 15);
		c.gridy = 1;
		p0.add(new JScrollPane(lstColumnList), c);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(0, 15, 15, 0);
		// Label and list span both columns; the buttons share row 2, Submit anchored east in
		// column 0 and Cancel west in column 1, so they meet in the middle.
		c.gridwidth = 1;
		c.gridy = 2;
		p0.add(btnSubmit, c);
		c.gridx = 1;
		c.anchor = GridBagConstraints.WEST;
		p0.add(btnCancel, c);

		btnSubmit.addActionListener(this);
		btnCancel.addActionListener(this);
		lstColumnList.addMouseListener(new MouseAdapter() {
			// The first click of a double click has normally already selected the row, so the row
			// clicked on is the one submitted.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					processSubmit();
			}
		});
		return p0;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnCancel)
			disposeForm();
		else if (e.getSource() == btnSubmit)
			processSubmit();
	}

	void processSubmit() {
		// With nothing selected the error is shown and the dialog stays open.
		if (lstColumnList.getSelectedIndex() < 0) {
			JOptionPane.showMessageDialog(w, getErrorMessage("select_column"), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		parentForm.txtAssignmentText.setText(lstColumnList.getSelectedValue().toString());
		disposeForm();
	}
}
