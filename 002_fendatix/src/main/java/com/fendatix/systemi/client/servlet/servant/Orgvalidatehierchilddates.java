/*
 * Builds the data for a popup that compares a parent organization hierarchy's chosen end date with
 * the end dates of its child hierarchies, and keeps track of which children the user has ticked.
 * producePageData turns the date fields into a date and runs two queries over
 * SI_ORG_HIER_CHILD_END_DATES. Children ending strictly after the date fill one paged list.
 * Children with no end date, or ending on or before it, fill a second, checkable paged list.
 * validateFormData reads the numbered check boxes into the selected_levels list; on a paging
 * request it rebuilds the page, and otherwise it stores the list in the session under an
 * enterprise-parent key.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Servant class to handle the display and validation of Organization Hierarchies
 * end dates. 
 */

public class Orgvalidatehierchilddates extends BaseFormProcessor
{

    /**
     * Tag passed to every Logger call and to getDefaultConnection.
     */
    protected static String CLASS_ID="Orgvalidatehierchilddates"; 
    /**
     * Pages the list of children ending after the chosen date; producePageData sets its page from
     * the page1 handling.
     */
    private ScrollHelper scroller1;

    /**
     * Pages the second, checkable list; it is kept apart from scroller1 so each list moves through
     * its pages on its own.
     */
    private ScrollHelper scroller2;
   

    /**
     * Initializes two scroll helpers (one for each component).
     */
     
    public Orgvalidatehierchilddates() 
    {
        super();
        setPopup(true);
        scroller1 = new ScrollHelper(5, 5, "1");
        scroller2 = new ScrollHelper(5, 5, "2"); 
    }

   /**
     * This function - producePageData()
     * - Get the current date from the date textbox options
     * - Display the data from database.
     */  

    HashMap producePageData() 
    {
        // Works on the map from getSessionData; selected_levels, which validateFormData stores
        // before calling this method on a paging request, is read back from it.
        HashMap hmap=getSessionData();

        int org_hierarchy_id;
        Date enddate=null;
        Connection con = null;
        PreparedStatement ps = null ,ps1= null;
        ResultSet rs = null, rs1 = null;
 
        boolean isparentnull=false;
        boolean orgsonly=false;
     

        // Without org_hierarchy_id nothing can be queried, so the map comes back holding only
        // error_alert.
        if(getStringParameterValue("org_hierarchy_id")==null||getStringParameterValue("org_hierarchy_id").equals(""))
        {
            hmap.put("error_alert",getResource().getString("error_alert"));
            return hmap;
        }
        else
        {

          // init=Y drops everything held from earlier requests, including ticked children.
          if(getStringParameterValue("init")!=null && getStringParameterValue("init").equals("Y"))
              hmap.clear(); 

          /*If the call not fromscroller clear the hmap*/
            if(getStringParameterValue("fromscroller")==null)
             {
                 // Any request that is not a paging click also clears the map, so selected_levels
                 // survives only while the user pages through the lists.
                 hmap.clear();
             } 

          DateConverter dc = DateConvFactory.getInstance("DATE_ONLY");

          // All three date fields set to "N" means the parent has no end date, so is_parent_null
          // becomes Y and no date is parsed.
          if(getStringParameterValue("month").equals("N") && getStringParameterValue("date").equals("N") && getStringParameterValue("year").equals("N"))
             {
                 hmap.put("is_parent_null","Y");
                 isparentnull=true;
             }
          else
             {
                 hmap.put("is_parent_null","N");
             }
    
           if(!isparentnull)
            {
                // fieldsToDate may yield null for bad input; that case is reported further down,
                // after the result flags have been set.
                enddate = dc.fieldsToDate("date", "month", "year", req, hmap);
        
                Logger.debug(CLASS_ID," THE END DATE===="+enddate,null);

               String date_string=dc.dateToString(enddate);

               hmap.put("parent_end_date",date_string);
            }
           else
            {
              hmap.put("parent_end_date",null);
            }
   
           if(getStringParameterValue("orgsonly")!=null && getStringParameterValue("orgsonly").equals("Y"))
            {
              hmap.put("orgsonly","Y");
              orgsonly=true;
            }

           // With no parent end date there is nothing to compare, so the method returns before any
           // query; when orgsonly is also Y, is_parent_null is turned back to N. For example,
           // N/N/N with orgsonly=Y returns is_parent_null N, parent_end_date null and orgsonly Y.
           if(isparentnull)
            {
              if(orgsonly)
              {
                hmap.put("is_parent_null","N");
                return hmap;
              }
              else
               return hmap;
            }

          // Each flag starts as N and becomes Y only when a row lands on the current page of its
          // list.
          hmap.put("isgreaterdatesexist","N");
          hmap.put("islesserdatesexist","N");

          if(enddate==null)
          {
            hmap.put("error_alert",getResource().getString("error_end_date_format"));
            return hmap;
          }
                  
          // Child ids ticked earlier; rows of the second list are checked against them.
          ArrayList sel_levels_list=new ArrayList();
          if(hmap.get("selected_levels")!=null)
              sel_levels_list=(ArrayList)hmap.get("selected_levels");  

          // The session value enterpriseid must be an Integer, or the cast throws.
          int enterprise_id = ((Integer)getSession().getValue("enterpriseid")).intValue();        

          // This parse happens outside the try block, so a non-numeric id throws out of the method
          // instead of setting error_alert.
          org_hierarchy_id=Integer.parseInt(getStringParameterValue("org_hierarchy_id"));
            
            hmap.put("parent_hierarchy_id",String.valueOf(org_hierarchy_id));

            // A missing or empty page1 or page2 means page 1; otherwise the scroller takes its
            // page from the request and the raw value is echoed into the map.
            String page1 = ""; 
            String page2 = ""; 

            /*Performs page1 parameters related logic*/
            if(getStringParameterValue("page1")==null)
            {
                scroller1.setPage(1);
                page1="1";
            }
            else
            {
                if(getStringParameterValue("page1").equals(""))
                {
                   scroller1.setPage(1);
                   page1="1";
                }
                else
                {
                    scroller1.setPage(req);
                    page1=getStringParameterValue("page1");
                }
            }
            hmap.put("page1",page1);
                

           /*Performs page2 parameters related logic*/
            if(getStringParameterValue("page2")==null)
            {
                scroller2.setPage(1);
                 page2="1";
            }
            else
            {
                if(getStringParameterValue("page2").equals(""))
                {
                   scroller2.setPage(1);
                   page2="1";
                }
                else
                {
                    scroller2.setPage(req);
                    page2=getStringParameterValue("page2");
                }
            }

             hmap.put("page2",page2);

            // The suffix carries the hierarchy id and the three date fields into the scroller
            // links, so a paging click repeats the same comparison; id 42 starts it with
            // "&org_hierarchy_id=42".
            String parent_string=new StringBuffer().append("&org_hierarchy_id=").append(org_hierarchy_id).toString();
         
            parent_string+="&month="+getStringParameterValue("month");
            parent_string+="&date="+getStringParameterValue("date");
            parent_string+="&year="+getStringParameterValue("year");
                

            // num numbers only the rows of the second list.
            int num=0;
            String query1="";
            
            try
            {

                con = getDefaultConnection(CLASS_ID, false); 
            

                // Strictly later end dates only; the date goes through dc.dateToString and back
                // through to_date with MM/DD/YYYY, so the converter's output must follow that
                // pattern. A null CHILD_END_DATE never matches ">" and falls to the second query.
                query1="select CHILD_ORG_HIERARCHY, CHILD_ORG_HIERARCHY_ID, CHILD_END_DATE from SI_ORG_HIER_CHILD_END_DATES where ENTERPRISE_ID="+enterprise_id+" and PARENT_ORG_HIERARCHY_ID="+org_hierarchy_id+" and CHILD_END_DATE > "+"to_date('"+dc.dateToString(enddate)+"','MM/DD/YYYY')";

                Logger.debug(CLASS_ID," THE CHILD END DATE QUERY ==="+query1,null);       
            
                ps1 = SQLHelper.prepareStatement(con, query1);

                // If SQLHelper gives no statement, the list and its paging keys are left out of
                // the map.
                if (ps1 != null)
                {
                    rs1 = SQLHelper.executeQuery(con, ps1);
    
                   
                    ArrayList ar1 = new ArrayList();  
                    new ArrayList();
                
                    while(rs1.next())
                    {
                        // Every row is read, and scroller1.next() decides which rows belong to the
                        // current page; only those are turned into row maps.
                        if (scroller1.next())
                        {
                            hmap.put("isgreaterdatesexist","Y");  
               
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("page1",page1);    

                            values.put("org_hierarchy_id",rs1.getString("CHILD_ORG_HIERARCHY_ID"));  
             
                            values.put("org_hierarchy_name",rs1.getString("CHILD_ORG_HIERARCHY"));
                 
                            String childend_date=dc.dateToString(rs1.getTimestamp("CHILD_END_DATE"));
                
                            values.put("org_end_date",childend_date);      
                 
                            applyUniqueId(values);
                            triggerRowColor(values); 
                            ar1.add(values);
                      
                       }       
   
                     }

     
                   
                    hmap.put("greaterdatechilds",ar1);       
    
                    // Must run after the loop so that the scroller adds its paging data to the
                    // map, with parent_string as the link suffix.
                    scroller1.apply(hmap,parent_string);                     
                
                
                }

             num=0;
             // Uses the same enterprise and parent filters as query1 with the complementary
             // condition (null, or on or before the date), so each child of the parent lands in
             // exactly one of the two lists.
             String query2="select CHILD_ORG_HIERARCHY, CHILD_ORG_HIERARCHY_ID, CHILD_END_DATE from SI_ORG_HIER_CHILD_END_DATES where ENTERPRISE_ID="+enterprise_id+" and PARENT_ORG_HIERARCHY_ID="+org_hierarchy_id+" and (CHILD_END_DATE is NULL or CHILD_END_DATE <= "+"to_date('"+dc.dateToString(enddate)+"','MM/DD/YYYY'))";

           Logger.debug(CLASS_ID," THE CHILD END DATE QUERY ==="+query2,null);       
            
                ps = SQLHelper.prepareStatement(con, query2);

                if (ps != null)
                {
                    rs = SQLHelper.executeQuery(con, ps);
    
                    
                    ArrayList ar = new ArrayList();  
                
                    while(rs.next())
                    {
                        if (scroller2.next())
                        {
                            hmap.put("islesserdatesexist","Y");  
               
                            HashMap<String, String> values = new HashMap<String, String>();
                            values.put("page2",page2);    
                
                            // A row shows as checked when its child id string is already in
                            // selected_levels.
                            if(sel_levels_list.contains(rs.getString("CHILD_ORG_HIERARCHY_ID")))
                                 values.put("checked","checked");

                            // num counts rows placed on this page from 0, and the final count is
                            // stored as lesserdatechilds_number.
                            values.put("num",String.valueOf(num));
                  
                           
                            values.put("org_check_value",rs.getString("CHILD_ORG_HIERARCHY_ID"));  
                
                            values.put("org_hierarchy_name",rs.getString("CHILD_ORG_HIERARCHY"));
                 
                            String childend_date=dc.dateToString(rs.getTimestamp("CHILD_END_DATE"));
                            values.put("org_end_date",childend_date);      
                 
                            applyUniqueId(values);
                            triggerRowColor(values); 
                            ar.add(values);
                            num++;
                        }       
   
                     }

                    hmap.put("lesserdatechilds_number",String.valueOf(num));   
                    hmap.put("lesserdatechilds",ar);       
    
      
                
                    // Only this list's links get fromscroller=Y, so paging it keeps the session
                    // map and the ticks; links of the first list lack it and clear the map on the
                    // next request.
                    scroller2.apply(hmap,parent_string+"&fromscroller=Y");                     
                
                
                }
          
        

            }
            catch (SQLException e)
            {
                // Errors are logged and error_alert is set; the map is returned with whatever was
                // filled before the failure.
                Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(), null);
                hmap.put("error_alert",getResource().getString("error_read"));
            
            }
            catch (Exception e)
            {
                Logger.error(CLASS_ID, "Exception:"+e.getMessage(), null);
                hmap.put("error_alert",getResource().getString("error_read"));
       
            }
            finally 
            {
                // Runs on every path out of the try, releasing both queries' results and
                // statements and handing the connection back.
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
                SQLHelper.closeResultSet(rs1);
                SQLHelper.closeStatement(ps1);
                returnConnection(con);
             
            }

       }

  
  return hmap;
}
/**
 * This is the overrided method from the super class. 
 * Gets the selected childs(containing those selected from the popup and the one decided
 * at present) from the request.   
 */

    HashMap validateFormData() 
    {
        // Reads and updates the same selected_levels list that producePageData uses to check rows.
        HashMap hmap=getSessionData();

        String reason_value="";

        ArrayList sel_levels_list=new ArrayList();
        if(hmap.get("selected_levels")!=null)
          sel_levels_list=(ArrayList)hmap.get("selected_levels");
    
        int i=0;

        // Walks check_0, check_1, ... until the first missing index; check_i gives a child id and
        // a present checkname_i means it is ticked. For example, check_0=17 with checkname_0 adds
        // "17", and check_1=18 without checkname_1 removes "18".
        while((reason_value=getStringParameterValue(new StringBuffer().append("check_").append(i).toString(),null,0))!=null)
        {
            Logger.debug(CLASS_ID, new StringBuffer().append("INSIDE WHILE check name value==").append(reason_value).toString(),null);
            String checkname_value=getStringParameterValue(new StringBuffer().append("checkname_").append(i).toString(),null,0);
            Logger.debug(CLASS_ID, new StringBuffer().append("INSIDE WHILE checkbox value==").append(checkname_value).toString(),null);
            if(checkname_value!=null)
            {
                // Ids are added only once, so ticking again on a later page leaves no duplicates.
                if(!sel_levels_list.contains(reason_value))
                    sel_levels_list.add(reason_value);
            }
              else
              {
                int index=sel_levels_list.indexOf(reason_value);
                if(index!=-1)
                sel_levels_list.remove(index);
              }

               i++; 

          }
        
        // On a paging request the list is saved and the page rebuilt, so ticks carry over to other
        // pages; producePageData's result is dropped and hmap is returned.
        if(getStringParameterValue("fromscroller")!=null && getStringParameterValue("fromscroller").equals("Y")) 
         {
             hmap.put("selected_levels",sel_levels_list);
             producePageData();
             return hmap;         
         }
        
        // Otherwise a non-empty selection is kept under "<enterprise>-<parent>", e.g. enterprise 3
        // and parent 42 give "3-42", both in the HTTP session and in the returned map.
        if(sel_levels_list!=null && sel_levels_list.size()>0)
        {
          int enterprise_id = ((Integer)getSession().getValue("enterpriseid")).intValue();        
          // The parent id is read from the request parameter parent_hierarchy_id, not from the map
          // entry producePageData wrote.
          int org_hierarchy_id=Integer.parseInt(getStringParameterValue("parent_hierarchy_id"));

          String key=new StringBuffer().append(String.valueOf(enterprise_id)).append("-").append(String.valueOf(org_hierarchy_id)).toString();

          Logger.debug(CLASS_ID, "***INSIDE VALIDATE FORM  lesser date childs added to session*****",null);
          Logger.debug(CLASS_ID, new StringBuffer().append("***INSIDE VALIDATE FORM  lesser date childs added to session*****").append(sel_levels_list.size()).toString(),null);

          getSession().putValue(key,sel_levels_list);
          hmap.put(key,sel_levels_list);
        }

    return hmap;
}


String getTemplateName() 
  {
    return "org_validate_hier_enddate_template.htmp";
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
