/*
 * Builds the start/end date section of a rule editor and moves dates between it and the stored
 * strings. getPanel lays out a read-only start-date label and editable month, day, year, hour,
 * minute and AM/PM fields for the end date. loadProcessFlowObjectProperties must run after
 * getPanel, because it fills those widgets. getEndDateStr and isValidDateInput read the same
 * fields back and turn them into epoch milliseconds. The calendar button opens a CalendarDialog
 * owned by whichever window the constructor received.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
  * Displays Start Date and End Date panel in the frame or dialog.
  */
public class StartEndDatePanel extends Createrule 
             implements ActionListener {	

	/**
	 * Tag passed to every Logger.debug call in this class.
	 */
	static final String CLASS_ID 	= "StartEndDatePanel";
	JLabel		lblStartDate	= new JLabel("Start Date:");
	/**
	 * Read-only display of the start date; its text is only set by
	 * loadProcessFlowObjectProperties.
	 */
	JLabel		lblthisDate	= new JLabel("");

	JLabel		lblEndDate	= new JLabel("End Date:");
	JLabel		lblDash1	= new JLabel("/");
	JLabel		lblDash2	= new JLabel("/");
	JLabel		lblColumn	= new JLabel(":");
	JLabel		lblMonth	= new JLabel("mo.");
	JLabel		lblDay		= new JLabel("day");
	JLabel		lblYear		= new JLabel("year");
	JLabel		lblHour		= new JLabel("hrs.");
	JLabel		lblMinute	= new JLabel("mins.");

	/**
	 * The end date is typed into these five fields, sized for two digits, or four for the year.
	 */
	JTextField	txtMonth	= new JTextField(new MaxLengthDocument(2),"", 2);
	JTextField	txtDate		= new JTextField(new MaxLengthDocument(2),"", 2);
	JTextField	txtYear		= new JTextField(new MaxLengthDocument(4),"", 4);

	JTextField	txtHour		= new JTextField(new MaxLengthDocument(2),"", 2);
	JTextField	txtMin		= new JTextField(new MaxLengthDocument(2),"", 2);

	ImageIcon calIcon;
	JButton btnCal = new JButton("");

	/**
	 * The AM and PM items are added in getPanel, not at construction.
	 */
	JComboBox	cbAMPM = new JComboBox();

	/**
	 * isValidDateInput passes startDateStr to Long.valueOf, so by then it must hold decimal epoch
	 * milliseconds, the same form getEndDateStr produces.
	 */
	String startDateStr = "";
	String endDateStr = "";
	
	/**
	 * Stores the owning dialog in d; actionPerformed checks f before d to pick the calendar's
	 * owner.
	 */
	StartEndDatePanel(JDialog In_d, String startDate, String endDate){
		d = In_d;
		startDateStr = startDate;
		endDateStr = endDate;
	}
	StartEndDatePanel(JFrame In_f, String startDate, String endDate){
		f = In_f;
		startDateStr = startDate;
		endDateStr = endDate;
	}
/**
  * Create start date, calendar, end date and time widgets
  */
	JPanel getPanel(){
		// Loads the calendar icon and styles the labels, then places widgets on a three-row grid:
		// the start date, then unit captions, then the end-date fields.
		String rcImagesPath = getImagePath();
		calIcon = new ImageIcon(rcImagesPath+"calendar.gif");
		cbAMPM.addItem("AM");
		cbAMPM.addItem("PM");

		lblStartDate.setFont(Constant.labelFont);
		lblthisDate.setFont(Constant.labelFont);
		lblEndDate.setFont(Constant.labelFont);
		lblDash1.setFont(Constant.labelFont);
		lblDash2.setFont(Constant.labelFont);
		lblColumn.setFont(Constant.labelFont);
		lblMonth.setFont(Constant.labelFont);
		lblDay.setFont(Constant.labelFont);
		lblYear.setFont(Constant.labelFont);
		lblHour.setFont(Constant.labelFont);
		lblMinute.setFont(Constant.labelFont);


		lblStartDate.setForeground(Constant.labelColor);
		lblthisDate.setForeground(Constant.labelColor);
		lblEndDate.setForeground(Constant.labelColor);
		lblDash1.setForeground(Constant.labelColor);
		lblDash2.setForeground(Constant.labelColor);
		lblColumn.setForeground(Constant.labelColor);
		lblMonth.setForeground(Constant.labelColor);
		lblDay.setForeground(Constant.labelColor);
		lblYear.setForeground(Constant.labelColor);
		lblHour.setForeground(Constant.labelColor);
		lblMinute.setForeground(Constant.labelColor);

		// Grid row counter, incremented once per row.
		int loop=0;
		JPanel thisTabPanel = new JPanel();

		GridBagLayout tabPanelLayout = new GridBagLayout();
		GridBagConstraints tabPanelGBC = new GridBagConstraints();
	
		thisTabPanel.setLayout(tabPanelLayout);
		// One GridBagConstraints object is reused for every widget, so each setting carries over
		// to later widgets until it is changed again.
		tabPanelGBC.fill = GridBagConstraints.HORIZONTAL;

		lblStartDate.setText("Start Date: ");
		tabPanelGBC.insets = new Insets(0,0,0,0);
		tabPanelGBC.gridx = 0;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.gridwidth = 1;
		tabPanelLayout.setConstraints(lblStartDate, tabPanelGBC);
		thisTabPanel.add(lblStartDate);

		tabPanelGBC.insets = new Insets(0,15,0,0);
		tabPanelGBC.gridx = 1;
		tabPanelGBC.gridy = loop;
		// A width of 10 spans columns 1 to 10, so the start-date text lines up above the whole
		// end-date row.
		tabPanelGBC.gridwidth = 10;
		tabPanelLayout.setConstraints(lblthisDate, tabPanelGBC);
		thisTabPanel.add(lblthisDate);

		loop++;

		// These captions sit in row 1, directly above the matching fields in row 2: month in
		// column 2, day 4, year 6, hour 7, minute 9.
		tabPanelGBC.insets = new Insets(15,15,0,0);
		tabPanelGBC.gridx = 2;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.gridwidth = 1;
		tabPanelLayout.setConstraints(lblMonth, tabPanelGBC);
		thisTabPanel.add(lblMonth);

		tabPanelGBC.insets = new Insets(15,0,0,0);
		tabPanelGBC.gridx = 4;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.gridwidth = 1;
		tabPanelLayout.setConstraints(lblDay, tabPanelGBC);
		thisTabPanel.add(lblDay);

		tabPanelGBC.insets = new Insets(15,0,0,0);
		tabPanelGBC.gridx = 6;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.gridwidth = 1;
		tabPanelLayout.setConstraints(lblYear, tabPanelGBC);
		thisTabPanel.add(lblYear);

		tabPanelGBC.insets = new Insets(15,15,0,0);
		tabPanelGBC.gridx = 7;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.gridwidth = 1;
		tabPanelLayout.setConstraints(lblHour, tabPanelGBC);
		thisTabPanel.add(lblHour);

		tabPanelGBC.insets = new Insets(15,0,0,0);
		tabPanelGBC.gridx = 9;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.gridwidth = 1;
		tabPanelLayout.setConstraints(lblMinute, tabPanelGBC);
		thisTabPanel.add(lblMinute);

		
		loop++;

		lblEndDate.setText("End Date: ");
		tabPanelGBC.insets = new Insets(0,0,0,0);
		tabPanelGBC.gridx = 0;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.gridwidth = 1;
		tabPanelLayout.setConstraints(lblEndDate, tabPanelGBC);
		thisTabPanel.add(lblEndDate);

		tabPanelGBC.insets = new Insets(0,15,0,0);
		btnCal.setIcon(calIcon);
		btnCal.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		tabPanelGBC.gridx = 1;
		tabPanelGBC.gridy = loop;
		// NONE keeps the borderless calendar button at its icon size; fill is set back to
		// HORIZONTAL for the month field.
		tabPanelGBC.fill = GridBagConstraints.NONE;
		tabPanelLayout.setConstraints(btnCal, tabPanelGBC);
		thisTabPanel.add(btnCal);
		btnCal.addActionListener(this);

		tabPanelGBC.insets = new Insets(0,15,0,0);
		tabPanelGBC.gridx = 2;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.fill = GridBagConstraints.HORIZONTAL;
		// Internal padding is smaller when UtilsWF.needLessPad() is true: 10 wide and 3 high
		// instead of 20 and 5.
		if(UtilsWF.needLessPad())
		{
		tabPanelGBC.ipadx = 10;
		tabPanelGBC.ipady = 3;
		}
		else
		{
		tabPanelGBC.ipadx = 20;
		tabPanelGBC.ipady = 5;
		}
		tabPanelLayout.setConstraints(txtMonth, tabPanelGBC);
		thisTabPanel.add(txtMonth);

		tabPanelGBC.insets = new Insets(0,2,0,2);
		tabPanelGBC.gridx = 3;
		tabPanelGBC.gridy = loop;
		// Separators get no extra width. ipady is not reset here, so it stays at the value set for
		// the month field.
		tabPanelGBC.ipadx = 0;
		tabPanelLayout.setConstraints(lblDash1, tabPanelGBC);
		thisTabPanel.add(lblDash1);

		tabPanelGBC.insets = new Insets(0,0,0,0);
		tabPanelGBC.gridx = 4;
		tabPanelGBC.gridy = loop;
		if(UtilsWF.needLessPad())
			tabPanelGBC.ipadx = 10;
		else
			tabPanelGBC.ipadx = 20;
		tabPanelLayout.setConstraints(txtDate, tabPanelGBC);
		thisTabPanel.add(txtDate);

		tabPanelGBC.insets = new Insets(0,2,0,2);
		tabPanelGBC.gridx = 5;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.ipadx = 0;
		tabPanelLayout.setConstraints(lblDash2, tabPanelGBC);
		thisTabPanel.add(lblDash2);

		tabPanelGBC.insets = new Insets(0,0,0,0);
		tabPanelGBC.gridx = 6;
		tabPanelGBC.gridy = loop;
		// The year field gets twice the padding of the two-digit fields (20 or 40) to fit four
		// digits.
		if(UtilsWF.needLessPad())
			tabPanelGBC.ipadx = 20;
		else
			tabPanelGBC.ipadx = 40;
		tabPanelLayout.setConstraints(txtYear, tabPanelGBC);
		thisTabPanel.add(txtYear);

		tabPanelGBC.insets = new Insets(0,15,0,0);
		tabPanelGBC.gridx = 7;
		tabPanelGBC.gridy = loop;
		if(UtilsWF.needLessPad())
			tabPanelGBC.ipadx = 10;
		else
			tabPanelGBC.ipadx = 20;
		tabPanelLayout.setConstraints(txtHour, tabPanelGBC);
		thisTabPanel.add(txtHour);
	
		tabPanelGBC.insets = new Insets(0,2,0,2);
		// Centres the ":" label; the anchor is then set to WEST for the minute field and stays
		// that way for the AM/PM combo.
		tabPanelGBC.anchor = GridBagConstraints.CENTER;
		tabPanelGBC.gridx = 8;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.ipadx = 0;
		tabPanelLayout.setConstraints(lblColumn, tabPanelGBC);
		thisTabPanel.add(lblColumn);

		tabPanelGBC.insets = new Insets(0,0,0,0);
		tabPanelGBC.anchor = GridBagConstraints.WEST;
		tabPanelGBC.gridx = 9;
		tabPanelGBC.gridy = loop;
		if(UtilsWF.needLessPad())
			tabPanelGBC.ipadx = 10;
		else
			tabPanelGBC.ipadx = 20;
		tabPanelLayout.setConstraints(txtMin, tabPanelGBC);
		thisTabPanel.add(txtMin);

		tabPanelGBC.insets = new Insets(0,2,0,0);
		tabPanelGBC.gridx = 10;
		tabPanelGBC.gridy = loop;
		tabPanelGBC.ipadx = 0;
		// Only the combo resets ipady to 0, so every field from month to minute shares the
		// vertical padding chosen at the month field.
		tabPanelGBC.ipady = 0;
		tabPanelLayout.setConstraints(cbAMPM, tabPanelGBC);
		thisTabPanel.add(cbAMPM);

		return thisTabPanel;
	}
/**
  * Load properties from project level PFO into Start Date and End Date widgets
  */
	void loadProcessFlowObjectProperties(){


		String tempStartDateStr = "";
		String tempStrDateStr = "";
		// If no start date was passed, the value from getDBStartDate is used and stored back into
		// startDateStr.
		if(startDateStr == null || startDateStr.equals(""))
				startDateStr = getDBStartDate();
			Logger.debug(CLASS_ID,"inside loadProcessFlowObjectProperties: startDateStr="+startDateStr,null);
			Logger.debug(CLASS_ID,"inside loadProcessFlowObjectProperties: endDateStr="+endDateStr,null);

		// The text is split around its first ":". For "03/15/202409:30PM", index is 12, so the
		// date is "03/15/2024", the time is "  09:30" and the suffix is "PM", giving "03/15/2024
		// 09:30 PM".
		tempStartDateStr = getFormatDate(startDateStr);
		int index = tempStartDateStr.indexOf(":");
		String datePart = tempStartDateStr.substring(0,index-2);
		String timePart = "  "+tempStartDateStr.substring(index-2, index+3);
		String amPmPart = tempStartDateStr.substring(index+3);
		tempStrDateStr = datePart+" "+timePart+" "+amPmPart;

		lblthisDate.setText(tempStrDateStr);

		// An empty or null end date leaves all end-date fields blank.
		if(endDateStr != null && !endDateStr.equals("")){

		// Fixed offsets expect the same formatted layout as above. For "03/15/202409:30PM" they
		// give month 03, day 15, year 2024, hour 09, minute 30 and "PM".
		tempStrDateStr = getFormatDate(endDateStr);
		String tempMonth = tempStrDateStr.substring(0, 2);
		String tempDate = tempStrDateStr.substring(3, 5);
		String tempYear = tempStrDateStr.substring(6, 10);
		String tempHour = tempStrDateStr.substring(10, 12);
		String tempMin = tempStrDateStr.substring(13, 15);
		String tempAMPM = tempStrDateStr.substring(15);

		txtMonth.setText(tempMonth);
		txtDate.setText(tempDate);
		txtYear.setText(tempYear);
		txtHour.setText(tempHour);
		txtMin.setText(tempMin);
		// Selects the combo item equal to the parsed suffix, "AM" or "PM".
		cbAMPM.setSelectedItem(tempAMPM);
		}
	}

	 void setStartDateStr(String startDate){
		startDateStr = startDate;
	}
	 void setEndDateStr(String endDate){
		endDateStr = endDate;
	}

	 String getStartDateStr(){
		return startDateStr;
	}
/**
  * Return the end date in epoch msecs format, or null
  * if all end date fields are empty.
  */
	 String getEndDateStr(){
		// An end date with every field blank is returned as null (no end date); if any field has
		// text, it goes to fieldsToTimestamp.
		if(	txtDate.getText().length() == 0 &&
			txtMonth.getText().length() == 0 &&
			txtYear.getText().length() == 0 &&
			txtHour.getText().length() == 0 &&
			txtMin.getText().length() == 0)
			endDateStr = null;
		else{
			// Seconds are always passed as "00". The result is stored back in endDateStr as epoch
			// milliseconds in decimal form.
			Date endDateObj = Datevalidate.fieldsToTimestamp(txtDate.getText(), txtMonth.getText(), txtYear.getText(), txtHour.getText(), txtMin.getText(), "00", (String)cbAMPM.getSelectedItem());
			endDateStr = (endDateObj.getTime())+"";
		}
		return endDateStr;
	}

/**
  * Determine if the dates are in valid format so that the end date is valid and 
  * also that end date is later than the start date
  */
	boolean isValidDateInput(){
		
		// Blank end-date fields are valid, since no end date is set.
		if(	txtDate.getText().length() == 0 &&
			txtMonth.getText().length() == 0 &&
			txtYear.getText().length() == 0 &&
			txtHour.getText().length() == 0 &&
			txtMin.getText().length() == 0)
			return true;

		// A null result from fieldsToTimestamp means the fields do not form a date; the user sees
		// the "invalid_date" message.
		Date endDateObj = Datevalidate.fieldsToTimestamp(txtDate.getText(), txtMonth.getText(), txtYear.getText(), txtHour.getText(), txtMin.getText(), "00", (String)cbAMPM.getSelectedItem());
		if(endDateObj == null){
			JOptionPane.showMessageDialog(w, getErrorMessage("invalid_date"), "Error", JOptionPane.ERROR_MESSAGE); 
			return false;
		}

		Logger.debug(CLASS_ID,"inside isValidDateINput: startDateStr="+startDateStr,null);
		// startDateStr is read as epoch milliseconds.
		Date startDateObj = new java.util.Date((Long.valueOf(startDateStr)).longValue());
			Logger.debug(CLASS_ID,"inside isValidDateINput: after formate, startDateStr="+getFormatDate(startDateStr),null);
		// after() is strict, so an end date equal to the start date passes.
		if(startDateObj.after(endDateObj)){
			JOptionPane.showMessageDialog(w, getErrorMessage("date_start_gt_end"), "Error", JOptionPane.ERROR_MESSAGE); 
			return false;
		}
		return true;
	}
/**
  * Listener is notified when the Calendar button is pressed
  */
	public void actionPerformed(ActionEvent ae){
		// A frame owner opens a modal CalendarDialog. Otherwise the dialog-owned form is used,
		// with this panel passed in both cases.
		if(ae.getSource() == btnCal ){
			if(f != null)
				new CalendarDialog(f, this, "Calendar", true);
			else
				new CalendarDialog(d, this, "Calendar");
		}
	}
}
