/*
 * Shows a modal dialog that lists the active users of the current enterprise and writes the chosen
 * user names, joined by commas, into a text component supplied by the caller. The constructor
 * builds the layout, and building the layout creates MetricListModel, which runs the initial query
 * for all users at once. The Go button, or Enter in the search field, builds a filtered query and
 * reloads the same model. Submit, or a double-click on the list, turns each selected display
 * string back into a user name and fills the caller's component. The conn field is shared: both
 * actionPerformed and the model assign it and hand it back through returnConnection.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ExternalUser;
import com.fendatix.systemi.client.util.LdapHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractListModel;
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Acts as the listener for its own buttons' clicks and for Enter key presses on the search field
 * and buttons; the dialog d, window w and connection helpers come from WorkFlowDBAccess.
 */
public class AddressBookSearch extends WorkFlowDBAccess implements ActionListener,KeyListener
{


    /**
     * Tag passed to the logger and to getDefaultConnection by the outer class and by the nested
     * model.
     */
    private static final String CLASS_ID ="AddressBookSearch";

    Properties kp = new Properties();
    /**
     * Applied with setSize after pack, so the dialog always opens at 480x400 whatever size pack
     * computed.
     */
    int FrameSizeX=480;
    int FrameSizeY=400;
    /**
     * Kept as a string because it is concatenated into SQL as a bare numeric literal; createCache
     * parses it back with Integer.parseInt.
     */
    String enterprise_id;
    String user_id;

    /**
     * Starts empty; createCache writes an exception message here when loading the list fails.
     */
    JLabel lblError= new JLabel("");
    JLabel lblSearch;
    JLabel lblAvailable;

    JTextField txtSearch = new JTextField("");
     ImageIcon goIcon;
    JButton btnGo = new NoFocusJButton("");
     ImageIcon submitIcon;
    JButton btnNext;
 ImageIcon cancelIcon;
    JButton btnCancel;
     ImageIcon cancelFocusIcon;
     ImageIcon submitFocusIcon;
    JList lstUser;
    /**
     * Receives the selected user names when Submit runs; Cancel leaves it untouched.
     */
    JTextComponent returnComponent;
    MetricListModel mlModel;
    Connection conn;


    /**
     * The dialog is modal, so the setVisible(true) call at the end blocks and the constructor
     * returns only after the dialog is disposed.
     */
    AddressBookSearch(JFrame f, JTextComponent returnComponent)
    {
        this.d = new JDialog(f,true);
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.w = d;
        this.returnComponent = returnComponent;
        lblSearch = new JLabel("Search for Users     ");
        lblAvailable = new JLabel("Available Users");
        lblSearch.setFont(Constant.labelFont);
        lblAvailable.setFont(Constant.labelFont);
        lblSearch.setForeground(Constant.labelColor);
        lblAvailable.setForeground(Constant.labelColor);

        // String concatenation turns whatever getEnterpriseId returns into text for the SQL
        // strings.
        enterprise_id = ""+getEnterpriseId();
        user_id = ""+getUserId();
        String _imagePath=getImagePath();
        goIcon =new ImageIcon (_imagePath + "button_go.gif");
		cancelFocusIcon = new ImageIcon(_imagePath+ "button_cancel_focus.gif");
		cancelIcon = new ImageIcon(_imagePath + "button_cancel.gif");
		submitFocusIcon=new ImageIcon(_imagePath + "button_submit_focus.gif");
		submitIcon=new ImageIcon(_imagePath + "button_submit.gif");

        // The icons must be loaded first, because addressFrameLayout puts them on the Go, Submit
        // and Cancel buttons.
        d.getContentPane().add(addressFrameLayout());
        d.setTitle("ProcessFlow Designer - Available Users");
        d.pack();
        d.setSize(FrameSizeX,FrameSizeY);
        d.setVisible(true);
    }

     /**
      * Does the same as the frame constructor, but the modal dialog is owned by another dialog.
      */
     AddressBookSearch(JDialog f, JTextComponent returnComponent)
    {
        this.d = new JDialog(f,true);
        d.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.w = d;
        this.returnComponent = returnComponent;
        lblSearch = new JLabel("Search for Users     ");
        lblAvailable = new JLabel("Available Users");
        lblSearch.setFont(Constant.labelFont);
        lblAvailable.setFont(Constant.labelFont);
        lblSearch.setForeground(Constant.labelColor);
        lblAvailable.setForeground(Constant.labelColor);

        enterprise_id = ""+getEnterpriseId();
        user_id = ""+getUserId();
        String _imagePath=getImagePath();
        goIcon =new ImageIcon (_imagePath + "button_go.gif");
		cancelFocusIcon = new ImageIcon(_imagePath+ "button_cancel_focus.gif");
		cancelIcon = new ImageIcon(_imagePath + "button_cancel.gif");
		submitFocusIcon=new ImageIcon(_imagePath + "button_submit_focus.gif");
		submitIcon=new ImageIcon(_imagePath + "button_submit.gif");

        d.getContentPane().add(addressFrameLayout());
        d.setTitle("ProcessFlow Designer - Available Users");
        d.pack();
        d.setSize(FrameSizeX,FrameSizeY);
        d.setVisible(true);
    }

     /**
      * Lays out six grid rows: search label, search field with Go, list label, scrolling user
      * list, Submit/Cancel panel, error label. It also creates the list model, which runs query2
      * before the dialog appears.
      */
     JPanel addressFrameLayout()
    {
        int gridyCtr=0;
        String query = "";
        String query2= "select first_name, Last_name, middle_initial, user_name from si_user_ent_active_v"
          +" where enterprise_id="+enterprise_id+" order by user_name";
        JPanel p1 = new JPanel();
        GridBagLayout gridBag1 = new GridBagLayout();
        GridBagConstraints c1 = new GridBagConstraints();
        p1.setLayout(gridBag1);
        c1.fill=GridBagConstraints.HORIZONTAL;
        c1.gridx=0;c1.gridy=gridyCtr;c1.gridwidth=2;
        gridBag1.setConstraints(lblSearch ,c1);
        p1.add(lblSearch);
        gridyCtr++;
        c1.insets = new Insets(0,0,0,0);
        c1.fill=GridBagConstraints.NONE;
        c1.gridx=0;c1.gridy=gridyCtr;c1.gridwidth=1;
        // On displays that need less padding the search field gets 110x2 internal padding instead
        // of 220x5.
        if(UtilsWF.needLessPad())
        {
             c1.ipadx=110;c1.ipady=2;
        }else{
         c1.ipadx=220;c1.ipady=5;
         }
        c1.anchor = GridBagConstraints.WEST;
        gridBag1.setConstraints(txtSearch ,c1);
        p1.add(txtSearch);
	   	txtSearch.addKeyListener(this);

        c1.insets = new Insets(0,15,0,0);
        c1.fill=GridBagConstraints.NONE;
        c1.anchor = GridBagConstraints.WEST;
	   	btnGo.setIcon(goIcon);
	   	btnGo.setBorder(new EmptyBorder((new Insets(0,0,0,0))));
	   	c1.gridx=1;c1.gridy=gridyCtr;
	   	// c1 is reused for every component, and setConstraints copies its current values, so the
	   	// text field's padding must be reset here or Go would inherit it.
	   	c1.ipadx = 0;
	   	c1.ipady = 0;
	   	gridBag1.setConstraints(btnGo,c1);
	   	p1.add(btnGo);
	    btnGo.addActionListener(this);
        gridyCtr++;
        c1.insets = new Insets(15,0,0,0);
        c1.gridx=0;c1.gridy=gridyCtr;c1.gridwidth=2;
        gridBag1.setConstraints(lblAvailable,c1);
        p1.add(lblAvailable);
        gridyCtr++;
          // The model's constructor runs createCache, so the list already holds every active user,
          // ordered by user_name, when the dialog opens.
          mlModel = new MetricListModel(this, query2);
          lstUser = new JList(mlModel);
          lstUser.addMouseListener(new MouseAdapter()
          {

             public void mouseClicked(MouseEvent e)
             {
                // A double-click acts like pressing Submit; btnNext is only assigned further down
                // in this method, hence the null check.
                if(e.getClickCount() == 2)
                {
                   if(btnNext != null)
                   {
                       ActionEvent ae = new ActionEvent(btnNext,
                                                        ActionEvent.ACTION_PERFORMED,
                                                        btnNext.getActionCommand());
                       actionPerformed(ae);
                   }
                }
             }

          }
          );
         c1.insets = new Insets(0,0,0,0);
         c1.gridx=0;c1.gridy=gridyCtr;
         c1.gridwidth=2;
         // Gives the list 200x100 internal padding on smaller displays and 400x200 otherwise.
         if(UtilsWF.needLessPad()){
         c1.ipadx =200;c1.ipady=100;
         }
         else{
             c1.ipadx =400;c1.ipady=200;
         }
         JScrollPane scroller = new JScrollPane(lstUser);
         gridBag1.setConstraints(scroller,c1);
         p1.add(scroller);
         gridyCtr++;
        // panel for the two buttons
      JPanel p2 = new JPanel();
      GridBagLayout gridBag2 = new GridBagLayout();
      GridBagConstraints c2 = new GridBagConstraints();
      p2.setLayout(gridBag2);
      c2.fill=GridBagConstraints.NONE;
      c2.gridx=0;c2.gridy=0;
      c2.anchor = GridBagConstraints.EAST;
	  btnNext = new AllowedCustomJButton("",submitFocusIcon,submitIcon);
	  btnNext.setIcon(submitIcon);
	  btnNext.setBorder(new EmptyBorder((new Insets(0,0,0,0))));
	  gridBag2.setConstraints(btnNext,c2);
	  p2.add(btnNext);
	  btnNext.addActionListener(this);
	  btnNext.addKeyListener(this);

	  c2.fill=GridBagConstraints.NONE;
      c2.insets = new Insets(0,15,0,0);
      c2.gridx=1;c2.gridy=0;
	  btnCancel = new AllowedCustomJButton("",cancelFocusIcon,cancelIcon);
	  btnCancel.setIcon(cancelIcon);
	  btnCancel.setBorder(new EmptyBorder((new Insets(0,0,0,0))));
	  gridBag2.setConstraints(btnCancel,c2);
	  p2.add(btnCancel);
	  btnCancel.addActionListener(this);
	  btnCancel.addKeyListener(this);
       // Resets fill, anchor and padding, which still hold the list's 200 or 400 pixel values,
       // before placing the button panel.
       c1.fill=GridBagConstraints.NONE;
	   c1.anchor=GridBagConstraints.EAST;
       c1.gridx=0;c1.gridy=gridyCtr;c1.gridwidth=2;
       c1.ipadx=0;c1.ipady=0;
       c1.insets = new Insets(15,0,0,0);
       gridBag1.setConstraints(p2,c1);
       p1.add(p2);
       gridyCtr++;
       c1.gridy=gridyCtr;
       c1.anchor=GridBagConstraints.WEST;
       c1.insets = new Insets(5,0,0,0);
       gridBag1.setConstraints(lblError,c1);
       p1.add(lblError);
		return p1;
		}

		/**
		 * Works out which button fired from the event source; keyPressed and the list's
		 * double-click reuse it by building a synthetic event.
		 */
		public void actionPerformed(ActionEvent evt)
    	{
        	if(evt.getSource()==btnGo)
        	{
        		String query2="";
          		String query = "select first_name, Last_name, middle_initial , user_name from si_user_ent_active_v"
         		    +" where enterprise_id="+enterprise_id;
         		if(txtSearch.getText()!=null && txtSearch.getText().length()>0)
         		{
             	// Both sides are upper-cased, so the match ignores case; no wildcards are added,
             	// so "smith" matches only that exact name, while "sm%" matches every name starting
             	// with sm.
             	query = query + " and upper(user_name) like upper('"+SQLHelper.stringQuote(txtSearch.getText())+"')";

         		}
         		query = query+ " order by user_name";
         		// Replaces the list contents in place; the JList keeps using the same model.
         		mlModel.createCache(query);
      		}

      		else if (evt.getSource() == btnCancel)
      		{
                w.dispose();
         	}
         	else if(evt.getSource() == btnNext)
         	{
         	   try
         	    {
         	   		// The connection is taken before the selection check; if nothing is selected,
         	   		// the early return still runs the finally block, but w.dispose() is skipped
         	   		// and the dialog stays open.
         	   		conn = getDefaultConnection(CLASS_ID, false);
	                if (lstUser.isSelectionEmpty())
	                {
       	                JOptionPane.showMessageDialog(w,getErrorMessage("select_user"),"Error",JOptionPane.ERROR_MESSAGE);
       	                return;
                	}
                	else
                	{
         	          	// Each value is a display string built by createCache, such as "Ann Lee"
         	          	// followed by <alee>.
         	          	Object[] usersSelected = lstUser.getSelectedValues();
                  		String userNames = "";
                        String email_address = "";
                        for (int i=0;i<usersSelected.length;i++)
                        {
                  	 	    String raw_user_name = (String)usersSelected[i];
                            // Reduces a display string like that to alee.
                            String user_name = getUserName(raw_user_name);

                            email_address = getEmailAddress(conn, user_name, enterprise_id);
                            userNames = userNames + user_name + ',';

                        }
                        // get rid of the comma at the end
                        int len = userNames.length();
                        // At least one name was appended, so the string ends with a comma;
                        // "alee,bkim," becomes "alee,bkim".
                        if (userNames.substring(len-1).equals(","))
                        {
                            userNames = userNames.substring(0, len - 1);
                        }
                  		// If the component already holds more than one non-blank character, the
                  		// names are appended after a comma, so "cdoe" becomes "cdoe,alee,bkim";
                  		// otherwise its text is replaced.
                  		if(returnComponent.getText().trim().length()>1)
                  		{
                  		    returnComponent.setText(returnComponent.getText()+","+userNames);
                   		}
                   		else
                   		{
                   		     returnComponent.setText(userNames);
                   		}

           			}
           		}
           		catch(Exception e)
           		{
           		 	// Failures are only logged; the dialog still closes below.
           		 	Logger.error(CLASS_ID, "exception: "+e,e);
           		}
           		finally
           		{
           		    returnConnection(conn);
           		}
           		// Reached both after success and after an exception, but not after the
           		// empty-selection return.
           		w.dispose();
         	}
     }

    /**
     * Returns the text between the first "<" and the first ">" when both are present, the whole
     * string when they are not, and "" for null or empty input: "Ann Lee" plus <alee> gives alee,
     * plain alee stays alee, and an entry ending in <> gives "".
     */
    public static String getUserName(String raw_name)
    {
        //returns the user name whether enclosed within <>
        //or on its own
        String user_name = null;
        if (raw_name == null || raw_name.length() == 0)
    	{
            user_name = "";
        }
    	else if ( (raw_name.indexOf("<") >= 0) &&
                  (raw_name.indexOf(">") >= 0) )
        {
    		user_name = raw_name.substring(raw_name.indexOf("<") + 1, raw_name.indexOf(">"));
        } else
        {

    		user_name = raw_name;

        }
        return user_name;
    }

   //Retrieves email address of a given user
   public static String getEmailAddress(Connection conn,String user_name, String enterprise_id)
    {
        String email_address = "";
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            String sql ="select email_address from si_user_ent_active_v where enterprise_id=" + enterprise_id +
                    " and user_name = '" + SQLHelper.stringQuote(user_name) + "'";
            Logger.debug(CLASS_ID, " get email address sql: "+sql, null);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            if (rs.next())
            {
    			email_address = rs.getString(1);
            }
        }
    	catch (Exception e)
    	{
    		Logger.error(CLASS_ID, "exception: "+e,e);
    	}
        finally
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(stmt);
        }
        Logger.debug(CLASS_ID, "getEmailAddress return: "+email_address, null);
        return email_address;
    }//getEmailAddress


    /**
     * A list model backed by a Vector of display strings. Being a static nested class, it holds
     * the outer dialog explicitly so it can borrow that dialog's connection, enterprise id and
     * error label.
     */
    static class MetricListModel extends AbstractListModel
    {
        private Vector cache;
        Statement stmt;
        ResultSet rs;
        private AddressBookSearch search;

        MetricListModel(AddressBookSearch search, String query)
        {
            cache = new Vector();
            this.search = search;
            createCache(query);
        }

  		/**
  		 * Expects the query's columns in this order: first name, last name, middle initial, user
  		 * name; the third column is never read. Entries added before an exception stay in the
  		 * list.
  		 */
  		public void createCache(String query)
  		{
            // The removal is signalled, so the JList drops a selection of the old rows.
            int oldSize = cache.size();
            cache.removeAllElements();
            if (oldSize > 0)
               fireIntervalRemoved(this, 0, oldSize - 1);
            try
            {
                // If the database is down the cache stays empty. The change notification is sent
                // before returning, and the finally block still runs.
                search.conn = search.getDefaultConnection(CLASS_ID, false);
                // Leaves the list empty when the database is reported down; the early return still
                // goes through the finally block, which returns the connection.
                if(search.isDBDown())
                {
                   fireContentsChanged(this,0,cache.size());
                   return;
                }
                // The directory lookup helper is created once per reload and used only for rows
                // that have a user name but no first name.
                ExternalUser externalUser = LdapHelper.newInstance(search.conn,
                                                    Integer.parseInt(search.enterprise_id), Controller.getThis());
                stmt = search.conn.createStatement();
                rs = stmt.executeQuery(query);
                while (rs.next())
                {
                    // The value is read only so that wasNull can report whether the user name
                    // column is null.
                    rs.getString(4);
                    if (rs.wasNull())
                    {
                        // A row without a user name still appears, with empty angle brackets,
                        // which getUserName later turns into "".
                        cache.add("\""+rs.getString(1)+" "+rs.getString(2)+"\"<"+">");
                    }
                    else
                    {
                        // With no first name the display text comes from the directory; if it is
                        // not running or finds no match, the row is left out.
                        if (rs.getString(1) == null) {
                           addLdapEntry(rs.getString(4), externalUser);
                        } else {
                         // First name Ann, last name Lee and user alee give "Ann Lee" in quotes
                         // followed by <alee>, the form getUserName reverses.
                         cache.add("\""+rs.getString(1)+" "+rs.getString(2)+"\"<"+rs.getString(4)+">");
                        }
                    }
                }
            }
            catch (Exception e)
            {
               // The exception message is shown in the dialog rather than logged.
               search.lblError.setText(e.getMessage());
               search.lblError.setVisible(true);
            }
            finally
            {

               try
               {
                   if (stmt != null) stmt.close();
                   if (rs != null) rs.close();
                   // Returns the connection borrowed through search.conn; exceptions while closing
                   // are ignored.
                   search.returnConnection(search.conn);
               }catch(Exception ee){}
            }
            // Notifies the JList so it repaints with the reloaded entries.
            fireContentsChanged(this,0,cache.size());
        }

        /**
         * Uses only the first search result and builds the entry from its cn and uid values, in
         * the same quoted-name-then-bracket form as database rows.
         */
        public void addLdapEntry(String userName, ExternalUser externalUser) {
           if (externalUser != null && externalUser.isRunning()) {
               List results = externalUser.searchUser(userName, search.enterprise_id);
               if (results != null && results.size() > 0) {
                   HashMap assocValues = (HashMap) results.get(0);
                   cache.add("\""+(String) assocValues.get("cn")+"\"<"+assocValues.get("uid")+">");
               }
           }
        }

        public int getSize()
        {
            return cache.size();
        }

        public Object getElementAt(int index)
        {
            return cache.elementAt(index);
        }
    }
    /**
     * Enter in the search field runs Go; Enter on a focused Cancel or Submit button runs that
     * button's action, all by calling actionPerformed with a synthetic event.
     */
    public void keyPressed(KeyEvent ke)
    {
    	if(ke.getKeyCode()== KeyEvent.VK_ENTER)
    	{
    	 	if(ke.getSource()==txtSearch)
    	 	{
     	   		actionPerformed(new ActionEvent(btnGo,ActionEvent.ACTION_PERFORMED,btnGo.getActionCommand()));
     	 	}
     	 	else if (ke.getSource() == btnCancel)
     	 	{
        		actionPerformed(new ActionEvent(btnCancel,ActionEvent.ACTION_PERFORMED,btnCancel.getActionCommand()));
     	 	}
     	 	else if(ke.getSource() == btnNext)
     	 	{
        		actionPerformed(new ActionEvent(btnNext,ActionEvent.ACTION_PERFORMED,btnNext.getActionCommand()));
     	 	}
    	}
    }
    /**
     * keyReleased and keyTyped do nothing; they exist only to complete the KeyListener interface.
     */
    public void keyReleased(KeyEvent ke)
    {
    }
    public void keyTyped(KeyEvent ke)
    {
    }
}
