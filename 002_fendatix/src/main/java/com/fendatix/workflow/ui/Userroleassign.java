/*
 * Shows a window for choosing which roles each user holds in one process flow, with the data kept
 * in HashMaps. On open it reads the users, roles and access-right names from the database for the
 * current enterprise. It also takes a working copy of the flow's assignment list from the data
 * map. Each time another user is picked, the ticks for the previous user are written into that
 * copy and the table is rebuilt for the new user. Submit puts the copy back into the data map and
 * marks the canvas dirty; Cancel drops it. Static helpers query users, roles and a user's access
 * rights.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class Userroleassign extends WorkFlowDBAccess implements ActionListener, FocusListener, KeyListener, MouseListener, MouseMotionListener, ListSelectionListener {
   /**
    * Property map of the process flow. It must hold PROCESS_FLOW_ID and USER_ROLES_ASSIGN when
    * loaded, and Submit replaces USER_ROLES_ASSIGN in it.
    */
   HashMap data;
   /**
    * Holds DEFAULT_ROLES_ASSIGN, the role maps that Apply Default ticks. It is also passed on to
    * the set-default window.
    */
   HashMap defaultdata;
   static final String C_USER_ROLES_ASSIGN = "USER_ROLES_ASSIGN";
   static final String C_ROLE_ID = "ROLE_ID";
   static final String C_ROLE_NAME = "ROLE_NAME";
   static final String C_PROCESS_FLOW_ID = "PROCESS_FLOW_ID";
   static final String C_USER_NAME = "USER_NAME";
   static final String C_USER_ID = "USER_ID";
   static final String IS_INCLUDE = "IS_INCLUDE";
   static final String CLASS_ID = "Userroleassign";
   protected MainCanvas mainCanvas;
   javax.swing.JButton btnApplyDefault = new JButton("");
   JButton btnSetDefault = new JButton("");
   JButton btnClear = new JButton("");
   JButton btnSubmit = new JButton("");
   JButton btnCancel = new JButton("");
   JLabel lblUserName = new JLabel("User Names");
   JLabel lblSelectedUserName = new JLabel("Selected User Name");
   JList<Object> lstUserNames = new JList();
   JTable tableRoles = new JTable();
   ImageIcon cancelIcon;
   ImageIcon submitIcon;
   ImageIcon applyDefaultIcon;
   ImageIcon setDefaultIcon;
   ImageIcon clearIcon;
   ImageIcon submitFocusIcon;
   ImageIcon cancelFocusIcon;
   ImageIcon applyDefaultFocusIcon;
   ImageIcon setDefaultFocusIcon;
   ImageIcon clearFocusIcon;
   ImageIcon cancelPressedIcon;
   ImageIcon submitPressedIcon;
   ImageIcon applyDefaultPressedIcon;
   ImageIcon setDefaultPressedIcon;
   ImageIcon clearPressedIcon;
   /**
    * One map per user with USER_ID and USER_NAME, in query order. Name-to-id lookups scan it, so
    * the first of any duplicate names wins.
    */
   ArrayList usersList;
   /**
    * Working copy of the assignments: maps with USER_ID and ROLE_ID, plus PROCESS_FLOW_ID on
    * entries that saveRolesInput added. Entries for one user are replaced as a group whenever that
    * user's table is saved.
    */
   ArrayList userRoleList;
   /**
    * Every role of the enterprise, with ROLE_ID, ROLE_NAME and ACCESS_RIGHTS. Each map also gets
    * IS_INCLUDE set to Y or N for whichever user the table currently shows.
    */
   ArrayList completeRoleList;
   /**
    * Never null after a load with data present; a missing default list becomes an empty one.
    */
   ArrayList defaultRoles;
   /**
    * Access-right lookup maps with ACCESS_RIGHT_CODE and ACCESS_RIGHT_NAME, used to build the role
    * tooltip.
    */
   ArrayList rightsList;
   /**
    * Name of the user whose roles the table currently shows. saveRolesInput writes the table to
    * this user, so it must be updated only after the table has been saved.
    */
   String prevUserName;
   /**
    * Process flow id taken from data. It is stamped on every assignment that saveRolesInput adds
    * and handed to the set-default window.
    */
   String pfId;
   ToolTipManager toolmger;

   /**
    * Builds the frame and its contents at once, which also runs the database load inside
    * initialize.
    */
   public Userroleassign(HashMap data, HashMap defaultdata, MainCanvas mainCanvas) {
      this.data = data;
      this.defaultdata = defaultdata;
      this.mainCanvas = mainCanvas;
      this.f = new JFrame();
      this.w = this.f;
      this.f.setIconImage((new ImageIcon(this.getImagePath() + "logo_32x32.gif")).getImage());
      this.f.getContentPane().add(this.initialize());
      this.f.setTitle("ProcessFlow Designer -  User role assignment");
      this.f.pack();
      // The explicit size set after pack overrides the packed size, so the window always opens at
      // 540 by 310.
      this.f.setSize(540, 310);
      this.f.setLocation(100, 120);
      this.f.show();
   }

   /**
    * Lays out three grid rows: the two labels, then the user list beside the role table, then a
    * button bar spanning both columns. It then wires the listeners and loads the data. The list
    * selection is set last so that its listener fires only after the lists are filled.
    */
   JPanel initialize() {
      String baseImagePath = this.getImagePath();
      this.cancelIcon = new ImageIcon(baseImagePath + "button_cancel.gif");
      this.submitIcon = new ImageIcon(baseImagePath + "button_submit.gif");
      this.applyDefaultIcon = new ImageIcon(baseImagePath + "button_apply.gif");
      this.setDefaultIcon = new ImageIcon(baseImagePath + "button_set.gif");
      this.clearIcon = new ImageIcon(baseImagePath + "button_clear.gif");
      this.cancelFocusIcon = new ImageIcon(baseImagePath + "button_cancel_focus.gif");
      this.submitFocusIcon = new ImageIcon(baseImagePath + "button_submit_focus.gif");
      this.applyDefaultFocusIcon = new ImageIcon(baseImagePath + "button_apply_focus.gif");
      this.setDefaultFocusIcon = new ImageIcon(baseImagePath + "button_set_focus.gif");
      this.clearFocusIcon = new ImageIcon(baseImagePath + "button_clear_focus.gif");
      this.cancelPressedIcon = new ImageIcon(baseImagePath + "button_cancel_focus_pressed.gif");
      this.submitPressedIcon = new ImageIcon(baseImagePath + "button_submit_focus_pressed.gif");
      this.applyDefaultPressedIcon = new ImageIcon(baseImagePath + "button_apply_focus_pressed.gif");
      this.setDefaultPressedIcon = new ImageIcon(baseImagePath + "button_set_focus_pressed.gif");
      this.clearPressedIcon = new ImageIcon(baseImagePath + "button_clear_focus_pressed.gif");
      // The button fields get new objects here, so listeners must be added to these instances, as
      // is done below.
      this.btnSubmit = new AllowedCustomJButton("", this.submitFocusIcon, this.submitIcon, this.submitPressedIcon);
      this.btnCancel = new AllowedCustomJButton("", this.cancelFocusIcon, this.cancelIcon, this.cancelPressedIcon);
      this.btnApplyDefault = new AllowedCustomJButton("", this.applyDefaultFocusIcon, this.applyDefaultIcon, this.applyDefaultPressedIcon);
      this.btnSetDefault = new AllowedCustomJButton("", this.setDefaultFocusIcon, this.setDefaultIcon, this.setDefaultPressedIcon);
      this.btnClear = new AllowedCustomJButton("", this.clearIcon, this.clearFocusIcon, this.clearPressedIcon);
      this.btnCancel.setIcon(this.cancelIcon);
      this.btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      this.btnSubmit.setIcon(this.submitIcon);
      this.btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      this.btnApplyDefault.setIcon(this.applyDefaultIcon);
      this.btnApplyDefault.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      this.btnSetDefault.setIcon(this.setDefaultIcon);
      this.btnSetDefault.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      this.btnClear.setIcon(this.clearIcon);
      this.btnClear.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      this.lblUserName.setFont(Constant.labelFont);
      this.lblSelectedUserName.setFont(Constant.labelFont);
      this.lblUserName.setForeground(Constant.labelColor);
      this.lblSelectedUserName.setForeground(Constant.labelColor);
      int row = 0;
      JPanel buttonPanel = new JPanel();
      GridBagLayout appData = new GridBagLayout();
      GridBagConstraints gBC = new GridBagConstraints();
      buttonPanel.setLayout(appData);
      gBC.fill = GridBagConstraints.HORIZONTAL;
      gBC.gridx = 0;
      gBC.gridy = row;
      gBC.gridwidth = 1;
      gBC.insets = new Insets(0, 15, 0, 15);
      appData.setConstraints(this.lblUserName, gBC);
      buttonPanel.add(this.lblUserName);
      gBC.gridx = 1;
      gBC.gridy = row;
      gBC.gridwidth = 1;
      gBC.insets = new Insets(0, 0, 0, 15);
      appData.setConstraints(this.lblSelectedUserName, gBC);
      buttonPanel.add(this.lblSelectedUserName);
      row++;
      gBC.insets = new Insets(0, 15, 0, 15);
      gBC.fill = GridBagConstraints.NONE;
      gBC.anchor = GridBagConstraints.WEST;
      gBC.gridx = 0;
      gBC.gridy = row;
      gBC.gridwidth = 1;
      // Smaller internal padding for the list and table when UtilsWF.needLessPad() is true; for
      // example the list gets 100 by 75 pixels instead of 200 by 150.
      if (UtilsWF.needLessPad()) {
         gBC.ipadx = 100;
         gBC.ipady = 75;
      } else {
         gBC.ipadx = 200;
         gBC.ipady = 150;
      }

      this.lstUserNames.setMaximumSize(new Dimension(150, 150));
      this.lstUserNames.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      JScrollPane tempPane = new JScrollPane(this.lstUserNames);
      tempPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      tempPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      appData.setConstraints(tempPane, gBC);
      buttonPanel.add(tempPane);
      gBC.gridx = 1;
      gBC.gridy = row;
      gBC.gridwidth = 1;
      if (UtilsWF.needLessPad()) {
         gBC.ipadx = 120;
         gBC.ipady = 75;
      } else {
         gBC.ipadx = 240;
         gBC.ipady = 150;
      }

      gBC.insets = new Insets(0, 0, 0, 15);
      tempPane = new JScrollPane(this.tableRoles);
      this.tableRoles.setBackground(this.f.getBackground());
      appData.setConstraints(tempPane, gBC);
      buttonPanel.add(tempPane);
      row++;
      JPanel panel2 = new JPanel();
      GridBagLayout gbLayout2 = new GridBagLayout();
      GridBagConstraints Constraints22 = new GridBagConstraints();
      panel2.setLayout(gbLayout2);
      Constraints22.gridx = 0;
      Constraints22.gridy = 0;
      Constraints22.insets = new Insets(0, 7, 7, 0);
      gbLayout2.setConstraints(this.btnApplyDefault, Constraints22);
      panel2.add(this.btnApplyDefault);
      Constraints22.gridx = 1;
      Constraints22.gridy = 0;
      Constraints22.insets = new Insets(0, 15, 7, 7);
      gbLayout2.setConstraints(this.btnSetDefault, Constraints22);
      panel2.add(this.btnSetDefault);
      TitledBorder quoteDefault = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Defaults");
      quoteDefault.setTitleJustification(1);
      panel2.setBorder(quoteDefault);
      JPanel controlButtons = new JPanel();
      GridBagLayout conButtonGroup = new GridBagLayout();
      GridBagConstraints conButtonsConstraints = new GridBagConstraints();
      controlButtons.setLayout(conButtonGroup);
      conButtonsConstraints.gridx = 0;
      conButtonsConstraints.gridy = 0;
      conButtonGroup.setConstraints(panel2, conButtonsConstraints);
      controlButtons.add(panel2);
      conButtonsConstraints.gridx = 1;
      conButtonsConstraints.gridy = 0;
      conButtonsConstraints.insets = new Insets(0, 15, 0, 0);
      conButtonGroup.setConstraints(this.btnClear, conButtonsConstraints);
      controlButtons.add(this.btnClear);
      conButtonsConstraints.gridx = 2;
      conButtonsConstraints.gridy = 0;
      conButtonsConstraints.insets = new Insets(0, 15, 0, 0);
      conButtonGroup.setConstraints(this.btnSubmit, conButtonsConstraints);
      controlButtons.add(this.btnSubmit);
      conButtonsConstraints.gridx = 3;
      conButtonsConstraints.gridy = 0;
      conButtonsConstraints.insets = new Insets(0, 15, 0, 0);
      conButtonGroup.setConstraints(this.btnCancel, conButtonsConstraints);
      controlButtons.add(this.btnCancel);
      gBC.insets = new Insets(15, 0, 0, 15);
      gBC.fill = GridBagConstraints.NONE;
      gBC.anchor = GridBagConstraints.EAST;
      gBC.gridx = 0;
      gBC.ipadx = 0;
      gBC.ipady = 0;
      gBC.gridy = row;
      // Spanning both grid columns with an east anchor puts the whole button bar at the right edge
      // under the list and the table.
      gBC.gridwidth = 2;
      appData.setConstraints(controlButtons, gBC);
      buttonPanel.add(controlButtons);
      // The closing handler is empty, so the title-bar close leaves the frame's own close
      // behaviour in effect and writes nothing back to data.
      this.w.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
         }
      });
      this.btnSubmit.addActionListener(this);
      this.btnApplyDefault.addActionListener(this);
      this.btnSetDefault.addActionListener(this);
      this.btnClear.addActionListener(this);
      this.btnCancel.addActionListener(this);
      this.btnSubmit.addFocusListener(this);
      this.btnCancel.addFocusListener(this);
      this.btnApplyDefault.addFocusListener(this);
      this.btnSetDefault.addFocusListener(this);
      this.btnClear.addFocusListener(this);
      this.lstUserNames.addMouseMotionListener(this);
      this.lstUserNames.addMouseListener(this);
      this.lstUserNames.addListSelectionListener(this);
      this.tableRoles.addMouseListener(this);
      this.tableRoles.addMouseMotionListener(this);
      // The load shows the first user's roles and sets prevUserName. Selecting index 0 then fires
      // valueChanged, which saves that same table back for the first user and redraws it.
      this.loadProcessFlowObjectProperties();
      if (this.lstUserNames.getModel().getSize() > 0) {
         this.lstUserNames.setSelectedIndex(0);
      }

      // The shared tooltip manager must know the table, or the text set in mouseMoved would never
      // appear.
      this.toolmger = ToolTipManager.sharedInstance();
      this.toolmger.registerComponent(this.tableRoles);
      return buttonPanel;
   }

   /**
    * Handles the five buttons. Only Submit writes to the data map; Clear and Apply Default change
    * only the table and the working list.
    */
   public void actionPerformed(ActionEvent e) {
      Object eventSource = e.getSource();
      // Ends any open checkbox edit so its value is in the table model before the table is read or
      // replaced.
      if (this.tableRoles.getCellEditor() != null) {
         this.tableRoles.getCellEditor().stopCellEditing();
      }

      if (eventSource == this.btnCancel) {
         this.f.dispose();
      } else if (eventSource == this.btnApplyDefault) {
         if (this.lstUserNames.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this.w, this.getErrorMessage("select_users"), "Error", JOptionPane.ERROR_MESSAGE);
            return;
         }

         // An empty default list is reported as an error here, so the table is never cleared by an
         // empty default set.
         if (this.defaultRoles.size() == 0) {
            JOptionPane.showMessageDialog(this.w, this.getErrorMessage("no_default_roles"), "Error", JOptionPane.ERROR_MESSAGE);
            return;
         }

         // This only changes the table. The assignments change on the next user switch or on
         // submit, when saveRolesInput reads the table, and reach data on submit.
         this.applyDefaultUserRoles(this.lstUserNames.getSelectedValue().toString());
      } else if (eventSource == this.btnSetDefault) {
         // Opens the default-role editor on defaultdata. This window does not re-read the default
         // list afterwards.
         new Userrolesetdefault(this.f, this.defaultdata, this.mainCanvas, this.pfId);
      } else {
         String valName;
         if (eventSource == this.btnClear) {
            if (this.lstUserNames.isSelectionEmpty()) {
               JOptionPane.showMessageDialog(this.w, this.getErrorMessage("select_users"), "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }

            // Clear removes the first working-list entry for the selected user and unticks every
            // row. Because the table is then empty, the next saveRolesInput leaves no entries for
            // that user.
            valName = this.lstUserNames.getSelectedValue().toString().trim();
            int idx = this.lstUserNames.getSelectedIndex();
            String userId = this.getUserIdFromName(valName);

            String uid;
            int i;
            for(i = 0; i < this.userRoleList.size(); ++i) {
               uid = ((HashMap)this.userRoleList.get(i)).get("USER_ID").toString();
               if (userId.trim().equals(uid)) {
                  this.userRoleList.remove(i);
                  break;
               }
            }

            for(i = 0; i < this.tableRoles.getRowCount(); ++i) {
               this.tableRoles.setValueAt(new Boolean(false), i, 0);
            }
         } else if (eventSource == this.btnSubmit) {
            if (!this.validFields()) {
               return;
            }

            // The wait cursor is reset in finally, so it is restored on an early return or an
            // exception as well.
            this.setCursorWait();
            Connection con = null;

            try {
               con = this.getDefaultConnection("Userroleassign", true);
               // If the database is reported down, nothing is saved and the window stays open.
               if (this.isDBDown()) {
                  return;
               }

               // Saves the ticks of the user still shown in the table, because only a switch of
               // user has saved the others so far.
               this.saveRolesInput();
               this.data.put("USER_ROLES_ASSIGN", this.userRoleList);
               Logger.debug("Userroleassign", "after submit, users role assign data: " + this.data.get("USER_ROLES_ASSIGN"), null);
               // Marks the canvas dirty so the changed assignment list is treated as an unsaved
               // layout change.
               this.mainCanvas.setIsLayoutDirty(true);
               this.setCursorArrow();
               this.f.dispose();
            } catch (Exception ex) {
               Logger.debug("Userroleassign", "exception: " + ex, ex);
            } finally {
               this.setCursorArrow();
               this.returnConnection(con);
            }
         }
      }

   }

   /**
    * Always passes, so Submit never stops at validation.
    */
   public boolean validFields() {
      return true;
   }

   public javax.swing.JButton getSubmitButton() {
      return this.btnSubmit;
   }

   public JButton getCancelButton() {
      return this.btnCancel;
   }

   public HashMap getProperties() {
      return this.data;
   }

   /**
    * Fills every list this window needs and shows the first user. If data is null, or the database
    * is reported down, nothing is loaded. Later calls that read these lists then fail.
    */
   public void loadProcessFlowObjectProperties() {
      if (this.data != null) {
         Logger.debug("Userroleassign", "load user roles assign property: " + this.data.get("USER_ROLES_ASSIGN"), null);
         // A missing PROCESS_FLOW_ID or USER_ROLES_ASSIGN throws here or in the list copy below.
         // The exception is caught and logged, leaving the lists unset.
         this.pfId = this.data.get("PROCESS_FLOW_ID").toString();
         Connection con = null;

         try {
            con = this.getDefaultConnection("Userroleassign", true);
            if (this.isDBDown()) {
               return;
            }

            Vector v = new Vector();
            // The assignment list from data is copied, so edits reach data only on Submit and
            // Cancel drops them.
            this.userRoleList = new ArrayList((ArrayList)this.data.get("USER_ROLES_ASSIGN"));
            if (this.defaultdata != null) {
               this.defaultRoles = (ArrayList)this.defaultdata.get("DEFAULT_ROLES_ASSIGN");
            }

            if (this.defaultRoles == null) {
               this.defaultRoles = new ArrayList();
            }

            // Role and user queries return an empty or partial list on error instead of throwing,
            // so the window may open with fewer rows.
            this.completeRoleList = getCompleteRoleList(con, this.getEnterpriseId());
            this.usersList = getUserList(con, this.getEnterpriseId());
            this.rightsList = Userroledefine.getRightsLookup(con);

            for(int i = 0; i < this.usersList.size(); ++i) {
               HashMap hm = (HashMap)this.usersList.get(i);
               String name = hm.get("USER_NAME").toString();
               v.addElement(name);
               // The first user's table is built before the list model is set, so prevUserName
               // matches what the table shows when the first selection event arrives.
               if (i == 0) {
                  this.prevUserName = name;
                  this.applyUserRoles(name);
               }
            }

            // Replacing the list model clears the selection, so valueChanged exits without saving
            // here.
            this.lstUserNames.setListData(v);
            return;
         } catch (Exception ex) {
            Logger.debug("Userroleassign", "exception: " + ex, ex);
         } finally {
            this.returnConnection(con);
         }

      }
   }

   /**
    * Ticks, for the named user, exactly the roles whose ROLE_ID is in the default list, matching
    * trimmed ids. For example, defaults with role 3 and roles 1 and 3 give 1 = N and 3 = Y. The
    * working list is not changed.
    */
   public void applyDefaultUserRoles(String n) {
      try {
         this.lblSelectedUserName.setText(n);

         for(int i = 0; i < this.completeRoleList.size(); ++i) {
            HashMap hm = (HashMap)this.completeRoleList.get(i);
            Logger.debug("Userroleassign", "hm: " + hm, null);
            String roleName = hm.get("ROLE_NAME").toString();
            String roleId = hm.get("ROLE_ID").toString().trim();
            boolean isIn = false;

            for(int k = 0; k < this.defaultRoles.size(); ++k) {
               HashMap hm2 = (HashMap)this.defaultRoles.get(k);
               String roleId2 = hm2.get("ROLE_ID").toString().trim();
               if (roleId.equals(roleId2)) {
                  isIn = true;
                  break;
               }
            }

            if (isIn) {
               hm.put("IS_INCLUDE", "Y");
            } else {
               hm.put("IS_INCLUDE", "N");
            }

            // The map is changed in place, so this set stores the same object again. IS_INCLUDE on
            // the shared role maps now reflects this user.
            this.completeRoleList.set(i, hm);
         }

         RolesTableModel model = new RolesTableModel(this.completeRoleList);
         // Setting a new model makes JTable rebuild its columns, which drops earlier widths, so
         // the widths are set again each time.
         this.tableRoles.setModel(model);
         TableColumn column = null;

         for(int i = 0; i < this.tableRoles.getColumnCount(); ++i) {
            column = this.tableRoles.getColumnModel().getColumn(i);
            if (i == 0) {
               // Widths in pixels: 40 for the tick column, 200 for the role name, 30 for any
               // further column.
               column.setPreferredWidth(40);
            } else if (i == 1) {
               column.setPreferredWidth(200);
            } else {
               column.setPreferredWidth(30);
            }
         }
      } catch (Exception ex) {
         Logger.error("Userroleassign", "exception: " + ex, ex);
      }

   }

   /**
    * Ticks each role for which the working list holds an entry with both this user's id and the
    * role's id, compared after trimming. For example, entries (7, 2) and (8, 5) give user 7 only
    * role 2 ticked.
    */
   public void applyUserRoles(String n) {
      try {
         this.lblSelectedUserName.setText(n);
         // An unknown name gives "0", which matches only entries whose USER_ID is "0".
         String userId = this.getUserIdFromName(n);
         Logger.debug("Userroleassign", "userId: " + userId, null);

         for(int i = 0; i < this.completeRoleList.size(); ++i) {
            HashMap hm = (HashMap)this.completeRoleList.get(i);
            Logger.debug("Userroleassign", "hm: " + hm, null);
            String roleName = hm.get("ROLE_NAME").toString();
            String roleId = hm.get("ROLE_ID").toString().trim();
            boolean isIn = false;

            for(int k = 0; k < this.userRoleList.size(); ++k) {
               HashMap hm2 = (HashMap)this.userRoleList.get(k);
               String roleId2 = hm2.get("ROLE_ID").toString().trim();
               String userId2 = hm2.get("USER_ID").toString().trim();
               if (userId.equals(userId2) && roleId.equals(roleId2)) {
                  isIn = true;
                  break;
               }
            }

            if (isIn) {
               hm.put("IS_INCLUDE", "Y");
            } else {
               hm.put("IS_INCLUDE", "N");
            }

            this.completeRoleList.set(i, hm);
         }

         RolesTableModel model = new RolesTableModel(this.completeRoleList);
         this.tableRoles.setModel(model);
         TableColumn column = null;

         for(int i = 0; i < this.tableRoles.getColumnCount(); ++i) {
            column = this.tableRoles.getColumnModel().getColumn(i);
            if (i == 0) {
               column.setPreferredWidth(40);
            } else if (i == 1) {
               column.setPreferredWidth(200);
            } else {
               column.setPreferredWidth(30);
            }
         }
      } catch (Exception ex) {
         Logger.error("Userroleassign", "exception: " + ex, ex);
      }

   }

   /**
    * Returns each user of the enterprise as a USER_ID and USER_NAME map. On a database error it
    * logs it and returns the rows read so far. The statement and result set are always closed; the
    * connection is left open for the caller.
    */
   static ArrayList getUserList(Connection con, int enterpriseId) {
      Statement stmt = null;
      ResultSet rset = null;
      ArrayList userList = new ArrayList();

      try {
         String selectSql = "select user_id, user_name from si_users where enterprise_id = " + enterpriseId;
         stmt = con.createStatement();
         rset = stmt.executeQuery(selectSql);

         while(rset.next()) {
            HashMap hm = new HashMap();
            hm.put("USER_ID", rset.getString(1));
            hm.put("USER_NAME", rset.getString(2));
            userList.add(hm);
         }
      } catch (Exception ex) {
         Logger.error("Userroleassign", "exception: " + ex, ex);
      } finally {
         SQLHelper.closeResultSet(rset);
         SQLHelper.closeStatement(stmt);
      }

      return userList;
   }

   /**
    * Same pattern as getUserList for roles, also reading the ACCESS_RIGHTS flag string that the
    * tooltip and rights decoding read by position.
    */
   static ArrayList getCompleteRoleList(Connection con, int enterpriseId) {
      Statement stmt = null;
      ResultSet rset = null;
      ArrayList roleList = new ArrayList();

      try {
         String selectSql = "select role_id, role_name, access_rights from SI_DMS_ROLES where enterprise_id = " + enterpriseId;
         stmt = con.createStatement();
         rset = stmt.executeQuery(selectSql);

         while(rset.next()) {
            HashMap hm = new HashMap();
            hm.put("ROLE_ID", rset.getString(1));
            hm.put("ROLE_NAME", rset.getString(2));
            hm.put("ACCESS_RIGHTS", rset.getString(3));
            roleList.add(hm);
         }
      } catch (Exception ex) {
         Logger.error("Userroleassign", "exception: " + ex, ex);
      } finally {
         SQLHelper.closeResultSet(rset);
         SQLHelper.closeStatement(stmt);
      }

      return roleList;
   }

   /**
    * Returns one code and name map for each access right granted to the user by any of their
    * roles. SQLException is logged and rethrown; any other exception returns the rights found so
    * far. A right granted by two roles appears twice.
    */
   public static ArrayList getAccessRightsPerUser(Connection con, String userId, String enterpriseId, long stored_procedure_enable_flag) throws SQLException {
      PreparedStatement stmt = null;
      ResultSet rset = null;
      ArrayList rightsList = new ArrayList();

      try {
         String selectSql = "";
         // The flag selects the path. Any value other than 0 or -1 calls the database function,
         // and that value is also bound as its first argument in place of the enterprise id.
         boolean useProcedure = stored_procedure_enable_flag != 0L && stored_procedure_enable_flag != -1L;
         if (useProcedure) {
            selectSql = "select ms_dms_get_role_access_by_user(?,?) from dual";
         } else {
            selectSql = "select sr.access_rights  from SI_DMS_ROLES sr, si_user_roles_assign sura  where sura.enterprise_id = ? and sura.user_id = ? and sr.role_id = sura.role_id ";
         }

         Logger.debug("Userroleassign", "sql query to get access rights: " + selectSql, null);
         ArrayList rightLookup = Userroledefine.getRightsLookup(con);
         stmt = con.prepareStatement(selectSql);
         // Parameter order must match the chosen query: (flag, user) for the function and
         // (enterprise, user) for the join.
         if (useProcedure) {
            stmt.setLong(1, stored_procedure_enable_flag);
            stmt.setString(2, userId);
         } else {
            stmt.setString(1, enterpriseId);
            stmt.setString(2, userId);
         }

         rset = stmt.executeQuery();
         while(rset.next()) {
            String val = rset.getString(1);
            if (val != null && val.length() > 0) {
               // a '1' at position j grants the access right with code j + 1
               for(int j = 0; j < val.length(); ++j) {
                  String valIndex = val.substring(j, j + 1);
                  if (valIndex.equals("1")) {
                     for(int k = 0; k < rightLookup.size(); ++k) {
                        HashMap hm = (HashMap)rightLookup.get(k);
                        String rightCode = hm.get("ACCESS_RIGHT_CODE").toString();
                        // For example, rights "101" give codes 1 and 3. Each matching lookup row
                        // adds one map, and positions with no lookup code are skipped.
                        if (rightCode.equals("" + (j + 1))) {
                           String rightName = hm.get("ACCESS_RIGHT_NAME").toString();
                           HashMap hm2 = new HashMap();
                           hm2.put("ACCESS_RIGHT_CODE", rightCode);
                           hm2.put("ACCESS_RIGHT_NAME", rightName);
                           rightsList.add(hm2);
                        }
                     }
                  }
               }
            }
         }
      } catch (SQLException sqlEx) {
         Logger.error("Userroleassign", "sql exception occured.. propogate.." + sqlEx, null);
         throw sqlEx;
      } catch (Exception ex) {
         Logger.error("Userroleassign", "exception: " + ex, ex);
         return rightsList;
      } finally {
         SQLHelper.closeResultSet(rset);
         SQLHelper.closeStatement(stmt);
      }

      return rightsList;
   }

   /**
    * Exact, untrimmed name match over usersList; the first match wins and "0" means not found.
    */
   String getUserIdFromName(String n) {
      String userId = "0";

      for(int k = 0; k < this.usersList.size(); ++k) {
         HashMap hm = (HashMap)this.usersList.get(k);
         String un = hm.get("USER_NAME").toString();
         if (n.equals(un)) {
            userId = hm.get("USER_ID").toString();
            break;
         }
      }

      return userId;
   }

   /**
    * Maps a role name to its id with the first exact match; "0" if none. Two roles with the same
    * name therefore both resolve to the first one's id.
    */
   String getUserRoleIdFromName(String n) {
      String userRoleId = "0";

      for(int k = 0; k < this.completeRoleList.size(); ++k) {
         HashMap hm = (HashMap)this.completeRoleList.get(k);
         String rn = hm.get("ROLE_NAME").toString();
         if (n.equals(rn)) {
            userRoleId = hm.get("ROLE_ID").toString();
            break;
         }
      }

      return userRoleId;
   }

   /**
    * Returns the role's ACCESS_RIGHTS string, or "" if the name is unknown, which gives an empty
    * tooltip.
    */
   String getUserRoleRightsFromName(String n) {
      String userRoleRights = "";

      for(int k = 0; k < this.completeRoleList.size(); ++k) {
         HashMap hm = (HashMap)this.completeRoleList.get(k);
         String rn = hm.get("ROLE_NAME").toString();
         if (n.equals(rn)) {
            userRoleRights = hm.get("ACCESS_RIGHTS").toString();
            break;
         }
      }

      return userRoleRights;
   }

   /**
    * Writes the table's ticks into the working list for prevUserName. It first deletes all of that
    * user's entries, then adds one entry per ticked row. Example: [u1-r1, u1-r2, u2-r1] with r2
    * and r3 ticked for u1 becomes [u2-r1, u1-r2, u1-r3].
    */
   void saveRolesInput() {
      String userId = this.getUserIdFromName(this.prevUserName);

      int i;
      for(i = 0; i < this.userRoleList.size(); ++i) {
         HashMap hm = (HashMap)this.userRoleList.get(i);
         String uid = hm.get("USER_ID").toString();
         if (userId.trim().equals(uid.trim())) {
            this.userRoleList.remove(i);
            // Stepping the index back after a removal rechecks the element that moved into this
            // slot, so consecutive entries of the same user are all removed.
            --i;
         }
      }

      Logger.debug("Userroleassign", "before add back, userRoleList.size(): " + this.userRoleList.size(), null);

      for(i = 0; i < this.tableRoles.getRowCount(); ++i) {
         // Column 0 is read as the tick and column 1 as the role name; the role id is recovered
         // from the name, not stored in the row.
         boolean isSelected = Boolean.valueOf(this.tableRoles.getValueAt(i, 0).toString());
         if (isSelected) {
            HashMap hm2 = new HashMap();
            String roleName = this.tableRoles.getValueAt(i, 1).toString();
            String roleId = this.getUserRoleIdFromName(roleName);
            hm2.put("PROCESS_FLOW_ID", this.pfId);
            hm2.put("ROLE_ID", roleId);
            hm2.put("USER_ID", userId);
            this.userRoleList.add(hm2);
         }
      }
   }

   public void focusGained(FocusEvent fe) {
   }

   public void focusLost(FocusEvent fe) {
   }

   public void keyPressed(KeyEvent ke) {
   }

   public void keyReleased(KeyEvent ke) {
   }

   public void keyTyped(KeyEvent ke) {
   }

   public void mouseDragged(MouseEvent e) {
   }

   /**
    * Builds the role-name tooltip from the role's access-right flags. Moving over any other column
    * clears the tooltip.
    */
   public void mouseMoved(MouseEvent e) {
      Point p = e.getPoint();
      if (e.getSource() == this.tableRoles) {
         int x = this.tableRoles.rowAtPoint(p);
         // Here x holds the row and y the column under the mouse.
         int y = this.tableRoles.getColumnModel().getColumnIndexAtX(e.getX());
         // Column 1 holds the role name. The tooltip is shown only over that column.
         if (y == 1) {
            // The tooltip manager is shared, so this enables tooltips for every component of the
            // application.
            this.toolmger.setEnabled(true);
         } else {
            this.tableRoles.setToolTipText(null);
            return;
         }

         String userRoleName = this.tableRoles.getValueAt(x, y).toString();
         String userRoleRights = this.getUserRoleRightsFromName(userRoleName);
         String rightsStr = "";

         for(int i = 0; i < this.rightsList.size(); ++i) {
            HashMap hm = (HashMap)this.rightsList.get(i);
            String rname = hm.get("ACCESS_RIGHT_NAME").toString();
            int rcode = Integer.valueOf(hm.get("ACCESS_RIGHT_CODE").toString());
            // The length check keeps a code beyond the flag string from indexing past it. For
            // example, rights "0110" with codes 1 to 4 named A to D give "B; C".
            if (userRoleRights.length() >= rcode && userRoleRights.charAt(rcode - 1) == '1') {
               if (rightsStr.length() == 0) {
                  rightsStr = rname;
               } else {
                  rightsStr = rightsStr + "; " + rname;
               }
            }
         }

         this.tableRoles.setToolTipText(rightsStr);
      }

   }

   public void mouseReleased(MouseEvent me) {
   }

   public void mouseEntered(MouseEvent me) {
   }

   public void mouseClicked(MouseEvent me) {
   }

   public void mousePressed(MouseEvent mP) {
   }

   public void mouseExited(MouseEvent me) {
   }

   /**
    * On each new user selection, saves the shown table to the previous user, then rebuilds it for
    * the selected one. If one click sends two events, the second saves the new user's own table
    * again, rewriting the same entries.
    */
   public void valueChanged(ListSelectionEvent lse) {
      if (lse.getSource() == this.lstUserNames) {
         // An empty selection, as after the list model is replaced, skips both the save and the
         // redraw, so prevUserName keeps pointing at the user still shown.
         if (!this.lstUserNames.isSelectionEmpty()) {
            if (this.tableRoles.getCellEditor() != null) {
               this.tableRoles.getCellEditor().stopCellEditing();
            }

            // Must run before applyUserRoles replaces the table, or the previous user's ticks
            // would be lost.
            this.saveRolesInput();
            String selectedName = this.lstUserNames.getSelectedValue().toString();
            Logger.debug("Userroleassign", "selected name: " + selectedName, null);

            // Names are compared trimmed here but untrimmed in getUserIdFromName. The stored name
            // n is passed on so that lookup still finds it.
            for(int i = 0; i < this.usersList.size(); ++i) {
               HashMap hm = (HashMap)this.usersList.get(i);
               String n = hm.get("USER_NAME").toString();
               if (selectedName.trim().equals(n.trim())) {
                  this.applyUserRoles(n);
                  break;
               }
            }

            // Updated last so the next save targets the user now shown in the table.
            this.prevUserName = selectedName;
         }
      }
   }
}
