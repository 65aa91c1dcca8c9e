/*
 * Builds the task list page for one enterprise. The enterprise comes from the ENTERPRISEID
 * parameter, or else from the session. An optional case-insensitive name filter can be applied,
 * and rows are sorted newest first and paged through a ScrollHelper. Each row carries the task
 * name, id, a shortened description with a full-text rollover, and the current search and page.
 * The connection, statement and result set are fields opened in producePageData and released in
 * its finally.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Managetasks extends BaseFormProcessor {
    public Managetasks() {
        // Paging is configured before any request is handled. producePageData sets the page on
        // every call.
        scroller = new ScrollHelper(10,5);
        setUseWrapper(true);
    }

    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_TASKS};
    protected Object[] getAllowences(){
        return ALLOWED_RESPS;
    }

    HashMap producePageData(){
        SessionHelper sessionhelper = getSessionData();

        // Without a page parameter the list restarts at page 1. Otherwise the scroller takes its
        // page from the request.
        if(getStringParameterValue( "page") == null)
            scroller.setPage(1);
        else
            scroller.setPage(req);
        sessionhelper.put("helppage","Intro_Tasks.htm");
        sessionhelper.put("TSK_MNG","_on");
        String[] page = {"1"};
        String[] pages = getStringParameterValues("page");
        if(pages == null)
            pages = page;
        sessionhelper.put("page", pages[0]);

        Logger.debug(CLASS_ID,"ENTERED producePageData...",null);
        String params;
        // The debug call sits in the loop's update clause, so it runs after the body has assigned
        // params. Each parameter name is therefore logged with its own value.
        for(Enumeration names=req.getParameterNames(); names.hasMoreElements(); Logger.debug(CLASS_ID, ".......Param names/value... "+params+"   "+getStringParameterValue(params), null))
            params=names.nextElement().toString();

        Logger.debug(CLASS_ID, "......SEARCHNAME..... "+getStringParameterValue("search1"), null);
        try{
            connection = getDefaultConnection(CLASS_ID, false);

            String id[] = getStringParameterValues("ENTERPRISEID");
            String SearchName1 = getStringParameterValue("search1");
            String SearchName2 = "";

            if(id == null)
               {
                   // The session's enterpriseid must be an Integer, because it is cast directly.
                   String enterpriseId = ((Integer) getSession().getValue("enterpriseid")).toString();
                   SearchName2 = TASKS + " AND SI_TASKS.ENTERPRISE_ID="+ enterpriseId ;

               }
            else
              {
                 // parseInt turns a non-numeric ENTERPRISEID into a NumberFormatException, handled
                 // by the general catch below.
                 SearchName2 = TASKS + " AND SI_TASKS.ENTERPRISE_ID="+ Integer.parseInt(id[0])  ;

              }


            String searchPattern = null;
            sessionhelper.put("search1", "");
            String old_search_name = "";
            if(SearchName1 != null) {
                old_search_name = SearchName1;
                sessionhelper.put("search1",old_search_name);

                if(!SearchName1.equals("")) {

                    // Only case is normalised and no wildcards are added. "abc" therefore matches
                    // a task named ABC exactly, and a partial match needs % typed by the user.
                    searchPattern = SearchName1.toUpperCase();

                    // This is the statement's only placeholder, so the pattern is bound at index 1
                    // below.
                    SearchName2 = SearchName2 + " AND upper(SI_TASKS.TASK_NAME) LIKE ?";

                }
            }
            String SearchName4 = SearchName2 + " ORDER BY SI_TASKS.CREATION_DATE DESC ";
	    sessionhelper.put("Errormsg", SearchName4);

            statement = SQLHelper.prepareStatement(connection, SearchName4);
            if(statement!= null){
                if(searchPattern != null)
                    statement.setString(1, searchPattern);
                resultSet = SQLHelper.executeQuery(connection, statement);
                if(resultSet != null){
                    String tempStr="";
                    rowsVector = new Vector();
                    while(resultSet.next()){
                    if(scroller.next()) {
                        HashMap tempHM = new HashMap();
                        tempHM.put("TASKNAME", resultSet.getString("Task_Name"));
                        tempHM.put(":TASKNAME", resultSet.getString("Task_Name"));
                        tempHM.put("TASKID","" + resultSet.getInt("Task_Id"));
                        String temp="";
                        // This read is discarded; wasNull only describes the column just read.
                        resultSet.getString("Task_Description");
                        if(!resultSet.wasNull()) {
                            tempStr=resultSet.getString("Task_Description");
                            temp=tempStr.trim();
                        }
                        String temp1 = temp;
                        String temp2 = temp;

                        // Descriptions over 36 characters are cut to 36 plus "...". The rollover
                        // keeps the full trimmed text.
                        if(temp1.length() > 36)
                            temp1 = temp1.substring(0,36) + "...";
                        temp2 = EscapeHelper.rolloverString(temp);

                        tempHM.put("TASKDESC", temp1);
                        tempHM.put("rolloverdesc", temp2);
                        tempHM.put(":search_name", old_search_name);
                        tempHM.put("page", pages[0]);
                        triggerRowColor(tempHM);
                        rowsVector.add(tempHM);
                    }
                }
             }
            }
            HashMap[] TasksList = new HashMap[rowsVector.size()];
            rowsVector.copyInto(TasksList);

            sessionhelper.put("CompanyTasks", TasksList);


            sessionhelper.put("ENTERPRISE_NAME",(String)getSession().getValue("enterprisename"));
            // The search text is URL-encoded and passed to scroller.apply with the session data,
            // so the filter travels with the paging parameters.
            String prequel = "&search1=" + HttpUtils.urlEncode(old_search_name);
           scroller.apply(sessionhelper, prequel);


        }catch(SQLException sqlexception)
            {
                Logger.error(CLASS_ID,"SQL Error:",sqlexception);
               sessionhelper.put("ErrorMsg", sqlexception);
               // On failure the error is logged and the session data is returned carrying
               // ErrorMsg. The finally block still closes the statement and returns the
               // connection.
               return sessionhelper;
         }catch(Exception exception)
          {
           Logger.error(CLASS_ID,"Exception:",exception);
           sessionhelper.put("ErrorMsg", exception);
               return sessionhelper;
        }finally{
              SQLHelper.closeResultSet(resultSet);
              SQLHelper.closeStatement (statement);
              returnConnection(connection);


        }

        return sessionhelper;
    }

    HashMap validateFormData(){
        // Always returns null; this page checks no form fields.
        return null;
    }

    String getTemplateName(){
        return "taskmgr_manage_tasks.htm";
    }

    String getSubmitPage(){
        return null;
    }

    String getCancelPage(){
        return null;
    }

    private String enterpriseName = "";

    private Vector rowsVector = new Vector();

    private Connection connection = null;
    private PreparedStatement statement = null;
    private ResultSet resultSet = null;

    private ScrollHelper scroller;
    public static final String CLASS_ID = "ManageTasks";

    /**
     * Joins each task to its enterprise. The trailing WHERE lets callers append further AND
     * conditions.
     */
    private String TASKS =
	   "Select SI_TASKS.TASK_ID,SI_TASKS.TASK_NAME,SI_TASKS.TASK_DESCRIPTION, SI_ENT.ENTERPRISE_ID,SI_ENT.ENTERPRISE_NAME from SI_TASKS,SI_ENT " +
           " WHERE SI_TASKS.ENTERPRISE_ID=SI_ENT.ENTERPRISE_ID ";

}
