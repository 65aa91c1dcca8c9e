/*
 * Lists the direct subcategories of the category given by par_catg_id, one page at a time, with an
 * optional name search, and deletes the subcategories checked on the form through a stored
 * procedure. producePageData builds the page's data in the session map. It loads the parent's
 * path, name and lifecycle details, then runs the child query through a ResultHandler that keeps
 * only the rows for which scroller.next() is true. validateFormData merges checkbox choices from
 * each page into the session id list. On a scroll it saves that list and re-renders; on submit it
 * deletes every listed id and sets a session DELETE flag, which the next producePageData turns
 * into a success message. getSubmitPage and getCancelPage build the follow-up URLs from the same
 * request parameters.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Docassignsubcatg extends BaseFormProcessor {
    
    /**
     * Used as the tag on every log line and as the name passed when taking a pooled connection.
     */
    static final String CLASS_ID = "Docassignsubcatg";
    /**
     * One per instance, made by the constructor; the page state set in producePageData lives
     * here.
     */
    ScrollHelper scroller;
    
    /**
     * Keys shared by request parameters, session data and row maps. The value of the ACT_FLG
     * parameter (search, scroll or produce) picks the path taken in validateFormData and decides
     * whether producePageData keeps the old session data.
     */
    static final String SEARCH = "search";
    static final String CHECKED= "checked";
    static final String DELETE = "delete";
    static final String SUCCESS = "success";
    static final String PAGE="page";
    static final String SCROLL = "scroll";
    static final String ACT_FLG = "act";
    static final String ID_LIST = "idlist";
    static final String NUM = "num";
    static final String PRODUCE = "produce";
    
    public Docassignsubcatg() {
        setUseWrapper(true);
        scroller = new ScrollHelper(10,5);
    }
    
    /**
     * Fills the session map and returns that same map, so validateFormData can call it for its
     * side effect and return sessionData afterwards.
     */
    HashMap producePageData() {
        HashMap result = getSessionData();
        
        // Only a scroll keeps the previous map, so the ID_LIST of checked ids survives paging; any
        // other action starts empty, which also drops ID_LIST.
        if((getStringParameterValue(ACT_FLG,"",0)).equals(SCROLL) == false) {
            //clears the previous data
            result.clear();
        }
        
        ArrayList idList = (ArrayList)result.get(ID_LIST);
        if(idList != null) Logger.debug(CLASS_ID, "idlist size:"+idList.size(),null);
        else Logger.debug(CLASS_ID,"idlist is null",null);
        scroller.setPage(getIntParameterValue(PAGE, 1, 0));
        // The user types * as a wildcard and it becomes the SQL % used by the LIKE below, so
        // "doc*" becomes "doc%"; the paging link at the end turns it back.
        String search = getStringParameterValue(SEARCH, "", 0).replace('*', '%');
        result.put(SEARCH, search);
        
        result.put("DOC_MNG", "_on");
        
        // The parent listing's search and page are passed through so getCancelPage can return to
        // the same place.
        result.put("searchm", getStringParameterValue("searchm","",0));
        result.put("pagem",  getStringParameterValue("pagem","1",0));
        
        Connection conn = null;
        // When no connection can be had, the page shows only the error message, with no list or
        // paging data.
        try{
            conn = getDefaultConnection(CLASS_ID,false);
        } catch(Exception e) {
            Logger.error(CLASS_ID,"exception obtaining connection.."+e,null);
            HashMap errors = new HashMap(1);
            errors.put("erroralert",e.getMessage());
            result.put("errmsg", errors);
            return result;
        }
        // The flag set by validateFormData after a delete is shown once as an alert with a success
        // marker and then removed, so a later render does not repeat it.
        if(getSession().getValue(DELETE) != null) {
            HashMap errorMap = new HashMap();
            errorMap.put("erroralert",getResource().getString(DELETE));
            errorMap.put(SUCCESS,new HashMap());
            result.put("errmsg", errorMap);
            getSession().removeValue(DELETE);
        }
        // The default -1 means no parent was given, so the path and name lookups are skipped.
        String catg_id = getStringParameterValue("par_catg_id","-1",0);
        
        Logger.debug(CLASS_ID, "catg id:"+catg_id,null);
        if(catg_id.equals("-1") == false) {
            //get Category Path
            result.put("catg_path",getCategoryPath(conn,catg_id));
            
            //get Category Name
            result.put("catg_name",SQLHelper.executeQuery(conn,
                    "select category_name from SI_DMS_CATEGORIES where category_id = '"+SQLHelper.stringQuote(catg_id)+"'",1,""));
        }
        
        result.put("par_catg_id",catg_id);
        result.put("super_catg_id", getStringParameterValue("super_catg_id","",0));
        
        // When the request names no grandparent, the parent of this category is looked up and
        // stored instead.
        if(getStringParameterValue("super_catg_id","",0).equals("")) {
            result.put("super_catg_id", SQLHelper.executeQuery(conn,
                    "select category_id from SI_DMS_CAT_SUBCATEGORIES "+
                    "where subcategory_id = '"+SQLHelper.stringQuote(catg_id)+"'",1,""));
        }
        Map lcMap = new HashMap();
        // inflg=lf adds lcinfo with the lifecycle name; any other value adds notlc with the parent
        // id, so the page data holds just one of the two keys.
        if(getStringParameterValue("inflg","",0).equals("lf")) {
            
            lcMap.put("lcname", 
                    SQLHelper.executeQuery(conn,"select lifecycle_name from si_dms_lifecycles " +
                            "where lifecycle_id = '" + SQLHelper.stringQuote(getStringParameterValue("lifecycleid","",0)) + "'",
                            1, ""));
            result.put("lcinfo",lcMap);
        } else {
            lcMap.put("par_catg_id",catg_id);
            result.put("notlc",lcMap);
        }
        
        
        // The anonymous handler below can only read final locals, hence these copies.
        final Map result1 = result;
        final String catgID = catg_id;
        // Joins the category table with the link table to get the children of catg_id; a search
        // adds a case-insensitive LIKE on the name, and the newest updates come first.
        String query = "select a.category_id, a.category_name, a.comments " +
                "from SI_DMS_CATEGORIES a, SI_DMS_CAT_SUBCATEGORIES b " +
                "where a.category_id = b.subcategory_id " +
                "and b.category_id = '"+SQLHelper.stringQuote(catg_id)+"'";
        if(search.equals("") == false) {
            query += " and upper(a.category_name) like" +
                    " '"+SQLHelper.stringQuote(search.toUpperCase())+"'";
        }
        query += " order by a.last_update_date desc";
        final Connection _conn = conn;
        final String _query = query;
        Logger.debug(CLASS_ID,"query:"+_query,null);
        
        final ArrayList hmList = new ArrayList();
        
        try{
            SQLHelper.executeQuery(_conn, _query, new ResultHandler() {
                public void handle(ResultSet rset) throws SQLException {
                    int count = 0;
                    // Every row is read, but only rows for which scroller.next() is true become
                    // row maps; count numbers just those kept rows, so NUM runs 0, 1, 2 on each
                    // page.
                    while(rset.next()){
                        
                        if(scroller.next()) {
                            HashMap h = new HashMap();
                            
                            h.put("catg_name",rset.getString(2)+"");
                            h.put("catg_id",rset.getInt(1)+"");
                            h.put("par_catg_id",catgID);
                            if(null == rset.getString(3))
                                h.put("desc","");
                            else
                                h.put("desc",rset.getString(3));
                            
                            h.put(SEARCH,getStringParameterValue(SEARCH, "", 0));
                            h.put(PAGE,getStringParameterValue(PAGE, "1", 0));
                            h.put(NUM,count+"");
                            // The id list stores ids as strings, so the int id is turned into text
                            // before the lookup; a row checked on another page shows as checked
                            // again.
                            if(idList != null && idList.contains(rset.getInt(1)+"")) {
                                h.put(CHECKED,CHECKED);
                            }
                            h.put("dependentflag","0");
                            // The dependent flag defaults to "0" and becomes "1" only when
                            // Docmanagecatgs.hasCategoryDependent returns true for this id.
                            if(Docmanagecatgs.hasCategoryDependent(_conn,rset.getString(1)) == true)
                                h.put("dependentflag","1");
                            h.put("inflg",getStringParameterValue("inflg","",0));
                            h.put("lifecycleid",getStringParameterValue("lifecycleid","",0));
                            
                            h.put("catg_limt","yes");
                            // catg_path holds the parent's ancestor names, so a parent under A.B.C
                            // gets catg_limt "no", while one under A.B gets "yes".
                            if(((List)result1.get("catg_path")).size() >= 3){
                                h.put("catg_limt","no");
                            }
                            Logger.debug(CLASS_ID,"Catgeroy Limt"+h.get("catg_limt"),null);
                            triggerRowColor(h);
                            
                            hmList.add(h);
                            count++;
                        }
                    }
                }
            });
        } catch(Exception e) {
            // A failure is logged and shown; the page lists whatever rows were gathered before it.
            Logger.error(CLASS_ID,"exception occured:"+e,null);
            HashMap errors = new HashMap(1);
            errors.put("erroralert",e.getMessage());
            result.put("errmsg", errors);
        } finally {
            // The connection goes back to the pool whether the query worked or failed.
            if(conn != null) returnConnection(conn);
        }
        result.put("catg_list", hmList);
        
        result.put("inflg",getStringParameterValue("inflg","",0));
        result.put("lifecycleid",getStringParameterValue("lifecycleid","",0));
        
        // Paging links carry the search in its * form (doc% becomes doc* before URL encoding) plus
        // par_catg_id, so moving between pages keeps both the filter and the parent.
        scroller.apply(result,"&search="+HttpUtils.urlEncode(getStringParameterValue(SEARCH, "", 0).replace('%', '*'))+"&par_catg_id="+getStringParameterValue("par_catg_id","-1",0));
        
        return result;
    }
    
    /**
     * Tracks the checked categories across scrolled pages and deletes
     * them on submit. Returns <code>null</code> after the delete,
     * otherwise the session data.
     */
    HashMap validateFormData() {
        Logger.debug(CLASS_ID,"in valid frm data..",null);
        HashMap sessionData = getSessionData();
        String action = getStringParameterValue(ACT_FLG,"",0);
        // Search and produce actions only re-render; every other action first folds the posted
        // checkboxes into the id list.
        if(action.equals(SEARCH) == false && action.equals(PRODUCE) == false) {
            //form checkbox scrollhelper.
            ArrayList tmpIDList = new ArrayList();
            
            // Starting from the session list lets choices from earlier pages build up.
            if(sessionData.get(ID_LIST) != null) {
                tmpIDList = (ArrayList)sessionData.get(ID_LIST);
            }
            // Reads the pairs checkedcatid_i and delete_i from index 0 up to the first missing
            // checkedcatid. For example, with checkedcatid_0=12 and delete_0 present, and
            // checkedcatid_1=15 with no delete_1, the id 12 is added once and 15 is removed.
            for(int i=0;getStringParameterValue("checkedcatid_"+i,null,0)!=null;i++) {
                Logger.debug(CLASS_ID,"check id:"+getStringParameterValue("checkedcatid_"+i,null,0),null);
                Logger.debug(CLASS_ID,"name:delete_"+i+", value:"+getStringParameterValue("delete_"+i,null,0),null);
                
                String todel = getStringParameterValue("delete_"+i,null,0);
                String chid = getStringParameterValue("checkedcatid_"+i,null,0);
                
                if(todel != null) {
                    if(!tmpIDList.contains(chid)) {
                        Logger.debug(CLASS_ID,"check id:"+chid,null);
                        Logger.debug(CLASS_ID,"del id:"+todel,null);
                        tmpIDList.add(chid);
                    }
                } else {
                    if(tmpIDList.indexOf(chid)!=-1) {
                        // Removes by position, found with indexOf, rather than by value.
                        tmpIDList.remove(tmpIDList.indexOf(chid));
                    }
                }
            }
            Logger.debug(CLASS_ID, "idlist size:"+tmpIDList.size(), null);
            
            // A scroll keeps the list in the session and re-renders; producePageData leaves
            // ID_LIST in place because the action is scroll.
            if(getStringParameterValue(ACT_FLG,"",0).equals(SCROLL)) {
                sessionData.put(ID_LIST,tmpIDList);
                producePageData();
                return sessionData;
            }
            
            Connection conn = null;
            HashMap errors = null;
            try {
                conn = getDefaultConnection(CLASS_ID,false);
                int count = 0;
                // Each id is deleted by the Doccatgedit procedure with action DELETE. The
                // enterprise and user come from the session through String.valueOf, so a missing
                // value is sent as the text "null".
                for(int i=0; i<tmpIDList.size();i++) {
                    String checkedCatId = (String)tmpIDList.get(i);
                    Logger.debug(CLASS_ID,"checkedCatId: "+checkedCatId,null);
                    
                    HashMap mymap = new HashMap();
                    mymap.put("x_enterprise_id",String.valueOf(getSession().getValue("enterpriseid")));
                    mymap.put("x_category_name","");
                    mymap.put("x_action","DELETE");
                    mymap.put("x_category_id",checkedCatId);
                    mymap.put("x_Comments","");
                    mymap.put("x_Last_updated_by",String.valueOf(getSession().getValue("userid")));
                    
                    SQLHelper.callStoredProcedure(conn,Doccatgedit.procName,Doccatgedit.params,Doccatgedit.paramTypes,mymap);
                    // The flag is set after each call that returns; an exception ends the loop, so
                    // later ids are not sent.
                    getSession().putValue(DELETE, "Y");
                }
            } catch(Exception e) {
                Logger.error(CLASS_ID,"exception occured:"+e,null);
                errors = new HashMap(1);
                errors.put("erroralert",e.getMessage());
            } finally {
                if(conn != null)  returnConnection(conn);
            }
            // errmsg is put after producePageData because that method clears the map on any action
            // other than scroll and would drop it.
            if(errors != null) {
                producePageData();
                sessionData.put("errmsg", errors);
                return sessionData;
            }
            return null;
        }
        producePageData();
        return sessionData;
    }
    
    /**
     * marks this processor as transactional.
     */
    protected boolean isTransactional() {
        return true;
    }
    
    /**
     * returns name of template.
     */
    String getTemplateName() {
        return "doc_manage_sub_catgs.htmp";
    }
    
    /**
     * returns next page to be displayed.
     */
    
    String getSubmitPage() {
        // After a delete, the same parent's listing is shown again with its lifecycle parameters;
        // search and page are not carried, so the list starts unfiltered on page 1.
        String catg_id = getStringParameterValue("par_catg_id", "", 0);
        return "Docassignsubcatg?par_catg_id="+catg_id+"&lifecycleid="+
                getStringParameterValue("lifecycleid","",0)+"&inflg="+
                getStringParameterValue("inflg","",0);
    }
    
    /**
     * returns page to be displayed on cancel.
     */
    
    String getCancelPage() {
        // Chooses one of three targets. With no grandparent, it returns to the lifecycle
        // assignment page when inflg=lf, and otherwise to the category manager with pagem and
        // searchm (with % turned back into *). With a grandparent, it opens this listing one level
        // up.
        String search = getStringParameterValue("searchm","",0).replace('%', '*');
        
        if(getStringParameterValue("super_catg_id","",0).equals("")) {
            if(getStringParameterValue("inflg","",0).equals("lf")) {
                
                return "Documentassigncats?lifecycleid="+getStringParameterValue("lifecycleid","",0);
                
            } else {
                
                return "Docmanagecatgs?page="+getStringParameterValue("pagem","1",0)+
                        "&search="+search;
                
            }
        } else {
            return "Docassignsubcatg?par_catg_id="+getStringParameterValue("super_catg_id","-1",0)+
                    "&lifecycleid="+getStringParameterValue("lifecycleid","",0)+"&inflg="+
                    getStringParameterValue("inflg","",0);
        }
    }
    
    /**
     * Finds catgId at any of four depths in the view and returns its ancestor names, one map each.
     * Each branch of the union joins the names above that depth with '.'. The handler splits only
     * the first row, for example "Finance.Tax" for an id at subcategory2 gives two maps. No match,
     * or an error that is logged, gives an empty list.
     */
    static ArrayList getCategoryPath(Connection conn, String catgId) {
        final ArrayList catNames = new ArrayList();
        
        try {
            String quotedId = "'" + SQLHelper.stringQuote(catgId) + "'";
            String sqlQuery = "select category1  from si_dms_cat_subcategory_all_v " +
                    " where subcategory1_id = " + quotedId +" group by category1 "+
                    " union " +
                    " select category1||'.'||subcategory1 " +
                    " from si_dms_cat_subcategory_all_v " +
                    " where subcategory2_id = " + quotedId +" group by category1||'.'||subcategory1 "+
                    " union " +
                    " select category1||'.'||subcategory1||'.'||subcategory2 " +
                    " from si_dms_cat_subcategory_all_v " +
                    " where subcategory3_id = " + quotedId +" group by category1||'.'||subcategory1||'.'||subcategory2 "+
                    " union " +
                    " select category1||'.'||subcategory1||'.'||subcategory2||'.'||subcategory3 " +
                    " from si_dms_cat_subcategory_all_v " +
                    " where subcategory4_id = " + quotedId +" group by category1||'.'||subcategory1||'.'||subcategory2||'.'||subcategory3";
            Logger.debug(CLASS_ID, "get cat path query: " + sqlQuery, null);
            
            SQLHelper.executeQuery(conn,sqlQuery,new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    while(rs.next()) {
                        String catgnames = rs.getString(1);
                        if(catgnames == null) catgnames="";
                        StringTokenizer st = new StringTokenizer(catgnames,".");
                        while(st.hasMoreTokens()) {
                            HashMap h = new HashMap();
                            h.put("catg_name",st.nextToken());
                            catNames.add(h);
                        }
                        break;
                    }
                }
            });
        } catch(Exception e) {
            Logger.error(CLASS_ID, "Exception: " + e, e);
        }
        Logger.debug(CLASS_ID, "catNames size: " + catNames.size(),null);
        return catNames;
    }
}
