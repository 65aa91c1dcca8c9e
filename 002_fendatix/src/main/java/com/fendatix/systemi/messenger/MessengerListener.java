/*
 * Runs an HTTP listener that keeps an in-memory pool of messenger client sessions and answers
 * their GET requests with small XML documents wrapped in a Response element. getRequest dispatches
 * on the page name (register, notifyport, logoff, getentlist) to handlers that parse the query
 * string, consult the database through the controller's private connection pool, and add, update
 * or remove UserInfo entries in usersPool. Construction reads configuration and preloads the pool
 * from sessions active within the poll window. notifyNewEvent pushes event notices to every
 * registered host and port of each listed user, and registration can ask a client already logged
 * in to log out.
 */
package com.fendatix.systemi.messenger;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DataAccess;
import com.fendatix.systemi.messenger.http.BasicHttpServer;
import com.fendatix.systemi.messenger.http.MessageHeader;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.SignonException;
import com.fendatix.systemi.sql.SignonHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.util.HttpUtils;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * MessengerListener class
 */

public class MessengerListener extends BasicHttpServer implements EventMessenger
{ 
  //class id
  private static final String CLASS_ID = "MessengerListener";

  //field for connection exception
  private static final String CONNECT_ERROR = "connectError";

  //constants

  //application code
  private static final String MESSENGER_APP_CODE = "M";

  /**
   * Key in verifyLogin's result map for the audit map filled by SignonHelper.signon; doRegister
   * stores it in the UserInfo and logOffUser hands it back when recording the sign-off.
   */
  private static final String LOGIN_AUDIT_MAP = "loginauditmap";
  /**
   * Values written into the Code element: SUCCESS "0", FAIL "-1" when no matching session was
   * found, and EXCEPTION "-20" when a handler throws or a required value is missing.
   */
  private static final String SUCCESS = "0";
  private static final String FAIL = "-1";
  private static final String EXCEPTION = "-20";

  /**
   * Used both as a key in verifyLogin's map and as the XML element name for the sign-on error
   * text.
   */
  private static final String ERROR_MSG = "ErrorMsg";
  private static final String HIDE_ENT = "hideent";
  /**
   * Key in verifyLogin's map whose value becomes the Code element: SUCCESS, a sign-on error code,
   * EXCEPTION or CONNECT_ERROR.
   */
  private static final String SUCCESS_VAL = "successval";
  private static final String ENT_ID = "enterpriseid";
  /**
   * Key under which verifyLogin stores the int returned by SignonHelper.signon and getUserDetails
   * stores the enterprise id read from its row.
   */
  private static final String USER_ID = "enterpriseid";
 

  /**
   * Page names compared with the path text between the leading '/' and the '?'.
   */
  private static final String REGISTER = "register";
  private static final String LOGOFF = "logoff";
  private static final String NOTIFYPORT = "notifyport";
  private static final String GET_ENTLIST = "getentlist";
  private static final String PING = "ping";

  /**
   * Query parameter names read from getURLParamPairs results; HOST and PORT are also the keys of
   * the maps built by getClientInfo.
   */
  private static final String USER = "user";
  private static final String PASSWORD = "password";
  private static final String HOST = "host";
  private static final String ENTERPRISE = "enterprise";
  private static final String PORT = "port";
  private static final String TIMESTAMP = "timestamp";

  /**
   * Keys of the map returned by getAssignmentCount; the values are decimal strings that callers
   * parse with Integer.parseInt.
   */
  private static final String NEWEVENTSCNT = "newEventCnt";
  private static final String OLDEVENTSCNT = "oldEventCnt";
  /**
   * Element names that getRequest appends to every response, after the handler's own content.
   */
  private static final String SERVLET_PATTERN = "ServletPattern";
  private static final String WEB_HOST = "WebHost";

  private static final String SUCCESS_CODE = "Code";

  private static final String NUM_OF_NEWASSIGN = "NumOfNewAssign";
  private static final String NUM_OF_OLDASSIGN = "NumOfOldAssign";

  private static final String ENT_ELEM = "Enterprise";
  private static final String ENT_LIST = "EnterpriseList";
  /**
   * POLL_TIME names the response element, while POLL_TIME_S names the configuration property it is
   * read from.
   */
  private static final String POLL_TIME = "PollTime";
  private static final String POLL_TIME_S = "POLL_TIME";

  //default value for poll time (in minutes)
  private static int DEF_POLL_TIME = 5;

  //indexes into the event list
  private final int ENT_ID_INDEX = 1;
  /**
   * Positions in the list given to notifyNewEvent: 0 holds comma-separated user names, 1 the
   * enterprise id as a string, 2 the process id and 3 the infolet id.
   */
  private final int USERS_LIST_INDEX = 0;
  private final int INF_ID_INDEX = 3;
  private final int PROC_ID_INDEX = 2;

  //array list for storing all active message users
  private ArrayList usersPool = null;

  //controller
  private Controller controller;

  //properties
  protected Properties properties;

  //system properties
  protected Properties sysProp;

  //servlet url
  protected String servletUrl;

  //web host
  protected String webHost;

  //poll time
  int pollTime;

  //web agent host and port
  String agentHost;
  /**
   * agentHost is passed to sign-on and sign-off logging as the user-agent value, with "User-Agent
   * Unknown" used when it is null.
   */
  String agentPort;

  //show enterprises option flag(hidden or not)
  boolean isShowEnterprises;

  /**
    * constructor 
    * 
    * @param                  controller
    * @param                  application properties
    * @param                  system properties
    * @param                  servlet url
    * @param                  agent host
    * @param                  agent port
    * 
    * @return                 none
    * 
    * @exceptions             none
    */

  public MessengerListener(Controller controller,Properties p,
			   Properties systemp,String servletUrl,
			   String agentHost,String agentPort)
  {
    Logger.debug(CLASS_ID,"messenger listener constructor..",null);

    // controller and sysProp must be set before updateUsersPool runs, because it borrows a
    // connection using the DBURL, DBUSER and DBPASSWD system properties.
    this.controller = controller;
    properties = p;
    sysProp = systemp;

    // The pool must exist before updateUsersPool, whose result handler adds preloaded sessions to
    // it.
    usersPool = new ArrayList();

    // WEBUI_HOST wins over HOST; if both are missing webHost stays null and xmlElement drops the
    // WebHost element from every response.
    webHost = properties.getProperty("WEBUI_HOST");

    if (webHost == null) webHost = properties.getProperty("HOST");

    //get the hide ent/show ent flag
    if((String)properties.get("HIDE_ENTERPRISES")!=null)
      {
	// Only a value equal to "yes", ignoring case, hides the list; a missing property or any other
	// value shows it.
	if(((String)(properties.get("HIDE_ENTERPRISES"))).equalsIgnoreCase("yes"))
	  {
	    //hide enterprises
	    isShowEnterprises = false;
	  }
	else
	  {
	    //show enterprises
	    isShowEnterprises = true;
	  }
      }
    else
      {
	//show enterprises
	isShowEnterprises = true;
      }

    if((String)properties.get(POLL_TIME_S)!=null)
      {
	// A non-numeric POLL_TIME makes parseInt throw NumberFormatException, which escapes the
	// constructor.
	pollTime = Integer.parseInt((String)properties.get(POLL_TIME_S));
      }
    else
      {
	pollTime = DEF_POLL_TIME;
      }

    //update users pool
    updateUsersPool(pollTime);
    this.servletUrl = servletUrl;
    this.agentHost = agentHost;
    this.agentPort = agentPort;
  }

  /**
    * get request 
    * 
    * @param                  url
    * @param                  agent
    * 
    * @return                 none
    * 
    * @exceptions             none
    */

  protected void getRequest(URL url,String agent)
  {
    Logger.debug(CLASS_ID,"get request...",null);

    String content,xmlContent;

    try
      {
	// The whole request file is URL-decoded here, and getURLParamPairs decodes each parameter
	// token a second time.
	content = HttpUtils.urlDecode(url.getFile());

	// A request with no '?' gets no response body at all, since sendResponse is reached only
	// inside this branch.
	int index = content.indexOf('?');

	if(index!=-1)
	  {

	    //page name
	    String pageName = content.substring(1,index);

	    //search word
	    String searchString = content.substring(index+1,content.length());
	    // An unrecognised page name, including ping, leaves this empty, so the reply carries only
	    // ServletPattern and WebHost.
	    xmlContent = "";

	    try
	      {
		if(pageName.equals(REGISTER))
		  {
		    xmlContent = doRegister(searchString); 
		  }
		else
		  if(pageName.equals(NOTIFYPORT))
		    {
		      xmlContent = modifyUserListenPort(searchString);
		    }
		  else 
		    if(pageName.equals(LOGOFF))
		      {
			xmlContent = logOffUser(searchString);
		      }
		    else
		      if(pageName.equals(GET_ENTLIST))
			{
			  xmlContent = getEnterprises(searchString);
			}
	      }
	    catch(Exception e)
	      {
		// Any handler failure, such as parseInt on a missing port, replaces the partial content
		// with Code -20; the trailing elements are still appended below.
		Logger.error(CLASS_ID,"exc: "+e,null);
		xmlContent = xmlElement(SUCCESS_CODE,EXCEPTION);
	      }

	    xmlContent += xmlElement(SERVLET_PATTERN,servletUrl);
	    xmlContent += xmlElement(WEB_HOST,webHost);

	    sendResponse(xmlContent);
	  }
      }
    catch(Exception e)
      {
	Logger.error(CLASS_ID,"Exception occured getting request."+e,null);
      }
  }

  /**
    * do register 
    * 
    * @param                  search word
    * 
    * @return                 xmlContent string
    * 
    * @exceptions             none
    */

  public String doRegister(String searchString)
  {
    // Missing user, password, enterprise and timestamp default to empty strings, but port is
    // required: parseInt(null) throws and getRequest turns that into Code -20.
    HashMap params = getURLParamPairs(searchString);
    String user="",pass="",ent="",timestamp="";
    if(params.get(USER)!=null)
      user = (String)params.get(USER);
    if(params.get(PASSWORD)!=null)
      pass = (String)params.get(PASSWORD);
    if(params.get(ENTERPRISE)!=null)
      ent = (String)params.get(ENTERPRISE);
    if(params.get(TIMESTAMP)!=null)
      timestamp = (String)params.get(TIMESTAMP);

    String host  = (String)params.get(HOST);
    int port = Integer.parseInt((String)params.get(PORT));

    Logger.debug(CLASS_ID,"user "+user,null);
    Logger.debug(CLASS_ID,"ent "+ent,null);
    Logger.debug(CLASS_ID,"host "+host,null);
    Logger.debug(CLASS_ID,"port "+port,null);

    // The authentication info passed to sign-on is "host:port", for example "pc1:4001".
    HashMap loginMap = verifyLogin(user,pass,ent,""+host+":"+port);

    // The quoted names are what getEnterpriseId and getAssignmentCount splice into their SQL text.
    String quotedEnt  = SQLHelper.stringQuote(ent);
    String quotedUser = SQLHelper.stringQuote(user);
    SQLHelper.stringQuote(pass);

    int numOfNewAssign=0;
    int numOfOldAssign=0;

    // Only a successful sign-on adds a session; on failure the reply still carries the code, any
    // error message, and zero counts.
    if (((String) loginMap.get(SUCCESS_VAL)).equals(SUCCESS))
      {
	// If a session for this user and enterprise exists, a same-host one has already been logged
	// off by the check, and notifyToLogOutUser then asks the first remaining matching client to
	// log out and drops every entry for the pair.
	if(isUserAlreadyLoggedIn(user,ent,host))
	  {
	    notifyToLogOutUser(user,ent);
	  }

	// getEnterpriseId returns -1 when the lookup fails or no active enterprise matches, and
	// registration is then refused with Code -20.
	int entId = getEnterpriseId(quotedEnt);
	if (entId == -1) return xmlElement(SUCCESS_CODE, EXCEPTION);

      	String strUserId = "";
	// The value stored under USER_ID becomes the UserInfo userId string that logOffUser later
	// parses back into an int.
	if(loginMap.get(USER_ID)==null) return xmlElement(SUCCESS_CODE, EXCEPTION);
	else strUserId = (String) loginMap.get(USER_ID);

	Map loginAuditMap=null;
	if(loginMap.get(LOGIN_AUDIT_MAP)==null) return xmlElement(SUCCESS_CODE, EXCEPTION);
	else  loginAuditMap = (Map) loginMap.get(LOGIN_AUDIT_MAP);

	// Assignments updated after the client's timestamp are counted as new and the rest as old; an
	// unparsable or empty timestamp gives counts of zero from getAssignmentCount's null-date
	// branch if AroundDate returns null for it.
	HashMap assCount = getAssignmentCount (quotedUser,quotedEnt,AroundDate.formatDateFromString(timestamp));
	numOfNewAssign = Integer.parseInt((String)assCount.get(NEWEVENTSCNT));
	numOfOldAssign = Integer.parseInt((String)assCount.get(OLDEVENTSCNT));
	// The new session records its host and port so that notifyNewEvent and notifyToLogOutUser can
	// call back to the client.
	usersPool.add(new UserInfo(user,"",ent,host,port,entId,strUserId,numOfNewAssign,numOfOldAssign,loginAuditMap));
      }

    String xmlContent = "";

    // Code is always emitted first; ErrorMsg appears only when verifyLogin caught a
    // SignonException.
    xmlContent += xmlElement (SUCCESS_CODE, (String) loginMap.get(SUCCESS_VAL));

    if (loginMap.get(ERROR_MSG) != null)
    {
	xmlContent += xmlElement (ERROR_MSG, (String) loginMap.get(ERROR_MSG));
    }

    xmlContent += xmlElement(NUM_OF_NEWASSIGN,""+numOfNewAssign);
    xmlContent += xmlElement(NUM_OF_OLDASSIGN,""+numOfOldAssign);
    xmlContent += xmlElement(POLL_TIME,""+pollTime);

    return xmlContent;
  }

  /**
    * modify User Listen Port 
    * 
    * @param                  search word
    * 
    * @return                 xmlContent string
    * 
    * @exceptions             none
    */

  public String modifyUserListenPort(String searchString)
  {
    HashMap params = getURLParamPairs(searchString);
    String user = (String) params.get(USER);
    String ent = (String) params.get(ENTERPRISE);
    String host = (String) params.get(HOST);

    int port = Integer.parseInt((String) params.get(PORT));

    // The first entry matching user, enterprise and host has its callback port replaced; with no
    // match the reply is Code -1.
    for (int i = 0; i < usersPool.size(); i++)
      {
	if (((UserInfo) usersPool.get(i)).userName.equals(user) &&
	    ((UserInfo) usersPool.get(i)).entName.equals(ent) &&
	    ((UserInfo) usersPool.get(i)).host.equals(host))
	  {
	    ((UserInfo) usersPool.get(i)).port = port;

	    return xmlElement (SUCCESS_CODE, SUCCESS);
	  }
      }

    return xmlElement (SUCCESS_CODE, FAIL);
  }

  /**
    * get enterprise id
    * 
    * @param                  enterprise name
    * 
    * @return                 enterprise id
    * 
    * @exceptions             none
    */

  public int getEnterpriseId (String name)
  {
    // Stays -1 when the connection cannot be obtained or the query throws.
    int result = -1;

    Connection con = null;
    
    try
      {
	con = controller.getPrivateConnectionPool()
          .getAutoCommittedConnection(CLASS_ID,
				      sysProp.getProperty ("DBURL"),
				      sysProp.getProperty ("DBUSER"),
				      sysProp.getProperty ("DBPASSWD"),
				      0L);
	
	if(con == null) throw new Exception("DB connection is null");
	
	// name must already be quoted by the caller; only enterprises whose START_DATE and END_DATE
	// bracket SYSDATE match, with a null END_DATE meaning open-ended.
	result = SQLHelper.executeQuery(con, "SELECT ENTERPRISE_ID FROM SI_ENT "+
			       "WHERE SI_ENT.ENTERPRISE_NAME='"+name+"' AND SI_ENT.START_DATE <= SYSDATE "+
			       "AND (SYSDATE <= SI_ENT.END_DATE OR SI_ENT.END_DATE IS NULL)",1);
      }
    catch(Exception ce)
      {
	Logger.error(CLASS_ID,"Can't obtain database connection: "+ce+". All open session won't be close.", ce);
	return result;
      }
    finally 
      {
	controller.getPrivateConnectionPool().returnConnection(con);
      }
    
    return result;
  }

  /**
    * get user details
    * 
    * @param                  user id
    * 
    * @return                 hash map of user details
    * 
    * @exceptions             none
    */
 
  public HashMap getUserDetails (int userId)
    {
      // The map stays empty when no row matches or the query fails; updateUsersPool tests the USER
      // key to skip such ids.
      final HashMap result = new HashMap(1);

      final String query = "SELECT U.USER_NAME, E.ENTERPRISE_ID, E.ENTERPRISE_NAME FROM "+
       "SI_ENT E,SI_USERS U WHERE U.USER_ID ="+userId+
       " AND U.ENTERPRISE_ID = E.ENTERPRISE_ID"+
       " AND E.START_DATE <= SYSDATE AND"+
       " (SYSDATE <= E.END_DATE OR E.END_DATE IS NULL)";
  
      Connection con = null;
    
      try
        {
          con = controller.getPrivateConnectionPool()
          .getAutoCommittedConnection(CLASS_ID,
				      sysProp.getProperty ("DBURL"),
				      sysProp.getProperty ("DBUSER"),
				      sysProp.getProperty ("DBPASSWD"),
				      0L);
	
	  if(con == null) throw new Exception("DB connection is null");

	  SQLHelper.executeQuery(con, query, new ResultHandler() {
            public void handle(java.sql.ResultSet rs)
	        throws java.sql.SQLException
            {
              // Only the first row is read, and the enterprise id is stored under the USER_ID key.
              if (rs.next())
	      {
		result.put(USER,rs.getString(1));
		result.put (USER_ID, ""+rs.getInt(2));
		result.put(ENTERPRISE,rs.getString(3));
	      }
            }
    	  });
        }
        catch(Exception ce)
        {
	  Logger.error(CLASS_ID,"Can't obtain database connection: "+ce+". All open session won't be close.", ce);
	  return result;
        }
      finally 
        {
	  controller.getPrivateConnectionPool().returnConnection(con);
        }
    
      return result;
    }
  
  /**
    * log off user
    * 
    * @param                  search word
    * 
    * @return                 xmlContent string
    * 
    * @exceptions             none
    */
  
  public String logOffUser(String searchString)
  {
    HashMap params = getURLParamPairs(searchString);
    String user = (String)params.get(USER);
    String ent = (String)params.get(ENTERPRISE);
    String host = (String)params.get(HOST);

    // Code 0 means a pool entry was removed, and -1 means none matched, even though the sign-off
    // may still have been written.
    if(logOffUser(user,ent,host))
      {
	return xmlElement(SUCCESS_CODE,SUCCESS);
      }
    else
      {
	return xmlElement(SUCCESS_CODE,FAIL);
      }
  }

  /**
    * log off user
    * 
    * @param                  user
    * @param                  enterprise
    * @param                  host
    * 
    * @return                 success or not
    * 
    * @exceptions             none
    */

  public boolean logOffUser(String user,String ent,String host)
  {
    // userId stays 0 when no pool entry matches, and the sign-off is still attempted with that id.
    int userId = 0;
    Map loginAuditMap = null;
    boolean result = false;

    // The first entry matching user, enterprise and host supplies the stored userId string and its
    // login audit map.
    for(int i=0;i<usersPool.size();i++)
      {
	if(((UserInfo)usersPool.get(i)).userName.equals(user)&&
	   ((UserInfo)usersPool.get(i)).entName.equals(ent)&&
	   ((UserInfo)usersPool.get(i)).host.equals(host))
	  {
	    userId = Integer.parseInt(((UserInfo)usersPool.get(i)).userId);
	    loginAuditMap = ((UserInfo)usersPool.get(i)).loginAudit;
	    break;
	  }
      }

    if(userId == 0)
      {
	Logger.error(CLASS_ID,"User "+user+" not found!",null);
      }

    Connection con = null;
    
    //Update user log signon

    try
      {
	con = controller.getPrivateConnectionPool().getAutoCommittedConnection(CLASS_ID, sysProp.getProperty ("DBURL"), sysProp.getProperty ("DBUSER"), sysProp.getProperty ("DBPASSWD"), 0L);

	// The sign-off is recorded through SignonHelper with this machine's InetAddress text, the
	// agent host and the session's audit map.
	if (con != null)
	  SignonHelper.logUserSignon(new DataAccess.DataAccessConn(con, controller.getPrivateConnectionPool().getDataAccessDriver(sysProp.getProperty ("DBURL"), sysProp.getProperty ("DBUSER"))), 2, userId, null, InetAddress.getLocalHost().toString(), agentHost != null ? agentHost  : "User-Agent Unknown", sysProp, loginAuditMap, MESSENGER_APP_CODE);
      else
        {
	  Logger.error(CLASS_ID, "Can't obtain connection to close session for user "+userId+'.', null);
        }

      }
    catch (Exception e){
      // A failure while recording the sign-off is only logged, so the pool entry is still removed
      // below.
      Logger.warning(CLASS_ID, "Exception writing log off user to database", e);
    }
    finally
    {
      controller.getPrivateConnectionPool().returnConnection(con);
    }
    
    // Removes only the first matching entry; result is true only when an entry was actually
    // removed.
    for(int i=0;i<usersPool.size();i++)
      {
	if((((UserInfo)usersPool.get(i)).userName.equals(user))&&
	   (((UserInfo)usersPool.get(i)).entName.equals(ent))&&
	   (((UserInfo)usersPool.get(i)).host.equals(host)))
	  {
	    usersPool.remove(i);
	    result = true;
	    break;
	  }
      }

    return result;
  }

  /**
    * get enterprises list 
    * 
    * @param                  search word
    * 
    * @return                 xmlContent string
    * 
    * @exceptions             none
    */

  public String getEnterprises(String searchString)
  {
    HashMap params = getURLParamPairs(searchString);
    String host = (String) params.get(HOST);
    // A missing or non-numeric port makes parseInt throw, which getRequest reports as Code -20.
    int port = Integer.parseInt((String) params.get(PORT));

    // With enterprises hidden, the reply is Code 0 and no list.
    if(!isShowEnterprises) return xmlElement (SUCCESS_CODE, SUCCESS);
    else
      {
	ArrayList enterprises = getEnterpriseList();
	String ents="";

	// For names ["A","B"] this builds <Enterprise>A</Enterprise><Enterprise>B</Enterprise>, which
	// is then nested in EnterpriseList.
	for(int i=0;i<enterprises.size();i++)
        {
	  ents += xmlElement(ENT_ELEM,(String)enterprises.get(i));
        }

	String xmlContent ="";
        xmlContent += xmlElement (SUCCESS_CODE, SUCCESS);
	xmlContent += xmlElement (ENT_LIST,ents);

	return xmlContent;
      }
  }

  /**
    * send response  
    * 
    * @param                  string to send
    * 
    * @return                 none
    * 
    * @exceptions             none
    */

  public void sendResponse(String sendString) 
  {
    String message = "";

    // clientOutput is inherited from BasicHttpServer; the body is printed and flushed before the
    // MessageHeader is printed.
    sendString = "<Response>" + sendString + "</Response>";

    message = sendString;

    //send the long awaited response (just a single XML doc)
    clientOutput.print(message);
    clientOutput.flush();

    //send the message header
    try 
    {
      new MessageHeader().print(clientOutput);
    }
    catch(Exception e)
    {
      // A failure printing the header is only logged, after the body has already been sent.
      Logger.error (CLASS_ID,"error in message header "+e, null);
    }
  }

  /**
    * xml element 
    * 
    * @param                  tag
    * @param                  data
    * 
    * @return                 portion of xml
    * 
    * @exceptions             none
    */

  String xmlElement(String elem,String data)
  {
    // A null value yields an empty string, so optional elements simply drop out;
    // xmlElement("Code","0") gives "<Code>0</Code>".
    if(data!=null)
      {
	return "<"+elem+">"+data+"</"+elem+">";
      }
    else
      {
	return "";
      }
  }

  /**
    * notify user to log off 
    * 
    * @param                  user
    * @param                  enterprise
    * 
    * @return                 none
    * 
    * @exceptions             none
    */

  public void notifyToLogOutUser (String user,String ent)
  {
    int selectedUser;

    //when no user matches, selectedUser ends past the pool and the lookup below fails
    for(selectedUser=0;selectedUser<usersPool.size();selectedUser++)
      {
	if (((UserInfo) usersPool.get(selectedUser)).userName.equals(user) &&
	    ((UserInfo) usersPool.get(selectedUser)).entName.equals(ent))
	  {
	    break;
	  }
      }

    try
      {
	// The client's own listener is called at host:port/logoutuser? using the first matching entry.
	URL url = new URL ("http://"+((UserInfo) usersPool.get(selectedUser)).
			   host+":"+((UserInfo) usersPool.get(selectedUser)).port+"/logoutuser?");
	
	HttpURLConnection connection = (HttpURLConnection) url.openConnection ();
	// Reading the response code makes HttpURLConnection send the request; the code itself is not
	// checked.
	int responseCode = connection.getResponseCode ();
	
	connection.disconnect ();
	
	// Every entry for the user and enterprise is removed on any host; i-- keeps the index on the
	// element shifted into the removed slot. If the call above throws, nothing is removed.
	for (int i = 0; i < usersPool.size (); i++)
	  {
	    if (((UserInfo) usersPool.get (i)).userName.equals (user) &&
		((UserInfo) usersPool.get (i)).entName.equals (ent))
	      {
		usersPool.remove (i);
		i--;
	      }
	  }
      }
    catch(Exception e)
      {
	Logger.error (CLASS_ID, "exception notifying log out user to messenger "+e, null);
      }
  }

  /**
    * notify a new event  
    * 
    * @param                  array list
    * 
    * @return                 none
    * 
    * @exceptions             none
    */

  public void notifyNewEvent(ArrayList eventList)
  {
    // A null user list entry stops the notification before any other index is read.
    String[] users = getUsers(eventList);

    if(users==null)
      {
	Logger.error(CLASS_ID,"users list is null",null);
	return;
      }

    String infId  = (String)eventList.get(INF_ID_INDEX);
    String procId = (String)eventList.get(PROC_ID_INDEX);
    
    // A non-numeric enterprise id throws here, before any client is contacted.
    int entId = Integer.parseInt((String)eventList.
				  get(ENT_ID_INDEX));

    ArrayList clientInfo;
    URL url;
    HttpURLConnection connection; 
    
    int responseCode;
    
    for(int i=0;i<users.length;i++)
      {
	try 
	  {			
	    int j=0;
	    // Clients are matched by user name and enterprise id on any host, so one user may receive
	    // several notices.
	    clientInfo = getClientInfo(users[i], entId);
	    
	    while(j<clientInfo.size())
	      {
		// The inner try keeps one unreachable client from stopping delivery to the user's other
		// clients.
		try
		  {
		url = new URL("http://"+((HashMap)clientInfo.get(j)).
			      get(HOST)+":"+((HashMap)clientInfo.get(j)).get(PORT)+
			      "/newevent?infoletId="+infId+"&procId="+procId);
		
		connection = (HttpURLConnection) url.openConnection();

		responseCode = connection.getResponseCode();

		connection.disconnect();
		  }
		catch(Exception e)
		  {
		    Logger.error (CLASS_ID, "exception notifying new event to messenger "+e, null);
		  }
		
		j++;
	      }
	  }
	catch(Exception e)
	  {
	    Logger.error (CLASS_ID, "exception notifying new event to messenger "+e, null);
	  }
      }
  }

  /**
    * do login  
    * 
    * @param                  user
    * @param                  password
    * @param                  enterprise
    * @param                  authentication info
    * 
    * @return                 enterprise verify login map
    * 
    * @exceptions             none
    */

  public HashMap verifyLogin(String user,String password,String ent,String authenticationInfo)
  {
    Logger.debug(CLASS_ID,"verify login...",null);

    // On success the map holds USER_ID, SUCCESS_VAL and LOGIN_AUDIT_MAP; on a sign-on failure it
    // holds the error code and message instead.
    HashMap verLoginMap = new HashMap();
    Connection con = null;

    try
      {
	con = controller.getPrivateConnectionPool()
          .getAutoCommittedConnection(CLASS_ID,
				      sysProp.getProperty ("DBURL"),
				      sysProp.getProperty ("DBUSER"),
				      sysProp.getProperty ("DBPASSWD"),
				      0L);
	
	if(con == null)
	  {
	    // When the pool hands back null, the map returned from the catch block carries
	    // CONNECT_ERROR as its code.
	    verLoginMap.put(SUCCESS_VAL,CONNECT_ERROR);
	    throw new Exception("DB connection is null");
	  }
      }
    catch(Exception ce)
      {
	Logger.error(CLASS_ID,"Can't obtain database connection: "+ce+". All open session won't be close.", ce);
	try
	  {
	    if (con != null) controller.getPrivateConnectionPool().returnConnection(con);
	  }
	catch (Exception e) { }
	return verLoginMap;
      }
    
    try
      {
	Map m = new java.util.HashMap();
	// The audit map m is filled by signon and kept with the session so that the later sign-off can
	// refer to it.
	int entId = SignonHelper.signon(con, user, ent, password, authenticationInfo, agentHost != null ? agentHost  : "User-Agent Unknown", null, sysProp, m, MESSENGER_APP_CODE);
	verLoginMap.put(USER_ID, ""+entId);
	verLoginMap.put(SUCCESS_VAL, SUCCESS);
	verLoginMap.put(LOGIN_AUDIT_MAP, m);
      }
    catch(SignonException e)
      {
	// A rejected sign-on reports SignonException's own error code and message to the client.
	verLoginMap.put(SUCCESS_VAL, ""+e.getErrorCode());
	verLoginMap.put(ERROR_MSG, e.getMessage ());
      }
    catch(Exception e)
      {
	// Any other failure during sign-on is reported as -20 without a message.
	verLoginMap.put(SUCCESS_VAL, EXCEPTION);
      }
    finally 
      {
	controller.getPrivateConnectionPool().returnConnection(con);
      }
    
    return verLoginMap;
  }

  /**
    * is user already logged in 
    * 
    * @param                  user
    * @param                  enterprise
    * @param                  host
    * 
    * @return                 boolean result of check
    * 
    * @exceptions             none
    */

  boolean isUserAlreadyLoggedIn(String user,String ent,String host)
  {
    if(usersPool!=null)
      {
	UserInfo curUser;

	// The first entry with the same user and enterprise decides the answer, whatever its host.
	for(int i=0;i<usersPool.size();i++)
	  {
	    curUser = (UserInfo)usersPool.get(i);
	    
	    if(curUser.userName.equals(user)&&
	       curUser.entName.equals(ent))
	      {
		// On the same host that session is logged off at once (sign-off written and entry
		// removed); true is returned either way once a match exists.
		if(curUser.host.equals(host))
		  {
		    if(logOffUser(user,ent,host));
		  }
		return true;
	      }
	  }
	return false;
      }
    else
      {
	return false;
      }
  }

  /**
    * get enterprise list 
    * 
    * @return                 array list of enterprise names
    * 
    * @exceptions             none
    */

  public ArrayList getEnterpriseList()
  {
    Statement stmt = null;
    ResultSet rs = null;
    Connection con = null;
    java.util.ArrayList resultArrayList = new java.util.ArrayList();
  
    try
      {
	con = controller.getPrivateConnectionPool()
          .getAutoCommittedConnection(CLASS_ID,
				      sysProp.getProperty ("DBURL"),
				      sysProp.getProperty ("DBUSER"),
				      sysProp.getProperty ("DBPASSWD"),
				      0L);
	
	if(con == null) throw new Exception("DB connection is null");
	
	stmt = con.createStatement();
	
	// Active enterprises only, using the same date window as getEnterpriseId, sorted by name.
	String query = "SELECT ENTERPRISE_NAME FROM SI_ENT WHERE SI_ENT.START_DATE <= SYSDATE "+
	  "AND (SYSDATE <= SI_ENT.END_DATE OR SI_ENT.END_DATE IS NULL) ORDER BY ENTERPRISE_NAME";
	
	rs = stmt.executeQuery(query);
	while (rs.next()) 
          {		  		
	    resultArrayList.add(rs.getString(1));
          }
      }
    catch (SQLException se)
      {
	Logger.error(CLASS_ID,"Exception "+se,se);
      }
    catch (Exception ce)
      {
	Logger.error(CLASS_ID,"Can't obtain database connection: "+ce+". All open session won't be close.", ce);
      }
    finally 
      {
	// Result set, statement and connection are released in this order, and close errors are
	// ignored; after a failure the list returned may be empty or partial.
	if (rs != null) 
          {
	    try { rs.close(); } 
	    catch (SQLException sqle) { }
          }
	
	if (stmt != null) 
          {
	    try { stmt.close(); } 
	    catch (SQLException sqle) { }
          }
	
	if (con != null) 
	  try { controller.getPrivateConnectionPool().returnConnection(con); } 
	catch (Exception e) { }
      }
  
    return resultArrayList;
  }

  /**
    * get users 
    * 
    * @param                  array list
    * 
    * @return                 array of user names
    * 
    * @exceptions             none
    */

  public String[] getUsers(ArrayList list)
  {
    String desiredUsers = (String)list.get(USERS_LIST_INDEX);

    // A null entry at index 0 is reported as null rather than as an empty array.
    if(desiredUsers==null) return null;

    // StringTokenizer skips empty tokens, so "a,,b" yields ["a","b"] and the array length matches
    // countTokens.
    StringTokenizer st = new StringTokenizer(desiredUsers,",");
    
    String[] users = new String[st.countTokens()];

    int i = 0;

    while(st.hasMoreTokens())
      {
	users[i] = st.nextToken();
	i++;
      }
    
    return users;
  }

  /**
    * get assignment count 
    * 
    * @param                  user
    * @param                  enterprise
    * @param                  date
    * 
    * @return                 hash map of new event and old event counts
    * 
    * @exceptions             none
    */

  public HashMap getAssignmentCount(String user,String ent,Date date)
  {
    final HashMap cntResult = new HashMap();

    String dateString = "";

    String timeStampClause = null;

    // With a null date no query runs and both counts are "0".
    if(date!=null)
      {
	dateString += " and last_update_date >= to_date('"+
	  date+
	  "','MM DD YYYY HH24:MI:SS')";

	timeStampClause = dateString;

	final Date requestDateCopy = date;
	
	// user and ent must already be quoted; the query selects assignments of that user in that
	// enterprise with status 4 or 5, newest creation first.
	String query = " select event_name, "+
	  "infolet_id, "+
	  "process_instance_id"+
	  ", to_char(last_update_date,'MM DD YYYY HH24:MI:SS')"+
	  " from si_ems_event_assignments_v where "+
	  "user_id in (select C.user_id from si_users C, "+
	  "si_ent D where D.enterprise_name ='"+ent+"'"+
	  " and C.user_name = '"+user+"'"+
	  " and C.enterprise_id=D.enterprise_id)"+
	  " and status in ("+4+","+
	  5+")"+
	  " order by creation_date desc";  
	
	Connection con = null;
    
	try
          {
	    con = controller.getPrivateConnectionPool()
      .getAutoCommittedConnection(CLASS_ID,
				  sysProp.getProperty ("DBURL"),
				  sysProp.getProperty ("DBUSER"),
				  sysProp.getProperty ("DBPASSWD"),
				  0L);
	    
	    
	    if(con == null) throw new Exception("DB connection is null");

	    // The handler is an anonymous ResultHandler whose counters live only for this call.
	    SQLHelper.executeQueryX(con, query, new ResultHandler() {
	      int newEventCnt=0;
	      int oldEventCnt=0;
	      public void handle(java.sql.ResultSet rs)
		throws java.sql.SQLException
	      {
		while(rs.next())
		  {
		    // after is strict: with a request time of 10:00, a row updated at 10:05 counts as new
		    // and one updated at 10:00 counts as old.
		    Date d = 
		      AroundDate.formatDateFromString (rs.getString(4));
		    
		    if(requestDateCopy!=null)
		      {
			if(d.after(requestDateCopy))
			  {
			    newEventCnt++;
			  }
			else
			  {
			    oldEventCnt++;
			  }
		      }
		    else
		      {
			newEventCnt++;
		      }
		  }
		
		// The counts are stored only after all rows have been read.
		cntResult.put(NEWEVENTSCNT,""+newEventCnt);
		cntResult.put(OLDEVENTSCNT,""+oldEventCnt);
	      }
	    });
            }
          catch(Exception ce)
            {
	      Logger.error(CLASS_ID,"Can't obtain database connection: "+ce+". All open session won't be close.", ce);
	      // On any failure both counts fall back to "0" so callers can still parse them.
	      cntResult.put(NEWEVENTSCNT,"0");
	      cntResult.put(OLDEVENTSCNT,"0");
	      return cntResult;
            }
          finally 
            {
	      controller.getPrivateConnectionPool().returnConnection(con);
            }

      }
    else
      {
	cntResult.put(NEWEVENTSCNT,"0");
	cntResult.put(OLDEVENTSCNT,"0");
      }
    
    return cntResult;
  }
  
  /**
    * get client info 
    * 
    * @param                  user
    * @param                  enterprise id
    * 
    * @return                 array list of client info
    * 
    * @exceptions             none
    */

  public ArrayList getClientInfo(String user,int ent)
  {
    ArrayList clientInfo = new ArrayList();
    HashMap singleClientInfo;

    // Host is not compared here, so every registered client of the user in that enterprise is
    // returned.
    for(int i=0;i<usersPool.size();i++)
      {
	if(((UserInfo)usersPool.get(i)).userName.equals(user)&&
	   (((UserInfo)usersPool.get(i)).entId)==ent)
	  {
	    singleClientInfo = new HashMap();
	    singleClientInfo.put(HOST,((UserInfo)usersPool.get(i)).host);
	    // The port is stored as a string, so the map can be spliced directly into a URL.
	    singleClientInfo.put(PORT,((UserInfo)usersPool.get(i)).port+"");
	    clientInfo.add(singleClientInfo);
	  } 
      }
    
    return clientInfo;
  }

  /**
    * get pairs of search string 
    * 
    * @param                  search string
    * 
    * @return                 hash map of pairs (name, value)
    * 
    * @exceptions             none
    */

  public HashMap getURLParamPairs(String content)
  {
    HashMap result = new HashMap();

    // StringTokenizer skips empty tokens, so "a=1&&b=2" gives two pairs; each token is decoded
    // before it is split on '='.
    StringTokenizer st = new StringTokenizer(content,"&");

    while(st.hasMoreTokens())
      {		    
        String token = HttpUtils.urlDecode(st.nextToken());
		
	StringTokenizer st2 = new StringTokenizer(token,"=");
			
	String key;
	
	// Only the text up to the next '=' becomes the value: "a=b=c" maps a to b, and "a" alone maps
	// to "". A repeated key keeps its last value, and a token made only of '=' makes nextToken
	// throw.
	key = st2.nextToken();

	if(st2.hasMoreTokens())
	  {
	    result.put(key,st2.nextToken());
	  }
	else
	  {
	    result.put(key,"");
	  }
      }

    return result;
  }

  /**
    * update users pool 
    * 
    * @param                  minutes
    * 
    * @return                 none
    * 
    * @exceptions             none
    */

  public void updateUsersPool(final int minutes)
  {
    Connection con = null;
  
    try
      {
	con = controller.getPrivateConnectionPool()
          .getAutoCommittedConnection(CLASS_ID,
				      sysProp.getProperty ("DBURL"),
				      sysProp.getProperty ("DBUSER"),
				      sysProp.getProperty ("DBPASSWD"),
				      0L);
	
	if(con == null) throw new Exception("DB connection is null");


        // The query text comes from the data access driver under the name
        // get_list_active_mesg_users_1p and is formatted with the cutoff Date; for minutes 5 the
        // cutoff is now minus 300000 ms.
        SQLHelper.executeQuery(con,
			       MessageFormat.format
			       (controller.getPrivateConnectionPool ().getDataAccessDriver ()
				  .getQueryString ("get_list_active_mesg_users_1p"), 
			        new Date(System.currentTimeMillis() - (minutes * 60 * 1000))),
			       new ResultHandler ()
			       {
				 public void handle(java.sql.ResultSet rs)
				   throws java.sql.SQLException
				 {
                       
				 // Each row gives the user id, a "host:port" string and an audit record id.
				 while(rs.next())
				   {
				     int id = rs.getInt(1);
				     String hostPort = rs.getString (2);
				     int auditRecordId = rs.getInt (3);
				     
				     HashMap props;	  
				     
				     // getUserDetails borrows a second connection while this one is still held.
				     props = getUserDetails(id);
				     
				     // Ids whose user or enterprise is not found, or whose enterprise is no longer
				     // active, are skipped.
				     if(props.get(USER)==null) continue;
				     
				     String user = (String)props.get(USER);
				     String uId  = (String)props.get (USER_ID);
				     String ent = (String)props.get(ENTERPRISE);
				     
				     String host = "";
				     String portString = "";
				     
				     int colonIndex = hostPort.indexOf(":");
				     
				     // Without a colon portString stays "", so parseInt below throws; the
				     // exception leaves the handler, is logged by the outer catch, and the
				     // remaining rows are not loaded.
				     if(colonIndex!=-1)
				       {
					 host = hostPort.substring(0,colonIndex);
					 portString = hostPort.substring(colonIndex+1,hostPort.length());
				       }
				     
				     //names from the database are quoted before they go into the count query
				     HashMap assignmentCount = getAssignmentCount (SQLHelper.stringQuote(user), SQLHelper.stringQuote(ent), new Date());
				     // Passing the current time as the request date means nearly every assignment
				     // counts as old.
				     int newCount = Integer.parseInt((String)assignmentCount.get(NEWEVENTSCNT));
				     int oldCount = Integer.parseInt((String)assignmentCount.get(OLDEVENTSCNT));

				     // A preloaded session's audit map holds only its audit record id, stored as a
				     // string under "auditrecordid".
				     HashMap loginAuditMap = new HashMap (1);

				     loginAuditMap.put ("auditrecordid", "" + auditRecordId);
				     
				     // The enterprise id read by getUserDetails goes into entId, and the database
				     // user id, as a string, becomes the userId that logOffUser parses.
				     usersPool.add(new UserInfo(user,"",ent,host,Integer.parseInt(portString),
								Integer.parseInt(uId), ""+id, newCount, oldCount, loginAuditMap));
				   }
				 }
			       } );
      }
    catch (Exception ce)
      {
	Logger.error(CLASS_ID,"Can't obtain database connection: "+ce+". All open session won't be close.", ce);
      }
    finally 
      {
	controller.getPrivateConnectionPool().returnConnection(con);
      }
  }
}
