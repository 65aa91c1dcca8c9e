/*
 * Builds the template data for a paged list of org hierarchy level entries at one level under one
 * parent entry, limited to the session's enterprise and optionally filtered by name. If org_level
 * and org_parent_id are not both given, both default to 1 and the top level is listed.
 * producePageData queries the view, sets the scroller page and maps each accepted row into
 * "level_entries" with the current and next level numbers. For levels other than 1 it calls
 * setpageproperties on the open connection to add the parent entry's path, its parent id and its
 * level. settreeproperties then saves or restores the hierarchy tree state in the session under
 * its own keys.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
* to display all the org hierarchy level entries under a particular parent level entry
*/
public class Manageorghierarchylevels extends com.fendatix.systemi.client.servlet.servant.BaseFormProcessor 
{
   /**
    * Tag passed to the logger and to getDefaultConnection.
    */
   protected static String CLASS_ID = "Manageorghierarchylevels";	
	private ScrollHelper scroller;	 
  
   public Manageorghierarchylevels() 
   {
   	super();
   	super.setUseWrapper(true);
   	// One scroller per processor object; its page is set on each request before rows are read.
   	scroller = new ScrollHelper(10, 5);   
   }

   protected String getNoParametersPage(){
   	return "Connectionerror";
   }
   
    protected Object[] getAllowences() {
     	return com.fendatix.systemi.client.servlet.servant.Appsetup.ALLOWED_RESPS;
   }


	/**
	 * Unlike the entities page, there is no early return: every path ends in settreeproperties and
	 * returns the map, with error_alert set if a query failed.
	 */
	HashMap producePageData()
	{		
		HashMap templateInputs = new HashMap();
		String search_str="";
		int org_level = 1;
		int parent_org_id = 1;
		String statementStr="";
		// Read before any parameter is checked and outside the try block. The session must hold
		// "enterpriseid" as an Integer or the whole request fails here.
		int ent_id = ((Integer)this.getSession().getValue("enterpriseid")).intValue();

		templateInputs.put("APP_ADM","_on");	
		// Starts as null here, and is replaced by the localized message only on failure.
		templateInputs.put("error_alert", null);

		Connection dbconn=null;
		PreparedStatement statement = null;
		ResultSet rs=null;
		DateConverter dateConverter = null;			
		String description_str="";
		String descript_str="";					
		
		
		if(getStringParameterValue("search1") != null)
			templateInputs.put(":x_search", getStringParameterValue("search1"));
		
		String pageNumber = "1";
		
		if(getStringParameterValue("page") != null)
			templateInputs.put("page", getStringParameterValue("page"));
		
		search_str=getStringParameterValue("search1");
			
			if(search_str==null)
			{      
				search_str="";
			} 
				
		  templateInputs.put("Search", search_str);			
		
				
		// Both parameters must be non-empty to take effect; if only one is given, both stay at 1.
		// The parses are outside the try block, so non-numeric values throw out of the method.
		if((getStringParameterValue("org_level") != null) && (!getStringParameterValue("org_level").equals("")) && (getStringParameterValue("org_parent_id") != null) && (!getStringParameterValue("org_parent_id").equals("")))		
		{			
			org_level = Integer.parseInt(getStringParameterValue("org_level"));
			parent_org_id = Integer.parseInt(getStringParameterValue("org_parent_id"));
		}		
		templateInputs.put("org_level",String.valueOf(org_level));
		templateInputs.put("org_parent_id",String.valueOf(parent_org_id));	
		// The top level has no path name. Other levels get one from setpageproperties.
		if(org_level == 1)		
		{
			templateInputs.put("level_display_name","");
		}	   	
		// Enterprise, level and parent are written into the SQL text as ints; only the search text
		// is bound.
		statementStr = "select ORG_HIERARCHY_ID, ORG_HIERARCHY_NAME,PARENT_ORG_LEVEL_ENTRY_ID, START_DATE, END_DATE, DESCRIPTION from SI_ORG_HIERARCHY_LEVELS_V where enterprise_id="+ent_id+" and ORG_LEVEL="+org_level+" and PARENT_ORG_LEVEL_ENTRY_ID ="+parent_org_id;
		
		// The placeholder exists only for a non-empty search, matching the guarded setString
		// below.
		if(search_str.length() > 0)
		{
			statementStr += " and upper(ORG_HIERARCHY_NAME) like upper(?)";	
		}
		statementStr += " order by  CREATION_DATE DESC";
		
		String org_hier="";
		// A missing or empty page parameter selects page 1; otherwise the scroller reads the page
		// from the request, while pageNumber keeps the raw string for row links.
		if(getStringParameterValue("page") == null) 
		{
			scroller.setPage(1);
			pageNumber = "1";
		}
		else if (getStringParameterValue("page").equals("")) 
		{
			scroller.setPage(1);
			pageNumber = "1";
		}
		else 
		{
			scroller.setPage(super.req);
			pageNumber = getStringParameterValue("page");
		}
		// Paging state for the scroller links, e.g. level 2 under entry 15 gives
		// "...&org_level=2&org_parent_id=15&random=<n>".
		StringBuffer stateStr1 = new StringBuffer("&search1="+HttpUtils.urlEncode(search_str));
		stateStr1.append("&org_level="+org_level);
		stateStr1.append("&org_parent_id="+parent_org_id);
		stateStr1.append("&random="+super.UNIQUE_GEN.nextInt());
		templateInputs.put(".customizer", stateStr1.toString());
		dateConverter = DateConvFactory.getInstance("DATE_ONLY");			
		org_hier="";
		try
		{	
			dbconn=getDefaultConnection(CLASS_ID, false);									
			statement = SQLHelper.prepareStatement(dbconn, statementStr);
			if(statement!=null)
			{
				if(search_str.length() > 0)
					statement.setString(1, search_str);
				rs=SQLHelper.executeQuery(dbconn,statement);				
				ArrayList prof_values = new ArrayList();	
				HashMap collect = null;							
								
				// Every row is fetched, and scroller.next() keeps only those on the requested
				// page.
				while(rs.next())
				{								
					if (scroller.next()) 
					{
						collect = new HashMap();								
						collect.put("org_hierarchy_id",""+rs.getInt("ORG_HIERARCHY_ID"));									
						collect.put(":search_name", search_str);		   							
						collect.put(":org_level",new Integer(org_level));
						// For drill-down links, e.g. a row listed at level 2 carries :next_level
						// 3.
						collect.put(":next_level",new Integer(org_level + 1));
						collect.put("page", pageNumber);		
						org_hier =rs.getString("ORG_HIERARCHY_NAME");
						collect.put("org_hierarchy_name",org_hier);									
						description_str=rs.getString("DESCRIPTION");
														
						// Descriptions over 50 characters are shortened to 50 plus "..." for the
						// short column; the full text is passed to rolloverString.
						if(description_str!=null)
						{										
							if(description_str.length() > 50)
								descript_str = description_str.substring(0, 50) +"...";
							else
								descript_str = description_str;
						}
						collect.put("org_level_description", EscapeHelper.rolloverString(description_str));
						collect.put("org_level_descript",descript_str);
						// Cleared per row so that a null description does not reuse the previous
						// row's text.
						description_str="";
						descript_str="";
						collect.put("start_date",dateConverter.dateToString(rs.getTimestamp("START_DATE")));			
						collect.put("end_date",dateConverter.dateToString(rs.getTimestamp("END_DATE")));		
						applyUniqueId(collect);
						triggerRowColor(collect);
						prof_values.add(collect);							
					}					
				}				
				templateInputs.put("level_entries", prof_values);
				scroller.apply(templateInputs, stateStr1.toString());			
			}										
			// For levels above 1, parent_org_id is passed as level_id, so the lookup reads the
			// parent entry's row. This happens before the finally block returns the connection.
			if(org_level != 1)
			{								
				setpageproperties(templateInputs,dbconn,org_level,parent_org_id,ent_id);					
			}
		}catch ( SQLException ex ){
			Logger.error(CLASS_ID,"SQLException:" + ex.getMessage(), null );							
			templateInputs.put("error_alert", getResource().getString("error_alert"));						
		}catch ( Exception e ){
			Logger.error(CLASS_ID,"exception:" + e.getMessage(), null );							
			templateInputs.put("error_alert", getResource().getString("error_alert"));						
		}finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);         
        		returnConnection(dbconn);
		}
		settreeproperties(templateInputs); 				
		return templateInputs;
	}

	HashMap validateFormData()
	{
		return null;
	}

	String getTemplateName()
	{
		return "org_manage_hierarchy_levels_template.htmp";
	}

	String getSubmitPage()
	{		
		return null;
	
	}

	String getCancelPage()
	{
		return null;
		

	}

	/**
	 * Reads the entry whose ORG_HIERARCHY_ID equals level_id and stores its path name, its own
	 * parent id and its level; if no row matches, these keys stay unset. It closes only its own
	 * statement and result set, leaving the connection to the caller.
	 */
	private void setpageproperties(HashMap display_map,Connection dbconn,int org_level,int level_id,int ent_id)
	{	
		PreparedStatement statement = null;
		ResultSet rs=null;
		String statementStr="";
		try
		{								
			statementStr = "select PARENT_ORG_LEVEL_ENTRY_ID,ORG_LEVEL,HIER_PATH_NAME from SI_ORG_HIERARCHY_LEVELS_V where ORG_HIERARCHY_ID="+level_id+" and enterprise_id="+ent_id;
			statement = SQLHelper.prepareStatement(dbconn, statementStr);		
			if(statement!=null)
			{
				rs=SQLHelper.executeQuery(dbconn,statement);				
				if(rs.next())
				{					
					display_map.put("level_display_name",rs.getString("HIER_PATH_NAME"));
					display_map.put("prev_level_id",rs.getString("PARENT_ORG_LEVEL_ENTRY_ID"));
					display_map.put("perv_org_level",rs.getString("ORG_LEVEL"));					
				}				
			}
		}catch ( SQLException ex ){
			Logger.error(CLASS_ID,"SQLException:" + ex.getMessage(), null );							
			display_map.put("error_alert", getResource().getString("error_alert"));						    	
		}catch ( Exception e ){
			Logger.error(CLASS_ID,"exception:" + e.getMessage(), null );							
			display_map.put("error_alert", getResource().getString("error_alert"));						
		}finally{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(statement);         
    	}	
	}

	/**
	 * Works like the entities page's tree handling but uses the hier_ session keys and the
	 * ishiertreenodeavbl flag, so the two pages keep separate tree state. next_level or prev_level
	 * clears the saved state, state parameters such as 4 and 9 become "&state=4&state=9", and
	 * without them the saved node decides whether the flag is "Y".
	 */
	void settreeproperties( HashMap map){
		
			String node="";
			String tree_value="";
			String[] tree_array=null;
			String nodeid="";
			
			if(getStringParameterValue("next_level")!=null || getStringParameterValue("prev_level")!=null ){
				map.put("ishiertreenodeavbl","N");
				getSession().putValue("hier_node","");
				getSession().putValue("hier_tree_state","");	
				}
				
				tree_array=getStringParameterValues("state");
				if (tree_array!= null){
						map.put("ishiertreenodeavbl", "Y");
						node=getStringParameterValue("nodeid");
						map.put("node",node);
					for( int i=0; i< tree_array.length; i++)
					{
							 tree_value=tree_value + "&state="+tree_array[i];
							Logger.debug(CLASS_ID,"the state str="+tree_value,null);
							
					}										
					map.put("state",tree_value);
					getSession().putValue("hier_node",node);
					getSession().putValue("hier_tree_state",tree_value);
				}
				else{
					// These session values are written as Strings by the branch above.
					if(getSession().getValue("hier_node")!=null)
						nodeid=(String)getSession().getValue("hier_node");
					if(getSession().getValue("hier_tree_state")!=null)	
						tree_value=(String)getSession().getValue("hier_tree_state");
					if(nodeid.length()!=0){
						map.put("node",nodeid);
						map.put("ishiertreenodeavbl","Y");
						map.put("state",tree_value);
						}
					else
						map.put("ishiertreenodeavbl","N");
				}
		
	}
}
