/*
 * Lists the LOVs of the logged-in user's enterprise, newest first, with an optional
 * case-insensitive name search and paging through a ScrollHelper. producePageData builds a new map
 * on every request instead of reusing session data. It records whether the user is an app
 * developer in both that map and the HTTP session, and turns each accepted row into a map for the
 * template. Submit and cancel both lead back to this same page, and validateFormData always
 * returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.helper.AppsetupHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Managelovs extends
		 com.fendatix.systemi.client.servlet.servant.BaseFormProcessor 
{

   
	/**
	 * Tag used both for logging and for getDefaultConnection.
	 */
	protected static String CLASS_ID = "Managelovs";
	/**
	 * Created once per instance; its page is set from the request on each call before rows are
	 * read.
	 */
	private ScrollHelper scroller;

	public Managelovs()
	{
		super();  
		this.setUseWrapper(true);
		this.scroller = new ScrollHelper(10,5);
	}

	  HashMap producePageData()
	  {
          // A new map on each request, so nothing from an earlier listing carries over. erroralert
          // starts empty and is replaced only on failure.
          HashMap hm = new HashMap();
		  String s_query 				= null;
          PreparedStatement pstmt 	= null;
		  ResultSet rs 				= null;
		  ResultSet rs1 				= null;
		  Statement stmt              = null;
		  Connection conn 			= null;
          hm.put("erroralert","");
		  if (getStringParameterValue("search1")!=null)
		  {
				hm.put(":search_name",getStringParameterValue("search1"));
		  }
          if (getStringParameterValue("page")!=null)
          {
              hm.put("page",getStringParameterValue("page"));
          }
                 
                  
          hm.put("APP_ADM", "_on");

          DateConverter dc = DateConvFactory.getInstance("DATE_ONLY");
          String s_lov_details        = "";

        
		  // The enterprise id comes from the session, not from a request parameter, so the query
		  // is limited to the user's own enterprise.
		  int enterprise_id = ((Integer)this.getSession().getValue("enterpriseid")).intValue();
            int userid = ((Integer)this.getSession().getValue("userid")).intValue();
            

            s_query = new StringBuffer ()
									.append("Select LOV_ID,LOV_NAME,DESCRIPTION,LOV_EDITABLE,START_DATE,END_DATE  from MS_QS_LOV_NAMES_V  ")
									.append (" where enterprise_id = " )
									.append (enterprise_id)
									.toString();
         

		  String search = getStringParameterValue("search1");
		
          if (search == null) 
				search = "";
			String hidden_search = search;
		  	hm.put("Search",hidden_search);
		   // The name search adds one placeholder. The text is bound as typed, so without % or _
		   // it matches a whole name regardless of case.
		   if(search.length() > 0){
                s_query = new StringBuffer()
													.append (s_query)
													.append(" and upper(LOV_NAME) like upper(?)")
                                                    .toString();

			}

			
            s_query = new StringBuffer()
										.append(s_query)
										.append("order by  CREATION_DATE DESC")
                                        .toString();      

            // set page control

			int    current_page = 1;
			String page_value = "";
			// A missing or empty page means page 1. Otherwise the scroller reads the page from the
			// request, and page_value keeps the raw text for each row.
			if (getStringParameterValue("page") == null)
			{
				current_page = 1;
				scroller.setPage(current_page);
				page_value = "1";
			}
			else if (getStringParameterValue("page").equals(""))
			{
				current_page = 1;
				scroller.setPage(current_page);
				page_value = "1";
			}
			else
			{
				scroller.setPage(req);
				page_value = getStringParameterValue("page");
				
			}

			
			// The search term is URL-encoded into the paging text with a random number from
			// UNIQUE_GEN appended. The same text is stored as .customizer and given to
			// scroller.apply.
			String hidden_value = "&search1=" + HttpUtils.urlEncode(hidden_search);
			
			String customizer = hidden_value + "&random=" + BaseFormProcessor.UNIQUE_GEN.nextInt();
			hm.put(".customizer", customizer);

            String temp  = ""; 
		  try
		  { 
			  conn = super.getDefaultConnection(CLASS_ID,false);

			  // Stored in the HTTP session as well as in the page map, so later requests in the
			  // same session can read it.
			  boolean isappdeveloper = AppsetupHelper.isAppDeveloper(conn, enterprise_id, userid);

              if (isappdeveloper)
              {
                  hm.put("application_developer", "Y");
                  getSession().putValue("application_developer", "Y");
              }
              else
              {
      	          hm.put("application_developer", "N");
                  getSession().putValue("application_developer", "N");
              }

			  pstmt = SQLHelper.prepareStatement(conn, s_query);
			  if (pstmt != null)
			  {
					if (search.length() > 0)
					{
						pstmt.setString(1, search);
					}
					rs = SQLHelper.executeQuery(conn, pstmt);
					ArrayList lovs = new ArrayList();

							// Every row is read, but only the rows accepted by scroller.next()
							// become maps in lovs.
							while (rs.next() == true)
							{
							    if (scroller.next()) 
								{
									HashMap m = new HashMap();
									// LOV_ID is read as an int and turned into a string for the
									// template.
									m.put("lov_id", "" + rs.getInt("LOV_ID"));
									
							
									m.put(":search_name",hidden_search);
									m.put("page",page_value);

									m.put("lov_name", rs.getString("LOV_NAME"));
                                    temp = rs.getString("DESCRIPTION");
									// shorten the description to 50 characters for the list
									if (temp != null)
                                    {
                                        // Example: a 60-character description is cut to its first
                                        // 50 characters plus "...", 53 in all; 50 or fewer are
                                        // kept as they are. The full text goes to lov_description
                                        // through EscapeHelper.rolloverString.
                                        if (temp.length() > 50)
                                        {
                                            s_lov_details = temp.substring(0, 50) + "...";
                                        }
                                        else
                                        {
                                            s_lov_details = temp;
                                        }
										
									}

									m.put("lov_description", EscapeHelper.rolloverString(temp));
                                    m.put("lov_descript", s_lov_details);
                                    // Reset for each row so that a null description shows as empty
                                    // instead of repeating the previous row's text.
                                    s_lov_details = "";
					       
									m.put("start_date", dc.dateToString(rs.getTimestamp("start_date")));
									m.put("end_date", dc.dateToString(rs.getTimestamp("end_date")));

                                    m.put("lov_editable", rs.getString("lov_editable"));
								
									//check if app_developer 
									
										if (isappdeveloper)
											m.put("app_developer", "Y");		
										else
											m.put("app_developer", "N");	
							
								
									BaseFormProcessor.applyUniqueId(m);
									triggerRowColor(m);								
										
									lovs.add(m);
									
								}
							}
							
							hm.put("lovs", lovs);
							scroller.apply(hm, customizer);
	
							// Returning inside the try still runs the finally block. If
							// prepareStatement gives null, the method falls through and returns
							// the map without lovs.
							return hm;
			}

            }
		catch (SQLException e)
		{
			 Logger.error(CLASS_ID, new StringBuffer().append("SQLException:").append(e.getMessage()).toString(), null);
			 hm.put("erroralert",getResource().getString("error_alert"));
		 }
			catch (Exception e)
			{

				Logger.error(CLASS_ID, new StringBuffer().append("exception:").append(e.getMessage()).toString(), null);
					 
				 hm.put("erroralert",getResource().getString("error_alert"));
			}

			finally
			{
				// The connection is returned whether the listing succeeded or failed.
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
				SQLHelper.closeResultSet(rs1);
				SQLHelper.closeStatement(stmt);
				this.returnConnection(conn);
			}
          
		return hm;
	}

	HashMap validateFormData()
    {
		return null;
	}

	String getTemplateName()
	{   
		return "lov_manage_lovs_template.htmp";
	} 
	
	String getSubmitPage()
    { 
		// Submit and cancel both go back to this list page.
		return "Managelovs";
	}

    String getCancelPage()
    { 
    	return "Managelovs";
	}

    //must override
    protected Object[] getAllowences()
    {
        return Appsetup.ALLOWED_RESPS;
    }

}
