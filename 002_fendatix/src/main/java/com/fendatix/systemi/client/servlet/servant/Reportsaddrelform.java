/*
 * Builds a paged, searchable checklist of forms a user may link to a parent report and, on submit,
 * links each checked form through a stored procedure. producePageData merges the checkboxes posted
 * from the current page into the id list kept in session under SAVED_FORMS, queries the eligible
 * forms and fills FORM_LIST with one map per shown row. validateFormData merges the same posted
 * checkboxes, then makes one INSERT call per saved id on a single connection and commits or rolls
 * back depending on the error text collected. Both methods work on the map from getSessionData, so
 * checked ids survive paging between requests. Submit and cancel both return to the
 * related-objects page with the history page and search.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public  class Reportsaddrelform extends BaseFormProcessor
{   
/**
         * Constants
         */
    private static final String  CLASS_ID = "Reportsaddrelform";
    /**
     * Shared by every producePageData call on this instance; it is set to the requested page
     * before the query and decides which result rows become FORM_LIST entries.
     */
    private ScrollHelper scroller;
                 public Reportsaddrelform()
         {
         super();
         setUseWrapper( true );
         scroller = new ScrollHelper(10,5);
         }
    HashMap producePageData()
    {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String errMsg = "";        //** error message
        HashMap pageData = null;
        // The map comes from the session and is returned as page data, so whatever is put into it
        // persists across requests until an INITIALIZE parameter clears it.
        pageData = getSessionData();
        // ---- CLEAR SESSION DATA
        if (getStringParameterValue("INITIALIZE") != null) {
          pageData.clear();
        }
        
        // ** set current page number
         scroller.setPage(req);

        String user_id = getSession().getValue("userid").toString();
        String ent_id = String.valueOf(getSession().getValue("enterpriseid"));
        // The parent report id feeds the NOT IN subquery, so forms already linked to this report
        // are left out of the list.
        int parent_report_id = getIntParameterValue("parent_report_id",0,0);
               // ---- SAVE CHECKED FORMS
           List linksList = ScrollPersistHelper.updateCheckedItems( (List)pageData.get("SAVED_FORMS"), 
               getStringParameterValues("FORM_ID"),
               getStringParameterValues("CHECK_ID") );
        // linksList holds the merged ids: the saved list from session, updated with the FORM_ID
        // and CHECK_ID values posted from the page just left. It is stored back under SAVED_FORMS
        // at the end even when the query fails.
        Logger.debug( CLASS_ID, "saved forms list :" + linksList, null );
        try{
          
         // ---- SAVE SEARCH FIELDS
          pageData.put("HIST_SEARCH_NAME", getStringParameterValue("HIST_SEARCH_NAME"));
          pageData.put("HIST_PAGE", getStringParameterValue("HIST_PAGE"));
          pageData.put("SEARCH_NAME_R", getStringParameterValue("SEARCH_NAME_R"));
          pageData.put("parent_report_id", getStringParameterValue("parent_report_id"));
    
                 // Doubling quotes keeps a name such as O'Brien% inside the literal as
                 // 'O''Brien%'; no wildcards are added, so any % the user types controls the LIKE
                 // match, which ignores case because both sides are upper-cased.
                 String search_name = Reportsutils.doSearchReplace(getStringParameterValue("SEARCH_NAME_R", "", 0), "'", "''");    // single quotes doubled for the SQL literal
                 
                 conn = getDefaultConnection(CLASS_ID, false);
                 stmt = conn.createStatement();
                 
                 String additionalWhereClause = "";
                 if (search_name != null && search_name.length() > 0)
                    additionalWhereClause = " and upper(form_name) like upper('"+search_name+"')";
               // Keeps forms of this enterprise with metric type 10 whose date range covers today,
               // that belong to a metric group assigned to the user and that are not yet linked to
               // the parent report, newest first.
               String queryString = "SELECT A.METRIC_ID,A.FORM_NAME,A.DESCRIPTION "
               + "FROM SI_MET_EDIT_V A "
               + "WHERE A.METRIC_TYPE = 10 AND "
               + "ENTERPRISE_ID =  " + ent_id + " AND "
               + "START_DATE <= SYSDATE AND (END_DATE >= SYSDATE OR END_DATE IS NULL) AND "
               + "EXISTS (SELECT 1 FROM SI_USER_METRIC_GROUPS B, "
               + "SI_METRIC_GROUP_DETAILS C WHERE C.METRIC_ID = A.METRIC_ID "
               + " AND B.METRIC_GROUP_ID = C.METRIC_GROUP_ID AND B.USER_ID = " + user_id + ")"
               + " and A.METRIC_ID not in (select CHILD_FORM_ID from si_reports_related_forms "
               + " where PARENT_REPORT_ID = " + parent_report_id + " ) "
               + additionalWhereClause + " "
               + "ORDER BY A.CREATION_DATE DESC";
               Logger.debug(CLASS_ID, "-producePageData- query string... " + queryString, null);


               SQLHelper.closeStatement( stmt );
               stmt = conn.createStatement();
               rs =    stmt.executeQuery(queryString);

               Vector formList = new Vector();

               // Every row is read, but only rows for which scroller.next() returns true become
               // entries, so the page shown depends on the page set earlier.
               while(rs.next()){
                  if ( scroller.next() ) {
                     HashMap linkList = new HashMap();
                     String checked = "";
                     // A row is shown ticked when its METRIC_ID is in the merged list, which keeps
                     // checks made on other pages visible when the user comes back.
                     if ( ScrollPersistHelper.isItemChecked( rs.getString("METRIC_ID"), linksList ) )
                       checked = "checked";

                     linkList.put("FORM_NAME", rs.getString("FORM_NAME"));
                     //** Limit size of description to 36 characters, if needed
                     String resultDescription = "";
                     String truncDesc = "";
                     // The read is needed only so wasNull can be checked; a NULL description
                     // leaves resultDescription as the empty string.
                     rs.getString("DESCRIPTION");
                     if ( !rs.wasNull() )
                     resultDescription = rs.getString("DESCRIPTION").trim();
                     // A 50-character description is cut to its first 36 characters plus "...", 39
                     // in total, while the full text goes through rolloverString into
                     // rolloverdesc.
                     if ( resultDescription.length() > 36 ) {
                        truncDesc = resultDescription.substring( 0, 36 ) +
                        "...";
                     }
                     else {
                        truncDesc = resultDescription;
                     }
                     resultDescription = EscapeHelper.rolloverString(resultDescription);
                     linkList.put("FORM_DESCRIPTION", truncDesc);
                     linkList.put("rolloverdesc", resultDescription);
                     linkList.put("FORM_ID", rs.getString("METRIC_ID"));
                     linkList.put("CHECKED", checked);
                     triggerRowColor(linkList);
                     formList.add(linkList);
                  }
               }
               
               pageData.put("FORM_LIST", formList);
               // Applied after FORM_LIST is built so the scroller adds its paging values to the
               // same session map.
               scroller.apply(pageData);
       }
       catch (SQLException sqle) {
          Logger.error(CLASS_ID, "-producePageData- SQLxception... ", sqle);
          errMsg = getResourceMsg("ERROR");
       }
       catch (Exception e) {
          Logger.error(CLASS_ID, "-producePageData- Exception... ", e);
          errMsg = getResourceMsg("ERROR");
       }
          finally {
         SQLHelper.closeResultSet( rs );
         SQLHelper.closeStatement( stmt );
         returnConnection(conn);
      }    
       // ERR_MSG is empty on success and holds the ERROR resource text after any exception.
       pageData.put("ERR_MSG", errMsg);
       pageData.put("SAVED_FORMS", linksList);
       return pageData;
    }
    HashMap validateFormData()
    {
                 Logger.debug(CLASS_ID, "Validate form ", null);
                 HashMap pageData = null;
                 pageData = getSessionData();
                 Connection conn = null;
                 CallableStatement  cstmt = null;
                 String sql_err_msg = null;        //** error message
                 int cnt = 0;
                // Merging again here picks up checks made on the last page shown before submit,
                // which producePageData has not yet seen.
                List linksList = ScrollPersistHelper.updateCheckedItems( (List)pageData.get("SAVED_FORMS"), 
                   getStringParameterValues("FORM_ID"),
                   getStringParameterValues("CHECK_ID") );
                 try
                {
                String user_id = getSession().getValue("userid").toString();
                int parent_report_id = getIntParameterValue("parent_report_id",0,0);
                conn = getDefaultConnection(CLASS_ID, false);
                // Nine placeholders: positions 1 to 7 are inputs set in the loop and 8 and 9 are
                // outputs, a numeric status and a message; the other arguments are fixed literals.
                cstmt = conn.prepareCall("call SI_REPORT_SV.process_rep_rel_forms_reports(?,?,?,?,?,'',?,'','','','',0,0,'','','',?,?,?)");
                if (linksList != null){

                   int relatedLinkOrder = 0;
                   // The MAX query runs only when ids were checked; with an empty list the loop
                   // does nothing, no commit happens and null is returned.
                   if (linksList.size() > 0)
                   relatedLinkOrder = SQLHelper.executeQuery( conn,
                   "select max(nvl(display_order,0)) from si_reports_related_forms where parent_report_id = " + parent_report_id, 1, 0 );
                   for (int j=0; j<linksList.size(); j++)
                   {
                      // Ids are stored as strings in the session list; one that is not numeric
                      // throws, which leads to the ERROR message and a rollback.
                      int  new_rep_id =  Integer.parseInt((String)linksList.get(j));
                      cstmt.setString(1,"F");
                      cstmt.setString(2,"INSERT");
                      cstmt.setInt(3,parent_report_id);
                      cstmt.setInt(4,new_rep_id);
                      cstmt.setString(5, user_id);
                      cstmt.setString(6, user_id);
                      // New links follow the highest display order already used: with a maximum of
                      // 4 and three checked ids, they get 5, 6 and 7.
                      cstmt.setInt(7,relatedLinkOrder + j + 1);
                      cstmt.registerOutParameter(8, java.sql.Types.INTEGER);
                      cstmt.registerOutParameter(9, java.sql.Types.VARCHAR);
                      cstmt.execute();
                      int success = cstmt.getInt(8);
                      // Only the first non-empty message from the procedure is kept; any non-empty
                      // text causes the whole batch to roll back, successful calls included.
                      if (sql_err_msg == null || sql_err_msg.length() == 0)
                      sql_err_msg = cstmt.getString(9);
                      // A status of 0 counts as a success; cnt decides whether there is anything
                      // to commit.
                      if (success == 0)
                      cnt = cnt + 1;
                   } // loop for each link
                    Logger.debug(CLASS_ID, "........Count... " + cnt, null );
                }
                }
                catch (SQLException sqle)
                {
                   sql_err_msg = getResourceMsg("ERROR");
                   Logger.error(CLASS_ID, "-validateFormData- SQLException... ", sqle);
                }
                catch (Exception ex)
                {
                   sql_err_msg = getResourceMsg("ERROR");
                   Logger.error(CLASS_ID, "-validateFormData- Exception... ", ex);
                } // catch Exception
                finally {
                  try{
                     if (sql_err_msg != null && sql_err_msg.length() > 0) {
                        conn.rollback();
                        Logger.debug(CLASS_ID, "---- ROLLBACK --- database connection", null);
                     }
                     else if (cnt != 0){
                        conn.commit();
                        Logger.debug(CLASS_ID, "---- COMMIT --- database connection", null);
                     }
                  } catch (SQLException sqle){
                     sql_err_msg = getResourceMsg("ERROR");
                     Logger.error(CLASS_ID, "-validateFormData- SQLException... ", sqle);
                  } catch (Exception e){
                     sql_err_msg = getResourceMsg("ERROR");
                     Logger.error(CLASS_ID, "-validateFormData- Exception... ", e);
                  }
                  finally {
                    SQLHelper.closeStatement( cstmt );
                    returnConnection(conn);
                    Logger.debug(CLASS_ID, "error message on way to form... " + sql_err_msg, null);
                    pageData.put("ERR_MSG", sql_err_msg);
                 } 
                } // final finally 
                // Page data with ERR_MSG is returned when there is error text to show; otherwise
                // null is returned.
                if ((sql_err_msg != null) && sql_err_msg.length() != 0)
                return pageData;
                else
                return null;
    }
    String getTemplateName()
    {
    return "myreports_add_related_form.htmp";
    }
    String getSubmitPage()
    {
                 String reportId = getStringParameterValue("parent_report_id", "0", 0);
                 String historyPage = getStringParameterValue("HIST_PAGE");
                 String historySearch = getStringParameterValue("HIST_SEARCH_NAME");
            // Submit and cancel build the same URL: the parent id (default "0"), the history page,
            // and the history search, URL-encoded.
            return "Reportsrelatedobjects?REPORT_ID=" + reportId + "&HIST_PAGE=" + historyPage + "&HIST_SEARCH_NAME=" + com.fendatix.util.HttpUtils.urlEncode(historySearch);
    }
    String getCancelPage()
    {
                 String reportId = getStringParameterValue("parent_report_id", "0", 0);
                 String historyPage = getStringParameterValue("HIST_PAGE");
                 String historySearch = getStringParameterValue("HIST_SEARCH_NAME");
            return "Reportsrelatedobjects?REPORT_ID=" + reportId + "&HIST_PAGE=" + historyPage + "&HIST_SEARCH_NAME=" + com.fendatix.util.HttpUtils.urlEncode(historySearch);
     }
    /**
     * Name of the page used when the form's session has expired.
     */
    String getExpiredPage()
    {
        return "Expiredpopup";
    }
}
