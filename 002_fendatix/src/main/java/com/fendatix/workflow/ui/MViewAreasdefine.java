/*
 * Runs a non-modal dialog for editing an infolet's list of multirow view area names, kept in the
 * shared data map under VIEW_AREAS as entry maps keyed by DISPLAY_REGION_NAME. initialize builds
 * the layout and calls loadProcessFlowObjectProperties, which fills the JList and takes a snapshot
 * of the list. Add, Delete and Modify change the JList and, through updateNameList, also change
 * mViewAreaList and the rename map nameMapHm. Apply and Submit run processApply, which rewrites
 * renamed names in column 5 of formatTable, publishes the list and takes a new snapshot. Cancel
 * and closing the window put the last snapshot back into data.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class MViewAreasdefine extends WorkFlowDBAccess implements ActionListener, FocusListener,
    KeyListener, MouseListener, MouseMotionListener
{

    /**
     * Key in data under which the ArrayList of view area entry maps is read and written.
     */
    static final String         VIEW_AREAS = "VIEW_AREAS";

    /**
     * Logging tag passed to Logger and to getDefaultConnection.
     */
    static final String         CLASS_ID   = "MViewAreasdefine";

    /**
     * Key inside each entry map that holds the view area's name; entries are read with toString on
     * this value, so every entry needs the key.
     */
    static final String         DISPLAY_REGION_NAME = "DISPLAY_REGION_NAME";

    /**
     * Map shared with the caller; this dialog reads VIEW_AREAS from it on load and replaces that
     * value on Apply, Submit, Cancel and window close.
     */
    HashMap                     data;

    /**
     * Table whose column 5 holds each row's view area name; processApply rewrites that column and
     * Delete checks it for use.
     */
    JTable                      formatTable;

    /**
     * The six button instances created in these declarations are replaced by icon buttons in
     * initialize, and listeners are attached only to the replacements.
     */
    JButton                     btnAdd      = new JButton("");

    JButton                     btnDelete   = new JButton("");

    JButton                     btnModify   = new JButton("");

    JButton                     btnApply    = new JButton("");

    JButton                     btnSubmit   = new JButton("");

    JButton                     btnCancel   = new JButton("");

    JLabel                      lblViewArea = new JLabel("View Areas");

    JList                       lstViewAreas = new JList();

    ImageIcon                   cancelIcon;

    ImageIcon                   submitIcon;

    ImageIcon                   addIcon;

    ImageIcon                   deleteIcon;

    ImageIcon                   applyIcon;

    ImageIcon                   modifyIcon;

    ImageIcon                   submitFocusIcon;

    ImageIcon                   cancelFocusIcon;
  
    ImageIcon                   addFocusIcon;

    ImageIcon                   deleteFocusIcon;

    ImageIcon                   applyFocusIcon;

    ImageIcon                   modifyFocusIcon;

    ImageIcon                   cancelPressedIcon;

    ImageIcon                   submitPressedIcon;

    ImageIcon                   addPressedIcon;

    ImageIcon                   deletePressedIcon;

    ImageIcon                   applyPressedIcon;

    ImageIcon                   modifyPressedIcon;

    /**
     * Working list of entry maps; when data already had a list, this is that same object, so edits
     * reach data even before any Apply.
     */
    ArrayList                   mViewAreaList;

    int                         infoletId;

    String                      infoletName;

    /**
     * Maps each name that may still appear in formatTable column 5 to its current name after
     * renames, and processApply uses it to rewrite that column. Example: loading A gives A→A;
     * renaming A to B and then B to C leaves A→C and B→C.
     */
    HashMap                     nameMapHm = new HashMap();

    /**
     * Upper limit on the trimmed length of a new or renamed name; a 31-character name is rejected
     * and the user is asked again.
     */
    static final int            MAX_VIEW_AREA_CHARS = 30;

    /**
     * Shallow copy taken at load and after each Apply; its entry maps are shared with
     * mViewAreaList, which is why a rename clones the entry before changing it.
     */
    ArrayList                   origMViewAreaList;

    public MViewAreasdefine(JFrame wizframe, HashMap data, int infoletId,
        String infoletName, JTable formatTable)
    {
        this.data = data;
        this.infoletId = infoletId;
        this.formatTable = formatTable;
        this.infoletName = infoletName;

        d = new JDialog(wizframe, false);

        // w must be set before initialize runs, because initialize registers the close listener on
        // w and every message box uses w as its parent.
        w = d;
        d.getContentPane().add(initialize());
        d.setTitle("ProcessFlow Designer -  Define Multirows View Areas - "
                + this.infoletName);
        d.pack();
        // The fixed size set after pack overrides the packed size.
        d.setSize(360, 290);
        d.setLocation(100, 120);
        d.show();
    }

    JPanel initialize()
    {

        // Each button gets a normal, a focus and a pressed image, loaded by file name from the
        // path that getImagePath returns.
        String imguri = this.getImagePath();
        cancelIcon = new ImageIcon(imguri + "button_cancel.gif");
        submitIcon = new ImageIcon(imguri + "button_submit.gif");
        addIcon = new ImageIcon(imguri + "button_add.gif");
        deleteIcon = new ImageIcon(imguri + "button_delete.gif");
        applyIcon = new ImageIcon(imguri + "button_apply.gif");
        modifyIcon = new ImageIcon(imguri + "button_modify.gif");

        cancelFocusIcon = new ImageIcon(imguri + "button_cancel_focus.gif");
        submitFocusIcon = new ImageIcon(imguri + "button_submit_focus.gif");
        addFocusIcon = new ImageIcon(imguri + "button_add_focus.gif");
        deleteFocusIcon = new ImageIcon(imguri + "button_delete_focus.gif");
        applyFocusIcon = new ImageIcon(imguri + "button_apply_focus.gif");
        modifyFocusIcon = new ImageIcon(imguri + "button_modify_focus.gif");

        cancelPressedIcon = new ImageIcon(imguri + "button_cancel_focus_pressed.gif");
        submitPressedIcon = new ImageIcon(imguri + "button_submit_focus_pressed.gif");
        addPressedIcon = new ImageIcon(imguri + "button_add_focus_pressed.gif");
        deletePressedIcon = new ImageIcon(imguri + "button_delete_focus_pressed.gif");
        applyPressedIcon = new ImageIcon(imguri + "button_apply_focus_pressed.gif");
        modifyPressedIcon = new ImageIcon(imguri + "button_modify_focus_pressed.gif");

        btnSubmit = new AllowedCustomJButton(
            "",
            submitFocusIcon,
            submitIcon,
            submitPressedIcon);
        btnCancel = new AllowedCustomJButton(
            "",
            cancelFocusIcon,
            cancelIcon,
            cancelPressedIcon);
        btnAdd = new AllowedCustomJButton(
            "",
            addFocusIcon,
            addIcon,
            addPressedIcon);
        btnDelete = new AllowedCustomJButton(
            "",
            deleteFocusIcon,
            deleteIcon,
            deletePressedIcon);
        btnApply = new AllowedCustomJButton(
            "",
            applyFocusIcon,
            applyIcon,
            applyPressedIcon);
        btnModify = new AllowedCustomJButton(
            "",
            modifyFocusIcon,
            modifyIcon,
            modifyPressedIcon);

        // Starts every button with its plain image and an empty zero-inset border.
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

        lblViewArea.setFont(Constant.labelFont);
        lblViewArea.setForeground(Constant.labelColor);

        // Grid rows: row 0 holds the label; row 1 holds the list beside the Add/Delete/Modify
        // column; row 2 holds the Submit/Cancel/Apply row, which spans both columns and is
        // anchored east.
        int ulRow = 0;

        JPanel mainpanel = new JPanel();

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        mainpanel.setLayout(gb);

        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 0;
        gbc.gridy = ulRow;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(0, 15, 0, 15);
        gb.setConstraints(lblViewArea, gbc);
        mainpanel.add(lblViewArea);

        ulRow++;

        gbc.insets = new Insets(0, 15, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = ulRow;
        gbc.gridwidth = 1;
        // Internal padding enlarges the scroll pane beyond its preferred size; a smaller pad is
        // used when UtilsWF.needLessPad reports true.
        if (UtilsWF.needLessPad())
        {
          gbc.ipadx = 140;
          gbc.ipady = 40;
        }
        else
        {
          gbc.ipadx = 200;
          gbc.ipady = 150;
        }
        lstViewAreas.setMaximumSize(new Dimension(150, 150));
        lstViewAreas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(lstViewAreas);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        gb.setConstraints(scrollPane, gbc);
        mainpanel.add(scrollPane);

        JPanel btnpanel = getRightButtons();
        gbc.gridx = 1;
        gbc.gridy = ulRow;
        gbc.gridwidth = 1;
        // The constraints object is reused, so the list's padding must be cleared here or the
        // button column would be padded too.
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 15);
        gb.setConstraints(btnpanel, gbc);
        mainpanel.add(btnpanel);

        ulRow++;

        btnpanel = getBottomButtons();

        gbc.insets = new Insets(15, 0, 0, 15);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 0;
        gbc.ipadx = 0;
        gbc.ipady = 0;
        gbc.gridy = ulRow;
        gbc.gridwidth = 2;
        gb.setConstraints(btnpanel, gbc);
        mainpanel.add(btnpanel);

        // Closing from the title bar acts like Cancel: it puts the snapshot back into data without
        // applying renames.
        w.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                data.put( VIEW_AREAS, origMViewAreaList);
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

        lstViewAreas.addMouseMotionListener(this);
        lstViewAreas.addMouseListener(this);

        // Loading runs after the list is built and before the first row is selected, so the
        // selection below finds the loaded names.
        loadProcessFlowObjectProperties();

        // Selecting the first row lets Delete and Modify work without a click; an empty list stays
        // unselected.
        if (lstViewAreas.getModel().getSize() > 0)
          lstViewAreas.setSelectedIndex(0);

        return mainpanel;
    }

    /**
     * Stacks Add, Delete and Modify in one column, 15 pixels apart.
     */
    JPanel getRightButtons()
    {
        JPanel pan = new JPanel();
        GridBagLayout gbc = new GridBagLayout();
        GridBagConstraints constraint = new GridBagConstraints();
        pan.setLayout(gbc);

        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 0, 0, 0);
        gbc.setConstraints(btnAdd, constraint);
        pan.add(btnAdd);

        constraint.gridx = 0;
        constraint.gridy = 1;
        constraint.insets = new Insets(15, 0, 0, 0);
        gbc.setConstraints(btnDelete, constraint);
        pan.add(btnDelete);

        constraint.gridx = 0;
        constraint.gridy = 2;
        constraint.insets = new Insets(15, 0, 0, 0);
        gbc.setConstraints(btnModify, constraint);
        pan.add(btnModify);

        return pan;
    }

    /**
     * Lays out Submit, Cancel and Apply in one row, 15 pixels apart.
     */
    JPanel getBottomButtons()
    {
        JPanel pan = new JPanel();
        GridBagLayout gbc = new GridBagLayout();
        GridBagConstraints constraint = new GridBagConstraints();
        pan.setLayout(gbc);

        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 0, 0, 0);
        gbc.setConstraints(btnSubmit, constraint);
        pan.add(btnSubmit);

        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 15, 0, 0);
        gbc.setConstraints(btnCancel, constraint);
        pan.add(btnCancel);

        constraint.gridx = 2;
        constraint.gridy = 0;
        constraint.insets = new Insets(0, 15, 0, 0);
        gbc.setConstraints(btnApply, constraint);
        pan.add(btnApply);

        return pan;
    }

    /**
     * Commits the edits in four steps. It passes the current names to
     * InfoletUtil.setupViewAreaColumn and maps each non-empty cell through nameMapHm to its
     * current name. It then reseeds nameMapHm with the current names and stores a snapshot and the
     * list in data.
     */
    void processApply()
    {
        Vector names = InfoletUtil.getMultiRowNames(mViewAreaList, DISPLAY_REGION_NAME);
        InfoletUtil.setupViewAreaColumn(formatTable, names);
   
        // Column 5 of the format table holds the view area name
        for (int rowCnt = 0; rowCnt < formatTable.getModel().getRowCount(); rowCnt++)
        {
          Object vaObj = formatTable.getModel().getValueAt(rowCnt, 5);
          if (vaObj != null && !vaObj.equals(""))
          {
            // Every non-empty cell needs a key in nameMapHm; a cell holding A after A was renamed
            // to C looks up A→C and becomes C.
            String name = nameMapHm.get(vaObj.toString()).toString();
            formatTable.setValueAt(name, rowCnt, 5);
          }
        }
        
        // Maps each current name to itself, so the names just written into the table resolve on
        // the next Apply; older keys stay in the map.
        for (int i = 0; i < mViewAreaList.size(); i++)
        {
          HashMap valuesHm = (HashMap) mViewAreaList.get(i);
          String newName = valuesHm.get(DISPLAY_REGION_NAME).toString();
          nameMapHm.put(newName, newName);
        }

        // This new snapshot is what Cancel and window close restore from now on.
        origMViewAreaList = (ArrayList) mViewAreaList.clone();
        data.put( VIEW_AREAS, mViewAreaList);
    }
    
    /**
     * Keeps mViewAreaList and nameMapHm in step with a JList change. op is ADD, UPDATE or DELETE,
     * and any other value changes nothing. Names are matched by exact string equality.
     */
    void updateNameList(String op, String newName, String oldName)
    {
      if (op.equals("ADD"))
      {
        HashMap h = new HashMap();
        h.put(DISPLAY_REGION_NAME, newName);
        mViewAreaList.add(h);
        nameMapHm.put(newName, newName);
      }
      else if (op.equals("UPDATE"))
      {
        for (int i = 0; i < mViewAreaList.size(); i++)
        {
          HashMap h = (HashMap) mViewAreaList.get(i);
          if (h.get(DISPLAY_REGION_NAME).toString().equals(oldName))
          {
            // Clones the entry before renaming because the snapshot shares the entry maps;
            // changing it in place would also rename it in the state that Cancel restores.
            h = (HashMap) h.clone();
            h.put(DISPLAY_REGION_NAME, newName);
            mViewAreaList.set(i, h);
            break;
          }
        }
        // Redirects every key that pointed at oldName, so names renamed earlier still reach the
        // newest name: after A→B, renaming B to C turns A→B into A→C and adds B→C.
        Iterator it = nameMapHm.keySet().iterator();
        while (it.hasNext())
        {
          Object key = it.next();
          if (oldName.equals(nameMapHm.get(key)))
            nameMapHm.put(key, newName);
        }
        nameMapHm.put(oldName, newName);
      }
      else if (op.equals("DELETE"))
      {
        // Removes only the first entry with that name; the JList rebuild in actionPerformed drops
        // all equal items.
        for (int i = 0; i < mViewAreaList.size(); i++)
        {
          HashMap h = (HashMap) mViewAreaList.get(i);
          if (h.get(DISPLAY_REGION_NAME).toString().equals(oldName))
          {
            mViewAreaList.remove(i);
            break;
          }
        }
        // Only the key oldName is dropped; other keys that map to it are kept.
        nameMapHm.remove(oldName);
      }
    }

    /**
     * Dispatches on the button that was clicked; any exception is logged and the dialog stays open
     * in its current state.
     */
    public void actionPerformed(ActionEvent e)
    {

        Object source = e.getSource();
        try
        {
          if (source == btnCancel)
          {
            // Restores the snapshot taken at load or at the last Apply; formatTable keeps whatever
            // the last Apply wrote.
            data.put( VIEW_AREAS, origMViewAreaList);
            d.dispose();
          }
          else if (source == btnAdd)
          {
            String newName = "";
            boolean errorFlag;
            // Asks again, prefilled with the last entry, until the name is neither too long nor a
            // duplicate; cancelling the prompt returns null and ends the loop.
            do
            {
              errorFlag = false;
              newName = (String) JOptionPane.showInputDialog(w,
                "Please input a new Multirow View Area name:",
                "New Multirow View Area Name", JOptionPane.INFORMATION_MESSAGE,
                null, null, newName);
            
              if (newName != null && newName.trim().length() > MAX_VIEW_AREA_CHARS)
              {
                JOptionPane.showMessageDialog(w, getErrorMessage("view_area_too_long"),
                    "Error", JOptionPane.ERROR_MESSAGE);
                errorFlag = true;
              }
              else if (newName != null && newName.trim().length() > 0
                && InfoletUtil.isDuplicateName(newName.trim(), mViewAreaList, DISPLAY_REGION_NAME))
              {
                JOptionPane.showMessageDialog(w, getErrorMessage("duplicate_view_areas"),
                    "Error", JOptionPane.ERROR_MESSAGE);
                errorFlag = true;
              }
            } while (errorFlag == true);

            // A blank or whitespace-only name is ignored without a message.
            if (newName != null && errorFlag == false)
            {
              if (newName != null && newName.trim().length() > 0)
              {
                newName = newName.trim();
                
                // setListData replaces the whole model, so the current items are copied into a new
                // Vector and the new name is appended.
                ListModel model = lstViewAreas.getModel();
                Vector vect = new Vector();
                for (int i = 0; i < model.getSize(); i++)
                {
                  String obj = model.getElementAt(i).toString();
                  
                  vect.addElement(obj.trim());
                }
                vect.addElement(newName);
                lstViewAreas.setListData(vect);
  
                updateNameList("ADD", newName, "");
              }
            }
          }
          else if (source == btnDelete)
          {
            if (lstViewAreas.isSelectionEmpty())
            {
              JOptionPane.showMessageDialog(w, getErrorMessage("select_view_areas"),
                  "Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
              Object selObj = lstViewAreas.getSelectedValue();
              String delName = selObj.toString();

              // A name still used in formatTable cannot be deleted; the list and both maps are
              // left unchanged.
              if (InfoletUtil.viewAreaUsed(formatTable, delName) == true)
              {
                JOptionPane.showMessageDialog(w, getErrorMessage("view_area_used"),
                  "Error", JOptionPane.ERROR_MESSAGE);
              }
              else
              {
                // Rebuilds the list without every item that, after trimming, equals the selected
                // name.
                ListModel model = lstViewAreas.getModel();
                Vector vect = new Vector();
                for (int i = 0; i < model.getSize(); i++)
                {
                  String obj = model.getElementAt(i).toString();
                  obj = obj.trim();
                  if (!obj.equals(delName))
                    vect.addElement(obj);
                }
                lstViewAreas.setListData(vect);
                updateNameList("DELETE", "", delName);
              }
            }
          }
          else if (source == btnSubmit)
          {
            // Submit is Apply followed by closing the dialog.
            processApply();
            d.dispose();
          }
          else if (source == btnModify)
          {
            if (lstViewAreas.isSelectionEmpty())
            {
              JOptionPane.showMessageDialog(w, getErrorMessage("select_view_areas")
                  , "Error", JOptionPane.ERROR_MESSAGE);
            }
            else
            {
              Object selObj = lstViewAreas.getSelectedValue();
              String modName = selObj.toString();

              String updName = modName;
              boolean errorFlag;
              // Same prompt loop as Add, prefilled with the current name; the duplicate check is
              // skipped when the trimmed entry equals the original, so the unchanged name is not
              // reported as a duplicate.
              do
              {
                errorFlag = false;
                updName = (String) JOptionPane.showInputDialog(w,
                    "Please update the Multirow View Area name:",
                    "Update Multirow View Area Name", JOptionPane.INFORMATION_MESSAGE,
                    null, null, updName);
              
                if (updName != null && updName.trim().length() > MAX_VIEW_AREA_CHARS)
                {
                  JOptionPane.showMessageDialog(w, getErrorMessage("view_area_too_long"),
                      "Error", JOptionPane.ERROR_MESSAGE);
                  errorFlag = true;
                }
                else if (updName != null && updName.trim().length() > 0 && !updName.trim().equals(modName)
                  && InfoletUtil.isDuplicateName(updName.trim(), mViewAreaList, DISPLAY_REGION_NAME))
                {
                  JOptionPane.showMessageDialog(w, getErrorMessage("duplicate_view_areas"),
                      "Error", JOptionPane.ERROR_MESSAGE);
                  errorFlag = true;
                }
              } while (errorFlag == true);
              
              // Returns when the prompt is cancelled or the name is identical; a blank name falls
              // through both branches and changes nothing.
              if (updName == null || updName.equals(modName) || errorFlag == true)
                return;
              else if (updName.trim().length() > 0)
              {
                // Replaces the selected item where it stands, keeping its position in the list.
                ListModel model = lstViewAreas.getModel();
                Vector vect = new Vector();
                for (int i = 0; i < model.getSize(); i++)
                {
                  String obj = model.getElementAt(i).toString();
                  obj = obj.trim();
                  if (!obj.equals(modName))
                    vect.addElement(obj);
                  else
                    vect.addElement(updName.trim());
                }
                lstViewAreas.setListData(vect);
                // Passes the trimmed new name, and the original as oldName, so updateNameList can
                // find the entry and redirect the map.
                updateNameList("UPDATE", updName.trim(), modName);
              }
            }
          }
          else if (source == btnApply)
            processApply();

          return;
        } catch (Exception ex)
        {
            // Errors are logged with their stack trace and swallowed; a partly finished action is
            // not undone.
            Logger.error(CLASS_ID, "exception: " + ex, ex);
            return;
        }
    }

    /**
     * Always returns true; no field is checked.
     */
    public boolean validFields()
    {
        return true;
    }

    /**
     * When data holds a list, mViewAreaList becomes that list itself, not a copy, so later Add
     * and Delete change that list in place; otherwise it starts as a new empty list.
     */
    public void loadProcessFlowObjectProperties()
    {
        // The connection is returned in finally on every path; when isDBDown reports true, loading
        // stops and the list stays empty.
        Connection conn = null;
        try
        {
            conn = getDefaultConnection(CLASS_ID, true);

            if (isDBDown())
                return;

            Vector v = new Vector();
            if (data.get(VIEW_AREAS) != null)
            {
              mViewAreaList = (ArrayList) data.get(VIEW_AREAS);
              // The snapshot is taken before any edit so Cancel can restore the loaded list.
              origMViewAreaList = (ArrayList) mViewAreaList.clone();
            }
            else
            {
              mViewAreaList = new ArrayList();
              origMViewAreaList = new ArrayList();
            }

            // Shows each name and seeds nameMapHm with the name mapping to itself.
            for (int i = 0; i < mViewAreaList.size(); i++)
            {
              HashMap valuesHm = (HashMap) mViewAreaList.get(i);
              String newName = valuesHm.get(DISPLAY_REGION_NAME).toString();
              v.addElement(newName);
              nameMapHm.put(newName, newName);
            }

            lstViewAreas.setListData(v);
        } catch (Exception ex)
        {
            // Load errors are logged at debug level only; an error before setListData leaves the
            // JList empty.
            Logger.debug(CLASS_ID, "exception: " + ex, ex);
        } finally
        {
            returnConnection(conn);
        }
    }

    /**
     * The focus, key and mouse callbacks here are all empty, so the focus and mouse registrations
     * in initialize trigger no action.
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
}
