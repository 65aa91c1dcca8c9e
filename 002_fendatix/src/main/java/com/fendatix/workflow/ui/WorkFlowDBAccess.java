/*
 * Gives workflow UI classes database access and shared helpers through the controller taken from
 * WorkFlowDispatcher when an instance is built. Connections come from the controller's private
 * connection pool with its DBURL, DBUSER and DBPASSWD properties, and callers hand each one back
 * through returnConnection. A failed connect sets dbDownFlag and shows a warning whose text is
 * read from errorMessage.properties in the PROCESSFLOW_PROPERTYPATH directory. User and enterprise
 * getters read WorkFlow's static login state, and listeners registered here receive the
 * login-complete and object-modified events.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Cursor;
import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.SwingPropertyChangeSupport;

public class WorkFlowDBAccess {
  private static final String CLASS_ID = "WorkFlowDBAccess";
  private Controller controller;
  public static final String REPLACE = "replace";

  //INITIAL SETTINGS OBJECT CHANGED PROPERTY STRING
  public static final String OBJECT_CHANGED_PROPERTY = "ObjectModifiedByUserChangedProperty";
  public static final String LOGIN_CHANGED_PROPERTY = "LoginCompleteChangedProperty";
  /**
   * Created on the first addPropertyChangeListener call; until then firePropertyChange does
   * nothing.
   */
  private SwingPropertyChangeSupport changeSupport;
  
  protected JFrame parentFrame = null;
  protected JDialog theDialog = null;  
	
  protected JFrame f;
  protected JDialog d;
  protected Window w;
  protected boolean dbDownFlag = false;

  public WorkFlowDBAccess() {
	// The controller is captured once here, so WorkFlowDispatcher must already hold it when this
	// object is built.
	controller = WorkFlowDispatcher.getController();
  }
	
  Window getWindow() { return w; }

  // login form methods
  public void startForm() {
    if(d != null) {
	  d.show();
    }
  }

  public void disposeForm() {
    if(f != null)
      f.dispose();
    if(d != null)
      d.dispose();
  }

  HashMap getProperties() {
    return new HashMap();
  }


  // connection together with the matching DataAccess driver
  DataAccess.DataAccessConn getDefaultDACon(String caller, boolean autoCommitted) throws SQLException {
    // If the connect failed, getDefaultConnection has already warned the user and returns null,
    // and that null is passed on here as is.
    Connection con = getDefaultConnection(caller, autoCommitted);
    return new DataAccess.DataAccessConn(con, getController().getPrivateConnectionPool().getDataAccessDriver(con));
  }	
	
  // return DataAccess object for fetching data only (no conn)
  DataAccess getDefaultDA() {
    try {
      // Returns null when the driver cannot be obtained, so callers must check the result.
      return getController().getPrivateConnectionPool().getDataAccessDriver();
	}
    catch (Exception e) {
      Logger.error(CLASS_ID, "DataAccess module is not available.", e);
      return null;
    }
  }

  protected Connection getDefaultConnection(String caller, boolean autocommitted) throws SQLException  {
    Controller controller = getController ();
    Connection con=null;
    Statement stmt=null;

    try {
      // The flag picks the pool method: auto-committed connections for single statements,
      // transactional ones otherwise, both with the same credentials.
      if(autocommitted)
        con =controller.getPrivateConnectionPool().getAutoCommittedConnection(caller,controller.getPrivateProperty("DBURL"),controller.getPrivateProperty("DBUSER"),controller.getPrivateProperty("DBPASSWD"),0);
      else
        con =controller.getPrivateConnectionPool().getTransactionalConnection(caller,controller.getPrivateProperty("DBURL"),controller.getPrivateProperty("DBUSER"),controller.getPrivateProperty("DBPASSWD"),0);
      // The statement is only created and then closed in the finally block; if this call fails,
      // the flag is set and the dialog shown, but the opened connection is still returned.
      stmt=con.createStatement();
    }
    catch (SQLException sqle) {
      Logger.error(CLASS_ID, "getDefaultConnection error: " + sqle, sqle);
      // Nothing in this class resets the flag, so isDBDown stays true for the rest of this
      // object's life.
      dbDownFlag = true;
      // With w still null, JOptionPane centres the warning on its default frame.
      JOptionPane.showMessageDialog( w, 
        getErrorMessage( "db_down"), "WARNING", JOptionPane.WARNING_MESSAGE);
    }
    finally {
      SQLHelper.closeStatement(stmt);
    }
    return con;
  }

  protected boolean isDBDown() {
    return dbDownFlag;
  }

  protected void returnConnection (Connection conn) {
    // Connections from getDefaultConnection and getDefaultDACon go back to the same pool through
    // this method.
    getController().getPrivateConnectionPool().returnConnection(conn);
  }
  
  protected Controller getController () {
	return controller ;
  }

  protected String getImagePath() {
    return
      getController().getPrivateProperty("PROCESSFLOW_IMAGEPATH");
  }

  protected String getEnterpriseName(){
    return WorkFlow.getEnterpriseName();
  }
  protected int getEnterpriseId(){
    return WorkFlow.getEnterpriseId();
  }
  protected int getUserId(){
    return WorkFlow.getUserId();
  }
  protected String getUserName(){
     return WorkFlow.getUserName();
  }
  protected ArrayList getInfoletList() {
	return MainCanvas.getInfoletList();
  }

  protected String getPropertyPath() {
    return getController().getPrivateProperty("PROCESSFLOW_PROPERTYPATH");
  }

  // Methods to fire property change events to all registered PropertyChangeListeners
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if (changeSupport == null) {
      changeSupport = new SwingPropertyChangeSupport(this);
    }
    changeSupport.addPropertyChangeListener(listener);
  }


  protected void firePropertyChange(String prop, Object oldV, Object newV) {
    if (changeSupport != null)
      changeSupport.firePropertyChange(prop, oldV, newV);
  }

  // marks the object as modified by the user
  public void firePropertyChangeDataValid(boolean name) {
    
    // The old value is always null, so the event fires on every call, even when the same value is
    // sent twice.
    firePropertyChange(WorkFlowDBAccess.OBJECT_CHANGED_PROPERTY, null, Boolean.valueOf(name));
  }

  public void firePropertyChangeLoginRequest(boolean loginSuccess) {
    // WorkFlow.propertyChange matches this name and passes the Boolean on to startUpUserInterface,
    // which either builds the UI or exits.
    firePropertyChange(WorkFlowDBAccess.LOGIN_CHANGED_PROPERTY, null, Boolean.valueOf(loginSuccess));
    
  }

   // read the error message changes from the errorMessage.properties file
  protected static String getErrorMessage(String error_type, String property_path) {
    String key = "";
    String message = "";
    StringBuffer sbuf = new StringBuffer();

    String filePath = property_path;
    String missing_mesg = "Please update your errror messages file. " +
                          "\nPlease contact your System Administrator for further assistance.";
    String missing_key  = "missing";

    if(filePath == null)
      return missing_mesg;

    // Example: property_path /opt/pf becomes /opt/pf/errorMessage.properties; a path already
    // ending in a slash gets no second one.
    if(filePath.charAt(filePath.length()-1) != '/')
      filePath = filePath + "/";

    filePath += "errorMessage.properties";

    try {
      File f = new File(filePath);

      if(!f.exists())
        return missing_mesg;

      BufferedReader br = new BufferedReader(new FileReader(filePath));
      String sTempLine = "";

      while((sTempLine = br.readLine ()) != null) {
        if(sTempLine.length() ==0 || sTempLine.charAt(0) == '#')
          continue;

        // Each line is split on every '=', so only the text between the first and second '='
        // becomes the value; a line without '=' throws and falls through to the fallback text.
        StringTokenizer st = new StringTokenizer(sTempLine, "=");
        Vector token_vec   = new Vector();

        // store the tokens in a vector
        while (st.hasMoreTokens())
          token_vec.addElement( st.nextToken());

        message = token_vec.elementAt(0).toString();

        if(message.equals(error_type)) {
          message = token_vec.elementAt(1).toString();

          // Turns each backslash followed by 'n' into a real line break, so the value Line1\nLine2
          // gives two lines; the loop stops one short and the last character is added after it.
          for(int i=0; i<message.length()-1; i++) {
            // check if there is an escape sequence
            if(message.charAt(i) == 92 && message.charAt(i+1) == 110){
              sbuf.append("\n");
              i++;
              continue;
            }
            sbuf.append(message.charAt(i));
          }
          sbuf.append(message.charAt(message.length()-1));  // append last character

          br.close();
          return new String(sbuf);
        }
        else if(message.equals(missing_key))
          missing_mesg = (String)token_vec.elementAt(1);
      }
      br.close();
    }
    catch(Exception err) {
       Logger.error(CLASS_ID, "Error retrieving error message from errorMessage.properties", err);
    }

    return missing_mesg;
  }

  /**
   * Reads from the PROCESSFLOW_PROPERTYPATH directory; if that property is null, the fallback text
   * is returned.
   */
  protected String getErrorMessage(String error_type) {
    String mesg = "";
    return getErrorMessage(error_type, getPropertyPath());
  }

  public void setCursorArrow() {
	// The frame is used when set, otherwise the dialog; if both are null, the dialog call throws a
	// NullPointerException. The wait and move variants below follow the same rule.
	if (null != f) {
      if (null != f)
        // Change the component cursor to arrow
        f.setCursor(Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
	}
	else {
        // Change the component cursor to arrow
        d.setCursor(Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));
	}
  }

  public void setCursorWait() {
	 if (null != f) {
       // Change the component cursor to wait
      if (null != f)
        f.setCursor(Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
	 }
	 else {
       // Change the component cursor to wait
        d.setCursor(Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
	 }
  }

  public void setCursorMove() {
     if (null != f) {
       if (null !=f)
         f.setCursor(Cursor.getPredefinedCursor (Cursor.MOVE_CURSOR));
     } 
     else {
       // Change the component cursor to move
         d.setCursor(Cursor.getPredefinedCursor (Cursor.MOVE_CURSOR));
   }
  }

}
