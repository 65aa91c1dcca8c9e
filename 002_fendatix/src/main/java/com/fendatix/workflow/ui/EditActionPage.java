/*
 * Shows a dialog for editing an action's name, message subject and text, associated metric and
 * page-to recipient. The fields are pre-filled from the HashMap passed to the constructor, and
 * results are written back into that same map. The constructor builds every component in one
 * GridBagLayout pass, reading the map's String values by key, and then sizes the window from
 * FrameSizeX and FrameSizeY. Cancel and closing the window call
 * firePropertyChangeDataValid(false). Submit, once Page To holds text, writes the fields into the
 * map and calls firePropertyChangeDataValid(true). getProperties hands back that map, so the
 * caller reads the results from the object it passed in.
 */
package com.fendatix.workflow.ui;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Class EditActionPage
 *
 * An extra JDialog window to supply more information for an
 * Action item
 */
public class EditActionPage extends WorkFlowDBAccessJDialog implements ActionListener
{
    private final String CLASS_ID ="EditActionPage";

    //Default FrameSize
    int FrameSizeX = 500,FrameSizeY = 450;
    String enterprise_id = null,user_id = null;
	

    JLabel lblMsgSubject = new JLabel("Message Subject"),
           lblMsgText = new JLabel("Message Text"),
           lblMsgAssocMetric = new JLabel("Associated Metric"),
           lblMsgPageTo = new JLabel("Page To:"),
           lblActionName = new JLabel("Action Name");

    JTextField txtActionName = new JTextField(""),
        txtSubject = new JTextField(""),
        txtAssocMetric = new JTextField(""),
        txtPageTo = new JTextField("");

    ImageIcon paraIcon=null;
    JButton btnPara = new JButton("");
    ImageIcon cancelIcon=null;
    JButton btnCancel = new JButton("");
    ImageIcon submitIcon=null;
    JButton btnSubmit = new JButton("");
    ImageIcon searchIcon=null;
    JButton btnSearch = new JButton("");
    ImageIcon emailIcon;
    JButton btnEmail = new JButton("");

    /**
     * Two rows and eight columns only set the starting preferred size; the layout pads this area
     * further with ipadx 200 and ipady 30.
     */
    JTextArea txtMessage = new JTextArea("",2,8);
    //Hash Map to store all the propereties of this window
    HashMap hm;
    
    /**
     * The map is kept by reference, not copied, so Submit's writes land in the caller's own map;
     * each value read from it is cast to String, so a non-String value under one of the five keys
     * throws ClassCastException here.
     */
    EditActionPage(JFrame f,HashMap hm,boolean b)
    {
        super(f,b);
        this.hm = hm;
        // Each icon path is this prefix with the file name appended directly, with no separator
        // added between them.
        String temp = getImagePath();
        paraIcon = new ImageIcon(temp+"button_edit_parameters.gif");
        submitIcon = new ImageIcon(temp+"button_submit.gif");
        cancelIcon = new ImageIcon(temp+"button_cancel.gif");
        searchIcon = new ImageIcon(temp+"button_search.gif");
        emailIcon = new ImageIcon(temp+"button_email.gif");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Closing from the title bar sends the same false signal as Cancel, so a listener sees one
        // outcome for both ways of leaving; DISPOSE_ON_CLOSE then releases the window.
        addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                        firePropertyChangeDataValid(false);
                }
        });

        // y is the grid row and is bumped before each new row so components stack top to bottom;
        // the single gbc object is reused, so every setting carries over to later components until
        // it is reassigned.
        int y = 0;
        Container c = getContentPane();
	GridBagLayout gb = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	c.setLayout(gb);

	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets=new Insets(5,0,0,0);

        btnPara.setIcon(paraIcon);
        btnPara.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gbc.gridx = 0;
        gbc.gridy = y;
        gb.setConstraints(btnPara, gbc);
        c.add(btnPara);
        btnPara.addActionListener(this);

        y++;
        gbc.insets=new Insets(10,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
        gbc.gridwidth = 9;
        gb.setConstraints(lblActionName, gbc);
        c.add(lblActionName); 

        y++;
        if(hm.get("ACTION_NAME")!=null){
            txtActionName.setText(((String) hm.get("ACTION_NAME")));
        }
	gbc.insets=new Insets(0,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
	// ipadx 180 stays in effect for the Message Subject label and field below as well, until it is
	// cleared before the Message Text label.
	gbc.ipadx = 180;
        gbc.gridwidth = 8;
	gb.setConstraints(txtActionName, gbc);
	c.add(txtActionName);


	y++;
        gbc.insets=new Insets(10,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
        gbc.gridwidth = 9;
        gb.setConstraints(lblMsgSubject, gbc);
        c.add(lblMsgSubject); 

        y++;
        if(hm.get("MESSAGE_SUBJECT")!=null){
            txtSubject.setText(((String) hm.get("MESSAGE_SUBJECT")));
        }
	gbc.insets=new Insets(0,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
	gbc.ipadx = 180;
        gbc.gridwidth = 8;
	gb.setConstraints(txtSubject, gbc);
	c.add(txtSubject);
	y++;
	
	gbc.insets=new Insets(10,0,0,0);
	gbc.gridx = 0;
	gbc.ipadx = 0;
	gbc.gridy = y;
        gb.setConstraints(lblMsgText, gbc);
        c.add(lblMsgText); 

	y++;

        if(hm.get("MESSAGE_TEXT")!=null){
            txtMessage.setText(((String) hm.get("MESSAGE_TEXT")));
        }
	gbc.insets=new Insets(0,0,0,0);
	// The message area is padded 200 by 30 pixels beyond its preferred size; both paddings are
	// cleared again before the Associated Metric label.
	gbc.ipady = 30;
	gbc.ipadx = 200;
	gbc.gridx = 0;
	gbc.gridy = y;
	gbc.gridwidth = 10;
	txtMessage.setLineWrap(true);
	JScrollPane jspMessage = new JScrollPane(txtMessage);
	gb.setConstraints(jspMessage, gbc);
	c.add(jspMessage);
	
	y++;
	
	gbc.insets=new Insets(10,0,0,0);
	gbc.gridx = 0;
	gbc.ipady = 0;
	gbc.ipadx = 0;
	gbc.gridy = y;
        gb.setConstraints(lblMsgAssocMetric, gbc);
        c.add(lblMsgAssocMetric); 

        y++;
        if(hm.get("ASSOCIATED_METRIC_NAME")!=null){
            txtAssocMetric.setText(((String) hm.get("ASSOCIATED_METRIC_NAME")));
        }
	gbc.insets=new Insets(5,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
	gbc.ipadx = 180;
        gbc.gridwidth = 9;
	gb.setConstraints(txtAssocMetric, gbc);
	c.add(txtAssocMetric);
	// The Search button sits in column 9 of the same row as the metric field; fill NONE keeps it
	// at its icon size.
	gbc.insets=new Insets(5,5,0,0);
        gbc.fill = GridBagConstraints.NONE;
        btnSearch.setIcon(searchIcon);
        btnSearch.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gbc.gridx = 9;
        gbc.gridwidth =2;
        gbc.ipadx = 0;
        gbc.gridy = y;
        gb.setConstraints(btnSearch, gbc);
        c.add(btnSearch);

        btnSearch.addActionListener(this);
	
	y++;
        
	gbc.insets=new Insets(10,0,0,0);
        // Fill returns to HORIZONTAL because the Search button had set it to NONE.
        gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = y;
        gb.setConstraints(lblMsgPageTo, gbc);
        c.add(lblMsgPageTo); 

        y++;
        if(hm.get("RECIPIENT_PAGE")!=null){
            txtPageTo.setText(((String) hm.get("RECIPIENT_PAGE")));
        }
	gbc.insets=new Insets(0,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
	gbc.ipadx = 180;
        gbc.gridwidth = 9;
	gb.setConstraints(txtPageTo, gbc);
	c.add(txtPageTo);

        gbc.insets=new Insets(0,5,0,0);
        gbc.fill = GridBagConstraints.NONE;
        btnEmail.setIcon(emailIcon);
        btnEmail.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gbc.gridx = 9;
        gbc.gridwidth =1;
        gbc.ipadx = 0;
        gbc.gridy = y;
        gb.setConstraints(btnEmail, gbc);
        c.add(btnEmail);
        btnEmail.addActionListener(this);

        y++;
	
	// Submit and Cancel share the last row, in columns 9 and 10; Cancel inherits gridwidth 2 and
	// fill NONE from Submit.
	gbc.insets=new Insets(20,5,0,0);
        gbc.fill = GridBagConstraints.NONE;
        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gbc.gridx = 9;
        gbc.gridy = y;
        gbc.gridwidth = 2;
        gb.setConstraints(btnSubmit, gbc);
        c.add(btnSubmit);
        btnSubmit.addActionListener(this);

        gbc.insets=new Insets(20,5,0,0);
        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gbc.gridx = 10;
        gbc.gridy = y;
        gb.setConstraints(btnCancel, gbc);
        c.add(btnCancel);
        btnCancel.addActionListener(this);

	y++;
        setTitle("Edit Action Details - Page");
        // pack lays out the components, then setSize replaces the packed size with FrameSizeX by
        // FrameSizeY, which is 500 by 450 at this point.
        pack();
        setSize(FrameSizeX,FrameSizeY);
    }

    /*
     * Method to set the Frame's Size
     */
    void setFramesize(int x, int y)
    {
        // Only stores the values; the constructor is the only code here that reads them, so a call
        // after construction does not by itself resize the window.
        this.FrameSizeX = x;
        this.FrameSizeY = y;
    }

    /*
     * To get the Cancel Button of this dialog created
     * @Reurns a cancel Button
     */
    JButton getCancelButton()
    {
        return btnCancel;
    }
    /*
     * To get the submit Button of this dialog created
     * @Reurns a submit Button
     */
    JButton getSubmitButton()
    {
        return btnSubmit;
    }
    
    /*
     * Public void for actionPerformed for all the buttons, call cancel or submit
     */
    public void actionPerformed(ActionEvent e)
    {
	if(e.getSource()==btnPara) 
        {
        }
        else if(e.getSource()==btnCancel)
        {
            firePropertyChangeDataValid(false);
        }
        else if(e.getSource() == btnSearch)
        {
        }
        else if(e.getSource() == btnEmail)
        {
        }
        else if(e.getSource()== btnSubmit)
        {
            // Page To is the only required field; any text longer than zero characters passes, so
            // a single space counts as filled.
            if((txtPageTo.getText() == null)||(txtPageTo.getText().length() ==0 ))
            {
                // With a null parent the message is centred on the screen rather than over this
                // dialog.
                JOptionPane.showMessageDialog(null,getErrorMessage("empty"),
                                            "Error", JOptionPane.ERROR_MESSAGE);
            
            }
            else
            {
                // All five keys are overwritten with the current text, so a field left empty
                // stores an empty string instead of removing the key.
                hm.put("ACTION_NAME",txtActionName.getText());
                hm.put("MESSAGE_TEXT",txtMessage.getText());
                hm.put("MESSAGE_SUBJECT",txtSubject.getText());
                hm.put("ASSOCIATED_METRIC_NAME",txtAssocMetric.getText());
                hm.put("RECIPIENT_PAGE",txtPageTo.getText());
                // Fired only after the map is updated, so a listener reacting to true can read the
                // new values at once.
                firePropertyChangeDataValid(true);
            }
        }
    }
    
    HashMap getProperties()
    {
        // Returns the same map given to the constructor, including any values Submit has written.
        return hm;
    }
}
