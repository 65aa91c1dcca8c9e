/*
 * Shows a dialog listing the result columns of one metric, read from the database, and hands the
 * chosen column on by the mode in afterCol. Each constructor builds the column query, loads it
 * into a ColumnListModel, lays out the panel with rw2FrameLayout, then shows the dialog.
 * ColumnListModel fills both its own row cache and the owner's pr map, which links each column
 * name to its sequence as text. actionPerformed later reads pr. The Go button or Enter in the
 * search field reloads the same model with a filtered query. Next, Submit and Cancel end in
 * w.dispose().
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
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Modal picker that lists the result columns of one metric, found by the name in selectedInfolet,
 * and passes the chosen column on according to afterCol. With afterCol 0, Next hands every
 * selected value to RuleWizard3. With 1, Submit stores the metric id and column sequence in hm and
 * writes "metric.column" into returnComponent, when one was given. With 2, Submit writes
 * "metric.column" into a cell of table, when one was given.
 */
public class RuleWizard2 extends WorkFlowDBAccess implements ActionListener, KeyListener
{
   /**
    * Tag passed to Logger.error and Logger.debug in actionPerformed.
    */
   private final String CLASS_ID = "RuleWizard2";
   /**
    * Static, so the table constructors overwrite it for every instance with the text
    * getErrorMessage returns for "process_instance_id". That text becomes the label of an extra
    * list row.
    */
   public static String process_instance_id = "Process Instance Id";
   /**
    * Static like process_instance_id. The table constructors set it from getErrorMessage, and it
    * labels a second extra row with sequence -2.
    */
   public static String action_initiator_infolet_id = "";
   Properties kp = new Properties();
   // Frame Size
   int FrameSizeX = 432;
   int FrameSizeY = 360;
     
   String enterprise_id;
   String user_id;
   /**
    * Metric name. It is the value matched in the SQL lookups and the prefix of the "metric.column"
    * text written back on Submit.
    */
   String selectedInfolet;
      
   JLabel lblError = new JLabel(""), 
          lblAvailable,
          lblRuleName,
          lblSearch;
   JTextField txtSearch = new JTextField("");
   JButton btnGo;
   ImageIcon goIcon;
   ImageIcon nextIcon;
   JButton btnNext;
   ImageIcon cancelIcon;
   JButton btnCancel;
   ImageIcon submitIcon;
   JButton btnSubmit;   
   /**
    * Its rows come from mlModel. Its selection decides what Next and Submit pass on.
    */
   JList lstMetric;

   /**
    * Stays null in the constructors that take no text component; mode 1 checks for null before
    * writing into it.
    */
   JTextComponent returnComponent;
   /**
    * Shared by the constructors and the Go handler, which refills it through createCache rather
    * than making a new model.
    */
   ColumnListModel mlModel;
   Connection conn;	
	/**
	 * Filled by ColumnListModel.createCache with column name to sequence text. It is never
	 * cleared, so names from earlier searches stay, and a repeated name keeps the last sequence
	 * read.
	 */
	Properties pr = new Properties();
	JTable table;
	/**
	 * Target cell for mode 2: the row trows and the column tcols - 1.
	 */
	int trows = 0, tcols = 0;
	/**
	 * Map that mode 1 fills with the ASSIGN_METRIC_ID, ASSIGN_COLUMN_SEQUENCE and
	 * METRIC_COL_COMBINE entries.
	 */
	HashMap hm;
	/**
	 * Mode switch: 0 shows Next and opens RuleWizard3, 1 stores into hm, and 2 writes into table.
	 * It must be set before rw2FrameLayout runs, because that method picks the button from it.
	 */
	int afterCol = 0;
	/**
	 * Set only by the two table constructors; it makes the Go search add a fixed row with sequence
	 * -1.
	 */
	boolean hasProcessId = false;
	
   /**
    * Multi-select form with no map. afterCol keeps its initial 0, so the dialog gets the Step 2
    * title and the Next button.
    */
   RuleWizard2(JFrame frame, JTextComponent returnComponent, String selectedInfolet)
   {
      this.returnComponent = returnComponent;
      this.selectedInfolet = selectedInfolet;                                          
      lblAvailable = new JLabel("Columns (Ctrl + Column for Multi-Selection )");
      // Long names are cut for the label only, so a 35-character name shows its first 30
      // characters plus "...". The full name is still used in the query.
      if (selectedInfolet.length() > 30)
      {
         lblRuleName  = new JLabel(selectedInfolet.substring(0, 30) + "...");
      }    
      else
      {
         lblRuleName  = new JLabel(selectedInfolet);
      }
      String SQLstr="";       
      // Joins the column and metric tables on metric_id and filters by metric name and enterprise
      // id. The name is passed through EscapeHelper.addChar before it goes between quotes. Rows
      // come back sorted by column name.
      SQLstr = new StringBuffer().append("select result_column_name,COLUMN_SEQUENCE  from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append( " and si_metrics.enterprise_id=").append(super.getEnterpriseId()).append(" order by result_column_name").toString();
      mlModel = new ColumnListModel(this, SQLstr);
      lstMetric = new JList(mlModel);

      // Modal and owned by frame, so setVisible(true) at the end blocks until the dialog is
      // disposed.
      d = new JDialog(frame, true);
      d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
      // w points to the same dialog; actionPerformed uses it as the message-box parent and
      // disposes it.
      w = d;              
      d.getContentPane().add(rw2FrameLayout());
      // Always true in this constructor, since nothing sets afterCol before this test.
      if (afterCol == 0){
			
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		}
		else{
			
			d.setTitle("ProcessFlow Designer -  Column");
		}
			
      d.pack();
      // The fixed size replaces the size that pack() just computed.
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
   }

  /**
   * Single-select form over a JFrame. The afterCol argument decides the title, the button and what
   * Submit does.
   */
  RuleWizard2(JFrame frame,  HashMap hm,  String selectedInfolet, int afterCol){
  		this.hm = hm;
		this.selectedInfolet = selectedInfolet;
		this.afterCol = afterCol;
		lblAvailable = new JLabel("Columns                                                     ");
		if (selectedInfolet.length() > 30)
		{
			lblRuleName  = new JLabel(selectedInfolet.substring(0, 30) + "...");
		}
		else
		{ 
			lblRuleName  = new JLabel(selectedInfolet);
		}
		String SQLstr="";       
		SQLstr = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append( " and si_metrics.enterprise_id =").append(super.getEnterpriseId()).append(" order by result_column_name").toString(); 
		mlModel = new ColumnListModel(this, SQLstr);
		lstMetric = new JList(mlModel);
		// Only this constructor preselects the first row, so Submit works at once when the metric
		// has columns.
		if (mlModel.getSize() > 0) 
			lstMetric.setSelectedIndex(0);
		// Allows one contiguous range. Submit reads getSelectedValue, so with rows 2 to 4 selected
		// only the value at row 2 is used.
		lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		d = new JDialog(frame, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
		w = d;              
		d.getContentPane().add(rw2FrameLayout());
		if (afterCol == 0)
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		else
			d.setTitle("ProcessFlow Designer -  Column");            
		
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
  }

	/**
	 * Table form. It adds two extra rows to the list and sets hasProcessId, so the Go search adds
	 * its extra row.
	 */
	RuleWizard2(JFrame frame,  HashMap hm, JTable table, int trows, int tcols, String selectedInfolet, int afterCol){
      this.hm = hm;
		this.selectedInfolet = selectedInfolet;
		this.afterCol = afterCol;
		this.table = table;
		this.trows = trows;
		this.tcols = tcols;
		lblAvailable = new JLabel("Columns                                                     ");
		if (selectedInfolet.length() > 30)
		{
			lblRuleName = new JLabel(selectedInfolet.substring(0, 30) + "...");
		}
		else
		{ 
			lblRuleName = new JLabel(selectedInfolet);
		}
		// The extra row labels are read here, before the query is built, because the query embeds
		// them as literals.
		process_instance_id = getErrorMessage("process_instance_id");
		action_initiator_infolet_id = getErrorMessage("action_initiator_infolet_id");
		String SQLstr="";
      hasProcessId = true; 
		// Unions the metric columns with two single rows from dual, with sequences -1 and -2.
		// "order by 1" sorts the merged list by the first selected column, the name.
		SQLstr = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append(" and si_metrics.enterprise_id =").append(super.getEnterpriseId()).append(" union  select '").append(process_instance_id).append("', -1 from dual ").append(" union  select '").append(action_initiator_infolet_id).append("', -2 from dual ").append(" order by 1").toString();
		mlModel = new ColumnListModel(this, SQLstr);
		lstMetric = new JList(mlModel);
			lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// This dialog has no owner and is modeless, so the frame argument is not used and
		// setVisible does not block.
		d = new JDialog();
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
		w = d;              
		d.getContentPane().add(rw2FrameLayout());
		if (afterCol == 0)
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		else
			d.setTitle("ProcessFlow Designer -  Column");            
		
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
	
   }

	/**
	 * Like the JFrame single-select form, but it also keeps returnComponent, which mode 1 fills
	 * with "metric.column".
	 */
	RuleWizard2(JFrame frame,  HashMap hm, JTextComponent returnComponent, String selectedInfolet, int afterCol){
	
		this.hm = hm;
		this.selectedInfolet = selectedInfolet;
		this.afterCol = afterCol;
		this.returnComponent = returnComponent;
		lblAvailable = new JLabel("Columns                                                     ");
		if (selectedInfolet.length() > 30)
		{
			lblRuleName  = new JLabel(selectedInfolet.substring(0, 30) + "...");
		}
		else
		{ 
			lblRuleName  = new JLabel(selectedInfolet);
		}
		String SQLstr="";       
		SQLstr = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append( " and si_metrics.enterprise_id =").append(super.getEnterpriseId()).append(" order by result_column_name").toString(); 
		mlModel = new ColumnListModel(this, SQLstr);
		lstMetric = new JList(mlModel);
		lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		d = new JDialog(frame, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
		w = d;              
		d.getContentPane().add(rw2FrameLayout());
		if (afterCol == 0)
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		else
			d.setTitle("ProcessFlow Designer -  Column");            
		
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
	}

   /**
    * Dialog-owned version of the multi-select form. The calling dialog is hidden first, and
    * afterCol stays 0.
    */
   RuleWizard2(JDialog dialog, JTextComponent returnComponent, String selectedInfolet)
   {
      // Hiding the caller leaves only this dialog in view. The caller is not shown again here.
      dialog.setVisible(false);
      this.returnComponent = returnComponent;
      this.selectedInfolet = selectedInfolet;                                          
      lblAvailable = new JLabel("Columns (Ctrl + Column for Multi-Selection )");
      if (selectedInfolet.length() > 30)
      {
         lblRuleName = new JLabel(selectedInfolet.substring(0, 30) + "...");
      }    
      else
      {
         lblRuleName = new JLabel(selectedInfolet);
      }
      String SQLstr="";       
      SQLstr = new StringBuffer().append("select result_column_name,COLUMN_SEQUENCE  from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append(" and si_metrics.enterprise_id=").append(super.getEnterpriseId()).append(" order by result_column_name").toString();
      mlModel = new ColumnListModel(this, SQLstr);
      lstMetric = new JList(mlModel);
      // Owned by the calling dialog and modal, so this constructor returns only after dispose.
      d = new JDialog(dialog, true);
      d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
      w = d;              
      d.getContentPane().add(rw2FrameLayout());
      if (afterCol == 0)
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		else
			d.setTitle("ProcessFlow Designer -  Column");            

      d.pack();
      d.setSize(FrameSizeX,FrameSizeY);
      d.setVisible(true);
   }

  /**
   * Dialog-owned version of the map form; it hides the calling dialog first.
   */
  RuleWizard2(JDialog dialog,  HashMap hm,  String selectedInfolet, int afterCol){
		dialog.setVisible(false);
      this.hm = hm;
		this.selectedInfolet = selectedInfolet;
		this.afterCol = afterCol;
		lblAvailable = new JLabel("Columns                                                     ");
		if (selectedInfolet.length() > 30)
		{
			lblRuleName  = new JLabel(selectedInfolet.substring(0, 30) + "...");
		}
		else
		{ 
			lblRuleName  = new JLabel(selectedInfolet);
		}
		String SQLstr="";       
		SQLstr = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append( " and si_metrics.enterprise_id =").append(super.getEnterpriseId()).append(" order by result_column_name").toString(); 
		mlModel = new ColumnListModel(this, SQLstr);
		lstMetric = new JList(mlModel);
		lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		d = new JDialog(dialog, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
		w = d;              
		d.getContentPane().add(rw2FrameLayout());
		if (afterCol == 0)
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		else
			d.setTitle("ProcessFlow Designer -  Column");            
		
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
  }    

	/**
	 * Dialog-owned version of the table form, with the same two extra rows and hasProcessId set.
	 */
	RuleWizard2(JDialog dialog,  HashMap hm, JTable table, int trows, int tcols, String selectedInfolet, int afterCol){
      dialog.setVisible(false);
      this.hm = hm;
		this.selectedInfolet = selectedInfolet;
		this.afterCol = afterCol;
		this.table = table;
		this.trows = trows;
		this.tcols = tcols;
		lblAvailable = new JLabel("Columns                                                     ");
		if (selectedInfolet.length() > 30)
		{
			lblRuleName = new JLabel(selectedInfolet.substring(0, 30) + "...");
		}
		else
		{ 
			lblRuleName = new JLabel(selectedInfolet);
		}
		process_instance_id = getErrorMessage("process_instance_id");
		action_initiator_infolet_id = getErrorMessage("action_initiator_infolet_id");
		String SQLstr="";
      hasProcessId = true; 
		SQLstr = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append( " and si_metrics.enterprise_id =").append(super.getEnterpriseId()).append(" union  select '").append(process_instance_id).append("', -1 from dual ").append(" union  select '").append(action_initiator_infolet_id).append("', -2 from dual ").append(" order by 1").toString();
		mlModel = new ColumnListModel(this, SQLstr);
		lstMetric = new JList(mlModel);
		lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		d = new JDialog(dialog, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
		w = d;              
		d.getContentPane().add(rw2FrameLayout());
		if (afterCol == 0)
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		else
			d.setTitle("ProcessFlow Designer -  Column");            
		
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
	}    

	/**
	 * Dialog-owned version of the map form with a return text component.
	 */
	RuleWizard2(JDialog dialog,  HashMap hm, JTextComponent returnComponent, String selectedInfolet, int afterCol){
      dialog.setVisible(false);
      this.hm = hm;
		this.selectedInfolet = selectedInfolet;
		this.afterCol = afterCol;
		this.returnComponent = returnComponent;
		lblAvailable = new JLabel("Columns                                                     ");
		if (selectedInfolet.length() > 30)
		{
			lblRuleName  = new JLabel(selectedInfolet.substring(0, 30) + "...");
		}
		else
		{ 
			lblRuleName  = new JLabel(selectedInfolet);
		}
		String SQLstr="";       
		SQLstr = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append( " and si_metrics.enterprise_id =").append(super.getEnterpriseId()).append(" order by result_column_name").toString(); 
		mlModel = new ColumnListModel(this, SQLstr);
		lstMetric = new JList(mlModel);
		lstMetric.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		d = new JDialog(dialog, true);
		d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE); 
		w = d;              
		d.getContentPane().add(rw2FrameLayout());
		if (afterCol == 0)
			d.setTitle("ProcessFlow Designer -  Create Expression Step 2 ");
		else
			d.setTitle("ProcessFlow Designer -  Column");            
		
		d.pack();
		d.setSize(FrameSizeX,FrameSizeY);
		d.setVisible(true);
	}            
   /**
    * Builds the content panel in a single column grid: the name label, the search label, the
    * search field with Go, the list label, the scrolling list, then the button row. It also wires
    * this object as listener. It reads afterCol, so constructors call it only after setting that
    * field.
    */
   JPanel rw2FrameLayout()
   {
      user_id = new StringBuffer().append("").append(super.getEnterpriseId()).toString();
      enterprise_id = new StringBuffer().append("").append(super.getUserId()).toString();
      // File names are appended straight to this path, so it must already end with a separator.
      String path = super.getImagePath();
     
      nextIcon        = new ImageIcon(path+"button_next.gif");
      cancelIcon      = new ImageIcon(path+"button_cancel.gif");
      submitIcon      = new ImageIcon(path+"button_submit.gif");
      goIcon          = new ImageIcon(path+"button_go.gif");
      ImageIcon nextFocusIcon     = new ImageIcon(path+"button_next_focus.gif");
      ImageIcon cancelFocusIcon   = new ImageIcon(path+"button_cancel_focus.gif");
      ImageIcon submitFocusIcon   = new ImageIcon(path+"button_submit_focus.gif");
      ImageIcon nextPressedIcon   = new ImageIcon(path+"button_next_focus_pressed.gif");
      ImageIcon cancelPressedIcon = new ImageIcon(path+"button_cancel_focus_pressed.gif");
      ImageIcon submitPressedIcon = new ImageIcon(path+"button_submit_focus_pressed.gif");
      
      lblAvailable.setFont(Constant.labelFont);
      lblRuleName.setFont(Constant.labelFont);
      
      lblAvailable.setForeground(Constant.labelColor);
      lblRuleName.setForeground(Constant.labelColor);
      
      lblSearch = new JLabel("Search for Column");            
      lblSearch.setFont(Constant.labelFont);
      lblSearch.setForeground(Constant.labelColor); 
      btnGo  = new NoFocusJButton("");
             
      // Grid row counter, raised after each row. The six rows are 0 to 5.
      int innerRow = 0;
      
      JPanel panel = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      panel.setLayout(gbl);
              
      // One constraints object serves every cell, so each insets, fill and ipad change stays in
      // force until it is set again.
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.gridx = 0;                
      gbc.gridy = innerRow;
      gbc.gridwidth = 2;        
      gbl.setConstraints(lblRuleName, gbc);
      panel.add(lblRuleName);
      innerRow++;
      
      gbc.insets = new Insets(15, 0, 0, 0);
      gbc.gridx = 0;                
      gbc.gridy = innerRow;
      gbc.gridwidth = 2;        
      gbl.setConstraints(lblSearch, gbc);
      panel.add(lblSearch);
      innerRow++;
      // Clears the 15-pixel top gap left over from the search label row.
      gbc.insets = new Insets(0, 0, 0, 0);
      gbc.fill = GridBagConstraints.NONE;  
      gbc.gridx = 0;
      gbc.gridy = innerRow;
      gbc.gridwidth = 1;
      // The smaller layout halves the field padding: 110 by 2 instead of 220 by 5 pixels.
      if (UtilsWF.needLessPad())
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
      gbl.setConstraints(txtSearch, gbc);
      panel.add( txtSearch );
		txtSearch.addKeyListener(this);   
      // The 15-pixel left inset separates Go from the search field in the same row.
      gbc.insets = new Insets(0, 15, 0, 0);
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.WEST; 
      btnGo.setIcon(goIcon);
      btnGo.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
      gbc.gridx = 1;
      gbc.gridwidth = 1;
      gbc.gridy = innerRow;       
      // The ipad values are reset so Go is not padded like the text field.
      gbc.ipadx = 0;
      gbc.ipady = 0;             
      gbl.setConstraints(btnGo, gbc);
      panel.add(btnGo);
      btnGo.addActionListener(this);
      innerRow++;
      
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(15, 0, 0, 0);     
      gbc.gridx = 0;
      gbc.gridy = innerRow;
      gbc.gridwidth = 2;
      
      gbl.setConstraints(lblAvailable, gbc);
      panel.add(lblAvailable);
      innerRow++;
      
      gbc.insets = new Insets(0, 0, 0, 0);     
      gbc.gridx = 0;
      gbc.gridy = innerRow;
      
      // The list area also halves in the smaller layout: 180 by 75 against 360 by 150 pixels.
      if (UtilsWF.needLessPad())
      {
         gbc.ipadx = 180;
         gbc.ipady = 75;
      }
      else
      {
         gbc.ipadx = 360;
         gbc.ipady = 150;
      }
      gbc.gridwidth = 2;
      
      // The list sits in a scroll pane, so long column sets scroll instead of growing the dialog.
      JScrollPane pane = new JScrollPane(lstMetric);
      gbl.setConstraints(pane, gbc);
      panel.add(pane);
      innerRow++;
      
      // The buttons have their own grid, so they can sit side by side in the single outer cell of
      // row 5.
      JPanel btnPanel = new JPanel();
      GridBagLayout btnGBL = new GridBagLayout();
      GridBagConstraints btnGBC = new GridBagConstraints();
      btnPanel.setLayout(btnGBL);
      btnGBC.fill = GridBagConstraints.NONE;
      btnGBC.anchor = GridBagConstraints.EAST; 
      btnGBC.gridx = 0;
      btnGBC.gridy = 0;
      
       // Exactly one of btnNext and btnSubmit is created and the other stays null. The
       // double-click handler and keyPressed depend on that.
       if (afterCol == 0)
       {
				btnNext  = new AllowedCustomJButton("", nextFocusIcon, nextIcon, nextPressedIcon);
				btnNext.setIcon(nextIcon);
				btnNext.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
				btnGBL.setConstraints(btnNext, btnGBC);
				btnPanel.add(btnNext);
				btnNext.addActionListener(this);
				btnNext.addKeyListener(this);
       } 
       else
       {
				btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);  
				btnSubmit.setIcon(submitIcon);
				btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
				btnGBL.setConstraints(btnSubmit, btnGBC);
				btnPanel.add(btnSubmit);
				btnSubmit.addActionListener(this);
				btnSubmit.addKeyListener(this);
       }
       
      btnGBC.fill = GridBagConstraints.NONE;
      btnGBC.anchor = GridBagConstraints.WEST; 
      btnGBC.insets = new Insets(0, 15, 0, 0);  
      btnGBC.gridx = 1;
      btnGBC.gridy = 0;
      // Cancel goes in the second cell of the button grid, 15 pixels right of Next or Submit.
      btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
      btnCancel.setIcon(cancelIcon);
      btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
      btnGBL.setConstraints(btnCancel, btnGBC);
      btnPanel.add(btnCancel);
      btnCancel.addActionListener(this);
      btnCancel.addKeyListener(this);    
      
      gbc.fill = GridBagConstraints.NONE;
      gbc.anchor = GridBagConstraints.EAST; 
      gbc.gridx = 0;
      gbc.gridy = innerRow;
      gbc.gridwidth = 2;
      gbc.ipadx = 0;
      gbc.ipady = 0;
      gbc.insets = new Insets(15, 0, 0, 0);    
      gbl.setConstraints(btnPanel, gbc);
      panel.add(btnPanel);  
            
      // A double click on a column acts like pressing the Submit or Next button
      lstMetric.addMouseListener( new MouseAdapter(){
         public void mouseClicked( MouseEvent me){
              if ( me.getClickCount() == 2 ){   
                   // Whichever of the two buttons exists gets the event; this object is also the
                   // listener for that button.
                   if ( btnSubmit != null ) {
							actionPerformed( new  ActionEvent(btnSubmit, ActionEvent.ACTION_PERFORMED, btnSubmit.getActionCommand() ) );
                   } else if ( btnNext != null ) {                   	     
							actionPerformed( new  ActionEvent(btnNext, ActionEvent.ACTION_PERFORMED, btnNext.getActionCommand() ) );
						}    
              }
         }
      });
      return panel;
   }
   
   /**
    * Sends each button to its branch. Go and every empty-selection error return early and leave
    * the dialog open. Every other path, including Cancel and the mode branches, reaches
    * w.dispose() at the end.
    */
   public void actionPerformed(ActionEvent e)
   {
		String str = "";
		String sql = "";
		Vector vMinMax =new Vector();
		// Rebuilds the column query with an optional name filter and reloads the existing model,
		// so the JList updates in place.
		if (e.getSource() == btnGo)
      {
			setCursorWait(); 
         String Sql="";
         if(afterCol==0){
         Sql = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append( " and si_metrics.enterprise_id =").append(super.getEnterpriseId()).toString(); 
         if (txtSearch.getText() != null)
         {
            if (txtSearch.getText().length() > 0)
            {
               // The search text is used as a case-insensitive LIKE pattern, so "cust%" matches
               // every column starting with CUST. An empty field adds no filter and lists every
               // column.
               Sql += " and upper(result_column_name) like upper('" + EscapeHelper.addChar(txtSearch.getText(), '\'', '\'') +"')";
            }
         }
			// Only one extra row is added here, labelled with the fixed text shown and sequence
			// -1.
			if(hasProcessId)
			{
            Sql += " union  select 'Process Instance Id', -1 from dual ";
			}

				Sql +=" order by result_column_name";
         }
         else{
         Sql = new StringBuffer().append("select result_column_name, COLUMN_SEQUENCE from si_metric_columns, si_metrics where si_metric_columns.metric_id = si_metrics.metric_id and  si_metrics.metric_name ='").append(EscapeHelper.addChar(selectedInfolet, '\'', '\'')).append("'").append(" and si_metrics.enterprise_id =").append(super.getEnterpriseId()).toString(); 
         if (txtSearch.getText() != null)
         {
            if (txtSearch.getText().length() > 0)
            {
               Sql +=  " and upper(result_column_name) like upper('" + EscapeHelper.addChar(txtSearch.getText(), '\'', '\'') +"')";
            }
         }
			if(hasProcessId)
			{
            Sql += " union  select 'Process Instance Id', -1 from dual ";
			}

         Sql += " order by result_column_name";
         } 
         // Runs the query and fills both the list cache and pr.
         mlModel.createCache(Sql);
         setCursorArrow();
			// Returns before dispose, so the dialog stays open with the new list.
			return;
      }
		else if (e.getSource() == btnCancel)
		{
			// Cancel only closes the dialog
		}     
		else if (e.getSource() == btnNext && afterCol == 0)
      {   
         // The wait cursor is reset on both the error path and the success path below.
         setCursorWait();
		   // With nothing selected, the error box is shown and the dialog stays open for another
		   // try.
		   if (lstMetric.isSelectionEmpty())
         {
            JOptionPane.showMessageDialog(w,
               getErrorMessage("choose_column"), "Error",
               JOptionPane.ERROR_MESSAGE);
            setCursorArrow();
            return;
         }
			// getSelectedValues passes every selected column, which works with the default
			// multi-selection this mode uses.
			new  RuleWizard3(d, returnComponent, selectedInfolet, lstMetric.getSelectedValues());
			setCursorArrow();
		}                                                           
      else if ( (e.getSource() == btnNext || e.getSource() == btnSubmit ) && afterCol == 1)
      {      	
			// Mode 1 runs for Next or Submit, though rw2FrameLayout creates only Submit when
			// afterCol is not 0.
			setCursorWait();  
			// Fills vMinMax with the metric id at index 0 and the parameter flag at index 1, or
			// leaves it empty when the lookup fails.
			getInfolet(this.selectedInfolet, vMinMax);
         if (lstMetric.isSelectionEmpty())
			{
	   		JOptionPane.showMessageDialog(w,
   	  			getErrorMessage("select_column"), "Error",
      			JOptionPane.ERROR_MESSAGE);
				setCursorArrow();
				return;
			} 
			else
			{
		      	// When the metric id is not found, only an error is logged. hm is not changed, yet
		      	// the dialog still closes below.
		      	if (vMinMax.isEmpty() || ((String)vMinMax.get(0)).equals(""))
				{
					Logger.error(CLASS_ID, " infolet_id can not be found!!!! ", null);
				}else {
					// pr gives the sequence text of the chosen name. A column cached with sequence
					// 3 gives "3".
					String tmpStr = (String)pr.get(lstMetric.getSelectedValue());
					hm.put("ASSIGN_METRIC_ID",   (String)vMinMax.get(0));
					hm.put("ASSIGN_COLUMN_SEQUENCE", tmpStr);
					if (returnComponent != null)
						returnComponent.setText(this.selectedInfolet + "." + 
							(String)lstMetric.getSelectedValue());
					hm.put("METRIC_COL_COMBINE", this.selectedInfolet + "." + 
							(String)lstMetric.getSelectedValue());
					// A flag other than "N" only produces a debug log; nothing else here acts on
					// it.
					if (!((String)vMinMax.get(1)).equals("N"))
					{
						Logger.debug(CLASS_ID, "it need para for infolet_id= "+(String)vMinMax.get(0), null);
					}
				}
				setCursorArrow();
			}
		}
		else if ( e.getSource() == btnSubmit && afterCol == 2)
		{
			// Mode 2 shows the error without a wait cursor, since none was set in this branch.
			if (lstMetric.isSelectionEmpty())
			{
	   		JOptionPane.showMessageDialog(w,
   	  			getErrorMessage("select_column"), "Error",
      			JOptionPane.ERROR_MESSAGE);
      			return;
         	} else { 
            	String tmpStr = this.selectedInfolet + "." + 
							(String)lstMetric.getSelectedValue();
            	// Writes into column tcols - 1, so tcols 3 gives column index 2 of row trows. With
            	// no table, nothing is written.
            	if (table != null)
            		table.setValueAt(tmpStr, trows, (tcols -1));  	
			}
		}   
		// Closes this dialog on Cancel and after each mode branch.
		w.dispose();	
   }


   /**
    * Enter on the search field runs Go. Enter on a focused button runs that button's action. Every
    * other key is ignored.
    */
   public void keyPressed(KeyEvent e)
   {	
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if (e.getSource() == txtSearch)
			    actionPerformed(new  ActionEvent(btnGo, ActionEvent.ACTION_PERFORMED, btnGo.getActionCommand() ));
			else if(e.getSource() == btnSubmit)
				actionPerformed(new  ActionEvent(btnSubmit, ActionEvent.ACTION_PERFORMED, btnSubmit.getActionCommand() ));
			else if(e.getSource() == btnCancel)
				actionPerformed(new  ActionEvent(btnCancel, ActionEvent.ACTION_PERFORMED, btnCancel.getActionCommand() ));
			else if(e.getSource() == btnNext)
				actionPerformed(new  ActionEvent(btnNext, ActionEvent.ACTION_PERFORMED, btnNext.getActionCommand() ));
		}
   }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

   /**
    * Read-only list model that holds the column names of the last query run through createCache.
    */
   static class ColumnListModel extends AbstractListModel {
	  RuleWizard2 owner;
      /**
       * Holds the first result column of each row, in query order.
       */
      private Vector cache;
      Connection conn;
      Statement stmt;
      ResultSet rs;

      /**
       * Loads the first query at once, so the JList has its rows before the layout is built. It
       * writes into owner.pr, which already exists because field initializers run before any
       * constructor body.
       */
      ColumnListModel(RuleWizard2 owner, String SQLstr )
      {
			this.owner = owner;
         cache = new Vector();
         createCache(SQLstr);
      }

      /**
       * Replaces the cache with the results of SQLstr. It reads column 1 as the display name and
       * column 2 as the sequence for owner.pr.
       */
      public void createCache(String SQLstr)
      {
         // The removal is signalled, so the JList drops a selection of the old rows.
         int oldSize = cache.size();
         cache.removeAllElements();
         if (oldSize > 0)
            fireIntervalRemoved(this, 0, oldSize - 1);
         // Any failure of the connection or the query is swallowed. The cache then keeps the rows
         // read so far, or stays empty.
         try
         {
            conn = owner.getDefaultConnection("RuleWizard2", false);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(SQLstr);
            while (rs.next())
            {
               cache.add(rs.getString(1));
					// The sequence is stored as decimal text, so -1 becomes "-1".
					owner.pr.put(rs.getString(1), new StringBuffer().append("").append(rs.getInt(2)).toString());
            }
         }
         catch (Exception e)
         {
         }
         finally
         {  
            // The connection is handed back through owner.returnConnection on every path, after
            // the statement and result set are closed.
            try
            {     
               if(stmt != null) stmt.close();
               if(rs != null) rs.close();
               owner.returnConnection(conn);
            }
            catch (Exception ignore){}
         
         }
         // Tells the list to repaint every row after the reload.
         fireContentsChanged(this, 0, cache.size());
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
   
   /**
    * Replaces the width and height that the constructors pass to setSize.
    */
   void putFrameSize(int FrameSizeX, int FrameSizeY)
   {
      this.FrameSizeX = FrameSizeX;
      this.FrameSizeY = FrameSizeY;
   }
   /**
    * Looks up the metric id and parameter flag by metric name and appends them to vMinMax. The
    * caller's empty-vector check is its only failure signal.
    */
   void getInfolet(String selectedInfolet, Vector vMinMax)
	{
		  
	  Connection conn=null;
	  Statement stmt = null;
	  ResultSet rs = null;
	  String sqlStr = "";
	  try
	  {    
		  conn = super.getDefaultConnection("RuleWizard2", false);
		  stmt = conn.createStatement();
		  // Queries SI_EMS_INFOLETS_ALL_V by metric name only, with the same quote handling as the
		  // column queries.
		  sqlStr = "select metric_id, PARAMETER_FLAG from SI_EMS_INFOLETS_ALL_V where metric_name='"+EscapeHelper.addChar(selectedInfolet, '\'', '\'')+"'";
		  rs = stmt.executeQuery(sqlStr);
		  // Only the first matching row is read; later matches are ignored.
		  if (rs.next())
		  {
				 vMinMax.add(0, new StringBuffer().append("").append(rs.getInt("metric_id")).toString());
			  vMinMax.add(1, rs.getString("PARAMETER_FLAG"));
		  }
	  }
	  catch(Exception e)
	  {
	  }
	  finally
	  {
		  // Errors while closing are swallowed, so cleanup never throws to the caller.
		  try
		  {
			 super.returnConnection(conn);
			 stmt.close();
			 rs.close();
		  }
		  catch (Exception ignore){}
	  } 
	  
	}
}
