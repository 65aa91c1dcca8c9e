package com.fendatix.systemi.server.component;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;
import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.DCMTConstants;
import com.fendatix.systemi.ext.documentum.DCTMException;
import com.fendatix.systemi.ext.documentum.DCTMUtils;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;

import java.util.Properties;

/**
 * This class handles the creation and retrieval of the repository client
 * session to be used for all interaction with content repository.
 * 
 */
public class DCTMSessionManager extends ComponentBase implements DCMTConstants {

  /**
   * Never reassigned in this class, so every successful getSession call passes the session to
   * DCTMUtils.displaySessionInfo.
   */
  private static boolean isDebug = true;

  /* Documentum user name Used for login to the docbase */
  private String dctmUserName = null;

  /* Documentum password Used for login to the docbase */
  private String dctmPassword = null;

  /* Documentum domain name Used for login to the docbase */
  private String dctmDomainName = null;

  /* Documentum docbase name Used for login to the docbase */
  private String dctmDocBaseName = null;

  /**
   * Stays null until createSessionManager succeeds. getSession refuses to run while it is null,
   * and releaseSession then returns false because the resulting exception is caught.
   */
  private IDfSessionManager idfSessionMgr = null;

  private static final String CLASS_ID = "DCTMSessionManager";

  /**
   * Retrieves the necessary properties from the Documentum Doc Repository
   * Component and sets the parameters on the session manager accordingly.
   */
  public void init(Properties props, Object args) {
    Logger.debug(CLASS_ID, "initializing..", null);
    String compName = "Documentum Doc Repository";
    DCTMRepositoryImpl component;

    String msg = null;
    try {
      // The component is looked up by this fixed name. A missing component or one of another type
      // ends in the catch below, which only logs.
      component = (DCTMRepositoryImpl) Controller.getComponent(compName);
      if (component == null) {
        msg =
            "Documentum Doc Repository component was not found.";
        throw new Exception(
            msg);
      }
      Properties repositoryProperties = component.getProperties();
      // This manager is attached to the repository component before the credentials are read, so
      // it stays attached even if creating the session manager fails.
      component.attachSessionManager(this);

      dctmUserName = repositoryProperties.getProperty("DCTM_USERNAME");
      dctmPassword = repositoryProperties.getProperty("DCTM_USER_PASSWD");
      dctmDomainName = repositoryProperties.getProperty("DCTM_DOMAINNAME");
      dctmDocBaseName = repositoryProperties.getProperty("DCTM_DOCBASE");
      Logger.debug(CLASS_ID, "dctm user name:" + dctmUserName, null);
      Logger.debug(CLASS_ID, "dctm domain:" + dctmDomainName, null);
      Logger.debug(CLASS_ID, "dctm docbase name:" + dctmDocBaseName, null);
      // Failures here are logged, not rethrown, so init returns normally and later getSession
      // calls fail with DCTMException.
      createSessionManager();
    } catch (Exception e) {
      Logger
          .error(
              CLASS_ID,
              "DCTM Session Manager could not be created. Please check the Configuration values.",
              e);
    }
  }

  /**
   * Uses the configured DCTM session manager to obtain a repository session.
   * 
   * @return A valid repository client session.
   * 
   * @throws DCTMException
   *           Thrown if a Documentum repository client session could not be
   *           obtained for any reason.
   */
  public IDfSession getSession() throws DCTMException {
    IDfSession session = null;
    String errorMessage = null;

    // check if docbase name specified
    DCTMUtils.isValidDocbase(dctmDocBaseName);

    try {
      if (idfSessionMgr == null) {
        errorMessage =
            "Documentum session manager is not available.";
        throw new Exception(errorMessage);
      }

      // The session comes from the manager's pool for the configured docbase and should be handed
      // back through releaseSession.
      session = idfSessionMgr.getSession(dctmDocBaseName);

      if (session.isConnected()) {
        Logger.info(CLASS_ID, "Succesfully got session connection !!!", null);
      }
    } catch (DfException e) {
      Logger.error(CLASS_ID, "Unable to obtain documentum session. "
          + e.getMessage(), e);
      throw new DCTMException(e.getMessage());
    } catch (Throwable t) {
      // Everything other than DfException, including the missing manager case above, is reported
      // as an authentication failure naming the user and docbase. The cause is only in the log.
      Logger.error(CLASS_ID, "Unable to obtain documentum connection. ", t);
      throw new DCTMException(
          "Authentication failed" + " for the user '" + dctmUserName
              + "' in docbase '" + dctmDocBaseName + "' .");
    }

    if (isDebug) {
      DCTMUtils.displaySessionInfo(session);
    }

    return session;
  }

  /**
   * Release the given session back to the pool in client session manager
   * 
   * @param session
   *          The session that needs to be released.
   *          
   * @return true if release was successful.
   */
  public boolean releaseSession(IDfSession session) {
    boolean isReleased = false;
    try {
      // A session that is no longer connected is not given back to the manager, and the method
      // returns false.
      if (session.isConnected()) {
        session.getSessionManager().release(session);
        isReleased = true;
      } else {
        Logger.error(CLASS_ID, "No session to disconnect", null);
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "error disconnecting from session", e);
    }
    return isReleased;
  }

  /**
   * Creates and configures the client session manager.
   * 
   * @throws DCTMException
   */
  private void createSessionManager() throws DCTMException {
    try {
      // create DfClientX objects which manages a set of services to create
      // Documentum Business object
      IDfClientX idfClientX = new DfClientX();

      // create IDfCLient object which manages the connection of the client
      // to the server
      IDfClient idfClient = idfClientX.getLocalClient();

      // create IDfLoginInfo object and allow creation of login information
      // objects stored in the container
      IDfLoginInfo idfLoginInfo = idfClientX.getLoginInfo();

      idfLoginInfo.setUser(dctmUserName);
      idfLoginInfo.setPassword(dctmPassword);
      idfLoginInfo.setDomain(dctmDomainName);

      // create IDfSesionManager object, which generates a pool of session to
      // handle client requests
      idfSessionMgr = idfClient.newSessionManager();
      // Credentials are registered for this docbase name only, the same name getSession asks for.
      idfSessionMgr.setIdentity(dctmDocBaseName, idfLoginInfo);
      Logger.debug(CLASS_ID, "Succesfully created session manager.", null);
    } catch (Throwable t) {
      Logger.error(CLASS_ID, "Could not create DCTM session manager.", t);
      throw new DCTMException("Authentication failed" + " for the user "
          + dctmUserName + " in docbase " + dctmDocBaseName + " .");
    }
  }

  /**
   * When the application properties are modified, this method will update the
   * session manager with the new values.
   * 
   * @param userName
   *          User name
   * @param password
   *          Password
   * @param repository
   *          Repository name
   * @param domainName
   *          Domain name
   */
  public void update(String userName, String password, String repository,
      String domainName) {
    // The fields take the new values before the new manager is built, so they change even if
    // building it fails below.
    this.dctmUserName = userName;
    this.dctmPassword = password;
    this.dctmDocBaseName = repository;
    this.dctmDomainName = domainName;

    try {
      // create DfClientX objects which manages a set of services to create
      // Documentum Business object
      IDfClientX idfClientX = new DfClientX();

      // create IDfCLient object which manages the connection of the client
      // to the server
      IDfClient idfClient = idfClientX.getLocalClient();

      // create IDfLoginInfo object and allow creation of login information
      // objects stored in the container
      IDfLoginInfo idfLoginInfo = idfClientX.getLoginInfo();

      idfLoginInfo.setUser(this.dctmUserName);
      idfLoginInfo.setPassword(this.dctmPassword);
      idfLoginInfo.setDomain(this.dctmDomainName);

      // create IDfSesionManager object, which generates a pool of session to
      // handle client requests
      idfSessionMgr = idfClient.newSessionManager();
      idfSessionMgr.setIdentity(this.dctmDocBaseName, idfLoginInfo);
      Logger.debug(CLASS_ID, "Succesfully updated session manager.", null);

      Logger.debug(CLASS_ID, "user:" + this.dctmUserName + ", docbase:"
          + this.dctmDocBaseName + ", domain:" + this.dctmDomainName, null);
    } catch (Exception e) {
      Logger
          .error(
              CLASS_ID,
              "Session Manager not Updated. Please check the Configuration values.",
              e);
    }
  }
}
