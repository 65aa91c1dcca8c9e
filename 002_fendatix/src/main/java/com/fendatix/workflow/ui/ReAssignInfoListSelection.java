/*
 * Shows a modal dialog that lets the user pick one infolet for reassignment and writes the chosen
 * name back into the calling InfoletProfile form. The constructor stores the caller's name list
 * and current assignment, then builds the panel, which fills the list from that vector and
 * preselects the assigned name. A search by Go button or Enter re-queries the enterprise's
 * reassignment view and replaces the list contents with the matching names. Submitting by button
 * or double-click copies the selection into the parent's field and closes the dialog.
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

public class ReAssignInfoListSelection extends WorkFlowDBAccess implements ActionListener,MouseListener,FocusListener,KeyListener
{

	/**
	 * Used both as SQL column names and as keys of each row map, so changing either value changes
	 * the query and the map lookups together.
	 */
	final String S_C_METRIC_NAME                   = "METRIC_NAME";
	final String S_C_METRIC_ID                     = "METRIC_ID";

	final String    CLASS_ID  =   "ReAssignInfoListSelection";

	JLabel lblInfoletList                    = new JLabel("Infolet List");
	JList lstInfoletList                     = new JList();
	JLabel lblSearch                         = new JLabel("Search for Infolet");

	JButton btnSubmit                        = new JButton("");
	JButton btnCancel                        = new JButton("");
	JButton btnSearch                        = new NoFocusJButton("");

	JTextField txtSearch                     = new JTextField(7);

	ImageIcon    cancelIcon;
	ImageIcon    submitIcon;
	ImageIcon goIcon;
	ImageIcon cancelFocusIcon;
	ImageIcon submitFocusIcon;
	ImageIcon cancelPressedIcon;
	ImageIcon submitPressedIcon;

	/**
	 * Names shown when the dialog opens; the constructor replaces this empty vector with the
	 * caller's vector, and later searches leave it unchanged.
	 */
	Vector InfoletsVC = new Vector();
	InfoletProfile parentForm;
	/**
	 * Name to preselect; compared with equals against the empty string, so no selection is
	 * attempted when it is empty.
	 */
	String assignedInfoletName;

	/**
	*  Constructs a new dialog with specified parent.
	*/
	public ReAssignInfoListSelection(JFrame parent,InfoletProfile parentForm, Vector infolets,String assignedInfolet)
	{
		this.InfoletsVC = infolets;
		this.parentForm = parentForm;
		this.assignedInfoletName = assignedInfolet;
		// The second argument makes the dialog modal, blocking input to the parent frame while it
		// is visible. The same dialog is also kept in w for listeners and message boxes.
		d = new JDialog(parent,true);
		w = d;
		d.getContentPane().add(initialize());

		d.setTitle("ProcessFlow Designer -  Select One Infolet");
		d.pack();
		// The fixed size set after pack overrides the packed size.
		d.setSize(460,400);
		d.setLocation(100,100);
	}

	/**
	* Builds the dialog's panel, wires the listeners and loads the infolet list.
	*/
	JPanel initialize()
	{
		// Grid row counter: search label at 0, field and Go button at 1, list label at 2, list at
		// 3, button panel at 4.
		int                            rows  = 0;
		//Path of the Icons
		String path  = getImagePath();

		//loading the Icons of various Buttons
		cancelIcon        = new ImageIcon(path + "button_cancel.gif");
		submitIcon        = new ImageIcon(path + "button_submit.gif");
		goIcon           = new ImageIcon(path + "button_go.gif");
		cancelFocusIcon          = new ImageIcon(path + "button_cancel_focus.gif");
		submitFocusIcon          = new ImageIcon(path + "button_submit_focus.gif");
		cancelPressedIcon         = new ImageIcon(path + "button_cancel_focus_pressed.gif");
		submitPressedIcon         = new ImageIcon(path + "button_submit_focus_pressed.gif");

		//setting the focus, normal and pressed icons so the button changes
		//when it is focused or pressed.
		btnSubmit  = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
		btnCancel  = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);

		//setting the Icon for various Buttons
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnSearch.setIcon(goIcon);
		btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		lblInfoletList.setFont(Constant.labelFont);
		lblInfoletList.setForeground(Constant.labelColor);
		lblSearch.setFont(Constant.labelFont);
		lblSearch.setForeground(Constant.labelColor);

		JPanel p0  = new JPanel();                       // main panel
		GridBagLayout gbl0 = new GridBagLayout();
		GridBagConstraints gbc0  = new GridBagConstraints();
		p0.setLayout(gbl0);

		gbc0.fill = GridBagConstraints.HORIZONTAL;
		gbc0.insets = new Insets(0, 0, 0, 0);
		gbc0.gridx = 0;
		gbc0.gridy = rows;
		gbc0.gridwidth = 2;
		gbl0.setConstraints(lblSearch, gbc0);
		p0.add(lblSearch);
		rows++;

		gbc0.fill = GridBagConstraints.HORIZONTAL;
		gbc0.insets = new Insets(0, 0, 0, 0);
		// Internal padding widens the search field: 70 by 2 pixels when less padding is wanted,
		// otherwise 140 by 5.
		if(UtilsWF.needLessPad())
		{
			gbc0.ipadx = 70;
			gbc0.ipady = 2;
		}
		else
		{
			gbc0.ipadx = 140;
			gbc0.ipady = 5;
		}
		gbc0.anchor = GridBagConstraints.WEST;
		gbc0.gridx = 0;
		gbc0.gridy = rows;
		gbc0.gridwidth = 1;
		gbl0.setConstraints(txtSearch, gbc0);
		p0.add(txtSearch);

		gbc0.insets = new Insets(0, 15, 0, 0);
		gbc0.fill = GridBagConstraints.NONE;
		gbc0.anchor = GridBagConstraints.WEST;
		gbc0.ipadx = 0;
		gbc0.ipady =0;
		gbc0.gridx = 1;
		gbc0.gridy = rows;
		gbl0.setConstraints(btnSearch, gbc0);
		p0.add(btnSearch);
		rows++;

		gbc0.fill = GridBagConstraints.HORIZONTAL;
		gbc0.insets = new Insets(15, 0, 0, 0);
		gbc0.gridx = 0;
		gbc0.gridy = rows;
		gbc0.gridwidth = 2;
		gbl0.setConstraints(lblInfoletList, gbc0);
		p0.add(lblInfoletList);
		rows++;

		gbc0.insets = new Insets(0, 0, 15, 0);
		gbc0.gridx = 0;
		gbc0.gridy = rows;
		gbc0.gridwidth = 2;

		lstInfoletList.setVisibleRowCount(12);
		lstInfoletList.setFixedCellWidth(400);
		// Single selection guarantees processSubmit reads at most one name.
		lstInfoletList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		javax.swing.JScrollPane p00  = new javax.swing.JScrollPane(lstInfoletList);
		gbl0.setConstraints(p00, gbc0);
		p0.add(p00);
		rows++;

		JPanel p7  = new JPanel();               // create button interior panel
		GridBagLayout gbl7 = new GridBagLayout();
		GridBagConstraints gbc7  = new GridBagConstraints();
		p7.setLayout(gbl7);

		gbc7.fill = GridBagConstraints.NONE;
		gbc7.anchor = GridBagConstraints.EAST;
		gbc7.gridx = 0;
		gbc7.gridy = 0;
		gbc0.gridwidth = 1;
		gbl7.setConstraints(btnSubmit, gbc7);
		p7.add(btnSubmit);

		gbc7.gridx = 1;
		gbc7.gridy = 0;
		gbc7.insets = new Insets(0, 15, 0, 0);
		gbc7.anchor = GridBagConstraints.WEST;
		gbl7.setConstraints(btnCancel, gbc7);
		p7.add(btnCancel);

		gbc0.fill = GridBagConstraints.NONE;
		gbc0.anchor = GridBagConstraints.EAST;
		gbc0.gridx = 0;
		gbc0.gridy = rows;
		gbc0.gridwidth = 2;
		gbc0.ipadx = 0;
		gbc0.ipady = 0;
		gbc0.insets = new Insets(0,0,0,0);

		gbl0.setConstraints(p7, gbc0);
		p0.add(p7);

		// The closing handler is empty, so closing the window does not go through disposeForm.
		w.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt)
				{
				}
			});

		//adding listeners to the buttons, the list and the search field
		btnSubmit.addActionListener(this);
		btnCancel.addActionListener(this);
		btnSearch.addActionListener(this);
		lstInfoletList.addMouseListener(this);
		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);
     	txtSearch.addKeyListener(this);

		// Loading runs last, after the list and its listeners exist, so the preselection is
		// applied to the populated list.
		loadProcessFlowObjectProperties();

		return p0;
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
		if(e.getSource() == lstInfoletList)
		{
			// Only a double-click submits; a single click just changes the selection.
			if(  e.getClickCount() == 2 )
			{
				processSubmit();
			}
		}
	}
	public void mouseReleased(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mousePressed(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source == btnCancel)
		{
			disposeForm();
		}
		else if(source == btnSubmit)
		{
			processSubmit();
		}
		else if(source == btnSearch)
		{
			processSearch();
		}
	}

	void processSearch()
	{
		// Any non-empty argument asks for filtering; the filter is still skipped when the search
		// field is empty.
		ArrayList metricList = getReAssignedInfoletList("search");
		// This local vector shadows the field, so the list shows the search result while the field
		// keeps the original names.
		Vector InfoletsVC = new Vector();
		for(int i=0;i<metricList.size();i++)
			InfoletsVC.addElement( ((HashMap)metricList.get(i)).get("METRIC_NAME").toString());
		lstInfoletList.setListData(InfoletsVC);
	}


	/*
	 * Returns the infolets available for reassignment, filtered by the search
	 * text when a search is requested and the search field is not empty.
	 */
	public ArrayList getReAssignedInfoletList(String search)
	{
		Connection                con          = null;
		Statement                st          = null;
		ResultSet                   rs           = null;
		String sql               = "";
		ArrayList infolets             = new ArrayList();

		try
		{
			// An empty search argument or empty text field selects every row for the enterprise.
			if(search.equals("")|| txtSearch.getText().equals(""))
			{
				sql = "SELECT "+S_C_METRIC_ID+", "+S_C_METRIC_NAME+" FROM SI_EMS_REASSIGMENT_INFOLETS_V WHERE ENTERPRISE_ID = "+getEnterpriseId();
			}
			else
			{
				// The typed text goes into LIKE unchanged apart from the SQLHelper quoting, with
				// both sides upper-cased, so without wildcards typed by the user it matches a
				// whole name case-insensitively: typing sales matches SALES but not SALES_Q1,
				// while sales% matches both.
				sql = "SELECT "+S_C_METRIC_ID+", "+S_C_METRIC_NAME+" FROM SI_EMS_REASSIGMENT_INFOLETS_V WHERE ENTERPRISE_ID = "+getEnterpriseId()+" AND UPPER("+S_C_METRIC_NAME+") LIKE UPPER('"+SQLHelper.stringQuote(txtSearch.getText())+"')";
			}

			con          = this.getDefaultConnection(CLASS_ID,true);
			// When the database is reported down, an empty list is returned; the finally block
			// still hands back the connection.
			if(isDBDown())
			return infolets;

			st                     = con.createStatement();
			rs                     = st.executeQuery(sql);
			while(rs.next())
			{
				HashMap infolet     =  new HashMap();
				// Values are read by position, matching the column order in the SELECT above.
				infolet.put(S_C_METRIC_ID, rs.getString(1));
				infolet.put(S_C_METRIC_NAME, rs.getString(2));
			infolets.add(infolet);
			}
		}
		catch(Exception e)
		{
			// Failures are logged and not rethrown, so the caller receives whatever rows were
			// collected before the error.
			Logger.error(CLASS_ID,"exception: " + e,e);
		}
		finally
		{
			this.returnConnection(con);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
		return (infolets);
	}


	/*
	* Validates the fields and, if valid, passes the selected infolet
	* to the parent form and closes the dialog.
	*/
	public void processSubmit()
	{
		// Validation only blocks submission when the list is empty; a non-empty list with no
		// selection still submits.
		if(!validFields())
		{
			return;
		}
		String text = "";
		if(lstInfoletList.getSelectedIndex() >= 0)
		{
			text = lstInfoletList.getSelectedValue().toString();
		}
		// With no selection the parent's field is set to an empty string, clearing any earlier
		// value.
		parentForm.txtReAssignmentInfolet.setText(text);
		disposeForm();
	}

	/*
	* This Method will validate if proper data is available in required field or not.
	*/
	boolean validFields()
	{
		// Counts the model currently shown, so an empty search result also blocks submission.
		if(	lstInfoletList.getModel().getSize() == 0 )
		{
			JOptionPane.showMessageDialog( w , getErrorMessage("no_infolet_available"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/*
	* Fills the list with the given infolets and selects the assigned one.
	*/
	public void loadProcessFlowObjectProperties()
	{
		lstInfoletList.setListData(InfoletsVC);
		if(!assignedInfoletName.equals(""))
		{
			// The true argument scrolls the list so the preselected name is visible; a name absent
			// from the list leaves nothing selected.
			lstInfoletList.setSelectedValue(assignedInfoletName,true);
		}
	}

	public void keyPressed(KeyEvent e)
	{
		if(e.getSource() == txtSearch )
		{
			// Enter in the search field runs the same search as the Go button.
			if(e.getKeyCode() == KeyEvent.VK_ENTER )
			{
				processSearch();
			}
		}
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}
}
