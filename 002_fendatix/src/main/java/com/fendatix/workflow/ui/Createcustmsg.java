/*
 * Builds a modal dialog where a custom message is put together piece by piece and then handed back
 * to the Ifelseactions form that opened it. The constructor stores the parent form and the column
 * list first. It then calls initialize(), which lays out the widgets, wires the listeners and
 * fills the lists, in that order. Picking an entry in the function list rebuilds functionPanel to
 * show either a free-text value field or the column list. Add appends a constant or a
 * function(column) token to the read-only message area, Start Over clears it, and Submit copies
 * non-empty text into parentForm.txtCustMsg before closing.
 */
package com.fendatix.workflow.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>Title: Createcustmsg Class</p>
 * <p>Description: This class builds the Create Cust Msg form</p>
 */

public class Createcustmsg extends WorkFlowDBAccess implements ActionListener, MouseListener, FocusListener, KeyListener, ListSelectionListener
{
	/**
	 * Identifier for this class; it is not read anywhere in this class.
	 */
	static final String CLASS_ID = "Createcustmsg";
	
	//Labels
	JLabel lblCreateCustMsg = new JLabel("Create Custom Message");
	JLabel lblFunctions = new JLabel("Functions");
	JLabel lblColumns = new JLabel("Columns");
	JLabel lblCustMsg = new JLabel("Custom Message");
	JLabel lblValues = new JLabel("Value");

	//Lists
	JList lstFunctions = new JList();
	/**
	 * Filled from allCols in loadProcessFlowObjectProperties; it is shown only while a
	 * non-constant function is selected.
	 */
	JList lstColumns = new JList();

	//TextFields
	JTextField txtValue = new JTextField(14);
	
	//TextArea
	JTextArea txtCustMsg = new NoFocusJTextArea("",3,8);

	//Buttons
	JButton btnSubmit 	 = 	new JButton("");
	/**
	 * These field initializers are replaced in initialize() by AllowedCustomJButton instances, so
	 * any setup must target the replacements.
	 */
	JButton btnCancel 	 = 	new JButton("");
	JButton btnAdd 	 = 	new JButton("");
	JButton btnStartOver 	 = 	new JButton("");

	/**
	 * Normal-state images, loaded in initialize() from the folder returned by getImagePath().
	 */
	ImageIcon	cancelIcon;
	ImageIcon	submitIcon;
	ImageIcon	addIcon;			
	ImageIcon	startOverIcon;

	/**
	 * Focus-state images, passed as the second argument of AllowedCustomJButton.
	 */
	ImageIcon	cancelFocusIcon;
	ImageIcon	submitFocusIcon;
	ImageIcon	addFocusIcon;		
	ImageIcon	startOverFocusIcon;

	/**
	 * Pressed-state images, passed as the last argument of AllowedCustomJButton.
	 */
	ImageIcon	cancelPressedIcon;
	ImageIcon	submitPressedIcon;
	ImageIcon	addPressedIcon;	
	ImageIcon	startOverPressedIcon;

	//Panels
	JPanel functionPanel = new JPanel();
	
	//Vars
	Vector allCols = null;
	//End of Vars
	
	//Arrays
	String[] functionList = {"constant","labelof()","valueof()"};
	//Arrays
	
	//Frames
	Ifelseactions parentForm;
	//End of Frames
	
	//Constructor
	public Createcustmsg(JDialog parent, Vector allCols, Ifelseactions parentForm) 
	{
		super();
		
		// Both fields must be set before initialize() runs, because
		// loadProcessFlowObjectProperties reads allCols and processSubmit writes into parentForm.
		this.parentForm = parentForm;
		this.allCols = allCols;
		
		// The second argument makes the dialog modal and owned by the caller's dialog; the same
		// object is kept in d and w, and initialize() uses w as the owner of error boxes and for
		// the window listener.
		d = new JDialog(parent,true);
        w = d;
        // initialize() must run after w is assigned, since it registers the window listener on w.
        d.getContentPane().add(initialize());
        
		d.setTitle("ProcessFlow Designer -  Create Custom Message");
		d.pack();
		
        // The fixed 390 by 390 size set after pack() replaces the packed size.
        d.setSize( 390, 390 );
        d.setLocation( 20, 20 );		
	}
	//End of Constructor

	JPanel initialize() 
	{
		// Each of the four buttons gets three images whose file names share a prefix, for example
		// button_add.gif, button_add_focus.gif and button_add_focus_pressed.gif.
		String strPath = getImagePath();
		cancelIcon = new ImageIcon(strPath + "button_cancel.gif");
		submitIcon = new ImageIcon(strPath + "button_submit.gif");
		addIcon = new ImageIcon(strPath + "button_add.gif");		
		startOverIcon = new ImageIcon(strPath + "button_startover.gif");

		cancelFocusIcon =  new ImageIcon(strPath + "button_cancel_focus.gif");
		submitFocusIcon =  new ImageIcon(strPath + "button_submit_focus.gif");
		addFocusIcon =  new ImageIcon(strPath + "button_add_focus.gif");		
		startOverFocusIcon =  new ImageIcon(strPath + "button_startover_focus.gif");

		cancelPressedIcon =  new ImageIcon(strPath + "button_cancel_focus_pressed.gif");
		submitPressedIcon =  new ImageIcon(strPath + "button_submit_focus_pressed.gif");
		addPressedIcon =  new ImageIcon(strPath + "button_add_focus_pressed.gif");		
		startOverPressedIcon =  new ImageIcon(strPath + "button_startover_focus_pressed.gif");

		// The buttons are rebuilt here, before listeners are added below, so the listeners land on
		// the instances that are actually shown.
		btnSubmit = new AllowedCustomJButton("",submitFocusIcon,submitIcon,submitPressedIcon);
		btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelPressedIcon);
		btnAdd = new AllowedCustomJButton("",addFocusIcon,addIcon,addPressedIcon);
		btnStartOver = new AllowedCustomJButton("",startOverFocusIcon,startOverIcon,startOverPressedIcon);

		// An empty zero-inset border lets the icon alone set the button's look and size.
		btnCancel.setIcon(cancelIcon);
		btnCancel.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		
		btnSubmit.setIcon(submitIcon);
		btnSubmit.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		btnAdd.setIcon(addIcon);
		btnAdd.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));
		
		btnStartOver.setIcon(startOverIcon);
		btnStartOver.setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

		lblCreateCustMsg.setFont(Constant.labelFont);
		lblCreateCustMsg.setForeground(Constant.labelColor);

		lblFunctions.setFont(Constant.labelFont);
		lblFunctions.setForeground(Constant.labelColor);

		lblColumns.setFont(Constant.labelFont);
		lblColumns.setForeground(Constant.labelColor);

		lblValues.setFont(Constant.labelFont);
		lblValues.setForeground(Constant.labelColor);

		lblCustMsg.setFont(Constant.labelFont);
		lblCustMsg.setForeground(Constant.labelColor);
		
		// Rows of the main grid: 0 title, 1 functionPanel, 2 Add, 3 message label, 4 message area,
		// 5 button row; nRow is bumped after each one.
		int nRow=0;

		JPanel _mainPanel = new JPanel();
		GridBagLayout gbLayout = new GridBagLayout();
		GridBagConstraints gbConstraints = new GridBagConstraints();
		_mainPanel.setLayout(gbLayout);

		//Create Custom Message
		gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		// gbConstraints is reused for every row, so a field not reset here (anchor, fill, insets)
		// carries over from the row before.
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 2;
		gbConstraints.ipadx = 0;
		gbConstraints.ipady = 0;
		gbConstraints.insets = new Insets(15,15,0,15);
		gbLayout.setConstraints(lblCreateCustMsg, gbConstraints);
		_mainPanel.add(lblCreateCustMsg);
		nRow++;
		//End of Create Custom Message
		
		//functionPanel
		createFunctionPanel(true);
		// createFunctionPanel(true) starts with the value field, which matches "constant" at index
		// 0, the entry loadProcessFlowObjectProperties selects.
		gbConstraints.fill = GridBagConstraints.NONE;
		gbConstraints.anchor = GridBagConstraints.WEST;
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 2;
		gbConstraints.ipadx = 0;
		gbConstraints.ipady = 0;
		gbConstraints.insets = new Insets(15,15,0,15);
		gbLayout.setConstraints(functionPanel, gbConstraints);
		_mainPanel.add(functionPanel);
		
		nRow++;
		//End of functionPanel

		//Add
		gbConstraints.fill = GridBagConstraints.NONE;
		gbConstraints.insets = new Insets(15,15,0,15);
		gbConstraints.ipadx = 0;
		gbConstraints.ipady = 0;
		gbConstraints.anchor = GridBagConstraints.WEST;

		// gridwidth 1 keeps Add in the first column, while the rows around it span two.
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 1;
		gbLayout.setConstraints(btnAdd, gbConstraints);
		_mainPanel.add(btnAdd);
		nRow++;
		//End of Add

		//lblCustMsg 
		gbConstraints.fill = GridBagConstraints.HORIZONTAL;
		gbConstraints.insets = new Insets(15,15,0,15);
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 2;
		gbLayout.setConstraints(lblCustMsg, gbConstraints);
		_mainPanel.add(lblCustMsg);
		nRow++;
		//End of lblCustMsg

		//txtCustMsg 
		gbConstraints.insets = new Insets(0,15,0,15);
		// fill is still HORIZONTAL from the label row, so the scroll pane stretches across both
		// columns.
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 2;
		
		// With word wrap on and the horizontal scroll bar turned off below, long messages grow
		// downward only.
		txtCustMsg.setLineWrap(true);
		txtCustMsg.setWrapStyleWord(true);

		JScrollPane Jspcolumn = new JScrollPane(txtCustMsg);
		Jspcolumn.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		gbLayout.setConstraints(Jspcolumn, gbConstraints);
		_mainPanel.add(Jspcolumn);

		nRow++;
		//End of txtCustMsg
		
		JPanel buttonPanel = new JPanel();
		// The three bottom buttons sit in their own grid so they can be packed together and
		// right-aligned as one unit in the main grid.
		GridBagLayout _gbLayout = new GridBagLayout();
		GridBagConstraints _gbConstraints = new GridBagConstraints();
		buttonPanel.setLayout(_gbLayout);

		_gbConstraints.fill = GridBagConstraints.NONE;
		_gbConstraints.anchor = GridBagConstraints.EAST;
		_gbConstraints.gridx = 0;
		_gbConstraints.gridy = 0;
		_gbConstraints.gridwidth = 1;
		_gbLayout.setConstraints(btnSubmit, _gbConstraints);
		buttonPanel.add(btnSubmit);

		_gbConstraints.gridx = 1;
		_gbConstraints.gridy = 0;
		_gbConstraints.insets = new Insets(0,15,0, 0);
		_gbConstraints.anchor = GridBagConstraints.WEST;
		_gbLayout.setConstraints(btnStartOver, _gbConstraints);
		buttonPanel.add(btnStartOver);

		_gbConstraints.gridx = 2;
		_gbConstraints.gridy = 0;
		_gbConstraints.insets = new Insets(0,15,0,0);
		_gbConstraints.anchor = GridBagConstraints.WEST;
		_gbLayout.setConstraints(btnCancel, _gbConstraints);
		buttonPanel.add(btnCancel);

		// The anchor is switched from WEST to EAST so the button row aligns to the right edge.
		gbConstraints.fill = GridBagConstraints.NONE;
		gbConstraints.anchor = GridBagConstraints.EAST;
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 2;
		gbConstraints.ipadx = 0;
		gbConstraints.ipady = 0;
		gbConstraints.insets = new Insets(15,15,15,15);
		gbLayout.setConstraints(buttonPanel, gbConstraints);
		_mainPanel.add(buttonPanel);

		// closing the window does nothing here
		w.addWindowListener(new WindowAdapter()
		{
		        public void windowClosing(WindowEvent e)
				{
		        }
		 });

		 //Action Listeners
		 btnSubmit.addActionListener(this);
		 // One actionPerformed handles all four buttons by comparing the event source.
		 btnCancel.addActionListener(this);
		 btnAdd.addActionListener(this);
		 btnStartOver.addActionListener(this);

		 //Focus Listeners
		 btnSubmit.addFocusListener(this);
		 btnCancel.addFocusListener(this);
		 btnAdd.addFocusListener(this);
		 btnStartOver.addFocusListener(this);

		 //Mouse Listeners
		 lstFunctions.addMouseListener(this);
	 
		 //List Selection Listener
		 lstFunctions.addListSelectionListener(this);

		 // The message area can only change through Add and Start Over, so its text is always
		 // built from the lists and the value field.
		 txtCustMsg.setEditable(false);

		 //Load init vals
		 loadProcessFlowObjectProperties();
		
		// lstFunctions already has its selection listener when the load above selects index 0, so
		// valueChanged has already rebuilt functionPanel by the time this panel is returned.
		return _mainPanel;
	}

	/**
	 * Clears and refills functionPanel as a two-by-two grid: the left column always holds the
	 * Functions label over the function list, and the right column holds either the Value label
	 * over txtValue (true) or the Columns label over lstColumns (false). Each call creates new
	 * layout objects and new scroll panes, so it can be called again and again from valueChanged.
	 */
	void createFunctionPanel(boolean blnShowValueField)
	{
		// Without removeAll the components from the previous call would stay and be added twice.
		functionPanel.removeAll();

		int nRow=0;

		GridBagLayout gbLayout = new GridBagLayout();
		GridBagConstraints gbConstraints = new GridBagConstraints();
		functionPanel.setLayout(gbLayout);
		
		//lblFunctions and lblColumns or lblValues
		gbConstraints.fill = GridBagConstraints.NONE;
		gbConstraints.anchor = GridBagConstraints.WEST;
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 1;
		gbConstraints.ipadx = 0;
		gbConstraints.ipady = 0;
		gbConstraints.insets = new Insets(0,0,0,0);
		gbLayout.setConstraints(lblFunctions, gbConstraints);
		functionPanel.add(lblFunctions);
		
		if (!blnShowValueField)
		{
			gbConstraints.fill = GridBagConstraints.NONE;
			gbConstraints.gridx = 1;
			gbConstraints.gridy = nRow;
			gbConstraints.gridwidth = 1;
			gbConstraints.ipadx = 0;
			gbConstraints.ipady = 0;
			gbConstraints.insets = new Insets(0,15,0,0);
			gbLayout.setConstraints(lblColumns, gbConstraints);
			functionPanel.add(lblColumns);
		}
		else
		{
			gbConstraints.fill = GridBagConstraints.NONE;
			gbConstraints.gridx = 1;
			gbConstraints.gridy = nRow;
			gbConstraints.gridwidth = 1;
			gbConstraints.ipadx = 0;
			gbConstraints.ipady = 0;
			gbConstraints.insets = new Insets(0,15,0,0);
			gbLayout.setConstraints(lblValues, gbConstraints);
			functionPanel.add(lblValues);
		}
		//End of lblFunctions and lblColumns or lblValues
		
		//lstFunctions and lstColumns or txtValue
		nRow++;

		gbConstraints.insets = new Insets(0,0,0,0);
		gbConstraints.gridx = 0;
		gbConstraints.gridy = nRow;
		gbConstraints.gridwidth = 1;
		// Six visible rows at a fixed width of 150 keep the list the same size whichever right
		// column is shown.
		lstFunctions.setVisibleRowCount(6);
		lstFunctions.setFixedCellWidth(150);
		lstFunctions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane scrlFunction = new JScrollPane(lstFunctions);
		gbLayout.setConstraints(scrlFunction, gbConstraints);
		functionPanel.add(scrlFunction);

		// The right column is picked by the flag: the column list for labelof()/valueof(), the
		// text field for constant.
		if (!blnShowValueField)
		{
			gbConstraints.fill = GridBagConstraints.NONE;
			gbConstraints.gridx = 1;
			gbConstraints.gridy = nRow;
			gbConstraints.gridwidth = 1;
			gbConstraints.insets = new Insets(0,15,0,0);
			lstColumns.setVisibleRowCount(6);
			lstColumns.setFixedCellWidth(150);
			lstColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			JScrollPane scrlColumns = new JScrollPane(lstColumns);
			scrlColumns.setPreferredSize(new Dimension(160,111));
			gbLayout.setConstraints(scrlColumns, gbConstraints);
			functionPanel.add(scrlColumns);

		}
		else
		{

			// NORTHWEST holds the one-line field at the top of the cell instead of centering it
			// beside the taller list.
			gbConstraints.fill = GridBagConstraints.NONE;
			gbConstraints.anchor = GridBagConstraints.NORTHWEST;
			gbConstraints.gridx = 1;
			gbConstraints.gridy = nRow;
			gbConstraints.gridwidth = 1;
			gbConstraints.insets = new Insets(0,15,0,0);
			txtValue.setPreferredSize(new Dimension(160,20));
			gbLayout.setConstraints(txtValue, gbConstraints);
			functionPanel.add(txtValue);

		}
		//End of lstFunctions and lstColumns or txtValue

		nRow++;

		functionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// updateUI() makes the rebuilt panel show up while the dialog is already open.
		functionPanel.updateUI();
	}

	/**
	 * These focus, mouse and key handlers are required by the implemented interfaces and do
	 * nothing, so the focus and mouse listeners added in initialize() have no effect here.
	 */
	public void focusGained(FocusEvent e) 
	{
		
	}

	public void focusLost(FocusEvent e) 
	{

	}	

	public void mouseClicked(MouseEvent e) 
	{

	}

	public void mouseReleased(MouseEvent e) 
	{

	}

	public void mouseEntered(MouseEvent e) 
	{

	}

	public void mousePressed(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e) 
	{

	}

	/**
	 * Runs when the function selection changes and rebuilds functionPanel to fit the chosen entry.
	 */
	public void valueChanged(ListSelectionEvent evt) 
	{
		Object source = evt.getSource();
		if (source == lstFunctions)
		{
			int nIndex = lstFunctions.getSelectedIndex();

			// With nothing selected, the first entry is forced, so the code below always has a
			// value to read.
			if (nIndex < 0)
			{
				nIndex = 0;
				lstFunctions.setSelectedIndex(0);
			}

			lstFunctions.setSelectedIndex(nIndex);
			
			String strSelVal = lstFunctions.getSelectedValue().toString();
			int cnt=0;
			boolean blnShowValueField;
			// Any entry containing "constant" switches to the value field and clears it; for
			// example "valueof()" gives indexOf -1 and switches to the column list.
			if(strSelVal.indexOf("constant")>=0)
			{
				txtValue.setText("");
				blnShowValueField = true;
			}
			else
			{
				// The first column is pre-selected so Add has a default; with an empty column list
				// nothing can be selected.
				blnShowValueField = false;
				lstColumns.setSelectedIndex(0);
			}

			createFunctionPanel(blnShowValueField);
		}
	}

	/**
	 * Routes the four buttons by source: Cancel closes without writing back, Submit validates and
	 * writes back, Add appends one token, and Start Over empties the message.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Object eventSrc = e.getSource();
		
		if (eventSrc == btnCancel)
		{
			disposeForm();
		}
		else if (eventSrc == btnSubmit)
		{
			processSubmit();
		}
		else if (eventSrc == btnAdd)
		{
			String strFinalStr = "";
			String strSelVal;

			// A default selection here keeps getSelectedValue below from returning null.
			if (lstFunctions.isSelectionEmpty())
			{
				lstFunctions.setSelectedIndex(0);
			}
			
			strSelVal = lstFunctions.getSelectedValue().toString();
			boolean blnIsConstant = false;
			if(strSelVal.indexOf("constant")>=0)
			{
				blnIsConstant = true;
			}
			
			if (blnIsConstant)
			{
				strFinalStr = txtValue.getText();
				// An empty constant shows the "blank_value" error and adds nothing.
				if (strFinalStr.length() == 0)
				{
					JOptionPane.showMessageDialog(w, getErrorMessage("blank_value"), "Error",JOptionPane.ERROR_MESSAGE);
					return;
				}

			}
			else
			{
				if (lstColumns.isSelectionEmpty())
				{
					lstColumns.setSelectedIndex(0);
				}
				
				// This is reached when the column list is empty; Add then returns without a
				// message or a change.
				if (lstColumns.getSelectedValue() == null)
				{
					return;
				}
				// The last two characters of the function name are cut off before the column is
				// wrapped in parentheses, so this relies on every non-constant entry ending in
				// "()": "labelof()" with column AMOUNT gives "labelof(AMOUNT)".
				String strColName = lstColumns.getSelectedValue().toString();
					// drop the trailing "()" of the function name
					strSelVal = strSelVal.substring(0, strSelVal.length()-2);
					strFinalStr = strSelVal + "(" + strColName + ")";
			}


			// Tokens are joined by one space: "" plus "labelof(AMOUNT)" gives "labelof(AMOUNT)",
			// and adding constant "Hi" then gives "labelof(AMOUNT) Hi".
			if (txtCustMsg.getText().length() == 0)
			{
				txtCustMsg.setText(strFinalStr);
			}
			else
			{
				txtCustMsg.setText(txtCustMsg.getText() + " " + strFinalStr);
			}
		} 
		else if (eventSrc == btnStartOver)
		{
			// Only the message is cleared; the selected function and the value field keep their
			// state.
			txtCustMsg.setText("");
		}
		
	}

	/**
	 * On a valid message, copies it into the parent form's txtCustMsg and closes; otherwise the
	 * dialog stays open after the error box.
	 */
	public void processSubmit()
	{
		if (!validFields())
		{
			return;
		}

		parentForm.txtCustMsg.setText(txtCustMsg.getText());

		disposeForm();
	}

	/**
	 * A message counts as valid only if it is non-empty; there is no check on its content.
	 */
	boolean validFields()
	{
		if (txtCustMsg.getText().length()==0)
		{
			JOptionPane.showMessageDialog(w, getErrorMessage("blank_custom_msg"), "Error",JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Fills the function list from functionList in array order and the column list from the
	 * constructor's allCols, then selects the first function.
	 */
	public void loadProcessFlowObjectProperties()
	{
		//Functions start
		Vector _vec = new Vector();
		for( int cnt = 0; cnt < functionList.length;cnt++ )
    	{
   			_vec.addElement(functionList[cnt]);
       	}

		// setListData swaps the list's contents; the selection made next is what fires
		// valueChanged.
		lstFunctions.setListData(_vec);
		lstFunctions.setSelectedIndex(0);
		//Functions end
			
		//Columns start
    	lstColumns.setListData(allCols);
		//Columns end
	}

	/**
	 * Required by KeyListener and left empty.
	 */
	public void keyPressed(KeyEvent e) 
	{

	}

	public void keyReleased(KeyEvent e) 
	{

	}
	public void keyTyped(KeyEvent e) 
	{

	}

}
//End of Class Createcustmsg
