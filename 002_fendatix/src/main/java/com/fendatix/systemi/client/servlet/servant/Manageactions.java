/*
 * Lists an enterprise's actions, optionally filtered by a name pattern, as a paged table for users
 * who hold the manage-alerts responsibility. producePageData runs one query over si_actions joined
 * with si_action_edit_v, uses the ScrollHelper to decide which rows belong on the requested page,
 * and looks up each action type's display meaning. Each kept row becomes a map with an edit
 * target, a shortened description and either an edit link or an icon. validateFormData does no
 * work and returns null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class Manageactions extends BaseFormProcessor {

	private static final String CLASS_ID = "Manageactions";

	/**
	 * Built once in the constructor; producePageData calls setPage(req) before rows are counted
	 * with next(), and calls apply at the end to add the paging data.
	 */
	private ScrollHelper scroller;
	public Manageactions()
	{
		super();
		setUseWrapper(true);
		scroller= new ScrollHelper(10,5);
	}

	/**
	 * Returned by getAllowences as the responsibilities allowed to use this page.
	 */
	static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_ALERTS};

	
	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

	HashMap producePageData() {
		Connection cn = null;
		PreparedStatement s=null;
		ResultSet rs=null;
		ResultSet rs_inner = null;
		scroller.setPage(req);
		HashMap hash = getSessionData();
		hash.clear();
		hash.put("ALR_MNG","_on");
		hash.put("helppage","Manage_Actions.htm");
		String search[] = getStringParameterValues("search_name");
		// str_search is null when no search parameter was sent, and that choice selects the
		// unfiltered query below.
		String [] str_search={""};
		if(search!=null)
			str_search[0]=search[0];
		else
			str_search = null;

		// Used when no page parameter is given, so the first page is shown.
		String default_page_no[] ={"1"};
		String page_no_array[] = getStringParameterValues("page");
	  	if(page_no_array == null) page_no_array = default_page_no;
   		hash.put("scrollbar", null);
   		hash.put("page",page_no_array[0]);
   		hash.put(":search1", getStringParameterValue("search1","",0));

		PreparedStatement custStmt=null;

		try
	   	{
		 	cn = getDefaultConnection("Manageactions",false);
			String sql="";
			if(str_search!=null)
			{
				if("".equals(str_search[0]))
					str_search[0] = "%%";
				sql="select  l.CORRECTIVE_ACTION_ID cid,k.action_name action_name, k.action_type action_type, k.description description, k.action_id action_id,"
					+" l.corrective_action_id corrective_action_id from si_action_edit_v k , si_actions l where l.action_id=k.action_id and upper(k.action_name) like upper(?)"+
					" and k.enterprise_id=? ORDER BY CREATION_DATE DESC";

				s = cn.prepareStatement(sql);
				// The * wildcard becomes % and + becomes a space; for example, rep*+log becomes
				// rep% log.
				s.setString(1,str_search[0].replace('*','%').replace('+',' '));
				s.setString(2,getSession().getValue("enterpriseid").toString());
			}
			else
			{
				sql="select l.CORRECTIVE_ACTION_ID cid,k.action_name action_name, k.action_type action_type, k.description description, k.action_id action_id,"
				+" l.corrective_action_id corrective_action_id from si_action_edit_v k , si_actions l where l.action_id=k.action_id"+
				    " and k.enterprise_id=? ORDER BY CREATION_DATE DESC";
				  
				s=cn.prepareStatement(sql);
				s.setString(1,getSession().getValue("enterpriseid").toString());
			}
			rs = s.executeQuery();
			Vector v = new Vector();
			// Prepared once and rebound for each row to fetch the action type's display text.
			custStmt  = cn.prepareStatement("select meaning from si_lookups where lookup_type=? and lookup_code=?");
			while(rs.next())
			{
			   // Rows for which next() is false are read but produce no row map.
			   if (scroller.next() )
 			   {
			   HashMap row = new HashMap();
			      custStmt.setString(1,"ACTION_TYPE");
			      custStmt.setString(2,rs.getString("action_type"));
			      rs_inner = custStmt.executeQuery();
			      // A row whose action type has no lookup entry is dropped, and err_alert is set
			      // instead.
			      if (rs_inner.next()) {
			      	row.put("ACTION_ID", rs.getString("action_id"));
					String action_nam=rs.getString("action_name");
					row.put("ACTION_NAME", action_nam);
				
				    row.put("ACTION_TYPE", rs_inner.getString("meaning"));
				

					String description ="";
					String description1="";
					if (rs.getString("description") != null)
					   description = rs.getString("description").trim();
					// Descriptions longer than 36 characters are cut to 36 and given "...", so a
					// 40-character description becomes 39 characters.
					if (description.length() > 36 )
					   description1 = description.substring(0,36)+"...";
					else
					   description1 = description;
					description = EscapeHelper.rolloverString(description);

					row.put("DESCRIPTIONSHORT", description1);
					row.put("DESCRIPTION",description);
					row.put("page",page_no_array[0]);
					String correction_action_id=rs.getString("corrective_action_id");
					row.put("CORRECTIVE_ACTION_ID",correction_action_id);
					row.put(":CORRECTIVE_ACTION_NAME",action_nam);
					int action_type=rs.getInt("action_type");
				

					// Types 6 to 9 and 11 select an edit servlet; other types of 6 or more get an
					// empty class name. For example, type 8 with id 55 gives
					// Edithttpactions?x_corrective_action_id=55&x_action_name=.
					if(action_type>=6)
					{
					String string_of_class_name="";
					if(action_type==8)
						string_of_class_name="Edithttpactions";
					if(action_type==7)
						string_of_class_name="Editshellactions";
					if(action_type==9)
						string_of_class_name="Editjavaactions";
					if(action_type==6)
						string_of_class_name="Editsqlactions";
					if(action_type==11)
						string_of_class_name="Sqlactiondetails";


					row.put("class_name",string_of_class_name+"?x_corrective_action_id="+correction_action_id+
					"&x_action_name=");
					// pencil link to edit the existing record
					row.put(":nam",action_nam);
					Vector link=new Vector();
					link.add(row);
					// With no corrective action id, null or 0, no edit link is shown; type 10 gets
					// a red cross and other types get an N/A icon.
					if( rs.getString("cid") == null || rs.getInt("cid")==0 )
					{
						row.put("pencil",null);
						if( action_type==10 )
							row.put(".nullbox", "<img src="+imgRoot+"/red_cross.gif height=11 width=9 border=0>");
					         else  
						row.put(".nullbox", "<img src="+imgRoot+"/new_not_required.gif height=9 width=18 border=0 alt=\"N/A\">");

					}
					else{
						// The pencil entry is a one-element Vector that holds this same row map.
						row.put("pencil",link);
					}
					
					}
					else
					{
						// Types below 6 all point to Geteditactiondetails and show a red cross
						// without an edit link.
						row.put("class_name","Geteditactiondetails?");
						row.put(".nullbox", "<img src="+imgRoot+"/red_cross.gif height=11 width=9 border=0>");
						row.put("pencil",null);
					}
					
					if(search!=null)
					{
					// % is turned back into * so the search term is shown in its typed form.
					row.put("search_name",search[0].replace('%','*'));
					row.put(":search_name",search[0].replace('%','*'));
					}
					triggerRowColor(row);
					addLabelNames(row);
					v.add(row);
			      }
			      else
			      {
			      	hash.put("err_alert", "Error in lookup table");
			      }
			   }
			}
            hash.put("assigned_action",v);
			if(search!=null){
			   // Stored in SQL form, with * as % and + as a space.
			   hash.put("search_name",search[0].replace('*','%').replace('+',' '));
			}
	        if(search!=null)
	         scroller.apply(hash,"&search_name="+HttpUtils.urlEncode(search[0].replace('%','*')));
	        else
               scroller.apply(hash,null);
	        return hash;
		}
	   	catch(SQLException e1)
		{
			// SQL failures put the exception into err_alert and still return the page hash.
			hash.put("err_alert", e1);
			Logger.error(CLASS_ID,"SQL exception while gettting actions :",e1);
			return hash;
		}
		catch(Exception e)
	   	{
			hash.put("err_alert", e);
			Logger.error(CLASS_ID,"Exception while gettting actions :",e);
			return hash;
		}
		finally
	   	{
		// Runs on every path and closes the last inner result set, both statements and the
		// connection.
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeResultSet(rs_inner);
		SQLHelper.closeStatement(s);
		SQLHelper.closeStatement(custStmt);
			returnConnection(cn);
		}
	}

	HashMap validateFormData() {
		// Returns null because this page builds no submission result.
		return null;
	}
	String getTemplateName() {
		return "alertmgr_manage_actions_template.htm";
	}
	String getSubmitPage() {
		return "Manageactions";
	}
	String getCancelPage() {
		return null;
	}
}
