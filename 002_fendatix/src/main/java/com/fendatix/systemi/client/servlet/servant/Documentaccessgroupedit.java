/*
 * Shows and saves a document access group that belongs to the session's enterprise.
 * producePageData fills the session map for the template. In edit mode it loads the group's name,
 * description and start and end dates from SI_DMS_USER_GROUPS; in create mode it sets a default
 * name and a start date taken from the database clock. validateFormData checks the name and the
 * dates, then calls a stored procedure in INSERT or UPDATE mode and commits or rolls back. Both
 * methods write into the same session map, so a form shown again keeps what the user typed.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

public final class Documentaccessgroupedit
  extends BaseFormProcessor
{
  /**
   * Parameter and session keys; the methods below use the same literal strings directly instead of
   * these constants.
   */
  public static final String USER_GROUP_ID = "usergroupid";
  public static final String USER_GROUP_NAME = "usergroupname";
  public static final String DESCRIPTION = "description";
  
  public Documentaccessgroupedit()
  {
    setUseWrapper(true);
  }
  
  protected String getNoParametersPage()
  {
    return "Connectionerror";
  }
  
  HashMap producePageData()
    throws AccessControlException
  {
    // The session map is reused and cleared so values from an earlier form do not show up on this
    // one; it is final because the anonymous result handlers write into it.
    final HashMap result = getSessionData();
    result.clear();
    
    String[] useIdValues = getStringParameterValues("usergroupid");
    // Create mode is chosen only when the usergroupid parameter is absent altogether; a present
    // but empty or non-numeric value still means edit mode.
    boolean isCreateMode = useIdValues == null;
    int userGroupId = -1;
    
    Connection connection = null;
    result.put("DOC_MNG", "_on");
    
    result.put("page", getStringParameterValue("page", "1", 0));
    try
    {
      // A failure to get a connection is ignored here, so connection stays null for the queries
      // below.
      connection = getDefaultConnection("Documentaccessgroupedit", true);
    }
    catch (SQLException e) {}
    try
    {
      result.put("SEARCH_NAME", getStringParameterValue("SEARCH_NAME", "", 0));
      if (!isCreateMode)
      {
        result.put("heading", new StringBuffer().append(getResource().getString("actedit")).append(" ").append(getResource().getString("subheading")).toString());
        try
        {
          // A non-numeric id stays -1, so the lookup finds no row. The exception thrown in the
          // handler is passed on to the caller.
          userGroupId = Integer.parseInt(useIdValues[0]);
        }
        catch (NumberFormatException e) {}
        result.put("actmode", getResource().getString("actedit"));
        
        // Stores the parsed id as text, so a non-numeric request value is stored as "-1".
        result.put("usergroupid", new StringBuffer().append("").append(userGroupId).toString());
        result.put("page", getStringParameterValue("page", "1", 0));
        
        // The enterprise id from the session limits the lookup to the user's own enterprise, so a
        // group id from another enterprise finds no row and ends in the AccessControlException
        // below.
        String query = new StringBuffer().append("SELECT USER_GROUP_NAME, DESCRIPTION, START_DATE, END_DATE  FROM SI_DMS_USER_GROUPS  WHERE USER_GROUP_ID = ").append(userGroupId).append(" AND enterprise_id = ").append(getSession().getValue("enterpriseid").toString()).toString();
        
        Logger.debug("Documentaccessgroupedit", new StringBuffer().append("query: ").append(query).toString(), null);
        SQLHelper.executeQuery(connection, query, new ResultHandler()
        {
          public void handle(ResultSet rs)
            throws SQLException
          {
            if (rs.next())
            {
              result.put("usergroupname", rs.getString(1));
              result.put("description", rs.getString(2));
              String checkDateStr = rs.getString(3);
              // Lifecycleedit.fillDateStr puts the database date string into the session map under
              // the given key and field prefix; the END call does the same for the end date.
              Lifecycleedit.fillDateStr(result, checkDateStr, ".START_DATE", "START");
              
              checkDateStr = rs.getString(4);
              Lifecycleedit.fillDateStr(result, checkDateStr, ".END_DATE", "END");
            }
            else
            {
              throw new AccessControlException("Invalid or not allowed db id specified");
            }
          }
        });
      }
      else
      {
        result.put("heading", new StringBuffer().append(getResource().getString("actcreate")).append(" ").append(getResource().getString("subheading")).toString());
        result.put("usergroupname", getResource().getString("newaccessgroup"));
        result.put("actmode", getResource().getString("actcreate"));
        
        // The default start date comes from the database clock (Oracle SYSDATE), not the web
        // server's clock; the end date is filled from an empty string.
        String query = "SELECT SYSDATE FROM dual ";
        Logger.debug("Documentaccessgroupedit", new StringBuffer().append("query: ").append(query).toString(), null);
        SQLHelper.executeQuery(connection, query, new ResultHandler()
        {
          public void handle(ResultSet rs)
            throws SQLException
          {
            if (rs.next())
            {
              String checkDateStr = rs.getString(1);
              
              Lifecycleedit.fillDateStr(result, checkDateStr, ".START_DATE", "START");
              Lifecycleedit.fillDateStr(result, "", ".END_DATE", "END");
            }
            else
            {
              throw new AccessControlException("Invalid or not allowed db id specified");
            }
          }
        });
      }
    }
    catch (AccessControlException e)
    {
      // An access failure is passed on to the caller, while any other exception is only logged and
      // the page is built from whatever was already filled.
      throw e;
    }
    catch (Exception e)
    {
      Logger.error("Documentaccessgroupedit", new StringBuffer().append("Exception: ").append(e.toString()).toString(), null);
    }
    finally
    {
      // Runs on every path, including the rethrown access failure.
      returnConnection(connection);
    }
    // Built after the try block, so the title is set even when loading failed with a logged
    // exception.
    result.put("title", new StringBuffer().append("FendaTix Enterprise Compliance Platform - ").append(getResource().getString("managername")).append(" - ").append(isCreateMode ? getResource().getString("actcreate") : getResource().getString("actedit")).toString());
    
    return result;
  }
  
  HashMap validateFormData()
  {
    HashMap sessionData = getSessionData();
    // Trimming makes a name of only spaces count as empty; the description is not trimmed and can
    // be null.
    String userGroupNameValue = getStringParameterValue("usergroupname", "", 0).trim();
    String descriptionValue = getStringParameterValue("description", null, 0);
    // Defaults to -1 when the parameter is missing, which selects INSERT mode below.
    long userGroupId = getLongParameterValue("usergroupid", -1L, 0);
    String s_enterpriseId = getSession().getValue("enterpriseid").toString();
    String userId = getSession().getValue("userid").toString();
    
    Connection connection = null;
    CallableStatement stmt = null;
    try
    {
      connection = getDefaultConnection("Documentaccessgroupedit", false);
    }
    catch (SQLException e)
    {
      Logger.error("Documentaccessgroupedit", new StringBuffer().append("Exception: ").append(e).toString(), e);
      sessionData.put("erroralert", e.toString());
      // Returns before the transaction block, so no commit or rollback is tried on a connection
      // that was never obtained.
      return sessionData;
    }
    
    // Puts the submitted values back into the session so the form shows them again if validation
    // fails.
    sessionData.put("description", descriptionValue);
    sessionData.put("usergroupname", userGroupNameValue);
    if (userGroupId >= 0L) {
      sessionData.put("usergroupid", new StringBuffer().append("").append(userGroupId).toString());
    }
    boolean isTransactionVerySuccess = true;
    try
    {
      String displayError = "";
      if ((userGroupNameValue == null) || (userGroupNameValue.length() == 0))
      {
        displayError = getResource().getString("name_empty");
      }
      else
      {
        // Compares upper-cased names, so "Finance" clashes with an existing "FINANCE"; stringQuote
        // escapes the name before it is placed in the SQL literal.
        String checkQuery = new StringBuffer().append("select USER_GROUP_ID from SI_DMS_USER_GROUPS where ENTERPRISE_ID = ").append(s_enterpriseId).append(" and UPPER(USER_GROUP_NAME) = '").append(SQLHelper.stringQuote(userGroupNameValue.toUpperCase())).append("'").toString();
        // In edit mode the group's own row is excluded, so saving it again under its unchanged
        // name is not reported as a duplicate.
        if (userGroupId > 0L) {
          checkQuery = new StringBuffer().append(checkQuery).append(" and USER_GROUP_ID != ").append(userGroupId).toString();
        }
        if (Lifecycleedit.hasDuplicateName(connection, checkQuery)) {
          displayError = getResource().getString("name_duplicate");
        }
      }
      // Date errors below can overwrite a name error held in displayError, so only the last error
      // found is shown.
      DateConverter startDateConverter = DateConvFactory.getInstance();
      Date startDateObj = startDateConverter.fieldsToTimestamp("START_DAY", "START_MONTH", "START_YEAR", "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM", req, sessionData);
      
      DateConverter endDateConverter = DateConvFactory.getInstance();
      Date endDateObj = endDateConverter.fieldsToTimestamp("END_DAY", "END_MONTH", "END_YEAR", "END_HOUR", "END_MINUTE", "END_SECOND", "END_AMPM", req, sessionData);
      
      Logger.debug("Documentaccessgroupedit", new StringBuffer().append(" startDate... ").append(startDateObj).toString(), null);
      Logger.debug("Documentaccessgroupedit", new StringBuffer().append(" endDate... ").append(endDateObj).toString(), null);
      
      // Copies the raw date fields from the request back into the session and renders them so the
      // redisplayed form keeps the entered dates.
      DateUtils.reqToFields(req, "START", sessionData);
      startDateConverter.dateToHtml(".START_DATE", "START", sessionData);
      DateUtils.reqToFields(req, "END", sessionData);
      endDateConverter.dateToHtml(".END_DATE", "END", sessionData);
      
      // An end date with every field blank means "no end date", so any value the converter
      // produced is dropped.
      if (DateUtils.isDateAllBlank(req, "END")) {
        endDateObj = null;
      }
      // Clears error markers left from an earlier submit before the checks set them again.
      sessionData.put("START_DATE_ERR", null);
      sessionData.put("END_DATE_ERR", null);
      // The checks run in order: an unparsable start, then an all-blank start, then an end that is
      // filled in but unparsable, then an end that is not strictly after the start. For example,
      // start and end both at 10:00 on the same day is rejected.
      if (startDateObj == null)
      {
        displayError = getResource().getString("defaultErrorMsg");
        sessionData.put("START_DATE_ERR", "*");
      }
      else if (DateUtils.isDateAllBlank(req, "START"))
      {
        displayError = getResource().getString("dtfbeforedff");
      }
      else if ((endDateObj == null) && (!DateUtils.isDateAllBlank(req, "END")))
      {
        displayError = getResource().getString("defaultErrorMsg");
        
        sessionData.put("END_DATE_ERR", "*");
      }
      else if ((endDateObj != null) && ((startDateObj.equals(endDateObj)) || (startDateObj.after(endDateObj))))
      {
        displayError = getResource().getString("dtfbeforedff");
      }
      if ((displayError != null) && (displayError.length() > 0))
      {
        sessionData.put("erroralert", displayError);
        return sessionData;
      }
      else
      {
        // Builds the call text from the procedure name and the thirteen names in si_relationships;
        // the positions bound below, from 1 to 13, follow that order.
        String procName = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_DMS_USER_GROUPS);
        
        String mode = "UPDATE";
        // Any negative id inserts and any other id, 0 included, updates.
        if (userGroupId < 0L) {
          mode = "INSERT";
        } else {
          mode = "UPDATE";
        }
        Logger.debug("Documentaccessgroupedit", "mode, gid, name, desc, startdate, enddate: ", null);
        
        Logger.debug("Documentaccessgroupedit", new StringBuffer().append(mode).append(", ").append(userGroupId).append(", ").append(userGroupNameValue).append(", ").append(descriptionValue).append(", ").append(startDateObj).append(", ").append(endDateObj).toString(), null);
        
        stmt = connection.prepareCall(procName);
        if (mode.equalsIgnoreCase("INSERT"))
        {
          // In INSERT mode parameter 1 is bound as both an input and an output parameter.
          stmt.setInt(1, 1);
          stmt.registerOutParameter(1, Types.INTEGER);
        }
        else
        {
          stmt.setLong(1, userGroupId);
        }
        stmt.setString(2, s_enterpriseId);
        stmt.setString(3, userGroupNameValue);
        stmt.setString(4, descriptionValue);
        
        stmt.setString(5, mode);
        
        // Converts the java.util.Date to a JDBC Timestamp with the same millisecond value.
        long startDate = startDateObj.getTime();
        stmt.setTimestamp(6, new java.sql.Timestamp(startDate));
        if (endDateObj != null)
        {
          long endDate = endDateObj.getTime();
          stmt.setTimestamp(7, new java.sql.Timestamp(endDate));
        }
        else
        {
          // A missing end date is sent to the procedure as SQL NULL.
          stmt.setTimestamp(7, null);
        }
        // The session user id goes into both the created_by and last_updated_by parameters; a
        // non-numeric id throws NumberFormatException, which the catch below turns into an error
        // alert and a rollback.
        stmt.setInt(8, Integer.valueOf(userId).intValue());
        stmt.setInt(9, Integer.valueOf(userId).intValue());
        stmt.setString(10, "");
        
        stmt.setString(11, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
        
        stmt.registerOutParameter(12, Types.INTEGER);
        stmt.registerOutParameter(13, Types.VARCHAR);
        
        stmt.execute();
        
        // The procedure reports success with error code 0; any other code shows the procedure's
        // message from parameter 13.
        int ret = stmt.getInt(12);
        if (ret == 0) {
          isTransactionVerySuccess = true;
        } else {
          isTransactionVerySuccess = false;
        }
        if (!isTransactionVerySuccess)
        {
          sessionData.put("erroralert", stmt.getString(13));
          
          return sessionData;
        }
      }
    }
    catch (Exception e)
    {
      // Clearing the flag makes the finally block roll back.
      isTransactionVerySuccess = false;
      
      Logger.error("Documentaccessgroupedit", new StringBuffer().append("Exception: ").append(e).toString(), e);
      sessionData.put("erroralert", e.toString());
      return sessionData;
    }
    finally
    {
      try
      {
        // The finally block also runs after the validation-error return, where the flag is still
        // true, so a commit is issued even though no procedure was called.
        if (isTransactionVerySuccess)
        {
          connection.commit();
          Logger.debug("Documentaccessgroupedit", "committed.....", null);
        }
        else
        {
          connection.rollback();
          Logger.debug("Documentaccessgroupedit", "rolledback.....", null);
        }
      }
      catch (SQLException e1)
      {
        Logger.error("Documentaccessgroupedit", new StringBuffer().append("SQL exception at updating commit/rollback :").append(e1).toString(), e1);
      }
      // The statement may still be null here when validation failed before prepareCall.
      SQLHelper.closeStatement(stmt);
      returnConnection(connection);
    }
    // Reached only after a successful save. Validation, procedure and exception errors
    // return sessionData with erroralert.
    return null;
  }
  
  String getTemplateName()
  {
    return "document_access_group_edit.htmp";
  }
  
  String getSubmitPage()
  {
    // Returns to the group list on the same page number, with the search term URL-encoded so
    // spaces and '&' survive in the query string.
    String page = getStringParameterValue("page", "1", 0);
    return new StringBuffer().append("Documentaccessgroups?page=").append(page).append("&").append("SEARCH_NAME").append("=").append(HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0))).toString();
  }
  
  String getCancelPage()
  {
    // Cancel goes to the same list page as submit.
    return getSubmitPage();
  }
  
  protected Object[] getAllowences()
  {
    // Access is limited to the responsibilities allowed for the document manager.
    return Documentmanager.ALLOWED_RESPS;
  }
  
  protected boolean isTransactional()
  {
    return true;
  }
  
  private static final String CLASS_ID = "Documentaccessgroupedit";
  /**
   * Stored procedure called by validateFormData to insert or update a group.
   */
  static String PROCESS_DMS_USER_GROUPS = "SI_DMS_SV.process_dms_user_groups";
  /**
   * Procedure parameter names in call order; the error code and message at the end are read back
   * as output parameters.
   */
  static String[] si_relationships = {
  
    "X_user_group_ID", 
    "x_enterprise_id", 
    "x_USER_GROUP_name", 
    "x_description", 
    "X_Action", 
    "x_start_date", 
    "x_end_date", 
    "x_created_by", 
    "x_last_updated_by", 
    "x_comments", 
    "x_xml", 
    "x_error_code", 
    "x_error_message" };
}
