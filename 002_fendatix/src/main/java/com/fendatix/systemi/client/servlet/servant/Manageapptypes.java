/*
 * Lists vendor applications, optionally filtered by a name pattern, one page at a time. For each
 * application on the current page it shows a view link when any si_installed_kc_app_category rows
 * refer to it. producePageData runs the list query, then calls do_query for each displayed row on
 * the same open connection, so the connection is returned only after the loop. Posting the form
 * does nothing: validateFormData returns null and the submit and cancel targets are empty strings.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Manageapptypes extends BaseFormProcessor {

	/**
	 * Shared between producePageData and the do_query calls it makes for each row, which reuse
	 * this connection instead of opening their own.
	 */
	private Connection connection;
	ResultSet resultSet  = null;
	PreparedStatement statement = null;

   	/* 
    Constructor enables the wrapper and 
    instantiates a ScrollHelper object.
   */
	public Manageapptypes(){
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
        
        
		scroller.setPage(req);
				
		HashMap sessionhash = getSessionData();
		sessionhash.clear();
        	
		//Parameter value of search
		String[] pass_search_name = getStringParameterValues("search_name");
		// search_name holds a copy of the first search value, or is null when none was sent; null
		// selects the unfiltered query below.
		String[] search_name = {""};
		if(pass_search_name != null){
			search_name[0] = pass_search_name[0];             	      	       
	    }		
		else{
			search_name = null;
		}

		//Parameter value of page
		String[] pass_page = getStringParameterValues("page");
		//Default value of page
		String[] page = {"1"};
		//If page is null,then assign default value to it.
		page = (pass_page == null)? page:pass_page; 
		//Put attribute to session.
		sessionhash.put("scrollbar",null);
		sessionhash.put("page", page[0]);
            	
            	   try{        	
           	
					connection = getDefaultConnection("Managethresholds",false);
					
					String SQLStatement = null;
					String searchPattern = null;
					
					if (search_name != null){
					  // An empty search becomes "%%", which matches every name; '*' maps to the
					  // SQL wildcard and '+' to a space, so "acc*" becomes "acc%".
					  if ("".equals(search_name[0]))
						 search_name[0] = "%%";
					
					  searchPattern = search_name[0].replace('*', '%').replace('+', ' ');
					  SQLStatement = new StringBuffer()
					 			.append("select application_name, vendor_application_id from si_vendor_applications")
								.append(" where upper(application_name) like upper(?)")
								.append(" order by creation_date desc")
								.toString(); 
				  
					  // The session gets the raw parameter text, not the copy, so an empty search
					  // is stored as empty rather than as "%%".
					  sessionhash.put("search_name",pass_search_name[0].replace('*', '%').replace('+', ' '));
					  sessionhash.put(":search_name",pass_search_name[0].replace('*', '%').replace('+', ' '));}  
					else{ 
				        SQLStatement = "select application_name, vendor_application_id from si_vendor_applications order by creation_date desc";
					}
				statement = connection.prepareStatement(SQLStatement);
				if (searchPattern != null)
					statement.setString(1, searchPattern);
				resultSet = statement.executeQuery();   					
			   }
			  catch(SQLException e){
			  }
			  catch(Exception e){
			  }			
			
			  Vector v = new Vector();
			 
			 try {
												
				// Exceptions from connecting or querying are caught above without a message, and
				// the null check here covers the case where the query never ran, leaving an empty
				// list.
				while (resultSet != null && resultSet.next()){ 
				
				if ( scroller.next() ) {
					
     					HashMap temp = new HashMap(); 
	 				
     					// A value of "." is treated as blank, so the matching key is left out of
     					// the row map.
     					if(!resultSet.getString("vendor_application_id").equals("."))
	     					temp.put("app_id",resultSet.getString("vendor_application_id"));
     										
     					if(!resultSet.getString("application_name").equals(".")){                                      	
                    				temp.put("app_name",resultSet.getString("application_name"));
                    				temp.put(":app_name",resultSet.getString("application_name"));
					}
          				
					// do_query adds an .imagevar entry to this same map, using the connection that
					// is still open.
					temp = do_query(temp,connection,resultSet.getString("vendor_application_id"));
                        				
     					if(pass_search_name != null){
	
	     					// '%' is turned back into '*' so the value can travel in links and be
	     					// translated again on the next request.
	     					temp.put("search_name",pass_search_name[0].replace('%', '*'));
	     					temp.put(":search_name",pass_search_name[0].replace('%', '*'));
					}
	                        				
					temp.put("page",page[0]);
					triggerRowColor(temp);
					v.add(temp);
				}					
			}
			}catch(SQLException sqle){
				// the rows read so far are still shown
			}finally {
				SQLHelper.closeStatement(statement);
				SQLHelper.closeResultSet(resultSet);
			}	
			HashMap[] resultTemp = new HashMap[v.size()];
			v.copyInto(resultTemp);
			sessionhash.put("available_thresh",resultTemp);            			
		
				sessionhash.put("SYS_MNG","_on");				

				// Scroller links carry the search only when one was sent.
				if (pass_search_name != null)
					scroller.apply(sessionhash, 
						new StringBuffer().append("&search_name=").append(HttpUtils.urlEncode(pass_search_name[0].replace('%', '*')))
						.toString());				
				else
					scroller.apply(sessionhash, null);				

		returnConnection(connection);
		sessionhash.put("helppage", "Managing_Application_Types.htm");
		
		return sessionhash;
	
	}
	
	/**
	 * Counts the category rows for app_id and stores HTML in .imagevar: a count above zero, e.g.
	 * 3, gives a link calling showwin(app_id) with the eye image, and zero gives the plain none
	 * image; on an error the exception goes into the row's err_alert and no .imagevar is set.
	 */
	HashMap do_query(HashMap thash,Connection connection, String app_id){
	
		HashMap temp_hash = thash;
		ResultSet result = null;

		PreparedStatement st = null;			
		
		String result_value = "0";
		String SQLStatement = "";
	
                SQLStatement = new StringBuffer().append("select count(*) from si_installed_kc_app_category where vendor_application_id=").append(app_id).toString();
	
		try { 			
		
			st = connection.prepareStatement(SQLStatement);
			result = st.executeQuery(); 
				
			// count(*) returns exactly one row, so this moves onto it before the value is read.
			result.next();
			
			if(result.getInt(1) > 0){
				
        		temp_hash.put(".imagevar",new StringBuffer()
						.append("<a href=\"javascript:showwin(").append(app_id).append(")\">")
				        .append("<img src=\""+imgRoot+"/view_eye.gif\"")
			 			.append(" width=\"25\" height=\"21\" border=\"0\" alt=\"View Cartridges\">")
        		 		.append("</a>")
				 		.toString());

			}else{
				temp_hash.put(".imagevar",new StringBuffer().append("<img src=\"")
												 .append(imgRoot+"/none.gif")
												 .append("\" width=\"32\" height=\"14\" border=\"0\" alt=\"None\">")
												 .toString());
			}	
		}catch(SQLException e){
		
			temp_hash.put("err_alert",e);
			
		}catch(Exception ee){
		
			temp_hash.put("err_alert",ee);			
			return temp_hash;
			
		}finally{
		
			SQLHelper.closeStatement(st); 
			SQLHelper.closeResultSet(result);
		}		
		
		return temp_hash;
	}

  	HashMap validateFormData(){
  	     	return null;
	}
	
	String getTemplateName(){
		return "sysadmin_manage_application_types_template.htm";
	}

	String getSubmitPage(){
		return "";
	}

	String getCancelPage(){
		return "";
	}
}
