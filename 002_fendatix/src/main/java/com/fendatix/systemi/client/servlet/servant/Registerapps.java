/*
 * Lists the applications registered for the session's enterprise, newest first, optionally
 * filtered by a case-insensitive part of the module name. The rows pass through ScrollHelper,
 * which sets the page from the request and decides which rows land in "modules". The search text
 * and a random number travel with the paging links through .customizer. Only the MANAGE_COMPANIES
 * responsibility is allowed, and validation, submit and cancel are unused.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundString;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Registerapps extends BaseFormProcessor
{
    public Registerapps()
    {
        setUseWrapper(true);
        // Paging state lives in this field and is set again on each producePageData call.
        scroller = new ScrollHelper(10, 5);
    }


    HashMap producePageData()
    {
        Connection conn = null;
        HashMap pageData = new HashMap();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        String pageClause = "";
        String searchClause = "";
        pageData.put("SYS_MNG", "_on");
        pageData.put("error_alert", "");
        try
        {
            if (getStringParameterValue("search1") != null)
                pageData.put(":x_search", getStringParameterValue("search1"));
            String searchText = getStringParameterValue("search1");
            // A null search1 becomes empty text, which leaves the LIKE clause out.
            if (searchText == null)
                searchText = "";
            pageData.put("Search", searchText);
            String currentPage = "";
            // A missing or empty page parameter means page 1. Otherwise ScrollHelper reads the
            // page from the request, and the raw value is repeated in each row.
            if (getStringParameterValue("page") == null)
            {
                scroller.setPage(1);
                currentPage = "1";
            }
            else
            if (getStringParameterValue("page").equals(""))
            {
                scroller.setPage(1);
                currentPage = "1";
            }
            else
            {
                scroller.setPage(req);
                currentPage = getStringParameterValue("page");
            }
            // The search text is URL-encoded because it travels inside the paging links built by
            // scroller.apply.
            String tempParam = "&search1=" + HttpUtils.urlEncode(searchText);
            String custom = tempParam + "&random=" + UNIQUE_GEN.nextInt();
            pageData.put(".customizer", custom);
            int enterpriseId = ((Integer)getSession().getValue("enterpriseid")).intValue();
            // enterpriseId is an int taken from the session, so it is concatenated; the typed
            // search is bound as a parameter instead.
            String sql = "select module_id,module_name,module_desc from SI_REGISTER_APPLICATION "
                    +" where ENTERPRISE_ID="+enterpriseId+"";
            conn = getDefaultConnection(CLASS_ID, false);
           if(searchText.length()>0)
           {   
        	   sql = sql+" and upper(module_name)"+" like upper(?)";
           }
           String orderBy = "  order by creation_date DESC ";
            String fsql = sql+orderBy;
            try
            {
                
                stmt = SQLHelper.prepareStatement(conn,fsql);
                // If prepareStatement returns null, no modules list or paging data is set.
                if(stmt!=null)
                {
                    if(searchText.length()>0)
                    {
                        // Wrapping in % matches anywhere, so "pay" matches "Payroll" and
                        // "Repayments" once upper() is applied to both sides.
                        stmt.setString(1, "%" + searchText + "%");
                    }
                    rs  = SQLHelper.executeQuery(conn, stmt);
                    ArrayList tableloop = new ArrayList();

                     while(rs.next())
                     {
                        // Every row is read, but only those that scroller.next() accepts become
                        // table rows.
                        if(scroller.next())
                         {
                           HashMap tableHash = new HashMap();
                           // module_name is stored under two keys, plain and with a colon prefix,
                           // alongside the search text and the page.
                           tableHash.put("module_id",""+rs.getInt("module_id"));
                           tableHash.put(":search_name", searchText);
                           tableHash.put("page", currentPage);
                           tableHash.put("module_name",rs.getString("module_name"));
                           tableHash.put(":module_name",rs.getString("module_name"));

                           String moduleDesc = rs.getString("module_desc");
                           if(moduleDesc!=null)
                           {
                               // only long descriptions get their line breaks converted
                               if(moduleDesc.length()>50)
                               {
                                   moduleDesc = AroundString.replaceAll(moduleDesc,"\r\n","<br>");
                               }
                           }
                           // A null description is passed to rolloverString as is.
                           tableHash.put("module_desc", EscapeHelper.rolloverString(moduleDesc));
                           applyUniqueId(tableHash);
                           triggerRowColor(tableHash);
                           tableloop.add(tableHash);
                         }
                     }
                     pageData.put("modules",tableloop);
                      scroller.apply(pageData, custom);
                }
            } catch(SQLException e)
            {
                Logger.error(CLASS_ID, "SQLException:" + e.getMessage(),null);
                pageData.put("error_alert", getResource().getString("error_alert"));
            } catch(Exception e)
            {
                Logger.error(CLASS_ID, "exception:" + e.getMessage(),null);
                pageData.put("error_alert", getResource().getString("error_alert"));
            } finally
            {
                // The result set and statement close here. The connection is returned by the outer
                // finally, even when the session lookup or getDefaultConnection throws.
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
            }
        } catch(Exception e)
        {
            Logger.error(CLASS_ID, "exception:" + e.getMessage(),null);
            pageData.put("error_alert", getResource().getString("error_alert"));
            return pageData;
        } finally
        {
            returnConnection(conn);
        }
        return pageData;
    }

    HashMap validateFormData()
    {
        return null;
    }

    String getTemplateName()
    {
        return "Register_apps.htmp";
    }

    String getSubmitPage()
    {
        return null;
    }


    String getCancelPage()
    {
        return null;
    }

    private String CLASS_ID = "Registerapps";
    private ScrollHelper scroller;
    protected Object[] getAllowences()
    {
        return ALLOWED_RESPS;
    }

    static final Object ALLOWED_RESPS[] = {
        ResponsibilitiesHelper.MANAGE_COMPANIES
    };

}
