/*
 * Serves a form that assigns activities to a role, showing the enterprise's activities as two
 * paged, searchable lists: available on the left and assigned on the right. producePageData builds
 * both lists, taking the assigned set from the database on the first request and afterwards from
 * the ids the page posts back, with pending add or remove ticks applied. validateFormData records
 * ticked checkboxes in session lists so selections survive paging. It then either redraws the page
 * or, on any other action, deletes the role's current activities and inserts each posted one
 * through the same stored procedure on one connection. The session map is the state shared between
 * both methods, and separate left and right ScrollHelper fields keep each list's paging apart.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.SQLMisc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Orglinkactivitiestorole extends BaseFormProcessor {

	/**
	 * Tag passed to Logger and to getDefaultConnection for every message and connection in this
	 * class.
	 */
	static final String CLASS_ID =  "Orglinkactivitiestorole";

	static final String SEARCH_R = "searchr";
	static final String SEARCH_L = "searchl";
	static final String PAGE = "page";
	static final String ROLE_ID = "roleid";
	static final String ROLE_NAME = "rolename";
	static final String REMOVE = "remove";
	static final String ADD = "add";
	
	static final String ASSIGNED_LIST = "assigned_list";
	static final String AVAIL_LIST = "avail_list";
	static final String ACT_CONCAT_NAME = "act_concat_name";
	/**
	 * Key in each activity row map holding the activity id as a string; within one request a row
	 * lands in either the available or the assigned display list, never both.
	 */
	static final String ACT_ID = "actid";

	/**
	 * ACT_ID_L and ACT_ID_R are prefixes of per-row hidden inputs such as actid_l_0, actid_l_1;
	 * ACT_ID_ADD and ACT_ID_REMOVE prefix the checkbox with the same index, which is posted only
	 * when ticked.
	 */
	static final String ACT_ID_L = "actid_l";
	static final String ACT_ID_R = "actid_r";
	static final String ACT_ID_ADD = "actid_add";
	static final String ACT_ID_REMOVE = "actid_remove";
	
	static final String ENT_ID = "entid";
	
	ScrollHelper scrollerl;
	ScrollHelper scrollerr;

	static final String SCROLL_L = "scrollbarl";
	static final String SCROLL_R = "scrollbarr";

	/**
	 * Request parameter naming the submitted action; its value decides between a fresh load, a
	 * redraw and a save in both form methods.
	 */
	static final String ACT_FLG="act";

	/**
	 * Session keys of ticked ids: idlist_l holds ids ticked in the available (left) list, ready
	 * for ADD, and idlist_r holds ids ticked in the assigned (right) list, ready for REMOVE.
	 */
	static final  String ID_LIST_L = "idlist_l" ;
	static final  String ID_LIST_R = "idlist_r" ;

	static final String CHECKED = "checked";
	static final String SELECTED = "selected";

	static final String PRODUCE = "produce";
	static final String NUM = "num";
	static final String SEARCH_M = "searchm";
	static final String PAGE_M = "pagem";
	static final String PAGE_R = "pager" ;
	static final String PAGE_L = "pagel" ;

	static final String ALERT_MSG = "alertmsg";
	static final String CURR_ASSIGNED_LIST = "curr_assigned_list";
	/**
	 * Multi-valued request parameter carrying the whole assigned set between requests; a save
	 * makes exactly these ids the role's activities.
	 */
	static final String ASSIGNED_ACTS = "assigned_acts";
	
	/** Procedure names is calling stored proc */
	static String procName = "SI_MULTIORG_SV.process_role_activity";
	/**
	 * Same procedure as procName, with one placeholder per entry of params in the same order, so
	 * position 2 is x_activity_id and positions 8 and 9 are the error code and message outputs.
	 */
	static String  deleteproc = "call SI_MULTIORG_SV.process_role_activity(?,?,?,?,?,?,?,?,?)";

	/** parameters for the stored procedure */
	static String [] params =
	{
	"x_mode",
	"x_activity_id",
	"x_role_id",
	"x_created_by",
	"x_last_updated_by",
	"x_comments",
	"x_xml",
	"x_error_code",
	"x_error_message"
	} ;

	/**
	* The parameter types for the stored proc call - index 0 holds the type as
	* indicated by java.sql.Types and index 1 the direction [ '0' for IN ,
	* '2' for IN OUT ].
	**/

	public static int[][] paramTypes = { {Types.VARCHAR,0} , {Types.INTEGER,0} , {Types.INTEGER,0} , {Types.INTEGER,0} , {Types.INTEGER,0} , {Types.VARCHAR,0} , {Types.VARCHAR,0} , {Types.INTEGER,2} , {Types.VARCHAR,2} } ;


/** Configure the helper variables . */

	{
		this.setUseWrapper( true ) ;

		// Each list gets its own ScrollHelper, so paging one list does not move the other.
		scrollerl = new ScrollHelper(10,5 ,"l" ) ;
		scrollerr = new ScrollHelper(10,5 ,"r" ) ;

	}

/**
*@see BaseFormProcessor#producePageData()
*
**/
	HashMap producePageData()
	{
		// Values are put into the session map so they are still there for the next request and for
		// validateFormData.
		HashMap sessionValues = getSessionData();
		boolean isFirstTime=true;

		// Any action other than these seven, including none, which defaults to "", counts as a
		// fresh entry: earlier session state is discarded and the assigned set is read from the
		// database below.
		if(!getStringParameterValue(ACT_FLG,"",0).equals(ADD) && !getStringParameterValue(ACT_FLG,"",0).equals(REMOVE) && !getStringParameterValue(ACT_FLG,"",0).equals(SCROLL_L) && !getStringParameterValue(ACT_FLG,"",0).equals(SCROLL_R) && !getStringParameterValue(ACT_FLG,"",0).equals(SEARCH_R)  && !getStringParameterValue(ACT_FLG,"",0).equals(SEARCH_L)  && !getStringParameterValue(ACT_FLG,"",0).equals(PRODUCE))
		{
			isFirstTime=true;
			sessionValues.clear();
			sessionValues.put( "APP_ADM", "_on" );
		}
		else
		{
			isFirstTime=false;
		}

		sessionValues.put( SEARCH_M , getStringParameterValue(SEARCH_M,"",0));
		sessionValues.put( PAGE_M, getStringParameterValue( PAGE_M,"",0));
		sessionValues.put( PAGE_R , getStringParameterValue( PAGE_R,"",0));
		sessionValues.put( PAGE_L , getStringParameterValue( PAGE_L,"",0));

		// Each helper reads its current page from the request before any rows are counted.
		scrollerl.setPage(req);
		scrollerr.setPage(req);
		
		// ids checked in the available list (to add) and in the assigned list (to remove)
		ArrayList addlist = (ArrayList) sessionValues.get(ID_LIST_L) ;
		// Both may be null on a first visit; the display loop below checks for null before using
		// them.
		ArrayList removelist = (ArrayList)sessionValues.get(ID_LIST_R);		
		
		Connection con = null;
		try
		{
			// If this fails, con stays null, the error is logged, and con is only returned in the
			// finally block when it was set.
			con = getDefaultConnection(CLASS_ID , false) ;
		}
		catch (Exception e)
		{
			Logger.error(CLASS_ID , "exception obtaining connection.." + e  ,e);
		}

		// "-1" is used when no role id is posted.
		String  curr_role_id = getStringParameterValue(ROLE_ID, "-1" , 0);
		sessionValues.put(ROLE_ID, curr_role_id);	

		String rolename = getStringParameterValue(ROLE_NAME, "-1" , 0);
		sessionValues.put(ROLE_NAME, rolename);
		// String.valueOf turns a missing session value into the text "null".
		String enterpriseid = String.valueOf(getSession().getValue("enterpriseid"));
		String search_r = getStringParameterValue(SEARCH_R, "" , 0);
		String search_l = getStringParameterValue(SEARCH_L, "" , 0);

		sessionValues.put(SEARCH_R ,  search_r);
		sessionValues.put(SEARCH_L ,  search_l);

		final ArrayList assignedList =  new  ArrayList();
		final ArrayList availList = new ArrayList();
		List assigned_l =  new ArrayList();
		List avail_l =  new ArrayList();
		List assigned_part_l = new ArrayList();
		String concat = "";
		// All activities of the session's enterprise, sorted by upper-cased name; each row becomes
		// a map with ACT_ID and ACT_CONCAT_NAME that is later tagged for display.
		String sql = "select ACTIVITY_ID, ACTIVITY_NAME from SI_ACTIVITIES_V where ENTERPRISE_ID="+enterpriseid;

		try
		{
			SQLHelper.executeQuery(con,sql+" order by upper(ACTIVITY_NAME)",
			new ResultHandler(){
				public void handle( ResultSet rsItr) throws SQLException
				{
					while (rsItr.next())
					{
						HashMap avail = new HashMap();
						avail.put(ACT_ID , rsItr.getString(1));
						avail.put(ACT_CONCAT_NAME, rsItr.getString(2));
						availList.add(avail);
					}

				}});
				
			// After the first request the page, not the database, supplies the assigned set, so
			// unsaved adds and removes build up until a save.
			if(false == isFirstTime)
			{
				log("not first time, get assigned list from hidden param..");
				if (getStringParameterValues(ASSIGNED_ACTS) != null)
				{
					String[] assigned_arr = getStringParameterValues(ASSIGNED_ACTS);
					for(int i=0; i<assigned_arr.length; i++)
					{
						assignedList.add(assigned_arr[i]);
					}
				}
				// Example: posted assigned_acts {3,5}, idlist_l [7] and action add give {3,5,7};
				// the ticked list is then emptied so those ticks do not show again. Remove uses
				// ArrayList.remove(Object), dropping the first equal string.
				if(getStringParameterValue(ACT_FLG,"",0).equals(ADD))
				{
					for(int i=0; i<addlist.size(); i++)
					{
						assignedList.add((String)addlist.get(i));
					}	
					addlist.clear();
				}		
				if (getStringParameterValue(ACT_FLG,"",0).equals(REMOVE))
				{
					for(int i=0; i<removelist.size(); i++)
					{
					 	assignedList.remove((String)removelist.get(i));
					}
					removelist.clear();
				}	
			}
			else   //assigned list should be from DB
			{
				// The role's current activities, with the role id bound as a string parameter.
				sql = "select ACTIVITY_ID, ACTIVITY_NAME  from SI_ROLE_ACTIVITIES_V where ROLE_ID  = ?";
				PreparedStatement assignedPs = null;
				ResultSet assignedRs = null;
				try
				{
					assignedPs = SQLHelper.prepareStatement(con, sql);
					if (assignedPs != null)
					{
						assignedPs.setString(1, curr_role_id);
						assignedRs = SQLHelper.executeQuery(con, assignedPs);
						while (assignedRs.next())
						{
							assignedList.add(assignedRs.getString(1));
						}
					}
				}
				finally
				{
					SQLHelper.closeResultSet(assignedRs);
					SQLHelper.closeStatement(assignedPs);
				}
			}

			// Each activity goes to one side: left if its id is not in the assigned set, right
			// otherwise. The counters number displayed rows per side from 0, and the dark flags
			// alternate row shading separately for each list.
			int availCounter = 0;
			int assignedCounter = 0;
			boolean availdark=false;
			boolean assigneddark = false;
			String val1 = "";
			String val2 = "";
			for (int i=0;i<availList.size();i++)
			{
				HashMap avail = (HashMap) availList.get(i);
				String avail_act_id = (String)avail.get(ACT_ID);
				String avail_obj_name = (String)avail.get(ACT_CONCAT_NAME);
				if (!existsInList(assignedList,avail_act_id))
				{
					// Because of &&, scrollerl.next() is evaluated only when the search matches,
					// so rows hidden by the search are not counted by the scroller.
					if (doesSearchMatch(search_l , avail_obj_name)&& (scrollerl.next()))
					{
						setDarkRowColor( availdark);
						triggerRowColor( avail);
						availdark = !availdark;
						avail.put(SELECTED,"N");
						// Re-ticks rows whose ids were ticked on another page or in an earlier
						// request.
						if (addlist!=null && addlist.contains(avail_act_id))
						{
							avail.put(CHECKED, CHECKED);
						}
						avail.put(NUM, "" +availCounter );
						avail_l.add(avail);
						availCounter++;
					}
				}
				else // it's an assigned act
				{
					if (doesSearchMatch(search_r , avail_obj_name)&& (scrollerr.next()))
					{
						setDarkRowColor( assigneddark);
						triggerRowColor( avail);
						assigneddark = !assigneddark;
						avail.put(SELECTED,"N");
						if (removelist!=null && removelist.contains(avail_act_id))
						{
							avail.put(CHECKED, CHECKED);
						}
						avail.put(NUM, "" +assignedCounter );
						assigned_l.add(avail);
						assignedCounter++;
					}
					// Added regardless of search or page, so CURR_ASSIGNED_LIST holds every
					// assigned activity, while ASSIGNED_LIST holds only the visible page.
					assigned_part_l.add(avail);
				}

			}
		}
		catch (Exception e)
		{
			// Errors are only logged; the lists built so far are still stored and the page still
			// renders.
			Logger.error(CLASS_ID , "exception occured:" + e  ,e);

		}
		finally
		{
			if (con!=null)
				returnConnection(con);
		}

		sessionValues.put (ASSIGNED_LIST, assigned_l);
		sessionValues.put (AVAIL_LIST , avail_l);
		sessionValues.put (CURR_ASSIGNED_LIST , assigned_part_l);
		// Each scroller's apply is given the other scroller in a one-element array, and the same
		// array is reused for both calls.
		ScrollHelper [] helpers = new ScrollHelper[1];
		helpers[0]= scrollerl;
		scrollerr.apply( sessionValues , "" , helpers);
		helpers[0]= scrollerr;
		scrollerl.apply( sessionValues , "" , helpers);
		return sessionValues ;
	}


	/**
	 * Excute the assign
	*@see BaseFormProcessor#validateFormData()
	*
	**/
	HashMap validateFormData()
	{
		HashMap sessionValues = getSessionData();

		String submitAction = getStringParameterValue(ACT_FLG,"",0);

		// Search and produce only redraw; no ticked lists are updated and nothing is written.
		if (submitAction.equals(SEARCH_R) || submitAction.equals(SEARCH_L) || submitAction.equals(PRODUCE) )
		{
			producePageData();
			return sessionValues ;
		}
		else
		{
			ArrayList addList = new ArrayList() ;
			ArrayList removeList = new ArrayList() ;

			// addList here holds ID_LIST_R, the ticks in the assigned list, and removeList holds
			// ID_LIST_L, the ticks in the available list; each is written back under the key it
			// came from.
			if (sessionValues.get(ID_LIST_R) != null)
			{
				addList = (ArrayList)sessionValues.get(ID_LIST_R) ;
			}
			if (sessionValues.get(ID_LIST_L) != null)
			{
				removeList = (ArrayList)sessionValues.get(ID_LIST_L) ;
			}

			String removeActId = "";
			// Walks actid_r_0, actid_r_1, … until an index is missing. Example: rows 0 to 2 carry
			// ids 4, 9 and 12, and only actid_remove_1 is sent, so 9 is added if absent, 4 and 12
			// are removed if present, and the loop stops at i=3. Ids ticked on other pages stay
			// untouched.
			for(int i=0;(removeActId=getStringParameterValue(ACT_ID_R + "_" + i , null , 0)) != null ; i++)
			{
				if (getStringParameterValue(ACT_ID_REMOVE + "_" + i , null , 0) != null )
				{
					if (!addList.contains(removeActId))
						addList.add(removeActId );
				}
				else
				{
					int a = addList.indexOf(removeActId);
					if (a!=-1)
						addList.remove(a);
				}
			}
			String addActId = "";
			// Same bookkeeping for the available list, driven by actid_l_i and actid_add_i.
			for(int i=0;(addActId=getStringParameterValue(ACT_ID_L + "_" + i , null , 0)) != null ; i++)
			{
				if (getStringParameterValue(ACT_ID_ADD + "_" + i , null , 0) != null )
				{
					if (!removeList.contains(addActId))
						removeList.add(addActId );
				}
				else
				{
					int a = removeList.indexOf(addActId);
					if (a!=-1)
						removeList.remove(a);
				}
			}

			// Search and produce returned earlier, so any action other than scroll, add or remove
			// is a save.
			if (!submitAction.equals(SCROLL_L) && !submitAction.equals(SCROLL_R) && !submitAction.equals(ADD) && !submitAction.equals(REMOVE))
			{
				/* do DB operation */
				String roleid = getStringParameterValue(ROLE_ID, "",0);
				Connection con = null;
				boolean removeflg = false;
				try
				{
					//for DB connection
					con = getDefaultConnection(CLASS_ID , false);
					// Deleting first and then inserting the posted set replaces the role's
					// activities as a whole.
					removeflg=removeactsFromrole(con, roleid);
					// If the delete step fails, the inserts are never attempted and a localized
					// error alert is returned.
					if(!removeflg)
					{
						con.rollback();
						sessionValues.put ("erroralert" , getResource().getString("error_alert") );
						return sessionValues;
					}
					if(getStringParameterValues(ASSIGNED_ACTS) != null)
					{
						String[] assigned_ids =  getStringParameterValues(ASSIGNED_ACTS);
						log("num of assigned cats:" +assigned_ids.length);
						for (int i=0;i<assigned_ids.length;i++)
						{
						// The acting user id comes from the session as an Integer and is passed as
						// both creator and last updater.
						assignActTorole( con , String.valueOf((Integer)getSession().getValue("userid")) , roleid , assigned_ids[i]);
						}
					}
					if(removeflg)
					{
						con.commit();
					}
					// Success returns null, while every failure path returns the session map
					// carrying erroralert.
					return null ;
				}
				catch (StoredProcException se)
				{
					Logger.error(CLASS_ID , "stored proc exception occured:" + se  ,se);
					sessionValues.put ("erroralert" , HttpUtils.toJavaString(se.toString()) );
					return sessionValues;
				}
				catch (Exception e)
				{
					Logger.error(CLASS_ID , "exception occured:" + e  ,e);
					sessionValues.put ("erroralert" , HttpUtils.toJavaString(e.toString()) );
					return sessionValues ;
				}
				finally
				{
					if (con!=null)
						returnConnection(con);
				}
			}
			else
			{
				//to maintain the list
				sessionValues.put(ID_LIST_L, removeList);
				sessionValues.put(ID_LIST_R, addList);
				producePageData();
			return sessionValues ;
			}
		}
	}

	String getTemplateName()
	{
		return "org_link_acts_to_role_template.htmp";
	}
	String getSubmitPage()
	{
		// Leads back to the role management page with the search text URL-encoded and the page
		// value passed on as posted; each is empty when its parameter is absent.
		String _search = "";
		String _page = "" ;
		if(getStringParameterValue(SEARCH_M) != null)
		{
			_search = HttpUtils.urlEncode(getStringParameterValue(SEARCH_M));
		}
		if (getStringParameterValue(PAGE_M) != null)
		{
			_page = getStringParameterValue (PAGE_M);
		}
		return "Manageorgroles?search1="+_search +"&"+PAGE+"="+_page;
	}

	String getCancelPage()
	{
		// Cancel leads to the same page as submit.
		return getSubmitPage();
	}
	static void log(String s)
	{
		// Debug-level trace prefixed with an arrow.
		Logger.debug(CLASS_ID , "-> "+s , null);
	}

	/**
	 * Inserts one role-activity link by calling the stored procedure in INSERT mode with values
	 * keyed by the names in params; on failure it logs both ids and rethrows so the caller's save
	 * stops.
	 */
	void assignActTorole( Connection con , String userid , String roleid , String actid ) throws StoredProcException
	{

		try
		{
			HashMap param = new HashMap();
			param.put("x_role_id" , roleid);
			param.put("x_activity_id" , actid);
			param.put("x_mode" , "INSERT");
			param.put("x_created_by" , userid);
			param.put("x_last_updated_by" , userid);
			SQLHelper.callStoredProcedure ( con , procName , params , paramTypes , param )  ;
		}
		catch (StoredProcException se)
		{
			Logger.error(CLASS_ID,"failed to assign activity "+actid+" to role "+ roleid + "..." , null );
			throw se;
		}

	}
	/**
	 *
	 *	To remove assigned acts from roles
	 */
	boolean removeactsFromrole(Connection con ,String roleid)
	{
		// Prepares one DELETE-mode call with the role id set, then runs it once per activity
		// currently linked to the role, setting only x_activity_id each time. Returns true only
		// when every call reports error code 0, which also holds with no linked activities since
		// both counts are 0; an exception or a null callable gives false.
		PreparedStatement ps = null;
		ResultSet rs = null;
		CallableStatement deleteActivitiesResult = null;
		int errorCode = 0;
		int activityCount= 0;
		int succeeded = 0;
		Object o = null;
		boolean flg =false;
		try
		{

			HashMap paramsdelete = new HashMap();
			paramsdelete.put("x_mode","DELETE");
			paramsdelete.put("x_role_id",roleid );
			deleteActivitiesResult = SQLHelper.prepareCallableStatement(con,params,paramTypes,deleteproc ,paramsdelete, false);
			if (deleteActivitiesResult==null)
			{
				return flg;
			}
			String strFindReportObjects = "select ACTIVITY_ID from SI_ROLE_ACTIVITIES_V where ROLE_ID  = ?";
			ps = SQLHelper.prepareStatement(con, strFindReportObjects);
			if (ps!=null)
			{
				ps.setString(1, roleid);
				rs = SQLHelper.executeQuery(con,ps);
				while (rs.next())
				{
					activityCount++;
					log("THE ACTIVITY ID ==="+ rs.getInt(1));
					deleteActivitiesResult.setInt(2,rs.getInt(1));
					deleteActivitiesResult.execute();
					// Code 0 counts as success; the message is only logged.
					errorCode=deleteActivitiesResult.getInt(8);
					String m=deleteActivitiesResult.getString(9);
					Logger.debug(CLASS_ID , "INSIDE REMOVE ACTIVITES FROM ROLES after EXECUTE" + errorCode + "  MESS="+m, null);
					if (errorCode==0)
					{
						succeeded++;
					}
				}
			}
			// all deletes must succeed, otherwise undo them
			if (activityCount==succeeded){
				flg=true;
			}
			else
			{
				// A partial failure is rolled back here, and the caller rolls back again before
				// reporting.
				con.rollback();
				flg=false;
			}

		}
		catch(SQLException se)
		{
			Logger.error(CLASS_ID,"SQL Exception:"+se.getMessage(), null);
			return false;
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"Exception:"+e.getMessage(), null);
			return false;
		}
		finally
		{
			// Runs on every exit, including the early return, closing the query and the callable
			// statement.
			SQLHelper.closeStatement(ps);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(deleteActivitiesResult);
		}
		return flg;
	}
	/**
	 * Linear search with exact, case-sensitive string comparison of ids, so "7" and "07" do not
	 * match.
	 */
	boolean existsInList(ArrayList l , String s)
	{
		for (int i=0 ; i <l.size() ; i++)
		{
			String s1 = (String)l.get(i);
			if (s1.equals(s))
				return true ;
		}
		return false;
	}


	/**
	Get the allowed of resps
	@return string array of resps.
	**/
	protected Object[] getAllowences()
	{
		// Uses the responsibility list kept in Appsetup rather than its own.
		return Appsetup.ALLOWED_RESPS ;
	}
	/**
	 * A null pattern matches nothing and an empty one, the default when no search is posted,
	 * matches all. Without '%' the whole name must equal the pattern ignoring case, so "sales"
	 * matches "SALES" but not "Sales Report"; with '%' the test goes to SQLMisc.patternMatch.
	 */
	boolean doesSearchMatch(String match , String name)
	{
		            if (match != null)
		            {
		                if (match.length() == 0)
		                    return true;
		                if (match.indexOf('%') == -1)
		                {
		                    if ( match.equalsIgnoreCase(name))
		                        return true;
		                }
		                else if (SQLMisc.patternMatch(name, match, true))
		                    
		                    return true;
		            }
		            return false;
		        }
}
