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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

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
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

/**
 * Choose a filter from filter list on top of infolet to one metric attribute
 * and set parameters for the filter
 **/
public class FilterListSelection extends WorkFlowDBAccess implements ActionListener, FocusListener, 
															   MouseListener, KeyListener{


    /**
     * Holds the filter lists under the NORMAL_ or DEFAULT_INPUT_FILTER_LIST key and the parameters
     * under NORMAL_ or DEFAULT_FILTER_PARAMETERS; inputCategory picks which pair is used.
     */
    HashMap data = null;
    final static String C_NORMAL_INPUT_FILTER_LIST = "NORMAL_INPUT_FILTER_LIST";
    final static String C_DEFAULT_INPUT_FILTER_LIST = "DEFAULT_INPUT_FILTER_LIST";
    
    final static String S_C_METRIC_ID       = "METRIC_ID";
    final static String S_C_COLUMN_SEQ      = "COLUMN_SEQ";
    final static String S_C_FILTER_ID		= "FILTER_ID";
    final static String S_C_DESCRIPTION     = "DESCRIPTION";
    final static String S_C_EXPRESSION      = "EXPRESSION";
    final static String S_C_FILTER_NAME     = "FILTER_NAME";
	final static String S_C_PARAMETER_FLAG	= "PARAMETER_FLAG";
	final static String S_C_INFOLET    		= "infolet_icon";


    /**
     * Column indexes of the filter table; the value in column 0 is matched against FILTER_NAME of
     * the selectable filters.
     */
    final static int POSITION_FILTER_ID    = 0;
	final static int POSITION_SELECT       = 1;
	final static int POSITION_PARAMETERS   = 2;
	
	final String CLASS_ID = "FilterListSelection";




    JButton btnSubmit    = new JButton("");
    JButton btnCancel    = new JButton("");
    ImageIcon cancelIcon, submitIcon, goIcon, 
    		  cancelFocusIcon, submitFocusIcon,
			  cancelPressedIcon, submitPressedIcon;
	JLabel lblSearch 	  = new JLabel("Search for Filters");
	JButton btnSearch = new NoFocusJButton("");
    JTextField txtSearch  = new JTextField(7);
    JLabel lblMandatory   = new JLabel("There are some mandatory filters associated with this infolet which are not shown in this list.");
	//filter list in this filter properties panel
	JTable table;
	//attribute table we go back to
	JTable attrTable;
	JTable inputTable;
	JTable defaultInputTable;
	JTable securityTable;
	String inputCategory="normal_input"; //can be normal_input or default_input
	String infoletName = "";

	//metric attribute in metric properties panel
	int rowNum = 0;
	int colSeq = 0;
	int metricId = 0;

	//the complete list of filters for this metric attribute, including mandatory ones
	ArrayList completeFilterList = new ArrayList();
	//filters related to this metric id
	ArrayList nonMandatoryFilterList = new ArrayList();
	//those filters, which are already in ModelTable as well as in data
	ArrayList assignedFilterList = new ArrayList();
	

    /**
     * create a new panel to add or edit a filter node
     *
     * @param frame                 main frame to start from
     * @param data                  the hashmap with all process properties
     * @param auRowNum               the row num of current selected attribute in input data table
     * @param metricId               the current metric id
     * @param inputCategory          default_input or normal_input
     * @param completeFilterList    complete filter list can be included selectively
     * @param nonMandatoryFilterList   the list of filters which can be selected from
     * @param attrTable              attribute table that concern to current filter
     * @param inputTable             normal input table
     * @param defaultInputTable      default input table
     * @param securityTable          security table
     * @param infoletName            the name of the infolet
     */

	public FilterListSelection(JFrame frame, HashMap data, int auRowNum, 
    		                   String metricId, String inputCategory, 
							   ArrayList completeFilterList, ArrayList nonMandatoryFilterList, 
							   JTable attrTable, JTable inputTable, JTable defaultInputTable, 
							   JTable securityTable,
							   String infoletName) {

		this.data = data;

		// A null or empty metric id leaves metricId at 0; non-numeric text makes Integer.valueOf
		// throw.
		if (metricId != null && !(metricId.equals("")))
			this.metricId = (Integer.valueOf(metricId)).intValue();

		this.rowNum = auRowNum;
		//'normal_input' or 'default_input'
		this.inputCategory = inputCategory;
		this.completeFilterList = completeFilterList;
		this.nonMandatoryFilterList = nonMandatoryFilterList;
		this.attrTable = attrTable;
		this.inputTable = inputTable;
		this.defaultInputTable = defaultInputTable;
		this.securityTable = securityTable;
		this.infoletName = infoletName;
		
		String colSeqStr = this.attrTable.getValueAt(this.rowNum, 0).toString();
		// An empty column sequence leaves colSeq at 0.
		if (colSeqStr != null && colSeqStr.length() > 0) {
		    colSeq = (Integer.valueOf(colSeqStr)).intValue();
        }
		

        // The dialog is modal.
        d = new JDialog(frame, true); // Modal
    
        w = d;
        // initialize reads rowNum, colSeq, inputCategory, data and the filter lists while it loads
        // the table, so all of them must be set before this call.
        d.getContentPane().add(initialize());
        d.setTitle("ProcessFlow Designer -  Select One Filter");
        d.pack();
        
		// The extra 20 pixels of height make room for the mandatory filter notice that initialize
		// adds in the same case.
		if (completeFilterList.size() > nonMandatoryFilterList.size())
		    d.setSize(580,320);
		else 
		    d.setSize(580,300);
		
		d.setLocation(200,200);

	} //end of constructor



    /**
     * initialize
     */
	JPanel initialize() {

		String imagePath = getImagePath();
		cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
		submitIcon = new ImageIcon(imagePath + "button_submit.gif");
		goIcon     = new ImageIcon(imagePath + "button_go.gif");
		cancelFocusIcon = new ImageIcon(imagePath + "button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(imagePath + "button_submit_focus.gif");
		cancelPressedIcon = new ImageIcon(imagePath + "button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(imagePath + "button_submit_focus_pressed.gif");

		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		btnSearch.setIcon(goIcon);
		btnSearch.setBorder(new EmptyBorder(new Insets(0,0,0,0)));


        lblSearch.setFont(Constant.labelFont);
        lblMandatory.setFont(Constant.labelFont);
        lblSearch.setForeground(Constant.labelColor);
        lblMandatory.setForeground(Constant.labelColor);
        
        int offset = 0;

        JPanel rightpanel = new JPanel();
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        rightpanel.setLayout(grid);

        c.fill = GridBagConstraints.HORIZONTAL;
//*********************************top row********************************************
        c.insets = new Insets(0, 0, 0, 0);
        c.gridx = 0;
        c.gridy = offset;
        c.gridwidth = 2;
        grid.setConstraints(lblSearch, c);
        rightpanel.add(lblSearch);
        offset++;

//*********************************2nd row********************************************
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        // The smaller padding is used when UtilsWF.needLessPad() is true.
        if (UtilsWF.needLessPad()) {
	        c.ipadx = 110;
	        c.ipady = 2;
	    } else {
	        c.ipadx = 140;
	        c.ipady = 5; 
	    }
	    
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = offset;
        c.gridwidth = 1;
        grid.setConstraints(txtSearch, c);
        rightpanel.add(txtSearch);


        // The search button sits in column 1 of the same row, 15 pixels to the right of the text
        // field.
        c.insets = new Insets(0, 15, 0, 0);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.ipadx = 0;
		c.ipady = 0;
        c.gridx = 1;
        c.gridy = offset;
        grid.setConstraints(btnSearch, c);
        rightpanel.add(btnSearch);
        offset++;
        

// 		filter List 
		table = new JTable();
		table.addMouseListener(this);
		JScrollPane sp = new JScrollPane(table);

        c.insets = new Insets(15, 0, 0, 0);
        c.gridx = 0;
        c.gridy = offset;
        c.gridwidth = 2;
		if (UtilsWF.needLessPad()) {
			c.ipadx = 260;
	        c.ipady = 60;
        } else {
			// With this padding the scroll pane is 520 wide, the sum of the preferred column
			// widths 410 + 40 + 70.
			c.ipadx = 520;
	        c.ipady = 120;
        }
        grid.setConstraints(sp, c);
        rightpanel.add(sp);

        offset++;
		//infomessage
		if (completeFilterList.size() > nonMandatoryFilterList.size()) { 
			c.insets = new Insets(15, 15, 0, 15);
        	c.gridx = 0;
        	c.gridy = offset;
        	c.gridwidth = 2;
			c.ipadx = 0;
        	c.ipady = 0;
	        grid.setConstraints(lblMandatory, c);
    	    rightpanel.add(lblMandatory);
    	   	offset++; 
  		}
  	
//*********************************bottom row********************************************
        JPanel bottompanel = new JPanel();
        GridBagLayout bottomgrid = new GridBagLayout();
        GridBagConstraints bottomc = new GridBagConstraints();
        bottompanel.setLayout(bottomgrid);

        bottomc.fill = GridBagConstraints.NONE;
		bottomc.anchor = GridBagConstraints.EAST;
        bottomc.gridx = 0;
        bottomc.gridy = 0;
        bottomc.gridwidth = 1;
        bottomgrid.setConstraints(btnSubmit, bottomc);
        bottompanel.add(btnSubmit);
        
        // Cancel sits 15 pixels to the right of submit.
        bottomc.insets = new Insets(0, 15, 0, 0);
        bottomc.gridx = 1;
        bottomc.gridy = 0;
        bottomgrid.setConstraints(btnCancel, bottomc);
        bottompanel.add(btnCancel);
              
        //Add the panel to the whole "table" 
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy = offset;
        c.gridwidth = 2;
        c.ipadx = 0;
		c.ipady = 0;
        c.insets = new Insets(15, 0, 0, 0);
        grid.setConstraints(bottompanel, c);
        rightpanel.add(bottompanel);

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

        loadProcessFlowObjectProperties();

		return rightpanel;
	} //end of initialize


    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
    }


    /**
     * execute if action performed
     * @param event the event triggerd
     */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == btnCancel) 
		    processCancel();
		else if (source == btnSubmit) 
		    processSubmit();
		else if (source == btnSearch)
		    processSearch();
	}



    /**
     * if user click cancel button destroy form
     */
	void processCancel() {
		disposeForm();
	}

    /**
     * if user click submission button do further processing
     */
    
	void processSubmit() {
        // Stops an open cell edit so that a checkbox still being edited is written into the model
        // before the select column is read below.
        if (table.getCellEditor() != null) {
			table.getCellEditor().stopCellEditing();
		}
		
        if (! validFields())
            return;

	    Connection conn = null;
		try {
			conn = getDefaultConnection(CLASS_ID, false);
			// Returning here skips disposeForm, so the dialog stays open; the finally block still
			// returns the connection.
			if (isDBDown()) return;

			ArrayList tdata = new ArrayList();
			ArrayList clearIds = new ArrayList();
	
			String key = C_NORMAL_INPUT_FILTER_LIST;	
            if (inputCategory.equals("default_input"))
                key = C_DEFAULT_INPUT_FILTER_LIST;

    		//get the processflow objects which are included in data table
			if (data.get(key) != null) {
		    	// A copy of the list that data holds is changed below and put back only when every
		    	// step succeeds; a new list is used only when the key is absent.
		    	tdata = new ArrayList((ArrayList)data.get(key));
			}

			// Column 0 of the attribute table holds the column sequence; the constructor reads the
			// same cell into colSeq.
			String currColSeq = "" + attrTable.getValueAt(rowNum, POSITION_FILTER_ID).toString();
			
			// The metric id is resolved from the infolet name; zero or a negative result is
			// matched as "REPLACE".
			int realMid = SQLMisc.getMetricId(conn, infoletName, this.getEnterpriseId(), this.getUserId());
			// The resolved id as text, or "REPLACE", is what stored entries are matched against
			// below.
			String midStr = ""+realMid;
			if (realMid <= 0)
				midStr = "REPLACE";



	    	//loop all filters in this table
	    	for (int i = 0; i < table.getModel().getRowCount(); i++) {
	        	Object filter_name = table.getModel().getValueAt(i, POSITION_FILTER_ID);
	        	// Boolean.valueOf gives true only for the text "true" in any case; every other
	        	// cell value counts as not selected.
	        	boolean selected = Boolean.valueOf((table.getModel().getValueAt(i, POSITION_SELECT)).toString()).booleanValue();
				
				//if this filter is selected, add this filter to list
				if (selected) {
					boolean isFilterInList = false;
					HashMap filterMap = new HashMap();

					//fill metric_id in filterMap
					filterMap.put(S_C_METRIC_ID, data.get("METRIC_ID"));
					//but when metric id == 0, we better use "REPLACE" from string
					if (data.get(S_C_METRIC_ID) == null || (data.get(S_C_METRIC_ID)).toString().equals("0")) {
						filterMap.put(S_C_METRIC_ID, "replace");
					}
					filterMap.put(S_C_COLUMN_SEQ, "" + colSeq);
					filterMap.put(S_C_FILTER_NAME, filter_name.toString());

					// Stays empty when no selectable filter has this name; FILTER_ID, DESCRIPTION
					// and EXPRESSION are then not put into filterMap.
					String curFilterId = "";
					//extract more values from the selectable filter list
					for ( int j=0; j<nonMandatoryFilterList.size(); j++) {
				    	HashMap fp = (HashMap)nonMandatoryFilterList.get(j);
				    	String curFilterName = fp.get(S_C_FILTER_NAME).toString();

				    	if (filter_name.toString().equals(curFilterName)) {
						   	curFilterId = fp.get(S_C_FILTER_ID).toString();
						   	filterMap.put(S_C_FILTER_ID, curFilterId);
					     	filterMap.put(S_C_DESCRIPTION, fp.get(S_C_DESCRIPTION));
	                 		filterMap.put(S_C_EXPRESSION, fp.get(S_C_EXPRESSION));
							break;      
				      	} //endif
				    } //end for

					int pos = 0;

					//if this argument is already in the list, replace it
					for (int k=0; k<tdata.size(); k++) {
						HashMap hm = (HashMap)tdata.get(k);
						
						boolean tmidEquals = false;
						// Compared ignoring case because entries built here store "replace" in
						// lower case when the metric id is missing or "0", while midStr uses
						// "REPLACE".
						if (hm.get(S_C_METRIC_ID) != null && ((hm.get(S_C_METRIC_ID)).toString()).equalsIgnoreCase(midStr))						
							tmidEquals = true;
		
						boolean colSeqEquals = false;
						if (hm.get(S_C_COLUMN_SEQ) != null && (hm.get(S_C_COLUMN_SEQ)).toString().equalsIgnoreCase(currColSeq))
							colSeqEquals = true;
	
						boolean currFilterIdEqualsStored = false;
						if (hm.get(S_C_FILTER_ID) != null && (hm.get(S_C_FILTER_ID)).toString().equalsIgnoreCase(curFilterId))
							currFilterIdEqualsStored = true;
		
						//metric id, column seq and filter id are equal, so update entry
						if (tmidEquals && colSeqEquals && currFilterIdEqualsStored) {
			    			isFilterInList = true;
			    			pos = k;
						}
					} //end for
					
					if (isFilterInList) {
			    		tdata.set(pos, filterMap);
						}
					else {
			    		tdata.add(filterMap);
			    	}
				} 
			//filter isn't selected -> delete it, if it was included in tdata
				else {

					// get the filter id from the selectable filter list
				    String curFilterId = "";
				    // Only the filter id is needed to find and clear the stored entry.
				    for (int j=0; j<nonMandatoryFilterList.size(); j++) {
				    	HashMap fp = (HashMap)nonMandatoryFilterList.get(j);
				    	String curFilterName = fp.get(S_C_FILTER_NAME).toString();
				    	
				    	if (filter_name.toString().equals(curFilterName)) {
				    	    curFilterId = fp.get(S_C_FILTER_ID).toString();
				    	    break;
				    	} //end if
					} //end for
					  					  
					int pos = 0; boolean fil_found = false;

					for (int k=0; k<tdata.size(); k++) {
						
						HashMap hm = (HashMap)tdata.get(k);
	
						boolean tmidEquals = false;
						if (hm.get(S_C_METRIC_ID) != null && (hm.get(S_C_METRIC_ID)).toString().equalsIgnoreCase(midStr))						
							tmidEquals = true; 
		
						boolean colSeqEquals = false;
						if (hm.get(S_C_COLUMN_SEQ) != null && (hm.get(S_C_COLUMN_SEQ)).toString().equalsIgnoreCase(currColSeq))
							colSeqEquals = true;
	
						boolean currFilterIdEqualsStored = false;
						if (hm.get(S_C_FILTER_ID) != null && ((hm.get(S_C_FILTER_ID)).toString()).equalsIgnoreCase(curFilterId))
							currFilterIdEqualsStored = true;
		
						//metric id, column seq and filter id are equal, so remove entry
						if (tmidEquals && colSeqEquals && currFilterIdEqualsStored) {
							fil_found = true;
							pos=k;
						}
					}

					// Removes at most one matching entry, the last one found; clearFilterParam
					// below is called whether or not an entry was found.
					if (fil_found)
						tdata.remove(pos);
					//clear stored filter parameter for this entry once all rows are processed
					clearIds.add(curFilterId);
				} //end ifelse

			} //end for

			// Puts the list back under the same key, which stores it when data had none before.
			for (int i = 0; i < clearIds.size(); i++)
				clearFilterParam(midStr, "" + colSeq, (String)clearIds.get(i), inputCategory, data);
			data.put(key, tdata);
			Logger.debug(CLASS_ID, "save data: "+data, null);
		} catch (Exception ex) {
            Logger.error(CLASS_ID, "exception: " + ex, ex);
            JOptionPane.showMessageDialog(w, "The filter selection could not be saved.", "Error", JOptionPane.ERROR_MESSAGE);
            return;

		} finally {
			returnConnection(conn);
		}

		disposeForm();

	} //end of processSubmit




	/**
     * search correspondent filters according to specified search pattern
     */
	void processSearch() {

	    Connection conn = null;
	    try {
	    	conn = getDefaultConnection(CLASS_ID, false);
		if (isDBDown()) return;
	
	    	// Replacing the selectable list keeps it in step with the new table model;
	    	// validFields, notAllParamHasInput and mouseClicked all read table row i as entry i of
	    	// this list.
	    	nonMandatoryFilterList = InfoletDB.getFilterList(
	                conn,
	                metricId,
	                (txtSearch.getText()).trim(),
	                true);
	        
	        // The same assignedFilterList as in the initial load marks assigned filters in the
	        // search results.
	        FilterTableModel model = new FilterTableModel(
	                    nonMandatoryFilterList,
	                    getImagePath(),
	                    conn,
	                    metricId,
	                    colSeq,
	                    inputCategory,
						assignedFilterList);
	        
	        table.setModel(model);
		    adjustColumnSize(table);
		    adjustRowHeight(table);
	    } catch (Exception ex) {
       	    Logger.error(CLASS_ID, "exception: " + ex, ex);

		} finally {
			returnConnection(conn);
		}


	}

    
    /**
     * clear specified filter parameter
     *
     * @param metricId     the metric id, infolet is input of
     * @param colSeq       the column sequence
     * @param filterId     the id of filter
     * @param inputCategory normal_input or default_input
     * @param data         the HashMap of all parameters
     */
    static void clearFilterParam(String metricId,
                                String colSeq,
                                String filterId,
                                String inputCategory,
                                HashMap data) {
    
		// Parameters of default inputs are kept under a separate key from those of normal inputs.
		String key = "NORMAL_FILTER_PARAMETERS";
        if (inputCategory.equals("default_input"))
            key = "DEFAULT_FILTER_PARAMETERS";
			
		if (data.get(key) != null) {
		
			//list for this filter parameter
			ArrayList hmList = (ArrayList)data.get(key);
	
			//now check for all arguments, whether it is included already or not
	        HashMap hm;
	
	        for (int a = 0; a < hmList.size(); a++) {
	
	            hm = (HashMap)hmList.get(a);
	
				boolean midEquals = false;
				// Metric id, column sequence and filter id must all match exactly, including case,
				// for an entry to be removed.
				if ((hm.get(S_C_METRIC_ID)).toString().equals(metricId)) 
				 	midEquals = true; 
	
				boolean colEquals = false;
				if ((hm.get(S_C_COLUMN_SEQ)).toString().equals(colSeq)) 
				 	colEquals = true;
				
	    		boolean filEquals = false;
				if ((hm.get(S_C_FILTER_ID)).toString().equals(filterId)) 
				 	filEquals = true;
	
				if (midEquals && colEquals && filEquals) {
					// Removing shifts the later entries down by one, so the index is stepped back
					// to look at the same position again; with five entries and a match at index
					// 2, the old index 3 is checked next as index 2, and every matching entry is
					// removed.
					hmList.remove(a);
					//entry deleted from list -> decrement
					a--;
				}
	
	        } //end for
			//store the updated list back to data
			data.put(key, hmList);
		}

    }








	/**
     * check if the parameters of given filter have no input attribute
     *
     * returns false when the filter has no parameters or when a stored
     * parameter entry for this filter has both an input metric id and
     * an input column sequence
     *
     * @param rowNum         row num in the table of selectable filters
     * @param mid            the metric ID of that infolet
     * @param colSeq         the column sequence of that attribute
     * @param filterId       the id of the filter, which is applied to this attribute
     * @return               true if not all parameters have inputs
     */
	boolean notAllParamHasInput(int rowNum, String mid, String colSeq, String filterId) {
		// Returns true when the filter takes parameters and no stored parameter entry for this
		// metric, column and filter has both an input metric id and an input column sequence,
		// including when no parameter list is stored at all.
		boolean notAllParamsHaveInput = true;


		//no parameter-flag -> return false
		if ( !((HashMap)nonMandatoryFilterList.get(rowNum)).get(S_C_PARAMETER_FLAG).toString().equalsIgnoreCase("Y")) {
			notAllParamsHaveInput = false;
			return notAllParamsHaveInput;
		} 


		String hm_key = "NORMAL_FILTER_PARAMETERS";
        if (inputCategory.equals("default_input"))
            hm_key = "DEFAULT_FILTER_PARAMETERS";

		Logger.debug(CLASS_ID, "mid: "+mid+", colSeq: "+colSeq+", filterId: "+filterId, null);	
		
        if (data.get(hm_key) != null) {
        
        	ArrayList hmList = (ArrayList)data.get(hm_key);
         
        	//loop all filter parameters of the current filter on the currentAttribute
			//and look for one with a complete input
			
			boolean found = false;
          
        	for (int j=0; j<hmList.size(); j++) {
            	HashMap hm = (HashMap)hmList.get(j);
 
				Logger.debug(CLASS_ID, "hp: "+hm, null);	
            	
	    		// The metric id is compared ignoring case, while column sequence and filter id
	    		// must match exactly.
	    		if (hm.get(S_C_METRIC_ID).toString().equalsIgnoreCase(mid)
	    				&& hm.get(S_C_COLUMN_SEQ).toString().equals(colSeq)
	    				&& hm.get(S_C_FILTER_ID).toString().equals(filterId)) {

	            	//all properties belong to the requested set
					Object inMetricId = hm.get("INPUT_METRIC_ID");
					Object inColumnSeq = hm.get("INPUT_COLUMN_SEQ");
	            	
	            	//input metric id and input column seq are given
					if (inMetricId != null && inMetricId.toString().length() > 0
							&& inColumnSeq != null && inColumnSeq.toString().length() > 0) {

						found = true;
						break;        
	            	}
	    		}

        	} //end for all filter parameters


			//a parameter with input was found
        	if (found) {
            	notAllParamsHaveInput = false;
        	}
    	}
		Logger.debug(CLASS_ID, "notAllParamHasInput returns: "+notAllParamsHaveInput, null);	
    	
		return notAllParamsHaveInput;
	}




	/**
     * adjust column sizes of given table
     * with respect to the content
     */
	void adjustColumnSize(JTable table) {

        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            
            switch (i) {
                // The three known columns add up to 410 + 40 + 70 = 520; any further column gets
                // 100.
                case POSITION_FILTER_ID:  column.setPreferredWidth(410); break;
				case POSITION_SELECT:     column.setPreferredWidth(40); break;
				case POSITION_PARAMETERS: column.setPreferredWidth(70); break;
            	default:                  column.setPreferredWidth(100); break;
            }
		}
	} //end of adjustColumnSize



    /**
     * adjust row height of specified table in order to have more visible area
     */
    void adjustRowHeight(JTable table) {
        
        // A fixed height of 20 pixels is used for every row.
        int newRowHeight = 20;
		
		table.setRowHeight(newRowHeight);
	
    }


    /**
     * Validation:
     * every selected filter with parameters must have an input for them:
     * if there is one missing -> ERROR, return false
     * else return true
     */
    public boolean validFields() {

	    boolean ok = true;

		//loop all filters in this table
    	for (int i = 0; i < table.getModel().getRowCount(); i++) {
        	Object filter_name = table.getModel().getValueAt(i, POSITION_FILTER_ID);
   	     	boolean selected = (Boolean.valueOf((table.getModel().getValueAt(i, POSITION_SELECT)).toString())).booleanValue();
	
	 		//only selected filters are checked
			if (selected) {
	
		        String currFilterId = "";
		
		        //look up the filter id in the selectable filter list
                for ( int j=0; j<nonMandatoryFilterList.size(); j++) {
    		    	
    		    	HashMap fp = (HashMap)nonMandatoryFilterList.get(j);
	    	    	String curFilterName = fp.get(S_C_FILTER_NAME).toString();
		
		    	   	if (filter_name.toString().equals(curFilterName)) {
		
		   	    		currFilterId = fp.get(S_C_FILTER_ID).toString();
		
		    		   	break;      
		        	} //endif
		    	} //end for
		
				
        	    // Without a stored metric id the lookup uses "REPLACE".
        	    String mid = "REPLACE";
		        if (data.get(S_C_METRIC_ID) != null) 
	            	mid = (data.get(S_C_METRIC_ID)).toString();

				// The table row index i is also the index into nonMandatoryFilterList.
				boolean notAllParamHasInput = notAllParamHasInput(i, mid, "" + colSeq, currFilterId);
	
				// Checking stops at the first selected filter without parameter input; its name
				// fills placeholder {0} of the message and submission is refused.
				if (notAllParamHasInput) {
					String error_key = "filter_param_no_source";
				    String errMsg = getErrorMessage(error_key);
					JOptionPane.showMessageDialog(w, MessageFormat.format(errMsg, 
																			 new Object[] { filter_name.toString() }
																			 ),
												  "Error",
												  JOptionPane.ERROR_MESSAGE);
		   	        return false;
				}
			} //end if selected

		} //end for




    	return ok;
    }







    	    
    /**
     * getter for submit button
     * @return the submit button
     */
    public JButton getSubmitButton() {
        return btnSubmit;
    }


    /**
     * getter for cancel button
     * @return the cancel button
     */
    public JButton getCancelButton() {
        return btnCancel;
    }


    /**
     * getter for ProcessFlow Object properties
     * @return the hashmap containing all properties of the ProcessFlow Object
     */
    public HashMap getProperties() {
    	return data;
    }


 	/**
     * load the assigned filters of this attribute and fill the filter table
     */
    public void loadProcessFlowObjectProperties() {
		Connection conn = null;

		Logger.debug(CLASS_ID, " load data: " + data, null);
        if (data == null) 
            return;
            
        try {
			conn = getDefaultConnection(CLASS_ID, true);
			if (isDBDown()) return;


			String key = C_NORMAL_INPUT_FILTER_LIST;	
            if (inputCategory.equals("default_input"))
                key = C_DEFAULT_INPUT_FILTER_LIST;
			
			boolean isFilterInList = false;
			
	    	//get the filter prop which are included in data table
			Logger.debug(CLASS_ID, "data.get(target): "+data.get(key), null);
			if (data.get(key) != null) {

		    	ArrayList tdata = (ArrayList)data.get(key);

		    	// Only metric id and column sequence are compared here, so every stored filter of
		    	// this attribute is collected, whatever its filter id.
		    	for (int i=0; tdata != null && i < tdata.size(); i++) {
		        	HashMap tmp = (HashMap)tdata.get(i);

 					Logger.debug(CLASS_ID, "pp....: "+tmp, null);	

					String curColSeq = "" + attrTable.getValueAt(rowNum, 0).toString();

   					
					int mid = SQLMisc.getMetricId(conn, infoletName, this.getEnterpriseId(), this.getUserId());
					String midStr = ""+mid;
					if (mid <= 0)
						midStr = "REPLACE";

					Logger.debug(CLASS_ID, "midStr: "+midStr+", curColSeq: "+curColSeq, null);	


					
					boolean tmidEquals = false;
					if (tmp.get(S_C_METRIC_ID) != null && ((tmp.get(S_C_METRIC_ID)).toString()).equalsIgnoreCase(midStr))						
						 tmidEquals = true; 
	
					boolean colSeqEquals = false;
					if (tmp.get(S_C_COLUMN_SEQ) != null && (tmp.get(S_C_COLUMN_SEQ)).toString().equalsIgnoreCase(curColSeq))
					  	colSeqEquals = true; 
					
					
					if (tmidEquals && colSeqEquals) {
		        	  isFilterInList = true;
					  // Entries taken from data are added to the list that the table model marks
					  // as assigned.
					  assignedFilterList.add(tmp); //tmp is the map of the current assigned filter
		        	} //end if
		      
		    	} //end for tdata
			} //end if null


   			Logger.debug(CLASS_ID, "isFilterInList: "+isFilterInList, null);	


			// When data holds no filter for this attribute, the assigned filters are read from the
			// database instead.
			if (!isFilterInList) {
   				assignedFilterList = InfoletDB.getAssignedFilterList(conn, metricId, colSeq, inputCategory);
			}

			
			FilterTableModel model = new FilterTableModel(
                                    nonMandatoryFilterList,
                                    getImagePath(),
                                    conn,
                                    metricId,
                                    colSeq,
                                    inputCategory,
									assignedFilterList);

            table.setModel(model);

	        adjustColumnSize(table);
    	    adjustRowHeight(table);

		} catch (Exception ex) {
           	Logger.error(CLASS_ID, "exception: " + ex, ex);

		} finally {
			returnConnection(conn);
		}

    } //end of loadProcessFlowObjectProperties


	public void mouseReleased(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}


	/**
	 * get the name of column, which was clicked and react depending ot given column
	 */
    public void mouseClicked(MouseEvent e){

		//double clicks on the filter table are ignored
		if ((e.getSource() == table) && (e.getClickCount() == 2)) {
			return;
		}

        Point p = e.getPoint();

		//filter table
		if (e.getSource() == table) {
		  int row = ((JTable)e.getSource()).rowAtPoint(p);
		  int col = ((JTable)e.getSource()).getColumnModel().getColumnIndexAtX(e.getX());


		  switch (col) {
		  		// Only the parameters column reacts; clicks in other columns fall to the default
		  		// case and are ignored.
		  		case POSITION_PARAMETERS:
					HashMap filterEntry = (HashMap)nonMandatoryFilterList.get(row);
					Logger.debug(CLASS_ID, "clicked filter entry: "+filterEntry, null);
					
					// Filters whose PARAMETER_FLAG is not "Y", in any case, have no parameters to
					// edit.
					if (!(filterEntry.get(S_C_PARAMETER_FLAG).toString().equalsIgnoreCase("Y"))) {
						JOptionPane.showMessageDialog(w, getErrorMessage("filter_no_parameter"), "Error", JOptionPane.ERROR_MESSAGE);
						//no parameters -> go out	
						return;
					}

                    String filterId = filterEntry.get(S_C_FILTER_ID).toString();
				   	new CommonParameters( d , data, metricId+"","", filterId, rowNum,
										"filter", inputCategory, attrTable, inputTable,
										defaultInputTable, securityTable, infoletName, true, new JTable(), false).startForm();
					break;
			
			
				default:break;
	          } //end switch

		} //end if	
		

	}//end of mouseClicked



    public void keyPressed(KeyEvent e)  {
     	Object source = e.getSource();

        // Enter in the search field runs the same search as the go button.
        if (source == txtSearch && e.getKeyCode() == KeyEvent.VK_ENTER) {
            processSearch();
		}
        
    }

    public void keyReleased(KeyEvent e)   {}

    public void keyTyped(KeyEvent e)    {}









}//end of screen class FilterListSelection
