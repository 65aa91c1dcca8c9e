/*
 * Serves a page that links document categories to one access group, each link carrying a role, and
 * saves the chosen links. producePageData loads the group's current links and the full category
 * catalogue into session data on an init request. On every request it then filters both lists by
 * their search keys, hides already-linked names from the available side and pages each side at ten
 * rows. validateFormData first applies the form's add, remove or scroll action to the session
 * lists through put_in_hash; with submit_flag "produce" it only re-renders, otherwise it replaces
 * every stored link of the group with the session's assigned list and then commits or rolls back
 * once. The session lists exist only after an init request, and a save without them fails.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;
import com.fendatix.workflow.ui.Userroledefine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Documentlinkcattogroup extends BaseFormProcessor{

  /**
   * Map key for a category's full concatenated name. The available and assigned rows also store
   * the same string under "catid", so the name doubles as the row's identity.
   */
  static final String CAT_CONCAT_NAME = "cat_concat_name";
  
  /**
   * Session key for the full list of catalogue categories, which is the left side before assigned
   * names are hidden.
   */
  static final String AVAIL_LIST = "AVAIL_LIST";
  /**
   * Session key for the group's working list of linked categories, edited by add and remove until
   * it is saved.
   */
  static final String ASSIGN_LIST = "ASSIGN_LIST";
  
  /**
   * Pages the available (left) list; its page number is kept in session under x_pagel.
   */
  private ScrollHelper scrollerl;
  /**
   * Pages the assigned (right) list; its page number is kept in session under x_pager.
   */
  private ScrollHelper scrollerr;
  
  private static final String CLASS_ID = "Documentlinkcattogroup";
  
  public Documentlinkcattogroup() {

    setUseWrapper(true);
    
    scrollerl = new ScrollHelper(10,5,"l");
    scrollerr = new ScrollHelper(10,5,"r");
    
  }
  
  HashMap producePageData() {

    HashMap sessionData = getSessionData();

    // init=1 starts a fresh editing session: all session data is dropped, and the lists are
    // reloaded from the database further down.
    boolean initialize = getIntParameterValue("init", -1, 0) == 1;   
    if(initialize) {
      sessionData.clear();
    }
    
    String groupId =  getStringParameterValue("groupid","-1",0);
    sessionData.put("groupid",groupId);
    
    Connection connection = null;
    String errorText = "";
    try {
      connection = getDefaultConnection(CLASS_ID, false);    

      //handle scrollbar page number...
      String source = getStringParameterValue("source","scrollbarl",0);
      
      int pageNumber = getIntParameterValue("page",1,0);
      int pageNumberl = getIntParameterValue("x_pagel",1,0);
      int pageNumberr = getIntParameterValue("x_pager",1,0);
      
      // The "page" parameter applies only to the scrollbar that was clicked, and the other side
      // keeps its remembered x_page value. Example: source=scrollbarr, page=3, x_pagel=2 puts the
      // right list on page 3 and leaves the left on page 2.
      if (source.equals("scrollbarl")) {
        
        scrollerl.setPage(pageNumber);
        sessionData.put("x_pagel",""+pageNumber);
        
        scrollerr.setPage(pageNumberr);
        sessionData.put("x_pager",""+pageNumberr);
        
      } else if (source.equals("scrollbarr")) {
        
        scrollerr.setPage(pageNumber);
        sessionData.put("x_pager",""+pageNumber);
        
        scrollerl.setPage(pageNumberl);
        sessionData.put("x_pagel",""+pageNumberl);
        
      } else {
        
        // Any other source, such as add or remove, keeps both remembered pages and does not write
        // them back to session here.
        scrollerl.setPage(pageNumberl);
        scrollerr.setPage(pageNumberr);
        
      }
      
      //see if any search param, if not, set it to blank
      int enterpriseId = Integer.valueOf(getSession().getValue("enterpriseid").toString()).intValue();    
        
      String searchKey = getStringParameterValue("search_name","",0);
      sessionData.put("search_name",searchKey);
      
      String searchKeyw = getStringParameterValue("search_namew","",0);
      sessionData.put("search_namew",searchKeyw);
      
      //is this from a redirect or from add, remove, scroll?
      //if it's redirect, then needs to get all data to re-put in session...
      
      ArrayList al = new ArrayList();
      ArrayList ar = new ArrayList();
      // Only the init request reads the database; later requests reuse the lists kept in session,
      // so edits survive between requests until they are saved.
      if(initialize) {
        
        sessionData.remove(AVAIL_LIST);
        sessionData.remove(ASSIGN_LIST);
        
        Logger.debug(CLASS_ID,"categories in memory has remove before page is loaded...",null);
        
        Logger.debug(CLASS_ID,"groupname: "+ getStringParameterValue("groupname","",0),
            null);
        sessionData.put("groupname",getStringParameterValue("groupname","",0));
        
        // fpage and fsearch record the paging and search state of the calling list page;
        // getSubmitPage later uses them to build the return link.
        sessionData.put("fpage",""+getIntParameterValue("fpage",1,0));
        sessionData.put("fsearch",getStringParameterValue("fsearch","",0));
        
        ArrayList roles = Userroledefine.getUserRoleList(connection,enterpriseId);
        
        al = getAttachedCats(connection, groupId, roles);
      
        ar = getAvailCats(connection);
       
        sessionData.put(ASSIGN_LIST,al);
        sessionData.put(AVAIL_LIST,ar);
        
        // Role names longer than 20 characters are cut for display. A 25-character name becomes
        // its first 20 characters plus "...". The rows also gain "role" and "roleid" keys for the
        // page.
        for(int i=0; i < roles.size(); i++) {
          
          HashMap h2 = (HashMap) roles.get(i);
          
          String rolename = (h2.get("ROLE_NAME")!=null)? h2.get("ROLE_NAME").toString() : "";
          rolename = (rolename.length() > 20) ? rolename.substring(0,20)+"...":rolename;
          
          h2.put("role",rolename);
          h2.put("roleid",h2.get("ROLE_ID"));    
          roles.set(i,h2);
          
        }
        
        sessionData.put("roles",roles); 
        
      } else {
        
        // Non-init requests take the lists that were stored in session; if a list is absent, the
        // empty list created above is used instead.
        if(sessionData.get(ASSIGN_LIST)!=null) {
          al = (ArrayList) sessionData.get(ASSIGN_LIST);
        }
        if(sessionData.get(ASSIGN_LIST)!=null) {
          ar = (ArrayList) sessionData.get(AVAIL_LIST);
        }
        
      }
      
      //check text search... if be searched, just show those categories...
      
      ArrayList searchedAssigned = Documentassignusers.searchNamesFromList(al,searchKeyw,CAT_CONCAT_NAME);
      
      ArrayList searchedAvail = Documentassignusers.searchNamesFromList(ar,searchKey,CAT_CONCAT_NAME);
      
      // names already assigned are left out of the available list
      Vector vExistingAssignedNames = 
        Lifecyclerolegroupedit.getUserNamesFromList(al,CAT_CONCAT_NAME);
     
      //sort assigned list...
      Dashboardchartutil.sortStringList(searchedAssigned,CAT_CONCAT_NAME);
      
      ArrayList pageCats = new ArrayList();
      ArrayList pageAssignedCats = new ArrayList();
      
      // Available page
      setDarkRowColor(false);
      // Counts only the available rows that will actually be shown, meaning searched rows not
      // already assigned, so the page count matches what is listed.
      int numItems = 0;
      for (int i=0; i < searchedAvail.size(); i++) {
        
        HashMap h2 = (HashMap)searchedAvail.get(i);
        
        String assignedName = 
          (h2.get(CAT_CONCAT_NAME)!=null)?h2.get(CAT_CONCAT_NAME).toString():"";
        if (!vExistingAssignedNames.contains(assignedName)) numItems++;
        
      }
      
      // Ceiling division at ten rows per page: 23 items give 3 pages and 20 give 2. A remembered
      // page beyond the last page, or any list of ten rows or fewer, is reset to page 1.
      int numPages = (numItems%10 == 0) ? numItems/10 : (numItems/10)+1;
      int pageNum = scrollerl.getPage();
      if (numItems <= 10 || numPages < pageNum) {
        scrollerl.setPage(1);
        sessionData.put("x_pagel","1");
      }
      
      for(int i=0; i < searchedAvail.size(); i++) {
       
        HashMap h2 = (HashMap)searchedAvail.get(i);
        
        String assignedName = 
          (h2.get(CAT_CONCAT_NAME)!=null)?h2.get(CAT_CONCAT_NAME).toString():"";
        
        if (vExistingAssignedNames.contains(assignedName)) continue;
        
        // Rows that scrollerl.next() rejects are skipped, so only the rows it accepts for the
        // current page go into pageCats.
        if(!scrollerl.next()) continue;
        
        // A non-null "checked" value marks a row remembered as selected ("Y"), and unselected rows
        // get null. A selection made on one page therefore reappears when the user scrolls back to
        // it.
        String status = (h2.get("selected")!=null)?h2.get("selected").toString(): "N";  
        if(status.equals("Y")) {
          h2.put("checked", new HashMap());
        } else {
          h2.put("checked",null);
        }
        
        // setDarkRowColor(false) above resets the alternation, so each list starts from the same
        // row colour.
        triggerRowColor(h2);
        pageCats.add(h2);
        
      }
     
      sessionData.put("cats",pageCats);
      scrollerl.apply(sessionData);
         
      
      // Assigned page
      setDarkRowColor(false);
      
      // The assigned side needs no exclusion, so its count is simply the size of the searched
      // list.
      numItems = 0;
      numItems = searchedAssigned.size();
      
      numPages = (numItems%10 == 0) ? numItems/10 : (numItems/10)+1;
      pageNum = scrollerr.getPage();
      if (numItems <= 10 || numPages < pageNum) {
        scrollerr.setPage(1);
        sessionData.put("x_pager","1");
      }
      
      for(int i=0; i < searchedAssigned.size(); i++) {
        
        HashMap h2 = (HashMap)searchedAssigned.get(i);
        
          if(!scrollerr.next()) continue;
        
        String status = (h2.get("selected")!=null)?h2.get("selected").toString(): "N";  
        if(status.equals("Y")) {
          h2.put("checked", new HashMap());
        } else {
          h2.put("checked",null);
        }
        
        triggerRowColor(h2);
        pageAssignedCats.add(h2);
        
      }
      
      sessionData.put("assignedcats",pageAssignedCats);
      scrollerr.apply(sessionData);
      
    } catch (Exception e) {
      // On any failure the error alert is set and the session data is still returned, so the page
      // renders with whatever was stored before the failure.
      sessionData.put("err_alert", getResource().getString("ERROR_ALERT"));
      Logger.error(CLASS_ID,"Exception: "+e,e);
 
    } finally {
      returnConnection(connection);
    }
    
    return sessionData;
    
  }
  
  /**
   * Both add and remove requests, as well as the final save, come through here. A null return
   * follows both a completed save and any failure; only the "produce" path returns the session
   * data.
   */
  HashMap validateFormData() {

    HashMap sessionData = getSessionData();
    
    //check return value to see if error happened...
    boolean bCommit = false;
    
    String groupId =  getStringParameterValue("groupid","-1",0); 
    
    Connection connection = null;
    CallableStatement statement = null;
    int stepDone = 0;
    try {
      connection = getDefaultConnection(CLASS_ID, false);    
      
      String userid = getSession().getValue("userid").toString();  
      int enterpriseId = Integer.valueOf(getSession().getValue("enterpriseid").toString()).intValue();  
      
      ArrayList roles = Userroledefine.getUserRoleList(connection,enterpriseId);
      // Applies the current form action to the session lists before anything else, so a "produce"
      // re-render already shows the added or removed rows.
      put_in_hash(connection, sessionData,roles);
      
      String submit_flag = getStringParameterValue("submit_flag");
      
      if("produce".equals(submit_flag)) {
        
        // producePageData takes its own connection from getDefaultConnection while this one is
        // still held.
        producePageData();
        return sessionData;
        
      }
      
      ArrayList al = new ArrayList();
      if(sessionData.get(ASSIGN_LIST)!=null) {
        al = (ArrayList) sessionData.get(ASSIGN_LIST);
      } else {
        // The exception falls into the catch below; stepDone is still 0 there, so no commit or
        // rollback is attempted.
        throw new IllegalStateException("assigned list was not loaded");
      }
      
      // The column order must match the positions getCats reads. Column 3, the concatenated name,
      // is stored as CATEGORIES_CONCAT and is what fillCatsHash matches against.
      String sql1 = 
        "select CATEGORY_ID, CATEGORY1, category_subcategory_concat, " +
        " SUBCATEGORY1, SUBCATEGORY2, SUBCATEGORY3, SUBCATEGORY4, " +
        " SUBCATEGORY1_ID, SUBCATEGORY2_ID, SUBCATEGORY3_ID, SUBCATEGORY4_ID " +
        " from si_dms_category_subcategory_v " +
        " order by upper(category_subcategory_concat)";
      
      fillCatsHash(al, getCats(connection, sql1), groupId);
      
      // Long.parseLong puts only a numeric id into the SQL text; a non-numeric groupid throws
      // before any statement runs.
      String delete_all_cats_str = "DELETE FROM SI_DMS_ACCESS_GRP_CATS WHERE access_group_id = " + Long.parseLong(groupId);
      
      Logger.debug(CLASS_ID, "delete cats str: " + delete_all_cats_str, null);
      
      bCommit = SQLHelper.executeUpdate(connection, delete_all_cats_str, false);
      
      // stepDone marks that the delete has run; from here on the finally block always either
      // commits or rolls back.
      stepDone = 1;
      
      if (bCommit) {
        
        //invoke stored procedure...
        statement = 
          connection.prepareCall(Dashboardedit.prepareSQLQuery(si_relationships,
              PROCESS_DMS_ACCESS_GRP_CATS));
        
        for(int i=0; i < al.size(); i++) {
          
          HashMap h2 = (HashMap) al.get(i);
          
          h2.put("ACTION","INSERT");
          // Any failing row turns bCommit false while the remaining rows still run, so one bad row
          // rolls back the delete and all the inserts together.
          bCommit &= processGroupCats(connection,statement,h2,userid);
          
        }
        
      }
      
      // The edited lists are dropped from session, so a later visit must come in with init to
      // reload them from the database.
      sessionData.remove(AVAIL_LIST);
      sessionData.remove(ASSIGN_LIST);
      
    } catch (Exception e) {
      
      bCommit = false;
      Logger.error(CLASS_ID,"Exception: "+e,e);
      return null;
      
    } finally {
      
      try {
        
        // Commit or rollback is skipped when the failure happened before the delete, because
        // nothing has been changed yet.
        if (stepDone != 0) {
          
          if (bCommit) {
            Logger.debug(CLASS_ID+"????? ", "commited", null);
            connection.commit();
          }
          else {
            Logger.debug(CLASS_ID+"????? ", "rolled back", null);
            connection.rollback();
          }
          
        }
        
      } catch (SQLException sqle) {
        Logger.debug(CLASS_ID + "sql exception: ", sqle.toString(), null);
      }
      
      SQLHelper.closeStatement(statement);
      returnConnection(connection);
      
    }
    
    return null;
    
  }
  
  String getTemplateName() {
    return ("document_link_cat_to_group.htmp");
  }
  
  String getSubmitPage() {
    
    StringBuffer sb = new StringBuffer();
    sb.append("Documentaccessgroups");
    sb.append("?page=").append(getIntParameterValue("fpage",1,0));
    sb.append("&").append("SEARCH_NAME").append("=").append(
      HttpUtils.urlEncode(getStringParameterValue("fsearch","",0)));
    
    return sb.toString();
    
  }
  
  String getCancelPage() {
    return getSubmitPage();
  }
  
  protected Object[] getAllowences() {
    return Documentmanager.ALLOWED_RESPS;
  }
  
  protected boolean isTransactional() {
    return true;
  }
  
  
  
  /**
   * Routes the request by its source parameter, which defaults to scrollbarl. Each route first
   * records which rows on the visible page were ticked, and add or remove then move the ticked
   * rows. Any exception is logged and swallowed, leaving the lists as far as they were changed.
   */
  void put_in_hash(Connection connection, HashMap sessionData, ArrayList roles) {
    
    try {
      
      sessionData.put("search_name",getStringParameterValue("search_name","",0));
      sessionData.put("search_namew",getStringParameterValue("search_namew","",0));
      
      String source = getStringParameterValue("source","scrollbarl",0);
      ArrayList al = new ArrayList();
      ArrayList ar = new ArrayList();
      
      if(sessionData.get(ASSIGN_LIST)!=null) {
        al = (ArrayList) sessionData.get(ASSIGN_LIST);
      }
      if(sessionData.get(ASSIGN_LIST)!=null) {
        ar = (ArrayList) sessionData.get(AVAIL_LIST);
      }
      
      if(source.equals("add")) {
        
        Logger.debug(CLASS_ID,"action is to ADD....",null);
        processAddEntries(sessionData,ar,al,roles);
        
      } else if(source.equals("remove")) {
        
        Logger.debug(CLASS_ID,"action is to REMOVE....",null);
        processRemoveEntries(sessionData,ar,al);
        
      } else if (source.equals("scrollbarl")) {
        
        Logger.debug(CLASS_ID,"action is to AVAIL SCROLL....",null);
        processAvailScrollbar(sessionData,ar);
        
      } else if (source.equals("scrollbarr")) {
        
        Logger.debug(CLASS_ID,"action is to ASSIGN SCROLL....",null);
        processAssignScrollbar(sessionData,al);
        
      }
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
    }
    
  }
  
  
  /**
   * concatnames lists every row shown on the submitted page and categories lists the ticked ones.
   * A shown row is selected only if it is ticked, while a row off the page keeps the "selected"
   * flag remembered from earlier scrolling. Example: shown [A,B] with B ticked, and C on another
   * page remembered as "Y": B and C are added, A is not.
   */
  void processAddEntries(HashMap sessionData, ArrayList ar, ArrayList al, ArrayList roles) {
    
    try {
      
      String[] currentpageusers = getStringParameterValues("concatnames");
      String[] currentpagecats= getStringParameterValues("categories");
      Vector vCPUsers = new Vector();
      Vector vCPCats = new Vector();
      if (currentpagecats!=null)
        for (int i=0; i<currentpagecats.length; i++) {
          vCPCats.addElement(currentpagecats[i]);
        }
      if (currentpageusers!=null)
        for (int i=0; i<currentpageusers.length; i++) {
          vCPUsers.addElement(currentpageusers[i]);
        }
      
      Logger.debug(CLASS_ID,"current page values selected items: "+
          vCPUsers.size(),null);
      
      // A missing assignedrole parameter gives -1, which is stored as the new links' ROLE_ID.
      int assignedroleid = getIntParameterValue("assignedrole",-1,0);
      String assignedrolename = 
        Lifecycleassignrolegroup.getRoleNameFromId(roles,""+assignedroleid);
      
      for(int i=0; i < ar.size(); i++) {
        
        HashMap r = (HashMap) ar.get(i);
        String userid = r.get(CAT_CONCAT_NAME).toString();
        String catid = r.get("catid").toString();
        
        String defaultStatus = "N";
        defaultStatus = (vCPUsers.contains(userid))?
              ((vCPCats.contains(catid))?"Y":"N"):
            r.get("selected").toString();
        
        if(defaultStatus.equals("Y")) {
         
          // The available row stays in ar with its flag cleared; producePageData hides it because
          // its name is now in al.
          r.put("selected","N");
          
          HashMap av = new HashMap();
          av.put(CAT_CONCAT_NAME, userid);
          av.put("catid", catid);
          av.put("ROLE_ID",""+assignedroleid);
          av.put("rolename",assignedrolename);
          av.put("selected", "N");
          al.add(av);
          
        }
        
      }
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
    }
    
  }
  
  
  
  /**
   * Uses the same shown-versus-ticked rule as processAddEntries, applied to the assigned list's
   * own form fields. Removing a row from al makes its name reappear on the available side, where
   * its flag was already cleared when it was added.
   */
  void processRemoveEntries(HashMap sessionData, ArrayList ar, ArrayList al) {
    
    try {
      
      String[] currentpageusers = getStringParameterValues("assignedconcatnames");
      String[] currentpagecats= getStringParameterValues("assignedcategories");
      Vector vCPUsers = new Vector();
      Vector vCPCats = new Vector();
      if (currentpagecats!=null)
        for (int i=0; i<currentpagecats.length; i++) {
          vCPCats.addElement(currentpagecats[i]);
        }
      if (currentpageusers!=null)
        for (int i=0; i<currentpageusers.length; i++) {
          vCPUsers.addElement(currentpageusers[i]);
        }
      
      for(int i=0; i < al.size(); i++) {
        
        HashMap h = (HashMap) al.get(i);
        String userid = (h.get(CAT_CONCAT_NAME)!=null)?h.get(CAT_CONCAT_NAME).toString():"";
        String catid = (h.get("catid")!=null)?h.get("catid").toString():"";
        
        String defaultStatus = "N";
        defaultStatus = (vCPUsers.contains(userid))?
              ((vCPCats.contains(catid))?"Y":"N"):
            h.get("selected").toString();
        
        if(defaultStatus.equals("Y")) {
         
          h.put("selected","N");
          
          al.remove(i);
          // Stepping the index back keeps the loop on the element that shifted into slot i.
          // Example: in [A,B,C], removing B at i=1 sets i to 0, and the loop's increment then
          // visits C at index 1.
          i--;
          
        }
        
      }
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
    }
    
  }
  
  
  /**
   * Stores the tick state of the rows shown on the page being left, so the selections survive
   * scrolling; rows not shown keep their flag unchanged.
   */
  void processAvailScrollbar(HashMap sessionData, ArrayList ar) {
    
    try {
      
      String[] currentpageusers = getStringParameterValues("concatnames");
      String[] currentpagecats= getStringParameterValues("categories");
      Vector vCPUsers = new Vector();
      Vector vCPCats = new Vector();
      if (currentpagecats!=null)
        for (int i=0; i<currentpagecats.length; i++) {
          vCPCats.addElement(currentpagecats[i]);
        }
      if (currentpageusers!=null)
        for (int i=0; i<currentpageusers.length; i++) {
          vCPUsers.addElement(currentpageusers[i]);
        }
      
      Logger.debug(CLASS_ID,"current page values selected items: "+
          vCPUsers.size(),null);
      
      for(int i=0; i < ar.size(); i++) {
        
        HashMap r = (HashMap) ar.get(i);
        String userid = r.get(CAT_CONCAT_NAME).toString();
        String catid = r.get("catid").toString();
        
        String defaultStatus = "N";
        if (vCPUsers.contains(userid)) {
          
          defaultStatus = (vCPCats.contains(catid))?"Y":"N";
          r.put("selected",defaultStatus);
          ar.set(i,r);
          
        }
        
      }
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
    }
    
  }
  
  
  /**
   * Mirror of processAvailScrollbar for the assigned list, driven by the assignedconcatnames and
   * assignedcategories fields.
   */
  void processAssignScrollbar(HashMap sessionData, ArrayList al) {
    
    try {
      
      String[] currentpageusers = getStringParameterValues("assignedconcatnames");
      String[] currentpagecats= getStringParameterValues("assignedcategories");
      Vector vCPUsers = new Vector();
      Vector vCPCats = new Vector();
      if (currentpagecats!=null)
        for (int i=0; i<currentpagecats.length; i++) {
          vCPCats.addElement(currentpagecats[i]);
        }
      if (currentpageusers!=null)
        for (int i=0; i<currentpageusers.length; i++) {
          vCPUsers.addElement(currentpageusers[i]);
        }
      
      for(int i=0; i < al.size(); i++) {
        
        HashMap h = (HashMap) al.get(i);
        String userid = (h.get(CAT_CONCAT_NAME)!=null)?h.get(CAT_CONCAT_NAME).toString():"";
        String catid = h.get("catid").toString();
        
        String defaultStatus = "N";
        if (vCPUsers.contains(userid)) {
          
          defaultStatus = (vCPCats.contains(catid))?"Y":"N";
          h.put("selected",defaultStatus);
          al.set(i,h);
          
        }
        
      }
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
    }
    
  }
  
  
  
  /**
   * Loads the group's current links; each role id is resolved to a name from the given role list.
   * Any failure is logged and rethrown, so no partial list is returned.
   */
  static ArrayList getAttachedCats(Connection connection, String groupid, final ArrayList roles) {
    
    final ArrayList al = new ArrayList();
    try {
      
      String sqlStr = "select CATEGORY_ID, CATEGORIES_CONCAT, ROLE_ID, " +
          "subcategory1_id, subcategory2_id, " +
          " subcategory3_id, subcategory4_id" +
          " from SI_DMS_ACCESS_GRP_CATS where access_group_id = " + 
          Long.parseLong(groupid) + " order by upper(CATEGORIES_CONCAT)";
      
      Logger.debug(CLASS_ID,"attached categories list sqlStr: "+ sqlStr,null);
      
      SQLHelper.executeQueryX(connection,sqlStr,
          new ResultHandler() {
            
            public void handle(ResultSet rs) throws SQLException {
              
              while (rs.next()) {
                
                HashMap h = new HashMap();
                
                // Column 2 (CATEGORIES_CONCAT) fills both the name and catid, matching the shape
                // of the rows in getAvailCats so that names compare equal across the two lists.
                h.put(CAT_CONCAT_NAME,rs.getString(2));
                
                String roleid = rs.getString(3);
                
                h.put("ROLE_ID", roleid);
                h.put("rolename",Lifecycleassignrolegroup.getRoleNameFromId(roles, roleid));
                h.put("catid",rs.getString(2));
                h.put("selected","N");
                
                al.add(h);
                
              }
              
            }
            
          }
          );
      
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
      throw new RuntimeException(e);
    }
    
    return al;
    
  }
  
  
  /**
   * Reads the full catalogue. On failure it only logs the error, so the caller may receive an
   * empty or partly filled list.
   */
  static ArrayList getAvailCats(Connection connection) {
    
    final ArrayList al = new ArrayList();
    try {
      String sqlStr = 
        "select CATEGORY_ID, CATEGORY1, category_subcategory_concat, " +
        " subcategory1_id, subcategory2_id, " +
        "subcategory3_id, subcategory4_id " +
        " from si_dms_category_subcategory_v " +
        " order by upper(category_subcategory_concat)";
      
      SQLHelper.executeQuery(connection,sqlStr,
          new ResultHandler() {
            
            public void handle(ResultSet rs) throws SQLException {
              
              while (rs.next()) {
                
                HashMap h = new HashMap();
                
                // Only the concatenated name is kept, under both the name key and catid; the full
                // detail is fetched again by getCats at save time.
                h.put(CAT_CONCAT_NAME,rs.getString(3));
                h.put("catid",rs.getString(3));
                h.put("selected","N");
                
                al.add(h);
                
              }
              
            }
            
          }
          );
      
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
    }
    
    return al;
    
  }
  
  /**
   * Maps eleven columns by position to fixed keys and turns null columns into "", except
   * CATEGORY_ID. The query passed in must select its columns in that order. Errors are logged and
   * whatever rows were read are returned.
   */
  static ArrayList getCats(Connection connection, final String sqlStr) {
    
    final ArrayList al = new ArrayList();
    try {
      
      Logger.debug(CLASS_ID,"getCats() list sqlStr: "+ sqlStr,null);
      
      SQLHelper.executeQuery(connection,sqlStr,
          new ResultHandler() {
            
            public void handle(ResultSet rs) throws SQLException {
              
              while (rs.next()) {
                
                HashMap h = new HashMap();
                
                h.put("CATEGORY_ID", rs.getString(1));
                h.put("CATEGORY", (rs.getString(2)!=null)?rs.getString(2):"");
                h.put("CATEGORIES_CONCAT", (rs.getString(3)!=null)?rs.getString(3):"");
                h.put("SUBCATEGORY1", (rs.getString(4)!=null)?rs.getString(4):"");
                h.put("SUBCATEGORY2", (rs.getString(5)!=null)?rs.getString(5):"");
                h.put("SUBCATEGORY3", (rs.getString(6)!=null)?rs.getString(6):"");
                h.put("SUBCATEGORY4", (rs.getString(7)!=null)?rs.getString(7):"");
                h.put("SUBCATEGORY1_ID", (rs.getString(8)!=null)?rs.getString(8):"");
                h.put("SUBCATEGORY2_ID", (rs.getString(9)!=null)?rs.getString(9):"");
                h.put("SUBCATEGORY3_ID", (rs.getString(10)!=null)?rs.getString(10):"");
                h.put("SUBCATEGORY4_ID", (rs.getString(11)!=null)?rs.getString(11):"");
                
                al.add(h);
                
              }
              
            }
            
          }
          );
      
      
    } catch (Exception e) {
      Logger.error(CLASS_ID,"exception: "+e,e);
    }
    
    return al;
    
  }
  
  
  
  /**
   * Enriches each assigned row in place with the group id and the full category fields of the
   * first catalogue row whose CATEGORIES_CONCAT equals its name. A row with no match gets only
   * ACCESS_GROUP_ID, and processGroupCats then fails on it, which rolls back the whole save.
   */
  void fillCatsHash(ArrayList attached_cats, ArrayList cats_hash, String access_group_id) {
    
    for(int i=0; i < attached_cats.size(); i++) {
      
      HashMap h2 = (HashMap) attached_cats.get(i);
      h2.put("ACCESS_GROUP_ID", access_group_id);
      
      String uname = h2.get(CAT_CONCAT_NAME).toString();
      for(int j=0; j < cats_hash.size(); j++) {
        
        HashMap h1 = (HashMap) cats_hash.get(j);
        String cname = h1.get("CATEGORIES_CONCAT").toString();
        
        if(uname.equals(cname)) {
          
          h2.put("CATEGORIES_CONCAT",cname);
          h2.put("CATEGORY",h1.get("CATEGORY").toString());
          h2.put("CATEGORY_ID",h1.get("CATEGORY_ID").toString());
          h2.put("SUBCATEGORY1",h1.get("SUBCATEGORY1").toString());
          h2.put("SUBCATEGORY2",h1.get("SUBCATEGORY2").toString());
          h2.put("SUBCATEGORY3",h1.get("SUBCATEGORY3").toString());
          h2.put("SUBCATEGORY4",h1.get("SUBCATEGORY4").toString());
          h2.put("SUBCATEGORY1_ID",h1.get("SUBCATEGORY1_ID").toString());
          h2.put("SUBCATEGORY2_ID",h1.get("SUBCATEGORY2_ID").toString());
          h2.put("SUBCATEGORY3_ID",h1.get("SUBCATEGORY3_ID").toString());
          h2.put("SUBCATEGORY4_ID",h1.get("SUBCATEGORY4_ID").toString());
          
          break;
          
        }
        
      }
      
    }
    
  }
  
  
  /**
   * Binds one link row and runs the prepared procedure. Positions 1 to 18 are inputs in the
   * si_relationships order, with the update user bound to both 15 and 16. Output 19 is an error
   * code where 0 means success, and output 20 holds the message logged otherwise. A missing map
   * key or a non-numeric user id throws and is reported as false.
   */
  static boolean processGroupCats(Connection connection, CallableStatement statement, HashMap regData,
      String updateUserId) {
    
    
    int errorCode = 0;
    boolean retVal;
    
    try {
      
      String action = (regData.get("ACTION")!=null)?regData.get("ACTION").toString():"";
      
      statement.setString(1,regData.get("ACCESS_GROUP_ID").toString());
      statement.setString(2,regData.get("CATEGORIES_CONCAT").toString());
      statement.setString(3,regData.get("CATEGORY").toString());
      statement.setString(4,regData.get("SUBCATEGORY1").toString());
      statement.setString(5,regData.get("SUBCATEGORY2").toString());
      statement.setString(6,regData.get("SUBCATEGORY3").toString());
      statement.setString(7,regData.get("SUBCATEGORY4").toString());
      statement.setString(8,regData.get("CATEGORY_ID").toString());
      statement.setString(9,regData.get("SUBCATEGORY1_ID").toString());
      statement.setString(10,regData.get("SUBCATEGORY2_ID").toString());
      statement.setString(11,regData.get("SUBCATEGORY3_ID").toString());
      statement.setString(12,regData.get("SUBCATEGORY4_ID").toString());
      statement.setString(13,regData.get("ROLE_ID").toString());
      statement.setString(14,action);
      statement.setInt(15,Integer.valueOf(updateUserId).intValue());
      statement.setInt(16,Integer.valueOf(updateUserId).intValue());
      statement.setString(17,"");
      statement.setString(18,"'<?xml version=\"1.0\" encoding=\"UTF-8\"?>',");
      
      statement.registerOutParameter(19,Types.INTEGER);
      statement.registerOutParameter(20,Types.VARCHAR);
      
      statement.execute();
      
      errorCode = statement.getInt(19);
      if (errorCode == 0) retVal = true;
      else {
        retVal = false;
        Logger.error(CLASS_ID, "procedure error: "+statement.getString(20),null);
      }
      
    } catch(Exception e) {
      
      retVal = false;
      Logger.error(CLASS_ID,"Exception: "+e,e);
      
    }
    
    Logger.debug(CLASS_ID," processGroupCats() return: "+ retVal,null);
    
    return retVal;
    
  }
  
  
  /**
   * Name of the stored procedure that processGroupCats calls once for each assigned row.
   */
  static String PROCESS_DMS_ACCESS_GRP_CATS = "SI_DMS_SV.process_lc_access_grp_cats";
  
  /**
   * Parameter names of the procedure in call order, twenty in all. processGroupCats binds by
   * position, so reordering this list breaks every bound index.
   */
  static String[] si_relationships = {"X_ACCESS_GROUP_ID", "x_CATEGORIES_CONCAT",
    "x_CATEGORY", "x_SUBCATEGORY1", "x_SUBCATEGORY2",
    "x_SUBCATEGORY3", "x_SUBCATEGORY4",
    "x_CATEGORY_ID", "x_SUBCATEGORY1_ID", "x_SUBCATEGORY2_ID",
    "x_SUBCATEGORY3_ID", "x_SUBCATEGORY4_ID",
    "x_ROLE_ID", "X_Action", "x_created_by", "x_last_updated_by", 
    "x_comments", "x_xml", "x_error_code", "x_error_message"
  };
  
  
}
