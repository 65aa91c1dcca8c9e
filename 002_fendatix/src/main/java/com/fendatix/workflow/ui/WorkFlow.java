package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.sql.SignonHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpSession;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
* <p>Title: Process Flow Designer</p>
* <p>Description: Process Flow User Interface</p>
 */
//------------------------------------------------------------------------


public class WorkFlow implements PropertyChangeListener {
  protected static String CLASS_ID = "WorkFlow";  
  static WorkFlowDispatcher wfDispatcher = null;
  protected static String enterprise_name = null;
  protected static int enterprise_id=0;
  protected static int user_id=0;
  protected static String user_name="";
  protected static long audit_rec_id=0;
  protected static LoginForm login = null;
  protected static HashMap loginHm = null;
  protected MainCanvas mainCanvas = null;
  protected static WorkFlow    thisWorkFlow = null;
  protected static HashMap logOffHm = new HashMap();
  protected JFrame frame = null;
  protected static String serverName = "";
  protected static String dbUrl = "";
  protected static String portNum = "";

  /**
   * Runs after bootstrap has set the server name, port and database URL, which doLogin copies into
   * the login map.
   */
  public WorkFlow(String[] args) {
	thisWorkFlow = this;
        
	wfDispatcher = new WorkFlowDispatcher(args);
	Logger.debug( CLASS_ID, "Starting WorkFlow...", null);

	try {
      // Set before the first frame is built so every form uses it. On failure the default look and
      // feel stays and startup continues.
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	}
	catch (Exception e) {
      Logger.debug( CLASS_ID, "Error loading L&F: " + e, e);
	}
	doLogin(null, false);   // Pass null since this is the first JFRame
  }

  // Enter into password form.
  public void doLogin(JFrame parentFrame, boolean makeFormVisible){
	// A new map for each login. The form is expected to fill it with ENTERPRISE_NAME,
	// ENTERPRISE_ID, USER_ID, USER_NAME, auditrecordid and optionally IS_ADMIN, which
	// startUpUserInterface and isAdminUser read.
	loginHm = new HashMap();
        String serverName1 = getServerName();
        String dbUrl1 = getDbUrl();
        loginHm.put("SERVER_NAME", serverName1);
        loginHm.put("DB_URL", dbUrl1);
	
	// The first login passes false, so startForm is not called here. A later re-login passes the
	// current frame and shows the form at once.
	if (makeFormVisible) {
	  login = new LoginForm(parentFrame, loginHm, makeFormVisible);
      login.addPropertyChangeListener(this);
      login.startForm();
	}
	else {
	  login = new LoginForm(loginHm);
      login.addPropertyChangeListener(this);
	}
  }

  public static String getServerName() {
	  return serverName;
  }

  public static void setServerName(String s) {
	serverName = s;
  }

  public String getDbUrl() {
	  return dbUrl;
  }

  public static void setDbUrl(String sDBUrl) {
	  dbUrl = sDBUrl;
  }


  public static String getPortNum() {
	  return portNum;
  }

  public static void setPortNum(String sPortNum) {
	 portNum = sPortNum;
  }

  public void propertyChange(PropertyChangeEvent pce) {
	// Only the login-complete event is handled, and its new value must be a Boolean success flag.
	if (pce.getPropertyName()== "LoginCompleteChangedProperty") {
      startUpUserInterface(((Boolean)pce.getNewValue()).booleanValue());
	}
  }

  public void startUpUserInterface(boolean loginSuccess) {
	try {

      // A failed first login exits the application. A failed re-login keeps the current canvas and
      // session.
      if (!loginSuccess) {
          if (mainCanvas == null)
              cleanUpAndExit();
      } else {
        enterprise_name = loginHm.get("ENTERPRISE_NAME").toString();
        // A missing or non-numeric value throws here and ends in cleanUpAndExit.
        enterprise_id = (Integer.parseInt(loginHm.get("ENTERPRISE_ID").toString()));
        user_id = (Integer.parseInt(loginHm.get("USER_ID").toString()));
        user_name = loginHm.get("USER_NAME").toString();
        audit_rec_id = (Long.parseLong(loginHm.get("auditrecordid").toString()));
    
        if (mainCanvas == null){
          mainCanvas = new MainCanvas(this);
        }
        else {
          // Logs off the previous user before the layout is reset. This relies on logOffHm still
          // holding that user's id, audit record and names, since it is refreshed only further down.
          signalLogOff();
          mainCanvas.clearPreviousLayout();
          mainCanvas.reStartLayout(); 
        }
        MainCanvas.setEnableDefineUserRoleMenu(isAdminUser());	//should ECP admin define roles?
        MainCanvas.setEnabledAssignUserRoleMenu(mainCanvas, null, false); 
      }        
      // Dispose the login form in any case
      login.disposeForm();

      // Kept for the next signalLogOff. A failed re-login leaves the previous user's values in
      // place.
      logOffHm.put("USER_ID", new Integer(user_id));
      logOffHm.put("USER_NAME", user_name);
      logOffHm.put("ENTERPRISE_NAME", enterprise_name);
      logOffHm.put("auditrecordid", new Long(audit_rec_id));
      
      
    } 
    catch (Exception e) {
      Logger.error( CLASS_ID, "Error during ProcessFlow Designer startup...Exiting application", e);
      cleanUpAndExit();
    }
  }

  public void cleanUpAndExit() {
    // A canvas exists only after a successful login, so a user who never signed in is not logged
    // off.
    if (mainCanvas != null)
      signalLogOff();

    if (wfDispatcher != null) {
      wfDispatcher.destroy();
      Logger.debug( CLASS_ID, "Destroying WorkFlowDispatcher...", null);
    }

    Logger.debug( CLASS_ID, "Exiting WorkFlow...", null);
    // Exits with status 0 even when called after a startup error.
    System.exit(0);
  }

  public void signalLogOff() {
    Connection conn = null;
    boolean autocommitted = true;

    WorkFlowDBAccess wfdba = null;
    try {
      // If this constructor throws, wfdba stays null and the call in the finally block fails
      // inside its own catch.
      wfdba = new WorkFlowDBAccess();

      DataAccess.DataAccessConn dacon = wfdba.getDefaultDACon(CLASS_ID, autocommitted);
      conn = dacon.connection;
      HashMap auditMap = new HashMap();
      auditMap.put("auditrecordid", (Long)logOffHm.get("auditrecordid"));

      // Log the sign-off of the current user
      SignonHelper.logUserSignon(dacon, 2,
        (Integer)logOffHm.get("USER_ID") , (HttpSession) null,
        "" + InetAddress.getLocalHost(), 
        (String) null ,
        wfdba.getController().getPrivateProperties(),
        auditMap,
        "P");
      // Runs only after the sign-off was written. Any earlier failure leaves the file in place.
      clearTempFile();
    }
    catch (SQLException sqle) {
		Logger.error(CLASS_ID, "SQLException...", sqle);
    }
    catch (Exception e) {
		Logger.error(CLASS_ID, "Exception...", e);
    }
    finally {
		try {
        // The connection is handed back even when the sign-off failed.
        wfdba.returnConnection(conn);
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Exception...", e);
		}
    }
  }

/**
 * Deletes the temporary file of the user signing off (logOffHm), named after the enterprise and the user.
 */

void clearTempFile()
{
        try
        {
		   /**
		    * build the temporary file name from Enterprise name and User name and check if it exists. If it is found to be 
		    * existing,delete it.
			*/
		    String sTempFileName=logOffHm.get("ENTERPRISE_NAME").toString()+"_"+logOffHm.get("USER_NAME").toString()+".txt";
		    // The name is relative, so it resolves against the working directory. Example:
		    // enterprise E1 and user u1 give E1_u1.txt. A failed delete is not reported. A file
		    // holding another session's id (the same user logged in again) is that session's and stays.
		    File f = new File(sTempFileName);
		    if (f.exists() && new String(java.nio.file.Files.readAllBytes(f.toPath())).trim().equals("" + logOffHm.get("auditrecordid")))
               f.delete();
          		    
        }
		catch(Exception ex)
		{
           Logger.error(CLASS_ID, "error: " + ex, ex);
		}

}
  public String getImagePath() {
    return   WorkFlowDispatcher.getController().getPrivateProperty("PROCESSFLOW_IMAGEPATH");
  }

  public static String getProperty(String propertyName) {
	return   WorkFlowDispatcher.getController().getPrivateProperty(propertyName);
  } 
  
   static String getEnterpriseName(){
  	return enterprise_name;
  }
  static int getEnterpriseId(){
  	return enterprise_id;
  }
  static int getUserId(){
  	return user_id;
  }
  static String getUserName(){
  	return user_name;
  }
  static boolean isAdminUser(){
  	  boolean is_admin_user = false;  	
	  // A missing key, or any value other than "true" in any letter case, means not an admin.
	  if(loginHm.get("IS_ADMIN") != null){
	  	if(loginHm.get("IS_ADMIN").toString().equalsIgnoreCase("TRUE")){
	  	  is_admin_user = true;
	  	}
	  }
  	return is_admin_user;
  }
  

  public static void main(String[] args) {
	Logger.debug( CLASS_ID, "Starting ProcessFlow...", null);
	Logger.debug( CLASS_ID, "Retrieving bootstrap information.......", null);
	bootstrap(args);
	new WorkFlow(args); 
  }

  public static void bootstrap(String[] strArgs) {
	String nameServerName = null;	//	read from property file
	String nameHostServerPort = null;	//	read from property file
	String webServicePort = null; //	read from property file
	// add validation for number of command line parameters:
	String iType = null;	//	this is the webServerSecure property, 1 = secure, 2= not secure
	String	wllConFilePath = null;
	String downLoadDir = null;
	
	
	FileInputStream fileStream = null;
	Properties prefsProps = null;
	
	// With fewer than two arguments, both the version check and the license check are skipped, and
	// the database URL stays empty.
	if(strArgs.length < 2) {
    	Logger.console(CLASS_ID, "At least two command line parameters have to be specified:\n"
    			+"Valid command: WorkFlow config_path process_designer_home\n"
    			+ "Necessary version check will be skipped.");
	return;
	
	}
	else {
	  try {
		String iniPrefsFilePath = null;

		//	construct initialization preferences file path from command line arguments
		wllConFilePath = strArgs[1];
		// "/" separates the path on every platform, as in the license path below.
		iniPrefsFilePath = new StringBuffer().append(wllConFilePath).append("/SetupMgrPrefs.txt").toString();
		// load properties from file.
		prefsProps = new java.util.Properties();//	new instance of Properties object
		fileStream = new java.io.FileInputStream( iniPrefsFilePath);
		try {
			prefsProps.load(fileStream);//	call routine to initialize Properties with entries in file
		}
		finally {
			fileStream.close();
		}
		String type = prefsProps.getProperty("webServerSecure");
		// Only the exact text "false" selects 2. Any other value selects 1.
		if(type.equals("false"))
			iType = "2";
		else
			iType = "1";

		webServicePort = prefsProps.getProperty("webServicePort");
		nameServerName  = prefsProps.getProperty("nameServerName");
		nameHostServerPort = prefsProps.getProperty("nameHostServerPort");
		downLoadDir = strArgs.length > 2 ? strArgs[2] : null;

        // Set the ECP server name and port in the static variables
        setServerName(nameServerName);
        setPortNum(nameHostServerPort);

		Logger.debug( CLASS_ID, "server_name,server_port,web_server_port,secure,https_ind", null);
		Logger.debug( CLASS_ID, nameServerName + " " + nameHostServerPort+" "+webServicePort+" "+type+" "+iType, null);
		
      }
	  catch (java.io.FileNotFoundException fnfe) {
		Logger.error( CLASS_ID, "SetupMgrPrefs file is missing or corrupted. "
				+ "Please regenerate the file by executing STARTER_MANUALLY_NT.bat.", null);
        // Exits only when the file is absent. Other read errors are logged, and startup goes on
        // with whatever values were already set.
        System.exit(1);
  	  }
	  catch (Exception e) {
        Logger.error( CLASS_ID, "Following error occured while retrieving bootstrap information.....", e);      
      }
	}

	int status = ConnectServer.connectStart(wllConFilePath, nameServerName, nameHostServerPort, iType, downLoadDir, webServicePort);

    // A version mismatch (5) still launches. Any other non-zero status is logged, and startup goes
    // on as well.
    if (status == 5) {
		Logger.info( CLASS_ID, "PF Designer and FendaTix ECP Server version do not match. Continue to launch PF Designer....", null);
	}
	else if(status != 0) {
		Logger.error( CLASS_ID, "Unable to perform a version check as a connection could not be established with the FendaTix ECP Server", null);
    }

	String dir = System.getProperty("user.dir");
  // check if all the necessary property files are downloaded properly
  File f = new File(dir + "/keys/license.xml");
  // Setting the system property license.xml to "nocheck" skips the existence test.
  // readPropertyValue then returns an empty value if the file cannot be opened.
  if (("nocheck".equals(System.getProperty("license.xml"))) || (f.exists())) {
    setDbUrl(readPropertyValue(f, "DBURL"));
  }
  else {
    Logger.error( CLASS_ID, "Unable to find the license.xml file on your machine. Following can "
		+ "be the possible cause of the error: ", null);
    Logger.error( CLASS_ID,"1." +"\t"+"The file is there but is misspelled. Please check the spelling of the file in keys sub directory. " 
		+ "It should be license.xml", null); 
    Logger.error( CLASS_ID,"2.  The file is not present in the keys sub directory. In this "
		+ "case please contact the system administrator.", null);
    System.out.println("Critical error......");
	System.out.println("For further information please check the log files.");
    System.exit(1);
  }
}

	/**
	 *	This method reads the value of the given property from the license file
	*/
    public static String readPropertyValue(File f, String sProperty)  {  
    String sLine = "";
    String value = "";
    int iFound = 0;
	
	try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f)))) {
	  
	  while ((sLine = br.readLine()) != null) {
        int idx = sLine.indexOf(sProperty); 

        // A match at column 0 is ignored, and the first line containing the name anywhere wins.
        // The whole element must be on one line: <PROPERTY NAME="DBURL">x</PROPERTY> yields x.
        if (idx > 0) {
          iFound = 1;
          String sTempProp = "<PROPERTY NAME=\"" + sProperty + "\">";
          int i1 = sLine.indexOf(sTempProp);
          int i2 = sLine.indexOf("</PROPERTY>");
          value = sLine.substring(i1+sTempProp.length(), i2);
          break;
        }
      }
      
      if (iFound == 0) {
        Logger.error( CLASS_ID, "Property: " + sProperty + " is not found in the license file.", null);
      }
    }
    catch (Exception e) {
      Logger.error( CLASS_ID, "exception: " + e , e);
    }

    Logger.debug( CLASS_ID, "property key: " + sProperty + ", value: " + value, null);

    // Returns an empty string when the property is absent or the file cannot be read.
    return value;
	} 
}
