/*
 * Builds the template data for a paged list of org entities whose parent is the entity named by
 * the org_entity_parent_id request parameter. The list is limited to the session's enterprise and
 * can be narrowed by a case-insensitive substring of the entity name. producePageData reads the
 * request, sets the scroller page, runs the query and turns each row the scroller accepts into a
 * map in "entities". For parents other than 1 it then calls setpageproperties on the same
 * still-open connection, before the finally block returns that connection. settreeproperties last
 * saves or restores the org tree state in the session.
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
* to display all the org entities under a particular parent entity
*/
public class Manageorgentities extends com.fendatix.systemi.client.servlet.servant.BaseFormProcessor 
{
   /**
    * Tag passed to the logger and to getDefaultConnection.
    */
   protected static String CLASS_ID = "Manageorgentities";	
   private com.fendatix.systemi.client.servlet.servant.ScrollHelper scroller;	 
  
   public Manageorgentities() 
   {
   	super();
   	super.setUseWrapper(true);
   	// One scroller per processor object; producePageData calls setPage on it before any row is
   	// read.
   	scroller = new com.fendatix.systemi.client.servlet.servant.ScrollHelper(10, 5);   
   }

   protected String getNoParametersPage(){
   	return "Connectionerror";
   }
   
    protected Object[] getAllowences() {
     	return com.fendatix.systemi.client.servlet.servant.Appsetup.ALLOWED_RESPS;
   }

	HashMap producePageData()
	{
		HashMap templateInputs = new HashMap();
		String statementStr="";		
		Connection dbconn=null;
		PreparedStatement statement = null;
		ResultSet rs=null;
		DateConverter dateConverter = null;					
		String description_str="";
		String descript_str="";
		
		// error_alert starts empty so the key is present; the catch blocks and the missing-parent
		// branch replace it with the localized message.
		templateInputs.put("APP_ADM","_on");	
		templateInputs.put("error_alert", "");		
		
		String search_str="";
		if(getStringParameterValue("search1") != null)
			templateInputs.put(":x_search", getStringParameterValue("search1"));
		
		String pageNumber = "1";
		
		if(getStringParameterValue("page") != null)
			templateInputs.put("page", getStringParameterValue("page"));

		// A missing or empty page parameter selects page 1; otherwise the scroller reads the page
		// from the request itself, while pageNumber keeps the raw string for the per-row links.
		if(getStringParameterValue("page") == null) 
		{
			scroller.setPage(1);
			pageNumber = "1";
		}
		else if(getStringParameterValue("page").equals("")) 
		{
			scroller.setPage(1);
			pageNumber = "1";
		}
		else 
		{
			scroller.setPage(super.req);
			pageNumber = getStringParameterValue("page");
		} 
		// Normalised to "" so the length checks below decide both whether the LIKE clause exists
		// and whether a value is bound to it.
		search_str=getStringParameterValue("search1");
		if(search_str==null)
		{      
			search_str="";
		} 
			
			
		templateInputs.put("Search", search_str);
		
		if(getStringParameterValue("org_entity_parent_id") != null && !getStringParameterValue("org_entity_parent_id").equals(""))	
		{	
			templateInputs.put("org_entity_parent_id",getStringParameterValue("org_entity_parent_id"));		
			// This parse sits outside the try block, so a non-numeric parent id throws
			// NumberFormatException out of this method.
			int org_entity_parent_id = Integer.parseInt(getStringParameterValue("org_entity_parent_id"));
			
			// The session must hold "enterpriseid" as an Integer for this cast and unboxing to
			// succeed.
			int ent_id = ((Integer)this.getSession().getValue("enterpriseid")).intValue();
			// Paging state carried into the scroller links, e.g. parent 7 gives
			// "...&org_entity_parent_id=7&random=<n>". A fresh random number is appended on every
			// request.
			String  stateStr1 = "&search1="+HttpUtils.urlEncode(search_str);
			stateStr1 += "&org_entity_parent_id="+getStringParameterValue("org_entity_parent_id");
			StringBuffer stateStr2 = new StringBuffer(stateStr1);
			stateStr2.append("&random="+super.UNIQUE_GEN.nextInt());
			templateInputs.put(".customizer", stateStr2.toString());
			// Parent and enterprise ids are written into the SQL text as ints; only the search
			// text goes through a bind parameter.
			statementStr = "select ORG_ENTITY_ID,ORG_ENTITY_NAME,PARENT_ORG_ENTITY_ID,DESCRIPTION,START_DATE,END_DATE from SI_ORG_ENTITY_HIERARCHY_V where PARENT_ORG_ENTITY_ID=" + org_entity_parent_id+" and ENTERPRISE_ID="+ent_id;
			// The placeholder exists only when a search is given, so the setString at index 1
			// below is guarded by the same test.
			if(search_str.length() > 0)
			{
				statementStr += " and upper(ORG_ENTITY_NAME) like upper(?)";	
			}
			// Newest entities come first.
			statementStr += " order by  CREATION_DATE DESC"; 
			String org_name = "";
			dateConverter = DateConvFactory.getInstance("DATE_ONLY");
			
			try
			{							
				dbconn=getDefaultConnection(CLASS_ID, false);									
				statement = SQLHelper.prepareStatement(dbconn, statementStr);
				// If no statement is prepared, neither "entities" nor the paging data is set, but
				// the parent lookup below still runs.
				if(statement!=null)
				{
					if(search_str.length() > 0)
						statement.setString(1, "%" + search_str + "%");
					rs=SQLHelper.executeQuery(dbconn,statement);						
					ArrayList prof_values = new ArrayList();	
					HashMap collect = null;						
											
					// Every row is fetched. scroller.next() decides whether the current row
					// belongs to the requested page, and rows outside it are skipped.
					while(rs.next())
					{								
						if (scroller.next()) 
						{
							collect = new HashMap();								
							collect.put("org_entity_id",""+rs.getInt("ORG_ENTITY_ID"));									
							collect.put(":search_name", search_str);		   	
							collect.put("page", pageNumber);		
							collect.put("org_entity_parent_id",rs.getString("PARENT_ORG_ENTITY_ID"));
							org_name =rs.getString("ORG_ENTITY_NAME");
							collect.put("org_entity_name",org_name);									
							// Descriptions longer than 50 characters are cut for the short column,
							// e.g. 120 characters becomes the first 50 plus "...". The full text
							// goes to rolloverString.
							description_str=rs.getString("DESCRIPTION");
																							
							if(description_str!=null)
							{										
								if(description_str.length() > 50)
									descript_str = description_str.substring(0, 50) +"...";
								else
									descript_str = description_str;
							}
							
							collect.put("org_entity_description", EscapeHelper.rolloverString(description_str));
							collect.put("org_entity_descript",descript_str);
							// Reset after each row so that a row with a null description does not
							// inherit the previous row's short text.
							description_str="";
							descript_str="";
							collect.put("start_date",dateConverter.dateToString(rs.getTimestamp("start_date")));			
							collect.put("end_date",dateConverter.dateToString(rs.getTimestamp("end_date")));		
							applyUniqueId(collect);
							triggerRowColor(collect);
							prof_values.add(collect);
						}		
					}
					templateInputs.put("entities", prof_values);
					scroller.apply(templateInputs, stateStr2.toString());			
				}				
				// Parent 1 gets no path name or parent id. For any other parent, the lookup reuses
				// dbconn, which is still open here.
				if(org_entity_parent_id != 1)
				{	
					setpageproperties(templateInputs,dbconn,org_entity_parent_id,ent_id);	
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
		}//end of org_entity_parent_id if
		else{
			templateInputs.put("error_alert", getResource().getString("error_alert"));	
			return templateInputs;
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
		return "org_manage_entities_template.htmp";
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
	 * Reads the parent entity's own row to put its ORG_PATH_NAME and its parent id into the map;
	 * if no row matches, neither key is set. It uses the caller's connection and closes only its
	 * own statement and result set.
	 */
	private void setpageproperties(HashMap display_map,Connection dbconn1 ,int org_entity_parent_id,int ent_id)
	{
		PreparedStatement statement = null;
		ResultSet rs=null;
		String statementStr="";
		try
		{
			statementStr = "select PARENT_ORG_ENTITY_ID, ORG_PATH_NAME from SI_ORG_ENTITY_HIERARCHY_V where ORG_ENTITY_ID="+org_entity_parent_id+" and enterprise_id="+ent_id;
			statement = SQLHelper.prepareStatement(dbconn1, statementStr); 			
			Logger.debug(CLASS_ID," the display name query"+statementStr,null);	
			if(statement!=null)
			{
				rs=SQLHelper.executeQuery(dbconn1,statement);				
				if(rs.next())
				{
					display_map.put("entity_display_name",rs.getString("ORG_PATH_NAME"));
					display_map.put("prev_entity_id",rs.getString("PARENT_ORG_ENTITY_ID"));								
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
	 * A next_level or prev_level parameter first clears the saved node and state. Repeated "state"
	 * parameters are then joined, e.g. values 3 and 8 become "&state=3&state=8", and saved with
	 * nodeid. Without them the saved values are restored, and the flag is "Y" only when the saved
	 * node is non-empty, so it is also "Y" after a clear when state parameters are present.
	 */
	void settreeproperties( HashMap map){
		
			String node="";
			String tree_value="";
			String[] tree_array=null;
			String nodeid="";
			
			if(getStringParameterValue("next_level")!=null || getStringParameterValue("prev_level")!=null ){
				map.put("isorgtreenodeavbl","N");
				getSession().putValue("org_node","");
				getSession().putValue("org_tree_state","");	
				}
				
				tree_array=getStringParameterValues("state");
				if (tree_array!= null){
						map.put("isorgtreenodeavbl", "Y");
						node=getStringParameterValue("nodeid");
						map.put("node",node);
					for( int i=0; i< tree_array.length; i++)
					{
							 tree_value=tree_value + "&state="+tree_array[i];
							Logger.debug(CLASS_ID,"the state str="+tree_value,null);
							
					}										
					map.put("state",tree_value);
					getSession().putValue("org_node",node);
					getSession().putValue("org_tree_state",tree_value);
				}
				else{
					// Both session values are written as Strings by the branch above, which is
					// what these casts rely on.
					if(getSession().getValue("org_node")!=null)
						nodeid=(String)getSession().getValue("org_node");
					if(getSession().getValue("org_tree_state")!=null)	
						tree_value=(String)getSession().getValue("org_tree_state");
					if(nodeid.length()!=0){
						map.put("node",nodeid);
						map.put("isorgtreenodeavbl","Y");
						map.put("state",tree_value);
						}
					else
						map.put("isorgtreenodeavbl","N");
				}
		
	}

}
