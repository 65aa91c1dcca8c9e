/*
 * Builds the page data for listing the tables of one vendor application, chosen by the
 * x_vendor_application_id request parameter, with an optional name search and paging.
 * producePageData copies the parent list's search and page into the session map. It then queries
 * si_app_tables_v and si_vendor_applications and turns each row the ScrollHelper admits into a row
 * map. validateFormData hands the posted form to a Deleteapptables servant. Submit returns to this
 * listing and cancel returns to Manageapptypes, both carrying the parent search and page so the
 * list the user came from can be rebuilt.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Manageapptables extends BaseFormProcessor {

	/**
	 * The JDBC objects are instance fields rather than locals, so they stay assigned after
	 * producePageData returns; the finally block closes the result sets and statements, and the
	 * connection is handed back separately after the try.
	 */
	Connection connection;
	PreparedStatement statement = null;
	PreparedStatement tablesStatement = null;
	PreparedStatement appStatement = null;
	ResultSet resultSet = null;	
	ResultSet tablesResult = null;
	ResultSet appResult = null;
	
   /* 
    Constructor enables the wrapper and 
    instantiates a ScrollHelper object.
   */
	public Manageapptables(){
		setUseWrapper(true);

		scroller = new ScrollHelper(10,5);
	}


	/*
    	Defines which responsibilities have access to this servlet.
    	Users should have one the values as below.
   */
	static  final Object[] ALLOWED_RESPS
    	= {ResponsibilitiesHelper.MANAGE_COMPANIES}; 

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}
	
	/*Scroll helper*/
	private ScrollHelper scroller;
	
	HashMap producePageData(){

		// The map is cleared before it is refilled so keys from an earlier request, such as
		// err_alert or the row array, do not carry over into this page.
		HashMap sessionhash = getSessionData();
		sessionhash.clear();
	
		// These defaults apply when the parent list's parameters are absent: no parent search text
		// and parent page 1.
		String parent_search_name="";
	
		String parent_page = "1";
		
		if(getStringParameterValue("parent_page") != null)
		{
		  parent_page = getStringParameterValue("parent_page");
		}
		
		
		if(getStringParameterValue("parent_search_name") != null)
		{
		  parent_search_name =  getStringParameterValue("parent_search_name");
		}
		
		sessionhash.put("parent_search_name",parent_search_name);
		sessionhash.put("parent_page",parent_page);
		sessionhash.put(":parent_search_name",parent_search_name);
		
		//Default value of page
		String[] default_page = {"1"};
		//Default value of search name
		String[] default_search_name = {""};
		//Parameter value of page
		String[] page = getStringParameterValues("page");
		//Parameter value of search name
		String[] search_name = getStringParameterValues("search_name");
		// search_name_old keeps a copy of the first search value, or null when the parameter was
		// not sent; null later selects the unfiltered query.
		String[] search_name_old = {""};
		if(search_name != null){
			search_name_old[0] = search_name[0];             	      	       
	       }		
		else{
			search_name_old = null;
		}
		//If search name is null,then assign default value to it.
		search_name = (search_name == null)? default_search_name:search_name; 
		//If page is null or page's length equal zero,then assign default value to it. 
		page = ((page == null)||(page[0].length() == 0))? default_page:page; 

		sessionhash.put("scrollbar",null);
 		sessionhash.put("page", page[0]);
		
		try { 
			// The requested page is kept only when there is no search text or the request came
			// from a scroller link (page_flag=yes, added by scroller.apply below); a new search
			// restarts at page 1, e.g. search_name=ord with page=3 and no page_flag shows page 1.
			if( (search_name == null) || "".equals(search_name[0]) || "yes".equals(getStringParameterValue("page_flag"))) {
			scroller.setPage(Integer.parseInt(page[0]));
			}	
			else { 
				scroller.setPage(1);
			}
		}catch(NumberFormatException nfe){
			scroller.setPage(1);
		}		
			
		try{			
					connection = getDefaultConnection("Managemetricstogroups",false);
					
					String SQLStatement = null;
					String searchPattern = null;
					
					// An empty search becomes "%%" so the LIKE matches every name; '*' is the
					// user's wildcard and '+' stands for a space, so "ord*" becomes "ord%" and
					// matches names starting with ord in any case, because both sides are
					// upper-cased.
					if (search_name_old != null){
					  if ("".equals(search_name_old[0]))
						 search_name_old[0] = "%%";
					
					  searchPattern = search_name_old[0].replace('*', '%').replace('+', ' ');
					  SQLStatement = new StringBuffer()
							.append("select table_NAME, DESCRIPTION, table_ID, vendor_application_name from si_app_tables_v")
							.append(" where vendor_application_id=? and upper(table_NAME) like upper(?)")
							.append(" order by creation_date desc")
							.toString(); 
				  
					  sessionhash.put("search_name",search_name[0].replace('*', '%').replace('+', ' '));
					  sessionhash.put(":search_name",search_name[0].replace('*', '%').replace('+', ' '));
					}  
					else{ 
					 SQLStatement = "select table_NAME, DESCRIPTION, table_ID, vendor_application_name from si_app_tables_v where vendor_application_id=? order by creation_date desc";					 
					}
		
					String appQueryStatement = "select application_name from si_vendor_applications where vendor_application_id=? order by creation_date desc";
					
					tablesStatement = connection.prepareStatement(SQLStatement);
					// A missing or non-numeric application id makes parseInt throw; the generic
					// catch below stores that exception in err_alert and no rows are listed.
					tablesStatement.setInt(1,Integer.parseInt(getStringParameterValue("x_vendor_application_id")));					
					// Only the search query has a second placeholder, so it is bound only when
					// searchPattern was built.
					if (searchPattern != null)
						tablesStatement.setString(2, searchPattern);
					tablesResult = tablesStatement.executeQuery();
					
					appStatement = connection.prepareStatement(appQueryStatement);
					appStatement.setInt(1,Integer.parseInt(getStringParameterValue("x_vendor_application_id")));
					appResult = appStatement.executeQuery();
					// If the id matches no application, getString on the empty cursor throws an
					// SQLException, which also ends up in err_alert.
					appResult.next();
					sessionhash.put(":x_vendor_application_name", appResult.getString("application_name"));
					sessionhash.put("x_vendor_application_name", appResult.getString("application_name"));									
					int numberr = 0;
					Vector v = new Vector();
					// Every row is read, but scroller.next() admits only those on the current
					// page, so numberr counts displayed rows and the checkbox names run
					// checknamer1, checknamer2 and so on.
					while (tablesResult.next()){ 
						if ( scroller.next() ) {								
							numberr++;
							HashMap temp= new HashMap();
							temp.put("checkname",new StringBuffer().append("checknamer").append(new Integer(numberr).toString()).toString());
							temp.put("checkvalue",tablesResult.getString("table_name"));
							temp.put("table_name",tablesResult.getString("table_name"));
							temp.put("tableid",tablesResult.getString("table_id"));
							if (search_name != null)
							   temp.put(":search_name",search_name[0]);
							if (parent_search_name != null) 
							   temp.put(":parent_search_name",parent_search_name);
							temp.put("parent_page",parent_page);
							// A missing description, or one that is just ".", leaves sdescription
							// and rolloverdesc unset; otherwise text over 36 characters is cut to
							// 36 plus "...", so a 50-character description shows 39.
							if(tablesResult.getString("description") != null && !tablesResult.getString("description").equals(".")) {
								String bupDescription = "";				
								String description = tablesResult.getString("description").trim();
									if (description.length() > 36)
										bupDescription = new StringBuffer()
													.append(description.substring(0, 36))
													.append("...")
													.toString() ;
										else 
											bupDescription = description;
									
								String rolloverdesc = EscapeHelper.rolloverString(description);			
								temp.put("sdescription",bupDescription );
								temp.put("rolloverdesc",rolloverdesc);
							}							
							// Each row carries the application id, name and page so links built
							// from the row can return to this same list.
							temp.put("app_id",getStringParameterValue("x_vendor_application_id"));
							temp.put(":x_vendor_application_name", sessionhash.get(":x_vendor_application_name"));
							temp.put("page",page[0]);
							triggerRowColor(temp);
							v.add(temp);												
						}				
					  }
			
						HashMap[] resultTemp = new HashMap[v.size()];
						v.copyInto(resultTemp);
						sessionhash.put("assigned_metrics",resultTemp);
						sessionhash.put("numberr",new Integer(numberr).toString());
						sessionhash.put("app_id",
						new Integer(getStringParameterValue("x_vendor_application_id")).toString());
						sessionhash.put("page",page[0]);
	 					// The session must hold userid; if it is absent, toString throws inside
	 					// the try and the error is recorded in err_alert.
	 					String userid = getSession().getValue("userid").toString();
						sessionhash.put("x_updated_by", userid);
						sessionhash.put("x_created_by", userid);						

			}
			catch(SQLException e){
				sessionhash.put("err_alert",e);
			
			}
			catch(Exception e){
				 sessionhash.put("err_alert",e);
			
			}
			finally {
				// None of the catch blocks rethrow, so this cleanup and the returnConnection call
				// after it run on the error paths as well.
				SQLHelper.closeResultSet(tablesResult);
				SQLHelper.closeStatement(tablesStatement);
				SQLHelper.closeResultSet(appResult);
				SQLHelper.closeStatement(appStatement);
			}
		returnConnection(connection);
		sessionhash.put("SYS_MNG","_on");
		// Scroller links turn '%' back into '*' before URL-encoding, so the next request's replace
		// step restores the same pattern; they also add page_flag=yes so the chosen page is
		// honoured.
		if (search_name != null) 
			scroller.apply(sessionhash,
				new StringBuffer().append("&search_name=").append(HttpUtils.urlEncode(search_name[0].replace('%', '*')))
				.append("&x_vendor_application_id=").append(getStringParameterValue("x_vendor_application_id"))
				.append("&page_flag=yes").append("&parent_search_name=").append(URLEncoder.encode(parent_search_name))
				.append("&parent_page=").append(parent_page)
				.toString());
		else 
			scroller.apply(sessionhash, 
			new StringBuffer().append("&x_vendor_application_id=").append(getStringParameterValue("x_vendor_application_id"))
			.toString());

		sessionhash.put("helppage", "Manage_Tables.htm");
		
		return sessionhash;
	}

  	/**
  	 * Runs Deleteapptables on the same request, response and servlet; a null getresult means
  	 * success and null is returned, otherwise the result text, or an exception's text, is stored
  	 * as "Error:" plus that text in err_alert and the map is returned.
  	 */
  	HashMap validateFormData(){
  	
  		HashMap sessionhash = getSessionData();

                String result = null;
               	int success = 0;  
                Deleteapptables deleteapptables = new Deleteapptables();
                
                try{  
                	deleteapptables.serve(req,resp,servlet);
                	result = deleteapptables.getresult();
                	if(result == null)
                    		success = 1;                
                } 
                catch(Exception e){ result = e.toString(); }          
                
                if(success == 1)  
                	return null;
                else {
                	String err = new StringBuffer().append("Error:").append(result).toString(); 
                	sessionhash.put("err_alert",err);
                	return sessionhash;
                }
			
	}

	String getTemplateName(){
		return "sysadmin_manage_application_tables_template.htm";
	}
	
	/**
	 * Rebuilds the URL of this listing with the current search, page, application and parent
	 * state; when a parameter such as search_name or page is absent, StringBuffer.append writes
	 * the text null in its place.
	 */
	String getSubmitPage(){
		String search_name = getStringParameterValue("search_name");
		String parent_search_name="";
		String parent_page = "1";
		if(getStringParameterValue("parent_search_name") != null)
		{
		  parent_search_name =  getStringParameterValue("parent_search_name");
		}  
		 if (parent_search_name != null)		 
		   parent_search_name = parent_search_name.replace('%', '*');
		if(getStringParameterValue("parent_page")!= null){
		  parent_page = getStringParameterValue("parent_page");
		} 
		  if (search_name  != null)     
		   search_name = HttpUtils.urlEncode(search_name.replace('%', '*'));   
 	 	return new StringBuffer().append("Manageapptables").append("?&search_name=").append(search_name)
				.append("&page=").append(getStringParameterValue("page"))
			    .append("&x_vendor_application_id=").append(getStringParameterValue("x_vendor_application_id"))
				.append("&x_vendor_application_name=").append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("x_vendor_application_name"))))
				.append("&parent_search_name=").append(URLEncoder.encode(parent_search_name))
				.append("&parent_page=").append(parent_page)
				.toString();
	}
	

	/**
	 * Cancel goes back to Manageapptypes, passing the saved parent search as that page's
	 * search_name and parent_page as its page, with '%' turned back into '*' as the other links
	 * do.
	 */
	String getCancelPage(){
		String parent_search_name="";
		String parent_page = "1";
		if(getStringParameterValue("parent_search_name") != null)
		{
		  parent_search_name =  getStringParameterValue("parent_search_name");
		}
		if (parent_search_name != null)		 
		   parent_search_name = parent_search_name.replace('%', '*');  
		if(getStringParameterValue("parent_page")!= null){
		  parent_page = getStringParameterValue("parent_page");
		}  		  	   
		return new StringBuffer().append("Manageapptypes").append("?&search_name=").append(URLEncoder.encode(parent_search_name))
		.append("&page=").append(parent_page)
		.append("&x_vendor_application_id=").append(getStringParameterValue("x_vendor_application_id"))
		.append("&x_vendor_application_name=").append(HttpUtils.urlEncode(String.valueOf(getStringParameterValue("x_vendor_application_name"))))
		.toString();
	}
	
}
