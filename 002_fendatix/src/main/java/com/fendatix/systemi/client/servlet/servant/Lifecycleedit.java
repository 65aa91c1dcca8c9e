/*
 * Serves the create and edit form for one document-management lifecycle row in SI_DMS_LIFECYCLES.
 * producePageData clears the shared session map and fills it, either from the stored row named by
 * the first lifecycleid parameter or with defaults for a new lifecycle. On submit,
 * validateFormData copies the submitted values back into that same map, checks the name and the
 * dates, and then calls SI_DMS_SV.process_dms_lifecycle, binding the values by position in the
 * order of si_relationships. It commits or rolls back depending on the status the procedure
 * returns. Dates move between request fields, the map and Date objects through DateConverter and
 * DateUtils, under the START and END field prefixes.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Its methods supply the page data, validation, template name, redirect pages, allowed privileges
 * and transaction flag for the form; the two data methods work on the same map returned by
 * getSessionData.
 */
public final  class Lifecycleedit extends BaseFormProcessor
{
   
   // Form parameters
   public static final String LIFECYCLEID = "lifecycleid";
   /**
    * Along with LIFECYCLEID, these are request parameter names; validateFormData also uses them as
    * keys when it puts the submitted values back into the session map for redisplay.
    */
   public static final String LIFECYCLENAME = "lifecyclename";
   public static final String OBSOLETE_ID = "obsoleteid";   
   public static final String COMMENT = "comment";
   public static final String TYPE = "type";
   
   
   /**
    * Control names passed to dateToHtml for the start and end date widgets; the _ERR keys hold "*"
    * when that date failed to parse and are reset to null on each validation.
    */
   static final String HV_START_DATE = ".START_DATE";
   static final  String HV_START_DATE_ERR = "START_DATE_ERR";
   static final  String HV_END_DATE = ".END_DATE";
   static final  String HV_END_DATE_ERR = "END_DATE_ERR";
   
  /**
   * Tag used in log messages and passed to getDefaultConnection in producePageData and in the
   * error logs of both data methods.
   */
  private static final String CLASS_ID = "Lifecycleedit";
   /**
   * Constructor.
   */
	public Lifecycleedit()
	{
          super();
          setUseWrapper(true);
	}
	
        
    /** Page to redirect if user hasn't entered in any parameter.
     *  @return page to display */
	protected String getNoParametersPage()
	{
		return "Connectionerror";
	}

        /**
         * Builds the map for the form page. With no lifecycleid parameter it holds defaults for a
         * new lifecycle; otherwise it holds the stored row for the first id given, limited to the
         * session's enterprise. The map is cleared first, so nothing left from an earlier form
         * survives.
         */
        HashMap producePageData() throws AccessControlException
	{
           HashMap hv = getSessionData();
           hv.clear();

           String[] ids = getStringParameterValues(LIFECYCLEID);
           hv.put("DOC_MNG", "_on");
           // A request with no lifecycleid value means create mode; any value, even one that does
           // not parse, means edit mode.
           boolean isCreate = (ids == null);
 
              // Stays -1 when the id does not parse, so the lookup below then asks for lifecycle
              // -1.
              int lcid = -1;
              Connection con = null;
              
              hv.put("page", getStringParameterValue("page", "1", 0));
              String moduleString;
              try
              {
                 // A failed connection is only logged; con stays null and the steps below still
                 // run with it.
                 con = getDefaultConnection(CLASS_ID, true);
                 
              }catch (SQLException sqle)
              {
                 Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(sqle).toString(), sqle);
              }
             
              try //con
              {
                hv.put("SEARCH_NAME",getStringParameterValue("SEARCH_NAME", "", 0));
                 
                 if (!isCreate) 
                 {
                    Logger.debug("Lifecycleedit", "Not Creation", null);
                    
                    hv.put("heading", getResource().getString("actedit")+" "+getResource().getString("subheading"));
                    
                    try 
                    {
                       // Only the first submitted id is used.
                       lcid = Integer.parseInt(ids[0]);
                    }catch (NumberFormatException nfe)
                    {
                       // lcid stays -1
                    }

                    hv.put("actmode",getResource().getString("actedit"));
                    
                    hv.put("lifecycleid",""+lcid);
                    
                    hv.put("page", getStringParameterValue("page", "1", 0));
                   
                    String lifecycleValues = "";
                    // Dates come back as text in the MM DD YYYY HH:MI AM format and are handed to
                    // DateUtils.getDateFromString; nvl turns a NULL flag into 'N', so the
                    // equalsIgnoreCase calls below always get a value.
                    lifecycleValues = ("SELECT LIFECYCLE_NAME, TYPE, COMMENTS, " +
                                  "to_char(START_DATE,'MM DD YYYY HH:MI AM')  START_DATE, " +
                                  "to_char(END_DATE,'MM DD YYYY HH:MI AM') END_DATE, OBSOLETE_LIFECYCLE_ID, " +
                                  "nvl(ENABLE_STAGE_USERS_FLAG, 'N'),"+
                                  "nvl(UPVERSION_STAGE_USER_FLAG,'N')," +
                                  " nvl(STAGE_CATEGORY_USER_FLAG, 'N') " +
                                  " FROM SI_DMS_LIFECYCLES " +
                                  " WHERE LIFECYCLE_ID = " +
                                  lcid + " AND enterprise_id = " + getSession().getValue("enterpriseid").toString());
                     
                     Logger.debug("Lifecycleedit", "query:-- "+ lifecycleValues, null);
                     
                     SQLHelper.executeQuery(con, lifecycleValues, 
                                             new ResultHandler() {
                       public void handle(ResultSet rs) throws SQLException
                       {
                        // Only the first row is read.
                        if (rs.next())
                        {
                           hv.put("lifecyclename", rs.getString(1));
                           hv.put("type", rs.getString(2));
                           hv.put("comment", rs.getString(3));
                           
                           Date sd = DateUtils.getDateFromString(rs.getString(4));
                           
                           // The start date goes through getDefaultDateConverter and the end date
                           // through DateConvFactory.getInstance(); both write the split fields
                           // (day through AM/PM) and the combined control into hv.
                           DateConverter dc = getDefaultDateConverter();
                          
                           dc.dateToFields(sd, "START_DAY", "START_MONTH", "START_YEAR",
                                            "START_HOUR", "START_MINUTE", "START_SECOND", "START_AMPM",
                                               hv);

                           dc.dateToHtml(sd, HV_START_DATE, "START", hv);

                              String sEndTS = rs.getString(5);
                              Logger.debug("Lifecycleedit", "endDateTimeStr... "+sEndTS, null);
                           DateConverter dc1 = DateConvFactory.getInstance();
                           
                              // An end-date text that is NULL or shorter than 12 characters counts
                              // as no end date and leaves the END fields blank; a value in the
                              // query's format has 19 characters.
                              if (null != sEndTS && sEndTS.length() >= 12) {
                                  Date ed = DateUtils.getDateFromString(sEndTS);
                                  dc1.dateToFields(ed, "END_DAY", "END_MONTH", "END_YEAR",
                                           "END_HOUR", "END_MINUTE", "END_SECOND", "END_AMPM",
                                              hv);
                                  dc1.dateToHtml(ed, HV_END_DATE, "END", hv);
                              } else {
                                  DateUtils.stringsToFields("END", "", "", "", "", "", "", "", hv);
                                  dc1.dateToHtml(HV_END_DATE, "END", hv);
                              }
                         
                           hv.put("obsoleteid", rs.getString(6));
                         
                           // Each flag that reads Y, in any case, marks its checkbox; a key that
                           // is never put leaves the box unchecked.
                           if (rs.getString(7).equalsIgnoreCase("Y"))
                           {
                              hv.put("redefine_users_checked", "checked");
                           }
                        
                           if (rs.getString(8).equalsIgnoreCase("Y"))
                           {
                              hv.put("upVersion_users_checked", "checked");
                           }
                        
                           if (rs.getString(9).equalsIgnoreCase("Y"))
                           {
                              hv.put("stage_category_users","checked");
                           }
                        
                        }
                        else
                        {
                           // Raised when no row matches this id within the user's enterprise,
                           // including the -1 from an id that did not parse.
                           throw new AccessControlException("Invalid or not allowed db id specified");
                        }
                       }
                    });
                 }
                 else
                 {
                    hv.put("heading", getResource().getString("actcreate")+" "+getResource().getString("subheading"));
                    
                    String lcname = "";
                    
                    lcname = getResource().getString("newlifecycle");
                    
                    hv.put("lifecyclename", lcname);
                    
                    hv.put("actmode", getResource().getString("actcreate"));
                    // -1 stands for no obsolete lifecycle, the same default validateFormData uses
                    // when that parameter is missing.
                    hv.put("obsoleteid", "-1");
                    
                    // A new lifecycle starts at the date SQLHelper.getSysdate reads over this
                    // connection and has no end date.
                    Date d = SQLHelper.getSysdate(con);
               DateConverter dc = DateConvFactory.getInstance();
               dc.dateToFields(d, "START_DAY", "START_MONTH", "START_YEAR",
                                            "START_HOUR", "START_MINUTE","START_SECOND", "START_AMPM",
                                           hv);
                    dc.dateToHtml(d, HV_START_DATE, "START", hv);
                    DateConverter dc1 = DateConvFactory.getInstance();
                    DateUtils.stringsToFields("END", "", "","", "", "", "", "",hv);
                    dc1.dateToHtml( HV_END_DATE, "END", hv);
                        
                 }
              }
              catch (Exception exc)
              {
                  // Any failure above is logged, and the page is still returned with whatever keys
                  // were put before it.
                  moduleString = new StringBuffer().append("Exception: ").append(exc.toString()).toString();
                 
                  Logger.error(CLASS_ID, moduleString, null);
              }
              finally
              {
                 // Runs on every path, so the connection is handed back even after a failed query.
                 returnConnection(con);
               
              }

              // The title is built for both modes after the connection has been returned, choosing
              // the create or edit word from isCreate.
              moduleString = new StringBuffer().append("Northwind GRC Suite - ").
                               append(getResource().getString("managername")).append(" - ").
                                  append(isCreate?getResource().getString("actcreate"):getResource().getString("actedit")).toString();       
              hv.put("title", moduleString);
        
        return hv;
	}

       
    /** Process and validate the submitted values; return error messages if any
     *  */
	HashMap validateFormData()
	{
           // Returns null once the procedure reports success. Validation failures and a procedure
           // error return the session map with an erroralert message and the submitted values, so
           // the form can be shown again.
           HashMap hv =  getSessionData();
           String lifecycle_name = getStringParameterValue(LIFECYCLENAME, "", 0).trim();           
           String type = getStringParameterValue(TYPE, null, 0);
           String comments = getStringParameterValue(COMMENT, null, 0);
           String obsolete_id = getStringParameterValue(OBSOLETE_ID, "-1", 0);
        
           // -1 when absent means a new lifecycle and selects INSERT below.
           long lifecycle_id = getLongParameterValue(LIFECYCLEID, -1L, 0);
        
           String enterprise_id = getSession().getValue("enterpriseid").toString();        
           String userid = getSession().getValue("userid").toString();
           String retmsg = "";
           String enterpriseColumnName = "";

           Connection con = null;
           CallableStatement sp = null;
           boolean success = true;
  
           try
           {
              // If this fails, the method returns before any submitted value is copied into the
              // map.
              con = getDefaultConnection("Lifecycleedit", false);
           }catch (SQLException sqle)
           {
              Logger.error(CLASS_ID, new StringBuffer().append("Exception: ").append(sqle).toString(), sqle);
              hv.put("erroralert", sqle.toString());
              return hv;
           }

           hv.put(COMMENT, comments);
           hv.put(TYPE, type);
           
           hv.put(LIFECYCLENAME, lifecycle_name);  
           // The id is stored only for an existing lifecycle, so a new one gets no lifecycleid key
           // from here.
           if (lifecycle_id >= 0)
              hv.put(LIFECYCLEID, lifecycle_id + "");   
        
           try  //sp
           {
              retmsg = "";
              
              if (lifecycle_name == null || lifecycle_name.length() == 0 )
              {
                 retmsg =  getResource().getString("name_empty");
              }
              else
              {
                 // name duplicated?
                 String query = "select lifecycle_id from SI_DMS_LIFECYCLES where enterprise_id = " +
                     enterprise_id + " and UPPER(Lifecycle_Name) = ?";

                 // An existing lifecycle's own row is left out, so saving it under its current
                 // name is not a duplicate. For example, renaming lifecycle 7 to "Draft" fails
                 // only when another lifecycle of the enterprise is named DRAFT in any case.
                 if (lifecycle_id > 0)
                 {
                    query += " and lifecycle_id != " + lifecycle_id;
                 }
                 
                 // The name is upper-cased here and the column with UPPER in SQL, so the
                 // comparison ignores case; the name is bound as the query's single ? parameter.
                 if (hasDuplicateName(con, query, lifecycle_name.toUpperCase()))
                 {
                   retmsg =  getResource().getString("name_duplicate");
                 }
              }
              
              // The date checks below run after the name checks and also assign retmsg, so when
              // several checks fail, the message from the last one set is the one shown.
              DateConverter dc = DateConvFactory.getInstance();
              Date startDate = dc.fieldsToTimestamp( "START_DAY", "START_MONTH", "START_YEAR",
                                       "START_HOUR", "START_MINUTE","START_SECOND", "START_AMPM",
                                       req, hv  );
              DateConverter dc1 = DateConvFactory.getInstance();
              Date endDate = dc1.fieldsToTimestamp( "END_DAY", "END_MONTH", "END_YEAR",
                                       "END_HOUR", "END_MINUTE","END_SECOND", "END_AMPM",
                                       req, hv );
            Logger.debug("Lifecycleedit", " startDate... "+startDate, null);
            Logger.debug("Lifecycleedit", " endDate... "+endDate, null);
            // copy the submitted date fields back into the session data
            DateUtils.reqToFields(req, "START", hv);
            dc.dateToHtml(HV_START_DATE, "START", hv);
            DateUtils.reqToFields(req, "END", hv);
            dc1.dateToHtml(HV_END_DATE, "END", hv);

              // throw out endDate if the end date fields are completely blank
              if (DateUtils.isDateAllBlank(req, "END")) {
                  // An all-blank end date means no end date. A partly filled one that failed to
                  // parse stays null here and is reported below.
                  endDate = null;
              }
            
              // The markers are reset on each pass, so a date corrected since the last submit
              // loses its "*".
              hv.put(HV_START_DATE_ERR, null);
              hv.put(HV_END_DATE_ERR, null);
              // The checks run in this order: unparsable start, blank start, end that is filled in
              // but unparsable, then the order of start and end.
              if ( startDate == null )  {
                  retmsg = getResource().getString("defaultErrorMsg");
                  hv.put(HV_START_DATE_ERR, "*");
              } else if (DateUtils.isDateAllBlank(req, "START")) {
                  retmsg  = getResource().getString("dtfbeforedff");
              } else if (endDate == null && false == DateUtils.isDateAllBlank(req, "END")) {
                  retmsg = getResource().getString("defaultErrorMsg");
                  hv.put(HV_END_DATE_ERR, "*");
              } else if ( null != endDate) {
                  // end date must be after start date
                  if (startDate.equals(endDate) || startDate.after(endDate))
                  {
                      // Equal times fail too, so the end must be strictly later than the start; a
                      // start and end on the same minute are rejected.
                      retmsg =  getResource().getString("dtfbeforedff");
                  }
              }

              
              // Any message stops the save here. Nothing has been written yet, and success is
              // still true, so the finally block commits an empty transaction.
              if (retmsg!=null && retmsg.length() > 0 )
              {
                 hv.put("erroralert", retmsg);
                 return hv;
              }
              
              // The procedure receives the enterprise by name, looked up from the session's
              // enterprise id.
              enterpriseColumnName = this.getEnterpriseName(con, enterprise_id);           

              // Positions 1 to 17 bound below follow the order of si_relationships, from
              // x_enterprise_name to x_error_message.
              String stageqry = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_LIFECYCLES);              

              String mode = "UPDATE";
              
              if (lifecycle_id < 0)
                 mode = "INSERT";
              
              // ename is only logged; the flags below read the parameters again.
              String ename = getStringParameterValue("redefine_users", null, 0);
              Logger.debug("Lifecycleedit", "mode, ename, lid, name, type, obsoleteId, comment, " + 
                                               "startdate, enddate, enable_redefine_users: ", null );
              Logger.debug("Lifecycleedit", mode + ", "+ enterpriseColumnName + ", " +
                                             lifecycle_id + ", " + lifecycle_name + ", " + 
                                             type + ", " + obsolete_id + ", " +
                                             comments + ", " + startDate + ", " + endDate + 
                                             ", " + ename, null );
              
              sp = con.prepareCall(stageqry);
              sp.setString(1, enterpriseColumnName);  
              // For an insert, position 2 is both input and output: it is bound to 1 and
              // registered as INTEGER.
              if (mode.equalsIgnoreCase("INSERT"))
              {
                 sp.setInt(2, 1);
                 sp.registerOutParameter(2, Types.INTEGER);
              }
              else
                 sp.setLong(2, lifecycle_id); 
              
              sp.setString(3, lifecycle_name);   
              sp.setString(4, type);
              sp.setString(5, obsolete_id); 
              sp.setString(6, mode);

              long ltc = startDate.getTime();
              sp.setTimestamp(7, new java.sql.Timestamp(ltc));  
              if (endDate != null) {
                  ltc = endDate.getTime();
                  sp.setTimestamp(8, new java.sql.Timestamp(ltc));
              } else {
                  sp.setTimestamp(8, null);
              }
              // The session user id fills both x_created_by and x_last_updated_by; a non-numeric
              // id throws NumberFormatException, which the catch below turns into a rollback.
              sp.setInt(9, Integer.valueOf(userid).intValue());
              sp.setInt(10, Integer.valueOf(userid).intValue());
              sp.setString(11, comments);
              sp.setString(12, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',"); 
              
              // A checkbox parameter is sent only when the box is checked, so its presence alone
              // gives Y.
              if (getStringParameterValue("redefine_users", null, 0) != null)
                 sp.setString(13, "Y");
              else
                 sp.setString(13, "N");
              
              if (getStringParameterValue("upVersion_users", null, 0) != null)
                 sp.setString(14, "Y");
              else
                 sp.setString(14, "N");
              
              if (getStringParameterValue("category_users", null, 0) != null)
                 sp.setString(15, "Y");
              else
                 sp.setString(15, "N");
                 
              // Positions 16 and 17 are x_error_code and x_error_message; a code of 0 means
              // success.
              sp.registerOutParameter(16, Types.INTEGER);
              sp.registerOutParameter(17, Types.VARCHAR);
                               
              sp.execute();
              
              if (sp.getInt(16) == 0)
              {
                 success = true;
                 return null;
              }
              else
              {
                 success = false;
                 // On a nonzero code, success is false, so the finally block rolls back and the
                 // procedure's message is shown.
                 hv.put("erroralert", sp.getString(17));
                 
                 return hv;
              }
             
           }
           catch (Exception exc) 
           {
              // Any exception, whether from parsing, SQL or the procedure call, marks the
              // transaction for rollback.
              success = false;
               String moduleString = new StringBuffer().append("Exception: ").append(exc).toString();
              Logger.error(CLASS_ID, moduleString, exc);
           }
           finally
           {
              try
              {
                 // success is true on both the null return and the validation-error return, so
                 // either one commits; it is false after a procedure error or an exception.
                 if (success)
                 {
                    con.commit();
                    Logger.debug("Lifecycleedit", "committed.....", null);
                 }
                 else
                 {
                    con.rollback();
                    Logger.debug("Lifecycleedit", "rolledback.....", null);
                 }
              }
              catch (SQLException sqle)
              {
                  String moduleString = new StringBuffer().append("SQL exception at updating commit/rollback :").append(sqle).toString();
                 Logger.error(CLASS_ID, moduleString, sqle);
              }
              
              // The statement is closed and the connection returned on every path out of the try,
              // including the early returns.
              SQLHelper.closeStatement(sp);
              
              returnConnection(con);
              
           }
          
           // Reached only when the try block ended in an exception, after the rollback in the
           // finally block.
           return null;
	}

    /** Return the name of the template to format with the request
     *  attributes in the current HashMap.
     *  @return name */
	String getTemplateName()
	{
		return "life_cycle_edit.htmp";
	}

    /** Return the page to redirect to processing is done
     *  (e.g., normally the page that invoked this form.)
     *  @return URL of page to redirect to. */
	 String getSubmitPage()
	{
            // Carries the page number and search text back to Documentmanager. For example, page 3
            // and search text lab give Documentmanager?page=3&SEARCH_NAME=lab, since letters pass
            // through URL encoding unchanged; the page value is not encoded.
            String page = getStringParameterValue("page", "1", 0);
            return "Documentmanager?page="+page+"&"+
                    "SEARCH_NAME"+"="+HttpUtils.urlEncode(getStringParameterValue("SEARCH_NAME", "", 0));
                    
	}

    /** Return the page to redirect to if the user cancels
     *  (e.g., normally the page that invoked this form.)
     *  @return URL of page to redirect to. */
	 String getCancelPage()
	{
		// Cancel returns to the same list page and search as a submit.
		return getSubmitPage();
	}
	
    /** Return a list of privileges. The user's session will be invalidated
     *  if he doesn't have one in this list. If null, everybody
     *  is allowed.
     *  @return list of allowed privileges */
    protected Object[] getAllowences()
    {
       // Uses the same privilege list as the document manager page.
       return Documentmanager.ALLOWED_RESPS;
    }
    /** We need to run in a transaction.
     *  @return true */
    protected boolean isTransactional()
    {
       return true;
    }

    /**
     * Returns ENTERPRISE_NAME from the first matching row, or an empty string when no row matches.
     * A NULL name comes back as the text "null", because that is how StringBuffer.append writes a
     * null String.
     */
    public static String getEnterpriseName(Connection con, String enterprise_id)
    {
       // The buffer is final so the anonymous handler can write into it and carry the value out.
       final StringBuffer strBuf = new StringBuffer();
       try
       {
          SQLHelper.executeQuery(con, "SELECT ENTERPRISE_NAME FROM SI_ENT WHERE ENTERPRISE_ID = " +
                                      enterprise_id , new ResultHandler() {
                  public void handle(ResultSet rs) throws SQLException
           {
              if (rs.next())
              {
                 strBuf.append(rs.getString(1));
              }
           }
          });
          
          
          return new String(strBuf);
        
       }  
       finally
       {
       }
    }
    
    /**
     * Works like getEnterpriseName for SI_DMS_LIFECYCLES: the first matching name, an empty string
     * when none matches, or "null" for a NULL name.
     */
    public static String getLifeCycleName(Connection con, String lifecycle_id, String enterprise_id)
    {
       final StringBuffer strBuf = new StringBuffer();
       
       try
       {
          SQLHelper.executeQuery(con, "SELECT LIFECYCLE_NAME FROM SI_DMS_LIFECYCLES WHERE " +
                                      "LIFECYCLE_ID = " + lifecycle_id + " and enterprise_id = " + enterprise_id,
                                       
                                       new ResultHandler() {
                  public void handle(ResultSet rs) throws SQLException
           {
              if (rs.next())
              {
                 strBuf.append(rs.getString(1));
              }
           }
          });
          
          return new String(strBuf);
        
       }  
       finally
       {
       }
    }
    
    /**
     * Runs the query exactly as given, with no bound parameters, and returns true when it yields
     * at least one row; the handler records at most one row, which is enough to answer.
     */
    public static boolean hasDuplicateName(Connection con, String query)
    {
       final Vector rows = new Vector();
       boolean result = false;
       try
       {
          Logger.debug("Lifecycleedit", " hasDuplicateName() query: "+query, null); 
          SQLHelper.executeQuery(con, query, new ResultHandler() {
                  public void handle(ResultSet rs) throws SQLException
           {
              if (rs.next())
                 rows.addElement("1");
           }
          });
       
          if (rows.size() > 0)
             result = true;

          Logger.debug("Lifecycleedit", "hasDuplicateName() returns: "+result, null);
        
          return result;
        
       }  
       finally
       {
       }
    }
    
    
    /**
     * The overload used by validateFormData: the query must contain exactly one ? for the name.
     * Closing the statement in finally also closes its ResultSet, and SQL errors pass to the
     * caller.
     */
    private static boolean hasDuplicateName(Connection con, String query, String name) throws SQLException
    {
       Logger.debug("Lifecycleedit", " hasDuplicateName() query: "+query, null);
       PreparedStatement ps = null;
       try
       {
          ps = con.prepareStatement(query);
          ps.setString(1, name);
          ResultSet rs = ps.executeQuery();
          boolean result = rs.next();
          Logger.debug("Lifecycleedit", "hasDuplicateName() returns: "+result, null);
          return result;
       }
       finally
       {
          SQLHelper.closeStatement(ps);
       }
    }
    
    /**
     * Splits a date string into the pfx-prefixed fields and the ctlDateName control in htmlVars;
     * null or empty input fills every field blank with AM. For example, a time of 14:05 gives hour
     * "2", minute "5" and PM, while 12:30 gives hour "12" and PM. Minutes are not zero-padded, and
     * the second is always "0".
     */
    static void fillDateStr(HashMap htmlVars, String dateStr, final String ctlDateName, String pfx)
    {
        Logger.debug(CLASS_ID, "fillDateStr(): dateStr: "+dateStr, null);
        
        if ( dateStr == null )
        {
          dateStr = "";
        }
        try
        {
        Date theDate = null;

        String dtday = "";
        String dtmonth = "";
        String dtyear = "";
        String dthour = "";
        String dtminute = "";
        String dtsecond = "";
        String dtplace = "AM";
        
        if ( dateStr.length()> 0 )
        {
          // the JDBC text of a DATE column (yyyy-mm-dd hh:mm:ss) is not a form Date(String) reads
          theDate = dateStr.indexOf('-') == 4 ? java.sql.Timestamp.valueOf(dateStr) : new Date( dateStr );
          // getYear counts from 1900 and getMonth from 0, hence the +1900 and the +1.
          dtyear = "" + (theDate.getYear()+1900);
          dtmonth = "" + (theDate.getMonth()+1);
          dtday = "" + theDate.getDate();
          
          if ( theDate.getHours() > 12 )
          {
            dthour = "" + ( theDate.getHours() -12 );
            dtplace = "PM";
          }
          else
          {
            dthour = "" + (theDate.getHours());
            dtplace = theDate.getHours() == 12 ? "PM" : "AM";
          }
          
          dtminute = "" + theDate.getMinutes();
          dtsecond = "0";
          
          // midnight is shown as hour 01
          if (theDate.getHours() == 0) {
              dthour = "01";
          }
        }
        DateConverter dc = DateConvFactory.getInstance();
        DateUtils.stringsToFields( pfx, dtyear, dtmonth, dtday,
                                          dthour, dtminute, dtsecond, dtplace,
                                          htmlVars);

        dc.dateToHtml( ctlDateName, pfx, htmlVars);
        }
        catch(Exception e)
        {
           // A string that neither Timestamp.valueOf nor Date(String) accepts ends up here; the
           // error is logged, and this call leaves the fields unwritten.
           String moduleString = new StringBuffer().append("Exception: ").append(e).toString();
           Logger.error(CLASS_ID, moduleString, e);
        }
    }
        
    /**
     * Name of the stored procedure, handed to Dashboardedit.prepareSQLQuery together with
     * si_relationships.
     */
    static String PROCESS_LIFECYCLES = "SI_DMS_SV.process_dms_lifecycle";
    
    /**
     * Procedure parameter names in call order; validateFormData binds positions 1 to 17 to these
     * entries, the last two being out parameters.
     */
    static  String [] si_relationships = {
         "x_enterprise_name","X_LIFECYCLE_ID","X_LIFECYCLE_NAME","X_type","x_obsolete_lifecycle_id","X_Action",
	 "x_start_date","x_end_date","x_created_by","x_last_updated_by",
	 "x_comments","x_xml","x_enable_stage_users_flag", "x_upversion_stage_user_flag", "x_stage_category_user_flag",
	 "x_error_code","x_error_message"
	};

}
