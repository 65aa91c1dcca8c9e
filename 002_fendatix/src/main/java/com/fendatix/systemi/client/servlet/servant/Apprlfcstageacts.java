/*
 * Serves a two-list form that assigns activities to one approval lifecycle stage. The left list
 * holds the enterprise's active activities and the right list the ones attached to the stage, each
 * paged by its own ScrollHelper. On an init request producePageData loads both lists from the
 * database into the session under AVAIL_LIST and ASSIGN_LIST. Later requests reuse those session
 * lists, so adds, removes and ticks survive paging without touching the database. validateFormData
 * first runs put_in_hash, which routes the source parameter to the add, remove or scroll handler
 * that edits the session lists in place. Unless submit_flag is produce, it then deletes the
 * stage's activity rows, reinserts the assigned list through a stored procedure, and commits only
 * when every step reports success.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class Apprlfcstageacts extends BaseFormProcessor{

	/**
	 * Request parameter names that are also map keys, shared by the session lists, the form fields
	 * and the entries passed to processStageActivities.
	 */
	static final String LIFECYCLEID = "lifecycleid";
	static final String STAGEID = "stageid";
	
	static final String SHORTNAME = "shortname";
	static final String NAME = "name";
	
	/**
	 * Session keys for the full available and assigned lists; they carry the working copy between
	 * requests until a save succeeds or an init request reloads them.
	 */
	static final String AVAIL_LIST = "AVAIL_LIST";
	static final String ASSIGN_LIST = "ASSIGN_LIST";
	
	/**
	 * scrollerl pages the available list and scrollerr the assigned list; they are instance
	 * fields, so each request sets their page before using them.
	 */
	private ScrollHelper scrollerl;
	private ScrollHelper scrollerr;
	private static final String CLASS_ID ="Apprlfcstageacts";

	public Apprlfcstageacts() {
		super();
		
		setUseWrapper(true);

		// set up the scroll handlers, use 10 entries/pg, 5 pages step.
		scrollerl= new ScrollHelper(10,5, "l");
		scrollerr= new ScrollHelper(10,5, "r");
	}

	HashMap producePageData() 
	{
		// Builds the page model in the session map and returns it; the two visible pages go under
		// activities and assignedactivities.
		HashMap session = getSessionData();

		//Get the init
		int init = getIntParameterValue("init",-1,0);
		// init=1 marks a fresh entry into the page; it wipes every session key so no state from an
		// earlier stage carries over.
		boolean is_init = (init == 1)?true:false;

		if (is_init)
		{
			session.clear();
		}

		//Debug
		Enumeration names = req.getParameterNames();
		while (names.hasMoreElements()) 
		{
			String name = names.nextElement().toString();
			Logger.debug(CLASS_ID,"-producePage-.....Param names/value... "+name+"   "+getStringParameterValue(name), null);
		}

		session.put("APP_ADM", "_on");

		//MetricId
		int metricId = getIntParameterValue("metric_id", -1, 0);
		session.put("metric_id", "" + metricId);

		//The page # for scroll bar
		session.put("page_lcs", getStringParameterValue("page_lcs", "1", 0));

		//The search filter for scroll bar
		session.put("search_lcs", getStringParameterValue("search_lcs","",0));
		
		//The page # for scroll bar
		session.put("page_stages", getStringParameterValue("page_stages", "1", 0));

		//The search filter for scroll bar
		session.put("search_stages", getStringParameterValue("search_stages","",0));

		Connection conn =null;
		String dmsg="";

		//Make query statements
		try
		{
			//Get the connection
			conn = getDefaultConnection(CLASS_ID,false);

			//Now start page process
			String src = getStringParameterValue("source", "scrollbarl", 0);
			// "page" is the page number sent by whichever scrollbar was clicked; x_pagel and
			// x_pager carry the other list's current page so that list stays where it was.
			int curpg = getIntParameterValue("page", 1, 0);

			int curpgl = getIntParameterValue("x_pagel", 1, 0);
			int curpgr = getIntParameterValue("x_pager", 1, 0);

			//save it. Should add default value..!!
			if (src.equals("scrollbarl") )
			{
				// The clicked scrollbar takes "page" and the other list keeps its own value; e.g.
				// source=scrollbarr, page=3, x_pagel=2 gives right page 3 and left page 2.
				scrollerl.setPage(curpg);
				session.put("x_pagel", "" + curpg );
				scrollerr.setPage(curpgr);
				session.put("x_pager", "" + curpgr );

			}
			else if (src.equals("scrollbarr") )
			{
				scrollerr.setPage(curpg);
				session.put("x_pager", "" + curpg );
				scrollerl.setPage(curpgl);
				session.put("x_pagel", "" + curpgl );
			}
			else
			{
				// For add, remove and any other source both lists keep their x_page values, and
				// the session copies are not rewritten here.
				scrollerl.setPage(curpgl);
				scrollerr.setPage(curpgr);
			}

			// enterpriseid comes from the HTTP session; if it is missing or not numeric, the
			// exception lands in the catch below and the page shows err_alert.
			String enterpriseid = getSession().getValue("enterpriseid").toString();
			int intEnterpriseid = Integer.valueOf(enterpriseid).intValue();
			String lifecycleid =getStringParameterValue(LIFECYCLEID,"-1",0); 
			session.put(LIFECYCLEID,lifecycleid);	
			String stageid =getStringParameterValue(STAGEID,"-1",0);
			session.put(STAGEID,stageid);	
			
	
			//store all the input filters
			String search_short_name = getStringParameterValue("search_short_name", "", 0);
			session.put("search_short_name", search_short_name);

			String search_name = getStringParameterValue("search_name", "", 0);
			session.put("search_name", search_name);

			String search_short_namew = getStringParameterValue("search_short_namew", "", 0);
			session.put("search_short_namew", search_short_namew);

			String search_namew = getStringParameterValue("search_namew", "", 0);
			session.put("search_namew", search_namew);
			
			
			ArrayList assignList = new ArrayList();
			ArrayList availList = new ArrayList();
			
			// On init, stale lists are removed and both lists, plus the lifecycle and stage names,
			// are read fresh from the database.
			if (is_init)
			{
				session.remove(AVAIL_LIST);	
				session.remove(ASSIGN_LIST);				

				String strLCName = Apprlifecycleedit.getLifeCycleDesc(conn,lifecycleid, enterpriseid);
				session.put("lifecyclename", strLCName);
				String strLCStageName = Apprlifecyclestageedit.getLCStageName(conn, lifecycleid,stageid);
				session.put("stagename", strLCStageName);
				int fpage = getIntParameterValue("fpage", 1,0);
				session.put("fpage",""+fpage);
				String fsearch = getStringParameterValue("fsearch","",0);
				session.put("fsearch",fsearch);
				
				assignList = getAttachedActivities(conn, stageid, enterpriseid);
				availList = getAvailActivities(conn, enterpriseid);
				session.put(ASSIGN_LIST, assignList);
				session.put(AVAIL_LIST, availList);
			}
			else
			{
				// Without init the session lists are reused as put_in_hash edited them; if either
				// is absent, the page works on an empty list.
				if ( session.get(ASSIGN_LIST) != null)
				{
					assignList = (ArrayList)session.get(ASSIGN_LIST);
				}
				
				if ( session.get(AVAIL_LIST) != null)
				{
					availList = (ArrayList)session.get(AVAIL_LIST);
				}
			}

			// The assigned list is sorted by shortname here because adds append new entries at its
			// end.
			Dashboardchartutil.sortStringList(assignList, "shortname");
			
			Logger.debug(CLASS_ID, "111 assign list: ", null);
			Filterchartutil.debugArrayList(assignList);
			Logger.debug(CLASS_ID, "111 avail list: ", null);
			Filterchartutil.debugArrayList(availList);
			
			// Each list is filtered by short name and then by name; the available list uses
			// search_short_name and search_name, the assigned list the w-suffixed filters.
			ArrayList assignSearchList = Documentassignusers.searchNamesFromList(assignList, search_short_namew,SHORTNAME);
			assignSearchList = Documentassignusers.searchNamesFromList(assignSearchList, search_namew,NAME);

			ArrayList availSearchList = Documentassignusers.searchNamesFromList(availList, search_short_name,SHORTNAME);
			availSearchList = Documentassignusers.searchNamesFromList(availSearchList, search_name,NAME);
			
			Logger.debug(CLASS_ID, "111 assign search list: ", null);
			Filterchartutil.debugArrayList(assignSearchList);
			Logger.debug(CLASS_ID, "111 avail search list: ", null);
			Filterchartutil.debugArrayList(availSearchList);
			
			// assign_ids is built from the unfiltered assignList, so an assigned activity stays
			// off the available side even when the assigned filter hides it.
			Vector assign_ids = Lifecyclerolegroupedit.getUserNamesFromList(assignList, SHORTNAME);
			
			//for screen
			ArrayList assignedOnScreen = new ArrayList();
			ArrayList availOnScreen = new ArrayList();

			//Now produce the avail list
			setDarkRowColor(false);
			int i =0;

			// This first pass only counts available entries that are not already assigned, so the
			// page count below matches what the second pass can show.
			int currentMaxSize = 0;

			for(i=0;i<availSearchList.size();i++)
			{
				HashMap entry = (HashMap)availSearchList.get(i);	

				String short_name = (entry.get(SHORTNAME)!=null)?entry.get(SHORTNAME).toString():"";
				
				if (assign_ids.contains(short_name) ==false)
				{
					currentMaxSize++;
				}
			}
			
		
			// Page count is a ceiling division by 10, which has to match the page size given to
			// the ScrollHelper constructors; e.g. 23 entries give 23/10+1 = 3 pages, 20 entries
			// give 2.
			int availMaxPages;
			if (currentMaxSize % 10 == 0)
			{
				availMaxPages  = currentMaxSize / 10;
			}
			else
			{
				availMaxPages = currentMaxSize / 10 + 1;
			}
			
			int currentPage = scrollerl.getPage();
						
			// Falls back to page 1 when everything fits on one page or the page lies past the end,
			// e.g. page 4 with 3 pages; the session copy is reset as well.
			if(currentMaxSize <= 10 || availMaxPages < currentPage)
			{
				scrollerl.setPage(1);
				session.put("x_pagel", "1");
			}
			
			for(i=0;i<availSearchList.size();i++)
			{
				HashMap entry = (HashMap)availSearchList.get(i);

				String short_name = (entry.get(SHORTNAME)!=null)?entry.get(SHORTNAME).toString():"";
				
				if (assign_ids.contains(short_name) == false )
				{
					// Only entries for which scrollerl.next() answers true go on screen; it is
					// called once per unassigned entry in list order, the same entries the first
					// pass counted.
					if ( scrollerl.next() == true )
					{					
						//if it is selected, we also set it as checked for displaying
						String sise = (entry.get("selected")!=null)?entry.get("selected").toString():"N";

						// checked holds an empty map for a selected row and null otherwise, a
						// present-or-absent flag rebuilt on every draw from the stored selected
						// value.
						if (sise.equals("Y") )
						{
							entry.put("checked", new HashMap());
						}
						else
						{
							entry.put("checked", null);
						}
						
						this.triggerRowColor(entry);
	
						availOnScreen.add(entry);
					}
				}
			}

			// Only the current page's rows go into activities; scrollerl.apply then writes its
			// paging state into the same session map.
			session.put("activities", availOnScreen);			
			scrollerl.apply(session);
			

			//Now produce the assigned activities
			setDarkRowColor(false);
			i =0;

			// Unlike the available list, every filtered assigned entry counts, since none is
			// excluded.
			currentMaxSize = assignSearchList.size();

			
			int assignMaxPages;
			if (currentMaxSize % 10 == 0)
			{
				assignMaxPages  = currentMaxSize / 10;
			}
			else
			{
				assignMaxPages = currentMaxSize / 10 + 1;
			}
			
			int currentPageA = scrollerr.getPage();
							
			//reset the assign page to 1 when it is out of range
			if(currentMaxSize <= 10 || assignMaxPages < currentPageA)
			{
				scrollerr.setPage(1);
				session.put("x_pager", "1");
			}
			
			
			// Same page selection as for the available list, driven by scrollerr.
			for(i=0;i<assignSearchList.size();i++)
			{
					HashMap entry = (HashMap)assignSearchList.get(i);
					if ( scrollerr.next() == true )
					{					
						//if it is selected, we also set it as checked for displaying
						String sise = (entry.get("selected")!=null)?entry.get("selected").toString():"N";
	
						if (sise.equals("Y") )
						{
							entry.put("checked", new HashMap());
						}
						else
						{
							entry.put("checked", null);
						}
	
						this.triggerRowColor(entry);
	
						assignedOnScreen.add(entry);
					}
			}		
			
			session.put("assignedactivities", assignedOnScreen);						
			scrollerr.apply(session);
			
			Logger.debug(CLASS_ID, "111 assign on screen list: ", null);
			Filterchartutil.debugArrayList(assignedOnScreen);
			Logger.debug(CLASS_ID, "111 avail on screen list: ", null);
			Filterchartutil.debugArrayList(availOnScreen);

		}
		catch (Exception e)
		{
			// A failure while building the page keeps whatever was already put in the session and
			// adds err_alert; the connection is returned on every path.
			String resourcename = getResource().getString("ERROR_ALERT");
			session.put("err_alert",resourcename);
			Logger.error(CLASS_ID,"Exception: "+e, e);
		}
		finally
		{
			returnConnection(conn);
		}		

		return session;
	}//produce the current initial/default page

	HashMap validateFormData()  
	{
		HashMap session = getSessionData();

		//Now here would come the real process step...
		String STAGEid =getStringParameterValue(STAGEID,"-1",0);

		Connection conn = null;
		CallableStatement cstmt = null;

		// inittrx is set once the delete has returned; only then does the finally block commit or
		// roll back.
		boolean inittrx=false;
		boolean okay =true;

		try
		{
			//Get the connection
			conn = getDefaultConnection(CLASS_ID, false);
			String userId  = getSession().getValue("userid").toString();
			String enterpriseid = getSession().getValue("enterpriseid").toString();

			// Applies the pending add, remove or scroll action to the session lists first, so both
			// a redraw and a save see the edited lists.
			put_in_hash(session);

			// A "produce" submit only redraws the page and returns the session map. A successful
			// save returns null; a failed one returns the session map with err_alert.
			String submit_flag = getStringParameterValue("submit_flag");
			// The produce branch returns before any SQL runs, so nothing is committed or rolled
			// back.
			if ( "produce".equals(submit_flag))
			{
				producePageData();
				return session;
			}
			
			ArrayList assignList = new ArrayList();
			if ( session.get(ASSIGN_LIST) != null)
			{
				assignList = (ArrayList)session.get(ASSIGN_LIST);
			}
			
			// the stage id comes from the request, only a number goes into the SQL
			String str = "DELETE FROM SI_APPR_STAGE_ACTIVITIES WHERE STAGE_ID = "+Long.parseLong(STAGEid)
			+ " and enterprise_id = "+enterpriseid;
			// The delete clears every activity of the stage for this enterprise, and the loop
			// below reinserts the whole assigned list, so the table ends up mirroring ASSIGN_LIST.
			Logger.debug(CLASS_ID, "delete assigned activities str: "+str, null);
			// okay is combined with &=, so one failed step keeps it false for the rest of the
			// method.
			okay &= SQLHelper.executeUpdate(conn,str,false);
							
			inittrx =true;
			
			//first delete current ones and then assign them...
			if (okay )
			{
				// One callable statement is prepared and reused for every row;
				// processStageActivities rebinds all twelve positions on each call.
				String sqlString = Dashboardedit.prepareSQLQuery(si_relationships, PROCESS_APPR_STAGE_ACTIVITIES);
				cstmt = conn.prepareCall(sqlString);

				//Process the update now
				for (int k=0; k< assignList.size(); k++)
				{
					HashMap assigned = (HashMap)assignList.get(k);
					// Each assigned entry is tagged INSERT and given the request's stage id before
					// binding; these keys stay on the session entries.
					assigned.put("ACTION", "INSERT");
					assigned.put(STAGEID, STAGEid);
					okay &= processStageActivities(conn,cstmt,assigned, enterpriseid, userId);
				}
			}

			// Returning null signals success; the finally block still runs first and commits.
			if (okay == true)
			{
				// The lists leave the session after a successful save, so the next init
				// reloads them from the database.
				session.remove(AVAIL_LIST);
				session.remove(ASSIGN_LIST);
				return null;
			
			}
		}
		catch (Exception e)
		{
			// An exception counts as failure, so the finally block rolls back if the delete had
			// already run.
			okay = false;
			Logger.error(CLASS_ID,"Exception: "+e, e);
		}		
		finally
		{
			try
			{
				if (inittrx==true)//Normal complete
				{
						if (okay == true)
						{
							Logger.debug(CLASS_ID+ "????? ", "commited", null);
							conn.commit();
						}
						else
						{
							Logger.debug(CLASS_ID+ "????? ", "rolled back", null);
							conn.rollback();
						}
				}
			}
			catch (SQLException e)
			{
				Logger.debug(CLASS_ID+ "sql exception: ", e.toString(), null);
			}

			
			// The statement is closed before the connection goes back, on every path including the
			// early produce return.
			SQLHelper.closeStatement(cstmt);
			
			returnConnection(conn);
		}//clean up!!!

		// Reached only on failure: the page is rebuilt from the session lists, which still hold
		// the user's edits, and err_alert is set.
		producePageData();
		session.put("err_alert", getResource().getString("ERROR_ALERT"));
		return session;
	}//Validate and save user input into

	String getTemplateName() 
	{
		return "appr_lfc_stage_acts.htmp";
	}

	String getSubmitPage() 
	{
		// Builds the return URL to the stage list, passing page_stages as page and search_stages
		// as SEARCH_NAME; only the two search strings are URL-encoded, e.g. a filter "a b" goes
		// out encoded while page numbers go out as given.
		String page_stages = this.getStringParameterValue("page_stages", "1", 0);
		String search_stages = this.getStringParameterValue("search_stages","",0);
		
		String page_lcs = this.getStringParameterValue("page_lcs", "1", 0);
		String search_lcs = this.getStringParameterValue("search_lcs","",0);
	
		
		return "Apprlifecyclestages" 
				+ "?metric_id="+this.getIntParameterValue("metric_id", -1,0)
				+ "&"+LIFECYCLEID + "=" + this.getStringParameterValue(LIFECYCLEID, "-1", 0)
				+ "&" + "page" + "=" + (page_stages)
				+ "&" + "SEARCH_NAME" + "=" + HttpUtils.urlEncode(search_stages)
				+ "&page_lcs="+page_lcs
				+ "&search_lcs=" + HttpUtils.urlEncode(search_lcs);
	}

	/**
	 * Cancel leads back to the same stage list as a submit.
	 */
	String getCancelPage() {
		return getSubmitPage();
	}

	protected Object[] getAllowences() 
	{
		return Appsetup.ALLOWED_RESPS;
	}

	protected boolean isTransactional()
	{
		return true;
	}

	void put_in_hash(HashMap h_ret)  
	{
		// Copies the four filters into the map and routes source to at most one handler; any other
		// source leaves the lists untouched, and exceptions are logged, not rethrown.
		try{		
			//Store all the filters and inputs of current page into the hashmap
			h_ret.put("search_short_name", this.getStringParameterValue("search_short_name", "", 0));
			h_ret.put("search_name", this.getStringParameterValue("search_name", "", 0));
			h_ret.put("search_short_namew", this.getStringParameterValue("search_short_namew", "", 0));
			h_ret.put("search_namew", this.getStringParameterValue("search_namew", "", 0));
			
			//get the different actions
			String src = this.getStringParameterValue("source", "scrollbarl", 0);
			
			// The handlers edit the lists taken from h_ret in place, so changes reach h_ret
			// without being put back; when a list is absent, an empty one is edited and dropped.
			ArrayList assignList = new ArrayList();
			ArrayList availList = new ArrayList();
			
			//get what we saved
			if ( h_ret.get(ASSIGN_LIST) != null)
			{
				assignList = (ArrayList)h_ret.get(ASSIGN_LIST);
			}
			
			if ( h_ret.get(AVAIL_LIST) != null)
			{
				availList = (ArrayList)h_ret.get(AVAIL_LIST);
			}
			
			if (src.equals("add"))
			{
				Logger.debug(CLASS_ID, "action is to ADD....", null);				
				this.processAddEntries(h_ret, availList,assignList);
			}
			else if (src.equals("remove"))
			{
				Logger.debug(CLASS_ID, "action is to REMOVE....", null);				
				this.processRemoveEntries(h_ret, availList,assignList);
			}
			else if (src.equals("scrollbarl"))
			{
				Logger.debug(CLASS_ID, "action is to AVAIL SCROLL....", null);				
				this.processAvailScrollbar(h_ret, availList);
			}
			else if (src.equals("scrollbarr"))
			{
				Logger.debug(CLASS_ID, "action is to ASSIGN SCROLL....", null);				
				this.processAssignScrollbar(h_ret, assignList);
			}					
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
	}

	void processAddEntries(HashMap formHash, ArrayList availList,ArrayList assignList)
	{
		try{
			String stageid = this.getStringParameterValue(STAGEID, "-1", 0);
				 
			// shortnames lists the short names on the page just shown, and actids the ticked
			// activity ids; either may be absent, leaving its vector empty.
			String[] cvalues = this.getStringParameterValues(SHORTNAME+"s");
			String[] avalues = this.getStringParameterValues("actids");
			
			Vector cnames = new Vector();
			Vector anames = new Vector();
			if (avalues!=null)
			{
				for(int i=0; i< avalues.length; i++)
				{
					anames.addElement(avalues[i]);
				}
			}
			
			if (cvalues!=null)
			{
				for(int i=0; i< cvalues.length; i++)
				{
					cnames.addElement(cvalues[i]);
				}
			}

			Logger.debug(CLASS_ID, "current page values selected items: "+cnames.size(), null);			

			//Put all the modifications to the list first....
			for(int j=0;j<availList.size();j++) 
			{
				HashMap curitem = (HashMap)availList.get(j);

				String short_name = curitem.get(SHORTNAME).toString();
				String actid = curitem.get("actid").toString();
				String full_name = curitem.get(NAME).toString();
				
				// An entry on the shown page is selected only if its id was ticked; an entry on
				// another page keeps the flag stored by earlier scrolling. E.g. the page shows A
				// and B with A ticked, and C was ticked elsewhere: A and C move, B stays.
				String sstatus = "N";
				if ( cnames.contains(short_name))
				{
					if (anames.contains(actid) == true )
					{
						sstatus = "Y"; 
					}
				}
				else
				{
					sstatus = curitem.get("selected").toString();
				}
				
				if ( sstatus.equals("Y") )
				{
					// The available entry stays in availList with its flag cleared;
					// producePageData hides it from the left list through assign_ids.
					curitem.put("selected", "N");		

					// A new map is added instead of the available entry itself, so the two lists
					// never share an entry object.
					HashMap newcitem = new HashMap();
					newcitem.put(STAGEID, stageid);	
					newcitem.put(SHORTNAME, short_name);
					newcitem.put(NAME, full_name);	
					newcitem.put("actid", actid);
					newcitem.put("selected", "N");

					assignList.add(newcitem);			
				}				
			}	
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
	}

	void processRemoveEntries(HashMap formHash, ArrayList availList, ArrayList assignList)
	{
		try{
			// The assigned side uses its own field names, assignedshortnames and assignedactids,
			// so ticks on the available side never remove anything.
			String[] cvalues = this.getStringParameterValues("assigned"+SHORTNAME+"s");
			String[] avalues = this.getStringParameterValues("assignedactids");
			
			Vector cnames = new Vector();
			Vector anames = new Vector();
			if (avalues!=null)
			{
				for(int i=0; i< avalues.length; i++)
				{
					anames.addElement(avalues[i]);
				}
			}
			
			if (cvalues!=null)
			{
				for(int i=0; i< cvalues.length; i++)
				{
					cnames.addElement(cvalues[i]);
				}
			}			

			//Put all the modifications to the list first....
			for(int j=0;j<assignList.size();j++) 
			{
				HashMap curitem = (HashMap)assignList.get(j);

				String short_name = (curitem.get(SHORTNAME)!=null)?curitem.get(SHORTNAME).toString():"";
				String actid = (curitem.get("actid")!=null)?curitem.get("actid").toString():"";

				// Same selection rule as for adding: ticked on the shown page, or marked by
				// earlier scrolling when not shown.
				String sstatus = "N";
				if ( cnames.contains(short_name))
				{
					if (anames.contains(actid) == true )
					{
						sstatus = "Y";	
					}
				}
				else
				{
					sstatus = curitem.get("selected").toString();
				}
				
				if ( sstatus.equals("Y") )
				{
					curitem.put("selected", "N");
					// Nothing goes back to availList because the entry never left it; dropping it
					// here is what shows it on the left again. Removing shifts later entries left,
					// so j-- rechecks slot j; e.g. removing B from A,B,C still checks C, now at
					// index 1.
					assignList.remove(j);
					j--;
				}				
			}	
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
	}
	
	void processAvailScrollbar(HashMap formHash,ArrayList availList)
	{
		try{
			
			// Stores the ticks of the page being left before the scroll changes pages; only
			// entries whose short name was on that page change, e.g. ticked A becomes Y, unticked
			// B becomes N, entries on other pages keep their flags.
			String[] cvalues = this.getStringParameterValues(SHORTNAME+"s");
			String[] avalues = this.getStringParameterValues("actids");
			
			Vector cnames = new Vector();
			Vector anames = new Vector();
			if (avalues!=null)
			{
				for(int i=0; i< avalues.length; i++)
				{
					anames.addElement(avalues[i]);
				}
			}
			
			if (cvalues!=null)
			{
				for(int i=0; i< cvalues.length; i++)
				{
					cnames.addElement(cvalues[i]);
				}
			}

			Logger.debug(CLASS_ID, "current page values selected items: "+cnames.size(), null);			

			//Put all the modifications to the list first....
			for(int j=0;j<availList.size();j++) 
			{
				HashMap curitem = (HashMap)availList.get(j);

				String short_name = curitem.get(SHORTNAME).toString();
				String actid = curitem.get("actid").toString();
				
				String sstatus = "N";
				if ( cnames.contains(short_name))
				{
					if (anames.contains(actid) == true )
					{
						sstatus = "Y"; 
					}
				
					curitem.put("selected", sstatus);
					// set stores the same map that put has already changed.
					availList.set(j, curitem);
				}
			}	
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
	}
	
	void processAssignScrollbar(HashMap formHash, ArrayList assignList)
	{
		try{
			// Same as processAvailScrollbar for the assigned list, reading the assigned-side field
			// names.
			String[] cvalues = this.getStringParameterValues("assigned"+SHORTNAME+"s");
			String[] avalues = getStringParameterValues("assignedactids");
			
			Vector cnames = new Vector();
			Vector anames = new Vector();
			if (avalues!=null)
			{
				for(int i=0; i< avalues.length; i++)
				{
					anames.addElement(avalues[i]);
				}
			}
			
			if (cvalues!=null)
			{
				for(int i=0; i< cvalues.length; i++)
				{
					cnames.addElement(cvalues[i]);
				}
			}
			//Put all the modifications to the list first....
			for(int j=0;j<assignList.size();j++) 
			{
				HashMap curitem = (HashMap)assignList.get(j);

				String short_name = (curitem.get(SHORTNAME)!=null)?curitem.get(SHORTNAME).toString():"";
				String actid = curitem.get("actid").toString();
				
				String sstatus = "N";
				if ( cnames.contains(short_name) )
				{
					if (anames.contains(actid) == true )
					{
						sstatus = "Y";	
					}
				
					curitem.put("selected", sstatus);
					assignList.set(j, curitem);
				}							
			}	
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
	}

	
	//get the old assigned activities info for current stage
	static ArrayList getAttachedActivities(Connection conn, String stageId, String enterpriseid)
	{
		// The list is final so the anonymous ResultHandler can fill it; a non-numeric stageId
		// throws before the query runs, and the catch returns the empty list.
		final ArrayList actList = new ArrayList();

		try
		{
			// the stage id comes from the request, only a number goes into the SQL
			final String sqlStr = "SELECT sasa.STAGE_ID, sasa.ACTIVITY_ID, sa.ACTIVITY_SHORT_NAME, sa.ACTIVITY_NAME "
		        +" FROM SI_APPR_STAGE_ACTIVITIES_V sasa, SI_ACTIVITIES_V sa "
		        +" WHERE sasa.STAGE_ID = "+Long.parseLong(stageId)
		        +" AND sa.ENTERPRISE_ID = "+enterpriseid
		        +" AND sasa.ACTIVITY_ID = sa.ACTIVITY_ID "
		        +" order by upper(sa.ACTIVITY_SHORT_NAME)";
		
			Logger.debug(CLASS_ID, "attached activities list sqlStr: "+sqlStr, null);
			
			
			SQLHelper.executeQuery(conn, sqlStr, new ResultHandler()			
			{
				public void handle(ResultSet rs) throws SQLException 
				{	
					
					while (rs.next()) 
					{
						HashMap entry = new HashMap();
						
						// Columns are read by position in SELECT order: stage id, activity id,
						// short name, name; every row starts unselected.
						int j=1;
	
						//query the stage id
						String groupid = rs.getString(j); j++;
						entry.put(STAGEID, groupid);
	
						String activity_id = rs.getString(j); j++;
						entry.put("actid", activity_id);
	
						String short_name = rs.getString(j); j++;
						entry.put(SHORTNAME,short_name);
	
						String name = rs.getString(j); j++;
						entry.put(NAME,name);
						
						//default 
						entry.put("selected", "N");
		
						actList.add(entry);	
					}
				}
			});
		}catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
		
		return actList;
	}
	
	
	static ArrayList getAvailActivities(Connection conn, String enterpriseid)
	{	
		final ArrayList actList = new ArrayList();
		
		try
		{		        
			// Only active activities of the enterprise are offered, ordered by short name ignoring
			// case; after an exception the catch returns whatever the list holds.
			final String sqlStr = "select ACTIVITY_ID, ACTIVITY_SHORT_NAME, ACTIVITY_NAME from SI_ACTIVITIES_ACTIVE_V " +
										" where enterprise_id = "+enterpriseid+" order by upper(ACTIVITY_SHORT_NAME)";
		
			Logger.debug(CLASS_ID, "available activities list sqlStr: "+sqlStr, null);
			
			SQLHelper.executeQuery(conn, sqlStr, new ResultHandler()			
			{
				public void handle(ResultSet rs) throws SQLException 
				{		
					while (rs.next()) 
					{
						HashMap tempHash = new HashMap();					
					
						// Columns are read by position, 2 and 3 before 1, matching
						// ACTIVITY_SHORT_NAME, ACTIVITY_NAME and ACTIVITY_ID in the SELECT.
						String short_name = (rs.getString(2));
						tempHash.put(SHORTNAME,short_name);

						String name =  rs.getString(3);
						tempHash.put(NAME,name);					

						String activityid = rs.getString(1);
						tempHash.put("actid", activityid);

						tempHash.put("selected", "N");	
					
						actList.add(tempHash);
					}
				}
			});
		}catch(Exception e)
		{
			Logger.error(CLASS_ID,"exception: "+e, e);
		}
		
		return actList;

	}		

	static boolean processStageActivities(Connection conn, CallableStatement cstmt,HashMap formHash, String enterpriseid, String userid)
	{
		// Binds the twelve procedure positions in si_relationships order: mode, stage id, activity
		// id, enterprise id, two null dates, userid as creator and updater, two text values, then
		// the two out parameters.
		boolean okay = true;
		int i=0;
		try
		{
			i=0; 
			// A missing ACTION binds an empty string; a missing or non-numeric stage id or actid,
			// or a non-numeric enterprise id or userid, throws, and the catch returns false.
			cstmt.setString(++i, (formHash.get("ACTION")!=null)?formHash.get("ACTION").toString():"");	
			cstmt.setLong(++i, new Long(formHash.get(STAGEID).toString()).longValue());
			cstmt.setLong(++i, new Long(formHash.get("actid").toString()).longValue());
			cstmt.setInt(++i, Integer.valueOf(enterpriseid).intValue());
			cstmt.setDate(++i, null );
			cstmt.setDate(++i, null );
			cstmt.setInt(++i, Integer.valueOf(userid).intValue());
			cstmt.setInt(++i, Integer.valueOf(userid).intValue());
			cstmt.setString(++i, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
			cstmt.setString(++i, "");
			
			// The counter reaches 11 and 12 here, which is why the results are read from positions
			// 11 and 12 below.
			cstmt.registerOutParameter(++i, Types.INTEGER);
			cstmt.registerOutParameter(++i, Types.VARCHAR);
			cstmt.execute();
			int ret = cstmt.getInt(11);
						
			// A return code of 0 means success; any other code fails the row, and the message from
			// position 12 is logged.
			if (ret == 0)
			{
				okay = true;				
			}
			else
			{
				okay = false;
				Logger.error(CLASS_ID, "procedure error: "+cstmt.getString(12), null);
			}
		}
		catch (Exception e)
		{
			okay = false;
			
			Logger.error(CLASS_ID,"Exception: "+e, e);
		}				
		
		Logger.debug(CLASS_ID, "processStageActivities() return: " + okay, null);
		return okay;
	}

	/**
	 * Procedure name handed, together with si_relationships, to Dashboardedit.prepareSQLQuery to
	 * produce the call text.
	 */
	static String PROCESS_APPR_STAGE_ACTIVITIES = "SI_EMS_SV.process_appr_stage_activities";

	/**
	 * Twelve parameter names whose order matches the bind positions in processStageActivities.
	 */
	static String [] si_relationships = { 
			"X_MODE", 
			"X_STAGE_ID",
			"X_ACTIVITY_ID",
			"X_ENTERPRISE_ID",
			"X_START_DATE",	
			"X_END_DATE",	
			"x_created_by",
			"x_last_updated_by",
			"x_xml",
			"x_comments",
			"x_error_code",
			"x_error_message"
	} ;	
}
