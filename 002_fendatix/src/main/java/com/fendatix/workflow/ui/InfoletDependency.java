/*
 * Shows a small window that lists dependencies in a table and asks the user to resolve them before
 * an infolet is deactivated or a threshold is disabled. One constructor opens a standalone frame
 * and the other opens a modal dialog owned by a given dialog. Each constructor first assigns the
 * inherited window reference, then calls initialize to build the layout. That method also loads
 * the table model from the supplied list. The OK button is the only control, and pressing it hands
 * off to disposeForm.
 */
package com.fendatix.workflow.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class InfoletDependency extends WorkFlowDBAccess implements ActionListener
{	
	
	final String CLASS_ID = "InfoletDependency";

	final String S_C_METRIC_ID = "METRIC_ID";
   
    JButton btnSubmit = new JButton("");

    ImageIcon submitIcon,submitFocusIcon,submitPressedIcon;
    
    JLabel lblDesc = new JLabel(); 
    JLabel lblComment = new JLabel();

    JTable table = new JTable();

    /**
     * Raw list passed unchanged into DependencyTableModel; this class never reads its elements
     * itself.
     */
    ArrayList tableData;    

    JScrollPane scrollPane;

	/**
	 * Compared case-insensitively with "infolet" and "threshold". Any other value leaves the title
	 * and description blank, and null makes either constructor throw a NullPointerException.
	 */
	String category = "infolet";
	
	public InfoletDependency(ArrayList data, String category)
	{		
	 	this.tableData = data;
		this.category = category;
		// w must be set before initialize runs, because initialize attaches its window listener to
		// w.
		f = new JFrame();
		w = f;
		f.setIconImage(
			new ImageIcon(getImagePath()+"logo_32x32.gif").getImage());
		f.getContentPane().add(initialize());
		if(this.category.equalsIgnoreCase("infolet")) {
			f.setTitle("ProcessFlow Designer -  Infolet Dependency");
			lblDesc.setText("There are dependencies. Please resolve them before deactivating this infolet.");
		} else if(this.category.equalsIgnoreCase("threshold")) {
			f.setTitle("ProcessFlow Designer -  Threshold Dependency");
			lblDesc.setText("There are dependencies. Please resolve them before disabling this threshold.");
		}
		lblComment.setText("Please review Help on how to remove these dependencies.");

		f.pack();
		// Called right after pack, so it overrides the packed size and the window always opens at
		// 420 by 220.
		f.setSize(420, 220);
		f.setLocation(200, 100);		
		f.show();	
	}
	
	public InfoletDependency(JDialog master, ArrayList data, String category)
	{
	 	this.tableData = data;
		this.category = category;	
		// As a modal dialog, show blocks the caller until the dialog is closed, so this
		// constructor returns only after the user dismisses it.
		d = new JDialog(master,true);
		w = d;
		d.getContentPane().add(initialize());
		if(this.category.equalsIgnoreCase("infolet")) {
			d.setTitle("ProcessFlow Designer -  Infolet Dependency");
			lblDesc.setText("There are dependencies. Please resolve them before deactivating this infolet.");
		} else if(this.category.equalsIgnoreCase("threshold")) {
			d.setTitle("ProcessFlow Designer -  Threshold Dependency");
			lblDesc.setText("There are dependencies. Please resolve them before disabling this threshold.");
		}
		lblComment.setText("Please review Help on how to remove these dependencies.");

		d.pack();
		d.setSize(420, 220);
		d.setLocation(200, 100);		
		d.show();	
	}
	
	
	
	JPanel initialize()
	{
		
		// img for sel prop buttons 
		String pathname = getImagePath();
		submitIcon = new ImageIcon(pathname+"button_ok.gif");
		submitFocusIcon = new ImageIcon(pathname+"button_ok_focus.gif");
		submitPressedIcon =new ImageIcon(pathname+"button_ok_focus_pressed.gif");
		// Replaces the placeholder button created with the field. The action listener is attached
		// to this new instance, and actionPerformed compares the event source against this same
		// reference.
		btnSubmit = new AllowedCustomJButton("",submitFocusIcon,submitIcon,submitPressedIcon);
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));			
		
		lblDesc.setFont(Constant.labelFont);
		lblComment.setFont(Constant.labelFont);
		lblDesc.setForeground(Constant.labelColor);
		lblComment.setForeground(Constant.labelColor);
		
		int row =0;

        JPanel panel = new JPanel();

        GridBagLayout layout = new GridBagLayout();

        GridBagConstraints c = new GridBagConstraints();

        panel.setLayout(layout);

        c.fill = GridBagConstraints.BOTH;

        c.weightx = 0.6;

        c.weighty = 0.6;
        c.insets = new Insets(15, 15, 15, 15); 
        c.gridx = 0;

        c.gridy = row;
        c.gridwidth=1;
		// Adds extra internal height to the table area: 30 pixels when less padding is wanted,
		// otherwise 60.
		if (UtilsWF.needLessPad())
			c.ipady=30;
		else 
			c.ipady=60;
        scrollPane = new JScrollPane(table);

        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The scroll pane is the only component with non-zero weights, so it absorbs all extra
        // space on resize while the labels and button keep their preferred heights.
        layout.setConstraints(scrollPane, c);



        panel.add(scrollPane);
		row++;

		/////////////////////////////////////////////////////////////////////
		// reset the constraints

		c.weightx = 0.0;

		c.weighty = 0.0;

		c.fill = GridBagConstraints.HORIZONTAL;

		c.insets = new Insets(0, 15, 0, 15); 

		c.gridx = 0;

		c.gridy = row;

		c.gridwidth=1;
		c.ipady=0;

 		layout.setConstraints(lblDesc, c);	
		panel.add(lblDesc);
		row++;	
		
		c.insets = new Insets(0, 15, 0, 15); 

		c.gridx = 0;

		c.gridy = row;

		c.gridwidth=1;
		c.ipady=0;

 		layout.setConstraints(lblComment, c);	
		panel.add(lblComment);
		row++;
		
		c.fill = GridBagConstraints.NONE;

		// NONE fill with an EAST anchor keeps the button at its icon size, pushed to the right
		// edge of its row.
		c.anchor = GridBagConstraints.EAST; 
		c.insets = new Insets(15, 15, 15, 15); 
		c.gridx = 0;

		c.gridy = row;

		c.gridwidth=1;	
		layout.setConstraints(btnSubmit, c);		
		panel.add(btnSubmit);

		w.addWindowListener(new WindowAdapter(){

				public void windowClosing(WindowEvent e){
                   // nothing to do when the window is closed
                } 
            });
		
		btnSubmit.addActionListener(this);
		// Runs before the caller packs the window, so the table already holds its rows when sizes
		// are computed.
		loadProcessFlowObjectProperties();	
		return panel;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Only the OK button is registered, so no other event source triggers disposal.
		if (e.getSource() == btnSubmit) {
			disposeForm();
		}

	}
	public void loadProcessFlowObjectProperties() 
	{			
		// Each call builds a fresh model over the current tableData and replaces whatever model
		// the table had before.
		DependencyTableModel tm = new DependencyTableModel(tableData); 
		table.setModel(tm);
	}

	
}
