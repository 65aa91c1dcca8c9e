/*
 * Provides a Swing editor for one workflow connector, whose settings live in a HashMap that is
 * both the form's input and its output. The form shows the connector name and description, an
 * assignment given either as infolet text or as an activity plus an org-id infolet column, an
 * email option, iterative and additional-assignment flags, and due days or a due-date infolet.
 * getLayout builds the form, fills the email map, due-date lookups and saved values from the
 * database, and installs a global checkbox icon. Submit validates the fields, writes them back
 * into the same map and fires a data-valid event. Cancel or closing the window restores the icon
 * and fires an invalid event instead.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.IconUIResource;

/**
 * The class is the listener for its own buttons, its combo box and checkboxes, and property events
 * from the template email editor, so each handler must tell its sources apart with e.getSource().
 */
public class ActionAssignTo extends WorkFlowDBAccess implements ActionListener, ItemListener,java.beans.PropertyChangeListener {
	/**
	 * Tag passed to the logger and to every getDefaultConnection call in this class.
	 */
	private final String CLASS_ID = "ActionAssignTo";
	 
	/**
	 * Key in hm whose value is a nested map describing the connector's email action; loadEmailData
	 * always leaves a map here, and submit removes the key again when that map is null or empty.
	 */
	static final String C_EMAIL_ACTION = "EMAIL_ACTION";
	/**
	 * Due-type lookup code that, when due days are entered, makes the org-id infolet column
	 * mandatory on submit.
	 */
	private static final String BUSINESS_CALENDAR="1";  
	
	/**
	 * Both constructors apply these after pack, so the window always opens at this fixed size
	 * instead of its packed size.
	 */
	int FrameSizeX=570;
	int FrameSizeY=690;
	/**
	 * C_OVERRIDE_FIELD labels the assignment field; a trailing "*" is added while the
	 * additional-assignment checkbox is checked and removed when it is cleared.
	 */
	static final String C_OVERRIDE_FIELD = "Assignment";
	static final String C_OVERRIDE = "Additional Assignment";
	static final String C_ITERATIVE = "Iterative Assignments"; 
	
	JLabel lblError = new JLabel("");
	JLabel lblAssignTo = new JLabel("Assign To:*");
	JLabel lblAssignField = new JLabel(C_OVERRIDE_FIELD);
	JLabel lblOverride = new JLabel(C_OVERRIDE);
	JLabel lblIterative	= new JLabel(C_ITERATIVE); 
	
	JLabel lblAssignToInfolet = new JLabel("Infolet");
	JLabel lblActivity = new JLabel("Activity");
	JLabel lblInfoletFor = new JLabel("Infolet for");
	JLabel lblOrgEntityId = new JLabel("Org Entity ID");
	JLabel lblOr = new JLabel("OR");
	JLabel lblWireName = new JLabel("Connector Name:*");
	JLabel lblDescription = new JLabel("Description:*");
	
	JLabel lblDueDays = new JLabel("Due Days:");
	JLabel lblDueUnit = new JLabel("Due Unit:");
	JLabel lblDueType = new JLabel("Due Type:");
	JLabel lblOr2 = new JLabel("OR");
	JLabel lblDueDateInfolet = new JLabel("Due Date Infolet:");
	JLabel lblDueDateIterative = new JLabel("Iterate");
	
	JTextField txtDueDays = new JTextField("");
	JButton btnDueDays = new NoFocusJButton("");  
	JComboBox<String> cbDueUnit;  
	JComboBox<String> cbDueType;  
	JTextField txtDueDateInfolet = new JTextField("");
	JButton btnDueDateInfolet = new NoFocusJButton(""); 
	/**
	 * Rows of the DUE_IN_TYPE lookup, each a map with LOOKUP_CODE and MEANING; the unit combo
	 * shows the MEANINGs and convertMapping turns a chosen MEANING back into its code.
	 */
	ArrayList dueUnitList;
	/**
	 * Rows of the DUE_DAYS_TYPE lookup, in the same shape and use as dueUnitList but for the
	 * due-type combo.
	 */
	ArrayList dueTypeList;
	
	JTextField txtAssignTo = new JTextField("");
	JTextField txtOverrideTo = new JTextField("");
	JTextField txtActivity = new JTextField("");
	JTextField txtInfoletForOrgId = new JTextField("");
	/**
	 * isValidConnector also rejects names longer than 100 characters after trimming.
	 */
	JTextField txtWireName = new JTextField(new MaxLengthDocument(100), "", 15);
	JTextArea txtDescription = new JTextArea("",5,10);
	
	ImageIcon infolet1Icon;
	ImageIcon infolet2Icon;
	JButton btnInfolet1 = new NoFocusJButton(""); 
	JButton btnActivity = new NoFocusJButton("");
	JButton btnInfoletForOrgId = new NoFocusJButton("");

	JButton btnEmail = new NoFocusJButton("");  
	ImageIcon emailIcon;
	ImageIcon cancelIcon;
	JButton btnCancel ;
	ImageIcon submitIcon;
	JButton btnSubmit;
	ImageIcon submitFocusIcon;
	ImageIcon cancelFocusIcon; 
	
	JCheckBox ckbOverride;
	JComboBox<String> cbEmailOption;
	
	JCheckBox ckbIterative; 
	
	/**
	 * Connector properties handed in by the caller; read to fill the form, updated in place on
	 * submit, passed by reference to the lookup dialogs and returned by getProperties.
	 */
	HashMap hm;
	
	ImageIcon infocolIcon;
	JButton btnInfoCol = new NoFocusJButton("");  
	String enterprise_id ;
	String user_id ;
	
	
	/**
	 * The look-and-feel checkbox icon saved before this form installs its own; submit, cancel and
	 * window closing put it back through UIManager.
	 */
	Icon ckIcon;

	/**
	 * Kept in a field so propertyChange can dispose the template editor once it reports back.
	 */
	EditActionEmailTemplate templateEmail;
	EditActionEmail normalEmail;
	
	/**
	 * The three option constants are indexes into cbEmailOption's items and also the values stored
	 * under TEMPLATE_EMAIL, so for example the Zaplet entry at index 2 is saved as "2".
	 */
	static int EMAIL_OPTION = 0;
	static int TEMPLATE_EMAIL_OPTION = 1;
	static int ZAPLET_OPTION = 2;
	static int EMAIL_SEQ_NUM = 900; //parameter seq_num for normal email
	static int TEMPLATE_EMAIL_SEQ_NUM = 905;//parameter seq_num for template email
	static int ZAPLET_SEQ_NUM = 910;//parameter seq_num for zaplet
	
	 
	/**
	 * Opens the form as a standalone frame; with WIRE_NAME "Approve" and OBJECT_ID 12 the title
	 * reads "ProcessFlow Designer - Approve (12)", and without WIRE_NAME it falls back to "Process
	 * Connector".
	 */
	ActionAssignTo(HashMap hm)
	{
		this.hm = hm ; 
		
		f = new JFrame(); 
		f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		f.setIconImage(new ImageIcon(getImagePath()+"logo_32x32.gif").getImage());
		w = f;
		// The window reference must be assigned before getLayout runs, because getLayout registers
		// its closing listener on that window.
		f.getContentPane().add(getLayout());

		String title = "Process Connector";
		if(hm.get("WIRE_NAME")!=null)
			title = hm.get("WIRE_NAME").toString();
		f.setTitle("ProcessFlow Designer - " + title);

		if(hm.get("OBJECT_ID")!=null)
			f.setTitle(f.getTitle()+" ("+hm.get("OBJECT_ID").toString()+")");

		f.pack();
		f.setSize(FrameSizeX, FrameSizeY);
		f.setLocation(200,50);
		f.setVisible(true);
	}

	/**
	 * Opens the same form as a dialog owned by frame; when isModal is true, setVisible blocks
	 * until the dialog is closed, so the caller reads the edited map only after the user has
	 * finished.
	 */
	ActionAssignTo(JFrame frame,HashMap hm, boolean isModal)
	{
		this.hm = hm ; 
		d = new JDialog(frame, isModal) ;
		d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		w = d;
		d.getContentPane().add(getLayout());
		
		String title = "Process Connector";
		if(hm.get("WIRE_NAME")!=null)
			title = hm.get("WIRE_NAME").toString();

		d.setTitle("ProcessFlow Designer - " + title);
		
		if(hm.get("OBJECT_ID")!=null)
			d.setTitle(d.getTitle()+" ("+hm.get("OBJECT_ID").toString()+")");

		d.pack();
		d.setSize(FrameSizeX, FrameSizeY);
		d.setLocation(200,50);
		d.setVisible(true);
	}

	
	/**
	 * Builds the whole form top to bottom, one GridBag row per section with the counter y, and
	 * loads the stored values along the way. loadEmailData must run before the email row, and
	 * getDueDatePanel must create the combos before loadFormData selects items in them, which is
	 * why loadFormData is called last.
	 */
	JPanel getLayout()
		{
			// Saves the current global checkbox icon before it is replaced below, so it can be
			// restored when the form ends.
			ckIcon = (Icon) UIManager.get("CheckBox.icon");
			if(ckIcon==null)
				com.fendatix.log.Logger.debug(CLASS_ID, "icon is null", null);
			String[] emailOptions = {"EMAIL","TEMPLATE EMAIL","Zaplet"};
			cbEmailOption = new JComboBox<String>(emailOptions);
			cbEmailOption.setSelectedIndex(0);
			// A stored TEMPLATE_EMAIL of "1" preselects the template email and "2" preselects
			// Zaplet; any other value, or none, keeps the plain EMAIL entry.
			if(hm.get("TEMPLATE_EMAIL")!=null){
				if(hm.get("TEMPLATE_EMAIL").toString().equals(TEMPLATE_EMAIL_OPTION+""))
					cbEmailOption.setSelectedIndex(TEMPLATE_EMAIL_OPTION);
				else if (hm.get("TEMPLATE_EMAIL").toString().equals(ZAPLET_OPTION+"")){
					cbEmailOption.setSelectedIndex(ZAPLET_OPTION);
					// The Zaplet email is generated on submit, so its editor button stays disabled
					// while Zaplet is selected.
					btnEmail.setEnabled(false);
				}
			}
			// The listener is attached only after the initial selection, so presetting the index
			// fires no itemStateChanged; that is why the button is disabled by hand above.
			cbEmailOption.addItemListener(this);
			ckbOverride = new JCheckBox(C_OVERRIDE);
			new Font("Arial",Font.PLAIN,11);
			ckbOverride.setFont(Constant.labelFont);
			ckbOverride.setFocusPainted(true);
			// UIManager.put changes the default for every checkbox whose UI is created or updated
			// afterwards, not only this form's checkboxes; updateUI makes the existing box pick up
			// the new icon.
			UIManager.put("CheckBox.icon",new CheckBoxIcon());
			ckbOverride.updateUI();
			
			ckbIterative = new JCheckBox(C_ITERATIVE);
			ckbIterative.setFont(Constant.labelFont);
			ckbIterative.setFocusPainted(true);
			UIManager.put("CheckBox.icon",new CheckBoxIcon());
			ckbOverride.updateUI();
			ckbIterative.updateUI();
			
			
			lblAssignTo.setFont(Constant.labelFont);
			lblAssignTo.setForeground(Constant.labelColor);
			lblOverride.setFont(Constant.labelFont);
			lblOverride.setForeground(Constant.labelColor);
			lblIterative.setFont(Constant.labelFont);
			lblIterative.setForeground(Constant.labelColor);
			lblAssignField.setFont(Constant.labelFont);
			lblAssignField.setForeground(Constant.labelColor);

			
			lblAssignToInfolet.setFont(Constant.labelFont);
			lblAssignToInfolet.setForeground(Constant.labelColor);
			lblActivity.setFont(Constant.labelFont);
			lblActivity.setForeground(Constant.labelColor);
			lblInfoletFor.setFont(Constant.labelFont);
			lblInfoletFor.setForeground(Constant.labelColor);

			lblOrgEntityId.setFont(Constant.labelFont);
			lblOrgEntityId.setForeground(Constant.labelColor);
			
			lblOr.setFont(Constant.labelFont);
			lblOr.setForeground(Constant.labelColor);

			lblWireName.setFont(Constant.labelFont);
			lblWireName.setForeground(Constant.labelColor);
			lblDescription.setFont(Constant.labelFont);
			lblDescription.setForeground(Constant.labelColor);
			
			lblDueDays.setFont(Constant.labelFont);
			lblDueDays.setForeground(Constant.labelColor);
			lblDueUnit.setFont(Constant.labelFont);
			lblDueUnit.setForeground(Constant.labelColor);
			lblDueType.setFont(Constant.labelFont);
			lblDueType.setForeground(Constant.labelColor);
			
			lblOr2.setFont(Constant.labelFont);
			lblOr2.setForeground(Constant.labelColor);
			lblDueDateInfolet.setFont(Constant.labelFont);
			lblDueDateInfolet.setForeground(Constant.labelColor);
			lblDueDateIterative.setFont(Constant.labelFont);
			lblDueDateIterative.setForeground(Constant.labelColor);
			
			// The ids are kept as strings; the lookup helpers parse enterprise_id back with
			// Integer.parseInt.
			enterprise_id = getEnterpriseId() + "";
			user_id = getUserId() + "";
			
			// Set Button icon
			String imagePath = getImagePath();
			submitIcon = new ImageIcon(imagePath + "button_submit.gif");
			submitFocusIcon = new ImageIcon(imagePath + "button_submit_focus.gif");
			cancelIcon = new ImageIcon(imagePath + "button_cancel.gif");
			cancelFocusIcon = new ImageIcon(imagePath + "button_cancel_focus.gif");
			emailIcon = new ImageIcon(imagePath + "button_email_notification.gif");
			infocolIcon = new ImageIcon(imagePath + "button_more.gif");
			
			ImageIcon cancelPressedIcon = new ImageIcon(imagePath+"button_cancel_focus_pressed.gif");
			ImageIcon submitPressedIcon = new ImageIcon(imagePath+"button_submit_focus_pressed.gif");
			// Put button image
			
			btnSubmit = new AllowedCustomJButton("",submitFocusIcon,submitIcon,submitPressedIcon);
			btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelPressedIcon);

			// Closing the window is handled like Cancel: the saved icon goes back and listeners
			// are told the data is not valid.
			w.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					UIManager.put("CheckBox.icon",new IconUIResource(ckIcon));
					ckbOverride.updateUI();
					firePropertyChangeDataValid(false);
				}
			});

			// Each section adds one to y, so rows go in this order: name label, name field, Assign
			// To label, assignment panel, email row, iterative checkbox, override checkbox,
			// assignment field panel, due dates, description label, description, buttons.
			int y=0;
			JPanel panel_main = new JPanel();
			GridBagLayout gridbag_main = new GridBagLayout();
			GridBagConstraints c_main = new GridBagConstraints();	
			panel_main.setLayout(gridbag_main);
			
			//lblWireName
			c_main.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c_main.insets = new java.awt.Insets(15,0, 0, 0);
			c_main.anchor = java.awt.GridBagConstraints.WEST;
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 4;
			gridbag_main.setConstraints(lblWireName, c_main);
			panel_main.add(lblWireName);

			y++;
			//txtWireName
			c_main.insets = new java.awt.Insets(0, 0, 0, 0);
			c_main.anchor = java.awt.GridBagConstraints.WEST;
			c_main.gridx = 0;
			c_main.gridy = y;
			gridbag_main.setConstraints(txtWireName, c_main);
			panel_main.add(txtWireName);
			y++;
			//lblAssignTo
			c_main.insets = new java.awt.Insets(15,0, 0, 0);
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 2;
			gridbag_main.setConstraints(lblAssignTo, c_main);
			panel_main.add(lblAssignTo);

			y++;
			com.fendatix.log.Logger.debug(CLASS_ID,"111: hm: "+hm,null);
			// Plain ASSIGN_TO text takes precedence; otherwise, when the infolet and column ids
			// are both stored together with their combined text, that text (for example
			// "Orders.Owner") is shown instead.
			if(hm.get("ASSIGN_TO")!=null)
			{
				txtAssignTo.setText((String)hm.get("ASSIGN_TO"));
			} else if(hm.get("ASSIGN_METRIC_ID")!=null && hm.get("ASSIGN_COLUMN_SEQUENCE")!=null&&hm.get("METRIC_COL_COMBINE")!=null)
			{
				txtAssignTo.setText((String)hm.get("METRIC_COL_COMBINE"));
			}
			// Ensures hm holds a map under EMAIL_ACTION before the email button or submit can read
			// it.
			loadEmailData();
			
			// Inner grid with the two ways to assign: infolet text on row 0, the "OR" label on row
			// 1, then activity on row 2 and its org-id infolet column on rows 3 and 4.
			JPanel panel1 = new JPanel();
			GridBagLayout gridbag1 = new GridBagLayout();
			GridBagConstraints c1 = new GridBagConstraints();	
			panel1.setLayout(gridbag1);

			 //(assignTo: infolet)
			c1.insets = new java.awt.Insets(0,0, 0, 0);
			c1.gridx = 0;
			c1.gridy = 0;
			c1.gridwidth =1;
			gridbag1.setConstraints(lblAssignToInfolet, c1);
			panel1.add(lblAssignToInfolet);
			
			c1.insets = new java.awt.Insets(0,5, 0, 0); 
			c1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c1.gridx = 1;
			c1.gridy = 0;
			c1.gridwidth =1;
			txtAssignTo.setPreferredSize(new Dimension(310,20));
			gridbag1.setConstraints(txtAssignTo, c1);
			panel1.add(txtAssignTo);
			
			c1.insets = new java.awt.Insets(0, 1, 0, 0);
			c1.fill = java.awt.GridBagConstraints.NONE;
			btnInfolet1.setSize(new Dimension(22,21));
			btnInfolet1.setIcon(new ImageIcon(imagePath+"button_more.gif"));
			btnInfolet1.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
			c1.ipadx = 0; 
			c1.gridx = 2;
			c1.gridy = 0;
			c1.gridwidth = 1;
			gridbag1.setConstraints(btnInfolet1, c1);
			panel1.add(btnInfolet1);
			btnInfolet1.addActionListener(this);


			c1.insets = new java.awt.Insets(15,0, 0, 0);
			c1.gridx = 0;
			c1.gridy = 1;
			c1.gridwidth = 1;
			gridbag1.setConstraints(lblOr, c1);
			panel1.add(lblOr);
			
			
			c1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c1.insets = new java.awt.Insets(15, 25,0, 0);
			c1.gridx = 0;
			c1.gridy = 2;
			c1.gridwidth = 1;
			gridbag1.setConstraints(lblActivity, c1);
			panel1.add(lblActivity);

			c1.insets = new java.awt.Insets(15, 5,0, 0);  
			c1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c1.gridx = 1;
			c1.gridy = 2;
			c1.gridwidth = 1;
			txtActivity.setPreferredSize(new Dimension(310,20));
			gridbag1.setConstraints(txtActivity, c1);
			panel1.add(txtActivity);
			
			c1.insets = new java.awt.Insets(15,1,0,0);
			c1.fill = java.awt.GridBagConstraints.NONE;
			btnActivity.setSize(new Dimension(22,21));
			btnActivity.setIcon(new ImageIcon(imagePath+"button_more.gif"));
			btnActivity.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
			c1.gridx = 2;
			c1.gridy = 2;
			c1.gridwidth = 1;
			c1.ipadx = 0; 
			gridbag1.setConstraints(btnActivity, c1);
			panel1.add(btnActivity);
			btnActivity.addActionListener(this);
			
			//InfoletForOrgId
			c1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c1.insets = new java.awt.Insets(15,25,0, 0);
			c1.gridx = 0;
			c1.gridy = 3;
			c1.gridwidth = 1;
			gridbag1.setConstraints(lblInfoletFor, c1);
			panel1.add(lblInfoletFor);

			c1.insets = new java.awt.Insets(15, 5, 0, 0);  
			c1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c1.gridx = 1;
			c1.gridy = 3;
			// The org-id field and its button span rows 3 and 4, so they sit between the "Infolet
			// for" label and the "Org Entity ID" label below it.
			c1.gridheight = 2;
			c1.gridwidth =1;
			txtInfoletForOrgId.setPreferredSize(new Dimension(310,20));
			gridbag1.setConstraints(txtInfoletForOrgId, c1);
			panel1.add(txtInfoletForOrgId);
			
			c1.insets = new java.awt.Insets(15,1,0,0);
			c1.fill = java.awt.GridBagConstraints.NONE;
			btnInfoletForOrgId.setSize(new Dimension(22,21));
			btnInfoletForOrgId.setIcon(new ImageIcon(imagePath+"button_more.gif"));
			btnInfoletForOrgId.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
			c1.gridx = 2;
			c1.gridy = 3;
			c1.gridheight = 2;
			c1.gridwidth = 1;
			c1.ipadx = 0; 
			gridbag1.setConstraints(btnInfoletForOrgId, c1);
			panel1.add(btnInfoletForOrgId);
			btnInfoletForOrgId.addActionListener(this);

			//ORGID:
			c1.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c1.insets = new java.awt.Insets(0, 25,0, 0);
			c1.gridx = 0;
			c1.gridy = 4;
			// gridheight is reset here because c1 is reused and would otherwise keep the height of
			// 2 set for the org-id field.
			c1.gridheight = 1;
			c1.gridwidth = 1;
			gridbag1.setConstraints(lblOrgEntityId, c1);
			panel1.add(lblOrgEntityId);

			c_main.insets = new java.awt.Insets(0, 0, 0, 0);
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth =4;
			gridbag_main.setConstraints(panel1, c_main);
			panel_main.add(panel1);
			
			y++;
			JPanel email = new JPanel();
			GridBagLayout emailGridbag = new GridBagLayout();
			GridBagConstraints emailC = new GridBagConstraints();	
			email.setLayout(emailGridbag);

			emailC.insets = new java.awt.Insets(0, 0, 0, 0);
			emailC.anchor = java.awt.GridBagConstraints.WEST;
			emailC.gridx = 0;
			emailC.gridy = 0;
			emailGridbag.setConstraints(cbEmailOption, emailC);
			email.add(cbEmailOption);
			
			emailC.gridx = 1;
			emailC.gridy = 0;
			emailC.insets = new java.awt.Insets(0,15, 0, 0);
			btnEmail.setIcon(emailIcon);
			btnEmail.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
			emailGridbag.setConstraints(btnEmail, emailC);
			email.add(btnEmail);
			btnEmail.addActionListener(this);
			
			c_main.insets = new java.awt.Insets(15, 0, 0, 0);
			c_main.fill = java.awt.GridBagConstraints.NONE;
			c_main.anchor = java.awt.GridBagConstraints.WEST;
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 4;
			gridbag_main.setConstraints(email, c_main);
			panel_main.add(email);
			
			
			
			//ITERATIVE ASSIGNMENT
			y++;
			
			//check if iterative assignement field = 'Y'
			String action_id = hm.get("ASSIGN_ACTION_ID")!=null?hm.get("ASSIGN_ACTION_ID").toString():"";
			if(action_id.length()>0)
			{
				String iteration_flag = getIterativeFlag(action_id);
				com.fendatix.log.Logger.debug(CLASS_ID, "ite assig: "+iteration_flag, null);
				if(iteration_flag!=null && iteration_flag.equals("Y"))
					ckbIterative.setSelected(true);
			}
			
			c_main.fill = java.awt.GridBagConstraints.NONE;
			c_main.anchor = java.awt.GridBagConstraints.WEST;
			c_main.insets = new java.awt.Insets(15, 0, 0, 0);
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 1;
			gridbag_main.setConstraints( ckbIterative, c_main);
			panel_main.add(ckbIterative);
			ckbIterative.addItemListener(this);
			
			y++;
			//ASSIGNMENT OVERCIDE
			if(
					(String)hm.get("OVERRIDE")!=null
					&&((String)hm.get("OVERRIDE")).equals("1"))
			{
				ckbOverride.setSelected(true);
				lblAssignField.setText(C_OVERRIDE_FIELD +"*" );
			}
			c_main.fill = java.awt.GridBagConstraints.NONE;
			c_main.anchor = java.awt.GridBagConstraints.WEST;
			c_main.insets = new java.awt.Insets(15, 0, 0, 0);
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 1;
			gridbag_main.setConstraints( ckbOverride, c_main);
			panel_main.add(ckbOverride);
			ckbOverride.addItemListener(this);
			
			y++;
			
			// Override text is taken from OVERRIDE_VALUE first; otherwise, when both ids are
			// stored, from the saved combined text, or failing that from a database lookup of
			// "metricId.sequence", for example "45.3".
			if(hm.get("OVERRIDE_VALUE")!=null)
			{
				txtOverrideTo.setText((String)hm.get("OVERRIDE_VALUE"));
			}
			else if(hm.get("OVERRIDE_METRIC_ID")!=null && hm.get("OVERRIDE_COLUMN_SEQUENCE")!=null)
			{
				String combine = (String)hm.get("OVERRIDE_INFOLET_COLUMN_COMBINE");
				if(combine!=null)
				{
					txtOverrideTo.setText(combine);
				}
				else 
				{
					String infolet_column = getInfolet_Column((String)hm.get("OVERRIDE_METRIC_ID") + "." +(String)hm.get("OVERRIDE_COLUMN_SEQUENCE")); 
					txtOverrideTo.setText(infolet_column);
				}
			}
			
			// The override field is editable only while the override is on; otherwise it is
			// read-only and drawn with a lowered etched border.
			if(
					(String)hm.get("OVERRIDE")!=null
					&&((String)hm.get("OVERRIDE")).equals("1"))
			{
				txtOverrideTo.setEditable(true);
			}
			else 
			{
				txtOverrideTo.setEditable(false);
				txtOverrideTo.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			}
			
			c_main.fill = java.awt.GridBagConstraints.NONE;
			c_main.insets = new java.awt.Insets(15, 0, 0, 0);
			c_main.anchor = java.awt.GridBagConstraints.WEST; 
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 4;
      		JPanel panel_override = getAssignmentPanel();
			gridbag_main.setConstraints(panel_override, c_main);
			panel_main.add(panel_override);
			
			
			y++;
			//DUE DATES PANEL
			c_main.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c_main.insets = new java.awt.Insets(15, 0, 0, 0);
			c_main.anchor = java.awt.GridBagConstraints.WEST;
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 4;
			// Building the due-date panel also queries the lookup tables that fill its two combos.
			JPanel dueDatePanel = getDueDatePanel();
			gridbag_main.setConstraints(dueDatePanel, c_main);
			panel_main.add(dueDatePanel);
			
			
			y++;
			c_main.fill = java.awt.GridBagConstraints.HORIZONTAL;
			c_main.insets = new java.awt.Insets(15, 0, 0, 0);
			c_main.anchor = java.awt.GridBagConstraints.WEST; 
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 4;
			gridbag_main.setConstraints(lblDescription, c_main);
			panel_main.add(lblDescription);
			
			y++;
			c_main.insets = new java.awt.Insets(0, 0, 0, 0);
			c_main.anchor = java.awt.GridBagConstraints.WEST;
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 4;
			c_main.ipadx=0;
			// ipady adds 20 pixels to the description area's height; it is reset to 0 for the
			// button row below.
			c_main.ipady=20;
			txtDescription.setLineWrap(true);
			txtDescription.setWrapStyleWord(true);
			JScrollPane scrollPane = new JScrollPane(txtDescription); 
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			gridbag_main.setConstraints(scrollPane, c_main);
			panel_main.add(scrollPane);

			//submit buton
			y++;
			JPanel panelSubmit = new JPanel();
			GridBagLayout gridbag3 = new GridBagLayout();
			GridBagConstraints c3 = new GridBagConstraints();
			panelSubmit.setLayout(gridbag3);
		
			c3.gridx = 0;
			c3.gridy = 0;
			btnSubmit.setIcon(submitIcon);
			btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
			gridbag3.setConstraints(btnSubmit, c3);
			panelSubmit.add(btnSubmit);
			btnSubmit.addActionListener(this);
			
			c3.gridx = 1;
			c3.gridy = 0;
			c3.insets = new java.awt.Insets(0,15, 0, 0);
			btnCancel.setIcon(cancelIcon);
			btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
			gridbag3.setConstraints(btnCancel, c3);
			panelSubmit.add(btnCancel);
			btnCancel.addActionListener(this);

			c_main.insets = new java.awt.Insets(15,0, 15,0);
			c_main.fill = java.awt.GridBagConstraints.NONE;
			c_main.anchor = java.awt.GridBagConstraints.EAST;
			c_main.gridx = 0;
			c_main.gridy = y;
			c_main.gridwidth = 4;
			c_main.ipadx = 0;
			c_main.ipady = 0; 
			gridbag_main.setConstraints(panelSubmit, c_main);
			panel_main.add(panelSubmit);

			// Runs after every field and combo exists, because it writes into the text fields and
			// selects items in both due-date combos.
			loadFormData();

			

			return panel_main;
	}
		
	/**
	 * Builds the additional-assignment block: the label on row 0, then the override field with its
	 * picker button on row 1; the picker opens only while the override checkbox is checked.
	 */
	JPanel getAssignmentPanel()
	{
		JPanel panelOverride = new JPanel();
		GridBagLayout gridbagOv = new GridBagLayout();
		GridBagConstraints cOv = new GridBagConstraints();
		panelOverride.setLayout(gridbagOv);
		
		cOv.insets = new java.awt.Insets(0,0,0,0);
		cOv.anchor = java.awt.GridBagConstraints.WEST; 
		cOv.gridx = 0;
		cOv.gridy = 0;
		cOv.gridwidth = 2;
		gridbagOv.setConstraints(lblAssignField, cOv);
		panelOverride.add(lblAssignField);

		cOv.fill = java.awt.GridBagConstraints.HORIZONTAL;
		cOv.insets = new java.awt.Insets(0,0, 0, 0);
		cOv.gridx = 0;
		cOv.gridy = 1;
		cOv.gridwidth = 1;
		txtOverrideTo.setPreferredSize(new Dimension(410,20));
		gridbagOv.setConstraints(txtOverrideTo, cOv);
		panelOverride.add(txtOverrideTo);
		
		cOv.insets = new java.awt.Insets(0,1,0,0);
		cOv.fill = java.awt.GridBagConstraints.NONE;
		btnInfoCol.setIcon(infocolIcon);
		btnInfoCol.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		cOv.gridx = 1;
		cOv.gridy = 1;
		cOv.gridwidth = 1;
		gridbagOv.setConstraints(btnInfoCol, cOv);
		panelOverride.add(btnInfoCol);
		btnInfoCol.addActionListener(this);
		
		return panelOverride;
	}
	
	/**
	 * Builds the due-days row (value, unit, type), an "OR" row, and the due-date infolet row.
	 * setDueDateMaps runs first so the combos have their options; if that query fails, both lists
	 * stay empty and so do the combos.
	 */
	JPanel getDueDatePanel()
	{
		setDueDateMaps();
		
		JPanel panelDueDate = new JPanel();
		GridBagLayout gridbagOv = new GridBagLayout();
		GridBagConstraints cOv = new GridBagConstraints();
		panelDueDate.setLayout(gridbagOv);
		
		cOv.insets = new java.awt.Insets(0,0,0,0);
		cOv.anchor = java.awt.GridBagConstraints.WEST; 
		cOv.gridx = 0;
		cOv.gridy = 0;
		
		gridbagOv.setConstraints(lblDueDays, cOv);
		panelDueDate.add(lblDueDays);

		cOv.fill = java.awt.GridBagConstraints.HORIZONTAL;
		cOv.insets = new java.awt.Insets(0,5, 0, 0);
		cOv.gridx = 1;
		cOv.gridy = 0;
		txtDueDays.setPreferredSize(new Dimension(100,20));
		gridbagOv.setConstraints(txtDueDays, cOv);
		panelDueDate.add(txtDueDays);
		
		cOv.insets = new java.awt.Insets(0,1,0,0);
		cOv.fill = java.awt.GridBagConstraints.NONE;
		cOv.gridx = 2;
		cOv.gridy = 0;
		btnDueDays.setIcon(infocolIcon);
		btnDueDays.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		gridbagOv.setConstraints(btnDueDays, cOv);
		panelDueDate.add(btnDueDays);
		btnDueDays.addActionListener(this);
		
		
		//Due Unit
		cOv.insets = new java.awt.Insets(0,15, 0, 0);
		cOv.anchor = java.awt.GridBagConstraints.WEST; 
		cOv.gridx = 3;
		cOv.gridy = 0;
		
		gridbagOv.setConstraints(lblDueUnit, cOv);
		panelDueDate.add(lblDueUnit);

		cOv.fill = java.awt.GridBagConstraints.HORIZONTAL;
		cOv.insets = new java.awt.Insets(0,5, 0, 0);
		cOv.gridx = 4;
		cOv.gridy = 0;
		// The combo items are the MEANING values in lookup_code order, as returned by the query in
		// setDueDateMaps.
		Vector datainVc = getDatainVc(dueUnitList);
		cbDueUnit = new JComboBox<String>(datainVc);
		gridbagOv.setConstraints(cbDueUnit, cOv);
		panelDueDate.add(cbDueUnit);
		
		//Due Type
		cOv.insets = new java.awt.Insets(0,15, 0, 0);
		cOv.anchor = java.awt.GridBagConstraints.WEST; 
		cOv.gridx = 5;
		cOv.gridy = 0;
		
		gridbagOv.setConstraints(lblDueType, cOv);
		panelDueDate.add(lblDueType);

		cOv.fill = java.awt.GridBagConstraints.HORIZONTAL;
		cOv.insets = new java.awt.Insets(0,5, 0, 0);
		cOv.gridx = 6;
		cOv.gridy = 0;
		Vector datainVc1 = getDatainVc(dueTypeList);
		cbDueType = new JComboBox<String>(datainVc1);
		gridbagOv.setConstraints(cbDueType, cOv);
		panelDueDate.add(cbDueType);
	
		//OR row
		
		cOv.insets = new java.awt.Insets(15,0, 0, 0);
		cOv.anchor = java.awt.GridBagConstraints.WEST; 
		cOv.gridx = 0;
		cOv.gridy = 1;
		// Spans all seven columns used by the due-days row (0 to 6).
		cOv.gridwidth = 7;
		gridbagOv.setConstraints(lblOr2, cOv);
		panelDueDate.add(lblOr2);
		
		
		// duedate infolet
		cOv.insets = new java.awt.Insets(15,0, 0, 0);
	
		cOv.anchor = java.awt.GridBagConstraints.WEST; 
		cOv.gridx = 0;
		cOv.gridy = 2;
		cOv.gridwidth = 7; 
		JPanel dueDateInfoletPanel = getDueDateInfoletPanel();
		gridbagOv.setConstraints(dueDateInfoletPanel, cOv);
		panelDueDate.add(dueDateInfoletPanel);

		return panelDueDate;
	}
	
	/**
	 * One row holding the due-date infolet label, its text field and a picker button that opens
	 * the same rule wizard as the other infolet fields.
	 */
	JPanel getDueDateInfoletPanel()
	{
		JPanel panelDueDateInfolet = new JPanel();
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panelDueDateInfolet.setLayout(grid);
		 
		c.insets = new java.awt.Insets(0,0,0,0);
		c.anchor = java.awt.GridBagConstraints.WEST; 
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1; 
		grid.setConstraints(lblDueDateInfolet, c);
		panelDueDateInfolet.add(lblDueDateInfolet);

		c.fill = java.awt.GridBagConstraints.HORIZONTAL;
		c.insets = new java.awt.Insets(0,5, 0, 0);
		c.gridx = 1;
		c.gridy = 0;
		txtDueDateInfolet.setPreferredSize(new Dimension(410,20));
		grid.setConstraints(txtDueDateInfolet, c);
		panelDueDateInfolet.add(txtDueDateInfolet); 
		
		c.insets = new java.awt.Insets(0,1,0,0);
		c.fill = java.awt.GridBagConstraints.NONE;
		c.gridx = 2;
		c.gridy = 0;
		btnDueDateInfolet.setIcon(infocolIcon);
		btnDueDateInfolet.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
		grid.setConstraints(btnDueDateInfolet, c);
		panelDueDateInfolet.add(btnDueDateInfolet);
		btnDueDateInfolet.addActionListener(this);
		
		return panelDueDateInfolet;
	}
	
	/**
	 * Fills the saved values into the form. Name and description are set before any database work,
	 * so they still appear when the database is down; the early return skips activity, org-id and
	 * due-date loading, and the finally block still hands the connection back.
	 */
	void loadFormData()
	{
		Connection con = null ; 
		ArrayList activityList=null;
		try
		{
			if(hm.get("WIRE_NAME")!=null)
				txtWireName.setText(hm.get("WIRE_NAME").toString());

			if(hm.get("DESCRIPTION")!=null)
				txtDescription.setText(hm.get("DESCRIPTION").toString());

			con = getDefaultConnection(CLASS_ID,false);
			if(isDBDown())
				return ;
			int enterpriseID = getEnterpriseId();
			// The full activity list for the enterprise is fetched so the stored activity id can
			// be shown as its name.
			activityList = AssignActivities.getActivityList(con,"","",enterpriseID+"",false);

			String actId=hm.get("ASSIGNED_ACTIVITY_ID")!=null?hm.get("ASSIGNED_ACTIVITY_ID").toString():"";

			if(actId.length()>0)
			{
				String actName = AssignActivities.getActivityName(activityList, actId);
				txtActivity.setText(actName);
			}
			
			//org id
			String orgMetricId = hm.get("ORG_METRIC_ID")!=null?hm.get("ORG_METRIC_ID").toString():"";
			String orgColSeq = hm.get("ORG_COLUMN_SEQUENCE")!=null?hm.get("ORG_COLUMN_SEQUENCE").toString():"";
			com.fendatix.log.Logger.debug(CLASS_ID, "orgInfoletId: "+orgMetricId+", orgColSeq: "+orgColSeq, null);
			
			// The org-id field is filled only when both ids are stored and the lookup returns a
			// two-element array of non-empty names, shown as "infolet.column".
			if(orgMetricId.length()>0 && orgColSeq.length()>0)
			{
				String[] nameArray={"",""};
				nameArray = WFInfoletLookup.infolet_Colum_Names_Lookup(orgMetricId+"."+orgColSeq, con, Integer.parseInt(enterprise_id));
				if(nameArray!=null && nameArray.length==2 && nameArray[0]!=null && nameArray[0].length()>0 && nameArray[1]!=null && nameArray[1].length()>0)
				{
					txtInfoletForOrgId.setText(nameArray[0]+"."+nameArray[1]);
				}
			}
			// Due dates are loaded with the same connection, before finally returns it.
			populateDueDates(con);
		}
		catch(Exception ex)
		{
			com.fendatix.log.Logger.error(CLASS_ID, "exception: "+ex, ex);
		}
		finally{
			returnConnection(con);
		} 
	}
	
	/**
	 * Dispatches on the clicked button. The picker buttons open lookup windows owned by whichever
	 * window the form was built with, each given the text field it fills; submit validates and
	 * saves; cancel reports invalid data.
	 */
	public void actionPerformed(ActionEvent e) {
			
			Connection con = null;
			if(e.getSource() == btnInfolet1){
				setCursorWait();
				if(f!=null)
				{
					new RuleWizard1(f, hm, txtAssignTo,"wire",true,1);
				}
				else
				{
					new RuleWizard1(d, hm, txtAssignTo,"wire",true,1);
				}
				setCursorArrow();
			}
			else if(e.getSource() == btnInfoletForOrgId){
				setCursorWait();
				if(f!=null)
				{
					new RuleWizard1(f, hm, txtInfoletForOrgId,"wire",true,1);
				}
				else
				{
					new RuleWizard1(d, hm, txtInfoletForOrgId,"wire",true,1);
				}
				setCursorArrow();
			}
			else if(e.getSource() == btnActivity){
				setCursorWait();
				new AssignActivities(f,txtActivity).startForm();
				setCursorArrow();
				
			}
			else if(e.getSource() == btnEmail){
				setCursorWait();
				HashMap hpEmail = new HashMap();
				if(hm.get(C_EMAIL_ACTION)!=null)
					hpEmail = (HashMap)hm.get(C_EMAIL_ACTION);
				// Index 1 opens the template editor, which reports back through
				// propertyChange. Other indexes open the plain email editor. Both get the map
				// under EMAIL_ACTION, or a new empty map if there is none. They take only a
				// frame as owner, so opened from the dialog (f null) they have none.
				if(cbEmailOption.getSelectedIndex()==1)
				{
					templateEmail = new EditActionEmailTemplate(f,hpEmail,true);
					templateEmail.addPropertyChangeListener(this);
					templateEmail.startForm();
				}
				else {
					normalEmail = new EditActionEmail(f,hpEmail,true,true);
					normalEmail.startForm();
				}
				setCursorArrow();
				
			}
			else if(e.getSource() == btnInfoCol){
				setCursorWait();
				// Without the override checkbox checked, the click only toggles the wait cursor
				// and opens nothing.
				if(ckbOverride.isSelected()){
					if(f!=null)
						new InfoletColumnList(f,hm,txtOverrideTo);	
					else 
						new InfoletColumnList(d,hm,txtOverrideTo);
				}	
				setCursorArrow();
			}
			else if(e.getSource() == btnDueDays){
				setCursorWait();
				if(f!=null)
				{
					new RuleWizard1(f, hm, txtDueDays,"wire",true,1);
				} 
				else
				{
					new RuleWizard1(d, hm, txtDueDays,"wire",true,1);
				}
				setCursorArrow();
			}
			else if(e.getSource() == btnDueDateInfolet){
				setCursorWait();
				if(f!=null)
				{
					new RuleWizard1(f, hm, txtDueDateInfolet,"wire",true,1);
				} 
				else
				{
					new RuleWizard1(d, hm, txtDueDateInfolet,"wire",true,1);
				}
				setCursorArrow();
			}
			else if(e.getSource() == btnSubmit){
				// Submit runs its checks in a fixed order: database available, name and
				// description, email type, then the field rules below. Only the first failing rule
				// shows its message, and nothing is written to hm until all pass.
				setCursorWait();
				try
				{
					boolean valid;
					con = getDefaultConnection(CLASS_ID,false);
					if(isDBDown())
					{
						setCursorArrow();
						return ;
					}
					valid = isValidConnector();
					if(!valid)
					{
						setCursorArrow();
						return ;
					}
					valid = isValidEmailType();
					if(!valid)
					{
						setCursorArrow();
						return ;
					}
					
					String assignTo = txtAssignTo.getText().trim();
					String activity = txtActivity.getText().trim();
					String orgId = txtInfoletForOrgId.getText().trim();
					String dueDays = txtDueDays.getText().trim();
					String dueDateInfolet = txtDueDateInfolet.getText().trim();
					
					String strDueType = (String) cbDueType.getSelectedItem();
					
					// The due-type code is worked out here, before validation, because the
					// business-calendar rule below needs it.
					String dueTypeCode = convertMapping(dueTypeList,strDueType,"MEANING","LOOKUP_CODE");
					

					// Exactly one of infolet text or activity must be filled; with an activity,
					// the org-id infolet column is also required.
					if(assignTo.length()==0 && activity.length()==0)   //cannot be both blank
					{   
						JOptionPane.showMessageDialog(w, getErrorMessage("assign_to_infolet_activity_empty"), "Error", JOptionPane.ERROR_MESSAGE);
					}
					else if(assignTo.length()>0 && activity.length()>0)
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("assign_to_infolet_activity_not_both"), "Error", JOptionPane.ERROR_MESSAGE);
					}
					else if(activity.length()>0 && orgId.length()<=0)
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("activity_infolet_for_org_id_both"), "Error", JOptionPane.ERROR_MESSAGE);
					}
					else if(ckbOverride.isSelected() && txtOverrideTo.getText().length()==0)
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("override_field_empty"), "Error", JOptionPane.ERROR_MESSAGE);
					}
					else if(dueDays.length()>0 && dueDateInfolet.length()>0)
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("due_date_not_both"), "Error", JOptionPane.ERROR_MESSAGE);
					}
					else if(dueDays.length()>0 && ((dueDays.indexOf(".")<=0 && (!AroundNumber.checkIsPosInt(dueDays) )  )
							|| (dueDays.indexOf(".")>0 &&!checkInfoletColumn(con,dueDays.trim())  )))
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("invalid_due_days_infolet"), "Error", JOptionPane.ERROR_MESSAGE);
					} 
					else if(dueDateInfolet.length()>0 && (dueDateInfolet.indexOf(".")<=0 ||(!checkInfoletColumn(con,dueDateInfolet.trim()))))
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("invalid_due_date_infolet"), "Error", JOptionPane.ERROR_MESSAGE);
					}
					else if(dueDays.length()>0 && BUSINESS_CALENDAR.equals(dueTypeCode)&& orgId.length()<=0)
					{
						JOptionPane.showMessageDialog(w, getErrorMessage("infolet_org_empty"), "Error", JOptionPane.ERROR_MESSAGE);
					}
					else   
					{
						// An activity clears ASSIGN_TO and stores the activity id, resolved from
						// its name through a fresh activity list; infolet text clears the stored
						// activity id instead.
						if(txtActivity.getText().trim().length()>0)
						{
							int enterpriseID = getEnterpriseId();
							String id = AssignActivities.getActivityId(AssignActivities.getActivityList(con,"","",enterpriseID+"",false), txtActivity.getText().trim());

							hm.put("ASSIGNED_ACTIVITY_ID", id);
							com.fendatix.log.Logger.debug(CLASS_ID, "assigned activity id: "+id, null);
							hm.put("ASSIGN_TO", null);
						}
						else if(txtAssignTo.getText().trim().length()>0)
						{
							hm.put("ASSIGNED_ACTIVITY_ID", null);
						}
						
						// Org ids are stored before the assignment keys, using the submit
						// connection.
						putInfoletForOrgIds(con);
						
						// When the ids are not both stored, non-empty text is saved as plain text;
						// when they are, assignValidate re-resolves the current text, because the
						// user may have typed over a picked column.
						if((hm.get("ASSIGN_METRIC_ID") == null|| hm.get("ASSIGN_COLUMN_SEQUENCE") == null)
								&&txtAssignTo.getText().length()>0)
						{
							hm.put("ASSIGN_TO", txtAssignTo.getText());
							hm.put("ASSIGN_METRIC_ID", null);
							hm.put("ASSIGN_COLUMN_SEQUENCE", null);
						} 
						else if(hm.get("ASSIGN_METRIC_ID") != null && hm.get("ASSIGN_COLUMN_SEQUENCE") != null){
							assignValidate();
						}
						// A checked override stores "1" and either plain text or, through
						// overrideValidate, a resolved infolet column. An unchecked one stores "0"
						// and clears both override ids.
						if(ckbOverride.isSelected()){
							hm.put("OVERRIDE","1");
							if(hm.get("OVERRIDE_METRIC_ID") == null|| hm.get("OVERRIDE_COLUMN_SEQUENCE") == null){
								hm.put("OVERRIDE_VALUE",txtOverrideTo.getText());
								hm.put("OVERRIDE_METRIC_ID", null);
								hm.put("OVERRIDE_COLUMN_SEQUENCE", null);
							}
							else if(hm.get("OVERRIDE_METRIC_ID") != null && hm.get("OVERRIDE_COLUMN_SEQUENCE") != null){
								overrideValidate();
							}
						}
						else if(!ckbOverride.isSelected()){
							hm.put("OVERRIDE","0");
							hm.put("OVERRIDE_METRIC_ID", null);
							hm.put("OVERRIDE_COLUMN_SEQUENCE", null);
						}
						if(ckbOverride.isSelected()){
						}
						
						// The global checkbox icon is restored before the data-valid event, so
						// whatever the listener opens next gets the normal icon.
						UIManager.put("CheckBox.icon",new IconUIResource(ckIcon));
						ckbOverride.updateUI();
						
						int optionFlag = EMAIL_OPTION;
						if(cbEmailOption.getSelectedIndex()==EMAIL_OPTION)
						{
							if(hasAutoZapletEmail())
								hm.put(C_EMAIL_ACTION, null);
						}
						else if(cbEmailOption.getSelectedIndex()==TEMPLATE_EMAIL_OPTION){
							optionFlag = TEMPLATE_EMAIL_OPTION;
							if(hasAutoZapletEmail())
								hm.put(C_EMAIL_ACTION, null);
						}
						else if(cbEmailOption.getSelectedIndex()==ZAPLET_OPTION){
							optionFlag = ZAPLET_OPTION;
							if(!hasAutoZapletEmail())
							{
								hm.put(C_EMAIL_ACTION,generateZapletEmail());
							}
						}
						hm.put("TEMPLATE_EMAIL", optionFlag+"");
						// A null or empty email map is removed entirely rather than saved empty.
						if(hm.get(C_EMAIL_ACTION)==null || ((HashMap)hm.get(C_EMAIL_ACTION)).isEmpty()){
							com.fendatix.log.Logger.debug(CLASS_ID,"key EMAIL_ACTION is removed from hashmap",null);
							hm.remove(C_EMAIL_ACTION);
						}
						//save iterative assignement flag
						if(ckbIterative.isSelected())
							hm.put("ITERATIVE_ASSIGNMENTS", "Y");
						else
							hm.put("ITERATIVE_ASSIGNMENTS", "N");
						
						hm.put("WIRE_NAME", txtWireName.getText().trim());
						hm.put("DESCRIPTION", txtDescription.getText().trim());
						
						// Due dates are written last with the still-open connection; only then
						// does the data-valid event report success.
						putDueDates(con);
						com.fendatix.log.Logger.debug(CLASS_ID,"save hashmap hm: "+hm,null);
						firePropertyChangeDataValid(true);
					}
				}
				catch(Exception ex)
				{
					com.fendatix.log.Logger.error(CLASS_ID, "exception: "+ex, ex);
					
				}
				finally
				{
					returnConnection(con);
				}
				setCursorArrow();
			}
			else if(e.getSource() == btnCancel){
					UIManager.put("CheckBox.icon",new IconUIResource(ckIcon));
					ckbOverride.updateUI();
					firePropertyChangeDataValid(false);
			}
		}
	
	/**
	 * Chooses the email map to show. A map already in hm with a non-empty ACTION_NAME is kept.
	 * Otherwise, an ACTION_ID other than "0" is loaded from the database, so a map holding only
	 * ACTION_ID "57" is refetched. Otherwise the map is empty. The result is always stored back
	 * under EMAIL_ACTION.
	 */
	void loadEmailData(){
		String actionId = "";
		HashMap hpEmail = new HashMap();
		if(hm.get(C_EMAIL_ACTION)!=null &&
				((HashMap)hm.get(C_EMAIL_ACTION)).get("ACTION_ID")!=null && ((HashMap)hm.get(C_EMAIL_ACTION)).get("ACTION_ID").toString().length()>0)
			actionId = ((HashMap)hm.get(C_EMAIL_ACTION)).get("ACTION_ID").toString();
		if(hm.get(C_EMAIL_ACTION)!=null &&
				((HashMap)hm.get(C_EMAIL_ACTION)).get("ACTION_NAME")!=null && ((HashMap)hm.get(C_EMAIL_ACTION)).get("ACTION_NAME").toString().length()>0)
		{
			hpEmail = (HashMap)hm.get(C_EMAIL_ACTION);
			com.fendatix.log.Logger.debug(CLASS_ID,"hpEmail from memory: "+hpEmail,null);
			
		}
		else if(actionId.length()>0 && !actionId.equals("0"))
		{
			hpEmail = getEmailAction(actionId);
			com.fendatix.log.Logger.debug(CLASS_ID,"hpEmail from DB: "+hpEmail,null);
		}
		hm.put(C_EMAIL_ACTION, hpEmail);
		com.fendatix.log.Logger.debug(CLASS_ID,"load email hashmap: "+hpEmail,null);	
	}
	
	/**
	 * TEMPLATE EMAIL is refused without a template name. Choosing plain EMAIL blanks any template
	 * name left in the map so it is not saved. Zaplet is not checked here.
	 */
	boolean isValidEmailType(){
		com.fendatix.log.Logger.debug("XXXXXXXXxx","hm: "+hm,null);
		String emailTypeName = cbEmailOption.getSelectedItem().toString();
		com.fendatix.log.Logger.debug("XXXXXXXXxx","selectedEmailType: "+emailTypeName,null);
		String templateName = "";
		HashMap hpEmail = new HashMap();
		if(hm.get(C_EMAIL_ACTION)!=null){
			hpEmail = (HashMap)hm.get(C_EMAIL_ACTION);
			com.fendatix.log.Logger.debug("XXXXXXXXxx","hp: "+hpEmail,null);
			if(hpEmail.get("TEMPLATE_NAME")!=null){
				templateName = hpEmail.get("TEMPLATE_NAME").toString();
			}
		}
		com.fendatix.log.Logger.debug("XXXXXXXXxx","templateName: "+templateName,null);
		
		if(emailTypeName.equals("TEMPLATE EMAIL") && templateName.length()==0)
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("invalid_email_type"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}else if(emailTypeName.equals("EMAIL") && templateName.length()>0){
			
			if(hpEmail.get("TEMPLATE_NAME")!=null)
				hpEmail.put("TEMPLATE_NAME", "");
			hm.put(C_EMAIL_ACTION, hpEmail);
		}
		return true;
	}
	
	/**
	 * Checks the trimmed name (required, at most 100 characters) and trimmed description
	 * (required, at most 1000 characters), showing one message for the first failure.
	 */
	boolean isValidConnector(){
		if(txtWireName.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("wire_name_empty"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(txtWireName.getText().trim().length()>100)
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("wire_name_over_limit"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		if(txtDescription.getText().trim().equals(""))
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("description_empty"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if(txtDescription.getText().trim().length()>1000)
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("description_over_limit"), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * The combo enables the email editor for every entry except Zaplet. Checking the override
	 * makes its field editable. Unchecking clears the field and all four override keys, so
	 * checking it again starts from an empty value.
	 */
	public void itemStateChanged(ItemEvent e) {
		
		if(e.getSource() == cbEmailOption){
			if(cbEmailOption.getSelectedIndex() == ZAPLET_OPTION)
				btnEmail.setEnabled(false);
			else
				btnEmail.setEnabled(true);
		}
		else if(e.getSource() == ckbOverride && ckbOverride.isSelected()){
			txtOverrideTo.setEditable(true);
			lblAssignField.setText(C_OVERRIDE_FIELD+"*");
		}
		else if(e.getSource() == ckbOverride)
		{
			txtOverrideTo.setText("");
			hm.put("OVERRIDE_VALUE", null);
			hm.put("OVERRIDE_METRIC_ID", null);
			hm.put("OVERRIDE_COLUMN_SEQUENCE", null);
			hm.put("OVERRIDE_INFOLET_COLUMN_COMBINE", null);
			txtOverrideTo.setEditable(false);
			txtOverrideTo.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
			lblAssignField.setText(C_OVERRIDE_FIELD);
		}
		
	}

	/**
	 * Registered only on the template email editor; after logging, every event it sends closes
	 * that editor.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String changeName = e.getPropertyName();
		com.fendatix.log.Logger.debug(CLASS_ID,"e.getPropertyName() ="+e.getPropertyName(),null);
		com.fendatix.log.Logger.debug(CLASS_ID,"e.getNewValue ="+e.getNewValue(),null);
		if(changeName == "ObjectModifiedByUserChangedProperty"){
			boolean isDataValid = (Boolean)e.getNewValue();
			com.fendatix.log.Logger.debug(CLASS_ID,"caught the change event...isDataValid..."+isDataValid,null);
		}
		templateEmail.disposeForm();
		
	}
	
	//put infolet column pairs if infolet and others if other combination
	void assignValidate()
	{
		//check if the text contains a fullstop
		Connection con = null;
		// Only text with a dot is looked up: when both ids returned are positive, the ids replace
		// ASSIGN_TO; otherwise the text is kept as plain ASSIGN_TO. If the database is down or the
		// lookup throws, hm is left as it was.
		if(txtAssignTo.getText().indexOf(".")!=-1)
		{
			try 
			{
				con = getDefaultConnection(CLASS_ID,false);
				if(isDBDown())
					return ; 
				//check if the text is a combintion of infolet and column
				int[] id = {0,0};
				id = WFInfoletLookup.infolet_Colum_Ids_Lookup(txtAssignTo.getText(), con, Integer.parseInt(enterprise_id));
				if(id[0]>0 && id[1]>0){
					hm.put("ASSIGN_TO", null);
					hm.put("ASSIGN_METRIC_ID", id[0]+"");
					hm.put("ASSIGN_COLUMN_SEQUENCE", id[1]+"");
				}
				else
				{
					hm.put("ASSIGN_TO", txtAssignTo.getText());
					hm.put("ASSIGN_METRIC_ID", null);
					hm.put("ASSIGN_COLUMN_SEQUENCE", null);
				}
			}
			catch(Exception ex)
			{
			}
			finally
			{
				returnConnection(con);
			}
		}
		else
		{
			hm.put("ASSIGN_TO", txtAssignTo.getText());
			hm.put("ASSIGN_METRIC_ID", null);
			hm.put("ASSIGN_COLUMN_SEQUENCE", null);
		}
	}
	
	/**
	 * Uses the caller's connection. Text without a dot, or one that does not resolve to two
	 * positive ids, clears both org keys, so unresolved org text is not saved.
	 */
	void putInfoletForOrgIds(Connection con)
	{
		if(txtInfoletForOrgId.getText().indexOf(".")==-1){
			hm.put("ORG_METRIC_ID", null);
			hm.put("ORG_COLUMN_SEQUENCE", null);
		}else{
			int[] id = {0,0};
			id = WFInfoletLookup.infolet_Colum_Ids_Lookup(txtInfoletForOrgId.getText(), con, Integer.parseInt(enterprise_id));
			if(id[0]>0 && id[1]>0 )
			{
				hm.put("ORG_METRIC_ID", id[0]+"");
				hm.put("ORG_COLUMN_SEQUENCE", id[1]+"");
			}
			else
			{
				hm.put("ORG_METRIC_ID", null);
				hm.put("ORG_COLUMN_SEQUENCE", null);
			}
		}
	}
	
	/**
	 * Same split as assignValidate for the override: no dot stores plain OVERRIDE_VALUE; a
	 * resolved pair stores the ids and clears the value; an unresolved pair falls back to plain
	 * text and also clears the saved combined text.
	 */
	void overrideValidate()
	{
		Connection con = null;
		if(txtOverrideTo.getText().indexOf(".")==-1){
			hm.put("OVERRIDE_VALUE", txtOverrideTo.getText());
			hm.put("OVERRIDE_METRIC_ID", null);
			hm.put("OVERRIDE_COLUMN_SEQUENCE", null);
		}else{
			try{
				con = getDefaultConnection(CLASS_ID,false);
				if(isDBDown())
					return ;
				int[] id = {0,0};
				id = WFInfoletLookup.infolet_Colum_Ids_Lookup(txtOverrideTo.getText(), con, Integer.parseInt(enterprise_id));
				if(id[0]>0 && id[1]>0 )
				{
					hm.put("OVERRIDE_VALUE", null);
					hm.put("OVERRIDE_METRIC_ID", id[0]+"");
					hm.put("OVERRIDE_COLUMN_SEQUENCE", id[1]+"");
				}
				else
				{
					hm.put("OVERRIDE_VALUE", txtOverrideTo.getText());
					hm.put("OVERRIDE_METRIC_ID", null);
					hm.put("OVERRIDE_COLUMN_SEQUENCE", null);
					hm.put("OVERRIDE_INFOLET_COLUMN_COMBINE", null);
				}
			}catch(Exception ex){
			}finally{
				returnConnection(con);
			}
		}
	}	
	
	/**
	 * Returns true in both branches. Its only effect is that, when combined infolet text was
	 * stored and the field now holds different text, the new text becomes plain ASSIGN_TO and both
	 * ids are cleared.
	 */
	boolean validateActionMetric()
	{
		 Connection con = null;
		 Statement statement = null;
		 ResultSet resultSet = null;
		 Statement statement2 = null;
		 ResultSet resultSet2 = null;		
		int count = 0;
		String metricColCombine = (String)hm.get("METRIC_COL_COMBINE");
		String infoletCol = txtAssignTo.getText();
		if(metricColCombine!=null&&!infoletCol.equals(metricColCombine)){
			hm.put("ASSIGN_TO",infoletCol);
			hm.put("ASSIGN_METRIC_ID",null);
			hm.put("ASSIGN_COLUMN_SEQUENCE",null);
			return true;
		}
		return true;
	}
	/**
	 * Turns a "metricId.sequence" string into its display text through the lookup helper; returns
	 * null when the database is down or the lookup throws.
	 */
	String getInfolet_Column(String colum_Name)
	{
		String s_text = null;
		Connection con = null ; 
        
		try
	    {
	    	con = getDefaultConnection(CLASS_ID,false);  
	    	if(isDBDown())
				return s_text; 
	   		
	   		s_text = WFInfoletLookup.infolet_Colum_Pair(colum_Name, con,Integer.parseInt(enterprise_id));
	    	
	    }
	    catch(Exception e)
	    {
	    }
	    finally
	    {
	    	
	          returnConnection(con);
	    } 
	    return s_text;
	}
	
/**
 * Loads both due-date lookups into fresh lists, skipping null codes and code '0', in lookup_code
 * order. Each row is a new local map that hides the hm field inside the loops. A failure leaves
 * the lists holding whatever rows were read so far.
 */
void setDueDateMaps()
{
	Connection con = null;
	
	Statement statement = null;
	ResultSet resultSet = null;
	
	String query ;
	try {
		dueUnitList = new ArrayList();
		dueTypeList = new ArrayList();
	    
	    con = getDefaultConnection(CLASS_ID,false);
	    
	    query = "select lookup_code, meaning from si_lookups " +
	    		"where lookup_type = 'DUE_IN_TYPE' " +
	    		" and lookup_code is not null and lookup_code != '0' " +
	    		" ORDER BY lookup_code";
	    
	    statement = con.createStatement();
	    resultSet = statement.executeQuery(query);	
	    while(resultSet.next()){
	    	HashMap hm = new HashMap();
	    	hm.put("LOOKUP_CODE", (resultSet.getString(1)!=null)?resultSet.getString(1).toString():"");
	    	hm.put("MEANING", (resultSet.getString(2)!=null)?resultSet.getString(2):"");
	    	dueUnitList.add(hm);
		}
	    
	    query = "select lookup_code, meaning from si_lookups " +
	    		"where lookup_type = 'DUE_DAYS_TYPE' " +
	    		" and lookup_code is not null and lookup_code != '0' " +
	    		" ORDER BY lookup_code";
	    // Running a second query on the same Statement closes its first ResultSet under JDBC
	    // rules, so only this one needs closing in finally.
	    resultSet = statement.executeQuery(query);
	    
	    while(resultSet.next()){
	    	HashMap hm = new HashMap();
	    	hm.put("LOOKUP_CODE", (resultSet.getString(1)!=null)?resultSet.getString(1).toString():"");
	    	hm.put("MEANING", (resultSet.getString(2)!=null)?resultSet.getString(2):"");
	    	dueTypeList.add(hm);
		}
	} catch (Exception e) {
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
		
	}
	finally
	{
		SQLHelper.closeResultSet(resultSet);
		SQLHelper.closeStatement(statement);
		returnConnection(con);
	}
}

/**
 * Returns the MEANING of each row in list order; a null list gives an empty Vector, and an error
 * stops the loop but keeps the items added so far.
 */
Vector getDatainVc(ArrayList arrLst)
{
	Vector v = new Vector();
	try{
		if(arrLst==null)
			return v;
		for(int i = 0;i<arrLst.size();i++)
		{
			HashMap hm = (HashMap)arrLst.get(i);
			v.addElement(hm.get("MEANING").toString());
		}
	}catch(Exception e){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
		
	}
	return v;
}

/**
 * Clears every due-date key first, so empty fields erase earlier values and ITERATIVE_DUE_DATE
 * always ends up "N". Unit and type codes are saved only together with due days.
 */
void putDueDates(Connection con)
{
	//clear
	hm.put("DUE_DATE_METRIC_ID", null);
	hm.put("DUE_DATE_COL_SEQ", null);
	hm.put("ITERATIVE_DUE_DATE", "N");
	hm.put("DUE_DAYS", null);
	hm.put("DUE_DAYS_METRIC_ID", null);
	hm.put("DUE_DAYS_COL_SEQ", null);
	hm.put("DUE_DAYS_UNITS", null);
	hm.put("DUE_DAYS_TYPE", null);
	
	
	//due days
	if(txtDueDays.getText().trim().length()>0)
	{
		// Due days without a dot are saved as the number; with a dot they are saved as infolet and
		// column ids, or cleared if the lookup fails, and DUE_DAYS stays null.
		if(txtDueDays.getText().indexOf(".")==-1)
		{
			hm.put("DUE_DAYS", txtDueDays.getText().trim());
			hm.put("DUE_DAYS_METRIC_ID", null);
			hm.put("DUE_DAYS_COL_SEQ", null);
		}
		else{
			int[] id = {0,0};
			id = WFInfoletLookup.infolet_Colum_Ids_Lookup(txtDueDays.getText(), con, Integer.parseInt(enterprise_id));
			if(id[0]>0 && id[1]>0 )
			{
				hm.put("DUE_DAYS_METRIC_ID", id[0]+"");
				hm.put("DUE_DAYS_COL_SEQ", id[1]+"");
			}
			else
			{
				hm.put("DUE_DAYS_METRIC_ID", null);
				hm.put("DUE_DAYS_COL_SEQ", null);
			}
			hm.put("DUE_DAYS", null);
		}
		String strDueUnit = (String) cbDueUnit.getSelectedItem();
		String strDueType = (String) cbDueType.getSelectedItem();
		
		String dueUnitCode = convertMapping(dueUnitList,strDueUnit,"MEANING","LOOKUP_CODE");
		String dueTypeCode = convertMapping(dueTypeList,strDueType,"MEANING","LOOKUP_CODE");
		
		hm.put("DUE_DAYS_UNITS", dueUnitCode);
		hm.put("DUE_DAYS_TYPE", dueTypeCode);
	}
	
	//due date
	if(txtDueDateInfolet.getText().trim().length()>0)
	{
		//put infolet/column
		if(txtDueDateInfolet.getText().indexOf(".")==-1)
		{
			hm.put("DUE_DATE_METRIC_ID", null);
			hm.put("DUE_DATE_COL_SEQ", null);
			
		}
		else{
			int[] id = {0,0};
			id = WFInfoletLookup.infolet_Colum_Ids_Lookup(txtDueDateInfolet.getText(), con, Integer.parseInt(enterprise_id));
			if(id[0]>0 && id[1]>0 )
			{
				hm.put("DUE_DATE_METRIC_ID", id[0]+"");
				hm.put("DUE_DATE_COL_SEQ", id[1]+"");
			}
			else
			{
				hm.put("DUE_DATE_METRIC_ID", null);
				hm.put("DUE_DATE_COL_SEQ", null);
			}
		}
	}
}

/**
 * True only when the trimmed text contains a dot and the lookup returns two positive ids; empty
 * text, no dot or an exception gives false.
 */
boolean checkInfoletColumn(Connection con,String infoletCol)
{
	boolean valid = false;
	try{
		if(infoletCol.trim().length()>0)
		{
			//put infolet/column
			if(infoletCol.indexOf(".")==-1)
			{
				valid=false;
			}
			else{
				int[] id = {0,0};
				id = WFInfoletLookup.infolet_Colum_Ids_Lookup(infoletCol.trim(), con, Integer.parseInt(enterprise_id));
				if(id[0]>0 && id[1]>0 )
				{
					valid = true;
				}
				else
				{
					valid = false;
				}
			}
		}
		
	}catch(Exception e){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
		
	}
	return valid;
}

/**
 * Returns the to-value of the first row whose from-value equals input; for a row with LOOKUP_CODE
 * "A" and MEANING "B", input "B" from MEANING to LOOKUP_CODE gives "A". A null list, no match or
 * an error gives "".
 */
String convertMapping(ArrayList arrLst,String input,String from,String to)
{
	String output="";
	try{
		if(arrLst==null)
			return output;
		
		for(int i = 0;i<arrLst.size();i++)
		{
			HashMap hm = (HashMap)arrLst.get(i);
			if(input.equals(hm.get(from).toString()))
			{
				output = hm.get(to).toString();
				break;
			}
		}
	}catch(Exception ex){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+ex, ex);
		
	}
	return output;
}

/**
 * Missing unit or type codes default to "1" and "2" before being turned into combo text. DUE_DAYS
 * of "0" counts as empty, so the infolet ids are tried instead. A code with no matching row maps
 * to "", and a non-editable JComboBox ignores an item not in its list, so the current selection
 * stays.
 */
void populateDueDates(Connection con)
{
	try{
		String strDueDays = hm.get("DUE_DAYS")!=null?hm.get("DUE_DAYS").toString():"";
		String strDueDaysMetricId = hm.get("DUE_DAYS_METRIC_ID")!=null?hm.get("DUE_DAYS_METRIC_ID").toString():"";
		String strDueDaysColSeq= hm.get("DUE_DAYS_COL_SEQ")!=null?hm.get("DUE_DAYS_COL_SEQ").toString():"";
		String strDueDaysUnit = hm.get("DUE_DAYS_UNITS")!=null?hm.get("DUE_DAYS_UNITS").toString():"1";
		String strDueDaysType = hm.get("DUE_DAYS_TYPE")!=null?hm.get("DUE_DAYS_TYPE").toString():"2";
		
		if(strDueDays.length()>0 && !strDueDays.equals("0"))
		{
			txtDueDays.setText(strDueDays);
		}
		else if(strDueDaysMetricId.length()>0 && strDueDaysColSeq.length()>0)
		{
			String[] nameArray={"",""};
			nameArray = WFInfoletLookup.infolet_Colum_Names_Lookup(strDueDaysMetricId+"."+strDueDaysColSeq, con, Integer.parseInt(enterprise_id));
			if(nameArray!=null && nameArray.length==2 && nameArray[0]!=null && nameArray[0].length()>0 && nameArray[1]!=null && nameArray[1].length()>0)
			{
				txtDueDays.setText(nameArray[0]+"."+nameArray[1]);
			}
		}
		
		if(strDueDaysUnit.length() > 0) {
			String combo = convertMapping(dueUnitList,strDueDaysUnit,"LOOKUP_CODE","MEANING");
			cbDueUnit.setSelectedItem(combo);
		}
		if(strDueDaysType.length() > 0) {
			String combo = convertMapping(dueTypeList,strDueDaysType,"LOOKUP_CODE","MEANING");
			cbDueType.setSelectedItem(combo);
		}
		
		//due date infolet
		String strDueDateMetricId = hm.get("DUE_DATE_METRIC_ID")!=null?hm.get("DUE_DATE_METRIC_ID").toString():"";
		String strDueDateColSeq= hm.get("DUE_DATE_COL_SEQ")!=null?hm.get("DUE_DATE_COL_SEQ").toString():"";
		String strDueDateTaskIterations = hm.get("ITERATIVE_DUE_DATE")!=null?hm.get("ITERATIVE_DUE_DATE").toString():"N";
		
		// The due-date field is filled only when both ids are stored and both looked-up names are
		// non-empty, giving "infolet.column".
		if(strDueDateMetricId.length()>0 && strDueDateColSeq.length()>0)
		{
			String[] nameArray={"",""};
			nameArray = WFInfoletLookup.infolet_Colum_Names_Lookup(strDueDateMetricId+"."+strDueDateColSeq, con, Integer.parseInt(enterprise_id));
			if(nameArray!=null && nameArray.length==2 && nameArray[0]!=null && nameArray[0].length()>0 && nameArray[1]!=null && nameArray[1].length()>0)
			{
				txtDueDateInfolet.setText(nameArray[0]+"."+nameArray[1]);
			}
		}
	}catch(Exception e){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
		
	}
}


/**
 * Replaces the size that the constructors apply after pack.
 */
void setFramesize(int x,int y)
{
	FrameSizeX = x;
	FrameSizeY= y;
	
}

//check if iterative assignemnts set or not
String getIterativeFlag(String actionId)
{
	String flag = "N";
	//find out iteration flag from parameters table
	String query = "select ITERATION_FLAG from si_parameters " +
		" where CORRECTIVE_ACTION_ID = (SELECT CORRECTIVE_ACTION_ID FROM SI_ACTIONS WHERE ACTION_ID = ?) AND SEQUENCE_NUMBER = 1";
	com.fendatix.log.Logger.debug(CLASS_ID, "get iteration flag: "+query, null);
	Connection con = null;
	PreparedStatement stm = null;
	ResultSet rs = null;
	try{
		con = getDefaultConnection(CLASS_ID,false);
		if(isDBDown())
			return "N";
		stm = con.prepareStatement(query);
		stm.setLong(1, Long.parseLong(actionId.trim()));
		rs = stm.executeQuery();
		if(rs.next()){
			flag = rs.getString(1);
		}
		
	}catch(Exception e){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
	}
	finally{
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(stm);
		returnConnection(con);
	}
	return flag;
}

/**
 * Uses the DEFAULT_ZAPLET_TEMPLATE private property, or "default_zaplet.html" when it is missing
 * or empty.
 */
String getZapletTemplate(){
	String tempName = getController().getPrivateProperty("DEFAULT_ZAPLET_TEMPLATE");
	if(tempName == null || tempName.length()==0){
		tempName = "default_zaplet.html";
	}
	com.fendatix.log.Logger.debug(CLASS_ID, "default zaplet template: "+tempName, null);
	return tempName;
}
/**
 * Finds the drawing object whose id matches OBJECT_ID and returns its METRIC_ID. Returns "-1" when
 * none matches or the match has no METRIC_ID, which hasAutoZapletEmail then treats as no Zaplet
 * because -1 is not positive.
 */
String getAssignedInfoletId()
{
	String id = "-1";
	DwgSet dwgSet = MainCanvas.dwgSet;
	String objId = "";
	if(hm.get("OBJECT_ID")!=null)
		objId = hm.get("OBJECT_ID").toString();
	com.fendatix.log.Logger.debug(CLASS_ID, "curr obj id: "+objId, null);
	
	for(int i = 0;i<dwgSet.getSetSize();i++)
	{
		DwgObject dwObj = dwgSet.getObjectAtIndex(i);
		int objectId = dwObj.getObjectId();
		 
		HashMap hmProp = dwObj.getInternalProperties();
		if(objId.equals(objectId+""))
		{
			if(hmProp.get("METRIC_ID")!=null){
				id = hmProp.get("METRIC_ID").toString();
			}
			break;
		}
		
	}
	com.fendatix.log.Logger.debug(CLASS_ID, "assignedId: "+id, null);
	return id;
}
/**
 * True only when the email map is non-empty and its ZAPLET_INFOLET_ID parses to a number above
 * zero; a non-numeric id makes parseInt throw and is logged as false.
 */
boolean hasAutoZapletEmail(){
	boolean flag = false;
	try{
		if(hm.get(C_EMAIL_ACTION)!=null && !((HashMap)hm.get(C_EMAIL_ACTION)).isEmpty()){
			HashMap tempMap = (HashMap)hm.get(C_EMAIL_ACTION);
			if(tempMap.get("ZAPLET_INFOLET_ID")!=null){
				String zapletId = tempMap.get("ZAPLET_INFOLET_ID").toString();
				if(zapletId.length()>0 && Integer.parseInt(zapletId)>0)
					flag = true;
			}
		}
	}catch(Exception e){
		flag = false;
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
	}
	com.fendatix.log.Logger.debug(CLASS_ID, "hasAutoZapletEmail(): "+flag, null);
	return flag;
}

/**
 * Builds a new email-action map for the Zaplet option, with ACTION_ID set to the literal
 * "replace", the default Zaplet template and the infolet of this connector's drawing object.
 */
HashMap generateZapletEmail(){
	HashMap tempMap = new HashMap();
	try{
		tempMap.put("ACTION_ID","replace");
		// The name takes a random number below 100000 and cuts it at its first dot, so 12345.678
		// gives "Zaplet Email 12345"; a tiny value printed as "1.2E-4" gives "Zaplet Email 1".
		String actionName = new StringBuffer().append("Zaplet Email ").append(Math.random()*100000.0).toString();
		if(actionName.indexOf(".")>0)
			actionName = actionName.substring(0,actionName.indexOf("."));
		tempMap.put("ACTION_NAME",actionName);
		tempMap.put("TEMPLATE_NAME",getZapletTemplate());
		tempMap.put("MESSAGE_SUBJECT","Zaplet Email");
		tempMap.put("MESSAGE_TEXT","");
		tempMap.put("ZAPLET_STYLE","Y");
		tempMap.put("ZAPLET_INFOLET_ID",getAssignedInfoletId());
		tempMap.put("ASSOCIATED_METRIC_NAME","");
		tempMap.put("MESSAGE_PRIORITY","");
		tempMap.put("RECIPIENT_EMAIL","");
		tempMap.put("ATTACHMENT_OPTION","");
		tempMap.put("ATTACHMENT_TYPE","");
		tempMap.put("ACTION_RUN_TYPE","1");
	}catch(Exception e){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
	}
	return tempMap;
}

/**
 * Returns a map that always holds ACTION_ID. The columns and IS_NEW "false" are added only when a
 * row for this action and enterprise exists, and the associated metric id is turned into its name.
 * If the database is down, only ACTION_ID is returned.
 */
HashMap getEmailAction(String actionId)
{
	HashMap hp = new HashMap();
	hp.put("ACTION_ID",actionId);
	String query = "SELECT ACTION_NAME, TEMPLATE_NAME, MESSAGE_SUBJECT, MESSAGE_TEXT, ASSOCIATED_METRIC_ID, MESSAGE_PRIORITY, " +
		" RECIPIENT_EMAIL, ATTACHMENT_OPTION, ATTACHMENT_TYPE, ACTION_TYPE, ZAPLET_STYLE, " +
		" ASSOCIATED_REPORT_ID, ASSOCIATED_REPORT_USER_ID, ZAPLET_INFOLET_ID " +
		" FROM SI_ACTIONS " +
		" WHERE ACTION_ID = ?" +
		" AND ENTERPRISE_ID = ?";
	com.fendatix.log.Logger.debug(CLASS_ID, "get email action details: "+query, null);
	Connection con = null;
	PreparedStatement stm = null;
	ResultSet rs = null;
	try{
		con = getDefaultConnection(CLASS_ID,false);
		if(isDBDown())
			return hp;
		stm = con.prepareStatement(query);
		stm.setLong(1, Long.parseLong(actionId.trim()));
		stm.setInt(2, getEnterpriseId());
		rs = stm.executeQuery();
		if(rs.next()){
			hp.put("IS_NEW","false");
			hp.put("ACTION_NAME",rs.getString(1));
			hp.put("TEMPLATE_NAME",rs.getString(2));
			hp.put("MESSAGE_SUBJECT",rs.getString(3));
			hp.put("MESSAGE_TEXT",rs.getString(4));
			int metricId = 0;
			if(rs.getString(5)!=null && rs.getString(5).length()>0)
		 		metricId = Integer.valueOf(rs.getString(5));
		 	String metricName = "";
		 	if(metricId>0)
		 	{
		 		metricName = SQLMisc.getMetricName(con, metricId, getEnterpriseId(), getUserId());
		 	}
		 	hp.put("ASSOCIATED_METRIC_NAME",metricName);
			hp.put("MESSAGE_PRIORITY",rs.getString(6));
			hp.put("RECIPIENT_EMAIL",rs.getString(7));
			hp.put("ATTACHMENT_OPTION",rs.getString(8));
			hp.put("ATTACHMENT_TYPE",rs.getString(9));
			hp.put("ACTION_TYPE",rs.getString(10));
			hp.put("ZAPLET_STYLE",rs.getString(11));
			hp.put("ASSOCIATED_REPORT_ID",rs.getString(12));
			hp.put("ASSOCIATED_REPORT_USER_ID",rs.getString(13));
			hp.put("ZAPLET_INFOLET_ID",rs.getString(14));
			hp.put("ACTION_RUN_TYPE","1");
		}
		// Parameters are fetched even when no action row matched, and are then stored as a
		// possibly empty list.
		ArrayList parameters = getEmailActionParams(con, actionId);
		hp.put("ACTION_PARAMETERS", parameters);
	}catch(Exception e){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
	}
	finally{
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(stm);
		returnConnection(con);
	}
	return hp;
}

/**
 * Uses the caller's open connection and closes only its own statement and result set; each row
 * becomes a map of string column values, and an error returns the rows read so far.
 */
ArrayList getEmailActionParams(Connection con, String actionId)
{
	ArrayList list = new ArrayList();
	String query = "SELECT ACTION_ID, SEQUENCE_NUMBER, PARAMETER_NAME, PARAMETER_TYPE, SOURCE_METRIC_ID, SOURCE_METRIC_SEQ, " +
		"DEFAULT_VALUE, ITERATION_FLAG, XML " +
		" FROM SI_PARAMETERS " +
		" WHERE ACTION_ID = ?";
	com.fendatix.log.Logger.debug(CLASS_ID, "get email action PARAMETERS: "+query, null);
	PreparedStatement stm = null;
	ResultSet rs = null;
	try{
		stm = con.prepareStatement(query);
		stm.setLong(1, Long.parseLong(actionId.trim()));
		rs = stm.executeQuery();
		while(rs.next()){
			HashMap hp = new HashMap();
			hp.put("ACTION_ID",rs.getString(1));
			hp.put("SEQUENCE_NUMBER",rs.getString(2));
			hp.put("PARAMETER_NAME",rs.getString(3));
			hp.put("PARAMETER_TYPE",rs.getString(4));
			hp.put("SOURCE_METRIC_ID",rs.getString(5));
			hp.put("SOURCE_METRIC_SEQ",rs.getString(6));
			hp.put("DEFAULT_VALUE",rs.getString(7));
			hp.put("ITERATION_FLAG",rs.getString(8));
			hp.put("XML",rs.getString(9));
			list.add(hp);
		}
	}catch(Exception e){
		com.fendatix.log.Logger.error(CLASS_ID, "exception: "+e, e);
	}
	finally{
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(stm);
	}
	return list;
}

/**
 * Gives the owner access to the submit and cancel buttons, which are created in getLayout and are
 * null until it has run.
 */
JButton getSubmitButton(){
	return btnSubmit;
}

JButton getCancelButton(){
	return btnCancel;
}

/**
 * Returns the same map the constructor received, with any changes made on submit.
 */
HashMap getProperties()
{
	return hm;
}

}//end of class ActionAssignTo
