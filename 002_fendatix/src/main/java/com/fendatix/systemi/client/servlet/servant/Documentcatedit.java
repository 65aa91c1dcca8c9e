/*
 * Serves the form that creates or edits a document category and its list of values, either as a
 * global category or as a category placed on a document type within a lifecycle, chosen by the
 * "source" parameter ("bottom" or "top"). producePageData fills the shared session map that the
 * template renders: on an init request it loads the category's name, comment and values, and on a
 * later request it can append a blank value row. validateFormData checks the posted name, deletes
 * the stored rows and re-inserts every checked value through stored procedures, then commits or
 * rolls back. Value rows travel between requests in that session map under "value_list" and also
 * in a separate session list under VALUE_LIST, keyed by document type, category, order and row
 * number. Row numbers are 1-based, and "prevvaluenum" tells the submit step how many
 * "valueN"/"addN" parameter pairs to read.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.security.AccessControlException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

/** 
 * This is the class to create/edit categories for system configuration
 */

public final class Documentcatedit extends BaseFormProcessor
{

    /**
     * Session attribute name under which addValuesIntoSession keeps the list of per-row value
     * maps; clearValuesFromSession removes it.
     */
    public static final String VALUE_LIST = "VALUE_LIST";

    /**
     * Tag passed to every log call and to getDefaultConnection.
     */
    private static final String CLASS_ID = "Documentcatedit";
    /**
     * Stored procedure called once per inserted value of a bottom category; its parameters are
     * named in si_relationships.
     */
    static final String PROCESS_CATEGORIES = "SI_DMS_SV.process_dms_Category";

    public Documentcatedit()
    {
        super.setUseWrapper(true);
    }

    protected String getNoParametersPage()
    {
        return "Connectionerror";
    }


    /**
     *	Put all form data to a HashMap
     *  for storing into servlet session.
     * 
     * @return HashMap containing the "form data"
     */
    HashMap producePageData() throws java.security.AccessControlException
    {
        // The map from getSessionData persists across requests, so entries put here earlier, such
        // as value_list, are still present unless init clears them.
        final HashMap result = getSessionData();
        // Any positive init parameter counts as a fresh open of the form; zero, negative or absent
        // means a follow-up request such as adding a row.
        final int initFlag = getIntParameterValue("init", -1, 0) > 0 ? 1 : 0;
        if ( initFlag != 0 )
        {
           result.clear();
        }
      
        final String doctypeId = getStringParameterValue("doctypeid", "-1", 0);
        final String lifecycleId = getStringParameterValue("lifecycleid", "-1", 0);
        
        // A lifecycle id other than -1 means the form was reached from a lifecycle assignment; the
        // empty maps only act as presence flags for the template.
        if ( !lifecycleId.equals("-1") ) {
           result.put("assign", new HashMap());
           result.put("assoclf", new HashMap());
        }
        else {
           result.put("manage", new HashMap());
        }
        result.put("lifecycleid", lifecycleId);
        result.put("doctypeid", doctypeId);

        // A null array, meaning no categoryid parameter at all, marks create mode; any value, even
        // a non-numeric one, marks edit mode.
        final String[] categoryIds = getStringParameterValues("categoryid");
        
        result.put("DOC_MNG", "_on");
        
        final String source = getStringParameterValue("source", "bottom", 0);
        result.put("source", source);
        
        final int catOrder = getIntParameterValue("catorder", -1, 0);
        result.put("catorder", "" + catOrder);
        final int isNew = (categoryIds == null) ? 1 : 0;

        int categoryId = -1;
        Connection connection = null;

        result.put("page", getStringParameterValue("page", "1", 0) );

        try
        {
            connection = getDefaultConnection(CLASS_ID, true);
        }
        catch (SQLException e)
        {
            // do nothing...
        }

        try
        {

            //Used by search list box
            result.put("SEARCH_NAME", getStringParameterValue("SEARCH_NAME", "", 0) );

            // Only an init request reloads data from the database; other requests reuse what the
            // session map already holds.
            if (initFlag != 0)
            {

                // If it is instanciated by Documentcatedit (top)
                if ( source != null && source.equals("top") )
                {
                   // The empty map is a presence flag read by the template for top placements.
                   result.put("noedit", new HashMap() );
                }

                ArrayList valueList = new ArrayList();

                if (isNew == 0)
                {

                    result.put("heading", getResource().getString("actedit") + " " + getResource().getString("subheading") );
                    try
                    {
                        // A non-numeric first id leaves categoryId at -1, so the lookup below
                        // finds no row.
                        categoryId = Integer.parseInt(categoryIds[0]);
                    }
                    catch (NumberFormatException e)
                    {
                    }
                    result.put("actmode", getResource().getString("actedit") );
                    result.put("categoryid", "" + categoryId);

                    result.put("page", getStringParameterValue("page", "1", 0) );

                    final String query = "SELECT CATEGORY_NAME, COMMENTS " + " FROM SI_DMS_CATEGORIES " + " WHERE CATEGORY_ID = " + categoryId;
                    Logger.debug(CLASS_ID, "query: " + query, null);

                    SQLHelper.executeQuery(connection, query, new ResultHandler()
                    {
                        public void handle(ResultSet rs) throws SQLException
                        {
                            if (rs.next())
                            {
                                result.put("catname", rs.getString(1) );
                                result.put("comment", rs.getString(2) );
                            }
                            else
                            {
                                // A missing row makes the handler throw AccessControlException, so
                                // an unknown id is treated as not permitted rather than shown as
                                // an empty form.
                                throw new AccessControlException("Invalid or not allowed db id specified");
                            }
                        }
                    });

                    String valueQuery = "";
                    // Bottom categories keep their values in SI_DMS_CATEGORIES rows under the
                    // category id; top placements read them from SI_DMS_LIFECYCLE_CATEGORIES,
                    // narrowed by document type and category order.
                    if (source.equals("bottom"))
                        valueQuery = "SELECT VALUE FROM SI_DMS_CATEGORIES " + "WHERE CATEGORY_ID = " + categoryId;
                    else
                        valueQuery = 
                           "SELECT CATEGORY_VALUE FROM SI_DMS_LIFECYCLE_CATEGORIES "
                             + "WHERE DOCUMENT_TYPE_ID = '" + SQLHelper.stringQuote(doctypeId) + "' AND CATEGORY_ID = " + categoryId + " AND CATEGORY_ORDER = " + catOrder;

                    // Each row becomes a map with a single "value" entry; on a query error the
                    // list is just shorter or empty.
                    valueList = getValueList(connection, valueQuery);

                }
                else
                {
                    // Create mode shows a placeholder name from the resource bundle and uses -1 as
                    // the id, which validateFormData reads as having no id yet.
                    result.put("heading",getResource().getString("actcreate") + " " + getResource().getString("subheading") );
                    result.put("catname", getResource().getString("newcategory") );
                    result.put("categoryid", "-1");
                    result.put("actmode", getResource().getString("actcreate") );

                }

                //clear session,keep the form's memory data
                clearValuesFromSession(getSession());

                // The session value list is cleared just before this so rows from a previously
                // opened category do not mix in; populateValues then re-registers the loaded rows,
                // all pre-checked. In create mode valueList is empty, giving prevvaluenum 0 and
                // entrynum 0.
                populateValues(valueList, result, doctypeId, "" + categoryId, "" + catOrder, true);
            }//~initflag
            else
            {
               // Only op=add is handled on a follow-up request; it keeps the typed name and
               // comment and appends one blank value row.
               final String opValue = getStringParameterValue("op", "", 0);
               if (opValue.equalsIgnoreCase("add"))
               {
                  String s = "-1";
                  if ( categoryIds != null )
                  {
                     s = categoryIds[0];
                  }
                  final String catName = getStringParameterValue("catname", "", 0);

                  result.put("comment", getStringParameterValue("comment", "", 0) );
                  result.put("catname", catName);
                  // With no categoryid parameter the key prefix uses -1, matching the id used in
                  // create mode.
                  processAddValue("" + doctypeId, "" + s, "" + catOrder, result);
               }

            }
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "Exception: " + e.toString(), null);
        }
        finally
        {
            returnConnection(connection);
        }
        // The title is built after the connection is returned, so it is set even when loading
        // failed; isNew picks the create or edit label.
        result.put("title", "FendaTix Enterprise Compliance Platform - " + getResource().getString("managername") + " - "
                                + ( (isNew != 0) ? getResource().getString("actcreate")
                                           : getResource().getString("actedit") ) );
        return result;
    }

    /**
     * Validate the data in the servlet session and parameters.
     * 
     * If ok, we proceed with the requested action. If not, we return
     * a HashMap containing an attribute called "erroralert" with the value
     * which should be shown in the alert box (i.e. displayed as a javascript
     * alert). Our form page should define a javascript function named "showalert"
     * to display the alert. See other processors for reference.
     * 
     * @return HashMap Containing attributes to be used in case of Validation errors.
     * A non null return indicates an error.
     */
    HashMap validateFormData()
    {
        // Posted fields are copied into this session map before any check, so an error round trip
        // redisplays what the user typed.
        final HashMap sessionData = getSessionData();
        
        final String source = getStringParameterValue("source", "", 0);
        boolean isBottom = false;
        // source is compared exactly; a value other than bottom or top leaves both flags false, so
        // nothing is deleted or inserted.
        if ( source.length() > 0 && source.equals("bottom") )
        {
           isBottom = true;
        }
        
        boolean isTop = false;
        if ( source.length() > 0 && source.equals("top") )
        {
           isTop = true;
        }

        // The name is trimmed so a name of only spaces counts as empty; the comment stays null
        // when absent.
        final String catName = getStringParameterValue("catname","",0).trim();
        final String comment = getStringParameterValue("comment", null, 0);
        
        final long lifecycleId  = getLongParameterValue("lifecycleid",-1,0);
        final long doctypeId    = getLongParameterValue("doctypeid",-1,0);
        final long categoryId   = getLongParameterValue("categoryid",-1,0);
        final int  catOrder     = getIntParameterValue("catorder",-1,0);

        // Precondition: the session must already hold enterpriseid and userid, or toString throws
        // here.
        final String enterpriseId = getSession().getValue("enterpriseid").toString();
        final String userId = getSession().getValue("userid").toString();
        
        Logger.debug(CLASS_ID, "name: " + catName + ", comment: " + comment, null);

        sessionData.put("comment", comment );
        sessionData.put("catname", catName );
        // A negative id, as in create mode, is not written, so an earlier categoryid entry in the
        // session stays.
        if (categoryId >= 0)
        {
           sessionData.put("categoryid", "" + categoryId);
        }

        // Merges the posted valueN/addN pairs into value_list before validation, so the rows
        // survive an error return.
        saveValueList(sessionData);

        //ok now to business
        Connection connection = null;
        CallableStatement statement = null;
        try
        {
            // If no connection is available, the exception text itself becomes the alert.
            connection = getDefaultConnection(CLASS_ID, false);
        }
        catch (SQLException e)
        {
            Logger.error(CLASS_ID, "Exception: " + e, e);
            sessionData.put("erroralert", e.toString() );
            return sessionData;
        }

        // ---- Validations ----
        // ---- naming scheme, Duplicate checking
        String errorMessage = "";

        // The duplicate check runs only for a new bottom category; edits and top placements skip
        // it.
        if ( (catName == null) || (catName.length() == 0) )
        {
           errorMessage = getResource().getString("name_empty");
        }
        else
        {
           if (isBottom && categoryId < 0 )
           {
              final String query = "select Category_Id from SI_DMS_CATEGORIES where enterprise_id = " + enterpriseId + " and Category_name = '" 
                                      + SQLHelper.stringQuote(catName) + "'";
              // hasDuplicateName runs the query built here, which is scoped to the current
              // enterprise.
              if (Lifecycleedit.hasDuplicateName(connection, query) )
              {
                 errorMessage = getResource().getString("name_duplicate");
              }
           }
        }

        // Returning the session map with erroralert signals failure to the caller; nothing has
        // been written yet.
        if ( (errorMessage != null) && (errorMessage.length() > 0) )
        {
           sessionData.put("erroralert", errorMessage );
           return sessionData;
        }

        boolean doOK = true;
        try
        {
            Logger.debug(CLASS_ID, "begin process values...", null);
            String queryStr = "";

            // Editing replaces all stored values: the old rows are deleted and the checked rows
            // below re-inserted before the single commit. Ids of 0 or below delete nothing.
            if ( isBottom && categoryId > 0)
            {
               queryStr = "DELETE FROM SI_DMS_CATEGORIES WHERE CATEGORY_ID = " + categoryId;
            }
            // For a top placement only the rows of this document type, category and order are
            // removed, leaving other placements of the category untouched.
            if ( isTop && categoryId > 0 )
            {
               queryStr = "DELETE FROM SI_DMS_LIFECYCLE_CATEGORIES WHERE DOCUMENT_TYPE_ID = " + doctypeId + " AND CATEGORY_ID = " + categoryId + " AND CATEGORY_ORDER = " + catOrder;
            }

              if ( queryStr.length() > 0 )
              {
                 Logger.debug(CLASS_ID, "delete categories str: " + queryStr, null);
                 // The update result joins doOK; a false result skips every insert and leads to
                 // rollback.
                 doOK = doOK && SQLHelper.executeUpdate(connection, queryStr, false);
              }

            if ( doOK )
            {
               // prevvaluenum from the form bounds the rows to read, and the loop goes one past it
               // to include the newest row: prevvaluenum 2 reads value1..value3 and add1..add3.
               final int prevValueNum = getIntParameterValue("prevvaluenum", 0, 0);

               long newCategoryId = categoryId;
               for ( int i = 1; i <= (prevValueNum + 1); i++ )
               {
                  final String value = getStringParameterValue("value" + i, "", 0);
                  // A row is saved only when its addN checkbox was posted; its value text may be
                  // empty.
                  final String addValue = getStringParameterValue("add" + i, null, 0);
                  String actValue = "";
                  if (addValue != null)
                  {
                     actValue = "checked";
                  }

                  if (actValue.length() > 0)
                  {
                     final String availableAction = "INSERT";

                     // The call is prepared again for every checked row, closing the previous
                     // statement first.
                     if ( isBottom )
                     {
                        SQLHelper.closeStatement(statement);
                        statement = connection.prepareCall(Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_CATEGORIES));

                        Logger.debug(CLASS_ID,"before get new id from db, newId: "+newCategoryId, null);

                        // Once doOK is false the short-circuit skips the call, so later rows are
                        // not inserted.
                        doOK = doOK && processCategories(connection, statement, newCategoryId, catName, comment, value, availableAction, userId, enterpriseId);

                        // A new bottom category has no id until its first value is inserted. After
                        // the first inserted value, the id is looked up by name so later rows go in
                        // with the same id.
                        if ( newCategoryId < 0 )
                        {
                           // When no category of that name is found this stays -1, so the next
                           // checked row is again inserted without an id.
                           newCategoryId = getCategoryIdFromName(connection, catName, enterpriseId);
                           Logger.debug(CLASS_ID,"after get new id from db, newId: "+newCategoryId, null);
                        }
                     }

                     else if ( isTop )
                     {
                        SQLHelper.closeStatement(statement);
                        statement = connection.prepareCall(Dashboardedit.prepareSQLQuery(Documentassigncats.si_relationships, "SI_DMS_SV.process_lf_doc_categories"));
                        // Top placements insert one lifecycle row per checked value through
                        // processLfCategories, always with the posted category id and order.
                        doOK = doOK && Documentassigncats.processLfCategories(connection, statement, "" + doctypeId, categoryId, "" + catOrder, availableAction, userId);
                     }
                  }
               }
            }

           // The per-row session list is cleared after the inserts; an exception jumps past this
           // to the catch.
           clearValuesFromSession(getSession());

        }
        catch (Exception e)
        {
           // doOK false makes the finally block roll back everything done so far, including the
           // deletes.
           doOK = false;
            Logger.error(CLASS_ID, "Exception: " + e, e);
            sessionData.put("erroralert", e.toString() );
            return sessionData;
        }
        finally
        {
           try
           {
              if (connection != null)
              {
                 // The delete and every insert end together in one commit when doOK held
                 // throughout, otherwise in one rollback.
                 if (doOK)
                 {
                    connection.commit();
                    Logger.debug(CLASS_ID, "committed.....",null);
                 }
                 else
                 {
                    connection.rollback();
                    Logger.debug(CLASS_ID, "rolledback.....",null);
                 }
              }
           }
           catch (SQLException e)
           {
              Logger.error(CLASS_ID, "SQL exception at updating commit/rollback :" + e, e);
           }

           // The last prepared statement is closed here; earlier ones were closed before each
           // re-prepare.
           SQLHelper.closeStatement(statement);
            returnConnection(connection);
        }

        // null tells the caller that validation and saving went through.
        return null;
    }

    /**
     * Get the template .htmp file name which should be used for our html.	 
     */
    String getTemplateName()
    {
        return "document_cat_edit.htmp";
    }

    /**
     * Get the page which we should redirect to after form is submitted.
     * This is typically a pattern eg. listx?y=z&a=b
     * @return The command receiving command string eg. listx
     */
    String getSubmitPage()
    {
          // The target depends only on lifecycleid: a lifecycle context returns to the category
          // assignment list with its page, ids and URL-encoded search text; otherwise it goes to
          // the category list with a random number, so each redirect URL differs.
          String page = getStringParameterValue("page", "1", 0);
          final String lifecycleId = getStringParameterValue("lifecycleid", "-1", 0);
          final String doctypeId = getStringParameterValue("doctypeid", "-1", 0);
          if ( lifecycleId != null && !lifecycleId.equals("-1") ) {
             return "Documentassigncats?page=" + page + "&lifecycleid=" + lifecycleId + "&doctypeid=" + doctypeId
                   + "&" + "SEARCH_NAME" + "=" + HttpUtils.urlEncode( getStringParameterValue("SEARCH_NAME", "", 0) );
          }
          else
            return  "Documentcats?random=" + Math.random();
    }

    /**
     * Get the name of page to which the processing will be
     * redirected if processing was cancelled.
     * Default page is same as submit page.
     */
    String getCancelPage()
    {
        // Cancelling returns to the same list as submitting.
        return getSubmitPage();
    }
    
    
    /**
      * All entity managers applicable resps
      */
    protected Object[] getAllowences() { return Documentmanager.ALLOWED_RESPS; }
 
    /**
     * Runs a one-column query and wraps each row's text in its own map under "value", the shape
     * populateValues and the template use. Errors are logged and the rows read so far are
     * returned.
     */
    static ArrayList getValueList(Connection connection, String query)
    {
        final ArrayList values = new ArrayList();
        try
        {
            Logger.debug(CLASS_ID, "query: " + query, null);
            SQLHelper.executeQuery(connection, query, new ResultHandler()
            {
                public void handle(ResultSet rs) throws SQLException
                {
                    while (rs.next())
                    {
                        final HashMap connInfo = new HashMap();

                        connInfo.put("value", rs.getString(1) );
                        values.add(connInfo);
                    }
                }
            });
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "exception :" + e, e);
        }

        return values;
    }

   /**
    * Add one value data into session
    */
    static void addValuesIntoSession(HttpSession session, String key, HashMap value)
    {
        ArrayList list = new ArrayList();

        // The list found in the session is changed in place and stored again at the end.
        if (session.getValue(VALUE_LIST) != null)
        {
            list = (ArrayList) session.getValue(VALUE_LIST);
        }

        // try to replace the old entry if it is exist
        boolean notExistEared = false;
        // Each entry is a one-key map; every entry holding the key gets the new map, not only the
        // first.
        for (int i = 0; i < list.size(); i++)
        {
            final HashMap valueEntry = (HashMap) list.get(i);
            if (valueEntry.get(key) != null)
            {
                Logger.debug(CLASS_ID, "replace the entry...key: " + key, null);
                valueEntry.put(key, value);
                notExistEared = true;
            }
        }

        // if the old entry cant be found, add new entry
        if (!notExistEared)
        {
            // No entry matched, so a new one-key map is appended.
            Logger.debug(CLASS_ID, "add the entry.... key: " + key, null);
            final HashMap valueEntry = new HashMap();
            valueEntry.put(key, value);
            list.add(valueEntry);
        }

        Logger.debug(CLASS_ID, "addValuesIntoSession, return size(): " + list.size(), null);

        // Written back so that a newly created list also lands in the session.
        session.putValue(VALUE_LIST, list);
    }

   /**
    * Delete all value date in session
    */
    static void clearValuesFromSession(HttpSession session)
    {
        Logger.debug(CLASS_ID, "remove entry from session....", null);
        session.removeValue(VALUE_LIST);
    }

    /**
     * Builds the session key for one value row: document type 7, category 12, order 2, row 3 give
     * "7_12_2_3".
     */
    public static String getValueKey(String doctypeId, String categoryId, String catOrder, String valueNum)
    {
       return doctypeId + "_" + categoryId + "_" + catOrder + "_" + valueNum;
    }

    /**
     * Numbers the rows from 1, registers each in the session list and gathers them into value_list
     * for the template. With isEdit every row is pre-checked and counted as previous; without it
     * the last row counts as the newly added one, so prevvaluenum is one less than entrynum.
     */
    void populateValues(ArrayList valueList, HashMap hasData, String doctypeId, String categoryId, String catOrder, boolean isEdit)
    {
        try
        {
           setDarkRowColor(false);
           final ArrayList values = new ArrayList();

           int i = 0;
           for ( ; i < valueList.size(); i++)
           {
              final HashMap cloneHash = (HashMap) valueList.get(i);

              // Numbers are rewritten on every call so they stay 1-based and contiguous after a
              // row is appended.
              cloneHash.put("num", "" + (i + 1));

              if ( isEdit )
              {
                 cloneHash.put("checked", "checked");
              }

              final String key = getValueKey(doctypeId, categoryId, catOrder, "" + (i + 1));
              addValuesIntoSession(getSession(), key, cloneHash);
              BaseFormProcessor.applyUniqueId(cloneHash);

              triggerRowColor(cloneHash);
              values.add(cloneHash);
           }
           hasData.put("value_list", values);

           // Three loaded rows in edit mode give prevvaluenum 3; three rows plus one just added
           // give prevvaluenum 3 and entrynum 4. Either way validateFormData reads rows 1 to
           // prevvaluenum+1.
           int prevnum = i;
           if ( !isEdit )
           {
             prevnum--;
           }

           hasData.put( "prevvaluenum", "" + prevnum );
           hasData.put( "entrynum", "" + i );
        }
        catch(Exception e)
        {
           Logger.error(CLASS_ID, "exception: " + e, e);
        }
    }

    /**
     * Handles op=add: refreshes the existing rows with the posted value texts, appends an empty
     * pre-checked row and renumbers through populateValues. value_list must already be in the
     * session map; if it is missing the exception is logged and no row is added.
     */
    void processAddValue(String doctypeId, String categoryId, String catOrder, HashMap hasData)
    {
       try
       {
          ArrayList valueList = (ArrayList)hasData.get("value_list");
          for (int i = 0; i < valueList.size(); i++)
          {
            HashMap valueHash = (HashMap)valueList.get(i);
            // Only the text is refreshed here; the checked flags stay as stored.
            String value = getStringParameterValue("value" + (i + 1), "", 0);
            valueHash.put("value", value );
            valueList.set(i, valueHash);
          }

          int valueNum = valueList.size();
          HashMap newValue = new HashMap();

          newValue.put("checked", "checked" );
          newValue.put("num", "" + (valueNum + 1));
          BaseFormProcessor.applyUniqueId(newValue);

          triggerRowColor(newValue);

          valueList.add( newValue );
          // isEdit false keeps the new row out of prevvaluenum, so the next submit reads it as the
          // extra row.
          populateValues(valueList, hasData, doctypeId, categoryId, catOrder, false);
          hasData.put("value_list", valueList);
       }
       catch(Exception e)
       {
          Logger.error(CLASS_ID, "exception: " + e, e);
       }
    }

    /**
     * Returns the id of the first category with this name in the enterprise, or -1 when none
     * matches or the lookup fails.
     */
    static long getCategoryIdFromName(Connection connection, String name, final String enterpriseId)
    {
       long categoryId = -1;
       // The handler is an anonymous class, so the result is passed out through this final buffer
       // rather than a local variable.
       final StringBuffer strBuf = new StringBuffer();
       try
       {
          final String query = "SELECT CATEGORY_ID FROM SI_DMS_CATEGORIES WHERE CATEGORY_NAME = '" 
                                    + SQLHelper.stringQuote(name) + "'" 
                                    + " AND enterprise_id = " + enterpriseId;

          Logger.debug(CLASS_ID, "getCategoryIdFromName query: " + query, null);
          SQLHelper.executeQuery(connection, query, new ResultHandler()
          {
             public void handle(ResultSet rs) throws SQLException
             {
                if (rs.next())
                {
                   strBuf.append(rs.getString(1));
                }
              }
          });

          Logger.debug(CLASS_ID, "getCategoryIdFromName() strBuf: " + strBuf, null);

          // An empty buffer means no row; a non-numeric id throws, is caught below and also yields
          // -1.
          if (strBuf.length() > 0)
          {
             categoryId = Long.valueOf(new String(strBuf)).longValue();

          }
      }
      catch (Exception e)
      {
          Logger.error(CLASS_ID, "exception: " + e, e);
      }

      Logger.debug(CLASS_ID,"getCategoryIdFromName() return: "+ categoryId,null);
      return categoryId;
    }

    /**
     * Merges posted rows into value_list by position: row i updates the (i-1)th map and rows past
     * the list's end are appended with their number. With prevvaluenum 2 and a two-row list, rows
     * 1 and 2 are updated and row 3 appended.
     */
    void saveValueList(HashMap hasData)
    {
       final int prevValueNum = getIntParameterValue("prevvaluenum", 0, 0);

       ArrayList valueList = new ArrayList();
       if ( hasData.get("value_list") != null )
       {
          valueList = (ArrayList) hasData.get("value_list");
       }

       for (int i = 1; i <= (prevValueNum + 1); i++)
       {

          final String value = getStringParameterValue("value" + i, "", 0);
          final String addValue = getStringParameterValue("add" + i, null, 0);
          String actValue = "";
          if (addValue != null)
          {
             actValue = "checked";
          }

          if ( i <= valueList.size() )
          {
              HashMap newValue = (HashMap)valueList.get(i - 1);
              newValue.put("value", value );
              newValue.put("checked", actValue);
              valueList.set(i - 1, newValue );
          }
          else
          {
              HashMap newValue = new HashMap();
              newValue.put("value", value );
              newValue.put("checked", actValue);
              newValue.put("num", "" + i );
              valueList.add(newValue);
          }
       }

       hasData.put("value_list", valueList);
    }

    /**
     * Binds one value row to the prepared call and runs it, returning false on an exception or a
     * non-zero error code. Positions follow si_relationships: 1 id, 2 name, 3 value, 4 enterprise
     * id, 5 action, 6 and 7 user id, 8 comment, 9 xml text, 10 error code, 11 error message.
     */
    static boolean processCategories( Connection connection,
                                CallableStatement statement,
                                long categoryId,
                                String name,
                                String comment,
                                String value,
                                String ac,
                                final String userId,
                                final String enterpriseId )
    {
        int errorCode = 0;
        String errorMessage = "";
        int outPos = 10;

        boolean doOK = true;
        Logger.debug(CLASS_ID," processCategories: catId: " + categoryId + ", name: " + name + ", comment: " + comment + ", value: " + value + ", action: " + ac, null);
        try
        {

            // For INSERT the id is also registered as an out parameter; its value is not read back
            // here, and validateFormData looks the new id up by name instead.
            if (ac.equalsIgnoreCase("INSERT"))
            {
                statement.setLong(1, categoryId);
                statement.registerOutParameter(1, java.sql.Types.INTEGER);
            }
            else
            {
                statement.setLong(1, categoryId );
            }

            // i starts at 1 and is pre-incremented, so the first value set here goes to position
            // 2.
            int i=1;
            statement.setString(++i, name );
            statement.setString(++i, value);
            statement.setString(++i, enterpriseId );
            statement.setString(++i, ac);
            // The user id fills both created-by and last-updated-by; a non-numeric value throws
            // and the method returns false.
            statement.setInt(++i, Integer.valueOf(userId).intValue() );
            statement.setInt(++i, Integer.valueOf(userId).intValue() );
            statement.setString(++i, comment );

            // A fixed literal goes to the ninth, x_xml, parameter.
            statement.setString(++i, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");

            //Error Code and Message
            int errCodePos = ++i;
            // Positions 10 and 11 receive the procedure's error code and message.
            statement.registerOutParameter(errCodePos, java.sql.Types.INTEGER);
            outPos = ++i;
            statement.registerOutParameter(outPos, java.sql.Types.VARCHAR);

            statement.execute();

            errorCode = statement.getInt(errCodePos);

            // Zero means success; any other code is logged with the procedure's own message.
            if (errorCode != 0)
            {
                errorMessage = "procedure error: " + statement.getString(outPos);
                doOK = false;
                Logger.error(CLASS_ID, errorMessage, null);

            }
        }
        catch (Exception e)
        {
           // Any exception, from binding or from the call, marks the row as failed so the caller
           // stops inserting and rolls back.
           doOK = false;
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }

        Logger.debug(CLASS_ID, " processCategories() return: " + doOK, null);

        return doOK;
    }

    /**
     * Ordered procedure parameter names, passed with the procedure name to
     * Dashboardedit.prepareSQLQuery to build the call text; the order must match the bind
     * positions in processCategories.
     */
    static String [] si_relationships   = new String[] {
      "X_category_ID"           , "x_category_name"         , "x_value"                     , "x_enterprise_id"         , "x_action"          ,
      "x_created_by"            , "x_last_updated_by"      , "x_comments"          , "x_xml"                 ,  
      "x_error_code"            ,  "x_error_message"   };
}
