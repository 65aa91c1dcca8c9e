/*
 * Implements DocRepository on a Documentum docbase and hands checkin, checkout, delete, existence
 * checks and document creation to DCTMOperation. Each operation that reaches the repository
 * borrows a session from the attached DCTMSessionManager and gives it back in a finally block.
 * Most of them turn a DCTMException into an IOException that carries its message. init reads the
 * folder and content type used for new documents, and updateVersion sets the version label that
 * put passes on. attachSessionManager must be called before any operation; only put and newId test
 * for a missing manager.
 */
package com.fendatix.systemi.server.component;

import com.documentum.fc.client.IDfSession;
import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.DCMTConstants;
import com.fendatix.systemi.ext.documentum.DCTMException;
import com.fendatix.systemi.ext.documentum.DCTMOperation;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class DCTMRepositoryImpl extends ComponentBase
  implements DocRepository, Serializable, DCMTConstants
{
  private static boolean debug = true;

  private String dctmUserName = null;
  private String dctmPassword = null;
  private String dctmDomainName = null;
  private String dctmDocBaseName = null;
  private String dctmDocbaseLocation = null;
  private String documentVersion = null;
  private String dctmDocumentType = null;

  private static final String DCTM_SESSION_MANAGER_ID = ".SessionManager";

  /**
   * Supplies and takes back the repository session for every operation; set once through
   * attachSessionManager.
   */
  DCTMSessionManager dctmSessionManager;
  private static final String CLASS_ID = "DCTMRepositoryImpl";

  public String getType()
  {
    return "Documentum Doc Repository";
  }

  /**
   * Reads the folder and content type that newId uses when it creates a document; the defaults are
   * /Temp and msw8.
   */
  public void init(Properties props, Object draftObj)
  {
    super.init(props, draftObj);
    Logger.debug("DCTMRepositoryImpl", "initializing..", null);
    this.dctmDocbaseLocation = props.getProperty("DCTM_DOCBASE_LOCATION", "/Temp");
    this.dctmDocumentType = props.getProperty("DCTM_DOCUMENT_CONTENT_TYPE", "msw8");
    Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("dctm docbase location:").append(this.dctmDocbaseLocation).toString(), null);
    Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("dctm doctype:").append(this.dctmDocumentType).toString(), null);
  }

  public Properties getProperties()
  {
    return this.properties;
  }

  /**
   * The first manager attached is kept and later calls are ignored; locking on this makes
   * concurrent first attaches keep exactly one.
   */
  public void attachSessionManager(DCTMSessionManager sessionManager)
  {
    synchronized (this) {
      if (this.dctmSessionManager == null)
        this.dctmSessionManager = sessionManager;
    }
  }

  /**
   * Sets the version label that every later put passes to checkin; it is held on the instance, so
   * it applies to all callers until changed.
   */
  public void updateVersion(String version) {
    this.documentVersion = version;

    Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("documentVersion from Update Version").append(this.documentVersion).toString(), null);
  }

  /**
   * Checks the stream in under the given name and returns the object id from checkin; a
   * DCTMException from getting the session or from checkin is logged and rethrown as IOException
   * with its message.
   */
  public String put(InputStream input, String name, String resource)
    throws IOException
  {
    IDfSession session = null;
    try {
      if (this.dctmSessionManager == null)
        throw new IOException("Could not obtain documentum session manager.");

      Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("documentVersion from put").append(this.documentVersion).toString(), null);

      // session is assigned inside the call, so the finally block releases it only when getSession
      // succeeded.
      String objectId = DCTMOperation.checkinDocument(session = this.dctmSessionManager.getSession(), input, name, this.documentVersion);
      return objectId;
    } catch (DCTMException e) {
      Logger.error("DCTMRepositoryImpl", new StringBuffer().append("Checkin Failed:").append(e.getMessage()).toString(), e);
      throw new IOException(e.getMessage());
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
  }

  /**
   * Copies the checked-out content into output while the session is still held and releases the
   * session afterwards; any exception, unchecked ones included, becomes an IOException with the
   * original message.
   */
  public void get(OutputStream output, String docName)
    throws IOException
  {
    Properties prop = null;
    // strip any query part following '?'
    int ind = docName.indexOf(63);
    // Only a separator after the first character is stripped: "doc1?x" becomes "doc1", while "?x"
    // and names without a separator pass unchanged.
    if (ind > 0) {
      docName.substring(ind + 1);
      docName = docName.substring(0, ind);
    }

    IDfSession session = null;
    try {
      session = this.dctmSessionManager.getSession();
      InputStream input = DCTMOperation.checkoutDocument(session, docName, false);
      AroundData.copyStream(input, output);
    }
    catch (Exception e)
    {
      throw new IOException(e.getMessage());
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
  }

  /**
   * Same as the two-argument get except that only DCTMException is converted, so unchecked
   * exceptions reach the caller unchanged.
   */
  public void get(OutputStream output, long bytes, String docName)
    throws IOException
  {
    Properties prop = null;
    int ind = docName.indexOf(63);
    if (ind > 0) {
      docName.substring(ind + 1);
      docName = docName.substring(0, ind);
    }

    IDfSession session = null;
    try {
      session = this.dctmSessionManager.getSession();
      InputStream input = DCTMOperation.checkoutDocument(session, docName, false);
      AroundData.copyStream(input, output);
    }
    catch (DCTMException e)
    {
      throw new IOException(e.getMessage());
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
  }

  /**
   * Returns the stream from checkout; the finally block releases the session as soon as checkout
   * returns.
   */
  public InputStream get(String docName)
    throws IOException
  {
    Properties prop = null;
    int ind = docName.indexOf(63);
    if (ind > 0) {
      docName.substring(ind + 1);
      docName = docName.substring(0, ind);
    }

    Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("check out documentum from DCTM ").append(docName).toString(), null);

    IDfSession session = null;
    InputStream input = null;
    try {
      session = this.dctmSessionManager.getSession();
      input = DCTMOperation.checkoutDocument(session, docName, false);
      return input;
    }
    catch (DCTMException e)
    {
      throw new IOException(e.getMessage());
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
  }

  /**
   * Unlike the other reads, this one throws DCTMException as it is; getSession sits outside the
   * try, so if it fails there is no session to release.
   */
  public InputStream get(long bytes, String docName)
    throws DCTMException
  {
    Properties prop = null;
    int ind = docName.indexOf(63);
    if (ind > 0) {
      docName.substring(ind + 1);
      docName = docName.substring(0, ind);
    }

    IDfSession session = null;
    InputStream input = null;
    session = this.dctmSessionManager.getSession();

    InputStream result = null;
    try {
      return DCTMOperation.checkoutDocument(session, docName, false);
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
  }

  /**
   * Checks that a session can be obtained by taking one and giving it straight back; a failure
   * surfaces as IOException.
   */
  public void authenticate()
    throws IOException
  {
    IDfSession session = null;
    try {
      session = this.dctmSessionManager.getSession();
    }
    catch (DCTMException e) {
      throw new IOException(e.getMessage());
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
  }

  /**
   * Deletes the document by the part of the name before the separator; a DCTMException becomes
   * IOException.
   */
  public void delete(String docName) throws IOException
  {
    Properties prop = null;
    int ind = docName.indexOf(63);
    if (ind > 0) {
      docName.substring(ind + 1);
      docName = docName.substring(0, ind);
    }

    IDfSession session = null;
    try {
      session = this.dctmSessionManager.getSession();

      DCTMOperation.deleteDocument(session, docName);
    }
    catch (DCTMException e)
    {
      throw new IOException(e.getMessage());
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
  }

  /**
   * Checks out with the flag set to true, unlike the other reads; returns null instead of throwing
   * when the session is missing or not connected.
   */
  public InputStream getCopy(String docName)
    throws IOException
  {
    Properties prop = null;
    int ind = docName.indexOf(63);
    if (ind > 0) {
      docName.substring(ind + 1);
      docName = docName.substring(0, ind);
    }

    IDfSession session = null;
    ByteArrayInputStream result = null;
    try {
      session = this.dctmSessionManager.getSession();

      if ((session != null) && 
        (session.isConnected()))
      {
        result = DCTMOperation.checkoutDocument(session, docName, true);
      }

    }
    catch (DCTMException e)
    {
      throw new IOException(e.getMessage());
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
    return result;
  }

  /**
   * Does not throw for repository errors: a missing or disconnected session, or a DCTMException
   * (which is logged), gives false. The name is cut at the separator the same way as in get.
   */
  public boolean exists(String docName)
  {
    int ref = docName.indexOf(63);
    if (ref > 0) {
      docName = docName.substring(0, ref);
    }

    IDfSession session = null;
    boolean result = false;
    try {
      session = this.dctmSessionManager.getSession();

      if ((session != null) && 
        (session.isConnected()))
      {
        result = DCTMOperation.checkDocument(session, docName);
      }

    }
    catch (DCTMException e)
    {
      Logger.error("DCTMRepositoryImpl", "", e);
    } finally {
      if (session != null)
        this.dctmSessionManager.releaseSession(session);
    }
    return result;
  }

  /**
   * Returns a repository object id for the work item, taken first from a database function and
   * otherwise from a newly created document. The caller owns the connection; only the statement
   * and result set opened here are closed.
   */
  public String newId(Connection connection, String draftName, long workItemId, long draftActionId, long objectCode)
    throws IOException
  {
    Statement stmt = null;
    ResultSet rs = null;
    String result = null;
    IDfSession session = null;
    InputStream input = null;

    Logger.debug("DCTMRepositoryImpl", "Creating a document in documentum..", null);
    Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("infolet_id:").append(workItemId).append(", instance_id:").append(draftActionId).append(", processid:").append(objectCode).toString(), null);

    try
    {
      stmt = connection.createStatement();

      // The query is built only from the three long arguments, e.g. 12, 3 and 45 give SELECT
      // SI_HOOKS_SV.SI_DMS_GET_DCTM_OBJECT_ID(12,3,45) from dual; the first column of the first
      // row is taken.
      String query = new StringBuffer().append("SELECT SI_HOOKS_SV.SI_DMS_GET_DCTM_OBJECT_ID(").append(workItemId).append(",").append(draftActionId).append(",").append(objectCode).append(") from dual").toString();

      Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("query to obtained dctm object id: ").append(query).toString(), null);

      rs = stmt.executeQuery(query);
      if (rs.next()) {
        result = rs.getString(1);
        Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("object id returned by SI_DMS_GET_DCTM_OBJECT_ID: ").append(result).toString(), null);
      }
    }
    catch (SQLException e)
    {
      // A failed query is only logged as a warning; result stays null and a new document is
      // created below.
      Logger.warning("DCTMRepositoryImpl", new StringBuffer().append("No object id returned by SI_DMS_GET_DCTM_OBJECT_ID").append(e).toString(), null);
    }
    finally
    {
      // The result set is closed before the statement it came from.
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(stmt);
    }

    // Reached when the query failed, returned no row, or returned SQL NULL.
    if (result == null) {
      Logger.debug("DCTMRepositoryImpl", "creating new doc name from SI_METRIC_RESULTS_S", null);

      // The value SQLHelper.getInstanceId returns for SI_METRIC_RESULTS_S, turned into a string,
      // names the new document and is passed again in two more argument positions of
      // createDocument.
      String doc_name = new StringBuffer().append("").append(SQLHelper.getInstanceId(connection, "SI_METRIC_RESULTS_S")).toString();
      Logger.debug("DCTMRepositoryImpl", new StringBuffer().append("doc name ").append(doc_name).toString(), null);
      try {
        if (this.dctmSessionManager == null) {
          throw new Exception("Documentum Session Manager not found.");
        }
        session = this.dctmSessionManager.getSession();
        Logger.debug("DCTMRepositoryImpl", "Obtained documentum session", null);

        // Creates a dm_document in the configured folder with the configured content type; the
        // returned id becomes the method's result.
        result = DCTMOperation.createDocument(session, "dm_document", doc_name, doc_name, null, this.dctmDocumentType, doc_name, this.dctmDocbaseLocation);
      }
      catch (Exception e)
      {
        // The cause is only logged; the caller gets an IOException with a fixed message whatever
        // failed, a missing session manager included.
        Logger.error("DCTMRepositoryImpl", "Unable to create document.", e);
        throw new IOException(new StringBuffer().append("Could not obtain documentum session. ").toString());
      }
      finally {
        if (session != null) {
          this.dctmSessionManager.releaseSession(session);
        }
      }
    }
    return result;
  }
}
