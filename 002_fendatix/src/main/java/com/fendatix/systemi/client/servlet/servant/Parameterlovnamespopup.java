/*
 * Builds a popup that lists an enterprise's lists of values of LOV_TYPE '1', optionally filtered
 * by name and shown one page at a time. producePageData requires paramid, reads the search1 and
 * page parameters, and builds the query, binding the search text as a parameter. It collects only
 * the current page's rows into "lovs" and lets ScrollHelper add paging data with a link suffix.
 * validateFormData reruns producePageData only when search1 is present. Each call creates its own
 * map and scroller, so nothing is held between requests.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Parameterlovnamespopup extends BaseFormProcessor 
{
    /**
     * Tag passed to every Logger call and to getDefaultConnection.
     */
    protected static String CLASS_ID="Parameterlovnamespopup"; 
    public Parameterlovnamespopup() 
    {
        super();
        setPopup(true);
    }
     /**
     * This function 
     * - Selects the existing parameter lovs of the enterprise, filtered by the search text
     * - Displays the popup with the existing lov's descriptions
     */

        HashMap producePageData() 
        {
            // A fresh map each call; erroralert starts empty so the key is always present.
            HashMap mp=new HashMap();
            mp.put("erroralert","");
            int enterprise_id=((Integer)getSession().getValue("enterpriseid")).intValue();

            Connection con = null;
            PreparedStatement ps = null;
        
            ResultSet rs = null;
            // Created per call, so paging depends only on this request's parameters.
            ScrollHelper scroller=new ScrollHelper(10,5);

            getStringParameterValue("paramid");

            // paramid must be present and non-empty; its value is echoed back but does not filter
            // the query.
            if(getStringParameterValue("paramid")==null||getStringParameterValue("paramid").equals(""))
            {
                mp.put("erroralert",getResource().getString("error_alert"));
                return mp;
            }
            else
            {
                mp.put("paramid",getStringParameterValue("paramid"));

                String page = ""; 
                 
                // The raw search and page values are echoed so the template can show them again.
                if(getStringParameterValue("search1")!= null)
                    mp.put(":x_search",getStringParameterValue("search1"));
                
                if(getStringParameterValue("page")!= null)
                   mp.put("page",getStringParameterValue("page"));

                // A missing search becomes "", which turns the name filter off below.
                String search = getStringParameterValue("search1");
                if (search == null)
                    search = "";


               mp.put("Search", search);



                /*Performs page related logic*/
                if(getStringParameterValue("page")==null)
                {
                    // A missing or empty page means page 1; otherwise the scroller reads its page
                    // from the request.
                    scroller.setPage(1);
                     page="1";
                }
                else
                {
                    if(getStringParameterValue("page").equals(""))
                    {
                       scroller.setPage(1);
                       page="1";
                    }
                    else
                    {
                        scroller.setPage(req);
                        page=getStringParameterValue("page");
                    }
                }

                /* Popup parameters added to the customizer */ 
            
                 String customizer = "&search1=" + HttpUtils.urlEncode(search);
                 // The suffix starts with the URL-encoded search text, so paging links keep the
                 // filter, and ends with a random number from UNIQUE_GEN, so the links differ on
                 // each render.
                 customizer += "&random="+UNIQUE_GEN.nextInt();
                
                 mp.put(".customizer",customizer);


                // Only rows of type '1' that belong to the session's enterprise.
                String query="select LOV_NAME, LOV_ID, DESCRIPTION  from MS_QS_LOV_NAMES where LOV_TYPE='1'  and ENTERPRISE_ID="+enterprise_id;

                // The match ignores case, and the text is bound unchanged, so any wildcards come
                // from the user; "abc" without "%" matches only a name equal to abc in any case.
                if(search.length()>0)
                    query += " and upper(LOV_NAME) like upper(?)";
                  // Sorting by name keeps the row order the same from one page to the next.
                  query += " order by LOV_NAME"; 
                 
           
                try 
                {
                    con = getDefaultConnection(CLASS_ID, false); 
                    ps = SQLHelper.prepareStatement(con, query);
                    if (ps != null)
                    {
                        // The placeholder exists only when search text was given, so the bind is
                        // made under the same condition.
                        if(search.length()>0)
                            ps.setString(1, search);
                        rs = SQLHelper.executeQuery(con, ps);

                      

                        ArrayList ar1 = new ArrayList();

                        while(rs.next())
                        {
                            // Every row is read, and scroller.next() picks the ones that belong to
                            // the current page.
                            if (scroller.next())
                            {
                
                 
                            HashMap<String, String> values = new HashMap<String, String>();
               
                        
                            values.put("lov_id",rs.getString("LOV_ID"));    
                            values.put("lov_name",rs.getString("LOV_NAME"));    
                            values.put("lov_desc",rs.getString("DESCRIPTION"));    
                  
                            applyUniqueId(values);
                            triggerRowColor(values);
                            ar1.add(values); 
                            }    
                        }

                        mp.put("lovs",ar1);
                        // Must follow the loop so the scroller adds its paging data to the map,
                        // with the customizer as the link suffix.
                        scroller.apply(mp, customizer);

                    }
                }
                catch (SQLException e)
                {
                    Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(), null);

                    // Any failure leaves erroralert set to the error_alert text, with whatever
                    // rows were collected still in the map.
                    mp.put("erroralert",getResource().getString("error_alert"));
                }
                catch (Exception e)
                {
                    Logger.error(CLASS_ID, "Exception:"+e.getMessage(), null);

                    mp.put("erroralert",getResource().getString("error_alert"));
                }
                finally 
                {
                    // Runs on every path out of the try, releasing the result set and statement
                    // and returning the connection.
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(ps);
                    returnConnection(con);
                }  
           }

        return mp;
        }
    

        /**
         * This is the overrided method from the super class.
         * Reloads the page data when a search was submitted.
         */

    
        HashMap validateFormData() 
        {

            // A submitted search rebuilds the page with the new filter; otherwise null is
            // returned.
            if(getStringParameterValue("search1")!=null)
                return producePageData();
            else 
                 return null;
        }

        String getTemplateName() 
        {
             return "parameter_lovs_popup_template.htmp";
        }

        String getSubmitPage() 
        {
            return null;
        }

        String getCancelPage() 
        {
            return null;
        }

    protected Object[] getAllowences()
    {
         return Appsetup.ALLOWED_RESPS;
    }

}
