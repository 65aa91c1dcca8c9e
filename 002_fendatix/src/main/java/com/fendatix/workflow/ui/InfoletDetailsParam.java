/*
 * Shows a modal dialog that lists the parameters of one metric, read from the database. The
 * constructor builds the dialog around the panel from initialize, which lays out a table and an OK
 * button and then calls loadProcessFlowObjectProperties. That method fetches rows through
 * getInfoletParams, swaps stored codes for names in convertLookups, and installs the rows in an
 * InfoParamsTableModel. The static hasParams runs a narrower form of the same query to test
 * whether the metric has any parameter row.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

@SuppressWarnings({ "serial" })
public class InfoletDetailsParam extends WorkFlowDBAccess implements ActionListener {
	static final String CLASS_ID = "InfoletDetailsParam";
	String metricName = null;
	// This first button is replaced in initialize, and actionPerformed compares the event source
	// with whatever btnOk holds at that time.
	JButton btnOk = new JButton("");
	JTable table;
	ImageIcon okIcon, okFocusIcon, okPressedIcon;
	
	
	public InfoletDetailsParam(JDialog parentDlg, String metricName)  {
        super();
        this.metricName = metricName;
        // The dialog is modal and owned by parentDlg; w points to the same dialog because
        // initialize adds its window listener through w.
        this.d = new JDialog(parentDlg, true);
        this.w=this.d;    
        this.d.getContentPane().add(initialize());
        this.d.setTitle("ProcessFlow Designer - "+ " Infolet Parameters - " + metricName);
        this.d.pack();
        // Setting the size after pack overrides the packed size with a fixed 870 by 330.
        this.d.setSize(870, 330);
        // On a modal dialog setVisible(true) blocks, so the constructor returns only after the
        // dialog is closed.
        this.d.setVisible(true);
    }
	JPanel initialize(){
		String imagePath = getImagePath();
		okIcon = new ImageIcon(imagePath + "button_ok.gif");
        okFocusIcon = new ImageIcon(imagePath + "button_ok_focus.gif");
        okPressedIcon = new ImageIcon(imagePath + "button_ok_focus_pressed.gif");
        // The OK button listener is added further down to this replacement, not to the button made
        // at field initialisation.
        btnOk = new AllowedCustomJButton("", okFocusIcon, okIcon, okPressedIcon);
        btnOk.setIcon(okIcon);
		btnOk.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		int rowNo=0;
		JPanel jPanel = new JPanel();
		GridBagLayout gridBag = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    jPanel.setLayout(gridBag);
        c.fill = GridBagConstraints.BOTH;
        
        table = new JTable();
        JScrollPane scrollPane = new JScrollPane(table);
        c.gridx = 0;
	    c.gridy = rowNo;	
	    c.gridwidth = 3;
	    // The table's internal padding is halved when needLessPad is true: 400 by 100 instead of
	    // 800 by 200.
	    if(UtilsWF.needLessPad()){
	    	c.ipady = 100;
	    	c.ipadx = 400;	    	
	    }else{
	    	c.ipady = 200;
	    	c.ipadx = 800;   	
	    }   

	    // The table cell has no bottom inset, so the 15-pixel top inset of the button row alone
	    // sets the gap between them.
	    c.insets = new Insets(15,15,0,15);    
	    gridBag.setConstraints(scrollPane, c);
        jPanel.add(scrollPane);
        rowNo++;
        
        // The button sits in column 2 of the table's three-column span and is anchored east, so it
        // lines up with the table's right edge.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 2;
	    c.gridy = rowNo;	
	    c.gridwidth = 1;
	    c.ipady = 0;
    	c.ipadx = 0;
    	c.insets = new Insets(15,15,15,15);
	    gridBag.setConstraints(btnOk, c);
        jPanel.add(btnOk);  
        w.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent we){
			}
		});
		btnOk.addActionListener(this);
		// Loading must follow the creation of table, because it calls table.setModel.
		loadProcessFlowObjectProperties();
		return jPanel;
	}
	/*
	 * Ok button event handler
	 */
	public void actionPerformed(ActionEvent e){
		if(e.getSource()==btnOk){
			disposeForm();
			return;
		}		
	}
	// Sets preferred widths by column index for nine columns; any column past index 8 gets 100.
	void adjustColumnSize(JTable table){
		TableColumn col=null;		 
		String[] dummyVals={"","","","","","","","",""};		
		for(int i=0;i<table.getColumnCount();i++){
			col = table.getColumnModel().getColumn(i);
	    	switch(i){
				case 0:
					col.setPreferredWidth(60);
					break;
				case 1:
					col.setPreferredWidth(100);
					break;
				case 2:
					col.setPreferredWidth(120);
					break;
				case 3:
					col.setPreferredWidth(100);
					break;
				case 4:
					col.setPreferredWidth(100);
					break;
				case 5:
					col.setPreferredWidth(40);
					break;
				case 6:
					col.setPreferredWidth(60);
					break;
				case 7:
					col.setPreferredWidth(140);
					break;
				case 8:
					col.setPreferredWidth(80);
					break;	
				default:
					col.setPreferredWidth(100);
		    }
		}
	}
	void adjustRowHeight(JTable table){
		table.setRowHeight(20);
	}
	// Any exception is logged and the table keeps the model it had, and the connection is returned
	// in finally either way.
	public void loadProcessFlowObjectProperties() {
        Connection con = null;
        try {
            con = getDefaultConnection(CLASS_ID, true);
	
            ArrayList arrList = getInfoletParams(con, metricName);
             
        	// Each lookup map is keyed by the stored code and is read by convertLookups to find
        	// the display name.
        	HashMap typeLookup = SQLHelper.getLookupNameMap(con, "METRIC_COLUMN_TYPE");
        	HashMap paramModeLookup = SQLHelper.getLookupNameMap(con, "PARAMETER_MODE");
        	HashMap dropDownLookup = SQLHelper.getLookupNameMap(con, "FIELD_TYPE");
        	
        	// The row maps are changed in place, so the model built next already holds names
        	// rather than codes.
        	convertLookups(arrList, typeLookup, paramModeLookup, dropDownLookup);
        	         	
        	InfoParamsTableModel tableModel = new InfoParamsTableModel(arrList);
        	
		        
			table.setModel(tableModel);	
			
			// Widths are set after setModel because a new model makes the table recreate its
			// columns, which would drop earlier widths.
			adjustColumnSize(table);
	        adjustRowHeight(table);
		        
            
        } catch (Exception exp) {
            Logger.error(CLASS_ID,"exception: " + exp, exp);
        } finally{
        	returnConnection(con);
        }
    }
	/*
	 * Replaces the stored codes of type, mode and drop-down with their lookup names
	 */
	void convertLookups(ArrayList arrList, HashMap typeLookup, HashMap paramModeLookup, HashMap dropDownLookup){
		try {
				HashMap p; 
				String type ;
				String mode;
				String drop;
				for(int i=0;i<arrList.size();i++){
					p=(HashMap) arrList.get(i);
					// String.valueOf turns a null code into the text "null", which is then looked
					// up like any other key.
					type = String.valueOf(p.get("PARAMETER_TYPE"));
					mode = String.valueOf(p.get("PARAMETER_MODE"));
					// A null DROP_DOWN is looked up as code "2", so if "2" has a name, that name
					// is shown for a row that had no value.
					drop = (p.get("DROP_DOWN")!=null?p.get("DROP_DOWN").toString():"2");
					// A missing lookup entry or a null code leaves that value as stored, and the
					// loop goes on with the next row.
					if(typeLookup.get(type)!=null) p.put("PARAMETER_TYPE", typeLookup.get(type).toString());
					if(paramModeLookup.get(mode)!=null) p.put("PARAMETER_MODE", paramModeLookup.get(mode).toString());
					if(dropDownLookup.get(drop)!=null) p.put("DROP_DOWN", dropDownLookup.get(drop).toString());
					arrList.set(i,p);
				}
                
	    } catch (Exception exp) {
	        Logger.error(CLASS_ID,"exception: " + exp, exp);
	    }
	}
	
	// Returns one HashMap per parameter row, keyed by column name; on failure it logs and returns
	// the rows gathered so far, which may be none, and never null.
	public static ArrayList getInfoletParams(Connection con, String metricName ){
		final ArrayList arrList = new ArrayList();
        try {
	
            // The metric is found by name in a subquery, and the name is passed through
            // SQLHelper.stringQuote before it goes between the quotes.
            String queryStr=
                   "select " +
           		   " SEQUENCE_NUMBER  " + 
           		   ",PARAMETER_NAME" + 
           		   ", PARAMETER_TYPE " + 
           		   ",PARAMETER_MODE" + 
           		   ", DEFAULT_VALUE" + 
           		   ", INCREMENTAL_KEY " + 
           		   ", INPUT_METRIC_NAME" + 
           		   ", INPUT_COLUMN_NAME " + 
           		   ",DROP_DOWN " + 
           		   ", PARAMETER_DESC" + 
           		   ", PARAMETER_MANDATORY "+ 
           		   " from " +
           		   "si_metric_parameters_v " +
           		   " where " +
           		   " metric_id = (select metric_id from si_metrics_t where metric_name = '" + 
           		   SQLHelper.stringQuote(metricName) + 
           		   "')";
			
            Logger.debug(CLASS_ID, "queryStr: " + queryStr, null);
			// Columns are read by position 1 to 11 in select-list order, so changing the select
			// list means changing these indexes too.
			SQLHelper.executeQuery(con, queryStr, new ResultHandler(){
				 public void handle(ResultSet rs) throws SQLException {
					 while(rs.next()){
						 HashMap hm = new HashMap();
						 hm.put("SEQUENCE_NUMBER",rs.getString(1));
						 hm.put("PARAMETER_NAME",rs.getString(2));
						 hm.put("PARAMETER_TYPE",rs.getString(3));
						 hm.put("PARAMETER_MODE",rs.getString(4));
						 hm.put("DEFAULT_VALUE",rs.getString(5));
						 hm.put("INCREMENTAL_KEY",rs.getString(6));
						 hm.put("INPUT_METRIC_NAME",rs.getString(7));
						 hm.put("INPUT_COLUMN_NAME",rs.getString(8));
						 hm.put("DROP_DOWN",rs.getString(9));
						 hm.put("PARAMETER_DESC",rs.getString(10));
						 hm.put("PARAMETER_MANDATORY",rs.getString(11));
						 arrList.add(hm);
					 }
				 }
			});

        } catch (Exception exp) {
            Logger.error(CLASS_ID,"exception: " + exp, exp);
        }
        return arrList;
    }
	// Returns true only when the query yields at least one row; a query failure is logged and
	// gives false.
	public static boolean hasParams(Connection con, String metricName ){
        boolean hasParams = false;
        final StringBuffer strBuf = new StringBuffer();
        try {
	
            String queryStr=
                   "select" +
           		   " SEQUENCE_NUMBER " + 
           		   " from " +
           		   "si_metric_parameters_v " +
           		   " where " +
           		   " metric_id = (select metric_id from si_metrics_t where metric_name = '" + 
           		   SQLHelper.stringQuote(metricName) + 
           		   "')";
			
            Logger.debug(CLASS_ID, "queryStr: " + queryStr, null);
			SQLHelper.executeQuery(con, queryStr, new ResultHandler(){
				 public void handle(ResultSet rs) throws SQLException {
					 // Only the first row is read; a null SEQUENCE_NUMBER still appends the text
					 // "null", so the buffer is not empty.
					 if(rs.next()){ 
						 strBuf.append(rs.getString(1));
					}
				 }
			});
			// The buffer stays empty only when there was no row or the query failed before the
			// handler appended anything.
			if(strBuf.length()>0){
				hasParams = true;
			}
        } catch (Exception exp) {
            Logger.error(CLASS_ID,"exception: " + exp, exp);
        } 
        return hasParams;
    }
}
