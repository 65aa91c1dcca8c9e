/*
 * Shows a Swing window for editing user roles and the access rights attached to each. The roles of
 * the current enterprise come from SI_DMS_ROLES into the list on the left, and the ACCESS_RIGHT
 * lookup rows fill a table on the right. Each role is an in-memory HashMap in userRoleList that
 * holds its name, its rights as a string of '0' and '1' characters, and a mode of UPDATE, INSERT
 * or DELETE recording the pending change. Switching roles saves the table's checks into the role
 * named by prevRoleName and then refills the table through applyUserRoleRights, so prevRoleName
 * must always name the role on screen. Submit saves the current role the same way and passes every
 * record to the database writer on one connection, committing only when each write reports
 * success.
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/**
 * This is the (user interface) class for defining user roles and their access rights.
 * 
 * @see WorkFlowDBAccess, ActionListener, FocusListener
 */

public class Userroledefine extends WorkFlowDBAccess implements ActionListener, FocusListener,
    KeyListener, MouseListener, MouseMotionListener, ListSelectionListener {
  //......................................................
  // variable declaration
  // .......................................................
  static final String C_USER_ROLES = "USER_ROLES";
  /**
   * ROLE_ID, ROLE_NAME and ACCESS_RIGHTS serve both as column names in the select built by
   * getUserRoleList and as keys of the per-role HashMaps in userRoleList.
   */
  public static final String C_ROLE_ID = "ROLE_ID";
  public static final String C_ROLE_NAME = "ROLE_NAME";
  public static final String C_ACCESS_RIGHTS = "ACCESS_RIGHTS";
  /**
   * Key in each role map for the pending change: UPDATE for rows read from the database, INSERT
   * for roles added in this window, DELETE for loaded roles removed here; it is not a column of
   * the select.
   */
  static final String C_MODE = "X_MODE";
  static final String CLASS_ID = "Userroledefine";
  /**
   * Keys of each right's HashMap in rightsList; IS_INCLUDE holds "Y" or "N" for the role currently
   * shown and is rewritten by applyUserRoleRights on every refill.
   */
  public static final String ACCESS_RIGHT_NAME = "ACCESS_RIGHT_NAME";
  public static final String ACCESS_RIGHT_CODE = "ACCESS_RIGHT_CODE";
  static final String IS_INCLUDE = "IS_INCLUDE";
  static final String C_INSERT = "INSERT";
  static final String C_UPDATE = "UPDATE";
  static final String C_DELETE = "DELETE";

  public static final String rightBitIndicator = "1";

  JButton btnAdd = new JButton("");
  JButton btnDelete = new JButton("");
  JButton btnSubmit = new JButton("");
  JButton btnCancel = new JButton("");
  JLabel lblRoleName = new JLabel("Role Names");
  JLabel lblSelectedRoleName = new JLabel("No role is selected");

  JList lstRoleNames = new JList();
  JTable tableRights = new JTable();

  ImageIcon cancelIcon, submitIcon, addIcon, deleteIcon;
  ImageIcon submitFocusIcon, cancelFocusIcon, addFocusIcon, deleteFocusIcon;
  ImageIcon cancelPressedIcon, submitPressedIcon, addPressedIcon, deletePressedIcon;

  /**
   * One HashMap per access right, in the order the lookup query returned them; row i of
   * tableRights is read back as entry i of this list, so the table rows must keep this order.
   */
  ArrayList rightsList;
  /**
   * One HashMap per role, including roles added or marked for deletion in this window; none of
   * these changes reach the database until Submit.
   */
  ArrayList userRoleList;

  /**
   * Name of the role whose rights the table currently shows; saveAccessRightsInput writes the
   * checkboxes into this role, so it has to be updated whenever the table is refilled for another
   * role.
   */
  String prevRoleName;
  /*
   * ..................................................... Constructor
   * .......................................................
   */
  /**
   * Creates the top level JFrame with its content panel and shows it.
   */
  public Userroledefine() {
    // f and w refer to the same frame; w serves as the parent of the dialogs and as the target of
    // the window listener.
    f = new JFrame();
    w = f;

    // set the System Icon image for the frame
    {
      f.setIconImage(new ImageIcon(new StringBuffer().append(getImagePath()).append("logo_32x32.gif")
          .toString()).getImage());
    }

    // initialize also loads the roles and rights from the database, so the frame appears only
    // after those queries have finished.
    f.getContentPane().add(initialize());

    // Give a name to the JFrame and show it
    {
      f.setTitle("ProcessFlow Designer -  User role definition");
      // pack lays the components out first, then setSize fixes the window at 540 by 290 regardless
      // of the packed size.
      f.pack();
      f.setSize(540, 290);
      f.setLocation(100, 120);
      f.show();
    }
  }

  JPanel initialize() {
    String imagePath = getImagePath();
    // Create ImageIcons for Buttons
    {
      // normal
      cancelIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_cancel.gif").toString());
      submitIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_submit.gif").toString());
      addIcon = new ImageIcon(new StringBuffer().append(imagePath).append("button_add.gif")
          .toString());
      deleteIcon = new ImageIcon(new StringBuffer().append(imagePath).append("button_delete.gif")
          .toString());
      // focused
      cancelFocusIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_cancel_focus.gif").toString());
      submitFocusIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_submit_focus.gif").toString());
      addFocusIcon = new ImageIcon(new StringBuffer().append(imagePath).append("button_add_focus.gif")
          .toString());
      deleteFocusIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_delete_focus.gif").toString());
      // pressed
      cancelPressedIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_cancel_focus_pressed.gif").toString());
      submitPressedIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_submit_focus_pressed.gif").toString());
      addPressedIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_add_focus_pressed.gif").toString());
      deletePressedIcon = new ImageIcon(new StringBuffer().append(imagePath).append(
          "button_delete_focus_pressed.gif").toString());

    }
    // Create Buttons
    {
      // focus icon, icon, pressed icon
      btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
      btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
      btnAdd = new AllowedCustomJButton("", addFocusIcon, addIcon, addPressedIcon);
      btnDelete = new AllowedCustomJButton("", deleteFocusIcon, deleteIcon, deletePressedIcon);

      btnCancel.setIcon(cancelIcon);
      btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

      btnSubmit.setIcon(submitIcon);
      btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

      btnAdd.setIcon(addIcon);
      btnAdd.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

      btnDelete.setIcon(deleteIcon);
      btnDelete.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    }

    {
      lblRoleName.setFont(Constant.labelFont);
      lblSelectedRoleName.setFont(Constant.labelFont);
      lblRoleName.setForeground(Constant.labelColor);
      lblSelectedRoleName.setForeground(Constant.labelColor);
    }
    /*
     * ..................................................... Layout for the role panel
     * .......................................................
     */
    int row = 0;

    // Three grid rows: the two labels, then the role list beside the rights table, then a button
    // bar spanning both columns.
    JPanel p = new JPanel();
    GridBagLayout g = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    {
      p.setLayout(g);

      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = row;
      c.gridwidth = 1;
      c.insets = new Insets(0, 15, 0, 15);
      g.setConstraints(lblRoleName, c);
      p.add(lblRoleName);

      c.gridx = 1;
      c.gridy = row;
      c.gridwidth = 1;
      c.insets = new Insets(0, 0, 0, 15);
      g.setConstraints(lblSelectedRoleName, c);
      p.add(lblSelectedRoleName);
      row++;

      c.insets = new Insets(0, 15, 0, 15);
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.gridx = 0;
      c.gridy = row;
      c.gridwidth = 1;
      /**
       * This is done to take care of the low resolution screen even when the look and feel is same
       * on all platforms
       */
      if (UtilsWF.needLessPad()) {
        c.ipadx = 100;
        c.ipady = 75;
      }
      else {
        c.ipadx = 200;
        c.ipady = 150;
      }
      lstRoleNames.setMaximumSize(new Dimension(150, 150));
      // Single selection keeps exactly one role's rights on screen, which prevRoleName relies on.
      lstRoleNames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      JScrollPane scrollPane = new JScrollPane(lstRoleNames);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      g.setConstraints(scrollPane, c);
      p.add(scrollPane);

      c.gridx = 1;
      c.gridy = row;
      c.gridwidth = 1;
      /**
       * This is done to take care of the low resolution screen even when the look and feel is same
       * on all platforms
       */
      if (UtilsWF.needLessPad()) {
        c.ipadx = 120;
        c.ipady = 75;
      }
      else {
        c.ipadx = 240;
        c.ipady = 150;
      }
      c.insets = new Insets(0, 0, 0, 15);

      JScrollPane scrollPaneRights = new JScrollPane(tableRights);
      tableRights.setBackground(f.getBackground());

      g.setConstraints(scrollPaneRights, c);
      p.add(scrollPaneRights);
      row++;

      JPanel pButtons = new JPanel();
      GridBagLayout gButtons = new GridBagLayout();
      GridBagConstraints cButtons = new GridBagConstraints();
      pButtons.setLayout(gButtons);

      cButtons.gridx = 0;
      cButtons.gridy = 0;
      gButtons.setConstraints(btnAdd, cButtons);
      pButtons.add(btnAdd);

      cButtons.gridx = 1;
      cButtons.gridy = 0;
      cButtons.insets = new Insets(0, 15, 0, 0);
      gButtons.setConstraints(btnDelete, cButtons);
      pButtons.add(btnDelete);

      cButtons.gridx = 2;
      cButtons.gridy = 0;
      cButtons.insets = new Insets(0, 15, 0, 0);
      gButtons.setConstraints(btnSubmit, cButtons);
      pButtons.add(btnSubmit);

      cButtons.gridx = 3;
      cButtons.gridy = 0;
      cButtons.insets = new Insets(0, 15, 0, 0);
      gButtons.setConstraints(btnCancel, cButtons);
      pButtons.add(btnCancel);

      // ipadx and ipady are reset because c still carries the padding set for the table; the
      // button row spans both columns and is anchored east, so the buttons sit at the right edge
      // below the table.
      c.insets = new Insets(15, 0, 0, 15);
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;

      c.gridx = 0;
      c.ipadx = 0;
      c.ipady = 0;
      c.gridy = row;
      c.gridwidth = 2;
      g.setConstraints(pButtons, c);
      p.add(pButtons);

    }
    /*
     * ..................................................... Listeners on inputs, buttons
     * .......................................................
     */
    {
      w.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
        }
      });
      btnSubmit.addActionListener(this);
      btnAdd.addActionListener(this);
      btnDelete.addActionListener(this);
      btnCancel.addActionListener(this);

      btnSubmit.addFocusListener(this);
      btnCancel.addFocusListener(this);
      btnAdd.addFocusListener(this);
      btnDelete.addFocusListener(this);

      // Role switching is driven by the list's selection listener in valueChanged; the mouse, key
      // and focus callbacks registered here have empty bodies.
      lstRoleNames.addMouseMotionListener(this);
      lstRoleNames.addMouseListener(this);
      lstRoleNames.addListSelectionListener(this);

      tableRights.addMouseListener(this);
      tableRights.addMouseMotionListener(this);

    }
    /*
     * ..................................................... Load the role names and the rights
     * table ......................................................
     */
    loadProcessFlowObjectProperties();

    // Selecting the first role fires valueChanged, which saves the table into prevRoleName
    // (already this role after loading) and refills the table for it; with no roles the selection
    // stays empty.
    if(lstRoleNames.getModel().getSize() > 0) {
      lstRoleNames.setSelectedIndex(0);
    }
    /*
     * ..................................................... return the final JPanel
     * .......................................................
     */
    return p;

  }

  /*
   * ..................................................... Action listener on Button clicks
   * .......................................................
   */
  public void actionPerformed(ActionEvent ae) {
    // All four buttons share this handler; the source object picks the branch.
    Object o = ae.getSource();

    // stop cell editing if still going on in the table
    if (tableRights.getCellEditor() != null) {
      // Ending an edit in progress pushes a just-clicked checkbox into the table model; otherwise
      // saveAccessRightsInput, reached from Submit or from a selection change below, would read
      // the old value.
      tableRights.getCellEditor().stopCellEditing();
    }

    if (o == btnCancel) {
      // Cancel closes the window without writing, so additions, deletions and right changes held
      // in userRoleList are discarded.
      f.dispose();
      return;
    }
    else if (o == btnAdd) {
      String newName = JOptionPane.showInputDialog(w, "Please input a new " 
              + "user role name:", "New User Role", JOptionPane.INFORMATION_MESSAGE);
      
      // A cancelled dialog yields null and a blank name is ignored; both fall through to the end
      // of the method unchanged, since the source is not the submit button.
      if (newName != null && newName.trim().length() > 0) {
    	  newName = newName.trim();
    	  ListModel listModel = lstRoleNames.getModel();
          // The list is rebuilt from the current entries plus the new name because setListData
          // replaces the whole model.
          Vector roleNames = new Vector();
         
          for(int i=0; i<listModel.getSize(); i++) {
        	  roleNames.addElement(listModel.getElementAt(i).toString().trim());
          }
          roleNames.addElement(newName);
          lstRoleNames.setListData(roleNames);

      	//set 'INSERT' in applyUserRoleRights()
          int selectIndex = lstRoleNames.getModel().getSize() - 1;
          // Selecting the new entry fires valueChanged first, which saves the table into the role
          // shown until now; the new name has no record yet, so no refill happens there.
          // applyUserRoleRights then appends the INSERT record with empty rights, which shows
          // every right unchecked.
          lstRoleNames.setSelectedIndex(selectIndex);
          prevRoleName = lstRoleNames.getSelectedValue().toString().trim();
          applyUserRoleRights(prevRoleName, C_INSERT, "");
          return;
      }
        
    }
    else if (o == btnDelete) {
      // Deleting needs a selected role; without one an error dialog is shown and nothing changes.
      if(lstRoleNames.isSelectionEmpty()) {
        JOptionPane.showMessageDialog(w, getErrorMessage("select_user_roles"), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      
      //remove an item
      String delName = lstRoleNames.getSelectedValue().toString().trim();
      
      int idx = lstRoleNames.getSelectedIndex();
      ListModel listModel = lstRoleNames.getModel();
      Vector roleNames = new Vector();
      
      // Every entry equal to the trimmed selected name is dropped, not only the one at the
      // selected index.
      for(int i=0; i<listModel.getSize(); i++) {
    	  String n = listModel.getElementAt(i).toString().trim();
    	  if(!n.equals(delName)) {
    		  roleNames.addElement(n);
    	  }
      }
      
      //set a new list to the JList
      lstRoleNames.setListData(roleNames);
      
      //set 'DELETE' in applyUserRoleRights()
      idx = (idx-1) >= 0 ? (idx-1) : 0;
      // The entry above the deleted one is selected, or the first when index 0 was deleted:
      // deleting B from A, B, C selects A, and deleting A selects C at index 0. On an empty list
      // setSelectedIndex does nothing, so the placeholder text is used.
      lstRoleNames.setSelectedIndex(idx);
      prevRoleName = lstRoleNames.isSelectionEmpty() ? "No user role is selected"
          : lstRoleNames.getSelectedValue().toString().trim();
      // DELETE mode marks a loaded record named delName or drops an added one, then refills the
      // table with the rights of prevRoleName.
      applyUserRoleRights(prevRoleName, C_DELETE, delName);
      return;
    }

    if (o == btnSubmit) {
      if (!validFields()) {
        return;
      }

      setCursorWait();
      Connection c = null;
      try {
        // When isDBDown reports true the submit stops before the last table edits are folded into
        // the records; the finally block still returns the connection.
        c = getDefaultConnection(CLASS_ID, true);
        if (isDBDown()) {
          return;
        }

        // Role switches only save the role being left, so the rights on screen must be written
        // into prevRoleName's record before the list is sent.
        saveAccessRightsInput();

        for(int i=0; i<userRoleList.size(); i++) {
            Logger.debug(CLASS_ID, "after submit, user role data[]: " 
                    + (HashMap)userRoleList.get(i), null);
        }
        
        // writeToDB rethrows failures as RuntimeException, which the catch below turns into an
        // error dialog while the window stays open.
        writeToDB(userRoleList, c);
        setCursorArrow();
        // The window closes whenever writeToDB returns without an exception, which includes the
        // case where one record reported failure and the batch was rolled back.
        f.dispose();
      }
      catch (Exception e) {
        setCursorArrow();
        Logger.debug(CLASS_ID, "exception: " + e, e);
        JOptionPane.showMessageDialog(w, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      finally {
        // Repeated here so every path, including the early return, restores the cursor and returns
        // the connection.
        setCursorArrow();
        returnConnection(c);
      }
    }
  }
 
  /*
   * Writes the data to DB ...
   */
  private void writeToDB(ArrayList dataArray, Connection conn) {
	  // All records share one transaction on conn: each is written, then the batch is committed
	  // only if every doDBWriteS call returned true, otherwise it is rolled back as a whole.
	  boolean isSuccess = true;
	  
      getEnterpriseId();
      try {
          if (dataArray != null && dataArray.size() > 0) {
              for (int i = 0; i < dataArray.size(); i++) {
                  // &= does not short-circuit, so a false result for record 2 of 4 still lets
                  // records 3 and 4 run before the rollback.
                  isSuccess &= ProcessDBDefineuserroleWF.doDBWriteS((HashMap)dataArray.get(i), conn);
              }
          }         
          
          if(isSuccess) {
            conn.commit();
            Logger.debug(CLASS_ID, "delet & writeToDB: commited", null);
          }
          else {
              conn.rollback();
              Logger.debug(CLASS_ID, "delet & writeToDB: rolled back", null);  
          }
      }catch (Exception e) {
          // A failing rollback is only logged so that the original exception is the one turned
          // into the RuntimeException.
          try {
              conn.rollback();
          } catch (Exception re) {
              Logger.error(CLASS_ID, "rollback error: " + re, re);
          }
          Logger.error(CLASS_ID, "error: " + e, e);          
          throw new RuntimeException(e.toString());
      }
  }

  /*
   * ..................................................... Validate the user inputs
   * .......................................................
   */
  public boolean validFields() {

	  return true;
  }
  /*
   * ..................................................... Load the rights and user roles from DB
   * .......................................................
   */
  public void loadProcessFlowObjectProperties() {

    // The connection is returned in finally; any exception is only logged, leaving the list and
    // table as they were.
    Connection c = null;
    try {
      c = getDefaultConnection(CLASS_ID, true);
      if (isDBDown()) {
        return;
      }

      Vector vec = new Vector();
      // Rights are read before roles because applyUserRoleRights below builds the table from
      // rightsList.
      rightsList = getRightsLookup(c);
      int enterpriseId = getEnterpriseId();
      userRoleList = getUserRoleList(c, enterpriseId);
      
      if(userRoleList != null) {
	      if(userRoleList.size() != 0){
		      for(int i=0; i<userRoleList.size(); i++) {
		          HashMap h = (HashMap)userRoleList.get(i);
			      String roleName = h.get(C_ROLE_NAME).toString();
			      String roleId = h.get(C_ROLE_ID).toString();
			      String accessRights = (h.get(C_ACCESS_RIGHTS) != null) ? h.get(C_ACCESS_RIGHTS).toString() : "";
		          vec.addElement(roleName);
		          
		          // Only the first role's rights are shown, matching the selection initialize
		          // makes afterwards; prevRoleName is set first so a later save goes to this role.
		          if(i == 0) {
		              prevRoleName = roleName;
		              applyUserRoleRights(roleName, C_UPDATE, "");
		          }
		      }
	      }else{
	    	  // With no roles the table is still built, with every right unchecked, because this
	    	  // mode is neither INSERT nor DELETE and the empty role list leaves the rights empty.
	    	  String roleName_ = "No user role is selected";
	    	  applyUserRoleRights(roleName_,"","");
	      }
      }
      // The list is filled after the table so the first selection event finds both ready.
      lstRoleNames.setListData(vec);
    }
    catch (Exception e) {
      Logger.debug(CLASS_ID, "exception: " + e, e);
    }
    finally {
      returnConnection(c);
    }

  }
 
  /**
   * Refills the rights table for roleName and, in INSERT or DELETE mode, changes userRoleList:
   * INSERT appends a record with empty rights, DELETE acts on the records named delName, any other
   * mode only looks up roleName's rights. Exceptions are only logged.
   */
  public void applyUserRoleRights(String roleName, String mode, String delName) {
      try {
    	  lblSelectedRoleName.setText(roleName);
    	  String accessRights = "";
    	  
    	  if (!mode.equalsIgnoreCase(C_INSERT)) {
              for(int i=0; i< userRoleList.size(); i++) {
	            HashMap h = (HashMap)userRoleList.get(i);
	            String roleName_ = h.get(C_ROLE_NAME).toString();
	            String mode_ = (h.get(C_MODE) != null) ? h.get(C_MODE).toString() : "";
	            // With an empty delName the records checked below are those named roleName; in
	            // UPDATE or empty mode no branch changes them.
	            String delName_ = roleName;

	            // If several records share the name, the rights of the last one found are used.
	            if (roleName.equals(roleName_)) {
	                accessRights = (h.get(C_ACCESS_RIGHTS) != null) ? h.get(C_ACCESS_RIGHTS).toString() : "";
	            }
	
	            if (delName.length() > 0) {
	            	delName_ = delName;
	            }
	            
	            if (delName_.equals(roleName_)) {
	            	if(mode.length() > 0) {
		            	if(mode.equalsIgnoreCase(C_DELETE)) {
		            		// A record loaded from the database keeps its place but is marked
		            		// DELETE for the write step; a record existing only in this window
		            		// (INSERT, or one already marked DELETE) is removed from the list.
		            		if(mode_.equalsIgnoreCase(C_UPDATE)) {
		                             h.put(C_MODE, C_DELETE);
		            		}
		            		else {
		            			userRoleList.remove(i);
		            			// stay on this index, the next entry moved into it
		            			i--;
		            		}
		            	}
	            	}
	            }
              }
    	  }
    	  else {//mode == "INSERT"
        	  
        	  HashMap h = new HashMap();
        	  h.put(C_ROLE_NAME, roleName);
        	  h.put(C_MODE, C_INSERT);
        	  h.put(C_ACCESS_RIGHTS, accessRights);
        	  userRoleList.add(h);
    	  }
    	  
      	  // mark each right as included when its bit (code - 1) is set
      	  for(int i=0; i< rightsList.size(); i++) {
    		  HashMap h = (HashMap)rightsList.get(i);
    		  String name = h.get(ACCESS_RIGHT_NAME).toString();
    		  String codeS = h.get(ACCESS_RIGHT_CODE).toString();
    		  int code = Integer.valueOf(codeS).intValue();
    		  // Example: with rights "0100" the right with code 2 is included, while code 5 is not
    		  // because the string is too short; empty rights include none. Codes start at 1, and
    		  // the lookup query excludes code '0', which would index charAt(-1).
    		  if((accessRights.length() >= code) &&(accessRights.charAt(code - 1) == '1')) {
    			  h.put(IS_INCLUDE,"Y");
    		  }
    		  else {
    			  h.put(IS_INCLUDE,"N");
    		  }
    		  rightsList.set(i, h);
    	  }

      	// A new model is built on each refill, and with the default automatic column creation that
      	// recreates the columns, so the widths are set again: 40, 200, and 30 for any further
      	// column.
      	RightsTableModel tblModel = new RightsTableModel(rightsList);
      	tableRights.setModel(tblModel);
 		TableColumn column = null;
 		for(int i = 0; i < tableRights.getColumnCount(); i++ ) {
 			column = tableRights.getColumnModel().getColumn(i);
 			if(i == 0) {
 				column.setPreferredWidth(40);
 			}
 			else if(i == 1) {
 				column.setPreferredWidth(200);
 			}
 			else {
 				column.setPreferredWidth(30);
 			}
 		}

      }
      catch (Exception e) {
        Logger.error(CLASS_ID, "exception: " + e, e);
      }

  }
  
  /**
   * Returns one HashMap per ACCESS_RIGHT lookup row holding its code and meaning; on a query error
   * the rows read so far, possibly none, are returned after logging.
   */
  public static ArrayList getRightsLookup(Connection c) {
      String sql = null;
      Statement s = null;
      ResultSet rs = null;
      
      ArrayList rightsList = new ArrayList();

      try {
    	  sql = "select lookup_code, meaning from si_lookups where lookup_type = 'ACCESS_RIGHT' " +
    	 " and lookup_code is not null and lookup_code != '0' " +
    	 " ORDER BY lookup_code";
        
          s = c.createStatement();
          rs = s.executeQuery(sql);
          
          while (rs.next()) {
            HashMap h = new HashMap();
            h.put(ACCESS_RIGHT_CODE, rs.getString(1));
            h.put(ACCESS_RIGHT_NAME, rs.getString(2));
            rightsList.add(h);
          }
          
          return rightsList;
      }
      catch (Exception e) {
          Logger.error(CLASS_ID, "exception: " + e, e);
      }
      finally {
          // Only the result set and statement are closed; the connection belongs to the caller.
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(s);
      }
      return rightsList;
  }

  void saveAccessRightsInput() {
	  // Rights are kept as a 31-character string of '0' and '1', one character per right at
	  // position code - 1. A code above 31 would make setCharAt throw. Example: codes 1 and 3
	  // checked give "101" followed by 28 zeros.
	  StringBuffer tempSb = new StringBuffer();
	  //create a buffer of 31 characters 
	  for(int i=0; i<31; i++) {
		  tempSb.append("0");
	  }
      // Row i is taken to be rightsList entry i; column 0 is read as text and counts as checked
      // only when it reads true, ignoring case.
      for (int i = 0; i < tableRights.getRowCount(); i++) {
          boolean check = Boolean.valueOf(tableRights.getValueAt(i, 0).toString()).booleanValue();
          if (check) {
              int code = Integer.valueOf(((HashMap)rightsList.get(i)).get(ACCESS_RIGHT_CODE).toString()).intValue();
              tempSb.setCharAt(code - 1, '1');
          }
      }
      
      // Only the first record whose trimmed name equals prevRoleName gets the new string, which
      // replaces its previous rights whole; with no match nothing changes.
      for(int i=0; i<userRoleList.size(); i++) {
    	  HashMap h = (HashMap)userRoleList.get(i);
    	  String roleName_ = h.get(C_ROLE_NAME).toString();
    	  roleName_ = roleName_.trim();
    	  String prev_ = prevRoleName.trim();
    	  if(roleName_.equals(prev_)) {
	    	  h.put(C_ACCESS_RIGHTS, new String(tempSb));
	    	  userRoleList.set(i, h);
	    	  break;
    	  }
      }
  }
  
  /**
   * An empty filter adds no name condition, so every role of the enterprise is returned.
   */
  public static ArrayList getUserRoleList(Connection c, int enterpriseId) {
	  String filter = "";
      return getUserRoleList(c, enterpriseId, filter);
  }
  
  public static ArrayList getUserRoleList(Connection c, int ent, String filter) {
    ArrayList userRoleList = new ArrayList();
    Statement s = null;
    ResultSet rs = null;

    // A non-empty filter is matched case-insensitively with LIKE, so % and _ in it act as
    // wildcards; rows come back ordered by role name.
    String sqlRoles = "select "
      + C_ROLE_ID + ", " + C_ROLE_NAME + ", " + C_ACCESS_RIGHTS + " "
      + "from SI_DMS_ROLES "
      + "where enterprise_id = " + ent
      + (filter.length() == 0 ? "" : " AND UPPER(ROLE_NAME) LIKE UPPER('" + SQLHelper.stringQuote(filter) + "')")
      + " order by role_name";
    try {
      s = c.createStatement();
      rs = s.executeQuery(sqlRoles);
      HashMap h;

      // Each row starts in UPDATE mode, marking it as already stored; the role screen may later
      // switch it to DELETE.
      while (rs.next()) {
        h = new HashMap();
        h.put(C_ROLE_ID, rs.getString(1));
        h.put(C_ROLE_NAME, rs.getString(2));
        h.put(C_ACCESS_RIGHTS, rs.getString(3));
        //use INSERT/DELETE/UPDATE
        h.put(C_MODE, C_UPDATE); 
        userRoleList.add(h);
      }
    }
    catch (Exception e) {
      // Errors are logged and the rows read so far are returned, so callers get a list, never
      // null.
      Logger.error(CLASS_ID,"Exception: " + e, e);
    }
    finally {
  	  SQLHelper.closeResultSet(rs);
  	  SQLHelper.closeStatement(s);
    }
    return userRoleList;
  }

  /*
   * ..................................................... Action listener on Button gets the focus
   * .......................................................
   */
  public void focusGained(FocusEvent fe) {

  }

  /*
   * ..................................................... Action listener on Button loses the focus
   * .......................................................
   */
  public void focusLost(FocusEvent fe) {
  }

  public void keyPressed(KeyEvent ke) {

  }

  public void keyReleased(KeyEvent ke) {

  }

  public void keyTyped(KeyEvent ke) {

  }

  /*
   * ..................................................... do these when mouse moves
   * .......................................................
   */
  public void mouseDragged(MouseEvent me) {

  }

  public void mouseMoved(MouseEvent me) {
  }

  public void mouseReleased(MouseEvent me) {
  }

  /*
   * ..................................................... do nothing onClick
   * .......................................................
   */
  public void mouseEntered(MouseEvent me) {
  }

  public void mouseClicked(MouseEvent me) {
  }

  public void mousePressed(MouseEvent me) {
  }

  public void mouseExited(MouseEvent me) {
  }

  /**
   * Runs for every selection change, including those made by setSelectedIndex in initialize and
   * actionPerformed; changes that leave the selection empty, such as the clearing done by
   * setListData, are ignored so no save goes to a role that is not shown.
   */
  public void valueChanged(ListSelectionEvent le) {
	  //selection change on role names list 
	  if(le.getSource() == lstRoleNames) {
		  if(!lstRoleNames.isSelectionEmpty()) {

		      if (tableRights.getCellEditor() != null) {
		          tableRights.getCellEditor().stopCellEditing();
		      }
			  
		      // The table still shows prevRoleName's rights at this point, so they are saved to
		      // that role before the table is replaced.
		      saveAccessRightsInput();

			  String selectedName = "";
			  selectedName = lstRoleNames.getSelectedValue().toString();
	          Logger.debug(CLASS_ID, "selected name: " + selectedName, null);		  
			  for(int i=0; i<userRoleList.size(); i++) {
				  HashMap h = (HashMap)userRoleList.get(i);
				  String name = h.get(C_ROLE_NAME).toString();
				  String rights = (h.get(C_ACCESS_RIGHTS) != null) ? 
				      h.get(C_ACCESS_RIGHTS).toString() : "";
                  Logger.debug(CLASS_ID, "cur name: " 
                          + name + ", cur rights: " + rights, null);		  
				  // Names are compared trimmed; a selected name with no record, as for a
				  // just-added role, leaves the table unchanged.
				  if(selectedName.trim().equals(name.trim())) {
					  applyUserRoleRights(name, "", "");
					  break;
				  }
			  }
			  // prevRoleName follows the selection even when no record matched, so the next save
			  // goes to the selected name.
			  prevRoleName = selectedName;

		}
	  }
  }

} // Class
