/*
 * Backs a popup form that lets a user attach enterprise user groups, each paired with a role, to
 * one lifecycle stage, and detach them again. On an init request producePageData loads the
 * enterprise's roles, the groups already attached to the stage and every enterprise group into the
 * session map under ASSIGN_LIST and AVAIL_LIST; later requests reuse and edit those session lists
 * instead of querying again. validateFormData first lets put_in_hash apply the posted add, remove
 * or scroll action to the session lists. Then, unless the add was a duplicate or submit_flag is
 * "produce", it calls a stored procedure to insert new rows and delete marked ones, and copies
 * each newly attached group's users in through addDefaultUsers. These calls share one connection
 * and are committed together, or rolled back if any of them failed.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.ui.Userroledefine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Lifecycleassignrolegroup extends BaseFormProcessor
{
   //SI_DMS_LIFECYCLE_ROLE_GRPS
   static final String LIFECYCLE_ID = "LIFECYCLE_ID";
   /**
    * Keys of each assigned-list row; getAttachedGroups fills them from the database and
    * processAddEntries fills them for rows not yet saved.
    */
   static final String STAGE_ID = "STAGE_ID";
   static final String GROUP_ID = "GROUP_ID";
   
   static final String ROLE_GROUP_ID = "ROLE_GROUP_ID";
   static final String ROLE_ID = "ROLE_ID";
   static final String GROUP_NAME = "GROUP_NAME";
   
   /**
    * MARK becomes "DELETE" for a saved row the user removed; such rows stay in ASSIGN_LIST, hidden
    * from display and from the duplicate check, until validateFormData deletes them. SEQ is the
    * row sequence that processRemoveEntries and processAssignScrollbar match against the posted
    * seqs values.
    */
   static final String MARK = "MARK";
   static final String SEQ = "SEQ";
   /**
    * Set to INSERT or DELETE on a row just before processLifeCycleRoleGroup sends it to the stored
    * procedure.
    */
   static final String ACTION = "ACTION";

   /**
    * Role labels longer than this are cut to this many characters plus "...", so a 25-character
    * name becomes a 23-character label.
    */
   static final int MAX_ROLE_CHAR_NUM = 20;
   
   /**
    * Session keys under which the two working lists survive between requests until a save or a new
    * init clears them.
    */
   static final String AVAIL_LIST = "AVAIL_LIST";
   static final String ASSIGN_LIST = "ASSIGN_LIST";

	/**
	 * The left helper pages the available groups (x_pagel) and the right one pages the assigned
	 * groups (x_pager).
	 */
	private ScrollHelper scrollerl;
	private ScrollHelper scrollerr;

   private static final String CLASS_ID = "Lifecycleassignrolegroup";

  public Lifecycleassignrolegroup()
  {
    super();
    // Marks this form as a popup; getSubmitPage and getExpiredPage return popup pages to match.
    this.setPopup(true);
	  scrollerl = new ScrollHelper(10,5,"l");        
	  scrollerr = new ScrollHelper(10,5,"r");        
  }

  HashMap producePageData(){
    HashMap hash = getSessionData();
    
    // Only an explicit init=1 starts from a cleared session; any other value keeps the lists from
    // earlier requests.
    int nFlagInit = getIntParameterValue("init", -1, 0)==1 ? 1 : 0;
    if(nFlagInit==1){
		hash.clear();
    }
    
    Connection dbConnection = null;
  
    String errorText="";
    try
    {
        dbConnection = getDefaultConnection(CLASS_ID,false);
		String source = getStringParameterValue("source", "add", 0);

      int page = getIntParameterValue("page", 1, 0);
      int xpage = getIntParameterValue("x_pagel", 1, 0);
      int ypage = getIntParameterValue("x_pager", 1, 0);
 	  
      // The scrollbar that was clicked sends its new page as "page", while the other list keeps
      // its own posted page, so moving one list never resets the other.
      if ( source.equals("scrollbarl") )
      {
 	     scrollerl.setPage(page);
 	     hash.put("x_pagel", ""+page);
 	     scrollerr.setPage(ypage);
 	     hash.put("x_pager", ""+ypage);
 	  }
      else if ( source.equals("scrollbarr") )
      {
 	     scrollerr.setPage(page);
 	     hash.put("x_pager", ""+page);
 	     scrollerl.setPage(xpage);
 	     hash.put("x_pagel", ""+xpage);
 	  
 	  }
 	  else
 	  {
 	     scrollerl.setPage(xpage);
 	     scrollerr.setPage(ypage);
 	  
 	  }    
      
      // The role list is read on every request because getAttachedGroups needs it to turn ROLE_ID
      // values into role names.
      String enterpriseid=getSession().getValue("enterpriseid").toString();
      ArrayList roles = Userroledefine.getUserRoleList(dbConnection, Integer.valueOf(enterpriseid).intValue());
      
  	  // get all the groups that are not attached to this lifecycle as
  	  // an additional role group
	  String search_name = getStringParameterValue("search_name","",0);
	  hash.put("search_name",search_name);
	  String search_namew = getStringParameterValue("search_namew","",0);
	  hash.put("search_namew",search_namew);
      ArrayList assigned_list = new ArrayList();
      ArrayList availble_list = new ArrayList();
      
      if ( nFlagInit==1)
      { 
	      hash.remove(AVAIL_LIST);
	      hash.remove(ASSIGN_LIST);
	      Logger.debug("Lifecycleassignrolegroup", "groups in memory has remove before page is loaded...", null);
          
	      String lifecycleid = getStringParameterValue("lifecycleid","-1", 0);
	      String stageid = getStringParameterValue("stageid","-1", 0);
	      hash.put("lifecycleid", lifecycleid);
	      hash.put("stageid", stageid);
	      hash.put("stagename", getStringParameterValue("stagename","", 0));
	      hash.put("lifecyclename", getStringParameterValue("lifecyclename","", 0));
          
	      // Adds a display label "role" and a lowercase "roleid" to each role map; the same list
	      // is then stored in the session as "roles".
	      for (int i=0; i<roles.size(); i++){
	        HashMap tempHash = (HashMap) roles.get(i);
	        String roleName = ( tempHash.get("ROLE_NAME")!=null ? tempHash.get("ROLE_NAME").toString() : "");
	        String role = "";
	      
	        if (roleName.length() > MAX_ROLE_CHAR_NUM)
	        {
                role =roleName.substring(0,MAX_ROLE_CHAR_NUM) + "...";
	        } 
	        else 
	        {
	          role = roleName;
	        }
          
	        tempHash.put("role", role);
	        tempHash.put("roleid", tempHash.get("ROLE_ID"));
	        
	        roles.set(i, tempHash);
	      }
	      hash.put("roles", roles);
          
	      // Both lists are loaded only on init; afterwards they change only through the
	      // put_in_hash handlers, so the database is not queried again until the save.
	      assigned_list = getAttachedGroups(dbConnection,lifecycleid,stageid,enterpriseid,roles);
	      availble_list = getAvailGroups(dbConnection,enterpriseid);

	      // getAttachedGroups numbers rows from 1, so with 4 attached groups the last SEQ is 4 and
	      // the next added row will get 5.
	      hash.put("maxseq", ""+assigned_list.size());
	      
	      hash.put(ASSIGN_LIST, assigned_list);
	      hash.put(AVAIL_LIST, availble_list);
      }
      else
      {
		if ( hash.get(ASSIGN_LIST)!=null )
	  		assigned_list = (ArrayList)hash.get(ASSIGN_LIST);
		if ( hash.get(ASSIGN_LIST)!=null )
	  		availble_list = (ArrayList)hash.get(AVAIL_LIST);
	  }
	  // The two lists use different key spellings, so each search call passes its own name key
	  // along with its search term.
	  Dashboardchartutil.sortStringList(assigned_list, GROUP_NAME);
	  assigned_list = Documentassignusers.searchNamesFromList(assigned_list, search_namew, GROUP_NAME);
	  availble_list = Documentassignusers.searchNamesFromList(availble_list, search_name, "groupname");
	  
	  ArrayList availguests = new ArrayList();
	  ArrayList availberAudit = new ArrayList();
	  
      //=============================
	  setDarkRowColor(false);
      // Page count rounds up over pages of 10: 23 groups give 23/10+1 = 3 pages, 20 groups give
      // exactly 2.
      int nMax = availble_list.size();
      int nPages = 0;
      if ( nMax%10==0 )
        nPages = nMax/10;
      else
        nPages = nMax/10+1;
      int nCurPage = scrollerl.getPage();
      // if results less than 10, reset page to 1
      if ( nMax<=10 || nPages<nCurPage )
      {
   	     scrollerl.setPage(1);
   	     hash.put("x_pagel", "1");
   	  }
      for ( int i=0; i < availble_list.size(); i++)
      {
        // Only rows for which scrollerl.next() returns true are copied into grouplist; checked is
        // an empty map for selected rows and null otherwise, so its presence alone carries the
        // state.
        if( scrollerl.next() )
        {
             HashMap tempHash = (HashMap)availble_list.get(i);
             String selected = (tempHash.get("selected")!=null) ? tempHash.get("selected").toString() : "N";
			 if ( selected.equals("Y") )
			 	tempHash.put("checked", new HashMap());
			 else
			 	tempHash.put("checked", null);
		     triggerRowColor(tempHash);
		     availguests.add(tempHash);
		 }
	   }
      hash.put("grouplist",availguests);
      scrollerl.apply(hash);

      setDarkRowColor(false);
      int nMax2 = 0;
      // Rows marked DELETE are left out of the count, so the right list is paged over visible rows
      // only.
      for ( int i=0; i < assigned_list.size(); i++)
	  {
	   	 HashMap tempHash = (HashMap)assigned_list.get(i);
		 String mark = (tempHash.get("MARK")!=null) ? tempHash.get("MARK").toString() : "";
		 //SKIP DELETE ENTRY.
		 if ( mark.equals("DELETE") ) 
		     continue;
		 nMax2++;
      }
      
      int Pages2 = 0;
      if ( nMax2%10==0 )
	    Pages2 = nMax2/10;
	  else
	    Pages2 = nMax2/10+1;
	  
      int nCurPage2 = scrollerr.getPage();
      // if results less than 10, reset page to 1
      if ( nMax2<=10 || Pages2<nCurPage2 )
	  {
	     scrollerr.setPage(1);
	     hash.put("x_pager", "1");
	  }
      
      for ( int i=0; i < assigned_list.size(); i++)
      {
         HashMap tempHash = (HashMap)assigned_list.get(i);
         String mark = (tempHash.get("MARK")!=null) ? tempHash.get("MARK").toString() : "";
         //SKIP DELETE ENTRY.
		 if ( mark.equals("DELETE") ) continue;
         // Rows marked DELETE are skipped before next() is called, so they take up no slot on a
         // page.
         if( scrollerr.next() )
	     {
		   long roleGroupId = -1;
           String roleGroupIdStr = (tempHash.get("ROLE_GROUP_ID")!=null) ? tempHash.get("ROLE_GROUP_ID").toString() : "-1";
           // A missing id stays -1 and an empty string keeps -1, but a non-numeric id throws and
           // ends up in the outer catch as err_alert.
           if ( roleGroupIdStr.length()>0 ) roleGroupId = Long.valueOf(roleGroupIdStr).longValue();
           // Only rows already saved (id above 0) get a canedit map; rows added in this session
           // but not yet saved have id -1 and get none.
           if ( roleGroupId>0 )
           {      		     
             String groupId = (tempHash.get("GROUP_ID")!=null) ? tempHash.get("GROUP_ID").toString() : "-1";
             String groupName = (tempHash.get("GROUP_NAME")!=null) ? tempHash.get("GROUP_NAME").toString() : "-1";
             //SEE IF THIS GROUP IS VALID IF IT'S ROLE GROUP ID HAS BEEN ASSIGNED ONES.
             String jsGroupName = Dashboardutil.jsSingleQuote(groupName);           	             
             HashMap canEditHash = new HashMap();
             canEditHash.put("rolegroupid",""+roleGroupId);
             canEditHash.put("GROUP_ID", groupId);
             canEditHash.put("GROUP_NAME", groupName);
             canEditHash.put("JSGROUP_NAME", jsGroupName);
             canEditHash.put("addownerflag", getStringParameterValue("addownerflag", "-1", 0));
             tempHash.put("canedit", canEditHash);          		     
           }
           	 
           String selected = (tempHash.get("selected")!=null) ? tempHash.get("selected").toString() : "N";
			 if ( selected.equals("Y") )
			 	tempHash.put("checked", new HashMap());
			 else
			 	tempHash.put("checked", null);
           triggerRowColor(tempHash);
           
	 	   availberAudit.add(tempHash);
	     }
      }
      //=============================
      hash.put("assignedgrouplist",availberAudit);
      scrollerr.apply(hash);

      return hash;
    }
    catch (Exception e)
    {
		Logger.error(CLASS_ID, "Exception: "+e, e);
		// On failure the partly built map is still returned, with the exception text in err_alert.
		hash.put("err_alert", e.toString());
    }
    finally
    {
        returnConnection(dbConnection);
    }
    return hash;
  }

  HashMap validateFormData() {
    HashMap hash = getSessionData();

    // Clears any earlier alert so that only an alert raised by this request is shown.
    hash.put("err_alert",null);
    Connection dbConnection = null;
    CallableStatement cstmt = null;

    boolean success = true;
    boolean needCloseTransaction = false;
    
    String lifecycleid = getStringParameterValue("lifecycleid","-1", 0);
    String stageid = getStringParameterValue("stageid","-1", 0);
    
    try
    {
      dbConnection = getDefaultConnection(CLASS_ID,false);

      String userid=getSession().getValue("userid").toString();
      String enterpriseid=getSession().getValue("enterpriseid").toString();
      
      //=====================================================
	  ArrayList roles = Userroledefine.getUserRoleList(dbConnection, Integer.valueOf(enterpriseid).intValue());
		    	  
	  // put_in_hash edits the session's own list objects, so the changes it makes are kept for
	  // later requests.
	  boolean isAdd = put_in_hash(hash, roles);

      // A duplicate add, or an explicit produce request, only redraws the page with the updated
      // lists and writes nothing to the database.
      if (!isAdd || ("produce".equals(getStringParameterValue("submit_flag"))))
      {
        producePageData();
        return hash;
      }    

      ArrayList assigned_list = new ArrayList();
      if ( hash.get(ASSIGN_LIST)!=null )
	     assigned_list = (ArrayList)hash.get(ASSIGN_LIST);

	  // One callable statement is prepared once and re-bound for each row that needs an action.
	  cstmt = dbConnection.prepareCall(Dashboardedit.prepareSQLQuery(si_relationships, Lifecycleassignrolegroup.PROCESS_LIFECYCLE_ROLE_GROUP));
	  for ( int i=0; i < assigned_list.size(); i++)
	  {
	   	 HashMap tempHash = (HashMap)assigned_list.get(i);
	   	 String roleGroupStr = (tempHash.get("ROLE_GROUP_ID")!=null) ? tempHash.get("ROLE_GROUP_ID").toString() : "-1";
	   	 long roleGroupId = -1;
	   	 if ( roleGroupStr.length()>0 )
	   	 {
	       roleGroupId = Long.valueOf(roleGroupStr).longValue();
	     }
		 String mark = (tempHash.get("MARK")!=null) ? tempHash.get("MARK").toString() : "";
		 String action = "";
		 // A row with no saved role group id is new and gets INSERT; a saved row is acted on only
		 // when marked DELETE, and unchanged saved rows get an empty action and are skipped.
		 if ( roleGroupId<=0 )
		 {
        	action="INSERT";
		 }
		 else
		 {
		    //MARK DELETED ROLE GROUP WILL BE DELETED.
		 	if ( mark.equals("DELETE") ) 
          	  action="DELETE";
         }
                             	 
		 if ( action.length()>0 )
		 {
		   tempHash.put("ACTION",action);
		   boolean stat = processLifeCycleRoleGroup(dbConnection, cstmt, tempHash, userid);
		   success &= stat;
		   // Set once any procedure call has run, so commit or rollback happens only when the
		   // database was actually touched.
		   needCloseTransaction=true;
		   if ( action.equals("INSERT") )
  		   {
     		   String groupid = (tempHash.get("GROUP_ID")!=null) ? tempHash.get("GROUP_ID").toString() : "-1";
     		   // A newly attached group also has its current users copied into the role group;
     		   // this result is ANDed into success as well.
     		   stat = addDefaultUsers(dbConnection,lifecycleid,stageid,groupid,userid,enterpriseid);
     		   success &= stat;
  		   }
         }
	  } 
	  
	  // Dropping the lists forces the next init to reload them from the saved state.
	  hash.remove(AVAIL_LIST);
	  hash.remove(ASSIGN_LIST);
	  
    }
    catch (Exception e)
    {
		success = false;
		Logger.error(CLASS_ID, "Exception: "+e, e);
    }
    finally
    {
		try
		{
	 		// A single failed row leaves success false and rolls back every insert and delete made
	 		// in this request.
	 		if ( needCloseTransaction )
	 		{
		  		if ( success )
		  		{
		    		Logger.debug(CLASS_ID+"????? ", "commited", null);    	
		    		dbConnection.commit();
		  		}
		  		else
		  		{
		    		Logger.debug(CLASS_ID+"????? ", "rolled back", null);    	
		    		dbConnection.rollback();
				}
			}
		}
		catch (SQLException se)
		{
	    	Logger.debug("Lifecycleassignrolegroup"+"sql exception: ", se.toString(), null);
	    }

        // The statement and the connection are released whether or not the save worked.
        SQLHelper.closeStatement(cstmt);
        returnConnection(dbConnection);
    }
    return null;
  }

//----------------------------------------------------------------------

  String getTemplateName() {
    return "life_cycle_assign_role_group.htmp";
  }

  String getSubmitPage() {
    return "Submitnclose";
  }

  String getCancelPage() {
    return getSubmitPage();
  }

  String getExpiredPage() {
    return "Expiredpopup";
  }

  protected boolean isTransactional() {
    return true;
  }

  


  /**
   * Returns one map per group attached to the given lifecycle stage, with SEQ numbered from 1 in
   * group-name order, MARK empty, selected "N" and rolename looked up in roles. lifeCycleID and
   * stageID are parsed as longs, so a non-numeric value throws; a query failure is logged and
   * rethrown unchecked through rethrow.
   */
  static ArrayList getAttachedGroups(Connection dbConnection, String lifeCycleID, String stageID, String enterpriseID, ArrayList roles) {
    ArrayList groups = new ArrayList();
    try{
  		  final ArrayList rolelist = roles;
          String sqlStr = "SELECT slrg.LIFECYCLE_ID, slrg.STAGE_ID, slrg.ROLE_GROUP_ID, slrg.GROUP_ID, slrg.ROLE_ID, sug.USER_GROUP_NAME ";
          sqlStr+= " FROM SI_DMS_LIFECYCLE_ROLE_GRPS slrg, SI_DMS_USER_GROUPS sug WHERE LIFECYCLE_ID = "+Long.parseLong(lifeCycleID);
          sqlStr+= " AND STAGE_ID = "+Long.parseLong(stageID);
          sqlStr+= " AND sug.enterprise_id = "+enterpriseID;
          sqlStr+= " AND slrg.GROUP_ID = sug.USER_GROUP_ID ";
          sqlStr+= " order by upper(sug.USER_GROUP_NAME)";
          Logger.debug("Lifecycleassignrolegroup", "attached group list sqlStr: " +sqlStr, null );
          SQLHelper.executeQueryX(dbConnection, sqlStr, new ResultHandler ()
          {
            public void handle (ResultSet rset)
              throws SQLException 
            {
              int nRowNum=0;
              while (rset.next()) 
              {
            	++nRowNum;
                HashMap hash = new HashMap();
                hash.put(LIFECYCLE_ID, rset.getString(1));
                hash.put(STAGE_ID, rset.getString(2));
                hash.put(ROLE_GROUP_ID, rset.getString(3));
                hash.put(GROUP_ID, rset.getString(4));
                hash.put(ROLE_ID, rset.getString(5));
                hash.put(GROUP_NAME, rset.getString(6));
                
                hash.put(MARK, "");
                // Numbering follows the ORDER BY, so the first group by uppercase name gets SEQ 1.
                hash.put(SEQ, ""+nRowNum);
 				// Gives an empty string when the row's role id is not found in the roles list.
 				hash.put("rolename", getRoleNameFromId(rolelist,rset.getString(5)));
				hash.put("selected","N");                
                groups.add( hash );                
              }
            }
          });
    }
    catch (Exception e)
    {
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
	    throw rethrow(e);
    }
    return groups;  
  }

  /**
   * Returns every user group of the enterprise, ordered by uppercase name, using lowercase keys
   * (groupid, groupname, description) and selected "N". Any failure reaches the caller as an
   * unchecked throw through rethrow.
   */
  static ArrayList getAvailGroups(Connection dbConnection, String enterpriseID) {
    try{
          final ArrayList groups = new ArrayList();
          String sqlStr = "select USER_GROUP_ID, USER_GROUP_NAME, DESCRIPTION from si_dms_user_groups ";
          sqlStr+= " where enterprise_id = "+enterpriseID;
          sqlStr+= " order by upper(USER_GROUP_NAME)";
          Logger.debug("Lifecycleassignrolegroup", "user group list sqlStr: " +sqlStr, null );
          SQLHelper.executeQuery(dbConnection, sqlStr, new ResultHandler ()
          {
            public void handle (ResultSet rset)
              throws SQLException 
            {
              while (rset.next()) 
              {
                HashMap hash = new HashMap();
                hash.put("groupid", rset.getString(1));
				hash.put("groupname", rset.getString(2));
				hash.put("description", rset.getString(3));
				hash.put("selected","N");
                groups.add( hash );                
              }
            }
          });
     return groups;
    }
    catch (Throwable t)
    {
	    // pass any failure on to the caller unchecked
	    throw rethrow(t);
    }
  }

  /**
   * Stores the search terms and then dispatches on the posted source, with "scrollbarl" as the
   * default. It returns false only when an add was refused as a duplicate; after that refusal it
   * has set err_alert from the resource bundle. An exception is only logged and still returns
   * true.
   */
  boolean put_in_hash(HashMap hash, ArrayList roles) {

	boolean needAdd=true;
    try
	{
  	    hash.put("search_name",getStringParameterValue("search_name", "", 0));
		hash.put("search_namew",getStringParameterValue("search_namew", "", 0));
		String source = getStringParameterValue("source", "scrollbarl", 0);
		ArrayList assigned_list = new ArrayList();
		ArrayList availble_list = new ArrayList();
		
		if ( hash.get(ASSIGN_LIST)!=null )
		   assigned_list = (ArrayList)hash.get(ASSIGN_LIST);
		if ( hash.get(ASSIGN_LIST)!=null )
		   availble_list = (ArrayList)hash.get(AVAIL_LIST);

		if ( source.equals("add") )
		{
          Logger.debug("Lifecycleassignrolegroup", "action is to ADD....", null);
    	  // The duplicate check runs over the whole selection before anything is added, so a
    	  // refused add leaves the assigned list unchanged.
    	  if ( hasDuplicateEntry(hash,roles, availble_list, assigned_list) )
    	  {
          	hash.put("err_alert", getResource().getString("duplicate_entry"));
          	needAdd = false;
    	  }
    	  else
    	  {
          	processAddEntries(hash, roles, availble_list, assigned_list );
		  }
		}
		else if ( source.equals("remove") ) 
		{
          Logger.debug("Lifecycleassignrolegroup", "action is to REMOVE....", null);
		  processRemoveEntries(hash, availble_list, assigned_list);
		}
		else if ( source.equals("scrollbarl") )
        {
          Logger.debug("Lifecycleassignrolegroup", "action is to AVAIL SCROLL....", null);
 		  processAvailScrollbar(hash,availble_list);
		}	  
		else if ( source.equals("scrollbarr") )
        {
          Logger.debug("Lifecycleassignrolegroup", "action is to ASSIGN SCROLL....", null);
 		  processAssignScrollbar(hash,assigned_list);
		}
	}
    catch (Exception e)
    {
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
    }
    return needAdd;
  }   

  /**
   * Returns true when some selected available group already has a visible assigned row with the
   * same group name and the posted assignedrole as its ROLE_ID. For example, "Sales" assigned with
   * role 3 blocks adding "Sales" with role 3 but not with role 4, so a group can appear once per
   * role. Rows marked DELETE are ignored, so a removed but unsaved pair can be added again.
   */
  boolean hasDuplicateEntry(HashMap hash, ArrayList roles, ArrayList availble_list, ArrayList assigned_list) 
  {
    boolean dupAdd=false;
    try{
		String[] names = getStringParameterValues("groupnames");
		String[] ids = getStringParameterValues("groupids");

		Vector return_names = new Vector();
		Vector return_ids = new Vector();
		if (ids !=null)
		for(int i=0; i<ids.length; i++)
		{
		   return_ids.addElement(ids[i]);
		}
		
		if (names !=null)
		for(int i=0; i<names.length; i++)
		{
		   return_names.addElement(names[i]);
		}

		Logger.debug("Lifecycleassignrolegroup", "current page values selected items: "+return_names.size(), null ); 
			
	    for ( int i=0; i < availble_list.size(); i++)
	    {                 
	      HashMap tempHash = (HashMap)availble_list.get(i);
		  String uname=tempHash.get("groupname").toString();
          String uid =tempHash.get("groupid").toString();
          String selected = "N";
          
		  String newrole=getStringParameterValue("assignedrole", "", 0);
		  	  
	      // A group named in the posted groupnames is selected only if its id is in groupids too;
	      // a group not posted, e.g. one on another page, keeps the selected flag stored earlier.
	      if (return_names.contains(uname))
	      {
		     if (return_ids.contains(uid))
		         selected = "Y";
			 else
			     selected = "N";
	      }
	      else
			selected =tempHash.get("selected").toString();
		
		  if ( selected.equals("Y") )
		  {
		     // The flag is written back so that processAddEntries, which runs next, sees the same
		     // selection.
		     tempHash.put("selected",selected);
		     
		     for ( int m=0; m < assigned_list.size(); m++)
  		     {                 
                HashMap tempHash2 = (HashMap)assigned_list.get(m);
		        String mark = (tempHash2.get("MARK")!=null) ? tempHash2.get("MARK").toString() : "";
		     	if ( mark.equals("DELETE") ) continue;
		        
			    String groupname = (tempHash2.get("GROUP_NAME")!=null) ? tempHash2.get("GROUP_NAME").toString() : "";
  				String existrolegroupid = (tempHash2.get("ROLE_ID")!=null) ? tempHash2.get("ROLE_ID").toString() : "";			  

			    if ( (uname.equals(groupname)) && (newrole.equals(existrolegroupid)) )
			    {
				    dupAdd=true;			   
			    }
	  		  }

		  }
		}
	}
    catch (Exception e)
    {
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
    }
	Logger.debug("Lifecycleassignrolegroup", "hasDuplicateEntry() returns: "+dupAdd, null);	
	return dupAdd;
  }

  /**
   * Moves each selected available group into the assigned list as an unsaved row (ROLE_GROUP_ID
   * -1) carrying the posted assignedrole, and clears its selection. Sequence numbers continue from
   * the posted maxseq, so with maxseq 5 and two groups selected the new rows get SEQ 6 and 7, and
   * the session maxseq becomes "7". The available entry stays in AVAIL_LIST, so the same group can
   * be added again with another role.
   */
  void processAddEntries(HashMap hash, ArrayList roles, ArrayList availble_list, ArrayList assigned_list ) 
  {
    try
	{
	    int maxseq = getIntParameterValue("maxseq", 0, 0);
		String[] names = getStringParameterValues("groupnames");
		String[] ids = getStringParameterValues("groupids");

		Vector return_names = new Vector();
		Vector return_ids = new Vector();
		if (ids !=null)
		for(int i=0; i<ids.length; i++)
		{
		   return_ids.addElement(ids[i]);
		}
		
		if (names !=null)
		for(int i=0; i<names.length; i++)
		{
		   return_names.addElement(names[i]);
		}

		Logger.debug("Lifecycleassignrolegroup", "current page values selected items: "+return_names.size(), null ); 
			
	    for ( int i=0; i < availble_list.size(); i++)
	    {                 
	      HashMap tempHash = (HashMap)availble_list.get(i);
		  String uname=tempHash.get("groupname").toString();
          String uid =tempHash.get("groupid").toString();
          String selected = "N";
          
		  String newrole=getStringParameterValue("assignedrole", "", 0);
		  	  
	      if (return_names.contains(uname))
	      {
		     if (return_ids.contains(uid))
		         selected = "Y";
			 else
			     selected = "N";
	      }
	      else
			selected =tempHash.get("selected").toString();
		
		  if ( selected.equals("Y") )
		  {
		     tempHash.put("selected","N");
		     availble_list.set(i,tempHash);
		     
			 ++maxseq;
		     hash.put("maxseq", ""+maxseq);
		     
		     Logger.debug("Lifecycleassignrolegroup", "new max seq: "+maxseq, null );
		     
       		 HashMap newhash = new HashMap();
  			 newhash.put(LIFECYCLE_ID, hash.get("lifecycleid"));
			 newhash.put(STAGE_ID, hash.get("stageid"));
			 // The -1 id is what makes validateFormData send this row as an INSERT.
			 newhash.put(ROLE_GROUP_ID, "-1");
			 newhash.put(GROUP_ID, uid);
			 // An empty assignedrole is stored as is; it fails later, when
			 // processLifeCycleRoleGroup parses ROLE_ID, and that makes the save roll back.
			 newhash.put(ROLE_ID, newrole);
			 newhash.put(GROUP_NAME, uname);
			 
			 newhash.put(MARK, "");
			 newhash.put(SEQ, ""+maxseq);
			 newhash.put("selected","N");			 
			 newhash.put("rolename", getRoleNameFromId(roles,newrole));
             assigned_list.add(newhash);
             
		  }
		}
    
	}
    catch (Exception e)
    {
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
    }
  }

  /**
   * Handles a remove request on the assigned list, matching rows by SEQ and GROUP_ID against the
   * posted seqs and assignedgroupids. An unsaved row is dropped from the list at once, while a
   * saved row is only marked DELETE so that the save can delete it.
   */
  void processRemoveEntries(HashMap hash, ArrayList availble_list, ArrayList assigned_list ) {
    try
	{
		String[] assigned_ids = getStringParameterValues("assignedgroupids");
		String[] seqs = getStringParameterValues("seqs");

		Vector return_seqs = new Vector();
		Vector return_ids = new Vector();
		
		if (assigned_ids !=null)
		for(int i=0; i<assigned_ids.length; i++)
		{
		   return_ids.addElement(assigned_ids[i]);
		}
		
		if (seqs !=null)
		for(int i=0; i<seqs.length; i++)
		{
		   return_seqs.addElement(seqs[i]);
		}
			
	    for ( int i=0; i < assigned_list.size(); i++)
  		{                 
          HashMap tempHash = (HashMap)assigned_list.get(i);
          String seqStr = (tempHash.get("SEQ")!=null) ? tempHash.get("SEQ").toString() : "";
      	  String groupName = (tempHash.get("GROUP_NAME")!=null) ? tempHash.get("GROUP_NAME").toString() : "";
          // GROUP_ID and selected are read without a null check; every row built here or loaded
          // from the database has both.
          String groupId = tempHash.get("GROUP_ID").toString();
          long roleGroupId = Long.valueOf((tempHash.get("ROLE_GROUP_ID")!=null)? tempHash.get("ROLE_GROUP_ID").toString(): "-1").longValue();
          
          String selected = "N";
          
          //FOR SEQ;
		  if (return_seqs.contains(seqStr))
		  {
		     if (return_ids.contains(groupId))
		         selected = "Y";
			 else
			     selected = "N";
		  }
	      else
			selected = tempHash.get("selected").toString();
		
		  if ( selected.equals("Y") )
		  {
		     tempHash.put("selected","N");
		     //RETAIN IN LIST IF ROLEGROUPID>0;
		     if ( roleGroupId<=0 )
		     {
   	 		   // Stepping i back after the removal makes the loop look at the row that moved into
   	 		   // this index instead of skipping it.
   	 		   assigned_list.remove(i);
   	 		   --i;
		     }
		     else
		     {  //UPDATE THE MARK.
   			   tempHash.put("MARK", "DELETE");
   			 }
   		    
		  }
		}
	}
    catch (Exception e)
    {
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
    }
  }

  /**
   * Records which available groups the user ticked before changing pages, so a selection survives
   * paging. Only groups whose name was posted are updated; every other row keeps its flag.
   */
  void processAvailScrollbar(HashMap hash, ArrayList availble_list) 
  {
    try
	{
		String[] names = getStringParameterValues("groupnames");
		String[] ids = getStringParameterValues("groupids");

		Vector return_names = new Vector();
		Vector return_ids = new Vector();
		if (ids !=null)
		for(int i=0; i<ids.length; i++)
		{
		   return_ids.addElement(ids[i]);
		}
		
		if (names !=null)
		for(int i=0; i<names.length; i++)
		{
		   return_names.addElement(names[i]);
		}

		Logger.debug("Lifecycleassignrolegroup", "current page values selected items: "+return_names.size(), null ); 
			
	    for ( int i=0; i < availble_list.size(); i++)
	    {                 
	       HashMap tempHash = (HashMap)availble_list.get(i);
		   String uname=tempHash.get("groupname").toString();
           String uid =tempHash.get("groupid").toString();
           String selected = "N";
	       if (return_names.contains(uname))
	       {
		       if (return_ids.contains(uid))
		         selected = "Y";
			   else
			     selected = "N";
			   tempHash.put("selected",selected);
               availble_list.set(i,tempHash);
	       }		   	   		    
		}    
	}
    catch (Exception e)
    {
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
    }
  }

  /**
   * Same as processAvailScrollbar for the assigned list, but keyed on SEQ rather than name, since
   * the same group can appear several times with different roles.
   */
  void processAssignScrollbar(HashMap hash, ArrayList assigned_list) 
  {
    try
	{
		String[] names = getStringParameterValues("assignedgroupnames");
		String[] ids = getStringParameterValues("assignedgroupids");
		String[] seqs = getStringParameterValues("seqs");

		Vector return_seqs = new Vector();
		Vector return_ids = new Vector();
		
		if (ids !=null)
		for(int i=0; i<ids.length; i++)
		{
		   return_ids.addElement(ids[i]);
		}
		
		if (seqs !=null)
		for(int i=0; i<seqs.length; i++)
		{
		   return_seqs.addElement(seqs[i]);
		}
			
	    for ( int i=0; i < assigned_list.size(); i++)
  		{                 
          HashMap tempHash = (HashMap)assigned_list.get(i);
          String seqStr = (tempHash.get("SEQ")!=null) ? tempHash.get("SEQ").toString() : "";
          String groupId = tempHash.get("GROUP_ID").toString();
          String selected = "N";
          
          //FOR SEQ;
		  if (return_seqs.contains(seqStr))
		  {
		     if (return_ids.contains(groupId))
		         selected = "Y";
			 else
			     selected = "N";
			 tempHash.put("selected",selected);
			 assigned_list.set(i, tempHash);
		  }

		}
	}
    catch (Exception e)
    {
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
    }
  }

  /**
   * Linear search that returns ROLE_NAME of the first role with a matching ROLE_ID, or an empty
   * string when none matches. roleId must be non-null because equals is called on it.
   */
  public static String getRoleNameFromId(ArrayList roles, String roleId){
      String rets="";
      for (int i=0; i<roles.size(); i++){
        HashMap tempHash = (HashMap) roles.get(i);
		if ((tempHash.get("ROLE_ID") !=null) && roleId.equals(tempHash.get("ROLE_ID").toString()))
		{
	       rets = tempHash.get("ROLE_NAME").toString();
	       break;
	    }
      }
      return rets;
  }
  
  /**
   * Returns the highest ROLE_GROUP_ID for the lifecycle stage as a string. JDBC getLong turns the
   * NULL that max gives when no rows match into 0, so that case yields "0"; an exception is logged
   * and yields an empty string.
   */
  public static String getMaxRoleGroupId(Connection con, String lifecycle_id, String stage_id){
  
	final StringBuffer strBuf = new StringBuffer();
	try
	{
	     String maxQry = "select max(Role_Group_Id) from SI_DMS_LIFECYCLE_ROLE_GRPS where lifecycle_id = "+Long.parseLong(lifecycle_id);
	     maxQry+= " and Stage_ID = "+Long.parseLong(stage_id);
	     
         Logger.debug("Lifecycleassignrolegroup", "getMaxRoleGroupId() query: " +maxQry, null );		
         SQLHelper.executeQuery(con, maxQry, new ResultHandler ()
         {
          public void handle (ResultSet rset)
                  throws SQLException
          {
                if (rset.next())
                {
                  long l = rset.getLong(1);
                  strBuf.append(""+l);
                }
          }
         });
	 	 Logger.debug("Lifecycleassignrolegroup", "getMaxRoleGroupId() strBuf: " +strBuf, null );		
	}
	catch(Exception e)
	{
	    Logger.error("Lifecycleassignrolegroup", "exception: "+e, e );
	}
    return (new String(strBuf));
  }
  	      

  /**
   * Binds one row to the role-group procedure in the order of si_relationships and returns true
   * only when the returned error code is 0. Parameter 4 is the role group id: for INSERT it is
   * sent as 1 and also registered as an INTEGER output, while other actions pass the row's saved
   * id. Any missing or non-numeric id, or a failed call, gives false instead of throwing.
   */
  static boolean processLifeCycleRoleGroup(Connection dbConnection,CallableStatement cstmt, HashMap aGroup, String userId)
  {
    int i = 0;
    
    boolean returnStatus = true;
    try
    {
	  String action = (aGroup.get("ACTION")!=null ? aGroup.get("ACTION").toString():"");

      cstmt.setLong(++i, (new Long(aGroup.get("LIFECYCLE_ID").toString())).longValue());
      cstmt.setLong(++i, (new Long(aGroup.get("STAGE_ID").toString())).longValue());
      cstmt.setLong(++i, (new Long(aGroup.get("GROUP_ID").toString())).longValue());

      // An new role group id, register output number parameter
      if ( action.equalsIgnoreCase("INSERT") ) //new record
      {
        cstmt.setInt(++i, 1);
        cstmt.registerOutParameter(i, Types.INTEGER);
      }
      else
      {   //update and delete.
        cstmt.setLong(++i, (new Long(aGroup.get("ROLE_GROUP_ID").toString())).longValue());
      }

	  cstmt.setString(++i,""); //MARKFLAG
      cstmt.setLong(++i, (new Long(aGroup.get("ROLE_ID").toString())).longValue());
      cstmt.setString(++i, action);
      //for creator;
      cstmt.setInt(++i, java.lang.Integer.valueOf(userId).intValue());
      //for lastUpdator;
      cstmt.setInt(++i, java.lang.Integer.valueOf(userId).intValue());
      cstmt.setString(++i, ""); //comment;
      cstmt.setString(++i, "'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',"); //XML;

      // These two outputs are the last parameters, 12 and 13, so after binding i is 13: the code
      // is read from i - 1 and the message from i.
      cstmt.registerOutParameter( ++i, Types.INTEGER);
      cstmt.registerOutParameter( ++i, Types.VARCHAR);

      cstmt.execute();

      // error code precedes the error message
      if (cstmt.getInt(i - 1) == 0) //Success
      {
      		returnStatus = true;
      }
      else
      {
        returnStatus = false;
		Logger.error("Lifecycleassignrolegroup", "procedure error: " + cstmt.getString(i), null);
      }
    }
    catch (Exception e)
    {
      returnStatus = false;
      Logger.error("Lifecycleassignrolegroup", "Exception: " + e, e);
    }
	Logger.debug("Lifecycleassignrolegroup", " processLifeCycleRoleGroup() return: " + returnStatus, null);
    return returnStatus;
  }
  
  /**
   * Finds the new role group's id as the stage's highest ROLE_GROUP_ID, which is read after the
   * insert on the same connection. It then sends each user returned for the group to the details
   * procedure as an INSERT with FLAG "O". The results are ANDed, so one failed user gives false;
   * the statement is closed in every case.
   */
  boolean addDefaultUsers(Connection dbConnection, String lifeCycleID, String stageID, String groupID, String userid, String enterpriseid)
  {
    boolean returnStatus = true;
	CallableStatement stmt = null;
    try{
	  String retId = getMaxRoleGroupId(dbConnection, lifeCycleID, stageID);
	
	  ArrayList users = Documentassignusers.getAttachedUsers(dbConnection,groupID,enterpriseid);
	  stmt = dbConnection.prepareCall( Dashboardedit.prepareSQLQuery(Lifecyclerolegroupedit.si_relationships, Lifecyclerolegroupedit.PROCESS_LIFECYCLE_GROUP_DETAILS));
	  for ( int n=0; n < users.size(); n++)
	  { 
		  HashMap hash = (HashMap)users.get(n);
          hash.put(ACTION, "INSERT");
          hash.put("ROLE_GROUP_ID", retId);
          // Stores the user id as a string; a user map without userid throws here and the whole
          // method returns false.
          hash.put("userid", hash.get("userid").toString());
          hash.put("FLAG", "O");
		  boolean stat = Lifecyclerolegroupedit.processRoleGroupDetails(dbConnection,stmt, hash, userid);
          returnStatus&=stat;
      }
	}
    catch (Exception e)
    {
      returnStatus = false;
      Logger.error("Lifecycleassignrolegroup", "Exception: " + e, e);
    }
    finally
    {
      SQLHelper.closeStatement(stmt);
	}
	
	return returnStatus;
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is unchecked, so the original throwable is thrown unchanged; declaring a
    // RuntimeException return lets callers write "throw rethrow(e)", so the compiler sees that the
    // branch ends.
    throw (T) thrown;
  }

//----------------------------------------------------------------------

  //PL/SQL PROCEDURE NEEDED
  static String PROCESS_LIFECYCLE_ROLE_GROUP  = "SI_DMS_SV.process_dms_lc_role_group";
  /**
   * Names the role-group procedure and its thirteen parameters, which are passed together to
   * Dashboardedit.prepareSQLQuery; processLifeCycleRoleGroup binds its values in this same order,
   * ending with the error code and error message outputs.
   */
  static String si_relationships[] = {
    "X_lifecycle_ID"
    ,"X_stage_ID"
    ,"X_GROUP_ID"
    ,"x_role_group_id"
    ,"x_Exclude_Include_flag"
    ,"x_Role_ID"
    ,"X_Action"
    ,"x_created_by"
    ,"x_last_updated_by"
    ,"x_comments"
    ,"x_xml"
    ,"x_error_code"
    ,"x_error_message"
  };

}
