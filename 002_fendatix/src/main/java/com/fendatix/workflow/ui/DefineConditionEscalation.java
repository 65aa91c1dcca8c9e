/*
 * Swing form for defining an escalation rule. The rule has a name, a boolean expression built from
 * threshold names and connectors, an escalation interval with a time unit, an initiating and a
 * target infolet, and a start/end date range. The constructor builds the frame. initialize lays
 * out the widgets, wires the listeners and calls loadProcessFlowObjectProperties, which fills the
 * fields from the shared data map and from database queries. Add Threshold and Add Connector
 * append to the read-only expression, alternating under thresholdFlag and connectorFlag. Submit
 * validates the fields, writes them back into data, resolves the infolet names to metric ids and
 * fires firePropertyChangeDataValid(true); Cancel and closing the window fire it with false.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class DefineConditionEscalation extends WorkFlowDBAccess
	implements ActionListener, PropertyChangeListener, ItemListener, KeyListener, FocusListener, MouseListener, MouseMotionListener
{	
	/**
	 * Map shared with the caller. loadProcessFlowObjectProperties reads it, Submit overwrites its
	 * entries, and getProperties hands it back. The C_ constants below are its keys.
	 */
	HashMap data;
	final String C_RULE_NAME = "ALERT_NAME";
	final String C_EXPRESSION = "ALERTING_CONDITION";
	final String C_ESCALATION_DAYS = "ESCALATION_DAYS";
	final String C_ESCALATION_HOURS = "ESCALATION_HOURS";
	final String C_ESCALATION_MINUTES = "ESCALATION_MINUTES";
	final String C_ESCALATION_INFOLET = "ESCALATION_INFOLET";
	final String C_ESCALATION_INFOLET2 = "ESCALATION_INFOLET2";
	final String C_START_DATE = "START_DATE";
	final String C_END_DATE = "END_DATE";
	final String C_START_DATE_TIME = "START_DATE_TIME";
	final String C_END_DATE_TIME = "END_DATE_TIME";
       /**
        * Tags every log line from this class and is passed when a database connection is borrowed.
        */
       final String CLASS_ID = "DefineCondition";
	
	// local data
	String[] strConnector = {"AND","OR","AND NOT", "OR NOT"};
	/**
	 * Threshold display names shown in lstThreshold, with disabled thresholds prefixed by '*'.
	 * getThresholdList replaces the whole vector on load, on search and after a threshold form
	 * reports valid data.
	 */
	Vector strThresholds = new Vector();
	/**
	 * Infolet names used to build the popup menu. Only loadProcessFlowObjectProperties fills it,
	 * so it stays empty if the database was down when the form opened.
	 */
	Vector strInfolets = new Vector();

	JButton btnCreateThreshold = new NoFocusJButton("");
	JButton btnStartOver = new JButton("");
	JButton btnSubmit = new JButton("");
	JButton btnCancel = new JButton("");
	JButton btnSearch = new NoFocusJButton("");
	JButton btnAddThreshold = new JButton("");
	JButton btnAddConnector = new JButton("");
	/**
	 * Acts as the source of the synthetic event that a double click on the threshold list sends to
	 * actionPerformed, which routes it to the edit branch.
	 */
	JButton btnEditThreshold = new JButton("");

	JButton btnInitInfolet = new JButton("");
	JButton btnTargetInfolet = new JButton("");

	JLabel lblRuleName = new JLabel("Rule Name*");
	JLabel lblSearch = new JLabel("Search for Threshold");
	JLabel lblThreshold = new JLabel("Threshold");
	JLabel lblConnector = new JLabel("Connector");
	JLabel lblExpression = new JLabel("Expression");
	JLabel lblEscalationTime = new JLabel("Escalation Time*"); 
	JLabel lblEscalationInfolet = new JLabel("Initiating Infolet*");
	JLabel lblEscalationInfolet2 = new JLabel("Target Infolet*");

	JTextField txtRuleName = new JTextField( new MaxLengthDocument(100),"", 15);
	JTextField txtSearch = new JTextField(7);
	JTextArea txtExpression = new JTextArea("",5,10);

	String[] timeUnitLists = { "Minutes", "Hours", "Days"};
	JComboBox cmbTimeUnit = new JComboBox(timeUnitLists);	
	JList lstThreshold = new JList( strThresholds);
	JList lstConnector = new JList( strConnector);

	JTextField txtEscalationTime = new JTextField(5);
	JTextField txtInitInfolet = new JTextField(5);
	JTextField txtTargetInfolet = new JTextField(5);

	// Popup menu for Add Infolet
	JPopupMenu popupInit ;
	/**
	 * Holds one slot per infolet name. The single popup serves both infolet buttons, and
	 * goalComponent decides which field a chosen item fills.
	 */
	JMenuItem[] menuItemInit;

	ImageIcon cancelIcon;
	ImageIcon submitIcon;
	ImageIcon startOverIcon;
	ImageIcon addThresholdIcon;
	ImageIcon addConnectorIcon;
	ImageIcon goIcon;
	ImageIcon createThresholdIcon;
	ImageIcon selectInfoletIcon;

	ImageIcon cancelFocusIcon;
	ImageIcon submitFocusIcon;
	ImageIcon startOverFocusIcon;
	ImageIcon addThresholdFocusIcon;
	ImageIcon addConnectorFocusIcon;
	
	ImageIcon cancelPressedIcon;
	ImageIcon submitPressedIcon;
	ImageIcon startOverPressedIcon;
	ImageIcon addThresholdPressedIcon;
	ImageIcon addConnectorPressedIcon;

	/**
	 * Maps a threshold's raw name, without the '*' marker, to its id stored as a String.
	 * getThresholdList adds entries on every query, and nothing in this class removes them.
	 */
	HashMap thresIdLookup = new HashMap();
	/**
	 * thresholdFlag is true when the expression last received a threshold, so a second threshold
	 * is refused until a connector follows. connectorFlag is the mirror case, so two connectors in
	 * a row are refused.
	 */
	boolean thresholdFlag = false;
	boolean connectorFlag = false;
	/**
	 * Set only by Start Over and never cleared in this class. Once it is set, the locks that
	 * protect a stored expression no longer apply.
	 */
	boolean startOverFlag = false;
	/**
	 * Stays true only while the constructor runs, so the combo selection made during loading does
	 * not trigger the check in itemStateChanged.
	 */
	boolean isNewFormFlag = true;
	/**
	 * Cleared when the loaded data has an expression entry, even an empty one. validFields then
	 * refuses Submit until Start Over is pressed.
	 */
	boolean isNewEscalationRule = true;
	/**
	 * Infolet names resolved from the stored ids at load. Picking the same name again from the
	 * popup is allowed even while the expression is locked.
	 */
	String origInfolet1 = "";
	String origInfolet2 = "";
	String origTimeUnit = "";
	/**
	 * Guards itemStateChanged against the second event it causes itself when it restores
	 * origTimeUnit.
	 */
	boolean isDataChanged = false;
	/**
	 * Child threshold form opened by Create Threshold or by editing a threshold. propertyChange
	 * passes it to finishDefineCondition, which disposes it.
	 */
	protected WorkFlowDBAccess createThreshold = null;
	StartEndDatePanel datePanelClass;

	/**
	 * Either "I" or "T". showPopupMenu sets it, and the menu-item branch of actionPerformed reads
	 * it to fill the initiating or the target infolet field.
	 */
	String goalComponent = "I";

	public DefineConditionEscalation( HashMap data )
	{
		
		this.data = data;
		// f and w, both inherited, must be set before initialize runs, because initialize passes f
		// to StartEndDatePanel and adds the window listener to w.
		f = new JFrame();
		w = f;
		f.setIconImage(new ImageIcon(getImagePath() +"logo_32x32.gif").getImage() ); 
		f.getContentPane().add( initialize() );
		// Setting the frame title..
           	
		if (this.data.get(C_RULE_NAME) != null  )
	 	{
	 	
			f.setTitle( "ProcessFlow Designer -  Define Escalation Rule - " + this.data.get( C_RULE_NAME ).toString() );
			if (this.data.get( "ALERT_ID") != null )
			{
				// For example, rule name X with ALERT_ID 42 gives the title "ProcessFlow Designer
				// -  Define Escalation Rule - X (42)".
				f.setTitle( f.getTitle() + " (" + this.data.get( "ALERT_ID").toString() + ")");
			}
		}
		else
		{	
			f.setTitle( "ProcessFlow Designer -  Define Escalation Rule"); 
		}

		f.pack();
		// pack lays out the components first, and setSize then forces the window to 650 by 540.
		f.setSize( 650, 540 );
		f.setLocation( 0, 0 );
		f.show();
		// Cleared only after the frame is shown, so combo selections made during loading are
		// ignored by itemStateChanged.
		isNewFormFlag = false;
	}

	/**
	 * Loads the button icons and places every widget in one GridBagLayout, advancing row counter
	 * i. It registers this object as the listener, loads the data and builds the popup. The
	 * listeners are attached before loading, so the combo selection made while loading does reach
	 * itemStateChanged, where isNewFormFlag silences it.
	 */
	JPanel initialize(  )
	{
		String imagePath = getImagePath();
		cancelIcon = new ImageIcon( imagePath +"button_cancel.gif");
		submitIcon = new ImageIcon( imagePath +"button_submit.gif");
		startOverIcon = new ImageIcon( imagePath +"button_startover.gif");
		addThresholdIcon = new ImageIcon( imagePath +"button_add.gif");
		addConnectorIcon = new ImageIcon( imagePath +"button_add.gif");
		goIcon = new ImageIcon( imagePath +"button_go.gif");
		createThresholdIcon  = new ImageIcon( imagePath +"button_create_threshold.gif");
		selectInfoletIcon = new ImageIcon( imagePath +"button_more.gif");

		cancelFocusIcon = new ImageIcon( imagePath +"button_cancel_focus.gif");
		submitFocusIcon = new ImageIcon( imagePath +"button_submit_focus.gif");
		startOverFocusIcon = new ImageIcon( imagePath +"button_startover_focus.gif");
		addThresholdFocusIcon = new ImageIcon( imagePath +"button_add_focus.gif");
		addConnectorFocusIcon = new ImageIcon( imagePath +"button_add_focus.gif");
		
		cancelPressedIcon = new ImageIcon( imagePath +"button_cancel_focus_pressed.gif");
		submitPressedIcon = new ImageIcon( imagePath +"button_submit_focus_pressed.gif");
		startOverPressedIcon = new ImageIcon( imagePath +"button_startover_focus_pressed.gif");
		addThresholdPressedIcon = new ImageIcon( imagePath +"button_add_focus_pressed.gif");
		addConnectorPressedIcon = new ImageIcon( imagePath +"button_add_focus_pressed.gif");


		// These custom buttons replace the plain JButtons created at field declaration, so the
		// listeners registered below attach to the replacements.
		btnSubmit = new AllowedCustomJButton("", submitFocusIcon, submitIcon, submitPressedIcon); 
		btnCancel = new AllowedCustomJButton("", cancelFocusIcon, cancelIcon, cancelPressedIcon); 
		btnStartOver = new AllowedCustomJButton("", startOverFocusIcon, startOverIcon, startOverPressedIcon); 
		btnAddThreshold = new AllowedCustomJButton("", addThresholdFocusIcon, addThresholdIcon, addThresholdPressedIcon); 
		btnAddConnector = new AllowedCustomJButton("", addConnectorFocusIcon, addConnectorIcon, addThresholdPressedIcon); 

		btnCancel.setIcon( cancelIcon);
		btnCancel.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );
		
		btnSubmit.setIcon( submitIcon);
		btnSubmit.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );
		
		btnStartOver.setIcon( startOverIcon);
		btnStartOver.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );
		
		btnAddThreshold.setIcon( addThresholdIcon);
		btnAddThreshold.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );
		
		btnAddConnector.setIcon( addConnectorIcon);
		btnAddConnector.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );
		
		btnSearch.setIcon( goIcon);
		btnSearch.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );
		
		// create Threshold button
		btnCreateThreshold.setIcon( createThresholdIcon );
		btnCreateThreshold.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );
		

		btnInitInfolet.setIcon( selectInfoletIcon );
		btnInitInfolet.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );

		btnTargetInfolet.setIcon( selectInfoletIcon );
		btnTargetInfolet.setBorder( new EmptyBorder( new Insets(0,0,0,0) ) );


		
		
		lblRuleName.setFont( Constant.labelFont);
		lblSearch.setFont( Constant.labelFont);
		lblThreshold.setFont( Constant.labelFont);
		lblConnector.setFont( Constant.labelFont);
		lblExpression.setFont( Constant.labelFont);
		lblEscalationTime.setFont( Constant.labelFont);
		lblEscalationInfolet.setFont( Constant.labelFont);
		lblEscalationInfolet2.setFont( Constant.labelFont);
		
		lblRuleName.setForeground( Constant.labelColor);
		lblSearch.setForeground( Constant.labelColor);
		lblThreshold.setForeground( Constant.labelColor);
		lblConnector.setForeground( Constant.labelColor);
		lblExpression.setForeground( Constant.labelColor);
		lblEscalationTime.setForeground( Constant.labelColor);
		lblEscalationInfolet.setForeground( Constant.labelColor);
		lblEscalationInfolet2.setForeground( Constant.labelColor);

		// Start adding components to panel using grid bag layout
		int i=0;
		JPanel contentPane = new JPanel();
		GridBagLayout g = new GridBagLayout();
		// A single GridBagConstraints is reused for every component. Each block changes only some
		// fields and inherits the rest, such as gridwidth, ipady and anchor, from earlier blocks,
		// so reordering blocks can change the layout.
		GridBagConstraints c = new GridBagConstraints(); 	
		contentPane.setLayout(g); 
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0 ,0 ,0 ,0 );
		c.gridx = 0; 
		c.gridy = i;
		c.gridwidth = 1; 
		g.setConstraints( lblRuleName, c);
		contentPane.add( lblRuleName);
		i++;

		c.gridx = 0; 
		c.gridy = i;
		c.insets = new Insets( 0, 0, 0, 0);
		c.gridwidth = 2; 
		g.setConstraints( txtRuleName, c);
		contentPane.add( txtRuleName);
		i++;

		c.insets = new Insets(15 ,0 ,0 ,0 );
		c.gridx = 0;
		c.gridy = i;
		g.setConstraints( lblSearch, c);
		contentPane.add( lblSearch);
		i++;
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 0, 0, 0, 0);

		
		// needLessPad selects the smaller internal padding: for the search field that is 40 by 3
		// instead of 80 by 5.
		if( UtilsWF.needLessPad())
 		{
			c.ipadx = 40;
			c.ipady = 3;
		}
		else
		{
			c.ipadx = 80;
			c.ipady = 5;

		}
		c.gridx = 0; 
		c.gridy = i;
		c.gridwidth = 1;
		g.setConstraints( txtSearch, c);
		contentPane.add( txtSearch);

		c.insets = new Insets( 0,15,0,0 );
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.ipadx = 0;
		c.ipady = 0;
		c.gridx = 1;
		c.gridy = i;
		g.setConstraints( btnSearch, c);
		contentPane.add( btnSearch);

		c.insets = new Insets( 0, 0, 0, 0);
		c.gridx = 3;
		c.gridy = i;
		c.gridwidth = 2;		
		g.setConstraints( btnCreateThreshold, c);
		contentPane.add( btnCreateThreshold);
		i++;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15 ,0 ,0 ,15 );
		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 2;		
		g.setConstraints( lblThreshold, c);
		contentPane.add( lblThreshold);

		
 		c.gridx = 3;
		c.gridy = i;
		c.gridwidth = 1;
		c.insets = new Insets( 20, 0, 0, 20 );
 		g.setConstraints( lblConnector, c);
		contentPane.add( lblConnector);

		c.insets = new Insets(15 ,30 ,0 ,0 );
		c.gridx = 4;
		c.gridy = i;
		c.anchor = GridBagConstraints.WEST;
		g.setConstraints( lblEscalationTime, c);
		contentPane.add( lblEscalationTime);

		c.insets = new Insets(15 ,15 ,0 ,0 );
		c.gridx = 5;
		c.gridy = i;
		if( UtilsWF.needLessPad())	
			c.ipady = 3;
		else
			c.ipady = 6;

		c.insets = new Insets( 15, 0, 0, 0 );
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		g.setConstraints( txtEscalationTime, c);
		contentPane.add( txtEscalationTime);

		c.insets = new Insets( 15, 5, 0, 0);
		c.gridx = 6;
		c.gridy = i;
		c.ipady = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		g.setConstraints( cmbTimeUnit, c);	
		contentPane.add( cmbTimeUnit);
	
		i++;
		
		c.insets = new Insets(0,0,0,20);;
		c.fill = GridBagConstraints.VERTICAL;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 2; 
		// The threshold list spans two columns and two rows, the rows that hold the initiating and
		// the target infolet lines.
		c.gridheight = 2; 
		if( UtilsWF.needLessPad())	
		{
			c.ipadx = 75;
			c.ipady = 40;
		}
		else
		{
			c.ipadx = 150;
			c.ipady = 80;

		}


		// scroll Pane
		lstThreshold.setMaximumSize( new Dimension( 150, 80)  );
		lstThreshold.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);		
		JScrollPane sp=  new JScrollPane( lstThreshold);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		g.setConstraints(sp, c);
		contentPane.add(sp);
		// A double click reuses the edit branch of actionPerformed by building an ActionEvent
		// whose source is btnEditThreshold.
		lstThreshold.addMouseListener(new MouseAdapter() 
		{ 
				public void mouseClicked(MouseEvent e) 
				{ 
					if ( e.getClickCount() == 2 ) 
					{ 
						ActionEvent ee = new ActionEvent( btnEditThreshold,ActionEvent.ACTION_PERFORMED,btnEditThreshold.getActionCommand() );
						actionPerformed( ee );
					} 
				} 
		}  );

		c.gridx = 2;
		c.gridy = i;
		c.gridwidth = 1; 
		c.ipadx = 0;
		c.ipady = 0;
		JLabel strSpace = new JLabel( );
		g.setConstraints( strSpace, c);
		contentPane.add( strSpace);
		
		c.gridx = 3;
		c.gridy = i;
		// creating spaces between the connector list box and right boundary of window
		c.insets = new Insets(0,0,0,20);;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		lstConnector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Index 0 preselects "AND", so Add Connector always has a value to append.
		lstConnector.setSelectedIndex(0);
		g.setConstraints( lstConnector, c);
		contentPane.add( lstConnector);
		
		c.gridx = 4;
		c.gridy = i;
		c.gridheight = 1; 
		c.insets = new Insets(15 ,30 ,0 ,15 );
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		g.setConstraints( lblEscalationInfolet, c);
		contentPane.add( lblEscalationInfolet);

		c.insets = new Insets( 15, 0, 0, 0 );
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 5;
		c.gridy = i;
		c.gridwidth = 1; 
		c.anchor = GridBagConstraints.WEST;
		// The infolet fields are read-only. Their text changes only when a popup menu item is
		// chosen in actionPerformed.
		txtInitInfolet.setEditable( false);
		txtInitInfolet.setBorder( new EtchedBorder( EtchedBorder.LOWERED));
		g.setConstraints( txtInitInfolet, c);
		contentPane.add( txtInitInfolet);

		c.insets = new Insets( 15, 5, 0, 0);
		c.fill = GridBagConstraints.NONE;
		c.gridx = 6;
		c.gridy = i;
		c.gridwidth = 1; 
		c.anchor = GridBagConstraints.WEST;
		g.setConstraints( btnInitInfolet, c);
		contentPane.add( btnInitInfolet);
		i++;
		
		c.gridx = 4;
		c.gridy = i;
		c.gridheight = 1; 
		c.insets = new Insets( 0, 30 ,0 ,15 );
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.ipady = 0;
		g.setConstraints( lblEscalationInfolet2, c);
		contentPane.add( lblEscalationInfolet2);

		c.gridx = 5;
		c.gridy = i;
		c.gridwidth = 1; 
		c.insets = new Insets( 0, 0 ,0 ,0 );
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		txtTargetInfolet.setEditable( false);
		txtTargetInfolet.setBorder( new EtchedBorder( EtchedBorder.LOWERED));
		g.setConstraints( txtTargetInfolet, c);
		contentPane.add( txtTargetInfolet);

		c.insets = new Insets( 0, 5, 0, 0);
		c.gridx = 6;
		c.gridy = i;
		c.gridwidth = 1; 
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		g.setConstraints( btnTargetInfolet, c);
		contentPane.add( btnTargetInfolet);
	
		i++;

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets( 10, 0 ,0 ,0 );
		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 2; 
		c.ipady = 0;
		g.setConstraints( btnAddThreshold, c);
		contentPane.add( btnAddThreshold);
	
		c.gridx = 3;
		c.gridy = i;
		c.gridwidth = 1; 
		g.setConstraints( btnAddConnector, c);
		contentPane.add( btnAddConnector);
		i++;

		// Start of add date to the form using grid bag layout
		c.insets = new Insets( 10, 0 ,0 ,0 );
		// StartEndDatePanel starts with empty start and end strings.
		// loadProcessFlowObjectProperties later hands it the stored values and tells it to reload.
		datePanelClass  = new StartEndDatePanel( f, "", "");
		JPanel datePanel = datePanelClass.getPanel();
		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 7; 
		g.setConstraints( datePanel, c);
		contentPane.add( datePanel);
		// Adding the date panel to the outerpanel for startEndDate..
	
		i++;
		c.insets = new Insets( 20, 0 ,0 ,0 );
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 7; 
		g.setConstraints( lblExpression, c);
		contentPane.add( lblExpression);
		i++;

		c.insets = new Insets(0 ,0,0, 0);
		c.gridx = 0;
		c.gridy = i;
		c.gridwidth = 7; 
		if( UtilsWF.needLessPad())	
			c.ipady = 20;
		else
			c.ipady = 40;

		// The expression is read-only, so only Add Threshold, Add Connector and Start Over change
		// it. This keeps the two flags in step with the text.
		txtExpression.setEditable( false );
		txtExpression.setLineWrap( true);
		txtExpression.setWrapStyleWord( true);

		JScrollPane scrollingExp = new JScrollPane( txtExpression);
		scrollingExp.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollingExp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		g.setConstraints( scrollingExp, c);
		contentPane.add( scrollingExp);
	
		
		i++;

		// Button constraints..
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets( 15, 15 ,0 ,15  );
		c.gridx = 4;
		c.gridy = i;
		c.gridwidth = 1; 
		c.ipady = 0;
		g.setConstraints( btnSubmit, c);
		contentPane.add( btnSubmit);
	
	
		c.insets = new Insets( 15, 0 ,0 ,15 );
		c.gridx = 5;
		c.gridy = i;
		g.setConstraints( btnStartOver, c);
		contentPane.add( btnStartOver);

		c.insets = new Insets( 15, 0 ,0 ,0);

		c.gridx = 6;
		c.gridy = i;
		g.setConstraints( btnCancel, c);
		contentPane.add( btnCancel);

		// Closing the window reports the same invalid result as Cancel.
		w.addWindowListener(  new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				firePropertyChangeDataValid(false );
			}
		} );


		btnAddThreshold.addActionListener( this);
		btnAddConnector.addActionListener( this);
		btnSubmit.addActionListener( this);
		btnStartOver.addActionListener( this);
		btnCancel.addActionListener( this);
		btnSearch.addActionListener( this);
		btnCreateThreshold.addActionListener( this);

		// The infolet buttons use mouse listeners rather than action listeners, so the popup can
		// be shown at the pointer position.
		btnInitInfolet.addMouseListener(this);
		btnTargetInfolet.addMouseListener(this);

		btnSubmit.addFocusListener(this);
		btnCancel.addFocusListener(this);
		btnStartOver.addFocusListener(this);
		btnAddThreshold.addFocusListener(this);
		btnAddConnector.addFocusListener(this);
		
		txtEscalationTime.addKeyListener( this);
		txtSearch.addKeyListener( this);

		cmbTimeUnit.addItemListener(this);

		// popup menus for infolets
		txtInitInfolet.addMouseListener(this);
		txtTargetInfolet.addMouseListener(this);
		lstThreshold.addMouseMotionListener(this);
		// load properties
		loadProcessFlowObjectProperties();

		if (lstThreshold.getModel().getSize() > 0)
		{
			lstThreshold.setSelectedIndex(0);
		}
		
		// populate popupmenu for infolets
		populatePopupMenu();

		return contentPane;
	}
	
	public void focusGained(FocusEvent e)
	{
		
	}
	public void focusLost(FocusEvent e)
	{
	}
	/**
	 * Reverts time-unit changes while a stored expression exists and Start Over has not been
	 * pressed. For example, a rule loaded as Hours with an expression: the user picks Days, the
	 * error shows, and the combo is set back to Hours. The event that setSelectedItem fires stops
	 * at the isDataChanged check.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if( isDataChanged )
			return;

		if( !isNewFormFlag && e.getSource() == cmbTimeUnit && e.getStateChange() == ItemEvent.SELECTED)
		{
			String expression = "";
			if( data.get( C_EXPRESSION) != null)
				expression  = data.get( C_EXPRESSION).toString();
						
			if( ! expression.equals("") && ! startOverFlag )
			{
				JOptionPane.showMessageDialog(w, getErrorMessage("clear_expression_first"), "Error", JOptionPane.ERROR_MESSAGE);
				if( e.getSource() == cmbTimeUnit )
				{
					isDataChanged = true;
					cmbTimeUnit.setSelectedItem(origTimeUnit); 
				}
				isDataChanged = false;
				return;
			
			}

		}
	}

	/**
	 * While the expression is locked, any key in the interval field shows the error and writes
	 * back the stored interval. Days, hours and minutes are tried in that order and the first
	 * value other than "0" wins. Enter in the search field runs processSearch.
	 */
	public void keyPressed(KeyEvent e)
	{
    	if ( e.getSource() == txtEscalationTime)
		{
			String expression = "";
			if( data.get( C_EXPRESSION) != null)
				expression  = data.get( C_EXPRESSION).toString();
			
			if( ! expression.equals("") && ! startOverFlag)
			{
				JOptionPane.showMessageDialog(w, getErrorMessage("clear_expression_first"), "Error", JOptionPane.ERROR_MESSAGE);
				if( data.get( C_ESCALATION_DAYS) != null && ! data.get( C_ESCALATION_DAYS ).toString().equals("0"))
					txtEscalationTime.setText( data.get( C_ESCALATION_DAYS).toString() );
				else if ( data.get( C_ESCALATION_HOURS) != null && !data.get( C_ESCALATION_HOURS ).toString().equals("0") )
					txtEscalationTime.setText( data.get( C_ESCALATION_HOURS).toString() );
				else if( data.get( C_ESCALATION_MINUTES) != null && !data.get( C_ESCALATION_MINUTES ).toString().equals("0") )
					txtEscalationTime.setText( data.get( C_ESCALATION_MINUTES).toString() );
				return;
			}
		}
		else if( e.getSource() == txtSearch && e.getKeyCode() == KeyEvent.VK_ENTER)
			processSearch();

	}
    public void keyReleased(KeyEvent e)
	{
	}
   
     
    public void keyTyped( KeyEvent e)
	{
	}
	
	/**
	 * Dispatches on the event source. Buttons, the synthetic edit event and popup menu items all
	 * arrive here.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		

		if(source == btnCancel)
		{
			firePropertyChangeDataValid(false );
		}
		else if( source == btnStartOver)
		{
			// Start Over clears only the expression and the alternation flags. The name, interval,
			// infolets and dates keep their values.
			txtExpression.setText( "");
			thresholdFlag = false;
			connectorFlag = false;
			startOverFlag = true;
		}
		else if( source == btnSubmit)
		{
			if( ! validFields() )
				return;

			data.put(C_RULE_NAME, txtRuleName.getText() );
			data.put(C_EXPRESSION, txtExpression.getText() );
			
			// Setting the time unit to minutes, hours or days
			if( cmbTimeUnit.getSelectedItem().toString().equals(  "Minutes" ) )
			{
				data.put(C_ESCALATION_MINUTES, txtEscalationTime.getText() );
				data.put(C_ESCALATION_HOURS, "0" );
				data.put(C_ESCALATION_DAYS, "0" );
			}
			else if( cmbTimeUnit.getSelectedItem().toString().equals(  "Hours" ) )
			{
				data.put(C_ESCALATION_HOURS, txtEscalationTime.getText() );
				data.put(C_ESCALATION_MINUTES, "0" );
				data.put(C_ESCALATION_DAYS, "0" );
			}
			else if( cmbTimeUnit.getSelectedItem().toString().equals(  "Days" ) )
			{
				data.put(C_ESCALATION_DAYS, txtEscalationTime.getText() );
				data.put(C_ESCALATION_HOURS, "0" );
				data.put(C_ESCALATION_MINUTES, "0" );
			}

			data.put(C_START_DATE, datePanelClass.getStartDateStr());	
			// The date key and the date-time key receive the same string from the panel.
			data.put(C_START_DATE_TIME, datePanelClass.getStartDateStr());	
			data.put(C_END_DATE, datePanelClass.getEndDateStr());	
			data.put(C_END_DATE_TIME, datePanelClass.getEndDateStr());	
			setCursorWait();
			Connection conn = null;
			try
			{
				conn = getDefaultConnection(CLASS_ID,false);
				// isDBDown is checked after the connection request. On this early return, finally
				// still hands conn back.
				if( isDBDown() )
				{
					setCursorArrow();
					return;
				}
				// getting the list of infolets..			
				ArrayList infoletList = getInfoletList(); 
				String infolet1 = txtInitInfolet.getText();
				String infolet2 = txtTargetInfolet.getText();
						
				// saving the ids of the selected infolets in the data map..				
				if( infoletList != null)
				{
					// Matches each selected infolet name to its METRIC_ID within the cached
					// infolet list. Entries lacking a name or an id are skipped.
					for(int i=0; i< infoletList.size(); i++)
					{
						HashMap hm = (HashMap) infoletList.get(i);
						if( hm != null && hm.get("METRIC_NAME") != null && hm.get("METRIC_ID") != null)
						{
							String metricName = hm.get("METRIC_NAME").toString();
							
							if( infolet1.equals( metricName ) )
							{
								String metricId = hm.get("METRIC_ID").toString();
								data.put( C_ESCALATION_INFOLET, metricId);

							}
							if( infolet2.equals( metricName ) )
							{
								String metricId = hm.get("METRIC_ID").toString();
								data.put( C_ESCALATION_INFOLET2, metricId);
							}
						}
					}
				}

				// These puts run after the loop, so the ids stored are the ones
				// SQLMisc.getMetricId returns. The empty-string prefix turns them into Strings.
				data.put(C_ESCALATION_INFOLET, "" +SQLMisc.getMetricId( conn,txtInitInfolet.getText(), getEnterpriseId(), getUserId() ) );
				data.put(C_ESCALATION_INFOLET2, "" +SQLMisc.getMetricId( conn, txtTargetInfolet.getText(), getEnterpriseId(), getUserId()) );
				setCursorArrow();
			}
			catch (Exception ee)
			{
				// On any exception, Submit stops without firing a property change, so the form
				// stays open.
				Logger.debug( CLASS_ID, "exception: " + ee, ee);
				setCursorArrow();
				return;
			}
			finally
			{
				returnConnection(conn);
			}
			Logger.debug( CLASS_ID, "save hasp: " + data, null );			

			// Fires only after the connection has been returned in finally. Logging the map comes
			// first.
			firePropertyChangeDataValid(true );
		}
		else if( source == btnAddThreshold )
		{
			// Example: after " (A) " has been added, thresholdFlag is true, and a second Add
			// Threshold shows missing_connector instead of appending.
			if( thresholdFlag)
			{
							JOptionPane.showMessageDialog(w, getErrorMessage("missing_connector"), "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// With nothing selected, the first threshold is used. The null check covers an empty
			// list.
			if( lstThreshold.getSelectedIndex() < 0 )
				lstThreshold.setSelectedIndex(0);
				if( lstThreshold.getSelectedValue() == null )
					return;
				String resulting=  lstThreshold.getSelectedValue().toString();
				
				// disabled thresholds are listed with a leading '*'
				if (resulting.charAt(0) == '*')
				{
					// The '*' marker is stripped, so "*Low Stock" is appended as " (Low Stock) ".
					resulting = resulting.substring(1,resulting.length());
				}
				txtExpression.setText( txtExpression.getText() +" ("+ resulting+") ");
			connectorFlag = false;
			thresholdFlag = true;
		}
		else if( source == btnAddConnector )
		{
			if( txtExpression.getText().trim().equals( "" ) )
			{
				// A blank expression sets connectorFlag, so the check below refuses a connector as
				// the first item.
				connectorFlag = true; // disablinf add connector in case of blank expression
			}

			if( connectorFlag)
			{
				JOptionPane.showMessageDialog(w, getErrorMessage("missing_threshold"), "Error", JOptionPane.ERROR_MESSAGE);		
				return;
			}

			if( lstConnector.getSelectedIndex() < 0 )
				lstConnector.setSelectedIndex(0);
			// Example: " (A) " plus " " plus "AND NOT" gives " (A)  AND NOT". The flags then
			// require a threshold next.
			txtExpression.setText( txtExpression.getText() + " " + lstConnector.getSelectedValue()		);
			thresholdFlag = false;
			connectorFlag = true;
		}
		else if( source == btnSearch)
		{
			processSearch();
		}
		else if( source == btnCreateThreshold )
		{
			setCursorWait();
			createThreshold = new Createrule( f );
			// This form listens to the new child, whose result comes back through propertyChange
			// and finishDefineCondition.
			createThreshold.addPropertyChangeListener(this);
			createThreshold.startForm();
			setCursorArrow();
			
		}
		else if( source == btnEditThreshold)
		{
			setCursorWait();
			if (lstThreshold.getModel().getSize() > 0)
			{
				if (lstThreshold.getSelectedIndex() < 0)
				{
					lstThreshold.setSelectedIndex(0);
				}
				String ruleName=(String)(lstThreshold.getSelectedValue());
				ruleName = DefineCondition.removeFirstStartChar(ruleName);

				Logger.debug(CLASS_ID,"selected threshold value="+ruleName, null);
				int ruleid = 0;
				try
				{
					// When the name has no lookup entry, parseInt fails, the empty catch swallows
					// it, and ruleid stays 0, which is then passed to Createrule.
					ruleid=Integer.parseInt((String)(thresIdLookup.get(ruleName)));
					Logger.debug(CLASS_ID,"selected Threshold id="+ruleid, null);
					
				}catch (Exception ee){}
				
				
				createThreshold = new Createrule( f, ruleid );
				createThreshold.startForm();
			}
			setCursorArrow();
		}
		else if( e.getSource() instanceof JMenuItem)
		{
			String menuItemText = ((JMenuItem)e.getSource()).getText();
			String expression = "";
			if( data.get( C_EXPRESSION) != null)
				expression  = data.get( C_EXPRESSION).toString();
						
			if( ! expression.equals("") && ! startOverFlag )
			{
				// && binds tighter than ||. A change is refused when the initiating field gets a
				// name different from origInfolet1, or the target field gets one different from
				// origInfolet2.
				if( goalComponent.equals("I") && !origInfolet1.equals(menuItemText)
					|| goalComponent.equals("T") && !origInfolet2.equals(menuItemText)	)
				{
					JOptionPane.showMessageDialog(w, getErrorMessage("clear_expression_first"), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}

			if( goalComponent.equals("I") )
			{
				txtInitInfolet.setText( menuItemText);
				txtInitInfolet.setCaretPosition(0);	
			}
			else if( goalComponent.equals("T") )
			{
				txtTargetInfolet.setText( menuItemText);
				txtTargetInfolet.setCaretPosition(0);	
			}
		}

	}
	
	/**
	 * Reloads the threshold list using the search text. If the database is down, the list is left
	 * as it was. If the connection fails with an exception, the previous strThresholds is shown
	 * again.
	 */
	void processSearch()
	{	
		Connection conn = null;
			try
			{
				conn = getDefaultConnection( CLASS_ID,false);
				if( isDBDown() )
				{
					return;
				}
			     strThresholds = getThresholdList(conn,"search");
			}
			catch (Exception e)
			{
				Logger.debug( CLASS_ID, "exception: " + e, e);
			}
			finally
			{
				returnConnection(conn);
			}

			lstThreshold.setListData( strThresholds);
			if( lstThreshold.getModel().getSize() > 0)
			{
				lstThreshold.setSelectedIndex(0);
			}
	}
	/**
	 * Handles only the ObjectModifiedByUserChangedProperty event, whose new value must be a
	 * Boolean that says whether the child form saved valid data.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{

		String propertyName = evt.getPropertyName();
		WorkFlowDBAccess ch = createThreshold;
		
		if( propertyName == "ObjectModifiedByUserChangedProperty")
		{
			boolean isDataValid = ((Boolean)evt.getNewValue()).booleanValue(); 
			Logger.debug( CLASS_ID, "caught the change event...isDataValid..."+isDataValid, null);

			finishDefineCondition(isDataValid, createThreshold);
		}
	}

	/**
	 * Reloads the full threshold list when the child reports valid data, then disposes the child
	 * form on every path, including the database-down return.
	 */
	public void finishDefineCondition(boolean isDataValid, WorkFlowDBAccess gfdba)
	{

		Logger.debug( CLASS_ID, "starting finishDefineCondition...hm...", null);

		if( isDataValid)
		{
			Logger.debug( CLASS_ID, "is validate: "+isDataValid, null);
			Connection conn = null;
			try
			{
				conn = getDefaultConnection( CLASS_ID,false);
				if( isDBDown() )
				{
					gfdba.disposeForm();
					return;
				}

				strThresholds = getThresholdList(conn,"");
			}
			catch (Exception e)
			{
				Logger.debug( CLASS_ID, "exception: " + e, e);
			}
			finally
			{
				returnConnection(conn);
			}
			lstThreshold.setListData( strThresholds);
		}
		gfdba.disposeForm();
	}

	/**
	 * Checks the fields in order and stops at the first failure, after showing its message. When
	 * all checks pass it returns true and Submit goes on to save.
	 */
	public boolean validFields()
	{

		if( ! startOverFlag &&  ! isNewEscalationRule) 
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("clear_expression_first"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if( txtRuleName.getText().trim().equals("") )
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("rule_name_empty"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if( ! txtExpression.getText().trim().equals("") )
		{
			// Only the last whitespace-separated token is checked. " (A)  AND" ends with "AND" and
			// " (A)  AND NOT" ends with "NOT", so both are rejected, while " (A) " ends with "(A)"
			// and passes.
			StringTokenizer st = new StringTokenizer( txtExpression.getText().trim());
			String strConnector="";
			while( st.hasMoreTokens())
				strConnector = st.nextToken();
			if( strConnector.equalsIgnoreCase( "AND" ) || strConnector.equalsIgnoreCase( "OR" ) || strConnector.equalsIgnoreCase( "NOT" ))
			{
				JOptionPane.showMessageDialog(w, getErrorMessage("expression_ended_connector"), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		try
		{
			// Integer.valueOf throws on text such as "" or "2.5", which gives the format message.
			// "0" or "-3" parse and give the non-positive message.
			int escalationInterval = (Integer.valueOf( txtEscalationTime.getText() )).intValue();
			if( escalationInterval <= 0)
			{
				JOptionPane.showMessageDialog(w, getErrorMessage("escalation_interval_negative"), "Error", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		catch (NumberFormatException ex)
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("escalation_interval_format"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if( txtInitInfolet.getText().length() == 0)
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("initiating_infolet_required"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if( txtTargetInfolet.getText().length() == 0)
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("target_infolet_required"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}



		
		// A failed date check returns false without any message from this class.
		if( !datePanelClass.isValidDateInput() )
			return false;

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

	public HashMap getProperties()
	{
		return data;
	}
	
	/**
	 * Uses one borrowed connection for the rule-id, infolet and threshold queries. If the database
	 * is down it returns early and leaves every field empty. Any exception skips the remaining
	 * steps, including the threshold list.
	 */
	public void loadProcessFlowObjectProperties()
	{
		Connection conn = null;
		try
		{
			conn = getDefaultConnection( CLASS_ID,false);
			if( isDBDown() )
			{
				return;
			}
			if ( data != null )
			{
			
				if( data.get(C_RULE_NAME) != null)
				{
					String rulename =  data.get(C_RULE_NAME).toString();
					txtRuleName.setText( rulename);

					// A positive id means a rule of this name already exists for the enterprise.
					int ruleId = SQLMisc.getRuleId(conn,rulename, getEnterpriseId());
					// an existing rule keeps its name
					if( ruleId > 0 )
					{
						txtRuleName.setEditable(false);
						txtRuleName.setBorder( new EtchedBorder( EtchedBorder.LOWERED));	
					}
				}

				if( data.get( C_EXPRESSION) != null)
				{
            	isNewEscalationRule = false;
					String expression  = data.get( C_EXPRESSION).toString();
					txtExpression.setText( expression);

					 // The last token decides the flag. "(A) AND" sets connectorFlag so a
					 // threshold must follow, while " (A) " sets thresholdFlag so a connector must
					 // follow.
					 StringTokenizer st = new StringTokenizer( expression );
					 String strConnector="";
					 while( st.hasMoreTokens())
						 strConnector = st.nextToken();
					 if( strConnector.equalsIgnoreCase( "AND" ) || strConnector.equalsIgnoreCase( "OR" ) || strConnector.equalsIgnoreCase( "NOT" ))
					 {
						 connectorFlag = true;
						 } 
					 else
					 {
						 thresholdFlag = true;
					 }
				}

				String startDateStr = "";
				String endDateStr = "";

				if( data.get( C_START_DATE_TIME) != null)
					startDateStr =  data.get( C_START_DATE_TIME).toString();
				if( data.get( C_END_DATE_TIME) != null)
					endDateStr =  data.get( C_END_DATE_TIME).toString();

				Logger.debug( CLASS_ID, "DefineconditionEscalation: load startDateSTr  111: "+startDateStr, null);
				Logger.debug( CLASS_ID, "DefineconditionEscalation: load endDateSTr 111: "+endDateStr, null);
				
				datePanelClass.setStartDateStr( startDateStr);
				datePanelClass.setEndDateStr( endDateStr );
				datePanelClass.loadProcessFlowObjectProperties();


				// Example: DAYS "0" and HOURS "4" show 4 with "Hours", which also becomes
				// origTimeUnit for itemStateChanged to restore.
				if( data.get(C_ESCALATION_DAYS) != null  && !data.get( C_ESCALATION_DAYS ).toString().equals("0") )
				{
					txtEscalationTime.setText( data.get( C_ESCALATION_DAYS).toString() );
					cmbTimeUnit.setSelectedItem( "Days");
					origTimeUnit = "Days";
				}
				else if ( data.get( C_ESCALATION_HOURS) != null  && !data.get( C_ESCALATION_HOURS ).toString().equals("0") )
				{
																  
					txtEscalationTime.setText( data.get( C_ESCALATION_HOURS).toString() );
					cmbTimeUnit.setSelectedItem( "Hours");
					origTimeUnit = "Hours";
				}
				else if( data.get( C_ESCALATION_MINUTES) != null && !data.get( C_ESCALATION_MINUTES ).toString().equals("0") )
				{
					txtEscalationTime.setText( data.get( C_ESCALATION_MINUTES).toString() );
					cmbTimeUnit.setSelectedItem( "Minutes");
					origTimeUnit = "Minutes";
				}

				// Retrieveing the list of infolets..				
				strInfolets = getMetricList(conn);
				Logger.debug( CLASS_ID, "strinfolets.size: "+strInfolets.size(),  null);
				
				// data stores infolet ids. They are turned into names by matching METRIC_ID in the
				// infolet list, and an id with no match leaves its field blank.
				if( data.get(C_ESCALATION_INFOLET) != null)
				{	
					int infolet1 = (Integer.valueOf( data.get(C_ESCALATION_INFOLET).toString() )).intValue();
					int infolet2 =(Integer.valueOf( data.get(C_ESCALATION_INFOLET2).toString() )).intValue();

					// setting the infolet ids and names..					
					ArrayList infoletList = getInfoletList();
					String infol1 = "";
					String infol2= "";

					if( infoletList != null )
					{
						for(int i=0; i<infoletList.size(); i++)
						{
							HashMap hm = (HashMap) infoletList.get(i);
							if( hm.get("METRIC_ID") != null)
							{
								int mId = (Integer.valueOf( hm.get("METRIC_ID").toString() )).intValue();
								if( infolet1 == mId)
									infol1 = hm.get("METRIC_NAME").toString();
								if( infolet2 == mId)
									infol2 = hm.get("METRIC_NAME").toString();
							}
						}
					}

					if( ! infol1.equals(""))
					{
						origInfolet1 = infol1;
						txtInitInfolet.setText( infol1);
					}
					if( ! infol2.equals(""))
					{
						origInfolet2 = infol2;
						txtTargetInfolet.setText( infol2);
					}
					
				}

			}

			// Thresholds
			strThresholds = getThresholdList(conn,"");
			lstThreshold.setListData( strThresholds);
		}
		catch (Exception e)
		{
			Logger.debug( CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			returnConnection(conn);
		}

	}

    /**
     * Two queries are possible. When search is non-empty and the search field has text, names are
     * matched case-insensitively with LIKE against the quoted field text. No wildcards are added,
     * so without % the match is exact. Otherwise every threshold of the enterprise is returned.
     * Rows come sorted by name.
     */
    public Vector getThresholdList(Connection conn, String search)
	{
		Statement st = null;
		ResultSet rs = null;
		Vector thresholdVector = new Vector();
		try
		{

			String strSQL = "";
			if ( ! search.equals("") && ! txtSearch.getText().equals(""))
			{
				strSQL = "SELECT THRESHOLD_NAME, THRESHOLD_ID, DISABLED_FLAG FROM SI_EMS_THRESHOLDS_V"+
				" WHERE ENTERPRISE_ID = "+ getEnterpriseId()+
				" AND UPPER(THRESHOLD_NAME) LIKE UPPER('"+SQLHelper.stringQuote(txtSearch.getText())+"')"+
				" order by THRESHOLD_NAME";
			}
			else
			{
				strSQL =  "SELECT THRESHOLD_NAME, THRESHOLD_ID, DISABLED_FLAG" +
				" FROM SI_EMS_THRESHOLDS_V"+
				" WHERE ENTERPRISE_ID = "+ getEnterpriseId()+
				" order by THRESHOLD_NAME";
			}
			Logger.debug( CLASS_ID, "sql str: "+strSQL, null);
			
			st = conn.createStatement();
			rs = st.executeQuery(strSQL);
			// .. populate the threshold list and the name-to-id lookup
			while( rs.next() )
			{
				String thresholdName = rs.getString(1);
				String disabledFlag = rs.getString(3);
				if(disabledFlag != null && disabledFlag.equalsIgnoreCase("Y"))
				{
					// A disabled threshold is displayed as "*Name". mouseMoved gives the list a
					// tooltip about this marker.
					thresholdName = "*"+thresholdName;
				}
				thresholdVector.addElement(thresholdName);
				// The key is the raw column value, not the starred display name, so lookups must
				// strip the marker first.
				thresIdLookup.put(rs.getString(1), ""+rs.getInt(2));
			}
			
			return thresholdVector;
		}
		catch (Exception e)
		{
			Logger.debug( CLASS_ID, "exception: " + e, e);
			// On failure it returns the rows read so far, possibly none, instead of throwing.
			return thresholdVector;
		}
		finally
		{
			SQLHelper.closeResultSet( rs);
			SQLHelper.closeStatement( st);
		}
	}

	/**
	 * Returns the METRIC_NAME of each infolet entry whose METRIC_ID is not null, in list order. A
	 * null or empty infolet list gives an empty vector.
	 */
	Vector getMetricList(Connection conn )
	{
		Vector v = new Vector();

		// Retrieving all the infolets in the system..		
		ArrayList infoletList = getInfoletList();
		if( infoletList == null || infoletList.size() == 0 )
			return v;
		try
		{
			HashMap hm = null;			
			for(int i=0; i< infoletList.size(); i++)
			{
				hm = (HashMap) infoletList.get(i);
				if( hm.get("METRIC_ID") != null)
					v.addElement(  hm.get("METRIC_NAME"));
			}
		}
		catch (Exception e)
		{
			Logger.debug( CLASS_ID, "exception: " + e, e);
		}
		return v;

	}

	void populatePopupMenu()
	{
		popupInit = new JPopupMenu( );
		int len = strInfolets.size();
		
		// The array is sized to every entry, so a slot stays null wherever strInfolets holds null.
		menuItemInit = new JMenuItem[ len];

		for(int i=0; i<len; i++)
		{
			if( strInfolets.elementAt(i) != null)
			{
				menuItemInit[i] = new JMenuItem( strInfolets.elementAt(i).toString() );
				menuItemInit[i].addActionListener(this);
				popupInit.add( menuItemInit[i] );
			}
		}
	}

	/**
	 * The popup is shown from both the press and the release of either infolet button.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if( e.getSource() == btnInitInfolet ||  e.getSource() == btnTargetInfolet)
			showPopupMenu(e);
	}
    public void mousePressed(MouseEvent e)
	{
		if( e.getSource() == btnInitInfolet ||  e.getSource() == btnTargetInfolet)
			showPopupMenu(e);
	}
	public void mouseClicked(MouseEvent e)
	{
	}
    /**
     * The infolet fields are only five columns wide. Hovering sets the full name as the tooltip
     * and moves the caret to 0 so the start of the name is visible.
     */
    public void mouseEntered(MouseEvent e)
	{	
		if( e.getSource() == txtInitInfolet )
		{
			txtInitInfolet.setToolTipText( txtInitInfolet.getText() );
			txtInitInfolet.setCaretPosition(0);
		}
		else if( e.getSource() == txtTargetInfolet)
		{
			txtTargetInfolet.setToolTipText( txtTargetInfolet.getText() );
			txtTargetInfolet.setCaretPosition(0);
		}
	}
    public void mouseExited(MouseEvent e)
	{
	}

	
	/**
	 * Records which field the next menu choice fills, then shows the shared popup at the pointer.
	 * A source that matches neither side leaves goalComponent unchanged.
	 */
	void showPopupMenu( MouseEvent e)
	{
		if( e.getSource() == btnInitInfolet || e.getSource() == txtInitInfolet)
			goalComponent = "I";
		else if( e.getSource() == btnTargetInfolet || e.getSource() == txtTargetInfolet)
			goalComponent = "T";
			
		popupInit.show(e.getComponent(), e.getX(), e.getY() );
	}

	

	public void mouseDragged(MouseEvent e)
	{
	}
    /**
     * Sets the disabled-threshold tooltip on the list each time the pointer moves over it.
     */
    public void mouseMoved(MouseEvent e)
	{
		if( e.getSource() == lstThreshold)
		{
			String jListTT = getErrorMessage("disabled_threshold");
			lstThreshold.setToolTipText( jListTT);
		}
	}


}
