/*
 * Edits one infolet's definition in a Swing frame. It reads the caller's HashMap into fields,
 * combo boxes, check boxes and six column tables, and on Submit writes the edits back into that
 * map before firing firePropertyChangeDataValid(true); Cancel or closing the window fires false
 * instead. The constructor builds the frame, and initialize lays out the panels and registers this
 * object as listener. Initialize then calls loadProcessFlowObjectProperties, which loads the
 * lookup lists and table models over a pooled connection. Row i of every column table describes
 * the same infolet column, and syncSubTables keeps them aligned on tab changes. Check boxes write
 * the map at once; all other values reach it only in processSubmit.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.server.common.Controller;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * A single instance is the action, focus, table model, mouse, item, change and key listener of its
 * own components, so every handler begins by comparing the event source with a field to pick its
 * branch; adding a component means both registering it in initialize and adding a branch to the
 * matching handler.
 */
public class InfoletProfile extends WorkFlowDBAccess implements ActionListener, FocusListener, TableModelListener, MouseListener, ItemListener, MouseMotionListener, ChangeListener, KeyListener {

	/**
	 * Shared with the caller and with every dialog opened from here, each of which receives this
	 * same reference; it is read while loading, written by itemStateChanged and processSubmit, and
	 * handed back by getProperties.
	 */
	HashMap data;
	/**
	 * Keys into data. C_INFOLET_NAME and S_C_METRIC_NAME both hold "METRIC_NAME", and C_METRIC_ID
	 * and S_C_METRIC_ID both hold "METRIC_ID", so each pair addresses the same map entry.
	 */
	static final String C_INFOLET_NAME= "METRIC_NAME";
	static final String C_FORM_NAME= "FORM_NAME";
	static final String C_TEMPLATE_NAME= "TEMPLATE_NAME";
	static final String C_SUBMISSION_TEMPLATE_NAME= "SUBMISSION_TEMPLATE_NAME";
	static final String C_TEMPLATE_TYPE= "TEMPLATE_TYPE";
	static final String C_DESCRIPTION= "DESCRIPTION";
	static final String C_ASSIGNMENT_TEXT= "ASSIGNMENT_TEXT";
	static final String C_USE_FOR_REASSIGNMENT_FLAG= "USE_FOR_REASSIGNMENT_FLAG";
	static final String C_METRIC_CATEGORY= "METRIC_CATEGORY";
	static final String C_ALLOW_CONCURRENT_UPDATE_FLAG= "ALLOW_CONCURRENT_UPDATE_FLAG";
	static final String C_ELECTRONIC_SIGNATURE_REQUIRED= "ELECTRONIC_SIGNATURE_REQUIRED";
	static final String C_REASSIGNMENT_INFOLET_ID= "REASSIGNMENT_INFOLET_ID";
	static final String C_HELP_FILE= "HELP_FILE";
	static final String C_DYNAMIC_DATA= "DYNAMICDATA";
	static final String S_C_METRIC_ID= "METRIC_ID" ;
	static final String S_C_METRIC_NAME= "METRIC_NAME" ;
	static final String S_C_REPORT_ID = "REPORT_ID";
	/**
	 * Serves two roles: in data it keys the ArrayList of report hashes built by processSubmit, and
	 * inside each row hash of processDeleteReports it keys that report's display name.
	 */
	static final String C_REPORT_LIST= "REPORT_NAME";
	static final String C_METRIC_ID = "METRIC_ID";
	static final String C_DATA_SETUP_FORM = "DATA_SETUP_FORM";
	static final String C_OFFLINE_TEMPLATE_NAME= "OFFLINE_TEMPLATE_NAME";
	static final String C_OFFLINE_FLAG= "OFFLINE_FLAG";
	static final String C_ALLOW_SAVE_OPTION= "ALLOW_SAVE_OPTION";
	static final String C_PUSH_PROVIDER= "PUSH_PROVIDER";

	/**
	 * Passed as the caller tag to every getDefaultConnection and Logger call in this class.
	 */
	static final String CLASS_ID= "InfoletProfile";

	/**
	 * These initial buttons are discarded: initialize replaces every one with an
	 * AllowedCustomJButton before any listener is attached, so listeners must be registered after
	 * that replacement or they would bind to objects no longer shown.
	 */
	JButton btnSubmit= new JButton( "" );
	JButton btnCancel= new JButton( "" );
	JButton btnAddReports= new JButton( "" );
	JButton btnDeleteReports= new JButton( "" );
	JButton btnAddAssignmentText= new JButton( "" );
	JButton btnAddReAssignmentInfolet= new JButton( "" );
	JButton btnManageRules= new JButton( "" );
	JButton btnDefineMRegions= new JButton( "" );		// multi-row region
	JButton btnDefineViewAreas= new JButton( "" );		// view display region

	JLabel lblInfoletName = new JLabel( "Infolet Name*" );
	JLabel lblTitle = new JLabel( "Title*" );
	JLabel lblTemplateName = new JLabel( "Template Name" );
	JLabel lblSubTemplateName = new JLabel( "Submission Template Name" );
	JLabel lblTemplateType= new JLabel( "Template Type" );
	JLabel lblDescription1 = new JLabel( "Description*" );
	JLabel lblReportList = new JLabel( "Reports" );
	JLabel lblAssignmentText = new JLabel( "Assignment Text" );
	JLabel lblReAssignmentInfolet = new JLabel( "Reassignment Infolet" );
	JLabel lblHelpFile = new JLabel( "Help File" );
	JLabel lblOfflineTemplateName = new JLabel( "Offline Template Name" );

	JLabel lblPresentEngine= new JLabel( "Presentation Engine" );
	JComboBox cmbPresentEngine= new JComboBox();

	JLabel lblMetricCategory= new JLabel( "Category" );
	JComboBox cmbMetricCategory= new JComboBox();


	JCheckBox cbOffline= new JCheckBox( "" );
	JLabel lblOffline= new JLabel( "Offline" );
	JCheckBox cbEnableSave= new JCheckBox( "" );
	JLabel lblEnableSave= new JLabel( "Enable Save Buttons" );


	JTextField txtInfoletName = new JTextField( new MaxLengthDocument( 100 ), "", 15 );
	JTextField txtTitle = new JTextField( new MaxLengthDocument( 300 ), "", 20 );
	JTextField txtTemplateName = new JTextField( new MaxLengthDocument( 300 ), "", 20 );
	JTextField txtSubTemplateName = new JTextField( new MaxLengthDocument( 300 ), "", 20 );
	JComboBox cmbTemplateType = new JComboBox();
	JTextArea txtDescription1 = new JTextArea( "", 5, 10 );
	JTextField txtAssignmentText = new JTextField( new MaxLengthDocument( 100 ), "", 15 );
	/**
	 * Built without a MaxLengthDocument; its text is set during loading from the stored
	 * reassignment id, or by ReAssignInfoListSelection, which receives this object, and
	 * processSubmit turns the text back into an id with SQLMisc.getMetricId.
	 */
	JTextField txtReAssignmentInfolet = new JTextField();
	JTextField txtHelpFile = new JTextField( new MaxLengthDocument( 100 ), "", 15 );
	JTextField txtOfflineTemplateName = new JTextField( new MaxLengthDocument( 100 ), "", 15 );

	JCheckBox cbReAssignmentFlag = new JCheckBox("");
	JLabel lblReAssignmentFlag = new JLabel( "Use For Reassignment" );

	JCheckBox cbConcurrentUpdateFlag = new JCheckBox("");
	JLabel lblConcurrentUpdateFlag = new JLabel( "Allow Concurrent Update" );

	JLabel lblDataSetupFlag = new JLabel( "Data Setup Form" );
	JCheckBox cbDataSetupFlag = new JCheckBox("");

	JCheckBox cbElectronicSigRequired = new JCheckBox("");
	JLabel lblElectronicSigRequired = new JLabel( "Electronic Signature Required" );

	/**
	 * Wrap attrTable, inputTable, defaultInputTable and formatTable in that order; syncSubTables
	 * reads and sets their vertical scroll bars by tab index 0 to 3.
	 */
	JScrollPane scrollPane1;
	JScrollPane scrollPane2;
	JScrollPane scrollPane3;
	JScrollPane scrollPane4;
	ImageIcon cancelIcon;
	ImageIcon submitIcon;
	ImageIcon addIcon;
	ImageIcon deleteIcon;
	ImageIcon addAssignmentIcon;
	ImageIcon addReAssignmentIcon;
	ImageIcon manageRulesIcon;
	ImageIcon defineMRegionsIcon;
	ImageIcon defineViewAreasIcon;
	ImageIcon cancelFocusIcon;
	ImageIcon submitFocusIcon;
	ImageIcon addFocusIcon;
	ImageIcon deleteFocusIcon;
	ImageIcon addAssignmentFocusIcon;
	ImageIcon addReAssignmentFocusIcon;
	ImageIcon manageRulesFocusIcon;
	ImageIcon defineMRegionsFocusIcon;
	ImageIcon defineViewAreasFocusIcon;
	ImageIcon cancelPressedIcon;
	ImageIcon submitPressedIcon;
	ImageIcon addPressedIcon;
	ImageIcon deletePressedIcon;
	ImageIcon addAssignmentPressedIcon;
	ImageIcon addReAssignmentPressedIcon;
	ImageIcon manageRulesPressedIcon;
	ImageIcon defineMRegionsPressedIcon;
	ImageIcon defineViewAreasPressedIcon;

	JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * The first six tables share one row layout and receive the same loaded column list, so a row
	 * index names the same infolet column in each; reportTable has its own rows of report name and
	 * layout mode.
	 */
	JTable attrTable = new JTable();
	JTable inputTable = new JTable();
	JTable defaultInputTable = new JTable();
	JTable securityTable = new JTable();
	JTable documentTable = new JTable();
	JTable formatTable = new JTable();
	JTable reportTable = new JTable();
	/**
	 * Tab index that was showing before the current tab change; stateChanged updates it only after
	 * syncSubTables has used it to find the scroll position to carry over.
	 */
	int previousClickedIndex= 0;

	/**
	 * Lookup maps filled by InfoletDB.setMetricColumnTypeLookup, with numeric codes as string keys
	 * and display labels as values. processSubmit maps a label back to its code by scanning for an
	 * equal value and parsing the key, so two codes sharing a label would resolve to whichever the
	 * HashMap iterates first.
	 */
	HashMap metricColumnTypes = new HashMap();
	HashMap templateTypes = new HashMap();

	HashMap presentEngines = new HashMap();

	HashMap metricCategories = new HashMap();
	HashMap fieldTypes = new HashMap();
	HashMap inputTypes = new HashMap();
	/**
	 * userInformations maps codes to labels for the submit lookup, while userInformationsV is the
	 * list shown by UserInfoProfilePopup; both are filled by the same lookup call during loading.
	 */
	HashMap userInformations = new HashMap();
	Vector userInformationsV = new Vector();

	Vector userProfiles = new Vector();

	/**
	 * Holds each COLUMN_SEQUENCE of the loaded DYNAMICDATA as a String; processSubmit compares
	 * attrTable column 0 text against it to choose UPDATE or INSERT, and the two detect methods
	 * ignore columns absent from it.
	 */
	Vector existingColumnSeqs= new Vector();	// column_seq vector in database

	/**
	 * Values are field-type codes as loaded; detectMlovTypeChange and detectDelimiterChange parse
	 * them with Integer.parseInt, so a missing entry becomes an empty string whose parse failure
	 * is only logged.
	 */
	HashMap existingFieldTypes= new HashMap();	// column_seq & field type pair, used in database

	// detects delimiter change on an updated field (only for multiple select lov)
	HashMap existingDelimiters= new HashMap();	// column_seq & delimiter pair, used in database

	/**
	 * Filled at load time by ViewEditUserGroupsPopup.getUserGroupList; processSubmit resolves each
	 * group name in the security table to an id through it, and the group popup receives it as its
	 * choice list.
	 */
	ArrayList userGroupList= new ArrayList();

	/**
	 * metricNameList is loaded once in loadProcessFlowObjectProperties and all in-memory
	 * name-to-id and ready-flag lookups read it; columnNameList is rebuilt on every submit for
	 * only the infolets named as input sources.
	 */
	ArrayList metricNameList= null;
	ArrayList columnNameList= null;

	/**
	 * Re-entry guard for tableChanged: that handler writes cells that raise new model events, and
	 * while this is true those nested events return at once.
	 */
	boolean isDataChangedFlag= false;

	// whether opening an existing infolet
	boolean isNewInfolet= true;

	/**
	 * Stays -1 unless loading parses METRIC_ID; it feeds the window title suffix, the rule, region
	 * and view area dialogs, and the SI_<id>_T name shown in the type-change warnings.
	 */
	int infoletId= -1;	// metric id of the opened infolet
	/**
	 * Assigned only during loading when METRIC_ID parses, and not updated when txtInfoletName is
	 * edited afterwards.
	 */
	String formInfoletName= "";	// infolet name before change

	/**
	 * Set by every mouseClicked on a table to the row under the pointer, which JTable.rowAtPoint
	 * gives as -1 below the last row.
	 */
	int lastSelectedRowNum= 0;	// all tables assumed having equal number of rows

	// flags for the selected tab
	boolean attrTabSelected= true;
	boolean inputTabSelected= false;
	boolean defaultInputTabSelected= false;
	boolean securityTabSelected= false;
	boolean documentTabSelected= false;
	boolean formatTabSelected= false;

	// user groups to view and edit columns, used by the security table
	boolean viewUserGroupSelected= true;
	boolean hiddenUserGroupSelected= false;

	// input source of type "column" is selected, for user to specify display columns
	boolean displayColsSelected= false;

	// remembers the infolet name entered in the name field
	final HashMap selectionPosition = new HashMap();

	/**
	 * Holds ToolTipManager.sharedInstance(), one manager for the whole application; mouseMoved
	 * enables it whenever the pointer is over a column that shows full text.
	 */
	ToolTipManager toolmger;	//for attrTable, displays full text

	/**
	 * Remembers the last input type seen per row under keys "input"+row and "defaultinput"+row;
	 * both input models receive it too, and tableChanged clears a row's source only when the newly
	 * chosen type differs from the remembered one.
	 */
	HashMap inputTypeHash= new HashMap();

	/**
	 * Built from the loaded columns and also stored in data as MREGION_NAMES and VIEW_AREAS, which
	 * is how the region and view area dialogs, given the same map, can read them.
	 */
	ArrayList mRegionNames;
	ArrayList mViewAreas;

	/**
	 * w must be assigned before initialize runs, because initialize adds the window listener to w
	 * and loads the data that sets infoletId, which the title below then reads.
	 */
	public InfoletProfile( HashMap data ) {
		this.data= data;
		f = new JFrame();
		w = f;
		f.setIconImage(new ImageIcon(getImagePath() + "logo_32x32.gif").getImage());

		f.getContentPane().add( initialize() );

		// With METRIC_NAME "Orders" and a METRIC_ID that parsed to 42 during loading, the title
		// ends in "Orders (42)"; a missing or unparsable id leaves infoletId at -1 and no suffix
		// is added.
		if(data.get(C_INFOLET_NAME)!=null){
	    f.setTitle( "ProcessFlow Designer -  Infolet Profile - " + data.get( C_INFOLET_NAME ).toString() );
			if (infoletId > 0) f.setTitle(f.getTitle() + " (" + infoletId + ")");
		}else{
	    f.setTitle( "ProcessFlow Designer -  Infolet Profile" );
		}
		f.pack();

		// setSize after pack replaces the packed size with a fixed 940 by 590 window placed near
		// the top left of the screen.
		f.setSize( 940, 590 );
		f.setLocation( 50, 50 );
	  // show() is the deprecated Window method that behaves like setVisible(true).
	  f.show();
	}

	/**
	 * Loads the button images, lays the form out on one GridBagLayout panel row by row, registers
	 * listeners, and finally loads the infolet data; the returned panel becomes the frame's
	 * content pane child.
	 */
	JPanel initialize() {
		// Every image name below is appended directly to this path.
		String s = getImagePath();

		cancelIcon = new ImageIcon( s + "button_cancel.gif" );
		submitIcon = new ImageIcon( s + "button_submit.gif" );
		addIcon = new ImageIcon( s + "button_add_more.gif" );
		deleteIcon = new ImageIcon( s + "button_delete.gif" );
		addAssignmentIcon = new ImageIcon( s + "button_add_more.gif" );
		addReAssignmentIcon = new ImageIcon( s + "button_add_more.gif" );
		manageRulesIcon = new ImageIcon( s + "button_manage_rules.gif" );
		defineMRegionsIcon = new ImageIcon( s + "button_multirows_regions.gif" );
		defineViewAreasIcon = new ImageIcon( s + "button_view_areas.gif" );


		// Each button gets three images, normal, focus and pressed; the constructor calls below
		// pass them in focus, normal, pressed order, and the plain setIcon calls afterwards set
		// the normal one.
		cancelFocusIcon = new ImageIcon( s + "button_cancel_focus.gif" );
		submitFocusIcon = new ImageIcon( s + "button_submit_focus.gif" );
		addFocusIcon = new ImageIcon( s + "button_add_more_focus.gif" );
		deleteFocusIcon = new ImageIcon( s + "button_delete_focus.gif" );
		addAssignmentFocusIcon = new ImageIcon( s + "button_add_more_focus.gif" );
		addReAssignmentFocusIcon = new ImageIcon( s + "button_add_more_focus.gif" );
		manageRulesFocusIcon = new ImageIcon( s + "button_manage_rules_focus.gif" );
		defineMRegionsFocusIcon = new ImageIcon( s + "button_multirows_regions_focus.gif" );
		defineViewAreasFocusIcon = new ImageIcon( s + "button_view_areas_focus.gif" );

		cancelPressedIcon = new ImageIcon( s + "button_cancel_focus_pressed.gif" );
		submitPressedIcon = new ImageIcon( s + "button_submit_focus_pressed.gif" );
		addPressedIcon = new ImageIcon( s + "button_add_more_focus_pressed.gif" );
		deletePressedIcon = new ImageIcon( s + "button_delete_focus_pressed.gif" );
		addAssignmentPressedIcon = new ImageIcon( s + "button_add_more_focus_pressed.gif" );
		addReAssignmentPressedIcon = new ImageIcon( s + "button_add_more_focus_pressed.gif" );
		manageRulesPressedIcon = new ImageIcon( s + "button_manage_rules_focus_pressed.gif" );
		defineMRegionsPressedIcon = new ImageIcon( s + "button_multirows_regions_focus_pressed.gif" );
		defineViewAreasPressedIcon = new ImageIcon( s + "button_view_areas_focus_pressed.gif" );

		// Replaces the field-initialized buttons; listeners are attached only near the end of
		// initialize, so they bind to these new instances.
		btnSubmit = new AllowedCustomJButton( "", submitFocusIcon, submitIcon, submitPressedIcon);
		btnCancel = new AllowedCustomJButton( "", cancelFocusIcon, cancelIcon, cancelPressedIcon );
		btnAddReports = new AllowedCustomJButton( "", addFocusIcon, addIcon, addPressedIcon );
		btnDeleteReports = new AllowedCustomJButton( "", deleteFocusIcon, deleteIcon, deletePressedIcon );
		btnAddAssignmentText = new AllowedCustomJButton( "", addAssignmentFocusIcon, addAssignmentIcon, addAssignmentPressedIcon );
		btnAddReAssignmentInfolet = new AllowedCustomJButton( "", addReAssignmentFocusIcon, addReAssignmentIcon, addReAssignmentPressedIcon );
		btnManageRules = new AllowedCustomJButton("", manageRulesFocusIcon, manageRulesIcon, manageRulesPressedIcon);
		btnDefineMRegions = new AllowedCustomJButton("", defineMRegionsFocusIcon, defineMRegionsIcon, defineMRegionsPressedIcon);
		btnDefineViewAreas = new AllowedCustomJButton("", defineViewAreasFocusIcon, defineViewAreasIcon, defineViewAreasPressedIcon);

		btnCancel.setIcon( cancelIcon );
		btnCancel.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );

		btnSubmit.setIcon( submitIcon );
		btnSubmit.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );

		btnAddReports.setIcon( addIcon );
		btnAddReports.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );

		btnDeleteReports.setIcon( deleteIcon );
		btnDeleteReports.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );

		btnAddAssignmentText.setIcon( addAssignmentIcon );
		btnAddAssignmentText.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );

		btnAddReAssignmentInfolet.setIcon( addReAssignmentIcon );
		btnAddReAssignmentInfolet.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );
		
		btnManageRules.setIcon( manageRulesIcon );
		btnManageRules.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );
		
		btnDefineMRegions.setIcon( defineMRegionsIcon );
		btnDefineMRegions.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );

		btnDefineViewAreas.setIcon( defineViewAreasIcon );
		btnDefineViewAreas.setBorder( new EmptyBorder( new java.awt.Insets( 0, 0, 0, 0 ) ) );

		lblInfoletName.setFont( Constant.labelFont );
		lblReAssignmentFlag.setFont( Constant.labelFont );
		lblConcurrentUpdateFlag.setFont( Constant.labelFont );
		lblDataSetupFlag.setFont( Constant.labelFont );
		lblElectronicSigRequired.setFont( Constant.labelFont );
		lblTitle.setFont( Constant.labelFont );
		lblTemplateName.setFont( Constant.labelFont );
		lblSubTemplateName.setFont( Constant.labelFont );
		lblTemplateType.setFont( Constant.labelFont );
		lblDescription1.setFont( Constant.labelFont );
		lblReportList.setFont( Constant.labelFont );
		lblAssignmentText.setFont( Constant.labelFont );
		lblReAssignmentInfolet.setFont( Constant.labelFont );
		lblHelpFile.setFont( Constant.labelFont );
		lblOfflineTemplateName.setFont(Constant.labelFont);
		lblOffline.setFont( Constant.labelFont );
		lblEnableSave.setFont( Constant.labelFont );
		lblPresentEngine.setFont( Constant.labelFont );
		lblMetricCategory.setFont( Constant.labelFont );

		lblInfoletName.setForeground( Constant.labelColor );
		lblReAssignmentFlag.setForeground( Constant.labelColor );
		lblConcurrentUpdateFlag.setForeground( Constant.labelColor );
		lblDataSetupFlag.setForeground( Constant.labelColor );
		lblElectronicSigRequired.setForeground( Constant.labelColor );
		lblTitle.setForeground( Constant.labelColor );
		lblTemplateName.setForeground( Constant.labelColor );
		lblSubTemplateName.setForeground( Constant.labelColor );
		lblTemplateType.setForeground( Constant.labelColor );
		lblDescription1.setForeground( Constant.labelColor );
		lblReportList.setForeground( Constant.labelColor );
		lblAssignmentText.setForeground( Constant.labelColor );
		lblReAssignmentInfolet.setForeground( Constant.labelColor );
		lblHelpFile.setForeground( Constant.labelColor );
		lblOfflineTemplateName.setForeground(Constant.labelColor);
		lblOffline.setForeground( Constant.labelColor );
		lblEnableSave.setForeground( Constant.labelColor );
		lblPresentEngine.setForeground( Constant.labelColor );
		lblMetricCategory.setForeground( Constant.labelColor );

		// Labels beside check boxes start with noFocusBorder; focusGained and focusLost swap it
		// with focusLineBorder so the label of the focused box is outlined without changing its
		// size.
		lblConcurrentUpdateFlag.setBorder( Constant.noFocusBorder );
		lblDataSetupFlag.setBorder( Constant.noFocusBorder );
		lblReAssignmentFlag.setBorder( Constant.noFocusBorder );
		lblElectronicSigRequired.setBorder( Constant.noFocusBorder );
		lblOffline.setBorder( Constant.noFocusBorder );

		// Zero border and margin with a white background keep each check box only as large as its
		// box so it lines up with its label.
		cbReAssignmentFlag.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );
		cbReAssignmentFlag.setBackground( Color.white );
		cbReAssignmentFlag.setMargin( new Insets( 0, 0, 0, 0 ) );

		cbConcurrentUpdateFlag.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );
		cbConcurrentUpdateFlag.setBackground( Color.white );
		cbConcurrentUpdateFlag.setMargin( new Insets( 0, 0, 0, 0 ) );

		cbDataSetupFlag.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );
		cbDataSetupFlag.setBackground( Color.white );
		cbDataSetupFlag.setMargin( new Insets( 0, 0, 0, 0 ) );

		cbElectronicSigRequired.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );
		cbElectronicSigRequired.setBackground( Color.white );
		cbElectronicSigRequired.setMargin( new Insets( 0, 0, 0, 0 ) );

		cbOffline.setBorder( new EmptyBorder( new Insets(0, 0, 0, 0) ) );
		cbOffline.setBackground( Color.white );
		cbOffline.setMargin( new Insets(0, 0, 0, 0) );

		cbEnableSave.setBorder( new EmptyBorder( new Insets( 0, 0, 0, 0 ) ) );
		cbEnableSave.setBackground( Color.white );
		cbEnableSave.setMargin( new Insets( 0, 0, 0, 0 ) );

		// Grid row of the outer panel; each block places its component at curRow and increments it
		// before starting the next row, with one constraints object reused throughout, so any
		// setting not reset carries over to later components.
		int curRow= 0;

		javax.swing.JPanel safe= new javax.swing.JPanel();

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		safe.setLayout( gbl );

		// Row 0: the name, title and category panel spanning all four grid columns.
		constraints.fill = constraints.HORIZONTAL;
		constraints.anchor= constraints.SOUTHWEST;
		constraints.insets= new Insets( 15, 15, 0, 15 );
		constraints.gridx = 0;
		constraints.gridy = curRow;
		constraints.gridwidth = 4;
		javax.swing.JPanel infoletMetaPanel= getInfoletMetaPanel();
		gbl.setConstraints( infoletMetaPanel, constraints );
		safe.add( infoletMetaPanel );

		curRow++;
		constraints.fill = constraints.HORIZONTAL;
		constraints.anchor= constraints.WEST;
		constraints.insets= new Insets( 15, 15, 0, 15 );
		constraints.gridx = 0;
		constraints.gridy = curRow;
		constraints.gridwidth = 1;
		// Row 1, column 0: help file and offline template fields; columns 1 to 3 take the template
		// panel built next.
		javax.swing.JPanel helpOfflineTemplatePanel= getHelpOfflineTemplatePanel();
		gbl.setConstraints( helpOfflineTemplatePanel, constraints );
		safe.add( helpOfflineTemplatePanel );

		javax.swing.JPanel templatePanel= new javax.swing.JPanel();
		GridBagLayout gb1= new GridBagLayout();
		GridBagConstraints c1= new GridBagConstraints();
		templatePanel.setLayout( gb1 );

		// Template panel: labels on grid row 0 with their inputs directly beneath on row 1, one
		// column each for template, submission template and presentation engine.
		c1.fill= c1.HORIZONTAL;
		c1.anchor= c1.WEST;
		c1.weightx= 0.6;
		c1.insets= new Insets( 0, 0, 0, 0 );
		c1.gridx= 0;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( lblTemplateName, c1 );
		templatePanel.add( lblTemplateName );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( lblSubTemplateName, c1 );
		templatePanel.add( lblSubTemplateName );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 2;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( lblPresentEngine, c1 );
		templatePanel.add( lblPresentEngine );

		c1.insets= new Insets( 0, 0, 0, 0 );
		c1.gridx= 0;
		c1.gridy= 1;
		gb1.setConstraints( txtTemplateName, c1 );
		templatePanel.add( txtTemplateName );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 1;
		gb1.setConstraints( txtSubTemplateName, c1 );
		templatePanel.add( txtSubTemplateName );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 2;
		c1.gridy= 1;
		gb1.setConstraints( cmbPresentEngine, c1 );
		templatePanel.add( cmbPresentEngine );

		constraints.fill= constraints.HORIZONTAL;
		constraints.anchor= constraints.WEST;
		constraints.insets= new Insets( 15, 15, 0, 15 );
		constraints.gridx= 1;
		constraints.gridy= curRow;
		constraints.gridwidth= 3;
		gbl.setConstraints( templatePanel, constraints );
		safe.add( templatePanel );

		// set a second row
		curRow++;

		// Row 2, column 0: reassignment, concurrent update and data setup check boxes, each
		// followed by its label.
		javax.swing.JPanel wfRelatedPanel= new javax.swing.JPanel();
		gb1= new GridBagLayout();
		c1= new GridBagConstraints();
		wfRelatedPanel.setLayout( gb1 );

		c1.fill= c1.NONE;
		c1.anchor= c1.WEST;
		c1.insets= new Insets( 0, 0, 0, 0 );
		c1.gridx= 0;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( cbReAssignmentFlag, c1 );
		wfRelatedPanel.add( cbReAssignmentFlag );

		c1.insets= new Insets( 0, 5, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 0;
		gb1.setConstraints( lblReAssignmentFlag, c1 );
		wfRelatedPanel.add( lblReAssignmentFlag );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 2;
		c1.gridy= 0;
		gb1.setConstraints( cbConcurrentUpdateFlag, c1 );
		wfRelatedPanel.add( cbConcurrentUpdateFlag );

		c1.insets= new Insets( 0, 5, 0, 0 );
		c1.gridx= 3;
		c1.gridy= 0;
		gb1.setConstraints( lblConcurrentUpdateFlag, c1 );
		wfRelatedPanel.add( lblConcurrentUpdateFlag );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 4;
		c1.gridy= 0;
		gb1.setConstraints( cbDataSetupFlag, c1 );
		wfRelatedPanel.add( cbDataSetupFlag );

		c1.insets= new Insets( 0, 5, 0, 0 );
		c1.gridx= 5;
		c1.gridy= 0;
		gb1.setConstraints( lblDataSetupFlag, c1 );
		wfRelatedPanel.add( lblDataSetupFlag );

		constraints.fill= constraints.NONE;
		constraints.anchor= constraints.WEST;
		constraints.insets= new Insets( 15, 15, 10, 15 );
		constraints.gridx= 0;
		constraints.gridy= curRow;
		constraints.gridwidth= 1;
		gbl.setConstraints( wfRelatedPanel, constraints );
		safe.add( wfRelatedPanel );

		// Row 2, columns 1 to 3: template type combo, electronic signature check box with its
		// label, and the manage rules button.
		javax.swing.JPanel wfRelatedPanel1= new javax.swing.JPanel();
		gb1= new GridBagLayout();
		c1= new GridBagConstraints();
		wfRelatedPanel1.setLayout( gb1 );

		c1.fill= c1.NONE;
		c1.anchor= c1.WEST;
		c1.insets= new Insets( 0, 5, 0, 0 );
		c1.gridx= 0;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( lblTemplateType, c1 );
		wfRelatedPanel1.add( lblTemplateType );

		c1.insets= new Insets( 0, 5, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 0;
		gb1.setConstraints( cmbTemplateType, c1 );
		wfRelatedPanel1.add( cmbTemplateType );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 2;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( cbElectronicSigRequired, c1 );
		wfRelatedPanel1.add( cbElectronicSigRequired );

		c1.insets= new Insets( 0, 5, 0, 0 );
		c1.gridx= 3;
		c1.gridy= 0;
		gb1.setConstraints( lblElectronicSigRequired, c1 );
		wfRelatedPanel1.add( lblElectronicSigRequired );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 4;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( btnManageRules, c1 );
		wfRelatedPanel1.add( btnManageRules );

		constraints.fill= constraints.NONE;
		constraints.anchor= constraints.WEST;
		constraints.insets= new Insets( 15, 15, 10, 15 );
		constraints.gridx = 1;
		constraints.gridy = curRow;
		constraints.gridwidth = 3;
		gbl.setConstraints( wfRelatedPanel1, constraints );
		safe.add( wfRelatedPanel1 );

		// set a third row
		curRow++;

		// Row 3 holds only the Description and Reports labels; the matching text area and report
		// panel go on the next row.
		constraints.fill= constraints.HORIZONTAL;
		constraints.insets= new Insets( 0, 15, 0, 15 );
		constraints.gridx = 0;
		constraints.gridy = curRow;
		constraints.gridwidth = 1;
		gbl.setConstraints( lblDescription1, constraints );
		safe.add( lblDescription1 );

		constraints.gridx = 1;
		constraints.gridy = curRow;
		constraints.gridwidth = 3;
		// This ipadx of 30 stays in the shared constraints until the next block overwrites it.
		constraints.ipadx= 30;
		constraints.insets= new Insets( 0, 15, 0, 15 );
		gbl.setConstraints( lblReportList, constraints );
		safe.add( lblReportList );

		curRow++;
		constraints.insets= new Insets( 0, 15, 0, 15 );
        constraints.fill= constraints.BOTH;
		constraints.anchor= constraints.NORTHWEST;
        // needLessPad selects smaller internal padding for the description area, 215 by 15 instead
        // of 380 by 30.
        if (UtilsWF.needLessPad()) {
	    	constraints.ipadx= 215;
	    	constraints.ipady= 15;
        } else {
	    	constraints.ipadx= 380;
	    	constraints.ipady= 30;
        }
		constraints.gridx = 0;
		constraints.gridy = curRow;
		constraints.gridwidth = 1;
		txtDescription1.setLineWrap(true);
		txtDescription1.setWrapStyleWord(true);
		// Word wrap with no horizontal scroll bar keeps long descriptions inside the fixed-width
		// area.
		JScrollPane scrollPaneDesc1 = new JScrollPane(txtDescription1);
        scrollPaneDesc1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPaneDesc1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		gbl.setConstraints( scrollPaneDesc1, constraints );
		safe.add( scrollPaneDesc1 );

		constraints.gridx = 1;
		constraints.gridy = curRow;
		constraints.gridwidth = 3;
        constraints.fill= constraints.BOTH;
    	// Padding must go back to zero here because the shared constraints still carry the
    	// description area's ipadx and ipady.
    	constraints.ipadx= 0;
    	constraints.ipady= 0;
		constraints.insets= new Insets( 0, 15, 0, 15 );
		javax.swing.JPanel reportPanel= getReportPanel();
		gbl.setConstraints( reportPanel, constraints );
		safe.add( reportPanel );

		// set a fourth row
		curRow++;

		// Table appearance is set up before any model exists; the models themselves are installed
		// later by loadProcessFlowObjectProperties.
		InfoletUtil.configureTables( this, attrTable, inputTable, defaultInputTable, securityTable, documentTable, formatTable );	// set up tables with proper look and attributes

		// set up tabbed pane; the table models are set when the properties are loaded
		constraints.weightx= 0.6;
		// Non-zero weights let only the tabbed pane absorb extra window space; they are set back
		// to zero after it is added so later rows keep their size.
		constraints.weighty= 0.6;

		// Four tabs are added and their indices matter: 0 Attributes, 1 Input, 2 Default Input, 3
		// Format, the order stateChanged maps to tab flags and syncSubTables maps to scroll panes.
		tabbedPane = new JTabbedPane();
		scrollPane1= new JScrollPane(attrTable);
        scrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tabbedPane.addTab( "Attributes", scrollPane1 );

		scrollPane2= new JScrollPane(inputTable);
        scrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tabbedPane.addTab( "Input", scrollPane2 );

		scrollPane3= new JScrollPane(defaultInputTable);
        scrollPane3.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane3.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tabbedPane.addTab( "Default Input", scrollPane3 );

		scrollPane4= new JScrollPane(formatTable);
        scrollPane4.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane4.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		tabbedPane.addTab( "Format", scrollPane4 );

		constraints.insets= new Insets( 15, 15, 0, 15 );
		constraints.gridx= 0;
		constraints.gridy= curRow;
		constraints.gridwidth= 4;
        // Tabbed pane padding is 455 by 50 when needLessPad is true, otherwise 910 by 100.
        if (UtilsWF.needLessPad()) {
	    	constraints.ipadx= 455;
	    	constraints.ipady= 50;
        } else {
	    	constraints.ipadx= 910;
	    	constraints.ipady= 100;
        }
		gbl.setConstraints( tabbedPane, constraints );
		safe.add( tabbedPane );

		curRow++;

		// Weights reset so the rows after the tabbed pane do not grow with the window.
		constraints.weightx = 0f;
		constraints.weighty = 0f;

		// Row 5, column 0: assignment text label, its field and the add button that opens the
		// column picker.
		javax.swing.JPanel p2= new javax.swing.JPanel();
		GridBagLayout gb2 = new GridBagLayout();
		GridBagConstraints c2 = new GridBagConstraints();
		p2.setLayout( gb2 );

		c2.weightx= 0.6;
		c2.anchor= c2.WEST;
		c2.fill= c2.HORIZONTAL;
		c2.insets= new Insets( 0, 0, 0, 0 );
		c2.gridx= 0;
		c2.gridy= 0;
		gb2.setConstraints( lblAssignmentText, c2 );
		p2.add( lblAssignmentText );

		c2.insets= new Insets( 0, 0, 0, 15 );
		c2.gridx= 0;
		c2.gridy= 1;
		gb2.setConstraints( txtAssignmentText, c2 );
		p2.add( txtAssignmentText );

		c2.weightx= 0f;
		c2.anchor= c2.EAST;
		c2.fill= c2.NONE;
		c2.insets= new Insets( 0, 0, 0, 0 );
		c2.gridx= 1;
		c2.gridy= 1;
		gb2.setConstraints( btnAddAssignmentText, c2 );
		p2.add( btnAddAssignmentText );

		constraints.fill= constraints.HORIZONTAL;
		constraints.anchor= constraints.WEST;
		constraints.insets= new Insets( 15, 15, 0, 15 );
		constraints.gridx= 0;
		constraints.gridy= curRow;
		constraints.gridwidth= 1;
		constraints.ipadx= 0;
		constraints.ipady= 0;
		gbl.setConstraints( p2, constraints );
		safe.add( p2 );

		// Row 5, columns 1 to 3: reassignment infolet label, its field and the button that opens
		// the reassignment list.
		javax.swing.JPanel reAsgPanel= new javax.swing.JPanel();
		GridBagLayout gb21= new GridBagLayout();
		GridBagConstraints c21= new GridBagConstraints();
		reAsgPanel.setLayout( gb21 );

		c21.weightx= 0.6;
		c21.anchor= c21.WEST;
		c21.fill= c21.HORIZONTAL;
		c21.insets= new Insets( 0, 0, 0, 0 );
		c21.gridx= 0;
		c21.gridy= 0;
		gb21.setConstraints( lblReAssignmentInfolet, c21 );
		reAsgPanel.add( lblReAssignmentInfolet );

		c21.insets= new Insets( 0, 0, 0, 15 );
		c21.gridx= 0;
		c21.gridy= 1;
		gb21.setConstraints( txtReAssignmentInfolet, c21 );
		reAsgPanel.add( txtReAssignmentInfolet );

		c21.weightx= 0f;
		c21.anchor= c21.EAST;
		c21.fill= c21.NONE;
		c21.insets= new Insets( 0, 0, 0, 0 );
		c21.gridx= 1;
		c21.gridy= 1;
		gb21.setConstraints( btnAddReAssignmentInfolet, c21 );
		reAsgPanel.add( btnAddReAssignmentInfolet );

		constraints.insets= new Insets( 15, 15, 0, 15 );
		constraints.gridx= 1;
		constraints.gridy= curRow;
		constraints.gridwidth= 3;
    	constraints.ipadx= 0;
    	constraints.ipady= 0;

		gbl.setConstraints( reAsgPanel, constraints );
		safe.add( reAsgPanel );

		curRow++;

		constraints.fill= constraints.NONE;
		constraints.anchor= constraints.WEST;
		constraints.insets= new Insets(15, 15, 0, 15);
		constraints.gridx= 0;
		constraints.gridy= curRow;
		constraints.gridwidth= 1;
		// Row 6: offline and enable-save check boxes on the left, multi-row region and view area
		// buttons to their right.
		javax.swing.JPanel wfRelatedCbPanel= getWFRelatedCbPanel();
		gbl.setConstraints( wfRelatedCbPanel, constraints );
		safe.add( wfRelatedCbPanel );

		constraints.insets = new Insets(15, 15, 0, 15);
		constraints.gridx = 1;
		constraints.gridy = curRow;
		constraints.gridwidth = 3;
		javax.swing.JPanel mRegionPanel = getMRegionPanel();
		gbl.setConstraints( mRegionPanel, constraints );
		safe.add( mRegionPanel );

		// button panel
		curRow++;
		// Row 7: Submit and Cancel buttons anchored to the right edge across all four columns.
		javax.swing.JPanel pBtn= new javax.swing.JPanel();
		GridBagLayout gbl1= new GridBagLayout();
		GridBagConstraints gbcbtn= new GridBagConstraints();
		pBtn.setLayout( gbl1 );

		gbcbtn.fill = constraints.NONE;
		gbcbtn.insets = new Insets( 0, 0, 0, 15 );
		gbcbtn.anchor= gbcbtn.EAST;
		gbcbtn.gridx = 0;
		gbcbtn.gridy = 0;
		gbl1.setConstraints( btnSubmit, gbcbtn );
		pBtn.add( btnSubmit );

		gbcbtn.insets = new Insets( 0, 0, 0, 0 );
		gbcbtn.anchor= gbcbtn.EAST;
		gbcbtn.gridx = 1;
		gbcbtn.gridy = 0;
		gbl1.setConstraints( btnCancel, gbcbtn );
		pBtn.add( btnCancel );

        constraints.insets= new Insets( 15, 0, 15, 15 );
		constraints.fill= constraints.NONE;
		constraints.anchor= constraints.EAST;
		constraints.gridx= 0;
		constraints.gridy= curRow;
		constraints.gridwidth= 4;
    	constraints.ipadx= 0;
    	constraints.ipady= 0;
		gbl.setConstraints( pBtn, constraints );
		safe.add( pBtn );

		// Closing the window reports the data as not valid, the same signal Cancel sends.
		w.addWindowListener(
			new WindowAdapter() {
				public void windowClosing( WindowEvent e ) {
					firePropertyChangeDataValid( false );
				}
			}
		);

		btnSubmit.addActionListener( this );
		btnCancel.addActionListener( this );
		btnAddReports.addActionListener( this );
		btnDeleteReports.addActionListener( this );
		btnAddAssignmentText.addActionListener( this );
		btnAddReAssignmentInfolet.addActionListener( this );
		btnManageRules.addActionListener(this);
		btnDefineMRegions.addActionListener( this );
		btnDefineViewAreas.addActionListener( this );

		// txtInfoletName's focus loss stores the typed name in selectionPosition, which the mouse
		// handlers then pass to dialogs as the infolet name.
		txtInfoletName.addFocusListener( this );
		btnSubmit.addFocusListener( this );
		btnCancel.addFocusListener( this );
		btnAddReports.addFocusListener( this );
		btnDeleteReports.addFocusListener( this );
		btnAddAssignmentText.addFocusListener( this );
		btnAddReAssignmentInfolet.addFocusListener( this );

		// Item listeners are registered before loading, so when loadProcessFlowObjectProperties
		// sets these boxes from data, itemStateChanged runs and writes the Y or N values back into
		// data.
		cbConcurrentUpdateFlag.addItemListener( this );
		cbDataSetupFlag.addItemListener( this );
		cbReAssignmentFlag.addItemListener( this );
		cbElectronicSigRequired.addItemListener( this );
		cbOffline.addItemListener(this);
		cbEnableSave.addItemListener(this);

		cbConcurrentUpdateFlag.addFocusListener( this );
		cbDataSetupFlag.addFocusListener( this );
		cbReAssignmentFlag.addFocusListener( this );
		cbElectronicSigRequired.addFocusListener( this );

		// reportTable needs mouse events for double-click parameters; the tabbed pane needs them
		// to move focus off the tables, and its change events drive syncSubTables.
		reportTable.addMouseListener( this );

		tabbedPane.addMouseListener( this );
		tabbedPane.addChangeListener( this );

		// Only attrTable gets key events here, used for the sequential-name check and to end cell
		// editing after each key.
		attrTable.addKeyListener(this);

		// show full value
		toolmger = ToolTipManager.sharedInstance();
		toolmger.registerComponent(attrTable);
		toolmger.registerComponent(inputTable);
		toolmger.registerComponent( defaultInputTable );
		toolmger.registerComponent( securityTable );
		toolmger.registerComponent( documentTable );

	    // Runs last, once every component exists, because it fills fields, sets check boxes that
	    // fire item events, and installs the table models and editors.
	    loadProcessFlowObjectProperties();
		return(safe);
	}

	/**
	 * Report table on the left spanning two grid rows, with the add and delete buttons stacked at
	 * its right.
	 */
	javax.swing.JPanel getReportPanel() {
		javax.swing.JPanel p= new javax.swing.JPanel();
		GridBagLayout gba= new GridBagLayout();
		GridBagConstraints ca= new GridBagConstraints();
		p.setLayout( gba );

		// set constraints
		ca.fill= ca.BOTH;

        // set up report panel
	    ca.anchor= ca.NORTHWEST;
        ca.weightx= 0.6;
	    ca.insets= new Insets( 0, 0, 0, 0 );
	    ca.gridheight= 2;
	    ca.gridx= 0;
	    ca.gridy= 0;

	    JScrollPane scrollPane1= new JScrollPane(reportTable);
        scrollPane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		gba.setConstraints( scrollPane1, ca );
	    p.add( scrollPane1 );

	    ca.weightx= 0;
	    ca.ipadx= 0;
	    ca.ipady= 0;
	    ca.insets= new Insets( 0, 15, 0, 0 );
	    ca.fill= ca.NONE;
	    ca.anchor= ca.EAST;
		ca.gridx= 1;
	    ca.gridy= 0;
		ca.gridheight= 1;
		gba.setConstraints( btnAddReports, ca );
	    p.add( btnAddReports );

		ca.insets= new Insets( 15, 15, 0, 0 );
	    ca.anchor= ca.EAST;
		ca.gridx= 1;
	    ca.gridy= 1;
		gba.setConstraints( btnDeleteReports, ca );
	    p.add( btnDeleteReports );

   		return p;
	}

	/**
	 * Offline and Enable Save check boxes, each followed by its label.
	 */
	javax.swing.JPanel getWFRelatedCbPanel() {
		javax.swing.JPanel p= new javax.swing.JPanel();
		GridBagLayout gbrelated= new GridBagLayout();
		GridBagConstraints cwfrelated= new GridBagConstraints();
		p.setLayout( gbrelated );

		cwfrelated.fill= cwfrelated.NONE;
		cwfrelated.anchor= cwfrelated.WEST;
		cwfrelated.insets= new Insets( 0, 0, 0, 0 );
		cwfrelated.gridx= 0;
		cwfrelated.gridy= 0;
		cwfrelated.gridwidth=1;
		gbrelated.setConstraints( cbOffline, cwfrelated );
		p.add( cbOffline );

		cwfrelated.insets= new Insets( 0, 5, 0, 0 );
		cwfrelated.gridx= 1;
		cwfrelated.gridy= 0;
		gbrelated.setConstraints( lblOffline, cwfrelated );
		p.add( lblOffline );

		cwfrelated.insets= new Insets( 0, 15, 0, 0 );
		cwfrelated.gridx= 2;
		cwfrelated.gridy= 0;
		gbrelated.setConstraints( cbEnableSave, cwfrelated );
		p.add( cbEnableSave );

		cwfrelated.insets= new Insets( 0, 5, 0, 0 );
		cwfrelated.gridx= 3;
		cwfrelated.gridy= 0;
		gbrelated.setConstraints( lblEnableSave, cwfrelated );
		p.add( lblEnableSave );

		return p;
	}

	/**
	 * The two buttons that open the multi-row region and view area dialogs, side by side.
	 */
	javax.swing.JPanel getMRegionPanel() {
		javax.swing.JPanel p= new javax.swing.JPanel();
		GridBagLayout gbMRs= new GridBagLayout();
		GridBagConstraints cMRs= new GridBagConstraints();
		p.setLayout( gbMRs );

		cMRs.fill= cMRs.NONE;
		cMRs.anchor= cMRs.WEST;
		cMRs.insets= new Insets( 0, 0, 0, 0 );
		cMRs.gridx= 0;
		cMRs.gridy= 0;
		cMRs.gridwidth=1;
		gbMRs.setConstraints( btnDefineMRegions, cMRs );
		p.add( btnDefineMRegions );

		cMRs.insets= new Insets( 0, 15, 0, 15 );
		cMRs.gridx= 1;
		cMRs.gridy= 0;
		gbMRs.setConstraints( btnDefineViewAreas, cMRs );
		p.add( btnDefineViewAreas );

		return p;
	}

	/**
	 * Name, title and category labels on grid row 0 over their inputs on row 1; the category
	 * column gets weight 0.2 against 0.6 for the others, so it grows less.
	 */
	javax.swing.JPanel getInfoletMetaPanel() {
		javax.swing.JPanel panel= new javax.swing.JPanel();
		GridBagLayout gb1= new GridBagLayout();
		GridBagConstraints c1= new GridBagConstraints();
		panel.setLayout( gb1 );

		c1.fill= c1.HORIZONTAL;
		c1.anchor= c1.WEST;
		c1.weightx= 0.6;
		c1.insets= new Insets( 0, 0, 0, 0 );
		c1.gridx= 0;
		c1.gridy= 0;
		gb1.setConstraints( lblInfoletName, c1 );
		panel.add( lblInfoletName );

		c1.insets= new Insets( 0, 30, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 0;
		gb1.setConstraints( lblTitle, c1 );
		panel.add( lblTitle );

		c1.weightx= 0.2;
		c1.insets= new Insets( 0, 30, 0, 0 );
		c1.gridx= 2;
		c1.gridy= 0;
		gb1.setConstraints( lblMetricCategory, c1 );
		panel.add( lblMetricCategory );

		c1.weightx= 0.6;
		c1.insets= new Insets( 0,  0, 0,  0 );
		c1.gridx= 0;
		c1.gridy= 1;
		gb1.setConstraints( txtInfoletName, c1 );
		panel.add( txtInfoletName );

		c1.insets= new Insets( 0, 30, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 1;
		gb1.setConstraints( txtTitle, c1 );
		panel.add( txtTitle );

		c1.weightx= 0.2;
		c1.insets= new Insets( 0, 30, 0, 0 );
		c1.gridx= 2;
		c1.gridy= 1;
		gb1.setConstraints( cmbMetricCategory, c1 );
		panel.add( cmbMetricCategory );

		return panel;
	}

	/**
	 * Help file and offline template labels over their text fields.
	 */
	javax.swing.JPanel getHelpOfflineTemplatePanel() {
		javax.swing.JPanel panel= new javax.swing.JPanel();
		GridBagLayout gb1= new GridBagLayout();
		GridBagConstraints c1= new GridBagConstraints();
		panel.setLayout( gb1 );

		c1.fill= GridBagConstraints.HORIZONTAL;
		c1.anchor= GridBagConstraints.WEST;
		c1.insets= new Insets( 0, 0, 0, 0 );
		c1.gridx= 0;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( lblHelpFile, c1 );
		panel.add( lblHelpFile );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 0;
		c1.gridwidth=1;
		gb1.setConstraints( lblOfflineTemplateName, c1 );
		panel.add( lblOfflineTemplateName );

		c1.weightx= 0.6;
		c1.insets= new Insets( 0, 0, 0, 0 );
		c1.gridx= 0;
		c1.gridy= 1;
		gb1.setConstraints( txtHelpFile, c1 );
		panel.add( txtHelpFile );

		c1.insets= new Insets( 0, 15, 0, 0 );
		c1.gridx= 1;
		c1.gridy= 1;
		gb1.setConstraints( txtOfflineTemplateName, c1 );
		panel.add( txtOfflineTemplateName );

		return panel;
	}

	/**
	 * Mirrors each check box into data as "Y" when selected and "N" otherwise. Reassignment and
	 * concurrent update are linked, each linked change arriving here as a second event;
	 * setSelected fires only on a real state change, so the pair settles after at most one extra
	 * event.
	 */
	public void itemStateChanged( ItemEvent e ) {
		if ( e.getStateChange() == e.SELECTED ) {
			// Example: ticking reassignment writes USE_FOR_REASSIGNMENT_FLAG "Y", then selects
			// concurrent update, whose own event writes ALLOW_CONCURRENT_UPDATE_FLAG "Y"; if that
			// box was already ticked nothing more fires.
			if ( e.getSource() == cbReAssignmentFlag ) {
				data.put( C_USE_FOR_REASSIGNMENT_FLAG, "Y" );
				// an infolet used for reassignment must allow concurrent update
				cbConcurrentUpdateFlag.setSelected(true);
			} else if ( e.getSource() == cbConcurrentUpdateFlag ) {
				data.put( C_ALLOW_CONCURRENT_UPDATE_FLAG, "Y" );
			} else if ( e.getSource() == cbElectronicSigRequired ) {
				data.put( C_ELECTRONIC_SIGNATURE_REQUIRED, "Y" );
			} else if ( e.getSource() == cbDataSetupFlag ) {
				data.put( C_DATA_SETUP_FORM, "Y");
			} else if (e.getSource() == cbOffline ) {
				data.put( C_OFFLINE_FLAG, "Y" );
			} else if (e.getSource() == cbEnableSave ) {
				data.put( C_ALLOW_SAVE_OPTION, "Y" );
			}
	   	} else {
			// Deselection branch. Clearing concurrent update writes "N" and then clears
			// reassignment, whose event writes USE_FOR_REASSIGNMENT_FLAG "N"; clearing
			// reassignment alone leaves concurrent update as it was.
			if ( e.getSource() == cbReAssignmentFlag ) {
				data.put( C_USE_FOR_REASSIGNMENT_FLAG, "N" );
			} else if ( e.getSource() == cbConcurrentUpdateFlag ) {
				data.put( C_ALLOW_CONCURRENT_UPDATE_FLAG, "N" );
				//If concurrent update is not selected for an infolet should not be
				//used for reassigment
				cbReAssignmentFlag.setSelected(false);
			} else if ( e.getSource() == cbElectronicSigRequired ) {
				data.put( C_ELECTRONIC_SIGNATURE_REQUIRED, "N" );
			} else if ( e.getSource() == cbDataSetupFlag ) {
				data.put( C_DATA_SETUP_FORM, "N");
			} else if (e.getSource() == cbOffline ) {
				data.put( C_OFFLINE_FLAG, "N" );
			} else if (e.getSource() == cbEnableSave ) {
				data.put( C_ALLOW_SAVE_OPTION, "N" );
			}
		}
	}

	/**
	 * Routes each button press. Cell editing is ended on all six tables before any branch, because
	 * a value still inside an open JTable editor is not yet in the model that processSubmit and
	 * the dialogs read.
	 */
	public void actionPerformed( ActionEvent e ) {
		Object b = e.getSource();

		// stop cell editing before moving on
		InfoletUtil.stopCellEdit( attrTable, inputTable, defaultInputTable, securityTable, documentTable, formatTable );

	   	// Cancel only fires firePropertyChangeDataValid(false); this method does nothing else for
	   	// it.
	   	if ( b == btnCancel) {
			firePropertyChangeDataValid(false);
	   	} else if ( b == btnSubmit ) {
	   		processSubmit();
	   	} else if ( b == btnAddReports ) {
			// The wait cursor spans the dialog's startForm call; the dialog receives data,
			// reportTable, four column tables and the name currently typed.
			setCursorWait();
			ReportListSelection dialog = new ReportListSelection( f, data, reportTable, attrTable, inputTable, defaultInputTable, securityTable, txtInfoletName.getText() );
	   		dialog.startForm();
			setCursorArrow();
		} else if ( b == btnDeleteReports ) {
		    processDeleteReports();
		} else if ( b == btnAddAssignmentText ) {
			setCursorWait();
		    processAddAssignmentText();
			setCursorArrow();
		} else if ( b == btnAddReAssignmentInfolet ) {
			setCursorWait();
		    processAddReAssignmentInfolet();
			setCursorArrow();
		} else if ( b == btnManageRules ) {
			setCursorWait();
			// The rules dialog gets the current non-empty column names from getAllColumns along
			// with infoletId, which is -1 for an infolet loaded without a numeric id.
			Vector colNames = this.getAllColumns();
			ManagePushFormRules mpfr = new ManagePushFormRules(f, infoletId, data, colNames);
			mpfr.startForm();
			setCursorArrow();
		} else if ( b == btnDefineMRegions ) {
			setCursorWait();
			// Region and view area dialogs are given the name and id captured at load time, not
			// the name field's current text.
			new MRegionsdefine(f, data, infoletId, formInfoletName, attrTable);
			setCursorArrow();
		} else if ( b == btnDefineViewAreas ) {
			setCursorWait();
			new MViewAreasdefine(f, data, infoletId, formInfoletName, formatTable);
			setCursorArrow();
	   	}
	}

	/**
	 * Collects the named columns of the attribute table and opens a column
	 * selection for the assignment text.
	 */
	void processAddAssignmentText() {
		// len counts the same rows added to vColumnNames, so it is zero exactly when no row of
		// attrTable column 2 holds a non-empty name.
		int len=0;
		Vector vColumnNames= new Vector();

		// get a list of column names from attribute panel table
		for ( int i= 0; i < attrTable.getModel().getRowCount(); i++ ) {
			Object obj= attrTable.getModel().getValueAt( i, 2 );
			if ( (obj!=null) && (!obj.equals("")) ) {
				len++;
				vColumnNames.addElement( obj );
			}
		}

		if ( len == 0 ) {
			JOptionPane.showMessageDialog( w, getErrorMessage("no_valid_columns"), "Error", JOptionPane.ERROR_MESSAGE );
			return;
		}

		// open column list selection gui
		CurInfoletColumnListSelection curColSelection = new CurInfoletColumnListSelection( f, data, vColumnNames, this );
		// The selection dialog was given this object, data and the column names in table order.
		curColSelection.startForm();
	}

	/**
	 * Lists infolets from InfoletDB.getReAssignedInfoletList and opens ReAssignInfoListSelection
	 * with their names and the current field text. The returns inside the try still pass through
	 * finally, so the connection is handed back on every path, including a down database and an
	 * empty list.
	 */
	void processAddReAssignmentInfolet() {
		Connection conn= null;
		try {
			conn = getDefaultConnection( CLASS_ID, false );

			if (isDBDown()) return;

			ArrayList list= InfoletDB.getReAssignedInfoletList( conn, getEnterpriseId() );

			if ((list == null) || (list.size() <= 0)) {
		    	JOptionPane.showMessageDialog( w, getErrorMessage ("no_reassignment_infolets"), "Error", JOptionPane.ERROR_MESSAGE );
		    	return;
			}

			Vector vInfoletNames= new Vector();

			// Each list entry is a HashMap; only its METRIC_NAME value is shown in the selection
			// list.
			for ( int i= 0; i < list.size(); i++ ) {
				HashMap item= (HashMap) list.get( i );
				vInfoletNames.addElement( item.get( S_C_METRIC_NAME ) );
			}

			ReAssignInfoListSelection selectionDialog= new ReAssignInfoListSelection( f, this, vInfoletNames, txtReAssignmentInfolet.getText() );
			selectionDialog.startForm();
		} catch ( Exception x ) {
			// A failure is logged and the selection dialog simply does not open.
			Logger.error( CLASS_ID, "exception: " + x, x );
		} finally {
			returnConnection(conn);
		}
	}

	/**
	 * Process Submit.
	 * If no Metric_Id in data, "replace" is used as a placeholder.
	 */
    void processSubmit() {
		// Gathers input infolets, fetches their column sequences, stops on failed validation, then
		// writes header fields, reports and one hash per named attribute row into data. Every
		// early return and the catch leave without firing, so the caller hears true only when all
		// rows were written; values written before a stop remain in data.
		Connection conn= null;
		try {
			conn = getDefaultConnection( CLASS_ID, false );

			if (isDBDown()) return;

			setCursorWait();

			// Retrieve a list of input metric names to check for imp status
			Vector inputMetrics= InfoletDB.getInputMetricList(attrTable, inputTable, defaultInputTable, metricNameList);

			// retrieve all columnSeqs in database for above infolets.
		    if (inputMetrics.size() > 0) {
				// Sequences are fetched only for infolets used as input sources; every later
				// getColumnSeqIdFromMemory call searches this list, and with no inputs it is an
				// empty list rather than null.
				columnNameList= SQLMisc.getPartialColumnSeqNameList(conn, "RESULT_COLUMN_NAME", inputMetrics);
			} else {
				columnNameList= new ArrayList();
			}

			// Validation receives every table, the lookup maps and both name lists; when it
			// returns false the cursor is reset and nothing is written to data.
			if (!InfoletUtil.validFields(conn, this, getPropertyPath(), w, attrTable, inputTable, defaultInputTable, securityTable, documentTable, formatTable, metricColumnTypes, fieldTypes, metricNameList, columnNameList, infoletId, getEnterpriseId(), getUserId() )) {
				setCursorArrow();
				return;
	    	}

	      	// set metric_id to "replace" if does not exist.
			if ( (data.get( C_METRIC_ID )==null) || ( data.get( C_METRIC_ID ).toString().equals("0") ) ) {
				// A missing or "0" METRIC_ID becomes the placeholder "replace", which each
				// attribute row below then also carries.
				data.put( C_METRIC_ID, "replace" );
			}

			// The stored name is the trimmed field text; changing the name here does not update
			// formInfoletName or selectionPosition.
			data.put( C_INFOLET_NAME, txtInfoletName.getText().trim() );

			// initialize flags that were never set
	  		if (data.get( C_USE_FOR_REASSIGNMENT_FLAG ) == null)
 	     		data.put( C_USE_FOR_REASSIGNMENT_FLAG, "N" );
	  		// A flag can be absent here only when data lacked it and no check box event wrote it;
	  		// concurrent update is rarely absent because loading selects it when missing, which
	  		// writes "Y" through the item listener.
	  		if (data.get( C_ALLOW_CONCURRENT_UPDATE_FLAG ) == null)
 	     		data.put( C_ALLOW_CONCURRENT_UPDATE_FLAG, "N" );
	  		if (data.get( C_DATA_SETUP_FORM ) == null)
 	     		data.put( C_DATA_SETUP_FORM, "N" );
	  		if (data.get( C_ELECTRONIC_SIGNATURE_REQUIRED ) == null)
 	     		data.put( C_ELECTRONIC_SIGNATURE_REQUIRED, "N" );
			if (data.get(C_OFFLINE_FLAG) == null)
				data.put( C_OFFLINE_FLAG, "N");
			if (data.get(C_ALLOW_SAVE_OPTION) == null)
				data.put( C_ALLOW_SAVE_OPTION, "N");

			data.put( C_FORM_NAME, txtTitle.getText() );
			data.put( C_TEMPLATE_NAME, txtTemplateName.getText() );
			data.put( C_SUBMISSION_TEMPLATE_NAME, txtSubTemplateName.getText() );
			data.put( C_OFFLINE_TEMPLATE_NAME, txtOfflineTemplateName.getText() );

			// get template type
			String str = cmbTemplateType.getSelectedItem().toString();
			// Reverse lookup from the selected label to its code: if templateTypes maps "2" to the
			// selected label the stored value is "2", and a label with no match keeps the default
			// 1.
			Iterator it = templateTypes.keySet().iterator();
			int templateTypeCode = 1;
			while ( it.hasNext() ) {
				String key = it.next().toString();
				if ( templateTypes.get( key ).toString().equals(str) ) {
					templateTypeCode = Integer.valueOf( key ).intValue();
					break;
				}
			}
            data.put( C_TEMPLATE_TYPE, templateTypeCode + "" );

			// get present engine type
			int pEngineCode = -1;
            // -1 is stored when no engine is selected or its label has no key; loading treats "-1"
            // as no stored engine and keeps the default selection.
            if ( cmbPresentEngine.getSelectedItem()!=null) {
    			String engine = cmbPresentEngine.getSelectedItem().toString();
    			Iterator itEng = presentEngines.keySet().iterator();
    			while ( itEng.hasNext() ) {
    				String keyEng = itEng.next().toString();
    				if ( presentEngines.get( keyEng ).toString().equals(engine) ) {
    					pEngineCode = Integer.valueOf( keyEng ).intValue();
    					break;
    				}
				}
            }
            data.put( C_PUSH_PROVIDER, pEngineCode + "" );

			// get metric category
			int catCode = 0;        // default if nothing matches
			// Reassignment infolets always get category -100 whatever the combo shows, and loading
			// skips selecting a category when it reads "-100"; otherwise the selected label is
			// reversed to its key, or 0 when nothing matches.
			if ( cbReAssignmentFlag.isSelected() ) {
	            catCode= -100;      // a pre-defined int for reassignment infolet.
	        } else if ( cmbMetricCategory.getSelectedItem()!=null ) {
	            String cat = cmbMetricCategory.getSelectedItem().toString();
	            Iterator itCat = metricCategories.keySet().iterator();
	            while ( itCat.hasNext() ) {
    				String keyCat = itCat.next().toString();
    				if ( metricCategories.get( keyCat ).toString().equals(cat) ) {
   	        	    	catCode = Integer.valueOf( keyCat ).intValue();
   	    	            break;
		       		}
				}
			}
            data.put( C_METRIC_CATEGORY, catCode + "" );

			data.put( C_DESCRIPTION, txtDescription1.getText() );
			data.put( C_ASSIGNMENT_TEXT, txtAssignmentText.getText() );
			// The reassignment field text is turned into an id with SQLMisc.getMetricId, so
			// whatever that returns for an empty or unknown name is what gets stored.
			data.put( C_REASSIGNMENT_INFOLET_ID, SQLMisc.getMetricId (conn, txtReAssignmentInfolet.getText(), getEnterpriseId(), getUserId())+"" );
			data.put( C_HELP_FILE, txtHelpFile.getText() );

			// populate report hash maps with data found in report table
			ArrayList reportL = new ArrayList();
			// Reports are rebuilt from scratch on each submit, every one marked INSERT with the
			// "replace" metric id; DISPLAY_ORDER counts only non-empty rows, so names "A", "", "B"
			// get orders 1 and 2.
			int disOrder = 0;
			for ( int i = 0; i < reportTable.getModel().getRowCount(); i++ ) {
				Object obj = reportTable.getModel().getValueAt( i, 0 );
				if ( (obj == null) || (obj.equals("")) ) continue;
				HashMap reportHash = new HashMap();
				int reportId = SQLMisc.getReportId (conn, obj.toString(), getEnterpriseId(), getUserId());
				reportHash.put( "x_mode", "INSERT" );
				reportHash.put( S_C_REPORT_ID, reportId + "" );
				reportHash.put( C_METRIC_ID, "replace" );
				disOrder++;
				reportHash.put( "DISPLAY_ORDER", disOrder + "" );
				// Layout mode text maps "Link" to 1 and "Inline" to 2; any other text also falls
				// back to 1.
				String mode = reportTable.getModel().getValueAt( i, 1 ).toString();
				// default is link
				int layoutMode= 1;
				if (mode.equals("Link")) {
					layoutMode= 1;
				} else if (mode.equals("Inline")) {
				    layoutMode= 2;
				}
				reportHash.put( "LAYOUT_MODE", layoutMode+"" );
				reportL.add( reportHash );
			}
			data.put( C_REPORT_LIST, reportL );

			// populate attributes hash maps with data found in attr table
			ArrayList dataL= new ArrayList();
			// Starts from the loaded DYNAMICDATA so each existing row hash is updated in place and
			// keeps any keys this method does not set; row i of attrTable is paired with entry i
			// of that list, which assumes the tables list columns in loaded order.
			if (data.get(C_DYNAMIC_DATA) != null) { dataL= (ArrayList) data.get( C_DYNAMIC_DATA ); }
			for ( int i= 0; i < attrTable.getModel().getRowCount(); i++ ) {
				// Rows with an empty name in column 2 are skipped entirely and contribute nothing
				// to dataL.
				Object nullFlagObj= attrTable.getModel().getValueAt( i, 2 );
				if ( (nullFlagObj==null) || (nullFlagObj.equals("")) ) continue;

				HashMap item= new HashMap();
				if ( i < dataL.size() ) { item= (HashMap) dataL.get( i );	}

				// if the item matching column seq already exists in db, use "UPDATE"
				// otherwise will need to "INSERT" a new row.
				if (existingColumnSeqs.contains(attrTable.getValueAt(i, 0).toString())) {
	     				item.put( "x_mode", "UPDATE" );
				} else {
	     				item.put( "x_mode", "INSERT" );
				}

				// Each row gets "replace" while the infolet has no real id, otherwise the current
				// METRIC_ID value; after the placeholder step above, a missing or "0" id already
				// reads "replace".
				Object metricIdObj = data.get( C_METRIC_ID );
				if ( (metricIdObj == null) || (metricIdObj.toString().equalsIgnoreCase("replace")) || (metricIdObj.toString().equalsIgnoreCase("0")) )
					item.put( C_METRIC_ID, "replace" );
				else item.put( C_METRIC_ID, metricIdObj );
				// Columns 0 to 2 of attrTable hold the column sequence, ordering sequence and
				// result column name.
				item.put( "COLUMN_SEQUENCE", attrTable.getModel().getValueAt(i, 0) );
				item.put( "ORDERING_COLUMN_SEQUENCE", attrTable.getModel().getValueAt(i, 1) );
				item.put( "RESULT_COLUMN_NAME", attrTable.getModel().getValueAt(i, 2) );
				String columnName = attrTable.getModel().getValueAt( i, 2 ).toString();

				// attr table column data type combo box
				String strColumnDataType = attrTable.getModel().getValueAt( i, 3 ).toString();
				// Data type label reversed to its code, defaulting to 1 when nothing matches; code
				// 1 is the only column type for which the document tab keeps a watermark value.
				Iterator iter = metricColumnTypes.keySet().iterator();
				int dType = 1;
				while ( iter.hasNext() ) {
					String key = iter.next().toString();
			       	if ( metricColumnTypes.get( key ).toString().equals(strColumnDataType) ) {
					    dType = Integer.valueOf( key ).intValue();
						break;
					}
				}

				item.put( "COLUMN_TYPE", dType+"" );
				item.put( "USER_COLUMN_NAME", attrTable.getModel().getValueAt(i, 4) );

				// attr table field type combo box
	        	String strFieldType = attrTable.getModel().getValueAt( i, 5 ).toString();
				// An empty field type label stores code 1; otherwise the matching key of
				// fieldTypes is used.
				if ( (strFieldType==null) || (strFieldType.length()==0) ) {
					dType= 1;
				} else {
					it = fieldTypes.keySet().iterator();
					while ( it.hasNext() ) {
		    	        String key = it.next().toString();
			            if ( fieldTypes.get( key ).toString().equals(strFieldType) ) {
				    	    dType = Integer.valueOf( key ).intValue();
							break;
						}
					}
				}
        	    item.put( "FIELD_TYPE", dType+"" );

				// upper case checkbox
				str = "N";
				// Check box cells become "Y" only when their text is "true" in any case, since
				// Boolean.valueOf accepts nothing else; columns 6 to 10 are upper case, editable,
				// required, validate and self inherited.
				if ( Boolean.valueOf(attrTable.getModel().getValueAt( i, 6 ).toString()).booleanValue() ) {
					str = "Y";
				}
				item.put( "UPPER_CASE", str );

				// editable checkbox
				str = "N";
				if ( Boolean.valueOf(attrTable.getModel().getValueAt( i, 7 ).toString()).booleanValue() ) {
					str = "Y";
				}
				item.put( "EDITABLE", str );

				// required checkbox
				str = "N";
				if ( Boolean.valueOf(attrTable.getModel().getValueAt( i, 8 ).toString()).booleanValue() ) {
					str= "Y";
				}
				item.put( "REQUIRED_FLAG", str );

				// validate checkbox
				str = "N";
				if ( Boolean.valueOf(attrTable.getModel().getValueAt( i, 9 ).toString()).booleanValue() ) {
					str = "Y";
				}
				item.put( "VALIDATE_FLAG", str );

				// self inherit checkbox
				str = "N";
				if ( Boolean.valueOf(attrTable.getModel().getValueAt( i, 10 ).toString()).booleanValue() ) {
					str = "Y";
				}
				item.put( "SELF_INHERITED", str );


				// multi-row region get region name
				Object objRegion = attrTable.getModel().getValueAt(i, 11);
				// MULTIROW_FLAG is "Y" exactly when column 11 names a region, and MULTIROW_ID
				// comes from InfoletUtil.getRegionId looking that name up in data.
				String regionName = (objRegion==null ? "" : objRegion.toString());
				item.put( "MULTIROW_NAME", regionName );
				item.put( "MULTIROW_ID", InfoletUtil.getRegionId(data, regionName) );

				str = "N";
				if ( regionName.length() > 0 ) str = "Y";
				item.put( "MULTIROW_FLAG", str );

				str = "N";
				// Columns 12 and 13, spell check and rich text, are converted the same way.
				if ( Boolean.valueOf(attrTable.getModel().getValueAt( i, 12 ).toString()).booleanValue() ) {
					str = "Y";
				}
				item.put( "SPELL_CHECK", str );

				str = "N";
				if ( Boolean.valueOf(attrTable.getModel().getValueAt( i, 13 ).toString()).booleanValue() ) {
					str = "Y";
				}
				item.put( "RICH_TEXT", str );

				// The delimiter is trimmed before saving, while detectDelimiterChange compares the
				// untrimmed cell text with the loaded value.
				item.put( "MULTI_SELECT_LOV_DELIMITER", attrTable.getModel().getValueAt(i, 14).toString().trim() );
				// MULTIROW_GROUP_NAME is always stored empty; columns 15 to 17 go in as the raw
				// cell objects, unconverted.
				item.put( "MULTIROW_GROUP_NAME", "" );
				item.put( "NUMBER_OF_ROWS", attrTable.getModel().getValueAt(i, 15) );
				item.put( "ROW_SIZE", attrTable.getModel().getValueAt(i, 16) );
				item.put( "VISIBLE_ROW_SIZE", attrTable.getModel().getValueAt(i, 17) );

				// input table value
		        String inputType = inputTable.getModel().getValueAt( i, 2 ).toString();
				// Input type label reversed to its code; unlike the attribute lookups, an
				// unmatched label gives 0.
				int inputTypeCode= 0;
		        it = inputTypes.keySet().iterator();
            	while ( it.hasNext() ) {
					String key = it.next().toString();
                	if ( inputTypes.get( key ).toString().equals(inputType) ) {
						inputTypeCode= Integer.valueOf( key ).intValue();
						break;
					}
            	}
                item.put( "INPUT_TYPE", inputTypeCode+"" );
                item.put( "INPUT_VALUE", inputTable.getModel().getValueAt(i, 3) );

				// input table user information combo
				if ( inputType.equals("User Information") ) {
                	// For "User Information" the value cell shows a label, so INPUT_VALUE is
                	// replaced by its userInformations key; an unmatched label leaves the raw cell
                	// value put just above.
                	String strViewType= inputTable.getModel().getValueAt(i, 3).toString();
					iter = userInformations.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next().toString();
		    			if ( userInformations.get( key ).toString().equals(strViewType) ) {
							item.put( "INPUT_VALUE", key );
	    	   	    	    break;
						}
					}
				}

				// Input columns 4 and 5 hold "infolet.column" text, and both need a dot after the
				// first character to count as a selected source. For "Orders.Status" and
				// "Orders.Id", mName is "Orders", sCName "Status" and tCName "Id"; only column 4
				// supplies the infolet name.
				String infoletName = inputTable.getModel().getValueAt(i, 4).toString();
				String colName = inputTable.getModel().getValueAt(i, 5).toString();
				if ((infoletName.indexOf(".") > 0) && (colName.indexOf(".") > 0)) {
					String mName = infoletName.substring(0, infoletName.indexOf("."));
					String sCName = infoletName.substring(infoletName.indexOf(".")+1,infoletName.length());
					String tCName = colName.substring(colName.indexOf(".")+1,colName.length());
					// An infolet missing from metricNameList gives an id of 0 or less, which skips
					// the checks below and saves an empty INPUT_METRIC_ID with both sequences "0"
					// and no display sequences.
					int inputMetricId = SQLMisc.getMetricIdFromMemory(metricNameList, mName);
					int input_sCName_Id = 0;
					int input_tCName_Id = 0;
					StringBuffer displayColumnSeqs= new StringBuffer();

					if (inputMetricId > 0) {
						// An input infolet whose ready flag is "N" stops the whole submit with an
						// error naming the column; rows already processed have been written into
						// the loaded row hashes, and nothing is fired.
						String readyFlag= SQLMisc.getMetricReadyFlagFromMemory(metricNameList, mName);
						if (readyFlag.equalsIgnoreCase ("N")) {
							String message= getErrorMessage("metric_not_implemented");
			        		JOptionPane.showMessageDialog( w, MessageFormat.format(message,
							columnName, "Input", mName, "Column"), "Error", JOptionPane.ERROR_MESSAGE );
			                setCursorArrow();
			        		return;
						}
						// read different column sequences from the db
						input_sCName_Id= SQLMisc.getColumnSeqIdFromMemory(columnNameList, inputMetricId, sCName, "RESULT_COLUMN_NAME");
						input_tCName_Id= SQLMisc.getColumnSeqIdFromMemory(columnNameList, inputMetricId, tCName, "RESULT_COLUMN_NAME");

						// A sequence of 0 or less is an error unless the name is one of three
						// pseudo-columns accepted by name.
						if ((input_sCName_Id <= 0) && (!sCName.equals ("Process Instance ID")) && !sCName.equals ("Action Initiator Infolet Id") && !sCName.equals ("Infolet Id")){
							String message= getErrorMessage("metric_column_name_not_found");
			        		JOptionPane.showMessageDialog( w, MessageFormat.format(message,
							columnName, "Input", sCName, "Column"), "Error", JOptionPane.ERROR_MESSAGE );
			                setCursorArrow();
			        		return;
		        		}

						if ((input_tCName_Id <= 0) && (!tCName.equals ("Process Instance ID")) && !tCName.equals ("Action Initiator Infolet Id") && !tCName.equals ("Infolet Id")){
							String message= getErrorMessage("metric_column_name_not_found");
			        		JOptionPane.showMessageDialog( w, MessageFormat.format(message,
							columnName, "Input", tCName, "Column"), "Error", JOptionPane.ERROR_MESSAGE );
			                setCursorArrow();
			        		return;
		        		}

		        		// display column sequences, separated by ";"
        				String value = inputTable.getModel().getValueAt( i, 6 ).toString();

						// Column 6 lists display column names separated by ";", each replaced by
						// its sequence id and joined again with ";": "Status;Owner" resolving to
						// 12 and 15 becomes "12;15", and count1 only keeps a separator from
						// preceding the first id.
						StringTokenizer st1= new StringTokenizer(value, ";");
						int count1= 0;
						while (st1.hasMoreTokens()) {
							count1++;
							String oneCol= st1.nextToken();
							int dId= SQLMisc.getColumnSeqIdFromMemory(columnNameList, inputMetricId, oneCol, "RESULT_COLUMN_NAME");
							if (count1 != 1) {
								displayColumnSeqs.append(";");
							}
							displayColumnSeqs.append(dId + "");
				      	}
				      	Logger.debug( CLASS_ID, "save.., display col seqs: " + displayColumnSeqs, null);
					}

					String inputMetricIdStr = "";
					if(inputMetricId > 0)
					  inputMetricIdStr = inputMetricId + "";
					// DISPLAY_COLUMN_SEQ takes the column picked in input column 4 and
					// STORED_COLUMN_SEQ the one in column 5.
					String displayColumnSeq = input_sCName_Id + "";
					String storedColumnSeq = input_tCName_Id + "";

					// save values into input metric columns
					item.put( "INPUT_METRIC_ID", inputMetricIdStr);
					item.put( "DISPLAY_COLUMN_SEQ", displayColumnSeq);
					item.put( "STORED_COLUMN_SEQ", storedColumnSeq);
					item.put( "DISPLAY_COLUMN_SEQS", new String(displayColumnSeqs) );

				} else {
					// infolet and column name unselected
					item.put( "INPUT_METRIC_ID", "");
					item.put( "DISPLAY_COLUMN_SEQ", "");
					item.put( "STORED_COLUMN_SEQ", "");
					item.put( "DISPLAY_COLUMN_SEQS", "");
					// Without a complete source the row's stored input parameters are cleared in
					// data, keyed by the row's metric id and attrTable column 0.
					InfoletDB.clearColumnParameters( data, "normal_input", item.get( C_METRIC_ID).toString(), attrTable.getValueAt(i, 0).toString());
				}

				// default input table value
		        String defInputType = defaultInputTable.getModel().getValueAt( i, 2 ).toString();
				// Default input repeats the input logic with a single source cell, column 4, which
				// supplies both the infolet and the column.
				int defInputTypeCode= 0;
		        it = inputTypes.keySet().iterator();
            	while ( it.hasNext() ) {
					String key = it.next().toString();
                	if ( inputTypes.get( key ).toString().equals(defInputType) ) {
						defInputTypeCode= Integer.valueOf( key ).intValue();
						break;
					}
            	}

      	  		item.put( "DEFAULT_INPUT_TYPE", defInputTypeCode+"" );
                item.put( "DEFAULT_INPUT_VALUE", defaultInputTable.getModel().getValueAt(i, 3) );

				// default input user information
				if ( defInputType.equals("User Information") ) {
                	String strViewType= defaultInputTable.getModel().getValueAt(i, 3).toString();
					iter = userInformations.keySet().iterator();
					while (iter.hasNext()) {
						String key = iter.next().toString();
		    			if ( userInformations.get( key ).toString().equals(strViewType) ) {
							item.put( "DEFAULT_INPUT_VALUE", key );
	    	   	    	    break;
						}
					}
				}

				// For "Orders.Status" the default source infolet is "Orders" and its column
				// "Status"; no dot after the first character means no default source, and the
				// row's default input parameters are cleared.
				String fullColumnName= defaultInputTable.getModel().getValueAt(i, 4).toString();
				if ( fullColumnName.indexOf(".") > 0) {
					String mName = fullColumnName.substring(0, fullColumnName.indexOf("."));
					String sCName = fullColumnName.substring(fullColumnName.indexOf(".")+1,fullColumnName.length());
					int defMetricId = SQLMisc.getMetricIdFromMemory(metricNameList, mName);
					int newSCId = 0;

					if (defMetricId > 0) {
						String readyFlag= SQLMisc.getMetricReadyFlagFromMemory(metricNameList, mName);
						if (readyFlag.equalsIgnoreCase ("N")) {
							String message= getErrorMessage("metric_not_implemented");
            				JOptionPane.showMessageDialog( w, MessageFormat.format(message,
          		    					columnName, "Default Input", mName, "Column"), "Error", JOptionPane.ERROR_MESSAGE );
      			            setCursorArrow();
	                		return;
		         		}
						newSCId= SQLMisc.getColumnSeqIdFromMemory(columnNameList, defMetricId, sCName, "RESULT_COLUMN_NAME");

						if ((newSCId <= 0) && (!sCName.equals ("Process Instance ID")) && !sCName.equals ("Action Initiator Infolet Id") && !sCName.equals ("Infolet Id")){
				            String message= getErrorMessage("metric_column_name_not_found");
				        	JOptionPane.showMessageDialog( w, MessageFormat.format(message,
				        	columnName, "Default Input", sCName, "Column"), "Error", JOptionPane.ERROR_MESSAGE );
			                setCursorArrow();
				        	return ;
			        	}
					}

					String defMetricIdStr = "";
					if (defMetricId > 0)
						defMetricIdStr = defMetricId + "";
					item.put( "DEFAULT_METRIC_ID", defMetricIdStr);
					item.put( "DEFAULT_COLUMN_SEQ", newSCId+"");

				} else {
					item.put( "DEFAULT_METRIC_ID", "");
					item.put( "DEFAULT_COLUMN_SEQ", "");
					InfoletDB.clearColumnParameters( data, "default_input", item.get( C_METRIC_ID).toString(), attrTable.getValueAt(i, 0).toString());
				}


				// security table -- user view
				String str2 = securityTable.getValueAt(i, 2).toString();
				// Column 2 of the security table holds view groups and column 3 edit groups, each
				// a semicolon list; every name becomes a fresh INSERT entry whose id comes from
				// userGroupList, and the new list replaces the old one.
				Vector vTmpUserGroup= InfoletUtil.parseListFromSemiComoaStr( str2 );
				ArrayList vItemUserGroup= new ArrayList();
				for (int j= 0; j < vTmpUserGroup.size(); j++) {
					HashMap itemUserGroup= new HashMap();
					String grpName= vTmpUserGroup.elementAt( j ).toString();
                    itemUserGroup.put( "USER_GROUP_ID", ViewEditUserGroupsPopup.matchIdFromName( userGroupList, grpName ) );
                    itemUserGroup.put( "x_mode", "INSERT");
                    vItemUserGroup.add( itemUserGroup );
                }
				// old hashmap is replaced by new one.
                item.put( "VIEW_USER_GROUP", vItemUserGroup );

				// security table -- user edit
				str2 = securityTable.getValueAt(i, 3).toString();
				vTmpUserGroup= InfoletUtil.parseListFromSemiComoaStr( str2 );
				vItemUserGroup= new ArrayList();
				for (int j= 0; j < vTmpUserGroup.size(); j++) {
					HashMap itemUserGroup= new HashMap();
					String grpName= vTmpUserGroup.elementAt( j ).toString();
                    itemUserGroup.put( "USER_GROUP_ID", ViewEditUserGroupsPopup.matchIdFromName( userGroupList, grpName ) );
                    itemUserGroup.put( "x_mode", "INSERT");
                    vItemUserGroup.add( itemUserGroup );
                }
				// old hashmap is replaced by new one.
                item.put( "EDIT_USER_GROUP", vItemUserGroup );

				// document table -- watermark
				str2= documentTable.getModel().getValueAt(i, 4).toString();
				// An empty watermark cell is saved as "N".
				if ( (str2== null) || (str2.length() == 0) ) str2= "N";
				item.put( "WATERMARK", str2 );

				// document table -- manifestation
				String manifestation = documentTable.getModel().getValueAt(i, 7).toString();
				// The manifestation cell holds an infolet name, stored as its id from
				// metricNameList.
				int manifestationId = SQLMisc.getMetricIdFromMemory(metricNameList, manifestation);
				item.put( "MANIFESTATION", manifestationId+"" );

				// document table -- Print  Copies
                item.put( "MAX_PRINT_COPIES", documentTable.getModel().getValueAt(i, 5) );
				// document table -- Printing Position
                item.put( "PREPRINT_POSITION", documentTable.getModel().getValueAt(i, 6) );

				// format properties
				item.put( "DISPLAY_FORMAT", formatTable.getModel().getValueAt(i, 3).toString() );
				// Format column 4 is the submission display order and column 5 the view area name,
				// with a null area becoming empty.
				item.put( "SUBMISSION_DISPLAY_ORDER", formatTable.getModel().getValueAt(i, 4).toString() );

				Object objViewArea = formatTable.getModel().getValueAt(i, 5);
				String viewAreaName = (objViewArea==null ? "" : objViewArea.toString());
				item.put( "DISPLAY_REGION_NAME", viewAreaName );
                // NEW_COLUMN_ADDED is reset to "N" on every submit and becomes "Y" only for a row
                // appended past the loaded columns of an infolet that is not new.
                item.put( "NEW_COLUMN_ADDED", "N" );

				// add current item back to overall values
				if ( i < dataL.size() ) {
					dataL.set(i, item);
				} else {
			    	// a row beyond the loaded columns is a new column of an existing infolet
                    if (!isNewInfolet) item.put( "NEW_COLUMN_ADDED", "Y" );
		    		// Appending follows the count of named rows, not i: with three loaded columns,
		    		// an empty row 3 and a named row 4, row 4 lands at list position 3.
		    		dataL.add(item);
               	}

			}

			// finalize data and add back
		  	data.put( C_DYNAMIC_DATA, dataL );
		  	setCursorArrow();

		 } catch (Exception x) {
		      // Any exception, including a missing cell value, is logged and ends the submit
		      // without firing.
		      Logger.error( CLASS_ID, "exception: " + x, x);
		      setCursorArrow();
		      return;
		 } finally {
			returnConnection( conn );
	    }

		// Reached only when the try completed, since the validation failures and the catch return
		// first; by now finally has already returned the connection.
		firePropertyChangeDataValid(true);
    }

	/**
	 * Removes the selected report rows: non-empty rows are collected with their table indices,
	 * selected ones are dropped, the table gets a new model of the rest, and REPORT_PARAMETERS
	 * entries for the dropped report ids are removed from data. Empty rows are not carried into
	 * the new model, selected or not.
	 */
	void processDeleteReports() {
   		// check if nothing is selected
   		int srcRow[] = reportTable.getSelectedRows();
   		if ( srcRow.length == 0 ) {
			JOptionPane.showMessageDialog( w, getErrorMessage("no_report_selected"), "Error", JOptionPane.ERROR_MESSAGE );
			return;
   		}

   		// move data to global arraylist
   		ArrayList globalL = new ArrayList();
   		ArrayList rowNums = new ArrayList();
   		for ( int i = 0; i < reportTable.getModel().getRowCount(); i++ ) {
			Object obj = reportTable.getModel().getValueAt( i, 0 );
   			if ( (obj == null) || (obj.equals("")) ) continue;

   			String reportName= obj.toString();
			HashMap item = new HashMap();
			item.put( C_REPORT_LIST, reportName );
			String layoutMode = reportTable.getModel().getValueAt( i, 1 ).toString();
			// default is link
			int layoutModeInt= 1;
			if (layoutMode.equals("Link")) {
				layoutModeInt= 1;
			} else if (layoutMode.equals("Inline")) {
	    		layoutModeInt= 2;
			}
			item.put( "LAYOUT_MODE", layoutModeInt+"" );
			globalL.add( item );
			// rowNums keeps each collected item's table row so selected indices still match after
			// empty rows are skipped.
			rowNums.add( new Integer( i ) );
		}

		// re-insert data to report table, exclude the selected row(s)
		ArrayList cache = new ArrayList();
		if ( srcRow.length > 0 ) {
			Connection conn= null;
			try {

				conn = getDefaultConnection( CLASS_ID, false );
				// If the database is down the method returns before the table is rebuilt, leaving
				// every report in place.
				if (isDBDown()) return;

				// save report ids that needed to be deleted, preparing to delete params as well
    			Vector toBeDeletedReportIds= new Vector();
				for ( int i= 0; i < globalL.size(); i++ ) {
					HashMap item= (HashMap) globalL.get( i );
					String reportName = item.get( C_REPORT_LIST ).toString();
	                boolean needToDelete= false;
					for ( int j= 0; j < srcRow.length; j++ ) {
						if ( ((Integer) rowNums.get( i )).intValue() == srcRow[j] ) {
							needToDelete = true;
							// Deleted report ids are kept as strings so they compare directly with
							// the REPORT_ID text of each parameter.
							toBeDeletedReportIds.addElement (SQLMisc.getReportId(conn, reportName.toString(), getEnterpriseId(), getUserId()) + "");
				    	    break;
						}
		            }
	                if ( !needToDelete ) cache.add( item );
				}
				// populate report table with the new values.
				InfoletPanelReport model = new InfoletPanelReport( cache );
				reportTable.setModel( model );
				// should clear parameters too
		        ArrayList oldValues= (ArrayList) data.get("REPORT_PARAMETERS");
		        // A parameter survives only if its REPORT_ID matches no deleted report; the
		        // filtered list replaces the old one in data.
		        if (oldValues != null) {
		       		ArrayList newValues= new ArrayList();
					for (int k= 0; k < oldValues.size(); k++) {
						HashMap oneParam= (HashMap) oldValues.get(k);
		        		String reportId= oneParam.get(S_C_REPORT_ID).toString();
			        	boolean foundDeletedReport= false;
			        	for (int l= 0; l < toBeDeletedReportIds.size(); l++) {
							if (toBeDeletedReportIds.elementAt (l).toString().equals(reportId)) {
								foundDeletedReport= true;
							}
					    }
					    if (!foundDeletedReport) newValues.add (oneParam);
		        	}
		        	data.put("REPORT_PARAMETERS", newValues);
		        }

			} catch ( Exception x ) {
			    Logger.error( CLASS_ID, "exception: " + x, x );
			} finally {
		 		returnConnection( conn );
		 	}

		}

	}

    /**
     * Runs for each press delivered to this listener: while InfoletUtil.hasSkippedRows reports
     * gaps in attrTable, an error is shown and nothing else happens.
     */
    public void mousePressed(MouseEvent e) {
		if (InfoletUtil.hasSkippedRows(attrTable, true)) {
      		JOptionPane.showMessageDialog (w, getErrorMessage ("column_name_sequential"), "Error",  JOptionPane.ERROR_MESSAGE );
			return;
	    }

		// column 4 "Watermark" in document tab, edit click is detected on mouse pressed.
	   	if( documentTabSelected && (e.getSource() != tabbedPane)) {
			Point p = e.getPoint();
			int row = documentTable.rowAtPoint(p);
			int clicked = documentTable.getColumnModel().getColumnIndexAtX(e.getX());

			// Only one row may carry a watermark: pressing column 4 on a row whose cell is not
			// empty resets every other row to "N" when its column type code is 1, or to empty
			// otherwise.
			if  (clicked == 4)  {
				String watermark= documentTable.getValueAt(row, clicked).toString();
				// return if not a watermark row, so user will only need to click once.
	 			if (watermark.length() == 0) return;

				// clear other rows when Watermark selected on this new row
				for (int i=0;i<documentTable.getRowCount();i++) {
					if ( i == row ) {
						continue;
					} else {
						String colType = attrTable.getModel().getValueAt (i, 3).toString();
						if ( InfoletUtil.getIntKeyFromMap(metricColumnTypes, colType) == 1 )
						  documentTable.setValueAt("N", i, 4);
						else documentTable.setValueAt("", i, 4);
	   	               }
   	           }
			}
		}
  	}

    /**
     * Ends the document table's cell edit when the release is over column 4, so the watermark
     * value reaches the model and tableChanged.
     */
    public void mouseReleased(MouseEvent e) {
		if ( documentTabSelected ) {
			// column 4 "Watermark" in document tab
			Point p = e.getPoint();
			documentTable.rowAtPoint( p );
			int clicked = documentTable.getColumnModel().getColumnIndexAtX(e.getX());

			if  (clicked == 4) {
				if (documentTable.getCellEditor() == null) return;
				documentTable.getCellEditor().stopCellEditing();
		    }
  		}
	}

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

	/**
	 * Handles clicks on the tabbed pane and on tables. The infoletName passed on comes from
	 * selectionPosition, filled at load and when the name field loses focus, not from the field's
	 * live text.
	 */
	public void mouseClicked( MouseEvent e ) {
		String infoletName= "";

		if (selectionPosition.get("infoletname")!=null) {
			infoletName= selectionPosition.get("infoletname").toString();
		}

		if( e.getSource() == tabbedPane ) {
			// Clicking a tab moves focus to a label, away from any table cell.
			lblAssignmentText.requestFocus();
		}

		// A double click on reportTable opens report parameters and skips all the table logic
		// below.
		if ( (e.getSource()==reportTable) && (e.getClickCount()==2) ) {
		    setCursorWait();
			processDoubleClickReport( e, infoletName);
			setCursorArrow();
			return;
		}

		Point p = e.getPoint();
		if (e.getSource() instanceof JTable) {
			JTable source= (JTable) e.getSource();
			int row = source.rowAtPoint(p);
			lastSelectedRowNum= row;
			int column = source.getColumnModel().getColumnIndexAtX(e.getX());

			// The wait cursor set here is reset on each exit path below before returning.
			setCursorWait();
			// double click opens the parameter selection of the input source
        	if ( e.getClickCount() == 2 ) {
			    // Any double click on a column table goes to processDoubleClickInput, which acts
			    // only on the input infolet cells and ignores the rest.
			    processDoubleClickInput( e, infoletName, row, column );
				setCursorArrow();
				return;
        	}

    		if (source == attrTable) {
	        	// Column 6 is upper case, allowed only when the data type label is "Varchar2", and
	        	// a ticked box on another type is unticked with an error; column 8 is required,
	        	// which only warns when the row already has view or edit groups.
	        	if (column == 6) {
		        	String checkFlag= attrTable.getValueAt (row, column).toString();
		        	String dataType = attrTable.getValueAt (row, 3).toString();
		        	if (Boolean.valueOf(checkFlag).booleanValue() && (!dataType.equals ("Varchar2"))) {
        		        JOptionPane.showMessageDialog( w, getErrorMessage("upper_case_varchar_only"), "Error", JOptionPane.ERROR_MESSAGE );
        		        attrTable.setValueAt (new Boolean (false), row, column);	// reset this check box
						setCursorArrow();
		        	    return;
		        	}
	        	} else if (column == 8) {
		        	String checkFlag= attrTable.getValueAt (row, column).toString();
		        	String viewGroups = securityTable.getValueAt (row, 2).toString();
		        	String editGroups = securityTable.getValueAt (row, 3).toString();
		        	if (Boolean.valueOf(checkFlag).booleanValue() && ((viewGroups.length() > 0) || (editGroups.length() > 0)  )) {
        		        String message= getErrorMessage("warning_user_group");
        		        String colName = attrTable.getValueAt (row, 2).toString();
        		        JOptionPane.showMessageDialog( w, MessageFormat.format(message, colName), "Warning", JOptionPane.ERROR_MESSAGE );
		        	}
	        	}
			} else if ((source != inputTable) && (source != defaultInputTable)) {
	    		// Security clicks on column 2 or 3 remember which group column was chosen, and
	    		// column 4 opens the popup for it: column 3 then column 4 opens it in "edit" mode
	    		// with column 3 visible and column 2 hidden, while with no choice made view mode
	    		// is the default.
	    		if (source == securityTable) {
	    			// select security user group
			    	if (column == 2) {
		        		viewUserGroupSelected= true;
		        		hiddenUserGroupSelected= false;
		        	} else if (column == 3) {
			        	viewUserGroupSelected= false;
			        	hiddenUserGroupSelected= true;
			    	} else if (column == 4) {
			        	String mode= "edit";
			        	int visibleColNum= 0;
			        	int hidColNum= 0;
			        	// A required column that already has restricted groups gets a warning
			        	// before the popup opens.
			        	if (Boolean.valueOf(attrTable.getValueAt (row, 8).toString()).booleanValue()) {
	        		        String message= getErrorMessage("no_required");
	        		        String colName = attrTable.getValueAt (row, 2).toString();
	        		        JOptionPane.showMessageDialog( w, MessageFormat.format(message, colName), "Warning", JOptionPane.ERROR_MESSAGE );
			        	}

			        	if (viewUserGroupSelected) {
		    	        	mode = "view";
		        	    	visibleColNum= 2;
			            	hidColNum= 3;
			        	} else if (hiddenUserGroupSelected) {
			            	mode = "edit";
		    	        	visibleColNum= 3;
		        	    	hidColNum= 2;
			        	}
					    new ViewEditUserGroupsPopup(f, 500, 300, securityTable, row, visibleColNum, hidColNum, userGroupList, mode).startForm();
						setCursorArrow();
	                	return;
			    	}
				} else if ( (source == documentTable) && (column == 8) ) {
              		// Column 8 is the manifestation button; an empty cell means syncSubTables
              		// showed no button for that row, so the click does nothing.
              		if (documentTable.getValueAt(row, 8).toString().length() == 0) {
						setCursorArrow();
		            	return;
		            }

		            String fieldType= attrTable.getValueAt (row, 5).toString();

		            // manifestation needs a document field
		            if (InfoletUtil.getIntKeyFromMap (fieldTypes, fieldType) != 4) {
                        setCursorArrow();
                        JOptionPane.showMessageDialog( w, getErrorMessage("manifes_require_document"), "Error", JOptionPane.ERROR_MESSAGE );
                        return;
                    }
                    // only one manifestation can be selected for the whole table
    	        	if (InfoletUtil.hasOtherManifesSelected(documentTable, row)) {
                        setCursorArrow();
                    	JOptionPane.showMessageDialog( w, getErrorMessage("manifes_already_selected"), "Error", JOptionPane.ERROR_MESSAGE );
                        return;
					}

		    		int actionColNum= 7;
					int height= 500;
					int width= 300;

                    // RuleWizard1 is given column 7 of the clicked row, the cell processSubmit
                    // later reads as the manifestation infolet name.
                    new RuleWizard1( f, documentTable, row, actionColNum, true, "", false );

	    		    setCursorArrow();
            		return;
				}
			} else {
	    		// displayColsSelected survives between clicks: clicking input column 6 sets it and
	    		// columns 3, 4 or 5 clear it, so a later click on column 7 opens the display
	    		// column picker only if column 6 was the last of these clicked.
	    		if ((source == inputTable) && (column == 6)) {
		    		displayColsSelected= true;
		    	} else if ((source == inputTable) && ((column == 4) || (column == 5) || (column == 3))) {
		    		displayColsSelected= false;
		    	}

		    	if (((source == inputTable) && (column == 7)) || ((source == defaultInputTable) && (column == 5))) {
		    		int curColumn= column;
		    		int previousColumn= column;
		    		boolean isInputTable= false;
		    		String inputType= "normal_input";
		    		String baseType= "";

		    		// DisplayColumns gets the id of the infolet named before the dot in input
		    		// column 4; without a dot a warning naming the column appears instead.
		    		if (source == inputTable && displayColsSelected ) {
	       		    	String metricName= inputTable.getModel().getValueAt(row, 4).toString();
		      			if (metricName.indexOf(".") > 0) {
       	    			 	String infoletName1= metricName.substring(0, metricName.indexOf("."));
          					int metricId= SQLMisc.getMetricIdFromMemory(metricNameList, infoletName1);
       		    			new DisplayColumns(f, metricId+"", row, inputTable).startForm();
   	        	        } else {
   	        	        	String message= getErrorMessage("no_display_input_source");
   	        	        	String colName= attrTable.getValueAt(row, 2).toString();
   	        	        	JOptionPane.showMessageDialog( w, MessageFormat.format(message, colName), "Warning", JOptionPane.ERROR_MESSAGE );
   	        	        }
   					} else {
           	   			// Column arithmetic: input column 7 gives curColumn 6 and previousColumn
           	   			// 3, default input column 5 gives curColumn 5 and previousColumn 3, so
           	   			// both user popups receive column 3.
           	   			if (source == inputTable) {
           	    			curColumn= column - 1;
           	    			isInputTable= true;
           	    			baseType= inputTable.getValueAt(row, 2).toString();
           	    			previousColumn= curColumn - 3;
           	    			inputType= "normal_input";
       	    			} else if (source == defaultInputTable) {
           	       			curColumn= column;
           	       			isInputTable= false;
           	       			baseType= defaultInputTable.getValueAt(row, 2).toString();
            	  			previousColumn= curColumn - 2;
            	  			inputType= "default_input";
       	    			}

		       	     	// The base type in column 2 picks the dialog: the two infolet types open
		       	     	// InfoletListSelection with "pushinfolet" or "nonpushinfolet", and the two
		       	     	// user types open UserInfoProfilePopup only when their list is non-empty,
		       	     	// otherwise an error.
		       	     	if (baseType.equals ("Process Flow Infolet") ) {
				 	        new InfoletListSelection(f, data, attrTable, inputTable, defaultInputTable, securityTable, row, curColumn, isInputTable, infoletName, "pushinfolet", inputType).startForm();
	                    } else if (baseType.equals ("Non-Process Flow Infolet")) {
				            new InfoletListSelection(f, data, attrTable, inputTable, defaultInputTable, securityTable, row, curColumn, isInputTable, infoletName, "nonpushinfolet", inputType).startForm();
					    } else if (baseType.equals ("User Profile")) {
		    		    	if (userProfiles.size() > 0) {
		       	     	        new UserInfoProfilePopup(f, 500, 300, userProfiles, source, row, previousColumn , "User Profile").startForm();
		       	     	        setCursorArrow();
		       	     	        return;
		    		        }
	                	    setCursorArrow();
	        		        JOptionPane.showMessageDialog( w, getErrorMessage("no_user_profile"), "Error", JOptionPane.ERROR_MESSAGE );
	    		            return;
	       	        	} else if ( baseType.equals ("User Information")) {
		       	        	if (userInformationsV.size()>0) {
		       	         		new UserInfoProfilePopup(f, 500,300,userInformationsV, source, row, previousColumn, "User Information").startForm();
		       	         		setCursorArrow();
		       	         		return;
		           	   	   	}
	                        setCursorArrow();
	        		        JOptionPane.showMessageDialog( w, getErrorMessage("no_user_information"), "Error", JOptionPane.ERROR_MESSAGE );
	    		            return;
                    	}
			      	}
	    		} else if (((source == inputTable) && (column == 8)) || ((source == defaultInputTable) && (column == 6))) {
	    			// select filters for the column of the input source infolet
	    			String inputType= "normal_input";
	    			// Input column 8 and default input column 6 open filters for the source
	    			// infolet named before the dot in input column 5 or default column 4; only the
	    			// two infolet base types qualify.
	    			String baseType= "";
		    	    if (source == inputTable) {
		    	    	baseType= inputTable.getValueAt(row, 2).toString();
		    	    	inputType= "normal_input";
		        	} else if (source == defaultInputTable) {
		    	    	baseType= defaultInputTable.getValueAt(row, 2).toString();
		    	    	inputType= "default_input";
		        	}

   			    	if (baseType.equals ("Process Flow Infolet") || baseType.equals ("Non-Process Flow Infolet")) {
   			    		String metricN= "";
   			    		if (inputType.equals("normal_input")) {
   			    			String storeColumn= inputTable.getValueAt(row, 5).toString();
   			    			if (storeColumn.indexOf(".") > 0) {
   			    				metricN= storeColumn.substring(0, storeColumn.indexOf("."));
   			    			}
   			    		} else if (inputType.equals("default_input")) {
   			    			String storeColumn= defaultInputTable.getValueAt(row, 4).toString();
   			    			if (storeColumn.indexOf(".") > 0) {
   			    				metricN= storeColumn.substring(0, storeColumn.indexOf("."));
   			    			}
   			    		}

            			Logger.debug( CLASS_ID, "mName: " + metricN, null);

		    	        // No infolet name means no query. Otherwise the full and the selectable
		    	        // filter lists are both fetched, and FilterListSelection opens only when
		    	        // at least one filter is selectable; each other case gets its own error.
		    	        if (metricN.length() > 0) {
		    	        	Connection conn= null;
		    	        	try {
		    	        		conn = getDefaultConnection( CLASS_ID, false );
		    	        		if (isDBDown()) return;

							 	int metricId1= SQLMisc.getMetricId( conn, metricN, getEnterpriseId(), getUserId());
       		       		    	ArrayList allFilters= InfoletDB.getFilterList(conn, metricId1, "", false);
       		       		    	ArrayList selectableFilters= InfoletDB.getFilterList(conn, metricId1, "", true);
	                    	    if (allFilters.size() == 0) {
                        	   		setCursorArrow();
                    		        JOptionPane.showMessageDialog(w , getErrorMessage ("no_filter"),	"Error", JOptionPane.ERROR_MESSAGE);
                      	   		    return;
		                    	}
	       	                	if ((allFilters.size() >0) && (selectableFilters.size() == 0)) {
	               		  	   	    setCursorArrow();
	           	               		JOptionPane.showMessageDialog(w, getErrorMessage ("only_mandatory_filter"), "Error",  JOptionPane.ERROR_MESSAGE);
	                		  		return;
		                	    }

		                	 	new FilterListSelection(f, data, row, metricId1+"", inputType, allFilters, selectableFilters, attrTable, inputTable, defaultInputTable, securityTable, infoletName).startForm();
		    	        	} catch ( Exception x ) {
		    	        		Logger.error( CLASS_ID, "exception: " + x, x );
		    	        	} finally {
		    	        		returnConnection( conn );
		    	        	}
	            		}
				    }
		     	}
			}

			setCursorArrow();
		}
    }

    /**
     * setup tool tip text for attrTable, inputTable, defaultInputTable, formatTable when mouse moved
     * into a cell
     */
    public void mouseMoved ( MouseEvent e ) {
        // Over inputTable column 4 holding "Orders.Status" the tooltip shows that text; over a
        // combo column such as attrTable column 3 only the manager is enabled and the table
        // tooltip stays null.
        Point p = e.getPoint();
		if (e.getSource() instanceof JTable) {
			JTable source= (JTable) e.getSource();
			int row = source.rowAtPoint(p);
			int column = source.getColumnModel().getColumnIndexAtX(e.getX());
			// The table's own tooltip is cleared on every move and set again only over the listed
			// columns; the shared manager, which every window uses, is not turned off.
			source.setToolTipText(null);

			boolean dataTypeNeedFullText= source == attrTable && column == 3 ? true : false;
			boolean fieldTypeNeedFullText= source == attrTable && column == 5 ? true : false;
			boolean inputTypeNeedFullText= source == inputTable && column == 2 ? true : false;
			boolean inputNeedFullText= source == inputTable && column == 4 ? true : false;
			boolean storedColNeedFullText= source == inputTable && column == 5 ? true : false;
			boolean displayColNeedFullText= source == inputTable && column == 6 ? true : false;
			boolean defaultInputTypeNeedFullText= source == defaultInputTable && column == 2 ? true : false;
			boolean defaultInputNeedFullText= source == defaultInputTable && column == 4 ? true : false;
			boolean formatNeedFullText= source == formatTable && column == 3 ? true : false;
			if ( (inputNeedFullText || storedColNeedFullText || displayColNeedFullText || defaultInputNeedFullText) &&
				!source.getValueAt(row, column).toString().equals("")) {
				toolmger.setEnabled(true);
				source.setToolTipText(source.getValueAt(row, column).toString());
			}
			if ( dataTypeNeedFullText || fieldTypeNeedFullText || inputTypeNeedFullText || defaultInputTypeNeedFullText || formatNeedFullText ) {
				toolmger.setEnabled(true);
			}
		}
    }

	/**
	 * Handles a double click on input column 4 or 5, or default input column 4, holding
	 * "infolet.column" text: the infolet before the dot is looked up in the database, and
	 * CommonParameters opens when ColumnListSelection.isMetricHasParam reports parameters,
	 * otherwise an error is shown.
	 */
	void processDoubleClickInput( MouseEvent e, String infoletName, int rowNum, int column ) {
	    boolean isInputColumn= (e.getSource()==inputTable) && (column == 4 || column == 5);
	    boolean isDefaultInputColumn= (e.getSource()==defaultInputTable) && (column == 4);
        String storeColumn= "";

        if ( isInputColumn || isDefaultInputColumn ) {
        	String inputType= "normal_input";
        	if (isInputColumn) {
        		inputType= "normal_input";
        		storeColumn= inputTable.getValueAt(rowNum, column).toString();
        	} else if (isDefaultInputColumn) {
        		inputType= "default_input";
        		storeColumn= defaultInputTable.getValueAt(rowNum, column).toString();
        	}

        	if (storeColumn.indexOf(".") > 0) {
		 		Connection conn= null;
		 		try {
			        conn = getDefaultConnection( CLASS_ID, false );
					if (isDBDown()) return;

					int metricId = SQLMisc.getMetricId( conn, storeColumn.substring(0, storeColumn.indexOf(".")), getEnterpriseId(), getUserId());

			        if (ColumnListSelection.isMetricHasParam(conn, metricId)) {
      	    			new CommonParameters(f, data, metricId+"", "", "metric", attrTable, inputTable, defaultInputTable, securityTable, infoletName, rowNum, true, inputType, false ).startForm();
			        } else {
			            JOptionPane.showMessageDialog( w, getErrorMessage("metric_no_parameter"), "Error", JOptionPane.ERROR_MESSAGE );
			        }
				} catch (Exception x) {
					Logger.error( CLASS_ID, "exception: " + x, x );
				} finally {
					returnConnection( conn );
				}
        	}
        }
    }

	/**
	 * Opens parameters for the selected report row, using the infolet id looked up from the
	 * remembered name; a report without parameters gets an error instead.
	 */
	void processDoubleClickReport( MouseEvent e, String infoletName ) {
        Connection conn = null;

		try {
			conn = getDefaultConnection( CLASS_ID, false );
			if (isDBDown()) return;
			int metricId = SQLMisc.getMetricId( conn, infoletName, getEnterpriseId(), getUserId());
			int rowNum= reportTable.getSelectedRow();
			int reportId = SQLMisc.getReportId( conn, reportTable.getModel().getValueAt( rowNum, 0 ).toString(), getEnterpriseId(), getUserId());

			if ( ReportListSelection.isReportHasParam(conn, reportId+"") ) {
				new CommonParameters(f, data, metricId+"", reportId+"", "report", attrTable, inputTable, defaultInputTable, securityTable, infoletName, true, reportTable, false ).startForm();
			} else {
				JOptionPane.showMessageDialog( f, getErrorMessage("parameter_not_needed_report"), "Error", JOptionPane.ERROR_MESSAGE );
			}
		} catch ( Exception x ) {
		    Logger.error( CLASS_ID, "exception: " + x, x );
		} finally {
			returnConnection( conn );
		}
	}

   /**
    * Updates the tab flags and synchronizes the tables when another tab is selected.
    */
   public void stateChanged(ChangeEvent e) {

       // Order matters: editing stops, the tab flags are reset, syncSubTables runs, and only then
       // is previousClickedIndex updated, because syncSubTables uses the old index to find the
       // scroll position to copy.
       JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
       int index = sourceTabbedPane.getSelectedIndex();

	   // stop cell editing
	  InfoletUtil.stopCellEdit( attrTable, inputTable, defaultInputTable, securityTable, documentTable, formatTable);

       // copy data from current table to next table
	   if (index == 0) {
	   	   // Exactly one flag is true per branch; the security and document flags are set false in
	   	   // all four branches.
	   	   attrTabSelected= true;
           inputTabSelected= false;
           defaultInputTabSelected= false;
           securityTabSelected= false;
	       documentTabSelected= false;
	       formatTabSelected= false;
	       syncSubTables( attrTable );

       } else if (index == 1) {
	   	   attrTabSelected= false;
           inputTabSelected= true;
           defaultInputTabSelected= false;
           securityTabSelected= false;
           documentTabSelected= false;
           formatTabSelected= false;
           syncSubTables( inputTable );

       } else if (index == 2) {
	   	   attrTabSelected= false;
           inputTabSelected= false;
           defaultInputTabSelected= true;
           securityTabSelected= false;
           documentTabSelected= false;
           formatTabSelected= false;
           syncSubTables( defaultInputTable );

       } else if (index==3) {
	   	   attrTabSelected= false;
           inputTabSelected= false;
           defaultInputTabSelected= false;
           securityTabSelected= false;
           documentTabSelected= false;
           formatTabSelected= true;
           syncSubTables (formatTable);
       }

        previousClickedIndex= index;
	}

    /*
     * combine information for a specific column on all tables
     */
    void syncSubTables( JTable tbl ) {
		// For any table other than attrTable, each attribute row's column 0 and name are copied
		// into columns 0 and 1 of the other five tables, and the type labels into the document and
		// format tables; rows without a name get their sequence and an empty name.
		if (tbl != attrTable) {
			for (int i=0; i<attrTable.getModel().getRowCount(); i++) {
				Object rowName= attrTable.getModel().getValueAt( i, 2 );
				Object colNum= attrTable.getModel().getValueAt( i, 0 );

				String columnTypeKey= attrTable.getModel().getValueAt( i, 3 ).toString();
		       	int columnKey= InfoletUtil.getIntKeyFromMap(metricColumnTypes, columnTypeKey);
				String fieldTypeKey= attrTable.getModel().getValueAt( i, 5 ).toString();
		       	int iFieldTypeKey= InfoletUtil.getIntKeyFromMap(fieldTypes, fieldTypeKey);
				String imageFullPath;

				if ( (rowName!=null) && (!rowName.equals("")) )  {
					// copy the column name from attr table to rest tables
					inputTable.setValueAt( colNum, i, 0 );
					inputTable.setValueAt( rowName, i, 1 );
					defaultInputTable.setValueAt( colNum, i, 0 );
					defaultInputTable.setValueAt( rowName, i, 1 );
					securityTable.setValueAt( colNum, i, 0 );
					securityTable.setValueAt( rowName, i, 1 );
					documentTable.setValueAt( colNum,i, 0 );
					documentTable.setValueAt( rowName,i, 1 );
					documentTable.setValueAt (columnTypeKey, i, 2);
					documentTable.setValueAt (fieldTypeKey, i, 3);
					formatTable.setValueAt (colNum,i, 0);
					formatTable.setValueAt (rowName, i, 1);

					formatTable.setValueAt (columnTypeKey, i, 2);

					// Document-only settings are refreshed only while documentTabSelected is true.
					if ( documentTabSelected ) {

                		// watermark applies only to varchar2 columns
	            		String curVal= documentTable.getValueAt(i, 4).toString();
    	              	// Column type code 1 keeps the watermark, with empty becoming "N"; any
    	              	// other type clears it, matching the check in tableChanged.
    	              	if (columnKey == 1) {
                            if (curVal.length() == 0) curVal= "N";
                        } else {
                        	curVal= "";
                        }
                        documentTable.setValueAt(curVal, i, 4);

                        // manifestation can be selected for document fields
		            	if (iFieldTypeKey == 4) {
                            // Field type code 4 shows the button image in column 8, which
                            // mouseClicked requires before opening the manifestation wizard; other
                            // types get an empty cell.
                            imageFullPath= getImagePath() + "button_more.gif";
                            documentTable.setValueAt(imageFullPath, i, 8);
                        } else {
        	                documentTable.setValueAt("", i, 8);
                        }
			        }
				} else {
					inputTable.setValueAt( colNum, i, 0);
					inputTable.setValueAt( "", i, 1);
					defaultInputTable.setValueAt( colNum, i, 0);
					defaultInputTable.setValueAt( "", i, 1);
					securityTable.setValueAt( colNum, i, 0);
					securityTable.setValueAt( "", i, 1);
					documentTable.setValueAt( colNum, i, 0);
					documentTable.setValueAt( "", i, 1);
					formatTable.setValueAt( colNum, i, 0);
					formatTable.setValueAt( "", i, 1);
				}

			}
		}

	    // restore the scroll and selection position of the previous table in this table
	    int prevScrollBarPosition= 0;
	    int prevCellPosition= 0;

   		// The previous tab's scroll value and selected row are read by its index and applied to
   		// tbl, so tabs show the same part of the column list: leaving Attributes scrolled to 240
   		// with row 9 selected opens Input at 240 with row 9 selected.
   		if (previousClickedIndex == 0) {
   			prevScrollBarPosition= scrollPane1.getVerticalScrollBar().getValue();
			prevCellPosition= attrTable.getSelectedRow();
        } else if (previousClickedIndex == 1) {
   			prevScrollBarPosition= scrollPane2.getVerticalScrollBar().getValue();
			prevCellPosition= inputTable.getSelectedRow();
        } else if (previousClickedIndex == 2) {
   			prevScrollBarPosition= scrollPane3.getVerticalScrollBar().getValue();
			prevCellPosition= defaultInputTable.getSelectedRow();
        } else if (previousClickedIndex == 3) {
   			prevScrollBarPosition= scrollPane4.getVerticalScrollBar().getValue();
			prevCellPosition= formatTable.getSelectedRow();
        }

		// This scroll bar is attached to nothing, so for a table with no scroll pane mapping
		// below, setValue has no visible effect.
		JScrollBar scrollBar= new JScrollBar();
        // scroll and highlight selected position
	    if (tbl == attrTable) {
			scrollBar= scrollPane1.getVerticalScrollBar();
		} else if (tbl == inputTable) {
			scrollBar= scrollPane2.getVerticalScrollBar();
		} else if (tbl == defaultInputTable) {
			scrollBar= scrollPane3.getVerticalScrollBar();
		} else if (tbl == formatTable) {
			scrollBar= scrollPane4.getVerticalScrollBar();
		}

       	scrollBar.setValue(prevScrollBarPosition);
	    tbl.getSelectionModel().setSelectionInterval(prevCellPosition, prevCellPosition);
    }

	/**
	 * Reacts to edits in any of the six column table models. attrTable column 0 of the edited row
	 * identifies the column whose filters and parameters may be cleared, and the infolet id falls
	 * back to "REPLACE" when METRIC_ID is absent.
	 */
	public void tableChanged( TableModelEvent e ) {

		// when building above inputtable and attrTable values, avoid updating again based on those values
		if (isDataChangedFlag) return;

		int column = e.getColumn();
		int lastRow = e.getLastRow();

		String infoletId;
		isDataChangedFlag= true;
		infoletId= "REPLACE";
		String columnSeqInputToDependScr = attrTable.getValueAt( lastRow, 0 ).toString();

		if (data.get(C_METRIC_ID) != null) {
			infoletId= data.get( C_METRIC_ID ).toString();
	    }
	    String value = "";
	    /*** clear input source when input type is edited on inputTable and defaultInputTable **/
	    if (inputTabSelected && (column == 2)) {
	    	// Changing the input type clears the value and both source cells plus the row's normal
	    	// input filters, but only when it differs from the type remembered for that row: row 2
	    	// moving from "User Profile" to "Process Flow Infolet" clears, reselecting the same
	    	// type does not.
	    	value = "";
			if (inputTypeHash.get("input"+lastRow) != null)
			    value = inputTypeHash.get("input"+lastRow).toString();
	    	String type = inputTable.getValueAt(lastRow, 2).toString();
			if (!value.equals(type)) {
		    	inputTable.setValueAt("", lastRow, 3);
		    	inputTable.setValueAt("", lastRow, 4);
		    	inputTable.setValueAt("", lastRow, 5);
		    	clearFilterList( "NORMAL_INPUT_FILTER_LIST", infoletId, columnSeqInputToDependScr, "normal_input" );
			}
		    inputTypeHash.put("input"+lastRow, type);
		} else if (defaultInputTabSelected && (column == 2)) {
	    	// Same for the default input tab, which has a single source cell, column 4.
	    	value = "";
			if (inputTypeHash.get("defaultinput"+lastRow) != null)
			    value = inputTypeHash.get("defaultinput"+lastRow).toString();
	    	String type = defaultInputTable.getValueAt(lastRow, 2).toString();
			if (!value.equals(type)) {
		    	defaultInputTable.setValueAt("", lastRow, 3);
		    	defaultInputTable.setValueAt("", lastRow, 4);
		    	clearFilterList( "DEFAULT_INPUT_FILTER_LIST", infoletId, columnSeqInputToDependScr, "default_input" );
			}
		    inputTypeHash.put("defaultinput"+lastRow, type);
		}

	    /*** clear filter list when input changed(column value changed) event occurs on input and defaultInput tables **/
	    if (inputTabSelected && ((column == 4) || (column == 5))) {
	    	// Any change of a source cell drops the filters chosen for the previous source.
	    	clearFilterList("NORMAL_INPUT_FILTER_LIST",  infoletId, columnSeqInputToDependScr, "normal_input");
	    } else if (defaultInputTabSelected && (column == 4)) {
	    	clearFilterList("DEFAULT_INPUT_FILTER_LIST", infoletId, columnSeqInputToDependScr, "default_input");
	    }

		// Either type change rebuilds the document editors. A data type other than code 1 clears
		// the watermark; a field type of code 5 sets a "," delimiter when none exists, other field
		// types clear it, and any field type other than code 4 clears the manifestation.
		if (attrTabSelected) {
	    	if ((column == 3) || (column == 5)) {

	    		// If the data type is updated, need to refresh the document tab to match data type
   		    	InfoletUtil.setUpDocumentEditor( attrTable, documentTable, metricColumnTypes, fieldTypes );
				String dataType= attrTable.getValueAt (lastRow, column).toString();

	    		if (column == 3) {
					if (InfoletUtil.getIntKeyFromMap(metricColumnTypes, dataType) != 1) {
						documentTable.setValueAt("", lastRow, 4 );
					}
	    		} else {
					int fieldType= InfoletUtil.getIntKeyFromMap(fieldTypes, dataType);
					if ( fieldType == 5 ) {
					    // multiple selection lov
					    detectMlovTypeChange( lastRow );
						String tmp= attrTable.getValueAt (lastRow, 14).toString();
						if ( (tmp == null) || (tmp.trim().length() == 0) ) {
							attrTable.setValueAt (",", lastRow, 14 );
				    	}

				    } else {
		                attrTable.setValueAt ("", lastRow, 14 );
					}
		        	if (fieldType != 4) documentTable.setValueAt("", lastRow, 7 );
	    		}

		    } else if (column == 14) {
                // Editing delimiter column 14 of a column saved as a lov of code 5 may warn
                // through detectDelimiterChange.
                detectDelimiterChange(lastRow);
            }
		// document table column 4 -- watermark, only allowed on varchar2 columns
		} else if (documentTabSelected && (column == 4)
				&& documentTable.getValueAt (lastRow, column).toString().equalsIgnoreCase("Y")) {
			// A watermark set to "Y" on a column whose type code is not 1 is rejected and reset to
			// "N"; any event raised by the reset is ignored while the guard is set.
			String dataType= attrTable.getValueAt (lastRow, 3).toString();
			if ( InfoletUtil.getIntKeyFromMap(metricColumnTypes, dataType) != 1) {
    		    JOptionPane.showMessageDialog( w, getErrorMessage("watermark_varchar_only"), "Error", JOptionPane.ERROR_MESSAGE );
    		    documentTable.setValueAt ("N", lastRow, column);	// reset this check box
			}
		}

		// Cleared at the end so the next user edit is handled.
		isDataChangedFlag= false;
	}

    /**
     * Warns when an existing column's field type is changed to multiple selection lov.
     *
     * @param rowNum
     */
    void detectMlovTypeChange( int rowNum ) {
	    // Warns only for a column that existed when the infolet was loaded and whose loaded field
	    // type code is not 5; with infoletId 42 the message names "SI_42_T". A missing loaded type
	    // makes parseInt fail, which is logged without a warning.
	    try {
			String columnSeq= attrTable.getValueAt (rowNum, 0).toString();
			if ( !isNewInfolet && (existingColumnSeqs.contains(columnSeq)) ) {
				String fieldTypeStr= (existingFieldTypes.get(columnSeq)!=null) ? existingFieldTypes.get(columnSeq).toString() : "";
				int type= Integer.parseInt(fieldTypeStr);
				// previous type is not multiple selection lov
				if (type != 5) {
		    		String message= getErrorMessage ("field_type_changed_to_mlov");
            		String column= attrTable.getValueAt (rowNum, 2).toString();
					String existingInfoletName= "SI_" + infoletId + "_T";
					JOptionPane.showMessageDialog(w, MessageFormat.format(message,
		    			column, existingInfoletName), "Warning", JOptionPane.WARNING_MESSAGE);
				}
	    	}
	    } catch (Exception e) {
	        Logger.error( CLASS_ID, "error: " + e, e);
	    }
    }

    /**
     * Warns when the delimiter of an existing multiple selection lov field is changed.
     *
     * @param rowNum
     */
    void detectDelimiterChange( int rowNum ) {
	    // Warns only when the column was loaded as code 5, is still code 5, and the loaded
	    // delimiter differs from the cell text; delimiters set while switching into or out of code
	    // 5 never reach the message.
	    try {
			String fieldType= attrTable.getValueAt (rowNum, 5).toString();
		    int fieldTypeInt= InfoletUtil.getIntKeyFromMap(fieldTypes, fieldType);
			String columnSeq= attrTable.getValueAt (rowNum, 0).toString();

			// Do nothing for a new field or a new infolet
			if ( !isNewInfolet && (existingColumnSeqs.contains(columnSeq)) ) {
				String fieldTypeStr= (existingFieldTypes.get(columnSeq)!=null) ? existingFieldTypes.get(columnSeq).toString() : "";
				int type= Integer.parseInt(fieldTypeStr);
				// previous is MLOV type
				if ((type == fieldTypeInt) && (fieldTypeInt == 5)) {
					String delimiter= (existingDelimiters.get(columnSeq)!=null) ? existingDelimiters.get(columnSeq).toString() : "";
					if ( !delimiter.equals(attrTable.getValueAt (rowNum, 14).toString()) ) {
							String message= getErrorMessage ("delimiter_changed");
                			String column= attrTable.getValueAt (rowNum, 2).toString();
					        String existingInfoletName= "SI_" + infoletId + "_T";
						JOptionPane.showMessageDialog(w, MessageFormat.format(message,
								column, existingInfoletName), "Warning", JOptionPane.WARNING_MESSAGE);
					}
				}
	    	}
	    } catch (Exception e) {
	        Logger.error( CLASS_ID, "error: " + e, e);
	    }
    }

    /**
     * clear filters of the given infolet column
     *
     * @param type	key of the filter list in data
     * @param currentInfoletId	new infoletId or existing infoletId
     * @param columnSeq
     * @param inputType
     */
    void clearFilterList(String type, String currentInfoletId, String columnSeq, String inputType) {
		// Removes every entry of the named list whose METRIC_ID and COLUMN_SEQ text equal the
		// given ones, clearing each removed filter's parameters. i-- revisits the same index: with
		// [A, B, C] where A and B match, A goes at 0, B shifts to 0 and goes next, C stays.
		if (data.get(type)!=null) {
			ArrayList tmpHash = (ArrayList) data.get(type);

	    	for (int i=0; i< tmpHash.size(); i++) {
  		    	HashMap hash = (HashMap) tmpHash.get(i);
      		    if (hash.get("METRIC_ID").toString().equals(currentInfoletId) && hash.get("COLUMN_SEQ").toString().equals(columnSeq)) {
		    	    String filterId = hash.get("FILTER_ID").toString();
					tmpHash.remove(i);
					i--;
			    	FilterListSelection.clearFilterParam(currentInfoletId, columnSeq, filterId, inputType, data);
				}
		    }
			data.put(type, tmpHash);
		}
    }

    // highlight the label of the focused check box
    public void focusGained(FocusEvent e) {
        if ( e.getSource() == cbConcurrentUpdateFlag ) {
            lblConcurrentUpdateFlag.setBorder( Constant.focusLineBorder );
        } else if ( e.getSource() == cbReAssignmentFlag ) {
            lblReAssignmentFlag.setBorder( Constant.focusLineBorder );
        } else if ( e.getSource() == cbElectronicSigRequired ) {
            lblElectronicSigRequired.setBorder( Constant.focusLineBorder );
        } else if ( e.getSource() == cbDataSetupFlag ) {
            lblDataSetupFlag.setBorder( Constant.focusLineBorder );
        }
    }

    /**
     * Losing focus on the name field records its text, which mouseClicked passes on to the
     * parameter and selection dialogs.
     */
    public void focusLost(FocusEvent e) {
		if ( e.getSource() == txtInfoletName ) {
			selectionPosition.put("infoletname", ((JTextField) e.getSource()).getText());
		} else if ( e.getSource() == this.cbConcurrentUpdateFlag ) {
            lblConcurrentUpdateFlag.setBorder( Constant.noFocusBorder );
        } else if ( e.getSource() == cbReAssignmentFlag ) {
            lblReAssignmentFlag.setBorder( Constant.noFocusBorder );
        } else if ( e.getSource() == cbElectronicSigRequired ) {
            lblElectronicSigRequired.setBorder( Constant.noFocusBorder );
        } else if ( e.getSource() == cbDataSetupFlag ) {
            lblDataSetupFlag.setBorder( Constant.noFocusBorder );
        }
    }

    /**
     * The caller reaches the buttons and the edited map through these getters.
     */
    public JButton getSubmitButton() {
		return( btnSubmit );
	}

	public JButton getCancelButton() {
		return( btnCancel );
	}

	public HashMap getProperties() {
		return( data );
	}

    /*
     * Initialize form user objects after retrieving db object properties.
     */
    public void loadProcessFlowObjectProperties() {

		// Fills the form in this order: name, flags, texts, reports, combo lists, table models,
		// listeners, editors. Every step shares one try, so an exception skips all later steps,
		// including the table models, and is only logged.
		if (data == null) return;

		Connection conn= null;
		try {
			conn = getDefaultConnection( CLASS_ID, true );
			if (isDBDown()) return;

			metricNameList= SQLMisc.getMetricNameList( conn, getEnterpriseId(), getUserId());
			userGroupList= ViewEditUserGroupsPopup.getUserGroupList(conn, getEnterpriseId() + "");

			if (data.get( C_INFOLET_NAME )!=null) {
				txtInfoletName.setText( data.get( C_INFOLET_NAME ).toString() );
				selectionPosition.put( "infoletname", data.get( C_INFOLET_NAME ).toString() );

				// A name that already resolves to an id in the database locks the field, so an
				// existing infolet cannot be renamed here.
				int infoletId1 = SQLMisc.getMetricId( conn, data.get( C_INFOLET_NAME ).toString(), getEnterpriseId(), getUserId());
				if (infoletId1 > 0) {
					txtInfoletName.setEditable (false);
					txtInfoletName.setBorder (new EtchedBorder (EtchedBorder.LOWERED));
				}
			}

			// Setting a box fires itemStateChanged, which rewrites the flag and may toggle its
			// partner: with reassignment "Y" and concurrent "N" stored, the reassignment box first
			// selects concurrent update, then the concurrent step clears both, leaving both flags
			// "N" in data.
			if (data.get(C_OFFLINE_FLAG) != null) {
				if (data.get(C_OFFLINE_FLAG).toString().equals("Y"))
					cbOffline.setSelected(true);
				else
					cbOffline.setSelected(false);
			}
			if (data.get(C_ALLOW_SAVE_OPTION) != null) {
				if (data.get(C_ALLOW_SAVE_OPTION).toString().equals("Y"))
					cbEnableSave.setSelected(true);
				else
					cbEnableSave.setSelected(false);
			}
			if (data.get( C_OFFLINE_TEMPLATE_NAME)!= null) {
				txtOfflineTemplateName.setText( data.get( C_OFFLINE_TEMPLATE_NAME ).toString() );
			}

	        // update check boxes
	   		if (data.get( C_USE_FOR_REASSIGNMENT_FLAG ) != null) {
    	 		if (data.get( C_USE_FOR_REASSIGNMENT_FLAG).toString().equals("Y"))
    	   			cbReAssignmentFlag.setSelected(true);
    	   		else
                    cbReAssignmentFlag.setSelected(false);
			}
			// A missing or empty concurrent update flag defaults to ticked, which writes "Y" into
			// data through the item listener.
			if (data.get( C_ALLOW_CONCURRENT_UPDATE_FLAG  ) != null && data.get( C_ALLOW_CONCURRENT_UPDATE_FLAG ).toString().length() > 0) {
    	 		if (data.get( C_ALLOW_CONCURRENT_UPDATE_FLAG ).toString().equals("Y"))
    	   			cbConcurrentUpdateFlag.setSelected(true);
    	   		else
                    cbConcurrentUpdateFlag.setSelected(false);
			} else {
    	   		cbConcurrentUpdateFlag.setSelected(true);
	        }
			if (data.get( C_DATA_SETUP_FORM ) != null) {
    	 		if ((data.get( C_DATA_SETUP_FORM )).toString().equals("Y"))
    	   			cbDataSetupFlag.setSelected(true);
    	   		else
                    cbDataSetupFlag.setSelected(false);

			}
			if (data.get( C_ELECTRONIC_SIGNATURE_REQUIRED) != null) {
				if (data.get( C_ELECTRONIC_SIGNATURE_REQUIRED ).toString().equals("Y"))
	    	   		cbElectronicSigRequired.setSelected(true);
	    	   	else
	                cbElectronicSigRequired.setSelected(false);
			}

			if (data.get( C_FORM_NAME) != null)
				txtTitle.setText(data.get( C_FORM_NAME ).toString());
			if (data.get( C_TEMPLATE_NAME) != null)
				txtTemplateName.setText(data.get( C_TEMPLATE_NAME ).toString());
			if (data.get( C_SUBMISSION_TEMPLATE_NAME) != null)
				txtSubTemplateName.setText(data.get( C_SUBMISSION_TEMPLATE_NAME ).toString());
			if ( data.get( C_DESCRIPTION ) != null )
				txtDescription1.setText(data.get( C_DESCRIPTION ).toString());
			if ( data.get( C_ASSIGNMENT_TEXT ) != null )
				txtAssignmentText.setText(data.get( C_ASSIGNMENT_TEXT ).toString());

			if (data.get( C_REASSIGNMENT_INFOLET_ID)!= null) {
				// A non-zero reassignment id is shown as its infolet name; text that does not
				// parse as an integer throws, and the outer catch then skips the rest of loading.
				int infoletId1 = Integer.valueOf (data.get( C_REASSIGNMENT_INFOLET_ID ).toString()).intValue();
					if (infoletId1 != 0) {
					String metricName = SQLMisc.getMetricName( conn, infoletId1, getEnterpriseId(), getUserId());
					if (metricName != null) txtReAssignmentInfolet.setText(metricName);
				}
			}
			if (data.get(C_HELP_FILE) != null)
				txtHelpFile.setText(data.get( C_HELP_FILE ).toString());

			// get report names
			ArrayList reportList;
			int metricId = 0;
			// A METRIC_ID that does not parse, such as "replace", leaves metricId 0, isNewInfolet
			// true and infoletId -1.
			try {
				if (data.get( C_METRIC_ID ) != null) {
					metricId= Integer.valueOf( data.get( C_METRIC_ID ).toString() ).intValue();
					isNewInfolet= false;
					infoletId= metricId;
					formInfoletName= (data.get( C_INFOLET_NAME ) != null) ? data.get( C_INFOLET_NAME ).toString() : "";
				}
	 		} catch ( NumberFormatException x ) { }

			// if data object with report list, use those names
			ArrayList reportList1 = InfoletDB.getReportList(conn, metricId);

			// A non-empty report list already in data wins, with its names filled from the
			// database list; otherwise the database list for metricId is shown.
			if ( (data.get(C_REPORT_LIST) != null)
				 && (((ArrayList) (data.get( C_REPORT_LIST))).size() > 0) ) {
				reportList = (ArrayList) (data.get( C_REPORT_LIST ));
				InfoletUtil.fillReportNames( reportList, reportList1 );
			}  else {
				reportList=reportList1;
			}
    	    InfoletPanelReport model = new InfoletPanelReport( reportList );
			reportTable.setModel( model );
			InfoletUtil.setLayoutModeCheckBox( reportTable );

			/***************** setup drop down lists *****************************/

			// retrieve attribute data type list from db and place it in combo box
			StringBuffer selectedPresentEngine = new StringBuffer();
			// Fills every lookup map in one call; selectedPresentEngine receives the engine label
			// to select when none is stored.
			InfoletDB.setMetricColumnTypeLookup( conn, metricColumnTypes, fieldTypes, inputTypes, userProfiles, userInformations, userInformationsV, templateTypes, presentEngines, metricCategories, selectedPresentEngine, getEnterpriseId());

			// Combo items follow HashMap value order, which is unspecified; only categories are
			// sorted below.
			Object[] tList = templateTypes.values().toArray();
			for ( int i = 0; i < tList.length; i++ ) {
				cmbTemplateType.addItem( tList[i] );
			}
			if ( data.get(C_TEMPLATE_TYPE) != null ) {
				String str = data.get(C_TEMPLATE_TYPE).toString();
				// The stored template type code is shown as its label.
				str = templateTypes.get( str ).toString();
				cmbTemplateType.setSelectedItem( str );
			}

			Object[] pEnginesList = presentEngines.values().toArray();
			for ( int i = 0; i < pEnginesList.length; i++ ) {
				cmbPresentEngine.addItem( pEnginesList[i] );
			}
			// The default engine is selected first; a stored PUSH_PROVIDER other than "-1" then
			// overrides it, and an unknown code selects an empty item.
			cmbPresentEngine.setSelectedItem( selectedPresentEngine.toString() );

			if ( data.get(C_PUSH_PROVIDER) != null ) {
				String str = data.get(C_PUSH_PROVIDER).toString();
				if (!str.equals(  "-1" ) ) {
					str = presentEngines.get( str ) != null ? presentEngines.get( str ).toString() : "";
					cmbPresentEngine.setSelectedItem( str );
				}
			}

			Object[] mCategories = metricCategories.values().toArray();
			String[] catArray = new String[mCategories.length];
			for ( int i = 0; i < mCategories.length; i++ ) {
				// The cast requires every category label to be a String.
				catArray[i] = (String) mCategories[i];
			}

			// sort list alphabetically
			SQLMisc.sortListAlphabetic( catArray );

			for ( int i = 0; i < catArray.length; i++ ) {
				cmbMetricCategory.addItem( catArray[i] );
			}

			if ( data.get(C_METRIC_CATEGORY) != null ) {
				String str = data.get(C_METRIC_CATEGORY).toString();
				// For "-100", the reassignment category, the combo stays on the item selected
				// while adding, which for a default combo model is the first one added.
				if ( !str.equals(  "-100" ) ) {
					str = metricCategories.get( str ) != null ? metricCategories.get( str ).toString() : "";
					cmbMetricCategory.setSelectedItem( str );
				}
			}
			Object[] dataTypeList = metricColumnTypes.values().toArray();
			Object[] fieldTypeList = fieldTypes.values().toArray();
            Object[] baseTypeList= inputTypes.values().toArray();

			ArrayList dataList= new ArrayList();
			if ( data.get(C_DYNAMIC_DATA) != null) {
					dataList = (ArrayList) data.get( C_DYNAMIC_DATA ) ;
			}

			// identify mregion names
			mRegionNames = InfoletUtil.getMRegionNames(dataList);
			mViewAreas = InfoletUtil.getMViewAreas(dataList);
			// Stored in data so the region and view area dialogs, which receive the same map, can
			// read these names.
			data.put( "MREGION_NAMES", mRegionNames );
			data.put( "VIEW_AREAS", mViewAreas );

			Vector multiRowNames = InfoletUtil.getMultiRowNames(dataList, "MULTIROW_NAME");
			Vector viewAreaNames = InfoletUtil.getMultiRowNames(dataList, "DISPLAY_REGION_NAME");

			// All six models receive the same dataList and metricId; the two input models also get
			// inputTypeHash, which tableChanged reads and updates.
			InfoletPanelAttr aModel = new InfoletPanelAttr( dataList, metricColumnTypes, fieldTypes, inputTypes, userInformations, getImagePath(), getEnterpriseId(), getUserId(), conn, metricId, userGroupList );
			InfoletPanelInput aModelInput = new InfoletPanelInput( dataList, metricColumnTypes, fieldTypes, inputTypes, userInformations, getImagePath(), getEnterpriseId(), getUserId(), conn, metricId, userGroupList , this.inputTypeHash);
			InfoletPanelDefaultInput aModelDefaultInput = new InfoletPanelDefaultInput( dataList, metricColumnTypes, fieldTypes, inputTypes, userInformations, getImagePath(), getEnterpriseId(), getUserId(), conn, metricId, userGroupList , this.inputTypeHash);
			InfoletPanelSecurity aModelSecurity = new InfoletPanelSecurity( dataList, metricColumnTypes, fieldTypes, inputTypes, userInformations, getImagePath(), getEnterpriseId(), getUserId(), conn, metricId, userGroupList );
			InfoletPanelDocument aModelDocument = new InfoletPanelDocument( dataList, metricColumnTypes, fieldTypes, inputTypes, userInformations, getImagePath(), getEnterpriseId(), getUserId(), conn, metricId, userGroupList  );
			InfoletPanelFormat aModelFormat = new InfoletPanelFormat( dataList, metricColumnTypes, getEnterpriseId(), getUserId(), conn, metricId );

			// no columns yet: treat as a new infolet
			if ( dataList.size() == 0 ) {
               	isNewInfolet= true;
	        }

			// Models are set before the listeners are added, so building them raises no
			// tableChanged; from here on every edit does.
			attrTable.setModel( aModel );
			inputTable.setModel( aModelInput );
			defaultInputTable.setModel( aModelDefaultInput );
			securityTable.setModel( aModelSecurity );
			documentTable.setModel( aModelDocument );
			formatTable.setModel( aModelFormat );

			// register the table change listener
			attrTable.getModel().addTableModelListener( this );
			inputTable.getModel().addTableModelListener( this );
			defaultInputTable.getModel().addTableModelListener( this );
			securityTable.getModel().addTableModelListener( this );
			documentTable.getModel().addTableModelListener( this );
			formatTable.getModel().addTableModelListener( this );

			// hash existing column sequences in database
			if ( dataList.size() > 0 ) {
		        for (int i= 0; i < dataList.size(); i++ ) {
		        	HashMap tmp= (HashMap) dataList.get(i);
		        	String columnSeq= tmp.get("COLUMN_SEQUENCE").toString();
		        	existingColumnSeqs.addElement(columnSeq);
		        	String type= tmp.get("FIELD_TYPE").toString();
		        	existingFieldTypes.put(columnSeq, type);
		        	// detects delimiter change on updated field (only multiple select lov type)
		        	if (tmp.get( "MULTI_SELECT_LOV_DELIMITER" )!=null) {
       		        	String delim= tmp.get( "MULTI_SELECT_LOV_DELIMITER" ).toString();
		        		existingDelimiters.put(columnSeq, delim);
	        		}
		        }
			}

	    	// set new drop down list
			TableColumn column = attrTable.getColumnModel().getColumn( 3 );
		    // Attribute column 3 edits with a combo of data type labels and column 5 with field
		    // type labels, each showing tooltips on its items.
		    JComboBox comboT = new JComboBox(dataTypeList);

		    /*** Add tool tip to combo box items ***/
    	    comboT.setRenderer( new ComboBoxToolTipRenderer(dataTypeList) );

		    column.setCellEditor( new DefaultCellEditor(comboT) );

	    	column = attrTable.getColumnModel().getColumn( 5 );
		    comboT = new JComboBox(fieldTypeList);

		    /*** Add tool tip to combo box items ***/
    	    comboT.setRenderer( new ComboBoxToolTipRenderer(fieldTypeList) );

		    column.setCellEditor( new DefaultCellEditor(comboT) );

		    /*** setup multiple row region edit combo column ***/
	    	InfoletUtil.setupMRegionColumn(attrTable, multiRowNames);

            // set the editor up for this combo box, the editor can be used from both lists.
			column = inputTable.getColumnModel().getColumn( 2 );
            comboT = new JComboBox(baseTypeList);

		    /*** Add tool tip to combo box items ***/
    	    comboT.setRenderer( new ComboBoxToolTipRenderer(baseTypeList) );

	        // One editor instance serves column 2 of both input tables.
	        DefaultCellEditor baseTypeEditor= new DefaultCellEditor(comboT);
		    column.setCellEditor( baseTypeEditor );
		    defaultInputTable.getColumnModel().getColumn( 2 ).setCellEditor( baseTypeEditor );

            // set up the document table editors
            InfoletUtil.setUpDocumentEditor(attrTable, documentTable, metricColumnTypes, fieldTypes);

			// set combo box for date format
		    DateConvFactory dateFactory = (DateConvFactory) Controller.getComponent( "Date Conv Factory" );
		    // Date formats come from the "Date Conv Factory" component; the leading empty entry
		    // lets a column have no format, and a null list leaves only that entry.
		    String[] dateFormat= dateFactory.getAllFormats();

    	    Vector vecDate= new Vector(10);
		    vecDate.addElement("");
    	    if (dateFormat != null) {
        		for (int i= 0; i < dateFormat.length; i++ ) {
        	        vecDate.addElement(dateFormat[i]) ;
				}
			}
    	    column = formatTable.getColumnModel().getColumn( 3 );
		    comboT = new JComboBox(vecDate);
		    comboT.setRenderer( new ComboBoxToolTipRenderer(vecDate) );
		    column.setCellEditor( new DefaultCellEditor(comboT) );

    		// identify view area names
	    	InfoletUtil.setupViewAreaColumn(formatTable, viewAreaNames);

    	    // adjust tables column width
	    	InfoletUtil.adjustColumnSize(attrTable, inputTable, defaultInputTable, securityTable, documentTable, formatTable, reportTable);

	    	// adjust all tables' row height
	    	InfoletUtil.adjustRowHeight(attrTable, inputTable, defaultInputTable, securityTable, documentTable, formatTable, reportTable);

		} catch ( Exception x ) {
	  		Logger.error( CLASS_ID, "exception: " + x, x );
		} finally {
			returnConnection( conn );
		}
	}

	/**
	 * Tab always passes; any other key pressed while attrTable has skipped rows shows the
	 * sequential-name error.
	 */
	public void keyPressed(KeyEvent e) {
		// make sure column name sequential
		if (e.getKeyCode () != KeyEvent.VK_TAB && InfoletUtil.hasSkippedRows(attrTable, true)) {
      		JOptionPane.showMessageDialog (w, getErrorMessage ("column_name_sequential"), "Error",  JOptionPane.ERROR_MESSAGE );
			return;
		}
    }

	/**
	 * Cell editing on all six tables ends at every key release in a table, so each keystroke
	 * reaches the model and can trigger tableChanged.
	 */
	public void keyReleased(KeyEvent e) {

		if (e.getSource() instanceof JTable) {
            InfoletUtil.stopCellEdit( attrTable, inputTable, defaultInputTable, securityTable, documentTable, formatTable);
	    }
	}

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Form a list of columns from the attribute table.
     *
     * @return Vector collColNames
     */
    Vector getAllColumns() {

        // Returns the non-empty names of attrTable column 2 in row order; empty rows are skipped,
        // so an empty table yields an empty Vector.
        Vector collColNames = new Vector();

        for ( int i = 0; i < attrTable.getModel().getRowCount(); i++ ) {
            Object obj = attrTable.getModel().getValueAt( i, 2 );
            if ( obj == null || obj.equals("") ) {
                continue;
            } else {
                collColNames.addElement( attrTable.getModel().getValueAt( i, 2 ) != null ?
                                           attrTable.getModel().getValueAt( i, 2 ).toString() : "" );
            }
        }
        return collColNames;
    }
}
