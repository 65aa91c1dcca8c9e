/*
 * Presents a Swing form for editing one template-email workflow action and copies the results into
 * a HashMap that the form shares with its caller. A constructor stores the map, creates the window
 * and calls initialize, which lays out the controls, attaches listeners and then runs
 * loadProcessFlowObjectProperties to fill the controls from the map. While the form is open,
 * radio-button clicks update the priority and putReportIn fields, and report-list actions open
 * helper forms that receive the same map. Submit validates the input against the database, writes
 * every control value back into the map and fires a property change of true. Cancel or closing the
 * window fires false.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Listens to its own buttons, radio buttons, submit/cancel focus and report-list mouse events, and
 * tells sources apart by object identity. The data map is both the input read at load time and the
 * output written on submit, so the caller reads the results from the object it passed in, or
 * through getProperties.
 */
public class EditActionEmailTemplate extends WorkFlowDBAccess 
	implements ActionListener, FocusListener, MouseListener
{
    // This HashMap contains the Action Details
    HashMap data = new HashMap(); 

    // Keys of the Action Details HashMap
    final String C_ACTION_ID                = "ACTION_ID";
    /**
     * Keys that both loadProcessFlowObjectProperties and the submit branch of actionPerformed use
     * on the data map; changing one of these strings changes what is read and what is written in
     * the same way.
     */
    final String C_ACTION_NAME              = "ACTION_NAME";
    
    final String C_TEMPLATE_NAME            = "TEMPLATE_NAME";
    final String C_MESSAGE_SUBJECT        	= "MESSAGE_SUBJECT";
    final String C_MESSAGE_TEXT             = "MESSAGE_TEXT";

	final String C_ASSOCIATED_INFOLET       = "ASSOCIATED_METRIC_NAME";
	final String C_ASSOCIATED_INFOLET_ID    = "ASSOCIATED_METRIC_ID";	

    final String C_PRIORITY             	= "MESSAGE_PRIORITY"; 
    final String C_EMAIL_TO    				= "RECIPIENT_EMAIL";
    final String C_PUT_REPORT_IN		    = "ATTACHMENT_OPTION"; 
    final String C_ATTACHMENT           	= "ATTACHMENT_TYPE";
    /**
     * Submit always writes the current value of critical under this key, and no handler in this
     * class assigns critical, so it stays 1.
     */
    final String C_CRITICAL            	    = "ACTION_RUN_TYPE";	// Action Type
    final String C_ZAPLET_STYLE             = "ZAPLET_STYLE"; 

	final String C_EMAIL_ACTION				= "EMAIL_ACTION";
	
    /**
     * These placeholder instances are replaced in initialize by AllowedCustomJButton objects that
     * carry focus and pressed icons, so listeners must be added after that replacement, which is
     * the order initialize uses.
     */
    JButton btnSubmit = new JButton(""); // Button which checks for validity of the fields 
    JButton btnCancel = new JButton("");
    /**
     * Icon-only buttons; initialize gives each an icon and an empty border.
     */
    JButton btnEditParam = new NoFocusJButton("");
    JButton btnSearchInfolet = new NoFocusJButton("");
    JButton btnDeleteInfolet = new NoFocusJButton("");
	JButton btnViewAddressBook = new NoFocusJButton(""); 
    ImageIcon cancelIcon, submitIcon, editParamIcon, searchInfoletIcon, deleteInfoletIcon, viewAddressBookIcon;
    ImageIcon cancelFocusIcon, submitFocusIcon, cancelPressedIcon, submitPressedIcon;

    // Labels
    JLabel lblActionName = new JLabel("Action Name*");
    JLabel lblMessageSubject = new JLabel("Message Subject*");
    JLabel lblMessageTemplate = new JLabel("Message Template*");
    JLabel lblAssociatedReport = new JLabel("Associated Report");
    JLabel lblPriority = new JLabel("Priority:");
    JLabel lblEmailTo = new JLabel("Email To*");
    JLabel lblPutReportIn = new JLabel("Put Report In:");   
    JLabel lblAttachmentType = new JLabel("Attachment Type:");
    JCheckBox cbZaplet = new JCheckBox("");
    JLabel lblZaplet = new JLabel("Zaplet");
    
    // The Textboxes where the Action Name, Message Subject and Message Template are specified
    JTextField txtActionName = new JTextField(new MaxLengthDocument(60), "", 15);
    JTextField txtMessageSubject = new JTextField(new MaxLengthDocument(300), "", 15);
    JTextField txtMessageTemplate = new JTextField(new MaxLengthDocument(300), "", 15);
    
    /**
     * Holds the display names of the reports attached to the action. It is filled by
     * initReportList at load time and by AssocReportListSelection, each name is checked by
     * validFields, and the list is saved with saveMultiAttachReports.
     */
    JList lstAssociatedReport = new JList(); 
    /**
     * Comma-separated recipients; submit stores them only after normalizeEmailAddress has
     * rewritten them.
     */
    JTextArea txtEmailTo = new JTextArea(3,10);
    
    /**
     * Parallel to attachmentArrayValue: the label at index i stands for the code at index i, so
     * "EXCEL (.csv)" at index 3 maps to 7. The two arrays must keep the same length and order.
     */
    String[] attachmentArray =
            {
                "Text (.txt)", "HTML (.html)", "XML (.xml)",
				"EXCEL (.csv)", "Postscript (.pdf)"
    		};
		
    // report type codes, in the order of attachmentArray
    int[] attachmentArrayValue =
    		{
    			5, 6, 10,
    			7, 9
    		};
 
	String[] priorityArray =
		{	
		 "Low", "Medium", "High"
		};

	String[] attachmentOptionArray =
		{	
			"Email Body", "Attachment"
		};

    /**
     * The combo shows only the labels, so submit maps the selection back to a code by comparing
     * strings with attachmentArray.
     */
    JComboBox cmbAttachment = new JComboBox(attachmentArray); 
    /**
     * actionPerformed maps rbLow to 3, rbMedium to 2 and rbHigh to 1, so a lower number means a
     * higher priority.
     */
    JRadioButton rbLow = new JRadioButton("Low");
    JRadioButton rbMedium = new JRadioButton("Medium"); 
    JRadioButton rbHigh = new JRadioButton("High"); 
    JRadioButton rbEmailBody = new JRadioButton("Email Body");
    JRadioButton rbAttachment = new JRadioButton("Attachment");
    
	/**
	 * Defaults to 2, which matches rbMedium being selected in initialize, so an untouched form
	 * saves medium priority.
	 */
	int priority = 2; 
	/**
	 * 1 means email body and 2 means attachment; the default 2 matches rbAttachment being selected
	 * in initialize.
	 */
	int putReportIn = 2;
    int critical = 1;

	// for getting report parameters
	ArrayList reportList = new ArrayList();

    /**
     * Tag passed to every Logger call and to getDefaultConnection.
     */
    static final String CLASS_ID = "EditActionEmailTemplate";
    
    /**
     * Frame variant: the window is created and shown at once. The title adds the action name, and
     * then the id in parentheses, only when those keys are present in the map.
     */
    public EditActionEmailTemplate(HashMap data)
    {
        this.data = data;
        f = new JFrame();
        w = f;
        // Only this frame variant sets a window icon; the dialog constructor does not.
        f.setIconImage( (new ImageIcon(getImagePath()+"logo_32x32.gif")).getImage());
        f.getContentPane().add(initialize());

        if (this.data.get("ACTION_NAME") != null)
        {
            f.setTitle("ProcessFlow Designer -  Edit Action Details - Template Email - " + this.data.get("ACTION_NAME").toString());

            if (this.data.get("ACTION_ID") != null)
            {
                f.setTitle(f.getTitle() + " (" + this.data.get("ACTION_ID").toString() + ")");
            }
        }
        else
        {
            f.setTitle("ProcessFlow Designer -  Edit Action Details - Template Email");
        }

        // pack runs first, then setSize fixes the window at 630 by 450, replacing the packed size.
        f.pack();
        f.setSize(630,450);
        f.setLocation(100, 150);
        f.setResizable(false);
        // Only this variant shows itself; the dialog constructor leaves making the dialog visible
        // to its caller.
        f.show();
    }

    /**
     * Dialog variant owned by the given frame. w is assigned before initialize runs because
     * initialize adds the window listener to w.
     */
    public EditActionEmailTemplate(JFrame f, HashMap data, boolean modal)
    {
        this.data = data;
        d = new JDialog(f, modal);
        w = d;
        d.getContentPane().add(initialize());

        if (this.data.get("ACTION_NAME") != null)
        {
            d.setTitle("ProcessFlow Designer -  Edit Action Details - Template Email - " + this.data.get("ACTION_NAME").toString());

            if (this.data.get("ACTION_ID") != null)
            {
                d.setTitle(d.getTitle() + " (" + this.data.get("ACTION_ID").toString() + ")");
            }
        }
        else
        {
            d.setTitle("ProcessFlow Designer -  Edit Action Details - Email");
        }

        d.pack();
        d.setSize(630,450);
        d.setResizable(false);
        d.setLocation(100, 150);
    }

	/**
	 * Builds the panel in a fixed order: icons, buttons, label styling, grid layout, button
	 * groups, listeners, and finally loading values from the map. Loading last means the controls
	 * already exist and the default radio selections are already in place when stored values
	 * override them.
	 */
	JPanel initialize()
	{
		String imgPath = getImagePath();
		cancelIcon = new ImageIcon(imgPath+"button_cancel.gif");
		submitIcon = new ImageIcon(imgPath+"button_submit.gif");
		editParamIcon = new ImageIcon(imgPath+"button_edit_parameters.gif");
        searchInfoletIcon = new ImageIcon(imgPath+"button_more.gif");
        deleteInfoletIcon = new ImageIcon(imgPath+"button_minus.gif");
		viewAddressBookIcon = new ImageIcon(imgPath+"button_more.gif");

		cancelFocusIcon = new ImageIcon(imgPath+"button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon(imgPath+"button_submit_focus.gif");
		cancelPressedIcon = new ImageIcon(imgPath+"button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon(imgPath+"button_submit_focus_pressed.gif");

		// Replaces the placeholder submit and cancel buttons created in the field initializers.
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon);
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon);
		
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder( new EmptyBorder(new Insets( 0,0,0,0 ) ) );

		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder( new EmptyBorder(new Insets( 0,0,0,0 ) ) );
        
		btnEditParam.setIcon(editParamIcon);
		btnEditParam.setBorder( new EmptyBorder(new Insets( 0,0,0,0 ) ) );
        
        btnSearchInfolet.setIcon(searchInfoletIcon);
        btnSearchInfolet.setBorder( new EmptyBorder(new Insets( 0,0,0,0 ) ) );
        
        btnDeleteInfolet.setIcon(deleteInfoletIcon);
        btnDeleteInfolet.setBorder( new EmptyBorder(new Insets( 0,0,0,0 ) ) );
        
		btnViewAddressBook.setIcon(viewAddressBookIcon);
		btnViewAddressBook.setBorder( new EmptyBorder(new Insets( 0,0,0,0 ) ) );

		lblActionName.setFont( Constant.labelFont );
		lblMessageTemplate.setFont( Constant.labelFont );
		lblMessageSubject.setFont( Constant.labelFont );
		lblMessageTemplate.setFont( Constant.labelFont );
		lblAssociatedReport.setFont( Constant.labelFont );
		lblPriority.setFont( Constant.labelFont );
		lblEmailTo.setFont( Constant.labelFont );
		lblPutReportIn.setFont( Constant.labelFont );
		lblAttachmentType.setFont( Constant.labelFont );
		lblZaplet.setFont( Constant.labelFont );

   		lblActionName.setForeground( Constant.labelColor );
		lblMessageTemplate.setForeground( Constant.labelColor );
		lblMessageSubject.setForeground( Constant.labelColor );
		lblMessageTemplate.setForeground( Constant.labelColor );
		lblAssociatedReport.setForeground( Constant.labelColor );
		lblPriority.setForeground( Constant.labelColor );
		lblEmailTo.setForeground( Constant.labelColor );
		lblPutReportIn.setForeground( Constant.labelColor );
		lblAttachmentType.setForeground( Constant.labelColor );
		lblZaplet.setForeground( Constant.labelColor );
		
		cbZaplet.setBorder( new EmptyBorder(new Insets( 0,0,0,0 ) ) );
		cbZaplet.setBackground( Color.white );
		cbZaplet.setMargin( new Insets(0,0,0,0) );
		
		lstAssociatedReport.setFont( Constant.labelFont );
		
  		// The main grid uses columns 0 to 4, and row is increased before each new line of
  		// controls.
  		int row = 0;  // row used to keep track of item position
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(gridbag);
        
        // row = 0
		c.gridwidth = 5;
		// A single constraints object is reused for every cell, so each component inherits every
		// field not reset since the previous one. For example, gridwidth 2 set for the action-name
		// label also applies to txtActionName.
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;    			
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( btnEditParam, c );
		panel.add(btnEditParam);

		row++;  //row = 1
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 20,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( lblActionName, c );
		panel.add(lblActionName);

		row++;  //row = 2
		c.insets = new Insets( 0,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( txtActionName, c );
		panel.add(txtActionName);
		
		// make row 2 contain Zaplet panel
		JPanel zapletPanel = getZapletPanel();
		// The zaplet checkbox panel shares row 2 with the action-name field, starting at column 2.
		// gridwidth is assigned twice here, and the later value, 4, is the one used.
		c.gridwidth = 3;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 0,15,0,0 );
		c.gridx = 2;
		c.gridy = row;
		c.gridwidth = 4;
		gridbag.setConstraints( zapletPanel, c );
		panel.add( zapletPanel );

		row++;  //row = 3
		// Width 5 makes the subject and template labels and fields span all five columns.
		c.gridwidth = 5;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 20,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( lblMessageSubject, c );
		panel.add(lblMessageSubject);

		row++;  //row = 4
		c.insets = new Insets( 0,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( txtMessageSubject, c );
		panel.add(txtMessageSubject);
		
		row++;  //row = 5
		c.insets = new Insets( 20,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( lblMessageTemplate, c );
		panel.add(lblMessageTemplate);
		
		row++;  //row = 6
		c.insets = new Insets( 0,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( txtMessageTemplate, c );
		panel.add(txtMessageTemplate);

		row++;  //row = 7
		// gridwidth drops to 1 so the associated-report label stays in column 0 and the priority
		// label can sit in column 2.
		c.insets = new Insets( 20,0,0,80 );
		c.gridx = 0;
		c.gridy = row;
		c.gridwidth = 1;
		gridbag.setConstraints( lblAssociatedReport, c );
		panel.add(lblAssociatedReport);

        	c.insets = new Insets( 20,0,0,0 );
		c.gridx = 2;
		c.gridy = row;
		gridbag.setConstraints( lblPriority, c );
		panel.add(lblPriority);
		
		row++; //row = 8
		c.insets = new Insets( 0,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		
		// UtilsWF.needLessPad chooses smaller internal padding for the report list. ipadx and
		// ipady stay in c until they are reset below, so they must be cleared before the next
		// component is added.
		if (UtilsWF.needLessPad())
		{
			c.ipadx = 100; //this chanage the width of list box
			c.ipady = 5;   //this chanage the height of list box
		}
		else
		{
			c.ipadx = 200; //this chanage the width of list box
			c.ipady = 10;   //this chanage the height of list box
		}

		lstAssociatedReport.setMaximumSize(new Dimension(130, 30));
		// Single selection keeps delete and double-click acting on exactly one report name.
		lstAssociatedReport.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        JScrollPane reportListScrollPane = new JScrollPane(lstAssociatedReport);
		reportListScrollPane.setVerticalScrollBarPolicy(
		                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		reportListScrollPane.setHorizontalScrollBarPolicy(
		                        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		gridbag.setConstraints( reportListScrollPane, c );
		panel.add(reportListScrollPane);
		
		// Nested panel that places the search and delete buttons side by side in column 1, next to
		// the report list.
		JPanel listButtonPanel = new JPanel();
        GridBagLayout gridbagLocal = new GridBagLayout();
        GridBagConstraints cLocal = new GridBagConstraints();
        listButtonPanel.setLayout(gridbagLocal);
        
        cLocal.insets = new Insets( 0,0,0,0 );
		cLocal.fill = GridBagConstraints.NONE;
		cLocal.anchor = GridBagConstraints.WEST;
		cLocal.gridx = 0;
		cLocal.gridy = 0;
		gridbagLocal.setConstraints(btnSearchInfolet, cLocal);
		listButtonPanel.add(btnSearchInfolet);
        
        cLocal.insets = new Insets( 0,5,0,0 );
		cLocal.fill = GridBagConstraints.NONE;
		cLocal.anchor = GridBagConstraints.WEST;
		cLocal.gridx = 1;
		cLocal.gridy = 0;
		gridbagLocal.setConstraints(btnDeleteInfolet, cLocal);
		listButtonPanel.add(btnDeleteInfolet);
		
		// Clears the list padding so the button panel and later components do not inherit it.
		c.ipadx = 0;  
        c.ipady = 0;   
        
		c.insets = new Insets( 0,5,0,20 );
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = row;
        gridbag.setConstraints( listButtonPanel, c );
		panel.add(listButtonPanel);

		// Priority choices fill columns 2 to 4 of row 8; the east, center and west anchors group
		// them visually.
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets( 0,0,0,0 );
		c.gridx = 2;
		c.gridy = row;
		gridbag.setConstraints( rbLow, c );
		panel.add(rbLow);

		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 3;
		c.gridy = row;
		gridbag.setConstraints( rbMedium, c );
		panel.add(rbMedium);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 4;
		c.gridy = row;
		gridbag.setConstraints( rbHigh, c );
		panel.add(rbHigh);

		row++; //row = 9
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 20,0,0,80 );
		c.gridx = 0;
		c.gridy = row;
		gridbag.setConstraints( lblEmailTo, c );
		panel.add(lblEmailTo);

		c.insets = new Insets( 20,0,0,0 );
		c.gridx = 2;
		c.gridy = row;
		gridbag.setConstraints( lblPutReportIn, c );
		panel.add(lblPutReportIn);

        row++; //row = 10
		c.insets = new Insets( 0,0,0,0 );
		c.gridx = 0;
		c.gridy = row;
		// With gridheight 2 the email area spans rows 10 and 11, so the attachment-type row fits
		// beside it; gridheight is set back to 1 for the radio buttons.
		c.gridheight = 2;

		txtEmailTo.setLineWrap(true);
		txtEmailTo.setWrapStyleWord(true);
		JScrollPane textAreaScrollPane = new JScrollPane(txtEmailTo);
		textAreaScrollPane.setHorizontalScrollBarPolicy(
		                        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		textAreaScrollPane.setVerticalScrollBarPolicy(
		                        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        gridbag.setConstraints( textAreaScrollPane, c );
		panel.add(textAreaScrollPane);

		c.insets = new Insets( 0,5,0,0 );
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = row;
		gridbag.setConstraints( btnViewAddressBook, c );
		panel.add(btnViewAddressBook);

		c.insets = new Insets( 0,20,0,0 );
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = 2;
		c.gridy = row;
		c.gridwidth = 2;
		c.gridheight = 1;
		gridbag.setConstraints( rbEmailBody, c );
		panel.add(rbEmailBody);

		c.gridx = 4;
		c.gridy = row;
		c.gridwidth = 1;
		gridbag.setConstraints( rbAttachment, c );
		panel.add(rbAttachment);

		row++; // row = 11

		// Row 11: the attachment-type label sits in column 3 and its combo in column 4, to the
		// right of the tall email area.
		c.insets = new Insets( 0,0,0,5 );
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 3;
		c.gridy = row;
		gridbag.setConstraints( lblAttachmentType, c );
		panel.add(lblAttachmentType);

		c.insets = new Insets( 0,0,0,0 );
		c.anchor = GridBagConstraints.NORTHEAST;
		c.gridx = 4;
		c.gridy = row;
		gridbag.setConstraints( cmbAttachment, c );
		panel.add(cmbAttachment);

		row++;  //row = 12

		// separate panel holding the submit and cancel buttons
		JPanel panel1 = new JPanel();
		// Submit and cancel share their own small grid, 15 pixels apart, and that grid sits in the
		// bottom-right cell spanning columns 3 and 4.
		GridBagLayout gridbag1 = new GridBagLayout();
		GridBagConstraints c1 = new GridBagConstraints();
        panel1.setLayout(gridbag1);

		c1.gridx = 0;
		c1.gridy = 0;
		gridbag1.setConstraints(btnSubmit, c1);
		panel1.add(btnSubmit);

        c1.insets = new Insets(0,15,0,0);
		c1.gridx = 1;
		c1.gridy = 0;
		gridbag1.setConstraints(btnCancel, c1);
		panel1.add(btnCancel);

 		c.insets = new Insets( 20, 0, 0, 0 );
		c.anchor = GridBagConstraints.EAST;
        c.gridx = 3;
        c.gridy = row;
        c.gridwidth = 2;
		gridbag.setConstraints( panel1, c );
        panel.add(panel1);
		
		// The groups make the radio buttons mutually exclusive on screen only. The priority and
		// putReportIn fields change only through actionPerformed, because setSelected does not
		// fire action events.
		ButtonGroup priorityGroup = new ButtonGroup();
		priorityGroup.add(rbLow);
		priorityGroup.add(rbMedium);
		priorityGroup.add(rbHigh);
		
		ButtonGroup attachmentGroup = new ButtonGroup();
		attachmentGroup.add(rbEmailBody);
		attachmentGroup.add(rbAttachment);

		//Keep default selected button as medium priority
		rbMedium.setSelected(true);

		//default put report into attachment button
		rbAttachment.setSelected(true);
		
        //This is required to ensure Cancel is called when window is closed.
        w.addWindowListener(new WindowAdapter()
        {
            // Closing the window reports the data as invalid in the same way the Cancel button
            // does.
            public void windowClosing(WindowEvent e)
            {
                EditActionEmailTemplate.this.firePropertyChangeDataValid(false);
            }
        });

        // Add Listeners
		btnSubmit.addActionListener(this);
		// Every button and radio button is routed to actionPerformed. The focus listeners on
		// submit and cancel reach empty methods, and the mouse listener on the list drives
		// double-click parameter editing.
		btnCancel.addActionListener(this);
		rbLow.addActionListener(this);
		rbMedium.addActionListener(this);
		rbHigh.addActionListener(this);
		rbEmailBody.addActionListener(this);
		rbAttachment.addActionListener(this);
		btnViewAddressBook.addActionListener(this);
        btnSearchInfolet.addActionListener(this);
        btnDeleteInfolet.addActionListener(this);
		btnEditParam.addActionListener( this );
		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);
		lstAssociatedReport.addMouseListener(this);
		
 		// Runs after the defaults are selected, so stored priority and attachment values replace
 		// them. It sets both the radio button and the matching int field, because selecting a
 		// button in code does not trigger actionPerformed.
 		loadProcessFlowObjectProperties();
		return panel;
	}
    
    /**
     * Puts the zaplet checkbox and its label in one row, 5 pixels apart, so they can occupy a
     * single grid cell of the main panel.
     */
    JPanel getZapletPanel()
    {
		JPanel panel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(gridbag);
        		
        c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets( 0,0,0,0 );
		c.gridx = 0;
		c.gridy = 0;
		gridbag.setConstraints( cbZaplet, c );
        panel.add( cbZaplet );

        c.insets = new Insets(0,5,0,0);
        c.gridx = 1;
        c.gridy = 0;
        gridbag.setConstraints( lblZaplet, c );
        panel.add( lblZaplet );

        return panel;
    }

	/**
	 * Empty; present only to satisfy FocusListener.
	 */
	public void focusGained(FocusEvent event)
	{
	}

	public void focusLost(FocusEvent event)
	{
	}

	/**
	 * Dispatches on the event source. Submit and cancel end by firing a property change, the
	 * search, address-book and parameter buttons open helper forms that share data or txtEmailTo,
	 * and the radio buttons only record their numeric code.
	 */
	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		if(source == btnCancel)
		{
            //if you cancel the creation of a new action,
            //then remove a dummy reference to an Action
            if (d != null)
            {
                // In dialog mode, a map with no ACTION_NAME marks an action that has not yet been
                // saved. Its parameters are dropped and the field is cleared, so getProperties
                // then returns null.
                if (data.get("ACTION_NAME") == null)
                {
                    // new Action cancelled
                    data.remove("ACTION_PARAMETERS");
                    data = null;
                }
            }

			firePropertyChangeDataValid(false);
		}
		else if(source == btnSubmit)
		{   
            // The connection is used only for the database-down check, validation and refreshing
            // reportList. The map is filled only after all of these succeed.
            setCursorWait();
			String strDlgError   = "";
			String qry       = "";
            Connection con = null;
            
            try
            {
				con = getDefaultConnection(CLASS_ID, true);
                // If the database is reported down, the form stays open and the map is left
                // untouched.
                if (isDBDown())
                {
                    setCursorArrow();
                    return;
                }

				// validFields shows its own error dialog, so this branch only restores the cursor
				// and keeps the form open.
				if(!validFields(con, data))
				{
					setCursorArrow();
					return;
				}

				//before setting up attach report, query report list first
				reportList = AssocReportListSelection.getReportList(con, "", getEnterpriseId());
			}
			catch(Exception ex)
			{
				// Any failure during validation or the report query is logged, and submit stops
				// without firing a change event.
				Logger.debug(CLASS_ID, "exception: "+ex, ex);
				setCursorArrow();
				return;
			}
            finally
            {
                // Runs on every path, including the early returns inside the try block, so the
                // connection is always handed back.
                returnConnection(con);
            }

			// A missing ACTION_ID or an id of "0" counts as a new action and is marked "replace";
			// any other id is kept as it is.
			if (data.get("ACTION_ID") == null || data.get("ACTION_ID").toString().equals("0"))
			{
				data.put(C_ACTION_ID, "replace");
			}
			data.put(C_ACTION_NAME, txtActionName.getText());
			data.put(C_TEMPLATE_NAME, txtMessageTemplate.getText());
			data.put(C_MESSAGE_SUBJECT, txtMessageSubject.getText());
			
			// Stored as "Y" or "N"; loading accepts either case of "Y".
			if (cbZaplet.isSelected())
			{
				data.put(C_ZAPLET_STYLE, "Y");
			}
			else
			{
				data.put(C_ZAPLET_STYLE, "N");
			}
			
			// Needs the reportList refreshed just above, because the saved reports are the names
			// in lstAssociatedReport looked up in that list.
			EditActionEmail.saveMultiAttachReports(data, lstAssociatedReport, reportList);

			// Stored as text, for example "2" for medium.
			data.put(C_PRIORITY, priority + "");
			
			String userName = getUserName();
		 
			data.put(C_EMAIL_TO, normalizeEmailAddress(txtEmailTo.getText(), userName));
			data.put(C_PUT_REPORT_IN, putReportIn + "");
			// Starts with the first code, 5, then overwrites it with the code whose label equals
			// the combo selection. "XML (.xml)" at index 2 gives "10", and if no label matches, 5
			// stays.
			data.put(C_ATTACHMENT, attachmentArrayValue[0] + "");

			for (int i = 0; i<attachmentArray.length; i++)
			{
				if (cmbAttachment.getSelectedItem().toString().equals(attachmentArray[i]))
				{
					data.put(C_ATTACHMENT, attachmentArrayValue[i] + "");
				}
			}

			data.put(C_CRITICAL, critical + "");
			// The key stays in the map with a null value rather than being removed.
			data.put("ZAPLET_INFOLET_ID", null);

        	Logger.debug(CLASS_ID, "save data: "+data.toString(), null);
			// Fired only after every put, so listeners see a fully updated map.
			firePropertyChangeDataValid(true);
			setCursorArrow();
		}
        else if(source == btnSearchInfolet)
        {
            // Opens the report chooser owned by whichever of f or d this instance created. It
            // receives the list to fill and the shared map.
            setCursorWait();
            AssocReportListSelection rls = null;

            if (f != null)
			{
				rls = new AssocReportListSelection(f, lstAssociatedReport, data);
			}
			else if (d != null)
			{
				rls = new AssocReportListSelection(d, lstAssociatedReport, data);
			}

			rls.startForm();
	    setCursorArrow();
        }
		else if(source == btnViewAddressBook)
        {
            setCursorWait();

			EditActionEmail.getParameterNames(data);

			if (f != null)
			{
				// The address book receives txtEmailTo directly, so choosing addresses there
				// writes into this form's field.
				new AddressBookSearch(f, txtEmailTo);
			}
			else if (d != null)
			{
				new AddressBookSearch(d, txtEmailTo);
			}

	    setCursorArrow();
        }
		else if( source == btnEditParam )
        {
            // Opens the parameter editor for the whole action, passing the shared map with the
            // "email" marker.
            setCursorWait();
            ParametersForInfolet pfi = null;

            if (f != null)
			{
				pfi = new ParametersForInfolet(f, data, "email", true);
			}
			else if (d != null)
			{
				pfi = new ParametersForInfolet(d, data, "email", true);
			}

			pfi.startForm();
	    	setCursorArrow();
        }
        else if(source == btnDeleteInfolet)
        {    
            //get selected report from list
            if (this.lstAssociatedReport.getSelectedIndex() < 0)
            {
                return;
            }

            String selectedReport = this.lstAssociatedReport.getSelectedValue().toString();

			EditActionEmail.removeReportList(this.lstAssociatedReport, selectedReport);
			String metricId = AssocReportListSelection.getReportMetricId(this.reportList, selectedReport);
			EditActionEmail.removeParamsPerMetric(data, metricId);
		}	
		else if (source == rbLow)
		{
			// Low maps to 3 and high to 1, the reverse of the button order;
			// loadProcessFlowObjectProperties uses the same mapping.
			priority = 3; 
		}
		else if (source == rbMedium)
		{
			priority = 2;
		}
		else if (source == rbHigh)
		{
			priority = 1;
		}
		else if (source == rbEmailBody)
		{
			// 1 means email body and 2 means attachment, matching the check in
			// loadProcessFlowObjectProperties.
			putReportIn = 1; 
		}
		else if (source == rbAttachment)
		{
			putReportIn = 2; 
		}
	}
	
	static String normalizeEmailAddress(String emailAddress, String userName)
	{
		String tempAddress = "";
		String delimeter = ", ";

		Vector vec = new Vector();
		try
		{
			// Only commas separate recipients, so a comma inside a recipient splits it in two.
			StringTokenizer strTok = new StringTokenizer(emailAddress, ","); //assume the email address does not contain ,

			while (strTok.hasMoreTokens())
			{
				vec.addElement(strTok.nextToken());
			}

			for (int i=0; i<vec.size(); i++)
			{
				String recipient = vec.elementAt(i).toString();

				// The separator is added only once something has been appended, so the result
				// never starts with ", ".
				String prevoius = "";
				if (tempAddress.length() != 0)
					prevoius = delimeter;

				if (recipient.indexOf("@") < 0)
				{
					// A single colon and no "@": the whole token is kept after the userName and a
					// colon, so "g:h" becomes "u:g:h".
					if ((recipient.indexOf(":") > -1) && (recipient.indexOf(":") == recipient.lastIndexOf(":"))) // no '@', exactly one ':'
						tempAddress = tempAddress + prevoius + userName + ":" + recipient;
					else if ((recipient.indexOf(":") > -1) && recipient.indexOf(":") != recipient.lastIndexOf(":")) // no '@', several ':'
					{
						// Several colons: everything from the first colon on replaces the leading
						// segment, so "p:q:r" becomes "u:q:r".
						String str2 = recipient.substring(recipient.indexOf(":"), recipient.length());
						tempAddress = tempAddress + prevoius + userName + str2;
					}
					else
						tempAddress = tempAddress + prevoius + recipient; // no '@', no ':'
				}
				else
				{
					// A plain address gets the userName and a colon in front of it.
					if (recipient.indexOf(":") < 0) // plain email address
					{
						tempAddress = tempAddress + prevoius + userName + ":" + recipient;
					}
					else // email address with a prefix: keep only the part after the last ':'
					{
						// Only the text after the last colon is kept, so any earlier prefix is
						// replaced by userName.
						String str_new = recipient.substring(recipient.lastIndexOf(":") + 1, recipient.length());
						tempAddress = tempAddress + prevoius + userName + ":" + str_new;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.error(CLASS_ID, "exception: "+ex, ex);
			// On any exception the original input is returned unchanged rather than a partly built
			// string.
			tempAddress = emailAddress;
		}

		Logger.debug(CLASS_ID, "normalized email address is: "+tempAddress, null);
		return tempAddress;
	}
		
	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing that field's
	 * error and returning false. Empty checks come first, then the trimmed length limits of 300,
	 * 300 and 1000, and then each attached report must have its required parameters in data. The
	 * action name gets only the empty check here.
	 */
	public boolean validFields(Connection con, HashMap data)
	{
		if(txtActionName.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog(this.w, this.getErrorMessage("action_name_empty"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(txtMessageSubject.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog(this.w, this.getErrorMessage("message_subject_empty"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(txtMessageTemplate.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog(this.w, this.getErrorMessage("message_template_empty"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(txtEmailTo.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog(this.w, this.getErrorMessage("email_to_empty"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		else if(txtMessageSubject.getText().trim().length() > 300)
		{
			JOptionPane.showMessageDialog(this.w, this.getErrorMessage("message_subject_over_limit"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}  
		else if(txtMessageTemplate.getText().trim().length() > 300)
		{
			JOptionPane.showMessageDialog(this.w, this.getErrorMessage("message_template_over_limit"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else if(txtEmailTo.getText().trim().length() > 1000)
		{
			JOptionPane.showMessageDialog(this.w, this.getErrorMessage("email_to_over_limit"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		//meets more check for attach report
		ListModel model = lstAssociatedReport.getModel();
		// Each name in the list is checked in turn against reportList using the given connection,
		// and one failing report rejects the whole form.
		for (int i=0; i<model.getSize(); i++)  // for multiple reports
		{
			String report_name = model.getElementAt(i).toString();

			if (EditActionEmail.hasRequiredParameters(con, data, getEnterpriseId(), getUserId(), report_name, reportList) == false)
			{
				JOptionPane.showMessageDialog(this.w, this.getErrorMessage("db_inconsis"), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

    public JButton getSubmitButton()
    {
        return btnSubmit;
    }

    public JButton getCancelButton()
    {
        return btnCancel;
    }
    
    /**
     * Returns the same map object that was passed in and filled on submit; after a cancelled new
     * action in dialog mode it is null.
     */
    public HashMap getProperties()
    {
        return this.data;
    }
    
	/**
	 * Refreshes reportList, then sets a control only for each key present in the map, so absent
	 * keys leave the initialize defaults. A non-numeric priority, report-placement or attachment
	 * value throws inside the try block: the error is logged, and that field and every later one
	 * stay unloaded.
	 */
	public void loadProcessFlowObjectProperties()
	{
		String strDlgError   = "";
		String qry       = "";
        Connection con = null;
        try
        {
            con = getDefaultConnection(CLASS_ID, true);
			
			// Loaded before anything else, because double-clicks, deletes and validation later
			// look up metric names and ids in this list.
			reportList = AssocReportListSelection.getReportList(con, "", getEnterpriseId());
            
			// put action properties
			if (data != null)
			{
				Logger.debug(CLASS_ID, "load data: "+data.toString(), null);
				
				if(data.get(C_ACTION_NAME) != null)
				{
					txtActionName.setText(data.get(C_ACTION_NAME).toString());
				}
				if(data.get(C_TEMPLATE_NAME) != null)
				{
					txtMessageTemplate.setText(data.get(C_TEMPLATE_NAME).toString());
				}
				if(data.get(C_ZAPLET_STYLE) != null)
				{
					String zaplet = data.get(C_ZAPLET_STYLE).toString();
					
					if ( zaplet.equalsIgnoreCase("Y"))
					{
						cbZaplet.setSelected(true);
					}
					else
					{
						cbZaplet.setSelected(false);
					}
				}
				
				if(data.get(C_MESSAGE_SUBJECT)!= null)
				{
					txtMessageSubject.setText(data.get(C_MESSAGE_SUBJECT).toString());
				}

				if(data.get(C_MESSAGE_TEXT) != null)
				{
				}

				// Attached reports are read from the database by action id. A map without an id
				// leaves the list empty.
				if (data.get(C_ACTION_ID) != null)
				{
					ArrayList actionList = EditActionEmail.getAttachReports(con, data.get(C_ACTION_ID).toString());
					EditActionEmail.initReportList(lstAssociatedReport, actionList);
				}

				if(data.get(C_PRIORITY) != null)
				{
					// Values other than 1, 2 or 3 are still stored in priority, but no radio
					// button changes, so Medium stays selected on screen while submit writes the
					// loaded number back unless the user clicks a priority.
					priority = Integer.valueOf(data.get(C_PRIORITY).toString()).intValue();

					if (priority == 3)
					{
						rbLow.setSelected( true );
					}
					else if (priority == 2)
					{
						rbMedium.setSelected(true);
					}
					else if (priority == 1)
					{
						rbHigh.setSelected(true);
					}
				}

				if(data.get(C_EMAIL_TO) != null)
				{
					txtEmailTo.setText(data.get(C_EMAIL_TO).toString());
				}
				if(data.get(C_PUT_REPORT_IN) != null)
				{
					putReportIn = Integer.valueOf(data.get(C_PUT_REPORT_IN).toString()).intValue();

					if (putReportIn == 1)
					{
						rbEmailBody.setSelected(true);
					}
					else if (putReportIn == 2)
					{
						rbAttachment.setSelected(true);
					}
				}
				if(data.get(C_ATTACHMENT) != null)
				{
					// Selects the label whose code matches. An unknown code leaves the combo on
					// its default first entry, "Text (.txt)".
					int attachment = Integer.valueOf(data.get(C_ATTACHMENT).toString()).intValue();

					for (int i = 0; i<attachmentArrayValue.length; i++)
					{
						if (attachment == attachmentArrayValue[i])
						{
							cmbAttachment.setSelectedItem(attachmentArray[i]);
						}
					}
				}
			}
        }
        catch(Exception ex)
        {
			Logger.debug(CLASS_ID, "exception: "+ex, ex);
        }
		finally
		{
            returnConnection(con);
		}
	}

	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	/**
	 * Acts only on a double-click with a selected report. It resolves the metric name and id from
	 * reportList by display name, then opens ParameterManager if that metric's parameter flag is
	 * "Y", or explains that no parameters are needed.
	 */
	public void mouseClicked(MouseEvent e)
	{
		String metricName;
        String metricId;
        Connection con = null;

        if (this.lstAssociatedReport.getSelectedIndex() < 0)
        {
            return;
        }

		if (e.getSource() == lstAssociatedReport && e.getClickCount() == 2)
		{	
			String selectedReport = this.lstAssociatedReport.getSelectedValue().toString();
			metricName = AssocReportListSelection.getReportMetricName(reportList, selectedReport);
			metricId = AssocReportListSelection.getReportMetricId(reportList, selectedReport);
			
			try
			{
				con = getDefaultConnection(CLASS_ID, true);
                // If the database is down, this returns quietly; the finally block still returns
                // the connection.
                if (isDBDown())
                {
                    return;
                }
				
				if (EditActionEmail.getMetricParameterFlag(con, metricId).equalsIgnoreCase("Y"))
				{
					// A null, empty or "0" ACTION_ID is passed on as "", so ParameterManager
					// receives an empty id for an unsaved action. A non-String value would throw
					// here and be logged by the catch.
					String action_id = (String)data.get("ACTION_ID");

					if ( action_id == null || action_id.equals("") || action_id.equals("0"))
					{
						action_id = "";
					}

					Logger.debug(CLASS_ID, "action_id: "+action_id, null);
					
					// The frame variant opens ParameterManager without an owner window, while the
					// dialog variant passes d as the owner.
					if (f != null)
						new ParameterManager(data, metricId, action_id, "ASSOCIATE_INFOLET", true, metricName);
					else 
						new ParameterManager(d, data, metricId, action_id, "ASSOCIATE_INFOLET", true, metricName);
					
				}
				else 
					JOptionPane.showMessageDialog(null, getErrorMessage("parameter_not_needed"), "Error", JOptionPane.ERROR_MESSAGE);	
			}
			catch(Exception ex)
			{
				Logger.debug(CLASS_ID, "exception: "+ex, ex);
			}
            finally
            {
                returnConnection(con);
            }
		}
	}
	
	public void mousePressed(MouseEvent e)
	{
	}
}
