/*
 * Runs a non-modal dialog in which the user adds, deletes and renames the multirow region names of
 * one infolet, then writes them to the caller's data map and attribute table. Loading takes the
 * ArrayList stored under MREGION_NAMES in that map, keeps that same list object as mRegionList,
 * and saves a copy in origMRegionList. Add, Delete and Modify change the JList first and then
 * mirror the change onto mRegionList and nameMapHm through updateNameList. nameMapHm links each
 * name the attribute table may hold to the region's current name, so a rename reaches column 11
 * only when processApply runs. Submit and Apply call processApply, which also fetches database ids
 * for new regions and refreshes the copy; Cancel and closing the window put the copy back into the
 * map.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Dimension;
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
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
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
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

public class MRegionsdefine
    extends WorkFlowDBAccess
    implements ActionListener, FocusListener, KeyListener, MouseListener, MouseMotionListener
{

    /**
     * Key under which the region list is read from the shared data map and written back to it.
     */
    static final String MREGION_NAMES       = "MREGION_NAMES";
    /**
     * Caller id passed to the logger and to getDefaultConnection.
     */
    static final String CLASS_ID            = "MRegionsdefine";
    /**
     * Keys inside each region's HashMap: the shown name, and the database id, a String that may be
     * missing or empty until processApply fills it.
     */
    static final String MULTIROW_NAME       = "MULTIROW_NAME";    
    static final String MULTIROW_ID         = "MULTIROW_ID";
    /**
     * Upper bound on the trimmed length of a name typed in Add or Modify; longer input shows an
     * error and re-opens the prompt.
     */
    static final int    MAX_REGION_NAME_CHARS = 10;
    /**
     * Map owned by the caller; this dialog reads MREGION_NAMES from it on load and replaces that
     * entry on Apply, Cancel and window close.
     */
    HashMap data;
    /**
     * Caller's attribute table; processApply rebuilds its region column and renames its cells, and
     * Delete checks it before removing a region.
     */
    JTable  attrTable;
    /**
     * initialize replaces every button with an AllowedCustomJButton before attaching listeners, so
     * these first instances are never shown.
     */
    JButton btnAdd    = new JButton("");
    JButton btnDelete = new JButton("");
    JButton btnModify = new JButton("");
    JButton btnApply  = new JButton("");
    JButton btnSubmit = new JButton("");
    JButton btnCancel = new JButton("");
    JLabel  lblMRegionName    = new JLabel("Region Names");
    JList   lstMRegionNames   = new JList();
    /**
     * Three images per button (normal, focused, pressed), handed to AllowedCustomJButton in
     * initialize.
     */
    ImageIcon cancelIcon;
    ImageIcon submitIcon;
    ImageIcon addIcon;
    ImageIcon deleteIcon;
    ImageIcon applyIcon;
    ImageIcon modifyIcon;
    ImageIcon submitFocusIcon;
    ImageIcon cancelFocusIcon;
    ImageIcon addFocusIcon;
    ImageIcon deleteFocusIcon;
    ImageIcon applyFocusIcon;
    ImageIcon modifyFocusIcon;
    ImageIcon cancelPressedIcon;
    ImageIcon submitPressedIcon;
    ImageIcon addPressedIcon;
    ImageIcon deletePressedIcon;
    ImageIcon applyPressedIcon;
    ImageIcon modifyPressedIcon;
    
    ArrayList mRegionList; //contain a list of (HashMap of (String MULTIROW_NAME, String MULTIROW_ID))
    int infoletId;
    String infoletName;
    /**
     * Keys are names that cells of the table may hold, values the region's current name; load and
     * ADD map a name to itself, UPDATE re-points values, DELETE drops the key.
     */
    HashMap nameMapHm = new HashMap();	// map old region name to new names
    /**
     * Copy of mRegionList taken at load and after each Apply; stays null when the map had no list
     * at load.
     */
    ArrayList origMRegionList;


    /**
     * Stores the caller's objects before building the UI, because initialize reads data and
     * attrTable through loadProcessFlowObjectProperties.
     */
    public MRegionsdefine(JFrame parent, HashMap data, int infoletId, String infoletName, JTable attrTable)
    {

        this.data        = data;
	this.infoletId = infoletId;
	this.attrTable = attrTable;
	this.infoletName = infoletName;

        // d and w come from the superclass; w is the parent of every message box and gets the
        // window listener, so both must point at the dialog before initialize runs.
        d = new JDialog(parent, false); // false means not being modal
        w = d;
        d.getContentPane().add(initialize());
        d.setTitle("ProcessFlow Designer -  Define Multirows Regions - " + this.infoletName);
        d.pack();

        // The fixed 360x290 size replaces the packed size, and show() returns at once because the
        // dialog is not modal.
        d.setSize(360, 290);
        d.setLocation(100, 120);
        d.show();

	
    }

    /**
     * Loads button images, lays out a three-row grid, wires listeners and then fills the list;
     * filling comes last so the first entry can be selected.
     */
    JPanel initialize()
    {

        // Each image path is this prefix plus a file name, so all eighteen images are read from
        // one folder.
        String      codeBase = getImagePath();

        cancelIcon 	= new ImageIcon(codeBase + "button_cancel.gif");
        submitIcon 	= new ImageIcon(codeBase + "button_submit.gif");
        addIcon  	= new ImageIcon(codeBase + "button_add.gif");
        deleteIcon  	= new ImageIcon(codeBase + "button_delete.gif");
        applyIcon  	= new ImageIcon(codeBase + "button_apply.gif");
        modifyIcon      = new ImageIcon(codeBase + "button_modify.gif");

        cancelFocusIcon = new ImageIcon(codeBase + "button_cancel_focus.gif");
        submitFocusIcon = new ImageIcon(codeBase + "button_submit_focus.gif");
        addFocusIcon 	= new ImageIcon(codeBase + "button_add_focus.gif");
        deleteFocusIcon = new ImageIcon(codeBase + "button_delete_focus.gif");
        applyFocusIcon 	= new ImageIcon(codeBase + "button_apply_focus.gif");
        modifyFocusIcon = new ImageIcon(codeBase + "button_modify_focus.gif");

        cancelPressedIcon = new ImageIcon(codeBase + "button_cancel_focus_pressed.gif");
        submitPressedIcon = new ImageIcon(codeBase + "button_submit_focus_pressed.gif");
        addPressedIcon 	= new ImageIcon(codeBase + "button_add_focus_pressed.gif");
        deletePressedIcon 	= new ImageIcon(codeBase + "button_delete_focus_pressed.gif");
        applyPressedIcon 	= new ImageIcon(codeBase + "button_apply_focus_pressed.gif");
        modifyPressedIcon      = new ImageIcon(codeBase + "button_modify_focus_pressed.gif");

	// Arguments go in the order focused, normal, pressed image; setIcon below shows the normal
	// image first and an empty border lets the image fill the button.
	btnSubmit    = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
        btnCancel    = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
        btnAdd       = new AllowedCustomJButton("", addFocusIcon, addIcon, addPressedIcon);
        btnDelete    = new AllowedCustomJButton("", deleteFocusIcon, deleteIcon, deletePressedIcon);
        btnApply     = new AllowedCustomJButton("", applyFocusIcon, applyIcon, applyPressedIcon);
        btnModify     = new AllowedCustomJButton("", modifyFocusIcon, modifyIcon, modifyPressedIcon);

        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
	btnSubmit.setIcon(submitIcon);
	btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
	btnAdd.setIcon(addIcon);
	btnAdd.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
	btnDelete.setIcon(deleteIcon);
	btnDelete.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
	btnApply.setIcon(applyIcon);
	btnApply.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
	btnModify.setIcon(modifyIcon);
	btnModify.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

        lblMRegionName.setFont(Constant.labelFont);
        lblMRegionName.setForeground(Constant.labelColor);

        GridBagLayout gbl  = null;
        GridBagConstraints c    = new GridBagConstraints();
	// Grid rows: 0 holds the label, 1 the list and the side buttons, 2 the bottom buttons spanning
	// both columns.
	int row=0;
	JPanel topPanel = new JPanel();

	
 	gbl= new GridBagLayout();
	

	topPanel.setLayout(gbl);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth  = 1;
	c.insets = new Insets(0,15,0,15);
        gbl.setConstraints(lblMRegionName, c);
        topPanel.add(lblMRegionName);
	row++;

 	c.insets     = new Insets(0,15,0,15);
        // c is reused for every component, so fill, anchor, insets and padding carry over unless
        // set again; that is why ipadx and ipady are zeroed for the button panels.
        c.fill       = c.NONE;
        c.anchor     = c.NORTHWEST;
        c.gridx      = 0;
        c.gridy      = row;
        c.gridwidth  = 1;
	// Internal padding sets how large the list shows: 140x40 extra pixels when
	// UtilsWF.needLessPad() is true, else 200x150.
	if (UtilsWF.needLessPad()) {
		c.ipadx = 140;
		c.ipady = 40;
	} else {
		c.ipadx = 200;
		c.ipady = 150;
	}
	lstMRegionNames.setMaximumSize(new Dimension(150,150));
	lstMRegionNames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	JScrollPane regionList = new JScrollPane(lstMRegionNames);
	regionList.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	regionList.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        gbl.setConstraints(regionList, c);
        topPanel.add(regionList);

	//right buttons panels
	JPanel rightButtons = getRightButtons();
	c.gridx= 1;
	c.gridy= row;
	c.gridwidth = 1;
	c.ipadx=0;
	c.ipady=0;
	c.fill  = c.NONE;
	c.insets = new Insets(0,0,0,15);
        gbl.setConstraints(rightButtons, c);
	topPanel.add(rightButtons);
	row++;

	//buttons panel
	JPanel bottomButtons = getBottomButtons();
 	c.insets = new Insets(15,0,0,15);
	c.fill = c.NONE;
	c.anchor        = GridBagConstraints.EAST;
	c.gridx = 0;
	c.ipadx=0;
	c.ipady=0;
	c.gridy = row;
	c.gridwidth = 2;
        gbl.setConstraints(bottomButtons, c);
	topPanel.add(bottomButtons);

        // Closing by the title bar acts like Cancel: it puts the copy back, which undoes unapplied
        // edits because mRegionList is the map's own list.
        w.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e) 
	    {  
        		data.put(MREGION_NAMES, origMRegionList);
            }
        });

	btnSubmit.addActionListener(this);
	btnAdd.addActionListener(this);
	btnDelete.addActionListener(this);
	btnCancel.addActionListener(this);
	btnApply.addActionListener(this);
	btnModify.addActionListener(this);

        btnSubmit.addFocusListener(this);
        btnCancel.addFocusListener(this);
        btnAdd.addFocusListener(this);
        btnDelete.addFocusListener(this);
        btnApply.addFocusListener(this);
        btnModify.addFocusListener(this);


        // Both listeners land in empty methods below.
        lstMRegionNames.addMouseMotionListener(this);
        lstMRegionNames.addMouseListener(this);


	// Fills mRegionList, origMRegionList, nameMapHm and the JList from data; when the database is
	// down the list stays empty.
	loadProcessFlowObjectProperties();

	//set the 1st entry to be the active entry
	if (lstMRegionNames.getModel().getSize()>0)
	     lstMRegionNames.setSelectedIndex(0);

	return topPanel;
    }

    /**
     * Stacks Add, Delete and Modify in one column with 15 pixels between them.
     */
    JPanel getRightButtons(){
    	JPanel panel= new JPanel();
 	GridBagLayout gbl= new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
	panel.setLayout(gbl);

        c.gridx = 0;
        c.gridy = 0;
 	c.insets = new Insets(0,0,0,0);
	gbl.setConstraints(btnAdd, c);
        panel.add(btnAdd);
	
	c.gridx = 0;
	c.gridy = 1;
 	c.insets = new Insets(15,0,0,0);
        gbl.setConstraints(btnDelete, c);
        panel.add(btnDelete);
	
	c.gridx = 0;
	c.gridy = 2;
 	c.insets = new Insets(15,0,0,0);
        gbl.setConstraints(btnModify, c);
        panel.add(btnModify);
	return panel;
    }

    /**
     * Places Submit, Cancel and Apply in one row, 15 pixels apart; initialize anchors this panel
     * at the east edge.
     */
    JPanel getBottomButtons()
    {
        JPanel panel= new JPanel();
 	GridBagLayout gbl= new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

	panel.setLayout(gbl);
        c.gridx = 0;
        c.gridy = 0;
 	c.insets = new Insets(0,0,0,0);
	gbl.setConstraints(btnSubmit, c);
        panel.add(btnSubmit);
	
	c.gridx = 1;
	c.gridy = 0;
 	c.insets = new Insets(0,15,0,0);
        gbl.setConstraints(btnCancel, c);
        panel.add(btnCancel);
	
	c.gridx = 2;
	c.gridy = 0;
 	c.insets = new Insets(0,15,0,0);
        gbl.setConstraints(btnApply, c);
        panel.add(btnApply);
	return panel;
    }
    /**
     * Order matters: the column is set up with the new names first, cells are renamed through
     * nameMapHm, and only then is every current name mapped to itself. Example: renaming A to B
     * turns {A=A} into {A=B}; Apply writes B into each cell holding A and adds B=B, giving {A=B,
     * B=B}.
     */
    void processApply()
    {

   	// The current names, read from MULTIROW_NAME of each entry, are the choices setupMRegionColumn
   	// offers for column 11.
   	Vector mRegions = InfoletUtil.getMultiRowNames(mRegionList, MULTIROW_NAME);

	InfoletUtil.setupMRegionColumn(attrTable, mRegions);
	// column 11 holds the multirow region name
	for (int i = 0; i < attrTable.getModel().getRowCount(); i ++) {
		Object nm = attrTable.getModel().getValueAt(i, 11);
		if (nm != null && !nm.equals("")) {
			String newName = nameMapHm.get(nm.toString()).toString(); 
			attrTable.setValueAt(newName, i, 11);
		}
	}
	for (int i = 0;  i < mRegionList.size(); i ++) {
		// This local data hides the field inside the loop; the put after the loop uses the field.
		HashMap data = (HashMap) mRegionList.get(i);
		String name = data.get(MULTIROW_NAME).toString();
		// Mapping each current name to itself lets the next Apply find cells written by this one.
		nameMapHm.put(name, name);
		if (data.get(MULTIROW_ID) == null || data.get(MULTIROW_ID).toString().length() == 0) {
			// getNewRegionNameId returns -1 when the database is down or the lookup fails; the
			// id is then left empty so a later Apply asks again.
			long newRegId = getNewRegionNameId();
			if (newRegId != -1)
				data.put(MULTIROW_ID, newRegId + "");
		}
	}

        // The snapshot copies each HashMap too, so Cancel brings back both the entries and their
        // names.
        origMRegionList = copyRegionList(mRegionList);

        // Stores the same list object, so the map and the dialog keep sharing it after Apply.
        data.put(MREGION_NAMES, mRegionList);
    }
	
    /**
     * Mirrors a change already made in the JList onto mRegionList and nameMapHm; action is ADD,
     * UPDATE or DELETE and any other value does nothing. UPDATE and DELETE act on the first entry
     * whose name equals the given one exactly; Add and Modify check for duplicates with
     * InfoletUtil.isDuplicateName before calling here.
     */
    void updateNameList(String action, String p1, String p2)
    {
	if (action.equals("ADD"))
	{	//p1 is the name 
		HashMap curr = new HashMap();
		curr.put(MULTIROW_NAME, p1);
		// A new entry has no MULTIROW_ID; processApply fetches one.
		mRegionList.add(curr);
		nameMapHm.put(p1, p1);
	}	
	else if (action.equals("UPDATE")) 
	{	//p1 is the new name, p2 is old name
        	for (int k=0; k<mRegionList.size(); k++) {
			HashMap curr = (HashMap)mRegionList.get(k);
			String name = (curr.get(MULTIROW_NAME)).toString();
			if (name.equals(p2)){
				// The entry's map is changed in place, which is why copyRegionList copies each map
				// for the saved copy.
				curr.put(MULTIROW_NAME, p1);
				mRegionList.set(k,curr);
				break;
			}
		}
	
		// Every table name that maps to the old name now maps to the new one, so processApply can
		// rewrite column 11 of the table; the keys stay in the map.
		for (Iterator it = nameMapHm.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry en = (Map.Entry) it.next();
			if (p2.equals(en.getValue()))
				en.setValue(p1);
		}
	}	
	else if (action.equals("DELETE"))
	{	//p2 is the old name 
        	for (int k=0; k<mRegionList.size(); k++) {
			HashMap curr = (HashMap)mRegionList.get(k);
			String name = (curr.get(MULTIROW_NAME)).toString();
			if (name.equals(p2)){
				mRegionList.remove(k);
				break;
			}
		}

		// Only the key equal to the deleted name goes; the delete check below refuses while any
		// other key mapping to it is still used in the table.
		nameMapHm.remove(p2);
	}	
    }

    /**
     * Dispatches on the button that fired. Any exception is logged as an error and not rethrown,
     * so the dialog stays open and steps already done in that action keep their effect.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
	try {
		if (src == btnCancel)
	    	{
			//restore the original mregionlist
        		data.put(MREGION_NAMES, origMRegionList);
            		// Nothing is saved here; only the copy restored above reaches the map.
            		d.dispose();
	    	}
		else if (src == btnAdd)
		{
			boolean cancel=false; 
			String name = "";
			// The prompt shows the previous input again after an error and repeats only while that
			// input was rejected and not blank; pressing Cancel returns null and leaves the loop.
			// Example: typing ABCDEFGHIJK (11 chars) shows the too-long error and reopens the
			// prompt with that text.
			do {
				name = (String)JOptionPane.showInputDialog(
						w,
						"Please input a new Multirow Region name:",
						"New Multirow Region Name",
						JOptionPane.QUESTION_MESSAGE,
						null, null, name);
				// Length is counted after trim, so "  North  " counts 5 characters.
				if (name != null && name.trim().length() > MAX_REGION_NAME_CHARS)
				{
					JOptionPane.showMessageDialog(w, getErrorMessage("mregion_name_too_long"), "Error", JOptionPane.ERROR_MESSAGE);
					cancel=true;
				} else if (name != null && name.trim().length() > 0 && InfoletUtil.isDuplicateName(name.trim(), mRegionList, MULTIROW_NAME))
				{
					JOptionPane.showMessageDialog(w, getErrorMessage("duplicate_mregion_names"), "Error", JOptionPane.ERROR_MESSAGE);
					cancel=true;
				} else
			                cancel=false;
				}
			while (cancel == true && name !=null && name.trim().length() > 0);	
			if (name == null || cancel== true)
			{
				// cancel clicked, do nothing
				return;
			}
			else
			{
			    // A blank entry passes both checks with cancel false and ends here with no change.
			    if (name != null && name.trim().length() > 0) {
                                name = name.trim();

                                ListModel lModel = lstMRegionNames.getModel();
                                Vector   lstData = new Vector();

                                // setListData replaces the whole model, so the list is rebuilt
                                // from the model's items plus the new name.
                                for (int k = 0; k < lModel.getSize(); k++)
                                {
                                    String currNode = lModel.getElementAt(k).toString().trim();

                                    lstData.addElement(currNode);
				}
                                lstData.addElement(name);
				lstMRegionNames.setListData(lstData);
				
				// The JList and mRegionList must stay in step, because Delete and Modify read the
				// name from the JList but find the entry in mRegionList by that name.
				updateNameList("ADD",name, "");
			    }
			    else
			    {
				return;
			    }
		        }
		}
		else if (src == btnDelete)
	    	{
			if (lstMRegionNames.isSelectionEmpty())
			{
            			JOptionPane.showMessageDialog(w, getErrorMessage("select_mregion_names"), "Error", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
			//need to also check if the region name is used in the mapping screen 
			// if it is used then we should not allow the deletion
			String s = lstMRegionNames.getSelectedValue().toString();
			int i = lstMRegionNames.getSelectedIndex();
			// A region still referenced in the attribute table, under its current or an earlier
			// name, cannot be deleted, so processApply always finds its name in nameMapHm.
			if (InfoletUtil.regionNameUsed(attrTable, s) || mappedNameUsed(s)) 
			{
				JOptionPane.showMessageDialog(w, getErrorMessage("mregion_name_used"), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		
			// Rebuilds the list without each item whose trimmed text equals the selected name.
			ListModel lModel = lstMRegionNames.getModel();
			Vector   lstData = new Vector();
			for (int k = 0; k < lModel.getSize(); k++)
			{
			    String currNode = lModel.getElementAt(k).toString().trim();
			    if (!currNode.equals(s)){
				// do not delete
				lstData.addElement(currNode);
			    }
			}
		
			lstMRegionNames.setListData(lstData);
			// For DELETE only p2 is read, so the first argument is left empty.
			updateNameList("DELETE","",s);
			}
		}
		else if (src == btnSubmit)
	    	{
		    // If processApply throws, dispose is skipped and the dialog stays open with the error
		    // logged.
		    processApply();
           	    d.dispose();
	    	}
		else if (src == btnModify) {
			if (lstMRegionNames.isSelectionEmpty())
			{
            			JOptionPane.showMessageDialog(w, getErrorMessage("select_mregion_names"), "Error", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				String oldName = lstMRegionNames.getSelectedValue().toString();
				int i = lstMRegionNames.getSelectedIndex();
			
				boolean cancel=false; 
				// The prompt starts with the old name, and the duplicate error is skipped when the
				// input equals the old name so the user can keep it.
				String name = oldName;
				do {
					name= (String)JOptionPane.showInputDialog(
							w,
							"Please update the Multirow Region name:",
							"Update Multirow Region Name",
							JOptionPane.QUESTION_MESSAGE,
							null, null, name);
					if (name != null && name.trim().length() > MAX_REGION_NAME_CHARS)
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("mregion_name_too_long"), "Error", JOptionPane.ERROR_MESSAGE);
						cancel=true;
					}
					else if (name != null && name.trim().length() > 0 
							        && InfoletUtil.isDuplicateName(name.trim(), mRegionList, MULTIROW_NAME) && !name.trim().equals(oldName))
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("duplicate_mregion_names"), "Error", JOptionPane.ERROR_MESSAGE);
						cancel=true;
					} else
			                  cancel=false;
				}
				while (cancel == true && name !=null && name.trim().length() > 0);	
				// Cancel, an unchanged name, or one that differs only by outer spaces leaves
				// everything as it was.
				if (name != null && cancel==false && !name.trim().equals(oldName))
				{
					if (name != null && name.trim().length() > 0) {
						name = name.trim();
						ListModel lModel = lstMRegionNames.getModel();
						Vector   lstData = new Vector();
						// The new name takes the old one's place, so the list order is kept.
						for (int k = 0; k < lModel.getSize(); k++)
						{
						    String currNode = lModel.getElementAt(k).toString().trim();
						    if (!currNode.equals(oldName)){
							// do not delete
							lstData.addElement(currNode);
						    }
						    else {
							lstData.addElement(name);
						    }
						}

						lstMRegionNames.setListData(lstData);
						updateNameList("UPDATE",name, oldName);
					}
					else
					{
						return;
					}
				}
			}
		}
		else if (src == btnApply)
		{
			// Apply keeps the dialog open and moves the saved copy, so a later Cancel returns to
			// this applied state.
			processApply();
		}
	 } catch (Exception ex)
        {
        	Logger.error(CLASS_ID, "exception: " + ex, ex);
        }
    }

    /**
     * Always returns true; no field is checked here.
     */
    public boolean validFields()
    {
        return true;
    }

    /**
     * Builds a new list of new HashMaps holding the same keys and values; copying each map is
     * needed because updateNameList and processApply change entries in place.
     */
    private ArrayList copyRegionList(ArrayList list)
    {
        ArrayList copy = new ArrayList();
        for (int k = 0; k < list.size(); k++)
            copy.add(new HashMap((HashMap)list.get(k)));
        return copy;
    }

    /**
     * True when some key in nameMapHm maps to name and InfoletUtil.regionNameUsed finds that key
     * in the attribute table. Example: after renaming A to B without Apply, nameMapHm holds A=B
     * and the table still holds A, so deleting B is refused.
     */
    private boolean mappedNameUsed(String name)
    {
        for (Iterator it = nameMapHm.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry en = (Map.Entry) it.next();
            if (name.equals(en.getValue()) && InfoletUtil.regionNameUsed(attrTable, en.getKey().toString()))
                return true;
        }
        return false;
    }

    /**
     * The connection is fetched only so isDBDown can be checked; when it is down the method
     * returns before filling anything. finally returns the connection on every path, and
     * exceptions are logged at debug level only.
     */
    public void loadProcessFlowObjectProperties()
    {
        Connection connection = null;

        try
        {
            connection = getDefaultConnection(CLASS_ID, true);
            if (isDBDown())
                return;

	    Vector regionNames = new Vector();
	    if (data.get(MREGION_NAMES) != null) {
		// Keeps the caller's own list, so edits change the map's list at once; origMRegionList
		// gets a copy to undo them.
		mRegionList = (ArrayList)data.get(MREGION_NAMES);
		origMRegionList = copyRegionList(mRegionList);
	    } else {
		mRegionList = new ArrayList();
	    }
	    // If data had no MREGION_NAMES, mRegionList starts empty and the first Apply stores it in
	    // data.
	    for (int k = 0; k < mRegionList.size(); k++) {
		HashMap curr = (HashMap)mRegionList.get(k);
		// Each entry needs MULTIROW_NAME set, or toString throws and loading stops at that entry;
		// MULTIROW_ID may still be empty.
		String name =curr.get(MULTIROW_NAME).toString();
		String id = curr.get(MULTIROW_ID) == null ? "" : curr.get(MULTIROW_ID).toString();
		regionNames.addElement(name);
		// Each loaded name starts mapped to itself.
		nameMapHm.put(name,name);
	    }
           lstMRegionNames.setListData(regionNames);

        } catch (Exception ex)
        {
            Logger.debug(CLASS_ID, "exception: " + ex, ex);
        } finally
        {
            returnConnection(connection);
        }
    }
   /**
    * Focus, key and mouse callbacks have empty bodies, so the focus and mouse listeners registered
    * in initialize change nothing.
    */
   public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
    }

    public void keyPressed(KeyEvent e)
    {
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {

    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Returns a new id from SQLHelper.getInstanceId for the name si_mregion_name_s, or -1 when the
     * database is down or the call throws; errors are logged and the connection is returned in
     * every case.
     */
    public long getNewRegionNameId()
    {
        long    uniqueid   = -1;
        Connection connection = null;

        try
        {
            //Get the UniqueId/Connection
           
            connection = getDefaultConnection(CLASS_ID, true);

            if (isDBDown())
                return uniqueid;

            uniqueid = SQLHelper.getInstanceId(connection, "si_mregion_name_s");
        } catch (Exception ex)
        {
             Logger.error(CLASS_ID, "exception: " + ex, ex);
        } finally
        {
            returnConnection(connection);
        }

        return uniqueid;
    }

}
