/*
 * Shows a modal dialog in which the user gives numbered display orders to the result columns of
 * one metric, and writes the chosen column names back into a cell of the caller's table. The
 * constructor builds the dialog. initialize lays out the widgets and calls
 * loadProcessFlowObjectProperties, which reads every column of the metric from si_metric_columns
 * into metricOrderColumnList, pre-fills orders from the cell's existing value and shows the list
 * in the table. metricOrderColumnList stays the full master list, while a search only replaces
 * what the table shows. getUserInput copies table edits into the master list before each search
 * and submit, and matchDisplayOrders copies stored orders back onto search results. On submit,
 * validFields checks the orders, then the names are sorted by order and joined with ";" into
 * column 6 of the given row.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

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
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public class DisplayColumns extends WorkFlowDBAccess 
	implements ActionListener, FocusListener, MouseListener, MouseMotionListener,
		   KeyListener {
  /**
   * Map key for a column's display order, kept as a String: the text the user typed, or "" when
   * the column is not displayed.
   */
  static final String S_C_DISPLAY_ORDER = "DISPLAY_ORDER";
  /**
   * Map key for the column name read from RESULT_COLUMN_NAME; every list is matched on this value
   * by exact string equality.
   */
  static final String S_C_DISPLAY_COLUMN = "DISPLAY_COLUMN";
  static final String CLASS_ID = "DisplayColumns";
  
  // gui objects
  JButton btnSubmit = new JButton("");
  JButton btnCancel = new JButton(""); 
  
  // button images
  ImageIcon btnCancelImg,btnSubmitImg, btnGoImg,btnCancelImg_f, btnSubmitImg_f,btnCancelImg_p, btnSubmitImg_p;
  JLabel lblSearch = new JLabel("Search for Columns");
  JButton btnSearch = new NoFocusJButton("");
  JTextField txtSearch = new JTextField(7);
  JTable table;
  JTable inputTable;
  /**
   * Row of inputTable whose column 6 is read at load time and overwritten on submit.
   */
  int rowNum = 0;
  /**
   * Stays 0 when the constructor gets a null or empty id; a non-numeric id makes Integer.valueOf
   * throw in the constructor.
   */
  int metricId = 0;
  /**
   * Master list of HashMaps, one per column of the metric, holding the orders for all columns even
   * when a search shows only some of them.
   */
  ArrayList metricOrderColumnList;
  ToolTipManager toolmger;
  
  /** Creates the modal dialog for selecting the display columns of a metric. */
  public DisplayColumns(JFrame parentFrame, String metricId, int row, JTable inputTable) {
  	if (metricId != null && !metricId.equals("")) {
  		this.metricId = Integer.valueOf(metricId).intValue();
  	}
  	this.rowNum = row;
  	this.inputTable = inputTable;
  	d = new JDialog(parentFrame, true);	
  	// w must be set before initialize runs, because initialize adds a window listener to w and the
  	// validation messages use w as their parent.
  	w = d;
  	d.getContentPane().add(initialize());
  	d.setTitle("ProcessFlow Designer -  Select Display Columns");
  	d.pack();
  	// setSize after pack overrides the packed size with a fixed 580 by 600.
  	d.setSize(580, 600);
  	d.setLocation(100,50);
  	}    

  JPanel initialize() {
  String imgPath = getImagePath();
      
    btnCancelImg = new ImageIcon(imgPath+"button_cancel.gif");
    btnSubmitImg = new ImageIcon(imgPath+"button_submit.gif");
    btnGoImg = new ImageIcon(imgPath+"button_go.gif");
    
    btnCancelImg_f = new ImageIcon(imgPath+"button_cancel_focus.gif");
    btnSubmitImg_f = new ImageIcon(imgPath+"button_submit_focus.gif");
    
    btnCancelImg_p = new ImageIcon(imgPath+"button_cancel_focus_pressed.gif");
    btnSubmitImg_p = new ImageIcon(imgPath+"button_submit_focus_pressed.gif");
    
   	//My custom buttons
    btnSubmit = new AllowedCustomJButton("", btnSubmitImg_f, btnSubmitImg, btnSubmitImg_p);
    btnCancel = new AllowedCustomJButton("", btnCancelImg_f, btnCancelImg, btnCancelImg_p);
  
    btnCancel.setIcon(btnCancelImg);
    btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    btnSubmit.setIcon(btnSubmitImg);
    btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
    
    btnSearch.setIcon(btnGoImg);
    btnSearch.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
   
    lblSearch.setFont(Constant.labelFont);
    lblSearch.setForeground(Constant.labelColor);
    
    //labels
    int y = 0;
    JPanel pnlResult = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    pnlResult.setLayout(layout);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 0, 0);
    c.gridx = 0;
    c.gridy = y;
    c.gridwidth = 2;
    layout.setConstraints(lblSearch, c);
    pnlResult.add(lblSearch);
    
    //text and search button
    y++;
    c.fill = GridBagConstraints.NONE;
    Insets txtIndentInset = new Insets(0, 0, 0, 0);
    c.insets = txtIndentInset ;
    // needLessPad chooses the smaller internal padding, for example 110 instead of 140 pixels of
    // extra width for the search field.
    if (UtilsWF.needLessPad()) {
    	c.ipadx = 110;
    	c.ipady = 2;
	} else {
    	c.ipadx = 140;
    	c.ipady = 5;
	}
    c.anchor = GridBagConstraints.WEST;
    c.gridx = 0;
    c.gridy = y;
    c.gridwidth = 1;
    layout.setConstraints(txtSearch, c);
    pnlResult.add(txtSearch);
    
    Insets btnIndentInset = new Insets(0, 15, 0, 0);
    c.insets = btnIndentInset;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.ipadx = 0;
    c.ipady = 0;
    c.gridx = 1;
    c.gridy = y;
    layout.setConstraints(btnSearch, c);
    pnlResult.add(btnSearch);
    
    //table
    y++;
    table = new JTable();
    table.addMouseListener(this);
    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.setHorizontalScrollBarPolicy(
		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setVerticalScrollBarPolicy(
		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    Insets indentInset = new Insets(15, 0, 0, 0);
    c.insets = indentInset;
    c.gridx = 0;
    c.gridy = y;
    c.gridwidth = 2;
    if (UtilsWF.needLessPad()) {
    	c.ipadx = 260;
    	c.ipady = 210;
	} else {
    	c.ipadx = 520;
    	c.ipady = 420;
	}
    layout.setConstraints(scrollPane, c);
    pnlResult.add(scrollPane);
    
    //submit and cancel
    y++;
    JPanel pnlSave = new JPanel();
    GridBagLayout saveLayout = new GridBagLayout();
    GridBagConstraints s = new GridBagConstraints();
    pnlSave.setLayout(saveLayout);
    s.fill = GridBagConstraints.NONE;
    s.anchor = GridBagConstraints.EAST;
    s.gridx = 0;
    s.gridy = 0;
    s.gridwidth = 1;
    saveLayout.setConstraints(btnSubmit, s);
    pnlSave.add(btnSubmit);
    
    btnIndentInset = new Insets(0, 15, 0, 0);
    s.insets = btnIndentInset;
    s.gridx = 1;
    s.gridy = 0;
    saveLayout.setConstraints(btnCancel, s);
    pnlSave.add(btnCancel);
    
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    c.gridx = 0;
    c.gridy = y;
    c.gridwidth = 2;
    c.ipadx = 0;
    c.ipady = 0;
    c.insets = new Insets(15, 0, 0, 0);
    layout.setConstraints(pnlSave, c);
    pnlResult.add(pnlSave);
     
    //action listeners
    w.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
      }
    });
    btnSubmit.addActionListener(this);
    btnCancel.addActionListener(this);
    btnSearch.addActionListener(this);
     
    btnSubmit.addFocusListener(this);
    btnCancel.addFocusListener(this);
   
    txtSearch.addKeyListener(this);
    table.addMouseMotionListener(this);
    // The table is registered with the shared ToolTipManager so that the text set in mouseMoved is
    // shown.
    toolmger = ToolTipManager.sharedInstance();   
    toolmger.registerComponent(table);
    
    // Loading must come after the table is created, because it replaces the table's model.
    loadProcessFlowObjectProperties();
		
    return pnlResult;               
  }
  
  
  public void focusGained(FocusEvent e){
  }
  
  public void focusLost(FocusEvent e){
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if( source == btnCancel )
      processCancel();
    else if( source == btnSubmit )
      processSubmit();
    else if(source == btnSearch)
      processSearch() ;
    
  }
  
  void processCancel() {
    disposeForm();
  }
    
  /**
   * Get user input and save in the metric OrderColumnList object
   */
  void getUserInput() {
    
    if( table.getCellEditor() != null )
      table.getCellEditor().stopCellEditing();
    
    // The code reads column 0 of the model as the order value and column 1 as the column name.
    for( int r = 0; r < table.getModel().getRowCount(); ++r ) {
      Object value = table.getModel().getValueAt(r,0);
      String s_colname= table.getModel().getValueAt(r,1).toString();
      
      for(int i=0; i<metricOrderColumnList.size(); i++)
      {
        HashMap hm = (HashMap)metricOrderColumnList.get(i);
        if(s_colname.equals(hm.get(S_C_DISPLAY_COLUMN).toString()))
        {
            if (value != null && value.toString().trim().length() > 0) {
            hm.put(S_C_DISPLAY_ORDER, value.toString() );
            } else {
            hm.put(S_C_DISPLAY_ORDER, "");
            }
            metricOrderColumnList.set(i,hm);
          
            break;
       } 
     }    
    }
  }
  
  /**
   * For example, orders A=2, C=1 and B blank collect to [2,1], sort to [1,2] and produce "C;A".
   * With no orders at all, an empty string is written. An exception is only logged, and the dialog
   * is closed anyway.
   */
  void processSubmit() {
    if( table.getCellEditor() != null )
      table.getCellEditor().stopCellEditing();
        
    // validFields shows its own error message; returning here keeps the dialog open so the user
    // can correct the input.
    if (!validFields()) {
      return;
    }
    try {		
      // get user input from table
      getUserInput();
      Vector v_display_order = new Vector();
      for (int i=0; i<metricOrderColumnList.size(); i++) {
        HashMap hm_columnDetails = (HashMap)metricOrderColumnList.get(i);
        if (hm_columnDetails.get(S_C_DISPLAY_ORDER)  != null && hm_columnDetails.get(S_C_DISPLAY_ORDER).toString().length() > 0) {
            v_display_order.addElement(hm_columnDetails.get(S_C_DISPLAY_ORDER).toString().trim());
        }
      }
		
      // sorting 
      int temporder;
      int iorder_def[] = new int[v_display_order.size()];
      for (int i=0; i<v_display_order.size(); i++) {
        iorder_def[i] = Integer.parseInt(v_display_order.elementAt(i).toString());
      }

      // Using a simple exchange sort
      for (int i=0; i < iorder_def.length-1; i++) {
        for (int j=i+1; j < iorder_def.length; j++) {
            if (iorder_def[i] > iorder_def[j]) {
                temporder = iorder_def[i];
                iorder_def[i] = iorder_def[j];
                iorder_def[j] = temporder;
            }
        }
      }
      StringBuffer s_colmns = new StringBuffer();
      for (int i=0; i<iorder_def.length; i++) {
        for (int j=0; j<metricOrderColumnList.size(); j++) {
            HashMap hm_columnDetails = (HashMap)metricOrderColumnList.get(j);
            Object order_obj = hm_columnDetails.get(S_C_DISPLAY_ORDER);
            if (order_obj != null && order_obj.toString().trim().length() > 0) {
                if (Integer.parseInt(order_obj.toString().trim()) == iorder_def[i]) {
                    // A separator goes before every name except the first.
                    if (i != 0) {
                        s_colmns.append(";");
                    }
                    s_colmns.append(hm_columnDetails.get(S_C_DISPLAY_COLUMN).toString());
                    break;
                }
            }
        }
      }
      // This is the same cell that fillInitialDisplayOrder reads, so reopening the dialog on this
      // row shows these orders again.
      inputTable.setValueAt(new String(s_colmns), rowNum, 6);
    } 
    catch (Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    }
    disposeForm();
  }
    
  /**
   * Current edits are saved before the table model is replaced, so the orders the user has typed
   * survive the search. Empty search text lists all columns. The connection is returned in the
   * finally block, including after the early return when the database is down.
   */
  void processSearch() {
    Connection con=null;
    try {
      getUserInput();
      con = getDefaultConnection(CLASS_ID, false);
      if (isDBDown()) {
      	return;
      }
      ArrayList al =  getColumnList(con, metricId, txtSearch.getText().trim());
      // Fresh rows from the database carry only names, so stored orders are copied onto them by
      // name.
      matchDisplayOrders(al);
      DisplayColumnsTableModel ctm = new DisplayColumnsTableModel(al);
      table.setModel(ctm);
      adjustColumnSize(table);
      adjustRowHeight(table);
    } catch (Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    } finally {
    		returnConnection(con);
    }
  }
  
  /**
   * Columns with no master entry keep no order key. A master entry with a null order becomes "".
   */
  void matchDisplayOrders(ArrayList al) {
    for(int i = 0; i < al.size(); ++i ){
      HashMap hm = (HashMap)al.get(i);
      String colName = hm.get(S_C_DISPLAY_COLUMN).toString();
      for(int j = 0; j < metricOrderColumnList.size(); ++j ){
        HashMap hm1 = (HashMap)metricOrderColumnList.get(j);
        if(colName.equals(hm1.get(S_C_DISPLAY_COLUMN).toString())) {
            hm.put(S_C_DISPLAY_ORDER, (hm1.get(S_C_DISPLAY_ORDER) != null? hm1.get(S_C_DISPLAY_ORDER).toString():""));
            break;
        } 
      }
    }
  }
  
  // catalog related methods
  public static ArrayList getColumnList(Connection con, int metric_id,String column){
    Statement stmt = null;
    ResultSet rs = null;
    ArrayList list = new ArrayList();
    String sql = "";
    
    try {
        // column must not be null; "" means no filter.
        if (column.equals("")) {
            sql = "SELECT RESULT_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID = " + metric_id;
        }
        else {

            // The search text goes through SQLHelper.stringQuote before being put into the quoted
            // literal. It is used as a LIKE pattern, so text without % or _ only matches a whole
            // name, ignoring case because of UPPER on both sides.
            sql = "SELECT RESULT_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID = " +
                metric_id + " AND UPPER(RESULT_COLUMN_NAME) LIKE UPPER('" + com.fendatix.systemi.sql.SQLHelper.stringQuote(column) + "')";
        }

        sql +=" ORDER BY 1";
        Logger.debug(CLASS_ID,"column list sql: " + sql, null);

        stmt = con.createStatement();
        rs = stmt.executeQuery(sql);
        while (rs.next()) {
            HashMap hm = new HashMap();
            hm.put(S_C_DISPLAY_COLUMN, rs.getString(1));
            list.add(hm);
        }

        Logger.debug(CLASS_ID,"column list sql FINISHED..........", null);

    } catch (Exception ex) {
      Logger.debug(CLASS_ID, "exception: " + ex, ex);
    } finally {
          com.fendatix.systemi.sql.SQLHelper.closeResultSet(rs);
          com.fendatix.systemi.sql.SQLHelper.closeStatement(stmt);
    }
    return list;
  }
   

  // UI related methods
  void adjustColumnSize(JTable table) {
    TableColumn tc = null;
    for(int i = 0; i < table.getColumnCount(); ++i ) {
	 tc = table.getColumnModel().getColumn(i);
        switch(i) {
	case 0:
	  tc.setPreferredWidth(100);
	  break;
	case 1:
	  tc.setPreferredWidth(420);
	  break;
        default:
            tc.setPreferredWidth(100);
        }
    }
  }
  
  void adjustRowHeight(JTable table) {
    table.setRowHeight(20);
  }


/**
 * Three checks run in order: every non-blank order parses as an integer, no two orders are equal,
 * and each lies in 1..n, where n is the number of non-blank orders. Together they require exactly
 * 1..n with no gaps. For example, orders 1 and 3 give n=2, so 3 fails the range check, and orders
 * 2 and 2 fail the uniqueness check. Each failure shows a message and returns false.
 */
public boolean	validFields() {
  	getUserInput();
  		Vector v_display_order = new Vector();
   		for (int i=0; i<metricOrderColumnList.size(); i++) {
   			HashMap hm_columnDetails = (HashMap)metricOrderColumnList.get(i);
   			//Need to check if display order already have some value
   			if (hm_columnDetails.get(S_C_DISPLAY_ORDER) != null && hm_columnDetails.get(S_C_DISPLAY_ORDER).toString().length() > 0) {
   				v_display_order.addElement(hm_columnDetails.get(S_C_DISPLAY_ORDER).toString().trim());
			}
   		}
   		// Check if we have display order values as integer values?
   		String s_column_name = "";
    	for (int i=0; i<metricOrderColumnList.size(); i++) {
    		HashMap hm_columnDetails = (HashMap)metricOrderColumnList.get(i);	
    		if(hm_columnDetails.get(S_C_DISPLAY_ORDER) != null && hm_columnDetails.get(S_C_DISPLAY_ORDER).toString().trim().length() > 0) {
    			try {
    				Integer.parseInt(hm_columnDetails.get(S_C_DISPLAY_ORDER).toString().trim());
    			} catch(NumberFormatException nfe) {
    				s_column_name = hm_columnDetails.get(S_C_DISPLAY_COLUMN).toString();
    				String errorString = getErrorMessage("display_order_not_number");
    				// The message text comes from getErrorMessage, and the offending column name
    				// is filled into it with MessageFormat.
    				JOptionPane.showMessageDialog(w, MessageFormat.format(errorString, s_column_name), "Error",
    					JOptionPane.ERROR_MESSAGE);
    				return false;
    			}
    		}
    	}
   		// Checking uniqueness of display order
   		boolean b_validDisplayOrder = true;
   		if (v_display_order.size() > 1) {
   			for (int i=0; i<v_display_order.size()-1; i++) {
   				for (int j=i+1; j<v_display_order.size(); j++) {
	   				// The values are compared as integers, so "01" and "1" count as duplicates.
	   				if ((Integer.valueOf(v_display_order.elementAt(i).toString()).intValue() == Integer.valueOf(v_display_order.elementAt(j).toString()).intValue())) {
	   					b_validDisplayOrder = false;
					}
				}
	   		}
	   		if (!b_validDisplayOrder) {
	   			JOptionPane.showMessageDialog(w, getErrorMessage("display_order_not_unique"), "Error",
    					JOptionPane.ERROR_MESSAGE);
   				return false;
	   		}
   		}
   		// Check that every display order value lies within 1..n
   		if (v_display_order.size() > 0) {
	   		for (int i=0; i<v_display_order.size(); i++ ){ 
	   			if (Integer.parseInt(v_display_order.elementAt(i).toString()) <= 0 || Integer.parseInt(v_display_order.elementAt(i).toString()) > v_display_order.size()) {
	   				JOptionPane.showMessageDialog(w, getErrorMessage("display_order_not_sequence"), "Error",
        			JOptionPane.ERROR_MESSAGE);
        			return false;
				}	
   			}
   		} else {
   			// No orders at all is valid, and submit then writes an empty string.
   			return true;
   		}
   return true;
   }

      
  public JButton getSubmitButton() {
    return btnSubmit;
  }
  
  public JButton getCancelButton() {
    return btnCancel;
  }

  	/* Auto fill the display order from the input (Stored) info (if exists). */
	void fillInitialDisplayOrder(ArrayList a_tableDetails) {
		try {

   			String s_inputDisplayString = inputTable.getValueAt(rowNum, 6) != null ? inputTable.getValueAt(rowNum, 6).toString() : ""; 
   			if (s_inputDisplayString.length() > 0) {
   				StringTokenizer st =new StringTokenizer(s_inputDisplayString, ";");
   				int i_count = 0;
   				while (st.hasMoreTokens()) {
   					String s_column_name = st.nextToken();
   					++i_count;
   					// Putting the appropriate display order in the column details
     				for (int i=0; i<a_tableDetails.size(); i++) {
     					HashMap hm_columnDetails = (HashMap)a_tableDetails.get(i);
     					String s_colName = hm_columnDetails.get(S_C_DISPLAY_COLUMN).toString();
     					if (s_colName.equals(s_column_name)) {
     						hm_columnDetails.put(S_C_DISPLAY_ORDER,""+i_count);
     						break;
     					}
     				}
   				}
   			}
   		} catch(Exception ex) {   
   			Logger.error(CLASS_ID, "exception: " + ex, ex);
   		}
	}
  
  /**
   * Runs once from initialize and returns early when isDBDown reports true; the connection is
   * returned in the finally block either way.
   */
  public void loadProcessFlowObjectProperties() {
    Connection con = null;
    try {
      con = getDefaultConnection(CLASS_ID, true);
      if (isDBDown()) {
      	return;
      }
    // The master list is built only here; later searches never replace it.
    metricOrderColumnList = getColumnList(con, metricId, "");
    fillInitialDisplayOrder(metricOrderColumnList);
    DisplayColumnsTableModel ctm = new DisplayColumnsTableModel(metricOrderColumnList);
    table.setModel(ctm);
    adjustColumnSize(table);
    adjustRowHeight(table);
    } catch (Exception ex) {
      Logger.error(CLASS_ID, "exception: " + ex, ex);
    } finally {
    		returnConnection(con);
    }
  }

  
  //mouse listener methods
  public void mouseReleased(MouseEvent me){}
  
  public void mousePressed(MouseEvent me){}
  
  public void mouseEntered(MouseEvent me){}
  
  public void mouseExited(MouseEvent me){}
  
  public void mouseDragged(MouseEvent me){}
  
  public void mouseClicked(MouseEvent me){}
  
  /**
   * The tooltip under the pointer is set to the full name in the name column, so a name cut off by
   * the column width can still be read.
   */
  public void mouseMoved(MouseEvent me) {
     Point p = me.getPoint();
     if( me.getSource() instanceof JTable) {
     	JTable tb = (JTable)me.getSource();
     	int row = tb.rowAtPoint(p);
     	int column = tb.getColumnModel().getColumnIndexAtX(me.getX());
     	// A tooltip is shown only over column 1, the column name, where long names may be
     	// cut off.
     	tb.setToolTipText(null);
     	boolean b_disableToolTip = (column == 1) ? false : true; 
     	if( b_disableToolTip ) {
     		return;
     	}	    
     	
     	// An empty name shows no tooltip.
     	if(!tb.getValueAt(row, column).toString().equals("")) {
     		toolmger.setEnabled(true);
     	   	tb.setToolTipText(tb.getValueAt(row, column).toString());
     	} 
     }
  }
  // key listner methods 
  public void keyPressed(KeyEvent ke) {
  	// Pressing Enter in the search field runs the same search as the Go button.
  	if ((ke.getSource() == txtSearch) && (ke.getKeyCode() == KeyEvent.VK_ENTER)) {
  		processSearch();
	}
  }
  public void keyReleased(KeyEvent ke) {}
  public void keyTyped(KeyEvent ke) {}
   
  
}
