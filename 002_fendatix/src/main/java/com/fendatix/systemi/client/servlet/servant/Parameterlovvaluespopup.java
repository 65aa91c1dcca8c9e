/*
 * Builds a popup that lists the stored and displayed values of one list of values for the
 * session's enterprise, optionally filtered by displayed value and shown one page at a time.
 * producePageData requires param_lovid and binds it, together with any search text, into a single
 * query. It collects the current page's rows into "lov_values" and lets ScrollHelper add paging
 * data with a link suffix. validateFormData reruns producePageData only when search1 is present.
 * Each call creates its own map and scroller, so nothing is held between requests.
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

public class Parameterlovvaluespopup extends BaseFormProcessor 
{
    /**
     * Tag passed to every Logger call and to getDefaultConnection.
     */
    protected static String CLASS_ID="Parameterlovvaluespopup"; 
    public Parameterlovvaluespopup() 
    {
        super();
        setPopup(true);
    }
     /**
     * This function 
     * - Selects the values of the given parameter lov of the enterprise, filtered by the search text
     * - Displays the popup with the lov's values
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

            // The list id read here is the one bound into the query below.
            String param_lovid=getStringParameterValue("param_lovid");

            // Without param_lovid there is no list to read, so only erroralert is returned.
            if(getStringParameterValue("param_lovid")==null||getStringParameterValue("param_lovid").equals(""))
            {
                mp.put("erroralert",getResource().getString("error_alert"));
                return mp;
            }
            else
            {
                mp.put("param_lovid",getStringParameterValue("param_lovid"));
                // param_num is only echoed to the template; it plays no part in the query.
                mp.put("param_num",getStringParameterValue("param_num"));


                String page = ""; 
                 
                if(getStringParameterValue("search1")!= null)
                    mp.put(":x_search",getStringParameterValue("search1"));
                
                if(getStringParameterValue("page")!= null)
                   mp.put("page",getStringParameterValue("page"));

                // A missing search becomes "", which turns the displayed-value filter off below.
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
                 customizer += "&random="+BaseFormProcessor.UNIQUE_GEN.nextInt();
                
                 mp.put(".customizer",customizer);


                // Placeholder 1 is always the list id; the enterprise comes from the session
                // value.
                String query="select LOV_VALUE_ID, STORED_VALUE, DISPLAYED_VALUE from MS_QS_LIST_OF_VALUES where LOV_id=? and ENTERPRISE_ID="+enterprise_id;

                // The match ignores case and binds the text unchanged, so wildcards come from the
                // user; "red" without "%" matches only a displayed value equal to red in any case.
                if(search.length()>0)
                    query += " and upper(DISPLAYED_VALUE) like upper(?)";
                  // Sorting by displayed value keeps the row order the same across pages.
                  query += " order by DISPLAYED_VALUE"; 
                 
          
                try 
                {
                    con = getDefaultConnection(CLASS_ID, false); 
                    ps = SQLHelper.prepareStatement(con, query);
                    if (ps != null)
                    {
                        // the lov id comes from the request, so it is bound rather than concatenated
                        ps.setString(1, param_lovid);
                        // The search text is placeholder 2 because the list id always takes
                        // placeholder 1.
                        if(search.length()>0)
                            ps.setString(2, search);
                        rs = SQLHelper.executeQuery(con, ps);


                        ArrayList ar1 = new ArrayList();

                        while(rs.next())
                        {
                            // Every row is read, and scroller.next() picks the ones that belong to
                            // the current page.
                            if (scroller.next())
                            {
            
 
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("lov_valueid",rs.getString("LOV_VALUE_ID"));    
                            values.put("lov_svalue",rs.getString("STORED_VALUE"));    
                            values.put("lov_dvalue",rs.getString("DISPLAYED_VALUE"));    
                  
                            applyUniqueId(values);
                            triggerRowColor(values);
                            ar1.add(values); 
                        }    
                    }

                    mp.put("lov_values",ar1);
                    // Must follow the loop so the scroller adds its paging data to the map, with
                    // the customizer as the link suffix.
                    scroller.apply(mp, customizer );

                }
            }
            catch (SQLException e)
            {
                Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(), null);
                // Any failure leaves erroralert set to the error_alert text, with whatever rows
                // were collected still in the map.
                mp.put("erroralert",getResource().getString("error_alert"));
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, "Exception:"+e.getMessage(), null);
                mp.put("erroralert",getResource().getString("error_alert"));
           }
            finally 
            {
                 // Runs on every path out of the try, releasing the result set and statement and
                 // returning the connection.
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
            if(getStringParameterValue("search1")!= null)
                return producePageData();
            else 
                return null;
        }

        String getTemplateName() 
       {
            return "parameter_lovvalues_popup_template.htmp";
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
