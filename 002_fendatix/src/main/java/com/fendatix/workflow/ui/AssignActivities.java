package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * Class AssignActivities
 * 
 * This is the form which displays activities, and prompts
 * the user to select one activity.
 *
 */

public class AssignActivities extends WorkFlowDBAccess implements
                                                          ActionListener,
                                                          MouseListener,
                                                          FocusListener,
                                                          KeyListener
{
  final static String S_C_ACTIVITY_NAME                  = "ACTIVITY_NAME";
  final static String S_C_ACTIVITY_ID                    = "ACTIVITY_ID";
  final static String CLASS_ID                           = "AssignActivities";  
  

    // The following are UI components for the form.
  JLabel lblActivityList                = new JLabel("Activity List");
  JList  lstActivityList                = new JList();  
  JLabel lblSearch                      = new JLabel("Search for Activity");
  JButton btnSubmit                     = new JButton("");
  JButton btnCancel                     = new JButton("");
  JButton btnSearch                     = new NoFocusJButton("");
  JTextField txtSearch                  = new JTextField(7);
  ImageIcon cancelIcon;
  ImageIcon submitIcon;  
  ImageIcon goIcon;
  ImageIcon cancelFocusIcon;
  ImageIcon submitFocusIcon;
  ImageIcon cancelPressedIcon;
  ImageIcon submitPressedIcon;  
  
  // This is value of the calling form to set the selected form
  // element to this.
  JTextField returnTextField;

  /**
   * The Constructor
   * 
   * @param frame - The applicaton Frame of the calling application.
   * @param theReturnTextField - The field that receives the selected activity name.
   */
  public AssignActivities(JFrame frame, JTextField theReturnTextField)
  {
      
    // This is set before initialize(), because loadProcessFlowObjectProperties reads this field to
    // preselect the current activity.
    this.returnTextField = theReturnTextField;
    
    // create the modal dialog box
    d = new JDialog(frame, true); // owner frame, modal
    // w must be set before initialize() runs, because initialize adds the window listener through
    // w. validFields also uses w as the parent of its error message.
    w = d;  // w is the superclass reference to the window
    
    // build the form's layout
    d.getContentPane().add(initialize());

    // Sets the title on the dialog.
    d.setTitle("ProcessFlow Designer -  Select One Activity");

    // Fixes the sizes of the form.
    d.pack();
    // setSize after pack replaces the packed size with a fixed 460x390.
    d.setSize(460, 390);
    
    d.setLocation(100, 100);
  }

  /**
   * Initialize the form to the default values.
   * 
   * @return JPanel the initialized panel.
   */
  JPanel initialize()
  {
      
    String imagePath = getImagePath();      
    cancelIcon = new ImageIcon(imagePath+"button_cancel.gif");
    submitIcon = new ImageIcon(imagePath+"button_submit.gif");
    goIcon = new ImageIcon(imagePath+"button_go.gif");      
    cancelFocusIcon = new ImageIcon(imagePath+"button_cancel_focus.gif");    
    submitFocusIcon = new ImageIcon(imagePath+"button_submit_focus.gif");
    cancelPressedIcon = new ImageIcon(imagePath+"button_cancel_focus_pressed.gif");
    submitPressedIcon = new ImageIcon(imagePath+"button_submit_focus_pressed.gif");
   
    // These replace the buttons made by the field initializers. The listeners are attached later
    // in this method, and actionPerformed compares event sources with these fields, so the fields
    // must keep pointing at the buttons actually shown.
    btnSubmit  = new AllowedCustomJButton("" ,submitFocusIcon,submitIcon,submitPressedIcon);
    btnCancel  = new AllowedCustomJButton("" ,cancelFocusIcon,cancelIcon,cancelPressedIcon);
            
    // change the button image
    btnCancel.setIcon(cancelIcon);
    btnCancel.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
        
    btnSubmit.setIcon(submitIcon);  
    btnSubmit.setBorder(new EmptyBorder(new Insets(0,0,0,0)));
    
    btnSearch.setIcon(goIcon);
    btnSearch.setBorder(new EmptyBorder(new Insets(0,0,0,0)));  
    
    lblActivityList.setFont(Constant.labelFont);
    lblActivityList.setForeground(Constant.labelColor);
    
    lblSearch.setFont(Constant.labelFont);
    lblSearch.setForeground(Constant.labelColor);         
    
    // i is the current grid row: 0 search label, 1 search field and Go button, 2 list label, 3
    // list, 4 button panel.
    int i = 0;
    JPanel jp       = new JPanel();
    GridBagLayout gb  = new GridBagLayout();    
    // One constraints object is reused for every cell. GridBagLayout copies it in setConstraints,
    // but each value stays set for the next component until it is changed. So each cell resets
    // whatever it must not inherit, such as ipadx and ipady before the Go button.
    GridBagConstraints gc = new GridBagConstraints();
    
    jp.setLayout(gb);


    gc.fill      = GridBagConstraints.HORIZONTAL;    
    gc.insets    = new Insets(0,0,0,0);    ;

    gc.gridx     = 0;
    gc.gridy     = i;
    gc.gridwidth =  2;
    gb.setConstraints(lblSearch,gc);
    jp.add(lblSearch);                  
    i++;

    gc.fill      = GridBagConstraints.HORIZONTAL;      
    gc.insets    = new Insets(0,0,0,0);  
    
    if (UtilsWF.needLessPad())
    {
      // Internal padding widens the search field beyond its 7 columns. Less padding is used when
      // needLessPad says so.
      gc.ipadx     = 70;
      gc.ipady     = 2;      
    }
    else
    {
      gc.ipadx     = 140;
      gc.ipady     = 5;      
    }

    gc.anchor    = GridBagConstraints.WEST;              
    gc.gridx     = 0;
    gc.gridy     = i;  
    gc.gridwidth =  1;
    gb.setConstraints(txtSearch,gc);
    jp.add(txtSearch);           

    gc.insets    = new Insets(0,15,0,0);             
    gc.fill      = GridBagConstraints.NONE;          
    gc.anchor    = GridBagConstraints.WEST;        
    gc.ipadx     = 0;
    gc.ipady     = 0;       

    gc.gridx     = 1;
    gc.gridy     = i;   

    gb.setConstraints(btnSearch,gc);
    jp.add(btnSearch); 
    i++;

    
    gc.fill      = GridBagConstraints.HORIZONTAL;      
    gc.insets    = new Insets(15,0,0,0);   
    gc.gridx     = 0;
    gc.gridy     = i;
    gc.gridwidth =  2;
    
    gb.setConstraints(lblActivityList,gc);
    jp.add(lblActivityList);  
    i++;

    
    gc.insets    = new Insets(0,0,15,0);
    
    gc.gridx     = 0;
    gc.gridy     = i;
    gc.gridwidth =  2;
    // Twelve rows of 400 pixels give the list its preferred size inside the scroll pane.
    lstActivityList.setVisibleRowCount(12);
    lstActivityList.setFixedCellWidth(400);
    // Single selection, so processSubmit returns at most one name.
    lstActivityList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    JScrollPane jScrollPane = new JScrollPane(lstActivityList);    
    
    gb.setConstraints(jScrollPane,gc);
    jp.add(jScrollPane);  
    
    i++;
    
    JPanel buttonPanel       = new JPanel();
    GridBagLayout buttonGb      = new GridBagLayout();    
    GridBagConstraints buttonGc = new GridBagConstraints();    
    
    buttonPanel.setLayout(buttonGb);
    
    
    buttonGc.fill      = GridBagConstraints.NONE;        
    buttonGc.anchor    = GridBagConstraints.EAST;  
    
    buttonGc.gridx     = 0;
    buttonGc.gridy     = 0;

    gc.gridwidth     	=  1;
    buttonGb.setConstraints(btnSubmit,buttonGc);
    buttonPanel.add(btnSubmit);   

    buttonGc.gridx     = 1;
    buttonGc.gridy     = 0;       
    buttonGc.insets    = new Insets(0,15,0,0);  
    buttonGc.anchor    = GridBagConstraints.WEST;      
    buttonGb.setConstraints(btnCancel,buttonGc);
    buttonPanel.add(btnCancel);                  
    
    gc.fill      = GridBagConstraints.NONE;        
    gc.anchor    = GridBagConstraints.EAST;  
    gc.gridx     = 0;
    gc.gridy     = i;

    gc.gridwidth =  2;
    gc.ipadx     = 0;
    gc.ipady     = 0;        
    gc.insets    = new Insets(0,0,0,0);  

    gb.setConstraints(buttonPanel,gc);
    jp.add(buttonPanel); 

    
    /*
     * set event listeners on form objects
     */
    w.addWindowListener( 
        new WindowAdapter() 
        {
            // Closing the window runs nothing here, so the caller's field is left unchanged, as
            // with Cancel.
            public void windowClosing( WindowEvent e )
            {
            }
        }
        );
    btnSubmit.addActionListener(this);
    btnCancel.addActionListener(this);
    btnSearch.addActionListener(this);           
    lstActivityList.addMouseListener(this);
    btnSubmit.addFocusListener(this);
    btnCancel.addFocusListener(this);  
    txtSearch.addKeyListener(this);      
    
    // The list is filled while the form is built, before the dialog is first shown.
    loadProcessFlowObjectProperties();
    
    return jp;
  }

  /**
   * Method from Interface FocusListener
   * 
   * @param fe- the focusEvent.
   */
  public void focusGained (FocusEvent fe) 
  {                     
      
  }

  /**
   * Method from Interface FocusListener
   * 
   * @param fe - the focusEvent.
   */
  public void focusLost (FocusEvent fe) 
  {           
  }
  
  /**
   * Method from Interface MouseListener
   * 
   * @param m - MouseEvent.
   */
  public void mouseClicked(MouseEvent m)
  {

    // Under single selection, the first click of a double-click has already selected the row that
    // gets submitted.
    if (( m.getSource()==lstActivityList ) && m.getClickCount()==2)
    {
      processSubmit();
      return;
    }
  
  }

  /**
   * Method from Interface MouseListener
   * 
   * @param m - MouseEvent.
   */
  public void mouseReleased(MouseEvent m)
  {
  }

  /**
   * Method from Interface MouseListener
   * 
   * @param m - MouseEvent.
   */
  public void mouseEntered(MouseEvent m)
  {
  }

  /**
   * Method from Interface MouseListener
   * 
   * @param m - MouseEvent.
   */
  public void mousePressed(MouseEvent m)
  {
  }

  /**
   * Method from Interface MouseListener
   * 
   * @param m - MouseEvent.
   */
  public void mouseExited(MouseEvent m)
  {
  }

  /**
   * Method from Interface ActionListener
   * 
   * @param e - ActionEvent
   */
  public void actionPerformed (ActionEvent e) 
  {
      Object s = e.getSource();
    
    if (s == btnCancel) disposeForm(); // cancel routine 
    else if (s == btnSubmit) processSubmit();
    else if (s == btnSearch) processSearch();
    
  }

  /**
   * Routine for obtaining activities matching the
   * user specified search criteria.
   */
  void processSearch() {
      
      Connection con = null;
      
      try
      {
        con = getDefaultConnection(CLASS_ID,true);
        // Returning here still runs the finally block. The list then keeps its previous contents.
        if (isDBDown()) return;    
        
        int enterpriseId = getEnterpriseId();        
        ArrayList aActivities = getActivityList(con,"search",txtSearch.getText().trim(),enterpriseId+"",true);  
        Vector vActivityNames = new Vector();
        for (int i=0;i<aActivities.size();i++)
        {
          HashMap hm = (HashMap)aActivities.get(i);        
          // A null name from the database makes toString throw. The exception is caught below,
          // before setListData, so the list keeps its old entries.
          vActivityNames.addElement(hm.get(S_C_ACTIVITY_NAME ).toString()); 
        }
        lstActivityList.setListData (vActivityNames);   
      } 
      catch (Exception ex)
      {
        Logger.error( CLASS_ID, "exception: " + ex, ex );          
      }
      finally
      {
        returnConnection(con);      
      }
      
  }
 
  /**
   * Generic static method to return the ACTIVITY_ID, given
   * an ACTIVITY_NAME.
   * 
   * @param ArrayList - with HashMaps of activity information, keyed by S_C_ACTIVITY_ID and S_C_ACTIVITY_NAME.
   * @param String  - the name of the Activity, as it appears in the UI.
   * 
   * @return String  - activityId, or an empty string if none matches.
   * 
   */
  public static String getActivityId (ArrayList aActivities, String afActivityName)
  {
    try
    {
      String activityId = "";      
      for (int i=0;i<aActivities.size();i++)
      {
        HashMap hm = (HashMap)aActivities.get(i);
  
        // The first matching entry wins when names repeat. A null list or a null map value ends up
        // in the catch and yields "".
        if (hm.get(S_C_ACTIVITY_NAME ).toString().equals(afActivityName))
        {
          activityId = hm.get(S_C_ACTIVITY_ID ).toString();
          break;        
        }
      }
      return activityId;
    } 
    catch (Exception e)
    {
      Logger.error( CLASS_ID, "exception: " + e, e );      
    }
    
    return "";    
  }


 /**
  * Generic static method to return the ACTIVITY NAME, given
  * an ACTIVITY_ID.
  * 
  * @param ArrayList - with HashMaps of activity information, keyed by S_C_ACTIVITY_ID and S_C_ACTIVITY_NAME.
  * @param String  - activityId.
  * 
  * @return String  - the name of the activity, or an empty string if none matches.
  * 
  */
  public static String getActivityName (ArrayList aActivities, String afId)
  {
    try
    {
    String activityName = "";      
    for (int i=0;i<aActivities.size();i++)
    {
      HashMap hm = (HashMap)aActivities.get(i);

      // The first matching entry wins when ids repeat. A null list or a null map value ends up in
      // the catch and yields "".
      if (hm.get(S_C_ACTIVITY_ID ).toString().equals(afId))
      {
        activityName = hm.get(S_C_ACTIVITY_NAME ).toString();
        break;        
      }
    }
    return activityName;
    } 
    catch (Exception e)
    {
      Logger.error( CLASS_ID, "exception: " + e, e );      
    }
    
    return "";    
  }

 /**
  * Generic static method to return ArrayList of Hashmaps which contain Activity
  * information.
  * 
  * The con is a valid java.sql.Connection.
  * If searchType or searchStr is an empty string, all activities of the
  * enterprise are returned; otherwise activity names are matched against
  * searchStr, case-insensitively, with LIKE.
  * 
  * Each HashMap in the ArrayList holds the following keys:
  * 
  * S_C_ACTIVITY_ID      
  * S_C_ACTIVITY_NAME 
  * 
  * @param Connection - con - a valid connection.
  * @param String - SearchType - if empty string, view all.
  * @param String - SearchStr - the string to search for.  if empty string, view all
  * @param String - enterpriseId - the enterprise whose activities are listed.
  * @param ActiveOnly - if true, only active activities are listed.
  */

  public static ArrayList getActivityList(Connection con,String searchType,String searchStr,String enterpriseId,boolean activeOnly)
  {
    Statement stmt    = null;  
    ResultSet rs      = null;  

    ArrayList a = new ArrayList();
    // activeOnly picks the view: SI_ACTIVITIES_ACTIVE_V when true, SI_ACTIVITIES_V otherwise.
    String s = "SI_ACTIVITIES_V";    
    if (activeOnly) s = "SI_ACTIVITIES_ACTIVE_V";
    
    try
    {
      String where = "";
      // Both a search type and a search text must be non-empty to filter. An empty text, as sent
      // by loadProcessFlowObjectProperties or by a blank search box, lists every activity of the
      // enterprise.
      if (!searchType.equals("") && !searchStr.equals(""))
        where = "SELECT " + S_C_ACTIVITY_ID + ", " 
                          + S_C_ACTIVITY_NAME  
                          + " FROM " 
                          + s 
                          + " WHERE ENTERPRISE_ID = "
                          + enterpriseId 
							+ " AND UPPER(" 
                          + S_C_ACTIVITY_NAME 
                          + ") LIKE UPPER("  
                          + "'%" + SQLHelper.stringQuote(searchStr) + "%'"
                          + ")";
      else 
        where = "SELECT " + S_C_ACTIVITY_ID + ", " 
                          + S_C_ACTIVITY_NAME  
                          + " FROM " + s
                          + " WHERE ENTERPRISE_ID = "
                          + enterpriseId;

      Logger.debug(CLASS_ID,  "activities sql: " + where, null);           
    
      stmt = con.createStatement(); 
      rs = stmt.executeQuery(where);                     
      while (rs.next())
      {
        HashMap hm = new HashMap();
        hm.put(S_C_ACTIVITY_ID ,rs.getString(1));          
        hm.put(S_C_ACTIVITY_NAME ,rs.getString(2));          
        a.add(hm);
      } 
    }
    catch (Exception e)
    {
      Logger.error( CLASS_ID, "exception: " + e, e );      
    }
    finally
    {
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }
    
    // Never null. If the query fails partway, the rows read before the failure are still returned,
    // and an error is logged.
    return (a);
  }

  /**
   * Routine that is called before the screen closes to indicate a non-cancel
   * action.
   */
  public void processSubmit (){
    
    if (!validFields()) return;

    String s = "";
    // With no selection, the caller's field is cleared to an empty string, not left as it was.
    if (lstActivityList.getSelectedIndex()>=0)
    {
      s = lstActivityList.getSelectedValue().toString();
    }    
    returnTextField.setText(s);    

    disposeForm();
  }

  /**
   * Routine for validating data as being correct
   * form form submission.
   * 
   * @return boolean - valid data.
   */

  boolean validFields ()
  {
 
    // Only an empty list is rejected. Submitting with nothing selected is allowed and clears the
    // return field.
    if (lstActivityList.getModel().getSize() == 0)
    {
      JOptionPane.showMessageDialog(w, getErrorMessage("no_activity_available"), "Error", JOptionPane.ERROR_MESSAGE);
      return false;
    }
    
    return true;
  }

  
  /**
   * Loads the active activities of the enterprise into the list and
   * selects the activity currently named in the return text field.
   */
  public void loadProcessFlowObjectProperties()
  {
    
    Connection con = null;
    
    // get fresh activity list
    try
    {
      con = getDefaultConnection(CLASS_ID,true);
      if (isDBDown()) return;

      int enterpriseId = getEnterpriseId();        
      
      ArrayList aActivities = getActivityList(con,"","",enterpriseId+"",true);  
      Vector vActivityNames = new Vector();
      for (int i=0;i<aActivities.size();i++)
      {
        HashMap hm = (HashMap)aActivities.get(i);        
        vActivityNames.addElement(hm.get(S_C_ACTIVITY_NAME ).toString()); 
      }
      lstActivityList.setListData (vActivityNames);   
    
      // An empty field selects nothing. A name that is not in the list also leaves the selection
      // empty. The true argument scrolls a found name into view.
      String activityName =  returnTextField.getText().trim();
      if (!activityName.equals(""))
      {
        lstActivityList.setSelectedValue(activityName, true);
      }
      
    } 
    catch (Exception e)
    {
      Logger.error( CLASS_ID, "exception: " + e, e );      
    }
    finally
    {
      returnConnection(con);      
    }
            
  }

  /**
   * Method from Interface KeyListener
   * 
   * @param e - KeyEvent.
   */
  public void keyPressed (KeyEvent e)
  {
    if (e.getSource() == txtSearch)
    {
      int key = e.getKeyCode();
      // Enter in the search box runs the same search as the Go button.
      if (key == KeyEvent.VK_ENTER)
      {
        processSearch();
      }
    }
  }

  /**
   * Method from Interface KeyListener
   * 
   * @param e - KeyEvent.
   */
  public void keyReleased (KeyEvent e)
  {
  }

  /**
   * Method from Interface KeyListener
   * 
   * @param e - KeyEvent.
   */
  public void keyTyped (KeyEvent e)
  {
  }  
  
}
