/*
 * Shows a modal Swing dialog for picking one item, an infolet or a task, from a list loaded by SQL
 * and narrowed by a typed search, then hands the pick back to the caller. Each constructor stores
 * its targets and mode flags first, then builds the panel through rw1FrameLayout, whose
 * MetricListModel runs the load query and fills both the list and the name-to-id map pr. Buttons,
 * Enter keys and double clicks all lead into actionPerformed. Depending on actionName,
 * isFormContinue and isparaMetric, it writes the choice into a text component, a table cell or the
 * shared hm map, may open RuleWizard2 or ParameterManager, and disposes the dialog.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractListModel;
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Relies on the base class for connections, the image path, the enterprise and user ids and error
 * texts, and acts as the action and key listener for its own controls.
 */
public class RuleWizard1 extends WorkFlowDBAccess implements ActionListener,KeyListener
{
    /**
     * Tag passed to Logger.debug and to getDefaultConnection in getParameterFlag; the list model
     * passes the same literal itself.
     */
    private final String CLASS_ID = "RuleWizard1";

    /**
     * Final dialog size in pixels; every constructor applies it after pack, so it replaces the
     * packed size.
     */
    int FrameSizeX = 432;
    int FrameSizeY = 360;


    /**
     * Text forms of the base class ids, set in rw1FrameLayout and appended unquoted into every
     * query this class builds.
     */
    String enterprise_id;
    String user_id;
    JLabel lblError = new JLabel("");
    JLabel lblSearch;
    JLabel lblAvailable;

    JTextField txtSearch = new JTextField("");
    ImageIcon goIcon;
    JButton   btnGo = new JButton("");

    ImageIcon nextIcon;
    JButton   btnNext;
    ImageIcon submitIcon;
    JButton   btnSubmit;
    ImageIcon cancelIcon;
    JButton   btnCancel;


    JList lstMetric;
    /**
     * Receives the chosen name on Submit or Next; set only by the constructors that take a
     * JTextComponent.
     */
    JTextComponent returnComponent;



    MetricListModel mlModel;
    /**
     * isFormContinue decides whether the dialog shows Next, which opens RuleWizard2, or Submit,
     * which closes with the pick; actionName decides labels, title, queries and which submit
     * branch runs.
     */
    boolean isFormContinue;
    String actionName;

    /**
     * Shared by getParameterFlag and the model's createCache; each of them borrows a connection
     * into this field and returns it in its finally block.
     */
    Connection  conn;
    /**
     * Used as a plain map from infolet name to an ArrayList whose index 0 is the metric id string
     * and whose index 1, once getParameterFlag has run, is Y or N.
     */
    Properties pr = new Properties();
    /**
     * Shared with the caller when a constructor passes one in; actionPerformed reads ACTION_ID and
     * writes or removes METRIC_ID, METRIC_NAME and the parameter keys, so the caller sees those
     * changes.
     */
    HashMap hm = new HashMap();

    /**
     * Table with its row and column counts, passed on to RuleWizard2 only in the isparaMetric 2,
     * Action_Metric_S path.
     */
    JTable table;
    int trows=0,tcols=0;

    JButton btnDetails = new JButton("");
    ImageIcon detailsIcon;
    ImageIcon detailsFocusIcon;
    ImageIcon detailsFocusPressIcon;

    /**
     * Modes 0, 1 and 2 let rw1FrameLayout build a load query; in the Next path each of these picks
     * a different RuleWizard2 constructor.
     */
    int isparaMetric = 0;

    /**
     * When true, Submit writes the pick into targetTable at targetRow, targetCol instead of into a
     * text component.
     */
    boolean targetIsCell = false;
    JTable targetTable;
    int targetRow = 0;
    int targetCol = 0;

    /**
     * Name left out of the list, so the parent infolet cannot be picked again here; empty by
     * default.
     */
    String parentInfoName = "";

  /** Creates RuleWizard1.*/
    RuleWizard1(JFrame f,JTextComponent jTextComponent,String actionName,boolean isFormContinue)
    {
      // Fields are assigned before rw1FrameLayout because it reads them; the dialog is modal, so
      // setVisible(true) blocks and the constructor returns only after the dialog is disposed.
      this.returnComponent = jTextComponent;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      // The modal dialog is kept in both d and w; closing the window disposes it, and
      // actionPerformed disposes it through w.
      d = new JDialog(f,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      // Title by actionName, ignoring case: task gives Available Tasks, metric gives Create
      // Expression Step 1, and any other value gives Select Infolet.
      if(this.actionName.equalsIgnoreCase("task"))
        d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }

    RuleWizard1(JFrame f,JTable targetTable,int target_row,int target_col,boolean targetIsCell,String actionName,boolean isFormContinue)
    {
        // Table cell variant: on Submit with targetIsCell true, the pick goes into targetTable at
        // target_row, target_col; returnComponent stays null here.
        this.targetTable = targetTable;
        this.targetRow = target_row;
        this.targetCol = target_col;
        this.targetIsCell  = targetIsCell;
        this.isFormContinue = isFormContinue;
        this.actionName = actionName;
        d = new JDialog(f,true);
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        w = d;
        d.getContentPane().add(rw1FrameLayout());
        if(this.actionName.equalsIgnoreCase("task"))
          d.setTitle("ProcessFlow Designer -  Available Tasks ");
        else if(this.actionName.equalsIgnoreCase("metric"))
          d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
        else
          d.setTitle("ProcessFlow Designer -  Select Infolet");
        d.pack();
        d.setSize(FrameSizeX,FrameSizeY);
        d.setVisible(true);
    }

    RuleWizard1(JFrame f,HashMap hm,String actionName,boolean isFormContinue,int isparaMetric)
    {
      // Variant with no return component; results can travel only through hm.
      this.hm = hm;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      this.isparaMetric = isparaMetric;
      d = new JDialog(f,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      if(this.actionName.equalsIgnoreCase("task"))
	d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }
    RuleWizard1(JFrame f,HashMap hm,JTextComponent jTextComponent,String actionName,boolean isFormContinue,int isparaMetric)
    {
      // Takes both hm and a return component; the wire Next path and the Action_Metric branch use
      // both.
      this.hm = hm;
      this.returnComponent = jTextComponent;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      this.isparaMetric = isparaMetric;
      d = new JDialog(f,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      if(this.actionName.equalsIgnoreCase("task"))
	d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }
    RuleWizard1(JFrame f,HashMap hm,JTable table,String actionName,boolean isFormContinue,int isparaMetric,int trows,int tcols)
    {
	// Builds and shows a separate RuleWizard1 with an empty parentInfoName; that instance owns the
	// dialog and its handlers.
	new RuleWizard1(f, hm, table, actionName, isFormContinue, isparaMetric, trows, tcols, "");
    }
    RuleWizard1(JFrame f,HashMap hm,JTable table,String actionName,boolean isFormContinue,int isparaMetric,int trows,int tcols, String parentInfoName)
    {
      // parentInfoName is read when rw1FrameLayout creates the list model, so it has to be set
      // before the layout is built.
      this.hm = hm;
      this.table = table;
      this.trows = trows;
      this.tcols  = tcols;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      this.isparaMetric = isparaMetric;
      this.parentInfoName = parentInfoName;
      d = new JDialog(f,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      if(this.actionName.equalsIgnoreCase("task"))
        d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }
  /** Creates RuleWizard1 from a JDialog parent.
   */
    RuleWizard1(JDialog jl,JTextComponent jTextComponent,String actionName,boolean isFormContinue)
    {
      // Same steps as the JFrame variants, but the modal dialog gets a JDialog as its owner.
      this.returnComponent = jTextComponent;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      d = new JDialog(jl,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      if(this.actionName.equalsIgnoreCase("task"))
        d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }
  /** Creates RuleWizard1 from a JDialog parent. */
    RuleWizard1(JDialog f,HashMap hm,String actionName,boolean isFormContinue,int isparaMetric)
    {
      this.hm = hm;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      this.isparaMetric = isparaMetric;
      d = new JDialog(f,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      if(this.actionName.equalsIgnoreCase("task"))
        d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }
    /** Creates RuleWizard1 from a JDialog parent. */
    RuleWizard1(JDialog dialog,HashMap hm,JTextComponent returnComponent,String actionName,boolean isFormContinue,int isparaMetric)
    {
      this.hm = hm;
      this.returnComponent = returnComponent;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      this.isparaMetric = isparaMetric;
      d = new JDialog(dialog,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      if(this.actionName.equalsIgnoreCase("task"))
        d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }
    /** Creates RuleWizard1 from a JDialog parent. */
    RuleWizard1(JDialog dialog,HashMap hm,JTable table,String actionName,boolean isFormContinue,int isparaMetric,int trows,int tcols)
    {
	// Like its JFrame counterpart, this builds and shows a separate instance with an empty
	// parentInfoName.
	new RuleWizard1(dialog, hm, table, actionName, isFormContinue, isparaMetric, trows, tcols, "");
    }
    RuleWizard1(JDialog dialog,HashMap hm,JTable table,String actionName,boolean isFormContinue,int isparaMetric,int trows,int tcols, String parentInfoName)
    {
      // Table variant with a JDialog owner; as above, parentInfoName must be set before
      // rw1FrameLayout runs.
      this.hm = hm;
      this.table = table;
      this.trows = trows;
      this.tcols  = tcols;
      this.isFormContinue = isFormContinue;
      this.actionName = actionName;
      this.isparaMetric = isparaMetric;
      this.parentInfoName = parentInfoName;
      d = new JDialog(dialog,true);
      d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      w = d;
      d.getContentPane().add(rw1FrameLayout());
      if(this.actionName.equalsIgnoreCase("task"))
        d.setTitle("ProcessFlow Designer -  Available Tasks ");
      else if(this.actionName.equalsIgnoreCase("metric"))
        d.setTitle("ProcessFlow Designer -  Create Expression Step 1 ");
      else
        d.setTitle("ProcessFlow Designer -  Select Infolet");
      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
    }
  /** Builds the content panel of the dialog. */
    JPanel rw1FrameLayout()
    {
      // Appending to an empty buffer turns whatever getEnterpriseId and getUserId return into
      // text, which then goes unquoted into the SQL below.
      enterprise_id = new StringBuffer().append("").append(getEnterpriseId()).toString();
      user_id = new StringBuffer().append("").append(getUserId()).toString();
      String path = getImagePath();
      // Each button has three images from the base image path, normal, focus and focus-pressed,
      // which AllowedCustomJButton receives further down.
      goIcon = new ImageIcon(new StringBuffer().append(path).append("button_go.gif").toString());
      nextIcon = new ImageIcon(new StringBuffer().append(path).append("button_next.gif").toString());
      cancelIcon = new ImageIcon(new StringBuffer().append(path).append("button_cancel.gif").toString());
      submitIcon = new ImageIcon(new StringBuffer().append(path).append("button_submit.gif").toString());
      detailsIcon = new ImageIcon(new StringBuffer().append(path).append("button_details.gif").toString());
      ImageIcon nextFocus = new ImageIcon(new StringBuffer().append(path).append("button_next_focus.gif").toString());
      ImageIcon cancelFocus = new ImageIcon(new StringBuffer().append(path).append("button_cancel_focus.gif").toString());
      ImageIcon submitFocus = new ImageIcon(new StringBuffer().append(path).append("button_submit_focus.gif").toString());
      detailsFocusIcon = new ImageIcon(new StringBuffer().append(path).append("button_details_focus.gif").toString());
      ImageIcon nextFocusPress = new ImageIcon(new StringBuffer().append(path).append("button_next_focus_pressed.gif").toString());
      ImageIcon cancelFocusPress = new ImageIcon(new StringBuffer().append(path).append("button_cancel_focus_pressed.gif").toString());
      ImageIcon submitFocusPress = new ImageIcon(new StringBuffer().append(path).append("button_submit_focus_pressed.gif").toString());
      detailsFocusPressIcon = new ImageIcon(new StringBuffer().append(path).append("button_details_focus_pressed.gif").toString());
      // Every action name other than task gets the same two Infolet labels, so only task changes
      // the wording.
      if(actionName.equalsIgnoreCase("Metric") ||actionName.equalsIgnoreCase("Action_Metric") ||actionName.equalsIgnoreCase("Action_Metric_S"))
      {
        lblSearch = new JLabel("Search for Infolet");
        lblAvailable = new JLabel("Select Infolet");

      }
      else if(actionName.equalsIgnoreCase("ASSOCIATE_INFOLET"))
      {
        lblSearch = new JLabel("Search for Infolet");
        lblAvailable = new JLabel("Select Infolet");

      }
      else if (actionName.equalsIgnoreCase("task"))
      {
        lblSearch = new JLabel("Search for Task");
        lblAvailable = new JLabel("Available Task");
      }
      else
      {
        lblSearch = new JLabel("Search for Infolet");
        lblAvailable = new JLabel("Select Infolet");
      }
      lblSearch.setFont(Constant.labelFont);
      lblAvailable.setFont(Constant.labelFont);
      lblSearch.setForeground(Constant.labelColor);
      lblAvailable.setForeground(Constant.labelColor);

      String sql = "";
      // With no braces, this test guards the whole else-if chain: a load query exists only for
      // modes 0, 1 and 2 and the listed action names, otherwise sql stays empty. Action_Metric and
      // the page actions also filter by user_id, and the page actions also select parameter_flag.
      if(isparaMetric ==0 ||isparaMetric ==1 || isparaMetric ==2)
      if(actionName.equalsIgnoreCase("Metric") || actionName.equalsIgnoreCase("wire") || actionName.equalsIgnoreCase("Action_Metric_S"))
        sql = new StringBuffer().append("select metric_name, metric_id from SI_EMS_INFOLETS_ALL_V where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).append(" order by metric_name").toString();
      else if(actionName.equalsIgnoreCase("Action_Metric"))
        sql = new StringBuffer().append("select metric_name, metric_id from si_ems_non_push_metrics_all_v where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).append(" and user_id=").append(user_id).append(" order by metric_name").toString();
      else if(actionName.equalsIgnoreCase("Action_Page") || actionName.equalsIgnoreCase("ASSOCIATE_INFOLET"))
        sql = new StringBuffer().append("select metric_name, metric_id, parameter_flag from si_ems_non_push_metrics_all_v where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).append(" and user_id=").append(user_id).append(" order by metric_name").toString();
      else if(actionName.length() == 0)
        sql = new StringBuffer().append("select metric_name, metric_id from SI_EMS_INFOLETS_ALL_V where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).append(" order by metric_name").toString();

      Logger.debug(CLASS_ID,new StringBuffer().append("load query: ").append(sql).toString(),null);
      // Grid rows: 0 search label, 1 search field and Go, 2 list label, 3 scrolled list, 4 button
      // panel; row counts them up.
      int row = 0;
      JPanel p = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      p.setLayout(gbl);
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridx  = 0;
      gbc.gridy =  row;
      gbc.gridwidth = 2;
      gbl.setConstraints(lblSearch,gbc);
      p.add(lblSearch);
      row++;

      // The same gbc serves every cell, so each cell resets the insets, padding and width it
      // needs; the WEST anchor set below stays in force for rows 2 and 3 until row 4 sets EAST.
      gbc.insets = new Insets(0,0,0,0);
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridx = 0;
      gbc.gridy = row;
      gbc.gridwidth = 1;
      // needLessPad halves the internal padding around the search field: 110 by 2 pixels instead
      // of 220 by 5.
      if(UtilsWF.needLessPad())
      {
            gbc.ipadx = 110;
            gbc.ipady = 2;
      }
      else
      {
            gbc.ipadx = 220;
            gbc.ipady = 5;
      }
      gbc.anchor = GridBagConstraints.WEST;
      gbl.setConstraints(txtSearch,gbc);
      p.add(txtSearch);
      // Enter in the search field runs the search through keyPressed.
      txtSearch.addKeyListener(this);
      gbc.insets = new Insets(0,15,0,0);
      btnGo.setIcon(goIcon);
      btnGo.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
      gbc.gridx = 1;
      gbc.gridy = row;
      // Padding is reset so the Go button keeps the size of its icon.
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbl.setConstraints(btnGo,gbc);
      p.add(btnGo);
      btnGo.addActionListener(this);
      row++;
      // list
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.insets = new Insets(15,0,0,0);
      gbc.gridx  = 0;
      gbc.gridy =  row;
      gbc.gridwidth = 2;
      gbl.setConstraints(lblAvailable,gbc);
      p.add(lblAvailable);
      row++;
      // The model runs the load query in its constructor, so the list is filled before the dialog
      // appears; each search later refills the same model.
      mlModel = new MetricListModel(this,sql, parentInfoName);
      lstMetric = new JList(mlModel);
      // Single interval mode allows a range; getSelectedValue then returns the first selected
      // entry, and every handler uses that one.
      lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

      gbc.insets = new Insets(0,0,0,0);
      gbc.gridx = 0;
      gbc.gridy = row;
      // The same halving applies to the list: 180 by 90 pixels of padding instead of 360 by 180.
      if(UtilsWF.needLessPad())
      {
            gbc.ipadx = 180;
            gbc.ipady = 90;
      }
      else
      {
            gbc.ipadx = 360;
            gbc.ipady = 180;
      }
      gbc.gridwidth = 2;
      JScrollPane pane = new JScrollPane(lstMetric);
      gbl.setConstraints(pane,gbc);
      p.add(pane);
      row++;

      // sub panel for buttons
      JPanel np = new JPanel();
      // The buttons get their own grid so they stay together at the right of row 4.
      GridBagLayout gbl1 = new GridBagLayout();
      GridBagConstraints gbc1 = new GridBagConstraints();
      np.setLayout(gbl1);

      gbc1.fill = GridBagConstraints.NONE;
      gbc1.insets = new Insets(0,0,0,0);
      gbc1.gridx = 0;
      gbc1.gridy = 0;
      gbc1.gridwidth = 1;
      // Replaces the button created at the field declaration, so the instance that actionPerformed
      // compares against is this one with the details images.
      btnDetails = new AllowedCustomJButton("",detailsFocusIcon, detailsIcon,detailsFocusPressIcon);
      btnDetails.setIcon(detailsIcon);
      btnDetails.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
      gbl1.setConstraints(btnDetails,gbc1);
      np.add(btnDetails);
      btnDetails.addActionListener(this);
      btnDetails.addKeyListener(this);

      gbc1.fill = GridBagConstraints.NONE;
      gbc1.insets = new Insets(0,15,0,0);

      gbc1.gridx = 1;
      gbc1.gridy = 0;
      gbc1.gridwidth = 1;
      // Only one of Next or Submit is created; the other field stays null, and the double click
      // handler and actionPerformed use that to tell the two modes apart.
      if(isFormContinue)
      {
         btnNext = new  AllowedCustomJButton("",nextFocus, nextIcon,nextFocusPress);
         btnNext.setIcon(nextIcon);
         btnNext.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
         gbl1.setConstraints(btnNext,gbc1);
         np.add(btnNext);
         btnNext.addActionListener(this);
         btnNext.addKeyListener(this);
      }
      else
      {
         btnSubmit = new  AllowedCustomJButton("",submitFocus,submitIcon,submitFocusPress);
         btnSubmit.setIcon(submitIcon);
         btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
         gbl1.setConstraints(btnSubmit,gbc1);
         np.add(btnSubmit);
         btnSubmit.addActionListener(this);
         btnSubmit.addKeyListener(this);
      }


      gbc1.fill = GridBagConstraints.NONE;
      gbc1.insets = new Insets(0,15,0,0);
      gbc1.gridx = 2;
      gbc1.gridy = 0;
      gbc1.gridwidth = 1;
      btnCancel = new  AllowedCustomJButton("",cancelFocus,cancelIcon,cancelFocusPress);
      btnCancel.setIcon(cancelIcon);
      btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
      gbl1.setConstraints(btnCancel,gbc1);
      np.add(btnCancel);
      btnCancel.addActionListener(this);
      btnCancel.addKeyListener(this);
      // sub panel for buttons done

      gbc.fill = GridBagConstraints.NONE;
      // EAST places the button panel at the right edge below the list.
      gbc.anchor = GridBagConstraints.EAST;
      gbc.gridx = 0;
      gbc.gridy = row;
      gbc.gridwidth = 2;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbc.insets= new Insets(15,0,0,0);
      gbl.setConstraints(np,gbc);
      p.add(np);

      // double click acts like submit or next
      lstMetric.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent e)
        {
          // A double click fires Submit if it exists, otherwise Next, so it passes the same checks
          // as a button press.
          if(e.getClickCount() ==2)
          {
            lstMetric.locationToIndex(e.getPoint());
            if(btnSubmit != null)
            {
              actionPerformed(new ActionEvent(btnSubmit,ActionEvent.ACTION_PERFORMED,btnSubmit.getActionCommand()));
            }
            else if(btnNext != null)
            {
              actionPerformed(new ActionEvent(btnNext,ActionEvent.ACTION_PERFORMED,btnNext.getActionCommand()));
            }
          }
        }
      });

    return p;
    }

    public void actionPerformed(ActionEvent eventObject)
    {
        // Runs before any branch: Next, Submit and Details with an empty list or no selection show
        // the choose_infolet error and stop; Go and Cancel pass through.
        if((eventObject.getSource() == btnNext || eventObject.getSource() == btnSubmit || eventObject.getSource() ==  btnDetails) && (lstMetric.getModel().getSize() <= 0  || lstMetric.getSelectedIndex() < 0) )
        {
          JOptionPane.showMessageDialog(w, getErrorMessage("choose_infolet"),"Error",JOptionPane.ERROR_MESSAGE);
          return;
        }
        // Rebuilds the query for a search from the same views as the load query; for the
        // Metric-like actions, modes other than 0, 1 and 2 read SI_METRICS_NO_PARMS_V instead.
        if(eventObject.getSource() == btnGo)
        {
          String sql = "";
          // Metric is matched with exact case here, unlike in the load query; wire and
          // Action_Metric_S ignore case.
          if(actionName.equals("Metric") || actionName.equalsIgnoreCase("wire") || actionName.equalsIgnoreCase("Action_Metric_S"))
          {
           if(isparaMetric == 0 || isparaMetric ==1 || isparaMetric == 2)
              sql = new StringBuffer().append("select metric_name, metric_id from SI_EMS_INFOLETS_ALL_V where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).toString();
            else
              sql = new StringBuffer().append("select metric_name, metric_id from SI_METRICS_NO_PARMS_V where enterprise_id=").append(enterprise_id).append(" and user_id=").append(user_id).toString();
          }
          else if(actionName.equalsIgnoreCase("Action_Metric"))
            sql = new StringBuffer().append("select metric_name, metric_id from si_ems_non_push_metrics_all_v where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).append(" and user_id=").append(user_id).toString();
          else if(actionName.equalsIgnoreCase("Action_Page") || actionName.equalsIgnoreCase("ASSOCIATE_INFOLET"))
            sql = new StringBuffer().append("select metric_name, metric_id from si_ems_non_push_metrics_all_v where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).append(" and user_id=").append(user_id).toString();
          else if(actionName.length() == 0)
            sql = new StringBuffer().append("select metric_name, metric_id from SI_EMS_INFOLETS_ALL_V where metric_ready_flag='Y' and enterprise_id=").append(enterprise_id).toString();
          // The typed text is a LIKE pattern compared case-insensitively, with single quotes
          // doubled; without % it matches only a whole name. Example: sal% adds and
          // upper(metric_name) like upper('sal%'), and a'b becomes 'a''b'.
          if(txtSearch.getText() != null && txtSearch.getText().length() > 0)
            sql = new StringBuffer().append(sql).append(" and upper(metric_name) like upper('").append(txtSearch.getText().replace("'", "''")).append("')").toString();
          // The order clause is appended last so the filter can go in before it.
          sql = new StringBuffer().append(sql).append(" order by metric_name").toString();
          Logger.debug(CLASS_ID,new StringBuffer().append("search query: ").append(sql).toString(),null);
          // Refilling the model fires change events, and clearing the selection stops an index
          // from pointing at a row of the old results.
          mlModel.createCache(sql, parentInfoName);
          lstMetric.clearSelection();
        }
        else if(eventObject.getSource() == btnCancel)
        {
            w.dispose();
        }
        else if(eventObject.getSource() == btnDetails)
        {
            // The guard at the top ensures a selection exists, so getSelectedValue returns an
            // entry here.
            String infoletName = lstMetric.getSelectedValue().toString();
            new InfoletDetails(d,infoletName);

        }
        else if(eventObject.getSource() == btnNext && !isFormContinue)
        {
            if(!lstMetric.isSelectionEmpty())
              returnComponent.setText((String)lstMetric.getSelectedValue());
            w.dispose();
        }
        else if(eventObject.getSource() == btnNext && isFormContinue)
        {
          // Opens the next wizard step, with the RuleWizard2 constructor chosen by isparaMetric
          // and actionName: 0 passes only the return component, 1 with wire adds hm, 2 with
          // Action_Metric_S passes hm with the table and its size, and anything else passes hm
          // alone.
          if(!lstMetric.isSelectionEmpty())
          {
            if(isparaMetric == 0)
            {
                // The owner passed to RuleWizard2 is f when f is not null, otherwise d.
                if(f != null)
                  new RuleWizard2(f,returnComponent,(String)lstMetric.getSelectedValue());
                else
                  new RuleWizard2(d,returnComponent,(String)lstMetric.getSelectedValue());
            }
            else if(isparaMetric == 1 && actionName.equalsIgnoreCase("wire"))
            {
                if(f != null)
                  new RuleWizard2(f,hm,returnComponent,(String)lstMetric.getSelectedValue(),isparaMetric);
                else
                  new RuleWizard2(d,hm,returnComponent,(String)lstMetric.getSelectedValue(),isparaMetric);
            }
            else if(isparaMetric == 2 && actionName.equalsIgnoreCase("Action_Metric_S"))
            {
                if(f != null)
                  new RuleWizard2(f,hm,table,trows,tcols,(String)lstMetric.getSelectedValue(),isparaMetric);
                else
                  new RuleWizard2(d,hm,table,trows,tcols,(String)lstMetric.getSelectedValue(),isparaMetric);
            }
            else
            {
                if(f != null)
                  new RuleWizard2(f,hm,(String)lstMetric.getSelectedValue(),isparaMetric);
                else
                  new RuleWizard2(d,hm,(String)lstMetric.getSelectedValue(),isparaMetric);
            }
            // This dialog is disposed only after the RuleWizard2 constructor returns.
            w.dispose();
          }
          else
          {
            // Metric shows the choose_infolet text, while the other actions show select_infolet.
            if(actionName.equalsIgnoreCase("Metric"))
              JOptionPane.showMessageDialog(w, getErrorMessage("choose_infolet"),"Error",JOptionPane.ERROR_MESSAGE);
            else
              JOptionPane.showMessageDialog(w, getErrorMessage("select_infolet"),"Error",JOptionPane.ERROR_MESSAGE);
          }
        }
        else if(eventObject.getSource() == btnSubmit &&  actionName.equalsIgnoreCase("Task"))
        {
            // For Task, Submit writes the chosen task name back into the text component and
            // closes; with no selection the dialog stays open.
            if(!lstMetric.isSelectionEmpty())
            {
              returnComponent.setText((String)lstMetric.getSelectedValue());
              w.dispose();
            }
            else
            {
              JOptionPane.showMessageDialog(w, getErrorMessage("select_infolet"),"Error",JOptionPane.ERROR_MESSAGE);
              return;
            }
        }
        else if(eventObject.getSource() == btnSubmit && (actionName.equalsIgnoreCase("Metric") || actionName.equalsIgnoreCase("Action_Page") || actionName.equalsIgnoreCase("ASSOCIATE_INFOLET")))
        {
            if(!lstMetric.isSelectionEmpty())
            {
                // Matches with exact case, so only ASSOCIATE_INFOLET in upper case runs the
                // parameter step; Metric and Action_Page only set the text.
                if(actionName.equals("ASSOCIATE_INFOLET"))
                {
                   String metricName =(String)lstMetric.getSelectedValue();
                   // pr has an entry for this name because createCache stores ids for
                   // ASSOCIATE_INFOLET rows; index 0 of the list is the metric id.
                   ArrayList alValues = (ArrayList) pr.get(metricName);


                   // Appends Y or N to alValues, which makes index 1 the parameter flag read
                   // below.
                   getParameterFlag((String)alValues.get(0), alValues);
                   Logger.debug(CLASS_ID,new StringBuffer().append("getParameterFlag returns: ").append(alValues.get(1)).toString(),null);

                   // Choosing a different infolet than the one already in the text field makes the
                   // stored parameters stale, so they are removed from hm.
                   if(!returnComponent.getText().equals(metricName))
                   {
                       hm.remove("ASSOCIATE_INFOLET_PARAMETERS");
                   }

                   if(alValues.get(1).equals("Y"))
                   {
                      String action_id = (String)hm.get("ACTION_ID");
                      // A missing, empty or zero ACTION_ID is passed to ParameterManager as an
                      // empty string.
                      if(action_id == null || action_id.equals("") || action_id.equals("0"))
                      {
                        action_id = "";
                      }
                      Logger.debug(CLASS_ID,new StringBuffer().append("action_id: ").append(action_id).toString(),null);

                      // ParameterManager gets the shared hm, the metric id, the action id and the
                      // name; whether f is null decides which constructor is used.
                      if(f != null)
                        new ParameterManager(hm,(String) alValues.get(0),action_id,"ASSOCIATE_INFOLET",true,metricName);
                      else
                        new ParameterManager(d,hm,(String) alValues.get(0),action_id,"ASSOCIATE_INFOLET",true,metricName);

                   }
                }

                // The comparison above needs the old text, so the new name is written only here,
                // at the end, before the dialog closes.
                returnComponent.setText((String)lstMetric.getSelectedValue());
                w.dispose();
            }
            else
            {
                JOptionPane.showMessageDialog(w, getErrorMessage("select_infolet"),"Error",JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else if(actionName.equalsIgnoreCase("Action_Metric"))
        {
            // Reached for Submit under Action_Metric, since Go, Cancel, Details and both Next
            // cases are taken by earlier branches.
            if(!lstMetric.isSelectionEmpty())
            {
                String metricName =(String)lstMetric.getSelectedValue();
                ArrayList alValues = (ArrayList) pr.get(metricName);
                // The chosen metric id and name go into hm before the flag lookup, whether or not
                // the metric has parameters.
                hm.put("METRIC_ID",(String) alValues.get(0) );
                hm.put("METRIC_NAME",metricName );
                getParameterFlag((String)alValues.get(0), alValues);

                if(alValues.get(1).equals("Y"))
                {
                  // Old ACTION_PARAMETERS are dropped only when the infolet has changed and the
                  // new one has parameters.
                  if(!returnComponent.getText().equals(metricName))
                  {
                    hm.remove("ACTION_PARAMETERS");
                  }

                  String action_id = (String)hm.get("ACTION_ID");
                  if(action_id == null || action_id.equals("") || action_id.equals("0"))
                  {
                    action_id = "";
                  }

                  // Both boolean arguments are true here; ParameterManager gets hm, the metric id
                  // and the normalised action id.
                  if(f != null)
                    new ParameterManager(hm,(String) alValues.get(0),action_id,"action",true,true);
                  else
                    new ParameterManager(d,hm,(String) alValues.get(0),action_id,"action",true,true);
                }
                // As in the branch above, the text changes only after it has been compared with
                // the new name.
                returnComponent.setText((String)lstMetric.getSelectedValue());
                w.dispose();
            }
            else
            {
                JOptionPane.showMessageDialog(w, getErrorMessage("select_infolet"),"Error",JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else if(eventObject.getSource() == btnSubmit && targetIsCell)
        {
           Logger.debug(CLASS_ID,"submit button is clicked...",null);

           if(!lstMetric.isSelectionEmpty())
           {
           	Logger.debug(CLASS_ID,"write value into parent table cell...",null);

           	// Cell mode writes the pick into targetTable at targetRow, targetCol, and then the
           	// dialog closes.
           	targetTable.setValueAt((String)lstMetric.getSelectedValue(),targetRow,targetCol);
           }
           w.dispose();
        }
    }

    /**
     * Appends Y to alValues when the metric has at least one parameter row matching the filters
     * below, otherwise N; if the query fails, an error dialog shows and nothing is appended.
     */
    void getParameterFlag(String metricId,ArrayList alValues)
    {
        Statement st1 = null;
        ResultSet rs1 = null;

        try
        {
          conn = getDefaultConnection(CLASS_ID,false);
          st1 = conn.createStatement();
          // Counts only parameters whose mode is not 2, for a metric with run mode 1 whose
          // incremental_key is not Y (NVL treats null as N); metricId goes into the SQL unquoted.
          String sql1 =  new StringBuffer().append("SELECT * FROM SI_PARAMETERS p, si_metrics m ")
                                     .append(" WHERE m.metric_id = ").append(metricId)
                                     .append(" AND m.METRIC_ID = p.metric_id ")
                                     .append(" AND p.PARAMETER_MODE != 2 ")
                                     .append(" and m.metric_run_mode =1 ")
                                     .append(" and NVL(incremental_key,'N') <> 'Y'").toString();
          Logger.debug(CLASS_ID,new StringBuffer().append("getParameterFlag sql: ").append(sql1).toString(),null);

          rs1=st1.executeQuery(sql1);
          // Only whether one row exists matters; its columns are never read.
          if(rs1.next())
          {
                alValues.add("Y");
          }
          else
          {
                alValues.add("N");
          }
        }

        catch(Exception exe)
        {
            JOptionPane.showMessageDialog(null,exe.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Closing in finally returns the connection even after a failed query; errors raised
            // while closing are ignored.
            try
            {
                st1.close();
                rs1.close();
                returnConnection(conn);
            }
            catch(Exception exe)
            {}
        }


    }

    /** Implementation of KeyListener for this dialog.*/

    public void keyPressed(KeyEvent keyevent)
    {
      // Enter maps to the matching button: in the search field it runs Go, and on Submit, Cancel
      // or Next it presses that button; other keys and sources do nothing.
      if((keyevent.getKeyCode()) == KeyEvent.VK_ENTER)
      {
        if(keyevent.getSource() == txtSearch)
        {
          ActionEvent actionevent = new ActionEvent(btnGo,ActionEvent.ACTION_PERFORMED,btnGo.getActionCommand());
          actionPerformed(actionevent);
        }
        else if(keyevent.getSource() == btnSubmit)
        {
          ActionEvent actionevent = new ActionEvent(btnSubmit,ActionEvent.ACTION_PERFORMED,btnSubmit.getActionCommand());
          actionPerformed(actionevent);
        }
        else if(keyevent.getSource() == btnCancel)
        {
          ActionEvent actionevent = new ActionEvent(btnCancel,ActionEvent.ACTION_PERFORMED,btnCancel.getActionCommand());
          actionPerformed(actionevent);
        }
        else if(keyevent.getSource() == btnNext)
        {
          ActionEvent actionevent = new ActionEvent(btnNext,ActionEvent.ACTION_PERFORMED,btnNext.getActionCommand());
          actionPerformed(actionevent);
        }
      }
    }
    public void keyReleased(KeyEvent keyevent)
    {
    }
    public void keyTyped(KeyEvent keyevent)
    {
    }

 /** Implementation of ListModel for this dialog.*/
    static class MetricListModel extends AbstractListModel
    {
      /**
       * Names shown in the list, in query order, after the parent and deleted-object filtering.
       */
      private Vector cache;
      /**
       * Statement and result set of the most recent createCache call, closed in its finally block.
       */
      Statement stmt;
      ResultSet rs;
      /**
       * Owning wizard, used for its connection methods, its actionName and the shared pr map.
       */
      private final RuleWizard1 rw;

      MetricListModel(RuleWizard1 rw, String q)
      {
        // Loads right away, so the list is ready as soon as the model exists.
        this.rw = rw;
        cache = new Vector();
        createCache(q);
      }

      MetricListModel(RuleWizard1 rw, String q, String parentInfoName)
      {
        this.rw = rw;
        cache = new Vector();
        createCache(q, parentInfoName);
      }

      public void createCache(String q)
      {
        // An empty parent name means only a row whose name is the empty string is skipped as the
        // parent.
        createCache(q, "");
      }

      public void createCache(String q, String parentInfoName)
      {
        // Only the list cache is cleared. rw.pr keeps entries from earlier loads and searches.
        // The removal is signalled, so the JList drops a selection of the old rows.
        int oldSize = cache.size();
        cache.removeAllElements();
        if (oldSize > 0)
           fireIntervalRemoved(this, 0, oldSize - 1);
        try
        {
          // Borrows a connection through the wizard into rw.conn; the finally block returns it.
          rw.conn = rw.getDefaultConnection("RuleWizard1",false);
          stmt = rw.conn.createStatement();
          rs = stmt.executeQuery(q);
          while (rs.next())
          {
            // A null parentInfoName is treated as empty before the comparison.
            if(parentInfoName == null)
            {
              parentInfoName = "";
            }

            // Example: with parentInfoName Sales and rows Costs and Sales, only Costs is added,
            // provided isObjDeleted returns false for it.
            boolean isSameAsParent = rs.getString(1).equals(parentInfoName);
		  // Rows for which MainCanvas.isObjDeleted(50, name) is true are skipped as well and only
		  // logged.
		  if(!MainCanvas.isObjDeleted(50, rs.getString(1)) && !isSameAsParent)
		  {
				cache.add(rs.getString(1));
			   	// Ids go into rw.pr only for these four action names, ignoring case; the handlers
			   	// that later read pr depend on this.
			   	if(rw.actionName.equalsIgnoreCase("Metric") || rw.actionName.equalsIgnoreCase("Action_Metric") || rw.actionName.equalsIgnoreCase("wire") || rw.actionName.equalsIgnoreCase("ASSOCIATE_INFOLET"))
				{
					ArrayList values = new ArrayList();
					// The id column is stored as a string in a fresh list, so a later
					// getParameterFlag call can append the flag at index 1.
					values.add(new StringBuffer().append("").append(rs.getString(2)).toString());
					rw.pr.put(rs.getString(1),values);
				}
		  }
		  else
            {
              Logger.debug("RuleWizard1"," this object has been skipped.",null);
            }
          }
        }
        catch (Exception e)
        {
          // A failed query keeps the rows added before the failure and shows the error message.
          JOptionPane.showMessageDialog(null,e.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
          try
          {
            if(stmt != null) stmt.close();
            if(rs != null) rs.close();
            rw.returnConnection(rw.conn);
          }
          catch(Exception e)
          {}
        }
        // Signals the new rows so the JList repaints; the range runs from 0 to the new size.
        fireContentsChanged(this,0,cache.size());
      }

      public int getSize()
      {
        return cache.size();
      }

      public Object getElementAt(int index)
      {
        return cache.elementAt(index);
      }
    }

}
