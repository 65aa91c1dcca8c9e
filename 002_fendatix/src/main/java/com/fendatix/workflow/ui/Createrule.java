/*
 * Builds and runs a modal dialog that creates a new threshold or edits an existing one, then saves
 * it through stored procedures. The edit constructor first loads the stored row into thres_info
 * and sets isInDB. putLayout then builds the form from that map, or from the database clock when
 * nothing was loaded. Pressing Create or Submit runs validateForm, which calls hasDependency, and
 * then toDB, which reads START_DATE from thres_info and the end date that validateForm parsed into
 * final_endDate. Dates pass between these methods as epoch-millisecond strings in thres_info and
 * as the 17-character text that getFormatDate returns.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Implements ActionListener so one handler serves every button; the dialog fields d and w used
 * throughout are set in the constructors.
 */
public class Createrule extends WorkFlowDBAccess implements ActionListener
{

   /**
    * Applied with setSize after pack in both constructors, so these values, not the packed
    * preferred size, decide the dialog's final size.
    */
   int FrameSizeX = 430;
   int FrameSizeY = 485;
   
   static final String CLASS_ID           = "Createrule";
   
   /**
    * Appended to the threshold condition when it is saved. putInfoDB treats any stored condition
    * containing it as a workflow threshold, and putLayout strips it again before the condition is
    * shown.
    */
   static final String APPEND             =" and :instance_clause";
   
   /**
    * Direction codes for the parameter table in toDB; they record each parameter's direction next
    * to its SQL type.
    */
   private static final int IN             =0;
   private static final int OUT            =1;
   private static final int INOUT          =2;
   

   JLabel   lblRuleName = new JLabel("Threshold Name*");
   JLabel   lblDescription = new JLabel("Description*");
   
   JLabel   lblStartDate= new JLabel("Start Date:");
   JLabel   lblthisDate=  new JLabel("");
   JLabel   lblthisTime=  new JLabel("");
   JLabel   lblthisAMPM=  new JLabel("");
		

   JLabel   lblEndDate=   new JLabel("End Date:");
   JLabel   lblDash1=   new JLabel("/");
   JLabel   lblDash2=   new JLabel("/");
   JLabel   lblColumn=       new JLabel(":");
   
   JLabel   lblExample= new JLabel("Threshold Condition*");
   JLabel   lblExample2= new JLabel("Example:(Infoletname.Columnname >1)");
   JLabel   lblMonth= new JLabel("mo.");
   JLabel   lblDay= new JLabel("day");
   JLabel   lblYear= new JLabel("year");
   JLabel   lblHour= new JLabel("hrs.");
   JLabel   lblMin= new JLabel("mins.");

   /**
    * The description is stored as the procedure's comments parameter; actionPerformed rejects more
    * than 1000 characters before validation runs.
    */
   JTextArea txtDescription = new JTextArea("", 2,8);
   JTextArea txtExample = new NoFocusJTextArea("", 3,8);
   /**
    * The five end-date fields are read together: all empty means no end date, otherwise
    * validateForm and hasDependency pass them, in day, month, year, hour, minute order, to
    * Datevalidate.fieldsToTimestamp.
    */
   JTextField txtMonth = new JTextField(new MaxLengthDocument(2),"", 2);
   JTextField txtDate = new JTextField(new MaxLengthDocument(2),"", 2);
   JTextField txtYear = new JTextField(new MaxLengthDocument(4),"", 4);
   JTextField txtHour = new JTextField(new MaxLengthDocument(2),"", 2);
   JTextField txtMin = new JTextField(new MaxLengthDocument(2),"", 2);

   JTextField txtRuleName = new JTextField(new MaxLengthDocument(100),"", 10);
   
   ImageIcon calIcon;
   ImageIcon expressIcon;

   ImageIcon createIcon;
   ImageIcon cancelIcon;
   ImageIcon createFocusIcon;
   ImageIcon cancelFocusIcon;
   ImageIcon submitFocusIcon;
   ImageIcon submitIcon;
	
   JButton btnCreate;
   JButton btnSubmit;
   JButton btnCancel;


   JButton btnCal =new JButton("");
   JButton btnExp =new NoFocusJButton("");

   JComboBox cbAMPM = new JComboBox();
   /**
    * Set only by validateForm, and only when some end-date field is filled and the fields parse;
    * toDB reads it when it sends an end date.
    */
   Date final_endDate;
   /**
    * Start date in getFormatDate's MM/dd/yyyyhh:mmAM form; hasDependency cuts it apart at fixed
    * offsets, so its layout must not change.
    */
   String final_startDate;
   /**
    * Stays 0 for a new threshold; only a positive id passed to the edit constructor is kept, and
    * hasDependency skips its check while it is 0 or less.
    */
   int thresId = 0;
   RuleWizard1 rw;
   /**
    * Holds String values under the keys THRESHOLD_NAME, THRESHOLD_CONDITION, COMMENTS, START_DATE,
    * END_DATE and CREATED_BY. Both dates are kept as epoch milliseconds in decimal text, and
    * END_DATE is empty when the row has none.
    */
   HashMap thres_info= new HashMap();
   /**
    * Becomes true only when putInfoDB finds the row. It chooses the dialog title, the Submit or
    * Create button, the read-only name field and the create-or-update values sent by toDB.
    */
   boolean isInDB = false;
   /**
    * True when the stored condition contains APPEND; such conditions are shown without the suffix
    * and get it back on save.
    */
   boolean isWFThreshold = false;
   /**
    * Calendar left over from the most recent getFormatDate call; each call replaces it.
    */
   Calendar rightNow;
   /**
    * The single dependency window kept so that a repeated check can close the previous one before
    * opening a new one.
    */
   protected InfoletDependency infoletDependency = null;

   /**
    * No-argument constructor that builds no dialog; the fields d and w are not set by it.
    */
   Createrule()
   {
   } 

   //for the create design
   Createrule(JFrame f)
   {
       // Create-mode constructor. No threshold is loaded here, so putLayout takes its start date
       // from getDBStartDate and shows the Create button.
       d = new JDialog(f, true);
       d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
       w = d;
        
       d.getContentPane().add(putLayout());
	   
       if (isInDB )
	      d.setTitle("ProcessFlow Designer - Edit Threshold");
       else
          d.setTitle("ProcessFlow Designer - Create New Threshold");
	   
       // pack lays out the components first; setSize below then resizes the dialog to FrameSizeX
       // by FrameSizeY.
       d.pack();
	   
       d.setLocation(100, 150);
       d.setSize(FrameSizeX, FrameSizeY);
   }

   // for the edit design
   Createrule(JFrame f, int thres_Id)
   {
       // Edit-mode constructor. If no row matches the id, isInDB stays false and the same dialog
       // opens in create mode, but thresId still keeps the positive id.
       d = new JDialog(f, true);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        w = d;

       if ( thres_Id > 0 )
	  this.thresId = thres_Id;
       Logger.debug(CLASS_ID, " select thresid="+thres_Id,null);
       // Must run before putLayout, which reads isInDB and thres_info to fill the fields and
       // choose the buttons.
       putInfoDB(thres_Id);
       
       d.getContentPane().add(putLayout());
       
       if(isInDB)
	d.setTitle("ProcessFlow Designer - Edit Threshold");
       else
	d.setTitle("ProcessFlow Designer - Create New Threshold");

       d.pack();
	   
       d.setLocation(100, 150);
       d.setSize(FrameSizeX, FrameSizeY);
   }



   /**
    * Loads the icons, then builds one GridBagLayout panel row by row, with index as the current
    * row. The widest row is the end-date row, which uses columns 0 to 10, so the full-width pieces
    * use gridwidth 11. The start date is shown as read-only labels. The end date is editable in
    * separate fields, filled from thres_info in edit mode.
    */
   JPanel putLayout(){
       //get image path
       String path = getImagePath();
	   calIcon =new ImageIcon(path+"calendar.gif");
	   expressIcon =new ImageIcon(path+"button_expression_builder.gif");
	   createIcon =new ImageIcon(path+"button_create.gif");
           cancelIcon =new ImageIcon(path+"button_cancel.gif");
           createFocusIcon =new ImageIcon(path+"button_create_focus.gif");
           cancelFocusIcon =new ImageIcon(path+"button_cancel_focus.gif");
           submitIcon =new ImageIcon(path+"button_submit.gif");
           submitFocusIcon =new ImageIcon(path+"button_submit_focus.gif");
           ImageIcon createPressedIcon =new ImageIcon(path+"button_create_focus_pressed.gif");
           ImageIcon cancelPressedIcon =new ImageIcon(path+"button_cancel_focus_pressed.gif");
           ImageIcon submitPressedIcon =new ImageIcon(path+"button_submit_focus_pressed.gif");
           
           // Each button gets a focus icon, a normal icon and a pressed icon; the plain icon is
           // also set again before the button is added.
           btnCreate = new AllowedCustomJButton("",createFocusIcon,createIcon,createPressedIcon);
           btnSubmit = new AllowedCustomJButton("",submitFocusIcon,submitIcon,submitPressedIcon);
           btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelPressedIcon);

		//put two items in the combobox
		cbAMPM.addItem("AM");
		cbAMPM.addItem("PM");


		lblRuleName.setFont(Constant.labelFont);
		lblDescription.setFont(Constant.labelFont);
		lblStartDate.setFont(Constant.labelFont);
		lblthisDate.setFont(Constant.labelFont);
		lblthisTime.setFont(Constant.labelFont);
		lblthisAMPM.setFont(Constant.labelFont);
		
		lblEndDate.setFont(Constant.labelFont);
		lblDash1.setFont(Constant.labelFont);	
		lblDash2.setFont(Constant.labelFont);
		lblColumn.setFont(Constant.labelFont);
		lblExample.setFont(Constant.labelFont);

		lblExample2.setFont(Constant.labelFont);

		lblRuleName.setForeground(Constant.labelColor);
		lblDescription.setForeground(Constant.labelColor);
		lblStartDate.setForeground(Constant.labelColor);
		lblthisDate.setForeground(Constant.labelColor);
		lblthisTime.setForeground(Constant.labelColor);
		lblthisAMPM.setForeground(Constant.labelColor);
		
		lblEndDate.setForeground(Constant.labelColor);
		lblDash1.setForeground(Constant.labelColor);	
		lblDash2.setForeground(Constant.labelColor);
		lblColumn.setForeground(Constant.labelColor);
		lblExample.setForeground(Constant.labelColor);
		lblExample2.setForeground(Constant.labelColor);
		
		lblMonth.setFont(Constant.labelFont);
		lblDay.setFont(Constant.labelFont);
		lblYear.setFont(Constant.labelFont);
		lblHour.setFont(Constant.labelFont);
		lblMin.setFont(Constant.labelFont);
		lblMonth.setForeground(Constant.labelColor);
		lblDay.setForeground(Constant.labelColor);
		lblYear.setForeground(Constant.labelColor);
		lblHour.setForeground(Constant.labelColor);
		lblMin.setForeground(Constant.labelColor);

		//second panel contains everything
       	int index = 0;
	// One GridBagConstraints object is reused for every cell, so each row resets the insets, fill,
	// gridwidth and ipady values that an earlier row changed.
	JPanel pane = new JPanel();
	GridBagLayout g = new GridBagLayout();
	GridBagConstraints c =new GridBagConstraints();
	pane.setLayout( g );

	c.fill=GridBagConstraints.HORIZONTAL;
	c.gridx=0;
	c.gridy=index;
	c.gridwidth=6;

       	g.setConstraints(lblRuleName,c);
	pane.add(lblRuleName);
		
       	index++;
	c.insets=new Insets(0,0,0,0);
	c.gridx=0;
	c.gridy=index;
	g.setConstraints(txtRuleName,c);
	pane.add(txtRuleName);

       	index++;
	c.insets=new Insets(15,0,0,0);
	c.gridx=0;
	c.gridy=index;
	g.setConstraints(lblDescription,c);
	pane.add(lblDescription);

        index++;
        c.insets=new Insets(0,0,0,0);
        // The extra height given to the description box depends on UtilsWF.needLessPad(): 15
        // pixels when it is true, 30 otherwise.
        if(UtilsWF.needLessPad()) {
           c.ipady=15;
        }
        else {
           c.ipady=30;
        }
	c.gridx=0;
	c.gridy=index;
	c.gridwidth=11;
        txtDescription.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(txtDescription);
	g.setConstraints(scrollPane,c);
	pane.add(scrollPane);
	
	
       	index++;

        lblStartDate.setText("Start Date: ");
	c.insets=new Insets(15,0,0,0);
        c.ipady=0;
	c.gridx=0;
	c.gridy=index;
	c.gridwidth=1;
	g.setConstraints(lblStartDate,c);
	pane.add(lblStartDate);
	//****** add start date here ************************//

	String thisDateTime = null;

	// In edit mode the stored start date is shown. Otherwise getDBStartDate both returns the
	// current database time and stores it in thres_info, where toDB later reads it.
	if(isInDB ) {
		Logger.debug(CLASS_ID,"start_date in hashmap="+(String)thres_info.get("START_DATE") ,null);
	    	thisDateTime = getFormatDate((String)thres_info.get("START_DATE") );
        }
	else {
		thisDateTime = getFormatDate ( getDBStartDate() );
        }

        final_startDate = thisDateTime;

        // In the 17-character form from getFormatDate, the first ':' is at position 12, so index2
        // - 2 = 10 marks where the hour starts.
        int index2 = thisDateTime.indexOf ( ":" );

        // Takes positions 0 to 9, the MM/dd/yyyy part, for the date label.
        String dateOnly = thisDateTime.substring (0, index2 - 2);

        c.insets=new Insets(15,0,0,0);
        lblthisDate.setText(dateOnly);
        c.gridx=1;
	c.gridy=index;
        c.gridwidth=1;
        g.setConstraints(lblthisDate,c);
        pane.add(lblthisDate);

        // Takes positions 10 to 14, the hh:mm part. The two leading spaces put a gap between the
        // date and time labels.
        String timeOnly = "  " + thisDateTime.substring ( index2 - 2, index2 + 3 );

        c.insets=new Insets(15,0,0,0);
        lblthisTime.setText(timeOnly);
        c.gridx=2;
        c.gridy=index;
        c.gridwidth=1;
        g.setConstraints(lblthisTime,c);
        pane.add(lblthisTime);

        // Everything from position 15 on is the AM or PM suffix.
        String AMPMOnly = thisDateTime.substring(index2 + 3 );
        
        lblthisAMPM.setText(" " + AMPMOnly);
        c.insets=new Insets(15,0,0,0);
        c.gridx=3;
        c.gridy=index;
        c.gridwidth=1;
        g.setConstraints(lblthisAMPM,c);
        pane.add(lblthisAMPM);

       	index++;
       	c.insets=new Insets(15,5,0,0);
	c.gridx=2;
	c.gridy=index;
	c.fill=GridBagConstraints.CENTER;
	g.setConstraints(lblMonth,c);
	pane.add(lblMonth);

       	c.insets=new Insets(15,0,0,0);
	c.gridx=4;
	c.gridy=index;
	c.fill=GridBagConstraints.CENTER;
        g.setConstraints(lblDay,c);
	pane.add(lblDay);

	c.insets=new Insets(15,5,0,0);
	c.gridx=6;
	c.gridy=index;
	c.fill=GridBagConstraints.CENTER;
	g.setConstraints(lblYear,c);
	pane.add(lblYear);

        c.insets=new Insets(15,20,0,0);
        c.gridx=7;
        c.gridy=index;
        c.gridwidth=1;
        c.fill=GridBagConstraints.CENTER;
        g.setConstraints(lblHour,c);
        pane.add(lblHour);

        c.insets=new Insets(15,5,0,0);
        c.gridx=9;
        c.gridy=index;
        c.gridwidth=1;
        c.fill=GridBagConstraints.CENTER;
        g.setConstraints(lblMin,c);
        pane.add(lblMin);


	index++;
        c.insets=new Insets(0,0,0,15);
        c.gridx=0;
        c.gridy=index;
        c.gridwidth=1;
        // NONE keeps the end-date row at its natural widths; the earlier rows used HORIZONTAL or
        // CENTER.
        c.fill=GridBagConstraints.NONE;
	g.setConstraints(lblEndDate,c);
	pane.add(lblEndDate);

        
        c.insets=new Insets(0,5,0,0);

	btnCal.setIcon(calIcon);
	btnCal.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        c.gridx=1;
        c.gridy=index;
        c.fill=GridBagConstraints.NONE;

	g.setConstraints(btnCal,c);
	pane.add(btnCal);
	btnCal.addActionListener(this);
		
	// Stays empty for a new threshold, and also for an edit whose END_DATE is blank, so the
	// end-date fields start empty.
	String end_date="";
	if (isInDB)
	{
           //for end_date
           String dbEndDate = (String) thres_info.get("END_DATE");

           if ( dbEndDate != null && dbEndDate.length() > 0 )
	      end_date = getFormatDate((String) thres_info.get("END_DATE"));
            
	   //for name, description and condition
	   txtRuleName.setText((String)thres_info.get("THRESHOLD_NAME"));
	   // The name cannot be changed in edit mode, so the stored name is sent back to the procedure
	   // unchanged.
	   txtRuleName.setEditable(false);
	   txtRuleName.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
           txtDescription.setText((String)thres_info.get("COMMENTS"));
		if ( isWFThreshold){
			String thisT = (String) thres_info.get("THRESHOLD_CONDITION");
			// Keeps only the text before the first occurrence of APPEND, so the user edits the
			// bare condition; toDB adds the suffix again when saving.
			txtExample.setText(thisT.substring( 0, thisT.indexOf(APPEND) ));
		} else {
                    txtExample.setText((String)thres_info.get("THRESHOLD_CONDITION"));
		}
           
	   //fill time
           if ( dbEndDate != null && dbEndDate.length() != 0 ) {
				// Fixed offsets into MM/dd/yyyyhh:mmAM: month at 0-1, day at 3-4, year at 6-9,
				// hour at 10-11, minute at 13-14 and AM/PM from 15. If the length is not 17, the
				// fields stay empty and only a debug line is logged.
				if ( end_date.length() == 17 ) {
					String month= end_date.substring(0,2);
					String day= end_date.substring(3,5);
					String year=end_date.substring(6,10);
					String hour=end_date.substring(10,12);
					String min = end_date.substring(13,15);
					String ampm=end_date.substring(15);
					txtMonth.setText(month);
					txtDate.setText(day);
					txtYear.setText(year);
					txtHour.setText(hour);
					txtMin.setText(min);
					cbAMPM.setSelectedItem(ampm);
				}
				else
					Logger.debug(CLASS_ID,"isInDB is set to true, but fail to get endDate from DB",null);
	   	}
	}

           // The end-date row runs month, slash, day, slash, year, hour, colon, minute and AM/PM
           // across columns 2 to 10, under the unit labels placed one row above.
           c.insets=new Insets(0,5,0,0);
           c.gridx=2;
           c.gridy=index;
           c.fill=GridBagConstraints.NONE;
           g.setConstraints(txtMonth,c);
           pane.add(txtMonth);
           
           c.insets=new Insets(0,5,0,0);
           c.gridx=3;
           c.gridy=index;
           c.anchor=GridBagConstraints.WEST;
           g.setConstraints(lblDash1,c);
           pane.add(lblDash1);
           
           c.insets=new Insets(0,0,0,0);	
           c.gridx=4;
           c.gridy=index;
           g.setConstraints(txtDate,c);
           pane.add(txtDate);
           
           c.insets=new Insets(0,5,0,0);
           c.gridx=5;
           c.gridy=index;
           g.setConstraints(lblDash2,c);
           pane.add(lblDash2);
           
           c.insets=new Insets(0,5,0,0);            
           c.gridx=6;
           c.gridy=index;
           g.setConstraints(txtYear,c);
           pane.add(txtYear);
           
           c.insets=new Insets(0,20,0,0);
           c.gridx=7;
           c.gridy=index;
           c.gridwidth=1;
           g.setConstraints(txtHour,c);
           pane.add(txtHour);
           
           c.insets=new Insets(0,5,0,0);
           c.gridx=8;
           c.gridy=index;
           c.gridwidth=1;
           g.setConstraints(lblColumn,c);
           pane.add(lblColumn);
           
           c.insets=new Insets(0,5,0,0);
           c.gridx=9;
           c.gridy=index;
           c.gridwidth=1;
           g.setConstraints(txtMin,c);
           pane.add(txtMin);
           
           c.insets=new Insets(0,5,0,0);
           c.gridx=10;
           c.gridy=index;
           g.setConstraints(cbAMPM,c);
           pane.add(cbAMPM);

                             
	index++;
  
        c.insets=new Insets(15,0,0,0);
        c.fill=GridBagConstraints.HORIZONTAL;
        c.gridx=0;
        c.gridy=index;
        c.gridwidth=5;
        g.setConstraints(lblExample,c);
        pane.add(lblExample);

	index++;
	c.insets=new Insets(0,0,0,0);
        c.gridx=0;
        c.gridy=index;
        c.gridwidth=7;
        g.setConstraints(lblExample2,c);
        pane.add(lblExample2);
	
        index++;
        c.insets=new Insets(0,0,0,0);
        c.gridx=0;
        c.gridy=index;
        // The condition area gets more height than the description area: 20 pixels or 40, again
        // decided by UtilsWF.needLessPad().
        if(UtilsWF.needLessPad()) {
            c.ipady=20; 
        }
        else {
            c.ipady=40; 
        }
        c.gridwidth=11;
        txtExample.setLineWrap(true);
        JScrollPane scrollPane1 = new JScrollPane(txtExample);
        g.setConstraints(scrollPane1,c);
        pane.add(scrollPane1);

                
	index++;
	
	c.fill=GridBagConstraints.NONE;      
	c.insets=new Insets(15,0,0,0);
	btnExp.setIcon(expressIcon);
	btnExp.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        c.gridx=0;
        c.gridy=index;
        c.ipady=0;
        c.gridwidth=11;
        c.anchor=GridBagConstraints.WEST;
	g.setConstraints(btnExp,c);
	pane.add(btnExp);
	btnExp.addActionListener(this);
		

	index ++;
	//panel to hold save and cancel
	JPanel btnPanel = new JPanel();
	GridBagLayout g2 = new GridBagLayout();
	GridBagConstraints  c2 = new GridBagConstraints();
	btnPanel.setLayout( g2 );
        c2.gridx=0;
	c2.gridy=0;


	// Only one of Submit or Create is added: Submit for a stored threshold, Create otherwise. Both
	// go to the same branch in actionPerformed.
	if (isInDB)
	{
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		g.setConstraints(btnSubmit,c);
		btnPanel.add(btnSubmit);
		btnSubmit.addActionListener(this);
	}
	else
	{
		btnCreate.setIcon(createIcon);
		btnCreate.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		g.setConstraints(btnCreate,c);
		btnPanel.add(btnCreate);
		btnCreate.addActionListener(this);


   	}

	// The Cancel button sits in column 1 of the button panel with a 15-pixel left gap.
	c2.gridx=1;
	c2.gridy=0;
	c2.insets=new Insets(0,15,0,0);
	btnCancel.setIcon(cancelIcon);
	btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
	g2.setConstraints(btnCancel,c2);
	btnPanel.add(btnCancel);
        btnCancel.addActionListener(this);

	// The button panel spans the full width and is anchored to the right of its row.
	c.insets=new Insets(15,0,0,0);
	c.anchor=GridBagConstraints.EAST;

	c.gridx=0;
	c.gridy=index;
	c.gridwidth=11;
	g.setConstraints(btnPanel,c);
	pane.add(btnPanel);

        return pane;
    }

    //implementing actionListener
    public void actionPerformed(ActionEvent e)
    {
       // Dispatches on the event source. The calendar and the expression builder each open over f
       // when it is set, otherwise over d. Cancel disposes w. Create and Submit go through the
       // length check, validateForm and toDB.
       if (e.getSource() == btnCal)
       {

          if( f != null ) {
             new CalendarDialog(f, this, "Calendar");	
          }
          else {
             new CalendarDialog(d, this, "Calendar");	
          }
       }
       else
          if (e.getSource() == btnCancel)
	  {
	     w.dispose();
	  }
          else
             if((e.getSource() == btnCreate)||(e.getSource() == btnSubmit))
             {		
                // A description over 1000 characters is rejected here, before validateForm or any
                // database work runs.
                if ( txtDescription.getText().length() > 1000 )
                    JOptionPane.showMessageDialog(w, getErrorMessage("description_over_limit"),"Error", JOptionPane.ERROR_MESSAGE);
                else {
	     	    if (validateForm())
                    {
                    	// toDB returns an empty string on success and an error message otherwise.
                    	String err = toDB();
		    	if (err.equals(""))
                    	{
		           // After an edit the dialog closes. After a create,
		           // firePropertyChangeDataValid(true) is called instead of disposing w here.
		           if(isInDB)
		              w.dispose();
		           else {
		              firePropertyChangeDataValid(true);		    
		           }
                    	}
                    	else
                    	{
		           JOptionPane.showMessageDialog(w, err,"Error", JOptionPane.ERROR_MESSAGE);
                    	}
                    }
                }
	     }
	     else
	     {
		// The expression builder is handed txtExample to work on, with the "Metric" label.
		if (e.getSource() == btnExp)
		{
                    if( f != null ){
			new RuleWizard1(f, txtExample, "Metric",true);
                    }
                    else {
                       new RuleWizard1(d, txtExample, "Metric",true);
                    }


		}
	
	     }
			
		
    }

    /**
     * Checks run in a fixed order and stop at the first failure: name, description, condition, the
     * dependency check, then the end date. Each failure except an exception shows its own message;
     * an exception only writes a debug log and returns false.
     */
    boolean validateForm()
    {
	try   
	{
            //get rule name
            if (txtRuleName.getText() == null || txtRuleName.getText().trim().length()==0)
            {
		JOptionPane.showMessageDialog(w, getErrorMessage("threshold_name_empty"),"Error", JOptionPane.ERROR_MESSAGE);
		return false;
            }
            //get description
            if (txtDescription.getText() == null || txtDescription.getText().trim().length() == 0)
            {
                JOptionPane.showMessageDialog(w, getErrorMessage("description_empty"),"Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
            //get example
            if (txtExample.getText() == null || txtExample.getText().length() ==0)
            {
                JOptionPane.showMessageDialog(w, getErrorMessage("threshold_con_empty"),"Error", JOptionPane.ERROR_MESSAGE);
		return false;
            }

            // When this returns true it has already opened the dependency window, so no error
            // dialog is shown here.
            if ( hasDependency() ) {
               return false;
            }
            // Leaving all five end-date fields empty means no end date. final_endDate is left
            // unchanged, and toDB sends NULL for it.
            if (
                txtDate.getText().length() == 0 
                && txtMonth.getText().length() == 0 
                && txtYear.getText().length() == 0 
                && txtHour.getText().length() == 0 
                && txtMin.getText().length() == 0
                ) {
               return true;
            }

            // Arguments go in day, month, year, hour, minute order, with null in the sixth slot
            // and AM or PM last; a null result means the fields do not form a valid date.
            Date myDate =  Datevalidate.fieldsToTimestamp (
            txtDate.getText(),
            txtMonth.getText(),
            txtYear.getText(),
            txtHour.getText(),
            txtMin.getText(),
            null,
            (String)cbAMPM.getSelectedItem()  );
            if ( myDate == null ) {
               JOptionPane.showMessageDialog(w, getErrorMessage("invalid_date"),"Error", JOptionPane.ERROR_MESSAGE);
               return false;
            }
            
                final_endDate = myDate;
            
            return true;
            
        }
        catch ( Exception  e ) {
           Logger.debug(CLASS_ID,"error= "+e.getMessage(),null);
           return false;
        }       
    }
    
	/**
	 * Returns true only when an existing threshold's end date would be at or before its start date
	 * and the dependency view has rows for it. In that case it also opens the window that lists
	 * those rows. Every other path, including a new threshold, an unparseable end date or any
	 * exception, returns false.
	 */
	boolean hasDependency() {
   
            try {
               if (  thresId <= 0 ) {
                  return false;
               }
               Date myDate =  Datevalidate.fieldsToTimestamp (
               txtDate.getText(), 
               txtMonth.getText(),
               txtYear.getText(),
               txtHour.getText(),
               txtMin.getText(), 
               null
                    , (String)cbAMPM.getSelectedItem()  );
               
               if ( myDate == null )
		  return false;

               Logger.debug(CLASS_ID,"final_startDAte: "+final_startDate,null);
               
               // Cuts final_startDate (MM/dd/yyyyhh:mmAM) at the same offsets putLayout uses: day
               // from 3-4, month from 0-1, year from 6-9, hour from 10-11, minute from 13-14 and
               // AM/PM from 15-16.
               Date myDateS =  Datevalidate.fieldsToTimestamp( 
               // STRING HAS TO BE PARSED IN CORRECT FORMAT
               final_startDate.substring( 3 , 5 ), // d d
               final_startDate.substring(0, 2),   // M M
               final_startDate.substring(6, 10),  // y y y y
               final_startDate.substring(10, 12),  //h h
               final_startDate.substring(13, 15),   // m m
               null,
               final_startDate.substring(15, 17) );
                    
               Logger.debug(CLASS_ID,"hasDependency(): startDate: "+ myDateS , null);
               Logger.debug(CLASS_ID,"hasDependency(): endDate: "+ myDate , null);
               
               // OK we valid enddate if it is later than startdate
               if (myDate.after(myDateS) ) {
                  return false;
               }

               // the end date is not after the start date, so check whether this threshold
               // has dependencies; if it has, we return true (means it has dependency)
               Logger.debug(CLASS_ID,"trying to disable this threshold.....",null);
               
               // thresId is always positive here, because of the guard at the top of this method.
               String sql = "select * from SI_THRESHOLD_DISABLE_DEPEND_V where threshold_id = "+thresId;

               // get dependencies for this threshold
               InfoletUtilSql su = new InfoletUtilSql() ;
               ArrayList dpList = su.getTableResults(sql);
               
               if ( dpList.size() > 0 ) {
                  Logger.debug(CLASS_ID,"this threshold: "+thresId+" has dependencies.",null);
                  // Any earlier dependency window is disposed before a new one is built, so only
                  // one stays open.
                  if ( infoletDependency == null ) {
                                       
                     infoletDependency = new InfoletDependency(d, dpList,"threshold");
                  }
                  else {
                     infoletDependency.getWindow().dispose();
                     // remove it first
                     infoletDependency = null;
                     // recreate it
                     infoletDependency = new InfoletDependency(d, dpList,"threshold");
                  }
                  
                  // Returning true makes validateForm stop, so nothing is saved.
                  return true;
               } // end of  dpList.size() > 0
                 
                     
            } // try 
            catch ( Exception eep ) {
               Logger.error(CLASS_ID,"exception: eep: "+eep,eep);
               
            }

            return false;
	
    } // end hasDependency()
    
    /**
     * Turns an epoch-millisecond string into MM/dd/yyyyhh:mmAM, with no space between the year and
     * the hour, in the default time zone. That text is 17 characters for any four-digit year; for
     * example, 1:05 in the afternoon becomes 01:05PM at the end. Long.parseLong throws if lDate is
     * null or not numeric.
     */
    String getFormatDate(String lDate) {
       
       Timestamp ts = new Timestamp (Long.parseLong(lDate ) );

       // Replaces the shared rightNow field on every call.
       rightNow = Calendar.getInstance();
       rightNow.setTime(ts);

       int enddateyear = 0;
       int enddatemonth = 0;
       int enddateday = 0;
       int enddatehour = 0;
       int enddatemin = 0;
       int enddateampm = 0;
       
       String fatEndYear="";
       String fatEndMonth="";
       String fatEndDay="";
       String fatEndHour="";
       String fatEndMin="";
       String fatEndAMPM="";

       enddateyear=rightNow.get(Calendar.YEAR);

       
       //index form 0 according to java instruction
       enddatemonth=rightNow.get(Calendar.MONTH)+1;
       enddateday = rightNow.get(Calendar.DAY_OF_MONTH);
       
       // Calendar.HOUR runs from 0 to 11, so midnight and noon both come back as 0.
       enddatehour = rightNow.get(Calendar.HOUR);  //12 hour
       enddatemin = rightNow.get(Calendar.MINUTE);
                     
       enddateampm= rightNow.get(Calendar.AM_PM); //get AM_PM
       

       fatEndYear= new Integer(enddateyear).toString();

       if (enddatemonth <10)
          fatEndMonth="0"+new Integer(enddatemonth).toString();
       else
          fatEndMonth=new Integer(enddatemonth).toString();

       if (enddateday <10)
          fatEndDay="0"+new Integer(enddateday).toString();
       else
          fatEndDay=new Integer(enddateday).toString();

       // Hours 1 to 9 get a leading zero and 0 becomes "12", so 0 with PM is shown as 12:xxPM;
       // hours 10 and 11 need no padding.
       if (enddatehour <10 && enddatehour > 0) {
          fatEndHour="0"+new Integer(enddatehour).toString();
       } else if (enddatehour == 0) {
          fatEndHour = "12";
       } else {
          fatEndHour=new Integer(enddatehour).toString();
       }

       if (enddatemin <10)
          fatEndMin="0"+new Integer(enddatemin).toString();
       else
          fatEndMin=new Integer(enddatemin).toString();

       // Calendar.AM_PM is 0 for AM and 1 for PM.
       if(enddateampm==0)
          fatEndAMPM="AM";
       else
          fatEndAMPM="PM";

       Logger.debug(CLASS_ID,"format date is= "+fatEndMonth+"/"+fatEndDay+"/"+fatEndYear+" "+fatEndHour+":"+fatEndMin+fatEndAMPM,null);
       
       // The log line above puts a space before the hour; this returned text does not, and
       // putLayout and hasDependency cut it at fixed positions that depend on that.
       return fatEndMonth+"/"+fatEndDay+"/"+fatEndYear+fatEndHour+":"+fatEndMin+fatEndAMPM;
    }


  /**
   * Only updates the stored size fields; nothing in this method resizes a dialog that is already
   * open.
   */
  public  void setFrameSize(int x , int y) {
     FrameSizeX = x;
     FrameSizeY = y;
   }
    
  /**
   * Saves the form through a twelve-parameter stored procedure. For a new threshold it then calls
   * a second procedure with ADD and the new id, and commits once only if neither reports an error.
   * It returns an empty string on success, or the procedure's, driver's or exception's message
   * otherwise.
   */
  String toDB()
    {
       
	CallableStatement cs = null;
	Connection conn= null;
	Statement st = null;
	ResultSet rs0 = null;
	String msg="";
	String query="";

	// Parameters 1, 11 and 12 are read back after execute: the threshold id, the error code and
	// the error message.
	String storeProc="si_alert_sv.process_threshold";

	// parameter types and directions of the stored procedure
	int[][] parameters= {
		{ Types.INTEGER, INOUT}, //0
		{ Types.VARCHAR, IN}, //1
		{ Types.VARCHAR, IN}, //2
          { Types.VARCHAR, IN}, //3
		{ Types.DATE, IN}, //4
          { Types.DATE, IN}, //5
		{ Types.INTEGER, IN},   //6
		{ Types.INTEGER, IN},   //7
		{ Types.VARCHAR, IN},   //8
		{ Types.VARCHAR, IN},   //9
		{ Types.INTEGER, INOUT},//10
		{ Types.VARCHAR, INOUT} //11
           };  
	
	// Only the length of the parameter table is used here, to write one '?' per row, so the result
	// is "call <proc> (?,?,...,?)" with twelve placeholders.
	query = "call "+storeProc+" (";

	for ( int i = 0 ; i < parameters.length ; i++ ) 
	{
            query += "?";
            if ( i < parameters.length -1 ) {
               query +=",";
	    }
        }

	query +=")";
	
        try 
	{
		String entName="";

		//get enterprise name
                conn = getDefaultConnection(CLASS_ID,false);
               // Looks up the current enterprise's name, which is sent as parameter 2. rs0.next()
               // is not checked before the read.
               st=conn.createStatement();
               rs0 = st.executeQuery("select enterprise_name from si_ent where enterprise_id= "+ getEnterpriseId());
               rs0.next();
               entName=rs0.getString(1);

	   	st.close();
	    	rs0.close();
               
		cs = conn.prepareCall (query);
               
		// 0 asks the procedure to create a threshold; a stored id updates that threshold. Either
		// way the procedure returns the id in parameter 1.
		if ( isInDB == false ) 
		{
                    cs.setInt(1,0);
                } 
		else {
                    cs.setInt(1, thresId );
          	}
			
		cs.registerOutParameter(1,Types.INTEGER);
		cs.setString( 2, entName ); 
		cs.setString(3, txtRuleName.getText()); 
		
	// Only an edited threshold without the suffix is saved as typed; new thresholds and workflow
	// thresholds get APPEND added, matching how putInfoDB detects them.
	if ( isInDB && !isWFThreshold){
		 cs.setString(4, txtExample.getText()); 
	} else if((!isInDB )||(isInDB && isWFThreshold)) {
		cs.setString(4, txtExample.getText() + APPEND  ); 
	} 
		// START_DATE must already be in thres_info, from getDBStartDate for a new threshold or
		// from putInfoDB for an edit, both of which run inside the constructors.
		long longStartTime=0;
		String longs = (String)thres_info.get("START_DATE");
		longStartTime= Long.parseLong(longs);
		Timestamp ts = new Timestamp(longStartTime);
		cs.setTimestamp(5, ts);

	//****************** end date *************************	
		if (
                    txtMonth.getText().length() != 0
                    || txtDate.getText().length() != 0 
                    || txtMonth.getText().length() != 0 
                    || txtHour.getText().length() != 0
                    || txtMin.getText().length() != 0
                    ) {
                    // Uses the end date that validateForm set during the same button press.
                    cs.setTimestamp(6, new Timestamp (final_endDate.getTime() ) );
               }
               else {
                  cs.setNull(6, java.sql.Types.TIMESTAMP );   
               }
	//****************************************************
               
		if ( isInDB == false ) {
                    // The creator is the current user for a new threshold, and the stored
                    // CREATED_BY for an edit; parameter 8 always gets the current user.
                    cs.setInt(7, getUserId());
		} else {
                    cs.setInt(7, Integer.parseInt((String)thres_info.get("CREATED_BY"))); 
		}
			
			
		cs.setInt(8, getUserId()); 
                cs.setNull(9 , Types.VARCHAR);
                if ( txtDescription.getText() != null && txtDescription.getText().length() != 0 ) {
                    cs.setString(10,txtDescription.getText()); 
                }
		else {
                    cs.setNull(10, Types.VARCHAR);
                }

		// Parameter 11 returns the error code and parameter 12 its message; any non-zero code
		// counts as failure.
		cs.setInt(11,0);
		cs.registerOutParameter(11,java.sql.Types.INTEGER);
		cs.setString(12,"");
		cs.registerOutParameter(12,java.sql.Types.VARCHAR);
                cs.execute();


              // On failure the work is rolled back and the procedure's message becomes the return
              // value.
              if ( cs.getInt(11) != 0 ) {
                 conn.rollback();
                 msg = cs.getString(12);
                 Logger.debug(CLASS_ID," call store procedure error! "+msg,null);

              }
              else {
                  // no error during this procedure, we are good
                  
                 int newid = cs.getInt(1);
                 Logger.debug(CLASS_ID,"threshold id (could be old or new)="+newid,null);
                 
                 // if this is a new threshold, register it with process_pf_threshold
                 if ( isInDB == false ) {

                    // lets call this procedure
                    cs.close();
                    // Runs only for a new threshold and only after the first procedure succeeded,
                    // so the new id from parameter 1 is already known. Its own error code and
                    // message come back in parameters 3 and 4.
                    cs = conn.prepareCall("call si_ems_sv.process_pf_threshold(?,?,?,?)");
                    cs.setString(1,"ADD");
                    cs.setInt(2,newid);
                    cs.setInt(3,0);
                    cs.registerOutParameter(3,Types.INTEGER);
                    cs.setString(4,"");
                    cs.registerOutParameter(4,Types.VARCHAR);
                    cs.execute();

                    if ( cs.getInt(3) != 0 ) {
                       msg = cs.getString(4);
                       conn.rollback();
                    }
                    else {
                       Logger.debug(CLASS_ID," CALL si_ems_sv.process_pf_threshold SUCCESSFUL",null);                       
                    }
                 }                    

                 // Commits only when neither procedure set a message, so the threshold and its ADD
                 // call are committed together.
                 if ((msg != null) && (msg.length() == 0)) {
                    conn.commit();
                    Logger.debug(CLASS_ID," CALL stored procedures Successful!",null);
                 }
              }
                                   
	}
        catch(SQLException sql) 
	{
        	// A null connection means the failure happened while connecting, so the db_down text
        	// is both shown and returned.
        	if (conn == null) {
			JOptionPane.showMessageDialog(
                               w,
                               getErrorMessage("db_down"),
                               "WARNING",
                               JOptionPane.WARNING_MESSAGE
                            );
			msg=getErrorMessage("db_down");
		}
		else
		{
			// The driver's message is shown here and also returned; the caller shows any non-empty
			// result in a second dialog.
			JOptionPane.showMessageDialog(w, sql.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
			msg = (sql.getMessage() != null) ? sql.getMessage() : sql.toString();
			try {
				conn.rollback();
			}
			catch (SQLException rb) {
			}
		}
		  
	}
	catch (Exception e)
        {
            msg=e.getMessage();   
        }
	finally
	{
		try
		{
                   if (rs0 != null) rs0.close();
                   if (st != null) st.close();
                   if (cs != null) cs.close();
		}
		catch(Exception ex)
		{
			//do nothing
		}
		// The connection is handed back on every path, including failures.
		returnConnection(conn);
	}

	
	return msg;
    }

    

    ////////////////////////////// read start date and existing info from DB ////////////
    String getDBStartDate()
    {
	// Returns the current time as an epoch-millisecond string with seconds set to zero, and stores
	// the same value in thres_info under START_DATE for toDB to use.
	Connection conn=null;
	Statement st=null;
	ResultSet rs=null;
	String query="";

	String timeInDB="";
	
	// Asks the database for its clock, so a new threshold's start time comes from the server
	// rather than this machine.
	query = "select sysdate from dual";

	try
	{
			conn = getDefaultConnection(CLASS_ID,false);
		st= conn.createStatement();
		rs=st.executeQuery(query);

		if(rs.next())
		{
			Timestamp ts = rs.getTimestamp(1);
                        
			Logger.debug(CLASS_ID,"system time ="+ts.toString(),null);
			
			java.util.Calendar cal = Calendar.getInstance();
			cal.setTime(ts);
			// Only the seconds are set to zero; ts_new below is used for logging only.
			cal.set(Calendar.SECOND, 0);
			Timestamp ts_new = new Timestamp(cal.getTime().getTime());

			Logger.debug(CLASS_ID,"new system time ="+ts_new.toString(),null);

                   	timeInDB += cal.getTime().getTime();
			thres_info.put("START_DATE",timeInDB);
		}
        	else
		{
			Logger.debug(CLASS_ID," can not find long start time",null);
		}
           
	}
	catch(Exception e1)
	{
		Logger.debug(CLASS_ID,"error e1"+e1.getMessage(),null);
	}
	finally
	{

          try {
             if ( st != null || rs !=null ) {
			st.close();
                        rs.close();
                     }
          }
          catch ( Exception iggy) {
          }

          returnConnection(conn);
	}
	// Falls back to the local clock if no row came back or the query failed.
	if (timeInDB.length() == 0)
	{
		// Same rounding as the database path: local time with seconds set to zero, stored under
		// START_DATE as well.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		timeInDB += cal.getTime().getTime();
		thres_info.put("START_DATE",timeInDB);
	}
	return timeInDB;

    }

    // read the threshold info from DB into thres_info
    // so that it can be shown in the UI
    void putInfoDB(int thres_Id)
    {
	// Fills thres_info from the stored row. isInDB is set last, so a missing row or an exception
	// part-way through leaves the dialog in create mode.
	Connection conn=null;
	Statement st=null;
	ResultSet rs=null;

	String query="";

	// The id is built into the query text as an int, then one row is read.
	query = "select THRESHOLD_NAME, THRESHOLD_CONDITION, START_DATE, END_DATE, CREATED_BY, COMMENTS"+
	" from si_thresholds where threshold_Id= "+thres_Id;
	try
	{
                conn  = getDefaultConnection(CLASS_ID,false);
		st= conn.createStatement();
		rs=st.executeQuery(query);
		if(rs.next())
		{
	    		Logger.debug(CLASS_ID," find threshold_id="+ thres_Id+" in DB",null);

	    		thres_info.put("THRESHOLD_NAME",rs.getString("THRESHOLD_NAME"));
	    
            		thres_info.put("THRESHOLD_CONDITION",rs.getString("THRESHOLD_CONDITION"));
            
            		if (rs.wasNull())
               			thres_info.put("COMMENTS","");
            		else
               			thres_info.put("COMMENTS",rs.getString("COMMENTS"));
            
                   thres_info.put("THRESHOLD_CONDITION",rs.getString("THRESHOLD_CONDITION"));
					// Finding APPEND anywhere in the stored condition marks the threshold as a
					// workflow threshold; putLayout and toDB then remove and re-add the suffix.
					if ( rs.getString("THRESHOLD_CONDITION").indexOf(APPEND ) != -1 ){
						isWFThreshold = true;
					}
					else
					{
                        			Logger.debug(CLASS_ID," this threshold is NOT created from WF",null);
					}

            		// The start date is stored as epoch milliseconds in text, the same form
            		// getDBStartDate produces, so getFormatDate and toDB treat both the same way.
            		thres_info.put("START_DATE",""+rs.getTimestamp("START_DATE").getTime());
            
            		// read END_DATE so that wasNull() reflects it
            		rs.getTimestamp("END_DATE");

            		// A NULL END_DATE is stored as an empty string, which putLayout reads as no
            		// end date.
            		if(rs.wasNull())
               			thres_info.put("END_DATE","");
            		else
            		{
               			Timestamp ts2 = rs.getTimestamp("END_DATE");
               			long l = ts2.getTime();
               			thres_info.put("END_DATE",""+l);
            		}

            		// Kept as text so toDB can send the original creator back on update.
            		thres_info.put("CREATED_BY",rs.getInt("CREATED_BY")+"");
            		// Reached only after every column above was read without an exception.
            		isInDB = true;

		}
		else
		{
	    		Logger.debug(CLASS_ID," can not find threshold_id="+ thres_Id+" in DB",null);
		}

	}
	catch(Exception e1)
	{
		// Errors are only logged, and the caller carries on with whatever values were put into
		// thres_info.
		Logger.debug(CLASS_ID,"error e1"+e1.getMessage(),null);
	}
	finally
	{

            try {
               if ( st != null || rs !=null ) {
			st.close();
                        rs.close();
                     }
            }
            catch ( Exception iggy) {
                
            }
            returnConnection(conn);
	}
        

    }

 
}
