/*
 * A modal pop-up that lets the user pick user-group names for one table cell and writes the picks
 * back into that cell. The constructor stores the cell position and builds the dialog. initialize
 * lays out a list with Submit and Cancel buttons and calls displayOnScreen to fill and preselect
 * the list. Submit, or a double-click on the list, goes through processSubmit, which writes the
 * selection and closes the dialog; Cancel and window closing only close it. Static helpers load
 * group rows from the database and map names to ids and back.
 */
package com.fendatix.workflow.ui;

import com.fendatix.systemi.sql.SQLHelper;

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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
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

public class ViewEditUserGroupsPopup extends WorkFlowDBAccess implements ActionListener, FocusListener, MouseListener {
	//Components
	JList lstUserGroupInfo = new JList();
	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");
	ImageIcon cancelIcon, submitIcon;
	ImageIcon cancelFocusIcon, submitFocusIcon;
	ImageIcon cancelPressedIcon, submitPressedIcon;
	
	static final String CLASS_ID = "ViewEditUserGroupsPopup";	
	
	JTable table;
	String category;
	/**
	 * rowNum/colNum locate the cell that is read for the preselection and overwritten on submit;
	 * excludeColNum is a column in the same row whose names are left out of the list.
	 */
	int rowNum, colNum, excludeColNum;
	/**
	 * Holds HashMaps keyed by HV_USER_GROUP_ID and HV_USER_GROUP_NAME, in the form
	 * getUserGroupList builds.
	 */
	ArrayList userGroupList = null;
	
	static final String HV_USER_GROUP_ID          = "USER_GROUP_ID";
	static final String HV_USER_GROUP_NAME        = "USER_GROUP_NAME";	
			
	/**
	 * These fields must be set before initialize runs, because initialize calls displayOnScreen,
	 * which reads all of them.
	 */
	public ViewEditUserGroupsPopup(JFrame parent, int x, int y, JTable table, int rowNum, int colNum, int excludeColNum, ArrayList userGroupList, String category) {
		this.table = table;
		this.rowNum = rowNum;
		this.colNum = colNum;
		this.excludeColNum = excludeColNum;
		this.category = category;
		this.userGroupList = userGroupList;
		
		this.d = new JDialog(parent, true);
		this.w = this.d;
		
		this.d.getContentPane().add(initialize());
		this.d.pack();
		this.d.setTitle("ProcessFlow Designer -  " + "User Group List");		
		// Called after pack, so this fixed 210x205 size replaces the size pack computed.
		this.d.setSize(210, 205);
		this.d.setLocation(x, y);
	}

	JPanel initialize() {
		int ctrlY = 0;

		String imagePath = getImagePath();
		this.cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
		this.submitIcon = new ImageIcon(imagePath + "button_submit.gif");
		this.cancelFocusIcon = new ImageIcon(imagePath + "button_cancel_focus.gif");
		this.submitFocusIcon = new ImageIcon(imagePath + "button_submit_focus.gif");
		this.cancelPressedIcon = new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");
		this.submitPressedIcon = new ImageIcon(imagePath + "button_submit_focus_pressed.gif");

		this.btnSubmit = new AllowedCustomJButton("", this.submitFocusIcon, this.submitIcon, this.submitPressedIcon);
		this.btnCancel = new AllowedCustomJButton("", this.cancelFocusIcon, this.cancelIcon, this.cancelPressedIcon);

		this.btnCancel.setIcon(this.cancelIcon); 
		this.btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		this.btnSubmit.setIcon(this.submitIcon);     
		this.btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel.setLayout(gridbag);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 0, 0, 0);
		
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = ctrlY;		
		this.lstUserGroupInfo.setVisibleRowCount(6);
		this.lstUserGroupInfo.setFixedCellWidth(150);
		JScrollPane scroll = new JScrollPane(this.lstUserGroupInfo);			
		// GridBagLayout.setConstraints stores a copy, so c can be changed afterwards for the
		// button row without moving the scroll pane.
		gridbag.setConstraints(scroll, c);
		panel.add(scroll);
		
		ctrlY++;
		
		JPanel bPanel = new JPanel();
		GridBagLayout bGridbag = new GridBagLayout();
		GridBagConstraints bLayout = new GridBagConstraints();
		bPanel.setLayout(bGridbag);
		bLayout.gridx = 0;
		bLayout.gridy = 0;
		bGridbag.setConstraints(btnSubmit, bLayout);
		bPanel.add(btnSubmit);		
		
		// Set only after Submit's constraints are stored, so the 15-pixel left gap applies to
		// Cancel alone.
		bLayout.insets = new Insets(0, 15, 0, 0);
		bLayout.gridx = 1;
		bLayout.gridy = 0;
		bGridbag.setConstraints(btnCancel, bLayout);
		bPanel.add(btnCancel);		
		
		c.insets = new Insets(15, 0, 0, 0);		
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = ctrlY;        
		gridbag.setConstraints(bPanel, c);
		panel.add(bPanel);		

		this.btnSubmit.addActionListener(this);
		this.btnCancel.addActionListener(this);
		this.btnSubmit.addFocusListener(this);
		this.btnCancel.addFocusListener(this);
		this.lstUserGroupInfo.addMouseListener(this);
		// Closing from the title bar takes the same path as Cancel, so the cell is left unchanged.
		this.w.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				ViewEditUserGroupsPopup.this.disposeForm();
			}
		});
		
		this.displayOnScreen();
		
		return panel;
	}	
		
	void displayOnScreen() {
		Vector tmpV = new Vector();

		for(int i = 0; i < this.userGroupList.size(); i++) {
			// Every element must be a HashMap; the list shows names in the order of userGroupList.
			tmpV.addElement(((HashMap)userGroupList.get(i)).get(HV_USER_GROUP_NAME));
		}
		
		// Both cells are read with toString, so a null value in either cell throws here.
		Vector selectedV = InfoletUtil.parseListFromSemiComoaStr(this.table.getValueAt(this.rowNum, this.colNum).toString());
		Vector allV = InfoletUtil.minusVector(tmpV, InfoletUtil.parseListFromSemiComoaStr(this.table.getValueAt(this.rowNum, this.excludeColNum).toString()));
		this.lstUserGroupInfo.setListData(allV);
		
		// Sized to the number of preselected names, which is an upper bound for count. Example:
		// the list holds A and C, and the cell holds C and X. Only C matches, so count ends at 1
		// with index 1 stored, and matchedIdcs becomes [1].
		int[] selectedIdcs = new int[selectedV.size()];
		int count = 0;
		
		for(int i = 0; i < this.lstUserGroupInfo.getModel().getSize(); i++) {
			if (selectedV.contains(this.lstUserGroupInfo.getModel().getElementAt(i))) {
				selectedIdcs[count] = i;
				count++;
			}
		}
		
		// Only the matched entries are selected; unused slots would otherwise select index 0
		int[] matchedIdcs = new int[count];
		System.arraycopy(selectedIdcs, 0, matchedIdcs, 0, count);
		this.lstUserGroupInfo.setSelectedIndices(matchedIdcs);
	}	
	
	/**
	 * Empty bodies are needed to satisfy FocusListener.
	 */
	public void focusGained(FocusEvent e) {
	}
	
	public void focusLost(FocusEvent e) {
	}
	
	/**
	 * On a double-click, processSubmit writes whatever is selected at that moment, not only the
	 * clicked item.
	 */
	public void mouseClicked (MouseEvent e) {
		if (e.getSource() == this.lstUserGroupInfo) {
			if (e.getClickCount() == 2) {	// Double-clicking selects the one and close the window
				this.processSubmit();
			}
		}
	}
	
	/**
	 * Empty bodies are needed to satisfy MouseListener.
	 */
	public void mouseReleased (MouseEvent e) {
	}
	
	public void mouseEntered (MouseEvent e) {
	}
	
	public void mousePressed (MouseEvent e) {
	}
	
	public void mouseExited (MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();

		if (obj == this.btnCancel) {
			this.disposeForm();
		} else if (obj == this.btnSubmit) {
			this.processSubmit();
		}
	}	

	/**
	 * Selected names are gathered in list order, not click order. With nothing selected, an empty
	 * vector is turned into a string that still overwrites the cell.
	 */
	void processSubmit() {
		String tmpStr = "";
		Vector tmpV = new Vector();
		
		for(int i = 0; i < this.lstUserGroupInfo.getModel().getSize(); i++) {
			if (this.lstUserGroupInfo.isSelectedIndex(i)) {
				tmpV.addElement(this.lstUserGroupInfo.getModel().getElementAt(i));
			}
		}
		
		tmpStr = InfoletUtil.buildListToSemiComoaStr(tmpV);
		
		// Only the target column is written; the exclude column is not touched.
		this.table.setValueAt(tmpStr, this.rowNum, this.colNum);
		
		this.disposeForm();		
	}
	
	/**
	 * Linear scan where the first map whose name equals the argument wins; returns "" when none
	 * does or when name is null. A map without a name entry throws on toString.
	 */
	public static String matchIdFromName(ArrayList list, String name) {
		String tmpStr = "";
		HashMap map = null;
		
		for(int i = 0; i < list.size(); i++) {
			map = (HashMap)list.get(i);
			
			if (map.get(HV_USER_GROUP_NAME).toString().equals(name)) {
				tmpStr = map.get(HV_USER_GROUP_ID).toString();
				break;
			}
		}
		
		return tmpStr;
	}
	
	/**
	 * Unlike matchIdFromName, a null id throws here because equals is called on it. Returns ""
	 * when no map matches.
	 */
	public static String matchNameFromId(ArrayList list, String id) {
		String tmpStr = "";
		HashMap map = null;
		
		for(int i = 0; i < list.size(); i++) {
			map = (HashMap)list.get(i);				
			
			if (id.equals(map.get(HV_USER_GROUP_ID).toString())) {
				tmpStr = map.get(HV_USER_GROUP_NAME).toString();
				break;
			}
		}
		
		return tmpStr;
	}
	
	/**
	 * Rows come back sorted by name. Any exception is printed and whatever rows were read before
	 * it are returned, possibly none. The statement and result set are closed here, but the
	 * connection stays open for the caller.
	 */
	public static ArrayList getUserGroupList(Connection con, String enterprise_id) {
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList list = new ArrayList();

		try {
			String strSql = "SELECT USER_GROUP_ID, USER_GROUP_NAME FROM SI_USER_GROUPS_V WHERE ENTERPRISE_ID = ? ORDER BY USER_GROUP_NAME";
			
			stmt = con.prepareStatement(strSql);
			stmt.setString(1, enterprise_id);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				HashMap map = new HashMap();
				map.put(HV_USER_GROUP_ID, rs.getString(1));
				map.put(HV_USER_GROUP_NAME, rs.getString(2));
				
				list.add(map);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		
		return list;
	}
	
	/**
	 * The maps returned carry only HV_USER_GROUP_ID; names must be looked up with matchNameFromId
	 * against a getUserGroupList result.
	 */
	public static ArrayList getUserGroupIdList(Connection con, String infolet_id, String column_sequence, String view_cat) {
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList list = new ArrayList();

		try {
			// "view" and any value other than "edit" use this default view. A null view_cat throws
			// inside the try, and an empty list is returned.
			String viewCol = "SI_COLUMN_NONEDIT_USER_GROUP_V";
			
			if (view_cat.equals("view")) {
				viewCol = "SI_COLUMN_NONEDIT_USER_GROUP_V";
			} else if (view_cat.equals("edit")) {
				viewCol = "SI_COLUMN_HIDDEN_USER_GROUP_V";
			}
			
			// The view name comes only from the fixed literals above, while the ids are bound as
			// parameters.
			String strSql = "SELECT USER_GROUP_ID FROM " + viewCol + " WHERE INFOLET_ID = ? AND COLUMN_SEQUENCE = ?";
			
			stmt = con.prepareStatement(strSql);
			stmt.setString(1, infolet_id);
			stmt.setString(2, column_sequence);
			rs = stmt.executeQuery();
			
			while(rs.next()) {
				HashMap map = new HashMap();
				map.put(HV_USER_GROUP_ID, rs.getString(1));			
				
				list.add(map);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(stmt);
		}
		
		return list;
	}
}
