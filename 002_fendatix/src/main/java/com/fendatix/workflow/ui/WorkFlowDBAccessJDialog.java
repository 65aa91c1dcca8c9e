package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.awt.Cursor;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.event.SwingPropertyChangeSupport;

/*
 * This JDialog allows users to access the database to 
 * read info into their application and store info
 * back into database.
 */

public class WorkFlowDBAccessJDialog extends JDialog {

	/**
	 * Tag passed to Logger.error when reading the message file fails.
	 */
	private static final String CLASS_ID = "WorkFlowDBAccessJDialog";

	private Controller         controller;


	public static final String REPLACE = "replace";
	public static final String OBJECT_CHANGED_PROPERTY = "ObjectModifiedByUserChangedProperty";
	public static final String LOGIN_CHANGED_PROPERTY = "LoginCompleteChangedProperty";
	protected String readQuery = "select 7 from dual";
	// support for receiving events and other property change listener services
	private SwingPropertyChangeSupport changeSupport;


	/**
	* constructor public
	*
	*/
	public WorkFlowDBAccessJDialog() {
		
		controller = WorkFlowDispatcher.getController();
		
	}


		/**
		* constructor public
		*
		* @param  frame
		* @param  modal
		*/
		public WorkFlowDBAccessJDialog(JFrame frame, boolean modal) {
			super(frame, modal);

			controller = WorkFlowDispatcher.getController();
			setTitle("WFdba Frame");
		}


		/**
		* constructor public
		*
		* @param  dialog
		* @param  modal
		*/
		public WorkFlowDBAccessJDialog(JDialog dialog, boolean modal) {
			super(dialog, modal);

			controller = WorkFlowDispatcher.getController();
			setTitle("WFdba Frame");
		}


	/**
	 * Returns the dialog itself, so the cursor setters below act on this window.
	 */
	JDialog getFrame()	{
		return this;
	}


		/**
		* starts the form service
		*
		*/
		public void startForm()	{
			this.show();
		}


		/**
		* disposes the form
		*
		*/
		public void disposeForm()	{
			this.dispose();
		}


		/**
		* gets your submit button 
		*
		*/
		JButton getSubmitButton()	{
			// Each call builds a new button that nothing here keeps or lays out.
			return new JButton();
		}


		/**
		* gets your cancel button 
		*
		*/
		JButton getCancelButton()	{
			// Each call builds a new button that nothing here keeps or lays out.
			return new JButton();
		}


		/**
		* gets the property HashMap
		*
		*/
		HashMap getProperties() {
			// Each call returns a new empty map, so entries put into it are not kept.
			return new HashMap();
		}


	/**
	* creates a internal use only connection for DB access, not for use by user apps.
	*
	* @param   className
	* @param   isAutoCommit
	* @return  Connection
	* @throws  SQLException
	*/
	protected Connection getDefaultConnection(String className, boolean isAutoCommit) throws SQLException{
		// Goes through getController() rather than the field, so a subclass override supplies the
		// pool.
		Controller controller = getController();
		// isAutoCommit picks the pool method. Both branches use the same DBURL, DBUSER and
		// DBPASSWD private properties and the same trailing 0L.
		return isAutoCommit ?
			controller.getPrivateConnectionPool().getAutoCommittedConnection(className, 
			                                             controller.getPrivateProperty("DBURL"), 
			                                             controller.getPrivateProperty("DBUSER"),
			                                             controller.getPrivateProperty("DBPASSWD"), 
			                                             0L) :
			controller.getPrivateConnectionPool().getTransactionalConnection(className, 
			                                             controller.getPrivateProperty("DBURL"), 
			                                             controller.getPrivateProperty("DBUSER"),
			                                             controller.getPrivateProperty("DBPASSWD"), 
			                                             0L);
	}


  	/**
	* returns Connection to connection pool
	*
	* @param connection Connection
	*/
	protected void returnConnection(Connection connection) {
		// The connection must go back to the same private pool that getDefaultConnection took it
		// from.
		getController().getPrivateConnectionPool().returnConnection(connection);	  
	}


	/**
	* get current controller object
	*
	* @return  Controller Controller
	*/
	protected Controller getController() {
		return controller;
	}


	/**
	* returns a deprecation notice instead of an image path
	*
	*/
	protected String getImagePath() {
		return "this class is deprecated... please use WorkFlowDBAccess.java";
	}


	/**
	* gets the enterprise name
	*
	*/
	protected String getEnterpriseName() {
		return WorkFlow.getEnterpriseName();
	}


	/**
	* gets the enterprise id
	*
	*/
	protected int getEnterpriseId() {
		return WorkFlow.getEnterpriseId();
	}


	/**
	* gets the user id
	*
	*/
	protected int getUserId() {
		return WorkFlow.getUserId();
	}


	/**
	* gets the infolet list
	*
	*/
	protected ArrayList getInfoletList() {
		return MainCanvas.getInfoletList();
	}

  
	/**
	* returns a deprecation notice instead of a property root path
	*
	* @return  path
	*/
	protected String getPropertyPath() {
		return "this class is deprecated... please use WorkFlowDBAccess.java";
	}


	/**
	* adds a listener to the change property support, creating it on first use.
	*
	* @param changePropertyListener a Property Change Listener.
	*/
	public synchronized void addPropertyChangeListener(PropertyChangeListener changePropertyListener){
		// The support is created on the first add. The method is synchronized so two first adds at
		// once cannot each create one and drop a listener.
		if (changeSupport == null) changeSupport = new SwingPropertyChangeSupport(this);
		changeSupport.addPropertyChangeListener(changePropertyListener);
	}


	/*
	* Use this method to fire from changeSupport a changed property event to all
	* the change listeners added.
	*
	* @param	changedPropertyName the name of the property that has been logically changed
	*/
	protected void firePropertyChange(String changedPropertyName, Object oldValue, Object newValue) {
		// If no listener was ever added, firing does nothing.
		if (changeSupport != null) {
			changeSupport.firePropertyChange(changedPropertyName, oldValue, newValue);
		}
	}


	/**
	* the object being edited has been modified, is now valid and ready to be saved by user.
	*
	* @param newDataValid
	*/
	public void firePropertyChangeDataValid(boolean newDataValid) {
		// The old value is null, so the event always fires; property change support skips an event
		// only when old and new are equal and non-null.
		firePropertyChange(OBJECT_CHANGED_PROPERTY, null, new Boolean(newDataValid));
	}


	/**
	* fires a login complete change event.
	*
	* @param newDataValid
	*/
	public void firePropertyChangeLoginRequest(boolean newDataValid) {
		firePropertyChange(LOGIN_CHANGED_PROPERTY, null, new Boolean(newDataValid));
	}


	/**
	* returns a  message from errorMessage.properties file dependant on current field value key
	*
	* @param keyValue Current selection in field value list
	* @return  message error message dependant on key value
	*/
	protected String getErrorMessage(String keyValue) {

		String errorMessage  = "";
		String filePathName;
		String msgMissingPath = "Invalid field value.";

		String path = getPropertyPath();

		// if path is null, return the default message
		if (path == null) {
			return msgMissingPath;
		}

		// Appends a trailing slash, so "conf" becomes "conf/errorMessage.properties". An empty
		// path throws here, before the try below.
		if (path.charAt(path.length() - 1) != '/') {
			path = path + "/";
		}

		filePathName = path + "errorMessage.properties";

		try {
			// A missing file yields the default message, not an error.
			if (! (new File (filePathName)).exists()) {
				return msgMissingPath;
			}

			BufferedReader in = null;
			String line;
			String errorMessageKey = "";

			in = new BufferedReader (new FileReader (filePathName));

			while ((line = in.readLine()) != null) {
				// Skips blank lines and lines whose first character is '#'. Leading spaces are not
				// trimmed, so " #x=y" is read as a key.
				if (line.length() == 0 || line.charAt(0) == '#') {
					continue;
				}

				// Create a new string tokenizer using '=' as a delimiter
				StringTokenizer tokenizer = new StringTokenizer(line,"=");

				Vector vector = new Vector();
				while (tokenizer.hasMoreTokens()) {
					vector.addElement(tokenizer.nextToken());
				}

				errorMessageKey = vector.elementAt(0).toString();

				// The first exact, case-sensitive match wins. A key written "E1 " with a space
				// does not match "E1". A matching line without '=' throws, which the catch turns
				// into the default message.
				if (errorMessageKey.equals(keyValue)) {
					errorMessage = vector.elementAt(1).toString();
					return errorMessage;
				}
			}

			in.close();
		}
		catch (Exception ex) {
			Logger.error(CLASS_ID, "Error retrieving error message from errorMessage.properties", ex);
   		return msgMissingPath;
		}

		// Reached when no line matches the key.
		return msgMissingPath;
	}


	/**
	* sets cursor to default cursor 
	*
	*/
	public void setCursorArrow() {
		this.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	/**
	* sets cursor to wait cursor 
	*
	*/
	public void setCursorWait() {
		this.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

}
