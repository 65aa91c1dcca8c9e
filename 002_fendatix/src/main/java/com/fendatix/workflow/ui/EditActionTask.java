/*
 * Shows a modal dialog for editing a task action, prefilled from the map passed in, and writes the
 * edited values back into that same map. The constructor lays the controls out row by row with one
 * shared GridBagConstraints, so each component inherits the insets, padding, fill and width left
 * by the one before. A submit with a task name stores COMMENTS, TASK_NAME and ACTION_RUN_TYPE and
 * reports valid data through firePropertyChangeDataValid. Cancel or closing the window reports it
 * as invalid.
 */
package com.fendatix.workflow.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class EditActionTask extends WorkFlowDBAccessJDialog implements ActionListener{

	private final String CLASS_ID = "EditActionTask";
	Properties kp = new Properties();
	/**
	 * Starting width and height in pixels. The constructor applies them with setSize after pack,
	 * so they override the packed size.
	 */
	int FrameSizeX = 550;
	int FrameSizeY  = 300;
	String enterprise_id = null;
	String user_id = null;

	JLabel lblError = new JLabel("");
	JLabel lblSearch = new JLabel("Search Task");
	JLabel lblComments = new JLabel("Comments");

	JTextField txtSearch = new JTextField("");

	ImageIcon paraIcon = null;
	JButton btnPara = new JButton("");
	ImageIcon cancelIcon = null;
	JButton btnCancel = new JButton("");
	ImageIcon submitIcon = null;
	JButton btnSubmit = new JButton("");
	ImageIcon searchIcon = null;
	JButton btnSearch = new JButton("");
	JTextArea txtComments = new JTextArea("",2,8);
	JCheckBox ckbCritical = new JCheckBox("Critical");

	/**
	 * The constructor replaces this with the caller's map. A valid submit writes back into it, so
	 * the caller sees the edits in its own map.
	 */
	HashMap hm = new HashMap();

	EditActionTask( JFrame parent, HashMap hm ){

		super(parent, true);

		String ImagePath = getImagePath();

		this.paraIcon = new ImageIcon(ImagePath+"button_edit_parameters.gif");
		this.submitIcon = new ImageIcon(ImagePath+"button_submit.gif");
		this.cancelIcon = new ImageIcon(ImagePath+"button_cancel.gif");
		this.searchIcon = new ImageIcon(ImagePath+"button_search.gif");

		this.hm = hm;

		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				firePropertyChangeDataValid(false);
			}
		});

		int iRowIndex = 0;

		Container screen = getContentPane();
		GridBagLayout gbLayout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		screen.setLayout( gbLayout );
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10,0,0,0);

		btnPara.setIcon(paraIcon);
		btnPara.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		c.gridx = 0;
		c.gridy = iRowIndex;
		gbLayout.setConstraints(btnPara, c);
		screen.add(btnPara);
		btnPara.addActionListener(this);
		iRowIndex++;

		c.insets = new Insets(10,0,0,0);
		c.gridx = 0;
		c.gridy = iRowIndex;
		gbLayout.setConstraints(lblComments, c);
		screen.add(lblComments);
		iRowIndex++;

		// A missing COMMENTS entry leaves the text area empty.
		if( hm.get("COMMENTS") != null )
			txtComments.setText((String)hm.get("COMMENTS"));

		// The padding makes the comments area wider and taller. Gridwidth 10 matches the search
		// field and its button together in the row below.
		c.insets = new Insets(0,0,0,0);
		c.ipady = 30;
		c.ipadx = 200;
		c.gridx = 0;
		c.gridy = iRowIndex;
		c.gridwidth = 10;
		txtComments.setLineWrap(true);
		JScrollPane scrollPanel = new JScrollPane(txtComments);
		gbLayout.setConstraints(scrollPanel, c);
		screen.add(scrollPanel);
		iRowIndex++;

		c.insets = new Insets(10,0,0,0);
		c.gridx = 0;
		// Padding is reset here because the shared constraints would otherwise pass the comments
		// area's size on to the label.
		c.ipady = 0;
		c.ipadx = 0;
		c.gridy = iRowIndex;
		gbLayout.setConstraints(lblSearch, c);
		screen.add(lblSearch);
		iRowIndex++;

		if( hm.get("TASK_NAME") != null )
			txtSearch.setText((String)hm.get("TASK_NAME"));

		c.insets = new Insets(0,0,0,0);
		c.gridx = 0;
		c.gridy = iRowIndex;
		c.ipadx = 180;
		// The search field spans columns 0 to 8 so that the search button fits in column 9.
		c.gridwidth = 9;
		gbLayout.setConstraints(txtSearch, c);
		screen.add(txtSearch);

		c.insets = new Insets(0,1,0,0);
		c.fill = GridBagConstraints.NONE;
		btnSearch.setIcon(searchIcon);
		btnSearch.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		c.gridx = 9;
		c.gridwidth = 1;
		c.ipadx = 0;
		c.gridy = iRowIndex;
		gbLayout.setConstraints(btnSearch, c);
		screen.add(btnSearch);
		btnSearch.addActionListener(this);
		iRowIndex++;

		// Only the exact string "1" checks the box. Submit writes "1" or "0" back, so the flag
		// round-trips.
		if( hm.get("ACTION_RUN_TYPE") != null && ((String)hm.get("ACTION_RUN_TYPE")).equals("1") )
			this.ckbCritical.setSelected(true);

		c.insets = new Insets(10,0,0,0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = iRowIndex;
		gbLayout.setConstraints(this.ckbCritical, c);
		screen.add(this.ckbCritical);
		iRowIndex++;

		c.insets = new Insets(20,0,0,0);
		c.fill = GridBagConstraints.NONE;
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		c.gridx = 9;
		c.gridy = iRowIndex;
		c.gridwidth = 2;
		gbLayout.setConstraints(btnSubmit, c);
		screen.add(btnSubmit);
		btnSubmit.addActionListener(this);

		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		c.gridx = 10;
		c.gridy = iRowIndex;
		gbLayout.setConstraints(btnCancel, c);
		screen.add(btnCancel);
		btnCancel.addActionListener(this);
		iRowIndex++;

		setTitle("Edit Action Details - Task");

		// pack lays the controls out first, then setSize fixes the window at FrameSizeX by
		// FrameSizeY, 550 by 300 by default.
		pack();

		setSize(this.FrameSizeX, this.FrameSizeY);

	}

	public void actionPerformed( ActionEvent e ){

		// The parameters and search buttons change nothing. Only cancel and submit fire an event.
		if( e.getSource()!= this.btnPara ){

			if( e.getSource() == this.btnCancel )
				firePropertyChangeDataValid(false);
			else if( e.getSource() == this.btnSearch )
				; // search button has no action here
			else if( e.getSource() == this.btnSubmit ){

				// Only an empty task name is refused; a name made of spaces passes. On refusal the
				// dialog stays open and fires nothing.
				if( this.txtSearch.getText() == null || this.txtSearch.getText().length() == 0 )
					JOptionPane.showMessageDialog( null, this.getErrorMessage("empty"), "Error", JOptionPane.ERROR_MESSAGE);
				else{

					hm.put("COMMENTS", this.txtComments.getText());
					hm.put("TASK_NAME", this.txtSearch.getText());

					if( ckbCritical.isSelected() )
						hm.put("ACTION_RUN_TYPE", "1");
					else
						hm.put("ACTION_RUN_TYPE", "0");

					// This fires only after all three keys are written, so a listener sees the
					// updated map.
					firePropertyChangeDataValid(true);

				}

			}

		}

	}

	/**
	 * This only stores the values. The constructor has already called setSize, so a later call
	 * does not by itself resize a built dialog.
	 */
	void setFramesize(int x, int y){
		this.FrameSizeX = x;
		this.FrameSizeY = y;
	}

	JButton getSubmitButton(){
		return this.btnSubmit;
	}

	JButton getCancelButton(){
		return this.btnCancel;
	}

	HashMap getProperties(){
		return this.hm;
	}

}
