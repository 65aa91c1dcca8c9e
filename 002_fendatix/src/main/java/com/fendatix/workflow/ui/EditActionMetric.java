/*
 * Shows a window for editing one workflow action's name, comments and linked infolet (metric). It
 * opens either as a standalone frame or as a dialog over a parent, reads its starting values from
 * a shared HashMap and writes the results back into it. Each constructor builds the panel through
 * putLayout, which also captures the enterprise and user ids from the inherited database helpers,
 * and then sizes and shows the window. Clicks reach actionPerformed: search opens RuleWizard1 to
 * fill the infolet field, the parameter button opens ParameterManager when getMetricId reports
 * parameters, and submit runs the field checks and validateActionMetric before storing values and
 * signalling firePropertyChangeDataValid(true). Cancel and closing the window signal false
 * instead, and both database methods borrow a connection with getDefaultConnection and hand it
 * back with returnConnection in finally.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class EditActionMetric extends WorkFlowDBAccess implements ActionListener {

   /**
    * Used as the tag for every Logger call and passed to getDefaultConnection.
    */
   private final String CLASS_ID = "EditActionMetric";

   /**
    * Read by the constructors after pack, so the window ends at 442 by 360 rather than at its
    * packed size.
    */
   int FrameSizeX = 442;
   int FrameSizeY = 360;

   // GUI componet for search metrics
   JLabel lblError = new JLabel("");
   JLabel lblSearch = new JLabel("Select Infolet*");
   JLabel lblComments = new JLabel("Comments*");
   JLabel lblActionName = new JLabel("Action Name*");

   /**
    * The document model is given 60, the same number as the column width.
    */
   JTextField txtActionName = new JTextField(new MaxLengthDocument(60), "", 60);
   JTextField txtSearch = new JTextField(new MaxLengthDocument(100), "", 100);
   ImageIcon paraIcon, cancelIcon, submitIcon, submitFocusIcon, cancelFocusIcon, searchIcon;
   /**
    * btnSubmit and btnCancel are replaced in putLayout by AllowedCustomJButton instances, and
    * listeners are attached only to those replacements.
    */
   JButton btnPara = new JButton(""), btnCancel = new JButton(""),
         btnSubmit = new JButton(""), btnSearch = new NoFocusJButton("");
   JTextArea txtComments = new JTextArea("", 2, 8);

   //the basis structure that contains all the info
   HashMap hm;
   /**
    * Filled in putLayout and concatenated directly into the metric lookup query in getMetricId.
    */
   String enterprise_id;
   String user_id;

   /**
    * The frame variant, which closes by disposing itself rather than exiting the program.
    */
   EditActionMetric(HashMap hm) {

      this.hm = hm;
      f = new JFrame();
      f.setIconImage((new ImageIcon(getImagePath() + "logo_32x32.gif").getImage()));
      f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      // w must be assigned before putLayout, because putLayout registers its window listener on w.
      w = f;
      f.getContentPane().add(putLayout());
      // Built after putLayout so that txtActionName already holds ACTION_NAME from the map.
      f.setTitle("ProcessFlow Designer - Edit Action Details - Infolet - " + txtActionName.getText());

      if (hm.get("ACTION_ID") != null)
         f.setTitle(f.getTitle() + " (" + hm.get("ACTION_ID").toString() + ")");
      f.pack();
      // setSize after pack replaces the packed size with the FrameSizeX by FrameSizeY values.
      f.setSize(FrameSizeX, FrameSizeY);
      f.setLocation(200, 200);
      f.setVisible(true);

   }

   /**
    * The dialog variant; with modal true, the Swing setVisible call at the end blocks until the
    * dialog is closed.
    */
   EditActionMetric(JFrame parent, HashMap hm, boolean modal) {
      this.hm = hm;
      d = new JDialog(parent, modal);
      d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(putLayout());
      d.setTitle("ProcessFlow Designer - Edit Action Details - Infolet - " + txtActionName.getText());
      if (hm.get("ACTION_ID") != null)
         d.setTitle(d.getTitle() + " (" + hm.get("ACTION_ID").toString() + ")");
      d.pack();
      d.setSize(FrameSizeX, FrameSizeY);
      d.setLocation(200, 200);
      d.setVisible(true);
   }

   /**
    * Lays out seven grid rows: name label, name field, comments label, comments area, infolet
    * label, then the infolet field with the search and parameter buttons in columns 0 to 2, and
    * finally the submit and cancel panel, prefilling fields from the map.
    */
   JPanel putLayout() {
      String imagePath = getImagePath();
      enterprise_id = "" + getEnterpriseId();
      user_id = "" + getUserId();

      // load the button icons
      paraIcon = new ImageIcon(imagePath + "button_edit_parameters.gif");
      submitIcon = new ImageIcon(imagePath + "button_submit.gif");
      submitFocusIcon = new ImageIcon(imagePath + "button_submit_focus.gif");
      cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
      cancelFocusIcon = new ImageIcon(imagePath + "button_cancel_focus.gif");
      ImageIcon submitFocusPressedIcon = new ImageIcon(imagePath + "button_submit_focus_pressed.gif");
      ImageIcon cancelFocusPressedIcon = new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");

      btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitFocusPressedIcon);
      btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelFocusPressedIcon);
      searchIcon = new ImageIcon(imagePath + "button_more.gif");

      lblSearch.setFont(Constant.labelFont);
      lblComments.setFont(Constant.labelFont);
      lblActionName.setFont(Constant.labelFont);

      lblSearch.setForeground(Constant.labelColor);
      lblComments.setForeground(Constant.labelColor);
      lblActionName.setForeground(Constant.labelColor);

      // Closing the window reports invalid data just as Cancel does, and iconifying rebuilds the
      // title from the current name text.
      w.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            firePropertyChangeDataValid(false);
         }

         public void windowIconified(WindowEvent e) {
            // A non-null f means the frame constructor ran; otherwise the dialog d is the window.
            if (f != null)
               f.setTitle("ProcessFlow Designer - Edit Action Details - Infolet - " + txtActionName.getText());
            else
               d.setTitle("ProcessFlow Designer - Edit Action Details - Infolet - " + txtActionName.getText());
         }
      });

      // Row counter, advanced after each row is added, because the single constraints object c is
      // reused for every component.
      int i = 0;
      JPanel jpanel = new JPanel();
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      jpanel.setLayout(gridbag);
      // label of the action name
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = i;
      gridbag.setConstraints(lblActionName, c);
      jpanel.add(lblActionName);
      i++;

      // text field for action name
      if (hm.get("ACTION_NAME") != null)
         txtActionName.setText((String) hm.get("ACTION_NAME"));
      c.insets = new Insets(0, 0, 0, 0);
      c.gridx = 0;
      c.gridy = i;
      // Spanning 3 columns matches the three cells used by the infolet row below.
      c.gridwidth = 3;
      gridbag.setConstraints(txtActionName, c);
      jpanel.add(txtActionName);
      i++;

      // add label for comment
      c.insets = new Insets(15, 0, 0, 0);
      c.gridx = 0;
      c.gridy = i;
      gridbag.setConstraints(lblComments, c);
      jpanel.add(lblComments);
      i++;
      if (hm.get("COMMENTS") != null)
         txtComments.setText((String) hm.get("COMMENTS"));
      c.insets = new Insets(0, 0, 0, 0);
      // needLessPad picks half the internal padding: 140 by 55 instead of 280 by 110.
      if (UtilsWF.needLessPad()) {
         c.ipadx = 140;
         c.ipady = 55;
      }
      else {
         c.ipadx = 280;
         c.ipady = 110;
      }
      c.gridx = 0;
      c.gridy = i;
      c.gridwidth = 3;
      txtComments.setLineWrap(true);
      JScrollPane comments = new JScrollPane(txtComments);

      gridbag.setConstraints(comments, c);
      jpanel.add(comments);
      i++;

      // add label of select infolet
      c.insets = new Insets(15, 0, 0, 0);
      c.gridx = 0;
      // ipadx and ipady are reset because c still carries the comments area's padding.
      c.ipady = 0;
      c.ipadx = 0;
      c.gridy = i;
      gridbag.setConstraints(lblSearch, c);
      jpanel.add(lblSearch);
      i++;
      if (hm.get("METRIC_NAME") != null)
         txtSearch.setText((String) hm.get("METRIC_NAME"));
      // Read-only: the text is filled by RuleWizard1, which receives this field, and the
      // background is kept white.
      txtSearch.setEditable(false);
      txtSearch.setBackground(new Color(255, 255, 255));
      c.insets = new Insets(0, 0, 0, 0);
      c.gridx = 0;
      c.gridy = i;
      if (UtilsWF.needLessPad()) c.ipadx = 135;
      else c.ipadx = 270;
      // Width 1 leaves columns 1 and 2 free for the two buttons.
      c.gridwidth = 1;
      gridbag.setConstraints(txtSearch, c);
      jpanel.add(txtSearch);
      // add search button

      c.insets = new Insets(0, 0, 0, 10);
      // NONE stops the icon buttons from stretching to the cell width.
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      btnSearch.setIcon(searchIcon);
      btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      c.gridx = 1;
      c.gridwidth = 1;
      c.ipadx = 1;
      c.gridy = i;
      gridbag.setConstraints(btnSearch, c);
      jpanel.add(btnSearch);
      btnSearch.addActionListener(this);
      // add parameter button
      c.insets = new Insets(0, 1, 0, 0);
      c.anchor = GridBagConstraints.WEST;
      btnPara.setIcon(paraIcon);
      btnPara.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      c.gridx = 2;
      c.gridwidth = 1;
      c.ipadx = 0;
      c.gridy = i;
      gridbag.setConstraints(btnPara, c);
      jpanel.add(btnPara);
      btnPara.addActionListener(this);

      i++;

      // The buttons get their own grid panel, with a 15-pixel left inset separating Cancel from
      // Submit.
      JPanel submitPnl = new JPanel();
      GridBagLayout gridBag3 = new GridBagLayout();
      GridBagConstraints c3 = new GridBagConstraints();
      submitPnl.setLayout(gridBag3);

      c3.gridx = 0;
      c3.gridy = 0;
      btnSubmit.setIcon(submitIcon);
      btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      gridBag3.setConstraints(btnSubmit, c3);
      submitPnl.add(btnSubmit);
      btnSubmit.addActionListener(this);

      c3.gridx = 1;
      c3.gridy = 0;
      c3.insets = new Insets(0, 15, 0, 0);
      btnCancel.setIcon(cancelIcon);
      btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
      gridBag3.setConstraints(btnCancel, c3);
      submitPnl.add(btnCancel);
      btnCancel.addActionListener(this);

      // fill is still NONE from the search button, so EAST anchoring pushes the button panel to
      // the right across all 3 columns.
      c.insets = new Insets(15, 0, 0, 0);
      c.anchor = GridBagConstraints.EAST;
      c.gridx = 0;
      c.gridy = i;
      c.gridwidth = 3;
      gridbag.setConstraints(submitPnl, c);
      jpanel.add(submitPnl);

      return jpanel;
   }

   /**
    * Dispatches on the source button; each branch that does work wraps it in wait and arrow
    * cursors.
    */
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == btnPara) {
         // Uses the METRIC_NAME stored in the map, not the text field, and does nothing when the
         // map has none.
         if (hm.get("METRIC_NAME") != null) {
            setCursorWait();
            // result[0] is the metric id and result[1] is "Y" when the metric has qualifying
            // parameter rows.
            String result[] = getMetricId((String) hm.get("METRIC_NAME"), enterprise_id);
            String resp = (String) hm.get("ACTION_ID");
            // For example, {"42","Y"} opens ParameterManager for id "42", while {"42",""} or
            // {null,null} shows parameter_not_needed.
            if (result[1] != null && (result[1].equalsIgnoreCase("Y"))) {
               JDialog PMdialog = new JDialog();
               new ParameterManager(PMdialog, hm, result[0], resp, "action", true, true);
            }
            else
               JOptionPane.showMessageDialog(d, getErrorMessage("parameter_not_needed"), "Error", JOptionPane.ERROR_MESSAGE);
            setCursorArrow();
         }
      }
      else if (e.getSource() == btnCancel) {
         firePropertyChangeDataValid(false);
      }
      else if (e.getSource() == btnSearch) {
         setCursorWait();
         // RuleWizard1 is given whichever owner window exists.
         if (f != null)
            new RuleWizard1(f, hm, txtSearch, "Action_Metric", false, 0);
         else
            new RuleWizard1(d, hm, txtSearch, "Action_Metric", false, 0);
         setCursorArrow();
      }

      else if (e.getSource() == btnSubmit) {
         setCursorWait();
         // Checks run in order (name, infolet, empty comments, comments over 1000 characters), and
         // the first failure shows its message and stops; the 1000 limit counts untrimmed text, so
         // 1001 characters including spaces fail.
         if (txtActionName == null || txtActionName.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(w, getErrorMessage("action_name_empty"), "Error", JOptionPane.ERROR_MESSAGE);
         }
         else if (txtSearch.getText() == null || txtSearch.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(w, getErrorMessage("infolet_field_empty"), "Error", JOptionPane.ERROR_MESSAGE);
         }
         else if (txtComments == null || txtComments.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(w, getErrorMessage("comments_empty"), "Error", JOptionPane.ERROR_MESSAGE);
         }
         else if (txtComments.getText() != null && txtComments.getText().length() > 1000) {
            JOptionPane.showMessageDialog(w, getErrorMessage("comment_over_limit"), "Error", JOptionPane.ERROR_MESSAGE);
         }
         else if (validateActionMetric()) {
            if (hm.get("ACTION_PARAMETERS") != null) {
               Logger.debug(CLASS_ID, " final stage...... still have parameter...", null);
            }
            else {
               Logger.debug(CLASS_ID, " final stage......  no para....", null);
            }
            // The map is changed only after every check and validateActionMetric pass;
            // ACTION_COMMON_PARAMETERS is kept as a key with a null value.
            hm.put("COMMENTS", txtComments.getText());
            hm.put("METRIC_NAME", txtSearch.getText());
            hm.put("ACTION_NAME", txtActionName.getText());
            hm.put("ACTION_RUN_TYPE", "1");
            hm.put("ACTION_COMMON_PARAMETERS", null);
            firePropertyChangeDataValid(true);
         }
         // Runs after whichever branch of the check chain was taken, so the cursor is restored on
         // failure too.
         setCursorArrow();
      }
   }

   /**
    * Only the constructors read these fields, so values set after construction do not resize the
    * open window.
    */
   void setFramesize(int x, int y) {
      FrameSizeX = x;
      FrameSizeY = y;
   }

   JButton getSubmitButton() {
      return btnSubmit;
   }

   JButton getCancelButton() {
      return btnCancel;
   }


   /**
    * Returns the same map the window was built with, which holds the edits once submit succeeds.
    */
   HashMap getProperties() {
      return hm;
   }

   /**
    * Returns true when the metric has no qualifying parameter rows (dropping ACTION_PARAMETERS
    * from the map) or when each stored parameter name is among them. It returns false for an
    * unknown metric, for parameters expected but none stored, for a name mismatch, or on an
    * exception.
    */
   boolean validateActionMetric() {

      Connection conn = null;
      Statement st = null;
      ResultSet rs = null;
      String query = null;
      String msg = "";
      String metricName = txtSearch.getText();
      boolean status = true;
      try {
         if ((ArrayList) hm.get("ACTION_PARAMETERS") == null) {
            Logger.debug(CLASS_ID, " no para .............", null);
         }
         // If this throws a SQLException, conn stays null, which the catch uses to choose the
         // db_down warning.
         conn = getDefaultConnection(CLASS_ID, false);
         // getMetricId opens its own connection and looks the metric up by the map's METRIC_NAME.
         String mId[] = getMetricId((String) hm.get("METRIC_NAME"), enterprise_id);
         // No id means no metric matched that name for this enterprise.
         if (mId == null || mId[0] == null) {
            JOptionPane.showMessageDialog(w, getErrorMessage("invalid_metric"), "Error", JOptionPane.ERROR_MESSAGE);
            status = false;

            // Returning inside try still runs finally, so the connection is returned.
            return status;
         }
         //find if para from current metrics == previous edited saved parameters
         String command = " and find metric_name=" + metricName + " and metric_id=" + mId[0];
         Logger.debug(CLASS_ID, command, null);

         //--- get all parameter for this metric
         query = "SELECT p.METRIC_ID, p.PARAMETER_NAME, p.PARAMETER_TYPE "
               + " FROM SI_PARAMETERS p, SI_METRICS m "
               + " WHERE p.METRIC_ID = "
               + mId[0]
               + " AND p.METRIC_ID = m.METRIC_ID "
               + " AND m.metric_run_mode =1 "
               + " AND NVL(p.incremental_key,'N') <> 'Y' "
               + " AND PARAMETER_MODE != 2";
         // Applies the same filters as the second query in getMetricId, so both methods agree on
         // whether the metric has parameters.
         st = conn.createStatement();
         rs = st.executeQuery(query);
         Logger.debug(CLASS_ID, "validateActionMetric():  query1=" + query, null);

         //put metric parameters in this vector
         Vector par = new Vector();

         // The first row is read by this test; the loop collects the rest, and an empty result
         // goes to the else branch.
         if (rs.next()) {
            Logger.debug(CLASS_ID, "first parameter name=" + rs.getString("PARAMETER_NAME"), null);
            par.add(rs.getString("PARAMETER_NAME"));
            while (rs.next())
               par.add(rs.getString("PARAMETER_NAME"));

            //for each of the parameters ui set
            ArrayList paramList = (ArrayList) hm.get("ACTION_PARAMETERS");
            // The database lists parameters, but the action stores none.
            if (paramList == null) {
               JOptionPane.showMessageDialog(w, getErrorMessage("db_inconsis"), "Error", JOptionPane.ERROR_MESSAGE);
               status = false;
               return status;
            }
            // The check runs one way: with database names {A,B}, a stored list {A} passes and
            // {A,C} fails at C.
            for (int i = 0; i < paramList.size(); i++) {

               String paramName = (String) ( (HashMap) paramList.get(i)).get("PARAMETER_NAME");
               Logger.debug(CLASS_ID, "PARAMETER in i=" + i + "  value=" + paramName, null);
               Logger.debug(CLASS_ID, "x mode=" + (String) ( (HashMap) paramList.get(i)).get("x_mode"), null);

               Logger.debug(CLASS_ID, "COLUMN_SEQ=" + (String) ( (HashMap) paramList.get(i)).get("COLUMN_SEQ"), null);
               Logger.debug(CLASS_ID,
                     "PARAMETER_SEQ=" + (String) ( (HashMap) paramList.get(i)).get("PARAMETER_SEQ"), null);
               Logger.debug(CLASS_ID,
                     "INPUT_METRIC_ID=" + (String) ( (HashMap) paramList.get(i)).get("INPUT_METRIC_ID"), null);
               Logger.debug(CLASS_ID,
                     "INPUT_METRIC_COL_SEQ=" + (String) ( (HashMap) paramList.get(i)).get("INPUT_METRIC_COL_SEQ"), null);

               //check if all memory para is from db
               if (!par.contains(paramName)) {
                  JOptionPane.showMessageDialog(w, getErrorMessage("db_inconsis"), "Error", JOptionPane.ERROR_MESSAGE);
                  status = false;
                  // Stops at the first mismatch so that only one message is shown.
                  break;
               }
            }
         }
         else {
            //metric hasn't parameters, remove from hashmap
            hm.remove("ACTION_PARAMETERS");
            Logger.debug(CLASS_ID, "ParameterManager.C_ACTION_PARAMETERS has been removed in HashMap", null);
         }
      }
      catch (SQLException sqle) {
         // A null conn means the connection itself could not be obtained.
         if (conn == null) {
            JOptionPane.showMessageDialog(w, getErrorMessage("db_down"), "WARNING", JOptionPane.WARNING_MESSAGE);
         }
         else {
            JOptionPane.showMessageDialog(w, sqle.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
         status = false;
      }
      catch (Exception exc) {
         JOptionPane.showMessageDialog(w, exc.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         status = false;
      }
      finally {
         // Closes the result set before its statement; the inner finally returns the connection
         // even if closing throws.
         try {
            if (rs != null)
               rs.close();
            if (st != null)
               st.close();
         }
         catch (Exception e) {
            JOptionPane.showMessageDialog(w, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
         finally {
            returnConnection(conn);
         }
      }
      return status;
   }

   /**
    * Returns {id, "Y"} when the name matches a metric with qualifying parameters, {id, ""} when it
    * has none, and {null, null} when no metric matches. On an exception it shows the message and
    * returns whatever was filled so far.
    */
   String[] getMetricId(String mName, String eId) {
      Connection conn = null;
      Statement st = null;
      ResultSet rs = null;
      Statement st2 = null;
      ResultSet rs2 = null;
      String query = null;

      String result[] = new String[2];

      try {
         conn = getDefaultConnection(CLASS_ID, false);
         query =
               " select metric_id"
                     + " from si_metrics"
                     + " where metric_name=?"
                     + " and enterprise_id="
                     + eId;
         PreparedStatement ps = conn.prepareStatement(query);
         st = ps;
         ps.setString(1, mName);
         rs = ps.executeQuery();
         if (rs.next()) {
            // getInt's value is turned into a decimal string, e.g. 42 becomes "42".
            result[0] = "" + rs.getInt("metric_id"); //metric id
         }
         // The parameter query runs only when an id was found, so result[1] stays null otherwise.
         if (result[0] != null && result[0].length() > 0) {
            query = " select p.metric_Id"
                  + " from si_parameters p, si_metrics m"
                  + " where p.metric_id=" + result[0]
                  + " AND p.METRIC_ID = m.METRIC_ID "
                  + " AND m.metric_run_mode =1 ";
            query += " and parameter_mode != 2 ";
            query += " and NVL(p.incremental_key,'N') <> 'Y'";
            st2 = conn.createStatement();
            rs2 = st2.executeQuery(query);
            if (rs2.next()) {
               result[1] = "Y";
            }
            else {
               result[1] = "";
            }
         }
      }
      catch (Exception e) {
         JOptionPane.showMessageDialog(w, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      }
      finally {
         try {
            if (st != null || rs != null) {
               try {
                  st.close();
                  rs.close();
               }
               catch (Exception e1) {
               }
            }
            if (st2 != null || rs2 != null) {
               try {
                  st2.close();
                  rs2.close();
               }
               catch (Exception e1) {
               }
            }
         }
         catch (Exception e) {
            JOptionPane.showMessageDialog(w, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
         }
         finally {
            // Runs whether or not the queries or the closing steps failed.
            returnConnection(conn);
         }
      }
      return result;
   }
}
