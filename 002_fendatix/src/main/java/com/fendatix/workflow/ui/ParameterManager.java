package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * ParameterManager.java : opens the ParameterManager JFrame page, which handles
 * infolet parameters.
 */

public class ParameterManager extends WorkFlowDBAccess implements ActionListener, MouseMotionListener
{
  HashMap             data                               = null;                                                         ///< Help Data member

  /**
   * Table Column Constants
   */

  final static String SEQUENCE_NUMBER                    = "SEQUENCE_NUMBER" ;
  final static String S_C_INPUT_COLUMN_SEQ               = "INPUT_COLUMN_SEQ" ;
  final static String S_C_PARAMETER_NAME                 = "PARAMETER_NAME" ;
  final static String S_C_PARAMETER_TYPE                 = "PARAMETER_TYPE" ;
  final static String S_C_PARAMETER_COLUMN_SEQ           = "PARAMETER_COLUMN_SEQ" ;
  final static String S_C_PARAMETER_MODE                 = "PARAMETER_MODE" ;
  final static String S_C_INPUT_VALUE                    = "INPUT_VALUE" ;
  final static String S_C_METRIC_ID                      = "METRIC_ID" ;
  final static String C_COLUMN_PARAMETERS                = "COLUMN_PARAMETERS" ;
  final static String S_C_COLUMN_SEQ                     = "COLUMN_SEQ" ;
  final static String S_C_PARAMETER_SEQ                  = "PARAMETER_SEQ" ;
  final static String S_C_INPUT_METRIC_COL_SEQ           = "INPUT_METRIC_COL_SEQ" ;
  final static String C_ACTION_PARAMETERS                = "ACTION_PARAMETERS" ;
  final static String S_C_ACTION_ID                      = "ACTION_ID" ;
  final static String S_C_COLUMN_NAME                    = "COLUMN_NAME" ;
  final static String C_WIRE_PARAMETERS                  = "WIRE_PARAMETERS" ;
  final static String S_C_PARAMETER_VALUE                = "PARAMETER_VALUE" ;
  final static String S_C_PARAM_METRIC_ID                = "PARAM_METRIC_ID" ;
  final static String S_C_PARAM_COLUMN_SEQUENCE          = "PARAM_COLUMN_SEQUENCE" ;
  final String        CLASS_ID                           = "ParameterManager" ;

  /**
   * constants for infolet param
   */

  final static String SOURCE_METRIC_ID                   = "SOURCE_METRIC_ID" ;
  final static String SOURCE_METRIC_SEQ                  = "SOURCE_METRIC_SEQ" ;
  final static String DEFAULT_VALUE                      = "DEFAULT_VALUE" ;

  final static String C_ASSOCIATE_INFOLET_PARAMETERS     = "ASSOCIATE_INFOLET_PARAMETERS" ;

  JButton             btnSubmit                          = null;
  JButton             btnCancel                          = null;

  // ImageIcon for buttons
  ImageIcon           cancelIcon                         = null;
  ImageIcon           submitIcon                         = null;

  RuleWizard1         rw                                 = null;                                                         // RuleWizard object

  JTable              table                              = null;

  boolean             cellCmbFlag                        = true;

  HashMap             columnTypes                        = new HashMap();                                                // map of column type codes to names

  int                 metricId                           = 0;
  int                 actionId                           = 0;
  String              category                           = "action";                                                     // category is either action or ASSOCIATE_INFOLET
  boolean             hasInfoButton                      = false;                                                        // signifies whether it has an infolet button
  int                 rowNum                             = 0;

  JTable              pTable                             = new JTable();

  String              infoletName;
  JComboBox           cmbParameterInput                  = new JComboBox();

  HashMap             selectionPosition                  = new HashMap();

  ArrayList           parameterList;                                                                                     // ArrayList for holding parameter informnation

  ToolTipManager      toolmger;
  
  boolean             hasIterationFlag =false;
  String parentInfoName = "";
  
  public ParameterManager (HashMap data, String metricId, String actionId, String category, boolean ilInfo)
  {
    this(data, metricId, actionId, category, ilInfo, false, "");

  }

  public ParameterManager (HashMap data, String metricId, String actionId, String category, boolean ilInfo, String infoName)
  {
    this(data, metricId, actionId, category, ilInfo, false, infoName);
  }
  
  public ParameterManager (HashMap data, String metricId, String actionId, String category, boolean ilInfo, boolean flag)
  {
    this(data, metricId, actionId, category, ilInfo, flag, "");
  }

  /**
   * ParameterManager constructor
   * 
   * @param data
   *          tree object data
   * @param metricId
   *          metric id for the action
   * @param actionId
   *          the action id of the selected action in rule designer
   * @param category
   *          type of the object: infolet or action
   * @param ilInfo
   *          flag indicating if it has an infolet info button
   * @param flag
   *          flag indicating if it has an "Iterate" column
   * @param infoName
   *          name of the parent infolet
   */

  public ParameterManager (HashMap data, String metricId, String actionId, String category, boolean ilInfo, boolean flag, String infoName)
  {
    this.data = data;

    // An empty or null id leaves the field at 0; a non-numeric id throws NumberFormatException out
    // of the constructor.
    if (metricId != null && !metricId.equals(""))
    {
      this.metricId = Integer.valueOf(metricId).intValue();
    }

    if (actionId != null && !actionId.equals(""))
    {
      this.actionId = Integer.valueOf(actionId).intValue();
    }

    this.category = category;
    this.hasInfoButton = ilInfo;
    this.hasIterationFlag = flag;
    this.parentInfoName = infoName;
    
    f = new JFrame ();
    // w holds whichever window was built, so dispose and error-dialog owners work the same for
    // frame and dialog.
    w = f; 
    // initialize loads the table from the database, so the window is shown only after those
    // queries finish.
    f.getContentPane().add (initialize());// initialize the ParameterManager jFrame
    f.pack();
    f.setTitle("ProcessFlow Designer - Assign Infolet Parameter");
    f.setSize(580, 250);// size of applet screen
    f.setLocation(200, 200);
    f.setVisible(true);
  }
  
  public ParameterManager (JDialog interfli, HashMap data, String metricId, String actionId, String category, boolean ilInfo)
  {
    this(interfli,data, metricId, actionId, category, ilInfo, false, "");

  }
  
  public ParameterManager (JDialog interfli, HashMap data, String metricId, String actionId, String category, boolean ilInfo, String infoName)
  {
    this(interfli,data, metricId, actionId, category, ilInfo, false, infoName);
  }
  
  public ParameterManager (JDialog interfli, HashMap data, String metricId, String actionId, String category, boolean ilInfo, boolean flag)
  {
    this(interfli, data, metricId, actionId, category, ilInfo, flag, "");
  }

  /**
   * ParameterManager constructor
   * 
   * @param interfli
   *          owner dialog of the modal dialog
   * @param data
   *          tree object data
   * @param metricId
   *          metric id for the action
   * @param actionId
   *          the action id of the selected action in rule designer
   * @param category
   *          type of the object: infolet or action
   * @param ilInfo
   *          flag indicating if it has an infolet info button
   * @param flag
   *          flag indicating if it has an "Iterate" column
   * @param infoName
   *          name of the parent infolet
   */

  public ParameterManager (JDialog interfli, HashMap data, String metricId, String actionId, String category, boolean ilInfo, boolean flag, String infoName)
  {
    this.data = data;

    if (metricId != null && !metricId.equals(""))
    {
      this.metricId = Integer.valueOf(metricId).intValue();
    }

    if (actionId != null && !actionId.equals(""))
    {
      this.actionId = Integer.valueOf(actionId).intValue();
    }

    this.category = category;
    this.hasInfoButton = ilInfo;
    this.hasIterationFlag = flag;
    this.parentInfoName = infoName;
    
    // Modal dialog: setVisible(true) below blocks until the window is disposed by Submit or
    // Cancel, so this constructor returns only after the user is done.
    d = new JDialog(interfli, true);
    w = d; 
    d.getContentPane().add (initialize());// initialize the ParameterManager jFrame
    d.pack();
    d.setTitle("ProcessFlow Designer - Assign Infolet Parameter");
    d.setSize(580, 250);// size of applet screen
    d.setLocation(200, 200);
    d.setVisible(true);
  }

  /**
   * initialize method: creates the JPanel object for the JFrame window
   * 
   * @return JPanel object for JFrame
   */
  JPanel initialize ()
  {
    String imagePath = getImagePath();

    cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
    submitIcon = new ImageIcon(imagePath + "button_submit.gif");

    ImageIcon cancelIcon3 = new ImageIcon(imagePath + "button_cancel_focus.gif");
    ImageIcon submitIcon3 = new ImageIcon(imagePath + "button_submit_focus.gif");
    ImageIcon cancelIcon4 = new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");
    ImageIcon submitIcon4 = new ImageIcon(imagePath + "button_submit_focus_pressed.gif");
    
    btnSubmit = new AllowedCustomJButton("",submitIcon3,submitIcon,submitIcon4); // create button
    btnCancel = new AllowedCustomJButton("",cancelIcon3,cancelIcon3,cancelIcon4); // create button
    
    btnCancel.setIcon(cancelIcon); // set button icon
    btnCancel.setBorder(new EmptyBorder(new Insets (0, 0, 0, 0))); // set button border

    btnSubmit.setIcon(submitIcon); // set button icon
    btnSubmit.setBorder(new EmptyBorder(new Insets (0, 0, 0, 0))); // set button border

    int row = 0;                                                        // initialize row to 0

    JPanel jpanel = new JPanel();
    GridBagLayout gridBag = new GridBagLayout();                // create a grid bag layout
    GridBagConstraints gc = new GridBagConstraints();           // create grid bag layout constraint
    jpanel.setLayout(gridBag);                                  // set current panel layout to grid bag
    gc.fill = GridBagConstraints.HORIZONTAL;

    // set up parameter table
    table = new JTable();
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // only one row can be selected
    table.setCellSelectionEnabled(true);                         // cell selection enable
    table.setColumnSelectionAllowed(true);                       // column Selection Allowed

    // add mouse listener that allows certain columns to be selectable
    table.addMouseListener(new MouseAdapter () 
    {
      // A click on the Infolet column opens the rule wizard for that row. That column is view
      // index 3, or 4 when the Iterate column is present, because the hidden Seq column shifts
      // every index down by one.
      public void mouseClicked (MouseEvent me)
      {
        Point p = me.getPoint();
        int selectedRow = table.rowAtPoint(p);
        int selectedColumn = table.getColumnModel().getColumnIndexAtX(me.getX());
        int ruleColumn = 3;
        if(hasIterationFlag)
           ruleColumn =4;
        if (selectedColumn == ruleColumn)
        {
          getRuleWizard1(selectedRow, selectedColumn);
        }
      }

      public void mousePressed (MouseEvent e)
      {
        Point p = e.getPoint();
        int selectedRow = table.rowAtPoint(p);
        int selectedColumn = table.getColumnModel().getColumnIndexAtX(e.getX());

        // only one row may have the iterate flag set
        if(hasIterationFlag)
        {
          // Every other row is cleared on press, before the editor toggles the clicked row. This
          // keeps at most one "Y" in the Iterate column.
          int col = 2;
         if(selectedColumn == col)
         {
           for(int i=0;i<table.getRowCount();i++)
           {
            if(i!=selectedRow)
            {
              table.setValueAt("N",i,col);
            }
          }
        } 
       }
      }

      public void mouseReleased (MouseEvent e)
      {
        Point p = e.getPoint();
        int selectedRow = table.rowAtPoint(p);
        int selectedColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
        // Releasing over the Parameter Type column leaves any running editor open. Elsewhere the
        // edit is committed so the model holds the value.
        if (selectedColumn == 1)
        {
          return;
        }

        if (table.getCellEditor() != null)
        {
          table.getCellEditor().stopCellEditing();
        }

      }
    });
    table.addMouseMotionListener(this);// tooltip for Input String
    toolmger = ToolTipManager.sharedInstance();
    toolmger.registerComponent(table);

    // A fixed column order keeps the view indices used by the handlers and validation equal to the
    // model positions.
    table.getTableHeader().setReorderingAllowed(false);  // disallow changing column order

    JScrollPane sp = new JScrollPane(table);       // create a scroll panel for the table

    // add the scroll panel to the grid bag layout
    gc.insets = new Insets (15, 0, 0, 0);
    gc.gridx = 0;
    gc.gridy = row;
    gc.gridwidth = 2;
    if (UtilsWF.needLessPad())
    {
      gc.ipadx = 120;
      gc.ipady = 60;
    }
    else
    {
      gc.ipadx = 240;
      gc.ipady = 120;
    }

    gc.insets = new Insets(0, 15, 15, 15);

    gridBag.setConstraints(sp, gc);
    jpanel.add(sp);

    row++;

    gc.fill = GridBagConstraints.NONE;
    gc.ipadx = 0;
    gc.ipady = 0;

    // add the submit button to the grid bag layout
    gc.insets = new Insets(0, 375, 15, 15);
    gc.anchor = GridBagConstraints.EAST;
    gc.gridx = 0;
    gc.gridy = row;
    gc.gridwidth = 1;
    gridBag.setConstraints(btnSubmit, gc);
    jpanel.add(btnSubmit);

    // add the cancel button to the grid bag layout
    gc.ipadx = 0;
    gc.ipady = 0;
    gc.insets = new Insets(0, 0, 15, 15);
    gc.gridx = 1;
    gc.gridy = row;
    gridBag.setConstraints(btnCancel, gc);
    jpanel.add(btnCancel);

    // Closing the window stores nothing; parameters are stored only by Submit.
    w.addWindowListener(new WindowAdapter () 
    {
      public void windowClosing (WindowEvent e)
      {
      }
    });

    btnSubmit.addActionListener(this);
    btnCancel.addActionListener(this);

    // Runs last, after the table exists, because it sets the table model and the column editors.
    loadProcessFlowObjectProperties(data);
    return jpanel;
  }

  /**
   * getRuleWizard1() : method which pops up the rule wizard window and then
   * allows a user to choose parameter value when needed
   * 
   * @param row
   *          the selected row of the table
   * @param col
   *          the selected column of the table
   */

  void getRuleWizard1 (int row, int col)
  {
    setCursorWait();
    // f is set only by the frame constructors and d only by the dialog ones, so the wizard is
    // owned by whichever window this instance opened.
    if (f != null)
    {
      // row and col are view indices.
      new RuleWizard1(f, data, table, "ACTION_METRIC_S", true, 2, row, col, this.parentInfoName);
    }
    else
    {
     new RuleWizard1(d, data, table, "ACTION_METRIC_S", true, 2, row, col, this.parentInfoName);
    }
    setCursorArrow();
  }

  /**
   * actionPerformed() method which handles all events that occur after any
   * buttons are clicked
   * 
   * @param e
   *          the event that occurred
   */

  public void actionPerformed (ActionEvent e)
  {
    Object obj = e.getSource();

    if (obj == btnCancel)
    {
      w.dispose();
    }
    else if (obj == btnSubmit)
    {
      // Commits a pending Iterate edit so validation and the loop below read the current value.
      if (table.getCellEditor() != null)
      {
        table.getCellEditor().stopCellEditing();
      }

      if (!validFields())
      {
        return;
      }

      setCursorWait();

      Connection connection = null;

      try
      {
        connection = getDefaultConnection(CLASS_ID, false);

        int rowCount = table.getModel().getRowCount();
        // Input column: view index 2, or 3 with the Iterate column.
        int type = 2;

        
        if(hasIterationFlag)
          type =3;

        for (int i = 0; i < rowCount; i++)
        {
          String value = (String)table.getModel().getValueAt(i, type);
          String pName = (String)table.getModel().getValueAt(i, 0);
          

          Logger.debug(CLASS_ID, "i=" + i + " and value=" + value, null);

          // A resolvable "metricName.columnName" input yields the source metric id at [0] and the
          // column sequence at [1]. A null result or a first entry of 0 or less means it is not a
          // metric column.
          int intArray[] = WFInfoletLookup.infolet_Colum_Ids_UserColumn_Lookup(value, connection, getEnterpriseId());
          if (intArray != null && intArray[0] > 0) {
          	// The whole submit stops here if the input has no "." or names a metric marked not
          	// ready. The data map is left unchanged; rows already updated stay changed only in
          	// parameterList.
          	if(!this.isMetricReady(connection, i))
    	        {
    	          setCursorArrow();//reset cursor style
    	          return;
    	        }
          	
            HashMap h = (HashMap)parameterList.get(i);
            Logger.debug(CLASS_ID, " source_metric_id is set to " + intArray[0], null);
            Logger.debug(CLASS_ID, " source_metric_seq is set to " + intArray[1], null);
            Logger.debug(CLASS_ID, " default_value is set to " + null, null);

            // populate the variables of the HashMap with user input
            StringBuffer sb = new StringBuffer("");
            h.put(SOURCE_METRIC_ID, sb.append(intArray[0]).toString());

            sb = new StringBuffer("");
            h.put(SOURCE_METRIC_SEQ, sb.append(intArray[1]).toString());

            // A metric-column source and a literal default exclude each other. This branch clears
            // DEFAULT_VALUE, and the branch below clears the source pair.
            h.put(DEFAULT_VALUE, null);

            sb = new StringBuffer("");
            h.put(S_C_ACTION_ID, sb.append(actionId).toString());
            
            if (this.hasIterationFlag)
            {
          	  String iterate = "Y";
          	  // Copies the row's Iterate value ("Y" or "N") into the map.
          	  h.put("ITERATION_FLAG", table.getModel().getValueAt(i, 2).toString());
            }

            parameterList.set(i, h);
          }
          else {
            // A non-empty input that is not a metric column is never saved. Without a "." the
            // submit stops silently inside isMetricReady; otherwise the not-found message is
            // shown.
            if( value.length() > 0)
            {
              if(!this.isMetricReady(connection, i))
      	        {
      	          setCursorArrow();//reset cursor style
      	          return;
      	        }
          	
              String mNamePara = value.substring(value.indexOf(".") + 1);

              String msg = this.getErrorMessage("metric_column_name_not_found");
              JOptionPane.showMessageDialog(this.w,MessageFormat.format(msg, pName,"Input",mNamePara,"Parameter"),"Error", JOptionPane.ERROR_MESSAGE);
              setCursorArrow();//reset cursor style
              return;
            }
            else
            {
              // Reached only with an empty input, which validFields allows only on rows whose
              // parameter name is empty.
              HashMap h = (HashMap)parameterList.get(i);
              Logger.debug(CLASS_ID, " source_metric_id is set to " + null, null);
              Logger.debug(CLASS_ID, " source_metric_seq is set to " + null, null);
              Logger.debug(CLASS_ID, " default_value is set to " + value, null);

              // populate the variables of the HashMap with user input
              h.put(SOURCE_METRIC_ID, null);
              h.put(SOURCE_METRIC_SEQ, null);
              h.put(DEFAULT_VALUE, value);
              StringBuffer sb = new StringBuffer("");
              h.put(S_C_ACTION_ID, sb.append(actionId).toString());
              
             if (this.hasIterationFlag)
             {
          	  String iterate = "Y";
          	  h.put("ITERATION_FLAG", table.getModel().getValueAt(i, 2).toString());
             }

              parameterList.set(i, h);
            }
          }
        }

        // With no rows, get(0) throws. The exception is logged and reported below, data is left
        // untouched and the window stays open.
        HashMap hh = (HashMap) parameterList.get(0);
        Logger.debug(CLASS_ID, " get default value= " + (String)hh.get(DEFAULT_VALUE), null);

        // store the parameters in the object data
        String actParaName = C_ACTION_PARAMETERS;

        // Infolet associations share one list across metrics, so they are merged. Action
        // parameters replace the stored list outright.
        if (this.category.equalsIgnoreCase("ASSOCIATE_INFOLET"))
        {
          actParaName = C_ASSOCIATE_INFOLET_PARAMETERS;
          combineParams();
        }
        else
        {
          data.put(actParaName, parameterList);
        }

        Logger.debug(CLASS_ID, "save data: " + data, null);
        setCursorArrow();
      }
      catch (Exception ee)
      {
        // Any failure is logged and reported, and the window stays open so the edits are kept.
        Logger.error(CLASS_ID, "exception: " + ee, ee);
        JOptionPane.showMessageDialog(this.w, ee.toString(), "Error", JOptionPane.ERROR_MESSAGE);
        return;
      }
      finally
      {
        setCursorArrow();
        this.returnConnection(connection);
      }

      w.dispose();
    }
  }

  // paramList is an ArrayList, each item is a HashMap

  /**
   * Methods: combineParams()
   * 
   * Description: combine the new paramList to the old one
   */
  void combineParams()
  {
    try
    {
      ArrayList paramList = new ArrayList();

      // The stored list is edited in place, so the object already held in data changes even before
      // the put below.
      if (data.get(C_ASSOCIATE_INFOLET_PARAMETERS) != null)
      {
        paramList = (ArrayList)data.get(C_ASSOCIATE_INFOLET_PARAMETERS);
      }

      // drop the stored parameters of the current metric
      for (int i = 0; i < paramList.size(); i++)
      {
        HashMap oneParam = (HashMap)paramList.get(i);
        String metricId = "";

        // Entries without METRIC_ID compare as "" and are always kept.
        if (oneParam.get(S_C_METRIC_ID) != null)
        {
          metricId = oneParam.get(S_C_METRIC_ID).toString();
        }

        if (metricId.equals("" + this.metricId))
        {
          paramList.remove(i);
          // Steps back so the element shifted into slot i is checked too. Example: entries for
          // metrics [5, 5, 7] with current metric 5 end as [7] before the new rows are appended.
          --i;
        }
      }
      Logger.debug(CLASS_ID, "after remove, total paramList size(): " + paramList.size(), null);

      for (int j = 0; j < parameterList.size(); j++)
      {
        paramList.add((HashMap)parameterList.get(j));
      }
      Logger.debug(CLASS_ID, "after append, total paramList size(): " + paramList.size(), null);

      data.put(C_ASSOCIATE_INFOLET_PARAMETERS, paramList);
      return;

    }
    catch (Exception ee)
    {
      Logger.error(CLASS_ID, "e exception " + ee, ee);
    }

  }

  /**
   * once the user hits the save button, check to see whether there's any
   * invalid metric in the source metric id
   * 
   * @param connection
   *          connection to get the table data
   * @param i
   *          the ith row of the table
   * @return false if the input is not a metric column or its metric is not ready
   */
  boolean isMetricReady (Connection connection, int i)
  {
    boolean flag = true;

    int type = 2;

    if(hasIterationFlag)
      type =3;
    
    String value = table.getModel().getValueAt(i, type).toString();

    // Only "metricName.columnName" inputs are checked. An input with no ".", or one starting with
    // ".", returns false with no message.
    if (value.indexOf(".") > 0)
    {
      String metricName = value.substring(0, value.indexOf("."));

      int metricId = SQLMisc.getMetricId(connection, metricName, this.getEnterpriseId(), this.getUserId());

      String mParName = table.getModel().getValueAt(i, 0).toString();

      // A metric name that does not resolve to an id above 0 passes the check.
      if (metricId > 0)
      {
        String ready = SQLMisc.getMetricReadyFlag(connection, metricName, this.getEnterpriseId(), this.getUserId());
        if (ready.equalsIgnoreCase("N"))
        {
          String msg = this.getErrorMessage("metric_not_implemented");
          JOptionPane.showMessageDialog(this.w,MessageFormat.format(msg, mParName,"Input",metricName,"Parameter"),"Error", JOptionPane.ERROR_MESSAGE);
          flag = false;
          setCursorArrow();//reset cursor style
          return flag;

        }
      }
    }
    else
    {
      flag = false;
    }
    return flag;
  }

  /**
   * adjustColumnSize : adjusts the column size of the table
   * 
   * @param table
   *          the table object for the ParameterManager JFrame window
   */

  void adjustColumnSize (JTable table)
  {
    int numColumns = table.getColumnCount();
    TableColumn column = null;
    int maxWidthSeq = 80;
    int maxWidthParaName = 80;
    int maxWidthInput = 170;
    int maxWidthInfo = 30;
    int maxWidthIterate = 40;
    int maxWidthOther = 100;
    //set up column widthes
    for (int i = 0; i < numColumns; i++)
    {
      // Indices are view positions, shifted by the hidden Seq column, so case 0 sizes Parameter
      // Name.
      column = table.getColumnModel().getColumn(i);
      if (this.hasIterationFlag)
      {
        switch (i)
        {
          case 0:
            column.setPreferredWidth(maxWidthSeq);
            break;
          case 1:
            column.setPreferredWidth(maxWidthParaName);
            break;
          case 2:
            column.setPreferredWidth(maxWidthIterate);
            break;
          case 3:
            column.setPreferredWidth(maxWidthInput);
            break;
          case 4:
            column.setPreferredWidth(maxWidthInfo);
            break;
          default:
            column.setPreferredWidth(maxWidthOther);
            break;
        }
      }
      else
      {
        switch (i)
        {
          case 0:
            column.setPreferredWidth(maxWidthSeq);
            break;
          case 1:
            column.setPreferredWidth(maxWidthParaName);
            break;
          case 2:
            column.setPreferredWidth(maxWidthInput);
            break;
          case 3:
            column.setPreferredWidth(maxWidthInfo);
            break;
          default:
            column.setPreferredWidth(maxWidthOther);
            break;
        }
      }

    }
  }

  /**
   * adjustRowHeight : adjust the height of the row
   * 
   * @param table
   *          the table object for the ParameterManager JFrame window
   */

  void adjustRowHeight (JTable table)
  {
    table.setRowHeight(20);
  }

  public boolean validFields ()
  {
    Vector v1 = new Vector();

    int type = 2;

    if(hasIterationFlag)
      type =3;
    
    for (int i = 0; i < table.getModel().getRowCount(); i++)
    {
      Object obj = table.getModel().getValueAt(i, 0);

      // Rows with an empty parameter name skip the input check.
      if (obj != null && !obj.equals(""))
      {

        String value = table.getValueAt(i, type).toString();

        if (value == null || value.length() == 0)
        {
          String msg = this.getErrorMessage("parameter_input_required");
          JOptionPane.showMessageDialog(this.w,MessageFormat.format(msg, obj),"Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }

        if (this.hasIterationFlag)
          v1.addElement(table.getModel().getValueAt(i, 2));
      }
    }

    // at most one parameter may be iterated
    if (this.hasIterationFlag && v1.size() > 0)
    {

      int count = 0;

      for (int j = 0; j < v1.size(); j++)
      {
        String str = v1.elementAt(j).toString();

        if (str.equals("Y"))
          count = count + 1;

      }

      if (count > 1)
      {
        String msg = this.getErrorMessage("iteration_flag_error");

        JOptionPane.showMessageDialog(this.w, msg, "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }

      else
        return true;

    }

    else
      return true;
  }

  public JButton getSubmitButton ()
  {
    return btnSubmit;
  }

  public JButton getCancelButton ()
  {
    return btnCancel;
  }

  public HashMap getProperties ()
  {
    return data;
  }

  public void loadProcessFlowObjectProperties (HashMap data)
  {
    CommonParamTableModelMetric cptm = null;

    if (this.data != null)
    {
      Logger.debug(CLASS_ID, "load data: " + data, null);

      Connection connection = null;

      try
      {
        connection = getDefaultConnection(CLASS_ID, true);

        // columnTypes must be filled before the model is built, since the model maps type codes
        // through it.
        setLookup(connection);

        // HashMap values come back in no set order, so the combo choices need not follow the
        // lookup_code order of the query.
        Object[] columnTypeArray = columnTypes.values().toArray();

        // For any other category cptm stays null, and JTable.setModel rejects null with an
        // exception that is logged below.
        if (this.category.equalsIgnoreCase("action") || this.category.equalsIgnoreCase("ASSOCIATE_INFOLET"))
        {
          Logger.debug(CLASS_ID, "DDDDDDDDDDDDD", null);

          this.parameterList = getParameterList(connection, data, this.category);

          cptm = new CommonParamTableModelMetric(this, this.parameterList, getImagePath(), columnTypes, this.getEnterpriseId(), 
              this.getUserId(), connection, this.category, false, this.hasInfoButton, this.hasIterationFlag);
        }

        table.setModel(cptm);

        TableColumn column = table.getColumnModel().getColumn(1);

        JComboBox combo = new JComboBox(columnTypeArray);

        // View column 1 is Parameter Type.
        column.setCellEditor(new DefaultCellEditor(combo));

        table.getColumnModel().getColumn(2);  

        // Renderer and editor go on view column 2, which is Iterate only when that column exists.
        if (this.hasIterationFlag) 
        {
        	setUpIterateRenderer(table);
        	setUpIterateEditor(table);
        }

        adjustColumnSize(table);
        adjustRowHeight(table);
      }
      catch (Exception e)
      {
        Logger.error(CLASS_ID, "EE " + e.getMessage(), null);
      }
      finally
      {
        if (connection != null)
        {
          this.returnConnection(connection);
        }
      }
    }
  }

  private void setUpIterateRenderer (JTable table)
  {
    table.getColumnModel().getColumn(2).setCellRenderer(new IterateRenderer());
  }

  private void setUpIterateEditor (JTable table)
  {
    final JRadioButton selected = new JRadioButton();
    final IterateEditor iterateEditor = new IterateEditor(selected);

    table.getColumnModel().getColumn(2).setCellEditor(iterateEditor);

    // toggle the iterate value between "Y" and "N"
    selected.addItemListener(new ItemListener() 
    {
      // Each item change flips the editor value; anything other than "N" becomes "N".
      public void itemStateChanged (ItemEvent e1)
      {
        selected.setHorizontalAlignment(SwingConstants.CENTER);
        Logger.debug(CLASS_ID, "itemlinstener", null);
        if (iterateEditor.currentValue.equals("N"))
          iterateEditor.currentValue = "Y";

        else
          iterateEditor.currentValue = "N";
      }
    });

  }

  /**
   * Get the paramList apply to the current action/infolet
   * 
   * @param paramList
   *          list of parameter maps
   * @return the parameters whose metric id is the current metric id
   */
  public ArrayList getParamPerMetric (ArrayList paramList)
  {
    ArrayList paramInMemory = new ArrayList();

    String metricId = this.metricId + "";
    
    try
    {
        for (int i = 0; i < paramList.size(); i++)
        {
          HashMap h = (HashMap)paramList.get(i);
          if(h.get(S_C_METRIC_ID)!= null)
          {
            // Ids compare as strings, so a stored "05" would not match metric 5. Entries without
            // METRIC_ID are skipped.
            if (metricId.equals(h.get(S_C_METRIC_ID).toString()))
            {
              paramInMemory.add(h);
            }
          }
        }
        
    }
    catch (Exception e)
    {
      // On an error the matches found so far are returned.
      Logger.debug(CLASS_ID, "e exception " + e.getMessage(), null);
    }
    Logger.debug(CLASS_ID, "paramInMemory size(): " + paramInMemory.size(), null);
    return paramInMemory;
  }

  public ArrayList getParameterList (Connection connection, HashMap data, String category)
  {

    Statement st = null;
    ResultSet rs = null;

    StringBuffer sb;
    String strValue = null;
    String sql = null;

    ArrayList list = new ArrayList();
    ArrayList paramList = new ArrayList();

    // Saved values in memory override what the table starts with. Infolet associations are first
    // cut down to the current metric; action parameters are used as stored.
    if (category.equalsIgnoreCase("ASSOCIATE_INFOLET"))
    {

      if (data.get(C_ASSOCIATE_INFOLET_PARAMETERS) != null)
      {
        Logger.debug(CLASS_ID, "Load assoc report parameters from memory.....", null);
        paramList = getParamPerMetric((ArrayList)data.get(C_ASSOCIATE_INFOLET_PARAMETERS));
      }
    }

    else
    {

      if (data.get(C_ACTION_PARAMETERS) != null)
      {
        Logger.debug(CLASS_ID, "Load action parameters from memory.....", null);
        paramList = (ArrayList)data.get(C_ACTION_PARAMETERS);
      }
    }

    try
    {
      sql = "SELECT METRIC_ID, SEQUENCE_NUMBER, ";
      sql = sql + "PARAMETER_NAME, PARAMETER_TYPE, PARAMETER_MODE , DEFAULT_VALUE, SOURCE_METRIC_ID, SOURCE_METRIC_SEQ FROM SI_PARAMETERS ";
      // Mode 2 parameters and rows tied to an action are excluded. ORDER BY keeps table rows in
      // sequence order.
      sql = sql + " WHERE METRIC_ID = " + this.metricId + " and PARAMETER_MODE != 2" + " and (action_id is null or action_id = '')" ;

      sql = sql + " ORDER BY SEQUENCE_NUMBER";

      Logger.debug(CLASS_ID, "getParameterList sql: " + sql, null);

      st = connection.createStatement();
      rs = st.executeQuery(sql);

      while (rs.next())
      {
        HashMap behaviorMap = new HashMap();

        sb = new StringBuffer("");
        strValue = sb.append(rs.getInt(1)).toString();
        behaviorMap.put(S_C_METRIC_ID, strValue);

        sb = new StringBuffer("");
        strValue = sb.append(rs.getInt(2)).toString();

        behaviorMap.put(SEQUENCE_NUMBER, strValue);
        behaviorMap.put(S_C_PARAMETER_NAME, rs.getString(3));
        behaviorMap.put(S_C_PARAMETER_TYPE, rs.getString(4));
        behaviorMap.put(S_C_PARAMETER_MODE, rs.getString(5));

        if (paramList.size() > 0)
        {

          HashMap tmpMap = null;

          for (int i = 0; i < paramList.size(); i++)
          {
            HashMap tmpMap1 = (HashMap)paramList.get(i);

            // Stored rows match database rows by SEQUENCE_NUMBER text; if several match, the last
            // one wins.
            if (((String)tmpMap1.get(SEQUENCE_NUMBER)).equals("" + rs.getInt(2)))
            {
              tmpMap = tmpMap1;// now we have the original values stored in memory
            }
          }
          if (tmpMap != null)
          {
            if (((String)tmpMap.get("ITERATION_FLAG")) != null)
            {
              behaviorMap.put("ITERATION_FLAG", (String)tmpMap.get("ITERATION_FLAG"));
            }
            if (((String)tmpMap.get(DEFAULT_VALUE)) != null)
              behaviorMap.put(DEFAULT_VALUE, (String)tmpMap.get(DEFAULT_VALUE));

            // The source pair is copied only when both parts are present.
            if (((String)tmpMap.get(SOURCE_METRIC_ID)) != null && ((String)tmpMap.get(SOURCE_METRIC_SEQ)) != null)
            {
              behaviorMap.put(SOURCE_METRIC_ID, (String)tmpMap.get(SOURCE_METRIC_ID));
              behaviorMap.put(SOURCE_METRIC_SEQ, (String)tmpMap.get(SOURCE_METRIC_SEQ));
            }
          }
        }

        list.add(behaviorMap);
      }

      return list;
    }
    catch (Exception me)
    {
      // On failure the error is reported and the load is abandoned, so no partial list is used.
      Logger.error(CLASS_ID, "e exception " + me.getMessage(), me);
      JOptionPane.showMessageDialog(this.w, me.toString(), "Error", JOptionPane.ERROR_MESSAGE);
      throw new RuntimeException(me);
    }
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }
  }

  /**
   * Method: getMetricColumns(Connection connection, ArrayList param) Description:
   * for cmbParameterInput, return all the (metricName.columnNames) owned by the
   * metrics in paraList
   * 
   * @param connection
   *          connection object for SQL query
   * @param paramList
   *          list of parameter maps
   * @return the metric columns of the metrics in paramList
   */
  Vector getMetricColumns (Connection connection, ArrayList paramList)
  {
    Statement st = null;
    ResultSet rs = null;
    Vector list = new Vector();
    String sql = "";

    // No query is run for a null or empty list, or when no entry has a METRIC_ID.
    if (paramList == null || paramList.size() == 0)
    {
      return new Vector();
    }

    try
    {
      ArrayList list1 = new ArrayList();

      for (int j = 0; j < paramList.size(); j++)
      {
        Object metricObj = ((HashMap)paramList.get(j)).get("METRIC_ID");
        if (metricObj != null)
          list1.add(metricObj);
      }

      String tmp = "";
      if (list1.size() > 0)
      {
        tmp = " AND METRIC_ID IN (";

        // Example: metric ids [5, 7] give " AND METRIC_ID IN (5, 7)", and a single id 5 gives "
        // AND METRIC_ID IN (5)".
        for (int i = 0; i < list1.size() - 1; i++)
        {
          tmp = tmp + list1.get(i).toString() + ", ";
        }
        tmp = tmp + list1.get(list1.size() - 1) + ")";

      }
      else
      {
        return new Vector();
      }

      sql = "";
      sql = sql + "SELECT METRIC_COLUMN ";
      sql = sql + " FROM SI_EMS_INFOLET_COLUMN_ALL_V";
      sql = sql + " WHERE ENTERPRISE_ID = " + this.getEnterpriseId();
      sql = sql + tmp;

      st = connection.createStatement();
      rs = st.executeQuery(sql);

      String mName = null;

      while (rs.next())
      {
        mName = rs.getString(1);
        list.addElement(mName);
      }

    }
    catch (Exception e)
    {

      Logger.error(CLASS_ID, "e exception..." + e.getMessage(), null);

      return list;
    }
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }

    return list;
  }

  boolean locateRD (Connection connection, int metricId, int actionId, int enterpriseId)
  {
    boolean flag = false;
    Statement st = null;
    ResultSet rs = null;
    String sql = "select * from si_actions where action_id =" + actionId + " and  enterprise_id=" + enterpriseId;

    try
    {
      st = connection.createStatement();
      rs = st.executeQuery(sql);
      // True when any si_actions row exists for the action and enterprise.
      if (rs.next())
      {
        flag = true;
      }

    }
    catch (Exception ex)
    {

      Logger.error(CLASS_ID, "locateRD() exception=" + ex.getMessage(), null);
    }
    finally
    {
      try
      {
        if (st != null || rs != null)
        {
          st.close();
          rs.close();
        }
      }
      catch (Exception e)
      {
      }
    }

    return flag;
  }

  /**
   * setLookup() method: get the require column from the lookup table
   * 
   * @param connection
   *          connection object for SQL query
   */

  void setLookup (Connection connection)
  {
    Statement st = null;
    ResultSet rs = null;
    try
    {
      // Maps COLUMN_TYPE codes to display meanings, skipping null and "0" codes. Errors are
      // swallowed, leaving the map empty or partly filled.
      String query = "select lookup_code, meaning from si_lookups where lookup_type = 'COLUMN_TYPE'  and lookup_code is not null and lookup_code != '0'  ORDER BY lookup_code";

      st = connection.createStatement();
      rs = st.executeQuery(query);
      while (rs.next())
      {
        String key = rs.getString(1);
        String value = rs.getString(2);
        columnTypes.put(key, value);
      }
    }
    catch (Exception ee)
    {}
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(st);
    }
  }

  public void mouseDragged (MouseEvent mevent)
  {}

  /**
   * mouseMoved() method: create tool tip text region for the table
   * 
   * @param me
   *          : the mouse event which occurred
   */

  public void mouseMoved (MouseEvent me)
  {
    Point p = me.getPoint();
    try
    {
      // Outside the rows rowAtPoint returns -1, so getValueAt throws and the catch below ignores
      // it.
      int selectedRow = table.rowAtPoint(p);
      int selectedColumn = table.getColumnModel().getColumnIndexAtX(me.getX());
      int ruleColumn = 2;
      if(hasIterationFlag)
        ruleColumn =3;
      // Tooltips show only over the Input column (view 2, or 3 with Iterate), and only when it has
      // text. ToolTipManager is shared, so only this table's tooltip is cleared elsewhere.
      if (selectedColumn == ruleColumn)
      {
        if (table.getValueAt(selectedRow, selectedColumn).toString().equals(""))
        {
          table.setToolTipText(null);
        }
        else
        {// set enabled only when there is some text else do not do it

          toolmger.setEnabled(true);
          table.setToolTipText(table.getValueAt(selectedRow, selectedColumn).toString());
        }
      }
      else
      {
        table.setToolTipText(null);
      }
    }
    catch (Exception e)
    {}
  }

  /**
   * Table model built once from the parameter list. Row i holds the parameter at list index i,
   * which is why the submit handler writes results back with parameterList.set(i, ...). Data
   * column 0 holds Seq and is never shown, so every view column c reads data column c + 1.
   */
  public static class CommonParamTableModelMetric extends AbstractTableModel
  {
    final String       CLASS_ID               = "CommonParamTableModelMetric";

    String[]           columnNames;

    Object[][]         data;

    boolean            hasIterationFlag       = false;
    private ParameterManager parameterManager = null;

    public CommonParamTableModelMetric (ParameterManager param, ArrayList arrayList, String imgPath, HashMap columnTypes, int enterpriseId, 
        int userId, Connection connection, String category,
        boolean hasAsColumn, boolean hasInfoButton, boolean hasIterateColumn)
    {
      parameterManager = param;
      String[] name1 = { "Seq", "Parameter Name", "Parameter Type", "Input", "Infolet" };
      String[] name2 = { "Seq", "Parameter Name", "Parameter Type", "Iterate", "Input", "Infolet" };
      this.hasIterationFlag = hasIterateColumn;
      
      if (this.hasIterationFlag)
      {
        columnNames = name2;
      }
      else
      {
        columnNames = name1;
      }

      Logger.debug(CLASS_ID, "arraylist size=" + arrayList.size(), null);

      data = new Object [ arrayList.size() ] [columnNames.length];

      for (int i = 0; i < arrayList.size(); i++)
      {
        int k = 0;
        HashMap m1 = (HashMap)arrayList.get(i);

        // Column positions stay fixed whether or not Seq is filled, because k is advanced either
        // way.
        if(hasAsColumn == false)
        {
          data[i][k] = m1.get(SEQUENCE_NUMBER); 
        }
       k =  k + 1;
       data[i][k] = m1.get(S_C_PARAMETER_NAME);
       k =  k + 1;
       // PARAMETER_TYPE must be a numeric string. A null or non-numeric value throws out of the
       // constructor, since this line sits outside the try block.
       int type = Integer.valueOf(m1.get(S_C_PARAMETER_TYPE).toString()).intValue();
       // Lookup keys are strings, so the parsed code is turned back into text; a stored "07"
       // becomes "7" and finds the "7" entry.
       data[i][k] = columnTypes.get(type + "");
       k = k + 1;

       if (this.hasIterationFlag)
       {
    	 String iterationFlag= "N";
    	 if(m1.get("ITERATION_FLAG") != null)
    	 {
    		 iterationFlag = m1.get("ITERATION_FLAG").toString();
    	 }
    	 data[i][k]= iterationFlag;
    	 k = k + 1;
       }

        data[i][k] = "";
        Connection conn = null;
        try
        {
          // Each row borrows its own connection and returns it in the finally block, so loading n
          // rows borrows n connections in turn.
          conn = param.getDefaultConnection(CLASS_ID, false);

          // Input shows a stored literal default first. Only when none is stored is the source
          // metric id and sequence resolved to "metricName.columnName"; lookup failures are
          // swallowed and leave the cell "".
          if (m1.get(DEFAULT_VALUE) != null && !((String) m1.get(DEFAULT_VALUE)).equals(""))
          {
            data[i][k] = (String) m1.get(DEFAULT_VALUE);
          }
          else if (m1.get(SOURCE_METRIC_ID) != null && m1.get(SOURCE_METRIC_SEQ) != null
              && !((String) m1.get(SOURCE_METRIC_ID)).equals(""))
          {
            String[] name = { "", "" };
            name = WFInfoletLookup.infolet_UserColum_Names_Lookup((String) m1.get(SOURCE_METRIC_ID) + "." 
                + (String) m1.get(SOURCE_METRIC_SEQ), conn, param.getEnterpriseId());
            data[i][k] = new StringBuffer().append(name[0]).append(".").append(name[1]).toString();
          }
        }
        catch (Exception ex1)
        {}
        finally
        {
          param.returnConnection(conn);
        }
        k = k +1;

        // An ImageIcon value lets JTable choose its icon renderer for the Infolet column through
        // getColumnClass.
        data[i][k] = new ImageIcon(imgPath + "button_infolet.gif");

        // Nulls become "" so getColumnClass and the toString calls elsewhere always get an object.
        for (int j = 0; j < columnNames.length; j++)
        {
          if (data[i][j] == null)
          {
            data[i][j] = "";
          }
        }
      }
    }

    // the first data column (Seq) is hidden from the view

    public int getColumnCount ()
    {
      return columnNames.length - 1;
    }

    public int getRowCount ()
    {
      return data.length;
    }

    public String getColumnName (int col)
    {
      return columnNames[col + 1];
    }

    public Object getValueAt (int row, int col)
    {
      // With the Iterate column, view column 3 (Input) reads data[row][4]. Without it, view column
      // 2 (Input) reads data[row][3].
      return data[row][col + 1];
    }

    // JTable uses this method to determine the default renderer
    // editor for each cell.

    public Class getColumnClass (int c)
    {
     // The class is taken from row 0 and applies to every row of that column.
     return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable (int row, int col)
    {
      // Note that the data/cell address is constant,
      // no matter where the cell appears onscreen.

      if (hasIterationFlag && col == 2)
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    public void setValueAt (Object value, int row, int col)
    {
      // col is a view index; the type check looks at row 0 of the backing data column.
      if (data[0][col + 1] instanceof Integer && !(value instanceof Integer))
      {
        try
        {
          data[row][col + 1] = new Integer(value.toString());
          fireTableCellUpdated(row, col);
        }
        catch (NumberFormatException e)
        {}
      }
      else
      {
        data[row][col + 1] = value;
        fireTableCellUpdated(row, col);
      }
    }
  }
}
