/*
 * Shows a modal popup listing the values from a supplied Vector so the user can pick one for a
 * single JTable cell. The constructor stores the vector, table and cell coordinates, then builds
 * the content through initialize, which preselects the entry equal to the cell's current value.
 * Submitting, by the Submit button or by a double-click on the list, writes the chosen entry's
 * string form into that cell and then calls disposeForm. Cancel and the window's close control
 * call disposeForm without touching the table.
 */
package com.fendatix.workflow.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class UserInfoProfilePopup extends WorkFlowDBAccess implements ActionListener, FocusListener, MouseListener

{
	JList lstUserInfo = new JList ();
	JButton btnSubmit = new JButton ("");
	JButton btnCancel = new JButton ("");
	ImageIcon cancelIcon, submitIcon,
	cancelFocusIcon, submitFocusIcon,
	cancelPressedIcon, submitPressedIcon;
	final String CLASS_ID = "UserInfoProfilePopup";
	
	Vector dataV = new Vector();
	JTable table;
	int rowNum;
	int colNum;
	
	public UserInfoProfilePopup(JFrame f, int x, int y, Vector dv, JTable t, int r, int c, String infoPro) 
	{
		// These fields must be assigned before initialize runs, because it reads dataV, table,
		// rowNum and colNum to fill and preselect the list.
		dataV = dv;
		table = t;
		rowNum = r;
		colNum = c;
		
		d = new JDialog(f, true);
		w=d;
		d.getContentPane().add(initialize());
		d.pack();
		d.setTitle("ProcessFlow Designer -  " + infoPro);
		// Calling setSize after pack replaces the packed size with a fixed 210 by 205 pixels.
		d.setSize(210,205);
		d.setLocation(x,y);
	}
	
	JPanel initialize()
	{
		
		String gifPath = getImagePath();
		
		cancelIcon = new ImageIcon(gifPath + "button_cancel.gif");
		submitIcon = new ImageIcon(gifPath + "button_submit.gif");
		cancelFocusIcon = new ImageIcon(gifPath + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(gifPath + "button_submit_focus.gif");
		cancelPressedIcon = new ImageIcon(gifPath + "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(gifPath + "button_submit_focus_pressed.gif");
		// This replaces the plain JButtons created in the field initializers, so the listeners
		// added later are attached to these custom buttons.
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon,
		submitPressedIcon);
		
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon,
		cancelPressedIcon);
		
		// Set the button icons and remove their borders.
		
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets( 0, 0, 0, 0)));
		
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets( 0, 0, 0, 0)));
		
		int gridyparam = 0;
		
		// Panel for the user info list with a grid bag layout
		// manager.
		
		JPanel infoProPanel = new JPanel();
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		infoProPanel.setLayout( grid);
		c.fill = c.HORIZONTAL;
		c.insets = new Insets( 0, 0, 0, 0);
		c.anchor = c.WEST;
		c.gridx = 0;
		c.gridy = gridyparam;

		// Six visible rows at a fixed 150 pixel cell width set the preferred size of the scroll
		// pane that wraps the list.
		lstUserInfo.setVisibleRowCount(6);
		lstUserInfo.setFixedCellWidth(150);
		
		JScrollPane scrollPane = new JScrollPane(lstUserInfo);
		grid.setConstraints(scrollPane, c);
		infoProPanel.add(scrollPane);
		gridyparam++;
		
		// Panel for Buttons with a grid bag layout manager.
		
		JPanel buttonsPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonsPanel.setLayout( gbl);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbl.setConstraints( btnSubmit, gbc);
		buttonsPanel.add( btnSubmit);
		gbc.insets = new Insets( 0, 15, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbl.setConstraints( btnCancel, gbc);
		buttonsPanel.add( btnCancel);
		// The constraints object from the first row is reused here, so its insets and anchor are
		// reset: a 15 pixel gap above the buttons and right alignment.
		c.insets = new Insets( 15, 0, 0, 0);
		c.anchor = c.EAST;
		c.gridx = 0;
		c.gridy = gridyparam;
		grid.setConstraints( buttonsPanel, c);
		infoProPanel.add( buttonsPanel);
		
		btnSubmit.addActionListener( this);
		btnCancel.addActionListener( this);
		
		btnSubmit.addFocusListener( this);
		btnCancel.addFocusListener( this);
		
		lstUserInfo.addMouseListener(this);
		
		// Closing the dialog from its title bar goes through disposeForm, just like Cancel.
		w.addWindowListener( new WindowAdapter() {
										public void windowClosing( WindowEvent e) {
												disposeForm();
										}
									});
		
		lstUserInfo.setListData(dataV);
		
		// Preselect the entry matching the current cell value.
		for (int i=0; i< ( lstUserInfo.getModel().getSize()); i++)
		{
			// The cell value is read again on each pass. Matching calls equals on each list entry,
			// and the first equal entry is selected. If no entry matches, nothing is preselected.
			Object objRow = table.getValueAt( rowNum, colNum);
			
			if (lstUserInfo.getModel().getElementAt(i).equals(objRow))
			{
				lstUserInfo.setSelectedIndex(i);
				break;
			}
		}
		
		return infoProPanel;
	}
	
	public void focusGained(FocusEvent fe) 
	{
		
	}
	
	public void focusLost(FocusEvent fe) 
	{
		
	}



	@Override
	public void mouseClicked(MouseEvent e) 
	{

		if (e.getSource() == lstUserInfo)
		{
			// Only a double-click on the list submits. Single clicks just change the selection
			// through JList's own handling.
			if (e.getClickCount() == 2) 
			{
				processSubmit();
			}
		}
	}


	@Override
	public void mouseReleased(MouseEvent e) 
	{
		
		
	}


	@Override
	public void mouseEntered(MouseEvent e) 
	{
		
		
	}


	@Override
	public void mousePressed(MouseEvent e) 
	{
		
		
	}


	@Override
	public void mouseExited(MouseEvent e) 
	{
		
		
	}


	public void actionPerformed( ActionEvent ae)
	{
		Object obj = ae.getSource();
		// Buttons are told apart by reference, comparing the source with the button fields.
		if ( obj == btnCancel)
		{
			disposeForm();
		}
		else if ( obj == btnSubmit)
		{
			processSubmit();
		}
	}
	
	void processSubmit()
	{
		String sSQLStr="";

		// With no selection, getSelectedIndex returns -1 and the cell keeps its old value, but the
		// dialog is still disposed. The cell receives the string form of the entry, not the entry
		// object itself.
		if( lstUserInfo.getSelectedIndex()>=0)
		{
			table.setValueAt( lstUserInfo.getSelectedValue().toString(), rowNum, colNum);
		}
        disposeForm();
	}
}
