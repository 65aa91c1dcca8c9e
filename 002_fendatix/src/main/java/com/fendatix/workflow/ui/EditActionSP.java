/*
 * Builds the edit form for a stored-procedure action, either in its own JFrame that is shown at
 * once or in a JDialog that the caller shows. The form holds the action name, an application
 * chosen from a database list, a program name and comments, all pre-filled from the HashMap given
 * to the constructor. Each constructor first assigns w and then calls putLayout. putLayout loads
 * the application names for the current enterprise, builds the panel and registers the window
 * listener on w; only after it returns is the title set from the action name field. The Parameters
 * button opens ParametersForInfolet on the same map. Cancel and window closing call
 * firePropertyChangeDataValid(false). Submit writes the fields into the map and calls
 * firePropertyChangeDataValid(true) once a program name and an application are set.
 */
package com.fendatix.workflow.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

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

public class EditActionSP extends WorkFlowDBAccess implements ActionListener
{
    private final String CLASS_ID ="EditActionSP";

    //Default FrameSize
    int FrameSizeX = 432,FrameSizeY = 370;
    /**
     * Both are filled in putLayout from getUserId and getEnterpriseId as text; enterprise_id
     * becomes part of the application query.
     */
    String enterprise_id, user_id;
	

    JLabel lblActionName = new JLabel("Action Name*"),	
        lblApplication = new JLabel("Application*"),
        lblProgName = new JLabel("Program Name*"),
        lblComments = new JLabel("Comments");

    JTextField txtActionName = new JTextField(""),
        txtProgName = new JTextField("");

    ImageIcon paraIcon;
    JButton btnPara=new NoFocusJButton("");
    ImageIcon cancelIcon;
    JButton btnCancel;
    ImageIcon submitIcon;
    JButton btnSubmit;
    
    JComboBox cbApplication;
    JTextArea txtComments = new NoFocusJTextArea("",2,8);
    Connection	conn;

    //Hash Map to store all the propereties of this window
    HashMap hm = new HashMap();

    /*
     * This is a Frame creates a JFrame of type Workflow/ProcessFlow Designer
     */
    EditActionSP(HashMap hm)
    {
        // This form opens as a top-level window: it gets its own JFrame with the logo icon, and w
        // refers to that frame for message parents and the window listener.
        this.hm = hm;
        f = new JFrame();
	f.setIconImage((new ImageIcon(getImagePath()+"logo_32x32.gif")).getImage());
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	// w must be set before putLayout runs, because putLayout parents its error message on w and
	// adds the window listener to it.
	w = f;
        f.getContentPane().add(putLayout());
	// The title is built after putLayout has copied the map's ACTION_NAME into txtActionName; with
	// no name in the map the title ends in " - ".
	f.setTitle("ProcessFlow Designer"+" - "+"Edit Action Details"+" - "+"Stored Procedure"+" - "+txtActionName.getText());
    	f.pack();
        f.setSize(FrameSizeX,FrameSizeY);
        f.show();
    }
    /*
     * This is a dialog created of type EditActionSP
     */
    EditActionSP(JFrame f,HashMap hm,boolean b)
    {
        this.hm = hm;
        // The parameter f shadows the inherited field, so this constructor leaves field f as it
        // was and keeps the window in d; actionPerformed and the iconify handler use d whenever
        // field f is null.
        d = new JDialog(f,b);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	w = d;
        d.getContentPane().add(putLayout());
	d.setTitle("ProcessFlow Designer"+" - "+"Edit Action Details"+" - "+"Stored Procedure"+" - "+txtActionName.getText());
        d.pack();
        // Unlike the frame constructor, this one does not show the dialog; the caller makes it
        // visible.
        d.setSize(FrameSizeX,FrameSizeY);
    }
    /*
     * Puts the components on the JFrame/JDialog with the Properties values init
     * @Returns a JPanel with all items of the dialog & it's propereties
     */
    JPanel putLayout()
    {
        String temp = getImagePath();
        paraIcon = new ImageIcon(temp+"button_edit_parameters.gif");
        submitIcon = new ImageIcon(temp+"button_submit.gif");
        ImageIcon submitFocusIcon = new ImageIcon(temp+"button_submit_focus.gif");
        cancelIcon = new ImageIcon(temp+"button_cancel.gif");
        ImageIcon cancelFocusIcon = new ImageIcon(temp+"button_cancel_focus.gif");
        ImageIcon cancelFocusPressedIcon = new ImageIcon(temp+"button_cancel_focus_pressed.gif");
        ImageIcon submitFocusPressedIcon = new ImageIcon(temp+"button_submit_focus_pressed.gif");
	
        // Each custom button receives a focused, a normal and a focused-and-pressed icon; the
        // normal icon is set on them again when the button panel is built below.
        btnSubmit = new AllowedCustomJButton("",submitFocusIcon,submitIcon,submitFocusPressedIcon);
        btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon,cancelFocusPressedIcon);

        lblActionName.setFont(Constant.labelFont);
        lblActionName.setForeground(Constant.labelColor);	
        lblApplication.setFont(Constant.labelFont);
        lblApplication.setForeground(Constant.labelColor);
        lblProgName.setFont(Constant.labelFont);
        lblProgName.setForeground(Constant.labelColor);
        lblComments.setFont(Constant.labelFont);
        lblComments.setForeground(Constant.labelColor);
	
	// Concatenating with an empty string turns whatever getUserId and getEnterpriseId return into
	// text, so a null becomes the word "null".
	user_id = ""+getUserId();
	enterprise_id = ""+getEnterpriseId();
        ///LIST BOXES//////////////////////
        String list_app1 = "";
        // Lists the names of applications for this enterprise that have a positive id, a start
        // date that has passed, and an end date that is today or later or unset. The names fill
        // the combo box in the order the rows arrive.
        String list_sql="select a.application_name from  si_ent_applications a where a.start_date <= sysdate and (a.end_date >= sysdate or a.end_date is NULL) and a.application_id > 0 and enterprise_id="+enterprise_id;
	Statement stmt = null;
	ResultSet rs = null;
        Vector list_app = new Vector();

	try {
		conn = getDefaultConnection("EditActionSP", false);
	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(list_sql);

	while(rs.next()){
		list_app.add(rs.getString(1));
	} 
	
        } catch(Exception e) {
                // On a failure the message is shown and layout continues with whatever names were
                // read; if none were read, the combo box is empty and Submit is refused because
                // nothing is selected.
                JOptionPane.showMessageDialog(w,e.getMessage(),
                                            "Error", JOptionPane.ERROR_MESSAGE);
        } finally {
                // Errors raised while closing are ignored, and returnConnection hands back the
                // connection taken for this query.
                try{
                        if(stmt!=null) stmt.close();
                        if(rs!=null) rs.close();
			returnConnection(conn);
                 }catch(Exception e){}
        }

        w.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                        firePropertyChangeDataValid(false);
                }
                // Minimizing refreshes the title from the action name as currently typed, using f
                // when it is set and d otherwise.
                public void windowIconified(WindowEvent e) {
                        if(f!=null){
                                f.setTitle("ProcessFlow Designer"+" - "+"Edit Action Details"+" - "+"Stored Procedure"+" - "+txtActionName.getText());
                        }else{
                                d.setTitle("ProcessFlow Designer"+" - "+"Edit Action Details"+" - "+"Stored Procedure"+" - "+txtActionName.getText());
                        }
                }
        });

        int y = 0;
        JPanel jp = new JPanel();
	GridBagLayout gb = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	jp.setLayout(gb);
        gbc.fill = GridBagConstraints.NONE;
        // The WEST anchor keeps narrower components left-aligned; it switches to EAST only for the
        // button row at the end.
        gbc.anchor = GridBagConstraints.WEST;
        btnPara.setIcon(paraIcon);
        btnPara.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gb.setConstraints(btnPara, gbc);
        jp.add(btnPara);

        btnPara.addActionListener(this);

	y++;
	gbc.insets=new Insets(15,0,0,0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridx = 0;
	gbc.gridy = y;
        gbc.gridwidth = 1;
        gb.setConstraints(lblActionName, gbc);
        jp.add(lblActionName); 

        y++;
        if(hm.get("ACTION_NAME")!=null){
            txtActionName.setText(((String) hm.get("ACTION_NAME")));
        }
	gbc.insets=new Insets(0,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
        gbc.gridwidth = 9;
	gb.setConstraints(txtActionName, gbc);
	jp.add(txtActionName);

	y++;
	gbc.insets=new Insets(15,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
        gbc.gridwidth = 1;
        gb.setConstraints(lblApplication, gbc);
        jp.add(lblApplication); 

        y++;
        // When the list is not empty, the first name starts selected; setSelectedItem with a name
        // missing from this non-editable list leaves that selection unchanged.
        cbApplication = new JComboBox(list_app);
        cbApplication.setPreferredSize(new Dimension(120,25));
        if(hm.get("APPLICATION_NAME")!=null){
        cbApplication.setSelectedItem(((String) hm.get("APPLICATION_NAME")));
        }
	gbc.insets=new Insets(0,0,0,0);
	gbc.gridx = 0;
	// ipadx 150 also applies to the Program Name label and field below, until it is cleared before
	// the Comments label.
	gbc.ipadx = 150;
	gbc.gridy = y;
        gbc.gridwidth = 6;
        gb.setConstraints(cbApplication, gbc);
        jp.add(cbApplication);

	y++;
	gbc.insets=new Insets(15,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
        gbc.gridwidth = 1;
        gb.setConstraints(lblProgName, gbc);
        jp.add(lblProgName); 

        y++;
        if(hm.get("PROGRAM_NAME")!=null){
            txtProgName.setText(((String) hm.get("PROGRAM_NAME")));
        }
	gbc.insets=new Insets(0,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
        gbc.gridwidth = 9;
	gb.setConstraints(txtProgName, gbc);
	jp.add(txtProgName);
	
	y++;
	gbc.insets=new Insets(15,0,0,0);
	gbc.gridx = 0;
	gbc.gridy = y;
	gbc.ipadx = 0;
        gb.setConstraints(lblComments, gbc);
        jp.add(lblComments); 

	y++;

        if(hm.get("COMMENTS")!=null){
            txtComments.setText(((String) hm.get("COMMENTS")));
        }
	gbc.insets=new Insets(0,0,0,0);
	gbc.ipady = 30;
	// The comments area is padded 290 by 30 pixels; both paddings are cleared before the button
	// row.
	gbc.ipadx = 290;
	gbc.gridx = 0;
	gbc.gridy = y;
	gbc.gridwidth = 9;
	txtComments.setLineWrap(true);
	JScrollPane jspComments = new JScrollPane(txtComments);
	gb.setConstraints(jspComments, gbc);
	jp.add(jspComments);
	
	y++;

        // Submit and Cancel get their own panel so they stay together, with Cancel in column 1, 15
        // pixels right of Submit. The panel itself spans 9 columns anchored EAST with fill NONE,
        // which places the pair at the right edge.
        JPanel jpButtons = new JPanel();
        GridBagLayout gb1 = new GridBagLayout();
        GridBagConstraints gbc1 = new GridBagConstraints();
        jpButtons.setLayout(gb1);
        
        gbc1.gridx = 0;
        gbc1.gridy = 0;
        //submit button
        btnSubmit.setIcon(submitIcon);
        btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gb1.setConstraints(btnSubmit, gbc1);
        jpButtons.add(btnSubmit);
        btnSubmit.addActionListener(this);

        //cancel button
        gbc1.gridx = 1;
        gbc1.gridy = 0;
        gbc1.insets=new Insets(0,15,0,0);
        btnCancel.setIcon(cancelIcon);
        btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        gb1.setConstraints(btnCancel, gbc1);
        jpButtons.add(btnCancel);
        btnCancel.addActionListener(this);
        
        gbc.insets=new Insets(15,0,0,0);
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.EAST;
	gbc.ipady = 0;
	gbc.ipadx = 0;
	gbc.gridx = 0;
	gbc.gridy = y;
	gbc.gridwidth = 9;
	gb.setConstraints(jpButtons, gbc);
	jp.add(jpButtons);
	return jp;
	
    }

    /*
     * Method to set the Frame's Size
     */
    void setFramesize(int x, int y)
    {
        // Only stores the values; the constructors are the only code here that reads them, so a
        // call after construction does not by itself resize the window.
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
     * Public void for actionPerformed for all the buttons, call parameters, cancel or submit
     */
    public void actionPerformed(ActionEvent e)
    {
	if(e.getSource()==btnPara) 
        {
            ParametersForInfolet pfi;
            // The field f decides the owner: a form opened in its own frame passes f, and a dialog
            // passes d; either way the parameters form receives this same hm object.
            if(f!=null){
                pfi = new ParametersForInfolet(f,hm,"storedprocedure");
            }else{
                pfi = new ParametersForInfolet(d,hm,"storedprocedure");
            }
            pfi.startForm();
        }
        else if(e.getSource()==btnCancel)
        {
            firePropertyChangeDataValid(false);
        }
        else if(e.getSource()== btnSubmit)
        {
            // A program name of at least one character and a selected application are both
            // required; for example, an empty database list gives a null selection and leads to
            // this error.
            if(((txtProgName.getText() == null)||(txtProgName.getText().length() ==0 ))||( cbApplication.getSelectedItem()==null) )
            {
                JOptionPane.showMessageDialog(w,getErrorMessage("empty"),
                                            "Error", JOptionPane.ERROR_MESSAGE);
            
            }
            else
            {
                // Only these four keys are written. Every other entry in hm is left as it was.
                hm.put("ACTION_NAME",txtActionName.getText());
                // The selected item is one of the Strings read from the query, so the cast
                // matches.
                hm.put("APPLICATION_NAME",(String)cbApplication.getSelectedItem());
                hm.put("PROGRAM_NAME",txtProgName.getText());
                hm.put("COMMENTS",txtComments.getText());
                // Fired only after the map is updated, so a listener reacting to true can read the
                // new values at once.
                firePropertyChangeDataValid(true);
            }
        }
    }
    
    HashMap getProperties()
    {
        // Returns the same map given to the constructor, including anything written by Submit or
        // passed through the parameters form.
        return hm;
    }
}
